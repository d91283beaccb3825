package com.ibm.wbe.db;

/**
 * Basic remote service for use with WBE soap handler services.
 */
public interface SoapHandler extends java.rmi.Remote {
    /**
     * Sends one SOAP body element and returns the response element.
     */
    public javax.xml.soap.SOAPElement invoke(javax.xml.soap.SOAPElement body) throws java.rmi.RemoteException;
}
