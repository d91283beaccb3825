/*
 * Holds string constants that serve as message keys, plus the base name of the string bundle they
 * belong to. Each key's value is identical to its constant's identifier, so the lookup key can be
 * read straight from the code. The class has only static final fields and no methods, so it keeps
 * no state and needs no call order.
 */
package com.ibm.wbe.model;

/**
 * This class stores all of the static string variables used in WbeModel.
 * These strings should be used when creating text variables because of
 * the need for language portability.
 */
public class StringConstants
{
  /**
   * Dotted base name of the string bundle; the other constants are keys, not text, and must be
   * resolved against this bundle to get readable words.
   */
  public static final String STRINGS_BUNDLE_NAME        = "com.ibm.wbe.model.strings"; //$NON-NLS-1$
  
  /**
   * The //$NON-NLS-1$ marker tells Eclipse's string externalization check that this literal is a
   * key and needs no translation; lines without it behave the same at run time.
   */
  public static final String ACTION_PACKET_DEF_LOG_INFO = "ACTION_PACKET_DEF_LOG_INFO"; //$NON-NLS-1$
  
  public static final String ACTION_WITH_PARAMETERS     = "ACTION_WITH_PARAMETERS"; //$NON-NLS-1$
  
  /**
   * Key for the name of the logical AND expression.
   */
  public static final String EXP_NAME_AND               = "EXP_NAME_AND"; //$NON-NLS-1$
  
  /**
   * Keys for field type names, one per type, plus an entry for an unspecified type.
   */
  public static final String FIELDTYPE_BOOLEAN          = "FIELDTYPE_BOOLEAN";
  public static final String FIELDTYPE_DATETIME         = "FIELDTYPE_DATETIME";
  public static final String FIELDTYPE_INTEGER          = "FIELDTYPE_INTEGER";
  public static final String FIELDTYPE_REAL             = "FIELDTYPE_REAL";
  public static final String FIELDTYPE_STRING           = "FIELDTYPE_STRING";
  public static final String FIELDTYPE_UNSPECIFIED      = "FIELDTYPE_UNSPECIFIED";

  
  /**
   * Description keys for the global fields event name, fire time and process time.
   */
  public static final String GLOBAL_FIELD_DESCRIPTION_EVENTNAME = "GLOBAL_FIELD_DESCRIPTION_EVENTNAME"; //$NON-NLS-1$
  
  public static final String GLOBAL_FIELD_DESCRIPTION_FIRETIME = "GLOBAL_FIELD_DESCRIPTION_FIRETIME"; //$NON-NLS-1$
  
  public static final String GLOBAL_FIELD_DESCRIPTION_PROCESSTIME = "GLOBAL_FIELD_DESCRIPTION_PROCESSTIME"; //$NON-NLS-1$
  
  /**
   * The LOCATION_ keys form one group, running from connect to verbalization.
   */
  public static final String LOCATION_CONNECT           = "LOCATION_CONNECT"; //$NON-NLS-1$
  
  public static final String LOCATION_CONSTRUCTOR       = "LOCATION_CONSTRUCTOR"; //$NON-NLS-1$
  
  public static final String LOCATION_CONTENT           = "LOCATION_CONTENT"; //$NON-NLS-1$
  
  public static final String LOCATION_FIELD             = "LOCATION_FIELD"; //$NON-NLS-1$
  
  public static final String LOCATION_GENERAL           = "LOCATION_GENERAL"; //$NON-NLS-1$
  
  public static final String LOCATION_OBJECT            = "LOCATION_OBJECT"; //$NON-NLS-1$
  
  public static final String LOCATION_REFERENCES        = "LOCATION_REFERENCES"; //$NON-NLS-1$
  
  public static final String LOCATION_VERBALIZATION     = "LOCATION_VERBALIZATION"; //$NON-NLS-1$
    
  public static final String PACKET_DEF_LOG_INFO        = "PACKET_DEF_LOG_INFO"; //$NON-NLS-1$
  
  public static final String PROBLEM_WITH_ID            = "PROBLEM_WITH_ID"; //$NON-NLS-1$
  
  /**
   * Description keys for the system fields count, event index and index.
   */
  public static final String SYSTEM_FIELD_DESCRIPTION_COUNT = "SYSTEM_FIELD_DESCRIPTION_COUNT"; //$NON-NLS-1$
  
  public static final String SYSTEM_FIELD_DESCRIPTION_EVENTINDEX = "SYSTEM_FIELD_DESCRIPTION_EVENTINDEX"; //$NON-NLS-1$
  
  public static final String SYSTEM_FIELD_DESCRIPTION_INDEX = "SYSTEM_FIELD_DESCRIPTION_INDEX"; //$NON-NLS-1$
  

  
  
    /**
     * Keys for singular and plural type names, as in TO_STRING_RULE and TO_STRING_RULES; none of
     * the keys from here to the end carry the NON-NLS marker.
     */
    public static final String TO_STRING_ACTION          = "TO_STRING_ACTION";
    public static final String TO_STRING_ACTION_BUNDLE   = "TO_STRING_ACTION_BUNDLE";
    public static final String TO_STRING_ACTION_BUNDLES  = "TO_STRING_ACTION_BUNDLES";
    public static final String TO_STRING_ACTIONS         = "TO_STRING_ACTIONS";
    public static final String TO_STRING_CHART           = "TO_STRING_CHART";
    public static final String TO_STRING_CHART_CLUSTER   = "TO_STRING_CHART_CLUSTER";
    public static final String TO_STRING_CHARTS          = "TO_STRING_CHARTS";
    public static final String TO_STRING_CLASS           = "TO_STRING_CLASS";
    public static final String TO_STRING_CLASSES         = "TO_STRING_CLASSES";
    public static final String TO_STRING_CONSTANT        = "TO_STRING_CONSTANT";
    public static final String TO_STRING_CONSTANTS       = "TO_STRING_CONSTANTS";
    public static final String TO_STRING_DEFINITION      = "TO_STRING_DEFINITION";
    public static final String TO_STRING_DEFINITIONS     = "TO_STRING_DEFINITIONS";
    public static final String TO_STRING_EVENT           = "TO_STRING_EVENT";
    public static final String TO_STRING_EVENT_BUNDLE    = "TO_STRING_EVENT_BUNDLE";
    public static final String TO_STRING_EVENT_BUNDLES   = "TO_STRING_EVENT_BUNDLES";
    public static final String TO_STRING_EVENTS          = "TO_STRING_EVENTS";
    public static final String TO_STRING_FILE            = "TO_STRING_FILE";
    public static final String TO_STRING_FILES           = "TO_STRING_FILES";
    public static final String TO_STRING_FILTER          = "TO_STRING_FILTER";
    public static final String TO_STRING_FILTERS         = "TO_STRING_FILTERS";
    public static final String TO_STRING_PROCESS         = "TO_STRING_PROCESS";
    public static final String TO_STRING_PROCESSES       = "TO_STRING_PROCESSES";
    public static final String TO_STRING_RULE            = "TO_STRING_RULE";
    public static final String TO_STRING_RULES           = "TO_STRING_RULES";
    public static final String TO_STRING_SOURCES         = "TO_STRING_SOURCES";
    public static final String TO_STRING_SRC             = "TO_STRING_SRC";
    /**
     * Key for a syntax tree that cannot be translated; it sits among the TO_STRING_ keys but has a
     * different prefix.
     */
    public static final String UNTRANSLATABLE_SYNTAX_TREE = "UNTRANSLATABLE_SYNTAX_TREE";
    /**
     * The rule group pair follows the same singular and plural pattern as the other TO_STRING_
     * keys.
     */
    public static final String TO_STRING_RULE_GROUP = "TO_STRING_RULE_GROUP"; 
    public static final String TO_STRING_RULE_GROUPS = "TO_STRING_RULE_GROUPS";
}
