/*
 * Stand-in for the rule-language library's articles (ilog.rules.vocabulary.verbalization): the
 * article this project asks for, and the one the verbaliser gives object roles by default.
 */
package ilog.rules.vocabulary.verbalization;

public enum IlrArticle {
    /** "the order" */
    DEFINITE_ARTICLE,
    /** "an order" */
    INDEFINITE_ARTICLE
}
