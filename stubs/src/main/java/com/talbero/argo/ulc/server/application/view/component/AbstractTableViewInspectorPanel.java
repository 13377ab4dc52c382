// Stand-in for the platform's inspector table panel: a named tab of an inspector showing a table.
package com.talbero.argo.ulc.server.application.view.component;

import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;

/**
 * An inspector tab holding a table, made when first asked for.
 */
public abstract class AbstractTableViewInspectorPanel {

    public ITableViewController getTableViewController() {
        if (_controller == null) {
            _controller = createTableViewController();
        }
        return _controller;
    }

    protected abstract ITableViewController createTableViewController();

    public abstract String getInspectorName();

    private ITableViewController _controller;
}
