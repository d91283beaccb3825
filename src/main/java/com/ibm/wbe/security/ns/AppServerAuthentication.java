package com.ibm.wbe.security.ns;

import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.model.AsAuthenticationException;
import com.ibm.wbe.security.IGroup;
import com.ibm.wbe.security.ISecurityHandler;
import com.ibm.wbe.security.IUser;
import com.ibm.wbe.security.LoginContext;
import com.ibm.websphere.security.WSSecurityHelper;
import com.ibm.websphere.security.auth.WSSubject;

import ejbs.WBESecurityBean;
import ejbs.WBESecurityBeanHome;

import java.io.IOException;
import java.security.AccessController;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Plugin to support authentication to WBE through the application server.
 * 
 */
public class AppServerAuthentication implements ISecurityHandler {
    private static final Logger m_logger = Logger.getLogger(
            AppServerAuthentication.class.getName(), "com.ibm.wbe.security.messages");

    /**
     * {@inheritDoc}
     */
    public void authenticate(IUser iusr, LoginContext lc) throws AsAuthenticationException {
        Log.trace(m_logger, "App server based authentication started");
        try {
            // With server security disabled, no credentials are checked and every user gets both
            // the admin and the user group names.
            if (!WSSecurityHelper.isServerSecurityEnabled()) {
                Log.trace(m_logger, "Application security is disabled - no login required");
                // if security is disabled in the app server, add the user to the admin
                // and user groups by default. 
                Vector<String> groups = new Vector<String>();
                groups.add(WhSecurityMgr.getAdminGroupName());
                groups.add(WhSecurityMgr.getUserGroupName());
                iusr.setGroupList(groups);
                
            } else if (lc != null && lc instanceof AppServerContext) {
                // Only an AppServerContext carries the request. Any other LoginContext, or null,
                // falls through to the JAAS login.
                Log.trace(m_logger, "App server context provided; use to perform login");
                performAppSrvContextLogin(iusr, lc);
                
            } else {
                Log.trace(m_logger, "App server context not provided; attempt JAAS login");
                performJAASLogin(iusr);
            }
            
            Vector<String> groups = iusr.getGroupList();
            for (String group : groups) {
                Log.trace(m_logger, "User is in group: " + group);
            }
            Log.info(m_logger, "BEER_USER_AUTHENTICATED", new Object[] {iusr.getLoginName()});
            
        } catch (Exception e) {
            // Every failure, including a rejected JAAS login or a failed EJB lookup, reaches the
            // caller as an AsAuthenticationException wrapping the cause.
            Log.info(m_logger, "BEER_USER_AUTH_FAILED");
            FFDC.processException(e, AppServerAuthentication.class.getName(), "probe1", this);
            throw new AsAuthenticationException(e);
        }
    }
    
    /**
     * Attempts to detect the user's group memberships based on the username of the user
     * and the use of the APIs on the AppServerContext.
     * @param iusr the user
     * @param lc the login context, should be an instance of AppServerContext
     */
    private void performAppSrvContextLogin(IUser iusr, LoginContext lc) {
        AppServerContext appSrvCtx = (AppServerContext) lc;
        
        // The identity comes from the request, not from the name and password in iusr. With no
        // authenticated principal, the login name becomes the empty string.
        Principal userName = appSrvCtx.getReq().getUserPrincipal();
        String appSrvUsername = "";
        if (userName != null) {
            appSrvUsername = userName.getName();
        }
        iusr.setLoginName(appSrvUsername);
        Log.trace(m_logger, "User principal provided by application server", 
                                   new Object[] {appSrvUsername});

        // verify the user is in the roles.
        boolean isUser = appSrvCtx.getReq().isUserInRole("WBEUsers");
        boolean isAdmin = appSrvCtx.getReq().isUserInRole("WBEAdmins");
        boolean isDBUser = appSrvCtx.getReq().isUserInRole("WBEDashboardUsers");
        
        // add them to group list according to their role
        Vector<String> groups = new Vector<String>();
        // The user and admin roles give the configured group names, added in a fixed order. A user
        // in no role ends up with an empty list rather than an error.
        if (isUser) {
            groups.add(WhSecurityMgr.getUserGroupName());
        }
        if (isAdmin) {
            groups.add(WhSecurityMgr.getAdminGroupName());
        }
        if (isDBUser) {
            groups.add("WBEDashboardUsers");
        }
        
        iusr.setGroupList(groups);
    }

    /**
     * Invoked if there was no context provided for the login; performs a login using JAAS
     * @param iusr the user
     * @throws Exception
     */
    private void performJAASLogin(IUser iusr) throws Exception {
        // "WSLogin" names the JAAS login configuration entry. The callback handler answers its
        // prompts from iusr.
        javax.security.auth.login.LoginContext lc = new javax.security.auth.login.LoginContext(
        		"WSLogin",
        		new WBECallBackHandler(iusr));

        Log.trace(m_logger, "Performing programmatic login");
        
        // the login() method returns without error if the login was successful,
        // otherwise it throws an exception
        lc.login();  
        Log.trace(m_logger, "Progammatic login successful, user principal provided by app server",
                                   new Object[] {iusr.getLoginName()});

        Context ic = new InitialContext();
        Object ejbHome = ic.lookup("ejb/ejbs/WBESecurityBeanHome");
        final WBESecurityBeanHome securityBeanHome = (WBESecurityBeanHome)PortableRemoteObject.narrow(ejbHome, WBESecurityBeanHome.class);
        final WBESecurityBean securityBean = securityBeanHome.create();
        // iusr, lc and securityBean are captured by the anonymous classes, so they must stay
        // effectively final.
        PrivilegedAction<Object> checkRoles = new PrivilegedAction<Object>() {
			public Object run() {
				discoverRolesUsingEJB(iusr, securityBean);
				return null;
			}
        };
        
	    // The role checks run under WSSubject.doAs with the freshly authenticated subject, so the
	    // EJB sees the logged-in user rather than the caller's identity. doPrivileged runs this
	    // with this code's own permissions instead of those of its callers.
	    AccessController.doPrivileged(new PrivilegedAction<Object>() {
			public Object run() {
				Subject authenticatedSubject = lc.getSubject();
				WSSubject.doAs(authenticatedSubject, checkRoles);
				return null;
			}
		});
    }
    
    /**
     * Discovers group membership information of the user by invoking the security EJB.
     * Any roles that have been configured for WBE will be detected by this method
     */
    private void discoverRolesUsingEJB(IUser iusr, WBESecurityBean securityBean) {

		Vector<String> groups = new Vector<String>();

        // Each role is checked on its own. An exception from a check only drops that role and is
        // logged, so the later checks still run.
        try {
            securityBean.checkRoleWBEUser();
            groups.add(WhSecurityMgr.getUserGroupName());
        } catch (Exception e) {
            Log.warning(m_logger, "BEER_APPSRV_ROLE_CHECK_WARN", 
                        new Object[] {e});
        }
        
        try {
            securityBean.checkRoleWBEAdmin();
            groups.add(WhSecurityMgr.getAdminGroupName());
        } catch (Exception e) {
            Log.warning(m_logger, "BEER_APPSRV_ROLE_CHECK_WARN", 
                        new Object[] {e});
        }

        try {
            securityBean.checkRoleWBEDashboardUser();
            groups.add("WBEDashboardUsers");
        } catch (Exception e) {
            Log.warning(m_logger, "BEER_APPSRV_ROLE_CHECK_WARN", 
                                        new Object[] {e});
        }        

        // This replaces any earlier group list. A user holding none of the roles still
        // authenticates, just with no groups.
        iusr.setGroupList(groups);
    }

    private final class WBECallBackHandler implements CallbackHandler {
        private final IUser iusr;

        /**
         * Constructor
         * @param iusr the user, used to provide callback information if information
         * is requested, such as the password
         */
        private WBECallBackHandler(IUser iusr) {
            this.iusr = iusr;
        }

        public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
            Log.trace(m_logger, "CallbackHandler.handle() invoked");
            Log.trace(m_logger, "callbacks size = " + callbacks.length);
            for (int i = 0; i < callbacks.length; i++) {
                Callback cb = callbacks[i];

                Log.trace(m_logger, "Processing callback: " + cb.toString());
                if (callbacks[i] instanceof TextOutputCallback) {
                    // display the message according to the specified type
                    TextOutputCallback toc = (TextOutputCallback) callbacks[i];
                    switch (toc.getMessageType()) {
                    case TextOutputCallback.INFORMATION:
                        Log.info(m_logger, "BEER_APPSRV_CALLBACK_INFO", new Object[] { toc.getMessage() });
                        break;
                    case TextOutputCallback.WARNING:
                        Log.warning(m_logger, "BEER_APPSRV_CALLBACK_WARN", new Object[] { toc.getMessage() });
                        break;
                    case TextOutputCallback.ERROR:
                        Log.severe(m_logger, "BEER_APPSRV_CALLBACK_ERROR", new Object[] { toc.getMessage() });
                        break;
                    default:
                        Log.trace(m_logger, "Unsupported message type: " + toc.getMessageType());
                    }
                    
                } else if (callbacks[i] instanceof NameCallback) {
                    // supply the user's login name
                    NameCallback nc = (NameCallback) callbacks[i];
                    nc.setName(iusr.getLoginName());
                    
                } else if (callbacks[i] instanceof PasswordCallback) {
                    // supply the user's password
                    PasswordCallback pc = (PasswordCallback) callbacks[i];
                    // The user's password must be non-null when the login module asks for it.
                    pc.setPassword(iusr.getPassword().toCharArray());
                    
                } else {
                    // Unknown callbacks are skipped rather than rejected with
                    // UnsupportedCallbackException, so the login module goes on without them.
                    Log.trace(m_logger, "Unsupported callback type, ignoring");
                }
            }
        }
    }

    /**
     * Not supported
     * @param iusr
     * @param groupName
     */
    public Vector<String> getGroupMembers( IUser iusr, String groupName ) {
        // This handler offers no group listing, so callers using app server authentication must
        // not rely on these methods.
        throw new UnsupportedOperationException(Log.format(m_logger, "BEER_METHOD_NOT_IMPLEMENTED_ERROR"));
    }

    /**
     * Not supported
     * @param iusr
     * @param groupName
     * @param filter
     */
    public Vector<String> getGroupMembers( IUser iusr, String groupName, String filter ) {
        throw new UnsupportedOperationException(Log.format(m_logger, "BEER_METHOD_NOT_IMPLEMENTED_ERROR"));
    }

    /**
     * Not supported
     * @param iusr
     * @param filter
     */
    public HashMap<String,IGroup> getGroups( IUser iusr, String filter ) {
        throw new UnsupportedOperationException(Log.format(m_logger, "BEER_METHOD_NOT_IMPLEMENTED_ERROR"));
    }
}
