// Stand-in for the platform's tab: a titled content of a tab panel.
package com.talbero.framework.ulc.server.application.view.panel;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;

/**
 * A tab, its component named by its title's key.
 */
public class TabPanel {

    public TabPanel(PropertyKey inTitle) {
        _pane.setName(inTitle.getKey());
    }

    public TabPanel(PropertyKey inTitle, AbstractLayoutPanel inContent) {
        this(inTitle);
        setContent(inContent.getComponent());
    }

    public void setContent(ULCComponent inContent) {
        _pane.add(ULCBoxPane.BOX_LEFT_TOP, inContent);
    }

    public ULCComponent getComponent() {
        return _pane;
    }

    private final ULCBoxPane _pane = new ULCBoxPane(1, 1);
}
