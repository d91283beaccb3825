package com.ibm.wbe.common;

/**
 *   Description   : Base error for all exceptions thrown during the
 *					 processing of an observed event
 */
public class ProcessingException extends AsException
{
    /**
     * Creates ProcessingException with a null reason
     */
	public ProcessingException()
	{
		// Root of the event-processing exceptions. RuleException and WorkflowException extend it,
		// so catching this type also catches both of them. Every constructor forwards its
		// arguments unchanged to AsException.
		super();
	}

    /**
     * Creates ProcessingException with the message reason as specified
     * in strReason.
     *
     * @param strReason - reason for the exception
     */
	public ProcessingException(String strReason)
	{
		super(strReason);
	}
			 
    /**
     * Create a ProcessingException with the message as defined in the specified
     * Throwable<code>Throwable<code>.
     *
     * @param e throwable
     */
	public ProcessingException(Throwable e) 
	{
		super(e);
	}
	
    /**
     * Create a ProcessingException using the message passedin strReason
     * and the inner throwable passed in inner
     *
     * @param strReason - reason for the exception
     * @param inner - inner throwable
     */
	public ProcessingException(String strReason, Throwable inner)
	{
		super(strReason, inner);
	}
}
