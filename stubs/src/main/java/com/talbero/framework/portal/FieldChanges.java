// Stand-in for the platform's field changes: the changes of one entity, one per field id, in order.
package com.talbero.framework.portal;

import com.talbero.framework.metafields.MetafieldId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Field changes keyed by field id.
 */
public class FieldChanges implements Serializable {

    public FieldChanges() {
    }

    public FieldChanges(FieldChanges inSource) {
        if (inSource != null) {
            _changes.putAll(inSource._changes);
        }
    }

    /**
     * Makes a change to each field value held, null where no values are given.
     */
    public FieldChanges(com.talbero.framework.util.ValueObject inValues) {
        if (inValues != null) {
            for (MetafieldId field : inValues.getFieldIds()) {
                setFieldChange(field, inValues.getFieldValue(field));
            }
        }
    }

    public void setFieldChange(FieldChange inChange) {
        _changes.put(inChange.getMetafieldId(), inChange);
    }

    public void setFieldChange(MetafieldId inFieldId, Object inNewValue) {
        setFieldChange(new FieldChange(inFieldId, inNewValue));
    }

    public void setFieldChange(MetafieldId inFieldId, Object inPriorValue, Object inNewValue) {
        setFieldChange(new FieldChange(inFieldId, inPriorValue, inNewValue));
    }

    public FieldChange getFieldChange(MetafieldId inFieldId) {
        return _changes.get(inFieldId);
    }

    /**
     * @return the change at this index, in the order the fields were first changed
     */
    public FieldChange getFieldChange(int inIndex) {
        return new ArrayList<>(_changes.values()).get(inIndex);
    }

    public boolean hasFieldChange(MetafieldId inFieldId) {
        return _changes.containsKey(inFieldId);
    }

    public void removeFieldChange(MetafieldId inFieldId) {
        _changes.remove(inFieldId);
    }

    /**
     * @return the ids of the changed fields, in the order they were first changed
     */
    public java.util.List<MetafieldId> getFieldIds() {
        return new ArrayList<>(_changes.keySet());
    }

    public int getFieldChangeCount() {
        return _changes.size();
    }

    public void addFieldChanges(FieldChanges inMore) {
        if (inMore != null) {
            _changes.putAll(inMore._changes);
        }
    }

    /**
     * @return an iterator over the FieldChange objects
     */
    public Iterator getIterator() {
        return _changes.values().iterator();
    }

    @Override
    public String toString() {
        return _changes.values().toString();
    }

    private final Map<MetafieldId, FieldChange> _changes = new LinkedHashMap<>();
}
