/*
 * Converts a StringHashMap to and from a line-based text form: a fixed header line, then one
 * key=value line per entry, with '=', linefeed and backslash each escaped by a preceding
 * backslash. encodeStringMap writes that form and decodeStringMap reads it back. When the header
 * is absent, decodeStringMap hands the text to the XML reader instead.
 */
package com.ibm.wbe.utils;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class StringHashMapSerialization {

    private static final Logger logger = Logger.getLogger(StringHashMapSerialization.class.getName(), "com.ibm.wbe.utils.messages");

    private static final char LINEFEED = '\n';
    private static final char ESCAPE = '\\';
    
    /**
     * Header written first by the encoder; the decoder checks for it as a prefix to choose between
     * the line and XML forms, and skips its length before reading entries.
     */
    private static final String ID = "[StringHashMap.1]\n";
    
    public static String encodeStringMap(StringHashMap map) {
        if (logger.isLoggable(Level.FINEST))
            logger.entering(StringHashMapSerialization.class.getName(), "encodeStringMap", map);
        
        StringBuilder result=new StringBuilder(ID);
        
        Iterator iter=map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry=(Map.Entry)iter.next();
            StringHashMap.MapEntry key=(StringHashMap.MapEntry)entry.getKey();
            String value=(String)entry.getValue();
            // Entries with a null value are left out, so they do not survive a round trip; a
            // non-String value fails the cast above.
            if (value==null) continue;
            
            // For key "a=b" and value "x" this writes a, backslash, =, b, then =, x and a
            // linefeed.
            escape(key.getKey(), result);
            result.append('=');
            escape(value, result);
            result.append(LINEFEED);
        }
        
        String resultString = result.toString();
        if (logger.isLoggable(Level.FINEST))
            logger.exiting(StringHashMapSerialization.class.getName(), "encodeStringMap", resultString);
        
        return resultString;
    }
    
    private static StringHashMap decodeXmlStringHashMap(String text){
        if (logger.isLoggable(Level.FINEST))
            logger.entering(StringHashMapSerialization.class.getName(), "decodeXmlStringMap", text);

        // The text is read as the XML that XMLEncoder writes for a StringHashMap, and builds no
        // object: each <void method="put"> holds a <string> key and a <string> or <null/> value.
        StringHashMap result = new StringHashMap();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Any DOCTYPE declaration makes the parser fail, which surfaces as the
            // IllegalArgumentException below.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement();
            Element map = nextElement(root.getFirstChild());
            // Only the class attribute of the first child element is checked, not its tag name.
            if (map == null || !StringHashMap.class.getName().equals(map.getAttribute("class")))
                throw new IllegalArgumentException("Not a StringHashMap: " + text);
            for (Element put = nextElement(map.getFirstChild()); put != null; put = nextElement(put.getNextSibling())) {
                Element key = nextElement(put.getFirstChild());
                Element value = (key == null) ? null : nextElement(key.getNextSibling());
                // Each put must have a string key element followed by a value element; a null
                // value element stores null, and any other tag stores its text.
                if (!"put".equals(put.getAttribute("method")) || value == null || !"string".equals(key.getTagName()))
                    throw new IllegalArgumentException("Not a StringHashMap entry: " + text);
                result.put(key.getTextContent(), "null".equals(value.getTagName()) ? null : value.getTextContent());
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            // Parser failures are rethrown unchecked, so callers see IllegalArgumentException for
            // unparsable XML as well as for a wrong shape.
            throw new IllegalArgumentException(e);
        }
        return result;
    }

    /**
     * The given node if it is an element, else the first element among the siblings after it;
     * null if there is none.
     */
    private static Element nextElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE)
            node = node.getNextSibling();
        return (Element) node;
    }

    public static StringHashMap decodeStringMap(String text) {

        if (logger.isLoggable(Level.FINEST))
            logger.entering(StringHashMapSerialization.class.getName(), "decodeStringMap", text);
        
        if (!text.startsWith(ID))
        	return decodeXmlStringHashMap(text);
            
        StringHashMap result=new StringHashMap();
        String key=null;
        
        StringBuilder sb = new StringBuilder ();
        // sb gathers the current key or value; an escape takes the next character literally, an
        // unescaped '=' ends the key, and a linefeed ends the value and stores the pair. For
        // example a\=b=x followed by a linefeed yields key "a=b" and value "x".
        for (int i=ID.length(); i < text.length(); i++) {
            char chr = text.charAt(i);
            if (chr==ESCAPE) {
                i=i+1;
                chr=text.charAt(i);
                sb.append(chr);
            } else if (chr=='=') {
                key=sb.toString();
                sb = new StringBuilder ();
            } else if (chr==LINEFEED) {
                String value=sb.toString();
                // Stored through StringHashMap.put, so a later key differing only in case replaces
                // the earlier value.
                result.put(key, value);
                sb = new StringBuilder ();
            } else {
                sb.append(chr);
            }
        }
        
        if (logger.isLoggable(Level.FINEST))
            logger.exiting(StringHashMapSerialization.class.getName(), "decodeStringMap", result);
        
        return result;
    }
    
    private static void escape(String string, StringBuilder sb) {
        // Each of the three special characters gets one backslash in front, which is exactly what
        // the decoder strips.
        for (int i=0; i<string.length(); i++) {
            char chr=string.charAt(i);
            if (chr=='=') {
                sb.append(ESCAPE);
                sb.append('=');
            } else if (chr==LINEFEED) {
                sb.append(ESCAPE);
                sb.append(LINEFEED);
            } else if (chr==ESCAPE) {
                sb.append(ESCAPE);
                sb.append(ESCAPE);
            } else {
                sb.append(chr);
            }
        }
    }
}
