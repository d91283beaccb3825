/*
 * Stand-in for the rule-language library's BEL builder (com.ibm.rules.brl.bel): only the members
 * this project calls. It builds the syntax tree of event filters and rules from the vocabulary
 * (business objects, fields, constants, events, actions, filters) and the phrases of the
 * definition; IlrBRLConverter writes the tree as text.
 */
package com.ibm.rules.brl.bel;

import com.ibm.rules.brl.bel.value.Delay;
import com.ibm.rules.brl.bel.value.Duration;
import com.ibm.rules.brl.bel.value.DurationUnit;

import ilog.rules.brl.brldf.IlrBRLDefinition;
import ilog.rules.brl.syntaxtree.IlrSyntaxTree;
import ilog.rules.brl.util.IlrBRLBuilder;
import ilog.rules.vocabulary.model.IlrConcept;
import ilog.rules.vocabulary.model.IlrFactType;
import ilog.rules.vocabulary.model.IlrRole;
import ilog.rules.vocabulary.model.IlrSentence;
import ilog.rules.vocabulary.model.IlrSentenceCategory;
import ilog.rules.vocabulary.model.impl.IlrConceptInstanceImpl;
import ilog.rules.vocabulary.verbalization.IlrArticle;
import ilog.rules.vocabulary.verbalization.IlrVerbalizer;
import ilog.rules.vocabulary.verbalization.IlrVerbalizerRegistry;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BELBuilder extends IlrBRLBuilder {
    private static final String BUSINESS_OBJECTS = "bel.businessObjects.";

    /** Method name (the last segment of the node name) and template of each syntax over many objects. */
    private static final Map<BELSyntaxCode, String[]> MULTIPLE = new EnumMap<BELSyntaxCode, String[]>(BELSyntaxCode.class);
    static {
        MULTIPLE.put(BELSyntaxCode.All, new String[] { "all", "for all {0}, {1}" });
        MULTIPLE.put(BELSyntaxCode.Any, new String[] { "any", "for at least one of {0}, {1}" });
        MULTIPLE.put(BELSyntaxCode.SelectAny, new String[] { "select", "any of {0} where {1}" });
        MULTIPLE.put(BELSyntaxCode.AverageAmong, new String[] { "average", "the average of {1} among {0}" });
        MULTIPLE.put(BELSyntaxCode.SumAmong, new String[] { "sum", "the sum of {1} among {0}" });
        MULTIPLE.put(BELSyntaxCode.MaximumAmong, new String[] { "maximum", "the maximum of {1} among {0}" });
        MULTIPLE.put(BELSyntaxCode.MinimumAmong, new String[] { "minimum", "the minimum of {1} among {0}" });
        MULTIPLE.put(BELSyntaxCode.EarliestAmong, new String[] { "earliest", "the earliest of {1} among {0}" });
        MULTIPLE.put(BELSyntaxCode.LatestAmong, new String[] { "latest", "the latest of {1} among {0}" });
        MULTIPLE.put(BELSyntaxCode.DaysAmong, new String[] { "durationAcross", "the duration across {1} among {0}" });
    }

    private final IlrVerbalizer verbalizer;

    public BELBuilder(IlrBRLDefinition definition, ilog.rules.vocabulary.model.IlrVocabulary vocabulary) {
        super(definition, vocabulary);
        verbalizer = IlrVerbalizerRegistry.getDefault().getVerbalizer(definition.getLocale());
    }

    // ---------------------------------------------------------------------------
    // Trees
    // ---------------------------------------------------------------------------

    /** @return a tree whose root holds the condition as its only child */
    public IlrSyntaxTree buildEventFilter(Expression condition) {
        return new IlrSyntaxTree(syntax("bel_filter.eventFilter", null, "{0}", null, condition));
    }

    /**
     * @return a tree whose root holds the timing (when there is one) and the rule; the rule holds
     *         its conditions, actions and else actions (the else actions under one list node), each
     *         only when given
     */
    public IlrSyntaxTree buildEventRule(Expression timing, Expression condition, Expression[] actions,
            Expression[] elseActions) {
        List<Expression> parts = new ArrayList<Expression>();
        if (condition != null) {
            parts.add(syntax("bel_rule.conditions", BELSyntaxCode.RuleConditions, "if {0}", null, condition));
        }
        if (actions != null) {
            parts.add(syntax("bel_rule.actions", BELSyntaxCode.RuleActions, "then {*};", null, actions).setSeparator("; "));
        }
        if (elseActions != null) {
            Expression list = syntax("bel_rule.actionList", null, "{*};", null, elseActions).setSeparator("; ");
            parts.add(syntax("bel_rule.elseActions", BELSyntaxCode.RuleElseActions, "else {0}", null, list));
        }
        return rule("bel_rule.rule", timing, parts);
    }

    /** @return a tree whose rule holds only the actions, written "otherwise ..." */
    public IlrSyntaxTree buildEventOtherwiseRule(Expression[] actions) {
        List<Expression> parts = new ArrayList<Expression>();
        if (actions != null) {
            parts.add(syntax("bel_rule.actions", BELSyntaxCode.RuleActions, "otherwise {*};", null, actions).setSeparator("; "));
        }
        return rule("bel_rule.otherwiseRule", null, parts);
    }

    private IlrSyntaxTree rule(String name, Expression timing, List<Expression> parts) {
        Expression rule = syntax(name, null, "{*}", null, parts.toArray(new Expression[parts.size()])).setSeparator("\n");
        if (timing != null) {
            return new IlrSyntaxTree(syntax("bel_rule.eventRule", null, "{0},\n{1}", null, timing, rule));
        }
        return new IlrSyntaxTree(syntax("bel_rule.eventRule", null, "{0}", null, rule));
    }

    // ---------------------------------------------------------------------------
    // Timings and actions
    // ---------------------------------------------------------------------------

    /** @return the timing of an action done at the next time the delay allows */
    public Expression actionTiming(Delay delay) {
        return syntax("bel_timing.scheduledFor", BELSyntaxCode.ScheduledFor, "scheduled for {0}", null, value(null, delay));
    }

    /** @return the timing of an action done after the duration */
    public Expression actionTiming(Duration duration) {
        return ruleTiming(duration);
    }

    /** @return the timing of an action done at the date */
    public Expression actionTiming(Date date, boolean hasTime, boolean local) {
        return syntax("bel_timing.atDateTime", BELSyntaxCode.AtSpecificDateTime, "at {0}", null,
                dateValue(date, hasTime, local));
    }

    /** @return the timing of an action done at a date or after a number of days that an expression gives */
    public Expression actionTiming(Expression expression) {
        return ruleTiming(expression);
    }

    /**
     * @param forClockEvent true for a rule of the clock event, run every time the delay allows;
     *        otherwise the rule waits until the next such time
     */
    public Expression ruleTiming(Delay delay, boolean forClockEvent) {
        if (forClockEvent) {
            return syntax("bel_timing.every", BELSyntaxCode.Every, "every {0}", null, value(null, delay));
        }
        return syntax("bel_timing.notUntil", BELSyntaxCode.NotUntil, "not until {0}", null, value(null, delay));
    }

    /** @return the timing of a rule run after the duration */
    public Expression ruleTiming(Duration duration) {
        return syntax("bel_timing.afterDuration", BELSyntaxCode.AfterFixedDuration, "after {0}", null,
                duration(duration, true));
    }

    /**
     * @return the timing of a rule run at the date an expression gives (ScheduledBy), or after the
     *         number of days it gives
     */
    public Expression ruleTiming(Expression expression) {
        if (expression != null && expression.getConcept() != null
                && expression.getConcept().getName().startsWith("bel_date.")) {
            return syntax("bel_timing.scheduledBy", BELSyntaxCode.ScheduledBy, "at {0}", null, expression);
        }
        Expression days = syntax("bel_duration.absoluteInDays", BELSyntaxCode.CreateAbsoluteDurationInDays, "{0} days",
                concept("bel_duration.duration"), expression);
        return syntax("bel_timing.afterDuration", BELSyntaxCode.AfterFixedDuration, "after {0}", null, days);
    }

    /**
     * @param duration null when the rule names no duration
     * @param guid the event or action bundle the duration runs from
     */
    public Expression ruleTiming(Duration duration, String guid) {
        Expression from = (duration != null) ? duration(duration, true) : placeHolder(concept("bel_duration.duration"));
        return syntax("bel_timing.afterEventOrAction", BELSyntaxCode.AfterDurationFromEventOrAction, "{0} after {1}", null,
                from, assetReference(guid));
    }

    /**
     * @return the action phrase of the bundle with the parameters as its arguments, parameter i
     *         for the placeholder of index i (a missing one is a place holder), behind the timing
     *         when there is one; the bundle's instance when it has no phrase
     */
    public Expression action(Expression timing, String guid, Expression[] parameters) {
        Expression call;
        IlrSentence sentence = findSentence(IlrSentenceCategory.ACTION_LITERAL, "bel_concepts.action", guid, null);
        if (sentence != null) {
            // argument i fills the placeholder "{i,name}"
            Expression[] arguments = new Expression[sentence.getFactType().getRoles().size() - 1];
            for (int i = 0; i < arguments.length; i++) {
                IlrRole role = sentence.getRole(String.valueOf(i));
                arguments[i] = (parameters != null && i < parameters.length) ? parameters[i]
                        : placeHolder((role != null) ? getVocabulary().getConcept(role.getConceptRef()) : null);
            }
            call = sentence(sentence, null, arguments);
        } else {
            call = assetReference(guid);
        }
        if (timing == null) {
            return call;
        }
        return syntax("bel_action.timedAction", null, "{0}, {1}", null, timing, call);
    }

    // ---------------------------------------------------------------------------
    // Expressions
    // ---------------------------------------------------------------------------

    /**
     * @param expClass the expression class, null to find the method in any
     * @return the phrase of the definition for the method with the operands, null when the
     *         definition has none
     */
    public Expression bootExpression(String expClass, String method, Expression[] operands) {
        IlrBRLDefinition.Phrase phrase = getDefinition().getPhrase(expClass, method);
        if (phrase == null) {
            return null;
        }
        IlrConcept type = concept(dataTypeConcept(phrase.getDataType()));
        if (phrase.getSyntaxCode() != null) {
            return new Expression("Syntax", phrase.getIdentifier(), phrase.getSyntaxCode(), phrase.getTemplate(), type,
                    null, null, operands);
        }
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("class", phrase.getExpClass());
        properties.put("method", phrase.getMethod());
        properties.put("data_type", phrase.getDataType());
        return new Expression("Sentence", phrase.getIdentifier(), null, phrase.getTemplate(), type, null, properties,
                operands);
    }

    private static String dataTypeConcept(String dataType) {
        if ("Boolean".equals(dataType)) {
            return "ilog.rules.brl.Boolean";
        }
        if ("Integer".equals(dataType) || "Real".equals(dataType)) {
            return "ilog.rules.brl.Number";
        }
        if ("DateTime".equals(dataType)) {
            return "bel_date.universalDate";
        }
        return "String".equals(dataType) ? "ilog.rules.brl.String" : "ilog.rules.brl.Object";
    }

    /**
     * @param code one of All, Any, SelectAny and the ...Among codes
     * @param guids the business objects iterated; the first is the target
     * @return the syntax node: the target concept, then the operand
     */
    public Expression multipleObjectExpression(BELSyntaxCode code, Expression operand, String[] guids) {
        IlrConcept target = (guids != null && guids.length > 0) ? getBusinessObjectConcept(guids[0]) : null;
        Expression targetNode = new Expression("Concept", "target", null,
                (target != null) ? verbalizer.verbalize(target.getLabel(), target.getTerm(), IlrArticle.DEFINITE_ARTICLE, true)
                        : "the objects", target, null, (target != null) ? target.getProperties() : null);
        IlrConcept type;
        switch (code) {
        case All:
        case Any:
            type = concept("ilog.rules.brl.Boolean");
            break;
        case SelectAny:
            type = (target != null) ? target : concept("ilog.rules.brl.Object");
            break;
        case AverageAmong:
        case SumAmong:
        case DaysAmong:
            type = concept("ilog.rules.brl.Number");
            break;
        default:
            type = (operand != null && operand.getConcept() != null) ? operand.getConcept() : concept("ilog.rules.brl.Number");
            break;
        }
        String[] method = MULTIPLE.get(code);
        return new Expression("Syntax", "bel_array." + method[0], code.name(), method[1], type, null, null, targetNode,
                operand);
    }

    /** @return a node standing for a missing value of the concept, written e.g. "<a number>" */
    public Expression placeHolder(IlrConcept concept) {
        String label = (concept != null && concept.getLabel() != null) ? concept.getLabel() : "value";
        return new Expression("Syntax", "bel_syntax.placeHolder", null,
                "<" + verbalizer.verbalize(label, null, IlrArticle.INDEFINITE_ARTICLE, false) + ">", concept, null, null);
    }

    /** @return the parenthesised expression */
    public Expression subExpression(Expression expression) {
        return syntax("bel_syntax.parenthesis", null, "({0})", (expression != null) ? expression.getConcept() : null,
                expression);
    }

    // ---------------------------------------------------------------------------
    // References
    // ---------------------------------------------------------------------------

    /** @return the business object concept whose WbeRefId is the GUID, null if none */
    public IlrConcept getBusinessObjectConcept(String guid) {
        for (IlrConcept concept : getVocabulary().getConcepts()) {
            if (concept.getName().startsWith(BUSINESS_OBJECTS) && guid.equals(concept.getProperty("WbeRefId"))) {
                return concept;
            }
        }
        return null;
    }

    /**
     * @param implicit true for the object a surrounding expression iterates ("each order")
     * @param plural true for all the objects ("the orders")
     */
    public Expression variable(IlrConcept concept, boolean implicit, boolean plural) {
        if (concept == null) {
            return placeHolder(null);
        }
        String text = verbalizer.verbalize(concept.getLabel(), concept.getTerm(), IlrArticle.DEFINITE_ARTICLE, plural);
        if (implicit && !plural) {
            text = "each " + concept.getLabel();
        }
        return new Expression("Variable", concept.getName(), null, text, concept, null, concept.getProperties());
    }

    public Expression concept(IlrConcept concept, boolean plural) {
        if (concept == null) {
            return placeHolder(null);
        }
        String text = verbalizer.verbalize(concept.getLabel(), concept.getTerm(), null, plural);
        return new Expression("Concept", concept.getName(), null, text, concept, null, concept.getProperties());
    }

    /** @return the field of the business object, read from its variable */
    public Expression fieldReference(String guid, String fieldName) {
        return field(guid, fieldName, false, false);
    }

    /** @return the field of the object a surrounding expression iterates */
    public Expression implicitFieldReference(String guid, String fieldName, boolean plural) {
        return field(guid, fieldName, true, plural);
    }

    /** @return the field of all the objects */
    public Expression multipleFieldReference(String guid, String fieldName) {
        return field(guid, fieldName, false, true);
    }

    private Expression field(String guid, String fieldName, boolean implicit, boolean plural) {
        IlrSentence sentence = findSentence(IlrSentenceCategory.GETTER_LITERAL, BUSINESS_OBJECTS, guid, fieldName);
        if (sentence == null) {
            return placeHolder(concept("ilog.rules.brl.Object"));
        }
        return sentence(sentence, null, variable(getBusinessObjectConcept(guid), implicit, plural));
    }

    /** @return the named constant */
    public Expression namedConstantReference(String guid) {
        IlrSentence sentence = findSentence(IlrSentenceCategory.GETTER_LITERAL, "bel_concepts.constants", guid, null);
        return (sentence != null) ? sentence(sentence, null) : placeHolder(concept("ilog.rules.brl.Object"));
    }

    /** @return the event, action or filter whose WbeRefId is the GUID */
    public Expression assetReference(String guid) {
        for (IlrConceptInstanceImpl instance : getVocabulary().getConceptInstances()) {
            if (guid.equals(instance.getProperty("WbeRefId"))) {
                return new Expression("Instance", instance.getIdentifier(), null, instance.getLabel(),
                        instance.getConcept(), instance, instance.getProperties());
            }
        }
        return placeHolder(concept("ilog.rules.brl.Object"));
    }

    /** @return the event being processed */
    public Expression thisEventReference() {
        return new Expression("Instance", "bel_concepts.event/bel_concepts.thisEvent", null, "this event",
                concept("bel_concepts.event"), null, null);
    }

    /**
     * @return the sentence of the category on a concept whose identifier starts with conceptPrefix,
     *         with the WbeRefId and (unless null) the WbeRefName, null if none
     */
    private IlrSentence findSentence(IlrSentenceCategory category, String conceptPrefix, String guid, String name) {
        for (IlrFactType factType : getVocabulary().getFactTypes()) {
            IlrRole holder = factType.getHolderRole();
            if (holder == null || !holder.getConceptRef().startsWith(conceptPrefix)) {
                continue;
            }
            for (IlrSentence sentence : factType.getSentences()) {
                if (sentence.getCategory() == category && guid.equals(sentence.getProperty("WbeRefId"))
                        && (name == null || name.equals(sentence.getProperty("WbeRefName")))) {
                    return sentence;
                }
            }
        }
        return null;
    }

    /** @return a Sentence node of the vocabulary sentence; its concept is the type of the subject role */
    private Expression sentence(IlrSentence sentence, IlrConcept type, Expression... children) {
        if (type == null && sentence.getCategory() == IlrSentenceCategory.GETTER_LITERAL) {
            for (IlrRole role : sentence.getFactType().getRoles()) {
                if (!role.isHolder()) {
                    type = getVocabulary().getConcept(role.getConceptRef());
                }
            }
        }
        return new Expression("Sentence", sentence.getIdentifier(), null, sentence.getTextTemplate(), type, sentence,
                sentence.getProperties(), children);
    }

    // ---------------------------------------------------------------------------
    // Values
    // ---------------------------------------------------------------------------

    public Expression booleanValue(Boolean value) {
        String name = value.booleanValue() ? "TRUE" : "FALSE";
        return new Expression("Instance", "ilog.rules.brl.Boolean/" + name, null, value.toString(),
                concept("ilog.rules.brl.Boolean"), value, null);
    }

    /**
     * @param hasTime false to write the date alone
     * @param local true to write it in the local time zone rather than UTC
     */
    public Expression dateValue(Date date, boolean hasTime, boolean local) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("hasTime", Boolean.valueOf(hasTime));
        properties.put("local", Boolean.valueOf(local));
        return new Expression("Value", "bel_date.universalDate", null, null, concept("bel_date.universalDate"), date,
                properties);
    }

    public Expression numberValue(Number value) {
        return value("ilog.rules.brl.Number", value);
    }

    public Expression stringValue(String value) {
        return value("ilog.rules.brl.String", value);
    }

    /** @return a constant duration, absolute (a length of time) or relative (calendar units) */
    public Expression duration(Duration duration, boolean isAbsolute) {
        if (isAbsolute) {
            return syntax("bel_duration.absolute", BELSyntaxCode.CreateAbsoluteDuration, "{0}",
                    concept("bel_duration.duration"), value("bel_duration.duration", duration));
        }
        return syntax("bel_duration.relative", BELSyntaxCode.CreateRelativeDuration, "{0}",
                concept("bel_duration.duration"), value("bel_duration.duration", duration));
    }

    /**
     * @return a duration of the expression's number of units; the absolute form is in days only
     * @throws IllegalArgumentException for a unit the language has no such duration in
     */
    public Expression duration(DurationUnit unit, Expression expression, boolean isAbsolute) {
        BELSyntaxCode code;
        if (isAbsolute) {
            code = (unit == DurationUnit.DAY) ? BELSyntaxCode.CreateAbsoluteDurationInDays : null;
        } else if (unit == DurationUnit.HOUR) {
            code = BELSyntaxCode.CreateRelativeDurationInHours;
        } else if (unit == DurationUnit.DAY) {
            code = BELSyntaxCode.CreateRelativeDurationInDays;
        } else if (unit == DurationUnit.WEEK) {
            code = BELSyntaxCode.CreateRelativeDurationInWeeks;
        } else if (unit == DurationUnit.MONTH) {
            code = BELSyntaxCode.CreateRelativeDurationInMonths;
        } else {
            code = null;
        }
        if (code == null) {
            throw new IllegalArgumentException("No " + (isAbsolute ? "absolute" : "relative") + " duration in " + unit);
        }
        return syntax("bel_duration." + code.name(), code, "{0} " + unit.name().toLowerCase() + "s",
                concept("bel_duration.duration"), expression);
    }

    private Expression value(String conceptIdentifier, Object value) {
        return new Expression("Value", conceptIdentifier, null, null,
                (conceptIdentifier != null) ? concept(conceptIdentifier) : null, value, null);
    }

    // ---------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------

    private IlrConcept concept(String identifier) {
        return getVocabulary().getConcept(identifier);
    }

    private static Expression syntax(String name, BELSyntaxCode code, String template, IlrConcept concept,
            Expression... children) {
        return new Expression("Syntax", name, (code != null) ? code.name() : null, template, concept, null, null,
                children);
    }
}
