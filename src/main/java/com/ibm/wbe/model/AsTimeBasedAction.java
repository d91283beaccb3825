/*
 * Models a timed action as a repository object and converts it to and from a DOM element. The
 * action holds its name, GUIDs, type, receive time, packet, and the rule, event and touchpoint it
 * relates to. The constructor fixes the repository type and the XML tag, and leaves the action
 * type UNDEFINED until it is set or read back. toElement writes a field only when it holds a
 * value, while fromElement reads every attribute without checking that it is present. Queue type
 * changes always go through setJMSQueueType, which keeps the old value when RepBundle rejects the
 * new one.
 */
package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.utils.Date;

import java.text.ParseException;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AsTimeBasedAction extends AsTimeBasedObject 
{
    /**
     * The logger is bound to the model message bundle, so the message keys passed to Log are
     * looked up in that bundle.
     */
    private static final Logger  m_logger = Logger.getLogger(AsTimeBasedAction.class.getName(), 
                                                             "com.ibm.wbe.model.messages");
    
    /*
     * Action types
     */
    public static final int UNDEFINED      = -1; 
    /**
     * The type values double as indexes into TYPE: ACTION (0) maps to "action" and DEFAULT_ACTION
     * (1) maps to "daction". UNDEFINED (-1) has no entry and must never be used as an index.
     */
    public static final int ACTION         = 0;
    public static final int DEFAULT_ACTION = 1;
    /**
     * The order of these strings must match the type constants, because toElement indexes the
     * array by type and stringToActionType returns the index of the match.
     */
    public static final String[] TYPE =
    {
        "action",
        "daction"
    };
    // the queue type of the JMS destination
    private int    m_jmsQueueType = 1;

    private String      m_actionName;         // name
    private GUID        m_actionGUID;
    /**
     * The setter stores a copy and the getter returns a copy, so callers never hold the stored
     * Date.
     */
    private Date        m_timeReceived;
    private String      m_actionPacket;       // action packet
    private String      m_ruleName;
    private GUID        m_ruleGUID;
    private String      m_eventName;
    private GUID        m_eventGUID;
    private String      m_eventSource;
    private String      m_actionTouchpoint;
    private String      m_eventType;
    /**
     * The setter stores a copy, but the getter returns the stored instance itself, so changes the
     * caller makes to it reach this action.
     */
    private Date        m_eventCreateTime;
    private GUID        m_repEventGUID; // GUID of the related event time based object
    /**
     * Holds UNDEFINED, ACTION or DEFAULT_ACTION. setActionType accepts only the last two, while
     * fromElement can store UNDEFINED for an unknown string.
     */
    private int         m_actionType;
  
    
    private int         m_connection;   // id of the connection


    public AsTimeBasedAction() 
    {
        super();
        setType(REPOBJECT_TYPE.TIME_BASED_ACTION);
        setXmlTag("timed-action");
        
        // Starting as UNDEFINED makes toElement leave out the action-type attribute until a type
        // is set.
        m_actionType = UNDEFINED;
    }

    
    /**
     * Starts from the superclass copy and then assigns each field. Strings and ints are assigned
     * directly. Each GUID and Date is cloned when it is not null, so the copy holds its own
     * instances rather than the same references.
     */
    public Object clone() 
    {
        AsTimeBasedAction action = (AsTimeBasedAction)super.clone();
        action.m_actionName     = m_actionName;
        action.m_actionGUID     = (m_actionGUID != null)     ? (GUID)m_actionGUID.clone()     : null;
        action.m_actionType     = m_actionType;
        action.m_timeReceived   = (m_timeReceived != null)   ? (Date)m_timeReceived.clone()   : null;
        action.m_actionPacket   = m_actionPacket;
        action.m_ruleName       = m_ruleName;
        action.m_ruleGUID       = (m_ruleGUID != null)       ? (GUID)m_ruleGUID.clone()       : null;
        action.m_eventName      = m_eventName;
        action.m_eventGUID      = (m_eventGUID != null)      ? (GUID)m_eventGUID.clone()      : null;
        action.m_eventSource    = m_eventSource;
        action.m_actionTouchpoint   = m_actionTouchpoint;
        action.m_eventType      = m_eventType;
        action.m_jmsQueueType   = m_jmsQueueType;
        action.m_connection     = m_connection;
        action.m_eventCreateTime    = (m_eventCreateTime != null) ? (Date)m_eventCreateTime.clone() : null;
        action.m_repEventGUID    = (m_repEventGUID != null)   ? (GUID)m_repEventGUID.clone()    : null;
        return action;
    }
  
  
    

    //////////////////////////////////////////
    ///// getter/setter methods
    //////////////////////////////////////////
  
    public void    setActionName(String actionName) 
    {
        m_actionName = actionName;
    }
  
    /**
     * returns the action name of this action
     * 
     */
    public String  getActionName() 
    {
        return m_actionName;
    }

      
    public void    setConnection(int connection) 
    {
        m_connection = connection;
    }
  
    /**
     * returns the connection id of this action
     * 
     */
    public int  getConnection() 
    {
        return m_connection;
    }
  
    /**
     * A value that RepBundle rejects is logged at severe level and ignored, so the field keeps its
     * previous value (1 for a new action).
     */
    public void setJMSQueueType(int jmsQueueType) 
    {
        // first: check if given value is valid
        if (RepBundle.isValidQueueType(jmsQueueType)) 
        {
            m_jmsQueueType = jmsQueueType;
        } 
        else 
        {
            // value is not valid
            Log.severe(m_logger, "BEER_INVALID_JMS_QTYPE_ERROR");
        }
    }

    /**
     * returns the type of queue to which this action should be sent
     * 
     */
    public int  getJMSQueueType() 
    {
        return m_jmsQueueType;
    }

    /**
     * sets the action GUID
     * 
     */
    public void setActionGUID(GUID actionGUID) 
    {
        m_actionGUID = actionGUID;
    }

    /**
     * get action GUID
     */
    public GUID getActionGUID() 
    {
        return m_actionGUID;
    }
  
    /**
    * sets the action type
    * @param actionType ACTION or DEFAULT_ACTION
    */
    public void setActionType( int actionType )
    {

        // first: check if given value is valid
        if( actionType != DEFAULT_ACTION && 
            actionType != ACTION )
        {
            // value is not valid, because the parameter is not one of the
            // previously defined constants
            throw new IllegalArgumentException(Log.format(m_logger, 
                                                          "BEER_INVALID_ACTION_TYPE_ERROR",
                                                          new Object[]{Integer.valueOf(actionType)}));
        }       
    
        // This line is reached only for ACTION or DEFAULT_ACTION. Any other value, UNDEFINED
        // included, throws IllegalArgumentException with the formatted message and leaves the
        // field unchanged.
        m_actionType = actionType;    
        return;
    }
  
    /**
    * gets the action type
    * @return int
    */
    public int getActionType()
    {
        return m_actionType;   
    }

  
    public void setTimeReceived(Date timeReceived) 
    {
        // Stores a copy, so later changes to the caller's Date do not alter this action. A null
        // argument fails on the clone call.
        m_timeReceived = (Date)timeReceived.clone();
    }

    /**
     * get time received
     */
    public Date getTimeReceived() 
    {
        // Returns a copy so the stored time cannot be changed from outside. A time must have been
        // set or parsed first, or the clone call fails on null.
        return (Date)m_timeReceived.clone();
    }
  
  
    /**
     * set action packet
     */
    public void setPacket(String actionPacket) 
    {
        m_actionPacket = actionPacket;
    }

    /**
     * get action packet
     */
    public String getPacket() 
    {
        return m_actionPacket;
    }
    
    
    /**
     * set name of responsible rule
     */
    public void setRuleName(String rule) 
    {
        m_ruleName = rule;
    }

    
    /**
     * get name of responsible rule
     */
    public String getRuleName() 
    {
        return m_ruleName;
    }
    

    /**
     * set GUID of responsible rule
     */
    public void setRuleGUID(GUID guid) 
    {
        m_ruleGUID = guid;
    }

    /**
     * get GUID of responsible rule
     */
    public GUID getRuleGUID() 
    {
        return m_ruleGUID;
    }

  
    /**
     * set name of responsible event
     */
    public void setEventName(String eventName) 
    {
        m_eventName = eventName;
    }

    
    /**
     * get name of responsible event
     */
    public String getEventName() 
    {
        return m_eventName;
    }
    

    /**
     * set GUID of responsible event
     */
    public void setEventGUID(GUID eventGUID) 
    {
        m_eventGUID = eventGUID;
    }

    /**
     * get GUID of responsible event
     */
    public GUID getEventGUID() 
    {
        return m_eventGUID;
    }

  
    /**
     * set name of the action touchpoint
     */
    public void setActionTouchpoint(String actionTp) 
    {
        m_actionTouchpoint = actionTp;
    }

    
    /**
     * get name of the action touchpoint
     */
    public String getActionTouchpoint() 
    {
        return m_actionTouchpoint;
    }
    

    public void setEventSource(String eventSource) 
    {
        m_eventSource = eventSource;
    }

    public String getEventSource() 
    {
        return m_eventSource;
    }
    

    public void setEventType(String eventType) 
    {
        m_eventType = eventType;
    }
  
    public String getEventType() 
    {
        return m_eventType;
    }
  
    public void setEventCreateTime(Date eventCreateTime) 
    {
        m_eventCreateTime = (Date)eventCreateTime.clone();
    }

    public Date getEventCreateTime() 
    {
        return m_eventCreateTime;
    }

    public void setRepEventGUID(GUID repEventGUID) 
    {
        m_repEventGUID = repEventGUID;
    }
  
    public GUID getRepEventGUID() 
    {
        return m_repEventGUID;
    }



    /**
     * convert into XML element
     */
    public void toElement(Document doc, Element element) 
    {
        // Writes the inherited attributes first, then adds one attribute per field. A null or
        // empty string, a null or empty GUID, and a null Date are left out.
        super.toElement(doc, element);
    
        // the following information is stored in the times based action object.
        if (m_actionGUID != null && !m_actionGUID.isEmpty()) 
        {
            AsXmlUtils.setAttribute(element, "action-guid", m_actionGUID.toString());
        }

        if( m_actionName != null && m_actionName.length() > 0 )
        {
            AsXmlUtils.setAttribute( element, "action-name", m_actionName );
        }
    
        if (m_actionGUID != null && !m_actionGUID.isEmpty()) 
        {
            AsXmlUtils.setAttribute(element, "action-guid", m_actionGUID.toString());
        }

        if( m_actionType != UNDEFINED )
        {
            // Here m_actionType is 0 or 1 and is used as the index, so DEFAULT_ACTION (1) writes
            // "daction".
            AsXmlUtils.setAttribute(element, "action-type", TYPE[m_actionType]);
        }

  
        if (m_timeReceived != null) 
        {
            // Written as a GMT string, which fromElement parses back with the Date(String, int)
            // constructor.
            AsXmlUtils.setAttribute(element, "time-received", m_timeReceived.toGMTString());
        }
    
    
        if( m_actionPacket != null && m_actionPacket.length() > 0 )
        {
            // The packet is kept as a string. It is parsed and imported into doc so that it
            // appears as a child element of action-packet, not as escaped text.
            Element packetElem = doc.createElement("action-packet");
            element.appendChild( packetElem );
            try 
            {
                packetElem.appendChild(doc.importNode(AsXmlUtils.parse(m_actionPacket),true));
            } 
            catch (Exception e) 
            {
                // If the packet does not parse, the empty action-packet element already appended
                // stays in place. The failure is logged and passed to FFDC, and the remaining
                // attributes are still written.
                Log.warning(m_logger, "BEER_ACTION_PACKET_PROCESS_ERROR");
                FFDC.processException(e, AsTimeBasedAction.class.getName(), "381",this);
            }
        }
    
    
        if (m_ruleName != null && m_ruleName.length() > 0) 
        {
            AsXmlUtils.setAttribute(element, "rule-name", m_ruleName);
        }
    
        if (m_ruleGUID != null && !m_ruleGUID.isEmpty()) 
        {
            AsXmlUtils.setAttribute(element, "rule-guid", m_ruleGUID.toString());
        }
    
        if (m_eventName != null && m_eventName.length() > 0) 
        {
            AsXmlUtils.setAttribute(element, "event-name", m_eventName);
        }
    
        if (m_eventGUID != null && !m_eventGUID.isEmpty()) 
        {
            AsXmlUtils.setAttribute(element, "event-guid", m_eventGUID.toString());
        }

        if ( m_eventSource != null && m_eventSource.length() > 0 ) 
        {
            AsXmlUtils.setAttribute( element, "event-source" , m_eventSource);
        }
    
        if ( m_actionTouchpoint != null && m_actionTouchpoint.length() > 0 ) 
        {
            AsXmlUtils.setAttribute( element, "touchpoint" , m_actionTouchpoint);
        }
    
        if ( m_eventType != null && m_eventType.length() > 0 ) 
        {
            AsXmlUtils.setAttribute( element, "event-type" , m_eventType);
        }

        if ( m_eventCreateTime != null )  
        {
            AsXmlUtils.setAttribute( element, "event-create-time" , m_eventCreateTime.toGMTString());
        }
        
        if ( m_repEventGUID != null && !m_repEventGUID.isEmpty() )     
        {
            AsXmlUtils.setAttribute( element, "rep-event-guid" , m_repEventGUID.toString());
        }
    
        // set the queue type
        AsXmlUtils.setAttribute( element,
                                 "queue-type",
                                 RepBundle.queueTypeToString(m_jmsQueueType));

        // The connection is written only when it is nonzero, so 0 stands for "none". fromElement
        // restores 0 when the attribute is missing.
        if ( m_connection  != 0)     
        {
            AsXmlUtils.setAttribute( element, "connection" , RepBundle.connectionToString(m_connection));
        }
    }


    /**
     * Searches TYPE in order and returns the index of an exact, case-sensitive match: "daction"
     * gives 1. A null or unknown string gives UNDEFINED.
     */
    public int stringToActionType( String actionType )
    {
        int i = 0;
        
        for( i = 0 ; i < TYPE.length ; i++ )
        {
            if( TYPE[i].equals( actionType ) )
                return i;
        }
        return UNDEFINED;
    }

    /**
     * convert from XML element
     */
    public int fromElement(Element element) 
    {
        // Reads the attributes without presence checks, so an attribute missing from the element
        // replaces any earlier value. Each GUID field is rebuilt as a new GUID from the attribute
        // text.
        int status = super.fromElement(element);

        // the following information is stored in the times based action object.
        m_actionName           = AsXmlUtils.getAttribute(element, "action-name");
        m_actionGUID           = new GUID(AsXmlUtils.getAttribute(element, "action-guid"));

        // Assigns the field directly rather than through setActionType, so an unknown or missing
        // type becomes UNDEFINED instead of throwing.
        m_actionType           = stringToActionType( AsXmlUtils.getAttribute(element, "action-type" ));

        String s = AsXmlUtils.getAttribute(element, "time-received");
        if (s != null && s.length() > 0) 
        {
            try 
            {
                // A parse failure is logged and sent to FFDC. The previous receive time stays and
                // reading continues.
                m_timeReceived = new Date(s, 0);
            } 
            catch (ParseException pe) 
            {
                Log.severe(m_logger, "BEER_RECEIVE_TIME_PARSE_ERROR");
                FFDC.processException(pe, AsTimeBasedAction.class.getName(), "445", this);
            }
        }
  
        Element packetElem = AsXmlUtils.getFirstChild(element, "action-packet");
        if (packetElem != null) 
        {
            // Only the first child element of action-packet is turned back into a string, matching
            // toElement, which imports one parsed node. Without an action-packet element the
            // stored packet is left as it was.
            m_actionPacket = AsXmlUtils.elementToString(AsXmlUtils.getFirstChildElement(packetElem), false);
        }

        m_ruleName = AsXmlUtils.getAttribute(element, "rule-name");
        m_ruleGUID = new GUID(AsXmlUtils.getAttribute(element, "rule-guid"));

        m_eventName = AsXmlUtils.getAttribute(element, "event-name");
        m_eventGUID = new GUID(AsXmlUtils.getAttribute(element, "event-guid"));

        m_eventName = AsXmlUtils.getAttribute(element, "event-name");
        m_eventSource = AsXmlUtils.getAttribute(element, "event-source");

        m_actionTouchpoint = AsXmlUtils.getAttribute(element, "touchpoint");

        m_eventType = AsXmlUtils.getAttribute(element, "event-type");
  
        m_repEventGUID    = new GUID(AsXmlUtils.getAttribute(element, "rep-event-guid"));

        // get the connection
        String connectionString = AsXmlUtils.getAttribute( element, "connection");
        if( connectionString != null )
        {
            // The text is mapped to the connection id by RepBundle, the inverse of
            // connectionToString in toElement.
            m_connection = RepBundle.stringToConnection( connectionString );
        }
        else
        {
            m_connection = 0 ;
        }
  
        s = AsXmlUtils.getAttribute(element, "event-create-time");
        
        if (s != null && s.length() > 0) 
        {  
            try 
            {
                m_eventCreateTime = new Date(s, 0);
            } 
            catch (ParseException pe) 
            {
                Log.severe(m_logger, "BEER_CREATE_TIME_PARSE_ERROR"); 
                FFDC.processException(pe, AsTimeBasedAction.class.getName(), "476", this);  
            }
        }

        // get queue type
        AsProperties props = new AsProperties();
        // When the element carries a queue-type property, queue-type and touchpoint come from them and
        // replace the touchpoint attribute read above. An invalid queue type leaves the previous
        // one.
        props.fromElement(element);

        // without a queue-type property, the values are read from the attributes
        if( props.lookup( "queue-type" ) == null )
        {
            // set the queue type
            setJMSQueueType( RepBundle.stringToQueueType( AsXmlUtils.getAttribute(element,
                                                                                  "queue-type")));

            // Reapplies the touchpoint through its setter from the same attribute that was read
            // earlier, so the result is the same in this branch.
            setActionTouchpoint( AsXmlUtils.getAttribute( element,  "touchpoint"  ));
        }
        else
        {
            // get the queue-type
            setJMSQueueType( RepBundle.stringToQueueType(props.lookup( "queue-type" )));

            // get the touchpoint
            setActionTouchpoint( props.lookup( "touchpoint" ));
        }
        props = null;
        
        // Returns the inherited status unchanged; failures to parse the dates or the queue type do
        // not affect it.
        return status;
      
    }

  
    /**
     * returns the printable information for the object
     */
    public String getInfo() 
    {
        StringBuffer sb = new StringBuffer();
        // Formats the inherited name and GUID together with the event name and event GUID through
        // the message bundle. The inherited GUID and the event GUID must be non-null here, because
        // toString is called on both.
        sb.append(Log.format(m_logger, 
                             "BEER_TIME_BASED_ACTION_INFO" ,
                             new Object[]{getName(),
                                              getGUID().toString(),
                                              getEventName(),
                                              getEventGUID().toString()}));
        return sb.toString();
    }
}
