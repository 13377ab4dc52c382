// Stand-in for the platform's form value listener: hears the changes of a widget's value.
package com.talbero.framework.presentation.ui.event.listener;

import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;

/**
 * Hears value changes.
 */
public interface ICarinaFormValueListener {

    void valueChanged(CarinaFormValueEvent inEvent);

    /**
     * @return the listener this one stands for; null where none
     */
    ICarinaFormValueListener getListener();

    void setListener(ICarinaFormValueListener inListener);
}
