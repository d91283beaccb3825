package com.ibm.wbe.common;

import com.ibm.wbe.db.AbstractAssetMap;
import com.ibm.wbe.utils.Date;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 *   Module        : EventEngine
 *   File Name     : Step.java
 *   Description   : Container class for a step.
 */

public class Step implements Serializable {
    static final long serialVersionUID = 4295036957663877807L;
    /** WorkflowInfo context */
    private WorkflowInfo m_context;

    /** GUID of the associated event action */
    private GUID m_eventActionAssetGUID;

    /** process time */
    private Date m_processTime;

    /** cached hash code for the step instance */
    private int m_hashCode;

    /** constructor */
    public Step(WorkflowInfo context, GUID actionAssetGUID, Date time) {
        m_context = context;
        m_eventActionAssetGUID = actionAssetGUID;
        m_processTime = time;
        // -1 marks the hash as not yet computed; hashCode fills it in lazily from the context.
        m_hashCode = -1;
    }

    /** constructor */
    public Step(AbstractAssetMap map) {
        // Set before set(map), which leaves the cache untouched, so hashCode later works from the
        // loaded context.
        m_hashCode = -1;
        set(map);
    }

    /** gets the hashcode corresponding to this object
     *  overrides Object method
     *  @return integer representation of the instance
    */
    public int hashCode() {
        // The hash uses only the context. equals also compares the action GUID, so equal steps
        // still hash alike. A context whose hash is itself -1 is simply recomputed on every call.
        if (m_hashCode == -1) {
            m_hashCode = m_context.hashCode();
        }
        return m_hashCode;
    }

    /** override of equals method of the object class
     *  @param obj object to be compared with instance
     *  @return ture if the object parameter is equal to the instance otherwise false.
    */
    public boolean equals(Object obj) {
        // The static type of m_context selects the WorkflowInfo.equals(WorkflowInfo) overload
        // here, not Object.equals.
        return (
            this == obj
                || (obj instanceof Step
                    && m_eventActionAssetGUID.equals(((Step) obj).m_eventActionAssetGUID)
                    && m_context.equals(((Step) obj).m_context)));
    }

    /** Set the value of the step data from the map 
     *  @param map composition of the step data
     */
    public void set(AbstractAssetMap map) {
        // Expects the map keys streamid, workflowid, assetid and processtime. A missing or empty
        // streamid becomes NOSTREAM, and a missing workflowid becomes NOWORKFLOW.
        String value = (String) map.get("streamid");
        m_context =
            new WorkflowInfo(
                StreamID.getStreamID(value),
                WorkflowID.getWorkflowID(
                    (String) map.get("workflowid")));
        if (m_hashCode != -1)
            m_hashCode = m_context.hashCode();
        m_eventActionAssetGUID = new GUID((String) map.get("assetid"));
        // careful might be null timestamp
        Timestamp ts = (Timestamp) map.get("processtime");
        // processtime may be absent, which leaves the process time null; toString prints NULL for
        // it.
        m_processTime = (ts != null) ? new Date(ts) : null;
    }

    /** Get the asset GUID of the event action
     * @return event action asset guid
     */
    public GUID getEventActionAssetGUID() {
        return m_eventActionAssetGUID;
    }

    /** Set the asset GUID of the event action
     * @param actionAssetGUID new event action guid
     */
    public void setEventActionAssetGUID(GUID actionAssetGUID) {
        m_eventActionAssetGUID = actionAssetGUID;
    }

    /** Get the process time
     * @return process time
     */
    public Date getProcessTime() {
        return m_processTime;
    }

    /** Set the process time
     * @param time time to process the associated step
     */
    public void setProcessTime(Date time) {
        m_processTime = time;
    }

    /** Get the workflowInfo context
     * @return workflow info data
     */
    public WorkflowInfo getWorklowInfo() {
        return m_context;
    }

    /** Set the WorkflowInfo context
     * @param context new workflow info data
     */
    public void setWorklowInfo(WorkflowInfo context) {
        m_context = context;
        // Refresh the cached hash only if it has already been computed. Otherwise hashCode derives
        // it later from the new context.
        if (m_hashCode != -1)
            m_hashCode = m_context.hashCode();
    }

    /** Get the string representation of this object
     * @return String representation of this object
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("Step ");
        sb.append("\nWorkflowInfo:");
        sb.append((m_context==null)?"NULL":m_context.toString());
        sb.append("\nEventActionAssetGUID:");
        sb.append((m_eventActionAssetGUID==null)?"NULL":m_eventActionAssetGUID.toString());
        sb.append("\nProcessTime:");
        sb.append((m_processTime==null)?"NULL":m_processTime.toString());
        return sb.toString();
    }
}
