package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.utils.Date;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Iterator;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * AsTimedReference represents a call or fork to an object fired at a specific time or after a
 * specified delay.
 */
public class AsTimedReference extends AsComplexReference implements AsFieldInfo, Serializable
{
  private static final Logger m_logger = Logger.getLogger(AsTimedReference.class.getName(), "com.ibm.wbe.model.messages");

  /**
   * Keep unchanged so previously serialized instances still deserialize.
   */
  static final long serialVersionUID = 2474391962788726671L;

  private AsObjectList m_parameters;    /**  argument value(s)  */
  private GUID m_fireFlow;              /**  indicates which sub-flow was fired */
  private GUID m_fireStep;              /**  indicates which sub-flow step was fired */
  private FireType m_fireType;          /**  indicates the type of firing */

  /** Represents the type of firing that resulted from the execution of this sub-flow */
  public enum FireType
  {
    /**
     * toString gives the mixed-case form written to XML. setFireType(String) compares ignoring
     * case, so "FORK" and "Fork" both read back as FORK.
     */
    CALL("Call"), FORK("Fork"), NONE("None"), RETURN("Return");

    private final String m_stringValue;

    private FireType(String stringValue)
    {
      m_stringValue = stringValue;
    }

    public String toString()
    {
      return m_stringValue;
    }
  };

  /**
   * creates an empty instance
   */
  public AsTimedReference()
  {
    super();
    // Every constructor calls initialize after super, so the XML tag, the parameter list and fire
    // type NONE are always set.
    initialize();
  }

  /**
   * creates an instance of the timed reference from the action bundle.
   */
  public AsTimedReference(RepActionBundle actionBundle)
  {
    super(actionBundle);
    initialize();
  }

  /**
   * creates an instance of the timed reference from the event bundle.
   */
  public AsTimedReference(RepEventBundle eventBundle)
  {
    super(eventBundle);
    initialize();
  }

  /**
   * performs a deep clone on the object
   *
   * @return a copy of the object
   */
  public Object clone()
  {
    // Fire flow and step GUIDs are shared with the original. The parameter list is cloned, so the
    // copy gets its own list.
    AsTimedReference timedReference = (AsTimedReference) super.clone();
    timedReference.m_fireFlow = m_fireFlow;
    timedReference.m_fireStep = m_fireStep;
    timedReference.m_fireType = m_fireType;

    //clone parameters and attach to cloned instance of this object
    timedReference.m_parameters = (AsObjectList) m_parameters.clone();

    return timedReference;
  }

  /**
   * initializes this object
   */
  private void initialize()
  {
    setXmlTag("timed-reference");

    m_parameters = new AsObjectList();
    m_parameters.setXmlTag("parameters");

    m_fireType = FireType.NONE;
  }

  /**
   * returns the at parameter
   */
  private Date getAtTime()
  {
    // Returns null unless the timer is a constant of data type 4, the type setAtTime writes, and
    // its text parses as a date.
    if (isTimer())
    {
      AsConstant constant = getTimer().getConstant();
      if ((constant != null) && (constant.getDataType() == AsField.DATETIME))
      {
        try
        {
          return new Date(constant.get());
        }
        catch (ParseException xx)
        {
          Log.severe(m_logger, "BEER_AT_TIME_PARSE_ERROR");
          FFDC.processException(xx, AsTimedReference.class.getName(), "122", this);
        }
      }
    }

    return null;
  }

  /**
   * sets the at parameter
   */
  public void setAtTime(String at)
  {
    // Null or empty input leaves the current timer untouched.
    if ((at != null) && (at.length() > 0))
    {
      AsConstant constant = new AsConstant();
      constant.set(at);
      constant.setDataType(AsField.DATETIME);

      setTimer(new AsOperand(constant));
    }
  }

  /**
   * sets the at parameter
   */
  public void setAtTime(Date at)
  {
    if (at != null)
    {
      // Stored as GMT text, which getAtTime parses back.
      setAtTime(at.toGMTString());
    }
  }

  /**
   * returns the crontab entry
   */
  private String getCronTabEntry()
  {
    // Data type 1 is the type setCronTabEntry writes. Any other timer gives null.
    if (isTimer())
    {
      AsConstant constant = getTimer().getConstant();
      if ((constant != null) && (constant.getDataType() == AsField.STRING))
      {
        return constant.get();
      }
    }

    return null;
  }

  /**
   * sets the crontab parameter
   */
  private void setCronTabEntry(String cronTab)
  {
    if ((cronTab != null) && (cronTab.length() > 0))
    {
      AsConstant constant = new AsConstant();
      constant.set(cronTab);
      constant.setDataType(AsField.STRING);

      setTimer(new AsOperand(constant));
    }
  }

  /**
   * sets the delay parameter.
   *
   * @param delay value string containing:
   * 	1. an integer indicating delay in minutes
   * 	2. a non-integer indicating delay in days
   */
  public void setDelay(String delay)
  {
    // A '.' means the value is already in days. Otherwise it is minutes, and 1440 minutes make a
    // day. For example "90" becomes 0.0625 days, "1.5" stays 1.5 days, and "90.0" is read as 90
    // days. Empty text changes nothing.
    if (delay != null)
    {
      try
      {
        if (delay.indexOf('.') >= 0)
        {
          setDelay(Double.parseDouble(delay));
        }
        else if (delay.length() > 0)
        {
          setDelay(Double.parseDouble(delay) / 1440.0);
        }
      }
      catch (NumberFormatException xx)
      {
        Log.severe(m_logger, "BEER_DELAY_ATTR_PARSE_ERROR");
        FFDC.processException(xx, AsTimedReference.class.getName(), "206", this);
      }
    }
  }

  /**
   * sets the delay parameter.
   */
  private void setDelay(double daysDelay)
  {
    // Negative delays are ignored and the current timer is kept. Zero is accepted.
    if (daysDelay >= 0)
    {
      AsConstant constant = new AsConstant();
      constant.set(String.valueOf(daysDelay));
      constant.setDataType(AsField.REAL);

      setTimer(new AsOperand(constant));
    }
  }

  /**
   * Gets the type of firing that resulted from the execution of this sub-flow.
   *
   * @return the type of firing that resulted from the execution of this sub-flow.
   */
  public FireType getFireType()
  {
    return m_fireType;
  }

  /**
   * Sets the type of firing that resulted from the execution of this sub-flow.
   *
   * @param fireType the type of firing that resulted from the execution of this sub-flow.
   */
  public void setFireType(FireType fireType)
  {
    m_fireType = fireType;
  }

  /**
   * Sets the type of firing that resulted from the execution of this sub-flow.
   * @param fireType String representation of the type of firing that resulted from the execution of this sub-flow.
   * @throws IllegalArgumentException  Thrown if the method is passed anything other than String representation NONE, FORK, CALL, RETURN.
   */
  private void setFireType(String fireType) throws IllegalArgumentException
  {
    // Null or empty means NONE. Unknown text throws IllegalArgumentException, which propagates out
    // of fromElement.
    if (fireType == null || fireType.length() == 0 || FireType.NONE.toString().equalsIgnoreCase(fireType))
      m_fireType = FireType.NONE;
    else if (FireType.FORK.toString().equalsIgnoreCase(fireType))
      m_fireType = FireType.FORK;
    else if (FireType.CALL.toString().equalsIgnoreCase(fireType))
      m_fireType = FireType.CALL;
    else if (FireType.RETURN.toString().equalsIgnoreCase(fireType))
      m_fireType = FireType.RETURN;
    else
    {
      throw new IllegalArgumentException(Log.format(m_logger, "BEER_INVALID_FIRE_TYPE_ERROR", new Object[]
      { fireType }));
    }
  }

  /**
   * Gets the GUID of the flow that was executed as a result of this instance.
   *
   * @return a GUID representing the executed flow.
   */
  public GUID getFireFlow()
  {
    return m_fireFlow;
  }

  /**
   * Sets the GUID of the flow that was executed as a result of this instance.
   */
  public void setFireFlow(GUID fireFlow)
  {
    m_fireFlow = (fireFlow == null) ? null : (GUID) fireFlow.clone();
  }

  /**
   * Gets the GUID of the step that was executed as a result of this instance.
   *
   * @return a GUID representing the executed step.
   */
  public GUID getFireStep()
  {
    return m_fireStep;
  }

  /**
   * Sets the GUID of the step that was executed as a result of this instance.
   */
  public void setFireStep(GUID fireStep)
  {
    m_fireStep = (fireStep == null) ? null : (GUID) fireStep.clone();
  }

  /**
   * Remove all of the parameters.
   */
  public void removeAllParameters()
  {
    m_parameters.removeAll();
  }

  /**
   * Remove a parameter.
   *
   * @param name parameter name
   */
  public void removeParameter(String name)
  {
    m_parameters.remove(name);
  }

  /**
   * Add a parameter.
   *
   * @param parameter parameter to add; a copy is stored
   */
  public void add(AsParameter parameter)
  {
    m_parameters.add((AsParameter) parameter.clone());

  }

  /**
   * Returns the number of parameters.
   *
   * @return int number of parameters
   */
  public int getParameterCount()
  {
    return m_parameters.size();
  }

  /**
   * gets the named parameter.
   *
   * @param name parameter name
   */
  public AsParameter getParameter(String name)
  {
    return (AsParameter) m_parameters.get(name);
  }

  /**
   * Returns an java.util.Iterator over the list of parameters
   *
   * @return AsIterator
   */
  public Iterator getParameterIterator()
  {
    return new AsIterator(m_parameters);
  }

  /**
   * writes the object as a DOM element.
   */
  public void toElement(Document doc, Element element)
  {
    // set attributes
    super.toElement(doc, element);

    // NONE is never written. On reading, a missing fire-type falls back to NONE.
    if (m_fireType != FireType.NONE)
    {
      AsXmlUtils.setAttribute(element, "fire-type", m_fireType.toString());
    }

    if (m_fireFlow != null && !m_fireFlow.isEmpty())
    {
      AsXmlUtils.setAttribute(element, "fire-flow", m_fireFlow.toString());
    }

    if (m_fireStep != null && !m_fireStep.isEmpty())
    {
      AsXmlUtils.setAttribute(element, "fire-step", m_fireStep.toString());
    }

    // write arguments (child nodes)
    m_parameters.toXml(doc, element);
  }

  /**
   * reads the object from a DOM element.
   */
  public int fromElement(Element element)
  {
    // read attributes
    int status = super.fromElement(element);

    setFireType(AsXmlUtils.getAttribute(element, "fire-type"));
    String guid = AsXmlUtils.getAttribute(element, "fire-flow");
    // A missing or empty fire-flow leaves the current value.
    if (guid.length() > 0)
      m_fireFlow = new GUID(guid);
    guid = AsXmlUtils.getAttribute(element, "fire-step");
    if (guid.length() > 0)
      m_fireStep = new GUID(guid);
    // Each setter replaces the timer, so when several of these are present the last non-empty one
    // wins: delay over crontab over at.
    setAtTime(AsXmlUtils.getAttribute(element, "at"));
    setCronTabEntry(AsXmlUtils.getAttribute(element, "crontab"));
    setDelay(AsXmlUtils.getAttribute(element, "delay"));

    // read arguments (child nodes)
    status |= m_parameters.fromElement(element, "com.ibm.wbe.model.AsParameter");

    return status;
  }

  /**
   * Looks for all GUIDs referenced by this object and adds the referenced GUIDs to the specified list.
   *
   * @param referenceList list for referenced GUIDs.   
   */
  public void getReferenceList(AsObjectList referenceList)
  {
    super.getReferenceList(referenceList);

    if (m_parameters != null)
      m_parameters.getReferenceList(referenceList);
  }

  /**
   * Checks whether a specific GUID is referenced by this object (or one of its children)
   *
   * @param guid GUID to look for.
   *
   * @return True if the guid is referenced by this object or one of its descendants, false if not.
   */
  public boolean isReferenced(GUID guid)
  {
    return super.isReferenced(guid) || (m_parameters != null && m_parameters.isReferenced(guid));
  }

  /**
   * Checks whether any reference to a specific field is contained in the object.
   *
   * @param fieldName name of the field.
   * @param objectGUID GUID of the object owning the field.
   * @return True if the field is referenced in this object, false if not.
   */
  public boolean isReferencedField(String fieldName, GUID objectGUID)
  {
    // Only the parameters are searched; the parent is not consulted.
    return (m_parameters != null && m_parameters.isReferencedField(fieldName, objectGUID));
  }

  /**
   * fixes the specified references
   */
  protected boolean fixupReferences(AsAssetContainer assetContainer)
  {
    boolean changed = super.fixupReferences(assetContainer);

    if (m_parameters != null)
      changed |= m_parameters.fixupReferences(assetContainer);

    return changed;
  }

  /**
   * Replaces the all occurrences of the specified referenced GUID with a new reference.
   *
   * @param oldGUID  GUID used as the search key.
   * @param newGUID  Replacement GUID.
   * @param newName  New name of argument.
   *
   * @return        True if replaced, false if not.
   */

  public boolean replaceReferencedGUID(GUID oldGUID, GUID newGUID, String newName)
  {
    boolean changed = super.replaceReferencedGUID(oldGUID, newGUID, newName);

    if (m_parameters != null)
      changed |= m_parameters.replaceReferencedGUID(oldGUID, newGUID, newName);

    return changed;
  }

  /**
   * Replaces the all occurrences of the old field name with the new name.
   *
   *
   * @param oldFieldName  Current name of field.
   * @param newFieldName  New name of field.
   *
   * @return True if replaced, false if not.
   */
  public boolean replaceReferencedField(String oldFieldName, String newFieldName)
  {
    return replaceReferencedField(oldFieldName, newFieldName, GUID.EMPTY_GUID);
  }

  /**
   * Replaces the all occurrences of the old field name with the new name.
   *
   * @param oldFieldName  Current name of field.
   * @param newFieldName  New name of field.
   * @param repObjectGUID Object GUID to match.
   *
   * @return True if replaced, false if not.
   */
  public boolean replaceReferencedField(String oldFieldName, String newFieldName, GUID repObjectGUID)
  {
    // Only the parameters are updated; the parent's references are left as they are.
    boolean changed = false;

    if (m_parameters != null)
      changed |= m_parameters.replaceReferencedField(oldFieldName, newFieldName, repObjectGUID);

    return changed;
  }
} // end class AsTimedReference
