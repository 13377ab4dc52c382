// Stand-in for the UI toolkit's tree model event: a change of a tree model.
package com.ulcjava.base.application.event;

import java.util.EventObject;

/**
 * A change of a tree.
 */
public class TreeModelEvent extends EventObject {

    public TreeModelEvent(Object inSource) {
        super(inSource);
    }
}
