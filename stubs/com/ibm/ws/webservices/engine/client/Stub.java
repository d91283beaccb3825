/*
 * Stand-in for the application server's web services engine: only the members this project calls.
 */
package com.ibm.ws.webservices.engine.client;

import com.ibm.ws.webservices.engine.MessageContext;
import com.ibm.ws.webservices.engine.WebServicesFault;
import com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;

import org.w3c.dom.Element;

/**
 * Base of generated client stubs. A subclass fills the protected fields in its constructor and
 * makes each call through Stub.Invoke with a message context of the called operation.
 */
public abstract class Stub implements javax.xml.rpc.Stub {
    /** The service the stub was created by; an engine Service. */
    protected javax.xml.rpc.Service service;
    /** Creates the SOAP messages (from Service.getEngine()). */
    protected javax.xml.soap.MessageFactory engine;
    /** Endpoint address of the calls; null when none was given. */
    protected URL cachedEndpoint;
    /** Connection to cachedEndpoint. */
    protected Connection connection;
    /** One cached context per operation, filled by the subclass on first use. */
    protected MessageContext[] messageContexts;

    private String portName;
    private final Map<String, Object> properties = new HashMap<String, Object>();
    private final Map<String, Map<QName, Class>> typeMappings = new HashMap<String, Map<QName, Class>>();

    public String getPortName() {
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    /**
     * Returns the XML type to Java class mappings the stub registered for an encoding style ("" for
     * literal), creating an empty one on first use.
     */
    protected Map<QName, Class> getTypeMapping(String encodingStyle) {
        return typeMappings.computeIfAbsent(encodingStyle, style -> new HashMap<QName, Class>());
    }

    /**
     * Copies the properties set on the stub into a new message context.
     */
    protected void primeMessageContext(MessageContext mc) {
        for (Map.Entry<String, Object> property : properties.entrySet()) {
            mc.setProperty(property.getKey(), property.getValue());
        }
    }

    /**
     * Converts a returned value that is not yet of type: an XML element to a SOAPElement, or the
     * text of an element or a string to a simple type.
     */
    protected Object convert(Object value, Class type) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (value instanceof Element) {
            if (type == SOAPElement.class) {
                try {
                    return SOAPFactory.newInstance().createElement((Element) value);
                } catch (SOAPException e) {
                    throw new IllegalArgumentException("Cannot convert element to SOAPElement", e);
                }
            }
            value = ((Element) value).getTextContent();
        }
        if (value instanceof String) {
            return MessageContext.fromText((String) value, type);
        }
        throw new IllegalArgumentException("Cannot convert " + value.getClass().getName() + " to " + type.getName());
    }

    /**
     * Sets a property of the calls. The endpoint address property moves the stub to another
     * endpoint; the other properties reach the message contexts created from then on.
     */
    public void _setProperty(String name, Object value) {
        if (ENDPOINT_ADDRESS_PROPERTY.equals(name)) {
            try {
                cachedEndpoint = value == null ? null : new URL((String) value);
            } catch (MalformedURLException e) {
                throw new JAXRPCException("Bad endpoint address " + value, e);
            }
            connection = cachedEndpoint == null ? null : ((Service) service).getConnection(cachedEndpoint);
        } else {
            properties.put(name, value);
        }
        // Cached contexts were primed with the old properties.
        if (messageContexts != null) {
            Arrays.fill(messageContexts, null);
        }
    }

    public Object _getProperty(String name) {
        if (ENDPOINT_ADDRESS_PROPERTY.equals(name)) {
            return cachedEndpoint == null ? null : cachedEndpoint.toString();
        }
        return properties.get(name);
    }

    public Iterator _getPropertyNames() {
        List<String> names = new ArrayList<String>(properties.keySet());
        if (cachedEndpoint != null) {
            names.add(ENDPOINT_ADDRESS_PROPERTY);
        }
        return names.iterator();
    }

    /**
     * One call of an operation: its context and parameter values, sent over a connection.
     */
    public static class Invoke {
        private final Connection connection;
        private final MessageContext mc;
        private final Object[] parameters;

        /**
         * @param stub the calling stub; its state is already in connection and mc
         */
        public Invoke(Stub stub, Connection connection, MessageContext mc, Object[] parameters) {
            this.connection = connection;
            this.mc = mc;
            this.parameters = parameters;
        }

        /**
         * Sends the request and returns the reply's values: the return value first, then the
         * output parameters.
         */
        public Vector<ParamValue> invoke() throws WebServicesFault {
            return connection.invoke(mc, parameters);
        }
    }
}
