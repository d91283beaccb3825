package com.ibm.wbe.common;

/**
 * Interface for named objects.
 * 
 */
public interface INamedObject extends Cloneable {
    /**
     * Returns the object's name
     */
    public String getName();
    
    /**
     * Checks if this object is equal to a given object.
     * @param obj the tested object.
     * @return true if this object and obj are related to the same related entity.
     */
    public boolean equals(Object obj);
    
    /**
     * Creates a clone of this object.
     * @return the cloned object.
     * @see java.lang.Cloneable
     */
    public Object clone();
}
