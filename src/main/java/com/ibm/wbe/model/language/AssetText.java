package com.ibm.wbe.model.language;

import com.ibm.rules.brl.bel.BELBuilder;
import com.ibm.rules.brl.bel.BELSyntaxCode;
import com.ibm.rules.brl.bel.value.Delay;
import com.ibm.rules.brl.bel.value.Duration;
import com.ibm.rules.brl.bel.value.DurationUnit;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.model.AsConstant;
import com.ibm.wbe.model.AsExp;
import com.ibm.wbe.model.AsField;
import com.ibm.wbe.model.AsFieldReference;
import com.ibm.wbe.model.AsGuidObject;
import com.ibm.wbe.model.AsObjectList;
import com.ibm.wbe.model.AsOperand;
import com.ibm.wbe.model.AsParameter;
import com.ibm.wbe.model.AsReference;
import com.ibm.wbe.model.AsTimedReference;
import com.ibm.wbe.model.RepFilter;
import com.ibm.wbe.model.RepRule;

import ilog.rules.brl.brldf.IlrBRLDefinition;
import ilog.rules.brl.converter.IlrBRLConverter;
import ilog.rules.brl.syntaxtree.IlrSyntaxTree;
import ilog.rules.brl.util.IlrBRLBuilder;
import ilog.rules.brl.util.IlrBRLBuilder.Collection;
import ilog.rules.brl.util.IlrBRLBuilder.Expression;
import ilog.rules.vocabulary.model.IlrConcept;
import ilog.rules.vocabulary.model.IlrVocabulary;
import ilog.rules.vocabulary.model.helper.IlrVocabularyHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates business language text for one or more assets, e.g. filters, rules, etc.
 */
public class AssetText
{

    /** ArrayFunctions key for method {@code earliest} */
    private static final String LANG_METHOD_EARLIEST = "earliest";

    /** ArrayFunctions key for method {@code latest} */
    private static final String LANG_METHOD_LATEST = "latest";

    /**
     * Defines the relative precedence of expression processing, used internally to decide where to insert implicit
     * parentheses. Listed in order of increasing precedence, with the following definitions:
     * <ul>
     * <li>Root means an expression that has no parent.</li>
     * <li>Logical means an expression that represents a logical value, the methods {@code and}, {@code or}, and {@code
     * not}. Not really an arithmetic precedence.</li>
     * <li>Add/subtract means the methods {@code add} and {@code subtract}.</li>
     * <li>Multiply/divide means the methods {@code multiply} and {@code divide}.</li>
     * <li>Leaf means an expression whose value stands alone, including references, constants, objects, and most
     * methods.</li>
     * </ul>
     */
    private enum Precedence
    {
        /**
         * The declaration order is the precedence order, since callers compare these values with
         * compareTo. Reordering the constants changes where implicit parentheses are inserted.
         */
        ROOT,
        LOGICAL,
        ADD_SUBTRACT,
        MULTIPLY_DIVIDE,
        LEAF
    }

    /**
     * Defines how variables are set when displaying rules and filters.
     */
    private enum VariableType
    {
        /**
         * Used by {@link #toExpression(AsExp,VariableType)} and {@link #toExpression(AsOperand,VariableType,String)} to
         * say that the next level up knows the definitions of variables.
         */
        AUTOMATIC,
        /** Variable use with method {@code all}. */
        IMPLICIT_PLURAL,
        /** Variable use with methods {@code any} and {@code select}. */
        IMPLICIT_SINGULAR,
        /**
         * Expression will need to be written with a multiple object syntax code such as {@code LatestAmong},{@code
         * EarliestAmong}, {@code MaximumAmong}, or {@code MinimumAmong}.
         */
        MULTIPLE_COMPLEX,
        /** Variable use for everything except MULTIPLE_COMPLEX that means the expression deals with multiple objects. */
        MULTIPLE_SIMPLE
    }

    private static final Logger m_logger =
            Logger.getLogger(AssetText.class.getName(), "com.ibm.wbe.model.messages");

    /** Provides expression building support in a context of a BRL definition. */
    private BELBuilder m_builder;

    /** Stores the last computed BEL syntax tree. */
    private IlrSyntaxTree m_syntaxTree = null;

    /**
     * Creates an instance inside the context of a BRL definition.
     * 
     * @param definition The BRL definition of the expressions to build.
     * @param vocabulary The vocabulary that defines the business objects and methods of the expressions to build.
     */
    public AssetText(IlrBRLDefinition definition, IlrVocabulary vocabulary)
    {
        // The builder holds the definition and vocabulary that every other accessor reads.
        m_builder = new BELBuilder(definition, vocabulary);
    }

    /**
     * Retrieves the resource bundle properly loaded for this model in the context of the definition locale.
     * 
     * @return The resource bundle for this model.
     */
    protected ResourceBundle getResourceBundle()
    {
        // The bundle is looked up on each call under the definition's locale.
        return ResourceBundle.getBundle("com.ibm.wbe.model.strings", this.getLocale());
    }

    /**
     * Creates a syntax tree from an {@link RepFilter} asset.
     * 
     * @param filter An asset to be converted to a syntax tree in the context of the BRL definition.
     */
    public void fromAsset(RepFilter filter)
    {
        // The tree is cleared first, so a null asset or a null expression leaves no stale tree for
        // getText().
        m_syntaxTree = null;
        if (filter != null)
        {
            Expression expression = toExpression(filter.getExp(), VariableType.AUTOMATIC);
            if (expression != null)
            {
                m_syntaxTree = m_builder.buildEventFilter(expression);

                // The guard avoids building the tree's string when FINEST tracing is off.
                if (m_logger.isLoggable(Level.FINEST))
                {
                    Log.trace(m_logger, m_syntaxTree.toString());
                }
            }
        }
    }

    /**
     * Creates a syntax tree from an {@link RepRule} asset.
     * 
     * @param rule An asset to be converted to a syntax tree in the context of the BRL definition.
     * @param forClockEvent {@code true} means generate an old style rule timing. Has no meaning when the rule is
     *        referenced to a specific event.
     */
    public void fromAsset(RepRule rule, boolean forClockEvent)
    {
        // Cleared first for the same reason as the filter case: a null rule then yields empty
        // text.
        m_syntaxTree = null;

        if (rule != null)
        {
            Expression elseExpression[];
            Expression ruleTiming;

            // Get the actions first since they are needed in any case.
            Expression actions[] = null;
            int iAction = rule.getActionReferenceCount();
            if (iAction > 0)
            {
                // The post-decrement sizes the array with the count and leaves the index on the
                // last slot. For example, with a count of 3 the loop fills slots 2, 1 and 0 and
                // stops once the index reaches 0. The array stays null when there are no actions.
                actions = new Expression[iAction--];

                do
                {
                    actions[iAction] = toAction(rule.getActionReference(iAction));
                } while (iAction-- > 0);
            }

            if (rule.isElse())
            {
                // An otherwise rule carries only actions, with no condition, timing or else
                // actions.
                m_syntaxTree = m_builder.buildEventOtherwiseRule(actions);
            }
            else
            {
                Expression condition = toExpression(rule.getExp(), VariableType.AUTOMATIC);

                ruleTiming = null;
                // An after reference takes priority over an event reference. Only the first of
                // each is used, and a rule with neither gets a null timing.
                if (rule.getAfterReferenceCount() > 0)
                {
                    assert (rule.getAfterReferenceCount() == 1);
                    ruleTiming = toTimingRuleAfter(rule.getAfterReference(0));
                }
                else if (rule.getEventReferenceCount() > 0)
                {
                    assert (rule.getEventReferenceCount() == 1);
                    ruleTiming = toTimingRule(rule.getEventReference(0), forClockEvent);
                }

                iAction = rule.getDefaultActionReferenceCount();
                if (iAction > 0)
                {
                    // Same reverse fill as the actions above. The else actions stay null when the
                    // rule has none.
                    elseExpression = new Expression[iAction--];

                    do
                    {
                        elseExpression[iAction] = toAction(rule.getDefaultActionReference(iAction));
                    } while (iAction-- > 0);
                }
                else
                {
                    elseExpression = null;
                }

                m_syntaxTree = m_builder.buildEventRule(ruleTiming, condition, actions, elseExpression);
            }
        }
    }

    /**
     * Retrieves the BRL definition.
     * 
     * @return The BRL definition.
     */
    public IlrBRLDefinition getDefinition()
    {
        return m_builder.getDefinition();
    }

    /**
     * Retrieves the locale of the BRL definition.
     * 
     * @return The locale of the BRL definition.
     */
    public Locale getLocale()
    {
        return this.getDefinition().getLocale();
    }

    /**
     * Retrieves the vocabulary.
     * 
     * @return The vocabulary.
     */
    public IlrVocabulary getVocabulary()
    {
        return m_builder.getVocabulary();
    }

    /**
     * Collects the GUIDs of the references of an array function operand.
     * 
     * @param operand The {@code operand} used as the first operand of an array function expression.
     * @return The GUIDs of the references of type 2 found in {@code operand}, {@code null} when {@code operand} is
     *         {@code null}. String is not necessarily a formatted GUID.
     */
    protected static String[] getTargetGUIDs(AsOperand operand)
    {
        if (operand != null)
        {
            ArrayList<String> guids = new ArrayList<String>();
            AsObjectList references = operand.getReferenceList();
            Iterator<AsReference> it = references.iterator();
            while (it.hasNext())
            {
                AsReference reference = it.next();
                // Only references of type CLASS are collected. The result is an empty array, not null,
                // when the operand holds none.
                if (reference.getType() == AsGuidObject.REPOBJECT_TYPE.CLASS)
                {
                    guids.add(reference.getGUID().toString());
                }
            }
            return guids.toArray(new String[guids.size()]);
        }
        else
        {
            return null;
        }
    }

    /**
     * Retrieves the language text resulting from the translation of the internal representation of the last syntax tree
     * into human-readable text.
     * 
     * @return The business language representation of the last syntax tree.
     */
    public String getText()
    {
        if (m_syntaxTree != null)
        {
            IlrBRLConverter converter = new IlrBRLConverter(this.getVocabulary(), this.getDefinition());
            try
            {
                return converter.convert((m_syntaxTree));
            }
            catch (NullPointerException xx)
            {
                return this.getResourceBundle().getString("UNTRANSLATABLE_SYNTAX_TREE");
            }
        }
        // Empty text means no tree was built.
        return "";
    }

    /**
     * Retrieves the language text resulting from the translation of the filter expression into human-readable text.
     * 
     * @param filter The event filter whose language text is sought.
     * @return The business language representation of the filter expression.
     */
    public String getText(RepFilter filter)
    {
        this.fromAsset(filter);
        return this.getText();
    }

    /**
     * Retrieves the language text resulting from the translation of the rule expression into human-readable text.
     * 
     * @param rule The rule whose language text is sought.
     * @param forClockEvent {@code true} means generate an old style rule timing. Has no meaning when the rule is
     *        referenced to a specific event.
     * @return The business language representation of the rule expression.
     */
    public String getText(RepRule rule, boolean forClockEvent)
    {
        this.fromAsset(rule, forClockEvent);
        return this.getText();
    }

    /**
     * Determines if the date contains time.
     * 
     * @param datetime The fully-qualified date including time in ISO8601 format, YYYY-MM-DDTHH:MM:SSZ.
     * @return {@code true} if a "T" preceded by anything but a beginning of string is found.
     */
    protected static boolean hasTime(String datetime)
    {
        // A 'T' at position 0 does not count, so only a T after some date text means a time is
        // present.
        return (datetime.indexOf('T') > 0);
    }

    /**
     * Creates a BEL syntax tree action for an action reference. This is where we generate actions with parameters.
     * 
     * @param actionRef A reference to an action that can have parameters.
     * @return An action that has parameters, if there are any.
     */
    protected IlrBRLBuilder.Expression toAction(AsTimedReference actionRef)
    {
        int iParameter;
        AsParameter parameter;

        IlrBRLBuilder.Expression timing = this.toTimingAction(actionRef);

        Expression parameters[] = null;
        int qParameters = actionRef.getParameterCount();
        if (qParameters > 0)
        {
            parameters = new Expression[qParameters];
            Iterator<AsParameter> parameterIt = actionRef.getParameterIterator();
            for (iParameter = 0; iParameter < qParameters; iParameter++)
            {
                parameter = parameterIt.next();
                // Parameters are converted with no parent method, so their top level gets no
                // implicit parentheses. The iterator must yield at least the declared parameter
                // count.
                parameters[iParameter] = toExpression(parameter.getOperand(), VariableType.AUTOMATIC, (String) null);
            }
        }
        // The parameters stay null when the action has none, and the timing is null without a
        // timer.
        return m_builder.action(timing, actionRef.getGUID().toString(), parameters);
    }

    /**
     * Retrieves the BRL value type for a given field type.
     * 
     * @param fieldType An integer field type. (See AsField for definitions of these field types.)
     * @return The value type for {@code fieldType}.
     */
    protected IlrConcept toConcept(int fieldType)
    {
        switch (fieldType)
        {
        // Field types 2 and 3 both map to the number type. Unknown types map to the object type.
        case 5:
            return IlrVocabularyHelper.getBooleanValueType((this.getVocabulary()));
        case 4:
            return this.getVocabulary().getConcept("bel_date.universalDate");
        case 3:
        case 2:
            return IlrVocabularyHelper.getNumberValueType((this.getVocabulary()));
        case 1:
            return IlrVocabularyHelper.getStringValueType((this.getVocabulary()));
        default:
            return IlrVocabularyHelper.getObjectValueType((this.getVocabulary()));
        }
    }

    /**
     * Converts an ISO8601 date in {@code String} format for {@link Date} format.
     * 
     * @param iso8601 The ISO8601 date.
     * @return The equivalent Date. {@code null} when the string is not properly formatted.
     */
    protected static Date toDate(String iso8601)
    {
        try
        {
            com.ibm.wbe.utils.Date dateTime = new com.ibm.wbe.utils.Date(iso8601);
            return dateTime.toJavaDate(dateTime.toLocalString());
        }
        catch (ParseException xx)
        {
            // Callers receive null for a malformed date and pass it on without checking.
            return null;
        }
    }

    /**
     * Converts a repository delay into a {@link Delay} object. Note that days of month and weekday are mutually exclusive.
     * 
     * @param crontab The repository crontab string.
     * @return A valid {@code Delay}.
     * @see Crontab
     */
    protected static Delay toDelay(String crontab)
    {
        Crontab cron = new Crontab(crontab);
        // Delay months count from 0, crontab months from 1.
        int[] months = cron.getMonths();
        for (int i = 0; months != null && i < months.length; i++)
        {
            months[i]--;
        }

        // Days of month and weekdays are exclusive. The final flag tells Delay which list the
        // second argument holds.
        if (cron.isWeekdays())
        {
            return new Delay(months, cron.getWeekdays(), cron.getHours(), cron.getMinutes(), true);
        }
        else
        {
            return new Delay(months, cron.getDays(), cron.getHours(), cron.getMinutes(), false);
        }
    }

    /**
     * Converts a duration with units of DAYS, the repository default, to a BEL Duration.
     * 
     * @param duration A number of days.
     * @return The {@link Duration} equivalent of {@code duration}
     */
    protected static Duration toDuration(String duration)
    {
        // The string must parse as a double. A malformed value throws NumberFormatException.
        return toDuration(Double.valueOf(duration).doubleValue());
    }

    /**
     * Converts a duration with units of DAYS, the repository default, to a BEL Duration.
     * 
     * @param duration A number of days, floating point.
     * @return The {@link Duration} equivalent of {@code duration}.
     */
    protected static Duration toDuration(double duration)
    {
        // Half a millisecond, in days, is added to account for rounding errors such as 0.39999999999999997.
        duration += 5.787037037037038e-09;
        // Each step keeps the fractional remainder and scales it to the next unit. For example,
        // 10.25 days gives 10 days and 6 hours, with the half millisecond truncated away; the 10
        // days then become 1 week and 3 days.
        int days = (int) duration;
        duration -= days;
        duration *= 24;
        int hours = (int) duration;
        duration -= hours;
        duration *= 60;
        int minutes = (int) duration;
        duration -= minutes;
        duration *= 60;
        int seconds = (int) duration;
        duration -= seconds;
        duration *= 1000;
        int milliseconds = (int) duration;

        // Whole days are split into weeks. Years and months stay zero because day counts carry no
        // calendar units.
        int weeks = days / 7;
        days = days % 7;

        return new Duration(0, 0, weeks, days, hours, minutes, seconds, milliseconds);
    }

    /**
     * Convert a duration with units in an explicit format.
     * 
     * @param duration The duration, to be converted to the target units.
     * @param unit {@link DurationUnit}, which can be {@code null}.
     * @return A {@link Duration} where the units are set in the most convenient way, with a {@code null} unit being
     *         returned as a zero Duration.
     */
    protected static Duration toDuration(String duration, DurationUnit unit)
    {
        // The string must be an integer. A decimal such as "1.5" throws NumberFormatException.
        return toDuration(Integer.valueOf(duration).intValue(), unit);
    }

    /**
     * Convert a duration with units in an explicit format.
     * 
     * @param duration The duration, to be converted to the target units.
     * @param unit {@link DurationUnit}, which can be {@code null}.
     * @return A {@link Duration} where the units are set in the most convenient way, with a {@code null} unit being
     *         returned as a zero Duration.
     */
    protected static Duration toDuration(int duration, DurationUnit unit)
    {
        int[] values = new int[8];

        Arrays.fill(values, 0);
        if (unit != null)
        {
            // Exactly one of the eight slots holds the value, chosen by the unit's index.
            values[unit.index()] = duration;
        }
        return new Duration(values);
    }

    /**
     * Converts an operand to a duration expression.
     * 
     * @param operand An operand that may be specified in units of days, the repository default. There may be a subexpression
     *        that needs to be converted by the same process.
     * @param variableType From {@link VariableType}.
     * @param unit Unit of the operand.
     * @param isAbsolute {@code true} means treat {@code operand} as an absolute reference to time.
     * @return Null when the operand is null.
     */
    protected Expression toDurationExpression(AsOperand operand, VariableType variableType, DurationUnit unit,
            boolean isAbsolute)
    {

        if (operand != null)
        {
            if (operand.getType() == AsOperand.CONSTANT)
            {
                AsConstant constant = operand.getConstant();
                switch (constant.getDataType())
                {
                // An integer constant is read in the caller's unit. A decimal constant is always
                // read as days, whatever unit is given.
                case AsField.INTEGER:
                    return m_builder.duration(toDuration(constant.get(), unit), isAbsolute);
                case AsField.REAL:
                    return m_builder.duration(toDuration(constant.get()), isAbsolute);
                }
            }

            // Anything else keeps the unit and converts the operand as an expression.
            return m_builder.duration(unit, toExpression(operand, variableType, (String) null), isAbsolute);
        }
        else
        {
            return null;
        }
    }

    /**
     * Retrieves the duration unit of an expression whose method refers to a duration operand by its unit. In this case the
     * first operand refers to the duration to be added to or subtracted from the second operand, which names the field
     * that is a reference to a date/time.
     * 
     * @param method The expression method.
     * @return The unit of the first operand referring to a duration added to or subtracted from a date operand, {@code
     *         null} when the method does not take an operand that refers to a unit of duration.
     * @see #toLanguageMethod(String)
     */
    public static DurationUnit toDurationUnit(String method)
    {
        // Every method listed here must also be mapped in toLanguageMethod(String), or its unit is
        // dropped once the name changes. Unlisted methods give null, which toDuration(int,
        // DurationUnit) turns into a zero duration. The method must not be null.
        if (method.equals("addDuration"))
        {
            return DurationUnit.DAY;
        }
        else if (method.equals("daysAgo"))
        {
            return DurationUnit.DAY;
        }
        else if (method.equals("daysAgoAsString"))
        {
            return DurationUnit.DAY;
        }
        else if (method.equals("daysAhead"))
        {
            return DurationUnit.DAY;
        }
        else if (method.equals("daysAheadAsString"))
        {
            return DurationUnit.DAY;
        }
        else if (method.equals("followsWithinC3"))
        {
            return DurationUnit.DAY;
        }
        else if (method.equals("followsWithinS3"))
        {
            return DurationUnit.DAY;
        }
        else if (method.equals("hoursAgo"))
        {
            return DurationUnit.HOUR;
        }
        else if (method.equals("hoursAgoAsString"))
        {
            return DurationUnit.HOUR;
        }
        else if (method.equals("hoursAhead"))
        {
            return DurationUnit.HOUR;
        }
        else if (method.equals("hoursAheadAsString"))
        {
            return DurationUnit.HOUR;
        }
        else if (method.equals("monthsAgo"))
        {
            return DurationUnit.MONTH;
        }
        else if (method.equals("monthsAgoAsString"))
        {
            return DurationUnit.MONTH;
        }
        else if (method.equals("monthsAhead"))
        {
            return DurationUnit.MONTH;
        }
        else if (method.equals("monthsAheadAsString"))
        {
            return DurationUnit.MONTH;
        }
        else if (method.equals("repeatsWithinC3"))
        {
            return DurationUnit.DAY;
        }
        else if (method.equals("repeatsWithinS3"))
        {
            return DurationUnit.DAY;
        }
        else if (method.equals("subtractDuration"))
        {
            return DurationUnit.DAY;
        }
        else if (method.equals("weeksAgo"))
        {
            return DurationUnit.WEEK;
        }
        else if (method.equals("weeksAgoAsString"))
        {
            return DurationUnit.WEEK;
        }
        else if (method.equals("weeksAhead"))
        {
            return DurationUnit.WEEK;
        }
        else if (method.equals("weeksAheadAsString"))
        {
            return DurationUnit.WEEK;
        }
        return null;
    }

    /**
     * Creates a syntax tree from an {@link AsExp}.
     * 
     * @param exp An asset to be converted to a syntax tree in the context of the BRL definition.
     * @param variableType From {@code VariableType}: information used to decide how to set variables.
     * @return A valid expression.
     */
    protected Expression toExpression(AsExp exp, VariableType variableType)
    {
        if (exp != null)
        {
            Expression operands[];
            this.toPrecedence(exp);
            variableType = toVariableType(exp, variableType);
            operands = new Expression[exp.getOperandCount()];

            for (int iOperand = 0; iOperand < operands.length; iOperand++)
            {
                operands[iOperand] = toExpression(exp.getOperand(iOperand), variableType, exp.getMethod());
            }

            return toExpression(exp, variableType, operands);
        }
        else
        {
            return null;
        }

    }

    /**
     * Creates a syntax tree from an expression.
     * 
     * @param exp An asset to be converted to a syntax tree in the context of the BRL definition.
     * @param variableType From {@code VariableType}.
     * @param operands The expression that replaces the asset operands.
     * @return A valid expression.
     */
    protected Expression toExpression(AsExp exp, VariableType variableType, Expression... operands)
    {
        String expClass = exp.getExpClass();
        String method = exp.getMethod();

        if (exp.isExpClass("ArrayFunctions"))
        {
            // Map array methods that operate on events of entity types from BRL to language methods.
            // Earliest/latest conflicts with maximum/minimum for date objects.
            if (variableType == VariableType.MULTIPLE_COMPLEX)
            {
                // For date-valued collections maximum and minimum become latest and earliest.
                // toSyntaxCode(String) maps these to LatestAmong and EarliestAmong instead of
                // MaximumAmong and MinimumAmong.
                if (exp.getOperandCount() <= 1 && exp.getDataType() == AsField.DATETIME)
                {
                    if (method.equals("maximum"))
                    {
                        method = LANG_METHOD_LATEST;
                    }
                    else if (method.equals("minimum"))
                    {
                        method = LANG_METHOD_EARLIEST;
                    }
                }
                else
                {
                    method = toLanguageMethod(method);
                    // The class changes only when toLanguageMethod(String) actually renamed the
                    // method.
                    if (!exp.isMethod(method))
                    {
                        // The expression now gets rebuilt as a function that can be passed to the complex
                        // array functions.
                        expClass = "MathFunctions";
                    }
                }
            }
        }
        else if (exp.isExpClass("DateFunctions"))
        {
            // Duration type operands can be specified in days. They must be converted to the configurable
            // units supported by BEL expressions.
            switch (operands.length)
            {
            case 1:
                if (exp.isMethod("daysAgoAsString") || exp.isMethod("daysAheadAsString")
                        || exp.isMethod("hoursAgoAsString") || exp.isMethod("hoursAheadAsString")
                        || exp.isMethod("monthsAgoAsString") || exp.isMethod("monthsAheadAsString")
                        || exp.isMethod("weeksAgoAsString") || exp.isMethod("weeksAheadAsString"))
                {
                    operands[0] =
                            toDurationExpression(exp.getOperand(0), variableType, toDurationUnit(method), false);
                    method = toLanguageMethod(method);
                }
                break;
            case 2:
                if (exp.isMethod("addDuration") || exp.isMethod("subtractDuration"))
                {
                    // The date operand moves to the second slot, and the duration built from asset
                    // operand 1 goes first. The BEL methods take the duration first and the date
                    // second.
                    operands[1] = operands[0];
                    operands[0] = toDurationExpression(exp.getOperand(1), variableType, toDurationUnit(method), false);
                }
                else if (exp.isMethod("daysAgo") || exp.isMethod("daysAhead") || exp.isMethod("hoursAgo")
                        || exp.isMethod("hoursAhead") || exp.isMethod("monthsAgo") || exp.isMethod("monthsAhead")
                        || exp.isMethod("weeksAgo") || exp.isMethod("weeksAhead"))
                {
                    operands[1] = operands[0];
                    // The duration unit is taken from the asset method before it is renamed. After
                    // renaming, every unit maps to the same addDuration or subtractDuration name
                    // and the unit would be lost.
                    operands[0] = toDurationExpression(exp.getOperand(1), variableType, toDurationUnit(method), false);
                    method = toLanguageMethod(method);
                }
                break;
            }
        }
        else if (exp.isExpClass("MathFunctions"))
        {
            // BEL uses arrays for these functions, not operands.
            if (exp.isMethod("avg") || exp.isMethod("max") || exp.isMethod("min"))
            {
                // The operands are wrapped into one collection operand.
                operands = new Expression[] { new Collection(operands) };
            }
        }
        else if (exp.isExpClass("Operator"))
        {
            // Operators with more than two operands are nested into binary form.
            if (exp.isMethod("and") || exp.isMethod("or"))
            {
                // One operand is returned unwrapped. Zero or two operands fall through to the
                // normal build below.
                switch (operands.length)
                {
                case 2:
                case 0:
                    break;
                case 1:
                    return operands[0];
                default:
                    // Operands are folded right to left into binary form. For example, [a, b, c,
                    // d] becomes [a, b, (c op d)], then [a, (b op (c op d))], and is finally built
                    // from two operands.
                    Expression recursion[] = Arrays.copyOf(operands, operands.length - 1);
                    recursion[recursion.length - 1] =
                            toExpression(exp, variableType, operands[operands.length - 2], operands[operands.length - 1]);
                    return toExpression(exp, variableType, recursion);
                }
            }
        }
        else if (exp.isExpClass("StreamFunctions"))
        {
            // Sliding-window names are mapped first, but the isMethod tests below still see the
            // asset's original name, such as followsWithinC3.
            method = toLanguageMethod(method);
            switch (operands.length)
            {
            case 0:
                if (exp.isStreamThisEvent())
                {
                    // With no operands and a this-event stream, the sole operand is a reference to
                    // this event.
                    operands = new Expression[] { m_builder.thisEventReference()};
                }
                break;
            case 1:
                if (exp.isMethod("followsWithinC3") || exp.isMethod("repeatsWithinC3"))
                {
                    // The converted operand is discarded. It is rebuilt as an absolute duration
                    // behind a reference to this event.
                    operands =
                            new Expression[] {
                                    m_builder.thisEventReference(),
                                    toDurationExpression(exp.getOperand(0), variableType, toDurationUnit(method), true)};
                }
                else if (exp.isStreamThisEvent())
                {
                    // This event is prepended as the first operand.
                    operands = new Expression[] { m_builder.thisEventReference(), operands[0]};
                }
                break;
            case 2:
                if (exp.isMethod("followsWithinS3") || exp.isMethod("repeatsWithinS3"))
                {
                    // The second operand becomes an absolute duration. Date functions use relative
                    // durations instead.
                    operands[1] =
                            toDurationExpression(exp.getOperand(1), variableType, toDurationUnit(method), true);
                }
                break;
            }
        }

        // A MULTIPLE_COMPLEX expression is never booted directly. It always goes through the
        // multiple-object syntax code path below.
        Expression expression =
                (variableType == VariableType.MULTIPLE_COMPLEX ? null : m_builder.bootExpression(expClass, method,
                        operands));

        if (expression == null)
        {
            if (exp.isExpClass("ArrayFunctions"))
            {
                // A syntax code is used only for a single collection operand. Other operand counts
                // end as a typed placeholder.
                if (operands.length == 1)
                {
                    BELSyntaxCode syntaxCode = toSyntaxCode(method);
                    if (syntaxCode != BELSyntaxCode.None)
                    {
                        expression =
                                m_builder.multipleObjectExpression(syntaxCode, operands[0], getTargetGUIDs(exp
                                        .getOperand(0)));
                    }
                }
            }
            else if (exp.isExpClass("Operator"))
            {
                // When the typed operator is not found, the generic object form is tried. The
                // "neq" test cannot be reached by "eq" because the prefixes differ.
                if (method.startsWith("eq"))
                {
                    expression = m_builder.bootExpression(expClass, "eqO", operands);
                }
                else if (method.startsWith("isnull"))
                {
                    expression = m_builder.bootExpression(expClass, "isnull", operands);
                }
                else if (method.startsWith("notnull"))
                {
                    expression = m_builder.bootExpression(expClass, "notnull", operands);
                }
                else if (method.startsWith("neq"))
                {
                    expression = m_builder.bootExpression(expClass, "neqO", operands);
                }
            }
            if (expression == null)
            {
                // Last resort, typed by the expression data type, so a non-null asset expression
                // never yields null.
                expression = m_builder.placeHolder(toConcept(exp.getDataType()));
            }
        }
        return expression;
    }

    /**
     * Creates a syntax tree from an {@link AsOperand}.
     * 
     * @param operand An asset to be converted to a syntax tree in the context of the BRL definition.
     * @param variableType From {@code VariableType}: information used to decide how to set variables.
     * @param parentMethod The method of the parent expression, {@code null} at the root. Used to insert any necessary
     *        implicit parentheses within an expression.
     * @return A valid expression.
     */
    protected Expression toExpression(AsOperand operand, VariableType variableType, String parentMethod)
    {
        if (operand == null)
        {
            return null;
        }

        Precedence parentPrecedence = this.toPrecedence(parentMethod);

        switch (operand.getType())
        {
        case AsOperand.EXP:
            // This type is handled as a subexpression after the switch.
            break;
        case AsOperand.FIELD_REFERENCE: {
            AsFieldReference fieldRef = operand.getFieldReference();
            if (fieldRef.isSystemName())
            {
                // System field names are of the form "_Name" with the underscore avoiding any confusion with
                // real names. The names "_Count", "_EventIndex", and "_Index" need to be handled specially.
                IlrConcept businessObject =
                        m_builder.getBusinessObjectConcept(fieldRef.getGUID().toString());
                // Only the implicit types give implicit variables. The plural types are
                // IMPLICIT_PLURAL and MULTIPLE_SIMPLE, so under MULTIPLE_COMPLEX a system field is
                // neither implicit nor plural.
                boolean implicit =
                        (variableType == VariableType.IMPLICIT_PLURAL || variableType == VariableType.IMPLICIT_SINGULAR);
                boolean plural =
                        (variableType == VariableType.IMPLICIT_PLURAL || variableType == VariableType.MULTIPLE_SIMPLE);

                if (fieldRef.getFieldName().equalsIgnoreCase("_Count"))
                {
                    return m_builder.bootExpression("Operator", "count", new Expression[] {
                            m_builder.variable(businessObject, implicit, plural)});
                }
                else if (fieldRef.getFieldName().equalsIgnoreCase("_EventIndex"))
                {
                    // _EventIndex takes the concept itself rather than a variable. Other system
                    // names fall through to the ordinary field reference below.
                    return m_builder.bootExpression(null, "_EventIndex",
                            new Expression[] {
                            m_builder.concept(businessObject, plural)});
                }
                else if (fieldRef.getFieldName().equalsIgnoreCase("_Index"))
                {
                    return m_builder.bootExpression(null, "_Index", new Expression[] {
                            m_builder.variable(businessObject, implicit, plural)});
                }
            }

            switch (variableType)
            {
            case IMPLICIT_SINGULAR:
                return m_builder.implicitFieldReference(fieldRef.getGUID().toString(), fieldRef.getFieldName(), false);
            case IMPLICIT_PLURAL:
                return m_builder.implicitFieldReference(fieldRef.getGUID()
                        .toString(), fieldRef.getFieldName(), true);
            case MULTIPLE_SIMPLE:
                return m_builder.multipleFieldReference(fieldRef.getGUID()
                        .toString(), fieldRef.getFieldName());
            case MULTIPLE_COMPLEX:
                // In a complex array function a field is read as an implicit plural reference, the
                // same as under all.
                return m_builder.implicitFieldReference(fieldRef.getGUID()
                        .toString(), fieldRef.getFieldName(), true);
            default:
                return m_builder.fieldReference(fieldRef.getGUID().toString(), fieldRef.getFieldName());
            }
        }
        case AsOperand.CONSTANT: {
            AsConstant constant = operand.getConstant();
            String constantString = constant.get();

            switch (constant.getDataType())
            {
            case AsField.BOOLEAN:
                return m_builder.booleanValue(Boolean.valueOf(constantString));
            case AsField.DATETIME:
                // A constant that toDate(String) cannot parse is passed on as a null date.
                return m_builder.dateValue(toDate(constantString), hasTime(constantString), false);
            case AsField.REAL:
                // Decimal constants parse as Double and integer constants as Long. A malformed
                // string throws NumberFormatException.
                return m_builder.numberValue(Double.valueOf(constantString));
            case AsField.INTEGER:
                return m_builder.numberValue(Long.valueOf(constantString));
            case AsField.STRING:
                return m_builder.stringValue(constantString);
            }
            break;
        }
        case AsOperand.NAMEDCONSTANT_REFERENCE:
            return m_builder.namedConstantReference(operand.getNamedConstantReference().getGUID().toString());

        case AsOperand.OBJECT_REFERENCE:
            return m_builder.assetReference(operand.getObjectReference().getGUID().toString());

        default:
            return null;
        }

        // Subexpressions are put in parentheses according to precedence.
        AsExp exp = operand.getExp();
        Expression expression = toExpression(exp, variableType);
        // A subexpression is wrapped in parentheses when its precedence is not above its parent's,
        // and never under a LEAF parent, whose method syntax already delimits its operands. For
        // example, add under multiply gives "a * (b + c)"; multiply under add gets no parentheses;
        // equal levels such as add under subtract, or or under and, are always wrapped so that
        // grouping is kept.
        if ((this.toPrecedence(exp).compareTo(parentPrecedence) <= 0) && (parentPrecedence != Precedence.LEAF))
        {
            expression = m_builder.subExpression(expression);
        }
        return expression;
    }

    /**
     * Retrieves the precedence of the expression.
     * 
     * @param exp The expression.
     * @return The precedence.
     */
    public static Precedence toPrecedence(AsExp exp)
    {
        if (exp != null)
        {
            return AssetText.toPrecedence(exp.getMethod());
        }
        else
        {
            return Precedence.ROOT;
        }
    }

    /**
     * Retrieves the precedence of an expression with a given method.
     * 
     * @param method The method.
     * @return The precedence.
     */
    public static Precedence toPrecedence(String method)
    {
        // A missing method means a root expression, which never forces parentheses on its
        // children.
        if (method == null || method.isEmpty())
        {
            return Precedence.ROOT;
        }
        else if ("add".equals(method))
        {
            return Precedence.ADD_SUBTRACT;
        }
        else if ("and".equals(method))
        {
            return Precedence.LOGICAL;
        }
        else if ("divide".equals(method))
        {
            return Precedence.MULTIPLY_DIVIDE;
        }
        else if ("multiply".equals(method))
        {
            return Precedence.MULTIPLY_DIVIDE;
        }
        else if ("not".equals(method))
        {
            return Precedence.LOGICAL;
        }
        else if ("or".equals(method))
        {
            return Precedence.LOGICAL;
        }
        else if ("subtract".equals(method))
        {
            return Precedence.ADD_SUBTRACT;
        }
        else
        {
            return Precedence.LEAF;
        }
    }

    /**
     * Converts an asset method to the equivalent language method, e.g. maximum to max.
     * 
     * @param method The method.
     * @return The equivalent language method, {@code method} itself when there is none.
     */
    public static String toLanguageMethod(String method)
    {
        // Every days, hours, weeks and months variant collapses to one add or subtract name, so
        // callers must get the unit from toDurationUnit(String) before converting. A null method
        // is accepted and returned as is.
        if ("maximum".equals(method))
        {
            return "max";
        }
        else if ("minimum".equals(method))
        {
            return "min";
        }
        else if ("average".equals(method))
        {
            return "avg";
        }
        else if ("daysAgo".equals(method))
        {
            return "subtractDuration";
        }
        else if ("daysAgoAsString".equals(method))
        {
            return "subtractDurationEvent";
        }
        else if ("daysAhead".equals(method))
        {
            return "addDuration";
        }
        else if ("daysAheadAsString".equals(method))
        {
            return "addDurationEvent";
        }
        else if ("hoursAgo".equals(method))
        {
            return "subtractDuration";
        }
        else if ("hoursAgoAsString".equals(method))
        {
            return "subtractDurationEvent";
        }
        else if ("hoursAhead".equals(method))
        {
            return "addDuration";
        }
        else if ("hoursAheadAsString".equals(method))
        {
            return "addDurationEvent";
        }
        else if ("monthsAgo".equals(method))
        {
            return "subtractDuration";
        }
        else if ("monthsAgoAsString".equals(method))
        {
            return "subtractDurationEvent";
        }
        else if ("monthsAhead".equals(method))
        {
            return "addDuration";
        }
        else if ("monthsAheadAsString".equals(method))
        {
            return "addDurationEvent";
        }
        else if ("weeksAgo".equals(method))
        {
            return "subtractDuration";
        }
        else if ("weeksAgoAsString".equals(method))
        {
            return "subtractDurationEvent";
        }
        else if ("weeksAhead".equals(method))
        {
            return "addDuration";
        }
        else if ("weeksAheadAsString".equals(method))
        {
            return "addDurationEvent";
        }

        // Sliding window names.
        else if ("followsC".equals(method))
        {
            return "followsS";
        }
        else if ("followsWithinC1".equals(method))
        {
            return "followsWithinS1";
        }
        else if ("followsWithinC2".equals(method))
        {
            return "followsWithinS2";
        }
        else if ("followsWithinC3".equals(method))
        {
            return "followsWithinS3";
        }
        else if ("repeatsC".equals(method))
        {
            return "repeatsS";
        }
        else if ("repeatsWithinC1".equals(method))
        {
            return "repeatsWithinS1";
        }
        else if ("repeatsWithinC2".equals(method))
        {
            return "repeatsWithinS2";
        }
        else if ("repeatsWithinC3".equals(method))
        {
            return "repeatsWithinS3";
        }
        else
        {
            return method;
        }
    }

    /**
     * Retrieves the syntax code for an array operator that accepts an array.
     * 
     * @param method An asset representation of an array operator that refers to a collection of events or business objects.
     * @return The syntax code, {@code BELSyntaxCode.None} if none was found.
     * @see #toLanguageMethod(String)
     */
    protected static BELSyntaxCode toSyntaxCode(String method)
    {
        if (method.equals("all"))
        {
            return BELSyntaxCode.All;
        }
        else if (method.equals("any"))
        {
            return BELSyntaxCode.Any;
        }
        else if (method.equals("average"))
        {
            return BELSyntaxCode.AverageAmong;
        }
        else if (method.equals("durationAcross"))
        {
            return BELSyntaxCode.DaysAmong;
        }
        else if (method.equals("select"))
        {
            return BELSyntaxCode.SelectAny;
        }
        else if (method.equals(LANG_METHOD_EARLIEST))
        {
            return BELSyntaxCode.EarliestAmong;
        }
        else if (method.equals(LANG_METHOD_LATEST))
        {
            return BELSyntaxCode.LatestAmong;
        }
        else if (method.startsWith("maximum"))
        {
            return BELSyntaxCode.MaximumAmong;
        }
        else if (method.startsWith("minimum"))
        {
            return BELSyntaxCode.MinimumAmong;
        }
        else if (method.equals("avg"))
        {
            return BELSyntaxCode.AverageAmong;
        }
        else if (method.equals("max"))
        {
            return BELSyntaxCode.MaximumAmong;
        }
        else if (method.equals("min"))
        {
            return BELSyntaxCode.MinimumAmong;
        }
        else if (method.equals("sum"))
        {
            return BELSyntaxCode.SumAmong;
        }
        else
        {
            // With assertions disabled, an unmatched method returns None, and the caller falls
            // back to a placeholder.
            assert (false) : "New syntax code for: " + method;
            return BELSyntaxCode.None;
        }
    }

    /**
     * Creates a timed action from an {@link AsTimedReference} asset.
     * 
     * @param timedRef An asset to be converted to a timed action in the context of the BRL definition.
     * @return The converted action.
     */
    protected IlrBRLBuilder.Expression toTimingAction(AsTimedReference timedRef)
    {
        AsOperand timer = timedRef.getTimer();
        if (timer != null)
        {
            switch (timer.getType())
            {
            case AsOperand.CONSTANT: {
                AsConstant constant = timer.getConstant();
                String value = constant.get();

                switch (constant.getDataType())
                {
                // A string constant is read as a crontab delay, a decimal one as a number of days,
                // and a date one as an absolute time.
                case AsField.STRING:
                    return m_builder.actionTiming(toDelay(value));
                case AsField.REAL:
                    return m_builder.actionTiming(toDuration(value));
                case AsField.DATETIME:
                    return m_builder.actionTiming(toDate(value), hasTime(value), false);
                default:
                    // With assertions disabled, an unhandled type breaks out and the action gets
                    // no timing.
                    assert (false) : AsField.fieldTypeToString(constant.getDataType());
                }
                break;
            }
            case AsOperand.FIELD_REFERENCE: {
                return m_builder.actionTiming(toExpression(timer, VariableType.AUTOMATIC, (String) null));
            }
            default:
                assert (false);
            }
        }
        return null;
    }

    /**
     * Creates a syntax tree rule timing from an {@link AsTimedReference} asset.
     * 
     * @param timedRef An asset to be converted to a rule timing in the context of the BRL definition.
     * @param forClockEvent {@code true} means build a clock-based rule timing, passed to the BEL syntax tree builder
     *        method.
     * @return The rule timing.
     */
    protected IlrBRLBuilder.Expression toTimingRule(AsTimedReference timedRef, boolean forClockEvent)
    {
        AsOperand timer = timedRef.getTimer();
        if (timer != null)
        {
            switch (timer.getType())
            {
            case AsOperand.CONSTANT: {
                AsConstant constant = timer.getConstant();
                String constantString = constant.get();

                switch (constant.getDataType())
                {
                case AsField.STRING:
                    return m_builder.ruleTiming(toDelay(constantString), forClockEvent);
                case AsField.REAL:
                    // A decimal constant is read as a number of days.
                    return m_builder.ruleTiming(toDuration(constantString));
                default:
                    assert (false) : AsField.fieldTypeToString(constant.getDataType());
                }
                break;
            }
            case AsOperand.FIELD_REFERENCE: {
                return m_builder.ruleTiming(toExpression(timer, VariableType.AUTOMATIC, (String) null));
            }
            default:
                assert (false);
            }
        }
        return null;
    }

    /**
     * Creates a syntax tree rule timing from an {@link AsTimedReference} asset.
     * 
     * @param timedRef An asset to be converted to a rule timing in the context of the BRL definition.
     * @return The rule timing.
     */
    protected IlrBRLBuilder.Expression toTimingRuleAfter(AsTimedReference timedRef)
    {
        AsOperand timer = timedRef.getTimer();
        if (timer != null)
        {
            switch (timer.getType())
            {
            case AsOperand.CONSTANT: {
                AsConstant constant = timer.getConstant();
                String constantString = constant.get();

                switch (constant.getDataType())
                {
                case AsField.REAL:
                    // A zero duration is replaced by one day.
                    if (constantString.equals("0"))
                    {
                        constantString = "1";
                    }
                    return m_builder.ruleTiming(toDuration(constantString), timedRef.getGUID().toString());
                default:
                    assert (false) : AsField.fieldTypeToString(constant.getDataType());
                }
                break;
            }
            default:
                assert (false);
            }
        }

        // With no usable timer the timing still carries the referenced event's GUID.
        return m_builder.ruleTiming(null, timedRef.getGUID().toString());

    }

    /**
     * Derives the variable type from a method and the previous level's indication of how variables are being defined. See
     * the documentation of {@link VariableType} for the meanings of these values.
     * 
     * @param exp The expression.
     * @param variableType Used only if the expression method does not set the variable type. In the absence of other
     *        instructions a subexpression follows the rules of its enclosing context.
     * @see #toExpression(AsExp, VariableType)
     */
    protected static VariableType toVariableType(AsExp exp, VariableType variableType)
    {
        String method = exp.getMethod();

        // all, any and select set the variable type whatever the expression class is, and so take
        // priority over the ArrayFunctions tests.
        if (method.equals("all"))
        {
            variableType = VariableType.IMPLICIT_PLURAL;
        }
        else if (method.equals("any") || method.equals("select"))
        {
            variableType = VariableType.IMPLICIT_SINGULAR;
        }
        else if (exp.isExpClass("ArrayFunctions")
                && (method.startsWith("first") || method.startsWith("last") || method.equals("sum")))
        {
            // The first, last, and sum methods are complex when they contain subexpressions.
            variableType = exp.hasSubexpressions() ? VariableType.MULTIPLE_COMPLEX : VariableType.MULTIPLE_SIMPLE;
        }
        else if (exp.isExpClass("ArrayFunctions")
                && (method.equals("average") || method.equals("durationAcross") || method.startsWith("maximum") || method
                        .startsWith("minimum")))
        {
            variableType = VariableType.MULTIPLE_COMPLEX;
        }

        // A subexpression of a complex array function is treated as implicitly plural.
        else if (variableType == VariableType.MULTIPLE_COMPLEX)
        {
            // Only an expression that does not set its own type reaches this branch, so
            // MULTIPLE_COMPLEX never passes on to a child. Children of a complex array function
            // see IMPLICIT_PLURAL instead.
            variableType = VariableType.IMPLICIT_PLURAL;
        }
        return variableType;
    }
}
