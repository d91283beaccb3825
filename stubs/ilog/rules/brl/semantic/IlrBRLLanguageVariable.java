/*
 * Stand-in for the rule-language library's language variable (ilog.rules.brl.semantic): only the
 * members this project calls.
 */
package ilog.rules.brl.semantic;

import ilog.rules.vocabulary.model.IlrCardinality;
import ilog.rules.vocabulary.model.IlrConcept;
import ilog.rules.vocabulary.verbalization.IlrArticle;

/**
 * A variable of the language, e.g. "all the orders".
 */
public class IlrBRLLanguageVariable {
    private final String name;
    private final IlrConcept concept;
    private final IlrCardinality cardinality;
    private String label;
    private IlrArticle defaultArticle;

    public IlrBRLLanguageVariable(String name, IlrConcept concept, IlrCardinality cardinality) {
        this.name = name;
        this.concept = concept;
        this.cardinality = cardinality;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDefaultArticle(IlrArticle article) {
        defaultArticle = article;
    }
}
