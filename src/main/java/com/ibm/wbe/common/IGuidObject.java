package com.ibm.wbe.common;

/**
 * Interface for entities with a GUID. 
 */
public interface IGuidObject extends INamedObject {
    /**
     * Sets the GUID for this object.
     */
    public void setGUID(GUID guid);

    /**
     * Returns the object's GUID.
     */
    public GUID getGUID();
}
