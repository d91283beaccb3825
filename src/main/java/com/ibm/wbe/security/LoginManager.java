package com.ibm.wbe.security;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.model.AsAuthenticationException;
import com.ibm.wbe.security.ns.WhSecurityMgr;
import com.ibm.wbe.session.UserSessionContext;
import com.ibm.wbe.utils.WhGlobalResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Process-wide singleton holding every session keyed by cookie. Login adds entries, and logout and
 * the timeout sweep remove them.
 */
public class LoginManager
{
    private static final String MSGID_PREFIX = "SECURITY_LOGINMANAGER_";
    private static final long DEFAULT_SESSION_TIMEOUT = 30 * 60 * 1000; // 30 * 60 * 1000ms = 30 minutes

    /**
     * Static, so shared by every instance. ConcurrentHashMap lets request threads get and put
     * without an outer lock, and it rejects null keys.
     */
    private static final ConcurrentHashMap<String, UserSessionContext> m_sessionTable = new ConcurrentHashMap<String, UserSessionContext>();

    private static final Logger m_logger = Logger.getLogger(LoginManager.class.getName(), "com.ibm.wbe.server.runtime.messages");
    private static final Logger enterpriseLogger = Logger.getLogger(LoginManager.class.getName() + "_", "com.ibm.wbe.enterprise.enterprise");

    private long m_timeout = DEFAULT_SESSION_TIMEOUT;

    /**
     * One-byte array used only as the monitor for getLoginManager.
     */
    static private byte[] classLock = new byte[1];
    /**
     * Volatile so the double-checked lazy creation publishes a fully constructed instance.
     */
    private static volatile LoginManager m_lm;

    protected LoginManager()
    {
            // The property is in seconds, so "900" gives 900000 ms, or 15 minutes. A missing,
            // empty or non-numeric value keeps the 30-minute default; zero and negative values are
            // taken as they are.
            String strTimeout = WhGlobalResources.getProperty("as.director.ui.sessionTimeout");
        if (strTimeout != null && strTimeout.length() > 0 )
        {
            try
            {
                m_timeout = Long.parseLong(strTimeout) * 1000; //input is in seconds, so convert to msec
            }
            catch (NumberFormatException nfe)
            {
                m_timeout = DEFAULT_SESSION_TIMEOUT;
            }
        }
    }

    /**
     * Return corresponding enum to indicate in which mode security
     * is being enforced. Depending on the defined security mode the
     * corresponding way to retrieve users/roles is used
     * @return the current authentication mode
     */
    public WhSecurityMgr.AuthenticationMode getAuthenticationMode(){
    	return WhSecurityMgr.getAuthenticationMode();
    }

    public HashMap<String, IGroup> listGroups(UserSessionContext uctx) throws AsException 
    {
        WhSecurityMgr sm = new WhSecurityMgr(uctx);
        return sm.listGroups();
    }

    /**
     * Synchronized on this instance, unlike listGroups, so concurrent calls run one at a time.
     */
    public synchronized Vector<String> getGroupMembers( UserSessionContext uctx, String group ) throws AsException
    {
        WhSecurityMgr sm = new WhSecurityMgr(uctx);
        return sm.getGroupMembers( group );
    }

    // Keep all sessions in a table...

    /**
     * Returns <code>ConcurrentHashMap</code> containing all session contexts.
     * @return ConcurrentHashMap<UserSessionContext>
     */
    public ConcurrentHashMap<String, UserSessionContext> getSessionContexts()
    {
        // Returns the live table, not a copy. Entries removed through it skip the logout cleanup.
        return m_sessionTable;
    }

    /**
     * Gets provisional session for the given user.
     * @param userName
     * @return UserSessionContext
     * @throws AsException
     */
    public UserSessionContext getProvisionalSession(String userName)
            throws AsException
    {
        UserSessionContext uctx = null;

        WhSecurityMgr sm = new WhSecurityMgr();
        Log.info(m_logger, MessageConstants.BEER2613I, new Object[]{userName});
        uctx = sm.getProvisionalSession( userName );
        if (uctx == null)
        {
            throw new AsException( Log.format( m_logger, MessageConstants.BEER2614E));
        }

        // Stored under its cookie while still provisional, so isLoggedIn reports false until
        // loginProvisionalSession upgrades it.
        m_sessionTable.put(uctx.getCookie(), uctx);

        return uctx;
    }

    /**
     * Upgrades the provisional session with the given cookie
     * @param password
     * @param cookie
     * @param lc
     * @return UserSessionContext
     * @throws AsException
     */
    public UserSessionContext loginProvisionalSession(String password,
            String cookie, LoginContext lc)
            throws AsException 
    {
        // Only an existing provisional session can be upgraded. An unknown cookie and an already
        // full session both fail with AsAuthenticationException.
        UserSessionContext uctx = getUserContext( cookie );
        if (uctx == null)
        {
            throw new AsAuthenticationException( Log.format( m_logger, MessageConstants.BEER2615E));
        }
        if (!uctx.isProvisional())
        {
            throw new AsAuthenticationException( Log.format( m_logger, MessageConstants.BEER2616E));
        }
        Log.info(m_logger, MessageConstants.BEER2617I, new Object[]{uctx.getUser().getLoginName()});

        WhSecurityMgr sm = new WhSecurityMgr( uctx );
        uctx = sm.authenticateProvisionalSession(password, lc);
        String[] args = new String[1];
        args[0] = uctx.getUser().getLoginName();
        String msg = Log.format(enterpriseLogger, MSGID_PREFIX + "2", args);
        Log.trace(enterpriseLogger, msg );
        // Stored under the cookie of the returned context. If that cookie differs, the provisional
        // entry stays until logout or timeout.
        m_sessionTable.put(uctx.getCookie(), uctx);

        return uctx;
    }

    /**
     * Method used for logging in via client code
     * @param strUserName
     * @param strPassword
     * @param lc
     * @return UserSessionContext
     * @throws AsException
     */
    public UserSessionContext login(String strUserName, String strPassword, LoginContext lc)
            throws AsException 
    {
        UserSessionContext uctx = null;
        String[] args = new String[1];
        args[0] = strUserName;
        String msg = Log.format(enterpriseLogger, MSGID_PREFIX + "1", args);
        Log.trace(enterpriseLogger, msg );
        WhSecurityMgr sm = new WhSecurityMgr();

        // An authentication failure propagates from here, so nothing is added to the table.
        uctx = sm.authenticateUser(strUserName, strPassword, lc);
        args[0] = uctx.getUser().getLoginName();
        msg = Log.format(enterpriseLogger, MSGID_PREFIX + "2", args);
        Log.trace(enterpriseLogger, msg );

        m_sessionTable.put(uctx.getCookie(), uctx);


        return uctx;
    }

    /**
     * Method used for logging out of session via client code
     * @param strCookie
     * @throws AsException
     */
    public void logout(String strCookie) throws AsException 
    {
        // Removing first means that when two threads log out the same cookie, only one gets the
        // context and runs cleanup; the other receives AsSecurityException.
        UserSessionContext uctx = m_sessionTable.remove(strCookie);
        if (uctx != null) {
            String[] args = new String[1];
            args[0] = uctx.getUser().getLoginName();
            String msg = Log.format(enterpriseLogger, MSGID_PREFIX + "3", args);
            Log.trace(enterpriseLogger, msg );
            uctx.onCleanup(null);
        } else {
            String msg = Log.format(enterpriseLogger, MSGID_PREFIX + "5");
            throw new AsSecurityException(msg);
        }
    }
    
    /**
     * Method used internally for logging out of session context
     * @param ctx
     * @throws AsException
     */
    public void logout(UserSessionContext ctx) throws AsException
    {
    	// ctx must be non-null. The lookup goes by cookie, so a context already gone from the
    	// table makes this throw.
    	logout( ctx.getCookie() );
    }
    
    /**
     * Determines if there is a session context in the session map corresponding to a given cookie,
     * and the session is not in provisional state
     * @param strCookie
     * @return boolean indicating whether or not user is logged in
     */
    public boolean isLoggedIn( String strCookie ) 
    {
        UserSessionContext uctx = getUserContext( strCookie );
        return ( uctx != null && !uctx.isProvisional() );
    }

    /**
     * Determines if there is a session corresponding to a given UserSessionContext,
     * and the session is not in provisional state
     * @param uctx
     * @return boolean indicating whether or not user is logged in
     */
    public boolean isLoggedIn(UserSessionContext uctx) 
    {
        // Only a context whose cookie is still in the table counts. A null uctx throws
        // NullPointerException.
        UserSessionContext internalUctx = getUserContext( uctx.getCookie() );
        return ( internalUctx != null && !internalUctx.isProvisional() );
    }

    public boolean isAdmin(UserSessionContext uctx) 
    {
        // Checks the user of the stored context, not the one passed in.
        UserSessionContext internalUctx = getUserContext( uctx.getCookie() );

        if(internalUctx == null)
        {
            return false;
        }

        return WhSecurityMgr.isAdmin(internalUctx.getUser());
    }

    public boolean isWbeUser(UserSessionContext uctx)
    {
        UserSessionContext internalUctx = getUserContext( uctx.getCookie() );
        if(internalUctx == null)
        {
            return false;
        }

        return WhSecurityMgr.isAptsoftUser(internalUctx.getUser());
    }

    /**
     * Returns the UserSessionContext specified by the given cookie,
     * retrieved from  the session table
     * 
     * @return uctx - The UserSessionContext 
     * @param strCookie - The cookie specifying the UserSessionContext to retrieve
     *
     */
    public UserSessionContext getUserContext( String strCookie )
    {
        UserSessionContext uctx = null;
        // A null cookie returns null without a lookup, since the map rejects null keys.
        if( strCookie != null )
        {
            uctx = m_sessionTable.get( strCookie );
        }

        return uctx;
    }

    public boolean isSessionValid(UserSessionContext uctx) 
    {
        if(uctx == null)
        {
            return false;
        }

        // A context with a null cookie throws NullPointerException here.
        return m_sessionTable.containsKey(uctx.getCookie());
    }

    /**
     * Used to logout all user sessions that are timed out.
     * @throws AsException
     */
    public void timeoutSessions() throws AsException 
    {
        // Collects expired sessions first and logs them out afterwards, so the table is not
        // changed during iteration.
        ArrayList<UserSessionContext> expiredSessions = new ArrayList<UserSessionContext>();

        String msg = Log.format(enterpriseLogger, MSGID_PREFIX + "6");
        Log.trace(enterpriseLogger, msg );

        String[] args = new String[1];
        args[0] = String.valueOf(m_sessionTable.size());
        msg = Log.format(enterpriseLogger, MSGID_PREFIX + "7", args);
        Log.trace(enterpriseLogger, msg );

        // Excludes only other blocks synchronized on the table; the map's own put and remove do
        // not take this lock.
        synchronized(m_sessionTable)
        {
            Iterator ii = m_sessionTable.values().iterator();
            while( ii.hasNext() )
            {
                UserSessionContext uctx = (UserSessionContext)ii.next();
                if( uctx != null)
                {
                    // With the default timeout, a last activity 31 minutes ago gives 1860000 >
                    // 1800000 and expires. Exactly 30 minutes stays, because the test is strict.
                    long delta = (System.currentTimeMillis() - uctx.getLastActivityTime());
                    if( delta > m_timeout )
                    {
                        // Expire the session
                        expiredSessions.add( uctx );
                    }
                }
            }
        }

        if (expiredSessions.size() > 0) 
        {
            args[0] = String.valueOf(expiredSessions.size());
            msg = Log.format(enterpriseLogger, MSGID_PREFIX + "8", args);
            Log.trace(enterpriseLogger, msg );

            Iterator ii = expiredSessions.iterator();
            while( ii.hasNext() )
            {
                UserSessionContext uctx = (UserSessionContext)ii.next();
                // Sessions reporting invalid are only logged and stay in the table.
                if(uctx.isValid())
                {
                    try {
                        IUser user = uctx.getUser();
                        args[0] = user.getLoginName();
                        msg = Log.format(enterpriseLogger, MSGID_PREFIX + "4", args);
                        Log.trace(enterpriseLogger, msg );
                        // Throws AsSecurityException when the cookie was removed after collection.
                        // Catching only that subtype lets the sweep continue; any other
                        // AsException ends it.
                        logout(uctx);
                    } catch (com.ibm.wbe.security.AsSecurityException whse) {
                        //ignore but log
                        Log.trace(m_logger, "AsSecurityException thrown when logging out expired user session: {0}", new Object[]{whse});
                    }
                } else {
                    Log.info(m_logger, MessageConstants.BEER2618I);
                }
            }
        }
    }
    
    /**
     * Created lazily on first use; the second null check inside the lock stops two threads from
     * each creating an instance.
     */
    public static LoginManager getLoginManager()
    {
        if (m_lm == null)
        {
            synchronized (classLock)
            {
                if (m_lm == null)
                {
                    m_lm = new LoginManager();
                }
            }
        }
        return m_lm;
    }
}
