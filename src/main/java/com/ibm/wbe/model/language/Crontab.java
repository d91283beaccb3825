package com.ibm.wbe.model.language;

import java.util.Calendar;
import java.util.Date;

/**
 * Crontab representation and manipulation.
 * <p/>
 * <pre><code>minute hour day month day-of-week</code></pre>
 */
public class Crontab
		implements Cloneable {
	/** Separator used between crontab days, hours, etc. */
	private static final char DELIM_COMMA = ',';

	/** Separator used between period values. */
	private static final char DELIM_SLASH = '/';

	/** Separator used between crontab fields. */
	private static final char DELIM_SPACE = ' ';

	/** Separator used between crontab day, hour, etc. ranges. */
	private static final char DELIM_DASH = '-';

	/** Wildcard field. */
	private static final char DELIM_STAR = '*';

	/** Last day of the month specifier. */
	private static final char LETTER_LAST = 'L';

	/** Nearest weekday to the given day specifier. */
	private static final char LETTER_WEEKDAY = 'W';

	/** Separator used between crontab days, hours, etc. */
	private static final String REGX_COMMA = ",";

	/** Separator used between period values. */
	private static final String REGX_SLASH = "/";

	/** Separator used between crontab fields. */
	private static final String REGX_SPACE = " +";

	/** Separator used between crontab day, hour, etc. ranges. */
	private static final String REGX_DASH = "-";

	/** Field range representation and manipulation. */
	protected static class Range {
		/** Highest index in range. */
		protected int hi;

		/** Lowest index in range. */
		protected int lo;

		/** Index increment value. */
		protected int increment;

		/** Index upper limit. */
		protected int limit;

		/** Index lower limit. */
		protected int origin;

		/**
		 * Construct a default range.
		 */
		public Range() {
			hi = 0;
			lo = 0;
			increment = 1;
			limit = Integer.MAX_VALUE;
			origin = 0;
		}

		/**
		 * Construct a usable range.
		 * @param range range string
		 * @param origin range lower limit inclusive
		 * @param limit range upper limit exclusive
		 */
		public Range(String range,
			     int origin,
			     int limit) {
			set(range, origin, limit);
		}

		/**
		 * @return true if the range is effectively empty.
		 */
		public boolean isEmpty() {
			return (lo < 0);
		}

		/**
		 * Parse a range string into usable range.
		 * @param range range string
		 * @param rangeOrigin range lower limit inclusive
		 * @param rangeLimit range upper limit exclusive
		 * @return the range string was fully parsed
		 */
		public boolean set(String range,
				   int rangeOrigin,
				   int rangeLimit) {
			// lo of -1 marks the range empty until parsing succeeds.
			lo = -1;
			hi = -1;
			increment = 1;
			limit = rangeLimit;
			origin = rangeOrigin;

			// Derive range increment and highest & lowest range values
			String parts[] = range.split(REGX_SLASH);
			if (parts.length <= 0) {
				return false;
			}

			String period[] = parts[0].split(REGX_DASH);
			if ((period.length <= 0) || period[0].isEmpty()) {
				return false;
			}

			if (parts.length > 1) {
				increment = Integer.valueOf(parts[1]);
			}

			// A star takes the whole origin..limit-1 span, stepped by any "/n"; a dash alongside it
			// makes the result false.
			if (period[0].equals(String.valueOf(DELIM_STAR))) {
				lo = origin;
				hi = limit - 1;
				return ((parts.length <= 2) && (period.length <= 1));
			}

			lo = Integer.valueOf(period[0]);
			hi = ((period.length > 1) ? Integer.valueOf(period[1]).intValue() : lo);
			// hi is clamped to limit - 1 and the result is false. For example, weekday "7" with
			// limit 7 leaves lo 7 above hi 6, so nothing is marked. lo is not checked against
			// origin or limit.
			if (hi >= limit) {
				hi = limit - 1;
				return false;
			}

			return (parts.length <= 2) && (period.length <= 2);
		}

		/**
		 * Prints "*" only for the full span with step 1; the step is appended whenever it is above
		 * 1.
		 */
		public String toString() {
			StringBuilder rangeString = new StringBuilder();

			if (lo >= 0) {
				if ((lo == origin) && (hi == (limit - 1)) && (increment == 1)) {
					rangeString.append(DELIM_STAR);
				} else {
					rangeString.append(lo);
					if (hi != lo) {
						rangeString.append(DELIM_DASH);
						rangeString.append(hi);
					}
				}
			}
			if (increment > 1) {
				rangeString.append(DELIM_SLASH);
				rangeString.append(increment);
			}

			return rangeString.toString();
		}
	}

	/** Range depicted in minutes. */
	private boolean[] m_minutes = new boolean[60];

	/** Range depicted in hours. */
	private boolean[] m_hours = new boolean[24];

	/** Range depicted in days. */
	private boolean[] m_days = new boolean[32];

	/** Nearest weekday range depicted in days. */
	private boolean[] m_daysWeekday = new boolean[32];

	/** Range depicted in months. */
	private boolean[] m_months = new boolean[13];

	/** Range depicted in weekdays. */
	private boolean[] m_weekdays = new boolean[7];

	/** Last weekday range depicted in weekdays. */
	private boolean[] m_weekdaysLast = new boolean[7];

	/** Last day of the month specified. */
	private boolean m_dayLast = false;

	/**
	 * Construct a wildcard crontab.
	 */
	public Crontab() {
		reset(true);
	}

	/**
	 * Construct a simple crontab.
	 * @param minute minute inclusive set 0-59
	 * @param hour hour inclusive set 0-23
	 * @param day day inclusive set 1-31
	 * @param month month inclusive set 1-12
	 * @param weekday weekday inclusive set 0-6 (Sunday=0)
	 */
	public Crontab(int minute,
		       int hour,
		       int day,
		       int month,
		       int weekday) {
		set(minute, hour, day, month, weekday);
	}

	/**
	 * Construct an advanced crontab.
	 * @param minutes minutes inclusive set 0-59
	 * @param hours hours inclusive set 0-23
	 * @param days days inclusive set 1-31
	 * @param months months inclusive set 1-12
	 * @param weekdays weekdays inclusive set 0-6 (Sunday=0)
	 */
	public Crontab(int[] minutes,
		       int[] hours,
		       int[] days,
		       int[] months,
		       int[] weekdays) {
		set(minutes, hours, days, months, weekdays);
	}

	/**
	 * Construct a crontab from a crontab string.
	 * @param crontab crontab string
	 */
	public Crontab(String crontab) {
		// Fields left out stay wildcards, as in a clone.
		reset(true);
		set(crontab);
	}

	/**
	 * Deep clone this crontab for manipulation.
	 * @return clone of this crontab
	 */
	@Override
	public Object clone() {
		// The new instance starts as all wildcards, and each set is then copied by index.
		Crontab copy = new Crontab();

		copy.m_dayLast = m_dayLast;
		// With L present the day set may be empty on purpose; the false default keeps it empty
		// instead of turning it into a wildcard.
		setIndexes(
			copy.m_days, toIndexes(m_days, 1, true),
			(m_dayLast ? false : true));
		setIndexes(
			copy.m_daysWeekday, toIndexes(m_daysWeekday, 1, true),
			false);

		setIndexes(copy.m_hours, toIndexes(m_hours, 0, true), true);
		setIndexes(copy.m_minutes, toIndexes(m_minutes, 0, true), true);
		setIndexes(copy.m_months, toIndexes(m_months, 1, true), true);

		setIndexes(copy.m_weekdays, toIndexes(m_weekdays, 0, true), true);
		setIndexes(copy.m_weekdaysLast, toIndexes(m_weekdaysLast, 0, true), false);

		return copy;
	}

	/**
	 * Compare crontabs.
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object that) {
		if (that instanceof Crontab) {
			return equals((Crontab) that);
		}

		return false;
	}

	/**
	 * Compare crontabs.
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Crontab that) {
		// The five sets and the L and W flags are compared; slots below each origin are ignored.
		return (that != null)
			&& equals(m_minutes, that.m_minutes, 0)
			&& equals(m_hours, that.m_hours, 0)
			&& equals(m_days, that.m_days, 1)
			&& equals(m_months, that.m_months, 1)
			&& equals(m_weekdays, that.m_weekdays, 0)
			&& (m_dayLast == that.m_dayLast)
			&& equals(m_daysWeekday, that.m_daysWeekday, 1)
			&& equals(m_weekdaysLast, that.m_weekdaysLast, 0);
	}

	/**
	 * Retrieve the crontab's day indexes.
	 * @return array of days in the crontab or null if all days
	 */
	public int[] getDays() {
		return toIndexes(m_days, 1, true);
	}

	/**
	 * Retrieve the crontab's hour indexes.
	 * @return array of hours in the crontab or null if all hours
	 */
	public int[] getHours() {
		return toIndexes(m_hours, 0, true);
	}

	/**
	 * Retrieve the crontab's minute indexes.
	 * @return array of minutes in the crontab or all minutes
	 */
	public int[] getMinutes() {
		return toIndexes(m_minutes, 0, false);
	}

	/**
	 * Retrieve the crontab's month indexes.
	 * @return array of months in the crontab or null if all months
	 */
	public int[] getMonths() {
		return toIndexes(m_months, 1, true);
	}

	/**
	 * Retrieve the crontab's weekday indexes.
	 * @return array of weekdays in the crontab or null if all weekdays
	 */
	public int[] getWeekdays() {
		return toIndexes(m_weekdays, 0, true);
	}

	protected int lastDay(int daysInMonth) {
		return prevDay(daysInMonth, daysInMonth);
	}

	protected int lastHour() {
		return matchPrev(m_hours.length - 1, m_hours, 0);
	}

	protected int lastMinute() {
		return matchPrev(m_minutes.length - 1, m_minutes, 0);
	}

	protected int lastMonth() {
		return matchPrev(m_months.length - 1, m_months, 1);
	}

	protected int firstDay(int daysInMonth) {
		return nextDay(1, daysInMonth);
	}

	protected int firstHour() {
		return matchNext(0, m_hours, 0);
	}

	protected int firstMinute() {
		return matchNext(0, m_minutes, 0);
	}

	protected int firstMonth() {
		return matchNext(1, m_months, 1);
	}

	protected int prevDay(int day, int weekday, int daysInMonth) {
		// A day at or below zero already means "not in this month" and is passed through.
		if (day <= 0) {
			return day;
		}

		int iWeekday = wrapWeekday(weekday);
		if (weekday > m_weekdays.length) {
			return iWeekday - 7;
		}

		boolean daysWildcard = isAll(m_days, 1);
		boolean weekdaysWildcard = isAll(m_weekdays, 0);

		for (int iDay = day; iDay >= 1; iDay--) {
			if (isThisDay(iDay, iWeekday, daysInMonth, daysWildcard, weekdaysWildcard)) {
				return iDay;
			}
			iWeekday = wrapWeekday(iWeekday - 1);
		}

		// allow day or weekday wildcard to set day before or after first day
		if ((m_dayLast || !isEmpty(m_days, 1)) && !isEmpty(m_weekdays, 0)) {
			// With no match on or before day, this returns a value in -7..-1 built from the
			// weekday of the previous month's last day. Callers treat any value at or below zero
			// as a move to the previous month.
			return wrapWeekday(weekday - day) - 7;
		}

		// When either set is empty the day comes back unchanged, so the day picked by the
		// two-argument form stands.
		return day;
	}

	protected int prevDay(int day, int daysInMonth) {
		// With W, the nearest weekday can lie one day after the marked day, or two days after day
		// 1. The candidate is therefore widened forward, but never past the current day, and
		// isThisDay decides later. See isDayByDay for when the day itself stays the candidate.
		int prev = (m_dayLast && (day == daysInMonth) ? daysInMonth :
			    (isDayByDay() ? day : matchPrev(day, m_days, 1)));
		if ((prev > 0) && m_daysWeekday[prev]) {
			prev = Math.min(day, (prev == 1 ? prev + 2 : prev + 1));
		}

		return prev;
	}

	protected int prevHour(int hour) {
		return matchPrev(hour, m_hours, 0);
	}

	protected int prevMinute(int minute) {
		return matchPrev(minute, m_minutes, 0);
	}

	protected int prevMonth(int month) {
		return matchPrev(month, m_months, 1);
	}

	protected int nextDay(int day, int weekday, int daysInMonth) {
		if (day <= 0) {
			return day;
		}

		int iWeekday = wrapWeekday(weekday);
		if (weekday > m_weekdays.length) {
			return iWeekday - 7;
		}

		boolean daysWildcard = isAll(m_days, 1);
		boolean weekdaysWildcard = isAll(m_weekdays, 0);

		for (int iDay = day; iDay <= daysInMonth; iDay++) {
			if (isThisDay(iDay, iWeekday, daysInMonth, daysWildcard, weekdaysWildcard)) {
				return iDay;
			}
			iWeekday = wrapWeekday(iWeekday + 1);
		}

		// allow day or weekday wildcard to set day before or after last day
		if ((m_dayLast || !isEmpty(m_days, 1)) && !isEmpty(m_weekdays, 0)) {
			// Example: day 30 is a Tuesday (2) in a 31-day month. wrapWeekday(2 + 31 - 30 + 1) =
			// 4, a Thursday on the 1st of next month, which is returned as -3.
			return wrapWeekday(weekday + daysInMonth - day + 1) - 7;
		}

		return day;
	}

	protected int nextDay(int day, int daysInMonth) {
		// The daysInMonth + 1 limit keeps the search inside this month, e.g. 28 days for February
		// 2023.
		int next = (isDayByDay() ? (day <= daysInMonth ? day : -1) :
			    matchNext(day, m_days, 1, daysInMonth + 1));
		// L is used only when no listed day remains in this month, and it yields the month's last
		// day.
		if ((next <= 0) && m_dayLast && (day <= daysInMonth)) {
			next = daysInMonth;
		}

		if ((next > 0) && m_daysWeekday[next]) {
			// With W, the nearest weekday can lie one day before the marked day, or two days
			// before the last day of the month. The candidate is therefore pulled back, but never
			// before the starting day.
			next = Math.max(day, (next == daysInMonth ? next - 2 : next - 1));
		}

		return next;
	}

	/**
	 * With weekdays set as well as days, a day on either list matches, and a W day may move to a
	 * day before or after it; only isThisDay can tell such days, so each day stays a candidate.
	 */
	private boolean isDayByDay() {
		return (!isAll(m_weekdays, 0) && !isEmpty(m_weekdays, 0)) || !isEmpty(m_daysWeekday, 1);
	}

	protected int nextHour(int hour) {
		return matchNext(hour, m_hours, 0);
	}

	protected int nextMinute(int minute) {
		return matchNext(minute, m_minutes, 0);
	}

	protected int nextMonth(int month) {
		return matchNext(month, m_months, 1);
	}

	/**
	 * Decides whether a day matches the day and weekday sets. When both are restricted either one
	 * may match. A wildcard set contributes nothing, and every day matches only when both are
	 * wildcards. Weekday is 0-6 with Sunday=0.
	 */
	protected boolean isThisDay(int day,
				    int weekday,
				    int daysInMonth,
				    boolean daysWildcard,
				    boolean weekdaysWildcard) {
		if (!weekdaysWildcard && m_weekdays[weekday]) {
			// A weekday marked L matches only in the last seven days of the month, e.g. days 25-31
			// of a 31-day month.
			if (!m_weekdaysLast[weekday] || ((daysInMonth - day) <= 6)) {
				return true;
			}
		}

		if (!daysWildcard) {
			if (m_dayLast && (day == daysInMonth)) {
				return true;
			}
			switch (weekday) {
				// A Monday also matches when a W day fell on the Sunday before. It also matches on
				// the 3rd when day 1 is a W day, since a Saturday the 1st moves forward to Monday
				// the 3rd.
				case 1:
					if (!m_days[day] &&
					    ((day <= 1) || !m_daysWeekday[day - 1] || !m_days[day - 1]) &&
					    ((day != 3) || !m_daysWeekday[1] || !m_days[1])) {
						break;
					}
					return true;
				// A Friday also matches when a W day falls on the Saturday after. It also matches
				// two days before the month end when the last day is a W day falling on a Sunday.
				case 5:
					if (!m_days[day] &&
					    ((day >= daysInMonth) || !m_daysWeekday[day + 1] || !m_days[day + 1]) &&
					    ((day != (daysInMonth - 2)) || !m_daysWeekday[daysInMonth] || !m_days[daysInMonth])) {
						break;
					}
					return true;
				case 0:
				case 6:
					// A W day landing on a weekend never matches itself; daysWildcard is false
					// inside this block, so this returns false.
					if (m_daysWeekday[day]) {
						return weekdaysWildcard && daysWildcard;
					}
					break;
			}
			if (m_days[day]) {
				return true;
			}
		}

		return weekdaysWildcard && daysWildcard;
	}

	public boolean isAllAll() {
		return (isAll(m_minutes, 0) &&
			isAll(m_hours, 0) &&
			isAll(m_days, 1) &&
			isAll(m_months, 1) &&
			isAll(m_weekdays, 0));
	}

	public boolean isEmpty() {
		return (isEmpty(m_minutes, 0) &&
			isEmpty(m_hours, 0) &&
			isEmpty(m_days, 1) &&
			isEmpty(m_months, 1) &&
			isEmpty(m_weekdays, 0));
	}

	/**
	 * These classifications look only at which sets are wildcards.
	 */
	public boolean isDaily() {
		return (!isAll(m_minutes, 0) &&
			!isAll(m_hours, 0) &&
			isAll(m_days, 1) &&
			isAll(m_months, 1) &&
			isAll(m_weekdays, 0));
	}

	public boolean isHourly() {
		return (!isAll(m_minutes, 0) &&
			isAll(m_hours, 0) &&
			isAll(m_days, 1) &&
			isAll(m_months, 1) &&
			isAll(m_weekdays, 0));
	}

	public boolean isMonthly() {
		return (!isAll(m_minutes, 0) &&
			!isAll(m_hours, 0) &&
			!isAll(m_days, 1) &&
			isAll(m_months, 1) &&
			isAll(m_weekdays, 0));
	}

	public boolean isWeekly() {
		return (!isAll(m_minutes, 0) &&
			!isAll(m_hours, 0) &&
			isAll(m_days, 1) &&
			isAll(m_months, 1) &&
			!isAll(m_weekdays, 0));
	}

	public boolean isYearly() {
		return (!isAll(m_minutes, 0) &&
			!isAll(m_hours, 0) &&
			!isAll(m_days, 1) &&
			!isAll(m_months, 1) &&
			isAll(m_weekdays, 0));
	}

	public boolean isDays() {
		return (!isAll(m_days, 1));
	}

	public boolean isHours() {
		return (!isAll(m_hours, 0));
	}

	public boolean isMinutes() {
		return (!isAll(m_minutes, 0));
	}

	public boolean isMonths() {
		return (!isAll(m_months, 1));
	}

	public boolean isWeekdays() {
		return (!isAll(m_weekdays, 0));
	}

	public void setHourly() {
		setHourly(0);
	}

	public boolean setHourly(int minute) {
		return set(minute, -1, -1, -1, -1);
	}

	public boolean setDaily(int hour,
				int minute) {
		return set(minute, hour, -1, -1, -1);
	}

	public boolean setMonthly(int day) {
		return setMonthly(day, 0, 0);
	}

	public boolean setMonthly(int day,
				  int hour,
				  int minute) {
		return set(minute, hour, day, -1, -1);
	}

	public boolean setWeekly(int weekday) {
		return setWeekly(weekday, 0, 0);
	}

	public boolean setWeekly(int weekday,
				 int hour,
				 int minute) {
		return set(minute, hour, -1, -1, weekday);
	}

	public boolean setYearly(int month,
				 int day) {
		return setYearly(month, day, 0, 0);
	}

	public boolean setYearly(int month,
				 int day,
				 int hour,
				 int minute) {
		return set(minute, hour, day, month, -1);
	}

	public boolean set(int minute,
			   int hour,
			   int day,
			   int month,
			   int weekday) {
		// A negative value becomes null, which makes that field a wildcard; e.g. setDaily(9, 30)
		// gives "30 9 * * *".
		int minutes[] = (minute < 0 ? null : new int[]{
				minute
		});
		int hours[] = (hour < 0 ? null : new int[]{
				hour
		});
		int days[] = (day < 0 ? null : new int[]{
				day
		});
		int months[] = (month < 0 ? null : new int[]{
				month
		});
		int weekdays[] = (weekday < 0 ? null : new int[]{
				weekday
		});

		return set(minutes, hours, days, months, weekdays);
	}

	public boolean set(int[] minutes,
			   int[] hours,
			   int[] days,
			   int[] months,
			   int[] weekdays) {
		boolean success = true;

		if (!setIndexes(m_minutes, minutes, true)) {
			success = false;
		}
		if (!setIndexes(m_hours, hours, true)) {
			success = false;
		}
		if (!setIndexes(m_days, days, true)) {
			success = false;
		}
		if (!setIndexes(m_months, months, true)) {
			success = false;
		}
		if (!setIndexes(m_weekdays, weekdays, true)) {
			success = false;
		}

		return success;
	}

	/**
	 * Parses up to five space-separated fields. More than five still sets the first five but
	 * returns false. Missing minute, hour or month fields become wildcards, while missing day and
	 * weekday fields keep their current day, L, W and weekday state. Leading spaces give an empty
	 * first field, which shifts every field by one.
	 */
	public boolean set(String crontab) {
		String fields[] = crontab.split(REGX_SPACE);
		boolean success = (fields.length <= 5);

		if (!setField(m_minutes, 0, (fields.length > 0 ? fields[0] : null), true)) {
			success = false;
		}
		if (!setField(m_hours, 0, (fields.length > 1 ? fields[1] : null), true)) {
			success = false;
		}

		if (fields.length > 2) {
			StringBuilder daysField = new StringBuilder(fields[2]);
			// The lone L must be removed before setField, which would pass it to Integer.valueOf
			// and throw NumberFormatException.
			m_dayLast = isFieldLetter(LETTER_LAST, daysField);
			if (!setField(m_days, 1, setFieldLetter(LETTER_WEEKDAY, m_daysWeekday, 1, daysField.toString()),
				      !m_dayLast)) {
				success = false;
			}
		}

		if (!setField(m_months, 1, (fields.length > 3 ? fields[3] : null), true)) {
			success = false;
		}

		if (fields.length > 4) {
			// A trailing L marks the last such weekday of the month, e.g. "0L" for the last
			// Sunday.
			if (!setField(m_weekdays, 0, setFieldLetter(LETTER_LAST, m_weekdaysLast, 0, fields[4]), true)) {
				success = false;
			}
		}

		return success;
	}

	public double toDurationBeforeNow() {
		return toDurationBefore(new Date());
	}

	public double toDurationBefore(Calendar localTime) {
		return toDurationBefore(localTime.getTime());
	}

	public double toDurationBefore(Date localTime) {
		Date match = toDateBefore(localTime);

		double duration = match.getTime();
		// A zero time is the no-match value and comes back as 0. Otherwise the duration is in
		// fractional days, e.g. 36 hours gives 1.5.
		if (duration != 0) {
			duration = (localTime.getTime() - duration) / 1000 / 60 / 60 / 24;
		}

		return duration;
	}

	public Date toDateBeforeNow() {
		return toDateBefore(new Date());
	}

	public Date toDateBefore(Calendar localTime) {
		return toDateBefore(localTime.getTime());
	}

	public Date toDateBefore(Date localTime) {
		try {
			return toCalendarBefore(localTime).getTime();
		} catch (IllegalArgumentException xx) {
			// Date(0) stands for no match, and the duration methods turn it into 0.
			return new Date(0);
		}
	}

	public Calendar toCalendarBeforeNow()
			throws IllegalArgumentException {
		return toCalendarBefore(new Date());
	}

	public Calendar toCalendarBefore(Date localTime)
			throws IllegalArgumentException {
		Calendar calendar = Calendar.getInstance();

		calendar.setTime(localTime);

		return toCalendarBefore(calendar);
	}

	/**
	 * Finds the latest crontab time strictly before localTime's minute. It walks minute, hour,
	 * day, month and year in that order, and each step can borrow from the next. It throws
	 * IllegalArgumentException when no real date turns up within about eight years back.
	 */
	public Calendar toCalendarBefore(Calendar localTime)
			throws IllegalArgumentException {
		final int day = localTime.get(Calendar.DAY_OF_MONTH);
		final int hour = localTime.get(Calendar.HOUR_OF_DAY);
		final int minute = localTime.get(Calendar.MINUTE);
		final int month = (localTime.get(Calendar.MONTH) + 1);
		final int year = localTime.get(Calendar.YEAR);
		int i_day = day;
		int i_minute = minute;
		int i_hour = hour;
		int i_month = month;
		int i_year = year;

		// adjust for first crontab minute before current minute
		i_minute = prevMinute(i_minute - 1);
		if (i_minute < 0) {
			i_minute = lastMinute();
			// The borrow can make the hour -1; prevHour(-1) then returns -1 and the day is
			// borrowed in turn.
			i_hour -= 1;
		}

		// adjust for first crontab hour before current hour (if any)
		i_hour = prevHour(i_hour);
		if (i_hour < 0) {
			i_hour = lastHour();
			// Day 0 finds no match in prevDay, which moves the search to the previous month.
			i_day -= 1;
		}
		// an earlier hour ends at its last minute
		if (i_hour != hour) {
			i_minute = lastMinute();
		}

		Calendar calendar = Calendar.getInstance(localTime.getTimeZone());
		calendar.set(Calendar.MILLISECOND, 0);
		// Non-lenient, so impossible dates such as February 30 throw instead of rolling into the
		// next month, and control goes to the catch below.
		calendar.setLenient(false);
		while (true) {
			try {
				// adjust for first crontab day before current day (if any)
				calendar.set(i_year, (i_month - 1), 1, 0, 0, 0);
				// getActualMaximum gives the month length for this year, e.g. 29 for February
				// 2024.
				i_day = prevDay(i_day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

				// adjust for first crontab day before current day
				if (i_day > 0) {
					calendar.set(i_year, (i_month - 1), i_day, i_hour, i_minute, 0);
					i_day = prevDay(i_day, calendar.get(Calendar.DAY_OF_WEEK) - 1,
							calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				}

				// adjust to last crontab month before current month
				if (i_day <= 0) {
					i_month -= 1;
				}
				i_month = prevMonth(i_month);
				if (i_month < 0) {
					i_day = 0;
					i_month = lastMonth();
					i_year -= 1;
				} else if (i_month != (calendar.get(Calendar.MONTH) + 1)) {
					i_day = 0;
				}

				// adjust to first crontab day before last day previous month
				if (i_day <= 0) {
					calendar.set(i_year, (i_month - 1), 1, 0, 0, 0);
					i_day = lastDay(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

					// adjust for new crontab day before last day previous month
					calendar.set(i_year, (i_month - 1), i_day, i_hour, i_minute, 0);
					i_day = prevDay(i_day, calendar.get(Calendar.DAY_OF_WEEK) - 1,
							calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				}

				// an earlier day ends at its last hour and minute
				if ((i_day != day) || (i_month != month) || (i_year != year)) {
					i_hour = lastHour();
					i_minute = lastMinute();
				}

				// see if this crontab fell on a real calendar date like daylight savings
				calendar.set(i_year, (i_month - 1), i_day, i_hour, i_minute, 0);
				calendar.getTime();

				break;
			} catch (IllegalArgumentException xx) {
				// detect failure to find a real calendar date in reasonable time
				if ((localTime.get(Calendar.YEAR) - i_year) > 8) {
					throw xx;
				}
				// adjust for the skipped day of calendar date like daylight savings
				i_day -= 1;
			}
		}

		return calendar;
	}

	public double toDurationAfterNow() {
		return toDurationAfter(new Date());
	}

	public double toDurationAfter(Calendar localTime) {
		return toDurationAfter(localTime.getTime());
	}

	public double toDurationAfter(Date localTime) {
		Date match = toDateAfter(localTime);

		double duration = match.getTime();
		if (duration != 0) {
			duration = (duration - localTime.getTime()) / 1000 / 60 / 60 / 24;
		}

		return duration;
	}

	public Date toDateAfterNow() {
		return toDateAfter(new Date());
	}

	public Date toDateAfter(Calendar localTime) {
		return toDateAfter(localTime.getTime());
	}

	public Date toDateAfter(Date localTime) {
		try {
			return toCalendarAfter(localTime).getTime();
		} catch (IllegalArgumentException xx) {
			return new Date(0);
		}
	}

	public Calendar toCalendarAfterNow()
			throws IllegalArgumentException {
		return toCalendarAfter(new Date());
	}

	public Calendar toCalendarAfter(Date localTime)
			throws IllegalArgumentException {
		Calendar calendar = Calendar.getInstance();

		calendar.setTime(localTime);

		return toCalendarAfter(calendar);
	}

	/**
	 * Mirror of toCalendarBefore: the earliest crontab time strictly after localTime's minute,
	 * with the same eight-year bound going forward.
	 */
	public Calendar toCalendarAfter(Calendar localTime)
			throws IllegalArgumentException {
		final int day = localTime.get(Calendar.DAY_OF_MONTH);
		final int hour = localTime.get(Calendar.HOUR_OF_DAY);
		final int minute = localTime.get(Calendar.MINUTE);
		final int month = (localTime.get(Calendar.MONTH) + 1);
		final int year = localTime.get(Calendar.YEAR);
		int i_day = day;
		int i_minute = minute;
		int i_hour = hour;
		int i_month = month;
		int i_year = year;

		// adjust for first crontab minute after current minute
		i_minute = nextMinute(i_minute + 1);
		if (i_minute < 0) {
			i_minute = firstMinute();
			i_hour += 1;
		}

		// adjust for first crontab hour after current hour (if any)
		i_hour = nextHour(i_hour);
		if (i_hour < 0) {
			i_hour = firstHour();
			// A day past the month end finds no match in nextDay, which moves the search to the
			// next month.
			i_day += 1;
		}
		// a later hour starts at its first minute
		if (i_hour != hour) {
			i_minute = firstMinute();
		}

		Calendar calendar = Calendar.getInstance(localTime.getTimeZone());
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.setLenient(false);
		while (true) {
			try {
				// adjust for first crontab day after current day (if any)
				calendar.set(i_year, (i_month - 1), 1, 0, 0, 0);
				i_day = nextDay(i_day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

				// adjust for first crontab day after current day
				if (i_day > 0) {
					calendar.set(i_year, (i_month - 1), i_day, i_hour, i_minute, 0);
					i_day = nextDay(i_day, calendar.get(Calendar.DAY_OF_WEEK) - 1,
							calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				}

				// adjust to next crontab month after current month
				if (i_day <= 0) {
					i_month += 1;
				}
				i_month = nextMonth(i_month);
				if (i_month < 0) {
					i_day = 0;
					i_month = firstMonth();
					i_year += 1;
				} else if (i_month != (calendar.get(Calendar.MONTH) + 1)) {
					i_day = 0;
				}

				// adjust to first crontab day after first day next month
				if (i_day <= 0) {
					calendar.set(i_year, (i_month - 1), 1, 0, 0, 0);
					i_day = firstDay(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

					// adjust for new crontab day after  first day next month
					calendar.set(i_year, (i_month - 1), i_day, i_hour, i_minute, 0);
					i_day = nextDay(i_day, calendar.get(Calendar.DAY_OF_WEEK) - 1,
							calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				}

				// a later day starts at its first hour and minute
				if ((i_day != day) || (i_month != month) || (i_year != year)) {
					i_hour = firstHour();
					i_minute = firstMinute();
				}

				// see if this crontab fell on a real calendar date like daylight savings
				calendar.set(i_year, (i_month - 1), i_day, i_hour, i_minute, 0);
				calendar.getTime();

				break;
			} catch (IllegalArgumentException xx) {
				// detect failure to find a real calendar date in reasonable time
				if ((i_year - localTime.get(Calendar.YEAR)) > 8) {
					throw xx;
				}
				// adjust for the skipped day of calendar date like daylight savings
				i_day += 1;
			}
		}

		return calendar;
	}

	/**
	 * Get the string representation of the crontab.
	 * @return crontab string
	 */
	public String toString() {
		StringBuilder crontab = new StringBuilder();

		// appendField returns false on an empty field, so output stops at the first empty set and
		// later fields are dropped.
		if (appendField(crontab, toField(m_minutes, 0)) &&
		    appendField(crontab, toField(m_hours, 0))) {
			StringBuilder daysField = new StringBuilder(addFieldLetter(
				LETTER_WEEKDAY, m_daysWeekday, 1, toField(m_days, 1)));
			if (m_dayLast) {
				if (daysField.length() > 0) {
					daysField.append(DELIM_COMMA);
				}
				daysField.append(LETTER_LAST);
			}
			if (appendField(crontab, daysField.toString()) &&
			    appendField(crontab, toField(m_months, 1))) {
				appendField(crontab, addFieldLetter(
					LETTER_LAST, m_weekdaysLast, 0, toField(m_weekdays, 0)));
			}
		}

		return crontab.toString();
	}

	protected int wrapWeekday(int weekday) {
		// Java's % keeps the sign, so -1 stays -1 and needs +7 to become 6 (Saturday).
		weekday %= m_weekdays.length;
		if (weekday < 0) {
			weekday += 7;
		}

		return weekday;
	}

	protected static boolean appendField(StringBuilder crontab,
					     String field) {
		if (field.length() <= 0) {
			return false;
		}

		if (crontab.length() > 0) {
			crontab.append(DELIM_SPACE);
		}
		crontab.append(field);

		return true;
	}

	protected static int count(boolean[] array,
				   int origin) {
		int count = 0;

		for (int iArray = array.length; iArray-- > origin; ) {
			if (array[iArray]) {
				count += 1;
			}
		}

		return count;
	}

	protected static boolean equals(
		boolean[] first,
		boolean[] second,
		int origin) {
		if (first.length != second.length) {
			return false;
		}

		for (int iArray = first.length; iArray-- > origin; ) {
			if (first[iArray] != second[iArray]) {
				return false;
			}
		}

		return true;
	}

	protected static int hiIndex(boolean[] array,
				     int origin) {
		for (int hi = array.length; --hi >= origin; ) {
			if (array[hi]) {
				return hi;
			}
		}

		return -1;
	}

	protected static boolean isAll(boolean[] array,
				       int origin) {
		return isAll(array, origin, count(array, origin));
	}

	protected static boolean isAll(boolean[] array,
				       int origin,
				       int qTrue) {
		// Only slots from origin are counted, so slot 0 of the day and month sets never matters.
		return (array.length - origin) == qTrue;
	}

	protected static boolean isEmpty(boolean[] array,
					 int origin) {
		return loIndex(array, origin) < 0;
	}

	protected static boolean isContiguous(boolean[] array,
					      int lo,
					      int hi) {
		return isSet(array, lo, hi, 1);
	}

	protected static boolean isSet(boolean[] array,
				       int lo,
				       int hi,
				       int increment) {
		while (lo <= hi) {
			if (!array[lo]) {
				return false;
			}
			lo += increment;
		}

		return true;
	}

	protected static int loIndex(boolean[] array,
				     int origin) {
		for (; origin < array.length; origin++) {
			if (array[origin]) {
				return origin;
			}
		}

		return -1;
	}

	protected static int matchPrev(int value,
				       boolean[] array,
				       int origin) {
		return matchPrev(value, array, origin, array.length);
	}

	/**
	 * Returns the nearest set index at or below value, or -1. A value at or past limit gives -1
	 * without searching.
	 */
	protected static int matchPrev(int value,
				       boolean[] array,
				       int origin,
				       int limit) {
		if (value < limit) {
			for (int ii = value; ii >= origin; ii--) {
				if (array[ii]) {
					return ii;
				}
			}
		}

		return -1;
	}

	protected static int matchNext(int value,
				       boolean[] array,
				       int origin) {
		return matchNext(value, array, origin, array.length);
	}

	protected static int matchNext(int value,
				       boolean[] array,
				       int origin,
				       int limit) {
		// A value below origin gives -1; otherwise this returns the nearest set index from value
		// up to limit.
		if (value >= origin) {
			for (int ii = value; ii < limit; ii++) {
				if (array[ii]) {
					return ii;
				}
			}
		}

		return -1;
	}

	protected void reset(boolean all) {
		setAll(m_minutes, all);
		setAll(m_hours, all);
		setAll(m_days, all);
		setAll(m_months, all);
		setAll(m_weekdays, all);
	}

	protected static void setAll(boolean[] array,
				     boolean value) {
		for (int iArray = array.length; iArray-- > 0; ) {
			array[iArray] = value;
		}
	}

	/**
	 * Removes every entry that is just the letter, in either case, from the comma list in place,
	 * and drops empty entries. Example: "15,L" leaves "15" and returns true.
	 */
	protected static boolean isFieldLetter(char letter,
					       StringBuilder field) {
		boolean isLetter = false;

		if (field != null) {
			String ranges[] = field.toString().split(REGX_COMMA);
			field.setLength(0);

			for (int iRange = 0; iRange < ranges.length; iRange++) {
				String range = ranges[iRange];
				if (!range.isEmpty()) {
					if ((range.length() == 1) &&
					    ((range.charAt(0) == Character.toLowerCase(letter)) ||
					     (range.charAt(0) == Character.toUpperCase(letter)))) {
						isLetter = true;
					} else {
						if (field.length() > 0) {
							field.append(DELIM_COMMA);
						}
						field.append(range);
					}
				}
			}
		}

		return isLetter;
	}

	/**
	 * Clears array, then strips the letter from each entry ending in it and marks that range in
	 * array. Returns the list without letters or empty entries, or null for a null field. Example:
	 * "29W" marks 29 and returns "29".
	 */
	protected static String setFieldLetter(char letter,
					       boolean[] array,
					       int origin,
					       String field) {
		setAll(array, false);

		if (field != null) {
			String ranges[] = field.split(REGX_COMMA);
			StringBuilder builder = new StringBuilder();

			for (int iRange = 0; iRange < ranges.length; iRange++) {
				String range = ranges[iRange];
				int iEndChar = range.length() - 1;

				// ignore empty ranges
				if (iEndChar >= 0) {
					if ((range.charAt(iEndChar) == Character.toLowerCase(letter)) ||
					    (range.charAt(iEndChar) == Character.toUpperCase(letter))) {
						range = range.substring(0, iEndChar);
						setRange(array, origin, range);
					}

					if (!range.isEmpty()) {
						if (builder.length() > 0) {
							builder.append(DELIM_COMMA);
						}
						builder.append(range);
					}
				}
			}

			return builder.toString();
		}

		return null;
	}

	/**
	 * A null or empty field sets every slot to emptyDefault. Otherwise each comma range is OR-ed
	 * in, and an empty entry such as the one in "1,,3" makes the result false.
	 */
	protected static boolean setField(boolean[] array,
					  int origin,
					  String field,
					  boolean emptyDefault) {
		boolean success = true;

		if ((field == null) || field.isEmpty()) {
			setAll(array, emptyDefault);
		} else {
			setAll(array, false);
			String ranges[] = field.split(REGX_COMMA);

			for (int iRange = ranges.length; iRange-- > 0; ) {
				if (!setRange(array, origin, ranges[iRange])) {
					success = false;
				}
			}
		}

		return success;
	}

	/**
	 * Null or empty indexes set every slot, including those below the origin, to emptyDefault. An
	 * index at or past the array length is skipped and makes the result false, and a negative one
	 * throws ArrayIndexOutOfBoundsException.
	 */
	protected static boolean setIndexes(boolean[] array,
					    int[] indexes,
					    boolean emptyDefault) {
		boolean success = true;

		if ((indexes == null) || (indexes.length <= 0)) {
			setAll(array, emptyDefault);
		} else {
			setAll(array, false);

			for (int iIndex = indexes.length; iIndex-- > 0; ) {
				if (indexes[iIndex] >= array.length) {
					success = false;
				} else {
					array[indexes[iIndex]] = true;
				}
			}
		}

		return success;
	}

	protected static boolean setRange(boolean[] array,
					  int origin,
					  String rangeString) {
		Range range = new Range();
		boolean success = range.set(rangeString, origin, array.length) && (range.increment > 0);

		if ((range.lo >= 0) && (range.increment > 0)) {
			// The increment must be positive for this loop to end; hi stays below the array length
			// through the clamp in Range.set.
			while (range.lo <= range.hi) {
				array[range.lo] = true;
				range.lo += range.increment;
			}
		}

		return success;
	}

	/**
	 * Re-parses a field made by toField, splits each range into runs whose values are all marked
	 * or all unmarked in array, and appends the letter to the marked ones, e.g. "15" becomes
	 * "15W" and "14-16" with 15 marked becomes "14,15W,16".
	 */
	protected static String addFieldLetter(char letter,
					       boolean[] array,
					       int origin,
					       String field) {
		if (field != null) {
			String ranges[] = field.split(REGX_COMMA);
			StringBuilder builder = new StringBuilder();

			for (int iRange = 0; iRange < ranges.length; iRange++) {
				Range range = new Range(ranges[iRange], origin, array.length);
				int hi = range.hi;

				for (; !range.isEmpty() && (range.lo <= hi); range.lo = range.hi + 1) {
					range.hi = range.lo;
					while ((range.hi < hi) && (array[range.hi + 1] == array[range.lo])) {
						range.hi++;
					}
					if (builder.length() > 0) {
						builder.append(DELIM_COMMA);
					}
					builder.append(range);
					if (isSet(array, range.lo, range.hi, range.increment)) {
						builder.append(letter);
					}
				}
			}

			return builder.toString();
		}

		return null;
	}

	/**
	 * A contiguous set prints as "*" or "lo-hi"; anything else prints as single values, e.g.
	 * {1,2,3,7} gives "1,2,3,7". Slots below origin are ignored, and an empty set gives "".
	 */
	protected static String toField(boolean[] array,
					int origin) {
		StringBuilder buffer = new StringBuilder();

		int lo = loIndex(array, origin);
		if (lo >= 0) {
			int hi = hiIndex(array, origin);
			if (isContiguous(array, lo, hi)) {
				if ((lo == origin) &&
				    (hi == (array.length - 1))) {
					buffer.append(DELIM_STAR);
				} else {
					buffer.append(lo);
					if (lo != hi) {
						buffer.append(DELIM_DASH);
						buffer.append(hi);
					}
				}
			} else {
				buffer.append(lo);
				while (++lo <= hi) {
					if (array[lo]) {
						buffer.append(DELIM_COMMA);
						buffer.append(lo);
					}
				}
			}
		}

		return buffer.toString();
	}

	/**
	 * Returns the set indexes from origin in ascending order, or null when nullIfAll is true and
	 * every slot from origin is set.
	 */
	protected static int[] toIndexes(boolean[] array,
					 int origin,
					 boolean nullIfAll) {
		int[] indexes = null;

		int qIndexes = count(array, origin);
		if (!nullIfAll || !isAll(array, origin, qIndexes)) {
			indexes = new int[qIndexes];

			for (int iIndex = 0; origin < array.length; origin++) {
				if (array[origin]) {
					indexes[iIndex++] = origin;
				}
			}
		}

		return indexes;
	}

	public static void main(String args[]) {
		int[] minutes = new int[]{
				30
		};
		int[] hours = new int[]{
				0
		};
		int[] days = new int[]{
				1, 15
		};
		int[] months = new int[]{
				6, 7, 8
		};
		int[] weekdays = null;
		Crontab crontab = new Crontab(minutes, hours, days, months, weekdays);

		test(crontab.toString());
		test("0 12 * * 0L");
		test("0 12 * 1 0");
		test("0 12 * * *");
		test("0 12 L");
		test("0 12 29W * *");
		test("0 12 31W");
		test("0 12 1W * *");
		test("0 12 4W");
		test("0 12 29 2");
		test("0 12 30 2 *");
		test("0 12 15,30 1 *");
	}

	/**
	 * Checks that the string survives the parse, toString and clone round trips, and prints any
	 * mismatch.
	 */
	protected static Crontab test(String crontabString) {
		Crontab crontab = new Crontab(crontabString);
		if (!testTrim(crontabString).equals(testTrim(crontab.toString()))) {
			System.out.println("** \"" + crontabString + "\" toString()\n!= \"" + crontab.toString() + "\"");
		}
		if (!testTrim(crontab.toString()).equals(testTrim(crontab.clone().toString()))) {
			System.out.println("** \"" + crontabString + "\" clone()\n!= \"" + crontab.clone().toString() + "\"");
		}
		System.out.println("Before " + crontabString + " = " + crontab.toDateBeforeNow() +
				   " (" + crontab.toDurationBeforeNow() + ")");
		System.out.println("After " + crontabString + " = " + crontab.toDateAfterNow() +
				   " (" + crontab.toDurationAfterNow() + ")");

		return crontab;
	}

	/**
	 * Strips trailing stars and spaces, so "0 12 * * *" and "0 12" compare equal.
	 */
	protected static String testTrim(String crontab) {
		while (true) {
			crontab = crontab.trim();
			if (!crontab.isEmpty() && (crontab.charAt(crontab.length() - 1) == DELIM_STAR)) {
				crontab = crontab.substring(0, crontab.length() - 1);
			} else {
				return crontab;
			}
		}
	}
}
