/*
 * Stand-in for the rule-language library's syntax tree (ilog.rules.brl.syntaxtree): holds the
 * root of the nodes the BEL builder stand-in makes.
 */
package ilog.rules.brl.syntaxtree;

import ilog.rules.brl.util.IlrBRLBuilder.Expression;

public class IlrSyntaxTree {
    private final Expression root;

    public IlrSyntaxTree(Expression root) {
        this.root = root;
    }

    public Expression getRoot() {
        return root;
    }

    /** @return one line per node, indented by depth: kind, name, syntax code, value */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        append(text, root, 0);
        return text.toString();
    }

    private static void append(StringBuilder text, Expression node, int depth) {
        for (int i = 0; i < depth; i++) {
            text.append("  ");
        }
        if (node == null) {
            text.append("null\n");
            return;
        }
        text.append(node.getKind()).append(' ').append(node.getName());
        if (node.getSyntaxCode() != null) {
            text.append(" [").append(node.getSyntaxCode()).append(']');
        }
        if (node.getValue() != null) {
            text.append(" (").append(node.getValue()).append(')');
        }
        text.append('\n');
        for (Expression child : node.getChildren()) {
            append(text, child, depth + 1);
        }
    }
}
