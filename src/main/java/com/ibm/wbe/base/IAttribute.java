/*
 * Contract for a named attribute that gives its values both as an array and as one string.
 */
package com.ibm.wbe.base;

public interface IAttribute {
	
	public String getName();

	//attribute value
	public String[] getValues();
	public String getValue();
}
