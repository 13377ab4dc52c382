// Stand-in for the platform's entity cache base: value holders kept in memory by primary key, filled from the entity store.
package com.talbero.argo.portal.cache;

import com.talbero.framework.health.mbean.CacheMBeanRegistry;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.cache.IEntityCacheConfiguration;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.ValueHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;

import rx.Scheduler;

/**
 * The value holders of the entities of getEntityName() in the scope (the entities themselves, read live), by primary
 * key.
 */
public abstract class AbstractEntityObjectCache implements IEntityObjectCache {

    protected AbstractEntityObjectCache(List<ValueHolder> inValueHolders, IEntityCacheConfiguration inConfiguration,
                                        Scheduler inScheduler, ExecutorService inExecutor, Long inScopeGkey,
                                        CacheMBeanRegistry inCacheMBeanRegistry) {
        _configuration = inConfiguration;
        _scopeGkey = inScopeGkey;
        putAll(inValueHolders);
    }

    @Override
    public abstract String getEntityName();

    /**
     * @return the estimated memory one cached entity takes, in bytes
     */
    public abstract long getEstimateObjectSize();

    @Override
    public synchronized Optional<ValueHolder> get(Serializable inPrimaryKey) {
        return Optional.ofNullable(inPrimaryKey == null ? null : _values.get(toKey(inPrimaryKey)));
    }

    @Override
    public synchronized List<ValueHolder> getAll() {
        return new ArrayList<>(_values.values());
    }

    @Override
    public synchronized long getEstimatedSizeInBytes() {
        return _values.size() * getEstimateObjectSize();
    }

    @Override
    public synchronized void refresh() {
        DomainQuery dq = QueryUtils.createDomainQuery(getEntityName());
        if (_configuration.getScopeFieldId() != null) {
            dq.addDqPredicate(PredicateFactory.eq(_configuration.getScopeFieldId(), _scopeGkey));
        }
        List<ValueHolder> found = new ArrayList<>();
        for (Object entity : HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
            found.add((ValueHolder) entity);
        }
        _values.clear();
        putAll(found);
    }

    private void putAll(List<ValueHolder> inValueHolders) {
        for (ValueHolder value : inValueHolders) {
            _values.put(toKey(value.getEntityPrimaryKey()), value);
        }
    }

    private static Serializable toKey(Serializable inKey) {
        return inKey instanceof Number ? (Serializable) ((Number) inKey).longValue() : inKey;
    }

    private final IEntityCacheConfiguration _configuration;
    private final Long _scopeGkey;
    private final Map<Serializable, ValueHolder> _values = new LinkedHashMap<>();
}
