package com.ibm.wbe.db;

import com.ibm.wbe.common.Step;
import com.ibm.wbe.model.AsAssetMetaObject;
import com.ibm.wbe.model.AsTimeBasedMetaObject;
import com.ibm.wbe.protocol.Asset;
import com.ibm.wbe.utils.UniqueID;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Entries are held in a LinkedHashMap keyed by attribute name, so iteration follows
 * first-insertion order. Putting an existing key again replaces its entry but keeps its original
 * position.
 */
public class AssetMap extends AbstractAssetMap
{
   
   private class ValueIterator implements Iterator
   {
      Iterator<AssetMapEntry> m_mapIt;

      public ValueIterator() {
         // Wraps a live view of the map: changing the map outside this iterator while iterating
         // causes a ConcurrentModificationException.
         m_mapIt = m_linkedMap.values().iterator();
      }
      
      public boolean hasNext()
         {  return m_mapIt.hasNext(); }
      
      public Object next()
         {  return m_mapIt.next().m_value; }
      
      /**
       * Removes the whole entry, key included, not just the value.
       */
      public void remove()
         {  m_mapIt.remove(); }
   }
   
   LinkedHashMap<String, AssetMapEntry> m_linkedMap      = new LinkedHashMap<String, AssetMapEntry>();
   
   public AssetMap()
   {
      
   }
   
   public AssetMap(Asset soapAsset)
   {
      set(soapAsset);
   }
   
   public AssetMap(AsAssetMetaObject metaObject){
      set(metaObject);
   }

   public AssetMap(Step step)
    {
       set(step);
    }

    public AssetMap(AsTimeBasedMetaObject metaObj) {
      set(metaObj);
   }

   
   /**
    * Returns true if this map contains a mapping for the specified key.
    * @param key the key to search for
    * @return boolean <b>true</b> if a mapping is found in the map
    */
   public boolean containsKey (String key)
      { return m_linkedMap.containsKey(key); }


  /**
    * Returns true if this map contains a key value mapping for the specified value.
    * @param value the value to search for
    * @return boolean <b>true</b> if a key value mapping exists for 'value'
    */
   public boolean containsValue (Object value)
      { Iterator<AssetMapEntry> it = entryIterator();
        while(it.hasNext() == true)
           { Object entryValue = it.next().m_value;
             if (value == null ? entryValue == null : value.equals(entryValue)) return true;
           }
        return false;
      }

   
   /**
    * Gets an object given a key.
    * @param key the key to find and return
    * @return the object corresponding to the key
    */
   public Object get (String key)
      { AssetMapEntry entry = m_linkedMap.get(key);
        return (entry != null)?entry.m_value:null;
      }

   /**
    * Gets an object corresponding to an index.
    * @param index index of entry to return
    * @return the object corresponding to an index
    */
   public Object get (int index)
      { Iterator<AssetMapEntry> it = entryIterator();
        // Linear walk in insertion order. Valid indexes are 0 to size()-1; e.g. index 3 on a
        // 3-entry map throws.
        int i=0;
        while(it.hasNext() == true)
           { AssetMapEntry entry = it.next();
             if (i == index) return entry.m_value;
             i++;
           }

        throw new IndexOutOfBoundsException();
      }

   /**
    * Puts the attribute into the map with the '=' operator. This is the most basic put operation.
    */
   public Object put(String key, Object value)
      {
        AssetMapEntry entry   = new AssetMapEntry(key, value, Operator.EQUAL, LogicalOperator.AND);
        // Only the old value is returned; the old entry's operators are discarded.
        AssetMapEntry oldEntry = m_linkedMap.put(key, entry);
        return (oldEntry != null)?oldEntry.m_value:null;
      }

   /**
    * Puts the attribute into the map with a specific operator. The logical operator initially defaults to AND.
    * @param key The key to put in
    * @param value The value to put in
    * @param op The relationship operator
    * @return The previous value at that key.
    */
   public Object put(String key, Object value, Operator op)
      {
        AssetMapEntry entry   = new AssetMapEntry(key, value, op, LogicalOperator.AND);
        AssetMapEntry oldEntry = m_linkedMap.put(key, entry);
        return (oldEntry != null)?oldEntry.m_value:null;
      }

   /**
    * Puts the attribute into the map with a specific operator and a logical operator with the
    * preceding key/value pair.
    * @param key The key to put in
    * @param value The value to put in
    * @param op The relationship operator
    * @param logicalOp The logical operator
    * @return The previous value at that key.
    */
   public Object put(String key, Object value, Operator op, LogicalOperator logicalOp)
      {
        AssetMapEntry entry   = new AssetMapEntry(key, value, op, logicalOp);
        AssetMapEntry oldEntry = m_linkedMap.put(key, entry);
        return (oldEntry != null)?oldEntry.m_value:null;
      }

   /**
    * Puts the nested map into this map keeping all query attributes in person.
    * @param nestedAssetMap The map to insert,
    * @param logicalOp The logical operator
    */
   public void put(AbstractAssetMap nestedAssetMap, LogicalOperator logicalOp)
      { if (nestedAssetMap.m_uuid == null) nestedAssetMap.m_uuid = UniqueID.getUUID();
        m_linkedMap.put(nestedAssetMap.m_uuid,
                        new AssetMapEntry(nestedAssetMap.m_uuid, nestedAssetMap, Operator.EQUAL, logicalOp));
      }

   /**
    * Removes all of the mappings from this map.
    * The map will be empty after this call returns.
    */
   public void clear()
      { super.clear();
        // The parent resets table, ordering, grouping and uuid first; the entries are dropped
        // after that.
        m_linkedMap.clear(); 
      }


   /**
    * Removes an entry from the map.
    * @param key The key for the entry which needs to be removed
    * @return The value of the removed entry
    */
   public Object remove (String key)
      { AssetMapEntry oldEntry = m_linkedMap.remove(key);
        return (oldEntry != null)?oldEntry.m_value:null;
      }
   /**
    * Returns the number of entries in this map.
    * @return The number of entries
    */
   public int size()
      { return m_linkedMap.size(); }

   /**
    * Returns true if and only if this data structure is empty
    * @return true if empty, false otherwise
    */
   public boolean isEmpty()
      { return m_linkedMap.isEmpty(); }


  /**
    * Returns an iterator over this map's entries.
    * @return Iterator the iterator of entries, iterated over in the order they are put in the map.
    */
   public Iterator<AssetMapEntry> entryIterator()
      { return m_linkedMap.values().iterator(); }

  /**
    * Returns an iterator over this map's values.
    * @return Iterator an iterator object.
    */
   public Iterator valueIterator()
      { return new ValueIterator(); }

   /**
    * Returns an iterator over this map's keys.
    * @return Iterator an iterator object.
    */
   public Iterator<String> keyIterator()
      { return m_linkedMap.keySet().iterator(); }
}
