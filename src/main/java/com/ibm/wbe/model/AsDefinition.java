package com.ibm.wbe.model;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.common.GUID;

import java.util.Iterator;
import java.util.ListIterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * A definition, held in one of several forms: an AsExp, an expression string of a given
 * expression type, or one of the older (V3) forms, an AsReference or a RepDefinition.
 *
 * An expression string refers to fields through substitutions of the form "$(Name)"; a
 * substitution preceded by a backslash is escaped and is not counted. Each substitution has
 * a matching parameter (see rebuildStandardParameters()) that holds the field reference.
 */
public class AsDefinition extends AsObject implements AsFieldInfo
  {
    public static final String COMPARE_EQUAL        = "=";
    public static final String COMPARE_LESS         = "<";
    public static final String COMPARE_LESSEQUAL    = "<=";
    public static final String COMPARE_GREATER      = ">";
    public static final String COMPARE_GREATEREQUAL = ">=";
    public static final String COMPARE_NOTEQUAL     = "<>";
    public static final String COMPARE_CONTAINS     = "><";
      
    public static final String OPTIONS_PREFIX  = "[";
    public static final String OPTIONS_SUFFIX  = "]";

      public static final char   OPTION_CASEDEPENDENT = 'D';
      public static final char   OPTION_CASEINDEPENDENT = 'I';
      public static final char   OPTION_LOWERCASE = 'L';
      public static final char   OPTION_UPPERCASE = 'U';

    /**
     * These are paired by index with ARGUMENT_SUFFIXES, so both arrays must keep the same length
     * and order. The pairs are "(x)", "(x,", ",x," and ",x)".
     */
    public static final char[] ARGUMENT_PREFIXES =  {'(', '(', ',', ','};
    public static final char[] ARGUMENT_SUFFIXES =  {')', ',', ',', ')'};

    public static final String SUBSTITUTION_PREFIX = "$(";
    public static final String SUBSTITUTION_SUFFIX = ")";

    public static final String[] EXPRESSION_TYPE_STRINGS = {
      "Unspecified",
      "Expression",
      "JavaScript",
      "MappedExpression",
      "MappedKeys",
      "Parameter",
      "MappedJrules",
      "MappedQuery"
      }; 
    public class EXPRESSION_TYPE
      {
      public static final int UNSPECIFIED = 0;
      public static final int EXPRESSION = 1;
      public static final int JAVASCRIPT = 2;
      public static final int MAPPED_EXPRESSION = 3;
      public static final int MAPPED_KEYS = 4;
      public static final int PARAMETER = 5;
      public static final int MAPPED_JRULES = 6;
      public static final int MAPPED_QUERY = 7;
      public static final int _COUNT      = 8;
      }
    
    private AsExp m_exp                        = null;
    private AsObjectList m_parameters = null;
    private AsReference m_reference = null;

    private int m_expressionType = EXPRESSION_TYPE.UNSPECIFIED;
    private RepDefinition m_repDefinition = null;

    private String m_expression = null;

    public AsDefinition() { initialize(); }

    public AsDefinition(String expression, int expressionType)
      {
      initialize();
      setExpressionType(expressionType);
      setExpression(expression);
      }

    public AsDefinition(AsExp exp) 
      {
      initialize();
      setExp(exp);
      }
    
    /**
     * Return a copy of this object created VIA <code>clone()</code> .
     * @return
     * A copy of this object created VIA <code>clone()</code> 
     */
    @Override
    public Object clone()
      {
      // The clone gets its own copies of every held object. A missing parameter list is replaced
      // by an empty one, so m_parameters is never null in the copy.
      AsDefinition ref = (AsDefinition)super.clone();
      ref.m_repDefinition = (m_repDefinition != null) ? (RepDefinition)m_repDefinition.clone() : null;
      ref.m_reference = (m_reference != null) ? (AsReference)m_reference.clone() : null;
      ref.m_parameters = (m_parameters != null) ? (AsObjectList)m_parameters.clone() : new AsObjectList();
      ref.m_exp = (m_exp != null) ? (AsExp)m_exp.clone() : null;
      return ref;
      }

    @Override
    public void clear()
      {
      super.clear();
      m_exp = null;
      m_expressionType = EXPRESSION_TYPE.UNSPECIFIED;
      // initialize() below installs a fresh parameter list anyway.
      m_parameters.removeAll();
      m_expression = null;
      m_reference = null;
      m_repDefinition = null;
      initialize();
      }

    private void initialize()
      {
      setXmlTag("definition-ref");
      m_parameters = new AsObjectList();
      m_parameters.setXmlTag("parameters");
      }

    public boolean add(AsParameter src)
      {
      // A parameter list and an AsExp are not kept together, so adding a parameter drops the
      // AsExp. The stored parameter is a clone, so later changes to src do not reach this
      // definition.
      m_exp = null;
      return m_parameters.add((AsParameter)src.clone());
      }

    /**
     * Returns true when the text just before iStart and just after iEnd (ignoring whitespace)
     * matches one of the prefix/suffix pairs that surround a function argument.
     */
    public static boolean isArgument(String expression, int iStart, int iEnd)
      {
      // Both sides must hold text once whitespace is trimmed. The last character before and the
      // first character after must then form one of the index-paired delimiter pairs. In "f(a,
      // $(b))", with iStart..iEnd around "$(b)", the ',' before and the ')' after match pair 3.
      String before = expression.substring(0, iStart).trim();
      String after = expression.substring(iEnd).trim();
      if ((before.isEmpty() == false) && (after.isEmpty() == false))
        {
        assert(ARGUMENT_PREFIXES.length == ARGUMENT_SUFFIXES.length) : "Argument prefixes & suffixes must match with characters that occur when passing an argument";
        int iDelimiter = ARGUMENT_PREFIXES.length;
        while (--iDelimiter >= 0)
          {
          if (before.charAt(before.length() - 1) == ARGUMENT_PREFIXES[iDelimiter])
            {
            if (after.charAt(0) == ARGUMENT_SUFFIXES[iDelimiter])
              { return true; }
            }
          }
        }
      return false;
      }

    public boolean rebuildStandardParameters(AsAssetContainer assetContainer, RepFieldContainer thisContainer)
      throws AsException
      {
      // Parameters of the expression kinds are rebuilt from scratch. The lookup below can therefore
      // only find a parameter added earlier in this same loop, which happens when a name appears
      // more than once.
      boolean changed = false;
      switch(getExpressionType())
        {
        case EXPRESSION_TYPE.EXPRESSION:
        case EXPRESSION_TYPE.JAVASCRIPT:
        case EXPRESSION_TYPE.MAPPED_EXPRESSION:
        case EXPRESSION_TYPE.MAPPED_KEYS:
        case EXPRESSION_TYPE.MAPPED_QUERY:
          {
          changed = removeAllParameters();
          try
            {
            int iSubstitution = getSubstitutionCount();
            // Walks the substitutions from last to first. Each distinct name gets one parameter,
            // built by makeParameter().
            while(iSubstitution-- > 0)
              {
              AsParameter newParameter = makeParameter(assetContainer, thisContainer, getSubstitution(iSubstitution));
              AsParameter oldParameter = getParameter(newParameter.getName());
              assert((oldParameter == null) || newParameter.getFieldReference().equals(oldParameter.getFieldReference()))
                : "Attempt to replace a parameter of the same name with a different reference!?";
              // add() stores a clone and drops m_exp, so the expression string rather than an
              // AsExp becomes the source of the parameters.
              if (oldParameter == null)
                { changed = add(newParameter); } // otherwise it is the same reference, so skip.
              }
            }
          catch (AsException xx)
            { throw xx; }
          }
        break;
        case EXPRESSION_TYPE.UNSPECIFIED:
          // internally, this could happen if it's an exp or reference.
        case EXPRESSION_TYPE.PARAMETER:
        case EXPRESSION_TYPE.MAPPED_JRULES:
          // fall-through
        default: // dont know what you are so leave alone.
          break;
        }
      return changed;
      }

    public AsParameter makeParameter(AsAssetContainer assetContainer, RepFieldContainer thisContainer, String containerFieldName)
      throws AsNoFieldException, AsAuthenticationException, AsException
      { return makeParameter(assetContainer, thisContainer, containerFieldName, 0, containerFieldName.length()); }		

    /** makeParameter - builds a parameter named expression.substring(iStart, iEnd), whose field
        reference is the one the asset container makes for that part of the expression
        within thisContainer.
        */
    public AsParameter makeParameter(AsAssetContainer assetContainer, RepFieldContainer thisContainer, String expression, int iStart, int iEnd)
      throws AsNoFieldException, AsAuthenticationException, AsException
      {
      return new AsParameter(
        // name
        expression.substring(iStart, iEnd),
        // field reference
        assetContainer.makeFieldReference(
          thisContainer, expression, iStart, iEnd));
      }

    public boolean removeAllParameters()
      {
      if (m_parameters.isEmpty() == true)
        { return false; }
      m_parameters.removeAll();
      return true;
      }

    /** removeParameter - removes AsParameter from AsDefinition */
    public boolean removeParameter(AsParameter param)
      {
      ListIterator it = m_parameters.listIterator();
        while (it.hasNext())
          {
          AsParameter temp = (AsParameter) it.next();
          // Parameters are matched by name, and Objects.equals lets two null names match. Only the
          // first match is removed. param must not be null.
          if (temp != null && java.util.Objects.equals(temp.getName(), param.getName()))
            {
            m_parameters.remove(it.previousIndex());
            return true;
          }
        }
      return false;
      }

    public void setExp(AsExp exp)
      {
      if (exp != null)
        {
        // An AsExp replaces the parameters and both V3 forms. A null argument clears only m_exp
        // and leaves everything else untouched.
        m_parameters.removeAll(); // force reparse
        setV3RepDefinition(null);
        setV3Reference(null);
        m_exp = (AsExp)exp.clone();
        }
      else // nulling
        { m_exp = null; }
      }
    
    public AsExp getExp()
      { return (m_exp != null) ? (cloneOk() ? (AsExp)m_exp.clone() : m_exp) : null; }

    AsParameter getParameter(String name) { return (AsParameter)m_parameters.get(name); }

    public int getParameterCount() { return m_parameters.size(); }

    public ListIterator getParameterListIterator() { return new AsListIterator(m_parameters); }

    public java.util.Iterator getParameterIterator() { return new AsIterator(m_parameters); }

    @Override
    public void getReferenceList(AsObjectList objectList)
      {
      super.getReferenceList(objectList);
    
      if (m_reference != null)
        { m_reference.getReferenceList(objectList); }

      if (m_repDefinition != null)
        { m_repDefinition.getReferenceList(objectList); }
    
      if (m_exp != null)
        { m_exp.getReferenceList(objectList); }
  
      if (m_parameters != null)
        { m_parameters.getReferenceList(objectList); }
  
      }
    
    @Override
    public boolean isReferenced(GUID guid)
      {
      if (super.isReferenced(guid))
        { return true; }

      if ((m_reference != null) && (m_reference.isReferenced(guid)))
        { return true; }

      if ((m_repDefinition != null) && m_repDefinition.isReferenced(guid))
        { return true; }

      if ((m_exp != null) && m_exp.isReferenced(guid))
        { return true; }

      return ((m_parameters != null) && m_parameters.isReferenced(guid));
      }

    public boolean isReferencedField(String fieldName)
      { return isReferencedField(fieldName, GUID.EMPTY_GUID); }

    @Override
    public boolean isReferencedField(String fieldName, GUID guid)
      {
      boolean fieldReferenced = false;
      if ((m_exp != null) && (m_exp.isReferencedField(fieldName, guid)))
        { return true; } // get out of function

      return (m_parameters.isReferencedField(fieldName, guid)) ? true : false;
      }
    
    public boolean isValid()
      { return ((m_expressionType == EXPRESSION_TYPE.MAPPED_JRULES) || (m_exp != null) || ((m_expression != null) && (m_expression.length() > 0))); }

    // Accessors for the older (V3) forms of a definition.
    protected void setV3RepDefinition(RepDefinition repDef)
      { m_repDefinition = (repDef != null) ? (RepDefinition)repDef.clone() : null; }
    
    protected RepDefinition getV3RepDefinition()
      { return (m_repDefinition != null) ? (cloneOk() ? (RepDefinition)m_repDefinition.clone() : m_repDefinition) : null; }

    protected void setV3Reference(AsReference reference)
      { m_reference = (reference != null) ? (AsReference)reference.clone() : null; }
    
    protected AsReference getV3Reference()
      { return (m_reference != null) ? (cloneOk() ? (AsReference)m_reference.clone() : m_reference) : null; }
    
    public GUID getGUID()
      { return (m_reference != null) ? m_reference.getGUID() : GUID.EMPTY_GUID; }

    public String getExpression()
      { return (getV3RepDefinition() != null) ? getV3RepDefinition().getExpression() : m_expression; }

    public boolean setExpression(String expression)
      {
      // The identity test covers the both-null case before equals() is reached. A change is
      // reported when exactly one side is null or the text differs.
      if (expression == m_expression)  // Same instance, or both null.
        { return false; }
      boolean changed = ((expression == null) || (m_expression == null) || (expression.equals(m_expression) == false));
      m_expression = expression;
      return changed;
      }

    /** Return the expression type if it is one of the mapped types, otherwise UNSPECIFIED.
        */
    public int getMappedExpressionType()
      {
      int expressionType = getExpressionType();
      switch(expressionType)
        {
        case EXPRESSION_TYPE.MAPPED_EXPRESSION:
        case EXPRESSION_TYPE.MAPPED_KEYS:
        case EXPRESSION_TYPE.MAPPED_JRULES:
        case EXPRESSION_TYPE.MAPPED_QUERY:
          return expressionType;
        }
      return EXPRESSION_TYPE.UNSPECIFIED;
      }
    
    public int getExpressionType()
      {
      // While a V3 RepDefinition is held, its def type decides the result and m_expressionType is
      // ignored. Def types outside 1..4 map to UNSPECIFIED.
      if (getV3RepDefinition() != null)
        {
        // map the RepDefinition def type onto an expression type
        switch(getV3RepDefinition().getDefType())
          {
          case RepDefinition.MAPPED: return EXPRESSION_TYPE.MAPPED_KEYS;
          case RepDefinition.SQL: return EXPRESSION_TYPE.EXPRESSION;
          case RepDefinition.JAVASCRIPT: return EXPRESSION_TYPE.JAVASCRIPT;
          case RepDefinition.PARAMETER: return EXPRESSION_TYPE.PARAMETER;
          }
        return EXPRESSION_TYPE.UNSPECIFIED;
        }
      return m_expressionType;
      }

    public boolean setExpressionType(int expressionType)
      {
      boolean changed = (expressionType != m_expressionType);
      m_expressionType = expressionType;
      return changed;
      }

    public int getSubstitutionCount()
      { return getSubstitutionCount(m_expression); }

    public String getSubstitution(int index)
      { return getSubstitution(m_expression, index); }

    AsParameter getSubstitutionParameter(int index)
      { return getParameter(getSubstitution(index)); }

    /** getExpression - Get expression for aAssetContainer based on parameters of definitions from aAssetContainer */
    public String getExpression(AsAssetContainer assetContainer)
      {
      // Parameters whose field now has a different name get their substitution renamed. If
      // parameter "a" refers to a field now called "x", "$(a) + $(b)" becomes "$(x) + $(b)". A
      // JavaScript definition then becomes "x + b".
      String expression = getExpression();
      if (expression == null) return expression;
      java.util.Iterator parametersIt = m_parameters.iterator();
      while (parametersIt.hasNext())
        {
        AsParameter parameter = (AsParameter)parametersIt.next();
        AsFieldReference fieldReference = parameter.getFieldReference();
        // An empty name fails the length test below, so parameters without a field reference leave
        // the text as it is.
        String fieldName = ""; // no field reference, so nothing to rename
        if (fieldReference != null)
          { fieldName = assetContainer.getReferencedFieldName(fieldReference); }
        // Easy case where we can just replace the substitution
        if ((fieldName.length() > 0) && (fieldName.compareTo(parameter.getName()) != 0))
          { expression = replace(expression, makeSubstitution(parameter.getName()), makeSubstitution(fieldName)); }
        }
      // Last pass, for scripts keep the text inside each $(...) and drop the $() wrapper.
      switch(getExpressionType())
        {
        case EXPRESSION_TYPE.JAVASCRIPT:
          {
          int iSubstitution = getSubstitutionCount(expression);
          while(iSubstitution-- > 0)
            {
            String substitution = getSubstitution(expression, iSubstitution);
            expression = replace(expression, makeSubstitution(substitution), substitution);
            }
          }
        }
      return expression;
      }

    /** Helper function to replace substring found <em>in</em> expression with replacement */
    protected static String replace(final String expression, final String replacing, final String replacement)
      {
      // Every occurrence is replaced, escaped or not.
      StringBuffer buffer = new StringBuffer(expression);
      int iNext = 0;
      while(true)
        {
        int iReplace = buffer.indexOf(replacing, iNext);
        if (iReplace < 0) { break; }
        buffer.replace(iReplace, iReplace + replacing.length(), replacement);
        // The search resumes after the inserted text, so a replacement that contains the searched
        // text is not matched again and the loop ends.
        iNext = iReplace + replacement.length();
        }
      return buffer.toString();
      }

    static public String expressionTypeToString(int type)
      { return EXPRESSION_TYPE_STRINGS[type]; }

    protected static int stringToExpressionType(String expressionType)
      {
      int iType = EXPRESSION_TYPE._COUNT;
      // Matching is exact and case-sensitive. An unknown name yields UNSPECIFIED, and toElement()
      // then writes no def-type or expression.
      while(iType-- > 0)
        {
        if (expressionType.compareTo(expressionTypeToString(iType)) == 0)
          { return iType; }
        }
      return EXPRESSION_TYPE.UNSPECIFIED;
      }

    public static String makeSubstitution(String name)
      { return SUBSTITUTION_PREFIX + name + SUBSTITUTION_SUFFIX; }

    /** getSubstitution - Extract from expression, the index'th substitution occurrence */
    public static String getSubstitution(String expression, int index)
      {
      String rval = ""; // default its empty.
      int count = 0;
      int closingParenIdx;
      // The index'th unescaped "$(" wins, and the name runs to the first ")" after it, so nested
      // parentheses are cut short. With "$(a) + \$(b) + $(c)", index 0 gives "a" and index 1 gives
      // "c". An index past the last one gives "". The expression must not be null.
      for (int curpos = expression.indexOf(SUBSTITUTION_PREFIX, 0) ; curpos != -1 ; curpos = expression.indexOf(SUBSTITUTION_PREFIX, curpos))
        {
        // A prefix at position 0 can't be escaped. Elsewhere, a backslash just before "$(" marks
        // it as literal text.
        if ((curpos == 0) || ((curpos > 0) && (expression.charAt(curpos - 1) != '\\')))
          {
          closingParenIdx = expression.indexOf(SUBSTITUTION_SUFFIX, curpos);
          if (closingParenIdx != -1)
            {
            if (index == count)
              {
              rval = expression.substring(curpos + 2, closingParenIdx);
              break;
              }
            ++count;
            // Searching resumes from the ")" so that a "$(" inside the name just read is not found
            // again.
            curpos = closingParenIdx;
            }
          // an unterminated substitution takes the rest of the expression as its name
          else
            {
            if (index == count)
              {
              // An unterminated "$(" is the last one considered. getSubstitutionCount() does not
              // count it, so callers that loop up to the count never ask for it.
              rval = expression.substring(curpos + 2);
              }
            break;
            }
          }
        else // escaped, skip past it
          { curpos += SUBSTITUTION_PREFIX.length(); }
        }
      return rval;
      }

    /** getSubstitutionCount - Count the unescaped, terminated substitutions in expression */
    public static int getSubstitutionCount(String expression)
      {
      int count = 0;
      int curpos = 0,oldpos = 0;
      int closingParenIdx;
      // Counts only unescaped substitutions that have a closing ")". Counting stops at the first
      // unterminated one. With "$(a) \$(b) $(c" the count is 1. The expression must not be null.
      for (curpos = expression.indexOf(SUBSTITUTION_PREFIX, 0) ; curpos != -1 ; curpos = expression.indexOf(SUBSTITUTION_PREFIX, curpos))
        {
        // First check to see if this is an escaped sequence - and if so, skip it.
        if ((curpos == 0) || ((curpos > 0) && (expression.charAt(curpos - 1) != '\\')))
          {
          closingParenIdx = expression.indexOf(SUBSTITUTION_SUFFIX, curpos);
          if (closingParenIdx != -1)
            {
            ++count;
            curpos = closingParenIdx;
            }
          else
            { break; }
          }
        else
          { curpos += SUBSTITUTION_PREFIX.length(); }
        }
      return count;
      }

    @Override
    public void toElement(Document doc, Element element)
      {
      super.toElement(doc, element);
      
      m_parameters.toXml(doc, element);

      if (m_reference != null)
        { m_reference.toXml(doc, element); }

      if (m_repDefinition != null)
        { m_repDefinition.toXml(doc, element); }
    
      if (m_exp != null)
        { m_exp.toXml(doc, element); }
      
      int expressionType = getExpressionType();
      // The def-type attribute is what fromElement() uses to recognise the expression-string form,
      // so it is written only together with the expression element.
      if (expressionType != EXPRESSION_TYPE.UNSPECIFIED)
        {
        AsXmlUtils.setAttribute(element, "def-type", expressionTypeToString(expressionType));
        Element expressionElement = doc.createElement("expression");
        element.appendChild(expressionElement);
        Text expressionVal = AsXmlUtils.createTextNode(doc, getExpression());
        expressionElement.appendChild(expressionVal);
        }
      }

    /**
      fromElement - Set this object from an XML representation
      
      @return  the status combined from reading this element and its children
    */
    @Override
    public int fromElement (Element element)
      {
      int status = super.fromElement(element);

      // Every form is cleared first so that nothing from an earlier state survives a reread. The
      // expression becomes "" rather than null.
      setExp(null);
      setExpression("");
      setExpressionType(EXPRESSION_TYPE.UNSPECIFIED);
      setV3Reference(null);
      setV3RepDefinition(null);
      
      AsExp asExp = new AsExp();
      // Forms are tried in order: an AsExp child, then a def-type attribute with its parameters,
      // then a V3 reference, then a V3 RepDefinition. Only the first one found is loaded.
      Element childElement = AsXmlUtils.getFirstChild(element, asExp.getXmlTag());

      if (childElement != null) // expression
        {
        // Status flags from each child read are combined with bitwise OR, so any error bit from a
        // child is kept.
        status |= asExp.fromElement(childElement);
        setExp(asExp);
        }
      else // something else
        {
        status |= m_parameters.fromElement(element, "com.ibm.wbe.model.AsParameter");
        // An expression string has a def-type; otherwise it is one of the older forms.
        String expressionType = AsXmlUtils.getAttribute(element, "def-type");
        if (expressionType.length() > 0)
          {
          setExpressionType(stringToExpressionType(expressionType));
          childElement = AsXmlUtils.getFirstChild(element, "expression");
          if (childElement != null)
            { setExpression(AsXmlUtils.getTextNodeValue(childElement)); }
          }
        else
          {
          AsReference reference = new AsReference();
          childElement = AsXmlUtils.getFirstChild(element, reference.getXmlTag());
          if (childElement != null)
            {
            status |= reference.fromElement(childElement);
            setV3Reference(reference);
            }
          else
            {
            RepDefinition repDef = new RepDefinition();
            childElement = AsXmlUtils.getFirstChild(element, repDef.getXmlTag());
            if (childElement != null)
              {
              status |= repDef.fromElement(childElement);
              setV3RepDefinition(repDef);
              }
            }
          }
        }

      return status;
      }

     /** Fix up the references held by this definition and its parameters */
     public boolean fixupReferences(AsAssetContainer assetContainer)
       {
       // Every held form and the parameter list get their references fixed up. The result is true
       // if any of them changed.
       boolean changesMade = super.fixupReferences(assetContainer);

       if (m_reference != null)
         { changesMade |= m_reference.fixupReferences(assetContainer); }

       if (m_exp != null)
         { changesMade |= m_exp.fixupReferences(assetContainer); }

       if (m_repDefinition != null)
         { changesMade |= m_repDefinition.fixupReferences(assetContainer); }
  
       changesMade |= m_parameters.fixupReferences(assetContainer);
       
       return changesMade;
       }
       
    @Override
    public boolean replaceReferencedGUID(GUID oldGUID, GUID newGUID, String newName)
      {
      boolean changesMade = super.replaceReferencedGUID(oldGUID, newGUID, newName);
  
      if (m_reference != null)
        { changesMade |= m_reference.replaceReferencedGUID(oldGUID, newGUID, newName); }
  
      if (m_exp != null)
        { changesMade |= m_exp.replaceReferencedGUID(oldGUID, newGUID, newName); }
  
      if (m_repDefinition != null)
        { changesMade |= m_repDefinition.replaceReferencedGUID(oldGUID, newGUID, newName); }
  
      changesMade |= m_parameters.replaceReferencedGUID(oldGUID, newGUID, newName);
  
      return changesMade;
      }

    @Override
    public boolean replaceReferencedField(String oldFieldName, String newFieldName)
      { return replaceReferencedField(oldFieldName, newFieldName, GUID.EMPTY_GUID, null); }
    
    @Override
    public boolean replaceReferencedField(String oldFieldName, String newFieldName, GUID repObjectGUID)
      { return replaceReferencedField(oldFieldName, newFieldName, repObjectGUID, null); }
    
    /**
     * This replaces referenced fields of the name "oldFieldName" with that of "newFieldName"
     * on parameters that pertain to the definition (i.e. as parameters, but also within AsExp directly)
     * @param oldFieldName 
     * The name of the field that is being replaced
     * @param newFieldName 
     * The new field name that we're replacing referenced fields to
     * @param repObjectGUID 
     * An object that this field is a part of, which is, for example, accessed by the parameter
     * @param assetContainer 
     * Not used
     * @return
     * true if the replaceReferenceField() is successful at least once, false if not.
     * A successful attempt is where a field that is being replaced for this 
     * definition has changes made to it
     */
    public boolean replaceReferencedField(String oldFieldName, String newFieldName, GUID repObjectGUID, AsAssetContainer assetContainer)
      {
      boolean changesMade = false;
      if (m_exp != null)
        { changesMade = m_exp.replaceReferencedField(oldFieldName, newFieldName, repObjectGUID); }            

      java.util.Iterator it = m_parameters.iterator();
      while (it.hasNext())
        {
        AsParameter param = (AsParameter)it.next();
        // Null entries in the parameter list are skipped rather than dereferenced.
        if (param == null)
          { continue; }               // Skip - don't do anything else.
        changesMade |= param.replaceReferencedField(oldFieldName, newFieldName, repObjectGUID);
        }
      
      if (changesMade == false)
        { return false; }
  
      return changesMade;
      }
      
    @Override
    public void getFieldReferences(AsObjectList fieldRefs)
      {
      java.util.Iterator parametersIt = m_parameters.iterator();
        while (parametersIt.hasNext())
          {
          ((AsParameter)parametersIt.next()).getFieldReferences(fieldRefs);
          }

        if (m_exp != null)
          {
          m_exp.getFieldReferences(fieldRefs);
           }
      }

    public static void main(String[] args)
      {
      try
        {
        RepClass intermediate = new RepClass();
        intermediate.setName("space");
        intermediate.add(new AsClassField("hello"));
        intermediate.add(new AsClassField("world"));
      
        AsDefinition definition = new AsDefinition();
        definition.setExpressionType(EXPRESSION_TYPE.EXPRESSION);
        // The expression has two substitutions, "hello" and "space.world", so the rebuild below
        // makes two parameters.
        definition.setExpression("$(hello) + $(space.world)");
      
        AsProject project = new AsProject();
        project.add(intermediate);

        definition.rebuildStandardParameters(project, intermediate);
        }
      catch (AsException xx) { xx.printStackTrace(); }
      }

  }
