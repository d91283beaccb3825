package com.ibm.wbe.db;

/**
 * Client-supporting class for remote accessing of the WBE Soap handler.
 */
public class SoapHandlerProxy implements SoapHandler {
  private boolean _useJNDI = true;
  private java.lang.String _endpoint = null;
  private SoapHandler __soapHandler = null;
  
  public SoapHandlerProxy() {
    _initSoapHandlerProxy();
  }
  
  private void _initSoapHandlerProxy() {
    if (_useJNDI) {
      try {
        javax.naming.InitialContext ctx = new javax.naming.InitialContext();
        __soapHandler = ((SoapHandlerService)ctx.lookup("java:comp/env/service/SoapHandlerService")).getSoap();
      } catch (javax.naming.NamingException e) {
        // Do nothing
      } catch (javax.xml.rpc.ServiceException e) {
        // Do nothing
      }
    }
    if (__soapHandler == null) {
      try {
        __soapHandler = (new SoapHandlerServiceLocator()).getSoap();
      } catch (javax.xml.rpc.ServiceException e) {}
    }
    // A preset endpoint overrides the stub's address; otherwise the stub's own address is recorded
    // so getEndpoint can report it. If both lookups failed, nothing is set and __soapHandler stays
    // null.
    if (__soapHandler != null) {
      if (_endpoint != null)
        ((javax.xml.rpc.Stub)__soapHandler)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
      else
        _endpoint = (java.lang.String)((javax.xml.rpc.Stub)__soapHandler)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
  }
  
  public void useJNDI(boolean useJNDI) {
    _useJNDI = useJNDI;
    __soapHandler = null;
  }
  
  public String getEndpoint() {
    return _endpoint;
  }
  
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    if (__soapHandler != null)
      ((javax.xml.rpc.Stub)__soapHandler)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  public SoapHandler getSoapHandler() {
    if (__soapHandler == null)
      _initSoapHandlerProxy();
    return __soapHandler;
  }
  
  public javax.xml.soap.SOAPElement invoke(javax.xml.soap.SOAPElement body) throws java.rmi.RemoteException{
    if (__soapHandler == null)
      _initSoapHandlerProxy();
    return __soapHandler.invoke(body);
  }
  
}
