/*
 * Stand-in for the rule-language library's sentence processor (ilog.rules.vocabulary.verbalization):
 * only the members this project calls.
 */
package ilog.rules.vocabulary.verbalization;

import ilog.rules.vocabulary.model.IlrRole;
import ilog.rules.vocabulary.model.IlrSentence;
import ilog.rules.vocabulary.model.IlrSyntacticRole;

import java.io.IOException;

/**
 * Walks a sentence template and hands its text and roles to a sentence handler.
 */
public class IlrSentenceProcessor {
    private final IlrVerbalizerHelper.DefaultVerbalizerSentenceHandler handler;

    public IlrSentenceProcessor(IlrVerbalizerHelper.DefaultVerbalizerSentenceHandler handler) {
        this.handler = handler;
    }

    /**
     * The subject role is written with the context's article; before each other role the article
     * is reset to the indefinite one, its default, and the handler may change it.
     * 
     * @throws IlrSentenceProcessorException when a placeholder names no role of the sentence, or
     *         the braces of the template do not match
     */
    public void processSentence(IlrSentence sentence, IlrVerbalizationContext context)
            throws IlrSentenceProcessorException {
        try {
            for (String chunk : IlrTemplates.split(sentence.getTextTemplate())) {
                if (!IlrTemplates.isPlaceholder(chunk)) {
                    handler.write(chunk);
                    continue;
                }
                String key = IlrTemplates.key(chunk);
                IlrRole role = sentence.getRole(key);
                if (role == null) {
                    throw new IlrSentenceProcessorException("No role for " + chunk + " in " + sentence.getIdentifier());
                }
                IlrSyntacticRole synRole = new IlrSyntacticRole(role);
                if (role.isHolder() || !role.getLabel().equals(key)) {
                    context.setArticle(IlrArticle.INDEFINITE_ARTICLE);
                    handler.write(handler.getObjectRoleText(synRole, context));
                } else {
                    handler.write(handler.getSubjectRoleText(synRole, context));
                }
            }
        } catch (IllegalArgumentException xx) {
            throw new IlrSentenceProcessorException(xx.getMessage());
        } catch (IOException xx) {
            throw new IlrSentenceProcessorException(xx.getMessage());
        }
    }
}
