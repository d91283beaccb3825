/*
 * Stand-in for the application server's web services engine: only the members this project calls.
 */
package com.ibm.ws.webservices.engine.client;

import com.ibm.ws.webservices.engine.MessageContext;
import com.ibm.ws.webservices.engine.NoEndPointException;
import com.ibm.ws.webservices.engine.description.OperationDesc;
import com.ibm.ws.webservices.engine.description.ParameterDesc;
import com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ParameterMode;

/**
 * A dynamic call of one described operation. Parameters and return type come from the
 * operation's description, so they cannot be added or changed.
 */
public class Call implements javax.xml.rpc.Call {
    private final Service service;
    private final OperationDesc operation;
    private String targetEndpointAddress;
    private QName portTypeName;
    private final Map<String, Object> properties = new HashMap<String, Object>();
    private final Map<QName, Object> outputParams = new LinkedHashMap<QName, Object>();

    /**
     * @param service creates the messages of the call and the connection to the endpoint
     * @param operation the called operation
     * @param targetEndpointAddress the endpoint, or null to set it later
     */
    public Call(Service service, OperationDesc operation, String targetEndpointAddress) {
        this.service = service;
        this.operation = operation;
        this.targetEndpointAddress = targetEndpointAddress;
        this.portTypeName = (QName) operation.getOption("portTypeQName");
    }

    public boolean isParameterAndReturnSpecRequired(QName operationName) {
        return false;
    }

    public void addParameter(String paramName, QName xmlType, ParameterMode parameterMode) {
        throw new JAXRPCException("The parameters come from the operation's description");
    }

    public void addParameter(String paramName, QName xmlType, Class javaType, ParameterMode parameterMode) {
        throw new JAXRPCException("The parameters come from the operation's description");
    }

    public QName getParameterTypeByName(String paramName) {
        for (ParameterDesc part : operation.getParameters()) {
            if (part.getQName().getLocalPart().equals(paramName)) {
                return part.getTypeQName();
            }
        }
        return null;
    }

    public void setReturnType(QName xmlType) {
        throw new JAXRPCException("The return type comes from the operation's description");
    }

    public void setReturnType(QName xmlType, Class javaType) {
        throw new JAXRPCException("The return type comes from the operation's description");
    }

    public QName getReturnType() {
        return operation.getReturnDesc() == null ? null : operation.getReturnDesc().getTypeQName();
    }

    public void removeAllParameters() {
        throw new JAXRPCException("The parameters come from the operation's description");
    }

    public QName getOperationName() {
        return operation.getElementQName();
    }

    /**
     * Accepts only the name of the described operation.
     */
    public void setOperationName(QName operationName) {
        if (!operation.getName().equals(operationName.getLocalPart())) {
            throw new JAXRPCException("This call is for operation " + operation.getName());
        }
    }

    public QName getPortTypeName() {
        return portTypeName;
    }

    public void setPortTypeName(QName portType) {
        this.portTypeName = portType;
    }

    public void setTargetEndpointAddress(String address) {
        this.targetEndpointAddress = address;
    }

    public String getTargetEndpointAddress() {
        return targetEndpointAddress;
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void removeProperty(String name) {
        properties.remove(name);
    }

    public Iterator getPropertyNames() {
        return properties.keySet().iterator();
    }

    /**
     * Calls the operation and returns its return value (null for an operation without one). The
     * output parameters are kept for getOutputParams and getOutputValues.
     */
    public Object invoke(Object[] inputParams) throws RemoteException {
        if (targetEndpointAddress == null) {
            throw new NoEndPointException();
        }
        URL endpoint;
        try {
            endpoint = new URL(targetEndpointAddress);
        } catch (MalformedURLException e) {
            throw new JAXRPCException("Bad endpoint address " + targetEndpointAddress, e);
        }
        MessageContext mc = new MessageContext(service.getEngine());
        mc.setOperation(operation);
        Object useSOAPAction = properties.get(SOAPACTION_USE_PROPERTY);
        mc.setUseSOAPAction(useSOAPAction == null || Boolean.TRUE.equals(useSOAPAction));
        Object soapAction = properties.get(SOAPACTION_URI_PROPERTY);
        mc.setSOAPActionURI(soapAction != null ? (String) soapAction : operation.getSoapAction());
        for (Map.Entry<String, Object> property : properties.entrySet()) {
            mc.setProperty(property.getKey(), property.getValue());
        }

        Vector<ParamValue> values = service.getConnection(endpoint).invoke(mc, inputParams);
        int first = operation.getReturnDesc() == null ? 0 : 1;
        outputParams.clear();
        for (int i = first; i < values.size(); i++) {
            outputParams.put(values.get(i).getQName(), values.get(i).getValue());
        }
        return first == 1 ? values.get(0).getValue() : null;
    }

    public Object invoke(QName operationName, Object[] inputParams) throws RemoteException {
        setOperationName(operationName);
        return invoke(inputParams);
    }

    /**
     * Calls the operation and drops whatever comes back.
     */
    public void invokeOneWay(Object[] params) {
        try {
            // In this stub the one-way call is a full request and reply: the thread waits until
            // the reply has been read, and a fault or transport failure comes back as a
            // JAXRPCException. JAX-RPC's one-way mode, by contrast, does not normally make the
            // client wait for the server.
            invoke(params);
        } catch (RemoteException e) {
            throw new JAXRPCException(e);
        }
    }

    public Map getOutputParams() {
        return new LinkedHashMap<QName, Object>(outputParams);
    }

    public List getOutputValues() {
        return new ArrayList<Object>(outputParams.values());
    }
}
