// Stand-in for the platform's form value event: a widget's value changed.
package com.talbero.framework.presentation.ui.event;

/**
 * A change of a widget's value.
 */
public class CarinaFormValueEvent extends CarinaUIEvent {

    public CarinaFormValueEvent(Object inWidget, Object inPriorValue, Object inNewValue) {
        super(inWidget);
        _priorValue = inPriorValue;
        _newValue = inNewValue;
    }

    public Object getPriorValue() {
        return _priorValue;
    }

    public Object getNewValue() {
        return _newValue;
    }

    private final Object _priorValue;
    private final Object _newValue;
}
