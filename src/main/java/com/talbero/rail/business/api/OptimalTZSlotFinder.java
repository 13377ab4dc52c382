package com.talbero.rail.business.api;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.business.entity.Railcar;
import com.talbero.rail.business.entity.RailcarPlatform;
import com.talbero.rail.business.entity.RailcarVisit;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Built-in finder of the optimal transfer-zone slot: for each rail load or discharge work instruction, the unit's
 * optimal slot is the transfer point of the railcar platform it is loaded to or discharged from.
 */
public class OptimalTZSlotFinder {

    public OptimalTZSlotFinder() {
    }

    /**
     * Writes the optimal transfer-zone slot of each unit with a rail load or discharge work instruction; a unit with
     * another move, or whose railcar visit has no transfer points, gets none.
     */
    public void populateOptimalTZSlots() {
        for (WorkInstruction wi : WorkInstruction.findWiForRailLoadDispatch()) {
            UnitFacilityVisit ufv = wi.getWiUfv();
            if (ufv == null) {
                continue;
            }
            LocPosition railPosition = null;
            if (WiMoveKindEnum.RailLoad.equals(wi.getWiMoveKind())) {
                railPosition = wi.getWiPosition();
            } else if (WiMoveKindEnum.RailDisch.equals(wi.getWiMoveKind())) {
                railPosition = ufv.getUfvLastKnownPosition();
            }
            ufv.setFieldValue(UnitField.UFV_OPTIMAL_RAIL_T_Z_SLOT, findTransferPoint(railPosition));
            HibernateApi.getInstance().update(ufv);
        }
    }

    /**
     * @return the transfer point of the platform that the railcar slot of the position lies on, or null
     */
    @Nullable
    private static String findTransferPoint(@Nullable LocPosition inPosition) {
        if (inPosition == null || !LocTypeEnum.RAILCAR.equals(inPosition.getPosLocType()) || inPosition.getPosSlot() == null) {
            return null;
        }
        RailcarVisit rcv = (RailcarVisit) HibernateApi.getInstance().get(RailcarVisit.class, inPosition.getPosLocGkey());
        if (rcv == null || StringUtils.isBlank(rcv.getRcarvPlatTransferPoints())) {
            return null;
        }
        Railcar railcar = rcv.getRcarvRailcar();
        try {
            Map<String, Object> slot = railcar.resolveSlotToPlatform(inPosition.getPosSlot());
            RailcarPlatform platform = (RailcarPlatform) slot.get(Railcar.RCAR_PLATFORM);
            if (platform == null) {
                return null;
            }
            // Transfer points are positional: platform sequence n takes element n-1.
            String[] transferPoints = rcv.getRcarvPlatTransferPoints().split(",");
            int platformSeq = platform.getRcarplfRailcarPlatformDetails().getPlfdSequence().intValue();
            return platformSeq >= 1 && platformSeq <= transferPoints.length ? transferPoints[platformSeq - 1] : null;
        } catch (BizViolation bv) {
            LOGGER.warn("slot " + inPosition.getPosSlot() + " of railcar " + railcar.getRcarId() + " not resolved: " + bv.getMessage());
            return null;
        }
    }

    private static final Logger LOGGER = Logger.getLogger(OptimalTZSlotFinder.class);
}
