// Stand-in for the platform's entity cache provider (bean "argoCacheProvider"): builds the registered caches per scope.
package com.talbero.argo.portal.cache;

import com.google.common.util.concurrent.MoreExecutors;
import com.talbero.framework.health.mbean.CacheMBeanRegistry;
import com.talbero.framework.portal.cache.IEntityCacheConfiguration;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.ValueHolder;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * Gives the cache of a cache interface for a scope key (operator or facility gkey): the one built before, else a new
 * one of the class registered for the interface (EntityCacheRegistration beans), filled from the entity store.
 */
public class ArgoCacheProvider {

    /**
     * @return the cache; null where no cache class is registered for the interface
     */
    public synchronized <T extends IEntityObjectCache> T getCache(Class<T> inCacheInterface, Long inScopeGkey) {
        String key = inCacheInterface.getName() + "/" + inScopeGkey;
        IEntityObjectCache cache = _caches.get(key);
        if (cache == null) {
            EntityCacheRegistration registration = findRegistration(inCacheInterface);
            if (registration == null) {
                return null;
            }
            cache = build(registration, inScopeGkey);
            cache.refresh();
            _caches.put(key, cache);
        }
        return inCacheInterface.cast(cache);
    }

    private static EntityCacheRegistration findRegistration(Class inCacheInterface) {
        Map<String, EntityCacheRegistration> registrations =
                PortalApplicationContext.getContext().getBeansOfType(EntityCacheRegistration.class, false, false);
        for (EntityCacheRegistration registration : registrations.values()) {
            if (inCacheInterface.isAssignableFrom(registration.getCacheClass())) {
                return registration;
            }
        }
        return null;
    }

    /**
     * Calls the cache class's constructor, each argument given by its type, in the constructor's order.
     */
    private IEntityObjectCache build(EntityCacheRegistration inRegistration, Long inScopeGkey) {
        for (Constructor constructor : inRegistration.getCacheClass().getConstructors()) {
            Class[] types = constructor.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = types[i] == List.class ? new ArrayList<ValueHolder>()
                        : types[i] == IEntityCacheConfiguration.class ? inRegistration
                        : types[i] == Scheduler.class ? Schedulers.immediate()
                        : types[i] == ExecutorService.class ? _executor
                        : types[i] == Long.class ? inScopeGkey
                        : types[i] == CacheMBeanRegistry.class ? _registry : null;
            }
            try {
                return (IEntityObjectCache) constructor.newInstance(args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot build the cache " + inRegistration.getCacheClass(), e);
            }
        }
        throw new IllegalStateException("no public constructor on " + inRegistration.getCacheClass());
    }

    private final Map<String, IEntityObjectCache> _caches = new ConcurrentHashMap<>();
    private final ExecutorService _executor = MoreExecutors.newDirectExecutorService();
    private final CacheMBeanRegistry _registry = new CacheMBeanRegistry();
}
