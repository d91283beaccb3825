/*
 * Writes a project as one XML entry inside a zip archive at the given path and reports the outcome
 * as a message string.
 */
package com.ibm.wbe.model;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

public class WbeRuleset
{
    /**
     * Returns null on success, otherwise the exception message, or the exception's description when it has no message.
     */
    public static String Save(String setname, AsProject assets)
    {
        String msg = null;
        FileOutputStream file = null;
        
        try {
            // Creates the file at setname, or truncates it if it exists.
            file = new FileOutputStream(setname);
            ZipOutputStream out = new ZipOutputStream(file);
            out.putNextEntry(new ZipEntry("xml/ruleset.xml"));
            
            DOMImplementation dom = assets.getDocumentBuilder().getDOMImplementation(); 
            // The root element is named by the project's XML tag and filled by its toElement.
            Document document = dom.createDocument(null, assets.getXmlTag(), null);
            assets.toElement(document, document.getDocumentElement());
            
            AsXmlUtils.getDOMWriter(false).writeNode(out, document);
            out.closeEntry();
            out.close();
        }
        catch (Exception e )
        {
            // Any failure ends up here, so callers test the result for null.
            msg = e.getMessage();
            if (msg == null)
                msg = e.toString();
        }
        finally
        {
            // Closes the file also when an exception skipped out.close().
            if (file != null)
                try { file.close(); } catch (IOException e) { }
        }
  
        return msg;
    }    
}
