/*
 * Stand-in for the application server's configuration session: only the members this project calls.
 */
package com.ibm.websphere.management;

/**
 * Identifies one workspace of configuration changes made through a ConfigService.
 */
public class Session {
    public Session() {
    }
}
