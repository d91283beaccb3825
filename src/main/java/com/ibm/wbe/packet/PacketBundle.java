package com.ibm.wbe.packet;

import com.ibm.wbe.common.ProcessingException;
import com.ibm.wbe.common.StreamID;
import com.ibm.wbe.common.WorkflowID;
import com.ibm.wbe.common.WorkflowInfo;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.model.AsAssetContainer;
import com.ibm.wbe.model.AsObjectList;
import com.ibm.wbe.model.AsXmlUtils;
import com.ibm.wbe.model.IAsObject;
import com.ibm.wbe.model.RepBundle;

import java.io.Serializable;
import java.util.Iterator;
import java.util.logging.Logger;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;

/**
 * PacketBundle defines the base class for both <code>ResultPacketBundle</code> and <code>EventPacketBundle</code>.
 * 
 * @see ResultPacketBundle
 * @see EventPacketBundle
 */
public abstract class PacketBundle
    implements Cloneable, IAsObject, Serializable {
    // 
    // SerialVersionUID
    // 

    /** 
     * The class serial id.
     * <br>This id is generated (and must be synchronized over versions).
     * <p>If {@link #serialVersionUID} does not match the version it is compatible with, then <code>InvalidClassException</code> is thrown on read object.
     */
    static final long serialVersionUID = -5478467439626563670L;

    //
    // static fields 
    // 
    /** utility to log messages */
    private static final Logger m_logger = Logger.getLogger(PacketBundle.class.getName(), "com.ibm.wbe.model.messages");

    // 
    // Members
    // 

    /** Identifies the packet bundle. */
    protected String m_name;

    /** Identifies the touchpoint for the transaction. */
    protected String m_touchpoint;

    /** Identifies the data.*/
    protected String m_type;

    /** The workflow information of this packet bundle. */
    protected WorkflowInfo m_context = new WorkflowInfo();

    /** XML tag used as container tag for Packets */
    protected String m_xmlTag = null;

    /** Controls the delivery behavior of this packet in the comp send queue */
    protected int m_queueType = 0;

    /** Handle to recover the event associated with this packet bundle */
    protected String m_guid;

    /** Array representation of packets. */
    protected AsObjectList m_packets = new AsObjectList();

    /** A per-thread DOMImplementation object */
    private static ThreadLocal<DOMImplementation> domImplTL =
        new ThreadLocal<DOMImplementation>() {
            // Each thread looks up its DOM implementation once and reuses it. Because initialValue
            // runs once per thread, a failed lookup, or no "Core" implementation found, leaves
            // that thread with null. Every toXml(float) call on that thread then returns null.
            @Override
            protected DOMImplementation initialValue() {
                DOMImplementation impl = null;
                try {
                    impl =
                            DOMImplementationRegistry.newInstance().getDOMImplementation(
                                    "Core");
                } catch (Exception e) {
                    // The failure is reported to FFDC instead of thrown, and null is returned.
                    FFDC.processException(e, PacketBundle.class.getName(), "79",
                        this);
                }
                return impl;
            }
        };

    //
    // methods
    //

    /**
     * Clears the all fields objects of this bundle.<br>
     */
    @Override
    public void clear() {
        // After clear(), getWorkflowInfo() returns an empty WorkflowInfo, as with
        // setWorkflowInfo(WorkflowInfo), which never stores null. The queue type and XML tag keep
        // their values.
        m_name = null;
        m_touchpoint = null;
        m_type = null;
        m_context = new WorkflowInfo();
        m_guid = null;
        m_packets.clear();
    }

    /**
     * Creates a result packet bundle copy of this packet bundle
     * 
     * @return ResultPacketBundle a result packet bundle copy
     */
    public ResultPacketBundle convertToResultPacketBundle() {
        // What gets copied is decided by the ResultPacketBundle constructor.
        ResultPacketBundle resultPacketBundle =
            new ResultPacketBundle(this);
        return resultPacketBundle;
    }
    
    public abstract EventPacketBundle convertToEventPacketBundle(AsAssetContainer ac, float version)
        throws ProcessingException;
        

    /**
     * Adds a packet to this packet bundle.
     * 
     * @param packet the packet to add
     */
    public void addPacket(Packet packet) {
        // No null or duplicate-name check is made here, although getPacket looks packets up by
        // name.
        m_packets.add(packet);
    }

    /**
     * Creates a clone of this packet bundle.
     * 
     * @return Object the clone
     */
    @Override
    public Object clone() {
        PacketBundle packetBundle = null;

        try {
            // The shallow copy carries m_queueType and m_xmlTag over. The setters below give the
            // copy its own strings, workflow info and packet list, so changes to one bundle's list
            // or context do not reach the other.
            packetBundle = (PacketBundle) super.clone();
            packetBundle.setName(m_name);
            packetBundle.setTouchpoint(m_touchpoint);
            packetBundle.setType(m_type);
            packetBundle.setWorkflowInfo(
                m_context.clone());
            packetBundle.setGuid(m_guid);
            packetBundle.m_packets =
                (AsObjectList) m_packets.clone();
        } catch (CloneNotSupportedException cnse) {
            // Unlike Packet.clone, a failure here is logged and null is returned, so callers must
            // check the result.
            packetBundle = null;
            Log.severe(m_logger, "BEER_MESSAGE_PACKET_CLONE_FAILED_ERROR");
            FFDC.processException(cnse, PacketBundle.class.getName(), "137", this);
        }

        return packetBundle;
    }

    /**
     * Retrieves the name of the packet bundle.
     * 
     * @return String the name of the packet bundle
     */
    @Override
    public String getName() {
        return m_name;
    }

    /**
     * Retrieves the touchpoint value of the PacketBundle
     * 
     * @return String the touchpoint value
     */
    public String getTouchpoint() {
        return m_touchpoint;
    }

    /**
     * Sets the name of the PacketBundle
     * 
     * @param newName String the new name of the packet bundle
     */
    public void setName(String newName) {
        // The string is copied; null stays null, as in setTouchpoint and setType.
        m_name = (newName != null)? new String(newName):null;
    }

    /**
     * Sets the touchpoint value of the PacketBundle
     * 
     * @param newTP String the new touchpoint value of the packet bundle
     */
    public void setTouchpoint(String newTP) {
        m_touchpoint = (newTP != null)? new String(newTP):null;
    }

    /**
     * Retrieves an iterator set to iterate over the packets contained by this packet bundle.
     * 
     * @return Iterator an iterator set
     */
    public Iterator<Packet> packetIterator() {
        return m_packets.iterator();
    }

    /**
     * Retrieves the number of packets in this packet bundle.
     * 
     * @return int number of packets
     */
    public int getPacketCount() {
        return m_packets.size();
    }

    /**
     * Retrieves the packet with the given name
     * 
     * @param name String name of the packet to retrieve
     * @return Packet  packet with the given name
     */
    public Packet getPacket(String name) {
        return m_packets.isEmpty()?null:(Packet) m_packets.get(name);
    }

    /**
     * Retrieves the type of the packet
     * 
     * @return String type of the packet
     */
    public String getType() {
        // This never returns null: an unset type reads as empty, which makes toContainerNamespace
        // stop after the version segment.
        if (m_type == null)
            return "";
        return m_type;
    }

    /**
     * Sets the type of the packet
     * 
     * @param type String type of the packet
     */
    public void setType(String type) {
        m_type = (type != null)? new String(type):null;
    }

    /**
     * Sets the WorkflowInfo for this PacketBundle
     *  
     * @param context WorkflowInfo
     */
    public void setWorkflowInfo(WorkflowInfo context) {
        // A null argument is replaced with an empty WorkflowInfo, so this setter never leaves the
        // context null.
        m_context = (context != null) ? context : new WorkflowInfo();
    }

    /**
     * Sets the the WorkflowInfo for this PacketBundle
     * 
     * @param wid WorkflowID
     * @param sid StreamID
     */
    public void setWorkflowInfo(WorkflowID wid, StreamID sid) {
        // The WorkflowInfo constructor takes the stream id before the workflow id.
        m_context = new WorkflowInfo(sid, wid);
    }

    /**
     * Gets the WorkflowInfo in this PacketBundle
     * 
     * @return WorkflowInfo
     */
    public WorkflowInfo getWorkflowInfo() {
        return m_context;
    }

    /**
     * Sets the persistence handle id
     * 
     * @param id String
     */
    public void setGuid(String id) {
        // The id is stored as given, without the copy the other string setters make.
        m_guid = id;
    }

    /**
     *  Gets the persistence handle id
     *  
     * @return String
     */
    public String getGuid() {
        return m_guid;
    }

    /**
     * Controls the delivery behavior of this packet in the comp send queue
     * 
     * @param queueType to set
     */
    public void setQueueType(int queueType) {
        // valid queue types are 0 to 2
        if (queueType < 0 || queueType > 2) {
            // queueType is invalid
            Object[] msgFmt = {queueType};
            // The check runs before the assignment, so a rejected value leaves the current queue
            // type in place.
            throw new IllegalArgumentException(Log.format(m_logger, "BEER_INVALID_QUEUE_TYPE_ERROR", msgFmt));
        }

        m_queueType = queueType;
    }

    /** 
     * Returns the current queue type set
     * 
     * @return int the queue type
     * @see #setQueueType
     */
    public int getQueueType() {
        return m_queueType;
    }

    /**
     * Sets the XML tag specifying this (i.e. PacketBundle) event.
     * Returns the old Xml tag.
     * <br> 
     * 
     * @param newTag is the XML name for this resource.
     * @return the old XML tag which may have not been set (if no default tag was used).
     */
    @Override
    public String setXmlTag(String newTag) {
        // This is a plain replacement with no version rule, unlike Packet.setXmlTag(String,
        // float).
        String oldTag = m_xmlTag;
        m_xmlTag = newTag;
        return oldTag;
    }

    /**
     * Returns the XML tag to use while serializing this (i.e. PacketBundle) event.
     * 
     * @return the XML tag to use while serializing this event.
     */
    @Override
    public String getXmlTag() {
        return m_xmlTag;
    }

    /**
     * Returns a string that represents the namespace of the content to be
     * placed subtree in the binding xml document object.
     * 
     * @param version is a float uniquely identifying the version of the WBECltComp application.
     * @return a string that represents the namespace of the description of the content argument.
     */
    public String getContainerNamespace(float version) {
        // getType() gives an empty string for an unset type, so a missing type drops both the type
        // and name segments.
        return toContainerNamespace(version, getType(), getName());
    }

    /**
     * Static method that returns a string that represents the namespace
     * of the description of the specified "xml subtree content root"
     * attributes.
     * 
     * @param version is a float uniquely identifying the version of the WBECltComp application.
     * @param typeAttribute is the type associated with the namespace.
     * @param bundleName is the bundle name associated with the namespace.
     * @return a string that represents the namespace of the description of the given triplet.
     */
    public static String toContainerNamespace(
        float version,
        String typeAttribute,
        String bundleName) {
        StringBuilder xmlns = new StringBuilder();
        // Versions at or below CONNECTOR_VERSION_2_2 get an empty namespace.
        if (version > RepBundle.CONNECTOR_VERSION_2_2) {
            // The version text follows String.valueOf(float), so 3.0f appends 3.0, not 3.
            xmlns.append(
                "http://wbe.ibm.com/" + String.valueOf(version));
            if (typeAttribute != null && typeAttribute.length() > 0) {
                xmlns.append('/' + typeAttribute);
                // The name segment is added only after a type segment. With type event and name
                // Order, the result ends in /event/ followed by PacketField.toNCName("Order"); an
                // empty type leaves both out.
                if (bundleName != null && bundleName.length() > 0)
                    xmlns.append('/' + PacketField.toNCName(bundleName));
            }
        }
        return xmlns.toString();
    }

    /**
     * Generates the XML representation of this packet bundle.
     * 
     * @param doc the document to generate the XML representation of this packet bundle into
     * @param rootElement the XML element to write the packet bundle XML representation as child
     * @param version is a float uniquely identifying the version of the WBECltComp application.
     */
    public abstract void toXml(Document doc, Element rootElement, float version);

    /**
     * Unsupported method for packet bundles.
     * 
     * @param doc the document to generate the XML representation of this packet bundle into
     * @param rootElem the XML element to write the packet bundle XML representation as child
     */
    @Override
    public void toXml(Document doc, Element rootElem) {
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported method for packet bundles.
     * 
     * @param element the element to read this packet bundle from
     */
    @Override
    public int fromElement(Element element) {
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported method for packet bundles.
     * 
     * @param doc the document to generate the XML representation of this packet bundle
     * @param element the XML element to write the packet bundle XML representation as child
     */
    @Override
    public void toElement(Document doc, Element element) {
        throw new UnsupportedOperationException();
    }

    /**
     * Generates PacketBundle XML representation in the specified version.
     * 
     * @param version is the connector version to support
     * @return String presentation of the PacketBundle represented by this instance, or null on failure
     */
    public String toXml(float version) {
        try {
            DOMImplementation impl = domImplTL.get();
            // A throwaway Temp root with no namespace or doctype gives the subclass toXml a parent
            // to append to. Only its first child element is serialized below, so Temp never
            // reaches the output.
            Document doc = impl.createDocument(null, "Temp", null);
            // At CONNECTOR_VERSION_6_2 and above, the document is marked XML 1.1, and the
            // serializer call below is given the same 1.1 so the two agree.
            if (version >= RepBundle.CONNECTOR_VERSION_6_2) {
                doc.setXmlVersion("1.1");
            }
            Element rootElem = doc.getDocumentElement();
            toXml(doc, rootElem, version);
            Element packetElem =
                AsXmlUtils.getFirstChildElement(rootElem);
            return (version >= RepBundle.CONNECTOR_VERSION_6_2)
                ? AsXmlUtils.elementToPrettyString(packetElem, false, "1.1")
                : AsXmlUtils.elementToPrettyString(packetElem, false);
        } catch (Throwable t) {
            // Any Throwable, including a NullPointerException from a null per-thread DOM
            // implementation, is reported to FFDC and turns into a null return.
            FFDC.processException(t, PacketBundle.class.getName(), "338", this);
        }
        return null;
    }
}
