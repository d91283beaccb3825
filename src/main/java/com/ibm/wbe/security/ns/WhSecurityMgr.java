/*
 * Authenticates users and answers group questions through a handler picked by the authentication
 * method, which is read with the group names from global properties once at class load. Each
 * instance keeps one session context. getProvisionalSession or authenticateUser creates it, and
 * listGroups, isGroupMember, getGroupMembers and isAdmin() read its user, so one of the first two
 * must run before them. A provisional session becomes a full one only after
 * authenticateProvisionalSession checks the password and finds the user in the admin or user
 * group. The mode and group names are static and shared by every instance.
 */
package com.ibm.wbe.security.ns;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.db.AssetMap;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.model.AsAuthenticationException;
import com.ibm.wbe.security.IGroup;
import com.ibm.wbe.security.ISecurityHandler;
import com.ibm.wbe.security.ISecurityMgr;
import com.ibm.wbe.security.IUser;
import com.ibm.wbe.security.LoginContext;
import com.ibm.wbe.session.UserSessionContext;
import com.ibm.wbe.utils.WhGlobalResources;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/*
 * WhSecurityMgr is a Warehouse Server proxy interface to validate user and membership
 */
public class WhSecurityMgr implements
  ISecurityMgr
{

  /**
   * Message keys passed to Log.format and Log.info here are looked up in this logger's resource
   * bundle.
   */
  private final static java.util.logging.Logger m_logger = java.util.logging.Logger.getLogger(
	      WhSecurityMgr.class.getName(), "com.ibm.wbe.security.messages");

  /**
   * The "_" suffix gives this logger its own name, because java.util.logging refuses a second
   * bundle for a logger name that already has one.
   */
  private final static java.util.logging.Logger enterpriseLogger = java.util.logging.Logger.getLogger(
	      WhSecurityMgr.class.getName()+"_", "com.ibm.wbe.enterprise.enterprise");
	
  public static final String MSGID_PREFIX = "SECURITY_NS_WHSECURITYMGR_";
  
  /**
   * Each constant carries the text that the authentication method property must match, ignoring
   * case.
   */
  public enum AuthenticationMode {
	  ACTIVE_DIRECTORY("ActiveDirectory"),
	  STANDARD_LDAP("LDAP"),
	  DB("Database"),
	  NONE("None"),
	  APPLICATION_SERVER("AppServer");
	  
	  private final String m_stringValue;
	  
	  private AuthenticationMode(String stringValue) {
	    	m_stringValue = stringValue;	        
	  }

	    @Override
	    public String toString() {
	        return m_stringValue;
	    }
  }

  /** Default group names */
  public static final String DEFAULT_ADMIN_GROUP_NAME = "WBEAdmins";
  public static final String DEFAULT_DASHBOARD_GROUP_NAME = "WBEDashboardUsers";
  public static final String DEFAULT_GROUP = "WBEUsers";
  public static String adminGroupDetail = "Events Admin users group";
  public static String userGroupDetail  = "Events users group";

  /**
   * These statics are set only by loadProperties and are shared by all instances.
   * m_authenticationMode stays null when the configured method matches no constant.
   */
  private static String m_userGroup = null;
  private static String m_adminGroup = null;
  private static String m_securityMode = null;
  private static String m_securityProtocol = null;
  private static AuthenticationMode m_authenticationMode;
  private static String m_host = null;
  private static String m_defaultUserOU = null;

  private static final String INITCTX = "com.sun.jndi.ldap.LdapCtxFactory";

  private static final boolean m_debug = true;
  
  private static Vector<AssetMap> m_groups = null;

  private com.ibm.wbe.ns.INamespace m_ins = null;
  private UserSessionContext m_uctx  = null;

	private ISecurityHandler m_securityHandler = null;

  /**
   * Runs once per class load, so a property change has no effect on a class that is already
   * loaded.
   */
  static
  {
    loadProperties();
  }

  public WhSecurityMgr() throws AsException
  {
	// The handler follows the mode read at class load, so every instance uses the same kind of
	// handler. An unrecognised method leaves no mode, and no handler.
	if (m_authenticationMode == null)
	{
		throw new AsException(Log.format(m_logger, "BEER_UNRECOGNISED_AUTH_MODE_ERROR"));
	}
	switch(m_authenticationMode) {
		case NONE:
			m_securityHandler = new NoAuthentication();
			break;
		case DB:
			m_securityHandler = new DBAuthentication();
			break;
		case STANDARD_LDAP:
			m_securityHandler = new LDAPAuthentication();
			break;
		case ACTIVE_DIRECTORY:
			m_securityHandler = new ActiveDirectoryAuthentication();
			break;
		case APPLICATION_SERVER:
			m_securityHandler = new AppServerAuthentication();
			break;
	}
  }

  /**
   * The session given here replaces the null context left by the no-argument constructor, so
   * session-reading calls can run without a prior login.
   */
  public WhSecurityMgr(UserSessionContext uctx) throws AsException
  {
    this();
    m_uctx = uctx;
  }

  public WhSecurityMgr(UserSessionContext uctx, String locator) throws AsException
  {
    this();
    m_uctx = uctx;
  }



// --------------------------------------------------
//
// 	List Groups
//
// --------------------------------------------------
  public java.util.HashMap<String, IGroup> listGroups() throws AsException
  {
    // Provisional sessions have not passed authenticateProvisionalSession yet and may not list
    // groups. A null filter asks the handler for all groups.
    if ( m_uctx.isProvisional())
	{
	  throw new com.ibm.wbe.model.AsAuthenticationException(
		    Log.format(m_logger, "BEER_INVALID_SESSION_ERROR"));
	}
    return m_securityHandler.getGroups(m_uctx.getUser(), null);
  }
  
  public java.util.HashMap<String, IGroup> listGroups(IUser iuser, String Filter) 
	throws AsException
  {
    if ( m_uctx.isProvisional())
	{
	  throw new com.ibm.wbe.model.AsAuthenticationException(
		    Log.format(m_logger, "BEER_INVALID_SESSION_ERROR"));
	}
    return m_securityHandler.getGroups(m_uctx.getUser(), Filter);
  }

  public boolean isAllowed(String strResource, String strOperation)
    throws AsException, com.ibm.wbe.utils.ItemNotFoundException
  {
    throw new AsException(Log.format(m_logger, "BEER_METHOD_NOT_IMPLEMENTED_ERROR"));
  }

  public boolean isGroupMember(String strMember, String strGroup)
    throws AsException, com.ibm.wbe.utils.ItemNotFoundException
  {
    if (strMember == null) throw new NullPointerException(Log.format(m_logger, "BEER_MEMBER_NULL_ERROR"));
    if (strGroup == null) throw new NullPointerException(Log.format(m_logger, "BEER_GROUP_NULL_ERROR"));

    // Matching is an exact, case-sensitive String.equals. A null result from the handler counts as
    // no members.
    Vector<String> groupMembers = m_securityHandler.getGroupMembers(m_uctx.getUser(), strGroup);
	
	if (groupMembers != null)
	{
		Iterator<String> it = groupMembers.iterator();
		
		while( it.hasNext() )
		{
			String groupMember = it.next();

			// If group has an Everyone Group on it, ret true.
			if ( groupMember.equals("*") )
			{
				return true;
		    }
			
			// If member in the Group, ret true
			if ( groupMember.equals(strMember) )
			{
				return true;
			}
		}
	}
	return false;
  }

  // --------------------------------------------------
  //
// 	Get Group Members
//
// --------------------------------------------------
  public synchronized Vector<String> getGroupMembers (String group)  throws AsException
  {
	if (group == null)  throw new NullPointerException(
		    Log.format(m_logger, "BEER_GROUP_NULL_ERROR"));

	return m_securityHandler.getGroupMembers(m_uctx.getUser(), group);
  }


  public synchronized UserSessionContext getProvisionalSession(String userName)
  {

    // An empty or null name gives no session, and m_uctx keeps its earlier value.
    if (userName == null || (userName.length() == 0 ))
    {
      userName = "Provisional - NO UserID given";
      return null;
    }

    IUser iusr = new UserImpl();
    iusr.setLoginName(userName.trim());

    // The session is flagged provisional and holds only the trimmed login name.
    // authenticateProvisionalSession later reads this same m_uctx.
    m_uctx = new UserSessionContext(iusr, true);

    return m_uctx;
  }

  public synchronized UserSessionContext authenticateProvisionalSession(String password, LoginContext lc) throws AsAuthenticationException, com.ibm.wbe.common.AsException, com.ibm.wbe.utils.ItemNotFoundException
  {
    if (password == null || password.length() < 1)
    {
      String errStr = Log.format(enterpriseLogger, MSGID_PREFIX+"6");
      throw new AsAuthenticationException( errStr );
    }

    // Relies on getProvisionalSession having set m_uctx. With a null context this line throws
    // NullPointerException.
    IUser iusr = m_uctx.getUser();
    iusr.setPassword(password);

    // do autentication here
	  m_securityHandler.authenticate(iusr, lc);

    // The user must be in the admin group or, unless the mode is NONE, the configured user group.
    // Otherwise the session stays provisional.
    if ( !(isAdmin(iusr)) && !(isAptsoftUser(iusr)))
    {
      throw new AsAuthenticationException(Log.format(m_logger, "BEER_USER_ACCESS_DENIED_ERROR",new Object[] {iusr.getLoginName()}));
    }
    m_uctx.setProvisional(false);

    // When a namespace is set, it is stored in the session under the key "wh.ns.namespace".
    if (m_ins != null) m_uctx.put("wh.ns.namespace", m_ins);

    return m_uctx;
  }

  public synchronized UserSessionContext authenticateUser(String userName, String password, LoginContext lc) throws AsAuthenticationException, com.ibm.wbe.common.AsException,
  com.ibm.wbe.utils.ItemNotFoundException
  {
    // Both fields must be non-empty. The name is checked before trimming, so a name of only spaces
    // passes here.
    if (userName == null || userName.length() < 1 || password == null || password.length() < 1)
    {
      String errStr = Log.format(enterpriseLogger, MSGID_PREFIX+"6");
      throw new AsAuthenticationException( errStr );
    }

    IUser iusr = new UserImpl();
    iusr.setLoginName(userName.trim());
    iusr.setPassword(password);

    // authenticate user here
    m_securityHandler.authenticate(iusr, lc);
    // Unlike the provisional path, no group check runs. Any user the handler accepts gets a full,
    // non-provisional session.
    m_uctx = new UserSessionContext(iusr);

    if (m_ins != null) 
    {
    	m_uctx.put("wh.ns.namespace", m_ins);
    }

    return m_uctx;
  }
 
  public synchronized UserSessionContext authenticateAdmin(String userName, String password, LoginContext lc) throws AsAuthenticationException, com.ibm.wbe.common.AsException,
  com.ibm.wbe.utils.ItemNotFoundException
  {
    	// authenticateUser replaces m_uctx, and isAdmin() then reads the user stored in it. On
    	// failure that new session is still left in m_uctx.
    	authenticateUser(userName, password, lc);
    	if (isAdmin() == false)
     	{
        	throw new AsAuthenticationException(
          		Log.format(m_logger, "BEER_USER_NOT_ADMIN_ERROR"));
      	}

    	return m_uctx;
  }

  protected static void loadProperties() 
  {

    m_host = WhGlobalResources.getProperty("as.director.common.authentication.server");

	// A missing property falls back to "None", which gives NONE mode.
	String authMode = WhGlobalResources.getProperty("as.director.common.authentication.method", "None");
	
	// Matching uses each constant's toString text. For example "ldap" selects STANDARD_LDAP, and
	// "AppServer" selects APPLICATION_SERVER.
	if( authMode.equalsIgnoreCase(AuthenticationMode.NONE.toString()) )
	{
		m_authenticationMode = AuthenticationMode.NONE;
	}
    else if( authMode.equalsIgnoreCase(AuthenticationMode.STANDARD_LDAP.toString()) )
	{
    	m_authenticationMode = AuthenticationMode.STANDARD_LDAP;
    }
    else if( authMode.equalsIgnoreCase(AuthenticationMode.ACTIVE_DIRECTORY.toString()) )
    {
    	m_authenticationMode = AuthenticationMode.ACTIVE_DIRECTORY;
    }
    else if( authMode.equalsIgnoreCase(AuthenticationMode.DB.toString()) )
	{
    	m_authenticationMode = AuthenticationMode.DB;
	}
	else if( authMode.equalsIgnoreCase(AuthenticationMode.APPLICATION_SERVER.toString()) )
	{
		m_authenticationMode = AuthenticationMode.APPLICATION_SERVER;
	}
    else {
    	Log.severe(m_logger, "BEER_UNRECOGNISED_AUTH_MODE_ERROR");
    }
    
    // String.valueOf turns a null mode into the text "null" for this log line.
    Log.info(m_logger, "BEER_AUTHENTICATION_MODE", new Object[]{String.valueOf(m_authenticationMode) });
    
    // The group names fall back to DEFAULT_GROUP and DEFAULT_ADMIN_GROUP_NAME when unset.
    m_userGroup = WhGlobalResources.getProperty("as.director.common.authentication.userGroup", DEFAULT_GROUP);
    m_adminGroup = WhGlobalResources.getProperty("as.director.common.authentication.adminGroup", DEFAULT_ADMIN_GROUP_NAME);
    m_securityMode = WhGlobalResources.getProperty("as.director.common.authentication.security.method", "simple");
    m_securityProtocol = WhGlobalResources.getProperty("as.director.common.authentication.security.protocol", "");
    m_defaultUserOU = WhGlobalResources.getProperty("as.director.common.authentication.user.ou", "");

    Log.info(m_logger, "BEER_WBE_USER_GROUP", new Object[]{m_userGroup });
    Log.info(m_logger, "BEER_WBE_ADMIN_GROUP", new Object[]{m_adminGroup });
  }
  public boolean isAdmin()
  {
    return isAdmin(m_uctx.getUser());
  }

  /**
   * Returns null when the configured method was not recognised.
   */
  public final static AuthenticationMode getAuthenticationMode()
  {
    return m_authenticationMode;
  }
  
  public static boolean isAdmin(IUser iusr)
  {
    // A null user or a null group list means not admin. Otherwise the list must hold the
    // configured admin group name, compared with equals.
    if ( iusr == null) return false;
	
    Vector groupList = iusr.getGroupList();
    if ( groupList == null) return false;
    
    return ( groupList.contains(m_adminGroup));
  }

  public static boolean isAptsoftUser(IUser iusr)
  {
    // In NONE mode every user counts as a member, whatever their group list holds.
    if (m_authenticationMode == AuthenticationMode.NONE)
    {
      return true;
    }
    Vector groupList = iusr.getGroupList();
    if ( groupList == null) return false;

    return ( groupList.contains(m_userGroup));
  }


  /**
   * Command-line run: builds a manager for the configured mode, logs in, then prints each group
   * and its members.
   */
  public static void main(String[] args)
  {
    try
    {
      WhSecurityMgr m = new WhSecurityMgr();
      m.authenticateUser("perftest", "<password>", new DefaultLoginContext());
      HashMap<String, IGroup> groups = m.listGroups();

      Iterator keys = groups.keySet().iterator();

      while(keys.hasNext())
      {
        String groupName = (String)keys.next();
        IGroup group = groups.get(groupName);

        System.out.println("Group Name: " + groupName);
        if (group.getMembers().size() > 0)
        {
          System.out.println("\tMembers: " + group.getMembers().toString());
        }

      }

      m.getGroupMembers("Engineering");

    }
    catch (Exception e)
    {
      System.out.println(e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * Returns the configured name, or "WBEAdmins" when the property is unset.
   */
  public static String getAdminGroupName()
  {
    return m_adminGroup;
  }
  
  /**
   * Returns the configured name, or "WBEUsers" when the property is unset.
   */
  public static String getUserGroupName()
  {
    return m_userGroup;
  }
}
