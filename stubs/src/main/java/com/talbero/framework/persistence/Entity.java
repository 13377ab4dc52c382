// Stand-in for the platform's persistent entity type.
package com.talbero.framework.persistence;

import com.talbero.framework.metafields.MetafieldId;

import java.io.Serializable;

/**
 * A persistent entity, known by its primary key.
 */
public interface Entity {

    Serializable getPrimaryKey();

    String getEntityName();

    /**
     * @return the value of the field (a property name or a dotted path)
     */
    Object getField(MetafieldId inFieldId);
}
