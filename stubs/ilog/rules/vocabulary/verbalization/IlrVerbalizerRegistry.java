/*
 * Stand-in for the rule-language library's verbaliser registry
 * (ilog.rules.vocabulary.verbalization): only the members this project calls.
 */
package ilog.rules.vocabulary.verbalization;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps one verbaliser per locale.
 */
public class IlrVerbalizerRegistry {
    private static final IlrVerbalizerRegistry DEFAULT = new IlrVerbalizerRegistry();

    private final Map<Locale, IlrVerbalizer> verbalizers = new HashMap<Locale, IlrVerbalizer>();

    public static IlrVerbalizerRegistry getDefault() {
        return DEFAULT;
    }

    public synchronized IlrVerbalizer getVerbalizer(Locale locale) {
        IlrVerbalizer verbalizer = verbalizers.get(locale);
        if (verbalizer == null) {
            verbalizer = new IlrVerbalizer(locale);
            verbalizers.put(locale, verbalizer);
        }
        return verbalizer;
    }
}
