/*
 * Stand-in for the application server's web services engine: only the members this project calls.
 */
package com.ibm.ws.webservices.engine;

/**
 * Thrown by a call made before any endpoint address was given.
 */
public class NoEndPointException extends WebServicesFault {
    private static final long serialVersionUID = 1L;

    public NoEndPointException() {
        super("No endpoint address is set");
    }
}
