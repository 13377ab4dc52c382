// Stand-in for the platform's inventory facade (bean "inventoryFacade"): here, its cargo manager of bills of lading.
package com.talbero.inventory.business;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.business.api.IBillOfLading;
import com.talbero.inventory.business.api.IBlGoodsBl;
import com.talbero.inventory.business.api.InventoryCargoManager;
import com.talbero.inventory.business.cargo.BillOfLading;
import com.talbero.inventory.business.cargo.BlGoodsBl;
import com.talbero.inventory.business.units.Unit;

/**
 * The inventory services the rail module uses.
 */
public class InventoryFacade {

    public InventoryCargoManager getInventoryCargoManager() {
        return CARGO_MANAGER;
    }

    /**
     * Bills of lading in the entity store.
     */
    private static final class CargoManager implements InventoryCargoManager {

        @Override
        public IBillOfLading findBillOfLading(String inBlNbr, ScopedBizUnit inLine, CarrierVisit inVesselVisit) {
            // The vessel visit argument is ignored in this stub. The InventoryCargoManager
            // contract says the visit narrows the search where one is given, but here the bill is
            // matched only by number and, where a line is given, by that line's key.
            DomainQuery dq = QueryUtils.createDomainQuery("BillOfLading").addDqPredicate(PredicateFactory.eq(BL_NBR, inBlNbr));
            if (inLine != null) {
                dq.addDqPredicate(PredicateFactory.eq(BL_LINE_OPERATOR, inLine.getBzuGkey()));
            }
            return (BillOfLading) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
        }

        @Override
        public IBlGoodsBl findOrCreateBlGoodsBl(Unit inUnit, IBillOfLading inBillOfLading) {
            BillOfLading bl = (BillOfLading) inBillOfLading;
            BlGoodsBl link = (BlGoodsBl) HibernateApi.getInstance().getUniqueEntityByDomainQuery(
                    QueryUtils.createDomainQuery("BlGoodsBl")
                            .addDqPredicate(PredicateFactory.eq(BLGDSBL_UNIT, inUnit.getUnitGkey()))
                            .addDqPredicate(PredicateFactory.eq(BLGDSBL_BL, bl.getBlGkey())));
            if (link == null) {
                link = new BlGoodsBl();
                link.setBlgdsblUnit(inUnit);
                link.setBlgdsblBl(bl);
                HibernateApi.getInstance().save(link);
            }
            return link;
        }
    }

    private static final InventoryCargoManager CARGO_MANAGER = new CargoManager();
    private static final MetafieldId BL_NBR = MetafieldIdFactory.valueOf("blNbr");
    private static final MetafieldId BL_LINE_OPERATOR = MetafieldIdFactory.valueOf("blLineOperator");
    private static final MetafieldId BLGDSBL_UNIT = MetafieldIdFactory.valueOf("blgdsblUnit");
    private static final MetafieldId BLGDSBL_BL = MetafieldIdFactory.valueOf("blgdsblBl");
}
