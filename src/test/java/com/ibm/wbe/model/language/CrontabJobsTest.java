/*
 * Checks Crontab parsing and printing, the next and previous firing times from a start date, and
 * the process terminate interval. The interval is stored as crontab text and read back through
 * toByteArray and fromString. Most expected times are built with at, and most start times with
 * from. Results carry whole minutes only.
 */
package com.ibm.wbe.model.language;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.wbe.model.RepProcess;
import com.ibm.wbe.utils.IsolatedRun;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * Job F5: crontab text, its next and previous firing, and the process terminate interval kept in
 * it. (1 January 2024 is a Monday.)
 */
class CrontabJobsTest {

    private static Date at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Calendar counts months from 0, hence month - 1. clear() beforehand zeroes the
        // milliseconds and the other fields.
        c.set(year, month - 1, day, hour, minute, 0);
        return c.getTime();
    }

    /** A start time with seconds and milliseconds, which no result keeps. */
    private static Date from(int year, int month, int day, int hour, int minute) {
        return new Date(at(year, month, day, hour, minute).getTime() + 12345);
    }

    @Test
    void crontabMainAndProcessTerminateInterval() throws Exception {
        String out = IsolatedRun.capture(false, () -> { Crontab.main(new String[0]); return null; });
        // The output of Crontab.main must not contain "**". It must show the next Feb 29 noon, and
        // for Feb 30 it must show new Date(0) with the duration 0.0, because that day never comes.
        assertFalse(out.contains("**"), out);
        assertTrue(out.contains("After 0 12 29 2 = "), out);
        assertTrue(out.contains("Before 0 12 30 2 * = " + new Date(0) + " (0.0)"), out);

        RepProcess process = new RepProcess();
        // true means the interval changed. Setting an equal interval, as a Crontab or as text,
        // returns false.
        assertTrue(process.setTerminateInterval("*/15 9-17 * * 1-5"));
        RepProcess read = new RepProcess();
        read.fromString(new String(process.toByteArray(), StandardCharsets.UTF_8));
        Crontab interval = read.getTerminateInterval();
        assertEquals("0,15,30,45 9-17 * * 1-5", interval.toString());
        // Friday 5 January 17:50 is past the last 17:45 slot. With weekdays 1-5 the next firing
        // skips the weekend to Monday 9:00.
        assertEquals(at(2024, 1, 8, 9, 0), interval.toDateAfter(from(2024, 1, 5, 17, 50)));
        assertFalse(read.setTerminateInterval(interval));
        assertFalse(read.setTerminateInterval("0,15,30,45 9-17 * * 1-5"));
    }

    @Test
    void parseAndPrint() {
        // A step expands to a list and missing fields become "*". Single values are sorted, so
        // "10-12,5" prints as 5,10,11,12, while plain ranges such as 6-8 stay as written.
        assertEquals("0,15,30,45 * * * *", new Crontab("*/15 * * * *").toString());
        assertEquals("0 1,3,5 * * *", new Crontab("0 1-5/2").toString());
        assertEquals("5,10,11,12 0 1,15 6-8 1", new Crontab("10-12,5 0 1,15 6-8 1").toString());
        assertEquals("0 12 29 2 *", new Crontab("0 12 29 2").toString());
        assertEquals("0 12 L * *", new Crontab("0 12 L").toString());
        assertEquals("0 12 15W * 5L", new Crontab("0 12 15W * 5L").toString());
        assertEquals(new Crontab("0 12 * * *"), new Crontab("0 12"));
        assertEquals(new Crontab("0 12"), new Crontab("0 12").clone());
        // Six fields are refused, and so is hour 24, which is outside 0-23.
        assertFalse(new Crontab().set("* * * * * *"));
        assertFalse(new Crontab().set("* 24 * * *"));
    }

    @Test
    void stepOfZeroIsRefused() {
        // The preemptive timeout makes a setter that never returns fail the test after ten seconds
        // instead of hanging.
        assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(10), () -> new Crontab().set("*/0 * * * *")));
    }

    @Test
    void nextAndPreviousFiring() {
        Crontab twice = new Crontab("15,45 9,17 * * *");
        // a later hour starts at its first minute, an earlier one ends at its last
        assertEquals(at(2024, 1, 2, 9, 15), twice.toDateAfter(from(2024, 1, 2, 8, 20)));
        assertEquals(at(2024, 1, 2, 9, 45), twice.toDateBefore(from(2024, 1, 2, 10, 20)));
        // a later day starts at its first hour, an earlier one ends at its last
        Crontab mondays = new Crontab("15,45 9,17 * * 1");
        assertEquals(at(2024, 1, 8, 9, 15), mondays.toDateAfter(from(2024, 1, 7, 18, 0)));
        assertEquals(at(2024, 1, 1, 17, 45), mondays.toDateBefore(from(2024, 1, 7, 8, 0)));

        // a day of the month or a weekday
        Crontab firstOrMonday = new Crontab("0 12 1 * 1");
        // A day of the month and a weekday both fire. From Tuesday 2 January the next match is
        // Monday the 8th, and from Monday 29 January 13:00 it is Thursday 1 February.
        assertEquals(at(2024, 1, 8, 12, 0), firstOrMonday.toDateAfter(from(2024, 1, 2, 13, 0)));
        assertEquals(at(2024, 2, 1, 12, 0), firstOrMonday.toDateAfter(from(2024, 1, 29, 13, 0)));
        assertEquals(at(2024, 1, 8, 12, 0), firstOrMonday.toDateBefore(from(2024, 1, 11, 13, 0)));
        // With L and Monday together, from 23 January the Monday the 29th comes before the last
        // day, the 31st.
        assertEquals(at(2024, 1, 29, 12, 0), new Crontab("0 12 L * 1").toDateAfter(from(2024, 1, 23, 0, 0)));

        // L after its own time, W moved past a weekend, weekday L, a day only leap years have
        assertEquals(at(2024, 2, 29, 12, 0), new Crontab("0 12 L").toDateAfter(from(2024, 1, 31, 13, 0)));
        // 1 June 2024 is a Saturday, so 1W moves to Monday the 3rd; looking back from there gives
        // Wednesday 1 May.
        assertEquals(at(2024, 6, 3, 12, 0), new Crontab("0 12 1W").toDateAfter(from(2024, 6, 1, 13, 0)));
        assertEquals(at(2024, 5, 1, 12, 0), new Crontab("0 12 1W").toDateBefore(from(2024, 6, 3, 11, 0)));
        // 31 March 2024 is a Sunday, so 31W moves back to Friday the 29th. 5L is the last Friday
        // of January, the 26th.
        assertEquals(at(2024, 3, 29, 12, 0), new Crontab("0 12 31W").toDateAfter(from(2024, 3, 1, 0, 0)));
        assertEquals(at(2024, 1, 26, 12, 0), new Crontab("0 12 * * 5L").toDateAfter(from(2024, 1, 1, 0, 0)));
        // From March 2024 the next 29 February is in 2028.
        assertEquals(at(2028, 2, 29, 0, 0), new Crontab("0 0 29 2 *").toDateAfter(from(2024, 3, 1, 0, 0)));

        // Minutes 0,20,40 and hours 0,6,12,18: after 9:10 the next firing is 12:00 and the
        // previous one is 6:40.
        Calendar after = new Crontab("*/20 */6").toCalendarAfter(from(2024, 1, 3, 9, 10));
        assertEquals(at(2024, 1, 3, 12, 0), after.getTime());
        assertEquals(at(2024, 1, 3, 6, 40), new Crontab("*/20 */6").toCalendarBefore(from(2024, 1, 3, 9, 10)).getTime());
        // Durations are in days: twelve hours give 0.5, and a date that never occurs gives 0.0.
        assertEquals(0.5, new Crontab("0 12 * * *").toDurationAfter(at(2024, 1, 1, 0, 0)));
        assertEquals(0.5, new Crontab("0 12 * * *").toDurationBefore(at(2024, 1, 2, 0, 0)));
        assertEquals(0.0, new Crontab("0 12 30 2 *").toDurationAfter(at(2024, 1, 1, 0, 0)));
    }

    @Test
    void terminateIntervalChangeThatOnlyAddsWOrL() {
        // Adding only W to a day, or L to a weekday, counts as a change and is kept when printed.
        RepProcess process = new RepProcess();
        assertTrue(process.setTerminateInterval("0 12 15"));
        assertTrue(process.setTerminateInterval("0 12 15W"));
        assertEquals("0 12 15W * *", process.getTerminateInterval().toString());
        assertTrue(process.setTerminateInterval("0 18 * * 5"));
        assertTrue(process.setTerminateInterval("0 18 * * 5L"));
        assertEquals("0 18 * * 5L", process.getTerminateInterval().toString());
    }

    @Test
    void wDayOrLWeekdayNextToPlainValuesPrintsApart() throws Exception {
        // A W day or an L weekday among plain values prints as its own entry in the list. The list
        // survives the round trip through the process text.
        assertEquals("0 12 14,15W,16 * *", new Crontab("0 12 14,15W,16 * *").toString());
        assertEquals("* * * * 4,5L", new Crontab("* * * * 4,5L").toString());
        RepProcess process = new RepProcess();
        assertTrue(process.setTerminateInterval("0 12 14,15W,16 * *"));
        RepProcess read = new RepProcess();
        read.fromString(new String(process.toByteArray(), StandardCharsets.UTF_8));
        assertEquals(new Crontab("0 12 14,15W,16 * *"), read.getTerminateInterval());
    }
}
