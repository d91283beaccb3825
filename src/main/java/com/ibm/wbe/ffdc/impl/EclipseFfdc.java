/*
 * Reports a throwable by building the same text dump as JSEFfdc into an in-memory buffer and
 * passing it to EventModelLog.logError, rather than writing a file or stderr. Each overload first
 * asks JSEFfdc.shouldLog, then forwards to writeFFDC, passing null for callerThis or objectArray
 * when that overload lacks them.
 */
package com.ibm.wbe.ffdc.impl;

import com.ibm.wbe.ffdc.FFDCImpl;
import com.ibm.wbe.logger.EventModelLog;

import java.io.StringWriter;
import java.util.Date;

public class EclipseFfdc implements FFDCImpl {

    @Override
    public void processException(Throwable th, String sourceId, String probeId) {
        // Under the default ONCE policy, a repeated sourceId/probeId pair returns false here,
        // including pairs already recorded by JSEFfdc.
        if (JSEFfdc.shouldLog(sourceId, probeId)) {
            writeFFDC(th, sourceId, probeId, null, null);
        }
    }

    @Override
    public void processException(Throwable th, String sourceId, String probeId, Object callerThis) {
        if (JSEFfdc.shouldLog(sourceId, probeId)) {
            writeFFDC(th, sourceId, probeId, callerThis, null);
        }
    }

    @Override
    public void processException(Throwable th, String sourceId, String probeId, Object[] objectArray) {
        if (JSEFfdc.shouldLog(sourceId, probeId)) {
            writeFFDC(th, sourceId, probeId, null, objectArray);
        }
    }

    @Override
    public void processException(Throwable th, String sourceId, String probeId, Object callerThis, Object[] objectArray) {
        if (JSEFfdc.shouldLog(sourceId, probeId)) {
            writeFFDC(th, sourceId, probeId, callerThis, objectArray);
        }
    }

    private static void  writeFFDC(Throwable th, String sourceId, String probeId, Object callerThis,  Object[] objectArray) {

        StringWriter wr = new StringWriter();
        try {
               JSEFfdc.ffdcOutput(th, sourceId, probeId, callerThis, objectArray, new Date(), wr);
               EventModelLog.logError(wr.toString(),null);
        } catch (Exception ioe) {
               return;
        }

    }

}
