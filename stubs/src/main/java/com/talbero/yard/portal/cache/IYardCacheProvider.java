// Stand-in for the platform's yard cache provider contract (bean "yardCacheProvider").
package com.talbero.yard.portal.cache;

import com.talbero.yard.cache.ICheCache;

import java.util.Optional;

/**
 * Gives the caches of a yard.
 */
public interface IYardCacheProvider {

    /**
     * @return the CHE cache of the yard; empty where it has none (and inCreate is false)
     */
    Optional<ICheCache> getCheCache(Long inYardGkey, boolean inCreate);
}
