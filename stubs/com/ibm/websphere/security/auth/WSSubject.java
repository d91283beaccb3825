/*
 * Stand-in for the application server's security subject helper: only the members this project
 * calls.
 */
package com.ibm.websphere.security.auth;

import java.security.PrivilegedAction;

import javax.security.auth.Subject;

/**
 * Runs work as an authenticated subject.
 */
public class WSSubject {
    private WSSubject() {
    }

    /**
     * Runs action with subject as the current subject and returns its result.
     */
    @SuppressWarnings("removal")
    public static <T> T doAs(Subject subject, PrivilegedAction<T> action) {
        return Subject.doAs(subject, action);
    }
}
