/*
 * Holds each value twice: in a HashMap under the key given to put, and in a LinkedList in the
 * order values arrived. The List-style reads (get by index, indexOf, contains, size, toArray) use
 * the list, while the keyed reads (get by key, keySet, entrySet, containsKey) use the map.
 * Removing a value through the class or its iterators deletes every map entry whose value equals
 * it, but only one list element. Adding without a key is rejected, so put and putAll are the only
 * ways in. For example, put("a", x) then put("b", x) gives the list [x, x], and remove(x) leaves
 * the map empty and the list [x].
 */
package com.ibm.wbe.utils;

import com.ibm.wbe.logger.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class HashMapList implements List {
  /**
   * Walks the list through a wrapped list iterator and copies set and remove onto the map; add is
   * refused.
   */
  public class HashMapList_ListIterator implements ListIterator {
      private HashMapList m_hml;
      private ListIterator m_shadowIt;
      /**
       * Last element returned by next or previous; null after remove, which turns later set calls
       * into no-ops.
       */
      private Object m_lastObject = null;
   
      public HashMapList_ListIterator(HashMapList hml) {
         m_hml = hml;
         m_shadowIt = m_hml.m_list.listIterator();
      }
   
      public HashMapList_ListIterator(HashMapList hml, int idx) {
         m_hml = hml;
         m_shadowIt = m_hml.m_list.listIterator(idx);
      }
   
      public Object previous() {
         m_lastObject = m_shadowIt.previous();
         return(m_lastObject);
      }
   
      public boolean hasNext() {
         return(m_shadowIt.hasNext());
      }
   
      public Object next() {
         m_lastObject = m_shadowIt.next();
         return(m_lastObject);
      }
   
      public int previousIndex() {
         return(m_shadowIt.previousIndex());
      }
   
      public boolean hasPrevious() {
         return(m_shadowIt.hasPrevious());
      }
   
      public void set(Object o) {
         // Does nothing before next or previous, after remove, or when the last returned or set
         // value was null. The value set becomes the one a later set or remove looks for.
         if(m_lastObject == null) return;
         // Map entries are matched by identity (==), not equals, so only entries holding this
         // exact object are updated.
         Set entrySet = m_hml.m_map.entrySet();
         Iterator it = entrySet.iterator();
         while(it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if(entry.getValue() == m_lastObject) entry.setValue(o);
         }
            m_shadowIt.set(o);
         m_lastObject = o;
      }
   
      public int nextIndex() {
         return(m_shadowIt.nextIndex());
      }
   
      public void remove() {
         // values().remove drops one mapping per call, so the loop repeats until no entry equals
         // the element. The list removal below still runs when m_lastObject is null, leaving state
         // errors to the wrapped iterator.
         if(m_lastObject != null) {
            while(m_hml.m_map.values().remove(m_lastObject)) ;
            m_lastObject = null;
         }
         m_shadowIt.remove();
      }
   
      /**
       * Rejected because an element added here would have no key for the map.
       */
      public void add(Object o) {
         throw(new UnsupportedOperationException(Log.format(m_logger,"BEER4650", new Object[]
                                                                          { "add"})));
      }
  }

  /**
   * Forward-only version of the same wrapper: the list supplies the elements, and remove also
   * clears matching map entries.
   */
  public class HashMapList_Iterator implements Iterator {
      private HashMapList m_hml;
      private Iterator m_shadowIt;   // make sure consistent with m_list
      private Object m_lastObject = null;
   
      public HashMapList_Iterator(HashMapList hml) {
         m_hml = hml;
         m_shadowIt = m_hml.m_list.iterator();
      }
   
      public boolean hasNext() {
         return(m_shadowIt.hasNext());
      }
   
      public Object next() {
         m_lastObject = m_shadowIt.next();
         return(m_lastObject);
      }
   
      public void remove() {
         if(m_lastObject != null) {
            while(m_map.values().remove(m_lastObject)) ;
            m_lastObject = null;
         }
         m_shadowIt.remove();
      }
  }

  /**
   * Key to value, as given to put and putAll.
   */
  private HashMap m_map = new HashMap();
  /**
   * Values in arrival order; duplicates and values whose key was later replaced stay here.
   */
  private LinkedList m_list = new LinkedList();

  private static final Logger m_logger = Logger.getLogger(
     HashMapList.class.getName(),"com.ibm.wbe.utils.messages");

  public Object[] toArray(Object[] array) {
     return(m_list.toArray(array));
  }

  public Object[] toArray() {
     return(m_list.toArray());
  }

  public Iterator iterator() {
     return(new HashMapList_Iterator(this));
  }

  public ListIterator listIterator() {
     return(new HashMapList_ListIterator(this));
  }

  public ListIterator listIterator(int idx) {
     return(new HashMapList_ListIterator(this, idx));
  }

  public boolean containsValue(Object value) {
     return(m_map.containsValue(value));
  }

  public boolean isEmpty() {
     return(m_list.isEmpty());
  }

  /**
   * Every keyless insert, including set, subList and retainAll below, throws
   * UnsupportedOperationException with a formatted message naming the operation.
   */
  public boolean add(Object o) {
     throw(new UnsupportedOperationException(Log.format(m_logger,"BEER4650",
                                                        new Object[] { "add"})));
  }

  public void add(int idx, Object o) {
     throw(new UnsupportedOperationException(Log.format(m_logger,"BEER4650",
                                                        new Object[] { "add"})));
  }

  /**
   * The list always grows, even when the key already exists: put("a", x) then put("a", y) leaves
   * the list [x, y] and the map {a=y}. Returns the value the key held before, or null.
   */
  public Object put(Object key, Object value) {
     m_list.add(value);
     return(m_map.put(key,value));
  }

  public boolean containsKey(Object key) {
     return(m_map.containsKey(key));
  }

  /**
   * The list takes the values in whatever order t.values() iterates them.
   */
  public void putAll(Map t) {
	  m_map.putAll(t);
    m_list.addAll(t.values());
  }

  public Object get(int idx) {
     return(m_list.get(idx));
  }

  public int size() {
     return(m_list.size());
  }

  public Object get(Object key) {
     return(m_map.get(key));
  }

  public Set keySet() {
     return(m_map.keySet());
  }

  public Set entrySet() {
     return(m_map.entrySet());
  }

  /**
   * Map view only; removing through it leaves m_list unchanged.
   */
  public Collection values() {
     return(m_map.values());
  }

  public Object set(int idx, Object element) {
     throw(new UnsupportedOperationException(Log.format(m_logger,"BEER4650",
                                                        new Object[] { "set"})));
  }

  public List subList(int start, int end) {
     throw(new UnsupportedOperationException(Log.format(m_logger,"BEER4650",
                                                              new Object[] { "subList"})));
  }

  public boolean retainAll(Collection collection) {
     throw(new UnsupportedOperationException(Log.format(m_logger,"BEER4650",
                                                              new Object[] { "retainAll"})));
  }

  public void removeAll() {
     m_map.clear();
     m_list.clear();
  }

  /**
   * Clears matching map entries for each element, then reports whether the list changed.
   */
  public boolean removeAll(Collection collection) {
     Iterator cIt = collection.iterator();
     while(cIt.hasNext()) {
        Object value = cIt.next();
        while(m_map.values().remove(value)) ;
     }
     return(m_list.removeAll(collection));
  }

  public boolean containsAll(Collection collection) {
     return(m_list.containsAll(collection));
  }

  public boolean addAll(Collection c) {
     throw(new UnsupportedOperationException(Log.format(m_logger,"BEER4650",
                                                        new Object[] { "addAll"})));
  }

  public boolean addAll(int idx, Collection c) {
     throw(new UnsupportedOperationException(Log.format(m_logger,"BEER4650",
                                                        new Object[] { "addAll"})));
  }

  /**
   * Removes all map entries equal to the object but only its first list occurrence; the result
   * reflects the list alone.
   */
  public boolean remove(Object object) {
     while(m_map.values().remove(object)) ;
     return(m_list.remove(object));
  }

  /**
   * The element taken from the list by index decides which map entries go.
   */
  public Object remove(int idx) {
     Object obj = m_list.remove(idx);
     while(m_map.values().remove(obj)) ;
     return(obj);
  }

  public boolean contains(Object obj) {
     return(m_list.contains(obj));
  }

  public int lastIndexOf(Object obj) {
     return(m_list.lastIndexOf(obj));
  }

  public int indexOf(Object obj) {
     return(m_list.indexOf(obj));
  }

  public void clear() {
     m_list.clear();
     m_map.clear();
  }
}
