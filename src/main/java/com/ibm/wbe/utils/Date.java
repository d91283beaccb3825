package com.ibm.wbe.utils;

import com.ibm.wbe.logger.Log;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Date extends java.util.Date implements Serializable
{
     private static final Logger m_logger = Logger.getLogger(Date.class.getName(), "com.ibm.wbe.utils.messages") ;
     static final long serialVersionUID = 1696745897239700589L;
    /**
     * An ISO 8601 aware extension of java.util.Date.
     *
     * The ISO 8601 format is:
     *
     *    YYYY-MM-DDThh:mm:ss.ms{P|N}T2:TM]
     *
     *    where:
     *        YYYY : Year
     *        MM : Month
     *        DD : Day
     *        hh : hours
     *        mm : minutes
     *        ss : seconds
     *        ms : milliseconds (1/1000 of a second).
     *        {P|N}T2:TM : P&T = [+-] & offset from GMT
     *
     *    All Optional (except year?) :
     *        YYYY - 4 Digit year (2002)
     *        MM - 2 Digit Month w/leading zero (01 = January, etc...)
     *        DD - 2 digit day, w/leading zero (05 = 5th of the month, etc...)
     *        hh - 2 digit hours (00 - 23) (typically) and resets to 0 at midnight (24 hour day)
     *        mm - 2 digit minutes (00 - 59)
     *        ss - 2 digit seconds (00 - 59)
     *          ...Seconds is optional
     *        ms - 3 digit milliseconds (000 - 999)
     *          ...Milliseconds is optional
     *        {Z|+|- hh:mm} is optional.  [-] represents time is before time zone, which starts at 0 (observed time zones range from
     *                GMT-12:00 to GMT+12:00.  Representation can be either Z or {+|- hh:mm}.
     *                Examples (any of these): 2002-01-28T16:35:22-05:00
     *                                         2002-01-28T16:35:22-0500
     *                                         2002-01-28T16:35:22Z
     *    The above components define the minimum date (must contain a date & can't contain just hours, etc...)
     *
     *    The separators (delimiters) may vary between YYYY-MM-DD or YYYY/MM/DD.  Allowable separators are '-' and '/'.
     */
    public final static String YEAR_PATTERN         = "yyyy";       //2006
    public final static String MONTH_PATTERN        = "yyyy-MM";    //2006-04
    public final static String DATE_PATTERN         = "yyyy-MM-dd";    //2006-04-26
    public final static String HOUR_PATTERN         = "yyyy-MM-dd'T'HH";  //2006-04-26T19
    public final static String HOURZ_PATTERN         = "yyyy-MM-dd'T'HHZ";  //2006-04-26T19-0500
    public final static String MINUTE_PATTERN       = "yyyy-MM-dd'T'HH:mm";    //2006-04-26T19:03
    public final static String MINUTEZ_PATTERN       = "yyyy-MM-dd'T'HH:mmZ";    //2006-04-26T19:03-0500
    public final static String DATETIME_PATTERN     = "yyyy-MM-dd'T'HH:mm:ss"; //2006-04-26T19:03:00
    public final static String DATETIMEZ_PATTERN     = "yyyy-MM-dd'T'HH:mm:ssZ"; //2006-04-26T19:03:00-0500
    public final static String DATETIMEZ_TEMPLATE     = "yyyy-MM-DDTHH:MM:SS-HH:MM";
    public final static String ALT_DATETIMEZ_TEMPLATE     = "yyyy-MM-DDTHH:MM:SS-HHMM";
    public final static String FINETIME_PATTERN     = "yyyy-MM-dd'T'HH:mm:ss.SSS"; //2006-04-26T19:03:00.123
    public final static String FINETIMEZ_PATTERN    = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"; //2006-04-26T19:03:00.123+0500
    public final static String JAVASCRIPT_PATTERN    = "EEE, d MMM yyyy HH:mm:ss Z"; // Sun, 9 Jul 2006 17:13:00 +0100

    private final static String JDBC_PATTERN = "yyyy-MM-dd HH:mm:ss"; //2006-04-26 19:03:00

    public final static int DST_CHANGE_HOUR = 2;
    public final static int TZ_SPEC_WITH_COLON_LEN = 5; //Default Length -> [+|-]00:00
    public final static int TZ_SPEC_LEN = 4;            // [+|-]0000 (no colon)

    private static int m_dateTimeTZLen = -1;
    private static int m_altDateTimeTZLen = -1;
    private static int m_dateTimeLen = -1;
    private static int m_dateLen = -1;


    /**
     * Matches only a colon offset at the very end of the string. Groups are the sign, hours and
     * minutes.
     */
    private static Pattern m_tzColonPattern = Pattern.compile("([+-])([0-9]{2}):([0-9]{2})$");
    /**
     * Group 8 is the zone sign and group 9 the four offset digits. In m_dateTimeTZPattern these
     * are groups 7 and 8.
     */
    private static Pattern m_fineTZPattern = Pattern.compile("([0-9]{4})\\-([0-9]{2})\\-([0-9]{2})T([0-9]{2}):([0-9]{2}):([0-9]{2})\\.([0-9]{3})([+-])([0-9]{4})$");
    private static Pattern m_fineTimePattern = Pattern.compile("([0-9]{4})\\-([0-9]{2})\\-([0-9]{2})T([0-9]{2}):([0-9]{2}):([0-9]{2})\\.([0-9]{3})$");
    private static Pattern m_dateTimeTZPattern = Pattern.compile("([0-9]{4})\\-([0-9]{2})\\-([0-9]{2})T([0-9]{2}):([0-9]{2}):([0-9]{2})([+-])([0-9]{4})$");
    private static Pattern m_dateTimePattern = Pattern.compile("([0-9]{4})\\-([0-9]{2})\\-([0-9]{2})T([0-9]{2}):([0-9]{2}):([0-9]{2})$");
    private static Pattern m_datePattern = Pattern.compile("[0-9]{4}\\-[0-9]{2}\\-[0-9]{2}$");
    /**
     * Group 1 is the whole offset with its sign, either "+hh:mm" or "+hhmm".
     */
    private static Pattern m_tzPattern   = Pattern.compile(".*(([+-])([0-9]{2}:[0-9]{2})|([+-])([0-9]{4}))$");

    /**
     * Integer.MAX_VALUE marks "not yet computed" for setSystemTZOffset. The static block replaces
     * it before any instance is built.
     */
    private static int m_tzGMTOffset = Integer.MAX_VALUE;

    private static boolean m_dstObserved;

    private static DecimalFormat millisecondFormat = new DecimalFormat("000");

    /**
     * Minutes east of GMT; negative means west. It sets how the date is printed, not which instant
     * it is.
     */
    private int m_instanceGMTOffset = 0;
    private int m_dateMode = DateMode.UNDEFINED;

    /**
     * Milliseconds. Its sign depends on the constructor: Date(long, int) stores the magnitude for
     * negative offsets, while parseDateString stores the signed value.
     */
    private int m_rawDSTOffset = 0; //RawDSTOffset.  Raw Offset without DST calculations.

    /**
     * Date modes controlling how the date is formatted.
     */
    public class DateMode{
        /**
         * UNDEFINED is -1; every other mode is positive and distinct.
         */
        public static final int UNDEFINED = -1;
        public static final int DATE = 1;
        public static final int DATE_TIME = 2;
        public static final int DATE_TIME_TZ = 3;
        public static final int FINE_TIME = 4;
        public static final int FINE_TIME_TZ = 5;
        public static final int FINE_TIME_TZ_STR = 6; // Processed as Finedate but does not get converted when reformatted.
    }

    /**
	 * Declared inner class which allows uniform formatting in case Locale changes.
	 */
	private class PrivateDateFormat extends SimpleDateFormat{
		PrivateDateFormat(){ super(); }
		PrivateDateFormat( String pattern ){super(pattern);}
		PrivateDateFormat( String pattern, Locale locale ){ super(pattern,locale);}
		PrivateDateFormat( String pattern, DateFormatSymbols formatSymbols ){ super(pattern,formatSymbols);}
		/**
		 * Formats a date of this class, enforcing a colon in the time zone offset.
		 */
	    public StringBuffer format( Date date, StringBuffer toAppendTo, FieldPosition pos ){
	        // Calls with this class's Date come here. The text is formatted first; then, if a sign
	        // follows the 'T', a colon is inserted after the sign and two hour digits, so
	        // "19:03:00-0500" becomes "19:03:00-05:00". Text with no 'T', no zone sign, or a colon
	        // already after the sign is returned unchanged.
	        StringBuffer sb = super.format(date, toAppendTo, pos);
	        int ti = sb.indexOf("T");
	        if( ti < 0 ) return sb;
	        int mi = sb.indexOf("-", ti);
	        int pi = sb.indexOf("+", ti);
	        // The larger index wins, so a -1 from the sign that is absent never hides the one that
	        // is present.
	        int zi = mi > pi ? mi : pi;
	        if( zi < 0 ) return sb;
	        int ci = sb.indexOf(":", zi);
	        if( ci < 0 ) sb.insert(zi + 3, ':');
	        return sb;
	    }
	}

    // Per-instance switch for formatting toString() as an XML date string.
    private boolean useISODateLogic = false;

    static {
        m_dateTimeTZLen = DATETIMEZ_TEMPLATE.length();
        m_altDateTimeTZLen = ALT_DATETIMEZ_TEMPLATE.length();
        // The two quote characters of 'T' do not appear in the output. 21 - 2 = 19, the length of
        // "2006-04-26T19:03:00".
        m_dateTimeLen = DATETIME_PATTERN.length() - 2;
        m_dateLen = DATE_PATTERN.length();
        // Must run before m_dstObserved is set. The first call only takes the Integer.MAX_VALUE
        // branch, which does not read that flag.
        setSystemTZOffset();
        m_dstObserved = Calendar.getInstance().get(Calendar.DST_OFFSET) != 0;
    }

    public Date() {
        super();
        m_instanceGMTOffset = Date.getTzGMTOffset();
        // Minutes to milliseconds: -300 gives -18,000,000.
        m_rawDSTOffset = m_instanceGMTOffset * 60 * 1000;
        m_dateMode = DateMode.DATE_TIME_TZ;
    }

    /**
     * Stores mode as given; no check is made that it is one of the DateMode values.
     */
    public Date(int mode, boolean bUseMode) {
        super();
        m_instanceGMTOffset = Date.getTzGMTOffset();
        m_rawDSTOffset = m_instanceGMTOffset * 60 * 1000;
        m_dateMode = mode;
    }

    /**
     * Creates a date based on a time in milliseconds.
     * Defaults GMT Offset to JVM GMT offset.
     */
    public Date(long date) {
      super(date);
      TimeZone tz = TimeZone.getDefault();
      // Uses the default zone's offset at this instant, DST included. -14,400,000 ms becomes -240
      // minutes.
      m_rawDSTOffset = tz.getOffset(date);
      m_instanceGMTOffset = m_rawDSTOffset / (60 * 1000);
      m_dateMode = DateMode.DATE_TIME_TZ;
    }

    /**
     * Creates a date based on a time in milliseconds and a time zone.
     */
    public Date(long date, int gmtOffset) {
      super(date);
      m_instanceGMTOffset = gmtOffset;
      // gmtOffset is in minutes. For -300 the zone is "GMT-05:00", whose getOffset is -18,000,000
      // ms, so the stored value below is 18,000,000.
      TimeZone tz = TimeZone.getTimeZone(ISOTimezoneToJavaTimezone(gmtOffset));

      // Negative offsets store the negated zone offset.
      m_rawDSTOffset = (gmtOffset < 0) ? (-tz.getOffset(date)) : tz.getOffset(date);

      m_dateMode = DateMode.DATE_TIME_TZ;

    }

    /**
     * Creates a date based on a SQL Timestamp
     */
    public Date(Timestamp ts) {
        this(ts.getTime());
    }

    public Date(Timestamp ts, int gmtOffset) {
        this(ts.getTime(), gmtOffset);
    }

    /**
     * Creates a date based on a java.util.Date
     */
    public Date(java.util.Date date) {
        this(date.getTime());
    }

    public Date(java.util.Date date, int gmtOffset) {
        this(date.getTime(), gmtOffset);
    }

    public Date(String dateString) throws ParseException {
        // -1 means the system default zone.
        this(dateString, -1);
    }
    /**
     * Creates a date from a date string parsed with the given pattern.
     *
     * @param dateString date string to parse
     */
    public Date(String dateString, String patternString, int gmtOffset) throws ParseException {
    	// Only a pattern with a zone letter (z, Z or X outside quotes) reads the zone from the
    	// text; any other keeps the caller's gmtOffset. The zone is read from the original text. A
    	// trailing 'Z' therefore does not match m_tzPattern, the caller's gmtOffset is kept, and the
    	// 'Z' is then rewritten as "+0000" for parsing. The mode is always FINE_TIME_TZ, whatever
    	// the pattern.
    	SimpleDateFormat formatter = SimpleDateFormatMap.getEntry(patternString);
    	Matcher matcher = m_tzPattern.matcher(dateString);
    	boolean zoned = patternString.replaceAll("'[^']*'", "").matches(".*[zZX].*");
        m_dateMode = DateMode.FINE_TIME_TZ;
    	if (zoned && dateString.charAt(dateString.length()-1) == 'Z')
    	{
    		dateString = dateString.replaceAll("Z$", "+0000");
    	}
    	if (zoned && matcher.matches())
    	{
    		String tzString = matcher.group(1);
        	Log.trace(m_logger,"Parsing: ",new Object[]{tzString});
        	if (tzString.charAt(0) == 'Z')
        		gmtOffset = 0;
        	else
        	{
        		boolean isPositive = tzString.charAt(0)=='+';
        		String hoursString = tzString.substring(1,3);
        		String minutesString = null;
        		if (tzString.indexOf(':') != -1)
        			minutesString = tzString.substring(4);
        		else
        			minutesString = tzString.substring(3);
        		int hours =  Integer.parseInt(hoursString);
        		int minutes =  Integer.parseInt(minutesString);
        		// Hours are characters 1-2; minutes follow the colon if there is one. "+05:30"
        		// gives 5*60 + 30 = 330, and "-0430" gives -270.
        		gmtOffset = m_instanceGMTOffset = hours * 60 + minutes;
        		if (!isPositive)
        		{
        			gmtOffset = m_instanceGMTOffset = -m_instanceGMTOffset;
        		}
        	}
    	}
    	else
    	{
    		m_instanceGMTOffset = gmtOffset;
    	}
    	java.util.Date date = parseDateString(dateString, gmtOffset, formatter);
    	this.setTime(date.getTime());
    }

    /**
     * Creates a date based on a date string.  GMT Offset is string-based.
     *
     * @param dateString date string in ISO 8601 form
     * @param gmtOffset - If the string doesn't contain an offset, for example 2004-01-01T00:00:00,
     * 	      gmtOffset contains offset for the Gregorian Calendar.  Use -1 for system default.
     */
    public Date(String dateString, int gmtOffset) throws ParseException {
        // Tries the most specific shape first: fine time with zone, fine time, date-time with
        // zone, date-time, then date only. Anything else throws ParseException. An offset written
        // in the string overrides the gmtOffset argument.
        super();

        if (dateString == null || dateString.length() == 0) {
            String msg = Log.format(m_logger, "BEER4643", new Object[] {"date"});
            throw new ParseException(msg, 0);
        }


        dateString = dateString.trim();
        SimpleDateFormat formatter = null;
        java.util.Date date = null;

        // Do some bookkeeping  based on input
        String tzString;

        // Must come before any pattern check, because the regexes accept only '-' between date
        // fields.
        dateString = dateString.replace('/', '-'); // Allow for inconsistent date

        // A trailing 'Z' means GMT.
        if (dateString.charAt(dateString.length()-1) == 'Z')
        {
        	// The 'Z' is removed rather than replaced, so the string then matches a no-zone
        	// pattern. gmtOffset 0 makes parseDateString read it in GMT.
        	dateString = dateString.replaceAll("Z$", "");
        	gmtOffset = 0;
        }

        //handle timezone with colon
        Matcher tzColonMatcher = m_tzColonPattern.matcher(dateString);
        tzString = null;
        if( tzColonMatcher.find() ) {
            tzString = tzColonMatcher.group(2) + tzColonMatcher.group(3);
            // Drops the colon from a trailing offset, so "-05:00" becomes "-0500", the only zone
            // form the patterns below accept.
            dateString = tzColonMatcher.replaceAll("$1$2$3");
        }
        // Must run before the fine patterns are tried, because they accept exactly three fraction
        // digits.
        dateString = normalizeMilliseconds(dateString);
        Matcher fineTZMatcher = m_fineTZPattern.matcher(dateString);
        boolean isFineTZ = fineTZMatcher.matches();
        boolean isPositive = false;
        if (isFineTZ)
        {
            m_dateMode = DateMode.FINE_TIME_TZ;
        	isPositive = fineTZMatcher.group(8).equals("+");
        	tzString = fineTZMatcher.group(9);
        	formatter = SimpleDateFormatMap.getEntry("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    		// The zone group is four digits "hhmm". For "-0130": 1*60 + 30 = 90, negated to -90
    		// minutes.
    		String hoursString = tzString.substring(0,2);
    		int hours =  Integer.parseInt(hoursString);
    		String minutesString = tzString.substring(2);
    		int minutes =  Integer.parseInt(minutesString);
    		gmtOffset = m_instanceGMTOffset = hours * 60 + minutes;
    		if (!isPositive)
    			gmtOffset = m_instanceGMTOffset = -m_instanceGMTOffset;
        }
        else if (m_fineTimePattern.matcher(dateString).matches())
        {
            m_dateMode = DateMode.FINE_TIME_TZ;
            // For 0 the text is parsed without a zone suffix, but parseDateString still pins the
            // formatter to GMT because 0 is not -1. For any other explicit offset, the "+hhmm"
            // from getTZOffsetString is appended so the Z pattern can read it.
            if (gmtOffset == -1 || gmtOffset ==0)
            {
                formatter = SimpleDateFormatMap.getEntry("yyyy-MM-dd'T'HH:mm:ss.SSS");
            }
            else
            {
                formatter = SimpleDateFormatMap.getEntry("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                m_instanceGMTOffset = gmtOffset;
                StringBuffer tzBuffer = new StringBuffer(dateString);
                tzBuffer.append(getTZOffsetString());
                dateString = tzBuffer.toString();
            }
        }
        else
        {
            Matcher dateTimeTZMatcher = m_dateTimeTZPattern.matcher(dateString);
            boolean isDateTimeTZ = dateTimeTZMatcher.matches();
            if (isDateTimeTZ)
            {
                m_dateMode = DateMode.DATE_TIME_TZ;
            	isPositive = dateTimeTZMatcher.group(7).equals("+");
            	tzString = dateTimeTZMatcher.group(8);
            	formatter = SimpleDateFormatMap.getEntry("yyyy-MM-dd'T'HH:mm:ssZ");
        		String hoursString = tzString.substring(0,2);
        		int hours =  Integer.parseInt(hoursString);
        		String minutesString = tzString.substring(2);
        		int minutes =  Integer.parseInt(minutesString);
        		gmtOffset = m_instanceGMTOffset = hours * 60 + minutes;
        		if (!isPositive)
        			gmtOffset = m_instanceGMTOffset = -m_instanceGMTOffset;
            }
            else
            {
            	boolean isDateTime = m_dateTimePattern.matcher(dateString).matches();
            	if (isDateTime)
            	{
                    m_dateMode = DateMode.DATE_TIME_TZ;
                    if (gmtOffset == -1 || gmtOffset ==0)
                    {
                    	formatter = SimpleDateFormatMap.getEntry("yyyy-MM-dd'T'HH:mm:ss");
                    }
                    else
                    {
                        formatter = SimpleDateFormatMap.getEntry("yyyy-MM-dd'T'HH:mm:ssZ");
                        m_instanceGMTOffset = gmtOffset;
                        StringBuffer tzBuffer = new StringBuffer(dateString);
                        tzBuffer.append(getTZOffsetString());
                        dateString = tzBuffer.toString();
                    }
            	}
            	else
            	{
                	boolean isDate = m_datePattern.matcher(dateString).matches();
                	if (!isDate)
                	{
            			String msg = Log.format(m_logger, "BEER4640",
            					new Object[]{dateString});
            	        throw new ParseException(msg, 0);
                	}
            		// Create an explicit date from the Date Constructor using default time zone.
                    m_instanceGMTOffset = gmtOffset;
                    formatter = SimpleDateFormatMap.getEntry("yyyy-MM-dd");
                    m_dateMode = DateMode.DATE;
            	}
            }
        }
        // Each fine-time branch needs a '.' to match, so in this constructor FINE_TIME_TZ always
        // ends up as FINE_TIME_TZ_STR. toString(int) then writes that mode with milliseconds.
        if (m_dateMode == DateMode.FINE_TIME_TZ && dateString.indexOf('.')>0)
        {
        	m_dateMode = DateMode.FINE_TIME_TZ_STR;
        }
        date = parseDateString(dateString, gmtOffset, formatter);
    	this.setTime(date.getTime());
    }

    private java.util.Date parseDateString(String dateString, int gmtOffset, SimpleDateFormat formatter)
    		throws ParseException
    {
        ParsePosition pos = new ParsePosition(0);
        // Strict parsing makes out-of-range fields such as "2003-01-32" fail instead of rolling
        // over into the next month.
        formatter.setLenient(false);
        java.util.Date date;

        // Set the time zone of the parser.
        // Use -1 for GMT Offset for default (system) timezone.
        if (gmtOffset != -1) {
            formatter.getCalendar().setTimeZone(TimeZone.getTimeZone(ISOTimezoneToJavaTimezone(gmtOffset)));
        }

        // Read straight-up date.
        date = formatter.parse(dateString, pos);

        // parse with a ParsePosition returns null on failure instead of throwing, so that case is
        // turned into a ParseException here.
        if (date == null) {
            String msg = Log.format(m_logger, "BEER4640", new Object[]{dateString});
            throw new ParseException(msg, 0);
        }

        // For -1 the formatter's zone is left as it is, and the instance offset is read back from
        // it in minutes, including DST at that instant. Otherwise only the millisecond offset is
        // stored, here keeping its sign.
        if (gmtOffset == -1) {
            Calendar cal = formatter.getCalendar();
            TimeZone tz = cal.getTimeZone();
            m_instanceGMTOffset = tz.getOffset(date.getTime()) / (60*1000);
        }
        else {
            // Save the dst offset for the time zone
            m_rawDSTOffset = (formatter.getCalendar().getTimeZone().getOffset(date.getTime()));
        }
        return date;
    }


    public Object clone()
    {
    	Date date = (Date)super.clone();
    	//Note: normalization calls 'setTime', need to set the offset here manually
        date.m_instanceGMTOffset = this.m_instanceGMTOffset;
        date.m_dateMode = this.m_dateMode;
    	return date;
    }

    protected static String normalizeMilliseconds(String dateString) {
        int iDecimal = dateString.indexOf('.');
        if( iDecimal > 0 ) {
            // Found decimal point.

            iDecimal++; //Increment character after decimal point.
            // The search starts after the decimal point, so the '-' separators of the date part
            // are never taken as a zone sign.
            int iEnd = dateString.indexOf('Z', iDecimal); //Look for ending zulu (IE: 2005-10-13T12:34:34.1034Z)
            if( iEnd < 0 ) { //If Z isn't found, look for time zones.  -1 is returned if there's a non IS-08601 format for a time zone.
                iEnd = dateString.indexOf('-',iDecimal); //-1 is returned if no negative time zone is found
                if( iEnd < 0 ) {  //If - isn't found, look for time zones.  -1 is returned if there's a non IS-08601 format for + time zone.
                    iEnd = dateString.indexOf('+', iDecimal);
                    if( iEnd < 0 ) {
                        iEnd = dateString.length(); //No time zone found, end will be the last character.
                    }
                }
            }

            // Normalize to three digits.
            // NOTE: Potentially a bug here - since the 3 character may be an xsd.Integer must eval and round.
            int power = iEnd - iDecimal;
            if( power != 3 ) {
                // With no digits after the point (power 0), the fraction becomes "000".
                String decimal = "000";
                if( power > 0 ) {
                    decimal = dateString.substring(iDecimal, iEnd);
                    // Scales any number of fraction digits to milliseconds and rounds. ".1034"
                    // gives 1034/10^4 * 1000 = 103.4, so "103". ".0112" gives 11.2, so "011".
                    // ".01" gives 10, so "010". ".1236" gives 123.6, so "124". If the fraction is
                    // not all digits, or is too large for an int, Integer.valueOf throws
                    // NumberFormatException instead of ParseException.
                    double fraction = Integer.valueOf(decimal).intValue() /
                    	Math.pow(10, power);
                    long millis = Math.round(fraction * 1000);
                    // .9995 or more is the next whole second, carried in GMT through the minute,
                    // hour and day: "12:52:22.9996" gives "12:52:23.000". Text that is not
                    // yyyy-MM-ddTHH:mm:ss before the point keeps "1000" for a lenient parse.
                    if (millis == 1000) {
                        SimpleDateFormat seconds = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                        seconds.setTimeZone(TimeZone.getTimeZone("GMT"));
                        seconds.setLenient(false);
                        ParsePosition pos = new ParsePosition(0);
                        java.util.Date whole = seconds.parse(dateString.substring(0, iDecimal - 1), pos);
                        if (whole != null && pos.getIndex() == iDecimal - 1) {
                            return seconds.format(new java.util.Date(whole.getTime() + 1000)) + ".000" +
                            	dateString.substring(iEnd);
                        }
                    }
                    decimal = millisecondFormat.format(millis);
                }
                return dateString.substring(0, iDecimal) + decimal +
                	dateString.substring(iEnd);
            }
        }
        return dateString;
    }

    /**
     * Returns the current time zone offset.
     *
     * @return int
     */
    public static int getTzGMTOffset()
    {
    	return m_tzGMTOffset;
    }


    /**
     * The time zone in which the date is represented in minutes offset from GMT.
     *
     * @return offset from GMT in minutes
     */
    public int getGMTOffset()
    {
        return this.m_instanceGMTOffset;
    }

    /**
     * Sets the GMT offset on this date.
     *
     * @param gmtOffset Integer representing the of offset of the date.
     */
    public void setGMTOffset(int gmtOffset)
    {
        // Changes only how the date is printed. The instant and m_rawDSTOffset are left as they
        // are.
        m_instanceGMTOffset = gmtOffset;
    }

    public boolean setISODateLogicEnablement(boolean state)
    {
        // Returns the previous setting so the caller can restore it.
        boolean oldState = this.useISODateLogic;
        this.useISODateLogic = state;
        return oldState;
    }

    /**
     * Returns a SQL Timestamp for this date.
     * Used for any DAO's using SQL Java objects.
     */
    public Timestamp getSQLTimestamp()
    {
        return new Timestamp(this.getTime());
    }

    /**
     * Returns a date string parasable by Javascript.
     */
    public String toJavaScriptString()
    {
        return toString(JAVASCRIPT_PATTERN);
    }

    /**
     * Returns a date string in the format specified at the default GMT Offset on this instance.
     */
    public String toString(String datePattern)
    {
       return toString(datePattern, this.m_instanceGMTOffset);
    }

    /**
     * Returns a date string in the format specified.
     *
     * @param datePattern format of the date.  All date strings must follow Java's SimpleDateFormat.
     * @param gmtOffset offset from GMT in minutes
     * @return the formatted date string
     */
    public String toString(String datePattern, int gmtOffset)
    {
    	StringBuffer buff = new StringBuffer();
    	SimpleDateFormat formatter = SimpleDateFormatMap.getEntry(datePattern);
    	Calendar cal = formatter.getCalendar();
    	// Changes the zone of the calendar inside the formatter that was fetched, before
    	// formatting.
    	cal.setTimeZone(TimeZone.getTimeZone(ISOTimezoneToJavaTimezone(gmtOffset)));
    	String dateString = formatter.format(this);
    	// Every "+0000" in the output becomes 'Z'.
    	dateString = dateString.replaceAll("\\+0000","Z");
    	return dateString;
    }

    /*
     * Return a string representation of this date in the predefined format using the time zone
     * defined by gmtOffset.
     */
    public String toString(int gmtOffset)
    {
    	// Every mode prints in the zone given by gmtOffset, with 0 mapped to plain "GMT"; the
    	// modes without a zone just leave the offset out of the text.
    	StringBuffer buff = new StringBuffer();
    	SimpleDateFormat formatter = null;
    	switch (m_dateMode)
    	{
    	case DateMode.DATE:
    		formatter = SimpleDateFormatMap.getEntry(DATE_PATTERN);
    		formatter.setTimeZone(TimeZone.getTimeZone(ISOTimezoneToJavaTimezone(gmtOffset)));
    		break;
    	case DateMode.DATE_TIME:
    		formatter = SimpleDateFormatMap.getEntry(DATETIME_PATTERN);
    		formatter.setTimeZone(TimeZone.getTimeZone(ISOTimezoneToJavaTimezone(gmtOffset)));
    		break;
    	case DateMode.FINE_TIME:
    		formatter = SimpleDateFormatMap.getEntry(FINETIME_PATTERN);
    		formatter.setTimeZone(TimeZone.getTimeZone(ISOTimezoneToJavaTimezone(gmtOffset)));
    		break;
    	case DateMode.DATE_TIME_TZ:
    	case DateMode.FINE_TIME_TZ:
    	case DateMode.FINE_TIME_TZ_STR:
    		// Only FINE_TIME_TZ_STR keeps milliseconds. FINE_TIME_TZ is written at second
    		// precision.
    		if (m_dateMode == DateMode.FINE_TIME_TZ_STR)
    			formatter = SimpleDateFormatMap.getEntry(FINETIMEZ_PATTERN);
    		else
    			formatter = SimpleDateFormatMap.getEntry(DATETIMEZ_PATTERN);
    		if (gmtOffset == 0)
    			formatter.setCalendar(GregorianCalendar.getInstance(TimeZone.getTimeZone("GMT")));
    		else
    			formatter.setCalendar(GregorianCalendar.getInstance(TimeZone.getTimeZone(ISOTimezoneToJavaTimezone(gmtOffset))));
    		break;
        default:
        	break;
    	}
    	String dateString = formatter.format(this);
    	// Only a zero offset becomes 'Z'. Other offsets keep the "-0500" form, with no colon.
    	if (gmtOffset == 0)
    		dateString = dateString.replaceAll("\\+0000","Z");
    	return dateString;
    }

    /**
     * Minutes to a custom zone ID. 0 gives "GMT", -330 gives "GMT-05:30", and 90 gives
     * "GMT+01:30".
     */
    private String ISOTimezoneToJavaTimezone(int gmtOffset)
    {
    	int hourOffset = 0;
    	int minuteOffset = 0;

        if (gmtOffset == 0)
        	return "GMT";
        // add support for timzezone offset in server
        StringBuffer tzStringBuffer = new StringBuffer("GMT");
        if (gmtOffset > 0)
        {
        	tzStringBuffer.append("+");
        	hourOffset = gmtOffset/60;
        	minuteOffset = gmtOffset%60;
        }
        else
        {
            tzStringBuffer.append("-");
            hourOffset = (-gmtOffset)/60;
            minuteOffset = (-gmtOffset)%60;
        }
        if (hourOffset < 10)
        {
        	tzStringBuffer.append("0");
        }
        tzStringBuffer.append(Integer.toString(hourOffset));
        tzStringBuffer.append(":");
        if (minuteOffset < 10)
        {
        	tzStringBuffer.append("0");
        }
        tzStringBuffer.append(minuteOffset);
        return tzStringBuffer.toString();
    }

    public String toLocalString()
    {
        // Uses the JVM offset captured by setSystemTZOffset, not this date's own offset.
        return toString(getTzGMTOffset());
    }

    /**
     * Returns a string representation of the data using this date's GMT offset.
     */
    public String toString(){
    	// When ISO logic is on, the colon offset form from toXMLString is used instead of "-0500".
    	if (this.useISODateLogic)
    		return this.toXMLString();
        return toString(m_instanceGMTOffset);
    }

    /**
     * Return a string representation of this date using GMT (Zulu)
     */
    public String toGMTString(){
        return toString(0);
    }

    public String toJDBCString() {

        long time = getTime();
        int nanos = (int) ((time % 1000) * 1000000);
        time = (time/1000) * 1000;
        if (nanos < 0) {
            nanos = 1000000000 + nanos;
            // Java's % keeps the sign of the dividend, so times before the epoch give negative
            // nanos. For time = -1500: nanos = -500,000,000 and time = -1000, which become nanos =
            // 500,000,000 and time = -2000. Together they still come to -1.5 s.
            time = ((time/1000) - 1) * 1000;
        }
        Date timestamp = new Date(time, getGMTOffset());
        String zeros = "000000000";
        String nanosString;
        if (nanos == 0) {
            nanosString = "0";
        } else {
            nanosString = Integer.toString (nanos);
            // Pads to nine digits and then drops trailing zeros. For example, 123,000,000 gives
            // "123" and 5,000,000 gives "005".
            nanosString = zeros.substring(0, (9 - nanosString.length())) + nanosString;
            char[] nanosChar = new char[nanosString.length()];
            nanosString.getChars(0, nanosString.length(), nanosChar, 0);
            int truncIndex = 8;
            // Ends only because nanos is non-zero here, so at least one digit is not '0'.
            while (nanosChar[truncIndex] == '0')
                truncIndex--;
            nanosString = new String(nanosChar, 0, truncIndex + 1);
        }
        // Formatted at offset 0 with the JDBC pattern, so the result is always GMT wall time,
        // whatever this date's own offset is.
        StringBuffer sb = new StringBuffer(timestamp.toString(JDBC_PATTERN, 0));
        sb.append(".").append(nanosString);
        return sb.toString();
    }

    public String toXMLString() {
    	String s = this.toString(this.m_instanceGMTOffset);
    	if ((this.m_dateMode == DateMode.DATE_TIME_TZ
    			|| this.m_dateMode == DateMode.FINE_TIME_TZ
    			|| this.m_dateMode == DateMode.FINE_TIME_TZ_STR)
    			&& s.charAt(s.length() - 1) != 'Z') {
    		StringBuffer sb = new StringBuffer(s);
    		// Inserts a colon two characters from the end, so "-0500" becomes "-05:00". DATE mode
    		// has no zone and is skipped, as is output already ending in 'Z'.
    		sb.insert(sb.length() - 2, ':');
    		s = sb.toString();
    	}
    	return s;
    }
    /* Static Methods */
    /**
     * Sets the time zone offset once. Adds support for servers set to
     * daylight savings time.
     */
    protected synchronized static void setSystemTZOffset()
    {
    	// The offset is computed on the first call only. Later calls recompute it only if DST was
    	// in effect when the class was loaded.
    	if (m_tzGMTOffset == Integer.MAX_VALUE)
    	{
    		Calendar cal = Calendar.getInstance();
    		// Zone plus DST offset at the current moment, in minutes. For example, -18,000,000 +
    		// 3,600,000 = -14,400,000 ms gives -240.
    		m_tzGMTOffset = (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / (60*1000);
    		long test = TimeZone.getDefault().getOffset((new Date()).getTime())/(60*1000);
    		return;
    	}
    	// if we detect that DST is enabled, reset TZ offset
    	// because JVM may not have picked up on DST
    	if (m_dstObserved)
    	{
    		Calendar cal = Calendar.getInstance();
    		m_tzGMTOffset =	(cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / (60*1000);
    	}
    }

    /**
     * Returns a java Date object.
     *
     * This should be accessed as the last option.
     *
     * @param date date represented by a String -- The String may be in any ISO8601 (or UIHelper String) format.
     * @return Java Date format created according to the date String.
     */
    public java.util.Date toJavaDate(String date) throws ParseException
    {
        // Checks are made in this order: a leading letter means JavaScript form; a trailing 'Z'
        // becomes "+0000"; '/' becomes '-'; a space becomes 'T'. The chosen pattern then depends
        // on how many fields are present.
        if (date == null) {
            String msg = Log.format(m_logger, "BEER4643", new Object[] {"date"});
            throw new ParseException(msg, 0);
        }
        date = date.trim();

        if (date.length() == 0) {
            String msg = Log.format(m_logger, "BEER4643", new Object[] {"date"});
            throw new ParseException(msg, 0);
        }

        // Check for probable date presentation format.
        if( Character.isLetter(date.charAt(0)) ) {
            SimpleDateFormat df = SimpleDateFormatMap.getEntry(JAVASCRIPT_PATTERN);
            // toJavaScriptString writes offset 0 as " Z", which the Z pattern reads as "+0000".
            return df.parse(date.replaceAll(" Z$", " +0000"));
        }

        // Get time given.  This could be -
        //      ISO8601 (String)
        //      GUI Picker Date Format

        // Check time zone
        if( date.lastIndexOf('Z') == date.length() - 1 ) {
            date = date.replaceAll("Z$", "+0000");
        }

        if( date.indexOf('/') >= 0 ) { //Date is given in YYYY/MM/DD format instead of YYYY-MM-DD; replace and support it.
            date = date.replace('/', '-');
        }

        if( date.indexOf(' ') >= 0 ) { //Date and time are separated by a space instead of 'T'; replace and support it.
            date = date.replace(' ', 'T');
        }

        PrivateDateFormat df = null;

        // The only time involved is if there's a T
        int ti = date.indexOf('T');
		// With no 'T', the number of '-' picks "yyyy", "yyyy-MM" or "yyyy-MM-dd". These new
		// formats keep SimpleDateFormat's default lenient parsing, unlike parseDateString.
		if (ti < 0)
		{
			int di = date.indexOf('-');
			if( di < 0 ) {
				df = new PrivateDateFormat("yyyy");
				return df.parse(date);
			}
			if( date.indexOf('-', di + 1) < 0 ) {
				df = new PrivateDateFormat("yyyy-MM");
				return df.parse(date);
			}
			df = new PrivateDateFormat("yyyy-MM-dd");
			return df.parse(date);
		}
    	// Find time zone if it exists.
        int mi = date.indexOf('-', ti);
        int pi = date.indexOf('+', ti);
        // The search starts at 'T', so only a zone sign can be found, never a date separator.
        int zi = mi > pi ? mi : pi;

        if (zi < 0)
        {
            // No time zone
            int ci = date.indexOf(':', ti);
            if( ci < 0 ) {
            	df = new PrivateDateFormat("yyyy-MM-dd'T'HH");
            }
            else if( date.indexOf(':', ci + 1) < 0 ) {
            	df = new PrivateDateFormat("yyyy-MM-dd'T'HH:mm");
            }
            else if( date.indexOf('.', ci + 1) < 0 ) {
            	df = new PrivateDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            }
            else {
            	df = new PrivateDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            	// SSS counts milliseconds, so the fraction is first scaled to three digits.
            	date = normalizeMilliseconds(date);
            }
            return df.parse(date);
        }
        // Get time zone.
        String tm = date.substring(ti, zi);
        // tm is only the time part, so colons in the zone do not count toward hh:mm:ss.
        String zn = date.substring(zi);
        if (zn.indexOf(':') > 0)
        {
        	// Time zone has colon ('-05:00').  Strip it.
        	StringBuffer sb = new StringBuffer(date);
        	// The last colon is the one in the zone, so "-05:00" becomes "-0500".
        	sb.deleteCharAt(date.lastIndexOf(":"));
        	date = sb.toString();
        }
        int ci = tm.indexOf(':');
        if( ci < 0 ) {
            df = new PrivateDateFormat("yyyy-MM-dd'T'HHZ");
        }
        else if( tm.indexOf(':', ci + 1) < 0 ) {
            df = new PrivateDateFormat("yyyy-MM-dd'T'HH:mmZ");
        }
        else if( tm.indexOf('.', ci + 1) < 0 ) {
            df = new PrivateDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        }
        else {
            df = new PrivateDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            date = normalizeMilliseconds(date);
        }
        return df.parse(date);
    }


    public String getTZOffsetOrZ()
    {
    	String zone = this.getTZOffsetString();
		// Only a zero offset is written as "Z".
		return ("+0000".equals(zone)) ? "Z" : zone;
    }
    /**
     * Writes the instance offset as a sign and four digits: -330 gives "-0530", and 0 gives
     * "+0000".
     */
    public String getTZOffsetString()
	{
		int hoursOffset = Math.abs(this.m_instanceGMTOffset) / 60;
		int minutesOffset = Math.abs(this.m_instanceGMTOffset) % 60;
		StringBuffer tzBuffer = new StringBuffer();
		tzBuffer.append((this.m_instanceGMTOffset >= 0)?"+":"-");
		if (hoursOffset < 10)
			tzBuffer.append("0");
		tzBuffer.append(hoursOffset);
		if (minutesOffset < 10)
			tzBuffer.append("0");
		tzBuffer.append(minutesOffset);
		return tzBuffer.toString();		
	}
    
    /**
     * units is a Calendar field constant. The result takes the system default offset and
     * DATE_TIME_TZ mode, not this date's offset or mode.
     */
    public Date add(int units, int value) {
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(this);
        gc.add(units, value);
        return new Date(gc.getTime());    	
    }
    
    public String toLocalUIString(){
    	// Uses the JVM default locale and zone.
    	DateFormat shortDTf = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    	return shortDTf.format(this);
    }

    public static void main(String[] args) {
        String testDateString = "1999-10-10T04:30:00-05:00";
        String testDateStringGMT = "1992-06-28T06:45:00Z";

        try {

            Date date = new Date();
            Date date2 = null;
            System.out.println("--------------- Testing Basic Date Methods -----------------");
            System.out.println("GMT Date: " + date.toGMTString());
            System.out.println("Local Date: " + date.toString());

            System.out.println("--------------- Testing toJDBCString() -----------------");
            System.out.println ("Std JDBC Date String: " + new Timestamp(date.getTime()).toString());
            System.out.println("JDBC Date String: " + date.toJDBCString());

            System.out.println("--------------- Creating date from long date & offset. ---------------");
            Date testDate = new Date(date.getTime(), date.getGMTOffset());
            System.out.println("GMT Date: " + testDate.toGMTString());
            System.out.println("Local Date: " + testDate.toString());
            if (testDate.compareTo(date) != 0) {
                throw new Exception("Test Failed.");
            }

            System.out.println("--------------- Testing Java.Sql.Timestamp Interface. ---------------");
            Timestamp tsNow = date.getSQLTimestamp();
            System.out.println("SQL TS NOW (GMT): " + tsNow.toString());

            Date ourDateFromTsNow = new Date(tsNow);
            System.out.println("Our date from TS: " + ourDateFromTsNow.toString());

            Timestamp tsNowRoundTrip = ourDateFromTsNow.getSQLTimestamp();
            System.out.println("SQL TS From Our Date: " + tsNowRoundTrip.toString());

            if (!tsNowRoundTrip.equals(tsNow)) {
                throw new Exception("Round-Trip SQL Conversion failed.");
            }

            try {
                date2 = new Date("2005-11-13T16:40:36Z");
                System.out.println("Our Date From String: " + date2.toString());

                Timestamp sqlTS2 = Timestamp.valueOf(date2.toString(JDBC_PATTERN, 0));
                System.out.println("SQL Timestamp (oldway): " + sqlTS2.toString());

                tsNowRoundTrip = date2.getSQLTimestamp();
                System.out.println("Our date converted to Timestamp: " + tsNowRoundTrip.toString());
            }
            catch (Exception e) {
                // ignore format failures.
            }


            System.out.println("--------------- Testing Invalid Date. ---------------");
            try {
                System.out.println("Testing: 2003-01-32");
                // Asking for Jan 32 Date.
                date = new Date("2003-01-32");
                throw new Exception("Failed...");
            }
            catch (ParseException pe) {
                System.out.println("Passed, date not parsed.");
            }

            System.out.println("--------------- Testing Compare. ---------------");
            System.out.println("--------------- Comparing GMT & LOCAL of same time & date. ---------------");
            Date gmtDate = new Date(date.getTime(), 0);
            int value = date.compareTo(gmtDate);
            if (value != 0) {
                throw new Exception("Failed...");
            }
            System.out.println("Passed...");

            System.out.println("--------------- Comparing 2 LOCAL of different date. ---------------");
            Thread.sleep(10); // the first date may have been taken in this same millisecond
            Date now = new Date();
            value = date.compareTo(now);
            if (value != -1) {
                throw new Exception("Failed...");
            }
            System.out.println("Passed...");

            value = now.compareTo(date);
            if (value != 1) {
                throw new Exception("Failed...");
            }
            System.out.println("Passed...");


            System.out.println("--------------- Constructor Test. ---------------");

            System.out.println("--------------- Fine Test. ---------------");
            String datetime = "2012-03-01T14:12:12.0112";
            Date tempDate = new Date(datetime);
            // The milliseconds are normalized to "011" and printed with no zone conversion, so the
            // expected text is the normalized input plus this date's own offset.
            if( !tempDate.toString().equals(normalizeMilliseconds(datetime) + tempDate.getTZOffsetOrZ()) ) {
                throw new Exception(datetime + " failed!");
            }

            datetime = "2012-03-01T12:12:12.01Z";
            tempDate = new Date(datetime);
            if( !tempDate.toString().equals(normalizeMilliseconds(datetime)) ) {
                throw new Exception(datetime + " failed!");
            }

            datetime = "2012-03-01T12:12:12.0112+0200";
            tempDate = new Date(datetime);
            if( !tempDate.toString().equals(normalizeMilliseconds(datetime)) ) {
                throw new Exception(datetime + " failed!");
            }

            datetime = "2004-06-10T12:52:22.1234Z";
            tempDate = new Date(datetime);
            if( !tempDate.toString().equals(normalizeMilliseconds(datetime)) ) {
                throw new Exception(datetime + " failed!");
            }

            datetime = "2004-06-10T12:52:22.1236-0100";
            tempDate = new Date(datetime);
            if( !tempDate.toString().equals(normalizeMilliseconds(datetime)) ) {
                throw new Exception(datetime + " failed!");
            }

            System.out.println("--------------- FineTZ Test. ---------------");
            String ds = "2004-06-16T12:03:33.199";
            Date fineDate = new Date(ds, 0);
            String fd = fineDate.toString(FINETIMEZ_PATTERN, 0);
            System.out.println(fd);
            // Parsed in GMT and printed at offset 0, so the only change is the added 'Z'.
            if( !fd.equals(ds + "Z") ) {
                throw new Exception("Failed...");
            }
            System.out.println("Passed...");

            fineDate = new Date("2004-01-30T12:00:00");
            System.out.println(fineDate.toString());
            fineDate = new Date("2004-01-30T12:00:00.000");
            System.out.println(fineDate.toString());

            System.out.println("--------------- Test Bug Alternate TZ Offset. ---------------");
            Date altTzFormatDate = new Date("2004-05-11T13:41:11-0400");
                System.out.println(altTzFormatDate.toString());
            System.out.println("Passed...");

            System.out.println("--------------- Creating date string w/EST TZ. ---------------");
            tempDate = new Date("1999-10-10T04:30:00-05:00");
            Date tempDate2 = new Date(tempDate.toString());
            System.out.println(tempDate.toString());
            System.out.println(tempDate2.toString());
            if (!tempDate.equals(tempDate2) ) {
                throw new Exception("Failed...");
            }
            System.out.println("Passed...");
            tempDate = new Date("2004-05-11T13:11:11+0200");

            // Test GMT strings and comparison
            System.out.println("--------------- Creating date string w/GMT TZ. ---------------");
            tempDate = new Date("1992-06-28T06:45:00Z");
            tempDate2 = new Date(tempDate.toGMTString());
            System.out.println(tempDate.toString());
            System.out.println(tempDate2.toGMTString());
            if (!tempDate.equals(tempDate2) ) {
                throw new Exception("Failed...");
            }
            System.out.println("Passed...");

            System.out.println("--------------- Creating date string w/GMT TZ 2. ---------------");
            tempDate = new Date("2004-05-11T13:31:11Z");
            tempDate2 = new Date(tempDate.toGMTString());
            System.out.println(tempDate.toString());
            System.out.println(tempDate2.toGMTString());
            if (!tempDate.equals(tempDate2) ) {
                throw new Exception("Failed...");
            }
            System.out.println("Passed...");

            System.out.println("--------------- Creating date from dateTime-[no timezone] string. ---------------");
            tempDate = new Date("2001-10-10T05:45:00");
            System.out.println(tempDate.toString());
            if (!tempDate.toString().equalsIgnoreCase("2001-10-10T05:45:00"+tempDate.getTZOffsetOrZ()) ) {
                throw new Exception("Failed...");
            }
            System.out.println("Passed...");

            System.out.println("--------------- Creating date from date-only string. ---------------");
            tempDate = new Date("2001-10-10");
            System.out.println(tempDate.toString());
            if (!tempDate.toString().equalsIgnoreCase("2001-10-10") ) {
                throw new Exception("Failed...");
            }
            System.out.println("Passed...");

            ds = "2004-01-01T09:54:00-0000";
            System.out.println("--------------- Testing Date(" + ds + ") ---------------");
            System.out.println("Parsing date string: " + ds);

            tempDate = new Date(ds);
            System.out.println("     Local time: " + tempDate.getTime() + "\n" +
            		"       GMT time: " + tempDate.getTime() + "\t" + tempDate.toGMTString());

            java.util.Date jld = new java.util.Date(tempDate.getTime());
            System.out.println("Java local time: " + jld.getTime() + "\t" + jld);
            java.util.Date jgd = new java.util.Date(tempDate.getTime());
            System.out.println("  Java GMT Time: " + jgd.getTime() + "\t" + jgd.toGMTString());


            System.out.println("--------------- Testing toString() ---------------------");
            date = new Date("2006-04-26T19:03:00Z");
            System.out.println("Constructed date using 2006-04-26T19:03:00Z.\n" +
            		"toString() = " + date.toString() + "\n" +
            		"toString(\"yyyy-MM-dd HH:mm:ss\") = " + date.toString("yyyy-MM-dd HH:mm:ss", getTzGMTOffset()));

            System.out.println("--------------- Testing Calender/Date ---------------------");
            GregorianCalendar gc = new GregorianCalendar();
            java.util.Date d = gc.getTime();
            gc.setTimeZone(TimeZone.getTimeZone("GMT"));
            java.util.Date dgmt = gc.getTime();
            System.out.println("--------------- Unit Test Complete. ---------------");
        }
        catch (Exception pe) {
            pe.printStackTrace();
            System.out.println("Failed...");
        }
    }
}
