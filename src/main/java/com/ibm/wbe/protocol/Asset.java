/*
 * Plain holder of one asset's identity, version, timestamps, folder, and enabled and lock states,
 * with no checks on any value. Each primitive setter raises a companion flag that nothing lowers
 * again, so the flag stays true for the life of the object. Example: a fresh Asset and one after
 * setVersion(0) both return 0 from getVersion, but only the second returns true from hasVersion.
 */
package com.ibm.wbe.protocol;

/**
 * Castor-bound description of one stored asset, as listed by Versions. The int and boolean
 * properties remember whether they were set, which the has methods report.
 */
public class Asset implements java.io.Serializable {

	private java.lang.String _id;

	private java.lang.String _name;

	private int _type;

	/**
	 * Starts false and becomes true on the first setType call, whatever value is passed.
	 */
	private boolean _has_type;

	private int _version;

	private boolean _has_version;

	/**
	 * Creation and modification times as date strings that com.ibm.wbe.utils.Date parses.
	 */
	private java.lang.String _createtime;

	private java.lang.String _modifytime;

	private java.lang.String _folder;

	private boolean _enabled;

	private boolean _has_enabled;

	private boolean _lock;

	private boolean _has_lock;

	public Asset() {
		super();
	}


	public java.lang.String getId(
			)
	{
		return this._id;
	}


	public void setId(
		java.lang.String id)
	{
		this._id = id;
	}


	public java.lang.String getName(
			)
	{
		return this._name;
	}


	public void setName(
		java.lang.String name)
	{
		this._name = name;
	}


	public int getType(
			)
	{
		return this._type;
	}


	public void setType(
		int type)
	{
		this._type = type;
		this._has_type = true;
	}


	/**
	 * Check this before trusting getType, since a type that was never set reads as 0.
	 */
	public boolean hasType(
			)
	{
		return this._has_type;
	}


	public int getVersion(
			)
	{
		return this._version;
	}


	public void setVersion(
		int version)
	{
		this._version = version;
		this._has_version = true;
	}


	public boolean hasVersion(
			)
	{
		return this._has_version;
	}


	public java.lang.String getCreatetime(
			)
	{
		return this._createtime;
	}


	public void setCreatetime(
		java.lang.String createtime)
	{
		this._createtime = createtime;
	}


	public java.lang.String getModifytime(
			)
	{
		return this._modifytime;
	}


	public void setModifytime(
		java.lang.String modifytime)
	{
		this._modifytime = modifytime;
	}


	public java.lang.String getFolder(
			)
	{
		return this._folder;
	}


	public void setFolder(
		java.lang.String folder)
	{
		this._folder = folder;
	}


	/**
	 * An enabled state that was never set also reads false here; hasEnabled tells the two cases
	 * apart.
	 */
	public boolean getEnabled(
			)
	{
		return this._enabled;
	}


	public void setEnabled(
		boolean enabled)
	{
		this._enabled = enabled;
		this._has_enabled = true;
	}


	public boolean hasEnabled(
			)
	{
		return this._has_enabled;
	}


	public boolean getLock(
			)
	{
		return this._lock;
	}


	public void setLock(
		boolean lock)
	{
		// Like setEnabled, this writes the value and its set flag together.
		this._lock = lock;
		this._has_lock = true;
	}


	public boolean hasLock(
			)
	{
		return this._has_lock;
	}
}
