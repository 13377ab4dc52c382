// Stand-in for the platform's flag history tab: the holds and permissions of the inspected entity.
package com.talbero.argo.ulc.server.application.view.component;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.NullDataQuery;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;

import java.io.Serializable;

/**
 * The flags of an entity: the host keeps no holds or permissions (see ServicesManager), so the table has no rows.
 */
public class FlagHistoryInspectorPanel extends AbstractTableViewInspectorPanel {

    public FlagHistoryInspectorPanel(Serializable inPrimaryKey, String inEntityName) {
    }

    @Override
    protected ITableViewController createTableViewController() {
        return new ArgoDefaultVariformTableViewController(null, null) {
            @Override
            protected DataQuery createQuery() {
                return NullDataQuery.create();
            }
        };
    }

    @Override
    public String getInspectorName() {
        return ViewHelper.getTranslation(ArgoPropertyKeys.HOLDS_AND_PERMISSIONS);
    }
}
