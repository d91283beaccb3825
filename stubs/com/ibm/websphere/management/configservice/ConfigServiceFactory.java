/*
 * Stand-in for the application server's configuration service factory: only the members this
 * project calls.
 */
package com.ibm.websphere.management.configservice;

import java.util.Properties;

/**
 * Hands out the configuration service. This project runs outside any application server and has
 * no configuration repository, so both methods answer null.
 */
public class ConfigServiceFactory {
    private ConfigServiceFactory() {
    }

    /**
     * Returns the service of the server process: null, there is no server process.
     */
    public static ConfigService getConfigService() {
        return null;
    }

    /**
     * Would create a service over the configuration repository named by props; returns null as
     * there is no repository here.
     */
    public static ConfigService createConfigService(boolean local, Properties props) {
        return null;
    }
}
