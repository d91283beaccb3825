package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.logger.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class for analysing and working with mapped groups.
 */

public final class MappedGroupAnalyser {

  /**
   * Constants.
   */
  private static final String CLASS_NAME   = MappedGroupAnalyser.class.getName();
  private static final Logger LOGGER       = Logger.getLogger(CLASS_NAME, "com.ibm.wbe.model.messages");


  private final RepClass RepClass;
  private final Map          mappedGroups           = new HashMap();
  private final Map          fieldDependencies      = new HashMap();
  private final Set          haveMultipleDefinitions = new HashSet();
  private int                nextVirtualGroupIndex  = -1;

  /**
   * Adjusts the mapped group indices within the class so that they are in an
   * order such that each group depends only on groups with a higher index.
   * Any group that depends on another group will have its index changed to an
   * index lower than the group it depends on.
   * <p>
   * This method makes no guarantees about which group is indexed as 1, only
   * that groups will be ordered in such a way as to enable self contained
   * classes to be evaluated. Circular dependencies between groups will be
   * detected as best as possible.
   * @param asclass The class to reorder groups within.
   */
  protected static void adjustGroupIndexes(final RepClass asclass) {
    final String METHOD_NAME = "adjustGroupIndexes";

    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.entering(CLASS_NAME, METHOD_NAME, asclass);
    }

    MappedGroupAnalyser analyser    = new MappedGroupAnalyser(asclass);
    List                order       = analyser.findEvaluationOrder();
    // With no real groups the order is empty, and only the entry for 0 is added below.
    int                 count       = order.size();
    Map                 mappingMap  = new HashMap();
    // The first group in the evaluation order gets the highest index and the last gets 1. For
    // example, order [3, 1, 2] maps 3→3, 1→2 and 2→1, so each group ends up with a lower index
    // than the groups it depends on.
    int                 newGroupIdx = count;
    Iterator             iter        = order.iterator();

    while (iter.hasNext()) {
      Integer oldGroupIdx = (Integer) iter.next();
      mappingMap.put(oldGroupIdx, newGroupIdx);
      newGroupIdx -= 1;
    }

    // Fields in group 0 were put in virtual groups, which are absent from the order. This entry
    // keeps those fields at 0 and stops the lookup below from returning null and failing on
    // intValue.
    mappingMap.put(0, 0);

    if (LOGGER.isLoggable(Level.FINEST)) {
      Log.trace(LOGGER, "Evaluation order " + order + " produced mapping " + mappingMap);
    }

    iter = asclass.fieldIterator();

    while (iter.hasNext()) {
      AsClassField field    = (AsClassField) iter.next();
      int          oldVal   = MappedExpression.safeGetMappedGroup(field);
      int          groupIdx = ((Integer) mappingMap.get(oldVal)).intValue();

      // replaceField is only called for fields whose group actually changed.
      if (field.getMappedGroup() != groupIdx) {
        field.setMappedGroup(groupIdx);
        asclass.replaceField(field);
      }
    }

    // Now set the group count appropriately
    asclass.setMappedGroupCount();

    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.exiting(CLASS_NAME, METHOD_NAME);
    }
  }

  /**
   *
   * Holds information about a particular group.
   * <p>
   */
  public final class GroupInfo {

    /**
     * As an inner class, each GroupInfo reads its analyser's fieldDependencies, mappedGroups and
     * class, so it is only meaningful together with the analyser that built it.
     */
    private final int    groupIndex;
    private final Set    containsFields   = new HashSet();
    private final Set    definesFields    = new HashSet();
    private final Set    dependsOnFields  = new HashSet();
    private final Set    autoCycles       = new HashSet();
    private final Map    dataSources      = new HashMap();
    private Set          dependentGroups;
    private boolean      hasCyclicDependency;

    /**
     * Creates an instance for the specified group.
     * @param groupIdx The index of the group.
     */
    GroupInfo(final int groupIdx) {
      super();
      groupIndex = groupIdx;
    }

    public String toString() {
      return "{" + groupIndex + ":" + dependsOnFields + "->" + definesFields + "}";
    }

    /**
     * Gets the index of the group.
     * @return The index of the group.
     */
    public int getGroupIndex() {
      return (groupIndex);
    }

    /**
     * Gets the names of the fields that this group contains.
     * @return The names of the fields that this group contains as a set of
     *         <code>String</code> objects.
     */
    public Set<String> getFieldNames() {
      return (new HashSet(containsFields));
    }

    /**
     * Gets the fields that are defined in this group and that this group does
     * not itself depend on.
     * @return The fields that are defined in this group as a set of
     *         <code>String</code> objects.
     */
    protected Set getDefinesFields() {
      // Fields the group both defines and reads are left out, so groups that read those fields are
      // not counted as dependents of this group.
      Set retVal = new HashSet(definesFields);
      retVal.removeAll(dependsOnFields);
      return (retVal);
    }

    /**
     * Gets the fields that this group depends on.
     * @return The fields that this group depends on as a set of <code>String</code>
     *         objects.
     */
    protected Set getDependsOnFields() {
      return (new HashSet(dependsOnFields));
    }

    /**
     * Gets a map of source GUID to field name. This is the list of data
     * sources for all the fields in this group. Only the first field found
     * for each GUID is returned.
     * @return A map of source GUID to field name.
     */
    protected Map getDataSources() {
      return (new HashMap(dataSources));
    }

    /**
     * Gets the GUID of the data source that this expression used.
     * <p>
     * This method is only valid for non-virtual groups.
     * @return The GUID of the data source that this expression used, or
     *         <code>null</code> if the group contains no fields.
     * @see #getMappedExpression()
     */
    public GUID getSourceGUID() {
      final String METHOD_NAME = "getSourceGUID";

      if (LOGGER.isLoggable(Level.FINER)) {
        LOGGER.entering(CLASS_NAME, METHOD_NAME);
      }

      MappedExpression expn = getMappedExpression();
      GUID retVal    = expn == null ? null : expn.getSourceGUID();

      if (LOGGER.isLoggable(Level.FINER)) {
        LOGGER.exiting(CLASS_NAME, METHOD_NAME, retVal);
      }

      return (retVal);
    }

    /**
     * Gets the mapping table of the mapped group.
     * <p>
     * This method is only valid for non-virtual groups.
     * @return The mapping table of the mapped group, or <code>null</code> if
     *         the group contains no fields.
     * @see #getMappedExpression()
     */
    public String getMappingTable() {
      final String METHOD_NAME = "getMappingTable";

      if (LOGGER.isLoggable(Level.FINER)) {
        LOGGER.entering(CLASS_NAME, METHOD_NAME);
      }

      MappedExpression expn = getMappedExpression();
      String          retVal   = expn == null ? null : expn.getMappingTable(0);

      if (LOGGER.isLoggable(Level.FINER)) {
        LOGGER.exiting(CLASS_NAME, METHOD_NAME, retVal);
      }

      return (retVal);
    }

    /**
     * Gets the type of group-level expression that is being used.
     * <p>
     * This method is only valid for non-virtual groups.
     * @return The type of group-level expression, or 0 if the group contains
     *         no fields.
     * @see #getMappedExpression()
     */
    public int getGroupExpressionType() {
      final String METHOD_NAME = "getGroupExpressionType";

      if (LOGGER.isLoggable(Level.FINER)) {
        LOGGER.entering(CLASS_NAME, METHOD_NAME);
      }

      MappedExpression expn = getMappedExpression();
      int          retVal   = expn == null ? 0 : expn.getGroupExpressionType();

      if (LOGGER.isLoggable(Level.FINER)) {
        LOGGER.exiting(CLASS_NAME, METHOD_NAME, (retVal));
      }

      return (retVal);
    }

    /**
     * Gets the group-level expression that is used by all fields in this group.
     * <p>
     * This method is only valid for non-virtual groups.
     * @return The group-level expression that is used by all fields in this
     *         group, or <code>null</code> if the group contains no fields.
     * @see #getMappedExpression()
     */
    public String getGroupExpression() {
      final String METHOD_NAME = "getGroupExpression";

      if (LOGGER.isLoggable(Level.FINER)) {
        LOGGER.entering(CLASS_NAME, METHOD_NAME);
      }

      MappedExpression expn   = getMappedExpression();
      String          retVal = expn == null ? null : expn.getGroupExpression();

      if (LOGGER.isLoggable(Level.FINER)) {
        LOGGER.exiting(CLASS_NAME, METHOD_NAME, retVal);
      }

      return (retVal);
    }

    /**
     * Gets a mapped expression that represents the current group. This is
     * used as a utility for calling methods in the
     * <code>MappedExpression</code> class.
     * @return A mapped expression that represents the current group, or
     *         <code>null</code> if no mapped expression exists. This will only
     *         not be <code>null</code> if there is at least one field in the
     *         group.
     * @see MappedExpression
     */
    private MappedExpression getMappedExpression() {
      final String METHOD_NAME = "getMappedExpression";

      if (LOGGER.isLoggable(Level.FINER)) {
        LOGGER.entering(CLASS_NAME, METHOD_NAME);
      }

      MappedExpression retVal = null;
      Iterator  iter   = containsFields.iterator();

      if (iter.hasNext()) {
        // Whichever field the HashSet yields first stands for the whole group. With no fields
        // there is no expression, and the public getters return null or 0.
        retVal = new MappedExpression(null, RepClass, (String) iter.next());
      }

      if (LOGGER.isLoggable(Level.FINER)) {
        LOGGER.exiting(CLASS_NAME, METHOD_NAME, retVal);
      }

      return (retVal);
    }

    /**
     * Evaluates the groups that depend on this group, and adds these groups to
     * the set of dependent groups.
     * @return The set of dependent groups for this group, as a set of
     *         <code>Integer</code> objects.
     */
    Set evaluateDependentGroups() {
      final String METHOD_NAME = "evaluateDependentGroups";

      if (LOGGER.isLoggable(Level.FINER)) {
        LOGGER.entering(CLASS_NAME, METHOD_NAME, this);
      }

      // dependentGroups is assigned before recursing. Re-entering this group through a cycle then
      // returns the partial set instead of recursing forever, and the set also serves as the memo
      // for later calls. Because of this, results within a cycle depend on which group is
      // evaluated first.
      if (dependentGroups == null) {
        dependentGroups = new HashSet();
        Set fields = getDefinesFields();
        Iterator iter   = fields.iterator();

        while (iter.hasNext()) {
          String fieldName = (String) iter.next();
          List   list      = (List) fieldDependencies.get(fieldName);

          if (list != null) {
            Iterator iter2 = list.iterator();

            while (iter2.hasNext()) {
              GroupInfo g2 = (GroupInfo) iter2.next();
              dependentGroups.add(g2.groupIndex);
              // Dependents are collected transitively. If group 2 reads a field of group 1 and
              // group 3 reads a field of group 2, group 1's set becomes {2, 3}.
              dependentGroups.addAll(g2.evaluateDependentGroups());
            }
          }
        }

        // Finding its own index among its transitive dependents means a loop. The index is removed
        // so the set lists only other groups, and every group in the set that leads back to this
        // one is flagged cyclic as well; a group that merely reads a field of the loop is not.
        if (dependentGroups.contains(groupIndex) || !autoCycles.isEmpty()) {
          hasCyclicDependency = true;
          dependentGroups.remove(groupIndex);
          iter = dependentGroups.iterator();

          while (iter.hasNext()) {
            int dependentGroup = ((Integer) iter.next()).intValue();
            GroupInfo dependent = (GroupInfo) mappedGroups.get(dependentGroup);
            if (dependent.evaluateDependentGroups().contains(groupIndex)) dependent.hasCyclicDependency = true;
          }
        }
      }

      if (LOGGER.isLoggable(Level.FINER)) {
        LOGGER.exiting(CLASS_NAME, METHOD_NAME, dependentGroups);
      }

      return (dependentGroups);
    }

    /**
     * Indicates whether this group has a cyclic dependency with another group.
     * @return <code>true</code> if this group has a cyclic dependency with
     *         another group, <code>false</code> otherwise.
     */
    boolean hasCyclicDependency() {
      final String METHOD_NAME = "hasCyclicDependency";

      if (LOGGER.isLoggable(Level.FINER)) {
        LOGGER.entering(CLASS_NAME, METHOD_NAME, this);
      }

      // The flag is set lazily, either here or when another group's evaluation flags this one, so
      // evaluation must run before the flag is read.
      evaluateDependentGroups();

      if (LOGGER.isLoggable(Level.FINER)) {
        LOGGER.exiting(CLASS_NAME, METHOD_NAME, hasCyclicDependency);
      }

      return (hasCyclicDependency);
    }
  }

  /**
   * Constructs an instance of the analyser for the specified class.
   * @param asclass The class to construct the analyser for.
   */
  public MappedGroupAnalyser(final RepClass asclass) {
    super();

    final String METHOD_NAME = "MappedGroupAnalyser";

    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[] { asclass });
    }

    RepClass = asclass;

    // Falling back to GUID.EMPTY_GUID keeps the equals call below from being made on null when the
    // class has no GUID.
    GUID classGUID = asclass.getGUID() == null ? GUID.EMPTY_GUID : asclass.getGUID();
    Iterator  iter      = asclass.fieldIterator();

    while (iter.hasNext()) {
      AsClassField  field       = (AsClassField) iter.next();
      int           fieldGroup  = MappedExpression.safeGetMappedGroup(field);

      if (fieldGroup == 0) {
        // Each field in group 0 gets its own virtual group with a fresh negative index (-1, -2,
        // ...). Ungrouped fields therefore never share a GroupInfo and never collide with real
        // groups, which have positive indexes.
        fieldGroup = nextVirtualGroupIndex--;
      }

      GroupInfo grpInfo = (GroupInfo) mappedGroups.get(fieldGroup);

      if (grpInfo == null) {
        grpInfo = new GroupInfo(fieldGroup);
        mappedGroups.put(fieldGroup, grpInfo);
      }

      String fieldName = field.getName();
      grpInfo.containsFields.add(fieldName);

      if (field.getDefinitionCount() > 1) {
        haveMultipleDefinitions.add(fieldName);
      }

      AsReference csRef = field.getSourceReference();

      if (csRef != null) {
        GUID retVal = csRef.getGUID();

        // Only the first field seen for each source GUID is kept; later fields with the same
        // source do not overwrite it.
        if (!grpInfo.dataSources.containsKey(retVal)) {
          grpInfo.dataSources.put(csRef.getGUID(), fieldName);
        }
      }

      Iterator iter2 = field.definitionIterator();

      while (iter2.hasNext()) {
        AsDefinition defn = (AsDefinition) iter2.next();
        grpInfo.definesFields.add(fieldName);
        Iterator iter3 = defn.getParameterIterator();

        while (iter3.hasNext()) {
          AsParameter  param    = (AsParameter) iter3.next();
          AsFieldReference fldRef  = param.getFieldReference();

          // Only references with no container, or whose container is this class, count as
          // dependencies. References into other classes do not affect the group order.
          if (fldRef != null && (fldRef.getContainerReference() == null
              || classGUID.equals(fldRef.getContainerReference().getGUID()))) {
            String fldName = fldRef.getFieldName();
            grpInfo.dependsOnFields.add(fldName);
            List list = (List) fieldDependencies.get(fldName);

            if (list == null) {
              list = new ArrayList();
              fieldDependencies.put(fldName, list);
            }

            // A group is added once per matching parameter reference, so the list can hold the
            // same group more than once. Its consumer collects the results into a set.
            list.add(grpInfo);

            // A definition that reads its own field is recorded as an auto-cycle, which marks the
            // group cyclic even when no other group is involved.
            if (fieldName.equals(fldName)) {
              grpInfo.autoCycles.add(fieldName);
            }
          }
        }
      }
    }

    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.exiting(CLASS_NAME, METHOD_NAME);
    }
  }

  public String toString() {
    return "{" + mappedGroups + "}";
  }

  /**
   * Gets the mapped groups used by the AS class. The map is from group index
   * to a <code>GroupInfo</code> object. This excludes virtual groups as being
   * the default.
   * @return The groups used by the AS class as a map of <code>Integer</code>
   *         objects. This is a copy of the internal map, so can freely be
   *         updated without causing problems. Changes in this object are not
   *         reflected in the AS class.
   * @see GroupInfo
   */
  public Map<Integer, GroupInfo> getMappedGroups() {
    return (getMappedGroups(false));
  }

  /**
   * Gets the mapped groups used by the AS class. The map is from group index
   * to a <code>GroupInfo</code> object.
   * @param includingVirtual <code>true</code> to include virtual groups,
   *          <code>false</code> to exclude virtual groups.
   * @return The groups used by the AS class as a map of <code>Integer</code>
   *         objects. This is a copy of the internal map, so can freely be
   *         updated without causing problems. Changes in this object are not
   *         reflected in the AS class.
   * @see GroupInfo
   */
  public Map<Integer, GroupInfo> getMappedGroups(final boolean includingVirtual) {
    final String METHOD_NAME = "getMappedGroups";

    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.entering(CLASS_NAME, METHOD_NAME, this);
    }

    Map    retVal  = new HashMap();
    Map.Entry entry   = null;
    Iterator iter    = mappedGroups.entrySet().iterator();

    while (iter.hasNext()) {
      entry = (Map.Entry) iter.next();
      Integer i     = (Integer) entry.getKey();

      // Real groups have positive keys; virtual groups have negative ones. The map itself is new,
      // but the GroupInfo values are the same objects this analyser holds.
      if (i.intValue() > 0 || includingVirtual) {
        retVal.put(i, entry.getValue());
      }
    }

    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.exiting(CLASS_NAME, METHOD_NAME, retVal);
    }

    return (retVal);
  }

  /**
   * Gets the set of top-level fields in the class that have multiple
   * definitions.
   * @return The set of top-level fields in the class that have multiple
   *         definitions, as a set of <code>String</code> objects.
   */
  public Set<String> getFieldsThatHaveMultipleDefinitions() {
    final String METHOD_NAME = "getFieldsThatHaveMultipleDefinitions";

    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.entering(CLASS_NAME, METHOD_NAME, this);
    }

    Set retVal = new HashSet(haveMultipleDefinitions);

    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.exiting(CLASS_NAME, METHOD_NAME, retVal);
    }

    return (retVal);
  }

  /**
   * Finds an order such that each group depends only on groups that have already
   * been evaluated. Virtual groups are left out of the result.
   * @return A list of group indexes (as <code>Integer</code> objects) in an
   *         order suitable for evaluation. The first group in this list must be
   *         evaluated first, then the second etc.
   */
  protected List findEvaluationOrder() {
    final String METHOD_NAME = "findEvaluationOrder";

    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.entering(CLASS_NAME, METHOD_NAME, this);
    }

    List retVal = new ArrayList();
    Integer[] keys = new Integer[mappedGroups.size()];
    retVal.clear();
    mappedGroups.keySet().toArray(keys);
    // Keys are sorted ascending and walked from the highest down, so the starting order follows
    // the indexes. Virtual groups have negative keys and are therefore placed last.
    Arrays.sort(keys);

    // Iterate through all the groups in reverse index order, slotting
    // them in to the returned list as we go.
    for (int idx = keys.length - 1; idx >= 0; idx--) {
      GroupInfo groupInfo = (GroupInfo) mappedGroups.get(keys[idx]);
      Set        defnGroups = groupInfo.evaluateDependentGroups();
      int        loc        = 0;
      boolean    inserted   = false;
      int        k          = retVal.size();

      for (loc = 0; loc < k; loc++) {
        Integer groupIdx = (Integer) retVal.get(loc);

        if (defnGroups.contains(groupIdx)) {
          // A group is placed just before the first already-placed group that depends on it, so it
          // comes ahead of all its dependents in the list. If none of its dependents has been
          // placed yet, it goes at the end.
          retVal.add(loc, new Integer(groupInfo.groupIndex));
          inserted = true;
          break;
        }
      }

      if (!inserted) retVal.add(new Integer(groupInfo.groupIndex));
    }

    List list = new ArrayList();
    Iterator  iter = retVal.iterator();

    while (iter.hasNext()) {
      Integer i = (Integer) iter.next();

      // Virtual groups were still placed above, so they shaped the relative order of the real
      // groups, but only indexes above 0 are returned.
      if (i.intValue() > 0) {
        list.add(i);
      }
    }

    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.exiting(CLASS_NAME, METHOD_NAME, list);
    }

    return (list);
  }
}
