/*
 * Stand-in for the application server's sign-in (the JAAS entry "WSLogin" over its user registry),
 * naming service and session bean container: a plain stand-in that lets the code run outside the
 * server. Not in the server's API: the server reads users, roles and beans from its configuration
 * and deployed applications; here start(), addUser() and deploy() set them.
 */
package com.ibm.websphere.standin;

import com.sun.security.auth.UserPrincipal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.AccessController;
import java.security.Principal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * The server's security services for one JVM.
 */
public final class AppServerSecurity {

    /** The JAAS entry of the server's sign-in. */
    public static final String LOGIN_ENTRY = "WSLogin";

    private static final Map<String, String> PASSWORDS = new ConcurrentHashMap<String, String>();
    private static final Map<String, Set<String>> ROLES = new ConcurrentHashMap<String, Set<String>>();
    private static final Map<String, Object> BOUND = new ConcurrentHashMap<String, Object>();

    private static Configuration s_oldConfiguration;
    private static String s_oldFactory;

    private AppServerSecurity() {
    }

    /**
     * Makes the sign-in the JVM's JAAS configuration and the naming service its initial context
     * factory, and forgets users and beans of an earlier start.
     */
    public static synchronized void start() {
        PASSWORDS.clear();
        ROLES.clear();
        BOUND.clear();
        try {
            s_oldConfiguration = Configuration.getConfiguration();
        } catch (SecurityException none) {
            s_oldConfiguration = null;
        }
        Configuration.setConfiguration(new Configuration() {
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                if (!LOGIN_ENTRY.equals(name)) {
                    return s_oldConfiguration == null ? null : s_oldConfiguration.getAppConfigurationEntry(name);
                }
                return new AppConfigurationEntry[] {new AppConfigurationEntry(SignIn.class.getName(),
                        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, new Hashtable<String, Object>())};
            }
        });
        s_oldFactory = System.getProperty(Context.INITIAL_CONTEXT_FACTORY);
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Naming.class.getName());
    }

    /**
     * Puts back the JAAS configuration and initial context factory that start() replaced.
     */
    public static synchronized void stop() {
        Configuration.setConfiguration(s_oldConfiguration);
        if (s_oldFactory == null) {
            System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        } else {
            System.setProperty(Context.INITIAL_CONTEXT_FACTORY, s_oldFactory);
        }
        BOUND.clear();
    }

    /**
     * Adds a user to the registry, mapped to the given security roles.
     */
    public static void addUser(String name, String password, String... roles) {
        PASSWORDS.put(name, password);
        ROLES.put(name, new HashSet<String>(Arrays.asList(roles)));
    }

    /**
     * Deploys a stateless session bean: binds under jndiName a home of the given interface whose
     * create() makes an instance of beanClassName, hands it its session context, calls ejbCreate()
     * and returns a remote object of create's return type that calls the bean's methods.
     */
    public static void deploy(String jndiName, Class<?> homeInterface, String beanClassName) {
        Object home = Proxy.newProxyInstance(homeInterface.getClassLoader(), new Class<?>[] {homeInterface},
                (proxy, method, args) -> {
                    if (!method.getName().equals("create")) {
                        throw new UnsupportedOperationException(method.getName());
                    }
                    ClassLoader loader = homeInterface.getClassLoader();
                    Object bean = Class.forName(beanClassName, true, loader).getConstructor().newInstance();
                    invoke(bean, "setSessionContext", new Class<?>[] {javax.ejb.SessionContext.class}, new Object[] {sessionContext()});
                    invoke(bean, "ejbCreate", new Class<?>[0], new Object[0]);
                    Class<?> remote = method.getReturnType();
                    return Proxy.newProxyInstance(remote.getClassLoader(), new Class<?>[] {remote},
                            (p, m, a) -> invoke(bean, m.getName(), m.getParameterTypes(), a));
                });
        BOUND.put(jndiName, home);
    }

    private static Object invoke(Object bean, String name, Class<?>[] types, Object[] args) throws Throwable {
        Method method;
        try {
            method = bean.getClass().getMethod(name, types);
        } catch (NoSuchMethodException e) {
            throw new UnsupportedOperationException(name);
        }
        try {
            return method.invoke(bean, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * The container's context of a session bean: the caller is the user of the subject the
     * current code runs as (WSSubject.doAs), and its roles are the user's roles in the registry.
     */
    private static javax.ejb.SessionContext sessionContext() {
        return (javax.ejb.SessionContext) Proxy.newProxyInstance(AppServerSecurity.class.getClassLoader(),
                new Class<?>[] {javax.ejb.SessionContext.class}, (proxy, method, args) -> {
                    if (method.getName().equals("isCallerInRole") && args[0] instanceof String) {
                        Principal caller = caller();
                        Set<String> roles = caller == null ? null : ROLES.get(caller.getName());
                        return roles != null && roles.contains(args[0]);
                    }
                    throw new IllegalStateException(method.getName());
                });
    }

    @SuppressWarnings("removal")
    private static Principal caller() {
        Subject subject = Subject.getSubject(AccessController.getContext());
        if (subject == null) {
            return null;
        }
        Set<UserPrincipal> users = subject.getPrincipals(UserPrincipal.class);
        return users.isEmpty() ? null : users.iterator().next();
    }

    /**
     * The login module of "WSLogin": asks for name and password and accepts them when the registry
     * holds that user with that password; the subject then carries the user as principal.
     */
    public static final class SignIn implements LoginModule {
        private Subject m_subject;
        private CallbackHandler m_handler;
        private UserPrincipal m_user;

        public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> sharedState, Map<String, ?> options) {
            m_subject = subject;
            m_handler = handler;
        }

        public boolean login() throws LoginException {
            NameCallback name = new NameCallback("user: ");
            PasswordCallback password = new PasswordCallback("password: ", false);
            try {
                m_handler.handle(new Callback[] {name, password});
            } catch (Exception e) {
                throw (LoginException) new LoginException(e.toString()).initCause(e);
            }
            String expected = name.getName() == null ? null : PASSWORDS.get(name.getName());
            char[] given = password.getPassword();
            password.clearPassword();
            if (expected == null || given == null || !expected.equals(new String(given))) {
                throw new FailedLoginException("Invalid user name or password");
            }
            m_user = new UserPrincipal(name.getName());
            return true;
        }

        public boolean commit() {
            m_subject.getPrincipals().add(m_user);
            return true;
        }

        public boolean abort() {
            m_user = null;
            return true;
        }

        public boolean logout() {
            m_subject.getPrincipals().remove(m_user);
            return true;
        }
    }

    /**
     * The naming service: an initial context whose lookup answers what deploy() bound.
     */
    public static final class Naming implements InitialContextFactory {
        public Context getInitialContext(Hashtable<?, ?> environment) {
            return (Context) Proxy.newProxyInstance(Naming.class.getClassLoader(), new Class<?>[] {Context.class},
                    (proxy, method, args) -> {
                        if (!method.getName().equals("lookup") || !(args[0] instanceof String)) {
                            throw new OperationNotSupportedException(method.getName());
                        }
                        Object bound = BOUND.get(args[0]);
                        if (bound == null) {
                            throw new NameNotFoundException((String) args[0]);
                        }
                        return bound;
                    });
        }
    }
}
