package com.ibm.wbe.model;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.logging.Logger;

/**
 * Iterator over the objects of an {@link AsObjectList}.
 *
 * @see AsObjectList
 */

public class AsIterator implements Iterator
 {
	/**
	 * Filter value meaning "return every object"; real types are 0 or more.
	 */
	protected static final int ITERATE_ALL = -1;

	/** Set list iterator. */
	protected ListIterator m_lIt = null;

	/** List to iterate on. */
	private AsObjectList m_list = null;

	/** Last object obtained. */
	private Object m_lastObject;

	/** Index in the list of the last object obtained. */
	private int m_lastIndex = -1;

	private boolean m_readOnly = false;

	private int m_objectType = ITERATE_ALL;

	private IModificationNotify m_iteratorParent = null;

	private static final Logger m_logger = Logger.getLogger(AsIterator.class.getName(), "com.ibm.wbe.model.messages");

	/**
	 * Instantiates a new AsIterator without an underlying list.
	 *
	 */
	public AsIterator()
	{
		super();
	}

	/**
	 * Instantiates a new AsIterator with the list iterator of the list object.
	 *
	 * @param objList The list to iterate on.
	 * @param whoToTell everytime the list is modified, objectModified() will be called.
	 * @param type objects of type <tt>type</tt> only will be returned. Only types are supported
	 */
	public AsIterator(final AsObjectList objList, final IModificationNotify whoToTell, final int type)
	{
		super();
		// instanceof is false for null, so a null list is rejected here with
		// IllegalArgumentException.
		if (!(objList instanceof AsObjectList))
		{
			throw new IllegalArgumentException();
		}

		setInternalIterator(objList.listIterator());
		this.m_list = objList;
		this.m_iteratorParent = whoToTell;
		this.m_objectType = type;
	}

	/**
	 * Instantiates a new AsIterator.
	 *
	 * @param objList The list to iterate on.
	 * @param whoToTell everytime the list is modified, objectModified() will be called.
	 */
	public AsIterator(final AsObjectList objList, final IModificationNotify whoToTell)
	{
		this(objList, whoToTell, ITERATE_ALL);
	}

	/**
	 * Instantiates a new AsIterator.
	 *
	 * @param objList The list to iterate on.
	 */
	public AsIterator(final AsObjectList objList)
	{
		this(objList, null, ITERATE_ALL);
	}

	/**
	 * Instantiates a new AsIterator.
	 *
	 * @param objList The list to iterate on.
	 * @param readOnly iterator
	 */
	public AsIterator(final AsObjectList objList, final boolean readOnly)
	{
		this(objList, null, ITERATE_ALL);
		setReadOnly(readOnly);
	}

	/**
	 * Sets an internal iterator.
	 *
	 * @param lIt the list iterator to be set
	 */
	private void setInternalIterator(final ListIterator lIt)
	{
		this.m_lIt = lIt;
	}

	/**
	 * Returns true if there exists an valid object in the list appropriate for getNext.
	 *
	 * @return true if its ok to call getNext, else false
	 */
	@Override
	public boolean hasNext()
	{
		if (m_lIt == null)
			return false;

		if (m_objectType == ITERATE_ALL)
			return m_lIt.hasNext();

		// With a type filter, non-matching objects are consumed while searching, and on a match
		// the cursor steps back so next() returns it. Null elements are skipped; elements that are
		// not AsGuidObject throw ClassCastException.
		while (m_lIt.hasNext())
		{
			final Object object = m_lIt.next();

			final AsGuidObject guidObj = (AsGuidObject) object;
			if (guidObj != null)
			{
				if ((guidObj instanceof AsGuidObject))
				{
					if (guidObj.getType() == m_objectType)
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
		// next() does no filtering itself, so with a type filter callers must call hasNext()
		// first.
		if ((m_lIt == null) || (!m_lIt.hasNext()))
		{
			throw new NoSuchElementException();
		}

		this.m_lastObject = m_lIt.next();
		this.m_lastIndex = m_lIt.previousIndex();

		if (m_objectType != ITERATE_ALL)
		{
			// Moves the cursor past the following non-matching objects, so it rests before the
			// next match or at the end.
			m_lIt.hasNext();
		}

		/*
		 * Return a clone when cloning is enabled. The m_lastObject holds the original object.
		 */
		return (this.m_lastObject instanceof AsObject ? (AsObject.cloneOk() ? (AsObject) ((AsObject) this.m_lastObject).clone() : (AsObject) (this.m_lastObject)) : this.m_lastObject);
	}

	/**
	 * Removes the last returned object from the list. Modification updates are distributed by
	 * means of a call to <tt>objectModified</tt>.
	 *
	 * @throws IllegalStateException if there is no internal iterator.
	 * @throws UnsupportedOperationException if the iterator is read-only.
	 *
	 * @see #next
	 */
	@Override
	public void remove()
	{
		if (m_lIt == null)
		{
			throw new IllegalStateException();
		}

		if (m_readOnly)
		{
			throw new UnsupportedOperationException();
		}

		// Removes the object last returned by next through the list, as the inner iterator is a
		// snapshot, then goes on over a new snapshot at the same position. The notification
		// carries the original object, not the clone handed out.
		m_list.remove(m_lastIndex);
		setInternalIterator(m_list.listIterator(m_lIt.nextIndex() - 1));

		if (m_iteratorParent != null)
		{
			m_iteratorParent.objectModified(IModificationNotify.ModificationType.DELETE, this.m_lastObject);
		}
	}

	protected void setReadOnly(final boolean state)
	{
		m_readOnly = state;
	}
}
