package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The RepChartCluster class represents a cluster of chart rows.
 */
public class RepChartCluster extends RepObject
{

    /**
     * Creates an empty chart cluster.
     */
    public RepChartCluster()
    {
	super();

	setXmlTag("chart-cluster");
	setType(REPOBJECT_TYPE.CHART_CLUSTER);

	// The row list exists from field initialization; it must carry the chart-rows tag for
	// fromElement and toElement to match.
	m_chartRows.setXmlTag("chart-rows");
    }

    
    /**
     * Clones the existing chart cluster.
     *
     * @return the cloned chart cluster.
     */
    public Object clone()
    {
    	RepChartCluster chartCluster = (RepChartCluster) super.clone();

    	// The clone gets its own row list, so changing rows on one cluster does not affect the
    	// other.
    	chartCluster.m_chartRows = (AsObjectList)m_chartRows.clone();

    	return chartCluster;
    }


    /**
     * Sets the object's content to an XML tag element
     *    
     * @param document the xml Document object
     * @param element the xml Element object
     */
    public void toElement(Document document, Element element)
    {
    	super.toElement(document, element);
	
    	m_chartRows.toXml(document, element);
    }
   
    
    /**
     * Clears the content of this object
     */
    public void clear()
    {
		super.clear();
		
		m_chartRows.removeAll();
    }


    /**
     * Sets the object's content from an XML tag element
     *    
     * @param element the xml Element object
     */
    public int fromElement(Element element)
    {
    	int status = super.fromElement(element);
    	
    	// Rows are read only when a chart-rows child exists; otherwise the rows already held are
    	// kept.
    	Element childEl = AsXmlUtils.getFirstChild(element, m_chartRows.getXmlTag());
    	
    	if (childEl != null)
    	{
    		m_chartRows.fromElement(element, "com.ibm.wbe.model.AsChartRow");
    	}
    	
		return status;
    }
    
    
    public void add(AsChartRow chartRow)
    {
	// A clone is stored so later changes to the caller's row do not reach this cluster.
	m_chartRows.add((AsChartRow)chartRow.clone());

	setModificationTime();	 
    }


    /**
     * Iterates over the chart rows and returns an iterator representing them.
     * 
     * @return iterator representing rows of the chart.
     */
    public Iterator chartRowIterator()
    {
    	return new AsIterator(m_chartRows, true);
    }
    
  
    /**
     * The list of chart rows in the chart.
     * 
     * @return the list of chart rows.
     */
    public AsObjectList getChartRows()
    {
    	// A copy is returned, so edits to it leave the cluster unchanged.
    	return (AsObjectList)m_chartRows.clone();
    }
    

    /**
     * Removes all chart rows from the list of chart rows.
     */
    public void removeAllChartRows()
    {
      	m_chartRows.removeAll();
	
    	setModificationTime();
    }
    

    /**
     * Sets the chart object's chart rows.
     * 
     * @param chartRows, a list of chart rows to be set.
     */
    public boolean setChartRows(AsObjectList chartRows)
    {
    	if (chartRows == null) return false;

    	m_chartRows = (AsObjectList)chartRows.clone();
    	// A copy is stored and retagged, so the caller's list stays unchanged and the tag is
    	// always chart-rows.
    	m_chartRows.setXmlTag("chart-rows");

		setModificationTime();

		return true;
	}


    /**
     * Replaces GUIDs that reference the chart in the Chart Cluster
     * 
     * @param oldGUID GUID to replace in the chart.
     * @param newGUID the new GUID replacing the old GUID.
     * @param newName the new name for the object.
     */
    public boolean replaceReferencedGUID(GUID oldGUID, GUID newGUID, String newName)
    {
    	boolean replaced = super.replaceReferencedGUID(oldGUID, newGUID, newName);

    	replaced |= m_chartRows.replaceReferencedGUID(oldGUID, newGUID, newName);

    	return replaced;
    }


    /**
     * Checks to see if the given GUID is referenced by any chart rows.
     * 
     * @param guid the GUID to be checked
     * @return true if the GUID is referenced else false.
     */
    public boolean isReferenced(GUID guid)
    {
    	boolean isReferenced = super.isReferenced(guid);
    	// The rows are checked even when the parent already reported a reference.
    	isReferenced |= m_chartRows.isReferenced(guid);

    	return isReferenced;
    }

    /**
     * Populates a list with all the references of the object.
     * 
     * @param objectList a list to get populated with the references from the object
     */
    public void getReferenceList(AsObjectList objectList)
    {
    	super.getReferenceList(objectList);
    	m_chartRows.getReferenceList(objectList);
    }

    private AsObjectList m_chartRows = new AsObjectList();
}
