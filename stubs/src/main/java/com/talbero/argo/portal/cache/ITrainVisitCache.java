// Stand-in for the platform's TrainVisit cache contract: the cache the platform looks up for this entity.
package com.talbero.argo.portal.cache;

/**
 * The cache of the train visit details of a scope; the rail module registers its implementation.
 */
public interface ITrainVisitCache extends IEntityObjectCache {
}
