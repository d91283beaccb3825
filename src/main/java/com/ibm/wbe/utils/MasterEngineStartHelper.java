package com.ibm.wbe.utils;

import com.ibm.wbe.logger.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * MasterEngineStartHelper is used to block code that needs to
 * wait for Master Engine to become available.  Once
 * setMasterEngineStarted has been called, blocking
 * methods in this class will return immediately.
 */
public class MasterEngineStartHelper {
    private static final Logger m_logger = 
        Logger.getLogger(MasterEngineStartHelper.class.getName(), "com.ibm.wbe.utils.messages");

    // Needs to be set when the Engine is started
    private final static AtomicBoolean started = new AtomicBoolean();

    private static final int LATCH_COUNT_DEFAULT = 1;

    /**
     * Count 1, so a single countDown releases all current and later waiters. The latch never
     * resets.
     */
    private static final CountDownLatch serverStartedLatch =
        new CountDownLatch(LATCH_COUNT_DEFAULT);

//  Turn debugging on and off via the JRE property wbe.MasterEngineStartHelper.debug
    private static final boolean doStateAsserts = 
        System.getProperty("wbe.MasterEngineStartHelper.debug", "false").equalsIgnoreCase("true");

    /**
     * hasMasterEngineStarted
     * Returns true if Master Engine Started
     * 
     * @return true if the Master Engine has started
     */
    public static boolean hasMasterEngineStarted() {
        // started is set before the latch opens, so this can return true shortly before waiters
        // are released.
        boolean wasStarted = started.get();

        if(m_logger.isLoggable(Level.FINEST)) {
            Log.trace(
                m_logger,
                "MasterEngineStartHelper.hasMasterEngineStarted: returning {0}",
                new Object[]{Boolean.valueOf(wasStarted)});
        }
        return wasStarted;
    }

    /**
     * waitForMasterEngine
     * 
     * This method provides a generic waiting mechanism. If the
     * Master Engine has started (either prior to the call or
     * whilst this method waits, this method returns normally)
     * 
     * @throws InterruptedException
     */
    public static void waitForMasterEngine()
        throws InterruptedException {

        if (m_logger.isLoggable(Level.FINEST)) {
            Log.trace(
                m_logger,
                "MasterEngineStartHelper.waitForMasterEngine: {0} waiting for Master Engine",
                new Object[] { Thread.currentThread() });
        }

        // Returns at once if the latch is already open.
        serverStartedLatch.await();

        if (m_logger.isLoggable(Level.FINEST)) {
            Log.trace(
                m_logger,
                "MasterEngineStartHelper.waitForMasterEngine: {0} found Master Engine available",
                new Object[] { Thread.currentThread() });
        }
    }

    /**
     * waitForMasterEngine
     * 
     * This method provides a generic waiting mechanism. It returns
     * true once the Master Engine has started (either prior to the
     * call or whilst this method waits), or false if the timeout
     * period elapses first.
     * 
     * @param timeout The amount of time to wait for, in milliseconds.
     * @throws InterruptedException
     */
    public static boolean waitForMasterEngine(long timeout)
        throws InterruptedException {
        boolean status;

        if (m_logger.isLoggable(Level.FINEST)) {
            Log.trace(
                m_logger,
                "MasterEngineStartHelper.waitForMasterEngine: {0} waiting {1} milliseconds for Master Engine",
                new Object[] { Thread.currentThread(), Long.valueOf(timeout)});
        }

        // A timeout of zero or less does not wait and reports whether the latch is already open.
        status = serverStartedLatch.await(timeout, TimeUnit.MILLISECONDS);

        if (m_logger.isLoggable(Level.FINEST)) {
            Log.trace(
                m_logger,
                "MasterEngineStartHelper.waitForMasterEngine: {0} returning Master Engine available status of {1}",
                new Object[] { Thread.currentThread(), Boolean.valueOf(status)});
        }

        return status;
    }

    /**
     * setMasterEngineStarted
     * 
     * Sets a flag that Master Engine has started
     * Any code blocked on waitForMasterEngine will be
     * unblocked, and 
     * hasMasterEngineStarted will return true.
     * 
     */
    public static void setMasterEngineStarted() {
        if (m_logger.isLoggable(Level.FINEST)) {
            Log.trace(
                m_logger,
                "MasterEngineStartHelper.setMasterEngineStarted: setting started to true");
        }
        // getAndSet lets the checks below detect a second call.
        boolean wasStarted = started.getAndSet(true);

        if(doStateAsserts) {
            Log.trace(
                m_logger,
                "MasterEngineStartHelper: debug notice: doStateAsserts is true");
            Log.trace(
                m_logger,
                "MessageEngineStartHelper: debug notice: wasStarted is " + wasStarted);
            // Without doStateAsserts a repeated call is harmless, because countDown on an open
            // latch has no effect.
            if(wasStarted) {
                throw new IllegalStateException(
                    "MasterEngineStartHelper: already marked as running");
            }
            long latchCount = serverStartedLatch.getCount();
            Log.trace(
                m_logger,
                "MessageEngineStartHelper: debug notice: latchCount is " + latchCount);
            // On the first call the latch must still hold its initial count of 1.
            if(latchCount != LATCH_COUNT_DEFAULT) {
                throw new IllegalStateException(
                    "MasterEngineStartHelper: latch already open");
            }
        }

        // Opens the latch after started is set, releasing every thread in waitForMasterEngine.
        serverStartedLatch.countDown();
        if (m_logger.isLoggable(Level.FINEST)) {
            Log.trace(
                m_logger,
                "MasterEngineStartHelper.setMasterEngineStarted: started");
        }
    }
}
