/*
 * Checks LoginManager's session lifecycle and WhSecurityMgr's group checks under the default
 * authentication method, where every user name used here logs in with "pw" and belongs to both
 * WBEAdmins and WBEUsers through the single member "*". The tests in the JVM's own load all reach
 * LoginManager.getLoginManager(), so each one logs out the sessions it opens and uses user names
 * no other test uses. The property changes are made only inside timeout and unknownMethod, which
 * isolated invokes by name, so they happen only in the fresh load.
 */
package com.ibm.wbe.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.model.AsAuthenticationException;
import com.ibm.wbe.security.ns.DefaultLoginContext;
import com.ibm.wbe.security.ns.WhSecurityMgr;
import com.ibm.wbe.session.UserSessionContext;
import com.ibm.wbe.utils.IsolatedRun;
import com.ibm.wbe.utils.WhGlobalResources;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Job S1: LoginManager sessions and WhSecurityMgr, with the packaged authentication method None
 * (everyone in, with both groups). Settings read once per class load (session time-out, another
 * method) are tested in a fresh load of the project's classes (IsolatedRun), in the public static
 * methods at the end.
 */
public class SecurityJobsTest {

    /**
     * One login context serves every login here; each isolated load gets its own copy, because the
     * class is initialised again there.
     */
    private static final DefaultLoginContext LC = new DefaultLoginContext();

    @Test
    void loginProvisionalLoginLogoutAndGroups() throws Exception {
        // The text returned around WhSecurityMgr.main must list both groups, each with the one
        // member "*".
        String printed = IsolatedRun.capture(false, () -> {
            WhSecurityMgr.main(new String[0]);
            return null;
        });
        assertTrue(printed.contains("Group Name: WBEAdmins\n\tMembers: [*]"), printed);
        assertTrue(printed.contains("Group Name: WBEUsers\n\tMembers: [*]"), printed);

        // The session from login carries a cookie, and isLoggedIn is called below with either the
        // cookie or the session.
        LoginManager lm = LoginManager.getLoginManager();
        UserSessionContext ann = lm.login("ann", "pw", LC);
        assertTrue(lm.isLoggedIn(ann.getCookie()));
        assertTrue(lm.isAdmin(ann));
        assertTrue(lm.isWbeUser(ann));
        assertEquals(Set.of("WBEAdmins", "WBEUsers"), lm.listGroups(ann).keySet());
        assertEquals(List.of("*"), lm.getGroupMembers(ann, "WBEUsers"));

        // A provisional session trims the name (" ben " becomes "ben") but is not logged in, so
        // listing groups is refused. It becomes logged in only when loginProvisionalSession gets a
        // non-empty password and its cookie, and that call returns the very same session object.
        UserSessionContext ben = lm.getProvisionalSession(" ben ");
        assertEquals("ben", ben.getUser().getLoginName());
        assertFalse(lm.isLoggedIn(ben));
        assertThrows(AsAuthenticationException.class, () -> lm.listGroups(ben));
        assertThrows(AsAuthenticationException.class, () -> lm.loginProvisionalSession("", ben.getCookie(), LC));
        assertSame(ben, lm.loginProvisionalSession("pw", ben.getCookie(), LC));
        assertTrue(lm.isLoggedIn(ben));

        // Logging out by cookie also ends the admin check; logging out by session leaves the
        // session invalid.
        lm.logout(ann.getCookie());
        assertFalse(lm.isLoggedIn(ann.getCookie()));
        assertFalse(lm.isAdmin(ann));
        lm.logout(ben);
        assertFalse(lm.isSessionValid(ben));
    }

    @Test
    void refusedLoginsAndLogouts() throws Exception {
        LoginManager lm = LoginManager.getLoginManager();
        // An empty password, an empty name or an unknown cookie fails authentication; an empty
        // provisional name fails with the broader AsException.
        assertThrows(AsAuthenticationException.class, () -> lm.login("ann", "", LC));
        assertThrows(AsAuthenticationException.class, () -> lm.login("", "pw", LC));
        assertThrows(AsException.class, () -> lm.getProvisionalSession(""));
        assertThrows(AsAuthenticationException.class, () -> lm.loginProvisionalSession("pw", "no-such-cookie", LC));

        UserSessionContext full = lm.login("cal", "pw", LC);
        // A fully logged-in session cannot go through loginProvisionalSession again, and a second
        // logout of the same session raises AsSecurityException.
        assertThrows(AsAuthenticationException.class, () -> lm.loginProvisionalSession("pw", full.getCookie(), LC));
        lm.logout(full);
        assertThrows(AsSecurityException.class, () -> lm.logout(full.getCookie()));
    }

    @Test
    void isGroupMemberTakesTheMemberThenTheGroup() throws Exception {
        LoginManager lm = LoginManager.getLoginManager();
        UserSessionContext dee = lm.login("dee", "pw", LC);
        try {
            ISecurityMgr sm = new WhSecurityMgr(dee);
            assertTrue(sm.isGroupMember("dee", WhSecurityMgr.getUserGroupName()));
            // An unknown group gives false rather than an exception.
            assertFalse(sm.isGroupMember("dee", "NoSuchGroup"));
        } finally {
            lm.logout(dee);
        }
    }

    @Test
    void everyoneMemberMakesEachUserAGroupMember() throws Exception {
        LoginManager lm = LoginManager.getLoginManager();
        UserSessionContext alice = lm.login("alice", "pw", LC);
        try {
            IGroup admins = lm.listGroups(alice).get("WBEAdmins");
            assertEquals(List.of("*"), admins.getMembers());
            // The only member listed is "*", yet isMember answers true for a named user.
            assertTrue(admins.isMember("alice"));
        } finally {
            lm.logout(alice);
        }
    }

    @Test
    void idleSessionsTimeOutAfterTheConfiguredSeconds() throws Exception {
        isolated("timeout");
    }

    @Test
    void unknownMethodRefusesLoginButKeepsTheGroupNames() throws Exception {
        isolated("unknownMethod");
    }

    private static void isolated(String method) throws Exception {
        // Finds the directory or jar the test classes came from, builds an isolated loader over
        // it, and calls the named static method by class name; try-with-resources closes the
        // loader afterwards.
        File testClasses = new File(SecurityJobsTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (IsolatedRun run = IsolatedRun.loader(testClasses)) {
            run.with(Map.of(), () -> run.call(SecurityJobsTest.class.getName(), method));
        }
    }

    /** as.director.ui.sessionTimeout=1: one second idle ends a session; a renewed one stays. */
    public static void timeout() throws Exception {
        // This is set before the first getLoginManager of this load, because the time-out is read
        // only once per load.
        WhGlobalResources.setProperty("as.director.ui.sessionTimeout", "1");
        LoginManager lm = LoginManager.getLoginManager();
        UserSessionContext idle = lm.login("idle", "pw", LC);
        UserSessionContext busy = lm.login("busy", "pw", LC);
        // After 1100 ms both sessions are past the one-second limit. Only busy is renewed
        // afterwards, so timeoutSessions ends idle and keeps busy.
        Thread.sleep(1100);
        busy.renew();
        lm.timeoutSessions();
        assertFalse(lm.isLoggedIn(idle.getCookie()));
        assertFalse(idle.isValid());
        assertTrue(lm.isLoggedIn(busy));
    }

    /** An unrecognised method: logins fail with AsException, the class still loads. */
    public static void unknownMethod() throws Exception {
        // With this method name, logins fail with AsException, yet the admin group name is still
        // available.
        WhGlobalResources.setProperty("as.director.common.authentication.method", "Kerberos");
        assertThrows(AsException.class, () -> LoginManager.getLoginManager().login("ann", "pw", LC));
        assertEquals("WBEAdmins", WhSecurityMgr.getAdminGroupName());
    }
}
