// Stand-in for the platform's form value listener: told when a form widget's value changes.
package com.talbero.framework.ulc.server.application.view.form.widget.event;

/**
 * Listens to a widget's value.
 */
public interface IFormValueListener {

    void valueChanged(FormValueEvent inEvent);
}
