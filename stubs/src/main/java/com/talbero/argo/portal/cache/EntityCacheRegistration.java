// Stand-in for the platform's entity cache registration: a module names the class of a cache and its scope field.
package com.talbero.argo.portal.cache;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.cache.IEntityCacheConfiguration;

/**
 * A cache a module registers (a bean of the module's bean file): the cache class, which implements the platform's cache
 * interface, and the field of the cached entity that holds the scope entity.
 */
public class EntityCacheRegistration implements IEntityCacheConfiguration {

    /**
     * @return the cache class, loaded when it is first asked for
     */
    public Class getCacheClass() {
        try {
            return Class.forName(_cacheClassName);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("cannot load the cache class " + _cacheClassName, e);
        }
    }

    public void setCacheClass(String inCacheClassName) {
        _cacheClassName = inCacheClassName;
    }

    public void setScopeField(String inScopeField) {
        _scopeFieldId = inScopeField == null ? null : MetafieldIdFactory.valueOf(inScopeField);
    }

    @Override
    public MetafieldId getScopeFieldId() {
        return _scopeFieldId;
    }

    private String _cacheClassName;
    private MetafieldId _scopeFieldId;
}
