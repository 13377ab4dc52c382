// Stand-in for the platform's text widget: a field typed in.
package com.talbero.framework.ulc.server.application.view.form.widget;

import com.talbero.framework.presentation.metafields.FieldUsage;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCTextField;

/**
 * A text field: its component shows the value's text, and text typed into it (empty: none) becomes the value, a number
 * where the field's type is one.
 */
public abstract class AbstractTextFormWidget extends AbstractFormWidget {

    protected AbstractTextFormWidget(FieldUsage inFieldUsage) {
        super(inFieldUsage);
    }

    @Override
    protected ULCComponent createComponent() {
        return new ULCTextField() {
            @Override
            public String getText() {
                Object text = getUiValue();
                return text == null ? "" : text.toString();
            }

            @Override
            public void setText(String inText) {
                setValue(inText == null || inText.isEmpty() ? null : fromText(inText.trim()));
            }
        };
    }

    /**
     * Sets the type of the field's values: text typed into a number field becomes a number of that type.
     */
    public void setValueType(Class<?> inValueType) {
        _valueType = inValueType;
    }

    /**
     * @return the number of the text for a number field; else the text (also where it is no number)
     */
    private Object fromText(String inText) {
        try {
            if (_valueType == Long.class || _valueType == long.class) {
                return Long.valueOf(inText);
            }
            if (_valueType == Integer.class || _valueType == int.class) {
                return Integer.valueOf(inText);
            }
            if (_valueType == Double.class || _valueType == double.class) {
                return Double.valueOf(inText);
            }
        } catch (NumberFormatException e) {
            // no number: kept as typed
        }
        return inText;
    }

    @Override
    public void accept(AbstractFormWidgetVisitor inVisitor) {
        inVisitor.visit(this);
    }

    private Class<?> _valueType;
}
