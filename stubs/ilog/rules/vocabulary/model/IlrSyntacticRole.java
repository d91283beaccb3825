/*
 * Stand-in for the rule-language library's syntactic role (ilog.rules.vocabulary.model): a role as
 * it occurs in one sentence, handed to the verbaliser's sentence handler.
 */
package ilog.rules.vocabulary.model;

public class IlrSyntacticRole {
    private final IlrRole role;

    public IlrSyntacticRole(IlrRole role) {
        this.role = role;
    }

    public IlrRole getRole() {
        return role;
    }
}
