package com.ibm.wbe.db;

/**
 * Basic interface for a SOAP service that WBE can remote invoke.
 */
public interface SoapHandlerService extends javax.xml.rpc.Service {
    /**
     * Returns the endpoint for the "soap" port.
     */
    public String getSoapAddress();

    /**
     * Uses the address returned by getSoapAddress.
     */
    public com.ibm.wbe.db.SoapHandler getSoap() throws javax.xml.rpc.ServiceException;

    public com.ibm.wbe.db.SoapHandler getSoap(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
