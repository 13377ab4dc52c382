// Stand-in for the platform's form widget: the value of one field of a form, and whether it is enabled and shown.
package com.talbero.framework.presentation.ui;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.ui.event.listener.ICarinaFormValueListener;

/**
 * A widget of a form, showing one field.
 */
public interface ICarinaWidget {

    MetafieldId getMetafieldId();

    Object getValue();

    /**
     * Sets the value; the value listeners hear of a change.
     */
    void setValue(Object inValue);

    /**
     * Sets the value; with inQuietly the value listeners do not hear of it.
     */
    void setValue(Object inValue, boolean inQuietly);

    /**
     * @return what the widget shows for its value: for a list of values the entry chosen, null where the value is none of
     * its entries (text typed); for other widgets the value
     */
    Object getUiValue();

    void setEnabled(boolean inEnabled);

    void setVisible(boolean inVisible);

    void requestFocus();

    void addFormValueListener(ICarinaFormValueListener inListener);

    void removeFormValueListener(ICarinaFormValueListener inListener);
}
