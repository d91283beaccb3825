/*
 * Stand-in for the rule-language library's XML helper (ilog.rules.shared.util): only the member
 * this project calls, written with the JDK's XML transformer.
 */
package ilog.rules.shared.util;

import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class IlrXmlHelper {
    private IlrXmlHelper() {
    }

    /** Writes the document with its elements indented. */
    public static void writeIndentedDocument(Document document, Writer writer) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        transformer.transform(new DOMSource(document), new StreamResult(writer));
    }
}
