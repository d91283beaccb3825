package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;

import java.util.Iterator;
import java.util.ListIterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An AsDefReference is a reference to a definition, and may optionally
 * provide parameter bindings.
 * 
 */
public class AsDefReference extends AsObject {

  /**
   * setExp clears the parameters, reference and definition, and add clears the expression.
   * setReference and setRepDefinition alone do not clear m_exp.
   */
  private RepDefinition m_repDefinition = null;
  private AsReference m_reference = null;
  /**
   * Created in initialize(), so it is never null after construction or clear().
   */
  private AsObjectList m_parameters = null; // of AsParameter

  // The expression is used to generate the value(s) sent to the referencing
  // definition.
  private AsExp m_exp = null;

  public AsDefReference() {
    initialize();
  }

  public AsDefReference(RepDefinition repDef) {
    initialize();
    setRepDefinition(repDef);
  }

  public AsDefReference(AsExp exp) {
    initialize();
    setExp(exp);
  }

  public AsDefReference(AsReference reference) {
    initialize();
    setReference(reference);
  }

  public Object clone() {
    AsDefReference ref = (AsDefReference) super.clone();
    // Each member is cloned so the copy shares no member objects with this one.
    ref.m_repDefinition = (m_repDefinition != null ? (RepDefinition) m_repDefinition
        .clone()
        : null);
    ref.m_reference = (m_reference != null ? (AsReference) m_reference.clone()
        : null);
    ref.m_parameters = (m_parameters != null ? (AsObjectList) m_parameters
        .clone()
        : new AsObjectList());
    ref.m_exp = (m_exp != null ? (AsExp) m_exp.clone() : null);
    return ref;
  }

  public void clear() {
    super.clear();
    m_repDefinition = null;
    m_reference = null;
    m_exp = null;
    m_parameters.removeAll();
    initialize();
  }

  private void initialize() {
    setXmlTag("definition-ref");
    // make a list of parameters
    m_parameters = new AsObjectList();
    m_parameters.setXmlTag("parameters");
  }

  public void add(AsParameter src) {
    // get rid of any explicit expression
    m_exp = null;
    // A clone is stored, so later changes to src do not reach this list. Adding a parameter drops
    // the explicit expression.
    m_parameters.add((AsParameter) src.clone());
  }

  public void removeAllParameters() {
    m_parameters.removeAll();
  }

  public boolean removeParameter(AsParameter param) {
    // Remove the given Parameter param from the internal list of
    // Parameters
    for (ListIterator it = m_parameters.listIterator(); it.hasNext();) {
      AsParameter temp = (AsParameter) it.next();
      if (temp != null) {
        if ((temp.getName() == null ? param.getName() == null : temp.getName().equals(param.getName()))) {
          // previousIndex() is the index of the element just returned by next(). Only the first
          // match is removed.
          m_parameters.remove(it.previousIndex());
          return (true);
        }
      }
    } // for...
    return (false);
  }

  public void setExp(AsExp exp) {
    if (exp != null) {
      // remove parameters if we generate by expression
      m_parameters.removeAll();
      // Passing null through the setters clears the other forms of reference. The expression is
      // stored as a clone.
      setRepDefinition(null);
      setReference(null);
      // remember an explicit expression.
      m_exp = (AsExp) exp.clone();
    } else
      m_exp = null;
  }

  public AsExp getExp() {
    // When cloneOk() is false the internal object is returned, and changes to it alter this
    // reference.
    return (m_exp != null ? (cloneOk() ? (AsExp) m_exp.clone() : m_exp) : null);
  }

  public int getParameterCount() {
    return m_parameters.size();
  }

  public ListIterator getParameterListIterator() {
    return new AsListIterator(m_parameters);
  }

  public Iterator getParameterIterator() {
    return new AsIterator(m_parameters);
  }

  /**
   * override routine for getReferenceList of AsObjects
   */
  public void getReferenceList(AsObjectList objectList) {
    super.getReferenceList(objectList);
    if (m_reference != null)
      m_reference.getReferenceList(objectList);
    if (m_repDefinition != null)
      m_repDefinition.getReferenceList(objectList);
    if (m_exp != null)
      m_exp.getReferenceList(objectList);
    if (m_parameters != null)
      m_parameters.getReferenceList(objectList);
  }

  /**
   * override routine for isReferenced for AsObjects
   */
  public boolean isReferenced(GUID guid) {
    // check parent data struct for a match
    if (super.isReferenced(guid))
      return true;

    // check our reference for a match
    if ((m_reference != null) && m_reference.isReferenced(guid))
      return true;

    // check our definition for a match
    if ((m_repDefinition != null) && m_repDefinition.isReferenced(guid))
      return true;

    // check our expression for a match
    if ((m_exp != null) && m_exp.isReferenced(guid))
      return true;

    // need to check if the reference could be in our parameters as well !

    return (m_parameters != null)
        && m_parameters.isReferenced(guid);

  }

  /**
   * Override isReferencedField if there are variable references
   */
  public boolean isReferencedField(String fieldName) {
    return this.isReferencedField(fieldName, GUID.EMPTY_GUID);
  }

  public boolean isReferencedField(String fieldName, GUID guid) {
    boolean fieldReferenced = false;
    // as this could be a definition ref with an expression, we
    // check the expression to see if the field is in the expr...
    if ((m_exp != null) && m_exp.isReferencedField(fieldName, guid))
      return true;

    // Only the expression and the parameters are searched; the reference and the definition are
    // not.
    return m_parameters.isReferencedField(fieldName, guid);

  }

  public void setRepDefinition(RepDefinition repDef) {
    m_repDefinition = (repDef != null ? (RepDefinition) repDef.clone() : null);
  }

  public RepDefinition getRepDefinition() {
    return (m_repDefinition != null ? (cloneOk() ? (RepDefinition) m_repDefinition
        .clone()
        : m_repDefinition)
        : null);
  }

  public void setReference(AsReference reference) {
    m_reference = (reference != null ? (AsReference) reference.clone() : null);
  }

  public AsReference getReference() {
    return (m_reference != null ? (cloneOk() ? (AsReference) m_reference
        .clone() : m_reference) : null);
  }

  public GUID getGUID() {
    // EMPTY_GUID is returned when the target is given by a definition or an expression instead of
    // a reference.
    return (m_reference != null) ? m_reference.getGUID()
        : GUID.EMPTY_GUID;
  }

  public void toElement(Document doc, Element element) {
    super.toElement(doc, element);

    // we save sub-elements in order: parameters, reference, definition,
    // exp
    // Sample XML
    /*
     * <definition-ref>
     * <parameters>
     * <parameter>
     * <name>p1</name>
     * <input-msg>p1</input-msg>
     * <type>string</type>
     * <cardinality>0</cardinality>
     * <direction>input</direction>
     * <literal>Hello</literal>
     * </parameter>
     * </parameters>
     * <reference>{93BC33F1-6D87-E91D-3E20- 598B4A8218C0}</reference>
     * </definition-ref>
     */

    m_parameters.toXml(doc, element);
    // The parameters are always written, even when empty. The write order is reference,
    // definition, expression, but fromElement reads them with a different precedence.
    if (m_reference != null)
      m_reference.toXml(doc, element);
    if (m_repDefinition != null)
      m_repDefinition.toXml(doc, element);
    if (m_exp != null)
      m_exp.toXml(doc, element);

  }

  public int fromElement(Element element) {

    int status = super.fromElement(element);

    // Status values are OR-ed together, so a flag set by any part survives into the result.
    status |= m_parameters.fromElement(element,
        AsParameter.class.getName());

    // try to find the reference
    AsReference reference = new AsReference();
    Element refEl = AsXmlUtils.getFirstChild(element, reference
        .getXmlTag());
    if (refEl != null) {
      status |= reference.fromElement(refEl);
      // Members are only assigned when their element is found. Values already held are kept
      // otherwise.
      m_reference = reference;
    }

    reference = null;

    // On read, a reference wins over an expression, and an expression wins over a definition.
    // Lower-precedence elements are ignored when a higher one is present.
    if (m_reference == null) {
      // try to find the expression. There may not be an expression,
      // it may simply an
      // RepDefinition
      AsExp exp = new AsExp();
      Element expEl = AsXmlUtils.getFirstChild(element, exp.getXmlTag());
      if (expEl != null) {
        status |= exp.fromElement(expEl);
        m_exp = exp;
      }
      exp = null;
    }

    if ((m_reference == null)
        && (m_exp == null)) {
      // try to find the Definition. There may not be a definition,
      // because it is simply an AsExp
      RepDefinition repDef = new RepDefinition();

      Element repDefEl = AsXmlUtils.getFirstChild(element, repDef
          .getXmlTag());
      if (repDefEl != null) {
        status |= repDef.fromElement(repDefEl);
        m_repDefinition = repDef;
      }
      repDef = null;
    }

    return status;
  }

  /**
   * Implements the fixupReferences AsObject method for AsDefReference objects.
   * <p>
   * Calls super.fixupReferences, then the reference, expression, definition
   * and parameter fixupReferences methods until one returns true.
   * <p>
   */
  protected boolean fixupReferences(AsAssetContainer assetContainer) {
    // The || chain stops at the first part that returns true, so later parts are not fixed up in
    // that call.
    return super.fixupReferences(assetContainer)
        || ((m_reference != null) && m_reference
            .fixupReferences(assetContainer))
        || ((m_exp != null) && m_exp.fixupReferences(assetContainer))
        || ((m_repDefinition != null) && m_repDefinition
            .fixupReferences(assetContainer))
        || (m_parameters.fixupReferences(assetContainer));
  }

  public boolean replaceReferencedGUID(GUID oldGUID, GUID newGUID,
      String newName) {
    boolean changesMade = super.replaceReferencedGUID(oldGUID, newGUID,
        newName);

    if (m_reference != null)
      changesMade |= m_reference.replaceReferencedGUID(oldGUID, newGUID,
          newName);

    if (m_exp != null)
      changesMade |= m_exp.replaceReferencedGUID(oldGUID, newGUID,
          newName);
    if (m_repDefinition != null)
      changesMade |= m_repDefinition.replaceReferencedGUID(oldGUID,
          newGUID, newName);

    // Unlike fixupReferences, |= visits every part, so all matches are replaced.
    changesMade |= m_parameters.replaceReferencedGUID(oldGUID,
        newGUID, newName);
    return changesMade;
  }// replaceReferencedGUID

  public boolean replaceReferencedField(String oldFieldName,
      String newFieldName, GUID repObjectGUID) {
    boolean changesMade = false;

    if (m_exp != null)
      changesMade = m_exp.replaceReferencedField(oldFieldName, newFieldName,
          repObjectGUID);

    // Null entries are skipped. The reference and the definition are not searched for field names.
    for (Iterator it = m_parameters.iterator(); it.hasNext();) {
      AsParameter param = (AsParameter) it.next();
      if (param == null)
        continue;
      changesMade |= param.replaceReferencedField(oldFieldName, newFieldName,
          repObjectGUID);
    }

    return changesMade;
  }// replaceReferencedField

  /**
   * Only the expression contributes field references; the parameters are not visited.
   */
  public void getFieldReferences(AsObjectList fieldRefs)
  {
    if (m_exp != null)
      m_exp.getFieldReferences(fieldRefs);
  }

}
