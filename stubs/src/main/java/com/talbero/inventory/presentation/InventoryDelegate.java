// Stand-in for the platform's inventory delegate: inventory queries of the presentation tier.
package com.talbero.inventory.presentation;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.PredicateFactory;

/**
 * Inventory requests of the screens.
 */
public class InventoryDelegate {

    private InventoryDelegate() {
    }

    /**
     * @return rows of the order's items whose quantity is not met yet; the stand-in keeps no item quantities, so
     * these are all items of the order
     */
    public static BizResponse findEquipmentOrderItemsQtyNotMet(UserContext inUserContext, Long inOrderGkey) {
        BizResponse response = new BizResponse();
        response.setQueryResult(HibernateApi.getInstance().findValuesByDomainQuery(QueryUtils.createDomainQuery("EqBaseOrderItem")
                .addDqPredicate(PredicateFactory.eq(MetafieldId.valueOf("eqboiOrder"), inOrderGkey))));
        return response;
    }
}
