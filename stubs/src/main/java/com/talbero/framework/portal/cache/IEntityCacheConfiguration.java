// Stand-in for the platform's entity cache configuration: which entities of a scope an entity cache holds.
package com.talbero.framework.portal.cache;

import com.talbero.framework.metafields.MetafieldId;

/**
 * How an entity cache is filled.
 */
public interface IEntityCacheConfiguration {

    /**
     * @return the field of the cached entity holding the entity of the cache's scope (operator, facility); null where
     * every entity of the name belongs to the scope
     */
    MetafieldId getScopeFieldId();
}
