// Stand-in for the UI test framework's text field operator: drives a text field.
package com.ulcjava.testframework.operator;

import com.ulcjava.base.application.ULCTextField;

/**
 * Operates a text field.
 */
public class ULCTextFieldOperator {

    public ULCTextFieldOperator(ULCTextField inTextField) {
        _source = inTextField;
    }

    public ULCTextField getSource() {
        return _source;
    }

    private final ULCTextField _source;
}
