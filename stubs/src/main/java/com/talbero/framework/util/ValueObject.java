// Stand-in for the platform's value object: the field values of one entity, with its primary key.
package com.talbero.framework.util;

import com.talbero.framework.metafields.MetafieldId;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Field values of an entity, by field id.
 */
public class ValueObject implements ValueHolder, Serializable {

    public ValueObject(String inEntityName) {
        this(inEntityName, null);
    }

    public ValueObject(String inEntityName, Serializable inPrimaryKey) {
        _entityName = inEntityName;
        _primaryKey = inPrimaryKey;
    }

    public Serializable getEntityPrimaryKey() {
        return _primaryKey;
    }

    public String getEntityName() {
        return _entityName;
    }

    @Override
    public Object getFieldValue(MetafieldId inFieldId) {
        return _values.get(inFieldId);
    }

    public void setFieldValue(MetafieldId inFieldId, Object inValue) {
        _values.put(inFieldId, inValue);
    }

    @Override
    public String toString() {
        return _entityName + "[" + _primaryKey + "]" + _values;
    }

    private final String _entityName;
    private final Serializable _primaryKey;
    private final Map<MetafieldId, Object> _values = new LinkedHashMap<>();
}
