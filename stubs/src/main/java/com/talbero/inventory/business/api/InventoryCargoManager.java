// Stand-in for the platform's cargo manager contract: bills of lading and the units on them.
package com.talbero.inventory.business.api;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;

/**
 * Finds bills of lading and ties units to them.
 */
public interface InventoryCargoManager {

    /**
     * @return the bill of lading of the number (of the line, on the visit, where they are given), or null
     * @throws BizViolation where several bills match
     */
    IBillOfLading findBillOfLading(String inBlNbr, ScopedBizUnit inLine, CarrierVisit inVesselVisit) throws BizViolation;

    /**
     * @return the tie of the unit's goods to the bill, made where there is none
     */
    IBlGoodsBl findOrCreateBlGoodsBl(Unit inUnit, IBillOfLading inBillOfLading) throws BizViolation;
}
