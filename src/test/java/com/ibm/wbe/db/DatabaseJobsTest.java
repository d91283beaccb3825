/*
 * Runs the database layer against the embedded Derby database that AssetDb reaches, through
 * AbstractDb, SchemaManager, DbTimeBasedStore, AuthDbStore and the pooled ConnectionManager. Tests
 * share that one database, so several first clear leftovers (tryUpdate, delUser, remove) and drop
 * or delete what they made in a finally block or at their end. The helpers db, tryUpdate and logOf
 * supply a database handle, tolerate drops of absent tables and capture a main's log messages.
 * keys and amounts flatten query rows into one string or list so a single assertion can check
 * them.
 */
package com.ibm.wbe.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.common.db.IConnectionManager;
import com.ibm.wbe.common.db.WrappedConnection;
import com.ibm.wbe.protocol.Asset;
import com.ibm.wbe.utils.IsolatedRun;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.jdbc.OracleResultSetMetaData;

import org.junit.jupiter.api.Test;

/**
 * Jobs D1, D2, D5 and D6 on the built-in Derby database under wbe.home: schema, table access
 * through DerbyDB and the mains of AssetDb, TimeBasedDb and DbTimeBasedStore, users and groups,
 * and the connection pool.
 */
class DatabaseJobsTest {

    /**
     * Each call builds a fresh AssetDb named "test" and returns its AbstractDb; one test checks
     * that it is a DerbyDB.
     */
    private static AbstractDb db() throws AsException {
        return new AssetDb("test").getDb();
    }

    /** Runs a statement that may fail, e.g. dropping what is not there. */
    private static void tryUpdate(AbstractDb db, String sql) {
        // Every exception is swallowed, so a test can clear a table left by an earlier failed run;
        // a real failure surfaces at the CREATE that follows.
        try {
            db.update(sql);
        } catch (Exception e) {
            // nothing to drop
        }
    }

    /** Runs a main with FINEST logging on the given logger and gives the messages it logged. */
    private static List<String> logOf(String loggerName, Runnable main) {
        // Messages are kept raw from getMessage, unformatted, so assertions compare against the
        // literal message text.
        final List<String> messages = new ArrayList<String>();
        Logger logger = Logger.getLogger(loggerName);
        Handler handler = new Handler() {
            public void publish(LogRecord r) { messages.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        // Both the handler and the logger must let FINEST through, or records below the logger's
        // current level would never reach the handler.
        handler.setLevel(Level.ALL);
        // The old level may be null, meaning inherited; it is restored in finally so later tests
        // see the logger unchanged.
        Level old = logger.getLevel();
        logger.setLevel(Level.FINEST);
        logger.addHandler(handler);
        try {
            main.run();
        } finally {
            // Removing in finally stops the handler collecting messages from later tests even when
            // main throws.
            logger.removeHandler(handler);
            logger.setLevel(old);
        }
        return messages;
    }

    @Test
    void schemaIsCreatedCheckedVersionedAndRemoved() throws Exception {
        SchemaManager schema = new SchemaManager();
        // Makes sure the tables exist, so RemoveWBETables runs on a full schema and the following
        // create on an empty one.
        if (!schema.WBETablesFound()) {
            schema.CreateWBETables();
        }
        schema.RemoveWBETables();
        assertFalse(schema.WBETablesFound());
        schema.CreateWBETables();
        assertTrue(schema.WBETablesFound());

        // Freshly created tables are expected to record TB_SCHEMA_VER at 5 and AUTH_SCHEMA_VER at
        // 1, while D1_SCHEMA_VER starts NOT_FOUND.
        assertEquals(SchemaManager.SchemaState.OK, schema.CheckSchemaVersion("TB_SCHEMA_VER", 5));
        assertEquals(SchemaManager.SchemaState.OK, schema.CheckSchemaVersion("AUTH_SCHEMA_VER", 1));
        assertEquals(SchemaManager.SchemaState.NOT_FOUND, schema.CheckSchemaVersion("D1_SCHEMA_VER", 1));
        schema.LogCurrentVersion("D1_SCHEMA_VER", 1);
        // Version 1 is logged, then 2 is asked for, giving OUT_OF_DATE; GetCurrentVersion reports
        // the 1 just logged, and logging 2 brings the same name to OK.
        assertEquals(SchemaManager.SchemaState.OUT_OF_DATE, schema.CheckSchemaVersion("D1_SCHEMA_VER", 2));
        assertEquals(1, schema.GetCurrentVersion());
        schema.LogCurrentVersion("D1_SCHEMA_VER", 2);
        assertEquals(SchemaManager.SchemaState.OK, schema.CheckSchemaVersion("D1_SCHEMA_VER", 2));
    }

    @Test
    void updateWithNullValuesMaxOfNoRowsAndGroupByHaving() throws Exception {
        AbstractDb db = db();
        tryUpdate(db, "DROP TABLE D21_PARCEL");
        db.update("CREATE TABLE D21_PARCEL (id VARCHAR(16) NOT NULL PRIMARY KEY, dest VARCHAR(16), qty INTEGER)");
        try {
            db.update("INSERT INTO D21_PARCEL VALUES ('P-1', 'York', 1), ('P-2', 'York', 2), ('P-3', 'Hull', 3)");
            // 21.1: a null value leaves its column as it is
            AssetMap set = new AssetMap();
            // dest is set and qty null comes last; the count of 1 shows the generated SET clause
            // is accepted with the trailing null left out.
            set.put("dest", "Leeds");
            set.put("qty", null);
            AssetMap whereP1 = new AssetMap();
            whereP1.put("id", "P-1");
            assertEquals(1, db.update("D21_PARCEL", set, whereP1));
            set = new AssetMap();
            // The same pair in the other order, null first, so a leading null is checked as well
            // as a trailing one.
            set.put("qty", null);
            set.put("dest", "Leeds");
            AssetMap whereP2 = new AssetMap();
            whereP2.put("id", "P-2");
            assertEquals(1, db.update("D21_PARCEL", set, whereP2));

            // 21.2: MAX over no rows gives 0
            AssetMap none = new AssetMap();
            // No row has id "none" among P-1 to P-3, so the aggregate sees no rows at all.
            none.put("id", "none");
            assertEquals(0, db.max("D21_PARCEL", "qty", none));

            // 21.3: group by, having, order by: Hull 1 (max 3), Leeds 2 (max 2)
            AssetMap columns = new AssetMap();
            // In a column map only keys count; a null value marks a column to select, and a key
            // can be any select expression such as count(*) with an alias, read back under n.
            columns.put("dest", null);
            columns.put("count(*) as n", null);
            AssetMap byDest = new AssetMap();
            // The updates above gave P-1 and P-2 dest Leeds while P-3 keeps Hull, so ordering by
            // dest puts Hull first.
            byDest.setGroupByColumn(new DbColumn("dest"));
            byDest.setOrderByColumn(new DbColumn("dest"));
            Vector<AbstractAssetMap> rows = new Vector<AbstractAssetMap>();
            assertEquals(2, db.query("D21_PARCEL", columns, byDest, rows));
            assertEquals("Hull 1 Leeds 2", rows.get(0).get("dest") + " " + rows.get(0).get("n") + " "
                    + rows.get(1).get("dest") + " " + rows.get(1).get("n"));
            AggregateOpMap having = new AggregateOpMap();
            // HAVING keeps groups whose MAX(qty) is at least 3; Leeds tops out at 2, since the
            // null left P-2's qty at 2, so only Hull remains.
            having.put(AggregateOpMap.Function.MAX, "qty", 3, AbstractAssetMap.Operator.GTE);
            rows.clear();
            assertEquals(1, db.get("D21_PARCEL", columns, byDest, having, rows, 0, new int[0]));
            assertEquals("Hull", rows.get(0).get("dest"));

            // 27.4: OracleDB.update builds the same text, so a Derby connection serves; an empty
            // predicate map updates every row
            AssetMap last = new AssetMap();
            last.put("dest", "Leeds");
            last.put("qty", null);
            // OracleDB is handed this connection; closeConnection in finally gives it back whether
            // or not the updates succeed.
            Connection conn = db.getConnection(true);
            try {
                assertEquals(1, new OracleDB().update("D21_PARCEL", set, whereP2, conn));
                // set still holds qty null and dest Leeds; here last changes only dest, and the
                // empty where map matches all three rows, giving 3.
                assertEquals(3, new OracleDB().update("D21_PARCEL", last, new AssetMap(), conn));
            } finally {
                db.closeConnection(conn);
            }
        } finally {
            db.update("DROP TABLE D21_PARCEL");
        }
    }

    @Test
    void assetMapOfAnAssetTakesItsName() {
        // Only id and name are set on the Asset; the map built from it exposes the name under the
        // key "name".
        Asset asset = new Asset();
        asset.setId("ID-1");
        asset.setName("Parcel Arrived");
        assertEquals("Parcel Arrived", new AssetMap(asset).get("name"));
    }

    @Test
    void assetMapFindsItsValuesAndItsEntriesMatchByKey() {
        // The two maps share the key but hold different values, yet their first entries compare
        // equal, so entry equality ignores the value.
        AssetMap map = new AssetMap();
        map.put("name", "Parcel Arrived");
        assertTrue(map.containsValue("Parcel Arrived"));
        AssetMap other = new AssetMap();
        other.put("name", "Parcel Lost");
        assertEquals(map.entryIterator().next(), other.entryIterator().next());
    }

    @Test
    void soapLocatorReportsAMalformedAddress() {
        // The soap endpoint is overridden with text that is not a URL, and getSoap is expected to
        // throw ServiceException instead of returning a stub.
        com.ibm.ws.webservices.multiprotocol.ServiceContext ctx = new com.ibm.ws.webservices.multiprotocol.ServiceContext();
        ctx.setOverriddingEndpointURIs(java.util.Collections.singletonMap("soap", "no address"));
        assertThrows(javax.xml.rpc.ServiceException.class, () -> new SoapHandlerServiceLocator(ctx).getSoap());
    }

    @Test
    void timeBasedStoreRemovesEveryPartitionListed() throws Exception {
        AbstractDb db = db();
        DbTimeBasedStore store = new DbTimeBasedStore();
        store.login();
        // Clears ids D21-0 to D21-4 left by an earlier run so the inserts below do not hit
        // duplicate keys.
        store.remove(new String[] {"D21-0", "D21-1", "D21-2", "D21-3", "D21-4"});
        for (int i = 0; i < 5; i++) {
            // D21-0 to D21-3 get type 2104 and info 0, 1, 2, 3; D21-4 gets type 2105 and info 2,
            // sharing a partition value with D21-2 but not its type.
            AssetMap row = new AssetMap();
            row.put("id", "D21-" + i);
            row.put("type", i < 4 ? 2104 : 2105);
            row.put("info", String.valueOf(i < 4 ? i : 2));
            db.insert("time_based_asset", row);
        }
        String[] partitions = {"1", "2"};
        // the partitions listed stay: info 0 and 3 go
        assertEquals(2, store.remove(null, 2104, partitions, true));
        // the partitions listed go, of the type given only
        assertEquals(2, store.remove(null, 2104, partitions, false));
        // D21-0 and D21-3 went first (info outside the list), then D21-1 and D21-2 (info 1 and 2,
        // type 2104); D21-4 survived both as type 2105, so removing it by id returns 1.
        assertEquals(1, store.remove(new String[] {"D21-4"}));
    }

    @Test
    void groupMembersMatchWholeGroupNames() throws Exception {
        AuthDbStore store = new AuthDbStore();
        // Deletes run first so leftovers from an earlier run cannot make the adds below fail.
        store.delUser("ann");
        store.delUser("dev");
        store.delGroup("Ops");
        store.delGroup("DevOps");

        store.addGroup("Ops", "operations");
        store.addGroup("DevOps", "development and operations");
        store.addUser("ann", "Ops", "a", "Ann");
        // dev is listed in WBEUsers and DevOps, and DevOps contains "Ops" as a substring; finding
        // only ann for Ops shows members match on whole group names.
        store.addUser("dev", "WBEUsers,DevOps", "d", "Dev");
        Vector<AbstractAssetMap> members = store.getAllGroupMembers("Ops");
        assertEquals(1, members.size());
        assertEquals("ann", members.get(0).get("name"));

        // 21.1: null groups and password stay as they are
        store.updateUser("dev", "Dev Lead", null, null);
        // detail takes the new value while password keeps the "d" given at addUser.
        AssetMap dev = store.getUser("dev");
        assertEquals("Dev Lead", dev.get("detail"));
        assertEquals("d", dev.get("password"));

        // ann goes before Ops because delGroup is expected to throw while a group still has
        // members.
        store.delUser("ann");
        store.delGroup("Ops");
        assertNull(store.getGroup("Ops"));
        store.delUser("dev");
        store.delGroup("DevOps");
    }

    @Test
    void timeBasedStoreMainBuildsItsSchemaOnAnOlderDatabase() throws Exception {
        AbstractDb db = db();
        SchemaManager schema = new SchemaManager();
        if (!schema.WBETablesFound()) {
            schema.CreateWBETables();
        }
        // a database from before the time-based store
        db.update("DROP VIEW UTE_TB_Data");
        db.update("DROP TABLE time_based_asset");
        db.update("DELETE FROM PROPERTIES WHERE name = 'TB_SCHEMA_VER'");

        // With no arguments, main is expected to rebuild the table, the view and the TB_SCHEMA_VER
        // record.
        DbTimeBasedStore.main(new String[0]);

        assertEquals(SchemaManager.SchemaState.OK, schema.CheckSchemaVersion("TB_SCHEMA_VER", 5));
        for (String column : new String[] {"expiretime", "event_inst", "asset_id", "sequence", "info"}) {
            assertTrue(db.columnExists("time_based_asset", column), column);
        }
        // A null predicate is used throughout as a whole-table count, so the rebuilt view exists
        // and is empty.
        assertEquals(0, db.getCount("UTE_TB_Data", null));
    }

    @Test
    void timeBasedStoreRemovesOnlyTheIdsGiven() throws Exception {
        AbstractDb db = db();
        DbTimeBasedStore store = new DbTimeBasedStore();
        store.login();
        AssetMap row = new AssetMap();
        row.put("id", "D4-kept");
        // D4-kept ensures at least one row exists, so removing 0 for an empty id array with the
        // count unchanged shows an empty list removes nothing rather than everything.
        db.insert("time_based_asset", row);
        int rows = db.getCount("time_based_asset", null);
        assertEquals(0, store.remove(new String[0]));
        assertEquals(rows, db.getCount("time_based_asset", null));
        assertEquals(1, store.remove(new String[] {"D4-kept"}));
    }

    @Test
    void assetAndTimeBasedMainsQueryTheirTables() throws Exception {
        AbstractDb db = db();
        // Counts are taken before the mains run; each main is expected to log exactly "Got N
        // items." with N its table's row count, which logOf catches at any level down to FINEST.
        int assets = db.getCount("MAESTRO_ASSET", null);
        int timed = db.getCount("time_based_asset", null);
        assertTrue(logOf("com.ibm.wbe.db.AssetDb", () -> AssetDb.main(new String[0]))
                .contains("Got " + assets + " items."));
        assertTrue(logOf("com.ibm.wbe.db.TimeBasedDb", () -> TimeBasedDb.main(new String[0]))
                .contains("Got " + timed + " items."));
    }

    @Test
    void tableAccessThroughDerbyDB() throws Exception {
        AbstractDb db = db();
        assertTrue(db instanceof DerbyDB);
        tryUpdate(db, "DROP TABLE D2_T");
        db.update("CREATE TABLE D2_T (k VARCHAR(16) NOT NULL PRIMARY KEY, n INTEGER, ts TIMESTAMP)");
        try {
            // The half-second fraction checks that the timestamp comes back intact from the
            // TIMESTAMP column, compared later at row a.
            Timestamp when = Timestamp.valueOf("2009-01-02 03:04:05.5");
            AssetMap a = new AssetMap();
            a.put("k", "a");
            a.put("n", 1);
            a.put("ts", when);
            assertEquals(1, db.insert("D2_T", a));
            AbstractAssetMap[] batch = new AbstractAssetMap[3];
            // Keys come from 'b' + i, giving b, c and d with n 2, 3 and 4.
            for (int i = 0; i < 3; i++) {
                batch[i] = new AssetMap();
                batch[i].put("k", String.valueOf((char) ('b' + i)));
                batch[i].put("n", i + 2);
                batch[i].put("ts", when);
            }
            Connection conn = db.getConnection(true);
            try {
                // The batch insert returns one update count per row, each 1.
                assertEquals("[1, 1, 1]", Arrays.toString(db.insert("D2_T", batch, conn)));
            } finally {
                db.closeConnection(conn);
            }

            AssetMap set = new AssetMap();
            // b's n goes from 2 to 20, which puts it first in the descending order below.
            set.put("n", 20);
            AssetMap whereB = new AssetMap();
            whereB.put("k", "b");
            assertEquals(1, db.update("D2_T", set, whereB));

            // n >= 3 OR k like 'a%', largest n first: b 20, d 4, c 3, a 1
            AbstractAssetMap where = new MultiValueAssetMap();
            where.put("n", 3, AbstractAssetMap.Operator.GTE, AbstractAssetMap.LogicalOperator.OR);
            where.put("k", "a%", AbstractAssetMap.Operator.LIKE);
            where.setOrderByColumn(new DbColumn("n DESC"));
            AssetMap columns = new AssetMap();
            columns.put("k", null);
            columns.put("ts", null);
            Vector<AbstractAssetMap> rows = new Vector<AbstractAssetMap>();
            // Only k and ts are selected, yet the sort on n still applies; the fourth row is a,
            // whose ts must equal the inserted value.
            assertEquals(4, db.query("D2_T", columns, where, rows));
            assertEquals("b d c a", keys(rows));
            assertEquals(when, rows.get(3).get("ts"));
            rows.clear();
            // The trailing 2 caps the result at two rows, the first two of the same order.
            assertEquals(2, db.get("D2_T", columns, where, rows, 2));
            assertEquals("b d", keys(rows));

            AssetMap atLeast3 = new AssetMap();
            atLeast3.put("n", 3, AbstractAssetMap.Operator.GTE);
            // n >= 3 matches b (20), c (3) and d (4), so 3.
            assertEquals(3, db.getCount("D2_T", atLeast3));
            // A null predicate takes the max over every row, b's 20; leaving out b gives d's 4.
            assertEquals(20, db.max("D2_T", "n", null));
            AssetMap notB = new AssetMap();
            notB.put("k", "b", AbstractAssetMap.Operator.NOT_EQUAL);
            assertEquals(4, db.max("D2_T", "n", notB));
            assertTrue(db.columnExists("D2_T", "ts"));
            assertFalse(db.columnExists("D2_T", "nope"));

            AssetMap whereA = new AssetMap();
            whereA.put("k", "a");
            // Removing a by key returns 1, leaving b, c and d for the empty-predicate remove to
            // take.
            assertEquals(1, db.remove("D2_T", whereA));
            // an empty predicate removes every row
            assertEquals(3, db.remove("D2_T", new AssetMap()));
            assertEquals(0, db.getCount("D2_T", null));
        } finally {
            db.update("DROP TABLE D2_T");
        }
    }

    /**
     * Joins each row's k with single spaces and no leading space, so the four rows above give "b d
     * c a".
     */
    private static String keys(Vector<AbstractAssetMap> rows) {
        StringBuilder sb = new StringBuilder();
        for (AbstractAssetMap row : rows) {
            sb.append(sb.length() == 0 ? "" : " ").append(row.get("k"));
        }
        return sb.toString();
    }

    @Test
    void transactionsAndDuplicateKeys() throws Exception {
        AbstractDb db = db();
        tryUpdate(db, "DROP TABLE D2_TX");
        db.update("CREATE TABLE D2_TX (k VARCHAR(16) NOT NULL PRIMARY KEY)");
        try {
            AssetMap row = new AssetMap();
            row.put("k", "x");
            // Commit and rollback are done by hand here; a count of 0 after the rollback shows the
            // first insert was never made visible.
            Connection conn = db.getConnection();
            try {
                db.insert("D2_TX", row, conn);
                db.rollback(conn);
                assertEquals(0, db.getCount("D2_TX", null));
                db.insert("D2_TX", row, conn);
                db.commit(conn);
            } finally {
                db.closeConnection(conn);
            }
            assertEquals(1, db.getCount("D2_TX", null));

            // The test expects a duplicate key through the map insert to surface as AsException
            // and through raw SQL as DuplicateKeyException; the count stays 1 either way.
            assertThrows(AsException.class, () -> db.insert("D2_TX", row));
            assertThrows(DuplicateKeyException.class, () -> db.update("INSERT INTO D2_TX VALUES ('x')"));
            assertEquals(1, db.getCount("D2_TX", null));
        } finally {
            db.update("DROP TABLE D2_TX");
        }
    }

    @Test
    void usersAndGroups() throws Exception {
        AuthDbStore store = new AuthDbStore();
        // Clears leftovers so addGroup and addUser below start from nothing.
        store.delUser("tina");
        store.delGroup("Testers");

        store.addGroup("Testers", "people who test");
        store.addUser("tina", "Testers,WBEUsers", "secret", "Tina");
        // loadAccounts maps each user name to its password and also holds the seeded admin
        // account.
        assertEquals("secret", store.loadAccounts().get("tina"));
        assertEquals("password", store.loadAccounts().get("admin"));
        // The comma list given at addUser comes back split, in the same order.
        assertEquals(Arrays.asList("Testers", "WBEUsers"), store.getUserGroups("tina"));
        assertEquals("tina", store.getAllGroupMembers("Testers").get(0).get("name"));
        // Adding a user name that already exists throws.
        assertThrows(AsException.class, () -> store.addUser("tina", "Testers", "x", "again"));

        store.updateUser("tina", "Tina T", "Testers", "s2");
        AssetMap tina = store.getUser("tina");
        assertEquals("Tina T", tina.get("detail"));
        assertEquals("s2", tina.get("password"));
        store.updateGroup("Testers", "QA");
        assertEquals("QA", store.getGroup("Testers").get("detail"));

        // a group with members stays
        assertThrows(AsException.class, () -> store.delGroup("Testers"));
        store.delUser("tina");
        store.delGroup("Testers");
        assertNull(store.getGroup("Testers"));
        // getUser of an absent user is expected to give an empty map, while getGroup of an absent
        // group gives null.
        assertEquals(0, store.getUser("tina").size());
    }

    @Test
    void authStoreAddsItsTablesToADatabaseWithoutThem() throws Exception {
        AbstractDb db = db();
        // The first store makes sure the auth tables exist, since the plain drops below would fail
        // on absent tables.
        new AuthDbStore();
        db.update("DROP TABLE auth_users");
        db.update("DROP TABLE auth_groups");
        db.update("DELETE FROM PROPERTIES WHERE name = 'AUTH_SCHEMA_VER'");

        // A second store on the stripped database is expected to recreate both tables, seed two
        // groups and the maestro account, and record the schema version.
        AuthDbStore store = new AuthDbStore();
        assertEquals(2, store.getAllGroups().size());
        assertEquals("maestro", store.loadAccounts().get("maestro"));
        assertTrue(store.CurrentSchemaVersion());
    }

    @Test
    void poolLendsTakesBackAndDropsBadConnections() throws Exception {
        IConnectionManager pools = ConnectionManager.getInstance();
        // An in-memory Derby database, created on first connect, keeps this pool apart from the
        // file database the other tests use.
        String url = "jdbc:derby:memory:d6pool;create=true";
        Connection c1 = pools.getConnection("d6", DerbyDB.JDBC_DRIVER_CLASSNAME, url, "u", "p");
        Connection c2 = pools.getConnection("d6", DerbyDB.JDBC_DRIVER_CLASSNAME, url, "u", "p");
        assertNotSame(c1, c2);
        // Closing a pooled connection gives it back, and the next borrower receives that same
        // object again, open.
        c1.close();
        Connection c3 = pools.getConnection("d6", DerbyDB.JDBC_DRIVER_CLASSNAME, url, "u", "p");
        assertSame(c1, c3);
        assertFalse(c3.isClosed());

        // a failed call marks the connection bad; given back, it is closed and not lent again
        assertThrows(SQLException.class, () -> c3.prepareStatement("select * from no_such_table"));
        // The failed prepareStatement marks the wrapper bad.
        assertTrue(((WrappedConnection) c3).isBad());
        c3.close();
        assertTrue(c3.isClosed());
        // c2 went back healthy, so it is the one lent next instead of a new connection.
        c2.close();
        Connection c4 = pools.getConnection("d6", DerbyDB.JDBC_DRIVER_CLASSNAME, url, "u", "p");
        assertSame(c2, c4);
        c4.close();

        // the evictor of idle connections does not keep the JVM alive
        boolean daemon = false;
        // Looks for a thread whose class is ConnectionManager's nested Evictor; if none is found
        // daemon stays false and the test fails.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals(ConnectionManager.class.getName() + "$Evictor")) {
                daemon = thread.isDaemon();
            }
        }
        assertTrue(daemon);
    }

    @Test
    void timeBasedAndUserStoresMakeTheirTablesInTheirOwnDatabases() throws Exception {
        // the database settings are read once, when the stores are loaded, so a fresh loader reads them
        IsolatedRun loader = IsolatedRun.loader();
        try {
            // Each store is pointed at its own in-memory database, with the settings set inside
            // the loader so only classes it loads see them.
            loader.call("com.ibm.wbe.utils.WhGlobalResources", "setProperty", "as.director.common.db.timebased.instance", "memory:tbdb");
            loader.call("com.ibm.wbe.utils.WhGlobalResources", "setProperty", "as.director.common.authdb.instance", "memory:authdb");
            // Reflection is needed because a class loaded by another loader is a distinct type, so
            // a cast to the test's DbTimeBasedStore would throw ClassCastException.
            Object timeBased = Class.forName(DbTimeBasedStore.class.getName(), true, loader).getConstructor().newInstance();
            timeBased.getClass().getMethod("login").invoke(timeBased);
            // On the new database, get with these arguments returns an empty Vector.
            assertEquals(0, ((Vector) timeBased.getClass().getMethod("get", boolean.class, String[].class, boolean.class, int.class)
                    .invoke(timeBased, false, null, false, 0)).size());
            Object users = Class.forName(AuthDbStore.class.getName(), true, loader).getConstructor().newInstance();
            // The new user database is expected to hold two users.
            assertEquals(2, ((Vector) users.getClass().getMethod("getAllUsers").invoke(users)).size());
        } finally {
            loader.close();
        }
    }

    @Test
    void aConnectionClosedTwiceIsLentToOneBorrowerOnly() throws Exception {
        IConnectionManager pools = ConnectionManager.getInstance();
        String url = "jdbc:derby:memory:d6twice;create=true";
        Connection c1 = pools.getConnection("d6twice", DerbyDB.JDBC_DRIVER_CLASSNAME, url, "u", "p");
        // A second close must not put the connection in the idle pool twice, or c2 and c3 would be
        // the same object lent to two borrowers.
        c1.close();
        c1.close();
        Connection c2 = pools.getConnection("d6twice", DerbyDB.JDBC_DRIVER_CLASSNAME, url, "u", "p");
        Connection c3 = pools.getConnection("d6twice", DerbyDB.JDBC_DRIVER_CLASSNAME, url, "u", "p");
        assertNotSame(c2, c3);
        c2.close();
        c3.close();
    }

    @Test
    void updateTextsEndWithoutACommaBeforeATrailingNullValue() {
        AssetMap set = new AssetMap();
        set.put("dest", "Leeds");
        set.put("qty", null);
        // With qty null and last, every dialect's text keeps its leading space and ends after the
        // last non-null pair.
        assertEquals(" dest = 'Leeds'", new DerbyDB().toUpdateString(set));
        assertEquals(" dest = 'Leeds'", new DB2DB().toUpdateString(set));
        assertEquals(" dest = 'Leeds'", new MssDB().toUpdateString(set));
        assertEquals(" dest = 'Leeds'", new DataSourceDB().toUpdateString(set));
    }

    @Test
    void db2QueryAndOracleUpdateReportAFailedStatement() throws Exception {
        AbstractDb db = db();
        Connection conn = db.getConnection(true);
        try {
            // Both statements name a missing table over the passed Derby connection and are
            // expected to surface as AsException.
            assertThrows(AsException.class, () -> new DB2DB().query("SELECT x FROM no_such_table", new Vector<AbstractAssetMap>(), conn));
            assertThrows(AsException.class, () -> new OracleDB().update("UPDATE no_such_table SET x = 1", conn));
        } finally {
            db.closeConnection(conn);
        }
    }

    @Test
    void numberColumnsKeepFractionsLargeNumbersAndNull() throws Exception {
        AbstractDb db = db();
        db.update("CREATE TABLE D33_AMOUNT (n INT, amount DECIMAL(15, 2))");
        Connection conn = db.getConnection(true);
        try (Statement st = conn.createStatement()) {
            db.update("INSERT INTO D33_AMOUNT VALUES (1, 2.5), (2, NULL), (3, 7), (4, 1234567890123)");
            // The test expects BigDecimal at scale 2 for 2.5 and for a value beyond int range, an
            // Integer for 7, and null kept as null.
            List<Object> expected = Arrays.asList(new BigDecimal("2.50"), null, 7, new BigDecimal("1234567890123.00"));
            String select = "SELECT amount FROM D33_AMOUNT ORDER BY n";
            Vector<AbstractAssetMap> rows = new Vector<AbstractAssetMap>();
            // processResultSet reads a raw ResultSet from a statement on the same connection.
            new DataSourceDB().processResultSet(st.executeQuery(select), rows);
            assertEquals(expected, amounts(rows));

            // OracleDB reads the same rows through Oracle's metadata type
            ResultSet rs = st.executeQuery(select);
            ResultSetMetaData md = rs.getMetaData();
            // The proxy declares OracleResultSetMetaData but forwards every call to Derby's
            // metadata, so a cast to that type succeeds.
            Object oracleMd = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { OracleResultSetMetaData.class }, (proxy, m, args) -> m.invoke(md, args));
            // Only getMetaData is swapped; every other call passes through to the real result set.
            ResultSet oracleRs = (ResultSet) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ResultSet.class },
                (proxy, m, args) -> m.getName().equals("getMetaData") ? oracleMd : m.invoke(rs, args));
            rows.clear();
            new OracleDB().processResultSet(oracleRs, rows);
            assertEquals(expected, amounts(rows));
        } finally {
            db.closeConnection(conn);
            db.update("DROP TABLE D33_AMOUNT");
        }
    }

    private static List<Object> amounts(Vector<AbstractAssetMap> rows) {
        // Collects each row's amount in row order, keeping nulls, so it can be compared with the
        // expected list.
        List<Object> amounts = new ArrayList<Object>();
        for (AbstractAssetMap row : rows)
            amounts.add(row.get("amount"));
        return amounts;
    }
}
