package com.ibm.wbe.packet;

import com.ibm.wbe.common.ProcessingException;
import com.ibm.wbe.model.AsEventField;
import com.ibm.wbe.model.AsField;
import com.ibm.wbe.model.AsObjectList;
import com.ibm.wbe.model.RepBundle;
import com.ibm.wbe.model.RepEvent;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An EventPacket is an object that encapsulates a group of EventFields from a
 * particular Event to be sent or received by the callback method of an
 * InboundEventPlugin. It is used by developers of AEs to implement their
 * inboundevent object. Note that only the developer of the InboundEventPlugin
 * creates EventPackets.
 * 
 */
public class EventPacket extends Packet {

	public static final String ERR_ACCESS_REPOSITORY = "service.jms.JMSServiceEvent.ERR_ACCESS_REPOSITORY";

	/**
	 * Creates an EventPacket with no name.
	 */
	protected EventPacket() {
		super();
	} // end EventPacket( )

	/**
	 * Creates an EventPacket with the specified name.
	 * 
	 * @param name
	 *            Name of event that packet contains data for.
	 */
	public EventPacket(String name, float version) {
		setName(name);
	} // end EventPacket( )

	/**
	 * Creates an event packet from the event
	 * 
	 * @param event
	 *            event whose fields fill the packet
	 */
	public EventPacket(RepEvent event, float version) {
		setName(event.getName());
		setXmlTag("event", version);
		Iterator it = event.fieldIterator();
		while (it.hasNext()) {
			AsEventField eventfield = (AsEventField) it.next();

			String def = eventfield.getDefaultValue();
			// A declared default value wins, and the example value is used only when the field has
			// no default.
			if (def == null) {
				def = getExampleValue(eventfield);
			}
			this.addField(eventfield.getName(), def, AsField
					.fieldTypeToString(eventfield.getDataType()));
		}
	} // end EventPacket(RepEvent)

	/**
	 * Create an EventPacket from an XML representation of the event
	 * 
	 * @param eventobj
	 *            Element representing in XML
	 * @param version
	 *            representing the version number of the packet
	 */
	public EventPacket(Element eventobj, float version)
			throws ProcessingException {
		// Above CONNECTOR_VERSION_2_2 the element's local name, without prefix, is the event name.
		// That name is null for elements created through non-namespace DOM methods. Older layouts
		// use the "name" attribute.
		this((version > RepBundle.CONNECTOR_VERSION_2_2 ? eventobj
				.getLocalName() : eventobj.getAttribute("name")), version);

		NodeList fields = null;
		if (version <= RepBundle.CONNECTOR_VERSION_2_2) {
			fields = eventobj.getElementsByTagName("field");
		} else {
			// Only the direct child elements become fields of this packet; other child nodes are
			// skipped below.
			fields = eventobj.getChildNodes();
		}
		int len = fields.getLength();
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				if ((version > RepBundle.CONNECTOR_VERSION_2_2)
						&& (fields.item(i).getNodeType() != Node.ELEMENT_NODE))
					continue;
				PacketField aField = new PacketField((Element) fields.item(i),
						version);
				m_fields.add(aField);
			}
		}
		fields = null;

	} // end EventPacket( )

	public EventPacket(Packet packet) {
		setName(packet.getName());
		// The new packet takes a clone of the source's field list rather than the source's list
		// object.
		m_fields = (AsObjectList) packet.m_fields.clone();
	} // end EventPacket( )

	public void toElement(org.w3c.dom.Document doc, Element rootElem,
			float version) {
		// The tag chosen here matches the layout the Element constructors read back for the same
		// version. A NaN version matches no branch and leaves the tag as it was set earlier.
		if (version < RepBundle.CONNECTOR_VERSION_2_2) {
			setXmlTag("event-object", version);
		} else if (version == RepBundle.CONNECTOR_VERSION_2_2) {
			setXmlTag("connector-object", version);
		} else if (version > RepBundle.CONNECTOR_VERSION_2_2) {
			setXmlTag(getName(), version);
		}
		super.toElement(doc, rootElem, version);
	} // end toElement( )

} // end EventPacket
