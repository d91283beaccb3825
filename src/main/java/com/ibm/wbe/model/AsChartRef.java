/*
 * Holds a reference to a chart together with its chart type and layout values (column span, row
 * span, height, width, position) and carries them to and from XML attributes. Each layout value
 * uses -1 for unset: initialize() sets it, toElement() then leaves that attribute out, and
 * fromElement() reads it back from the element. The chart type is kept as an int and converted
 * through RepChart's string mapping in both directions.
 */
package com.ibm.wbe.model;

import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;

import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A class for storing a reference to a LV chart within a 
 * LV row.
 */
public class AsChartRef extends AsReference {
  private static final Logger m_logger =
          Logger.getLogger(AsChartRef.class.getName(),
                           "com.ibm.wbe.model.messages"
                           );

  /**
   * Index into RepChart's chart type names; 0 after initialize(), and written to XML whatever its
   * value.
   */
  protected int m_chartType;
  /**
   * For this and each layout value below, -1 marks the value as unset, so toElement() skips its
   * attribute.
   */
  protected int m_colSpan;
  protected int m_rowSpan;
  protected int m_height;
  protected int m_width;
  protected int m_pos;

  public AsChartRef() {
    initialize();
  }

  public AsChartRef(RepChart chart) {
    super(chart);
    // initialize() resets the chart type to 0, so the chart's own type has to be copied after it,
    // not before.
    initialize();
    m_chartType = chart.getChartType();
  }

  /**
   * Initialize values as if constructed
   */
  private void initialize() {
    this.setXmlTag( "chart-ref" );
    m_chartType = 0;
    m_colSpan = -1;
    m_rowSpan = -1;
    m_height = -1;
    m_width = -1;
    m_pos = -1;
  }

  /**
   * Creates a copy of this chart reference.
   */
  public Object clone() {
    AsChartRef c = (AsChartRef)super.clone();
    c.m_chartType = this.m_chartType;
    c.m_colSpan = this.m_colSpan;
    c.m_rowSpan = this.m_rowSpan;
    c.m_height = this.m_height;
    c.m_width = this.m_width;
    c.m_pos = this.m_pos;
    return c;
  }

  /**
   * Initilialize this AsModelObject from a XML Node Element.
   *
   * @param elem A XML DOM element which contains the attributes necessary
   *             to create this object.
   */
  public int fromElement(Element elem) {
    int rc;

    rc = super.fromElement(elem);

    // A malformed number stops the reads at that attribute: fields read before it keep their new
    // values and later ones keep what they held before.
    try {

      m_colSpan = AsXmlUtils.getIntAttribute(elem, "colspan");
      m_rowSpan = AsXmlUtils.getIntAttribute(elem, "rowspan");
      m_height = AsXmlUtils.getIntAttribute(elem, "height");
      m_width = AsXmlUtils.getIntAttribute(elem, "width");
      m_pos = AsXmlUtils.getIntAttribute(elem, "pos");
      m_chartType = RepChart.stringToChartType(AsXmlUtils.getAttribute(elem, "chart-type"));

    } catch (NumberFormatException nfe) {
      Log.severe(m_logger, "BEER_CHART_REF_ATTR_ERROR");
      FFDC.processException(nfe,AsChartRef.class.getName(),"95", this);
      // Bit 0x01 is ORed into the superclass result, so the caller sees this failure without
      // losing the superclass's error bits.
      rc |= 0x01;
    }

    return rc;

  }

  public void toElement(Document doc, Element elem) {

    super.toElement(doc, elem);

    if (m_colSpan != -1)  AsXmlUtils.setAttribute(elem, "colspan", m_colSpan);
    if (m_rowSpan != -1)  AsXmlUtils.setAttribute(elem, "rowspan", m_rowSpan);
    if (m_height != -1)   AsXmlUtils.setAttribute(elem, "height", m_height);
    if (m_width != -1)    AsXmlUtils.setAttribute(elem, "width", m_width);
    if (m_pos != -1)      AsXmlUtils.setAttribute(elem, "pos", m_pos);

    // Unlike the layout values, the chart type has no unset marker and is always written.
    AsXmlUtils.setAttribute(elem, "chart-type", RepChart.chartTypeToString(m_chartType));

  }

  public void setRowSpan(int row) { m_rowSpan = row; }
  public int getRowSpan() { return m_rowSpan; }

  public void setColSpan(int col) { m_colSpan = col; }
  public int getColSpan() { return m_colSpan; }

  public void setHeight(int height) { m_height = height; }
  public int getHeight() { return m_height; }

  public void setWidth(int width) { m_width = width; }
  public int getWidth() { return m_width; }

  public void setPos(int pos) { m_pos = pos; }
  public int getPos() { return m_pos; }

  public void setChartType( int type ) {
    // A value at or past the number of known type names is only traced and leaves the current type
    // unchanged.
    if (type < RepChart.CHART_TYPE_STRING.length){
      m_chartType = type;
    }
    else{ 
      Log.trace(m_logger, "Attempted to set illegal chart type in chart ref.");
    }
  }
  public void setChartType( String type ) {
    m_chartType = RepChart.stringToChartType( type );
  }
  public int getChartType() { return m_chartType; }

}
