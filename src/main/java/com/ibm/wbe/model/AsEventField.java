package com.ibm.wbe.model;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Adds a default value attribute to a field
 */
public class AsEventField extends AsField {
	private String m_defaultValue = null;

	public AsEventField() {
		setXmlTag("event-field");
	}

	/**
	 * this() sets the XML tag before the field's data is copied in.
	 */
	public AsEventField(AsField asField) {
		// Call our constructor.
		this();

		// Copy information from the field.
		this.setFrom(asField);
	}

	/**
	 * Creates a duplicate of the instance
	 * 
	 * @return the copy
	 */
	public Object clone() {
		AsEventField result = (AsEventField) super.clone();
		result.m_defaultValue = m_defaultValue;
		return result;
	}

	/**
	 * Clears the instance
	 */
	public void clear() {
		super.clear();
		m_defaultValue = null;
	}

	/**
	 * Returns the previous value so a caller can restore it.
	 */
	public String setDefaultValue(String newValue) {
		String oldValue = m_defaultValue;
		m_defaultValue = newValue;
		return oldValue;
	}

	public String getDefaultValue() {
		return m_defaultValue;
	}

	/**
	 * Stores the event field in an XML Element
	 * 
	 * @param doc The document that will own the element
	 * @param element The Element to store the object in
	 */
	public void toElement(Document doc, Element element) {
		// Establish the basic XML document structure via the superclass
		super.toElement(doc, element);

		// Add a default value element if necessary
		if ((m_defaultValue != null) && (m_defaultValue.length() > 0)) {
			// Only a non-empty default value is written, as a child element holding a text node.
			Element defValueEl = doc.createElement("default-value");

			element.appendChild(defValueEl);
			Text defaultValue = AsXmlUtils.createTextNode(doc, m_defaultValue);
			defValueEl.appendChild(defaultValue);
		}
	}

	/**
	 * Override from AsObject
	 * 
	 * @param element The Element to be parsed
	 * @return the parsing result code
	 **/
	public int fromElement(Element element) {
		int status = super.fromElement(element);

		Element defElem = AsXmlUtils.getFirstChild(element,
				"default-value");
		// Without a default-value child, the current default is kept unchanged.
		if (defElem != null) {
			String value = AsXmlUtils.getTextNodeValue(defElem);
			this.setDefaultValue(value);
		}
		return (status);
	}
}
