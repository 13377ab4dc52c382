// Stand-in for the platform's flag history tab: the holds and permissions of the inspected entity.
package com.talbero.argo.ulc.server.application.view.component;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;

import java.io.Serializable;

/**
 * The flags of an entity.
 */
public class FlagHistoryInspectorPanel extends AbstractTableViewInspectorPanel {

    public FlagHistoryInspectorPanel(Serializable inPrimaryKey, String inEntityName) {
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
        throw new UnsupportedOperationException("the flags table is the platform's");
    }

    @Override
    public String getInspectorName() {
        return ViewHelper.getTranslation(ArgoPropertyKeys.HOLDS_AND_PERMISSIONS);
    }

    private final Serializable _primaryKey;
    private final String _entityName;
}
