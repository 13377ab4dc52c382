// Stand-in for the platform's layout panel: a part of a form's layout.
package com.talbero.framework.ulc.server.application.view.panel;

import com.ulcjava.base.application.ULCComponent;

/**
 * A panel of a layout.
 */
public interface ILayoutPanel {

    ULCComponent getComponent();
}
