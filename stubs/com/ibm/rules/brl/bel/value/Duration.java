/*
 * Stand-in for the rule-language library's duration value (com.ibm.rules.brl.bel.value): only the
 * members this project calls, plus its text.
 */
package com.ibm.rules.brl.bel.value;

import com.ibm.bdsl.runtime.DSLSemanticNode;

import ilog.rules.brl.value.descriptor.IlrBRLValueParseException;

/**
 * Years, months, weeks, days, hours, minutes, seconds and milliseconds.
 */
public class Duration {
    private static final String[] UNITS = { "year", "month", "week", "day", "hour", "minute", "second", "millisecond" };

    private final int[] values;

    public Duration(int years, int months, int weeks, int days, int hours, int minutes, int seconds, int milliseconds) {
        this(new int[] { years, months, weeks, days, hours, minutes, seconds, milliseconds });
    }

    /** @param values the eight values, years first */
    public Duration(int[] values) {
        this.values = values.clone();
    }

    /**
     * @return the duration a duration node holds: its value, or the value of its first child
     * @throws IlrBRLValueParseException when the node holds no constant duration
     */
    public static Duration fromNode(DSLSemanticNode node) throws IlrBRLValueParseException {
        Object value = node.getValue();
        if (value == null && node.getChildCount() > 0) {
            value = node.getChild(0).getValue();
        }
        if (value instanceof Duration) {
            return (Duration) value;
        }
        throw new IlrBRLValueParseException("Not a constant duration: " + node.getName());
    }

    public int getYears() {
        return values[0];
    }

    public int getMonths() {
        return values[1];
    }

    public int getWeeks() {
        return values[2];
    }

    public int getDays() {
        return values[3];
    }

    public int getHours() {
        return values[4];
    }

    public int getMinutes() {
        return values[5];
    }

    public int getSeconds() {
        return values[6];
    }

    public int getMilliseconds() {
        return values[7];
    }

    /** @return e.g. "1 week, 3 days and 6 hours"; "0 days" when all values are 0 */
    public String toText() {
        StringBuilder text = new StringBuilder();
        int count = 0;
        for (int value : values) {
            count += (value != 0) ? 1 : 0;
        }
        int written = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] != 0) {
                if (written > 0) {
                    text.append((written == count - 1) ? " and " : ", ");
                }
                text.append(values[i]).append(' ').append(UNITS[i]).append((values[i] == 1) ? "" : "s");
                written++;
            }
        }
        return (written > 0) ? text.toString() : "0 days";
    }

    @Override
    public String toString() {
        return toText();
    }
}
