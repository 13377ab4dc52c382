// Stand-in for the platform's form value listener: runs the subclass's handling; a failure in it is logged.
package com.talbero.framework.presentation.ui.event.listener;

import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;

import org.apache.log4j.Logger;

/**
 * A value listener whose failures do not reach the widget.
 */
public abstract class AbstractCarinaFormValueListener implements ICarinaFormValueListener {

    @Override
    public void valueChanged(CarinaFormValueEvent inEvent) {
        try {
            safeValueChanged(inEvent);
        } catch (RuntimeException e) {
            LOGGER.error("value listener failed", e);
        }
    }

    protected abstract void safeValueChanged(CarinaFormValueEvent inEvent);

    @Override
    public ICarinaFormValueListener getListener() {
        return _listener;
    }

    @Override
    public void setListener(ICarinaFormValueListener inListener) {
        _listener = inListener;
    }

    private ICarinaFormValueListener _listener;
    private static final Logger LOGGER = Logger.getLogger(AbstractCarinaFormValueListener.class);
}
