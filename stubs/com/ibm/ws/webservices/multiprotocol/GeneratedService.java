/*
 * Stand-in for the application server's web services engine: only the members this project calls.
 */
package com.ibm.ws.webservices.multiprotocol;

/**
 * Marks a service locator generated from a WSDL document.
 */
public interface GeneratedService {
}
