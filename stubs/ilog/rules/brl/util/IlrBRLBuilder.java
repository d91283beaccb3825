/*
 * Stand-in for the rule-language library's BRL builder (ilog.rules.brl.util): the expression node
 * and collection this project uses, and the definition and vocabulary a builder works in.
 */
package ilog.rules.brl.util;

import ilog.rules.brl.brldf.IlrBRLDefinition;
import ilog.rules.vocabulary.model.IlrConcept;
import ilog.rules.vocabulary.model.IlrVocabulary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IlrBRLBuilder {
    /**
     * A node of a syntax tree. Its kind is one of Sentence, Syntax, Variable, Instance, Concept
     * and Value. The converter writes a Value from its value, any other node from its template,
     * where "{n}" and "{this}" (child 0) stand for children, "{*}" for all children joined by the
     * separator, and any other "{label}" for that label with the definite article.
     */
    public static class Expression {
        private final String kind;
        private final String name;
        private final String syntaxCode;
        private final String template;
        private final IlrConcept concept;
        private final Object value;
        private final Map<String, Object> properties;
        private final List<Expression> children;
        private String separator = ", ";

        /**
         * @param properties copied, may be null
         * @param children may hold nulls, which the converter cannot write
         */
        public Expression(String kind, String name, String syntaxCode, String template, IlrConcept concept,
                Object value, Map<String, Object> properties, Expression... children) {
            this.kind = kind;
            this.name = name;
            this.syntaxCode = syntaxCode;
            this.template = template;
            this.concept = concept;
            this.value = value;
            this.properties = (properties != null) ? new HashMap<String, Object>(properties) : new HashMap<String, Object>();
            this.children = (children != null) ? new ArrayList<Expression>(Arrays.asList(children)) : new ArrayList<Expression>();
        }

        public String getKind() {
            return kind;
        }

        public String getName() {
            return name;
        }

        /** @return the name of the BEL syntax code of a Syntax node, null for none */
        public String getSyntaxCode() {
            return syntaxCode;
        }

        public String getTemplate() {
            return template;
        }

        public IlrConcept getConcept() {
            return concept;
        }

        public Object getValue() {
            return value;
        }

        public Map<String, Object> getProperties() {
            return Collections.unmodifiableMap(properties);
        }

        public List<Expression> getChildren() {
            return Collections.unmodifiableList(children);
        }

        public String getSeparator() {
            return separator;
        }

        public Expression setSeparator(String separator) {
            this.separator = separator;
            return this;
        }
    }

    /** Several expressions as one operand, written "a, b, c". */
    public static class Collection extends Expression {
        public Collection(Expression[] elements) {
            super("Syntax", "bel_collection.collection", "Collection", "{*}", null, null, null, elements);
        }
    }

    private final IlrBRLDefinition definition;
    private final IlrVocabulary vocabulary;

    public IlrBRLBuilder(IlrBRLDefinition definition, IlrVocabulary vocabulary) {
        this.definition = definition;
        this.vocabulary = vocabulary;
    }

    public IlrBRLDefinition getDefinition() {
        return definition;
    }

    public IlrVocabulary getVocabulary() {
        return vocabulary;
    }
}
