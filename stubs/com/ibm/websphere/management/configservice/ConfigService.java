/*
 * Stand-in for the application server's configuration service: only the members this project calls.
 */
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.Session;

import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.management.QueryExp;

/**
 * Reads and changes the server configuration within a session. Outside the server there is none:
 * ConfigServiceFactory answers null.
 */
public interface ConfigService {
    /**
     * Returns the configuration objects below scope (all when scope is null) that match pattern
     * and query.
     */
    ObjectName[] queryConfigObjects(Session session, ObjectName scope, ObjectName pattern, QueryExp query)
            throws Exception;

    Object getAttribute(Session session, ObjectName configObject, String attribute) throws Exception;

    AttributeList getAttributes(Session session, ObjectName configObject, String[] attributes,
            boolean includeDefaults) throws Exception;

    void deleteConfigData(Session session, ObjectName configObject) throws Exception;

    /**
     * Writes the session's changes to the configuration repository.
     */
    void save(Session session, boolean overwriteOnConflict) throws Exception;

    /**
     * Drops the session's workspace and its unsaved changes.
     */
    void discard(Session session) throws Exception;
}
