/*
 * Stand-in for the application server's web services engine: only the members this project calls.
 */
package com.ibm.ws.webservices.engine.enumtype;

/**
 * WSDL binding use of an operation's parts. This stand-in's engine sends LITERAL only.
 */
public enum Use {
    ENCODED, LITERAL
}
