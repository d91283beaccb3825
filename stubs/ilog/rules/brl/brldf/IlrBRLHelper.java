/*
 * Stand-in for the rule-language library's BRL helper (ilog.rules.brl.brldf): only the member this
 * project calls.
 */
package ilog.rules.brl.brldf;

import ilog.rules.brl.semantic.IlrBRLLanguageVariable;
import ilog.rules.vocabulary.model.IlrVocabulary;

import java.util.List;

public class IlrBRLHelper {
    private IlrBRLHelper() {
    }

    /** Makes the variables the ones rules written with the vocabulary can use. */
    public static void setLanguageVariables(IlrVocabulary vocabulary, List<IlrBRLLanguageVariable> variables) {
        vocabulary.setLanguageVariables(variables);
    }
}
