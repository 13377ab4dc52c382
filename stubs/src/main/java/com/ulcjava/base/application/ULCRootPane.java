// Stand-in for the UI toolkit's root pane: the window a form or dialog is shown in.
package com.ulcjava.base.application;

/**
 * A window.
 */
public class ULCRootPane extends ULCContainer {

    /**
     * Sets the window's content.
     */
    public void setContentPane(ULCComponent inContent) {
        _content = inContent;
    }

    public ULCComponent getContentPane() {
        return _content;
    }

    private ULCComponent _content;
}
