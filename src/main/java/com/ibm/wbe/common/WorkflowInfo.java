package com.ibm.wbe.common;

import java.io.Serializable;

/**
 *   Module        : Common
 *   File Name     : WorkflowInfo.java
 *
 *   Description   : workflow info definition
 */
public class WorkflowInfo implements Serializable
{	
	private static final long serialVersionUID = 7044267993330178366L;
  private StreamID mStreamID;
  private WorkflowID mWorkflowID;

  /**
   * constructor for a WorkflowInfo
   */
  public WorkflowInfo()
  {
  	super();
  	// Starts with the shared empty ids rather than null, so hashCode, equals and toString work at
  	// once.
  	mStreamID = StreamID.NOSTREAM;
  	mWorkflowID = WorkflowID.NOWORKFLOW;
  }

  /**
   * constructor for a WorkflowInfo with stream and workflow ids specified
   *
   * @param streamID the stream id
   * @param wfID the workflow id
   */
  public WorkflowInfo( StreamID streamID, WorkflowID wfID)
  {
  	super();
  	// Ids are stored as given. A null here makes hashCode, equals and toString throw
  	// NullPointerException.
  	mStreamID = streamID;
  	mWorkflowID = wfID;
  }

  /**
   * constructor for a WorkflowInfo with stream and workflow ids specified
   *
   * @param streamID the stream id string
   * @param wfID the workflow guid string
   */
  public WorkflowInfo( String streamID, String wfID)
  {
    super();
  	// Null or empty stream text becomes NOSTREAM, and null workflow text becomes NOWORKFLOW. An
  	// over-long stream id throws IllegalArgumentException.
  	mStreamID = StreamID.getStreamID(streamID);
	mWorkflowID = WorkflowID.getWorkflowID(wfID);
  }

  /**
   *  return the stream id
   *  @return stream id
   */
  public StreamID getStreamID()
  {
    return mStreamID;
  }

  /**
   * set the stream id
   * @param streamID stream id
   */
  public void setStreamID(StreamID streamID)
  {
    mStreamID = streamID;
  }

  /**
   *  return the workflow id
   *  @return workflow id
   */
  public WorkflowID getWorkflowID()
  {
    return mWorkflowID;
  }

  /**
   * Set the workflow id
   * @param workflowID workflow id
   */
  public void setWorkflowID(WorkflowID workflowID)
  {
    mWorkflowID = workflowID;
  }

  /** check if two WorkflowInfo instances have the same values
   *  @param wfinfo instance of the WorkflowInfo to compare
   */
  public boolean equals( WorkflowInfo wfinfo)
  {
    // This overloads rather than overrides Object.equals. It is chosen only when the argument's
    // static type is WorkflowInfo, as in Step.equals; any other call gets equals(Object), which
    // delegates here. A null argument throws NullPointerException.
    return mStreamID.equals( wfinfo.mStreamID) &&
      mWorkflowID.equals( wfinfo.mWorkflowID);
  }

  /** check if the given object is a WorkflowInfo with the same values
   *  @param obj object to compare
   */
  public boolean equals( Object obj)
  {
    return obj instanceof WorkflowInfo && equals( (WorkflowInfo) obj);
  }

  /**
   * convert the WorkflowInfo content into a string
   * @return string value
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append( "(contextId:" + mWorkflowID.toString() + ",instance:" + mStreamID.toString() + ")");
    return buf.toString();
  }

  /**
   * get the hash code representation for the WorkflowInfo content
   * @return hashcode value
   */
  public int hashCode()
  {
    // XOR of the two id hashes. It matches the pairwise check in equals, so equal infos hash
    // alike.
    return mStreamID.hashCode() ^ mWorkflowID.hashCode();
  }

	/** 
	 * realisation of abstract base class method
	 * @return clone of this WorkflowInfo
	 */
	public WorkflowInfo clone()
	{
		WorkflowInfo c = new WorkflowInfo();
    // StreamID.clone returns a new StreamID with the same text and cached hash; the workflow id
    // goes through its own clone.
    c.mStreamID = (StreamID) mStreamID.clone();
    c.mWorkflowID = (WorkflowID) mWorkflowID.clone();
		return c;
	}
}
