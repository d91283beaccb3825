/*
 * Extends LinkedList so that most overridden methods lock one ReentrantReadWriteLock: queries take
 * its read lock and mutators its write lock, each calling the LinkedList code between the lock
 * call and a finally that unlocks. The iterator, listIterator and clone overrides throw
 * UnsupportedOperationException. equals, hashCode, toString and spliterator work from a toArray
 * snapshot. removeAll and retainAll share one helper that walks LinkedList's own iterator under
 * the write lock, and getLock exposes the lock so a caller can hold it across a sequence of calls.
 */
package com.ibm.wbe.utils;

import com.ibm.wbe.logger.Log;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Logger;

/**
 * A thread safe linked list
 */
public class SynchronizedLinkedList<E> extends LinkedList<E> {
    /** Logger */
    private static final Logger m_logger = Logger.getLogger(SynchronizedLinkedList.class.getName(),
            "com.ibm.wbe.utils.messages");//$NON-NLS-1$

    /** Read/Write lock */
    private ReentrantReadWriteLock m_lock;

    /**
     * Default constructor
     */
    public SynchronizedLinkedList() {
        super();

        // LinkedList's no-argument constructor adds nothing, so no overridden method runs before
        // this field is set; the lock uses the default non-fair ordering.
        m_lock = new ReentrantReadWriteLock();
    }

    /**
     * Return the lock
     * 
     * @return the lock
     */
    public ReentrantReadWriteLock getLock() {
        // Each method releases the lock when it returns, so a check-then-act such as isEmpty
        // followed by removeFirst needs the caller to hold the write lock around both. The lock is
        // reentrant, so the inner calls take it again instead of blocking. A thread holding only
        // the read lock must not call a mutator: the write lock cannot be taken while any read
        // lock is held, its own included, so that call blocks.
        return m_lock;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public E removeLast() {
        // The unlock sits in finally so the lock is released even when the inherited call throws,
        // as removeLast does with NoSuchElementException on an empty list; every locked wrapper
        // below follows the same pattern.
        m_lock.writeLock().lock();
        try {
            return super.removeLast();
        } finally {
            m_lock.writeLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addFirst(E o) {
        m_lock.writeLock().lock();
        try {
            super.addFirst(o);
        } finally {
            m_lock.writeLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public E getFirst() {
        // Read-locked methods can run in several threads at once and wait only while some thread
        // holds the write lock.
        m_lock.readLock().lock();
        try {
            return super.getFirst();
        } finally {
            m_lock.readLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public E getLast() {
        m_lock.readLock().lock();
        try {
            return super.getLast();
        } finally {
            m_lock.readLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public E removeFirst() {
        m_lock.writeLock().lock();
        try {
            return super.removeFirst();
        } finally {
            m_lock.writeLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int size() {
        m_lock.readLock().lock();
        try {
            return super.size();
        } finally {
            m_lock.readLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean add(E o) {

        m_lock.writeLock().lock();
        try {
            return super.add(o);
        } finally {
            m_lock.writeLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addLast(E o) {
        m_lock.writeLock().lock();
        try {
            super.addLast(o);
        } finally {
            m_lock.writeLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean contains(Object o) {
        m_lock.readLock().lock();
        try {
            return super.contains(o);
        } finally {
            m_lock.readLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        m_lock.writeLock().lock();
        try {
            // A write-lock holder may also take the read lock, so if the inherited code calls a
            // read-locked override, for example when the argument is this list itself, the call
            // proceeds instead of blocking.
            return super.addAll(index, c);
        } finally {
            m_lock.writeLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {
        m_lock.writeLock().lock();
        try {
            super.clear();
        } finally {
            m_lock.writeLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean remove(Object o) {
        m_lock.writeLock().lock();
        try {
            return super.remove(o);
        } finally {
            m_lock.writeLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean addAll(Collection<? extends E> c) {
        m_lock.writeLock().lock();
        try {
            // The inherited addAll(Collection) forwards to addAll(int, Collection), whose override
            // above takes the write lock a second time on the same thread, which reentrancy
            // allows.
            return super.addAll(c);
        } finally {
            m_lock.writeLock().unlock();
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void add(int index, E element) {
        m_lock.writeLock().lock();
        try {
            super.add(index, element);
        } finally {
            m_lock.writeLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public E remove(int index) {

        m_lock.writeLock().lock();
        try {
            return super.remove(index);
        } finally {
            m_lock.writeLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public E get(int index) {

        m_lock.readLock().lock();
        try {
            return super.get(index);
        } finally {
            m_lock.readLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public E set(int index, E element) {
        m_lock.writeLock().lock();
        try {
            return super.set(index, element);
        } finally {
            m_lock.writeLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int lastIndexOf(Object o) {
        m_lock.readLock().lock();
        try {
            return super.lastIndexOf(o);
        } finally {
            m_lock.readLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ListIterator<E> listIterator(int index) {
        // The message comes from Log.format with the BEER4650 key and the refused signature;
        // iterator, listIterator() and clone do the same with their own signatures.
        throw new UnsupportedOperationException(Log.format(m_logger, "BEER4650", //$NON-NLS-1$
                new Object[] { "listIterator(int)" }));//$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int indexOf(Object o) {
        m_lock.readLock().lock();
        try {
            return super.indexOf(o);
        } finally {
            m_lock.readLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public E clone() {
        throw new UnsupportedOperationException(Log.format(m_logger, "BEER4650", //$NON-NLS-1$
                new Object[] { "clone()" }));//$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object[] toArray() {
        m_lock.readLock().lock();
        try {
            return super.toArray();
        } finally {
            m_lock.readLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> T[] toArray(T[] a) {
        m_lock.readLock().lock();
        try {
            return super.toArray(a);
        } finally {
            m_lock.readLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Iterator<E> iterator() {
        // A for-each loop over this list, and any inherited method that walks iterator(), fails
        // with this exception; removeWhere walks the nodes through super.listIterator(0) while the
        // write lock is held.
        throw new UnsupportedOperationException(Log.format(m_logger, "BEER4650", //$NON-NLS-1$
                new Object[] { "iterator()" }));//$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ListIterator<E> listIterator() {
        throw new UnsupportedOperationException(Log.format(m_logger, "BEER4650", //$NON-NLS-1$
                new Object[] { "listIterator()" }));//$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<E> subList(int fromIndex, int toIndex) {
        m_lock.readLock().lock();
        try {
            return super.subList(fromIndex, toIndex);
        } finally {
            m_lock.readLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        // Compared through toArray, because the inherited equals, hashCode and toString walk
        // iterators, which this class refuses.
        return (o instanceof List) && Arrays.equals(toArray(), ((List) o).toArray());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Arrays.hashCode uses the same 31 * h + element hash formula, starting at 1, that
        // List.hashCode specifies, so an equal list of another class gets the same value; for [1,
        // 2] it is 31 * (31 * 1 + 1) + 2 = 994. The snapshot is taken under the read lock and the
        // hash is computed after the lock is released.
        return Arrays.hashCode(toArray());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Gives the same bracketed, comma-separated form as the inherited toString, e.g. "[a, b]",
        // and "[]" for an empty list.
        return Arrays.toString(toArray());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty() {
        m_lock.readLock().lock();
        try {
            return super.isEmpty();
        } finally {
            m_lock.readLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean removeAll(Collection c) {
        m_lock.writeLock().lock();
        try {
            // true removes the elements found in c: [a, b, c] with c = {b} becomes [a, c] and
            // returns true.
            return removeWhere(c, true);
        } finally {
            m_lock.writeLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean retainAll(Collection c) {
        m_lock.writeLock().lock();
        try {
            // false removes the elements not in c: the same [a, b, c] with c = {b} becomes [b]. An
            // empty list returns false without querying c.
            return removeWhere(c, false);
        } finally {
            m_lock.writeLock().unlock();
        }
    }

    /**
     * Removes the elements whose presence in c is inC, walking LinkedList's own iterator, since
     * this class refuses iterator(). The caller holds the write lock.
     */
    private boolean removeWhere(Collection c, boolean inC) {
        boolean changed = false;
        // Qualifying with super binds to LinkedList's listIterator(int); an unqualified call would
        // dispatch to the override above, which throws.
        for (Iterator<E> it = super.listIterator(0); it.hasNext(); ) {
            if (c.contains(it.next()) == inC) {
                // Removing through the iterator keeps it valid; a direct remove on the list here
                // would make the next it.next() throw ConcurrentModificationException.
                it.remove();
                changed = true;
            }
        }
        return changed;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean containsAll(Collection c) {
        m_lock.readLock().lock();
        try {
            // The inherited containsAll loops over c and calls contains for each element,
            // re-entering the read lock on this thread; an empty c gives true.
            return super.containsAll(c);
        } finally {
            m_lock.readLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public E poll() {
        m_lock.writeLock().lock();
        try {
            // Unlike removeFirst, poll returns null on an empty list instead of throwing, so a
            // null result can also mean a stored null element.
            return super.poll();
        } finally {
            m_lock.writeLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public E pollFirst() {
        m_lock.writeLock().lock();
        try {
            return super.pollFirst();
        } finally {
            m_lock.writeLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public E pollLast() {
        m_lock.writeLock().lock();
        try {
            return super.pollLast();
        } finally {
            m_lock.writeLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public E peek() {
        m_lock.readLock().lock();
        try {
            return super.peek();
        } finally {
            m_lock.readLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public E peekFirst() {
        m_lock.readLock().lock();
        try {
            return super.peekFirst();
        } finally {
            m_lock.readLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public E peekLast() {
        m_lock.readLock().lock();
        try {
            return super.peekLast();
        } finally {
            m_lock.readLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean removeLastOccurrence(Object o) {
        m_lock.writeLock().lock();
        try {
            // Scans from the tail and removes only the last element equal to o; returns false when
            // none matches.
            return super.removeLastOccurrence(o);
        } finally {
            m_lock.writeLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Spliterator<E> spliterator() {
        // Splits a snapshot taken under the read lock, so the nodes are never walked unlocked.
        return Spliterators.spliterator(toArray(), Spliterator.ORDERED);
    }
}
