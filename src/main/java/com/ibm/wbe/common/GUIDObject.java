package com.ibm.wbe.common;

import com.ibm.wbe.logger.Log;

import java.util.logging.Logger;

/**
 * Base class for named object with GUID. This class should be subclassed.
 */
public abstract class GUIDObject implements IGuidObject {
    private String m_name = null;
    /**
     * Never null after construction, but setGUID(null) can make it null, and clone() would then
     * throw NullPointerException.
     */
    private GUID m_guid = null;
    
	private static final Logger m_logger = Logger.getLogger(
			GUIDObject.class.getName(), "com.ibm.wbe.common.messages");

    /**
     * Creates an object with no name and a new ID.
     */
    public GUIDObject() {
        m_guid = new GUID();
    }

    /**
     * Creates an object with no name. If
     * the guid parameter is null, a new ID will be generated.
     */
    public GUIDObject(GUID guid) {
        if (guid != null)
            m_guid = guid;
        else 
            m_guid = new GUID();
    }

    /**
     * Sets the GUID for this object.
     */
    public void setGUID(GUID guid) {
        m_guid = guid;
    }

    /**
     * Returns the object's GUID.
     */
    public GUID getGUID() {
        return m_guid;
    }

    /**
     * Sets the object's name
     */
    public void setName(String name) {
        m_name = name;
    }

    /**
     * Returns the object's name
     */
    public String getName() {
        return m_name;
    }

    /**
     * Creates and returns a copy of this object.
     */
    public Object clone() {
        try {
            GUIDObject go = (GUIDObject) super.clone();
            // Copies the GUID so that calling empty() on one object's GUID leaves the other's
            // untouched; the name string is shared.
            go.m_guid = (GUID) m_guid.clone();
            go.m_name = m_name;
            return go;
        } catch (CloneNotSupportedException cns) {
            // GUIDObject is Cloneable through INamedObject, so Object.clone does not throw here;
            // this catch only satisfies the checked exception.
            throw new UnsupportedOperationException(Log.format(m_logger, "BEER_GUID_OBJECT_CLONE_ERROR"));
        }
    }
}
