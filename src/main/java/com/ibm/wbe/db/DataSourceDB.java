package com.ibm.wbe.db;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.common.BigRedHandleException;
import com.ibm.wbe.common.GUID;
import com.ibm.wbe.common.StreamID;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.model.AsAuthenticationException;

import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class DataSourceDB extends AbstractDb {

	private static final Logger m_logger = Logger.getLogger(
			DataSourceDB.class.getName(),
			"com.ibm.wbe.db.messages");

	static private ConcurrentHashMap dataSourceCache = new ConcurrentHashMap();
		
	public int getDatabaseType() {
		return m_dbtype;
	}
	
    protected String escapeStringToDb(String value)
    {
       // Replace one quote with two quotes
       StringBuffer newValue = new StringBuffer();
       int lastIdx = 0;
       int quoteIdx = 0;
       while ((quoteIdx = value.indexOf("'", quoteIdx)) != -1)
       {
           newValue.append(value.substring(lastIdx,quoteIdx));
           newValue.append("''");
           lastIdx  = ++quoteIdx;
       }
       // return orig value if no quotes in value for processing
       if (lastIdx == 0) 
           return value;
       // Append any remaining string data after last quote
       newValue.append(value.substring(lastIdx));
       return newValue.toString();
    }
    
    public void appendDateString(StringBuffer sb, String inDate)   {
    	sb.append(convertDateString(inDate));  	
    }
    
    public String convertDateString(String inDate)    {
        if (m_dbtype == 0)    {
            setDBType();
        }

        String result;
        String dateValue = (inDate == null) ? null : escapeStringToDb(inDate);

        if (m_dbtype == 2)    {
            //java timestamp: YYYY-MM-DD HH:mm:ss.nanos
            String format = "YYYY-MM-DD HH24:MI:SS.FF";
            result = "TO_TIMESTAMP('" + dateValue + "', '" + format + "')";
        }
        else    {
            result = "'" + dateValue + "'";
        }

        return result;
    }

    public static final int DUPLICATE_KEY_INSERT = -1;
    
	public static int m_dbtype = 0; // 1 = db2, 2 = oracle, 3 = MS SQL, 4 = derby

	public Connection getConnection(boolean autocommit) {
		DataSource datasource = (DataSource) dataSourceCache.get(getInstanceName());
		Connection result = null;
		try {
			if (datasource == null) {
				Context ctx=null;
				try {
					ctx = new InitialContext();
				} catch (NamingException e) {
					throw new BigRedHandleException(
							Log.format(m_logger, "BEER0858", 
							new Object[] {
								getInstanceName(), 
								e
							}), e);
				}
				datasource = (DataSource) ctx.lookup(getInstanceName());
				dataSourceCache.put(getInstanceName(), datasource);
			} 
			result = datasource.getConnection(); 
			if (result != null) {
				// Get the database type of the first connection made.  Then
				// set all objects that depend on this value according.
				if (m_dbtype == 0){
					// Use DatabaseMetaData to find out the name of this database.  
					String dbname = result.getMetaData().getDatabaseProductName();
					Log.trace(m_logger, "Found Database Type "+dbname);
					// Now set the database type.
					if (dbname.equals("Oracle")) {
						m_dbtype = 2;
					} else if (dbname.contains("DB2")) {
						m_dbtype = 1;
					} else if (dbname.equals("Microsoft SQL Server")) {
						m_dbtype = 3;
					} else if (dbname.equals("Apache Derby")) {
						m_dbtype = 4;
					}					
				}
				result.setAutoCommit(autocommit);
			}
		} catch (Exception ex) {
			FFDC.processException(
					ex,
					"com.ibm.wbe.db.DataSourceDB",
					"85",
					this,
					new Object[]{autocommit, datasource, result});

			Log.severe(m_logger, "BEER0883", new Object[] {getInstanceName(), ex});
			closeConnection(result);
			result = null;
			// m_dbtype is left as is so that the type is detected on a later connection
		}
		return result;
	}
	

	/*
	 * Process the result set from the database query. It then creates an
	 * appropriate AssetMap object and adds to a vector. This is more efficient
	 * than returning keyset
	 * 
	 * Warning the statement must be closed on error
	 */
	public void processResultSet(ResultSet rs, Vector<AbstractAssetMap> mapList)
			throws AsException {
		ResultSetMetaData rsmd = null;
		try {
			rsmd = rs.getMetaData();
			int columnCount = rsmd.getColumnCount();

			while (rs.next()) {

				AssetMap map = new AssetMap();

				for (int i = 1; i <= columnCount; i++) {

					String columnName = rsmd.getColumnName(i);
					Object value;

					switch (rsmd.getColumnType(i)) {
					case Types.NUMERIC:
					case Types.DECIMAL:
						value = getNumberObject(i, rs);
						break;
					case Types.TIMESTAMP:
					case Types.DATE:
						value = rs.getTimestamp(i,getGMTCalendar());
						break;
					case Types.CLOB:
						StringBuffer sb = new StringBuffer();
						Clob clob = rs.getClob(i);
						if (clob == null) {
							value = null;
							break;
						}
	        			Reader rdr = null;
	        			try {
		        			char[] buffer = new char[8192];
		        			rdr = clob.getCharacterStream();
	        					                			
		        			int charsRead = rdr.read(buffer);
		        			while (charsRead != -1){
				    			String stringPart = new String(buffer, 0, charsRead);
				    			sb.append(stringPart);   
		    					charsRead = rdr.read(buffer);
		        			}
	        			} catch (IOException ioe){
							Log.severe(m_logger, "BEER0873", new Object[] {columnName, ioe});
							throw ioe;
	        			}		
	        			finally
	        			{
	        				if( rdr != null ) rdr.close();
	        			}
	        			value = sb.toString();
	        			break;
					default:
						// Fetch generic Object
						value = rs.getObject(i);
					}
					map.put(lowerCase(columnName), value);
				}
				mapList.addElement(map);
			}

		} catch (Exception e) {
			FFDC.processException(e,
					com.ibm.wbe.db.DataSourceDB.class.getName(), "224");
			dumpExceptionInfo(e);
			Log.severe(m_logger, "BEER0886", new Object[]{e});
			throw new AsException(e);
		} finally {
			rsmd = null;
		}
	}
	
	private static Map<String,String> lowerCase = new ConcurrentHashMap<String, String>();
	
	private static String lowerCase(String aString){
		String result = lowerCase.get(aString);
		if (result == null){
			result = aString.toLowerCase();
			lowerCase.put(aString,result);
		}
		return result;
	}

	/*
	 * Create the sql and query the database. It then creates an appropriate
	 * AssetMap object and adds to a vector. This is more efficient than
	 * returning keyset
	 * 
	 * Warning the statement must be closed on error
	 */
	public int query(String query, Vector<AbstractAssetMap> mapList, Connection connection)
			throws AsException, AsAuthenticationException {
		return query(query,mapList,connection,0);
	}
	
	public int query(String query, Vector<AbstractAssetMap> mapList, Connection connection, int fetchSize)
			throws AsException, AsAuthenticationException {
	
		ResultSet rs = null;
		Statement stmt = null;
		SQLWarning sqlWarnings = null;

		Log.trace(m_logger, "DataSourceDB.query start");
		Log.trace(m_logger, "Query SQL: {0}",new Object[]{query});

		// Get a statement from the connection and execute the query.
		try {
			
			stmt = connection.createStatement();
			if (fetchSize != 0){
				stmt.setFetchSize(fetchSize);
			}
			
			rs = stmt.executeQuery(query);
			
			// Check for warnings
			sqlWarnings = stmt.getWarnings();
			dumpWarnings(sqlWarnings);

		} catch (SQLException se) {
			FFDC.processException(se,
					com.ibm.wbe.db.DataSourceDB.class.getName(), "266", this,
					new Object[]{query, mapList,connection});
			Log.trace(m_logger,
					"DB Connection Exception, attempting to reconnect: {0}",
					new Object[] {se});
			dumpExceptionInfo(se);
			closeResultSet(rs);
			closeStatement(stmt);
			stmt = null;
			Log.severe(m_logger, "BEER0890", new Object[]{se});
			throw new AsException(se);
		} catch (Exception e) {
			dumpExceptionInfo(e);
			closeStatement(stmt);
			stmt = null;
			Log.severe(m_logger, "BEER0890", new Object[]{e});
			throw new AsException(e);
		}

		if (rs == null) {
			closeStatement(stmt);
			stmt = null;
			Log.trace(m_logger, "DataSourcedb query done (null result set)");
			return 0;
		}

		try {
			processResultSet(rs, mapList);

		} finally {
			closeResultSet(rs);
			closeStatement(stmt);
			stmt = null;
			rs = null;
		}

		Log.trace(m_logger, "DataSource.query done");
		return mapList.size();
	}

	/*
	 * Convert the predicate hashtable to sql predicate string.
	 * This iterative function supports hierarchical predicates.
	 */
	private void toPredicateString(StringBuffer predicateBuffer,
			AbstractAssetMap map) {

		Iterator<AbstractAssetMap.AssetMapEntry> entryIt = map.entryIterator();
		
		
		while (entryIt.hasNext()) {

			AbstractAssetMap.AssetMapEntry entry = entryIt.next();

			// A null value in the predicate map is compared against NULL.
			if (entry.m_value == null) {
				predicateBuffer.append(entry.m_key);
				predicateBuffer.append(entry.getOperatorString()).append("NULL");
			}

			// if the value is a string then it must be chained between quotes
			else if (((entry.m_value instanceof String)
					|| (entry.m_value instanceof GUID) || (entry.m_value instanceof StreamID))
					) {

				predicateBuffer.append(entry.m_key);

				// Oracle likes ( name = '' ) to be defined as name is null
				// to get any results.
				if (m_dbtype == 2) {
					if (entry.m_value.equals("")) {
						if(entry.getOperator()== AbstractAssetMap.Operator.EQUAL) predicateBuffer.append(" is null ");
						else predicateBuffer.append(" is not null ");
					
					} else {
						predicateBuffer.append(entry.getOperatorString()).append(
								"'").append(escapeStringToDb(entry.m_value.toString()))
								.append("'");
					}
				} else {
					predicateBuffer.append(entry.getOperatorString()).append(
							"'").append(escapeStringToDb(entry.m_value.toString())).append("'");
				}
			}

			else if (entry.m_value instanceof Date) {

				predicateBuffer.append(entry.m_key).append(
						entry.getOperatorString());

				if (m_dbtype == 3) {

					if (entry.m_value instanceof com.ibm.wbe.utils.Date) {

						com.ibm.wbe.utils.Date date1 = (com.ibm.wbe.utils.Date) entry.m_value;
						// adjust to local timestamp
						com.ibm.wbe.utils.Date date2 = new com.ibm.wbe.utils.Date(
								date1.getTime()
										- (com.ibm.wbe.utils.Date
												.getTzGMTOffset() * 60 * 1000), 0);
						appendDateString(predicateBuffer, date2
								.getSQLTimestamp().toString());
					} else {
						appendDateString(predicateBuffer, entry.m_value.toString());
					}
				} else {

					predicateBuffer.append(convertDateString(entry.m_value.toString()));
				}
			} else if (entry.m_value instanceof AbstractAssetMap) {

				predicateBuffer.append(" (");
				toPredicateString(predicateBuffer, (AbstractAssetMap)entry.m_value);
				predicateBuffer.append(") ");

			} else if (entry.m_value instanceof SqlExpression) {

				predicateBuffer.append(" ");
				predicateBuffer.append(entry.m_value);

			} else if (entry.m_value instanceof Boolean) {

				predicateBuffer.append(entry.m_key);
				predicateBuffer.append(" = ");
				predicateBuffer.append((((Boolean)entry.m_value).booleanValue() ? 1 : 0 ));

			} else {

				predicateBuffer.append(entry.m_key);
				predicateBuffer.append(entry.getOperatorString()).append(entry.m_value.toString());

			}

			if (entryIt.hasNext()) {	
				// add the logical AND or OR
				predicateBuffer.append(entry.getLogicalOperatorString());
			}
		}
		
		LinkedList<DbColumn> columns = map.getGroupByColumns();
		if (columns != null && !columns.isEmpty())
		{
			predicateBuffer.append(" group by ");
			Iterator<DbColumn> it = columns.iterator();
			while (it.hasNext()) 
			{		
				predicateBuffer.append(it.next().getName());
				if (it.hasNext())
				{
					predicateBuffer.append(",");
				}
				
			}
		}

		// Support ORDER BY columns
		if( map.getOrderByColumn() != null )
		{
			predicateBuffer.append(" order by ");
			predicateBuffer.append( map.getOrderByColumn().getName());
		}
				
	}

	public String toPredicateString(AbstractAssetMap map) {

		if( map == null ){	
			return new String();
		}

		//Output the where sql string

		StringBuffer predicateBuffer = new StringBuffer(" where ");
		toPredicateString(predicateBuffer, map);

		return predicateBuffer.toString();
	}

	// This method takes a query values hashtable and creates a string
	// containing all of the attributes to return.  This allows the 
	// attribute metadata query to not return unnecessary attributes.
	public String toSelectString(AbstractAssetMap map){
		StringBuffer queryBuffer = new StringBuffer(" ");
		String tableName = map.getTableName();
		Iterator<AbstractAssetMap.AssetMapEntry> entryIt = map.entryIterator();
		for (; entryIt.hasNext(); ) {
			
			if (tableName != null){
				queryBuffer.append(tableName).append(".");
			}
			queryBuffer.append(entryIt.next().m_key);
			// Check if comma separator is needed
			if (entryIt.hasNext()){
				queryBuffer.append(", ");
			}
		}
		return queryBuffer.toString();
	}
	
	/*
	 * Convert the update information from the map to an update string.
	 */
	public String toUpdateString(AbstractAssetMap map) {

		StringBuffer updateBuffer = new StringBuffer(" ");
		Iterator<AbstractAssetMap.AssetMapEntry> entryIt = map.entryIterator();

		while (entryIt.hasNext()) {

			AbstractAssetMap.AssetMapEntry entry = entryIt.next();

			// If a null value has been noticed in the attribute map
			// ignore it but write to the trace.
			if (entry.m_value == null) {
				Log.trace(m_logger,
						"A null value was detected in the asset map. Key: {0}\n \tupdate buffer = {1}",
						new Object[] { entry.m_key, updateBuffer.toString() });
				if (!entryIt.hasNext() && updateBuffer.toString().endsWith(", ")) {
					updateBuffer.setLength(updateBuffer.length() - 2);
				}
				continue;
			}

			// if the value is a string then it must be chained between quotes
			else if (entry.m_value instanceof String) {

				updateBuffer
						.append(entry.m_key)
						.append(" = '")
						.append(escapeStringToDb((String) entry.m_value))
						.append((entryIt.hasNext() ? "', " : "'"));

			} else if ((entry.m_value instanceof GUID)
					|| (entry.m_value instanceof StreamID)
					) {

				updateBuffer.append(entry.m_key).append(" = '").append(
						escapeStringToDb(entry.m_value.toString())).append(
						(entryIt.hasNext() ? "', " : "'"));

			} else if (entry.m_value instanceof Date) {

				if (m_dbtype == 2) {
					updateBuffer.append(entry.m_key).append(" = ");
					appendDateString(updateBuffer, entry.m_value.toString());
					updateBuffer.append(
								(entryIt.hasNext() ? ", " : " "));

				} else {
					updateBuffer.append(entry.m_key).append(" = '")
						.append(escapeStringToDb(entry.m_value.toString()))
						.append((entryIt.hasNext() ? "', " : "'"));
				}

			} else if (entry.m_value instanceof Boolean) {

				updateBuffer.append(entry.m_key).append(" = ");
				updateBuffer.append((((Boolean)entry.m_value).booleanValue() ? 1 : 0 ));
				if ( entryIt.hasNext() )
					updateBuffer.append(", ");

			} else {

				updateBuffer.append(entry.m_key).append(" = ").append(
						entry.m_value.toString());
				if ( entryIt.hasNext() )
					updateBuffer.append(", ");

			}
		}

		return updateBuffer.toString();
	}

	public int update(String updateSql, Connection connection)
			throws AsException, AsAuthenticationException {

		Log.trace(m_logger, "DataSource.update start.");

		int rval = 0;
		Statement stmt = null;

		try {

			// Get a statement from the connection and execute the update.

			stmt = connection.createStatement();
			rval = stmt.executeUpdate(updateSql);

		} catch (SQLException e) {
			if (isDuplicateKey(e)){
				throw new DuplicateKeyException(e);
		    }
			dumpExceptionInfo(e);
			String msg = Log.severe(m_logger, "BEER0867", new Object[]{e});
			throw new AsException(msg, e);
		} catch (Exception e) {
			dumpExceptionInfo(e);
			String msg = Log.severe(m_logger, "BEER0867", new Object[]{e});
			throw new AsException(msg, e);
		}finally{
			closeStatement(stmt);
			stmt = null;
			updateSql = null;
		}
		return rval;
	}
	
	private static boolean isDuplicateKey(SQLException e) {
		int code = e.getErrorCode();
		return code == DUPLICATE_KEY_INSERT
				|| "23505".equals(e.getSQLState())
				|| (m_dbtype == 2 && code == 1)
				|| (m_dbtype == 3 && (code == 2627 || code == 2601));
	}

	public String getDatabaseName(Connection connection) throws SQLException {
		return connection.getMetaData().getDatabaseProductName();
	}

	protected boolean addParamToPreparedStatement(PreparedStatement stmt,
			boolean isPredicate, int paramIdx, Object object)
			throws SQLException {
		try {
			if (object instanceof Timestamp) {
				stmt.setTimestamp(paramIdx, (Timestamp) object,getGMTCalendar());
			} 
			else if (object instanceof java.util.Date) {
				java.sql.Date sqldate = new java.sql.Date(((java.util.Date) object)
						.getTime());
				stmt.setDate(paramIdx, sqldate, getGMTCalendar());
			} else if ((object instanceof GUID)
					|| (object instanceof StreamID)
					) {
				String id = object.toString();

				// On Oracle an empty id is bound as null
				if (m_dbtype == 2) {

					if (id.length() > 0) {
						stmt.setString(paramIdx, id);
					} else {
						if (!isPredicate) {
							stmt.setString(paramIdx, null);
						} else {
							return true;
						}
					}

				} else {
					stmt.setString(paramIdx, id);
				}
			} else if (object instanceof String) {

				// On Oracle an empty string is bound as null
				if (m_dbtype == 2) {

					if (((String) object).length() > 0) {
						stmt.setString(paramIdx, (String) object);
					} else {
						if (!isPredicate) {
							stmt.setString(paramIdx, null);
						} else {
							return true;
						}
					}

				} else {
					stmt.setString(paramIdx, (String) object);
				}

			} // DbColumn
			else if ((object instanceof DbColumn)
					|| (object instanceof SqlExpression)) {
				// only used in predicates - use the return value
				return true;

			} else {
				stmt.setObject(paramIdx, object);
			}
		} catch (SQLException se) {
			Log.severe(m_logger, "BEER0884", new Object[] { Integer.valueOf(paramIdx), object != null ? object.getClass().getName() : "NULL" });
			throw se;

		}
		return false;

	}

	protected void toPreparedPredicateString(StringBuffer predicateBuffer,
			AbstractAssetMap map) {

		try {

			Iterator<AbstractAssetMap.AssetMapEntry> entryIt = map.entryIterator();
			
			while (entryIt.hasNext()) {

				AbstractAssetMap.AssetMapEntry entry = entryIt.next();

				// if a hash table which will be represented by () within the
				// predicate
				// string
				if (entry.m_value instanceof AbstractAssetMap) {

					predicateBuffer.append(" (");
					toPreparedPredicateString(predicateBuffer, (AbstractAssetMap)entry.m_value);
					predicateBuffer.append(") ");

				}

				// if the value is a DbColumn then the sql expression is
				// <attid1> <attid2> i.e. a join
				else if (entry.m_value instanceof DbColumn) {
					predicateBuffer.append(entry.m_key);
					predicateBuffer.append(entry.getOperatorString()).append(
							entry.m_value.toString());
				} else if (entry.m_value instanceof SqlExpression) {

					predicateBuffer.append(" ");
					predicateBuffer.append(entry.m_value);

				} // string-like values are bound as parameters
				else if (((entry.m_value instanceof String)
						|| (entry.m_value instanceof GUID) || (entry.m_value instanceof StreamID))
						) {

					predicateBuffer.append(entry.m_key);

					// Oracle likes ( name = '' ) to be defined as name is
					// null to get any results.
					String val = " ? ";
					if (m_dbtype == 2) {
						if (entry.m_value.equals("")) {
							if(entry.getOperator()== AbstractAssetMap.Operator.EQUAL) val = " is null ";
							else val = " is not null ";
							
						} else {
							predicateBuffer.append(entry.getOperatorString());
						}
					} else {
						predicateBuffer.append(entry.getOperatorString());
					}
					predicateBuffer.append(val);
				} else {

					predicateBuffer.append(entry.m_key);

					// Oracle likes ( name = null ) to be defined as name is
					// null to get any results.
					String val = " ? ";
					if (m_dbtype == 2 && entry.m_value == null) {
						val = "NULL";
					}
					predicateBuffer.append(entry.getOperatorString())
							.append(val);
				}

				if (entryIt.hasNext()) {
					// add the logical AND or OR
					predicateBuffer.append(entry.getLogicalOperatorString());
				}
			}
			
			LinkedList<DbColumn> columns = map.getGroupByColumns();
			if (columns != null && !columns.isEmpty())
			{
				predicateBuffer.append(" group by ");
				Iterator<DbColumn> it = columns.iterator();
				while (it.hasNext()) 
				{		
					predicateBuffer.append(it.next().getName());
					if (it.hasNext())
					{
						predicateBuffer.append(",");
					}
					
				}
			}

			// Support ORDER BY columns
			if( map.getOrderByColumn() != null )
			{
				predicateBuffer.append(" order by ");
				predicateBuffer.append( map.getOrderByColumn().getName());
			}
			
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	private void setDBType() {
		if (m_dbtype == 0)    {
	        Connection connection = null;
	        connection = getConnection(false);
	        if (connection != null)    {
	            try    {
	                connection.close();
	            }
	            catch (SQLException e)    {
	                FFDC.processException(e, "com.ibm.wbe.db.DataSourceDB", "93");
	            }
	        }
	    }
	}

	public int getDBType() {
		if (m_dbtype == 0) {
			setDBType();
		}
		
		return m_dbtype;
	}


}
