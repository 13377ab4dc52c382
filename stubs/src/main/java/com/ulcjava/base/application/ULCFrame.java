// Stand-in for the UI toolkit's frame: an application's main window, holding its title and content.
package com.ulcjava.base.application;

/**
 * A main window.
 */
public class ULCFrame extends ULCRootPane {

    public ULCFrame(String inTitle) {
        _title = inTitle;
    }

    public String getTitle() {
        return _title;
    }

    private final String _title;
}
