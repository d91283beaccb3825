/*
 * Stand-in for the rule-language library's vocabulary (ilog.rules.vocabulary.model): only the
 * members this project calls, plus the lists its vocabulary builder, verbaliser and BEL builder
 * stand-ins fill and search.
 */
package ilog.rules.vocabulary.model;

import ilog.rules.vocabulary.model.impl.IlrConceptInstanceImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The concepts, concept instances, fact types (with their sentences) and terms of one locale.
 */
public class IlrVocabulary {
    private final Locale locale;
    private final Map<String, IlrConcept> concepts = new LinkedHashMap<String, IlrConcept>();
    private final List<IlrConceptInstanceImpl> instances = new ArrayList<IlrConceptInstanceImpl>();
    private final List<IlrFactType> factTypes = new ArrayList<IlrFactType>();
    private final Map<String, IlrTerm> terms = new LinkedHashMap<String, IlrTerm>();
    private List<?> languageVariables = Collections.emptyList();

    public IlrVocabulary(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    /** Adds the concept, replacing one with the same identifier. */
    public void addConcept(IlrConcept concept) {
        concepts.put(concept.getName(), concept);
    }

    /** @return the concept with this identifier, null if there is none */
    public IlrConcept getConcept(String identifier) {
        return concepts.get(identifier);
    }

    /** @return the concept the role refers to, null if there is none */
    public IlrConcept getConcept(IlrRole role) {
        return getConcept(role.getConceptRef());
    }

    public List<IlrConcept> getConcepts() {
        return new ArrayList<IlrConcept>(concepts.values());
    }

    public void addConceptInstance(IlrConceptInstanceImpl instance) {
        instances.add(instance);
    }

    public List<IlrConceptInstanceImpl> getConceptInstances() {
        return instances;
    }

    public void addFactType(IlrFactType factType) {
        factTypes.add(factType);
    }

    public List<IlrFactType> getFactTypes() {
        return factTypes;
    }

    /** Adds the term under its label, replacing one with the same label. */
    public void addTerm(IlrTerm term) {
        terms.put(term.getLabel(), term);
    }

    /** @return the term with this label, null if there is none */
    public IlrTerm getTerm(String label) {
        return terms.get(label);
    }

    public void setLanguageVariables(List<?> variables) {
        languageVariables = variables;
    }
}
