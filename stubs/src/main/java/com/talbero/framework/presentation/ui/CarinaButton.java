// Stand-in for the platform's form button: a user action the form offers, enabled or not; pressing it runs its action.
package com.talbero.framework.presentation.ui;

import com.talbero.framework.presentation.util.UserAction;

/**
 * A button of a form.
 */
public class CarinaButton {

    public CarinaButton(UserAction inUserAction, Runnable inAction) {
        _userAction = inUserAction;
        _action = inAction;
    }

    public UserAction getUserAction() {
        return _userAction;
    }

    public void setEnabled(boolean inEnabled) {
        _enabled = inEnabled;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    /**
     * The user presses the button: its action runs where it is enabled.
     *
     * @return true where it ran
     */
    public boolean press() {
        if (!_enabled || _action == null) {
            return false;
        }
        _action.run();
        return true;
    }

    private final UserAction _userAction;
    private final Runnable _action;
    private boolean _enabled = true;
}
