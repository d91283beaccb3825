/*
 * Stand-in for the rule-language library's vocabulary builder (ilog.rules.vocabulary.model.bom):
 * only the members this project calls. It fills an IlrVocabulary with what it is given.
 */
package ilog.rules.vocabulary.model.bom;

import ilog.rules.vocabulary.model.IlrConcept;
import ilog.rules.vocabulary.model.IlrFactType;
import ilog.rules.vocabulary.model.IlrRole;
import ilog.rules.vocabulary.model.IlrSentence;
import ilog.rules.vocabulary.model.IlrSentenceCategory;
import ilog.rules.vocabulary.model.IlrTerm;
import ilog.rules.vocabulary.model.IlrVocabulary;
import ilog.rules.vocabulary.model.impl.IlrConceptInstanceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a user vocabulary of one locale. It starts with the value types (string, number, boolean,
 * date, duration, object) that phrases refer to.
 */
public class IlrBOMVocabularyBuilder {
    /** A placeholder of a template: "{...}". */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}]*)\\}");

    private final IlrVocabulary vocabulary;

    /** A term being built; added to the vocabulary by addTerm, or carried by a concept. */
    public static class Term extends IlrTerm {
        public Term(String label) {
            super(label);
        }
    }

    /** Properties handed to the vocabulary elements; each element gets its own copy. */
    public static class PropertyMap {
        private final Map<String, Object> map = new HashMap<String, Object>();

        public void addProperty(String name, Object value) {
            map.put(name, value);
        }

        Map<String, Object> toMap() {
            return map;
        }
    }

    /** The Java signature behind a method phrase. */
    public static class MethodSignature {
        private final String name;
        private final List<String> parameterTypes;

        /**
         * @param returnType not kept by this stand-in
         * @param parameterNames not kept by this stand-in
         * @param exceptionTypes not kept by this stand-in
         * @param isStatic not kept by this stand-in
         */
        public MethodSignature(String name, String returnType, List<String> parameterTypes, List<String> parameterNames,
                List<String> exceptionTypes, boolean isStatic) {
            this.name = name;
            this.parameterTypes = parameterTypes;
        }

        public String getName() {
            return name;
        }

        public List<String> getParameterTypes() {
            return parameterTypes;
        }
    }

    public IlrBOMVocabularyBuilder(Locale locale) {
        vocabulary = new IlrVocabulary(locale);
        addValueType("ilog.rules.brl.String", "string");
        addValueType("ilog.rules.brl.Number", "number");
        addValueType("ilog.rules.brl.Boolean", "boolean");
        addValueType("ilog.rules.brl.Object", "object");
        addValueType("bel_date.universalDate", "date");
        addValueType("bel_duration.duration", "duration");
    }

    private void addValueType(String identifier, String label) {
        vocabulary.addConcept(new IlrConcept(identifier, new Term(label), null));
    }

    public Term createTerm(String label) {
        return new Term(label);
    }

    public void addTerm(Term term) {
        vocabulary.addTerm(term);
    }

    /**
     * Adds a concept (replacing one with the same identifier).
     * 
     * @param term the term of the concept, may be null
     * @param parentIdentifier not kept by this stand-in
     * @param category not kept by this stand-in
     * @param properties may be null
     */
    public IlrConcept addConcept(String identifier, Term term, String parentIdentifier, String category,
            PropertyMap properties) {
        IlrConcept concept = new IlrConcept(identifier, term, toMap(properties));
        vocabulary.addConcept(concept);
        return concept;
    }

    /**
     * Adds an instance named conceptIdentifier + "/" + name of an existing concept.
     */
    public IlrConceptInstanceImpl addConceptInstance(String conceptIdentifier, String name, Term term,
            PropertyMap properties) {
        IlrConceptInstanceImpl instance = new IlrConceptInstanceImpl(conceptIdentifier + "/" + name,
                vocabulary.getConcept(conceptIdentifier), term, toMap(properties));
        vocabulary.addConceptInstance(instance);
        return instance;
    }

    /**
     * Adds a fact type conceptIdentifier + "/" + attribute with a getter sentence. The template's
     * "{this}" names the holder; its other placeholder names the attribute, which becomes the
     * subject role (labelled by the placeholder text, or by the attribute when the template has no
     * such placeholder, and of type attributeType).
     * 
     * @param typeArguments not kept by this stand-in
     * @param setterTemplate not kept by this stand-in
     */
    public IlrSentence addAttributeGetterPhrase(String conceptIdentifier, String attribute, String attributeType,
            String typeArguments, String template, String setterTemplate, PropertyMap properties) {
        IlrFactType factType = new IlrFactType(conceptIdentifier + "/" + attribute);
        addHolderRole(factType, conceptIdentifier);
        String subject = attribute;
        Matcher placeholder = PLACEHOLDER.matcher(template);
        while (placeholder.find()) {
            if (!placeholder.group(1).equals("this")) {
                subject = placeholder.group(1);
                break;
            }
        }
        factType.addRole(new IlrRole(subject, subject, attributeType, false));
        return addSentence(factType, IlrSentenceCategory.GETTER_LITERAL, template, properties);
    }

    /**
     * Adds a fact type conceptIdentifier + "/" + method name with an action sentence. Each
     * "{index,name}" placeholder of the template becomes a role labelled name, of the parameter
     * type at index.
     * 
     * @param category not kept by this stand-in
     */
    public IlrSentence addMethodPhrase(String conceptIdentifier, MethodSignature signature, String template,
            String category, PropertyMap properties) {
        IlrFactType factType = new IlrFactType(conceptIdentifier + "/" + signature.getName());
        addHolderRole(factType, conceptIdentifier);
        Matcher placeholder = PLACEHOLDER.matcher(template);
        while (placeholder.find()) {
            String[] parts = placeholder.group(1).split(",", 2);
            int index = Integer.parseInt(parts[0].trim());
            String type = (index < signature.getParameterTypes().size()) ? signature.getParameterTypes().get(index)
                    : "ilog.rules.brl.Object";
            factType.addRole(new IlrRole(parts[0].trim(), (parts.length > 1) ? parts[1] : parts[0], type, false));
        }
        return addSentence(factType, IlrSentenceCategory.ACTION_LITERAL, template, properties);
    }

    private void addHolderRole(IlrFactType factType, String conceptIdentifier) {
        IlrConcept holder = vocabulary.getConcept(conceptIdentifier);
        factType.addRole(new IlrRole("this", (holder != null) ? holder.getLabel() : null, conceptIdentifier, true));
    }

    private IlrSentence addSentence(IlrFactType factType, IlrSentenceCategory category, String template,
            PropertyMap properties) {
        IlrSentence sentence = new IlrSentence(factType.getIdentifier(), category, template, factType, vocabulary,
                toMap(properties));
        factType.addSentence(sentence);
        vocabulary.addFactType(factType);
        return sentence;
    }

    private static Map<String, Object> toMap(PropertyMap properties) {
        return (properties != null) ? properties.toMap() : null;
    }

    public IlrVocabulary getUserVocabulary() {
        return vocabulary;
    }
}
