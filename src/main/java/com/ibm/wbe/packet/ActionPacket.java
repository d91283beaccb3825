package com.ibm.wbe.packet;

import com.ibm.wbe.common.ProcessingException;
import com.ibm.wbe.model.AsActionField;
import com.ibm.wbe.model.AsConstant;
import com.ibm.wbe.model.AsDefinition;
import com.ibm.wbe.model.AsExp;
import com.ibm.wbe.model.AsField;
import com.ibm.wbe.model.AsOperand;
import com.ibm.wbe.model.RepAction;
import com.ibm.wbe.model.RepBundle;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An ActionPacket is an object that encapsulates a group of ActionFields
 * from a particular Action to be sent or received by the callback method of an
 * ActionMonitor. It is used by developers of AEs to implement their
 * performout object. Note that only the developer of the ActionMonitor creates
 * ActionPackets.
 * 
 */
public class ActionPacket extends Packet {

	/**
	 * Creates an ActionPacket with the specified name.
	 * 
	 * @param name
	 *            Name of action that packet contains data for.
	 * @param version
	 *            version that represents format of packet
	 */
	public ActionPacket(String name, float version) {
		setName(name);
	}

	/**
	 * Recreates an ActionPacket object from an XML representation
	 * 
	 * @param actionobj
	 *            Element representing the action attributes
	 * @param version
	 *            representing the version of the packet
	 */
	public ActionPacket(Element actionobj, float version)
			throws ProcessingException {
		// For versions above CONNECTOR_VERSION_2_2 the element's local name, without prefix, is
		// the action name. Older layouts carry the name in the "name" attribute, which reads as
		// "" when it is absent.
		this((version > RepBundle.CONNECTOR_VERSION_2_2 ? actionobj
				.getLocalName() : actionobj.getAttribute("name")), version);
		if (version > RepBundle.CONNECTOR_VERSION_2_2) {
			// In the newer layout every direct child element is one field. Text and comment nodes
			// between them are skipped.
			for (org.w3c.dom.Node n = actionobj.getFirstChild(); n != null; n = n
					.getNextSibling()) {
				if (n.getNodeType() != Node.ELEMENT_NODE)
					continue;
				PacketField aField = new PacketField((Element) n, version);
				m_fields.add(aField);
			}
		} else {
			// In the older layout every "field" element at any depth under actionobj becomes a
			// field, in document order.
			NodeList fields = actionobj.getElementsByTagName("field");
			int len = fields.getLength();
			if (len > 0) {
				int j = 0;
				for (int i = 0; i < len; i++) {
					PacketField aField = new PacketField((Element) fields
							.item(i), version);
					m_fields.add(aField);
				}
			}
		}
	} // end ActionPacket(Element)

	public ActionPacket(RepAction repaction, float version) {
		setName(repaction.getName());
		setXmlTag("action", version);

		// add the Action attributes to the packet
		Iterator it = repaction.fieldIterator();
		while (it.hasNext()) {
			AsActionField actionfield = (AsActionField) it.next();

			// note if there is a constant, it will get overwritten below
			String examplevalue = getExampleValue(actionfield);

			// an action field may have an expression that is just a constant
			AsDefinition asdefinition = actionfield.getDefinition();
			if (asdefinition != null) {
				AsExp asexp = asdefinition.getExp();
				if (asexp != null) {
					Iterator operandIt = asexp.operandIterator();
					// Only an expression with exactly one operand that is a constant replaces the
					// example value. For example, a lone constant operand 5 gives the field value
					// 5, while an expression with two operands keeps the example value.
					if (operandIt.hasNext()) {
						AsOperand oper = (AsOperand) operandIt.next();
						if (!operandIt.hasNext()) {
							AsConstant asconst = oper.getConstant();
							if (asconst != null) {
								examplevalue = asconst.get();
							}
						}
					}
				}
				// A field is added only when its definition is not null.
				this.addField(actionfield.getName(), examplevalue,
						AsField.fieldTypeToString(actionfield.getDataType()));
			}
		}
	} // end ActionPacket(RepAction)

	public void toElement(org.w3c.dom.Document doc, Element rootElem,
			float version) {

		// The tag chosen here matches what the Element constructor reads back for the same
		// version. A NaN version matches no branch and leaves the tag as it was set earlier.
		if (version < RepBundle.CONNECTOR_VERSION_2_2) {
			setXmlTag("action-object", version);
		} else if (version == RepBundle.CONNECTOR_VERSION_2_2) {
			setXmlTag("connector-object", version);
		} else if (version > RepBundle.CONNECTOR_VERSION_2_2) {
			setXmlTag(getName(), version);
		}
		super.toElement(doc, rootElem, version);
	} // end toElement( )

} // end ActionPacket
