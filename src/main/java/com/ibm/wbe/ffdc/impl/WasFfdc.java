package com.ibm.wbe.ffdc.impl;

import com.ibm.wbe.ffdc.FFDCImpl;
import com.ibm.wbe.utils.RuleStackTraceAnnotator;
import com.ibm.ws.ffdc.FFDCFilter;

/**
 * Hands exceptions to the WebSphere FFDCFilter. No JSEFfdc policy check is made here, so the
 * com.ibm.wbe.ffdc.jse.policy property does not apply.
 */
public class WasFfdc implements FFDCImpl {

    /**
     * Annotates the exception and passes it to the WAS FFDC filter.
     * @param th  - The exception that is being processed. 
     * @param sourceId - The logical name that can be used to track the source of the exception
     * @param probeId  - A version or unique identifier.
     */
    @Override
    public void processException(Throwable th, String sourceId, String probeId) {
        try {
            // Annotation is best effort. An Exception from it is dropped so the exception still
            // reaches FFDCFilter, but an Error is not caught.
            RuleStackTraceAnnotator.annotate(th);
        }
        catch (Exception e) {}
        // This runs after annotate, so the filter sees the annotated exception.
        FFDCFilter.processException(th, sourceId, probeId);
    }


    /**
     * Annotates the exception and passes it to the WAS FFDC filter.
     * @param th  - The exception that is being processed.
     * @param sourceId - The logical name that can be used to track the source of the exception
     * @param probeId  - A version or unique identifier.
     * @param callerThis The object being processed.  The content of this object will be placed 
     * in the FFDC log.
     */
    @Override
    public void processException(Throwable th, String sourceId, String probeId, Object callerThis) {
        try {
            // The same best-effort annotation runs before the filter call.
            RuleStackTraceAnnotator.annotate(th);
        }
        catch (Exception e) {}
        FFDCFilter.processException(th, sourceId, probeId, callerThis);
    }


    /**
     * Annotates the exception and passes it to the WAS FFDC filter.
     * @param th  - The exception that is being processed.
     * @param sourceId - The logical name that can be used to track the source of the exception
     * @param probeId  - A version or unique identifier.
     * @param objectArray an array of objects that will form the list of objects in the FFDC log.
     */
    @Override
    public void processException(Throwable th, String sourceId, String probeId, Object[] objectArray) {
        try {
            // The same best-effort annotation runs before the filter call.
            RuleStackTraceAnnotator.annotate(th);
        }
        catch (Exception e) {}
        FFDCFilter.processException(th, sourceId, probeId, objectArray);
    }


    /**
     * Annotates the exception and passes it to the WAS FFDC filter.
     * @param th  - The exception that is being processed.
     * @param sourceId - The logical name that can be used to track the source of the exception
     * @param probeId  - A version or unique identifier.
     * @param callerThis The object being processed.  The content of this object will be placed
     * in the FFDC log.
     * @param objectArray an array of objects that will form the list of objects in the FFDC log.
     */
    @Override
    public void processException(Throwable th, String sourceId, String probeId, Object callerThis, Object[] objectArray) {
        try {
            // The same best-effort annotation runs before the filter call.
            RuleStackTraceAnnotator.annotate(th);
        }
        catch (Exception e) {}
        FFDCFilter.processException(th, sourceId, probeId, callerThis, objectArray);
    }

}
