/*
 * Stand-in for the application server's admin service: only the members this project calls.
 */
package com.ibm.websphere.management;

import javax.management.ObjectName;

/**
 * The admin service of a running server process. Outside the server there is none:
 * AdminServiceFactory.getAdminService() answers null.
 */
public interface AdminService {
    /**
     * Returns the name of the server process this service runs in.
     */
    String getProcessName();

    /**
     * Returns the MBean name of the local server.
     */
    ObjectName getLocalServer();

    /**
     * Returns one attribute of the MBean with the given name.
     */
    Object getAttribute(ObjectName name, String attribute) throws Exception;
}
