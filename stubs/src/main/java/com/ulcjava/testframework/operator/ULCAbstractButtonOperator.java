// Stand-in for the UI test framework's button operator: drives a button.
package com.ulcjava.testframework.operator;

import com.ulcjava.base.application.ULCButton;

/**
 * Operates a button.
 */
public class ULCAbstractButtonOperator {

    public ULCAbstractButtonOperator(ULCButton inButton) {
        _source = inButton;
    }

    public ULCButton getSource() {
        return _source;
    }

    private final ULCButton _source;
}
