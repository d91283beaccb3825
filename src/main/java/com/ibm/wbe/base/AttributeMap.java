/*
 * Indexes an array of attributes by lower-cased name so getAttribute finds one whatever the case
 * of the name asked for; the map is filled once in the constructor and only read afterwards.
 */
package com.ibm.wbe.base;

import java.util.HashMap;
import java.util.Iterator;

public class AttributeMap {
	
	private HashMap m_attrMap;
	
	@SuppressWarnings("unused")
	private AttributeMap(){
	}
	
	public AttributeMap(IAttribute[] attrs){
		m_attrMap = new HashMap();
		for (int i = 0; i < attrs.length; i++) {
			// Names that differ only in case share one key, so for "Name" then "NAME" only the
			// later element is kept.
			m_attrMap.put(attrs[i].getName().toLowerCase(), attrs[i]);
		}
	}
	
	public final IAttribute getAttribute(String strName){
		if (strName != null ){
			return (IAttribute)m_attrMap.get(strName.toLowerCase());
		}
		return null;
	}
	
	public String toString() {
        String str = "AttributeMap { \n";
        Iterator i = m_attrMap.values().iterator();
        while (i.hasNext()) {
            str += "   " + ((IAttribute)i.next()).getName() + "\n";
        }
        str += "}";
        return str;
    }

}
