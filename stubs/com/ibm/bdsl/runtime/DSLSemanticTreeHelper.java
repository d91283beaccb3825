/*
 * Stand-in for the rule-language library's semantic tree helper (com.ibm.bdsl.runtime): only the
 * member this project calls.
 */
package com.ibm.bdsl.runtime;

import ilog.rules.brl.syntaxtree.IlrSyntaxTree;
import ilog.rules.brl.util.IlrBRLBuilder.Expression;

public class DSLSemanticTreeHelper {
    private DSLSemanticTreeHelper() {
    }

    /**
     * Gives each node of the syntax tree a semantic node of the same kind, name, concept, value,
     * properties and syntax code; the label is the text of a Variable, Instance or Concept node.
     */
    public static DSLSemanticTree createSemanticTree(IlrSyntaxTree tree) {
        return new DSLSemanticTree(toNode(tree.getRoot()));
    }

    private static DSLSemanticNode toNode(Expression expression) {
        DSLSemanticNode.Kind kind = DSLSemanticNode.Kind.valueOf(expression.getKind());
        boolean labelled = (kind == DSLSemanticNode.Kind.Variable || kind == DSLSemanticNode.Kind.Instance
                || kind == DSLSemanticNode.Kind.Concept);
        DSLSemanticNode node = new DSLSemanticNode(kind, expression.getName(),
                labelled ? expression.getTemplate() : null, expression.getConcept(), expression.getValue(),
                expression.getProperties(), expression.getSyntaxCode());
        for (Expression child : expression.getChildren()) {
            node.addChild(toNode(child));
        }
        return node;
    }
}
