/*
 * Stand-in for the application server's web services engine: only the members this project calls.
 */
package com.ibm.ws.webservices.engine.encoding;

/**
 * Creates deserializers for one XML type. Generated stubs name it; none is registered here.
 */
public interface DeserializerFactory extends javax.xml.rpc.encoding.DeserializerFactory {
}
