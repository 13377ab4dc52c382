// Stand-in for the platform's left-right panel: two panels side by side.
package com.talbero.framework.ulc.server.application.view.panel;

/**
 * Two panels side by side.
 */
public class LeftRightLayoutPanel extends AbstractLayoutPanel {

    public void setLeftPanel(ILayoutPanel inPanel) {
        place(inPanel.getComponent());
    }

    public void setRightPanel(ILayoutPanel inPanel) {
        place(inPanel.getComponent());
    }
}
