/*
 * Stand-in for the rule-language library's semantic tree node (com.ibm.bdsl.runtime): only the
 * members this project calls, plus the syntax code the BEL tree helper reads.
 */
package com.ibm.bdsl.runtime;

import ilog.rules.vocabulary.model.IlrConcept;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of the meaning of a rule or filter: its kind, name, label, properties, concept and
 * value, and its children.
 */
public class DSLSemanticNode {
    public enum Kind {
        Concept, Instance, Sentence, Syntax, Value, Variable
    }

    private final Kind kind;
    private final String name;
    private final String label;
    private final IlrConcept concept;
    private final Object value;
    private final Map<String, Object> properties;
    private final String syntaxCode;
    private final List<DSLSemanticNode> children = new ArrayList<DSLSemanticNode>();

    /**
     * @param properties copied, may be null
     * @param syntaxCode the name of the BEL syntax code of a Syntax node, null for none
     */
    public DSLSemanticNode(Kind kind, String name, String label, IlrConcept concept, Object value,
            Map<String, Object> properties, String syntaxCode) {
        this.kind = kind;
        this.name = name;
        this.label = label;
        this.concept = concept;
        this.value = value;
        this.properties = (properties != null) ? new HashMap<String, Object>(properties) : new HashMap<String, Object>();
        this.syntaxCode = syntaxCode;
    }

    public Kind getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public IlrConcept getConcept() {
        return concept;
    }

    public Object getValue() {
        return value;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public String getSyntaxCode() {
        return syntaxCode;
    }

    public int getChildCount() {
        return children.size();
    }

    public DSLSemanticNode getChild(int index) {
        return children.get(index);
    }

    public void addChild(DSLSemanticNode child) {
        children.add(child);
    }
}
