/*
 * An AsException subtype whose six constructors forward unchanged to the matching AsException
 * constructor, so the int forms set a message number and the others leave it at -1.
 */
package com.ibm.wbe.common;

public class BigRedHandleException extends AsException {

	public BigRedHandleException() {
	}

	public BigRedHandleException(String msg) {
		super(msg);
	}
     
    public BigRedHandleException(String msg, int msgNum) {
	    super(msg, msgNum);
    }
	
	public BigRedHandleException(int msgNum) {
		super(msgNum);
	}
	
	public BigRedHandleException(Throwable t) {
		super(t);
	}
	
	public BigRedHandleException(String msg, Throwable t) {
		super(msg, t);
	}
}
