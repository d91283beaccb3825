/*
 * Stand-in for the rule-language library's semantic tree (com.ibm.bdsl.runtime): only the member
 * this project calls.
 */
package com.ibm.bdsl.runtime;

public class DSLSemanticTree {
    private final DSLSemanticNode root;

    public DSLSemanticTree(DSLSemanticNode root) {
        this.root = root;
    }

    public DSLSemanticNode getRoot() {
        return root;
    }
}
