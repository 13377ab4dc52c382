// Stand-in for the platform's persistent entity type.
package com.talbero.framework.persistence;

import java.io.Serializable;

/**
 * A persistent entity, known by its primary key.
 */
public interface Entity {

    Serializable getPrimaryKey();

    String getEntityName();
}
