/*
 * Stand-in for the rule-language library's BEL helper (com.ibm.rules.brl.bel): only the member
 * this project calls.
 */
package com.ibm.rules.brl.bel;

import ilog.rules.vocabulary.model.IlrConcept;

public class BELHelper {
    private BELHelper() {
    }

    /**
     * @return the name of the variable standing for all objects of the concept: "all_" and the
     *         last segment of its identifier, e.g. "all_Order"
     */
    public static String getArrayVariableName(IlrConcept concept) {
        String identifier = concept.getName();
        return "all_" + identifier.substring(identifier.lastIndexOf('.') + 1);
    }
}
