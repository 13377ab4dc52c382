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
    /**
     * @return this id (a mobile form field's own id qualifies it)
     */
    public MetafieldId getQualifiedMetafieldId() {
        return this;
    }

    /**
     * @return the path without its last property; null for a plain id
     */
    public MetafieldId getMfidExcludeRightMostNode() {
        int dot = _fieldId.lastIndexOf('.');
        return dot < 0 ? null : MetafieldIdFactory.valueOf(_fieldId.substring(0, dot));
    }

    /**
     * @return the last property of the path
     */
    public MetafieldId getMfidRightMostNode() {
        return MetafieldIdFactory.valueOf(_fieldId.substring(_fieldId.lastIndexOf('.') + 1));
    }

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
