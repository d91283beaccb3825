package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;

import java.util.Iterator;
import java.util.ListIterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The RepAction class represents a Rule Action object. The Rule Action
 * represents a verb that causes an action to happen. It also contains a 
 * list of arguments needed to accomplish the list of fields
 */
public class RepAction extends RepFieldContainer implements AsFieldInfo
{

    /**
     * Constructs an action object and sets its XML tag to "action-object".
     * Creates the field list with an initial size of 1 and an empty argument list.
     */
    public RepAction()
    {
     	super();
    	setXmlTag("action-object");

    	// Arguments are derived from these fields by createArgumentList, so the two lists are
    	// created together.
    	m_fields = new AsObjectList(1);
    	m_fields.setXmlTag("action-fields");

    	m_arguments = new AsObjectList();
    	m_arguments.setXmlTag("arguments");
    	
    	setType(REPOBJECT_TYPE.ACTION);
    }


    /**
     * Clones the action
     *
     * @return The cloned action object.
     */
    public Object clone()
    {
    	RepAction action = (RepAction) super.clone();

    	// The clone gets its own field and argument lists, so adding or removing entries on one
    	// action does not affect the other.
    	action.m_arguments = (AsObjectList) m_arguments.clone();
    	action.m_fields = (AsObjectList) m_fields.clone();

    	return action;
    }


    /**
     * Clears the rule action's contents.
     */
    public void clear()
    {
    	super.clear();

    	m_fields.removeAll();
    	m_arguments.removeAll();

    	// The setter is used so any watch reset from before is dropped.
    	setWatchReset(null);
    }


    private void setWatchResetInternal(AsReference watchReset)
    {
    	if (watchReset != null)
    	{
    	    // A clone is stored and retagged, so the caller's reference keeps its own tag and
    	    // later edits to it do not reach this action.
    	    m_watchReset = (AsReference)watchReset.clone();
    	    m_watchReset.setXmlTag("watch-reset");
    	}
    	else
    	{
    	    m_watchReset = null;
    	}
    }

    /**
     * Sets the watch reset.
     * 
     * @param watchReset
     * @see com.ibm.wbe.model.AsWatch
     */
    public void setWatchReset(AsReference watchReset)
    {
    	setWatchResetInternal(watchReset);
    }


    /**
     * Returns a copy of the watch reset reference
     * 
     * @return the watch reset reference, or null if there is none
     * @see com.ibm.wbe.model.AsWatch
     */
    public AsReference getWatchReset()
    {
    	// Callers get a clone; changing it does not alter this action.
    	return( m_watchReset != null ? (AsReference) m_watchReset.clone() : null);
    }


   /**
    * Replaces the fields in the rule action with the new field name.
    * if guid is ourself, makes guid EMPTY_GUID
    * 
    * @param oldFieldName The old name of the field to replace.
    * @param newFieldName The new name of the field.
    * @param guid The guid of this object.
    * @return a boolean value if the field has been replaced
    */
    public boolean replaceReferencedField(String oldFieldName, String newFieldName, GUID guid)
    {
    	// Normalize rep-object field guid if it's us!
    	if (guid.equals(this.getGUID()))
    	{
    	    // A reference to this action itself is passed on as EMPTY_GUID to both the parent and
    	    // every field.
    	    guid = GUID.EMPTY_GUID;
    	}

	    boolean changesMade = super.replaceReferencedField(oldFieldName, newFieldName, guid);

    	Iterator it = m_fields.iterator();
    	while (it.hasNext())
    	{
			AsActionField field = (AsActionField)it.next();

			// With |= every field is visited even after a match, so all fields are renamed, not
			// only the first.
			changesMade |= field.replaceReferencedField(oldFieldName, newFieldName, guid);
    	}

		if (changesMade)
		{
			// Modification time is set once, and only when the parent or some field changed.
			setModificationTime();
		}

		return(changesMade);
    }

    
    /**
     * Populates the AsObjectList with a list of references
     * 
     * @param objectList The AsObjectList to populate with references.
     */
    public void getReferenceList(AsObjectList objectList)
	{
		super.getReferenceList(objectList);

		m_fields.getReferenceList(objectList);
		
		objectList.addUnique(m_watchReset);
	}


    /**
     * Checks if the given GUID is referenced by the rule action.
     * 
     * @param guid The guid to check.
     * @return boolean if the item is referenced.
     */
    public boolean isReferenced(GUID guid)
	{
		// The null check lets actions without a watch reset be tested without failing.
		return(super.isReferenced(guid) || m_fields.isReferenced(guid) || (m_watchReset != null && m_watchReset.isReferenced(guid)));
	} 


    /**
     * Checks if the field is referenced.
     * 
     * @param fieldName The name of the field to check.
     * @param repObjectGUID The guid of this object
     * @return boolean if the field is referenced
     */
    public boolean isReferencedField(String fieldName, GUID repObjectGUID)
    {
    	Iterator it = m_fields.iterator();
    	while (it.hasNext())
    	{
    		AsActionField field = (AsActionField)it.next();

    		if (field.isReferencedField(fieldName, repObjectGUID))
    		{
    			return true;
    		}
    	}

    	return false;
    }


    /**
     * Fixes the references of this action and its fields against the
     * given asset container.
     * @param repository AsAssetContainer contains the List of Assets.
     * 
     * @return boolean if the references are fixed.
     */
    protected boolean fixupReferences(AsAssetContainer repository)
	{
		boolean changesMade = false;

		changesMade |= super.fixupReferences(repository);
		changesMade |= m_fields.fixupReferences(repository);

		return(changesMade);
	}


    /** 
     * Checks if the GUID is referenced for a specific object and
     * replaces it with a new GUID value.
     * 
     * @param oldGUID The GUID of the field in the AsRepObject that we want to replace if
     * found. eg. GUID of "Application.user.Age" class field
     * @param newGUID the new GUID that will replace the oldGUID. eg. GUID of "Person.Age" field
     * @param newName the new name for the field GUID that will replace the old fieldname. eg.
     * "Person.Age" if Application.user.Age changed to Person.Age
     * @return boolean if the GUID was replaced.
     */
	public boolean replaceReferencedGUID(GUID oldGUID, GUID newGUID, String newName)
	{
		boolean parentChanges = super.replaceReferencedGUID(oldGUID, newGUID, newName);
		boolean changesMade = false;

		Iterator it = m_fields.iterator();
		while (it.hasNext())
		{
			AsActionField field = (AsActionField)it.next();

			// Null entries in the field list are skipped rather than stopping the replacement.
			if (field == null) continue;

			changesMade |= field.replaceReferencedGUID(oldGUID, newGUID, newName);
		}
		if (m_watchReset != null)
			changesMade |= m_watchReset.replaceReferencedGUID(oldGUID, newGUID, newName);

		// Only field and watch reset changes with a real GUID change set the modification time;
		// changes reported by the parent alone still count in the result.
		if (changesMade && !(oldGUID.equals(newGUID)))
		{
			setModificationTime();
		}

		return ( changesMade || parentChanges );
	}


	/**
	 * Iterates over the action object's list of fields.
	 * 
	 * @return a ListIterator that represents the list of fields
	 */
    public ListIterator fieldListIterator()
    {
		return( new AsListIterator(m_fields) );
    }
    
    
    /**
     * Iterates over the action object's fields
     * 
     * @return an Iterator that represents the action object's fields
     */
	public Iterator fieldIterator()
    {
		return new AsIterator(m_fields);
    }


    /**
     * Obtaines the action object's AsFields
     * 
     * @return An instance of AsFields object that represents the action object's fields
     */
	public AsObjectList getFieldList()
    {
		return( m_fields );
    }


    /**
     * Obtains the named field. If the named field does not exist, the method returns null.
     * 
     * @param name The name of the field
     * @return the field
     */
    public AsField getField(String name)
    {
		AsField field = (AsField) m_fields.get(name);

		// Whether the caller gets a clone or the live field depends on cloneOk().
		return( (field != null) ? (cloneOk() ? (AsField) field.clone() : field) : null );
    }


    /**
     * Obtains the numbers of fields in the action object
     * @return An integer which is the number of fields
     */
    public int getFieldCount()
    {
    	return( m_fields.size() );
    }


    /**
     * Returns the named argument. if The named argument does not exist, the method returns null.
     * 
     * @param name The name of the argument
     * @return the named argument.
     */
    public AsArgument getArgument(String name)
    {
    	AsArgument argument = (AsArgument) m_arguments.get(name);
    	
    	// Unlike getField, the argument is returned without cloning.
    	return(argument);
    }


    /**
     * Obtains the argument iterator
     * 
     * @return an Iterator that represents the argument list in the rule action.
     */
    public Iterator getArgumentIterator()
    {
    	return new AsIterator(m_arguments);
    }


    /** 
     * @return always an empty string
     */
    public String toString(String prefix)
    {
    	return( "" );
    }
    

    /** 
     * Sets this element receiving the attributes of the passed element.  It parses the Element 
     * attributes and assigns them to corresponding fields's values
     * 
     * @param element to be set 
     * @return int status
     */
    public int fromElement(Element element)
    {
    	int status = super.fromElement(element);

    	setTouchpoint(AsXmlUtils.getAttribute(element, "touchpoint"), false);

    	status |= m_arguments.fromElement(element, "com.ibm.wbe.model.AsArgument");
    	status |= m_fields.fromElement(element, "com.ibm.wbe.model.AsActionField");

		// watch reset
		AsReference watchReset = new AsReference();
		watchReset.setXmlTag("watch-reset");
		// Only a read with status 0 installs a watch reset; otherwise the current one is kept.
		int retrieved = watchReset.fromXML(element);
		if(retrieved == 0){
		    this.setWatchReset(watchReset);
		}
		
      	return( status );
    }


    /**     
     *  Given an empty document object and an element that is already setup (has its
     *  tag name), visits all of the non null fields in the action object and stores
     *  their string values as attributes of the element
     *  
     * @param document object 
     * @param element that is already setup (has its tag name)
     */
    public void toElement(Document document, Element element)
	{
    	super.toElement(document, element);
    	
    	// The touchpoint attribute is written only when non-empty, so actions without one carry no
    	// such attribute.
    	if (this.getTouchpoint().length() > 0)
    	{
    		AsXmlUtils.setAttribute(element, "touchpoint", this.getTouchpoint());
    	}
    	
		if (m_watchReset != null)
		{
		    m_watchReset.toXml(document, element);
		}

    	m_arguments.toXml(document, element);
    	
    	m_fields.toXml(document, element);
	}


	public void removeAllFields()
	{
		removeAllFields(true);
	}


	protected void removeAllFields(boolean setModTime)
	{
	    m_fields.removeAll();

	    // Arguments are derived from the fields, so every change to the field list rebuilds them.
	    createArgumentList();
	
	    if (setModTime)
	    {
	        setModificationTime();
	    }
	}


	protected boolean removeField(String fieldName, boolean setModTime)
	{
		if (!super.removeField(fieldName, setModTime))
		{
			return false;
		}
		
		// Changed list of fields so create new argument list.
		createArgumentList();
		
		return true;
	}


	protected void add(AsField src, boolean setModTime)
	{
		// The field is cloned and cast to AsActionField; any other AsField type fails with
		// ClassCastException.
		m_fields.add((AsActionField)src.clone());

		createArgumentList();

		if (setModTime)
		{
		    setModificationTime();
		}
	}


	/**
	 * Collects the field references of all fields
	 * 
	 * @param fieldRefs the list to receive the field references
	 */
	public void getFieldReferences(AsObjectList fieldRefs)
	{
		Iterator it = m_fields.iterator();
		while (it.hasNext())
		{
		   	AsActionField actionField = (AsActionField)it.next();
			
		   	actionField.getFieldReferences(fieldRefs);
		}
	}


	/**
	 * Rebuilds the argument list from the definitions of the fields.
	 */
	public void createArgumentList()
	{
		// Emptying first keeps arguments of removed fields from surviving the rebuild.
		m_arguments.removeAll();
		
		getArgumentList(m_arguments);
	}


	public void getArgumentList(AsObjectList arguments)
	{
		getArgumentList(arguments, "");
	}


	public void getArgumentList(AsObjectList arguments, String exceptFieldName)
	{
		Iterator fieldIt = fieldIterator();

		while (fieldIt.hasNext())
		{
		   	AsActionField field = (AsActionField)fieldIt.next();
			
		   	// The excepted name matches case-insensitively; the empty default excludes only fields
		   	// with an empty name.
		   	if (exceptFieldName.equalsIgnoreCase(field.getName())) continue;
		   	
		   	AsDefinition definition = field.getDefinition();

		   	// only definitions of expression type 5 yield an argument
		   	if (definition != null && definition.getExpressionType() == AsDefinition.EXPRESSION_TYPE.PARAMETER)
		   	{
				AsArgument argument = new AsArgument(definition.getExpression(), field.getDataType());
				// addUnique skips arguments already in the list, which also applies when several
				// actions collect into one list.
				arguments.addUnique(argument);
		   	}
		}
	}


	/**
	 * Creates a result event derived from this action
	 * @return the derived event
	 */
	public RepEvent createResult()
	{
		RepEvent repEvent = new RepEvent();
		
		makeDerived(repEvent);

		return repEvent;		
	}


	public RepAction createVariant()
	{
		RepAction rparAction = new RepAction();

		makeDerived(rparAction);

		return rparAction;
	}


	public AsField newField()
	{
		return new AsActionField();
	}


	private AsObjectList m_arguments = null;

	private AsReference m_watchReset = null;
}
