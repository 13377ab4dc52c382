// Stand-in for the UI toolkit's border layout pane: children placed at named borders.
package com.ulcjava.base.application;

/**
 * A container with a child at each border and one in the center.
 */
public class ULCBorderLayoutPane extends ULCContainer {

    public void add(ULCComponent inComponent, String inConstraint) {
        addComponent(inComponent);
    }

    public static final String NORTH = "North";
}
