/*
 * Facility-scoped cache that reports the entity name "TrainVisitDetails" and a fixed size
 * estimate, and leaves everything else to AbstractFacilityObjectCache.
 */
package com.talbero.rail.portal.cache;

import com.talbero.argo.portal.cache.AbstractFacilityObjectCache;
import com.talbero.argo.portal.cache.ITrainVisitCache;
import com.talbero.framework.health.mbean.CacheMBeanRegistry;
import com.talbero.framework.portal.cache.IEntityCacheConfiguration;
import com.talbero.framework.util.ValueHolder;

import java.util.List;
import java.util.concurrent.ExecutorService;

import org.jetbrains.annotations.NotNull;

import rx.Scheduler;

public class TrainVisitCache extends AbstractFacilityObjectCache implements ITrainVisitCache {

    public TrainVisitCache(@NotNull List<ValueHolder> inValueHolders,
                           @NotNull IEntityCacheConfiguration inEntityCacheConfiguration,
                           @NotNull Long inFacilityGkey,
                           @NotNull Scheduler inScheduler,
                           @NotNull ExecutorService inExecutor,
                           CacheMBeanRegistry inCacheMBeanRegistry) {
        super(inValueHolders, inEntityCacheConfiguration, inScheduler, inExecutor, inFacilityGkey, inCacheMBeanRegistry);
    }

    @Override
    @NotNull
    public String getEntityName() {
        // The name differs from the class name, and the same string is the parameter key that the
        // flip-train request uses for the train visit.
        return "TrainVisitDetails";
    }

    @Override
    public long getEstimateObjectSize() {
        return ESTIMATED_OBJECT_SIZE_IN_BYTES;
    }

    private static final long ESTIMATED_OBJECT_SIZE_IN_BYTES = 3900L;

}
