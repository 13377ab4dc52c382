// Stand-in for the UI toolkit's insets: the margins of a component.
package com.ulcjava.base.application.util;

/**
 * Margins.
 */
public class Insets {

    public Insets(int inTop, int inLeft, int inBottom, int inRight) {
        _top = inTop;
        _left = inLeft;
        _bottom = inBottom;
        _right = inRight;
    }

    private final int _top;
    private final int _left;
    private final int _bottom;
    private final int _right;
}
