// Stand-in for the platform's field id: names a property, or a dotted path of properties, of an entity.
package com.talbero.framework.metafields;

import java.io.Serializable;

/**
 * The id of an entity field: the property name, or a dotted property path for a compound field.
 */
public class MetafieldId implements Serializable {

    /** The primary key of an entity (read through getPrimaryKey). */
    public static final MetafieldId PRIMARY_KEY = new MetafieldId("primaryKey");

    MetafieldId(String inFieldId) {
        _fieldId = inFieldId;
    }

    public static MetafieldId valueOf(String inFieldId) {
        return MetafieldIdFactory.valueOf(inFieldId);
    }

    public String getFieldId() {
        return _fieldId;
    }

    /**
     * @return the property names along the path
     */
    public String[] getPath() {
        return _fieldId.split("\\.");
    }

    @Override
    public boolean equals(Object inOther) {
        return inOther instanceof MetafieldId && _fieldId.equals(((MetafieldId) inOther)._fieldId);
    }

    @Override
    public int hashCode() {
        return _fieldId.hashCode();
    }

    @Override
    public String toString() {
        return _fieldId;
    }

    private final String _fieldId;
}
