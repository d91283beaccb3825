package com.ibm.wbe.utils;

import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Writes a DOM document or element as XML text in UTF-8, optionally without the XML declaration
 * and optionally indented.
 */
public class DOMWriter {
	private static final String ENCODING = "UTF-8";

	private final boolean m_omitXMLDecl;
	private final boolean m_pretty;
	private String m_xmlVersion = "1.0";

	/**
	 * A writer that does not indent.
	 */
	public DOMWriter(boolean omitXMLDecl) {
		this(omitXMLDecl, false);
	}

	/**
	 * @param omitXMLDecl leave out the XML declaration
	 * @param pretty put each element on its own line, indented by nesting depth
	 */
	public DOMWriter(boolean omitXMLDecl, boolean pretty) {
		m_omitXMLDecl = omitXMLDecl;
		m_pretty = pretty;
	}

	/**
	 * @return the name of the character encoding the writer uses
	 */
	public String getEncoding() {
		return ENCODING;
	}

	/**
	 * Sets the version written in the XML declaration ("1.0" or "1.1"); null keeps the current
	 * one.
	 */
	public void setXmlVersion(String xmlVersion) {
		if (xmlVersion != null) {
			m_xmlVersion = xmlVersion;
		}
	}

	/**
	 * Writes the node and its descendants to the stream. The stream is flushed but not closed.
	 * 
	 * @throws IllegalStateException if the node cannot be written
	 */
	public void writeNode(OutputStream out, Node node) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.ENCODING, ENCODING);
			transformer.setOutputProperty(OutputKeys.VERSION, m_xmlVersion);
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, m_omitXMLDecl ? "yes" : "no");
			if (m_pretty) {
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			}
			transformer.transform(new DOMSource(node), new StreamResult(out));
			out.flush();
		}
		catch (TransformerException | java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
