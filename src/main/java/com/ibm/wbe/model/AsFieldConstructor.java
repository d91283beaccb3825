package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A field that composes a complex expression from fields from other objects.
 **/
public class AsFieldConstructor extends AsFieldReference implements AsFieldInfo {
    private AsDefinition m_definition = null;

    /**
     * Constructs an empty instance of an AsFieldConstructor
     **/
    public AsFieldConstructor() {
        initialize(null, null);
    }

    /**
     * Construct a new field constructor with the given parameters.
     * 
     * @param containerGUID--The object that contains the field being constructed
     * @param fieldName--The name of the field being constructed
     **/
    
    public AsFieldConstructor(GUID containerGUID, String fieldName) {
        initialize(new AsReference(containerGUID), fieldName);
    }
    
    /**
     * Construct a new (empty) field constructor for the given RepClass.
     * 
     * @param repClass--The class that contains the field being constructed
     **/
    public AsFieldConstructor(RepClass repClass) {
        initialize(new AsReference(repClass), null);
    }
    
    public AsFieldConstructor(RepClass repClass, String fieldName) {
        initialize(new AsReference(repClass), fieldName);
    }
    
    /**
     * Construct a new (empty) field constructor for the given ClassField. The
     * ClassField is the field being constructed.
     * 
     * @param repClass--The class that contains the field being constructed
     * @param classField--The field being constructed
     **/
    public AsFieldConstructor(RepClass repClass, AsClassField classField) {
        // classField must not be null. Only its name is kept.
        initialize(new AsReference(repClass), classField.getName());
    }

    /**
     * A null argument leaves the value inherited from the superclass as it is. The XML tag is
     * always set.
     */
    protected void initialize(AsReference containerReference, String fieldName) {
        if (containerReference != null) {
        	this.setContainerReference(containerReference);
        }
        if (fieldName != null) {
        	this.setFieldName(fieldName);
        }
        setXmlTag("field-constructor");
    }

    /**
     * Creates a duplicate of the instance
     * 
     * @return the copy
     */
    public Object clone() {
        AsFieldConstructor result = (AsFieldConstructor) super.clone();
        // Goes through getDefinition(), so the copy gets its own definition only when cloneOk() is
        // true. Otherwise both objects share one instance.
        result.m_definition = this.getDefinition();
        return result;
    }

    /**
     * Erases the contents of the instance
     */
    public void clear() {
        super.clear();
        m_definition = null;
    }

    /**
     * Sets the definition of the AsFieldConstructor
     * 
     * @param defRef the definition of this FieldConstructor
     **/
    public void set(AsDefinition defRef) {
        // Stores a clone, so later changes to defRef do not reach this object. A null defRef
        // throws.
        m_definition = (AsDefinition) defRef.clone();
    }

    /**
     * Returns the definition assigned to the AsFieldConstructor
     * 
     * @return the field constructor's definition
     **/
    public AsDefinition getDefinition() {
        // Returns a copy when cloneOk() is true, otherwise the stored instance. Changes to the
        // result may therefore alter this constructor.
        return (m_definition != null) ? (cloneOk()) ? (AsDefinition) m_definition.clone() : m_definition : null;
    }

    /**
     * Clear out the definition assigned to the AsFieldConstructor
     **/
    public void deleteDefReference() {
        m_definition = null;
    }

    /**
     * Called back when an asset file is finished loading
     * 
     * @param assetContainer Contains all the objects from the file that was
     *            loaded (fully populated)
     * @return Flag indicating if any modifications were made
     **/
    protected boolean fixupReferences(AsAssetContainer assetContainer) {
        boolean changesMade = super.fixupReferences(assetContainer);
        if (m_definition != null) {
            changesMade |= m_definition.fixupReferences(assetContainer);
        }
        return (changesMade);
    }

    /**
     * Replace all the references to the specified object.
     * 
     * @param oldGUID the object to locate
     * @param newGUID the object to use instead for all references
     * @param newName the name of the object to use instead for all
     *            references
     * @return a flag indicating if any replacements were made
     **/
    public boolean replaceReferencedGUID(GUID oldGUID, GUID newGUID, String newName) {
        boolean changesMade = super.replaceReferencedGUID(oldGUID, newGUID, newName);
        if (m_definition != null) {
            changesMade |= m_definition.replaceReferencedGUID(oldGUID, newGUID, newName);
        }
        return changesMade;
    }

    /**
     * Replace all references to the specified field with another.
     * 
     * <b>Note:</b>This method assumes that the specified field does not apply
     * to the object which contains the specified definition. If it does, the
     * other <code>replaceReferencedField(old, new, subject)</code> method must
     * be used.
     * 
     * @param oldFieldName the field to locate
     * @param newFieldName the field to use instead of (every and) all occurences
     *            of the old field
     * @return a flag indicating if any replacements were made
     **/
    public boolean replaceReferencedField(String oldFieldName, String newFieldName) {
        boolean changesMade = false;
        if (m_definition != null) {
            // The definition is searched first. This object's own field name is also renamed when
            // it matches, whatever object contains it.
            changesMade = m_definition.replaceReferencedField(oldFieldName, newFieldName);
        }
        // oldFieldName must not be null.
        if (oldFieldName.equals(this.getFieldName())) {
            this.setFieldName(newFieldName);
            changesMade = true;
        }
        return changesMade;
    }

    /**
     * Replace all references to the specified field with another.
     * 
     * If this definition is contained within a user action (where the fields
     * are the view fields), then the definition could refer to both an actual
     * process field named the same as a view field. The repObjectGUID arg must
     * specify the object the field is part of to avoid ambiguity.
     * 
     * @param oldFieldName the field to be replaced
     * @param newFieldName the replacement value for the old field
     * @param repObjectGUID the GUID of the object which the field being replaced
     *            is part of
     * @return a flag indicating if any replacements were made
     **/
    public boolean replaceReferencedField(String oldFieldName, String newFieldName, GUID repObjectGUID) {
        boolean changesMade = false;
        if (m_definition != null) {
            changesMade = m_definition.replaceReferencedField(oldFieldName, newFieldName, repObjectGUID);
        }
        // The own field matches only when repObjectGUID equals this object's GUID, not the
        // container reference's.
        if (repObjectGUID.equals(this.getGUID()) && oldFieldName.equals(getFieldName())) {
            setFieldName(newFieldName);
            changesMade = true;
        }
        return changesMade;
    }

    /**
     * Determine if the specified field is purely references in the object (and
     * not defined).
     * 
     * @param fieldName the field name to be tested
     * @return <code>true</code> if the specified field is only referenced in
     *         this definition, <code>false</code> if it is defined or not
     *         referenced
     **/
    public boolean isReferencedField(String fieldName) {
        return isReferencedField(fieldName, GUID.EMPTY_GUID);
    }

    /**
     * Determine if the specified field is purely references in the object (and
     * not defined).
     * 
     * If this definition is contained within a user action (where the fields
     * are the view fields), then the definition could refer to both an actual
     * process field named the same as a view field. The repObjectGUID arg must
     * specify the object the field is part of to avoid ambiguity.
     * 
     * @param fieldName the field name to be tested
     * @param repObjectGUID the GUID of the object which the field being tested
     *            is part of
     * @return <code>true</code> if the specified field is only references in
     *         this definition, <code>false</code> if it is defined or not
     *         referenced
     **/
    public boolean isReferencedField(String fieldName, GUID repObjectGUID) {
        // A match inside the nested definition wins before this object's own field is checked.
        if ((m_definition != null) && (m_definition.isReferencedField(fieldName, repObjectGUID))) {
            return true;
        }
        if (repObjectGUID.equals(this.getGUID()) && fieldName.equals(this.getFieldName()))
            return true;
        return false;
    }

    /**
     * Similar to isReferencedField, except we recursively obtain a list of
     * ALL sub-referenced fields within the definition for THIS FieldConstructor,
     * plus a copy of this field reference itself
     * 
     * @param fieldRefs a AsObjectList container which is loaded with the
     *            field references
     **/
    public void getFieldReferences(AsObjectList fieldRefs) {
        // Nested references are added before the reference for this field itself.
        AsDefinition definition = this.getDefinition();
        if (definition != null) {
            definition.getFieldReferences(fieldRefs);
        }
        fieldRefs.addUnique((AsFieldReference) super.clone());
    }

    /**
     * Stores the AsFieldConstructor in an XML Element
     * 
     * @param doc The document that will own the element
     * @param element The Element to store the object in
     **/
    public void toElement(Document doc, Element element) {
        super.toElement(doc, element);
        if (m_definition != null) {
            // Written through toXml as a child element. fromElement finds it again by the
            // AsDefinition XML tag.
            m_definition.toXml(doc, element);
        }
    }

    /**
     * Populates the AsFieldConstructor from an Element
     * 
     * @param element The Element to populate from
     * @return The XML parsing result code
     **/
    public int fromElement(Element element) {
        int status = super.fromElement(element);
        // A fresh AsDefinition supplies the tag to look for. When no such child exists, the
        // definition becomes null, so a previously held definition is always replaced.
        m_definition = new AsDefinition();
        Element defElem  = AsXmlUtils.getFirstChild(element,
                m_definition.getXmlTag());
        if (defElem != null) {
            // Parsing codes are combined with OR, so a failure flag from either part is kept.
            status |= m_definition.fromElement(defElem);
        } else {
            m_definition = null;
        }
        return status;
    }

}
