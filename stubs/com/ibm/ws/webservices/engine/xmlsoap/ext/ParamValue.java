/*
 * Stand-in for the application server's web services engine: only the members this project calls.
 */
package com.ibm.ws.webservices.engine.xmlsoap.ext;

import javax.xml.namespace.QName;

/**
 * One value read from a reply: the return value or an output parameter, with its element name.
 */
public class ParamValue {
    private final QName qname;
    private final Object value;

    public ParamValue(QName qname, Object value) {
        this.qname = qname;
        this.value = value;
    }

    public QName getQName() {
        return qname;
    }

    public Object getValue() {
        return value;
    }
}
