/*
 * Marker interface with no methods, passed through authentication calls.
 */
package com.ibm.wbe.security;

public  interface LoginContext  {
}
