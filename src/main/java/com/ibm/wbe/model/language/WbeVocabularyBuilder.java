/*
 * Builds a rule vocabulary from an asset container's events, actions, business object classes,
 * named constants and filters, using an IlrBOMVocabularyBuilder for the instance's locale.
 * generateVocabulary runs the five process steps in turn, and each step first registers a
 * label-less proxy concept and then adds instances or phrases under it for assets that have a name
 * verbalization. Action and synthetic event bundles also get an invoke method phrase whose
 * fire-verb placeholders are renumbered against a reference list of parameter names, which
 * setOldParams can register per bundle GUID beforehand. Array variables for classes that can have
 * several instances are gathered in instance state while classes are processed and are attached to
 * the vocabulary at the end.
 */
package com.ibm.wbe.model.language;

import com.ibm.rules.brl.bel.BELHelper;
import com.ibm.wbe.bel.VerbalizationUtil;
import com.ibm.wbe.common.AsException;
import com.ibm.wbe.common.GUID;
import com.ibm.wbe.model.AsArgument;
import com.ibm.wbe.model.AsAssetContainer;
import com.ibm.wbe.model.AsField;
import com.ibm.wbe.model.AsObject;
import com.ibm.wbe.model.AsObjectList;
import com.ibm.wbe.model.RepActionBundle;
import com.ibm.wbe.model.RepBundle;
import com.ibm.wbe.model.RepClass;
import com.ibm.wbe.model.RepConstant;
import com.ibm.wbe.model.RepEventBundle;
import com.ibm.wbe.model.RepFilter;

import ilog.rules.brl.brldf.IlrBRLHelper;
import ilog.rules.brl.semantic.IlrBRLLanguageVariable;
import ilog.rules.vocabulary.model.IlrCardinality;
import ilog.rules.vocabulary.model.IlrConcept;
import ilog.rules.vocabulary.model.IlrGender;
import ilog.rules.vocabulary.model.IlrRole;
import ilog.rules.vocabulary.model.IlrSentence;
import ilog.rules.vocabulary.model.IlrVocabulary;
import ilog.rules.vocabulary.model.bom.IlrBOMVocabularyBuilder;
import ilog.rules.vocabulary.model.helper.IlrVocabularyHelper;
import ilog.rules.vocabulary.verbalization.IlrArticle;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Builds the vocabulary for an asset container.
 */

public class WbeVocabularyBuilder
{
  /**
   * Locale used for the builder and for every verbalization, plural, gender and article lookup on
   * assets.
   */
  private final Locale locale;

  /**
   * Filled by processBusinessObjects with one multiple-cardinality variable per class that is not
   * scalar, then attached by generateVocabulary.
   */
  private final List<IlrBRLLanguageVariable> _arrayVariables;

  // keep info about fire-verbalizations as originally defined for the
  // associated action bundle (old parameters)
  private Hashtable<GUID, ArrayList<String>> oldParamTable = new Hashtable<GUID, ArrayList<String>>();

  /**
   * Defaults to US English verbalizations.
   */
  public WbeVocabularyBuilder()
  {
    this(Locale.US);
  }

  public WbeVocabularyBuilder(Locale locale)
  {
    this.locale = locale;
    _arrayVariables = new ArrayList<IlrBRLLanguageVariable>();
  }

  /**
   * Updates the mapping between an action bundle and the parameter names of its fire-verb.
   * The mapping is used by addActionInvocation to know which arguments (in the original definition of the fire-verb)
   * must keep their order.
   * @param bundleGuid
   * @param fireVerb
   */
  public void setOldParams(GUID bundleGuid, String fireVerb)
  {
    // Replaces any earlier entry for the bundle with the names parsed from the fire verb, e.g.
    // "notify {string,customer} of {int,count}" stores [customer, count]; addActionInvocation
    // later extends this same stored list in place when a new fire verb brings extra parameters.
    this.oldParamTable.put(bundleGuid, getParamNames(fireVerb));
  }

  public Locale getLocale()
  {
    return locale;
  }

  public IlrVocabulary generateVocabulary(AsAssetContainer container)
  {
    // A fresh builder per call, so vocabulary content comes only from this container; the language
    // variables in _arrayVariables are the instance state that is reused.
    IlrBOMVocabularyBuilder builder = new IlrBOMVocabularyBuilder(this.locale);
    processEvents(container, builder);
    processActions(container, builder);
    processBusinessObjects(container, builder);
    processNamedConstants(container, builder);
    processFilters(container, builder);
    IlrVocabulary vocabulary = builder.getUserVocabulary();
    // Runs after processBusinessObjects, so the list holds the array variables it just created.
    IlrBRLHelper.setLanguageVariables(vocabulary, _arrayVariables);
    return vocabulary;
  }

  // ---------------------------------------------------------------------------
  // Events
  // ---------------------------------------------------------------------------

  private void processEvents(AsAssetContainer container, IlrBOMVocabularyBuilder builder)
  {
    // Every event with a verbalization becomes an instance of this concept; the proxy is added
    // with no label.
    createConceptProxy(builder, "bel_concepts.event");
    Iterator<?> eventIterator = container.eventBundleIterator();
    while (eventIterator.hasNext())
    {
      RepEventBundle event = (RepEventBundle) eventIterator.next();
      // Synthetic events are left out here; processActions turns them into fire bundles using
      // their base action bundle's arguments.
      if (!container.isSynthetic(event))
      {
        String name = event.getName();
        String vocId = VerbalizationUtil.toVocIdentifier(name);
        // Null when the event has no name verbalization for the locale, in which case the event is
        // skipped.
        IlrBOMVocabularyBuilder.Term term = createTerm(event, builder, false);
        if (term != null)
        {
          IlrBOMVocabularyBuilder.PropertyMap properties = readProperties(event, builder);
          addReferenceProperties(properties, event.getGUID().toString(), name, "Event-Bundle");
          builder.addConceptInstance("bel_concepts.event", vocId, term, properties);
        }
      }
    }
  }

  // ---------------------------------------------------------------------------
  // Actions and Events Definitions
  // ---------------------------------------------------------------------------

  private void processActions(AsAssetContainer container, IlrBOMVocabularyBuilder builder)
  {
    createConceptProxy(builder, "bel_concepts.action");
    Iterator<RepActionBundle> actionIteration = container.actionBundleIterator();
    while (actionIteration.hasNext())
    {
      RepActionBundle actionBundle = actionIteration.next();
      // Bundles that serve as the base of a synthetic event are skipped here.
      if (!container.isSyntheticBase(actionBundle))
      {
        try
        {
          // On an AsException the stack trace is printed and only this bundle is skipped; the loop
          // goes on with the next one.
          addActionInvocation(container, builder, actionBundle, container.getAggregatedArgumentList(actionBundle));
        }
        catch (AsException xx)
        {
          xx.printStackTrace();
        }
      }
    }
    Iterator<RepEventBundle> eventIteration = container.eventBundleIterator();
    while (eventIteration.hasNext())
    {
      RepEventBundle eventBundle = eventIteration.next();
      if (container.isSynthetic(eventBundle))
      {
        try
        {
          // A synthetic event takes its parameter list from the action bundle it is based on,
          // looked up by the base asset's GUID.
          RepActionBundle actionBundle = container.getActionBundle(eventBundle.getBaseAsset().getGUID());
          addActionInvocation(container, builder, eventBundle, container.getAggregatedArgumentList(actionBundle));
        }
        catch (AsException xx)
        {
          xx.printStackTrace();
        }
      }
    }
  }

  /**
   * Adds the bundle as an instance of the action concept and, when it has a non-empty fire
   * verbalization, a void method phrase named "invoke_" plus its vocabulary id whose placeholders
   * and parameter types follow the reference list of parameter names.
   */
  private void addActionInvocation(AsAssetContainer container, IlrBOMVocabularyBuilder builder, RepBundle fireBundle, AsObjectList paramList)
  {
    String vocId = VerbalizationUtil.toVocIdentifier(fireBundle.getName());
    IlrBOMVocabularyBuilder.Term term = createTerm(fireBundle, builder, false);
    if (term != null)
    {
      IlrBOMVocabularyBuilder.PropertyMap properties = readProperties(fireBundle, builder);
      // A result bundle is tagged as an event bundle, any other as an action bundle.
      addReferenceProperties(properties, fireBundle.getGUID().toString(), fireBundle.getName(), (fireBundle.isResult()) ? "Event-Bundle" : "Action-Bundle");
      builder.addConceptInstance("bel_concepts.action", vocId, term, properties);
      String fireVerb = fireBundle.getFireVerbalization(locale);
      if ((fireVerb != null) && (fireVerb.isEmpty() == false))
      {
        ArrayList<String> oldParamNames = oldParamTable.get(fireBundle.getGUID());
        // With nothing registered, an empty list is used and processFireVerb fills it with this
        // fire verb's own parameter order.
        if (null == oldParamNames)
        {
          oldParamNames = new ArrayList<String>();
        }

        ArrayList<String> newParamNames = new ArrayList<String>();
        StringBuffer fixedFireVerb = new StringBuffer();
        // rewrite each "{type,name}" placeholder of the fire verbalization as "{index,name}"
        processFireVerb(fireVerb, newParamNames, oldParamNames, fixedFireVerb);
        // Parameter types follow the order of names in the reference list, matching the placeholder
        // indexes.
        ArrayList<String> paramTypes = getParametersTypes(paramList, oldParamNames);
        // Parameter types and placeholder indexes both come from oldParamNames, so position i in
        // the signature is the parameter written as {i,name} in the fixed sentence.
        IlrBOMVocabularyBuilder.MethodSignature sig = new IlrBOMVocabularyBuilder.MethodSignature("invoke_" + vocId, "void", paramTypes, null, null, true);
        IlrSentence sentence = builder.addMethodPhrase("bel_concepts.action", sig, fixedFireVerb.toString(), null, properties);

        // attach to the sentence the reference list of the fire-verb parameter names
        if (!oldParamNames.isEmpty())
        {
          // The reference list is attached only when the fire verb had placeholders.
          sentence.setProperty("WbeActionArgs", oldParamNames);
        }
        sentence.setProperty("Family.Icon", "ActionIcon");
      }
    }
  }

  // rewrite each "{type,name}" placeholder of the fire verbalization as "{index,name}"
  private void processFireVerb(String fireVerb, ArrayList<String> newParamNames, ArrayList<String> oldParamNames, StringBuffer fixedFireVerb)
  {
    // Splits the verb at braces, renumbers each placeholder and appends all other text unchanged,
    // filling newParamNames with names in order of appearance and extending oldParamNames as
    // needed.
    if (fireVerb != null)
    {
      int oldParamNamesSize = oldParamNames.size();
      // New names absent from the reference list are numbered from its previous size upward.
      int extraParamIndex = oldParamNamesSize;     
      ArrayList<String> tokens = AsAssetContainer.splitAtBraces(fireVerb);
      for (String token : tokens)
      {
        // Only tokens that start with "{" and end with "}" are treated as placeholders.
        if (token.charAt(0) == '{' && token.charAt(token.length() - 1) == '}')
        {
          StringBuffer pNameBuff = new StringBuffer();
          boolean foundComma = false;
          // The text before the first comma (the type) is dropped; characters after it, excluding
          // braces and further commas, form the name, so "{int, count}" yields "count" after
          // trimming.
          for (char c : token.toCharArray())
          {
            if (c == ',')
            {
              foundComma = true;
            }
            else if (c != '{' && c != '}' && foundComma)
            {
              pNameBuff.append(c);
            }
          }
          // default index: the position of the parameter in the current fire-verb
          int index = newParamNames.size(); 
          String pName = pNameBuff.toString().trim();
          // store the parameter name in the list of parameters related to the current fire-verb
          newParamNames.add(pName);
          // Example with reference [a, b] and verb "{x,b} then {y,c}": b keeps index 1, c is
          // missing so it gets 2 and is appended, giving "{1,b} then {2,c}" and reference [a, b,
          // c].
          if (oldParamNamesSize > 0)
          {
            // when there is a previous list of params for this fire-verb, a parameter already in it keeps its position there
            index = oldParamNames.indexOf(pName);
            // a parameter not in the previous list gets the next index after the previous params,
            // in order of its occurrence in the new fire-verb, and joins the list at that index
            if (index < 0)
            {
              index = extraParamIndex++;
              oldParamNames.add(pName);
            }
          }
          fixedFireVerb.append('{').append(index).append(',').append(pName).append('}');
        }
        else
        {
          fixedFireVerb.append(token);
        }
      }
      // without a previous list of params, the parameters of this fire-verb become the reference list
      if (oldParamNamesSize == 0)
      {
        // Example with an empty reference and verb "{x,b} then {y,c}": indexes are 0 and 1 by
        // position and the reference becomes [b, c].
        oldParamNames.addAll(newParamNames);
      }
    }
  }

  /**
   * Scans character by character: "{" opens a placeholder, a comma inside one starts a fresh name
   * buffer, and "}" adds the trimmed buffer and closes it, so "{string, name}" yields "name"; a
   * null verb yields an empty list.
   */
  public static ArrayList<String> getParamNames(String fireVerb)
  {
    ArrayList<String> resultList = new ArrayList<String>();
    if (fireVerb != null)
    {
      StringBuffer pName = null;
      boolean foundOpenBracket = false;
      for (char c : fireVerb.toCharArray())
      {
        if (c == '{')
        {
          foundOpenBracket = true;
        }
        else if (c == ',')
        {
          if (foundOpenBracket)
          {
            pName = new StringBuffer();
          }
        }
        else if (c == '}')
        {
          resultList.add(pName.toString().trim());
          pName = null;
          foundOpenBracket = false;
        }
        else
        {
          if (pName != null)
          {
            pName.append(c);
          }
        }
      }
    }
    return resultList;
  }

  // ---------------------------------------------------------------------------
  // Business objects
  // ---------------------------------------------------------------------------

  private void processBusinessObjects(AsAssetContainer container, IlrBOMVocabularyBuilder builder)
  {
    // Iterates on all class definitions.
    Iterator<?> classIterator = container.classIterator();
    while (classIterator.hasNext())
    {
      RepClass clazz = (RepClass) classIterator.next();

      // Classes without a name verbalization are skipped with all their fields and get no array
      // variable.
      IlrBOMVocabularyBuilder.Term classTerm = createTerm(clazz, builder, false);
      if (classTerm == null)
      {
        // only import classes that have a verbalization
        continue;
      }
      String className = clazz.getName();
      // Creates a name for the concept describing the class.
      String classConceptId = "bel.businessObjects." + VerbalizationUtil.toVocIdentifier(className);
      String classId = clazz.getGUID().toString();

      // Adds a new concept to the vocabulary.
      IlrBOMVocabularyBuilder.PropertyMap properties = readProperties(clazz, builder);
      addReferenceProperties(properties, classId, className, "Class");
      // Adds "scalar", "array" or "undetermined" according to the class's occurrence bounds and
      // scope.
      addOccurrencesProperties(properties, clazz);

      properties.addProperty("Family.Variable.Icon", "BusinessObjectIcon");
      // Classes that are not arrays, including undetermined ones, are flagged for an automatic
      // variable.
      if (!isObjectDefinedAsArray(clazz))
      {
        properties.addProperty("automaticVariable", "true");
      }
      IlrConcept classConcept = builder.addConcept(classConceptId, classTerm, null, null, properties);

      // Iterates on all field definitions.
      Iterator<?> fieldIterator = clazz.fieldIterator();
      while (fieldIterator.hasNext())
      {
        AsField field = (AsField) fieldIterator.next();
        String fieldName = field.getName();
        String vocId = VerbalizationUtil.toVocIdentifier(fieldName);
        // Adds a new sentence to the vocabulary.
        String getterTemplate = field.getNameVerbalization(locale);
        // Fields without a name verbalization get no getter phrase.
        if (getterTemplate != null)
        {
          properties = readProperties(field, builder);
          // The field's reference id is the owning class GUID, paired with the field name and type
          // "Class".
          addReferenceProperties(properties, classId, fieldName, "Class");
          properties.addProperty("Family.Icon", "FieldIcon");
          String fieldType = VerbalizationUtil.toDataTypeConceptId(field.getDataType());
          IlrSentence sentence = builder.addAttributeGetterPhrase(classConceptId, vocId, fieldType, null, getterTemplate, null, properties);
          // Adds a term for the subject role of the sentence.
          IlrRole role = IlrVocabularyHelper.getSubjectRole(sentence);
          // The subject role's label also becomes a term, given the field's plural, gender and
          // articles.
          if (role != null)
          {
            IlrBOMVocabularyBuilder.Term fieldTerm = builder.createTerm(role.getLabel());
            readTermProperties(field, fieldTerm);
            builder.addTerm(fieldTerm);
          }
        }
      }
      // A class that is neither scalar nor array gets both the automatic variable flag and an
      // array variable.
      if (!isObjectDefinedAsScalar(clazz))
      {
        // the following will generate variables englobing all object instances e.g. "all the applications"
        String varName = BELHelper.getArrayVariableName(classConcept);
        IlrBRLLanguageVariable var = new IlrBRLLanguageVariable(varName, classConcept, IlrCardinality.MULTIPLE_LITERAL);
        // label the variable with the term of this business object
        var.setLabel(classConcept.getLabel());

        // The variable is verbalized with a definite article over its plural, as in "all the
        // applications".
        var.setDefaultArticle(IlrArticle.DEFINITE_ARTICLE);
        _arrayVariables.add(var);
      }
    }
  }

  // ---------------------------------------------------------------------------
  // Helper methods
  // ---------------------------------------------------------------------------

  private IlrConcept createConceptProxy(IlrBOMVocabularyBuilder builder, String conceptIdentifier)
  {
    // Added with no term or properties and then stripped of its label, so it only serves as the
    // parent concept of instances and phrases.
    IlrConcept concept = builder.addConcept(conceptIdentifier, null, null, null, null);
    concept.setLabel(null);
    return concept;
  }

  private IlrBOMVocabularyBuilder.PropertyMap readProperties(AsObject asset, IlrBOMVocabularyBuilder builder)
  {
    IlrBOMVocabularyBuilder.PropertyMap properties = new IlrBOMVocabularyBuilder.PropertyMap();
    // The asset description, when present, becomes the "documentation" property; otherwise the map
    // starts empty.
    if (asset.getDescription() != null)
    {
      properties.addProperty("documentation", asset.getDescription());
    }
    return properties;
  }

  private static void addReferenceProperties(IlrBOMVocabularyBuilder.PropertyMap properties, String id, String name, String type)
  {
    properties.addProperty("WbeRefId", id);
    properties.addProperty("WbeRefName", name);
    properties.addProperty("WbeRefType", type);
  }

  /**
   * One type per name, in the order of paramNames; a name with no matching argument in paramList
   * gets the type id for data type 0.
   */
  private static ArrayList<String> getParametersTypes(AsObjectList paramList, ArrayList<String> paramNames)
  {
    ArrayList<String> paramTypes = new ArrayList<String>();
    for (String pName : paramNames)
    {
      AsArgument arg = (AsArgument) paramList.get(pName);
      int dataType = 0;
      if (arg != null)
      {
        dataType = arg.getDataType();
      }
      paramTypes.add(VerbalizationUtil.toDataTypeConceptId(dataType));
    }
    return paramTypes;
  }

  private boolean isObjectDefinedAsScalar(RepClass bo)
  {
    // Scalar when at most one instance is allowed or the scope is a single stream.
    if ((bo.getMaxOccurs() == 1) || (bo.getScope() == RepClass.Scope.STREAM_SINGLE))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  private boolean isObjectDefinedAsArray(RepClass bo)
  {
    // Array when more than one instance is required or the scope is a stream array.
    if (bo.getMinOccurs() > 1 || bo.getScope() == RepClass.Scope.STREAM_ARRAY)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  private void addOccurrencesProperties(IlrBOMVocabularyBuilder.PropertyMap properties, RepClass bo)
  {
    String value = "undetermined";
    // Scalar is checked first, so a class matching both tests is reported as scalar.
    if (isObjectDefinedAsScalar(bo))
    {
      value = "scalar";
    }
    else if (isObjectDefinedAsArray(bo))
    {
      value = "array";
    }
    properties.addProperty("occurrences", value);
  }

  // ---------------------------------------------------------------------------
  // Named constants
  // ---------------------------------------------------------------------------

  private void processNamedConstants(AsAssetContainer container, IlrBOMVocabularyBuilder builder)
  {
    createConceptProxy(builder, "bel_concepts.constants");
    Iterator<?> constantIterator = container.constantIterator();
    while (constantIterator.hasNext())
    {
      RepConstant constant = (RepConstant) constantIterator.next();
      String constantName = constant.getName();
      String vocId = VerbalizationUtil.toVocIdentifier(constantName);
      String constantLabel = constant.getNameVerbalization(locale);
      // Constants lacking a label for the locale are skipped; others become attribute getters on
      // the constants proxy concept.
      if (constantLabel != null)
      {
        String constantType = VerbalizationUtil.toDataTypeConceptId(constant.getDataType());
        IlrBOMVocabularyBuilder.PropertyMap properties = readProperties(constant, builder);
        // mark the sentence as being about a constant
        properties.addProperty("Style", "constant");
        addReferenceProperties(properties, constant.getGUID().toString(), constantName, "Named-Constant");
        properties.addProperty("Family.Icon", "NamedConstantIcon");
        builder.addAttributeGetterPhrase("bel_concepts.constants", vocId, constantType, null, constantLabel, null, properties);
      }
    }
  }

  // ---------------------------------------------------------------------------
  // Filters
  // ---------------------------------------------------------------------------

  private void processFilters(AsAssetContainer container, IlrBOMVocabularyBuilder builder)
  {
    // Filters with a name verbalization become instances of this proxy concept, tagged with
    // reference type "Filter".
    createConceptProxy(builder, "bel_concepts.filter");
    Iterator<?> filterIterator = container.filterIterator();
    while (filterIterator.hasNext())
    {
      RepFilter filter = (RepFilter) filterIterator.next();
      String name = filter.getName();
      String vocId = VerbalizationUtil.toVocIdentifier(name);
      IlrBOMVocabularyBuilder.Term term = createTerm(filter, builder, false);
      if (term != null)
      {
        IlrBOMVocabularyBuilder.PropertyMap properties = readProperties(filter, builder);
        addReferenceProperties(properties, filter.getGUID().toString(), name, "Filter");
        builder.addConceptInstance("bel_concepts.filter", vocId, term, properties);
      }
    }
  }

  // ---------------------------------------------------------------------------
  // Terms
  // ---------------------------------------------------------------------------

  private IlrBOMVocabularyBuilder.Term createTerm(AsObject asset, IlrBOMVocabularyBuilder builder, boolean createDefault)
  {
    // Every call in this class passes createDefault as false, so an asset without a name
    // verbalization yields null and callers skip it.
    String termLabel = asset.getNameVerbalization(locale);
    if (termLabel != null)
    {
      IlrBOMVocabularyBuilder.Term term = builder.createTerm(termLabel);
      readTermProperties(asset, term);
      return term;
    }
    return (createDefault ? builder.createTerm(asset.getName()) : null);
  }

  private void readTermProperties(AsObject asset, IlrBOMVocabularyBuilder.Term term)
  {
    String value = asset.getNamePluralVerbalization(locale);
    // The plural is set only when non-empty, while the articles below are set whenever they are
    // non-null.
    if ((value != null) && (value.length() > 0))
    {
      term.setPluralLabel(value);
    }
    IlrGender gender = null;
    String gName = asset.getNameVerbalizationGender(locale);
    if (gName != null)
    {
      // The gender name is matched against the library's literal names; any other non-null value
      // maps to unspecified.
      if (gName.equals(IlrGender.MALE_LITERAL.getName()))
      {
        gender = IlrGender.MALE_LITERAL;
      }
      else if (gName.equals(IlrGender.FEMALE_LITERAL.getName()))
      {
        gender = IlrGender.FEMALE_LITERAL;
      }
      else if (gName.equals(IlrGender.NEUTRAL_LITERAL.getName()))
      {
        gender = IlrGender.NEUTRAL_LITERAL;
      }
      else
      {
        gender = IlrGender.UNSPECIFIED_LITERAL;
      }
      term.setGender(gender);
    }
    value = asset.getNamePluralDefiniteArticle(locale);
    if (value != null)
    {
      term.setDefinitePluralArticle(value);
    }
    value = asset.getNameSingularDefiniteArticle(locale);
    if (value != null)
    {
      term.setDefiniteArticle(value);
    }
    value = asset.getNamePluralIndefiniteArticle(locale);
    if (value != null)
    {
      term.setIndefinitePluralArticle(value);
    }
    value = asset.getNameSingularIndefiniteArticle(locale);
    if (value != null)
    {
      term.setIndefiniteArticle(value);
    }
  }
}
