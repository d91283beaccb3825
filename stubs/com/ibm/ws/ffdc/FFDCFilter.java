/*
 * Stand-in for the application server's First Failure Data Capture filter: only the members this
 * project calls.
 */
package com.ibm.ws.ffdc;

import java.io.PrintStream;

/**
 * Records an exception with the place it was caught. The server writes an FFDC log; this
 * stand-in writes the same information to standard error.
 */
public class FFDCFilter {
    private FFDCFilter() {
    }

    public static void processException(Throwable th, String sourceId, String probeId) {
        write(th, sourceId, probeId, false, null, null);
    }

    /**
     * @param callerThis the object that was being processed; its string form is recorded
     */
    public static void processException(Throwable th, String sourceId, String probeId, Object callerThis) {
        write(th, sourceId, probeId, true, callerThis, null);
    }

    /**
     * @param objectArray further objects whose string forms are recorded
     */
    public static void processException(Throwable th, String sourceId, String probeId, Object[] objectArray) {
        write(th, sourceId, probeId, false, null, objectArray);
    }

    public static void processException(Throwable th, String sourceId, String probeId, Object callerThis,
            Object[] objectArray) {
        write(th, sourceId, probeId, true, callerThis, objectArray);
    }

    private static void write(Throwable th, String sourceId, String probeId, boolean hasCaller,
            Object callerThis, Object[] objectArray) {
        PrintStream err = System.err;
        // One record is written as a block so records from several threads do not interleave.
        synchronized (err) {
            err.println("FFDC: source " + sourceId + ", probe " + probeId);
            if (hasCaller) {
                err.println("FFDC: caller " + String.valueOf(callerThis));
            }
            if (objectArray != null) {
                for (int i = 0; i < objectArray.length; i++) {
                    err.println("FFDC: object[" + i + "] " + String.valueOf(objectArray[i]));
                }
            }
            if (th != null) {
                th.printStackTrace(err);
            }
        }
    }
}
