package com.ibm.wbe.model;

import java.util.Iterator;
import java.util.ListIterator;

/**
 * Holds the iteration state over an object list.
 */
public class POSITION {
	/**
	 * Every field is public and starts null until a caller assigns it.
	 */
	public AsObjectList parentList = null;
	public Iterator keys = null;
	public Iterator values = null;
	public ListIterator list = null;
	public Iterator it = null;
}
