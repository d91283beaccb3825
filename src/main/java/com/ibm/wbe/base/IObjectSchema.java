/*
 * Adds lookup of other class schemas by name to a class schema, declared to throw
 * ItemNotFoundException.
 */
package com.ibm.wbe.base;

import com.ibm.wbe.utils.ItemNotFoundException;

public interface IObjectSchema extends IClassSchema {
    public IClassSchema getClassSchema(String strClassName)
    		throws ItemNotFoundException;
}
