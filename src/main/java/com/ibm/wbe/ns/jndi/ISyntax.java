package com.ibm.wbe.ns.jndi;

import com.ibm.wbe.utils.ItemNotFoundException;

/**
 * Defines the JNDI specific namespace syntax.
 */
public interface ISyntax
{

    /**
     * This delimiter separates components of logical names only; physical names are joined through
     * concatPhysicalNames.
     */
    public static final String LOGICAL_DELIMITER = "/";

    /** methods for converting between logical and physical names **/

    /**
     * convert logical usernames to physical
     * @param strLogicalDn the logical DNs
     * @return the equivalent physical dn
     */
    public  String toPhysicalUserName( String strLogicalDn );

    /**
     * convert physical usernames to logical
     * @param strPhysical the physical DNs
     * @return the equivalent logical dn
     */
    public  String toLogicalUserName( String strPhysical );

    /**
     * Entry names are full paths relative to the mount point, so the logical and physical
     * conversions depend on the mount point set here.
     */
    public void setMountPoint( String strMount );
    /**
     * convert timestamps to logical format
     * @param strPhysical the physical timestamp
     * @return the equivalent logical timestamp
     */
    public  String toLogicalTimestamp( String strPhysical );

    /**
     * convert logical names to physical names
     * @param strLogicalDn the logical name
     * @return the physical name
     */
    public  String toPhysicalName( String strLogicalDn );

    /**
     * convert physical names to logical names
     * @param strPhysicalDn the physical name
     * @return the logical name
     */
    public  String toLogicalName( String strPhysicalDn );

    /**
     * concatenate two physical names
     * @param strParent the first (e.g. parent) name
     * @param strChild the second (e.g. child) name
     * @return a DN representing strChild beneath strParent
     */
    public  String concatPhysicalNames(
        String strParent,
        String strChild );

    /**
     * Resolve the parent (e.g. truncate the DN's leaf) physical name,
     *
     * @param strPhysicalDn the physical DN
     * @return a DN representing the parent
     */
    public  String resolvePhysicalParent( String strPhysicalDn )
        throws ItemNotFoundException;

    /**
     * Resolve the parent (e.g. truncate the DN's leaf) LOGICAL name,
     *
     * @param strDn the Logical DN
     * @return a DN representing the parent
     */
    public  String resolveLogicalParent( String strDn )
        throws ItemNotFoundException;

    /**
     * resolve the leaf name (in logical format)
     * @param strDn the DN of the node
     * @return the leaf component
     */
    public  String resolveLogicalLeaf( String strDn );

}
