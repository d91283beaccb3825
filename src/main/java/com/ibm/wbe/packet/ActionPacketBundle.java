package com.ibm.wbe.packet;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.common.ProcessingException;
import com.ibm.wbe.common.StreamID;
import com.ibm.wbe.common.WorkflowID;
import com.ibm.wbe.common.WorkflowInfo;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.model.AsAssetContainer;
import com.ibm.wbe.model.RepActionBundle;
import com.ibm.wbe.model.RepBundle;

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
 * 
 * <p>
 * An ActionPacketBundle is an object that contains one or more ActionPackets to
 * be sent to the process server by an AE's touchpoint adapter. It is used by
 * developers of Adapter Entities to implement their performout object. Note
 * that only the developer of the ActionMonitor creates ActionPacketBundles.
 * </p>
 */
public class ActionPacketBundle extends PacketBundle {

	/**
	 * Changing this value breaks deserialization of bundles that were serialized earlier.
	 */
	private static final long serialVersionUID = 8601553251302249206L;
	private static final Logger m_logger = Logger.getLogger(
			ActionPacketBundle.class.getName(), "com.ibm.wbe.model.messages");

	/**
	 * Creates an ActionPacketBundle object from an XML representation
	 * 
	 * @param action
	 *            Element representing the Action in XML
	 * @param version
	 *            representing the version of the packet
	 */
	public ActionPacketBundle(Element action, float version)
			throws ProcessingException {
		setName(action.getAttribute("name"));
		setTouchpoint(action.getAttribute("touchpoint"));
		// Stream, workflow and id are set only when the attribute is present. Otherwise the values
		// already in the context are kept.
		if (action.hasAttribute("stream"))
			m_context.setStreamID(StreamID.getStreamID(action
					.getAttribute("stream")));
		if (action.hasAttribute("workflow"))
			m_context.setWorkflowID(WorkflowID.getWorkflowID(action
					.getAttribute("workflow")));
		if (action.hasAttribute("id"))
			this.setGuid(action.getAttribute("id"));

		// getAttribute returns "" for a missing type, so the type is never null.
		setType(action.getAttribute("type"));
		NodeList actionPackets;
		String objectTag = null;
		if (version < RepBundle.CONNECTOR_VERSION_2_2)
			objectTag = "action-object";
		else if (version > RepBundle.CONNECTOR_VERSION_2_2)
			objectTag = "*";
		else
			objectTag = "connector-object";

		// Above CONNECTOR_VERSION_2_2 each direct child element is a packet named after its own
		// tag. Otherwise packets are matched by objectTag at any depth.
		if (version > RepBundle.CONNECTOR_VERSION_2_2) {
			for (org.w3c.dom.Node n = action.getFirstChild(); n != null; n = n
					.getNextSibling()) {
				if (n.getNodeType() != Node.ELEMENT_NODE)
					continue;
				addPacket(new ActionPacket((Element) n, version));
			}
		} else {
			actionPackets = action.getElementsByTagName(objectTag);
			int len = actionPackets.getLength();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					if (actionPackets.item(i).getNodeType() == Node.ELEMENT_NODE) {
						addPacket(new ActionPacket((Element) actionPackets
								.item(i), version));
					}
				}
			}
			actionPackets = null;
		}
	} // end ActionPacketBundle(Element)

	/**
	 * Creates an ActionPacketBundle with the specified name and touchpoint.
	 * 
	 * @param name
	 *            name of action
	 * @param tp
	 *            name of touchpoint that should receive data sent through this
	 *            bundle
	 */
	public ActionPacketBundle(String name, String tp) {
		setName(name);
		setTouchpoint(tp);
		setType("Action");
	}

	/**
	 * Recreates an ActionPacketBundle object from an XML representation
	 * 
	 * @param xmlActionPacket
	 *            String containing the action packet XML
	 * @param version
	 *            representing the version of the packet
	 */
	public ActionPacketBundle(String xmlActionPacket, float version)
			throws ProcessingException {

		DocumentBuilder parser = null;
		Document doc;
		Element action;

		try {
			// Get a new DOM parser
			try {
				DocumentBuilderFactory docFactory = DocumentBuilderFactory
						.newInstance();
				docFactory.setIgnoringElementContentWhitespace(true);
				docFactory.setNamespaceAware(true);
				// keep external entities out of the parsed input
				docFactory.setExpandEntityReferences(false);
				docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				parser = docFactory.newDocumentBuilder();
			} catch (Throwable e) {
				// If the builder cannot be created, the failure is recorded and parser stays null.
				// The parse below then throws, and the outer catch reports it as a
				// ProcessingException.
				FFDC.processException(e, ActionPacketBundle.class.getName(),
						"135", this);
			}

			// Get the document by parsing the XML.
			doc = parser.parse(new InputSource(new StringReader(
					xmlActionPacket)));
			action = doc.getDocumentElement();
			setName(action.getAttribute("name"));
			setTouchpoint(action.getAttribute("touchpoint"));

			String connType = action.getAttribute("type");
			if (action.hasAttribute("stream"))
				m_context.setStreamID(StreamID.getStreamID(action
						.getAttribute("stream")));
			if (action.hasAttribute("workflow"))
				m_context.setWorkflowID(WorkflowID.getWorkflowID(action
						.getAttribute("workflow")));
			if (action.hasAttribute("id"))
				this.setGuid(action.getAttribute("id"));

			// An empty or missing type attribute forces version 2.0f, whatever version the caller
			// passed.
			if (connType.length() == 0)
				version = 2.0f;
			setType(action.getAttribute("type"));

			NodeList actionPackets;
			String objectTag = null;

			if (version < RepBundle.CONNECTOR_VERSION_2_2)
				objectTag = "action-object";
			else if (version > RepBundle.CONNECTOR_VERSION_2_2)
				objectTag = "*";
			else
				objectTag = "connector-object";

			// Up to CONNECTOR_VERSION_2_2, packets are matched by objectTag anywhere under the
			// root. Above it, only direct child elements are packets.
			if (version <= RepBundle.CONNECTOR_VERSION_2_2) {
				actionPackets = null;
				actionPackets = action.getElementsByTagName(objectTag);
				int len = actionPackets.getLength();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						addPacket(new ActionPacket((Element) actionPackets
								.item(i), version));
					}
				}
				actionPackets = null;
			} else // (version > RepBundle.CONNECTOR_VERSION_2_2)
			{
				for (org.w3c.dom.Node n = action.getFirstChild(); n != null; n = n
						.getNextSibling()) {
					if (n.getNodeType() != Node.ELEMENT_NODE)
						continue;
					addPacket(new ActionPacket((Element) n, version));
				}
			}

		} catch (Exception e) {
			// Any parse or build failure is rethrown with the whole input text in the message.
			throw new ProcessingException(Log.format(m_logger,
					"BEER_ACTION_PACKET_PARSE_ERROR",
					new Object[] { xmlActionPacket }), e);
		}

		// release parse resources
		action = null;
		parser = null;
		doc = null;

	} // end ActionPacketBundle(String)

	public ActionPacketBundle(RepActionBundle rab, WorkflowInfo context) {
		setName(rab.getName());
		setTouchpoint(rab.getTouchpoint());
		setType("Action");
		setQueueType(rab.getConnectorQueue());
		setWorkflowInfo(context);
		// Every bundle built from a model gets a fresh GUID, which is later written out as the
		// "id" attribute.
		setGuid(new GUID().toString());
	}

	/**
	 * Add an ActionPacket to this ActionPacket bundle.
	 * 
	 * @param actionPacket
	 *            packet to add
	 */
	public void addActionPacket(ActionPacket actionPacket) {
		this.addPacket(actionPacket);
	}

	public EventPacketBundle convertToEventPacketBundle(AsAssetContainer proj,
			float version) throws ProcessingException {
		// Below CONNECTOR_VERSION_2_2 nothing is converted, and null is returned after a warning,
		// so callers must handle null.
		if (version < RepBundle.CONNECTOR_VERSION_2_2) {
			Log
					.warning(m_logger, "BEER_ACTION_PACKET_CONVERSION_FAILED",
							new Object[] { getClass().getName() });
			return null;
		}

		Log
				.trace(m_logger,
						"Got Action Packet - converting to Event and attempting to process");
		// A null event name keeps this bundle's own name on the result.
		return convertToEventPacketBundle((String) null, version);

	} // end convertToEventPacketBundle( )

	public EventPacketBundle convertToEventPacketBundle(String eventName,
			float version) throws ProcessingException {
		// The conversion goes through XML: the bundle is written at the given version and then
		// parsed back as an event bundle.
		String xmlString = this.toXml(version);
		try {
			Document doc = PacketBundleContainer.getDOMDocument(xmlString);
			// turn the root element into an event bundle
			Document actionDoc = doc.getDocumentElement().getOwnerDocument();
			actionDoc.getDocumentElement().setAttribute("type", "Event");
			// Without the workflow attribute the event bundle falls back to WorkflowID.NOWORKFLOW,
			// while stream and id carry over.
			actionDoc.getDocumentElement().removeAttribute("workflow");
			EventPacketBundle ePacketBundle = new EventPacketBundle(actionDoc
					.getDocumentElement(), version);
			// The queue type is set directly on the result rather than read from the XML.
			ePacketBundle.setQueueType(this.getQueueType());
			if (eventName != null) {
				ePacketBundle.setName(eventName);
			}
			return ePacketBundle;
		} catch (Exception e) {
			throw new ProcessingException(e.getMessage(), e);
		}
	} // end convertToEventPacketBundle( )

	public void toXml(Document doc, Element rootElem, float version) {
		Element fieldElem = null;

		// The old layout writes an "action" element carrying the touchpoint. Newer layouts write
		// "connector-bundle" with type, context and id, and no touchpoint.
		if (version < RepBundle.CONNECTOR_VERSION_2_2) {
			fieldElem = doc.createElement("action");
			fieldElem.setAttribute("touchpoint", getTouchpoint());
		} else {
			// create an element inside the root element
			fieldElem = doc.createElement("connector-bundle");
			fieldElem.setAttribute("type", "Action");

			StreamID sId = m_context.getStreamID();
			// Stream is written only when it is set and not empty. Workflow and id are written
			// only when they are not null.
			if ((sId != null) && (!sId.isEmpty()))
				fieldElem.setAttribute("stream", sId.toString());
			if (m_context.getWorkflowID() != null)
				fieldElem
						.setAttribute("workflow", m_context.getWorkflowID()
								.toString());
			if (getGuid() != null)
				fieldElem.setAttribute("id", getGuid());

			// This declares the default namespace on the bundle element, built from the version,
			// the type "Action" and the name.
			String elementNS = PacketBundle.toContainerNamespace(version,
					"Action", getName());
			fieldElem.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns",
					elementNS);
		}

		fieldElem.setAttribute("name", getName());
		rootElem.appendChild(fieldElem);

		// add all packets
		Packet pkt;
		// Packets are written in iteration order, each as a child of the bundle element.
		Iterator<Packet> packetIt = packetIterator();
		while (packetIt.hasNext()) {
			pkt = packetIt.next();
			pkt.toXml(doc, fieldElem, version);
		}

	} // end toXml( )
} // end ActionPacketBundle
