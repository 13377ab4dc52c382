// Stand-in for the platform's UI entity command base: a labelled command on selected entities, started from a window.
package com.talbero.framework.ulc.server.application.controller;

import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.ulcjava.base.application.util.ULCIcon;

/**
 * A command that a user action starts on the selected entities of a screen.
 */
public abstract class AbstractUiEntityCommand extends AbstractEntityCommand implements IUiEntityCommand {

    /**
     * @param inName the label of the action
     * @param inIcon its icon, may be null
     * @param inToolTip its tool tip, may be null
     * @param inMultipleKeys whether it takes several keys at once
     */
    public AbstractUiEntityCommand(PropertyKey inName, ULCIcon inIcon, PropertyKey inToolTip, boolean inMultipleKeys) {
    }

    /**
     * @return the window the command was started from (see ViewHelper.setParentWindow); null where none
     */
    public Object getParentWindow() {
        return ViewHelper.getParentWindow(this);
    }
}
