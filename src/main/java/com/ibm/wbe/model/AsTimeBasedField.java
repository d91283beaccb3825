/*
 * Adds a string value to a named, typed field and stores it as the element's text content under
 * the field tag.
 */
package com.ibm.wbe.model;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class AsTimeBasedField extends AsField implements Cloneable 
{  
    private String m_value;
  
    public AsTimeBasedField() 
    {
        super();
        setXmlTag("field");
    }

    public String getValue() 
    {
        return m_value;
    }

    public void setValue(String value) 
    {
        m_value = value; 
    }
  
  
    public Object clone() 
    {
        AsTimeBasedField obj = (AsTimeBasedField)super.clone();
        obj.m_value = m_value;
        return obj;
    }

  
    public void toElement(Document doc, Element element) 
    {
        super.toElement(doc, element);
        // A null or empty value writes no text node, so the element carries only what the
        // superclass wrote.
        if (m_value != null && m_value.length() > 0) 
        {
            Text value = AsXmlUtils.createTextNode(doc, m_value);
            element.appendChild(value);
        } 
    }

  
    public int fromElement(Element element) 
    {
        int status = super.fromElement(element);
        m_value = AsXmlUtils.getTextNodeValue(element);
        if (m_value == null) 
        {
            // Missing text sets the status to 1 and overrides the inherited status: an inherited 0
            // becomes 1.
            status = 1;
        } 
        return status;
    }

}
