// Stand-in for the platform's list-of-values entry.
package com.talbero.framework.presentation.lovs;

import com.talbero.framework.presentation.context.RequestContext;

/**
 * An entry of a list of values: the value kept and the label shown.
 */
public class LovValue {

    public LovValue(String inValue, String inLabel) {
        _value = inValue;
        _label = inLabel;
    }

    public String getValue() {
        return _value;
    }

    public String getLabel(RequestContext inContext) {
        return _label;
    }

    @Override
    public String toString() {
        return _label;
    }

    private final String _value;
    private final String _label;
}
