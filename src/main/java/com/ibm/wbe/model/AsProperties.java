/*
 * Keeps a map of string keys to PropertyData records, each holding a value, a property type code
 * and an encrypted flag, and converts that map to and from XML. Every setAt overload builds a new
 * PropertyData and stores it with super.put, so put and the shorter setAt overloads store
 * unencrypted entries of type SYSTEM unless given a type. toXml wraps the entries in a
 * "properties" element only when the map is non-empty, and toElement writes one "property" child
 * per key. fromXML checks the tags, then fromElement reads each element child back through setAt,
 * mapping type names to codes with toPropertyType.
 */
package com.ibm.wbe.model;

import com.ibm.wbe.logger.Log;

import java.io.Serializable;
import java.util.Iterator;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class AsProperties
	extends AbstractAsObjectMap
{
	static final long serialVersionUID = -4387962463412596197L;
	/**
	 * toPropertyType only searches codes below Q_PROPERTY_TYPES, and toPropertyTypeString must
	 * name each code, so the count and the switch change together if a type is added.
	 */
	public static final int ALL = 0;
	public static final int SYSTEM = 1;
	public static final int USER = 2;
	public static final int EXTENSION = 3;
	private static final int Q_PROPERTY_TYPES = 4;
	private static final Logger m_logger = Logger.getLogger(AsProperties.class.getName(), "com.ibm.wbe.model.messages");

	//-----------------------------------------------------------------------
	public class PropertyData
		implements Serializable
	{
		static final long serialVersionUID = -5786475807924595658L;
		/**
		 * The fields have no setters; the enclosing map's setAt overloads assign them directly,
		 * starting from the constructor's unencrypted SYSTEM defaults.
		 */
		private boolean encrypted;
		private int propType;
		private String value;

		public PropertyData()
		{
			this.encrypted = false;
			this.propType = SYSTEM;
		}

		public int getPropertyType()
		{
			return this.propType;
		}

		public String getValue()
		{
			return this.value;
		}

		public boolean isEncrypted()
		{
			return encrypted;
		}
	}

	//-----------------------------------------------------------------------
	public AsProperties()
	{
		super();

		setXmlTag("properties");
		setChildXmlTag("property");
	}

	//-----------------------------------------------------------------------
	public Object clone()
	{
		AsProperties p = (AsProperties) super.clone();

		Iterator i = iterator();
		while (i.hasNext())
		{
			String key = (String) i.next();
			PropertyData d = (PropertyData) get(key);
			setAt(key, d.value, d.propType, d.encrypted);
		}

		return p;
	}

	//-----------------------------------------------------------------------
	public Iterator iterator()
	{
		return keySet().iterator();
	}

	//-----------------------------------------------------------------------
	public void setAt(String key, String value, int propertyType, boolean encrypted)
	{
		PropertyData pd = new PropertyData();
		pd.encrypted = encrypted;
		pd.value = value;
		pd.propType = propertyType;
		super.put(key, pd);
	}

	public void setAt(String key, String value, int propertyType)
	{
		PropertyData pd = new PropertyData();
		pd.value = value;
		pd.propType = propertyType;
		super.put(key, pd);
	}

	public void setAt(String key, String value)
	{
		setAt(key, value, SYSTEM);
	}

	//-----------------------------------------------------------------------
	public void put(String key, String value)
	{
		setAt(key, value, SYSTEM);
	}

	//-----------------------------------------------------------------------
	public void toXml(Document doc, Element rootElem)
	{
		// An empty map writes nothing, not even an empty "properties" element; fromElement treats
		// a missing element as zero entries, so the round trip still yields an empty map.
		if (size() > 0)
		{
			Element paramsElem = doc.createElement(getXmlTag());
			rootElem.appendChild(paramsElem);
			toElement(doc, paramsElem);
		}
	}

	//-----------------------------------------------------------------------
	public void toElement(Document doc, Element element)
	{
		PropertyData pd;

		Iterator keyIt = iterator();
		while (keyIt.hasNext())
		{
			String key = (String) keyIt.next();

			pd = (PropertyData) get(key);
			// Keys whose stored value is null are skipped and produce no element.
			if (pd == null)
			{
				continue;
			}

			Element paramElem = doc.createElement(getChildXmlTag());
			AsXmlUtils.setAttribute(paramElem, "name", key);
			// A type code outside 0 to 3 is written as an empty string, which toPropertyType reads
			// back as SYSTEM; a code of 7, for example, returns as 1.
			AsXmlUtils.setAttribute(paramElem, "type", toPropertyTypeString(pd.propType));
			element.appendChild(paramElem);

			// Hold on to value node so we can append it below...
			Text paramValue = null;

			if (pd.encrypted)
			{
				AsXmlUtils.setBooleanAttribute(paramElem, "encrypted", pd.encrypted);

				// The "encrypt_type" attribute records the algorithm used to
				//	encrypt the value.
				AsXmlUtils.setAttribute(paramElem, "encrypt_type", "fips1");
				paramValue = AsXmlUtils.createEncryptedTextNode(doc, pd.value);
			}
			else
			{
				paramValue = AsXmlUtils.createTextNode(doc, pd.value);
			}

			paramElem.appendChild(paramValue);
		}
	}

	//-----------------------------------------------------------------------
	public int fromElement(Element rootElement)
	{
		// Always returns 0; a missing "properties" element or one with no children leaves the map
		// as it was.
		int status = 0;

		Element element = AsXmlUtils.getFirstChild(rootElement, getXmlTag());
		if (element == null)
		{
			return status;
		}

		NodeList paramList = element.getChildNodes();
		int count;
		if ((count = paramList.getLength()) == 0)
		{
			return status;
		}

		for (int i = 0; i < count; i++)
		{
			Node node = paramList.item(i);
			// Only element children are read, so whitespace text and comments between property
			// elements are passed over.
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				Element childElem = (Element) node;

				String key = AsXmlUtils.getAttribute(childElem, "name");

				int propertyType = toPropertyType(AsXmlUtils.getAttribute(childElem, "type"));
				String value = null;

				boolean encrypted = AsXmlUtils.getBooleanAttribute(childElem, "encrypted");
				if (encrypted)
				{
					boolean bIsFips1 = false;
					String encryptType = AsXmlUtils.getAttribute(childElem, "encrypt_type");
					// Only the exact value "fips1" selects that format; any other or absent
					// encrypt_type passes false to the decoder.
					if (!encryptType.equals("") && encryptType.equals("fips1"))
						bIsFips1 = true;

					value = AsXmlUtils.getEncryptedTextNodeValue(childElem, bIsFips1);
				}
				else
				{
					value = AsXmlUtils.getTextNodeValue(childElem);
				}

				// A property with no text is stored as an empty string rather than null, so lookup
				// can tell it apart from an absent key.
				if (value == null)
				{
					value = new String();
				}

				setAt(key, value, propertyType, encrypted);
			}
		}

		return status;
	}

	//-----------------------------------------------------------------------
	public int fromXML(Element rootElement)
	{
		// Status 2 reports that the element tags were never set; nothing is read in that case.
		if (getXmlTag().length() == 0 || getChildXmlTag().length() == 0)
		{
			Log.severe(m_logger, "BEER_OBJECT_XML_TAG_ERROR");

			return 2;
		}

		Element element = AsXmlUtils.getFirstChild(rootElement, getXmlTag());
		if (element == null)
		{
			return 0;
		}

		return fromElement(rootElement);
	}

	//-----------------------------------------------------------------------
	public String lookup(String key)
	{
		PropertyData pd = (PropertyData) get(key);
		return (pd != null) ? pd.value : null;
	}

	public boolean remove(String key)
	{
		// True only when super.remove hands back a previous entry for the key.
		return (super.remove(key) != null) ? true : false;
	}

	public void removeAll()
	{
		clear();
	}

	/**
	 * Walks codes 3, 2, 1, 0 comparing case-insensitively with their names, so "user" gives 2 and
	 * "ANY" gives 0; any unmatched string, including an empty one, falls back to SYSTEM.
	 */
	protected static int toPropertyType(String string)
	{
		int p = Q_PROPERTY_TYPES;
		while (p-- > 0)
		{
			if (string.equalsIgnoreCase(toPropertyTypeString(p)))
			{
				return p;
			}
		}

		return SYSTEM;
	}

	protected static String toPropertyTypeString(int propertyType)
	{
		switch (propertyType)
		{
			case ALL :
				return "Any";

			case SYSTEM :
				return "System";

			case USER :
				return "User";

			case EXTENSION :
				return "Extension";

			default :
				return "";
		}
	}
}
