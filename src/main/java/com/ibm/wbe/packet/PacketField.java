package com.ibm.wbe.packet;

import com.ibm.wbe.common.ProcessingException;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.model.AsField;
import com.ibm.wbe.model.IAsObject;
import com.ibm.wbe.model.RepBundle;
import com.ibm.wbe.utils.Date;

import java.io.Serializable;
import java.text.ParseException;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * A named, typed string field of a packet. The XML tag used to write it depends on the connector
 * version compared with 2.2.
 */
public class PacketField implements Cloneable, IAsObject, Serializable
{
    private static final Logger m_logger = Logger.getLogger(PacketField.class.getName(), "com.ibm.wbe.model.messages");
    static final long serialVersionUID = -1218936677151389924L;

    private String	  m_xmlTag		  = null;

    /**
     * name of the field
     */
    private String 	  m_name;
    /**
     * value of the filed
     */
    private String 	  m_value;
    /**
     * type of the field
     */
    private int 	  m_type 		= AsField.UNSPECIFIED;

    /**
     * constructs a new PacketField from an EventField RepReponse
     */
    public PacketField(Element field, String name, float version) throws ProcessingException
    {
    	// setName turns hyphens into spaces, so an element named "order-id" is stored with the
    	// name "order id".
    	setName(name);
        setType(field.getAttribute("type"));
        Node valueNode = field.getFirstChild();
        if (valueNode != null)
        {
            String theVal = null;
            // date-time values are normalised to the xml format
            if (getType() == AsField.DATETIME)
                theVal = dateStringToXmlFormat(valueNode.getNodeValue());
            else
                theVal = valueNode.getNodeValue();

            setValue(theVal);
            valueNode = null;
            theVal = null;
        }
        else if ((getType() != AsField.STRING) && (getType() != AsField.UNSPECIFIED))
        {
            // An element with no content is accepted only for types UNSPECIFIED and STRING. Any other type
            // without content fails the parse.
            throw new ProcessingException(Log.format(m_logger, "BEER_NON_STRING_FIELD_PARSE_ERROR"));
        }
        else
        {
            // An empty element gives an empty string, not null, so toElement still writes the
            // field back out.
            setValue("");
        }
    }
    
    public PacketField(Element field, float version) throws ProcessingException
    {
    	// Above 2.2 the element's own name is the field name; at or below, the "name" attribute
    	// is. getLocalName returns null for elements built without namespace support, which leaves
    	// the name null.
    	this(field, 
    			(version > RepBundle.CONNECTOR_VERSION_2_2)?
    					field.getLocalName():
    					field.getAttribute("name"), // field name
    					version);
    }//public PacketField(Element field, float version) throws ProcessingException

    /**
     * constructs a new PacketField for an EventField from a name, value, and type
     */
    public PacketField(String name, String value, int type, float version)
    {
    	setName(name);
        setType(type);
        if (getType() == AsField.DATETIME)
        {
            try
            {
                // Unlike the Element constructor, an unparsable date-time here does not throw. The
                // raw value is kept and only traced.
                setValue(dateStringToXmlFormat(value));
            }
            catch (ProcessingException pe)
            {
                Log.trace(m_logger, "PacketField(): unable to parse datetime: {0}", new Object[] {pe});
                setValue(value);
            }
        }
        else
            setValue(value);
    }//public PacketField(String name, String value, int type, float version)

    /**
     * constructs a new PacketField for an EventField from a name, value, and type string
     */
    public PacketField(String name, String value, String type, float version)
    {
    	setName(name);
        setType(type);
        if (getType() == AsField.DATETIME)
        {
            try
            {
                setValue(dateStringToXmlFormat(value));
            }
            catch (ProcessingException pe)
            {
                Log.trace(m_logger, "PacketField(): unable to parse datetime: {0}", new Object[] {pe});
                setValue(value);
            }
        }
        else
            setValue(value);
    }

    /**
     * Wraps the ParseException as the cause so callers deal with a single exception type.
     */
    private String dateStringToXmlFormat(String value) throws ProcessingException
    {
        try
        {
            return new Date(value).toXMLString();
        }
        catch (ParseException pe)
        {
            throw new ProcessingException(Log.format(m_logger, "BEER_PACKET_DATE_TIME_PARSE_ERROR"), pe);
        }
    }

    /**
     * to make sure we don't have any stray objects all the fields are set to null
     * also resets the type to the default
     */
    @Override
    public void clear()
    {
        // m_xmlTag is not reset. toXml and toElement recompute it from the name anyway.
        m_name  = null;
        m_value = null;
        m_type  = AsField.UNSPECIFIED;
    }
    
    @Override
    public Object clone()
    {
        try
        {
            PacketField pf = (PacketField) super.clone();
            // super.clone already copied the fields. Running them back through the setters gives
            // the clone its own strings. toAsName leaves an already converted name unchanged, and
            // null stays null.
            pf.setName(m_name);
            pf.setValue(m_value);
            pf.setType(m_type);
            return pf;
        }
        catch (CloneNotSupportedException cnse)
        {
            // Not expected, since the class implements Cloneable. Rethrown unchecked so clone
            // keeps a plain signature.
            throw new UnsupportedOperationException(Log.format(m_logger, "BEER_PACKET_CLONE_FAILED_ERROR"));
        }
    }

    /**
     * set the value of the field.
     */
    public void setValue(String val)
    {
        // Copied, so the field never shares the caller's String instance.
        m_value = (val != null) ? new String(val) : null;
    }
    
    /**
     * get the value of the field.
     */
    public String getValue()
    {
        return m_value;
    }

    /**
     * get the type of the field in String format
     */
    public String getTypeAsString()
    {
        return AsField.fieldTypeToString(m_type);
    }

    /**
     * get the type of the field in integer format
     */
    public int getType()
    {
        return m_type;
    }

    /**
     * set the type of the field in integer format
     */
    public void setType(int type)
    {
        m_type = type;
    }
    
    /**
     * set the type of the field using String format
     */
    public void setType(String type)
    {
        m_type = AsField.stringToFieldType(type);
    }
    
    /**
     * set the name of the field
     */
    public void setName(String name)
    {
        m_name = (name != null) ? new String(toAsName(name)) : null;
    }

    /**
     * get the name of the field
     */
    @Override
    public String getName()
    {
        return m_name;
    }
    
    /**
     * Reverse of toNCName. A name holding both "-" and " " does not round-trip: "a-b c" becomes "a
     * b c", then "a-b-c". A null argument throws NullPointerException.
     */
    public static String toAsName(String nameAttribute)
    {
    	if (nameAttribute.contains("-"))
    	{
    		return nameAttribute.replaceAll("-", " ");
    	}//if (nameAttribute.contains("-"))
    	return nameAttribute;
    }//public static String toAsName(String nameAttribute)
    
    /**
     * XML element names cannot contain spaces, so "order id" is written as the tag "order-id". A
     * null argument throws NullPointerException.
     */
    public static String toNCName(String name)
    {
    	if (name.contains(" "))
    	{
    		return name.replaceAll(" ", "-");
    	}//if (name.contains(" "))
    	return name;
    }//public static String toNCName(String name)

    /**
     * Returns the previous tag. newTag is used only below 2.2. At 2.2 the tag is always "field",
     * and above it the tag comes from the name. The version is compared exactly as a float.
     */
    public String setXmlTag(String newTag, float version)
    {
      String oldTag = m_xmlTag;
      // Checked only when assertions are enabled.
      assert version > 0.0f;
      
      if (version < RepBundle.CONNECTOR_VERSION_2_2)
      {
          m_xmlTag = (newTag != null) ? toNCName(newTag) : null;
      }
      else if (version == RepBundle.CONNECTOR_VERSION_2_2)
      {
          m_xmlTag = "field";
      }
      else if (version > RepBundle.CONNECTOR_VERSION_2_2)
      {
          // A field without a name takes the fallback tag of toXml.
          m_xmlTag = (getName() != null) ? toNCName(getName()) : "UNDEFINED";
      }
      return oldTag;
    }//public String setXmlTag(String newTag, float version)
    
    /**
     * Not supported; use setXmlTag(String, float)
     */
    @Override
    public String setXmlTag(String newXmlTag)
    {
      throw new UnsupportedOperationException();
    }
    
    /**
     * gets xml tag associated with this class
     */
    @Override
    public String getXmlTag()
    {
      return m_xmlTag;
    }

    @Override
    public int fromElement(Element object)
    {
      throw new UnsupportedOperationException();
    }

    /**
     * Creates an element for this field under the parent element and renders
     * the field into it.
     * 
     * @param doc
     * @param parentElem
     * @param version
     */
    public void toXml(Document doc, Element parentElem, float version)
    {

        // setup the xml tag before creating the element.
        setXmlTag(getName(), version);
        
       // Below 2.2 the tag is the name and may be null or empty. createElement cannot take either,
       // so a fallback tag is set.
       if (m_xmlTag == null || m_xmlTag.length() == 0)
       {
         setXmlTag("UNDEFINED", RepBundle.CONNECTOR_VERSION_UNDEFINED);
       }
        // toElement appends the value element as a child of elem. The field is therefore written
        // as two nested elements.
        Element elem = doc.createElement(getXmlTag());

        // add the new element to the parent
        parentElem.appendChild(elem);

        toElement(doc, elem, version);

    }//public void toXml(Document doc, Element parentElem, float version)

    @Override
    public void toXml(Document doc, Element rootElement)
    {
       throw new UnsupportedOperationException();
    }
    
    public void toElement(Document doc, Element rootElem, float version)
    {

        String val = getValue();
        // A null value writes nothing. An empty string writes an element with empty text.
        if (val != null)
        {
            // create a field element so that we can populate a value for it
        	setXmlTag("field", version);
            Element fieldElem = null;
                fieldElem = doc.createElement(getXmlTag());

            // we are actually writing the field name as an attribute in this situation
            if (version <= RepBundle.CONNECTOR_VERSION_2_2)
            {
                // At or below 2.2 the tag does not carry the field name, so the name goes in an
                // attribute.
                fieldElem.setAttribute("name", getName());
            }
            rootElem.appendChild(fieldElem);

                // Written as the type string so that setType(String) can read it back when
                // parsing.
                fieldElem.setAttribute("type", getTypeAsString());

            // create a Text node using that xmlstring
            Text valueText = doc.createTextNode(getValue());
            // append the text node to the field element
            fieldElem.appendChild(valueText);

        }//if ( val != null )

    }//public void toElement(Document doc, Element rootElem, float version)

    @Override
    public void toElement(Document document, Element element)
    {
      throw new UnsupportedOperationException();
    }
}
