package com.ibm.wbe.model;

import com.ibm.wbe.common.IStreamAffinity;
import com.ibm.wbe.common.StreamID;
import com.ibm.wbe.common.WorkflowID;
import com.ibm.wbe.common.WorkflowInfo;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.utils.Date;

import java.io.Serializable;
import java.text.ParseException;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Abstract base class for all time-based objects.  e.g. Events, Actions, Synthetic Events that 
 * are time-based.
 */
public abstract class AsTimeBasedObject
	extends RepObject
	implements Cloneable, Serializable, IStreamAffinity {

    private final static Logger m_logger = Logger.getLogger(
    		AsTimeBasedObject.class.getName(),
    		"com.ibm.wbe.model.messages");	
    
    
	/**
	 * Keep this value fixed. Changing it makes instances serialized earlier unreadable by Java
	 * serialization.
	 */
	static final long serialVersionUID = -3947988288657064059L;

	// GMT time for which time based object should became active
	private Date m_fireTime = null;

	// GMT time for which time based object should become stale
	private Date m_expireTime = null;

	// original event information (as string)
	private String m_info;

	// workflow context of the object
	private WorkflowInfo context = new WorkflowInfo();

	private int partitionID;

	/**
	 * Create an empty time based object with a new GUID and the current
	 * creation time.
	 * 
	 */
	public AsTimeBasedObject() {
		super();
		// Every new object gets its own GUID and the current creation time. The setCreateTime
		// overloads can replace the time later.
		setCreateTime();
		setGUID();
	}

	/**
	 * Return the partition id.
	 * 
	 * @return the partition id
	 */
	public int getPartitionID() {
		return partitionID;
	}

	/**
	 * Set the partition id.
	 * 
	 * @param id
	 *            the partition identifier
	 * 
	 */
	public void setPartitionID(int id) {
		partitionID = id;
	}

	/**
	 * Return the create time.
	 * 
	 * @return the create time
	 */
	public Date getCreateTime() {
		return super.getCreationTime();
	}

	/**
	 * Set the create time.
	 * 
	 */
	public void setCreateTime() {
		super.setCreationTime();
	}

	/**
	 * Set the create time.
	 * 
	 * @param t
	 *            the create time
	 * 
	 */
	public void setCreateTime(String t) {
		super.setCreationTime(t);
	}

	/**
	 * Set the create time.
	 * 
	 * @param time
	 *            the create time
	 * 
	 */
	public void setCreateTime(Date time) {
		super.setCreationTime(time);
	}

	/**
	 * Return the expire time.
	 * 
	 */
	public Date getExpireTime() {
		return m_expireTime;
	}

	/**
	 * Set the expire time.
	 * 
	 */
	public void setExpireTime(String t) {
		// A null string is ignored. An unparsable one is logged and reported, and the previous
		// expire time stays in place.
		if (t == null)
			return;
		try {
			setExpireTime(new Date(t));
		} catch (ParseException pe) {
		       Log.severe(m_logger, "BEER_ASSET_EXPIRY_TIME_PARSE_ERROR", new Object[] {this.getGUID()});
		    //Dynamic LOG: Parsing of time to expire time based object failed. GUID {0}
		    FFDC.processException(pe, AsTimeBasedObject.class.getName(), "121", this);
		}
	}

	/**
	 * Set the expire time.
	 * 
	 */
	public void setExpireTime(Date time) {
		m_expireTime = time;
	}

	/**
	 * Return the fire time.
	 * 
	 */
	public Date getFireTime() {
		return m_fireTime;
	}

	/**
	 * Set the fire time.
	 * 
	 */
	public void setFireTime(String t) {
		// A null string is ignored. An unparsable one is logged and reported, and the previous
		// fire time stays in place.
		if (t == null)
			return;
		try {
			setFireTime(new Date(t));
		} catch (ParseException pe) {
		       Log.severe(m_logger, "BEER_ASSET_FIRE_TIME_PARSE_ERROR", new Object[] {this.getGUID()});
		    //Dynamic LOG: Parsing of time to fire time based object failed. GUID {0}
		    FFDC.processException(pe, AsTimeBasedObject.class.getName(), "155", this);
		}
	}

	/**
	 * Set the fire time.
	 * 
	 */
	public void setFireTime(Date time) {
		m_fireTime = time;
	}

	/**
	 * Set the original event's information.
	 * 
	 * @param info
	 *            the original event info
	 */
	public void setInfo(String info) {
		// Not written by toElement or read by fromElement, so the info does not survive an XML
		// round trip.
		m_info = info;
	}

	/**
	 * Get the original event's information.
	 * 
	 * @return the original event info
	 */
	public String getInfo() {
		return m_info;
	}

	/**
	 * Serializes this object into the given XML element.
	 * 
	 */
	public void toElement(Document doc, Element element) {
		super.toElement(doc, element);

		// fire time is serializable
		if (m_fireTime != null) {
			// Times are written as GMT strings; fromElement parses them back with the same Date
			// class.
			AsXmlUtils.setAttribute(
					element,
					"firetime",
					m_fireTime
							.toGMTString());
		}

		// expire time is serializable
		if (m_expireTime != null) {
			AsXmlUtils.setAttribute(
					element,
					"expiretime",
					m_expireTime
							.toGMTString());
		}

		StreamID sid = context.getStreamID();
		// Stream and workflow ids are written only when non-empty. fromElement rebuilds the
		// context from whatever attributes are present.
		if (!sid.isEmpty()) {
			AsXmlUtils.setAttribute(element, "streamid", sid.toString());
		}

		WorkflowID wid = context.getWorkflowID();
		if (!wid.isEmpty()) {
			AsXmlUtils.setAttribute(element, "workflowid", wid.toString());
		}
	}

	/**
	 * Method for instantiating <code>AsObject</code> from serialized XML
	 * element.
	 * 
	 */
	public int fromElement(Element element) {
		int status = super.fromElement(element);
		String time;

		time = AsXmlUtils.getAttribute(element, "firetime");
		// A missing or empty attribute leaves the current fire time unchanged. A parse failure is
		// logged and reported and also leaves it unchanged.
		if (time != null && time.length() > 0) {
			try {
				setFireTime(new Date(
						time, 
						0));
			} catch (ParseException pe) {
		        Log.severe(m_logger, "BEER_ASSET_FIRE_TIME_PARSE_ERROR", new Object[] {this.getGUID()});			  	
			    //Dynamic LOG: Parsing of time to fire time based object failed. GUID {0}
			    FFDC.processException(pe, AsTimeBasedObject.class.getName(), "215", this);
			}
		}

		time = AsXmlUtils.getAttribute(element, "expiretime");
		// Same rules as for the fire time above.
		if (time != null && time.length() > 0) {
			try {
				setExpireTime(new Date(
						time, 0));
			} catch (ParseException pe) {
				Log.severe(m_logger, "BEER_ASSET_EXPIRY_TIME_PARSE_ERROR", new Object[] {this.getGUID()});
				//Dynamic LOG: Parsing of time to expire time based object failed. GUID {0}
				FFDC.processException(pe, AsTimeBasedObject.class.getName(), "229", this);
			}
		}

		// The context is always replaced, even when neither attribute is present, so any context
		// set before fromElement is discarded.
		context = new WorkflowInfo(AsXmlUtils.getAttribute(
				element,
				"streamid"), AsXmlUtils
				.getAttributeOrNull(element,
						"workflowid"));

		return status;
	}

	/**
	 * Returns a clone of this object.
	 * 
	 */
	public Object clone() {
		AsTimeBasedObject obj = (AsTimeBasedObject) super.clone();
		// Dates and context are cloned so the copy can change them without affecting this object.
		obj.m_fireTime = (m_fireTime != null) ? (Date) m_fireTime.clone() : null;
		obj.m_expireTime = (m_expireTime != null) ? (Date) m_expireTime
				.clone() : null;
		obj.context = (context != null) ? context.clone() : null;
		return obj;
	}

	/**
	 * Get the associated workflow information and returns it.
	 * 
	 * @return workflow information associated with this object
	 */
	public WorkflowInfo getWorkflowInfo() {
		return context;
	}

    /**
	 * Set the associated workflow information.
	 * 
	 * @param wfinfo
	 *            the workflow information
	 */
    public void setWorkflowInfo(WorkflowInfo wfinfo) {
		context = wfinfo;
	}
}
