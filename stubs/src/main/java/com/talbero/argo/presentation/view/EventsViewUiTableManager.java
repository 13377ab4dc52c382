// Stand-in for the platform's events table manager: the events recorded on one base entity, newest first.
package com.talbero.argo.presentation.view;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.NullDataQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;

import java.io.Serializable;

/**
 * Lists the events of the base entity (its name and key from the subclass).
 */
public abstract class EventsViewUiTableManager extends DefaultSharedUiTableManager {

    public abstract String getBaseEntityName();

    public abstract Serializable getBaseEntityGkey();

    /**
     * @return the command the table was shown by; null where it is not a variform command
     */
    protected VariformUiCommand getBaseParentCommand() {
        Object parent = getAttribute("parent");
        return parent instanceof VariformUiCommand ? (VariformUiCommand) parent : null;
    }

    @Override
    public DataQuery createQuery() {
        Serializable gkey = getBaseEntityGkey();
        if (gkey == null) {
            return NullDataQuery.create();
        }
        return QueryUtils.createDomainQuery("Event")
                .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("evntAppliedToClass"), getBaseEntityName()))
                .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("evntAppliedToPrimaryKey"), gkey))
                .addDqField(MetafieldIdFactory.valueOf("evntEventType.evnttypeId"))
                .addDqField(MetafieldIdFactory.valueOf("evntNote"))
                .addDqOrdering(Ordering.desc(MetafieldIdFactory.valueOf("evntGkey")));
    }
}
