// Stand-in for the platform's entry to caching: the one cache manager of this server.
package com.talbero.cache;

/**
 * Gives the cache manager.
 */
public class Caching {

    private Caching() {
    }

    public static CacheManager getCacheManager() {
        return CACHE_MANAGER;
    }

    private static final CacheManager CACHE_MANAGER = new CacheManager();
}
