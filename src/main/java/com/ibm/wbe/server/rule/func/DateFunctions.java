package com.ibm.wbe.server.rule.func;

import com.ibm.wbe.logger.Log;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * Provides several RuleScript functions for date operations.
 */

public class DateFunctions {

   // Get a handle to the logger
   private static final Logger logger = Logger.getLogger(
        DateFunctions.class.getName(), "com.ibm.wbe.server.runtime.messages");

   /**
    * This is the instant used as "now" by every *Today, this*, today(), now() and *Event method.
    * It is set once in the constructor and never advances. getTimeStamp hands out this same
    * mutable Date, so changing that object changes this instance's reference time.
    */
   private Date m_timeStamp;

   public static final String YEAR_PATTERN = "yyyy";
   public static final String MONTH_PATTERN = "yyyy-MM";
   public static final String DATE_PATTERN = "yyyy-MM-dd";
   public static final String HOUR_PATTERN = "yyyy-MM-dd'T'HH";
   public static final String MINUTE_PATTERN = "yyyy-MM-dd'T'HH:mm";
   public static final String DATETIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
   public static final String FINETIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS";
   public static final String HOURZ_PATTERN = "yyyy-MM-dd'T'HHZ";
   public static final String MINUTEZ_PATTERN = "yyyy-MM-dd'T'HH:mmZ";
   public static final String DATETIMEZ_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";
   public static final String FINETIMEZ_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

   /**
    * These are created on first use by the synchronized getters below and kept per instance. All
    * of them except the two JavaScript formats parse non-leniently.
    */
   private DateFormat YEAR_FORMAT;
   private DateFormat MONTH_FORMAT;
   private DateFormat DATE_FORMAT;
   private DateFormat HOUR_FORMAT;
   private DateFormat MINUTE_FORMAT;
   private DateFormat DATETIME_FORMAT;
   private DateFormat FINETIME_FORMAT;
   private DateFormat HOURZ_FORMAT;
   private DateFormat MINUTEZ_FORMAT;
   private DateFormat DATETIMEZ_FORMAT;
   private DateFormat FINETIMEZ_FORMAT;

   /**
    * A day is 86,400,000 ms, which still fits in int. Where days is fractional, the multiplication
    * by these constants is done in double.
    */
   public final static int MILLIS_PER_MINUTE = 1000 * 60;
   public final static int MILLIS_PER_HOUR   = MILLIS_PER_MINUTE * 60;
   public final static int MILLIS_PER_DAY    = MILLIS_PER_HOUR * 24;

   // NOTE: This is an example of the format we get in Javascript when using
   //       "new Date().toString()"
   // Sat Oct 20 2007 14:07:27 GMT-0700 (Pacific Daylight Time)
   public static final String JAVASCRIPT_PATTERN =
        "EEE MMM dd yyyy HH:mm:ss 'GMT'ZZZZ (zzz)";
   // NOTE: This is an alternate Javascript date string format, e.g.
   // Thu Sep 27 21:28:48 PDT 2007
   public static final String JAVASCRIPT1_PATTERN =
        "EEE MMM dd HH:mm:ss zzz yyyy";

   private DateFormat JAVASCRIPT1_FORMAT;
   private DateFormat JAVASCRIPT_FORMAT;

   /**
    * ctor. The time stamp defaults to the current time
    */
   public DateFunctions() {
      // This captures the moment of construction, and the instance keeps that instant as "now" for
      // its whole life.
      this(new Date());
   }

   /**
    * ctor.
    * The time stamp to 'now' is specifed
    * @param timeStamp the date used as the current time
    */
   public DateFunctions(Date timeStamp) {
      // The reference is stored as given, not copied. It must not be null for the methods that
      // read it.
      m_timeStamp = timeStamp;
   }

   /**
    * Get the current time-stamp
    * @return Date The current time stamp associated with the class
    */
   public final Date getTimeStamp() {
      // This returns the stored Date itself, so a caller that mutates it shifts "now" for this
      // instance.
      return m_timeStamp;
   }

   /**
    * Check if two dates are equal
    * @param date1 First date
    * @param date2 Second date
    * @return Boolean (True if both dates are same)
    */
   public static boolean equals(Date date1, Date date2) {
      // date1 must not be null, while a null date2 gives false. Unlike before and after, there is
      // no null check here.
      return date1.equals(date2);
   }

   /**
    * Checks whether instance of date1 is before date2
    * @param date1 reference date
    * @param date2 date to compare; if either date is null, false is returned
    */
   public static boolean before(Date date1, Date date2) {

      // A null on either side returns false instead of throwing, so a missing date counts as not
      // before.
      if ((date1 == null) || (date2 == null)) {
         return false;
      }

      return date1.before(date2);
   }

   /**
    * Both longs are epoch milliseconds. toDate(long) never returns null, so the null branch above
    * is never taken from here.
    */
   public static boolean before(long date1, long date2) {

      return before(toDate(date1), toDate(date2));
   }

   /**
    * The String overloads are instance methods because toDate(String) uses this instance's
    * formats, while the Date and long overloads stay static. A null or malformed String throws
    * ParseException, whereas a null Date gives false.
    */
   public final boolean before(String date1, String date2)
        throws ParseException {

      return before(toDate(date1), toDate(date2));
   }

   public final boolean before(Date date1, String date2)
        throws ParseException {

      return before(date1, toDate(date2));
   }

   public final boolean before(Date date1, long date2)
        throws ParseException {

      return before(date1, toDate(date2));
   }

   public final boolean before(String date1, Date date2)
        throws ParseException {

      return before(toDate(date1), date2);
   }

   public final boolean before(String date1, long date2)
                throws ParseException {

      return before(toDate(date1), toDate(date2));
   }

   public static boolean before(long date1, Date date2) {

      return before(toDate(date1), date2);
   }

   public final boolean before(long date1, String date2)
                throws ParseException {

      return before(toDate(date1), toDate(date2));
   }


   /**
    * Checks whether instance of date1 is after date2
    * @param date1 reference date
    * @param date2 date to compare; if either date is null, false is returned
    */
   public static boolean after(Date date1, Date date2) {
      // The null rule is the same as in before(Date, Date), so for a null or for equal dates,
      // after(a, b) and before(a, b) are both false.
      if ((date1 == null) || (date2 == null)) {
         return false;
      }

      return date1.after(date2);
   }

   public static boolean after(long date1, long date2) {

      return after(toDate(date1), toDate(date2));
   }

   public final boolean after(String date1, String date2)
        throws ParseException {

      return after(toDate(date1), toDate(date2));
   }

   public final boolean after(Date date1, String date2)
        throws ParseException {

      return after(date1, toDate(date2));
   }

   public static boolean after(Date date1, long date2) {

      return after(date1, toDate(date2));
   }

   public final boolean after(String date1, Date date2)
        throws ParseException {

      return after(toDate(date1), date2);
   }

   public final boolean after(String date1, long date2)
        throws ParseException {

      return after(toDate(date1), toDate(date2));
   }

   public static boolean after(long date1, Date date2) {

      return after(toDate(date1), date2);
   }

   public final boolean after(long date1, String date2)
        throws ParseException {

      return after(toDate(date1), toDate(date2));
   }


   /**
    * Add years/months/days/hours/min/sec/milisecs to current date.
    */
   public final Date addDurationEvent(
      long years, long months, long weeks, long days,
      long hours, long minutes, long seconds, long milliseconds) {

       // This is relative to m_timeStamp, which is fixed at construction, so repeated calls on one
       // instance give the same Date.
       return addDuration(years, months, weeks, days, hours,
        minutes, seconds, milliseconds, m_timeStamp);
   }
   /**
    * Add years/months/days/hours/min/sec/milisecs to given date
    */
   public final Date addDurationEvent(
      long years, long months, long weeks, long days,
      long hours, long minutes, long seconds,
      long milliseconds, long date) {

      // date is epoch milliseconds.
      return addDuration(years, months,weeks,days, hours,
        minutes, seconds, milliseconds, toDate(date) );
   }

   /**
    * Add fractional days to specified date (double)
    * @param date date string (ISO format)
    * @param days fractional days, e.g. 2.3 represents 2 days, 7 hours and 12 minutes
    */
   public final String addDuration(String date, double days) throws ParseException{
       long dateBase = toDate(date).getTime();
       // Fractional days become raw milliseconds, not calendar days, so across a daylight-saving
       // change the local time of day shifts by an hour. 2.3 days is 2.3 × 86,400,000 =
       // 198,720,000 ms, rounded to the nearest millisecond.
       Date d = new Date(dateBase + Math.round(days*MILLIS_PER_DAY));
       // The result is DATETIME_PATTERN text in the default time zone with no zone suffix. For
       // example "2007-10-20T14:07:27" plus 2.3 days gives "2007-10-22T21:19:27".
       return getDateTimeFormat().format(d);
   }

   public final String addDuration(Date date, double days) throws ParseException{
       // The arithmetic matches the String overload, and date must not be null.
       long dateBase = date.getTime();
       Date d = new Date(dateBase + Math.round(days*MILLIS_PER_DAY));
       return getDateTimeFormat().format(d);
   }



   /**
    * Remove the years/months/days/hours/min/sec/milisecs to from current date.
    */
   public final Date subtractDurationEvent(
      long years, long months, long weeks, long days,
      long hours, long minutes, long seconds, long milliseconds) {
      // This is relative to m_timeStamp, and all fields are negated inside subtractDuration.
      return subtractDuration(years, months, weeks, days, hours, minutes,
        seconds, milliseconds, m_timeStamp);
   }
   /*
    * Subtracts fractional days from the date
    * @param dateBase date string (ISO format)
    * @param days fractional days, e.g. 2.3 represents 2 days, 7 hours and 12 minutes
    */
   public final String subtractDuration(String dateBase, double days) throws ParseException{
   	// Negating days reuses addDuration, so 2.3 days moves 198,720,000 ms back. A negative days
   	// value moves forward.
   	return addDuration(dateBase, -days);
   }
      /*
    * Subtracts fractional days from the date
    * @param dateBase the date
    * @param days fractional days, e.g. 2.3 represents 2 days, 7 hours and 12 minutes
    */
   public final String subtractDuration(Date dateBase, double days) throws ParseException{
   	return addDuration(dateBase, -days);
   }


   /*
    * Finds duration between 2 dates (i.e. date1 - date2)
    * Represents approx number of days between two timestamps
    * e.g. 2.3 represents 2 days, 7 hours and 12 minutes
    */
   public static double duration(com.ibm.wbe.utils.Date date1, com.ibm.wbe.utils.Date date2){
   	   // The result is positive when date1 is later. Raw milliseconds are used, so a span across a
   	   // daylight-saving change is not a whole number of days: 23 local hours come to about 0.958.
   	   return (date1.getTime() - date2.getTime())/(double)MILLIS_PER_DAY;
   }


   /** Checks whether instance of date1 is before date2 (considering day-of-year only) */
   public static boolean beforeDay(Date date1, Date date2) {
      // Calendar days in the default time zone are compared, not instants. 2007-10-19T23:59 is
      // beforeDay 2007-10-20T00:00 although they are one minute apart, while two instants on the
      // same local day never are. Neither date may be null.
      return (compareDay(date1, date2) < 0);
   }
   public static boolean beforeDay(long date1, long date2) {
      return beforeDay(toDate(date1), toDate(date2));
   }
   public final boolean beforeDay(String date1, String date2)
        throws ParseException {
      return beforeDay(toDate(date1), toDate(date2));
   }
   public final boolean beforeDay(Date date1, String date2)
        throws ParseException {
      return beforeDay(date1, toDate(date2));
   }
   public static boolean beforeDay(Date date1, long date2) {
      return beforeDay(date1, toDate(date2));
   }
   public final boolean beforeDay(String date1, Date date2)
        throws ParseException {
      return beforeDay(toDate(date1), date2);
   }
   public final boolean beforeDay(String date1, long date2)
                throws ParseException {
      return beforeDay(toDate(date1), toDate(date2));
   }
   public static boolean beforeDay(long date1, Date date2) {
      return beforeDay(toDate(date1), date2);
   }
   public final boolean beforeDay(long date1, String date2)
                throws ParseException {
     return beforeDay(toDate(date1), toDate(date2));
   }

   /**
    * Checks whether instance of date1 is before date2 (considering day-of-year) or
    * they represent the same day of year
    * @param date1 reference date, must not be null
    * @param date2 date to compare, must not be null
    */
   public static boolean onOrBefore(Date date1, Date date2) {
      // The same local day counts as true, so 2007-10-20T23:59 is onOrBefore 2007-10-20T00:00.
      return (compareDay(date1, date2) <= 0);
   }
   public static boolean onOrBefore(long date1, long date2) {
      return onOrBefore(toDate(date1), toDate(date2));
   }
   public final boolean onOrBefore(String date1, String date2)
        throws ParseException {
      return onOrBefore(toDate(date1), toDate(date2));
   }
   public static boolean onOrBefore(long date1, Date date2) {
      return onOrBefore(toDate(date1), date2);
   }
   public final boolean onOrBefore(String date1, Date date2)
        throws ParseException {
      return onOrBefore(toDate(date1), date2);
   }
   public static boolean onOrBefore(Date date1, long date2) {
      return onOrBefore(date1, toDate(date2));
   }
   public final boolean onOrBefore(Date date1, String date2)
        throws ParseException {
      return onOrBefore(date1, toDate(date2));
   }
   public final boolean onOrBefore(String date1, long date2)
                throws ParseException {
      return onOrBefore(toDate(date1), toDate(date2));
   }
   public final boolean onOrBefore(long date1, String date2)
                throws ParseException {
      return onOrBefore(toDate(date1), toDate(date2));
   }
   
   /**
    * Checks whether instance of date1 is on date2 (considering day-of-year or
    * they represent the same day of year
    * @param date1 reference date
    * @param date2 date to compare
    */
   public static boolean on(Date date1, Date date2) throws ParseException {
      // This is true only when both year and day-of-year match in the default time zone.
      return (compareDay(date1, date2) == 0);
   }
   public static boolean on(long date1, long date2) throws ParseException {
      return on(toDate(date1), toDate(date2));
   }
   public final boolean on(String date1, String date2)
        throws ParseException {
      return on(toDate(date1), toDate(date2));
   }
   public final boolean on(String date1, long date2)
        throws ParseException {
      return on(toDate(date1), toDate(date2));
   }
   public final boolean on(long date1, String date2)
        throws ParseException {
      return on(toDate(date1), toDate(date2));
   }
   public static boolean on(long date1, Date date2) throws ParseException {
      return on(toDate(date1), date2);
   }
   public static boolean on(Date date1, long date2) throws ParseException {
      return on(date1, toDate(date2));
   }
   public final boolean on(String date1, Date date2) throws ParseException {
      return on(toDate(date1), date2);
   }
   public final boolean on(Date date1, String date2) throws ParseException {
      return on(date1, toDate(date2));
   }

   /**
    * Checks whether instance of date1 is not on date2 (considering day-of-year
    * or they represent not the same day of year
    * @param date1 reference date
    * @param date2 date to compare
    */
   public static boolean notOn(Date date1, Date date2)
        throws ParseException {
      // notOn is the exact negation of on, with the same non-null requirement.
      return !on(date1, date2);
   }
   public static boolean notOn(long date1, long date2)
             throws ParseException {
      return !on(date1, date2);
   }
   public final boolean notOn(String date1, String date2)
        throws ParseException {
      return !on(date1, date2);
   }
   public final boolean notOn(long date1, String date2)
        throws ParseException {
      return !on(date1, date2);
   }
   public static boolean notOn(long date1, Date date2)
        throws ParseException {
      return !on(date1, date2);
   }
   public static boolean notOn(Date date1, long date2) throws ParseException {
      return !on(date1, date2);
   }
   public final boolean notOn(Date date1, String date2)
        throws ParseException {
      return !on(date1, date2);
   }
   public final boolean notOn(String date1, Date date2)
        throws ParseException {
      return !on(date1, date2);
   }
   public final boolean notOn(String date1, long date2)
        throws ParseException {
      return !on(date1, date2);
   }


   /**
    * Checks whether instance of date1 is after date2 (considering day-of-year)
    * or they represent the same day of year.
    * @param date1 reference date, must not be null
    * @param date2 date to compare, must not be null
    */
   public static boolean onOrAfter(Date date1, Date date2) {
      // The same local day counts as true.
      return (compareDay(date1, date2) >= 0);
   }
   public static boolean onOrAfter(long date1, long date2) {
      return onOrAfter(toDate(date1), toDate(date2));
   }
   public final boolean onOrAfter(String date1, String date2)
        throws ParseException {
      return onOrAfter(toDate(date1), toDate(date2));
   }
   public static boolean onOrAfter(long date1, Date date2) {
      return onOrAfter(toDate(date1), date2);
   }
   public final boolean onOrAfter(String date1, Date date2)
        throws ParseException {
      return onOrAfter(toDate(date1), date2);
   }
   public static boolean onOrAfter(Date date1, long date2) {
      return onOrAfter(date1, toDate(date2));
   }
   public final boolean onOrAfter(Date date1, String date2)
        throws ParseException {
      return onOrAfter(date1, toDate(date2));
   }
   public final boolean onOrAfter(long date1, String date2)
                throws ParseException {
      return onOrAfter(toDate(date1), toDate(date2));
   }
   public final boolean onOrAfter(String date1, long date2)
                throws ParseException {
      return onOrAfter(toDate(date1), toDate(date2));
   }
   

   /**
    * Checks whether instance of date1 is after date2 (considering day-of-year).
    * @param date1 reference date, must not be null
    * @param date2 date to compare, must not be null
    */
   public static boolean afterDay(Date date1, Date date2) {
      // Strictly a later local day. A later time on the same day gives false.
      return (compareDay(date1, date2) > 0);
   }
   public static boolean afterDay(long date1, long date2) {
      return afterDay(toDate(date1), toDate(date2));
   }
   public final boolean afterDay(String date1, String date2)
        throws ParseException {
      return afterDay(toDate(date1), toDate(date2));
   }
   public final boolean afterDay(Date date1, String date2)
        throws ParseException {
      return afterDay(date1, toDate(date2));
   }
   public static boolean afterDay(Date date1, long date2) {
      return afterDay(date1, toDate(date2));
   }
   public final boolean afterDay(String date1, Date date2)
                throws ParseException {
      return afterDay(toDate(date1), date2);
   }
   public final boolean afterDay(String date1, long date2)
                throws ParseException {
      return afterDay(toDate(date1), toDate(date2));
   }
   public static boolean afterDay(long date1, Date date2) {
      return afterDay(toDate(date1), date2);
   }
   public final boolean afterDay(long date1, String date2)
        throws ParseException {
      return afterDay(toDate(date1), toDate(date2));
   }
   /**
    * Checks whether instance of date1 is before date2 (considering week-of-year)
    * @param date1 reference date, must not be null
    * @param date2 date to compare, must not be null
    */
   public static boolean beforeWeek(Date date1, Date date2) {
      // Week membership comes from compareWeek. Weeks start on the default locale's first day of
      // week, so the answer for a Saturday/Sunday pair can differ between hosts.
      return (compareWeek(date1, date2) < 0);
   }
   public static boolean beforeWeek(long date1, long date2) {
      return beforeWeek(toDate(date1), toDate(date2));
   }
   public final boolean beforeWeek(String date1, String date2)
        throws ParseException {
      return beforeWeek(toDate(date1), toDate(date2));
   }
   public final boolean beforeWeek(Date date1, String date2)
        throws ParseException {
      return beforeWeek(date1, toDate(date2));
   }
   public static boolean beforeWeek(Date date1, long date2) {
      return beforeWeek(date1, toDate(date2));
   }
   public final boolean beforeWeek(String date1, Date date2)
                throws ParseException {
      return beforeWeek(toDate(date1), date2);
   }
   public final boolean beforeWeek(String date1, long date2)
                throws ParseException {
      return beforeWeek(toDate(date1), toDate(date2));
   }
   public static boolean beforeWeek(long date1, Date date2) {
      return beforeWeek(toDate(date1), date2);
   }
   public final boolean beforeWeek(long date1, String date2)
        throws ParseException {
      return beforeWeek(toDate(date1), toDate(date2));
   }

   /**
    * Checks whether instance of date1 is before date2 or in the same week
    * (considering week-of-year)
    * @param date1 reference date, must not be null
    * @param date2 date to compare, must not be null
    */
   public static boolean inOrBeforeWeek(Date date1, Date date2) {
      // The same week as date2 counts as true.
      return (compareWeek(date1, date2) <= 0);
   }
   public static boolean inOrBeforeWeek(long date1, long date2) {
      return inOrBeforeWeek(toDate(date1), toDate(date2));
   }
   public final boolean inOrBeforeWeek(String date1, String date2)
                throws ParseException {
      return inOrBeforeWeek(toDate(date1), toDate(date2));
   }
   public static boolean inOrBeforeWeek(long date1, Date date2) {
      return inOrBeforeWeek(toDate(date1), date2);
   }
   public final boolean inOrBeforeWeek(String date1, Date date2)
                throws ParseException {
      return inOrBeforeWeek(toDate(date1), date2);
   }
   
   public static boolean inOrBeforeWeek(Date date1, long date2) {
      return inOrBeforeWeek(date1, toDate(date2));
   }
   public final boolean inOrBeforeWeek(Date date1, String date2)
                throws ParseException {
      return inOrBeforeWeek(date1, toDate(date2));
   }
   public final boolean inOrBeforeWeek(String date1, long date2)
                throws ParseException {
      return inOrBeforeWeek(toDate(date1), toDate(date2));
   }
   public final boolean inOrBeforeWeek(long date1, String date2)
                throws ParseException {
      return inOrBeforeWeek(toDate(date1), toDate(date2));
   }
   /**
    * Checks whether instance of date1 is on the same week-of-year as date2
    * @param date1 reference date
    * @param date2 date to compare
    */
   public static boolean inWeek(Date date1, Date date2) {
      // This is true when both dates fall in the same locale week, even across a year boundary.
      return (compareWeek(date1, date2) == 0);
   }
   public static boolean inWeek(long date1, long date2) {
      return inWeek(toDate(date1), toDate(date2));
   }
   public final boolean inWeek(String date1, String date2)
                throws ParseException {
      return inWeek(toDate(date1), toDate(date2));
   }
   public final boolean inWeek(String date1, long date2)
                throws ParseException {
      return inWeek(toDate(date1), toDate(date2));
   }
   public final boolean inWeek(long date1, String date2)
                throws ParseException {
      return inWeek(toDate(date1), toDate(date2));
   }
   public static boolean inWeek(long date1, Date date2) {
      return inWeek(toDate(date1), date2);
   }
   public static boolean inWeek(Date date1, long date2) {
      return inWeek(date1, toDate(date2));
   }
   public final boolean inWeek(String date1, Date date2)
        throws ParseException {
      return inWeek(toDate(date1), date2);
   }
   public final boolean inWeek(Date date1, String date2)
        throws ParseException {
      return inWeek(date1, toDate(date2));
   }

   /**
    * Checks whether instance of date1 is not on the same week-of-year as date2
    * @param date1 reference date
    * @param date2 date to compare
    */
   public static boolean notInWeek(Date date1, Date date2) {
      // This is the exact negation of inWeek.
      return !inWeek(date1, date2);
   }
   public static boolean notInWeek(long date1, long date2) {
      return !inWeek(date1, date2);
   }
   public final boolean notInWeek(String date1, String date2)
                throws ParseException {
      return !inWeek(date1, date2);
   }
   public final boolean notInWeek(long date1, String date2)
                throws ParseException {
      return !inWeek(date1, date2);
   }

   public static boolean notInWeek(long date1, Date date2) {
      return !inWeek(date1, date2);
   }
   public static boolean notInWeek(Date date1, long date2) {
      return !inWeek(date1, date2);
   }
   public final boolean notInWeek(Date date1, String date2)
        throws ParseException {
      return !inWeek(date1, date2);
   }
   public final boolean notInWeek(String date1, Date date2)
        throws ParseException {
      return !inWeek(date1, date2);
   }
   public final boolean notInWeek(String date1, long date2)
                throws ParseException {
      return !inWeek(date1, date2);
   }
   
   
   /**
    * Checks whether instance of date1 is after date2 (considering week-of-year)
    * or they represent the same week of year.
    * @param date1 reference date, must not be null
    * @param date2 date to compare, must not be null
    */
   public static boolean inOrAfterWeek(Date date1, Date date2) {
      // The same week counts as true.
      return (compareWeek(date1, date2) >= 0);
   }
   public static boolean inOrAfterWeek(long date1, long date2) {
      return inOrAfterWeek(toDate(date1), toDate(date2));
   }
   public final boolean inOrAfterWeek(String date1, String date2)
                throws ParseException {
      return inOrAfterWeek(toDate(date1), toDate(date2));
   }
   public static boolean inOrAfterWeek(long date1, Date date2) {
      return inOrAfterWeek(toDate(date1), date2);
   }
   public final boolean inOrAfterWeek(String date1, Date date2)
                throws ParseException {
      return inOrAfterWeek(toDate(date1), date2);
   }
   public static boolean inOrAfterWeek(Date date1, long date2) {
      return inOrAfterWeek(date1, toDate(date2));
   }
   public final boolean inOrAfterWeek(Date date1, String date2)
        throws ParseException {
      return inOrAfterWeek(date1, toDate(date2));
   }
   public final boolean inOrAfterWeek(long date1, String date2)
                throws ParseException {
      return inOrAfterWeek(toDate(date1), toDate(date2));
   }
   public final boolean inOrAfterWeek(String date1, long date2)
                throws ParseException {
      return inOrAfterWeek(toDate(date1), toDate(date2));
   }

   /**
    * Checks whether instance of date1 is after date2 (considering week-of-year).
    * @param date1 reference date, must not be null
    * @param date2 date to compare, must not be null
    */
   public static boolean afterWeek(Date date1, Date date2) {
      // Strictly a later week.
      return (compareWeek(date1, date2) > 0);
   }
   public static boolean afterWeek(long date1, long date2) {
      return afterWeek(toDate(date1), toDate(date2));
   }
   public final boolean afterWeek(String date1, String date2)
                throws ParseException {
      return afterWeek(toDate(date1), toDate(date2));
   }
   public final boolean afterWeek(Date date1, String date2)
        throws ParseException {
      return afterWeek(date1, toDate(date2));
   }
   public static boolean afterWeek(Date date1, long date2) {
      return afterWeek(date1, toDate(date2));
   }
   public final boolean afterWeek(String date1, Date date2)
                throws ParseException {
      return afterWeek(toDate(date1), date2);
   }
   public final boolean afterWeek(String date1, long date2)
                throws ParseException {
      return afterWeek(toDate(date1), toDate(date2));
   }
   public static boolean afterWeek(long date1, Date date2) {
      return afterWeek(toDate(date1), date2);
   }
   public final boolean afterWeek(long date1, String date2)
                throws ParseException {
      return afterWeek(toDate(date1), toDate(date2));
   }

   /**
    * Checks whether instance of date1 is before date2 (considering month-of-year)
    * @param date1 reference date, must not be null
    * @param date2 date to compare, must not be null
    */
   public static boolean beforeMonth(Date date1, Date date2) {
      // The month comparison includes the year, so December 2006 is beforeMonth January 2007.
      return (compareMonth(date1, date2) < 0);
   }
   public static boolean beforeMonth(long date1, long date2) {
      return beforeMonth(toDate(date1), toDate(date2));
   }
   public final boolean beforeMonth(String date1, String date2)
                throws ParseException {
      return beforeMonth(toDate(date1), toDate(date2));
   }
   public final boolean beforeMonth(Date date1, String date2)
                throws ParseException {
      return beforeMonth(date1, toDate(date2));
   }
   public static boolean beforeMonth(Date date1, long date2) {
      return beforeMonth(date1, toDate(date2));
   }
   public final boolean beforeMonth(String date1, Date date2)
                throws ParseException {
      return beforeMonth(toDate(date1), date2);
   }
   public final boolean beforeMonth(String date1, long date2)
                throws ParseException {
      return beforeMonth(toDate(date1), toDate(date2));
   }
   public static boolean beforeMonth(long date1, Date date2) {
      return beforeMonth(toDate(date1), date2);
   }
   public final boolean beforeMonth(long date1, String date2)
                throws ParseException {
      return beforeMonth(toDate(date1), toDate(date2));
   }
   
   /**
    * Checks whether instance of date1 is before date2 or in the same month
    * @param date1 reference date, must not be null
    * @param date2 date to compare, must not be null
    */
   public static boolean inOrBeforeMonth(Date date1, Date date2) {
      // The same year and month counts as true.
      return (compareMonth(date1, date2) <= 0);
   }
   public static boolean inOrBeforeMonth(long date1, long date2) {
      return inOrBeforeMonth(toDate(date1), toDate(date2));
   }
   public final boolean inOrBeforeMonth(String date1, String date2)
                throws ParseException {
      return inOrBeforeMonth(toDate(date1), toDate(date2));
   }
   public static boolean inOrBeforeMonth(long date1, Date date2) {
      return inOrBeforeMonth(toDate(date1), date2);
   }
   public final boolean inOrBeforeMonth(String date1, Date date2)
                throws ParseException {
      return inOrBeforeMonth(toDate(date1), date2);
   }
   public static boolean inOrBeforeMonth(Date date1, long date2) {
      return inOrBeforeMonth(date1, toDate(date2));
   }
   public final boolean inOrBeforeMonth(Date date1, String date2)
                throws ParseException {
      return inOrBeforeMonth(date1, toDate(date2));
   }
   public final boolean inOrBeforeMonth(String date1, long date2)
                throws ParseException {
      return inOrBeforeMonth(toDate(date1), toDate(date2));
   }
   public final boolean inOrBeforeMonth(long date1, String date2)
                throws ParseException {
      return inOrBeforeMonth(toDate(date1), toDate(date2));
   }


   /**
    * Checks whether instance of date1 is on the same month-of-year as date2
    * @param date1 reference date
    * @param date2 date to compare
    */
   public static boolean inMonth(Date date1, Date date2) {
      // The same month means the same year as well, so October 2006 is not inMonth October 2007.
      return (compareMonth(date1, date2) == 0);
   }
   public static boolean inMonth(long date1, long date2) {
      return inMonth(toDate(date1), toDate(date2));
   }
   public final boolean inMonth(String date1, String date2)
                throws ParseException {
      return inMonth(toDate(date1), toDate(date2));
   }
   public final boolean inMonth(String date1, long date2)
                throws ParseException {
      return inMonth(toDate(date1), toDate(date2));
   }
   public final boolean inMonth(long date1, String date2)
                throws ParseException {
      return inMonth(toDate(date1), toDate(date2));
   }
   public static boolean inMonth(long date1, Date date2) {
      return inMonth(toDate(date1), date2);
   }
   public static boolean inMonth(Date date1, long date2) {
      return inMonth(date1, toDate(date2));
   }
   public final boolean inMonth(String date1, Date date2)
                throws ParseException {
      return inMonth(toDate(date1), date2);
   }
   public final boolean inMonth(Date date1, String date2)
        throws ParseException {
      return inMonth(date1, toDate(date2));
   }

   /**
    * Checks whether instance of date1 is not on the same month-of-year as date2
    * @param date1 reference date
    * @param date2 date to compare
    */
   public static boolean notInMonth(Date date1, Date date2) {
      // This is the exact negation of inMonth.
      return !inMonth(date1, date2);
   }
   public static boolean notInMonth(long date1, long date2) {
      return !inMonth(date1, date2);
   }
   public final boolean notInMonth(String date1, String date2)
                throws ParseException {
      return !inMonth(date1, date2);
   }
   public final boolean notInMonth(long date1, String date2)
                throws ParseException {
      return !inMonth(date1, date2);
   }

   public static boolean notInMonth(long date1, Date date2) {
      return !inMonth(date1, date2);
   }
   public static boolean notInMonth(Date date1, long date2) {
      return !inMonth(date1, date2);
   }
   public final boolean notInMonth(Date date1, String date2)
        throws ParseException {
      return !inMonth(date1, date2);
   }
   public final boolean notInMonth(String date1, Date date2)
        throws ParseException {
      return !inMonth(date1, date2);
   }
   public final boolean notInMonth(String date1, long date2)
        throws ParseException {
      return !inMonth(date1, date2);
   }
   
   /**
    * Checks whether instance of date1 is after date2 or in the same month
    * @param date1 reference date, must not be null
    * @param date2 date to compare, must not be null
    */
   public static boolean inOrAfterMonth(Date date1, Date date2) {
      // The same year and month counts as true.
      return (compareMonth(date1, date2) >= 0);
   }
   public static boolean inOrAfterMonth(long date1, long date2) {
      return inOrAfterMonth(toDate(date1), toDate(date2));
   }
   public final boolean inOrAfterMonth(String date1, String date2)
                throws ParseException {
      return inOrAfterMonth(toDate(date1), toDate(date2));
   }
   public static boolean inOrAfterMonth(long date1, Date date2) {
      return inOrAfterMonth(toDate(date1), date2);
   }
   public final boolean inOrAfterMonth(String date1, Date date2)
                throws ParseException {
      return inOrAfterMonth(toDate(date1), date2);
   }
   public static boolean inOrAfterMonth(Date date1, long date2) {
      return inOrAfterMonth(date1, toDate(date2));
   }
   public final boolean inOrAfterMonth(Date date1, String date2)
        throws ParseException {
      return inOrAfterMonth(date1, toDate(date2));
   }
   public final boolean inOrAfterMonth(long date1, String date2)
                throws ParseException {
      return inOrAfterMonth(toDate(date1), toDate(date2));
   }
   public final boolean inOrAfterMonth(String date1, long date2)
                throws ParseException {
      return inOrAfterMonth(toDate(date1), toDate(date2));
   }

   /**
    * Checks whether instance of date1 is after date2 (considering month)
    * @param date1 reference date, must not be null
    * @param date2 date to compare, must not be null
    */
   public static boolean afterMonth(Date date1, Date date2) {
      // Strictly a later year-and-month.
      return (compareMonth(date1, date2) > 0);
   }
   public static boolean afterMonth(long date1, long date2) {
      return afterMonth(toDate(date1), toDate(date2));
   }
   public final boolean afterMonth(String date1, String date2)
                throws ParseException {
      return afterMonth(toDate(date1), toDate(date2));
   }
   public final boolean afterMonth(Date date1, String date2)
        throws ParseException {
      return afterMonth(date1, toDate(date2));
   }
   public static boolean afterMonth(Date date1, long date2) {
      return afterMonth(date1, toDate(date2));
   }
   public final boolean afterMonth(String date1, Date date2)
                throws ParseException {
      return afterMonth(toDate(date1), date2);
   }
   public final boolean afterMonth(String date1, long date2)
                throws ParseException {
      return afterMonth(toDate(date1), toDate(date2));
   }
   public static boolean afterMonth(long date1, Date date2) {
      return afterMonth(toDate(date1), date2);
   }
   public final boolean afterMonth(long date1, String date2)
        throws ParseException {
      return afterMonth(toDate(date1), toDate(date2));
   }

   /**
    * Checks whether instance of date1 is before date2 (considering year)
    * @param date1 reference date, must not be null
    * @param date2 date to compare, must not be null
    */
   public static boolean beforeYear(Date date1, Date date2) {
      // Calendar years in the default time zone are compared.
      return (compareYear(date1, date2) < 0);
   }
   public static boolean beforeYear(long date1, long date2) {
      return beforeYear(toDate(date1), toDate(date2));
   }
   public final boolean beforeYear(String date1, String date2)
                throws ParseException {
      return beforeYear(toDate(date1), toDate(date2));
   }
   public final boolean beforeYear(Date date1, String date2)
        throws ParseException {
      return beforeYear(date1, toDate(date2));
   }
   public static boolean beforeYear(Date date1, long date2) {
      return beforeYear(date1, toDate(date2));
   }
   public final boolean beforeYear(String date1, Date date2)
                throws ParseException {
      return beforeYear(toDate(date1), date2);
   }
   public final boolean beforeYear(String date1, long date2)
        throws ParseException {
      return beforeYear(toDate(date1), toDate(date2));
   }
   public static boolean beforeYear(long date1, Date date2) {
      return beforeYear(toDate(date1), date2);
   }
   public final boolean beforeYear(long date1, String date2)
                throws ParseException {
      return beforeYear(toDate(date1), toDate(date2));
   }


/**
  * Dates are exclusive at the start and end
  * EE(Exclude Exclude) means neither boundary is included.
  * e.g. Date1 > Date2 && Date1 < Date3
  * @param compareDate date to check if it lies between the two date values, start and end
  * @param afterDate the date that compareDate should be later than
  * @param beforeDate date that compareDate should be earlier than
  */
  //overloaded for each combination of Date/long
   public static boolean betweenEE(Date compareDate, Date afterDate, long beforeDate) {
       // Each long is converted with toDate(long), and a Date argument passes through toDate(Date)
       // unchanged.
       return betweenEE(compareDate, afterDate, toDate(beforeDate));
   }
   public static boolean betweenEE(Date compareDate, long afterDate, Date beforeDate) {
        return betweenEE(compareDate, toDate(afterDate), beforeDate);

   }
   public static boolean betweenEE(long compareDate, Date afterDate, Date beforeDate) {
        return betweenEE(toDate(compareDate), afterDate, beforeDate);
   }
   public static boolean betweenEE(Date compareDate, long afterDate, long beforeDate) {
        return betweenEE(compareDate, toDate(afterDate), toDate(beforeDate));
   }
   public static boolean betweenEE(long compareDate, Date afterDate, long beforeDate) {
        return betweenEE(toDate(compareDate), afterDate, toDate(beforeDate));

   }
   public static boolean betweenEE(long compareDate, long afterDate, Date beforeDate) {
        return betweenEE(toDate(compareDate), toDate(afterDate), toDate(beforeDate));

   }
   public static boolean betweenEE(long compareDate, long afterDate, long beforeDate) {
        return betweenEE(toDate(compareDate), toDate(afterDate), toDate(beforeDate));
   }
   /**
  * Dates are exclusive at the start and end
  * EE(Exclude Exclude) means neither boundary is included.
  * e.g. Date1 > Date2 && Date1 < Date3
  * @param compareDate date to check if it lies between the two date values, start and end
  * @param afterDate the date that compareDate should be later than
  * @param beforeDate date that compareDate should be earlier than
  */
   public static boolean betweenEE(Date compareDate, Date afterDate, Date beforeDate){

         // A null in any position returns false. The long overloads cannot produce null, so this
         // applies only to Date arguments.
         if (compareDate==null || afterDate==null || beforeDate==null)
             return false;

         // afterDate is the lower bound and beforeDate the upper one. With bounds 10:00 and 11:00,
         // compareDate at exactly 10:00 or 11:00 is false. If afterDate is not earlier than
         // beforeDate, nothing qualifies.
         return (compareDate.after(afterDate) && compareDate.before(beforeDate));
   }
  
  //overload to accept combinations of date type of either Date/long

  public static boolean betweenEI(Date compareDate, Date afterDate, long beforeDate) {
     return betweenEI(compareDate, afterDate, toDate(beforeDate));
  }

  public static boolean betweenEI(Date compareDate, long afterDate, Date beforeDate) {
      return betweenEI(compareDate, toDate(afterDate), beforeDate);

  }
  public static boolean betweenEI(long compareDate, Date afterDate, Date beforeDate) {
      return betweenEI(toDate(compareDate), afterDate, beforeDate);
  }
  public static boolean betweenEI(Date compareDate, long afterDate, long beforeDate) {
      return betweenEI(compareDate, toDate(afterDate), toDate(beforeDate));
  }
  public static boolean betweenEI(long compareDate, Date afterDate, long beforeDate) {
      return betweenEI(toDate(compareDate), afterDate, toDate(beforeDate));

  }
  public static boolean betweenEI(long compareDate, long afterDate, Date beforeDate) {
      return betweenEI(toDate(compareDate), toDate(afterDate), toDate(beforeDate));

  }
  public static boolean betweenEI(long compareDate, long afterDate, long beforeDate) {
      return betweenEI(toDate(compareDate), toDate(afterDate), toDate(beforeDate));
  }
   /**
   * Date is exclusive at start, inclusive at end
   * EI(Exclude Include) means the start boundary is excluded and the end boundary is included.
   * e.g. Date1 > Date2 && Date1 <= Date3
   * @param compareDate date to check if it lies between the two date values, start and end
   * @param afterDate the date that compareDate should be later than
   * @param beforeDate date that compareDate should be earlier than
   */

   public static boolean betweenEI(Date compareDate, Date afterDate, Date beforeDate){

        if (compareDate==null || afterDate==null || beforeDate==null)
            return false;
        // Only the end is inclusive: with bounds 10:00 and 11:00, 11:00 is true and 10:00 false.
        // The comparison is by instant, to the millisecond.
        return (compareDate.after(afterDate) && ((compareDate.before(beforeDate)) || compareDate.equals(beforeDate)));

  }

  //overload to accept combinations of date type of either Date/long

  public static boolean betweenIE(Date compareDate, Date afterDate, long beforeDate) {
      return betweenIE(compareDate, afterDate, toDate(beforeDate));
  }
  public static boolean betweenIE(Date compareDate, long afterDate, Date beforeDate) {
       return betweenIE(compareDate, toDate(afterDate), beforeDate);

  }
  public static boolean betweenIE(long compareDate, Date afterDate, Date beforeDate) {
       return betweenIE(toDate(compareDate), afterDate, beforeDate);
  }
  public static boolean betweenIE(Date compareDate, long afterDate, long beforeDate) {
       return betweenIE(compareDate, toDate(afterDate), toDate(beforeDate));
  }
  public static boolean betweenIE(long compareDate, Date afterDate, long beforeDate) {
       return betweenIE(toDate(compareDate), afterDate, toDate(beforeDate));

  }
  public static boolean betweenIE(long compareDate, long afterDate, Date beforeDate) {
       return betweenIE(toDate(compareDate), toDate(afterDate), toDate(beforeDate));

  }
  public static boolean betweenIE(long compareDate, long afterDate, long beforeDate) {
       return betweenIE(toDate(compareDate), toDate(afterDate), toDate(beforeDate));
  }
  /**
   * Date is inclusive at start, exclusive at end
   * IE(Include Exclude) means start includes the boundary and end excludes it.
   * e.g. Date1 >= Date2 && Date1 < Date3
   * @param compareDate date to check if it lies between the two date values, start and end
   * @param afterDate the date that compareDate should be later than
   * @param beforeDate date that compareDate should be earlier than
   */
   public static boolean betweenIE(Date compareDate, Date afterDate, Date beforeDate){

        if (compareDate==null || afterDate==null || beforeDate==null)
            return false;
        // Only the start is inclusive: with the same bounds, 10:00 is true and 11:00 false.
        return ((compareDate.after(afterDate) || compareDate.equals(afterDate)) && compareDate.before(beforeDate));

  }
  
  //overload to accept combinations of date type of either Date/long
  public static boolean betweenII(Date compareDate, Date afterDate, long beforeDate) {
       return betweenII(compareDate, afterDate, toDate(beforeDate));
  }
  public static boolean betweenII(Date compareDate, long afterDate, Date beforeDate) {
       return betweenII(compareDate, toDate(afterDate), beforeDate);

  }
  public static boolean betweenII(long compareDate, Date afterDate, Date beforeDate) {
       return betweenII(toDate(compareDate), afterDate, beforeDate);
  }
  public static boolean betweenII(Date compareDate, long afterDate, long beforeDate) {
       return betweenII(compareDate, toDate(afterDate), toDate(beforeDate));
  }
  public static boolean betweenII(long compareDate, Date afterDate, long beforeDate) {
       return betweenII(toDate(compareDate), afterDate, toDate(beforeDate));

  }
  public static boolean betweenII(long compareDate, long afterDate, Date beforeDate) {
       return betweenII(toDate(compareDate), toDate(afterDate), toDate(beforeDate));

  }
  public static boolean betweenII(long compareDate, long afterDate, long beforeDate) {
       return betweenII(toDate(compareDate), toDate(afterDate), toDate(beforeDate));
  }
 /**
   * Date is inclusive at start and end
   * II(Include Include) means both boundaries are included.
   * e.g. Date1 >= Date2 && Date1 <= Date3
   * @param compareDate date to check if it lies between the two date values, start and end
   * @param afterDate the date that compareDate should be later than
   * @param beforeDate date that compareDate should be earlier than
   */

   public static boolean betweenII(Date compareDate, Date afterDate, Date beforeDate){

        if (compareDate==null || afterDate==null || beforeDate==null)
            return false;
        // Both ends are inclusive. If afterDate equals beforeDate, only that exact instant
        // qualifies, and a reversed range matches nothing.
        return ((compareDate.after(afterDate) || compareDate.equals(afterDate)) && (compareDate.before(beforeDate)|| compareDate.equals(beforeDate)));


  }
  
  /**
    * Checks whether instance of date1 is before date2 (considering year)
    * or they represent the same year
    * @param date1 reference date, must not be null
    * @param date2 date to compare, must not be null
    */
   public static boolean inOrBeforeYear(Date date1, Date date2) {
      // The same year counts as true.
      return (compareYear(date1, date2) <= 0);
   }
   public static boolean inOrBeforeYear(long date1, long date2) {
      return inOrBeforeYear(toDate(date1), toDate(date2));
   }
   public final boolean inOrBeforeYear(String date1, String date2)
        throws ParseException {
      return inOrBeforeYear(toDate(date1), toDate(date2));
   }
   public static boolean inOrBeforeYear(long date1, Date date2) {
      return inOrBeforeYear(toDate(date1), date2);
   }
   public final boolean inOrBeforeYear(String date1, Date date2)
        throws ParseException {
      return inOrBeforeYear(toDate(date1), date2);
   }
   public static boolean inOrBeforeYear(Date date1, long date2) {
      return inOrBeforeYear(date1, toDate(date2));
   }
   public final boolean inOrBeforeYear(Date date1, String date2)
        throws ParseException {
      return inOrBeforeYear(date1, toDate(date2));
   }
   public final boolean inOrBeforeYear(String date1, long date2)
        throws ParseException {
      return inOrBeforeYear(toDate(date1), toDate(date2));
   }
   public final boolean inOrBeforeYear(long date1, String date2)
        throws ParseException {
      return inOrBeforeYear(toDate(date1), toDate(date2));
   }


   /**
    * Checks whether instance of date1 is on the same year as date2
    * @param date1 reference date
    * @param date2 date to compare
    */
   public static boolean inYear(Date date1, Date date2) {
      // The same calendar year in the default time zone.
      return (compareYear(date1, date2) == 0);
   }
   public static boolean inYear(long date1, long date2) {
      return inYear(toDate(date1), toDate(date2));
   }
   public final boolean inYear(String date1, String date2)
                throws ParseException {
      return inYear(toDate(date1), toDate(date2));
   }
   public final boolean inYear(String date1, long date2)
                throws ParseException {
      return inYear(toDate(date1), toDate(date2));
   }
   public final boolean inYear(long date1, String date2)
                throws ParseException {
      return inYear(toDate(date1), toDate(date2));
   }
   public static boolean inYear(long date1, Date date2) {
      return inYear(toDate(date1), date2);
   }
   public static boolean inYear(Date date1, long date2) {
      return inYear(date1, toDate(date2));
   }
   public final boolean inYear(String date1, Date date2)
                throws ParseException {
      return inYear(toDate(date1), date2);
   }
   public final boolean inYear(Date date1, String date2)
        throws ParseException {
      return inYear(date1, toDate(date2));
   }

   /**
    * Checks whether instance of date1 is not on the same year as date2
    * @param date1 reference date
    * @param date2 date to compare
    */
   public static boolean notInYear(Date date1, Date date2) {
      // This is the exact negation of inYear.
      return !inYear(date1, date2);
   }
   public static boolean notInYear(long date1, long date2) {
      return !inYear(date1, date2);
   }
   public final boolean notInYear(String date1, String date2)
                throws ParseException {
      return !inYear(date1, date2);
   }
   public final boolean notInYear(long date1, String date2)
                throws ParseException {
      return !inYear(date1, date2);
   }

   public static boolean notInYear(long date1, Date date2) {
      return !inYear(date1, date2);
   }
   public static boolean notInYear(Date date1, long date2) {
      return !inYear(date1, date2);
   }
   public final boolean notInYear(Date date1, String date2)
        throws ParseException {
      return !inYear(date1, date2);
   }
   public final boolean notInYear(String date1, Date date2)
        throws ParseException {
      return !inYear(date1, date2);
   }
   public final boolean notInYear(String date1, long date2)
                throws ParseException {
      return !inYear(date1, date2);
   }
   
   
   /**
    * Checks whether instance of date1 is after date2 (considering year)
    * or they represent the same year.
    * @param date1 reference date, must not be null
    * @param date2 date to compare, must not be null
    */
   public static boolean inOrAfterYear(Date date1, Date date2) {
      // The same year counts as true.
      return (compareYear(date1, date2) >= 0);
   }
   public static boolean inOrAfterYear(long date1, long date2) {
      return inOrAfterYear(toDate(date1), toDate(date2));
   }
   public final boolean inOrAfterYear(String date1, String date2)
                throws ParseException {
      return inOrAfterYear(toDate(date1), toDate(date2));
   }
   public static boolean inOrAfterYear(long date1, Date date2) {
      return inOrAfterYear(toDate(date1), date2);
   }
   public final boolean inOrAfterYear(String date1, Date date2)
                throws ParseException {
      return inOrAfterYear(toDate(date1), date2);
   }
   public static boolean inOrAfterYear(Date date1, long date2)
                        throws ParseException {
      return inOrAfterYear(date1, toDate(date2));
   }
   public final boolean inOrAfterYear(Date date1, String date2)
        throws ParseException {
      return inOrAfterYear(date1, toDate(date2));
   }
   public final boolean inOrAfterYear(long date1, String date2)
                throws ParseException {
      return inOrAfterYear(toDate(date1), toDate(date2));
   }
   public final boolean inOrAfterYear(String date1, long date2)
                throws ParseException {
      return inOrAfterYear(toDate(date1), toDate(date2));
   }


   /**
    * Checks whether instance of date1 is after date2 (considering year)
    * @param date1 reference date, must not be null
    * @param date2 date to compare, must not be null
    */
   public static boolean afterYear(Date date1, Date date2) {
      // Strictly a later year.
      return (compareYear(date1, date2) > 0);
   }
   public static boolean afterYear(long date1, long date2) {
      return afterYear(toDate(date1), toDate(date2));
   }
   public final boolean afterYear(String date1, String date2)
                throws ParseException {
      return afterYear(toDate(date1), toDate(date2));
   }
   public final boolean afterYear(Date date1, String date2)
        throws ParseException {
      return afterYear(date1, toDate(date2));
   }
   public static boolean afterYear(Date date1, long date2) {
      return afterYear(date1, toDate(date2));
   }
   public final boolean afterYear(String date1, Date date2)
                throws ParseException {
      return afterYear(toDate(date1), date2);
   }
   public final boolean afterYear(String date1, long date2)
                throws ParseException {
      return afterYear(toDate(date1), toDate(date2));
   }
   public static boolean afterYear(long date1, Date date2) {
      return afterYear(toDate(date1), date2);
   }
   public final boolean afterYear(long date1, String date2)
        throws ParseException {
      return afterYear(toDate(date1), toDate(date2));
   }

   /**
    * Check whether the given date happens at the given time on given day-of-week
    * @param date The date/time to check
    * @param dayOfWeek The day-of-week constant number
    * @param hours Hours (0 - 23)
    * @param minutes Minutes(0 - 59)
    * @param seconds Seconds(0 - 59)
    * @return Boolean True if date matches on the time constraint given
    */
   public static boolean atDayTime(Date date, int dayOfWeek,
        int hours, int minutes, int seconds) {

        // Both parts read calendars in the default time zone, and each returns false for a null
        // date.
        return (atDayOfWeek(date, dayOfWeek) &&
                atTime(date, hours, minutes, seconds));
   }

   /**
    * Check whether the given date happens at the given time on given day-of-week
    * @param date The date/time to check
    * @param dayOfWeek The day-of-week constant number
    * @param hours Hours (0 - 23)
    * @param minutes Minutes(0 - 59)
    * @return Boolean True if date matches on the time constraint given
    */
   public static boolean atDayTime(Date date, int dayOfWeek,
        int hours, int minutes) {

        // Seconds and milliseconds are not checked.
        return (atDayOfWeek(date, dayOfWeek) && atTime(date, hours, minutes));
   }

   /**
    * Check whether the given date happens at the given hour on given day-of-week
    * @param date The date/time to check
    * @param dayOfWeek The day-of-week constant number
    * @param hours Hours (0 - 23)
    * @return Boolean True if date matches on the time constraint given
    */
   public static boolean atDayTime(Date date, int dayOfWeek, int hours) {

        // Only the hour is checked, for the whole hour.
        return (atDayOfWeek(date, dayOfWeek) && atTime(date, hours));
   }

   /**
    * Returns true if given date is at day-of-week
    * @param date Date object to test against
    * @param dayOfWeek Day of week constant (e.g. Calendar.SUNDAY)
    */
   public static boolean atDayOfWeek(Date date, int dayOfWeek) {
     // A null date gives false, so the at* tests treat a missing date as no match.
     if(date == null){
       return false;
     }
      // The weekday is the local one in the default time zone. dayOfWeek uses Calendar numbering,
      // SUNDAY = 1 through SATURDAY = 7, and any value outside 1 to 7 never matches.
      Calendar calendar = new GregorianCalendar();
      calendar.setTime(date);
      return (calendar.get(Calendar.DAY_OF_WEEK) == dayOfWeek);
   }

   /**
    * Returns true if given date is at month and year
    * @param date Date object to test against
    * @param month Month (0-11)
    * @param year Year (e.g. 2006)
    */
   public static boolean atMonthYear(Date date, int month, int year) {
      // The year is checked first, and both checks return false for null.
      return (atYear(date, year) && atMonth(date, month));
   }

   /**
    * Returns true if given date is at year
    * @param date Date object to test against
    * @param year Year (e.g. 1975)
    */
   public static boolean atYear(Date date, int year) {
     if(date == null){
       return false;
     }
      Calendar calendar = new GregorianCalendar();
      calendar.setTime(date);
      // The Gregorian year in the default time zone.
      return (calendar.get(Calendar.YEAR) == year);
   }

   /**
    * Returns true if given date is at month (0-11) of year (e.g. 10 for OCT)
    * @param date Date object to test against
    * @param month Month index (0-11)
    */
   public static boolean atMonth(Date date, long month) {
      // The long is cast to int, so a value outside int range wraps before the comparison.
      return atMonth (date, (int)month);
   }

  public static boolean atMonth(Date date, int month) {
     if(date == null){
       return false;
     }
      Calendar calendar = new GregorianCalendar();
      calendar.setTime(date);
      // Calendar.MONTH is zero-based (Calendar.JANUARY is 0), so month must be 0 to 11, and 12
      // never matches.
      return (calendar.get(Calendar.MONTH) == month);

   }

   /**
    * Returns true if given time is at given hour, minutes, and seconds
    * @param date The date to check
    * @param hours Hours (0 - 23)
    * @param minutes Minutes (0 - 59)
    * @param seconds Seconds (0 - 59)
    */
   public static boolean atTime(Date date, int hours, int minutes, int seconds) {
     if(date == null){
       return false;
     }
      Calendar calendar = new GregorianCalendar();
      calendar.setTime(date);

      // Milliseconds are ignored, so any instant within the matching second qualifies. Hours come
      // from HOUR_OF_DAY, 0 to 23, not the 12-hour field.
      return (calendar.get(Calendar.HOUR_OF_DAY) == hours
         && calendar.get(Calendar.MINUTE) == minutes
         && calendar.get(Calendar.SECOND) == seconds);
   }

   /**
    * Returns true if given time is at given hour, and minutes
    * @param date The date to check
    * @param hours Hours (0 - 23)
    * @param minutes Minutes (0 - 59)
    */
   public static boolean atTime(Date date, int hours, int minutes) {
     if(date == null){
       return false;
     }
      Calendar calendar = new GregorianCalendar();
      calendar.setTime(date);
      // Seconds and milliseconds are ignored, so atTime(d, 14, 7) holds for the whole minute
      // 14:07.
      return (calendar.get(Calendar.HOUR_OF_DAY) == hours
         && calendar.get(Calendar.MINUTE) == minutes);
   }

   /**
    * Returns true if given time is at given hour
    * @param date The date to check
    * @param hours Hours (0 - 23)
    */
   public static boolean atTime(Date date, int hours) {
     if(date == null){
       return false;
     }
      Calendar calendar = new GregorianCalendar();
      calendar.setTime(date);
      // Any instant within the given local hour matches.
      return (calendar.get(Calendar.HOUR_OF_DAY) == hours);
   }

  /**
   * Evaluates the difference between dates, if date1 is within days days
   * before date2.
   * @param date1 The date that would be days before the second date.
   * @param days the number of days.
   * @param date2 The reference date.
   */
  public static boolean withinDaysBefore(Date date1, long days, Date date2)
        throws ParseException {

      // the date days before date2
      Date pdt = _daysAgo(date2, days);

      // date1 must fall between the day of pdt and the day before date2, compared as local
      // calendar days. With date2 on 2007-10-20 and days 3, pdt is 2007-10-17, so the 17th, 18th
      // and 19th match and the 20th does not. A days value of 0 or less leaves the range empty.
      return (compareDay(date1, pdt) >= 0 && compareDay(date1, date2) < 0);
  }

   public final boolean withinDaysBefore (String date1, long days, String date2)
        throws ParseException{
      return withinDaysBefore(toDate(date1), days, toDate(date2));
   }
   public static boolean withinDaysBefore (long date1, long days, long date2)
         throws ParseException {
      return withinDaysBefore(toDate(date1), days, toDate(date2));
   }
   public final boolean withinDaysBefore (long date1, long days, String date2)
         throws ParseException {
      return withinDaysBefore(toDate(date1), days, toDate(date2));
   }
   public final boolean withinDaysBefore (Date date1, long days, String date2)
         throws ParseException {
      return withinDaysBefore(date1, days, toDate(date2));
   }
   public final boolean withinDaysBefore (String date1, long days, long date2)
         throws ParseException {
      return withinDaysBefore(toDate(date1), days, toDate(date2));
   }
   public static boolean withinDaysBefore (Date date1, long days, long date2)
         throws ParseException {
      return withinDaysBefore(date1, days, toDate(date2));
   }
   public final boolean withinDaysBefore (String date1, long days, Date date2)
         throws ParseException {
      return withinDaysBefore(toDate(date1), days, date2);
   }
   public static boolean withinDaysBefore (long date1, long days, Date date2)
         throws ParseException {
      return withinDaysBefore(toDate(date1), days, date2);
   }
   
   
     /**
      * Evaluates the difference between dates, if date1 is within days days
      * after date2.
      * @param date1 The date that would be days after the second date.
      * @param days the number of days.
      * @param date2 The reference date.
      */
        public static boolean withinDaysAfter(Date date1, long days, Date date2)
           throws ParseException {
            // the date days after date2
            Date fdt = _daysAhead(date2, days);
            // This mirrors withinDaysBefore: the day of date2 is excluded and the day of fdt
            // included. With date2 on 2007-10-20 and days 3, the 21st to the 23rd match. A days
            // value of 0 or less leaves the range empty.
            return (compareDay(date1, date2) > 0 && compareDay(date1, fdt) <= 0);
        }

       public final boolean withinDaysAfter(String date1, long days, String date2)
               throws ParseException {
         return withinDaysAfter(toDate(date1), days, toDate(date2));
      }
      public static boolean withinDaysAfter(long date1, long days, long date2)
         throws ParseException {
         return withinDaysAfter(toDate(date1), days, toDate(date2));
      }
      public final boolean withinDaysAfter(long date1, long days, String date2)
         throws ParseException {
         return withinDaysAfter(toDate(date1), days, toDate(date2));
      }
      public final boolean withinDaysAfter(Date date1, long days, String date2)
         throws ParseException {
        return withinDaysAfter(date1, days, toDate(date2));
      }
      public final boolean withinDaysAfter(String date1, long days, long date2)
         throws ParseException {
         return withinDaysAfter(toDate(date1), days, toDate(date2));
      }
      public static boolean withinDaysAfter(Date date1, long days, long date2)
         throws ParseException {
         return withinDaysAfter(date1, days, toDate(date2));
      }
      public final boolean withinDaysAfter(String date1, long days, Date date2)
         throws ParseException {
         return withinDaysAfter(toDate(date1), days, date2);
      }
      public static boolean withinDaysAfter(long date1, long days, Date date2)
         throws ParseException {
         return withinDaysAfter(toDate(date1), days, date2);
      }

   /**
    * Evaluates the difference between the dates.  Returns true if the date
    * is within days days before the current time stamp.
    * @param days the number of days.
    * @param date The date to check.
    */
   public final boolean withinDaysBeforeToday(long days, Date date)
        throws ParseException {
      // "Today" is m_timeStamp. A date on that same local day does not count as before.
      return withinDaysBefore(date, days, m_timeStamp);
   }

   public final boolean withinDaysBeforeToday(long days, long date)
        throws ParseException {
      return withinDaysBeforeToday(days, toDate(date));
   }

   public final boolean withinDaysBeforeToday(long days, String date)
        throws ParseException {

      return withinDaysBeforeToday(days, toDate(date));
   }

   public final boolean withinDaysAfterToday(long days, Date date)
        throws ParseException {
      // The local day of m_timeStamp is excluded.
      return withinDaysAfter(date, days, m_timeStamp);
   }

   public final boolean withinDaysAfterToday(long days, long date)
           throws ParseException {
      return withinDaysAfterToday(days, toDate(date));
   }

   public final boolean withinDaysAfterToday(long days, String date)
       throws ParseException {

      return withinDaysAfterToday(days, toDate(date));
   }

   /**
   * Evaluates the difference between dates.
   * @param date1 The date that would be weeks before the second date.
   * @param weeks the number of weeks.
   * @param date2 The reference date.
   */
   public static boolean withinWeeksBefore(Date date1, long weeks, Date date2)
      throws ParseException {

      Date pdt = _weeksAgo(date2, weeks);
      // Whole weeks are compared, regardless of time of day. With date2 in the week starting
      // 2007-10-14 (Sunday first) and weeks 1, every day from 2007-10-07 to 2007-10-13 matches.
      return (compareWeek(date1, pdt) >= 0 && compareWeek(date1, date2) < 0);

   }
   public final boolean withinWeeksBefore(String date1, long weeks, String date2)
      throws ParseException {
      return withinWeeksBefore(toDate(date1), weeks, toDate(date2));
   }

   public static boolean withinWeeksBefore(long date1, long weeks, long date2)
      throws ParseException{
      return withinWeeksBefore(toDate(date1), weeks, toDate(date2));
   }

   public final boolean withinWeeksBefore(long date1, long weeks, String date2)
      throws ParseException {
      return withinWeeksBefore(toDate(date1), weeks, toDate(date2));
   }
   public final boolean withinWeeksBefore(Date date1, long weeks, String date2)
      throws ParseException {
      return withinWeeksBefore(date1, weeks, toDate(date2));
   }
   public final boolean withinWeeksBefore(String date1, long weeks, long date2)
      throws ParseException {
      return withinWeeksBefore(toDate(date1), weeks, toDate(date2));
   }
   public static boolean withinWeeksBefore(Date date1, long weeks, long date2)
      throws ParseException {
      return withinWeeksBefore(date1, weeks, toDate(date2));
   }
   public final boolean withinWeeksBefore(String date1, long weeks, Date date2)
      throws ParseException {
      return withinWeeksBefore(toDate(date1), weeks, date2);
   }
   public static boolean withinWeeksBefore(long date1, long weeks, Date date2)
      throws ParseException {
      return withinWeeksBefore(toDate(date1), weeks, date2);
   }
      /**
       * Evaluates the difference between the two dates.  Returns true if
       * the first date is within weeks after the second date, i.e. in a
       * later week, but not later than weeks weeks after it.
       * @param date1 The date that would be weeks after the second date.
       * @param weeks the number of weeks.
       * @param date2 The reference date.
       */
   public static boolean withinWeeksAfter(Date date1, long weeks, Date date2)
       throws ParseException {

          // the date weeks after date2
          Date fdt = _weeksAhead(date2, weeks);
          // This mirrors withinWeeksBefore: the week of date2 is excluded and the week of fdt
          // included.
          return (compareWeek(date1, date2) > 0 && compareWeek(date1, fdt) <= 0);
   }
        public final boolean withinWeeksAfter(String date1, long weeks, String date2)
           throws ParseException {
           return withinWeeksAfter(toDate(date1), weeks, toDate(date2));
        }
        public static boolean withinWeeksAfter(long date1, long weeks, long date2)
           throws ParseException {
           return withinWeeksAfter(toDate(date1), weeks, toDate(date2));
        }
        public final boolean withinWeeksAfter(long date1, long weeks, String date2)
           throws ParseException {
           return withinWeeksAfter(toDate(date1), weeks, toDate(date2));
        }
        public final boolean withinWeeksAfter(Date date1, long weeks, String date2)
           throws ParseException {
           return withinWeeksAfter(date1, weeks, toDate(date2));
        }
        public final boolean withinWeeksAfter(String date1, long weeks, long date2)
           throws ParseException {
           return withinWeeksAfter(toDate(date1), weeks, toDate(date2));
        }
        public static boolean withinWeeksAfter(Date date1, long weeks, long date2)
           throws ParseException {
           return withinWeeksAfter(date1, weeks, toDate(date2));
        }
        public final boolean withinWeeksAfter(String date1, long weeks, Date date2)
           throws ParseException {
           return withinWeeksAfter(toDate(date1), weeks, date2);
        }
        public static boolean withinWeeksAfter(long date1, long weeks, Date date2)
           throws ParseException {
           return withinWeeksAfter(toDate(date1), weeks, date2);
        }

   /**
    * Evaluates the difference between the dates.  Returns true if the date
    * is within weeks weeks before the current time stamp.
    * @param weeks the number of weeks.
    * @param date The date to check.
    */
   public final boolean withinWeeksBeforeToday(long weeks, Date date)
        throws ParseException {
      // The week containing m_timeStamp is excluded.
      return withinWeeksBefore(date, weeks, m_timeStamp);
   }
      public final boolean withinWeeksBeforeToday(long weeks, long date)
         throws ParseException {
         return withinWeeksBeforeToday(weeks, toDate(date));
      }
      public final boolean withinWeeksBeforeToday(long weeks, String date)
         throws ParseException {
         return withinWeeksBeforeToday(weeks, toDate(date));
      }

   public final boolean withinWeeksAfterToday(long weeks, Date date)
        throws ParseException {
      return withinWeeksAfter(date, weeks, m_timeStamp);
   }
      public final boolean withinWeeksAfterToday(long weeks, long date)
         throws ParseException {
         return withinWeeksAfterToday(weeks, toDate(date));
      }
      public final boolean withinWeeksAfterToday(long weeks, String date)
         throws ParseException {
         return withinWeeksAfterToday(weeks, toDate(date));
      }

   /**
   * Evaluates the difference between the two dates.  Returns true if
   * the first date is within months before the second date, i.e. in an
   * earlier month, but not earlier than months months before it.
   * @param date1 The date that would be months before the second date.
   * @param months The number of months.
   * @param date2 The reference date.
   */
   public static boolean withinMonthsBefore(Date date1, long months, Date date2)
      throws ParseException {

        // _monthsAgo clamps the day, so 2007-03-31 minus one month is 2007-02-28. Only the month
        // of pdt is used below, so the clamping does not change the result.
        Date pdt = _monthsAgo(date2, months);
      // With date2 in October 2007 and months 2, August and September 2007 match, but October does
      // not.
      return (compareMonth(date1, pdt) >= 0 && compareMonth(date1, date2) < 0);
   }
    public final boolean withinMonthsBefore(String date1, long months, String date2)
      throws ParseException {
      return withinMonthsBefore(toDate(date1), months, toDate(date2));
   }
      public static boolean withinMonthsBefore(long date1, long months, long date2)
      throws ParseException {
      return withinMonthsBefore(toDate(date1), months, toDate(date2));
   }
   public final boolean withinMonthsBefore(long date1, long months, String date2)
      throws ParseException {
      return withinMonthsBefore(toDate(date1), months, toDate(date2));
   }
    public final boolean withinMonthsBefore(Date date1, long months, String date2)
      throws ParseException {
      return withinMonthsBefore(date1, months, toDate(date2));
   }
      public final boolean withinMonthsBefore(String date1, long months, long date2)
      throws ParseException {
      return withinMonthsBefore(toDate(date1), months, toDate(date2));
   }
    public static boolean withinMonthsBefore(Date date1, long months, long date2)
      throws ParseException {
      return withinMonthsBefore(date1, months, toDate(date2));
   }
      public final boolean withinMonthsBefore(String date1, long months, Date date2)
      throws ParseException {
      return withinMonthsBefore(toDate(date1), months, date2);
   }
      public static boolean withinMonthsBefore(long date1, long months, Date date2)
      throws ParseException {
      return withinMonthsBefore(toDate(date1), months, date2);
   }


   /**
    * Evaluates the difference between the two dates.  Returns true if
    * the first date is within months after the second date, i.e. in a
    * later month, but not later than months months after it.
    * @param date1 The date that would be months after the second date.
    * @param months the number of months.
    * @param date2 The reference date.
    */

   public static boolean withinMonthsAfter(Date date1, long months, Date date2)
       throws ParseException {

      Date fdt = _monthsAhead(date2, months);
      // With date2 in October 2007 and months 2, November and December 2007 match.
      return (compareMonth(date1, date2) > 0 && compareMonth(date1, fdt) <= 0);

   }
      public final boolean withinMonthsAfter(String date1, long months, String date2)
         throws ParseException {
         return withinMonthsAfter(toDate(date1), months, toDate(date2));
      }
         public static boolean withinMonthsAfter(long date1, long months, long date2)
         throws ParseException {
         return withinMonthsAfter(toDate(date1), months, toDate(date2));
      }
      public final boolean withinMonthsAfter(long date1, long months, String date2)
         throws ParseException {
            return withinMonthsAfter(toDate(date1), months, toDate(date2));
      }
       public final boolean withinMonthsAfter(Date date1, long months, String date2)
         throws ParseException {
            return withinMonthsAfter(date1, months, toDate(date2));
      }
         public final boolean withinMonthsAfter(String date1, long months, long date2)
         throws ParseException {
            return withinMonthsAfter(toDate(date1), months, toDate(date2));
      }
       public static boolean withinMonthsAfter(Date date1, long months, long date2)
         throws ParseException {
            return withinMonthsAfter(date1, months, toDate(date2));
      }
         public final boolean withinMonthsAfter(String date1, long months, Date date2)
         throws ParseException {
            return withinMonthsAfter(toDate(date1), months, date2);
      }
         public static boolean withinMonthsAfter(long date1, long months, Date date2)
         throws ParseException {
            return withinMonthsAfter(toDate(date1), months, date2);
      }

   /**
    * Evaluates the difference between the dates.  Returns true if the date
    * is within months months before the current time stamp.
    * @param months the number of months.
    * @param date The date to check.
    */
   public final boolean withinMonthsBeforeToday(long months, Date date)
        throws ParseException {
      return withinMonthsBefore(date, months, m_timeStamp);
   }
      public final boolean withinMonthsBeforeToday(long months, long date)
         throws ParseException {
         return withinMonthsBeforeToday(months, toDate(date));
      }
      public final boolean withinMonthsBeforeToday(long months, String date)
         throws ParseException {
         return withinMonthsBeforeToday(months, toDate(date));
      }

    public final boolean withinMonthsAfterToday(long months, Date date)
        throws ParseException {
      return withinMonthsAfter(date, months, m_timeStamp);
   }
      public final boolean withinMonthsAfterToday(long months, long date)
         throws ParseException {
         return withinMonthsAfterToday(months, toDate(date));
      }
      public final boolean withinMonthsAfterToday(long months, String date)
         throws ParseException {
         return withinMonthsAfterToday(months, toDate(date));
      }

    /**
     * Evaluates the difference between the dates.  Returns true if the first date
     * is within years years before the second date.
     * @param date1 The date that would be years before the second date.
     * @param years the number of years.
     * @param date2 The reference date.
     */
    public static boolean withinYearsBefore(Date date1, long years, Date date2)
        throws ParseException {

        // 2008-02-29 minus one year is 2007-02-28, but only the year matters here.
        Date pdt = _yearsAgo(date2, years);
        // With date2 in 2007 and years 2, dates in 2005 and 2006 match.
        return (compareYear(date1, pdt) >= 0 && compareYear(date1, date2) < 0);
    }
      public final boolean withinYearsBefore(String date1, long years, String date2)
         throws ParseException {
         return withinYearsBefore(toDate(date1), years, toDate(date2));
      }
      public static boolean withinYearsBefore(long date1, long years, long date2)
         throws ParseException {
         return withinYearsBefore(toDate(date1), years, toDate(date2));
      }
       public final boolean withinYearsBefore(long date1, long years, String date2)
         throws ParseException {
         return withinYearsBefore(toDate(date1), years, toDate(date2));
      }
       public final boolean withinYearsBefore(Date date1, long years, String date2)
         throws ParseException {
         return withinYearsBefore(date1, years, toDate(date2));
      }
       public final boolean withinYearsBefore(String date1, long years, long date2)
         throws ParseException {
         return withinYearsBefore(toDate(date1), years, toDate(date2));
      }
        public static boolean withinYearsBefore(Date date1, long years, long date2)
         throws ParseException {
         return withinYearsBefore(date1, years, toDate(date2));
      }
      public final boolean withinYearsBefore(String date1, long years, Date date2)
         throws ParseException {
         return withinYearsBefore(toDate(date1), years, date2);
      }
         public static boolean withinYearsBefore(long date1, long years, Date date2)
         throws ParseException {
         return withinYearsBefore(toDate(date1), years, date2);
      }

    /**
     * Evaluates the difference between the two dates.  Returns true if
     * the first date is within years years after the second date.
     * @param date1 The date that would be years after the second date.
     * @param years The number of years.
     * @param date2 The reference date.
     */
    public static boolean withinYearsAfter(Date date1, long years, Date date2)
        throws ParseException {
        // the date years after date2
        Date fdt = _yearsAhead(date2, years);
        // With date2 in 2007 and years 2, dates in 2008 and 2009 match.
        return (compareYear(date1, date2) > 0 && compareYear(date1, fdt) <= 0);
    }
      public final boolean withinYearsAfter(String date1, long years, String date2)
         throws ParseException {
         return withinYearsAfter(toDate(date1), years, toDate(date2));
      }
      public static boolean withinYearsAfter(long date1, long years, long date2)
         throws ParseException {
         return withinYearsAfter(toDate(date1), years, toDate(date2));
      }
      public final boolean withinYearsAfter(long date1, long years, String date2)
         throws ParseException {
            return withinYearsAfter(toDate(date1), years, toDate(date2));
      }
      public final boolean withinYearsAfter(Date date1, long years, String date2)
         throws ParseException {
            return withinYearsAfter(date1, years, toDate(date2));
      }
     public final boolean withinYearsAfter(String date1, long years, long date2)
         throws ParseException {
            return withinYearsAfter(toDate(date1), years, toDate(date2));
      }
        public static boolean withinYearsAfter(Date date1, long years, long date2)
         throws ParseException {
            return withinYearsAfter(date1, years, toDate(date2));
      }
      public final boolean withinYearsAfter(String date1, long years, Date date2)
         throws ParseException {
            return withinYearsAfter(toDate(date1), years, date2);
      }
         public static boolean withinYearsAfter(long date1, long years, Date date2)
         throws ParseException {
            return withinYearsAfter(toDate(date1), years, date2);
      }

    /**
     * Evaluates the difference between the dates.  Returns true if the date
     * is within years years before the current time stamp.
     * @param years the number of years.
     * @param date The date to check.
     */
    public final boolean withinYearsBeforeToday(long years, Date date)
        throws ParseException {
        return withinYearsBefore(date, years, m_timeStamp);
    }
      public final boolean withinYearsBeforeToday(long years, long date)
         throws ParseException {
         return withinYearsBeforeToday(years, toDate(date));
      }
      public final boolean withinYearsBeforeToday(long years, String date)
         throws ParseException {
         return withinYearsBeforeToday(years, toDate(date));
      }

    /**
     * Evaluates the difference between the dates.  Returns true if the date
     * is within years years after the current time stamp.
     * @param years the number of years.
     * @param date The date to check.
     */
    public final boolean withinYearsAfterToday(long years, Date date)
         throws ParseException {
         return withinYearsAfter(date, years, m_timeStamp);
    }
      public final boolean withinYearsAfterToday(long years, long date)
         throws ParseException {
         return withinYearsAfterToday(years, toDate(date));
      }
      public final boolean withinYearsAfterToday(long years, String date)
         throws ParseException {
         return withinYearsAfterToday(years, toDate(date));
      }

   /**
    * Subtract a duration and return the calculated result as a Date by subtracting the values
    * of given in units years, months, days, hours, minutes, seconds to date.
    * If date is null, a ParseException will be thrown.
    *
    * @param years difference of years to be subtracted from the date
    * @param months difference of month to be subtracted from the date
    * @param days difference of days to be subtracted from the date
    * @param hours difference of hours to be subtracted from the date
    * @param minutes difference of min difference to be subtracted from the date
    * @param seconds difference to be subtracted from the date
    * @param date to be subtracted from
    * @return date calculated result as a Date object
    * @exception ParseException
    */
   public final Date subtractDuration(
      long years, long months, long weeks, long days, long hours,
      long minutes, long seconds, long milliseconds, String date)
           throws ParseException {

      // Negating every field and reusing addDuration does not always undo an addition. 2007-03-31
      // plus one month is 2007-04-30, but 2007-04-30 minus one month is 2007-03-30.
      return addDuration(-years, -months, -weeks, -days, -hours,
          -minutes, -seconds, -milliseconds, toDate(date));
   }

   /**
    * Subtract a duration and return the calculated result as a Date by subtracting the values
    * of given in units years, months, days, hours, minutes, seconds to date.
    * If date is null, a NullPointerException will be thrown.
    *
    * @param years difference of years to be subtracted from the date
    * @param months difference of month to be subtracted from the date
    * @param days difference of days to be subtracted from the date
    * @param hours difference of hours to be subtracted from the date
    * @param minutes difference of min difference to be subtracted from the date
    * @param seconds difference to be subtracted from the date
    * @param date to be subtracted from
    * @return date calculated result as a Date object
    */
   public static Date subtractDuration(
      long years, long months, long weeks, long days, long hours,
      long minutes, long seconds, long milliseconds, Date date) {

      // The same rules as the String overload apply: fields are negated, then applied largest
      // first with day clamping.
      return addDuration(-years, -months, -weeks, -days, -hours,
          -minutes, -seconds, -milliseconds, date);
   }
   
   /**
    * date is epoch milliseconds, so this overload never sees a null.
    */
   public static Date subtractDuration(
      long years, long months, long weeks, long days, long hours,
      long minutes, long seconds, long milliseconds, long date) {

      return addDuration(-years, -months, -weeks, -days, -hours,
          -minutes, -seconds, -milliseconds, toDate(date));
   }
   

    public static Date addDuration(
      long years, long months, long weeks, long days, long hours,
      long minutes, long seconds, long milliseconds, Date date) {

      // Fields are applied from largest to smallest, and each add clamps the day to the target
      // month's length. 2008-02-29 plus one year is 2009-02-28, and 2007-01-31 plus one month is
      // 2007-02-28. Days are then added to the clamped date.
      Calendar calendar = new GregorianCalendar();
      calendar.setTime(date);

      // Years, months and days are cast to int (int range of days is over five million years).
      calendar.add(Calendar.YEAR, (int)years);
      calendar.add(Calendar.MONTH, (int)months);
      // Weeks fold into days as weeks*7 + days, computed in long before the cast, so 2 weeks and 3
      // days add 17 days. Calendar.DATE keeps the local time of day across a daylight-saving
      // change.
      calendar.add(Calendar.DATE, (int)(weeks*7 + days));
      // Hours and smaller units add elapsed time, summed in long milliseconds, so across a
      // daylight-saving change the local clock reading may not advance by the same amount.
      calendar.setTimeInMillis(calendar.getTimeInMillis() + hours*MILLIS_PER_HOUR
          + minutes*MILLIS_PER_MINUTE + seconds*1000 + milliseconds);

      // The result is a new Date, and the argument is left unchanged.
      return calendar.getTime();
   }


   public static boolean withinTimeAfter(Date date1,
      long years, long months, long weeks, long days, long hours,
      long minutes, long seconds, long milliseconds, Date date2) {

      // The comparison is by instant: date1 must be strictly after date2 and no later than date2
      // plus the duration. Neither date may be null. With date2 at 10:00 and a 30-minute duration,
      // 10:00:00.001 through 10:30:00.000 are accepted.
      return date1.compareTo(date2) > 0 &&
               date1.compareTo(
                  addDuration(years, months, weeks, days, hours, minutes,
                  seconds, milliseconds, date2)) <= 0;
   }
     protected static boolean withinTimeAfter(Date date1, long years, long months, long weeks, long days, long hours, long minutes, long seconds, long milliseconds, long longDate2) {

                  return withinTimeAfter(date1, years, months, weeks, days, hours, minutes, seconds, milliseconds, toDate(longDate2));
           }
            public final boolean withinTimeAfter(Date date1, long years, long months, long weeks, long days, long hours, long minutes, long seconds, long milliseconds, String stringDate2) throws ParseException{

                  return withinTimeAfter(date1, years, months, weeks, days, hours, minutes, seconds, milliseconds, toDate(stringDate2));
           }
           protected static boolean withinTimeAfter(long longDate1, long years, long months, long weeks, long days, long hours, long minutes, long seconds, long milliseconds, Date date2) {

                 return withinTimeAfter(toDate(longDate1), years, months, weeks, days, hours, minutes, seconds, milliseconds, date2);
           }
            protected static boolean withinTimeAfter(long longDate1, long years, long months, long weeks, long days, long hours, long minutes, long seconds, long milliseconds, long longDate2) {

                  return withinTimeAfter(toDate(longDate1), years, months, weeks, days, hours, minutes, seconds, milliseconds, toDate(longDate2));
           }
           protected final boolean withinTimeAfter(long longDate1, long years, long months, long weeks, long days, long hours, long minutes, long seconds, long milliseconds, String stringDate2) throws ParseException{

                  return withinTimeAfter(toDate(longDate1), years, months, weeks, days, hours, minutes, seconds, milliseconds, toDate(stringDate2));
           }
            public final boolean withinTimeAfter(String stringDate1, long years, long months, long weeks, long days, long hours, long minutes, long seconds, long milliseconds, Date date2) throws ParseException{

                  return withinTimeAfter(toDate(stringDate1), years, months, weeks, days, hours, minutes, seconds, milliseconds, date2);
           }
            protected final boolean withinTimeAfter(String stringDate1, long years, long months, long weeks, long days, long hours, long minutes, long seconds, long milliseconds, long longDate2) throws ParseException{

                  return withinTimeAfter(toDate(stringDate1), years, months, weeks, days, hours, minutes, seconds, milliseconds, toDate(longDate2));
            }
           public final boolean withinTimeAfter(String stringDate1, long years, long months, long weeks, long days, long hours, long minutes, long seconds, long milliseconds, String stringDate2)  throws ParseException{

                  return withinTimeAfter(toDate(stringDate1), years, months, weeks, days, hours, minutes, seconds, milliseconds, toDate(stringDate2));
           }

   public final boolean withinTimeAfterToday(long years, long months, long weeks, long days, long hours,  long minutes, long seconds, long milliseconds, Date date) {
      // m_timeStamp is the reference, so a date equal to it is excluded.
      return withinTimeAfter(date, years, months, weeks, days, hours, minutes, seconds, milliseconds, m_timeStamp);
   }
      protected final boolean withinTimeAfterToday(long years, long months, long weeks, long days, long hours,  long minutes, long seconds, long milliseconds, long longDate) {
         return withinTimeAfterToday( years, months, weeks, days, hours, minutes, seconds, milliseconds, toDate(longDate));
         }
        public final boolean withinTimeAfterToday(long years, long months, long weeks, long days, long hours,  long minutes, long seconds, long milliseconds, String stringDate) throws ParseException{
         return withinTimeAfterToday( years, months, weeks, days, hours, minutes, seconds, milliseconds, toDate(stringDate));
         }

   public static boolean withinTimeBefore(Date date1,
      long years, long months, long weeks, long days, long hours,
      long minutes, long seconds, long milliseconds, Date date2) {

        // The far end is inclusive and date2 itself excluded. With date2 at 10:00 and 30 minutes,
        // 09:30:00.000 up to 09:59:59.999 are accepted.
        return date1.compareTo(
            subtractDuration(years, months, weeks, days, hours, minutes,
                  seconds, milliseconds, date2)) >= 0
            && date1.compareTo(date2) < 0;
   }

   protected static boolean withinTimeBefore(Date date1, long years, long months, long weeks, long days, long hours, long minutes, long seconds, long milliseconds, long longDate2) {

                     return withinTimeBefore(date1, years, months, weeks, days, hours, minutes, seconds, milliseconds, toDate(longDate2));
              }
               public final boolean withinTimeBefore(Date date1, long years, long months, long weeks, long days, long hours, long minutes, long seconds, long milliseconds, String stringDate2) throws ParseException{

                     return withinTimeBefore(date1, years, months, weeks, days, hours, minutes, seconds, milliseconds, toDate(stringDate2));
              }
              protected static boolean withinTimeBefore(long longDate1, long years, long months, long weeks, long days, long hours, long minutes, long seconds, long milliseconds, Date date2) {

                    return withinTimeBefore(toDate(longDate1), years, months, weeks, days, hours, minutes, seconds, milliseconds, date2);
              }
               protected static boolean withinTimeBefore(long longDate1, long years, long months, long weeks, long days, long hours, long minutes, long seconds, long milliseconds, long longDate2) {

                     return withinTimeBefore(toDate(longDate1), years, months, weeks, days, hours, minutes, seconds, milliseconds, toDate(longDate2));
              }
              protected final boolean withinTimeBefore(long longDate1, long years, long months, long weeks, long days, long hours, long minutes, long seconds, long milliseconds, String stringDate2) throws ParseException{

                     return withinTimeBefore(toDate(longDate1), years, months, weeks, days, hours, minutes, seconds, milliseconds, toDate(stringDate2));
              }
               public final boolean withinTimeBefore(String stringDate1, long years, long months, long weeks, long days, long hours, long minutes, long seconds, long milliseconds, Date date2) throws ParseException{

                     return withinTimeBefore(toDate(stringDate1), years, months, weeks, days, hours, minutes, seconds, milliseconds, date2);
              }
               protected final boolean withinTimeBefore(String stringDate1, long years, long months, long weeks, long days, long hours, long minutes, long seconds, long milliseconds, long longDate2) throws ParseException{

                     return withinTimeBefore(toDate(stringDate1), years, months, weeks, days, hours, minutes, seconds, milliseconds, toDate(longDate2));
               }
              public final boolean withinTimeBefore(String stringDate1, long years, long months, long weeks, long days, long hours, long minutes, long seconds, long milliseconds, String stringDate2)  throws ParseException{

                     return withinTimeBefore(toDate(stringDate1), years, months, weeks, days, hours, minutes, seconds, milliseconds, toDate(stringDate2));
              }

   public final boolean withinTimeBeforeToday(long years, long months, long weeks, long days, long hours, long minutes, long seconds, long milliseconds, Date date) {
      // m_timeStamp is the reference, so a date equal to it is excluded.
      return withinTimeBefore(date, years, months, weeks, days, hours, minutes, seconds, milliseconds, m_timeStamp);
   }
      protected final boolean withinTimeBeforeToday(long years, long months, long weeks, long days, long hours, long minutes, long seconds, long milliseconds, long longDate) {
         return withinTimeBeforeToday( years, months, weeks, days, hours, minutes, seconds, milliseconds, toDate(longDate));
         }
        public final boolean withinTimeBeforeToday(long years, long months, long weeks, long days, long hours, long minutes, long seconds, long milliseconds, String stringDate) throws ParseException{
         return withinTimeBeforeToday( years, months, weeks, days, hours, minutes, seconds, milliseconds, toDate(stringDate));
         }


   public final String timeAgo(Date date, long years, long months, long weeks, long days,
      long hours, long minutes, long seconds, long milliseconds) {

      // The shifted instant is written in DATETIME_PATTERN in the default time zone, with no zone
      // suffix.
      return getDateTimeFormat().format(
         subtractDuration(years, months, weeks, days, hours,
            minutes, seconds, milliseconds, date));
   }
      protected final String timeAgo(long longDate, long years, long months, long weeks, long days, long hours, long minutes, long seconds, long milliseconds) {
         return timeAgo( toDate(longDate), years, months, weeks, days, hours, minutes, seconds, milliseconds);
   }
   public final String timeAgo(String stringDate, long years, long months, long weeks, long days, long hours, long minutes, long seconds, long milliseconds) throws ParseException{
         return timeAgo( toDate(stringDate), years, months, weeks, days, hours, minutes, seconds, milliseconds);
  }

   public final String timeAgoAsString(long years, long months, long weeks, long days,
      long hours, long minutes, long seconds, long milliseconds) {

      // subtractDurationEvent starts from m_timeStamp, so this is "now minus the duration" as
      // text.
      return getDateTimeFormat().format(
         subtractDurationEvent(years, months, weeks, days, hours,
            minutes, seconds, milliseconds));
   }


   public final String timeAhead(Date date, long years, long months, long weeks, long days, long hours, long minutes, long seconds, long milliseconds) {

      return getDateTimeFormat().format(
         addDuration(years, months, weeks, days, hours, minutes, seconds, milliseconds, date));
   }
      protected final String timeAhead(long longDate, long years, long months, long weeks, long days, long hours, long minutes, long seconds, long milliseconds) {
         return timeAhead( toDate(longDate), years, months, weeks, days, hours, minutes, seconds, milliseconds);
      }
   public final String timeAhead(String stringDate, long years, long months, long weeks, long days, long hours, long minutes, long seconds, long milliseconds) throws ParseException{
         return timeAhead(toDate(stringDate), years, months, weeks, days, hours, minutes, seconds, milliseconds);
   }

   public final String timeAheadAsString(long years, long months, long weeks, long days, long hours, long minutes, long seconds, long milliseconds) {

      return getDateTimeFormat().format(
         addDurationEvent(years, months, weeks, days, hours, minutes, seconds, milliseconds));
   }

  /**
    * Returns today as a string with a PATTERN of ISO (YYYY-MM-DD) date format
    * @return String The current time stamp as string
    */
   public final String today() {
      // This is the local calendar day containing m_timeStamp, as date-only text.
      return getDateFormat().format(m_timeStamp);
   }

   public final String yesterday() {
      // This steps one calendar day back from m_timeStamp and crosses month and year ends: on
      // 2007-01-01 it gives "2006-12-31".
      return getDateFormat().format(
         daysAgo(1));
   }

   public final String tomorrow() {
      // On 2007-12-31 this gives "2008-01-01".
      return getDateFormat().format(
         daysAhead(1));
   }

   /**
    * Returns now() as a string with a PATTERN
    * @return String The current time stamp
    */
   public final String now() {
      // There is no zone suffix, so toDate reads this text back in the default time zone.
      return getDateTimeFormat().format(m_timeStamp);
   }

   public final boolean thisDay(Date d) {
      // Only the sign depends on argument order, so the equality test is symmetric.
      return (compareDay(m_timeStamp, d) == 0);
   }
  
   public final boolean thisDay(long date) throws ParseException {
      return thisDay(toDate(date));
   }
  
   public final boolean thisDay(String date) throws ParseException {
      return thisDay(toDate(date));
   }

   public final boolean thisWeek(Date d) {
      // The same week according to the default locale's first day of week.
      return (compareWeek(m_timeStamp, d) == 0);
   }
   
   public final boolean thisWeek(long date) throws ParseException {
      return thisWeek(toDate(date));
   }
   public final boolean thisWeek(String date) throws ParseException {
      return thisWeek(toDate(date));
   }

   public final boolean thisMonth(Date d) {
      return (compareMonth(m_timeStamp, d) == 0);
   }
   
   public final boolean thisMonth(long date) throws ParseException {
      return thisMonth(toDate(date));
   }
   public final boolean thisMonth(String date) throws ParseException {
      return thisMonth(toDate(date));
   }

   public final boolean thisYear(Date date) {
      return (compareYear(m_timeStamp, date) == 0);
   }
   
   public final boolean thisYear(long date) throws ParseException {
      return thisYear(toDate(date));
   }
   
   public final boolean thisYear(String date) throws ParseException {
      return thisYear(toDate(date));
   }

   /**
    * Returns today's date minus (seconds)
    * @param seconds number of seconds to subtract from current time stamp
    * @return String yyyy-MM-dd'T'HH:mm:ss formatted date
    */
   public final String secondsAgoAsString(long seconds) {
      return getDateTimeFormat().format(secondsAgo(seconds));
   }

   public final Date secondsAgo(long seconds) {
      return _secondsAgo(m_timeStamp, seconds);
   }

   /**
    * Returns a date minus (seconds)
    * @param d Date to perform subtraction
    * @param seconds number of seconds to subtract from date
    * @return String yyyy-MM-dd'T'HH:mm:ss formatted date
    */
   public final String secondsAgo(Date d, long seconds) {
      return getDateTimeFormat().format(_secondsAgo(d, seconds));
   }

   public final String secondsAgo(long d, long seconds) {
      return secondsAgo(toDate(d), seconds);
   }

   public final String secondsAgo(String d, long seconds)
      throws ParseException {

      return secondsAgo(toDate(d), seconds);
   }

  /**
    * Returns a date minus (seconds)
    * @param d Date to perform subtraction
    * @param seconds number of seconds to subtract from date
    * @return Date the date in the past
    */
   protected static Date _secondsAgo(Date d, long seconds) {
      Calendar c = new GregorianCalendar();
      c.setTime(d);
      // Seconds are elapsed time, so 3,600 seconds always moves exactly one hour.
      c.setTimeInMillis(c.getTimeInMillis() - seconds*1000);
      return c.getTime();
   }

   /**
    * Returns today's date plus (seconds)
    * @param seconds number of seconds to add to current time stamp
    * @return String yyyy-MM-dd'T'HH:mm:ss formatted date
    */
   public final String secondsAheadAsString(long seconds) {
      return getDateTimeFormat().format(secondsAhead(seconds));
   }

   public final Date secondsAhead(long seconds) {
      return _secondsAhead(m_timeStamp, seconds);
   }

   /**
    * Returns a date plus (seconds)
    * @param d Date to perform addition
    * @param seconds number of seconds to add to date
    * @return String yyyy-MM-dd'T'HH:mm:ss formatted date
    */
   public final String secondsAhead(Date d, long seconds) {
      return getDateTimeFormat().format(_secondsAhead(d, seconds));
   }

   public final String secondsAhead(long d, long seconds) {
      return secondsAhead(toDate(d), seconds);
   }
   public final String secondsAhead(String d, long seconds)
           throws ParseException {
      return secondsAhead(toDate(d), seconds);
   }

  /**
    * Returns a date plus (seconds)
    * @param d Date to perform addition
    * @param seconds number of seconds to add to date
    * @return Date the date in the future
    */
   protected static Date _secondsAhead(Date d, long seconds) {
      Calendar c = new GregorianCalendar();
      c.setTime(d);
      c.setTimeInMillis(c.getTimeInMillis() + seconds*1000);
      return c.getTime();
   }

   /**
    * Returns today's date minus (minutes)
    * @param minutes number of minutes to subtract from current time stamp
    * @return String yyyy-MM-dd'T'HH:mm:ss formatted date
    */
   public final String minutesAgoAsString(long minutes) {
      return getDateTimeFormat().format(minutesAgo(minutes));
   }

   public final Date minutesAgo(long minutes) {
      return _minutesAgo(m_timeStamp, minutes);
   }

   /**
    * Returns a date minus (minutes)
    * @param d Date to perform subtraction
    * @param minutes number of minutes to subtract from date
    * @return String yyyy-MM-dd'T'HH:mm:ss formatted date
    */
   public final String minutesAgo(Date d, long minutes) {
       return getDateTimeFormat().format(_minutesAgo(d, minutes));
   }

   public final String minutesAgo(long d, long minutes) {
        return minutesAgo(toDate(d), minutes);
   }

   public final String minutesAgo(String d, long minutes)
        throws ParseException {
        return minutesAgo(toDate(d), minutes);
   }

  /**
    * Returns a date minus (minutes)
    * @param d Date to perform subtraction
    * @param minutes number of minutes to subtract from date
    * @return Date the date in the past
    */
   protected static Date _minutesAgo(Date d, long minutes) {
       Calendar c = new GregorianCalendar();
       c.setTime(d);
       c.setTimeInMillis(c.getTimeInMillis() - minutes*MILLIS_PER_MINUTE);
       return c.getTime();
   }

   /**
    * Returns today's date plus (minutes)
    * @param minutes number of minutes to add to current time stamp
    * @return String yyyy-MM-dd'T'HH:mm:ss formatted date
    */
   public final String minutesAheadAsString(long minutes) {
       return getDateTimeFormat().format(minutesAhead(minutes));
   }

   public final Date minutesAhead(long minutes) {
       return _minutesAhead(m_timeStamp, minutes);
   }

   /**
    * Returns a date plus (minutes)
    * @param d Date to perform addition
    * @param minutes number of minutes to add to date
    * @return String yyyy-MM-dd'T'HH:mm:ss formatted date
    */
   public final String minutesAhead(Date d, long minutes) {
       return getDateTimeFormat().format(_minutesAhead(d, minutes));
   }

    public final String minutesAhead(long d, long minutes) {
        return minutesAhead(toDate(d), minutes);
    }

   public final String minutesAhead(String d, long minutes)
        throws ParseException {
        return minutesAhead(toDate(d), minutes);
   }

  /**
    * Returns a date plus (minutes)
    * @param d Date to perform addition
    * @param minutes number of minutes to add to date
    * @return Date the date in the future
    */
   protected static Date _minutesAhead(Date d, long minutes) {
       Calendar c = new GregorianCalendar();
       c.setTime(d);
       c.setTimeInMillis(c.getTimeInMillis() + minutes*MILLIS_PER_MINUTE);
       return c.getTime();
   }

   /**
    * Returns today's date minus (hours)
    * @param hours number of hours to subtract from current time stamp
    * @return String yyyy-MM-dd'T'HH:mm:ss formatted date
    */
   public final String hoursAgoAsString(long hours) {
       return getDateTimeFormat().format(hoursAgo(hours));
   }

   public final Date hoursAgo(long hours) {
      return _hoursAgo(m_timeStamp, hours);
   }

   /**
    * Returns a date minus (hours)
    * @param d Date to perform subtraction
    * @param hours number of hours to subtract from date
    * @return String yyyy-MM-dd'T'HH:mm:ss formatted date
    */
   public final String hoursAgo(Date d, long hours) {
       return getDateTimeFormat().format(_hoursAgo(d, hours));
   }

    public final String hoursAgo(long d, long hours) {
        return hoursAgo(toDate(d), hours);
    }

   public final String hoursAgo(String d, long hours)
        throws ParseException {
        return hoursAgo(toDate(d), hours);
   }

  /**
    * Returns a date minus (hours)
    * @param d Date to perform subtraction
    * @param hours number of hours to subtract from date
    * @return Date the date in the past
    */
   protected static Date _hoursAgo(Date d, long hours) {
       Calendar c = new GregorianCalendar();
       c.setTime(d);
       // Hours are elapsed time, so 24 hours does not always land on the same local time next
       // day.
       c.setTimeInMillis(c.getTimeInMillis() - hours*MILLIS_PER_HOUR);
       return c.getTime();
   }

   /**
    * Returns today's date plus (hours)
    * @param hours number of hours to add to current time stamp
    * @return String yyyy-MM-dd'T'HH:mm:ss formatted date
    */
   public final String hoursAheadAsString(long hours) {
       return getDateTimeFormat().format(hoursAhead(hours));
   }

   public final Date hoursAhead(long hours) {
       return _hoursAhead(m_timeStamp, hours);
   }

   /**
    * Returns a date plus (hours)
    * @param d Date to perform addition
    * @param hours number of hours to add to date
    * @return String yyyy-MM-dd'T'HH:mm:ss formatted date
    */
   public final String hoursAhead(Date d, long hours) {
      return getDateTimeFormat().format(_hoursAhead(d, hours));
   }

   public final String hoursAhead(long d, long hours) {
      return hoursAhead(toDate(d), hours);
   }
   public final String hoursAhead(String d, long hours)
        throws ParseException {
        return hoursAhead(toDate(d), hours);
   }

  /**
    * Returns a date plus (hours)
    * @param d Date to perform addition
    * @param hours number of hours to add to date
    * @return Date the date in the future
    */
   protected static Date _hoursAhead(Date d, long hours) {
       Calendar c = new GregorianCalendar();
       c.setTime(d);
       c.setTimeInMillis(c.getTimeInMillis() + hours*MILLIS_PER_HOUR);
       return c.getTime();
   }

   /**
    * Returns today's date minus (days)
    * @param days number of days to subtract from current time stamp
    * @return String yyyy-MM-dd'T'HH:mm:ss formatted date
    */
   public final String daysAgoAsString(long days) {
      return getDateTimeFormat().format(daysAgo(days));
   }

   public final Date daysAgo(long days) {
      return _daysAgo(m_timeStamp, days);
   }

   /**
    * Returns a date minus (days)
    * @param d Date to perform subtraction
    * @param days number of days to subtract from date
    * @return String yyyy-MM-dd formatted date
    */
   public final String daysAgo(Date d, long days) {
      // The output is date only, unlike daysAhead(Date, long), which includes the time.
      return getDateFormat().format(_daysAgo(d, days));
   }
   
   public final String daysAgo(long d, long days) {
      return daysAgo(toDate(d), days);
   }

   public final String daysAgo(String d, long days)
        throws ParseException {
      return daysAgo(toDate(d), days);
   }

  /**
    * Returns a date minus (days)
    * @param d Date to perform subtraction
    * @param days number of days to subtract from date
    * @return Date the date in the past
    */
   protected static Date _daysAgo(Date d, long days) {
      Calendar c = new GregorianCalendar();
      c.setTime(d);
      // These are calendar days, not 24-hour blocks: the local time of day survives a
      // daylight-saving change, and the day rolls into the previous year, so 2007-01-01 minus 1 is
      // 2006-12-31.
      c.add(Calendar.DAY_OF_YEAR, -(int)days);
      return c.getTime();
   }

   /**
    * Returns today's date plus (days)
    * @param days number of days to add to current time stamp
    * @return String yyyy-MM-dd'T'HH:mm:ss formatted date
    */
   public final String daysAheadAsString(long days) {
       return getDateTimeFormat().format(daysAhead(days));
   }

   public final Date daysAhead(long days) {
       return _daysAhead(m_timeStamp, days);
   }

   /**
    * Returns a date plus (days)
    * @param d Date to perform addition
    * @param days number of days to add to date
    * @return String yyyy-MM-dd'T'HH:mm:ss formatted date
    */
   public final String daysAhead(Date d, long days) {
      return getDateTimeFormat().format(_daysAhead(d, days));
   }
   
   public final String daysAhead(long d, long days) {
      return daysAhead(toDate(d), days);
   }

   public final String daysAhead(String d, long days)
        throws ParseException {
      return daysAhead(toDate(d), days);
   }

  /**
    * Returns a date plus (days)
    * @param d Date to perform addition
    * @param days number of days to add to date
    * @return Date the date in the future
    */
   protected static Date _daysAhead(Date d, long days) {
       Calendar c = new GregorianCalendar();
       c.setTime(d);
       // As in _daysAgo, calendar days are used and the local time of day is kept.
       c.add(Calendar.DAY_OF_YEAR, (int)days);
       return c.getTime();
   }

   /**
    * Returns today's date minus (weeks)
    * @param weeks number of weeks to subtract from current time stamp
    * @return String yyyy-MM-dd'T'HH:mm:ss formatted date
    */
   public final String weeksAgoAsString(long weeks) {

      return getDateTimeFormat().format(weeksAgo(weeks));
   }

   public final Date weeksAgo(long weeks) {

      return _weeksAgo(m_timeStamp, weeks);
   }

   /**
    * Returns a date minus (weeks)
    * @param d Date to perform subtraction
    * @param weeks number of weeks to subtract from date
    * @return String yyyy-MM-dd formatted date
    */
   public final String weeksAgo(Date d, long weeks) {
      // The output is date only, unlike weeksAhead(Date, long).
      return getDateFormat().format(_weeksAgo(d, weeks));
   }

   public final String weeksAgo(long d, long weeks) {
      return weeksAgo(toDate(d), weeks);
   }

   public final String weeksAgo(String d, long weeks)
        throws ParseException {
      return weeksAgo(toDate(d), weeks);
   }

  /**
    * Returns a date minus (weeks)
    * @param d Date to perform subtraction
    * @param weeks number of weeks to subtract from date
    * @return Date the date in the past
    */
   protected static Date _weeksAgo(Date d, long weeks) {
       Calendar c = new GregorianCalendar();
       c.setTime(d);
       // Each WEEK_OF_YEAR step is seven calendar days, keeping the weekday and the local time.
       c.add(Calendar.WEEK_OF_YEAR, -(int)weeks);
       return c.getTime();
   }

   /**
    * Returns today's date plus (weeks)
    * @param weeks number of weeks to add to current time stamp
    * @return String yyyy-MM-dd'T'HH:mm:ss formatted date
    */
   public final String weeksAheadAsString(long weeks) {
      return getDateTimeFormat().format(weeksAhead(weeks));
   }

   public final Date weeksAhead(long weeks) {
       return _weeksAhead(m_timeStamp, weeks);
   }

   /**
    * Returns a date plus (weeks)
    * @param d Date to perform addition
    * @param weeks number of weeks to add to date
    * @return String yyyy-MM-dd'T'HH:mm:ss formatted date
    */
   public final String weeksAhead(Date d, long weeks) {
       return getDateTimeFormat().format(_weeksAhead(d, weeks));
   }

   public final String weeksAhead(long d, long weeks) {
      return weeksAhead(toDate(d), weeks);
   }

   public final String weeksAhead(String d, long weeks)
        throws ParseException {
      return weeksAhead(toDate(d), weeks);
   }

  /**
    * Returns a date plus (weeks)
    * @param d Date to perform addition
    * @param weeks number of weeks to add to date
    * @return Date the date in the future
    */
   protected static Date _weeksAhead(Date d, long weeks) {
       Calendar c = new GregorianCalendar();
       c.setTime(d);
       c.add(Calendar.WEEK_OF_YEAR, (int)weeks);
       return c.getTime();
   }

   /**
    * Returns today's date minus (months)
    * @param months number of months to subtract from current time stamp
    * @return String yyyy-MM-dd'T'HH:mm:ss formatted date
    */
   public final String monthsAgoAsString(long months) {
      return getDateTimeFormat().format(monthsAgo(months));
   }

   public final Date monthsAgo(long months) {

      return _monthsAgo(m_timeStamp, months);
   }

   /**
    * Returns a date minus (months)
    * @param d Date to perform subtraction
    * @param months number of months to subtract from date
    * @return String yyyy-MM-dd'T'HH:mm:ss formatted date
    */
   public final String monthsAgo(Date d, long months) {
      return getDateTimeFormat().format(_monthsAgo(d, months));
   }

   public final String monthsAgo(long d, long months) {
      return monthsAgo(toDate(d), months);
   }
   public final String monthsAgo(String d, long months)
          throws ParseException {
      return monthsAgo(toDate(d), months);
   }

  /**
    * Returns a date minus (months)
    * @param d Date to perform subtraction
    * @param months number of months to subtract from date
    * @return Date the date in the past
    */
   protected static Date _monthsAgo(Date d, long months) {
      Calendar c = new GregorianCalendar();
      c.setTime(d);
      // The day is clamped to the target month's length: 2007-03-31 minus 1 is 2007-02-28, and
      // 2008-03-31 minus 1 is 2008-02-29.
      c.add(Calendar.MONTH, -(int)months);
      return c.getTime();
   }

   /**
    * Returns today's date plus (months)
    * @param months number of months to add to current time stamp
    * @return String yyyy-MM-dd'T'HH:mm:ss formatted date
    */
   public final String monthsAheadAsString(long months) {

      return getDateTimeFormat().format(monthsAhead(months));
   }

   public final Date monthsAhead(long months) {

      return _monthsAhead(m_timeStamp, months);
   }

   /**
    * Returns a date plus (months)
    * @param d Date to perform addition
    * @param months number of months to add to date
    * @return String yyyy-MM-dd'T'HH:mm:ss formatted date
    */
   public final String monthsAhead(Date d, long months) {
      return getDateTimeFormat().format(_monthsAhead(d, months));
   }

   public final String monthsAhead(long d, long months) {
      return monthsAhead(toDate(d), months);

   }

   public final String monthsAhead(String d, long months)
             throws ParseException {

      return monthsAhead(toDate(d), months);
   }

  /**
    * Returns a date plus (months)
    * @param d Date to perform addition
    * @param months number of months to add to date
    * @return Date the date in the future
    */
   protected static Date _monthsAhead(Date d, long months) {
       Calendar c = new GregorianCalendar();
       c.setTime(d);
       // 2007-01-31 plus 1 month is 2007-02-28. One more month from there gives 2007-03-28, not
       // the 31st.
       c.add(Calendar.MONTH, (int)months);
       return c.getTime();
   }

   /**
    * Returns today's date minus (years)
    * @param years number of years to subtract from current time stamp
    * @return String yyyy-MM-dd'T'HH:mm:ss formatted date
    */
   public final String yearsAgoAsString(long years) {
      return getDateTimeFormat().format(yearsAgo(years));
   }

   public final Date yearsAgo(long years) {
      return _yearsAgo(m_timeStamp, years);
   }

   /**
    * Returns a date minus (years)
    * @param d Date to perform subtraction
    * @param years number of years to subtract from date
    * @return String yyyy-MM-dd'T'HH:mm:ss formatted date
    */
   public final String yearsAgo(Date d, long years) {
      return getDateTimeFormat().format(_yearsAgo(d, years));
   }
   
   public final String yearsAgo(long d, long years) {
      return yearsAgo(toDate(d), years);
   }

   public final String yearsAgo(String d, long years)
      throws ParseException {
      return yearsAgo(toDate(d), years);
   }

   /**
    * Returns a date minus (years)
    * @param d Date to perform subtraction
    * @param years number of years to subtract from date
    * @return Date the date in the past
    */
   protected static Date _yearsAgo(Date d, long years) {
      Calendar c = new GregorianCalendar();
      c.setTime(d);
      // 2008-02-29 minus 1 year is 2007-02-28.
      c.add(Calendar.YEAR, -(int)years);
      return c.getTime();
   }

   /**
    * Returns today's date plus (years)
    * @param years number of years to add to current time stamp
    * @return String yyyy-MM-dd'T'HH:mm:ss formatted date
    */
   public final String yearsAheadAsString(long years) {
      return getDateTimeFormat().format(yearsAhead(years));
   }

   public final Date yearsAhead(long years) {
      return _yearsAhead(m_timeStamp, years);
   }

   /**
    * Returns a date plus (years)
    * @param d Date to perform addition
    * @param years number of years to add to date
    * @return String yyyy-MM-dd'T'HH:mm:ss formatted date
    */
   public final String yearsAhead(Date d, long years) {
      return getDateTimeFormat().format(_yearsAhead(d, years));
   }

   public final String yearsAhead(long d, long years) {
      return yearsAhead(toDate(d), years);
   }

   public final String yearsAhead(String d, long years)
       throws ParseException {
      return yearsAhead(toDate(d), years);
   }

  /**
    * Returns a date plus (years)
    * @param d Date to perform addition
    * @param years number of years to add to date
    * @return Date the date in the future
    */
   protected static Date _yearsAhead(Date d, long years) {
       Calendar c = new GregorianCalendar();
       c.setTime(d);
       // 2008-02-29 plus 1 year is 2009-02-28.
       c.add(Calendar.YEAR, (int)years);
       return c.getTime();
   }

   /**
    * Converts a date of type String in a variety of ISO 8601 like formats
    * (or a Javascript date string) to a Java Date. Parsing is not lenient.
    * @param stringDate String object being converted
    * @return Date object
    * @exception ParseException if the string is null, empty or cannot be parsed
    */
   public final Date toDate(String stringDate)
           throws ParseException {

      // A null string is reported as a ParseException rather than a NullPointerException. So null,
      // empty and malformed strings all fail the same way, always with error offset 0.
      if (stringDate == null) {
        throw new ParseException(Log.format(logger, "BEER2995", new Object[]{"date"}), 0);
      }
      // Surrounding whitespace is dropped before any test. " 2007-10-20 " parses, and a blank
      // string takes the empty branch below.
      stringDate = stringDate.trim();
      if (stringDate.length() == 0) {
        throw new ParseException(Log.format(logger, "BEER2995", new Object[]{"date"}), 0);
      }
     // Just in case this is a js format date
     if (Character.isLetter(stringDate.charAt(0))) {
        // Any string starting with a letter goes only to jsStringToDate, which picks the
        // JavaScript pattern (one with under four tokens fails on JAVASCRIPT_PATTERN). A failure
        // there is not retried with the ISO patterns.
        return (stringDate.split("\\s").length > 3) ? jsStringToDate(stringDate) : getJavascriptFormat().parse(stringDate);
     }
     // A fraction of a second under three digits is in tenths or hundredths: ".5" is 500 ms.
     stringDate = stringDate.replaceAll("(?<=\\.\\d)(?!\\d)", "00").replaceAll("(?<=\\.\\d\\d)(?!\\d)", "0");
     // The trailing 'Z' is rewritten before the zone is located below, so "2007-10-20T14:07:27Z"
     // becomes "2007-10-20T14:07:27+0000" and takes the zoned branch. Only a 'Z' in the last
     // position is touched.
     if (stringDate.lastIndexOf('Z') == (stringDate.length()-1)) {
        // NOTE: the zone pattern needs 4 digits, so if the zone
        //       was specified as 'Z' in ISO 8601, use +0000
        stringDate = stringDate.replaceAll("Z$", "+0000");
     }
     // This must run before the '-' counting below. Otherwise "2007/10/20" would have no '-' and
     // go to the year pattern.
     if (stringDate.indexOf('/') >= 0) {
        // NOTE: '/' is accepted as separator, replace with '-'
        stringDate = stringDate.replace('/', '-');
     }
     // Every space becomes 'T', not just the first, so "2007-10-20 14:07" reaches the time
     // branches.
     if (stringDate.indexOf(' ') >= 0) {
        // NOTE: ' ' is accepted as separator, replace with 'T'
        stringDate = stringDate.replace(' ', 'T');
     }
     // Without a 'T' the string is date only, and the number of '-' picks the pattern: "2007" is a
     // year, "2007-10" a month, and anything with a second '-' a full date. All of these parse as
     // local midnight in the default time zone.
     int ti = stringDate.indexOf('T');
     if (ti < 0) {
        int di = stringDate.indexOf('-');
        if (di < 0) {
           // This is Year
           return getYearFormat().parse(stringDate);
        }
        // The search starts after the first '-', so "2007-10" (di = 4) finds no second '-' and is
        // read as a month.
        if (stringDate.indexOf('-',di+1) < 0) {
           // This is Month
           return getMonthFormat().parse(stringDate);
        }
        // This is Date
        return getDateFormat().parse(stringDate);
     }

     // Only a sign after the 'T' counts as a zone, so the '-' separators of the date part are
     // never taken for one. At most one of mi and pi is set, and the larger index picks whichever
     // sign was found. For "2007-10-20T14:07-0700", ti is 10, mi is 16, pi is -1 and zi is 16.
     int mi = stringDate.indexOf('-', ti);
     int pi = stringDate.indexOf('+', ti);
     int zi = (mi > pi)? mi : pi;
     // With no zone, the value is read in the default time zone, and the ':' count after the 'T'
     // picks hour, minute or second precision.
     if (zi < 0) {
        // This is the first ':' after the 'T'. "T14" has none and goes to HOUR_PATTERN.
        int ci = stringDate.indexOf(':',ti);
        if (ci < 0) {
           // This is Hour
           return getHourFormat().parse(stringDate);
        }
        if (stringDate.indexOf(':',ci+1) < 0) {
           // This is Minute
           return getMinuteFormat().parse(stringDate);
        }
        // A '.' after the first ':' means fractional seconds, which go to the pattern with SSS.
        if (stringDate.indexOf('.',ci+1) < 0) {
           // This is second
           return getDateTimeFormat().parse(stringDate);
        }
        // Allow some millisecond in
        return getFineTimeFormat().parse(stringDate);
     }
     // Need to handle Zone
     String tm = stringDate.substring(ti,zi);
     // tm runs from the 'T' up to the zone sign. It holds only the time part, so the ':' inside a
     // "+01:00" zone never counts toward the precision chosen below. It is cut before the zone
     // colon is removed, and the precision tests below read tm only, never the edited string.
     String zn = stringDate.substring(zi);
     // The zone starts with its sign at index 0, so any ':' found is at index 1 or later and lies
     // inside the zone.
     if (zn.indexOf(':') > 0) {
        // The zone pattern does not accept a ':' in the zone, so remove it
        StringBuffer sb = new StringBuffer(stringDate);
        // The zone sits at the end, so the last ':' in the whole string is the one inside it. For
        // example "2007-10-20T14:07:27+01:00" becomes "2007-10-20T14:07:27+0100".
        sb.deleteCharAt(stringDate.lastIndexOf(":"));
        stringDate = sb.toString();
     }
     // Precision comes from tm alone, the same way as in the unzoned branch: "T14" is hour,
     // "T14:07" minute, "T14:07:27" second, and a '.' adds milliseconds.
     int ci = tm.indexOf(':');
     if (ci < 0) {
        // This is Hour
        return getHourZFormat().parse(stringDate);
     }
     if (tm.indexOf(':',ci+1) < 0) {
        // This is Minute
        return getMinuteZFormat().parse(stringDate);
     }
     if (tm.indexOf('.',ci+1) < 0) {
        // This is second
        return getDateTimeZFormat().parse(stringDate);
     }
     // Allow some millisecond in
     return getFineTimeZFormat().parse(stringDate);
   }

   /**
    * A long is read as milliseconds since 1970-01-01T00:00:00Z. The result is never null, so the
    * null checks in the comparison methods only matter for Date arguments.
    */
   public static Date toDate(long date) {

     return new Date(date);
   }
   
   /**
    * This identity overload lets toDate take a Date as well as a long or String. A null passes
    * through as null.
    */
   public static Date toDate(Date date) {

     return date;
   }
   
   public final Date jsStringToDate(String jsStringDate)
        throws ParseException {

     if (jsStringDate == null) {
        // Unlike toDate(String), a null string gives null here rather than an exception.
        return null;
     }
     // The split is on single whitespace characters, and at least four tokens are required. In
     // JAVASCRIPT_PATTERN the fourth token is the year ("Sat Oct 20 2007 ..."). In
     // JAVASCRIPT1_PATTERN it is the time ("Thu Sep 27 21:28:48 ..."), so a ':' there selects the
     // second pattern.
     String[] ds = jsStringDate.split("\\s");
     if (ds[3].indexOf(':') < 0) {
        return getJavascriptFormat().parse(jsStringDate);
     }
     return getJavascript1Format().parse(jsStringDate);
   }

   /**
    * Compare two dates instances for day of year.
    *
    * @param date1 first date
    * @param date2 comparing date instance
    * @return long Zero if Date1 is equal to Date2
    *              < 0 if Date1 is before Date2 (earlier)
    *              > 0 if Date1 is after Date2 (later)
    */
   protected static long compareDay(Date date1, Date date2) {
      // Both calendars use the default time zone, so a day boundary is local midnight. The same
      // instant can fall on different days on hosts in different zones. Neither date may be null,
      // since no null check is made.
      Calendar gc1 = new GregorianCalendar();
      gc1.setTime(date1);
      Calendar gc2 = new GregorianCalendar();
      gc2.setTime(date2);
      int y1 = gc1.get(Calendar.YEAR);
      int y2 = gc2.get(Calendar.YEAR);
      // The year decides first, and day-of-year is compared only within the same year. 2006-12-31
      // (day 365) against 2007-01-01 (day 1) returns -1, not 364. Only the sign of the result has
      // meaning.
      if (y1 != y2) {
         return y1 - y2;
      }
      int d1 = gc1.get(Calendar.DAY_OF_YEAR);
      int d2 = gc2.get(Calendar.DAY_OF_YEAR);
      return d1 - d2;
   }
   /**
    * Compare two dates instances for week of year
    *
    * @param date1 first date
    * @param date2 comparing date instance
    * @return long Zero if Date1 is in same week as Date2
    *              < 0 if week-of-year for Date1 is less than date2
    *              > 0 if week-of-year for Date1 is greater than date2
    */
   protected static long compareWeek(Date date1, Date date2) {
      Calendar gc1 = new GregorianCalendar();
      gc1.setTime(date1);
      Calendar gc2 = new GregorianCalendar();
      gc2.setTime(date2);
      // Each date is moved back to the first day of its week, taken from the default locale, so
      // two dates in the same week land on the same day. With Sunday as the first day, 2007-10-17
      // and 2007-10-20 both become 2007-10-14.
      gc1.set(Calendar.DAY_OF_WEEK, gc1.getFirstDayOfWeek());
      gc2.set(Calendar.DAY_OF_WEEK, gc2.getFirstDayOfWeek());
      // Comparing the resulting days keeps weeks that straddle New Year in order. A week's first
      // day may fall in the previous year, and compareDay orders by year first.
      return compareDay(gc1.getTime(), gc2.getTime());
   }

   /**
    * Compare two dates instances for month of year
    *
    * @param date1 first date
    * @param date2 comparing date instance
    * @return long Zero if Date1 is in same month as Date2
    *              < 0 if month-of-year for Date1 is less than date2
    *              > 0 if month-of-year for Date1 is greater than date2
    */
   protected static long compareMonth(Date date1, Date date2) {
      Calendar gc1 = new GregorianCalendar();
      gc1.setTime(date1);
      Calendar gc2 = new GregorianCalendar();
      gc2.setTime(date2);
      int y1 = gc1.get(Calendar.YEAR);
      int y2 = gc2.get(Calendar.YEAR);
      // As in compareDay the year comes first, so December 2006 sorts before January 2007 even
      // though its month index, 11, is larger than 0.
      if (y1 != y2) {
         return y1 - y2;
      }
      int m1 = gc1.get(Calendar.MONTH);
      int m2 = gc2.get(Calendar.MONTH);
      return m1 - m2;
   }

   /**
    * Compare two dates instances for year
    *
    * @param date1 first date
    * @param date2 comparing date instance
    * @return long Zero if Date1 is in same year as Date2
    *              < 0 if year for Date1 is less than date2
    *              > 0 if year for Date1 is greater than date2
    */
   protected static long compareYear(Date date1, Date date2) {
      Calendar gc1 = new GregorianCalendar();
      gc1.setTime(date1);
      Calendar gc2 = new GregorianCalendar();
      gc2.setTime(date2);
      int y1 = gc1.get(Calendar.YEAR);
      int y2 = gc2.get(Calendar.YEAR);
      // Years come from the default-zone calendar, so an instant near midnight on 31 December can
      // belong to different years on hosts in different zones.
      return y1 - y2;
   }

   public static String addTimeZone(String stringDate, int zoneOffset) {
      // Strings whose leading characters are not decimal digits, such as JavaScript strings, are
      // returned unchanged. The test reads the first three characters, so a shorter string throws.
      if (Character.getType(stringDate.charAt(0))
            != Character.DECIMAL_DIGIT_NUMBER
      ||  Character.getType(stringDate.charAt(1))
            != Character.DECIMAL_DIGIT_NUMBER
      ||  Character.getType(stringDate.charAt(2))
            != Character.DECIMAL_DIGIT_NUMBER
      ||  Character.getType(stringDate.charAt(0))
            != Character.DECIMAL_DIGIT_NUMBER) {
         // There is no chance that this is a valid DATE
         return stringDate;
      }
     if (stringDate.indexOf(' ') >= 0) {
        // NOTE: ' ' is accepted as separator, replace with 'T'
        stringDate = stringDate.replace(' ', 'T');
     }
     int ti = stringDate.indexOf('T');
     if (ti < 0) {
        // Date-only strings get no zone appended.
        return stringDate;
     }

     int mi = stringDate.indexOf('-', ti);
     int pi = stringDate.indexOf('+', ti);
     int zi = (mi > pi)? mi : pi;
     // A string that already has a '+' or '-' after the 'T' is returned as is, so a second call
     // does not add another zone. This test matches the zone detection in toDate.
     if (zi >= 0) {
        return stringDate;
     }

     StringBuffer sb = new StringBuffer(stringDate);
     // The sign is written first and the offset made positive, so the divisions below yield
     // non-negative hours and minutes.
     if (zoneOffset < 0) {
        sb.append('-');
        zoneOffset = -zoneOffset;
     } else {
        sb.append('+');
     }
     // zoneOffset is in milliseconds. 19,800,000 gives 5 hours 30 minutes, appended as "+05:30",
     // and -25,200,000 gives "-07:00". toDate accepts this colon form because it strips the ':'
     // before parsing.
     int num = zoneOffset / MILLIS_PER_HOUR;
     // Hours and minutes are always written as two digits, so values under 10 get a leading zero.
     if (num < 10) {
        sb.append('0');
     }
     sb.append(num);
     sb.append(':');
     num = (zoneOffset%MILLIS_PER_HOUR)/MILLIS_PER_MINUTE;
     if (num < 10) {
        sb.append('0');
     }
     sb.append(num);
     return sb.toString();
   }

   public static String addTimeZone(String stringDate) {
      // This uses the offset in force at the current moment, not at the moment the string
      // describes.
      return addTimeZone(stringDate, getLocalOffset());
   }

   public static int getLocalOffset() {
      /*
       * Calculate time zone
       */
      Calendar cal = Calendar.getInstance();
      // ZONE_OFFSET plus DST_OFFSET is the total offset in milliseconds for the current instant
      // only. A zone seven hours behind UTC gives -25,200,000 while daylight saving is in force,
      // and -28,800,000 otherwise if its standard offset is eight hours.
      return cal.get(Calendar.ZONE_OFFSET)+cal.get(Calendar.DST_OFFSET);
   }

   public static Date toGMTTime(Date localDate) {
      // This shifts the instant by the current local offset. Formatting the result in the default
      // zone then shows the UTC clock time: at +2 hours, an instant printed as 14:00 prints as
      // 12:00. A date in the other daylight-saving season is off by the DST amount.
      Date gmtDate = new Date(
          localDate.getTime() - getLocalOffset());
      return gmtDate;
   }

   public static Date toLocalTime(Date gmtDate) {

      // This is the inverse shift. toLocalTime(toGMTTime(d)) returns d as long as the offset does
      // not change between the two calls.
      Date localDate = new Date(
          gmtDate.getTime() + getLocalOffset());
      return localDate;
   }

   private synchronized DateFormat getYearFormat() {

      // The getter is synchronized so that concurrent first calls create a single instance. After
      // that, every caller of this DateFunctions shares the same DateFormat object.
      if (YEAR_FORMAT == null) {
         YEAR_FORMAT = new PrivateDateFormat(YEAR_PATTERN);
         // A non-lenient calendar rejects out-of-range fields, so "2007-13-01" or "2007-02-30"
         // throws ParseException instead of rolling into the next year or month.
         YEAR_FORMAT.getCalendar().setLenient(false);
      }
      return YEAR_FORMAT;
   }

   private synchronized DateFormat getMonthFormat() {

      if (MONTH_FORMAT == null) {
         MONTH_FORMAT = new PrivateDateFormat(MONTH_PATTERN);
         MONTH_FORMAT.getCalendar().setLenient(false);
      }
      return MONTH_FORMAT;
   }

   private synchronized DateFormat getDateFormat() {

      if (DATE_FORMAT == null) {
        DATE_FORMAT = new PrivateDateFormat(DATE_PATTERN);
        DATE_FORMAT.getCalendar().setLenient(false);
      }
      return DATE_FORMAT;
   }

   private synchronized DateFormat getDateTimeFormat() {

      if (DATETIME_FORMAT == null) {
        DATETIME_FORMAT = new PrivateDateFormat(DATETIME_PATTERN);
        DATETIME_FORMAT.getCalendar().setLenient(false);
      }
      return DATETIME_FORMAT;
   }

   private synchronized DateFormat getHourFormat() {

      if (HOUR_FORMAT == null) {
        HOUR_FORMAT = new PrivateDateFormat(HOUR_PATTERN);
        HOUR_FORMAT.getCalendar().setLenient(false);
      }
      return HOUR_FORMAT;
   }

   private synchronized DateFormat getMinuteFormat() {

      if (MINUTE_FORMAT == null) {
        MINUTE_FORMAT = new PrivateDateFormat(MINUTE_PATTERN);
        MINUTE_FORMAT.getCalendar().setLenient(false);
      }
      return MINUTE_FORMAT;
   }

   private synchronized DateFormat getFineTimeFormat() {

      if (FINETIME_FORMAT == null) {
        FINETIME_FORMAT = new PrivateDateFormat(FINETIME_PATTERN);
        FINETIME_FORMAT.getCalendar().setLenient(false);
      }
      return FINETIME_FORMAT;
   }

   private synchronized DateFormat getDateTimeZFormat() {

      if (DATETIMEZ_FORMAT == null) {
        DATETIMEZ_FORMAT = new PrivateDateFormat(DATETIMEZ_PATTERN);
        DATETIMEZ_FORMAT.getCalendar().setLenient(false);
      }
      return DATETIMEZ_FORMAT;
   }

   private synchronized DateFormat getHourZFormat() {

      if (HOURZ_FORMAT == null) {
        HOURZ_FORMAT = new PrivateDateFormat(HOURZ_PATTERN);
        HOURZ_FORMAT.getCalendar().setLenient(false);
      }
      return HOURZ_FORMAT;
   }

   private synchronized DateFormat getMinuteZFormat() {

      if (MINUTEZ_FORMAT == null) {
        MINUTEZ_FORMAT = new PrivateDateFormat(MINUTEZ_PATTERN);
        MINUTEZ_FORMAT.getCalendar().setLenient(false);
      }
      return MINUTEZ_FORMAT;
   }

   private synchronized DateFormat getFineTimeZFormat() {

      if (FINETIMEZ_FORMAT == null) {
        FINETIMEZ_FORMAT = new PrivateDateFormat(FINETIMEZ_PATTERN);
        FINETIMEZ_FORMAT.getCalendar().setLenient(false);
      }
      return FINETIMEZ_FORMAT;
   }

   private synchronized DateFormat getJavascript1Format() {

      if (JAVASCRIPT1_FORMAT == null) {
        // This parser stays lenient. JavaScript writes English day and month names, so they are
        // read in Locale.US whatever the host locale.
        JAVASCRIPT1_FORMAT = new SimpleDateFormat(JAVASCRIPT1_PATTERN, Locale.US);
      }
      return JAVASCRIPT1_FORMAT;
   }

   private synchronized DateFormat getJavascriptFormat() {

      if (JAVASCRIPT_FORMAT == null) {
        // As with JAVASCRIPT1_FORMAT, this parser is lenient and reads English day and month
        // names.
        JAVASCRIPT_FORMAT = new SimpleDateFormat(JAVASCRIPT_PATTERN, Locale.US);
      }
      return JAVASCRIPT_FORMAT;
   }

   /**
    * SimpleDateFormat that writes the numeric zone with a ':' (e.g. +01:00).
    */
   private class PrivateDateFormat extends SimpleDateFormat {

      PrivateDateFormat() {
         super();
      }

      /**
       * This is the constructor the getters use. Parsing is not overridden, so parse still expects
       * the zone without ':', and toDate removes it first. Locale.US keeps ISO dates Gregorian
       * with ASCII digits whatever the host locale.
       */
      PrivateDateFormat(String pattern) {
         super(pattern, Locale.US);
      }

      PrivateDateFormat(String pattern, Locale locale) {
         super(pattern, locale);
      }

      PrivateDateFormat(String pattern, DateFormatSymbols formatSymbols) {
         super(pattern, formatSymbols);
      }

      /**
       * After normal formatting, a numeric zone such as "+0100" found after the 'T' is rewritten
       * as "+01:00". Output with no 'T', or no sign after it, is returned as SimpleDateFormat
       * wrote it, so the date and unzoned patterns are unaffected.
       */
      public StringBuffer format(Date date, StringBuffer sb, FieldPosition pos) {
         // Indices are searched over the whole buffer, so any text already in sb before this date
         // can change what is found.
         sb = super.format(date, sb, pos);
         int ti = sb.indexOf("T");
         if (ti < 0) {
            return sb;
         }
         // The date's '-' separators come before the 'T', so searching from ti only finds a zone
         // sign. The larger index picks whichever sign is present.
         int mi = sb.indexOf("-", ti);
         int pi = sb.indexOf("+", ti);
         int zi = (mi > pi)? mi : pi;
         if (zi < 0) {
            return sb;
         }
         int ci = sb.indexOf(":", zi);
         // If a ':' already follows the sign, the zone is left alone. Otherwise one is inserted
         // after the sign and two hour digits, at zi+3, so "+0100" becomes "+01:00".
         if (ci < 0) {
            sb.insert(zi+3, ':');
         }
         return sb;
      }
   }

}
