/*
 * Extends the oswego concurrent LinkedQueue with a front insert, a bulk put, clear, a snapshot
 * list and an item count. The count is an AtomicInteger kept beside the linked nodes; each method
 * that adds or removes a node adjusts it after the inherited call succeeds. putHead and clear lock
 * putLock_, head_ and last_ in that order.
 */
package com.ibm.wbe.utils;

import EDU.oswego.cs.dl.util.concurrent.LinkedNode;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

public class LinkedQueue extends EDU.oswego.cs.dl.util.concurrent.LinkedQueue {

    /**
     * Item count; size() reads it instead of walking the nodes.
     */
    AtomicInteger m_size = null;

    public LinkedQueue() {
        super();
        m_size = new AtomicInteger();
    }

    public void putHead(Object object) {
        insertFront(object);
        m_size.incrementAndGet();
    }

    public void put(Object object) throws InterruptedException {
        super.put(object);
        m_size.incrementAndGet();
    }

    /**
     * Holds putLock_ for the whole batch; each element still goes through put, so the count rises
     * by one per element.
     */
    public void putAll(Collection c) throws InterruptedException {
        synchronized (putLock_) {
            Iterator it = c.iterator();
            while (it.hasNext()) {
                put(it.next());
            }
        }
    }

    public boolean offer(Object object, long timeout) throws InterruptedException {
        boolean rval = super.offer(object, timeout);
        if (rval) {
            m_size.incrementAndGet();
        }
        return rval;
    }

    public Object take() throws InterruptedException {
        Object o = super.take();
        m_size.decrementAndGet();
        return o;
    }

    public Object poll(long timeout) throws InterruptedException {
        Object obj = super.poll(timeout);
        if (obj != null) {
            m_size.decrementAndGet();
        }
        return obj;
    }

    public int size() {
        return m_size.get();
    }

    /**
     * Swaps in a fresh empty head node so that head and last are the same node, then zeroes the
     * count after releasing the locks.
     */
    public void clear() {
        synchronized (putLock_) { // clear is not linearizable with other methods.
            synchronized (head_) {
                synchronized (last_) {
                    head_ = new LinkedNode(null);
                    last_ = head_;
                }
            }
        }
        m_size.set(0);
    }

    /**
     * Snapshot in queue order; nodes whose value is null, such as the head node, are skipped.
     */
    public LinkedList toLinkedList() {
        LinkedList list;
        synchronized (putLock_) {
            synchronized (head_) {
                list = new LinkedList();
                for (LinkedNode p = head_; p != null; p = p.next) {
                    if (p.value != null)
                        list.addLast(p.value);
                }
            }
        }
        return list;
    }

    public Object[] toArray() {
        return (toLinkedList().toArray());
    }

    /**
     * Places the new node directly behind head_, making it the next item taken. If it has no
     * successor, the queue was empty and last_ must point at it. A waiting taker is woken under
     * putLock_.
     */
    protected void insertFront(Object x) {
        synchronized (putLock_) {

            LinkedNode p = new LinkedNode(x);
            synchronized (head_) {
                p.next = head_.next;
                head_.next = p;
                synchronized (last_) {
                    if (p.next == null)
                        last_ = p;
                }
            }
            if (waitingForTake_ > 0)
                putLock_.notify();
        }
    }
}
