// Stand-in for the UI toolkit's HTML pane: holds the text it shows.
package com.ulcjava.base.application;

/**
 * A pane showing a text.
 */
public class ULCHtmlPane extends ULCComponent {

    public String getText() {
        return _text;
    }

    public void setText(String inText) {
        _text = inText;
    }

    private String _text;
}
