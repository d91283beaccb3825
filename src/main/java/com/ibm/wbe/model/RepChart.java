package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The RepChart object class represents a chart object.
 */
public class RepChart extends RepObject
{

    // Types of charts
    public static final class CHART_TYPE
    {
	public static final int UNDEFINED =	0;
	public static final int METER =		1;
	public static final int LINE =		2;
	public static final int PIE =		3;
	public static final int VERTICAL_BAR =	4;
	public static final int HORIZONTAL_BAR =5;
	public static final int STACKED_VERTICAL_BAR=6;
	public static final int STACKED_HORIZONTAL_BAR=7;
	public static final int SCATTER =	8;
	public static final int HORIZONTAL_PANEL =9;
	public static final int VERTICAL_PANEL =10;
	public static final int EXTERNAL = 11;
    };


    /**
     * Indexed by the CHART_TYPE values, so both must stay in the same order; e.g. PIE = 3 maps to
     * "Pie".
     */
    public static final String[] CHART_TYPE_STRING = 
    {
	"Undefined",
	"Meter",
	"Line",
	"Pie",
	"VerticalBar",
	"HorizontalBar",
	"StackedVerticalBar",
	"StackedHorizontalBar",
	"Scatter",
	"HorizontalPanel",
	"VerticalPanel",
	"External"
    };


    /**
     * Creates an empty chart object.
     */
    public RepChart()
    {
	super();

	// clear() creates the group list and report range, so the tag set afterwards lands on the new
	// list.
	clear();

	setType(REPOBJECT_TYPE.CHART);
	setXmlTag("chart");
	m_groupVars.setXmlTag("group-vars");
    }


    /**
     * Clones the existing chart object.
     *
     * @return the cloned chart object
     */
    public Object clone()
    {
    	RepChart chart = (RepChart) super.clone();

    	// The clone gets its own group list and range, so changes to one chart do not reach the
    	// other.
    	chart.m_groupVars = (AsObjectList)m_groupVars.clone();

    	chart.m_reportRange = (m_reportRange != null ? (AsReportRange)m_reportRange.clone() : null);

    	return chart;
    }


    /**
     * Writes the chart object to an XML element: the chart type, the group
     * variables and the report range.
     * 
     * @param document the XML document to which the object is to be added
     * @param element the element to which the object is to be added
     */
    public void toElement(Document document, Element element)
    {
	super.toElement(document, element);

	// The type is written by name, not number, and read back through stringToChartType.
	AsXmlUtils.setAttribute(element, "chart-type", chartTypeToString(m_chartType));
	m_groupVars.toXml(document, element);

	if (m_reportRange != null)
	    {
		m_reportRange.toXml(document, element);
	    }
    }


    /**
     * Reads the chart object from an XML element.
     * 
     * @param element the XML element of the XML document
     * @return an Integer indicating the status
     */
    public int fromElement(Element element)
    {
	int status = super.fromElement(element);

	String temp = AsXmlUtils.getAttribute(element, "chart-type");
	m_chartType = stringToChartType(temp);

	status |= m_groupVars.fromElement(element, "com.ibm.wbe.model.AsGroupVar");

	// A range is kept only when a child with the range's tag exists; otherwise it becomes null,
	// unlike clear(), which leaves an empty range.
	m_reportRange = new AsReportRange();

	Element rangeEl = AsXmlUtils.getFirstChild(element, m_reportRange.getXmlTag());

	if (rangeEl != null)
	{
	    status |= m_reportRange.fromElement(rangeEl);
	}
	else
	{
	    m_reportRange = null;
	}

	return status;
    }


    /**
     * Sets a range for the chart object.
     * 
     * @param reportRange a range to be set
     */
    public void setReportRange(AsReportRange reportRange)
    {
	// reportRange must not be null; a clone is stored so later changes by the caller do not reach
	// this chart.
	m_reportRange = (AsReportRange)reportRange.clone();
    }

 
    /**
     * Returns the chart's range.  If there is no range, null is returned.
     * 
     * @return the chart's range, or null if the chart has no range
     */
    public AsReportRange getReportRange()
    {
	return m_reportRange != null ? (AsReportRange)m_reportRange.clone() : null;
    }


    /**
     * Given a chart type, returns the corresponding chart type string.
     * 
     * @param chartType an integer representing a predefined chart type
     * @return a string indicating the given chart type
     */
    public static String chartTypeToString(int chartType)
    {
	// Values at or beyond the table length map to "Undefined", e.g. 12 gives "Undefined".
	if (chartType < CHART_TYPE_STRING.length)
	{
	    return CHART_TYPE_STRING[chartType];
	}
	else
	{
	    return CHART_TYPE_STRING[CHART_TYPE.UNDEFINED];
	}
    }


    /**
     * Given a type string, returns its corresponding chart type.
     * 
     * @param typeString a string indicating a chart type
     * @return an integer representing the chart type of the given string
     */
    public static int stringToChartType(String typeString)
    {
	// Null or empty text gives UNDEFINED; matching ignores case, so "pie" gives 3, and unknown
	// names also give UNDEFINED.
	if ((typeString == null) || (typeString.length() == 0))
	{
	    return CHART_TYPE.UNDEFINED;
	}

	int count = CHART_TYPE_STRING.length;

	for (int i = 0; i < count; i++)
	{
	    if (typeString.equalsIgnoreCase( CHART_TYPE_STRING[i] ))
	    {
		return i;
	    }
	}
	
	return CHART_TYPE.UNDEFINED;

    }

    /**
     * Clears the content of the chart object.
     */
    public void clear()
    {
	// Resets to UNDEFINED with a new empty, tagged group list and an empty range.
	m_chartType = CHART_TYPE.UNDEFINED;
	m_groupVars = new AsObjectList();
	m_groupVars.setXmlTag("group-vars");
	m_reportRange = new AsReportRange();
    }
    
    
    /**
     * Adds a group variable to the chart object.
     * 
     * @param groupVar the group variable to be added
     */
    public void add(AsGroupVar groupVar)
    {
    	m_groupVars.add((AsGroupVar)groupVar.clone());

    	setModificationTime();
    }
    
    
    /**
     * Removes the group variable from the chart object
     * 
     * @param groupVarGUID guid of the group variable to be removed
     * @return if the group variable has been removed 
     */
    public boolean remove(GUID groupVarGUID)
    {
		// Modification time changes only when a group variable was actually removed.
		if (!m_groupVars.remove(groupVarGUID)) return false;
		
		setModificationTime();
		
		return true;
    }
    

    /**
     * Iterates over the list of group variables.
     * @return an iterator representing the iteration of group variables
     */
    public Iterator groupVarIterator()
    {
    	AsIterator it = new AsIterator(m_groupVars);
    	// A read-only iterator means group variables are changed only through add and remove,
    	// which update the modification time.
    	it.setReadOnly(true);
    	
    	return it;
    }
    
  
    /**
     * @return a copy of the list of group variables
     */
    public AsObjectList getGroupVars()
    {
    	// A copy is returned, so edits to it leave the chart unchanged.
    	return (AsObjectList)m_groupVars.clone();
    }
    

    public void removeAllGroupVars()
    {
      	m_groupVars.removeAll();
	
    	setModificationTime();
    }
    

    public boolean setGroupVars(AsObjectList GroupVars)
    {
    	if (GroupVars == null) return false;

    	// A copy is stored and retagged, so the caller's list stays unchanged and the tag is
    	// group-vars whatever the caller's list used.
    	m_groupVars = (AsObjectList)GroupVars.clone();
    	m_groupVars.setXmlTag("group-vars");

    	setModificationTime();
    	return true;
    }
    
    
    /**
     * Returns the chart object's chart type
     *
     * @return an Integer representation of the chart object's type
     */
    public int getChartType()
    {
	return m_chartType;
    }


    /**
     * Sets the chart object to a specific type of chart
     *    
     * @param chartType the chart's type
     */
    public void setChartType(int chartType)
    {
	// Out-of-range values are ignored and the current type is kept.
	if ((chartType >= 0) && (chartType < CHART_TYPE_STRING.length))
	{
	    m_chartType = chartType;
	}
    }


    /**
     * Sets the chart object to a specific type of chart
     *    
     * @param chartTypeString the chart's type
     */
    public void setChartType(String chartTypeString)
    {
	// Unknown names become UNDEFINED rather than being ignored, since stringToChartType always
	// returns a valid index.
	setChartType(stringToChartType(chartTypeString));
    }
    

    /**
     * Checks if the given GUID is referenced by the chart object.
     *    
     * @param guid the guid to check
     * @return if the chart object is referenced
     */
    public boolean isReferenced(GUID guid)
    {
    	return ((super.isReferenced(guid)) || (m_groupVars.isReferenced(guid) || (m_reportRange != null && m_reportRange.isReferenced(guid))));
    }


    /**
     * @param objectList the list to populate with references
     */
    public void getReferenceList(AsObjectList objectList)
    {
    	super.getReferenceList(objectList);
    	m_groupVars.getReferenceList(objectList);

    	if (m_reportRange != null)
    	    m_reportRange.getReferenceList(objectList);
    }

    /**
     * Checks if an object field in a chart object is referenced.
     * 
     * @param fieldName The name of the field to check
     * @return if the fieldName is referenced
     */
    public boolean isReferencedField(String fieldName, GUID guid)
    {
    	boolean isReferenced = super.isReferencedField(fieldName, guid);
    	
    	if (!isReferenced)
    	{
    		isReferenced = m_groupVars.isReferencedField(fieldName, guid);
    	}
    	
    	return isReferenced;
    }

    /**
     *  Replaces an objects field with a new field.
     * 
     * @param oldFieldName The name of the field in this object that will be replaced
     * @param newFieldName The new name of the field to replace the old name with
     * @return if the field has been replaced
     */
    public boolean replaceReferencedField(String oldFieldName, String newFieldName, GUID guid)
    {
    	boolean replaced = super.replaceReferencedField(oldFieldName, newFieldName, guid);

    	replaced |= m_groupVars.replaceReferencedField(oldFieldName, newFieldName, guid);

	return replaced;
    }


    /**
     * Replaces references to oldGUID with newGUID and newName.
     * 
     * @return if any reference was replaced
     */
    public boolean replaceReferencedGUID(GUID oldGUID, GUID newGUID, String newName)
    {
        boolean changesMade = super.replaceReferencedGUID(oldGUID, newGUID, newName);

        changesMade |= m_groupVars.replaceReferencedGUID(oldGUID, newGUID, newName);

        if (m_reportRange != null)
        {
            changesMade |= m_reportRange.replaceReferencedGUID(oldGUID, newGUID, newName);
        }

        return changesMade;
    }


    protected boolean fixupReferences(AsAssetContainer assetContainer)
    {
    	boolean changesMade = super.fixupReferences(assetContainer);

    	changesMade |= m_groupVars.fixupReferences(assetContainer);

    	if (m_reportRange != null)
    	{
    	    changesMade |= m_reportRange.fixupReferences(assetContainer);
    	}

    	return changesMade;
    }


    private int m_chartType;

    private AsObjectList m_groupVars = new AsObjectList();

	private AsReportRange m_reportRange = null;
}
