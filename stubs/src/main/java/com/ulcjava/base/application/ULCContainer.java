// Stand-in for the UI toolkit's container: a component holding child components in order.
package com.ulcjava.base.application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A component with children.
 */
public class ULCContainer extends ULCComponent {

    /**
     * @return the children, in the order added
     */
    public List<ULCComponent> getComponents() {
        return Collections.unmodifiableList(_components);
    }

    protected void addComponent(ULCComponent inComponent) {
        if (inComponent != null) {
            _components.add(inComponent);
        }
    }

    private final List<ULCComponent> _components = new ArrayList<>();
}
