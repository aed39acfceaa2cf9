/*
 * Caches values by repository item behind a common put/get API, and tells a listener once the
 * entry count reaches that listener's threshold. put delegates storage to doPut and then compares
 * size() against the threshold. createCache returns either a new soft-reference cache keyed by
 * item UUID or one shared no-op cache that stores nothing. Until setAddListener is called, the
 * listener is a no-op whose threshold is Integer.MAX_VALUE.
 */
package com.ibm.team.apt.internal.service.resource;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

public abstract class StoreCache<K extends IItemHandle, V> {

    /**
     * Called back from put after every insert that leaves size() at or above the threshold, not
     * just the first one; with a threshold of 3, the third and fourth puts both fire unless
     * entries were dropped in between.
     */
    public interface AddCountListener {

        static class NoOpListener implements AddCountListener {

            static final NoOpListener INSTANCE = new NoOpListener();
            
            @Override
            public void addCountReached() {
            }

            @Override
            public int triggerCountThreshold() {
                // With this threshold, put's size check in effect never fires for the default
                // listener.
                return Integer.MAX_VALUE;
            }
            
        }

        void addCountReached();

        int triggerCountThreshold();
    }

    protected AddCountListener fListeners;

    protected StoreCache() {
        fListeners = AddCountListener.NoOpListener.INSTANCE;
    }

    public void put(K key, V value) {
        doPut(key, value);

        // Checked after doPut so the new entry is counted; since the base size() returns 0, only
        // subclasses that override size can trigger it.
        if (size() >= fListeners.triggerCountThreshold()) {
            fListeners.addCountReached();
        }
    }

    public void clear() {
        // no-op
    }

    public abstract V get(K key);

    public int size() {
        return 0;
    }

    public void setAddListener(AddCountListener listener) {
        fListeners = listener;
    }

    /**
     * Restores the shared no-op listener rather than null, so put can still call the listener
     * without a null check.
     */
    public void removeAddListener() {
        fListeners = AddCountListener.NoOpListener.INSTANCE;
    }

    protected abstract void doPut(K key, V value);


    /**
     * When cache is false, every caller gets the same raw NoOpCache instance, whatever its type
     * arguments.
     */
    public static <K extends IItemHandle, V> StoreCache<K, V> createCache(boolean cache) {
        return cache ? new SoftCache<K, V>() : NoOpCache.INSTANCE;
    }


    private static class NoOpCache<K extends IItemHandle, V> extends StoreCache<K, V> {

        private static final NoOpCache INSTANCE = new NoOpCache();

        @Override
        public void doPut(K key, V value) {
            // no op
        }

        @Override
        public V get(K key) {
            return null;
        }

        /**
         * Ignored, so the no-op cache keeps the no-op listener.
         */
        @Override
        public void setAddListener(AddCountListener listener) {
            // no op
        }
    }

    private static class SoftCache<K extends IItemHandle, V> extends StoreCache<K, V> {

        /**
         * Keyed by item UUID, so two handles with the same item id share one entry and a later put
         * replaces the earlier one.
         */
        private final ConcurrentHashMap<UUID, CacheValue> fMap;

        private final ReferenceQueue<CacheValue> fReferenceQueue;

        SoftCache() {
            fMap = new ConcurrentHashMap<UUID, CacheValue>();
            fReferenceQueue = new ReferenceQueue<CacheValue>();
        }

        @Override
        public void doPut(K key, V value) {
            // Drains collected references before inserting, so size() in put counts only entries
            // still held in the map.
            cleanup();
            // The UUID is stored in the reference too, so cleanup can find the map entry after the
            // value itself has been cleared.
            fMap.put(key.getItemId(), new CacheValue(key.getItemId(), value, fReferenceQueue));
        }

        @SuppressWarnings("unchecked")
        @Override
        public V get(K key) {
            CacheValue reference = fMap.get(key.getItemId());
            V value = null;
            if (reference != null) {
                value = (V) reference.get();
                // A null referent means the garbage collector has cleared the soft reference.
                if (value == null) { // reference is stale
                    fMap.remove(key.getItemId()); // remove it
                }
            }
            return value;
        }


        @Override
        public int size() {
            return fMap.size();
        }

        @Override
        public void clear() {
            fMap.clear();
        }

        /**
         * Removes the map entry for each reference the collector has queued; it runs only from
         * doPut.
         */
        private void cleanup() {
            CacheValue value = null;
            while ((value = (CacheValue) fReferenceQueue.poll()) != null) {
                // Value has been garbage collected, so remove it from our
                // hash table.
                fMap.remove(value.getKey());
            }
        }
    }

    /**
     * Soft reference that carries its map key, registered on the cache's queue when it is created.
     */
    private static class CacheValue extends SoftReference {

        private final UUID fKey;

        @SuppressWarnings("unchecked")
        public CacheValue(UUID key, Object value, ReferenceQueue referenceQueue) {
            super(value, referenceQueue);
            fKey = key;
        }

        public UUID getKey() {
            return fKey;
        }
    }
}
