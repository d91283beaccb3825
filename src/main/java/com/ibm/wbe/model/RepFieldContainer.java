package com.ibm.wbe.model;

import com.ibm.wbe.logger.Log;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base class that will be subclassed by objects that contain fields.
 * @see AsObject
 * @see AsField
 */
public abstract class RepFieldContainer extends RepObject
{
	private final static Logger m_logger = Logger.getLogger(RepFieldContainer.class.getName(), 
			 "com.ibm.wbe.model.messages"); 
	

	public static final int ARRAY_SIZE_UNLIMITED = -1;
	private int m_minOccurs = 0;
	private int m_maxOccurs = ARRAY_SIZE_UNLIMITED;
	protected AsObjectList m_fields = null;

	

	public static final String PROPERTY_CONNECT_XML = "CONNECT_XML";
	public static final String PROPERTY_MIME_PART = "MIME_PART";
	public static final String PROPERTY_MIME_TYPE = "MIME_TYPE";
	public static final String PROPERTY_SOAP = "SOAP";
	public static final String PROPERTY_SOAP_ARRAY_TYPE = "SOAP_ARRAY_TYPE";
	public static final String PROPERTY_SOAP_ENCODING_STYLE = "SOAP_ENCODING_STYLE";
	public static final String PROPERTY_SOAP_FIELDTYPE_ = "SOAP_FIELDTYPE_";
	public static final String PROPERTY_SOAP_PARAMETER = "SOAP_PARAMETER";
	public static final String PROPERTY_SOAP_PARAMETER_ELEMENT = "SOAP_PARAMETER_ELEMENT";
	public static final String PROPERTY_SOAP_PARAMETER_HREF = "SOAP_PARAMETER_HREF";
	public static final String PROPERTY_SOAP_USE = "SOAP_USE";
	public static final String PROPERTY_SOAP_WRAPPER = "SOAP_WRAPPER";									   
	public static final String PROPERTY_SOAP_WRAPPER_ELEMENT = "SOAP_WRAPPER_ELEMENT";
	public static final String PROPERTY_SOAP_WRAPPER_HREF = "SOAP_WRAPPER_HREF";
	
	public static final String CONNECT_XML_PROPERTY_FALSE = "0";
	public static final String CONNECT_XML_PROPERTY_TRUE = "1";	
	public static final String SOAP_PROPERTY_BODY = "body";
	public static final String SOAP_PROPERTY_FAULT = "fault";
	public static final String SOAP_PROPERTY_HEADER = "header";
	public static final String SOAP_PROPERTY_HEADERFAULT = "headerfault";
	public static final String SOAP_USE_PROPERTY_ENCODED = "encoded";
	public static final String SOAP_USE_PROPERTY_LITERAL = "literal";

	abstract public AsField getField(String name);
	abstract protected AsField newField();
	abstract public int getFieldCount();
	abstract public Iterator fieldIterator();
	abstract protected ListIterator fieldListIterator();
	abstract protected AsObjectList getFieldList();
	abstract protected void add(AsField src, boolean setModTime);
	abstract public void removeAllFields();
	abstract protected void removeAllFields(boolean setModTime);
	
	public Object clone()
    {
    	RepFieldContainer rfc = (RepFieldContainer)super.clone();
    	rfc.m_minOccurs = m_minOccurs;
    	rfc.m_maxOccurs = m_maxOccurs;
    	return rfc;
    }
	
	public void addUnique(AsField src)
	{
		makeNameUnique(src);
		add(src);
	}
	
	public void add(AsField src)
	{
		add(src, true);
	}
	
	public int getMinOccurs()
	{
		return m_minOccurs;
	}
	
	public boolean removeField(String name)
	{
		return removeField(name, true);
	}
	
	protected boolean removeField(String name, boolean setModTime)
	{
		boolean changeMade = m_fields.remove(name);

		if (changeMade && setModTime)
			setModificationTime();
		return changeMade;
	}

	public boolean replaceField(AsField asField)
	{
		return replaceField(asField.getName(), asField);
	}

	public boolean replaceField(String name, AsField asField)
	{
		return replaceField(name, asField, true);
	}	
	
	protected boolean replaceField(String name, AsField asField, boolean setModTime)
	{
		if (! m_fields.replace(name, asField) )
			return false;
		else
		{
			if (setModTime)
				setModificationTime();
			return true;
		}
	}	
	
	public void setMinOccurs(int occurs)
	{
		m_minOccurs = occurs;
	}
	
	public int getMaxOccurs()
	{
		return m_maxOccurs;
	}
	
	public void setMaxOccurs(int occurs)
	{
		m_maxOccurs = occurs;
	}
	
	public void toElement(Document doc, Element element)
	{
		super.toElement(doc, element);

		if(m_minOccurs > 0)
			AsXmlUtils.setAttribute(element, "min-occurs", m_minOccurs);
		if(m_maxOccurs != ARRAY_SIZE_UNLIMITED)
			AsXmlUtils.setAttribute(element, "max-occurs", m_maxOccurs);
	}
	
	/**
	 * Read the contents of this object from the specified XML document.
	 * @param   element the XML root element containing the 
	 * object's attributes.
	 */
	public int fromElement(Element element)
	{
		int status = super.fromElement(element);
		String value = null;
		try
		{
			value = AsXmlUtils.getAttribute(element, "min-occurs");
			if (value != null && value.length() > 0)				
				setMinOccurs(Integer.parseInt(value));									
		}
		catch (NumberFormatException nfe)
		{
			Log.severe(m_logger, "BEER_REP_CLASS_MIN_OCCURS_PARSE_ERROR",
					new Object[] {getName(), value});
			status |= 1;
		}
		
		try
		{
			value = AsXmlUtils.getAttribute(element, "max-occurs");
			if (value != null && value.length() > 0)				
				setMaxOccurs(Integer.parseInt(value));				
		}
		catch (NumberFormatException nfe)
		{
			Log.severe(m_logger, "BEER_REP_CLASS_MAX_OCCURS_PARSE_ERROR",
					new Object[] {getName(), value});
			status |= 1;
		}
		
		return status;		
	}
	
	/**
	 * @return true if any field container is referenced through the field references of this container.
	 */
	public boolean hasFieldContainerReferences()
	{
		return getFieldContainerReferences().iterator().hasNext();
	}

	public AsObjectList getFieldContainerReferences()
	{
		AsObjectList containerReferences = new AsObjectList();
		getFieldContainerReferences(containerReferences);
		return containerReferences;
	}
	
	public void getFieldContainerReferences(AsObjectList containerReferences)
	{
		AsObjectList fieldReferences = new AsObjectList();
		getFieldReferences(fieldReferences);
		Iterator it = fieldReferences.iterator();
		while(it.hasNext())
		{
			AsReference referenceField = 
				(AsReference)it.next();
			referenceField.getReferenceList(containerReferences);
		}
	}

	public boolean makeNameUnique(AsField asField)
	{
		boolean changed = false;
		if ((asField != null) && (asField.getName() != null) && (! asField.getName().isEmpty()))
		{
			while ((m_fields.get(asField.getName()) != null))
			{
				asField.incrementName();
				changed = true;
			}
		}
		return changed;
	}

	public AsField newField(AsField oldField)
	{
		AsField aNewField = newField();
		aNewField.setFrom(oldField);
		return aNewField;
	}

	public AsField newField(String fieldName, int dataType, String description, String externalType)
	{
		AsField aNewField = newField(fieldName, dataType, description);
		aNewField.setExternalType(externalType);
		return aNewField;
	}

	public AsField newField(String fieldName, int dataType, String description)
	{
		AsField aNewField = newField();
		aNewField.setName(fieldName);
		aNewField.setDataType(dataType);
		aNewField.setDescription(description);
		return aNewField;
	}

	/**
	 * Propagate fields from a base RepFieldContainer to this one.
	 * Fields missing from the base RepFieldContainer are removed, missing ones are added,
	 * and fields whose type differs are replaced with the base definition.
	 * @param fromContainer The base RepFieldContainer
	 */	
	public boolean propagateFields(RepFieldContainer fromContainer)
	{
		boolean changed = false;
		if ((fromContainer != null) && (fromContainer != this))
		{
			//first remove fields from this container that are not in the other container
			AsObjectList toBeRemoved = new AsObjectList();
			for (ListIterator<AsField> it = fieldListIterator(); it.hasNext();)
			{
				AsField field = it.next();
				if ( fromContainer.getField(field.getName()) == null)
				{
					toBeRemoved.add(field);
				}
			}
			changed = !toBeRemoved.isEmpty();
			if(changed)
				getFieldList().removeAll(toBeRemoved);
			
			//then update or add case/event fields if others were renamed or added
			for (ListIterator<AsField> baseIt = fromContainer.fieldListIterator(); baseIt.hasNext();)
			{
				AsField baseField = baseIt.next();

				AsField asField = getField(baseField.getName());
				if (asField == null)
				{
					AsField aNewField = newField(baseField);
					aNewField.setExternalType(toExternalType(aNewField));
					this.add(aNewField);
					changed = true;
				}
				else if (asField.getDataType() != baseField.getDataType())
				{
					AsField aNewField = newField(baseField);
					aNewField.setExternalType(toExternalType(aNewField));
					if (asField.getDescription().length() > 0)
						aNewField.setDescription(asField.getDescription());
					replaceField(aNewField);
					changed = true;
				}
			}
		}
		return changed;
	}

	/**
	 * Sync the order of fields in this field container with another field container.
	 * @param fromContainer Source container
	 */
	public boolean syncFieldOrder(RepFieldContainer fromContainer)
	{
		boolean changed = false;
		if ((fromContainer != null) && (fromContainer != this))
		{
			//for every field in toContainer, make sure the same field is at the corresponding position in fromContainer
			ListIterator<AsField> fieldListItr = fieldListIterator();
			ListIterator<AsField> fromFieldListItr = fromContainer.fieldListIterator();
	
			ArrayDeque<AsField> newFieldQueue = new ArrayDeque<AsField>();
			while (fromFieldListItr.hasNext())
			{
				AsField sourceField = fromFieldListItr.next();
				String sourceFieldName = sourceField.getFieldName();
				AsField asField = fieldListItr.hasNext() ? fieldListItr.next() : null;
				if (sourceFieldName != null)
				{
					//add the field of each non-null source field name that this container holds to new queue
					AsField myField = getField(sourceFieldName);
					if (myField != null)
						newFieldQueue.add(myField);
					String myFieldName = null;
					if (asField != null)
						myFieldName = asField.getFieldName();
					changed |= !sourceFieldName.equalsIgnoreCase(myFieldName);
				}
			}
	
			if (changed)
			{
				// recreate the list using the fromContainer field order as a template
				getFieldList().clear();
				getFieldList().addAll(newFieldQueue);
			}
		}
		return changed;
	}

    /**
     * Convert data type to external type
     */
    String toExternalType(AsField asField)
    {
        // Only fields without an explicit external type get one derived
        // from their data type; otherwise the existing external type is kept.
        if (!asField.isExternalType())
        {
            switch (getEngine())
            {
                case ORACLE:
                    switch (asField.getDataType())
                    {
                        case AsField.STRING:
                            return "VARCHAR2(2000)";
                        case AsField.INTEGER:
                            return "NUMBER(20)";
                        case AsField.REAL:
                            return "NUMBER";
                        case AsField.DATETIME:
                            return "TIMESTAMP";
                        case AsField.BOOLEAN:
                            return "CHAR(5)";
                    }
                    break;
                
                default:
                    break;
            }
        }
        return asField.getExternalType();
    }

	/**
	 * Check if this field container is a possible variant of the specified definition
	 */
	public boolean isVariantCandidate(RepFieldContainer defn)
	{
		for (Iterator<AsField> it = fieldListIterator(); it.hasNext();)
		{
			AsField fld = it.next();
			if (defn.getField(fld.getFieldName()) == null)
				return false;
		}
		return true;
	}
}
