package com.ibm.wbe.server.rule.schedule;

import com.ibm.wbe.logger.Log;
import com.ibm.wbe.server.IEventContextBase;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CrontabSchedule implements ISchedule {
    private final static Logger m_logger = Logger.getLogger(CrontabSchedule.class.getName(), "com.ibm.wbe.server.runtime.messages");
	/**
	 * Read once at class load, so later log level changes don't affect it.
	 */
	private static boolean m_debug = m_logger.isLoggable(Level.FINEST);
		
	/**Minutes (0-59)*/
	private boolean m_bMinutes[];
	/**Hours (0-23)*/
	private boolean m_bHours[];
	/**Days of month (1-31)*/
	private boolean m_bDaysOfMonth[];
	/**Months (1-12)*/
	private boolean m_bMonths[];
	/**Days of week*/ //[0]=sunday
	private boolean m_bDaysOfWeek[];
	
	/**Minutes = * */
	private boolean m_bMinuteStar;
	/**Hours = * */
	private boolean m_bHourStar;
	/**Days of month = * */
	private boolean m_bDayOfMonthStar;
	/**Months = * */
	private boolean m_bMonthStar;
	/**Days of week = * */
	private boolean m_bDayOfWeekStar;
	
	/**Set true if crontab entry has extra information.*/
	private boolean m_bExtraInfo;
	
	/**crontab minute part*/
	private String m_minutes;
	/**crontab hour part*/
	private String m_hours;
	/**crontab months part*/
	private String m_months;
	/**crontab days of week part*/
	private String m_daysOfWeek;
	/**crontab days of month part*/
	private String m_daysOfMonth;
	/**crontab extra information part*/
	private String[] m_extraInfo;
	/**field separator (used in toString)*/
	private static final String m_separator=" ";
	
	/**crontab entry (original input)*/
	private String m_crontab;
	
	/**
	 * Hide the construtor
	 */
	private CrontabSchedule() {
		// Sizes come from the calendar limits: 60 minutes, 24 hours, 31 days, 12 months, 7
		// weekdays.
		Calendar cal = new GregorianCalendar();
		m_bMinutes = new boolean[cal.getMaximum(Calendar.MINUTE)-cal.getMinimum(Calendar.MINUTE)+1];
		m_bHours = new boolean[cal.getMaximum(Calendar.HOUR_OF_DAY)-cal.getMinimum(Calendar.HOUR_OF_DAY)+1];
		m_bDaysOfMonth = new boolean[cal.getMaximum(Calendar.DAY_OF_MONTH)-cal.getMinimum(Calendar.DAY_OF_MONTH)+1];
		m_bMonths = new boolean[cal.getMaximum(Calendar.MONTH)-cal.getMinimum(Calendar.MONTH)+1];
		m_bDaysOfWeek = new boolean[cal.getMaximum(Calendar.DAY_OF_WEEK)-cal.getMinimum(Calendar.DAY_OF_WEEK)+1];
	}
	public static CrontabSchedule getInstance(String entry) throws CrontabParseException {
		return CrontabParser.parse(entry);
	}
	@Override
	public boolean isRecurring() {
		return true;
	}

	private void setCrontab(String crontab){
		this.m_crontab = crontab;
	}
	private String getCrontab(){
		return this.m_crontab;
	}
	private void setMinutes(String minutes) {
		this.m_minutes = minutes;
	}
	private String getMinutes() {
		return this.m_minutes;
	}
	private boolean[] getBMinutes() {
		return this.m_bMinutes;
	}
	private void setHours(String hours) {
		this.m_hours = hours;
	}
	private String getHours() {
		return this.m_hours;
	}
	private boolean[] getBHours() {
		return this.m_bHours;
	}
	private void setDaysOfMonth(String daysOfMonth) {
		this.m_daysOfMonth = daysOfMonth;
	}
	private String getDaysOfMonth() {
		return this.m_daysOfMonth;
	}
	private boolean[] getBDaysOfMonth() {
		return this.m_bDaysOfMonth;
	}
	private void setMonths(String months) {
		this.m_months = months;
	}
	private String getMonths() {
		return this.m_months;
	}
	private boolean[] getBMonths() {
		return this.m_bMonths;
	}
	private void setDaysOfWeek(String daysOfWeek) {
		this.m_daysOfWeek = daysOfWeek;
	}
	private String getDaysOfWeek() {
		return this.m_daysOfWeek;
	}
	private boolean[] getBDaysOfWeek() {
		return this.m_bDaysOfWeek;
	}
	private void setBExtraInfo(boolean bExtraInfo) {
		this.m_bExtraInfo = bExtraInfo;
	}
	private boolean getBExtraInfo() {
		return this.m_bExtraInfo;
	}
	private void setExtraInfo(String[] extraInfo) {
		this.m_extraInfo = extraInfo;
	}
	private String[] getExtraInfo() {
		return this.m_extraInfo;
	}

	@Override
	public Date getNextTime(Date from, boolean up, IEventContextBase eContext, int timePeriod) {
		if (up)
			from = upANotch(from);
		return getNextTime(from, eContext, 0);
	}
	
	@Override
	public Date getNextTime(Date from, IEventContextBase eContext, int timePeriod) {
		Calendar c = new GregorianCalendar();
		// Weeks start on Sunday in every locale, as the weekday search takes them.
		c.setFirstDayOfWeek(Calendar.SUNDAY);
		// A null from means the current time.
		if (from!=null)
			c.setTime(from);
		return _getNextTime(c);
	}
	
	@Override
	public Date getPrevTime(Date from, IEventContextBase eContext, int timePeriod) {
		throw new UnsupportedOperationException(Log.format(m_logger, "BEER3027", new Object[]{"getPrevTime(Date, EventContext, int)"}));
	}

	@Override
	public Date getPrevTime(Date from, boolean up, IEventContextBase eContext, int timePeriod) {
		// Always ends in UnsupportedOperationException, whichever way up is set.
		if (up)
			from = upANotch(from);
		return getPrevTime(from, eContext, timePeriod);
	}
	
	/**
	 * Returns the next open time after the given date, in milliseconds.
	 * 
	 * @param from
	 * @return next open time in milliseconds.
	 */
	public long getNextCheckMillis(Date from) {
		// up is true, so the result is later than from.
		return getNextTime(from, true, null, 0).getTime();
	}
	
	/**
	 * Calabrate the calendar according the founded next open time, it will set the time fields before it.
	 * For example, the crontab path is 30 sat, if the curTime is Monday 1:00, the result should be Saturday 0:30.
	 * In the result, The Hour and Minute must be 0 and 30.
	 * 
	 * @param c Source calendar to be calabrated.
	 * @return
	 */
	private Date _getNextTime(Calendar c) {
		boolean delayed = false;
		if (this.m_bMinuteStar || this.m_bHourStar || this.m_bDayOfWeekStar || this.m_bDayOfMonthStar || this.m_bMonthStar) { 
			// if use the idiom of * (all-values), the result will same as current time,so set it to current time.
			Date now = new Date();
			// When no field is "*", a start time in the past is kept, so the result can lie before
			// now.
			if (c.getTime().before(now)) {
				c.setTime(now); // ignore original input if it is before now
			} 
		}
		
		// Fields are fixed from coarse to fine. Once a coarser field has moved forward, delayed is
		// true, and each finer field restarts from its smallest value instead of the current one.
		// Seconds and milliseconds carry over from the start time unchanged. A finer field that
		// wraps may carry into a day, month or weekday not yet checked, so passes repeat until one
		// leaves the time as it is, when every field matches.
		// A listed day of a listed month comes within 8 years (29 February skips 2100); past that, none.
		int lastYear = c.get(Calendar.YEAR) + 8;
		Date before;
		do {
			if (c.get(Calendar.YEAR) > lastYear) return null;
			before = c.getTime();
			delayed = setNextOpenMonth(c, false);
			delayed = setNextOpenDay(c, delayed);
			delayed = setNextOpenHour(c, delayed);
			delayed = setNextOpenMinute(c, delayed);
		} while (!before.equals(c.getTime()));
		return before;
	}
	/**
	 * The given time plus one time unit
	 * @param from
	 * @return
	 */
	private Date upANotch(Date from){
		Calendar c = new GregorianCalendar();
		if (from!=null)
			c.setTime(from);
		// Steps one minute, the finest crontab unit, so that a start time which already matches
		// is not returned again. For "5 * * * *" from 10:05 (not before now), the search starts at
		// 10:06 and yields 11:05; for "* 5 * * *" from 05:10 it yields 05:11.
		c.add(Calendar.MINUTE, 1);
		return c.getTime();
	}
	
	/**
	 * To get next open month, and set it to Cal. 
	 * @param c
	 * @param delayed
	 * @return
	 */
	private boolean setNextOpenMonth(Calendar c,boolean delayed){ 
		if (this.m_bMonthStar) return delayed;
		
		int m = c.get(Calendar.MONTH);
		int aMax = c.getActualMaximum(Calendar.MONTH)  ;
		int aMin = c.getActualMinimum(Calendar.MONTH)  ;
		int min = c.getMinimum(Calendar.MONTH);
		
		int n = 0;
		if (delayed) {
			n = aMin;
		} else {
			n = m;
		}
		int cnt = aMax - aMin + 1;
		for (int i=0;i<cnt;i++){
			if (this.m_bMonths[n-min]) {
				// A flagged month found after wrapping past December lies in the next year, and
				// after adding the year the search restarts in January. For months "2" in July,
				// the scan covers 6..11, 0, 1, finds 1 < 6, moves one year on, then sets February,
				// day 1.
				if (delayed ==false && n<m){ 
					c.add(Calendar.YEAR, 1); // need add 1 year
					delayed = true;
					return setNextOpenMonth(c,delayed);
				}else{
					if ( n!=m ) { // change to other month
						delayed = true;
						c.set(Calendar.MONTH, n);
						// Only the day is reset here; hour and minute restart through delayed.
						c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
					}
					return delayed;
				}
			}else{ // try next
				n = (n - aMin + 1 ) % (aMax - aMin + 1) + aMin; 
			}
		}
		// search whole year but no. next year same month
		c.add(Calendar.YEAR, 1); // need add 1 year
		// Reached only when no month flag is set; the passes of _getNextTime end at their year limit.
		return true;
	}
	
	/**
	 * To get next open day(dom or dow), and set it to Cal. 
	 * @param c
	 * @param delayed
	 * @return
	 */
	private boolean setNextOpenDay(Calendar c,boolean delayed){
		if (this.m_bDayOfMonthStar && this.m_bDayOfWeekStar) 
			return delayed;
		if (this.m_bDayOfWeekStar) {
			return setNextOpenDayOfMonth(c, delayed);
		}else if (this.m_bDayOfMonthStar) {
			return setNextOpenDayOfWeek(c, delayed);
		}else { // each not *: take the earlier of both
	    	// When both day fields are restricted, a day matching either one qualifies, so both
	    	// are searched on copies and the earlier wins. On a tie, the day-of-week result is
	    	// used.
	    	Calendar cm = (Calendar) c.clone();
	    	Calendar cw = (Calendar) c.clone();
			boolean dm = setNextOpenDayOfMonth(cm, delayed);
			boolean dw = setNextOpenDayOfWeek(cw, delayed);
			Date tm = cm.getTime();
			Date tw = cw.getTime();
			if (tm.getTime()<tw.getTime()){
				c.setTime(tm);
				delayed = dm;
			}else {
				c.setTime(tw);
				delayed = dw;
			}
			return delayed;
		}
	}
	private boolean setNextOpenDayOfMonth(Calendar c,boolean delayed){
		int m = c.get(Calendar.DAY_OF_MONTH);
		// getActualMaximum follows the month in c, so a flag for day 31 is not scanned in a 30-day
		// month and the search spills into the next month. "31" from April 10 finds nothing, moves
		// to May 1, and the next pass of _getNextTime stops at May 31.
		int aMax = c.getActualMaximum(Calendar.DAY_OF_MONTH)  ;
		int aMin = c.getActualMinimum(Calendar.DAY_OF_MONTH)  ;
		int min = c.getMinimum(Calendar.DAY_OF_MONTH);
		if (this.m_bDayOfMonthStar) { // * : probe nothing
			if (delayed) 
				c.set(Calendar.DAY_OF_MONTH, aMin);
			return delayed;
		} 
		int n = 0;
		if (delayed) {
			n = aMin;
		} else {
			n = m;
		}
		
		int cnt = aMax - aMin + 1;
		for (int i=0;i<cnt;i++){
			if (this.m_bDaysOfMonth[n-min]) { 
				if (delayed ==false && n<m){ 
					c.add(Calendar.MONTH, 1); // need add 1 month
					// Month flags are checked again after the month rolls. The result is not used,
					// and delayed is set regardless.
					setNextOpenMonth(c, delayed);
					delayed = true;
					return setNextOpenDayOfMonth(c,delayed);
				}else{
					if ( n!=m ) { // find another day in this month
						delayed = true;
						c.set(Calendar.DAY_OF_MONTH, n);
						c.set(Calendar.HOUR_OF_DAY, c.getActualMinimum(Calendar.HOUR_OF_DAY));
					}
					return delayed;
				}
			}else{ // try next
				n = (n - aMin + 1) % (aMax - aMin + 1) + aMin; 
			}
		}
		// search whole month and no. the next pass goes on from the first of the next month
		c.add(Calendar.MONTH, 1); // add 1 month
		c.set(Calendar.DAY_OF_MONTH, aMin);
		return true;
	
	}	
	
	/**
	 * Get next open day of week and set it to Cal.
	 * Translate dow to internal stand(1=Sunday,7=Saturday)from crontab stand(0=Sunday,6=Saturday)
	 * @param c
	 * @param delayed
	 * @return
	 */
	private boolean setNextOpenDayOfWeek(Calendar c,boolean delayed){
		int m = c.get(Calendar.DAY_OF_WEEK);
		int aMax = c.getActualMaximum(Calendar.DAY_OF_WEEK)  ;
		int aMin = c.getActualMinimum(Calendar.DAY_OF_WEEK)  ;
		int min = c.getMinimum(Calendar.DAY_OF_WEEK);
		if (this.m_bDayOfWeekStar) 
			return delayed;
		// The weekday scan always starts at the current weekday, even when delayed.
		int n = m;
		int cnt = aMax - aMin + 1;
		for (int i=0;i<cnt;i++){
			if (this.m_bDaysOfWeek[n-min]) {
				if (delayed ==false && n<m){
					c.add(Calendar.WEEK_OF_YEAR, 1); // add 1 week
					// set(DAY_OF_WEEK) resolves within the calendar week, which getNextTime starts
					// on Sunday.
					c.set(Calendar.DAY_OF_WEEK, n);
					setNextOpenMonth(c, delayed);
					delayed = true;
					return setNextOpenDayOfWeek(c, delayed);
				}else{
					if ( n!=m ) { // find another day in this week 
						delayed = true;
						if (n<m) {
							c.add(Calendar.WEEK_OF_YEAR, 1); // add 1 week
						}
						c.set(Calendar.DAY_OF_WEEK, n);
						c.set(Calendar.HOUR_OF_DAY, c.getActualMinimum(Calendar.HOUR_OF_DAY));
					}
					return delayed;
				}
			}else{ // try next
				n = (n - aMin + 1 ) % (aMax - aMin + 1) + aMin; 
			}
		}
		// search whole week and no (no weekday flag set): the next pass goes on a week later
		c.add(Calendar.WEEK_OF_YEAR, 1); // add 1 week
		return true;
	}
	
	/**
	 * To get next open hour, and set it to Cal. 
	 * @param c
	 * @param delayed
	 * @return true if some fields have been touched.
	 */
	private boolean setNextOpenHour(Calendar c,boolean delayed){
		int m = c.get(Calendar.HOUR_OF_DAY);
		int aMax = c.getActualMaximum(Calendar.HOUR_OF_DAY)  ;
		int aMin = c.getActualMinimum(Calendar.HOUR_OF_DAY)  ;
		int min = c.getMinimum(Calendar.HOUR_OF_DAY);
		if (this.m_bHourStar) { // *
			if (delayed) 
				c.set(Calendar.HOUR_OF_DAY, aMin);
			return delayed;
		} 
		int n = 0;
		if (delayed) {
			n = aMin;
		} else {
			n = m;
		}
		int cnt = aMax - aMin + 1;
		for (int i=0;i<cnt;i++){
			// find the open hour,which >= current hour
			if (this.m_bHours[n-min]) {
				if (delayed ==false && n<m){ 
					// An earlier hour means the next match is on a later day, so the day flags are
					// re-checked before the hour search restarts from 0.
					c.add(Calendar.DAY_OF_MONTH, 1); // need add 1 DOM!!!!!!!!
					setNextOpenDay(c, delayed);
					delayed = true;
					return setNextOpenHour(c, delayed);
				}else{
					if ( n!=m ) {
						delayed = true;
						c.set(Calendar.HOUR_OF_DAY, n);
						// Resets the minute so the minute search, now delayed, starts from 0.
						c.set(Calendar.MINUTE, c.getActualMinimum(Calendar.MINUTE));
					}
					return delayed;
				}
			}else{ // try next
				n = (n - aMin + 1) % (aMax - aMin + 1) + aMin; 
			}
		}
		// search whole day and no (no hour flag set): the next pass goes on a day later
		c.add(Calendar.DAY_OF_MONTH, 1); // add 1 DOM
		return true;
	}
	/**
	 * To get next open min, and set it to Cal. 
	 * 
	 * @param c
	 * @param delayed
	 * @return
	 */
	// if nothing was delayed yet and the open minute has already passed, move on to the next hour
	private boolean setNextOpenMinute(Calendar c,boolean delayed){
		int m = c.get(Calendar.MINUTE);
		int aMax = c.getActualMaximum(Calendar.MINUTE)  ;
		int aMin = c.getActualMinimum(Calendar.MINUTE)  ;
		int min = c.getMinimum(Calendar.MINUTE);
		if (this.m_bMinuteStar) { // * 
			if (delayed) 
				c.set(Calendar.MINUTE, aMin);
			return delayed;
		} 
		int n = 0;
		if (delayed) {
			n = aMin;
		} else {
			n = m;
		}
		int cnt = aMax - aMin + 1;
		for (int i=0;i<cnt;i++){
			if (this.m_bMinutes[n-min]) {
				if (delayed ==false && n<m){ 
					// An earlier minute means the next match is in a later hour, so the hour is
					// re-checked through setNextOpenHour.
					c.add(Calendar.HOUR_OF_DAY, 1); // need add 1h !!!!
					setNextOpenHour(c, delayed);
					delayed = true;
					return setNextOpenMinute(c, delayed);
				}else{
					if ( n!=m ) {
						delayed = true;
						c.set(Calendar.MINUTE, n);
					}
					return delayed;
				}
			}else{ // try next
				n = (n - aMin + 1 ) % (aMax - aMin + 1) + aMin; 
			}
		}
		// search whole hour and no (no minute flag set): the next pass goes on an hour later
		c.add(Calendar.HOUR_OF_DAY, 1);
		return true;
	}

	/**
	 * Print the crontab fields and extra information.
	 * @return
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("crontab='");
		sb.append(this.getMinutes()); sb.append(m_separator);
		sb.append(this.getHours()); sb.append(m_separator);
		sb.append(this.getDaysOfMonth()); sb.append(m_separator);
		sb.append(this.getMonths()); sb.append(m_separator);
		sb.append(this.getDaysOfWeek());
		if (this.m_bExtraInfo){
			String[] extra=this.getExtraInfo();
			for (int i=0;i<extra.length;i++){
				sb.append(m_separator);
				sb.append(extra[i]);
			}
		}
		sb.append("'");
		return sb.toString();
	}
	
	@Override
	public String toXml() {
		return toString();
	}
	
	/**
	 * Prints one line of 1s and 0s per field, with index 0 being the field's lowest value. The
	 * weekday line has 8 digits, the last for crontab 7.
	 */
	public String toBString() {
		StringBuffer sb = new StringBuffer();
		boolean[] bs;
		bs = this.getBMinutes(); sb.append(booleanArrayToString(bs)); sb.append('\n');
		bs = this.getBHours(); sb.append(booleanArrayToString(bs)); sb.append('\n');
		bs = this.getBDaysOfMonth(); sb.append(booleanArrayToString(bs)); sb.append('\n');
		bs = this.getBMonths(); sb.append(booleanArrayToString(bs)); sb.append('\n');
		bs = this.getBDaysOfWeek(); sb.append(booleanArrayToString(bs)); sb.append('\n');
		if (this.m_bExtraInfo){
			String[] extra=this.getExtraInfo();
			for (int i=0;i<extra.length;i++){
				sb.append(extra[i]);
				sb.append(m_separator);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Print a flag array as a string of 1s and 0s.
	 * @return
	 */
	private static String booleanArrayToString(boolean[] bs) {
		StringBuffer sb = new StringBuffer();
		for (int i=0;i<bs.length;i++){
			if (bs[i]){
				sb.append("1");
			}else{
				sb.append('0');
			}
		}
		return sb.toString();
	}

	/**
	 * Return the original crontab entry.
	 * @return
	 */
	public String toCrontabString() {
		return this.m_crontab;
	}
	
private class parseresults {
	boolean[] flags;
	boolean star;
	int base;
	
	/**
	 * Flags are indexed by value minus offset, so valid values run from offset to offset+size-1.
	 */
	public parseresults(int size, int offset) {
		// base is still 0 here, so the array holds size entries
		flags = new boolean[size + base];
		for (int i = 0; i < size; i++) {
			flags[i] = false;
		}
		star = false;
		this.base = offset;
	}
	
	/**
	 * Method to handle the compound fields of crontab data, and set flags array
	 * accordingly. The scale of flags array depends on the number of bits in
	 * the crontab interval 
	 * @param values  array of all the compound values
	 * @throws CrontabParseException 
	 */
	private void doCompoundValues(String[] values)
		throws CrontabParseException {
		// the compound fields
		// seq = val[/step]
		// val = something -something
		// something = * | start [ stop ] 
		int start=-1, end=-1;
		String[] subvalue = new String[1];
		// now break the string into values and step values
		try {
			for (int i = 0; i < values.length; i++) {
				String fld = values[i];
				
				// test for a "/" and process as another compound value for the numerator string
				int idx = fld.lastIndexOf('/');
				if (idx >= 0) {
					// take everything before the / as a value
					subvalue[0] = fld.substring(0, idx);
					int step = new Integer(fld.substring(idx+1)).intValue();
					if (step == 0)
						throw new CrontabParseException(Log.format(CrontabSchedule.m_logger, "BEER2708"));
					// then add another parse and use it to get the list of flags to set
					parseresults range = new parseresults(flags.length + base, 0);
					range.doCompoundValues(subvalue);
					// if range base was 1, then correct for the fact the list will now be
					// one too long because zero was a valid value for that range
					if (base == 1) {
						if (range.star) {
							range.flags[0] = false; // the star will have set this one, clear it
						} else {
							if (range.flags[0])
								throw new CrontabParseException(Log.format(CrontabSchedule.m_logger, "BEER2708"));
						}
					}
					// then parse the list from range using it as flag list and the step to increment the
					// result. Starting at the first set flag, only every step-th position is taken over
					int inc=1;
					for (int j=0; j<range.flags.length; j+=inc){
						
						if (range.flags[j]) {
							flags[j-base]=true;
							inc=step;
						}
					}
				} else {
					idx = fld.indexOf('-');
					// a range start-end
					if (idx >=0)
					{
						// A leading minus, as in "-5", is read as a range with an empty start and
						// fails as a number.
						String startstr = fld.substring(0, idx);
						String endstr = fld.substring(idx + 1);
						start = (new Integer(startstr)).intValue();
						end = (new Integer(endstr)).intValue();
					} else {
						// if wild card, then just start and end at the extremes
						idx = fld.indexOf('*');
						// '-' is tested before '*', so "*-5" fails as a number rather than as a
						// wildcard, and "*" must stand alone.
						if (idx >=0) {
							if (fld.length() > 1)
								throw new CrontabParseException(Log.format(CrontabSchedule.m_logger, "BEER2705"));
							else {
								start = base;
								end = base + flags.length -1;
								star = true;
							}
						} else {
							start = (new Integer(fld)).intValue();
							end = start;
						}
					}
					
					// reject values outside the range of the field
					if (start >= base+flags.length || end >= base+flags.length ||
						start < base || end < base )
						
						throw new CrontabParseException(Log.format(CrontabSchedule.m_logger, "BEER2708"));
					
					// now process the ranges not already parsed
					for (int j=start; j<=end; j++) {
						
						flags[j-base] = true;
					}
				}
			}
		} catch (NumberFormatException n) {
			throw new CrontabParseException(Log.format(CrontabSchedule.m_logger, "BEER2707"));
		}
	}

}
	static public class CrontabParser {
		

		private static final int MIN_CRON_FIELDS = 5;
		private static final int CRON_MINUTES = 0;
		private static final int CRON_HOURS = 1;
		private static final int CRON_DAYOFMONTH = 2;
		private static final int CRON_MONTHS = 3;
		private static final int CRON_DAYSOFWEEK = 4;
		private static final int CRON_EXTRA = 5;
		private static final int HIGH_SUNDAY = 7;
		private static final int LOW_SUNDAY = 0;

		/**
		 * Parse a crontab entry, and provide a modified crontab string explaining program time specification
		 * @param entry the crontab entry to parse
		 * @return a <code>CrontabSchedule</code> instance that describes the crontab entry
		 */
		public static CrontabSchedule parse(String entry) throws CrontabParseException{
			// declare string parsing variables
			CrontabSchedule cs = new CrontabSchedule();
			cs.setCrontab(entry);
			parseresults res=null;
			// Each single space or tab separates fields. Two in a row give an empty field, which
			// fails number parsing, and trailing separators are dropped by split.
			String[] fields = entry.split("[ \t]");
			if (fields.length < MIN_CRON_FIELDS)
				throw new CrontabParseException(Log.format(m_logger, "BEER2706"));
			
			// Minutes
			cs.setMinutes(fields[CRON_MINUTES]);
			// The constructor's arrays only supply the sizes; each is replaced by the parsed
			// flags.
			res = cs.new parseresults(cs.m_bMinutes.length, 0);
			res.doCompoundValues(fields[CRON_MINUTES].split(","));
			cs.m_bMinuteStar = res.star;
			cs.m_bMinutes=res.flags;
								
			// Hours
			cs.setHours(fields[CRON_HOURS]);
			res = cs.new parseresults(cs.m_bHours.length, 0);
			res.doCompoundValues(fields[CRON_HOURS].split(","));
			cs.m_bHourStar = res.star;
			cs.m_bHours=res.flags;
						
			// Days of month
			cs.setDaysOfMonth(fields[CRON_DAYOFMONTH]);
			// Months use base 1, so crontab month 1 lands at index 0, which is Calendar.JANUARY,
			// and the scan indexes by Calendar.MONTH directly.
			res = cs.new parseresults(cs.m_bDaysOfMonth.length, 1);
			res.doCompoundValues(fields[CRON_DAYOFMONTH].split(","));
			cs.m_bDayOfMonthStar = res.star;
			cs.m_bDaysOfMonth=res.flags;
						
			// Months
			// fields are base 1, flags are base 0
			cs.setMonths(fields[CRON_MONTHS]);
			res = cs.new parseresults(cs.m_bMonths.length, 1);
			res.doCompoundValues(fields[CRON_MONTHS].split(","));
			cs.m_bMonthStar = res.star;
			cs.m_bMonths=res.flags;
						
			// Days of week
			// the crontab spec is base 0, the times are base 1, so don't adjust the index
			cs.setDaysOfWeek(fields[CRON_DAYSOFWEEK]);
			// end goes one outside range
			res = cs.new parseresults(cs.m_bDaysOfWeek.length+1, 0);
			// Eight slots accept 0 through 7, and index i holds crontab day i. The scan reads
			// index DAY_OF_WEEK - 1, so crontab 0 and Calendar.SUNDAY (1) meet at index 0.
			res.doCompoundValues(fields[CRON_DAYSOFWEEK].split(","));
			cs.m_bDayOfWeekStar = res.star;
			// override a "7" if entered to be sunday in our world
			res.flags[LOW_SUNDAY] |= res.flags[HIGH_SUNDAY];
			// Index 7 stays in the array but the scan never reads it; only its copy in index 0
			// counts.
			cs.m_bDaysOfWeek=res.flags;

			//To see whether the crontab entry has extra information.
			cs.setBExtraInfo(fields.length>MIN_CRON_FIELDS);
			// Fields after the fifth are kept verbatim and only appear in toString and toBString.
			if (fields.length>MIN_CRON_FIELDS){
				String[] extra = new String[fields.length-MIN_CRON_FIELDS];
				for (int i=MIN_CRON_FIELDS; i< fields.length;i++){
					extra[i-MIN_CRON_FIELDS]=fields[i];
				}
				cs.setExtraInfo(extra);
			}else{
				cs.setExtraInfo(null);
			}
			return cs;
		}
	}
	
	/**
	 * use for unit test.
	 * @param args
	 */
	public final static void main(String[] args) {
		String[] testcase = {
				"* * * * *", 
				"* * * * * extra", 
				"* * * * * extra1 extra2", 
				"1 1 1 1 1", 
				"1,3 2 3 4 5", 
				"* 1-5 3 4 5",
				"1 2 */2 * *",
				"*/2 */3 */4 */5 */6",
				"1,2,10-20 * * * *",
				"10-20/2 0-20/2/4 1,2,3-6/2 * *",
				"5 * * * *",
				"* 0-8 * * *",
				"* 0,4,13,16 * * *",
				"* * 15-31/2 * *",
				"* * * */4 *",
				"* * * * 0,6",
				"* * 27 * 0,6",
				"* * 7 * 0,6",
				"0-8/2,9-17/3,18-23 * * * *",
				"0,59 0,23 1,31 1,12 0,6,7",
				"0-59 0-23 1-31 1-12 0-7",
		};
		
		System.out.println("\nCommand line tests");
		for (int i=0;i<args.length;i++){
			String entry = args[i];
			testParser(entry);
		}
		
		System.out.println("TestCases");
		for (int i=0;i<testcase.length;i++){
			String entry = testcase[i];
			testParser(entry);
		}
	}
	
	private static void testParser(String entry) {
		try {
			System.out.println("\nGet entry: " + entry);
			System.out.println("\nParse use Apt crontab parser:");
			System.out.println("==============================");
			CrontabSchedule cs = CrontabSchedule.getInstance(entry);
			System.out.println(cs.toString());
			System.out.println(cs.toBString());
			System.out.println("  Current time: " + new com.ibm.wbe.utils.Date().toString());
			// A null start time makes the search begin at the current time.
			System.out.println("Next open time: " + cs.getNextTime(null, null, 0));
		} catch (CrontabParseException e) {
			System.err.println(e.toString());
			if (m_debug) e.printStackTrace();
		}
	}
	private static void testGetNextTime(String entry, String ds) {
		try {
			if (entry == null) entry = "2 2 2 2 *";
			if (ds == null) ds = "2004-02-02T02:03:28-0500";
			Date from = new com.ibm.wbe.utils.Date(ds);
			CrontabSchedule cs = CrontabSchedule.getInstance(entry);
			Date s = cs.getNextTime(from, null, 0);
			System.out.println("        from: " + from.toString());
			System.out.println("scheduled at: " + s.toString());
		} catch (CrontabParseException e) {
			System.err.println(e.toString());
			if (m_debug) e.printStackTrace();
		} catch (Throwable e) {
			System.err.println(e.toString());
			if (m_debug) e.printStackTrace();
		}
	}
}
