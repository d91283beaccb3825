/*
 * Factory for SoapHandler client stubs, built on the multiprotocol AgnosticService base. getSoap
 * resolves an endpoint address, then asks the base class for a stub of class SoapSoapBindingStub
 * bound to the soap port and that port's SOAP binding namespace. The address comes from the
 * service context's per-port overrides when one exists for soap, and from the built-in default
 * otherwise. The generic entry points getPort and getCalls accept only the SoapHandler interface
 * or the soap port, and reject everything else with ServiceException. soapWSDDPortName, which
 * setPortNamePrefix can change, is applied to each created stub, and the port maps are built
 * lazily on first use.
 */
package com.ibm.wbe.db;

import com.ibm.ws.webservices.engine.client.Stub;
import com.ibm.ws.webservices.engine.utils.QNameTable;
import com.ibm.ws.webservices.multiprotocol.AgnosticService;
import com.ibm.ws.webservices.multiprotocol.GeneratedService;
import com.ibm.ws.webservices.multiprotocol.ServiceContext;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Locator for a remote WBE soap handler service
 *
 */
public class SoapHandlerServiceLocator extends AgnosticService implements GeneratedService, SoapHandlerService {


    /**
     * Both constructors register this class's name as the locator name in the inherited context.
     * This one identifies the service by its qualified name; the other takes an existing context.
     */
    public SoapHandlerServiceLocator() {
        super(QNameTable.createQName("http://localhost:9080/wbe/services/repository", "SoapHandlerService"));
        context.setLocatorName("com.ibm.wbe.db.SoapHandlerServiceLocator");
    }

    public SoapHandlerServiceLocator(ServiceContext ctx) {
        super(ctx);
        context.setLocatorName("com.ibm.wbe.db.SoapHandlerServiceLocator");
    }    

// Use to get a proxy class for soap
    private final java.lang.String soap_address = "http://localhost:9080/wbe/services/repository";

    /**
     * Falls back to the built-in address both when the context has no override map and when the
     * map has no soap entry.
     */
    public String getSoapAddress() {
        if (context.getOverriddingEndpointURIs() == null){ 
            return soap_address;
        }
        String overriddingEndpoint = (String) context.getOverriddingEndpointURIs().get("soap");
        if (overriddingEndpoint != null) 
            return overriddingEndpoint;
        return soap_address;
    }

    // The WSDD port name defaults to the port name.
    private java.lang.String soapPortName = "soap";
    /**
     * Port name given to created stubs. It starts equal to soapPortName and changes through the
     * setter or setPortNamePrefix.
     */
    private java.lang.String soapWSDDPortName = "soap";

    public java.lang.String getSoapWSDDPortName() {
        return soapWSDDPortName;
    }

    public void setSoapWSDDPortName(java.lang.String name) {
        this.soapWSDDPortName = name;
    }

    /**
     * A malformed address is reported as a ServiceException.
     */
    public SoapHandler getSoap() throws javax.xml.rpc.ServiceException {
           java.net.URL endpoint;


           try {
               endpoint = new java.net.URL(getSoapAddress());
           }
           catch (java.net.MalformedURLException e) {
               throw new javax.xml.rpc.ServiceException(e);
           }
           return getSoap(endpoint);

    }

    /**
     * The namespace argument is the SOAP binding namespace stored for the soap port. The stub
     * class is named by a string and created by the base class at portAddress. Only results that
     * are engine Stubs get the WSDD port name.
     */
    public SoapHandler getSoap(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
           SoapHandler _stub =

           (SoapHandler)getStub(this.soapPortName, 
                                         (String) this.getPort2NamespaceMap().get(this.soapPortName),
                                         SoapHandler.class,
                                         "com.ibm.wbe.db.SoapSoapBindingStub",
                                         portAddress.toString()
                                    );
           if (_stub instanceof Stub){
               ((Stub)_stub).setPortName(this.soapWSDDPortName);
           }

           return _stub;
    }

    /**
     * Any SoapHandler-compatible interface yields the soap stub, and other interfaces reach the
     * error below. Any Throwable from the check or from stub creation is rethrown as
     * ServiceException. That includes the NullPointerException isAssignableFrom raises for a null
     * interface.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {

        try {
            if (com.ibm.wbe.db.SoapHandler.class.isAssignableFrom(serviceEndpointInterface)) {
                return getSoap();
            } 
        } catch (java.lang.Throwable t) {
            throw new javax.xml.rpc.ServiceException(t);
        }

        throw new javax.xml.rpc.ServiceException("WSWS3273E: Error: There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));

    }

    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // Only the local part is compared, so a soap port in any namespace matches.
        String inputPortName = portName.getLocalPart();
        if ("soap".equals(inputPortName)) {
            return getSoap();
        } else {
            throw new javax.xml.rpc.ServiceException();
        }
    }

    public void setPortNamePrefix(java.lang.String prefix){

        // For example, prefix cell1 gives cell1/soap. It affects stubs created after the call.
        this.soapWSDDPortName = prefix + "/" + this.soapPortName;

    }

    public javax.xml.namespace.QName getServiceName() {
        return QNameTable.createQName("http://localhost:9080/wbe/services/repository", "SoapHandlerService");
    }

    private java.util.Map port2NamespaceMap = null;

    /**
     * Built once under the lock with the single soap entry, which both getSoap and getPorts read.
     */
    protected synchronized java.util.Map getPort2NamespaceMap(){

    if(this.port2NamespaceMap == null){

       this.port2NamespaceMap = new HashMap();

       this.port2NamespaceMap.put("soap", "http://schemas.xmlsoap.org/wsdl/soap/");
    }

       return this.port2NamespaceMap;
    }

    private java.util.HashSet ports = null;

    /**
     * Caches one QName per map key in the service namespace, which yields a single soap QName.
     */
    public java.util.Iterator getPorts() {

       if(this.ports == null){

        this.ports = new HashSet();

        String serviceNamespace = getServiceName().getNamespaceURI();

        for(java.util.Iterator i = getPort2NamespaceMap().keySet().iterator();i.hasNext();){
            ports.add(QNameTable.createQName(serviceNamespace, (String) i.next()));
        }
        }

        return ports.iterator();
    }


    /**
     * Returns one Call for the invoke operation with its invokeRequest input. A null port and any
     * port other than soap both end in ServiceException.
     */
    public javax.xml.rpc.Call[] getCalls(javax.xml.namespace.QName portName) throws javax.xml.rpc.ServiceException {
        if(portName == null){
            throw new javax.xml.rpc.ServiceException("WSWS3062E: Error: portName should not be null.");
        }
        if (portName.getLocalPart().equals("soap")) {
             return new javax.xml.rpc.Call[]{createCall(portName, "invoke", "invokeRequest")};
        }
        throw new javax.xml.rpc.ServiceException("WSWS3062E: Error: portName should not be null.");
    }

}
