// Stand-in for the UI toolkit's dimension: a width and a height.
package com.ulcjava.base.application.util;

/**
 * A size.
 */
public class Dimension {

    public Dimension(int inWidth, int inHeight) {
        _width = inWidth;
        _height = inHeight;
    }

    private final int _width;
    private final int _height;
}
