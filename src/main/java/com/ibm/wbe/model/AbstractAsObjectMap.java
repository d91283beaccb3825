package com.ibm.wbe.model;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Representation of a map of {@link com.ibm.wbe.model.AsObject}s internal to
 * the workspace.
 * 
 */
public abstract class AbstractAsObjectMap extends HashMap implements IAsObject, Cloneable {
	/**
	 * Both tags start empty. The setters copy the given string, so a null tag makes them throw
	 * NullPointerException.
	 */
	protected String m_xmlTag;
	protected String m_childXmlTag;

	public AbstractAsObjectMap() {
		m_xmlTag = "";
		m_childXmlTag = "";
	}

	/**
	 * Clones this object.
	 * 
	 * @return a new object containing a copy of this object's information.
	 */
	public Object clone() {
		// TODO: Clone all children, not a shallow clone!
		AbstractAsObjectMap asMap = (AbstractAsObjectMap) super.clone();
		// super.clone copies the map's entries but not the entry objects, so the clone and this
		// map share their children.
		asMap.m_xmlTag = m_xmlTag;
		asMap.m_childXmlTag = m_childXmlTag;
		return asMap;
	}

	/**
	 * Returns the name of this object map.
	 * 
	 * @return an empty string.
	 */
	public String getName() {
		// Always a new empty string. Subclasses that need a name must override this.
		return new String();
	}

	/**
	 * Returns the number of objects in this object map.
	 * 
	 * @return number of objects in map.
	 */
	public int getCount() {
		return this.size();
	}

	/**
	 * Sets the XML tag for this object map in the XML document.
	 * 
	 * @param xmlTag
	 *            new XML tag.
	 */
	public String setXmlTag(String xmlTag) {
		// The previous tag is returned so a caller can restore it.
		String oldTag = m_xmlTag;
		m_xmlTag = new String(xmlTag);
		return oldTag;
	}

	/**
	 * Returns the XML tag for this object map in the XML document.
	 * 
	 * @return XML tag.
	 */
	public String getXmlTag() {
		return m_xmlTag;
	}

	/**
	 * Sets the XML tag for this object map's children in the XML document.
	 * 
	 * @param xmlTag
	 *            new XML tag.
	 */
	public String setChildXmlTag(String xmlTag) {
		String oldTag = m_childXmlTag;
		m_childXmlTag = new String(xmlTag);
		return oldTag;
	}

	/**
	 * Returns the XML tag for this object map's children in the XML document.
	 * 
	 * @return XML tag.
	 */
	public String getChildXmlTag() {
		return m_childXmlTag;
	}

	/**
	 * Writes the object and children represented by this object to the given
	 * parent element in the given XML document.
	 * 
	 * @param doc
	 *            XML document containing parent element.
	 * @param parentEl
	 *            parent element to write children to.
	 */
	public abstract void toElement(Document doc, Element parentEl);

	/**
	 * Loads this object and its children from an XML representation in the
	 * given element.
	 * 
	 * @param el
	 *            containing the element represented by this object's class.
	 * @return the load status.
	 */
	public abstract int fromElement(Element el);
}
