// Stand-in for the platform's dialog button set: the buttons a dialog offers.
package com.talbero.framework.presentation.ui.message;

import java.util.Arrays;
import java.util.List;

/**
 * The buttons of a dialog.
 */
public enum ButtonTypes {

    YES_NO(ButtonType.YES, ButtonType.NO);

    ButtonTypes(ButtonType... inButtons) {
        _buttons = Arrays.asList(inButtons);
    }

    public List<ButtonType> getButtons() {
        return _buttons;
    }

    private final List<ButtonType> _buttons;
}
