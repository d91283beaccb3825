package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class RepDefinition extends RepObject
{

   /**
    * Type codes are also indexes into definitionTypeStrings, so the array order must match these
    * values.
    */
   public final static int UNSPECIFIED = 0x00000000;
   public final static int MAPPED      = 0x00000001;  
   public final static int SQL         = 0x00000002; 
   public final static int JAVASCRIPT  = 0x00000003;
   public final static int PARAMETER   = 0x00000004;
 
  /**
   * Written as the def-type attribute text and matched exactly when read back.
   */
  public final static String[] definitionTypeStrings =   { "Unspecified",
                                                            "Mapped",                                                            
                                                            "Sql",
                                                            "JavaScript",
                                                            "Parameter"   };
  // --------------------------------------------------------------------------
  //                          substitution masks + strings
  // --------------------------------------------------------------------------
  public final static String SUBSTITUTION_PREFIX = "$(";
  public final static String SUBSTITUTION_SUFFIX = ")";

  /*
   Mapping Expression Format:
                                     Optional part -+
                                                    |
                                 +--------------+   |
             table.column  -->   | table.column | ---
                                 +--------------+   NONE   =   <>   CONTAINS   <   <=   >   >=
                                                    |
                          +------------+           v
            WFVMAP[index] | WFV.map[i] | -------- <value>         +---+---+
                          +------------+           int     or     | D | I |  case dependent / case independent
                                                                   +---+---+        
         Examples: 
                       WFV.map[1]=U(abc)     ==> upper case value of table.column where index=1 equals 'ABC'
                       WFV.map[2]=>="mn"     ==> table.column where index=2 is greater 'MN'
                       WFV.map[1]   ==> table.column where index=1 equals value of table.column
                       
        Boundary like in a Where Clause e.g. BETWEEN: not still not supported
        Multi condition variables: not supported
  
   */   
   
  public final static String MK_INDEX_BEGIN        = "[";
  public final static String MK_INDEX_END          = "]";         
  public final static String MK_DELIMITER_TABLECOLUMN = ".";
  public final static String MK_DELIMITERS_COMPARE = "=<>";

  /**
   * An empty operator means that no compare operator was given, which is the default.
   */
  public final static String MK_NO_COMPARE        = "";         // this is the default compare operator
  public final static String MK_COMPARE_EQUAL        = "="; 
  public final static String MK_COMPARE_NOTEQUAL     = "<>"; 
  public final static String MK_COMPARE_GREATER      = ">"; 
  public final static String MK_COMPARE_GREATEREQUAL = ">="; 
  public final static String MK_COMPARE_LESS         = "<"; 
  public final static String MK_COMPARE_LESSEQUAL    = "<="; 
  public final static String MK_COMPARE_CONTAINS        = "><";         
  
  public final static String MK_OPTION_UPPERCASE = "U";         // to compare upper case value
  public final static String MK_OPTION_LOWERCASE = "L";         // to compare lower case value
  
  public final static String MK_OPTION_CASEDEPENDENT    = "D";  // case dependent compare  (default)
  public final static String MK_OPTION_CASEINDEPENDENT  = "I";  // case independent compare
  
  public final static String MK_OPTIONS_BEGIN = "("; 
  public final static String MK_OPTIONS_END = ")";
  public final static String WHITESPACE = " \n\r\t";
  // --------------------------------------------------------------------------
  private int m_defType = UNSPECIFIED;                          
  /**
   * Cleared by deleteSourceReference and clear(); fromElement sets it only when a reference child
   * element is present.
   */
  private AsReference m_sourceReference = null;             // only valid for mapped expressions
  private String m_expression = "";                         // holds the definition if sql or javascript
                                                            // or the path (table.column ) if type is mapped
  

   // --------------------------------------------------------------------------
  // ----------------------- constructor initializer --------------------------
  // --------------------------------------------------------------------------
  public RepDefinition ()
  {
    setXmlTag( "definition" );         
    setType( REPOBJECT_TYPE.DEFINITION );      
  }


   // --------------------------------------------------------------------------
   public Object clone( )
   {
     RepDefinition repDef = (RepDefinition)super.clone( );        
     // The reference is cloned so the copy does not share it; the expression string is immutable
     // and can be shared.
     repDef.m_sourceReference = ( m_sourceReference != null ) ? (AsReference)m_sourceReference.clone() : null;
     repDef.m_expression = m_expression;
     repDef.m_defType = m_defType;
     return repDef;     
   }

   // --------------------------------------------------------------------------
   /**
    * Clears the content of this object
    */
   public void clear()
   {
     super.clear();
     m_defType = UNSPECIFIED;
     m_sourceReference = null;
     m_expression = "";
   }

   
   // --------------------------------------------------------------------------
   /**
    * Adds all guids this object references directly to the list. For example the table guid containing the column
    * a mapping references or the class this method is related to or the parent guid etc
    */
   public void getReferenceList( AsObjectList objectList )
   {
      super.getReferenceList( objectList );
      if ( m_sourceReference != null )
         objectList.addUnique( m_sourceReference );      
   }


   // --------------------------------------------------------------------------
   /**
    * @see com.ibm.wbe.model.RepObject#isReferenced( GUID )
    */
   public boolean isReferenced( GUID guid )
   {      
      if ( super.isReferenced( guid ))
         return true;      
      
      // When no source reference is set, only the base class references count.
      if  (m_sourceReference != null ) 
        return m_sourceReference.getGUID().equals( guid );
      
      return false;
   }
   
	// --------------------------------------------------------------------------
	/**
	 * called by repository or when a rep object is imported into another repository, when no guids or names will
	 * be changed in the repository. The method recursively modifies any references to a container asset
	 * with an AsGUIDReference reference.
	 * AsFieldReferences that refer to the fields of container assets can hold their own references.
	 * 
	 * @param assetContainer -  the container the object is being imported into
	 */
   protected boolean fixupReferences ( AsAssetContainer assetContainer )
    {
      boolean changesMade = super.fixupReferences( assetContainer );
      if ( m_sourceReference != null )
        changesMade |= m_sourceReference.fixupReferences( assetContainer );
      return changesMade;
    }
  

   // --------------------------------------------------------------------------
   /**
    * Replaces reference AsGUID's with the arguments in all objects that this object holds in
    * internal references such as associated definitions or value lists for example
    * @see AsReference
    * @see RepObject#replaceReferencedGUID(GUID, GUID, String)
    */   
   public boolean replaceReferencedGUID( GUID oldGUID, GUID newGUID, String newName )
   {
	   boolean changesMade = super.replaceReferencedGUID( oldGUID, newGUID, newName );
	   if ( m_sourceReference != null )
		   changesMade |= m_sourceReference.replaceReferencedGUID( oldGUID, newGUID, newName );
	   
	   return changesMade;
   }         


   // --------------------------------------------------------------------------
  // --------------------- field methods ---------------------------------------
  // --------------------------------------------------------------------------
  public int setDefType( int newType )
   {
      // Returns the previous type and does not update the modification time.
      int orig = m_defType;
      m_defType = newType;
      return orig;
   }
   
   public int getDefType()
   {
      return m_defType;
   }
   public int stringToDefinitionType( String typeString )
   {
      int count = RepDefinition.definitionTypeStrings.length;
      // Exact, case-sensitive match; an unknown or null string yields UNSPECIFIED.
      for ( int i = 0; i < count; i++ ) {
          if ( RepDefinition.definitionTypeStrings[i].equals( typeString ) )
              return i;
      }
      return RepDefinition.UNSPECIFIED;
   }
   
   public String defintionTypeToString( int type )
   {
      // Any type at or past the end of the array maps to "Unspecified".
      if ( type < RepDefinition.definitionTypeStrings.length )
          return RepDefinition.definitionTypeStrings[ type ];
      else
          return RepDefinition.definitionTypeStrings[ RepDefinition.UNSPECIFIED ];
   }
   
   public String setExpression( String newExp )
  {
    return setExpression( newExp, true ); 
  }

  protected String setExpression( String newExp, boolean setModTime )
  {
      String oldExp = m_expression;
      // newExp must not be null, because new String(null) throws NullPointerException.
      m_expression = new String( newExp );
      if ( setModTime )
        setModificationTime();
      return oldExp;
  }

  public String getExpression()
   {
      return m_expression;
   }

   public void deleteSourceReference( )
   {
     m_sourceReference = null;
   }
   
  public void setSourceReference( AsReference sourceRef )
  {
    setSourceReference( sourceRef, true );
  }

  protected void setSourceReference( AsReference sourceRef, boolean setModTime )
  {
      // sourceRef must not be null because it is cloned; the caller's object itself is not stored.
      m_sourceReference = (AsReference)sourceRef.clone();
      // The tag must be the one fromElement reads the source reference back from.
      m_sourceReference.setXmlTag( "reference" );
      if ( setModTime ) 
        setModificationTime();
  }
   
   public AsReference getSourceReference()
   {
      // Hands out a clone when cloneOk() is true, otherwise the stored reference itself. In that
      // case callers changing the result change this definition.
      return ( m_sourceReference != null ) ?
                ( cloneOk() ) ?
                   (AsReference)m_sourceReference.clone() :
                   m_sourceReference
            :  null;
   }

   
   // --------------------------------------------------------------------------
  // ------------------------- XML utilities ----------------------------------
  // --------------------------------------------------------------------------

   public int fromElement( Element element )
   {  
      int status = super.fromElement( element );
      String defType =  AsXmlUtils.getAttribute( element, "def-type" );
      // An empty def-type attribute leaves the type UNSPECIFIED, as clear() set it.
      if ( defType.length() > 0 )
        setDefType( stringToDefinitionType( defType )  ); 
        
      Element expressionElement =  AsXmlUtils.getFirstChild( element, "expression" );
      // Without an expression child element the expression stays "", as clear() set it.
      if ( expressionElement != null ) 
        m_expression = AsXmlUtils.getTextNodeValue ( expressionElement );

      Element srcElement =  AsXmlUtils.getFirstChild( element, "reference" );
      if ( srcElement != null ) 
       {
         m_sourceReference = new AsReference ();
         status |= m_sourceReference.fromElement( srcElement );
       }        
      return status;
   }
  
   
   public static String MakeSubstitution ( String name )
   {
     // For example, "price" becomes "$(price)".
     return RepDefinition.SUBSTITUTION_PREFIX + name + RepDefinition.SUBSTITUTION_SUFFIX;
   }
   
   
   /**
    * subIdx is zero-based and counts only unescaped "$(" openers; an opener directly after a
    * backslash is skipped. The first ")" after an opener ends it, so nested parentheses are not
    * supported. When subIdx is out of range an empty string is returned.
    */
   public String getSubstitution ( int subIdx )
   {
      String rval   = new String ();
      int closingParenIdx =  0;
      int count = 0;
      
      int curpos = m_expression.indexOf( RepDefinition.SUBSTITUTION_PREFIX, 0 );
      
      while ( curpos != -1 )
      {
        if ( curpos == 0 || ( curpos>0 && m_expression.charAt( curpos-1) != '\\' ) )
        {
          closingParenIdx =  m_expression.indexOf( RepDefinition.SUBSTITUTION_SUFFIX, curpos );
          if ( closingParenIdx == -1 )                                   
          {
            // An unterminated opener ends the scan. If it is the requested one, everything after
            // "$(" is returned.
            if ( subIdx == count )
              rval = m_expression.substring( curpos+2 );
            return rval;  
          }            
          if ( subIdx == count )          
            return  ( rval = m_expression.substring( curpos+2, closingParenIdx ));                   
          else
          {
            count++;
            curpos = closingParenIdx;
          } 
        } 
        
        // search past the current position so an escaped prefix is skipped
        curpos = m_expression.indexOf( RepDefinition.SUBSTITUTION_PREFIX, curpos+1 );
        
      }

      return rval;       
   }
  
   
   /**
    * Counts unescaped, terminated "$(...)" occurrences; an unterminated opener stops the count.
    * For "a $(x) \$(y) $(z)" the result is 2.
    */
   public int getSubstitutionCount ()
   {
      int count     = 0;
      int curpos    = 0;
      int oldpos    = 0;
      int closingParenIdx =  0;
      
      curpos = m_expression.indexOf( RepDefinition.SUBSTITUTION_PREFIX, 0 );
      
      while ( curpos != -1 )
      {
        if ( curpos == 0 || ( curpos>0 && m_expression.charAt( curpos-1) != '\\' ) )
        {
         
          closingParenIdx =  m_expression.indexOf( RepDefinition.SUBSTITUTION_SUFFIX, curpos );
          if ( closingParenIdx == -1  )                                   
            break;
          count++;
          // Jumping to the ")" makes the next search start after it, so an opener inside the
          // current substitution is not counted.
          curpos = closingParenIdx;
        }
        
        // search past the current position so an escaped prefix is skipped
        curpos = m_expression.indexOf( RepDefinition.SUBSTITUTION_PREFIX, curpos+1 );
      }   
       
      return count;
   }
     
   
   // --------------------------------------------------------------------------
   // -------------------------- XML utilities ---------------------------------
   // --------------------------------------------------------------------------
   
  public void toElement( Document doc, Element element )
  {
    super.toElement( doc, element );
       
    // An empty expression writes no element; reading the XML back then keeps the default "".
    if ( m_expression.length() > 0 )
    {
       Element expressionElement = doc.createElement( "expression" );
       element.appendChild( expressionElement );
       Text expressionVal =  AsXmlUtils.createTextNode( doc, m_expression );
       expressionElement.appendChild( expressionVal );
    }
       
    // getDefType() is used as an array index, so it must lie between UNSPECIFIED and PARAMETER.
    AsXmlUtils.setAttribute( element, "def-type", definitionTypeStrings[ getDefType() ] );
    
    if ( m_sourceReference != null )
    {
       Element  refElement = doc.createElement( m_sourceReference.getXmlTag() );
       m_sourceReference.toElement( doc, refElement );
       element.appendChild( refElement );
    }        
    
  }


}
