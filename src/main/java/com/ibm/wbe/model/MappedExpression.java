/*
 * Models how one field of a RepClass maps onto source tables and columns, and which expression
 * defines the mapped group that the field belongs to. Construction resets all state and then loads
 * it from the named field: the source GUID from its source reference, the group index from its
 * mapped group, the first mapped-expression definition (or a sibling's), and last its
 * comma-separated "table.column" mapping string. Fields with the same source GUID and the same
 * mapped group are treated as siblings; key terms, expression text and mapping strings are read
 * across siblings by scanning the RepClass field list. The nested iterators walk that field list
 * by mapped group, and the select and where variants filter the candidates through a shared
 * one-element lookahead. Call order matters because setSourceGUID clears the mapping list and the
 * expression type decides how mapping strings are parsed.
 */
package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.logger.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MappedExpression {
  /**
   * Passed to every entering/exiting trace call, so the FINER log shows which class each step
   * belongs to.
   */
  private static final String CLASS_NAME = MappedExpression.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME, "com.ibm.wbe.model.messages");
  /**
   * Prefix of a column-index expression: valueOfColumnIndexExpression(3) gives this text followed
   * by "3", and isColumnIndexExpression detects such values by this prefix alone.
   */
  protected static final String COLUMN_INDEX_PREFIX = "com.ibm.wbe.model.index=";

  /**
   * Handed on to every MappedExpression that the iterators and sibling lookups create, and used by
   * getSourceType to resolve the source GUID.
   */
  private AsAssetContainer m_assetContainer;
  /**
   * Stays null when no field name was given, the RepClass is null or the name is not found;
   * getFieldName then reports "".
   */
  private AsClassField m_classField;

  /**
   * One term of a MAPPED_KEYS expression: the field it names, the compare operator in front of it
   * and the option letters in square brackets.
   */
  public static class KeyInfo {
    private String m_fieldName;
    private String m_compare;
    private String m_options;

    /**
     * Every argument is trimmed, so a null argument throws NullPointerException.
     */
    public KeyInfo(String fieldName, String compare, String options) {
      m_fieldName = fieldName.trim();
      m_compare = compare.trim();
      m_options = options.trim();
    }

    /**
     * A null argument leaves all three fields null.
     */
    public KeyInfo(KeyInfo keyInfo) {
	    if ( keyInfo != null ) {
		    m_fieldName = keyInfo.m_fieldName;
		    m_compare = keyInfo.m_compare;
		    m_options = keyInfo.m_options;
	    }
    }

    public String getCompare() {
      return m_compare;
    }
    public String getFieldName() {
      return m_fieldName;
    }
    public String getOptions() {
      return m_options;
    }

    /**
     * The argument is trimmed but compared case-sensitively, unlike isFieldName, which ignores
     * case.
     */
    public boolean isCompare(String compare) {
      return m_compare.equals(compare.trim());
    }
    public boolean isFieldName(String fieldName) {
      return m_fieldName.equalsIgnoreCase(fieldName.trim());
    }
    /**
     * addKeyInfo stores only entries that pass this test, so a term with an empty operator or
     * field name never reaches the key list.
     */
    public boolean isKey() {
      return m_compare.length() > 0 && m_fieldName.length() > 0;
    }
    /**
     * Each option is one character anywhere in the options string; order carries no meaning.
     */
    public boolean isOption(char option) {
      return m_options.indexOf(option) >= 0;
    }

    public boolean setCompare(String compare) {
      if (isCompare(compare))
	return false;
      m_compare = compare.trim();
      return true;
    }
    /**
     * Clearing removes only the first occurrence and setting appends only when absent: with
     * options "ab", setOption('a', false) leaves "b", and then setOption('c', true) gives "bc";
     * both return false when nothing changed.
     */
    public boolean setOption(char option, boolean set) {
      if (!set) {
        int iOption = m_options.indexOf(option);
        if (iOption < 0)
          return false;
        m_options =
            m_options.substring(0, iOption) +
            m_options.substring(iOption + 1);
      }
      else {
        if (isOption(option))
          return false;
        m_options += option;
      }
      return true;
    }
    /**
     * Returns whether the trimmed value differs, so callers can OR the result with other setter
     * results to learn whether anything changed.
     */
    public boolean setOptions(String options) {
      if (m_options.equals(options.trim()))
	return false;
      m_options = options.trim();
      return true;
    }
    protected boolean setFieldName(String fieldName) {
      if (isFieldName(fieldName))
	return false;
      m_fieldName = fieldName.trim();
      return true;
    }
  }

  /**
   * One mapping entry: a table and a column, each held trimmed and never null because both setters
   * turn null into "".
   */
  public static class Mapping {
    private String m_column;
    private String m_table;

    /**
     * Table-only mapping; getMappingsString adds these for tables that siblings map but this field
     * does not.
     */
    protected Mapping(String table) {
      this(table, "");
    }
    /**
     * Both fields start out null, so the equality checks in the setters fail and both values are
     * always stored here.
     */
    protected Mapping(String table, String column) {
      setTable(table);
      setColumn(column);
    }
    protected Mapping(Mapping that) {
      m_table = that.m_table;
      m_column = that.m_column;
    }

    public String toString() {
      return "{" + m_table + ", " + m_column + "}";
    }

    /**
     * Exact, case-sensitive comparison of both parts, while the isMappedTo... lookups ignore case.
     */
    public boolean equals(Object other) {
      // Check for identity.
      return this == other ||
        other instanceof Mapping &&
        this.m_table.equals(((Mapping)other).m_table) &&
        this.m_column.equals(((Mapping)other).m_column);
    }
    
    /**
     * Uses only the column, which stays consistent with equals because equal mappings have equal
     * columns.
     */
    public int hashCode() 
    {
    	return m_column.hashCode();
    }
    
    public String getColumn() {
      return m_column;
    }
    public String getTable() {
      return m_table;
    }
    public boolean isColumnSpecified() {
      return getColumn().length() > 0;
    }
    /**
     * The argument is trimmed and compared ignoring case, so " t1 " matches a stored "T1"; a null
     * argument throws.
     */
    public boolean isMappedToTable(String table) {
      return m_table.equalsIgnoreCase(table.trim());
    }
    protected boolean isMappedToTableAndColumn(String table, String column) {
      return isMappedToTable(table) &&
          m_column.equalsIgnoreCase(column.trim());
    }
    public boolean isTableSpecified() {
      return getTable().length() > 0;
    }
    /**
     * Returns true only when the stored value changes; removeMapping clears a secondary entry's
     * column with setColumn("").
     */
    public boolean setColumn(String column) {
      column = (column == null) ? "" : column.trim();
      if (column.equals(m_column))
	return false;
      m_column = column;
      return true;
    }
    protected boolean setTable(String table) {
      table = (table == null) ? "" : table.trim();
      if (table.equals(m_table))
	return false;
      m_table = table;
      return true;
    }
  }

  /**
   * A null mapping, such as an out-of-range index passed through getMapping, yields "".
   */
  private static String makeTableColumn(Mapping mapping) {
	  final String METHOD_NAME="makeTableColumn";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, mapping);
    String result = (mapping == null) ? "" : makeTableColumn(mapping.getTable(), mapping.getColumn());
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, result);
	  return result;
  }
  /**
   * Joins with a dot only when both parts are present: ("T","C") gives "T.C", ("","C") gives "C"
   * and ("T","") gives "T".
   */
  private static String makeTableColumn(String table, String column) {
	  final String METHOD_NAME="makeTableColumn";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, new Object[] { table, column } );
    String result;
    if (table.length() == 0)
      result = column;
    else if (column.length() == 0)
      result = table;
    else
      result = table + '.' + column;
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, result);
	  return result;
  }

  public static String valueOfColumnIndexExpression(int idx) {
    return COLUMN_INDEX_PREFIX + idx;
  }
  protected static boolean isColumnIndexExpression(String value) {
    return value != null && value.startsWith(COLUMN_INDEX_PREFIX);
  }

  /**
   * Comma-joins the entries in list order, so an empty list gives "" and [T1.a, T2] gives
   * "T1.a,T2".
   */
  private static String toMappingString(List<Mapping> mappings) {
	  final String METHOD_NAME="toMappingString";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, mappings);
    StringBuilder result = new StringBuilder();
    for (Mapping mapping : mappings) {
      if (result.length() > 0)
	result.append(',');
      result.append(makeTableColumn(mapping));
    }
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, result);
	  return result.toString();
  }

  /**
   * Returns the text from start up to the next comma or the end; for "A.x,B.y" start 4 gives
   * "B.y", and a start that sits on a comma gives "".
   */
  private static String extractNextMappingString(String mappings, int start) {
	  final String METHOD_NAME="extractNextMappingString";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, new Object[] { mappings, start } );
	  // Callers step past the returned entry with start += length + 1, which lands just after this
	  // comma.
	  int end = mappings.indexOf(',', start);
    if (end < 0)
      end = mappings.length();
    String result = mappings.substring(start, end);
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, result);
	  return result;
  }

  /**
   * Looks only at the first entry, so a null string or one that begins with a comma counts as
   * having no mappings.
   */
  protected static boolean hasMappings(AsClassField field) {
	  final String METHOD_NAME="hasMappings";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, new Object[] { field } );
    String mappings = (field == null) ? null : field.getMappings();
    boolean result = (mappings == null) ? false : extractNextMappingString(mappings, 0).length() > 0;
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, Boolean.valueOf(result) );
    return result;
  }

  /**
   * Group 0 stands for "no mapped group"; getMappedGroup is consulted only for a non-null field
   * with mappings, so unmapped fields are all reported in group 0.
   */
  public static int safeGetMappedGroup(AsClassField field) {
	  final String METHOD_NAME="safeGetMappedGroup";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, new Object[] { field } );
    int result = hasMappings(field) ? field.getMappedGroup() : 0;
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, Integer.valueOf(result) );
    return result;
  }

  /**
   * With tables significant the column is the text after the last dot, so "S.T.C" gives "C" and a
   * dot-less entry gives ""; otherwise the whole entry is the column.
   */
  private static String extractColumnName(String tableColumn, boolean isTableSignificant) {
	  final String METHOD_NAME="extractColumnName";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, new Object[] { tableColumn, Boolean.valueOf(isTableSignificant) } );
    String result;
    if (isTableSignificant) {
      int lastDot = tableColumn.lastIndexOf('.');
      result = (lastDot < 0) ? "" : tableColumn.substring(lastDot + 1);
    }
    else
      result = tableColumn;
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, result);
    return result;
  }
  /**
   * The mirror of extractColumnName: "S.T.C" gives "S.T", a dot-less entry is taken as a table
   * name, and with tables not significant the table is "".
   */
  private static String extractTableName(String tableColumn, boolean isTableSignificant) {
	  final String METHOD_NAME="extractTableName";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, new Object[] { tableColumn, Boolean.valueOf(isTableSignificant) } );
	  String result;
    if (isTableSignificant) {
      int lastDot = tableColumn.lastIndexOf('.');
      result = (lastDot < 0) ? tableColumn : tableColumn.substring(0, lastDot);
    }
    else
      result = "";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, result);
	  return result;
  }

  /**
   * Walks the RepClass field list and yields a new MappedExpression for each field whose mapped
   * group equals the requested one. At most one candidate is held ahead; subclasses override
   * hasNext and use getCandidate and rejectCandidate to filter it. With group 0 it yields the
   * fields that have no mappings.
   */
  public static class MappedFieldIterator implements Iterator<MappedExpression> {
    private final AsAssetContainer m_assetContainer;
    private final RepClass m_repClass;
    private final int m_iMappedGroup;

    private final ListIterator<AsClassField> m_fieldListIterator;
    private MappedExpression nextCandidate;

    public MappedFieldIterator(AsAssetContainer assetContainer, RepClass repClass, int iMappedGroup) {
      m_assetContainer = assetContainer;
      m_iMappedGroup = iMappedGroup;
      m_repClass = repClass;
      // The list iterator is taken once here, so the walk follows the field list as it was when
      // iteration started.
      m_fieldListIterator = m_repClass.fieldListIterator();
    }

    /**
     * Repeated calls do not advance while a candidate is pending; the loop stops at the first
     * matching field or at the end of the list.
     */
    public boolean hasNext() {
      while (nextCandidate == null && m_fieldListIterator.hasNext()) {
	AsClassField classField = m_fieldListIterator.next();
	if (safeGetMappedGroup(classField) == m_iMappedGroup)
	  nextCandidate = new MappedExpression(m_assetContainer, m_repClass, classField);
      }
      return nextCandidate != null;
    }
    protected final MappedExpression getCandidate() {
      return nextCandidate;
    }
    /**
     * Dropping the candidate lets the next hasNext call resume scanning at the field after it.
     */
    protected void rejectCandidate() {
      nextCandidate = null;
    }
    /**
     * Because hasNext dispatches dynamically, the select and where filters also apply here;
     * clearing the candidate afterwards is what moves the walk forward.
     */
    public final MappedExpression next() {
      if (hasNext()) {
        MappedExpression result = nextCandidate;
        nextCandidate = null;
	return result;
      }
      else
        throw new NoSuchElementException();
    }
    public final void remove() {
		throw new UnsupportedOperationException(Log.format(LOGGER, "BEER_MAPPED_GROUP_ITERATOR_REMOVE_ERROR"));
    }
  }

  /**
   * Yields one MappedExpression per mapped group, counting down from the RepClass group count to
   * 1, using the first field found in each group. Groups without a field are skipped and group 0
   * is never visited.
   */
  public static class MappedGroupIterator implements Iterator<MappedExpression> {
    private AsAssetContainer m_assetContainer;
    private RepClass m_repClass;
    private int m_iMappedGroup;
    private MappedFieldIterator m_mappedFieldIterator;

    public MappedGroupIterator(AsAssetContainer assetContainer, RepClass repClass) {
      m_assetContainer = assetContainer;
      m_iMappedGroup = 0;
      m_mappedFieldIterator = null;
      m_repClass = repClass;
      initialize();
    }

    /**
     * A fresh field iterator is built for each group; once a group yields a field, hasNext returns
     * true and next consumes that one field.
     */
    public boolean hasNext() {
      if (m_mappedFieldIterator != null && m_mappedFieldIterator.hasNext())
        return true;
      while (m_iMappedGroup > 0) {
	m_mappedFieldIterator =
            new MappedFieldIterator(
                m_assetContainer,
                m_repClass,
	        m_iMappedGroup--);
	if (m_mappedFieldIterator.hasNext())
	  return true;
      }
      return false;
    }

    protected void initialize() {
      if (m_repClass != null)
	m_iMappedGroup = m_repClass.getMappedGroupCount();
    }

    /**
     * Relies on a preceding hasNext call to prepare the field iterator; nulling it afterwards
     * makes hasNext move on to the next lower group instead of returning more fields of this one.
     */
    public MappedExpression next() {
      MappedExpression result = m_mappedFieldIterator.next();
      m_mappedFieldIterator = null;
      return result;
    }

    public void remove() {
  		throw new UnsupportedOperationException(Log.format(LOGGER, "BEER_MAPPED_GROUP_ITERATOR_REMOVE_ERROR"));
    }
  }

  /**
   * Walks an expression's mapping list by index, reading the list through the expression on each
   * call. COLUMN mode yields "table.column" text and only for entries that have a column; TABLE
   * mode yields the table name of every entry.
   */
  public static class MappedNameIterator implements Iterator<String> {
    public static class MAPPED_NAME_ITERATOR_TYPE {
      public static final int COLUMN = 1;
      public static final int TABLE = 2;
    }

    private boolean m_withColumnsOnly;
    private MappedExpression m_mappedExpression;
    private int m_iMapping;

    public MappedNameIterator(int mappedNameIteratorType, MappedExpression mappedExpression) {
      m_iMapping = 0;
      m_mappedExpression = mappedExpression;
      m_withColumnsOnly = mappedNameIteratorType == MAPPED_NAME_ITERATOR_TYPE.COLUMN;
    }

    /**
     * Copies the current position, so the copy resumes where the original stands.
     */
    public MappedNameIterator(MappedNameIterator that) {
      m_iMapping = that.m_iMapping;
      m_mappedExpression = that.m_mappedExpression;
      m_withColumnsOnly = that.m_withColumnsOnly;
    }

    /**
     * In COLUMN mode, entries without a column are skipped here by advancing the index, so next
     * must follow hasNext to avoid returning such an entry.
     */
    public boolean hasNext() {
      while (m_iMapping < m_mappedExpression.getMappingCount()) {
        if (m_withColumnsOnly && !m_mappedExpression.isColumnSpecified(m_iMapping)) {
          m_iMapping++;
	  continue;
        }
        return true;
      }
      return false;
    }

    /**
     * The index is post-incremented, so each call consumes one entry; past the end getMapping
     * returns null and the result is "".
     */
    public String next() {
      if (m_withColumnsOnly)
        return m_mappedExpression.getMappingTableColumn(m_iMapping++);
      return m_mappedExpression.getMappingTable(m_iMapping++);
    }

    public void remove() {
  		throw new UnsupportedOperationException(Log.format(LOGGER, "BEER_MAPPED_NAME_ITERATOR_REMOVE_ERROR"));
    }
  }

  /**
   * Keeps only group members that are keys or that report a definition expression.
   */
  public static class MappedSelectIterator extends MappedFieldIterator {
    public MappedSelectIterator(
        AsAssetContainer assetContainer,
        RepClass repClass,
        int iMappedGroup) {
      super(assetContainer, repClass, iMappedGroup);
    }

    /**
     * Rejected candidates are cleared so super.hasNext fetches the next field of the group; the
     * loop stops at the first accepted one.
     */
    public boolean hasNext() {
      boolean isFound = false;
      while (!isFound && super.hasNext()) {
        MappedExpression mappedExpression = getCandidate();
        if (mappedExpression.isKey() || mappedExpression.hasDefinitionExpression())
          isFound = true;
        else
          rejectCandidate();
      }
      return isFound;
    }
  }

  /**
   * Keeps only group members that are keys or that map a column in a secondary table, as isJoin
   * reports.
   */
  public static class MappedWhereIterator extends MappedFieldIterator {
    public MappedWhereIterator(
        AsAssetContainer assetContainer,
        RepClass repClass,
        int iMappedGroup) {
      super(assetContainer, repClass, iMappedGroup);
    }

    public boolean hasNext() {
      boolean isFound = false;
      while (!isFound && super.hasNext()) {
        MappedExpression mappedExpression = getCandidate();
        if (mappedExpression.isKey() || mappedExpression.isJoin())
          isFound = true;
        else
          rejectCandidate();
      }
      return isFound;
    }
  }

  /**
   * Until a source GUID is set, isKey is false and group assignment and sibling tests do nothing.
   */
  private GUID m_sourceGUID = GUID.EMPTY_GUID;
  /**
   * 0 means the expression has no mapped group yet; assignGroupIndex only acts while it is 0.
   */
  private int m_groupIndex = 0;
  private RepClass m_repClass;

  /**
   * Holds text only for MAPPED_EXPRESSION and MAPPED_QUERY; for MAPPED_KEYS the terms live in
   * m_keys and this is "".
   */
  private String m_expression = "";
  private int m_expressionType = AsDefinition.EXPRESSION_TYPE.UNSPECIFIED;
  /**
   * Replaced by a new vector on each setGroupExpression call; setKeyInfoArray(null) sets it to
   * null, which getKeyInfoCount treats as empty.
   */
  private Vector<KeyInfo> m_keys = null;
  /**
   * Entry 0 is the primary mapping: setMapping inserts there, removeMapping promotes a replacement
   * into it, and isJoin looks only at the later entries.
   */
  private final List<Mapping> m_mappings = new Vector<Mapping>();

  //--------------------------------------------------------------------------------------------
  // Create a mapped expression for a field of the RepClass. parameter RepClass may be null, but
  // a valid string of fieldname is a condition to be able to isKey.
  // Input parameters: AsAssetContainer assetContainer - the assetContainer
  //                   RepClass repClass - repClass to which the field belong to
  //                   AsClassField classField - the field
  // No return
  //--------------------------------------------------------------------------------------------
  public MappedExpression(AsAssetContainer assetContainer, RepClass repClass, AsClassField classField) {
    this(assetContainer, repClass, (classField == null) ? null : classField.getName());
  }

  //--------------------------------------------------------------------------------------------
  // Create a mapped expression for a field of the RepClass. parameter RepClass may be null, but
  // a valid string of fieldname is a condition to be able to isKey.
  // Input parameters: AsAssetContainer assetContainer - the assetContainer
  //                   RepClass repClass - repClass to which the field belong to
  //                   String fieldName - the field name
  // No return
  //--------------------------------------------------------------------------------------------
  public MappedExpression(AsAssetContainer assetContainer, RepClass repClass, String fieldName) {

    // m_repClass must be set before setClassField runs, because the field is looked up in it.
    m_assetContainer = assetContainer;
    // Stores a clone when AsObject.cloneOk() allows it, and otherwise keeps the given instance.
    if (repClass != null)
      m_repClass = AsObject.cloneOk() ? (RepClass)repClass.clone() : repClass;
    setClassField(fieldName);
  }

  //--------------------------------------------------------------------------------------------
  // Create MappedExpression from an exist MappedExpression
  // Input parameter: MappedExpression that - the mapped expression from which the new one is
  //  created from
  // No return
  //--------------------------------------------------------------------------------------------
  public MappedExpression(MappedExpression that) {
    // The RepClass, field and container are shared with the original, while key terms and mappings
    // are copied entry by entry below.
    m_assetContainer = that.m_assetContainer;
    m_classField = that.m_classField;
    m_expression = that.m_expression;
    m_expressionType = that.m_expressionType;
    m_groupIndex = that.m_groupIndex;
    m_repClass = that.m_repClass;
    m_sourceGUID = that.m_sourceGUID;
    // Goes through addKeyInfo, so entries that fail KeyInfo.isKey are not copied, and a null key
    // list stays null.
    setKeyInfoArray(that.m_keys);
    setMappingArray(that.m_mappings);
  }

  //-------------------------------------------------------------------------------
  // Two MappedExpressions are equal unless both have a RepClass and the RepClass GUIDs
  //  differ, or both also have a classField and the classField names differ
  //-------------------------------------------------------------------------------
  public boolean equals(MappedExpression that) {

    // This overload does not override equals(Object), so collections and hash lookups keep using
    // identity.
    if (this.getRepClass() == null || that.getRepClass() == null)
      return true;
    if (! (this.getRepClass() == null ||
           that.getRepClass() == null ||
           this.getRepClass().getGUID().equals(that.getRepClass().getGUID())))
      return false;
    if (! (this.getClassField() == null ||
           that.getClassField() == null ||
           this.getClassField().getName().equals(that.getClassField().getName())))
      return false;
    return true;
  }

  public int getMappingCount() {
    return (m_mappings == null) ? 0 : m_mappings.size();
  }
  /**
   * Each Mapping is copied, so a later setColumn on an entry here, as removeMapping does, leaves
   * the source list untouched.
   */
  private void setMappingArray(List<Mapping> mappingArray) {
	  final String METHOD_NAME="setMappingArray";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, mappingArray);
    m_mappings.clear();
    if (mappingArray != null) {
      for (Mapping mapping : mappingArray) {
	m_mappings.add(new Mapping(mapping));
      }
    }
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME);
  }

  public Mapping getMapping(int iMapping) {
	  final String METHOD_NAME="getMapping";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, Integer.valueOf(iMapping));
	  // An index outside 0..count-1 gives null, which the getters below turn into "" or false.
	  Mapping result = (iMapping < 0 || iMapping >= getMappingCount()) ? null : m_mappings.get(iMapping);
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, result);
	  return result;
  }
  /**
   * Reports a join when any mapping after the primary one names a column: [T1.a, T2.b] is a join,
   * while [T1.a, T2] is not.
   */
  public boolean isJoin() {
	  final String METHOD_NAME="isJoin";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME);
	  boolean result = false;
    // Counts down from the last index, and the test iMapping-- > 1 stops before index 0, so the
    // primary mapping is never examined.
    for (int iMapping = getMappingCount(); iMapping-- > 1; ) {
      if (getMappingColumn(iMapping).length() > 0) {
        result = true;
	      break;
      }
    }
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, Boolean.valueOf(result));
	  return result;
  }
  public String getMappingColumn(int iMapping) {
	  final String METHOD_NAME="getMappingColumn";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, Integer.valueOf(iMapping));
	  Mapping mapping = getMapping(iMapping);
    String result = (mapping == null) ? "" : mapping.getColumn();
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, result);
    return result;
  }
  /**
   * True only for an existing entry with a non-empty column; MappedNameIterator uses it to skip
   * table-only entries.
   */
  protected boolean isColumnSpecified(int iMapping) {
	  final String METHOD_NAME="getMappingColumn";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, Integer.valueOf(iMapping));
	  Mapping mapping = getMapping(iMapping);
    boolean result = mapping == null ? false : mapping.isColumnSpecified();
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, Boolean.valueOf(result));
    return result;
  }
  public String getMappingTable(int iMapping) {
	  final String METHOD_NAME="getMappingTable";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, Integer.valueOf(iMapping));
    Mapping mapping = getMapping(iMapping);
    String result = (mapping == null) ? "" : mapping.getTable();
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, result);
    return result;
  }
  /**
   * For example, an entry ("T1","a") gives "T1.a" and a table-only entry gives "T1".
   */
  public String getMappingTableColumn(int iMapping) {
	  final String METHOD_NAME="getMappingTableColumn";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, Integer.valueOf(iMapping));
    String result = makeTableColumn(getMapping(iMapping));
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, result);
    return result;
  }
  /**
   * Table names are compared ignoring case and surrounding blanks; a null list gives false.
   */
  private static boolean isMappedToTable(List<Mapping> mappingArray, String table) {
	  final String METHOD_NAME="isMappedToTable";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, new Object[] { mappingArray, table } );
	  boolean result=false;
	  if (mappingArray != null) {
      for (Iterator mappingIterator = mappingArray.iterator(); mappingIterator.hasNext(); ) {
        Mapping mapping = (Mapping)mappingIterator.next();
	if (mapping.isMappedToTable(table)) {
	      result = true;
	      break;
	    }
      }
    }
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, Boolean.valueOf(result));
	  return result;
  }
  protected boolean isMappedToTable(String table) {
    return isMappedToTable(m_mappings, table);
  }
  /**
   * True when any table named in the given list also appears among this expression's own mappings;
   * an empty list gives false.
   */
  protected boolean isMappedToTable(List<Mapping> mappings) {
	  final String METHOD_NAME="isMappedToTable";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, mappings);
	  boolean result = false;
    for (Mapping mapping : mappings) {
      if (isMappedToTable(mapping.getTable())) {
        result = true;
	break;
      }
    }
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, Boolean.valueOf(result));
	  return result;
  }
  /**
   * Both table and column are compared ignoring case.
   */
  protected boolean isMappedToTableAndColumn(String table, String column) {
	  final String METHOD_NAME="isMappedToTableAndColumn";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, new Object[] { table, column } );
	  boolean result=false;
	  if (m_mappings != null) {
      for (Iterator mappingIterator = m_mappings.iterator(); mappingIterator.hasNext(); ) {
        Mapping mapping = (Mapping)mappingIterator.next();
	if (mapping.isMappedToTableAndColumn(table, column)) {
	      result = true;
	      break;
	    }
      }
    }
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, Boolean.valueOf(result));
	  return result;
  }
  /**
   * Index of the first mapping whose table matches ignoring case, or -1; callers use it to replace
   * or remove the entry for a table.
   */
  protected int findMapping(String table) {
	  final String METHOD_NAME="findMapping";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, new Object[] { table } );
	  int result=-1;
    if (m_mappings != null) {
      int idx = 0;
      for (Mapping mapping : m_mappings) {
        if (mapping.isMappedToTable(table)) {
          result = idx;
          break;
        }
        idx++;
      }
    }
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, Integer.valueOf(result));
	  return result;
  }

  public int addMapping(String table, String column) {
	  final String METHOD_NAME="addMapping";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, new Object[] { table, column } );
	  int result = addMapping(new Mapping(table, column));
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, Integer.valueOf(result));
	  return result;
  }
  /**
   * With tables significant, a mapping without a table is refused with -1, and one whose table is
   * already present replaces that entry in place and returns its index. Otherwise the mapping is
   * appended: with [T1.a, T2.b], addMapping("t2","c") overwrites index 1 and returns 1.
   */
  protected int addMapping(Mapping mapping) {
	  final String METHOD_NAME="addMapping";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, new Object[] { mapping } );
	  int result;
    boolean isTableSignificant = isMappingTableSignificant();
    if (isTableSignificant && !mapping.isTableSpecified()) {
      result = -1;
    }
    else {
      int idx = findMapping(mapping.getTable());
      if (isTableSignificant && idx >= 0) {
        result = idx;
        m_mappings.set(idx, mapping);
      }
      else {
        result = m_mappings.size();
        m_mappings.add(mapping); 
      }
    }
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, Integer.valueOf(result));
    return result;
  }

  /**
   * Moves this field into group groupIndex, taking the table of that group's primary mapping and
   * pairing it with the given column. For another group, the first RepClass field carrying that
   * group serves as the sibling; false when no such field exists or it has no mapping.
   */
  public boolean setMapping(int groupIndex, String column) {
	  final String METHOD_NAME="setMapping";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, new Object[] { Integer.valueOf(groupIndex), column } );
	  MappedExpression sibling;
    boolean result;
    if (groupIndex == getGroupIndex())
      sibling = this;
    else {
      sibling = null;
      // Needs a RepClass whenever the requested group differs from the current one.
      for (Iterator<AsClassField> iterator = getRepClass().fieldIterator();
           iterator.hasNext(); ) {
        AsClassField otherField = iterator.next();
        if (safeGetMappedGroup(otherField) == groupIndex) {
          sibling = new MappedExpression(m_assetContainer, m_repClass, otherField);
          break;
        }
      }
    }
    if (sibling == null)
      result = false;
    else {
      Mapping siblingMapping = sibling.getMapping(0);
      if (siblingMapping == null)
        result = false;
      else {
        // Order matters: setSourceGUID clears the mapping list, the group index must be set before
        // setDefinitionFromSibling (which needs it above 0) and before setMapping (whose
        // assignGroupIndex only acts at group 0).
        if (groupIndex != getGroupIndex()) {
          setSourceGUID(sibling.getSourceGUID());
          setGroupIndex(groupIndex);
          setDefinitionFromSibling();
        }
        result = setMapping(siblingMapping.getTable(), column);
      }
    }
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, Boolean.valueOf(result));
    return result;
  }

  public boolean setMapping(String table, String column) {
	  final String METHOD_NAME="setMapping";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, new Object[] { table, column } );
	  // Delegates without forcing a new group, so an ungrouped expression joins a sibling's group
	  // when assignGroupIndex finds one.
	  boolean result = setMapping(new Mapping(table, column), false);
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, Boolean.valueOf(result));
    return result;
  }
  /**
   * Makes the mapping the primary entry: with tables significant, any entry for the same table is
   * removed first, so [T1.a, T2.b] with (T2, c) becomes [T2.c, T1.a]. Without table significance
   * it is just inserted at the front. A group index is then assigned if the expression has none.
   */
  protected boolean setMapping(Mapping mapping, boolean forceNewGroup) {
	  final String METHOD_NAME="setMapping";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, new Object[] { mapping, Boolean.valueOf(forceNewGroup) } );
	  boolean result;
    boolean isTableSignificant = isMappingTableSignificant();
    if (isTableSignificant && !mapping.isTableSpecified())
      result = false;
    else {
      if (isTableSignificant) {
        int idx = findMapping(mapping.getTable());
        if (idx >= 0)
          m_mappings.remove(idx);
      }
      m_mappings.add(0, mapping);
      assignGroupIndex(forceNewGroup);
      result = true;
    }
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, Boolean.valueOf(result));
    return result;
  }
  /**
   * Removing the primary entry promotes the first remaining entry with a column: [T1.a, T2, T3.c]
   * becomes [T3.c, T2]. Any other index keeps the entry but clears its column, so its table stays
   * listed. An invalid index returns false.
   */
  public boolean removeMapping(int iMapping) {
	  final String METHOD_NAME="removeMapping";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, new Object[] { Integer.valueOf(iMapping) } );
	  boolean result;
    Mapping mapping = getMapping(iMapping);
    if (mapping == null)
      result = false;
    else if (iMapping == 0) {
      m_mappings.remove(0);
      // Set the mapped group to another mapping containing a column.
      for (Iterator mappingIterator = m_mappings.iterator();
           mappingIterator.hasNext(); ) {
        Mapping other = (Mapping)mappingIterator.next();
        if (other.isColumnSpecified()) {
          // Taken out through the iterator before setMapping re-inserts it at index 0; the break
          // right after keeps the iterator from being used on the changed list.
          mappingIterator.remove();
          setMapping(other, false);
          break;
        }
      }
      result = true;
    }
    else {
      mapping.setColumn("");
      result = true;
    }
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, Boolean.valueOf(result));
    return result;
  }
  /**
   * Builds the string stored for the field: this expression's own mappings, plus, when tables are
   * significant and at least one mapping exists, a table-only entry for each table a sibling maps
   * with a column but this field does not. With own [T1.a] and a sibling's "T1.b,T2.c" the result
   * is "T1.a,T2".
   */
  public String getMappingsString() {
	  final String METHOD_NAME="getMappingsString";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME);
	  // A working copy, so the sibling-derived table entries added below never enter m_mappings.
	  List<Mapping> resultArray = new ArrayList<Mapping>();
	  for ( Mapping mapping : m_mappings ) {
		  resultArray.add(mapping);
	  }
	  if (resultArray.size() > 0 && isMappingTableSignificant()) {
      for (Iterator<AsClassField> iterator = getRepClass().fieldIterator();
           iterator.hasNext(); ) {
        AsClassField otherField = iterator.next();
        if (isSibling(otherField)) {
          String siblingMappings = otherField.getMappings();
          int end = (siblingMappings == null) ? 0 : siblingMappings.length();
          for (int start = 0; start < end; ) {
            String siblingMapping = extractNextMappingString(siblingMappings, start);
            int len = siblingMapping.length();
            if (len > 0) {
              // The same table is not added twice, because each addition is checked against
              // resultArray, which already holds earlier additions.
              String table = extractTableName(siblingMapping, true);
              if (!isMappedToTable(resultArray, table) &&
                  extractColumnName(siblingMapping, true).length() > 0)
                resultArray.add((new Mapping(table)));
            }
            // Skips past the entry and its comma; an empty entry, as in "A.x,,B.y", advances one
            // character.
            start += len + 1;
          }
        }
      }
    }
    String result = toMappingString(resultArray);
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, result);
	  return result;
  }
  // With expression type MAPPED_QUERY the mappings carry no table names.
  private boolean isMappingTableSignificant() {
    return m_expressionType != AsDefinition.EXPRESSION_TYPE.MAPPED_QUERY;
  }
  /**
   * Parses the stored comma-separated string back into entries through addMapping, so with tables
   * significant a later entry for the same table replaces an earlier one and an entry with an
   * empty table part, such as ".c", is dropped. The expression type must be set first, since it
   * decides how each entry is split.
   */
  private void setMappingsString(String mappings) {
	  final String METHOD_NAME="setMappingsString";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, mappings);
	  m_mappings.clear();
    if (mappings != null) {
      boolean isTableSignificant = isMappingTableSignificant();
      int end = mappings.length();
      for (int start = 0; start < end; ) {
        String mapping = extractNextMappingString(mappings, start);
        int len = mapping.length();
        if (len > 0) {
          addMapping(new Mapping(extractTableName(mapping, isTableSignificant),
                                 extractColumnName(mapping, isTableSignificant)));
        }
        start += len + 1;
      }
	    if ( LOGGER.isLoggable(Level.FINER))
		    LOGGER.exiting(CLASS_NAME,METHOD_NAME);
    }
  }

  /**
   * Stores the definition and reports whether it is usable: expression and query types need
   * non-empty text. MAPPED_KEYS text is parsed into key terms, and other types clear the text and
   * return false while still recording the type. The key list is replaced by an empty vector on
   * every call.
   */
  public boolean setGroupExpression(String expression, int expressionType) {
	  final String METHOD_NAME="setGroupExpression";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, new Object[] { expression, Integer.valueOf(expressionType) } );
	  boolean result;
    m_expressionType = expressionType;
    m_keys = new Vector<KeyInfo>();
    switch (expressionType) {
      case AsDefinition.EXPRESSION_TYPE.MAPPED_EXPRESSION:
      case AsDefinition.EXPRESSION_TYPE.MAPPED_QUERY:
        m_expression = (expression == null) ? "" : expression;
        result = m_expression.length() > 0;
        break;
      case AsDefinition.EXPRESSION_TYPE.MAPPED_KEYS:
      boolean failed = false;
        int end = (expression == null) ? 0 : expression.length();
        // Each comma-separated term has the form operator, then optional [options], then $(field).
        // For example "<[d]$(AGE),$(ID)" yields (AGE, "<", "d") and (ID, "=", "").
        for (int start = 0; start < end; ) {
          int comma = expression.indexOf(',', start);
          if (comma < 0)
            comma = end;
          int prefix = expression.indexOf("$(", start);
          int suffix = (prefix < 0) ? -1 : expression.indexOf(")", prefix);
          // A term without "$(" or ")" before its comma ends parsing as a failure; terms already
          // parsed stay in the key list.
          if (prefix < 0 || prefix >= comma || suffix < 0 || suffix >= comma) {
	          failed = true;
            break;
          }
          String field = expression.substring(prefix + "$(".length(), suffix);
          int operatorEnd = prefix;
          String options;
          prefix = expression.indexOf("[", start);
          suffix = (prefix < 0) ? -1 : expression.indexOf("]", prefix);
          // Brackets found only after this term's comma belong to a later term, so this term gets
          // no options.
          if (prefix < 0 || prefix >= comma)
            options = "";
          else if (suffix < 0 || suffix >= comma) {
            failed = true;
            break;
          }
          else {
            options = expression.substring(prefix + "[".length(), suffix);
            // The operator ends at whichever comes first, the "[" or the "$(", so in "<[d]$(AGE)"
            // it is "<".
            if (prefix < operatorEnd)
              operatorEnd = prefix;
          }
          String operator = expression.substring(start, operatorEnd).trim();
          if (operator.length() <= 0)
            operator = "=";
          setKeyInfo(field, operator, options);
          start = comma + 1;
        }
      m_expression = "";
        // Succeeds only when every term parsed and at least one term names this field or a
        // sibling.
        result = !failed && isKeyInfo();
	break;
      default:
        m_expression = "";
        result = false;
        break;
    }
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, Boolean.valueOf(result));
    return result;
  }
  /**
   * For MAPPED_KEYS the text is rebuilt from the key terms that belong to this field or a sibling,
   * in the syntax setGroupExpression parses, with the operator always written out:
   * "<[d]$(AGE),=$(ID)". Needs a RepClass for that sibling test.
   */
  public String getGroupExpression() {
	  final String METHOD_NAME="getGroupExpression";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME);
	  String result;
    if (getGroupExpressionType() == AsDefinition.EXPRESSION_TYPE.MAPPED_KEYS) {
      StringBuilder expression = new StringBuilder();
      for (KeyInfo keyInfo : m_keys) {
        if (isSameOrSibling(keyInfo.getFieldName())) {
          if (expression.length() > 0)
            expression.append(',');
          expression.append(keyInfo.getCompare());
          String options = keyInfo.getOptions();
          if (options.length() > 0) {
            expression.append("[");
            expression.append(options);
            expression.append("]");
          }
          expression.append("$(");
          expression.append(keyInfo.getFieldName());
          expression.append(")");
        }
      }
      result = expression.toString();
    }
    else
      result = m_expression;
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, result);
	  return result;
  }
  public int getGroupExpressionType() {	  
	  final String METHOD_NAME="getGroupExpressionType";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME);
	  int result;
    // An unspecified type with key terms for this field or a sibling is reported as MAPPED_KEYS.
    if (m_expressionType == AsDefinition.EXPRESSION_TYPE.UNSPECIFIED &&
        isKeyInfo())
	result = AsDefinition.EXPRESSION_TYPE.MAPPED_KEYS;
    else
	result = m_expressionType;
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, Integer.valueOf(result));
	  return result;
  }

  public boolean hasDefinitionExpression() {
	  final String METHOD_NAME="hasDefinitionExpression";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME);
	  boolean result;
    switch (getGroupExpressionType()) {
      case AsDefinition.EXPRESSION_TYPE.MAPPED_EXPRESSION:
      case AsDefinition.EXPRESSION_TYPE.MAPPED_QUERY:
	result = true;
	break;
      case AsDefinition.EXPRESSION_TYPE.MAPPED_KEYS:
	// A non-key field always reports its MAPPED_KEYS definition; a key field does so only when every
	// sibling is a key too.
	result = !isKey() || !hasSiblingNonKeys();
	break;
      default:
	result = false;
	break;
    }
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, Boolean.valueOf(result));
	  return result;
  }
  public int getDefinitionExpressionType() {
	  final String METHOD_NAME="getDefinitionExpressionType";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME);
	  // 0 stands for "no definition" when hasDefinitionExpression is false.
	  int result = hasDefinitionExpression() ? getGroupExpressionType() : 0;
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, Integer.valueOf(result));
	  return result;
  }
  public String getDefinitionExpression() {
	  final String METHOD_NAME="getDefinitionExpression";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME);
	  String result = hasDefinitionExpression() ? getGroupExpression() : "";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, result);
	  return result;
  }

  public AsAssetContainer getAssetContainer() {
    return m_assetContainer;
  }
  public AsClassField getClassField() {
    return m_classField;
  }
  /**
   * "" when no key term names this field.
   */
  public String getCompare() {
    KeyInfo keyInfo = getKeyInfo();
    if (keyInfo != null)
      return keyInfo.getCompare();
    else
      return "";
  }
  public String getFieldName() {
    if (m_classField != null)
      return m_classField.getName();
    else
      return "";
  }
  /**
   * Returns the internal vector itself, possibly null, so changes through it alter this
   * expression.
   */
  public Vector<KeyInfo> getKeyInfoArray() {
    return m_keys;
  }
  public String getOptions() {
    KeyInfo keyInfo = getKeyInfo();
    if (keyInfo != null)
      return keyInfo.getOptions();
    else
      return "";
  }
  public RepClass getRepClass() {
    return m_repClass;
  }

  boolean isCompare(String compare) {
    return isCompare(getFieldName(), compare);
  }
  /**
   * Without a key term for the field, only an empty compare counts as a match.
   */
  private boolean isCompare(String fieldName, String compare) {
    KeyInfo keyInfo = getKeyInfo(findKeyInfo(fieldName));
    if (keyInfo != null)
      return keyInfo.isCompare(compare);
    else
      return compare.length() <= 0;
  }
  /**
   * A field is a key only with a source GUID. If key terms exist, this field's name must be among
   * them (ignoring case). Otherwise the expression text must contain "$(NAME)" literally,
   * case-sensitively, so "... WHERE id = $(ID)" makes field ID a key.
   */
  public boolean isKey() {
	  final String METHOD_NAME="isKey";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME);
	  boolean result;
    if (!hasSourceGUID())
      result = false;
    else if (getKeyInfoCount() > 0)
      result = findKeyInfo(getFieldName()) >= 0;
    else
      result = m_expression.indexOf("$(" + getFieldName() + ")") >= 0;
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, Boolean.valueOf(result));
    return result;
  }
  public boolean isOption(char option) {
    return isOption(getFieldName(), option);
  }
  private boolean isOption(String fieldName, char option) {
    KeyInfo keyInfo = getKeyInfo(findKeyInfo(fieldName));
    if (keyInfo != null)
      return keyInfo.isOption(option);
    else
      return false;
  }

  public boolean removeKeyInfo() {
    return removeKeyInfo(findKeyInfo(getFieldName()));
  }
  /**
   * Takes the first sibling whose mapped-expression definition setDefinition accepts. Each attempt
   * overwrites the expression state, so when none succeeds the state left is that of the last
   * attempt. Needs a source GUID and a group above 0.
   */
  public void setDefinitionFromSibling() {
    int groupIndex = getGroupIndex();
    if (hasSourceGUID() && groupIndex > 0) {
      for (Iterator<AsClassField> iterator = getRepClass().fieldIterator();
           iterator.hasNext(); ) {
        AsClassField field = iterator.next();
        if (isSibling(field) &&
            field.getDefinitionCount() > 0 &&
            setDefinition(getMappedExpressionDefinition(field)))
          break;
      }
    }
  }

  /**
   * Iterates this expression's own group, including its own field; at group 0 it yields the
   * unmapped fields.
   */
  public MappedFieldIterator fieldIterator() {
    return new MappedFieldIterator(getAssetContainer(), getRepClass(), getGroupIndex());
  }

  /**
   * Type of the first sibling with a specified mapped expression type, or UNSPECIFIED when no
   * sibling has one.
   */
  public int getSiblingExpressionType() {
	  final String METHOD_NAME="getSiblingExpressionType";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME);
	  int expressionType = AsDefinition.EXPRESSION_TYPE.UNSPECIFIED;
    for (Iterator<AsClassField> iterator = getRepClass().fieldIterator();
         iterator.hasNext(); ) {
      AsClassField otherField = iterator.next();
      if (!isSibling(otherField))
        continue;
      expressionType = otherField.getMappedExpressionType();
      if (expressionType != AsDefinition.EXPRESSION_TYPE.UNSPECIFIED)
        break;
    }
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, Integer.valueOf(expressionType));
    return expressionType;
  }
  public Iterator<MappedExpression> groupIterator() {
    return groupIterator(getRepClass(), getAssetContainer());
  }
  /**
   * Yields one expression per mapped group, highest group first.
   */
  public static Iterator<MappedExpression> groupIterator(RepClass repClass, AsAssetContainer assetContainer) {
    return new MappedGroupIterator(assetContainer, repClass);
  }
  private boolean isSameOrSibling(String fieldName) {
    // An unknown name gives a null field, which the overload below turns into false.
    return isSameOrSibling((AsClassField)getRepClass().getField(fieldName));
  }
  /**
   * Decides membership in order: no field or no source GUID gives false, the same name gives true,
   * and a different or missing source gives false. A matching mapped group then gives true, so
   * while ungrouped, unmapped fields of the same source count too. An ungrouped expression with
   * significant tables otherwise matches a field that maps one of its tables.
   */
  private boolean isSameOrSibling(AsClassField classField) {
	  final String METHOD_NAME="isSameOrSibling";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, classField);
	  boolean result;
    if (classField == null || !hasSourceGUID())
      result = false;
    else if (isFieldName(classField.getName()))
      result = true;
    else if (classField.getSourceReference() == null ||
        !getSourceGUID().equals(classField.getSourceReference().getGUID()))
      result = false;
    else if (safeGetMappedGroup(classField) == getGroupIndex())
      result = true;
    else if (!isMappingTableSignificant() || getGroupIndex() != 0)
      result = false;
    else {
      // The mapping table is significant and we have no group yet; see if
      // any of our tables matches a table of the classField mappings.
      String mappings = classField.getMappings();
      if (mappings == null)
        result = false;
      else {
        boolean foundMatchingTable = false;
        for (int start = 0;
             start < mappings.length() && !foundMatchingTable; ) {
          String mapping = extractNextMappingString(mappings, start);
          int len = mapping.length();
          if (len > 0)
            foundMatchingTable = isMappedToTable(extractTableName(mapping, true));
          // Advances past each entry and its comma; the loop condition stops at the first table
          // match.
          start += len + 1;
        }
        result = foundMatchingTable;
      }
    }
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, Boolean.valueOf(result));
    return result;
  }

  public boolean isSibling(AsClassField classField) {
	  final String METHOD_NAME="isSibling";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, new Object[] { classField } );
	  boolean result;
    // Excludes this expression's own field, which isSameOrSibling would accept by name.
    if (classField == null || isFieldName(classField.getName()))
      result = false;
    else
      result = isSameOrSibling(classField);
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, Boolean.valueOf(result));
    return result;
  }
  /**
   * Each sibling gets its own MappedExpression, so its key status comes from its own stored
   * definition rather than from this one's key terms.
   */
  public boolean hasSiblingNonKeys() {
    for (Iterator<?> iterator = getRepClass().fieldIterator(); iterator.hasNext(); ) {
      AsClassField classField = (AsClassField) iterator.next();
      if (isSibling(classField)) {
        MappedExpression mappedExpression = new MappedExpression(getAssetContainer(), getRepClass(), classField);
        if (!mappedExpression.isKey())
          return true;
      }
    }
    return false;
  }

  public MappedSelectIterator selectIterator() {
    return new MappedSelectIterator(getAssetContainer(), getRepClass(), getGroupIndex());
  }

  /**
   * Resets every part of the state and then loads it from the field. Order matters: the source
   * GUID comes before the mappings because setSourceGUID clears them, the group index before the
   * definition because sibling lookups use it, and the definition before the mapping string
   * because the expression type decides how that string is split.
   */
  private void setClassField(String fieldName) {
	  final String METHOD_NAME="setClassField";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, fieldName );
	  m_classField = null;
    setMappingArray(null);
    setSourceGUID(GUID.EMPTY_GUID);
    setGroupIndex(0);
    // Resets the text and type; the key list it creates is then nulled by the next line.
    setGroupExpression("", 0);
    setKeyInfoArray(null);
    if (fieldName != null && m_repClass != null) {
      m_classField = (AsClassField)m_repClass.getField(fieldName);
      if (m_classField != null) {
        if (m_classField.getSourceReference() != null) {
          setSourceGUID(m_classField.getSourceReference().getGUID());
        }
        setGroupIndex(safeGetMappedGroup(m_classField));
        AsDefinition asDefinition = getMappedExpressionDefinition(m_classField);
        // When the field's own definition is missing, empty or unparseable, a sibling's definition
        // is tried instead.
        if (!setDefinition(asDefinition))
          setDefinitionFromSibling();
        setMappingsString(m_classField.getMappings());
      }
    }
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME );
  }

  public int getGroupIndex() {
    return m_groupIndex;
  }
  private void setGroupIndex(int groupIndex) {
    m_groupIndex = groupIndex;
  }

  /**
   * Acts only with a source GUID and no group yet. Without forcing, the first RepClass field with
   * a positive group that is a sibling (same source and a shared table) supplies the group.
   * Otherwise the result is one above the highest group seen: groups 1 and 3 with no sibling give
   * 4. Forcing skips the sibling test, so a new group is always created.
   */
  private void assignGroupIndex(boolean forceNewGroup) {
	  final String METHOD_NAME="assignGroupIndex";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, Boolean.valueOf(forceNewGroup) );
    if (hasSourceGUID() && getGroupIndex() == 0) {
      int highestGroupIndex = 0;
      int siblingGroupIndex = 0;
      for (Iterator<AsClassField> iterator = getRepClass().fieldIterator(); iterator.hasNext(); ) {
        AsClassField otherField = iterator.next();
        int otherFieldMappedGroup = safeGetMappedGroup(otherField);
        // The empty branches are deliberate: forcing, or a field without a group, skips the
        // sibling test but still reaches the highest-group update below.
        if (forceNewGroup)
          ;
        else if (otherFieldMappedGroup <= 0)
          ;
        else if (isSibling(otherField)) {
          siblingGroupIndex = otherFieldMappedGroup;
          break;
        }
        if (otherFieldMappedGroup > highestGroupIndex)
          highestGroupIndex = otherFieldMappedGroup;
      }
      setGroupIndex((siblingGroupIndex > 0) ? siblingGroupIndex : highestGroupIndex + 1);
    }
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME );
  }
  /**
   * Adds a term when the field has none (silently dropped if it fails isKey), removes it when
   * compare is empty, and otherwise updates it. The |= is not short-circuiting, so setOptions runs
   * even when the compare changed.
   */
  private boolean setKeyInfo(String fieldName, String compare, String options) {
    boolean changed;
    KeyInfo keyInfo = getKeyInfo(fieldName);
    if (keyInfo == null)
      changed = addKeyInfo(new KeyInfo(fieldName, compare, options));
    else if (compare.length() <= 0)
      changed = removeKeyInfo(fieldName);
    else {
      changed = keyInfo.setCompare(compare);
      changed |= keyInfo.setOptions(options);
    }
    return changed;
  }
  public boolean setKeyInfo(String compare, String options) {
    return setKeyInfo(getFieldName(), compare, options);
  }
  /**
   * Copies each term; null leaves no key list, and terms that fail KeyInfo.isKey are skipped by
   * addKeyInfo.
   */
  public void setKeyInfoArray(List<KeyInfo> keyInfoArray) {
	  final String METHOD_NAME="setKeyInfoArray";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, keyInfoArray );
    if (keyInfoArray == null)
      m_keys = null;
    else {
      m_keys = new Vector<KeyInfo>();
      for (KeyInfo keyInfo : keyInfoArray) {
        addKeyInfo(new KeyInfo(keyInfo));
      }
    }
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME );
  }

  public MappedNameIterator tableColumnIterator() {
    return new MappedNameIterator(MappedNameIterator.MAPPED_NAME_ITERATOR_TYPE.COLUMN, this);
  }

  public MappedNameIterator tableIterator() {
    return new MappedNameIterator(MappedNameIterator.MAPPED_NAME_ITERATOR_TYPE.TABLE, this);
  }

  public MappedWhereIterator whereIterator() {
    return new MappedWhereIterator(getAssetContainer(), getRepClass(), getGroupIndex());
  }

  /**
   * Needs a non-null key list; Vector.add returns true, so the result means "stored".
   */
  protected boolean addKeyInfo(KeyInfo keyInfo) {
    if (keyInfo.isKey())
      return m_keys.add(keyInfo);
    else
      return false;
  }
  /**
   * Scans from the end, so with duplicate entries for one field the highest index is found.
   */
  protected int findKeyInfo(String fieldName) {
    for (int iKey = getKeyInfoCount(); iKey-- > 0; ) {
      if (getKeyInfo(iKey).isFieldName(fieldName))
        return iKey;      
    }
    return -1;
  }
  protected int getKeyInfoCount() {
    return (m_keys == null) ? 0 : m_keys.size();
  }
  public KeyInfo getKeyInfo() {
    return getKeyInfo(findKeyInfo(getFieldName()));
  }
  /**
   * A negative index, the not-found value from findKeyInfo, gives null; an index past the end
   * makes Vector.elementAt throw.
   */
  protected KeyInfo getKeyInfo(int iKey) {
    if (iKey >= 0)
      return m_keys.elementAt(iKey);
    else
      return null;
  }
  protected KeyInfo getKeyInfo(String fieldName) {
    int iKey = findKeyInfo(fieldName);
    if (iKey >= 0)
      return m_keys.elementAt(iKey);
    else
      return null;
  }
  /**
   * 0 stands for "unknown": no source GUID, no asset container, a source that cannot be found, or
   * any exception while looking it up.
   */
  public int getSourceType() {
    try {
      if ( !hasSourceGUID() || getAssetContainer() == null )
	return 0;
      RepSource connection = getAssetContainer().getSource(getSourceGUID());
      if ( connection == null )
	return 0;
      return connection.getSourceType();
    }
    catch ( Exception e ) {
      return 0;
    }
  }
  /**
   * Case-insensitive; the argument must not be null.
   */
  protected boolean isFieldName(String fieldName) {
    return fieldName.equalsIgnoreCase(getFieldName());
  }
  /**
   * True when any stored key term names this field or a sibling; needs a RepClass to look the
   * names up.
   */
  protected boolean isKeyInfo() {
    for (int iKey = 0; iKey < getKeyInfoCount(); ++iKey) {
      if (isSameOrSibling(getKeyInfo(iKey).getFieldName()))
        return true;
    }
    return false;
  }

  protected boolean removeKeyInfo(int iKey) {
    if (iKey < 0)
      return false;
    m_keys.removeElementAt(iKey);
    return true;
  }
  protected boolean removeKeyInfo(String fieldName) {
    return removeKeyInfo(findKeyInfo(fieldName));
  }

  /**
   * The first definition of the field with a specified mapped expression type, or null when it has
   * none.
   */
  protected static AsDefinition getMappedExpressionDefinition(AsClassField field) {
    AsDefinition mappedExpressionDefinition = null;
    for (Iterator<AsDefinition> iterator = field.internalIterator(); iterator.hasNext(); ) {
      AsDefinition definition = iterator.next();
      if (definition.getMappedExpressionType() != AsDefinition.EXPRESSION_TYPE.UNSPECIFIED) {
        mappedExpressionDefinition = definition;
        break;
      }
    }
    return mappedExpressionDefinition;
  }

  /**
   * Strips the mapped-expression definitions from the field and keeps the others in their original
   * order. The last mapped one found is returned, and the field is left untouched when none
   * exists.
   */
  protected static AsDefinition removeMappedExpressionDefinition(AsClassField field) {
    AsDefinition mappedExpressionDefinition = null;
    List<AsDefinition> otherDefinitions = new ArrayList<AsDefinition>();
    for (Iterator<AsDefinition> iterator = field.internalIterator(); iterator.hasNext(); ) {
      AsDefinition definition = iterator.next();
      if (definition.getMappedExpressionType() != AsDefinition.EXPRESSION_TYPE.UNSPECIFIED)
        mappedExpressionDefinition = definition;
      else otherDefinitions.add(definition);
    }
    if (mappedExpressionDefinition != null) {
      field.removeAllDefinitions();
      for ( AsDefinition definition : otherDefinitions) {
        field.add(definition);
      }
    }
    return mappedExpressionDefinition;
  }

  /**
   * Leaves the field with at most two definitions: the new one first, then the first
   * mapped-expression definition it had; every other definition is dropped.
   */
  public static void replaceNonMappedExpressionDefinition(
      AsClassField field,
      AsDefinition newDefinition) {
    AsDefinition mappedExpressionDefinition = getMappedExpressionDefinition(field);
    field.removeAllDefinitions();
    if (newDefinition != null)
      field.add(newDefinition);
    if (mappedExpressionDefinition != null)
      field.add(mappedExpressionDefinition);
  }

  /**
   * A null definition resets the expression to empty with type 0 and returns false, which lets
   * setClassField fall back to a sibling's definition.
   */
  private boolean setDefinition(AsDefinition asDefinition) {
    if (asDefinition == null)
      return setGroupExpression("", 0);
    else
      return setGroupExpression(asDefinition.getExpression(), asDefinition.getExpressionType());
  }

  /**
   * Changing the source clears the mapping list, because table and column names belong to a
   * source; setting the same GUID again changes nothing and returns false.
   */
  public boolean setSourceGUID(GUID sourceGUID) {
	  final String METHOD_NAME="setSourceGUID";
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.entering(CLASS_NAME,METHOD_NAME, sourceGUID );
	  boolean result;
    if (!sourceGUID.equals(m_sourceGUID)) {
      m_sourceGUID = sourceGUID;
      m_mappings.clear();
      result = true;
    }
    else
      result = false;
	  if ( LOGGER.isLoggable(Level.FINER))
		  LOGGER.exiting(CLASS_NAME,METHOD_NAME, Boolean.valueOf(result) );
    return result;
  }
  public GUID getSourceGUID() {
    return m_sourceGUID;
  }
  /**
   * Gates isKey, group assignment, sibling tests and getSourceType.
   */
  public boolean hasSourceGUID() {
    return !getSourceGUID().isEmpty();
  }
}
