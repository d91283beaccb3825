package com.ibm.wbe.model;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.common.GUID;
import com.ibm.wbe.logger.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents a rule, which is either a non-conditional business rule, a conditional rule, or a triggered
 * event statement. The rule has the following attributes: <br /> <br /> the skeletal verbalisation
 * (inherited from {@link RepText}), <br /> the set of rule event bundle references, <br /> the set of rule
 * filter references, <br /> the set of rule action bundle references, <br /> the workflow reference, <br /> the
 * set of stream uid references. <br /> <br /> Rules reference its rule filters and its rule actions.
 * 
 * @see IModificationNotify
 * @see RepFilter
 * @see RepText
 */
public class RepRule extends RepText implements IModificationNotify {
	private AsObjectList m_actionBundleRefs = new AsObjectList();
	private AsObjectList m_afterReferences = new AsObjectList();
	private AsObjectList m_defaultActionBundleRefs = new AsObjectList();

	private AsObjectList m_embeddedFilters = new AsObjectList();

	private AsObjectList m_eventBundleRefs = new AsObjectList();

	private AsObjectList m_filterRefs = new AsObjectList();

	private AsObjectList m_streamUIDs = new AsObjectList();

	/**
	 * null when the rule has no workflow.
	 */
	private AsReference m_workflowReference = null;

	/**
	 * Stored as set. isElse() reports it only for non-conditional rules.
	 */
	private boolean m_bElse = false;

	/**
	 * -1 means not in a rule set; any non-negative value is the rule's position.
	 */
	private int m_indexInSet = -1;

	private static final Logger m_logger = Logger.getLogger(RepRule.class.getName(), "com.ibm.wbe.model.messages");

	/**
	 * Creates a rule
	 */
	public RepRule() {
		super();
		setXmlTag("rule");
		setType(REPOBJECT_TYPE.RULE);
		// Each list gets its own XML tag, which keeps the seven lists apart when the rule is
		// written as XML.
		m_actionBundleRefs.setXmlTag("action-refs");
		m_afterReferences.setXmlTag("after-refs");
		m_defaultActionBundleRefs.setXmlTag("default-action-refs");
		m_embeddedFilters.setXmlTag("filters");
		m_eventBundleRefs.setXmlTag("event-refs");
		m_filterRefs.setXmlTag("filter-refs");
		m_streamUIDs.setXmlTag("stream-uids");
	}

	/**
	 * Iterator over {@link AsTimedReference action bundle references}
	 * 
	 * @return the iterator
	 */
	public Iterator actionRefIterator() {
		return new AsIterator(m_actionBundleRefs, true);
	}

	/**
	 * Adds a timed reference to an action to the list
	 * 
	 * @param timedReference
	 *            the timed reference to an action
	 * @return true if the reference was added, false if the reference is <b>null</b>
	 * @exception ClassCastException
	 *                the object is not a timed reference
	 */
	public boolean addActionReference(AsTimedReference timedReference) {
		return addActionReference(timedReference, true);
	}

	/**
	 * The default implementation adds a timed reference to an action to the list
	 * 
	 * @param timedReference
	 *            the timed reference to an action
	 * @param setModTime
	 *            set the last modification time if the reference is added
	 * @return true if the reference was added, false if the reference is <b>null</b>
	 * @exception ClassCastException
	 *                the object is not a timed reference
	 */
	protected boolean addActionReference(AsTimedReference timedReference, boolean setModTime) {
		if (timedReference != null) {
			if (setModTime)
				setModificationTime();
			// A clone is stored, so later changes to the caller's reference do not reach the rule.
			// The other add and replace methods follow the same pattern.
			m_actionBundleRefs.add((AsReference) timedReference.clone());
			return true;
		}
		return false;
	}

	/**
	 * Adds a timed reference for after processing to the list
	 * 
	 * @param reference
	 *            the timed reference
	 * @return true if the reference was added, false if the reference is <b>null</b>
	 * @exception ClassCastException
	 *                the object is not a timed reference
	 * @exception IllegalArgumentException
	 *                the reference type of the time reference is undefined
	 */
	public boolean addAfterReference(AsTimedReference reference) {
		return addAfterReference(reference, true);
	}

	/**
	 * The default implementation adds a timed reference for after processing to the list
	 * 
	 * @param reference
	 *            the timed reference to for after processing
	 * @param setModTime
	 *            set the last modification time if the reference is added
	 * @return true if the reference was added, false if the reference is <b>null</b>
	 * @exception ClassCastException
	 *                the object is not a timed reference
	 * @exception IllegalArgumentException
	 *                the reference type of the time reference is undefined
	 */
	protected boolean addAfterReference(AsTimedReference reference, boolean setModTime) {
		if (reference != null) {
			// An undefined type is rejected before the modification time is set, so a failed add
			// leaves the rule unchanged.
			if (reference.getType() == REPOBJECT_TYPE.UNDEFINED)
				throw new IllegalArgumentException(Log.format(m_logger, "BEER_REFERENCE_TYPE_UNDEFINED_ERROR"));
			if (setModTime)
				setModificationTime();
			m_afterReferences.add((AsTimedReference) reference.clone());
			return true;
		}
		return false;
	}

	/**
	 * Adds a timed fire action reference to the list that is set if the <b>if</b> part of the rule evaluates
	 * to false.
	 * 
	 * @param reference
	 *            the timed reference to an action bundle
	 * @return true if the reference was added, false if the reference is <b>null</b>
	 * @exception ClassCastException
	 *                if the object is not a timed reference
	 */
	public boolean addDefaultActionReference(AsTimedReference reference) {
		return addDefaultActionReference(reference, true);
	}

	/**
	 * The default implementation adds a timed fire action reference to the list that is set if the
	 * <b>if</b> part of the rule evaluates to false.
	 * 
	 * @param reference
	 *            the timed reference to an action bundle
	 * @param setModTime
	 *            set the last modification time if the reference is added
	 * @return true if the reference was added, false if the reference is <b>null</b>
	 * @exception ClassCastException
	 *                if the object is not a timed reference
	 */
	protected boolean addDefaultActionReference(AsTimedReference reference, boolean setModTime) {
		if (reference != null) {
			if (setModTime)
				setModificationTime();
			m_defaultActionBundleRefs.add((AsTimedReference) reference.clone());
			return true;
		}
		return false;
	}

	/**
	 * 
	 * Adds a embedded filter to the list
	 * 
	 * @param repFilter
	 *            the embedded filter
	 * @return true if added, false if the repFilter was <b>null</b>
	 * @exception ClassCastException
	 *                if the object is not a rep filter
	 */
	@Deprecated
	public boolean addEmbeddedFilter(RepFilter repFilter) {
		return addEmbeddedFilter(repFilter, true);
	}

	/**
	 * 
	 * The default implementation adds a embedded filter to the list
	 * 
	 * @param repFilter
	 *            the embedded filter
	 * @param setModTime
	 *            set the last modification time if the repFilter was added
	 * @return true if added, false if the repFilter was <b>null</b>
	 * @exception ClassCastException
	 *                if the object is not a rep filter
	 */
	@Deprecated
	protected boolean addEmbeddedFilter(RepFilter repFilter, boolean setModTime) {
		if (repFilter != null) {
			if (setModTime)
				setModificationTime();
			m_embeddedFilters.add((RepFilter) repFilter.clone());
			return true;
		}
		return false;
	}

	/**
	 * 
	 * Adds a embedded filter to the list at the specified position
	 * 
	 * @param index
	 *            the embedded filter index
	 * @param repFilter
	 *            the embedded filter
	 * @return true if added, false if the repFilter was <b>null</b>
	 * @exception ClassCastException
	 *                if the object is not a rep filter
	 */
	@Deprecated
	public boolean addEmbeddedFilter(int index, RepFilter repFilter) {
		return addEmbeddedFilter(index, repFilter, true);
	}

	/**
	 * 
	 * The default implementation adds a embedded filter to the list at the specified position
	 * 
	 * @param index
	 *            the embedded filter index
	 * @param repFilter
	 *            the embedded filter
	 * @param setModTime
	 *            set the last modification time if the repFilter was added
	 * @return true if added, false if the repFilter was <b>null</b>
	 * @exception ClassCastException
	 *                if the object is not a rep filter
	 */
	@Deprecated
	protected boolean addEmbeddedFilter(int index, RepFilter repFilter, boolean setModTime) {
		if (repFilter != null) {
			if (setModTime)
				setModificationTime();
			m_embeddedFilters.add(index, (RepFilter) repFilter.clone());
			return true;
		}
		return false;
	}

	/**
	 * Adds a timed event reference to the list. The reference points to a repObject of type event.
	 * 
	 * @param timedReference
	 *            the timed reference to the event
	 * @return true if the reference was added, false if the reference is <b>null</b>
	 * @exception ClassCastException
	 *                if the object is not a timed reference
	 */
	public boolean addEventReference(AsTimedReference timedReference) {
		return addEventReference(timedReference, true);
	}

	/**
	 * The default implementation adds a timed event reference to the list. The reference points to a
	 * repObject of type event.
	 * 
	 * @param timedReference
	 *            the timed reference to the event
	 * @param setModTime
	 *            set the last modification time if the timedReference was added
	 * @return true if the reference was added, false if the reference is <b>null</b>
	 * @exception ClassCastException
	 *                if the object is not a timed reference
	 */
	protected boolean addEventReference(AsTimedReference timedReference, boolean setModTime) {
		if (timedReference != null) {
			if (setModTime)
				setModificationTime();
			m_eventBundleRefs.add((AsTimedReference) timedReference.clone());
			return true;
		}
		return false;
	}

	/**
	 * Adds a timed event reference to the list at the specified position. The reference points to a
	 * repObject of type event.
	 * 
	 * @param index
	 *            the event reference index
	 * @param timedReference
	 *            the timed reference to the event
	 * @return true if the reference was added, false if the reference is <b>null</b>
	 * @exception ClassCastException
	 *                if the object is not a timed reference
	 */
	public boolean addEventReference(int index, AsTimedReference timedReference) {
		return addEventReference(index, timedReference, true);
	}

	/**
	 * The default implementation adds a timed event reference to the list at the specified position.
	 * The reference points to a repObject of type event.
	 * 
	 * @param index
	 *            the event reference index
	 * @param timedReference
	 *            the timed reference to the event
	 * @param setModTime
	 *            set the last modification time if the timedReference was added
	 * @return true if the reference was added, false if the reference is <b>null</b>
	 * @exception ClassCastException
	 *                if the object is not a timed reference
	 */
	protected boolean addEventReference(int index, AsTimedReference timedReference, boolean setModTime) {
		if (timedReference != null) {
			if (setModTime)
				setModificationTime();
			m_eventBundleRefs.add(index, (AsTimedReference) timedReference.clone());
			return true;
		}
		return false;
	}

	/**
	 * 
	 * Adds a filter reference
	 * 
	 * @param reference
	 *            the filter reference
	 * @return true if added, false if the reference was <b>null</b>
	 * @exception ClassCastException
	 *                if the object is not a reference
	 */
	@Deprecated
	public boolean addFilterReference(AsReference reference) {
		return addFilterReference(reference, true);
	}

	/**
	 * 
	 * The default implementation adds a filter reference
	 * 
	 * @param reference
	 *            the filter reference
	 * @param setModTime
	 *            set the last modification time if the reference was added
	 * @return true if added, false if the reference was <b>null</b>
	 * @exception ClassCastException
	 *                if the object is not a reference
	 */
	@Deprecated
	protected boolean addFilterReference(AsReference reference, boolean setModTime) {
		if (reference != null) {
			if (setModTime)
				setModificationTime();
			m_filterRefs.add((AsReference) reference.clone());
			setExp(null);
			return true;
		}
		return false;
	}

	/**
	 * Adds an AsFieldReference to the list
	 * 
	 * @param fieldReference
	 *            the field reference
	 * @return true if the reference was added, false if the fieldReference is <b>null</b>
	 * @exception ClassCastException
	 *                if the object is not an AsFieldReference
	 */
	public boolean addStreamUID(AsFieldReference fieldReference) {
		return addStreamUID(fieldReference, true);
	}

	/**
	 * The default implementation adds an AsFieldReference to the list
	 * 
	 * @param fieldReference
	 *            the field reference
	 * @param setModTime
	 *            set the last modification time if the fieldReference was added
	 * @return true if the reference was added, false if the fieldReference is <b>null</b>
	 * @exception ClassCastException
	 *                if the object is not an AsFieldReference
	 */
	protected boolean addStreamUID(AsFieldReference fieldReference, boolean setModTime) {
		if (fieldReference != null) {
			if (setModTime)
				setModificationTime();
			m_streamUIDs.add((AsFieldReference) fieldReference.clone());
			return true;
		}
		return false;
	}

	/**
	 * Adds an AsReference to the list at the specified position
	 * 
	 * @param index
	 *            the field reference index
	 * @param asReference
	 *            the field reference
	 * @return true if added, false if the asReference was <b>null</b>
	 * @exception ClassCastException
	 *                if the object is not an AsFieldReference
	 */
	public boolean addStreamUID(int index, AsFieldReference asReference) {
		return addStreamUID(index, asReference, true);
	}

	/**
	 * The default implementation adds an AsReference to the list at the specified position
	 * 
	 * @param index
	 *            the field reference index
	 * @param asReference
	 *            the field reference
	 * @param setModTime
	 *            set the last modification time if the asReference was added
	 * @return true if added, false if the asReference was <b>null</b>
	 * @exception ClassCastException
	 *                if the object is not an AsFieldReference
	 */
	protected boolean addStreamUID(int index, AsFieldReference asReference, boolean setModTime) {
		if (asReference != null) {
			if (setModTime)
				setModificationTime();
			m_streamUIDs.add(index, (AsFieldReference) asReference.clone());
			return true;
		}
		return false;
	}

	/**
	 * An iterator over the after references
	 * 
	 * @return the iterator
	 */
	public Iterator afterRefIterator() {
		return new AsIterator(m_afterReferences, true);
	}

	/**
	 * Retrieves the after processing reference at position index
	 * 
	 * @param index
	 *            the index of the after processing reference
	 * @return the after processing reference
	 * @exception ClassCastException
	 *                (unchecked exception) object is not a timed reference
	 * @exception IndexOutOfBoundsException
	 *                (unchecked exception) index is larger than the number of after processing references
	 */
	public AsTimedReference getAfterReference(int index) {
		return (AsTimedReference) m_afterReferences.get(index);
	}

	/**
	 * Returns the number of after processing references
	 * 
	 * @return the number of after processing references
	 */
	public int getAfterReferenceCount() {
		return m_afterReferences.size();
	}

	/**
	 * Retrieves a copy of the after processing reference list
	 * 
	 * @return a new object list with the after processing references
	 */
	public AsObjectList getAfterReferenceList() {
		return (AsObjectList) m_afterReferences.clone();
	}

	/**
	 * Resets the members of this object to their default values. All reference lists of this object are
	 * cleared.
	 */
	@Override
	public void clear() {
		// Passing false keeps the list clears from touching the modification time.
		super.clear();
		m_bElse = false;
		m_indexInSet = -1;
		m_workflowReference = null;
		removeAllActionReferences(false);
		removeAllAfterReferences(false);
		removeAllDefaultActionReferences(false);
		removeAllEmbeddedFilterReferences(false);
		removeAllEventReferences(false);
		removeAllFilterReferences(false);
		removeAllStreamUIDs(false);
	}

	/**
	 * Creates a copy of this object.
	 * 
	 * @return the newly created object
	 */
	@Override
	public Object clone() {
		RepRule rule = (RepRule) super.clone();

		// Every list is cloned, so adding to or removing from the copy leaves the original's lists
		// unchanged.
		rule.m_actionBundleRefs = (AsObjectList) m_actionBundleRefs.clone();
		rule.m_afterReferences = (AsObjectList) m_afterReferences.clone();
		rule.m_bElse = m_bElse;
		rule.m_defaultActionBundleRefs = (AsObjectList) m_defaultActionBundleRefs.clone();
		rule.m_embeddedFilters = (AsObjectList) m_embeddedFilters.clone();
		rule.m_eventBundleRefs = (AsObjectList) m_eventBundleRefs.clone();
		rule.m_filterRefs = (AsObjectList) m_filterRefs.clone();
		rule.m_indexInSet = m_indexInSet;
		rule.m_streamUIDs = (AsObjectList) m_streamUIDs.clone();
		// The workflow reference is cloned as well, so replaceReferencedGUID or fixupReferences on
		// one rule does not rewrite the other.
		rule.m_workflowReference = m_workflowReference != null ? (AsReference) m_workflowReference
				.clone() : null;

		return rule;
	}

	/**
	 * Iterator over default action bundle references. The action bundle refs are fired if the condition of
	 * the rule evaluates to false.
	 * 
	 * @return the iterator
	 */
	public Iterator defaultActionRefIterator() {
		return new AsIterator(m_defaultActionBundleRefs, true);
	}

	/**
	 * Iterator over {@link RepFilter embedded filters}
	 * 
	 * @return the iterator
	 */
	@Deprecated
	protected Iterator embeddedFilterIterator() {
		return new AsIterator(m_embeddedFilters, true);
	}

	/**
	 * Iterator over {@link AsReference event bundle references}
	 * 
	 * @return the iterator
	 */
	public Iterator eventRefIterator() {
		return new AsIterator(m_eventBundleRefs, true);
	}

	/**
	 * Returns an iterator over all filter references
	 * 
	 * @return the iterator
	 * @exception IllegalArgumentException
	 *                the rule has an expression
	 */
	@Deprecated
	public Iterator filterRefIterator() {
		// Once the rule has an expression, its filter references are not available through this
		// iterator.
		if (isExp())
			throw new IllegalArgumentException(Log.format(m_logger, "BEER_EXP_RULE", new Object[] { getName() }));
		return new AsIterator(m_filterRefs, true);
	}

	/**
	 * Fixes up all references of the rule and its embedded objects against the asset container
	 * 
	 * @param assetContainer
	 *            the asset container to fix
	 * @return true if a change has been made
	 */
	@Override
	protected boolean fixupReferences(AsAssetContainer assetContainer) {
		// The plain |= evaluates every right-hand side, so each list is fixed up even after an
		// earlier one has already reported a change.
		boolean changesMade = super.fixupReferences(assetContainer);

		if (m_workflowReference != null)
			changesMade |= m_workflowReference.fixupReferences(assetContainer);

		changesMade |= m_actionBundleRefs.fixupReferences(assetContainer);
		changesMade |= m_afterReferences.fixupReferences(assetContainer);
		changesMade |= m_defaultActionBundleRefs.fixupReferences(assetContainer);
		changesMade |= m_embeddedFilters.fixupReferences(assetContainer);
		changesMade |= m_eventBundleRefs.fixupReferences(assetContainer);
		changesMade |= m_filterRefs.fixupReferences(assetContainer);
		changesMade |= m_streamUIDs.fixupReferences(assetContainer);

		return changesMade;
	}

	/**
	 * Creates a rule from the given XML element
	 * 
	 * @param element
	 *            the XML element that represents the rule
	 * @return a flag out of {@link AsXmlUtils}
	 */
	@Override
	public int fromElement(Element element) {
		// The superclass is read first; its status flags are OR-ed with those of every list.
		int status = super.fromElement(element);

		status |= m_defaultActionBundleRefs.fromElement(element, "com.ibm.wbe.model.AsTimedReference");
		status |= m_eventBundleRefs.fromElement(element, "com.ibm.wbe.model.AsTimedReference");
		status |= m_filterRefs.fromElement(element, "com.ibm.wbe.model.AsReference");
		status |= m_actionBundleRefs.fromElement(element, "com.ibm.wbe.model.AsTimedReference");
		status |= m_afterReferences.fromElement(element, "com.ibm.wbe.model.AsTimedReference");
		status |= m_embeddedFilters.fromElement(element, "com.ibm.wbe.model.RepFilter");
		status |= m_streamUIDs.fromElement(element, "com.ibm.wbe.model.AsFieldReference");

		// The else flag is restored as stored. isElse() still masks it for a conditional rule.
		m_bElse = AsXmlUtils.getBooleanAttribute(element, "else");
		// isInSet() treats any negative value as not in a set.
		m_indexInSet = AsXmlUtils.getIntAttribute(element, "set-index");

		// A single legacy stream-uid child is appended after the stream-uids list has been read,
		// so it lands last. getStreamUID() returns element 0, so this UID is used only when the
		// list was empty.
		Element streamElement = AsXmlUtils.getFirstChild(element, "stream-uid");
		Element workflowElement = AsXmlUtils.getFirstChild(element, "workflow-ref");

		if (streamElement != null) {
			AsFieldReference streamUID = new AsFieldReference();
			streamUID.fromElement(streamElement);
			m_streamUIDs.add(streamUID);
		}
		// Without a workflow-ref child, the current workflow reference is left as it was, not
		// cleared.
		if (workflowElement != null) {
			AsReference workflowRef = new AsReference();
			// The tag is set before parsing to match the tag setWorkflow assigns, so a parsed
			// workflow reference is written back under the same element name.
			workflowRef.setXmlTag("workflow-ref");
			workflowRef.fromElement(workflowElement);
			m_workflowReference = workflowRef;
		}

		return status;
	}

	/**
	 * Retrieves the action reference at position index
	 * 
	 * @param index
	 *            the index of the action reference
	 * @return the action reference
	 * @exception ClassCastException
	 *                (unchecked exception) object is not a timed reference
	 * @exception IndexOutOfBoundsException
	 *                (unchecked exception) index is larger than the number of action references
	 */
	public AsTimedReference getActionReference(int index) {
		return (AsTimedReference) m_actionBundleRefs.get(index);
	}

	/**
	 * Returns the number of action references
	 * 
	 * @return the number of action references
	 */
	public int getActionReferenceCount() {
		return m_actionBundleRefs.size();
	}

	/**
	 * Retrieves a copy of the action reference list
	 * 
	 * @param objectList
	 *            the list of action references
	 */
	public void getActionReferenceList(AsObjectList objectList) {
		// Collects type 9 references. getSyntheticReferenceList collects type 10 through the same
		// method.
		getActionReferenceList(objectList, 9);
	}

	/**
	 * Retrieves and adds a copy of an action reference by type, with no duplicates, into the object list
	 * 
	 * @param objectList
	 *            the list of references
	 * @param repObjectType
	 *            the repObject type out of {@link RepObjectType}
	 */
	protected void getActionReferenceList(AsObjectList objectList, int repObjectType) {
		// Normal and default action references are merged, filtered by type code, and added with
		// addUnique. For example, bundle A of type 9 in both lists yields one entry. Entries
		// already in objectList are not duplicated.
		AsObjectList subReferences = new AsObjectList();
		m_actionBundleRefs.getReferenceList(subReferences);
		m_defaultActionBundleRefs.getReferenceList(subReferences);

		for (Iterator it = subReferences.iterator(); it.hasNext();) {
			AsReference asReference = (AsReference) it.next();
			if (asReference.getType() == repObjectType)
				objectList.addUnique(asReference);
		}
	}

	/**
	 * Retrieves the default action reference at position index
	 * 
	 * @param index
	 *            the index of the default action reference
	 * @return the default action reference
	 * @exception ClassCastException
	 *                (unchecked exception) object is not a timed reference
	 * @exception IndexOutOfBoundsException
	 *                (unchecked exception) index is larger than the number of default action references
	 */
	public AsTimedReference getDefaultActionReference(int index) {
		return (AsTimedReference) m_defaultActionBundleRefs.get(index);
	}

	/**
	 * Returns the number of default action references
	 * 
	 * @return the number of default action references
	 */
	public int getDefaultActionReferenceCount() {
		return m_defaultActionBundleRefs.size();
	}

	/**
	 * 
	 * Return the embedded filter at position index
	 * 
	 * @param index
	 *            position index of the embedded filter
	 * @return the embedded filter
	 * @exception ClassCastException
	 *                if the object is not a embedded filter
	 * @exception IndexOutOfBoundsException
	 *                if index out of range
	 */
	@Deprecated
	public RepFilter getEmbeddedFilter(int index) {
		return (RepFilter) m_embeddedFilters.get(index);
	}

	/**
	 * Returns the event reference at position index or <b>null</b> if the index is too large
	 * 
	 * @param index
	 *            index of the event reference
	 * @return the event reference
	 * @exception ClassCastException
	 *                if the object is not a timed reference
	 */
	public AsTimedReference getEventReference(int index) {
		// An index at or past the end gives null instead of an exception. A negative index still
		// reaches the list.
		if (index < m_eventBundleRefs.size())
			return (AsTimedReference) m_eventBundleRefs.get(index);
		return null;
	}

	/**
	 * Returns the number of event references
	 * 
	 * @return number of event references
	 */
	public int getEventReferenceCount() {
		return m_eventBundleRefs.size();
	}

	/**
	 * Retrieves a copy of the event reference list
	 * 
	 * @return the list of references. The list is empty if there are no references
	 */
	public AsObjectList getEventReferenceList() {
		return (AsObjectList) m_eventBundleRefs.clone();
	}

	/**
	 * 
	 * Return the embedded filter count
	 * 
	 * @return the number of embedded filters
	 */
	@Deprecated
	public int getEmbeddedFilterCount() {
		return m_embeddedFilters.size();
	}

	/**
	 * Retrieves the expression tree for the right side of the if part of the rule.
	 * 
	 * @return the expression tree for the right side of the IF part of the rule; a new <b>and</b>
	 *         operation is created if filter references exists but no expression tree is set. The
	 *         expression tree of the superclass is returned by default. The expression tree is
	 *         <b>null</b> if there is no expression.
	 */
	@Override
	public AsExp getExp() {
		// When the superclass holds no expression, the condition is built from the filter
		// references as an "and" operator with one operand per filter. For example, filter refs f1
		// and f2 give and(f1, f2). The built tree is returned but not stored on the rule, so it is
		// rebuilt on every call.
		AsExp exp = super.getExp();

		if (exp == null) {
			// filterRefIterator throws IllegalArgumentException while isExp() is true. This branch
			// is reached only when super.getExp() returned null.
			Iterator<AsReference> it = filterRefIterator();
			if (it.hasNext()) {
				exp = new AsExp();
				exp.setDataType(AsField.BOOLEAN);
				exp.setExpClass("Operator");
				exp.setMethod("and");
				exp.setName(LOCALISER.getString("EXP_NAME_AND"));
				// The do-while is entered only after hasNext returned true, so the first next()
				// always has an element. With no filter references, exp stays null.
				do
					exp.add(new AsOperand(it.next()));
				while (it.hasNext());
			}
		}
		return exp;
	}

	/**
	 * Retrieves all field references from the rule
	 * 
	 * @param fieldRefs
	 *            the list of field references
	 */
	@Override
	public void getFieldReferences(AsObjectList fieldRefs) {
		super.getFieldReferences(fieldRefs);
		fieldRefs.addAllUnique(m_streamUIDs);
	}

	/**
	 * Returns the rule index in the rule set
	 * 
	 * @return the index or -1 if the rule is not in a rule set
	 */
	public int getIndexInSet() {
		return m_indexInSet;
	}

	/**
	 * Retrieves all references from the rule
	 * 
	 * @param objectList
	 *            the list of references
	 */
	@Override
	public void getReferenceList(AsObjectList objectList) {
		// Runtime references come first, then after-references, then the type 10 action
		// references. Each step appends to the same caller-owned list.
		getRuntimeReferenceList(objectList);
		getShallowReferenceList(objectList);
		getSyntheticReferenceList(objectList);
	}

	/**
	 * Retrieves all references from the rule and its embedded objects, e.g., verbalizations
	 * 
	 * @param objectList
	 *            the list of references
	 */
	public void getRuntimeReferenceList(AsObjectList objectList) {
		// Superclass references first; the rule's own lists follow in a fixed order.
		super.getReferenceList(objectList);
		getActionReferenceList(objectList);
		if (m_workflowReference != null)
			m_workflowReference.getReferenceList(objectList);
		m_eventBundleRefs.getReferenceList(objectList);
		m_filterRefs.getReferenceList(objectList);
		m_streamUIDs.getReferenceList(objectList);
	}

	/**
	 * Retrieves all after references for the rule.
	 * 
	 * @param objectList
	 *            the list of references
	 */
	protected void getShallowReferenceList(AsObjectList objectList) {
		// after
		m_afterReferences.getReferenceList(objectList);
	}

	/**
	 * Retrieves the action references for the rule
	 * 
	 * @param objectList
	 *            the list of references
	 */
	public void getSyntheticReferenceList(AsObjectList objectList) {
		getActionReferenceList(objectList, 10);
	}

	/**
	 * Returns a list of complex references contained in this rule; it can be used by the GUI to display
	 * complex information about a rule
	 * 
	 * @param assetContainer
	 *            the asset container of the repObject
	 * @param retentionDefault
	 *            the default value for the retention time of a reference
	 * @return the list of complex references
	 */
	public AsObjectList getComplexReferences(AsAssetContainer assetContainer, double retentionDefault) {
		AsObjectList complexReferences = new AsObjectList();

		getComplexReferences(assetContainer, complexReferences, retentionDefault);

		return complexReferences;
	}

	/**
	 * Adds a list of complex references contained in this rule; it can be used by the GUI to display
	 * complex information about a rule; if the complex reference exists already, the retention time is
	 * updated
	 * 
	 * @param assetContainer
	 *            asset container of the repObject
	 * @param complexReferences
	 *            list of complex references to add
	 * @param retentionDefault
	 *            the default value for the retention time of a reference
	 */
	@Override
	public void getComplexReferences(AsAssetContainer assetContainer, AsObjectList complexReferences, double retentionDefault) {
		// after
		Iterator<AsTimedReference> afterRefIt = afterRefIterator();
		while (afterRefIt.hasNext()) {
			AsTimedReference afterRef = afterRefIt.next();
			AsComplexReference.listComplexReferenceDuration(assetContainer, complexReferences,
					new AsComplexReference(afterRef, afterRef.getComplexRetention(assetContainer,
							retentionDefault)));
		}
		// from event, if, then
		Iterator<AsTimedReference> eventRefIt = eventRefIterator();
		while (eventRefIt.hasNext()) {
			// A fresh list is built per event. The superclass call and both filter walks run again
			// for every event reference, so with three events the same condition entries are
			// gathered three times. Each batch is stamped with a different triggering event below.
			AsObjectList eventComplexRefs = new AsObjectList();
			// if and then of rule
			super.getComplexReferences(assetContainer, eventComplexRefs, retentionDefault);
			if (m_filterRefs != null) {
				// if
				Iterator<AsReference> filterRefIt = m_filterRefs.iterator();
				while (filterRefIt.hasNext()) {
					// A filter reference whose GUID does not resolve in the container is skipped
					// without a problem being reported.
					RepFilter filter = assetContainer.getFilter(filterRefIt.next().getGUID());
					if (filter != null)
						filter.getComplexReferences(assetContainer, eventComplexRefs, retentionDefault);
				}
			}
			if (m_embeddedFilters != null) {
				// if of embedded filters
				Iterator<RepFilter> filterIt = m_embeddedFilters.iterator();
				while (filterIt.hasNext())
					filterIt.next().getComplexReferences(assetContainer, eventComplexRefs, retentionDefault);
			}

			// The event is taken only after its per-event list has been filled; the loop's hasNext
			// check guarantees one is available at this point.
			AsTimedReference triggeringEventRef = eventRefIt.next();

			// add triggered event
			Iterator<AsComplexReference> complexRefIt = eventComplexRefs.iterator();
			while (complexRefIt.hasNext()) {
				AsComplexReference complexRef = complexRefIt.next();
				// An entry that comes back with an empty GUID has no source of its own. It takes
				// the GUID, name and type of the event that triggers the rule. An entry that
				// already has a GUID keeps it unchanged.
				if (complexRef.getGUID().isEmpty()) {
					complexRef.setGUID(triggeringEventRef.getGUID());
					complexRef.setName(triggeringEventRef.getName());
					complexRef.setType(triggeringEventRef.getType());
				}
				// consolidating
				AsComplexReference.listComplexReferenceDuration(assetContainer, complexReferences, complexRef);
			}
		}
	}

	/**
	 * Tests if the rule has a stream, either through a rule stream UID or through a workflow
	 * 
	 * @return true if the rule contains a stream
	 */
	public boolean isStream() {
		return isRuleStreamUID() || isWorkflowStream();
	}

	/**
	 * An ad-hoc stream is a rule stream UID that is not the reference to a field in an event.
	 * 
	 * @return true if the rule contains an ad-hoc stream
	 */
	public boolean isAdHocStream() {
		// An ad-hoc stream has its own UID and no workflow stream.
		return isRuleStreamUID() && !isWorkflowStream();
	}

	/**
	 * Tests if the rule has a workflow reference and at least one event reference
	 * 
	 * @return true if the rule contains a workflow stream
	 */
	public boolean isWorkflowStream() {
		// Both a workflow reference and at least one event are required. A workflow reference
		// alone does not make a stream.
		return m_workflowReference != null && m_eventBundleRefs.getCount() > 0;
	}

	/**
	 * Tests if the rule is a workflow stream without a rule stream UID
	 * 
	 * @return true if the stream UID is given by the workflow only
	 */
	protected boolean isWorkflowStreamUID() {
		// The stream key then comes only from the workflow process, through
		// getStreamUID(AsAssetContainer).
		return isWorkflowStream() && !isRuleStreamUID();
	}

	/**
	 * Tests if the rule has at least one stream UID of its own
	 * 
	 * @return true if the rule contains a stream UID
	 */
	protected boolean isRuleStreamUID() {
		return m_streamUIDs.getCount() > 0;
	}

	/**
	 * 
	 * @param assetContainer
	 *            the asset container that contains the data in the project
	 * @return true if the workflow has a generated stream key
	 */
	public boolean isGeneratedStreamUID(AsAssetContainer assetContainer) {
		try {
			// A missing workflow process reports false. Because isWorkflowStream() is checked
			// first, the no-stream exception cannot arise here. A rule stream UID makes
			// getStreamUID non-null, so the result is true only for a workflow stream whose
			// process yields no context ID.
			return isWorkflowStream() && getStreamUID(assetContainer) == null;
		} catch (AsException xx) {
			return false;
		}
	}

	/**
	 * Retrieves the reference to the stream UID or the stream definition; a rule stream UID reference
	 * overrides a workflow stream definition
	 * 
	 * @param assetContainer
	 *            the asset container that contains the data in the project
	 * @return the field or context reference definition; the reference is null if the rule has a
	 *         generated stream UID
	 * @throws AsException
	 *             the workflow of the rule is not found in the asset container
	 */
	public AsFieldReference getStreamUID(AsAssetContainer assetContainer) throws AsException {
		// A rule stream UID takes precedence over the workflow. The first UID is returned even
		// when a workflow with events is also set.
		if (isRuleStreamUID())
			// an ad hoc stream or an explicit key for a workflow stream
			return getStreamUID();
		else if (isWorkflowStream()) {
			// the key will be determined at run-time
			RepProcess contextDefinition = assetContainer.getProcess(m_workflowReference.getGUID());
			// Only the first event reference is used to ask the process for its context ID. A null
			// answer means the key is generated at run time.
			if (contextDefinition != null)
				return contextDefinition.getContextID((AsReference) m_eventBundleRefs.get(0));
			// A workflow GUID that is not in the container is an AsException. A rule with neither
			// kind of stream gets the unchecked exception below, so test isStream() first.
			throw new AsException(Log.format(m_logger, "BEER_OBJECT_NOT_FOUND", new Object[] { m_workflowReference.getGUID() }));
		}
		throw new AsUnsupportedOperationException(Log.format(m_logger, "BEER_RULE_NO_STREAM"));	
	}

	/**
	 * Retrieves the field reference
	 * 
	 * @return the field reference
	 */
	public AsFieldReference getStreamUID() {
		// null when the rule has no stream UID of its own.
		int count = m_streamUIDs.getCount();
		if (count > 0) {
			// More than one UID is logged as severe but not rejected; the first one is still
			// returned.
			if (count > 1)
				Log.severe(m_logger, "BEER_MULTIPLE_STREAM_ID_ERROR");
			return (AsFieldReference) m_streamUIDs.get(0);
		}
		return null;
	}

	/**
	 * Retrieves the field reference at the index
	 * 
	 * @param index
	 *            the index of the field reference
	 * @return the field reference
	 * @exception ClassCastException
	 *                (unchecked exception) object is not a field reference
	 * @exception IndexOutOfBoundsException
	 *                (unchecked exception) index is larger than the number of field references
	 */
	@Deprecated
	public AsFieldReference getStreamUID(int index) {
		return (AsFieldReference) m_streamUIDs.get(index);
	}

	/**
	 * Returns the number of stream UIDs
	 * 
	 * @return the number of stream UIDs
	 */
	@Deprecated
	public int getStreamUIDCount() {
		return m_streamUIDs.size();
	}

	/**
	 * Retrieves a reference to the workflow
	 * 
	 * @return the workflow reference or <b>null</b> if the rule has no workflow reference
	 */
	public AsReference getWorkflow() {
		return m_workflowReference;
	}

	/**
	 * Iterator over {@link AsTimedReference action bundle references}. It does not reset the reference
	 * time.
	 * 
	 * @return the iterator
	 */
	protected Iterator internalActionRefIterator() {
		return m_actionBundleRefs.iterator();
	}

	/**
	 * Iterator over {@link AsTimedReference default action bundle references}. It does not reset the
	 * reference time.
	 * 
	 * @return the iterator
	 */
	protected Iterator internalDefaultActionRefIterator() {
		return m_defaultActionBundleRefs.iterator();
	}

	/**
	 * Tests if a rule is a conditional rule
	 * 
	 * @return true if the rule is a conditional rule
	 */
	public boolean isConditional() {
		// Any expression, filter reference or embedded filter makes the rule conditional.
		return isExp() || (m_filterRefs != null && m_filterRefs.getCount() > 0)
				|| (m_embeddedFilters != null && m_embeddedFilters.getCount() > 0);
	}

	/**
	 * Tests if a rule is an else rule
	 * 
	 * @return true if the rule is an else rule
	 */
	public boolean isElse() {
		// The stored flag can still be true after filters or an expression are added later. It
		// takes effect only while the rule is not conditional, and toElement writes it under the
		// same test.
		return m_bElse && !isConditional();
	}

	/**
	 * Tests if a rule can start a workflow.
	 * 
	 * @param assetContainer
	 *            the asset container that contains the repObject for this rule
	 * @return true if the rule can be an initial interaction rule
	 */
	public boolean isInitialInteraction(AsAssetContainer assetContainer) {
		if (m_workflowReference != null)
			try {
				// A lookup failure is printed and reported as false.
				RepProcess process = assetContainer.getProcess(m_workflowReference.getGUID());
				return process != null && process.isEntry(this);
			} catch (AsException xx) {
				xx.printStackTrace();
			}
		return false;
	}

	/**
	 * Tests if a rule can start a workflow; this test should be used by interaction managers for better
	 * performance
	 * 
	 * @param parent
	 *            parent must be the process that references this rule OR the reference to the parent is
	 *            part of the rule entry bundle
	 * @return true if the rule can be an initial interaction rule
	 * @see #setWorkflow(AsReference, boolean)
	 */
	public boolean isInitialInteraction(RepProcess parent) {
		// No container lookup here: the parent's GUID must equal the workflow reference's GUID,
		// and the parent must list this rule as an entry.
		return parent != null && m_workflowReference != null
				&& m_workflowReference.getGUID().equals(parent.getGUID()) && parent.isEntry(this);
	}

	/**
	 * Checks if the rule is part of a rule set or an independent rule
	 * 
	 * @return true <br />
	 *         rule is in a rule set false<br />
	 *         rule is not in a rule set
	 */
	protected boolean isInSet() {
		return m_indexInSet >= 0;
	}

	/**
	 * Checks if there is a reference to a repObject in the rule. This method can be called with the GUID not
	 * in the project.
	 * 
	 * @param guid
	 *            the checked guid
	 * @return true if there is a reference to the repObject
	 * @see RepObject#isReferenced(GUID)
	 */
	@Override
	public boolean isReferenced(GUID guid) {
		return super.isReferenced(guid)
				|| (m_workflowReference != null && m_workflowReference.isReferenced(guid))
				|| m_afterReferences.isReferenced(guid) || m_filterRefs.isReferenced(guid)
				|| m_streamUIDs.isReferenced(guid) || isFireReference(guid);
	}

	/**
	 * Checks if there is a fire reference to a repObject in the rule
	 * 
	 * @param guid
	 *            the checked guid
	 * @return true if there is a reference to the repObject
	 */
	protected boolean isFireReference(GUID guid) {
		return m_actionBundleRefs.isReferenced(guid) || m_defaultActionBundleRefs.isReferenced(guid)
				|| m_eventBundleRefs.isReferenced(guid);
	}

	/**
	 * Checks if there is a reference to a repObject field in the rule. This method can be called with the
	 * (GUID,fieldname) not in the project.
	 * 
	 * @param fieldName
	 *            the checked field name
	 * @param guid
	 *            the checked guid
	 * @return true if there is a reference to the repObject
	 * @see RepObject#isReferencedField(String, GUID)
	 */
	@Override
	public boolean isReferencedField(String fieldName, GUID guid) {
		return m_streamUIDs.isReferencedField(fieldName, guid);
	}

	/**
	 * Validates the object and adds logs to a problem list The problem list is not cleared before going
	 * through the project structure.
	 * 
	 * @param problems
	 *            the list of problems found, can be the same list as in the last call; the list is not
	 *            cleared before going through the project structure
	 * @param locale
	 *            the locale for the log.
	 * @return the highest problem level (severe, warning, info, no problem) or level <b>none</b>
	 */
	@Override
	public AsProblem.Level validate(Locale locale, LinkedList<AsProblem> problems) {
		AsProblem problem;
		Iterator eventIt;

		// A conditional rule needs at least one action to fire when its condition holds.
		if (isConditional()) {
			if (getActionReferenceCount() <= 0) {
				problem = new AsProblem(locale, "BEER_VALID_RULE_ACTION");
				problem.setLocationKey("LOCATION_CONTENT");
				// The rule's position is attached only when it belongs to a rule set.
				if (m_indexInSet >= 0)
					problem.setLocationParam(String.valueOf(m_indexInSet));
				problems.addLast(problem);
			}
		} else {
			// Default actions fire only when the condition is false. A rule without a condition
			// must therefore have none.
			if (getDefaultActionReferenceCount() > 0) {
				problem = new AsProblem(locale, "BEER_VALID_RULE_ACTION_DEFAULT");
				problem.setLocationKey("LOCATION_CONTENT");
				if (m_indexInSet >= 0)
					problem.setLocationParam(String.valueOf(m_indexInSet));
				problems.addLast(problem);
			}
			// A text verbalization that produced no actions is reported as unparsable.
			if (isTextVerbalization() && getActionReferenceCount() <= 0) {
				problem = new AsProblem(locale, "BEER_VALID_TEXT_UNPARSABLE");
				problem.setLocationKey("LOCATION_CONTENT");
				if (m_indexInSet >= 0)
					problem.setLocationParam(String.valueOf(m_indexInSet));
				problems.addLast(problem);
			}
		}
		eventIt = eventRefIterator();
		// Every rule needs at least one triggering event.
		if (getEventReferenceCount() <= 0) {
			problem = new AsProblem(locale, "BEER_RULE_EVENT_ERROR");
			problem.setLocationKey("LOCATION_GENERAL");
			if (m_indexInSet >= 0)
				problem.setLocationParam(String.valueOf(m_indexInSet));
			problems.addLast(problem);
		} else
			do {
				// The do-while is safe because the count was just checked to be positive. An event
				// that this rule also fires, as an action or a default action, is reported once
				// per such event as recursive.
				AsReference eventBundleReference = (AsReference) eventIt.next();
				if (m_actionBundleRefs.get(eventBundleReference.getGUID()) != null
						|| m_defaultActionBundleRefs.get(eventBundleReference.getGUID()) != null) {
					problem = new AsProblem(locale, "BEER_RULE_EVENT_RECURSIVE_ERROR");
					problem.setLocationKey("LOCATION_CONTENT");
					if (m_indexInSet >= 0)
						problem.setLocationParam(String.valueOf(m_indexInSet));
					problems.addLast(problem);
				}
			} while (eventIt.hasNext());
		// The superclass checks run last and append to the same list.
		return super.validate(locale, problems);
	}

	/**
	 * Notifies the repObject that its internal data has been modified, e.g., a life cycle event happened.
	 * The repObject must update its last modification time.
	 * 
	 * @param modType
	 *            the type of modification
	 * @param modObj
	 *            the old value of the modification
	 */
	@Override
	public void objectModified(IModificationNotify.ModificationType modType, Object modObj) {
		setModificationTime();
	}

	/**
	 * Notifies the repObject that its internal data has been modified, e.g., a life cycle event happened.
	 * The repObject must update its last modification time.
	 * 
	 * @param modType
	 *            the type of modification
	 * @param oldObj
	 *            the old value of the modification
	 * @param newObj
	 *            the new value of the modification
	 */
	@Override
	public void objectModified(IModificationNotify.ModificationType modType, Object oldObj, Object newObj) {
		setModificationTime();
	}

	/**
	 * Removes a reference to an action bundle from the list
	 * 
	 * @param guid
	 *            the GUID of the action bundle
	 * @return true if the reference was removed, false otherwise
	 */
	public boolean removeActionReference(GUID guid) {
		return removeActionReference(guid, true);
	}

	/**
	 * The default implementation removes a reference to an action bundle from the list
	 * 
	 * @param guid
	 *            the GUID of the action bundle
	 * @param setModTime
	 *            set the modification time if the reference was removed
	 * @return true if the reference was removed, false otherwise
	 */
	protected boolean removeActionReference(GUID guid, boolean setModTime) {
		// The modification time changes only when something was actually removed.
		if (m_actionBundleRefs.remove(guid)) {
			if (setModTime)
				setModificationTime();
			return true;
		}
		return false;
	}

	/**
	 * Removes an action bundle reference from the list
	 * 
	 * @param index
	 *            the index of the AsTimedReference
	 */
	public void removeActionReference(int index) {
		removeActionReference(index, true);
	}

	/**
	 * The default implementation removes an action bundle reference from the list
	 * 
	 * @param index
	 *            the index of the AsTimedReference
	 * @param setModTime
	 *            set the modification time
	 */
	protected void removeActionReference(int index, boolean setModTime) {
		// The modification time is set before the list is touched, so it changes even if the
		// removal then fails. The other index-based removals share this order.
		if (setModTime)
			setModificationTime();
		m_actionBundleRefs.remove(index);
	}

	/**
	 * Removes a reference to a repObject processed after the rule
	 * 
	 * @param guid
	 *            the GUID of the repObject
	 * @return true if the reference was removed, false otherwise
	 */
	public boolean removeAfterReference(GUID guid) {
		return removeAfterReference(guid, true);
	}

	/**
	 * The default implementation removes a reference to a repObject processed after the rule
	 * 
	 * @param guid
	 *            the GUID of the repObject
	 * @param setModTime
	 *            set the modification time if the reference was removed
	 * @return true if the reference was removed, false otherwise
	 */
	protected boolean removeAfterReference(GUID guid, boolean setModTime) {
		if (m_afterReferences.remove(guid)) {
			if (setModTime)
				setModificationTime();
			return true;
		}
		return false;
	}

	/**
	 * Removes all action references from the list
	 */
	public void removeAllActionReferences() {
		removeAllActionReferences(true);
	}

	/**
	 * The default implementation removes all action references from the list
	 * 
	 * @param setModTime
	 *            set the modification time
	 */
	protected void removeAllActionReferences(boolean setModTime) {
		if (setModTime)
			setModificationTime();
		m_actionBundleRefs.removeAll();
	}

	/**
	 * Removes all after processing references from the list
	 */
	public void removeAllAfterReferences() {
		removeAllAfterReferences(true);
	}

	/**
	 * The default implementation removes all after processing references from the list
	 * 
	 * @param setModTime
	 *            set the modification time
	 */
	protected void removeAllAfterReferences(boolean setModTime) {
		if (setModTime)
			setModificationTime();
		m_afterReferences.removeAll();
	}

	/**
	 * Removes all default action bundle references from the list. The action bundle refs are fired if the
	 * condition of the rule evaluates to false.
	 */
	public void removeAllDefaultActionReferences() {
		removeAllDefaultActionReferences(true);
	}

	/**
	 * The default implementation removes all default action bundle references from the list. The action
	 * bundle refs are fired if the condition of the rule evaluates to false.
	 * 
	 * @param setModTime
	 *            set the modification time
	 */
	protected void removeAllDefaultActionReferences(boolean setModTime) {
		if (setModTime)
			setModificationTime();
		m_defaultActionBundleRefs.removeAll();
	}

	/**
	 * 
	 * Removes all embedded filters from the list
	 */
	@Deprecated
	protected void removeAllEmbeddedFilterReferences() {
		removeAllEmbeddedFilterReferences(true);
	}

	/**
	 * 
	 * The default implementation removes all embedded filter reference from the list
	 * 
	 * @param setModTime
	 *            set the modification time
	 */
	@Deprecated
	protected void removeAllEmbeddedFilterReferences(boolean setModTime) {
		if (setModTime)
			setModificationTime();
		m_embeddedFilters.removeAll();
	}

	/**
	 * Removes all event references from the list
	 */
	public void removeAllEventReferences() {
		removeAllEventReferences(true);
	}

	/**
	 * The default implementation removes all event references from the list
	 * 
	 * @param setModTime
	 *            set the modification time
	 */
	protected void removeAllEventReferences(boolean setModTime) {
		if (setModTime)
			setModificationTime();
		m_eventBundleRefs.removeAll();
	}

	/**
	 * Removes all filter references from the list
	 */
	public void removeAllFilterReferences() {
		removeAllFilterReferences(true);
	}

	/**
	 * The default implementation removes all filter references from the list
	 * 
	 * @param setModTime
	 *            set the modification time
	 */
	protected void removeAllFilterReferences(boolean setModTime) {
		if (setModTime)
			setModificationTime();
		m_filterRefs.removeAll();
	}

	/**
	 * Removes all stream UIDs from the list
	 */
	public void removeAllStreamUIDs() {
		removeAllStreamUIDs(true);
	}

	/**
	 * Removes all the fields references from the list
	 * 
	 * @param setModTime
	 *            set the modification time
	 */
	protected void removeAllStreamUIDs(boolean setModTime) {
		if (setModTime)
			setModificationTime();
		m_streamUIDs.removeAll();
	}

	/**
	 * Removes a reference to an default action bundle from the list
	 * 
	 * @param guid
	 *            the GUID of the action bundle
	 * @return true if the reference was removed, false otherwise
	 */
	public boolean removeDefaultActionReference(GUID guid) {
		return removeDefaultActionReference(guid, true);
	}

	/**
	 * The default implementation removes a reference to an default action bundle from the list
	 * 
	 * @param guid
	 *            the GUID of the action bundle
	 * @param setModTime
	 *            set the modification time
	 * @return true if the reference was removed, false otherwise
	 */
	protected boolean removeDefaultActionReference(GUID guid, boolean setModTime) {
		if (m_defaultActionBundleRefs.remove(guid)) {
			if (setModTime)
				setModificationTime();
			return true;
		}
		return false;
	}

	/**
	 * Removes an default action bundle reference from the list
	 * 
	 * @param index
	 *            the index of the AsTimedReference
	 */
	public void removeDefaultActionReference(int index) {
		removeDefaultActionReference(index, true);
	}

	/**
	 * The default implementation removes an default action bundle reference from the list
	 * 
	 * @param index
	 *            the index of the AsTimedReference
	 * @param setModTime
	 *            set the modification time
	 */
	protected void removeDefaultActionReference(int index, boolean setModTime) {
		if (setModTime)
			setModificationTime();
		m_defaultActionBundleRefs.remove(index);
	}

	/**
	 * 
	 * Removes a embedded filter from the list
	 * 
	 * @param guid
	 *            the embedded filter GUID
	 * @return true on success else false
	 */
	@Deprecated
	public boolean removeEmbeddedFilter(GUID guid) {
		return removeEmbeddedFilter(guid, true);
	}

	/**
	 * 
	 * The default implementation removes a embedded filter from the list
	 * 
	 * @param guid
	 *            the embedded filter GUID
	 * @param setModTime
	 *            set the modification time
	 * @return true on success else false
	 */
	@Deprecated
	protected boolean removeEmbeddedFilter(GUID guid, boolean setModTime) {
		if (m_embeddedFilters.remove(guid)) {
			if (setModTime)
				setModificationTime();
			return true;
		}
		return false;
	}

	/**
	 * 
	 * Removes a embedded filter from the list
	 * 
	 * @param index
	 *            the embedded filter index
	 */
	@Deprecated
	public void removeEmbeddedFilter(int index) {
		removeEmbeddedFilter(index, true);
	}

	/**
	 * 
	 * The default implementation removes a embedded filter from the list
	 * 
	 * @param index
	 *            the embedded filter index
	 * @param setModTime
	 *            set the modification time
	 */
	@Deprecated
	protected void removeEmbeddedFilter(int index, boolean setModTime) {
		if (setModTime)
			setModificationTime();
		m_embeddedFilters.remove(index);
	}

	/**
	 * Removes a reference to an event from the list
	 * 
	 * @param guid
	 *            the GUID of the event
	 * @return true if the reference was removed, false otherwise
	 */
	public boolean removeEventReference(GUID guid) {
		return removeEventReference(guid, true);
	}

	/**
	 * The default implementation removes a reference to an event from the list
	 * 
	 * @param guid
	 *            the GUID of the event
	 * @param setModTime
	 *            set the modification time
	 * @return true if the reference was removed, false otherwise
	 */
	protected boolean removeEventReference(GUID guid, boolean setModTime) {
		if (m_eventBundleRefs.remove(guid)) {
			if (setModTime)
				setModificationTime();
			return true;
		}
		return false;
	}

	/**
	 * Removes an event reference from the list
	 * 
	 * @param index
	 *            the index of the event reference
	 */
	public void removeEventReference(int index) {
		removeEventReference(index, true);
	}

	/**
	 * The default implementation removes an event reference from the list
	 * 
	 * @param index
	 *            the index of the event reference
	 * @param setModTime
	 *            set the modification time
	 */
	protected void removeEventReference(int index, boolean setModTime) {
		if (setModTime)
			setModificationTime();
		m_eventBundleRefs.remove(index);
	}

	/**
	 * Removes a filter reference from the list
	 * 
	 * @param guid
	 *            the GUID of the filter to remove
	 * @return true on success else false
	 */
	@Deprecated
	public boolean removeFilterReference(GUID guid) {
		return removeFilterReference(guid, true);
	}

	/**
	 * The default implementation removes a filter reference from the list
	 * 
	 * @param guid
	 *            the GUID of the filter to remove
	 * @param setModTime
	 *            set the modification time
	 * @return true on success else false
	 */
	@Deprecated
	protected boolean removeFilterReference(GUID guid, boolean setModTime) {
		if (m_filterRefs.remove(guid)) {
			if (setModTime)
				setModificationTime();
			return true;
		}
		return false;
	}

	/**
	 * Removes a field reference from the list
	 * 
	 * @param index
	 *            the index of the field reference
	 */
	public void removeStreamUID(int index) {
		removeStreamUID(index, true);
	}

	/**
	 * The default implementation removes a field reference from the list
	 * 
	 * @param index
	 *            the index of the field reference
	 * @param setModTime
	 *            set the modification time
	 */
	protected void removeStreamUID(int index, boolean setModTime) {
		if (setModTime)
			setModificationTime();
		m_streamUIDs.remove(index);
	}

	/**
	 * Removes the text verbalisation for the default locale from the list
	 * 
	 * @return true if the verbalization was removed
	 */
	@Override
	public boolean removeTextVerbalization() {
		// Uses the JVM default locale, not a locale stored on the rule.
		return removeTextVerbalization(Locale.getDefault());
	}

	/**
	 * Replaces a reference to an action bundle from the list
	 * 
	 * @param oldGUID
	 *            the GUID of the action bundle to replace
	 * @param timedReference
	 *            the timed reference to an action
	 * @return true if the reference was replaced, false otherwise
	 * @exception ClassCastException
	 *                (unchecked exception) newGUID is not a GUID
	 * @exception IndexOutOfBOundsException
	 *                (unchecked exception) oldGUID is not in the list
	 * @exception IllegalArgumentException
	 *                (unchecked exception) newGUID is <b>null</b>
	 */
	public boolean replaceActionReference(GUID oldGUID, AsTimedReference timedReference) {
		return replaceActionReference(oldGUID, timedReference, true);
	}

	/**
	 * The default implementation replaces a reference to an action bundle from the list
	 * 
	 * @param oldGUID
	 *            the GUID of the action bundle to replace
	 * @param timedReference
	 *            the timed reference to an action
	 * @param setModTime
	 *            set the modification time if the reference was replaced
	 * @return true if the reference was replaced, false otherwise
	 * @exception ClassCastException
	 *                (unchecked exception) newGUID is not a GUID
	 * @exception IndexOutOfBOundsException
	 *                (unchecked exception) oldGUID is not in the list
	 * @exception IllegalArgumentException
	 *                (unchecked exception) newGUID is <b>null</b>
	 */
	protected boolean replaceActionReference(GUID oldGUID, AsTimedReference timedReference, boolean setModTime) {

		// A null reference, or an oldGUID that replace rejects, returns false without touching the
		// modification time.
		if (timedReference != null && m_actionBundleRefs.replace(oldGUID, (AsReference) timedReference.clone())) {
			if (setModTime)
				setModificationTime();
			return true;
		}
		return false;
	}

	/**
	 * Replaces the action reference at position index
	 * 
	 * @param index
	 *            the index of the action reference to replace
	 * @param timedReference
	 *            the new action reference
	 * @return true if the reference was replaced
	 * @exception ClassCastException
	 *                (unchecked exception) object is not a timed reference
	 * @exception IndexOutOfBoundsException
	 *                (unchecked exception) index is larger than the number of action references
	 */
	public boolean replaceActionReference(int index, AsTimedReference timedReference) {
		return replaceActionReference(index, timedReference, true);
	}

	/**
	 * The default implementation replaces the action reference at position index
	 * 
	 * @param index
	 *            the index of the action reference to replace
	 * @param timedReference
	 *            the new action reference
	 * @param setModTime
	 *            set the modification time if the reference was replaced
	 * @return true if the reference was replaced
	 * @exception ClassCastException
	 *                (unchecked exception) object is not a timed reference
	 * @exception IndexOutOfBoundsException
	 *                (unchecked exception) index is larger than the number of action references
	 */
	protected boolean replaceActionReference(int index, AsTimedReference timedReference, boolean setModTime) {
		if (timedReference != null && m_actionBundleRefs.replace(index, (AsReference) timedReference.clone())) {
			if (setModTime)
				setModificationTime();
			return true;
		}
		return false;
	}

	/**
	 * Replaces a reference to a repObject processed after the rule from the list
	 * 
	 * @param oldGUID
	 *            the GUID of the repObject to replace
	 * @param reference
	 *            the new timed reference
	 * @return true if the reference was replaced, false otherwise
	 * @exception ClassCastException
	 *                (unchecked exception) object is not a timed reference
	 * @exception IndexOutOfBOundsException
	 *                (unchecked exception) oldGUID is not in the list
	 * @exception IllegalArgumentException
	 *                (unchecked exception) the reference type of the reference is undefined
	 */
	public boolean replaceAfterReference(GUID oldGUID, AsTimedReference reference) {
		return replaceAfterReference(oldGUID, reference, true);
	}

	/**
	 * The default implementation replaces a reference to a repObject processed after the rule from the
	 * list
	 * 
	 * @param oldGUID
	 *            the GUID of the repObject to replace
	 * @param reference
	 *            the new timed reference
	 * @param setModTime
	 *            set the modification time if the reference was replaced
	 * @return true if the reference was replaced, false otherwise
	 * @exception ClassCastException
	 *                (unchecked exception) object is not a timed reference
	 * @exception IndexOutOfBOundsException
	 *                (unchecked exception) oldGUID is not in the list
	 * @exception IllegalArgumentException
	 *                (unchecked exception) the reference type of the reference is undefined
	 */
	protected boolean replaceAfterReference(GUID oldGUID, AsTimedReference reference, boolean setModTime) {
		if (reference != null) {
			// The type check comes before the replace, so an undefined type throws even when
			// oldGUID is not in the list. A null reference skips the check and returns false.
			if (reference.getType() == REPOBJECT_TYPE.UNDEFINED)
				throw new IllegalArgumentException(Log.format(m_logger, "BEER_REFERENCE_TYPE_UNDEFINED_ERROR"));
			if (m_afterReferences.replace(oldGUID, (AsTimedReference) reference.clone())) {
				if (setModTime)
					setModificationTime();
				return true;
			}
		}
		return false;
	}

	/**
	 * Replaces a reference to an default action bundle from the list
	 * 
	 * @param oldGUID
	 *            the GUID of the action bundle to replace
	 * @param reference
	 *            the new timed reference
	 * @return true if the reference was replaced, false otherwise
	 * @exception ClassCastException
	 *                (unchecked exception) object is not a timed reference
	 * @exception IndexOutOfBOundsException
	 *                (unchecked exception) oldGUID is not in the list
	 */
	public boolean replaceDefaultActionReference(GUID oldGUID, AsReference reference) {
		return replaceDefaultActionReference(oldGUID, reference, true);
	}

	/**
	 * The default implementation replaces a reference to an default action bundle from the list
	 * 
	 * @param oldGUID
	 *            the GUID of the action bundle to replace
	 * @param reference
	 *            the new timed reference
	 * @param setModTime
	 *            set the modification time if the reference was replaced
	 * @return true if the reference was replaced, false otherwise
	 * @exception ClassCastException
	 *                (unchecked exception) object is not a timed reference
	 * @exception IndexOutOfBOundsException
	 *                (unchecked exception) oldGUID is not in the list
	 */
	protected boolean replaceDefaultActionReference(GUID oldGUID, AsReference reference, boolean setModTime) {
		if (reference != null && m_defaultActionBundleRefs.replace(oldGUID, (AsTimedReference) reference.clone())) {
			if (setModTime)
				setModificationTime();
			return true;
		}
		return false;
	}

	/**
	 * Replaces the default action reference at position index
	 * 
	 * @param index
	 *            the index of the action reference to replace
	 * @param reference
	 *            the new action timed reference
	 * @return true if the reference was replaced
	 * @exception ClassCastException
	 *                (unchecked exception) object is not a timed reference
	 * @exception IndexOutOfBoundsException
	 *                (unchecked exception) index is larger than the number of action references
	 */
	public boolean replaceDefaultActionReference(int index, AsReference reference) {
		return replaceDefaultActionReference(index, reference, true);
	}

	/**
	 * The default implementation replaces the default action reference at position index
	 * 
	 * @param index
	 *            the index of the action reference to replace
	 * @param reference
	 *            the new action timed reference
	 * @param setModTime
	 *            set the modification time if the reference was replaced
	 * @return true if the reference was replaced
	 * @exception ClassCastException
	 *                (unchecked exception) object is not a timed reference
	 * @exception IndexOutOfBoundsException
	 *                (unchecked exception) index is larger than the number of action references
	 */
	protected boolean replaceDefaultActionReference(int index, AsReference reference, boolean setModTime) {
		if (reference != null && m_defaultActionBundleRefs.replace(index, (AsTimedReference) reference.clone())) {
			if (setModTime)
				setModificationTime();
			return true;
		}
		return false;
	}

	/**
	 * 
	 * Replaces a embedded filter in the list
	 * 
	 * @param oldGUID
	 *            the GUID of the filter to replace
	 * @param repFilter
	 *            the new repFilter
	 * @return true if replaced, false if new reference was <b>null</b>
	 * @exception ClassCastException
	 *                if the object is not a rep filter
	 */
	@Deprecated
	public boolean replaceEmbeddedFilter(GUID oldGUID, RepFilter repFilter) {
		return replaceEmbeddedFilter(oldGUID, repFilter, true);
	}

	/**
	 * 
	 * The default implementation replaces a embedded filter in the list
	 * 
	 * @param oldGUID
	 *            the GUID of the filter to replace
	 * @param repFilter
	 *            the new repFilter
	 * @param setModTime
	 *            set the modification time if repFilter was replaced
	 * @return true if replaced, false if new reference was <b>null</b>
	 * @exception ClassCastException
	 *                if the object is not a rep filter
	 */
	@Deprecated
	protected boolean replaceEmbeddedFilter(GUID oldGUID, RepFilter repFilter, boolean setModTime) {
		if (repFilter != null && m_embeddedFilters.replace(oldGUID, (RepFilter) repFilter.clone())) {
			if (setModTime)
				setModificationTime();
			return true;
		}
		return false;
	}

	/**
	 * 
	 * Replaces a embedded filter in the list
	 * 
	 * @param index
	 *            the filter index to replace
	 * @param repFilter
	 *            the new repFilter
	 * @return true if replaced, false if new reference was <b>null</b>
	 * @exception ClassCastException
	 *                if the object is not a rep filter
	 */
	@Deprecated
	public boolean replaceEmbeddedFilter(int index, RepFilter repFilter) {
		return replaceEmbeddedFilter(index, repFilter, true);
	}

	/**
	 * 
	 * The default implementation replaces a embedded filter in the list
	 * 
	 * @param index
	 *            the filter index to replace
	 * @param repFilter
	 *            the new repFilter
	 * @param setModTime
	 *            set the modification time if repFilter was replaced
	 * @return true if replaced, false if new reference was <b>null</b>
	 * @exception ClassCastException
	 *                if the object is not a rep filter
	 */
	@Deprecated
	protected boolean replaceEmbeddedFilter(int index, RepFilter repFilter, boolean setModTime) {
		if (repFilter != null && m_embeddedFilters.replace(index, (RepFilter) repFilter.clone())) {
			if (setModTime)
				setModificationTime();
			return true;
		}
		return false;
	}

	/**
	 * Replaces a reference to an event from the list
	 * 
	 * @param oldGUID
	 *            the GUID of the event to replace
	 * @param timedReference
	 *            the new timed reference
	 * @return true if the reference was replaced, false otherwise
	 * @exception ClassCastException
	 *                (unchecked exception) object is not a timed reference
	 * @exception IndexOutOfBOundsException
	 *                (unchecked exception) oldGUID is not in the list
	 */
	public boolean replaceEventReference(GUID oldGUID, AsTimedReference timedReference) {
		return replaceEventReference(oldGUID, timedReference, true);
	}

	/**
	 * The default implementation replaces a reference to an event from the list
	 * 
	 * @param oldGUID
	 *            the GUID of the event to replace
	 * @param timedReference
	 *            the new timed reference
	 * @param setModTime
	 *            set the modification time if the reference was replaced
	 * @return true if the reference was replaced, false otherwise
	 * @exception ClassCastException
	 *                (unchecked exception) object is not a timed reference
	 * @exception IndexOutOfBOundsException
	 *                (unchecked exception) oldGUID is not in the list
	 */
	protected boolean replaceEventReference(GUID oldGUID, AsTimedReference timedReference, boolean setModTime) {
		if (timedReference != null && m_eventBundleRefs.replace(oldGUID, (AsTimedReference) timedReference.clone())) {
			if (setModTime)
				setModificationTime();
			return true;
		}
		return false;
	}

	/**
	 * Replaces the event reference at position index
	 * 
	 * @param index
	 *            the index of the event reference to replace
	 * @param timedReference
	 *            the new event timed reference
	 * @return true if the reference was replaced
	 * @exception ClassCastException
	 *                (unchecked exception) object is not a timed reference
	 * @exception IndexOutOfBoundsException
	 *                (unchecked exception) index is larger than the number of event references
	 */
	public boolean replaceEventReference(int index, AsTimedReference timedReference) {
		return replaceEventReference(index, timedReference, true);
	}

	/**
	 * The default implementation replaces the event reference at position index
	 * 
	 * @param index
	 *            the index of the event reference to replace
	 * @param timedReference
	 *            the new event timed reference
	 * @param setModTime
	 *            set the modification time if the reference was replaced
	 * @return true if the reference was replaced
	 * @exception ClassCastException
	 *                (unchecked exception) object is not a timed reference
	 * @exception IndexOutOfBoundsException
	 *                (unchecked exception) index is larger than the number of event references
	 */
	protected boolean replaceEventReference(int index, AsTimedReference timedReference, boolean setModTime) {
		if (timedReference != null && m_eventBundleRefs.replace(index, (AsTimedReference) timedReference.clone())) {
			if (setModTime)
				setModificationTime();
			return true;
		}
		return false;
	}

	/**
	 * Replaces a filter reference in the list
	 * 
	 * @param oldGUID
	 *            the GUID of the filter to replace
	 * @param reference
	 *            the new reference
	 * @return true if replaced, false if new reference was <b>null</b>
	 * @exception ClassCastException
	 *                if the object is not a reference
	 */
	@Deprecated
	public boolean replaceFilterReference(GUID oldGUID, AsReference reference) {
		return replaceFilterReference(oldGUID, reference, true);
	}

	/**
	 * The default implementation replaces a filter reference in the list
	 * 
	 * @param oldGUID
	 *            the GUID of the filter to replace
	 * @param reference
	 *            the new reference
	 * @param setModTime
	 *            set the modification time if the reference was replaced
	 * @return true if replaced, false if new reference was <b>null</b>
	 * @exception ClassCastException
	 *                if the object is not a reference
	 */
	@Deprecated
	protected boolean replaceFilterReference(GUID oldGUID, AsReference reference, boolean setModTime) {
		if (reference != null && m_filterRefs.replace(oldGUID, (AsReference) reference.clone())) {
			if (setModTime)
				setModificationTime();
			return true;
		}
		return false;
	}

	/**
	 * Replaces a reference to a field with a reference to another field of the same repObject
	 * 
	 * @param oldFieldName
	 *            the name of the field to replace
	 * @param newFieldName
	 *            the name of the field to set to
	 * @param guid
	 *            the guid of the repObject that contains the field
	 * @return true if replaced, false if not replaced
	 */
	@Override
	public boolean replaceReferencedField(String oldFieldName, String newFieldName, GUID guid) {
		// The modification time is set only when the superclass or the stream UIDs actually
		// changed.
		boolean changesMade = super.replaceReferencedField(oldFieldName, newFieldName, guid);

		changesMade |= m_streamUIDs.replaceReferencedField(oldFieldName, newFieldName, guid);

		if (changesMade)
			setModificationTime();

		return changesMade;
	}

	/**
	 * Replaces a reference to a repObject with a reference to another repObject
	 * 
	 * @param oldGUID
	 *            the guid of the old repObject
	 * @param newGUID
	 *            the guid of the new repObject
	 * @param newName
	 *            the name of the new repObject
	 * @return true if replaced, false if not replaced
	 */
	@Override
	public boolean replaceReferencedGUID(GUID oldGUID, GUID newGUID, String newName) {
		boolean changesMade = super.replaceReferencedGUID(oldGUID, newGUID, newName);

		// As in fixupReferences, |= makes sure every list is visited, not just those before the
		// first change.
		changesMade |= m_actionBundleRefs.replaceReferencedGUID(oldGUID, newGUID, newName);
		changesMade |= m_afterReferences.replaceReferencedGUID(oldGUID, newGUID, newName);
		changesMade |= m_defaultActionBundleRefs.replaceReferencedGUID(oldGUID, newGUID, newName);
		changesMade |= m_embeddedFilters.replaceReferencedGUID(oldGUID, newGUID, newName);
		changesMade |= m_eventBundleRefs.replaceReferencedGUID(oldGUID, newGUID, newName);
		changesMade |= m_filterRefs.replaceReferencedGUID(oldGUID, newGUID, newName);
		changesMade |= m_streamUIDs.replaceReferencedGUID(oldGUID, newGUID, newName);
		if (m_workflowReference != null)
			changesMade |= m_workflowReference.replaceReferencedGUID(oldGUID, newGUID, newName);

		// a rename with the same GUID does not count as a modification
		if (changesMade && !oldGUID.equals(newGUID))
			setModificationTime();

		return changesMade;
	}

	/**
	 * Replaces a field reference at the index with a field reference
	 * 
	 * @param index
	 *            the index of the field reference to replace
	 * @param fieldReference
	 *            the new field reference
	 * @return true if the reference was replaced
	 */
	public boolean replaceStreamUID(int index, AsFieldReference fieldReference) {
		return replaceStreamUID(index, fieldReference, true);
	}

	/**
	 * The default implementation replaces a field reference at the index with a field reference
	 * 
	 * @param index
	 *            the index of the field reference to replace
	 * @param fieldReference
	 *            the new field reference
	 * @param setModTime
	 *            set the last modification time if the reference was set
	 * @return true if the reference was replaced
	 */
	protected boolean replaceStreamUID(int index, AsFieldReference fieldReference, boolean setModTime) {
		if (fieldReference != null && m_streamUIDs.replace(index, (AsFieldReference) fieldReference.clone())) {
			if (setModTime)
				setModificationTime();
			return true;
		}
		return false;
	}

	/**
	 * Sets the rule as an else rule. A conditional rule is never made an else rule.
	 * 
	 * @param isElse
	 *            true if this rule should be made an else rule
	 * @return always false
	 */
	public boolean setElse(boolean isElse) {
		return setElse(isElse, true);
	}

	/**
	 * The default implementation sets the rule as an else rule. A conditional rule is never made an else
	 * rule.
	 * 
	 * @param isElse
	 *            true if this rule should be made an else rule
	 * @param setModTime
	 *            set the modification time if the else flag was changed
	 * @return always false
	 */
	protected boolean setElse(boolean isElse, boolean setModTime) {
		boolean success = false;
		// Asking for an else rule on a conditional rule is turned into a request for false. That
		// also clears an else flag that was set earlier.
		if (isElse && isConditional()) {
			isElse = false;
			success = false; // can't set an if-rule to be an else-rule
		}

		if (isElse != m_bElse) {
			if (setModTime)
				setModificationTime();
			m_bElse = isElse;
		}
		// The result is false on every path, whether or not the flag changed, so callers cannot
		// use it to detect a change.
		return success;
	}

	/**
	 * The default implementation sets or removes the AsExp of the rule if applicable and removes all
	 * filters and filter references if the exp was set
	 * 
	 * @param exp
	 *            the expression of the rule or <b>null</b>
	 * @param setModTime
	 *            set the modification time if the exp was set.
	 * @return true if the exp was set
	 */
	@Override
	protected boolean setExp(AsExp exp, boolean setModTime) {
		// Embedded filters and filter references are dropped only when the superclass accepts the
		// expression. After a successful set, the condition comes from the expression alone. A
		// rejected set leaves the filters as they were.
		if (!super.setExp(exp, setModTime))
			return false;

		m_embeddedFilters.removeAll();
		m_filterRefs.removeAll();
		return true;
	}

	/**
	 * Sets the rule to a specific position in the rule set
	 * 
	 * @param indexInSet
	 *            the index
	 */
	public void setIndexInSet(int indexInSet) {
		setIndexInSet(indexInSet, true);
	}

	/**
	 * Sets the rule as no rule in a rule set
	 */
	public void setNotInSet() {
		setIndexInSet(-1, true);
	}

	/**
	 * The default implementation sets the rule to a specific position in the rule set
	 * 
	 * @param indexInSet
	 *            the index
	 * @param setModTime
	 *            set the modification time if the index is set
	 */
	protected void setIndexInSet(int indexInSet, boolean setModTime) {
		// The modification time changes only when the index actually changes; -1 means not in a
		// set.
		if (m_indexInSet != indexInSet) {
			if (setModTime)
				setModificationTime();
			m_indexInSet = indexInSet;
		}
	}

	/**
	 * Sets the stream UID for the rule
	 * 
	 * @param streamUID
	 *            the stream UID
	 */
	public void setStreamUID(AsFieldReference streamUID) {
		setStreamUID(streamUID, true);
	}

	/**
	 * The default implementation sets the stream UID for the rule
	 * 
	 * @param streamUID
	 *            the stream UID
	 * @param setModTime
	 *            set the modification time
	 */
	protected void setStreamUID(AsFieldReference streamUID, boolean setModTime) {
		// This is replace-all. With a null streamUID the rule ends up with no stream UID, and only
		// the removal sets the modification time.
		removeAllStreamUIDs(setModTime);
		addStreamUID(streamUID, setModTime);
	}

	/**
	 * Sets a reference to the workflow the rule initiates for a highly optimized initial interaction method.
	 * <br />
	 * <br />
	 * <b>Note:</b> In the case that there are more than one kind of events that can start workflow groups,
	 * we cannot use the workflow reference, instead the rule must keep references to the event bundle that
	 * refer to a context and then call the workflow group context reference. It's impossible to use the
	 * workflow reference as an optimization.
	 * 
	 * @param workflow
	 *            the workflow that is represented
	 */
	public void setWorkflow(AsReference workflow) {
		setWorkflow(workflow, true);
	}

	/**
	 * The default implementation sets a reference to the workflow the rule initiates for a highly
	 * optimized initial interaction method. <br />
	 * <br />
	 * <b>Note:</b> In the case that there are more than one kind of events that can start workflow groups,
	 * we cannot use the workflow reference, instead the rule must keep references to the event bundle that
	 * refer to a context and then call the workflow group context reference. It's impossible to use the
	 * workflow reference as an optimization.
	 * 
	 * @param workflow
	 *            the workflow the rule is for
	 * @param setModTime
	 *            set the modification time
	 */
	protected void setWorkflow(AsReference workflow, boolean setModTime) {
		// The modification time is set on every call, including when the same workflow is set
		// again or null replaces null.
		if (setModTime)
			setModificationTime();
		if (workflow != null) {
			m_workflowReference = (AsReference) workflow.clone();
			// The tag is forced so the reference serialises as workflow-ref, whatever tag the
			// caller's reference carried.
			m_workflowReference.setXmlTag("workflow-ref");
		} else
			m_workflowReference = null;
	}

	/**
	 * Iterator over {@link AsFieldReference stream UIDs}
	 * 
	 * @return the iterator
	 */
	public Iterator streamUIDIterator() {
		return new AsIterator(m_streamUIDs, true);
	}

	/**
	 * Sets the verbalizations and gets an iterator over {@link com.ibm.wbe.model.verbalizer.Verbalization}
	 * objects
	 * 
	 * @return the iterator
	 */
	@Override
	public Iterator textVerbalizationIterator() {
		// The verbalizations are rebuilt on every call before iterating.
		return setTextVerbalizations().iterator();
	}

	/**
	 * Creates an XML element for the given document from the rule
	 * 
	 * @param doc
	 *            the document
	 * @param element
	 *            the element that represents the rule
	 */
	@Override
	public void toElement(Document doc, Element element) {
		super.toElement(doc, element);

		// The else attribute is written only when it takes effect, and set-index only for a
		// non-negative index. A reader must treat their absence as false and as not in a set.
		if (isElse())
			AsXmlUtils.setBooleanAttribute(element, "else", isElse());
		if (isInSet())
			AsXmlUtils.setAttribute(element, "set-index", m_indexInSet);

		if (m_workflowReference != null)
			m_workflowReference.toXml(doc, element);

		// reset the stream UIDs to the default field reference tag
		Iterator it = m_streamUIDs.iterator();
		while (it.hasNext())
			((AsFieldReference) it.next()).setXmlTag(new AsFieldReference().getXmlTag());

		// The lists are written in the same order fromElement reads them.
		m_defaultActionBundleRefs.toXml(doc, element);
		m_eventBundleRefs.toXml(doc, element);
		m_filterRefs.toXml(doc, element);
		m_actionBundleRefs.toXml(doc, element);
		m_afterReferences.toXml(doc, element);
		m_embeddedFilters.toXml(doc, element);
		m_streamUIDs.toXml(doc, element);
	}

	public static void main(String[] args) {
		AsProject project;

		try {
			// args[0] must name the project. A missing argument raises an exception, which the
			// catch below prints.
			project = new AsProject(args[0]);
			System.out.print(args[0]);
			System.out.println(" initial rules:");
			Iterator<RepRule> it = project.ruleIterator();
			while (it.hasNext()) {
				RepRule rule = it.next();
				System.out.print('\t');
				System.out.print(rule.getName());
				System.out.print(' ');
				// Prints, for each rule, whether it can start its workflow, using the container
				// lookup variant.
				System.out.println(rule.isInitialInteraction(project));
			}
		}
		catch (Exception xx) {
			xx.printStackTrace();
		}
	}

}
