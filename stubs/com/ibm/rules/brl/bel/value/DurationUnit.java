/*
 * Stand-in for the rule-language library's duration units (com.ibm.rules.brl.bel.value): the units
 * this project uses, each with its slot in a Duration's eight values.
 */
package com.ibm.rules.brl.bel.value;

public enum DurationUnit {
    MONTH(1), WEEK(2), DAY(3), HOUR(4);

    private final int index;

    private DurationUnit(int index) {
        this.index = index;
    }

    /** @return the slot in years, months, weeks, days, hours, minutes, seconds, milliseconds */
    public int index() {
        return index;
    }
}
