/*
 * Stand-in for the rule-language library's verbalization context
 * (ilog.rules.vocabulary.verbalization): only the members this project calls.
 */
package ilog.rules.vocabulary.verbalization;

import ilog.rules.vocabulary.model.IlrVocabulary;

/**
 * The vocabulary being verbalized and the article for the next role.
 */
public class IlrVerbalizationContext {
    private final IlrVocabulary vocabulary;
    private IlrArticle article;

    public IlrVerbalizationContext(IlrVocabulary vocabulary) {
        this.vocabulary = vocabulary;
    }

    public IlrVocabulary getVocabulary() {
        return vocabulary;
    }

    public IlrArticle getArticle() {
        return article;
    }

    public void setArticle(IlrArticle article) {
        this.article = article;
    }
}
