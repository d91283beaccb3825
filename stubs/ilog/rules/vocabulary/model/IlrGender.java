/*
 * Stand-in for the rule-language library's term genders (ilog.rules.vocabulary.model): only the
 * members this project calls.
 */
package ilog.rules.vocabulary.model;

public enum IlrGender {
    MALE_LITERAL("male"),
    FEMALE_LITERAL("female"),
    NEUTRAL_LITERAL("neutral"),
    UNSPECIFIED_LITERAL("unspecified");

    private final String name;

    private IlrGender(String name) {
        this.name = name;
    }

    /** @return the name the gender is written as, e.g. "male" */
    public String getName() {
        return name;
    }
}
