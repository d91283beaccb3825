package com.ibm.wbe.server.rule.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.wbe.model.AsFieldReference;
import com.ibm.wbe.model.RepClass;
import com.ibm.wbe.server.IEventContextBase;
import com.ibm.wbe.utils.IsolatedRun;

import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.Date;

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
}
