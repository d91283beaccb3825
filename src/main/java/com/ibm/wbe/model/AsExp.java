/*
 * Represents one node of a rule expression: a function class name, a method name, a declared data
 * type and an ordered operand list, whose operands can hold nested expressions, so a whole
 * expression forms a tree. The typed getters fold an expression to a value only when
 * isConstantValue finds every operand constant. They then pick a branch by operand count and
 * method name, and either compute inline or call the date, math, list, string and like helpers,
 * throwing RuleException when nothing matches. Other methods walk the operand tree for references,
 * stream usage, complex references and validation problems, delegating to operands and the
 * superclass, and fromElement and toElement map the node to and from an XML element.
 */
package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.common.RuleException;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.server.rule.func.DateFunctions;
import com.ibm.wbe.server.rule.func.LikeExp;
import com.ibm.wbe.server.rule.func.ListFunctions;
import com.ibm.wbe.server.rule.func.MathFunctions;
import com.ibm.wbe.server.rule.func.StringFunctions;
import com.ibm.wbe.utils.Date;

import java.text.ParseException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class for representing Expressions
 */
public class AsExp extends AsObject
{
  /**
   * The logger is created with a resource bundle, and Log.format turns message keys such as
   * BEER_CONSTANT_VALUE and BEER_CONSTANT_METHOD into exception text through it. Each use passes
   * the expression's toString() as the single argument.
   */
  private static final Logger m_logger =
    Logger.getLogger(AsExp.class.getName(), "com.ibm.wbe.model.messages");

  /**
   * isExpClass matches these names against m_class. That field holds only the part after the last
   * dot of whatever setExpClass received, so a fully qualified name and a bare name match alike.
   * Inside this class only CLASS_STREAMFUNCTIONS is tested, by isStream and validate.
   */
  public static final String CLASS_ARRAYFUNCTIONS   = "ArrayFunctions";
  public static final String CLASS_DATEFUNCTIONS    = "DateFunctions";
  public static final String CLASS_LISTFUNCTIONS    = "ListFunctions";
  public static final String CLASS_MATHFUNCTIONS    = "MathFunctions";
  public static final String CLASS_OPERATOR         = "Operator";
  public static final String CLASS_STREAMFUNCTIONS  = "StreamFunctions";
  public static final String CLASS_STRINGFUNCTIONS  = "StringFunctions";

  /**
   * isMethod compares these method names against m_method with exact, case-sensitive equals.
   * Several constants share one string (EQ and EQ_, MAXIMUM and MAXIMUM_, MINIMUM and MINIMUM_,
   * NEQ and NEQ_, ISNULL and ISNULL_, NOTNULL and NOTNULL_), so testing either name of a pair
   * matches the same expressions. The getters dispatch only by method name and operand count,
   * never by m_class, whatever the group headings below say.
   */
  public class METHOD
  {
    /* Operator */
    public static final String ADD                 = "add";
    public static final String ASSIGN              = "assign";
    public static final String DIVIDE              = "divide";
    public static final String MULTIPLY            = "multiply";
    public static final String SUBTRACT            = "subtract";
    /* DateFunctions */
    public static final String ADDDURATION         = "addDuration";
    public static final String AFTER               = "after";
    public static final String AFTERDAY            = "afterDay";
    public static final String AFTERMONTH          = "afterMonth";
    public static final String AFTERWEEK           = "afterWeek";
    public static final String AFTERYEAR           = "afterYear";
    public static final String BEFORE              = "before";
    public static final String BEFOREDAY           = "beforeDay";
    public static final String BEFOREMONTH         = "beforeMonth";
    public static final String BEFOREWEEK          = "beforeWeek";
    public static final String BEFOREYEAR          = "beforeYear";
    public static final String DAYSAGO             = "daysAgo";
    public static final String DAYSAGOASSTRING     = "daysAgoAsString";
    public static final String DAYSAHEAD           = "daysAhead";
    public static final String DAYSAHEADASSTRING   = "daysAheadAsString";
    public static final String DURATION            = "duration";
    public static final String HOURSAGO            = "hoursAgo";
    public static final String HOURSAGOASSTRING    = "hoursAgoAsString";
    public static final String HOURSAHEAD          = "hoursAhead";
    public static final String HOURSAHEADASSTRING  = "hoursAheadAsString";
    public static final String INMONTH             = "inMonth";
    public static final String INWEEK              = "inWeek";
    public static final String INYEAR              = "inYear";
    public static final String MONTHSAGO           = "monthsAgo";
    public static final String MONTHSAGOASSTRING   = "monthsAgoAsString";
    public static final String MONTHSAHEAD         = "monthsAhead";
    public static final String MONTHSAHEADASSTRING = "monthsAheadAsString";
    public static final String NOW                 = "now";
    public static final String NOTINMONTH          = "notInMonth";
    public static final String NOTINWEEK           = "notInWeek";
    public static final String NOTINYEAR           = "notInYear";
    public static final String NOTON               = "notOn";
    public static final String ON                  = "on";
    public static final String ONORAFTER           = "onOrAfter";
    public static final String ONORBEFORE          = "onOrBefore";
    public static final String SUBTRACTDURATION    = "subtractDuration";
    public static final String THISMONTH           = "thisMonth";
    public static final String THISWEEK            = "thisWeek";
    public static final String THISYEAR            = "thisYear";
    public static final String TODAY               = "today";
    public static final String TOMORROW            = "tomorrow";
    public static final String WEEKSAGO            = "weeksAgo";
    public static final String WEEKSAGOASSTRING    = "weeksAgoAsString";
    public static final String WEEKSAHEAD          = "weeksAhead";
    public static final String WEEKSAHEADASSTRING  = "weeksAheadAsString";
    public static final String YESTERDAY           = "yesterday";

    /**
     * getBooleanValue evaluates each between variant only when there are exactly three operands.
     * The data type of operand 0 decides whether all three are read as date-times for
     * DateFunctions or as reals for MathFunctions.
     */
    public static final String BETWEENEE           = "betweenEE";
    public static final String BETWEENEI           = "betweenEI";
    public static final String BETWEENIE           = "betweenIE";
    public static final String BETWEENII           = "betweenII";

    /* ListFunctions */
    public static final String EMPTY               = "empty";
    public static final String ISIN                = "isIn";
    public static final String ISNOTIN             = "isNotIn";
    public static final String ISONEOF             = "isOneOf";
    public static final String NOTEMPTY            = "notEmpty";
    /* MathFunctions */
    public static final String ABS                 = "abs";
    public static final String ALL                 = "all";
    public static final String ANY                 = "any";
    public static final String AVG                 = "avg";
    public static final String AVERAGE             = "average";
    public static final String COUNT               = "count";
    public static final String EQ                  = "eq";
    public static final String EQ_                 = "eq";
    public static final String EQS                 = "eqS";
    public static final String EQB                 = "eqB";
    public static final String EQD                 = "eqD";
    public static final String EQO                 = "eqO";
    public static final String GT                  = "gt";
    public static final String GTE                 = "gte";
    public static final String LT                  = "lt";
    public static final String LTE                 = "lte";
    public static final String MAX                 = "max";
    public static final String MAXIMUM             = "maximum";
    public static final String MAXIMUM_            = "maximum";
    public static final String MAXIMUMR            = "maximumR";
    public static final String MAXIMUMI            = "maximumI";
    public static final String MIN                 = "min";
    public static final String MINIMUM             = "minimum";
    public static final String MINIMUM_            = "minimum";
    public static final String MINIMUMR            = "minimumR";
    public static final String MINIMUMI            = "minimumI";
    public static final String NEQ                 = "neq";
    public static final String NEQ_                = "neq";
    public static final String NEQS                = "neqS";
    public static final String NEQB                = "neqB";
    public static final String NEQD                = "neqD";
    public static final String NEQO                = "neqO";
    public static final String SUM                 = "sum";
    /* Operator */
    public static final String AND                 = "and";
    public static final String FIRST_              = "first";
    public static final String FIRSTB              = "firstB";
    public static final String FIRSTD              = "firstD";
    public static final String FIRSTI              = "firstI";
    public static final String FIRSTR              = "firstR";
    public static final String FIRSTS              = "firstS";
    public static final String ISNULL              = "isnull";
    public static final String ISNULL_             = "isnull";
    public static final String ISNULLB             = "isnullB";
    public static final String ISNULLD             = "isnullD";
    public static final String ISNULLS             = "isnullS";
    public static final String LAST_               = "last";
    public static final String LASTB               = "lastB";
    public static final String LASTD               = "lastD";
    public static final String LASTI               = "lastI";
    public static final String LASTR               = "lastR";
    public static final String LASTS               = "lastS";
    public static final String NOT                 = "not";
    public static final String NOTNULL             = "notnull";
    public static final String NOTNULL_            = "notnull";
    public static final String NOTNULLB            = "notnullB";
    public static final String NOTNULLD            = "notnullD";
    public static final String NOTNULLS            = "notnullS";
    public static final String OR                  = "or";
    public static final String SELECT              = "select";
    /* StringFunctions */
    public static final String CONCAT              = "concat";
    public static final String CONTAIN             = "contain";
    public static final String CONTAINS            = "contains";
    public static final String DOESNOTCONTAIN      = "doesNotContain";
    public static final String ENDSWITH            = "endsWith";
    public static final String EQUALSIGNORECASE    = "equalsIgnoreCase";
    public static final String STARTSWITH          = "startsWith";
    public static final String TOLOWERCASE         = "toLowerCase";
    public static final String TOUPPERCASE         = "toUpperCase";
    /* StreamFunctions */
    public static final String ADDDURATIONEVENT    = "addDurationEvent";
    public static final String DURATIONACROSS      = "durationAcross";
    public static final String EVENTCREATIONTIME   = "eventCreationTime";
    public static final String FOLLOWSC            = "followsC";
    public static final String FOLLOWSS            = "followsS";
    /**
     * isStreamThisEvent also uses FOLLOWSWITHINC_ and REPEATSWITHINC_ as prefixes, so a name such
     * as followsWithinC2 counts there as a this-event method. The numbered variants 1, 2 and 3
     * decide the retention that getComplexRetention returns.
     */
    public static final String FOLLOWSWITHINC_     = "followsWithinC";
    public static final String FOLLOWSWITHINC1     = "followsWithinC1";
    public static final String FOLLOWSWITHINC2     = "followsWithinC2";
    public static final String FOLLOWSWITHINC3     = "followsWithinC3";
    public static final String FOLLOWSWITHINS_     = "followsWithinS";
    public static final String FOLLOWSWITHINS1     = "followsWithinS1";
    public static final String FOLLOWSWITHINS2     = "followsWithinS2";
    public static final String FOLLOWSWITHINS3     = "followsWithinS3";
    public static final String LASTOCCURRENCEOF    = "lastOccurrenceOf";
    public static final String LIKE                = "like";
    public static final String REPEATSC            = "repeatsC";
    public static final String REPEATSS            = "repeatsS";
    public static final String REPEATSWITHINC_     = "repeatsWithinC";
    public static final String REPEATSWITHINC1     = "repeatsWithinC1";
    public static final String REPEATSWITHINC2     = "repeatsWithinC2";
    public static final String REPEATSWITHINC3     = "repeatsWithinC3";
    public static final String REPEATSWITHINS_     = "repeatsWithinS";
    public static final String REPEATSWITHINS1     = "repeatsWithinS1";
    public static final String REPEATSWITHINS2     = "repeatsWithinS2";
    public static final String REPEATSWITHINS3     = "repeatsWithinS3";
    public static final String SUBTRACTDURATIONEVENT = "subtractDurationEvent";
  }

  /**
   * Indexed by the FIX_TYPE values: index 0 "pre" is PRE_FIX and index 1 "in" is IN_FIX. This is
   * how fixTypeToString and stringToFixType map between the two forms.
   */
  public static final String[] fixTypeStrings = {"pre", "in"};

  /**
   * Used only by the deprecated fix-type methods. getFixType always returns PRE_FIX and setFixType
   * stores nothing.
   */
  public class FIX_TYPE
  {
    public static final int PRE_FIX               = 0;
    public static final int IN_FIX                = 1;
  }

  /**
   * Holds the operands in order. add, add(index) and replace store a clone of the argument rather
   * than the caller's object. In every getter, index 0 is the first argument passed to the helper
   * function.
   */
  private AsObjectList                m_operands;
  /**
   * Function class name with any package prefix already removed by setExpClass; it is empty after
   * initialize.
   */
  private String                      m_class;
  /**
   * The method name that every dispatch test reads. It may be empty, in which case getMethod
   * reports the inherited name instead, but isMethod still compares against this field.
   */
  private String                      m_method;
  /**
   * Optional identifier, read from and written to the "id" attribute. toElement leaves it out when
   * empty, and equals ignores it.
   */
  private String                      m_id;
  /**
   * Declared result type as an AsField type code. It takes part in equals and is written as the
   * "data-type" attribute, but the getters read their operands' types, never this one, when
   * choosing a branch.
   */
  private int                         m_dataType;

  /**
   * The fields are first set to null and then replaced by initialize. A new expression therefore
   * always ends with an empty operand list, empty strings instead of nulls, and m_dataType set to
   * AsField.UNSPECIFIED.
   */
  public AsExp()
  {
    m_operands = null;
    m_class    = null;
    m_method   = null;
    m_id       = null;
    initialize();
  }

  /**
   * Clears inherited state first, then rebuilds the fields exactly as the constructor does. Any
   * operands held before go with the old list, because initialize assigns a new empty one.
   */
  public void clear()
  {
    super.clear();
    m_operands = null;
    m_class    = null;
    m_method   = null;
    m_id       = null;
    initialize();
  }

  /**
   * super.clone() gives a field-by-field copy. The operand list reference that it copied is then
   * replaced with the result of m_operands.clone(), and the string and int fields are reassigned
   * from this object. main relies on a clone comparing equal to its source.
   */
  public Object clone()
  {
    AsExp exp = (AsExp)super.clone();
    exp.m_id         = m_id;
    exp.m_operands   = (AsObjectList)m_operands.clone();
    exp.m_dataType   = m_dataType;
    exp.m_class      = getExpClass();
    exp.m_method     = m_method;
    return(exp);
  }

  /**
   * Folds a boolean expression whose operands are all constant into its value. Each operand is
   * read through its own typed getter, so an operand that holds a nested expression is folded
   * recursively first. ParseException comes from those operand getters.
   */
  public boolean getBooleanValue(AsAssetContainer context) throws RuleException,
                                                                  ParseException
  {
    // isConstantValue checks only the operands and returns true when there are none. That lets
    // and/or with zero operands reach the default branch below.
    if (!isConstantValue(context))
    {
      throw new RuleException(Log.format(m_logger, "BEER_CONSTANT_VALUE", new Object[] {toString()}));
    }

    // Dispatch goes by operand count first and then by method name. A method only matches in the
    // branch for its own count; and/or take any count. Any other combination falls through to the
    // BEER_CONSTANT_METHOD exception at the end.
    switch ((isMethod(METHOD.AND) || isMethod(METHOD.OR)) ? -1 : getOperandCount())
    {
    // No boolean method takes nine operands. This case throws at once, with the same message as
    // the fall-through at the end.
    case 9:
      throw new RuleException(Log.format(m_logger, "BEER_CONSTANT_METHOD", new Object[] {toString()}));
    case 3:
      // For the between family, the type of operand 0 picks the variant. Type DATETIME reads all
      // three operands as date-times; any other type reads them as reals.
      switch (getOperand(0).getDataType())
      {
      case AsField.DATETIME:
        if (isMethod(METHOD.BETWEENEE))
        {
          return(DateFunctions.betweenEE(getOperand(0).getDateTimeValue(context),
                                         getOperand(1).getDateTimeValue(context),
                                         getOperand(2).getDateTimeValue(context)));
        }

        if (isMethod(METHOD.BETWEENEI))
        {
          return(DateFunctions.betweenEI(getOperand(0).getDateTimeValue(context),
                                         getOperand(1).getDateTimeValue(context),
                                         getOperand(2).getDateTimeValue(context)));
        }

        if (isMethod(METHOD.BETWEENIE))
        {
          return(DateFunctions.betweenIE(getOperand(0).getDateTimeValue(context),
                                         getOperand(1).getDateTimeValue(context),
                                         getOperand(2).getDateTimeValue(context)));
        }

        if (isMethod(METHOD.BETWEENII))
        {
          return(DateFunctions.betweenII(getOperand(0).getDateTimeValue(context),
                                         getOperand(1).getDateTimeValue(context),
                                         getOperand(2).getDateTimeValue(context)));
        }
        // A DATETIME operand 0 whose method is outside the between family lands here. The outer
        // break then leads it to the exception.
        break;

      default:
        if (isMethod(METHOD.BETWEENEE))
        {
          return(MathFunctions.betweenEE(getOperand(0).getRealValue(context),
                                         getOperand(1).getRealValue(context),
                                         getOperand(2).getRealValue(context)));
        }

        if (isMethod(METHOD.BETWEENEI))
        {
          return(MathFunctions.betweenEI(getOperand(0).getRealValue(context),
                                         getOperand(1).getRealValue(context),
                                         getOperand(2).getRealValue(context)));
        }

        if (isMethod(METHOD.BETWEENIE))
        {
          return(MathFunctions.betweenIE(getOperand(0).getRealValue(context),
                                         getOperand(1).getRealValue(context),
                                         getOperand(2).getRealValue(context)));
        }

        if (isMethod(METHOD.BETWEENII))
        {
          return(MathFunctions.betweenII(getOperand(0).getRealValue(context),
                                         getOperand(1).getRealValue(context),
                                         getOperand(2).getRealValue(context)));
        }
        break;
      }
      break;

    case 2:
      // Integer operands compare as longs; as doubles they would round above 2^53.
      boolean integers = (getOperand(0).getDataType() == AsField.INTEGER && getOperand(1).getDataType() == AsField.INTEGER);
      // The date comparisons read both operands as date-times whatever their declared data types;
      // the integers flag plays no part in them.
      if (isMethod(METHOD.AFTER))
      {
        return(DateFunctions.after(getOperand(0).getDateTimeValue(context),
                                   getOperand(1).getDateTimeValue(context)));
      }

      if (isMethod(METHOD.AFTERDAY))
      {
        return(DateFunctions.afterDay(getOperand(0).getDateTimeValue(context),
                                      getOperand(1).getDateTimeValue(context)));
      }

      if (isMethod(METHOD.AFTERMONTH))
      {
        return(DateFunctions.afterMonth(getOperand(0).getDateTimeValue(context),
                                        getOperand(1).getDateTimeValue(context)));
      }

      if (isMethod(METHOD.AFTERWEEK))
      {
        return(DateFunctions.afterWeek(getOperand(0).getDateTimeValue(context),
                                       getOperand(1).getDateTimeValue(context)));
      }

      if (isMethod(METHOD.AFTERYEAR))
      {
        return(DateFunctions.afterYear(getOperand(0).getDateTimeValue(context),
                                       getOperand(1).getDateTimeValue(context)));
      }

      if (isMethod(METHOD.BEFORE))
      {
        return(DateFunctions.before(getOperand(0).getDateTimeValue(context),
                                    getOperand(1).getDateTimeValue(context)));
      }

      if (isMethod(METHOD.BEFOREDAY))
      {
        return(DateFunctions.beforeDay(getOperand(0).getDateTimeValue(context),
                                       getOperand(1).getDateTimeValue(context)));
      }

      if (isMethod(METHOD.BEFOREMONTH))
      {
        return(DateFunctions.beforeMonth(getOperand(0).getDateTimeValue(context),
                                         getOperand(1).getDateTimeValue(context)));
      }

      if (isMethod(METHOD.BEFOREWEEK))
      {
        return(DateFunctions.beforeWeek(getOperand(0).getDateTimeValue(context),
                                        getOperand(1).getDateTimeValue(context)));
      }

      if (isMethod(METHOD.BEFOREYEAR))
      {
        return(DateFunctions.beforeYear(getOperand(0).getDateTimeValue(context),
                                        getOperand(1).getDateTimeValue(context)));
      }

      if (isMethod(METHOD.CONTAINS))
      {
        return(StringFunctions.contains(getOperand(0).getStringValue(context),
                                        getOperand(1).getStringValue(context)));
      }

      if (isMethod(METHOD.DOESNOTCONTAIN))
      {
        return(StringFunctions.doesNotContain(getOperand(0).getStringValue(context),
                                              getOperand(1).getStringValue(context)));
      }

      if (isMethod(METHOD.ENDSWITH))
      {
        return(StringFunctions.endsWith(getOperand(0).getStringValue(context),
                                        getOperand(1).getStringValue(context)));
      }

      // Worked example for the integer path: 9007199254740993 and 9007199254740992 compare unequal
      // as longs, but as doubles both become 9007199254740992 and would compare equal. Mixed
      // operands, such as INTEGER with REAL, take the real path.
      if (isMethod(METHOD.EQ))
      {
        if (integers) return(getOperand(0).getIntegerValue(context) == getOperand(1).getIntegerValue(context));
        return(getOperand(0).getRealValue(context) == getOperand(1).getRealValue(context));
      }

      if (isMethod(METHOD.EQB))
      {
        return(getOperand(0).getBooleanValue(context) == getOperand(1).getBooleanValue(context));
      }

      if (isMethod(METHOD.EQD))
      {
        // Delegates to equals on the date read from operand 0. NEQD below is its exact negation.
        return(getOperand(0).getDateTimeValue(context).equals(getOperand(1).getDateTimeValue(context)));
      }

      // eqO and eqS both end in the same string equality call, as do neqO and neqS further down.
      if (isMethod(METHOD.EQO))
      {
        return(StringFunctions.equals(getOperand(0).getStringValue(context), getOperand(1).getStringValue(context)));
      }

      if (isMethod(METHOD.EQS))
      {
        return(StringFunctions.equals(getOperand(0).getStringValue(context), getOperand(1).getStringValue(context)));
      }

      if (isMethod(METHOD.EQUALSIGNORECASE))
      {
        return(StringFunctions.equalsIgnoreCase(getOperand(0).getStringValue(context),
                                                getOperand(1).getStringValue(context)));
      }

      if (isMethod(METHOD.GT))
      {
        if (integers) return(getOperand(0).getIntegerValue(context) > getOperand(1).getIntegerValue(context));
        return(getOperand(0).getRealValue(context) > getOperand(1).getRealValue(context));
      }

      if (isMethod(METHOD.GTE))
      {
        if (integers) return(getOperand(0).getIntegerValue(context) >= getOperand(1).getIntegerValue(context));
        return(getOperand(0).getRealValue(context) >= getOperand(1).getRealValue(context));
      }

      if (isMethod(METHOD.INMONTH))
      {
        return(DateFunctions.inMonth(getOperand(0).getDateTimeValue(context),
                                     getOperand(1).getDateTimeValue(context)));
      }

      if (isMethod(METHOD.INWEEK))
      {
        return(DateFunctions.inWeek(getOperand(0).getDateTimeValue(context),
                                    getOperand(1).getDateTimeValue(context)));
      }

      if (isMethod(METHOD.INYEAR))
      {
        return(DateFunctions.inYear(getOperand(0).getDateTimeValue(context),
                                    getOperand(1).getDateTimeValue(context)));
      }

      // Operand 0 is the text and operand 1 the pattern, passed to LikeExp.isLike in that order.
      if (isMethod(METHOD.LIKE))
      {
        return(LikeExp.isLike(getOperand(0).getStringValue(context),
                              getOperand(1).getStringValue(context)));
      }

      if (isMethod(METHOD.LT))
      {
        if (integers) return(getOperand(0).getIntegerValue(context) < getOperand(1).getIntegerValue(context));
        return(getOperand(0).getRealValue(context) < getOperand(1).getRealValue(context));
      }

      if (isMethod(METHOD.LTE))
      {
        if (integers) return(getOperand(0).getIntegerValue(context) <= getOperand(1).getIntegerValue(context));
        return(getOperand(0).getRealValue(context) <= getOperand(1).getRealValue(context));
      }

      // On reals this follows IEEE 754: NaN is unequal to everything, itself included, so a NaN
      // operand makes neq return true.
      if (isMethod(METHOD.NEQ))
      {
        if (integers) return(getOperand(0).getIntegerValue(context) != getOperand(1).getIntegerValue(context));
        return(getOperand(0).getRealValue(context) != getOperand(1).getRealValue(context));
      }

      if (isMethod(METHOD.NEQB))
      {
        return(getOperand(0).getBooleanValue(context) != getOperand(1).getBooleanValue(context));
      }

      if (isMethod(METHOD.NEQD))
      {
        return(!getOperand(0).getDateTimeValue(context).equals(getOperand(1).getDateTimeValue(context)));
      }

      if (isMethod(METHOD.NEQO))
      {
        return(StringFunctions.notEquals(getOperand(0).getStringValue(context), getOperand(1).getStringValue(context)));
      }

      if (isMethod(METHOD.NEQS))
      {
        return(StringFunctions.notEquals(getOperand(0).getStringValue(context), getOperand(1).getStringValue(context)));
      }

      if (isMethod(METHOD.NOTINMONTH))
      {
        return(DateFunctions.notInMonth(getOperand(0).getDateTimeValue(context),
                                        getOperand(1).getDateTimeValue(context)));
      }

      if (isMethod(METHOD.NOTINWEEK))
      {
        return(DateFunctions.notInWeek(getOperand(0).getDateTimeValue(context),
                                       getOperand(1).getDateTimeValue(context)));
      }

      if (isMethod(METHOD.NOTINYEAR))
      {
        return(DateFunctions.notInYear(getOperand(0).getDateTimeValue(context),
                                       getOperand(1).getDateTimeValue(context)));
      }

      if (isMethod(METHOD.NOTON))
      {
        return(DateFunctions.notOn(getOperand(0).getDateTimeValue(context),
                                   getOperand(1).getDateTimeValue(context)));
      }

      if (isMethod(METHOD.ON))
      {
        return(DateFunctions.on(getOperand(0).getDateTimeValue(context),
                                getOperand(1).getDateTimeValue(context)));
      }

      if (isMethod(METHOD.ONORAFTER))
      {
        return(DateFunctions.onOrAfter(getOperand(0).getDateTimeValue(context),
                                       getOperand(1).getDateTimeValue(context)));
      }

      if (isMethod(METHOD.ONORBEFORE))
      {
        return(DateFunctions.onOrBefore(getOperand(0).getDateTimeValue(context),
                                        getOperand(1).getDateTimeValue(context)));
      }

      if (isMethod(METHOD.STARTSWITH))
      {
        return(StringFunctions.startsWith(getOperand(0).getStringValue(context),
                                          getOperand(1).getStringValue(context)));
      }

      // isOneOf is tried only after every other two-operand method has failed to match. Type
      // INTEGER on operand 0 passes an integer value; any other type passes a string.
      switch (getOperand(0).getDataType())
      {
      case AsField.INTEGER:
        if (isMethod(METHOD.ISONEOF))
        {
          // An INTEGER operand 0 goes to the long overload of isOneOf. Any other type, STRING
          // included, goes to the String overload. Operand 1 is always read as a string.
          return(ListFunctions.isOneOf(getOperand(0).getIntegerValue(context),
                                       getOperand(1).getStringValue(context)));
        }
        break;

      default:
        if (isMethod(METHOD.ISONEOF))
        {
          return(ListFunctions.isOneOf(getOperand(0).getStringValue(context),
                                       getOperand(1).getStringValue(context)));
        }
        break;
      }
      break;

    // One-operand boolean methods: emptiness tests on the string value, null tests on the operand
    // itself, not, and the this-month, this-week and this-year date tests.
    case 1:
      if (isMethod(METHOD.EMPTY))
      {
        return(StringFunctions.empty(getOperand(0).getStringValue(context)));
      }

      // The four isnull variants and the four notnull variants only ask the operand whether it is
      // null through isNull(). The operand's value is not evaluated and context is unused, so the
      // type suffix makes no difference here.
      if (isMethod(METHOD.ISNULL))
      {
        return(getOperand(0).isNull());
      }

      if (isMethod(METHOD.ISNULLB))
      {
        return(getOperand(0).isNull());
      }

      if (isMethod(METHOD.ISNULLD))
      {
        return(getOperand(0).isNull());
      }

      if (isMethod(METHOD.ISNULLS))
      {
        return(getOperand(0).isNull());
      }

      // not folds its single operand through getBooleanValue, so a nested boolean expression is
      // evaluated first and then negated.
      if (isMethod(METHOD.NOT))
      {
        return(!getOperand(0).getBooleanValue(context));
      }

      if (isMethod(METHOD.NOTEMPTY))
      {
        return(StringFunctions.notEmpty(getOperand(0).getStringValue(context)));
      }

      if (isMethod(METHOD.NOTNULL))
      {
        return(!getOperand(0).isNull());
      }

      if (isMethod(METHOD.NOTNULLB))
      {
        return(!getOperand(0).isNull());
      }

      if (isMethod(METHOD.NOTNULLD))
      {
        return(!getOperand(0).isNull());
      }

      if (isMethod(METHOD.NOTNULLS))
      {
        return(!getOperand(0).isNull());
      }

      // thisMonth, thisWeek and thisYear are called on a new DateFunctions instance, not
      // statically like the other date helpers in this method.
      if (isMethod(METHOD.THISMONTH))
      {
        return(new DateFunctions().thisMonth(getOperand(0).getDateTimeValue(context)));
      }

      if (isMethod(METHOD.THISWEEK))
      {
        return(new DateFunctions().thisWeek(getOperand(0).getDateTimeValue(context)));
      }

      if (isMethod(METHOD.THISYEAR))
      {
        return(new DateFunctions().thisYear(getOperand(0).getDateTimeValue(context)));
      }
      break;

    // and/or, and operand counts 0, 4 to 8 and above 9, reach here. With no operands, and gives
    // true and or gives false.
    default:
      // Operands are read from the last to the first, and evaluation stops at the first false. For
      // [a, false, true], index 2 is read, index 1 then returns false, and a is never evaluated.
      if (isMethod(METHOD.AND))
      {
        for (int iOperand = getOperandCount(); iOperand-- > 0;)
        {
          if (!getOperand(iOperand).getBooleanValue(context))
          {
            return(false);
          }
        }
        return(true);
      }

      // Same reverse walk: the first true found from the end wins. For [true, false], index 1 is
      // read first and index 0 then returns true.
      if (isMethod(METHOD.OR))
      {
        for (int iOperand = getOperandCount(); iOperand-- > 0;)
        {
          if (getOperand(iOperand).getBooleanValue(context))
          {
            return(true);
          }
        }
        return(false);
      }
    }
    // Every combination without a matching branch ends here, including a known method with the
    // wrong operand count, such as not with two operands.
    throw new RuleException(Log.format(m_logger, "BEER_CONSTANT_METHOD", new Object[] {toString()}));
  }

  /**
   * Folds an expression whose result is a date-time. Only addDuration and subtractDuration are
   * handled, in a nine-operand form and a two-operand form. Each result is wrapped in a new Date
   * built from the helper's return value.
   */
  public Date getDateTimeValue(AsAssetContainer context) throws RuleException,
                                                                ParseException
  {
    if (!isConstantValue(context))
    {
      throw new RuleException(Log.format(m_logger, "BEER_CONSTANT_VALUE", new Object[] {toString()}));
    }

    switch (getOperandCount())
    {
    case 9:
      // In the nine-operand form, operands 0 to 7 are read as integers and operand 8 as a
      // date-time. Positions are passed to the DateFunctions helper unchanged and in order, so the
      // operand order must match its parameter order.
      if (isMethod(METHOD.ADDDURATION))
      {
        return(new Date(DateFunctions.addDuration(getOperand(0).getIntegerValue(context),
                                                  getOperand(1).getIntegerValue(context),
                                                  getOperand(2).getIntegerValue(context),
                                                  getOperand(3).getIntegerValue(context),
                                                  getOperand(4).getIntegerValue(context),
                                                  getOperand(5).getIntegerValue(context),
                                                  getOperand(6).getIntegerValue(context),
                                                  getOperand(7).getIntegerValue(context),
                                                  getOperand(8).getDateTimeValue(context))));
      }

      if (isMethod(METHOD.SUBTRACTDURATION))
      {
        return(new Date(DateFunctions.subtractDuration(getOperand(0).getIntegerValue(context),
                                                       getOperand(1).getIntegerValue(context),
                                                       getOperand(2).getIntegerValue(context),
                                                       getOperand(3).getIntegerValue(context),
                                                       getOperand(4).getIntegerValue(context),
                                                       getOperand(5).getIntegerValue(context),
                                                       getOperand(6).getIntegerValue(context),
                                                       getOperand(7).getIntegerValue(context),
                                                       getOperand(8).getDateTimeValue(context))));
      }
      break;

    // No date-time method takes three operands; this case, like the one-operand case below, only
    // breaks to the exception.
    case 3:
      break;

    case 2:
      // In the two-operand duration form, type DATETIME on operand 0 reads it as a date-time; any
      // other type reads it as a string. The amount is always read as a real.
      switch (getOperand(0).getDataType())
      {
      case AsField.DATETIME:
        if (isMethod(METHOD.ADDDURATION))
        {
          return(new Date(new DateFunctions().addDuration(getOperand(0).getDateTimeValue(context),
                                                          getOperand(1).getRealValue(context))));
        }

        if (isMethod(METHOD.SUBTRACTDURATION))
        {
          return(new Date(new DateFunctions().subtractDuration(getOperand(0).getDateTimeValue(context),
                                                               getOperand(1).getRealValue(context))));
        }
        break;

      default:
        if (isMethod(METHOD.ADDDURATION))
        {
          // When operand 0 is not DATETIME, for example STRING, it is read with getStringValue and
          // passed to the String overload of the duration helper.
          return(new Date(new DateFunctions().addDuration(getOperand(0).getStringValue(context),
                                                          getOperand(1).getRealValue(context))));
        }

        if (isMethod(METHOD.SUBTRACTDURATION))
        {
          return(new Date(new DateFunctions().subtractDuration(getOperand(0).getStringValue(context),
                                                               getOperand(1).getRealValue(context))));
        }
        break;
      }
      break;

    case 1:
      break;

    default:
      break;
    }
    // Reached by a nine- or two-operand expression with another method, and by every other operand
    // count.
    throw new RuleException(Log.format(m_logger, "BEER_CONSTANT_METHOD", new Object[] {toString()}));
  }


  /**
   * Folds an integer expression with long arithmetic. Only add, avg, divide, max, min, multiply
   * and subtract with two operands, and abs with one, are handled. Unlike the real and date-time
   * getters, this one declares no ParseException.
   */
  public long getIntegerValue(AsAssetContainer context) throws RuleException
  {
    if (!isConstantValue(context))
    {
      throw new RuleException(Log.format(m_logger, "BEER_CONSTANT_VALUE", new Object[] {toString()}));
    }

    switch (getOperandCount())
    {
    case 9:
      break;

    case 3:
      break;

    case 2:
      if (isMethod(METHOD.ADD))
      {
        // Addition, subtraction and multiplication wrap silently on overflow, following Java long
        // arithmetic: Long.MAX_VALUE plus 1 gives Long.MIN_VALUE.
        return(getOperand(0).getIntegerValue(context) + getOperand(1).getIntegerValue(context));
      }

      if (isMethod(METHOD.AVG))
      {
        return(MathFunctions.avg(getOperand(0).getIntegerValue(context),
                                 getOperand(1).getIntegerValue(context)));
      }

      if (isMethod(METHOD.DIVIDE))
      {
        // Long division truncates toward zero, so 7 divided by -2 gives -3. A zero divisor throws
        // ArithmeticException, not RuleException.
        return(getOperand(0).getIntegerValue(context) / getOperand(1).getIntegerValue(context));
      }

      if (isMethod(METHOD.MAX))
      {
        return(MathFunctions.max(getOperand(0).getIntegerValue(context),
                                 getOperand(1).getIntegerValue(context)));
      }

      if (isMethod(METHOD.MIN))
      {
        return(MathFunctions.min(getOperand(0).getIntegerValue(context),
                                 getOperand(1).getIntegerValue(context)));
      }

      if (isMethod(METHOD.MULTIPLY))
      {
        return(getOperand(0).getIntegerValue(context) * getOperand(1).getIntegerValue(context));
      }

      if (isMethod(METHOD.SUBTRACT))
      {
        return(getOperand(0).getIntegerValue(context) - getOperand(1).getIntegerValue(context));
      }
      break;

    case 1:
      if (isMethod(METHOD.ABS))
      {
        return(MathFunctions.abs(getOperand(0).getIntegerValue(context)));
      }
      break;

    default:
      break;
    }
    throw new RuleException(Log.format(m_logger, "BEER_CONSTANT_METHOD", new Object[] {toString()}));
  }


  /**
   * Folds a real expression with double arithmetic. Besides the same arithmetic set as
   * getIntegerValue, it handles duration, which reads two date-times and returns whatever
   * DateFunctions.duration reports.
   */
  public double getRealValue(AsAssetContainer context) throws RuleException,
                                                              ParseException
  {
    if (!isConstantValue(context))
    {
      throw new RuleException(Log.format(m_logger, "BEER_CONSTANT_VALUE", new Object[] {toString()}));
    }

    switch (getOperandCount())
    {
    case 9:
      break;

    case 3:
      break;

    case 2:
      if (isMethod(METHOD.ADD))
      {
        return(getOperand(0).getRealValue(context) + getOperand(1).getRealValue(context));
      }

      if (isMethod(METHOD.AVG))
      {
        return(MathFunctions.avg(getOperand(0).getRealValue(context),
                                 getOperand(1).getRealValue(context)));
      }

      if (isMethod(METHOD.DIVIDE))
      {
        // Division by zero does not throw here: 1.0 / 0.0 gives Infinity and 0.0 / 0.0 gives NaN.
        return(getOperand(0).getRealValue(context) / getOperand(1).getRealValue(context));
      }

      if (isMethod(METHOD.DURATION))
      {
        return(DateFunctions.duration(getOperand(0).getDateTimeValue(context),
                                      getOperand(1).getDateTimeValue(context)));
      }

      if (isMethod(METHOD.MAX))
      {
        return(MathFunctions.max(getOperand(0).getRealValue(context),
                                 getOperand(1).getRealValue(context)));
      }

      if (isMethod(METHOD.MIN))
      {
        return(MathFunctions.min(getOperand(0).getRealValue(context),
                                 getOperand(1).getRealValue(context)));
      }

      if (isMethod(METHOD.MULTIPLY))
      {
        return(getOperand(0).getRealValue(context) * getOperand(1).getRealValue(context));
      }

      if (isMethod(METHOD.SUBTRACT))
      {
        return(getOperand(0).getRealValue(context) - getOperand(1).getRealValue(context));
      }
      break;

    case 1:
      if (isMethod(METHOD.ABS))
      {
        return(MathFunctions.abs(getOperand(0).getRealValue(context)));
      }
      break;

    default:
      break;
    }
    throw new RuleException(Log.format(m_logger, "BEER_CONSTANT_METHOD", new Object[] {toString()}));
  }


  /**
   * Folds a string expression: concat with two operands, and toLowerCase or toUpperCase with one.
   * Everything else throws BEER_CONSTANT_METHOD.
   */
  public String getStringValue(AsAssetContainer context) throws RuleException
  {
    if (!isConstantValue(context))
    {
      throw new RuleException(Log.format(m_logger, "BEER_CONSTANT_VALUE", new Object[] {toString()}));
    }

    switch (getOperandCount())
    {
    case 9:
      break;

    case 3:
      break;

    case 2:
      if (isMethod(METHOD.CONCAT))
      {
        return(StringFunctions.concat(getOperand(0).getStringValue(context),
                                      getOperand(1).getStringValue(context)));
      }
      break;

    case 1:
      if (isMethod(METHOD.TOLOWERCASE))
      {
        return(StringFunctions.toLowerCase(getOperand(0).getStringValue(context)));
      }

      if (isMethod(METHOD.TOUPPERCASE))
      {
        return(StringFunctions.toUpperCase(getOperand(0).getStringValue(context)));
      }
      break;

    default:
      break;
    }
    throw new RuleException(Log.format(m_logger, "BEER_CONSTANT_METHOD", new Object[] {toString()}));
  }

  /**
   * Turns m_dataType into its name using the same AsField mapping that toElement writes into the
   * XML.
   */
  public String getDataTypeString()
  {
    return(AsField.fieldTypeToString(m_dataType));
  }

  public int getDataType()
  {
    return(m_dataType);
  }

  /**
   * Returns the previous type so a caller can restore it.
   */
  public int setDataType(int newType)
  {
    int oldType = m_dataType;
    m_dataType  = newType;
    return(oldType);
  }

  public String getMethod()
  {
    // A null or empty method falls back to the inherited getName(). Only validate and outside
    // callers see this fallback. isMethod and the getters compare m_method directly, so an
    // expression that has only a name matches no method.
    return((m_method != null && m_method.length() > 0) ? m_method : getName());
  }

  /**
   * Stores the value as given and returns the previous method name.
   */
  public String setMethod(String method)
  {
    String oldMethod = m_method;
    m_method         = method;
    return(oldMethod);
  }

  public String getExpClass()
  {
    return(m_class);
  }

  public void setExpClass(String newClass)
  {
    // Keeps only the text after the last dot, so "a.b.MathFunctions" becomes "MathFunctions". With
    // no dot, lastIndexOf gives -1, the start index is 0, and the whole string is kept.
    m_class = newClass.substring(newClass.lastIndexOf(".")+1);
  }

  /**
   * Get id
   * @return id
   */
  @Deprecated
  private String getId()
  {
    return(m_id);
  }

  /**
   * Set id
   * @param newId
   * @return previous id
   */
  @Deprecated
  private String setId(String newId)
  {
    String oldId = m_id;
    m_id         = new String(newId);
    return(oldId);
  }

  /**
   * The argument is ignored and nothing records it; getFixType answers PRE_FIX for every
   * expression.
   */
  @Deprecated
  public void setFixType(int fixType)
  {
  }

  @Deprecated
  public int getFixType()
  {
    return(FIX_TYPE.PRE_FIX);
  }

  /**
   * Stores operand.clone() rather than the argument itself.
   */
  public void add(AsOperand operand)
  {
    m_operands.add((AsOperand)operand.clone());
  }

  /**
   * Same as add, but at the given index in m_operands; the clone is what gets stored.
   */
  public void add(int index, AsOperand operand)
  {
    m_operands.add(index, (AsOperand)operand.clone());
  }

  public int getOperandCount()
  {
    return(m_operands.size());
  }

  /**
   * Returns a clone of the stored operand when the inherited cloneOk() is true, and the stored
   * object itself otherwise; a null entry comes back as null. With cloning on, edits to the
   * returned operand leave this expression unchanged, so changes must go back through replace.
   */
  public AsOperand getOperand(int index)
  {
    AsOperand op = (AsOperand)m_operands.get(index);
    return((op != null) ? (cloneOk()) ? (AsOperand)op.clone() : op : null);
  }

  /**
   * Stores a clone of the new operand at the index; the boolean result is whatever the list's
   * replace reports.
   */
  public boolean replace(int index, AsOperand operand)
  {
    return(m_operands.replace(index, (AsOperand)operand.clone()));
  }

  public boolean removeOperand(int index)
  {
    // Returns true when the list's remove gave back an element, and false when it gave back null.
    return(m_operands.remove(index) != null);
  }

  public void removeAllOperands()
  {
    m_operands.removeAll();
  }

  /**
   * Outside callers get the list wrapped in AsIterator. Methods in this class use
   * internalOperandIterator, which hands out the list's own iterator over the stored operands.
   */
  public Iterator operandIterator()
  {
    return(new AsIterator(m_operands));
  }

  protected Iterator internalOperandIterator()
  {
    return(m_operands.iterator());
  }

  public boolean hasSubexpressions()
  {
    // Walks from the last operand back through getOperand, which may clone each one, and stops at
    // the first whose type is AsOperand.EXP. Only direct operands are checked, not deeper levels.
    for (int iOperand = m_operands.getCount(); iOperand-- > 0;)
    {
      if (getOperand(iOperand).getType() == AsOperand.EXP)
      {
        return(true);
      }
    }
    return(false);
  }

  public boolean isExpClass(String expClass)
  {
    // The argument must not be null, since equals is called on it. The match is exact and
    // case-sensitive against the stripped class name.
    return(expClass.equals(m_class));
  }

  public boolean isMethod(String method)
  {
    // Compares against m_method itself, not getMethod(), so the inherited name never matches. The
    // argument must not be null.
    return(method.equals(m_method));
  }


  public boolean containsStreamThisEvent()
  {
    // Checks this expression and every nested operand expression, depth first.
    return containsStreamThisEvent(this);
  }


  protected static boolean containsStreamThisEvent(AsExp exp)
  {
    // Because a null expression simply gives false, the loop below can pass getExp() from every
    // operand without testing it first.
    if (exp != null)
    {
      if (exp.isStreamThisEvent())
      {
        return true;
      }

      Iterator<AsOperand> it = exp.internalOperandIterator();

      while (it.hasNext())
      {
        if (containsStreamThisEvent(it.next().getExp()))
        {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Return true if the expression or method is the stream 'this event'
   * functions
   */
  public boolean isStreamThisEvent()
  {
    // && binds tighter than ||, so the zero-operand condition applies only to lastOccurrenceOf;
    // followsC and repeatsC match with any operand count. The startsWith tests make every name
    // beginning with followsWithinC or repeatsWithinC count, for example followsWithinC3. None of
    // the S variants match here.
    return m_method.equals("lastOccurrenceOf") && getOperandCount() == 0 ||
           m_method.equals(METHOD.FOLLOWSC) ||
           m_method.equals(METHOD.REPEATSC) ||
           (m_method.startsWith(METHOD.FOLLOWSWITHINC_)) ||
           (m_method.startsWith(METHOD.REPEATSWITHINC_));
  }

  public boolean isStream(AsAssetContainer assetContainer)
  {
    // Decides whether evaluation depends on a stream. For each operand in order, each of its
    // references is classified by the type code the asset container reports, and then the
    // operand's nested expression is checked. The first hit returns true.
    Iterator operandIt = internalOperandIterator();

    while (operandIt.hasNext())
    {
      AsOperand asOperand = (AsOperand)operandIt.next();
      AsObjectList referenceList = asOperand.getReferenceList();

      Iterator referenceIt = referenceList.iterator();

      while (referenceIt.hasNext())
      {
        AsReference asReference = (AsReference)referenceIt.next();

        // Codes 9 and 10 count at once. Code 2 counts when getClass finds a RepClass whose scope
        // is not EVENT_ONLY. Code 7 counts when getFilter finds a filter that itself reports
        // isStream. Any other code, or a null lookup, moves on to the next reference.
        switch (assetContainer.getReferencedType(asReference.getGUID()))
        {
          case 9:
          case 10:
            return true;
          case 2:
          {
  
            RepClass repClass = assetContainer.getClass(asReference.getGUID());
  
            if (repClass != null && repClass.getScope() != RepClass.Scope.EVENT_ONLY)
            {
              return true;
            }
          }
          break;
          
          case 7:
          {
            RepFilter repFilter = assetContainer.getFilter(asReference.getGUID());
            
            if (repFilter != null && repFilter.isStream(assetContainer))
            {
              return true;
            }
          }
          break;
        }
      }

      // Nested expressions are searched only after this operand's references, recursing with the
      // same container.
      if (asOperand.getExp() != null && asOperand.getExp().isStream(assetContainer))
      {
        return true;
      }
    }

    // With no stream found among the operands, the answer rests on the expression's own class, so
    // a StreamFunctions expression counts as a stream even with no operands.
    return isExpClass(CLASS_STREAMFUNCTIONS);
  }

  /**
   * Appends problems for this expression and its nested ones to the shared list. After each
   * problem is added, a level for which isProblem() is true stops validation at once and is
   * returned; otherwise checking goes on. Nested expressions are validated before this
   * expression's stream-function check runs.
   */
  protected AsProblem.Level validate(Locale locale,
                                     LinkedList<AsProblem> problems)
  {
    // Check method name
    if (getMethod() == null ||
        getMethod().length() <= 0 ||
        isSystemName(getMethod()))
    {
      // getMethod() falls back to the inherited name, so an expression with an empty method but a
      // set name passes this test unless isSystemName rejects that name.
      problems.addLast(new AsProblem(locale,
        "BEER_AS_EXP_MISSING_FUNCTION_ERROR"));

      if (problems.getLast().isProblem())
      {
        return problems.getLast().getLevel();
      }
    }

    // Iterate through operands
    Iterator it = internalOperandIterator();

    while (it.hasNext())
    {
      AsOperand operand = (AsOperand)it.next();

      // Check for null operands
      if (operand.isNull())
      {
        problems.addLast(new AsProblem(locale,
          "BEER_AS_EXP_MISSING_OPERAND_ERROR"));

        if (problems.getLast().isProblem())
        {
          return problems.getLast().getLevel();
        }
      }

      // Recursive step
      AsExp exp = operand.getExp();

      // As soon as a nested expression reports a problem level, that level is returned, so
      // operands after it are not validated.
      if (exp != null)
      {
        AsProblem.Level level = exp.validate(locale, problems);

        if (level.isProblem())
        {
          return level;
        }
      }
    }

    // Test for incomplete method
    if (isExpClass(AsExp.CLASS_STREAMFUNCTIONS))
    {
      // A second pass over the operands, reached only after every operand and nested expression
      // has passed the checks above.
      it = internalOperandIterator();

      while (it.hasNext())
      {
        AsConstant constant = ((AsOperand)it.next()).getConstant();

        if (constant != null && constant.getDataType() == AsField.REAL)
        {
          // A REAL constant whose stored text is exactly "0.0" is reported. Other spellings such
          // as "0" or "0.00" pass this string test.
          if (constant.get() != null && constant.get().equals("0.0"))
          {
            // This constant may be culprit
            problems.addLast(new AsProblem(locale,
              "BEER_AS_EXP_INCOMPLETE_FUNCTION_ERROR"));

            if (problems.getLast().isProblem())
            {
              return problems.getLast().getLevel();
            }

          }
        }
      }
    }
    
    // Takes the worst level over the whole shared list, so problems the caller added before this
    // call also count.
    return AsProblem.getWorstLevel(problems);
  }

  private void initialize()
  {
    // Called from both the constructor and clear(). It gives the node and its operand list their
    // XML tags and resets every field to a non-null, empty value.
    setXmlTag("exp");
    m_operands = new AsObjectList();
    m_operands.setXmlTag("operands");
    // Data type UNSPECIFIED is also what fromElement uses when the data-type attribute is empty.
    m_dataType = AsField.UNSPECIFIED;
    m_class    = new String();
    m_method   = new String();
    m_id       = new String();
  }

  /**
   * Find ALL complex references
   */
  public void getComplexReferences(AsAssetContainer context,
                                   AsObjectList complexReferences,
                                   double retentionDefault)
  {
    // remember all complex refs from children
    AsObjectList expComplexRefs = new AsObjectList();

    // Complex references of all operands are first gathered into a local list. The retention
    // adjustment below then touches only references found under this expression, not those already
    // in the caller's list.
    Iterator<AsOperand> it = m_operands.iterator();
    while (it.hasNext())
    {
      it.next().getComplexReferences(context, expComplexRefs, retentionDefault);
    }

    // check if this expression implies 'this event'
    if (isStreamThisEvent())
    {
      // add an empty complex reference to mark the 'this event' usage
      AsComplexReference.listComplexReferenceDuration(context, expComplexRefs, new AsComplexReference());
    }

    // now copy to complexReferences while adjusting the retention
    Iterator<AsComplexReference> it1 = expComplexRefs.iterator();
    while (it1.hasNext())
    {
      AsComplexReference complexReference = it1.next();

      // Timer references keep their own delay; every other reference gets this expression's
      // retention. Under followsWithinC1, for example, each non-timer reference gets 0.0.
      if (!complexReference.isTimer())
      {
        complexReference.setDaysDelay(getComplexRetention(context, retentionDefault));
      }

      // Each reference goes into the caller's list through listComplexReferenceDuration rather
      // than a plain add.
      AsComplexReference.listComplexReferenceDuration(context, complexReferences, complexReference);
    }
  }

  /**
   * Picks the days delay for this expression's complex references. The 1 and 2 stream variants
   * give 0.0, the 3 variants ask their last operand, and anything else gets retentionDefault. For
   * example, repeatsWithinS3 with four operands asks operand 3.
   */
  protected double getComplexRetention(AsAssetContainer context, double retentionDefault)
  {
    try
    {
      // the 1 and 2 variants need no retention
      if (isMethod(METHOD.FOLLOWSWITHINC1) ||
          isMethod(METHOD.REPEATSWITHINC1) ||
          isMethod(METHOD.FOLLOWSWITHINS1) ||
          isMethod(METHOD.REPEATSWITHINS1) ||
          isMethod(METHOD.FOLLOWSWITHINC2) ||
          isMethod(METHOD.REPEATSWITHINC2) ||
          isMethod(METHOD.FOLLOWSWITHINS2) ||
          isMethod(METHOD.REPEATSWITHINS2))
      {
        return 0.0;
      }
      else if (isMethod(METHOD.FOLLOWSWITHINC3) ||
               isMethod(METHOD.REPEATSWITHINC3) ||
               isMethod(METHOD.FOLLOWSWITHINS3) ||
               isMethod(METHOD.REPEATSWITHINS3))
      {
        // For the 3 variants the retention comes from the last operand. getOperandCount() - 1 is
        // -1 when there are no operands.
        return getOperand(getOperandCount() - 1).getComplexRetention(context, retentionDefault);
      }
    }
    catch (ArrayIndexOutOfBoundsException xx)
    {
      // An out-of-range index is caught here: the stack trace goes to standard error and the
      // default retention is returned below.
      xx.printStackTrace();
      // fall through to the default retention
    }

    return retentionDefault;
  }

  /**
   * True only when every operand is constant. An expression with no operands counts as constant by
   * this rule, and the getters then decide by method whether it has a value.
   */
  public boolean isConstantValue(AsAssetContainer context)
  {
    Iterator<AsOperand> it = m_operands.iterator();

    while (it.hasNext())
    {
      if (!it.next().isConstantValue(context))
      {
        return false;
      }
    }

    return true;
  }

  public void getReferenceList(AsObjectList objectList)
  {
    // Inherited references are added first, then those of every operand, all into the same list.
    super.getReferenceList(objectList);
    m_operands.getReferenceList(objectList);
  }

  public boolean isReferenced(GUID guid)
  {
    // Checks the inherited references before searching the operands.
    if (super.isReferenced(guid))
    {
      return true;
    }
    return m_operands.isReferenced(guid);
  }

  public boolean isReferencedField(String fieldName, GUID repObjectGUID)
  {
    // Only the operands are searched here, not inherited state; null entries are skipped.
    Iterator it = m_operands.iterator();
    while (it.hasNext())
    {
      AsOperand op = (AsOperand)it.next();
      if (op != null && op.isReferencedField(fieldName, repObjectGUID))
      {
        return true;
      }
    }
    return false;
  }

  protected boolean fixupReferences(AsAssetContainer assetContainer)
  {
    boolean changesMade = super.fixupReferences(assetContainer);
    // The non-short-circuit |= means the operands are still fixed up when the superclass has
    // already reported a change; with || they would be skipped.
    changesMade |= m_operands.fixupReferences(assetContainer);
    return changesMade;
  }

  public boolean replaceReferencedGUID(GUID oldGUID, GUID newGUID, String name)
  {
    boolean changesMade = super.replaceReferencedGUID(oldGUID, newGUID, name);
    // |= again, so the operands get their GUIDs replaced even when the superclass already changed
    // something.
    changesMade |= m_operands.replaceReferencedGUID(oldGUID, newGUID, name);
    return changesMade;
  }


  protected boolean getFieldReferencesChain(AsObjectList fieldReferences, AsAssetContainer assetContainer)
  {
    // Walks the operands in order. A filter reference is followed into that filter; otherwise a
    // nested expression is followed. A false from any step stops the walk and is passed up, and
    // true means every step succeeded.
    Iterator it = internalOperandIterator();

    while (it.hasNext())
    {
      AsOperand asOperand = (AsOperand)it.next();
      AsReference filterRef = asOperand.getObjectReference();

      // An operand with a filter reference takes only this branch, so a nested expression on the
      // same operand is not followed.
      if (filterRef != null && filterRef.getType() == AsGuidObject.REPOBJECT_TYPE.FILTER)
      {
        if (!assetContainer.getFilter(filterRef.getGUID()).getFieldReferencesChain(fieldReferences, assetContainer))
        {
          return false;
        }
      }
      else if (asOperand.getExp() != null)
      {
        if (!asOperand.getExp().getFieldReferencesChain(fieldReferences, assetContainer))
        {
          return false;
        }
      }
    }

    return true;
  }

  public void getFieldReferences(AsObjectList fieldRefs)
  {
    // Each non-null operand adds its own field references to the shared list.
    Iterator it = m_operands.iterator();
    while (it.hasNext())
    {
      AsOperand op = (AsOperand)it.next();
      if (op != null)
      {
        op.getFieldReferences(fieldRefs);
      }
    }
  }

  public boolean replaceReferencedField(String oldFieldName, String newFieldName, GUID repObjectGUID)
  {
    boolean changesMade = false;
    Iterator it = m_operands.iterator();
    while (it.hasNext())
    {
      AsOperand op = (AsOperand)it.next();
      if (op != null)
      {
        // |= keeps visiting every operand after a change, and the result is true when any operand
        // changed.
        changesMade |= op.replaceReferencedField(oldFieldName, newFieldName, repObjectGUID);
      }
    }
    return changesMade;
  }

  /**
   * Reads this node from an XML element: inherited attributes first, then id, class, method and
   * data-type, then the operand list built as AsOperand objects. Status values are combined with
   * |=, so any flag set by the superclass or the list stays set.
   */
  public int fromElement(Element element)
  {
    // get super
    int status = super.fromElement(element);

    // get id
    m_id = AsXmlUtils.getAttribute(element, "id");

    // get class
    setExpClass(AsXmlUtils.getAttribute(element, "class"));

    // get method
    m_method = AsXmlUtils.getAttribute(element, "method");

    // get dataType
    String dataTypeString = AsXmlUtils.getAttribute(element, "data-type");
    // An empty data-type attribute stores 0; any other value is converted by
    // AsField.stringToFieldType.
    setDataType((dataTypeString.length() > 0) ? AsField.stringToFieldType(dataTypeString) :
                0);

    // get operands
    status |= m_operands.fromElement(element, AsOperand.class.getName());

    return(status);
  }

  public void toElement(Document doc, Element element)
  {
    // id, class and method are written only when non-empty. data-type is always written, using the
    // same AsField name mapping that fromElement reads back.
    super.toElement(doc, element);

    if (m_id.length() > 0)
    {
      AsXmlUtils.setAttribute(element, "id", m_id);
    }

    if (m_class.length() > 0)
    {
      AsXmlUtils.setAttribute(element, "class", m_class);
    }

    if (m_method.length() > 0)
    {
      AsXmlUtils.setAttribute(element, "method", m_method);
    }

    AsXmlUtils.setAttribute(element, "data-type", AsField.fieldTypeToString(getDataType()));

    // The operand list writes itself into the same element after this node's attributes.
    m_operands.toXml(doc, element);
  }
  
 @Deprecated
  public String fixTypeToString(int fixType)
  {
    // For example, 1 gives "in", while 2 or any larger value gives "pre".
    return(fixType < fixTypeStrings.length ? fixTypeStrings[fixType] : fixTypeStrings[0]);
  }


 @Deprecated
  public int stringToFixType(String fixTypeString)
  {
    // Matching ignores case: "IN" gives 1, "Pre" gives 0, and anything unmatched, null included,
    // gives PRE_FIX.
    int count = fixTypeStrings.length;

    for (int i = 0; i < count; i += 1)
    {
      if (fixTypeStrings[i].equalsIgnoreCase(fixTypeString))
      {
        return(i);
      }
    }

    return(FIX_TYPE.PRE_FIX);
  }

  public boolean equals(Object that)
  {
    if (that instanceof AsExp)
    {
      // Any argument that is not an AsExp, null included, is unequal; an AsExp goes to the typed
      // overload.
      return(this.equals((AsExp)that));
    }
    return(false);
  }

  public boolean equals(AsExp that)
  {
    // Two expressions are equal when data type, class, method and operand count match and each
    // pair of operands at the same index is equal, checked from the last index down. m_id and
    // inherited state are not compared.
    if (that != null &&
        m_dataType == that.m_dataType &&
        (m_class == that.m_class || (m_class != null && m_class.equals(that.m_class))) &&
        (m_method == that.m_method || (m_method != null && m_method.equals(that.m_method))) &&
        (m_operands == that.m_operands || (m_operands != null && that.m_operands != null &&
                                           m_operands.getCount() == that.m_operands.getCount())))
    {
      for (int iOperand = m_operands.getCount(); iOperand-- > 0;)
      {
        if (!m_operands.get(iOperand).equals(that.m_operands.get(iOperand)))
        {
          return(false);
        }
      }
      return(true);
    }
    else
    {
      return(false);
    }
  }

  public String toString()
  {
    // Builds "class.method( op0, op1)" from the operands' own toString. Class MathFunctions,
    // method add and two operands give "MathFunctions.add( X, Y)". An empty class still adds the
    // dot, so an expression with no class and no operands gives ".add( )".
    StringBuilder builder = new StringBuilder();

    if (m_class != null)
    {
      builder.append(m_class);
      builder.append('.');
    }

    if (m_method != null)
    {
      builder.append(m_method);
    }

    if (m_operands != null)
    {
      builder.append("( ");

      for (int iOperand = 0; iOperand < m_operands.getCount(); iOperand += 1)
      {
        if (iOperand > 0)
        {
          builder.append(", ");
        }
        builder.append(m_operands.get(iOperand));
      }

      builder.append(')');
    }

    return(builder.toString());
  }

  /**
   * For testing, of course!
   */
  public static void main(String[] args)
  {
    // Builds MathFunctions.add over a field reference and the constant "9.9", clones it, and
    // prints the clone only when equals finds the two equal, which exercises clone, equals and
    // toString together.
    AsExp exp1 = new AsExp();
    exp1.setExpClass(AsExp.CLASS_MATHFUNCTIONS);
    exp1.setMethod(METHOD.ADD);
    RepClass myObject = new RepClass();
    myObject.setName("My Object");
    exp1.add(new AsOperand(new AsFieldReference("My Field", myObject)));
    exp1.add(new AsOperand(new AsConstant("9.9")));

    AsExp exp2 = (AsExp)exp1.clone();

    if (exp1.equals(exp2))
    {
      System.out.println(exp2.toString());
    }
  }
}
