package com.ibm.wbe.server.rule.schedule;

import com.ibm.wbe.common.DataResolverException;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.model.AsFieldReference;
import com.ibm.wbe.server.IEventContextBase;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;
import java.util.logging.Logger;

/** Wrapper class for a schedule which will only action at one point in time **/
public class AbsoluteSchedule implements ISchedule, Serializable {

    /**
     * Stored instances deserialize only while this value stays the same.
     */
    static final long serialVersionUID = 8375518825713054805L;
    
    // Log channel
    private static final Logger logger = Logger.getLogger(AbsoluteSchedule.class
            .getName());

    /** The time at which this guy will action **/
    private Date m_time;
    
    /** The field reference to be used to populate the schedule at runtime **/
	private AsFieldReference m_fieldReference =null;

    /**
     * Create a new AbsoluteSchedule
     * 
     * @param time expressed as the number of milliseconds since the standard base time known as "the epoch", namely January 1, 1970, 00:00:00 GMT. 
     **/
    public AbsoluteSchedule(long time) {
        m_time = new Date(time);
    }

    /**
     * Create a new AbsoluteSchedule
     * 
     * @param time 
     **/
    public AbsoluteSchedule(Date time) {
        m_time = time;
    }

    /**
     * Create a new AbsoluteSchedule
     * 
     * @param date the string rep of the date
     **/
    public  AbsoluteSchedule(String date) throws ParseException
    
    {
        m_time = new com.ibm.wbe.utils.Date(date);
    }

    /**
     * Create a new AbsoluteSchedule
     * 
     * @param fieldRef the field reference
     * 
     **/
    public  AbsoluteSchedule(AsFieldReference fieldRef)
    {
    	// m_time stays null here. The time is read from the field on each getNextTime or
    	// getPrevTime call.
    	m_fieldReference=fieldRef;
    }

    /**
     * retrieves true if the field reference exists
     * @return boolean
     **/
	public boolean isFieldRef() {
		return m_fieldReference!=null;
	}

	/**
     * Gets the rep of this schedule
     * 
     * @return the rep
     **/
    @Override
	public String toString() {
        return "at " + (isFieldRef() ? m_fieldReference.getFieldName() : m_time.toString());
    }

    /**
     * Gets the XML rep of this schedule
     * 
     * @return the xml rep
     **/
    @Override
    public String toXml() { 
        return "at='" + (isFieldRef() ? m_fieldReference.getFieldName() : m_time.toString()) + "'";
    }

    @Override
    public boolean isRecurring() {
        // An absolute schedule fires once and never repeats.
        return false;
    }

	/**
	 * Gets the next time
	 * 
	 * @param from the time from which the next schedule time should be calc'd
	 * @return the next time
	 **/
    @Override
	public Date getNextTime(Date from,IEventContextBase eContext,int idx ) throws DataResolverException {
        
        // The field reference takes precedence over m_time. idx picks which instance of the
        // containing class supplies the field value.
        if (isFieldRef())
  		    try{
    		  if( eContext==null) {
    			  Log.trace(logger, "Context not available to evaluate field-based schedule reference");
    			  // With no context the field can't be read, so null is returned instead of an
    			  // exception.
    			  return null;
    		  }
    		return new com.ibm.wbe.utils.Date( eContext.getFieldValueFromClassInstance(m_fieldReference.getContainerGUID(),idx,m_fieldReference.getFieldName(),false));
  		    }
  		    catch(ParseException pe) {
  	  	       // Wrapped so that callers only need to handle DataResolverException.
  	  	       throw new DataResolverException(pe);
  	  
  		    }
        else
           return m_time;
    }

	/** Gets the next time
	 * 
	 * @param from the time from which the next schedule time should be calc'd
	 * @param inclusive boolean specifying whether from is to be inclusive in the scheduling logic
	 * @return the next time
	 **/
    @Override
    public Date getNextTime(Date from, boolean inclusive,IEventContextBase eContext,int idx) throws DataResolverException {
        // from and inclusive are ignored, because a single point in time is both the next and the
        // previous time.
        return getNextTime(from, eContext, idx);
    }


	/** Gets the prev time
	 * 
	 * @param from the time from which the prev schedule time should be calc'd
	 * @return the prev time
	 **/
	@Override
	public Date getPrevTime(Date from,IEventContextBase eContext,int idx) throws DataResolverException {
	    
	    // Same lookup as getNextTime, so both methods return the same time.
	    if (isFieldRef())
		    try{
		      if( eContext==null) {
			      Log.trace(logger, "Context not available to evaluate field-based schedule reference");
			      return null;
		      }
		    return new com.ibm.wbe.utils.Date( eContext.getFieldValueFromClassInstance(m_fieldReference.getContainerGUID(),idx,m_fieldReference.getFieldName(),false));
		    }
		    catch(ParseException pe) {
	  	       throw new DataResolverException(pe);
		    }
	    else
	       return m_time;
	}

	
	/** Gets the prev time
	 * 
	 * @param from the time from which the prev schedule time should be calc'd
	 * @param inclusive boolean specifying whether or not the the from time should be included in the calculation
	 * @return the prev time
	 **/
	@Override
	public Date getPrevTime(Date from, boolean inclusive, IEventContextBase eContext,int idx) throws DataResolverException  {
        // from and inclusive have no effect on an absolute schedule.
        return getPrevTime(from, eContext, idx);
  	}



}
