// Stand-in for the platform's cache manager: the named caches of this server, kept in memory.
package com.talbero.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the caches by name; a cache is made empty on its first use.
 */
public class CacheManager {

    /**
     * @return the cache of this name, made on first use
     */
    @SuppressWarnings("unchecked")
    public <K, V> ICache<K, V> getCache(String inCacheName) {
        return (ICache<K, V>) _caches.computeIfAbsent(inCacheName, inName -> new MapCache<>());
    }

    /**
     * A cache held in a concurrent map.
     */
    private static final class MapCache<K, V> implements ICache<K, V> {

        @Override
        public V get(K inKey) {
            return _values.get(inKey);
        }

        @Override
        public void put(K inKey, V inValue) {
            if (inValue == null) {
                _values.remove(inKey);
            } else {
                _values.put(inKey, inValue);
            }
        }

        private final Map<K, V> _values = new ConcurrentHashMap<>();
    }

    private final Map<String, ICache<?, ?>> _caches = new ConcurrentHashMap<>();
}
