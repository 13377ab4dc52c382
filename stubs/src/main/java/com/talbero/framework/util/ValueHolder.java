// Stand-in for the platform's value holder: field values read by field id.
package com.talbero.framework.util;

import com.talbero.framework.metafields.MetafieldId;

/**
 * Something whose field values can be read by id.
 */
public interface ValueHolder {

    Object getFieldValue(MetafieldId inFieldId);

    /**
     * @return the primary key of the entity whose values these are
     */
    java.io.Serializable getEntityPrimaryKey();

    /**
     * @return the number of field values held
     */
    int getFieldCount();
}
