/*
 * Stand-in for the rule-language library's vocabulary concept (ilog.rules.vocabulary.model): only
 * the members this project calls.
 */
package ilog.rules.vocabulary.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A concept: identifier, label (from its term) and properties.
 */
public class IlrConcept {
    private final String identifier;
    private final IlrTerm term;
    private String label;
    private final Map<String, Object> properties;

    /**
     * @param identifier e.g. "bel.businessObjects.Order"
     * @param term the term of the concept, may be null
     * @param properties copied, may be null
     */
    public IlrConcept(String identifier, IlrTerm term, Map<String, Object> properties) {
        this.identifier = identifier;
        this.term = term;
        this.label = (term != null) ? term.getLabel() : null;
        this.properties = (properties != null) ? new HashMap<String, Object>(properties) : new HashMap<String, Object>();
    }

    /** @return the identifier of the concept */
    public String getName() {
        return identifier;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public IlrTerm getTerm() {
        return term;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    /** @return a copy of the properties */
    public Map<String, Object> getProperties() {
        return new HashMap<String, Object>(properties);
    }
}
