/*
 * Stand-in for the application server's web services engine: only the members this project calls.
 */
package com.ibm.ws.webservices.engine.client;

import com.ibm.ws.webservices.engine.MessageContext;
import com.ibm.ws.webservices.engine.WebServicesFault;
import com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * Sends SOAP requests to one endpoint address by HTTP POST and reads the replies.
 */
public class Connection {
    private final URL endpoint;

    public Connection(URL endpoint) {
        this.endpoint = endpoint;
    }

    public URL getEndpoint() {
        return endpoint;
    }

    /**
     * Makes one call: builds the request from params, posts it and returns the reply's values.
     */
    public Vector<ParamValue> invoke(MessageContext mc, Object[] params) throws WebServicesFault {
        SOAPMessage request = mc.createRequest(params);
        String soapAction = null;
        if (mc.useSOAPAction()) {
            soapAction = mc.getSOAPActionURI() != null ? mc.getSOAPActionURI() : mc.getOperation().getSoapAction();
        }
        return mc.readResponse(post(mc, request, soapAction));
    }

    /**
     * Returns the reply, or null when the endpoint answered with an empty body.
     */
    private SOAPMessage post(MessageContext mc, SOAPMessage request, String soapAction) throws WebServicesFault {
        HttpURLConnection http = null;
        try {
            http = (HttpURLConnection) endpoint.openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            for (Iterator<?> i = request.getMimeHeaders().getAllHeaders(); i.hasNext();) {
                MimeHeader header = (MimeHeader) i.next();
                http.setRequestProperty(header.getName(), header.getValue());
            }
            if (soapAction != null) {
                http.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            }
            try (OutputStream out = http.getOutputStream()) {
                request.writeTo(out);
            }

            int status = http.getResponseCode();
            String contentType = http.getContentType();
            // SOAP 1.1 sends a fault with status 500 and an XML body; any other failure status
            // has no SOAP reply.
            boolean soapReply = contentType != null && contentType.toLowerCase().contains("xml");
            if (status >= 300 && !(status == HttpURLConnection.HTTP_INTERNAL_ERROR && soapReply)) {
                throw new WebServicesFault("HTTP " + status + " " + http.getResponseMessage() + " from " + endpoint);
            }
            byte[] content;
            try (InputStream in = status >= 400 ? http.getErrorStream() : http.getInputStream()) {
                content = in == null ? new byte[0] : in.readAllBytes();
            }
            if (content.length == 0) {
                return null;
            }
            MimeHeaders headers = new MimeHeaders();
            if (contentType != null) {
                headers.addHeader("Content-Type", contentType);
            }
            SOAPMessage reply = mc.getEngine().createMessage(headers, new ByteArrayInputStream(content));
            // Parses the reply now, so a malformed reply fails here as a fault.
            reply.getSOAPBody();
            return reply;
        } catch (IOException e) {
            throw WebServicesFault.makeFault(e);
        } catch (SOAPException e) {
            throw WebServicesFault.makeFault(e);
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
    }
}
