package com.ibm.wbe.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

/**
 * Job U6, logging: Log resolves keys through the logger's bundle, formats the arguments, and hands
 * the text to java.util.logging (BaseLog) at the logger's level.
 */
class LoggingJobsTest {

    @Test
    void logResolvesKeysThroughTheLoggersBundle() {
        Logger logger = Logger.getLogger(LoggingJobsTest.class.getName(), "com.ibm.wbe.utils.messages");
        List<String> published = new ArrayList<String>();
        Handler handler = new Handler() {
            public void publish(LogRecord r) {
                published.add(r.getLevel() + " " + r.getMessage());
            }
            public void flush() {
            }
            public void close() {
            }
        };
        logger.addHandler(handler);
        logger.setUseParentHandlers(false);
        try {
            logger.setLevel(Level.INFO);
            assertEquals("BEER4661E: The property wbe.home is not set.", Log.severe(logger, "BEER4661", new Object[] {"wbe.home"}));
            assertEquals("BEER4626E: Error accessing the system properties: x", Log.warning(logger, "BEER4626", new Object[] {"x"}));
            Log.trace(logger, "Got {0} items.", new Object[] {3});

            // Below the logger's level the text is still returned, but nothing is published.
            logger.setLevel(Level.SEVERE);
            assertEquals("BEER4661E: The property p is not set.", Log.info(logger, "BEER4661", new Object[] {"p"}));
            Log.warning(logger, "BEER4661", new Object[] {"p"});

            logger.setLevel(Level.FINEST);
            Log.trace(logger, "Got {0} items.", new Object[] {3});
            // An unknown key is its own pattern, a broken pattern comes back raw.
            assertEquals("NO_SUCH_KEY 7", Log.format(logger, "NO_SUCH_KEY {0}", 7));
            Log.trace(logger, "a {b");

            assertEquals(List.of("SEVERE BEER4661E: The property wbe.home is not set.",
                    "WARNING BEER4626E: Error accessing the system properties: x",
                    "FINEST Got 3 items.", "FINEST a {b"), published);
        } finally {
            logger.removeHandler(handler);
            logger.setLevel(null);
        }
    }

    /** A logger made without a bundle logs the key text itself. */
    @Test
    void loggerWithoutBundleUsesTheKeyText() {
        Logger plain = Logger.getLogger(LoggingJobsTest.class.getName() + ".plain");
        assertEquals("BEER4661 wbe.home", Log.format(plain, "BEER4661 {0}", "wbe.home"));
    }
}
