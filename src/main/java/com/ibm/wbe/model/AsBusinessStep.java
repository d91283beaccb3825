package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.logger.Log;

import java.util.Iterator;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * AS Business Step object.
 *
 * A step groups action bundle references and event bundle references,
 * optionally together with a reference to a sub-flow.
 * Synthetic events are kept in the action reference list.
 */
public class AsBusinessStep extends AsStep {
  /**
   * Messages logged here are looked up by key in the com.ibm.wbe.model.messages bundle.
   */
  private static final Logger m_logger = Logger.getLogger(AsBusinessStep.class.getName(), "com.ibm.wbe.model.messages");

  private AsObjectList m_actionBundleRefs;
  private AsObjectList m_eventBundleRefs;
  private AsReference m_subFlowRef;

  private AsFieldReference m_contextID;

  private boolean m_isEntry;
  private boolean m_isExit;

  /**
   * Iterator that merges action and event iterators and handles removal
   */
  class ContentIterator implements Iterator {
    Iterator actionIt;
    Iterator eventIt;
    AsReference subFlowRef;
    AsReference last;

    ContentIterator(AsBusinessStep step) {
      actionIt = step.m_actionBundleRefs.iterator();
      eventIt = step.m_eventBundleRefs.iterator();
      subFlowRef = step.m_subFlowRef;
    }

    @Override
    public boolean hasNext() {
      // The sub-flow counts as one pending element until next() has handed it out.
      return (actionIt != null && actionIt.hasNext()) ||
          (eventIt != null && eventIt.hasNext()) ||
          subFlowRef != null;
    }

    @Override
    public Object next() {
      // actionIt is nulled only when next() moves past the last action. Until then remove() still
      // targets the action list, even right after the last action was returned.
      if (actionIt != null) {
        if (actionIt.hasNext()) {
          return last = (AsReference) actionIt.next();
        }
        // Finished with action list so delete iterator
        actionIt = null;
      }
      if (eventIt != null) {
        if (eventIt.hasNext()) {
          return last = (AsReference) eventIt.next();
        }
        // Finished with event list so delete iterator
        eventIt = null;
      }
      // Past the end this returns null instead of throwing, because subFlowRef is already null.
      final AsReference ref = subFlowRef;
      subFlowRef = null;
      return ref;
    }

    @Override
    public void remove() {
      if (actionIt != null) {
        m_actionBundleRefs.remove(last.getGUID());
      } else if (eventIt != null) {
        m_eventBundleRefs.remove(last.getGUID());
      } else {
        // Reached only after both lists are exhausted. It clears the enclosing step's sub-flow
        // field, not the local copy.
        assert m_subFlowRef != null : "hasNext() & next() were not called!";
        m_subFlowRef = null;
      }
    }
  }

  /**
   * Iterator that iterates the sub flow defintion of a context definition step
   */
  class ContextDefinitionIterator implements Iterator {
    AsReference subFlowRef;

    ContextDefinitionIterator(AsBusinessStep step) {
      subFlowRef = step.m_subFlowRef;
    }

    @Override
    public boolean hasNext() {
      return subFlowRef != null;
    }

    @Override
    public Object next() {
      final AsReference ref = subFlowRef;
      subFlowRef = null;
      return ref;
    }

    @Override
    public void remove() {
      assert m_subFlowRef != null : "hasNext() & next() were not called!";
      m_subFlowRef = null;
    }
  }

  /**
   * Creates a step holding the given reference,
   * with the name set to the name of the reference.
   *
   * @param bundle         the referenced asset
   * @param assetContainer container used to decide whether the reference is synthetic
   */
  public AsBusinessStep(final AsReference bundle, final AsAssetContainer assetContainer) {
    // A null container treats the reference as not synthetic.
    this(bundle, assetContainer != null ? assetContainer.isSynthetic(bundle) : false);
  }

  public AsBusinessStep(final AsReference reference, final boolean requiredIsSynthetic) {
    this();
    if (reference != null) {
      // Only reference types PROCESS, ACTION_BUNDLE and EVENT_BUNDLE are stored. A reference of any other type still gives
      // the step its name.
      switch (reference.getType()) {
        case REPOBJECT_TYPE.PROCESS:
          setSubFlow(reference);
          break;
        case REPOBJECT_TYPE.ACTION_BUNDLE:
          m_actionBundleRefs.add(new AsReference(reference));
          break;
        case REPOBJECT_TYPE.EVENT_BUNDLE:
          // A synthetic type-10 reference goes to the action list. hasEvent() and
          // getEntryEventRef() still count it as an event there.
          if (requiredIsSynthetic) {
            m_actionBundleRefs.add(new AsReference(reference));
          } else {
            m_eventBundleRefs.add(new AsReference(reference));
          }
          break;
      }
      setName(reference.getName());
    }
  }

  /**
   * Creates an empty business step
   */
  public AsBusinessStep() {
    initialize();
    this.setXmlTag("business-step");
  }

  /**
   * Reinitialize this object to same state as if constructed.
   */
  @Override
  public void clear() {
    super.clear();
    initialize();
  }

  /**
   * Entry defaults to true, but isEntry() reports it only once canEnter() holds. A new, empty step
   * therefore stores entry=true and answers false.
   */
  private void initialize() {
    // These calls replace the list objects rather than emptying them. Iterators taken earlier keep
    // walking the old lists.
    this.removeAllActionReferences();
    this.removeAllEventReferences();
    m_contextID = null;
    m_subFlowRef = null;

    m_isEntry = true;
    m_isExit = false;
  }

  /**
   * Creates a copy of this step.
   */
  @Override
  public Object clone() {
    final AsBusinessStep b = (AsBusinessStep) super.clone();

    // The copy gets its own lists, context ID and sub-flow reference rather than sharing this
    // step's members.
    b.m_actionBundleRefs = (AsObjectList) this.m_actionBundleRefs.clone();
    b.m_eventBundleRefs = (AsObjectList) this.m_eventBundleRefs.clone();

    b.m_contextID = this.m_contextID != null ?
        (AsFieldReference) this.m_contextID.clone() :
        null;

    b.m_subFlowRef = this.m_subFlowRef != null ?
        (AsReference) this.m_subFlowRef.clone() :
        null;

    return b;
  }

  /**
   * Fetch an Iterator over the contained asset references.
   *
   * @return An Iterator that enumerates this object's contents.
   */
  public Iterator contentIterator() {
    return new ContentIterator(this);
  }

  protected boolean hasContextID() {
    // A context ID kept after the last event is removed is ignored here.
    return this.hasEvent() && m_contextID != null;
  }

  public AsFieldReference getContextID() throws AsUnsupportedOperationException {
    if (!hasEvent()) {
      throw new AsUnsupportedOperationException(Log.format(m_logger, "BEER_STEP_NO_EVENT_FOR_CONTEXT_ID"));
    }

    // The stored object itself is returned when cloneOk() is false, so the caller's changes then
    // reach this step.
    return (m_contextID != null) && cloneOk() ?
        (AsFieldReference) m_contextID.clone() :
        m_contextID;
  }

  public void setContextID(final AsFieldReference contextID) {
    if (contextID != null) {
      // A clone is stored and tagged "stream-uid", which is the child name fromElement() looks
      // for.
      m_contextID = (AsFieldReference) contextID.clone();
      m_contextID.setXmlTag("stream-uid");
    } else {
      m_contextID = null;
    }
  }

  public AsReference getSubFlow() {
    return (m_subFlowRef != null) && cloneOk() ?
        (AsReference) m_subFlowRef.clone() :
        m_subFlowRef;
  }

  public void setSubFlow(final AsGuidObject flowRef) {
    if (flowRef != null) {
      // Wrapped in a new reference tagged "subflow-ref" to match the element fromElement() reads.
      this.m_subFlowRef = new AsReference(flowRef);
      this.m_subFlowRef.setXmlTag("subflow-ref");
    } else {
      this.m_subFlowRef = null;
    }
  }

  /**
   * specified guid is a action-bundle or action-object reference?
   *
   * @param guid id guid
   * @return result
   */
  public boolean isAction(final GUID guid) {
    return m_actionBundleRefs.isReferenced(guid);
  }

  /**
   * specified guid is a event-bundle or event-object reference?
   *
   * @param guid id guid
   * @return result
   */
  public boolean isEvent(final GUID guid) {
    return m_eventBundleRefs.isReferenced(guid);
  }

  /**
   * Attempt to make this an entry step.
   *
   * @param isEntry true if this step should be flagged as an entry step.
   * @return true if the entry state of this step is what was desired,
   *         false otherwise.
   */
  public boolean setEntry(final boolean isEntry) {
    // Returns false when the flag already has the requested value. The result reports a change,
    // not the final state. Clearing the flag always succeeds.
    if (isEntry == m_isEntry) {
      return false;
    }

    // Requesting true on a step that cannot enter leaves the flag false and returns false.
    m_isEntry = isEntry && !canEnter() ? false : isEntry;
    return isEntry == m_isEntry;
  }

  /**
   * Attempt to make this an exit step.
   *
   * @param isExit true if this step should be flagged as an exit step.
   * @return true if the exit state of this step is what was desired,
   *         false otherwise.
   */
  public boolean setExit(final boolean isExit) {
    if (isExit == m_isExit) {
      return false;
    }

    m_isExit = isExit && !canExit() ? false : isExit;
    return isExit == m_isExit;
  }

  /**
   * Check if this is an entry step.
   *
   * @return true if this step should be an entry step.
   */
  public boolean isEntry() {
    // Stored flag and current contents must both allow it. Adding an action later turns a flagged
    // entry step into a non-entry step without touching the flag.
    return m_isEntry && this.canEnter();
  }

  /**
   * Check if this is an exit step.
   *
   * @return true if this step should be an exit step.
   */
  public boolean isExit() {
    return m_isExit && this.canExit();
  }

  /**
   * Checks if this step can be an entry step, which occurs if
   * it has exactly one event and does not have any actions.
   *
   * @return true if this step can be an entry step.
   */
  public boolean canEnter() {
    // Synthetic events sit in the action list, so a step holding only a synthetic event has 1
    // action and 0 events and cannot enter.
    return getActionCount() <= 0 && getEventCount() == 1;
  }

  /**
   * Checks if this step can be an exit step, which occurs if
   * it has exactly one event, or no events and exactly one action.
   *
   * @return true if this step can be an exit step.
   */
  public boolean canExit() {
    // The same synthetic-only step (0 events, 1 action) can exit.
    return getEventCount() == 1 || (getEventCount() <= 0 && getActionCount() == 1);
  }

  /**
   * checks if this step contains an event, either as an event reference
   * or as a synthetic event stored in the action references.
   *
   * @return result
   */
  protected boolean hasEvent() {
    return m_eventBundleRefs.getCount() > 0 ||
        m_actionBundleRefs.getCount(10) > 0;
  }

  /**
   * checks if this step uses synthetic start
   *
   * @return result
   */
  protected boolean isSynthetic() {
    return m_eventBundleRefs.getCount() <= 0 &&
        m_actionBundleRefs.getCount(10) > 0;
  }

  /**
   * Iterator over the internal action reference list
   */

  protected Iterator actionIteratorInternal() {
    // Unlike actionIterator(), this iterator can modify the step's action list.
    return this.m_actionBundleRefs.iterator();
  }

  /**
   * returns a read-only iterator of its internal reference list,
   * usually for used for drawing.
   *
   * @return an iterator for the action references
   */

  public Iterator actionIterator() {
    AsIterator it = new AsIterator(this.m_actionBundleRefs);
    it.setReadOnly(true);
    return it;
  }//end: actionIterator()

  public int getActionCount() {
    return this.m_actionBundleRefs.getCount();
  }//end:getActionCount()

  public AsReference getExitActionRef() {
    // Returns the sole action reference, which may be a synthetic event. Returns null for none or
    // for more than one.
    switch (m_actionBundleRefs.getCount()) {
      case 0:
        return null;
      case 1:
        return (AsReference) m_actionBundleRefs.get(0);
    }
    Log.trace(m_logger, "Multiple refs present on getExitActionRef().");
    return null;
  }

  /**
   * add an action(bundle) reference, preventing duplicates.
   * an event bundle added here is removed from the event references.
   *
   * @param actionRef  action reference
   * @return true if the reference was added
   */
  public boolean addActionReference(final AsGuidObject actionRef) {
    if (actionRef != null) {
      if (actionRef.getType() == REPOBJECT_TYPE.EVENT_BUNDLE) {
        // Keeps a type-10 GUID from sitting in both lists. The event reference is removed even
        // when addUnique then declines the add.
        m_eventBundleRefs.remove(actionRef.getGUID());
      }
      return this.m_actionBundleRefs.addUnique(new AsReference(actionRef));
    }
    return false;
  }

  public void removeAllActionReferences() {
    m_actionBundleRefs = new AsObjectList();
    m_actionBundleRefs.setXmlTag("action-refs");
  }

  /**
   * returns a read-only iterator of its internal event reference list,
   * usually for used for drawing.
   *
   * @return an iterator for the event references
   */

  public Iterator eventIterator() {
    AsIterator it = new AsIterator(this.m_eventBundleRefs);
    it.setReadOnly(true);
    return it;
  }//end: eventIterator()

  public int getEventCount() {
    return m_eventBundleRefs.getCount();
  }

  public AsReference getEntryEventRef() {
    switch (m_eventBundleRefs.getCount()) {
      // With no event references, exactly one type-10 entry in the action list is taken as the
      // entry event. Two or more give null.
      case 0: {
        // Check action refs for synthetic event
        AsReference syntheticRef = null;
        final Iterator<AsReference> actionIt = m_actionBundleRefs.iterator();
        while (actionIt.hasNext()) {
          final AsReference actionRef = actionIt.next();
          // Synthetic events are stored in the action refs
          if (actionRef.getType() == REPOBJECT_TYPE.EVENT_BUNDLE) {
            if (syntheticRef != null) {
              Log.trace(m_logger, "Multiple synthetic event refs present on getEntryEventRef().");
              return null;
            }
            syntheticRef = actionRef;
          }
        }
        return syntheticRef;
      }
      case 1:
        return (AsReference) m_eventBundleRefs.get(0);
      default:
        // Only one event ref is expected.
        Log.trace(m_logger, "Multiple event refs present on getEntryEventRef().");
        return null;
    }
  }

  /**
   * Remove a specified asset from this step.
   * This does NOT remove anything from the asset on the server,
   * it only removes the reference to the asset
   *
   * @param assetRef The asset to remove.
   * @return True if the asset was removed.
   */
  @Override
  public boolean remove(final AsGuidObject assetRef) {
    if (assetRef != null) {
      // Lists are tried in order and the first match wins. Only the first holder of the GUID loses
      // it, and the context ID is never touched.
      if (m_eventBundleRefs.remove(assetRef.getGUID())) {
        return true;
      }

      if (m_actionBundleRefs.remove(assetRef.getGUID())) {
        return true;
      }

      if (m_subFlowRef != null && m_subFlowRef.isReferenced(assetRef.getGUID())) {
        m_subFlowRef = null;
        return true;
      }
    }
    return false;
  }

  /**
   * Add an event reference; synthetic events go to the action references.
   *
   * @param ref    the event reference
   * @param assets container used to decide whether the reference is synthetic
   */
  public boolean addEventReference(final AsGuidObject ref, final AsAssetContainer assets) {
    return addEventReference(ref, assets != null ? assets.isSynthetic(ref) : false);
  }

  public boolean addEventReference(final AsGuidObject ref, final boolean requiredIsSynthetic) {
    // A synthetic event is routed through addActionReference() and lands in the action list.
    return requiredIsSynthetic ? addActionReference(ref) : addEventReference(ref);
  }

  protected boolean addEventReference(final AsGuidObject ref) {
    if (ref != null) {
      // A GUID already in the action list, for example as a synthetic event, is refused. The event
      // list itself is filled with addUnique(), so a reference is held there only once.
      if (m_actionBundleRefs.indexOf(ref.getGUID()) >= 0) {
        return false;
      }
      return m_eventBundleRefs.addUnique(new AsReference(ref));
    }
    return false;
  }

  public void removeAllEventReferences() {
    m_eventBundleRefs = new AsObjectList();
    m_eventBundleRefs.setXmlTag("event-refs");
  }

  @Override
  public int fromElement(final Element element) {
    int errorCode;
    errorCode = super.fromElement(element);

    // a name of ":unnamed" is treated as an empty name
    if (":unnamed".equals(this.getName())) {
      this.setName("");

    }
    // the loaded entries are merged into the existing lists

    AsObjectList arefs = new AsObjectList();
    arefs.setXmlTag("action-refs");
    errorCode |= arefs.fromElement(element, "com.ibm.wbe.model.AsReference");
    // Loaded references are merged with addAllUnique into lists that may already be filled. Call
    // clear() first for a fresh load. Error codes from each part are OR-ed together.
    m_actionBundleRefs.addAllUnique(arefs);

    AsObjectList erefs = new AsObjectList();
    erefs.setXmlTag("event-refs");
    errorCode |= erefs.fromElement(element, "com.ibm.wbe.model.AsReference");
    m_eventBundleRefs.addAllUnique(erefs);

    Element e = AsXmlUtils.getFirstChild(element, "stream-uid");
    if (e != null) {
      m_contextID = new AsFieldReference();
      errorCode |= m_contextID.fromElement(e);
      m_contextID.setXmlTag("stream-uid");
    }

    e = AsXmlUtils.getFirstChild(element, "subflow-ref");
    if (e != null) {
      m_subFlowRef = new AsReference();
      errorCode |= m_subFlowRef.fromElement(e);
      m_subFlowRef.setXmlTag("subflow-ref");
    }

    // Flags are read as stored, without checking canEnter() or canExit().
    m_isEntry = AsXmlUtils.getBooleanAttribute(element, "entry");
    m_isExit = AsXmlUtils.getBooleanAttribute(element, "exit");

    return errorCode;
  }

  @Override
  public void toElement(final Document doc, final Element element) {
    super.toElement(doc, element);
    m_actionBundleRefs.toXml(doc, element);
    m_eventBundleRefs.toXml(doc, element);
    if (m_contextID != null) {
      m_contextID.toXml(doc, element);
    }
    if (m_subFlowRef != null) {
      m_subFlowRef.toXml(doc, element);
    }
    // Only true flags are written, and the raw fields are used rather than isEntry() and isExit().
    if (m_isEntry) {
      AsXmlUtils.setBooleanAttribute(element, "entry", m_isEntry);
    }
    if (m_isExit) {
      AsXmlUtils.setBooleanAttribute(element, "exit", m_isExit);
    }

  }

  //---- Start Reference Methods ---------

  public boolean isReferencedField(final String fieldId, final GUID guid) {
    boolean referenced = super.isReferencedField(fieldId, guid);

    // Field references are looked for only in the context ID beyond the base class, not in the
    // sub-flow or the lists.
    referenced = referenced || (m_contextID != null &&
        m_contextID.isReferencedField(fieldId, guid));
    return referenced;
  }

  public boolean isReferenced(final GUID guid) {
    boolean referenced = super.isReferenced(guid);

    referenced = referenced || (m_contextID != null &&
        m_contextID.isReferenced(guid));

    referenced = referenced || (m_subFlowRef != null &&
        m_subFlowRef.isReferenced(guid));

    // Short-circuits: later parts are skipped once a match is found.
    referenced = referenced || m_actionBundleRefs.isReferenced(guid);

    referenced = referenced || m_eventBundleRefs.isReferenced(guid);


    return referenced;
  }//end: isReferenced(GUID)

  public boolean replaceReferencedField(final String oldFieldId,
                                        final String newFieldId,
                                        final GUID containerId) {
    boolean replaced = super.replaceReferencedField(oldFieldId,
        newFieldId,
        containerId);
    if (m_contextID != null) {
      replaced |= m_contextID.replaceReferencedField(oldFieldId,
          newFieldId,
          containerId);
    }
    return replaced;
  }

  public void getReferenceList(AsObjectList l) {
    super.getReferenceList(l);

    l.addAllUnique(m_eventBundleRefs);
    l.addAllUnique(m_actionBundleRefs);

    if (m_contextID != null) {
      // The context ID adds its container reference to the list, not the field reference itself.
      l.addUnique(m_contextID.getContainerReference());
    }

    if (m_subFlowRef != null) {
      l.addUnique(m_subFlowRef);
    }
  }//end: getReferenceList(AsObjectList)

  protected boolean fixupReferences(AsAssetContainer assets) {
    boolean changesMade = super.fixupReferences(assets);

    // |= evaluates every part, so each part is fixed up even after an earlier one reports a
    // change.
    changesMade |= m_actionBundleRefs.fixupReferences(assets);
    changesMade |= m_eventBundleRefs.fixupReferences(assets);

    if (m_contextID != null) {
      changesMade |= m_contextID.fixupReferences(assets);
    }

    if (m_subFlowRef != null) {
      changesMade |= m_subFlowRef.fixupReferences(assets);
    }

    return changesMade;
  }

  public boolean replaceReferencedGUID(GUID oldGUID, GUID newGUID, String newName) {
    boolean replaced = super.replaceReferencedGUID(oldGUID, newGUID, newName);

    if (m_contextID != null) {
      replaced |= m_contextID.replaceReferencedGUID(oldGUID, newGUID, newName);
    }

    if (m_subFlowRef != null) {
      replaced |= m_subFlowRef.replaceReferencedGUID(oldGUID, newGUID, newName);
    }

    // Both lists are always updated, whatever the earlier parts returned.
    replaced |= m_actionBundleRefs.replaceReferencedGUID(oldGUID, newGUID, newName);
    replaced |= m_eventBundleRefs.replaceReferencedGUID(oldGUID, newGUID, newName);

    return replaced;
  }

//---- End Reference Methods -----------

//---- Start Overrides -----------------

  /**
   * Lists the references, sub-flow, context ID and the entry/exit flags.
   *
   * @return a string representation of this business step
   */
  @Override
  protected String toString(final RepProcess owningProcess) {
    final StringBuilder sb = new StringBuilder();

    sb.append(this.getNameAndType())
        .append('\n');

    Iterator eit = m_actionBundleRefs.iterator();
    while (eit.hasNext()) {
      sb.append('\t')
          .append(eit.next())
          .append('\n');
    }

    eit = m_eventBundleRefs.iterator();
    while (eit.hasNext()) {
      sb.append('\t')
          .append(eit.next())
          .append('\n');
    }

    if (m_subFlowRef != null) {
      sb.append("\tSubflow:")
          .append(m_subFlowRef)
          .append('\n');
    }

    if (m_contextID != null) {
      sb.append("\tContextID:")
          .append(m_contextID)
          .append('\n');
    }

    // Raw stored flags, which can differ from isEntry() and isExit().
    sb.append("\tEntry:").append(m_isEntry);
    sb.append("\tExit:").append(m_isExit);
    sb.append('\n');

    sb.append(super.toString(owningProcess));
    return sb.toString();
  }//end: toString()

  @Override
  public String getNameAndType() {
    return this.toNameAndType("Business Step", this.getName());
  }

//---- End Overrides -----------------
}
