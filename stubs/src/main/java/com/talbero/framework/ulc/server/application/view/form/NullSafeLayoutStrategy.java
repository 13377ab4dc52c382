// Stand-in for the platform's null-safe layout strategy: a layout that skips the fields a form lacks.
package com.talbero.framework.ulc.server.application.view.form;

import com.ulcjava.base.application.ULCComponent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A layout given its own copy of the widget map; the panels skip a field that has no widget.
 */
public abstract class NullSafeLayoutStrategy implements ILayoutStrategy {

    @Override
    public final ULCComponent layout(Map inOrderedFormWidgets) {
        return safeLayout(new LinkedHashMap(inOrderedFormWidgets));
    }

    protected abstract ULCComponent safeLayout(Map inOrderedFormWidgets);
}
