package com.ibm.wbe.model;

import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.utils.DOMWriter;
import com.ibm.wbe.utils.EncryptObject;
import com.ibm.wbe.utils.EncryptObjectFIPS1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * Static helpers for reading and writing DOM attributes, text nodes and whole documents. All state
 * is static and shared by every thread.
 */
public class AsXmlUtils
{
    /**
     * Logger
     */
    private final static Logger m_logger = Logger.getLogger(AsXmlUtils.class.getName(), "com.ibm.wbe.model.messages");
    /**
     * Only used to decrypt values read with bFIPS false; every encrypting helper in this class
     * goes through m_encryptObjectFIPS1 instead.
     */
    private static EncryptObject m_encryptObject = new EncryptObject();
    /**
     * Encrypts everything written by setEncryptedAttribute and createEncryptedTextNode, so those
     * values must be read back with bFIPS true.
     */
    private static EncryptObjectFIPS1 m_encryptObjectFIPS1 = new EncryptObjectFIPS1();

    /**
     * @param omitXMLDecl
     * @return
     */
    public static DOMWriter getDOMWriter(boolean omitXMLDecl)
    {
        // A new writer per call, so one caller's settings never reach another.
        return new DOMWriter(omitXMLDecl);
    }

    /*
     * DOM HELPERS
     */
    /**
     * @param elem
     * @param xmlTag
     * @return
     */
    public static Element getFirstChild( Element elem, String xmlTag )
    {
        // Only direct children are searched, and text, comment and other non-element nodes are
        // skipped. The first tag in document order that matches wins, or null if none does.
        // getTagName includes any prefix, so xmlTag must be given the same way.
        NodeList children = elem.getChildNodes();
        Node node = null;
        int nodeCount = children.getLength();

        if (nodeCount == 0)
        {
            return null;
        }

        for (int i = 0; i < nodeCount; i++)
        {
            node = children.item(i);

            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                if (((Element) node).getTagName().equals(xmlTag))
                {
                    return (Element) node;
                }
            }
        }

        return null;
    }

    /**
     * ATTRIBUTE HELPERS
     */
    /**
     * Sets an attribute from a double
     * 
     * @param element the element to set the attr on
     * @param attributeName the attr name
     * @param value the double
     */
    public static void setAttribute( Element element, String attributeName, double value )
    {
        setAttribute(element, attributeName, Double.toString(value));
    }

    /**
     * Sets an attribute from an int
     * 
     * @param element the element to set the attr on
     * @param attributeName the attr name
     * @param value the int
     */
    public static void setAttribute( Element element, String attributeName, int value )
    {
        setAttribute(element, attributeName, Integer.toString(value));
    }

    /**
     * Gets an attribute as a double in fault tolerant way
     * 
     * @param element the element
     * @param attributeName attr name
     * @return returns the double of the attr value or -1
     */
    public static double getDoubleAttribute( Element element, String attributeName )
    {
        // -1 also marks a missing value, so a stored -1 cannot be told apart from an absent
        // attribute.
        return getDoubleAttribute(element, attributeName, -1.);
    }

    /**
     * Gets an attribute as a double in fault tolerant way
     * 
     * @param element the element
     * @param attributeName attr name
     * @param defaultValue
     * @return returns the double of the attr value or the defaultValue
     */
    public static double getDoubleAttribute( Element element, String attributeName, double defaultValue )
    {
        try
        {
            String value = getAttribute(element, attributeName);

            // An absent attribute comes back as the empty string, so this check covers it. An
            // empty or non-numeric value gives defaultValue, and no exception escapes.
            if (value == null || value.isEmpty())
            {
                return defaultValue;
            }
            else
            {
                return Double.parseDouble(value);
            }
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    /**
     * Gets an attribute as int in fault tolerant way
     * 
     * @param element the element
     * @param attributeName attr name
     * @return returns the int of the attr value or -1
     * @throws NumberFormatException
     */
    public static int getIntAttribute( Element element, String attributeName ) throws NumberFormatException
    {
        String value = getAttribute(element, attributeName);

        // An absent or empty attribute returns -1. Plain integers are parsed first, and anything
        // else gets a second try in exponent form.
        Integer parsedInt = -1;

        if (value != null && value.length() > 0)
        {
            try
            {
                parsedInt = Integer.parseInt(value);
            }
            catch (NumberFormatException e)
            {
                // The value may be in exponent format, which may contain a "+" sign.
                DecimalFormat format;
                Object object = null;
                String out = "";

                // remove any "+" or the exponent parse will fail
                for (int i = 0; i < value.length(); i++)
                {
                    if (value.charAt(i) != '+')
                    {
                        out += value.charAt(i);
                    }
                }
                // now parse again...
                value = out;
                // Example: "1.5E+3" fails Integer.parseInt, becomes "1.5E3" here and parses to
                // 1500.
                format = new DecimalFormat("#.###E0");

                // If the exponent parse also fails, the original NumberFormatException is
                // rethrown, not the ParseException.
                try
                {
                    object = format.parse(value);
                }
                catch (ParseException pe)
                {
                    throw e;
                }

                if (!(object instanceof Long))
                {
                    throw e;
                }

                // intValue narrows the Long, so a value outside the int range wraps instead of
                // failing.
                parsedInt = ((Long) object).intValue();
            }
        }
        return parsedInt;
    }

    /**
     * Sets an attribute from a boolean
     * 
     * @param element element to set the attr on
     * @param attributeName attr name
     * @param value the boolean
     */
    public static void setBooleanAttribute( Element element, String attributeName, boolean value )
    {
        // Always writes lowercase, the only spelling getBooleanAttribute reads as true.
        setAttribute(element, attributeName, value ? "true" : "false");
    }

    /**
     * Gets an attr as a boolean
     * 
     * @param element the element
     * @param attributeName attr name
     * @return returns the boolean value, or false
     */
    public static boolean getBooleanAttribute( Element element, String attributeName )
    {
        String value = getAttribute(element, attributeName);

        if (value == null)
        {
            return false;
        }
        else
        {
            // Only the exact string "true" counts; "TRUE", "1", an empty value or an absent
            // attribute all give false.
            return value.equals("true");
        }
    }

    /**
     * Sets an attr as a string on the element
     * 
     * @param attributeName attr name
     * @param value the string value
     */
    public static void setAttribute( Element element, String attributeName, String value )
    {
        // An existing attribute of the same name is replaced.
        element.setAttribute(attributeName, value);
    }

    /**
     * Gets an attr as a string from the element
     * 
     * @param element element
     * @param attributeName attr name
     * @return string value or "" if not found
     */
    public static String getAttribute( Element element, String attributeName )
    {
        // DOM returns the empty string for a missing attribute, so callers cannot tell absent from
        // empty. Use getAttributeOrNull when that matters.
        String attribute = element.getAttribute(attributeName);
        return attribute != null ? attribute : "";
    }

    /**
     * Gets an attr as string
     * 
     * @param element the element
     * @param attributeName attr name
     * @return attr value or null if not found
     */
    public static String getAttributeOrNull( Element element, String attributeName )
    {
        // hasAttribute is checked first because getAttribute alone returns "" for a missing
        // attribute.
        if (element.hasAttribute(attributeName))
        {
            return element.getAttribute(attributeName);
        }
        else
        {
            return null;
        }
    }

    /**
     * Sets an attr as an encrypted, base64 encoded string
     * 
     * @param attributeName attr name
     * @param value string value
     */
    public static void setEncryptedAttribute( Element element, String attributeName, String value )
    {
        // Always encrypted with the FIPS object, so readers must pass bFIPS true. Base64 keeps the
        // binary ciphertext legal as attribute text.
        byte[] encryptedValue = m_encryptObjectFIPS1.encrypt(value);
        String encodedValue = new String(Base64.encodeBase64(encryptedValue));
        setAttribute(element, attributeName, encodedValue);
    }

    /**
     * Gets an attr from an encrypted, base64 encoded string
     * 
     * @param element the element
     * @param attributeName attr name
     * @return string value or ""
     */
    public static String getEncryptedAttribute( Element element, String attributeName,boolean bFIPS )
    {
        String encodedValue = getAttribute(element, attributeName);
        // An empty or missing attribute yields "" without calling the decryptor.
        if( encodedValue == null || encodedValue.length() == 0 )
            return new String();
        byte[] decodedValue = Base64.decodeBase64(encodedValue.getBytes());

        byte[] decryptedBytes = null;
        // bFIPS picks the decryptor and must match how the value was encrypted. Anything written
        // by setEncryptedAttribute needs true.
        if ( bFIPS )
            decryptedBytes = m_encryptObjectFIPS1.decrypt(decodedValue);
        else
            decryptedBytes = m_encryptObject.decrypt(decodedValue);
        // A failed decryption is only logged; the caller gets "", the same as for a missing
        // attribute.
        if (decryptedBytes == null)
        {
            Log.warning(m_logger, "BEER_XML_UTILS_ATTRIBUTE_DECRYPT_FAILED");
        }
        // The bytes are turned back into a String with the platform default charset.
        return decryptedBytes != null ? new String(decryptedBytes) : new String();
    }

    /**
     * TEXT HELPERS
     */

    /**
     * Creates a text node holding the base64 encoded string
     * 
     * @param doc the DOM document
     * @param value the string value
     * @return
     */
    public static Text createBase64EncodedTextNode( Document doc, String value )
    {
        // Encoded with the platform default charset. getBase64EncodedTextNodeValue decodes with
        // the default too, so both sides must run with the same one.
        String encodedValue = new String(Base64.encodeBase64(value.getBytes()));
        return createTextNode(doc, encodedValue);
    }

    /**
     * Gets a string value of a base64 decoded text value of the element
     * 
     * @param elem
     * @return string value or null
     */
    public static String getBase64EncodedTextNodeValue( Element elem )
    {
        // Only the first child is read, and it must be a text node; CDATA sections also qualify.
        // An element without children yields null.
        Text textNode = (Text) elem.getFirstChild();

        if (textNode != null)
        {
            String encodedValue = textNode.getNodeValue();
            // Example: a child holding "YWJj" returns "abc".
            return new String(Base64.decodeBase64(encodedValue.getBytes()));
        }
        else
        {
            return null;
        }
    }

    /**
     * @param elem
     * @return CDATA first child value or null
     */
    public static String getCDATANodeValue( Element elem )
    {
        // The first child must be a CDATA section; an element without children yields null.
        CDATASection cdataNode = (CDATASection) elem.getFirstChild();
        return cdataNode != null ? cdataNode.getNodeValue() : null;
    }

    /**
     * Gets a string value from child TextNode or ""
     * 
     * @param elem
     * @return string value or ""
     */
    public static String getTextNodeValue( Element elem )
    {
        // Reads only the first child, so text split across several nodes is not joined. No child
        // gives "".
        Text textNode = (Text) elem.getFirstChild();
        return textNode != null ? textNode.getNodeValue() : "";
    }

    /**
     * Gets a string value from child TextNode or Null
     * 
     * @param elem
     * @return string value or null
     */
    public static String getTextNodeValueOrNull( Element elem )
    {
        // Same as getTextNodeValue but returns null for an element without children, so callers
        // can tell that case from empty text.
        Text textNode = (Text) elem.getFirstChild();
        return textNode != null ? textNode.getNodeValue() : null;
    }

    /**
     * Gets a string value from child TextNode which encrypted or ""
     * 
     * @param element
     * @return string value or ""
     */
    public static String getEncryptedTextNodeValue( Element element, boolean bFIPS )
    {
        // An empty element short-circuits to "" before any decoding.
        String mimeEncodedValue = getTextNodeValue(element);
        if (mimeEncodedValue == null || mimeEncodedValue.length() == 0)
            return new String();

        byte[] decodedValue = Base64.decodeBase64(mimeEncodedValue.getBytes());

        byte[] decryptedBytes = null;
        // bFIPS must match how the text was encrypted; createEncryptedTextNode always uses the
        // FIPS object.
        if ( bFIPS )
            decryptedBytes = m_encryptObjectFIPS1.decrypt(decodedValue);
        else
            decryptedBytes = m_encryptObject.decrypt(decodedValue);
        // A decryption failure is logged and reported as "", the same as an empty element.
        if (decryptedBytes == null)
        {
            Log.warning(m_logger, "BEER_XML_UTILS_TEXT_DECRYPT_FAILED");
        }
        return decryptedBytes != null ? new String(decryptedBytes) : new String();
    }

    /**
     * Creates a TextNode with value string
     * 
     * @param doc DOM document
     * @param value non encoded string
     */
    public static Text createTextNode( Document doc, String value )
    {
        return doc.createTextNode(value);
    }

    /**
     * Creates a TextNode with an encrypted, base64 encoded string
     * 
     * @param doc DOM document
     * @param value non encoded string
     */
    public static Text createEncryptedTextNode( Document doc, String value )
    {
        // Empty string etc
        if (value == null || value.length() == 0)
        {
            // Null and empty both give an empty text node without encryption, which
            // getEncryptedTextNodeValue reads back as "".
            return doc.createTextNode("");
        }

        byte[] encryptedValue = m_encryptObjectFIPS1.encrypt(value);

        String encodedValue = new String(Base64.encodeBase64(encryptedValue));
        return doc.createTextNode(encodedValue);
    }

    /**
     * ELEMENT HELPERS
     */

    /**
     * Gets the first node child as Element
     * 
     * @param element
     * @return child element or null
     */
    public static Element getFirstChildElement( Element element )
    {
        // Skips leading text, comment and other non-element nodes. Returns null if the element has
        // no element children.
        NodeList nodeList = element.getChildNodes();
        int count = nodeList.getLength();
        Node node = null;

        if (count == 0)
        {
            return null;
        }

        for (int i = 0; i < count; i++)
        {
            node = nodeList.item(i);

            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                return (Element) node;
            }
        }

        return null;
    }

    /**
     * Turns off loading of external entities and DTDs where the parser supports it.
     */
    private static void disableExternalEntities( DocumentBuilderFactory docFactory )
    {
        // Each feature is set on its own, so one that the parser rejects does not stop the others
        // from being applied.
        setFeatureIfSupported(docFactory, "http://xml.org/sax/features/external-general-entities", false);
        setFeatureIfSupported(docFactory, "http://xml.org/sax/features/external-parameter-entities", false);
        setFeatureIfSupported(docFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }

    /**
     * A ParserConfigurationException is swallowed, so an unknown feature leaves the factory usable
     * with its default for that feature.
     */
    private static void setFeatureIfSupported( DocumentBuilderFactory docFactory, String feature, boolean value )
    {
        try
        {
            docFactory.setFeature(feature, value);
        }
        catch (ParserConfigurationException e)
        {
            // feature not supported by this parser implementation
        }
    }

    /**
     * One namespace-aware builder per thread, since a DocumentBuilder must not be used by two
     * threads at once. If creation fails, null is stored for this thread, and later calls on it
     * return null without retrying.
     */
    private static ThreadLocal<?> parserTL = new ThreadLocal<Object>()
    {
        @Override
        protected Object initialValue()
        {
            DocumentBuilder docBuilder = null;
            try
            {
                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                docFactory.setIgnoringElementContentWhitespace(true);
                docFactory.setNamespaceAware(true);
                disableExternalEntities(docFactory);
                docBuilder = docFactory.newDocumentBuilder();
            }
            catch (Throwable e)
            {
                FFDC.processException(e, AsXmlUtils.class.getName(), "285", this);
            }

            return docBuilder;
        }
    };

    public static DocumentBuilder getThreadLocalDOMParser()
    {
        DocumentBuilder parser = (DocumentBuilder) parserTL.get();
        // reset returns the builder to its factory configuration, so a previous caller's error
        // handler or entity resolver does not carry over. A null builder is passed on unchanged.
        if (parser != null)
            parser.reset();
        return parser;
    }

    /**
     * Same as parserTL but not namespace-aware, so prefixed names stay plain tag names with no
     * namespace URI.
     */
    private static ThreadLocal<?> builderTLNoNamespaceProcessing = new ThreadLocal<Object>()
    {
        @Override
        protected Object initialValue()
        {
            DocumentBuilder docBuilder = null;
            try
            {
                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                docFactory.setIgnoringElementContentWhitespace(true);
                disableExternalEntities(docFactory);
                docBuilder = docFactory.newDocumentBuilder();
            }
            catch (Throwable e)
            {
                FFDC.processException(e, AsXmlUtils.class.getName(), "308", this);
            }

            return docBuilder;
        }
    };

    public static DocumentBuilder getNoNamespaceProcessingBuilder()
    {
        // Same reset rule as getThreadLocalDOMParser.
        DocumentBuilder parser = (DocumentBuilder) builderTLNoNamespaceProcessing.get();
        if (parser != null)
            parser.reset();
        return parser;
    }

    public static DocumentBuilder getDOMParser()
    {
        // A fresh, unshared builder on each call, with the same settings as parserTL. Returns null
        // if the factory fails.
        DocumentBuilder docBuilder = null;

        try
        {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            docFactory.setIgnoringElementContentWhitespace(true);
            docFactory.setNamespaceAware(true);
            disableExternalEntities(docFactory);
            docBuilder = docFactory.newDocumentBuilder();
        }
        catch (Throwable e)
        {
            FFDC.processException(e, AsObject.class.getName(), "309");
        }

        return docBuilder;
    }

    // ============= PUBLIC CLASS METHODS ===========
    /**
     * Convert an XML string into a DOM Element. We reuse the parser.
     * 
     * @param xmlString string representation of the DOM Element
     * @return the DOM Element that was loaded or <CODE>null</CODE> if there
     *         was an error
     */
    public static Element parse( String xmlString )
    {
        // A null builder here makes parse throw inside the try, so the method still returns null.
        DocumentBuilder parser = getThreadLocalDOMParser();
        Document doc = null;

        try
        {
            // The string is parsed as UTF-8 bytes, so any encoding named in its XML declaration
            // must be UTF-8 or absent.
            doc = parser.parse(new InputSource(new ByteArrayInputStream(xmlString.getBytes("UTF-8"))));
            xmlString = null;
            parser = null;
        }
        catch (Exception e)
        {
            // Any parse failure is reported and turned into null; nothing is thrown.
            FFDC.processException(e, AsXmlUtils.class.getName(), "296");
            xmlString = null;
            parser = null;
            return null;
        }
        finally
        {
            xmlString = null;
            parser = null;
        }

        // doc is non-null here because every failure has already returned.
        return doc.getDocumentElement();
    }

    /**
     * Sets the contents of passed in object from the specified file.
     * 
     * @param object the object to fill
     * @param filename the file to read
     * @return returns <CODE>true</CODE> if the specified object
     *         is read successfully from file, else <CODE>false</CODE> upon
     *         error
     * 
     * @exception java.io.FileNotFoundException if file was not found.
     */
    public static boolean load( AsObject object, String filename ) throws java.io.FileNotFoundException
    {
        FileInputStream in = null;
        Document doc = null;

        // The object is cleared before the file is opened, so even a missing file leaves it empty.
        object.clear();

        in = new java.io.FileInputStream(filename);
        DocumentBuilder parser = getThreadLocalDOMParser();
        // All input to the parser must be wrapped in an InputSource.
        InputSource inputSource = new InputSource(in);

        try
        {
            // Any parse failure returns false; the finally block still closes the file and resets
            // the builder.
            doc = parser.parse(inputSource); // build the in memory doc tree
        }
        catch (Exception e)
        {
            return false;
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (IOException e)
            {
                // nothing to do, the document has already been read or failed
            }
            parser.reset();
        }

        // getElementsByTagName searches the whole tree, so exactly one "project" element is
        // required anywhere in the document, not just at the root.
        NodeList nodeList = doc.getElementsByTagName("project");

        if (nodeList.getLength() != 1)
        {
            return false;
        }

        // Only the Load_Severe_Error bit of fromElement's status fails the load. Load_Minor_Error
        // alone still returns true.
        Element projectElem = (Element) nodeList.item(0);

        // If the load fails we return false
        if ((object.fromElement(projectElem) & LoadStatus.Load_Severe_Error) == LoadStatus.Load_Severe_Error)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /* -------------------------------------------------------------------------- */

    /**
     * Create an XML string for the element.
     * 
     * @param element the element to write
     * @param omitXMLDecl If <code>true</code>, omit the XML declaration
     */
    public static String elementToString( Element element, boolean omitXMLDecl )
    {
        try
        {
            ByteArrayOutputStream bStream = new ByteArrayOutputStream();
            DOMWriter domWriter = getDOMWriter(omitXMLDecl);
            domWriter.writeNode(bStream, element);
            // Decoding with the writer's own encoding keeps the string consistent with the bytes
            // it wrote. Returns null if that encoding is unsupported.
            return bStream.toString(domWriter.getEncoding());
        }
        catch (UnsupportedEncodingException uee)
        {
            Log.severe(m_logger, "BEER_XML_UTILS_CREATE_XML_STRING_ERROR");
            FFDC.processException(uee, AsXmlUtils.class.getName(), "357");
            return null;
        }

    }

    public static String elementToString( Element element, boolean omitXMLDecl, String xmlVersion )
    {
        try
        {
            ByteArrayOutputStream bStream = new ByteArrayOutputStream();
            DOMWriter domWriter = getDOMWriter(omitXMLDecl);
            // setXmlVersion must come before writeNode to affect the output.
            domWriter.setXmlVersion(xmlVersion);
            domWriter.writeNode(bStream, element);
            return bStream.toString(domWriter.getEncoding());
        }
        catch (UnsupportedEncodingException uee)
        {
            Log.severe(m_logger, "BEER_XML_UTILS_CREATE_XML_STRING_ERROR");
            FFDC.processException(uee, AsXmlUtils.class.getName(), "357");
            return null;
        }

    }

    public static String elementToPrettyString( Element element, boolean omitXMLDecl )
    {
        try
        {
            // The extra true argument is the only difference from elementToString.
            DOMWriter domWriter = new DOMWriter(omitXMLDecl, true);
            ByteArrayOutputStream bStream = new ByteArrayOutputStream();
            domWriter.writeNode(bStream, element);
            return bStream.toString(domWriter.getEncoding());
        }
        catch (UnsupportedEncodingException uee)
        {
            Log.severe(m_logger, "BEER_XML_UTILS_CREATE_XML_STRING_ERROR");
            FFDC.processException(uee, AsXmlUtils.class.getName(), "383");
            return null;
        }

    }

    public static String elementToPrettyString( Element element, boolean omitXMLDecl, String xmlVersion )
    {
        try
        {
            DOMWriter domWriter = new DOMWriter(omitXMLDecl, true);
            domWriter.setXmlVersion(xmlVersion);
            ByteArrayOutputStream bStream = new ByteArrayOutputStream();
            domWriter.writeNode(bStream, element);
            return bStream.toString(domWriter.getEncoding());
        }
        catch (UnsupportedEncodingException uee)
        {
            Log.severe(m_logger, "BEER_XML_UTILS_CREATE_XML_STRING_ERROR");
            FFDC.processException(uee, AsXmlUtils.class.getName(), "383");
            return null;
        }

    }

    public static boolean looksLikeUnicode( String string )
    {
        // True if any char lies above 0xFF. Example: "é" (0xE9) gives false and "€" (0x20AC) gives
        // true. An empty string gives false.
        int iChar = string.length();
        while (iChar-- > 0)
        {
            if ((string.charAt(iChar) & 0xFF00) != 0)
                return true;
        }
        return false;
    }

    public static boolean looksLikeUTF8( String string )
    {
        // True only when every char fits in one byte and at least one has the high bit set, as
        // when UTF-8 bytes were read one per char. "Ã©" (0xC3 0xA9) gives true; plain ASCII gives
        // false.
        if (looksLikeUnicode(string))
            return false;
        int iChar = string.length();
        while (iChar-- > 0)
        {
            if ((string.charAt(iChar) & 0x80) != 0)
                return true;
        }
        return false;
    }

}
