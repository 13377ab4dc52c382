// Stand-in for the platform's archived flag history tab: the archived flags of an archived entity.
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel;
import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.PredicateFactory;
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

    @Override
    protected ITableViewController createTableViewController() {
        return new ArgoDefaultVariformTableViewController(_tableVariformId, null) {
            @Override
            protected DataQuery createQuery() {
                // keys come from one sequence, so the original key alone names the entity
                Long key = _originalKey instanceof Number ? ((Number) _originalKey).longValue() : null;
                return QueryUtils.createDomainQuery("ArchiveHoldsPermissions")
                        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("arhpOriginalGkey"), key));
            }
        };
    }

    @Override
    public String getInspectorName() {
        return _tableVariformId;
    }

    private final Serializable _originalKey;
    private final String _tableVariformId;
}
