package com.ibm.wbe.model;

import java.util.LinkedList;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Holds file content, which is never null, and a file type that may be null. getFileName joins the
 * two, e.g. name "a" and type "xml" give "a.xml".
 */
@SuppressWarnings("nls")
public class RepFile extends RepObject
{
	private String m_content;
	private String m_fileType;
	
	public static final String PROPERTY_ORIGIN_FILE = "ORIGIN_FILE";
	
	public RepFile() {
		super();
		initialize();
	}
	public RepFile(String content, String fileType) {
		super();
		initialize();
		setFileType(fileType);
		setContent(content);
	}

	/**
	 * Clears the content of this object
	 */
	@Override
	public void clear() {
		super.clear();
		initialize();
	}

	private void initialize() {
		setXmlTag("file"); //$NON-NLS-1$
		setType (REPOBJECT_TYPE.FILE);
		m_content = new String();
		m_fileType = null;
	}

	public void setContent(String newContent)
	{
		// A null argument is stored as an empty string, so getContent, toElement and validate
		// never see null.
		if (newContent == null)
			m_content = new String();
		else
			m_content = newContent;
	}

	public String getContent()
	{
		return m_content;
	}
	
	/**
	 * Set the file type
	 * @param newType
	 */
	public void setFileType(String newType) {
		m_fileType = newType;
	}
	
	/**
	 * 
	 * @return the file type
	 */
	public String getFileType() {
		return m_fileType;
	}
	/*
	 * @return true if the file is of this type or we searched for "any".
	 */
	boolean isFileType(String fileType) {
		// An empty search string matches any file type. A null argument throws, and a null
		// m_fileType matches only the empty search.
		return fileType.length() <= 0 || fileType.equalsIgnoreCase(m_fileType);
	}
	
	/* 
	 * Get the name of the file with extension. <b>NOT</b> the resource URI.
	 */
	public String getFileName() {
		return m_fileType == null || m_fileType.isEmpty() ? this.getName() : this.getName()+'.'+m_fileType;
	}
	
	/**
	 * Save object to XML
	 * @param doc AsXmlUtils document containing told elements
	 * @param element AsXmlUtils element to which object attributes should
	 *				 be told
	 */
	@Override
	public void toElement(Document doc, Element element) {
		super.toElement(doc, element);
		if (m_fileType != null) {
			AsXmlUtils.setAttribute(element, "file-type", m_fileType);
		}
        // Empty content writes no value element.
        if (!m_content.isEmpty()) {
            Element contentEl = doc.createElement("value"); 
            element.appendChild(contentEl);
            Text valueEl = AsXmlUtils.createBase64EncodedTextNode(doc, m_content);
            contentEl.appendChild(valueEl);
        }
	} // end toElement
		
	/**
	 * Load object from XML
	 * @param element AsXmlUtils element from which to get object data
	 */
	@Override
	public int fromElement(Element element) {

		int status = super.fromElement(element);
		m_fileType = AsXmlUtils.getAttribute(element, "file-type");
		Element contentEl = AsXmlUtils.getFirstChild(element, "value"); 
        // Without a value element the content stays empty, as clear() set it.
        if (contentEl != null) {
            m_content = AsXmlUtils.getBase64EncodedTextNodeValue(contentEl);
		    if (m_content==null) {
				m_content = new String();
			}
		}

		return status;
	}

	// validate
	@Override
	public AsProblem.Level validate(Locale locale, LinkedList<AsProblem> problems)
	{
		
		// Empty content is reported, but the superclass checks still run.
		if (getContent().length() <= 0)
			problems.addLast(new AsProblem(locale,"BEER_VALID_FILE_EMPTY").setLocationKey("LOCATION_CONTENT")); //$NON-NLS-1$ //$NON-NLS-2$
		
		return super.validate(locale, problems);
	}
	
}
