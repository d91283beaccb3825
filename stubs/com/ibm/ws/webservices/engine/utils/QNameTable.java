/*
 * Stand-in for the application server's web services engine: only the members this project calls.
 */
package com.ibm.ws.webservices.engine.utils;

import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

/**
 * Hands out one shared QName instance per namespace and local name.
 */
public class QNameTable {
    private static final ConcurrentHashMap<QName, QName> table = new ConcurrentHashMap<QName, QName>();

    private QNameTable() {
    }

    public static QName createQName(String namespaceURI, String localPart) {
        QName qname = new QName(namespaceURI, localPart);
        QName shared = table.putIfAbsent(qname, qname);
        return shared != null ? shared : qname;
    }
}
