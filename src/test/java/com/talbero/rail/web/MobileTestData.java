package com.talbero.rail.web;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.host.Host;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.web.UnitInspectionStore;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.Railcar;
import com.talbero.rail.business.entity.RailcarDetails;
import com.talbero.rail.business.entity.RailcarType;
import com.talbero.rail.business.entity.RailcarTypePlatform;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrainVisitDetails;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The rail and unit data the mobile program tests start from, with ids not used before in this JVM.
 */
final class MobileTestData {

    private MobileTestData() {
    }

    static String uid(String inPrefix) {
        return inPrefix + COUNTER.incrementAndGet() + "M" + (System.nanoTime() % 1000);
    }

    static TrainVisitDetails train(TrainDirectionEnum inDirection) {
        return TrainVisitDetails.findOrCreateTestVisit(uid("MTV"), inDirection);
    }

    /**
     * @return a flat car type of two platforms
     */
    static RailcarType carType() {
        return RailcarType.createFlatCarType(uid("MFLAT"), 2L, true, true, false);
    }

    /**
     * @return a car type of two platforms of two 20ft slots each
     */
    static RailcarType twoPlatformCarType() {
        RailcarType type = RailcarType.createRailcarType(uid("M2PLAT"));
        RailcarDetails details = type.getRcartypRailcarDetails();
        details.setRcdMax20sPerPlatform(2L);
        details.setRcdMaxTiersPerPlatform(1L);
        RailcarTypePlatform.createRailcarTypePlatform(type, "1", 1L);
        RailcarTypePlatform.createRailcarTypePlatform(type, "2", 2L);
        return type;
    }

    /**
     * @return the active visit of a new railcar of the id on the inbound train, spotted at "track-spot" where given
     */
    static RailcarVisit railcar(TrainVisitDetails inIbTrain, String inRailcarId, String inTrackSpot) {
        return railcar(inIbTrain, inRailcarId, inTrackSpot, carType());
    }

    static RailcarVisit railcar(TrainVisitDetails inIbTrain, String inRailcarId, String inTrackSpot, RailcarType inType) {
        Railcar railcar = Railcar.findOrCreateRailcar(inRailcarId, inType, inIbTrain.getRvdtlsRR());
        RailcarVisit rcv = railManager().findOrCreateActiveRailcarVisit(inIbTrain, null, railcar, null, null, 1L, null);
        if (inTrackSpot != null) {
            rcv.updateRcarvPosition(LocPosition.createYardRailTrackPosition(rcv, inTrackSpot, false));
        }
        HibernateApi.getInstance().update(rcv);
        return rcv;
    }

    /**
     * @return the active visit of a new railcar of the id on the outbound train
     */
    static RailcarVisit outboundRailcar(TrainVisitDetails inObTrain, String inRailcarId) {
        Railcar railcar = Railcar.findOrCreateRailcar(inRailcarId, carType(), inObTrain.getRvdtlsRR());
        return railManager().findOrCreateActiveRailcarVisit(null, inObTrain, railcar, null, null, null, 1L);
    }

    /**
     * @return the visit of a new import container arriving on the railcar's inbound train at the slot
     */
    static UnitFacilityVisit unitOnRailcar(RailcarVisit inRcv, String inSlot) throws BizViolation {
        String unitId = uid("MCTR");
        UnitFacilityVisit ufv = advised(unitId, inRcv.getInboundCv() == null ? null : inRcv.getInboundCv());
        ufv.updatePositionForArrivingUnit(LocPosition.createRailcarPosition(inRcv, inSlot, null));
        return ufv;
    }

    /**
     * @return the visit of a new export container in the yard, leaving by the train
     */
    static UnitFacilityVisit yardUnit(TrainVisitDetails inObTrain) throws BizViolation {
        return yardUnit(inObTrain, uid("MCTR"));
    }

    static UnitFacilityVisit yardUnit(TrainVisitDetails inObTrain, String inUnitId) throws BizViolation {
        UnitFacilityVisit ufv = advised(inUnitId, null);
        ufv.makeActive();
        ufv.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
        ufv.setUfvLastKnownPosition(LocPosition.createLocPosition(Host.yard(), "B01", null));
        if (inObTrain != null) {
            ufv.setUfvIntendedObCv(inObTrain.getCvdCv());
        }
        return ufv;
    }

    private static UnitFacilityVisit advised(String inUnitId, com.talbero.argo.business.model.CarrierVisit inIbCv) throws BizViolation {
        try {
            Container.findOrCreateContainer(inUnitId, "22G1", DataSourceEnum.USER_LCL);
        } catch (BizViolation bv) {
            throw new AssertionError(bv);
        }
        UnitManager um = (UnitManager) Host.bean("unitManager");
        return um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), inUnitId, null,
                inIbCv == null ? UnitCategoryEnum.EXPORT : UnitCategoryEnum.IMPORT, FreightKindEnum.FCL, null, inIbCv, null,
                DataSourceEnum.USER_LCL, null, null);
    }

    /**
     * @return a planned job of the kind moving the unit to the position, in the work queue
     */
    static WorkInstruction job(UnitFacilityVisit inUfv, WorkQueue inQueue, WiMoveKindEnum inKind, LocPosition inTo) {
        WorkInstruction wi = WorkInstruction.createWorkInstructionToPosition(inUfv.getUyvForYard(Host.yard()),
                COUNTER.incrementAndGet(), inQueue, inTo);
        wi.setWiMoveKind(inKind);
        HibernateApi.getInstance().save(wi);
        return wi;
    }

    /**
     * Bundles the slave (without damages) with the unit, as an earlier inspection would have.
     */
    static void bundle(UnitFacilityVisit inMaster, String inSlaveId) {
        UnitInspectionStore.getSlaves(inMaster.getUfvUnit().getUnitGkey()).put(inSlaveId, new ValueHolder[0]);
    }

    static RailManager railManager() {
        return (RailManager) Host.bean("railManager");
    }

    private static final AtomicInteger COUNTER = new AtomicInteger();
}
