// Stand-in for the platform's unit manager bean ("unitManager"): creates units and moves them on and off carriers.
package com.talbero.inventory.business.api;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.ILocation;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.MoveInfoBean;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.services.business.rules.EventType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Creates units (preadvised or from a stowplan) and moves them:
 * <ul>
 * <li>a new unit gets a visit to the facility, advised, arriving on the inbound carrier visit; where that carrier is
 * already active (INBOUND to DEPARTED) the visit is inbound (S20) and active at once, as the carrier manager makes
 * it on the carrier's transition;</li>
 * <li>a load puts an active unit on its outbound carrier (S60, loaded), completes its planned load and records a ramp
 * move event on a train;</li>
 * <li>a discharge takes an inbound (S20) unit off its carrier into a yard slot (S40), completes its planned discharge
 * and records a deramp move event off a train.</li>
 * </ul>
 */
public class UnitManager {

    /**
     * @param inFacility   the facility the unit is advised to
     * @param inEqId       the container id, also the unit id
     * @param inEqType     the container's equipment type, set on a new container (or one without a type)
     * @param inIbCv       the carrier visit the unit arrives on
     * @param inObCv       the carrier visit the unit leaves on
     * @param inDataSource where the advice came from; only logged
     * @param inNotes      notes of the advice; only logged
     * @param inPod        the unit's first port of discharge
     * @return the unit's live visit to the facility where the container has an active unit with one; else a new visit
     * (of a new unit where the container has no active unit), saved and marked newly created
     */
    public UnitFacilityVisit findOrCreatePreadvisedUnit(Facility inFacility, String inEqId, EquipType inEqType,
                                                        UnitCategoryEnum inCategory, FreightKindEnum inFreightKind,
                                                        ScopedBizUnit inLineOperator, CarrierVisit inIbCv,
                                                        CarrierVisit inObCv, DataSourceEnum inDataSource, String inNotes,
                                                        RoutingPoint inPod) throws BizViolation {
        LOGGER.debug("preadvising " + inEqId + " from " + inDataSource + (inNotes == null ? "" : " (" + inNotes + ")"));
        Container ctr = Container.findContainer(inEqId);
        if (ctr == null) {
            ctr = new Container();
            ctr.setEqIdFull(inEqId);
        }
        if (ctr.getEqEquipType() == null) {
            ctr.setEqEquipType(inEqType);
        }
        HibernateApi.getInstance().save(ctr);
        return findOrCreateUfv(inFacility, ctr, inCategory, inFreightKind, inLineOperator, inIbCv, inObCv, inPod);
    }

    /**
     * @return the live visit of a storage unit of the equipment born in the yard at the position of the thread's
     * facility, found or created as for a preadvised unit and received into the facility there; the notes are only logged
     */
    public UnitFacilityVisit createYardBornUnit(com.talbero.argo.business.reference.Equipment inEquipment,
                                                LocPosition inPosition, String inNotes) throws BizViolation {
        Facility facility = ContextHelper.getThreadFacility();
        CarrierVisit generic = CarrierVisit.getGenericCarrierVisit(facility.getFcyComplex());
        UnitFacilityVisit ufv = findOrCreatePreadvisedUnit(facility, inEquipment.getEqIdFull(), inEquipment.getEqEquipType(),
                UnitCategoryEnum.STORAGE, FreightKindEnum.MTY, null, generic, generic, DataSourceEnum.TESTING, inNotes);
        ufv.receiveIntoFacility(inPosition);
        return ufv;
    }

    /**
     * @return as {@link #createYardBornUnit(com.talbero.argo.business.reference.Equipment, LocPosition, String)}, at the
     * slot of the facility's active yard
     */
    public UnitFacilityVisit createYardBornUnit(Facility inFacility, com.talbero.argo.business.reference.Equipment inEquipment,
                                                String inSlot, String inNotes) throws BizViolation {
        return createYardBornUnit(inEquipment, LocPosition.createYardPosition(inFacility.getActiveYard(), inSlot, null, null,
                false), inNotes);
    }

    /**
     * @return the live visit of the container's unit arriving by road on the truck visit: found or created as for a
     * preadvised unit to the facility, a full export of the container's operator leaving on the complex's generic visit
     */
    public UnitFacilityVisit findOrCreateIncomingRoadUnit(Facility inFacility, CarrierVisit inTruckVisit,
                                                          Container inContainer) throws BizViolation {
        return findOrCreatePreadvisedUnit(inFacility, inContainer.getEqIdFull(), inContainer.getEqEquipType(),
                UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, inContainer.getEquipmentOperator(), inTruckVisit,
                CarrierVisit.getGenericCarrierVisit(inFacility.getFcyComplex()), DataSourceEnum.TESTING, null);
    }

    /**
     * Attaches the equipment of the id to the unit, as the clerk at the carrier does (wherever the unit is): as its
     * carriage for the role CARRIAGE; the notes are only logged.
     *
     * @throws BizViolation where there is no equipment of the id, or the role is not CARRIAGE
     */
    public void hatchClerkAttachEquipment(Unit inUnit, String inEqId, EqUnitRoleEnum inRole, String inNotes)
            throws BizViolation {
        com.talbero.argo.business.reference.Equipment eq = com.talbero.argo.business.reference.Equipment.findEquipment(inEqId);
        if (eq == null) {
            throw BizViolation.create(ArgoPropertyKeys.EQUIPMENT_NOT_FOUND, null, inEqId);
        }
        if (!EqUnitRoleEnum.CARRIAGE.equals(inRole)) {
            throw BizViolation.create(InventoryPropertyKeys.UNITS__WRONG_UNIT_STATE, null, inUnit.getUnitId(), inRole);
        }
        LOGGER.debug("attaching " + inEqId + " to " + inUnit.getUnitId() + (inNotes == null ? "" : " (" + inNotes + ")"));
        inUnit.attachCarriage(eq);
    }

    /**
     * Records the unit's move in the yard to the slot of the thread's yard.
     */
    public void recordUnitYardMove(UnitFacilityVisit inUfv, String inSlot, MoveInfoBean inMoveInfo) throws BizViolation {
        inUfv.moveOrCorrectPosition(LocPosition.createYardPosition(ContextHelper.getThreadYard(), inSlot, null, null, false),
                inMoveInfo);
    }

    /**
     * Puts the visit (and its unit) right: the transit state, the unit's visit state and the position (else the yard
     * slot) that the parameters give; what they leave null stays as it is. A time of loading becomes the visit's time
     * out where it is then loaded or beyond; the event to record is recorded on the unit.
     */
    public void rectifyUfv(UnitFacilityVisit inUfv, RectifyParms inParms) throws BizViolation {
        if (inParms.getUfvTransitState() != null) {
            inUfv.setUfvTransitState(inParms.getUfvTransitState());
        }
        if (inParms.getUnitVisitState() != null) {
            inUfv.getUfvUnit().setUnitVisitState(inParms.getUnitVisitState());
        }
        if (inParms.getPosition() != null) {
            inUfv.setUfvLastKnownPosition(inParms.getPosition());
        } else if (inParms.getSlot() != null) {
            inUfv.setUfvLastKnownPosition(LocPosition.createYardPosition(ContextHelper.getThreadYard(), inParms.getSlot(),
                    null, null, false));
        }
        if (inParms.getTimeOfLoading() != null && inUfv.getUfvTransitState() != null
                && !inUfv.isTransitStatePriorTo(UfvTransitStateEnum.S60_LOADED)) {
            inUfv.setUfvTimeOut(inParms.getTimeOfLoading());
        }
        if (inParms.getEventToRecord() != null) {
            inUfv.getUfvUnit().recordUnitEvent(inParms.getEventToRecord(), null, null);
        }
    }

    /**
     * @return the unit's live visit, found or created as above, with no port of discharge given
     */
    public UnitFacilityVisit findOrCreatePreadvisedUnit(Facility inFacility, String inEqId, EquipType inEqType,
                                                        UnitCategoryEnum inCategory, FreightKindEnum inFreightKind,
                                                        ScopedBizUnit inLineOperator, CarrierVisit inIbCv,
                                                        CarrierVisit inObCv, DataSourceEnum inDataSource, String inNotes)
            throws BizViolation {
        return findOrCreatePreadvisedUnit(inFacility, inEqId, inEqType, inCategory, inFreightKind, inLineOperator, inIbCv,
                inObCv, inDataSource, inNotes, null);
    }

    /**
     * @param inCv            the carrier visit the stowplan has the unit on, at its facility
     * @param inLineOperator  the unit's line operator
     * @param inStowPosition  the unit's position on the carrier, or null to leave the position as it is
     * @return the unit's live visit to the carrier's facility, found or created as for a preadvised unit, arriving on
     * the carrier visit
     */
    public UnitFacilityVisit findOrCreateStowplanUnit(Container inContainer, CarrierVisit inCv,
                                                      ScopedBizUnit inLineOperator, LocPosition inStowPosition) {
        Facility facility = inCv.getCvFacility() != null ? inCv.getCvFacility() : ContextHelper.getThreadFacility();
        UnitFacilityVisit ufv = findOrCreateUfv(facility, inContainer, null, null, inLineOperator, inCv, null, null);
        if (inStowPosition != null) {
            ufv.updatePositionForArrivingUnit(inStowPosition);
        }
        return ufv;
    }

    /**
     * Loads the unit onto its outbound carrier at the slot of the location: the unit's last known position becomes
     * the slot, its transit state S60 (loaded), and the location's outbound carrier visit its actual outbound visit.
     *
     * @param inLocation  where the unit is loaded (e.g. a railcar visit); null loads it onto its actual outbound visit
     * @param inMoveInfo  the time the unit is put down (now where null)
     * @param inSlot      the slot in the location, may be null
     * @param inPlannedWi the planned move this load carries out; null completes the unit's unfinished rail loads
     * @throws BizViolation where the unit's visit is not active, or no outbound carrier is known
     */
    public void loadUnitToOutboundVisit(UnitFacilityVisit inUfv, ILocation inLocation, MoveInfoBean inMoveInfo,
                                        String inSlot, WorkInstruction inPlannedWi) throws BizViolation {
        Unit unit = inUfv.getUfvUnit();
        if (!inUfv.isActive()) {
            throw BizViolation.create(InventoryPropertyKeys.UNITS__WRONG_UNIT_STATE, null, unit.getUnitId(),
                    inUfv.getUfvVisitState());
        }
        ILocation location = inLocation != null ? inLocation : inUfv.getUfvActualObCv();
        if (location == null) {
            throw BizViolation.create(ArgoPropertyKeys.INVALID_OUTBOUND_TRAIN_VISIT, null);
        }
        location.verifyMoveToAllowed(unit, inSlot);
        CarrierVisit obCv = location.getOutboundCv();
        inUfv.setUfvActualObCv(obCv);
        inUfv.setUfvLastKnownPosition(LocPosition.createLocPosition(location, inSlot, null));
        inUfv.setUfvTransitState(UfvTransitStateEnum.S60_LOADED);
        boolean rail = isRail(location.getLocType());
        completeWorkInstructions(inUfv, inPlannedWi, WiMoveKindEnum.RailLoad);
        if (rail) {
            recordMove(unit, EventEnum.UNIT_RAMP, obCv, inMoveInfo);
        }
        HibernateApi.getInstance().update(inUfv);
    }

    /**
     * Discharges the unit from its inbound carrier into the yard slot: the unit's last known position becomes the slot
     * of the facility's active yard, its transit state S40 (yard), and the visit's carrier its actual inbound visit.
     *
     * @param inVisitDetails     the visit the unit comes off; null for its actual inbound visit
     * @param inMoveInfo         the time the unit is put down (now where null)
     * @param inYardSlot         the yard slot, may be null
     * @param inPlannedWi        the planned move this discharge carries out; null completes the unit's unfinished rail
     *                           discharges
     * @param inInsistOnValidBin passed on to the yard position made for the slot
     * @throws BizViolation where the unit is not inbound (S20) on an active visit, or the slot is refused
     */
    public void dischargeUnitFromInboundVisit(UnitFacilityVisit inUfv, VisitDetails inVisitDetails,
                                              MoveInfoBean inMoveInfo, String inYardSlot, WorkInstruction inPlannedWi,
                                              boolean inInsistOnValidBin) throws BizViolation {
        Unit unit = inUfv.getUfvUnit();
        if (!inUfv.isActive() || !UfvTransitStateEnum.S20_INBOUND.equals(inUfv.getUfvTransitState())) {
            throw BizViolation.create(InventoryPropertyKeys.UNITS__WRONG_UNIT_STATE, null, unit.getUnitId(),
                    inUfv.getUfvTransitState());
        }
        CarrierVisit ibCv = inVisitDetails != null && inVisitDetails.getCvdCv() != null ? inVisitDetails.getCvdCv()
                : inUfv.getUfvActualIbCv();
        LocPosition from = inUfv.getUfvLastKnownPosition();
        boolean rail = from != null && isRail(from.getPosLocType()) || ibCv != null && isRail(ibCv.getCvCarrierMode());
        Yard yard = inUfv.getUfvFacility().getActiveYard();
        LocPosition to = LocPosition.createYardPosition(yard, inYardSlot, null, inUfv.getBasicLength(),
                inInsistOnValidBin);
        inUfv.setUfvActualIbCv(ibCv);
        inUfv.setUfvLastKnownPosition(to);
        inUfv.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
        completeWorkInstructions(inUfv, inPlannedWi, WiMoveKindEnum.RailDisch);
        if (rail) {
            recordMove(unit, EventEnum.UNIT_DERAMP, ibCv, inMoveInfo);
        }
        HibernateApi.getInstance().update(inUfv);
    }

    /**
     * As findOrCreatePreadvisedUnit, for an EDI message that names the container itself.
     *
     * @param inEqClass the class of the equipment; only containers are advised here
     * @return the unit's live visit to the facility, found or created
     */
    public UnitFacilityVisit findOrCreatePreadvisedUnitEdi(Facility inFacility, String inEqId, EquipType inEqType,
                                                           Container inContainer, UnitCategoryEnum inCategory,
                                                           ScopedBizUnit inLineOperator, CarrierVisit inIbCv,
                                                           CarrierVisit inObCv, DataSourceEnum inDataSource, String inNotes,
                                                           RoutingPoint inPod, EquipClassEnum inEqClass) {
        LOGGER.debug("preadvising " + inEqClass + " " + inEqId + " from " + inDataSource + (inNotes == null ? "" : " (" + inNotes + ")"));
        if (inContainer.getEqEquipType() == null) {
            inContainer.setEqEquipType(inEqType);
        }
        return findOrCreateUfv(inFacility, inContainer, inCategory, null, inLineOperator, inIbCv, inObCv, inPod);
    }

    /**
     * @param inTransshipPort the port the unit is transshipped at, may be null
     * @param inIbCv          the visit the unit arrives on; not used here
     * @return the category of a unit routed so at this port: IMPORT where it is discharged here, EXPORT where loaded
     * here, TRANSSHIP where transshipped here, THROUGH where it is loaded and discharged elsewhere; null where its
     * routing does not tell
     */
    public UnitCategoryEnum deriveUnitCategory(RoutingPoint inPol, RoutingPoint inPod, RoutingPoint inThisPort,
                                               RoutingPoint inTransshipPort, CarrierVisit inIbCv) {
        if (inThisPort == null) {
            return null;
        }
        if (inThisPort.equals(inPod)) {
            return UnitCategoryEnum.IMPORT;
        }
        if (inThisPort.equals(inPol)) {
            return UnitCategoryEnum.EXPORT;
        }
        if (inThisPort.equals(inTransshipPort)) {
            return UnitCategoryEnum.TRANSSHIP;
        }
        return inPol != null && inPod != null ? UnitCategoryEnum.THROUGH : null;
    }

    /**
     * Deletes the unit with its facility visits.
     */
    public void purgeUnit(Unit inUnit) {
        for (Object ufv : new ArrayList<Object>(inUnit.getUnitUfvSet())) {
            HibernateApi.getInstance().delete(ufv);
        }
        HibernateApi.getInstance().delete(inUnit);
    }

    /**
     * As the six-argument form.
     *
     * @param inPlannedWi  the planned move this discharge carries out (a WorkInstruction), may be null
     * @param inArrivedSlot the slot the unit comes off, kept as its arrive position where it has none
     * @param inFlag       a setting of the platform's discharge that nothing here reads
     */
    public void dischargeUnitFromInboundVisit(UnitFacilityVisit inUfv, VisitDetails inVisitDetails, MoveInfoBean inMoveInfo,
                                              String inYardSlot, Object inPlannedWi, boolean inInsistOnValidBin,
                                              String inArrivedSlot, boolean inFlag) throws BizViolation {
        if (inUfv.getUfvArrivePosition() == null && inArrivedSlot != null && inVisitDetails != null && inVisitDetails.getCvdCv() != null) {
            inUfv.updateArrivePosition(LocPosition.createLocPosition(inVisitDetails.getCvdCv(), inArrivedSlot, null));
        }
        dischargeUnitFromInboundVisit(inUfv, inVisitDetails, inMoveInfo, inYardSlot, (WorkInstruction) inPlannedWi,
                inInsistOnValidBin);
    }

    private UnitFacilityVisit findOrCreateUfv(Facility inFacility, Container inCtr, UnitCategoryEnum inCategory,
                                              FreightKindEnum inFreightKind, ScopedBizUnit inLineOperator,
                                              CarrierVisit inIbCv, CarrierVisit inObCv, RoutingPoint inPod) {
        UnitFinder finder = new UnitFinder();
        Unit unit = finder.findActiveUnit(inFacility.getFcyComplex(), inCtr);
        if (unit != null) {
            UnitFacilityVisit live = unit.getUfvForFacilityLiveOnly(inFacility);
            if (live != null) {
                return live;
            }
        } else {
            unit = new Unit();
            unit.setUnitId(inCtr.getEqIdFull());
            unit.setUnitEquipment(inCtr);
            unit.setUnitComplex(inFacility.getFcyComplex());
            unit.setUnitCategory(inCategory);
            unit.setUnitFreightKind(inFreightKind);
            unit.setUnitLineOperator(inLineOperator);
            unit.getUnitRouting().setRtgPOD1(inPod);
            unit.getUnitRouting().setRtgDeclaredCv(inObCv != null ? inObCv : CarrierVisit.getGenericCarrierVisit(inFacility.getFcyComplex()));
            unit.setNewlyCreatedUnit(true);
            HibernateApi.getInstance().save(unit);
        }
        UnitFacilityVisit ufv = new UnitFacilityVisit();
        ufv.setUfvUnit(unit);
        ufv.setUfvFacility(inFacility);
        ufv.setUfvActualIbCv(inIbCv);
        ufv.setUfvActualObCv(inObCv);
        if (inIbCv != null && ACTIVE_PHASES.contains(inIbCv.getCvVisitPhase())) {
            ufv.setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
            ufv.setUfvVisitState(UnitVisitStateEnum.ACTIVE);
        }
        ufv.setNewlyCreated(true);
        HibernateApi.getInstance().save(ufv);
        return ufv;
    }

    /**
     * Completes the planned move, or else the unit's unfinished moves of the kind.
     */
    private static void completeWorkInstructions(UnitFacilityVisit inUfv, WorkInstruction inPlannedWi,
                                                 WiMoveKindEnum inMoveKind) {
        List<WorkInstruction> wis = inPlannedWi != null ? Arrays.asList(inPlannedWi)
                : WorkInstruction.findWorkInstructionsForUfv(inUfv);
        for (WorkInstruction wi : wis) {
            if ((inPlannedWi != null || inMoveKind.equals(wi.getWiMoveKind()))
                    && !WiMoveStageEnum.COMPLETE.equals(wi.getWiMoveStage())) {
                wi.setWiMoveStage(WiMoveStageEnum.COMPLETE);
                HibernateApi.getInstance().update(wi);
            }
        }
    }

    /**
     * Records a move event of the type on the unit, for the carrier visit, put down at the move's time.
     */
    private static void recordMove(Unit inUnit, EventEnum inEventType, CarrierVisit inCv, MoveInfoBean inMoveInfo) {
        Date now = ArgoUtils.timeNow();
        UserContext uc = ContextHelper.getThreadUserContext();
        MoveEvent event = new MoveEvent();
        event.setEvntEventType(EventType.resolveIEventType(inEventType));
        event.setEvntAppliedToClass(inUnit.getEntityName());
        event.setEvntAppliedToPrimaryKey(inUnit.getUnitGkey());
        event.setEvntAppliedToNaturalKey(inUnit.getUnitId());
        event.setEvntAppliedDate(now);
        event.setEvntAppliedBy(uc == null ? null : uc.getUserId());
        event.setMveCarrier(inCv);
        event.setMveTimePut(inMoveInfo != null && inMoveInfo.getTimePut() != null ? inMoveInfo.getTimePut() : now);
        HibernateApi.getInstance().save(event);
    }

    private static boolean isRail(LocTypeEnum inLocType) {
        return LocTypeEnum.TRAIN.equals(inLocType) || LocTypeEnum.RAILCAR.equals(inLocType);
    }

    private static final List<CarrierVisitPhaseEnum> ACTIVE_PHASES = Arrays.asList(CarrierVisitPhaseEnum.INBOUND,
            CarrierVisitPhaseEnum.ARRIVED, CarrierVisitPhaseEnum.WORKING, CarrierVisitPhaseEnum.COMPLETE,
            CarrierVisitPhaseEnum.DEPARTED);
    private static final Logger LOGGER = Logger.getLogger(UnitManager.class);
}
