// Stand-in for the platform's tab panel: tabs in the order added.
package com.talbero.framework.ulc.server.application.view.panel;

/**
 * A panel of tabs.
 */
public class TabLayoutPanel extends AbstractLayoutPanel {

    public void addTab(TabPanel inTab) {
        place(inTab.getComponent());
    }
}
