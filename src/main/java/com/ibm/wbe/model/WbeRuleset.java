package com.ibm.wbe.model;

import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

public class WbeRuleset
{
    /**
     * Returns null on success, otherwise the exception message, which can itself be null.
     */
    public static String Save(String setname, AsProject assets)
    {
        String msg = null;
        
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(setname));
            // The archive holds one entry with the project serialized as XML.
            out.putNextEntry(new ZipEntry("xml/ruleset.xml"));
            
            DOMImplementation dom = assets.getDocumentBuilder().getDOMImplementation(); 
            Document document = dom.createDocument(null, assets.getXmlTag(), null);
            assets.toElement(document, document.getDocumentElement());
            
            AsXmlUtils.getDOMWriter(false).writeNode(out, document);
            out.closeEntry();
            out.close();
        }
        catch (Exception e )
        {
            msg = e.getMessage();
        }
  
        return msg;
    }    
}
