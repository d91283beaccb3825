package com.ibm.wbe.model;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.common.GUID;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.utils.Date;
import com.ibm.wbe.utils.StringHashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the meta objects of a set of assets and looks up events, bundles, filters, files and
 * containers by GUID, name or type. Most methods use m_metaObjects without a null check, so it
 * must be set before they are called; only getLastAssetChangedTime handles null.
 */
public abstract class AsAssetContainer extends AsObject implements IModificationNotify {
	/**
	 * Message keys passed to Log are looked up in this logger's resource bundle. Log.warning
	 * returns the message text, which is then used for the thrown exceptions.
	 */
	private static final Logger m_logger = Logger.getLogger(AsAssetContainer.className, "com.ibm.wbe.model.messages");

	// added during definitions load/create
	protected AsObjectList m_metaObjects = null; // AsAssetMetaObject

	// added for search for object by name and type
	protected StringHashMap m_nameTypeMap = null;
	

    /**
	 * For each of the bundles in <i>eventBundleRefs</i>, its container list is added to
	 * <i>eventsContainerRefs</i>.
	 * 
	 * @param eventBundleRefs -- list of AsReference to RepEventBundle
	 * @param eventsContainerRefs -- output list of AsReference to container Guids
	 * @return the ENGINE type of the last bundle processed, or NO_ENGINE
	 */
    RepObject.ENGINE getContainersForEvents(AsObjectList eventBundleRefs,
    		AsObjectList eventsContainerRefs) {
    	// engine stays NO_ENGINE for an empty list. Otherwise each bundle overwrites it, so when
    	// bundles have different engines, only the last one is reported.
    	RepObject.ENGINE engine = RepObject.ENGINE.NO_ENGINE;
    	try {
	    	Iterator eventBundleRefIt = eventBundleRefs.iterator();
	        while (eventBundleRefIt.hasNext()) {
	            AsReference asReference = (AsReference) eventBundleRefIt.next();
	            // Any AsException, whether from loading the bundle here or from
	            // getContainersForEvent (unknown GUID or wrong type), leaves the loop. The
	            // remaining bundles are skipped, and the engine of the last bundle that succeeded
	            // is returned.
	            getEventBundle(asReference.getGUID());
	            engine = getContainersForEvent(asReference, eventsContainerRefs);
	            
	        }
    	}
    	catch(AsException e) {
    		Log.warning(m_logger, "BEER_ACTION_LOAD_FAILED");
    	}
        return engine;
    }
    
    /**
     * Adds to SCContainerRefs every EVENT_ONLY class that can be constructed
     * beyond the containers already in eventContainerRefs.
     * @param eventBundleReference -- the guid for the bundles whose containers are desired
     * @param SCContainerRefs -- output list of AsReference to the container Guids
     * @param eventContainerRefs -- what have been added to event container list so far
     * @return always NO_ENGINE
     * @throws AsException
     */
    protected RepObject.ENGINE getSCContainersForEvent(AsGuidObject eventBundleReference,
    		AsObjectList SCContainerRefs,
    		AsObjectList eventContainerRefs) throws AsException {
		// Walks the meta objects of type 2, which are returned as RepClass. A class accepted or
		// rejected for one starting class is not examined again for the next.
		Iterator<RepClass> classIt = new AsMetaObjectIterator(m_metaObjects, this, 2);
		Vector<RepClass> visitlist = new Vector<RepClass>();
		while (classIt.hasNext()) {
			validToConstructSC(classIt.next(), eventContainerRefs, visitlist, SCContainerRefs);
		}
    	return RepObject.ENGINE.NO_ENGINE;
    }
    /**
     * Recursive helper for getSCContainersForEvent
     * @throws AsException
     */
	private boolean validToConstructSC(RepClass cls, AsObjectList eventContainerRefs, Vector<RepClass> visitlist, AsObjectList SCContainerRefs) throws AsException {
		GUID clsguid = cls.getGUID();
		// A class already in either output list counts as constructible. This check comes before
		// the visit-list test, so a class accepted earlier in the same pass is still reported as
		// buildable when it is reached again through another reference.
		if (eventContainerRefs.get(clsguid) != null || SCContainerRefs.get(clsguid) != null) {
			return true;
		}
		
		// visitlist is shared by every top-level call from getSCContainersForEvent. A class that
		// was already rejected, or that is still being checked higher up the recursion, returns
		// false here. This keeps cycles between classes from recursing forever, and it rejects
		// every class on such a cycle.
		if (visitlist.contains(cls)) {
			// Already been through here once, shouldn't be again
			return false;
		}
		
		// The class is recorded before the scope test, so classes that are not EVENT_ONLY are also
		// remembered and are rejected at once if they are met again.
		visitlist.add(cls);
		if (cls.getScope() != RepClass.Scope.EVENT_ONLY) {	// only EVENT_ONLY classes qualify
			return false;
		}
		
		// Must have some field with a definition
		Iterator flds = cls.fieldIterator();
		AsClassField fld;
		boolean defined = false;
		while (flds.hasNext()) {
			fld = (AsClassField)flds.next();
			if (fld.getDefinitionCount() > 0) {
				defined = true;
				break;
			}
		}
		
		if (!defined) {
			if (m_logger.isLoggable(Level.FINEST))
				Log.trace(m_logger, "Can''t build non-constructed business object {0}, no valid field definitions", new Object[] {cls.getName()});
			return false;
		}
		
		// Don't build if something else is hanging off constructing it
		if (hasEventConstructor(cls)) {
			if (m_logger.isLoggable(Level.FINEST))
				Log.trace(m_logger, "Can''t build non-constructed business object {0}, other event constructors exist", new Object[] {cls.getName()});
			return false;
		}
		
		// If any of its class references can't be built, neither can 'cls'
		AsObjectList refs = cls.getReferenceList();
		Iterator ref_it = refs.iterator();
		AsReference ref;
		while (ref_it.hasNext()) {
			ref = (AsReference)ref_it.next();
			// Only references of type 2 are followed. A reference back to cls itself is skipped,
			// so a self-referencing class is not rejected by the visit-list check. The recursive
			// call is the last test in the condition, so it runs only when the cheaper tests pass.
			// The first referenced class that cannot be built ends the loop.
			if (ref.getType() == 2 &&
				!ref.getGUID().equals(cls.getGUID()) &&		// make sure we aren't recursing
				eventContainerRefs.get(cls.getGUID()) == null &&
				!validToConstructSC(getClass(ref.getGUID()), eventContainerRefs, visitlist, SCContainerRefs)) {
					if (m_logger.isLoggable(Level.FINEST))
						Log.trace(m_logger, "Can''t build non-constructed business object {0}, a referenced business object can't be constructed", new Object[] {cls.getName()});
					
				return false;
			}
		}
		
		// If we got here all is valid
		AsReference aref = new AsReference(cls);
		SCContainerRefs.add(aref);
		return true;
	}
	
	private boolean hasEventConstructor(RepClass cls) {
		// An AsException from loading any asset ends the scan, and false is reported as if no
		// event constructor existed.
		try {
			Iterator<AsAssetMetaObject> it = m_metaObjects.iterator();
			RepObject asset;
			while (it.hasNext()) {
				asset = getRepositoryObject(it.next());
				// An asset of type 3 that references cls counts as an event constructor for it.
				if (asset.getType() == 3 && asset.isReferenced(cls.getGUID()))
					return true;
				
			} 
		} catch (AsException xx) {xx.printStackTrace();}
		
		return false;
	}

	/**
     * Gets all of the containers used by the RepEventBundle referenced by
     * eventBundleReference.
     * 
     * @param eventBundleReference
     * @return list of AsReference
     * @throws AsException
     */
    public AsObjectList getContainersForEvent(AsGuidObject eventBundleReference) throws AsException {
    	AsObjectList eventContainerRefs = new AsObjectList();
    	getContainersForEvent(eventBundleReference, eventContainerRefs);
    	return (AsObjectList) eventContainerRefs;
    }
    
    
    /**
     * Version of getContainersForEvent that appends the containers to a list
     * supplied by the caller.
     * @param eventBundleReference
     * @param eventContainerRefs
     * @return the ENGINE type of the bundle, or NO_ENGINE if it could not be loaded
     * @throws AsException
     */
    protected RepObject.ENGINE getContainersForEvent(AsGuidObject eventBundleReference, 
    		AsObjectList eventContainerRefs) throws AsException {

    	/*
    	 * eventContainerRefs : list of all containers for all events,
    	 * will not necessarily be in order events are referenced within
    	 */
    	
    	AsAssetMetaObject metaObj = (AsAssetMetaObject)m_metaObjects.get(eventBundleReference.getGUID());
    	// The two checks below throw to the caller. A failure while loading the bundle inside the
    	// try is only logged; it returns NO_ENGINE and adds nothing to eventContainerRefs.
    	if (metaObj == null) {
    		String msg = Log.warning(m_logger, "BEER_OBJECT_NOT_FOUND",
                    new Object[]{eventBundleReference.getGUID().toString()});
            throw new AsNoSuchObjectException(msg);
    	}
    	
    	// must be an event bundle
    	if (metaObj.getType() != 10) {
    		String msg = Log.warning(m_logger, "BEER_OBJECT_TYPE_DOES_NOT_MATCH",
                    new Object[]{AsGuidObject.toTypeString(10),
                                 eventBundleReference.getGUID(),
                                 AsGuidObject.toTypeString(metaObj.getType())});
            throw new AsBadArgumentException(msg);
    	}
    	
        try {
        	RepEventBundle eventBundle = (RepEventBundle) getRepositoryObject(metaObj);
            
            if (eventBundle != null) {
            	// DIRECTOR bundles contribute the containers their expressions reference, plus the
            	// global class. ORACLE bundles contribute their own member references. Any other
            	// engine adds nothing, yet that engine is still returned.
            	switch (eventBundle.getEngine()) {
            	case  DIRECTOR:
            		// Return a list of all field containers referenced in this eventBundle's expressions
            		getFieldContainerReferences(eventBundle, eventContainerRefs);

	                // Add the Global ("Constants") container
	                eventContainerRefs.addUnique(new AsReference(RepClass.getGlobalClass()));
	                break;
            	case ORACLE:
            		// Return the complete list of containers from the eventBundle
            		Iterator objectIt = eventBundle.iterator();
            		while (objectIt.hasNext()) 
            			eventContainerRefs.addUnique((AsReference)objectIt.next());

            	}
                return eventBundle.getEngine();
            } else
                Log.warning(m_logger, "BEER_EVENT_LOAD_FAILED");
        } catch (AsException e) {
            Log.severe(m_logger, "BEER_EVENT_LOAD_FAILED");
            FFDC.processException(e, AsAssetContainer.class.getName(),"746", (Object)this);
        }
        return RepObject.ENGINE.NO_ENGINE;
    }

    /**
     * Gets all of the containers referenced by the flow and/or the stream.
     * 
     * @param flowIDRef
     * @param streamIDRef
     * @return list of AsReference
     */
    protected AsObjectList getContainersForStream(AsReference flowIDRef,
                                              AsFieldReference streamIDRef) {
        AsObjectList streamContainerRefs = new AsObjectList();
        getContainersForStream(flowIDRef, streamIDRef, streamContainerRefs);
        return streamContainerRefs;
    }

    /**
     * Gets all of the containers referenced by the flow and/or the stream.
     * <br>Note:
     * If flowRef is NOT null, the list of events will be obtained from
     * this flow. It is unimportant what will be a value
     * of streamIDRef in this case.
     * <br>If flowRef IS null, the list of events will be obtained from the
     * rules of this container whose stream field has the same data type
     * as the field named by streamIDRef.
     * 
     * @param flowIDRef AsWorkflowReference if stream/rule-based context
     * @param streamIDRef Fully-qualified: class:field
     * @param streamContainerRefs will be the list of all containers (class references)
     */
    protected void getContainersForStream(AsReference flowIDRef,
                        AsFieldReference streamIDRef, AsObjectList streamContainerRefs) {
    	AsObjectList eventRefs = new AsObjectList();

    	/*
    	 * If there's a flow, we get the events directly from it.
    	 * If not, find field based on the passed in streamIDref, and get all
    	 * events from RepRules that reference THAT field (or any object of exactly
    	 * the same type)
    	 */
    	if (flowIDRef != null){
    		try {
	    		RepProcess proc = getProcess(flowIDRef.getGUID());
				if (proc != null) {
					// Get the events of the flow
					Iterator<AsReference> eventIt = proc.eventIterator();
					while (eventIt.hasNext())
						eventRefs.add(eventIt.next());
					
					// Look through actions for event bundles
					Iterator<AsReference> actionIt = proc.actionIterator();
		            while (actionIt.hasNext()) {
		            	AsReference syntheticEventRef = actionIt.next();
		                // Only actions of type 10, the type getContainersForEvent requires of an
		                // event bundle, are treated as events.
		                if (syntheticEventRef.getType() == 10)
		                	eventRefs.add(syntheticEventRef);
                            
		            }	
				}
    		} catch (AsException xx) {
    			// The failure is logged at trace level only. Any events collected before it are
    			// still processed below.
    			Log.trace(m_logger, "Failed to find Reference RepProcess : {0}", new Object[] {flowIDRef.getGUID()});
    		}
        }
        else {
        	// With no flow, a null streamIDRef or an unknown field yields no events, and then
        	// nothing is added to streamContainerRefs.
        	AsField streamField = getField(streamIDRef);
            if (streamField != null) {
                int streamFieldType = streamField.getDataType();
                RepRule repRule;
                // Iterate this container's rules. If any of them have stream
                // field AsField instance dataType same as streamField dataType then
                // append its event references to resulting list eventRefs.
                Iterator ruleIt = new AsMetaObjectIterator(m_metaObjects, this, 6);

                while (ruleIt.hasNext()) {
                    repRule = (RepRule) ruleIt.next();
                    AsField ruleStreamField = getField(repRule.getStreamUID());
                    if (ruleStreamField != null) {
                        if (ruleStreamField.getDataType() == streamFieldType)
                        	eventRefs.addAllUnique(repRule.getEventReferenceList());
                    }
                }            
            }
        }
        
        /*
         * Go from list of events to list of AsReference containers
         */
        AsObjectList streamEventsContainerRefs = new AsObjectList();
        
        // The returned engine is not used here; only the collected containers matter.
        getContainersForEvents(eventRefs, streamEventsContainerRefs);
        
        /*
         * Keep only containers that are classes whose scope is not EVENT_ONLY.
         */
        for (ListIterator it = streamEventsContainerRefs.listIterator();
            it.hasNext();
        ) {
            AsReference containerRef = (AsReference) it.next();
            RepClass repClass = getClass(containerRef.getGUID());
            // Containers that getClass cannot resolve are dropped along with EVENT_ONLY classes.
            if (repClass == null || repClass.getScope() == RepClass.Scope.EVENT_ONLY) {
                // Removing through the list rather than the iterator would break the iterator, so
                // a new one is opened at the removed element's index, which now holds the
                // following element. With [A, B, C] and B removed at index 1, the list becomes [A,
                // C], and the new iterator's next() returns C, so no element is skipped.
                int newItrIndex = it.previousIndex();
                streamEventsContainerRefs.remove(it.previousIndex());
                it = streamEventsContainerRefs.listIterator(newItrIndex);
            }
        }
        
        /*
         * fold in the list of containers found on this part of query with complete list
         */
        streamContainerRefs.addAllUnique(streamEventsContainerRefs);
    }

    /**
     * @param fieldReference Fully-qualified field reference: classGuid:fieldName
     * @return null if the field is not found.
     */
    protected AsField getField(AsFieldReference fieldReference) {
        if (fieldReference != null) {
        	RepFieldContainer fieldContainer = getFieldContainer(fieldReference.getGUID());
            if (fieldContainer != null)
                return fieldContainer.getField(fieldReference.getFieldName());
        }
        return null;
    }

    /**
     * Returns the number of meta objects in this container.
     * 
     * @return int
     */
    public int getCount() {
        return m_metaObjects.getCount();
    }

    /**
     * @param fieldReference Fully-qualified field reference: classGuid:fieldName
     * @return data type guid if field exists, 0 otherwise.
     */
    protected int getDataType(AsFieldReference fieldReference) {
        AsField asField = getField(fieldReference);
        if (asField != null)
            return asField.getDataType();
        return 0;
    }

    /**
     * Get the result dataType of an expression.
     * 
     * <br> For a single-operand assign operator whose operand is a field or a
     * named constant, the operand's dataType is used; otherwise the
     * expression's own dataType is returned.
     * 
     * @param exp
     * @param thisFieldContainer (may be null: i.e. in display only mode)
     * @return data type of the expression, 0 if exp is null.
     */
    protected int getDataType(AsExp exp, RepFieldContainer thisFieldContainer) {
        int expDataType = 0;
        if (exp != null) {
            expDataType = exp.getDataType();
            // Only a single-operand assign operator takes its operand's type. Any other
            // expression, or an operand that is neither a field (3) nor a named constant (4),
            // keeps the expression's own data type.
            if ((exp.getOperandCount() == 1) &&
                exp.isExpClass("Operator") &&
                (exp.isMethod("assign") || exp.getName().equals("assign"))) {
                AsOperand operand = exp.getOperand(0);
                switch (operand.getType()) {
                case 3: { // field
                    AsFieldReference fieldRef = operand.getFieldReference();
                    // First check to see if reference fieldContainer is globals (us).
                    RepFieldContainer sourceContainer = fieldRef.getGUID().isEmpty()
                                                        ? thisFieldContainer
                                                        : getFieldContainer(fieldRef.getGUID());
                    // When the source container or field cannot be found, the value from
                    // exp.getDataType() is kept. This includes an empty GUID with a null
                    // thisFieldContainer.
                    if (sourceContainer != null) {
                        AsField sourceField = sourceContainer.getField(fieldRef.getFieldName());
                        if (sourceField != null)
                            expDataType = sourceField.getDataType();
                    }
                    break;
                }
                case 4: { // named constant
                    RepConstant namedConstant = getNamedConstant(operand.getNamedConstantReference().getGUID());
                    if (namedConstant != null)
                        expDataType = namedConstant.getDataType();
                    break;
                }
                }
            }
        }
        return expDataType;
    }

    /**
     * Get a RepEvent by GUID
     * <br> Returns null if event is not found.
     * 
     * @param guid
     * @return RepEvent
     */
    public RepEvent getEvent(GUID guid) {
        return (RepEvent) getRepObject(guid, true);
    }

    /**
     * Get a RepEvent by name
     * <br> Returns null if event is not found.
     * 
     * @param name
     * @return RepEvent
     */
    public RepEvent getEvent(String name)
        throws AsAuthenticationException, AsException {
        return (RepEvent) getRepositoryObject((AsAssetMetaObject) m_metaObjects.get(3, name), false);
    }

    /**
     * Get a RepEventBundle by GUID
     * 
     * @param guid
     * @return RepEventBundle
     */
    public RepEventBundle getEventBundle(GUID guid) throws AsAuthenticationException, AsException {
        return (RepEventBundle) getRepositoryObject((AsAssetMetaObject) m_metaObjects.get(guid), false);
    }

    /**
     * Get a RepEventBundle by name
     * 
     * @param name
     * @return RepEventBundle
     */
    public RepEventBundle getEventBundle(String name) throws AsAuthenticationException, AsException {
    	// When the name/type map is set, it is the only source. A name absent from it returns
    	// null, with no fallback to the meta-object search.
    	if (m_nameTypeMap != null) // we are using nametype map
        	return (RepEventBundle) m_nameTypeMap.get(name);
    	
        return (RepEventBundle) getRepositoryObject((AsAssetMetaObject) m_metaObjects.get(10, name), false);
    }

    /**
     * @return int Returns the number of event bundle objects in this container.
     */
    public int getEventBundleCount() {
        return m_metaObjects.getCount(10);
    }

    /**
     * @return int Returns the number of event objects in this container.
     */
    public int getEventCount() {
        return m_metaObjects.getCount(3);
    }

    /**
     * Give the name of RepBaseEvent get RepEvent used in the associated eventBundle.
     * <br> Look through all the events in the given eventBundle to see if any of them
     * reference the baseObjectName. Return the first event found. If no event found
     * return one that just matches on name. If still no match, return the event
     * of that name from the repository.
     * 
     * @param eventBundle
     * @param baseEventObjectName
     * @return RepEvent
     */
    public RepEvent getEventObjectByBaseName(RepEventBundle eventBundle,
                                       String baseEventObjectName)
        throws AsAuthenticationException, AsException {

        if (eventBundle != null) {
            // Get the first event in the bundle that references baseEventObjectName
            RepEvent eventObject;
            // Holds the last event in the bundle whose own name matches, ignoring case. It is used
            // only when no event's base asset matches, because a base-name match returns at once.
            RepEvent matchFromEvent = null;
            RepObject baseObject;
            AsReference baseReference;
            for (Iterator iterator = eventBundle.iterator();
                iterator.hasNext();
            ) {
                eventObject = getEvent(((AsReference) iterator.next()).getGUID());
                if (eventObject != null) {
                    baseReference = eventObject.getBaseAsset();
                    if (baseReference != null) {
                        baseObject = getRepObjectInternal(baseReference.getGUID(), true);
                        if (baseObject != null) {
                            if (baseEventObjectName.equalsIgnoreCase(baseObject.getName()))
                                return eventObject;
                        }
                    }
                    if (baseEventObjectName.equalsIgnoreCase(eventObject.getName()))
                        matchFromEvent = eventObject;
                }
            }
            if (matchFromEvent != null)
                return matchFromEvent;
        }

        // Just get the one from the repository
        return getEvent(baseEventObjectName);
    }

    /**
     * Gets all of the events that are active for this rule an active means that all
     * business objects and custom classes referenced by this rule will only be
     * instantiated in the context of the event.
     * 
     * @param rule
     * @return list of AsReference
     */
    public AsObjectList getEventsForRule(RepRule rule) {
        AsObjectList rules = new AsObjectList();
        rules.add(rule);
        return getEventsForRules(rules);
    }

    /**
     * Get all of the events that are active for aRules an active means that all business
     * objects and custom classes referenced by this rule will only be instantiated in the
     * context of the event.
     * 
     * @param rules (List of RepRule objects).
     * @return Returns list of event references (guid) for the given list of rules.
     */
    public AsObjectList getEventsForRules(AsObjectList rules) {

        //////////////////////////////////////////////
        // Gather all business object containers
        // referenced by this set of rules.
        AsObjectList ruleContainers = new AsObjectList();
        for (Iterator ruleIt = rules.iterator();
            ruleIt.hasNext();
        ) {
            ruleContainers.addAll(getFieldContainerReferences((RepRule) ruleIt.next()));
        }

        //////////////////////////////////////////////
        // Collect the event bundles whose containers
        // include all of the rule containers.
        RepEventBundle eventBundle;
        AsObjectList eventRefs = new AsObjectList();
        for (Iterator metaIt = m_metaObjects.iterator();
            metaIt.hasNext();
        ) {
            AsAssetMetaObject metaObj = (AsAssetMetaObject) metaIt.next();
            if (metaObj.getType() == 10) {
                // A bundle that fails to load is logged and skipped, and the remaining bundles are
                // still tested.
                try {
					eventBundle = (RepEventBundle)getRepositoryObject(metaObj);
	                // Rule container must be a subset
	                // of this bundle's containers.
	                if (getFieldContainerReferences(eventBundle).containsAll(ruleContainers))
	                    eventRefs.add(new AsReference(eventBundle));
                }
                catch (AsException xx) {
                	Log.warning(m_logger, "BEER_ACTION_LOAD_FAILED");
                }
            }
        }
        return eventRefs;
    }
    
    /**
     * Gets the field container
     * @param guid
     * @return RepFieldContainer
     */
    public RepFieldContainer getFieldContainer(GUID guid) {
    	return (RepFieldContainer) getRepObject(guid, true);
    }

	/**
	 * Gets the RepFieldContainer specified by the given name and type.
	 * <br> Take note this may cause clones!
	 * @param referencedType - the type of the business object or custom class
	 * @param name - the name of the business object or custom class
	 * @return RepFieldContainer which is a RepClass or a RepBusinessObject
	 * 
     * @throws AsAuthenticationException
     * @throws AsException
	 */
	public RepFieldContainer getFieldContainer(int referencedType, String name)
        throws AsAuthenticationException, AsException {
		return (RepFieldContainer) getRepObject(referencedType, name);
	}

    public RepFieldContainer getFieldContainer(RepBundle bundle, String name) {
        if (bundle != null) {
            Iterator<AsReference> it = bundle.iterator();
            AsAssetMetaObject metaObject;
            while (it.hasNext()) {
                metaObject = getMetaObject((it.next()).getGUID());
                // The first bundle member whose name matches, ignoring case, wins. The container
                // is then fetched by its GUID.
                if (metaObject != null && name.equalsIgnoreCase(metaObject.getName()))
                    return getFieldContainer(metaObject.getGUID());
            }
        }
        return null;
    }
    
    /**
     * Gets all field container references (RepClass and RepBusinessObject) found
     * through exhaustive search of expressions atached to the specified repBundle.
     * 
     * @param repBundle If null then an empty list is returned.
     * @return list of references (AsReference)
     */
    public AsObjectList getFieldContainerReferences(RepBundle repBundle) {
    	AsObjectList containerReferences = new AsObjectList();
        getFieldContainerReferences(repBundle, containerReferences);
        return containerReferences;
    }

    /**
     * Gets all field container references (RepClass and RepBusinessObject) found
     * through exhaustive search of expressions attached to the specified repBundle.
     * This function will append the new references to the passed in containerReferences
     * list.
     * 
     * @param repBundle If null then nothing is added.
     * @param containerReferences Output list of all found references.
     */
    public void getFieldContainerReferences(RepBundle repBundle,
                                          AsObjectList containerReferences) {
        if (repBundle == null) {
            Log.trace(m_logger, "Null bundle passed to getAggregatedReferenceList.");
        } else {
            // Aggregrate references from all bundled field containers
            Iterator objectIt = repBundle.iterator();
            while (objectIt.hasNext()) {
                RepFieldContainer rfc = (RepFieldContainer) getRepObject(((AsReference) objectIt.next()).getGUID(), true);
                if (rfc != null)
                    rfc.getFieldContainerReferences(containerReferences);
            }
        }
    }

    /**
     * @param exp
     * @return list of AsReference
     */
    protected AsObjectList getFieldContainerReferences(AsExp exp) {
        AsObjectList containerReferences = new AsObjectList();
        if (exp != null)
            getFieldContainerReferences(exp.getReferenceList(),
                                        containerReferences);
        return containerReferences;
    }

    /**
     * @param allReferences Contains all potential references (including methods and NamedConstants) 
     * @param containerReferences Append all references that are field containers
     * @return Returns false if an invalid filter reference is found.
     */
    protected boolean getFieldContainerReferences(AsObjectList allReferences,
                                                  AsObjectList containerReferences) {
        try {
            AsReference reference;
            int referenceType;
            RepFilter filter;
            for (Iterator allReferencesIt = allReferences.iterator();
                 allReferencesIt.hasNext();
            ) {
                reference = (AsReference) allReferencesIt.next();
                referenceType = getReferencedType(reference);
                // Types 2, 3 and 4 are container references and are added once each. Filters (7)
                // are expanded recursively into their own references. All other reference types
                // are ignored.
                switch (referenceType) {
                case 2:
                case 3:
            	case 4:
                    containerReferences.addUnique(reference);
                    break;
                case 7: // filter
                    filter = getFilter(reference.getGUID());
                    // If filter is null or recursive then a problem has already been reported.
                    if (filter == null || filter.isRecursive(this))
                        return false;
                    // A false result ends the scan at once. References appended before that point
                    // stay in containerReferences.
                    if (!getFieldContainerReferences(filter.getReferenceList(), containerReferences))
                        return false;
                    break;
                }
            }
        } finally {
            allReferences = null;
        }
        return true;
    }

    /**
     * @param rule
     * @return list of AsReference
     */
    protected AsObjectList getFieldContainerReferences(RepRule rule) {
        AsObjectList containerReferences = new AsObjectList();
        if (rule != null) {
            AsReference streamID = rule.getStreamUID();
            if (streamID != null)
                streamID.getReferenceList(containerReferences);
            AsExp exp = rule.getExp();
            if (exp != null)
                getFieldContainerReferences(exp.getReferenceList(), containerReferences);
        }
        return containerReferences;
    }

    /**
     * Returns the container references of the specified rule that are not
     * containers of the rule's stream.
     * 
     * @param rule
     * @return list of AsReference
     */
    protected AsObjectList getFieldContainerReferencesNotStream(RepRule rule) {
        AsObjectList ruleContainers = getFieldContainerReferences(rule);
        // The rule's workflow is used when it has one. Otherwise the rule's stream field selects
        // the events, as described for getContainersForStream.
        ruleContainers.removeAll(getContainersForStream(rule.getWorkflow(), rule.getStreamUID()));
        return ruleContainers;
    }

    /**
     * Get a RepFile by GUID
     * 
     * @param guid
     * @return RepFile
     */
    public RepFile getFile(GUID guid) {
        return (RepFile) getRepObject(guid, true);
    }

    /**
     * Get a RepFile by name
     * 
     * @param name
     * @return RepFile
     */
    public RepFile getFile(String name) throws AsAuthenticationException, AsException {
        return (RepFile) getRepositoryObject((AsAssetMetaObject) m_metaObjects.get(16, name), false);
    }

    /**
     * @return int Returns the number of file objects in this container.
     */
    public int getFileCount() {
        return m_metaObjects.getCount(16);
    }

    /**
     * Get a filter by guid.
     * 
     * @param guid
     * @return RepFilter
     */
    public RepFilter getFilter(GUID guid) {
        return (RepFilter) getRepObject(guid, true);
    }

    /**
     * Get a filter by name.
     * 
     * @param name
     * @return RepFilter
     */
    public RepFilter getFilter(String name)
        throws AsAuthenticationException, AsException {
        return (RepFilter) getRepositoryObject((AsAssetMetaObject) m_metaObjects.get(7, name), false);
    }

    /**
     * @param fieldContainerRef (class or business object reference)
     * @return An AsReference list of filters that are specific to the specified fieldContainer.
     * The list will contain an AsReference object for each of the filters in this client
     * that are associated with the specified fieldContainerRef.
     */
    AsObjectList getFiltersForContainer(AsGuidObject fieldContainerRef) {
    	AsObjectList fieldContainerList = new AsObjectList();
        if (fieldContainerRef != null)
            fieldContainerList.add(new AsReference(fieldContainerRef));
        return getFiltersForContainers(fieldContainerList);
    }

    /**
     * @param fieldContainerRefs (Class and BusinessObject reference list)
     * @return An AsReference list of filters that are specific to the specified fieldContainers.
     * The list will contain an AsReference object for each of the filters in this client
     * that are associated with the specified fieldContainerRefs.
     */
    AsObjectList getFiltersForContainers(AsObjectList fieldContainerRefs) {
    	AsObjectList filterRefs = new AsObjectList();
        for (AsIterator it = filterIterator();
            it.hasNext();
        ) {
            RepFilter repFilter = (RepFilter) it.next();
            if (isForContainers(repFilter, fieldContainerRefs))
                filterRefs.add(new AsReference(repFilter));
        }
        return filterRefs;
    }

    /**
     * Get AsReference to RepFilter(s) that are specific to the specified event bundle,
     * i.e. the filters associated with the containers of 'eventBundleRef'.
     * 
     * @param eventBundleRef
     * @return list of AsReference, null if the containers could not be loaded
     */
    public AsObjectList getFiltersForEvent(AsGuidObject eventBundleRef) {
        try {
			// Returns null only when the bundle is unknown or is not an event bundle. A bundle
			// that fails to load yields an empty filter list instead.
			return getFiltersForContainers(getContainersForEvent(eventBundleRef));
		} catch (AsException xx) {
			Log.warning(m_logger, "BEER_ACTION_LOAD_FAILED");
		}
        return null;
    }

    /**
     * Get AsReference to RepFilter(s) for the specified stream and flow that are
     * not already associated with the containers of the specified event bundles.
     * 
     * @param eventBundleRefs (Event Bundle Guid List)
     * @param flowIDRef May be null if being invoked in stream/rule-based context.
     * @param streamIDRef May be null if being invoked in event-based context.
     * @return list of AsReference Contains only filters that were found to exist for
     * either the flowIDRef or streamIDRef which are not used by the specified
     * event bundles.
     */
    public AsObjectList getFiltersForStream(AsObjectList eventBundleRefs,
                                         AsReference flowIDRef,
                                         AsFieldReference streamIDRef) {
        // Get references to all of the containers used by the specified eventBundleRefs
    	AsObjectList streamContainerRefs = new AsObjectList();
        getCommonContainersForEvents(eventBundleRefs, streamContainerRefs);
        AsObjectList eventFilterRefs = getFiltersForContainers(streamContainerRefs);

        // Get references to the containers used by this stream.
        getContainersForStream(flowIDRef, streamIDRef, streamContainerRefs);
        AsObjectList streamFilterRefs = getFiltersForContainers(streamContainerRefs);

        // streamContainerRefs still holds the event-bundle containers when the stream containers
        // are appended to it, so streamFilterRefs covers both sets. Removing the event filters
        // leaves only the filters that the flow or stream adds.
        streamFilterRefs.removeAll((AsObjectList) eventFilterRefs);
        return streamFilterRefs;
    }

    /**
     * @return int Returns the number of filter objects in this container.
     */
    public int getFilterCount() {
        return m_metaObjects.getCount(7);
    }

	/**
	 * Returns the latest creation or modification time of any asset.
	 * @return Date
	 */
	public Date getLastAssetChangedTime() {
		// Date(0) is the floor, returned when there are no meta objects or no later time. Creation
		// time is read without a null check, so every asset must have one. Modification time may
		// be null and is then ignored.
		Date lastAssetChangedTime = new Date(0);
		if (m_metaObjects == null)
			return lastAssetChangedTime;
		
		// Take the latest of the creation and modification times of all assets.
		Iterator assetIt = m_metaObjects.iterator();
		while (assetIt.hasNext()) {
			AsAssetMetaObject nextAsset = (AsAssetMetaObject) assetIt.next();
			//extract out the creation time of the given asset and compare to current
			if(nextAsset.getCreateTime().after(lastAssetChangedTime))
				lastAssetChangedTime = nextAsset.getCreateTime();
			//extract out the modification time of the given asset and compare to current
			Date modtime = nextAsset.getModificationTime();
			if (modtime != null && modtime.after(lastAssetChangedTime)) {
				lastAssetChangedTime = nextAsset.getModificationTime();
			}
		}
		
		return lastAssetChangedTime;
	}
	
	/**
	 * Get the latest date of modifcation of any asset of a given type
	 * @param type 0 for any type
	 * @return Date
	 */
	public Date getLatestModified(int type) {
		// Only modification times count here, so assets that were never modified do not raise the
		// result above Date(0).
		Date modified = new Date(0);
		boolean checkingType = false;
		// A type of 0 matches every asset type.
		if (type != 0)
			checkingType = true;
		
		Iterator it = m_metaObjects.iterator();
		while (it.hasNext()) {
			AsAssetMetaObject metaObject = (AsAssetMetaObject)it.next();
			if (!checkingType || (checkingType && metaObject.getType() == type)) {
				Date modtime = metaObject.getModificationTime();
				if (modtime != null && modtime.after(modified))
					modified = modtime;
			}
		}
		
		return modified;
	}

    /**
     * Get the meta object that matches the given guid.
     * @param guid AsGuidObject.
     * @return AsAssetMetaObject if guid is known. Returns null if assetGuid is not found.
     */
    public AsAssetMetaObject getMetaObject(GUID guid) {
    	AsAssetMetaObject metaObject = getMetaObjectInternal(guid);
        // When AsObject.cloneOk() is true, the caller receives the result of clone() instead of
        // the stored meta object. getMetaObjectInternal always returns the stored one.
        return metaObject != null
               ? AsObject.cloneOk()
                     ? (AsAssetMetaObject) metaObject.clone()
                     : metaObject
               : null;
    }

    /**
     * Get the first AsAssetMetaObject that matches the specified criteria.
     * 
     * @param type The value '0' is the wild-card
     * for type. If non-wild card then AsAssetMetaObject.getType() must be equal to type.
     * @param name If the specified name equalsIgnoreCase() the name of AsAssetMetaObject
     * returned from the method iterator.next().getName() then this object will be
     * immediately returned.
     * @return AsAssetMetaObject Will be null if no match was found.
     */
    public AsAssetMetaObject getMetaObject(int type, String name) {
        for (Iterator it = m_metaObjects.iterator();
            it.hasNext();
        ) {
            AsAssetMetaObject metaObject = (AsAssetMetaObject) it.next();
            // Returns the first match in iteration order. name must not be null, because
            // equalsIgnoreCase is called on it. The name is tested before the type.
            if (name.equalsIgnoreCase(metaObject.getName())) {
                if (type == 0
                    || type == metaObject.getType())
                    return metaObject;
            }
        }
        return null;
    }

    /**
     * @param type the meta object type.
     * @return the number of meta objects of a given type associated with this container.
     */
    public int getMetaObjectCount(int type) {
        return m_metaObjects.getCount(type);
    }

    /**
     * Unlike getMetaObject, this method never clones; it always
     * returns the original meta object.
     * @param guid
     * @return AsAssetMetaObject
     */
    protected AsAssetMetaObject getMetaObjectInternal(GUID guid) {
    	return (AsAssetMetaObject) m_metaObjects.get(guid);
    }

	public String getIPAddress() {
		return "";
	}
	
    /**
     * @param guid
     * @return RepConstant
     */
    public RepConstant getNamedConstant(GUID guid) {
        return (RepConstant) getRepObject(guid, true);
    }

	public int getPort() {
		return 0;
	}
	
    /**
     * Gets a RepProcess by GUID.
     * @param guid
     * @return RepProcess
     */
    public RepProcess getProcess(GUID guid) 
        throws AsAuthenticationException, AsException {
        return (RepProcess) getRepositoryObject((AsAssetMetaObject) m_metaObjects.get(guid), false);
    }
}
