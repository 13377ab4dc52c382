/*
 * Facility-scoped object cache whose entity name is "RailcarVisit". It takes all other behaviour
 * from AbstractFacilityObjectCache and only supplies that name and a fixed size estimate per
 * cached object.
 */
package com.talbero.rail.portal.cache;

import com.talbero.argo.portal.cache.AbstractFacilityObjectCache;
import com.talbero.argo.portal.cache.IRailcarVisitCache;
import com.talbero.framework.health.mbean.CacheMBeanRegistry;
import com.talbero.framework.portal.cache.IEntityCacheConfiguration;
import com.talbero.framework.util.ValueHolder;

import java.util.List;
import java.util.concurrent.ExecutorService;

import org.jetbrains.annotations.NotNull;

import rx.Scheduler;

public class RailcarVisitCache extends AbstractFacilityObjectCache implements IRailcarVisitCache {

    /**
     * The facility gkey arrives as the third argument but is passed fifth to the super
     * constructor, after scheduler and executor, so the two argument orders must not be confused
     * when calling either.
     */
    public RailcarVisitCache(@NotNull List<ValueHolder> inValueHolders,
                             @NotNull IEntityCacheConfiguration inEntityCacheConfiguration,
                             @NotNull Long inFacilityGkey,
                             @NotNull Scheduler inScheduler,
                             @NotNull ExecutorService inExecutor,
                             @NotNull CacheMBeanRegistry inCacheMBeanRegistry) {
        super(inValueHolders, inEntityCacheConfiguration, inScheduler, inExecutor, inFacilityGkey, inCacheMBeanRegistry);
    }

    @Override
    @NotNull
    public String getEntityName() {
        return "RailcarVisit";
    }

    @Override
    public long getEstimateObjectSize() {
        return ESTIMATED_OBJECT_SIZE_IN_BYTES;
    }

    private static final long ESTIMATED_OBJECT_SIZE_IN_BYTES = 3900L;

}
