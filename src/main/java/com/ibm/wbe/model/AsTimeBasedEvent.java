/*
 * Models a timed event that records the rule, adapter and event it came from, plus a list of event
 * objects that each hold named fields. It converts the event to and from a DOM element. toElement
 * writes the non-empty scalar attributes and then lets the object list serialize itself into the
 * same element. fromElement reads the attributes back and rebuilds the list as
 * AsTimeBasedEventObject instances, OR-ing the list status into the inherited one. The accessors
 * for the list hand out clones, so objects are added through addObject. main either parses the
 * files named on the command line and prints each resulting event, or builds a sample event and
 * prints its parts.
 */
package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.utils.Date;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AsTimeBasedEvent extends AsTimeBasedObject 
{
    private static final Logger  m_logger = Logger.getLogger(AsTimeBasedEvent.class.getName(), 
                                                             "com.ibm.wbe.model.messages");
  
    private GUID         m_ruleGUID        = null;
    private String       m_ruleName        = null; 
    private String       m_adapterName     = null;
    private String       m_adapterVersion  = null;
    private String       m_adapterType     = null;
    private String       m_adapterSystem;
    private String       m_loginfo;
    private String       m_eventName       = null;
    private GUID         m_eventGUID       = null;
    /**
     * Created in the constructor with its own tag; elsewhere it is replaced only in clone.
     */
    private AsObjectList m_objects         = null;
    /**
     * Kept in memory only: neither toElement nor fromElement reads or writes it.
     */
    private GUID         m_origeventGUID   = null;

    // event packet bundle, stored in the attribute "event-packet"
    private String m_eventPacketBundle;


    public AsTimeBasedEvent() 
    {
        super();
        setType(REPOBJECT_TYPE.TIME_BASED_EVENT);
        setXmlTag("timed-event");
        m_objects = new AsObjectList();
        // The list carries its own XML tag, separate from this event's timed-event tag.
        m_objects.setXmlTag("timed-events");
    }

  
  
    /**
     * Clones the rule GUID, the event GUID and the object list, so the copy gets its own list
     * rather than sharing the original's. The strings are assigned directly.
     */
    public Object clone() 
    {
        AsTimeBasedEvent tbe = (AsTimeBasedEvent)super.clone();
        tbe.m_ruleGUID       = (m_ruleGUID != null) ? (GUID)m_ruleGUID.clone() : null;
        tbe.m_ruleName       = m_ruleName;
        tbe.m_adapterName    = m_adapterName;
        tbe.m_adapterVersion = m_adapterVersion;
        tbe.m_adapterType    = m_adapterType;
        tbe.m_eventName      = m_eventName;
        tbe.m_eventGUID      = (m_eventGUID != null) ? (GUID)m_eventGUID.clone() : null;
        tbe.m_objects        = (AsObjectList)m_objects.clone();
        return tbe;
    }
  
  
  
    public void setRuleGUID(GUID rule) 
    {
        m_ruleGUID = rule;
    }

    public GUID getRuleGUID() 
    {
        return m_ruleGUID;
    }

    public void setRuleName(String rule) 
    {
        m_ruleName = rule;
    }

    public String getRuleName() 
    {
        return m_ruleName;
    }

    public void setAdapterName(String adapterName) 
    {
        m_adapterName = adapterName;
    }

    public String getAdapterName() 
    {
        return m_adapterName;
    }

    public void setAdapterVersion(String adapterVersion) 
    {
        m_adapterVersion = adapterVersion;
    }

    public String getAdapterVersion() 
    {
        return m_adapterVersion;
    }

    public void setAdapterType(String adapterType) 
    {
        m_adapterType = adapterType;
    }

    public String getAdapterType() 
    {
        return m_adapterType;
    }

    public void setAdapterSystem(String adapterSystem) 
    {
        m_adapterSystem = adapterSystem;
    }

    public String getAdapterSystem() 
    {
        return m_adapterSystem;
    }


    public void setLoginfo(String loginfo) 
    {
        m_loginfo = loginfo;
    }

    public String getLoginfo() 
    {
        return m_loginfo;
    }


    public void setEventName(String eventName) 
    {
        m_eventName = eventName;
    }

    public String getEventName() 
    {
        return m_eventName;
    }

    public void setEventGUID(GUID eventGUID) 
    {
        m_eventGUID = eventGUID;
    }

    public GUID getEventGUID() 
    {
        return m_eventGUID;
    }

    public void setOrigEventGUID(GUID eventGUID) 
    {
        m_origeventGUID = eventGUID;
    }

    public GUID getOrigEventGUID() 
    {
        return m_origeventGUID;
    }
    
    
    public void addObject(AsTimeBasedEventObject obj) 
    {
        m_objects.add(obj);
    }

    public AsObjectList getObjects() 
    {
        // Returns a clone of the list rather than the list itself; use addObject to change this
        // event's objects.
        return (AsObjectList)m_objects.clone();
    }
  
    public AsTimeBasedEventObject getObject(String name)
    {
        AsTimeBasedEventObject obj = (AsTimeBasedEventObject)m_objects.get(name);
        // Looks up the object by name and returns a clone, or null when no object has that name.
        return (obj == null) ? null : (AsTimeBasedEventObject)obj.clone();
    }
  
  
    /**
     * set event packet bundle
     */
    public void setEventPacketBundle(String eventPacketBundle) 
    {
        m_eventPacketBundle = eventPacketBundle;
    }

    /**
     * get event packet bundle
     */
    public String getEventPacketBundle() 
    {
        return m_eventPacketBundle;
    }
  
  
    public void toElement(Document doc, Element element) 
    {
        // Adds the rule GUID, adapter, event and packet attributes only when they are set. The
        // rule name, adapter system and loginfo are not written.
        super.toElement(doc, element);
        if (m_ruleGUID != null && !m_ruleGUID.isEmpty()) 
        {
            AsXmlUtils.setAttribute(element, "rule-guid", m_ruleGUID.toString());
        }
        if (m_adapterName != null && m_adapterName.length() > 0) 
        {
            AsXmlUtils.setAttribute(element, "adapter-name", m_adapterName);
        }
        if (m_adapterVersion != null && m_adapterVersion.length() > 0) 
        {
            AsXmlUtils.setAttribute(element, "adapter-version", m_adapterVersion);
        }
        if (m_adapterType != null && m_adapterType.length() > 0) 
        {
            AsXmlUtils.setAttribute(element, "adapter-type", m_adapterType);
        }

        if (m_eventName != null && m_eventName.length() > 0) 
        {
            AsXmlUtils.setAttribute(element, "event-name", m_eventName);
        }
        if (m_eventGUID != null && !m_eventGUID.isEmpty()) 
        {
            AsXmlUtils.setAttribute(element, "event-guid", m_eventGUID.toString());
        }
  
        if (m_eventPacketBundle != null && m_eventPacketBundle.length() > 0) 
        {
            AsXmlUtils.setAttribute(element, "event-packet", m_eventPacketBundle);
        }

        // The object list is serialized last, into this same element, after all the attributes are
        // set.
        m_objects.toXml(doc, element);
    }
  
  
    public int fromElement(Element element) 
    {
        int status = super.fromElement(element);
    
        // Always creates a new GUID from the attribute text, as fromElement in AsTimeBasedAction
        // does.
        m_ruleGUID       = new GUID(AsXmlUtils.getAttribute(element, "rule-guid")); 

        m_adapterName    = AsXmlUtils.getAttribute(element, "adapter-name");
        m_adapterVersion = AsXmlUtils.getAttribute(element, "adapter-version");
        m_adapterType    = AsXmlUtils.getAttribute(element, "adapter-type");
        m_eventName      = AsXmlUtils.getAttribute(element, "event-name");
        m_eventGUID      = new GUID(AsXmlUtils.getAttribute(element, "event-guid")); 
        m_eventPacketBundle   = AsXmlUtils.getAttribute(element, "event-packet");

        // Rebuilds the object list from the element, creating each entry as the named class. The
        // list status is OR-ed into the inherited status, so a nonzero result from either (for
        // example 0 | 1 = 1) is kept.
        status |= m_objects.fromElement(element, 
                                        "com.ibm.wbe.model.AsTimeBasedEventObject");
        
        return status;
    }
  
  
    /**
     * returns the printable information for the object
     */
    public String getInfo() 
    {
        StringBuffer sb = new StringBuffer();
        sb.append(Log.format(m_logger, 
                             "BEER_TIME_BASED_EVENT_INFO",
                             new Object[]{getRuleName(),
                                              getRuleGUID().toString(),
                                              getEventName(),
                                              getEventGUID().toString()}));
        return sb.toString();
    }
  
  
    /**
     * Command-line driver: with file arguments it parses each file; without arguments it prints a
     * sample event it builds in memory.
     */
    public static final void main(String[] args) 
    {
    
        if (args.length > 0) 
        {
            DocumentBuilder parser = AsXmlUtils.getDOMParser();
      
            for (int i=0; i<args.length; i++) 
            {
                String filename = args[i];
                System.out.println("\n\nTry to read file: " + filename);
        
                FileInputStream in = null;
        
                try 
                {
                    in = new FileInputStream(filename);
                }
                catch (FileNotFoundException e) 
                {
                    System.err.println(e.toString());
                    // A file that cannot be opened is reported, and the loop moves on to the next
                    // name.
                    continue;
                }
            
                System.out.println("Parse the element");
                InputSource inputSource = new InputSource(in);
        
                Document doc = null;
        
                try 
                {
                    doc = parser.parse(inputSource);
                }
                catch (Exception e) 
                {
                    System.err.println(e.toString());
                    e.printStackTrace();
                    // A parse failure ends the whole run, not just this file. The finally block
                    // still closes the stream first.
                    return;
                }
                finally
                {
                    try
                    {
                        in.close();
                    }
                    catch (IOException e)
                    {
                        System.err.println(e.toString());
                    }
                }
        
                NodeList nodeList = doc.getElementsByTagName("event");
                // The document must contain exactly one element named event. With zero or several,
                // the run stops.
                if (nodeList.getLength() != 1) 
                {
                    System.err.println("Number of event element in the document is not 1");
                    return;
                }
                Element eventElement = (Element)nodeList.item(0);
                AsTimeBasedEvent event = new AsTimeBasedEvent();
                event.fromElement(eventElement);
                System.out.println(filename + " after parsing:");
                System.out.println(event.toString());
            }

        } 
        else 
        {
      
            // With no arguments, builds a sample event with one object holding two string fields.
            AsTimeBasedEvent evt = new AsTimeBasedEvent();
            evt.setGUID(new GUID("1234_5678_90abcdef_123456789"));
            evt.setRuleGUID(new GUID("1234_5678_90abcdef_123456789"));

            evt.setAdapterName("Touch Point");
            evt.setAdapterVersion("version 2");
            evt.setAdapterType("event"); 
      
            evt.setEventName("TestEvent");
            evt.setEventGUID(new GUID("1234_5678_90abcdef_123456780"));
      
            evt.setCreateTime();
            evt.setFireTime(new Date());
 
      
            AsTimeBasedEventObject obj = new AsTimeBasedEventObject();
            obj.setName("Event Object Name");
            evt.addObject(obj);
      
            AsTimeBasedField f1 = new AsTimeBasedField();
            f1.setName("first name");
            f1.setValue("john");
            f1.setDataType(AsField.STRING);

            AsTimeBasedField f2 = new AsTimeBasedField();
            f2.setName("last name");
            f2.setValue("doe");
            f2.setDataType(AsField.STRING);
      
            // addField stores clones, so f1 and f2 are fully set before they are added; later
            // changes to them would not reach obj.
            obj.addField(f1);
            obj.addField(f2);
      
            try 
            {
                System.out.println("f1.xml\n------");
                System.out.println(f1.toString());
                System.out.println("f2.xml\n------");
                System.out.println(f2.toString());
                System.out.println("obj.xml\n-------");
                System.out.println(obj.toString());
                System.out.println("evt.xml\n-------");
                System.out.println(evt.toString());
            } 
            catch (Throwable t) 
            {
                System.err.println(t.toString());
                t.printStackTrace();
            }
        }
    }
  
}
