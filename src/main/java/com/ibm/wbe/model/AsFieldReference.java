package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.logger.Log;

import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reference to a field, optionally qualified by a reference to its field container.
 */
public class AsFieldReference extends AsReference implements AsFieldInfo {

	/**
	 * Field name, GUID, type and container name live on two objects: the field name on this
	 * reference, the rest on the container reference when one is set.
	 */
	private final static Logger m_logger = Logger.getLogger(AsFieldReference.class.getName(), "com.ibm.wbe.model.messages");

	/**
	 * Values index SUBSCRIPTMODE_STRING, so the constants and the array order must stay in step.
	 */
	public class SUBSCRIPT_MODE {
		public static final int AUTOMATIC = 0; 
		public static final int WHOLE_ARRAY = 1; 
		public static final int SINGLE_INSTANCE = 2; 
	}

	public static final String[] SUBSCRIPTMODE_STRING = {
		"Automatic","Whole_Array","Single_Instance"};
		
	/**
	 * Always one of the SUBSCRIPT_MODE values; setSubscriptMode rejects anything else.
	 */
	private int m_subscriptMode;
	private AsReference m_fldContainerRef = null;
	private AsOperand m_subscript = null;

	/**
	 * Starts in AUTOMATIC mode with no container and no subscript.
	 */
	public AsFieldReference(){
		super();
		setXmlTag("field-reference");
		m_subscriptMode = SUBSCRIPT_MODE.AUTOMATIC;
	}

	public AsFieldReference( String fieldName ){
		this();
		setFieldName(fieldName);
	}

	public AsFieldReference(AsField fld ){
		this();
		setFieldName(fld.getName());
	}

	public AsFieldReference(
		String fieldName, 
		RepFieldContainer containerRep
		)
	{
		this();
		setFieldName(fieldName);
		setContainerReference(containerRep);
	}

	public AsFieldReference(
		AsField fld, 
		RepFieldContainer containerRep
		)
	{
		this(fld.getName(),containerRep);
	}
	
	/**
	 * Sets the guid to empty.
	 */
	public void setGUID() {
		// With no container reference this does nothing, because the GUID is stored only on the
		// container.
		setGUID(GUID.EMPTY_GUID);
	}

	/**
	 * Sets the guid.
	 *
	 * @param guid The guid to set
	 */
	public void setGUID(
		GUID guid ) {
		// The GUID belongs to the container reference, so without one the call is silently
		// ignored.
		if ( m_fldContainerRef != null ) {
			m_fldContainerRef.setGUID(guid);
		}
	}

	/**
	 * Returns the guid.
	 *
	 * @return The guid
	 */
	public GUID getGUID() {
		GUID rc;

		// Without a container the reference reports EMPTY_GUID.
		if ( m_fldContainerRef == null) {
			rc = GUID.EMPTY_GUID;
		}else{
			rc = m_fldContainerRef.getGUID();
		}
		return rc;
	}

	/**
	 * Sets the type.
	 *
	 * @param type The type to set
	 */
	public void setType( int type ) {

		// The type is stored on the container reference when one exists, and on this object
		// otherwise.
		if( m_fldContainerRef == null ) {
			super.setType(type);
		}else{
			m_fldContainerRef.setType(type);
		}
	}

	/**
	 * Returns the type.
	 *
	 * @return The type
	 */
	public int getType() {
		int rc;

		if ( m_fldContainerRef == null ) {
			rc = super.getType();
		} else{
			rc = m_fldContainerRef.getType();
			// A container reference whose type is UNDEFINED is reported as CLASS, the same default
			// setContainerReference applies.
			if( rc == REPOBJECT_TYPE.UNDEFINED ) {
				rc = REPOBJECT_TYPE.CLASS;
			}
		}
		return rc;
	}

	/**
	 * Sets the name.
	 *
	 * @param name The name to set
	 * @return <code>true</code> if successfully set, <code>false</code> otherwise.
	 */
	public boolean setName( String name ) {
		boolean rc;
		// getName/setName address the container name; the field name is reached through
		// getFieldName/setFieldName.
		if( m_fldContainerRef == null ) {
			rc = false;
		}else{		
			rc = m_fldContainerRef.setName(name);
		}
		return rc;
	}

	/**
	 * Returns the name.
	 *
	 * @return The name
	 */
	public String getName() {
		String rc;
		// Without a container the name is the empty string, so getContainerFieldName() yields the
		// bare field name.
		if ( m_fldContainerRef == null ) {
			rc = "";
		}else{	
			rc = m_fldContainerRef.getName();
		}
		return rc;
	}

	/**
	 * Returns the fieldName.
	 *
	 * @return The fieldName
	 */
	public String getFieldName() {
		return super.getName();
	}

	public String getContainerFieldName() {
		return getContainerFieldName(getName());
	}
	
	public String getContainerFieldName( String sContainerName )
	{
		return getContainerFieldName( sContainerName, getFieldName() );
	}
	
	static public String getContainerFieldName( String sContainerName, String sFieldName )
	{
		String sResult;
		// A container name "Order" with field "id" gives "Order.id"; an empty container name gives
		// "id". A null container name throws.
		if( sContainerName.length() > 0) {
			sResult = sContainerName + '.' + sFieldName;
		}else{
			sResult = sFieldName;
		}
		return sResult;
	}
	
	/**
	 * Sets the field name 
	 *
	 * @param fieldName the field name
	 */	
	public void setFieldName( String fieldName ) {
		super.setName( fieldName );
	}

	public static String subscriptModeToString( int value )
	{
		// Out-of-range values fall back to "Automatic" rather than throwing.
		if ( value < 0 || value >= SUBSCRIPTMODE_STRING.length ) {
			value = 0;
		}
		return SUBSCRIPTMODE_STRING[value];
	}

	public static int stringtoSubscriptMode(
		String value 
		)
	{
		int rc;
		int max = 	SUBSCRIPTMODE_STRING.length;
		rc = 0;
		// The match is case-sensitive. An unknown string gives 0 (AUTOMATIC), and a null string
		// throws.
		for( int count = 0; count < max; count ++ ) {
			if( value.equals(SUBSCRIPTMODE_STRING[count]) == true ) {
				rc = count;
				break;
			}
		}
		return rc;
	}


	/**
	 * Resets all data.
	 */
	public void clear() {
		super.clear();
		m_fldContainerRef = null;
		m_subscriptMode = SUBSCRIPT_MODE.AUTOMATIC;
		m_subscript = null;
	}

	public Object clone()
	{
		AsFieldReference newFieldRef = (AsFieldReference)super.clone();
		
		// The container reference is deep-copied so the two objects can change it independently.
		newFieldRef.m_fldContainerRef = (m_fldContainerRef == null) ? null : (AsReference)m_fldContainerRef.clone();
		newFieldRef.m_subscript = m_subscript;	// Use the standard reference to the object, since we are using 
										// cloneOk() to determine if we should clone objects internally
		newFieldRef.m_subscriptMode = m_subscriptMode;

		return newFieldRef;
	}

	
	// Container references
	
	public GUID getContainerGUID()
	{
		return getGUID();
	}

	/**
	 * Sets the reference of the field container to the specified object.
	 * @param fieldContainerRef reference to field container object
	 */	
	public void setContainerReference( AsGuidObject fieldContainerRef ){

		// Passing null is the same as deleteFieldContainerReference().
		if ( fieldContainerRef == null ) {
			deleteFieldContainerReference();
		}else{
			// The container is wrapped in a new AsReference, so later changes to the argument do
			// not reach this reference.
			m_fldContainerRef = new AsReference(fieldContainerRef);
			// Type 2 is applied here only when the type is 0 and the GUID is empty.
			if( m_fldContainerRef.getType() == REPOBJECT_TYPE.UNDEFINED
			&& m_fldContainerRef.getGUID().isEmpty()) {
				m_fldContainerRef.setType(REPOBJECT_TYPE.CLASS);
			}
			// The tag is set so that toXml writes the container under "reference".
			m_fldContainerRef.setXmlTag("reference");
		}
	}

	/**
	 * Returns the reference to the field container object, cloned if cloneOk() allows it.
	 * @return reference to field container object
	 */
	public AsReference getContainerReference(){
		AsReference rc;
		
		if ( m_fldContainerRef == null ) {
			rc = null;
		}else if ( cloneOk() ) {
			rc = (AsReference)m_fldContainerRef.clone();
		}else{
			rc = m_fldContainerRef;
		}
		return rc;
	}

	
	/**
	 * Returns the reference to the field container object without cloning it.
	 * @return reference to field container object
	 */
	protected AsReference getContainerReferenceInternal(){
		return m_fldContainerRef;
	}

	/**
	 * Deletes any reference to the field container object.
	 */
	public void deleteFieldContainerReference(){
		m_fldContainerRef = null;
	}

	public void getReferenceList( 
		AsObjectList objectList 
	)
	{
		if( m_fldContainerRef != null) {
			m_fldContainerRef.getReferenceList(objectList);
		}
		if( m_subscript != null) {
			m_subscript.getReferenceList(objectList);
		}
	}
	
	/**
	 * Checks whether this reference or its field container reference
	 * points to the specified GUID.
	 * 
	 * @return true if this reference's GUID matches the specified GUID
	 */
	public boolean isReferenced( GUID repObjectGUID ) {
		// Matches either this reference's own GUID or the container's GUID.
		return super.isReferenced(repObjectGUID) || 
			(m_fldContainerRef != null && m_fldContainerRef.getGUID().equals(repObjectGUID));
	}

	/**
	 * Checks whether the field name matches the specified name (ignoring case)
	 * and the field container GUID matches the specified GUID.
	 * 
	 * @return true if references match.
	 */
	public boolean isReferencedField( String fieldName, GUID repObjectGUID ) {
		GUID containingRepObjectGUID;

		// A reference without a container matches only EMPTY_GUID.
		if ( m_fldContainerRef == null ) {
			containingRepObjectGUID = GUID.EMPTY_GUID;
		}else{
			containingRepObjectGUID = m_fldContainerRef.getGUID();
		}
		// The field name is compared ignoring case, but the GUID must match exactly.
		return fieldName.equalsIgnoreCase( getFieldName() ) 
			&& repObjectGUID.equals(containingRepObjectGUID);
	}

	/**
	 * Verifies the references of this element.
	 *
	 * @return <code>true</code> if the reference was modified (fixed).
	 */
	protected boolean fixupReferences( AsAssetContainer assetContainer ) {
		boolean changesMade;
				
		changesMade = super.fixupReferences(assetContainer);
		if( m_fldContainerRef != null ) {
			changesMade |=  m_fldContainerRef.fixupReferences(assetContainer);
		}
		return changesMade;
	}


	/**
	 * Replaces the field name with newFieldName if this reference points
	 * to oldFieldName without a field container.
	 *
	 * @param oldFieldName the field to search the references for
	 * @param newFieldName the field to replace the fields with
	 * @return <code>true</code> if references were replaced.
	 */
	public boolean replaceReferencedField( String oldFieldName, String newFieldName ){
		// Passing EMPTY_GUID limits the rename to references that have no field container.
		return replaceReferencedField( oldFieldName, newFieldName, GUID.EMPTY_GUID);
	}

	public boolean replaceReferencedField(
		String oldFieldName, 
		String newFieldName, 
		GUID repObjectGUID
		) 
	{
		boolean rc;
		
		if ( isReferencedField( oldFieldName, repObjectGUID ) ) {
			setFieldName(newFieldName);
			rc = true;
		}else{
			rc = false;
		}
		return rc;
	}

	
	/**
	 * Checks the object type of this reference and replaces all occurrences of the
	 * specified GUID with the new GUID and name.
	 *
	 * @return <code>true</code> if references were replaced.
	 */
	public boolean replaceReferencedGUID( GUID oldGUID, GUID newGUID, String newName ) {
		boolean rc;
		
		rc = super.replaceReferencedGUID( oldGUID, newGUID, newName );
		// An empty new GUID means removal: a container that points at oldGUID is dropped.
		if ( newGUID.isEmpty() ) {
			// Remove references
			if ( m_fldContainerRef != null && m_fldContainerRef.isReferenced(oldGUID) ) {
				deleteFieldContainerReference();
				rc = true;
			}
		}else{
			// fix reference
			if ( m_fldContainerRef == null ) {
				// add reference
				if ( oldGUID.isEmpty() ) {
					setContainerReference(new AsReference(newGUID));
					rc = true;
				}
			}else if ( m_fldContainerRef.replaceReferencedGUID(oldGUID, newGUID, newName) ) {
				// tried to adjust ref
				rc = true;
			}
		}
		return rc;
	}

	public void setSubscript( AsOperand subscript ){

		if ( subscript == null ) {
			m_subscript = null;
		}else{
			// A clone is stored and retagged "subscript", which is the tag fromElement looks for.
			m_subscript = (AsOperand)subscript.clone();
			m_subscript.setXmlTag("subscript");
		}
	}
	
	public int getSubscriptMode() {
		
		return m_subscriptMode;
	}
	
	public void setSubscriptMode(int subscriptMode ) {
		
		// Out-of-range modes are logged and the current mode is kept.
		if( subscriptMode < SUBSCRIPT_MODE.AUTOMATIC
		|| subscriptMode > SUBSCRIPT_MODE.SINGLE_INSTANCE
		) {
			Log.trace(m_logger, "Attempted to set invalid subscriptmode. [ {0} ]",
					new Object[] { Integer.valueOf(subscriptMode) });
		}else{			
			m_subscriptMode = subscriptMode;
		}
		
	}
	

	/**
	 * Initialize an xml element node with the data from
	 * this object.
	 * @param doc default org.w3c.dom Document 
	 * @param element org.w3c.dom Element network node to store data into
	 */
	public void toElement( final Document doc, Element element )
{
		super.toElement( doc, element);

		// AUTOMATIC is left out of the XML. On reading, an unrecognised value maps back to
		// AUTOMATIC.
		if( m_subscriptMode != SUBSCRIPT_MODE.AUTOMATIC ) {
			AsXmlUtils.setAttribute( element, "subscriptmode"
				, subscriptModeToString(m_subscriptMode));
		}
		if( m_fldContainerRef != null ) {
			m_fldContainerRef.toXml( doc, element);
		}
		if( m_subscript != null ) {
			m_subscript.toXml( doc, element );
		}
	}

	/**
	 * Initialize this object with the data from an xml
	 * element.
	 * @param element org.w3c.dom Element network node to read data from
	 * @return status, non-zero if reading failed
	 */
	public int fromElement( Element element ){
		Element refElem;
		Element subscriptElement;
		String temp;

		int status = super.fromElement(element);

		temp = AsXmlUtils.getAttribute(element,"subscriptmode");
		setSubscriptMode(stringtoSubscriptMode(temp));

		// The field-container
		m_fldContainerRef = new AsReference();
		// A fresh AsReference is created first only to supply the child tag to search for.
		refElem = AsXmlUtils.getFirstChild(element,m_fldContainerRef.getXmlTag());
		if( refElem == null ) {
			// With no container child, or a child that fails to parse, the container is cleared. A
			// parse failure also sets status bit 1.
			m_fldContainerRef = null;
		}else if( m_fldContainerRef.fromElement(refElem) != 0  ){
			m_fldContainerRef = null;
			status = status | 1;
		}else if (m_fldContainerRef.getType() == REPOBJECT_TYPE.UNDEFINED && !m_fldContainerRef.getGUID().isEmpty()){
			m_fldContainerRef.setType(REPOBJECT_TYPE.CLASS);
		}

		// The subscript
		subscriptElement = AsXmlUtils.getFirstChild(element,"subscript");
		// With no subscript child, or one that fails to parse, the current m_subscript is left as
		// it was.
		if( subscriptElement != null ) {
			AsOperand subscript = new AsOperand();
			if( subscript.fromElement(subscriptElement) != 0 ) {
				status = status | 1;
			}else{
				setSubscript(subscript);
			}
		}

		return status;
	}

	public boolean equals( Object aFRef ) {
		boolean rc;
		if( aFRef instanceof AsFieldReference ) {
			rc = equals((AsFieldReference)aFRef);
		}else{
			rc = false;
		}
		return rc;
	}
	
	public boolean equals( 
		AsFieldReference xrefFieldRef
	)
	{
		// Each field matches when both sides are null or equals() holds.
		return (xrefFieldRef != null )
			&& (this.getFieldName() == xrefFieldRef.getFieldName() 
				|| (this.getFieldName() != null 
					&& this.getFieldName().equals(xrefFieldRef.getFieldName())))

		&& (this.m_fldContainerRef == xrefFieldRef.m_fldContainerRef 
			|| (this.m_fldContainerRef != null 
				&& this.m_fldContainerRef.equals(xrefFieldRef.m_fldContainerRef)))

		&& (this.m_subscriptMode == xrefFieldRef.m_subscriptMode) 

		&& (this.m_subscript == xrefFieldRef.m_subscript 
			|| (this.m_subscript != null 
				&& this.m_subscript.equals(xrefFieldRef.m_subscript)));
	}
	
	public String toString(){
		
		StringBuilder sbResult = new StringBuilder();

		if( m_fldContainerRef != null ) {		
			sbResult.append(m_fldContainerRef.getName());
			// The buffer was empty before the name was appended, so a length of 0 means the
			// container name is empty and the GUID text is used instead.
			if( sbResult.length() <= 0) {
				GUID g = m_fldContainerRef.getGUID();
				if( g != null ) {
					sbResult.append(g.toString());
				}
			}
			// Container "Order", subscript text "i", SINGLE_INSTANCE and field "id" give
			// "Order[i].id". In AUTOMATIC mode the subscript text is appended without brackets.
			if( m_subscriptMode == SUBSCRIPT_MODE.SINGLE_INSTANCE ) {
				sbResult.append('[');
			}
			if( m_subscript != null ) {
				sbResult.append(m_subscript.toString());
			}
			if( m_subscriptMode == SUBSCRIPT_MODE.SINGLE_INSTANCE ) {
				sbResult.append(']');
			}
			sbResult.append('.');
		}
		if( getFieldName() != null ) {
			sbResult.append(getFieldName());
		}
		// In WHOLE_ARRAY mode the whole text is wrapped, for example "(Order.id)".
		if( m_subscriptMode == SUBSCRIPT_MODE.WHOLE_ARRAY ) {
			sbResult.insert(0, '(');
			sbResult.append(')');
		}
		return sbResult.toString();
	}
}
