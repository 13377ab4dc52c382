/*
 * Operator-scoped object cache whose entity name is "Railcar". It adds only that name and a fixed
 * per-object size estimate to the inherited cache behaviour, and its constructor forwards every
 * argument unchanged to AbstractOperatorObjectCache.
 */
package com.talbero.rail.portal.cache;

import com.talbero.argo.portal.cache.AbstractOperatorObjectCache;
import com.talbero.argo.portal.cache.IRailcarCache;
import com.talbero.framework.health.mbean.CacheMBeanRegistry;
import com.talbero.framework.portal.cache.IEntityCacheConfiguration;
import com.talbero.framework.util.ValueHolder;

import java.util.List;
import java.util.concurrent.ExecutorService;

import org.jetbrains.annotations.NotNull;

import rx.Scheduler;

public class RailcarCache extends AbstractOperatorObjectCache implements IRailcarCache {

    /**
     * The operator gkey is the fifth argument both here and in the super constructor call.
     */
    public RailcarCache(@NotNull List<ValueHolder> inValueHolders,
                        @NotNull IEntityCacheConfiguration inEntityCacheConfiguration,
                        @NotNull Scheduler inScheduler,
                        @NotNull ExecutorService inExecutor,
                        @NotNull Long inOperatorGkey,
                        @NotNull CacheMBeanRegistry inCacheMBeanRegistry) {
        super(inValueHolders, inEntityCacheConfiguration, inScheduler, inExecutor, inOperatorGkey, inCacheMBeanRegistry);
    }

    @Override
    @NotNull
    public String getEntityName() {
        return "Railcar";
    }

    @Override
    public long getEstimateObjectSize() {
        // Every cached railcar is reported at the same 3900-byte estimate, whatever it actually
        // holds.
        return ESTIMATED_OBJECT_SIZE_IN_BYTES;
    }

    private static final long ESTIMATED_OBJECT_SIZE_IN_BYTES = 3900L;

}
