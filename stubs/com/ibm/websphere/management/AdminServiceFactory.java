/*
 * Stand-in for the application server's admin service factory: only the members this project calls.
 */
package com.ibm.websphere.management;

/**
 * Hands out the admin service of the server process. This project runs outside any application
 * server, so there is no admin service and callers take their standalone path.
 */
public class AdminServiceFactory {
    private AdminServiceFactory() {
    }

    /**
     * Returns null: no server process hosts this JVM.
     */
    public static AdminService getAdminService() {
        return null;
    }
}
