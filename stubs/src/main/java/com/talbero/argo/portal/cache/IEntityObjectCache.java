// Stand-in for the platform's entity cache contract: the value holders of one entity name in one scope, by primary key.
package com.talbero.argo.portal.cache;

import com.talbero.framework.util.ValueHolder;

import java.io.Serializable;
import java.util.List;
import java.util.Optional;

/**
 * A cache of the entities of one name in one scope.
 */
public interface IEntityObjectCache {

    String getEntityName();

    /**
     * @return the cached values of the entity of the key; empty where it is not in the cache
     */
    Optional<ValueHolder> get(Serializable inPrimaryKey);

    List<ValueHolder> getAll();

    /**
     * @return the estimated memory the cached values take, in bytes
     */
    long getEstimatedSizeInBytes();

    /**
     * Fills the cache anew from the entity store.
     */
    void refresh();
}
