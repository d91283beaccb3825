/*
 * Models a class as an ordered list of class fields plus stream settings (scope, array duration,
 * array event count, persistence), a mapped-group count, and optional cross-context and cross-flow
 * references. Setters keep values in range, return whether anything changed, and stamp the
 * modification time only when asked; fromElement passes false so that loading does not count as an
 * edit. toElement writes only non-default settings, and fromElement reads them back through the
 * same setters. Two lazily built, synchronized static prototypes supply the per-class system
 * fields (_Count, _EventIndex, _Index) and the global class (_EventName, _FireTime, _ProcessTime).
 * validate appends scope, field-name and mapped-group problems before deferring to the superclass.
 */
package com.ibm.wbe.model;

import com.ibm.wbe.bel.VerbalizationUtil;
import com.ibm.wbe.common.GUID;
import com.ibm.wbe.utils.Localiser;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>
 * A RepClass represents a class made up of class fields.
 */
public class RepClass extends RepFieldContainer {

	/**
	 * Serves as the source class name in the logger's entering and exiting traces.
	 */
	static final private String className = RepClass.class.getName();
	static final private Logger m_logger = Logger.getLogger(className, "com.ibm.wbe.model.messages");

	public static final String PROPERTY_JRULE_PARAM_NAME = "JRULE_PARAM_NAME";
	public static final String PROPERTY_JRULE_PARAM_TYPE = "JRULE_PARAM_TYPE";

	public static final String JRULE_PRIMITIVES_CLASS = "PrimitivesClass";

	/**
	 * toString gives the text written to the stream-scope attribute; setScope(String) matches it
	 * case-insensitively.
	 */
	public static enum Scope {
        EVENT_ONLY("EventOnly"),
		STREAM_ARRAY("StreamArray"), 
		STREAM_SINGLE("StreamSingle")
        ;

        private Scope(String value) {
            this.m_value = value;
        }

		private final String m_value;

		@Override
		public String toString() {
            return m_value;
        }
    }

    /**
     * The global class built in getGlobalSystemFields uses the same names as string literals, so
     * renaming a constant here does not rename those fields.
     */
    public static final class SystemFieldNames {
		public static final String COUNT = "_Count";
		public static final String EVENT_INDEX = "_EventIndex";
		public static final String INDEX = "_Index";
		public static final String EVENT_NAME = "_EventName";

        public static final String FIRE_TIME = "_FireTime";
		public static final String PROCESS_TIME = "_ProcessTime";
	}

	/**
	 * Held as a private clone tagged "cross-context-id", which is the child name fromElement looks
	 * for.
	 */
	private AsFieldReference m_crossContextID = null;

	private AsReference m_crossFlowRef = null;

	private boolean m_isStreamPersistent = false;
	/**
	 * Starts empty, so isStreamArrayDuration is false until a non-empty duration is set.
	 */
	private AsDuration m_streamArrayDuration = new AsDuration();
	/**
	 * Kept at zero or above because setMappedGroupCount clamps negative input; zero means the
	 * class has no mapped groups.
	 */
	private int m_mappedGroupCount = 0;
	/**
	 * Clamped to zero or above by setStreamArrayEvents; any positive value also forces max occurs
	 * to -1.
	 */
	private int m_streamArrayEvents = 0;
	private Scope m_scope = Scope.EVENT_ONLY;

    /**
     * Fixed GUID that the shared global class is given.
     */
    private static GUID m_globalClassGUID = new GUID("6AA00242_016E_42DD_8B8F_8F478CF6003F");

    /**
     * Both prototypes are created on first use inside synchronized getters and then shared by
     * every caller.
     */
    private static RepClass m_classSystemFields = null;
	private static RepClass m_globalSystemFields = null;

	public RepClass() {
		super();
		// initialize sets the XML tag and type and installs an empty field list; clear() calls it
		// again to reset the object.
		initialize();
	}

	/**
	 * Only the field list gets a new copy, so fields on the clone can be added or removed
	 * independently; the duration and both references are shared, and the setters replace these
	 * objects rather than change them.
	 */
	public Object clone() {
		RepClass cloned = (RepClass) super.clone();
		cloned.m_crossContextID = this.m_crossContextID;
		cloned.m_crossFlowRef = this.m_crossFlowRef;
		cloned.m_fields = (AsObjectList) m_fields.clone();
		cloned.m_isStreamPersistent = this.m_isStreamPersistent;
		cloned.m_mappedGroupCount = this.m_mappedGroupCount;
		cloned.m_scope = this.m_scope;
		cloned.m_streamArrayDuration = this.m_streamArrayDuration;
		cloned.m_streamArrayEvents = this.m_streamArrayEvents;
		return cloned;
	}

	public AsFieldReference getCrossContextID() {
		return m_crossContextID;
	}

	public AsReference getCrossFlowRef() {
		return m_crossFlowRef;
	}

	/**
	 * Returns NOT when there are no mapped groups. Otherwise the first field whose source
	 * reference refers to sourceGUID sets the result to that field's direction, and a later
	 * matching field with a different direction turns it into INOUT, which ends the loop. Example:
	 * matching fields in one direction, then the other, give INOUT.
	 */
	public AsClassField.MappedInOut getMappedInOut(GUID sourceGUID) {
		AsClassField.MappedInOut inout = AsClassField.MappedInOut.NOT;
		if (m_mappedGroupCount > 0) {
			Iterator<AsClassField> iter = fieldIterator();
			while (iter.hasNext() && inout != AsClassField.MappedInOut.INOUT) {
				AsClassField field = iter.next();
				AsReference ref1 = field.getSourceReference();
				if (ref1 != null) {
					if (ref1.isReferenced(sourceGUID)) {
						if (inout == AsClassField.MappedInOut.NOT) {
							inout = field.getMappedInOut();
						} else if (inout != field.getMappedInOut()) {
							inout = AsClassField.MappedInOut.INOUT;
						}
					}
					else {
						// with only one mapped group and no match so far, the source is not mapped
						if (inout == AsClassField.MappedInOut.NOT) {
							// With several groups, a non-matching field does not settle the
							// answer, so the search continues.
							if (m_mappedGroupCount == 1) {
								return inout;
							}
						}
					}
				}
			}
		}
		return inout;
	}

	public int getMappedGroupCount() {
		return m_mappedGroupCount;
	}

	/**
	 * Highest mapped group number over all fields; zero when there are no fields or none has a
	 * positive group.
	 */
	public int getMappedGroupMax() {
		int iHighest = 0;
		Iterator iter = fieldIterator();
		while (iter.hasNext()) {
			AsClassField cf = (AsClassField) iter.next();
			if (cf.getMappedGroup() > iHighest) {
				iHighest = cf.getMappedGroup();
			}
		}
		return iHighest;
	}

	public Scope getScope() {
		return m_scope;
	}

	public AsDuration getStreamArrayDuration() {
		// Returns a clone when cloneOk() is true, otherwise the held object itself.
		return (m_streamArrayDuration==null)?null:(cloneOk()?(AsDuration) m_streamArrayDuration.clone():m_streamArrayDuration);
	}

	public int getStreamArrayEvents() {
		return m_streamArrayEvents;
	}

	public boolean isStreamArrayDuration() {
		// A duration set while the scope is not STREAM_ARRAY is ignored here, so toElement does
		// not write it either.
		return (m_scope == Scope.STREAM_ARRAY && m_streamArrayDuration != null && !m_streamArrayDuration.isEmpty());
	}

	public boolean isStreamArrayEvents() {
		return (m_scope == Scope.STREAM_ARRAY && m_streamArrayEvents > 0);
	}

	/** @deprecated */
	public boolean isStreamArrayMax() {
		// Relies on max occurs from the superclass.
		return (m_scope == Scope.STREAM_ARRAY && getMaxOccurs() > 0);
	}

	public boolean isStreamPersistent() {
		return m_isStreamPersistent;
	}

	public boolean hasMappedGroups() {
		return (m_mappedGroupCount > 0);
	}

	/**
	 * Stores a clone and tags that clone, so the caller's object is left untouched.
	 */
	public void setCrossContextID(AsFieldReference crossContextID) {
		if (crossContextID == null) {
			m_crossContextID = null;
		} else {
			m_crossContextID = (AsFieldReference) crossContextID.clone();
			m_crossContextID.setXmlTag("cross-context-id");
		}
	}

	public void setCrossFlowRef(AsReference crossFlowRef) {
		if (crossFlowRef == null) {
			m_crossFlowRef = null;
		} else {
			m_crossFlowRef = (AsReference) crossFlowRef.clone();
			m_crossFlowRef.setXmlTag("cross-flow-ref");
		}
	}

	/**
	 * Derives the count from the highest group number; for example, fields in groups 1 and 3 give
	 * a count of 3.
	 */
	public boolean setMappedGroupCount() {
		return setMappedGroupCount(getMappedGroupMax(), true);
	}

	public boolean setMappedGroupCount(int mappedGroupCount) {
		return setMappedGroupCount(mappedGroupCount, true);
	}

	/**
	 * Negative input becomes 0, and the result is true only when the stored count changes.
	 */
	protected boolean setMappedGroupCount(int mappedGroupCount, boolean setModTime) {
		if (mappedGroupCount < 0) {
			mappedGroupCount = 0;
		}
		if (mappedGroupCount != m_mappedGroupCount) {
			m_mappedGroupCount = mappedGroupCount;
			if (setModTime)
				setModificationTime();
			return true;
		}
		return false;
	}

	/**
	 * Matches the scope's text case-insensitively; text that matches no scope, such as "Foo",
	 * falls back to EVENT_ONLY.
	 */
	protected boolean setScope(String scope, boolean setModTime) {
		for (Scope s : Scope.values()) {
            if (scope.compareToIgnoreCase(s.toString()) == 0) {
				return setScope(s, setModTime);
			}
		}
		return setScope(Scope.EVENT_ONLY, setModTime);
	}

	public boolean setScope(Scope scope) {
		return setScope(scope, true);
	}

	protected boolean setScope(Scope scope, boolean setModTime) {
		if (scope != m_scope) {
			if (setModTime)
				setModificationTime();
			m_scope = scope;
			return true;
		}
		return false;
	}

	public boolean setStreamArrayDuration(AsDuration arrayDuration) {
		return setStreamArrayDuration(arrayDuration, true);
	}

	/**
	 * Null becomes an empty duration, so after this call the field holds a non-null private clone;
	 * nothing changes when the new duration equals the current one.
	 */
	protected boolean setStreamArrayDuration(AsDuration arrayDuration, boolean setModTime) {
		if (arrayDuration == null) {
			arrayDuration = new AsDuration();
		}
		if (!arrayDuration.equals(m_streamArrayDuration)) {
			if (setModTime)
				setModificationTime();
			m_streamArrayDuration = (AsDuration) arrayDuration.clone();
			return true;
		}
		return false;
	}

	public boolean setStreamArrayEvents(int maxEvents) {
		return setStreamArrayEvents(maxEvents, true);
	}

	/**
	 * The early return when the count is unchanged also skips the max-occurs update below.
	 */
	protected boolean setStreamArrayEvents(int maxEvents, boolean setModTime) {
		if (maxEvents < 0) {
			maxEvents = 0;
		}
		if (m_streamArrayEvents == maxEvents)
			return false;

		if (setModTime)
			setModificationTime();

		if (maxEvents > 0) {
			// make sure max occurs is unbounded
			setMaxOccurs(-1);
		}
		m_streamArrayEvents = maxEvents;
		return true;
	}

	public boolean setStreamPersistent(boolean isStreamPersistent) {
		return setStreamPersistent(isStreamPersistent, true);
	}

	protected boolean setStreamPersistent(boolean isStreamPersistent, boolean setModTime) {
		if (isStreamPersistent != m_isStreamPersistent) {
			m_isStreamPersistent = isStreamPersistent;
			if (setModTime)
				setModificationTime();
			return true;
		}
		return false;
	}

	public int getFieldCount() {
		return m_fields.size();
	}

	/**
	 * Both assertions run only when assertions are enabled. The clone is stored, so a caller may
	 * go on changing and reusing the same field object, which getSystemFields and
	 * getGlobalSystemFields both do.
	 */
	protected void add(AsField src, boolean setModTime) {
		if (src != null) {
			if (setModTime)
				setModificationTime();

			assert (AsField.findNameInvalid(src.getName()) < 0) : src.getName() + " contains invalid characters!";
			assert m_fields.get(src.getName()) == null : src.getName() + "already exists!";
			m_fields.add((AsClassField) src.clone());
		}
	}

	public void removeAllFields() {
		removeAllFields(true);
	}

	public void removeAllFields(boolean setModTime) {
		if (setModTime)
			setModificationTime();
		m_fields.removeAll();
	}

	/**
	 * Looks in the class's own fields first and then in the shared system fields, so names such as
	 * _Count resolve for every class. Returns a clone when cloneOk() is true.
	 */
	public AsField getField(String name) {
		AsClassField field = (AsClassField) m_fields.get(name);
		if (field == null) {
			// look for the system fields
			field = (AsClassField) getClassSystemFields().m_fields.get(name);
			if (null == field) {
				return null;
			}
		}
		return (cloneOk()) ? (AsClassField) field.clone() : field;
	}

	/**
	 * Returns a list iterator of the fields of this class, positioned before
	 * the first element.
	 * 
	 * @return a list iterator of the fields of this class
	 * @see java.util.ListIterator
	 */
	public ListIterator fieldListIterator() {
		return new AsListIterator(m_fields);
	}

	/**
	 * Returns an iterator over the fields of this class, in the appropriate
	 * order.
	 * 
	 * @return an iterator over the fields of this class, in the appropriate
	 *         order
	 * @see java.util.Iterator
	 */
	public Iterator fieldIterator() {
		return new AsIterator(m_fields);
	}

	/**
	 * Returns the live list, so changes made through it skip setModificationTime.
	 */
	public AsObjectList getFieldList() {
		return m_fields;
	}

	/**
	 * Attributes are written only for non-default values: positive counts, a true persistence
	 * flag, and a scope other than EVENT_ONLY.
	 */
	public void toElement(Document doc, Element parent) {
		super.toElement(doc, parent);

		if (m_mappedGroupCount > 0) {
			AsXmlUtils.setAttribute(parent, "mapped-group-count", m_mappedGroupCount);
		}

		if (m_streamArrayEvents > 0) {
			AsXmlUtils.setAttribute(parent, "stream-array-events", m_streamArrayEvents);
		}

		if (isStreamArrayDuration()) {
			m_streamArrayDuration.toXml(doc, parent);
		}

		if (isStreamPersistent()) {
			AsXmlUtils.setBooleanAttribute(parent, "stream-persistent", isStreamPersistent());
		}

		if (!m_scope.equals(Scope.EVENT_ONLY)) {
			AsXmlUtils.setAttribute(parent, "stream-scope", m_scope.toString());
		}

		if (m_crossContextID != null) {
			m_crossContextID.toXml(doc, parent);
		}

		if (m_crossFlowRef != null) {
			m_crossFlowRef.toXml(doc, parent);
		}

		// Fields are written last, after all class-level settings.
		m_fields.toXml(doc, parent);
	}

	/**
	 * The result ORs together the flags from the superclass and from each child element parsed.
	 */
	public int fromElement(Element element) {
		int ret = super.fromElement(element);

		if (m_streamArrayDuration != null)
			m_streamArrayDuration = new AsDuration();
		// The duration is read first from a child element carrying the duration's own XML tag.
		Element e = AsXmlUtils.getFirstChild(element, m_streamArrayDuration.getXmlTag());
		if (e != null) {
			ret |= m_streamArrayDuration.fromElement(e);
		} else {
			// try to read from main element
			m_streamArrayDuration.set(AsXmlUtils.getDoubleAttribute(element, "stream-array-duration"),
					AsDuration.Unit.DAYS);
		    // Fallback: reads a numeric stream-array-duration attribute from the class element
		    // itself as a value in days, then sets the default unit to seconds.
		    m_streamArrayDuration.setDefaultUnit(AsDuration.Unit.SECONDS); 
		}

		// Passing false keeps loading from changing the modification time; a positive event count
		// still forces max occurs to -1.
		setStreamArrayEvents(AsXmlUtils.getIntAttribute(element, "stream-array-events"), false);
		setMappedGroupCount(AsXmlUtils.getIntAttribute(element, "mapped-group-count"), false);
		// Assigned directly rather than through setStreamPersistent, so no change flag is
		// produced.
		m_isStreamPersistent = AsXmlUtils.getBooleanAttribute(element, "stream-persistent");
		setScope(AsXmlUtils.getAttribute(element, "stream-scope"), false);

		// Each reference is parsed into a new object and then stored through its setter, which
		// clones and tags it.
		Element el = AsXmlUtils.getFirstChild(element, "cross-context-id");
		if (el != null) {
			AsFieldReference fldRef = new AsFieldReference();
			ret |= fldRef.fromElement(el);
			setCrossContextID(fldRef);
		}

		el = AsXmlUtils.getFirstChild(element, "cross-flow-ref");
		if (el != null) {
			AsReference flowRef = new AsReference();
			ret |= flowRef.fromElement(el);
			setCrossFlowRef(flowRef);
		}

		ret |= m_fields.fromElement(element, "com.ibm.wbe.model.AsClassField");
		return ret;
	}

	/**
	 * Walks an expression's operands, adding a clone of each field reference through addUnique,
	 * and recurses into nested operand expressions; a null expression or operand is skipped.
	 */
	private void getFieldReferences(AsExp exp, AsObjectList refList) {
		if (exp == null)
			return;

		Iterator iter = exp.operandIterator();
		AsFieldReference fieldRef;

		while (iter.hasNext()) {
			AsOperand op = (AsOperand) iter.next();
			if (op == null)
				continue;
			fieldRef = op.getFieldReference();
			if (fieldRef != null) {
				refList.addUnique((AsFieldReference)fieldRef.clone());
			}
			if (op.getExp() != null) {
				getFieldReferences(op.getExp(), refList);
			}
		}
	}
	
	/**
	 * Builds a list of field references in the fields of this object, and adds 
	 * them to refList.
     * 
     * @param refList the list to add references to
	 */
	public void getFieldReferences(AsObjectList refList) {
		// Each field adds its own references to the same list.
		Iterator iter = m_fields.iterator();
		while (iter.hasNext()) {
			((AsClassField)(iter.next())).getFieldReferences(refList);
		}
	}
	
    public void getReferenceList(AsObjectList objList) {
		super.getReferenceList(objList);
		m_fields.getReferenceList(objList);
	}

	public void clear() {
		super.clear();
		initialize();
	}

	/**
	 * Replaces any existing field list with a new empty one.
	 */
	private void initialize() {
		setXmlTag("class");
		setType(REPOBJECT_TYPE.CLASS);
		m_fields = new AsObjectList(1);
		m_fields.setXmlTag("class-fields");
	}

	public boolean isReferenced(GUID guid) {
		return (super.isReferenced(guid) || m_fields.isReferenced(guid));
	}

	public AsField newField() {
		return new AsClassField();
	}

	/**
	 * Fixes up any object references of this class and its fields.
	 * @param assetContainer
	 *            container used to resolve the references
	 */
	protected boolean fixupReferences(AsAssetContainer assetContainer) {
		boolean changesMade = super.fixupReferences(assetContainer);
		changesMade |= m_fields.fixupReferences(assetContainer);
		return changesMade;

	}

	/**
	 * Called when an object changes its GUID. All objects referenced by this
	 * one must replace old GUID with the replacement GUID.
	 * 
	 * @param oldGUID
	 *            previous GUID of the modified object
	 * @param newGUID
	 *            new GUID of the modified object
	 * @param newName
	 *            new name of the modified object
	 * @return true if changes made
	 */
	public boolean replaceReferencedGUID(GUID oldGUID, GUID newGUID, String newName) {
		// Marks the class modified only when its fields changed and the GUID really differs;
		// changes made by the superclass alone do not stamp it here.
		boolean parentChangesMade,changesMade;
		parentChangesMade = super.replaceReferencedGUID(oldGUID,newGUID,newName);
		changesMade = m_fields.replaceReferencedGUID(oldGUID, newGUID, newName);
		if ((changesMade) && (!oldGUID.equals(newGUID))) setModificationTime();
		return (parentChangesMade || changesMade);
	}

	/**
	 * Called when a field changes its name. All objects referenced by this one
	 * must replace old field name with the replacement field name.
	 * 
	 * @param oldFieldName
	 *            previous name of the modified field
	 * @param newFieldName
	 *            new name of the modified field
	 * @param guid
	 *            existing field is from
	 * @param assetContainer
	 *            container holding the events in which expressions need
	 *            changing
	 * @return true if changes made
	 */
	public boolean replaceReferencedField(String oldFieldName, String newFieldName, GUID guid,
			AsAssetContainer assetContainer) {
		// A reference to this class itself is passed on as EMPTY_GUID.
		if (guid.equals(getGUID()))
			guid = GUID.EMPTY_GUID;
		boolean replaced = super.replaceReferencedField(oldFieldName, newFieldName, guid);
		Iterator it = m_fields.iterator();
		AsObject tmp;
		while (it.hasNext()) {
			tmp = (AsObject) (it.next());
			// Entries that are null or not class fields are skipped.
			if ((tmp != null) && (tmp instanceof AsClassField)) {
				replaced |= ((AsClassField) tmp).replaceReferencedField(oldFieldName, newFieldName, guid,
						assetContainer);
			}
		}
		return replaced;

	}

	/**
	 * Sets the default verbalisation for this class and all it's fields
	 */
	public boolean setVerbalizationDefault(Locale locale, boolean setModTime) {
		// Acts only when the name has no user-given verbalization. It builds a default from the
		// class name, and only when that is actually set does it give each field its default
		// verbalization, passing the class name.
		boolean changesMade = super.setVerbalizationDefault(locale, setModTime);

		if (isNameVerbalization(locale) == false) { // retain user specified
													// verbalization
			String description = getName();
			String nameVerbalization = VerbalizationUtil.getInstance().makeDefaultNameVerbalization(description,
					locale);
			if (setNameVerbalization(locale, nameVerbalization, setModTime)) {
				changesMade = true;
				ListIterator it = fieldListIterator();
				while (it.hasNext()) {
					AsClassField field = (AsClassField) it.next();
					if (field.setVerbalizationDefault(locale, getName())) {
						// previousIndex() is the index of the field just returned by next(), so
						// the updated field goes back into its own slot.
						getFieldList().set(it.previousIndex(), field);
					}
				}
			}

			if (changesMade)
				setModificationTime();
		}

		return changesMade;
	}

	/**
	 * Problems are appended to problemList in order: class scope, field names, then mapped groups.
	 * The returned level comes from the superclass's validation.
	 */
	public AsProblem.Level validate(Locale locale, LinkedList<AsProblem> problemList) {
		
		// check the class
        if ((getScope()!=Scope.EVENT_ONLY)) {
			if (getMappedGroupCount()>0) {
				problemList.addLast(new AsProblem(locale, "BEER_VALID_CLASS_MAPPED_SCOPE").setLocationKey("LOCATION_FIELD"));
			}

            // A stream array needs at least one bound: a duration, an event count or a max occurs.
            if ((getScope()==Scope.STREAM_ARRAY)&&(!isStreamArrayDuration())&&(!isStreamArrayEvents())&&(!isStreamArrayMax())) {
				problemList.addLast(new AsProblem(locale, "BEER_VALID_ACCUMULATING_ARRAY").setLocationKey("LOCATION_CONTENT"));
			}
		}
		
		// check the fields
		int iField = m_fields.size();
		while (--iField >= 0) {
			String fieldName = ((AsField)m_fields.get(iField)).getName();
			
			// check if name is invalid
			int iInvalidName = AsField.findNameInvalid(fieldName);
			if (iInvalidName>=0) {
				// The problem names the first invalid character found by findNameInvalid.
				problemList.addLast(new AsProblem(locale, "BEER_VALID_FIELD_INVALID_NAME"
						, fieldName, fieldName.substring(iInvalidName,iInvalidName+1)).setLocationKey("LOCATION_FIELD").setLocationParam(fieldName));
			}
			
			// check for name duplicates
			int iField2 = iField;
			while (--iField2 >= 0) {
				String fieldName2 = ((AsField)m_fields.get(iField2)).getName();
				if (fieldName.equalsIgnoreCase(fieldName2)) {
					problemList.addLast(new AsProblem(locale, "BEER_VALID_FIELD_DUPLICATE_NAME"
							,fieldName2).setLocationKey("LOCATION_FIELD").setLocationParam(fieldName));
				}			
			}

		}

		// check the mapped groups
        MappedGroupAnalyser mga = new MappedGroupAnalyser(this);
		Iterator iter = mga.getMappedGroups(true).values().iterator();
		MappedGroupAnalyser.GroupInfo groupInfo;
		// get one of the group's field names for the error location
		String fieldName;
		int errType;
		while (iter.hasNext()) {
			groupInfo = (MappedGroupAnalyser.GroupInfo) iter.next();
			Set<String> grpFieldNames = groupInfo.getFieldNames();
			// Any one field name of the group serves as the error location; "?" is used when the
			// group has no fields.
			fieldName = grpFieldNames.isEmpty() ? "?" : grpFieldNames.iterator().next();
			errType = groupInfo.getGroupExpressionType();
            // For this expression type, a group with no depends-on fields is reported as missing a
            // key; failing that, a group with no defined fields is reported as missing a non-key.
            if (errType == 4) {
				if (groupInfo.getDependsOnFields().isEmpty()) {
					problemList.addLast(new AsProblem(locale, "BEER_VALID_FIELD_GROUP_MISSING_KEY_W"
							, fieldName).setLocationKey("LOCATION_FIELD").setLocationParam(fieldName));
				} else if (groupInfo.getDefinesFields().isEmpty()) {
					problemList.addLast(new AsProblem(locale, "BEER_VALID_FIELD_GROUP_MISSING_NON_KEY_W"
							, fieldName).setLocationKey("LOCATION_FIELD").setLocationParam(fieldName));
				}
			}
			if (groupInfo.hasCyclicDependency()) {
				problemList.addLast(new AsProblem(locale, "BEER_VALID_FIELD_CYCLIC_DEPENDENCY_W"
						, fieldName).setLocationKey("LOCATION_FIELD").setLocationParam(fieldName));
			}
			// When there are several data sources, only the first two are named in the problem.
			Object[] refFieldNames = groupInfo.getDataSources().values().toArray();
			if (refFieldNames.length > 1) {
				String reffld1 = String.valueOf(refFieldNames[0]);
				String reffld2 = String.valueOf(refFieldNames[1]);
				problemList.addLast(new AsProblem(locale, "BEER_VALID_FIELD_GROUP_MULTIPLE_REFERENCES_W", reffld1, reffld2).setLocationKey("LOCATION_FIELD").setLocationParam(reffld1));
			}
		}

		// Each field defined more than once gets its own warning.
		for (String multipleDefined : mga.getFieldsThatHaveMultipleDefinitions()) {
			fieldName = multipleDefined;
			problemList.addLast(new AsProblem(locale, "BEER_VALID_FIELD_MULTIPLE_DEFINITIONS_W"
					, fieldName).setLocationKey("LOCATION_FIELD").setLocationParam(fieldName));
        }

        return super.validate(locale, problemList);
	}

	/**
	 * Iterates the shared system-field prototype, not this instance.
	 */
	ListIterator systemFieldListIterator() {
		return getClassSystemFields().fieldListIterator();
	}

	public static Iterator systemFieldIterator() {
		return getClassSystemFields().fieldIterator();
	}

	/**
	 * Builds a new system-field class for the requested locale on every call, with no caching. The
	 * locale actually used is written back into fldlocinfo.actualLocale so the caller can read it
	 * after the call.
	 */
	public static Iterator systemFieldIterator(FieldLocaleInfo fldlocinfo) {
		m_logger.entering(className, "systemFieldIterator", new Object[] { fldlocinfo });
		Localiser sysloc = new Localiser("com.ibm.wbe.model.strings", fldlocinfo.targetLocale);

		// set the actual locale of the system fields
		fldlocinfo.actualLocale = sysloc.getLocale();

		Iterator it = getSystemFields(sysloc).fieldIterator();
		m_logger.exiting(className, "systemFieldIterator", it);
		return it;
	}

	/**
	 * Returns the shared prototype's list itself.
	 */
	protected static AsObjectList systemFieldList() {
		return getClassSystemFields().m_fields;
	}

	/**
	 * Inserts the shared system fields at index 0 through addAllUnique.
	 */
	protected void mergeSystemFields() {
		m_fields.addAllUnique(0, getClassSystemFields().m_fields);
	}

	/**
	 * Synchronized so that concurrent first calls create only one prototype; it uses the default
	 * LOCALISER.
	 */
	private static synchronized RepClass getClassSystemFields() {
		m_logger.entering(className, "getClassSystemFields");
		if (m_classSystemFields == null) {
			m_classSystemFields = getSystemFields(LOCALISER);
		}
		m_logger.exiting(className, "getClassSystemFields", new Object[] { m_classSystemFields });
		return m_classSystemFields;
	}

	private static synchronized RepClass getSystemFields(Localiser sysloc) {
		m_logger.entering(className, "getSystemFields", new Object[] { sysloc });
		RepClass systemFields = new RepClass();
		AsClassField field = new AsClassField();
		// One field object is renamed and re-added three times. This yields _Count, _EventIndex
		// and _Index, all of data type INTEGER.
		field.setDataType(AsField.INTEGER);

		// event model count field
		field.setName(SystemFieldNames.COUNT);
		field.setDescription(sysloc.getString("SYSTEM_FIELD_DESCRIPTION_COUNT"));
		systemFields.add(field);

		// event order index field
		field.setName(SystemFieldNames.EVENT_INDEX);
		field.setDescription(sysloc.getString("SYSTEM_FIELD_DESCRIPTION_EVENTINDEX"));
		systemFields.add(field);

		// event index field
		field.setName(SystemFieldNames.INDEX);
		field.setDescription(sysloc.getString("SYSTEM_FIELD_DESCRIPTION_INDEX"));
		systemFields.add(field);
		m_logger.exiting(className, "getSystemFields", new Object[] { systemFields });
		return systemFields;
	}

	/**
	 * Passed in and out: the caller sets targetLocale, and systemFieldIterator fills in
	 * actualLocale.
	 */
	public static class FieldLocaleInfo {
		public Locale targetLocale; // locale the caller wants
		public Locale actualLocale; // locale the model code will return
	}

	/**
	 * Callers get a clone, so adding or removing fields on it does not alter the shared prototype.
	 */
	public static RepClass getGlobalClass() {
		return (RepClass) getGlobalSystemFields().clone();
	}

	public static GUID getGlobalClassGUID() {
		return m_globalClassGUID;
	}

	/**
	 * Built once. A single field object is reused: it is added as _EventName with type STRING,
	 * then switched to DATETIME for both _FireTime and _ProcessTime; add() stores a clone each
	 * time.
	 */
	private static synchronized RepClass getGlobalSystemFields() {
		if (m_globalSystemFields == null) {
			// add global fields
			m_globalSystemFields = new RepClass();
			m_globalSystemFields.setName("_Global");
			m_globalSystemFields.setGUID(m_globalClassGUID);
			m_globalSystemFields.setState(4);
			m_globalSystemFields.setEnabled();

			AsClassField field = new AsClassField();
			field.setDataType(AsField.STRING);
			field.setName("_EventName");
			field.setDescription(LOCALISER.getString("GLOBAL_FIELD_DESCRIPTION_EVENTNAME"));
			m_globalSystemFields.add(field);
			field.setDataType(AsField.DATETIME);
			field.setName("_FireTime");
			field.setDescription(LOCALISER.getString("GLOBAL_FIELD_DESCRIPTION_FIRETIME"));
			m_globalSystemFields.add(field);
			field.setName("_ProcessTime");
			field.setDescription(LOCALISER.getString("GLOBAL_FIELD_DESCRIPTION_PROCESSTIME"));
			m_globalSystemFields.add(field);
		}
		return m_globalSystemFields;
	}
	
	/**
	 * Checks only the class's own fields, not system fields; a class with no fields returns false.
	 */
	public boolean recordInHistory() {
		  // determine if there is at least one field for which field.getHistory is true
		  Iterator it = fieldIterator();
		  while (it.hasNext()) {
		    AsClassField fld = (AsClassField)it.next();
		    if (fld.getHistory() == true)
		      return true;
		  }
		  return false;
		}



}
