package com.ibm.wbe.utils;

import com.ibm.wbe.logger.Log;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.RandomAccess;
import java.util.logging.Logger;

/**
 * This is a fixed-capacity circular list. Elements are added and removed only at the two ends, it
 * holds one fewer element than the array length, and adds return false when full instead of
 * growing. Separate locks guard each end; changes at the front also take the back lock so that the
 * two ends are never changed at once.
 */
public class RingList
	implements List, RandomAccess
{
	/**
	 * Class logger
	 */
	private static final Logger m_logger = Logger.getLogger(RingList.class.getName(), MessageConstants.BUNDLES_CLASS_NAME);
    
	/**
	 * This iterator is read-only apart from set. next only checks that the last end is unchanged,
	 * and previous only checks the first end.
	 */
	private class RingListIterator
		implements ListIterator
	{
		/**
		 * Postcondition: (m_iBegin != m_ringList.m_iFirst) iff this iterator becomes stale.
		 */
		private int m_iBegin;
		
		/**
		 * Postcondition: (m_iEnd != m_ringList.m_iLast) iff this iterator becomes stale.
		 */
		private int m_iEnd;
		
		/**
		 * Backing-array index of the element most recently returned,
		 * or -1 if no element has been returned yet.
		 */
		private int m_iRecent;
		
		/**
		 * Backing-array index of the element next would return (the cursor of both directions),
		 * or -1 before the first next or previous of listIterator().
		 */
		private int m_iCursor;
		
		private RingList m_ringList;
		
		RingListIterator (RingList a_ringList)
		{
			// A start of -1 makes next begin at the first element and previous at the last.
			this (a_ringList, -1);
		}
		
		RingListIterator (RingList a_ringList, int a_iStart)
		{
			m_iBegin = a_ringList.m_iFirst;
			m_iEnd = a_ringList.m_iLast;
			m_iRecent = -1;
			m_iCursor = a_iStart;
			
			m_ringList = a_ringList;
		}
		
		private int absNextIndex ()
		{
			int iNext;
			
			iNext = (m_iCursor >= 0) ? m_iCursor : m_iBegin;
			
			if (iNext == m_iEnd)
			{
				return -1;
			}
			else
			{
				return iNext;
			}
		}
		
		private int absPreviousIndex ()
		{
			int iPrev;
			
			// Without a cursor, backward traversal starts from the insertion pointer, i.e. the last
			// element.
			iPrev = (m_iCursor >= 0) ? m_iCursor : m_iEnd;
			
			if (iPrev == m_iBegin)
			{
				return -1;
			}
			else
			{
				if (--iPrev < 0)
				{
					iPrev += m_ringList.m_array.length;
				}
				
				return iPrev;
			}
		}
		
		public void add (Object a_obj)
		{
			throw (new UnsupportedOperationException (Log.format (m_logger,  MessageConstants.BEER4650E, new Object[] { "add" } )));
		}
		
		public boolean hasNext ()
		{
			return absNextIndex() >= 0;
		}
		
		public boolean hasPrevious ()
		{
			return absPreviousIndex() >= 0;
		}
		
		public Object next ()
		{
			if (m_iEnd != m_ringList.m_iLast)
			{
				throw (new ConcurrentModificationException (Log.format (m_logger,  MessageConstants.BEER4664E)));
			}
			
			m_iRecent = absNextIndex();
			
			if (m_iRecent < 0)
			{
				throw (new NoSuchElementException (Log.format (m_logger,  MessageConstants.BEER4642E)));
			}
			
			m_iCursor = m_iRecent + 1;
			
			// Wraps once. With length 10, a recent index of 9 gives a cursor of 0.
			if (m_iCursor >= m_ringList.m_array.length)
			{
				m_iCursor -= m_ringList.m_array.length;
			}
			
			return m_ringList.m_array[m_iRecent];
		}
		
		public int nextIndex ()
		{
			int iNext;
			
			iNext = absNextIndex();
			
			if (iNext < 0)
			{
				// At the end the index is size(), as ListIterator requires.
				return m_ringList.size();
			}
			else
			{
				return m_ringList.relIndex (iNext);
			}
		}
		
		public Object previous ()
		{
			if (m_iBegin != m_ringList.m_iFirst)
			{
				throw (new ConcurrentModificationException (Log.format (m_logger,  MessageConstants.BEER4664E)));
			}
			
			m_iRecent = absPreviousIndex();
			
			if (m_iRecent < 0)
			{
				throw (new NoSuchElementException (Log.format (m_logger,  MessageConstants.BEER4642E)));
			}
			
			m_iCursor = m_iRecent;
			return m_ringList.m_array[m_iRecent];
		}
		
		public int previousIndex ()
		{
			int iPrev;
			
			iPrev = absPreviousIndex();
			
			if (iPrev < 0)
			{
				return -1;
			}
			else
			{
				return m_ringList.relIndex (iPrev);
			}
		}
		
		public void remove ()
		{
			throw (new UnsupportedOperationException (Log.format (m_logger,  MessageConstants.BEER4650E, new Object[] { "remove" } )));
		}
		
		public void set (Object a_obj)
		{
			// This throws ArrayIndexOutOfBoundsException if neither next nor previous has been
			// called, because m_iRecent is -1 then.
			m_ringList.m_array[m_iRecent] = a_obj;
		}
	}
	
	/**
	 * Backing array; one slot always stays free to tell a full ring from an empty one.
	 */
	private Object[] m_array;
	
	/**
	 * postcondition: (m_iFirst == m_iLast) iff this list is empty
	 * postcondition: (0 <= m_iFirst < m_array.length)
	 */
	private int m_iFirst;
	
	/**
	 * Insertion pointer.
	 */
	private int m_iLast;
	
	/**
	 * Guards changes at the "first" end of this list.
	 */
	private Object m_syncFirst = new Object();
	
	/**
	 * Guards changes at the "last" end of this list.
	 */
	private Object m_syncLast = new Object();
	
	/**
	 * Translate mathematic index in the this ring list to an index
	 * in the backing array.
	 * precondition: (0 <= a_i <= (m_iLast - m_iFirst))
	 *               { i can designate an insertion point as well. }
	 * postcondition: (0 <= ret_i < m_array.length)
	 */
	private int absIndex (int a_i)
	{
		a_i += m_iFirst;
		
		if (a_i >= m_array.length)
		{
			a_i -= m_array.length;
		}
		
		return a_i;
	}
	
	/**
	 * Identical to addLast(Object)
	 */
	public boolean add (Object a_obj)
	{
		return addLast (a_obj);
	}
	
	public void add (int a_iRel, Object a_obj)
	{
		throw (new UnsupportedOperationException (Log.format (m_logger,  MessageConstants.BEER4650E, new Object[] { "add" } )));
	}
	
	public boolean addAll (Collection a_collection)
	{
		Iterator it;
		
		it = a_collection.iterator();
		
		while (it.hasNext())
		{
			// This stops at the first element rejected by a full ring; the elements already added
			// stay.
			if (!add (it.next()))
			{
				return false;
			}
		}
		
		return true;
	}
	
	public boolean addAll (int a_iRel, Collection a_collection)
	{
		throw (new UnsupportedOperationException (Log.format (m_logger,  MessageConstants.BEER4650E, new Object[] { "addAll" } )));
	}
	
	public boolean addFirst (Object a_obj)
	{
		int iThis;
		
		synchronized (m_syncFirst)
		{
			synchronized (m_syncLast)
			{
				// Steps back one slot with wrap-around: with length 10, a first index of 0 becomes 9.
				iThis = m_iFirst - 1;
				
				if (iThis < 0)
				{
					iThis += m_array.length;
				}
				
				// Reaching m_iLast would use the spare slot and make the ring look empty, so the add
				// is refused.
				if (iThis == m_iLast)
				{
					return false;
				}
				else
				{
					
					// The element is stored before m_iFirst is moved, so it never counts as present
					// before it is written.
					m_array[iThis] = a_obj;
					m_iFirst = iThis;
					return true;
				}
			}
		}
	}
	
	public boolean addLast (Object a_obj)
	{
		int iThis;
		
		synchronized (m_syncLast)
		{
			// m_iLast points one past the last element, so the new element goes into the current
			// slot and the pointer then advances.
			iThis = m_iLast + 1;
			
			if (iThis >= m_array.length)
			{
				iThis -= m_array.length;
			}
			
			// Full when the advanced pointer would meet m_iFirst.
			if (iThis == m_iFirst)
			{
				return false;
			}
			else
			{
				
				m_array[m_iLast] = a_obj;
				m_iLast = iThis;
				return true;
			}
		}
	}
	
	/**
	 * This operation is as atomic as the JVM implements it.
	 */
	public void clear ()
	{
		// Both locks are always taken first-then-last, here and elsewhere, so the nested locking
		// cannot deadlock.
		synchronized (m_syncFirst)
		{
			synchronized (m_syncLast)
			{
				m_iFirst = m_iLast = 0;
			}
		}
	}
	
	public Object clone ()
	{
		RingList ringList;
		
		// The clone gets this ring's capacity, not just room for its elements.
		ringList = new RingList (m_array.length);
		ringList.addAll (this);
		return ringList;
	}
	
	public boolean contains (Object a_obj)
	{
		return indexOf (a_obj) >= 0;
	}
	
	public boolean containsAll (Collection a_collection)
	{
		for (Iterator it = a_collection.iterator(); it.hasNext();)
		{
			if (!(contains (it.next())))
			{
				return false;
			}
		}
		
		return true;
	}
	
	public void ensureCapacity (int a_minCapacity)
	{
		// This only grows the ring; smaller requests are ignored. The contents are re-based to
		// index 0.
		if (a_minCapacity > m_array.length)
		{
			synchronized (m_syncFirst)
			{
				synchronized (m_syncLast)
				{
					set ((Collection)this, a_minCapacity);
				}
			}
		}
	}
	
	public Object get (int a_iRel)
	{
		// There is no range check; absIndex's precondition applies.
		return m_array[absIndex (a_iRel)];
	}
	
	public int getCapacity ()
	{
		return m_array.length;
	}
	
	public Object getFirst ()
	{
		Object element;
		
		element = null;
		
		synchronized (m_syncFirst)
		{
			
			if (m_iFirst != m_iLast)
			{
				element = m_array[m_iFirst];
			}
		}
		
		return element;
	}
	
	public Object getLast ()
	{
		Object element;
		
		element = null;
		
		synchronized (m_syncLast)
		{
			
			if (m_iFirst != m_iLast)
			{
				// m_iLast is one past the last element; at 0 it wraps to the end of the array.
				element = m_array[(m_iLast == 0 ? m_array.length : m_iLast) - 1];
			}
		}
		
		return element;
	}

	public int indexOf (Object a_obj)
	{
		int iRing;
		int zRing;
		
		synchronized (m_syncFirst)
		{
			synchronized (m_syncLast)
			{
				// Both locks are held so the size and the slots cannot shift during the scan.
				zRing = size();
				
				if (a_obj == null)
				{
					for (iRing = 0; iRing < zRing; iRing++)
					{
						if (m_array[absIndex (iRing)] == null)
						{
							return iRing;
						}
					}
					
					return -1;
				}
				else
				{
					for (iRing = 0; iRing < zRing; iRing++)
					{
						if (a_obj.equals (m_array[absIndex (iRing)]))
						{
							return iRing;
						}
					}
					
					return -1;
				}
			}
		}
	}
	
	public boolean isEmpty ()
	{
		return m_iFirst == m_iLast;
	}
	
	/**
	 * Mechanically, this is truly read-only.  No element of this
	 * list may be removed through this iterator.
	 */
	public Iterator iterator ()
	{
		return listIterator();
	}
	
	public int lastIndexOf (Object a_obj)
	{
		int iRing;
		
		synchronized (m_syncFirst)
		{
			synchronized (m_syncLast)
			{
				if (a_obj == null)
				{
					for (iRing = size(); iRing-- > 0;)
					{
						if (m_array[absIndex (iRing)] == null)
						{
							return iRing;
						}
					}
					
					return -1;
				}
				else
				{
					for (iRing = size(); iRing-- > 0;)
					{
						if (a_obj.equals (m_array[absIndex (iRing)]))
						{
							return iRing;
						}
					}
					
					return -1;
				}
			}
		}
	}
	
	public ListIterator listIterator ()
	{
		return new RingListIterator (this);
	}
	
	public ListIterator listIterator (int a_iRel)
	{
		// The cursor sits before element a_iRel, so next() yields it and previous() yields element
		// a_iRel - 1.
		return new RingListIterator (this, absIndex (a_iRel));
	}
	
	private Object[] newArray (int a_minCapacity)
	{
		// A minimum of 2 leaves room for one element plus the spare slot.
		return new Object[Math.max (a_minCapacity, 2)];
	}
	
	/**
	 * Translate index in backing array into a mathematic
	 * index in the this ring list.
	 * precondition: (0 <= a_iAbs < m_array.length)
	 */
	private int relIndex (int a_iAbs)
	{
		// Example: first 7, length 10, abs 2 gives 5.
		a_iAbs -= m_iFirst;
		
		if (a_iAbs < 0)
		{
			a_iAbs += m_array.length;
		}
		
		return a_iAbs;
	}
	
	public Object removeFirst ()
	{
		Object element;
		
		element = null;
		
		synchronized (m_syncFirst)
		{
			synchronized (m_syncLast)
			{
				
				if (m_iFirst != m_iLast)
				{
					element = m_array[m_iFirst];
					// The slot is cleared so the removed object is not kept reachable.
					m_array[m_iFirst] = null;
					
					if (++m_iFirst >= m_array.length)
					{
						m_iFirst -= m_array.length;
					}
				}
			}
		}
		
		return element;
	}
	
	public Object removeLast ()
	{
		Object element;
		
		element = null;
		
		synchronized (m_syncLast)
		{
			
			if (m_iFirst != m_iLast)
			{
				// The pointer moves back first because it sits one past the last element.
				if (--m_iLast < 0)
				{
					m_iLast += m_array.length;
				}
				
				element = m_array[m_iLast];
				m_array[m_iLast] = null;
			}
		}
		
		return element;
	}
	
	public Object remove (int a_iRel)
	{
		throw (new UnsupportedOperationException (Log.format (m_logger,  MessageConstants.BEER4650E, new Object[] { "remove" } )));
	}
	
	public boolean remove (Object a_obj)
	{
		throw (new UnsupportedOperationException (Log.format (m_logger,  MessageConstants.BEER4650E, new Object[] { "remove" } )));
	}
	
	public boolean removeAll (Collection a_collection)
	{
		throw (new UnsupportedOperationException (Log.format (m_logger,  MessageConstants.BEER4650E, new Object[] { "removeAll" } )));
	}
	
	public boolean retainAll (Collection a_collection)
	{
		throw (new UnsupportedOperationException (Log.format (m_logger,  MessageConstants.BEER4650E, new Object[] { "retainAll" } )));
	}
	
	public Object set (int a_iRel, Object a_newElement)
	{
		int iThis;
		Object old;
		
		iThis = absIndex (a_iRel);
		old = m_array[iThis];
		m_array[iThis] = a_newElement;
		return old;
	}
	
	private void set (Collection a_collection)
	{
		set (a_collection, a_collection.size());
	}
	
	private void set (Collection a_collection, int a_minCapacity)
	{
		Iterator it;
		Object[] array;
		int i;
		
		// one extra slot keeps the insertion pointer inside the array
		array = newArray (Math.max (a_collection.size() + 1, a_minCapacity));
		i = 0;
		
		for (it = a_collection.iterator(); it.hasNext();)
		{
			array[i++] = it.next();
			
			// This fires only if the iterator yields more than size() elements.
			if (i >= array.length)
			{
				break;
			}
		}
		
		// This must run before m_iFirst and m_array change: when the collection is this list,
		// size() is still computed from the old indices.
		m_iLast = a_collection.size();
		m_iFirst = 0;
		m_array = array;
	}
	
	public int size ()
	{
		int size;
		
		// Example: first 8, last 3, length 10 gives -5 + 10 = 5.
		size = m_iLast - m_iFirst;
		
		if (size < 0)
		{
			size += m_array.length;
		}
		
		return size;
	}
	
	public List subList (int a_iRelFrom, int a_iRelTo)
	{
		ArrayList sublist;
		
		sublist = new ArrayList (a_iRelTo - a_iRelFrom);
		
		synchronized (m_syncFirst)
		{
			synchronized (m_syncLast)
			{
				for (int iRel = a_iRelFrom; iRel < a_iRelTo; iRel++)
				{
					sublist.add (get (iRel));
				}
			}
		}
		
		return sublist;
	}
	
	public Object[] toArray ()
	{
		return toArray (new Object[size()]);
	}
	
	public Object[] toArray (Object[] a_array)
	{
		Object[] array;
		Iterator it;
		int i;
		int z;
		
		z = size();
		// If the array is too small, a new one is made with the same component type.
		array = (a_array.length < z) ? (Object[])Array.newInstance (a_array.getClass().getComponentType(), z) : a_array;
		i = 0;
		
		for (it = iterator(); it.hasNext() && (i < array.length);)
		{
			array[i++] = it.next();
		}
		
		if (array.length > i)
		{
			// As List.toArray specifies, a null marks the end when the array is longer than the
			// contents.
			array[i] = null;
		}
		
		return array;
	}
	
	/**
	 * This operation is as atomic as the JVM implements it.
	 */
	public void trimToSize ()
	{
		synchronized (m_syncFirst)
		{
			synchronized (m_syncLast)
			{
				// Capacity becomes size + 1, with a minimum of 2.
				set ((Collection)this);
			}
		}
	}
	
	public RingList ()
	{
		// An array of 10 holds 9 elements.
		this (10);
	}
	
	public RingList (Collection a_collection)
	{
		set (a_collection);
	}
	
	public RingList (int a_initialCapacity)
	{
		// The argument is the array length, so one fewer element fits.
		this.m_array = newArray (a_initialCapacity);
		this.m_iFirst = this.m_iLast = 0;
	}
	
	public static void main (String[] args)
	{
		final int TEST_LOOPS = 10;
		final int TEST_CAPACITY = 10;
		
		String element;
		int iElement;
		int iLoop;
		RingList ringList;
		Iterator it;
		ListIterator itl;
		
		ringList = new RingList (TEST_CAPACITY);
		
		// Fills until full; addFirst makes iteration order the reverse of insertion.
		while (ringList.addFirst (String.valueOf (ringList.size())))
		{
		}
		
		it = ringList.iterator();
		
		while (it.hasNext())
		{
			element = (String)it.next();
			System.out.println (element + "/" + String.valueOf (ringList.size()));
		}
		
		itl = ringList.listIterator();
		
		while (itl.hasPrevious())
		{
			element = (String)itl.previous();
			System.out.println (element + "/" + String.valueOf (ringList.size()));
		}
		
		ringList.ensureCapacity (20);
		
		for (iLoop = TEST_LOOPS; iLoop-- > 0;)
		{
			for (iElement = TEST_CAPACITY / 2; iElement-- > 0;)
			{
				element = (String)ringList.removeFirst();
				System.out.println (element + "/" + String.valueOf (ringList.size()));
			}
			
			while (ringList.add (String.valueOf (ringList.size())))
			{
			}
		}
		
		while ((element = (String)ringList.removeLast()) != null)
		{
			System.out.println (element + "/" + String.valueOf (ringList.size()));
		}
	}
}
