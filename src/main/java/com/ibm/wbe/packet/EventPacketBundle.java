package com.ibm.wbe.packet;

import com.ibm.wbe.common.ProcessingException;
import com.ibm.wbe.common.StreamID;
import com.ibm.wbe.common.WorkflowID;
import com.ibm.wbe.common.WorkflowInfo;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.model.AsAssetContainer;
import com.ibm.wbe.model.RepBundle;

import java.io.Serializable;
import java.io.StringReader;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * An EventPacketBundle is an object that contains one or more EventPackets to
 * be sent to the process server by an AE's inbound event plugin. It is used by
 * developers of Adapter Entities to implement their InboundEvent object. Note
 * that only the developer of the InboundEventPlugin creates EventPacketBundles.
 */

public class EventPacketBundle extends PacketBundle implements Serializable {
	
	// serial version for backward compatibility of serialized objects. 
	static final long serialVersionUID = 3160906396386626701L;
	
	private static final Logger m_logger = Logger.getLogger(
			EventPacketBundle.class.getName(), "com.ibm.wbe.model.messages");
	// key for err resource
	public static final String ERR_ACCESS_REPOSITORY = "service.jms.JMSServiceEvent.ERR_ACCESS_REPOSITORY";

	// one DOM parser per thread
	private static ThreadLocal<?> parserTL = new ThreadLocal<Object>() {
		// DocumentBuilder instances are not meant for concurrent use, so each thread builds its
		// own on first use and reuses it afterwards.
		protected Object initialValue() {
			DocumentBuilder docBuilder = null;
			try {
				DocumentBuilderFactory docFactory = DocumentBuilderFactory
						.newInstance();
				docFactory.setIgnoringElementContentWhitespace(true);
				docFactory.setNamespaceAware(true);
				// keep external entities out of the parsed input
				docFactory.setExpandEntityReferences(false);
				docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docBuilder = docFactory.newDocumentBuilder();
			} catch (Throwable e) {
				// On failure the error is recorded and null is returned for this thread. Parsing
				// with it then throws inside the caller's try block.
				FFDC.processException(e, EventPacketBundle.class.getName(),
						"070", this);
			}
			return docBuilder;
		}
	};

	/**
	 * Creates an EventPacketBundle with no packets.
	 */
	protected EventPacketBundle() {
	}

	/**
	 * Name, touchpoint, stream, workflow, id and packets carry over. Each packet is rewrapped as
	 * an EventPacket.
	 */
	public EventPacketBundle(PacketBundle packetBundle) {
		setName(packetBundle.getName());
		setTouchpoint(packetBundle.getTouchpoint());
		setType("Event");
		setWorkflowInfo(packetBundle.getWorkflowInfo());
		setGuid(packetBundle.getGuid());
		Iterator packetIt = packetBundle.packetIterator();
		while (packetIt.hasNext())
			m_packets.add(new EventPacket((Packet) packetIt.next()));
	}

	/**
	 * Returns this bundle unchanged.
	 * 
	 * @param proj
	 *            Project
	 * @param version
	 *            connector version
	 * @return this bundle
	 */
	public EventPacketBundle convertToEventPacketBundle(AsAssetContainer proj,
			float version) {
		// No copy is made, so changes made through the returned reference affect this bundle.
		return this;
	}

	/**
	 * Creates an EventPacketBundle from an XML element. The bundle may contain
	 * zero or more event packets, each holding field elements.
	 * 
	 * @param event
	 *            Any valid event XML
	 * @param version
	 *            representing the version of the packet
	 */
	public EventPacketBundle(Element event, float version)
			throws ProcessingException {
		setName(event.getAttribute("name"));
		setTouchpoint(event.getAttribute("touchpoint"));

		// A missing stream or workflow attribute sets the context to NOSTREAM or NOWORKFLOW rather
		// than keeping any earlier value.
		StreamID sid = StreamID.NOSTREAM;
		WorkflowID wid = WorkflowID.NOWORKFLOW;
		if (event.hasAttribute("stream"))
			sid = StreamID.getStreamID(event.getAttribute("stream"));
		if (event.hasAttribute("workflow"))
			wid = WorkflowID.getWorkflowID(event.getAttribute("workflow"));
		setWorkflowInfo(wid, sid);
		if (event.hasAttribute("id"))
			setGuid(event.getAttribute("id"));

		// The type is read only when the version is greater than 2; otherwise it keeps its
		// default.
		if (version > 2)
			setType(event.getAttribute("type"));

		String ObjectTag = null;
		if (version < RepBundle.CONNECTOR_VERSION_2_2)
			ObjectTag = "event-object";
		else if (version > RepBundle.CONNECTOR_VERSION_2_2)
			ObjectTag = "*";
		else
			ObjectTag = "connector-object";

		// Above CONNECTOR_VERSION_2_2 each direct child element is a packet. Otherwise packets are
		// matched by ObjectTag at any depth.
		if (version > RepBundle.CONNECTOR_VERSION_2_2) {
			for (org.w3c.dom.Node n = event.getFirstChild(); n != null; n = n
					.getNextSibling()) {
				if (n.getNodeType() != Node.ELEMENT_NODE)
					continue;
				addPacket(new EventPacket((Element) n, version));
			}
		} else {

			NodeList eventPackets = event.getElementsByTagName(ObjectTag);

			int len = eventPackets.getLength();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					addPacket(new EventPacket((Element) eventPackets.item(i),
							version));
				}
			}

			eventPackets = null;
		}
		event = null;
	}

	/**
	 * Recreates an EventPacketBundle object from an XML representation
	 * 
	 * @param xmlEventPacket
	 *            String containing the XML representation of the Event Packet
	 */
	public EventPacketBundle(String xmlEventPacket) throws ProcessingException {
		DocumentBuilder parser;
		Document doc;
		Element event;
		NodeList eventPackets;

		try {
			// Get this thread's DOM parser
			parser = (DocumentBuilder) parserTL.get();

			// Get the document by parsing the XML.
			doc = parser.parse(new InputSource(new StringReader(
					xmlEventPacket)));
			event = doc.getDocumentElement();
			setName(event.getAttribute("name"));
			setTouchpoint(event.getAttribute("touchpoint"));

			String connType = event.getAttribute("type");
			StreamID sid = StreamID.NOSTREAM;
			WorkflowID wid = WorkflowID.NOWORKFLOW;
			if (event.hasAttribute("stream"))
				sid = StreamID.getStreamID(event.getAttribute("stream"));
			if (event.hasAttribute("workflow"))
				wid = WorkflowID.getWorkflowID(event.getAttribute("workflow"));
			setWorkflowInfo(wid, sid);
			if (event.hasAttribute("id"))
				setGuid(event.getAttribute("id"));

			eventPackets = null;

			// The version comes from the document, not from a parameter. An empty type gives 2.0f
			// with "event-object" packets; any other type gives defaultVersion with
			// "connector-object" packets.
			float version = RepBundle.CONNECTOR_VERSION_UNDEFINED;
			if (connType.length() == 0) {
				version = 2.0f;
				eventPackets = event.getElementsByTagName("event-object");
			} else {
				version = PacketBundleContainer.defaultVersion;
				eventPackets = event.getElementsByTagName("connector-object");
			}
			int len = eventPackets.getLength();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					addPacket(new EventPacket((Element) eventPackets.item(i),
							version));
				}
			}
		} catch (Exception e) {
			// Any parse or build failure is rethrown with the whole input text in the message.
			throw new ProcessingException(Log.format(m_logger,
					"BEER_EVENT_PACKET_PARSE_ERROR",
					new Object[] { xmlEventPacket }), e);
		}
		eventPackets = null;
		event = null;
		parser = null;
		doc = null;
	}

	/**
	 * Creates an EventPacketBundle holding a single EventPacket built from the
	 * given element.
	 * 
	 * @param event
	 *            Any valid event XML
	 * @param touchpoint
	 *            name of the touchpoint
	 */
	public EventPacketBundle(Element event, String touchpoint)
			throws ProcessingException {
		setName(event.getAttribute("name"));
		setTouchpoint(touchpoint);
		// The element itself becomes the single packet, and its stream, workflow and id attributes
		// are not read. It is parsed with CONNECTOR_VERSION_UNDEFINED, so where that constant
		// falls against CONNECTOR_VERSION_2_2 decides which field layout is expected.
		addPacket(new EventPacket(event,
				RepBundle.CONNECTOR_VERSION_UNDEFINED));
	}

	/**
	 * Creates an EventPacketBundle with the specified name.
	 * 
	 * @param name
	 *            Name of the EventPacketBundle
	 */
	public EventPacketBundle(String name, String tp) {
		setName(name);
		setTouchpoint(tp);
		setType("Event");
	}

	/**
	 * Get an Iterator over the EventPackets in this bundle.
	 * 
	 */
	public Iterator eventPacketIterator() {
		return packetIterator();
	}

	/**
	 * Add an EventPacket to this bundle.
	 * 
	 * @param eventPacket
	 *            packet to add
	 */
	public void addEventPacket(EventPacket eventPacket) {
		this.addPacket(eventPacket);
	}

	public void toXml(Document doc, Element rootElem, float version) {

		Element fieldElem = null;

		// The old layout writes an "event" element carrying the touchpoint. Newer layouts write
		// "connector-bundle" with type, context and id, and no touchpoint.
		if (version < RepBundle.CONNECTOR_VERSION_2_2) {
			fieldElem = doc.createElement("event");
			fieldElem.setAttribute("touchpoint", getTouchpoint());
		} else { // create an element inside the root element
			fieldElem = doc.createElement("connector-bundle");
			fieldElem.setAttribute("type", "Event");
			// getWorkflowInfo() must not return null here.
			WorkflowInfo ctx = getWorkflowInfo();
			StreamID sid = ctx.getStreamID();
			WorkflowID wid = ctx.getWorkflowID();

			// Stream is written only when it is set and not empty. Workflow and id are written
			// only when they are not null.
			if ((sid != null) && (!sid.isEmpty()))
				fieldElem.setAttribute("stream", sid.toString());
			if (wid != null)
				fieldElem.setAttribute("workflow", wid.toString());
			if (getGuid() != null)
				fieldElem.setAttribute("id", getGuid());
		}

		fieldElem.setAttribute("name", getName());

		rootElem.appendChild(fieldElem);

		// add all packets
		Packet pkt;
		// Packets are written in iteration order, each as a child of the bundle element.
		Iterator packetIt = packetIterator();
		while (packetIt.hasNext()) {
			pkt = (Packet) packetIt.next();
			pkt.toXml(doc, fieldElem, version);
		}
	}

} // end EventPacketBundle
