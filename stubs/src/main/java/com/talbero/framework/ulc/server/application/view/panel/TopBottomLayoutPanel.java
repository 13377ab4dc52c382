// Stand-in for the platform's top-bottom panel: one panel above another.
package com.talbero.framework.ulc.server.application.view.panel;

/**
 * A panel above another.
 */
public class TopBottomLayoutPanel extends AbstractLayoutPanel {

    public void setTopPanel(ILayoutPanel inPanel) {
        place(inPanel.getComponent());
    }

    public void setBottomPanel(ILayoutPanel inPanel) {
        place(inPanel.getComponent());
    }
}
