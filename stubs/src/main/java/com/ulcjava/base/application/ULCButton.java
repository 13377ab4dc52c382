// Stand-in for the UI toolkit's button: holds its text, icon and margin; clicking runs its action.
package com.ulcjava.base.application;

import com.ulcjava.base.application.util.Insets;
import com.ulcjava.base.application.util.ULCIcon;

/**
 * A push button.
 */
public class ULCButton extends ULCComponent {

    public String getText() {
        return _text;
    }

    public void setText(String inText) {
        _text = inText;
    }

    public void setIcon(ULCIcon inIcon) {
        _icon = inIcon;
    }

    public ULCIcon getIcon() {
        return _icon;
    }

    public void setMargin(Insets inMargin) {
        _margin = inMargin;
    }

    /**
     * Sets what a click runs.
     */
    public void setAction(Runnable inAction) {
        _action = inAction;
    }

    /**
     * Clicks the button: runs its action where the button is enabled.
     */
    public void doClick() {
        if (isEnabled() && _action != null) {
            _action.run();
        }
    }

    private String _text;
    private ULCIcon _icon;
    private Insets _margin;
    private Runnable _action;
}
