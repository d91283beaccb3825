package com.ibm.wbe.server.rule.schedule;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.common.Step;
import com.ibm.wbe.common.StreamID;
import com.ibm.wbe.common.WorkflowException;
import com.ibm.wbe.common.WorkflowID;
import com.ibm.wbe.common.WorkflowInfo;
import com.ibm.wbe.model.AsAssetContainer;
import com.ibm.wbe.model.AsObjectList;
import com.ibm.wbe.server.IEventContextBase;

import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * IContextCache provides an inteface to an engine context cache
 *
 */
public interface IContextCache {

	/** @param steps the Steps for which associated contexts are created. */
	void add(LinkedHashMap<String, List<Step>> steps) throws WorkflowException;

	/**
	 * Per getStepTimes, a null assetType or null wInfo acts as a wildcard rather than an error.
	 */
	void clear();

	/**
	 * Given a locator id, asset type and a start time, this method returns all step nodes
	 * of type <code>WF_Task</code>.
	 *
	 * @param locator The container guid.
	 * @param assetType The asset type. If <code>null</code>, the assetType is ignored.
	 * @param wInfo The <code>WorkflowInfo</code> object. If <code>null</code>, the WorkflowInfo is ignored.
	 * @param fromTime The time to start from.
	 * @param eContext The event context.
	 * @return An array of dates indicating complete times for the <code>WF_Task</code> steps.
	 */
	Date[] getStepTimes(
		GUID locator,
		GUID assetType,
		WorkflowInfo wInfo,
		Date fromTime,
		IEventContextBase eContext)
		throws WorkflowException;

	/**
	 * count.
	 */
	long count(
		GUID locator,
		GUID assetType,
		WorkflowInfo wInfo,
		Date at,
		Date from,
		Date to,
		IEventContextBase eContext)
		throws WorkflowException;

	/**
	 * delContext.
	 */
	boolean delContext(String[] strWhere, String[] resourceGUID, String[] workflowID) throws WorkflowException;

	/**
	 * subContexts is passed through as given; the result reports whether the removal took place.
	 */
	boolean removeContext(WorkflowInfo wInfo, boolean subContexts) throws WorkflowException;

	/**
	 * prepare.
	 */
	void prepare(AsObjectList links, WorkflowInfo wInfo, Date fromTime, AsAssetContainer ac)
		throws WorkflowException;

	/**
	 * terminateDBContexts.
	 */
	void terminateDBContexts(WorkflowID workflowID, HashSet<StreamID> streamIDSet);
}
