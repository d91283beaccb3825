/*
 * Stand-in for the application server's security helper: only the members this project calls.
 */
package com.ibm.websphere.security;

/**
 * Tells whether the server's security is on. Outside the server it is off, unless
 * setServerSecurityEnabled (for tests) switches it on.
 */
public class WSSecurityHelper {
    private static volatile boolean serverSecurityEnabled = false;

    private WSSecurityHelper() {
    }

    public static boolean isServerSecurityEnabled() {
        return serverSecurityEnabled;
    }

    /**
     * Not in the server's API: lets a test choose the answer of isServerSecurityEnabled.
     */
    public static void setServerSecurityEnabled(boolean enabled) {
        serverSecurityEnabled = enabled;
    }
}
