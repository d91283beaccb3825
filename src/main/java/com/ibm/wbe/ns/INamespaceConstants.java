/*
 * Holds shared string constants for namespace configuration: property keys under the wh.ns prefix,
 * plus default values for the time format and timezone. INamespace extends this interface, so
 * every namespace implementation can use these names without qualifying them.
 */
package com.ibm.wbe.ns;

/**
 * Namespace Constants
 *
 *
 */
public interface INamespaceConstants
{

    /** standard property constants **/
    public static final String NS_PACKAGE = "com.ibm.wbe.ns";
    public static final String PROP_NSTRACE = "wh.ns.trace";
    public static final String PROP_NSFACTORY = "wh.ns.factory";
    public static final String PROP_NSIMPL = "wh.ns.impl";
    public static final String PROP_CTXFACTORY = "wh.ns.jndi.ctxfactory";
    public static final String PROP_PROVURL = "wh.ns.url";
    public static final String PROP_BASEDN = "wh.ns.dn.base";
    public static final String PROP_TIME_FORMAT = "wh.ns.time.format";
    public static final String PROP_TIMEZONE = "wh.ns.time.timezone";

    /**
     * In date-pattern syntax the quoted T is a literal character between the date and time fields.
     */
    public static final String DEFAULT_TIME_FORMAT ="yyyy-MM-dd'T'HH:mm:ss";
    public static final String DEFAULT_TIMEZONE = "GMT";

    public static final String PEOPLE_MOUNT = "wh.ns.peoplemount";
    public static final String PEOPLE = "wh.ns.people";
    public static final String AUTH_MOUNT = "wh.ns.authmount";
    public static final String GROUPS = "wh.ns.groups";
    public static final String NAME_SPACE = "wh.ns.namespace";
    /**
     * This key alone uses the wh.security prefix rather than wh.ns.
     */
    public static final String LOOK_AHEAD ="wh.security.lookahead";
 
}
