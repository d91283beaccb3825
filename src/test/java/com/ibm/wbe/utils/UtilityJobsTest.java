/*
 * JUnit 5 tests that drive the package's date, id, collection and small service classes through
 * their public calls, and run several of their main methods to check what they print. The run
 * helper captures a main's output by swapping System.out for a UTF-8 buffer and then putting the
 * old stream back. Some tests change process-wide state: the default time zone, the default locale
 * and two static URL fields of FindBuild. Each of these tests puts the old value back in a finally
 * block so later tests see it unchanged. Two WeakCache tests use reflection on private fields to
 * force states that ordinary calls would reach only slowly.
 */
package com.ibm.wbe.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.ref.Reference;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.common.IGuidObject;
import com.ibm.wbe.common.StreamHashGenerator;
import com.sun.net.httpserver.HttpServer;

/**
 * Jobs U1 (ISO dates), U2 (UniqueID, IndexCode), U3 (collections) and U4 (small services).
 */
class UtilityJobsTest {

    /** Runs a main and returns what it printed. */
    private static String run(ThrowingRunnable main) throws Exception {
        // The stream is saved first so the finally block can restore it even when main throws;
        // otherwise later tests would keep printing into a dead buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush is on and both the writer and the later toString use UTF-8, so non-ASCII
        // output decodes to the same text it was printed as.
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /**
     * Unlike Runnable, this lets the lambdas passed to run call mains that declare checked
     * exceptions.
     */
    private interface ThrowingRunnable {
        void run() throws Exception;
    }

    /** U1: Date.main passes its checks; ISO text with offsets parses and prints back. */
    @Test
    void isoDates() throws Exception {
        String out = run(() -> Date.main(new String[0]));
        assertTrue(out.contains("Unit Test Complete."), out);
        assertFalse(out.contains("Failed"), out);

        // At offset -05:00, 04:30 local is 09:30 GMT, which the GMT and JDBC forms show. toString
        // writes the offset without a colon, and toXMLString writes it with one.
        Date date = new Date("1999-10-10T04:30:00-05:00");
        assertEquals("1999-10-10T04:30:00-0500", date.toString());
        assertEquals("1999-10-10T04:30:00-05:00", date.toXMLString());
        assertEquals("1999-10-10T09:30:00Z", date.toGMTString());
        assertEquals("1999-10-10 09:30:00.0", date.toJDBCString());
        // Adding 90 minutes must move the instant by 90 × 60 × 1000 = 5,400,000 ms.
        assertEquals(date.getTime() + 5400000L, date.add(Calendar.MINUTE, 90).getTime());
        // Four fraction digits .1236 are printed to milliseconds as .124, so the value is rounded,
        // not cut.
        assertEquals("2004-06-10T12:52:22.124-01:00", new Date("2004-06-10T12:52:22.1236-0100").toXMLString());

        // The last argument is an offset in minutes: 19:03 at +60 is 18:03 GMT, and the XML form
        // prints it back as +01:00.
        Date patterned = new Date("26/04/2006 19:03", "dd/MM/yyyy HH:mm", 60);
        assertEquals("2006-04-26T18:03:00Z", patterned.toGMTString());
        assertEquals("2006-04-26T19:03:00+01:00", patterned.toXMLString());

        // Day 32 must be rejected rather than rolled into February, and text that is not a date at
        // all must also fail.
        assertThrows(java.text.ParseException.class, () -> new Date("2003-01-32"));
        assertThrows(java.text.ParseException.class, () -> new Date("yesterday"));
    }

    /** U1: modes without a zone print in the offset asked for, whatever the JVM zone. */
    @Test
    void datesWithoutZonePrintInTheirOffset() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // New York is far from GMT, so a zone-less mode that fell back to the JVM zone would print
        // a shifted value. The old zone is kept in the local above.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            assertEquals("2001-10-10", new Date("2001-10-10", 0).toString());
            assertEquals("2001-10-10", new Date("2001-10-10").toString());

            // 1500 ms past the epoch is 00:00:01.500 GMT. FINE_TIME prints it with milliseconds
            // and, as asserted, with no zone suffix.
            Date fine = new Date(Date.DateMode.FINE_TIME, true);
            fine.setTime(1500L);
            assertEquals("1970-01-01T00:00:01.500", fine.toGMTString());
            // An offset of -300 minutes is five hours back, so the instant becomes 19:00:01.500 on
            // the previous day.
            assertEquals("1969-12-31T19:00:01.500", fine.toString(-300));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** U2: UniqueID gives distinct 32 hex digit ids; IndexCode spreads any text over an array. */
    @Test
    void uniqueIdsAndIndexCodes() {
        // 10,000 ids are added to a set. A set size of 10,000 means no two collided.
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < 10000; i++) {
            ids.add(UniqueID.getUUID());
        }
        assertEquals(10000, ids.size());
        // Only one id is checked for the form of 32 upper-case hex digits.
        assertTrue(ids.iterator().next().matches("[0-9A-F]{32}"));

        // For ASCII the char CRC is the byte CRC of the stream hash.
        assertEquals(StreamHashGenerator.generatehashCode("customer-17"), IndexCode.getCrcCode("customer-17"));
        // These inputs include characters beyond one byte and the highest char value. The index
        // must still land in 0..9, so a negative or oversized code must not leak through.
        for (String id : new String[] { "Grüße", "Ærøskøbing", "\u20ac100", "\uffff" }) {
            int index = IndexCode.getCrcIndex(id, 10);
            assertTrue(index >= 0 && index < 10, id);
        }
    }

    /** U3: the collections as a caller uses them, and the StringHashMap main. */
    @Test
    void collections() throws Exception {
        String out = run(() -> StringHashMap.main(new String[0]));
        assertTrue(out.contains("All Tests Succeeded"), out);

        // A ring made with capacity 4 accepts only three elements here, and the fourth add returns
        // false instead of overwriting.
        RingList ring = new RingList(4);
        assertTrue(ring.addLast("b"));
        assertTrue(ring.addLast("c"));
        assertTrue(ring.addFirst("a"));
        assertFalse(ring.add("d"));
        // toArray lists the elements from head to tail, with the addFirst element in front.
        assertEquals(Arrays.asList("a", "b", "c"), new ArrayList<Object>(Arrays.asList(ring.toArray())));
        assertEquals("a", ring.removeFirst());
        assertEquals("c", ring.removeLast());

        // With a size of 2, putting a third key drops "2". The key "1", read with the true flag
        // just before, is still found.
        WeakCache<String, String> cache = new WeakCache<>(2);
        String one = "one", two = "two", three = "three";
        cache.put("1", one);
        cache.put("2", two);
        assertEquals(one, cache.get("1", true));
        cache.put("3", three);
        assertNull(cache.get("2", false));
        assertEquals(one, cache.get("1", false));

        // A fixed seed makes the sequence repeat on every run. With 200 draws from 0..49,
        // duplicates are certain, so the sort must keep equal elements.
        Random random = new Random(7);
        SortedVector up = new SortedVector(new IntCompare());
        SortedVector down = new SortedVector(new IntCompare(), SortedVector.DESCENDING);
        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            Integer value = random.nextInt(50);
            up.add(value);
            down.add(value);
            expected.add(value);
        }
        // Both vectors are sorted explicitly before comparing, and each must equal the list sorted
        // by the library in its own direction.
        up.sort();
        down.sort();
        Collections.sort(expected);
        assertEquals(expected, up);
        Collections.reverse(expected);
        assertEquals(expected, down);

        LinkedQueue queue = new LinkedQueue();
        queue.put("a");
        queue.put("b");
        // putHead goes before the entries already queued, so take returns it first.
        queue.putHead("first");
        assertEquals(3, queue.size());
        assertEquals("first", queue.take());
        assertEquals("a", queue.poll(0));
        assertEquals(Arrays.asList("b"), queue.toLinkedList());
        queue.clear();
        assertEquals(0, queue.size());
        // On an empty queue, poll with a zero wait returns null at once instead of blocking.
        assertNull(queue.poll(0));

        HashMapList hml = new HashMapList();
        hml.put("k1", "v1");
        hml.put("k2", "v2");
        assertEquals("v2", hml.get("k2"));
        // Index 0 gives the first value put, so the list side keeps insertion order.
        assertEquals("v1", hml.get(0));
        // Removing by value also drops that value's key from the map side.
        assertTrue(hml.remove("v1"));
        assertFalse(hml.containsKey("k1"));
        assertEquals(1, hml.size());

        SynchronizedLinkedList<String> sync = new SynchronizedLinkedList<>();
        sync.add("x");
        sync.addFirst("w");
        assertEquals("w", sync.getFirst());
        // This list refuses to hand out a plain iterator and throws UnsupportedOperationException
        // instead.
        assertThrows(UnsupportedOperationException.class, sync::iterator);
    }

    /** U3: a case-insensitive key is found however the map is reached and whatever the locale. */
    @Test
    void stringHashMapFindsKeysAnyWay() {
        Locale locale = Locale.getDefault();
        // Under the Turkish locale, default-locale case mapping turns "I" into a dotless i. A key
        // folded that way would miss "id", so the lookups below must match regardless of the
        // default locale.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            StringHashMap map = new StringHashMap();
            map.put("ID", "1");
            map.put("Title", "2");
            assertEquals("1", map.get("id"));
            assertTrue(map.containsKey("TITLE"));

            // Calls through the raw Map type with an Object-typed key go through the Map interface
            // signatures, not only through calls typed to StringHashMap.
            Map generic = map;
            Object key = "title";
            assertEquals("2", generic.get(key));
            assertTrue(generic.containsKey("Id"));
            assertTrue(map.keySet().contains("iD"));
            // Removing through the Map view by a differently cased key returns the value and
            // shrinks the map.
            assertEquals("2", generic.remove(key));
            assertEquals(1, map.size());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** U3: encoding then decoding gives the same map, separators and backslashes included. */
    @Test
    void stringHashMapSerializationRoundTrip() {
        StringHashMap map = new StringHashMap();
        // The inputs carry backslashes, an '=' inside a key, a newline inside a value and an empty
        // value. These are the characters an encoding has to escape to round-trip.
        map.put("path", "C:\\wbe\\home");
        map.put("a=b", "x=y\nnext line");
        map.put("empty", "");
        String text = StringHashMapSerialization.encodeStringMap(map);
        StringHashMap back = StringHashMapSerialization.decodeStringMap(text);
        assertEquals(3, back.size());
        // Looking up "PATH" shows the decoded result is again case-insensitive.
        assertEquals("C:\\wbe\\home", back.get("PATH"));
        assertEquals("x=y\nnext line", back.get("a=b"));
        assertEquals("", back.get("empty"));
    }

    /** U3: text without the header is read as the XMLEncoder form of the map, and only as that. */
    @Test
    void stringHashMapXmlFormIsReadAsTheMapAlone() throws Exception {
        StringHashMap map = new StringHashMap();
        map.put("dest", "Leeds <North>");
        // A null value is included, so the decoder must accept the XMLEncoder form of a map
        // holding one.
        map.put("none", null);
        assertEquals("Leeds <North>", StringHashMapSerialization.decodeStringMap(xmlEncoded(map)).get("dest"));
        // A plain HashMap encoded the same way is rejected with IllegalArgumentException, so only
        // the StringHashMap form is read.
        assertThrows(IllegalArgumentException.class,
            () -> StringHashMapSerialization.decodeStringMap(xmlEncoded(new HashMap<String, String>(Map.of("dest", "Leeds")))));
    }

    private static String xmlEncoded(Object object) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Try-with-resources closes the encoder, which writes out the remaining XML before the
        // bytes are turned into text.
        try (XMLEncoder encoder = new XMLEncoder(out)) {
            encoder.writeObject(object);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** U3: list iterators of RingList start at the index asked for; SynchronizedLinkedList prints and compares. */
    @Test
    void listViews() {
        RingList ring = new RingList(6);
        for (String s : new String[] { "x", "y" }) {
            ring.add(s);
        }
        // Two adds and two removes move the ring's start away from its first position before five
        // elements fill it. This way index arithmetic is checked away from zero.
        ring.removeFirst();
        ring.removeFirst();
        for (String s : new String[] { "a", "b", "c", "d", "e" }) {
            ring.add(s);
        }
        // Every starting index must report itself as nextIndex and yield the same element as get.
        for (int i = 0; i < ring.size(); i++) {
            ListIterator it = ring.listIterator(i);
            assertEquals(i, it.nextIndex());
            assertEquals(ring.get(i), it.next());
        }
        assertFalse(ring.listIterator(ring.size()).hasNext());

        SynchronizedLinkedList<String> sync = new SynchronizedLinkedList<>();
        sync.add("a");
        sync.add("b");
        SynchronizedLinkedList<String> other = new SynchronizedLinkedList<>();
        other.addAll(Arrays.asList("a", "b"));
        assertEquals("[a, b]", sync.toString());
        // Equality is by elements in order, across list types, so the reversed list is unequal.
        assertTrue(sync.equals(other));
        assertTrue(sync.equals(Arrays.asList("a", "b")));
        assertFalse(sync.equals(Arrays.asList("b", "a")));
        // The hash must match an ArrayList with the same elements, as the List contract requires
        // of equal lists.
        assertEquals(Arrays.asList("a", "b").hashCode(), sync.hashCode());
    }

    /** U4: version, host name, bundles, engine start, job entries. */
    @Test
    void smallServices() throws Exception {
        assertEquals("1.0", Version.getThisVersion().toString());
        String out = run(() -> Version.main(new String[] { "1.0.0" }));
        // Version main compares its argument with 1.0. "1.0.0" gives 0, because trailing zero
        // parts count as absent.
        assertEquals("0 = 1.0.0.compareTo( 1.0)", out.trim());
        assertTrue(new Version("1.2.3").equals(new Version("1.2.3.0")));
        // Parts compare as numbers: 3 < 10, although "3" sorts after "10" as text.
        assertTrue(new Version("1.2.3").compareTo(new Version("1.2.10")) < 0);
        assertTrue(new Version("2.0").compareTo(new Version("1.9.9.9")) > 0);
        // An empty version sorts below 0.1.
        assertTrue(new Version("").compareTo(new Version("0.1")) < 0);
        // match accepts 1.2 against 1.2.0 but not against 1.2.1.
        assertTrue(new Version("1.2").match(new Version("1.2.0")));
        assertFalse(new Version("1.2").match(new Version("1.2.1")));

        out = run(() -> SystemInfo.main(new String[0]));
        assertEquals("DNS Name=" + SystemInfo.getReverseDNSName(), out.trim());

        Localiser strings = new Localiser("com.ibm.wbe.model.strings", Locale.ENGLISH);
        // Arguments "a" and "b" are placed into the bundle's pattern to give "a (b)".
        assertEquals("a (b)", strings.getFormattedString("PROBLEM_WITH_ID", new Object[] { "a", "b" }));
        // A missing key, or a bundle that cannot be found, gives the key itself back instead of
        // throwing.
        assertEquals("NO_SUCH_KEY", strings.getString("NO_SUCH_KEY"));
        assertEquals("KEY", new Localiser("com.ibm.wbe.no.such.bundle").getString("KEY"));
        assertEquals("Logging in the user bob.",
                ResBundle.getFormattedMessage("SECURITY_LOGINMANAGER_1", new Object[] { "bob" }));
        assertEquals("NO_SUCH_KEY", ResBundle.getFormattedMessage("NO_SUCH_KEY"));

        // Start state lives in static calls, as the method reference shows. The zero-wait check
        // must come before the starter thread runs, or it would see the flag already set.
        assertFalse(MasterEngineStartHelper.waitForMasterEngine(0));
        Thread starter = new Thread(MasterEngineStartHelper::setMasterEngineStarted);
        starter.start();
        assertTrue(MasterEngineStartHelper.waitForMasterEngine(10000));
        assertTrue(MasterEngineStartHelper.hasMasterEngineStarted());
        // join makes sure the starter thread has finished before the test moves on.
        starter.join();

        GUID guid = new GUID();
        // The payload reports a fixed GUID, so the entry built from it can be checked to carry
        // that same GUID.
        IGuidObject payload = new IGuidObject() {
            public GUID getGUID() { return guid; }
            public void setGUID(GUID g) { }
            public String getName() { return "payload"; }
            public Object clone() { return this; }
        };
        JobQueueEntry first = new JobQueueEntry(payload, true);
        // The pause keeps the two entries from being created at the same instant, so the ordering
        // asserted below is not a tie.
        Thread.sleep(2);
        JobQueueEntry second = new JobQueueEntry("plain");
        assertEquals(guid, first.getGUID());
        assertFalse(second.getGUID().isEmpty());
        assertTrue(first.compareTo(second) < 0 && second.compareTo(first) > 0);
        // Two entries holding equal plain payloads are equal.
        assertTrue(second.equals(new JobQueueEntry("plain")));
        first.clear();
        // After clear, the first entry still sorts before the second.
        assertTrue(first.compareTo(second) < 0);
    }

    /** U4: FindBuild.main finds an update site on a loopback stand-in of the build server. */
    @Test
    void findBuild(@TempDir Path dir) throws Exception {
        Map<String, String> pages = new HashMap<>();
        // Port 0 lets the system choose a free port. The handler serves bodies from the pages map
        // by request path and gives 404 with no body for any path not in it.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = pages.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // FindBuild's URL bases are static fields. Their old values are kept here and restored in
        // the finally block.
        String[] saved = { FindBuild.baseURL, FindBuild.specUrlA };
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        FindBuild.baseURL = host + "/latest/";
        FindBuild.specUrlA = host + "/build-";
        try {
            Path file = dir.resolve("url.txt");

            // The latest build has an update site.
            pages.put("/latest/update.site/update.site.zip", "zip");
            FindBuild.main(new String[] { file.toString() });
            assertEquals(host + "/latest/update.site/update.site.zip", Files.readString(file));
            Files.delete(file);

            // It has none: counts down from the build named on the latest page.
            pages.clear();
            // The latest page names build 42 and has no update site. Builds 42 and 41 answer 404,
            // so counting down stops at 40, the first build whose zip exists.
            pages.put("/latest/", "<html>\n<head>\nWBE-Language-42: build page\n</head></html>\n");
            pages.put("/build-40/artifact/update.site/update.site.zip", "zip");
            FindBuild.main(new String[] { file.toString() });
            assertEquals(host + "/build-40/artifact/update.site/update.site.zip", Files.readString(file));
            Files.delete(file);

            // The latest page names no build: nothing is written.
            pages.put("/latest/", "<html>\n<head>\n<title>Nothing yet</title>\n</head></html>\n");
            FindBuild.main(new String[] { file.toString() });
            assertFalse(Files.exists(file));
        } finally {
            FindBuild.baseURL = saved[0];
            FindBuild.specUrlA = saved[1];
            server.stop(0);
        }
    }

    /**
     * Both arguments are cast to Integer, so any other element type raises ClassCastException.
     */
    private static class IntCompare implements ICompare {
        public boolean lessThan(Object a, Object b) { return (Integer) a < (Integer) b; }
        public boolean lessThanOrEqual(Object a, Object b) { return (Integer) a <= (Integer) b; }
        public boolean greaterThan(Object a, Object b) { return (Integer) a > (Integer) b; }
        public boolean greaterThanOrEqual(Object a, Object b) { return (Integer) a >= (Integer) b; }
    }

    /** U3: SynchronizedLinkedList removes and keeps the elements another collection holds. */
    @Test
    void synchronizedListRemoveAllAndRetainAll() {
        SynchronizedLinkedList<String> sync = new SynchronizedLinkedList<>();
        sync.addAll(Arrays.asList("a", "b", "a", "c"));
        // removeAll drops both copies of "a" and returns true. It returns false when nothing
        // matched.
        assertTrue(sync.removeAll(List.of("a")));
        assertEquals("[b, c]", sync.toString());
        assertFalse(sync.removeAll(List.of("x")));
        // retainAll reports true only when it actually removed something.
        assertTrue(sync.retainAll(List.of("c")));
        assertEquals("[c]", sync.toString());
        assertFalse(sync.retainAll(List.of("c")));
    }

    /** U3: RingList list iterators move as ListIterator says; a clone keeps the capacity. */
    @Test
    void ringListIteratorsAndClone() {
        RingList ring = new RingList(10);
        ring.addAll(Arrays.asList("a", "b", "c"));
        // An iterator placed at index 2 has 1 as previousIndex, and its previous returns "b".
        ListIterator it = ring.listIterator(2);
        assertEquals(1, it.previousIndex());
        assertEquals("b", it.previous());
        // Starting at size, walking backwards yields every element from tail to head.
        it = ring.listIterator(3);
        StringBuilder back = new StringBuilder();
        while (it.hasPrevious()) {
            back.append(it.previous()).append(' ');
        }
        assertEquals("c b a ", back.toString());
        assertEquals("a", ring.listIterator(1).previous());
        assertFalse(ring.listIterator(0).hasPrevious());
        it = ring.listIterator();
        // After one next, previousIndex is 0. After a second next, previous returns that same
        // element "b".
        it.next();
        assertEquals(0, it.previousIndex());
        it.next();
        assertEquals("b", it.previous());
        assertEquals("c", ring.listIterator().previous());

        RingList one = new RingList(10);
        one.add("x");
        // The clone keeps a capacity of 10 and still has room for another element.
        RingList clone = (RingList) one.clone();
        assertEquals(10, clone.getCapacity());
        assertTrue(clone.add("y"));
    }

    /** U3: the key set of a StringHashMap takes and gives the keys; a clone has its own key set. */
    @Test
    void stringHashMapKeySetAndClone() {
        StringHashMap map = new StringHashMap();
        map.put("Foo", "1");
        map.put("bar", "2");
        Set keys = map.keySet();
        // Both toArray forms give the keys in the case they were put.
        assertEquals(Set.of("Foo", "bar"), new HashSet<>(Arrays.asList(keys.toArray())));
        assertEquals(Set.of("Foo", "bar"), new HashSet<>(Arrays.asList(keys.toArray(new String[0]))));

        // Putting into the clone changes the clone's key set, which now has three keys.
        StringHashMap clone = (StringHashMap) map.clone();
        clone.put("onlyInClone", "3");
        assertEquals(3, clone.keySet().size());
        assertTrue(clone.keySet().contains("onlyInClone"));

        // Retaining every key changes nothing and returns false. Removals through the key set
        // empty the map itself.
        assertFalse(keys.retainAll(Set.of("Foo", "bar")));
        assertTrue(keys.removeAll(List.of("Foo")));
        assertTrue(keys.remove("bar"));
        assertEquals(0, map.size());
    }

    /** U3: the key set of a StringHashMap equals a set of the same keys, and not null. */
    @Test
    void stringHashMapKeySetEqualsSetOfItsKeys() {
        StringHashMap map = new StringHashMap();
        map.put("Foo", "1");
        map.put("bar", "2");
        // Equal means the same keys in their stored case, and comparing with null gives false.
        assertTrue(map.keySet().equals(Set.of("Foo", "bar")));
        assertFalse(map.keySet().equals(Set.of("Foo")));
        assertFalse(map.keySet().equals(null));
    }

    /** U4: versions with letters compare, and equal versions are one key in a set. */
    @Test
    void versionsWithLettersCompareAndEqualOnesHashAlike() {
        // A leading letter does not change the comparison, so "v1.2" compares equal to 1.2.0.
        assertEquals(0, new Version("v1.2").compareTo(new Version("1.2.0")));
        assertTrue(new Version("1.0-rc1").match(new Version("1.0.1")));
        // Equal versions must share a hash code, or the set lookup would fail.
        assertTrue(new HashSet<>(List.of(new Version("1.0"))).contains(new Version("1.0.0")));
    }

    /** U3: a cleared reference of a replaced value leaves the newer value in the cache. */
    @Test
    void weakCacheKeepsNewerValueWhenOldReferenceIsCleared() throws Exception {
        WeakCache<String, String> cache = new WeakCache<>(10);
        cache.put("k", "old");
        // Reflection reads the private map behind the cache and fetches the Reference stored for
        // "k" before it is replaced.
        Field field = WeakCache.class.getDeclaredField("cache");
        field.setAccessible(true);
        Reference<?> old = (Reference<?>) ((Map<?, ?>) field.get(cache)).get("k");
        String newer = "newer";
        cache.put("k", newer);
        // The old reference is put on its queue the way the collector would after clearing it. The
        // cache must not let that stale entry remove the newer value stored under the same key.
        old.enqueue();
        assertEquals(newer, cache.get("k", false));
    }

    /** U4: ResBundle.getString gives the default for a key the bundle lacks. */
    @Test
    void resBundleDefaultForMissingKey() {
        assertEquals("fallback", ResBundle.getString("NO_SUCH_KEY", "fallback"));
    }

    /** U1: toJavaDate reads the digits after the point as a fraction of a second. */
    @Test
    void toJavaDateReadsFractionOfSecond() throws Exception {
        Date date = new Date();
        // One fraction digit, .5, means 500 ms, and .1234 is read as a fraction too. toJavaDate
        // must agree with the constructor on both.
        for (String text : new String[] { "2006-04-26T19:03:00.5Z", "2006-04-26T19:03:00.1234+00:00" }) {
            assertEquals(new Date(text).getTime(), date.toJavaDate(text).getTime(), text);
        }
        // Without a zone the milliseconds part is still 500.
        assertEquals(500, date.toJavaDate("2006-04-26T19:03:00.5").getTime() % 1000);
    }

    /** U1: a fraction of .9995 or more is the next whole second. */
    @Test
    void fractionRoundsUpToTheNextSecond() throws Exception {
        Date date = new Date();
        // .9996 and .9995 round up to the next second. .99999 does too with a -05:00 offset, and
        // toJavaDate must round the same way.
        for (String text : new String[] { "2004-06-10T12:52:22.9996Z", "2004-06-10T12:52:22.9995Z", "2004-06-10T12:52:22.99999-05:00" }) {
            assertEquals(date.toJavaDate(text).getTime(), new Date(text).getTime(), text);
        }
        // 22.9996 seconds prints as 23.000, so the carry reaches the seconds field.
        assertEquals("2004-06-10T12:52:23.000Z", new Date("2004-06-10T12:52:22.9996Z").toGMTString());
    }

    /** U1: only a pattern with a zone reads the zone from the text. */
    @Test
    void patternWithoutZoneKeepsTheGivenOffset() throws Exception {
        // These patterns hold no zone field, and the quoted 'Z' is literal text, so the given
        // offset of 0 is used.
        assertEquals("2006-04-26T00:00:00Z", new Date("04-26-2006", "MM-dd-yyyy", 0).toGMTString());
        assertEquals("2006-04-26T19:03:00Z", new Date("20060426-1903", "yyyyMMdd-HHmm", 0).toGMTString());
        assertEquals("2006-04-26T19:03:00Z", new Date("2006-04-26T19:03:00Z", "yyyy-MM-dd'T'HH:mm:ss'Z'", 0).toGMTString());
    }

    /** U1: toJavaDate reads back the JavaScript string written at offset 0. */
    @Test
    void javaScriptStringAtOffsetZeroReadsBack() throws Exception {
        Date date = new Date("2006-07-09T17:13:00Z");
        // At offset 0 the JavaScript form ends in "Z", and toJavaDate must parse it back to the
        // same instant.
        assertEquals("Sun, 9 Jul 2006 17:13:00 Z", date.toJavaScriptString());
        assertEquals(date.getTime(), date.toJavaDate(date.toJavaScriptString()).getTime());
    }

    /** U3: the sticky ring keeps working once its counter passes Integer.MAX_VALUE. */
    @Test
    void weakCacheWorksPastIntegerMaxValueStickyGets() throws Exception {
        WeakCache<String, String> cache = new WeakCache<>(30);
        Field field = WeakCache.class.getDeclaredField("stickyStreamCachePointer");
        field.setAccessible(true);
        ((AtomicInteger) field.get(cache)).set(Integer.MAX_VALUE);
        cache.put("k", "v");
        assertEquals("v", cache.get("k", true));
    }

    /** U3: the list iterator's set records the value it set, as ListIterator.set does. */
    @Test
    void hashMapListIteratorSetRecordsItsValue() {
        HashMapList hml = new HashMapList();
        hml.put("k", "a");
        ListIterator it = hml.listIterator();
        it.next();
        // A second set replaces the value recorded by the first, so the map holds "c".
        it.set("b");
        it.set("c");
        assertEquals("c", hml.get("k"));
        // remove after set deletes the entry that set changed, taking its key with it.
        it.remove();
        assertFalse(hml.containsKey("k"));
    }
}
