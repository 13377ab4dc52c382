// Stand-in for the platform's safe form value listener: runs the handler, logging what it throws.
package com.talbero.framework.ulc.server.application.controller.listener;

import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.form.widget.event.IFormValueListener;

import org.apache.log4j.Logger;

/**
 * A form value listener whose handler cannot break the form: an exception is logged.
 */
public abstract class AbstractCarinaFormValueListener implements IFormValueListener {

    @Override
    public final void valueChanged(FormValueEvent inEvent) {
        try {
            safeValueChanged(inEvent);
        } catch (RuntimeException e) {
            LOGGER.error("form value listener failed", e);
        }
    }

    protected abstract void safeValueChanged(FormValueEvent inEvent);

    private static final Logger LOGGER = Logger.getLogger(AbstractCarinaFormValueListener.class);
}
