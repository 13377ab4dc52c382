// Stand-in for the platform's form widget: the widget that shows and edits one field of a form.
package com.talbero.framework.ulc.server.application.view.form.widget;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.ulc.server.application.view.form.widget.event.IFormValueListener;
import com.ulcjava.base.application.ULCComponent;

/**
 * The widget of one field.
 */
public interface IFormWidget {

    MetafieldId getMetafieldId();

    Object getValue();

    /**
     * Sets the value; the value listeners are told where it changed.
     */
    void setValue(Object inValue);

    /**
     * @return the text the widget shows for its value
     */
    Object getUiValue();

    void accept(AbstractFormWidgetVisitor inVisitor);

    boolean isEnabled();

    void setEnabled(boolean inEnabled);

    void addFormValueListener(IFormValueListener inListener);

    void removeFormValueListener(IFormValueListener inListener);

    ULCComponent getComponent();
}
