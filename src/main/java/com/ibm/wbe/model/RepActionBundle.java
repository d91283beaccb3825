package com.ibm.wbe.model;

import com.ibm.wbe.bel.VerbalizationUtil;
import com.ibm.wbe.common.AsException;
import com.ibm.wbe.common.GUID;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>
 * The RepActionBundle class represents action bundle objects.
 */
public class RepActionBundle extends RepBundle
{

    /**
     * Creates an action bundle object with the given name, folder, and
     * description.
     * 
     * @param name the name for the action bundle
     * @param folder the folder the action bundle resides in
     * @param documentation the information about the action bundle
     */
    public RepActionBundle(String name, String folder, String documentation)
    {
	this(name, folder);
	setDescription(documentation);
    }


    /**
     * Creates an action bundle object with the given name and folder.
     * 
     * @param name the name for the action bundle
     * @param folder the folder the action bundle resides in
     */
    public RepActionBundle(String name, String folder)
    {
	// Delegating to the no-argument constructor sets type, tag and cleared defaults before the
	// name and folder.
	this();
	setName(name);
	setFolder(folder);
    }


    /**
     * Creates an empty action bundle object.
     */
    public RepActionBundle()
    {
	super();

	setType(REPOBJECT_TYPE.ACTION_BUNDLE);
	setXmlTag("action-bundle");

	// Defaults: current connector version, multiple actions not broken, and individual processing
	// on.
	clear();
    }


    /** Returns an identical (but independent) replication of this object.
     */
    public Object clone()
    {
    	RepActionBundle bundle = (RepActionBundle) super.clone();

    	// Both flags are copied explicitly on top of what super.clone returns.
    	bundle.m_breakMultiActions = m_breakMultiActions;
	bundle.processIndividually = processIndividually;

    	return bundle;
    }


    /** Write this object to the given XML element.
     * 
     * This method sets attributes for this object in the given XML element
     * such that they can be reconstructed to the same effect by the
     * fromElement method.  It writes whether or not it will break multiple
     * actions and whether or not it is processed individually.
     * 
     * @param doc the Document containing this object/element
     * @param arg_element the XML element to use for this object
     */
    public void toElement(Document doc, Element arg_element)
    {
	super.toElement(doc, arg_element);

	// break-multi-actions is written only when true, while process-individually is always written,
	// because a missing process-individually reads back as true.
	if (m_breakMultiActions)
	{
	    AsXmlUtils.setBooleanAttribute(arg_element, "break-multi-actions", m_breakMultiActions);
	}
	AsXmlUtils.setBooleanAttribute(arg_element, "process-individually",processIndividually);

    }


    /** Read the state of this object from the given XML element.
     * 
     * This method also reads whether or not this action bundle will break
     * multiple actions and whether or not it is processed individually
     * (true when the attribute is missing).
     * 
     * @param arg_element the XML element to read from
     * 
     * @return the status
     */
    public int fromElement(Element arg_element)
    {
	int status = super.fromElement(arg_element);

       	m_breakMultiActions = AsXmlUtils.getBooleanAttribute(arg_element, "break-multi-actions");
	
	String someVal = AsXmlUtils.getAttribute(arg_element, "process-individually");
	// An absent attribute arrives as an empty string and means true, matching clear(); any text
	// other than "true", ignoring case, gives false.
	if (someVal.isEmpty())
	    processIndividually = true;
	else
	    processIndividually = Boolean.valueOf(someVal);

	return status;
    }


    /** Remove all content from this object.
     */
    public void clear()
    {
	super.clear();

	setConnectorVersion(CURRENT_CONNECTOR_VERSION);
	m_breakMultiActions = false;
	processIndividually = true;
    }


    public void getAggregatedArgumentList(AsAssetContainer repository, AsObjectList arguments)
    {
	// An empty name with EMPTY_GUID excludes no field with a non-empty name.
	getAggregatedArgumentList(repository, arguments, "", GUID.EMPTY_GUID);
    }


    /** Collects the arguments of all actions in this bundle.  Failures for
     * single actions are ignored.
     */
    public void getAggregatedArgumentList(AsAssetContainer repository, AsObjectList arguments, String exceptFieldName, GUID exceptFieldGUID)
    {
	Iterator assetIt = iterator();

	while (assetIt.hasNext())
	{
	    try
	    {
		AsReference assetRef = (AsReference)assetIt.next();

		RepAction action = repository.getAction(assetRef.getGUID());

		if (action != null)
		{
		    // The field exclusion applies only to the action whose GUID matches exceptFieldGUID;
		    // other actions add all their arguments.
		    action.getArgumentList(arguments, exceptFieldGUID.equals(action.getGUID()) ? exceptFieldName : "");
		}
	    }
	    catch (Exception ignored)
	    {
		// A failing entry is skipped, so the list holds the arguments of every action that could
		// be read.
		continue;
	    }
	}
    }


    public boolean getMultipleActionsForMaxOccurs()
    {
	return m_breakMultiActions;
    }


    public RepFieldContainer newFieldContainer()
    {
	return new RepAction();
    }


    public boolean setFireVerbalizationDefault(AsAssetContainer aco, Locale locale, boolean setModTime)
    {
	// A synthetic base gets no generated fire verbalization; its name verbalization is removed
	// instead.
	if (aco.isSyntheticBase(this))
	{
	    return removeNameVerbalization(locale, setModTime);
	}
	else
	{
	    try
	    {
		return setFireVerbalization(locale, VerbalizationUtil.getInstance().makeDefaultFireVerbalization(aco, locale, getName(), aco.getAggregatedArgumentList(this)), setModTime);
	    }
	    catch (AsException xx)
	    {
		// On failure the fire verbalization is left unchanged and false is returned.
		xx.printStackTrace();
		return false;
	    }
	}
    }


    public void setMultipleActionsForMaxOccurs(boolean multipleActionsForMaxOccurs)
    {
	m_breakMultiActions = multipleActionsForMaxOccurs;
    }


    public RepEventBundle createResult()
    {
	RepEventBundle repEventBundle = new RepEventBundle();
	
	makeDerived(repEventBundle);

	return repEventBundle;
    }


    public RepActionBundle createVariant()
    {
	RepActionBundle repActionBundle = new RepActionBundle();

	makeDerived(repActionBundle);

	return repActionBundle;
    }


    /** Reports a problem when the CBE connect format is used with a connector
     * version other than 2.2.
     */
    public AsProblem.Level validate(Locale locale, LinkedList<AsProblem> problemList)
    {
	// The CBE connect format needs connector version 2.2; this problem is added before the
	// parent's checks run.
	if (CONNECTOR_VERSION_2_2 != getConnectorVersion() &&
	    "CBE".equals(getProperty("CONNECT_FORMAT")))
	{
	    problemList.addLast(new AsProblem(locale, "BEER_VALID_CBE_PACKET")
				.setLocationKey("LOCATION_CONNECT"));
	}

	return super.validate(locale, problemList);
    }

    public void setProcessIndividually(boolean processIndividually)
    {
	this.processIndividually = processIndividually;
    }
    
    public boolean isProcessedIndividually()
    {
	return this.processIndividually;
    }
    
    // Instance variables

    // Whether or not to break multiple actions
    private boolean	m_breakMultiActions;
    private boolean 	processIndividually;
}
