// Stand-in for the platform's operator-scoped entity cache base: the entities of one operator.
package com.talbero.argo.portal.cache;

import com.talbero.framework.health.mbean.CacheMBeanRegistry;
import com.talbero.framework.portal.cache.IEntityCacheConfiguration;
import com.talbero.framework.util.ValueHolder;

import java.util.List;
import java.util.concurrent.ExecutorService;

import rx.Scheduler;

/**
 * An entity cache whose scope is an operator: its key is the scope key.
 */
public abstract class AbstractOperatorObjectCache extends AbstractEntityObjectCache {

    protected AbstractOperatorObjectCache(List<ValueHolder> inValueHolders, IEntityCacheConfiguration inConfiguration,
                                       Scheduler inScheduler, ExecutorService inExecutor, Long inOperatorGkey,
                                       CacheMBeanRegistry inCacheMBeanRegistry) {
        super(inValueHolders, inConfiguration, inScheduler, inExecutor, inOperatorGkey, inCacheMBeanRegistry);
    }
}
