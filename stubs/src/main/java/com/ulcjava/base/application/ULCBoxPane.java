// Stand-in for the UI toolkit's box pane: a grid container keeping its children in order.
package com.ulcjava.base.application;

/**
 * A grid of cells filled in order.
 */
public class ULCBoxPane extends ULCContainer {

    public ULCBoxPane(int inColumns, int inRows) {
    }

    /**
     * Adds a component spanning a number of columns.
     */
    public void add(int inHorizontalSpan, int inAlignment, ULCComponent inComponent) {
        addComponent(inComponent);
    }

    public void add(int inAlignment, ULCComponent inComponent) {
        addComponent(inComponent);
    }

    public static final int BOX_LEFT_TOP = 0;
    public static final int BOX_CENTER_TOP = 1;
    public static final int BOX_EXPAND_TOP = 2;
}
