/*
 * Manages the product's database schema through an AbstractDb. It reads and records per-component
 * schema versions in the PROPERTIES table, checks whether the tables exist, and creates or drops
 * them by running SQL script resources chosen by database type. CheckSchemaVersion stores its
 * outcome in m_state and the parsed number in curr_version. LogCurrentVersion later reads m_state
 * to choose between an update and an insert, so the check must run first on the same instance.
 * Scripts pass through ReadSQLStatements, which splits a classpath script into one statement per
 * line, then executeSQLStatements, which runs them on one connection with optional retries.
 */
package com.ibm.wbe.db;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.common.BigRedHandleException;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.utils.WhGlobalResources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class SchemaManager {
    
   /** Logger */
    private static final Logger logger = 
        Logger.getLogger(SchemaManager.class.getName(), "com.ibm.wbe.db.messages");
    
    /** Auth schema version property name */
    private final static String AuthString = "AUTH_SCHEMA_VER";
    
    /**
     * Names of the table and its two columns; each row holds one version string under a component
     * name.
     */
    private static final class PropertiesTable {
        public static final String TABLE_NAME = "PROPERTIES";
        public static final String NAME = "name";
        public static final String VALUE = "propvalue";
    };
    
    /**
     * Result of CheckSchemaVersion: UNKNOWN until a check runs, then one of the other four
     * depending on how the query went.
     */
    public static enum SchemaState { UNKNOWN, EXCEPTION, OUT_OF_DATE, NOT_FOUND, OK };

    private SchemaState m_state = SchemaState.UNKNOWN;
    /**
     * Version last parsed from PROPERTIES. It stays -1 until CheckSchemaVersion finds a numeric
     * value, and it keeps its earlier value when a later check fails.
     */
    private int curr_version = -1;
    private AbstractDb m_db = null;

    /**
     * Classpath folder put in front of every script name in ReadSQLStatements, so db2.sql loads
     * com/ibm/wbe/dbscripts/db2.sql.
     */
    private static final String SQLResource = "com/ibm/wbe/dbscripts/";
    
    public int GetCurrentVersion() {
        return curr_version;
    }
    
    /**
     * Opens its own asset database, connects with the user name from the
     * as.director.server.authentication.username global property, and keeps the underlying
     * AbstractDb.
     */
    public SchemaManager() throws AsException {
        if (m_db == null) {
            AssetDb a_db = new AssetDb();
            a_db.connect(WhGlobalResources.getProperty("as.director.server.authentication.username"));
            m_db = a_db.getDb();
        }
    }

    /**
     * Works on the given database, e.g. that of the time-based or the user store.
     */
    public SchemaManager(AbstractDb db) {
        m_db = db;
    }
    
    public AbstractDb getDb() {
        return m_db;
    }
    
    /**
     * Reads the propvalue stored under schema_name and compares it with the expected version. No
     * row gives NOT_FOUND, a null value gives OUT_OF_DATE, a different number gives OUT_OF_DATE,
     * and an equal one gives OK. For example, a stored "3" checked against 4 sets curr_version to
     * 3 and returns OUT_OF_DATE. Any exception, including a non-numeric value rejected by
     * parseInt, gives EXCEPTION. The state is also kept for LogCurrentVersion.
     */
    public SchemaManager.SchemaState CheckSchemaVersion(String schema_name, int version) {
        AbstractAssetMap results = new AssetMap();
        int resultCount = 0;

        StringBuffer selStmt = new StringBuffer();

        String colName = PropertiesTable.VALUE;
        String predCol = PropertiesTable.NAME;

        // check the schema versions now
        selStmt.append("select ");
        selStmt.append(colName);
        selStmt.append(" from " + PropertiesTable.TABLE_NAME + " where ");
        selStmt.append(predCol);
        selStmt.append("=");
        selStmt.append("'" + schema_name + "'");

        try {
            resultCount = m_db.query(selStmt.toString(), results);
            if (resultCount > 0) {
                String value = (String) results.get(colName);
                if (value != null) {
                    curr_version = Integer.parseInt(value);
                    if (curr_version != version) {
                        m_state = SchemaManager.SchemaState.OUT_OF_DATE;
                    } else {
                        m_state = SchemaManager.SchemaState.OK;
                    }
                } else {
                    // no value found
                    m_state = SchemaManager.SchemaState.OUT_OF_DATE;
                }

            } else {
                m_state = SchemaManager.SchemaState.NOT_FOUND;
            }
        } catch (Exception e) {
            m_state = SchemaManager.SchemaState.EXCEPTION;
            Log.trace(logger, "BEER0863", new Object[] { e });
        }

        return m_state;
    }
    
    /**
     * Only drops the reference; the AbstractDb itself is not closed here. Methods that use m_db
     * must not be called afterwards, because they would dereference null.
     */
    public void close() {
        m_db = null;
    }
    /**
     * executeSQLStatements
     * @param target_db  Database on which statements should be executed against
     * @param scriptname Script resource containing a list of statement to execute
     * @param retry      True if statemnts should be retried if errors occur
     * @return           0 if statements executed successfully
     * @throws BigRedHandleException
     */
    public int executeSQLStatements(AbstractDb target_db, String scriptname,boolean retry) throws BigRedHandleException {

        // A single connection serves every statement in the script, and it is closed on both the
        // success path and the failure path.
        Connection connection = target_db.getConnection(true);
        
        List<String> sqlStatements = ReadSQLStatements(scriptname);
        
        try
        {
            Iterator<String> it = sqlStatements.iterator();
            while (it.hasNext()) {
                String sqlStatement = it.next();
                Log.trace(logger, "Exceuting statement: " + sqlStatement);
                if (retry) {
                    // With retry, each statement gets up to five attempts and a five-second pause
                    // after each failed one. For example, two failures followed by a success cost
                    // 10 s of sleeping.
                    int i = 0;
                    while (i < 5) {
                        try {
                            target_db.update(sqlStatement,connection);
                            // Setting i to 5 is what ends the attempt loop after a success.
                            i=5; // successfully executed etc.
                        } catch (Exception e) {
                            // give up after the last attempt
                            if (i == 4) {
                                    // On the fifth failure (i == 4) the error is recorded and
                                    // thrown. The outer catch below then records it again and
                                    // closes the connection.
                                    FFDC.processException(e, SchemaManager.class.getName(), "149", this);
                                    throw new BigRedHandleException(e.getMessage());
                            } else {
                                Log.trace(logger, "Exception : Retrying: " + sqlStatement);
                                Thread.sleep(5000);
                            }
                            i++;
                        }
                    }
                } else {
                    // Without retry, the first failing statement stops the script and goes
                    // straight to the outer catch.
                    target_db.update(sqlStatement,connection);
                }
            }
            target_db.closeConnection(connection);
            connection = null;
            // 0 is the only value returned; every failure surfaces as BigRedHandleException.
            return 0;
        } catch (Exception e) {
            FFDC.processException(e, SchemaManager.class.getName(), "168", this);
            target_db.closeConnection(connection);
            connection = null;
            throw new BigRedHandleException(e.getMessage());
        }
    }
    /**
     * Loads a script from the classpath and returns one statement per non-blank line. It skips
     * lines starting with -- and lines that are just /. Statements spread over several lines are
     * therefore not joined. When the resource is missing, a BigRedHandleException is raised before
     * any line is read. An IOException while reading is logged, and the statements read so far are
     * returned.
     */
    private ArrayList<String> ReadSQLStatements(String fileName) throws BigRedHandleException {
        
        ArrayList<String> sqlStatements = new ArrayList<String>();
        // try and open the file
        String line = null;
        int i = 0;
        String fullName = SQLResource + fileName;

        try
        {
            Log.trace(logger, "Loading sql script : " + fullName);
            InputStream inp = SchemaManager.class.getClassLoader().getResourceAsStream(fullName);
            
            if (inp == null) {
                throw new BigRedHandleException(Log.format(logger, "BEER1021", new Object[] { fullName }));
            }
           
            BufferedReader in = new BufferedReader(new InputStreamReader(inp));
            while ((line = in.readLine()) != null)
            {
                line = line.trim();
                
                // Matches only lines that begin with CREATE, whitespace and TRIGGER, in any letter
                // case. Such lines keep their trailing semicolon as part of the trigger text.
                Pattern triggerPattern = Pattern.compile("^CREATE\\s+?TRIGGER.*",Pattern.CASE_INSENSITIVE);
                
                if ( (line.length() > 0) && (!line.startsWith("--")) && (!line.equals("/")) ) {
                    
                    // Remove ';' from end of non-trigger statement
                    if ( (line.endsWith(";")) && (!triggerPattern.matcher(line).matches()) ) {
                        // For example, "DROP TABLE X;" becomes "DROP TABLE X", while a CREATE
                        // TRIGGER line ending in ";" is kept whole.
                        line = line.substring(0, line.length()-1);
                    }

                    sqlStatements.add(line);
                    i++;
                }
            }
            Log.trace(logger, "Read " + sqlStatements.size() + "sql statements");
            
            in.close();
        }
        catch (IOException e)
        {
            Log.severe(logger, "BEER1015", new Object[] { fullName, e });
        }

        return sqlStatements;
    }
    /**
     * Return true if any WBE tables are found to be present
     * @return true if any tables present else false
     */
    public boolean WBETablesFound() {
        // Returns true unless the PROPERTIES query throws, so an empty result still counts as
        // found. A null connection gives false, and the connection is closed in the finally block.
        AbstractAssetMap results = new AssetMap();
        boolean found = true;

        // This connection is used for the query below.
        Connection connection = m_db.getConnection(true);      
        
        if(connection == null) 
            return false;
         
        // Check the specified database has had a setup file run on it.
        Vector<AbstractAssetMap> mapList = new Vector<AbstractAssetMap>();
        AssetMap predicateMap = new AssetMap();
        predicateMap.put(PropertiesTable.VALUE, AuthString);
        try {
            m_db.query(PropertiesTable.TABLE_NAME, results, predicateMap, mapList, connection);
        } catch (Exception e) {
            Log.trace(logger, "Exception from table check query : Assume table not found and continue");
            found = false;
        } finally {

            try {connection.close();connection = null;} catch(Exception e) {connection = null;}

        }

        return found;
    }
    /**
     * Create the WBE database tables
     * @throws BigRedHandleException 
     */
    public void CreateWBETables() throws BigRedHandleException {
        
        // Chooses the creation script from the database type. -1 is reported through FFDC and
        // thrown. 1, 4, 2 and 3 select db2.sql, derbydb.sql, ora.sql and mssql2k.sql. Any other
        // value leaves scriptname null and throws BEER1018. The chosen script runs once, without
        // retries.
        Log.info(logger, "BEER1019");
        String scriptname = null;
        
        int dbType = m_db.getDatabaseType();

        // Get the database type so we'll know what script file to process
        if ( dbType == -1 ) {
            // unsupported database type
            BigRedHandleException e2 = new BigRedHandleException(Log.format(logger, "BEER0888", new Object[] { "" } ));
            FFDC.processException(e2, SchemaManager.class.getName(), "288");
            throw e2;
        } else {
            if ( dbType == 1 ) {
            scriptname = "db2.sql";
        } else if ( dbType == 4 ) {
            scriptname = "derbydb.sql";
        } else if ( dbType == 2 ) {
                scriptname = "ora.sql";
            } else if ( dbType == 3 ) {
                scriptname = "mssql2k.sql";
            }
        }
        
        if ( scriptname == null ) {
            throw new BigRedHandleException(Log.format(logger, "BEER1018" ));
        }
        
        Log.info(logger, "BEER1020");

        // Create the Database and tables
        this.executeSQLStatements(m_db, scriptname,false);
    }
    /**
     * Removes the existing tables from the database 
     * @throws BigRedHandleException
     */
    public void RemoveWBETables() throws BigRedHandleException
    {
       // Follows the same type-to-script choice as CreateWBETables but with the del-prefixed
       // scripts. Type -1 here has no separate FFDC report and ends in the same BEER1018 error as
       // any unmatched type.
       String scriptname = null;
       
       int dbType = m_db.getDatabaseType();

       Log.trace(logger,"Removing IBM Business Events database tables" );

       // Get the database type so we'll know what script file to process
       if ( dbType == 1 ) {
           scriptname = "deldb2.sql";
       } else if ( dbType == 4 ) {
           scriptname = "delderbydb.sql";
       } else if ( dbType == 2 ) {
           scriptname = "delora.sql";
       } else if ( dbType == 3 ) {
           scriptname = "delmssql2k.sql";
       }

       if ( scriptname == null ) {
           throw new BigRedHandleException(Log.format(logger, "BEER1018" ));
       }
       
        // Drop the existing Database tables
        Log.info(logger, "BEER1022" );
        
        this.executeSQLStatements(m_db,scriptname,false);
    }

    /**
     * Check that a DB2 or Oracle database uses UTF-8.
     */
    public void ValidateDBIsUTF8() {
        // Assumes UTF-8 unless a lookup shows otherwise, so a swallowed query failure, another
        // database type or a missing value all pass quietly. A character set found to be non-UTF-8
        // is only reported through FFDC; nothing is thrown.
        AbstractAssetMap results = new AssetMap();
        int resultCount = 0;
        boolean bIsUTF8 = true;

        // This connection is only held and then closed in the finally block. The queries go
        // through m_db, and the type-1 metadata lookup uses a second connection that is closed
        // separately.
        Connection connection = m_db.getConnection(true);
        
        if(connection == null) 
            return;

        try {
            int dbType = m_db.getDatabaseType();
            if ( dbType == 1 ) {
                Connection conn = null;
                try {
                    String tbSchema = "SYSIBMADM";
                    String view = "DBCFG";
                    String[] types = { "VIEW" };
                    conn = m_db.getConnection();
                    DatabaseMetaData md = conn.getMetaData();
                    // The codeset query runs only if JDBC metadata lists the SYSIBMADM.DBCFG view.
                    ResultSet tables = md.getTables(conn.getCatalog(), tbSchema, view, types);
                    if ( tables != null ) {
                        if ( tables.next() ) {
                            // now select from the view
                            resultCount = m_db.query("select value from "+tbSchema+"."+view+" where name = 'codeset'", results);

                            if (resultCount > 0) {
                                String value = (String) results.get("value");
                                if (value != null) {
                                    // Only the exact substrings UTF-8 or utf-8 count; a value
                                    // containing Utf-8 is treated as not UTF-8.
                                    bIsUTF8 = (value.contains("UTF-8") || value.contains("utf-8"));
                                }
                            }
                        }
                    }
                } catch(Exception e){}
                finally {
                    if ( conn != null )
                        try { conn.close();}catch(SQLException e){}
                }
            } else if ( dbType == 2 ) {

                try {
                    resultCount = m_db.query("select * from nls_database_parameters where parameter='NLS_CHARACTERSET'", results);

                    if (resultCount > 0) {
                        String value = (String) results.get("NLS_CHARACTERSET");
                        
                        if (value != null) {
                            // For type 2 the NLS_CHARACTERSET value must contain UTF8 or utf8 in
                            // that exact case.
                            bIsUTF8 = (value.contains("UTF8") || value.contains("utf8"));
                        }
                    }
                } catch(Exception e){}
            }
        } finally {
            try {connection.close(); connection = null;} catch(Exception e) {connection = null;}
        }

        if ( !bIsUTF8 ) { 
            Exception e = new Exception(Log.format(logger, "BEER1028")) ;
            FFDC.processException(e, SchemaManager.class.getName(), "397", this);
        }
    }
    
    /**
     * Record the given schema version in the properties table.
     * @param name
     * @param version
     */
    public void LogCurrentVersion(String name, int version) {

        // Writes the version as a quoted string. If the last CheckSchemaVersion left OUT_OF_DATE,
        // a row exists and an update is built. Any other state, including UNKNOWN when no check
        // ran, builds an insert of (name, version). For example, name COMP and version 5 after an
        // out-of-date check gives: update properties set propvalue = '5' where name = 'COMP'.
        StringBuffer Stmt = new StringBuffer();

        String colName = PropertiesTable.VALUE;
        String predCol = PropertiesTable.NAME;

        // an out-of-date state means a row already exists for this component
        if (m_state == SchemaManager.SchemaState.OUT_OF_DATE) {
            // if we're out of date, perform an update to set the correct version
            Stmt.append("update ");
            Stmt.append("properties set ");
            Stmt.append(colName);
            Stmt.append(" = ");
            Stmt.append("'");
            Stmt.append((new Integer(version)).toString());
            Stmt.append("'");
            Stmt.append(" where ");
            Stmt.append(predCol);
            Stmt.append(" = ");
            Stmt.append("'");
            Stmt.append(name);
            Stmt.append("'");

        } else {
            // otherwise perform an insert
            Stmt.append("insert into ");
            Stmt.append("properties values (  ");
            Stmt.append("'");
            Stmt.append(name);
            Stmt.append("', ");
            Stmt.append("'");
            Stmt.append((new Integer(version)).toString());
            Stmt.append("'");
            Stmt.append(")");

        }

        Connection connection = null;

        try {
            connection = m_db.getConnection(true);
            m_db.executeUpdate(connection, Stmt.toString());
        } catch (Exception e) {
            // Failures are only traced; the caller is not told the write failed.
            Log.trace(logger, "BEER1014", new Object[] { e });
        } finally {
            m_db.closeConnection(connection);
        }

    }


}
