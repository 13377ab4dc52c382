/*
 * Narrows the inherited on-board unit query to the units on one railcar: the parent's query is
 * taken as is, and two position conditions are added to it before it is returned.
 */
package com.talbero.rail.ulc.server.application.controller.table;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.ulc.server.application.controller.table.OnBoardUnitQueryController;

/**
 * The query controller for units on board a railcar. Restricts the query to units whose last known position
 * is the parent railcar.
 */

public class RailcarOnBoardUnitQueryController extends OnBoardUnitQueryController {
    public RailcarOnBoardUnitQueryController(String inTableVariformId) {
        super(inTableVariformId);
    }

    protected DataQuery createQuery() {
        // The cast relies on the parent building a DomainQuery; any other DataQuery type would
        // fail here with a ClassCastException.
        DomainQuery domainQuery = (DomainQuery)super.createQuery();

        // Both conditions test the last known position: its location type must be railcar and its
        // location key must equal this controller's entity gkey.
        domainQuery.addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_LAST_KNOWN_POSITION, InventoryField.POS_LOC_TYPE), LocTypeEnum.RAILCAR))
                .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_LAST_KNOWN_POSITION, InventoryField.POS_LOC_GKEY), getEntityGkey()));
        return domainQuery;
    }
}
