// Stand-in for the UI test framework's dialog operator: drives a dialog window.
package com.ulcjava.testframework.operator;

import com.ulcjava.base.application.ULCDialog;

/**
 * Operates a dialog.
 */
public class ULCDialogOperator extends ULCContainerOperator {

    public ULCDialogOperator(ULCDialog inDialog) {
        super(inDialog);
    }
}
