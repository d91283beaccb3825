/*
 * Models an event definition as a field container that holds an ordered list of event fields, a
 * separate list of field constructors and an optional watch-asset reference. Fields, field
 * constructors and the watch asset are stored as clones, so later changes by the caller do not
 * reach the event. Reference queries, GUID replacement and field renames visit the superclass
 * state first, then each field constructor, then the watch asset. toElement and fromElement write
 * and read the same three parts in the same order, and validate checks field defaults before it
 * hands over to the superclass.
 */
package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;

import java.text.ParsePosition;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RepEvent extends RepFieldContainer
	implements AsFieldInfo
{
	/**
	 * Kept separate from m_fields. These entries supply the reference, rename and GUID answers
	 * below, and they are not returned by the field iterators.
	 */
	private AsObjectList m_fieldConstructors = null;
	/**
	 * Null when no watch asset is set. It is always stored with the "watch-asset" tag so that
	 * fromElement can find it again.
	 */
	private AsReference m_watchAsset = null;

	public RepEvent()
	{
		initialize();
	}
	
	private void initialize()
	{
		setXmlTag("event-object");		
		m_fields = new AsObjectList(1);		
		m_fields.setXmlTag("event-fields");
		m_fieldConstructors = new AsObjectList();
		m_fieldConstructors.setXmlTag("field-constructors");
		setType(REPOBJECT_TYPE.EVENT);
	}
	
    public Object clone()
    {
    	// super.clone carries over min/max occurs. The two lists are then replaced with clones, so
    	// adding to or removing from the copy does not change this event's lists.
    	RepEvent repEvent = (RepEvent)super.clone();
    	repEvent.m_fieldConstructors = (AsObjectList)m_fieldConstructors.clone();
    	repEvent.m_fields = (AsObjectList)m_fields.clone();

    	return repEvent;
    }
	
	private void setWatchAssetInternal(AsReference watchAsset)
	{
		if(watchAsset != null)
		{
			// The caller's reference is cloned and retagged, so its own tag and later changes
			// never affect what is written out.
			m_watchAsset = (AsReference)watchAsset.clone();
			m_watchAsset.setXmlTag("watch-asset");
		}
		else
			m_watchAsset = null;
	}
	
	public void setWatchAsset(AsReference watchAsset)
	{
		setWatchAssetInternal(watchAsset);
	}
	
	public AsReference getWatchAsset()
	{
		// Returns a clone when cloneOk() is true, otherwise the stored instance, and null when no
		// watch asset is set.
		return (m_watchAsset != null)? cloneOk() ? (AsReference)m_watchAsset.clone(): m_watchAsset : null;
	}
	
	public Iterator fieldIterator()
	{
		return new AsIterator(m_fields);
	}
	
	public ListIterator fieldListIterator()
	{
		return new AsListIterator(m_fields);
	}	

	/**
	 * Hands out the live list. Changes made through it do not stamp the modification time.
	 */
	public AsObjectList getFieldList()
	{
		return m_fields;
	}	
	
	public int getFieldCount()
	{
		return (m_fields.size());
	}
	
	public AsField getField(String name)
	{
		// Looks the field up by name and casts it to AsEventField. As with the watch asset, a
		// clone is returned only when cloneOk() is true.
		AsEventField field = (AsEventField)m_fields.get(name);
		return (field != null)? cloneOk() ? (AsField)field.clone(): field : null;
	}
	
	public void removeAllFields()
	{
		removeAllFields(true);
	}

	public void removeAllFields(boolean setModTime)
	{
		m_fields.removeAll();
		if(setModTime)
			setModificationTime();
	}	
	
	/**
	 * Overrides the superclass version, which walks field references. Here each field constructor
	 * adds its own references to the caller's list.
	 */
	public void getFieldContainerReferences(AsObjectList containerReferences)
	{
		Iterator it = m_fieldConstructors.iterator();
		while(it.hasNext())
		{
			AsFieldConstructor fieldConstructor = 
				(AsFieldConstructor)it.next();
			fieldConstructor.getReferenceList(containerReferences);
		}
	}

	public AsIterator fieldConstructorIterator()
	{
		return new AsIterator(m_fieldConstructors);
	}

	/**
	 * constructorGUID and constructorFieldName must be non-null because methods are called on
	 * them. A match needs an equal GUID and a field name equal when case is ignored. The first
	 * match is returned as stored, not cloned, and null is returned when nothing matches.
	 */
	public AsFieldConstructor getFieldConstructor(GUID constructorGUID, String constructorFieldName)
	{
		AsFieldConstructor fieldConstructor = null;
		AsObjectList container = m_fieldConstructors;

		Iterator it = container.iterator();
		while (it.hasNext())
		{
			fieldConstructor = (AsFieldConstructor)it.next();
			if(fieldConstructor != null && fieldConstructor instanceof AsFieldConstructor)
			{
				if (constructorGUID.equals(fieldConstructor.getGUID()) &&
					constructorFieldName.compareToIgnoreCase(fieldConstructor.getFieldName()) == 0)
				{
					return fieldConstructor;
				}
			}
		}
		return null;
	}

	/**
	 * Removes only the first entry that matches, using the same rule as getFieldConstructor. The
	 * modification time is stamped only when something was removed.
	 */
	public boolean removeFieldConstructor(GUID constructorGUID, String constructorFieldName)
	{
		AsFieldConstructor fieldConstructor = null;
		AsObjectList container = m_fieldConstructors;

		Iterator it = container.iterator();
		while (it.hasNext())
		{
			fieldConstructor = (AsFieldConstructor)it.next();
			if(fieldConstructor != null && fieldConstructor instanceof AsFieldConstructor)
			{
				if (constructorGUID.equals(fieldConstructor.getGUID()) &&
					constructorFieldName.compareToIgnoreCase(fieldConstructor.getFieldName()) == 0)
				{
					m_fieldConstructors.remove(fieldConstructor);
					setModificationTime();
					return true;
				}
			}
		}
		return false;
	}
	public void removeAllFieldConstructors()
	{
		// Unlike removeFieldConstructor, this does not stamp the modification time.
		m_fieldConstructors.removeAll();
	}
	
	protected boolean fixupReferences(AsAssetContainer assetContainer)
	{
		boolean changesMade = super.fixupReferences(assetContainer);
		// The non-short-circuit |= makes the constructors get fixed up even when the superclass
		// already reported changes.
		changesMade |= m_fieldConstructors.fixupReferences(assetContainer);
		return changesMade;
	}
	
	public boolean replaceReferenceGUID(GUID oldGUID, GUID newGUID)
	{
		return replaceReferencedGUID(oldGUID, newGUID, "");
	}

	public boolean replaceReferencedGUID(GUID oldGUID, GUID newGUID, String newName)
	{
		// Both parts are always run. The modification time is stamped here only when a constructor
		// or the watch asset changed and the GUID really differs. The superclass result still
		// counts in the return value.
		boolean parentChangesMade = super.replaceReferencedGUID(oldGUID, newGUID, newName);
		boolean changesMade = m_fieldConstructors.replaceReferencedGUID(oldGUID, newGUID, newName);
		if (m_watchAsset != null)
			changesMade |= m_watchAsset.replaceReferencedGUID(oldGUID, newGUID, newName);
		if (changesMade && !oldGUID.equals(newGUID))
			setModificationTime();
		return parentChangesMade || changesMade;
	}
	
	public void getFieldReferences(AsObjectList fieldRefs)
	{
		for (Iterator it = fieldConstructorIterator(); it.hasNext();)
		{
			AsFieldConstructor ctor = (AsFieldConstructor)it.next();
			ctor.getFieldReferences(fieldRefs);
		}
	}
	
	public boolean replaceReferencedField(String oldFieldName, 
										  String newFieldName,
										  GUID registryID)
	{
		// When the registry is this event itself, EMPTY_GUID is passed down in place of this
		// event's GUID, both to the superclass and to the constructors.
		if (registryID.equals(getGUID()))
			registryID = GUID.EMPTY_GUID;
		
		boolean changesMade = super.replaceReferencedField(oldFieldName, newFieldName, registryID);
		
		for(Iterator it = m_fieldConstructors.iterator(); it.hasNext();)
		{
			AsFieldConstructor fieldConstructor = (AsFieldConstructor)it.next();
			// |= makes every constructor get the rename even after an earlier one has already
			// matched.
			changesMade |= fieldConstructor.replaceReferencedField(oldFieldName, newFieldName, registryID);
		}
		
		if (changesMade)
			setModificationTime();
		
		return changesMade;
	}
	
	
	public boolean isReferencedField(String fieldName, GUID registryID)
	{
		AsFieldConstructor fieldConstructor = null;
		AsObjectList container = m_fieldConstructors;

		Iterator it = container.iterator();
		while (it.hasNext())
		{
			fieldConstructor = (AsFieldConstructor)it.next();
			// Stops at the first constructor that reports the field, so an empty constructor list
			// gives false.
			if(fieldConstructor != null && fieldConstructor.isReferencedField(fieldName,  registryID))
				return true;
		}
		
		return false;
	}

	
	public void getReferenceList(AsObjectList objectList)
	{
	    super.getReferenceList(objectList);
		m_fieldConstructors.getReferenceList(objectList);
		objectList.addUnique(m_watchAsset);		
	}

	public boolean isReferenced(GUID contentGUID)
	{
		return super.isReferenced(contentGUID) || m_fieldConstructors.isReferenced(contentGUID) || 
			(m_watchAsset != null && m_watchAsset.isReferenced(contentGUID));
	}

	
	public void toElement(Document doc, Element element)
	{
		// Writes in this order: the superclass content, then fields, then constructors, then the
		// watch asset only when it is set.
		super.toElement(doc, element);
		m_fields.toXml(doc, element);
		m_fieldConstructors.toXml(doc, element);
		if(m_watchAsset != null)
			m_watchAsset.toXml(doc, element);		
	}	

	public int fromElement(Element element)
	{
		int status = super.fromElement(element);

		// An element read under the tag "event" is retagged as "event-object", so the next
		// toElement writes the current tag.
		if("event".equals(getXmlTag()))
			setXmlTag("event-object");
		
		// The class names tell each list which element type to build for its children. Any
		// non-zero status is ORed into the result.
		status |= m_fields.fromElement(element, "com.ibm.wbe.model.AsEventField");	
		status |= m_fieldConstructors.fromElement(element, "com.ibm.wbe.model.AsFieldConstructor");		
		// A fresh reference tagged "watch-asset" is tried against the element. It is kept only
		// when fromXML returns 0. Otherwise the current watch asset is left as it was, and that
		// status is not merged into the result.
		AsReference watchAsset = new AsReference();
		watchAsset.setXmlTag("watch-asset");
		if(watchAsset.fromXML(element) == 0)
			setWatchAssetInternal(watchAsset);

		return status;		
	}	

	public boolean add(AsFieldConstructor src)
	{
		return add(src, true);
	}

	protected boolean add(AsFieldConstructor src, boolean setModTime)
	{
		if(setModTime)
			setModificationTime();
		// Stamps the time before adding a clone of src, and returns the list's add result.
		return m_fieldConstructors.add((AsFieldConstructor)src.clone());
	}
			
	public void add(AsField eventField)
	{
		add(eventField, true);
	}
	
	protected void add(AsField src, boolean setModTime)
	{
		if(setModTime)
			setModificationTime();		
		// src must be an AsEventField, or the cast throws ClassCastException.
		m_fields.add((AsEventField)src.clone());
	}
	
	public void clear()
	{
		super.clear();
		// Resets the base asset and watch asset and empties both lists on top of the superclass
		// clear.
		setBaseAsset(null);
		setWatchAsset(null);
		m_fields.removeAll();
		m_fieldConstructors.removeAll();
	}
	
	public RepEvent createVariant()
	{
		RepEvent repEvent = new RepEvent();		
		// A fresh event is passed to makeDerived and then returned.
		makeDerived(repEvent);
		
		return repEvent; 
	}
	
	/**
	 * Factory used by the superclass newField overloads and by propagateFields, so fields created
	 * there are AsEventField.
	 */
	protected AsField newField()
	{
		return new AsEventField();
	}
	
		
	public AsProblem.Level validate(Locale locale, LinkedList<AsProblem> problems)
	{
		Iterator<AsEventField> it = fieldIterator();
		while(it.hasNext())
		{
			AsEventField field = it.next();
			long fieldType = field.getDataType();
			
			switch((int)fieldType)
			{
			default:
				break;
			// A field with type code 0 gets a field-type problem that names the field.
			case 0:
				problems.addLast(
						new AsProblem(locale, "BEER_VALID_FIELDCONTAINER_FIELDTYPE")
						    .setLocationKey("LOCATION_FIELD") .setLocationParam(field.getName()));				
				break;
			
			// For type code 2, a non-empty default must parse fully as a locale integer that fits
			// in a long.
			case 2:
				String fieldDefaultValue = field.getDefaultValue();
				if ((fieldDefaultValue != null) && (!fieldDefaultValue.isEmpty()) )
				{
					char CHAR_NBSP = 160;//no breaking space
					char[] nbspChars = {CHAR_NBSP};
					String fixSpaces = new String(nbspChars);
					com.ibm.icu.text.NumberFormat nf = com.ibm.icu.text.NumberFormat.getIntegerInstance(locale);
					// Integer-only parsing stops at the decimal separator. With a '.' separator,
					// "12.5" stops at index 2, which is less than the length 4, so it is flagged.
					nf.setParseIntegerOnly(true);
					com.ibm.icu.text.DecimalFormat df = (com.ibm.icu.text.DecimalFormat)nf;
					char groupingSeparator = df.getDecimalFormatSymbols().getGroupingSeparator();
					// When the locale groups digits with a no-break space (char 160), plain spaces
					// are turned into that character. For example, "1 234" then parses in full to
					// 1234 and is not stopped at index 1.
					fieldDefaultValue = (groupingSeparator == CHAR_NBSP) ?
							fieldDefaultValue.replaceAll(" ", fixSpaces) :
								fieldDefaultValue;
					
					ParsePosition pp = new ParsePosition(0);
					Number n = nf.parse(fieldDefaultValue, pp);
					
					// The default is flagged when any characters are left unparsed, for example
					// "abc" ends at index 0. It is also flagged when nothing was parsed, or when
					// the value lies outside the long range, for example 1e20.
					if(
							(pp.getIndex()!=fieldDefaultValue.length()) ||
							( 
										( n == null ) || 
										( n.doubleValue() > Long.MAX_VALUE ) ||
										( n.doubleValue() < Long.MIN_VALUE )
							)
					)
					{
						//The value is not a long
						AsProblem problem = new AsProblem(
								locale, "BEER_INVALID_INTEGER_VALUE");
						problem.setLocationParam(field.getName());
						problem.setLocationKey("LOCATION_FIELD");
						problems.addLast(problem);
						 
					}
				}
			}
			
		}
		// The field problems are appended to the same list, and the level the superclass computes
		// is returned.
		return super.validate(locale, problems);
	}
	
}
