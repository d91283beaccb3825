/*
 * Stand-in for the rule-language library's cardinalities (ilog.rules.vocabulary.model): only the
 * member this project calls.
 */
package ilog.rules.vocabulary.model;

public enum IlrCardinality {
    /** Stands for many objects, e.g. "all the orders". */
    MULTIPLE_LITERAL
}
