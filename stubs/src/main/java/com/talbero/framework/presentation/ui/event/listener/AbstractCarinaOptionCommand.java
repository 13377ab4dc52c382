// Stand-in for the platform's dialog command: what runs when the user answers a dialog.
package com.talbero.framework.presentation.ui.event.listener;

import com.talbero.framework.presentation.ui.message.ButtonType;

import org.apache.log4j.Logger;

/**
 * Runs the subclass's answer handling; a failure in it is logged, not passed to the dialog.
 */
public abstract class AbstractCarinaOptionCommand {

    /**
     * Runs the command for the button the user pressed.
     */
    public void execute(ButtonType inOption) {
        try {
            safeExecute(inOption);
        } catch (RuntimeException e) {
            LOGGER.error("option command failed for " + inOption, e);
        }
    }

    protected abstract void safeExecute(ButtonType inOption);

    private static final Logger LOGGER = Logger.getLogger(AbstractCarinaOptionCommand.class);
}
