package com.ibm.wbe.model;

import com.ibm.wbe.logger.Log;

import java.io.Serializable;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A Duration displays an amount of time in a convenient units format and allows
 * the user to view and set the amount of time in various units.
 **/
public class AsDuration extends AsObject implements Comparable, Serializable {
	/**
	 * Message keys such as BEER_DURATION_BAD_UNIT are resolved through this logger's resource
	 * bundle when the conversion code throws.
	 */
	private static final Logger m_logger = Logger.getLogger(AsDuration.class
			.getName(), "com.ibm.wbe.model.messages");

	/**
	 * Defines units of time measurement.
	 **/
	public static enum Unit {
		WEEKS("Weeks"), DAYS("Days"), HOURS("Hours"), MINUTES("Minutes"), SECONDS(
				"Seconds"), MILLISECONDS("Milliseconds");

		private final String m_value;

		Unit(String value) {
			m_value = value;
		}

		public String toString() {
			return m_value;
		}

		/**
		 * Matches the display labels returned by toString(), not the constant names: "Hours"
		 * matches but "HOURS" does not.
		 */
		public static Unit fromValue(String value) {
			Unit[] units = Unit.values();
			for (Unit unit : units) {
				if (unit.toString().equals(value)) {
					return unit;
				}
			}
			// Null or unknown text falls back to DAYS instead of failing. This lets fromElement
			// accept a missing "unit" attribute.
			return DAYS;
		}

	}

	/** Duration amount */
	private double m_amount;

	/** Duration units of measurement */
	private Unit m_amountUnit;

	/** Indication of duration status */
	private boolean m_enabled;

	/**
	 * Constructs a new instance of an AsDuration equal to 0 days and enabled.
	 **/
	public AsDuration() {
		initialize();
	}

	/**
	 * Overloads are chosen by argument type: new AsDuration(3) is 3 seconds, new AsDuration(3L) is
	 * 3 milliseconds, and new AsDuration(3.0) is 3 days.
	 */
	public AsDuration(double days) {
		initialize();
		set(days, AsDuration.Unit.DAYS);
	}

	public AsDuration(double value, AsDuration.Unit defaultUnit) {
		initialize();
		set(value, defaultUnit);
	}

	/**
	 * Construct a new instance of an AsDuration with weeks set to 0.
	 * 
	 * @param days the number of days for the new duration
	 * @param hours the number of hours for the new duration
	 * @param minutes the number of minutes for the new duration
	 * @param seconds the number of seconds for the new duration
	 */
	public AsDuration(int days, int hours, int minutes, int seconds) {
		// Weeks and milliseconds are passed as zero.
		this(0, days, hours, minutes, seconds, 0);
	}

	/**
	 * Construct a new instance of an AsDuration
	 * 
	 * @param weeks the number of weeks for the new duration
	 * @param days the number of days for the new duration
	 * @param hours the number of hours for the new duration
	 * @param minutes the number of minutes for the new duration
	 * @param seconds the number of seconds for the new duration
	 * @param milliseconds the number of milliseconds for the new duration
	 */
	public AsDuration(int weeks, int days, int hours, int minutes, int seconds,
			long milliseconds) {
		initialize();
		set(weeks, days, hours, minutes, seconds, milliseconds);
	}

	/**
	 * initialize() sets the unit to DAYS first, so the value is stored in days: 86,400,000 ms
	 * becomes 1.0 days.
	 */
	public AsDuration(long totalMilliseconds) {
		initialize();
		setTotalMilliseconds(totalMilliseconds);
	}

	public AsDuration(int totalSeconds) {
		initialize();
		setTotalSeconds(totalSeconds);
	}

	/**
	 * Override from Object.clone()
	 * 
	 * @return the copied instance
	 **/
	public Object clone() {
		AsDuration result = (AsDuration) super.clone();
		result.m_amount = m_amount;
		result.m_amountUnit = m_amountUnit;
		result.m_enabled = m_enabled;
		return result;
	}

	/**
	 * Erase the contents of this AsObject.
	 **/
	public void clear() {
		super.clear();
		// initialize() runs after super.clear() so the XML tag, the zero amount, the DAYS unit and
		// the enabled flag are all restored.
		initialize();
	}

	/**
	 * Initialize this instance of an AsDuration (common to all constructors)
	 **/
	private void initialize() {
		setXmlTag("duration");
		m_amount = 0.0;
		m_amountUnit = AsDuration.Unit.DAYS;
		m_enabled = true;
	}

	/**
	 * Compare one AsDuration object to another -- Implements Comparable
	 * interface
	 * 
	 * @param object the object to compare against
	 * @return a value < 0 if this is less than object, a value > 0 if this is
	 *         greater than object, or 0 if the local and other values objects
	 *         are the same
	 **/
	public int compareTo(Object object) {
		// Any other object, including null, returns -1, which ranks this duration first.
		if (object instanceof AsDuration)
			return compareTo((AsDuration) object);
		else
			return -1;
	}

	/**
	 * Compare one AsDuration object to another
	 * 
	 * @param that the object to compare against
	 * @return a value < 0 if this is less than object, a value > 0 if this is
	 *         greater than object, or 0 if the local and other values objects
	 *         are the same
	 **/
	public int compareTo(AsDuration that) {
		// Compares the lengths converted to days, whatever the stored units. The enabled flag is
		// ignored, so compareTo can return 0 where equals returns false.
		double myDays = this.getDays();
		double thisDays = that.getDays();
		if (myDays > thisDays)
			return 1;
		else if (myDays < thisDays)
			return -1;
		else
			return 0;
	}

	/**
	 * Compare two AsDurations for equality
	 * 
	 * @param object the object to compare against
	 * @return whether both the local object and other object are equal or not
	 **/
	public boolean equals(Object object) {
		if (object instanceof AsDuration)
			return equals((AsDuration) object);
		else
			return false;
	}

	/**
	 * Compare two AsDurations for equality
	 * 
	 * @param that the object to compare against
	 * @return whether both the local object and other object are equal or not
	 **/
	public boolean equals(AsDuration that) {
		// Exact double equality on the day values, so 24 hours equals 1 day. Both durations must
		// also have the same enabled flag.
		return (that != null) && (this.getDays() == that.getDays())
				&& (this.m_enabled == that.m_enabled);
	}

	/**
	 * Assign an empty duration. Note that this does not change the units
	 **/
	public void empty() {
		// The units and the enabled flag are kept. Only the amount becomes zero.
		m_amount = 0.0;
	}

	/**
	 * Returns the duration in the specified units, rounded to the given number
	 * of decimal places when that number is not negative
	 * 
	 * @param toUnit the units to return the duration in
	 * @param digits the number of decimal places to round to
	 * @return the duration amount in the specified units
	 **/
	public double get(Unit toUnit, int digits) {
		double result = this.get(toUnit);
		if (digits >= 0) {
			// Math.rint rounds halves to even: with 2 digits, 0.125 scales to 12.5, rounds to 12
			// and returns 0.12. A negative digits value returns the amount unrounded.
			double scale = Math.pow(10.0, digits);
			result = (Math.rint(result * scale) / scale);
		}
		return result;
	}

	/**
	 * Returns the duration in days
	 * 
	 * @return the duration amount in days
	 */
	public double getDays() {
		return get(AsDuration.Unit.DAYS);
	}

	/**
	 * Returns the duration in the specified units (usually the default)
	 * 
	 * @param toUnit the units to return the duration in
	 * @return the duration amount in the specified units
	 **/
	public double get(Unit toUnit) {
		return amountInUnits(this.m_amount, this.m_amountUnit, toUnit);
	}

	/**
	 * Convert an amount of time from one unit of measurement to another
	 * 
	 * @param amount the amount of time
	 * @param fromUnit the units the amount is expressed in
	 * @param toUnit the units to convert the amount to
	 **/
	static protected double amountInUnits(double amount, Unit fromUnit,
			Unit toUnit) {
		double result = 0.0;
		// Switching on a null unit throws NullPointerException before any case runs. The default
		// branches are reached only if Unit gains a constant that is not listed here.
		switch (fromUnit) {
		case WEEKS:
			switch (toUnit) {
			case WEEKS: // weeks in weeks
				result = amount;
				break;
			case DAYS: // weeks in days
				result = amount * 7.0;
				break;
			case HOURS: // weeks in hours
				result = (amount * 7.0 * 24.0);
				break;
			case MINUTES: // weeks in minutes
				result = (amount * 7.0 * 24.0 * 60.0);
				break;
			case SECONDS: // weeks in seconds
				result = (amount * 7.0 * 24.0 * 60.0 * 60.0);
				break;
			case MILLISECONDS: // weeks in milliseconds
				result = (amount * 7.0 * 24.0 * 60.0 * 60.0 * 1000.0);
				break;
			default:
				throw new IllegalArgumentException(Log.format(m_logger,
						"BEER_DURATION_BAD_UNIT"));
			}
			break;
		case DAYS:
			switch (toUnit) {
			case WEEKS: // days in weeks
				result = amount / 7.0;
				break;
			case DAYS: // days in days
				result = amount;
				break;
			case HOURS: // days in hours
				result = (amount * 24.0);
				break;
			case MINUTES: // days in minutes
				result = (amount * 24.0 * 60.0);
				break;
			case SECONDS: // days in seconds
				result = (amount * 24.0 * 60.0 * 60.0);
				break;
			case MILLISECONDS: // days in millisecond
				result = (amount * 24.0 * 60.0 * 60.0 * 1000.0);
				break;
			default:
				throw new IllegalArgumentException(Log.format(m_logger,
						"BEER_DURATION_BAD_UNIT"));
			}
			break;
		case HOURS:
			switch (toUnit) {
			case WEEKS: // hours in weeks
				result = amount / 24.0 / 7.0;
				break;
			case DAYS: // hours in days
				result = amount / 24.0;
				break;
			case HOURS: // hours in hours
				result = amount;
				break;
			case MINUTES: // hours in minutes
				result = amount * 60.0;
				break;
			case SECONDS: // hours in seconds
				result = amount * 60.0 * 60.0;
				break;
			case MILLISECONDS: // hours in milliseconds
				result = amount * 60.0 * 60.0 * 1000.0;
				break;
			default:
				throw new IllegalArgumentException(Log.format(m_logger,
						"BEER_DURATION_BAD_UNIT"));
			}
			break;
		case MINUTES:
			switch (toUnit) {
			case WEEKS: // minutes in weeks
				result = amount / 60.0 / 24.0 / 7.0;
				break;
			case DAYS: // minutes in days
				result = amount / 60.0 / 24.0;
				break;
			case HOURS: // minutes in hours
				result = amount / 60.0;
				break;
			case MINUTES: // minutes in minutes
				result = amount;
				break;
			case SECONDS: // minutes in seconds
				result = amount * 60.0;
				break;
			case MILLISECONDS: // minutes in milliseconds
				result = amount * 60.0 * 1000;
				break;
			default:
				throw new IllegalArgumentException(Log.format(m_logger,
						"BEER_DURATION_BAD_UNIT"));
			}
			break;
		case SECONDS:
			switch (toUnit) {
			case WEEKS: // seconds in weeks
				result = amount / 60.0 / 60.0 / 24.0 / 7.0;
				break;
			case DAYS: // seconds in days
				result = amount / 60.0 / 60.0 / 24.0;
				break;
			case HOURS: // seconds in hours
				result = amount / 60.0 / 60.0;
				break;
			case MINUTES: // seconds in minutes
				result = amount / 60.0;
				break;
			case SECONDS: // seconds in seconds
				result = amount;
				break;
			case MILLISECONDS:
				result = amount * 1000;
				break;
			default:
				throw new IllegalArgumentException(Log.format(m_logger,
						"BEER_DURATION_BAD_UNIT"));
			}
			break;
		case MILLISECONDS:
			switch (toUnit) {
			case WEEKS: // milliseconds in weeks
				result = amount / 1000.0 / 60.0 / 60.0 / 24.0 / 7.0;
				break;
			case DAYS: // milliseconds in days
				result = amount / 1000.0 / 60.0 / 60.0 / 24.0;
				break;
			case HOURS: // milliseconds in hours
				result = amount / 1000.0 / 60.0 / 60.0;
				break;
			case MINUTES: // milliseconds in minutes
				result = amount / 1000.0 / 60.0;
				break;
			case SECONDS: // milliseconds in seconds
				result = amount / 1000.0;
				break;
			case MILLISECONDS: // milliseconds in milliseconds
				result = amount;
				break;
			default:
				throw new IllegalArgumentException(Log.format(m_logger,
						"BEER_DURATION_BAD_UNIT"));
			}
			break;
		default:
			throw new IllegalArgumentException(Log.format(m_logger,
					"BEER_DURATION_BAD_UNIT"));
		}
		return result;
	}

	/**
	 * Calculate the number of weeks for a compound duration
	 * 
	 * @return an int containing the number of whole weeks
	 **/
	public int getNormalizedWeeks() {
		return (int) getWeeksPlus();
	}

	/**
	 * Calculate the amount of a duration expressed in weeks
	 * 
	 * @return the amount of the duration expressed in weeks, rounded to the
	 *         nearest unit of weeks
	 **/
	protected double getWeeksPlus() {
		// We add half a millisecond before the subsequent calculations so as
		// to round the final answers on the high side.
		double amount = m_amount + amountInUnits(0.5, Unit.MILLISECONDS, m_amountUnit);
		// Half a millisecond, the smallest part, expressed in the stored unit. Every normalized
		// getter below starts from this value.
		return amountInUnits(amount, m_amountUnit, Unit.WEEKS);
	}

	/**
	 * Calculate the amount of a duration remaining after the whole number of
	 * weeks have been expressed
	 * 
	 * @return a double containing the amount of time left over after weeks have
	 *         been taken out
	 **/
	protected double getWeeksRemainder() {
		// The int cast truncates toward zero. For a negative amount, the whole parts and the
		// remainders are therefore negative too.
		return (getWeeksPlus() - getNormalizedWeeks());
	}

	/**
	 * Calculate the number of days for a compound duration
	 * 
	 * @return an int containing the number of whole days
	 **/
	public int getNormalizedDays() {
		return (int) getDaysPlus();
	}

	/**
	 * Calculate the amount of a duration expressed in days
	 * 
	 * @return the amount of the duration expressed in days, rounded to the
	 *         nearest unit of days
	 **/
	protected double getDaysPlus() {
		// Each remainder calls its Plus method twice, once directly and once through the
		// normalized getter. getNormalizedMilliseconds therefore evaluates getWeeksPlus 32 times.
		return getWeeksRemainder() * 7.0;
	}

	/**
	 * Calculate the amount of a duration remaining after the whole number of
	 * days have been expressed
	 * 
	 * @return a double containing the amount of time left over after days have
	 *         been taken out
	 **/
	protected double getDaysRemainder() {
		return (getDaysPlus() - getNormalizedDays());
	}

	/**
	 * Calculate the number of hours for a compound duration
	 * 
	 * @return an int containing the number of whole hours
	 **/
	public int getNormalizedHours() {
		return (int) getHoursPlus();
	}

	/**
	 * Calculate the amount of a duration expressed in hours
	 * 
	 * @return the amount of the duration expressed in hours, rounded to the
	 *         nearest unit of hours
	 **/
	protected double getHoursPlus() {
		return getDaysRemainder() * 24.0;
	}

	/**
	 * Calculate the amount of a duration remaining after the whole number of
	 * hours have been expressed
	 * 
	 * @return a double containing the amount expressed in hours after days have
	 *         been taken out
	 **/
	protected double getHoursRemainder() {
		return (getHoursPlus() - getNormalizedHours());
	}

	/**
	 * Calculate the number of minutes for a compound duration
	 * 
	 * @return an int containing the number of whole minutes
	 **/
	public int getNormalizedMinutes() {
		return (int) getMinutesPlus();
	}

	/**
	 * Calculate the amount of a duration expressed in minutes
	 * 
	 * @return the amount of the duration expressed in minutes, rounded to the
	 *         nearest unit of minutes
	 **/
	protected double getMinutesPlus() {
		return getHoursRemainder() * 60.0;
	}

	/**
	 * Calculate the amount of a duration remaining after the whole number of
	 * minutes have been expressed
	 * 
	 * @return a double containing the amount expressed in minutes after the
	 *         remaining amount of hours have been taken out
	 **/
	protected double getMinutesRemainder() {
		return (getMinutesPlus() - getNormalizedMinutes());
	}

	/**
	 * Calculate the number of seconds for a compound duration
	 * 
	 * @return an int containing the number of whole seconds
	 **/
	public int getNormalizedSeconds() {
		return (int) getSecondsPlus();
	}

	/**
	 * Calculate the amount of a duration expressed in seconds
	 * 
	 * @return the amount of the duration expressed in seconds, rounded to the
	 *         nearest unit of seconds
	 **/
	protected double getSecondsPlus() {
		return getMinutesRemainder() * 60.0;
	}

	/**
	 * Calculate the amount of a duration remaining after the whole number of
	 * seconds have been expressed
	 * 
	 * @return a double containing the amount expressed in seconds after the
	 *         remaining amount of minutes have been taken out
	 **/
	protected double getSecondsRemainder() {
		return (getSecondsPlus() - getNormalizedSeconds());
	}

	/**
	 * Calculate the number of milliseconds for a compound duration
	 * 
	 * @return an int containing the number of whole milliseconds
	 **/
	public int getNormalizedMilliseconds() {
		return (int) getMillisecondsPlus();
	}

	/**
	 * Calculate the amount of a duration expressed in milliseconds
	 * 
	 * @return the amount of the duration expressed in milliseconds, rounded to
	 *         the nearest unit of milliseconds
	 **/
	protected double getMillisecondsPlus() {
		return getSecondsRemainder() * 1000.0;
	}

	/**
	 * Calculate the amount of a duration remaining after the whole number of
	 * milliseconds have been expressed
	 * 
	 * @return a double containing the amount expressed in milliseconds after
	 *         the remaining amount of seconds have been taken out
	 **/
	protected double getMillisecondsRemainder() {
		return (getMillisecondsPlus() - getNormalizedMilliseconds());
	}

	/**
	 * Return a long containing the amount of a duration expressed in
	 * milliseconds
	 * 
	 * @return the amount of the duration expressed in milliseconds, rounded to
	 *         the nearest unit of milliseconds
	 **/
	public long getTotalMilliseconds() {
		// Adding 0.5 and truncating rounds to nearest only for non-negative values: -1.7 ms gives
		// -1. The cast clamps to the long range on overflow.
		return (long) (get(AsDuration.Unit.MILLISECONDS) + 0.5);
	}

	/**
	 * Return an int containing the amount of a duration expressed in seconds
	 * 
	 * @return the amount of the duration expressed in seconds, rounded to the
	 *         nearest unit of seconds
	 */
	public int getTotalSeconds() {
		// The same rounding applies as for milliseconds. Values beyond the int range clamp to
		// Integer.MAX_VALUE or Integer.MIN_VALUE.
		return (int) (get(AsDuration.Unit.SECONDS) + 0.5);
	}

	/**
	 * Flag signifying whether a duration has an amount
	 * 
	 * @return Whether there is a duration amount associated with the AsDuration
	 *         or not
	 **/
	public boolean isEmpty() {
		// Only an exact zero counts as empty. A negative amount is neither empty nor valid.
		return ((m_amount == 0.0) || false);
	}

	/**
	 * Flag signifying whether a duration amount is valid or not
	 * 
	 * @return Whether there is a valid duration amount associated with the
	 *         AsDuration or not
	 **/
	public boolean isValid() {
		return (m_amount > 0.0);
	}

	/**
	 * Flag signifying whether a duration is enabled or not
	 * 
	 * @return Whether or not the duration is enabled
	 **/
	public boolean getEnabled() {
		return m_enabled;
	}

	/**
	 * Sets the enabled status of the duration
	 * 
	 * @param val sets the enabled status to the specified value
	 **/
	public void setEnabled(boolean val) {
		m_enabled = val;
	}

	/**
	 * Sets the duration amount and its units
	 * 
	 * @param amount the amount of the duration
	 * @param unit the units the amount is expressed in
	 */
	public void set(double amount, AsDuration.Unit unit) {
		// Stored without conversion. A null unit makes every later get() throw.
		m_amount = amount;
		m_amountUnit = unit;
	}

	/**
	 * Sets the duration from a number of milliseconds, keeping the current units
	 * 
	 * @param totalMilliseconds the duration in milliseconds
	 */
	public void setTotalMilliseconds(long totalMilliseconds) {
		// The current units are kept: with HOURS, 5,400,000 ms is stored as 1.5.
		this.m_amount = amountInUnits(totalMilliseconds, Unit.MILLISECONDS,
				this.m_amountUnit);
	}

	/**
	 * Sets the duration from a number of seconds, keeping the current units
	 * 
	 * @param seconds the duration in seconds
	 */
	public void setTotalSeconds(int seconds) {
		m_amount = amountInUnits(seconds, AsDuration.Unit.SECONDS,
				this.m_amountUnit);
	}

	/**
	 * Tells the AsDuration what the duration is. The units become the largest
	 * unit below which all given parts are zero.
	 * 
	 * @param weeks the amount of weeks attributed to the duration
	 * @param days the amount of days attributed to the duration
	 * @param hours the amount of hours attributed to the duration
	 * @param minutes the amount of minutes attributed to the duration
	 * @param seconds the amount of seconds attributed to the duration
	 * @param milliseconds the amount of milliseconds attributed to the duration
	 */
	public void set(int weeks, int days, int hours, int minutes, int seconds,
			long milliseconds) {
		// Accumulates from the smallest part upward, dividing the running total into the next unit
		// at each step. The unit moves up while the total is still exactly zero. So 1 day 12 hours
		// ends in HOURS, with an amount of about 36 after the conversion back from weeks.
		m_amountUnit = AsDuration.Unit.MILLISECONDS;
		m_amount = milliseconds;
		m_amount /= 1000.0;
		if (m_amount == 0.0)
			m_amountUnit = AsDuration.Unit.SECONDS;
		m_amount += seconds;
		m_amount /= 60.0;
		if (m_amount == 0.0)
			m_amountUnit = AsDuration.Unit.MINUTES;
		m_amount += minutes;
		m_amount /= 60.0;
		if (m_amount == 0.0)
			m_amountUnit = AsDuration.Unit.HOURS;
		m_amount += hours;
		m_amount /= 24.0;
		if (m_amount == 0.0)
			m_amountUnit = AsDuration.Unit.DAYS;
		m_amount += days;
		m_amount /= 7.0;
		if (m_amount == 0.0)
			m_amountUnit = AsDuration.Unit.WEEKS;
		m_amount += weeks;
		// At this point m_amount is in weeks. It is converted into the unit chosen above.
		m_amount = amountInUnits(m_amount, Unit.WEEKS, m_amountUnit);
	}

	/**
	 * Specifies the units to use for duration measurement. The current amount
	 * is converted to the specified units.
	 * 
	 * @param defaultUnit the default units of measurement
	 **/
	public void setDefaultUnit(AsDuration.Unit defaultUnit) {
		// The amount must be read while the old unit is still set. Swapping these two lines would
		// keep the number but change its meaning.
		m_amount = get(defaultUnit);
		m_amountUnit = defaultUnit;
	}

	/**
	 * Acquires the AsDuration's default units setup
	 * 
	 * @return the default units associated with the AsDuration
	 **/
	public AsDuration.Unit getDefaultUnit() {
		return m_amountUnit;
	}

	/**
	 * Populates this instance of an AsObject from an Element
	 * 
	 * @param element The XML Element that contains the values to populate this
	 *            AsObject from
	 * @return The result code indicating success or failure
	 **/
	public int fromElement(Element element) {
		int status = super.fromElement(element);
		String value = AsXmlUtils.getAttribute(element, "unit");
		// A missing or unrecognised "unit" attribute yields DAYS.
		m_amountUnit = AsDuration.Unit.fromValue(value);
		// A missing "duration" attribute reads as 0.0. This pairs with toElement, which omits a
		// zero amount.
		m_amount = AsXmlUtils.getDoubleAttribute(element, "duration", 0.0);
		m_enabled = AsXmlUtils.getBooleanAttribute(element, "enabled");
		return status;
	}

	/**
	 * Stores this AsDuration in an XML Element.
	 * 
	 * @param doc the owner document
	 * @param element the element to populate
	 **/
	public void toElement(Document doc, Element element) {
		super.toElement(doc, element);
		if (m_amountUnit != null)
			AsXmlUtils.setAttribute(element, "unit", m_amountUnit.toString());
		// A zero amount is left out of the XML. fromElement restores it through its 0.0 default.
		if (m_amount != 0.0)
			AsXmlUtils.setAttribute(element, "duration", m_amount);
		AsXmlUtils.setBooleanAttribute(element, "enabled", m_enabled);
	}

}
