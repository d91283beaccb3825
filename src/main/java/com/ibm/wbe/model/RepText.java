package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;

import java.util.Iterator;
import java.util.Locale;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This is the abstract base class for objects that have a textual representation.
 * <p>
 * Users cannot directly construct instances of this class.
 */

public abstract class RepText extends RepObject
{

  //==============================
  // MEMBER VARIABLES
  //==============================

  private AsExp m_exp=null;
  private Locale m_locale=null;
  private AsVerbalizations          m_textVerbalizations=null;

  //==============================
  // CONSTANT DATA MEMBERS
  //==============================

  private static final Logger m_logger = Logger.getLogger(RepText.class.getName(),"com.ibm.wbe.model.messages");

  //=========================================================
  // PROTECTED MEMBER FUNCTIONS
  //=========================================================

  /**
   * Reset the expression, the locale and the text verbalizations of the object.
   */
  public void clear()
  {
    // Base state is reset first so a subclass override sees the base cleared before this class
    // drops its own fields.
    super.clear();
    m_exp=null;
    m_locale=null;
    m_textVerbalizations=null;
  }

  //=========================================================

  /** 
   * Create a copy of the object.
   * <p>
   * Present this object cloned and suitable for later modification.
   * 
   * @return the cloned object
   */
  public Object clone()
  {
     // The expression and locale are copied so that changing the clone does not alter this object.
     RepText text = (RepText) (super.clone());
     text.m_exp=(m_exp!=null) ? (AsExp) m_exp.clone() : null;
    text.m_locale=(m_locale!=null) ? (Locale) m_locale.clone(): null;
     // getTextVerbalizations() already returns a copy, and the setter stores it as given, so the
     // clone gets its own container; a null container stays null.
     text.setTextVerbalizations(getTextVerbalizations());
    return text;
  }

  //=========================================================

  /**
   * Initialize internal references such that they can be resolved against each other.
   * 
   * @param metaCntr An interface to a meta data collection, used when resolving references.
   * @return A flag that indicates whether the fix actually performed changes.
   */
  protected boolean fixupReferences(AsAssetContainer metaCntr)
  {
    // invoke superclass' test
    boolean bChanged=super.fixupReferences(metaCntr);
    // complex check
    if (m_exp!=null)
    {
      // Combined with |= so that a change in either the base object or the expression is reported.
      bChanged |= m_exp.fixupReferences(metaCntr);
    }
    return bChanged;
  }

  //=========================================================

  /** 
   * Restore all state from the given DOM-representation. 
   * <p>
   * cmp. {@link AsBaseObject#toElement}
   * 
   * @param xmlElem  The DOM element to read.
   */
  public int fromElement(Element xmlElem)
  {
    // problem status
    int status=0;

    // first invoke base class
    status=super.fromElement(xmlElem);

    // then read expression tree (if any)
    m_exp=new AsExp();
    // The expression is created before the lookup because its XML tag names the child element to
    // search for.
    Element contentElem=AsXmlUtils.getFirstChild(xmlElem,m_exp.getXmlTag());
    if (contentElem!=null)
    {
      // and read actual expression
      status |= m_exp.fromElement(contentElem);
    }
    else 
    {
      // Without a child element the expression stays null rather than empty, so isExp() reports
      // false.
      m_exp=null;
    }

    // get locale...
    m_locale=AsVerbalizations.toLocale(AsXmlUtils.getAttributeOrNull(xmlElem,"locale"));

    // get all TextVerbalizations ..
    setTextVerbalizations().fromElement(xmlElem);

    // drop the verbalization container again if the element held no text verbalizations
    if(setTextVerbalizations().isEmpty()) removeAllTextVerbalizations(false);
    
    // Problem flags of the base object and the expression are OR-combined; 0 means no problem was
    // reported.
    return status;
  }

  //=========================================================
  
  /** 
   * Extract the semantic expression from the receiver.
   * <p>
   * Return a semantic view of the receiver. Care must be taken to check
   * that the return value is of the desired semantics. The user receives
   * a clone of the actual value if cloning is enabled.
   * 
   * @return      The expression (or a clone of it), null if there is none.
   * @see         RepExp
   */
  public AsExp getExp() { return m_exp!=null ? (cloneOk() ? (AsExp) m_exp.clone() : m_exp) : null;  }

  //=========================================================

  /** 
   * Return field references of the underlying syntax tree.
   * <p>
   * This collects all field references of this expression.
   * 
   * @param fieldRefs The list that receives the referenced fields.
   * @see             RepExpVar
   * @see             RepField
   */
  public void getFieldReferences(AsObjectList fieldRefs)
  {
    // Without an expression the list is left unchanged.
    if (m_exp!=null) m_exp.getFieldReferences(fieldRefs);
  }

  //-------------------------------------------------------

  /** 
   * Transitively assemble fields referenced within this object.
   * 
   * @param fieldRefs An object list that will be filled with the expanded list of all fields
   *                  transitively reachable from this object. 
   * @param metaCntr  An interface to a meta data collection, used when collecting fields.
   * @return          A flag that indicates whether all references could be resolved. The collected
   *                  data is actually dependable only if this flag is set to <code>true</code>.
   */
  public boolean getFieldReferencesChain(AsObjectList fieldRefs,AsAssetContainer metaCntr)
  {
    // A recursive object collects nothing and returns false, which marks the result as not
    // dependable.
    final boolean bRecursive=isRecursive(metaCntr);

    if (!bRecursive)
    {
      // collect direct field references
      getFieldReferences(fieldRefs);
      // an expression need not be present
      if (m_exp!=null)
      {
        // The direct references were added above; the expression adds the transitive ones and
        // decides the result.
        return m_exp.getFieldReferencesChain(fieldRefs,metaCntr);
      }
    }
    // Reached with false when recursive, or with true when there is no expression to follow.
    return !bRecursive;
  }

  //-------------------------------------------------------

  public Locale getLocale(){
    // Null until a locale is set, read from XML or taken from the first text verbalization.
    return m_locale;
  }
  
  /**
   * Does nothing when there is no expression.
   */
  public void getComplexReferences(AsAssetContainer metaCntr,AsObjectList complexReferences, double retentionDefault)
  {
    // Check expression
    if (m_exp!=null) m_exp.getComplexReferences(metaCntr,complexReferences,retentionDefault);
  }

  //=========================================================

  /**
   * Recursively collect all references to other objects that could be embedded within this object.
   * <p>
   * The references of the base object are collected first, followed by those of the expression, if any.
   * 
   * @param objList         The list that receives the reachable objects from this object.
   */
  public void getReferenceList(AsObjectList objList)
  {
    // Invoke base class
    super.getReferenceList(objList);
    // Receive exp, if any
    if (m_exp!=null)
    {
      // Added after the base object's references, so base entries come first in the list.
      m_exp.getReferenceList(objList);
    }
  }

  //=========================================================

  /** 
   * Return text verbalization of the content of the expression.
   * <p>
   * Return a text verbalization of the expression, using the default locale <code>Locale.getDefault()</code>.
   * No instance of this class is actually returned; instead a string is returned that represents
   * the text verbalization.  
   * 
   * @return      The textual form of the expression, null if no verbalization exists.
   */
  public String getTextVerbalization()
  {
    // The result depends on the JVM default locale, not on the locale stored in this object.
    return getTextVerbalization(Locale.getDefault());
  }

  //-------------------------------------------------------
  /** 
   * Return text verbalization of the content of the expression.
   * <p>
   * Return a text verbalization of the expression, using the given locale <code>locale</code>.
   * No instance of this class is actually returned; instead a string is returned that represents
   * the text verbalization.  
   * 
   * @param locale    The locale to use for the verbalization.
   * @return          The textual form of the expression, null if no verbalization exists.
   * @see             java.util.Locale
   */
  public String getTextVerbalization(Locale locale)
  {
    if (m_textVerbalizations!=null)
    {
      // The requested locale is not looked up directly; the closest stored locale chosen by the
      // container is used.
      Locale match=getTextVerbalizationMatch(locale);

      AsVerbalizations.VerbalizationTerms terms=m_textVerbalizations.get(match);
      // No terms for the matched locale means no text, and null is returned.
      if (terms!=null)
          return terms.mainText;
    }
    return null;
  }

  //-------------------------------------------------------
  /** 
   * Return the best <code>Locale</code> match for the text verbalization of the content of the expression.
   * <p>
   * Return Locale which best matches the supplied Locale
   * 
   * @param locale    The locale to try to match
   * @return          The locale, null if no verbalization exists.
   * @see             java.util.Locale
   */
  protected Locale getTextVerbalizationMatch(Locale locale)
  {
    if (m_textVerbalizations!=null)
    {
      return m_textVerbalizations.match(locale);
    }
    return null;
  }

  //=========================================================

  /**
   *  Return true if any verbalizations exist.
   */
  public boolean isAnyVerbalization() 
  { 
    return (super.isAnyVerbalization()||isTextVerbalization());
  }

  //-------------------------------------------------------
  /** 
   * Return true if a text verbalization exists within this object.
   * 
   * @return          A flag indicating whether a locale dependent text verbalization exists within this expression.
   */

  public boolean isTextVerbalization()
  {
    if(m_textVerbalizations!=null){
      // An allocated but empty container counts as having no text verbalization.
      return (m_textVerbalizations.size() > 0);
    } else {
      return false;
    }
  }

  //=========================================================

  /** 
   * Does this object hold an expression.
   * 
   * @return      True, if the expression of this object exists.
   */
  protected boolean isExp()
  {
    return (m_exp!=null);
  }

  //=========================================================


   /** Return TRUE if the given object is referenced by the receiver.
   *
   * This check traverses through all positions in the receiver (e.g. all elements of the syntax tree, the list of events, etc...) and checks if the model element with the given GUID is used.
   * @param guid The GUID of the object that is checked.
   * @return True if element was found to be referenced.
   */
  public boolean isReferenced(GUID guid)
  {
    if (super.isReferenced(guid)) return true;
    // The expression is only searched when the base object does not already reference the GUID.
    return m_exp !=null && m_exp.isReferenced(guid);
  }

  //=========================================================

  /**
   * Test whether the expression is a constant value.
   *    
   * @param metaCntr  An interface to a meta data collection, used when evaluating the expression.
   * @return          True, if an expression exists and it is a constant value.
   */
  public boolean isConstantValue(AsAssetContainer metaCntr)
  {
    if (m_exp!=null)
    {
      return m_exp.isConstantValue(metaCntr);
    }
    return false;
  }

  //=========================================================

  /**
   * Test whether this expression depends on stream variables.
   *    
   * @param metaCntr  An interface to a meta data collection, used when collecting stream variables.
   * @return          True, if the expression is faced with streams.
   */
  public boolean isStream(AsAssetContainer metaCntr)
  {
    // A recursive object reports false instead of traversing its expression.
    if (m_exp!=null&&!isRecursive(metaCntr))
    {
      return m_exp.isStream(metaCntr);
    }
    return false;
  }

  //=========================================================


  /**
   * Remove all text verbalizations.
   */

  public void removeAllTextVerbalizations()
  {
    // The public variant always treats the removal as a modification.
    removeAllTextVerbalizations(true);
  }

  //-------------------------------------------------------

  public void removeAllTextVerbalizations(boolean bUpdateModificationTime)
  {
    //if we are checking, then init modification time
    if(bUpdateModificationTime&&m_textVerbalizations!=null)setModificationTime();
    // The modification time is only touched when a container existed, but the container is dropped
    // either way.
    m_textVerbalizations=null;
  }
  
  //=========================================================

  /**
   * Removes the entire expression of the receiver. This operation is used internally only.
   *  
   * @see     #setExp
   */
  protected void removeExp()
  { 
    // Unlike setExp, this does not touch the modification time.
    m_exp=null;
   }

   //=========================================================

  /**
   * Remove verbalization of the default locale.
   */

  public boolean removeTextVerbalization()
  {
    return removeTextVerbalization(Locale.getDefault());
  }

  //-------------------------------------------------------

  public boolean removeTextVerbalization(Locale locale)
  {
    if(m_textVerbalizations!=null){
      // Removal uses the exact locale; no best-match lookup as in getTextVerbalization.
      return m_textVerbalizations.remove(locale);
    }
    return false;
  }
  
  //---------------------------------------------------------
  public boolean replaceReferencedGUID(GUID oldGUID,GUID newGUID,String newName)
  {
    // Reset referenced IDs of base object
    boolean bChanged=super.replaceReferencedGUID(oldGUID,newGUID,newName);

    // Check expression
    if(m_exp!=null) bChanged|=m_exp.replaceReferencedGUID(oldGUID,newGUID,newName);

    return bChanged;
  }
  
  //---------------------------------------------------------

  public boolean replaceReferencedField(String oldFieldName,String newFieldName,GUID guid)
  {
    boolean bChanged=super.replaceReferencedField(oldFieldName,newFieldName,guid);

    if(m_exp!=null) bChanged|=m_exp.replaceReferencedField(oldFieldName,newFieldName,guid);

    return bChanged;
  }

  //=========================================================

  public void setLocale(Locale locale)
  {
    // The modification time is updated even when the locale does not change.
    setLocale(locale,true);
  }

  //-------------------------------------------------------

  protected void setLocale(Locale locale,boolean bUpdateModificationTime)
  {
    //if we are checking, then init modification time
    if(bUpdateModificationTime)setModificationTime();
    m_locale=locale;
  }


  /** 
   * Replace the contents of the receiver with the given expression contents.
   * <p>
   * This copies/clones the expression deeply in order to avoid side effects when the expression
   * is destroyed or modified afterwards.
   * <p>The setModificationTime() method is called
   * @param       exp   The expression that will be used as the new body.
   */
  public void setExp(AsExp exp)
  {
    // The expression is stored as a clone, and the modification time is updated even for null.
    setExp(exp,true);
  }

  //=========================================================

  /**
   * Import expression into receiver.
   * <p>
   * The current expression of the receiver is deleted. Then the given expression is imported
   * and stored as a clone.
   * 
   * @param       exp  The expression.
   * @return      True, if an expression was set; false if the given expression is null.
   * @see         RepExp
   */
  protected boolean setExp(AsExp exp,boolean bUpdateModificationTime)
  {
    // clear existing value, then set modification time
    m_exp=null;
    // The old expression is already discarded, so passing null clears it and still counts as a
    // modification.
    if (bUpdateModificationTime)setModificationTime();
    if (exp==null) return false;

    // make a copy of the stuff...
    m_exp=(AsExp) exp.clone();
    return true;
  }
  
  //=========================================================

  /**
   * Set TextVerbalization for the default Locale.
   * 
   * @param       text  The new text verbalization for the given locale.
   * @return      True, if this verbalization actually differs from the old one,.
   * @see         Locale
   * @see         #getLocale
   */

   public boolean setTextVerbalization(String text)
   {
    return setTextVerbalization(text,true);
  }

  //-------------------------------------------------------

  /**
   * Set TextVerbalization for the default Locale.
   * 
   * @param       text  The new text verbalization for the given locale.
   * @return      True, if this verbalization actually differs from the old one,.
   * @see         Locale
   * @see         #getLocale
   */

  protected boolean setTextVerbalization(String text,boolean bUpdateModificationTime)
  {
    // The JVM default locale is used, not the locale stored in this object.
    return setTextVerbalization(Locale.getDefault(),text,bUpdateModificationTime);
  }

  //-------------------------------------------------------

  public boolean setTextVerbalization(Locale locale,String text)
  {
    return setTextVerbalization(locale,text,true);
  }

  //-------------------------------------------------------

  /**
   * Set TextVerbalization for the given locale.
   * <p>
   * Set the text verbalization of the expression for the given locale with the given data.
   * 
   * @param       locale The locale with which the verbalization is associated
   * @param       text  The new text verbalization for the given locale.
   * @return      True, if this verbalization actually differs from the old one,.
   * @see         Locale
   * @see         #getLocale
   */

  protected boolean setTextVerbalization(Locale locale,String text,boolean bUpdateModificationTime)
  {
    // Null or empty text is not stored; it removes the entry for the locale instead.
    if(text!=null && text.length()>0){
      //first see if there is a pre-existing entry for this locale
      AsVerbalizations.VerbalizationTerms terms=setTextVerbalizations().get(locale);

      //if not create one
      if(terms==null){
        // The terms object is an inner-class instance tied to this object's container.
        terms=setTextVerbalizations().new VerbalizationTerms();
      } else {
        // Identical text returns false without touching the modification time.
        if (text.equals(terms.mainText))
        {
          return false;
        }
      }
      terms.mainText=text;
      // If the container rejects the entry, neither the locale nor the modification time is
      // updated.
      if(!setTextVerbalizations().put(locale,terms)) return false;
      // The first stored verbalization supplies the object locale when none is set.
      if(getLocale()==null) setLocale(locale,false);
      if(bUpdateModificationTime)setModificationTime();
      return true;
    } else {
      //if supplied text is null or empty, remove existing verbalization
      return removeTextVerbalization(locale);
    }
  }

  //=========================================================
  
  //Interface to verbalizations

  public AsVerbalizations getTextVerbalizations() {
    // Callers receive a copy, so changing it does not alter this object; null when no
    // verbalizations exist.
    if (m_textVerbalizations!=null)
      return (AsVerbalizations) m_textVerbalizations.clone();
    else return null;
  }

  //-------------------------------------------------------

  //This doesn't clone the given verbalizations
  public void setTextVerbalizations(AsVerbalizations textVerbalizations) {
    //Make sure the xml tag is right
    if(textVerbalizations!=null) textVerbalizations.setXmlTag("text-verbalizations");
    // The given instance is shared, so later changes through the caller's reference show up in
    // this object.
    m_textVerbalizations=textVerbalizations;
  }

  //-------------------------------------------------------
  protected AsVerbalizations setTextVerbalizations(){
    // Allocates an empty container on first use; after this call the field is never null.
    if (m_textVerbalizations==null) {
      m_textVerbalizations=new AsVerbalizations();
      //Make sure the xml tag is right
      m_textVerbalizations.setXmlTag("text-verbalizations");
    }
    return m_textVerbalizations;
  }

  public boolean setVerbalizationDefault(Locale locale,boolean bUpdateModificationTime)
  {
    boolean changed=super.setVerbalizationDefault(locale,bUpdateModificationTime);
    // A locale whose string form is empty is treated the same as no locale.
    if (getLocale()==null||getLocale().toString().isEmpty()) 
    {
      setLocale(locale,false);
      if (bUpdateModificationTime)setModificationTime();
      changed=true;
    }
    return changed;
  }

  //-------------------------------------------------------


  //Interface to verbalization map

  public Iterator textVerbalizationIterator() {
    // Iterating allocates an empty container when none exists; isTextVerbalization() still reports
    // false then.
    return setTextVerbalizations().iterator();
  }

  /**
   * Writes the expression as a child element and the locale as an attribute, which are the places
   * fromElement reads them from.
   */
  public void toElement(Document doc,Element element)
  {
    // first set all attributes
    super.toElement(doc,element);

    // then add expression (if any)
    if (m_exp!=null)
    {
      // No expression element is written when there is none, and fromElement then leaves the
      // expression null.
      m_exp.toXml(doc,element);
    }
    //save locale...
    if (m_locale!=null&&!m_locale.toString().isEmpty())AsXmlUtils.setAttribute(element,"locale",m_locale.toString());
    //save all TextVerbalizations....
    if(m_textVerbalizations!=null)m_textVerbalizations.toXml(doc,element);
  }
}
