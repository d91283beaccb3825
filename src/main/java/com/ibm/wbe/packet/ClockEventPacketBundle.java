package com.ibm.wbe.packet;

import com.ibm.wbe.utils.Date;

/**
 * Create a clock event by using this class to build and send a packet bundle.
 * In order for Process Server to process the packet bundle as a clock event, it
 * must be an instance of <code>ClockEventPacketBundle</code>. The
 * <code>ClockEventPacketBundle</code> class includes the setTime() and
 * setLoginfo() methods to set the time the event occurred and specify optional
 * clock information.
 * 
 * <p>
 * Follow these steps to create a clock EventPacketBundle:
 * <ol>
 * <li>Create a <code>ClockEventPacketBundle</code> object:
 * 
 * <pre>
 * ClockEventPacketBundle clockEventPacketBundle = new ClockEventPacketBundle();
 * </pre>
 * 
 * </li>
 * <li>Set the time the event occurred</li>
 * <li>Set optional clock information.</li>
 * <li>Convert the <code> ClockEventPacketBundle</code> to XML by using
 * <code>toXml(float)</code></li>
 * </ol>
 * </p>
 */
public class ClockEventPacketBundle extends EventPacketBundle implements
		Cloneable {
	/**
	 * Changing this value breaks deserialization of clock bundles that were serialized earlier.
	 */
	private static final long serialVersionUID = 1L;
	private static final float s_version = PacketBundleContainer.defaultVersion;
	public static final String s_objectName = "_Clock Object";
	private static final String s_system = "com.ibm.wbe.Clock";

	private Date m_timestamp;
	private String m_loginfo;

	/**
	 * Construct a <code>ClockEventPacketBundle</code> object.
	 * 
	 * <p>
	 * For example:
	 * 
	 * <pre>
	 * ClockEventPacketBundle clockEventPacketBundle = new ClockEventPacketBundle();
	 * </pre>
	 * 
	 * </p>
	 */
	public ClockEventPacketBundle() {
		// Every clock bundle starts with exactly one packet, named s_objectName, under the
		// "_Clock" touchpoint.
		setTouchpoint("_Clock");
		EventPacket o = new EventPacket(s_objectName, s_version);
		o.setName(s_objectName);
		m_packets.add(o);
	} // end ClockEventPacketBundle( )

	/**
	 * Copy a <code>ClockEventPacketBundle</code> object.
	 * 
	 * <p>
	 * For example, to copy the <code>ClockEventPacketBundle</code> object
	 * called <code>clockEventPacketBundle1</code>:
	 * 
	 * <pre>
	 * ClockEventPacketBundle clockEventPacketBundle2 = (ClockEventPacketBundle) clockEventPacketBundle1.clone();
	 * </pre>
	 * 
	 * </p>
	 */
	public Object clone() {
		// The clone's timestamp refers to the same Date object as the original's, while setLoginfo
		// gives the clone its own String.
		ClockEventPacketBundle clockEventPacketBundle = (ClockEventPacketBundle) super
				.clone();
		clockEventPacketBundle.setTime(m_timestamp);
		clockEventPacketBundle.setLoginfo(m_loginfo);
		return clockEventPacketBundle;
	} // end clone( )

	/**
	 * Set the time of the clock event.
	 * 
	 * @param d
	 *            Date value representing the time of the clock event
	 *            message
	 */
	public void setTime(Date d) {
		m_timestamp = d;
	}

	/**
	 * Set optional clock information.
	 * 
	 * @param info
	 *            optional clock information
	 */
	public void setLoginfo(String info) {
		// A null value stays null; any other value is stored as a new String.
		m_loginfo = (info != null ? new String(info) : null);
	}

	/**
	 * Create an XML representation of this clock event.
	 * 
	 * @param version
	 *            ignored; the XML always uses
	 *            <code>PacketBundleContainer.defaultVersion</code>
	 */
	@Override
	public String toXml(float version) {
		// The version argument is ignored, and the output always uses s_version. The timestamp is
		// null until setTime is called.
		PacketBundleContainer pbc = new PacketBundleContainer("_Clock", this,
				s_version);
		pbc.setSystem(s_system);
		pbc.setTimestamp(m_timestamp);
		pbc.setLoginfo(m_loginfo);
		return pbc.toXML();
	} // end toXml( )
} // end ClockEventPacketBundle
