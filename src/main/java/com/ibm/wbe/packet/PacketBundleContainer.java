/*
 * Holds one connector packet (name, version, type, system, timestamp, log info and an ordered list
 * of packet bundles) and converts it to and from XML. The string, stream, file and element entry
 * points all end in fromElement, which clears every field before reading the root element. A parse
 * that fails partway can therefore leave a partly filled container. toXML picks the root element,
 * namespace and XML version from the connector version, then writes each bundle through its own
 * toXml, then appends system, timestamp and log info. addPacketBundle sets the container type from
 * the first bundle it adds, while the constructors that take a bundle set the type directly.
 */
package com.ibm.wbe.packet;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.common.GUIDObject;
import com.ibm.wbe.common.ProcessingException;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.model.AsObjectList;
import com.ibm.wbe.model.AsXmlUtils;
import com.ibm.wbe.model.RepBundle;
import com.ibm.wbe.utils.Date;
import com.ibm.wbe.utils.Localiser;
import com.ibm.wbe.utils.SystemInfo;
import com.ibm.wbe.utils.WhGlobalResources;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PacketBundleContainer extends GUIDObject implements Cloneable, Serializable {

    static final long serialVersionUID = 2052541040075844938L;
    private static final String CLASS_NAME = PacketBundleContainer.class.getName();
    /**
     * Logger bound to the model message bundle; the error keys passed to Log.format throughout
     * this class are formatted against it.
     */
    private static final Logger m_logger = Logger.getLogger(CLASS_NAME, "com.ibm.wbe.model.messages");
    // packet node data

    private String m_connectorName;
    /**
     * Read from the root's version attribute and compared with RepBundle version constants to
     * choose tag names, the root element and the XML version; clear() puts it back to
     * defaultVersion.
     */
    private float m_connectorVersion;
    private String m_connectorType;
    private String m_system;
    private Date m_timestamp;
    /**
     * True only when fromElement took the time from a real timestamp in the packet; generated
     * times, a missing timestamp and the placeholder all leave it false.
     */
    private boolean bTimeIsFromEvent;
    private String m_loginfo;

    /**
     * Bundles in insertion order; toXML writes them in this order and getPacketBundle indexes into
     * it.
     */
    private AsObjectList m_packetBundles = new AsObjectList();

    /*
     * Defaults for the container attribute values.
     */
    public static final float defaultVersion = RepBundle.DEFAULT_CONNECTOR_VERSION;
    private static String defaultName = "WBE";
    /**
     * Read once when the class loads, falling back to the host's reverse DNS name when the
     * property is absent.
     */
    private static String defaultSystem = WhGlobalResources.getProperty("as.director.common.defaultSystemName", SystemInfo.getReverseDNSName());
    private static boolean isGridEnabled = WhGlobalResources.getBooleanProperty("wbe.IsGridEnabled", true);
    
    protected static Localiser LOCALISER = new Localiser("com.ibm.wbe.model.strings");
    /**
     * Default log info texts: InitBaseInfo uses the action one for the Action type and this one
     * otherwise.
     */
    private static String defaultLoginfo = LOCALISER.getString("PACKET_DEF_LOG_INFO");
    private static String actionLogInfo =  LOCALISER.getString("ACTION_PACKET_DEF_LOG_INFO");
    /**
     * Gets one entry per addPacketBundle call (null when no name is given) and one per parsed
     * action bundle; bundles passed to constructors add none, so its size need not match the
     * bundle list.
     */
    private List<String> actionNames = new ArrayList<String>();
    

    /**
     * Element and attribute names used when reading and writing packet XML; only the root element
     * name is matched without regard to case.
     */
    public static final class Tag {

        public static final String ADAPTER = "adapter";
        public static final String EVENTOBJECT = "event-object";
        public static final String EVENT = "event";
        public static final String ACTIONOBJECT = "action-object";
        public static final String ACTION = "action";
        public static final String CONNECTOR = "connector";
        public static final String CONNECTORBUNDLE = "connector-bundle";
        public static final String CONNECTOROBJECT = "connector-object";
        public static final String FIELD = "field";
        public static final String LOGINFO = "loginfo";
        public static final String NAME = "name";
        public static final String STAGE = "stage";
        public static final String SYSTEM = "system";
        public static final String TIMESTAMP = "timestamp";
        public static final String TOUCHPOINT = "touchpoint";
        public static final String TYPE = "type";
        public static final String VERSION = "version";
        public static final String STREAM = "stream";
        public static final String WORKFLOW = "workflow";
        public static final String ID = "id";
    }

    /**
     * Values of the container type; fromElement compares them case-insensitively, and
     * addPacketBundle writes them back in exactly this case.
     */
    public static final class Attributes {

        public static final String EVENT = "Event";
        public static final String ACTION = "Action";
        public static final String RESULT = "Result";
    }

    
    /**
     * Only the version gets a default here; name, type, system, timestamp and log info stay null,
     * so a timestamp must be set before toXML is called.
     */
    public PacketBundleContainer() {
        super();
        m_connectorVersion = defaultVersion;
    }

    /**
     * Parses with this thread's shared parser; a malformed or unrecognised packet is reported as a
     * ProcessingException.
     */
    public PacketBundleContainer(String xmlPacket) throws ProcessingException {
        fromString(xmlPacket);
    }
    public PacketBundleContainer(InputStream ios) throws ProcessingException {
        fromStream(ios);
    }

    /**
     * Parses with the caller's parser, which is reset afterwards whether or not parsing succeeds.
     */
    public PacketBundleContainer(String xmlPacket, DocumentBuilder parser) throws ProcessingException {
        fromString(xmlPacket, parser);
    }

    /**
     * Builds an Action container with no bundles and the given GUID; the first bundle added later
     * through addPacketBundle resets the type to match that bundle.
     */
    public PacketBundleContainer(float version, GUID guid) {
        InitBaseInfo(version, Attributes.ACTION);
        setGUID(guid);
    }

    /**
     * Defaults shared by the bundle constructors: the timestamp is taken now and the log info text
     * depends on whether the type is Action.
     */
    private void InitBaseInfo(float version, String type) {
        setName(defaultName);
        setType(type);
        setSystem(defaultSystem);
        setVersion(version);
        setTimestamp(new Date(System.currentTimeMillis()));
        if (Attributes.ACTION.equals(type))
            setLoginfo(actionLogInfo);
        else
            setLoginfo(defaultLoginfo);
    }

    /**
     * The bundle is stored directly rather than through addPacketBundle, so actionNames stays
     * empty and getActionNames returns an empty string.
     */
    public PacketBundleContainer(ActionPacketBundle ap, float version) {
        InitBaseInfo(version, Attributes.ACTION);
        m_packetBundles.add(ap);
    }

    public PacketBundleContainer(EventPacketBundle ap, float version) {
        InitBaseInfo(version, Attributes.EVENT);
        m_packetBundles.add(ap);
    }

    /**
     * Same defaults as InitBaseInfo with the Event type but with a caller-chosen name; a null
     * bundle gives a container with no bundles.
     */
    public PacketBundleContainer(String AdapterName, EventPacketBundle ep, float version) {
       
        setName(AdapterName);
        setType(Attributes.EVENT);
        setSystem(defaultSystem);
        setVersion(version);
        setTimestamp(new Date(System.currentTimeMillis()));
        setLoginfo(defaultLoginfo);
       
        if(ep != null) {
        	m_packetBundles.add(ep);
        }
    }

    /**
     * Starts from the base class copy, then re-applies each field through its setter, so strings
     * are re-created and the timestamp is stored as a clone; the bundle list is replaced by
     * AsObjectList.clone() of this one.
     */
    public Object clone() {
        // we start by duplicating the container
        PacketBundleContainer packetBundleContainer=(PacketBundleContainer)super.clone();

        // copy setting
        packetBundleContainer.setName(m_connectorName);
        packetBundleContainer.setType(m_connectorType);
        packetBundleContainer.setSystem(m_system);
        packetBundleContainer.setVersion(m_connectorVersion);
        packetBundleContainer.setTimestamp(m_timestamp);
        packetBundleContainer.setFromEventFlag(bTimeIsFromEvent);
        packetBundleContainer.setLoginfo(m_loginfo);

        // copy all cloned PacketBundle objects
        packetBundleContainer.m_packetBundles=(AsObjectList)this.m_packetBundles.clone();
        // A new ArrayList of the same names, so later addPacketBundle calls on either container
        // leave the other's names unchanged.
        packetBundleContainer.actionNames=new ArrayList<String>(this.actionNames);

        return packetBundleContainer;
    }

    /**
     * Encodes the text as UTF-8 bytes and parses them with this thread's shared parser; the reset
     * in finally returns that parser to its default state for the next caller on the same thread,
     * even after a parse error.
     */
    protected static Document getDOMDocument(String xml) throws SAXException, IOException {
        DocumentBuilder parser = AsXmlUtils.getThreadLocalDOMParser();        
        try {
        	Document doc = parser.parse(new InputSource(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
             
            return doc;
        } finally {
            parser.reset();
            parser = null;
            xml = null;
        }
    }
    
    /**
     * Stream counterpart of the string variant above, using the same thread-local parser and reset
     * rule.
     */
    protected Document getDOMDocument(InputStream ios) throws SAXException, IOException {
        DocumentBuilder parser = AsXmlUtils.getThreadLocalDOMParser();
        try {
         
            return parser.parse(new InputSource(ios));
        } finally {
            parser.reset();
            parser = null;
        }
    }

    /**
     * Returns the version of the connector in this container
     * @return the connector version
     */
    public float getVersion() {
        return m_connectorVersion;
    }

    /**
     * Returns an iterator over the PacketBundles 
     * stored within this class
     * @return the packet bundle iterator
     */
    public ListIterator packetBundleIterator() {
        return m_packetBundles.listIterator();
    }
    
    public void remove(ListIterator itr) { 
        // Removes the element last returned by next(), so call it only after next() on an iterator
        // from packetBundleIterator(). That iterator walks a snapshot, so the element is looked up
        // in the live list, and the iterator is put back where it was.
        m_packetBundles.remove(m_packetBundles.indexOf(itr.previous()));
        itr.next();
    }
       
    public PacketBundle getPacketBundle( int idx) {
        return (PacketBundle)m_packetBundles.get(idx);
    }

    /**
     * Looks only at the first bundle, so a container holding several kinds reports by its first
     * entry; it needs at least one bundle.
     */
    public boolean hasEventPacketBundles(){
        Object bundle = this.getPacketBundle(0);
       
        return (bundle instanceof EventPacketBundle);
    }
    
    /**
     * Same first-bundle test as hasEventPacketBundles, for ActionPacketBundle.
     */
    public boolean hasActionPacketBundles(){
        return (getPacketBundle(0) instanceof ActionPacketBundle );
    }
    
    public int packetBundleCount() {
        return m_packetBundles.size();
    }

    /**
     * Returns the connector type currently set on this container.
     * @return the connector type
     */
    private String getConnectorType() {
        return m_connectorType;
    }


    /**
     * Helper method to obtain the connector type from a packet node.
     * This is necessary because the "type" attribute is on the packet
     * node prior to version 2.2, then it is on the packet-bundle node
     * (same as a connector-bundle)
     * @param packet
     * @param version
     * @return
     * @throws ProcessingException
     */
    private String getConnectorType(Element packet, float version)
    throws ProcessingException {
        // value to return
        String connType = null;

        // get different value based on the version
        if(version < RepBundle.CONNECTOR_VERSION_2_2) {
            // Before version 2.2 the type is an attribute of the root element itself.
            connType = packet.getAttribute(Tag.TYPE);
        } else {

            // get the connector type from the first packet bundle
            NodeList connectorBundleNodes=packet.getElementsByTagNameNS("*",Tag.CONNECTORBUNDLE);
            // The wildcard matches connector-bundle elements in any namespace at any depth, and
            // item(0) is the first one in document order.
            if (connectorBundleNodes!=null && connectorBundleNodes.getLength()>0) {
                Element connectorBundleNode=(Element)connectorBundleNodes.item(0);
                connType=connectorBundleNode.getAttribute(Tag.TYPE);
            }
            connectorBundleNodes=null;
        }

        // getAttribute gives an empty string for a missing attribute, so a missing type and an
        // empty type both fail here.
        if(connType == null || connType.length() == 0)
            throw new ProcessingException(Log.format(m_logger, "BEER_PACKET_TYPE_ERROR", new Object[] {packet}));

        return connType;
    }
    
    /**
     * This method adds an existing PacketBundle to this container and records
     * the given packet name in the list of action names.  When this is the first
     * bundle added, the container type is set from the kind of bundle.
     * @param packetBundle the bundle to add
     * @param packetName the name recorded for the bundle
     */

    public void addPacketBundle(PacketBundle packetBundle, String packetName) {
        // The type is set only when this add brings the count to 1, so later bundles never change
        // it; that first add overwrites a type set by a constructor or read from XML. A
        // ResultPacketBundle is tested first and gives Result, an ActionPacketBundle gives Action,
        // and anything else gives Event.
        final String METHOD_NAME = "addPacketBundle"; 
        if (m_logger.isLoggable(Level.FINER))  {
           m_logger.entering(PacketBundleContainer.class.getName(), METHOD_NAME, new Object[] {packetBundle, packetName});
        }
        
        // Add the action name to the list of actions (usually only one)       
        actionNames.add(packetName);
        
        // Add this latest packet bundle to the local list
        m_packetBundles.add(packetBundle);
        
        // If this is the first object being added, then this packet's type 
        // needs to be updated accordingly
        if (m_packetBundles.getCount() == 1) {
            if (packetBundle instanceof ResultPacketBundle) {
                setType(Attributes.RESULT);
            } else if (packetBundle instanceof ActionPacketBundle) {
                setType(Attributes.ACTION);
            } else {
                setType(Attributes.EVENT);
            }
        }

        if(m_logger.isLoggable(Level.FINEST)) {
            Log.trace(m_logger, "Added {0} packet bundle to container", new Object[]{packetName});
        }   

        if (m_logger.isLoggable(Level.FINER))  {
           m_logger.exiting(PacketBundleContainer.class.getName(), METHOD_NAME);
        }
    }
    
    /**
     * This is an overloaded version of the standard addPacketBundle method.
     * @param packetBundle
     */
    public void addPacketBundle(PacketBundle packetBundle){
    	// Records a null name, which getActionNames prints as the text null.
    	addPacketBundle(packetBundle, null); 
    }
    
    /**
     * Joins names with commas and no spaces in the order they were added; e.g. names "a", null and
     * "b" give "a,null,b", and no names give "".
     */
    public String getActionNames()  {
		StringBuilder sb = new StringBuilder(); 
		
		for (int i=0; i<actionNames.size(); i++) {
			if (i > 0) 
			    sb.append(","); 
			sb.append(actionNames.get(i));                              
		}
		
		return sb.toString();
    }
    

    public String getName() {
        return m_connectorName;
    }

    public String getType() {
        return m_connectorType;
    }

    public void setLoginfo(final String loginfo) {
        m_loginfo = (loginfo != null) ? new String(loginfo) : null;
    }

    public void setTimestamp(final java.util.Date timestamp) {
        m_timestamp = (timestamp != null) ? new Date(timestamp) : null;
    }

    public void setTimestamp(final Date timestamp) {
        m_timestamp = (timestamp != null)? (Date)timestamp.clone() : null;
    }

    public void setFromEventFlag(final boolean bFlag) {
          bTimeIsFromEvent = bFlag;
    }
    
    public boolean timestampIsFromEvent() {
        return bTimeIsFromEvent;
    }

    public void setName(final String name) {
        m_connectorName = (name != null) ? new String(name) : null;
    }

    public void setType(final String type) {
        m_connectorType = (type != null) ? new String(type) : null;
    }

    public void setSystem(final String system) {
        m_system = (system != null) ? new String(system) : null;
    }

    public void setVersion(final float version) {
        m_connectorVersion = version;
    }

    public String getSystem() {
        return m_system;
    }

    /**
     * 
     * @return A string containing the timestamp represented in the XML Schema dateTime format, optionally
     * with a timezone.  The form is  <code>yyyy-MM-dd'T'HH:mm:ss.SSSZ</code> with a ':' inserted
     * into the timezone offset.
     */
    public String getTimestampString() {
        // Needs a timestamp: after clear() or the no-argument constructor m_timestamp is null and
        // this call throws NullPointerException. The Z pattern letter gives a numeric offset such
        // as +0530.
        final String s = m_timestamp.toString("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        // An offset already ending in Z is returned unchanged.
        if (s.charAt(s.length()-1) != 'Z') {
            // need to hack a ':' into time zone
            final StringBuffer sb = new StringBuffer(s);
            // Inserting before the last two characters turns +0530 into +05:30, the colon form of
            // the XML Schema dateTime offset.
            sb.insert(sb.length()-2, ':');
            return sb.toString();
        } else {
            return s;
        }
    }

    public Date getTimestamp() {
        return m_timestamp;
    }

    public String getLoginfo() {
        return m_loginfo;
    }

    /**
     * Chooses the root namespace: the given bundle's when one is passed, else the only bundle's
     * when exactly one is held, else one built from version and type alone for zero or several
     * bundles.
     */
    protected String getContainerNamespace(final PacketBundle ap)
    {
		final String METHOD_NAME = "getContainerNamespace";
		if (m_logger.isLoggable(Level.FINER)) {
			m_logger.entering(CLASS_NAME, METHOD_NAME);
		}

        final String xmlns;
        if (ap != null)
        {
            xmlns = ap.getContainerNamespace(getVersion());
        }
        else 
        {
            // see if we have our own namespace information
            final Iterator packetBundleIt = packetBundleIterator();
            if (packetBundleIt.hasNext() && packetBundleCount() == 1)
            {
                xmlns = ((PacketBundle)(packetBundleIt.next())).getContainerNamespace(getVersion());
            }
            else
            {
                xmlns = PacketBundle.toContainerNamespace(getVersion(), getType(), "");
            }
        }

      if (m_logger.isLoggable(Level.FINER)) {
			m_logger.exiting(CLASS_NAME, METHOD_NAME, xmlns);
		}

        return xmlns;
    }

    public String toXML(final boolean prettyPrint) {
        return toXML(prettyPrint, null);
    }

    private String toXML(final boolean prettyPrint, final PacketBundle ap) {
    	
        // get the correct namespace
        final String xmlns = getContainerNamespace(ap);
        // DOM document...
        final DOMImplementation impl = AsXmlUtils.getThreadLocalDOMParser().getDOMImplementation();
        // Versions below 2.2 get an adapter root with no namespace; later versions get a connector
        // root in the namespace chosen above.
        final Document doc = getVersion() < RepBundle.CONNECTOR_VERSION_2_2 ? 
                impl.createDocument(null, Tag.ADAPTER, null) :
                impl.createDocument(xmlns, Tag.CONNECTOR, null);
        
        // From 6.2 on the document is declared XML 1.1, and the serializer calls at the end pass
        // "1.1" for the same versions so the output matches.
        if (getVersion() >= RepBundle.CONNECTOR_VERSION_6_2)
        {
            doc.setXmlVersion("1.1");
        }

        // packet
        final Element rootElem = doc.getDocumentElement();
        // Older packets carry the type on the root; newer ones leave it to the bundles'
        // connector-bundle elements, which is where getConnectorType(Element, float) reads it
        // back.
        if(getVersion() < RepBundle.CONNECTOR_VERSION_2_2) {
            rootElem.setAttribute(Tag.TYPE, getConnectorType());
        }
        rootElem.setAttribute(Tag.NAME, getName());
        // String.valueOf(2.2f) gives "2.2", which Float.parseFloat in fromElement reads back as
        // the same float.
        rootElem.setAttribute(Tag.VERSION, String.valueOf(getVersion()));

        // When a bundle is passed, only that bundle is written, so one container can emit a
        // separate packet per bundle.
        if (ap == null) {
            // packet bundles
            final Iterator packetBundleIt=packetBundleIterator();
            while(packetBundleIt.hasNext()) {
                ((PacketBundle)packetBundleIt.next()).toXml(doc, rootElem, getVersion());
            }
        } else {
            ap.toXml(doc, rootElem, getVersion());
        }

        // sys info
        Element sysInfo = doc.createElement(Tag.SYSTEM);
        // System, timestamp and log info follow the bundles; fromElement reads these only when
        // they are direct children of the root.
        rootElem.appendChild(sysInfo);
        Text value = AsXmlUtils.createTextNode(doc, getSystem());
        sysInfo.appendChild(value);

        // timestamp
        sysInfo = doc.createElement(Tag.TIMESTAMP);
        rootElem.appendChild(sysInfo);
        value = AsXmlUtils.createTextNode(doc, getTimestampString());
        sysInfo.appendChild(value);

        // loginfo
        sysInfo = doc.createElement(Tag.LOGINFO);
        rootElem.appendChild(sysInfo);
        value = AsXmlUtils.createTextNode(doc, getLoginfo());
        sysInfo.appendChild(value);

        if (prettyPrint)
            return getVersion() >= RepBundle.CONNECTOR_VERSION_6_2 ? 
            		AsXmlUtils.elementToPrettyString(rootElem, false, "1.1") : 
            		AsXmlUtils.elementToPrettyString(rootElem, false);
        else
            return getVersion() >= RepBundle.CONNECTOR_VERSION_6_2 ? 
            		AsXmlUtils.elementToString(rootElem, false, "1.1") : 
            		AsXmlUtils.elementToString(rootElem, false);
    }

    public String toXML(final PacketBundle ap) {
        return toXML(false, ap);
    }

    public String toXML() {
        return toXML(false, null);
    }
 
    public boolean load(String filename)
    throws FileNotFoundException
    {
    	// A missing file throws FileNotFoundException here; every later failure makes load return
    	// false instead.
    	final FileInputStream in = new FileInputStream(filename);
        // Uses getDOMParser rather than the thread-local parser, so no reset follows.
        final DocumentBuilder parser = AsXmlUtils.getDOMParser();
        
        final InputSource inputSource = new InputSource(in);
        Document doc = null;
        try {
        	// A parse error is sent to FFDC and returns false with the container untouched; the
        	// stream is closed either way.
        	doc = parser.parse(inputSource);
        } catch (Exception e) {
        	FFDC.processException( e, CLASS_NAME, "469", this);
        	return false;
        } finally {
        	try {
        		in.close();
        	} catch (IOException ioe) {
        		// nothing more to do with the stream
        	}
        }
        Element root = doc.getDocumentElement();

        // Errors from fromElement return false without FFDC; because fromElement clears the
        // container first, it may then hold partial data.
        try {
            fromElement(root);
        }catch (Exception ex){
            return false;
        }finally {
            // dom cleanup...
            root = null;
        }

        return true;
    }

    public void fromElement(final Element thePacket) throws ProcessingException {
        // Clearing first means that anything the XML leaves out ends up cleared or at its fallback
        // value rather than keeping its earlier value.
        clear();
        
        // See if the nodes are namespace-aware as this affects how we
        // retrieve the element data 
        boolean mask = false;
        final String prefixName = thePacket.getPrefix(); 
        final String namespaceURI = thePacket.getNamespaceURI();
        // A non-empty prefix means the root tag is prefixed; e.g. prefix "ns" and tag
        // "ns:connector" give substring(3), which is "connector".
        if (prefixName!=null && prefixName.length() > 0)
        {
            mask = true;
        }
        
        final String rawTagName = thePacket.getTagName();
        String tagName = null;
        if (mask)
        {
            if (rawTagName.startsWith(prefixName))
            {
                tagName = rawTagName.substring(prefixName.length()+1);
            }
            else
            {
                tagName = rawTagName;
            }
        }
        else 
        {
            tagName = rawTagName;
        }
        
        // The root must be connector or adapter in any letter case; anything else fails with the
        // pretty-printed element in the message.
        if(!tagName.equalsIgnoreCase(Tag.CONNECTOR) && !tagName.equalsIgnoreCase(Tag.ADAPTER)) {
            throw new ProcessingException(Log.format(m_logger, "BEER_PACKET_FORMAT_ERROR", new Object[]{AsXmlUtils.elementToPrettyString(thePacket, false) }));
        }
        
        if(m_logger.isLoggable(Level.FINEST)) {
            Log.trace(m_logger, "EventPacket:\n {0}", new Object[]{AsXmlUtils.elementToPrettyString(thePacket, false) });
        }

        setName(thePacket.getAttribute(Tag.NAME));

        // If version not set or if setting invalid version,
        // let's drop an error as we can't process ;-)
        try {
            // A missing or empty version is rejected, and a non-numeric one becomes a
            // ProcessingException that wraps the NumberFormatException.
            String versionString = thePacket.getAttribute(Tag.VERSION);
            if (versionString == null || versionString.length() == 0){
                throw new ProcessingException(Log.format(m_logger, "BEER_PACKET_BUNDLE_VERSION_ERROR", new Object[] {  AsXmlUtils.elementToPrettyString(thePacket, false)}));
            }
            setVersion(Float.parseFloat(versionString));
        }catch (NumberFormatException nfe){
            throw new ProcessingException(Log.format(m_logger, "BEER_VERSION_FORMAT_ERROR"), nfe);
        }        

        // Get the timestamp, use format as per XML Schema dateTime datatype           
        final int nTimeElems = thePacket.getElementsByTagNameNS(namespaceURI,Tag.TIMESTAMP).getLength();
        // getElementsByTagNameNS searches all descendants, so timestamps inside bundles also
        // match; the loop keeps the first one whose parent is the root and leaves node null when
        // there is none.
        Node node=null;
        for(int i = 0; i < nTimeElems; i++) {
            // verify this node is a child of the root (connector or adapter) element
            node=thePacket.getElementsByTagNameNS(namespaceURI, Tag.TIMESTAMP).item(i);
            final Node parentNode=node.getParentNode();
            if (parentNode == thePacket) {
                break;
            }
            node=null;
        }

        String timestampString=null;
        try {
            // Cleared before reading so that every fallback path, and a parse failure, leaves the
            // flag false.
            bTimeIsFromEvent = false;
            // only set if record is found
            if (node != null && node.getFirstChild() != null) {
                timestampString = node.getFirstChild().getNodeValue();
                // This literal placeholder is replaced by the current time and is not counted as a
                // time from the event.
                if (timestampString.equals("$TIME_STAMP$")) 
                    m_timestamp = new Date();
                else {
                    m_timestamp = new Date(timestampString);
                    bTimeIsFromEvent = true;
                }
            }
            else {
                // With no direct timestamp child, or one without text, the current time is used.
                m_timestamp = new Date();
            }
        } catch(ParseException pe) {
            throw new ProcessingException(Log.format(m_logger, "BEER_DATE_FORMAT_ERROR", new Object[]{timestampString}), pe);
        }
        node=null;

        // Grab the system info,(system)                       
        final int nSysElems = thePacket.getElementsByTagNameNS(namespaceURI,Tag.SYSTEM).getLength();                       
        // The same direct-child search for system; a missing element or one without text gives
        // "-".
        for(int i = 0; i < nSysElems; i++) {
            // verify this node is a child of the root (connector or adapter) element
            node=thePacket.getElementsByTagNameNS(namespaceURI, Tag.SYSTEM).item(i);
            final Node parentNode=node.getParentNode();
            if (parentNode == thePacket) {
                break;
            }
            node=null;
        }

        if (node != null) {
            final Node firstChild=node.getFirstChild();
            if (firstChild != null) {
                setSystem(firstChild.getNodeValue());
            } else setSystem("-");
            node=null;
        } else setSystem("-");
        node=null;

        // Grab the log info,(loginfo)
        final int nLogInfoElems = thePacket.getElementsByTagNameNS(namespaceURI,Tag.LOGINFO).getLength();
        // The same direct-child search for loginfo, with the same "-" fallback.
        for(int i = 0; i < nLogInfoElems; i++) {
            // verify this node is a child of the root (connector or adapter) element
            node=thePacket.getElementsByTagNameNS(namespaceURI, Tag.LOGINFO).item(i);
            final Node parentNode=node.getParentNode();
            if (parentNode == thePacket) {
                break;
            }
            node=null;
        }

        if(node != null) {
            final Node lastChild=node.getFirstChild();
            if (lastChild != null) {
                setLoginfo(lastChild.getNodeValue());
            } else {
				setLoginfo("-");
			}
            node=null;
        } else
            setLoginfo("-");


        // Grab the type and version (type, version)
        // Version is easy, first let's do it
        final float version=getVersion();

        // Note the tag name for packet bundles
        final String bundleTag = (version < RepBundle.CONNECTOR_VERSION_2_2) ?  Tag.EVENT : Tag.CONNECTORBUNDLE;
        // Get the ConnectorType
        setType(getConnectorType(thePacket, version));

        // Here is where we will do something different depending on
        // the packet type.  We can have an "Event", "Action" or "Result"
        // at this level.  Any other type is ignored.
        if(Attributes.EVENT.equalsIgnoreCase(m_connectorType) ||
                Attributes.RESULT.equalsIgnoreCase(m_connectorType)) {

            // Extract the event elements
            final NodeList eventPacketBundles = thePacket.getElementsByTagNameNS(namespaceURI,bundleTag);
            // Event and Result bundles are searched in the root's own namespace at any depth; the
            // tag is event before 2.2 and connector-bundle from 2.2 on.
            final int len = eventPacketBundles.getLength();

            // Sanity check
            if (len <= 0) {
                // At least one bundle is required; an Event or Result packet with none fails here.
                throw new ProcessingException(Log.format(m_logger, "BEER_EVENT_BUNDLE_PARSE_ERROR", new Object[] { AsXmlUtils.elementToPrettyString(thePacket, false)}));
            }

            // Each bundle below goes through addPacketBundle with a null name, so actionNames gets
            // one null per bundle. The first add also rewrites the type in the exact case of
            // Attributes, e.g. "event" becomes "Event". At version exactly 1.0f every bundle is an
            // EventPacketBundle built with the connector name.
            if(m_logger.isLoggable(Level.FINEST)) {
                Log.trace(m_logger, "Event/Result packet has {0} event(s).", new Object[] {Integer.valueOf(len)});
            }

            // add all the event packet bundles at this point.
            // Version 1.0 bundles are built with the connector name
            for(int i = 0; i < len; i++)
                if(version == 1.0f) 
                    addPacketBundle(new EventPacketBundle((Element)eventPacketBundles.item(i), getName()));
                   
                else
                    if(Attributes.RESULT.equalsIgnoreCase(m_connectorType)) 
                        addPacketBundle(new ResultPacketBundle((Element)eventPacketBundles.item(i), version));
                
                    else addPacketBundle(new EventPacketBundle((Element) eventPacketBundles.item(i), version));
                
        } else if(Attributes.ACTION.equalsIgnoreCase(m_connectorType)) {
            // Action bundles are matched in any namespace, unlike event bundles; the tag is action
            // before 2.2.
            final String actionTag;
            if(version < RepBundle.CONNECTOR_VERSION_2_2) 
                actionTag = Tag.ACTION;
            else 
                actionTag = Tag.CONNECTORBUNDLE;

            // Extract the action elements
            final NodeList actionPacketBundles = thePacket.getElementsByTagNameNS("*",actionTag);
            final int len = actionPacketBundles.getLength();
            if(len <= 0) {
                throw new ProcessingException(Log.format(m_logger, "BEER_ACTION_BUNDLE_PARSE_ERROR", new Object[]{AsXmlUtils.elementToPrettyString(thePacket, false) }));
            }

            if(m_logger.isLoggable(Level.FINEST)) {
                Log.trace(m_logger, "Action packet has {0} action(s).", new Object[]{Integer.valueOf(len) });
            }

            // add all the action packet bundles at this point.
            for(int i = 0; i < len; i++) {
                // Added directly rather than through addPacketBundle, so the type read from the
                // XML keeps its case and each bundle's own name goes into actionNames.
                final ActionPacketBundle actionPacketBundle = new ActionPacketBundle((Element) actionPacketBundles.item(i), version);
                actionNames.add(actionPacketBundle.getName());
                m_packetBundles.add(actionPacketBundle);
            }
        }
    }

    /**
     * Every failure, including a ProcessingException from fromElement, is sent to FFDC and
     * rethrown wrapped with the packet text; the caller's parser is reset in all cases.
     */
    private void fromString(String xmlPacket, DocumentBuilder parser) throws ProcessingException {
        Document doc = null;
        Element thePacket = null;
        try {
            doc = parser.parse(new InputSource(new ByteArrayInputStream(xmlPacket.getBytes("UTF-8"))));
            thePacket = doc.getDocumentElement();
            fromElement(thePacket);
        } catch(Exception e) {
            FFDC.processException( e, CLASS_NAME, "655", this);
            throw new ProcessingException(Log.format(m_logger, "BEER_EVENT_PARSE_ERROR", new Object[]{xmlPacket}), e);
        } finally {
            parser.reset();
            parser = null;
            xmlPacket = null;
            doc = null;
            thePacket = null;
        }
    }
   
    public void fromStream(InputStream ios)  throws ProcessingException {
    	Document doc = null;

    	try {
    		doc = getDOMDocument(ios);
   		// The element is read only when a document came back; any exception from parsing or from
   		// fromElement is rethrown below under the stream error key.
   		if (doc != null) {
    			fromElement(doc.getDocumentElement());
   		}
    	} catch(Exception e) {
    		throw new ProcessingException(Log.format(m_logger, "BEER_EVENT_STREAM_PARSE_ERROR"), e);
    	} finally {
    		doc = null;
    	}
    }
    
    /**
     * Uses the thread-local parser; unlike the variant that takes a parser, failures are wrapped
     * with the packet text but not sent to FFDC.
     */
    public void fromString(String xmlPacket) throws ProcessingException {
        Document doc = null;

        try {
            doc = getDOMDocument(xmlPacket);
        	if (doc != null) {
                fromElement(doc.getDocumentElement());
            }
        } catch(Exception e) {
            throw new ProcessingException(Log.format(m_logger, "BEER_EVENT_PARSE_ERROR", new Object[]{xmlPacket}), e);
        } finally {
            doc = null;
        }
    }
    
    
    /**
     * The version goes back to defaultVersion, not zero, and both lists are emptied in place.
     */
    public void clear(){
    	
    	m_connectorName = null;
    	m_connectorVersion = defaultVersion;
    	m_connectorType = null;
    	m_system = null;
    	m_timestamp = null;
    	bTimeIsFromEvent = false;
    	m_loginfo = null;
    	m_packetBundles.clear();
    	actionNames.clear();
    }
}
