package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Interface for accessing an edge. An AsEdge simply contains the GUIDs of the
 * ports that it links.
 **/
public class AsEdge extends AsObject {
	/**
	 * A null GUID means the edge has no port at that end.
	 */
	GUID m_sourcePort;
	GUID m_targetPort;

	/**
	 * Constructs a new instance of an empty AsEdge
	 **/
	public AsEdge() {
		this((GUID) null, (GUID) null);
	}

	/**
	 * Constructs a new instance of an AsEdge from a source AsPort and a target
	 * AsPort
	 * 
	 * @param inSourcePort a reference to the source AsPort for the AsEdge.
	 * @param inTargetPort a reference to the target AsPort for the AsEdge.
	 **/
	public AsEdge(AsPort inSourcePort, AsPort inTargetPort) {
		// A null port leaves the matching end unset instead of throwing.
		this(
				((inSourcePort == null) ? null : inSourcePort.getGUID()),
				((inTargetPort == null) ? null : inTargetPort.getGUID()));
	}

	/**
	 * Constructs a new instance of an edge with the given source and target port
	 * GUID's.
	 * 
	 * @param inSourcePortGUID a reference to the source AS port for the edge.
	 * @param inTargetPortGUID a reference to the target AS port for the edge.
	 **/
	public AsEdge(GUID inSourcePortGUID, GUID inTargetPortGUID) {
		m_sourcePort = inSourcePortGUID;
		m_targetPort = inTargetPortGUID;
		setXmlTag("edge");
	}

	/**
	 * Changes the source port to the specified other.
	 * 
	 * @param inOtherPortGUID a reference to the source port for the Edge.
	 **/
	public void setSourcePort(GUID inOtherPortGUID) {
		m_sourcePort = inOtherPortGUID;
	}

	/**
	 * Returns the source port of the edge.
	 * 
	 * @return the GUID of the source port of the edge.
	 **/
	public GUID getSourcePort() {
		return m_sourcePort;
	}

	/**
	 * Changes the target port to the specified other.
	 * 
	 * @param inOtherPortGUID a reference to the target port for the edge.
	 **/
	public void setTargetPort(GUID inOtherPortGUID) {
		m_targetPort = inOtherPortGUID;
	}

	/**
	 * @return the GUID of the target port of the Edge
	 **/
	public GUID getTargetPort() {
		return m_targetPort;
	}

	/**
	 * Compare one AsEdge object to another
	 * 
	 * @param object the object to compare against
	 * @return whether both this and object are equal or not
	 **/
	public boolean equals(Object object) {
		if (object instanceof AsEdge)
			return this.equals((AsEdge) object);
		else
			return false;
	}

	/**
	 * Compare two edge objects
	 * 
	 * @param that the object to compare against
	 * @return whether both this and object are equal or not
	 **/
	public boolean equals(AsEdge that) {
		// Only the two port GUIDs are compared, and two null ends count as equal.
		return (that != null)
				&& ((m_sourcePort == that.m_sourcePort) || (m_sourcePort != null) && m_sourcePort.equals(that.m_sourcePort))
				&& ((m_targetPort == that.m_targetPort) || (m_targetPort != null) && m_targetPort.equals(that.m_targetPort));
	}

	/**
	 * Overrides superclass
	 **/
	public void clear() {
		super.clear();
		m_sourcePort = null;
		m_targetPort = null;
	}

	/**
	 * Populates AsEdge from an Element
	 * 
	 * @param element The Element to populate from
	 * @return The XML parsing result code
	 **/
	public int fromElement(Element element) {
		int status = super.fromElement(element);
		// An absent attribute leaves the current value in place. Call clear() first if stale ports
		// must not survive.
		String guidString = AsXmlUtils.getAttribute(element, "source-port");
		if (guidString != null) {
			m_sourcePort = new GUID(guidString);
		}
		guidString = AsXmlUtils.getAttribute(element, "target-port");
		if (guidString != null) {
			m_targetPort = new GUID(guidString);
		}
		return status;
	}

	/**
	 * Stores AsEdge in an XML Element
	 * 
	 * @param doc The document that will own the element
	 * @param element The Element to store the object in
	 **/
	public void toElement(Document doc, Element element) {
		super.toElement(doc, element);

		// A null or empty GUID is not written, so reading the element back leaves that end
		// unchanged.
		if ((m_sourcePort != null) && !m_sourcePort.isEmpty())
			AsXmlUtils.setAttribute(element, "source-port", m_sourcePort.toString());
		if ((m_targetPort != null) && !m_targetPort.isEmpty())
			AsXmlUtils.setAttribute(element, "target-port", m_targetPort.toString());
	}

	public String toString() {
		return (this.toString((AsStep) null, (RepProcess) null));
	}

	protected String toString(AsStep containingActivity, RepProcess rootProcess) {
		StringBuilder result = new StringBuilder();
		// Both ends give "source ===> target". Only a source gives "source ==", and only a target
		// gives "=> target".
		if ((this.getSourcePort() != null) && !(this.getSourcePort().isEmpty())) {
			result.append(toString(this.getSourcePort(), containingActivity,
					rootProcess));
			result.append(" ==");
		}
		if ((this.getTargetPort() != null) && !(this.getTargetPort().isEmpty())) {
			result.append("=> ");
			result.append(toString(this.getTargetPort(), containingActivity,
					rootProcess));
		}
		return result.toString();
	}

	/**
	 * Return a string description of the specified port.
	 * 
	 * @param portGUID the port to describe
	 * @param containingActivity the activity that contains this object
	 * @param rootProcess the root definition
	 **/
	protected static String toString(GUID portGUID, AsStep containingActivity,
			RepProcess rootProcess) {
		// Without a root process only the raw GUID text is returned. A null portGUID throws here.
		if (rootProcess == null)
			return portGUID.toString();
		StringBuilder result = new StringBuilder();
		// If no step owns the port, the result is an empty string.
		AsStep containerStep = rootProcess.findPort(portGUID);
		if (containerStep != null) {
			// Following ports are checked first and are marked with the "(following) " prefix.
			AsPort port = containerStep.findFollowingPort(portGUID);
			if (port == null)
				port = containerStep.findPort(portGUID);
			else
				result.append("(following) ");

			// A port on the containing activity itself is shown as "this step" instead of by the
			// step's name and type.
			result.append(((containingActivity != null) && containingActivity
					.getGUID().equals(containerStep.getGUID())) ? "this step"
					: containerStep.getNameAndType());
			result.append(port.toString(rootProcess));
		}
		return result.toString();
	}

}
