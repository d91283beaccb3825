/*
 * Authenticates a user by binding to an LDAP server as that user, then searches for the user's
 * entry and collects the names of the groups that list it as a uniqueMember, following nested
 * groups. Server, name context, bind method, user-ID template and group filter are read from
 * global properties once, when the class loads, so later property changes are not seen. A
 * successful bind is the password check; the group search then fills the user's group list.
 * Listing groups and group members is not supported and throws.
 */
package com.ibm.wbe.security.ns;

import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.model.AsAuthenticationException;
import com.ibm.wbe.security.IGroup;
import com.ibm.wbe.security.ISecurityHandler;
import com.ibm.wbe.security.IUser;
import com.ibm.wbe.security.LoginContext;
import com.ibm.wbe.utils.WhGlobalResources;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.regex.Matcher;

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

public class LDAPAuthentication implements ISecurityHandler {
	
	private final static Logger m_logger = Logger.getLogger(LDAPAuthentication.class.getName(), "com.ibm.wbe.security.messages");
	private final static String INITCTX = "com.sun.jndi.ldap.LdapCtxFactory";   // Name of LDAP Initial Context Factory.
	private static String m_ldapFilter = null;
	private static String m_ldapUserIdFormat = null;
	private static String m_securityMode = null;
	private static String m_host = null;
	private static String m_nameContext = null;
	/**
	 * Per-thread set of lower-cased group DNs on the current chain of nested lookups;
	 * fetchGroupMemberships skips a group already in it, so cyclic nesting cannot recurse forever,
	 * and concurrent logins keep separate paths.
	 */
	private final static ThreadLocal<HashSet<String>> m_groupPath = new ThreadLocal<HashSet<String>>() {
		protected HashSet<String> initialValue() {
			return new HashSet<String>();
		}
	};
	
	
	static{
		
		m_ldapUserIdFormat = WhGlobalResources.getProperty("as.director.common.authentication.userid.format");
		m_ldapFilter = WhGlobalResources.getProperty("as.director.common.authentication.memberFilter");
		// Falls back to "simple" when the property is absent; the value goes to JNDI as the
		// authentication mechanism.
		m_securityMode = WhGlobalResources.getProperty("as.director.common.authentication.security.method","simple");
		m_host = WhGlobalResources.getProperty("as.director.common.authentication.server");
		// A missing server is only logged here so the class still loads; authenticate then refuses
		// every login while it stays null.
		if(m_host == null){
			Log.severe(m_logger,"BEER_LDAP_AUTH_SERVER_NOT_SET_ERROR");
		}
		Log.info(m_logger,"BEER_LDAP_AUTHENTICATION_HOSTS",new Object[]{m_host});
		m_nameContext = WhGlobalResources.getProperty("as.director.common.authentication.namecontext");
		Log.info(m_logger,"BEER_LDAP_NAME_CTX",new Object[]{m_nameContext});
	}
	
	
	/**
	 * Constructs an instance of <code>LDAPAuthentication</code>
	 */
	public LDAPAuthentication() {
		super();
		
	}

	public void authenticate(IUser iusr, LoginContext lc) throws AsAuthenticationException {
		// An empty password is refused as well as a null one, before any connection to the server
		// is tried.
		if ((iusr == null) || (iusr.getLoginName() == null) || (iusr.getPassword() == null) || (iusr.getPassword().length() == 0)) {
			throw new AsAuthenticationException(Log.format(m_logger,"BEER_INVALID_USER_INFO_ERROR"));
		}
		
		if(m_host == null){
			String msg = Log.severe(m_logger,"BEER_LDAP_AUTH_SERVER_NOT_SET_ERROR");
			throw new AsAuthenticationException(Log.format(m_logger,"BEER_LDAP_AUTH_ERROR"), new ConfigurationException(msg));
		}
		
        Hashtable<String, Object> env = new Hashtable<String, Object>();
        // Use JNDI LDAP InitialContext implementation.
        env.put(Context.INITIAL_CONTEXT_FACTORY, INITCTX);             
	
        // Use the configured authentication method.
        env.put(Context.SECURITY_AUTHENTICATION, m_securityMode);           

        // Follow LDAP referrals to other servers.
        env.put(Context.REFERRAL, "follow");           
        
        // Set URL for LDAP server.
        env.put(Context.PROVIDER_URL, "ldap://" + m_host + "/" + m_nameContext);

        // Specify identity of authenticated system user.
        env.put(Context.SECURITY_PRINCIPAL, generateLDAPUserID(iusr));   

        // Specify authentication credentials for system user.
        env.put(Context.SECURITY_CREDENTIALS, iusr.getPassword());  

		DirContext initCtx = null;
        try {
        	// Creating the context performs the bind; a NamingException from it or from the group
        	// search fails the login with the cause attached.
        	initCtx = new InitialDirContext(env);
	        fetchAccountInfo(initCtx, iusr);

        } catch (NamingException ne) {
        	FFDC.processException(ne, LDAPAuthentication.class.getName(),"108",this);
        	throw new AsAuthenticationException(Log.format(m_logger,"BEER_USER_AUTH_FAILED"),ne);
        } finally {
        	if (initCtx != null) {
        		try {
        			initCtx.close();
        		} catch (NamingException e) {
        			// the context is being discarded; nothing more to release
        		}
        	}
        }
	}


	public HashMap<String,IGroup> getGroups(IUser iuser, String filter) {
		throw new UnsupportedOperationException(Log.format(m_logger,"BEER_METHOD_NOT_IMPLEMENTED_ERROR"));
	}



	public Vector<String> getGroupMembers(IUser iusr, String groupName, String filter) {
		throw new UnsupportedOperationException(Log.format(m_logger,"BEER_METHOD_NOT_IMPLEMENTED_ERROR"));
	}



	public Vector<String> getGroupMembers(IUser iusr, String groupName) {
		throw new UnsupportedOperationException(Log.format(m_logger,"BEER_METHOD_NOT_IMPLEMENTED_ERROR"));
	}

	/**
	 * Fills the %uid% and %namecontext% placeholders, matched case-insensitively. The login name
	 * is DN-escaped first, and quoteReplacement keeps '$' or '\' in either value from being read
	 * as group references. Example: template "uid=%UID%,%namecontext%", login "a,b" and context
	 * "o=x" give "uid=a\,b,o=x".
	 */
	private String generateLDAPUserID(IUser iusr){
		return m_ldapUserIdFormat.replaceAll("(?i)%uid%", Matcher.quoteReplacement(escapeDNValue(iusr.getLoginName()))).replaceAll("(?i)%namecontext%",Matcher.quoteReplacement(m_nameContext));
	}

	/*
	 * Escapes the characters that have a special meaning in a distinguished name attribute value.
	 */
	private static String escapeDNValue(String value){
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			switch(c){
				case '\\': case ',': case '+': case '"': case '<': case '>': case ';': case '=':
					sb.append('\\').append(c); break;
				case '\0': sb.append("\\00"); break;
				// '#' needs escaping only at the start and a space only at the start or end, so
				// "#x " becomes "\#x\ ".
				case '#':
					if(i == 0){ sb.append('\\'); }
					sb.append(c); break;
				case ' ':
					if(i == 0 || i == value.length() - 1){ sb.append('\\'); }
					sb.append(c); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/*
	 * Escapes the characters that have a special meaning in an LDAP search filter value.
	 */
	private static String escapeFilterValue(String value){
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			// Filter metacharacters become a backslash and two hex digits, so "a*(b)" becomes
			// "a\2a\28b\29" and the login name can only match literally.
			switch(c){
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private void fetchAccountInfo(DirContext initCtx, IUser iusr)  throws NamingException{
		
		try{
			SearchControls constraints = new SearchControls();
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
			
			String filter = "(uid=" + escapeFilterValue(iusr.getLoginName()) + ")";
			NamingEnumeration results = initCtx.search("", filter, constraints);
			 // Loop through search result enumeration. 
            if ((results != null) && (results.hasMore())) {  
                // collect the group memberships of every user found 
                do {
	                // The name is relative to the search base, such as "uid=jo,ou=people", and is
	                // what uniqueMember values are compared with.
	                NameClassPair ncp = (NameClassPair)(results.next());
	                String value;
	                value = ncp.getName();
	                Log.trace(m_logger,"User: {0}",new Object[]{value});
	                Vector<String> groupList = new Vector<String>();
	                // Each match gets a fresh list that replaces the user's group list, so with
	                // several entries for one uid the last one's groups are kept. If nothing
	                // matches, the group list is left as it was and the login still succeeds.
	                fetchGroupMemberships(initCtx,value,"cn=*", groupList);
	                iusr.setGroupList(groupList);
	                if(groupList.size() > 0){
	                	Log.trace(m_logger, "Member Of: ");
	                	for(int i=0; i < groupList.size(); i++)
	                	{
	                		Log.trace(m_logger, groupList.get(i));
	                	}
                	}
               }
               while (results.hasMore());
               
            }
 		}
		catch(NamingException ne){
			FFDC.processException(ne, LDAPAuthentication.class.getName(),"172",this);
			throw ne;
		}
	}

	private Vector<IGroup> fetchGroups(IUser iuser){
		
		return null;
	}
	
	/**
	 * Returns true if userCN belongs, directly or through a nested group, to any group the member
	 * filter selects for groupCN. Each such group has its first RDN value added once to groupList,
	 * nested groups before the groups that contain them. Only the first RDN of groupCN goes into
	 * the filter: "cn=admins,ou=groups" becomes "cn=admins".
	 */
	private boolean fetchGroupMemberships(DirContext initCtx, String userCN, String groupCN, Vector<String> groupList)throws NamingException{
		boolean rval = false;
		 NamingEnumeration results = null;
		 SearchControls constraints = new SearchControls();
		 constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
		 int delimIdx = groupCN.indexOf(",");
		 if (delimIdx != -1)
		 {
			 groupCN = groupCN.substring(0,delimIdx);
		 }
		 String[] attributeNames = {"uniqueMember"};
		 String filter = m_ldapFilter.replaceAll("(?i)%groupcn%",Matcher.quoteReplacement(groupCN));
		 try{
			 results = initCtx.search("",filter,constraints);

		 // Loop through search result enumeration. 
		 while ((results != null) && (results.hasMore())) {  
			 NameClassPair ncp = (NameClassPair)(results.next());
           String value;
           value = ncp.getName();
	       Log.trace(m_logger,"Checking Group: {0} For member: {1}",new Object[]{value,userCN});
	       Attributes attrs = initCtx.getAttributes(value, attributeNames);
         	
           if(attrs != null){
         	  Attribute members = attrs.get("uniqueMember");
         	
         	  if(members != null){
	         	  for(int i =0; i< members.size(); i++){
	         		 String memberUID = members.get(i).toString(); 
	         		 Log.trace(m_logger,"Member: {0}",new Object[]{memberUID});
	         		 // Members named by cn= or ou= are treated as groups and expanded recursively;
	         		 // a prefix other than these or uid= is only logged.
	         		 if(memberUID.startsWith("cn=") || memberUID.startsWith("ou="))
	         		 {
	         			 Log.trace(m_logger,"Found nested CN group.");
	         			 //we found a nested group.
	         			 String nestedKey = memberUID.toLowerCase();
	         			 boolean nestedFound = false;
	         			 // add returns false when this group is already on the current path, which
	         			 // ends a cycle; removing it in finally lets a sibling branch expand the
	         			 // same group again.
	         			 if(m_groupPath.get().add(nestedKey)){
	         				 try{
	         					 nestedFound = fetchGroupMemberships(initCtx,userCN, memberUID,groupList);
	         				 }
	         				 finally{
	         					 m_groupPath.get().remove(nestedKey);
	         				 }
	         			 }
	         			 if(nestedFound){
	         				 rval = true;
	         				
	         				 // Keeps the value of the group's first RDN: "cn=admins,ou=groups"
	         				 // gives "admins".
	         				 String baseName = value.replaceAll(",.*$","").replaceAll("^.*=", "");
	         				 if(groupList.indexOf(baseName) == -1)
	         				 {
	         					 groupList.add(baseName);
	         				 }
	         			 }
	         		 }
	         		 else if(memberUID.startsWith("uid="))
	         		 {
	         			 Log.trace(m_logger,"Found UID group.");
		         		 // The member DN is compared both as is and with the name context
		         		 // appended, since userCN is relative to the search base: with context
		         		 // "o=x", "uid=jo,ou=people" also matches "uid=jo,ou=people,o=x".
		         		 if(memberUID.equalsIgnoreCase(userCN)||
		         				 memberUID.equalsIgnoreCase(userCN + "," + m_nameContext) ){
		         			 
		         			 String baseName = value.replaceAll(",.*$","").replaceAll("^.*=", "");
		         			if(groupList.indexOf(baseName) == -1){
		         			 groupList.add(baseName);
		         			}
		         			 rval = true;
		         		 }
	         		 }
	         		 else{
	         			// weird.  We have a member that doesn't match those structures.
	         			 Log.severe(m_logger,"BEER_LDAP_MEM_STRUCT_ERROR");
	         		 }
	         	  }
        	  }
           }
		 }
		 }
		 catch(NamingException ne){
			 // The enumeration is closed before the exception is passed up, which fails the whole
			 // login.
			 if(results != null){
				 results.close();
			 }
			 FFDC.processException(ne, LDAPAuthentication.class.getName(),"265",this);
			 throw ne;
		 }
		 return rval;
		
	}
	
}
