// Stand-in for the platform's form widget: holds a field's value, enabled and shown state; nothing renders.
package com.talbero.framework.presentation.ui;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.ICarinaFormValueListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A widget of a form. A changed value is told to the value listeners, in the order they were added. A check box is
 * ticked or not: no value reads as unticked.
 */
public class CarinaWidget implements ICarinaWidget {

    public CarinaWidget(FieldUsage inFieldUsage, String inKind) {
        _fieldUsage = inFieldUsage;
        _kind = inKind;
        _value = CHECK.equals(inKind) ? Boolean.FALSE : null;
    }

    @Override
    public MetafieldId getMetafieldId() {
        return _fieldUsage.getMetafieldId();
    }

    public FieldUsage getFieldUsage() {
        return _fieldUsage;
    }

    /**
     * @return the kind of widget: text, check, label, lov, lookup, route, table
     */
    public String getKind() {
        return _kind;
    }

    @Override
    public Object getValue() {
        return _value;
    }

    @Override
    public void setValue(Object inValue) {
        setValue(inValue, false);
    }

    @Override
    public void setValue(Object inValue, boolean inQuietly) {
        Object prior = _value;
        _value = inValue == null && CHECK.equals(_kind) ? Boolean.FALSE : inValue;
        if (!inQuietly && !same(prior, _value)) {
            fireValueChanged(prior, _value);
        }
    }

    /**
     * The user enters a value in the widget.
     */
    public void enter(Object inValue) {
        setValue(inValue);
    }

    @Override
    public Object getUiValue() {
        return _value;
    }

    @Override
    public void setEnabled(boolean inEnabled) {
        _enabled = inEnabled;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    @Override
    public void setVisible(boolean inVisible) {
        _visible = inVisible;
    }

    public boolean isVisible() {
        return _visible;
    }

    @Override
    public void requestFocus() {
        _focusRequested = true;
    }

    public boolean isFocusRequested() {
        return _focusRequested;
    }

    @Override
    public void addFormValueListener(ICarinaFormValueListener inListener) {
        _listeners.add(inListener);
    }

    @Override
    public void removeFormValueListener(ICarinaFormValueListener inListener) {
        _listeners.remove(inListener);
    }

    protected void fireValueChanged(Object inPrior, Object inValue) {
        CarinaFormValueEvent event = new CarinaFormValueEvent(this, inPrior, inValue);
        for (ICarinaFormValueListener listener : new ArrayList<>(_listeners)) {
            listener.valueChanged(event);
        }
    }

    private static boolean same(Object inA, Object inB) {
        return inA == null ? inB == null : inA.equals(inB);
    }

    @Override
    public String toString() {
        return getMetafieldId() + "=" + _value + (_enabled ? "" : " (disabled)") + (_visible ? "" : " (hidden)");
    }

    private static final String CHECK = "check";
    private final FieldUsage _fieldUsage;
    private final String _kind;
    private final List<ICarinaFormValueListener> _listeners = new ArrayList<>();
    private Object _value;
    private boolean _enabled = true;
    private boolean _visible = true;
    private boolean _focusRequested;
}
