// Stand-in for the platform's location contract: something a position can be in (a carrier visit, a railcar visit).
package com.talbero.argo.business.model;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.util.BizViolation;

import java.io.Serializable;

/**
 * A location: its type, key and id, the facility it is at, the carrier visits that bring and take units, and the
 * carrier details shown for a unit in it.
 */
public interface ILocation {

    LocTypeEnum getLocType();

    Serializable getLocGkey();

    String getLocId();

    Facility getLocFacility();

    /**
     * @throws BizViolation where the entity may not leave the slot
     */
    void verifyMoveFromAllowed(Entity inMovingEntity, String inSlot) throws BizViolation;

    /**
     * @throws BizViolation where the entity may not go to the slot
     */
    void verifyMoveToAllowed(Entity inMovingEntity, String inSlot) throws BizViolation;

    CarrierVisit getInboundCv();

    CarrierVisit getOutboundCv();

    ScopedBizUnit getCarrierOperator();

    String getCarrierVehicleId();

    String getCarrierIbVoyNbrOrTrainId();

    String getCarrierIbVisitCallNbr();

    String getCarrierObVoyNbrOrTrainId();

    String getCarrierObVisitCallNbr();
}
