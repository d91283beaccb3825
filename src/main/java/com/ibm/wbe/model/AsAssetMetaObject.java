package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.db.AbstractAssetMap;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.protocol.Asset;
import com.ibm.wbe.utils.Date;

import java.io.StringWriter;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Contains meta data about an asset whose real data may be stored in the
 * repository.
 * 
 */

public class AsAssetMetaObject extends AsMetaObject {
	/**
	 * Warning keys are looked up in the com.ibm.wbe.model.messages bundle, while trace text is
	 * used as the pattern directly.
	 */
	private static final Logger m_logger = Logger.getLogger(AsAssetMetaObject.class.getName(), "com.ibm.wbe.model.messages"); //$NON-NLS-1$
	private Date m_modTime; // Last modification time.

	/**
	 * -1 means no version was given. The Asset constructor keeps it when the asset has none, while
	 * the RepObject constructor sets 1.
	 */
	private int m_version; // Version.

	private boolean m_bLocked; // Indicates if the asset is locked for editing.

	private String m_szLockHolder; // Lock owner.

	/**
	 * Starts empty. copy clones the list, but getLabels hands out this instance.
	 */
	private ArrayList m_labels = null; // Labels applied to asset.

	private boolean m_bEnabled; // Whether the asset is enabled.

	public AsAssetMetaObject() {
		this.initialize();
	}

	/**
	 * Copies the standard fields of an asset to a new AssetMetaObject.
	 * 
	 * @param src
	 *            source asset from which to extract the standard fields.
	 */
	public AsAssetMetaObject(RepObject src) {
		this.initialize();
		this.setRepObject(src);
		this.setVersion(1);
	}

	public AsAssetMetaObject(Asset asset) {
		this.initialize();
		this.setGUID(new GUID(asset.getId()));
		if (asset.getName() != null) {
			this.setName(asset.getName());
		}
		// The SOAP asset may not have a version
		if (asset.hasVersion()) {
			this.setVersion(asset.getVersion());
		}
		if (asset.hasType()) {
			this.setType(asset.getType());
		}
	}

	public AsAssetMetaObject(AbstractAssetMap map) {
		this.initialize();
		this.set(map);
	}

	public AsAssetMetaObject(Element soapEl) {
		this.initialize();
		this.set(soapEl);
	}

	/**
	 * Resets only the fields this class adds. clear runs it after the superclass clear.
	 */
	private void initialize() {
		m_modTime = null;
		m_bEnabled = false;
		m_version = -1;
		m_bLocked = false;
		m_szLockHolder = new String();
		m_labels = new ArrayList();
	}

	public void clear() {
		super.clear();
		this.initialize();
	}

	public void copy(AsAssetMetaObject src) {
		super.copy(src);
		m_modTime = src.m_modTime;
		m_bEnabled = src.m_bEnabled;
		m_version = src.m_version;
		m_bLocked = src.m_bLocked;
		m_szLockHolder = src.m_szLockHolder;
		// The label list is copied so that adding to one does not change the other. The Date and
		// the lock holder are shared.
		m_labels = (null != src.m_labels) ? (ArrayList) src.m_labels.clone() : null;
	}

	/**
	 * Compares this object to another for equality.
	 * 
	 * @param metaObj
	 *            meta-object to compare this object to.
	 * @return true if this object equals the other object.
	 */
	public boolean equals(AsAssetMetaObject metaObj) {
		// This overloads rather than overrides equals(Object), so collections never call it. Lock,
		// labels and enabled state are not compared.
		if (!super.equals(metaObj)) {
			return false;
		}

		if (m_modTime == null ? metaObj.m_modTime != null : (metaObj.m_modTime == null || m_modTime.compareTo(metaObj.m_modTime) != 0)) {
			return false;
		}

		if (m_version != metaObj.m_version) {
			return false;
		}

		return true;
	}

	/**
	 * Sets the modification time.
	 * 
	 * @param ts
	 *            time stamp to extract the value and set our time value to.
	 */
	public void setModificationTime(Timestamp ts) {
		// A null timestamp leaves the current time unchanged, unlike the Date overload, which
		// stores null.
		if (ts != null) {
			m_modTime = new Date(ts.getTime(), 0);
		}
	}

	/**
	 * Sets the modification time.
	 * 
	 * @param date
	 *            time to assign directly.
	 */
	public void setModificationTime(Date date) {
		m_modTime = date;
	}

	/**
	 * Returns the last modification time for this asset.
	 * 
	 * @return modification time.
	 */
	public Date getModificationTime() {
		return m_modTime;
	}

	/**
	 * Sets whether the asset is locked for editing or not.
	 * 
	 * @param locked
	 *            true or false.
	 */
	public void setLocked(boolean locked) {
		m_bLocked = locked;
	}

	/**
	 * Returns whether this asset is locked for editing.
	 * 
	 * @return true if the asset is locked.
	 */
	public boolean isLocked() {
		return m_bLocked;
	}

	/**
	 * Returns the holder of the lock when {@link #isLocked()} returns true.
	 * 
	 * @return lock owner, or an empty string if nobody owns the asset.
	 */
	public String getLockHolder() {
		return m_szLockHolder;
	}

	/**
	 * Sets the holder of the lock when {@link #isLocked()} returns true.
	 * 
	 * @param owner
	 *            the user holding this object or null to indicate nobody has
	 *            the lock.
	 */
	public void setLockHolder(String owner) {
		// Null is stored as an empty string, so getLockHolder never returns null.
		m_szLockHolder = (owner != null) ? owner : new String();
	}

	/**
	 * Returns the version number for this asset.
	 * 
	 * @return asset version number.
	 */
	public int getVersion() {
		return m_version;
	}

	/**
	 * Sets the version number for this asset.
	 * 
	 * @param version
	 *            new asset version number.
	 */
	public void setVersion(int version) {
		m_version = version;
	}

	/**
	 * Sets the state of the underlying repository object, if any.
	 * 
	 * @param state
	 */
	public void setState(int state) {
		RepObject ro = this.getRepObject();
		if (ro != null) {
			ro.setState(state);
		}
	}

	public int getState() {
		// Reports 1 when there is no repository object, whereas toString uses 4 in the same case.
		if (this.getRepObject() != null) {
			return this.getRepObject().getState();
		} else {
			return 1;
		}
	}

	/**
	 * Loads this object from an XML representation in the given element.
	 * 
	 * @param soapEl
	 *            SOAP containing the element represented by this object's
	 *            class.
	 */
	public void set(Element soapEl) {
		this.setGUID(new GUID(AsXmlUtils.getAttribute(soapEl, "id"))); //$NON-NLS-1$
		this.setName(AsXmlUtils.getAttribute(soapEl, "name")); //$NON-NLS-1$

		Log.trace(m_logger, "Loading Object GUID {0}, Name: {1}", new Object[] { this.getGUID(), this.getName() }); //$NON-NLS-1$
		soapEl.getAttribute("version"); //$NON-NLS-1$

		String time = AsXmlUtils.getAttribute(soapEl, "createtime"); //$NON-NLS-1$
		if ((time != null) && (time.length() != 0)) {
			// convert xxx.000 to xxx.
			int millisecondIdx = time.indexOf(".000"); //$NON-NLS-1$
			// Only an exact ".000" is cut, along with everything after it. "05.120" stays as it
			// is.
			if (-1 != millisecondIdx) {
				time = time.substring(0, millisecondIdx);
			}

			try {
				this.setCreationTime(new Date(time, 0));
			} catch (ParseException pe) {
				// On a parse failure the creation time keeps its prior value, and loading goes on
				// with the next attribute.
				Log.warning(m_logger, "BEER_CREATION_TIME_PARSE_FAILURE", new Object[] { time });
				FFDC.processException(pe, AsAssetMetaObject.class.getName(), "246", this); //$NON-NLS-1$
			}
		}

		time = AsXmlUtils.getAttribute(soapEl, "modifytime"); //$NON-NLS-1$
		if ((time != null) && (time.length() != 0)) {
			// convert xxx.000 to xxx.
			int millisecondIdx = time.indexOf(".000"); //$NON-NLS-1$
			if (-1 != millisecondIdx) {
				time = time.substring(0, millisecondIdx);
			}
			try {
				this.setModificationTime(new Date(time, 0));
			} catch (ParseException pe) {
				Log.warning(m_logger, "BEER_MOD_TIME_PARSE_FAILURE", new Object[] { time });
				FFDC.processException(pe, AsAssetMetaObject.class.getName(), "266", this); //$NON-NLS-1$
			}
		}
		this.setGUID(new GUID(AsXmlUtils.getAttribute(soapEl, "id"))); //$NON-NLS-1$

		boolean enabled = AsXmlUtils.getBooleanAttribute(soapEl, "enabled"); //$NON-NLS-1$
		this.setEnabled(enabled);

		boolean locked = AsXmlUtils.getBooleanAttribute(soapEl, "lock"); //$NON-NLS-1$
		// A missing lock attribute never clears an existing lock.
		if (locked) {
			this.setLocked(true);
			this.setLockHolder(AsXmlUtils.getAttribute(soapEl, "lockedby")); //$NON-NLS-1$
		}

		// Asset type
		String requestObjTypeString = AsXmlUtils.getAttribute(soapEl, "type"); //$NON-NLS-1$
		// A numeric type wins. A non-numeric or empty value falls back to the type derived from
		// the element name.
		if (requestObjTypeString.length() > 0) {
			try {
				this.setType(Integer.parseInt(requestObjTypeString));
			} catch (NumberFormatException e) {
				// don't know what the asset here is
				this.setType(fromXmlTag(soapEl.getNodeName()));

				Log.warning(m_logger, "BEER_ASSET_TYPE_PARSE_FAILURE"); //$NON-NLS-1$
			}
		} else {
			// no asset type. Get from xml tag
			this.setType(fromXmlTag(soapEl.getNodeName()));
		}
	}

	/**
	 * A missing type or version keeps its current value, but a missing locked or enabled resets it
	 * to false. A value of any other class leaves the flag unchanged.
	 */
	public void set(AbstractAssetMap map) {
		this.setGUID(new GUID((String) map.get("id"))); //$NON-NLS-1$
		this.setName((String) map.get("name")); //$NON-NLS-1$
		Integer type = (Integer) map.get("type"); //$NON-NLS-1$
		if (type != null) {
			this.setType(type);
		}
		Integer version = (Integer) map.get("version"); //$NON-NLS-1$
		if (version != null) {
			this.setVersion(version);
		}
		this.setCreationTime((Timestamp) map.get("createtime")); //$NON-NLS-1$

		this.setModificationTime((Timestamp) map.get("modifytime")); //$NON-NLS-1$

		Object temp = map.get("locked"); //$NON-NLS-1$
		if (temp != null) {
			if (temp instanceof Number) {
				// Any non-zero number counts as true, for example 1 or -1.
				this.setLocked(((Number) temp).intValue() != 0);
			} else if (temp instanceof Boolean) {
				this.setLocked(((Boolean) temp).booleanValue());
			}
			// The holder is read only when the row is locked, so an unlocked row keeps any earlier
			// holder.
			if (this.isLocked()) {
				this.setLockHolder((String) map.get("lockedby")); //$NON-NLS-1$
			}
		} else {
			this.setLocked(false);
		}

		temp = map.get("enabled"); //$NON-NLS-1$
		if (temp != null) {
			if (temp instanceof Number) {
				this.setEnabled(((Number) temp).intValue() != 0);
			} else if (temp instanceof Boolean) {
				this.setEnabled(((Boolean) temp).booleanValue());
			}
		} else {
			this.setEnabled(false);
		}

		String folder = (String) map.get("folder"); //$NON-NLS-1$
		if (folder != null) {
			this.setFolder(folder);
		}

		String content = (String) map.get("content"); //$NON-NLS-1$
		if (content != null) {
			this.setRepObject(content);
		}
	}

	/**
	 * Returns the list itself, so changes made by the caller show up in this object.
	 */
	public ArrayList getLabels() {
		return m_labels;
	}

	public void setEnabled(boolean enabled)
	{
		m_bEnabled = enabled;
	}

	public boolean isEnabled()
	{
		return m_bEnabled;
	}

	/**
	 * If the content yields no repository object, enabled and the modification time keep their
	 * values. The element overload instead clears enabled.
	 */
	public void setRepObject(String content) {
		super.setRepObject(content);
		RepObject repObject = this.getRepObject();
		if (null != repObject) {
			if (repObject.getState() == 1) {
				// Prevent problems with validation of NEW RepObjects.
				repObject.setState(4);
			}
			// Make sure enabled and modtime match the repository object.
			this.setEnabled(repObject.isEnabled());
			this.setModificationTime(repObject.getModificationTime());
		}
	}

	/**
	 * Unlike the other overloads, this one leaves the object's state as it is and expects a
	 * non-null repObject.
	 */
	public void setRepObject(RepObject repObject) {
		super.setRepObject(repObject);

		// Make sure enabled and modtime match the repository object.
		this.setEnabled(repObject.isEnabled());
		this.setModificationTime(repObject.getModificationTime());
	}

	public void setRepObject(Document doc, Element assetEl) {
		super.setRepObject(doc, assetEl);
		RepObject repObject = this.getRepObject();
		if (null != repObject) {
			if (repObject.getState() == 1) {
				// Prevent problems with validation of NEW RepObjects.
				repObject.setState(4);
			}
			// Make sure enabled and modtime match the repository object.
			this.setEnabled(repObject.isEnabled());
			this.setModificationTime(repObject.getModificationTime());
		} else {
			this.setEnabled(false);
		}
	}

	/**
	 * Returns an XML representation of this meta-object.
	 * 
	 * @return XML string of object.
	 */
	public String toString(AsAssetContainer repository) {
		StringWriter out = new StringWriter();
		String objectTypeString = AsGuidObject.toTypeAttribute(this.getType());
		// Lock attributes appear only when locked, as lock="true" lockedby="holder" followed by a
		// space.
		String lockString = m_bLocked ? ("lock=\"true\" lockedby=\"" + escapeXml(this.getLockHolder()) + "\" ") : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Defaults to 4 when there is no repository object, not 1 as getState returns.
		int state = 1;

		if (this.getRepObject() != null) {
			state = this.getRepObject().getState();
		} else {
			state = 4;
		}

		// These types load the object from the repository only to read its touchpoint, and they
		// omit folder and state. A failed load only drops the touchpoint attribute.
		if (this.getType() == REPOBJECT_TYPE.ACTION_BUNDLE || this.getType() == REPOBJECT_TYPE.EVENT_BUNDLE) {
			// Only header info, including the touchpoint, is written for these types.
			RepObject repObject = null;
			try {
				repObject = repository.getRepositoryObject(this);
			} catch (Exception e) {
				Log.trace(m_logger, "AsMetaObject.toString(): Error Loading RepObject."); //$NON-NLS-1$

				e.printStackTrace();
			}
			if (repObject == null) {
				Log.trace(m_logger, "AsMetaObject.toString(): Null RepObject."); //$NON-NLS-1$
			}
			if (repObject != null && repObject.getTouchpoint() == null) {
				Log.trace(m_logger, "AsMetaObject.toString(): Null touchpoint."); //$NON-NLS-1$
			}

			String tpString = (repObject != null && repObject.getTouchpoint() != null) ? ("touchpoint=\"" + repObject.getTouchpoint() + "\" ") : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			out.write('<' + objectTypeString + ' ' + "name" + "=\"" + escapeXml(this.getName()) + "\" " + "id" + "=\"" + this.getGUID() + "\" " + tpString + lockString + " />\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		} else {
			String folderString = (this.getFolder() != null) ? ("folder=\"" + escapeXml(this.getFolder()) + "\" ") : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			out.write('<' + objectTypeString + ' ' + "name" + "=\"" + escapeXml(this.getName()) + "\" " + "id" + "=\"" + this.getGUID() + "\" " + folderString + lockString + "state" + "=\"" + RepObject.stateToString(state) + "\" " + "/>\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$
		}

		return out.toString();
	}

	private static String escapeXml(String s) {
		if (s == null) {
			return s;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
	}
}
