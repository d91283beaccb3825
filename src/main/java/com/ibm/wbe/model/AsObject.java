package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.model.AsVerbalizations.VerbalizationTerms;
import com.ibm.wbe.utils.DOMWriter;
import com.ibm.wbe.utils.Localiser;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.Locale;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * The top level class for all assets.
 * All of these objects can be persisted in an XML format.
 * <p>
 */
public abstract class AsObject implements IAsObject, Cloneable, Serializable {
	
	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	static final long serialVersionUID = -9064423300840653658L;
		
	/* Useful prime for generating high quality hashCodes */
	private final static int PRIME_HASH = 1000003;	
	
	/**
	 * Lookup modes for looking up parent objects
	 */
    public class LookupMode {
    	// Lookup parent object be sibling
    	public static final int BySibling = 0;
    	
    	// Lookup parent object be child
    	public static final int ByChild = 0;
    }
    
	/**
	 * Reserved prefix for system assets.  The first character of a name
	 * is the system prefix character if it is a system asset.  Normal
	 * assets shall not start with this character.
	 */
	public static final char SYSTEM_PREFIX = '_';

	/**
	 * Invalid characters in names
	 */
	private static String illegalNameString = "!#$%&'()*+,-./:;<=>?@[\"\\]^`{|}~";

	/**
	 * Flag indicates we can support the clone() method
	 */
	private static boolean m_cloneOk;
	
	static {
		// The property is read once, when the class loads. If it is absent, cloning is allowed.
		// Boolean.valueOf yields true only for "true" in any case, so any other value disables it.
		String value = System.getProperty("as.director.clone");
		m_cloneOk  = (value != null) ? Boolean.valueOf(value) : true;
	}

	/**
	 * Debug flag.
	 */
	protected final static boolean DEBUG = false;

    /** directs logs to the proper file. */
    private final static Logger m_logger = Logger.getLogger(AsObject.class 
            .getName(), "com.ibm.wbe.model.messages");
    
	/**
	 * Externalized Strings
	 */
	protected static Localiser LOCALISER = new Localiser(
	        "com.ibm.wbe.model.strings");


	/**
     * Asset name.
     */
	private String m_name = null;
    /**
     * Asset description.
     */
    private String m_description = null;
    /**
     * Asset name verbalizations.
     */
    private AsVerbalizations m_nameVerbalizations = null; 
    /**
     * XML tag corresponding to this object.
     */
    private String m_xmlTag = null;

    /**
     * Thread local document parser.
     */
    private static ThreadLocal<?> parserTL =
    	new ThreadLocal<Object>() {
    		// Each thread gets its own builder because a DocumentBuilder must not be shared
    		// between threads. If the factory cannot create one, this returns null, and so does
    		// getDocumentBuilder on that thread.
    		protected Object initialValue(){
    			DocumentBuilder docBuilder = null;
    			try {
                    DocumentBuilderFactory docFactory = DocumentBuilderFactory
                            .newInstance();
                    docFactory.setIgnoringElementContentWhitespace(true);
                    docFactory.setNamespaceAware(true);
                    // Do not resolve external entities or DTDs
                    try {
                        // Turning off external general and parameter entities and external DTD
                        // loading keeps parsing from fetching outside content. A parser that does
                        // not know a feature keeps its own defaults.
                        docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    } catch (ParserConfigurationException e) {
                        // Features not supported by this parser; keep its defaults
                    }
					docBuilder = docFactory.newDocumentBuilder();
    			} catch (ParserConfigurationException e) {
                    FFDC.processException( e,  AsObject.class.getName(),
                    			"097", this);
    			}
    			return docBuilder;
    			}
    		};

	/**
	 * Constructor.
	 * <p>
	 */
	public AsObject() {
		// Initialize common attributes
		m_name = "";
		// Both start as "", so the assertion in toElement holds and toXml can detect an unset tag.
		m_xmlTag = "";
	}

	/**
     * Clears the object's attributes.
     */
	public void clear() {
		// Clear all attributes
		m_name = "";
		// The XML tag is not cleared, so the object keeps its element name.
		m_description = null;
		m_nameVerbalizations = null;
	}
	/**
	 * Returns true if this type of objects supports clone().
	 */
	public static boolean cloneOk( ) {
		return m_cloneOk;
	}
	
	/**
	 * Sets flag indicating if subsequent instances of this type supports clone().
	 */
	public static boolean  setCloneOk(boolean val) {
		boolean bPrev = m_cloneOk;
		m_cloneOk  = val;
		return bPrev;
	}
	/**
	 * Returns the field references (if any) in this object.
	 * <p>
	 * @return	a new reference list
	 */
	public AsObjectList getFieldReferences() {
		// Create a new empty reference list
		AsObjectList list = new AsObjectList();
		// Subclasses override the list-filling overload. This one always returns a new list, which
		// is empty by default.
		getFieldReferences(list);
		return list;
	}

	/**
	 * Fills the specified list with the field references of this object.
	 * By default, no references are returned.  Override this method if this object
	 * contains one or more references.
	 * <p>
	 * @param objectList	the list which is filled
	 */
	public void getFieldReferences(AsObjectList objectList) {
		// No references by default
	}
	/**
	 * Returns the references (if any) in this object.
	 * <p>
	 * @return	a new reference list
	 */
	public AsObjectList getReferenceList() {
		// Create a new empty reference list
		AsObjectList list = new AsObjectList();
		getReferenceList(list);
		return list;
	}

	/**
	 * Fills the specified list with a list of referenced assets by this object.
	 * By default, no references are returned.  Override this method if this object
	 * contains one or more references.
	 * <p>
	 * @param objectList	the list which is filled
	 */
	public void getReferenceList(AsObjectList objectList) {
		// No references by default
	}

	/**
	 * Return true if a reference to the specified guid exists
	 * within this asset. None by default.
	 * @param guid		the guid of the asset to query
	 * @return     true	- if a reference to this asset exists, or false.
	 */
	public boolean isReferenced(GUID guid) {
		return false;
	}

	/**
	 * Fix up references contained within this object.
	 * Returns true if a reference was fixed; nothing is fixed by default.
	 * @param assetContainer - the asset container to use for reference resolution
	 */
	protected boolean fixupReferences(AsAssetContainer assetContainer) {
		return false;
	}
	/**
	 * Replace references to the specified GUID.
	 * @param oldGUID  -- old GUID
	 * @param newGUID  -- new GUID
	 * @param newName  -- new name
	 * @return whether a replacement was made
	 */
	public boolean replaceReferencedGUID( GUID oldGUID, GUID newGUID, String newName ) {
		return false;
	}
	
	/**
	 * Replace references to the specified GUID.
	 * @param oldGUID  -- old GUID
	 * @param newGUID  -- new GUID
	 * @return whether a replacement was made
	 */
	public boolean replaceReferencedGUID( GUID oldGUID, GUID newGUID ) {
		// An empty string is passed as the new name.
		return replaceReferencedGUID( oldGUID, newGUID, "" );
	}

	/**
	 * Objects supporting a clone method shall override this.
	 * 
	 * @return	a new copy of the object
	 */
	public Object clone() {
		try {
			// Clone this using the superclass method
			AsObject asObject = (AsObject) super.clone();
			// Now copy all the attributes manually
			asObject.m_xmlTag = m_xmlTag;
			asObject.m_name = m_name;
			asObject.m_description = m_description;
			// The clone gets its own AsVerbalizations container, because getNameVerbalizations
			// returns a clone. Changing verbalizations on one object therefore does not change the
			// other's container.
			asObject.setNameVerbalizations(getNameVerbalizations());
			return asObject;
		} catch (CloneNotSupportedException e) {
			/* Should never reach here */
			FFDC.processException(e,AsObject.class.getName(),"164",this);
			return null;
		}
	}
	/**
	 * Transfers this object to an XML element of the specified document
	 * as a child of the specified parent element.
	 * The parent element is assumed to be an element of the
	 * same document.
	 */
	@Override
	public void toXml(Document document, Element parentElem) {
		// Check we have a tag to describe this object in XML
		if (getXmlTag() == null || getXmlTag().length() == 0)
		{
			Log.severe(m_logger, "BEER_OBJECT_XML_TAG_NOT_SET_ERROR");
			setXmlTag("UNDEFINED");
		}

		// Create the tag
		Element elem = document.createElement(getXmlTag());
		parentElem.appendChild(elem);

		toElement(document, elem);
	}
	/**
	 * Transfers the contents of this object from XML.
	 * The sub-elements expected to exist within the specified element in
	 * reference by name (via getXmlTag())
	 * <p>
	 * @param 	element	the XML document element containing values
	 * @return	the fromElement result of the matching child,
	 *				1 - no child elements
	 *				2 - no tag set or no matching child
	 */
	public int fromXML(Element element) {
		if (getXmlTag().length() == 0)
		{
			Log.severe(m_logger, "BEER_OBJECT_XML_TAG_ERROR");
            return (2);
		}

		// There should be an element with the specified tag name
		NodeList children = element.getChildNodes();
		int i, count = children.getLength();

		if (count == 0)
		{
            return (1);
		}

		// Only direct children are searched. The first child with a matching tag wins, and its
		// fromElement result is returned.
		for (i=0;i<count;i++)
		{
			if (!(children.item(i) instanceof Element)) continue;
			Element childEl = (Element)children.item(i);

			// Look for the right object
			if (getXmlTag().equals(childEl.getTagName())) {

				// Transfer from element
                return (fromElement(childEl));
			}
		}

        return (2);
	}
	/**
	 * Transfers the contents of an object from a String representation.
	 * @param 	xmlContent	the String representation to convert
	 * @return	the fromElement result, or 2 if the string is empty
	 *			or cannot be parsed
	 */
	public int fromString(String xmlContent)
	{
		// Check for empty string
		if (xmlContent.length() == 0)
		{
			Log.warning(m_logger, "BEER_XML_CONTENT_EMPTY_ERROR");
            return (2);
		}

		// Parse the document
		Document doc = parseXmlString(xmlContent);

		// Document parse successful ?
		if (doc == null)
		{
			Log.severe(m_logger, "BEER_XML_CONTENT_PARSE_ERROR");
            return (2);
		}

		// Process the element within
		int rval = fromElement(doc.getDocumentElement());

		doc = null;
		return (rval);
	}
	/**
	 * Transfers this object to an XML element of the specified document.
	 */
	@Override
	public void toElement(Document document, Element element) {
		assert (m_name != null);
		if (m_name.length() > 0)
		{
			element.setAttribute("name", m_name);
		}
		// A null description and an empty one both write nothing. After reading back, the field is
		// null either way, and getDescription returns "".
		if ((m_description != null) && (m_description.length() > 0))
		{
			Element descEl = document.createElement("description");
			element.appendChild(descEl);
			Text descText = document.createTextNode(m_description);
			descEl.appendChild(descText);
		}
		if( m_nameVerbalizations != null )
		{
			m_nameVerbalizations.toXml(document, element);
		}
	}
	/**
	 * Transfers this object from the specified element
	 * as a sub-element.
	 * This must be overridden if a subclass contains more than name
	 * and the default XML element tagging is changed.
	 * <p>
	 * @return	0 on success, 2 if the element is null
	 */
	@Override
	public int fromElement(Element element) {
		// The null check applies to direct callers. fromString always passes a parsed document's
		// root element.
		if (element == null)
		{
            return (2);
		}
		// Clearing first stops a description or verbalizations from an earlier state surviving
		// when the element lacks them. clear() leaves the XML tag alone, and the next line
		// overwrites it from the element.
		clear();

		// Save the XML tag for this element as the object's tag (may have been overridden)
		setXmlTag(element.getTagName());

		// Get attributes
		m_name = AsXmlUtils.getAttribute(element, "name").trim();

		Element desc = AsXmlUtils.getFirstChild(element, "description");
		if (desc != null)
		{
			// The description is expected as a single text node. An empty description element has
			// no first child, so the description stays null after clear().
			Text descText = (Text)desc.getFirstChild();
			if (descText != null)
			{
				setDescription(descText.getNodeValue());
			}
		}
				
		// setNameVerbalizations() creates the container if needed before reading into it. If the
		// element held no verbalizations, the empty container is dropped. This keeps toElement
		// from writing an empty name-verbalizations element, and keeps equals and hashCode
		// matching an object that never had any.
		setNameVerbalizations().fromElement(element);
		if( m_nameVerbalizations.isEmpty() )
		{
			m_nameVerbalizations = null;
		}

        return 0;
	}
	/**
	 * Parses the specified XML string to an XML Document.
	 * Returns null if parsing fails.
	 */
	private Document parseXmlString(String xmlContent) {
		DocumentBuilder parser = getDocumentBuilder();
		try {
			// Because the input is a character stream, the string is already decoded. Any encoding
			// named in an XML declaration inside it is not used for decoding.
			return (parser.parse(new InputSource(new StringReader(xmlContent))));
		} catch (Exception e) {
			FFDC.processException(e, AsObject.class.getName(),
					"302", this);
		}
		return (null);
	}
	/**
	 * Sets the name.<p>
	 *	NOTE: No name checking.
	 * @param	name	the new name
	 * @return	true
	 */
	public boolean setName(String name) {
		m_name = name;

		return (true);
	}

	/**
	 * @return the object's description
	 */
	public String getDescription() {
		if (m_description == null) {
			return "";
		} else {
			return (m_description);
		}
	}
	
	/**
	 * Sets the object's description.
	 * The original description is returned.
	 * <p>
	 * @param	 newDescription	the new description
	 * @return	 The old description.
	 */
	public String setDescription(String newDescription) {
		String oldDesc = m_description;
		m_description = newDescription;
		if (oldDesc == null) {
			return "";
		} else {
			return (oldDesc);
		}
	}
	/**
	 * Returns the name.
	 * @return     the name
	 */
	@Override
	public String getName() {
		return m_name;
	}
    /**
     * Checks if the name is valid. If an invalid character is 
     * found its position is returned.
     * 
     * @return invalid character position in the name, -1 if name is ok
     */
	public int findNameInvalid() {
		return findNameInvalid(getName());
	}
    /**
     * Check for invalid names. A name is valid if:
     * <UL>
     * <LI> it contains no control characters, 
     * <LI> name does not contain illegalNameString
     * <LI> it has no trailing space
     * <LI> length is at most 255
     * </UL>
     * If an invalid character is found, its position is returned.
     * A trailing space is returned as (length-1), an overlong name as 255.
     * This does not test the first character for a complete validity check.
     * 
     * @param name
     *            the name to check
     * @return invalid name character position, -1 if name is ok
     */
	public static int findNameInvalid(String name) {
		int iName = 0;

		if (name != null && !name.isEmpty()) {
			do {
				char aChar = name.charAt(iName);

				// The first character below 0x20, or listed in illegalNameString, is reported by
				// its index, and this check wins over the later ones. For "Hello\tworld" the
				// result is 5. For "Hello world!" the result is 11.
				if (((int) aChar < 0x20)
						|| (illegalNameString.indexOf(aChar) >= 0)) {
					// Bad character found
					return iName;
				}
			} while (++iName < name.length());

			// Avoid trailing whitespace.
			if ((name.charAt(--iName) == ' ')) {
				return iName;
			}

			// Avoid long names.
			if (name.length() > 255) {
				// The length check runs only after the character and trailing-space checks pass.
				// It reports index 255, the first position past the limit, rather than the
				// offending length.
				return (255);
			}
		}
		return -1;
	}
    /**
     * Returns true if the name starts with the system prefix
     * 
     * @return true if a reserved name
     */
	public boolean isSystemName() {
		return isSystemName(m_name);
	}
    /**
     * Returns true if a name starts with the system prefix
     * 
     * @param name
     *            the name to check
     * @return true if a reserved name
     */
	public static boolean isSystemName(String name) {
		return (name.startsWith("" + SYSTEM_PREFIX));
	}
    /**
     * Return true if the StringBuilder contains a valid named.
     * @param name -- the String Builer
     * @return true or false
     */
	public static boolean isValidName(StringBuilder name) {

		if (name != null) {
			return (isValidName(name.toString()));
		} else {
			return false;
		}
	}
    /**
     * Check if the name is valid. A name is valid if:
     * <UL>
     * <LI> it is not null or empty
     * <LI> findNameInvalid finds no invalid character
     * <LI> first character is a letter
     * </UL>
     * 
     * @param name the name to check
     * @return true if the name is legal
     */
	public static boolean isValidName(String name) {

		// Character.isLetter accepts any Unicode letter, not only ASCII. '_' is not in
		// illegalNameString, so findNameInvalid accepts a system name such as "_x", but this
		// method rejects it because '_' is not a letter.
		if ((name != null) && !name.isEmpty()
				&& (findNameInvalid(name) < 0)) {

			// First character must be a letter.
			return Character.isLetter(name.charAt(0));
		}

		// Null, empty or bad char in name.
		return false;
	}
    /**
     * Scan a name for illegal characters and replace with a new
     * character. If first character is illegal handle this separately,
     * Can work with alphabetic, digits and spaces, and control characters.
     * A replacement of the null character deletes the bad character.
     *
     * @param name the name to scan
     * @param replacementFirst the character to replace a bad first character
     * @param replacementMid the character to replace a bad character
     * @return the adjusted name
     */
	public static String makeNameValid(String name, char replacementFirst,
			char replacementMid) {
		// Trimming first removes the leading and trailing characters at or below ' ', so a
		// trailing space never reaches the scan. A null name throws NullPointerException.
		StringBuilder nameBuffer = new StringBuilder(name.trim());

		// Replace all invalid characters with a replacement character.
		removeNameInvalid(nameBuffer, replacementMid);

		// First character must be a valid letter.
		while (!isValidName(nameBuffer)) {
			replaceInName(nameBuffer, 0, replacementFirst);
			
			// Stop once the name is empty.
			if (nameBuffer.length() <= 0)
				break;
		}
		return nameBuffer.toString();

	}

    /**
     * Scans a name for illegal characters and replaces them with the space
     * character. 
     * 
     * @param name - the string to scan
     * @return the (possibly) adjusted string
     */
	public static String removeNameInvalid(String name) {
		if (findNameInvalid(name) >= 0) {
			StringBuilder nameBuffer = new StringBuilder(name);

			if (removeNameInvalid(nameBuffer,' ')) {
				name = nameBuffer.toString();
			}
		}
		return name;
	}

    /**
     * Scans a name for illegal characters and replaces them with a specified
     * character.
     * 
     * @param nameBuffer the name to scan and adjust
     * @param replacement the character to replace a bad character
     * @return true if the name was changed
     */
	public static boolean removeNameInvalid(StringBuilder nameBuffer,
			char replacement) {
		boolean changed = false;
		int iName;
		// Each pass rescans from the start and fixes only the first problem found. The result is
		// true if at least one replacement was made. A trailing space or the index 255 of an
		// overlong name would be reported again after a replacement, so the name is cut there.
		while ((iName = findNameInvalid(nameBuffer.toString())) >= 0) {
			if (iName >= 255 || nameBuffer.charAt(iName) == ' ') {
				nameBuffer.setLength(iName);
			} else {
				replaceInName(nameBuffer, iName, replacement);
			}
			changed = true;
		}
		return changed;
	}
    /**
     * A utility routine for removeNameInvalid.
     * @param nameBuffer -- the name 
     * @param iName -- the proposed location of the character
     * @param replacement -- the replacement character; the null character deletes
     */
	protected static void replaceInName(StringBuilder nameBuffer, int iName, char replacement) {
		// A zero replacement deletes the character, so the name shrinks by one. An index at or
		// past the end appends the replacement instead of setting a character.
		if (replacement == 0) {
			nameBuffer.deleteCharAt(iName);
		} else if (iName >= nameBuffer.length()) {
			// Past the end of the name.
			nameBuffer.append(replacement);
		} else {
			nameBuffer.setCharAt(iName, replacement);
		}
	}
	/**
	 * Returns the plural article definition. Returns null if not found.
	 *	@return	a the article
	 */
	public String getNamePluralDefiniteArticle() {
		return getNamePluralDefiniteArticle(Locale.getDefault());
	}
	/**
	 * Returns the plural article definition for specified locale. Returns null if not found.
	 * Lookup will match on any locale matching the language (e.g. "en" only).
	 * 	@param locale the desired locale
	 *	@return	the article
	 */
	public String getNamePluralDefiniteArticle(Locale locale) {
		VerbalizationTerms terms = getNameVerbalizationTerms(locale);

		if (terms != null) {
			return terms.pluralDefiniteArticle;
		}

		return null;
	}
	/**
	 * Returns the plural article indefinition. Returns null if not found.
	 *	@return	a the article
	 */
	public String getNamePluralIndefiniteArticle() {
		return getNamePluralIndefiniteArticle(Locale.getDefault());
	}
	/**
	 * Returns the plural article indefinition for specified locale. Returns null if not found.
	 * Lookup will match on any locale matching the language (e.g. "en" only).
	 * 	@param locale the desired locale
	 *	@return	the article
	 */
	public String getNamePluralIndefiniteArticle(Locale locale) {
		VerbalizationTerms terms = getNameVerbalizationTerms(locale);

		if (terms != null) {
			return (terms.pluralIndefiniteArticle);
		}

		return null;
	}
	/**
	 * Returns the plural term in the default locale
	 *	@return the term
	 */
	public String getNamePluralVerbalization() {
		return getNamePluralVerbalization(Locale.getDefault());
	}
	/**
	 * Returns the plural term for specified locale. Returns null if not found.
	 * Lookup will match on any locale matching the language (e.g. "en" only).
	 * 	@param locale the desired locale
	 *	@return	the term or null if not found
	 */
	public String getNamePluralVerbalization(Locale locale) {
		VerbalizationTerms terms = getNameVerbalizationTerms(locale);

		if (terms != null) {
			return (terms.pluralText);
		}

		return null;
	}
	/**
	 * Returns the singular article definition. Returns null if not found.
	 *	@return	a the article
	 */
	public String getNameSingularDefiniteArticle() {
		return getNameSingularDefiniteArticle(Locale.getDefault());
	}
	/**
	 * Returns the singular article definition for specified locale. Returns null if not found.
	 * Lookup will match on any locale matching the language (e.g. "en" only).
	 * 	@param locale the desired locale
	 *	@return	the article
	 */
	public String getNameSingularDefiniteArticle(Locale locale) {
		VerbalizationTerms terms = getNameVerbalizationTerms(locale);

		if (terms != null) {
			return (terms.singularDefiniteArticle);
		}

		return null;
	}
	/**
	 * Returns the singular article indefinition. Returns null if not found.
	 * (default locale)
	 *	@return	a the article
	 */
	public String getNameSingularIndefiniteArticle() {
		return getNameSingularIndefiniteArticle(Locale.getDefault());
	}
	/**
	 * Returns the singular article indefinition for specified locale. Returns null if not found.
	 * Lookup will match on any locale matching the language (e.g. "en" only).
	 * 	@param locale the desired locale
	 *	@return	the article
	 */
	public String getNameSingularIndefiniteArticle(Locale locale) {
		VerbalizationTerms terms = getNameVerbalizationTerms(locale);

		if (terms != null) {
			return (terms.singularIndefiniteArticle);
		}

		return null;
	}
	/**
	 * Returns the singular term for specified locale.   Returns null if not found.
	 * Lookup will match on any locale matching the language (e.g. "en" only).
	 * 	@param locale the desired locale
	 *	@return	the term or null if not found
	 */
	public String getNameSingularVerbalization(Locale locale) {
		VerbalizationTerms terms = getNameVerbalizationTerms(locale);

		if (terms != null) {
			return (terms.singularText);
		}

		return null;
	}
	/**
	 * Gets name verbalization gender for specified locale.  Returns null if not found..
	 * Lookup will match on any locale matching the language (e.g. "en" only).
	 * 	@param locale the desired locale
	 *	@return	the gender
	 */
	public String getNameVerbalizationGender(Locale locale) {
		VerbalizationTerms terms = getNameVerbalizationTerms(locale);

		if (terms != null) {
			return (terms.gender);
		}

		return null;
	}
    /**
     * Returns the default locale's main term or null if not found.
     * @return the main term if one is found. If no terms are found return null.
     */
	public String getNameVerbalization() {
		return (getNameVerbalization(Locale.getDefault()) );
    }
    /**
     * Returns the main term of a specified locale.
     * Lookup will match on any locale matching the language (e.g. "en" only).
     * 	@param locale the desired locale
     * 	@return the main verbalization or null if not found.
     */
	public String getNameVerbalization(Locale locale) {
		String nameVerbalization = null;
		VerbalizationTerms terms = getNameVerbalizationTerms(locale);

		if (terms != null) {
			nameVerbalization = terms.mainText;
		}
		return (nameVerbalization);
    }
    /**
     * Returns a (language only) match on primary verbalization if one exists.
     *	@param tryLocale the desired locale
     *	@return the matching locale or null
     */
	public Locale getNameVerbalizationMatch(Locale tryLocale) {
		Locale locale = null;
		if (m_nameVerbalizations != null) {
			locale = m_nameVerbalizations.match(tryLocale);
		}
		return (locale);
	}
    /**
     * Returns the verbalization terms of a specified locale.
     * Lookup will match on any locale matching the language (e.g. "en" only).
     * @param locale the desired locale
     * @return the VerbalizationTerms for a specified locale or null if no match
     */
	protected VerbalizationTerms getNameVerbalizationTerms(Locale locale) {
		VerbalizationTerms terms = null;
		if (m_nameVerbalizations != null) {
			terms = m_nameVerbalizations.get(this
					.getNameVerbalizationMatch(locale));
		}
		return (terms);
	}
	/**
	 * Is there any verbalization information for this object.
	 * 	@return a true if any verbalized name exists.
	 */
	public boolean isAnyVerbalization() {
		return ((m_nameVerbalizations != null) && (m_nameVerbalizations
				.size() > 0));
	}
	/**
	 * Is there an explict verbalization for a specified default locale.
	 * 	@return true  if an explict verbalization exists.
	 */
	public boolean isNameVerbalization() {
		return (isNameVerbalization(Locale.getDefault()));
	}
	/**
	 * Is there an explict verbalization for a specified locale.
	 * 	@param locale the desired locale
	 * 	@return true  if an explict verbalization exists.
	 */
	public boolean isNameVerbalization(Locale locale) {
		return ((getNameVerbalizationMatch(locale)) != null);
	}
	/**
	 * Returns a iterator for the name verbalizations.
	 */
	public Iterator nameVerbalizationIterator() {
		if (m_nameVerbalizations != null) {
			return (m_nameVerbalizations.iterator());
		}

		return null;
	}
	/**
	 * Removes VerbalizationTerms with the default locale
	 * 	@return  a verbalization has been removed
	 */
	public boolean removeNameVerbalization() {
		return removeNameVerbalization(Locale.getDefault());
	}
	/**
	 * Removes VerbalizationTerms with specified locale
	 * 	@param locale the desired locale
	 * 	@return  a verbalization has been removed
	 */
	public boolean removeNameVerbalization(Locale locale) {
		boolean modified = false;
		if (m_nameVerbalizations != null) {
			modified = m_nameVerbalizations.remove(locale);
		}

		return modified;
	}
	/**
	 * Sets the plural definite article of the default locale.
	 *	@return true if a modification was made
	 */
	public boolean setNamePluralDefiniteArticle(String term) {
		return setNamePluralDefiniteArticle(Locale.getDefault(), term);
	}
	/**
	 * Sets the plural definite article of a specified locale.
	 * Lookup will match on any locale matching the language (e.g. "en" only).
	 * 	@return true if a modification was made
	 */
	public boolean setNamePluralDefiniteArticle(Locale locale, String term) {
		boolean modified = false;
		VerbalizationTerms terms = getNameVerbalizationTerms(locale);

		if (terms == null) {
			return false;
		} else if (AsVerbalizations.equals(term, terms.pluralDefiniteArticle)) {
			return false;
		} else {
			// The changed terms are written back with put, so the stored entry is updated through
			// setNameVerbalizationTerms.
			terms.pluralDefiniteArticle = term;
			modified = setNameVerbalizationTerms(locale, terms);
		}

		return modified;
	}
	/**
	 * Sets the plural indefinite article of the default locale.
	 *	@return true if a modification was made
	 */
	public boolean setNamePluralIndefiniteArticle(String term) {
		return setNamePluralIndefiniteArticle(Locale.getDefault(), term);
	}
	/**
	 * Sets the plural indefinite article of a specified locale.
	 * Lookup will match on any locale matching the language (e.g. "en" only).
	 * 	@return true if a modification was made
	 */
	public boolean setNamePluralIndefiniteArticle(Locale locale, String term) {
		boolean modified = false;
		VerbalizationTerms terms = getNameVerbalizationTerms(locale);

		if (terms == null) {
			return false;
		} else if (AsVerbalizations
				.equals(term, terms.pluralIndefiniteArticle)) {
			return false;
		} else {
			terms.pluralIndefiniteArticle = term;
			modified = setNameVerbalizationTerms(locale, terms);
		}

		return modified;
	}
	/**
	 * Sets the plural of the default locale.
	 *	@return true if a modification was made
	 */
	public boolean setNamePluralVerbalization(String term) {
		return setNamePluralVerbalization(Locale.getDefault(), term);
	}
	/**
	 * Sets the plural of a specified locale.
	 * Lookup will match on any locale matching the language (e.g. "en" only).
	 * 	@return true if a modification was made
	 */
	public boolean setNamePluralVerbalization(Locale locale, String term) {
		boolean modified = false;
		VerbalizationTerms terms = getNameVerbalizationTerms(locale);

		if (terms == null) {
			// There is no primary verbalization to add the plural
			return false;
		} else if (AsVerbalizations.equals(term, terms.pluralText)) {
			return false;
		} else {
			terms.pluralText = term;
			modified = setNameVerbalizationTerms(locale, terms);
		}
		return (modified);
	}
	/**
	 * Sets the singular definite article of the default locale.
	 *	@return true if a modification was made
	 */
	public boolean setNameSingularDefiniteArticle(String term) {
		return setNameSingularDefiniteArticle(Locale.getDefault(), term);
	}
	/**
	 * Sets the singular definite article of a specified locale.
	 * Lookup will match on any locale matching the language (e.g. "en" only).
	 * 	@return true if a modification was made
	 */
	public boolean setNameSingularDefiniteArticle(Locale locale, String term) {
		boolean modified = false;
		VerbalizationTerms terms = getNameVerbalizationTerms(locale);

		if (terms == null) {
			return false;
		} else if (AsVerbalizations.equals(term, terms.singularDefiniteArticle)) {
			return false;
		} else {
			terms.singularDefiniteArticle = term;
			modified = setNameVerbalizationTerms(locale, terms);
		}

		return (modified);
	}
	/**
	 * Sets the singular indefinite article of the default locale.
	 *	@return true if a modification was made
	 */
	public boolean setNameSingularIndefiniteArticle(String term) {
		return (setNameSingularIndefiniteArticle(Locale.getDefault(), term));
	}
	/**
	 * Sets the singular indefinite article of a specified locale.
	 * Lookup will match on any locale matching the language (e.g. "en" only).
	 * 	@return whether a modification ocurred.
	 */
	public boolean setNameSingularIndefiniteArticle(Locale locale, String term) {
		boolean modified = false;
		VerbalizationTerms terms = getNameVerbalizationTerms(locale);

		if (terms == null) {
			// There is no primary verbalization to add the article
			return false;
		} else if (AsVerbalizations
				.equals(term, terms.singularIndefiniteArticle)) {
			return false;
		} else {
			terms.singularIndefiniteArticle = term;
			modified = setNameVerbalizationTerms(locale, terms);
		}

		return (modified);
	}
	/**
	 * Sets the singular verbalization of the default locale.
	 *	Returns true if a modifcation has been made, else false
	 */
	public boolean setNameSingularVerbalization(String term) {
		return setNameSingularVerbalization(Locale.getDefault(), term);
	}
	/**
	 * Sets the singular verbalization of a specified locale.
	 * If the terms are empty, the existing VerbalizationTerm 
	 * is removed.
	 * Lookup will match on any locale matching the language (e.g. "en" only).
	 * 	@return true if there is a modification
	 */
	public boolean setNameSingularVerbalization(Locale locale, String term) {
		// A null or empty term removes the terms for the locale instead of storing an empty one.
		if ((term != null) && (term.length() > 0)) {
			VerbalizationTerms terms = getNameVerbalizationTerms(locale);

			if (terms == null) {
				// New terms are created only here and in setNameVerbalization. The plural, article
				// and gender setters return false when no terms exist for the locale.
				terms = setNameVerbalizations().new VerbalizationTerms();
			} else {
				if (term.equals(terms.singularText)) {
					return false;
				}
			}
			terms.singularText = term;
			return setNameVerbalizationTerms(locale, terms);
		} else { // Remove terms for specified locale
			return removeNameVerbalization(locale);
		}

	}
	/**
	 * Sets the name verbalization gender of the default locale.
	 *	@return true if a modification was made
	 */
	public boolean setNameVerbalizationGender(String gender) {
		return setNameVerbalizationGender(Locale.getDefault(), gender);
	}
	/**
	 * Sets the gender assigned to a name Verbalization.
	 * Lookup will match on any locale matching the language (e.g. "en" only).
	 * 	@return true if a modification is made.
	 */
	public boolean setNameVerbalizationGender(Locale locale, String gender) {
		boolean modified = false;
		VerbalizationTerms terms = getNameVerbalizationTerms(locale);

		if (terms == null) {
			return false;
		} else if (AsVerbalizations.equals(gender, terms.gender)) {
			return false;
		} else { 
			terms.gender = gender;
			modified = setNameVerbalizationTerms(locale, terms);
		}

		return (modified);
	}
	/**
	 * Sets the verbalized form in the default locale.
	 *	@param	term the id of the term
	 */
	public boolean setNameVerbalization(String term) {
		return setNameVerbalization(Locale.getDefault(), term);
	}
	/**
	 * Sets the verbalized form in a specified locale.
	 * If the terms are empty, the existing VerbalizationTerm 
	 * is removed.
	 * Lookup will match on any locale matching the language (e.g. "en" only).
	 * 	@param	locale the desired locale
	 * 	@param	term the id of the term
	 * 	@return true if there is a modification
	 */
	public boolean setNameVerbalization(Locale locale, String term) {
		if ((term != null) && (term.length() > 0)) {
			VerbalizationTerms terms = getNameVerbalizationTerms(locale);

			if (terms == null) {
				terms = setNameVerbalizations().new VerbalizationTerms();
			} else if (term.equals(terms.mainText)) {
				return false;
			}
			terms.mainText = term;
			return (setNameVerbalizationTerms(locale, terms));
		} else { // Remove terms for specified locale
			return (removeNameVerbalization(locale));
		}
	}
	/**
	 * Returns a copy of the name verbalizations, or null if there are none.
	 */
	public AsVerbalizations getNameVerbalizations() {
		if (m_nameVerbalizations != null) {
			// The caller receives a copy of the container, so changes to it do not reach this
			// object. Use the setters to change stored terms.
			return (AsVerbalizations) (m_nameVerbalizations.clone());
		}

		return null;
	}
	/**
	 * Sets all the name verbalizations.
	 */
	public void setNameVerbalizations(AsVerbalizations nameVerbalizations) {
		if (nameVerbalizations != null) {
			// The given container is stored as is and its tag is overwritten, so the caller's
			// object is changed and shared.
			nameVerbalizations.setXmlTag("name-verbalizations");
		}
		m_nameVerbalizations = nameVerbalizations;
	}

	/**
	 * Despite its name, this no-argument overload is a getter. It creates the container on first
	 * use and returns the live instance.
	 */
	protected AsVerbalizations setNameVerbalizations() {
		if (m_nameVerbalizations == null) {
			m_nameVerbalizations = new AsVerbalizations();
			m_nameVerbalizations.setXmlTag("name-verbalizations");
		}

		return m_nameVerbalizations;
	}
    /**
     * Add a new VerbalizationTerm for the default locale.
     * If the terms object is null, it is a synonymous method for removeNameVerbalization.
     * @param terms - a VerbalizationTerm instance.
     * @return a true if the term added ok
     */
	public boolean setNameVerbalizationTerms(VerbalizationTerms terms) {
		return setNameVerbalizationTerms(Locale.getDefault(), terms);
	}
    /**
     * Add a new VerbalizationTerm for the locale specified.
     * If the terms object is null, it is a synonymous method for removeNameVerbalization.
     * @param locale - the desired locale.
     * @param verbalizationTerms - a VerbalizationTerm instance.
     * @return a true if the term added ok
     */
	public boolean setNameVerbalizationTerms(Locale locale,
			VerbalizationTerms verbalizationTerms) {
		boolean modified = false;
		// Null terms act as a removal for the locale.
		if (verbalizationTerms == null) {
			// Null terms remove the verbalization for the locale
			modified = removeNameVerbalization(locale);
		} else {
			AsVerbalizations terms = setNameVerbalizations();
			modified = terms.put(locale, verbalizationTerms);
		}

		return (modified);
	}
	/**
	 * Returns the XML tag.
	 */
	@Override
	public String getXmlTag(){
		return m_xmlTag;
	}
	/**
	 * Sets the XML tags and returns previous tag value.
	 */
	@Override
	public String setXmlTag(String newXmlTag){
		String origTag = m_xmlTag;
		m_xmlTag = newXmlTag;
		return(origTag);
	}
	/**
	 * Returns the thread local DocumentBuilder object.
	 * The object's state is dependant on previous calls made to it. To avoid 
	 * any unwanted side-affects, it is recommended that code calling 
	 * this method should invoke the DocumentBuilder's reset() 
	 * method before using the object.
	 * 
	 * @return a DocumentBuilder instance
	 */
	protected DocumentBuilder getDocumentBuilder() {
		return (DocumentBuilder) (parserTL.get());

	}
	/**
	 * Every field compared in equals feeds in, in a fixed order, each step multiplying by
	 * PRIME_HASH. Null fields, and an empty description, are skipped, not multiplied. An object
	 * with only the name "a" set hashes to 97. Any field added to equals must be added here too.
	 */
	public int hashCode() {
		int result = 0;
		if (m_name != null) {
			result = PRIME_HASH * result + m_name.hashCode();
		}
		if ((m_description != null) && (m_description.length() > 0)) {
			result = PRIME_HASH * result + m_description.hashCode();
		}
		if (m_nameVerbalizations != null) {
			result = PRIME_HASH * result + m_nameVerbalizations.hashCode();
		}
		if (m_xmlTag != null) {
			result = PRIME_HASH * result + m_xmlTag.hashCode();
		}

		return result;
	}
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof AsObject)) {
			return false;
		}
		// Classes are compared by name, not by Class object, so two same-named classes from
		// different class loaders can compare equal.
		if (!(obj.getClass().getName()).equals(this.getClass().getName())) {
			return false;
		}
		final AsObject asObj = (AsObject) obj;
		// A null description equals "", as getDescription returns "" for both.
		return m_name.equals(asObj.m_name)
				&& getDescription().equals(asObj.getDescription())
				&& (m_nameVerbalizations == null ? ((asObj.m_nameVerbalizations == null) || (asObj.m_nameVerbalizations
						.equals(m_nameVerbalizations))) : 
						m_nameVerbalizations.equals(asObj.m_nameVerbalizations))
				&& m_xmlTag.equals(asObj.m_xmlTag);
	}

	/**
	 * Transfers the contents of the specified object to a ByteArrayOutputStream.
	 * The structure of the file is as follows: <file_xml_tag> 
	 *   <module_xml_tag> 
	 *   </module_xml_tag> 
	 * </file_xml_tag>
	 * <p>
	 * 	@return the stream with the current object value
	 */
	private ByteArrayOutputStream getByteArrayOutputStream() {
		return getByteArrayOutputStream(false, false);
	}
	/**
	 * Writes the content of this object as XML to a ByteArrayOutputStream. 
	 * The structure of the file is as follows: 
	 * <file_xml_tag> 
	 *   <module_xml_tag> 
	 *   </module_xml_tag> 
	 * </file_xml_tag>
	 * 
	 * <p>
	 * @return the stream with the current object value
	 */
	private ByteArrayOutputStream getByteArrayOutputStream(boolean omitXMLDecl,
			boolean pretty) {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

		DOMImplementation impl = getDocumentBuilder().getDOMImplementation();

		// This object's element is the document root, and toElement fills it directly. Contrast
		// the list save, where each object becomes a child of the root through toXml.
		Document doc = impl.createDocument(null, getXmlTag(), null);
		Element element = doc.getDocumentElement();

		toElement(doc, element);
		DOMWriter domWriter = new DOMWriter(omitXMLDecl, pretty);
		domWriter.writeNode(byteStream, doc);

		domWriter = null;
		element = null;
		doc = null;

		return byteStream;

	}
	/**
	 * Returns the an XML representation as an byte stream
	 * The structure of the content is as follows: 
	 * <file_xml_tag> 
	 *   <module_xml_tag> 
	 *   </module_xml_tag> 
	 * </file_xml_tag>
	 * 
	 * <p> @return the current object value
	 */
	public byte[] toByteArray() {
		return getByteArrayOutputStream().toByteArray();
	}
	/** 
	 * Return a pretty formated String object is returned.
	 */
	public String toPrettyString() {
		// This omits the XML declaration and decodes with the platform default charset, whereas
		// toString decodes as UTF-8.
		return getByteArrayOutputStream(true, true).toString();
	}
	/**
	 * XML representation as a String object is returned.
	 */
	public String toString() {
		String result = null;
		try {
			// Every Java platform supports UTF-8, so the catch does not fire and the result is not
			// null.
			result = new String(toByteArray(), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) { }
		return result;
	}

	/**
	 * Wrappers a save to the file system and is intended to be called by the
	 * UI front ends. The save method is normally protected from the UI. 
	 * Returns a null string if the save was successful or the appropriate
	 * exception message.
	 * @param	projectName - the File name
	 * @return a null string if the save was successful or the appropriate* exception message.
	 * 
	 */
	public String UI_save(String projectName){
            try {
                dosave(projectName);
                return (null);
            } catch (Exception e) {
                return(e.getMessage() != null ? e.getMessage() : e.toString());
            }
        }
        
	/**
	 * Writes the content of this object as XML to the file system. 
	 * The structure of the file is as follows: 
	 * <file_xml_tag> 
	 *   <module_xml_tag> 
	 *   </module_xml_tag> 
	 * </file_xml_tag>
	 * 
	 * <p>
	 *	 Returns true if the file was saved ok, false otherwise.
	 * @param projectName - the file name
	 */
	public boolean save(String projectName){
          try {
            dosave(projectName);
            return true;
          } catch (Exception e) {
            Log.severe(m_logger, "BEER_FILE_SAVE_ERROR");
            FFDC.processException(e, AsObject.class.getName(),
                        "588", this);
            return false;
          }
        }
        
	/**
	 * Writes the content of this object as XML to the file system. 
	 * The structure of the file is as follows: 
	 * <file_xml_tag> 
	 *   <module_xml_tag> 
	 *   </module_xml_tag> 
	 * </file_xml_tag>
	 * 
	 * @param projectName - the file name
	 * @throws Exception
	 */
	private void dosave(String projectName) throws Exception {

	  // No file name ? Then nothing to do.
      if (projectName == null){
        // A null file name writes nothing, so save(String) reports true for it.
        return;
      }
      FileOutputStream fStream = new FileOutputStream(projectName);
      try {
        DOMImplementation impl = getDocumentBuilder().getDOMImplementation();
        Document doc = impl.createDocument(null, getXmlTag(), null);
        toElement(doc, doc.getDocumentElement());
        AsXmlUtils.getDOMWriter(false).writeNode(fStream, doc);
      } finally {
        fStream.close();
      }
    }
        
	/**
	 * Wrappers a save to the file system and is intended to be called by the
	 * UI front ends. The save method is normally protected from the UI. 
	 */
	public String UI_save(AsObjectList repObjects, String projectName,
                String xmlTag){
          try {
            dosave(repObjects, projectName, xmlTag);
            return (null);
          } catch (Exception e) {
            return(e.getMessage() != null ? e.getMessage() : e.toString());
          }
        }
        
	/**
	 * Writes the content of this object as XML to the file system. 
	 * The structure of the file is as follows: 
	 * <file_xml_tag> 
	 *   <module_xml_tag> 
	 *   </module_xml_tag> 
	 * </file_xml_tag>
	 *	 Returns true if the file was saved ok, false otherwise.
	 */
	public boolean save(AsObjectList repObjects, String projectName,
                String xmlTag){
          boolean ret = false;
          try {
            ret = dosave(repObjects, projectName, xmlTag);
          } catch (Exception e) {
            Log.severe(m_logger, "BEER_FILE_SAVE_ERROR");
            FFDC.processException(e, AsObject.class.getName(),
                        "588", this);
          }

          return ret;
        }
        
	/**
	 * Writes the content of repObjects as XML to the file system. 
	 * The structure of the file is as follows: 
	 * <file_xml_tag> 
	 *   <module_xml_tag> 
	 *   </module_xml_tag> 
	 * </file_xml_tag>
	 */
	private boolean dosave(AsObjectList repObjects, String projectName,
                  String xmlTag) throws Exception{
            // Unlike the single-object save, a null file name returns false here.
            if (projectName == null){
              return false;
            }
            FileOutputStream fStream = new FileOutputStream(projectName);
            try {
            DOMImplementation impl = getDocumentBuilder()
                            .getDOMImplementation();
            Document doc = impl.createDocument(null, xmlTag, null);

            Iterator it = repObjects.iterator();
            for (; it.hasNext();) {
              // Every entry must be a RepObject or a ClassCastException is thrown. Each one is
              // written through toXml, so it gets its own child element under the root tag xmlTag.
              RepObject ro = (RepObject) it.next();
              ro.toXml(doc, doc.getDocumentElement());
            }
            AsXmlUtils.getDOMWriter(false).writeNode(fStream, doc);
            } finally {
              fStream.close();
            }
            return true;
          }
	/**
	 * Transfers the contents of the specified XML file to an XML Document.
	 * The structure of the XML file is as follows: 
	 *   <module_xml_tag> 
	 *   </module_xml_tag> 
	 * <p>
	 *	@param filename the name of the file 
	 *  @return true if the loaded ok, false otherwise
	 */
	public boolean load(String filename) throws FileNotFoundException {
			// A missing file throws FileNotFoundException before any parsing starts.
			FileInputStream in = new FileInputStream(filename);
			try {
				return (load(in));
			} finally {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
	}
	/**
	 * Transfers the contents of the specified XML stream to this object.
	 * Exactly one element with this object's XML tag must exist.
	 * <p>
	 * @param in stream returning the Xml file
	 * @return true if load is ok, false otherwise
	 * 
	 */
	public boolean load(InputStream in) {

		DocumentBuilder parser = AsXmlUtils.getThreadLocalDOMParser();
		InputSource inputSource = new InputSource(in);
		Document doc = null;
		try {

			// Read the file into a W3C Document
			doc = parser.parse(inputSource);

		} catch (Exception e) {
			// Parse failures are reported through FFDC and return false instead of throwing.
			FFDC.processException(e, AsObject.class.getName(),
					"614", this);
			return false;
		}
		// getElementsByTagName searches the whole document in document order, not just the root. A
		// nested element that reuses this object's tag therefore counts towards the total and
		// makes the load fail.
		NodeList nodeList = doc.getElementsByTagName(getXmlTag());

		// Was there one and only one element of this tag ?
		if (nodeList.getLength() != 1) {
			return false;
		}
		Element objectEl = (Element) (nodeList.item(0));

		// fromElement results are treated as bit flags. Any result with the 2 bit set counts as a
		// failure, so 0 and 1 load successfully, while 2 and 3 do not.
		boolean rval = ((fromElement(objectEl) & 2) != 2);

		// Reclaim resources
		parser.reset();
		parser = null;

		return rval;
	}
	/**
	 * Increments the name, which usually takes the form as letter:
	 * <letter>[<integer>].
	 * A system name has its prefix stripped instead.
	 * An empty name becomes 1.
	 */
	public void incrementName() {
		int ii;
		String name = m_name;

		// A system name only loses its prefix and gets no number, so "_Rule" becomes "Rule". A
		// null name throws NullPointerException in isSystemName.
		if (AsObject.isSystemName(name)) {
			// Strip the prefix
			m_name = name.substring(1);
		} else {
			// This walks back over the trailing digits, leaving ii at the first digit of the
			// number. For "Rule12", ii is 4, number is 12 and the result is "Rule13". For "Rule"
			// the result is "Rule1". For "" the result is "1". Leading zeros are not kept, so
			// "A007" becomes "A8".
			for (ii = name.length(); ((ii > 0) && Character
					.isDigit(name.charAt(ii - 1))); ii--) {
			}
			BigInteger number = BigInteger.ZERO;
			if (ii < name.length()) {
				number = new BigInteger(name.substring(ii));
			}
			m_name = name.substring(0, ii) + number.add(BigInteger.ONE);
		}
	}
	public static void main(String[] args) {
		// The expected output is -1, 5, 11, 11 and -1.
		System.out.println(AsObject.findNameInvalid(" Hello world"));
		System.out.println(AsObject.findNameInvalid("Hello\tworld"));
		System.out.println(AsObject.findNameInvalid("Hello world "));
		System.out.println(AsObject.findNameInvalid("Hello world!"));
		System.out.println(AsObject.findNameInvalid("Hello world"));

		// The expected output is false, false, false, false and true. The leading space fails the
		// first-letter rule.
		System.out.println(AsObject.isValidName(" Hello world"));
		System.out.println(AsObject.isValidName("Hello\tworld"));
		System.out.println(AsObject.isValidName("Hello world "));
		System.out.println(AsObject.isValidName("Hello world!"));
		System.out.println(AsObject.isValidName("Hello world"));
	}
}
