package com.ibm.wbe.ns;

import com.ibm.wbe.base.AttributeSchemaException;
import com.ibm.wbe.base.IClassSchema;
import com.ibm.wbe.common.AsException;
import com.ibm.wbe.ns.jndi.ISyntax;
import com.ibm.wbe.utils.ICleanup;
import com.ibm.wbe.utils.ItemNotFoundException;

import java.util.Vector;

/**
 * The interface model that a namespace provider must present in order to be
 * used by Web Helpers.  The basic implementation of a namespace is achieved by
 * mounting the backend namespace using the mount() method by a valid provider
 * URL.
 *
 */

public interface INamespace 
    extends ICleanup, INamespaceConstants
{
    /**
     * mount the backend using the access
     * method described by the provider URL.
     *
     * @param strMountPoint the fully qualified name assigned to the mount point
     * @param strProvider the naming service provider in the form of url
     * providing access to the backend namespace.
     *
     * @param strNsBase is the naming service base name
     *
     */
    public void mount(
        String strMountPoint,
        String strProvider,
        String strNsBase )
        throws ItemNotFoundException, AsException;
    /**
     * Unmount the Backend NamingService
     */

    public void unmount();

    /**
     * Set the user credentials to be used for binding by this naming service.
     * @param strIdentity the name of the Identity bound to this naming service
     * instance
     * @param strCredentials the identity's credentials
     *
     */
    public void setUser( String strIdentity, String strCredentials )
        throws AsException;

    /**
     *
     * @return the user to be used for binding by this naming
     * service.
     *
     */
    public String getUser();
    /**
     * @return the mount point name
     */
    public String getMountPoint();

    /**
     * Bind an Entry to the backend namespace
     * @param entry the entry to bind
     *
     */
    public void put( IEntry entry )
        throws ItemNotFoundException,
                AttributeSchemaException,
                AlreadyExistsException,
                AsException;

    /**
     * Retrieves a named object
     * @param name the name of the entry to retrieve
     *
     */
    public IDirEntry get( String name )
        throws ItemNotFoundException, AsException;

    /**
     * Unbind a single entry
     * @param name the name of the entry to unbind
     *
     */
    public void delete( String name )  throws AsException;

    /**
     * Unbind an entry and all subordinates below it.
     * @param name the name entry to unbind
     *
     */
    public void deleteAll( String name ) throws AsException;

    /**
     * Unbind all entries below the named entry
     * @param name the name of the base entry
     *
     */
    public void deleteSub( String name )  throws AsException;

    /**
     * Modifies an existing Entry
     * @param item the entry to be modified
     *
     */
    public void modify( IEntry item )
        throws ItemNotFoundException,
                AttributeSchemaException,
                AsException;

    /**
     * Retrieves a list of entries beneath the specified named object
     * @param strName the name of the root object
     * @return a list of Entry objects
     *
     */
    public Vector getSub( String strName )
        throws ItemNotFoundException, AsException;

    /**
     * Searches and retrieves the set of entries (a list) that match the filter
     * expression defined under the named entry.
     *
     * @param name the root (base) name of the entry tree within which the
     * the filter is applied
     * @param filter the filter (search criteria)
     * @return a list of Entry objects
     *
     */
    public Vector find( String name, Filter filter )
        throws ItemNotFoundException, AsException;

    /**
     * apply an operation on the namespace
     * @param oper the operation to apply
     *
     * @see com.ibm.wbe.ns.IOperation#apply
     */
    public void applyOperation( IOperation oper)
        throws  AsException;

    /**
     * Retrieve the class Schema for a class name.
     * @param strClassName the name of the class to lookup
     * @return  the classes schema
     *
     */
    public IClassSchema getClassSchema( String strClassName )
        throws ItemNotFoundException, AsException;

    /**
     * Create a {@link com.ibm.wbe.ns.IDirEntry IDirEntry} directory entry, e.g.
     * an entry which supports child entries.
     * The entry is initialized without any attributes. The caller will have to apply
     * schema-specific attributes to the returned entry.
     *
     * @param name the new entry's name
     * @return an IDirEntry that references an entry which may be filled and
     * bound via an INamespace::put call.
     *
     */
    public IDirEntry makeEntry( String name );

    /**
     * Create a {@link com.ibm.wbe.ns.IDirEntry IDirEntry} directory entry.
     *
     * The entry is initialized with the attributes matching those of
     * the predefined class.
     * @param name the new entry's name
     * @param strClassification the new entry's classification;
     * @return an initialized IDirEntry that references an entry which may be filled and
     * bound via an INamespace::put call.
     *
     */
    public IDirEntry makeEntry( String name, String  strClassification )
        throws ItemNotFoundException, AsException;

    /**
     * Returns the syntax used to convert between logical names, delimited by
     * ISyntax.LOGICAL_DELIMITER, and the backend's physical names, and to resolve parents and
     * leaves.
     */
    public ISyntax getSyntax();
}
