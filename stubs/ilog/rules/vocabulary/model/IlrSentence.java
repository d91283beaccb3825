/*
 * Stand-in for the rule-language library's vocabulary sentence (ilog.rules.vocabulary.model): only
 * the members this project calls, plus the fact type it verbalizes.
 */
package ilog.rules.vocabulary.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A phrase of a fact type: a text template whose "{...}" placeholders name the roles, a category
 * and properties.
 */
public class IlrSentence {
    private final String identifier;
    private final IlrSentenceCategory category;
    private final String textTemplate;
    private final IlrFactType factType;
    private final IlrVocabulary vocabulary;
    private final Map<String, Object> properties;

    /**
     * @param properties copied, may be null
     */
    public IlrSentence(String identifier, IlrSentenceCategory category, String textTemplate, IlrFactType factType,
            IlrVocabulary vocabulary, Map<String, Object> properties) {
        this.identifier = identifier;
        this.category = category;
        this.textTemplate = textTemplate;
        this.factType = factType;
        this.vocabulary = vocabulary;
        this.properties = (properties != null) ? new HashMap<String, Object>(properties) : new HashMap<String, Object>();
    }

    /** @return e.g. "bel.businessObjects.Order/amount" */
    public String getIdentifier() {
        return identifier;
    }

    public IlrSentenceCategory getCategory() {
        return category;
    }

    public String getTextTemplate() {
        return textTemplate;
    }

    public IlrFactType getFactType() {
        return factType;
    }

    public IlrVocabulary getVocabulary() {
        return vocabulary;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    /** @return a copy of the properties */
    public Map<String, Object> getProperties() {
        return new HashMap<String, Object>(properties);
    }

    /** @return the role its placeholder names ("this", an index, or a label), null if none */
    public IlrRole getRole(String placeholder) {
        for (IlrRole role : factType.getRoles()) {
            if (role.getPlaceholder().equals(placeholder)) {
                return role;
            }
        }
        return null;
    }
}
