/*
 * Represents one row of a logical view page as an ordered list of chart references, handing
 * indexing, XML reading and writing, and reference tracking to an inner AsObjectList whose XML tag
 * is chart-row and whose default child class is AsChartRef. Reference lookups, fixups and GUID
 * replacement combine the superclass result with the list's result.
 */
package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;

import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A class that contains a row defintion on a page in the logical view.
 * The row holds a list of chart references.
 */
public class AsChartRow extends AsObject {
  private static final Logger m_logger =
          Logger.getLogger(AsChartRow.class.getName(),
                           "com.ibm.wbe.model.messages"
                           );

  private AsObjectList m_chartRefs;

  public AsChartRow() {

    m_chartRefs = new AsObjectList();

    // If the child class cannot be found, the failure is logged and reported, and the row is still
    // built with the list's XML tag already set.
    try {
      m_chartRefs.setXmlTag("chart-row");
      m_chartRefs.setDefaultChildClass( "com.ibm.wbe.model.AsChartRef" );
    }
    catch( ClassNotFoundException cnfe ){
      Log.severe(m_logger, "BEER_CHART_ROW_CREATE_ERROR");
      FFDC.processException(cnfe,AsChartRow.class.getName(),"43");
    }
  }

  public boolean add(AsChartRef c) {
    return m_chartRefs.add(c);
  }
  public void add(int index, AsChartRef c) {
    m_chartRefs.add(index, c);
  }

  protected boolean fixupReferences(AsAssetContainer container) {
    boolean change;
    // Both the superclass and the list are fixed up; the result is true if either one made a
    // change.
    change = super.fixupReferences(container);
    change |= m_chartRefs.fixupReferences(container);
    return change;
  }

  public int fromElement(Element element) {
    // Existing references are replaced rather than merged, and parsing goes only through the list,
    // so the superclass's fromElement is not called and the list's result code is returned.
    m_chartRefs.clear();
    m_chartRefs.loadAttributes(element);
    return m_chartRefs.fromNodeList(element.getChildNodes(),
                              "com.ibm.wbe.model.AsChartRef");
  }

  public AsChartRef get(int i) {
    return (AsChartRef)m_chartRefs.get(i);
  }

  public void getReferenceList(AsObjectList l) {
    super.getReferenceList(l);
    m_chartRefs.getReferenceList(l);
  }

  public boolean isReferenced(GUID guid) {
    boolean  referenced;
    // Short-circuits: the list is searched only when the superclass finds no reference.
    referenced = super.isReferenced(guid) || m_chartRefs.isReferenced(guid);
    return referenced;
  }

  public AsChartRef remove(int index) {
    return (AsChartRef)m_chartRefs.remove(index);
  }

  public boolean replaceReferencedGUID(GUID objectGUID, GUID replaceGUID,
                                       String summary) {
    boolean replaced;

    replaced = super.replaceReferencedGUID(objectGUID, replaceGUID, summary);
    // Using |= runs the list replacement even after the superclass already replaced something, so
    // the list is always updated too.
    replaced |= m_chartRefs.replaceReferencedGUID(objectGUID,
                                             replaceGUID,
                                             summary);
    return replaced;
  }

  public AsChartRef set(int index, AsChartRef element) {
    return (AsChartRef)m_chartRefs.set(index, element);
  }

  /**
   * @return the number of chart references in this row
   */
  public int size() {
    return m_chartRefs.size();
  }

  public void toElement(Document doc, Element elem) {
    // Writing goes wholly through the list, without the superclass's toElement.
    m_chartRefs.toElement(doc, elem);
  }

  public void toXml(Document doc, Element elem) {
    m_chartRefs.toXml(doc, elem);
  }

}
