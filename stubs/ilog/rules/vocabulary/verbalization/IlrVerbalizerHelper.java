/*
 * Stand-in for the rule-language library's verbaliser helper (ilog.rules.vocabulary.verbalization):
 * only the sentence handler this project extends.
 */
package ilog.rules.vocabulary.verbalization;

import ilog.rules.vocabulary.model.IlrConcept;
import ilog.rules.vocabulary.model.IlrRole;
import ilog.rules.vocabulary.model.IlrSyntacticRole;
import ilog.rules.vocabulary.model.IlrVocabulary;

import java.io.IOException;
import java.io.Writer;

public class IlrVerbalizerHelper {
    private IlrVerbalizerHelper() {
    }

    /**
     * Writes a sentence to a writer: text as it stands, the subject role as its label, other roles
     * as the label of their concept, each with the context's article.
     */
    public static class DefaultVerbalizerSentenceHandler {
        private final IlrVerbalizer verbalizer;
        private final Writer writer;
        private final boolean plural;

        /**
         * @param plural true to verbalize the roles in the plural
         */
        public DefaultVerbalizerSentenceHandler(IlrVerbalizer verbalizer, Writer writer, boolean plural) {
            this.verbalizer = verbalizer;
            this.writer = writer;
            this.plural = plural;
        }

        protected String getSubjectRoleText(IlrSyntacticRole synRole, IlrVerbalizationContext context) {
            String label = synRole.getRole().getLabel();
            return verbalizer.verbalize(label, context.getVocabulary().getTerm(label), context.getArticle(), plural);
        }

        protected String getObjectRoleText(IlrSyntacticRole synRole, IlrVerbalizationContext context) {
            IlrRole role = synRole.getRole();
            IlrVocabulary vocabulary = context.getVocabulary();
            IlrConcept concept = vocabulary.getConcept(role);
            String label = (concept != null && concept.getLabel() != null) ? concept.getLabel() : role.getLabel();
            return verbalizer.verbalize(label, (concept != null) ? concept.getTerm() : null, context.getArticle(), plural);
        }

        void write(String text) throws IOException {
            writer.write(text);
        }
    }
}
