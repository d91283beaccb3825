package com.ibm.wbe.common;

/**
 * The exception is thrown when something goes wrong during the communication with the
 * JRuleS ruleServer.
 */
public class RuleException extends ProcessingException {

    /**
     * Creates RuleException with a null reason
     */
	public RuleException() {
		// Sits between ProcessingException and WorkflowException. A handler for this type also
		// receives WorkflowException, so catch the narrower type first when the two need different
		// handling. The constructors only forward their arguments.
		super();
	}

    /**
     * Creates a companion RuleException instance with the message reason as
     * specified in strReason.
     *
     * @param strReason - reason for the exception
     */
	public RuleException(String strReason)
	{
		super(strReason);
	}

    /**
     * Creates a companion RuleException for error e
     *
     * @param e throwable
     */
    public RuleException(Throwable e) 
	{
		super(e);
	}

    /**
     * Create a RuleException using the message passedin strReason
     * and the inner throwable passed in inner
     *
     * @param strReason - reason for the exception
     * @param inner - inner throwable
     */
	public RuleException(String strReason, Throwable inner) {
		super(strReason, inner);
	}
}
