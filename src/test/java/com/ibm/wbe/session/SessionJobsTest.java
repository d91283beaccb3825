/*
 * Tests login and logout of WTClientSession against a loopback LoginServlet whose credentials
 * LoginManager checks. Before each test the servlet is started and the four server settings are
 * pointed at it in WhGlobalResources; after each test the servlet is stopped and the same keys are
 * removed again. The cases cover a good login and its cookie, a refused or unreachable login, and
 * a missing login servlet setting.
 */
package com.ibm.wbe.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.security.LoginManager;
import com.ibm.wbe.server.servlet.LoginServlet;
import com.ibm.wbe.utils.WhGlobalResources;

import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Job S4: a peer session on the engine server, whose login servlet is a loopback stand-in that
 * checks the credentials through LoginManager (authentication method None: a password is needed).
 */
class SessionJobsTest {

    /**
     * The settings startServlet writes and stopServlet removes.
     */
    private static final String[] KEYS = {WTClientSession.PROP_SRVHOST, WTClientSession.PROP_SRVPORT,
        WTClientSession.PROP_SRVCTX, WTClientSession.PROP_LOGIN_URL};

    private LoginServlet m_servlet;

    @BeforeEach
    void startServlet() throws Exception {
        m_servlet = LoginServlet.start("/wbe/login");
        WhGlobalResources.setProperty(WTClientSession.PROP_SRVHOST, "127.0.0.1");
        // The port comes from the running servlet, so the session reaches this instance.
        WhGlobalResources.setProperty(WTClientSession.PROP_SRVPORT, String.valueOf(m_servlet.getPort()));
        WhGlobalResources.setProperty(WTClientSession.PROP_SRVCTX, "wbe");
        WhGlobalResources.setProperty(WTClientSession.PROP_LOGIN_URL, "/login");
    }

    @AfterEach
    void stopServlet() throws Exception {
        m_servlet.stop();
        // The settings are global, so removing the keys stops one test's values reaching another.
        Properties settings = (Properties) WhGlobalResources.getResource(WhGlobalResources.s_strPropsName);
        for (String key : KEYS) {
            settings.remove(key);
        }
    }

    @Test
    void loginKeepsTheServersCookieAndLogoutClearsIt() throws Exception {
        WTClientSession session = new WTClientSession("gil", "gil-pw");
        session.login();
        assertTrue(session.isLoggedIn());
        String prefix = LoginServlet.COOKIE_NAME + "=";
        assertTrue(session.getSessionCookie().startsWith(prefix), session.getSessionCookie());
        // The cookie has the form name=value; the value is the server's login key, which
        // LoginManager resolves to the user.
        String serverCookie = session.getSessionCookie().substring(prefix.length());
        LoginManager lm = LoginManager.getLoginManager();
        assertEquals("gil", lm.getUserContext(serverCookie).getUser().getLoginName());

        session.logout();
        assertFalse(session.isLoggedIn());
        assertEquals("", session.getSessionCookie());
        // Ends the server-side login the session created, which the client logout does not do
        // here.
        lm.logout(serverCookie);
    }

    @Test
    void refusedOrUnreachableLoginLeavesTheSessionLoggedOut() throws Exception {
        // An empty password is refused, and the session keeps no cookie.
        WTClientSession refused = new WTClientSession("gil", "");
        assertThrows(AsException.class, refused::login);
        assertFalse(refused.isLoggedIn());
        assertEquals("", refused.getSessionCookie());

        // With the servlet stopped, the connection fails and login throws rather than leaving a
        // half-open session.
        m_servlet.stop();
        WTClientSession unreachable = new WTClientSession("gil", "gil-pw");
        assertThrows(AsException.class, unreachable::login);
        assertFalse(unreachable.isLoggedIn());
    }

    @Test
    void unsetLoginServletGivesServerUrlNotSet() throws Exception {
        Properties settings = (Properties) WhGlobalResources.getResource(WhGlobalResources.s_strPropsName);
        // Without the login servlet setting, login fails with the BEER3805E message.
        settings.remove(WTClientSession.PROP_LOGIN_URL);
        AsException e = assertThrows(AsException.class, new WTClientSession("alice", "pw")::login);
        assertTrue(e.getMessage().startsWith("BEER3805E"), e.getMessage());
    }
}
