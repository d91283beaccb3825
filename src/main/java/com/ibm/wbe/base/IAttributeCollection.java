/*
 * Contract for an object that holds attributes: three array getters (plain, extended,
 * operational), lookup of one attribute by name, methods to add, remove and replace values, and
 * access to the object's schema and to a case-insensitive AttributeMap.
 */
package com.ibm.wbe.base;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.utils.ItemNotFoundException;

public interface IAttributeCollection {
    
    public IAttribute[] getAttributes();

    public IAttribute[] getExtendedAttributes();

    public IAttribute[] getOperAttributes();

    public IAttribute getAttribute(String strAttrName);
    
    public  IAttribute addAttribute(String strAttrName, String strVal)throws AttributeSchemaException;

    public void removeAttribute(String strAttrName);
    
    public void removeAttributeValue(String strAttrName, String strVal);

    /**
     * This form takes only the new value, while the three-argument overload also names the old
     * value to swap; both may throw ItemNotFoundException or AttributeSchemaException.
     */
    public void replaceAttributeValue(String strAttrName, String strVal)
    	throws ItemNotFoundException, AttributeSchemaException;

    public void replaceAttributeValue(String strAttrName,
                                      String strOldVal,
                                      String strNewVal) 
    	throws ItemNotFoundException, AttributeSchemaException;
    
    public IObjectSchema getSchema() throws AsException;
    
    /**
     * Returns an AttributeMap that allows querying the attributes
     * of this object by case-insensitive name.
     */
    public AttributeMap getAttributeMap();

}
