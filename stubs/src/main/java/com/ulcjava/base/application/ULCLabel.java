// Stand-in for the UI toolkit's label: holds its text or icon.
package com.ulcjava.base.application;

import com.ulcjava.base.application.util.ULCIcon;

/**
 * A text or an icon.
 */
public class ULCLabel extends ULCComponent {

    public ULCLabel(String inText) {
        _text = inText;
    }

    public ULCLabel(ULCIcon inIcon) {
        _icon = inIcon;
    }

    public String getText() {
        return _text;
    }

    public ULCIcon getIcon() {
        return _icon;
    }

    @Override
    public String toString() {
        return "ULCLabel[" + (_text != null ? _text : _icon) + "]";
    }

    private String _text;
    private ULCIcon _icon;
}
