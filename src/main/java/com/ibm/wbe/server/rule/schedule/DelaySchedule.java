package com.ibm.wbe.server.rule.schedule;

import com.ibm.wbe.common.DataResolverException;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.model.AsFieldReference;
import com.ibm.wbe.server.IEventContextBase;
import com.ibm.wbe.utils.WhGlobalResources;

import java.util.Date;
import java.util.logging.Logger;

/**
 * DelaySchedule represents a delayed ISchedule object
 * 
 */
public class DelaySchedule implements ISchedule {
	private static final Logger logger = Logger.getLogger(DelaySchedule.class.getName());

	//this is minutes
	/**
	 * DEFAULT_UNIT.
	 */
	public static final long DEFAULT_UNIT = 60000L;
	/**
	 * Milliseconds per whole-number delay unit, read once at class load from UNIT_PROP. A missing
	 * or non-numeric property gives DEFAULT_UNIT, one minute, so a delay of 5 becomes 300000 ms.
	 */
	private static long s_unit;

	// m_fieldRef maybe a field reference. This case
	// the delay time will be set at runtime by passing in a
	// wg object.
	private AsFieldReference m_fieldRef = null;

	/**
	 * 24 * 60 * 60 * 1000. Fractional delays always count in days, whatever s_unit is, so 0.5
	 * gives 43200000 ms.
	 */
	private static final long DEFAULT_UNIT_PER_DAY = 86400000L;

	/**
	 * The unit of time that JobTrigger will use when delay trigger option is used.
	 */
	public static final String UNIT_PROP = "as.rule.schedule.delay.unit";

	static {
		String uStr = WhGlobalResources.getProperty(UNIT_PROP);
		if (uStr != null) {
			try {
				s_unit = Long.parseLong(uStr);
			} catch (NumberFormatException nfe) {
				s_unit = DEFAULT_UNIT;
			}
		} else {
			s_unit = DEFAULT_UNIT;
		}
	}
	private long m_delay;

	/**
	 * DelaySchedule Constructor
	 */
	public DelaySchedule(long delay) {
		setDelay(delay);
	}

	/**
	 * Alternate DelaySchedule constructor that accepts a double value. This value is interpreted to be
	 * number of days */
	public DelaySchedule(double delay) {
		setDelay(delay);
	}

	public DelaySchedule(String delay) {
		// A decimal point picks the day-based path, so "2" means 2 * s_unit ms but "2.0" means two
		// days. Text that fails to parse throws NumberFormatException.
		if (delay.indexOf('.') >= 0) { // it's float
			setDelay(Double.parseDouble(delay));
		} else { // it's long
			setDelay(Long.parseLong(delay));
		}
	}

	public DelaySchedule(AsFieldReference fieldRef) {
		m_fieldRef = fieldRef;
	}

	/**
	 * Sets the delay time of this DelaySchedule.
	 */
	public void setDelay(long delay) {
		m_delay = delay * s_unit;
	}

	/**
	 * Sets the delay time of this DelaySchedule. The input delay value is interpreted to be in fractional
	 * number of days */
	public void setDelay(double delay) {
		// Rounded to the nearest millisecond.
		m_delay = Math.round(DEFAULT_UNIT_PER_DAY * delay);
	}

	/**
	 * Get the unit in which delay time is. This value can be set through property "as.rule.schedule.delay.unit".
	 */
	public static long getUnit() {
		return s_unit;
	}

	/**
	 * @see com.ibm.wbe.server.rule.schedule.ISchedule#isRecurring()
	 */
	@Override
	public boolean isRecurring() {
		return false;
	}

	/** Indicates if delay time is a field reference or not. */
	public boolean isFieldRef() {
		return (m_fieldRef != null);
	}

	/**
	 * @see com.ibm.wbe.server.rule.schedule.ISchedule#getNextTime(Date, IEventContextBase, int)
	 */
	@Override
	public Date getNextTime(Date from, IEventContextBase eContext, int idx) throws DataResolverException {
		if (from == null)
			from = new Date();

		// Work on a copy so the caller's Date is not changed.
		Date nd = (Date) from.clone();
		if (isFieldRef()) {
			if (eContext == null) {
				Log.trace(logger, "Context not available to evaluate field-based schedule reference");
				// A field-based delay cannot be resolved without a context, so the caller gets
				// null rather than an exception.
				return null;
			}

			// Get the current value
			String fieldRes =
				eContext.getFieldValueFromClassInstance(
					m_fieldRef.getContainerGUID(),
					idx,
					m_fieldRef.getFieldName(),
					false);
			double ddelay = 0;
			// A missing field value means no delay, and the result equals from. The field is
			// always read as days, never in s_unit. Non-numeric text throws NumberFormatException.
			if (fieldRes == null)
				ddelay = 0;
			else
				ddelay = Double.parseDouble(fieldRes);
			long delay = Math.round(DEFAULT_UNIT_PER_DAY * ddelay);
			nd.setTime(nd.getTime() + delay);
		} else {
			nd.setTime(nd.getTime() + m_delay);
		}
		return nd;
	}

	/**
	 * @see com.ibm.wbe.server.rule.schedule.ISchedule#getPrevTime(Date, IEventContextBase, int)
	 */
	@Override
	public Date getPrevTime(Date from, IEventContextBase eContext, int idx) throws DataResolverException {
		if (from == null)
			from = new Date();
		Date nd = (Date) from.clone();

		if (isFieldRef()) {
			if (eContext == null) {
				Log.trace(logger, "Context not available to evaluate field-based schedule reference");
				return null;
			}

			// Get the current value
			String fieldRes =
				eContext.getFieldValueFromClassInstance(
					m_fieldRef.getContainerGUID(),
					idx,
					m_fieldRef.getFieldName(),
					false);
			// a missing field value counts as no delay
			double ddelay = (fieldRes == null) ? 0 : Double.parseDouble(fieldRes);
			long delay = Math.round(DEFAULT_UNIT_PER_DAY * ddelay);
			// Subtracts the same day-based amount that getNextTime adds.
			nd.setTime(nd.getTime() - delay);
		} else {
			nd.setTime(nd.getTime() - m_delay);
		}
		return nd;
	}

	/**
	 * includeSelf is ignored because a delay has only one occurrence.
	 */
	@Override
	public Date getNextTime(Date time, boolean includeSelf, IEventContextBase eContext, int idx) throws DataResolverException {
		return getNextTime(time, eContext, idx);
	}

	@Override
	public Date getPrevTime(
		Date time,
		boolean includeSelf,
		IEventContextBase eContext,
		int idx)
		throws DataResolverException {
		return getPrevTime(time, eContext, idx);
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// For a field-reference schedule m_delay stays 0, so this text and toXml show no delay.
		return "Delay " + m_delay + " milliseconds";
	}

	/**
	 * Return an XML fragment representing this DelaySchedule
	 * 
	 */
	@Override
	public String toXml() {
		return "delay='" + m_delay + "'";
	}

}
