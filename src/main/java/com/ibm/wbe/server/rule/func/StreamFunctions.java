package com.ibm.wbe.server.rule.func;

import com.ibm.wbe.common.DataResolverException;
import com.ibm.wbe.common.GUID;
import com.ibm.wbe.common.WorkflowException;
import com.ibm.wbe.common.WorkflowInfo;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.server.IEventContextBase;
import com.ibm.wbe.server.rule.schedule.AbsoluteSchedule;
import com.ibm.wbe.server.rule.schedule.DelaySchedule;
import com.ibm.wbe.server.rule.schedule.IContextCache;

import java.util.Date;
import java.util.logging.Logger;

public class StreamFunctions {
	private final IEventContextBase m_eventCtx;
	private final Date m_processTime;
	private final IContextCache m_stepTable;
	private final GUID m_id;
	private final WorkflowInfo context;

	private static final long	MILLIS_PER_SECOND	= 1000L;
	
	private static final Logger logger = Logger.getLogger(StreamFunctions.class.getName(),
			"com.ibm.wbe.server.runtime.messages");

	/**
	 * Reads process time, bundle GUID, workflow info and step table once, so every query on this
	 * instance uses the same process time. A null context is rejected before any of these reads.
	 */
	public StreamFunctions(IEventContextBase eventCtx) throws WorkflowException {
			
		if(eventCtx == null)
			throw new IllegalArgumentException(Log.format(logger, "BEER2995", new Object[]{"EventContext"}));

		m_eventCtx = eventCtx;
		m_processTime = eventCtx.getProcessTime();
		m_id = eventCtx.getEventBundleGUID();
		context = eventCtx.getWorkflowInfo();
		m_stepTable = eventCtx.getStepTable();
	}

	/**
	 * Callers pass null for a side they leave unbounded. repeats() passes null for both sides, and
	 * repeatsBefore passes null only as the start.
	 */
	private long count(GUID id, Date d1, Date d2) throws WorkflowException {
		return m_stepTable.count(id, m_id, context, m_processTime, d1, d2, m_eventCtx);
	}
	
	/**
	 * get a list of times for this step
	 * @param id GUID of the node 
	 * @return Date array
	 */
	public Date[] getStepTimes(GUID id) throws WorkflowException {
		return m_stepTable.getStepTimes(id, m_id, context, m_processTime, m_eventCtx);
	}

	/**
	 * get latest step time for this step
	 * @param id GUID of the node 
	 * @return latest Date, returns null if no occurrence was found
	 */
	public Date getLastStepTime(GUID id)  throws WorkflowException{
		// The array need not be sorted, so the whole array is scanned. Null or empty means no
		// occurrence and gives null.
		Date[] ds = getStepTimes(id);
		if (ds==null || ds.length==0)
			return null;
		Date d = ds[0];
		// Only a strictly later time replaces d, so on a tie the earliest index is kept.
		for (int i=0; i<ds.length; i++){
			if (ds[i].after(d))
				d = ds[i];
		}
		return d;
	}

	
	//-- Open Bracket Rule Functions (OBRT) --------------------------------------
	
	/** if follows step, number of times it followed;
	 ** else 0
	 */
	public long repeats(GUID id)  throws WorkflowException{
		return count(id, null, null);
	}

	/** if follows step, number of times it followed;
	 ** else 0
	 */
	public long repeats()  throws WorkflowException{
		return count(m_id, null, null);
	}

	/** number of times it followed before the supplied date/time
	 ** if the date is null, the result is 0
	 */
	public long repeatsBefore(GUID id, Date d)  throws WorkflowException{
		if (d == null) {
			return 0;
		}
		return count(id, null, d);
	}

	/** number of times it followed after the supplied date/time
	 ** if the date is null, the result is 0
	 */
	public long repeatsAfter(GUID id, Date d)  throws WorkflowException{
		if (d == null) {
			return 0;
		}
		return count(id, d, null);
	}

	/** How many times  followed within a given date range
	 ** If either date is null, the result is 0
	 */
	public long repeatsWithin(GUID id, Date d1, Date d2)  throws WorkflowException{
		if ((d1 == null) || (d2 == null)) {
			return 0;
		}
		// Reversed bounds are swapped, so (10:00, 09:00) counts the same as (09:00, 10:00).
		if (d1.after(d2)) {
			Date  d = d1;
			d1 = d2;
			d2 = d;
		}
		return count(id, d1, d2);
	}
	
	/** How many times  followed between the given date and the process time
	 ** If the date is null, the result is 0
	 */
	public long repeatsWithin(GUID id, Date d)  throws WorkflowException{
		if (d == null) {
			return 0;
		}
		// The window runs from d up to this instance's process time.
		return count(id, d, m_processTime);
	}

	/** How many times follows between the given date and the process time
	 ** If the date is null, the result is 0
	 */
	public long repeatsWithin(Date d)  throws WorkflowException{
		if (d == null) {
			return 0;
		}
		return count(m_id, d, m_processTime);
	}

	/** How many times follows within a given date range
	 ** If either date is null, the result is 0
	 */
	public long repeatsWithin(Date d1, Date d2)  throws WorkflowException{
		if ((d1 == null) || (d2 == null)) {
			return 0;
		}
		// Reversed bounds are swapped as in repeatsWithin(GUID, Date, Date).
		return repeatsWithin(m_id, d1, d2);
	}

	/** How many times follows within the delay before the supplied date
	 **/
	public long repeatsWithin(GUID id, DelaySchedule delay, Date d)  throws WorkflowException{
		if (d == null) {
			return 0;
		}
		
		Date d1 = null;
		try{
			// The window start is derived from the schedule, stepping back from d. The count then
			// covers from that start up to d.
			d1 = delay.getPrevTime(d,m_eventCtx,0);
		}catch(DataResolverException dre){
			// Schedule resolution failures surface as WorkflowException, matching the other rule
			// functions.
			throw new WorkflowException(dre);
		}
		return count(id, d1, d);
	}

	/** number of times after n seconds before now followed
	 */
	public long repeatsWithin(GUID id, DelaySchedule delay)  throws WorkflowException{
		// Ends the window at the process time.
		return repeatsWithin(id, delay, m_processTime);
	}

	/** number of times after n seconds before now followed
	 */
	public long repeatsWithin(DelaySchedule delay)  throws WorkflowException {
		return repeatsWithin(m_id, delay, m_processTime);
	}

	/** number of times after n seconds before now followed, starting from a supplied date
	 */
	public long repeatsWithin(DelaySchedule delay, Date d)  throws WorkflowException{
		if (d == null) {
			return 0;
		}
		return repeatsWithin(m_id, delay, d);
	}

	/** If follows step, true else false
	 */
	public boolean follows(GUID id)  throws WorkflowException{
	    // For this bundle's own id, the stricter own-step threshold in follows() applies instead
	    // of "> 0".
	    if (m_id.equals(id)) {
			return follows();
		} else {
			return (repeats(id) > 0);
		}
	}
	
	/** If follows step, true else false
	 * @return boolean
	 */
	public boolean follows()  throws WorkflowException{
		// For the own step, a count of 1 does not count as following; at least two recorded
		// occurrences are needed. For example, a count of 1 gives false and 2 gives true.
		return (repeats()>1);
	}

	/** If follows step between two Dates, true, else false
	 */
	private boolean followsWithin(GUID id, Date d1, Date d2)  throws WorkflowException{
		return (repeatsWithin(id, d1, d2) > 0);
	}

	/** If follows step between the Date and the process time, true, else false
	 */
	public boolean followsWithin(GUID id, Date d)  throws WorkflowException {
		return (repeatsWithin(id, d) > 0);
	}

	/** If follows step within n seconds before now, true, else false
	 */
	public boolean followsWithin(GUID id, DelaySchedule delay)  throws WorkflowException {
		return (repeatsWithin(id, delay) > 0);
	}

	/** If follows step  within n seconds before now, starting on a date, true, else false
	 */
	public boolean followsWithin(GUID id, DelaySchedule delay, Date d)  throws WorkflowException {
		return (repeatsWithin(id, delay, d) > 0);
	}


	/** If follows step between the Date and the process time, true, else false
	 */
	public boolean followsWithin(Date d)  throws WorkflowException{
		return (repeatsWithin(d) > 0);
	}

	/** If follows step between two Dates, true, else false
	 */
	public boolean followsWithin(Date d1, Date d2)  throws WorkflowException{
		return (repeatsWithin(d1, d2) > 0);
	}

	/** If follows step within n seconds before now, true, else false
	 */
	public boolean followsWithin(DelaySchedule delay)  throws WorkflowException {
		return (repeatsWithin(delay) > 0);
	}

	/** If follows step  within n seconds before now, starting on a date, true, else false
	 */
	public boolean followsWithin(DelaySchedule delay, Date d)  throws WorkflowException {
		return (repeatsWithin(delay, d) > 0);
	}

	/** If follows step after a Date, true, else false
	 */
	public boolean followsAfter(GUID id, Date d)  throws WorkflowException{
		// For the own id, the process-time-dependent threshold in followsAfter(Date) applies.
		if (m_id.equals(id)) {
			return followsAfter(d);
		} else {
			return (repeatsAfter(id, d) > 0);
		}
	}

	/** If follows step after a Date, true, else false
	 */
	public boolean followsAfter(Date d)  throws WorkflowException{
		// When the process time lies after d, one extra occurrence is required. For example, with
		// d before the process time, a count of 1 gives false. With d at or after it, a count of 1
		// gives true.
		if (m_processTime.after(d)) {
			return (repeatsAfter(m_id, d) > 1);
		} else {
			return (repeatsAfter(m_id, d) > 0);
		}
	}

	/** If follows step before a Date, true, else false
	 */
	public boolean followsBefore(GUID id, Date d)  throws WorkflowException{
		// For the own id, the threshold in followsBefore(Date) applies.
		if (m_id.equals(id)) {
			return followsBefore(d);
		} else {
			return (repeatsBefore(id, d) > 0);
		}
	}

	/** If follows step before a Date, true, else false
	 */
	public boolean followsBefore(Date d)  throws WorkflowException{
		// Mirror of followsAfter: when the process time lies before d, more than one occurrence is
		// required.
		if (m_processTime.before(d)) {
			return (repeatsBefore(m_id, d) > 1);
		} else {
			return (repeatsBefore(m_id, d) > 0);
		}
	}



	//-- "S" -  stream context of this node -------------------------------------
	public boolean followsS(GUID id) throws WorkflowException { return follows(id); }

	// "stream context of this node" follows "a node" ("any node")
	// such that it occurred after this date/time ("absolute date/time")
	//
	public boolean followsWithinS1(GUID id, Date d)
	throws WorkflowException
	{ return followsAfter(id, d); }

	/**
	 * The string is turned into a date by com.ibm.wbe.utils.Date, and any error from that
	 * conversion propagates, hence "throws Exception".
	 */
	public boolean followsWithinS1(GUID id, String s)
	throws Exception
	{ return followsWithinS1(id, new com.ibm.wbe.utils.Date(s)); }

	/**
	 * The long is given to com.ibm.wbe.utils.Date as is, and the result is compared against d.
	 */
	public boolean followsWithinS1(GUID id, long l)
	throws Exception
	{ return followsWithinS1(id, new com.ibm.wbe.utils.Date(l)); }

	// "TheStreamContextOfThisNode" follows "aNode" ("any node")
	// before this date/time ("absolute date/time")
	//
	public boolean followsWithinS2(GUID id, Date d)
	throws WorkflowException
	{ return followsBefore(id, d); }

	public boolean followsWithinS2(GUID id, String s)
	throws Exception
	{ return followsWithinS2(id, new com.ibm.wbe.utils.Date(s)); }

	public boolean followsWithinS2(GUID id, long l)
	throws Exception
	{ return followsWithinS2(id, new com.ibm.wbe.utils.Date(l)); }

	/**
	 * The double is used only to build a DelaySchedule, and the window ends at the process time.
	 */
	public boolean followsWithinS3(GUID id, double l)
	throws WorkflowException
	{
		DelaySchedule delay = new DelaySchedule(l);
		return followsWithin(id, delay);
	}

	public long repeatsWithinS1(GUID id, Date d)
	throws WorkflowException
	{
		// No date gives a count of 0, not an error.
		if(d == null) return 0;
		return repeatsAfter(id, d);
	}

	public long repeatsWithinS1(GUID id, String s)
	throws Exception
	{
		if (s == null) return 0;
		return repeatsWithinS1(id, new com.ibm.wbe.utils.Date(s));
	}

	public  long repeatsWithinS1(GUID id, long l)
	throws Exception
	{
		// A value of 0 is treated as no date and gives 0, so an instant of 0 cannot be queried
		// through this overload.
		if (l == 0) return 0;
		return repeatsWithinS1(id, new com.ibm.wbe.utils.Date(l));
	}

	// "TheStreamContextOfThisNode" repeats "aNode" ("any node")
	// before this date/time ("absolute date/time")
	//
	public long repeatsWithinS2(GUID id, Date d)
	throws WorkflowException
	{
		if (d == null) return 0;
		return repeatsBefore(id, d);
	}

	public long repeatsWithinS2(GUID id, String s)
	throws Exception
	{
		if (s == null) return 0;
		return repeatsWithinS2(id, new com.ibm.wbe.utils.Date(s));
	}

	public  long repeatsWithinS2(GUID id, long l)
	throws Exception
	{
		// As in repeatsWithinS1, 0 means no date and gives 0.
		if(l == 0) return 0;
		return repeatsWithinS2(id, new com.ibm.wbe.utils.Date(l));
	}
	
	public long repeatsWithinS3(GUID id, double l) 
	throws WorkflowException
	{
		DelaySchedule delay = new DelaySchedule(l);
		return repeatsWithin(id, delay);
	}

	//-- "S" contexts end------------------------------------------------------------

	//-- "C" -  parent (child) context of this node -------------------------------------
	public boolean followsC() throws WorkflowException { return follows(); }

	// "Context of child nodes" follows "this node" ("any node")
	// such that it occurred after this date/time ("absolute date/time")
	//
	public boolean followsWithinC1(Date d)
	throws WorkflowException
	{ return followsAfter(d); }

	/**
	 * Same conversion as followsWithinS1, but the own bundle id is always used.
	 */
	public boolean followsWithinC1(String s)
	throws Exception
	{ return followsWithinC1(new com.ibm.wbe.utils.Date(s)); }

	public boolean followsWithinC1(long l)
	throws Exception
	{ return followsWithinC1(new com.ibm.wbe.utils.Date(l)); }

	// "stream context for this parent (child) nodes" follows "this node" ("any node")
	// before this date/time ("absolute date/time")
	//
	public boolean followsWithinC2(Date d)
	throws WorkflowException
	{ return followsBefore(d); }

	public boolean followsWithinC2(String s)
	throws Exception
	{ return followsWithinC2(new com.ibm.wbe.utils.Date(s)); }

	public boolean followsWithinC2(long l)
	throws Exception
	{ return followsWithinC2(new com.ibm.wbe.utils.Date(l)); }

	/**
	 * The C variants always count this bundle's own id, m_id.
	 */
	public long repeatsWithinC1(Date d)
	throws WorkflowException
	{
		if(d==null) return 0;
		return repeatsAfter(m_id, d);
	}

	public long repeatsWithinC1(String s)
	throws Exception
	{
		if (s == null) return 0;
		return repeatsWithinC1(new com.ibm.wbe.utils.Date(s));
	}

	public  long repeatsWithinC1(long l)
	throws Exception
	{
		// 0 is treated as no date and gives 0.
		if (l == 0) return 0;
		return repeatsWithinC1(new com.ibm.wbe.utils.Date(l));
	}

	// "TheStreamContextOfThisNode" repeats "aNode" ("any node")
	// before this date/time ("absolute date/time")
	//
	public long repeatsWithinC2(Date d)
	throws WorkflowException
	{
		if(d == null) return 0;
		return repeatsBefore(m_id, d);
	}

	public long repeatsWithinC2(String s)
	throws Exception
	{
		if (s == null) return 0;
		return repeatsWithinC2(new com.ibm.wbe.utils.Date(s));
	}

	public  long repeatsWithinC2(long l)
	throws Exception
	{
		// 0 is treated as no date and gives 0.
		if (l == 0) return 0;
		return repeatsWithinC2(new com.ibm.wbe.utils.Date(l));
	}

	public long repeatsWithinC3(double l) 
	throws WorkflowException
	{
		DelaySchedule delay = new DelaySchedule(l);
		return repeatsWithin(delay);
	}
	
	public boolean followsWithinC3(double l) 
	throws WorkflowException
	{
		DelaySchedule delay = new DelaySchedule(l);
		return followsWithin(delay);
	}
	//-- "C" contexts end------------------------------------------------------------

	//-- Date Functions ---------

	public Date lastOccurrenceOf(GUID id)  throws WorkflowException{
		return getLastStepTime(id);
	}
	
	public Date lastOccurrenceOf()  throws WorkflowException{
		return getLastStepTime(m_id);
	}
	

	/**
	 * setNext Time external function
	 * calculate the next time for this step and add the schedule to the context
	 * @param id the id of the predecessor step
	 * @param delay the delay schedule  
	 */
	public void setSchedule(GUID id, DelaySchedule delay) throws WorkflowException{
		// t is null when id has no recorded times, and it is passed on to getNextTime as is.
		Date t = getLastStepTime(id);
		Date nt = null;
		try{
			nt = delay.getNextTime(t, m_eventCtx,0);
		}catch(DataResolverException dre){
			throw new WorkflowException(dre);
		}
		
		// The next time is registered as an absolute schedule on the event context, fixing the
		// instant computed here.
		m_eventCtx.setSchedule(new AbsoluteSchedule(nt));

	}

}
