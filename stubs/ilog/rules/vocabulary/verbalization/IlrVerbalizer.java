/*
 * Stand-in for the rule-language library's verbaliser (ilog.rules.vocabulary.verbalization): puts
 * a label together with its article and number, as the other stand-ins need.
 */
package ilog.rules.vocabulary.verbalization;

import ilog.rules.vocabulary.model.IlrTerm;

import java.util.Locale;

/**
 * Verbalizes labels for one locale. Articles a term sets win; otherwise English gets "the" and
 * "a"/"an" (none for an indefinite plural), and other languages none.
 */
public class IlrVerbalizer {
    private final Locale locale;

    public IlrVerbalizer(Locale locale) {
        this.locale = locale;
    }

    /**
     * @param label the singular label
     * @param term the term of the label, may be null
     * @param article the article, null for none
     * @param plural true for the plural form
     * @return e.g. "the order", "an order", "the orders"
     */
    public String verbalize(String label, IlrTerm term, IlrArticle article, boolean plural) {
        String text = plural ? ((term != null) ? term.getPluralLabel() : label + "s") : label;
        if (article == null) {
            return text;
        }
        boolean definite = (article == IlrArticle.DEFINITE_ARTICLE);
        String articleText = (term != null) ? term.getArticle(definite, plural) : null;
        if (articleText == null) {
            articleText = defaultArticle(text, definite, plural);
        }
        return (articleText.length() > 0) ? articleText + " " + text : text;
    }

    private String defaultArticle(String text, boolean definite, boolean plural) {
        if (!"en".equals(locale.getLanguage())) {
            return "";
        }
        if (definite) {
            return "the";
        }
        if (plural) {
            return "";
        }
        return (text.length() > 0 && "aeiouAEIOU".indexOf(text.charAt(0)) >= 0) ? "an" : "a";
    }
}
