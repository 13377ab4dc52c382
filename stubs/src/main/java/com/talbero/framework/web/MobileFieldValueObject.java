// Stand-in for the platform's mobile field value: a shown field of a form with its value.
package com.talbero.framework.web;

import com.talbero.framework.metafields.MetafieldId;

/**
 * A field shown on a mobile form and its value.
 */
public class MobileFieldValueObject {

    public MobileFieldValueObject(MetafieldId inFieldId, Object inValue) {
        _fieldId = inFieldId;
        _value = inValue;
    }

    @Override
    public String toString() {
        return _fieldId + "=" + _value;
    }

    private final MetafieldId _fieldId;
    private final Object _value;
}
