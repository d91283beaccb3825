/*
 * Stand-in for the application server's web services engine: only the members this project calls.
 */
package com.ibm.ws.webservices.engine;

import com.ibm.ws.webservices.engine.description.OperationDesc;
import com.ibm.ws.webservices.engine.description.ParameterDesc;
import com.ibm.ws.webservices.engine.enumtype.Style;
import com.ibm.ws.webservices.engine.enumtype.Use;
import com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue;

import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

/**
 * The settings of one call of one operation. It turns the call's parameters into a SOAP request
 * and the SOAP reply into the returned values, as document/literal: each input part is one body
 * element, and the reply's body elements are the return value followed by the output parts.
 * An XML element value (SOAPElement, xsd:anyType) is the part itself; other values are the text
 * of an element named after the part (byte[] as base64).
 */
public class MessageContext implements Cloneable {
    private final MessageFactory engine;
    private OperationDesc operation;
    private boolean useSOAPAction;
    private String soapActionURI;
    private String encodingStyle = "";
    private HashMap<String, Object> properties = new HashMap<String, Object>();

    /**
     * @param engine creates the SOAP messages of the calls
     */
    public MessageContext(MessageFactory engine) {
        this.engine = engine;
    }

    public MessageFactory getEngine() {
        return engine;
    }

    public OperationDesc getOperation() {
        return operation;
    }

    public void setOperation(OperationDesc operation) {
        this.operation = operation;
    }

    /**
     * Whether the request carries a SOAPAction HTTP header.
     */
    public boolean useSOAPAction() {
        return useSOAPAction;
    }

    public void setUseSOAPAction(boolean useSOAPAction) {
        this.useSOAPAction = useSOAPAction;
    }

    public String getSOAPActionURI() {
        return soapActionURI;
    }

    public void setSOAPActionURI(String soapActionURI) {
        this.soapActionURI = soapActionURI;
    }

    /**
     * @param encodingStyle the empty string for literal parts
     */
    public void setEncodingStyle(String encodingStyle) {
        this.encodingStyle = encodingStyle;
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    /**
     * Returns a copy with its own properties, so the copy's calls do not change this context.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Object clone() throws CloneNotSupportedException {
        MessageContext copy = (MessageContext) super.clone();
        copy.properties = (HashMap<String, Object>) properties.clone();
        return copy;
    }

    /**
     * Builds the request for the operation from the values of its input parts, in order.
     */
    public SOAPMessage createRequest(Object[] params) throws WebServicesFault {
        if (operation.getStyle() != Style.DOCUMENT || operation.getUse() != Use.LITERAL) {
            throw new WebServicesFault("Operation " + operation.getName() + ": only document/literal is supported");
        }
        try {
            SOAPMessage request = engine.createMessage();
            if (encodingStyle != null && encodingStyle.length() > 0) {
                request.getSOAPPart().getEnvelope().setEncodingStyle(encodingStyle);
            }
            SOAPBody body = request.getSOAPBody();
            int next = 0;
            for (ParameterDesc part : operation.getParameters()) {
                if (part.getMode() == ParameterDesc.OUT) {
                    continue;
                }
                if (params == null || next >= params.length) {
                    throw new WebServicesFault("Operation " + operation.getName() + ": too few parameters");
                }
                Object value = params[next++];
                if (value instanceof Element) {
                    body.appendChild(body.getOwnerDocument().importNode((Element) value, true));
                } else {
                    SOAPElement element = body.addChildElement(part.getQName());
                    if (value == null) {
                        element.addNamespaceDeclaration("xsi", "http://www.w3.org/2001/XMLSchema-instance");
                        element.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:nil", "true");
                    } else if (value instanceof byte[]) {
                        element.addTextNode(Base64.getEncoder().encodeToString((byte[]) value));
                    } else {
                        element.addTextNode(String.valueOf(value));
                    }
                }
            }
            if (params != null && next < params.length) {
                throw new WebServicesFault("Operation " + operation.getName() + ": too many parameters");
            }
            request.saveChanges();
            return request;
        } catch (SOAPException e) {
            throw WebServicesFault.makeFault(e);
        }
    }

    /**
     * Reads the reply: the return value first (when the operation has one), then the output parts.
     * A null reply (nothing came back) gives no values.
     *
     * @throws WebServicesFault when the reply is a SOAP fault or lacks the return value
     */
    public Vector<ParamValue> readResponse(SOAPMessage reply) throws WebServicesFault {
        Vector<ParamValue> values = new Vector<ParamValue>();
        try {
            Iterator<?> children = null;
            if (reply != null) {
                SOAPBody body = reply.getSOAPBody();
                if (body.hasFault()) {
                    SOAPFault fault = body.getFault();
                    throw new WebServicesFault(fault.getFaultCode() + ": " + fault.getFaultString());
                }
                children = body.getChildElements();
            }
            if (operation.getReturnDesc() != null) {
                readPart(children, operation.getReturnDesc(), values);
            }
            for (ParameterDesc part : operation.getParameters()) {
                if (part.getMode() != ParameterDesc.IN && children != null) {
                    readPart(children, part, values);
                }
            }
            return values;
        } catch (SOAPException e) {
            throw WebServicesFault.makeFault(e);
        }
    }

    private void readPart(Iterator<?> children, ParameterDesc part, Vector<ParamValue> values) throws WebServicesFault {
        SOAPElement element = nextElement(children);
        if (element == null) {
            throw new WebServicesFault("Operation " + operation.getName() + ": the reply lacks " + part.getQName());
        }
        Object value;
        Class type = part.getJavaType();
        if (type == null || type.isInstance(element)) {
            value = element;
        } else if ("true".equals(element.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))) {
            value = null;
        } else {
            value = fromText(element.getTextContent(), type);
        }
        values.add(new ParamValue(part.getQName(), value));
    }

    private static SOAPElement nextElement(Iterator<?> children) {
        while (children != null && children.hasNext()) {
            Object child = children.next();
            if (child instanceof SOAPElement) {
                return (SOAPElement) child;
            }
        }
        return null;
    }

    /**
     * Converts the text of a simple-typed element to type: String, int, long, boolean, byte[]
     * (base64) or their wrappers.
     *
     * @throws IllegalArgumentException for any other type
     */
    public static Object fromText(String text, Class type) {
        if (text == null) {
            text = "";
        }
        text = type == String.class ? text : text.trim();
        if (type == String.class || type == Object.class) {
            return text;
        } else if (type == int.class || type == Integer.class) {
            return Integer.valueOf(text);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf("true".equals(text) || "1".equals(text));
        } else if (type == byte[].class) {
            return Base64.getDecoder().decode(text);
        }
        throw new IllegalArgumentException("Cannot convert XML text to " + type.getName());
    }
}
