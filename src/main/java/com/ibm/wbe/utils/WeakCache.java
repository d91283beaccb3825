package com.ibm.wbe.utils;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Weak cache implementation
 * 
 */
public class WeakCache<K, V> {
    /**
     * Private class for the values in the cache.
     * 
     */
    private static class ValueWrapper<K1, V1> extends WeakReference<V1> {
        /**
         * The key is kept so that poll can find and remove the map entry once the value has been
         * collected.
         */
        private K1 key;

        private long lastReferenced; // Time of the last get or put

        ValueWrapper(K1 a_key, V1 a_value, ReferenceQueue referenceQueue) {
            super(a_value, referenceQueue);
            key = a_key;
            updateLastReferenced();
        }

        /**
         * Method getLastReferenced
         * 
         * @return a long
         */
        public long getLastReferenced() {
            return lastReferenced;
        }

        /**
         * Method updateLastReferenced.
         */
        public void updateLastReferenced() {
            lastReferenced = System.currentTimeMillis();
        }

        K1 getKey() {
            return key;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            return super.toString() + "{" + key.toString() + "}"; //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Reference queue
     */
    private final ReferenceQueue<ValueWrapper<K, V>> referenceQueue = new ReferenceQueue<ValueWrapper<K, V>>();

    /**
     * Cache map
     */
    private LinkedHashMap<K, ValueWrapper<K, V>> cache = null;

    // References to the last elements in the cache
    // # range: [0; lastElementsCapacity];
    private SoftReference<V>[] stickyCache;

    private AtomicInteger stickyStreamCachePointer = new AtomicInteger(0);

    // Maximum number of elements in the cache
    // # range: [0; Int.MaxValue)
    private int capacity;

    /**
     * Largest size the cache has reached
     */
    private int maxSize;

    // Eldest elements not referenced for longer than this many milliseconds
    // are removed; disabled when not positive
    private long timeThreshold = -1;

    /**
     * Number of polls, used for the average size
     */
    private long avgctr = 0;

    /**
     * Sum of the cache sizes seen by the polls
     */
    private long avgnumber = 0;

    /**
     * Total number of collected entries removed
     */
    private long gcd = 0;

    /**
     * Number of entries removed because the cache was full
     */
    private long truncatedSize = 0;

    /**
     * Number of entries removed because they expired
     */
    private long truncatedTime = 0;

    /**
     * Creates a weak cache
     * 
     * @param cacheSize
     *            is the maximum number of elements in cache
     */
    public WeakCache(int cacheSize) {
        // Capacity of last element's cache is set by default
        this(cacheSize, cacheSize > 10 ? cacheSize / 10 : 1);
    }

    /**
     * Creates a weak cache
     * 
     * @param cacheSize
     *            is the maximum number of elements in cache
     * @param stickyCacheSize
     *            is the maximum number of last referenced elements
     */
    @SuppressWarnings("unchecked")
    public WeakCache(int cacheSize, int stickyCacheSize) {

        capacity = cacheSize;

        maxSize = 0;

        // Access order keeps the map least-recently-used first, so the eldest entry is the one
        // checked after each put.
        cache = new LinkedHashMap<K, ValueWrapper<K, V>>(cacheSize, 0.75f, true) {

            /**
             * {@inheritDoc}
             */
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, ValueWrapper<K, V>> eldest) {
                // remove the oldest entry if we grow bigger then the bounding
                // size
                boolean remove = (size() > cacheSize);

                // At most the eldest entry is dropped per put. It goes for size when the map
                // exceeds cacheSize. Otherwise it goes for age when timeThreshold is positive and
                // it was last referenced longer ago than that.
                if (remove) {
                    truncatedSize++;
                }

                if ((!remove) && (timeThreshold > 0)) {
                    // remove the oldest entry if it is more than
                    // x ms since last get...
                    ValueWrapper<K, V> value = eldest.getValue();
                    if (value != null) {
                        remove = ((System.currentTimeMillis() - eldest.getValue().getLastReferenced()) > timeThreshold);
                        if (remove) {
                            truncatedTime++;
                        }
                    }
                }
                return remove;
            }
        };

        // Soft references keep recent values softly reachable, so their weak references in the map
        // are not cleared while memory allows. The length must be at least 1, since the pointer is
        // taken modulo it. The one-argument constructor passes cacheSize / 10, or 1 when cacheSize
        // is 10 or less; 250 gives 25.
        stickyCache = new SoftReference[stickyCacheSize];

    }

    /**
     * Return a referenced object
     * 
     * @param key
     * @param updateStickyCache
     * @return an object, or null if object wasn't referenced or the reference queue was already
     *         cleared.
     */
    public V get(K key, boolean updateStickyCache) {

        // Cleans the cache
        poll();

        V result;

        synchronized (cache) {

            // We remove and add the ref to 'reorganize' it.
            ValueWrapper<K, V> weakRef = cache.remove(key);
            // Removing and re-putting moves the entry to the most recent end. An entry whose value
            // was already collected stays removed.
            result = (weakRef == null) ? null : weakRef.get();

            if (result != null) {
                cache.put(key, weakRef);
                weakRef.updateLastReferenced();
            }

        }

        // Update sticky cache
        if (result != null && updateStickyCache) {

            addToStickyCache(result);
        }

        return result;
    }

    /**
     * Add an object to the cache. Always eliminates the LRU elements to fit the desired cache size.
     * 
     * @param key
     * @param value
     */
    public void put(K key, V value) {

        // Cleans the cache
        poll();

        // Wrap the value
        ValueWrapper<K, V> newValue = new ValueWrapper<K, V>(key, value, referenceQueue);

        // Put the wrapped reference
        ValueWrapper<K, V> previousValue;

        synchronized (cache) {

            // Only a new key reaches the sticky cache. Replacing the value under an existing key
            // does not add the new value there.
            previousValue = cache.put(key, newValue);
        }

        // If no previous value was stored,
        // then we must add a soft reference to
        // the value in the sticky cache
        if (previousValue == null) {

            addToStickyCache(value);
        }

        // New size
        synchronized (cache) {
            int size = cache.size();
            if (size > maxSize) {
                maxSize = size;
            }
        }
    }

    /**
     * Add to sticky cache method
     * 
     * @param obj
     */
    private void addToStickyCache(V obj) {

        if (obj != null) {

            // The New value is added to the last invoked elements
            // floorMod keeps the slot in range once the counter wraps past Integer.MAX_VALUE.
            int ptr = Math.floorMod(stickyStreamCachePointer.getAndIncrement(), stickyCache.length);
            // Each insert writes the next slot of the ring, so only the last stickyCache.length
            // values are held.
            stickyCache[ptr] = new SoftReference<V>(obj);
        }
    }

    /**
     * Cleans the cache, releasing the references
     * 
     */
    public void poll() {

        int ctr = 0;

        ValueWrapper<K, V> toRemove;

        // Each queued wrapper holds a value the collector has cleared. Its entry is removed only
        // while it still holds that wrapper, not a newer value put under the same key since.
        while ((toRemove = (ValueWrapper<K, V>) referenceQueue.poll()) != null) {

            boolean removed;

            synchronized (cache) {

                removed = cache.remove(toRemove.getKey(), toRemove);
            }

            if (!removed) {

                continue;

            } else {

                // This caps one call at 1002 removals, and wrappers left in the queue wait for
                // later polls. Wrappers whose entry is already gone or replaced do not count toward
                // the cap.
                if (ctr > 1000) {

                    // Exit if we have too many objects to clean

                    break;

                }
                ctr++;

            }
        }

        // Every poll adds one sample for the average size that toString shows, including the poll
        // at the start of each get and put.
        synchronized (cache) {
            gcd += ctr;
            // Statistics for average
            avgctr++;
            avgnumber += cache.size();
        }

    }

    /**
     * Cache size
     * 
     * @return an int.
     */
    public int size() {
        return cache.size();
    }

    /**
     * Method remove.
     * 
     * @param key
     *            K
     * @return V
     */
    @SuppressWarnings("unused")
    public V remove(K key) {

        ValueWrapper<K, V> wrapper;

        synchronized (cache) {

            wrapper = cache.remove(key);
        }

        V result = (wrapper == null) ? null : wrapper.get();

        return result;
    }

    /**
     * Clear cache
     * 
     */
    @SuppressWarnings("unused")
    public void clear() {

        synchronized (cache) {

            cache.clear();
        }

        // Dropping the soft references as well lets the values be collected.
        for (int i = 0; i < stickyCache.length; i++) {

            stickyCache[i] = null;

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {

        // avg is the integer division of summed sizes by the number of polls. It is 0 before the
        // first poll.
        return super.toString() + "{" + cache.size() + '/' + capacity + //$NON-NLS-1$
                ", maxsize=" + maxSize + ", avg=" + (avgctr == 0 ? 0 : avgnumber / avgctr) + //$NON-NLS-1$ //$NON-NLS-2$
                ", gc_count=" + gcd + ", truncated_count=" + truncatedSize + ", expired_count=" //$NON-NLS-1$ //$NON-NLS-2$
                + truncatedTime + "}"; //$NON-NLS-1$
    }
}
