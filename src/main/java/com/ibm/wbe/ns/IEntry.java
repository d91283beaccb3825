package com.ibm.wbe.ns;

import com.ibm.wbe.base.IAttributeCollection;
import com.ibm.wbe.common.AsException;

/**
 * The fundamental interface for accessing a namespace entry.
 *<p>
 * The getName method provides the full name of the entry within the namespace.
 * The getAtomicName method will return the entry's name relative to it's
 * parent.
 * <p>
 * The delete method removes the entry from it's namespace.
 *
 * @see INamespace
 *
 */
public interface IEntry extends IAttributeCollection
{

    /**
     * @return the full path name (relative to the mount point) of this
     * entry
     */
    public String getName();
    /**
     * Sets the full path name of this
     * entry
     */
    public void setName( String strName );

    /**
     * @return the short name of this entry
     */
    public String getAtomicName();

    /**
     * Adds a specific classification to this entry.
     * @param aClass defines the classification of this entry
     */
    public void addClassification( String aClass );

    /**
     * get the entry's classifications
     * @return the classes to which this entry belongs
     */
    public String[] getClassifications();

    /**
     * @param strClass the class to check
     * @return if the node is a member of the specified class
     */
    public boolean isClass( String strClass );

    /**
     * Save the entry to the backend namespace
     *
     */
    public void save() throws AsException;

    /**
     * delete this entry from the backend namespace
     *
     */
    public void delete() throws AsException;

    /**
     * create a copy of this entry.
     * @return the cloned object.
     */
    Object clone();

}
