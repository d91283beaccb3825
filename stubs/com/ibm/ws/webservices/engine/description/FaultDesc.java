/*
 * Stand-in for the application server's web services engine: only the members this project calls.
 */
package com.ibm.ws.webservices.engine.description;

/**
 * Describes a fault declared by an operation. The project's operations declare none.
 */
public class FaultDesc {
}
