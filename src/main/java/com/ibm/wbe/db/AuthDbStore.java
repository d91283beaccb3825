package com.ibm.wbe.db;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.security.ns.WhSecurityMgr;
import com.ibm.wbe.utils.WhGlobalResources;

import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Manages interaction with auth users databases.
 */
public class AuthDbStore implements IDbSchema {

	private static final int AUTH_SCHEMA_VER = 1;
	private static final String AUTH_SCHEMA_PARAM = "AUTH_SCHEMA_VER";//$NON-NLS-1$
	private static final Logger m_logger = Logger.getLogger(AuthDbStore.class.getName(), "com.ibm.wbe.db.messages");

	/** the auth db port, -1 if not set */
	protected static int m_dbPort = -1;
	/** the auth db class */
	protected static Class m_dbClass = null;
	/** the auth db host name */
	protected static String m_dbHostName = null;
	/** the auth db class name */
	protected static String m_dbClassName = null;
	/** the auth db instance name */
	protected static String m_dbInstanceName = null;
	/** to hold the user ID used connect to the auth db */
	protected static String m_connectionUser = null;
	/** password (plain text) used to connect to the auth database */
	protected static String m_connectionPassword = null;
	
	protected AbstractDb m_db = null;	

	private SchemaManager m_schema = null;


	// read the auth db connection settings once per class load
	static {
		
		m_dbClassName = WhGlobalResources.getProperty("as.director.common.authdb.dbclass", DefaultDbProperties.getDBClass());
		
		// no Db Class configured - can only use default
		if (m_dbClassName == null || m_dbClassName.length() == 0) {
			m_dbClassName = "com.ibm.wbe.db.PostgresDB";
		}
		
		try {
			m_dbClass = Class.forName(m_dbClassName);
		} catch (ClassNotFoundException cnfe) {
			Log.severe(m_logger, "BEER0942", new Object[] { m_dbClassName } );
		}
		
		// get database connection settings
		m_connectionUser = WhGlobalResources.getProperty("as.director.common.authdb.username", DefaultDbProperties.getUsername());
		m_connectionPassword = WhGlobalResources.getProperty("as.director.common.authdb.password", DefaultDbProperties.getPassword());
		
		
		m_dbInstanceName = WhGlobalResources.getProperty("as.director.common.authdb.instance", DefaultDbProperties.getInstance());
		
		m_dbHostName = WhGlobalResources.getProperty("as.director.common.authdb.dbhost", DefaultDbProperties.getDBHost());
		
		String dbPort = WhGlobalResources.getProperty("as.director.common.authdb.dbport", DefaultDbProperties.getDBPort());
		
		if (dbPort != null) {
			try {
				m_dbPort = Integer.parseInt(dbPort);
				Log.trace(m_logger, "DB Port Number: {0}", new Object[] {new Integer(m_dbPort) });
			} catch (NumberFormatException nfe) {
				Log.severe(m_logger, "BEER0901", new Object[] { dbPort });
			}
		}

		
		Log.info(m_logger, "BEER0951", new Object[] { m_dbClassName } );
		Log.info(m_logger, "BEER0952", new Object[] { m_dbHostName } );
		Log.info(m_logger, "BEER0953", new Object[] { m_dbInstanceName } );
		if( m_dbPort != -1 ){
			Log.info(m_logger, "BEER0955", new Object[] { new Integer(m_dbPort) }  );
		} else {
			Log.info(m_logger, "BEER0954");
		}
		Log.info(m_logger, "BEER0956", new Object[] { m_connectionUser } );	
	}


	public static final class UserTable {
		public static final String TABLE_NAME = "auth_users";  //$NON-NLS-1$
		public static final String NAME = "name";              //$NON-NLS-1$
		public static final String PASSWORD = "password";      //$NON-NLS-1$
		public static final String GROUPS = "groups";          //$NON-NLS-1$
		public static final String DETAIL = "detail";          //$NON-NLS-1$
	}

	public static final class GroupTable {
		public static final String TABLE_NAME = "auth_groups"; //$NON-NLS-1$
		public static final String NAME = "name";              //$NON-NLS-1$
		public static final String DETAIL = "detail";          //$NON-NLS-1$
	}

	/**
	 * Default constructor.  
	 */
	public AuthDbStore() throws AsException {
		// A fresh database gets its tables here.
		if (!CurrentSchemaVersion()) {
			updateSchemaVersion();
		}
	}

	
	@Override
	public boolean CurrentSchemaVersion() throws AsException{
		if (m_schema == null){
			m_schema = new SchemaManager(connect());
			if (!m_schema.WBETablesFound()) {
				m_schema.CreateWBETables();
			}
		}
		return (SchemaManager.SchemaState.OK == m_schema.CheckSchemaVersion(AUTH_SCHEMA_PARAM, AUTH_SCHEMA_VER));
	}
	
	
	@Override
	public void updateSchemaVersion() throws AsException{
		AbstractDb db = null;

		db = connect(); 
		
		Vector users = new Vector();
		int currentSchemaVersion = -1;
		boolean versionRead = false;
		
		String ADMIN_GRP = WhSecurityMgr.getAdminGroupName();
		String USER_GRP = WhSecurityMgr.getUserGroupName();
		String adminGrpDetail = WhSecurityMgr.adminGroupDetail;
		String userGrpDetail = WhSecurityMgr.userGroupDetail;

		try {

			// if current schema ver = -1 it will add the auth table and the current user and group;
			currentSchemaVersion = m_schema.GetCurrentVersion();
			versionRead = true;
			Log.trace(m_logger,"Schema version is: {0}", new Object[] { new Integer(currentSchemaVersion)});
			if (currentSchemaVersion == -1) {

				// create the auth tables for users and groups
				db.update("CREATE TABLE auth_users (name varchar(256), password varchar(256), groups varchar(1024), detail varchar(256), PRIMARY KEY (name))"); //$NON-NLS-1$
				db.update("CREATE TABLE auth_groups (name varchar(256), detail varchar(256), PRIMARY KEY (name))"); //$NON-NLS-1$

				// insert the schema version number into the properties table
				db.update("insert into properties values ('AUTH_SCHEMA_VER','" + AUTH_SCHEMA_VER + "')"); //$NON-NLS-1$ //$NON-NLS-2$

				// inserts admin and user groups into the auth_groups table
				db.update("insert into auth_groups (name, detail) values ('" + ADMIN_GRP + "', '" + adminGrpDetail + "')"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				db.update("insert into auth_groups (name, detail) values ('" + USER_GRP + "', '" + userGrpDetail + "')"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

				// admin user
				db.update("insert into auth_users (name, password, detail, groups) values ('admin', 'password', 'Default admin user', '" + ADMIN_GRP + "')"); //$NON-NLS-1$ //$NON-NLS-2$

				// maestro user (the maestro bridge user)
				db.update("insert into auth_users (name, password, detail, groups) values ('maestro', 'maestro', 'Default server user', '" + ADMIN_GRP + "')"); //$NON-NLS-1$ //$NON-NLS-2$

				currentSchemaVersion = AUTH_SCHEMA_VER;
			}

		}

		catch (Exception e) {
			if (versionRead) {
				throw new AsException(e);
			}
			// we got an exception trying to get the schema version number - so assume this is first install of new auth changes -
			// so add properties and the auth tables with the current user and group;
			try {

				db.update("CREATE TABLE properties (name Varchar(256), value Varchar(256))"); //$NON-NLS-1$
				db.update("CREATE TABLE auth_users (name varchar(256), password varchar(256), groups varchar(1024), detail varchar(256), PRIMARY KEY (name))"); //$NON-NLS-1$
				db.update("CREATE TABLE auth_groups (name varchar(256), detail varchar(256), PRIMARY KEY (name))"); //$NON-NLS-1$

				// inserts admin and user groups into the auth_groups table
				db.update("insert into auth_groups (name, detail) values ('" + ADMIN_GRP + "', '" + adminGrpDetail + "')"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				db.update("insert into auth_groups (name, detail) values ('" + USER_GRP + "', '" + userGrpDetail + "')"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

				// admin user
				db.update("insert into auth_users (name, password, detail, groups) values ('admin', 'password', 'Default admin user', '" + ADMIN_GRP + "')"); //$NON-NLS-1$ //$NON-NLS-2$

				// maestro user (the maestro bridge user)
				db.update("insert into auth_users (name, password, detail, groups) values ('maestro', 'maestro', 'Default server user', '" + ADMIN_GRP + "')"); //$NON-NLS-1$ //$NON-NLS-2$
				db.update("insert into properties values ('AUTH_SCHEMA_VER','" + AUTH_SCHEMA_VER + "')"); //$NON-NLS-1$ //$NON-NLS-2$

			}

			catch (Exception sqle) {				
				throw new AsException(sqle);
			}
		}
	}

	
	/**
	 * Returns the port used to connect to the auth database 
	 * @return the port used to connect to the auth database.
	 */
	public int getPort() {

		return m_dbPort;

	}

	/**
	 * Opens a connection to the auth database.
	 * @throws AsException if a connection to the database cannot be established.
	 * @return the database connection.
	 */
	public AbstractDb connect() throws AsException {
		
		if (m_db != null) {
			return m_db;
		}
		
		try {
			m_db = (AbstractDb) m_dbClass.newInstance();
			
			if (getPort() != -1) {
				m_db.setPort(getPort());
			}
			
			m_db.setUsername(m_connectionUser);
		
			m_db.connect(m_dbHostName, m_dbInstanceName, m_connectionUser, m_connectionPassword);
			
			
		} catch (Exception e) {
			m_db = null;
			String msg = Log.severe(m_logger, "BEER0947", new Object[] {e});
			throw new AsException(msg, e);
		}
		return m_db;
	}

	/**
	 * Doubles single quotes so that a value can be used inside a quoted SQL literal.
	 * @param value the value to escape, may be null.
	 * @return the escaped value, or null if value is null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Gets the groups of a user from the database.
	 * @param userName user name.
	 * @return a Vector of group names.
	 * @throws SQLException.
	 */
	public Vector<String> getUserGroups(String userName) throws SQLException, AsException {

		AbstractDb db = connect();
		Vector<String> ret = new Vector<String>();

		StringBuffer qs = new StringBuffer();
		qs.append("select " + UserTable.GROUPS).append(" from " + UserTable.TABLE_NAME).append(" where " + UserTable.NAME + " = '").append(escapeSql(userName)).append("'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		Vector<AbstractAssetMap> results = new Vector<AbstractAssetMap>();
		int n = db.query(qs.toString(), results);
		if (n > 0) {
			String gStr = (String)results.get(0).get(UserTable.GROUPS);
			for (int i = 0; i < results.size(); i++) {
				String[] grps = gStr.split(","); //$NON-NLS-1$
				for (int j = 0; j < grps.length; j++) {
					ret.add(grps[j]);
				}
			}
		}
		return ret;
	}


	/**
	 * Gets all users from the database.
	 * @return a Vector populated with AssetMaps.
	 * @throws SQLException.
	 * @throws AsException 
	 */
	public Vector getAllUsers() throws SQLException, AsException {

		AbstractDb db = connect();

		StringBuffer qs = new StringBuffer();
		qs.append("select " + UserTable.NAME + ", " + UserTable.DETAIL + ", " + UserTable.GROUPS).append(" from " + UserTable.TABLE_NAME); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		Vector<AbstractAssetMap> results = new Vector<AbstractAssetMap>();
		db.query(qs.toString(), results);

		return results;

	}



	/**
	 * Gets a group from the database.
	 * @param name group name.
	 * @return the group, or null if not found.
	 * @throws SQLException.
	 * @throws AsException 
	 */
	public AbstractAssetMap getGroup(String name) throws SQLException, AsException {

		AbstractDb db = connect();

		StringBuffer qs = new StringBuffer();

		qs.append("select " + GroupTable.NAME + ", " + GroupTable.DETAIL).append(" from " + GroupTable.TABLE_NAME + " where " + GroupTable.NAME + " = '").append(escapeSql(name)).append("'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

		Vector<AbstractAssetMap> results = new Vector<AbstractAssetMap>();

		int n = db.query(qs.toString(), results);
		if (n > 0) {
			return results.get(0);
		}
		else {
			return null;
		}
	}

	/**
	 * Gets all groups from the database.
	 * @return a Vector populated with AssetMaps.
	 * @throws SQLException
	 * @throws AsException
	 */
	public Vector<AbstractAssetMap> getAllGroups() throws SQLException, AsException {

		AbstractDb db = connect();

		StringBuffer qs = new StringBuffer();
		qs.append("select " + GroupTable.NAME + ", " + GroupTable.DETAIL).append(" from " + GroupTable.TABLE_NAME); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        Vector<AbstractAssetMap> results = new  Vector<AbstractAssetMap>();
	    db.query(qs.toString(), results);
		return results;
	}

	/**
	 * Get members of a given group.
	 * @param name is the name of the group for which to get members.
	 * @return a Vector of AssetMaps, each containing a the name and detail fields of a group member.
	 * @throws SQLException
	 * @throws AsException
	 */
	public Vector<AbstractAssetMap> getAllGroupMembers(String name) throws SQLException, AsException {
		
		AbstractDb db = connect();
		Vector<AbstractAssetMap> results = new Vector<AbstractAssetMap>();
		
		AssetMap columns = new AssetMap();
		AbstractAssetMap predicates = memberPredicates(name);
		columns.put(UserTable.NAME, null);
		columns.put(UserTable.DETAIL, null);
		
		db.query(UserTable.TABLE_NAME, columns, predicates, results);
		
		return results;
	}

	/**
	 * Predicates that select the users whose comma-separated groups list holds the whole group
	 * name: alone, first, last or in between, so Ops does not match DevOps.
	 */
	private static AbstractAssetMap memberPredicates(String name) {
		AbstractAssetMap predicates = new MultiValueAssetMap();
		predicates.put(UserTable.GROUPS, name, AbstractAssetMap.Operator.EQUAL, AbstractAssetMap.LogicalOperator.OR);
		predicates.put(UserTable.GROUPS, name + ",%", AbstractAssetMap.Operator.LIKE, AbstractAssetMap.LogicalOperator.OR); //$NON-NLS-1$
		predicates.put(UserTable.GROUPS, "%," + name, AbstractAssetMap.Operator.LIKE, AbstractAssetMap.LogicalOperator.OR); //$NON-NLS-1$
		predicates.put(UserTable.GROUPS, "%," + name + ",%", AbstractAssetMap.Operator.LIKE, AbstractAssetMap.LogicalOperator.OR); //$NON-NLS-1$ //$NON-NLS-2$
		return predicates;
	}


	/**
	 * Loads the users and passwords from the database.
	 * @return an AssetMap populated with user names and passwords.
	 * @throws SQLException.
	 * @throws AsException 
	 */
	public AssetMap loadAccounts() throws SQLException, AsException {

		AbstractDb db = connect();
		AssetMap ret = new AssetMap();


		StringBuffer qs = new StringBuffer();
		qs.append("select " + UserTable.NAME + ", " + UserTable.PASSWORD).append(" from " + UserTable.TABLE_NAME); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		Vector<AbstractAssetMap> results = new Vector<AbstractAssetMap>();

		db.query(qs.toString(), results);
		for (int i = 0; i < results.size(); i++) {

			ret.put((String)results.get(i).get(UserTable.NAME),results.get(i).get(UserTable.PASSWORD)); 
		}
		return ret;
	}

	/**
	 * Delete a group from the database.
	 * @param name group name.
	 * @throws SQLException.
	 * @throws AsException if the group is associated with one or more users. 
	 */
	public void delGroup(String name) throws SQLException, AsException {

		AbstractDb db = connect();
		
		Vector<AbstractAssetMap> results = new Vector<AbstractAssetMap>();
		AssetMap columns = new AssetMap();
		AbstractAssetMap predicates = memberPredicates(name);
		columns.put("count(*) as user_count", null); //$NON-NLS-1$
		db.query(UserTable.TABLE_NAME, columns, predicates, results);
		
		if (results.size() > 0) {
			Object count = results.get(0).get("user_count");//$NON-NLS-1$
			if (count instanceof Number) {
				int i = ((Number)count).intValue();
				if (i > 0) {
					throw new AsException(Log.format(m_logger, "BEER0944")); //$NON-NLS-1$
				}
			}
		}
		
		predicates = new AssetMap();		
		predicates.put(GroupTable.NAME, name);
		db.remove(GroupTable.TABLE_NAME, predicates);
	}

	/**
	 * Adds a group to the database.
	 * @param name group name.
	 * @param desc group detail.
	 * @throws SQLException.
	 * @throws AsException 
	 */
	public void addGroup(String name, String desc) throws SQLException, AsException {

		AbstractDb db = connect();

		AssetMap values = new AssetMap();
		values.put(GroupTable.NAME, name);
		values.put(GroupTable.DETAIL, desc);
		
		db.insert(GroupTable.TABLE_NAME, values);
	}

	/**
	 * Updates a group in the database.
	 * @param name group name.
	 * @param desc group detail.
	 * @throws SQLException.
	 * @throws AsException 
	 */
	public void updateGroup(String name, String desc) throws SQLException, AsException {

		AbstractDb db = connect();

		AssetMap values = new AssetMap();
		AssetMap predicates = new AssetMap();
		
		values.put(GroupTable.DETAIL, desc);
		predicates.put(GroupTable.NAME, name);
		
		db.update(GroupTable.TABLE_NAME, values, predicates);
	}
	
	
	/**
	 * Gets a user from the database. 
	 * @param name user name.
	 * @return the user AssetMap.
	 * @throws SQLException.
	 * @throws AsException 
	 */
	public AssetMap getUser(String name) throws SQLException, AsException {

		AbstractDb db = connect();
		AssetMap results = new AssetMap();

		StringBuffer qs = new StringBuffer();
		qs.append("select " +       //$NON-NLS-1$
				UserTable.NAME + ", " +      //$NON-NLS-1$
				UserTable.DETAIL + ", " +    //$NON-NLS-1$
				UserTable.PASSWORD + ", " +  //$NON-NLS-1$
				UserTable.GROUPS).        
				append(" from " + UserTable.TABLE_NAME).       //$NON-NLS-1$
				append(" where " + UserTable.NAME + " = '").    //$NON-NLS-1$ //$NON-NLS-2$
				append(escapeSql(name)).append("'");    //$NON-NLS-1$

		db.query(qs.toString(), results);
		return results;
	}


	/**
	 * Adds a user to the database.
	 * @param name user name.
	 * @param group groups assigned to the user.
	 * @param password password
	 * @param desc detail
	 * @throws SQLException.
	 * @throws AsException 
	 */
	public void addUser(String name, String group, String password, String desc) throws SQLException, AsException {

		AbstractDb db = connect();
		
		AssetMap values = new AssetMap();
		values.put(UserTable.NAME, name);
		values.put(UserTable.GROUPS, group);
		values.put(UserTable.PASSWORD, password);
		values.put(UserTable.DETAIL, desc);
		
		db.insert(UserTable.TABLE_NAME, values);		
	}



	/**
	 * Removes a user from the database. 
	 * @param name user name.
	 * @throws SQLException.
	 * @throws AsException 
	 */
	public void delUser(String name) throws SQLException, AsException {

		AbstractDb db = connect();
		
		AssetMap values = new AssetMap();
		values.put(UserTable.NAME, name);
		
		db.remove(UserTable.TABLE_NAME, values);
	}

	/**
	 * Updates a user in the database.
	 * @param name user name.
	 * @param desc user detail.
	 * @param group user groups.
	 * @param password password.
	 * @throws SQLException.
	 * @throws AsException 
	 */
	public void updateUser(String name, String desc, String group, String password) throws SQLException, AsException {

		AbstractDb db = connect();

		AssetMap values = new AssetMap();
		AssetMap predicates = new AssetMap();
		
		values.put(UserTable.DETAIL, desc);
		values.put(UserTable.PASSWORD, password);
		values.put(UserTable.GROUPS, group);
		predicates.put(UserTable.NAME, name);
			
		db.update(UserTable.TABLE_NAME, values, predicates);
		
		}



}
