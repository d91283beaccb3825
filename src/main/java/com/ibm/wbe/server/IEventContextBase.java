/*
 * Declares what an event-processing context exposes: its step cache, asset container, process
 * time, bundle GUID and workflow info. It also declares how to prepare steps for a given time and
 * how to read one field of a class instance.
 */
package com.ibm.wbe.server;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.common.WorkflowException;
import com.ibm.wbe.common.WorkflowInfo;
import com.ibm.wbe.model.AsAssetContainer;
import com.ibm.wbe.server.rule.schedule.ISchedule;
import com.ibm.wbe.utils.Date;

public  interface IEventContextBase
{
    public com.ibm.wbe.server.rule.schedule.IContextCache getStepTable();
    AsAssetContainer getAssetContainer();
    Date getProcessTime();
    com.ibm.wbe.common.GUID getEventBundleGUID();
    void setSchedule(ISchedule schedule);
    WorkflowInfo getWorkflowInfo();
    /**
     * Implementations report a failure to prepare steps by throwing WorkflowException.
     */
    public void prepareSteps(java.util.Date now) throws WorkflowException;
    /**
     * Implementations signal an unresolvable field by throwing DataResolverException.
     */
    String getFieldValueFromClassInstance(GUID classInstGUID, int cicIDCounter, String fieldName, boolean enableDirectSQLCall) throws com.ibm.wbe.common.DataResolverException;   
    public boolean stepLogContainsCurrentEvent();
}
