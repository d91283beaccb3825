package com.ibm.wbe.model;

import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * List iterator over an AsObjectList, optionally restricted to one object type and
 * notifying a parent of modifications.
 *
 * @see RepObject
 */

public class AsListIterator implements ListIterator
 {
	/**
	 * -1 means no type filter.
	 */
	private static final int ITERATE_ALL = -1;

	/** Last object obtained. */
	private Object m_lastObject;

	/** Index in the list of the last object obtained. */
	private int m_lastIndex = -1;

	private int m_objectType = ITERATE_ALL;

	private IModificationNotify m_iteratorParent = null;

	/** Set list iterator. */
	private ListIterator m_lIt = null;

	/** List to iterate on. */
	private AsObjectList m_list = null;

	/**
	 * Instantiates a new AsListIterator without an underlying list.
	 */
	public AsListIterator()
	{
		super();
	}

	/**
	 * Instantiates a new AsListIterator with the list iterator of the list object.
	 *
	 * @param objList The list to iterate on.
	 * @param whoToTell everytime the list is modified, <tt>objectModified</tt> will be called.
	 * @param type objects of type <tt>type</tt> only will be returned. Only types are supported
	 */
	public AsListIterator(final AsObjectList objList, final IModificationNotify whoToTell, final int type)
	{
		super();
		// A null list fails here with IllegalStateException, unlike AsIterator, which throws
		// IllegalArgumentException.
		if (!(objList instanceof AsObjectList))
		{
			throw new IllegalStateException();
		}

		setInternalIterator(objList.listIterator());
		this.m_iteratorParent = whoToTell;
		this.m_objectType = type;
		this.m_list = objList;
	}

	/**
	 * Instantiates a new AsListIterator.
	 *
	 * @param objList The list to iterate on.
	 * @param whoToTell everytime the list is modified, <tt>objectModified</tt> will be called.
	 */
	public AsListIterator(final AsObjectList objList, final IModificationNotify whoToTell)
	{
		this(objList, whoToTell, ITERATE_ALL);
	}

	/**
	 * Instantiates a new AsListIterator.
	 *
	 * @param objList The list to iterate on.
	 */
	public AsListIterator(final AsObjectList objList)
	{
		this(objList, null, ITERATE_ALL);
	}

	/**
	 * Sets the internal list iterator.
	 *
	 * @param lit Any list iterator to set, except one from the class AsListIterator.
	 */
	public void setInternalIterator(final ListIterator lit)
	{
		// Wrapping another AsListIterator is refused.
		if (lit instanceof AsListIterator)
		{
			throw new IllegalStateException();
		}
		this.m_lIt = lit;
	}

	/**
	 * Returns the previous object according to the listIterator.
	 *
	 * @return The object
	 */
	@Override
	public Object previous()
	{
		// previous() does not filter; with a type filter, call hasPrevious() first to position the
		// cursor.
		if ((m_lIt == null) || (!m_lIt.hasPrevious()))
		{
			throw new NoSuchElementException();
		}
		this.m_lastObject = m_lIt.previous();
		this.m_lastIndex = m_lIt.nextIndex();
		// Return a clone when cloning is enabled. The m_lastObject holds the
		// original object.
		return (this.m_lastObject instanceof AsObject ? (AsObject.cloneOk() ? (AsObject) ((AsObject) this.m_lastObject).clone() : (AsObject) (this.m_lastObject)) : this.m_lastObject);
	}

	/**
	 * Returns true if there exists an object in the list appropriate for <tt>getNext</tt>.
	 *
	 * @return <tt>true</tt> iff a call to <tt>getNext</tt> is ok
	 */
	@Override
	public boolean hasNext()
	{
		if (m_lIt == null)
			return false;

		if (m_objectType == ITERATE_ALL)
			return m_lIt.hasNext();

		// The filtered search consumes non-matching objects and steps back on a match. Elements
		// must be RepObject or null; any other type throws ClassCastException.
		while (m_lIt.hasNext())
		{
			final RepObject repObj = (RepObject) m_lIt.next();
			if (repObj != null)
			{
				if ((repObj instanceof RepObject))
				{
					if (repObj.getType() == m_objectType)
					{
						m_lIt.previous();
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the next object according to the listIterator.
	 *
	 * @return the next object
	 */
	@Override
	public Object next()
	{
		// As with previous(), there is no filtering here; hasNext() positions the cursor.
		if ((m_lIt == null) || (!m_lIt.hasNext()))
		{
			throw new NoSuchElementException();
		}
		this.m_lastObject = m_lIt.next();
		this.m_lastIndex = m_lIt.previousIndex();
		// Return a clone when cloning is enabled. The m_lastObject holds the
		// original object.
		return (this.m_lastObject instanceof AsObject ? (AsObject.cloneOk() ? (AsObject) ((AsObject) this.m_lastObject).clone() : (AsObject) (this.m_lastObject)) : this.m_lastObject);

	}

	/**
	 * Returns the index of the object that a call to previous would return.
	 *
	 * @return The index.
	 */
	@Override
	public int previousIndex()
	{
		// Throws NullPointerException when the iterator was built without a list.
		if (m_lIt == null)
		{
			throw new NullPointerException();
		}
		return m_lIt.previousIndex();
	}

	/**
	 * Returns the index of the object to be returned next.
	 *
	 * @return The index.
	 */
	@Override
	public int nextIndex()
	{
		if (m_lIt == null)
		{
			throw new NullPointerException();
		}
		return m_lIt.nextIndex();
	}

	/**
	 * Returns true if there exists an object in the list appropriate for <tt>getPrevious</tt>.
	 *
	 * @return <tt>true</tt> iff a call to <tt>getPrevious</tt> is ok
	 */
	@Override
	public boolean hasPrevious()
	{
		if (m_lIt == null)
			return false;

		if (m_objectType == ITERATE_ALL)
			return m_lIt.hasPrevious();

		// Mirrors hasNext: walks backwards, and on a match steps forward again so previous()
		// returns it.
		while (m_lIt.hasPrevious())
		{
			final RepObject repObj = (RepObject) m_lIt.previous();
			if (repObj != null)
			{
				if ((repObj instanceof RepObject))
				{
					if (repObj.getType() == m_objectType)
					{
						m_lIt.next();
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Replaces the current object with the given object. Modification updates are distributed by
	 * means of a call to <tt>objectModified</tt>.
	 *
	 * @param o the new object
	 */
	@Override
	public void set(final Object o)
	{
		Object storedObj;

		// The list receives a clone of an AsObject, so later changes to the caller's object do not
		// reach it. The element replaced is the one last returned by next or previous, and the
		// inner iterator goes on over a new snapshot of the list at the same position.
		if (o instanceof AsObject)
		{
			storedObj = ((AsObject) o).clone();
			m_list.set(m_lastIndex, storedObj);
		}
		else
		{
			storedObj = o;
			m_list.set(m_lastIndex, o);
		}
		setInternalIterator(m_list.listIterator(m_lIt.nextIndex()));

		if (m_iteratorParent != null)
		{
			// Listeners get the original last object and the value actually stored.
			m_iteratorParent.objectModified(IModificationNotify.ModificationType.CHANGE, this.m_lastObject, storedObj);
		}
	}

	/**
	 * Removes the object at the current position in the list. Modification updates are
	 * distributed by means of a call to <tt>objectModified</tt>.
	 */
	@Override
	public void remove()
	{
		// Removes the object last returned by next or previous through the list, as the inner
		// iterator is a snapshot, then goes on over a new snapshot at the removed position.
		m_list.remove(m_lastIndex);
		setInternalIterator(m_list.listIterator(m_lastIndex));

		if (m_iteratorParent != null)
		{
			m_iteratorParent.objectModified(IModificationNotify.ModificationType.DELETE, this.m_lastObject);
		}
	}

	/**
	 * Adds the given object (a clone if it is an AsObject) to the list. Modification updates are
	 * distributed by means of a call to <tt>objectModified</tt>.
	 * @param o the new object
	 */
	@Override
	public void add(final Object o)
	{
		Object addedObj;

		// Adds through the list before the object next would return, and goes on over a new
		// snapshot just after the added object. An AsObject is cloned first, and the listener
		// receives that clone.
		final int index = m_lIt.nextIndex();
		if (o instanceof AsObject)
		{
			addedObj = ((AsObject) o).clone();
			m_list.add(index, (AsObject) addedObj);
		}
		else
		{
			addedObj = o;
			m_list.add(index, o);
		}
		setInternalIterator(m_list.listIterator(index + 1));

		if (m_iteratorParent != null)
		{
			m_iteratorParent.objectModified(IModificationNotify.ModificationType.ADD, addedObj);
		}

	}

}
