package com.ibm.wbe.db;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.common.GUID;
import com.ibm.wbe.common.StreamID;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.model.AsAuthenticationException;
import com.ibm.wbe.model.AsNoSuchObjectException;

import java.math.BigDecimal;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This abstract class provides the default implementation of functionality
 * common across RDBMS
 */
public abstract class AbstractDb implements IDb {

	protected static int MAX_TRANSACTION_ATTEMPTS = 2;   

    // message logger
	private static final Logger m_logger = Logger.getLogger(AbstractDb.class.getName(), "com.ibm.wbe.db.messages"); 
        
    /************************
     *    CLASS CONSTANTS
    */
    /*
     * AbstractDb internal schema contstants
     */
    public class Schema {
        public static final String MODIFYTIMESTAMP = "MODIFYTIME";
        public static final String ASSET_TABLE_NAME = "MAESTRO_ASSET";
        public static final String LABEL_TABLE_NAME = "LABELS";
        public static final String TIMEBASED_TABLE_NAME = "time_based_asset";
        public static final String LABEL = "label";        
        public static final String LATEST = "latest";
        public static final String CONTENT_SIZE = "content_size";
        public static final String CONTENT = "content";
        public static final String SEQUENCE = "sequence";
        public static final String LOCK = "lock";
        public static final String ORACLE_LOCK = "locked";
    }
    
    // Internal array indices
    public class Constants {
        public static final int TEST_ITEM    = 0;
		public static final int SET_ITEM     = 1;
		public static final int PREDICATE_1  = 2;
        public static final int PREDICATE_2  = 3;        
        public static final int PREDICATE_3  = 4;
        public static final int PREDICATE_4  = 5;
    }    
    
    /*************************** 
     * GMT Calendar conversion 
     **************************/
    
    private static final TimeZone GMT = TimeZone.getTimeZone("GMT"); 
    
    /**
     * Calendar is mutable and not thread-safe, so each JDBC call gets its own instance instead of
     * sharing one across threads.
     */
    protected final Calendar getGMTCalendar() {
    	return new GregorianCalendar(GMT);
    }
    
    // server connection user name -- may be different than the database user
    private String m_connectionUser = ""; 
    // database name
    private String m_dbName = null;
    // server connection password -- may be different than the database password
    private String m_connectionPassword  = "";
    // database user name
    private String m_user = null;
    // Use the explicit fetch first features of certain DBs
    private boolean m_use_fetch_first = false;

    // server ip address
    private String m_host  = "localhost";
    // server port number
    private int m_port = -1;
    
    ////////////////////////////////////////////////////
    // Generic connection interface methods
    
    /**
     * Sets database access port
     */
    @Override
    public void setPort(int port) {
    	m_port = port;
    }
    
    /**
     * Returns database access port
     */
    @Override
    public int getPort() {
    	return m_port;
    }
                
    /**
     * Stores the login settings for a remote database instance.
     * @param host       hostname or IP address
     * @param dbname     name of database to access
     * @param username   login name for database instance
     * @param password   password for database instance
     */
    @Override
    public final boolean connect(String host, String dbname, String username, String password) throws AsException, AsAuthenticationException {
    	// Only stores the settings; no connection is opened here, and true is always returned. A
    	// null argument leaves the previous value, since each setter ignores null.
    	setIPAddress(host);
    	setInstanceName(dbname);
    	setConnectionUser(username);
    	setConnectionPassword(password);    
    	return true;
    }
     
    /**
     * Creates a connection to the database.
     * @return Connection
     */
    public Connection getConnection() {
    	// Runs with this class's own permissions rather than those of its callers. Unlike the
    	// other methods here, which ask for auto-commit connections, this one returns a connection
    	// with auto-commit off. The caller has to commit or roll back and close it.
    	return AccessController.doPrivileged(new PrivilegedAction<Connection>() {
            @Override
            public Connection run() {
            	return AbstractDb.this.getConnection(false);
            }
          });
    }
    
    /**
     * Update the IP address of the database host
     */
    @Override
    public void setIPAddress(String host) {
    	// A null host keeps the current value, which starts as localhost.
    	if (host != null) {
    		m_host = host;
    	}
    }
    
    /**
     * Returns database host
     */
    @Override
    public String getIPAddress() {
    	return m_host;
    }
    
    /**
     * Update the database instance
     */
    @Override
    public void setInstanceName(String dbName) {
    	if (dbName != null) {
    		m_dbName = dbName;
    	}
    }
    
    /**
     * Returns database name
     */
    public String getInstanceName() {
    	return m_dbName;
    }
    
    /**
     * Update the username
     */
    @Override
    public void setUsername(String user) {
    	if (user != null) {
    		m_user = user;
    	}
    }
    
    /**
     * Returns username
     */
    public String getUsername() {
    	return m_user;
    }
    
    /**
     * Password setter; does nothing.
     */    
    public void setPassword(String password) {
    }
    
    /**
     * Update the connection user
     */
    @Override
    public void setConnectionUser(String connectionUser) {
    	if (connectionUser != null) {
    		m_connectionUser = connectionUser;
    	}
    }
    
    /**
     * Returns connection username
     */
    @Override
    public String getConnectionUser() {
    	return m_connectionUser;
    }
    
    /**
     * Update the connection password
     */    
    @Override
    public void setConnectionPassword(String connectionPassword) {
    	if (connectionPassword != null) {
    		m_connectionPassword = connectionPassword;
    	}
    }
    
    /**
     * Returns connection password
     */
    protected String getConnectionPassword() {
    	return m_connectionPassword;
    }
      
    /**
     * Close Statement object.
     * 
     * @param stmt
     */
    protected void closeStatement(Statement stmt) {
        // Close failures are logged and swallowed, so cleanup in a finally block does not hide the
        // exception being handled.
        if(stmt == null) {
            Log.trace(m_logger, "Attempting to close null Statement.");
            return;
        }
        Log.trace(m_logger, "Closing Statement.");
        try {
            stmt.close();
        } catch(Exception e) {
            Log.trace(m_logger, "Caught exception closing Statement: {0}", new Object[] {e});
            dumpExceptionInfo(e);
        }
        
    }
    
    /**
     * Close ResultSet object.
     * 
     * @param rs
     */
    protected void closeResultSet(ResultSet rs) {
        // Same handling as closeStatement: null is only traced, and close failures are swallowed.
        if(rs == null) {
            Log.trace(m_logger, "Attempting to close null ResultSet.");
            return;
        }
        Log.trace(m_logger, "Closing ResultSet.");
        try {
            rs.close();
        } catch(Exception e) {
            Log.trace(m_logger, "Caught exception closing ResultSet: {0}", new Object[] {e});
            dumpExceptionInfo(e);
        }
        
    }        

    protected void dumpWarnings(SQLWarning sqlWarnings) {
        // Walks the whole warning chain; a null argument logs nothing.
        while(sqlWarnings != null) {
            Log.trace(m_logger,sqlWarnings.toString());
            sqlWarnings=sqlWarnings.getNextWarning();
        }         
    }
    
    /**
     * Returns the vendor error code of an SQLException, or 0 for any other exception.
     */
    public static int dumpExceptionInfo(Exception e) {
        int errorCode = 0;
        
        Log.severe(m_logger,"Dumping Exception Info...");
        
        if(e instanceof SQLException) {
            errorCode = ((SQLException) e).getErrorCode();
            Log.severe(m_logger,"*** SQL Exception Error Code: {0}", new Object[] {Integer.valueOf(errorCode)});
        } 
        Log.severe(m_logger,e.getMessage());
        e.printStackTrace();//will print on console
        
        return errorCode;
    }
    
    /**
  	 * Remove matched rows from the table.
  	 * @param tableName -- the table name
  	 * @param predicateMap -- Predicate to select rows.
  	 * @return number of rows removed.
  	 */
    @Override
    public synchronized int remove(String tableName, AbstractAssetMap predicateMap)	throws AsException, AsAuthenticationException 
    {
    	// Open connection
    	Connection conn = this.getConnection(true);    	
    	int rval = 0;
    	try {
    		    	
    	    // Call method that takes a live connection as a parameter
    		rval = this.remove(tableName, predicateMap, conn);
    	}
    	finally {
    		// Close the connection
    		try {
    			// An exception thrown from this finally block replaces any exception already
    			// propagating from the remove call.
    			conn.close();
    			conn = null;
    		} catch (Exception e) {
    			// Throw AsException
    			throw new AsException(Log.format(m_logger,"BEER0869",new Object[] {e}));
    		}
    	}
    	return rval;
    }
  

    /**
     * Remove matched rows from the table.
     * @param tableName -- the table name
     * @param predicateMap -- Predicate to select rows.
     * @return number of rows removed.
     */
    public int removeNotSync(String tableName, AbstractAssetMap predicateMap)	throws AsException, AsAuthenticationException 
    {
            // Open connection
            Connection conn = this.getConnection(true);                     
            int rval = 0;
            try {
                    
                // Call method that takes a live connection as a parameter
                    rval = this.remove(tableName, predicateMap, conn);
            }
            finally {
                    // Close the connection
                    try {
                            conn.close();
                            conn = null;
                    } catch (Exception e) {
                            // Throw AsException
                            throw new AsException(Log.format(m_logger,"BEER0869",new Object[] {e}));
                    }
            }
            return rval;
    }
    
	/**
	 * Insert a table row.
	 * @param table -- the table name
	 * @param map --
	 * @return the number of rows added.
	 */
    @Override
    public int insert(String table, AbstractAssetMap map)
            throws AsException, AsAuthenticationException {
            // Open connection
            Connection conn = this.getConnection(true);
            
            int rval = 0;
            try {
                
                // Call method that takes a live connection as a parameter
                rval = this.insert(table, map, conn);
            } finally {
                // Close the connection
                try {
                    conn.close();
                    conn = null;
                } catch (SQLException se) {
                    // A close failure is logged and reported but not rethrown, so the insert count
                    // is still returned.
                    Log.severe(m_logger,"BEER0866",new Object[] {se});
                    FFDC.processException(se, AbstractDb.class.getName(), "325", this);
                    conn = null;
                }
            }
            return rval;
        }	

    /**
   	 * Single update
   	 * @see com.ibm.wbe.db.IDb#update(java.lang.String)
   	 */
       @Override
       public int update(String updateSql)	throws AsException, AsAuthenticationException
       {
    	// Open a connection
               Connection conn = this.getConnection(true);                     
               
               int rval = 0;
               try {
               				
                    // call method that takes a live connection as a parameter
                       rval = this.update(updateSql, conn);
               } finally {
               	
                    // Close the connection
                       try {
                               conn.close();
                               conn = null;
                       } catch (Exception e) {
                               // Throw AsException
                               throw (new AsException(e));
                       }
               }
               return rval;
    	      					
      }    
    
    /**
     * Update rows in the table with value from the value map where predicate is true.
     * @param tableName -- the table name
     * @param valueMap -- Value to be updated.
     * @param predicateMap -- Predicate to select rows to be updated.
     * @return -- number of rows updated.
     */
    @Override
    public int update(String tableName, AbstractAssetMap valueMap, AbstractAssetMap predicateMap)
            throws AsException, AsAuthenticationException 
    {	 
        // Open a connection
            Connection conn = this.getConnection(true);                     
            
            int rval = 0;
            try {
            				
            	// Call method that takes a live connection as a parameter
                rval = this.update(tableName, valueMap, predicateMap, conn);
            } finally {
            	
            	// Close the connection.
                try {
                	conn.close();
                	conn = null;
                } catch (Exception e) {
                	// Throw AsException
                	throw (new AsException(e));
                }
            }
            return rval;
    }	
          
    /**
     * Query a table.
     * @param tableName -- the table name
     * @param valueMap -- List of possible value in the table
     * @param predicateMap -- Predicate to select rows.
     * @param mapList -- Returned rows
     * @return Number of rows returned.
     */
    @Override
    public int query(String tableName, AbstractAssetMap valueMap, 
                                AbstractAssetMap predicateMap, Vector<AbstractAssetMap> mapList) 
                                         throws AsException, AsAuthenticationException 
    {
        // Open a connection 
        Connection conn = this.getConnection(true);
        boolean caughtSQLException = false;
        
        int rval = 0;
        
        try {
			
        	// Call method that takes a live connection as a parameter
            rval = this.query(tableName, valueMap, predicateMap, mapList, conn);
        } catch (AsException ase) {
              // Records whether the query itself failed with an SQL cause. If it did, a failure on
              // close below is dropped, so the original exception reaches the caller instead of
              // being replaced. A failure with any other cause can still be replaced by the close
              // failure.
              caughtSQLException = ase.getCause() instanceof SQLException;
              throw ase;   
        } finally {
        	
        	// Close the connection.
            try {
                conn.close();
                conn = null;
            } catch (Exception e) {
                if (!caughtSQLException) {
            		// Throw AsException
            		throw (new AsException(e));
                }
            }
        }
        return rval;
    }    
 

    /**
     * Assumes returned row count should be no more than 1.
     * Warning: DO NOT USE for query where is multiple result values are expected
     */
    public int query(String query, AbstractAssetMap map, Connection conn)
          throws AsException, AsAuthenticationException {
    	
        Log.trace(m_logger, "AbstractDb.query start (map)");				
            
        Vector<AbstractAssetMap> mapList = new Vector<AbstractAssetMap>();
        
        // this should result in the select of a single column from a single row
        int rval = query(query, mapList, conn);
        
        // The map is cleared before it is filled, so on zero rows the caller gets it empty. With
        // more than one row only the first is kept, after a severe log entry. The return is 1 or
        // 0, not the row count.
        map.clear();
        
        if (rval>1) {
        	Log.severe(m_logger,"BEER0893");
        }
        
        if (rval >= 1) {
        	map.putAll(mapList.elementAt(0));
            Log.trace(m_logger, "AbstractDb.query done (map)");
            return 1;
        } else {
            Log.trace(m_logger, "AbstractDb.query done (map)");
            return 0; 
        }
    }
 
    @Override
    public int query(String query, AbstractAssetMap map)
	  	 throws AsException, AsAuthenticationException {
    	
		// Open a connection
		Connection conn = this.getConnection(true);                    

		int rval = 0;
		try {
			
			// Call method that takes a live connection as parameter.				
		  	rval = this.query(query, map, conn);
		} finally {
			
			// Close the connection
			try {
				conn.close();
				conn = null;
			} catch (Exception e) {
				// Throw AsException
				throw (new AsException(e));
			}
		}
		return rval;
	}
    
    @Override
    public int query(String query, Vector<AbstractAssetMap> mapList)
	  	 throws AsException, AsAuthenticationException {

		// Open a connection
		Connection conn = this.getConnection(true);                    

		int rval = 0;
		try {
			
			// Call method that takes a live connection as parameter.				
		  	rval = this.query(query, mapList, conn);
		} finally {
			
			// Close the connection
			try {
				conn.close();
				conn = null;
			} catch (Exception e) {
				// Throw AsException
				throw (new AsException(e));
			}
		}
		return rval;
	}

    @Override
    public int get(String tableName, AbstractAssetMap valueMap, AbstractAssetMap predicateMap, Vector<AbstractAssetMap> mapList)
	     throws AsException, AsAuthenticationException, AsNoSuchObjectException {
        // A fetchSize of 0 means no row limit.
        return get(tableName, valueMap, predicateMap, mapList, 0);   
    }
    
    public int get(String tableName, AbstractAssetMap valueMap, AbstractAssetMap predicateMap, Vector<AbstractAssetMap> mapList, int fetchSize)
		 throws AsException, AsAuthenticationException, AsNoSuchObjectException {
    	
        // Open a connection
			Connection conn = this.getConnection(true);                    

			int rval = 0;
			try {
				
				// Call method that takes a live connection as parameter.				
				rval = this.query(tableName, valueMap, predicateMap, mapList, conn, fetchSize);
			} finally {
				
				// Close the connection
				try {
					conn.close();
					conn = null;
                                } catch (Exception e) {
					// Throw AsException
					throw (new AsException(e));
                                }
		       }
			return rval;
	}
    
	public int get(String tableName, AbstractAssetMap valueMap, AbstractAssetMap predicateMap, AggregateOpMap aggregateOpMap, 
			       Vector<AbstractAssetMap> mapList, int fetchSize, int[] isolation_levels)
					 throws AsException, AsAuthenticationException, AsNoSuchObjectException {
	    	
	        // Open a connection
				Connection conn = this.getConnection(true); 
				
				int curr_level = Connection.TRANSACTION_NONE, rval = 0;
				try {
      				try {
						// The current level is saved so the finally block can restore it before
						// the connection is closed.
						curr_level = conn.getTransactionIsolation();
						// Use the first requested isolation level the database supports
						for (int i = 0; i < isolation_levels.length; i++) {
							// Levels the database does not support are skipped. If none is
							// supported, or the array is empty, the connection keeps its current
							// level.
							if (!conn.getMetaData().supportsTransactionIsolationLevel(isolation_levels[i])) {
								continue;
							}				
							conn.setTransactionIsolation(isolation_levels[i]);
							Log.trace(m_logger, "Setting Isolation level to " + isolation_levels[i]);
							break;
						}
						
						// Call method that takes a live connection as parameter.				
						rval = this.query(tableName, valueMap, predicateMap, aggregateOpMap, mapList, conn, fetchSize);
					} catch (SQLException e1) {
						throw new AsException(e1);
					}

				} finally {
					// Close the connection
					try {
						// Restored before close so the requested level does not stay on the
						// connection after this call.
						conn.setTransactionIsolation(curr_level);
						conn.close();
						conn = null;
	                } catch (Exception e) {
						// Throw AsException
						throw (new AsException(e));
	                }
			       }
				return rval;
		}
	public int executeUpdate(Connection conn, String sql) throws SQLException {
        Statement stmt = conn.createStatement();
        try {
            return stmt.executeUpdate(sql);
        } finally {
            closeStatement(stmt);
            stmt = null;
        }
	}

    /**
     *  Well defined version of get that guarantees that only a single row
     *  will be returned by predicate and all selected values matter.
     */	
   @Override
   public int get(String tableName, AbstractAssetMap valueMap, AbstractAssetMap predicateMap)
   		throws AsException, AsAuthenticationException, AsNoSuchObjectException {
           
       // Open a connection
       Connection conn = this.getConnection(true);                    

       int rval = 0;
       try {
           
           // Call method that takes a live connection as parameter.                           
           rval = this.get(tableName, valueMap, predicateMap, conn);
       } finally {
           
           // Close the connection
           try {
               conn.close();
               conn = null;
            } catch (Exception e) {
               // Throw AsException
               throw (new AsException(e));
            }
       }
       return rval;
   }
    
   
   /**
    * Returns the single object in the specified table column that maximally 
    * matches the given predicate.  If no items match, an Integer 0 is returned.
    * 
    * @param tableName - name of table for the query
    * @param columnName - which column to inspect
    * @param predicateMap - limiting predicates
    * @return single DB object that matches max
    * @throws AsException, and wrapped exceptions
    * @throws AsAuthenticationException if not yet connected to database
    */
   public Object max(String tableName, String columnName, AbstractAssetMap predicateMap)
      throws AsException, AsAuthenticationException
   {
	  // Null or empty table and column names are rejected before a connection is opened.
	  if (tableName == null ||
		  columnName == null ||
		  (tableName != null && tableName.length() == 0) ||
		  (columnName != null && columnName.length() == 0))
	  {
		  throw new IllegalArgumentException(
			  Log.format(m_logger, "BEER0916"));
	  }
	  
      // Open a connection
      Connection conn = this.getConnection(true);                    
      
      try {
    	  StringBuffer query = new StringBuffer("select MAX(");
          query.append(columnName);
          query.append(") from ");
          query.append(tableName);
          
          if (predicateMap != null && !predicateMap.isEmpty()) {
              query.append(toPredicateString(predicateMap));
          }
                 
          AssetMap assetMap = new AssetMap();
          // The single-map query keeps only the first row, with the MAX value at position 0.
          query(query.toString(), assetMap, conn);
          
          if (assetMap.size() >= 1 && assetMap.get(0) != null) {
              // return the saved object
              return assetMap.get(0);
          }
          
          // Returned when no row matches: MAX over no rows gives one row holding NULL.
          return new Integer(0);
      } catch (Exception e) {
          // msg 0889 - The max function on table: {0}, column: {1} failed: {2}.
          String msg = Log.severe(m_logger,"BEER0889", new Object[] {tableName, columnName, e});
          FFDC.processException(e, AbstractDb.class.getName(), "594", this);
          throw new AsException(msg);
      } finally {
          closeConnection(conn);
      }
   }
   
   /**
    * Checks for the existence of a column in a given database table.
    * @param tableName - table name to check
    * @param columnName - column name to check
    * @return true if exists
    */
   public boolean columnExists(String tableName, String columnName)  {
      ResultSet rs = null;
      Connection conn = null;
      boolean exists = false;
     
	  if (tableName == null ||
		  columnName == null ||
		  (tableName != null && tableName.length() == 0) ||
		  (columnName != null && columnName.length() == 0))
	  {
		  throw new IllegalArgumentException(
			  Log.format(m_logger, "BEER0916"));
	  }     
    
      try {
         conn = this.getConnection(true);
         DatabaseMetaData dbMeta = conn.getMetaData();
         // getColumns takes name patterns, so '_' and '%' in either name act as wildcards. Names
         // must match as the database stores them, including case.
         rs = dbMeta.getColumns(null, null, tableName, columnName);
         exists = (rs != null) ? rs.next() : false;
         if(exists) {
            // debugging
            if(m_logger.isLoggable(Level.FINEST)) {
               int i = 1;
               String rsTableName = rs.getString(rs.findColumn("TABLE_NAME"));
               String rsColName = rs.getString(rs.findColumn("COLUMN_NAME"));
               Log.trace(m_logger,"columnExists ("+(i)+") - TableName: "+rsTableName+", ColumnName: "+rsColName);
     
               while(rs.next()) {
                  ++i;
                  rsTableName = rs.getString(rs.findColumn("TABLE_NAME"));
                  rsColName = rs.getString(rs.findColumn("COLUMN_NAME"));
                  Log.trace(m_logger,"columnExists ("+(i)+") - TableName: "+rsTableName+", ColumnName: "+rsColName);
               }
            }
         }
      } catch(Exception e) {
         // Any failure is logged and reported, and the method returns false instead of throwing.
         Log.severe(m_logger,"BEER0875", new Object[] {e});
         FFDC.processException(e, AbstractDb.class.getName(), "649", this);
      } finally {
         closeResultSet(rs);
         closeConnection(conn);
      }
      
      return(exists);           
   }
   
    /**
     * Methods to explicitly commit or rollback a connection.  Should be used with care.
     */
    @Override
    public void commit(Connection conn)
            throws SQLException {
                    // JDBC rejects commit and rollback on a connection in auto-commit mode. These
                    // therefore suit connections from getConnection(), not the auto-commit ones
                    // the other methods open.
                    conn.commit();
    }
    
    @Override
    public void rollback(Connection conn)
            throws SQLException {
        conn.rollback();
    }
    
    /**
     * Accepts null. A close failure is logged and reported but not rethrown.
     */
    public void closeConnection(Connection connection) {
       try {
          if(connection != null) {
             connection.close();
          } else {
             if(m_logger.isLoggable(Level.FINEST)) {
                Log.trace(m_logger,"closeConnection: connection null");
             }
          }
       } catch (SQLException se) {
          // msg 0881 - Unable to close Database: {0} Server: {1}
          Log.warning(m_logger,"BEER0881", new Object[] {m_dbName, m_host, se});
          FFDC.processException(se, AbstractDb.class.getName(), "691", this);
       }
    }
    
    /**
     * Gets the number of rows from the table.
     * @param table -- the table name
     * @param predicateMap -- predicateList to be connected.
     * @return the total number of rows in that table.
    */
   public int getCount(String table, AbstractAssetMap predicateMap, Connection conn)
   		throws AsException, AsAuthenticationException, AsNoSuchObjectException {
      
      ResultSet rs = null;
      PreparedStatement stmt = null;
      int result = 0;
      StringBuffer queryBuffer = new StringBuffer();
      
      Log.trace(m_logger,"AbstractDb.getCount start.");
                  
      queryBuffer.append("select COUNT(*) from ").append(table);
      
      if(predicateMap != null && !predicateMap.isEmpty()) {
         queryBuffer.append(" where ");
         toPreparedPredicateString(queryBuffer, predicateMap);
      }
      
      Log.trace(m_logger,"\tAttempting SQL Instruction: {0}", new Object[] {queryBuffer.toString()});
      
      // Execute the query
      try {
         stmt = 
            conn.prepareStatement(
               queryBuffer.toString(), java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_READ_ONLY);
         // An empty predicate map writes no where clause, and binding it adds no parameters.
         if (predicateMap != null) {
        	 addParamsToPreparedStatement(stmt, true, 1, predicateMap);	 
         }
         rs = stmt.executeQuery();
         dumpWarnings(stmt.getWarnings());
      } catch (SQLException se) {
         Log.trace(m_logger,"DB Connection Exception, transaction failed: {0}", new Object[] {se});
         dumpExceptionInfo(se);
         closeResultSet(rs);
         closeStatement(stmt);
         stmt = null;
         throw new AsException(se.getMessage(), se);
      } catch (Exception e) {
         dumpExceptionInfo(e);
         closeStatement(stmt);
         stmt = null;
         Log.severe(m_logger,"BEER0890", new Object[] {e});
         FFDC.processException(e, AbstractDb.class.getName(), "751", this);
         throw new AsException(e);
      }
      
      Vector<AbstractAssetMap> mapList = new Vector<AbstractAssetMap>();
      
      try {
         // process the result set to get the number values returned
       	processResultSet(rs, mapList);
      } finally {
         closeResultSet(rs);
         closeStatement(stmt);
         stmt = null;
         rs = null;
      }
      
      if(mapList.size() >= 1) {
         AbstractAssetMap map = mapList.get(0);
         if(map == null) {
            // A null first row is treated as an error rather than a zero count.
            throw new AsException(Log.format(m_logger,"BEER0876"));
         } else {
            Object count = map.get(0);
            // A missing or non-numeric first column leaves the count at 0. intValue truncates a
            // count beyond the int range.
            if(count != null && count instanceof Number) {
               result = ((Number) count).intValue();
            }
            count = null;
         }
         map = null;
      }
      
      mapList.clear();
      mapList = null;
      
      Log.trace(m_logger,"AbstractDb.getCount done.");
      return(result);
   }
   
   /**
    * <dl>getCount Manages the connection object, and reports any general exceptions that may occur while managing the
    *           connection.</dl> 
	*
	* @param table -- the table name
	* @param predicateMap -- predicateList to be connected.
	* @return the total number of rows in that table.
	*/
	@Override
	public int getCount(String table, AbstractAssetMap predicateMap)
 	throws AsException, AsAuthenticationException {
      // Open a connection
      Connection conn = this.getConnection(true);                    
   
      int rval = 0;
      try {
       
         // Call method that takes a live connection as parameter.                           
         rval = this.getCount(table, predicateMap, conn);
      } finally {
       
         // Close the connection
         try {
            conn.close();
            conn = null;
         } catch (Exception e) {
            // Throw AsException
            throw (new AsException(e));
         }
      }
      return rval;
   }

   /**
    * 
    * @param columnType
    * @param iCol -- Column Index
    * @param rSet
    * @return
    * @throws Exception
    */
   protected Object getResultSetObject(int columnType, int iCol, ResultSet rSet) throws Exception {
      Object obj = null;
      
      switch(columnType) {
         // getInt returns 0 for SQL NULL, so a NULL integer column comes back as 0 and a NULL
         // boolean as false. Strings and types read through getObject keep null.
         case Types.LONGVARCHAR:
         case Types.VARCHAR:
         case Types.CLOB:
            obj = rSet.getString(iCol);
            break;
         case Types.INTEGER:
            obj =  new Integer(rSet.getInt(iCol));
            break;
         case Types.BOOLEAN:
            obj =  new Boolean(rSet.getBoolean(iCol));
            break;          	            
         case Types.TIMESTAMP:
            // return a GMT timestamp
            obj =  rSet.getTimestamp(iCol, getGMTCalendar());
            break;
         default:
            // return all other datatypes as java objects
            obj = rSet.getObject(iCol);
      }
      
      return(obj);
   }

   /**
    * Reads a NUMERIC or DECIMAL column: a whole number in int range is an Integer, as versions and
    * types are read; a fraction, a larger number and NULL keep their value.
    */
   protected static Object getNumberObject(int iCol, ResultSet rSet) throws SQLException {
      BigDecimal number = rSet.getBigDecimal(iCol);
      if (number != null && number.compareTo(BigDecimal.valueOf(number.intValue())) == 0)
         return number.intValue();
      return number;
   }
     
   /**
    * addParamToPreparedStatement - protected method which handles adding a parameter
    * into a DB PreparedStatement.  Used in conjuction with toPreparedPredicateString.
    * @param stmt - Prepared statement to insert parameter into
    * @param idx - index of parameter
    * @param obj - object to insert
    * @return true if the object is a column or expression and no parameter was set
    * @throws SQLException
    */
   protected boolean addParamToPreparedStatement(PreparedStatement stmt, boolean isPredicate, int idx, Object obj) throws SQLException {
	   
      try {
    	  	// Timestamp is tested before Date because Timestamp extends java.util.Date. In the
    	  	// other order a Timestamp would go through setDate as a date-only value.
    	  	if (obj instanceof Timestamp) {
    	  		// Timestamps and dates are bound with a GMT calendar, matching how
    	  		// getResultSetObject reads timestamps, so stored values do not shift with the JVM
    	  		// default time zone.
    	  		stmt.setTimestamp(idx, (Timestamp) obj, getGMTCalendar());
    	  	} else if (obj instanceof Date) {
    	  		stmt.setDate(idx, new java.sql.Date(((Date)obj).getTime()), getGMTCalendar());
    	  	} else if (obj instanceof GUID) {
    	  		stmt.setString(idx, ((GUID)obj).toString());
    	  	} else if(obj instanceof StreamID) {
    	  		stmt.setString(idx, ((StreamID) obj).toString());
    	  	} else if ((obj instanceof DbColumn) || (obj instanceof SqlExpression)) {
    	  		return true;
    	  	} else {
    	  		stmt.setObject(idx, obj);
    	  	}
         
      } catch (SQLException se) {
         // msg - 0884: unable to set parameter index: {0}, object class {1}
         Log.severe(m_logger,"BEER0884",new Object[] {Integer.valueOf(idx), (obj != null) ? obj.getClass().getName() : "NULL"});
         throw se;
      }
      return false;
   }
  
   
   /**
    * toPreparedPredicateString - similar to toPredicateString, but this method
    * writes a " ? " placeholder for each plain value, so the values can be set
    * afterwards with addParamsToPreparedStatement.
    * @param predBuffer - String buffer to manage predicate statement
    * @param predMap - Predicate associative array
    */
   protected void toPreparedPredicateString(StringBuffer predBuffer, AbstractAssetMap predMap) {
      try {
         Iterator<AbstractAssetMap.AssetMapEntry> iter = predMap.entryIterator();
         while(iter.hasNext()) {
        	 AbstractAssetMap.AssetMapEntry entry = iter.next();
        	 
            // A nested map is written in parentheses. addParamsToPreparedStatement recurses into
            // it at the same position, so its placeholders are numbered in place.
            if(entry.m_value instanceof AbstractAssetMap) {
               predBuffer.append(" (");
               toPreparedPredicateString(predBuffer, (AbstractAssetMap)entry.m_value);
               predBuffer.append(") ");
            }
            else if(entry.m_value instanceof DbColumn ) {    	            	
               // A column reference is written inline after the operator and takes no placeholder.
               predBuffer.append(entry.m_key);
               predBuffer.append(entry.getOperatorString()).append(entry.m_value.toString());
            } else if(entry.m_value instanceof SqlExpression ) {
               // An SQL expression is written verbatim, without key or operator, and takes no
               // placeholder.
               predBuffer.append(" ");
               predBuffer.append(entry.m_value);
            } else {            	
               predBuffer.append(entry.m_key);
               predBuffer.append(entry.getOperatorString()).append(" ? ");
            }
            
	        // Each entry's logical operator joins it to the next entry, so the last entry's
	        // operator is never written.
	        if(iter.hasNext()) {
	           predBuffer.append(entry.getLogicalOperatorString());
	        }
         }
      } catch(NullPointerException e) {
    	  // keep whatever predicate text has been built so far
    	  e.printStackTrace();
      }
   }

   /**
    * Does nothing in this class.
    */
   public void mapColumnNames(AbstractAssetMap map) {
	
}
   
   public void mapColumnNames(StringBuffer insert, Iterator<AbstractAssetMap.AssetMapEntry> it)
   {
    // Joins the keys with commas, giving a, b, c for three keys. This consumes the iterator, so
    // callers fetch a fresh one for the placeholders.
    while (it.hasNext()) {
	   AbstractAssetMap.AssetMapEntry entry = it.next();
	   insert.append(entry.m_key);
	   if (it.hasNext()) {
	      insert.append(", ");
	   }
    }   
    return;
   }
   
   
   public int[] insert(String table, AbstractAssetMap[] maps, Connection conn)
   	throws AsException, AsAuthenticationException {

   	// An empty array, or a null first map, gives an empty result and issues no statement.
   	if (maps.length == 0 || maps[0] == null) {
   		return new int[0];
   	}

    StringBuffer insert = new StringBuffer();
    int[] rval = new int[0];
    PreparedStatement stmt = null;    
    // Column names and placeholders come from maps[0] only, and every map is bound from index 1
    // against that same text. All maps therefore need the same keys in the same order as the
    // first.
    Iterator<AbstractAssetMap.AssetMapEntry> it = maps[0].entryIterator();
    
    boolean supportsBatch = false;
    try {
	    supportsBatch = conn.getMetaData().supportsBatchUpdates();
    } catch (SQLException ignore) {
    	
    }
    
    // If the database doesn't support batch operations work around it using individual inserts
    if (!supportsBatch) {
    	// Without batch support each map goes through the single-row insert, which builds its own
    	// SQL. The result then has one count per map.
    	rval = new int[maps.length];
    	for (int i = 0; i < maps.length; i++) {
    		rval[i] = insert(table, maps[i], conn);
    	}
    	return rval;
    }
    
    Log.trace(m_logger,"AbstractDb.insert start.");    
    
    try {
       
       insert.append("insert into ").append(table).append(" ( ");
             
       // Map incoming database types to requested
       mapColumnNames(insert, it);
       
       insert.append(")  VALUES ( ");
       it = maps[0].entryIterator();
       
       // One placeholder per entry, with the closing parenthesis after the last; three entries
       // give "?, ?, ?)".
       while (it.hasNext()) {
    	   it.next();                               
          
          // build a prepared statement string
          insert.append(it.hasNext()? "?, " : "?)");
       }
    } catch (Exception e) {
    	dumpExceptionInfo(e);
        throw new AsException(Log.format(m_logger,"BEER0880", new Object[] {e}));
    }
    
    try {
       stmt = conn.prepareStatement(insert.toString());
       
       // Batching stops at the first null entry. Later maps are not sent, and the returned counts
       // cover only the rows before it.
       for (int p = 0; p < maps.length && maps[p] != null; p++) {
	       addParamsToPreparedStatement(stmt, false, 1, maps[p]);
	       stmt.addBatch();
       }
       
       Log.trace(m_logger,"Insert SQL: {0}", new Object[] {insert.toString()});

       rval = stmt.executeBatch();
       
    } catch (SQLException e) {
    	// walk through the exception chain and print all the messages
        dumpExceptionInfo(e);    	
        
        Iterator<Throwable> itere = e.iterator();
        while (itere.hasNext()) {
        	SQLException e2 = (SQLException)itere.next();        	
        	String msg = e2.getMessage();
        	Log.severe(m_logger, e2.getErrorCode() + ": " + msg);
        	
        	// Only messages in this form carry the failing batch position. For those, the
        	// String-valued fields of that map are logged; other value types are left out of the
        	// dump.
        	if (msg.startsWith("Error for batch element #")) {
        		int numEnd = msg.indexOf(':');
        		// The prefix "Error for batch element #" is 25 characters long, so this takes the
        		// text between it and the first colon. For "Error for batch element #3: ..." it
        		// yields "3", which is then used as a position in maps.
        		String elemNum = msg.substring(25, numEnd);
        		int n = Integer.parseInt(elemNum);
        		AbstractAssetMap m = maps[n];
        		StringBuffer sb = new StringBuffer("Dump of offending object: ");        		        		
        		
        		// Loop over the offending objects keys to dump them
        		Iterator<String> ki = m.keyIterator();
        		while (ki.hasNext()) {
        			String k = ki.next();
        			Object o = m.get(k);
        			if(o instanceof String) {
        				sb.append(k + ":" + (String)o + ", ");
        			}
        		}
        		Log.severe(m_logger, sb.toString());
        	}
        }

        // msg 0866 - Fatal database error while invoking a SQL insert: {0} 
        String msg = Log.severe(m_logger,"BEER0866", new Object[] {e});
        FFDC.processException(e, AbstractDb.class.getName(), "994", this);
        throw new AsException(msg, e);
     } catch (Exception e) {
        dumpExceptionInfo(e);
        String msg = Log.severe(m_logger,"BEER0866", new Object[] {e});
        FFDC.processException(e, AbstractDb.class.getName(), "1001", this);
        throw new AsException(msg, e);
     } finally {
        closeStatement(stmt);
        stmt = null;
        insert = null;
     }
    Log.trace(m_logger,"AbstractDb.insert done.");

    return rval;
   }

  
   /** 
    * Insert a table row using a live connection.
    */
   @Override
   public int insert(String table, AbstractAssetMap map, Connection conn)
   	throws AsException, AsAuthenticationException {
	
	    // Column list and placeholders are built from the same map and bound from index 1, so keys
	    // and values line up in entry order.
	    StringBuffer insert = new StringBuffer();
	    int rval = 0;
        PreparedStatement stmt = null;
	    Iterator<AbstractAssetMap.AssetMapEntry> it = map.entryIterator();

	    Log.trace(m_logger,"AbstractDb.insert start.");
	    
	    try {
	       
	       insert.append("insert into ").append(table).append(" ( ");
	             
	       // Map incoming database types to requested
	       mapColumnNames(insert, it);
	       
	       insert.append(")  VALUES ( ");
	       it = map.entryIterator();
	       
	       while (it.hasNext()) {
	    	   AbstractAssetMap.AssetMapEntry entry = it.next();                               
	          
	          // build a prepared statement string
	          insert.append(it.hasNext()? "?, " : "?)");
	       }
	    } catch (Exception e) {
	    	dumpExceptionInfo(e);
	        throw new AsException(Log.format(m_logger,"BEER0880", new Object[] {e}));
	    }
	    
	    try {
	       stmt = conn.prepareStatement(insert.toString());
	       addParamsToPreparedStatement(stmt, false, 1, map);
	        
	       Log.trace(m_logger,"Insert SQL: {0}", new Object[] {insert.toString()});

	       rval = stmt.executeUpdate();
	       
	    } catch (SQLException e) {
	        dumpExceptionInfo(e);
        
	        // msg 0866 - Fatal database error while invoking a SQL insert: {0} 
	        String msg = Log.severe(m_logger,"BEER0866", new Object[] {e});
	        FFDC.processException(e, AbstractDb.class.getName(), "994", this);
	        throw new AsException(msg, e);
	     } catch (Exception e) {
	        dumpExceptionInfo(e);
	        String msg = Log.severe(m_logger,"BEER0866", new Object[] {e});
	        FFDC.processException(e, AbstractDb.class.getName(), "1001", this);
	        throw new AsException(msg, e);
	     } finally {
	        closeStatement(stmt);
	        stmt = null;
	        insert = null;
	     }
	    Log.trace(m_logger,"AbstractDb.insert done.");

	    return rval;
	   }

    /**
     * Use query instead.
     */
    @Deprecated
    public int get(String tableName, AbstractAssetMap valueMap, AbstractAssetMap predicateMap, Vector<AbstractAssetMap> mapList, Connection conn)
            throws AsException, AsAuthenticationException {
        return query(tableName, valueMap, predicateMap, mapList, conn);
    }

    /**
     * Single row get on a live connection; the first returned row is copied into valueMap.
     */
    public int get(String tableName, AbstractAssetMap valueMap, AbstractAssetMap predicateMap, Connection conn)
            throws AsException, AsAuthenticationException {
        Vector<AbstractAssetMap> mapList = new Vector<AbstractAssetMap>();

        Log.trace(m_logger, "AbstractDb.get start (map)");

        int rval = query(tableName, valueMap, predicateMap, mapList, conn);

        // valueMap has already been read for the select list before this point. After clearing, it
        // holds either the first row or nothing, not the requested column names.
        valueMap.clear();

        // More than one row is logged but not rejected; only the first row is copied and 1 is
        // returned.
        if (rval > 1) {
            Log.severe(m_logger,"BEER0893");
        }

        if (rval >= 1) {
            valueMap.putAll(mapList.elementAt(0));
            Log.trace(m_logger, "AbstractDb.get done (map)");
            return 1;
        } else {
            Log.trace(m_logger, "AbstractDb.query done (map)");
            return 0;
        }
    }

    public int query(String tableName, AbstractAssetMap valueMap, AbstractAssetMap predicateMap,
            Vector<AbstractAssetMap> mapList, Connection conn)
            throws AsException, AsAuthenticationException, AsNoSuchObjectException {
        return query(tableName, valueMap, predicateMap, mapList, conn, 0);
    }

    public int query(String tableName, AbstractAssetMap valueMap, AbstractAssetMap predicateMap,
            Vector<AbstractAssetMap> mapList, Connection conn, int fetchSize)
            throws AsException, AsAuthenticationException, AsNoSuchObjectException {
        return query(tableName, valueMap, predicateMap, null, mapList, conn, fetchSize);
    }

    /**
     * Query a table on a live connection.
     * @param tableName -- the table name
     * @param valueMap -- columns to select; all columns if empty
     * @param predicateMap -- Predicate to select rows.
     * @param aggregateOpMap -- optional "having" predicate
     * @param mapList -- Returned rows
     * @param conn -- a live connection.
     * @param fetchSize -- maximum number of rows, 0 for no limit
     * @return Number of rows returned.
     */
    public int query(String tableName, AbstractAssetMap valueMap, AbstractAssetMap predicateMap,
            AggregateOpMap aggregateOpMap, Vector<AbstractAssetMap> mapList, Connection conn, int fetchSize)
            throws AsException, AsAuthenticationException, AsNoSuchObjectException {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        StringBuffer queryBuffer = new StringBuffer();

        Log.trace(m_logger,"AbstractDb.query start.");

        // An empty valueMap selects every column.
        if (valueMap.isEmpty()) {
            queryBuffer.append("select * from ").append(tableName);
        } else {
            queryBuffer.append("select ");
            queryBuffer.append(toSelectString(valueMap));
            queryBuffer.append(" from ");
            queryBuffer.append(tableName);
        }

        if (predicateMap != null) {
            if (!predicateMap.isEmpty()) {
                queryBuffer.append(" where ");
                toPreparedPredicateString(queryBuffer, predicateMap);
            }
            if (predicateMap.getGroupByColumns() != null) {
                String separator = " group by ";
                for (DbColumn column : predicateMap.getGroupByColumns()) {
                    queryBuffer.append(separator).append(column.getName());
                    separator = ", ";
                }
            }
        }

        if (aggregateOpMap != null && !aggregateOpMap.isEmpty()) {
            queryBuffer.append(" having ");
            toPreparedPredicateString(queryBuffer, aggregateOpMap);
        }

        if (predicateMap != null && predicateMap.getOrderByColumn() != null) {
            queryBuffer.append(" order by ");
            queryBuffer.append(predicateMap.getOrderByColumn().getName());
        }

        // FETCH FIRST is written only when enabled through setUseFectchFirst. setMaxRows below
        // caps the row count either way.
        if (fetchSize != 0 && m_use_fetch_first) {
            queryBuffer.append(" FETCH FIRST " + fetchSize + " ROWS ONLY");
        }

        Log.trace(m_logger,"\tAttempting SQL Instruction: {0}", new Object[] {queryBuffer.toString()});

        // Execute the query
        try {
            stmt = conn.prepareStatement(
                    queryBuffer.toString(), java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_READ_ONLY);
            // A fetchSize of 0 means no limit. A positive value is used both as the driver fetch
            // hint and as the row cap.
            if (fetchSize != 0) {
                stmt.setFetchSize(fetchSize);
                stmt.setMaxRows(fetchSize);
            }
            // Predicate values are bound first, and the having values continue from the next free
            // index. This matches the order of their placeholders in the text: where before
            // having.
            int idx = addParamsToPreparedStatement(stmt, true, 1, predicateMap);
            addParamsToPreparedStatement(stmt, true, idx, aggregateOpMap);
            rs = stmt.executeQuery();
            dumpWarnings(stmt.getWarnings());
        } catch (SQLException se) {
            Log.trace(m_logger,"DB Connection Exception, transaction failed: {0}", new Object[] {se});
            dumpExceptionInfo(se);
            closeResultSet(rs);
            closeStatement(stmt);
            stmt = null;
            throw new AsException(se.getMessage(), se);
        } catch (Exception e) {
            dumpExceptionInfo(e);
            closeStatement(stmt);
            stmt = null;
            Log.severe(m_logger,"BEER0890", new Object[] {e});
            throw new AsException(e);
        }

        try {
            processResultSet(rs, mapList);
        } finally {
            closeResultSet(rs);
            closeStatement(stmt);
            stmt = null;
            rs = null;
        }

        Log.trace(m_logger,"AbstractDb.query done");
        return mapList.size();
    }
    
    /**
     * Update rows in the table with value from the value map where predicate is true.
     * @param tableName -- the table name
     * @param valueMap -- Value to be updated.
     * @param predicateMap -- Predicate to select rows to be updated.
     * @param conn -- a live connection.
     * @return -- number of rows updated.
     */
@Override
public int update(String table, AbstractAssetMap valueMap, AbstractAssetMap predicateMap, Connection conn)
            throws AsException, AsAuthenticationException {
        Log.trace(m_logger, "AbstractDb.update start.");             

	    int rval = 0;
        StringBuffer update = new StringBuffer();	    
        update.append("UPDATE ").append(table).append(" SET ");
        AssetMap setValues = new AssetMap();
        
        Iterator<AbstractAssetMap.AssetMapEntry> iter = valueMap.entryIterator();
        while (iter.hasNext()) {
        	AbstractAssetMap.AssetMapEntry entry = iter.next();
        	if (entry.m_value == null) {
        		Log.trace(m_logger,
        					"A null value was detected in the asset map. Key: {0}\n\tupdate buffer = {1}", 
							new Object[] {entry.m_key, update.toString()});
        		continue;
        	}
        	update.append(setValues.isEmpty()? "" : " , ").append(entry.m_key).append(" = ?");
        	setValues.put(entry.m_key, entry.m_value);
        }
        
        if (predicateMap != null && !predicateMap.isEmpty()) {
            update.append(" where ");
            toPreparedPredicateString(update, predicateMap);
         }
        
        PreparedStatement stmt = null;
        
        try {
        	stmt = conn.prepareStatement(update.toString());
        	// count up parameters added
        	int idx = 1;
        	// SET values are bound from index 1, and the predicate continues at the returned
        	// index, matching SET before where in the text.
        	idx = addParamsToPreparedStatement(stmt, false, idx, setValues);
        	addParamsToPreparedStatement(stmt, true, idx, predicateMap);
        	rval = stmt.executeUpdate();
         } catch (SQLException e) {
        	dumpExceptionInfo(e);
            // msg 0867 - Fatal database error while invoking a SQL update: {0} 
            // Engines will attempt to abort the current transaction and continue 
            // execution, however behavior may be abnormal.
            String msg = Log.severe(m_logger,"BEER0867", new Object[] {e});
            FFDC.processException(e, AbstractDb.class.getName(), "1199", this);
            throw new AsException(msg, e);
         } catch (Exception e) {
        	dumpExceptionInfo(e);       
            // msg 0867 - Fatal database error while invoking a SQL update: {0} 
            String msg = Log.severe(m_logger,"BEER0867", new Object[] {e});
            FFDC.processException(e, AbstractDb.class.getName(), "1206", this);
            throw new AsException(msg, e);
         } finally {
            closeStatement(stmt);
            stmt = null;
            update = null;
         }
        Log.trace(m_logger, "AbstractDb.update done.");
        return rval;
    }
    
    
    /**
     * Binds the values of the map in entry order, starting at placeholder index i, and returns the
     * first index not used. Three plain values from 1 bind 1, 2 and 3 and return 4. A null map
     * binds nothing and returns i, so optional maps can be chained. The walk must visit entries in
     * the same order and with the same skips as toPreparedPredicateString, or values land on the
     * wrong placeholders.
     */
    public int addParamsToPreparedStatement(
		PreparedStatement stmt, boolean isPredicate, int i, AbstractAssetMap map) 
              throws SQLException 
    {    	
        int idx = i;
        Iterator<AbstractAssetMap.AssetMapEntry> iter = null;
        
        if(map == null) {
        	return i;
        }
        iter = map.entryIterator();
            
        while(iter.hasNext()) {
        	AbstractAssetMap.AssetMapEntry m = iter.next();
        	
        	if(m.m_value instanceof AbstractAssetMap) {
        		// The recursive call returns the next free index after the nested values. It is
        		// stepped back here because the increment at the end of the loop would otherwise
        		// skip one. Starting at 2 with two plain nested values, the call returns 4, this
        		// gives 3, and the loop increment restores 4.
        		idx = addParamsToPreparedStatement(stmt, isPredicate, idx, (AbstractAssetMap)m.m_value);
        		--idx;
        	} else {    	
        		// A true result means the value is a DbColumn or SqlExpression. Such a value is
        		// written inline in the SQL text with no placeholder, so the index is stepped back
        		// to cancel the increment below, and the next value reuses it.
        		if(addParamToPreparedStatement(stmt, isPredicate, idx, m.m_value)) {
        			--idx;
        		}
        	}
        	++idx;       
        }
        
        return(idx);                 
    }


	/**
	* Remove matched rows from the table.
	* @param table -- the table name
	* @param predicateMap -- Predicate to select rows.
	* @param conn -- a live connection.
	* @return number of rows removed.
	*
	*/
	@Override
	public int remove(String table, AbstractAssetMap predicateMap, Connection conn)
   		throws AsException, AsAuthenticationException {
            StringBuffer sql = new StringBuffer();
            int rval = 0;
            
            sql.append("delete from ").append(table);
            
            // With a null or empty predicate map no where clause is written, and every row of the
            // table is deleted.
            if (predicateMap != null && !predicateMap.isEmpty()) {
                sql.append(" where ");
                toPreparedPredicateString(sql, predicateMap);
            }
            
            PreparedStatement stmt = null;
            
            try {
                // remove the specified object from the repository
                stmt = conn.prepareStatement(sql.toString());
                int idx = 1;
                if (predicateMap != null) {
                    addParamsToPreparedStatement(stmt, true, idx, predicateMap);
                }
                rval = stmt.executeUpdate();
            } catch (SQLException e) {
            	dumpExceptionInfo(e);
                // msg 0867 - Fatal database error while invoking a SQL remove: {0} 
                // Engines will attempt to abort the current transaction and continue 
                // execution, however behavior may be abnormal.
                String msg = Log.severe(m_logger,"BEER0867", new Object[] {e});
                FFDC.processException(e, AbstractDb.class.getName(), "1199", this);
                throw new AsException(msg, e);
            } catch (Exception e) {
            	dumpExceptionInfo(e);
                // msg 0867 - Fatal database error while invoking a SQL remove: {0} 
                String msg = Log.severe(m_logger,"BEER0867", new Object[] {e});
                FFDC.processException(e, AbstractDb.class.getName(), "1206", this);
                throw new AsException(msg, e);
            } finally {
                closeStatement(stmt);
                stmt = null;
                sql = null;
            } 
            Log.trace(m_logger,"remove done.");
            return rval;
	}

	
	
	public int[] remove(String table, List<AbstractAssetMap> predicateMaps, Connection conn)
  		throws AsException, AsAuthenticationException {

  	// An empty list gives an empty result and issues no statement.
  	if (predicateMaps.isEmpty()) {
  		return new int[0];
  	}

  	StringBuffer query = new StringBuffer();
  	int[] rval = new int[0];
  	PreparedStatement stmt = null;

  	boolean supportsBatch = false;
  	try {
  		supportsBatch = conn.getMetaData().supportsBatchUpdates();
  	} catch (SQLException ignore) {
  	}

  	// If the database doesn't support batch operations work around it using individual removes
  	if (!supportsBatch) {
  		// Without batch support each map is removed through the single-row remove, one count per
  		// map.
  		rval = new int[predicateMaps.size()];
  		int i = 0;
  		for(AbstractAssetMap m : predicateMaps) {
  			rval[i++] = remove(table, m, conn);
  		}
  		return rval;
  	}

  	Log.trace(m_logger,"AbstractDb.remove start.");

  	try {

  		query.append("delete from ").append(table).append(" where ");

  		// The delete text is built from the first predicate map only. Every map in the list must
  		// yield the same predicate shape and placeholder count, because each is bound from index 1
  		// against this text.
  		toPreparedPredicateString(query, predicateMaps.get(0));

  	} catch (Exception e) {
  		dumpExceptionInfo(e);
  		throw new AsException(Log.format(m_logger,"BEER0880", new Object[] {e}));
  	}

  	try {
  		stmt = conn.prepareStatement(query.toString());

  		for(AbstractAssetMap m : predicateMaps) {
  			// Stops at the first null map; later ones are not added to the batch.
  			if (m == null) {
  				break;
  			}
  			addParamsToPreparedStatement(stmt, false, 1, m);
  			stmt.addBatch();
  		}

  		Log.trace(m_logger,"remove SQL: {0}", new Object[] {query.toString()});

  		rval = stmt.executeBatch();

  	} catch (SQLException e) {
  		// walk through the exception chain and print all the messages
  		dumpExceptionInfo(e);    	

  		Iterator<Throwable> itere = e.iterator();
  		while (itere.hasNext()) {
  			SQLException e2 = (SQLException)itere.next();        	
  			String msg = e2.getMessage();
  			Log.severe(m_logger, e2.getErrorCode() + ": " + msg);

  			if (msg.startsWith("Error for batch element #")) {
  				int numEnd = msg.indexOf(':');
  				String elemNum = msg.substring(25, numEnd);
  				int n = Integer.parseInt(elemNum);
  				AbstractAssetMap m = predicateMaps.get(n);
  				StringBuffer sb = new StringBuffer("Dump of offending object: ");        		        		

  				// Loop over the offending objects keys to dump them
  				Iterator<String> ki = m.keyIterator();
  				while (ki.hasNext()) {
  					String k = ki.next();
  					Object o = m.get(k);
  					if(o instanceof String) {
  						sb.append(k + ":" + (String)o + ", ");
  					}
  				}
  				Log.severe(m_logger, sb.toString());
  			}
  		}

  		String msg = Log.severe(m_logger,"BEER0866", new Object[] {e});
  		FFDC.processException(e, AbstractDb.class.getName(), "994", this);
  		throw new AsException(msg, e);
  	} catch (Exception e) {
  		dumpExceptionInfo(e);
  		String msg = Log.severe(m_logger,"BEER0866", new Object[] {e});
  		FFDC.processException(e, AbstractDb.class.getName(), "1001", this);
  		throw new AsException(msg, e);
  	} finally {
  		closeStatement(stmt);
  		stmt = null;
  		query = null;
  	}
  	Log.trace(m_logger,"AbstractDb.remove done.");

  	return rval;

	}	

    
    /*********************************************************************
	 ***********************************************
	 * 
	 * Per database implementation section.
	 * 
	 ***********************************************
	 * NOTE TO DEVELOPER: All methods below this line are specific to the underlying database.
	 *********************************************************************/
    
    /*********************************************************************
	 ***********************************************
	 * 
	 * Abstract Method Section.
	 * Methods in this section are implemented by each derived database.
	 ***********************************************
	 *********************************************************************/
    
      
    
    public abstract String convertDateString(String timestamp);
    
    /**
	 ***********************************************
	 * TO BE IMPLEMENTED
	 ***********************************************	  
     * Gets a connection to the database.
     * @return a connection object.
     */  
     public abstract Connection getConnection(boolean isAutoCommit);  
       
    /**
	 ***********************************************
	 * TO BE IMPLEMENTED
	 ***********************************************	  
     * return the database type.
     * @return database type
     */
    public abstract int getDatabaseType();

    /**
	 ***********************************************
	 * TO BE IMPLEMENTED
	 ***********************************************	  
     * process the Result Set and build a Vector of maps of the results.
     * @param resultSet -- the result returns from a query execution
     * @param mapList -- receives the returned rows
     */
     public abstract void processResultSet(ResultSet resultSet, Vector<AbstractAssetMap> mapList) throws AsException;


    
     protected abstract String escapeStringToDb(String value);

     
     /**
     * Appends a date string to the buffer using db-specific handling.
     * 
     * @param sb - buffer to append to
     * @param dateString - date value to append
     */
    public abstract void appendDateString(StringBuffer sb, String dateString);

    public abstract int query(String query, Vector<AbstractAssetMap> mapList, Connection connection)
		throws AsException, AsAuthenticationException;
    /**
     * <dl>Send an update statement to a remote database.</dl>
     * @param updateSql  statement to be executed
     * @param connection db connection
     * @return the number of rows updated
     */
    @Override
    public abstract int update(final String updateSql, Connection connection)
		throws AsException, AsAuthenticationException;

	
	/**
     * This method takes an associative array which represents the current Predicate.  
     * This method attempts to convert the map into a string of the form "key op value".
     * For each member of the associative array, the format will be
     * " \"colKey\" op colValue ".  Where the values are concatenated by a logical "and".
     * 
     * If the value of a member is itself an object of of type AbstractAssetMap, then 
     * the format will be  " (\"colKey\" op colValue) ".
     * 
     * @return string representation of the passed predicate map
     */
    @Override
    public abstract String toPredicateString(AbstractAssetMap pMap);
    
    /**
     * Converts a AbstractAssetMap into a string which can be used in a query of the form  <center>"set" + updateMap</center>
     * so that "key1 = [value | ? | expr]" [op key i+1 = [value | ? | expr] ...
     * 
     * If this method encounters a null value or an SqlExpression, no param will need to be added.  In addition an
     * "=" is added and the value is set to null.
     * 
     * @param map - map to create update string from
     * @return string representation of a SQL update phrase
     */
    @Override
    public abstract String toUpdateString(AbstractAssetMap map);
    
    /**
     * Counterpart of toUpdateString; builds the select column list.
     */
    @Override
    public abstract String toSelectString(AbstractAssetMap map);
    
	/**
	 * Enables the FETCH FIRST clause in queries that pass a non-zero fetchSize.
	 */
	public void setUseFectchFirst(boolean useFecthFirst) {
		this.m_use_fetch_first  = useFecthFirst;
	}
}
