/*
 * Stand-in for the rule-language library's event context (com.ibm.rules.brl.bel): what the
 * language asks of the context a rule or filter is written in. Scopes are 1 for the event, 2 for
 * the stream, 0 for neither.
 */
package com.ibm.rules.brl.bel;

public interface IEventContext {
    boolean isClockEvent();

    int getFieldScope(String classId, String fieldName);

    int getFilterScope(String filterId);

    int getActionScope(String actionId);

    String getAssetID();
}
