// Stand-in for the platform's entity scoper (bean "entityScoper"): the paths by which each entity class is scoped.
package com.talbero.argo.business.model;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.FieldPaths;
import com.talbero.framework.util.scope.ScopeCoordinates;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps, for each registered entity class, the paths from an entity to its facility, complex and operator (null where
 * the entity is not scoped at that level), and reads an entity's scope through them.
 */
public class N4EntityScoper {

    public void registerCriteria(Class inEntityClass, MetafieldId inFacilityPath, MetafieldId inComplexPath,
                                 MetafieldId inOperatorPath) {
        _criteria.put(inEntityClass, new MetafieldId[]{inFacilityPath, inComplexPath, inOperatorPath});
    }

    public boolean isRegistered(Class inEntityClass) {
        return _criteria.containsKey(inEntityClass);
    }

    /**
     * @return the entity's scope (operator, complex and facility keys) read through the paths registered for its class
     * or the nearest superclass; null where none is registered
     */
    public ScopeCoordinates resolveScope(Object inEntity) {
        for (Class c = inEntity.getClass(); c != null; c = c.getSuperclass()) {
            MetafieldId[] paths = _criteria.get(c);
            if (paths != null) {
                return new ScopeCoordinates(keyAt(inEntity, paths[2]), keyAt(inEntity, paths[1]), keyAt(inEntity, paths[0]),
                        null);
            }
        }
        return null;
    }

    private static Serializable keyAt(Object inEntity, MetafieldId inPath) {
        Object value = inPath == null ? null : FieldPaths.read(inEntity, inPath);
        return value instanceof Entity ? ((Entity) value).getPrimaryKey() : (Serializable) value;
    }

    private final Map<Class, MetafieldId[]> _criteria = new HashMap<>();
}
