/*
 * Exception for a missing object, built with or without a message.
 */
package com.ibm.wbe.model;

import com.ibm.wbe.common.AsException;

public class AsNoSuchObjectException extends AsException
{

	public AsNoSuchObjectException()
	{
		super();
		
	}

	public AsNoSuchObjectException(String msg)
	{
		super(msg);
		
	}

};
