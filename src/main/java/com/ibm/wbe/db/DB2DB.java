/*
 * Gives the DB2 side of the asset database layer: it opens pooled JDBC connections, runs updates
 * and queries on them, and builds SQL fragments from asset maps. A caller gets a Connection from
 * getConnection and passes it to update or query. query runs the SQL and hands the ResultSet to
 * processResultSet, which turns each row into an AssetMap keyed by lower-cased column name and
 * appends it to the caller's vector. The string builders turn an AbstractAssetMap into a select
 * column list, an assignment list or a where clause, quoting text through escapeStringToDb. A
 * static cache of lower-cased column names is shared by all instances and threads.
 */
package com.ibm.wbe.db;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.common.GUID;
import com.ibm.wbe.common.StreamID;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.model.AsAuthenticationException;

import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Connection settings such as address, port, instance name and credentials come from AbstractDb
 * through its getters and setters.
 */
public class DB2DB extends AbstractDb
{
    /**
     ************************************************************************
     * Constructor. Uses the default DB2 port.
     ************************************************************************
     */
    public DB2DB()
    {
        // getConnection reads this value back through getPort when it builds the URL.
        setPort(50000);
    }
    //----------------------------------------------------------------------
    //                          Instance Data
    //----------------------------------------------------------------------
    private static final Logger m_logger = 
        Logger.getLogger(DB2DB.class.getName(), "com.ibm.wbe.db.messages");

    /** DB2 SQL error code for an insert that violates a unique key. */
    public static final int DUPLICATE_KEY_INSERT = -803;
    
    /**
     ************************************************************************
     * @return the database type code for DB2.
     ************************************************************************
     */
    public int getDatabaseType()
    {
        return 1;
    }

    
    public int update(String updateSql, Connection connection)
        throws AsException, AsAuthenticationException
    {
        // Runs one data-changing statement on the caller's connection and returns the row count
        // from executeUpdate. Only the statement is closed here; the connection stays open and its
        // commit mode is left to the caller.
        Log.trace(m_logger, "DB2DB.update start.");
        
        int rval = 0;
        Statement stmt = null;

        try
        {
            stmt = connection.createStatement();
            Log.trace(m_logger, "\tStarting Update.");
            rval = stmt.executeUpdate(updateSql);
            Log.trace(m_logger, "\tUpdate complete.");
        }
        catch (SQLException e)
        {
            // Checked before any logging, so a duplicate-key insert reaches the caller as
            // DuplicateKeyException with no severe log entry or diagnostic dump.
            if (e.getErrorCode() == DUPLICATE_KEY_INSERT)
            {
                throw new DuplicateKeyException(e);
            }

            dumpExceptionInfo(e);
            
            String msg =
                Log.severe(
                    m_logger,
                    "BEER0867",
                    new Object[] { e });
            throw new AsException(msg, e);
        }
        catch (Exception e)
        {
            dumpExceptionInfo(e);
            
            String msg =
                Log.severe(
                    m_logger,
                    "BEER0867",
                    new Object[] { e });
            throw new AsException(msg, e);
        }
        finally
        {
            // Runs on success and on every throwing path, so the Statement is released even when
            // DuplicateKeyException or AsException leaves the method.
            closeStatement(stmt);
            stmt = null;
            updateSql = null;
        }

        Log.trace(m_logger, "DB2DB.update done.");
        return rval;
    }

    //----------------------------------------------------------------------
    //  Gets the db connection
    //----------------------------------------------------------------------
    public Connection getConnection(boolean autocommit)
    {
        // Returns null instead of throwing when the address or instance name needed for the URL is
        // missing; the port is not checked.
        if (getInstanceName() == null
            || getIPAddress() == null)
            return null;

        StringBuffer url = new StringBuffer("jdbc:db2://");

        url
            .append(getIPAddress())
            .append(":")
            .append(getPort())
            .append("/")
            .append(getInstanceName());

        Log.trace(m_logger, "Connecting to db with URL: {0}", new Object [] {url.toString()});
        Connection connection = null;
        try
        {
            // The connection comes from DbConnectionPools rather than being opened directly; the
            // last argument would carry extra driver properties.
            connection = 
                DbConnectionPools.getConnection("com.ibm.db2.jcc.DB2Driver",
                                                url.toString(),
                                                getConnectionUser(),
                                                getConnectionPassword(),
                                                autocommit,
                                                null);  // For DB2, there is no extra properties.
            // A null from the pool is logged and passed on as null, like every other failure in
            // this method, so callers must null-check the result.
            if (connection == null)
			{
                Log.severe(m_logger, "BEER0852");
				return null;
			}

            // Set explicitly on the returned connection so its mode matches the request no matter
            // how the pool handed it out.
            connection.setAutoCommit(autocommit);
        }
        catch (SQLException e)
        {
        	Log.severe(m_logger, "BEER0892", new Object [] {url.toString(), e});
            dumpExceptionInfo(e);
            return null;
        }
        catch (Exception e)
        {
            Log.severe(m_logger, "BEER0935", new Object []{e});
            return null;
        }

        return connection;
    }

    //----------------------------------------------------------------------
    // Process the result set from a query.
    //----------------------------------------------------------------------
    public void processResultSet(ResultSet rs,
        Vector<AbstractAssetMap> mapList)
        throws AsException
    {
        // Reads every remaining row of rs and appends one AssetMap per row to mapList, in row
        // order. The caller owns rs and must close it. Any failure, a CLOB read error included, is
        // logged and rethrown as AsException, and rows appended before the failure stay in
        // mapList.
        ResultSetMetaData rsmd = null;
        int columnCount;
        String columnName;
        
        try
        {
            rsmd = rs.getMetaData();
            // Fetched once before the loop because the column layout is the same for every row.
            columnCount = rsmd.getColumnCount();
            
            while (rs.next())
            {
                //
                // A new map is created for each row of values being returned.
                //
                AssetMap map = new AssetMap();
                           
                for (int iCol=1; iCol<=columnCount; iCol++)
                {
                    Object value = null;
                    columnName = rsmd.getColumnName(iCol);
                    //
                    // Dates and timestamps are read using a GMT calendar.
                    //
                    switch(rsmd.getColumnType(iCol))
                    {
                        case Types.DATE:
                        case Types.TIMESTAMP:
                            // DATE columns are read as timestamps too, so both kinds give a
                            // Timestamp interpreted with the GMT calendar instead of the JVM's
                            // default time zone.
                            value = rs.getTimestamp(iCol, getGMTCalendar());
                            break;
                        case Types.CLOB:
                        {
                            StringBuffer sb = new StringBuffer();
                            // The CLOB is copied into a String one character at a time, so the
                            // stored value doesn't depend on the result set staying open.
                            Clob clob = rs.getClob(iCol);
                            Reader rdr = clob.getCharacterStream();
                            int ch;
                            try
                            {
                                while ((ch=rdr.read()) != -1)
                                    sb.append((char) ch);
                            }
                            catch (IOException ioe)
                            {
                                Log.severe(m_logger, "BEER0873", new Object[] { columnName, ioe });
                                // Rethrown after the column name is logged so the outer handler
                                // wraps it in AsException.
                                throw ioe;
                            }
                            rdr.close();
                            value = sb.toString();
                            break;
                        }
                        default:
                            value = rs.getObject(iCol);
                            break;
                    }
                    // Keys go through the shared lower-case cache, so a column reported as
                    // ASSET_ID is stored under asset_id.
                    map.put(lowerCase(columnName), value);
                } // end for (iCol)
    
                // The map is added only after all its columns are read, so a failure partway
                // through a row adds nothing for that row.
                mapList.addElement(map);
                
            } // end while (The Rows)
        }
        catch (Exception e)
        {
            dumpExceptionInfo(e);
            Log.severe(m_logger, "BEER0886", new Object[] { e });
            throw new AsException(e);
        }
        finally
        {
            rsmd = null;
        }
    }
    
    /**
     * Maps each column name seen so far to its lower-case form; it is static, shared by all
     * instances and threads, and entries are never removed.
     */
    private static Map<String, String> lowerCase = new ConcurrentHashMap<String, String>();
    
    /**
     * Cache lower case names, to avoid creating a lot of String objects.  
     */
    private static String lowerCase(String aString)
    {
        // The get and the put are separate steps, but two threads racing on the same name only
        // store equal strings, so the returned value is the same either way.
        String result = lowerCase.get(aString);
        if (result == null)
        {
            result = aString.toLowerCase();
            lowerCase.put(aString, result);
        }
        return result;
    }
    
    /**
     * Runs the query and adds one map per returned row to mapList.
     * 
     * @return the size of mapList, or 0 when no result set was obtained.
     */
    public int query(String query, Vector<AbstractAssetMap> mapList, Connection connection)
        throws AsException, AsAuthenticationException
    {
        // The statement and result set are closed on every path, but the connection stays open for
        // the caller. The return value is the whole size of mapList, so maps already in it count:
        // a vector holding 2 maps plus a 3-row result returns 5.
        ResultSet rs = null;
        Statement stmt = null;

        Log.trace (m_logger, "DB2DB.query start");
        Log.trace (m_logger, "Query SQL: {0}", new Object[] {query});
        try {
            
            stmt = connection.createStatement();
            Log.trace(m_logger, "\tStarting Query.");
            rs = stmt.executeQuery(query);
            Log.trace(m_logger, "\tQuery Complete.");

            // Warnings are logged right after execution, before any row is read.
            dumpWarnings(stmt.getWarnings());
        }
        catch (SQLException e)
        {
            dumpExceptionInfo(e);

            // rs is still null here whenever executeQuery itself threw, because it is assigned
            // only when that call returns.
            closeResultSet(rs);

            closeStatement(stmt);
            stmt = null;

            Log.severe(m_logger, "BEER0890", new Object [] {e});
            throw new AsException(e);
        }
        catch (Exception e)
        {
            dumpExceptionInfo(e);

            closeStatement(stmt);
            stmt = null;

            Log.severe(m_logger, "BEER0890", new Object [] {e});
            throw new AsException(e);
        }

        // Guard for a driver that returns no result set; this path returns 0 rather than
        // mapList.size().
        if (rs == null)
        {
             closeStatement(stmt);
             stmt = null;

            Log.trace(m_logger, "DB2DB.query done (null result set)");
            return 0;
        }

        try
        {
            // An AsException from processResultSet propagates after the finally block has closed
            // the result set and statement.
            processResultSet(rs, mapList);
        }
        finally
        {
            closeResultSet(rs);
            closeStatement(stmt);
            stmt = null;
            rs = null;
        }

        Log.trace(m_logger, "DB2DB.query done");
        return mapList.size();
    }

    //----------------------------------------------------------------------
    // The select query
    //----------------------------------------------------------------------
    public String toSelectString(AbstractAssetMap map)
    {
        // Builds a comma-separated column list, each name prefixed by the table name when one is
        // set: keys a and b on table T give " T.a, T.b". An empty map gives only the leading
        // space.
        StringBuffer quryBuf = new StringBuffer(" ");

        String tableName = map.getTableName();
        for (Iterator<AbstractAssetMap.AssetMapEntry>  entryIt = map.entryIterator(); entryIt.hasNext();)
        {
            if (tableName != null)
            {
                quryBuf.append(tableName);
                quryBuf.append(".");
            }
            quryBuf.append(entryIt.next().m_key);
            if (entryIt.hasNext())
                quryBuf.append(", ");

        } // for .. iterating over the keys.

        return quryBuf.toString();
    } // end toSelectString

    //----------------------------------------------------------------------
    // The update query for an existing record.
    //----------------------------------------------------------------------
    public String toUpdateString(AbstractAssetMap map)
    {
        // Builds key = value pairs joined by ", ", choosing the separator by whether another entry
        // follows. Strings are quoted and escaped, Dates are quoted in their toString form,
        // Booleans become 1 or 0, and all other values are written unquoted through toString. For
        // example, name "it's", active true and size 3 give " name = 'it''s', active = 1, size =
        // 3".
        StringBuffer quryBuf = new StringBuffer(" ");
        
        for (Iterator<AbstractAssetMap.AssetMapEntry> entryIt = map.entryIterator(); entryIt.hasNext();)
        {
            AbstractAssetMap.AssetMapEntry entry = entryIt.next();
            String key = entry.getKey();
            
            Object value = entry.getValue();
            if (value == null)
            {
                Log.trace(m_logger, "A null value was detected in the asset map. Key: {0}\n     update buffer = {1} ", 
                        new Object [] {key, quryBuf.toString()});
                // When the skipped null is the last entry, the separator already written after the
                // previous entry is trimmed, so the list does not end in a comma.
                if (!entryIt.hasNext() && quryBuf.toString().endsWith(", "))
                    quryBuf.setLength(quryBuf.length() - 2);
                continue;
            }
            // comma delimiting of values
            //
            if (value instanceof String)
            {
                quryBuf
                    .append(key)
                    .append(" = '").append(escapeStringToDb((String) value)).append((entryIt.hasNext()) ? "', " : "'" );
            }
            else if (value instanceof java.util.Date)
            {
                // Date text is not escaped; its toString form goes between quotes as it is.
                quryBuf
                    .append(key)
                    .append(" = '").append(value.toString()).append((entryIt.hasNext()) ? "', " : "'" );
            }
            else if (value instanceof Boolean)
            {
                quryBuf
                    .append(key)
                    .append(" = ").append(((Boolean) value).booleanValue() ? 1 : 0);

                if (entryIt.hasNext())
                    quryBuf.append(", ");
            }
            else 
            {
                quryBuf
                .append(key)
                .append(" = ").append(value.toString());

                if (entryIt.hasNext())
                    quryBuf.append(", ");
            }
        } // for .. iterating over the keys.

        return quryBuf.toString();
    } // end toUpdateString

    //----------------------------------------------------------------------
    // The Predicate query
    //----------------------------------------------------------------------
    private void toPredicateString(StringBuffer predicateBuffer, AbstractAssetMap map)
    {
        // Appends one condition per entry using that entry's own comparison operator, and joins
        // entries with the current entry's logical operator. A nested AbstractAssetMap value is
        // handled by recursion inside parentheses, which lets callers group conditions. An
        // SqlExpression value is appended as it is and its key is ignored.
        Iterator<AbstractAssetMap.AssetMapEntry> entryIt = map.entryIterator();

        try {
            for ( ; entryIt.hasNext(); )
            {
                AbstractAssetMap.AssetMapEntry entry = entryIt.next();
                String key = entry.getKey();
                Object value = entry.getValue();

            if (value == null)
            {
                    predicateBuffer.append(key);
                    // A null value writes NULL right after the entry's operator, so the operator
                    // string itself must read correctly before NULL.
                    predicateBuffer.append(entry.getOperatorString()).append("NULL");
                }
                //  GUID and StreamID values are quoted like strings.
                else if (value instanceof String  ||  value instanceof java.util.Date  ||  (value instanceof GUID) || (value instanceof StreamID))
                {
                    // GUID and StreamID values are quoted and escaped through toString, the same
                    // way as strings and dates.
                    predicateBuffer.append(key);
                    predicateBuffer.append(entry.getOperatorString()).append("'").append(escapeStringToDb(value.toString())).append("'");
                }
                else if (value instanceof Boolean)
                {
                    predicateBuffer.append(key);
                    // Booleans always compare with " = " and ignore the entry's operator.
                    predicateBuffer.append(" = ");
                    predicateBuffer.append(((Boolean) value).booleanValue() ? 1 : 0);
                }
                else if (value instanceof AbstractAssetMap)
                {
                    predicateBuffer.append(" (");
                    toPredicateString(predicateBuffer, (AbstractAssetMap) value);
                    predicateBuffer.append(") ");
                }
                else if (value instanceof SqlExpression)
                {
                    predicateBuffer.append(" ");
                    predicateBuffer.append(value);
                }
                else
                {
                    predicateBuffer.append(key);
                    predicateBuffer.append(entry.getOperatorString()).append(value.toString());
        }
                // The logical operator is written only between entries, never after the last one.
                if (entryIt.hasNext())
                    predicateBuffer.append(entry.getLogicalOperatorString());

        } // for .. iterating over the keys.
        }
        catch(NullPointerException e) {
            // The exception is printed and swallowed, so the buffer keeps whatever part of the
            // predicate was already appended.
            e.printStackTrace();
        }

    } // end toPredicateString

    //----------------------------------------------------------------------
    // Construct a predicate (expression)
    //----------------------------------------------------------------------
    public String toPredicateString(AbstractAssetMap map)
    {
        // The result starts with " where " even when the map has no entries. An order-by column
        // from the map is appended after all the conditions.
        StringBuffer predicateBuffer = new StringBuffer(" where ");

        toPredicateString(predicateBuffer, map);

        if (map.getOrderByColumn() != null)
        {
            predicateBuffer.append(" order by ");
            predicateBuffer.append(map.getOrderByColumn().getName());
        }
        return predicateBuffer.toString();
    } // end toPredicateString


    //----------------------------------------------------------------------
    // Create a new string for putting into the database.
    // Double up on single quotes else DB2 will complain
    //----------------------------------------------------------------------
    protected String escapeStringToDb(String value)
    {
        // Doubles every single quote, so it's becomes it''s. lastIdx marks where the next uncopied
        // segment starts, and quoteIdx is moved past each quote so the search resumes after it.
        int lastIdx = 0;
        int quoteIdx = 0;
        StringBuffer newValue = new StringBuffer();
        
        while ((quoteIdx = value.indexOf("'", quoteIdx)) != -1)
        {
            newValue.append(value.substring(lastIdx, quoteIdx));
            newValue.append("''");
            
            lastIdx = ++quoteIdx;
        }
        
        // lastIdx stays 0 only when no quote was found, even when the first character is a quote,
        // so the original string is returned without copying.
        if (lastIdx == 0)
            return value;
        
        // Get the tail end of the string
        newValue.append(value.substring(lastIdx));
        
        return newValue.toString();      
    }

    
    //----------------------------------------------------------------------
    // Append the date portion of a query string.
    //----------------------------------------------------------------------
    public void appendDateString(StringBuffer sb, String inDate)
    {
        // Does the same quoting and escaping as convertDateString, but writes into the caller's
        // buffer instead of returning a new string.
        sb.append("'").append(escapeStringToDb(inDate)).append("'");
    }
    
    
    //----------------------------------------------------------------------
    // Convert the date string to a RTE date string.
    //----------------------------------------------------------------------
    public String convertDateString(String inDate)
    {
        // The date string is wrapped in single quotes.
        return "'" + escapeStringToDb(inDate) + "'";
    }
    
    
    // ---------------------------------------------------------
    // test driver
    // ---------------------------------------------------------
    public static void main(String[] args)
    {
        // Manual check against a local server: it runs getCount and then the query overload that
        // takes no connection. A failed count ends the process with status -1, while a failed
        // query only prints the error.
        DB2DB db = new DB2DB();
        db.setIPAddress("localhost");
        db.setUsername("WINDY");
        db.setConnectionUser("WINDY");
        db.setConnectionPassword("PASSWORD_PLACEHOLDER");
        db.setInstanceName("WINDY");

        try
        {
            db.getCount("MAESTRO_ASSET", null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.exit(-1);
        }
        
        Vector<AbstractAssetMap> mapList = new Vector<AbstractAssetMap>();

        try
        {
            db.query("select * from MAESTRO_ASSET", mapList);
        }
        catch (Exception e)
        {
            System.out.println("Caught Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
