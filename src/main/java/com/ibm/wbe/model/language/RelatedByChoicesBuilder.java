package com.ibm.wbe.model.language;

import com.ibm.icu.text.Collator;
import com.ibm.wbe.model.AsAssetContainer;
import com.ibm.wbe.model.AsFieldReference;
import com.ibm.wbe.model.AsReference;
import com.ibm.wbe.model.RepProcess;

import ilog.rules.vocabulary.model.IlrFactType;
import ilog.rules.vocabulary.model.IlrRole;
import ilog.rules.vocabulary.model.IlrSentence;
import ilog.rules.vocabulary.model.IlrSentenceCategory;
import ilog.rules.vocabulary.model.IlrSyntacticRole;
import ilog.rules.vocabulary.model.IlrVocabulary;
import ilog.rules.vocabulary.model.helper.IlrVocabularyHelper;
import ilog.rules.vocabulary.verbalization.IlrArticle;
import ilog.rules.vocabulary.verbalization.IlrSentenceProcessor;
import ilog.rules.vocabulary.verbalization.IlrSentenceProcessorException;
import ilog.rules.vocabulary.verbalization.IlrVerbalizationContext;
import ilog.rules.vocabulary.verbalization.IlrVerbalizer;
import ilog.rules.vocabulary.verbalization.IlrVerbalizerHelper;
import ilog.rules.vocabulary.verbalization.IlrVerbalizerRegistry;

import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * This class has a set of utility methods used by the DSL context providers to augument the query results
 * with related by information; the related by information is computed from sentences in the various vocabularies.
 */
public class RelatedByChoicesBuilder {

   /**
    * Collator for the default locale, so choices sort in locale-aware order rather than by raw
    * character codes.
    */
   private static Collator mCollator = Collator.getInstance();
   /**
    * Both arguments must be AsReference (compared by description) or both String; any other
    * pairing fails on the String cast.
    */
   static final Comparator relatedByOrder = new Comparator() {
      public int compare(Object obj1, Object obj2) {
         if ((obj1 instanceof AsReference) && (obj2 instanceof AsReference)) {
            return mCollator.compare(((AsReference)obj1).getDescription(),((AsReference)obj2).getDescription());
         }
         else {
            return mCollator.compare((String)obj1,(String)obj2);
         }
      }   
   };
   
   /**
    * Returns "" when no getter sentence matches both the field's GUID string and its field name.
    * The first match wins.
    */
   public static String getFieldReferenceVerbalization(IlrVocabulary voc, AsFieldReference fieldRef) {
      String retValue = "";
      List facTypes = voc.getFactTypes();
      Iterator ftIterator = facTypes.iterator();
      while (ftIterator.hasNext()) {
      
         IlrFactType ft = (IlrFactType)ftIterator.next();
         IlrRole role = ft.getHolderRole();
         
         // Only fact types held by a business object concept are considered.
         if ((role == null) || !(role.getConceptRef().startsWith("bel.businessObjects")) ) {
            continue;
         }
         
         List sentences = IlrVocabularyHelper.findSentencesForCategory(IlrSentenceCategory.GETTER_LITERAL, ft); // There is exactly 1 sentence of this type
         // Fact types without exactly one getter sentence are skipped rather than guessed from.
         if (sentences.size() != 1) {
            continue;
         }
         IlrSentence sentence = (IlrSentence) sentences.get(0);
         if ((fieldRef.getGUID().toString()).equals(sentence.getProperty("WbeRefId")) &&
             (fieldRef.getFieldName()).equals(sentence.getProperty("WbeRefName"))) {
            retValue = getChoiceVerbalization( sentence );
            break; // Should be only 1
         }   
      
      }
      return retValue;
   }
   

   
   /**
    * Builder of the list of vocabulary definition references to include in the related by choices
    */      
   public static ArrayList<AsReference> buildDefinitionChoices(AsAssetContainer assetContainer, java.util.Locale locale) {
      // Returns null when assetContainer is null, but an empty list when the container has no
      // processes.
      ArrayList<AsReference> contextDefinitionReferences = null;
      if (assetContainer != null) {
         contextDefinitionReferences = new ArrayList<AsReference>();
         Iterator it = assetContainer.processIterator();
         while (it.hasNext()) {
            RepProcess contextDefinition = (RepProcess) it.next();
            AsReference contextDefinitionRef = new AsReference(contextDefinition);
            contextDefinitionRef.setDescription(contextDefinition.getNameVerbalization(locale));
            // Processes with no name verbalization for this locale are left out of the choices.
            if (contextDefinitionRef.getDescription().length() > 0)
               contextDefinitionReferences.add(contextDefinitionRef);
         }
         Collections.sort(contextDefinitionReferences,relatedByOrder);
      }
      return contextDefinitionReferences;
   }
   
   /**
    * Builder of the verbalizations of a vocabulary; some of these verbalizations are converted at 
    * runtime to vocabulary references, some correspond to facts which activate a primary field 
    * 
    * @param vocabulary The vocabulary used to develop the verbalization template used for display
    * @param okList List of vocabulary references which are to be included in the verbalizations
    * @return vocabulary fields of the vocabulary in the specified vocabulary which match that reference list
    */
   @SuppressWarnings("unchecked")
   public static ArrayList<String> buildChoices(IlrVocabulary vocabulary, List<String> okList) {
      // Collect the verbalizations, each followed by '/'-delimited reference data
      ArrayList<String> choices = new ArrayList<String>();
   
      List facTypes = vocabulary.getFactTypes();
      Iterator ftIterator = facTypes.iterator();
      while (ftIterator.hasNext()) {
      
         IlrFactType ft = (IlrFactType)ftIterator.next();
         IlrRole role = ft.getHolderRole();
         
         if ((role == null) || !(role.getConceptRef().startsWith("bel.businessObjects")) ) {
            continue;
         }
         
         List sentences = IlrVocabularyHelper.findSentencesForCategory(IlrSentenceCategory.GETTER_LITERAL, ft); 
         // There is exactly 1 sentence of this type
         if (sentences.size() != 1) {
            continue;
         }
         
         IlrSentence sentence = (IlrSentence) sentences.get(0);
         // Keeps only sentences whose WbeRefId is in okList.
         if (!okList.contains(sentence.getProperty("WbeRefId"))) {
            continue;
         }
         
         String choice = getChoiceVerbalization( sentence );
   
         // Append the GUID and WbeNames
         choice = choice + '/' + sentence.getProperty("WbeRefId") + '/' +
         vocabulary.getConcept(role).getProperty("WbeRefName") + '/' +
         sentence.getProperty("WbeRefName");
         choices.add(choice); // This is not the formatted verbalization for display
      }
      Collections.sort(choices,relatedByOrder);
      return choices;
   }

  
   private static class ChoiceSentenceHandler extends IlrVerbalizerHelper.DefaultVerbalizerSentenceHandler{
      public ChoiceSentenceHandler(IlrVocabulary vocabulary, IlrVerbalizer verbalizer, Writer writer) {
         super(verbalizer, writer, false);
      }
      
      /**
       * Forces the definite article for every object role, since the context's article can change
       * between roles.
       */
      protected String getObjectRoleText(IlrSyntacticRole synRole, IlrVerbalizationContext context) {
         context.setArticle(IlrArticle.DEFINITE_ARTICLE);
         return super.getObjectRoleText(synRole, context);
      }
      
   }
   
   /**
    * Develops the verbalization of a sentence with DEFINITE_ARTICLE formatting; this method is used locally
    * @param sentence The sentence to be verbalized
    * @return the verbalization of the input sentence
    */
   public static String getChoiceVerbalization(IlrSentence sentence) {
   
      // The verbalizer is chosen by the sentence's own vocabulary locale, not by a caller locale.
      IlrVocabulary vocabulary = sentence.getVocabulary();
      IlrVerbalizer verbalizer = IlrVerbalizerRegistry.getDefault().getVerbalizer(vocabulary.getLocale());
      IlrVerbalizationContext ctx = new IlrVerbalizationContext(vocabulary);
      ctx.setArticle(IlrArticle.DEFINITE_ARTICLE);
      StringWriter writer = new StringWriter();
      ChoiceSentenceHandler handler = new ChoiceSentenceHandler(vocabulary,verbalizer,writer);
      IlrSentenceProcessor sentenceProcessor = new IlrSentenceProcessor(handler);
      
      try {
         sentenceProcessor.processSentence(sentence, ctx);
         return  writer.toString();
      }
      catch (IlrSentenceProcessorException e) {
         // Falls back to the raw text template when the sentence cannot be processed, so a choice
         // is still produced.
         return sentence.getTextTemplate();
      }
   }

}
