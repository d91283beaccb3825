/*
 * Stand-in for the application server's web services engine: only the members this project calls.
 */
package com.ibm.ws.webservices.multiprotocol;

import java.util.Map;

/**
 * Per-locator settings: the locator's class name and the endpoint addresses that replace the
 * built-in ones, keyed by port name.
 */
public class ServiceContext {
    private String locatorName;
    private Map overriddingEndpointURIs;

    public ServiceContext() {
    }

    public String getLocatorName() {
        return locatorName;
    }

    public void setLocatorName(String locatorName) {
        this.locatorName = locatorName;
    }

    /**
     * Returns port name to endpoint address, or null when nothing is overridden.
     */
    public Map getOverriddingEndpointURIs() {
        return overriddingEndpointURIs;
    }

    public void setOverriddingEndpointURIs(Map overriddingEndpointURIs) {
        this.overriddingEndpointURIs = overriddingEndpointURIs;
    }
}
