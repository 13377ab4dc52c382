// Stand-in for the UI toolkit's dialog: a window over a frame, holding its title and content.
package com.ulcjava.base.application;

/**
 * A dialog window.
 */
public class ULCDialog extends ULCRootPane {

    public ULCDialog(String inTitle) {
        _title = inTitle;
    }

    public String getTitle() {
        return _title;
    }

    private final String _title;
}
