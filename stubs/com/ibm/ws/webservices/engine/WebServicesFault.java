/*
 * Stand-in for the application server's web services engine: only the members this project calls.
 */
package com.ibm.ws.webservices.engine;

import java.rmi.RemoteException;

/**
 * A failed web service call: a SOAP fault in the reply, a transport failure, or an exception
 * raised while building or reading a message (the user exception).
 */
public class WebServicesFault extends RemoteException {
    private static final long serialVersionUID = 1L;

    private Exception userException;

    public WebServicesFault(String message) {
        super(message);
    }

    public WebServicesFault(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Returns e itself when it is a fault; otherwise a fault that wraps e as its user exception.
     */
    public static WebServicesFault makeFault(Exception e) {
        if (e instanceof WebServicesFault) {
            return (WebServicesFault) e;
        }
        WebServicesFault fault = new WebServicesFault(e.toString(), e);
        fault.userException = e;
        return fault;
    }

    /**
     * Returns the exception this fault wraps, or null for a fault that wraps none.
     */
    public Exception getUserException() {
        return userException;
    }
}
