/*
 * Stand-in for the application server's web services engine: only the members this project calls.
 */
package com.ibm.ws.webservices.engine.client;

import java.net.URL;
import java.rmi.Remote;
import java.util.Collections;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.rpc.handler.HandlerRegistry;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;

/**
 * A client-side service of the engine. It holds the engine, which creates the SOAP 1.1 messages
 * of its calls, and opens connections to endpoints. A plain service describes no ports or
 * operations; subclasses that have descriptions (AgnosticService) hand out ports and calls.
 */
public class Service implements javax.xml.rpc.Service {
    private final MessageFactory engine;
    private final QName serviceName;

    public Service() {
        this(null);
    }

    public Service(QName serviceName) {
        this.serviceName = serviceName;
        try {
            this.engine = MessageFactory.newInstance(SOAPConstants.SOAP_1_1_PROTOCOL);
        } catch (SOAPException e) {
            throw new IllegalStateException("No SAAJ implementation", e);
        }
    }

    /**
     * Returns the engine: the factory of the SOAP messages sent and read by this service's calls.
     */
    public MessageFactory getEngine() {
        return engine;
    }

    public Connection getConnection(URL endpoint) {
        return new Connection(endpoint);
    }

    public QName getServiceName() {
        return serviceName;
    }

    public Iterator getPorts() throws ServiceException {
        return Collections.emptyIterator();
    }

    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        throw new ServiceException("No port " + portName + " is described for this service");
    }

    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        throw new ServiceException("No port for " + serviceEndpointInterface + " is described for this service");
    }

    public Call[] getCalls(QName portName) throws ServiceException {
        throw new ServiceException("No port " + portName + " is described for this service");
    }

    public Call createCall(QName portName) throws ServiceException {
        throw new ServiceException("Calls are created only for described operations");
    }

    public Call createCall(QName portName, QName operationName) throws ServiceException {
        throw new ServiceException("No operation " + operationName + " is described for this service");
    }

    public Call createCall(QName portName, String operationName) throws ServiceException {
        throw new ServiceException("No operation " + operationName + " is described for this service");
    }

    public Call createCall() throws ServiceException {
        throw new ServiceException("Calls are created only for described operations");
    }

    /**
     * Returns null: services of this engine are described by classes, not by a WSDL document.
     */
    public URL getWSDLDocumentLocation() {
        return null;
    }

    public TypeMappingRegistry getTypeMappingRegistry() {
        throw new UnsupportedOperationException("Type mappings are not configurable");
    }

    public HandlerRegistry getHandlerRegistry() {
        throw new UnsupportedOperationException("Handlers are not configurable");
    }
}
