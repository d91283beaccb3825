package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Contains information about an argument by reference to its definition.
 * 
 */

public class AsActionField extends AsField {
	/**
	 * Held as a private copy. Both set and clone store clones, so later changes to the source
	 * definition are not seen here.
	 */
	private AsDefinition m_definition; // Reference to an argument definition

	public AsActionField() {
		initialize();
	}

	public AsActionField(AsField asField) {
		this.initialize();
		this.setFrom(asField);
	}

	public Object clone() {
		AsActionField af = (AsActionField) super.clone();
		af.m_definition = (null != m_definition) ? (AsDefinition) m_definition.clone() : null;
		return af;
	}

	/**
	 * Initializes this object's data.
	 */
	private void initialize() {
		this.setXmlTag("action-field");
		m_definition = null;
	}

	public void clear() {
		super.clear();
		this.initialize();
	}

	/**
	 * Sets the definition referenced by this argument field to a copy of the
	 * given definition, or to null.
	 * 
	 * @param ref
	 *            Definition to point to.
	 */

	public void set(AsDefinition ref) {
		m_definition = (ref != null) ? (AsDefinition) ref.clone() : null;
	}

	/**
	 * Returns the definition this argument field refers to.
	 * 
	 * @return associated definition.
	 */

	public AsDefinition getDefinition() {
		// Callers get a clone unless AsObject.cloneOk() is false. In that case they get the stored
		// instance, and their changes reach this field.
		return (m_definition != null) ? (AsObject.cloneOk() ? (AsDefinition) m_definition.clone() : m_definition)
				: null;
	}

	/**
	 * Removes the reference to this field's definition.
	 */
	public void deleteDefReference() {
		m_definition = null;
	}

	public void toElement(Document doc, Element parentEl) {
		super.toElement(doc, parentEl);
		if (m_definition != null) {
			m_definition.toXml(doc, parentEl);

		}
	}

	public int fromElement(Element el) {
		int status = super.fromElement(el);

		// Read referenced definition.
		m_definition = new AsDefinition();
		// A new empty definition is made first to learn its XML tag. With no such child element
		// the field has no definition.
		Element refEl = AsXmlUtils.getFirstChild(el, m_definition.getXmlTag());
		if (refEl == null) {
			m_definition = null;
			return status;
		}
		// A load result of 2 drops the definition and sets bit 1 in the status. Any bits returned
		// by the field load are kept.
		if (m_definition.fromElement(refEl) == 2) {
			m_definition = null;
			status |= 1;
		}

		return status;
	}

	protected boolean fixupReferences(AsAssetContainer repository) {
		boolean changesMade = super.fixupReferences(repository);

		// Fixup definition reference.
		if (m_definition != null) {
			changesMade |= m_definition.fixupReferences(repository);
		}

		return changesMade;
	}

	public boolean replaceReferencedGUID(GUID oldGUID, GUID newGUID, String name) {
		boolean replaced = super.replaceReferencedGUID(oldGUID, newGUID, name);
		if (m_definition != null) {
			replaced |= m_definition.replaceReferencedGUID(oldGUID, newGUID, name);
		}
		return replaced;
	}

	public void getReferenceList(AsObjectList objectList) {
		super.getReferenceList(objectList);
		if (m_definition != null) {
			m_definition.getReferenceList(objectList);
		}
	}

	public boolean isReferenced(GUID guid) {
		return super.isReferenced(guid) || (m_definition != null && m_definition.isReferenced(guid));
	}

	/**
	 * Only the definition is consulted. The base field's own data is not checked for field
	 * references.
	 */
	public boolean isReferencedField(String fieldName, GUID repObjectGUID) {
		return (m_definition != null) ? m_definition.isReferencedField(fieldName, repObjectGUID) : false;
	}

	public boolean replaceReferencedField(String oldFieldName, String newFieldName, GUID guid) {
		return (m_definition != null) ? m_definition.replaceReferencedField(oldFieldName, newFieldName, guid) : false;
	}

	public void getFieldReferences(AsObjectList fieldRefs) {
		// Goes through getDefinition, so it may read a clone rather than the stored definition.
		AsDefinition defReference = this.getDefinition();

		if (defReference != null) {
			defReference.getFieldReferences(fieldRefs);
		}
	}
}
