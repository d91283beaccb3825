/*
 * Runs one login scenario for each authentication kind (Database, LDAP, ActiveDirectory and
 * AppServer). Each scenario is a public static method that sets its
 * as.director.common.authentication.* properties before the first LoginManager.getLoginManager()
 * of a fresh class load, then checks the session's groups and its admin and user status. The @Test
 * methods build anything that must live outside that load, such as an in-memory LDAP directory
 * filled from LDIF lines. They pass the host string, and a Runnable that shuts the directory down,
 * through isolated's varargs. The Database scenarios use a private in-memory Derby database that
 * is dropped in finally, and the AppServer scenarios use either a request proxy or a started
 * AppServerSecurity with a deployed security bean.
 */
package com.ibm.wbe.security.ns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.wbe.db.AuthDbStore;
import com.ibm.wbe.model.AsAuthenticationException;
import com.ibm.wbe.security.LoginManager;
import com.ibm.wbe.session.UserSessionContext;
import com.ibm.wbe.utils.IsolatedRun;
import com.ibm.wbe.utils.WhGlobalResources;
import com.ibm.websphere.security.WSSecurityHelper;
import com.ibm.websphere.standin.AppServerSecurity;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;

import ejbs.WBESecurityBeanHome;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.Principal;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

/**
 * Job S2: each authentication kind that as.director.common.authentication.method selects, through
 * LoginManager.login as Repository.authenticate calls it. The kind and its settings are read once
 * per class load, so each kind runs in a fresh load of the project's classes (IsolatedRun), in
 * the public static methods below. The None kind is the default one, in SecurityJobsTest.
 */
public class AuthenticationKindsTest {

    /**
     * The root of every test directory; it is also the namecontext setting and the suffix of each
     * DN below.
     */
    private static final String BASE = "dc=example,dc=com";
    /**
     * The prefix of the authentication properties; P + "method" selects the kind.
     */
    private static final String P = "as.director.common.authentication.";

    // ---------------------------------------------------------------- the tests, in the JVM's load

    @Test
    void databaseUsersLogInWithTheirGroups() throws Exception {
        isolated("database");
    }

    @Test
    void databaseThatCannotLoadRefusesEveryone() throws Exception {
        isolated("databaseDown");
    }

    @Test
    void ldapBindsTheUserIdAndCollectsNestedGroups() throws Exception {
        // Alice is a direct member of WBEUsers and Ops. WBEAdmins lists only Ops as a
        // uniqueMember, so alice reaches WBEAdmins only through the nested walk. The user nobody
        // is in no group.
        InMemoryDirectoryServer ds = directory(false,
                "dn: uid=alice,ou=people," + BASE, "objectClass: inetOrgPerson", "uid: alice", "cn: Alice", "sn: A", "userPassword: alice-pw", "",
                "dn: uid=nobody,ou=people," + BASE, "objectClass: inetOrgPerson", "uid: nobody", "cn: No", "sn: Body", "userPassword: nobody-pw", "",
                "dn: cn=WBEUsers,ou=groups," + BASE, "objectClass: groupOfUniqueNames", "cn: WBEUsers", "uniqueMember: uid=alice,ou=people," + BASE, "",
                "dn: cn=Ops,ou=groups," + BASE, "objectClass: groupOfUniqueNames", "cn: Ops", "uniqueMember: uid=alice,ou=people," + BASE, "",
                "dn: cn=WBEAdmins,ou=groups," + BASE, "objectClass: groupOfUniqueNames", "cn: WBEAdmins", "uniqueMember: cn=Ops,ou=groups," + BASE);
        try {
            // The Runnable crosses into the isolated load so the method can stop the directory
            // part-way through and check that logins then fail. The finally covers a failure that
            // happens before that point.
            isolated("ldap", "127.0.0.1:" + ds.getListenPort(), (Runnable) () -> ds.shutDown(true));
        } finally {
            ds.shutDown(true);
        }
    }

    @Test
    void ldapGroupsThatListEachOtherEndTheNestedWalk() throws Exception {
        // Red lists alice and Blue, and Blue lists Red, so a walk up from alice comes back to Red;
        // the expected result has Red and Blue once each.
        InMemoryDirectoryServer ds = directory(false,
                "dn: uid=alice,ou=people," + BASE, "objectClass: inetOrgPerson", "uid: alice", "cn: Alice", "sn: A", "userPassword: alice-pw", "",
                "dn: cn=Red,ou=groups," + BASE, "objectClass: groupOfUniqueNames", "cn: Red", "uniqueMember: uid=alice,ou=people," + BASE,
                "uniqueMember: cn=Blue,ou=groups," + BASE, "",
                "dn: cn=Blue,ou=groups," + BASE, "objectClass: groupOfUniqueNames", "cn: Blue", "uniqueMember: cn=Red,ou=groups," + BASE);
        try {
            isolated("ldapGroupLoop", "127.0.0.1:" + ds.getListenPort());
        } finally {
            ds.shutDown(true);
        }
    }

    @Test
    void activeDirectoryBindsUserAtDomainFailsOverAndListsGroups() throws Exception {
        InMemoryDirectoryServer ds = directory(true,
                "dn: cn=Bob,ou=people," + BASE, "objectClass: user", "cn: Bob", "sAMAccountName: bob", "userPrincipalName: bob@example.com",
                "userPassword: bob-pw", "memberOf: cn=WBEUsers,ou=groups," + BASE, "memberOf: cn=Ops,ou=groups," + BASE, "",
                "dn: cn=WBEUsers,ou=groups," + BASE, "objectClass: group", "cn: WBEUsers", "description: Events users", "member: cn=Bob,ou=people," + BASE, "",
                "dn: cn=Ops,ou=groups," + BASE, "objectClass: group", "cn: Ops", "member: cn=Bob,ou=people," + BASE,
                "memberOf: cn=WBEAdmins,ou=groups," + BASE, "",
                "dn: cn=WBEAdmins,ou=groups," + BASE, "objectClass: group", "cn: WBEAdmins", "member: cn=Ops,ou=groups," + BASE);
        try {
            // the first host listed does not answer; the login fails over to the second
            isolated("activeDirectory", "127.0.0.1:" + closedPort() + ",127.0.0.1:" + ds.getListenPort(),
                    (Runnable) () -> ds.shutDown(true));
        } finally {
            ds.shutDown(true);
        }
    }

    @Test
    void activeDirectoryFollowsGroupsByFullNameAndListsNoNestedGroupAsMember() throws Exception {
        // two groups named Team, in ou=people and in ou=groups; Ops holds only a member WBEAdmins lists already
        InMemoryDirectoryServer ds = directory(true,
                "dn: cn=Carol,ou=people," + BASE, "objectClass: user", "cn: Carol", "",
                "dn: cn=Dave,ou=people," + BASE, "objectClass: user", "cn: Dave", "sAMAccountName: dave", "userPrincipalName: dave@example.com",
                "userPassword: dave-pw", "memberOf: cn=Team,ou=people," + BASE, "memberOf: cn=Team,ou=groups," + BASE, "",
                "dn: cn=Team,ou=people," + BASE, "objectClass: group", "cn: Team", "memberOf: cn=WBEAdmins,ou=groups," + BASE, "",
                "dn: cn=Team,ou=groups," + BASE, "objectClass: group", "cn: Team", "memberOf: cn=WBEUsers,ou=groups," + BASE, "",
                "dn: cn=Ops,ou=groups," + BASE, "objectClass: group", "cn: Ops", "member: cn=Carol,ou=people," + BASE, "",
                "dn: cn=WBEUsers,ou=groups," + BASE, "objectClass: group", "cn: WBEUsers", "",
                "dn: cn=WBEAdmins,ou=groups," + BASE, "objectClass: group", "cn: WBEAdmins", "member: cn=Carol,ou=people," + BASE,
                "member: cn=Ops,ou=groups," + BASE);
        // Dave's two memberOf values share the cn Team but differ in full DN; one leads to
        // WBEAdmins and the other to WBEUsers, and both are expected. WBEAdmins lists Carol and
        // Ops, while Ops holds only Carol.
        try {
            isolated("activeDirectoryGroups", "127.0.0.1:" + ds.getListenPort());
        } finally {
            ds.shutDown(true);
        }
    }

    @Test
    void appServerRequestGivesTheRolesOfTheRequest() throws Exception {
        isolated("appServerRequest");
    }

    @Test
    void appServerRolesCountUnderTheConfiguredGroupNames() throws Exception {
        isolated("appServerConfiguredGroups");
    }

    @Test
    void appServerJaasLoginAsksTheSecurityBeanForTheRoles() throws Exception {
        isolated("appServerJaas");
    }

    /** Runs the named public static method below in a fresh load of the project's classes. */
    private static void isolated(String method, Object... args) throws Exception {
        // Finds the directory or jar of the test classes so IsolatedRun can load the project's
        // classes again from it; args are handed to run.call together with the method name.
        File testClasses = new File(AuthenticationKindsTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (IsolatedRun run = IsolatedRun.loader(testClasses)) {
            run.with(Map.of(), () -> run.call(AuthenticationKindsTest.class.getName(), method, args));
        }
    }

    /** An LDAP directory on 127.0.0.1 holding the base, ou=people, ou=groups and the entries. */
    private static InMemoryDirectoryServer directory(boolean activeDirectory, String... ldif) throws Exception {
        // The base DN is BASE, so every entry added must sit under it.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
        // This one-element array lets the interceptor, which is created before the server exists,
        // reach the server once self[0] is set below.
        InMemoryDirectoryServer[] self = new InMemoryDirectoryServer[1];
        // Port 0 lets the system pick a free port, which is read back later through getListenPort.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
        if (activeDirectory) {
            // Active Directory's attributes and classes, and its bind by user@domain
            config.setSchema(null);
            config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
                @Override
                public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
                    SimpleBindRequest bind = request.getRequest();
                    // A bind name that contains "@" is looked up as a userPrincipalName under
                    // BASE, and the bind is rebuilt with that entry's DN and the same password.
                    // With no match it binds to a DN that has no entry, so the bind fails.
                    if (bind.getBindDN().contains("@")) {
                        SearchResultEntry user = self[0].searchForEntry(BASE,
                                SearchScope.SUB, Filter.createEqualityFilter("userPrincipalName", bind.getBindDN()));
                        request.setRequest(new SimpleBindRequest(user == null ? "cn=unknown," + BASE : user.getDN(),
                                bind.getPassword().getValue()));
                    }
                }
            });
        }
        InMemoryDirectoryServer ds = new InMemoryDirectoryServer(config);
        self[0] = ds;
        // The base and the two organisational units exist before the LDIF entries are added, and
        // those entries list parents before children.
        ds.add("dn: " + BASE, "objectClass: domain", "dc: example");
        ds.add("dn: ou=people," + BASE, "objectClass: organizationalUnit", "ou: people");
        ds.add("dn: ou=groups," + BASE, "objectClass: organizationalUnit", "ou: groups");
        // Splits the flat LDIF lines into entries at each empty string, and looping up to i ==
        // length also adds the last entry, which has no trailing blank. For example, the lines a,
        // b, "", c give the entries [a, b] and [c].
        int start = 0;
        for (int i = 0; i <= ldif.length; i++) {
            if (i == ldif.length || ldif[i].isEmpty()) {
                ds.add(Arrays.copyOfRange(ldif, start, i));
                start = i + 1;
            }
        }
        // Listening starts only after every entry is in place.
        ds.startListening();
        return ds;
    }

    /** A port on 127.0.0.1 that nothing listens on. */
    private static int closedPort() throws Exception {
        // Binding to port 0 takes a free port, and closing the socket on return leaves that port
        // with no listener, so connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    // ------------------------------------------------------------ the kinds, each in a fresh load

    private static UserSessionContext login(String user, String password) throws Exception {
        // Each call uses a new DefaultLoginContext and the LoginManager of the current load.
        return LoginManager.getLoginManager().login(user, password, new DefaultLoginContext());
    }

    private static Set<Object> groups(UserSessionContext uctx) {
        // The group list is copied into a set so that comparisons ignore order and duplicates.
        return new HashSet<Object>(uctx.getUser().getGroupList());
    }

    /** Users of auth_users in a Derby database of its own. */
    public static void database() throws Exception {
        WhGlobalResources.setProperty(P + "method", "Database");
        // The asset instance and the auth database instance both point at one in-memory Derby
        // database, whose name differs from the one in databaseDown.
        String db = "memory:wbesecurity";
        WhGlobalResources.setProperty("as.director.common.db.asset.instance", db);
        WhGlobalResources.setProperty("as.director.common.authdb.instance", db);
        try {
            // Users are added before the first login, and the second argument is the group, which
            // is empty for ned. The admin/password login below works without being added here.
            AuthDbStore store = new AuthDbStore();
            store.addUser("dana", "WBEUsers", "dana-pw", "Dana");
            store.addUser("ned", "", "ned-pw", "in no group");
            LoginManager lm = LoginManager.getLoginManager();

            UserSessionContext dana = login("dana", "dana-pw");
            assertTrue(lm.isWbeUser(dana));
            assertFalse(lm.isAdmin(dana));
            assertTrue(lm.isAdmin(login("admin", "password")));
            assertEquals(Set.of("WBEAdmins", "WBEUsers"), lm.listGroups(dana).keySet());
            // WBEUsers holds only dana among the users in this store.
            assertEquals(List.of("dana"), lm.getGroupMembers(dana, "WBEUsers"));

            assertThrows(AsAuthenticationException.class, () -> login("dana", "wrong"));
            assertThrows(AsAuthenticationException.class, () -> login("nosuchuser", "dana-pw"));

            // a user in no group has a valid password but no access to the product
            assertFalse(lm.isWbeUser(login("ned", "ned-pw")));
            // A provisional session for ned cannot be completed even with the right password,
            // because ned has no group; the session stays logged out. The login context passed is
            // null.
            UserSessionContext provisional = lm.getProvisionalSession("ned");
            assertThrows(AsAuthenticationException.class, () -> lm.loginProvisionalSession("ned-pw", provisional.getCookie(), null));
            assertFalse(lm.isLoggedIn(provisional));
        } finally {
            drop(db);
        }
    }

    /**
     * Called in finally so each run leaves no in-memory database behind; the exception is
     * swallowed whatever its cause.
     */
    private static void drop(String db) {
        try {
            DriverManager.getConnection("jdbc:derby:" + db + ";drop=true");
        } catch (java.sql.SQLException dropped) {
            // Derby reports a dropped database this way
        }
    }

    /** The users cannot be loaded: every login fails as an authentication failure. */
    public static void databaseDown() throws Exception {
        WhGlobalResources.setProperty(P + "method", "Database");
        // This dbclass setting stops the user store from loading, so even the admin login that
        // works in database is refused with AsAuthenticationException.
        WhGlobalResources.setProperty("as.director.common.authdb.dbclass", "com.ibm.wbe.db.NoSuchDB");
        String db = "memory:wbesecuritydown";
        WhGlobalResources.setProperty("as.director.common.db.asset.instance", db);
        try {
            assertThrows(AsAuthenticationException.class, () -> login("admin", "password"));
        } finally {
            drop(db);
        }
    }

    /** LDAP: bind as the user-id format says, then the groups whose members name the user. */
    public static void ldap(String host, Runnable stopDirectory) throws Exception {
        WhGlobalResources.setProperty(P + "method", "LDAP");
        WhGlobalResources.setProperty(P + "server", host);
        WhGlobalResources.setProperty(P + "namecontext", BASE);
        // %uid% and %namecontext% are filled in, so alice binds as
        // uid=alice,ou=people,dc=example,dc=com.
        WhGlobalResources.setProperty(P + "userid.format", "uid=%uid%,ou=people,%namecontext%");
        WhGlobalResources.setProperty(P + "memberFilter", "(&(objectClass=groupOfUniqueNames)(%groupcn%))");
        LoginManager lm = LoginManager.getLoginManager();

        UserSessionContext alice = login("alice", "alice-pw");
        // WBEAdmins is found only because it lists Ops, which lists alice.
        assertEquals(Set.of("WBEUsers", "Ops", "WBEAdmins"), groups(alice));
        assertTrue(lm.isAdmin(alice));
        assertTrue(lm.isWbeUser(alice));
        // nobody binds successfully but is in no group, so it has no product access.
        assertFalse(lm.isWbeUser(login("nobody", "nobody-pw")));

        assertThrows(AsAuthenticationException.class, () -> login("alice", "wrong"));
        assertThrows(AsAuthenticationException.class, () -> login("nosuchuser", "alice-pw"));
        // Once the directory stops, a login that worked before fails as an authentication failure.
        stopDirectory.run();
        assertThrows(AsAuthenticationException.class, () -> login("alice", "alice-pw"));
    }

    /** LDAP: two groups hold each other; the user of one is a member of both. */
    public static void ldapGroupLoop(String host) throws Exception {
        WhGlobalResources.setProperty(P + "method", "LDAP");
        WhGlobalResources.setProperty(P + "server", host);
        WhGlobalResources.setProperty(P + "namecontext", BASE);
        WhGlobalResources.setProperty(P + "userid.format", "uid=%uid%,ou=people,%namecontext%");
        WhGlobalResources.setProperty(P + "memberFilter", "(&(objectClass=groupOfUniqueNames)(%groupcn%))");
        // Each group name appears once, even though the walk can come back to Red.
        assertEquals(Set.of("Red", "Blue"), groups(login("alice", "alice-pw")));
    }

    /** Active Directory: bind as user@domain, groups from memberOf, group listing. */
    public static void activeDirectory(String hosts, Runnable stopDirectory) throws Exception {
        WhGlobalResources.setProperty(P + "method", "ActiveDirectory");
        // hosts holds two comma-separated addresses, and the first one refuses connections.
        WhGlobalResources.setProperty(P + "server", hosts);
        WhGlobalResources.setProperty(P + "namecontext", BASE);
        LoginManager lm = LoginManager.getLoginManager();

        UserSessionContext bob = login("bob", "bob-pw");
        assertEquals(Set.of("WBEUsers", "Ops", "WBEAdmins"), groups(bob));
        assertTrue(lm.isAdmin(bob));
        // listGroups keys are group DNs relative to BASE, unlike the plain cn names in the user's
        // group list, and getGroupMembers takes that same key.
        assertEquals(Set.of("cn=WBEUsers,ou=groups", "cn=Ops,ou=groups", "cn=WBEAdmins,ou=groups"), lm.listGroups(bob).keySet());
        assertEquals("Events users", lm.listGroups(bob).get("cn=WBEUsers,ou=groups").getDescription());
        // WBEAdmins lists only the group Ops, yet the result is Ops's member Bob: a nested group
        // is replaced by its members.
        assertEquals(List.of("cn=Bob,ou=people," + BASE), lm.getGroupMembers(bob, "cn=WBEAdmins,ou=groups"));

        // given as user@domain, the same user gets the same groups
        assertEquals(groups(bob), groups(login("bob@example.com", "bob-pw")));
        assertThrows(AsAuthenticationException.class, () -> login("bob", "wrong"));
        assertThrows(AsAuthenticationException.class, () -> login("nosuchuser", "bob-pw"));
        stopDirectory.run();
        // Stopping the directory stops both listed hosts from answering, so this login fails as an
        // authentication failure.
        assertThrows(AsAuthenticationException.class, () -> login("bob", "bob-pw"));
    }

    /** Active Directory: groups walked by full name, group members without nested groups. */
    public static void activeDirectoryGroups(String host) throws Exception {
        WhGlobalResources.setProperty(P + "method", "ActiveDirectory");
        WhGlobalResources.setProperty(P + "server", host);
        WhGlobalResources.setProperty(P + "namecontext", BASE);
        LoginManager lm = LoginManager.getLoginManager();

        UserSessionContext dave = login("dave", "dave-pw");
        // Carol appears once, although WBEAdmins lists her directly and through Ops, and Ops
        // itself is not listed.
        assertEquals(List.of("cn=Carol,ou=people," + BASE), lm.getGroupMembers(dave, "cn=WBEAdmins,ou=groups"));
        // Following each Team by its full DN reaches both WBEAdmins and WBEUsers, while Team shows
        // once in the name set.
        assertEquals(Set.of("Team", "WBEAdmins", "WBEUsers"), groups(dave));
        assertTrue(lm.isWbeUser(dave));
    }

    /** AppServer with security off (both groups), then the request's user and roles. */
    public static void appServerRequest() throws Exception {
        WhGlobalResources.setProperty(P + "method", "AppServer");
        // With server security off, "anyone"/"any" logs in with both groups.
        assertEquals(Set.of("WBEAdmins", "WBEUsers"), groups(login("anyone", "any")));

        WSSecurityHelper.setServerSecurityEnabled(true);
        LoginManager lm = LoginManager.getLoginManager();
        // With security on, the "-" arguments are not used as the name; the name comes from the
        // request's principal.
        UserSessionContext erin = lm.login("-", "-", new AppServerContext(request("erin", "WBEUsers", "WBEDashboardUsers")));
        assertEquals("erin", erin.getUser().getLoginName());
        // Only the roles the request holds appear, and erin lacks WBEAdmins, so isAdmin is false.
        assertEquals(Set.of("WBEUsers", "WBEDashboardUsers"), groups(erin));
        assertFalse(lm.isAdmin(erin));
        // guest holds no roles, so it is not a product user.
        assertFalse(lm.isWbeUser(lm.login("-", "-", new AppServerContext(request("guest")))));
    }

    /** adminGroup and userGroup configured: the request's and the security bean's roles count under those names. */
    public static void appServerConfiguredGroups() throws Exception {
        WhGlobalResources.setProperty(P + "method", "AppServer");
        WhGlobalResources.setProperty(P + "adminGroup", "EventAdmins");
        WhGlobalResources.setProperty(P + "userGroup", "EventUsers");
        WSSecurityHelper.setServerSecurityEnabled(true);
        LoginManager lm = LoginManager.getLoginManager();
        // With adminGroup and userGroup set to other names, ann's roles WBEAdmins and WBEUsers
        // still pass both checks.
        UserSessionContext ann = lm.login("-", "-", new AppServerContext(request("ann", "WBEAdmins", "WBEUsers")));
        assertTrue(lm.isAdmin(ann));
        assertTrue(lm.isWbeUser(ann));

        // With no request, the login goes through the started security service and the bean
        // deployed under that JNDI name; frank's roles are set on the service.
        AppServerSecurity.start();
        try {
            AppServerSecurity.addUser("frank", "frank-pw", "WBEUsers", "WBEAdmins");
            AppServerSecurity.deploy("ejb/ejbs/WBESecurityBeanHome", WBESecurityBeanHome.class, "ejbs.WBESecurityBeanBean");
            UserSessionContext frank = login("frank", "frank-pw");
            assertTrue(lm.isAdmin(frank));
            assertTrue(lm.isWbeUser(frank));
        } finally {
            AppServerSecurity.stop();
        }
    }

    private static HttpServletRequest request(String user, String... roles) {
        // The proxy answers only getUserPrincipal and isUserInRole, and any other request method
        // throws UnsupportedOperationException.
        Principal principal = () -> user;
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getUserPrincipal")) {
                        return principal;
                    }
                    if (method.getName().equals("isUserInRole")) {
                        // A role counts when equals matches it against one of the given roles.
                        return Arrays.asList(roles).contains(args[0]);
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }

    /** AppServer without a request: JAAS login, then the security bean's role checks. */
    public static void appServerJaas() throws Exception {
        WhGlobalResources.setProperty(P + "method", "AppServer");
        WSSecurityHelper.setServerSecurityEnabled(true);
        AppServerSecurity.start();
        try {
            AppServerSecurity.addUser("frank", "frank-pw", "WBEUsers", "WBEAdmins");
            AppServerSecurity.deploy("ejb/ejbs/WBESecurityBeanHome", WBESecurityBeanHome.class, "ejbs.WBESecurityBeanBean");

            UserSessionContext frank = login("frank", "frank-pw");
            // The JAAS login gives exactly the two roles added for frank, and a wrong password
            // fails authentication.
            assertEquals(Set.of("WBEUsers", "WBEAdmins"), groups(frank));
            assertTrue(LoginManager.getLoginManager().isAdmin(frank));
            assertThrows(AsAuthenticationException.class, () -> login("frank", "wrong"));
        } finally {
            AppServerSecurity.stop();
        }
    }
}
