/*
 * Answers scope questions about fields, filters and actions against one project.
 * setEventContextReferences has to run before any scope query: it stores the references, wraps the
 * event reference in a list of at most one item, and fills the two action lists through
 * makeCachedLists. getFieldScope and getFilterScope build or fetch an object by GUID and ask the
 * project on every call, while getActionScope reads only the cached lists, testing event level
 * before stream level.
 */
package com.ibm.wbe.bel;

import com.ibm.rules.brl.bel.IEventContext;
import com.ibm.wbe.common.GUID;
import com.ibm.wbe.model.AsAssetContainer;
import com.ibm.wbe.model.AsFieldReference;
import com.ibm.wbe.model.AsGuidObject;
import com.ibm.wbe.model.AsObjectList;
import com.ibm.wbe.model.AsReference;
import com.ibm.wbe.model.AsTimedReference;
import com.ibm.wbe.model.RepBundle;
import com.ibm.wbe.model.RepClass;
import com.ibm.wbe.model.RepFilter;

// Holds the event, stream and flow references of the current context and
// caches the actions for them, so scopes can be looked up without refetching.
public class EventContext implements IEventContext {

	private AsTimedReference eventBundleRef = null; 
	private AsFieldReference streamIDRef = null;
	private AsReference flowIDRef = null;
	private String assetId = null;
	private AsAssetContainer asProject = null;
	/**
	 * Holds eventBundleRef alone, or nothing when it is null, because the project's event queries
	 * take a list.
	 */
	private AsObjectList eventBundleRefs = null;
	private AsObjectList mActionsForEvent = null;
	private AsObjectList mActionsForStream = null;
	
	public EventContext(AsAssetContainer project) {
		asProject = project;
	}
	public void setEventContextReferences(AsTimedReference eventRef, AsFieldReference streamRef, AsReference flowRef) {
		eventBundleRef = eventRef;
		
		eventBundleRefs = new AsObjectList();
		if (eventBundleRef != null)
			eventBundleRefs.add(eventBundleRef);
		
		streamIDRef = streamRef;
		flowIDRef = flowRef;
		
		// Runs last so the cached lists see the references just stored; with a null event
		// reference the project receives null and an empty list.
		makeCachedLists();
	}
	
	private void makeCachedLists(){
		mActionsForEvent = asProject.getActionsForEvent(eventBundleRef);
		mActionsForStream = asProject.getActionsForStream(eventBundleRefs, flowIDRef, streamIDRef);
	}
	public void setAssetId(String assetGuid) {
		assetId = assetGuid;
	}
	
	public boolean isClockEvent() {
		try {
			// connection id 14 identifies the clock event connection
			if (asProject.getEventBundle(eventBundleRef.getGUID()).getConnection() != RepBundle.CONNECTION.CONNECT_CLOCK)
				return false;
			return true;
		}
		catch (Exception e) {
			// Any exception, such as the one from a null event reference, is printed and the
			// answer is false.
			e.printStackTrace();
			return false;
		}
	}
	//return 1 for event level, 2 for stream level, 0 for unknown
	public int getFieldScope(String classId, String fieldName) {
		RepClass classRef = asProject.getClass(new GUID(classId));
		if (fieldName == null) fieldName = "";
		AsFieldReference fieldRef = new AsFieldReference(fieldName);
		fieldRef.setContainerReference(classRef);
		fieldRef.setType(AsGuidObject.REPOBJECT_TYPE.UNDEFINED);

		// Event level is checked first, so a field that also matches the stream check reports 1.
		if (asProject.isFieldForEvents(fieldRef, eventBundleRefs)  || asProject.isFieldForSCClass(fieldRef, eventBundleRefs))
			return 1;
		if (asProject.isFieldForStream(fieldRef, flowIDRef, streamIDRef))
			return 2;
		
		return 0;
	}
	
	public int getFilterScope(String filterId) {
		RepFilter filter = asProject.getFilter(new GUID(filterId));
		
		if (asProject.isFilterForEvents(filter, eventBundleRefs))
			return 1;
		if (asProject.isFilterForStream(filter, flowIDRef, streamIDRef, eventBundleRefs))
			return 2;
		
		return 0;
	}
	/**
	 * Requires a prior setEventContextReferences call, since both cached lists start null; an
	 * action found in both lists reports 1.
	 */
	public int getActionScope(String actionId) {
		if (mActionsForEvent.get(new GUID(actionId)) != null) {
			return 1;
		}
		if (mActionsForStream.get(new GUID(actionId)) != null) {
			return 2;
		}
		return 0;
	}
	public String getAssetID() {
		return assetId;
	}

}
