// Stand-in for the platform's form widget base: holds the field's value, enabled state and listeners; nothing renders.
package com.talbero.framework.ulc.server.application.view.form.widget;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.form.widget.event.IFormValueListener;
import com.ulcjava.base.application.ULCComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A widget holding a field's value. Setting a different value tells the value listeners, as a user's edit does.
 */
public abstract class AbstractFormWidget implements IFormWidget {

    protected AbstractFormWidget(FieldUsage inFieldUsage) {
        _fieldUsage = inFieldUsage;
        _component.setName(inFieldUsage.getMetafieldId().getFieldId());
    }

    public FieldUsage getFieldUsage() {
        return _fieldUsage;
    }

    @Override
    public MetafieldId getMetafieldId() {
        return _fieldUsage.getMetafieldId();
    }

    @Override
    public Object getValue() {
        return _value;
    }

    @Override
    public void setValue(Object inValue) {
        if (!Objects.equals(_value, inValue)) {
            _value = inValue;
            fireEvent();
        }
    }

    @Override
    public Object getUiValue() {
        return _value == null ? null : String.valueOf(_value);
    }

    @Override
    public void accept(AbstractFormWidgetVisitor inVisitor) {
        inVisitor.visit((IFormWidget) this);
    }

    @Override
    public boolean isEnabled() {
        return _component.isEnabled();
    }

    @Override
    public void setEnabled(boolean inEnabled) {
        _component.setEnabled(inEnabled);
    }

    @Override
    public void addFormValueListener(IFormValueListener inListener) {
        if (inListener != null) {
            _listeners.add(inListener);
        }
    }

    @Override
    public void removeFormValueListener(IFormValueListener inListener) {
        _listeners.remove(inListener);
    }

    @Override
    public ULCComponent getComponent() {
        return _component;
    }

    /**
     * @return the component that shows the field, made once as the widget is made
     */
    protected ULCComponent createComponent() {
        return new ULCComponent();
    }

    /**
     * Tells the value listeners that the value changed.
     */
    public void fireEvent() {
        FormValueEvent event = new FormValueEvent(this);
        for (IFormValueListener listener : new ArrayList<>(_listeners)) {
            listener.valueChanged(event);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getMetafieldId() + "=" + _value + "]";
    }

    private final FieldUsage _fieldUsage;
    private final ULCComponent _component = createComponent();
    private final List<IFormValueListener> _listeners = new ArrayList<>();
    private Object _value;
}
