package com.ibm.wbe.model;

import com.ibm.wbe.db.AbstractAssetMap;
import com.ibm.wbe.utils.Date;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A MetaObject is a RepObject plus a list of associated properties.
 */
public abstract class AsMetaObject extends AsGuidObject
 {
	/** The date this object was created. */
	private Date m_createTime;

	/** The properties. */
	private AsProperties m_properties;

	/** The parsed repository object. */
	private RepObject m_repObject;

	/** The content string. */
	private String m_contentString;

	/**
	 * XML tag in use until setXmlTag is called with another.
	 */
	private static final String DEFAULT_META_OBJECT_XML_TAG = "UNDEFINED";

	/**
	 * Instantiates a new meta object.
	 */
	public AsMetaObject()
	{
		super();
		initialize();
	}

	/**
	 * Resets all fields to their defaults.
	 */
	private void initialize()
	{
		// Shared by the constructor and clear(), so clearing also sets the type back to UNDEFINED
		// and drops the parsed RepObject.
		this.m_createTime = null;
		this.m_properties = new AsProperties();
		setType(REPOBJECT_TYPE.UNDEFINED);
		this.m_repObject = null;
		this.m_contentString = new String();
		setXmlTag(AsMetaObject.DEFAULT_META_OBJECT_XML_TAG);
	}

	/**
	 * Returns a copy of this object.
	 *
	 * @return the replicated object
	 */
	@Override
	public Object clone()
	{
		// Deep copy: the creation time, properties, content and RepObject are all duplicated,
		// unlike copy().
		final AsMetaObject metaObj = (AsMetaObject)super.clone();
		metaObj.m_createTime = (this.m_createTime != null ? (Date)this.m_createTime.clone() : null);
		metaObj.m_properties = (AsProperties)this.m_properties.clone();
		metaObj.m_contentString = (this.m_contentString != null ? new String(this.m_contentString) : null);
		metaObj.m_repObject = (this.m_repObject != null ? (RepObject)this.m_repObject.clone() : null);
		return metaObj;
	}

	/**
	 * Make a copy of the given metaobject.
	 *
	 * @param src the metaobject to be copied
	 */
	public void copy(final AsMetaObject src)
	{
		// Shares the creation time and properties with src, so a later setProperty on either
		// object is seen by both. Only the RepObject is cloned; GUID and type are not copied.
		setName(src.getName());
		this.m_folder = src.m_folder;
		this.m_createTime = src.m_createTime;
		this.m_properties = src.m_properties;
		this.m_contentString = src.m_contentString;
		this.m_repObject = (src.m_repObject != null ? (RepObject)src.m_repObject.clone() : null);
	}

	/**
	 * Sets the given asset map.
	 *
	 * @param assetMap the new asset map
	 */
	public abstract void set(AbstractAssetMap assetMap);

	/**
	 * Returns a reference to this MetaObject's RepObject.
	 *
	 * @see RepObject
	 * @return RepObject
	 */
	public RepObject getRepObject()
	{
		return this.m_repObject;
	}

	/**
	 * Returns true if the objects are equal according to the superclass and have the same
	 * creation time.
	 *
	 * @param metaObj The object to compare with
	 *
	 * @return True, false otherwise
	 */
	public boolean equals(final AsMetaObject metaObj)
	{
		if (!super.equals(metaObj))
			return false;
		// A missing creation time only equals another missing one. This
		// overload does not override equals(Object), so collections use AsGuidObject.equals.
		if ((this.m_createTime == null) || (metaObj.m_createTime == null))
			return this.m_createTime == metaObj.m_createTime;
		if (this.m_createTime.compareTo(metaObj.m_createTime) != 0)
			return false;

		return true;
	}

	/**
	 * Clears the meta object.
	 */
	@Override
	public void clear()
	{
		// super.clear() is not called, so the GUID and folder keep their values.
		initialize();
	}

	/**
	 * Sets the meta object given a XML document.
	 *
	 * @param utf16 the xml document
	 */
	public void setRepObject(final String utf16)
	{
		if (utf16 != null)
		{
			// The parser is chosen by the current type, so the type must be set first. On null
			// input, an unknown type or a failed parse, nothing changes.
			final RepObject repObject = RepObject.repObjectFromType(getType());
			// bit 2 of the parse result signals a failed parse
			if ((repObject != null) && ((repObject.fromString(utf16) & 2) == 0))
			{
				this.m_repObject = repObject;
				// The content kept is the caller's string, not a re-serialisation.
				setContent(utf16);
				// share data between RepObject and MetaObject (audit data)
				setCreationTime(repObject.getCreationTime());
				setFolder(repObject.getFolder());
				setGUID(repObject.getGUID());
				setName(repObject.getName());
				setType(repObject.getType());
			}
		}
	}

	/**
	 * Sets the meta object given an XML DOM element.
	 *
	 * @param doc the XML document
	 * @param assetEl an asset root element
	 *
	 */
	public void setRepObject(final Document doc, final Element assetEl)
	{
		if ((doc == null) || (assetEl == null))
			return;

		final RepObject repObject = RepObject.repObjectFromType(getType());
		final Element element = AsXmlUtils.getFirstChildElement(assetEl);
		// Parses assetEl itself, not its first child. On success the result goes through
		// setRepObject, which clones it and rebuilds the content.
		if ((repObject != null) && ((repObject.fromElement(assetEl) & 2) == 0))
		{
			setRepObject(repObject);
		}
	}

	/**
	 * Sets the repository object.
	 *
	 * @param newRepObject the new repository object

	 */
	public void setRepObject(final RepObject newRepObject)
	{
		// A clone is stored, and the content is regenerated from the object's UTF-8 bytes; a null
		// argument throws NullPointerException.
		this.m_repObject = (RepObject)newRepObject.clone();
		setContent(newRepObject.toByteArray());
		// share data between RepObject and MetaObject (audit data)
		setCreationTime(newRepObject.getCreationTime());
		setFolder(newRepObject.getFolder());
		setGUID(newRepObject.getGUID());
		setName(newRepObject.getName());
		setType(newRepObject.getType());
	}

	/**
	 * Deletes the MetaObject's RepObject.
	 */
	public void deleteRepObject()
	{
		this.m_repObject = null;
	}

	/**
	 * Returns this MetaObject's contents as a string.
	 *
	 * @return the content
	 */
	public String getContent()
	{
		return this.m_contentString;
	}

	/**
	 * Sets this MetaObject's contents from UTF-8 encoded bytes.
	 *
	 * @param utf8 Contents to set
	 *
	 * @return <tt>true</tt> iff successful
	 */
	private boolean setContent(final byte[] utf8)
	{
		return setContent(utf8, "UTF-8");
	}

	/**
	 * Sets this MetaObject's content from bytes in the given encoding.
	 *
	 * @param encoded the encoded content
	 * @param charset the character set
	 *
	 * @return <tt>true</tt> iff successful
	 */
	private boolean setContent(final byte[] encoded, final String charset)
	{
		try
		{
			// On an unsupported charset the content is left unchanged and false is returned.
			setContent(new String(encoded, charset));
		}
		catch (final UnsupportedEncodingException xx) // e.g. "unsupported character set"
		{
			return false;
		}
		return true;
	}

	/**
	 * Sets the MetaObject's UTF-16 string contents.
	 *
	 * @param utf16 The string representation of this MetaObject
	 */
	public void setContent(final String utf16)
	{
		this.m_contentString = utf16;
	}

	/**
	 * Sets the MetaObject's encoding scheme.
	 *
	 * @param encoding The new encoding value
	 */
	public void setEncoding(final String encoding)
	{
		setProperty("encoding", encoding);
	}

	/**
	 * Returns the MetaObject's encoding scheme.
	 *
	 * @return The encoding value
	 */
	public String getEncoding()
	{
		return getProperty("encoding");
	}

	/**
	 * Sets the MetaObject's MIME type.
	 *
	 * @param mimeType The new MIME value
	 */
	public void setMimeType(final String mimeType)
	{
		setProperty("mime-type", mimeType);
	}

	/**
	 * Returns the MetaObjects MIME type.
	 *
	 * @return The MIME type
	 */
	public String getMimeType()
	{
		return getProperty("mime-type");
	}

	/**
	 * Sets or updates the MetaObject's creation time from the given <tt>Timestamp</tt> object.
	 * A <tt>null</tt> timestamp is ignored.
	 *
	 * @param ts <tt>Timestamp</tt> object
	 */
	public void setCreationTime(final Timestamp ts)
	{
		// A null Timestamp keeps the current creation time, whereas the Date overload accepts null
		// and stores it.
		if (ts != null)
		{
			this.m_createTime = new Date(ts.getTime(), 0);
		}
	}

	/**
	 * Sets or updates this object's creation time from the given date.
	 *
	 * @param newDate the creation date
	 */
	public void setCreationTime(final Date newDate)
	{
		this.m_createTime = newDate;
	}

	/**
	 * Return this object's creation time.
	 *
	 * @return Date
	 */
	public Date getCreateTime()
	{
		return this.m_createTime;
	}

	// properties
	/**
	 * Sets a property for this object. The properties are maintained as a list of name/value pairs.
	 *
	 * @param key key/propertyname identifying the property
	 * @param value new value of the property identified by key
	 */
	public void setProperty(final String key, final String value)
	{
		this.m_properties.setAt(key, value);
	}

	/**
	 * Get the value of a property set for this object.
	 *
	 * @see #setProperty
	 *
	 * @param key The name of the property to get
	 *
	 * @return the value for the named property ("" if the property has not been set)
	 */
	public String getProperty(final String key)
	{
		final String value = this.m_properties.lookup(key);
		// Unset properties read as "", so an unset property cannot be told apart from one set to
		// "".
		return value != null ? value : "";
	}
}
