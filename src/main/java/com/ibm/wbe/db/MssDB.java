package com.ibm.wbe.db;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.common.GUID;
import com.ibm.wbe.common.StreamID;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.model.AsAuthenticationException;
import com.ibm.wbe.utils.WhGlobalResources;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Microsoft sql database class.
 */
public class MssDB extends AbstractDb
{
	public static final String JDBC_DRIVER_CLASS_PROPERTY = "com.ibm.wbe.db.mssdb.driver";
	
	/** property to define a jdbc driver url */
	public static final String JDBC_DRIVER_URL_PROPERTY = "com.ibm.wbe.db.mssdb.url";
	
	/** the jdbc driver class name for Sql 2005, which is what we will use by default */
	public static final String SQLSVR_2005_JDBC_DRIVER_CLASSNAME = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	
	/** the jdbc driver class name for Sql 2000 */
	public static final String SQLSVR_2000_JDBC_DRIVER_CLASSNAME = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
	
	public static final String DEFAULT_JDBC_DRIVER_CLASSNAME = SQLSVR_2005_JDBC_DRIVER_CLASSNAME;

	/** the default driver class name to use. */
	private static final String m_jdbcDriverClassName; 
	
	/** the default jdbc url */
	private static final String m_jdbcDriverURL;
	
	/** logger instance */
	private static final Logger m_logger = Logger.getLogger(MssDB.class.getName(), "com.ibm.wbe.db.messages");
	
	/** error code that is thrown for a duplicate key error ("violation of primary key constraint" error code).  Used in the update() method. */
	public static final int DUPLICATE_KEY_INSERT = 2627;

	public static final int DEFAULT_PORT = 1433;
	  
	// static initializer to initialize the jdbc driver class and url values
	static
	{
		m_jdbcDriverClassName = WhGlobalResources.getProperty(JDBC_DRIVER_CLASS_PROPERTY, DEFAULT_JDBC_DRIVER_CLASSNAME);
		
		 // if this returns a null, there's not much we can do about it...		
		m_jdbcDriverURL = WhGlobalResources.getProperty(JDBC_DRIVER_URL_PROPERTY); 		
	} // end static initializer
	
	/**
	 * Constructor
	 */
	public MssDB()
	{
		setPort(DEFAULT_PORT);
		return;
	}
	
	/**
	 * Gets an enumerated type indicating the database type
	 * @return the assigned database type.  This method will return 3.
	 */
	public int getDatabaseType()
	{
		return 3;
	} // end getDatabaseType()
	
	/** 
	 * Performs an INSERT, UPDATE, or DELETE statement against the database.
	 * @param updateSql String containing a valid INSERT, UPDATE, or DELETE string that follows SQL syntax standards.
	 * @param connection Connection object to use in the update.
	 * @throws AsException Thrown if an exception occurs during the update.
	 * @return int Number of records altered by the update.
	 */
	public int update(String updateSql, Connection connection) throws AsException, AsAuthenticationException
	{
		Log.trace(m_logger, "MssDB.update start.");
		int rval = 0;
		Statement stmt = null;
		try
		{
			stmt = connection.createStatement();
			Log.trace(m_logger, "Update SQL: {0}", new Object[] {updateSql});
			rval = stmt.executeUpdate(updateSql);
		} // end try
		catch( SQLException e)
		{
			if(e.getErrorCode() == DUPLICATE_KEY_INSERT)
			{
				throw new DuplicateKeyException(e);
			}
			else
			{
				dumpExceptionInfo(e);
				
				String msg = Log.severe(m_logger, "BEER0867", new Object[]{e});
				throw new AsException(msg, e);
			}
		} // end catch
		// IMPORTANT NOTE: always catch Exception in case a JVM error occurs.  
		catch( Exception e )
		{
			dumpExceptionInfo(e);
			
			String msg = Log.severe(m_logger, "BEER0867", new Object[]{e});
			throw new AsException(msg, e);
		}
		finally
		{
			closeStatement(stmt);
			stmt = null;
			updateSql = null;
		} // end finally
		
		Log.trace(m_logger, "MssDB.update done.");
		return rval;
	} // end update()
	
	/**
	 * Builds an AssetMap for each row of the given ResultSet, using the result set metadata
	 * to determine the number and type of columns.
	 * @param rs ResultSet
	 * @param mapList Vector where the AssetMap objects are placed.
	 * @throws AsException
	 */
	public void processResultSet( ResultSet rs, Vector<AbstractAssetMap> mapList )
	throws AsException
	{
		if( rs == null )
			return;
		
		// build the return value a row at a time from the result set
		ResultSetMetaData rsmd;
		
		try
		{
			rsmd = rs.getMetaData();
			int columnCount = rsmd.getColumnCount();
			
			while( rs.next() )
			{
				AssetMap map = new AssetMap();
				
				// add each column as a name-value pair in AssetMap
				// NOTE: MSS Server returns columns starting with 1, not 0
				for( int i = 1; i <= columnCount; i++ )
				{
					// Some checking is done
					if(rsmd.getColumnType(i) != java.sql.Types.TIMESTAMP)
						map.put( rsmd.getColumnName(i).toLowerCase(), rs.getObject( i ) );
					else
					{
						// We're cheating here a little. The column type is Timestamp, however,
						// the JDBC driver will in this case return a sql.Date, so lets explicitly
						// ask for the timestamp itself 
						map.put( rsmd.getColumnName(i).toLowerCase(), rs.getTimestamp( i, getGMTCalendar()));
					} // end if
				} // end for

				// add this map to the vector
				mapList.addElement( map );
			}
		}
		catch ( Exception e)
		{
			dumpExceptionInfo(e);
			// Any exception (including JVM errors) is an error state
			// If one of these is received, then the state of the connection is undetermined.
			// Rethrow as an AsException
			Log.severe(m_logger, "BEER0886", new Object[]{e});
			throw new AsException(e);
		}
		finally
		{
			// release objects for garbage collection
			rsmd = null;
		} // end finally
	} // end processResultSet
	
	/**
	 * Performs a database dependent request for a connection.  
	 * Uses a current ip address, instance name, and username.
	 * @param autocommit set the default autocommit setting of the connection.
	 * @return Connection database connection.  Returns null if invalid parameters are found during the lookup.
	 */
	public Connection getConnection(boolean autocommit)
	{
		Connection connection = null;
		
		// there must be a database instance name and ip address before attempting this
		if( getInstanceName() == null || getIPAddress() == null )
			return null;
		
		StringBuffer url;
		
		// first check if the url property has been set.  If so, then use it
		if (MssDB.m_jdbcDriverURL == null)
		{
			// Explicitly construct the url based on what jdbc driver we're using
			url = new StringBuffer();
			
			if (MssDB.m_jdbcDriverClassName.equals( MssDB.SQLSVR_2005_JDBC_DRIVER_CLASSNAME ) )
			{
				if (this.getPort() == MssDB.DEFAULT_PORT)
					url.append("jdbc:sqlserver://").append( this.getIPAddress()).append( ";databaseName=").append( this.getInstanceName());
				else
					url.append("jdbc:sqlserver://").append( this.getIPAddress()).append( ":").append(this.getPort()).append( ";databaseName=").append( this.getInstanceName());
			} // end if (sql 2005 jdbc driver)
			else if(MssDB.m_jdbcDriverClassName.equals( MssDB.SQLSVR_2000_JDBC_DRIVER_CLASSNAME) )
			{
				// sql 2000 jdbc driver
				url.append("jdbc:microsoft:sqlserver://").append(this.getIPAddress()).append( ":").append( this.getPort());
				url.append(";DatabaseName=").append(this.getInstanceName()).append(";SelectMethod=Cursor");
			} // end else if (sql 2000 jdbc driver)
			else
			{
				// if we're here, that means that we have a driver class name, but it is not one that 
				// is supported.  Abort
				String msg = Log.severe(m_logger, "BEER0915");
				
				throw new NullPointerException(msg );
			}
		} // end if (url property not set)
		else
		{
			url = new StringBuffer(m_jdbcDriverURL);
		} // end else ( url property is set )
		
		Log.trace(m_logger, "Connecting to db with URL: {0}", new Object[] {url.toString()});

		try
		{
			connection = DbConnectionPools.getConnection(m_jdbcDriverClassName, url.toString(), getConnectionUser(), getConnectionPassword(), autocommit, null);

			if( connection == null )
			{
				Log.severe(m_logger, "BEER0852");
				return null;
			} // end if
			
			// set the autocommit behavior for the connection
			connection.setAutoCommit(autocommit); 
		}
		catch (SQLException se)
		{
			Log.severe(m_logger, "BEER0892", new Object[] {url.toString(), se});
			
			dumpExceptionInfo(se);
			return null;
		}
		catch (Exception e)
		{
			Log.severe(m_logger, "BEER0940", new Object[] {m_jdbcDriverClassName, e});
			return null;
		} // end catch

		return connection;
	} // end getConnection
	
	/**
	 * Performs a database dependent request for a connection.
	 * @param ip String IP address of hostname.
	 * @param instance String database instance name.
	 * @param username String username for the database login (optional).
	 * @param password String password for the database login (optional).
	 * @return Connection database connection.  Returns null if invalid parameters are found during the lookup.
	 */
	private Connection getConnection( String ip, String instance, String username, String password )
	{
		setIPAddress( ip );
		setInstanceName( instance );
		setConnectionUser( username );
		setConnectionPassword( password );
		
		return getConnection();
	}
	
	/** 
	 * Performs a simple query on the database.
	 * @param query String containing a valid query string that follows SQL syntax standards.
	 * @param mapList Vector containing multiple AssetMaps queried from the database.
	 * @param connection Connection object to use in the update.
	 * @return int The number of rows returned by the query.
	 */
	public int query( String query, Vector<AbstractAssetMap> mapList, Connection connection )
	throws AsException, AsAuthenticationException
	{
		ResultSet rs = null;
		Statement stmt = null;
		ResultSetMetaData rsmd = null;
		SQLWarning sqlWarnings = null;
		
		Log.trace(m_logger, "MssDB.query start");
		
		// get the statement
		try
		{ 
			stmt = connection.createStatement( ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY );

			Log.trace(m_logger, "Query SQL: {0}", new Object[] {query});

			// get the result
			rs = stmt.executeQuery( query );
			
			// get any warnings that may have been produced
			dumpWarnings(stmt.getWarnings());
		}
		catch ( SQLException se )
		{
			Log.severe(m_logger, "BEER0850");
			
			dumpExceptionInfo(se);

			closeResultSet(rs);
			closeStatement( stmt );
			stmt = null;
			
			throw new AsException( se.getMessage(), se);
		}
			// IMPORTANT NOTE: always catch Exception in case a JVM error occurs.  
		catch ( Exception e )
		{
			dumpExceptionInfo(e);
			
			closeStatement( stmt );
			stmt = null;
			
			Log.severe(m_logger, "BEER0890", new Object[] {e});
			throw new AsException(e);
		} 
		
		if( rs == null )
		{
			closeStatement( stmt );
			stmt = null;
			
			Log.trace(m_logger, "MssDB.query done (null result set)");
			
			return 0;
		}
		
		// process the resultset
		try
		{
			this.processResultSet(rs, mapList);
		} // end try
		finally
		{
			closeResultSet( rs);
			closeStatement( stmt );
			
			// release objects for garbage collection
			stmt = null; 
			rs = null;
		} // end finally
		
		Log.trace(m_logger, "MssDB.query done");
		
		return mapList.size();
	} // end query
	
	/**
	 * Generates a comma delimited list of the EXPOSE tags in the AssetMap.
	 * @param map AssetMap containing any number of attributes.
	 * @return String comma delimited list of attributes.
	 */
	public String toSelectString( AbstractAssetMap map )
	{
		StringBuffer queryBuffer = new StringBuffer(" ");
		String tableName = map.getTableName();
		
		Iterator<AbstractAssetMap.AssetMapEntry> entryIt = map.entryIterator();
		while( entryIt.hasNext() )
		{
			if( tableName != null )
				queryBuffer.append(tableName + ".");
			
			// append the column name
			queryBuffer.append(entryIt.next().m_key);
			
			// append a concatenator if necessary
			if( entryIt.hasNext() )
				queryBuffer.append(", ");
		}
		
		return queryBuffer.toString();
	}
	
	/** 
	 * Generates a comma delimited list of attribute/value pairs suited for use in a SQL Update statement.
	 * @param map AssetMap containing any number of attributes.
	 * @return String containing a comma seperated list of the attributes in the AssetMap.
	 */
	public String toUpdateString( AbstractAssetMap map )
	{
		// start the update string
		StringBuffer updateBuffer = new StringBuffer(" ");

		Iterator<AbstractAssetMap.AssetMapEntry> entryIt = map.entryIterator();
		while( entryIt.hasNext() )
		{
			AbstractAssetMap.AssetMapEntry entry = entryIt.next();
			
			// separate this pair from any pair already written
			if( entry.m_value != null && updateBuffer.length() > 1 )
				updateBuffer.append(", ");
			
			if( entry.m_value == null )
			{
				// if there is a null value, we don't need to add it to the string					
				Log.trace(m_logger, "A null value was detected in the asset map. Key: {0}\n   update buffer = {1}", new Object[] {entry.m_key, updateBuffer.toString()});
				continue;
			}
			else if( entry.m_value instanceof String ) 
			{
				// strings need single quoting
				updateBuffer.append(entry.m_key).append(" = '").append(escapeStringToDb((String)entry.m_value)).append("'");
			} // end if (String)
			else if( entry.m_value instanceof Date )
			{
				updateBuffer.append(entry.m_key).append( " = '").append(entry.m_value.toString()).append("'");
			}
			else if (entry.m_value instanceof Boolean)
			{
				// if this is a Boolean, output as a 1/0 instead of true/false
				updateBuffer.append(entry.m_key).append(" = ");
				updateBuffer.append( ((Boolean)entry.m_value).booleanValue() ? 1 : 0 );
			} // end if
			else
			{
				// anything can be converted to a string at this point, and
				// doesn't need single quoting
				updateBuffer.append(entry.m_key).append(" = ").append(entry.m_value.toString());
			} // end else
		} // end while
		
		return updateBuffer.toString();
	}
	
	/** 
	 * Appends the attribute/value pairs of the AssetMap to the buffer in a form suited for use in a SQL WHERE clause.
	 * @param predicateBuffer buffer that receives the predicate.
	 * @param map AssetMap containing any number of attributes.
	 */
	private void toPredicateString( StringBuffer predicateBuffer, AbstractAssetMap map)
	{
		try
		{
			Iterator<AbstractAssetMap.AssetMapEntry> entryIt = map.entryIterator();
		
		while( entryIt.hasNext() )
		{
			AbstractAssetMap.AssetMapEntry entry = entryIt.next();
			
			if( entry.m_value == null )
			{
				predicateBuffer.append(entry.m_key );
				predicateBuffer.append( entry.getOperatorString()).append( "NULL");
			}
			else if( entry.m_value instanceof java.lang.String 
					|| entry.m_value instanceof GUID
					|| entry.m_value instanceof StreamID )
			{
				// strings need to be quoted and escaped
				predicateBuffer.append(entry.m_key);
				predicateBuffer.append(entry.getOperatorString()).append("'").append(escapeStringToDb(entry.m_value.toString())).append("'");
			} // end if
			else if( entry.m_value instanceof com.ibm.wbe.utils.Date )
			{
				predicateBuffer.append(entry.m_key);
				predicateBuffer.append(entry.getOperatorString());
				
				com.ibm.wbe.utils.Date date1 = (com.ibm.wbe.utils.Date)entry.m_value;
				
				com.ibm.wbe.utils.Date date2 = new com.ibm.wbe.utils.Date( date1.getTime() - com.ibm.wbe.utils.Date.getTzGMTOffset()* 60 * 1000, 0);
				
				appendDateString(predicateBuffer, date2.getSQLTimestamp().toString() );
			} // end else if
			else if( entry.m_value instanceof java.util.Date )
			{
				predicateBuffer.append(entry.m_key);
				predicateBuffer.append(entry.getOperatorString());
				
				appendDateString(predicateBuffer, entry.m_value.toString() );
			}
			else if (entry.m_value instanceof Boolean)
			{
				// if this is a Boolean, output as a 1/0 instead of true/false
				predicateBuffer.append(entry.m_key);
				predicateBuffer.append(" = ");
				predicateBuffer.append( ((Boolean)entry.m_value).booleanValue() ? 1 : 0);
			} // end if
			else if( entry.m_value instanceof AbstractAssetMap )
			{
				// we'll reference AssetMaps as a recursive step in which we pull
				// the predicate string of the passed in AssetMap
				predicateBuffer.append(" (");
				toPredicateString( predicateBuffer, (AbstractAssetMap)entry.m_value );
				predicateBuffer.append(") ");
			} // end else if
			else if( entry.m_value instanceof SqlExpression )
			{
				// The Sql Expression has already been formatted for SQL (e.g. it includes =,
				// and barewords, if necessary).  Just append it.
				predicateBuffer.append(" ");
				predicateBuffer.append(entry.m_value);
				
			} // end else if
			else
			{
				// default is to convert raw to string
				predicateBuffer.append(entry.m_key);
				predicateBuffer.append(entry.getOperatorString()).append(entry.m_value.toString());
			} // end else
			
			// add a logical operator if necessary
			if( entryIt.hasNext() )
				predicateBuffer.append(entry.getLogicalOperatorString());
		} // end while	
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}
	} // end toPredicateString ( buffer, map)
	
	/** 
	 * Generates a comma delimited list of attribute/value pairs suited for use in a SQL WHERE clause.
	 * @param map AssetMap containing any number of attributes.
	 * @return String containing a comma seperated list of the attributes in the AssetMap.
	 */
	public String toPredicateString( AbstractAssetMap map )
	{
		StringBuffer predicateBuffer = new StringBuffer(" where ");
		
		toPredicateString( predicateBuffer, map );
		
		if(map.getOrderByColumn() != null)
		{
			predicateBuffer.append(" order by ");
			predicateBuffer.append(map.getOrderByColumn().getName());
		}
		
		return predicateBuffer.toString();
	} // end toPredicateString( map )
	
	/**
	 * Helper method to escape a string so that it can be run correctly against the database
	 * @param value The string to be escaped. 
	 * @return the input string but with any embedded quotes (') escaped with additional quotes
	 * (e.g. "Joe's" becomes "Joe''s")
	 */
	protected String escapeStringToDb(String value)
	{
		StringBuffer newValue = new StringBuffer();
		int lastIdx = 0;
		int quoteIdx = 0;
		
		// search for the first quote index
		while ( (quoteIdx = value.indexOf("'", quoteIdx)) != -1)
		{
			// found a quote, append everything from the last index to the 
			// current index to the new value buffer
			newValue.append( value.substring(lastIdx, quoteIdx));
			
			// write an escaped quote to the new value
			newValue.append("''");
			
			// increase the quote index by one so that we don't just find the same quote again
			quoteIdx++;
			lastIdx = quoteIdx;
		}
		
		// check to see if we ever found an unquoted quote.  If not, there's nothing to 
		// do
		if (lastIdx == 0)
			return value;
		
		// at this point, we've found at least one quote.  The last index will
		// indicate so, and the string buffer will have any text prior to the last
		// found quote.  Append the easy stuff without quotes
		newValue.append( value.substring( lastIdx));
				
		
		return newValue.toString();
	} // end escapeStringToDb
	
	/**
	 * Helper method called by the toPredicateString method to append date strings.
	 * This implementation wraps the date in single quotes.
	 */
	public void appendDateString(StringBuffer sb, String inDate)
	{
		sb.append( "'").append(inDate).append("'");
	} // end appendDateString()
	
	/**
	 * Helper method to convert a date string into the date/time format specific to
	 * this DB.  This implementation just makes sure that the date is single quoted.
	 */
	public String convertDateString(String inDate)
	{
		return "'" + inDate + "'";
	} // end convertDateString
	
	/**
	 * Main driver for testing.
	 * @param args String[]
	 */
	public static void main( String[] args )
	{
		MssDB db = new MssDB();
		db.setIPAddress("localhost");
		db.setUsername("TESTDB");
		db.setConnectionUser("sa");
		db.setConnectionPassword("PASSWORD");
		db.setInstanceName("TESTDB");
		
		try
		{
			Connection connection = db.getConnection(true);
			AssetMap map = new AssetMap();
			long time = System.currentTimeMillis();
			Timestamp ts = new Timestamp(time);
			System.out.println("Adding Timestamp of " + ts.getTime() + " ticks.");
			map.put("Timestamp", ts);
			db.insert("timestamp_test", map, connection);
			
			// Try it again
			time = (new Date()).getTime();
			ts = new Timestamp(time);
			System.out.println("Adding Timestamp of " + ts.getTime() + " ticks.");
			map.put("Timestamp", ts);
			db.insert("timestamp_test", map, connection);
			
			
			// Now grab the data 
			Vector<AbstractAssetMap> vector = new Vector<AbstractAssetMap>();
			db.query("select * from timestamp_test", vector, connection);
			Iterator<AbstractAssetMap> it = vector.iterator();
			while(it.hasNext()) 
			{
				ts = (Timestamp)it.next().get(0);
				System.out.println("Timestamp Ticks: " + ts.getTime() + " String: " + ts.toString() );
				Date date = new Date(ts.getTime()); 
				System.out.println("Date: " + date.toString());
			}
			

			connection.close();
		}
		catch( Exception e )
		{
			e.printStackTrace();
			System.exit(-1);
		}
	} // end main()
} // end class
