/*
 * Stand-in for the application server's web services engine: only the members this project calls.
 */
package com.ibm.ws.webservices.engine.enumtype;

/**
 * WSDL binding style of an operation. This stand-in's engine sends DOCUMENT only.
 */
public enum Style {
    RPC, DOCUMENT
}
