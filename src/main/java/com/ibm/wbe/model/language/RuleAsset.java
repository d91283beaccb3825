/*
 * Wraps a RepRule as an editable asset and rebuilds its condition, action, else-action, after
 * references and event timer from a DSL semantic tree. getAsset creates the rule on first access,
 * so every other method can work on it without a null check. fromTree clears the rebuilt parts
 * before walking the tree, so parsing twice does not pile up references. The remaining methods
 * pass event references, stream fields, the workflow and the text verbalization through to the
 * rule.
 */
package com.ibm.wbe.model.language;

import com.ibm.bdsl.runtime.DSLSemanticNode;
import com.ibm.bdsl.runtime.DSLSemanticTree;
import com.ibm.rules.brl.bel.BELSyntaxCode;
import com.ibm.rules.brl.bel.BELTreeHelper;
import com.ibm.wbe.model.AsFieldReference;
import com.ibm.wbe.model.AsGuidObject;
import com.ibm.wbe.model.AsOperand;
import com.ibm.wbe.model.AsReference;
import com.ibm.wbe.model.AsTimedReference;
import com.ibm.wbe.model.RepRule;

import java.util.Locale;

public class RuleAsset extends AssetObject {
    public RuleAsset() {
        super();
    }

    public RuleAsset(RepRule rule) {
        super();
        setAsset(rule);
    }

    /**
     * When index is below the current count, the existing reference is reused and replaced in
     * place. For example, index 0 with a count of 1 replaces that reference and keeps its timer,
     * while index 1 adds a new reference. Only the GUID, name and type are copied.
     */
    protected boolean addEventReference(int index, AsGuidObject asRef) {
        AsTimedReference eventRef = (index < getEventReferenceCount()) ? getEventReference(index)
                : new AsTimedReference();
        eventRef.setGUID(asRef.getGUID());
        eventRef.setName(asRef.getName());
        eventRef.setType(asRef.getType());
        return (index < getEventReferenceCount()) ? getAsset().replaceEventReference(index, eventRef)
                : getAsset().addEventReference(index, eventRef);
    }

    public boolean addStreamField(int index, AsFieldReference streamField) {
        return getAsset().addStreamUID(index, streamField);
    }

    public void fromTree(DSLSemanticTree tree) {
        // Clears the expression, the action lists and the after references, and removes the first
        // event's timer, so nothing from an earlier tree survives the rebuild.
        getAsset().setExp(null);
        getAsset().removeAllActionReferences();
        getAsset().removeAllDefaultActionReferences();
        getAsset().removeAllAfterReferences();
        AsTimedReference eventRef = getAsset().getEventReference(0);
        if (eventRef != null) {
            eventRef.setTimer(null);
        }
        DSLSemanticNode node = tree.getRoot();
        int i = 0;
        // With two or more root children, child 0 is the timing clause and the rule body moves to
        // index 1. With one child, that child is the rule body. With none, nothing is rebuilt.
        if (node.getChildCount() > 1) {
            DSLSemanticNode timingNode = node.getChild(i);
            AsTimedReference afterRef = toAfterReference(timingNode);
            if (afterRef != null) {
                getAsset().addAfterReference(afterRef);
            }
            AsOperand t = toTimer(timingNode);
            // The timer goes only on the first event reference; without one, the parsed timer is
            // dropped.
            if (t != null && eventRef != null) {
                eventRef.setTimer(t);
            }
            i += 1;
        }
        if (node.getChildCount() > 0) {
            DSLSemanticNode ruleNode = node.getChild(i);
            for (int j = 0; j < ruleNode.getChildCount(); j++) {
                DSLSemanticNode childNode = ruleNode.getChild(j);
                BELSyntaxCode syntaxCode = BELTreeHelper.getSyntaxCode(childNode);
                if (syntaxCode == BELSyntaxCode.RuleConditions) {
                    // A conditions node with no children leaves the expression null.
                    getAsset().setExp((childNode.getChildCount() > 0) ? toExp(childNode.getChild(0)) : null);
                } else if (syntaxCode == BELSyntaxCode.RuleActions) {
                    toActionReferences(childNode);
                } else if (syntaxCode == BELSyntaxCode.RuleElseActions) {
                    toDefaultActionReferences(childNode);
                }
            }
        }
    }

    private void toActionReferences(DSLSemanticNode node) {
        for (int i = 0; i < node.getChildCount(); i++) {
            AsTimedReference ref = toTimedReference(node.getChild(i));
            getAsset().addActionReference(ref);
        }
    }

    private void toDefaultActionReferences(DSLSemanticNode node) {
        // Else-action references are read from the node's first child, one level deeper than for
        // actions.
        node = node.getChild(0);
        for (int i = 0; i < node.getChildCount(); i++) {
            AsTimedReference ref = toTimedReference(node.getChild(i));
            getAsset().addDefaultActionReference(ref);
        }
    }

    /**
     * Creates and stores an empty RepRule on first access.
     */
    protected RepRule getAsset() {
        RepRule rule = (RepRule) super.getAsset();
        if (rule == null) {
            rule = new RepRule();
            setAsset(rule);
        }
        return rule;
    }

    public AsTimedReference getEventReference(int index) {
        return getAsset().getEventReference(index);
    }

    public int getEventReferenceCount() {
        return getAsset().getEventReferenceCount();
    }

    public String getText(Locale locale) {
        String s = getAsset().getTextVerbalization(locale);
        // Returns a fixed placeholder when the stored text is null or empty.
        return (s != null && s.length() > 0) ? s : "TODO: generate text here";
    }

    public AsReference getWorkflow() {
        return getAsset().getWorkflow();
    }

    protected void removeAllEventReferences() {
        getAsset().removeAllEventReferences();
    }

    protected void removeAllStreamFields() {
        getAsset().removeAllStreamUIDs();
    }

    public boolean setText(Locale locale, String text) {
        // Clearing every verbalization first leaves only the given locale's text on the rule.
        getAsset().removeAllTextVerbalizations();
        return getAsset().setTextVerbalization(locale, text);
    }

    protected void setWorkflow(AsReference workflow) {
        getAsset().setWorkflow(workflow);
    }

}
