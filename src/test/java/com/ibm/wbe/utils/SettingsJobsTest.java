package com.ibm.wbe.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.wbe.common.AsException;

/**
 * Job U5: the global settings in standalone, server and JNDI mode, and the encrypted values in
 * them. Each mode is chosen once per class loader, so each test loads the settings classes anew.
 */
class SettingsJobsTest {
    private static final String WGR = "com.ibm.wbe.utils.WhGlobalResources";
    private static final String PASSWORD_KEY = "as.director.common.db.asset.password";

    @TempDir
    File tmp;

    /** The settings Map bound in the test's JNDI provider, by name. */
    static final Map<String, Object> BOUND = new HashMap<String, Object>();

    /**
     * JNDI provider of the tests: a context that answers lookups from BOUND.
     */
    public static class Jndi implements InitialContextFactory {
        public Context getInitialContext(Hashtable<?, ?> environment) {
            return (Context) Proxy.newProxyInstance(Jndi.class.getClassLoader(), new Class<?>[] {Context.class},
                    (proxy, method, args) -> {
                        if (method.getName().equals("close")) {
                            return null;
                        }
                        if (!method.getName().equals("lookup") || !(args[0] instanceof String)) {
                            throw new OperationNotSupportedException(method.getName());
                        }
                        Object value = BOUND.get(args[0]);
                        if (value == null) {
                            throw new NameNotFoundException((String) args[0]);
                        }
                        return value;
                    });
        }
    }

    private static Map<String, String> mode(String... keysAndValues) {
        Map<String, String> p = new HashMap<String, String>();
        p.put("defaultWhGlobalProperties", null);
        p.put("com.ibm.websphere.standin.server", null);
        p.put("com.ibm.wbe.ui.eventstudio", null);
        p.put("java.naming.factory.initial", Jndi.class.getName());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            p.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return p;
    }

    @Test
    void standaloneSettingsLoadWithEncryptedValueDecrypted() throws Exception {
        // The packaged settings plus an encrypted password and a commented-out entry, found first.
        File cfg = new File(tmp, "cp/com/ibm/wbe/cfg");
        cfg.mkdirs();
        String packaged;
        try (InputStream in = WhGlobalProperties.class.getResourceAsStream("/com/ibm/wbe/cfg/aptsoft.default.properties")) {
            packaged = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        Files.write(new File(cfg, "aptsoft.default.properties").toPath(), (packaged + "\n" + PASSWORD_KEY + "="
                + PropertyHelper.encryptValueIfNecessary(PASSWORD_KEY, "s3cret") + "\n#as.director.common.tempDir=/commented\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        String home = new File(tmp, "home").getPath();
        IsolatedRun run = IsolatedRun.loader(new File(tmp, "cp"));
        run.with(mode("defaultWhGlobalProperties", "true", "wbe.home", home), () -> {
            String printed = IsolatedRun.capture(false, () -> run.call(WhGlobalProperties.class.getName(), "main", (Object) new String[0]));
            assertTrue(printed.contains("as.director.common.propfileSeparator=/"), printed);
            assertTrue(printed.contains("#as.director.common.tempDir=/commented"), printed);

            assertEquals("s3cret", run.call(WGR, "getProperty", PASSWORD_KEY));
            assertNull(run.call(WGR, "getProperty", "as.director.common.tempDir"));
            assertEquals("None", run.call(WGR, "getProperty", "as.director.common.authentication.method"));
            assertEquals(home, run.call(WGR, "getProperty", "wbe.home"));
            assertEquals("non-server", run.call(WGR, "getProperty", "as.director.server.instanceName"));
            assertEquals(false, run.call(WGR, "getBooleanProperty", "WebSphereApplicationServer"));
            Properties authdb = (Properties) run.call(WGR, "getProperties", "as.director.common.authdb.");
            assertEquals(5, authdb.size());
            assertEquals("com.ibm.wbe.db.DerbyDB", authdb.getProperty("as.director.common.authdb.dbclass"));

            // getResource creates the class a setting names, or the default class, and keeps it.
            run.call(WGR, "setProperty", "test.list", "java.util.ArrayList");
            Object list = run.call(WGR, "getResource", "test.list");
            assertInstanceOf(ArrayList.class, list);
            assertSame(list, run.call(WGR, "getResource", "test.list"));
            assertInstanceOf(Hashtable.class, run.call(WGR, "getResource", "test.unset", "java.util.Hashtable"));
            run.call(WGR, "setResource", "test.list", "set");
            assertEquals("set", run.call(WGR, "getResource", "test.list"));
            run.call(WGR, "clearResource", "test.list");
            assertNotSame(list, run.call(WGR, "getResource", "test.list"));
            return null;
        });
    }

    @Test
    void serverModeRewritesPathsUnderTheServersHome() throws Exception {
        File root = new File(tmp, "was");
        File durable = new File(tmp, "durable");
        String install = new File(tmp, "install").getPath();
        BOUND.put("java:comp/env/com/ibm/wbe/properties", new HashMap<String, String>(Map.of(
                "as.director.common.propfileSeparator", "/",
                "as.director.server.compiledRules.srcroot", "work/rules/src",
                "as.director.server.durabledirectory", durable.getPath(),
                "as.director.server.jms.actionTopic", "dynamicTopics/actions",
                PASSWORD_KEY, PropertyHelper.encryptValueIfNecessary(PASSWORD_KEY, "s3cret"))));
        IsolatedRun run = IsolatedRun.loader();
        run.with(mode("com.ibm.websphere.standin.server", "node1/server1",
                "com.ibm.websphere.standin.userInstallRoot", root.getPath(), "wbe.home", install), () -> {
            String home = root.getPath() + File.separator + "wbe" + File.separator + "node1" + File.separator + "server1";
            assertEquals(home, run.call(WGR, "getProperty", "wbe.home"));
            assertTrue(new File(home).isDirectory());
            assertEquals(install, run.call(WGR, "getMaestroHome"));
            assertEquals("server1", run.call(WGR, "getProperty", "as.director.server.instanceName"));
            assertEquals(true, run.call(WGR, "getBooleanProperty", "WebSphereApplicationServer"));
            assertEquals(home + "/work/rules/src", run.call(WGR, "getProperty", "as.director.server.compiledRules.srcroot"));
            assertEquals(home + "/work/rules/classes", run.call(WGR, "getProperty", "as.director.server.compiledRules.tgtroot"));
            File durableHere = new File(new File(durable, "node1"), "server1");
            assertEquals(durableHere.getPath(), run.call(WGR, "getProperty", "as.director.server.durabledirectory"));
            assertTrue(durableHere.isDirectory());
            assertEquals(install + "/runtime/wbecore.jar" + File.pathSeparator + install + "/runtime/wbemodel.jar",
                    run.call(WGR, "getProperty", "as.director.server.compiledRules.CP"));
            // ServerProperties: the configured names move to the connector keys, the server's own
            // resource names take their place.
            assertEquals("dynamicTopics/actions", run.call(WGR, "getProperty", "com.ibm.wbe.ca.actionDestination"));
            assertEquals("java:comp/env/com/ibm/wbe/jms/actionTopic", run.call(WGR, "getProperty", "as.director.server.jms.actionTopic"));
            assertEquals("s3cret", run.call(WGR, "getProperty", PASSWORD_KEY));
            return null;
        });
    }

    @Test
    void serverModeStripsQuotesFromTheInstallFolderInDerivedPaths() throws Exception {
        String install = new File(tmp, "install").getPath();
        BOUND.put("java:comp/env/com/ibm/wbe/properties", new HashMap<String, String>(Map.of("as.director.common.propfileSeparator", "/")));
        IsolatedRun run = IsolatedRun.loader();
        run.with(mode("com.ibm.websphere.standin.server", "node1/server1", "com.ibm.websphere.standin.userInstallRoot",
                new File(tmp, "was").getPath(), "wbe.home", "\"" + install + "\""), () -> {
            assertEquals(install, run.call(WGR, "getMaestroHome"));
            assertEquals(install + "/runtime/wbecore.jar" + File.pathSeparator + install + "/runtime/wbemodel.jar",
                    run.call(WGR, "getProperty", "as.director.server.compiledRules.CP"));
            return null;
        });
    }

    @Test
    void jndiModeReadsTheBoundMapOverTheDefaults() throws Exception {
        BOUND.put("test/wbeProperties", new HashMap<String, String>(Map.of(
                "as.director.server.timebased.ruleProcessorInstances", "4",
                "as.director.server.jms.actionTopic", "dynamicTopics/actions")));
        IsolatedRun run = IsolatedRun.loader();
        run.with(mode("wbe.properites.jndi.name", "test/wbeProperties", "wbe.home", tmp.getPath()), () -> {
            assertEquals("4", run.call(WGR, "getProperty", "as.director.server.timebased.ruleProcessorInstances"));
            assertEquals("3", run.call(WGR, "getProperty", "as.director.server.timebased.actionProcessorInstances"));
            assertEquals("dynamicTopics/actions", run.call(WGR, "getProperty", "as.director.server.jms.actionTopic"));
            assertNull(run.call(WGR, "getProperty", "com.ibm.wbe.ca.actionDestination"));
            return null;
        });
        // A name that nothing is bound under leaves the settings unloadable.
        IsolatedRun unbound = IsolatedRun.loader();
        unbound.with(mode("wbe.properites.jndi.name", "test/unbound", "wbe.home", tmp.getPath()), () -> {
            IsolatedRun.capture(false, () -> IsolatedRun.capture(true, () -> {
                ExceptionInInitializerError e = assertThrows(ExceptionInInitializerError.class,
                        () -> unbound.call(WGR, "getProperty", "wbe.home"));
                return assertInstanceOf(MissingResourceException.class, e.getCause());
            }));
            return null;
        });
    }

    @Test
    void serverSettingsWithoutTheirFileFailToLoad() throws Exception {
        // No cfg/aptsoft.properties on the class path: the load fails instead of giving empty settings.
        IsolatedRun.capture(true, () -> assertThrows(AsException.class, () -> new WhGlobalProperties(true)));
    }

    @Test
    void passwordsRoundTripThroughEncryption() {
        String encrypted = PropertyHelper.encryptValueIfNecessary("dbPassword", "s3cret");
        assertTrue(encrypted.startsWith("[encryptfips1]"), encrypted);
        assertEquals("s3cret", PropertyHelper.decryptValue(encrypted));
        // The older "[encrypt]" form (IV and AES/CBC text under EncryptObject's key) is read too.
        assertEquals("s3cret", PropertyHelper.decryptValue("[encrypt]AwoRGB8mLTQ7QklQV15lbPr3c6h03ZBtUIFjMuG5dAA="));
        // Only values of password keys are encrypted, and never an {xor} or empty one.
        assertEquals("s3cret", PropertyHelper.encryptValueIfNecessary("dbUser", "s3cret"));
        assertEquals("{xor}LDo8", PropertyHelper.encryptValueIfNecessary("password", "{xor}LDo8"));
        assertEquals("", PropertyHelper.encryptValueIfNecessary("password", ""));

        Map<String, String> map = new HashMap<String, String>(Map.of("password", encrypted, "user", "wbe"));
        PropertyHelper.decryptAllValues(map);
        assertEquals(Map.of("password", "s3cret", "user", "wbe"), map);
    }
}
