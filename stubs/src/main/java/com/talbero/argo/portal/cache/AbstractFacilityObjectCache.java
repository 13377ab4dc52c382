// Stand-in for the platform's facility-scoped entity cache base: the entities of one facility.
package com.talbero.argo.portal.cache;

import com.talbero.framework.health.mbean.CacheMBeanRegistry;
import com.talbero.framework.portal.cache.IEntityCacheConfiguration;
import com.talbero.framework.util.ValueHolder;

import java.util.List;
import java.util.concurrent.ExecutorService;

import rx.Scheduler;

/**
 * An entity cache whose scope is a facility: its key is the scope key.
 */
public abstract class AbstractFacilityObjectCache extends AbstractEntityObjectCache {

    protected AbstractFacilityObjectCache(List<ValueHolder> inValueHolders, IEntityCacheConfiguration inConfiguration,
                                       Scheduler inScheduler, ExecutorService inExecutor, Long inFacilityGkey,
                                       CacheMBeanRegistry inCacheMBeanRegistry) {
        super(inValueHolders, inConfiguration, inScheduler, inExecutor, inFacilityGkey, inCacheMBeanRegistry);
    }
}
