package com.ibm.wbe.model;

import com.ibm.wbe.bel.VerbalizationUtil;
import com.ibm.wbe.common.GUID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class RepBundle
	extends RepObject
	implements Serializable {

	/**
	 * This value must stay unchanged for serialized bundles to keep deserializing.
	 */
	static final long serialVersionUID = -564013967522065185L;

	public static final class CONNECTOR_QUEUE_TYPE
	{
		public static final int UNDEFINED	= 0;
		public static final int NORMAL		= 1;
		public static final int RELIABLE	= 2;
	}

	public static float CONNECTOR_VERSION_UNDEFINED = 0;
	public static float CONNECTOR_VERSION_2_0 = 2.0f;
	public static float CONNECTOR_VERSION_2_2 = 2.2f;
	public static float CONNECTOR_VERSION_6_2 = 6.2f;
	/**
	 * New and cleared bundles get this version. Bundles read from XML without a version get
	 * DEFAULT_CONNECTOR_VERSION instead.
	 */
	public static float CURRENT_CONNECTOR_VERSION = CONNECTOR_VERSION_6_2;
	public static float DEFAULT_CONNECTOR_VERSION = CONNECTOR_VERSION_2_2;

	/** @exclude
	 */
	public static final String[] CONNECTOR_QUEUE_TYPE_STRING = {
		"Undefined",		//$NON-NLS-1$
		"Normal",			//$NON-NLS-1$
		"Reliable"			//$NON-NLS-1$
	};

	@Deprecated
	public static final String CONNECTOR_TOUCHPOINT_CLOCK = "_Clock"; //$NON-NLS-1$
	@Deprecated
	public static final String CONNECTOR_TOUCHPOINT_TRACK = "_Watch"; //$NON-NLS-1$

	/** @exclude
	 */
	private AsVerbalizations m_fireVerbalizations = null;
	private float m_connectorVersion;
	private int m_queueType = CONNECTOR_QUEUE_TYPE.NORMAL;

	protected int m_connection;
	protected AsObjectList m_assetList;
	protected AsReference m_sourceRef;

	public static final class CONNECTION
	{
		public static final int NORMAL_CONNECT	= 0;
		public static final int CONNECT_FILE	= 1;
		public static final int CONNECT_FTP		= 2;
		public static final int CONNECT_HTTP	= 3;
		public static final int CONNECT_EMAIL	= 4;
		public static final int CONNECT_RDBMS	= 5;
		public static final int CONNECT_MQ		= 6;
		public static final int CONNECT_HUMAN	= 7;
		public static final int CONNECT_SOAP	= 8;
		public static final int CONNECT_TCP		= 9;
		public static final int CONNECT_QA		= 10;
		public static final int CONNECT_TURNAROUND	= 11;
		public static final int CONNECT_REST	= 12;
		public static final int CONNECT_EXTERNAL= 13;
		public static final int CONNECT_CLOCK	= 14;
		public static final int CONNECT_TRACK	= 15;
		public static final int QUANTITY_CONNECT= 16;
	}

	public static final String PROPERTY_CONNECT_ARRAY = "CONNECT_ARRAY"; //$NON-NLS-1$
	public static final String PROPERTY_CONNECT_CONCURRENT_ACTIONS = "CONNECT_CONCURRENT_ACTIONS"; //$NON-NLS-1$
	public static final String PROPERTY_CONNECT_FORMAT = "CONNECT_FORMAT"; //$NON-NLS-1$
	public static final String PROPERTY_CONNECT_FREQUENCY = "CONNECT_FREQUENCY"; //$NON-NLS-1$
	public static final String PROPERTY_CONNECT_PASSWORD = "CONNECT_PASSWORD"; //$NON-NLS-1$
	public static final String PROPERTY_CONNECT_TIMEOUT = "CONNECT_TIMEOUT"; //$NON-NLS-1$
	public static final String PROPERTY_CONNECT_USERNAME = "CONNECT_USERNAME"; //$NON-NLS-1$
	public static final String PROPERTY_CONNECT_VALIDATE = "CONNECT_VALIDATE"; //$NON-NLS-1$

	/** @exclude */
	public static final String PROPERTY_EMAIL_BCC = "EMAIL_BCC"; //$NON-NLS-1$
	public static final String PROPERTY_EMAIL_CC = "EMAIL_CC"; //$NON-NLS-1$
	public static final String PROPERTY_EMAIL_FROM = "EMAIL_FROM"; //$NON-NLS-1$
	/** @exclude */
	public static final String PROPERTY_EMAIL_REPLY = "EMAIL_REPLY"; //$NON-NLS-1$
	/** @exclude */
	public static final String PROPERTY_EMAIL_SUBJECT = "EMAIL_SUBJECT"; //$NON-NLS-1$
	/** @exclude */
	public static final String PROPERTY_EMAIL_SUBJECT_IS_NAME = "EMAIL_SUBJECT_IS_NAME"; //$NON-NLS-1$
	public static final String PROPERTY_EMAIL_TO = "EMAIL_TO"; //$NON-NLS-1$

	public static final String PROPERTY_FILE_DELETE = "FILE_DELETE"; //$NON-NLS-1$
	public static final String PROPERTY_FILE_DELIMIT = "FILE_DELIMIT"; //$NON-NLS-1$
	/** @exclude */
	public static final String PROPERTY_FILE_TAG_BEGIN = "FILE_TAG_BEGIN"; //$NON-NLS-1$
	public static final String PROPERTY_FILE_TAG_END = "FILE_TAG_END"; //$NON-NLS-1$
	/** @exclude */
	public static final String PROPERTY_FILE_FREQUNIT = "FILE_FREQUNIT"; //$NON-NLS-1$

	public static final String PROPERTY_HTTP_CONTENT_TYPE = "HTTP_CONTENT_TYPE"; //$NON-NLS-1$
	public static final String PROPERTY_HTTP_TRANSPORT = "HTTP_TRANSPORT"; //$NON-NLS-1$
	public static final String PROPERTY_HTTP_VERB = "HTTP_VERB"; //$NON-NLS-1$

	public static final String PROPERTY_MQ_CONTEXT_FACTORY_CLASS = "MQ_CONTEXT_FACTORY_CLASS"; //$NON-NLS-1$
	/**	@exclude */
	public static final String PROPERTY_MQ_MESSAGE_TYPE = "MQ_MESSAGE_TYPE"; //$NON-NLS-1$
	public static final String PROPERTY_MQ_QUEUE_NAME = "MQ_QUEUE_NAME"; //$NON-NLS-1$
	public static final String PROPERTY_MQ_QUEUE_TYPE = "MQ_QUEUE_TYPE"; //$NON-NLS-1$
	public static final String PROPERTY_MQ_SELECTOR = "MQ_SELECTOR"; //$NON-NLS-1$
	public static final String PROPERTY_MQ_TOPIC_FACTORY_NAME = "MQ_TOPIC_FACTORY_NAME"; //$NON-NLS-1$
	public static final String PROPERTY_MQ_URL = "MQ_URL"; //$NON-NLS-1$

	public static final String PROPERTY_ACTIVATION_SPEC_JNDI_NAME = "ACTIVATION_SPEC_JNDI_NAME"; //$NON-NLS-1$
	public static final String PROPERTY_ACTIVATION_SPEC_AUTH_ALIAS = "ACTIVATION_SPEC_AUTH_ALIAS"; //$NON-NLS-1$

	/**	@exclude */
	public static final String PROPERTY_CONNECT_AUTH_ALIAS = "CONNECT_AUTH_ALIAS"; //$NON-NLS-1$

	/**	@exclude */
	public static final String PROPERTY_OWNER_TIMEOUT = "OWNER_TIMEOUT"; //$NON-NLS-1$
	/**	@exclude */
	public static final String PROPERTY_OWNER_USERNAME = "OWNER_USERNAME"; //$NON-NLS-1$

	/**	@exclude */
	public static final String PROPERTY_RDBMS_PROCEDURE = "PROCEDURE"; //$NON-NLS-1$

	public static final String PROPERTY_RDBMS_PROCEDURE_PARAMETERS = "PROCEDURE_PARAMETERS"; //$NON-NLS-1$
	public static final String PROPERTY_RDBMS_SYNC_COLUMN = "RDBMS_SYNC_COLUMN"; //$NON-NLS-1$
	public static final String PROPERTY_RDBMS_TABLE = "RDBMS_TABLE"; //$NON-NLS-1$
	public static final String PROPERTY_RDBMS_UPDATE = "RDBMS_UPDATE"; //$NON-NLS-1$
	/**	@exclude */
	public static final String PROPERTY_RDBMS_UPDATE_INSERT = "RDBMS_UPDATE_INSERT"; //$NON-NLS-1$
	/**	@exclude */
	public static final String PROPERTY_RDBMS_WHERE = "RDBMS_WHERE"; //$NON-NLS-1$

	/**	@exclude */
	public static final String PROPERTY_SOAP_ACTION = "SOAP_ACTION"; //$NON-NLS-1$
	public static final String PROPERTY_SOAP_FAULT = "SOAP_FAULT"; //$NON-NLS-1$
	public static final String PROPERTY_SOAP_RPC = "SOAP_RPC"; //$NON-NLS-1$
	public static final String PROPERTY_SOAP_TRANSPORT = "SOAP_TRANSPORT"; //$NON-NLS-1$
	public static final String PROPERTY_SOAP_XMLNS_ = "SOAP_XMLNS_"; //$NON-NLS-1$
	public static final String PROPERTY_SOAP_ENDPOINT_ADDRESS = "SOAP_ENDPOINT_ADDRESS"; //$NON-NLS-1$
	public static final String PROPERTY_SOAP_ENDPOINT_JNDI_NAME = "SOAP_ENDPOINT_JNDI_NAME"; //$NON-NLS-1$

	public static final String PROPERTY_TCP_LEAVE_OPEN = "TCP_LEAVE_OPEN"; //$NON-NLS-1$
	public static final String PROPERTY_TCP_MINUTES_OPEN = "TCP_MINUTES_OPEN"; //$NON-NLS-1$
	public static final String PROPERTY_TCP_MONITOR_PORT = "TCP_MONITOR_PORT"; //$NON-NLS-1$

	public static final String PROPERTY_URL_DIRECTORY = "URL_DIRECTORY"; //$NON-NLS-1$
	public static final String PROPERTY_URL_FILE_PATTERN = "URL_FILE_PATTERN"; //$NON-NLS-1$
	public static final String PROPERTY_URL_HOST = "URL_HOST"; //$NON-NLS-1$
	public static final String PROPERTY_URL_PORT = "URL_PORT"; //$NON-NLS-1$
	/** @exclude */
	public static final String PROPERTY_URL_PROTOCOL = "URL_PROTOCOL"; //$NON-NLS-1$
	/** @exclude */
	public static final String PROPERTY_URL_REDIRECT = "URL_REDIRECT"; //$NON-NLS-1$

	/** @exclude */
	public static final String PROPERTY_XSLT_TEST = "XSLT_TEST"; //$NON-NLS-1$

	/** @exclude */
	public static final String PROPERTY_URL_DIRECTORY_EDITOR = "URL_DIRECTORY_EDITOR"; //$NON-NLS-1$

	public static final String FORMAT_PROPERTY_CALL = "CALL"; //$NON-NLS-1$
	public static final String FORMAT_PROPERTY_CBE = "CBE"; //$NON-NLS-1$
	public static final String FORMAT_PROPERTY_DELETE = "DELETE"; //$NON-NLS-1$
	public static final String FORMAT_PROPERTY_DELIMIT = "DELIMIT"; //$NON-NLS-1$
	public static final String FORMAT_PROPERTY_DOCUMENT = "document"; //$NON-NLS-1$
	public static final String FORMAT_PROPERTY_EMAIL = "EMAIL"; //$NON-NLS-1$
	public static final String FORMAT_PROPERTY_HTML = "HTML"; //$NON-NLS-1$
	public static final String FORMAT_PROPERTY_INFO = "INFO"; //$NON-NLS-1$
	public static final String FORMAT_PROPERTY_INSERT = "INSERT"; //$NON-NLS-1$
	public static final String FORMAT_PROPERTY_MIME = "MIME"; //$NON-NLS-1$
	public static final String FORMAT_PROPERTY_PACKET = "PACKET"; //$NON-NLS-1$
	public static final String FORMAT_PROPERTY_RPC = "rpc"; //$NON-NLS-1$
	public static final String FORMAT_PROPERTY_SELECT = "SELECT"; //$NON-NLS-1$
	public static final String FORMAT_PROPERTY_UPDATE = "UPDATE"; //$NON-NLS-1$
	public static final String FORMAT_PROPERTY_URL = "URL"; //$NON-NLS-1$
	public static final String FORMAT_PROPERTY_WBM = "WBM"; //$NON-NLS-1$
	public static final String FORMAT_PROPERTY_XSLT = "XSLT"; //$NON-NLS-1$

	public static final String HTTP_CONTENT_TYPE_PROPERTY_FORM = "application/x-www-form-urlencoded"; //$NON-NLS-1$
	public static final String HTTP_CONTENT_TYPE_PROPERTY_JSON = "text/json"; //$NON-NLS-1$
	public static final String HTTP_CONTENT_TYPE_PROPERTY_XML_UTF_8 = "text/xml;charset=utf-8";	//$NON-NLS-1$

	public static final String HTTP_TRANSPORT_PROPERTY_HTTP = "http"; //$NON-NLS-1$
	public static final String HTTP_TRANSPORT_PROPERTY_HTTPS = "https"; //$NON-NLS-1$

	public static final String HTTP_VERB_PROPERTY_DELETE = "DELETE"; //$NON-NLS-1$
	public static final String HTTP_VERB_PROPERTY_GET = "GET"; //$NON-NLS-1$
	public static final String HTTP_VERB_PROPERTY_POST = "POST"; //$NON-NLS-1$
	public static final String HTTP_VERB_PROPERTY_PUT = "PUT"; //$NON-NLS-1$

	public static final String MQ_QUEUE_TYPE_PROPERTY_JMS_QUEUE = "JMSQ"; //$NON-NLS-1$
	public static final String MQ_QUEUE_TYPE_PROPERTY_JMS_TOPIC = "JMS"; //$NON-NLS-1$

	/**  RepBundle constructor
	 */
	public RepBundle() {
		super();
		initialize();
	}

	/**
	 * Clone the bundle, copying the fire verbalizations, the reference list,
	 * the source reference and the connector settings.
	 * @return Object
	 */
	@Override
	public Object clone() {
		// The copies below give the clone its own verbalizations, reference list and source
		// reference. Edits to either bundle then do not show up in the other.
		RepBundle repBundle = (RepBundle)super.clone();
		// getFireVerbalizations returns a copy, and the setter stores what it is given. The clone
		// therefore never shares the container with this bundle.
		repBundle.setFireVerbalizations(
			getFireVerbalizations());

		repBundle.m_assetList = (AsObjectList)m_assetList.clone();
		repBundle.m_connection = m_connection;
		repBundle.m_sourceRef = (m_sourceRef != null) ?
			(AsReference)m_sourceRef.clone() : null;
		repBundle.m_connectorVersion = m_connectorVersion;
		repBundle.m_queueType = m_queueType;
		return repBundle;
	}

	public abstract RepFieldContainer newFieldContainer();

	/** Set the source reference
	 * @param source AsReference the source reference
	 */
	public void setSource(AsReference source) {
		// A null reference or one with an empty GUID is ignored and does not clear an existing
		// source; clearSource does that. The reference is cloned, so later changes by the caller
		// do not reach the bundle.
		if (source != null && !source.getGUID().isEmpty()) {
			m_sourceRef = (AsReference)source.clone();
			// The tag must match newSourceReference, which fromElement uses to read the source
			// back.
			m_sourceRef.setXmlTag("source-ref"); //$NON-NLS-1$
		}
	}

	/** Get the source reference
	 *	@return AsReference the source reference
	 */
	public AsReference getSource() {
		// When cloneOk() is false, the internal object is returned, and changes to it change this
		// bundle.
		return (m_sourceRef != null) ?
			(cloneOk() ? (AsReference)m_sourceRef.clone()
						: m_sourceRef)
			: (AsReference)null;
	}

	/** Clear the source reference
	 */
	public void clearSource() {
		m_sourceRef = null;
	}

	/** Write RepBundle to an XML element
	 * @param document Document
	 * @param node Element
	 */
	@Override
	public void toElement(Document document, Element node) {
		super.toElement(document, node);
		// NORMAL_CONNECT is the default, so it is left out of the XML. fromElement keeps
		// NORMAL_CONNECT when the attribute is absent.
		if (m_connection != CONNECTION.NORMAL_CONNECT) {
			AsXmlUtils.setAttribute(node, "connection",   //$NON-NLS-1$
								connectionToString(m_connection) );
		}
		if (m_assetList != null) {
			m_assetList.toXml(document, node);
		}
		if (m_sourceRef != null) {
			m_sourceRef.toXml(document, node);
		}
		// An undefined queue type writes no attribute, and fromElement reads a missing queue-type
		// as NORMAL.
		if (m_queueType != CONNECTOR_QUEUE_TYPE.UNDEFINED) {
			AsXmlUtils.setAttribute(node, "queue-type", queueTypeToString( m_queueType ) ); //$NON-NLS-1$
		}
	    // The connector version is always written, so a saved bundle reloads with its own version
	    // rather than the 2.2 default.
	    AsXmlUtils.setAttribute(
			node, "connector-version", Float.toString(m_connectorVersion) ); //$NON-NLS-1$
		if (m_fireVerbalizations != null) {
			m_fireVerbalizations.toXml(document, node);
		}
	}

	/** Read RepBundle from an XML element
	 * @param element Element
	 * @return Status
	 */
	@Override
	public int fromElement(Element element) {
		int status = super.fromElement(element);

		String connectionString = AsXmlUtils.getAttribute(element, "connection"); //$NON-NLS-1$
		if (connectionString != null) {
			m_connection = stringToConnection(connectionString);
		}

		// Map the system clock/watch touchpoints to their connection types
		if(m_connection==CONNECTION.NORMAL_CONNECT) {
			String touchpoint = getTouchpoint();
			if(isSystemName(touchpoint)) {
				// Touchpoint names match case-insensitively, so "_clock" and "_CLOCK" both become
				// CONNECT_CLOCK.
				if(touchpoint.equalsIgnoreCase(CONNECTOR_TOUCHPOINT_CLOCK)) {
					m_connection = CONNECTION.CONNECT_CLOCK;
				} else if(touchpoint.equalsIgnoreCase(CONNECTOR_TOUCHPOINT_TRACK)) {
					m_connection = CONNECTION.CONNECT_TRACK;
				}
			}
		}

		status |= m_assetList.fromElement(element, "com.ibm.wbe.model.AsReference"); //$NON-NLS-1$

		AsReference sourceRef = newSourceReference();

		// The source is taken only when the read returns 0. setSource also ignores a reference
		// with an empty GUID, so either case leaves m_sourceRef as it was before the read.
		if (sourceRef.fromXML(element) == 0) {
			setSource(sourceRef);
		}

		String connectorVersion = AsXmlUtils.getAttribute(
			element, "connector-version" ); //$NON-NLS-1$
		// A missing or unparsable connector-version is read as DEFAULT_CONNECTOR_VERSION (2.2),
		// not the CURRENT_CONNECTOR_VERSION (6.2) that initialize gives a new bundle. A file
		// written without the attribute therefore loads as a 2.2 connector.
		if ( connectorVersion.length()>0 ) {
			try {
				m_connectorVersion = Float.parseFloat(connectorVersion);
			} catch (NumberFormatException nfe) {
				m_connectorVersion = DEFAULT_CONNECTOR_VERSION;
			}
		} else {
			m_connectorVersion = DEFAULT_CONNECTOR_VERSION;
		}

		String queueType = AsXmlUtils.getAttribute( element, "queue-type" ); //$NON-NLS-1$
		if ( queueType.length()>0 ) {
			setConnectorQueue(stringToQueueType(queueType));
		} else {
			setConnectorQueue(CONNECTOR_QUEUE_TYPE.NORMAL);
		}

		// Fire verbalization
		setFireVerbalizations().fromElement(element);
		if (setFireVerbalizations().isEmpty()) {
			removeAllFireVerbalizations( false );
		}

		return status;
	}

	/** Remove a reference from the list
	 * @param guid GUID unique identifier
	 * @return boolean if item removed
	 */
	public boolean remove(GUID guid) {
		return m_assetList.remove(guid);
	}

	/** Remove a reference from the list
	 * @param name String item name
	 * @return boolean if item removed
	 */
	public boolean remove(String name) {
		return m_assetList.remove(name);
	}

	/** Remove all references
	 */
	public void removeAll() {
		m_assetList.removeAll();
	}

	/** Get a reference by GUID
	 * @param guid GUID unique identifier
	 * @return AsReference the reference (may be a clone!)
	 */
	public AsReference get(GUID guid) {
		AsReference ref = (AsReference)m_assetList.get(guid);
		// As with getSource, the stored reference itself is returned when cloneOk() is false.
		return (ref != null) ? (cloneOk() ? (AsReference)ref.clone()
											: ref)
			: (AsReference)null;
	}

	/** Get a read-only iterator for all entries
	 * @return Iterator all entries
	 */
	public Iterator iterator() {
		// Callers get a read-only iterator. internalIterator gives subclasses a modifiable one
		// over the same list.
		AsIterator it = new AsIterator(m_assetList);
		it.setReadOnly( true );
		return it;
	}
	protected Iterator internalIterator() {
		return new AsIterator(m_assetList);
	}

	/** Add a reference (clone)
	 * @param reference AsReference
	 */
	public void add(AsReference reference) {
		add(reference, true);
	}

	/** Add a reference (clone)
	 * @param reference AsReference
	 * @param setModTime boolean set modification time
	 */
	protected void add(AsReference reference, boolean setModTime) {
		// A copy is stored, so the caller's reference stays independent of the bundle.
		m_assetList.add((AsReference)reference.clone());
		if (setModTime) {
			setModificationTime();
		}
	}

	/** Get the number of objects in the list
	 * @return int object count
	 */
	public int getCount() {
		return m_assetList.size( );
	}

	/** Add reference to list of (plus assets referenced by the bundle)
	 * @param objectList AsObjectList referenced assets
	 */
	@Override
	public void getReferenceList(AsObjectList objectList) {
		super.getReferenceList(objectList);
		// The unique adds keep a reference that is both listed and the source from appearing
		// twice.
		objectList.addAllUnique(m_assetList);
		if (m_sourceRef != null) {
			objectList.addUnique(m_sourceRef);
		}
	}

	/** Check for references
	 * @param guid GUID reference to check for
	 * @return boolean if found
	 */
	@Override
	public boolean isReferenced(GUID guid) {
		if (super.isReferenced(guid)) {
			return true;
		}
		if (m_sourceRef != null && m_sourceRef.isReferenced(guid)) {
			return true;
		}
		return m_assetList.isReferenced(guid);
	}

	/** Fixup reference stubs
	 * @param repository AsAssetContainer container
	 * @return boolean ref stubs replaced
	 */
	@Override
	protected boolean fixupReferences(AsAssetContainer repository) {
		boolean changesMade = false;
		Iterator it = m_assetList.iterator();
		AsReference ref = null;
		while (it.hasNext()) {
			ref = (AsReference)it.next();
			// Changes are combined with |= rather than ||, so every reference is fixed up even
			// after one has already reported a change.
			changesMade |= ref.fixupReferences(repository);
		}
		if (m_sourceRef != null) {
			changesMade |= m_sourceRef.fixupReferences(repository);
		}
		return changesMade;
	}

	/** Replace references with same GUID with new GUID
	 * @param oldGUID GUID old GUID
	 * @param newGUID GUID new GUID
	 * @param newName String new name
	 * @return boolean changes made
	 */
	@Override
	public boolean replaceReferencedGUID(GUID oldGUID, GUID newGUID, String newName ) {
		boolean changesMade = super.replaceReferencedGUID(oldGUID, newGUID, newName);

		if (m_sourceRef != null) {
			changesMade |= m_sourceRef.replaceReferencedGUID(oldGUID, newGUID, newName);
		}

		// As in fixupReferences, |= makes sure the source and every listed reference are updated,
		// not only the first match.
		changesMade |= m_assetList.replaceReferencedGUID(oldGUID, newGUID, newName);

		return changesMade;
	}

	/**
	 * Shared by the constructor and clear(), so a cleared bundle looks like a new one: 6.2
	 * version, normal queue and normal connection.
	 */
	private void initialize() {
		m_fireVerbalizations = null;
		m_assetList = new AsObjectList();
		m_assetList.setXmlTag("references"); //$NON-NLS-1$
		m_sourceRef = null;
		m_connection = CONNECTION.NORMAL_CONNECT;
		m_connectorVersion = CURRENT_CONNECTOR_VERSION;
		m_queueType = CONNECTOR_QUEUE_TYPE.NORMAL;
	}

	/** Clear object
	 */
	@Override
	public void clear() {
		super.clear();
		initialize();
	}

	/**
	 * Use this method to get the connection property.
	 * @return int
	 */
	public int getConnection() {
		return m_connection;
	}

	/**
	 * Use this method to set the connection property.
	 * @param connection int
	 */
	public void setConnection(int connection) {
		m_connection = connection;
	}

	/** Convert a string to a CONNECTION constant
	 * @param string String
	 * @return int CONNECTION constant
	 */
	public static int stringToConnection(String string) {
		// The loop relies on QUANTITY_CONNECT being one past the last constant. A new connection
		// type must go before it and also get a case in connectionToString, or it can never be
		// parsed. The match ignores case, so "HTTP" gives 3. The empty string matches
		// NORMAL_CONNECT because connectionToString(0) returns "". The argument must not be null.
		for (int connection = CONNECTION.NORMAL_CONNECT;
			connection != CONNECTION.QUANTITY_CONNECT;
			connection++) {
			if (string.compareToIgnoreCase(connectionToString(connection)) == 0) {
				return connection;
			}
		}
		return CONNECTION.NORMAL_CONNECT;
	}

	/** Convert a CONNECTION constant to a string
	 * @param connection int CONNECTION constant
	 * @return String
	 */
	public static String connectionToString(int connection) {
		switch (connection) {
				case CONNECTION.CONNECT_FILE:
					return "file"; //$NON-NLS-1$
				case CONNECTION.CONNECT_FTP:
					return "ftp"; //$NON-NLS-1$
				case CONNECTION.CONNECT_HTTP:
					return "http"; //$NON-NLS-1$
				case CONNECTION.CONNECT_EMAIL:
					return "email"; //$NON-NLS-1$
				case CONNECTION.CONNECT_RDBMS:
					return "rdbms"; //$NON-NLS-1$
				case CONNECTION.CONNECT_MQ:
					return "mq"; //$NON-NLS-1$
				case CONNECTION.CONNECT_HUMAN:
					return "human"; //$NON-NLS-1$
				case CONNECTION.CONNECT_SOAP:
					return "soap"; //$NON-NLS-1$
				case CONNECTION.CONNECT_TCP:
					return "tcp"; //$NON-NLS-1$
				case CONNECTION.CONNECT_QA:
					return "qa"; //$NON-NLS-1$
				case CONNECTION.CONNECT_TURNAROUND:
					return "turnaround"; //$NON-NLS-1$
				case CONNECTION.CONNECT_REST:
					return "rest"; //$NON-NLS-1$
				case CONNECTION.CONNECT_EXTERNAL:
					return "external"; //$NON-NLS-1$
				case CONNECTION.CONNECT_CLOCK:
					return "clock"; //$NON-NLS-1$
				case CONNECTION.CONNECT_TRACK:
					return "track"; //$NON-NLS-1$
				default :
					return ""; //$NON-NLS-1$
		}
	}
	
	/**
	 * Check if the queue type is within a valid range.
	 * @param queueType int
	 * @return boolean
	 */
	public static boolean isValidQueueType(int queueType) {
		return ((queueType >= 0) && 
				(queueType < CONNECTOR_QUEUE_TYPE_STRING.length));
	}

	/** Convert a connector queue type int to a string
	 * @param queueType int
	 * @return String a connector queue type
	 */
	public static String queueTypeToString(int queueType) {
		// An out-of-range value such as 5 or -1 is written as "Undefined" instead of throwing.
		if(!isValidQueueType(queueType))
			return CONNECTOR_QUEUE_TYPE_STRING[0];
		return CONNECTOR_QUEUE_TYPE_STRING[queueType];
	}

	/** Convert a string to a connector queue type
	 *	@param typeString String
	 *	@return int 0=undefined, 1=normal, 2=reliable
	 */
	public static int stringToQueueType(String typeString) {
		// Unlike stringToConnection, this match is case-sensitive: "Reliable" gives 2 but
		// "reliable" gives 0 (undefined). Null and unknown strings also give 0.
		if(null == typeString) {
			return 0;
		}
		int count = CONNECTOR_QUEUE_TYPE_STRING.length;

		for(int i = 0; i < count; ++i) {
			if(typeString.equals(CONNECTOR_QUEUE_TYPE_STRING[i]))
				return i;
		}

		return 0;
	 }

	/**
	 * This method allows access to the connector version set for
	 * this bundle.
	 * @return float
	 */
	public float getConnectorVersion() {
		return m_connectorVersion;
	}

	/**
	 * Set the connector version for this bundle.
	 *
	 * @param version float
	 */
	public void setConnectorVersion(float version) {
		m_connectorVersion = version;
	}

	/**
	 * Set the connector queue type.  Values outside the valid range
	 * set the type to undefined.
	 *
	 * @param queueType int 0=undefined, 1=normal, 2=reliable
	 */
	public void setConnectorQueue(int queueType) {
		// Uses the same range as isValidQueueType, so the stored value is always a valid index
		// into CONNECTOR_QUEUE_TYPE_STRING.
		if(queueType >= 0 && queueType < CONNECTOR_QUEUE_TYPE_STRING.length ) {
			m_queueType = queueType;
		} else {
			m_queueType = CONNECTOR_QUEUE_TYPE.UNDEFINED;
		}
	}

	/**
	 * This method allows access to the connector queue type set for
	 * this bundle.
	 * @return int
	 */
	public int getConnectorQueue() {
		return m_queueType;
	}


   /**  Create an empty source reference with the source-ref XML tag
	 *
	 * @return the created AsReference instance
	 */
	private AsReference newSourceReference() {
		AsReference ref = new AsReference();
		ref.setXmlTag("source-ref");
		return ref;
	}

	/** Get an iterator for all fire verbalization by locale
	 * @return Iterator an iterator of VerbalizedTerms
	 */
	public Iterator fireVerbalizationIterator() {
		return setFireVerbalizations().iterator();
	}

	/** Get a list of the properties in the action verbalization in order
	 * @return ArrayList<String> list of properties in action verbalization
	 */
	public ArrayList<String> getFireVerbalizationArguments() {
		return getFireVerbalizationArguments(Locale.getDefault());
	}

	/** Get a list of the properties in the action verbalization in order
	 * @return ArrayList<String> list of properties in action verbalization
	 */
	public ArrayList<String> getFireVerbalizationArguments(Locale locale) {
		String fireVerbalization = getFireVerbalization(locale);
		ArrayList<String> argumentNames = new ArrayList<String>();
		if(null != fireVerbalization) {
			String []argParts;
			int iStart;
			int iEnd;
			// Placeholders have the form {index,name}. "Send {0,order} to {1,customer}" gives
			// [order, customer], and "{2,x}" alone gives [null, null, x]. A placeholder without
			// exactly one comma, such as "{0}", is skipped. An unclosed '{' ends the scan.
			for(int iVerbalization = 0; iVerbalization < fireVerbalization.length(); ) {
				iStart = fireVerbalization.indexOf('{', iVerbalization);
				if(0 > iStart) {
					break;
				}
				++iStart;
				iEnd = fireVerbalization.indexOf('}', iStart);
				if(0 > iEnd) {
					break;
				}
				argParts = fireVerbalization.substring(iStart, iEnd).split(",");
				try {
					if(2 == argParts.length) {
						// Integer.parseInt does not trim, so "{ 1,x}" throws and is skipped. The
						// name part is kept exactly as written, spaces included.
						int iArg = Integer.parseInt(argParts[0]);
						// A negative index never grows the list, because it is below the size, and
						// the check below keeps it from being stored.
						while(iArg >= argumentNames.size()) {
							argumentNames.add(null);
						}
						if(0 <= iArg) {
							argumentNames.set(iArg, argParts[1]);
						}
					}
				}
				catch (NumberFormatException nfe) {
					// skip arguments whose index is not a number
				}
				finally {
					// The scan always resumes after the closing brace, including when the index
					// failed to parse. This keeps the loop moving forward.
					iVerbalization = iEnd + 1;
				}
			}
		}
		return argumentNames;
	}

	/** Get the action verbalization for the default locale
	 * @return String action verbalization for the default locale
	 */
	public String getFireVerbalization() {
		return getFireVerbalization(Locale.getDefault());
	}

	/** Get the action verbalization for a particular locale
	 * @return String action verbalization for a particular locale
	 */
	public String getFireVerbalization(Locale locale) {
		// Looks up the best-matching locale, not an exact one. Null means no verbalization
		// matches.
		if( null != m_fireVerbalizations ) {
			AsVerbalizations.VerbalizationTerms terms = m_fireVerbalizations.get(getFireVerbalizationMatch(locale));
			if (terms != null) {
				return terms.mainText;
			}
		}
		return null;
	}

	/** Returns the fire verbalization locale which matches the given locale
	 * directly, or best-matches
	 *
	 * @param tryLocale Locale Verbalization to match
	 *
	 * @return Locale Best match locale, or null if none
	 */
	protected Locale getFireVerbalizationMatch(Locale tryLocale) {
		if (m_fireVerbalizations != null) {
			return m_fireVerbalizations.match(tryLocale);
		} else {
			return null;
		}
	}

	/** Returns true if any verbalization exists
	 **/
	@Override
	public boolean isAnyVerbalization() {
		return super.isAnyVerbalization() ||
		(null != m_fireVerbalizations && 0 < m_fireVerbalizations.size());
	}

	/** is a fire verbalization defined for default locale?
	 */
	public boolean isFireVerbalization() {
		return isFireVerbalization(Locale.getDefault());
	}

	/** is a fire verbalization defined for given locale?
	 * @param locale Locale Locale to look for
	 */
	public boolean isFireVerbalization(Locale locale) {
		return (getFireVerbalizationMatch(locale) != null);
	}

	/** Remove all fire verbalizations
	 */
	public void removeAllFireVerbalizations( ) {
		removeAllFireVerbalizations(true);
	}

	/** Remove all fire verbalizations
	 */
	public void removeAllFireVerbalizations( boolean setModTime ) {
		// The modification time moves only when there was something to remove.
		if (setModTime && m_fireVerbalizations != null) {
			setModificationTime();
		}
		m_fireVerbalizations = null;
	}

	/** Remove fire verbalization for default locale
	 */
	public boolean removeFireVerbalization( ) {
		return removeFireVerbalization(Locale.getDefault());
	}

	/** Remove fire verbalization for given locale
	 * @param locale Locale Locale to remove
	 */
	public boolean removeFireVerbalization(Locale locale) {
		if (m_fireVerbalizations != null) {
			return m_fireVerbalizations.remove(locale);
		} else {
			return false;
		}
	}

	/** Set fire verbalization for default locale
	 * @param text String verbalization text
	 */
	public boolean setFireVerbalization( String text ) {
		return setFireVerbalization(Locale.getDefault(), text, true);
	}

	/** Set fire verbalization for a given locale
	 * @param locale Locale Locale to set
	 * @param text String verbalization text
	 */
	public boolean setFireVerbalization( Locale locale, String text ) {
		return setFireVerbalization(locale, text, true);
	}

	/** Set fire verbalization for a given locale
	 * @param locale Locale Locale to set
	 * @param text String verbalization text
	 * @param setModTime boolean
	 */
	public boolean setFireVerbalization( Locale locale, String text, boolean setModTime ) {
		// Null or empty text removes the verbalization for the locale. That path does not update
		// the modification time.
		if( text != null && text.length() > 0 ) {
			AsVerbalizations.VerbalizationTerms terms = setFireVerbalizations().get(locale);
			if (terms == null) {
				terms = setFireVerbalizations().new VerbalizationTerms();
			} else if (text.equals(terms.mainText)) {
				return false;
			}
			terms.mainText = text;
			if (!setFireVerbalizations().put(locale, terms)) {
				return false;
			}
			if (setModTime) {
				setModificationTime();
			}
			return true;
		} else {
			return removeFireVerbalization(locale);
		}
	}

	/** Return a copy of the fire verbalizations
	 **/
	public AsVerbalizations getFireVerbalizations( )
	{
		// Returns a copy, so changes by the caller do not reach the bundle. The protected
		// no-argument overload gives access to the live container.
		return (null != m_fireVerbalizations)?((AsVerbalizations)(m_fireVerbalizations.clone())):null;
	}

	/** Replace the fire verbalizations
	 **/
	public void setFireVerbalizations( AsVerbalizations fireVerbalizations ) {
		// The tag is forced so a replaced container is written under the same element name that
		// the lazily created one uses.
		if( null != fireVerbalizations ) {
			fireVerbalizations.setXmlTag("action-verbalizations"); //$NON-NLS-1$
		}
		m_fireVerbalizations = fireVerbalizations;
	}


	/** @exclude
	 * Returns the fire verbalizations, creating them if needed, for
	 * internal modification
	 **/
	protected AsVerbalizations setFireVerbalizations( ) {
		// This no-argument overload is the one that creates the container on demand. Calling it
		// always leaves m_fireVerbalizations non-null.
		if( null == m_fireVerbalizations ) {
			m_fireVerbalizations = new AsVerbalizations();
			m_fireVerbalizations.setXmlTag( "action-verbalizations" ); //$NON-NLS-1$
		}
		return m_fireVerbalizations;
	}

	/** Set the fire verbalizations according to the standard algorithm
	 * @param assetContainer an AsAssetContainer.
	 **/
	public boolean setFireVerbalizationDefault( AsAssetContainer assetContainer, Locale locale )
	{
		return setFireVerbalizationDefault(assetContainer, locale, true);
	}

	/** Set the fire verbalizations according to the standard algorithm
	 * @param assetContainer an AsAssetContainer.
	 **/
	public boolean setFireVerbalizationDefault( AsAssetContainer assetContainer, boolean setModTime )
	{
		return setFireVerbalizationDefault(assetContainer, Locale.getDefault(), setModTime);
	}

	/** Set the fire verbalizations according to the standard algorithm
	 * @param assetContainer an AsAssetContainer.
	 **/
	public abstract boolean setFireVerbalizationDefault( AsAssetContainer assetContainer,
			Locale locale, boolean setModTime );

	/** Set the name verbalizations according to the standard algorithm.
	 *
	 * @param locale
	 * @param setModTime boolean
	 * @return boolean true if changes made
	 */
	@Override
	public boolean setVerbalizationDefault( Locale locale, boolean setModTime ) {
		boolean changed = super.setVerbalizationDefault(locale, setModTime);
		// A name verbalization that already exists for the locale is kept. Only a missing one is
		// filled with the default.
		if(!isNameVerbalization(locale)) {
			changed |= setNameVerbalization(
				locale, VerbalizationUtil.getInstance().makeDefaultNameVerbalization(getName(), locale),  setModTime );
		}
		return changed;
	}

}
