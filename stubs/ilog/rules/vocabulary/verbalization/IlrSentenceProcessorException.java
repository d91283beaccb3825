/*
 * Stand-in for the rule-language library's sentence processing error
 * (ilog.rules.vocabulary.verbalization).
 */
package ilog.rules.vocabulary.verbalization;

public class IlrSentenceProcessorException extends Exception {
    private static final long serialVersionUID = 1L;

    public IlrSentenceProcessorException(String message) {
        super(message);
    }
}
