// Stand-in for the platform's event history tab: the events recorded on the inspected entity.
package com.talbero.services.ulc.server.application.view.component;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;

import java.io.Serializable;

/**
 * The events of an entity.
 */
public class EventHistoryInspectorPanel extends AbstractTableViewInspectorPanel {

    public EventHistoryInspectorPanel(Serializable inPrimaryKey, String inEntityName) {
        _primaryKey = inPrimaryKey;
        _entityName = inEntityName;
    }

    public Serializable getPrimaryKey() {
        return _primaryKey;
    }

    public String getEntityName() {
        return _entityName;
    }

    @Override
    protected ITableViewController createTableViewController() {
        throw new UnsupportedOperationException("the events table is the platform's");
    }

    @Override
    public String getInspectorName() {
        return ViewHelper.getTranslation(ArgoPropertyKeys.EVENT_HISTORY);
    }

    private final Serializable _primaryKey;
    private final String _entityName;
}
