/*
 * Stand-in for the rule-language library's fact type role (ilog.rules.vocabulary.model): only the
 * members this project calls, plus the placeholder the sentence templates name it by.
 */
package ilog.rules.vocabulary.model;

/**
 * A role of a fact type: the concept it refers to and the label its placeholder shows.
 */
public class IlrRole {
    private final String placeholder;
    private final String label;
    private final String conceptRef;
    private final boolean holder;

    /**
     * @param placeholder the text between braces that names the role in a template: "this" for
     *        the holder, the index for a method argument, the label for a getter's subject
     * @param label the label of the role
     * @param conceptRef the identifier of the role's concept
     * @param holder true for the role of the object holding the fact
     */
    public IlrRole(String placeholder, String label, String conceptRef, boolean holder) {
        this.placeholder = placeholder;
        this.label = label;
        this.conceptRef = conceptRef;
        this.holder = holder;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getLabel() {
        return label;
    }

    public String getConceptRef() {
        return conceptRef;
    }

    public boolean isHolder() {
        return holder;
    }
}
