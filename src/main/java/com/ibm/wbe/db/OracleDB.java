package com.ibm.wbe.db;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.common.GUID;
import com.ibm.wbe.common.StreamID;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.model.AsAuthenticationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleResultSetMetaData;
import oracle.jdbc.OracleStatement;
import oracle.sql.CLOB;

public class OracleDB extends AbstractDb
{
    private Properties m_connectionProperties;

	/* Initialize the resource bundle and retrieve the logger. */
	
	private static final Logger m_logger = 
		Logger.getLogger(OracleDB.class.getName(), "com.ibm.wbe.db.messages");

	public static final int DUPLICATE_KEY_INSERT = 1;
	
	public OracleDB() {
		super();
		
		setPort(1521);
		
		m_connectionProperties = new Properties();

        String useBigStringTryClob = "true";
        
        m_connectionProperties.put("SetBigStringTryClob", 
                useBigStringTryClob);
	}

    public int getDatabaseType()
    {
        return 2;
    }
    
   /**
   *  inserts a new AbstractAssetMap into the db.  If an error occurred while 
   *  executing the query, details about the error will be in the error's
   *  message
   * 
   *  @param tableName the name of the table to insert the row into
   *  @param map the new AbstractAssetMap that we are inserting
   */
	public synchronized int insert(String tableName, AbstractAssetMap map, Connection connection)
		throws AsException, AsAuthenticationException
	{
		StringBuffer insert = new StringBuffer();
		int rval = 0;
		PreparedStatement stmt = null;
		Iterator<AbstractAssetMap.AssetMapEntry> entryIt = map.entryIterator();
		
		Log.trace(m_logger, "AbstractDb.insert start.");
		
		try
		{
			insert.append("insert into ").append(tableName).append(" ( ");

            mapColumnNames(insert, entryIt);

            insert.append(")  VALUES ( ");
			
			/**
			 * Create a prepared statement in the form:
			 * 
			 * INSERT INTO xyz (column1, column2, etc...) VALUES (values, values, etc...);  
			 */
			
			entryIt = map.entryIterator();
			
			
			/** Add each parameter in the number of values in the map. */
			
			while(entryIt.hasNext())
			{
				AbstractAssetMap.AssetMapEntry entry = entryIt.next();
				
				insert.append(entryIt.hasNext() ? "?, " : "?)");
			}
		}
		catch(Exception e)
		{
			dumpExceptionInfo(e);
			throw new AsException(Log.format(m_logger, "BEER0880", new Object[] {e}), e);
		}
		
		try
		{			
			stmt = connection.prepareStatement(insert.toString());
			addParamsToPreparedStatement(stmt, false, 1, map);
			Log.trace(m_logger, "Insert SQL: {0}", 
					new Object[] {insert.toString()});

			rval = stmt.executeUpdate();
		}
		catch(SQLException e)
		{
			dumpExceptionInfo(e);
			String msg = Log.severe(m_logger, "BEER0866", new Object[] {e});
			throw new AsException(msg, e);
		}
		catch(Exception e)
		{
			dumpExceptionInfo(e);
			String msg = Log.severe(m_logger, "BEER0866", new Object[] {e});
			throw new AsException(msg, e);
		}
		finally
		{
            closeStatement(stmt);
			stmt = null;
			insert = null;
		}
		Log.trace(m_logger, "AbstractDb.insert done.");
		return rval;
	}

	/**
	 *  Updates a column.
	 * 
	 *  @param updateSql String value which is an sql update statement
	 *  
	 */
	public int update(String updateSql, Connection connection) 
		throws AsException, AsAuthenticationException
	{
		Log.trace(m_logger, "OracleDB.update start.");
		
		int rval = 0;
		Statement stmt = null;
		int attemptCount = 0;
		
		try
		{
			while(attemptCount < MAX_TRANSACTION_ATTEMPTS)
			{
				attemptCount++;
				try
				{
					stmt = connection.createStatement();
				
					Log.trace(m_logger, "\tStarting Update.");

					rval = stmt.executeUpdate(updateSql);

					Log.trace(m_logger, "\tUpdate complete.");

					attemptCount = MAX_TRANSACTION_ATTEMPTS;
				}
				catch (SQLException e)
				{
						Log.trace(m_logger, "\tDB Connection Exception, attempting to reconnect: {0}", new Object[]{e});
						dumpExceptionInfo(e);
						if (e.getErrorCode() == DUPLICATE_KEY_INSERT)
						{
							throw new DuplicateKeyException(e);
						}
						else
						{
							if(attemptCount >= MAX_TRANSACTION_ATTEMPTS)
							{
								String msg = Log.severe(m_logger, "BEER0867", new Object[] {e});
								throw new AsException(msg, e);
							}
							try
							{
								if(stmt != null)
								{
									closeStatement(stmt);
									stmt = null;
								}
							}
							catch(Exception ee)
							{
								dumpExceptionInfo(ee);
								Log.severe(m_logger, "BEER0887", 
										new Object[] {e});

								throw new AsException(ee);					
							}	
						}
				}
				catch(Exception e)
				{
					dumpExceptionInfo(e);
					String msg = Log.severe(m_logger, "BEER0867", new Object[] {e});
					throw new AsException(msg, e);
				}
			}
		}
		finally
		{
            closeStatement(stmt);
			stmt = null;
			updateSql = null;
		}
		Log.trace(m_logger, "OracleDB.update done.");
        return rval;
	}

	/**
	 *  Updates a column.
	 * 
	 *  @param tableName the name of the table to update
	 *  @param valueMap a map with the field name for key, and value for value
	 *  @param predicateMap the additional information to restrict the update 
	 *  
	 */
	public int update(String tableName, AbstractAssetMap valueMap, 
			AbstractAssetMap predicateMap, Connection connection) 
		throws AsException, AsAuthenticationException
	{
		Log.trace(m_logger, "AbstractDb.update start.");
		
		int rval = 0;
		StringBuffer update = new StringBuffer();
		update.append("UPDATE ").append(tableName).append(" SET ");
		AssetMap setValues = new AssetMap();
		
		Iterator<AbstractAssetMap.AssetMapEntry>  entryIt = valueMap.entryIterator();
		
		while(entryIt.hasNext())
		{
			AbstractAssetMap.AssetMapEntry entry = entryIt.next();
			
            if(entry.m_value == null)
            {
                Log.trace(m_logger, "A null value was detected in the asset map. " +
                		"Key: {0}\n\tupdate buffer = {1}",
                		new Object[] {entry.m_key, update.toString()});
                continue;
            }

            update.append(setValues.isEmpty() ? "" : " , ").append(entry.m_key).append(" = ?");
            setValues.put(entry.m_key, entry.m_value);
		}
		
		if(predicateMap != null && !predicateMap.isEmpty())
		{
			update.append(" where ");

            toPreparedPredicateString(update, predicateMap);
		}
        
        PreparedStatement stmt = null;
        
		try
		{
            stmt = connection.prepareStatement(update.toString());
            
            int paramIdx = 1;
            paramIdx = addParamsToPreparedStatement(stmt, false, paramIdx, setValues);
            paramIdx = addParamsToPreparedStatement(stmt, true, paramIdx, predicateMap);
       
            rval = stmt.executeUpdate();			
		}
		catch(SQLException e)
		{
			dumpExceptionInfo(e);
			String msg = Log.severe(m_logger, "BEER0867", new Object[] {e});
			throw new AsException(msg, e);
		}
		catch(Exception e)
		{
			dumpExceptionInfo(e);
			String msg = Log.severe(m_logger, "BEER0867", new Object[] {e});
			throw new AsException(msg, e);
		}
		finally
		{
            closeStatement(stmt);
			stmt = null;
			update = null;
		}
		Log.trace(m_logger, "AbstractDb.update done.");
        return rval;
	}

    /**
     *  Utility function to quickly insert an object into
     *  a query statement.  If the given object is a String,
     *  then addign surrounding quotes 
     * 
     *  @param value Object value to query with
     * 
     */
    private String makeSqlArgument(Object value)
    {
        StringBuffer strBuf = new StringBuffer();
        
        if(value instanceof String)
        {
            strBuf.append("'");
            strBuf.append(value.toString());
            strBuf.append("'");
            
            return strBuf.toString();
        }
        if(value instanceof Date)
        {
        	appendDateString(strBuf, value.toString());
        	
        	return strBuf.toString();
        }
        
        return value.toString();
    }

	public Connection getConnection(boolean autocommit)
	{	
        StringBuffer url = null;

        if(super.getInstanceName() != null && super.getIPAddress() != null)
        {
            url = new StringBuffer("jdbc:oracle:thin:@");
            url.append(super.getIPAddress()).append(":").append(super.getPort()).append(":").append(super.getInstanceName());

        	Log.trace(m_logger, "Connecting to db with URL: {0}",
                    new Object[] { url.toString() });

            Connection connection = null;
        	
        	try
        	{	
    			
        		connection = DbConnectionPools.getConnection("oracle.jdbc.driver.OracleDriver",
    					url.toString(), getConnectionUser(), 
    					getConnectionPassword(), autocommit, 
						m_connectionProperties);

        		if(connection == null)
        		{
        			//if we couldn't get the connection, log it and return null
        			Log.severe(m_logger, "BEER0852");

        			return null;

        		}
	    	}
            catch(SQLException e)
            {
            	Log.severe(m_logger, "BEER0892", new Object[] {url.toString(), e});
                dumpExceptionInfo(e);
    			return null;
            }
            catch(Exception e)
            {
    			Log.severe(m_logger, "BEER0936", new Object[] {e});
    			return null;
            }
            
            return connection;
        }
        return null;
	}

	private Connection getConnection(String host, String dbname, String username, String password)
	{
	    setIPAddress(host);
	    setInstanceName(dbname);
	    setConnectionUser(username);
	    setConnectionPassword(password);
	    
	    return getConnection();
	}
	
	/**
	 * @param rs ResultSet to get Maps out of
	 * @param mapList the AbstractAssetMap's will be put into this list
	 */
	public void processResultSet(ResultSet rs, Vector<AbstractAssetMap> mapList) 
		throws AsException
	{
		OracleResultSetMetaData rsmd = null;
		
		try
		{
		    rsmd = (OracleResultSetMetaData)rs.getMetaData();

			int columnCount = rsmd.getColumnCount();
			
			for(; rs.next(); )
			{
				AssetMap map = new AssetMap();
				Object value = null;
				
				for(int i=1; i<=columnCount; i++)
				{
					value = null;
					String columnName = rsmd.getColumnName(i);
							
					//should we check for null value and thus not add to the map at all?
					switch (rsmd.getColumnType(i))
					{
					case Types.NUMERIC:
					case Types.DECIMAL:
					    value = getNumberObject(i, rs);
						break;
					case Types.DATE:
					case Types.TIMESTAMP:
					    value = rs.getTimestamp(i, getGMTCalendar());
						break;
					case Types.CLOB:
					    StringBuffer sb = new StringBuffer();
					     
					    CLOB clob = (CLOB) rs.getClob(i);
					    if (clob == null)
					        break;
					    Reader rdr = clob.getCharacterStream();
					     
					    try
					    {
					        int ch;
					          
					        while ((ch = rdr.read()) != -1)
					          sb.append((char) ch);
					    }
					    catch (java.io.IOException ioe)
					    {
					          Log.severe(m_logger, "BEER0873", new Object[] {columnName, ioe});
					          
					        throw ioe;
					    }
					    finally
					    {
					        rdr.close();
					    }
					      
					    value = sb.toString(); //and put the string in the map
						break;
					default:
						value = rs.getObject(i);
					}
					
					map.put(columnName.toLowerCase(), value);
				}
				mapList.addElement(map);
			}
		}
		catch(Exception e)
        {
			dumpExceptionInfo(e);
			Log.severe(m_logger, "BEER0885", new Object[] {e});
			
			throw new AsException(e);
        }
		finally
		{
			rsmd = null;
		}
		rsmd = null;
	}


	/**
	 *  queries on the database and returns the result set matching
	 *  the sql statement passed in
	 *  
	 *  @param query String value which acts as the sql query statement
	 * 
	 */
	public int query(String query, Vector<AbstractAssetMap> mapList, Connection connection) 
	throws AsException, AsAuthenticationException
	{
	    OracleResultSet rs = null;
	    OracleStatement stmt = null;
	    SQLWarning sqlWarnings = null;
		
		Log.trace(m_logger, "OracleDB.query start");
		Log.trace(m_logger, "Query SQL: {0}", new Object[] {query});
		
		int attemptCount = 0;
		
		while(attemptCount < MAX_TRANSACTION_ATTEMPTS)
		{
			attemptCount++;
			try
			{		
				stmt = (OracleStatement) connection.createStatement(
						OracleResultSet.TYPE_SCROLL_INSENSITIVE, 
						OracleResultSet.CONCUR_READ_ONLY);
			
				Log.trace(m_logger, "\tStarting Query.");

				rs = (OracleResultSet)stmt.executeQuery(query);

				Log.trace(m_logger, "\tQuery Complete.");
				
				dumpWarnings(stmt.getWarnings());
			
				attemptCount = MAX_TRANSACTION_ATTEMPTS;
			}
	    	catch(SQLException se)
	        {
	    		Log.severe(m_logger, "BEER0868", new Object[] {se});
	    	    dumpExceptionInfo(se);
	    	    
	    	    closeResultSet(rs);
	            closeStatement(stmt);
	    		stmt = null;

	    	    throw new AsException(se.getMessage(), se);
	        }
	        catch(Exception e)
	        {
	    		dumpExceptionInfo(e);
	    		
	    	    closeStatement(stmt);
	    		stmt = null;
	    		
	    		Log.severe(m_logger, "BEER0890", new Object[] {e});
	    		
	    	    throw new AsException(e);
	        }
		}
		
		if(rs == null)
		{
		    closeStatement(stmt);
			stmt = null;
		    Log.trace(m_logger, "OracleDB.query done (null result set)");
		    
		    return 0;
		}
    		
       	try
    	{
            processResultSet(rs, mapList);
    	}
        finally
        {
            closeResultSet(rs);
            closeStatement(stmt);
			stmt = null;
            rs = null;
        }
        
        Log.trace(m_logger, "OracleDB.query done");
        return mapList.size();
	}

	/**
	 * <p>
	 * ex: [ column-1, 
	 *        -:
	 *       column-n ]
	 * @param map the column names of the names will be returned
	 */
	public String toSelectString(AbstractAssetMap map)
	{
		StringBuffer queryBuffer = new StringBuffer(" ");
		
		int size = map.size();
		String tableName = map.getTableName();
		
		Iterator<AbstractAssetMap.AssetMapEntry> entryIt = map.entryIterator();
		String key;

		//add in each of the keys that we are going to get back from the db and insert
		//them into the query
		
		while(entryIt.hasNext())
		{
			key = entryIt.next().m_key;

			if(tableName != null)
			{
				queryBuffer.append(tableName).append(".");
			}

			queryBuffer.append(key);

			if(entryIt.hasNext())
				queryBuffer.append(", ");
		}
		
		return queryBuffer.toString();
	}
	
    /**
     * Builds the column assignment list of an update statement from the map.
     */
    public String toPreparedUpdateString(AbstractAssetMap map)
    {
        StringBuffer updateBuffer = new StringBuffer(" ");
        
        Iterator<AbstractAssetMap.AssetMapEntry> entryIt = map.entryIterator();
        AbstractAssetMap.AssetMapEntry entry;
        String key;

        //add in each of the keys that we are going to get back from the db and insert
        //them into the query
        
        while(entryIt.hasNext())
        {
            entry = entryIt.next();
            key = entry.m_key;
            
            if(entry.m_value instanceof String)
            {
                updateBuffer.append(key).append(" = '").append(escapeStringToDb((String) entry.m_value))
                		.append(entryIt.hasNext() ? "', " : "'");
            }
            else if(entry.m_value instanceof Date)
            {
                updateBuffer.append(key).append(" = ");
                appendDateString(updateBuffer, entry.m_value.toString());
                updateBuffer.append(entryIt.hasNext() ? ", " : " ");
            }
            else if(entry.m_value instanceof Boolean)
            {
                updateBuffer.append(key).append(" = ");
                updateBuffer.append(((Boolean)entry.m_value).booleanValue() ? 1 : 0);
                
                if(entryIt.hasNext())
                    updateBuffer.append(", ");
            }
            else
            {
                updateBuffer.append(key).append(" = ").append(entry.m_value.toString());
            
                if(entryIt.hasNext())
                    updateBuffer.append(", ");
            }
        }
        
        return updateBuffer.toString();
        
    }
    
	/**
	 * <p>
	 * ex: [ field-1 = 100,
	 * 		  -:
	 *        field-n = "string"]
	 */
	public String toUpdateString(AbstractAssetMap map)
	{
		StringBuffer updateBuffer = new StringBuffer(" ");
		
		Iterator<AbstractAssetMap.AssetMapEntry>  entryIt = map.entryIterator();
		AbstractAssetMap.AssetMapEntry entry;
		String key;

		//add in each of the keys that we are going to get back from the db and insert
		//them into the query
		
		while(entryIt.hasNext())
		{
			entry =  entryIt.next();
			key = entry.m_key;
			
			if(entry.m_value instanceof String)
			{
				updateBuffer.append(key).append(" = '").append(escapeStringToDb((String) entry.m_value))
						.append(entryIt.hasNext() ? "', " : "'");
			}
			else if(entry.m_value instanceof Date)
			{
				updateBuffer.append(key).append(" = ");
				appendDateString(updateBuffer, entry.m_value.toString());
				updateBuffer.append(entryIt.hasNext() ? ", " : " ");
			}
            else if(entry.m_value instanceof Boolean)
            {
				updateBuffer.append(key).append(" = ");
				updateBuffer.append(((Boolean)entry.m_value).booleanValue() ? 1 : 0);
 
                if(entryIt.hasNext())
                    updateBuffer.append(", ");
            }
			else
			{
				updateBuffer.append(key).append(" = ").append(entry.m_value.toString());
			
				if(entryIt.hasNext())
					updateBuffer.append(", ");
				
			}
		}
		return updateBuffer.toString();
	}

    protected boolean addParamToPreparedStatement(PreparedStatement stmt,
            boolean isPredicate, int paramIdx, Object object)
			throws SQLException
	{
		 try
		 {
			boolean skipped_param = false;

			if(object instanceof Timestamp)
			{
				stmt.setTimestamp(paramIdx, (Timestamp)object, getGMTCalendar());
			}
			else if(object instanceof Date)
			{
				stmt.setDate(paramIdx, new java.sql.Date(((Date)object).getTime()), getGMTCalendar());
			}
			else if(object instanceof GUID || object instanceof StreamID)
			{
				String temp = object.toString();

				if(temp.length() > 0)
				{
					stmt.setString(paramIdx, temp);			
				}
				else //would like to just skip setting this in the statement as i tried with setNull() to no avail.
				{
					if(!isPredicate)
					{
						stmt.setString(paramIdx, null);
					}
					else
					{
						// Doing this to skip setting StreamID's that are empty in a where clause: ex: where field1 = value and streamID=''
						skipped_param = true;
					}
				}
			}
			else if(object instanceof String)
			{
                if(((String)object).length() > 0)
                {
                    stmt.setString(paramIdx, (String) object);	
                }
                else //would like to just skip setting this in the statement as i tried with setNull() to no avail.
                {
                    if(!isPredicate)
					{
						
						stmt.setString(paramIdx, null);
					}
					else
					{
						// Doing this to skip setting strings that are empty in a where clause: ex: where field1 = value and field2=''
						skipped_param = true;
					}
                }
			}
			//
			// Skip DbColumn or SqlExpression objects...
			// They should have already been rendered as "where" clause strings.
			//
			else if(object instanceof DbColumn || object instanceof SqlExpression)
			{
				skipped_param = true;
			}
			else
			{
				stmt.setObject(paramIdx, object);
			}
			
			return skipped_param;
		 }
		 catch (SQLException se)
		 {
			Log.severe(m_logger, "BEER0884", 
					new Object[] {paramIdx, object.getClass().getName()});

			throw se;
		 }
	}

    /**
     * <p>
     * ex: "where [ field-1 eg 100,
     * 		   : and
     *         field-n eg "string"]"
	 * @param predicateBuffer
	 * @param map
	 */
	protected void toPreparedPredicateString(StringBuffer predicateBuffer, AbstractAssetMap map)
	{
		try
		{
		    mapColumnNames(map);

			Iterator<AbstractAssetMap.AssetMapEntry> entryIt = map.entryIterator();
			AbstractAssetMap.AssetMapEntry entry;

			//add in each of the keys that we are going to get back from the db and insert
			//them into the query

			while(entryIt.hasNext())
			{
				entry = entryIt.next();

				//
				// Check if this is a null attribute...
				//
				if(entry.m_value == null)
				{
				    predicateBuffer.append(entry.m_key);
					predicateBuffer.append(entry.getOperatorString()).append("NULL");
				}
				//String fields could be null or empty... 
				else if(entry.m_value instanceof String
						|| entry.m_value instanceof GUID
						|| entry.m_value instanceof StreamID)
				{
					predicateBuffer.append(entry.m_key);

					//
					// If the string value is empty, then this is an 'is null' predicate...
					//
					if(entry.m_value.equals(""))
					{
						if(entry.getOperator() == AbstractAssetMap.Operator.EQUAL)
							predicateBuffer.append(" is null ");
						else
							predicateBuffer.append(" is not null ");
					}
					else
					{
						predicateBuffer.append(entry.getOperatorString());
						predicateBuffer.append(" ? ");
					}
				}
                else if(entry.m_value instanceof AbstractAssetMap)
                {
                    predicateBuffer.append(" (");
                    toPreparedPredicateString(predicateBuffer, 
                            (AbstractAssetMap)entry.m_value);
                    predicateBuffer.append(") ");
                }
				else if(entry.m_value instanceof DbColumn)
				{
					predicateBuffer.append(entry.m_key);
					predicateBuffer.append(entry.getOperatorString());
					predicateBuffer.append(((DbColumn)entry.m_value).toString());
					
				}
				else if(entry.m_value instanceof SqlExpression)
				{
					predicateBuffer.append(" ");
					predicateBuffer.append(entry.m_value);
				}
				else
				{
				    predicateBuffer.append(entry.m_key);
					predicateBuffer.append(entry.getOperatorString()).append(" ? ");
				}

				if(entryIt.hasNext())
					predicateBuffer.append(entry.getLogicalOperatorString());
			}
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	private void toPredicateString(StringBuffer predicateBuffer, AbstractAssetMap map)
	{
		try
		{
		    mapColumnNames(map);

			Iterator<AbstractAssetMap.AssetMapEntry> entryIt = map.entryIterator();
			AbstractAssetMap.AssetMapEntry entry;

			//add in each of the keys that we are going to get back from the db and insert
			//them into the query

			while(entryIt.hasNext())
			{
				entry =  entryIt.next();

				//
				// Check if this is a null attribute...
				//
				if(entry.m_value == null)
				{
					predicateBuffer.append(entry.m_key);
					predicateBuffer.append(entry.getOperatorString()).append("NULL");
				}
				//String fields could be null or empty... 
				else if(entry.m_value instanceof String
						|| entry.m_value instanceof GUID
						|| entry.m_value instanceof StreamID)
				{
					predicateBuffer.append(entry.m_key);
		
					//
					// If the string value is empty, then this is an 'is null' predicate...
					//
					if(entry.m_value.equals(""))
					{
						if(entry.getOperator() == AbstractAssetMap.Operator.EQUAL)
							predicateBuffer.append(" is null ");
						else
							predicateBuffer.append(" is not null ");
					}
					else
						predicateBuffer.append(entry.getOperatorString()).append("'").append(escapeStringToDb(entry.m_value.toString())).append("'");
				}
				else if(entry.m_value instanceof Date)
				{
					predicateBuffer.append(entry.m_key);
					predicateBuffer.append(entry.getOperatorString());
					appendDateString(predicateBuffer, entry.m_value instanceof Timestamp
							? entry.m_value.toString()
							: new Timestamp(((Date) entry.m_value).getTime()).toString());
				}
                else if(entry.m_value instanceof Boolean)
                {
					predicateBuffer.append(entry.m_key);
					predicateBuffer.append(" = ");
					predicateBuffer.append(((Boolean)entry.m_value).booleanValue() ? 1 : 0);
                }
                else if(entry.m_value instanceof AbstractAssetMap)
                {
                    predicateBuffer.append(" (");
                    toPredicateString(predicateBuffer, (AbstractAssetMap) entry.m_value);
                    predicateBuffer.append(") ");
                }
				else if(entry.m_value instanceof SqlExpression)
				{
					predicateBuffer.append(" ");
					predicateBuffer.append(entry.m_value);
				}
				else
				{
					predicateBuffer.append(entry.m_key);
					predicateBuffer.append(entry.getOperatorString()).append(entry.m_value.toString());
				}

				if(entryIt.hasNext())
					predicateBuffer.append(entry.getLogicalOperatorString());
			}
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

    /**
     * <p>
     * ex: "where [ field-1 ecl 100,
     * 		   : and
     *         field-n ecl "string"]"
     */
    public String toPredicateString(AbstractAssetMap map)
    {
        StringBuffer predicateBuffer = new StringBuffer(" where ");
        
        toPredicateString(predicateBuffer, map);
        
        if(map.getOrderByColumn() != null)
        {
            predicateBuffer.append(" order by ");
            predicateBuffer.append(map.getOrderByColumn().getName());
        }
        return predicateBuffer.toString();
        
    }

	/**
	 *  changes all occurances of ' to '' so the string will be processed
	 *  correctly in the database 
	 * 
	 *  @param value the string value to insert
	 */
	protected String escapeStringToDb( String value )
	{
		StringBuffer newValue = new StringBuffer();
		int lastIdx = 0;
		int quoteIdx = 0; 
		
		while ((quoteIdx  = value.indexOf("'", quoteIdx)) != -1)
		{
			newValue.append(value.substring(lastIdx, quoteIdx));
			newValue.append("''");

			lastIdx = ++quoteIdx;
		}
		
		//most of the time, there are no quotes so we don't need to create a new string
		if (lastIdx == 0)
			return value;
		
		//append what is left over
		newValue.append(value.substring(lastIdx));
		
		return newValue.toString();
	}
	

	/**
	 * Convert the Date values that are passed up to the server into 
     * the format needed in the sql statements.  
     * 
     * ISO DATE conversion. 
 	 * 
	 * @param sb StringBuffer that we add the date string onto
	 * @param inDate string formatted date from the object passed up
	 * from the client
	 */
	public void appendDateString(StringBuffer sb, String inDate)
	{
		//Format 2005-02-02 17:34:08.0
		sb.append("TO_TIMESTAMP(").append("'").append(inDate).append("'").append(", 'YYYY-MM-DD HH24:MI:SS.FF')");
	}

    /**
     * Convert the Date values that are passed up to the server into 
     * the format needed in the sql statements.  
     * 
     * ISO DATE conversion. 
     * 
     * @param inDate string formatted date from the object passed up
     * from the client
     */
	public String convertDateString(String inDate)
	{
		//Format 2005-02-02 17:34:08.0
		return "TO_TIMESTAMP('" + inDate + "', 'YYYY-MM-DD HH24:MI:SS.FF')";
	}
	
    /**
     * Reads the CLOB in the first column of the current row as ASCII text.
     */
	public static String getCLOB(ResultSet results)
    throws SQLException, IOException
    {
		StringBuffer clobsb = new StringBuffer();
		
	  	CLOB clob = (CLOB) results.getClob(1);
	  	InputStream in = clob.getAsciiStream();

	  	try
	  	{
	    	int ch;
	    	
	    	while ((ch=in.read()) != -1) 
	    	{
				clobsb.append((char)ch);
			}
	  	}
	  	catch (java.io.IOException ioe)
	  	{
	    	throw ioe;
	  	}
	  	finally
	  	{
	  		in.close();
	  	}
	  	
		return clobsb.toString();
    }
	
}
