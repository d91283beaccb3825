/*
 * Signals attribute schema errors; each of the four constructors passes its message and cause
 * unchanged to AsException, so the message number stays -1.
 */
package com.ibm.wbe.base;

import com.ibm.wbe.common.AsException;

public class AttributeSchemaException extends AsException {
	
	public AttributeSchemaException(){
		super();
	}
	
	public AttributeSchemaException(Throwable t){
		super(t);
	}
	
	public AttributeSchemaException(String msg){
		super(msg);
	}
	
	public AttributeSchemaException(String msg, Throwable t){
		super(msg,t);
	}

}
