package com.ibm.wbe.packet;

import com.ibm.wbe.common.ProcessingException;
import com.ibm.wbe.common.StreamID;
import com.ibm.wbe.common.WorkflowID;
import com.ibm.wbe.common.WorkflowInfo;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.model.AsAssetContainer;
import com.ibm.wbe.model.RepBundle;
import com.ibm.wbe.model.RepEvent;
import com.ibm.wbe.model.RepEventBundle;

import java.util.Iterator;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A bundle of result packets built from a bundle element, or copied from another bundle.
 */
public class ResultPacketBundle extends PacketBundle
{
    private static final Logger enterpriseLogger = Logger.getLogger(ResultPacketBundle.class.getName(), "com.ibm.wbe.enterprise.enterprise");
    public static final String ERR_ACCESS_REPOSITORY = "service.jms.JMSServiceEvent.ERR_ACCESS_REPOSITORY";

    public ResultPacketBundle(Element event, float version) throws ProcessingException
    {
        // get the list of packets
        setName(event.getAttribute("name"));
        // get the fields from the attributes
        setTouchpoint(event.getAttribute("touchpoint"));
        // The type is always "Result", whatever the element says. convertToEventPacketBundle
        // depends on this.
        setType("Result");
        
        // Workflow info is set when "stream" or "workflow" is present. A missing attribute of the
        // two is then read as an empty string.
        if (event.hasAttribute("stream") || event.hasAttribute("workflow"))
        {
          setWorkflowInfo(
                WorkflowID.getWorkflowID(event.getAttribute("workflow")),
                StreamID.getStreamID(event.getAttribute("stream")));
        }//if (event.hasAttribute("stream") || event.hasAttribute("workflow"))
        if (event.hasAttribute("id"))
        {
          setGuid(event.getAttribute("id"));
        }//if (event.hasAttribute("id"))
        
        String ObjectTag = null;
        if (version < RepBundle.CONNECTOR_VERSION_2_2)
        {
            ObjectTag = "event-object";
        }
        else if (version > RepBundle.CONNECTOR_VERSION_2_2)
        {
            ObjectTag = "*";
        }else
        {
            ObjectTag = "connector-object";
        }
        // iterate over all of the result packet elements
        if (version > RepBundle.CONNECTOR_VERSION_2_2)
        {
            // Only direct element children become packets. Matching "*" by tag would also pick up
            // their nested field elements.
            for (Node n = event.getFirstChild(); n != null; n = n.getNextSibling())
            {
                if (n.getNodeType() == Node.ELEMENT_NODE)
                {
                    addPacket(new ResultPacket((Element)n, version));
                }
            }//for (; n != null; n = n.getNextSibling())
        }//if (version > RepBundle.CONNECTOR_VERSION_2_2)
        else
        {
            // Below or at 2.2, every descendant with the object tag becomes a packet.
            NodeList resultPackets = event.getElementsByTagName(ObjectTag);
            
            for (int i=0, len=resultPackets.getLength(); i<len; i++)
            {
                addPacket(new ResultPacket((Element)resultPackets.item(i), version));
            }//for (int i=0, len=resultPackets.getLength(); i<len; i++)
            resultPackets = null;
        }//if (version > RepBundle.CONNECTOR_VERSION_2_2) ... else
    }//public ResultPacketBundle(Element, float)

    public ResultPacketBundle(PacketBundle packetBundle)
    {
      setName(packetBundle.getName());
      setTouchpoint(packetBundle.getTouchpoint());
      setType("Result");
      setWorkflowInfo(packetBundle.getWorkflowInfo());
      setGuid(packetBundle.getGuid());
      for (Iterator packetIt = packetBundle.packetIterator(); packetIt.hasNext(); )
      {
        // Each packet is wrapped in a new ResultPacket, which clones its field list.
        m_packets.add(new ResultPacket((Packet)packetIt.next()));
      }
    }

    @Override
    public EventPacketBundle convertToEventPacketBundle(
            AsAssetContainer proj, float version)
    {
        RepEventBundle reb = null;
        EventPacketBundle eventPacketBundle = new EventPacketBundle(this);
        try {
            // The comparison ignores case, so "Result" matches. Bundles of any other type are
            // returned unconverted.
            if ("result".compareToIgnoreCase(
                    getType()) != 0)
            {
                return eventPacketBundle;
            }
            reb = proj.getActiveResultBundle(getName());
            if (reb == null)
            {
                // Returns null when the repository has no active result bundle of this name. This
                // differs from the error path, which returns the unconverted bundle.
                return null;
            }
            eventPacketBundle.setName(reb.getName());
            for (Iterator epIt = eventPacketBundle.eventPacketIterator(); epIt.hasNext();)
            {
                EventPacket eventPacket = (EventPacket) epIt.next();
                String objName = eventPacket.getName();
                if (reb != null) {
                    RepEvent re = proj.getEventObjectByBaseName(reb, objName);
                    if (re != null) {
                        // A packet is renamed only when the repository holds a matching event
                        // object; otherwise it keeps its name.
                        eventPacket.setName(re.getName());
                    }
                }
            }
            return eventPacketBundle;
        } catch (Exception e) {
            // Any failure is logged and reported, and the bundle is returned as far as it was
            // converted. Some packets may already be renamed.
            Log.warning(
                    enterpriseLogger,
                    ERR_ACCESS_REPOSITORY,
                    new Object[] { e.toString() });
            FFDC.processException(e, ResultPacketBundle.class.getName(), "148", this);
        }
        return eventPacketBundle;
    }

    @Override
    public void toXml(Document doc, Element rootElem, float version)
    {
        Element fieldElem = null;

        // Below 2.2 the bundle is written as "event" with the touchpoint, as PacketBundleContainer
        // reads results. From 2.2 on it is "connector-bundle" with type, stream, workflow and id,
        // and no touchpoint.
        if (version < RepBundle.CONNECTOR_VERSION_2_2)
        {
            // create the new result packet bundle element
            fieldElem  = doc.createElement("event");
            fieldElem.setAttribute("touchpoint", getTouchpoint());
        }
        else
        {
            // create the new action packet bundle element
            fieldElem = doc.createElement("connector-bundle");
            fieldElem.setAttribute("type", getType());

            WorkflowInfo ctx = this.getWorkflowInfo();
            // The stream is written only when non-empty, but the workflow is written whenever
            // workflow info exists.
            if ((ctx != null) && (!ctx.getStreamID().isEmpty()))
            {
              fieldElem.setAttribute("stream", ctx.getStreamID().toString());
            }//if ((ctx != null) && (!ctx.getStreamID().isEmpty()))
            if (ctx != null)
            {
              fieldElem.setAttribute("workflow", ctx.getWorkflowID().toString());
            }//if (ctx != null)
            if (getGuid() != null)
            {
              fieldElem.setAttribute("id", getGuid());
            }//if (this.getGuid() != null)
        }
        fieldElem.setAttribute("name", getName());
        rootElem.appendChild(fieldElem);

        // Each packet writes itself under the bundle element, using the same version.
        for (Iterator packetIt = packetIterator(); packetIt.hasNext(); )
        {
          ((Packet)packetIt.next()).toXml(doc, fieldElem, version);
        }//for (Iterator packetIt = packetIterator(); packetIt.hasNext(); )
    }

    public void addResultPacket(ResultPacket resultPacket)
    {
        this.m_packets.add(resultPacket);
    }
    
}//public class ResultPacketBundle extends PacketBundle
