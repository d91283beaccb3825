/*
 * Models one charted variable as a colour, a count type (undefined, sum or average) and an
 * optional reference to the charted data, and saves them as a "charted-var" XML element. The
 * reference is owned privately: setReference and clone store a copy, and getReference hands out a
 * copy whenever AsObject.cloneOk() allows it. The reference-maintenance methods pass each request
 * on to the reference when one is set. Field-level renames and lookups work only when the
 * reference is an AsFieldReference.
 */
package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AsChartedVar extends AsGuidObject implements AsFieldInfo
{
	/**
	 * Each constant is also the index of its name in COUNT_TYPE_STRING, so AVG = 2 maps to "Avg".
	 */
	public static final class COUNT_TYPE {
		public static final int UNDEFINED = 0;
		public static final int SUM = 1;
		public static final int AVG = 2;
	};
	
	/**
	 * The order must match the COUNT_TYPE values, because conversions in both directions index
	 * this array by them.
	 */
	private static final String COUNT_TYPE_STRING[] = {
		"Undefined",
		"Sum",
		"Avg"
	};
	
	private String m_color;
	private int m_countType;
	private AsReference m_reference;

	public AsChartedVar()
	{
		initialize();
	}

	/**
	 * Shared by the constructor and clear(), so a cleared variable gets an empty colour, no
	 * reference, an undefined count type and a new GUID.
	 */
	private void initialize()
	{
		setXmlTag("charted-var");
		
		m_color = new String();
		m_reference = null;
		m_countType = 0;
		setGUID();
	}

	protected boolean fixupReferences(AsAssetContainer assetContainer)
	{
		boolean changesMade = super.fixupReferences(assetContainer);
		if (m_reference != null) {
			changesMade |= m_reference.fixupReferences(assetContainer);
		}
		return changesMade;
	}

	public boolean replaceReferencedGUID(GUID oldGUID, GUID newGUID, String newName)
	{
		boolean replaced = false;
		if (m_reference != null) {
			replaced |= super.replaceReferencedGUID(oldGUID, newGUID, newName);
			replaced |= m_reference.replaceReferencedGUID(oldGUID, newGUID, newName);
		}
		return replaced;
	}

	public void getReferenceList(AsObjectList objectList)
	{
		super.getReferenceList(objectList);
		if (m_reference != null) {
			m_reference.getReferenceList(objectList);
		}
	}

	/**
	 * A plain AsReference has no field names, so only an AsFieldReference can take part in a field
	 * rename; any other case returns false.
	 */
	public boolean replaceReferencedField(String oldFieldName, String newFieldName)
	{
		if (m_reference != null) {
			if (m_reference instanceof AsFieldReference) {
				return((AsFieldReference)m_reference).replaceReferencedField(oldFieldName, newFieldName);
			}
		}
		return (false);
	}
	
	public boolean replaceReferencedField(String oldFieldName, String newFieldName, GUID guid)
	{
		if (m_reference != null) {
			if (m_reference instanceof AsFieldReference) {
				return ((AsFieldReference)m_reference).replaceReferencedField(oldFieldName,
						newFieldName, guid);
			}
		}
		return (false);
	}
	public boolean isReferencedField(String fieldName, GUID guid)
	{
		if (m_reference != null) {
			if (m_reference instanceof AsFieldReference) {
				return ((AsFieldReference)m_reference).isReferencedField(fieldName, guid);
			}
		}
		return (false);
	}
	
	public boolean isReferenced(GUID guid)
	{
		return super.isReferenced(guid) || (m_reference != null && m_reference.isReferenced(guid));
	}

	public Object clone()
	{
		AsChartedVar chartedVar;

		chartedVar = (AsChartedVar)super.clone();
		chartedVar.m_color = m_color; //String immutable
		// Goes through setReference so the copy gets its own reference rather than sharing this
		// one.
		chartedVar.setReference(m_reference);
		chartedVar.m_countType = m_countType;
		
		return chartedVar;
	}

	public void setReference(AsReference reference)
	{
		m_reference = reference != null ? (AsReference)reference.clone() : null;
	}

	public AsReference getReference()
	{
		return m_reference != null ?
				AsObject.cloneOk() ? (AsReference)m_reference.clone() : m_reference
				: null;
	}

	public String getColor()
	{
		return m_color;
	}

	public void setColor(String color)
	{
		m_color = color;
	}

	/*************************************************************************/
	/*	BEGIN PERSISTENCE SUPPORT											 */
	/*************************************************************************/
	public void toElement(Document document, Element element)
	{
		super.toElement(document, element);
		if (m_color.length() > 0) {
			AsXmlUtils.setAttribute(element, "color", m_color);
		}
		
		// An undefined count type writes no attribute.
		if (m_countType != COUNT_TYPE.UNDEFINED) {
			AsXmlUtils.setAttribute(element, "count-type", countTypeToString(m_countType));
		}

		if (m_reference != null)
			m_reference.toXml(document, element);
	}

	public int fromElement(Element element)
	{
		int status = super.fromElement(element);

		m_color = AsXmlUtils.getAttribute(element, "color");

		String countTypeString = AsXmlUtils.getAttribute(element, "count-type");
		// An absent or empty attribute leaves the current count type unchanged instead of
		// resetting it.
		if (countTypeString.length() > 0) {
			m_countType = stringToCountType(countTypeString);
		}
		
		// Use derived (smarter) reference type if possible.
		m_reference = new AsFieldReference();
		// Tries the more specific AsFieldReference tag first and falls back to the plain
		// AsReference tag.
		Element refElem = AsXmlUtils.getFirstChild(element, m_reference.getXmlTag());
		if (refElem == null) {
			m_reference = new AsReference();
			refElem = AsXmlUtils.getFirstChild(element, m_reference.getXmlTag());
		}
		if (refElem == null) {
			m_reference = null;
		} else if (m_reference.fromElement(refElem) != 0) {
			m_reference = null;
			status |= 1;
		}

		return (status);
	}
	

	/*************************************************************************/
	/*	END PERSISTENCE SUPPORT												 */
	/*************************************************************************/

	public void clear()
	{
		super.clear();
		initialize();
	}
	
	public void setCountType(int countType) {
		// Values outside the name table are ignored, so setCountType(3) keeps the old value.
		if ( countType >= 0 && countType < COUNT_TYPE_STRING.length) {
			m_countType = countType;
		}
	}
	
	public int getCountType() {
		return m_countType;
	}
	
	public static String countTypeToString(int type) {
		if ( type < COUNT_TYPE_STRING.length) {
			return COUNT_TYPE_STRING[type];
		} else {
			return COUNT_TYPE_STRING[COUNT_TYPE.UNDEFINED];
		}
	}
	
	/**
	 * Matching ignores case, so "sum" gives SUM (1). An empty, null or unknown string gives
	 * UNDEFINED.
	 */
	public static int stringToCountType(String typeString) {
		if ( typeString == null || typeString.length() == 0) 
			return COUNT_TYPE.UNDEFINED;
		
		final int count = COUNT_TYPE_STRING.length;
		for (int i=0;i< count ; ++i) {
			if (typeString.equalsIgnoreCase(COUNT_TYPE_STRING[i]))
				return i;
		}
		return COUNT_TYPE.UNDEFINED;
	}

}
