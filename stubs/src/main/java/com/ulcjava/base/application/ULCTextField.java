// Stand-in for the UI toolkit's text field: holds the text typed in.
package com.ulcjava.base.application;

/**
 * A one-line text field.
 */
public class ULCTextField extends ULCComponent {

    public String getText() {
        return _text;
    }

    public void setText(String inText) {
        _text = inText;
    }

    private String _text = "";
}
