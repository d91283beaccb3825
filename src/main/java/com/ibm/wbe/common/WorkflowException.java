package com.ibm.wbe.common;

/**
 * The exception is thrown when something goes wrong during the communication with the
 * JRuleS ruleServer.
 */
public class WorkflowException extends RuleException {

    /**
     * Creates WorkflowException with a null reason
     */
	public WorkflowException() {
		super();
	}

    /**
     * Creates a companion WorkflowException instance with the message reason as
     * specified in strReason.
     *
     * @param strReason - reason for the exception
     */
	public WorkflowException(String strReason)
	{
		super(strReason);
	}

    /**
     * Creates a companion WorkflowException for error e
     *
     * @param e throwable
     */
    public WorkflowException(Throwable e) 
	{
		super(e);
	}

    /**
     * Create a WorkflowException using the message passedin strReason
     * and the inner throwable passed in inner
     *
     * @param strReason - reason for the exception
     * @param inner - inner throwable
     */
	public WorkflowException(String strReason, Throwable inner) {
		super(strReason, inner);
	}
}
