/*
 * Supplies a source-code snippet that reads an event's creation time from eventCtx.
 */
package com.ibm.wbe.server.rule.func;

public class SystemFunctions {
    
    public static final String eventCreationTime() {
        return "(java.util.Date)eventCtx.getObject(EventContext.TIME_CREATED)";
    }

}
