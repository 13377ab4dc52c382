// Stand-in for the UI test framework's frame operator: drives an application's main window.
package com.ulcjava.testframework.operator;

import com.ulcjava.base.application.ULCFrame;

/**
 * Operates a frame.
 */
public class ULCFrameOperator extends ULCContainerOperator {

    public ULCFrameOperator(ULCFrame inFrame) {
        super(inFrame);
    }
}
