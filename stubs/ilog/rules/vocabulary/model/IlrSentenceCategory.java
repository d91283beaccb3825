/*
 * Stand-in for the rule-language library's sentence categories (ilog.rules.vocabulary.model): the
 * category this project tests for, and the one its action phrases get.
 */
package ilog.rules.vocabulary.model;

public enum IlrSentenceCategory {
    /** Reads an attribute of the holder. */
    GETTER_LITERAL,
    /** Calls a method of the holder. */
    ACTION_LITERAL
}
