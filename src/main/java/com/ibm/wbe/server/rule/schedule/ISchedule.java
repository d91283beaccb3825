package com.ibm.wbe.server.rule.schedule;

import com.ibm.wbe.common.DataResolverException;
import com.ibm.wbe.server.IEventContextBase;

import java.util.Date;

/**
 * ISchedule provides an abstraction of delays and timers in business rules.  This
 * is implemented by concrete ISchedule implementation classes such as DelaySchedule.
 * @see DelaySchedule - a delay time in milliseconds
 */
public interface ISchedule {

	/**
	 * Get the next time for this schedule from the provided Date.
	 */
	Date getNextTime(Date time, IEventContextBase eContext, int idx) throws DataResolverException;

	/**
	 * Get the next time for this schedule from the provided Date.
	 *
	 * @param time
	 * @param includeSelf If this value is <code>true</code> and an event
	 * is scheduled at the time <code>time</code> then <code>time</code> will be
	 * returned otherwise the next time will be returned.
	 * @return The next time the schedule will occur. <code>null</code> if the
	 * event will not take place again.
	 */
	Date getNextTime(Date time, boolean includeSelf, IEventContextBase eContext, int idx)
		throws DataResolverException;

	/**
	 * Get the previous time for this schedule from the provided Date
	 *
	 * @param time
	 * @return The previous time the schedule occurred.
	 */
	Date getPrevTime(Date time, IEventContextBase eContext, int idx) throws DataResolverException;

	/**
	 * getPrevTime.
	 */
	Date getPrevTime(Date time, boolean includeSelf, IEventContextBase eContext, int idx)
		throws DataResolverException;

	/**
	 * Whether or not the schedule will run indefinitely.
	 */
	boolean isRecurring();

	/**
	 * XML representation of a Schedule.
	 *
	 * @return A fragment of XML that represents the schedule object.
	 */
	String toXml();
}
