/*
 * Defines an AsException subtype signalling an unsupported operation, whose constructors pass a
 * message text, a message number, a cause, or a pair of these through to AsException.
 */
package com.ibm.wbe.model;

import com.ibm.wbe.common.AsException;

/**
 * Thrown when an unsupported operation is attempted.
 */
public class AsUnsupportedOperationException extends AsException
{
	public AsUnsupportedOperationException()
	{
		super();
	}
	
	public AsUnsupportedOperationException(String msg) {
		super(msg);
	}

    public AsUnsupportedOperationException(int msgNum) 
    {
      super(msgNum);
    }
  
    public AsUnsupportedOperationException(String  msg, int msgNum) 
    {
      // Only this constructor carries both text and number; the number is applied with
      // setMessageNumber after the text constructor runs.
      super(msg);
      setMessageNumber(msgNum);
    }
      
    public AsUnsupportedOperationException(Throwable t) {
        super(t);
    }

    public AsUnsupportedOperationException(String msg, Throwable t) {
        super(msg, t);
    }		
}
