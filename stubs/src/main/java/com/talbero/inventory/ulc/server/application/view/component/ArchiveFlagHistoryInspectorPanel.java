// Stand-in for the platform's archived flag history tab: the archived flags of an archived entity.
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;

import java.io.Serializable;

/**
 * The archived flags applied to an entity (by its original key) of a logical entity, in a table variform.
 */
public class ArchiveFlagHistoryInspectorPanel extends AbstractTableViewInspectorPanel {

    public ArchiveFlagHistoryInspectorPanel(String inEntityId, Serializable inOriginalKey, String inTableVariformId,
                                            String inLogicalEntityName) {
        _originalKey = inOriginalKey;
        _tableVariformId = inTableVariformId;
    }

    public Serializable getOriginalKey() {
        return _originalKey;
    }

    @Override
    protected ITableViewController createTableViewController() {
        throw new UnsupportedOperationException("the archived flags table " + _tableVariformId + " is the platform's");
    }

    @Override
    public String getInspectorName() {
        return _tableVariformId;
    }

    private final Serializable _originalKey;
    private final String _tableVariformId;
}
