/*
 * Stand-in for the rule-language library's fact type (ilog.rules.vocabulary.model): only the
 * members this project calls, plus its roles and sentences.
 */
package ilog.rules.vocabulary.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A fact about a concept: its roles and the sentences that verbalize it.
 */
public class IlrFactType {
    private final String identifier;
    private final List<IlrRole> roles = new ArrayList<IlrRole>();
    private final List<IlrSentence> sentences = new ArrayList<IlrSentence>();

    public IlrFactType(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void addRole(IlrRole role) {
        roles.add(role);
    }

    public List<IlrRole> getRoles() {
        return roles;
    }

    /** @return the role of the holding object, null if the fact type has none */
    public IlrRole getHolderRole() {
        for (IlrRole role : roles) {
            if (role.isHolder()) {
                return role;
            }
        }
        return null;
    }

    public void addSentence(IlrSentence sentence) {
        sentences.add(sentence);
    }

    public List<IlrSentence> getSentences() {
        return sentences;
    }
}
