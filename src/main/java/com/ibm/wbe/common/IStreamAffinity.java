package com.ibm.wbe.common;

/**
 * Interface for querying the stream affinity of the implementing object.
 */
public interface IStreamAffinity 
{
    /**
     * Returns the WorkflowInfo associated with this object.
     *
     * @return The WorkflowInfo associated with this object.
     * @exception com.ibm.wbe.common.WorkflowException
     *                On a general workflow-related exception.
     */
    public WorkflowInfo getWorkflowInfo()
        throws WorkflowException;
}
