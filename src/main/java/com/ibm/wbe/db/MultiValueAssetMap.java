package com.ibm.wbe.db;

import com.ibm.wbe.common.Step;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.model.AsAssetMetaObject;
import com.ibm.wbe.model.AsTimeBasedMetaObject;
import com.ibm.wbe.protocol.Asset;
import com.ibm.wbe.utils.UniqueID;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * This class is the same as AssetMap, except that it allows duplicate keys to be
 * stored.  It is also implemented using an ordered list (LinkedList) so that values can be retrieved
 * later in the same order they were stored.
 * AssetMaps contain a collection of name/value pairs, which may be AbstractAssetMap in their own right or simple data
 * objects.
 */
public class MultiValueAssetMap extends AbstractAssetMap
{
	/** logger instace */
	private static final Logger m_logger = Logger.getLogger(MultiValueAssetMap.class.getName(), "com.ibm.wbe.db.messages");

	/** implementation of the iterator interface to iterate over the values */
	private class ValueIterator implements Iterator
	{
		Iterator<AssetMapEntry> m_listIt;
		
		public ValueIterator()
		{
			m_listIt = m_list.iterator();
		}
		
		public boolean hasNext()
		{
			return m_listIt.hasNext();
		}

		public Object next()
		{
			return m_listIt.next().m_value;
		}

		public void remove()
		{
			m_listIt.remove();
		}
	} // end private class ValueIterator
	
	/** implementation of the iterator interface to iterate over the keys */
	private class KeyIterator<String> implements Iterator
	{
		Iterator<AssetMapEntry> m_listIt;
		
		public KeyIterator()
		{
			m_listIt = m_list.iterator();
		}
		
		public boolean hasNext()
		{
			return m_listIt.hasNext();
		}

		public java.lang.String next()
		{
			return m_listIt.next().m_key;
		}

		public void remove()
		{
			m_listIt.remove();
		}
	} // end private class KeyIterator

	// the LinkedList implemenation that we actually deal with, which in and of itself is not thread safe.
	LinkedList<AssetMapEntry> m_list = new LinkedList<AssetMapEntry>();

	/** 
	 * Constructor
	 */
	public MultiValueAssetMap()
	{
		super();
	} // end constructor
	
	/**
	 * Constructor utilizing a Soap Asset as input
	 * @param soapAsset
	 */
	public MultiValueAssetMap( Asset soapAsset )
	{
		set( soapAsset );						
	} // end constructor
	
	/**
	 * Creates a AssetMap from the passed in metaobject.  The best way to set up the key column fields in this 
	 * object is to call the AsAssetMetaObject.getSuggestedTableName() method before calling this method.
	 * @param metaObject
	 */
	public MultiValueAssetMap( AsAssetMetaObject metaObject )
	{
		set( metaObject );
	} // end constructor
	
	/**
	 * Constructor takes a Step.
	 * @param step
	 */
	public MultiValueAssetMap( Step step )
	{
		set( step );		
	} // end constructor
	
	/**
	 * Constrctor utilizing a time based metaobject as input.
	 * @param metaObj
	 */
	public MultiValueAssetMap( AsTimeBasedMetaObject metaObj )
	{
		set( metaObj );
	} // end constructor
	
	/**
	 * Removes all the elements from the MultiValueAssetMap and also
	 * the first key and first value information.
	 */
	public void clear()
	{
		super.clear();
		m_list.clear(); 
	}
	
	/**
	 * Determines if the specified value exists within the AssetMap.
	 * @param Object value to search for.
	 * @return boolean true if the value exists, false otherwise.
	 */
	public boolean containsValue( Object value)
	{
		Iterator<AssetMapEntry> it = m_list.iterator();
		
		while (it.hasNext())
		{
			if (it.next().m_value.equals( value))
				return true;
		} // end while
		
		return false;
	} // end containsValue
	
	/** 
	 * Gets the number of elements in this map.  
	 * @return int
	 */
	public int size()
	{
		return m_list.size();
	} // end size

	/**
	 * Adds a simple name-value pair to this map.  
	 * @param key String key for the entry.
	 * @param value Object insert into the map.  This value can be a DataMember or an AssetMap.
	 * @return Object null
	 */
	public Object put( String key, Object value )
	{
		m_list.add( new AssetMapEntry(key, value, Operator.EQUAL, LogicalOperator.AND));
		
		return null;
	} // end put
	
	/**
	 * Adds a name-value pair with an operator condition.  
	 * @param key
	 * @param value
	 * @param op
	 * @return Object
	 */
	public Object put( String key, Object value, Operator op )
	{
		m_list.add( new AssetMapEntry( key, value, op, LogicalOperator.AND ));
		
		return null;
	} // end put
	
	/**
	 * Adds an name-value-operator condition pair, along with a logical zgate to join the 
	 * condition with other conditions.
	 * @param key String key of the entry.
	 * @param value Object
	 * @param op Operator how to compare the value with other values in the AssetMap.
	 * @param logicalOp LogicalOperator how this map should be joined with other AssetMaps in a SQL query.
	 * @return Object 
	 */
	public Object put( String key, Object value, Operator op, LogicalOperator logicalOp)
	{
		m_list.add( new AssetMapEntry( key, value, op, logicalOp ) );
		
		return null;
	} // end put
	
	/**
	 * Puts a qualifying AssetMap into this parent AssetMap.  Attempts to copy the UUID from the 
	 * passed in Map.  If that is null, creates a new UUID.  If that's the case, then you
	 * should reuse the assetmap that you passed in to this method instead of creating a new
	 * one to pass into a query, or else the original UUID will be lost.  However, most of
	 * the time this scenario is not an issue because this method and the inner AssetMap 
	 * assigns the inner AssetMap's UUID to the parent AssetMap.  Most of the time this 
	 * qualifier is only used in a query.
	 * @param map
	 * @param logicalOp
	 */
	public void put( AbstractAssetMap map, LogicalOperator logicalOp )
	{
		if (map.m_uuid == null)
			map.m_uuid = UniqueID.getUUID();
		
		m_list.add(new AssetMapEntry( map.m_uuid, map, Operator.EQUAL, logicalOp )); 
		
		return;
	} // end put( AssetMap, logical operator )
	
	/**
	 * Copies attributes from a source map to this AssetMap.
	 * @param src map to copy entries from.
	 */
	public void putAll(AbstractAssetMap src)
	{
		Iterator<AssetMapEntry> srcIterator = src.entryIterator();
		
		while (srcIterator.hasNext())
		{
			// We'll utilize the AssetMapEntry's clone() method to place a copy
			// of each entry into our internal list.
			m_list.add((AssetMapEntry)srcIterator.next().clone());
		} // end while
	} // end putAll
	
	/**
	 * Works in a similar way to the put method, except that only one entry with the given key
	 * is kept in the AssetMap.  The first entry with the key receives the new value and any
	 * further entries with the same key are removed.
	 * @param key
	 * @param value
	 * @return Object
	 */
	public Object putUnique( String key, Object value )
	{
		return putUnique( key, value, Operator.EQUAL, LogicalOperator.AND );
	}
	
	/** Puts a unique item into the map
	 * @param key key to search for in the map
	 * @param value The value to compare against the key
	 * @param op the operator to use.
	 */
	public Object putUnique( String key, Object value, Operator op )
	{
		return putUnique(key, value, op, LogicalOperator.AND);
	}
	public Object putUnique( String key, Object value, Operator op, LogicalOperator logicalOp)
	{
		if(key == null)
			throw new NullPointerException( Log.format( m_logger, "BEER0907" ));

		Iterator<AssetMapEntry> it = m_list.iterator();
		boolean firstValueSet  = false;
		Object rval = null;

		while(it.hasNext())
		{
			AssetMapEntry entry = it.next();
			if(entry.m_key.equals(key))
			{
				if(firstValueSet)
				{
					rval = entry.m_value;
					it.remove();
				}
				else
				{
					rval = entry.m_value;
					entry.set(value, op, logicalOp );
					firstValueSet = true;
				}
			}
		}
		
		// no entry with this key yet, so add one
		if(!firstValueSet)
			m_list.add( new AssetMapEntry( key, value, op, logicalOp ) );
		
		return rval;
	}
	
	/**
	 * Determines if this Map is empty or not.
	 */
	public boolean isEmpty()
	{
		return m_list.isEmpty();
	}

	/**
	 * Checks to see if a specified key exists in the Map.
	 * @param key String to search for in the map.
	 * @return boolean true if the key exists, false otherwise. 
	 */
	public boolean containsKey(String key)
	{
		if(key == null)
			throw new NullPointerException( Log.format( m_logger, "BEER0907" ) );

		Iterator<AssetMapEntry> it = m_list.iterator();

		while(it.hasNext())
		{
			if(it.next().m_key.equals(key))
				return true;
		}

		return false;
	}

	/**
	 * Looks up a key in the map and returns its value.  The key can be either a simple attribute name
	 * with a value, or an AssetMap that has been tied to this parent map via a UUID key match.
	 * @param key the key to search for.
	 * @return Object
	 */
	public Object get(String key)
	{
		if(key == null)
			throw new NullPointerException( Log.format( m_logger, "BEER0907" ) );

		Iterator<AssetMapEntry> it = m_list.iterator();

		while(it.hasNext())
		{
			AssetMapEntry entry = it.next();
			
			if( entry.m_key.equals( key ))
				return entry.m_value;
		}

		return null;
	}
	
	/**
	 * Retrieves an item based on an index position in the map.
	 * @param idx
	 * @return
	 */
	public Object get( int idx )
	{
		AssetMapEntry entry = m_list.get(idx);
		
		return (entry != null ? entry.m_value : null); 
	}
	
	/**
	 * Removes all of the matching key value pairs from this Map.
	 */
	public Object remove(String key)
	{
		if(key == null)
			throw new NullPointerException( Log.format( m_logger, "BEER0907" ) );

		Iterator<AssetMapEntry> it = m_list.iterator();

		Object rval = null;
		while(it.hasNext())
		{
			AssetMapEntry entry = it.next();
			
			if(entry.m_key.equals(key))
			{
				rval = entry.m_value;
				it.remove();
			}
		}
		return rval;
	}

	/**
	 * Returns an Iterator of the values.
	 */
	public Iterator valueIterator()
	{
		return new ValueIterator();
	}
	
	/**
	 * Returns an iterator of the keys.
	 */
	public Iterator<String> keyIterator()
	{
		return new KeyIterator<String>();
	}
	
	/**
	 * @return Iterator over the AssetMapEntry objects contained by this AssetMap.
	 */
	public Iterator<AssetMapEntry> entryIterator()
	{
		return m_list.iterator();
	}
} // end class
