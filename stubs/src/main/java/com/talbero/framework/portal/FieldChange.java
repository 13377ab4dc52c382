// Stand-in for the platform's field change: a field id with its new (and prior) value.
package com.talbero.framework.portal;

import com.talbero.framework.metafields.MetafieldId;

import java.io.Serializable;

/**
 * One change of one field.
 */
public class FieldChange implements Serializable {

    public FieldChange(MetafieldId inMetafieldId, Object inNewValue) {
        this(inMetafieldId, null, inNewValue);
    }

    public FieldChange(MetafieldId inMetafieldId, Object inPriorValue, Object inNewValue) {
        _metafieldId = inMetafieldId;
        _priorValue = inPriorValue;
        _newValue = inNewValue;
    }

    public MetafieldId getMetafieldId() {
        return _metafieldId;
    }

    public Object getNewValue() {
        return _newValue;
    }

    public Object getPriorValue() {
        return _priorValue;
    }

    @Override
    public String toString() {
        return _metafieldId + "=" + _newValue;
    }

    private final MetafieldId _metafieldId;
    private final Object _priorValue;
    private final Object _newValue;
}
