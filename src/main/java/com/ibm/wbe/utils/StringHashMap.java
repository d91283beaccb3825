/*
 * Keeps a HashMap whose keys are Strings compared without regard to case. Each String key is
 * wrapped in a MapEntry, whose equality uses equalsIgnoreCase and whose hash folds case, so the
 * underlying map stores only MapEntry keys. The get, put, remove and containsKey overloads wrap a
 * String before calling the superclass. The keySet view unwraps entries back to the String each
 * key was first stored with, and wraps Strings again for lookups. put refuses non-String keys and
 * putAll is refused entirely.
 */
package com.ibm.wbe.utils;

import com.ibm.wbe.logger.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class StringHashMap extends HashMap implements Serializable {
	private static final Logger m_logger = Logger.getLogger(StringHashMap.class.getName(), "com.ibm.wbe.utils.messages");

	static final long serialVersionUID = -8719208712565731636L;
	/**
	 * Cached key-set view, built on the first keySet() call; being transient it is null after
	 * deserialization and is then rebuilt on demand.
	 */
	private transient KeySet m_keySet;

	/**
	 * The key object actually stored in the superclass map; it equals another MapEntry or a plain
	 * String that matches its key ignoring case.
	 */
	public static final class MapEntry implements Serializable {
		private static final long serialVersionUID = -2847205223574018977L;
		private String m_key;
		private int m_hashCode;

		public MapEntry(String key) {
			m_key = key;
			// Folds each char the way equalsIgnoreCase compares it, so keys it finds equal
			// always hash alike, whatever the default locale.
			for (int i = 0; i < key.length(); i++) {
				// For example "Ab" and "aB" both give 31 * 97 + 98 = 3105, since 'A' folds to 'a'
				// (97) and 'B' to 'b' (98).
				m_hashCode = 31 * m_hashCode + Character.toLowerCase(Character.toUpperCase(key.charAt(i)));
			}
		}

		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			} else if (obj instanceof MapEntry) {
				return m_key.equalsIgnoreCase(((MapEntry) obj).m_key);
			} else if (obj instanceof String) {
				return m_key.equalsIgnoreCase((String) obj);
			}
			return false;
		}

		public String getKey() {
			return m_key;
		}


		public int hashCode() {
			return m_hashCode;
		}

		public String toString() {
			return m_key;
		}
	}

	/**
	 * Walks the inner key set and returns each MapEntry's stored String, so callers never see
	 * MapEntry; remove goes to the superclass key-set iterator and so deletes the mapping from the
	 * map.
	 */
	private static final class KeySetIterator implements Iterator {
		Iterator m_keySetIt;

		public KeySetIterator(Iterator it) {
			m_keySetIt = it;
		}

		public boolean hasNext() {
			return m_keySetIt.hasNext();
		}

		public Object next() {
			return ((MapEntry) m_keySetIt.next()).m_key;
		}

		public void remove() {
			m_keySetIt.remove();
		}
	}

	/**
	 * Live view over the superclass key set; it reports Strings outward and wraps String arguments
	 * into MapEntry before membership, removal and bulk queries.
	 */
	private class KeySet implements Set {
		Set m_innerKeySet;

		public KeySet(Set set) {
			m_innerKeySet = set;
		}

		public Iterator iterator() {
			return new KeySetIterator(m_innerKeySet.iterator());
		}

		public int size() {
			return m_innerKeySet.size();
		}

		public boolean isEmpty() {
			return m_innerKeySet.isEmpty();
		}

		/**
		 * Builds the array from the unwrapping iterator, so it holds the key Strings; the list is
		 * presized to the current entry count.
		 */
		public Object[] toArray(Object[] a) {
			ArrayList keys = new ArrayList(size());
			for (Iterator it = iterator(); it.hasNext();) {
				keys.add(it.next());
			}
			return keys.toArray(a);
		}

		public boolean contains(Object o) {
			return m_innerKeySet.contains(toEntry(o));
		}

		public boolean remove(Object o) {
			return m_innerKeySet.remove(toEntry(o));
		}

		public Object[] toArray() {
			return toArray(new Object[size()]);
		}

		public boolean addAll(Collection c) {
			return m_innerKeySet.addAll(c);
		}

		public boolean add(Object o) {
			if (o instanceof String) {
				return m_innerKeySet.add(o);
			}
			throw new IllegalArgumentException(Log.severe(m_logger, "BEER4652"));
		}

		public boolean removeAll(Collection c) {
			return m_innerKeySet.removeAll(toEntries(c));
		}

		public boolean containsAll(Collection c) {
			return m_innerKeySet.containsAll(toEntries(c));
		}

		public boolean equals(Object o) {
			if (o == null) {
				return false;
			}
			if (this == o) {
				return true;
			}
			if (o instanceof Set) {
				// Because containsAll wraps each element, equality ignores case: a one-element set
				// holding "FOO" equals a key set holding only "foo".
				return ((Set) o).size() == size() && containsAll((Set) o);
			} else {
				return false;
			}
		}

		public boolean retainAll(Collection c) {
			return m_innerKeySet.retainAll(toEntries(c));
		}

		public void clear() {
			m_innerKeySet.clear();
		}

		public int hashCode() {
			return m_innerKeySet.hashCode();
		}

		// The inner set holds MapEntry keys, so a String is wrapped before it is looked up there.
		private Object toEntry(Object o) {
			return (o instanceof String) ? new MapEntry((String) o) : o;
		}

		private Collection toEntries(Collection c) {
			// Collected into a HashSet of MapEntry, so elements that differ only in case collapse
			// into one before the bulk call.
			HashSet entries = new HashSet();
			for (Iterator it = c.iterator(); it.hasNext();) {
				entries.add(toEntry(it.next()));
			}
			return entries;
		}
	}

	/**
	 * The key must not be null, since the MapEntry constructor reads its length.
	 */
	public boolean containsKey(String key) {
		return super.containsKey(new MapEntry(key));
	}

	/**
	 * If an equal key exists, HashMap keeps the old key object and swaps only the value, so
	 * put("foO", v) after put("foo", ...) still lists "foo" in keySet.
	 */
	public Object put(String key, Object value) {
		return super.put(new MapEntry(key), value);
	}

	/**
	 * Reached by callers holding the key as Object; Strings are routed to the wrapping overload
	 * and anything else is rejected with IllegalArgumentException.
	 */
	public Object put(Object key, Object value) {
		if (key instanceof String) {
			return put((String) key, value);
		}
		throw new IllegalArgumentException(Log.severe(m_logger, "BEER4649"));
	}

	public boolean containsKey(Object key) {
		// Non-String keys are passed to the superclass unchanged, so only a MapEntry can find a
		// match there.
		return (key instanceof String) ? containsKey((String) key) : super.containsKey(key);
	}

	public Object get(String key) {
		return super.get(new MapEntry(key));
	}

	public Object get(Object key) {
		return (key instanceof String) ? get((String) key) : super.get(key);
	}

	public Object remove(String key) {
		return super.remove(new MapEntry(key));
	}

	public Object remove(Object key) {
		return (key instanceof String) ? remove((String) key) : super.remove(key);
	}

	public void putAll(Map m) {
		// Bulk copying is refused with UnsupportedOperationException; entries must go in one at a
		// time through put.
		throw new UnsupportedOperationException(Log.format(m_logger, "BEER4650", new Object[] { "putAll(Map)" }));
	}

	public Set keySet() {
		// Created once and reused, so repeated calls return the same view.
		if (m_keySet == null) {
			m_keySet = new KeySet(super.keySet());
		}
		return m_keySet;
	}

	public Object clone() {
		StringHashMap map = (StringHashMap) super.clone();
		// The cached key set views this map, so the clone makes its own.
		map.m_keySet = null;
		return map;
	}

	/**
	 * Self-test run from the command line: it stores two keys, checks lookups in other cases,
	 * iteration, replacement under a different case and removal, and prints how many checks
	 * failed.
	 */
	public static void main(String[] args) {
		StringHashMap map = new StringHashMap();
		int testFailed = 0;
		String test;
		System.out.println("Starting StringHashMap Tests....");
		System.out.println("Adding value1 with key \"foo\"");
		map.put("foo", "value1");
		System.out.println("Adding value2 with key \"AbcDF\"");
		map.put("AbcDF", "value2");
		if (!map.containsKey("fOo")) {
			System.out.println("**** Contains Key Test 1 FAILED ****");
			testFailed++;
		}
		if (!map.containsKey("foo")) {
			System.out.println("**** Contains Key Test 2 FAILED ****");
			testFailed++;
		}
		// Simple Get Tests
		test = (String) map.get("foo");
		if (test == null || !test.equals("value1")) {
			System.out.println("**** Get Test 1 FAILED ****");
			testFailed++;
		}

		test = (String) map.get("FOO");
		if (test == null || !test.equals("value1")) {
			System.out.println("**** Get Test 2 FAILED ****");
			testFailed++;
		}

		test = (String) map.get("abcdf");
		if (test == null || !test.equals("value2")) {
			System.out.println("**** Get Test 3 FAILED ****");
			testFailed++;
		}

		// Iterate Test
		Iterator it = map.keySet().iterator();
		int count = 0;
		while (it.hasNext()) {
			String key = (String) it.next();
			String value = (String) map.get(key);
			count++;
			if (key.equals("foo")) {
				if (!value.equals("value1")) {
					System.out.println("**** Iterator Test 1 FAILED ****");
					testFailed++;
				}
			} else if (key.equals("AbcDF")) {
				if (!value.equals("value2")) {
					System.out.println("**** Iterator Test 1 FAILED ****");
					testFailed++;
				}
			}
		}
		if (count != 2) {
			System.out.println("**** Iterator Test 1 FAILED ****");
			testFailed++;
		}

		// Test Alternative Capiltalization for same key.
		map.put("foO", "newValue");
		if (!((String) map.get("foO")).equals("newValue")) {
			System.out.println("**** Put Test 1 (Replace) FAILED ****");
			testFailed++;
		}
		count = 0;
		it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			count++;
		}
		if (count != 2) {
			System.out.println("**** Iterator Test 2 FAILED ****");
			testFailed++;
		}

		// Remove Test
		if (map.remove("foO") == null) {
			System.out.println("**** Remove Test Failed. ****");
			testFailed++;
		}
		it = map.keySet().iterator();
		count = 0;
		while (it.hasNext()) {
			String key = (String) it.next();
			count++;
		}
		if (count != 1) {
			System.out.println("Iterator Test 3 FAILED ****");
			testFailed++;
		}
		if (testFailed != 0) {
			System.out.println(">>>>>>> " + testFailed + " test failed.");
		} else {
			System.out.println("StringHashMap Tests Complete. All Tests Succeeded.");
		}
	}

}
