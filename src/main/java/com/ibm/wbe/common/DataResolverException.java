/*
 * A ProcessingException subtype whose four constructors pass the reason and cause straight to the
 * matching ProcessingException constructor.
 */
package com.ibm.wbe.common;

public class DataResolverException extends ProcessingException {

	public DataResolverException() {
	}

	public DataResolverException(String strReason) {
		super(strReason);
	}

	public DataResolverException(Throwable t) {
		super(t);
	}
	
	public DataResolverException(String strReason, Throwable t) {
		super(strReason, t);
	}
}
