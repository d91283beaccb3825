/*
 * Tests first-failure data capture through FFDC.processException. The first three tests run in the
 * test's own class loader and write report files into the directory named by a system property.
 * Each of these tests tags its reports with a Source string made unique by System.nanoTime, so
 * reportsOf picks out only that test's files. The last two tests call FFDC through IsolatedRun:
 * each run gets a fresh loader and a property map applied around the call, and capture returns the
 * printed text as a string.
 */
package com.ibm.wbe.ffdc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.wbe.ffdc.impl.JSEFfdc;
import com.ibm.wbe.utils.IsolatedRun;
import com.ibm.wbe.utils.SortedVector;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.junit.jupiter.api.Test;

/**
 * Job U6, first-failure data capture: the JSE engine's report files and their policy, the
 * standard-error fallback, the application-server engine, and the IDE engine with the plug-in log.
 * The engine is chosen once per class loader, so the last three load the FFDC classes anew.
 */
class FfdcJobsTest {
    /**
     * System property read for the JSE report policy; the policy test saves its old value and
     * restores it in finally, so other tests still see the build's setting.
     */
    private static final String POLICY = "com.ibm.wbe.ffdc.jse.policy";

    /**
     * Reads each file in dir as text in the default charset and keeps those that contain "Source =
     * " plus the given source. Because the source holds a nanoTime value, reports left by other
     * tests or earlier runs in the same directory are skipped. listFiles returns null when dir is
     * not a directory, hence the mkdirs in each caller.
     */
    private static List<String> reportsOf(File dir, String source) throws IOException {
        List<String> reports = new ArrayList<String>();
        for (File f : dir.listFiles()) {
            String text = new String(Files.readAllBytes(f.toPath()));
            if (text.contains("Source = " + source)) {
                reports.add(text);
            }
        }
        return reports;
    }

    @Test
    void jseEngineWritesReportFilesByPolicy() throws Exception {
        // new File(null) throws, so the build must set the output directory property.
        File dir = new File(System.getProperty("com.ibm.wbe.ffdc.jse.output.dir"));
        dir.mkdirs();
        String source = "FfdcJobsTest." + System.nanoTime();
        String oldPolicy = System.getProperty(POLICY);
        try {
            // With the property cleared the default policy applies. Two calls with the same source
            // and probe "1" must leave exactly one file.
            System.clearProperty(POLICY);
            FFDC.processException(new IllegalStateException("boom", new IOException("cause")), source, "1",
                    new Object[] {"arg0"});
            FFDC.processException(new IllegalStateException("again"), source, "1");
            List<String> reports = reportsOf(dir, source);
            assertEquals(1, reports.size(), "policy ONCE");
            String report = reports.get(0);
            assertTrue(report.contains("ProbeId = 1"), report);
            assertTrue(report.contains("Caused by: java.io.IOException: cause"), report);
            assertTrue(report.contains("callerArg [0] = arg0"), report);
            // Besides the exception and caller arguments, the report must list this property with
            // its value.
            assertTrue(report.contains("as.director.common.propfileSeparator = /"), report);
            // Every line holding "password = " must end in asterisks only, and at least one such
            // line must appear. For example, "x.password = ****" passes, and "x.password = s3cret"
            // fails the regex.
            int passwords = 0;
            for (String line : report.split("\\R")) {
                if (line.contains("password = ")) {
                    passwords++;
                    assertTrue(line.matches(".*password = \\**"), line);
                }
            }
            assertTrue(passwords > 0, report);

            // "always" writes a second report for the same source and probe, and "OFF" writes
            // none, so the count goes from 1 to 2.
            System.setProperty(POLICY, "always");
            FFDC.processException(new IllegalStateException("again"), source, "1");
            System.setProperty(POLICY, "OFF");
            FFDC.processException(new IllegalStateException("again"), source, "1");
            assertEquals(2, reportsOf(dir, source).size(), "policy ALWAYS, then OFF");
        } finally {
            // A property that was unset before the test is cleared again rather than set to null.
            if (oldPolicy == null) {
                System.clearProperty(POLICY);
            } else {
                System.setProperty(POLICY, oldPolicy);
            }
        }
    }

    @Test
    void reportGoesOnPastJdkFieldsItCannotRead() throws Exception {
        File dir = new File(System.getProperty("com.ibm.wbe.ffdc.jse.output.dir"));
        dir.mkdirs();
        String source = "FfdcJobsTest.jdkFields." + System.nanoTime();
        List<String> logged = new ArrayList<String>();
        // Collects each message logged to JSEFfdc's logger, so the test can check the message
        // issued when a field cannot be read.
        Handler handler = new Handler() {
            public void publish(LogRecord r) { logged.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        Logger logger = Logger.getLogger(JSEFfdc.class.getName());
        logger.addHandler(handler);
        try {
            // the protected fields of Vector and AbstractList cannot be made readable
            FFDC.processException(new IllegalStateException("boom"), source, "5",
                    new SortedVector(null, SortedVector.DESCENDING), new Object[] {"arg0"});
        } finally {
            logger.removeHandler(handler);
        }
        // A report must still be written, showing the object's own field and the caller argument
        // after the inaccessible fields.
        String report = reportsOf(dir, source).get(0);
        assertTrue(report.contains("m_direction = 1") && report.contains("callerArg [0] = arg0"), report);
        assertTrue(logged.toString().contains("BEER1852I"), logged.toString());
    }

    @Test
    void collectionArrayAndMapDumpsStopAtTwentyElements() throws Exception {
        File dir = new File(System.getProperty("com.ibm.wbe.ffdc.jse.output.dir"));
        dir.mkdirs();
        String source = "FfdcJobsTest.dumps." + System.nanoTime();
        // Map values are empty, so each map entry prints as "eN=". Removing '=' later lets the map
        // dump compare like a list.
        List<String> list25 = new ArrayList<String>();
        Map<String, String> map25 = new LinkedHashMap<String, String>();
        for (int i = 1; i <= 25; i++) {
            list25.add("e" + i);
            map25.put("e" + i, "");
        }
        List<String> list22 = new ArrayList<String>(list25.subList(0, 22));
        // Sizes 22, 22, 25, 25 and 20. The first four have more than 20 elements, so they are cut
        // at e20 and followed by "........contd". The last has exactly 20, so it shows no marker.
        Object[] args = {list22, list22.toArray(), list25, map25, new ArrayList<String>(list25.subList(0, 20))};
        FFDC.processException(new IllegalStateException("boom"), source, "6", args);
        String report = reportsOf(dir, source).get(0);
        String twenty = String.join(System.lineSeparator(), list25.subList(0, 20)) + System.lineSeparator();
        for (int i = 0; i < args.length; i++) {
            String start = "callerArg [" + i + "] = {";
            int from = report.indexOf(start) + start.length();
            // The dump is the text between the argument's "{" and the next "}".
            String dump = report.substring(from, report.indexOf('}', from)).replace("=", "");
            // "contd" only when more elements remain
            assertEquals(i < 4 ? twenty + "........contd" : twenty, dump, "callerArg " + i);
        }
    }

    @Test
    void withoutOutputDirectoryOrJseTheReportGoesToStandardError() throws Exception {
        Map<String, String> noDir = new HashMap<String, String>();
        noDir.put("com.ibm.wbe.ffdc.jse.active", "true");
        // Null entries leave the output directory and IDE properties unset for the run, so the JSE
        // engine has no directory and prints to standard error.
        noDir.put("com.ibm.wbe.ffdc.jse.output.dir", null);
        noDir.put("com.ibm.wbe.ui.eventstudio", null);
        IsolatedRun jse = IsolatedRun.loader();
        // FFDC is called by name inside the isolated loader, so the engine is chosen from this
        // run's properties and not from the test loader's.
        String err = jse.with(noDir, () -> IsolatedRun.capture(true,
                () -> jse.call(FFDC.class.getName(), "processException", new Exception("boom"), "StdErrSource", "2")));
        assertTrue(err.contains("IBM Business Events FFDC dump (JSE)") && err.contains("Source = StdErrSource"), err);

        // Without the JSE property the application server's FFDC filter gets the exception.
        noDir.put("com.ibm.wbe.ffdc.jse.active", null);
        // A second fresh loader is needed, because the first one already chose the JSE engine.
        IsolatedRun was = IsolatedRun.loader();
        err = was.with(noDir, () -> IsolatedRun.capture(true,
                () -> was.call(FFDC.class.getName(), "processException", new Exception("boom"), "WasSource", "3")));
        assertTrue(err.contains("FFDC: source WasSource, probe 3") && err.contains("java.lang.Exception: boom"), err);
    }

    @Test
    void ideEngineWritesToThePluginLog() throws Exception {
        Map<String, String> ide = new HashMap<String, String>();
        ide.put("com.ibm.wbe.ui.eventstudio", "true");
        ide.put("com.ibm.wbe.ffdc.jse.active", null);
        // The plug-in as the IDE starts it: its bundle comes from the bundle context.
        Bundle bundle = (Bundle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Bundle.class},
                (p, m, a) -> m.getName().equals("getSymbolicName") ? "com.ibm.wbe.ui.eventstudio" : null);
        // Only getBundle answers, returning the bundle proxy; every other method returns null.
        BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {BundleContext.class}, (p, m, a) -> m.getName().equals("getBundle") ? bundle : null);
        Plugin plugin = new Plugin() {
        };
        // Starting the plug-in with the context gives it the bundle whose symbolic name appears in
        // the status line.
        plugin.start(context);
        // Uses the messages bundle, so the key BEER4661 resolves to the BEER4661E text.
        Logger logger = Logger.getLogger(FfdcJobsTest.class.getName(), "com.ibm.wbe.utils.messages");
        Object[] args = {"wbe.home"};

        IsolatedRun run = IsolatedRun.loader();
        // Before setPlugin, the severe message must not appear in the captured output. After it,
        // the plug-in status line and the JSE FFDC dump both appear in the same captured stream.
        run.with(ide, () -> {
            String out = IsolatedRun.capture(false, () -> run.call("com.ibm.wbe.logger.Log", "severe", logger, "BEER4661", args));
            assertFalse(out.contains("BEER4661E"), "no plug-in yet: " + out);

            run.call("com.ibm.wbe.logger.EventModelLog", "setPlugin", plugin);
            out = IsolatedRun.capture(false, () -> {
                run.call("com.ibm.wbe.logger.Log", "severe", logger, "BEER4661", args);
                return run.call(FFDC.class.getName(), "processException", new Exception("boom"), "IdeSource", "4");
            });
            assertTrue(out.contains("Status ERROR: com.ibm.wbe.ui.eventstudio code=0 BEER4661E: The property wbe.home is not set."), out);
            assertTrue(out.contains("IBM Business Events FFDC dump (JSE)") && out.contains("Source = IdeSource"), out);
            return null;
        });
    }
}
