package com.ibm.wbe.ns;

import com.ibm.wbe.base.AttributeSchemaException;
import com.ibm.wbe.common.AsException;
import com.ibm.wbe.utils.ItemNotFoundException;

/**
 * A namespace entry (directory node) offers methods that allow for the
 * management of it's children (subordinates).  It may also reference a backend
 * object which stores the state of the entry.
 *
 * @see IEntry
 *
 */
public interface IDirEntry extends IEntry
{

    /**
     * @return this entry's parent
     *
     */
    public IDirEntry getParent() throws ItemNotFoundException, AsException;

    /**
     * @return the directory's children (unfiltered).
     *
     * @see #findChildren(Filter)
     */
    public IDirEntry[] getChildren() throws AsException;

    /**
     *
     * @param filter only the results which match this filter expression
     * are returned.
     * @return the directory's children matching the specified filter expression
     * @see #getChildren()
     */
    public IDirEntry[] findChildren( Filter filter ) throws AsException;

    /**
     * get the named child
     * @param name the relative full name of the requested node
     * @return the named child
     *
     */
    public IDirEntry getChild( String name )
        throws ItemNotFoundException, AsException;

    /**
     * Add a directory node to this namespace node's children.
     * @param node the directory node to add
     *
     */
    public void addChild( IEntry node )
        throws
            AlreadyExistsException,
            AttributeSchemaException,
            AsException;

    /**
     * Update a directory node
     * @param node the directory node to update
     */
    public void updateChild( IEntry node )
        throws ItemNotFoundException, AttributeSchemaException, AsException;

    /**
     * Delete a single  directory node
     * @param name the relative name of the directory node
     */
    public void deleteChild( String name ) throws AsException;

    /**
     * Deletes all of this directory's children (not this node)
     */
    public void deleteChildren()  throws AsException;

    /**
     * Create an {@link com.ibm.wbe.ns.IDirEntry IDirEntry} directory entry.
     * The entry is initialized without any
     * attributes. The caller will have to apply schema-specific attributes
     * to the returned entry.
     *
     * @param name     the new entry's name
     */
    public  IDirEntry makeChild( String name )
        throws  AsException;

    /**
     * Create an {@link com.ibm.wbe.ns.IDirEntry IDirEntry} directory entry.
     *
     * The entry is initialized with the attributes matching those of
     * the predefined class.
     * @param name the new entry's name
     * @param strClassification the new entry's classification;
     */
    public  IDirEntry makeChild( String name, String  strClassification )
        throws  ItemNotFoundException, AsException;

    /**
    * dump the contents of this node and all of it's children.
    */
    public void dumpContents();

}
