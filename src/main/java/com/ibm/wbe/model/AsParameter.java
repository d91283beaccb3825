package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AsParameter extends AsObject implements AsFieldInfo {
	/**
	 * Assigned by every constructor and replaced by a deep copy in clone, so it is never null.
	 */
	AsOperand m_operand;

	/**
	 * Starts with an empty, UNSPECIFIED operand.
	 */
	public AsParameter() {
		super();
		m_operand = new AsOperand();
		setXmlTag("parameter"); //$NON-NLS-1$
	}

	/**
	 * The operand stores its own copy of the constant; a null constant gives an UNSPECIFIED
	 * operand.
	 */
	public AsParameter(String name, AsConstant asConstant) {
		super();
		setName(name);
		setXmlTag("parameter"); //$NON-NLS-1$
		m_operand = new AsOperand(asConstant);
	}

	public AsParameter(String name, RepConstant repConstant) {
		super();
		setName(name);
		setXmlTag("parameter"); //$NON-NLS-1$
		m_operand = new AsOperand(repConstant);
	}

	public AsParameter(String name, AsReference repConstantRef) {
		super();
		setName(name);
		setXmlTag("parameter"); //$NON-NLS-1$
		m_operand = new AsOperand(repConstantRef);
	}

	public AsParameter(String name, AsFieldReference fieldRef) {
		super();
		setName(name);
		setXmlTag("parameter"); //$NON-NLS-1$
		m_operand = new AsOperand(fieldRef);
	}

	public AsParameter(String name, AsExp exp) {
		super();
		setName(name);
		setXmlTag("parameter"); //$NON-NLS-1$
		m_operand = new AsOperand(exp);
	}

	public Object clone() {
		AsParameter param = (AsParameter) super.clone();
		// Deep-copies the operand so the clone and the original do not share it.
		param.m_operand = (AsOperand) m_operand.clone();
		return param;
	}

	// BEGIN GET/SET METHODS========
	/**
	 * Changes the parameter to represent a field reference.
	 * 
	 * @param fieldRef
	 *            to set
	 */
	public void setFieldReference(AsFieldReference fieldRef) {
		m_operand.set(fieldRef);
	}

	/**
	 * Returns a clone copy of the field reference.
	 * 
	 * @return null if it isn't a field reference, otherwise a copy of the field
	 *         reference.
	 */
	public AsFieldReference getFieldReference() {
		return m_operand.getFieldReference();
	}

	/**
	 * Changes the parameter value to represent an expression.
	 * 
	 * @param asExp
	 *            to set
	 */
	public void setConstant(AsExp asExp) {
		// Stores an expression despite the method name; it replaces whatever the operand held.
		m_operand.set(asExp);
	}

	/**
	 * Changes the parameter value to represent a constant at the AS level.
	 * 
	 * @param asConstant
	 *            to set
	 */
	public void setConstant(AsConstant asConstant) {
		m_operand.set(asConstant);
	}

	/**
	 * Changes the parameter value to represent a named constant.
	 * 
	 * @param repConstant
	 *            to set
	 */
	public void setConstant(RepConstant repConstant) {
		m_operand.set(repConstant);
	}

	/**
	 * Changes the parameter value to represent a reference.
	 * 
	 * @param repConstantRef
	 *            to set
	 */
	public void setConstant(AsReference repConstantRef) {
		// A type 8 reference becomes a named constant reference; any other type becomes an object
		// reference.
		m_operand.set(repConstantRef);
	}

	/**
	 * @return the Constant describing the parameter if one exists, otherwise it
	 *         returns null.
	 */
	public AsConstant getConstant() {
		return m_operand.getConstant();
	}

	/**
	 * @return the reference to the named constant for the parameter if one
	 *         exists, otherwise it returns null.
	 */
	public AsReference getNamedConstantReference() {
		return m_operand.getNamedConstantReference();
	}

	/**
	 * Returns a copy of the operand from the parameter.
	 * 
	 * @return a copy of the operand.
	 */
	public AsOperand getOperand() {
		// When cloneOk() is false the live operand is returned, and edits to it change this
		// parameter.
		return cloneOk() ? (AsOperand) m_operand.clone() : m_operand;
	}

	// END GET/SET

	// BEGIN RECURSIVE INTERFACES====
	public void getReferenceList(AsObjectList objectList) {
		super.getReferenceList(objectList);
		m_operand.getReferenceList(objectList);
	}
	
	public boolean isReferenced(GUID guid) {
		return super.isReferenced(guid) || m_operand.isReferenced(guid);
	}

	public boolean isReferencedField(String fieldName, GUID repObjectGUID) {
		// Only the operand is searched; the parameter itself holds no field binding.
		return m_operand.isReferencedField(fieldName, repObjectGUID);
	}

	/* (non-Javadoc)
	 * @see com.ibm.wbe.model.AsFieldInfo#replaceReferencedField(java.lang.String, java.lang.String)
	 */
	public boolean replaceReferencedField(String oldFieldName,
			String newFieldName) {
		// Passes GUID.EMPTY_GUID, the same way AsOperand's two-argument form does.
		return m_operand.replaceReferencedField(oldFieldName, newFieldName,
				GUID.EMPTY_GUID);
	}

	public boolean replaceReferencedField(String oldFieldName,
			String newFieldName, GUID repObjectGUID) {
		return m_operand.replaceReferencedField(oldFieldName, newFieldName,
				repObjectGUID);
	}

	protected boolean fixupReferences(AsAssetContainer assetContainer) {
		boolean changesMade = super.fixupReferences(assetContainer);
		changesMade |= m_operand.fixupReferences(assetContainer);
		return changesMade;
	}

	public boolean replaceReferencedGUID(GUID oldguid, GUID newGUID,
			String newName) {
		boolean rval = super.replaceReferencedGUID(oldguid, newGUID, newName);
		rval |= m_operand.replaceReferencedGUID(oldguid, newGUID, newName);
		return rval;
	}

	// END RECURSIVE INTERFACES

	// BEGIN XML METHODS==========

	public void toElement(Document doc, Element element) {
		super.toElement(doc, element);
		// The operand is written as a nested child of the parameter element.
		m_operand.toXml(doc, element);
	}

	public int fromElement(Element element) {
		int status = super.fromElement(element);
		// Status codes from the parameter and its operand are combined with OR.
		status |= m_operand.fromXML(element);
		return status;
	}
	// END XML METHODS

	// BEGIN OVERIDES============
	/**
	 * Recursive function to return any field references referenced in the object.
	 * 
	 * @param fieldRefs
	 *            common list of field references used during the recursion.
	 */
	public void getFieldReferences(AsObjectList fieldRefs) {
		// Only the operand holds field references, so no super call is needed.
		m_operand.getFieldReferences(fieldRefs);
	}

	public void clear() {
		super.clear();
		m_operand.clear();
	}

	// END OVERRIDES
}
