package com.ibm.wbe.model;

import com.ibm.wbe.common.INamedObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Contract for model objects stored as XML. fromElement returns LoadStatus bit flags, and
 * AsXmlUtils.load treats a set Load_Severe_Error bit as failure. equals and toString are
 * redeclared here, though every class already inherits them from Object.
 */
public interface IAsObject extends INamedObject
{
    /**
     * Clears all elements
     */
    public void clear();

    /**
     * Checks if parameter is the same as this
     * 
     * @param o another object
     * @return true or false
     */
    public boolean equals( Object o );

    /**
     * Writes the object as XML using the DOM Document and Element
     * 
     * @param document the document
     * @param dOMElement the element
     */
    public void toXml( Document document, Element dOMElement );

    /**
     * Saves the object in an element
     * 
     * @param document the document
     * @param dOMElement the element where the object is stored
     */
    public void toElement( Document document, Element dOMElement );

    /**
     * Description of the Method
     * 
     * @param element the XML Element
     * @return the OK or Error code
     */
    public int fromElement( Element element );

    /**
     * Returns the XML Tag of the object.
     * 
     * @return the XML Tag
     */
    public String getXmlTag();

    /**
     * Sets the XML Tag.
     * 
     * @param objectType The XML Tag e.g. Trigger_Parameter
     * @return the XML Tag
     */
    public String setXmlTag( String objectType );

    /**
     * Returns the XML as String
     * 
     * @return the XML representation of the object as String
     */
    public String toString();

}
