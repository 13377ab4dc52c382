// Stand-in for the UI toolkit's component: holds its state (name, enabled, size, opacity, focus); nothing renders.
package com.ulcjava.base.application;

import com.ulcjava.base.application.util.Dimension;

/**
 * A component of a window.
 */
public class ULCComponent {

    public String getName() {
        return _name;
    }

    public void setName(String inName) {
        _name = inName;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public void setEnabled(boolean inEnabled) {
        _enabled = inEnabled;
    }

    public void setPreferredSize(Dimension inPreferredSize) {
        _preferredSize = inPreferredSize;
    }

    public void setOpaque(boolean inOpaque) {
        _opaque = inOpaque;
    }

    public void setToolTipText(String inText) {
        _toolTipText = inText;
    }

    /**
     * Makes this the component that holds the focus.
     */
    public void requestFocus() {
        _focusOwner = this;
    }

    /**
     * @return the component that asked for the focus last; null where none did
     */
    public static ULCComponent getFocusOwner() {
        return _focusOwner;
    }

    private String _name;
    private boolean _enabled = true;
    private boolean _opaque = true;
    private Dimension _preferredSize;
    private String _toolTipText;
    private static volatile ULCComponent _focusOwner;
}
