// Stand-in for the platform's Railcar cache contract: the cache the platform looks up for this entity.
package com.talbero.argo.portal.cache;

/**
 * The cache of the Railcar entities of a scope; the rail module registers its implementation.
 */
public interface IRailcarCache extends IEntityObjectCache {
}
