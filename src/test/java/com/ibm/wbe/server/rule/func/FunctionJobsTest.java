/*
 * Tests the rule function library: the demo mains, the date, math, array, type and string helpers,
 * LIKE matching and the Java source text that LikeExp and Constant generate. StreamFunctions is
 * run over Engine, which plays the rule engine with two reflective proxies. One proxy is the event
 * context and the other its step table; both read the test's own maps of step times and field
 * values and record any schedule set. Dates come from at() in local time with seconds and
 * milliseconds cleared, so exact Date equality holds. One test switches the default locale and
 * restores it in a finally block.
 */
package com.ibm.wbe.server.rule.func;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.common.RuleException;
import com.ibm.wbe.model.AsFieldReference;
import com.ibm.wbe.model.RepClass;
import com.ibm.wbe.server.IEventContextBase;
import com.ibm.wbe.server.rule.schedule.DelaySchedule;
import com.ibm.wbe.server.rule.schedule.IContextCache;
import com.ibm.wbe.server.rule.schedule.ISchedule;
import com.ibm.wbe.utils.IsolatedRun;

import java.lang.reflect.Proxy;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Jobs F1 (function library), F2 (like matching and source generation) and F3 (stream functions
 * over a context the caller hands in).
 */
class FunctionJobsTest {
    /**
     * Milliseconds in a day, used to turn durations in days into the millisecond values the
     * functions return.
     */
    private static final long DAY = 86400000L;

    /**
     * Month is 1-based here and shifted to Calendar's 0-based month; clear() zeroes seconds and
     * milliseconds so results compare equal to whole-minute Dates.
     */
    private static Date at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute, 0);
        return c.getTime();
    }

    @Test
    void libraryMainsAndDateFunctionsRelativeToNow() throws Exception {
        // Runs the library's demo main, collects its printed text and searches it for expected
        // lines.
        String strings = IsolatedRun.capture(false, () -> { StringFunctions.main(new String[0]); return null; });
        assertTrue(strings.contains("beta is in list (alpha,beta,gamma) : true"), strings);
        assertTrue(strings.contains("5 is in list (1,2,3) : false"), strings);
        String lists = IsolatedRun.capture(false, () -> { ListFunctions.main(new String[0]); return null; });
        assertTrue(lists.contains("mod(il, 2) is 1 0 1 0 1 0 1 0 1"), lists);
        assertTrue(lists.contains("lessOrEqual(list, \"delta\") is true true false true"), lists);
        assertTrue(lists.contains("\"Song of Songs\" is one of"), lists);
        assertTrue(lists.contains("\"\" is not one of"), lists);
        // The array demo prints nothing at all.
        assertEquals("", IsolatedRun.capture(false, () -> { ArrayFunctions.main(new String[0]); return null; }));

        // Fixing "now" at 2007-01-01 10:30 makes relative results exact: yesterday is 2006-12-31,
        // 12-30 lies two days back (within 3) and 12-20 twenty-two days back (outside).
        DateFunctions df = new DateFunctions(at(2007, 1, 1, 10, 30));
        assertEquals("2006-12-31", df.yesterday());
        assertEquals("2007-01-01T10:30:00", df.now());
        assertTrue(df.thisWeek(at(2007, 1, 3, 0, 0)));
        assertTrue(df.withinDaysBeforeToday(3, "2006-12-30"));
        assertFalse(df.withinDaysBeforeToday(3, "2006-12-20"));
        assertTrue(DateFunctions.before(at(2007, 1, 1, 0, 0), at(2007, 1, 2, 0, 0)));
        assertEquals(3.0, MathFunctions.max(1, 3, 2));
        // Halves round up toward positive infinity: 1.5 gives 2, and -1.5 gives -1 as checked in
        // longAverageIsExact.
        assertEquals(2, MathFunctions.avg(1L, 2L));
        assertEquals(2.0, ArrayFunctions.average(new long[] {1, 3}));
        // A whole double prints without its ".0", so 2.0 and "x" give "2x".
        assertEquals("2x", StringFunctions.concatNumberString(2.0, "x"));
    }

    @Test
    void functionLibraryRules() throws Exception {
        DateFunctions df = new DateFunctions();
        // a fraction under three digits counts in tenths and hundredths of a second
        assertEquals(500, df.toDate("2007-10-20T14:07:27.5").getTime() % 1000);
        // A numeric "+0000" offset is also accepted after the fraction.
        assertEquals(50, df.toDate("2007-10-20T14:07:27.05+0000").getTime() % 1000);
        assertEquals(123, df.toDate("2007-10-20T14:07:27.123").getTime() % 1000);
        // The slash form with a space parses to the same instant as the ISO form with 'T'.
        assertEquals(df.toDate("2007-10-20T14:07"), df.toDate("2007/10/20 14:07"));

        // plain java.util.Date elements, as a rule hands them in
        Date[] dates = {new Date(3000), new Date(1000), new Date(2000)};
        // firstD and lastD go by array position, not by time: 3000 is first although 1000 is
        // earliest.
        assertEquals(new Date(3000), ArrayFunctions.firstD(dates));
        assertEquals(new Date(2000), ArrayFunctions.lastD(dates));
        assertEquals(new Date(3000), ArrayFunctions.maximum(dates));
        assertEquals(new Date(1000), ArrayFunctions.minimum(dates));
        // An empty array gives the epoch Date rather than null.
        assertEquals(new Date(0), ArrayFunctions.firstD(new Date[0]));
        // Spread between latest and earliest in days: (3000 - 1000) ms / DAY.
        assertEquals(2000.0 / DAY, ArrayFunctions.durationAcross(dates));

        // Boolean text is matched without regard to case, but only true/false words count.
        assertTrue(Types.isBoolean("TRUE"));
        assertFalse(Types.isBoolean("yes"));
        assertTrue(Types.isInteger("12"));
        assertFalse(Types.isInteger("1.5"));
        assertTrue(Types.isDateTime("2007-10-20T14:07:27Z"));
        assertFalse(Types.isString(null));
    }

    @Test
    void likeMatchingAndSourceGeneration() throws Exception {
        // The wildcard side is the pattern whichever argument holds it, and its surrounding quotes
        // are stripped, as the "\"ab*\"" case shows.
        assertTrue(LikeExp.isLike("Order-Item", "*-Item"));
        assertTrue(LikeExp.isLike("abc", "ab*"));
        assertTrue(LikeExp.isLike("xabcx", "*bc*"));
        assertTrue(LikeExp.isLike("\"ab*\"", "abc"));
        // A leading "*" becomes endsWith, a trailing one startsWith, and both together indexOf !=
        // -1.
        assertEquals("name.endsWith(\"-Item\")", new LikeExp("name", "\"*-Item\"").toSyntax(""));
        assertEquals("name.startsWith(\"ab\")", new LikeExp("name", "ab*").toSyntax(""));
        assertEquals("name.indexOf(\"bc\") != -1", new LikeExp("*bc*", "name").toSyntax(""));
        // Quotes and backslashes inside the string are escaped with a backslash in the generated
        // literal.
        assertEquals("\"a\\\"b\\\\\"", Constant.instanceOf("a\"b\\", 0).toSyntax(""));
        // An integral constant is written as a long literal with an "L" suffix.
        assertEquals("5L", Constant.instanceOf("5", 5).toSyntax(""));
        // A Date constant becomes its epoch milliseconds as a long literal.
        assertEquals("1000L", Constant.instanceOf(new Date(1000)).toSyntax(""));
        assertEquals("'x'", Constant.instanceOf('x').toSyntax(""));
        // Returns Java source text that reads the creation time from eventCtx, not a Date.
        assertEquals("(java.util.Date)eventCtx.getObject(EventContext.TIME_CREATED)",
                     SystemFunctions.eventCreationTime());
    }

    @Test
    void likeRules() throws Exception {
        assertTrue(LikeExp.isLike("anything", "*"));
        // A lone "*" leaves an empty search string, and indexOf("") is never -1, so it matches
        // everything.
        assertEquals("name.indexOf(\"\") != -1", new LikeExp("name", "\"*\"").toSyntax(""));
        // Without any wildcard there is no match, even for equal text.
        assertFalse(LikeExp.isLike("abc", "abc"));
        // A wildcard in the middle never matches here, and generating code for it throws instead.
        assertFalse(LikeExp.isLike("abc", "a*c"));
        assertEquals("wildcard misplaced in string [a*c]",
            assertThrows(RuleException.class, () -> new LikeExp("name", "a*c").toSyntax("")).getMessage());
    }

    /** The rule engine as the tests play it: step times per GUID, field values by name. */
    static class Engine {
        /**
         * The engine's own bundle GUID, whose steps are the caller's own step in StreamFunctions.
         */
        final GUID bundle = new GUID();
        /**
         * Process time reported to the functions: 2024-01-10 12:00.
         */
        final Date processTime = at(2024, 1, 10, 12, 0);
        /**
         * Occurrence times per step GUID; a GUID with no entry has no occurrences.
         */
        final Map<GUID, List<Date>> steps = new HashMap<GUID, List<Date>>();
        final Map<String, String> fields = new HashMap<String, String>();
        /**
         * Collects every schedule passed to setSchedule, so a test can ask it for its next time.
         */
        final List<ISchedule> scheduled = new ArrayList<ISchedule>();

        /**
         * Counts occurrences with both bounds inclusive and a null bound open; steps on the 8th,
         * 9th and 10th at 09:00 counted from the 9th 00:00 to the 10th 10:00 give 2.
         */
        int count(GUID id, Date from, Date to) {
            int n = 0;
            for (Date t : steps.getOrDefault(id, new ArrayList<Date>())) {
                if ((from == null || !t.before(from)) && (to == null || !t.after(to))) {
                    n++;
                }
            }
            return n;
        }

        IEventContextBase context() {
            // Step table stub: arguments 0, 4 and 5 of count are taken as the step GUID and the
            // from and to times, and any other method throws so an unplanned call fails the test.
            IContextCache cache = (IContextCache) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IContextCache.class}, (p, m, a) -> {
                    if (m.getName().equals("count")) {
                        return (long) count((GUID) a[0], (Date) a[4], (Date) a[5]);
                    }
                    if (m.getName().equals("getStepTimes")) {
                        return steps.getOrDefault(a[0], new ArrayList<Date>()).toArray(new Date[0]);
                    }
                    throw new UnsupportedOperationException(m.getName());
                });
            // Context stub handing out the step table, the process time wrapped in the engine's
            // Date type, the bundle GUID, and field values looked up by the call's third argument.
            return (IEventContextBase) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IEventContextBase.class}, (p, m, a) -> {
                    switch (m.getName()) {
                    case "getStepTable": return cache;
                    case "getProcessTime": return new com.ibm.wbe.utils.Date(processTime);
                    case "getEventBundleGUID": return bundle;
                    case "getWorkflowInfo": return null;
                    case "setSchedule": scheduled.add((ISchedule) a[0]); return null;
                    case "getFieldValueFromClassInstance": return fields.get(a[2]);
                    default: throw new UnsupportedOperationException(m.getName());
                    }
                });
        }
    }

    @Test
    void streamFunctionsOverTheCallersContext() throws Exception {
        Engine engine = new Engine();
        GUID step = new GUID();
        engine.steps.put(step, List.of(at(2024, 1, 8, 9, 0), at(2024, 1, 9, 9, 0), at(2024, 1, 10, 9, 0)));
        StreamFunctions sf = new StreamFunctions(engine.context());

        assertTrue(sf.follows(step));
        assertEquals(3, sf.repeats(step));
        // Bounds given latest first still count the 9th and 10th occurrences, so 2.
        assertEquals(2, sf.repeatsWithin(step, at(2024, 1, 10, 10, 0), at(2024, 1, 9, 0, 0)));
        assertTrue(sf.followsWithinS1(step, "2024-01-10T08:00:00"));
        assertEquals(at(2024, 1, 10, 9, 0), sf.lastOccurrenceOf(step));
        // Half a day back from the 12:00 process time reaches midnight of the 10th, leaving only
        // the 09:00 step of that day.
        assertEquals(1, sf.repeatsWithinS3(step, 0.5));

        sf.setSchedule(step, new DelaySchedule(0.25));
        // The 0.25-day (6 h) delay counts from the step's last occurrence at 09:00, giving 15:00
        // rather than 18:00 from the process time.
        assertEquals(at(2024, 1, 10, 15, 0), engine.scheduled.get(0).getNextTime(null, null, 0));
    }

    @Test
    void streamFunctionRules() throws Exception {
        Engine engine = new Engine();
        GUID step = new GUID();
        engine.steps.put(step, List.of(at(2024, 1, 8, 9, 0), at(2024, 1, 10, 9, 0)));
        engine.steps.put(engine.bundle, List.of(at(2024, 1, 10, 12, 0)));
        engine.fields.put("delayDays", "1");
        StreamFunctions sf = new StreamFunctions(engine.context());

        // a delay held in a field is read through the context the functions hold
        DelaySchedule fromField = new DelaySchedule(new AsFieldReference("delayDays", new RepClass()));
        // One day back from the 10th 12:00 reaches the 9th 12:00, so only the 10th 09:00
        // occurrence counts.
        assertEquals(1, sf.repeatsWithin(step, fromField, at(2024, 1, 10, 12, 0)));
        sf.setSchedule(step, fromField);
        // One day after the last occurrence, the 10th 09:00.
        assertEquals(at(2024, 1, 11, 9, 0), engine.scheduled.get(0).getNextTime(null, null, 0));

        // the own step counts only from its second occurrence
        assertFalse(sf.follows());
        assertFalse(sf.followsAfter(at(2024, 1, 1, 0, 0)));
        // A null time, cast to choose the Date overload, yields 0 rather than an open bound.
        assertEquals(0, sf.repeatsWithin(step, (Date) null));
        // A step with no recorded times has no last occurrence.
        assertNull(sf.lastOccurrenceOf(new GUID()));
    }

    @Test
    void fractionalDaysRoundToTheMillisecond() throws Exception {
        // 2.3 days is 198,720,000 ms, which a truncating cast made one millisecond short
        DateFunctions df = new DateFunctions();
        // The string and Date overloads round the same way.
        assertEquals("2030-03-17T17:42:00", df.addDuration("2030-03-15T10:30:00", 2.3));
        assertEquals("2030-03-17T17:42:00", df.addDuration(at(2030, 3, 15, 10, 30), 2.3));
    }

    @Test
    void floatConstantSyntaxIsAFloatLiteral() {
        assertEquals("0.1f", Constant.instanceOf(0.1f).toSyntax(""));
    }

    @Test
    void longDurationsAndJavascriptDateStrings() throws Exception {
        // fields beyond int range are not wrapped: 3,000,000,000 ms is about 34.7 days
        Date base = at(2007, 10, 20, 0, 0);
        // The millisecond field is a long: 3,000,000,000 ms would wrap as an int.
        assertEquals(new Date(base.getTime() + 3000000000L), DateFunctions.addDuration(0, 0, 0, 0, 0, 0, 0, 3000000000L, base));
        // 2.2e9 seconds is 2.2e12 ms, far beyond int range.
        assertEquals(new Date(base.getTime() - 2200000000000L), DateFunctions._secondsAgo(base, 2200000000L));
        assertEquals(new Date(base.getTime() + 2200000000000L), DateFunctions._secondsAhead(base, 2200000000L));
        // One day after base lies inside the 34.7-day window.
        assertTrue(DateFunctions.withinTimeAfter(new Date(base.getTime() + DAY), 0, 0, 0, 0, 0, 0, 0, 3000000000L, base));
        // toDate takes the JavaScript string jsStringToDate takes
        DateFunctions df = new DateFunctions();
        assertEquals(df.toDate("2007-09-27T21:28:48Z"), df.toDate("Thu Sep 27 21:28:48 UTC 2007"));
    }

    @Test
    void longMaxMinDateAverageAndCharType() {
        // 2^53 + 1 has no exact double, so the long overloads must compare as longs to return it
        // unchanged.
        assertEquals(9007199254740993L, MathFunctions.max(9007199254740993L, 0L));
        assertEquals(Long.MAX_VALUE - 1, MathFunctions.max(Long.MAX_VALUE - 1, 0L));
        assertEquals(-9007199254740993L, MathFunctions.min(-9007199254740993L, 0L));
        // Date average: (0 + 3 + 3) / 3 = 2 ms.
        assertEquals(new Date(2), ArrayFunctions.average(new Date[] {new Date(0), new Date(3), new Date(3)}));
        Date base = at(2007, 10, 20, 0, 0);
        Date[] dates = new Date[10];
        for (int i = 0; i < dates.length; i++) {
            dates[i] = new Date(base.getTime() + (i % 2) * 999);
        }
        // Five dates at +0 and five at +999 average 499.5 ms; the Date average drops the half,
        // unlike the rounding of avg on longs.
        assertEquals(new Date(base.getTime() + 499), ArrayFunctions.average(dates));
        // A char value must be exactly one character.
        assertFalse(Types.checkType("abc", Types.TYPE_CHAR));
        assertTrue(Types.checkType("a", Types.TYPE_CHAR));
    }

    @Test
    void likeWithLeadingAndMiddleWildcardMatchesItsSyntax() throws Exception {
        assertEquals("s.endsWith(\"a*b\")", new LikeExp("s", "*a*b").toSyntax(""));
        assertTrue(LikeExp.isLike("xa*b", "*a*b"));
        assertFalse(LikeExp.isLike("xab", "*a*b"));
    }

    @Test
    void ownRepeatsWithinSwapsReversedBounds() throws Exception {
        Engine engine = new Engine();
        engine.steps.put(engine.bundle, List.of(at(2024, 1, 10, 9, 0), at(2024, 1, 10, 10, 0)));
        StreamFunctions sf = new StreamFunctions(engine.context());
        // The own step's bounds given latest first are swapped, so both occurrences, at 09:00 and
        // 10:00, fall between 08:00 and 11:00.
        assertEquals(2, sf.repeatsWithin(engine.bundle, at(2024, 1, 10, 11, 0), at(2024, 1, 10, 8, 0)));
        assertEquals(2, sf.repeatsWithin(at(2024, 1, 10, 11, 0), at(2024, 1, 10, 8, 0)));
        assertTrue(sf.followsWithin(at(2024, 1, 10, 11, 0), at(2024, 1, 10, 8, 0)));
    }

    @Test
    void datesParseAndPrintTheSameInEveryLocale() throws Exception {
        // JavaScript date text is English; ISO dates are Gregorian with ASCII digits
        Locale locale = Locale.getDefault();
        Date now = at(2007, 10, 20, 14, 7);
        try {
            for (Locale each : new Locale[] {Locale.GERMANY, Locale.FRANCE, new Locale("th", "TH"), new Locale("ar", "EG")}) {
                Locale.setDefault(each);
                DateFunctions df = new DateFunctions(now);
                // 14:07:27 at GMT-0700 is 21:07:27 UTC.
                assertEquals(Date.from(Instant.parse("2007-10-20T21:07:27Z")), df.toDate("Sat Oct 20 2007 14:07:27 GMT-0700 (Pacific Daylight Time)"), each.toString());
                assertEquals(Date.from(Instant.parse("2007-09-27T21:28:48Z")), df.toDate("Thu Sep 27 21:28:48 UTC 2007"), each.toString());
                assertEquals(Date.from(Instant.parse("2007-10-20T14:07:27Z")), df.toDate("2007-10-20T14:07:27Z"), each.toString());
                assertEquals("2007-10-20T14:07:00", df.now(), each.toString());
            }
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    void longAverageIsExact() {
        // Exact for values beyond 2^53 and without overflow near Long.MAX_VALUE.
        assertEquals(9007199254740993L, MathFunctions.avg(9007199254740993L, 9007199254740993L));
        assertEquals(Long.MAX_VALUE - 2, MathFunctions.avg(Long.MAX_VALUE - 2, Long.MAX_VALUE - 2));
        assertEquals(-1, MathFunctions.avg(-1L, -2L));
    }
}
