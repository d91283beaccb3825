/*
 * Stand-in for the rule-language library's concept instance (ilog.rules.vocabulary.model.impl):
 * only the members this project calls, plus what the BEL builder stand-in reads.
 */
package ilog.rules.vocabulary.model.impl;

import ilog.rules.vocabulary.model.IlrConcept;
import ilog.rules.vocabulary.model.IlrTerm;

import java.util.HashMap;
import java.util.Map;

/**
 * A named instance of a concept, e.g. the event "order placed" of "bel_concepts.event".
 */
public class IlrConceptInstanceImpl {
    private final String identifier;
    private final IlrConcept concept;
    private final IlrTerm term;
    private final Map<String, Object> properties;

    /**
     * @param identifier "conceptIdentifier/instanceName"
     * @param properties copied, may be null
     */
    public IlrConceptInstanceImpl(String identifier, IlrConcept concept, IlrTerm term, Map<String, Object> properties) {
        this.identifier = identifier;
        this.concept = concept;
        this.term = term;
        this.properties = (properties != null) ? new HashMap<String, Object>(properties) : new HashMap<String, Object>();
    }

    public String getIdentifier() {
        return identifier;
    }

    public IlrConcept getConcept() {
        return concept;
    }

    public String getLabel() {
        return (term != null) ? term.getLabel() : identifier;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    /** @return a copy of the properties */
    public Map<String, Object> getProperties() {
        return new HashMap<String, Object>(properties);
    }
}
