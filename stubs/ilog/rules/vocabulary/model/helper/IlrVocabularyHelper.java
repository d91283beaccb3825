/*
 * Stand-in for the rule-language library's vocabulary helper (ilog.rules.vocabulary.model.helper):
 * only the members this project calls.
 */
package ilog.rules.vocabulary.model.helper;

import ilog.rules.vocabulary.model.IlrConcept;
import ilog.rules.vocabulary.model.IlrFactType;
import ilog.rules.vocabulary.model.IlrRole;
import ilog.rules.vocabulary.model.IlrSentence;
import ilog.rules.vocabulary.model.IlrSentenceCategory;
import ilog.rules.vocabulary.model.IlrVocabulary;

import java.util.ArrayList;
import java.util.List;

public class IlrVocabularyHelper {
    private IlrVocabularyHelper() {
    }

    /**
     * A sentence that stands for another one; callers unwrap it to read the category and
     * identifier of the sentence underneath.
     */
    public static class SentenceWrapper extends IlrSentence {
        private final IlrSentence wrapped;

        public SentenceWrapper(IlrSentence wrapped) {
            super(wrapped.getIdentifier(), wrapped.getCategory(), wrapped.getTextTemplate(), wrapped.getFactType(),
                    wrapped.getVocabulary(), wrapped.getProperties());
            this.wrapped = wrapped;
        }

        public IlrSentence getWrappedSentence() {
            return wrapped;
        }
    }

    /** @return the sentences of the fact type that have the category, in the order they were added */
    public static List<IlrSentence> findSentencesForCategory(IlrSentenceCategory category, IlrFactType factType) {
        List<IlrSentence> found = new ArrayList<IlrSentence>();
        for (IlrSentence sentence : factType.getSentences()) {
            if (sentence.getCategory() == category) {
                found.add(sentence);
            }
        }
        return found;
    }

    /**
     * @return the role a getter sentence reads (the role that is not the holder), null for other
     *         sentences
     */
    public static IlrRole getSubjectRole(IlrSentence sentence) {
        if (sentence.getCategory() == IlrSentenceCategory.GETTER_LITERAL) {
            for (IlrRole role : sentence.getFactType().getRoles()) {
                if (!role.isHolder()) {
                    return role;
                }
            }
        }
        return null;
    }

    public static IlrConcept getBooleanValueType(IlrVocabulary vocabulary) {
        return vocabulary.getConcept("ilog.rules.brl.Boolean");
    }

    public static IlrConcept getNumberValueType(IlrVocabulary vocabulary) {
        return vocabulary.getConcept("ilog.rules.brl.Number");
    }

    public static IlrConcept getStringValueType(IlrVocabulary vocabulary) {
        return vocabulary.getConcept("ilog.rules.brl.String");
    }

    public static IlrConcept getObjectValueType(IlrVocabulary vocabulary) {
        return vocabulary.getConcept("ilog.rules.brl.Object");
    }
}
