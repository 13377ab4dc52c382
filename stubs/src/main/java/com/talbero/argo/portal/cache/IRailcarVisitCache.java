// Stand-in for the platform's RailcarVisit cache contract: the cache the platform looks up for this entity.
package com.talbero.argo.portal.cache;

/**
 * The cache of the RailcarVisit entities of a scope; the rail module registers its implementation.
 */
public interface IRailcarVisitCache extends IEntityObjectCache {
}
