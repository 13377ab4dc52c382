// Stand-in for the platform's wrapper panel: a component as a panel.
package com.talbero.framework.ulc.server.application.view.panel;

import com.ulcjava.base.application.ULCComponent;

/**
 * A panel holding one component.
 */
public class ComponentWrapperLayoutPanel extends AbstractLayoutPanel {

    public ComponentWrapperLayoutPanel(ULCComponent inComponent) {
        place(inComponent);
    }
}
