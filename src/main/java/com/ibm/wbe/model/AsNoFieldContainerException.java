/*
 * Exception for a missing field container; each constructor passes its message, numeric message id
 * or cause unchanged to the matching AsException constructor.
 */
package com.ibm.wbe.model;

import com.ibm.wbe.common.AsException;

public class AsNoFieldContainerException extends AsException
{

	public AsNoFieldContainerException()
	{
		super();
	}

	public AsNoFieldContainerException(String message)
	{
		super(message);
	}

	/**
	 * Carries both the message text and its message id.
	 */
	public AsNoFieldContainerException(String message, int messageId)
	{
		super(message, messageId);
	}

	public AsNoFieldContainerException(int messageId)
	{
		super(messageId);
	}

	public AsNoFieldContainerException(Throwable cause)
	{
		super(cause);
	}

	public AsNoFieldContainerException(String message, Throwable cause)
	{
		super(message, cause);
	}
    
    
}
