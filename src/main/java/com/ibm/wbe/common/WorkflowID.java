package com.ibm.wbe.common;

import java.io.Serializable;

/**
 *   Module        : EventEngine
 *   File Name     : WorkflowID.java
 */

public class WorkflowID extends GUID implements Serializable 
{

	/** the no workflow constant */
	public static final WorkflowID NOWORKFLOW = getWorkflowID("FACE");

    public WorkflowID() 
    {			
	}

	/**
	 * private constructor which sets the value of the workflowID
	 * @param workflowID - workflow identifier
	 */
	private WorkflowID(String workflowID) 
	{
		super(workflowID);
	}
		
	/**
	 * Gets an instance of a workflow id for the string given by value. The
	 * valueOf method is provided to support efficiencies which may be achieved
	 * if the representation of the workflow id is specialised in future. If the
	 * workflow id is null, the no workflow id is returned.
	 * 
	 * @param workflowID - GUID representation of the workflow id
	 * @returns workflowID for streamID
	 */
	public static final WorkflowID getWorkflowID(GUID workflowID) 
	{
		if (workflowID==null) 
		{
			// Null maps to the shared NOWORKFLOW instance. Any non-null value gets a new instance,
			// even one equal to NOWORKFLOW.
			return NOWORKFLOW;
		}
		else
		{
			// Rebuilt from the GUID's string form, so the result is a WorkflowID even when a plain
			// GUID is passed in.
			return new WorkflowID(workflowID.toString());
		}
	}

	/**
	 * Gets an instance of a workflow id for the string given by value. The
	 * valueOf method is provided to support efficiencies which may be achieved
	 * if the representation of the workflow id is specialised in future. If the
	 * workflow id is null, the no workflow id is returned.
	 * 
	 * @param workflow - string representation of the workflow id
	 * @returns workflowID for streamID
	 */
	public static final WorkflowID getWorkflowID(String workflow) 
	{
		if (workflow==null) 
		{
			return NOWORKFLOW;
		}
		else
		{
			return new WorkflowID(workflow);
		}
	}

	/**
	 * Determines whether the supplied WorkflowID equals the empty workflow id
	 * @return false if the not the empty workflow id otherwise true
	 */
	public static boolean isEmpty(WorkflowID workflowID)
	{
		// Checks identity first, then equals. A separate instance that NOWORKFLOW.equals accepts
		// therefore also counts as empty.
		return (NOWORKFLOW == workflowID) || NOWORKFLOW.equals(workflowID);
	}

	/**
	 * Determines whether this WorkflowID equals the empty workflow id
	 * @return false if the not the empty workflow id otherwise true
	 */
    public boolean isEmpty()
    {
        return (NOWORKFLOW == this) || NOWORKFLOW.equals(this);
    }
}
