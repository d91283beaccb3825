/*
 * Wraps a payload for a job queue, records the creation time in milliseconds and carries a GUID
 * and a durable flag. Entries sort by creation time through compareTo, while equals compares only
 * the payloads. The GUID comes from the payload when it is an IGuidObject; otherwise a fresh GUID
 * is made.
 */
package com.ibm.wbe.utils;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.common.IGuidObject;
import com.ibm.wbe.logger.Log;

import java.io.Serializable;
import java.util.logging.Logger;

/**
 * This class represents an entry in the job queue, wrapping a payload object.
 * Entries are ordered by their creation time.
 */
public class JobQueueEntry implements Serializable, Comparable, IGuidObject {
    private static final Logger m_logger = Logger.getLogger(JobQueueEntry.class.getName(), "com.ibm.wbe.utils.messages");
    
    static final long serialVersionUID = 6020363240496397225L;
    private GUID m_guid;
    private boolean m_isDurable = false;
    private long m_createTime;
    private Object m_payload = null;

    /**
     * Leaves both the payload and the GUID null.
     */
    protected JobQueueEntry() {
        m_createTime = System.currentTimeMillis();
        m_guid = null;
    }

    /**
     * Chosen when the argument's static type is IGuidObject; a null payload throws
     * NullPointerException at getGUID.
     */
    public JobQueueEntry(IGuidObject payload) {
        m_createTime = System.currentTimeMillis();
        m_payload = payload;
        m_guid = payload.getGUID();
    }

    /**
     * A null payload or one that is not an IGuidObject gets a new GUID, so the GUID is never null
     * here.
     */
    public JobQueueEntry(Object object) {
        m_createTime = System.currentTimeMillis();
        m_payload = object;
        if (m_payload != null && (m_payload instanceof IGuidObject)) {
            m_guid = ((IGuidObject) m_payload).getGUID();
        } else {
            m_guid = new GUID();
        }
    }

    /**
     * Runs the matching payload constructor first, then sets the durable flag.
     */
    public JobQueueEntry(IGuidObject object, boolean durable) {
        this(object);
        m_isDurable = durable;
    }

    public JobQueueEntry(Object object, boolean durable) {
        this(object);
        m_isDurable = durable;
    }

    public Object clone() {
        throw (new UnsupportedOperationException(
                Log.format(
                    m_logger,
                    "BEER4650",
                    new Object[] { "JobQueueEntry" })));
    }

    //
    //  IGuidObject impl
    //
    public String getName() {
        return "JobQueueEntry";
    }

    public GUID getGUID() {
        return m_guid;
    }

    public void setGUID(GUID newGUID) {
        m_guid = newGUID;
    }

    public boolean isDurable() {
        return m_isDurable;
    }

    public void setDurable(boolean durable) {
        m_isDurable = durable;
    }

    public Object getObject() {
        return m_payload;
    }

    // Overrides Object class
    public boolean equals(Object obj) {
        // GUID, creation time and durability are ignored, so two entries holding equal payloads,
        // or both holding null, compare as equal.
        if (this == obj) {
            return (true);
        }

        if (!(obj instanceof JobQueueEntry)) {
            return (false);
        }

        JobQueueEntry jqe = (JobQueueEntry) obj;

        if (m_payload == jqe.m_payload) {
            return (true);
        }

        return (m_payload != null && m_payload.equals(jqe.m_payload));
    }

    /**
     * An argument that is not a JobQueueEntry throws ClassCastException. Entries created in the
     * same millisecond compare as 0.
     */
    public int compareTo(Object o) {
        if(m_createTime < ((JobQueueEntry)o).m_createTime) return(-1);
        if(m_createTime == ((JobQueueEntry)o).m_createTime) return(0);

        return(1);
    }

    public long getCreateTime() { return m_createTime; }

    /**
     * A create time of -1 makes a cleared entry sort before any entry stamped with a real clock
     * time.
     */
    public void clear() {
        m_guid = null;
        m_createTime = -1;
        m_payload = null;
    }
}
