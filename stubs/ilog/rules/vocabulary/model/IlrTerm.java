/*
 * Stand-in for the rule-language library's vocabulary term (ilog.rules.vocabulary.model): only
 * what the vocabulary builder's Term and the verbaliser stand-ins use.
 */
package ilog.rules.vocabulary.model;

/**
 * A label with its plural, gender and articles; null articles mean the verbaliser's defaults.
 */
public class IlrTerm {
    private final String label;
    private String pluralLabel;
    private IlrGender gender;
    private String definiteArticle;
    private String indefiniteArticle;
    private String definitePluralArticle;
    private String indefinitePluralArticle;

    public IlrTerm(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /** @return the plural label, or the label with "s" appended when none was set */
    public String getPluralLabel() {
        return (pluralLabel != null) ? pluralLabel : label + "s";
    }

    public void setPluralLabel(String pluralLabel) {
        this.pluralLabel = pluralLabel;
    }

    public void setGender(IlrGender gender) {
        this.gender = gender;
    }

    /**
     * @return the article set for this term, null if none: definite or indefinite, singular or
     *         plural
     */
    public String getArticle(boolean definite, boolean plural) {
        if (definite) {
            return plural ? definitePluralArticle : definiteArticle;
        }
        return plural ? indefinitePluralArticle : indefiniteArticle;
    }

    public void setDefiniteArticle(String article) {
        definiteArticle = article;
    }

    public void setIndefiniteArticle(String article) {
        indefiniteArticle = article;
    }

    public void setDefinitePluralArticle(String article) {
        definitePluralArticle = article;
    }

    public void setIndefinitePluralArticle(String article) {
        indefinitePluralArticle = article;
    }
}
