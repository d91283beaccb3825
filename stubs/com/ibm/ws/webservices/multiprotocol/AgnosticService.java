/*
 * Stand-in for the application server's web services engine: only the members this project calls.
 */
package com.ibm.ws.webservices.multiprotocol;

import com.ibm.ws.webservices.engine.client.Call;
import com.ibm.ws.webservices.engine.client.Service;
import com.ibm.ws.webservices.engine.description.OperationDesc;

import java.net.URL;
import java.rmi.Remote;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

/**
 * Base of generated service locators. It creates the port stubs named by the locator and the
 * calls of the operations its ServiceInformation describes. Only the SOAP binding is supported.
 */
public abstract class AgnosticService extends Service {
    private static final String SOAP_BINDING_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/soap/";

    /** Settings of this locator; the subclass records its locator name here. */
    protected ServiceContext context;

    private ServiceInformation serviceInformation;

    public AgnosticService(QName serviceName) {
        super(serviceName);
        this.context = new ServiceContext();
    }

    public AgnosticService(ServiceContext context) {
        this.context = context;
    }

    /**
     * Creates the stub of a port: an instance of stubClassName built with (URL, Service), for the
     * endpoint address.
     *
     * @param bindingNamespace the namespace of the port's WSDL binding; must be the SOAP binding
     */
    protected Remote getStub(String portName, String bindingNamespace, Class serviceEndpointInterface,
            String stubClassName, String address) throws ServiceException {
        if (!SOAP_BINDING_NAMESPACE.equals(bindingNamespace)) {
            throw new ServiceException("Port " + portName + ": unsupported binding " + bindingNamespace);
        }
        try {
            Class stubClass = Class.forName(stubClassName, true, getClass().getClassLoader());
            Object stub = stubClass.getConstructor(URL.class, javax.xml.rpc.Service.class)
                    .newInstance(new URL(address), this);
            if (!serviceEndpointInterface.isInstance(stub)) {
                throw new ServiceException(stubClassName + " does not implement " + serviceEndpointInterface.getName());
            }
            return (Remote) stub;
        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceException("Cannot create the stub of port " + portName, e);
        }
    }

    /**
     * Creates a call of an operation of a port, set to the port's endpoint address.
     *
     * @param inputName the operation's "inputName" option, choosing among overloads; null takes the
     *        first description
     */
    public javax.xml.rpc.Call createCall(QName portName, String operationName, String inputName)
            throws ServiceException {
        List descriptions = getServiceInformation().getOperationDescriptions(portName.getLocalPart(), operationName);
        if (descriptions != null) {
            for (Object description : descriptions) {
                OperationDesc operation = (OperationDesc) description;
                if (inputName == null || inputName.equals(operation.getOption("inputName"))) {
                    Remote port = getPort(portName, Remote.class);
                    String address = (String) ((javax.xml.rpc.Stub) port)
                            ._getProperty(javax.xml.rpc.Stub.ENDPOINT_ADDRESS_PROPERTY);
                    return new Call(this, operation, address);
                }
            }
        }
        throw new ServiceException("No operation " + operationName + " (" + inputName + ") on port " + portName);
    }

    @Override
    public javax.xml.rpc.Call createCall(QName portName, QName operationName) throws ServiceException {
        return createCall(portName, operationName.getLocalPart(), null);
    }

    @Override
    public javax.xml.rpc.Call createCall(QName portName, String operationName) throws ServiceException {
        return createCall(portName, operationName, null);
    }

    /**
     * Loads the description named after the locator: "XServiceLocator" gives "XServiceInformation".
     */
    private synchronized ServiceInformation getServiceInformation() throws ServiceException {
        if (serviceInformation == null) {
            String locatorName = context.getLocatorName() != null ? context.getLocatorName() : getClass().getName();
            if (!locatorName.endsWith("Locator")) {
                throw new ServiceException("No service information for " + locatorName);
            }
            String name = locatorName.substring(0, locatorName.length() - "Locator".length()) + "Information";
            try {
                serviceInformation = (ServiceInformation) Class.forName(name, true, getClass().getClassLoader())
                        .getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new ServiceException("Cannot load service information " + name, e);
            }
        }
        return serviceInformation;
    }
}
