package com.ibm.wbe.model;

import org.w3c.dom.Element;

/**
 * Unlike IAsObject.setXmlTag, setXmlTag here takes no argument and returns the tag as a String.
 * getValue maps a key string to its value.
 */
public interface IAsObjectMap
{
    /**
     * Converts the keys in the Map to the corresponding values.
     * 
     * @param key key string value.
     * @return corresponding values.
     */
    public String getValue( String key );

    /**
     * Returns child xml tag.
     * 
     * @return xml tag.
     */
    public String getChildXmlTag();

    /**
     * Returns an xml tag.
     * 
     * @return xml tag.
     */
    public String getXmlTag();

    /**
     * Sets the XmlTag.
     * 
     * @return XmlTag as String
     */
    public String setXmlTag();

    /**
     * Recreates an object from its XML Element representation.
     * 
     * @param element a dom element.
     * @return a flag stating if success.
     */
    public int fromElement( Element element );
}
