/*
 * Stand-in for the rule-language library's delay value (com.ibm.rules.brl.bel.value): only the
 * members this project calls, plus its text.
 */
package com.ibm.rules.brl.bel.value;

import com.ibm.bdsl.runtime.DSLSemanticNode;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * The next time that is in the given months, days and hours, at the given minutes. Months count
 * from 0 (January); days are days of the month (from 1) or days of the week (0 is Sunday). An
 * empty or null list means any.
 */
public class Delay {
    private final int[] months;
    private final int[] days;
    private final int[] hours;
    private final int[] minutes;
    private final boolean dayOfWeek;

    /**
     * @param dayOfWeek true when days are days of the week
     */
    public Delay(int[] months, int[] days, int[] hours, int[] minutes, boolean dayOfWeek) {
        this.months = (months != null) ? months.clone() : new int[0];
        this.days = (days != null) ? days.clone() : new int[0];
        this.hours = (hours != null) ? hours.clone() : new int[0];
        this.minutes = (minutes != null) ? minutes.clone() : new int[0];
        this.dayOfWeek = dayOfWeek;
    }

    /** @return the delay a delay node holds (its value or its first child's), null if none */
    public static Delay fromNode(DSLSemanticNode node) {
        Object value = node.getValue();
        if (value == null && node.getChildCount() > 0) {
            value = node.getChild(0).getValue();
        }
        return (value instanceof Delay) ? (Delay) value : null;
    }

    public int getMonthCount() {
        return months.length;
    }

    public int getMonth(int index) {
        return months[index];
    }

    public int getDayCount() {
        return days.length;
    }

    public int getDay(int index) {
        return days[index];
    }

    public int getHourCount() {
        return hours.length;
    }

    public int getHour(int index) {
        return hours[index];
    }

    public int getMinutesCount() {
        return minutes.length;
    }

    public int getMinutes(int index) {
        return minutes[index];
    }

    public boolean isDayOfWeek() {
        return dayOfWeek;
    }

    /**
     * @return e.g. "9:30 on Monday, Friday in March" in the locale's month and day names
     */
    public String toText(Locale locale) {
        DateFormatSymbols symbols = DateFormatSymbols.getInstance(locale);
        StringBuilder text = new StringBuilder();
        if (hours.length > 0 && minutes.length > 0) {
            for (int h = 0; h < hours.length; h++) {
                for (int m = 0; m < minutes.length; m++) {
                    text.append((text.length() > 0) ? ", " : "").append(String.format("%d:%02d", hours[h], minutes[m]));
                }
            }
        } else if (minutes.length > 0) {
            text.append("minute ").append(list(minutes)).append(" of every hour");
        } else if (hours.length > 0) {
            text.append("every minute of hour ").append(list(hours));
        } else {
            text.append("every minute");
        }
        if (days.length > 0) {
            text.append(" on ");
            for (int d = 0; d < days.length; d++) {
                text.append((d > 0) ? ", " : "");
                text.append(dayOfWeek ? symbols.getWeekdays()[days[d] % 7 + 1] : "day " + days[d]);
            }
        }
        if (months.length > 0) {
            text.append(" in ");
            for (int m = 0; m < months.length; m++) {
                text.append((m > 0) ? ", " : "").append(symbols.getMonths()[months[m]]);
            }
        }
        return text.toString();
    }

    private static String list(int[] values) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            text.append((i > 0) ? ", " : "").append(values[i]);
        }
        return text.toString();
    }

    @Override
    public String toString() {
        return toText(Locale.ENGLISH);
    }
}
