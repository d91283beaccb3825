/*
 * Models a class field that owns a list of definitions, a stored mapping direction and a history
 * flag, on top of the general field behaviour it inherits. Reference maintenance (listing, lookup,
 * GUID replacement, fix-up and field renames) first runs the inherited step and then passes the
 * request to every definition, skipping null entries. The mapping direction reported to callers is
 * worked out from the definitions and the field's mapping state. The stored value set through
 * setMappedInOut only decides between possible answers. The definitions, direction and history are
 * written to and read from the "class-field" XML element.
 */
package com.ibm.wbe.model;

import com.ibm.wbe.bel.VerbalizationUtil;
import com.ibm.wbe.common.AsException;
import com.ibm.wbe.common.GUID;

import java.util.Iterator;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AsClassField extends AsField
{
	public enum MappedInOut {
		NOT, IN, INOUT, OUT
	}
	public static  final char MAPPING_DELIMITER = ',';
	private AsObjectList m_definitions;
	private boolean m_history = false;
	private MappedInOut m_mappedInOut = MappedInOut.NOT;
	
	public AsClassField()
	{
		initialize();
	}

	public AsClassField(String name)
	{
		initialize();
		setName(name);
	}
	
	/**
	 * A null source gives an empty field. Otherwise the name is first passed through
	 * removeNameInvalid, and the data type and description are copied.
	 */
	public AsClassField(AsField asField)
	{
		initialize();
		if (asField!=null)
		{
			setName(removeNameInvalid(asField.getName()));
			setDataType(asField.getDataType());
			setDescription(asField.getDescription());
		}
	}
	
	/**
	 * Because clear() also calls this, clearing the field drops all of its definitions.
	 */
	private void initialize()
	{
		setXmlTag("class-field");

		m_definitions = new AsObjectList();
		m_definitions.setXmlTag("definition-refs");
	}

	public Object clone()
	{
		AsClassField field;
		field = (AsClassField)super.clone();
		// The definition list is cloned so the copy and the original do not share one list.
		field.m_definitions = (AsObjectList)m_definitions.clone();
		field.m_history = m_history;
		field.m_mappedInOut = m_mappedInOut;
		return field;
	}

	public void clear()
	{
		super.clear();
		initialize();
		m_history = false;
		m_mappedInOut = MappedInOut.NOT;
	}

	/**
	 * NOT is always accepted. Any other direction needs a source reference, field mappings and a
	 * mapped group above zero. OUT also needs a definition with a mapped expression type. The
	 * checks run in that order and throw an AsException at the first one that fails.
	 */
	public void setMappedInOut(MappedInOut inout) throws AsException {
		if (inout != MappedInOut.NOT) {
			if (getSourceReference() == null) {
				throw new AsException("Cannot set mapped direction without a source reference.");
			}
			if (!isMappings()) {
				throw new AsException("Cannot set mapped direction without a field mapping.");
			}
			if (getMappedGroup() <= 0) {
				throw new AsException("Cannot set mapped direction unless the field is in a mapped group.");
			}
			if (inout == MappedInOut.OUT && getMappedExpressionType() == AsDefinition.EXPRESSION_TYPE.UNSPECIFIED) {
				throw new AsException("Setting mapped direction to OUT requires a mapped definition.");
			}
		}
		
		m_mappedInOut = inout;
	}
	
	/**
	 * The first definition with a specified mapped expression type decides the answer. If there is
	 * none, a fully mapped field reports IN only when IN was stored and INOUT otherwise, and any
	 * other field reports NOT.
	 */
	public MappedInOut getMappedInOut() {
		AsDefinition mappedExpressionDefinition = null;
		for (Iterator iterator = m_definitions.iterator(); iterator.hasNext();) {
			AsDefinition definition = (AsDefinition) iterator.next();
			if (definition.getMappedExpressionType() != AsDefinition.EXPRESSION_TYPE.UNSPECIFIED) {
				mappedExpressionDefinition = definition;
				break;
			}
		}
		
		if (mappedExpressionDefinition !=null) {
			switch (mappedExpressionDefinition.getMappedExpressionType()) {
			case AsDefinition.EXPRESSION_TYPE.MAPPED_EXPRESSION:
			case AsDefinition.EXPRESSION_TYPE.MAPPED_QUERY:
				// The expression reads the field's own value when it contains "$(name)". For a
				// field named price, an expression holding "$(price)" makes the field INOUT.
				String startString = "$(" + getFieldName() + ")";
				String contents = mappedExpressionDefinition.getExpression();
				if (contents.indexOf(startString) >= 0) {
					return MappedInOut.INOUT;
				}
	
				// <- Intentional fall-through
			case AsDefinition.EXPRESSION_TYPE.MAPPED_JRULES:
				// MAPPED_JRULES, and expressions or queries that do not read the field, keep a
				// stored INOUT and otherwise report OUT.
				if (m_mappedInOut == MappedInOut.INOUT) {
					return MappedInOut.INOUT;
				} else {
					return MappedInOut.OUT;
				}
				
			default:
				return MappedInOut.OUT;
			}
			
		} else {
			if (getSourceReference() != null && getMappedGroup() > 0 && isMappings()) {
				if (m_mappedInOut == MappedInOut.IN) {
					return MappedInOut.IN;
				} else {
					return MappedInOut.INOUT;
				}
			} else {
				return MappedInOut.NOT;
			}
		}
	}
	
	/**
	 * Returns the first specified type in list order, or 0 when no definition has one.
	 */
	public int getMappedExpressionType() {
		for (Iterator iterator = m_definitions.iterator(); iterator.hasNext();) {
			AsDefinition definition = (AsDefinition) iterator.next();
			int type = definition.getMappedExpressionType();
			if (type != AsDefinition.EXPRESSION_TYPE.UNSPECIFIED) {
				return type;
			}
		}
		return 0;
	}
	
	/**
	 * The loop body returns on its first pass, so this gives the first definition or null for an
	 * empty list.
	 */
	public AsDefinition getFirstDefinition() {
		for (Iterator it = m_definitions.iterator(); it.hasNext();) {
			return (AsDefinition)it.next();
		}
		return null;
	}
	
	public int getDefinitionCount() {
		return m_definitions.size();
	}
	
	/**
	 * returns if the first definition is V3.
	 * or for mapped fields, if there is no mapped-group,
	 */
	public boolean isV3Definition() {
		AsDefinition asDefinition = this.getFirstDefinition();
		if (asDefinition != null) {
			if (asDefinition.getV3Reference() != null
			|| asDefinition.getV3RepDefinition() != null) {
				return true;
			}
		}
		// Also counts as V3 when the field has mappings but no positive mapped group, even with no
		// V3 definition.
		if (isMappings() && getMappedGroup() <= 0) {
			return true;
		}
		return false;
	}
	/**
	 * remove all definitions from list.
	 */
	public void removeAllDefinitions() {
		m_definitions.removeAll();
	}
	
	public void add(AsDefinition src)
	{
		// Stores a clone, so later changes to the caller's definition do not reach this field.
		m_definitions.add((AsDefinition)src.clone());
	}
	
	protected Iterator internalIterator()
	{
		return m_definitions.iterator();
	}
	
	public Iterator definitionIterator()
	{
		// Whether to wrap the list in an AsIterator depends on AsObject.cloneOk(). Otherwise the
		// caller iterates the live list.
		return cloneOk() ? new AsIterator(m_definitions) : internalIterator();
	}

	public void getReferenceList(AsObjectList objectList)
	{
		super.getReferenceList(objectList);

		Iterator it = m_definitions.iterator();

		while (it.hasNext()) {
			AsDefinition definition = (AsDefinition)it.next();
			if (definition == null)
				continue;
			definition.getReferenceList(objectList);
		}
	}
	
	/**
	 * The default text is built from the parent name, the field name, the data type and the
	 * locale. Nothing changes, and false is returned, when this locale already has a
	 * verbalization.
	 */
	public boolean setVerbalizationDefault(Locale locale, String parentName) {
		if (!isNameVerbalization(locale)) {// Don't reset if already exists.
			final String defaultName = VerbalizationUtil
			.getInstance().getDefaultFieldTemplate(
					parentName, getName(), getDataType(), locale);
			return setNameVerbalization(locale, defaultName);
		}
		return false;
	}
	
	/**
	 * Same as setVerbalizationDefault, except that the given term takes the place of the field
	 * name in the template.
	 */
	public boolean setNameVerbalization(Locale locale, String parentName, String term) {
		if (!isNameVerbalization(locale)) // Don't reset if already exists.
		{ 
			final String defaultName = VerbalizationUtil
			.getInstance().getDefaultFieldTemplate(
					parentName, term, getDataType(), locale);
			return setNameVerbalization(locale, defaultName);
		}
		return false;
	}

	public boolean isReferenced(GUID guid)
	{
		if (super.isReferenced(guid))
			return true;

		Iterator it = m_definitions.iterator();

		while (it.hasNext()) {
			AsDefinition definition = (AsDefinition)it.next();
			if (definition == null)
				continue;
			if (definition.isReferenced(guid))
				return true;
		}

		return false;
	}
	
	protected boolean isReferencedField(String fieldName, GUID guid)
	{
		Iterator it = m_definitions.iterator();

		while (it.hasNext()) {
			AsDefinition definition = (AsDefinition)it.next();
			if (definition == null)
				continue;
			if (definition.isReferencedField(fieldName, guid))
				return (true);
		}

		return (false);
	}

	protected boolean fixupReferences(AsAssetContainer assetContainer)
	{
		boolean changesMade = super.fixupReferences(assetContainer);
		changesMade |= m_definitions.fixupReferences(assetContainer);
		return changesMade;
	}

	public boolean replaceReferencedGUID(GUID oldGUID, GUID newGUID, String newName)
	{
		boolean changesMade = super.replaceReferencedGUID(oldGUID, newGUID, newName);
		changesMade |= m_definitions.replaceReferencedGUID(oldGUID, newGUID, newName);
		return changesMade;
	}

	protected boolean replaceReferencedField(String oldFieldName, String newFieldName, GUID guid)
	{
		// Passes a null asset container on to the four-argument form.
		return (replaceReferencedField(oldFieldName, newFieldName, guid, null));
	}
	protected boolean replaceReferencedField(String oldFieldName, String newFieldName, GUID guid,
			AsAssetContainer assetContainer)
	{
		Iterator it;
		AsDefinition definition;
		boolean changesMade = false;

		it = m_definitions.iterator();
		while (it.hasNext()) {
			definition = (AsDefinition)it.next();
			if (definition == null)
				continue;
			// The |= does not stop early, so every definition gets the rename even after one
			// reports a change.
			changesMade |= definition.replaceReferencedField(oldFieldName,
					newFieldName, guid, assetContainer);
		}

		return (changesMade);
	}
	
	public boolean getHistory() {
		return m_history;
	}
	public void setHistory(boolean history) {
		m_history = history;
	}

	public void toElement(Document doc, Element element)
	{
		super.toElement(doc, element);
		m_definitions.toXml(doc, element);
		// NOT is left out of the XML, and fromElement then keeps NOT as the default. History is
		// always written.
		if (m_mappedInOut != MappedInOut.NOT) {
			AsXmlUtils.setAttribute(element, "in-out", m_mappedInOut.name());
		}
		AsXmlUtils.setBooleanAttribute(element, "history", m_history);
	}

	public int fromElement(Element element)
	{
		int status = super.fromElement(element);
		status |= m_definitions.fromElement(element, "com.ibm.wbe.model.AsDefinition");
		
		String mappedInOut = AsXmlUtils.getAttribute(element, "in-out");
		if (mappedInOut != null && !mappedInOut.isEmpty()) {
			// The attribute must be one of the enum constant names exactly, as written by
			// toElement.
			m_mappedInOut = MappedInOut.valueOf(mappedInOut);
		}
		
		m_history = AsXmlUtils.getBooleanAttribute(element, "history");
		
		return status;
	}


	@Override
	public void getFieldReferences(AsObjectList refList) {
		// Uses definitionIterator, so the cloneOk() switch also applies here.
		Iterator itx=definitionIterator();
		while (itx.hasNext()){
			AsDefinition definition=(AsDefinition)itx.next();
			definition.getFieldReferences(refList);
		}
	}


}
