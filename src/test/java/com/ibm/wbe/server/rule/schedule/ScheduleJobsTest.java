package com.ibm.wbe.server.rule.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.wbe.model.AsFieldReference;
import com.ibm.wbe.model.RepClass;
import com.ibm.wbe.server.IEventContextBase;
import com.ibm.wbe.utils.IsolatedRun;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.junit.jupiter.api.Test;

/**
 * Job F4: crontab, delay and absolute schedules. Start times lie in the 2040s, since a crontab
 * schedule with a "*" field moves a past start time up to now (1 January 2040 is a Sunday).
 */
class ScheduleJobsTest {
    private static final long DAY = 86400000L;

    private static Date at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute, 0);
        return c.getTime();
    }

    /** The rule engine's context, answering field reads with the given value. */
    private static IEventContextBase fieldValue(String value) {
        return (IEventContextBase) Proxy.newProxyInstance(ScheduleJobsTest.class.getClassLoader(),
            new Class<?>[] {IEventContextBase.class}, (p, m, a) -> {
                if (m.getName().equals("getFieldValueFromClassInstance")) {
                    return value;
                }
                throw new UnsupportedOperationException(m.getName());
            });
    }

    @Test
    void crontabScheduleMainAndNextTimes() throws Exception {
        String out = IsolatedRun.capture(false, () -> {
            CrontabSchedule.main(new String[] {"0 9 * * 1-5"});
            return null;
        });
        assertTrue(out.contains("crontab='0 9 * * 1-5'"), out);
        assertTrue(out.contains("000000000100000000000000\n"), out);
        assertTrue(out.contains("crontab='0-59 0-23 1-31 1-12 0-7'"), out);

        // from Friday 10:00 to Monday 09:00
        assertEquals(at(2040, 1, 9, 9, 0), CrontabSchedule.getInstance("0 9 * * 1-5").getNextTime(at(2040, 1, 6, 10, 0), null, 0));
        assertEquals(at(2040, 1, 3, 11, 5), new Date(CrontabSchedule.getInstance("5 * * * *").getNextCheckMillis(at(2040, 1, 3, 10, 5))));
    }

    @Test
    void crontabScheduleRules() throws Exception {
        // the search steps one minute past the start, whichever field is restricted
        assertEquals(at(2040, 1, 3, 5, 11), new Date(CrontabSchedule.getInstance("* 5 * * *").getNextCheckMillis(at(2040, 1, 3, 5, 10))));
        assertEquals(at(2040, 1, 3, 5, 11), new Date(CrontabSchedule.getInstance("* * * * *").getNextCheckMillis(at(2040, 1, 3, 5, 10))));
        // a day the month lacks moves on to the next month that has it
        assertEquals(at(2044, 2, 29, 0, 0), CrontabSchedule.getInstance("0 0 29 2 *").getNextTime(at(2041, 1, 11, 11, 16), null, 0));
        assertEquals(at(2040, 5, 31, 0, 0), CrontabSchedule.getInstance("0 0 31 4,5 *").getNextTime(at(2040, 4, 10, 0, 0), null, 0));
        // steps, and a weekday or a day of the month
        assertEquals(at(2040, 1, 3, 12, 0), CrontabSchedule.getInstance("*/20 */6 * * *").getNextTime(at(2040, 1, 3, 9, 10), null, 0));
        assertEquals(at(2040, 1, 5, 0, 0), CrontabSchedule.getInstance("0 0 13 * 4").getNextTime(at(2040, 1, 3, 9, 10), null, 0));

        assertThrows(CrontabParseException.class, () -> CrontabSchedule.getInstance("0 12 * *"));
        assertThrows(CrontabParseException.class, () -> CrontabSchedule.getInstance("60 * * * *"));
        assertThrows(CrontabParseException.class, () -> CrontabSchedule.getInstance("x * * * *"));
        assertThrows(UnsupportedOperationException.class, () -> CrontabSchedule.getInstance("* * * * *").getPrevTime(new Date(), null, 0));
    }

    @Test
    void zeroStepIsRefusedInsteadOfParsedForever() {
        assertTimeoutPreemptively(Duration.ofSeconds(10),
            () -> assertThrows(CrontabParseException.class, () -> CrontabSchedule.getInstance("*/0 * * * *")));
    }

    @Test
    void delayAndAbsoluteSchedules() throws Exception {
        Date from = new Date(1000000000000L);
        long unit = DelaySchedule.getUnit();
        assertEquals(new Date(from.getTime() + 5 * unit), new DelaySchedule(5).getNextTime(from, null, 0));
        assertEquals(new Date(from.getTime() + 2 * unit), new DelaySchedule("2").getNextTime(from, null, 0));
        assertEquals(new Date(from.getTime() + 2 * DAY), new DelaySchedule("2.0").getNextTime(from, null, 0));
        assertEquals(new Date(from.getTime() - DAY / 2), new DelaySchedule(0.5).getPrevTime(from, null, 0));
        DelaySchedule fromField = new DelaySchedule(new AsFieldReference("delay", new RepClass()));
        assertEquals(new Date(from.getTime() + DAY / 4), fromField.getNextTime(from, fieldValue("0.25"), 0));
        assertEquals(from, fromField.getNextTime(from, fieldValue(null), 0));
        assertNull(fromField.getNextTime(from, null, 0));

        assertEquals(from, new AbsoluteSchedule(from.getTime()).getNextTime(null, null, 0));
        assertEquals(from, new AbsoluteSchedule(from).getPrevTime(null, null, 0));
        assertEquals(new Date(1704164645000L), new AbsoluteSchedule("2024-01-02T03:04:05Z").getNextTime(null, null, 0));
        AbsoluteSchedule absField = new AbsoluteSchedule(new AsFieldReference("when", new RepClass()));
        assertEquals(new Date(1704164645000L), absField.getNextTime(null, fieldValue("2024-01-02T03:04:05Z"), 0));
        assertNull(absField.getNextTime(null, null, 0));
        assertEquals("at='when'", absField.toXml());
    }

    @Test
    void delayUnitSetting() throws Exception {
        // the unit is read once, when DelaySchedule is loaded, so a fresh loader reads the setting
        IsolatedRun loader = IsolatedRun.loader();
        try {
            loader.call("com.ibm.wbe.utils.WhGlobalResources", "setProperty", DelaySchedule.UNIT_PROP, "1000");
            Class<?> delay = Class.forName(DelaySchedule.class.getName(), true, loader);
            assertEquals(1000L, delay.getMethod("getUnit").invoke(null));
            Object five = delay.getConstructor(long.class).newInstance(5L);
            Class<?> context = Class.forName(IEventContextBase.class.getName(), true, loader);
            assertEquals(new Date(6000), delay.getMethod("getNextTime", Date.class, context, int.class).invoke(five, new Date(1000), null, 0));
        } finally {
            loader.close();
        }
    }

    @Test
    void fractionalDayDelaysRoundToTheMillisecond() throws Exception {
        Date from = new Date(1000000000000L);
        DelaySchedule fromField = new DelaySchedule(new AsFieldReference("delay", new RepClass()));
        assertEquals(new Date(from.getTime() + 198720000L), new DelaySchedule(2.3).getNextTime(from, null, 0));
        assertEquals(new Date(from.getTime() + 198720000L), fromField.getNextTime(from, fieldValue("2.3"), 0));
        assertEquals(new Date(from.getTime() - 198720000L), fromField.getPrevTime(from, fieldValue("2.3"), 0));
    }

    /** First firing at or after from within 30 years: a plain search over the minutes of the matching days and hours. */
    private static Date firstFiring(String entry, Date from) throws Exception {
        String[] f = entry.split(" "), b = CrontabSchedule.getInstance(entry).toBString().split("\n");
        Calendar c = Calendar.getInstance();
        c.setTime(from);
        Calendar end = (Calendar) c.clone();
        end.add(Calendar.YEAR, 30);
        while (c.before(end)) {
            boolean dom = b[2].charAt(c.get(Calendar.DAY_OF_MONTH) - 1) == '1', dow = b[4].charAt(c.get(Calendar.DAY_OF_WEEK) - 1) == '1';
            // when both day fields are restricted, a day matching either fires
            boolean day = f[2].equals("*") ? f[4].equals("*") || dow : f[4].equals("*") ? dom : dom || dow;
            if (b[3].charAt(c.get(Calendar.MONTH)) == '0' || !day) {
                c.add(Calendar.DAY_OF_MONTH, 1);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
            } else if (b[1].charAt(c.get(Calendar.HOUR_OF_DAY)) == '0') {
                c.add(Calendar.HOUR_OF_DAY, 1);
                c.set(Calendar.MINUTE, 0);
            } else if (b[0].charAt(c.get(Calendar.MINUTE)) == '1') {
                return c.getTime();
            } else {
                c.add(Calendar.MINUTE, 1);
            }
        }
        return null;
    }

    /** A random field: "*", or one or two of a value, a range, a stepped range or a step, often near the top of the field. */
    private static String field(Random r, int lo, int hi) {
        if (r.nextInt(3) == 0) {
            return "*";
        }
        StringBuilder sb = new StringBuilder();
        for (int k = r.nextInt(2); k >= 0; k--) {
            int a = r.nextInt(3) == 0 ? hi - r.nextInt(4) : lo + r.nextInt(hi - lo + 1), b = a + r.nextInt(hi - a + 1), step = 1 + r.nextInt(5);
            String[] forms = {"" + a, a + "-" + b, a + "-" + b + "/" + step, "*/" + step};
            sb.append(sb.length() > 0 ? "," : "").append(forms[r.nextInt(forms.length)]);
        }
        return sb.toString();
    }

    @Test
    void crontabNextTimeMatchesEveryField() throws Exception {
        // {entry, from, expected}, seconds carrying over; each checked against the plain search too. Dates of
        // 2031 and 2032 moved 28 years on (same weekdays and leap years), so that they stay in the future
        String[][] cases = {
            {"30 23 15 * *", "2059-06-15T23:45:10", "2059-07-15T23:30:10"},
            {"30 * 15 * *", "2059-06-15T23:45:10", "2059-07-15T00:30:10"},
            {"50 23 11,17 * *", "2060-12-11T23:50:58", "2060-12-17T23:50:58"},
            {"40 4-23/3 3 2-12/2 4,6", "2059-02-28T16:19:34", "2059-04-03T04:40:34"},
            {"32-42 * * */5 */2", "2059-06-30T04:25:56", "2059-11-01T00:32:56"},
            {"*/6 * 8,19 9,10 7-7", "2059-01-11T06:46:02", "2059-09-07T00:00:02"},
        };
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        for (String[] t : cases) {
            Date from = iso.parse(t[1]), expected = iso.parse(t[2]);
            assertEquals(expected, new Date(CrontabSchedule.getInstance(t[0]).getNextCheckMillis(from)), t[0]);
            assertEquals(expected, firstFiring(t[0], new Date(from.getTime() + 60000)), t[0]);
        }
        // random entries from late in a day and month, where a wrap carries into the next
        Random r = new Random(15);
        for (int i = 0; i < 3000; i++) {
            String entry = field(r, 0, 59) + " " + field(r, 0, 23) + " " + field(r, 1, 31) + " " + field(r, 1, 12) + " " + field(r, 0, 7);
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(2040 + r.nextInt(61), r.nextInt(12), 26 + r.nextInt(6), 20 + r.nextInt(4), r.nextInt(60), r.nextInt(60));
            assertEquals(firstFiring(entry, c.getTime()), CrontabSchedule.getInstance(entry).getNextTime(c.getTime(), null, 0), entry + " from " + c.getTime());
        }
        // never fires: no such day, or a reversed range that lists nothing
        for (String entry : new String[] {"0 0 31 4 *", "0 0 30 2 *", "0 0 * 5-4 *", "0 0 * * 5-4", "0 5-4 * * *", "5-4 * * * *"}) {
            assertNull(CrontabSchedule.getInstance(entry).getNextTime(at(2040, 1, 3, 9, 10), true, null, 0), entry);
        }
    }

    @Test
    void crontabNextTimeIsTheSameInEveryLocale() throws Exception {
        // weeks start on Monday in Germany; the same dates 28 years on
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(at(2059, 6, 16, 9, 0), CrontabSchedule.getInstance("0 9 * * 1").getNextTime(at(2059, 6, 15, 10, 0), null, 0));
            assertEquals(at(2059, 6, 22, 9, 0), CrontabSchedule.getInstance("0 9 * * 0").getNextTime(at(2059, 6, 16, 10, 0), null, 0));
            crontabNextTimeMatchesEveryField();
        } finally {
            Locale.setDefault(locale);
        }
    }
}
