// Stand-in for the platform's layout strategy: places a form's widgets.
package com.talbero.framework.ulc.server.application.view.form;

import com.ulcjava.base.application.ULCComponent;

import java.util.Map;

/**
 * Lays out the widgets of a form.
 */
public interface ILayoutStrategy {

    /**
     * @param inOrderedFormWidgets the widgets by field, in form order
     * @return the component holding them
     */
    ULCComponent layout(Map inOrderedFormWidgets);
}
