/*
 * Stand-in for the rule-language library's value parse error (ilog.rules.brl.value.descriptor).
 */
package ilog.rules.brl.value.descriptor;

public class IlrBRLValueParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public IlrBRLValueParseException(String message) {
        super(message);
    }
}
