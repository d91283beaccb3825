package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.utils.Date;

import java.text.ParseException;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * the AsTimeBasedSyntheticEvent represents a time based synthetic event
 */ 
public class AsTimeBasedSyntheticEvent extends AsTimeBasedObject 
{
    /**
     * Message keys passed to Log resolve through the com.ibm.wbe.model.messages resource bundle
     * named here.
     */
    private static final Logger m_logger = Logger.getLogger(AsTimeBasedSyntheticEvent.class.getName(), "com.ibm.wbe.model.messages");    
    // GENERAL CONSTANTS
    public static final int UNDEFINED           = -1;    /** undefined action type */
    public static final int ACTION              = 0;     /** action type */
    public static final int DEFAULT_ACTION      = 1;     /** daction type */
    /**
     * Each entry's index must equal its constant: ACTION is 0 and DEFAULT_ACTION is 1. toElement
     * writes TYPE[m_actionType] and stringToActionType returns the matching index, so reordering
     * breaks both directions.
     */
    public static final String[] TYPE =                  /** action types */
    {
      "action", "daction"                                      
    };

    // JMS queue type
    private int m_jmsQueueType = 1;

    private String m_synthEventName;                     /** name of action this represents */
    private GUID m_synthEventGUID;                       /** GUID of action this represents */
    private Date m_timeReceived;                         /** timestamp of when instance was received */
    private String m_synthEventPacket;                   /** XML packet captured when instance was received */    
    private String m_ruleName;                             /** name of rule owning the original action */
    private GUID m_ruleGUID;                               /** GUID of rule owning the original action */ 
    private String m_eventName;                            /** name of event owning the original action */
    private GUID m_eventGUID;                              /** GUID of event owning the original action */ 
    private String m_eventSource;                          /** Event source */
    private String m_actionTouchpoint;                     /** touchpoint of action   */    
    private String m_eventType;                            /** type of event */ 
    private Date m_eventCreateTime;                      /** timestamp of when event instance was created */  
    private GUID m_repEventGUID;                           /** guid identifying replicated event*/
    private int m_actionType;                            /** type of action (regular or default) */

  /**
   * creates an empty instance
   */  
  public AsTimeBasedSyntheticEvent()
  {
    // The type code and XML tag are fixed here, before any field is filled.
    setType(REPOBJECT_TYPE.TIME_BASED_SYNEVENT);
    setXmlTag("timed-synthevent");
    // Stays UNDEFINED until set. toElement skips action-type while it is UNDEFINED.
    m_actionType = UNDEFINED;
  }
 
  /**
   * performs a deep clone on the object
   * @return a copy of the object
   */     
  public Object clone()
  {
    // GUID and Date fields are cloned so the copy never shares those objects with this one. String
    // fields are immutable, so sharing them is enough.
    AsTimeBasedSyntheticEvent action = (AsTimeBasedSyntheticEvent)super.clone();
    action.m_synthEventName = m_synthEventName;
    action.m_synthEventGUID = m_synthEventGUID != null ? (GUID)m_synthEventGUID.clone() : null;
    action.m_actionType = m_actionType;    
    action.m_timeReceived = m_timeReceived != null ? (Date)m_timeReceived.clone() : null;
    action.m_synthEventPacket = m_synthEventPacket;
    action.m_ruleName = m_ruleName;
    action.m_ruleGUID = m_ruleGUID != null ? (GUID)m_ruleGUID.clone() : null;
    action.m_eventName = m_eventName;
    action.m_eventGUID = m_eventGUID != null ? (GUID)m_eventGUID.clone() : null;
    action.m_eventSource = m_eventSource;
    action.m_actionTouchpoint = m_actionTouchpoint;
    action.m_eventType = m_eventType; 
    action.m_jmsQueueType = m_jmsQueueType;
    action.m_eventCreateTime= m_eventCreateTime !=null ? (Date)m_eventCreateTime.clone():null;
    action.m_repEventGUID = m_repEventGUID !=null ? (GUID)m_repEventGUID.clone():null;
    return action;
  } 
   /**
   * sets the name of the action to represent
   * @param synthEventName name of the action
   * @see #getSynthEventName
   */     
  public void setSynthEventName(String synthEventName)
  {
    m_synthEventName =synthEventName;
  }
  /**
   * returns the name of action represented by this event
   * @see #setSynthEventName
   */     
  public String getSynthEventName()
  {
    return m_synthEventName;
  }
  /**
   * Set the wake up queue type    
   * @param jmsQueueType JMS queue type
   * @see RepBundle
   */    
   public void setJMSQueueType(int jmsQueueType)
   {
     // Validate the queue type
     if(RepBundle.isValidQueueType(jmsQueueType)) {
       m_jmsQueueType = jmsQueueType;                
     } else {   
       Log.severe(m_logger, "BEER_INVALID_JMS_QTYPE_ERROR");
     }
   }
   /**
    * Return the wake up queue type     
    * @return m_jmsQueueType JMS queue type
    * @see RepBundle
    */       
    public int getJMSQueueType()
    {
      return m_jmsQueueType;
    }   
  /**
   * sets the GUID of the action to represent
   * @param synthEventGUID GUID of the action
   * @see #getSynthEventGUID
   */     
  public void setSynthEventGUID(GUID synthEventGUID)
  {
    m_synthEventGUID = synthEventGUID;
  } 
  /**
   * returns the GUID of action represented by this event
   * @see #setSynthEventGUID
   */     
  public GUID getSynthEventGUID()
  {
    return m_synthEventGUID;
  }
  /**
   * sets the type of action to represent
   * @param actionType type of action;  ACTION or DEFAULT_ACTION
   * @see #getActionType
   */     
  public void setActionType(int actionType)
  {
    // Only ACTION or DEFAULT_ACTION is accepted. UNDEFINED can come back only through fromElement,
    // when action-type is missing or unknown.
    if ((actionType != DEFAULT_ACTION) &&
        (actionType != ACTION) )
      throw new IllegalArgumentException(Log.format(m_logger, "BEER_INVALID_ACTION_TYPE_ERROR",
        new Object[] { Integer.valueOf(actionType) }));
    
    m_actionType = actionType;
  }
  /**
   * Returns the type of action represented by this event
   * @see #setActionType
   * @see #DEFAULT_ACTION
   * @see #ACTION
   */     
  public int getActionType()
  {
    return m_actionType;
  }
  /**
   * sets the timestamp representing when the instance was received
   * @param timeReceived timeReceived of action 
   */     
  public void setTimeReceived(Date timeReceived)
  {
    // A copy is stored so later changes by the caller do not reach this object. A null argument
    // throws NullPointerException.
    m_timeReceived = (Date)timeReceived.clone();
  } 
  /**
   * returns a copy of the timestamp representing when the instance was received
   * @see #setTimeReceived
   */     
  public Date getTimeReceived()
  {
    // Throws NullPointerException if no time was ever set or parsed.
    return (Date)m_timeReceived.clone();
  }
  /**
   * sets the action XML packet to represent
   * @param actionPacket actionPacket of action packet
   * @see #getPacket
   */     
  public void setPacket(String actionPacket)
  {
    m_synthEventPacket = actionPacket;
  }
  /**
   * returns the string of XML packet represented by this event
   * @see #setPacket
   */     
  public String getPacket()
  {
    return m_synthEventPacket;
  } 
  /**
   * sets the name of rule to represent
   * @param rule name of rule
   * @see #getRuleName
   */     
  public void setRuleName(String rule)
  {
    m_ruleName = rule;
  } 
  /**
   * returns the name of rule represented by this event
   * @see #setRuleName
   */     
  public String getRuleName()
  {
    return m_ruleName;
  }
  /**
   * sets the GUID of rule  to represent
   * @param guid GUID of rule
   * @see #getRuleGUID
   */     
  public void setRuleGUID(GUID guid)
  {
    m_ruleGUID = guid;
  }  
  /**
   * returns the GUID of rule represented by this event
   * @see #setRuleGUID
   */     
  public GUID getRuleGUID()
  {
    return m_ruleGUID; 
  }
  /**
   * sets the name of event to represent
   * @param eventName name of event
   * @see #getEventName
   */     
  public void setEventName(String eventName)
  {
    m_eventName = eventName;
  } 
  /**
   * returns the name of event represented by this event
   * @see #setEventName
   */     
  public String getEventName()
  {
    return m_eventName;
  }
  /**
   * sets the GUID of event to represent
   * @param eventGUID GUID of event
   * @see #getEventGUID
   */     
  public void setEventGUID(GUID eventGUID)
  {
    m_eventGUID = eventGUID;
  }  
  /**
   * returns the GUID of event represented by this event
   * @see #setEventGUID
   */     
  public GUID getEventGUID()
  {
    return m_eventGUID; 
  }
  /**
   * sets the action touchpoint used as the work unit
   */
  public void setActionTouchpoint(String actionTp)
  {
    m_actionTouchpoint = actionTp;   
  }
  /**
   * gets the action touchpoint used as the work unit
   */
  public String getActionTouchpoint()
  {
    return m_actionTouchpoint;   
  }
  /**
   * sets the event source
   */
  public void setEventSource(String eventSource)
  {
    m_eventSource = eventSource;   
  }
  /**
   * returns the event source
   */
  public String getEventSource()
  {
    return m_eventSource;   
  }
  /**
   * sets the type to represent
   * @param eventType type of event
   * @see #getEventType
   */     
  public void setEventType(String eventType)
  {
    m_eventType = eventType;
  }
  /**
   * returns the type of event represented by this event
   * @see #setEventType
   */     
  public String getEventType()
  {
    return m_eventType;
  } 
  /**
   * sets the timestamp representing when the event instance was created 
   * @param eventCreateTime eventCreateTime of action 
   */     
  public void setEventCreateTime(Date eventCreateTime)
  {
    // Stores a copy. A null argument throws NullPointerException.
    m_eventCreateTime = (Date)eventCreateTime.clone();
  } 
  /**
   * returns the timestamp represented by this event
   * @see #setEventCreateTime
   */     
  public Date getEventCreateTime()
  {
    return m_eventCreateTime;
  }  
  /**
   * sets the GUID identifying the replicated event
   * @param repEventGUID repEventGUID of action 
   */     
  public void setRepEventGUID(GUID repEventGUID)
  {
    m_repEventGUID = repEventGUID;
  } 
  /**
   * returns the Rep EventGUID represented by this event
   * @see #setRepEventGUID
   */     
  public GUID getRepEventGUID()
  {
    return m_repEventGUID;
  } 
  /**
   * writes the event tag. this function calls the parent class.
   * @see AsTimeBasedObject#toElement
   */
  public void toElement(Document doc, Element element)  
  {
    // Parent attributes are written first, then this class's attributes onto the same element.
    super.toElement(doc, element);
    if ((m_synthEventName != null) && (m_synthEventName.length() > 0))
        AsXmlUtils.setAttribute(element, "action-name", m_synthEventName);
    if ((m_synthEventGUID != null) && (!m_synthEventGUID.isEmpty()))
      AsXmlUtils.setAttribute(element, "action-guid", m_synthEventGUID.toString());      
    // m_actionType can only be UNDEFINED, ACTION or DEFAULT_ACTION, so once UNDEFINED is excluded
    // the index is 0 or 1.
    if (m_actionType != UNDEFINED)
      AsXmlUtils.setAttribute(element, "action-type", TYPE[m_actionType]);
    
    if (m_timeReceived != null)  
      AsXmlUtils.setAttribute(element, "time-received", m_timeReceived.toGMTString());
      
    // The packet is parsed as XML and imported as the child of action-packet. If parsing fails,
    // the empty action-packet element stays attached, a warning is logged, and the remaining
    // attributes are still written.
    if ((m_synthEventPacket != null) && (m_synthEventPacket.length() > 0))
    {
      Element packetElem = doc.createElement("action-packet");
      element.appendChild(packetElem);
      try
      {
        packetElem.appendChild(doc.importNode(AsXmlUtils.parse(m_synthEventPacket), true));
      }
      catch (Exception e)
      {
        Log.warning(m_logger, "BEER_ACTION_PACKET_PROCESS_ERROR");
        FFDC.processException(e, AsTimeBasedSyntheticEvent.class.getName(), "381", this);
      }
    }
    if ((m_ruleName != null) && (m_ruleName.length() > 0))
        AsXmlUtils.setAttribute(element, "rule-name", m_ruleName);
    if ((m_ruleGUID != null) && (!m_ruleGUID.isEmpty()))
      AsXmlUtils.setAttribute(element, "rule-guid", m_ruleGUID.toString());
        
    if ((m_eventName != null) && (m_eventName.length() > 0))
        AsXmlUtils.setAttribute(element, "event-name", m_eventName);
    if ((m_eventGUID != null) && (!m_eventGUID.isEmpty()))
      AsXmlUtils.setAttribute(element, "event-guid", m_eventGUID.toString());
    if ((m_eventSource != null) && (m_eventSource.length() > 0))
      AsXmlUtils.setAttribute(element, "event-source", m_eventSource);
    if ((m_actionTouchpoint != null) && (m_actionTouchpoint.length() > 0))
      AsXmlUtils.setAttribute(element, "touchpoint", m_actionTouchpoint);
            
    if ((m_eventType != null) && (m_eventType.length() > 0))
        AsXmlUtils.setAttribute(element, "event-type", m_eventType);
    if (m_eventCreateTime != null)
      AsXmlUtils.setAttribute(element, "event-create-time", m_eventCreateTime.toGMTString());
    if ((m_repEventGUID != null) && (!m_repEventGUID.isEmpty()))
      AsXmlUtils.setAttribute(element, "rep-event-guid", m_repEventGUID.toString());  
    // Always written, even at the default, so fromElement can restore it from attributes.
    AsXmlUtils.setAttribute(element, "queue-type", RepBundle.queueTypeToString(m_jmsQueueType));
  }

  /**
   * returns the integer value associated with the action type string
   */    
  public int stringToActionType(String actionType)
  {
    // Exact, case-sensitive match. Null or unknown text gives UNDEFINED, for example "Action"
    // gives -1.
    for (int i=0; i<TYPE.length; i++)
      if (TYPE[i].equals(actionType))
        return i;      

    return UNDEFINED;    
  } 
  
  /**
   * reads the object from the root element. this function calls the parent class.
   * @see AsTimeBasedObject#fromElement
   */
  public int fromElement(Element element)  
  {
    // Only the parent's status is returned. Errors in this class's own fields are logged, not
    // reported through it.
    int status = super.fromElement(element);
    m_synthEventName = AsXmlUtils.getAttribute(element, "action-name");
    m_synthEventGUID = new GUID(AsXmlUtils.getAttribute(element, "action-guid"));
    m_actionType = stringToActionType(AsXmlUtils.getAttribute(element, "action-type"));
 
    // time-received is optional. On a parse failure the error is logged and m_timeReceived keeps
    // its previous value.
    String s = AsXmlUtils.getAttribute(element, "time-received");
    if ((s != null) && (s.length() > 0))
    {
      try
      {
        m_timeReceived = new Date(s, 0);
      }
      catch (ParseException pe)
      {
        Log.severe(m_logger, "BEER_RECEIVE_TIME_PARSE_ERROR");
        FFDC.processException(pe, AsTimeBasedSyntheticEvent.class.getName(), "445", this);      
      }
    }
    // Reads back the packet's root element, the first element child, the way toElement writes it.
    Element packetElem = AsXmlUtils.getFirstChild(element, "action-packet");
    if (packetElem != null)
      m_synthEventPacket = AsXmlUtils.elementToString(AsXmlUtils.getFirstChildElement(packetElem), false);   
    m_ruleName = AsXmlUtils.getAttribute(element, "rule-name");
    m_ruleGUID = new GUID(AsXmlUtils.getAttribute(element, "rule-guid"));
    m_eventName = AsXmlUtils.getAttribute(element, "event-name");  
    m_eventGUID = new GUID(AsXmlUtils.getAttribute(element, "event-guid"));  
    m_eventName = AsXmlUtils.getAttribute(element, "event-name");
    m_eventSource = AsXmlUtils.getAttribute(element, "event-source");
    m_actionTouchpoint= AsXmlUtils.getAttribute(element, "touchpoint");  
    m_eventType = AsXmlUtils.getAttribute(element, "event-type");
    
    m_repEventGUID = new GUID(AsXmlUtils.getAttribute(element, "rep-event-guid"));
    
    s = AsXmlUtils.getAttribute(element, "event-create-time");
    if ((s != null) && (s.length() > 0))
    {
      try
      {
        m_eventCreateTime = new Date(s, 0);
      }
      catch (ParseException pe)
      {
        Log.severe(m_logger, "BEER_CREATE_TIME_PARSE_ERROR");
        FFDC.processException(pe, AsTimeBasedSyntheticEvent.class.getName(), "476", this);      
      }
    }
   
    // A queue-type property written by AsProperties takes precedence over the plain attributes. The
    // touchpoint read from the attribute above is overwritten here either way.
    AsProperties props = new AsProperties(); //Use properties to pick up queue type and reference info
    props.fromElement(element);
    if(props.lookup("queue-type") == null) {  //No queue-type property saved, so read them from the attributes
      // Get the queue type
      setJMSQueueType(RepBundle.stringToQueueType(AsXmlUtils.getAttribute(element, "queue-type")));
      setActionTouchpoint(AsXmlUtils.getAttribute(element, "touchpoint"));
    }   
    else
    {
      setJMSQueueType(RepBundle.stringToQueueType(props.lookup("queue-type")));
      setActionTouchpoint(props.lookup("touchpoint"));
    }
    props = null; 
    return status;
  }

  /**
   * returns user-oriented information describing this object
   */    
  public String getInfo()
  {
    StringBuffer sb = new StringBuffer();
    // Requires name, GUID and event GUID to be set, because toString is called on them directly.
    sb.append(Log.format(m_logger, "BEER_TIME_BASED_ACTION_INFO", 
      new Object[] { getName(), getGUID().toString(), getEventName(), getEventGUID().toString() }));

    return sb.toString();
  }
} // end class AsTimeBasedSyntheticEvent
