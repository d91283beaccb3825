/*
 * Holds a group of charted variables, display attributes (background color, label, graphic type,
 * size) and an optional grouped-by field reference, and reads and writes them as XML elements.
 * Charted variables and the grouped-by reference are stored as clones of the objects passed in.
 * Reference queries and rewrites go first to the superclass, then to the charted-variable list,
 * then to the grouped-by reference when present. Graphic type and size are int codes that index
 * the matching name tables, which are the strings stored in the XML attributes.
 */
package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AsGroupVar extends AsChartedVar {

	/**
	 * Each code is an index into SIZE_TYPE_STRING, so the codes and the names must stay in the
	 * same order.
	 */
	public final static class SIZE_TYPE {
		public static final int UNDEFINED = 0; 
		public static final int SMALL = 1; 
		public static final int MEDIUM = 2; 
		public static final int LARGE = 3; 
		public static final int XLARGE = 4; 
		public static final int XXLARGE = 5; 
	}

	/**
	 * Names used in the "size" attribute, indexed by SIZE_TYPE code; for example "Large" is at
	 * index 3.
	 */
	private static final String SIZE_TYPE_STRING[] = new String[]{"Undefined","Small","Medium","Large","XLarge","XXLarge"};
	
	public final static class GRAPHIC_TYPE {
		public static final int UNDEFINED = 0; 
		public static final int LIGHT = 1; 
		public static final int LABEL = 2; 
	}

	/**
	 * Names used in the "graphic-type" attribute, indexed by GRAPHIC_TYPE code; for example
	 * "Label" is at index 2.
	 */
	private static final String GRAPHIC_TYPE_STRING[] = new String[]{"Undefined","Light","Label"};
	private AsObjectList m_chartedVars;
	/**
	 * Null means there is no grouped-by reference, so it is neither written nor searched by the
	 * reference methods.
	 */
	private AsFieldReference m_groupedBy;
	private String m_bgColor;
	private String m_label;
	private int m_graphicType;
	private int m_size;

	public AsGroupVar() {
		super();
		setXmlTag("group-var");
		setGUID();
		m_groupedBy = null;
		m_bgColor = null;
		m_label = null;
		m_graphicType = GRAPHIC_TYPE.UNDEFINED;
		m_size = SIZE_TYPE.UNDEFINED;
		m_chartedVars = new AsObjectList();
		m_chartedVars.setXmlTag("charted-vars");
	}

	public Object clone()
	{
		AsGroupVar result = (AsGroupVar)super.clone();
		
		// The copy gets its own list and its own grouped-by clone rather than sharing them;
		// strings and ints are copied as they are.
		result.m_chartedVars = (AsObjectList)m_chartedVars.clone();
		result.m_groupedBy = (m_groupedBy == null) ? null : (AsFieldReference)m_groupedBy.clone();
		result.m_bgColor = m_bgColor;
		result.m_label = m_label;
		result.m_graphicType = m_graphicType;
		result.m_size = m_size;
		
		return result;
	}
	
	public void addChartedVar( AsChartedVar newChartedVar ) {
		
		if ( newChartedVar != null ) {
			// A null argument is ignored; a clone is added, so later changes to the argument do
			// not reach the list.
			m_chartedVars.add((AsChartedVar)newChartedVar.clone());
		}
	}
	
	private AsFieldReference newGroupedBy(){
		AsFieldReference rc = new AsFieldReference();

		// This tag must match the one setGroupedBy applies, because fromElement looks the child up
		// by it.
		rc.setXmlTag("groupedby-ref");
		return rc;
	}

	public AsFieldReference getGroupedBy(){
		// Returns null when unset; otherwise a clone when cloneOk() is true, or else the stored
		// object itself, which callers may then change in place.
		return (m_groupedBy == null) ? null : (cloneOk()) ? (AsFieldReference)m_groupedBy.clone() : m_groupedBy;
	}

	public void setGroupedBy( AsFieldReference aRef )
	{
		if( aRef == null ) {
			m_groupedBy = null;
		}else{
			// Always store a clone
			m_groupedBy = (AsFieldReference)aRef.clone();
			// The clone keeps the caller's tag, for example "field-reference", so it is reset to
			// the tag that toElement writes and fromElement searches for.
			m_groupedBy.setXmlTag("groupedby-ref");
		}
	}

	public Iterator iterator()
	{
		AsIterator iterator = new AsIterator(m_chartedVars);
		iterator.setReadOnly(true);
		return iterator;
	}

	/**
	 * Initialize an xml element node with the data from
	 * this object
	 * @param doc default org.w3c.dom Document 
	 * @param element org.w3c.dom Element network node to store data into
	 */ 
	public void toElement( final Document doc, Element element )
	{
		super.toElement( doc, element);

		if( m_bgColor != null ) {
			AsXmlUtils.setAttribute(element, "bg-color", m_bgColor );
		}
		if( m_label != null ) {
			AsXmlUtils.setAttribute(element, "label", m_label );
		}
		// UNDEFINED graphic type and size are not written, and on reading an empty attribute
		// leaves the current value in place.
		if( m_graphicType != AsGroupVar.GRAPHIC_TYPE.UNDEFINED ) {
			AsXmlUtils.setAttribute(element, "graphic-type", graphicTypeToString(m_graphicType) );
		}
		if( m_size != AsGroupVar.SIZE_TYPE.UNDEFINED ) {
			AsXmlUtils.setAttribute(element, "size", sizeTypeToString(m_size) );
		}
		m_chartedVars.toXml(doc, element);

		if( m_groupedBy != null ) {
			m_groupedBy.toXml(doc,element);
		}
	}

	/**
	 * Initialize this object with the data from an xml
	 * element.
	 * @param element org.w3c.dom Element network node to read data from
	 * @return status, non-zero if reading failed
	 */ 
	public int fromElement( Element element )
	{
		int rc;

		rc = super.fromElement( element);

		m_bgColor =  AsXmlUtils.getAttribute( element, "bg-color");
		m_label = AsXmlUtils.getAttribute( element, "label");

		String temp = AsXmlUtils.getAttribute( element, "graphic-type");
		// An unrecognized name still becomes UNDEFINED through stringToGraphicType; only an empty
		// string keeps the previous value.
		if( temp.length() > 0 ) {
			m_graphicType = AsGroupVar.stringToGraphicType(temp);
		}

		temp = AsXmlUtils.getAttribute( element, "size");
		if( temp.length() > 0 ) {
			m_size = AsGroupVar.stringToSizeType(temp);
		}

		m_chartedVars.fromElement(
			element
			, AsChartedVar.class.getName()
			);

		// Grouped by
		AsFieldReference groupedBy = newGroupedBy();
		Element childEl = AsXmlUtils.getFirstChild(element, groupedBy.getXmlTag() );
		// The parse status is OR-ed in, and the reference is stored even if it failed.
		if( childEl != null ) {
			rc = rc | groupedBy.fromElement(childEl);
			m_groupedBy = groupedBy;
		}

		return rc;
	}

	public	void clear()
	{
		super.clear();
		m_bgColor = null;
		m_label = null;
		m_graphicType = AsGroupVar.GRAPHIC_TYPE.UNDEFINED;
		m_size = AsGroupVar.SIZE_TYPE.UNDEFINED;
		// The list is emptied rather than replaced, so it keeps its "charted-vars" tag.
		m_chartedVars.removeAll();
		m_groupedBy = null;
	}


	public String getBgColor()
	{
		return m_bgColor;
	}

	public void setBgColor( String aData)
	{
		m_bgColor = aData;
	}

	public String getLabel()
	{
		return m_label;
	}

	public void setLabel( String aData)
	{
		m_label = aData;
	}

	public int getSize()
	{
		return m_size;
	}

	public void setSize( int data)
	{
		// Out-of-range codes are ignored and the old size is kept; for example 6 is rejected
		// because the table has six names at indexes 0 through 5.
		if( data >= 0 && data < SIZE_TYPE_STRING.length ) {
			m_size = data;
		}
	}

	public int getGraphicType()
	{
		return m_graphicType;
	}

	public void setGraphicType(int aData)
	{
		if (aData >= 0 && aData < GRAPHIC_TYPE_STRING.length) {
			m_graphicType = aData;
		}
	}


	public static String sizeTypeToString( int type )
	{
		String result;

		// Only the upper bound is tested, so for example code 9 gives "Undefined".
		if( type < SIZE_TYPE_STRING.length ) {
			result = SIZE_TYPE_STRING[type];
		}else{
			result = SIZE_TYPE_STRING[SIZE_TYPE.UNDEFINED];
		}
		return result;
	}

	public static int stringToSizeType( String typeString )
	{
		int result;
		int count;

		result = SIZE_TYPE.UNDEFINED;
		// Null, empty or unmatched input gives UNDEFINED; the match ignores case, so "large" gives
		// 3.
		if( typeString != null && typeString.length() != 0 ) {
			count = 0;
			while( count < SIZE_TYPE_STRING.length ) {
				if( ( typeString.equalsIgnoreCase( SIZE_TYPE_STRING[count] ) ) ) {
					result = count;
					break;
				}
				count = count + 1;
			}
		}
		return result;
	}
	
	public static String graphicTypeToString( int type )
	{
		String result;

		// Only the upper bound is tested, so for example code 5 gives "Undefined".
		if( type < GRAPHIC_TYPE_STRING.length ) {
			result = GRAPHIC_TYPE_STRING[type];
		} else {
			result = GRAPHIC_TYPE_STRING[GRAPHIC_TYPE.UNDEFINED];
		}
		return result;
	}

	public static int stringToGraphicType( String typeString )
	{
		int rc;
		int i;

		rc = GRAPHIC_TYPE.UNDEFINED;
		if( typeString != null && typeString.length() != 0 ) {
			i = 0;
			while( i < GRAPHIC_TYPE_STRING.length ) {
				if( ( typeString.equalsIgnoreCase( GRAPHIC_TYPE_STRING[i] ) ) ) {
					rc = i;
					break;
				}
				i = i + 1;
			}
		}
		return rc;
	}


	public boolean isReferenced(
		GUID guid // replicated object to be queried for
	){
		// Evaluation stops at the first part that reports the GUID.
		return super.isReferenced(guid)
	|| m_chartedVars.isReferenced(guid)
	|| (m_groupedBy != null && m_groupedBy.isReferenced(guid));
	}

	public void getReferenceList( 
		AsObjectList objectList
	)
	{
		super.getReferenceList(objectList);
		m_chartedVars.getReferenceList(objectList);
		
		if( m_groupedBy != null) {
			m_groupedBy.getReferenceList(objectList);
		}
	}
	
	public boolean replaceReferencedField(
		String oldFieldName, 
		String newFieldName,
		GUID repObjectGUID
	) 
	{
		boolean rc;
		
		rc = super.replaceReferencedField(oldFieldName, newFieldName,repObjectGUID);
		// Using |= instead of || means every part is visited even after an earlier match, so all
		// occurrences are renamed.
		rc |= m_chartedVars.replaceReferencedField(oldFieldName, newFieldName,repObjectGUID);
		if( m_groupedBy != null) {
			rc |= m_groupedBy.replaceReferencedField(oldFieldName, newFieldName,repObjectGUID);
		}
		return rc;
	}

	
	public boolean replaceReferencedGUID( GUID oldGUID, GUID newGUID, String newName )
	{
		boolean rc = super.replaceReferencedGUID( oldGUID, newGUID, newName);
		// As with field renaming, each part is visited and asked to replace the GUID, even when an
		// earlier part already matched.
		rc |= m_chartedVars.replaceReferencedGUID( oldGUID, newGUID, newName );
		if( m_groupedBy != null) {
			rc |= m_groupedBy.replaceReferencedGUID( oldGUID, newGUID, newName );
		}
		return rc;
	}

	
	protected boolean fixupReferences( AsAssetContainer assetContainer )
	{
		boolean changesMade = super.fixupReferences(assetContainer);
		// The superclass, the list and the grouped-by reference are all fixed up, and any change
		// reported by one of them makes the result true.
		changesMade |= m_chartedVars.fixupReferences(assetContainer);
		if( m_groupedBy != null ) {
			changesMade |=  m_groupedBy.fixupReferences(assetContainer);
		}
		return changesMade;
	}
	
}
