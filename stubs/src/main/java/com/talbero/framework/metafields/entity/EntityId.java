// Stand-in for the platform's entity id: names the entity a form or table works on.
package com.talbero.framework.metafields.entity;

/**
 * The name of an entity.
 */
public class EntityId {

    public EntityId(String inEntityName) {
        _entityName = inEntityName;
    }

    public String getEntityName() {
        return _entityName;
    }

    @Override
    public String toString() {
        return _entityName;
    }

    private final String _entityName;
}
