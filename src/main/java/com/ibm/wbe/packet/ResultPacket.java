package com.ibm.wbe.packet;

import com.ibm.wbe.common.ProcessingException;
import com.ibm.wbe.model.AsObjectList;
import com.ibm.wbe.model.RepBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A packet of fields read from, or written to, a connector-object element whose layout depends on
 * the version.
 */
public class ResultPacket extends Packet
{

    /**
     * constructs a new ResultPacket from an Element
     */
    public ResultPacket(Element actionobj, float version) throws ProcessingException
    {
        if (version > RepBundle.CONNECTOR_VERSION_2_2)
        {
            setName(actionobj.getLocalName());
        }
        else
        {
            setName(actionobj.getAttribute("name"));
        }
        // get all the event-fields
        NodeList fields = null;
        if (version <= RepBundle.CONNECTOR_VERSION_2_2)
        {
            // Matches "field" descendants at any depth, not only direct children.
            fields = actionobj.getElementsByTagName("field");
        }
        else
        {
            // Above 2.2 every direct child element is a field, whatever its tag.
            fields = actionobj.getChildNodes();
        }
        
        
        int len = fields.getLength();
        // if len is zero we don't have any EventField children
        if (len > 0)
        {
            for (int i=0; i<len; i++)
            {
                if (  (version > RepBundle.CONNECTOR_VERSION_2_2)
                    &&(fields.item(i).getNodeType() != Node.ELEMENT_NODE) )
                    continue;
                PacketField aField = new PacketField((Element)fields.item(i), version);
                m_fields.add(aField);
            }//for (int i=0; i<len; i++)
        }//if (len > 0)
        fields = null;
    }//public ResultPacket(Element)
    
    /**
     * constructs a new ResultPacket from a Packet<br>
     * the Packet's data is cloned into this new Packet
     * @param packet
     */
    public ResultPacket(Packet packet)
    {
        setName(packet.getName());
        m_fields = (AsObjectList)packet.m_fields.clone();
    }//public ResultPacket(Packet packet)
    
    public ResultPacket(String name, float version)
    {
    	setName(name);
    }

   /**
    * Sets the xml tag according to the version and renders the packet.
    */
    @Override
    public void toElement(Document doc, Element rootElem, float version)
    {
    	// Chooses the packet tag before the shared rendering in Packet. Above 2.2 the packet name
    	// becomes the tag.
    	if (version<RepBundle.CONNECTOR_VERSION_2_2)
    	{
    		this.setXmlTag("event-object", version);
    	}
    	else if (version==RepBundle.CONNECTOR_VERSION_2_2)
    	{
    		this.setXmlTag("connector-object", version);
    	}
    	else if (version>RepBundle.CONNECTOR_VERSION_2_2)
    	{
    		this.setXmlTag(this.getName(), version);
    	}
       
        super.toElement(doc, rootElem, version);
   }//public void toElement(Document doc, Element rootElem, float version)
    
}//public class ResultPacket extends Packet
