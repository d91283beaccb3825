package com.ibm.wbe.security.ns;

import com.ibm.wbe.security.LoginContext;

/**
 * Type representing default login context that is passed to
 * an authentication engine that provides user data.
 */
public class DefaultLoginContext implements LoginContext {



}
