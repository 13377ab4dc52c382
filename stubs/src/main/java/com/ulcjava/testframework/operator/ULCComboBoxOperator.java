// Stand-in for the UI test framework's combo box operator: drives a combo box.
package com.ulcjava.testframework.operator;

import com.ulcjava.base.application.ULCComboBox;

/**
 * Operates a combo box.
 */
public class ULCComboBoxOperator {

    public ULCComboBoxOperator(ULCComboBox inComboBox) {
        _source = inComboBox;
    }

    public ULCComboBox getSource() {
        return _source;
    }

    private final ULCComboBox _source;
}
