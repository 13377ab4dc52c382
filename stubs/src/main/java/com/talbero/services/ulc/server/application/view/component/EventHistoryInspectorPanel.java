// Stand-in for the platform's event history tab: the events recorded on the inspected entity.
package com.talbero.services.ulc.server.application.view.component;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel;
import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;

import java.io.Serializable;

/**
 * The events recorded on an entity (the Event entities of its entity name and key), newest first.
 */
public class EventHistoryInspectorPanel extends AbstractTableViewInspectorPanel {

    public EventHistoryInspectorPanel(Serializable inPrimaryKey, String inEntityName) {
        _primaryKey = inPrimaryKey;
        _entityName = inEntityName;
    }

    @Override
    protected ITableViewController createTableViewController() {
        return new ArgoDefaultVariformTableViewController(null, null) {
            @Override
            protected DataQuery createQuery() {
                Long key = _primaryKey instanceof Number ? ((Number) _primaryKey).longValue() : null;
                return QueryUtils.createDomainQuery("Event")
                        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("evntAppliedToClass"), _entityName))
                        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("evntAppliedToPrimaryKey"), key))
                        .addDqOrdering(Ordering.desc(MetafieldIdFactory.valueOf("evntGkey")));
            }
        };
    }

    @Override
    public String getInspectorName() {
        return ViewHelper.getTranslation(ArgoPropertyKeys.EVENT_HISTORY);
    }

    private final Serializable _primaryKey;
    private final String _entityName;
}
