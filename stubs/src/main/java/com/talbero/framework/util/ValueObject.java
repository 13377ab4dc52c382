// Stand-in for the platform's value object: the field values of one entity, with its primary key.
package com.talbero.framework.util;

import com.talbero.framework.metafields.MetafieldId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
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

    public void setEntityPrimaryKey(Serializable inPrimaryKey) {
        _primaryKey = inPrimaryKey;
    }

    public String getEntityName() {
        return _entityName;
    }

    @Override
    public Object getFieldValue(MetafieldId inFieldId) {
        return _values.get(inFieldId);
    }

    /**
     * @return true where a value (null included) is held for the field
     */
    public boolean isFieldPresent(MetafieldId inFieldId) {
        return _values.containsKey(inFieldId);
    }

    /**
     * Takes over the field values of the other value object.
     */
    public void appendValueObject(ValueObject inOther) {
        _values.putAll(inOther._values);
    }

    public void setFieldValue(MetafieldId inFieldId, Object inValue) {
        _values.put(inFieldId, inValue);
    }

    @Override
    public int getFieldCount() {
        return _values.size();
    }

    /**
     * @return the ids of the fields held, in the order they were set
     */
    public List<MetafieldId> getFieldIds() {
        return new ArrayList<>(_values.keySet());
    }

    public Long getFieldLong(MetafieldId inFieldId) {
        Object value = getFieldValue(inFieldId);
        return value == null ? null : ((Number) value).longValue();
    }

    public Double getFieldDouble(MetafieldId inFieldId) {
        Object value = getFieldValue(inFieldId);
        return value == null ? null : ((Number) value).doubleValue();
    }

    public String getFieldAsString(MetafieldId inFieldId) {
        Object value = getFieldValue(inFieldId);
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        return _entityName + "[" + _primaryKey + "]" + _values;
    }

    private final String _entityName;
    private Serializable _primaryKey;
    private final Map<MetafieldId, Object> _values = new LinkedHashMap<>();
}
