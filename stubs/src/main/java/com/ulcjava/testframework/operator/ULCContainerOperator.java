// Stand-in for the UI test framework's container operator: drives a window or pane holding components.
package com.ulcjava.testframework.operator;

import com.ulcjava.base.application.ULCContainer;

/**
 * Operates a container; the components it holds are found in its tree.
 */
public class ULCContainerOperator {

    public ULCContainerOperator(ULCContainer inSource) {
        _source = inSource;
    }

    public ULCContainer getSource() {
        return _source;
    }

    private final ULCContainer _source;
}
