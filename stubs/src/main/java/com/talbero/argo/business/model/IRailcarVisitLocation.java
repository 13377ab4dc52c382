// Stand-in for the platform's railcar visit location contract: what the inventory asks of a railcar a unit is on.
package com.talbero.argo.business.model;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.RailConeStatusEnum;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.BizViolation;

import java.io.Serializable;
import java.util.Map;

/**
 * A railcar visit as a location: rail cone statuses and carrier incompatibility of the units on it, and where the
 * railcar's centre is given where one of its platforms is.
 */
public interface IRailcarVisitLocation extends ILocation {

    /**
     * @return the new cone status of the unit at the position and of each unit it affects, by unit facility visit key
     */
    Map<Serializable, AtomizedEnum> determineConeStatusForInboundCtr(LocPosition inPos, Serializable inUfvGkey)
            throws BizViolation;

    /**
     * @throws BizViolation where the cone status does not suit the container's place on the railcar
     */
    void validateConeStatusForCntr(LocPosition inPos, RailConeStatusEnum inConeStatus, String inCntrId)
            throws BizViolation;

    /**
     * @return the carrier incompatibility reason of the unit (or unit to be decided) and of the units it affects
     */
    Map<String, AtomizedEnum> determineCarrierIncompatibleReason(LocPosition inPos, HibernatingEntity inEntity,
                                                                 HibernatingEntity inWiEntity,
                                                                 RailConeStatusEnum inConeStatus,
                                                                 boolean inTopCtrChangsReqd);

    void resetCarrierIncompatibleReasonForWiDeletion(LocPosition inPos, HibernatingEntity inEntity);

    /**
     * @return true where a unit of the length fits the slot as the railcar's pins are set
     */
    boolean isCarrierIncompatibleForLoad(String inSlot, EquipNominalLengthEnum inEqLength);

    /**
     * @return the offset (cm) along a rail track of the railcar's centre where the centre of its platform of the
     * sequence is at the offset given
     */
    double getRailcarCentroidOffset(int inPlatformSeqNumber, double inPlatformOffset);
}
