package com.ibm.wbe.model;

import com.ibm.wbe.utils.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * AsConstant encapsulates a constant argument to a predicate or function, and
 * is created from an instance of an operand or variable that has been
 * substituted by a constant value.
 */
public class AsConstant extends AsField {

  // The actual constant value is stored as a string regardless of the
  // field's declared data type. When the data type is changed, this
  // string might get mapped to a DateTime, Double, Integer or Boolean.

  private String m_szConstant;

  public AsConstant()// constructor1
  {
    initialize();
  }

  public AsConstant(boolean value) // constructor2
  {
    initialize();
    set(String.valueOf(value));
    setDataType(AsField.BOOLEAN);
  }

  public AsConstant(Date value) // constructor 3
  {
    initialize();
    set(String.valueOf(value));
    setDataType(AsField.DATETIME);
  }

  public AsConstant(double value) // constructor 4
  {
    initialize();
    set(String.valueOf(value));
    setDataType(AsField.REAL);
  }

  public AsConstant(long value) // constructor 5
  {
    initialize();
    set(String.valueOf(value));
    setDataType(AsField.INTEGER);
  }

  public AsConstant(String value)// constructor 6
  {
    initialize();
    set(value);
    setDataType();// auto a string
  }

  public Object clone() {
    AsConstant constant = (AsConstant) super.clone();
    // Strings are immutable, so the copy can share the same instance.
    constant.m_szConstant = m_szConstant;
    return constant;
  }

  /**
   * Every constructor and clear() end here, so a fresh or cleared constant always holds an empty
   * string and the "constant" tag. clear() calls this after super.clear(), so these are the values
   * that remain.
   */
  private void initialize() {
    m_szConstant = new String();
    setXmlTag("constant");
  }

  public void clear() {
    super.clear();
    initialize();
  }

  public int setDataType()
  { // re-type the value in the constant as appropriate
    return setDataType(autoDataType(m_szConstant));
  }

  public int setDataType(int newType)
  { // this is just a syntactic overload of the parents routine

    return super.setDataType(newType);
  }

  /**
   * Returns the constant's value as a boolean.
   */
  public boolean getBooleanValue() {
    // Only "true", ignoring case, gives true; any other text, including an empty value, gives
    // false.
    return Boolean.parseBoolean(m_szConstant);
  }

  /**
   * Returns the constant's value as a dateTime.
   */
  public Date getDateTimeValue() {
    try {
      return new Date(m_szConstant);
    } catch (Exception xx) {
      // A bad date does not throw, and callers cannot tell it apart from a Date built from 0L.
      return new Date(0L);// don't dump whole process for a bad date
    }
  }

  /**
   * Returns the constant's value as a Long.
   * 
   * @return the integer value of this constant stored as an string.
   * 
   */
  public long getIntegerValue() {
    // Integer text is parsed as a long. Other text rounds the parsed double, so "2.5" gives 3 and
    // "-2.5" gives -2; unparsable text gives 0.
    try {
      return Long.parseLong(m_szConstant);
    } catch (NumberFormatException xx) {
      return Math.round(getRealValue());
    }
  }

  /**
   * Returns the constant's value as a double.
   */
  public double getRealValue() {
    try {
      return Double.parseDouble(m_szConstant);
    } catch (Exception xx) {
      return 0.0;// don't dump whole process for a bad Double
    }
  }

  /**
   * Returns the constant's value as a string.
   */
  public String getStringValue() {
    return m_szConstant;
  }

  public String get() {
    return m_szConstant;
  }

  /**
   * Replaces the existing constant's value. Returns the previous value.
   * 
   * 
   * @param newValue
   *            value replacing current value.
   * 
   */
  public String set(String newValue) {
    String oldValue = m_szConstant;
    // new String(null) throws NullPointerException, so a successful set never leaves the value
    // null.
    m_szConstant = new String(newValue);
    return oldValue;
  }

  public void toElement(Document doc, Element element) {
    super.toElement(doc, element);

    // <value>57234</value>

    Element valueEl = doc.createElement("value");
    element.appendChild(valueEl);
    Text value = AsXmlUtils.createTextNode(doc, m_szConstant);
    valueEl.appendChild(value);
  }

  public int fromElement(Element element) {
    int status = super.fromElement(element);

    Element valueEl = AsXmlUtils.getFirstChild(element, "value");
    if (valueEl != null)
      m_szConstant = AsXmlUtils.getTextNodeValue(valueEl);
    else {

      // Without a <value> child, the literal may be written directly as the
      // element's text content.

      Node childNode = element.getFirstChild();
      if (childNode != null && childNode.getNodeType() == Node.TEXT_NODE) {
        // Only the first child is examined; if it is not a text node, the previous value is kept.
        m_szConstant = ((Text) childNode).getNodeValue();
      }
    }
    return status;
  }

  public boolean equals(Object that) {
    if (that instanceof AsConstant)
      return equals((AsConstant) that);
    else
      return false;
  }

  public boolean equals(AsConstant that) {
    if (!super.equals(that))
      return false;

    // we want to handle the case where an EXP originally contained a
    // numerically equivalent value such as "1.0E26" and then was converted to
    // "100000000000000000000000000" so, we handle numeric values
    // differently...

    if (m_szConstant == that.m_szConstant)
      return true;
    if (m_szConstant == null)
      return false;
    // numeric and date types are compared by value, not by string
    try {
      // The comparison follows this object's data type only. A parse failure on either side drops
      // through to the plain string comparison below.
      switch (getDataType()) {
      case AsField.INTEGER:
        Long v1 = Long.valueOf(m_szConstant);
        long v2 = Long.valueOf(that.m_szConstant).longValue();
        return v1.equals(Long.valueOf(v2));

      case AsField.REAL:

        Double d1 = Double.valueOf(m_szConstant);
        Double d2 = Double.valueOf(that.m_szConstant);
        // The difference is measured in ulps of d1 and counts as equal under 10. ulp(1.0) is about
        // 2.2e-16, so values within about 2.2e-15 of 1.0 match. "1.0E26" and
        // "100000000000000000000000000" parse to the same double, so their difference is 0.
        boolean approxEqual = (Math.abs((d2 - d1)) / Math.ulp(d1)) < 10;
        return approxEqual;

      case AsField.DATETIME:

        Date date1 = new Date(m_szConstant);
        Date date2 = new Date(that.m_szConstant);
        return date1.equals(date2);

      default: // could just drop down to string compare

        break;
      }
    } catch (Exception ignore) {
    }

    return m_szConstant.equals(that.m_szConstant);
  }

  public String toString() {
    // Set String Constant values off in quotes...

    if (getDataType() == AsField.STRING)

      return '"' + m_szConstant + '"';
    else
      return m_szConstant;
  }

}
