package com.ibm.wbe.security.ns;

import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.model.AsAuthenticationException;
import com.ibm.wbe.security.IGroup;
import com.ibm.wbe.security.ISecurityHandler;
import com.ibm.wbe.security.IUser;
import com.ibm.wbe.security.LoginContext;
import com.ibm.wbe.utils.WhGlobalResources;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.CommunicationException;
import javax.naming.ConfigurationException;
import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;

/**
 *
 *         Active Directory Authenication. To enable Active Directory authentication the following properties must be 
 *         set:
 *
 *         as.director.common.authentication.server= list of hosts running an Active Directory server on which 
 *         the desired user exists (comma separated list in priority order i.e. host1,host2,...etc) 
 *         
 *         as.director.common.authentication.namecontext= Name Context in which the User to be autheticated is searched 
 *             (comma separated list in following format: ou=firstlevelOU,ou=secondlevelOU...etc) Note. If the Login Name
 *              contains no '@', the values of the name context are joined with '.' and appended to it to create the
 *              userPrincipal (i.e. user + @firstlevelOU.secondlevelOU...)
 *         
 *         as.director.common.authentication.security.method=valid security methods are: simple,digest,etc...(defaults to simple)
 *
 *         as.director.common.authentication.protocol=Specify ssl to secure login/password process otherwise cleartext 
 *         as.director.common.authentication.keystore= the keystore that contains the AD servers certs (if ssl set)
 *
 */
public class ActiveDirectoryAuthentication implements ISecurityHandler {
	private static final Logger m_logger      = Logger.getLogger( ActiveDirectoryAuthentication.class.getName(), "com.ibm.wbe.security.messages");
	private static final boolean m_debug      = m_logger.isLoggable(Level.FINEST);
	private final static String INITCTX       = "com.sun.jndi.ldap.LdapCtxFactory";
	private static String m_securityMode;
	private static String[] m_hosts;
	private static String m_nameContext;
	private static boolean m_useSSL;
	private static String m_keystore;
	private int m_lastUsedHostIdx = 0;
	
	static {
		String hosts = WhGlobalResources
				.getProperty("as.director.common.authentication.server");
		// Configuration is read once, when the class loads. A missing host list or name context is
		// only logged here. A missing host list surfaces as a ConfigurationException on the first
		// createContext call.
		if (hosts != null) {
			m_hosts = hosts.split(",");
		}
		if (m_hosts == null) {
			Log.severe(m_logger, "BEER_ACTIVE_DIR_AUTH_SERVER_NOT_SET_ERROR");
		}
		Log.info(m_logger, "BEER_ACTIVE_DIRECTORY_HOSTS", new Object[] {Arrays.toString(m_hosts)});
		m_securityMode = WhGlobalResources.getProperty(
				"as.director.common.authentication.security.method",
				"simple");
		m_nameContext = WhGlobalResources
				.getProperty("as.director.common.authentication.namecontext");
		if (m_nameContext == null) {
			Log.severe(m_logger, "BEER_ACTIVE_DIR_NAME_CTX_NOT_SET_ERROR");
		}
		Log.info(m_logger, "BEER_ACTIVE_DIR_NAME_CTX", new Object[] {m_nameContext});
		// SSL is on only when the protocol property equals "ssl", ignoring case. Any other value,
		// or none, gives an unencrypted connection.
		m_useSSL = "ssl".equalsIgnoreCase(WhGlobalResources.getProperty(
				"as.director.common.authentication.protocol", "unspecified"));
		if (m_useSSL) {
			m_keystore = WhGlobalResources
					.getProperty("as.director.common.authentication.keystore");
			if (m_keystore == null) {
				Log.severe(m_logger, "BEER_ACTIVE_DIR_KEY_STORE_NOT_SET_ERROR");
			}
			Log.info(m_logger, "BEER_ACTIVE_DIR_SSL_ENABLED", new Object[] {m_keystore});
		}
	}

	/**
	 * Authenticates user against a configured Active Directory server
	 */
	public void authenticate( IUser iusr, LoginContext lc )
			throws AsAuthenticationException {
		// A null user, login or password, or an empty password, is rejected before any directory
		// access, so it never reaches the bind.
		if (( iusr == null) || (iusr.getLoginName() == null) || (iusr.getPassword() == null) || "".equals(iusr.getPassword())) {
			throw new AsAuthenticationException(Log.format(m_logger, "BEER_INVALID_USER_INFO_ERROR"));
		}
		try {
			DirContext initCtx = createContext(iusr);
			Log.info(m_logger, "BEER_USER_AUTHENTICATED", new Object[] {iusr.getLoginName()});
			fetchAccountInfo(initCtx, iusr);			
			initCtx.close();
			return;
		} catch (NamingException ne) {
			String msg = Log.severe(m_logger, "BEER_ACTIVE_DIR_AUTH_ERROR");
			FFDC.processException(ne, ActiveDirectoryAuthentication.class.getName(), "124", this);
			throw new AsAuthenticationException(msg, ne);
		}
	}

	/**
	 * Get the list of groups in a Active Directory
	 */
	public HashMap<String,IGroup> getGroups(IUser iusr, String filter) throws AsAuthenticationException {
			try {
				DirContext initCtx = createContext(iusr);
				HashMap<String,IGroup> groups = getGroups(initCtx, filter);
				initCtx.close();
				return groups;
			} catch (NamingException ne) {
				String msg = Log.severe(m_logger, "BEER_USER_AUTH_FAILED");
				FFDC.processException(ne, ActiveDirectoryAuthentication.class.getName(), "145", this);
				throw new AsAuthenticationException(msg, ne);
			}	
	}
		
	private HashMap<String,IGroup> getGroups(DirContext initCtx, String filter) {
		HashMap<String,IGroup> groups = new HashMap<String,IGroup>();
		NamingEnumeration results = null;
		try {
			SearchControls constraints = new SearchControls();
			constraints.setSearchScope( SearchControls.SUBTREE_SCOPE );
			// Without a filter, every group object under the name context is returned. The map is
			// keyed by each group's name relative to that context.
			String searchFilter = (filter == null) ? "(objectClass=group)" : filter;
			results = initCtx.search( "", searchFilter, constraints );
			
			while (( results != null) && results.hasMore()) {
				NameClassPair ncp = (NameClassPair) results.next();
				String groupName = ncp.getName();
				Vector<String> groupMembers = new Vector<String>();
				getGroupMembers(initCtx, groupName, groupMembers);
				String description = getDescription(initCtx, groupName);
				GroupImpl groupImpl = new GroupImpl(groupName, description, groupMembers);
				groups.put(groupName, groupImpl);
			}
		} catch (NamingException ne) {
			// Errors are only logged, so the caller receives whatever groups were collected before
			// the failure.
			Log.trace(m_logger, "Caught Naming Exception.");
			FFDC.processException(ne, ActiveDirectoryAuthentication.class.getName(), "185", this);
		} finally {
			try {
				if ( results != null ) {
					results.close();
				}
			} catch (NamingException ne2) {
			}
		}
		return(groups);		
	}
	
	/**
	 * recursively finds all members of the specified group 
	 * @param initCtx
	 * @param cn
	 * @param members collects the members found
	 * @return whether the entry has members
	 */
	private boolean getGroupMembers(DirContext initCtx, String cn, Vector<String> members) {
		String[] attributeNames = { "member" };		
		if (cn.toUpperCase().endsWith(m_nameContext.toUpperCase())) {
			cn = cn.substring(0, cn.length() - m_nameContext.length() - 1);
		}
		
		try {
			Attributes attrs = initCtx.getAttributes(cn, attributeNames);
			if (attrs != null) {
				Attribute membersAttr = attrs.get("member");
				if (membersAttr != null) {
					for (int i=0; i < membersAttr.size(); i++) {
						String memberCN = membersAttr.get(i).toString();
						// dont re-process same CN
						if ( ! members.contains(memberCN)) {
							// now check to see if memberCN has any members (remember it is possible
							// that a group could contain other groups as members)
							// if it has none, then the current CN is either a leaf (single user)
							// or an empty group - add it to the list
							if (!getGroupMembers(initCtx, memberCN, members)) {
								members.add(memberCN);
							}
						}
					}
					return true;
				} 
			}			
		} catch (NamingException ne) {
			Log.trace(m_logger, "Caught Naming Exception.");
			FFDC.processException(ne, ActiveDirectoryAuthentication.class.getName(), "247", this);
		}
		return false;
	}
	
	/**
	 * Retrieves the group description
	 * @param initCtx
	 * @param cn
	 * @return decription (may be null if no description attribute was found) 
	 */
	private String getDescription(DirContext initCtx, String cn) {
		String[] attributeNames = { "description" };		
		if (cn.toUpperCase().endsWith(m_nameContext.toUpperCase())) {
			cn = cn.substring(0, cn.length() - m_nameContext.length() - 1);
		}
		
		try {
			Attributes attrs = initCtx.getAttributes(cn, attributeNames);
			if (attrs == null) {
				return(null);
			}
			Attribute descriptionAttr = attrs.get("description");
			// Only the first value of a multi-valued description is returned.
			if ((descriptionAttr != null) && (descriptionAttr.size() > 0)) {
				 return(descriptionAttr.get(0).toString());
			} 
		} catch (NamingException ne) {
			Log.trace(m_logger, "Caught Naming Exception.");
			FFDC.processException(ne, ActiveDirectoryAuthentication.class.getName(), "275", this);
		}
		return(null);			
	}

	/**
	 * Recursively retrieves all members of the specified group
	 */
	public Vector<String> getGroupMembers(IUser iusr, String groupName) throws AsAuthenticationException {
		try {
			DirContext initCtx = createContext(iusr);
			Vector<String> members = new Vector<String>();
			getGroupMembers(initCtx, groupName, members);			
			initCtx.close();
			return(members);
		} catch (NamingException ne) {
			String msg = Log.severe(m_logger, "BEER_ACTIVE_DIR_AUTH_ERROR");
			FFDC.processException(ne, ActiveDirectoryAuthentication.class.getName(), "299", this);
			throw new AsAuthenticationException(msg, ne);
		}
	}
	
	public Vector<String> getGroupMembers(IUser iusr, String groupName, String filter) throws AsAuthenticationException {
		throw new UnsupportedOperationException(Log.format(m_logger, "BEER_METHOD_NOT_IMPLEMENTED_ERROR"));
	}

	/**
	 * Retrieve a list of groups that the user belongs to
	 * 
	 * @param iusr
	 * @throws NamingException
	 */
	private void fetchAccountInfo(DirContext initCtx, IUser iusr) throws NamingException {
		boolean retry = true;
		NamingEnumeration results = null;
		
		Log.trace(m_logger, "Retrieving group membership information for : {0}", new Object[] {iusr.getLoginName()});
		try {
			SearchControls constraints = new SearchControls();
			constraints.setSearchScope( SearchControls.SUBTREE_SCOPE );
			// the login name is passed as a filter argument so that it gets escaped
			String filter = "(sAMAccountName={0})";
			results = initCtx.search( "", filter, new Object[] {iusr.getLoginName().split("@")[0]}, constraints );

			while (( results != null) && results.hasMore()) {
				NameClassPair ncp = (NameClassPair) results.next();
				String value = ncp.getName();
				Vector<String> groupList = new Vector<String>();
				// Each matching account overwrites the user's group list, so with several matches
				// the last one wins. With no match the list is left as it was.
				fetchGroupMemberships(initCtx, value, groupList, new Vector<String>());
				iusr.setGroupList(groupList);
				if (m_debug) {
					if (groupList.size() > 0) {
						Log.trace(m_logger, "Member Of: ");
						for (int i=0; i < groupList.size(); i++) {
							Log.trace(m_logger, groupList.get(i));
						}
					} else {
						Log.trace(m_logger, "No Group Memberships found.");
					}					
				}
			}
		} catch ( NamingException ne )
		{
			Log.trace( m_logger, "An error occurred while retrieving Active Directory Account Information" );
			FFDC.processException(ne, ActiveDirectoryAuthentication.class.getName(), "361", this);
		} 
		finally
		{
			if ( results != null )
			{
				results.close();
			}
		}
	}

	/**
	 * retrieves the memberOf attribute for the entry specified by 'cn' (distinguishedName)
	 * the search is recursive - each time a new group the children will be retrieved, etc..
	 * 
	 * @param cn
	 * @param groupList
	 * @param walked the full names of the groups walked so far
	 */
	private void fetchGroupMemberships(DirContext initCtx, String cn, Vector<String> groupList, Vector<String> walked) throws NamingException {
		String[] attributeNames = { "memberOf" };		
		// Attribute values are full DNs, but this context is rooted at the name context. A
		// trailing ",<name context>" is therefore cut off, matched without regard to case, to get
		// a relative name. With name context "dc=corp", "cn=Admins,dc=corp" becomes "cn=Admins".
		// m_nameContext must be non-null here.
		if (cn.toUpperCase().endsWith(m_nameContext.toUpperCase())) {
			cn = cn.substring(0, cn.length() - m_nameContext.length() - 1);
		}
		
		try {
			Attributes attrs = initCtx.getAttributes(cn, attributeNames);
			if (attrs == null) {
				return;
			}
			Attribute groups = attrs.get("memberOf");
			if (groups != null) {						
				for (int i=0; i < groups.size(); i++) {
					String groupCN = groups.get(i).toString();
					// This reduces a DN to the value of its first RDN:
					// "CN=Admins,OU=Groups,DC=corp" becomes "Admins".
					String baseName = groupCN.replaceAll(",.*$", "").replaceAll("^.*=", "");
					// Each group is walked once by its full name, which ends cycles in memberOf
					// chains, so groups that share a CN in different OUs are all walked. Each base
					// name is recorded once.
					if (walked.indexOf(groupCN) == -1) {
						walked.add(groupCN);
						if (groupList.indexOf(baseName) == -1) {
							groupList.add(baseName);
						}
						fetchGroupMemberships(initCtx, groupCN, groupList, walked);		
					}
				}
			} 
		} catch (NamingException ne) {
			Log.severe(m_logger, "BEER_ACTIVE_DIR_GROUP_MEMBERSHIP_ERROR");
			FFDC.processException(ne, ActiveDirectoryAuthentication.class.getName(), "410", this);
			// The exception is rethrown, so the caller skips setGroupList for this account.
			// fetchAccountInfo then logs it without failing the authentication.
			throw( ne );
		}
	}

	private DirContext createContext(IUser iusr) throws NamingException {
		Hashtable<String,Object> env = new Hashtable<String,Object>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, INITCTX);
		env.put(Context.SECURITY_AUTHENTICATION, m_securityMode);
		// Referrals returned by the server are followed rather than raised as exceptions.
		env.put(Context.REFERRAL, "follow");
		int idx = m_lastUsedHostIdx;
		
		// error if no hosts are specified
		if (m_hosts == null) {
			String msg = Log.severe(m_logger, "BEER_ACTIVE_DIR_AUTH_SERVER_NOT_SET_ERROR");
			throw new ConfigurationException(msg);
		}

		while (true) {
			if (m_useSSL) {
				env.put(Context.PROVIDER_URL, "ldap://" + m_hosts[idx] + ":636/" + m_nameContext);
				env.put(Context.SECURITY_PROTOCOL, "ssl");
				// This sets a JVM-wide system property, so it applies to every SSL connection in
				// the process, not only to this context.
				System.setProperty("javax.net.ssl.trustStore",m_keystore);
			}	else {
				env.put(Context.PROVIDER_URL, "ldap://" + m_hosts[idx] + "/" + m_nameContext);
			}

			String defaultLoginDomain = new String();
			if (iusr.getLoginName().indexOf('@') == -1) {
				boolean firstDelim = true;
				StringBuffer tempBuf = new StringBuffer("@");
				StringTokenizer st = new StringTokenizer( m_nameContext.trim(), "," );
				while ( st.hasMoreTokens() ) {
					String token = st.nextToken();
					Log.trace(m_logger, "Parsing Token: {0}", new Object[] {token});
					int eqIdx = token.indexOf( '=' );
					if ( !firstDelim ) {
						tempBuf.append( "."+token.substring( eqIdx+1) );
					} else {
						firstDelim = false;
						tempBuf.append( token.substring( eqIdx+1 ) );
					}
				}
				defaultLoginDomain = tempBuf.toString();
				Log.trace(m_logger, "Default Login Domain: {0}", new Object[] {defaultLoginDomain});
			}
			// The bind principal is the login name plus the derived domain. A login that already
			// contains '@' is used unchanged.
			env.put(Context.SECURITY_PRINCIPAL, iusr.getLoginName() + defaultLoginDomain);
			env.put(Context.SECURITY_CREDENTIALS, iusr.getPassword());			
			try {
				// A successful bind with the user's own credentials is what authenticates the
				// user. A rejected password reaches the caller as a NamingException.
				DirContext dc = new InitialDirContext( env );
				// This is remembered per instance and updated only on a successful bind, so the
				// next call on this handler starts at the host that last answered.
				m_lastUsedHostIdx = idx;
				return(dc);
			} catch (CommunicationException ce) {
				if ((ce.getRootCause() instanceof UnknownHostException) || (ce.getRootCause() instanceof ConnectException)) {
					// Failover happens only when a host cannot be resolved or reached; any other
					// communication error is rethrown at once. Hosts are tried round-robin,
					// starting from the last one that worked and wrapping at the end of the list.
					// With hosts a,b,c and the last success at b, the order is b, c, a, and the
					// error is thrown once idx comes back to b. With a single host, one such
					// failure ends the search.
					idx++;
					if (idx == m_hosts.length) {
						idx = 0;
					}
					if (idx == m_lastUsedHostIdx) {
						throw new NamingException(Log.format(m_logger, "BEER_NO_HOSTS_AVAILABLE_ERROR"));
					}
				} else {
					throw ce;
				}
			} catch (NamingException ne) {
				throw(ne);
			}
		}
	}	
}
