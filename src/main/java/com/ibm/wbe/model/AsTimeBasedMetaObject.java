package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.common.WorkflowInfo;
import com.ibm.wbe.db.AbstractAssetMap;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.utils.Date;

import java.sql.Timestamp;
import java.util.logging.Logger;

/**
 * Time based meta-object class.
 * 
 * 
 */
public class AsTimeBasedMetaObject extends AsMetaObject {

    private final static Logger m_logger = Logger.getLogger(
    		AsTimeBasedMetaObject.class.getName(),
    		"com.ibm.wbe.model.messages");	

    // GMT time for when the time based object should fire
    private Date m_fireTime;

    // GMT time for which time based object should expire
    private Date m_expireTime;
    
    // original event information (as string)
    private String m_info;

    // workflow context of the object
    private WorkflowInfo m_ctx;

    // partitionID of the object
    private int partitionID;

    private long m_sequence;
    
    private GUID m_orig_event_guid;
    
    /**
	 * Create an empty time based meta object.
	 * 
	 */
    public AsTimeBasedMetaObject() {
	super();
	m_info = new String();
	// -1 marks an object that was not loaded from the store. Only set(map) replaces it, from the
	// sequence column.
	m_sequence = -1;
    }

    /**
	 * Create a time based meta object from the given time based object.
	 * 
	 * @param tbo
	 *            the time based object
	 */
    public AsTimeBasedMetaObject(AsTimeBasedObject tbo) {
	super.setRepObject(tbo);

	// created object is not in persistent storage
	// so we take the sequencial identifier as -1
	m_info = new String();
	m_sequence = -1L;

	// get objects stream and workflow id's
	m_ctx = tbo.getWorkflowInfo();
	partitionID = tbo.getPartitionID();

	// if we have an asset set the fire and expire times
	// from repository object
	if (this.getRepObject() != null) {
	    // Both fields are still null here, so the Date setters take these values.
	    setFireTime(tbo.getFireTime());
	    setExpireTime(tbo.getExpireTime());
	}
    }

    /**
	 * Create a time based meta object from the given abstract asset map.
	 * 
	 * @param map
	 *            the abstract asset map to initialize this object from.
	 * 
	 */
    public AsTimeBasedMetaObject(AbstractAssetMap map) {
	super();
	m_info = new String();
	m_sequence = -1L;
	this.set(map);
    }
    
    /**
	 * Returns a clone of this object.
	 * 
	 */
    public Object clone() {
		AsTimeBasedMetaObject metaObj = (AsTimeBasedMetaObject) super.clone();
		metaObj.m_ctx = (m_ctx != null) ? m_ctx.clone() : null;
		metaObj.m_fireTime = (m_fireTime != null) ? (Date) m_fireTime.clone()
				: null;
		metaObj.m_expireTime = (m_expireTime != null) ? (Date) m_expireTime
				.clone() : null;
		metaObj.m_orig_event_guid = (m_orig_event_guid != null) ? (GUID) m_orig_event_guid.clone() : null;
		// m_info is an immutable String, so the clone shares the reference.
		metaObj.m_info = m_info;
		return metaObj;
    }
    
	/**
	 * Get the creation sequence # of this object. -1 means we don't have one,
	 * i.e. the object has not been loaded from the store.
	 * 
	 */
    public long getSequence () {
        return m_sequence;
    }
    
    /**
	 * Get the partition ID.
	 * 
	 */
    public int getPartitionID() {
	return partitionID;
    }

    /**
	 * Set the partition ID id.
	 * 
	 * @param id
	 *            the partition identifier
	 * 
	 */
    public void setPartitionID(int id) {
	partitionID = id;
    }    
    
    /**
	 * Get the workflow information.
	 * 
	 */
    public WorkflowInfo getWorkflowInfo() {
	return m_ctx;
    }

    /**
	 * Set the workflow information.
	 * 
	 * @param ctx
	 *            the workflow information
	 * 
	 */
    public void setWorkflowInfo(WorkflowInfo ctx) {
	m_ctx = ctx;
    }

    /**
	 * Set the object using the given XML serialized repository object. The
	 * resulting repository object must be a time based object; otherwise the
	 * content is cleared.
	 * 
	 * @param xml
	 *            XML serialized repository object.
	 * 
	 */
    public void setRepObject(String xml) {
	super.setRepObject(xml);

	// reset the repository object to correct classes for time based objects
	RepObject obj = getRepObject();

	// problem with xml marshaling
	if (obj == null) {
	    Log.trace(m_logger, "Error instantiating timebased object from xml.");
	    this.setContent(null);
	    return;
	}

	// make sure we have a time based object
	if (!(obj instanceof AsTimeBasedObject)) {
	    Log.trace(m_logger, "XML Content did not result in an AsTimeBasedObject.");
	    obj = null;
	    this.setContent(null);
	    return;
	}

	// Passes the original event GUID held here on to the event, so it has to be set on this object
	// before the content is applied.
	if (obj instanceof AsTimeBasedEvent)
		((AsTimeBasedEvent)obj).setOrigEventGUID(m_orig_event_guid);	
	
	// fill in the time based object information that is not part of the
	// XML content
	AsTimeBasedObject tbo = (AsTimeBasedObject) obj;
	this.setFireTime(tbo.getFireTime());
	this.setExpireTime(tbo.getExpireTime());
    }

    /**
	 * Set the time at which the api would like to have the time based object
	 * fired.
	 * 
	 */
    public void setFireTime(Timestamp ts) {
	// ts must not be null. Unlike the Date overload, this always overwrites the current fire time.
	m_fireTime = new Date(ts.getTime(), 0);
    }

    /**
	 * Set the time at which the api would like to have the time based object
	 * fired, unless it is already set.
	 * 
	 */
    public void setFireTime(Date fireTime) {
	// The first non-null value wins. Once the fire time is set, later calls are ignored, including
	// calls with null. To replace the time, use the Timestamp overload.
	if (m_fireTime == null) {
	    m_fireTime = fireTime;
	}
    }

    /**
	 * Get the time at which the api would like to have the time based object
	 * fired.
	 * 
	 */
    public Date getFireTime() {
	return m_fireTime;
    }

    public void setOrigEventGuid(GUID ev) {
	m_orig_event_guid = ev;
    }

    public GUID getOrigEventGuid() {
		return m_orig_event_guid;
    }
    
    /**
	 * Set the time at which the api would like to have the time based object
	 * expired.
	 * 
	 */
    public void setExpireTime(Timestamp ts) {
	// ts must not be null. This always overwrites the current expire time.
	m_expireTime = new Date(ts.getTime(), 0);
    }

    /**
	 * Set the time at which the api would like to have the time based object
	 * expired, unless it is already set.
	 * 
	 */
    public void setExpireTime(Date date) {
	// Same first-value-wins rule as setFireTime(Date).
	if (m_expireTime == null) {
	    m_expireTime = date;
	}
    }

    /**
	 * Get the time at which the api would like to have the time based object
	 * expired.
	 * 
	 */
    public Date getExpireTime() {
	return m_expireTime;
    }

	/**
	 * Fill in the properties of this object from the abstract asset map.
	 * Generally, this function is used to access information persisted for the
	 * given object.
	 * 
	 * @param map
	 *            the abstract asset map to fill in from
	 * 
	 */
    public void set(AbstractAssetMap map) {
	String tmp;
	Timestamp date;
    	Long sequence;
    	

	// set the guid from the map
	setGUID(new GUID((String) map.get("id")));

	// set the type from the map if the map has one
	Integer type = (Integer) map.get("type");
	if (type != null) {
	    setType(type.intValue());
	    type = null;
	}

	// set the stream and workflow id's if available in map
	tmp = (String) map.get("streamid");
	// Workflow info is built only when a stream id is present; the workflow id may still be null.
	if (tmp != null) {
	    String tmp2 = (String) map.get("workflowid");
	    setWorkflowInfo(new WorkflowInfo(tmp, tmp2));
	}

	// set the fire time from the map if the map has one
	date = (Timestamp) map.get("firetime");
	// Map columns go through the Timestamp setters, which always overwrite. The later setRepObject
	// call uses the Date setters, which keep an existing value, so these column times win over any
	// times inside the XML content.
	if (date != null) {
	    setFireTime(date);
	    date = null;
	}

	// set the expire time from the map if the map has one
	date = (Timestamp) map.get("expiretime");
	if (date != null) {
	    setExpireTime(date);
	    date = null;
	}

	// set the create time from the map if the map has one
	date = (Timestamp) map.get("createtime");
	if (date != null) {
	    setCreationTime(date);
	    date = null;
	}

	// Must run before the content is applied below. setRepObject copies m_orig_event_guid into an
	// AsTimeBasedEvent, so setting the GUID afterwards would leave the event without it.
	tmp = (String) map.get("event_inst");
	if (tmp != null)
		this.setOrigEventGuid(new GUID(tmp));
	
	// set the content if available in map
	tmp = (String) map.get("content");
	if (tmp != null) {
	    this.setRepObject(tmp);
	} else {
	    Log.trace(m_logger, "Content is null.");
	}

	sequence = (Long) map.get("sequence");
	if (sequence != null) {
	    m_sequence = sequence.longValue();
	}
	
	// the info column holds the partition id
	tmp = (String) map.get("info");	
	// An empty info value maps to partition 0. A non-numeric value makes Integer.parseInt throw
	// NumberFormatException, but the fields set earlier in this method stay in place.
	if (tmp != null) {
	    if (tmp.length() == 0)
			partitionID = 0;
	    else 
	        partitionID = Integer.parseInt(tmp);    	
	}
	
	tmp = null;
    }
}
