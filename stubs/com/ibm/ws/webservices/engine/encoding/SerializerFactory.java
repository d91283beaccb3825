/*
 * Stand-in for the application server's web services engine: only the members this project calls.
 */
package com.ibm.ws.webservices.engine.encoding;

/**
 * Creates serializers for one Java type. Generated stubs name it; none is registered here.
 */
public interface SerializerFactory extends javax.xml.rpc.encoding.SerializerFactory {
}
