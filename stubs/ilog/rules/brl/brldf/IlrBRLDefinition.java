/*
 * Stand-in for the rule-language library's BRL language definition (ilog.rules.brl.brldf): the
 * locale this project reads, and the phrases of the event language's operators and functions that
 * the BEL builder stand-in boots expressions from. The phrases are English whatever the locale.
 */
package ilog.rules.brl.brldf;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IlrBRLDefinition {
    /**
     * A phrase of the language for a method of an expression class: the data type of its result
     * (as AsField writes it), its template ("{n}" is operand n), and the syntax code for the
     * few that are syntax rather than sentences.
     */
    public static class Phrase {
        private final String expClass;
        private final String method;
        private final String identifier;
        private final String dataType;
        private final String template;
        private final String syntaxCode;

        Phrase(String expClass, String method, String identifier, String dataType, String template, String syntaxCode) {
            this.expClass = expClass;
            this.method = method;
            this.identifier = identifier;
            this.dataType = dataType;
            this.template = template;
            this.syntaxCode = syntaxCode;
        }

        public String getExpClass() {
            return expClass;
        }

        public String getMethod() {
            return method;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getDataType() {
            return dataType;
        }

        public String getTemplate() {
            return template;
        }

        public String getSyntaxCode() {
            return syntaxCode;
        }
    }

    private final Locale locale;
    private final List<Phrase> phrases = new ArrayList<Phrase>();

    public IlrBRLDefinition(Locale locale) {
        this.locale = locale;
        String op = "Operator";
        add(op, "and", "bel_logic.and", "Boolean", "{0} and {1}");
        add(op, "or", "bel_logic.or", "Boolean", "{0} or {1}");
        add(op, "not", "bel_logic.not", "Boolean", "it is not true that {0}");
        add(op, "eq", "bel_number.equals", "Boolean", "{0} equals {1}");
        add(op, "neq", "bel_number.notEquals", "Boolean", "{0} does not equal {1}");
        add(op, "gt", "bel_number.greater", "Boolean", "{0} is more than {1}");
        add(op, "gte", "bel_number.greaterOrEqual", "Boolean", "{0} is at least {1}");
        add(op, "lt", "bel_number.less", "Boolean", "{0} is less than {1}");
        add(op, "lte", "bel_number.lessOrEqual", "Boolean", "{0} is at most {1}");
        add(op, "eqS", "bel_string.is", "Boolean", "{0} is {1}");
        add(op, "neqS", "bel_string.isNot", "Boolean", "{0} is not {1}");
        add(op, "eqO", "bel_object.is", "Boolean", "{0} is the same as {1}");
        add(op, "neqO", "bel_object.isNot", "Boolean", "{0} is not the same as {1}");
        add(op, "isnull", "bel_object.isNull", "Boolean", "{0} is null");
        add(op, "notnull", "bel_object.isNotNull", "Boolean", "{0} is not null");
        add(op, "add", "bel_number.plus", "Real", "{0} + {1}");
        add(op, "subtract", "bel_number.minus", "Real", "{0} - {1}");
        add(op, "multiply", "bel_number.times", "Real", "{0} * {1}");
        add(op, "divide", "bel_number.dividedBy", "Real", "{0} / {1}");
        add(op, "count", "bel_object.count", "Integer", "the number of {0}");
        phrases.add(new Phrase(null, "_Index", "bel_object.index", "Integer", "the index of {0}", "ObjectIndex"));
        phrases.add(new Phrase(null, "_EventIndex", "bel_object.eventIndex", "Integer", "the event index of {0}",
                "ObjectEventIndex"));
        add("StringFunctions", "contains", "bel_string.contains", "Boolean", "{0} contains {1}");
        add("StringFunctions", "startsWith", "bel_string.startsWith", "Boolean", "{0} starts with {1}");
        add("StringFunctions", "endsWith", "bel_string.endsWith", "Boolean", "{0} ends with {1}");
        add("DateFunctions", "addDuration", "bel_date.plusDuration", "DateTime", "{1} plus {0}");
        add("DateFunctions", "subtractDuration", "bel_date.minusDuration", "DateTime", "{1} minus {0}");
        add("DateFunctions", "daysAgo", "bel_date.daysAgo", "DateTime", "{0} days ago");
        add("DateFunctions", "daysAhead", "bel_date.daysAhead", "DateTime", "{0} days from now");
        add("DateFunctions", "hoursAgo", "bel_date.hoursAgo", "DateTime", "{0} hours ago");
        add("DateFunctions", "hoursAhead", "bel_date.hoursAhead", "DateTime", "{0} hours from now");
        add("DateFunctions", "weeksAgo", "bel_date.weeksAgo", "DateTime", "{0} weeks ago");
        add("DateFunctions", "weeksAhead", "bel_date.weeksAhead", "DateTime", "{0} weeks from now");
        add("DateFunctions", "monthsAgo", "bel_date.monthsAgo", "DateTime", "{0} months ago");
        add("DateFunctions", "monthsAhead", "bel_date.monthsAhead", "DateTime", "{0} months from now");
        add("DateFunctions", "addDurationEvent", "bel_date.durationAfterEvent", "DateTime", "{0} after this event");
        add("DateFunctions", "subtractDurationEvent", "bel_date.durationBeforeEvent", "DateTime", "{0} before this event");
        add("MathFunctions", "avg", "bel_number.average", "Real", "the average of {0}");
        add("MathFunctions", "max", "bel_number.maximum", "Real", "the maximum of {0}");
        add("MathFunctions", "min", "bel_number.minimum", "Real", "the minimum of {0}");
        add("MathFunctions", "abs", "bel_number.absolute", "Real", "the absolute value of {0}");
        add("StreamFunctions", "repeatsS", "bel_stream.repeats", "Boolean", "{0} has occurred before");
        add("StreamFunctions", "repeatsWithinS3", "bel_stream.repeatsWithin", "Boolean",
                "{0} has occurred before within {1}");
    }

    private void add(String expClass, String method, String identifier, String dataType, String template) {
        phrases.add(new Phrase(expClass, method, identifier, dataType, template, null));
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * @param expClass the expression class; null matches a phrase by its method alone
     * @return the phrase of the method, null when the language has none
     */
    public Phrase getPhrase(String expClass, String method) {
        for (Phrase phrase : phrases) {
            if (phrase.method.equals(method) && (expClass == null || expClass.equals(phrase.expClass))) {
                return phrase;
            }
        }
        return null;
    }
}
