/*
 * Gives the program its embedded Apache Derby database on top of AbstractDb. Connections come from
 * the shared pools through a jdbc:derby URL built from the instance name. query and update run SQL
 * text on a connection the caller supplies and keep it open, closing only their own statements.
 * Each query row becomes an AssetMap keyed by lower case column name. toSelectString,
 * toUpdateString and toPredicateString turn an AbstractAssetMap into SQL fragments, writing every
 * value inline as a literal: single quotes are doubled, dates become TIMESTAMP('...') and booleans
 * become 1 or 0.
 */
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
import java.sql.Statement;
import java.sql.Types;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * The built-in database: Apache Derby, embedded in the JVM. The instance setting names the
 * database directory; a relative name lies under derby.system.home, which is the wbe.home
 * directory unless set otherwise. The database is created on first connection. Host and port are
 * not used.
 */
public class DerbyDB extends AbstractDb
{
    /**
     * Log.severe looks up the BEER message keys used below in the com.ibm.wbe.db.messages bundle.
     */
    private static final Logger m_logger =
        Logger.getLogger(DerbyDB.class.getName(), "com.ibm.wbe.db.messages");

    /** The embedded JDBC driver. */
    public static final String JDBC_DRIVER_CLASSNAME = "org.apache.derby.jdbc.EmbeddedDriver";

    /** Derby SQL state for an insert or update that violates a unique key. */
    public static final String DUPLICATE_KEY_SQLSTATE = "23505";

    static
    {
        // Relative database names (and derby.log) resolve against derby.system.home, read when
        // the engine boots on the first connection.
        String home = WhGlobalResources.getProperty("wbe.home");
        // A derby.system.home already set, for example on the command line, is left as it is. When
        // wbe.home is unset as well, nothing is set and Derby keeps its own default.
        if (System.getProperty("derby.system.home") == null && home != null)
        {
            System.setProperty("derby.system.home", home);
        }
    }

    /**
     * @return the database type code for Derby.
     */
    public int getDatabaseType()
    {
        return 4;
    }

    /**
     * Returns the row count that executeUpdate reports. The caller owns the connection and its
     * commit mode, so only the statement is closed here.
     */
    public int update(String updateSql, Connection connection)
        throws AsException, AsAuthenticationException
    {
        Log.trace(m_logger, "DerbyDB.update start.");

        int rval = 0;
        Statement stmt = null;

        try
        {
            stmt = connection.createStatement();
            Log.trace(m_logger, "Update SQL: {0}", new Object[] {updateSql});
            rval = stmt.executeUpdate(updateSql);
        }
        catch (SQLException e)
        {
            // A unique key clash is checked before the severe logging, so it is neither logged nor
            // wrapped, and callers can tell it apart from other failures.
            if (DUPLICATE_KEY_SQLSTATE.equals(e.getSQLState()))
            {
                throw new DuplicateKeyException(e);
            }

            dumpExceptionInfo(e);
            String msg = Log.severe(m_logger, "BEER0867", new Object[] { e });
            throw new AsException(msg, e);
        }
        catch (Exception e)
        {
            // Failures other than SQLException also land here, such as a NullPointerException when
            // connection is null.
            dumpExceptionInfo(e);
            String msg = Log.severe(m_logger, "BEER0867", new Object[] { e });
            throw new AsException(msg, e);
        }
        finally
        {
            // This runs on success and on failure alike; the connection stays open.
            closeStatement(stmt);
            stmt = null;
            updateSql = null;
        }

        Log.trace(m_logger, "DerbyDB.update done.");
        return rval;
    }

    //----------------------------------------------------------------------
    //  Gets the db connection
    //----------------------------------------------------------------------
    public Connection getConnection(boolean autocommit)
    {
        // Without an instance name there is no database directory to open. Like every failure path
        // here, this returns null instead of throwing, so callers must check the result.
        if (getInstanceName() == null)
            return null;

        // For example, instance "wbedb" gives "jdbc:derby:wbedb;create=true", which opens wbedb
        // under derby.system.home and creates an empty database if none exists. This URL, together
        // with the user, also names the pool.
        String url = "jdbc:derby:" + getInstanceName() + ";create=true";

        Log.trace(m_logger, "Connecting to db with URL: {0}", new Object [] {url});
        Connection connection = null;
        try
        {
            // No extra driver properties are passed. The pool helper sets the autocommit mode on
            // each connection it hands out.
            connection = DbConnectionPools.getConnection(JDBC_DRIVER_CLASSNAME, url,
                                                         getConnectionUser(),
                                                         getConnectionPassword(),
                                                         autocommit,
                                                         null);
            if (connection == null)
            {
                Log.severe(m_logger, "BEER0852");
                return null;
            }
        }
        catch (SQLException e)
        {
            Log.severe(m_logger, "BEER0892", new Object [] {url, e});
            dumpExceptionInfo(e);
            return null;
        }
        catch (Exception e)
        {
            Log.severe(m_logger, "BEER0940", new Object [] {JDBC_DRIVER_CLASSNAME, e});
            return null;
        }

        return connection;
    }

    //----------------------------------------------------------------------
    // Process the result set from a query.
    //----------------------------------------------------------------------
    public void processResultSet(ResultSet rs, Vector<AbstractAssetMap> mapList)
        throws AsException
    {
        try
        {
            ResultSetMetaData rsmd = rs.getMetaData();
            // The metadata is read once, so every row uses the same column count and types.
            int columnCount = rsmd.getColumnCount();

            while (rs.next())
            {
                // A new map is created for each row; keys are lower case column names.
                AssetMap map = new AssetMap();

                for (int iCol = 1; iCol <= columnCount; iCol++)
                {
                    Object value;
                    switch (rsmd.getColumnType(iCol))
                    {
                        // Dates and timestamps are read using a GMT calendar.
                        case Types.DATE:
                        case Types.TIMESTAMP:
                            // DATE columns are also read through getTimestamp, so both column
                            // types put a java.sql.Timestamp into the map.
                            value = rs.getTimestamp(iCol, getGMTCalendar());
                            break;
                        case Types.CLOB:
                            // A CLOB is read as a String, so the map holds the text itself and not
                            // a Clob object.
                            value = rs.getString(iCol);
                            break;
                        default:
                            value = rs.getObject(iCol);
                            break;
                    }
                    // Unquoted names come back in upper case, so for example "ASSET_ID" becomes
                    // the key "asset_id". The conversion uses the default locale.
                    map.put(rsmd.getColumnName(iCol).toLowerCase(), value);
                }

                // Rows are appended to the caller's list, which is never cleared. Rows added
                // before a failure stay in it.
                mapList.addElement(map);
            }
        }
        catch (Exception e)
        {
            dumpExceptionInfo(e);
            Log.severe(m_logger, "BEER0886", new Object[] { e });
            throw new AsException(e);
        }
    }

    /**
     * Runs the query and adds one map per returned row to mapList.
     *
     * @return the size of mapList.
     */
    public int query(String query, Vector<AbstractAssetMap> mapList, Connection connection)
        throws AsException, AsAuthenticationException
    {
        // The count returned is the size of the whole list, so a list that already held 2 maps
        // gets 3 rows and returns 5.
        ResultSet rs = null;
        Statement stmt = null;

        Log.trace(m_logger, "DerbyDB.query start");
        Log.trace(m_logger, "Query SQL: {0}", new Object[] {query});
        try
        {
            stmt = connection.createStatement();
            rs = stmt.executeQuery(query);
            // Statement warnings are logged before any row is read.
            dumpWarnings(stmt.getWarnings());
            processResultSet(rs, mapList);
        }
        catch (AsException e)
        {
            // AsException comes from processResultSet, which has already logged it, so it passes
            // through unwrapped.
            throw e;
        }
        catch (SQLException e)
        {
            Log.severe(m_logger, "BEER0850");
            dumpExceptionInfo(e);
            throw new AsException(e.getMessage(), e);
        }
        catch (Exception e)
        {
            dumpExceptionInfo(e);
            Log.severe(m_logger, "BEER0890", new Object [] {e});
            throw new AsException(e);
        }
        finally
        {
            // The result set is closed before its statement; the connection is left to the caller.
            closeResultSet(rs);
            closeStatement(stmt);
            stmt = null;
            rs = null;
        }

        Log.trace(m_logger, "DerbyDB.query done");
        return mapList.size();
    }

    /**
     * Derby stores unquoted names in upper case, and the metadata lookup matches names as
     * stored.
     */
    public boolean columnExists(String tableName, String columnName)
    {
        // For example, columnExists("asset", "id") looks up "ASSET" and "ID". A null name stays
        // null.
        return super.columnExists(tableName == null ? null : tableName.toUpperCase(),
                                  columnName == null ? null : columnName.toUpperCase());
    }

    //----------------------------------------------------------------------
    // The select column list
    //----------------------------------------------------------------------
    public String toSelectString(AbstractAssetMap map)
    {
        // The buffer starts with a space so the list can follow "select" directly. With table
        // "asset" and keys id and name, the result is " asset.id, asset.name". An empty map gives
        // " ".
        StringBuffer queryBuf = new StringBuffer(" ");

        String tableName = map.getTableName();
        for (Iterator<AbstractAssetMap.AssetMapEntry> entryIt = map.entryIterator(); entryIt.hasNext();)
        {
            if (tableName != null)
            {
                queryBuf.append(tableName).append(".");
            }
            queryBuf.append(entryIt.next().m_key);
            if (entryIt.hasNext())
                queryBuf.append(", ");
        }

        return queryBuf.toString();
    }

    //----------------------------------------------------------------------
    // The set list of an update of an existing record.
    //----------------------------------------------------------------------
    public String toUpdateString(AbstractAssetMap map)
    {
        StringBuffer queryBuf = new StringBuffer(" ");

        for (Iterator<AbstractAssetMap.AssetMapEntry> entryIt = map.entryIterator(); entryIt.hasNext();)
        {
            AbstractAssetMap.AssetMapEntry entry = entryIt.next();
            Object value = entry.getValue();
            // A null value is left out of the set list, so that column keeps its stored value.
            if (value == null)
            {
                Log.trace(m_logger, "A null value was detected in the asset map. Key: {0}\n     update buffer = {1} ",
                        new Object [] {entry.getKey(), queryBuf.toString()});
                continue;
            }

            // The buffer starts as " ", so a length above 1 means a pair has already been written
            // and needs a comma before the next.
            if (queryBuf.length() > 1)
                queryBuf.append(", ");
            queryBuf.append(entry.getKey()).append(" = ");
            if (value instanceof String)
            {
                // For example, O'Brien is written as 'O''Brien'.
                queryBuf.append("'").append(escapeStringToDb((String) value)).append("'");
            }
            else if (value instanceof java.util.Date)
            {
                // The date's toString text goes straight into TIMESTAMP('...'), so it must be in
                // the JDBC timestamp form that java.sql.Timestamp.toString gives.
                appendDateString(queryBuf, value.toString());
            }
            else if (value instanceof Boolean)
            {
                queryBuf.append(((Boolean) value).booleanValue() ? 1 : 0);
            }
            else
            {
                queryBuf.append(value.toString());
            }
        }

        return queryBuf.toString();
    }

    //----------------------------------------------------------------------
    // The predicate, with the values written as literals
    //----------------------------------------------------------------------
    private void toPredicateString(StringBuffer predicateBuffer, AbstractAssetMap map)
    {
        // Writes each entry as key, operator and literal, then the entry's logical operator when
        // another entry follows. A nested map recurses inside parentheses, and its own key is not
        // written.
        for (Iterator<AbstractAssetMap.AssetMapEntry> entryIt = map.entryIterator(); entryIt.hasNext();)
        {
            AbstractAssetMap.AssetMapEntry entry = entryIt.next();
            String key = entry.getKey();
            Object value = entry.getValue();

            if (value == null)
            {
                // A null value is written as the bare word NULL after the entry's operator.
                predicateBuffer.append(key).append(entry.getOperatorString()).append("NULL");
            }
            else if (value instanceof String || value instanceof GUID || value instanceof StreamID)
            {
                predicateBuffer.append(key).append(entry.getOperatorString())
                    .append("'").append(escapeStringToDb(value.toString())).append("'");
            }
            else if (value instanceof java.util.Date)
            {
                predicateBuffer.append(key).append(entry.getOperatorString());
                appendDateString(predicateBuffer, value.toString());
            }
            else if (value instanceof Boolean)
            {
                // Booleans always use " = " with 1 or 0, whatever operator the entry carries.
                predicateBuffer.append(key).append(" = ").append(((Boolean) value).booleanValue() ? 1 : 0);
            }
            else if (value instanceof AbstractAssetMap)
            {
                predicateBuffer.append(" (");
                toPredicateString(predicateBuffer, (AbstractAssetMap) value);
                predicateBuffer.append(") ");
            }
            else if (value instanceof SqlExpression)
            {
                // A SqlExpression is written as its own text, and the entry's key and operator are
                // not written.
                predicateBuffer.append(" ").append(value);
            }
            else
            {
                // Any other value, such as a number or a DbColumn, is written by its toString. A
                // DbColumn therefore gives a column reference, which makes a join.
                predicateBuffer.append(key).append(entry.getOperatorString()).append(value.toString());
            }

            // The logical operator comes from the current entry and joins it to the next one, so
            // the last entry's operator is never written.
            if (entryIt.hasNext())
                predicateBuffer.append(entry.getLogicalOperatorString());
        }
    }

    //----------------------------------------------------------------------
    // Construct a predicate (expression)
    //----------------------------------------------------------------------
    public String toPredicateString(AbstractAssetMap map)
    {
        // An empty map gives just " where ". An order-by column such as "time ASC" is appended as
        // its name, including the direction.
        StringBuffer predicateBuffer = new StringBuffer(" where ");

        toPredicateString(predicateBuffer, map);

        if (map.getOrderByColumn() != null)
        {
            predicateBuffer.append(" order by ");
            predicateBuffer.append(map.getOrderByColumn().getName());
        }
        return predicateBuffer.toString();
    }

    //----------------------------------------------------------------------
    // Double up on single quotes inside a string literal.
    //----------------------------------------------------------------------
    protected String escapeStringToDb(String value)
    {
        // Only the single quote is escaped; no other character is changed.
        return value.replace("'", "''");
    }

    //----------------------------------------------------------------------
    // Append the date portion of a query string.
    //----------------------------------------------------------------------
    public void appendDateString(StringBuffer sb, String inDate)
    {
        // This delegates to convertDateString, so an override of that method changes the dates in
        // both the set lists and the predicates.
        sb.append(convertDateString(inDate));
    }

    //----------------------------------------------------------------------
    // Convert a JDBC timestamp string (yyyy-mm-dd hh:mm:ss.f) to a Derby timestamp.
    //----------------------------------------------------------------------
    public String convertDateString(String inDate)
    {
        return "TIMESTAMP('" + escapeStringToDb(inDate) + "')";
    }
}
