/*
 * Builds planned rail work instructions. It plans loads from the yard onto a railcar slot, for a
 * container or for a TBD unit, and discharges from a railcar to a yard slot. Each entry point
 * checks the container or TBD unit, the railcar, its active visit, the facility visit, the train
 * visit and its phase, in order, and stops at the first failure with a BizFailure. getWorkQueue
 * then finds or creates the train's queue. createWorkInstruction or
 * findOrCreateWorkInstructionForTbd then reuses an existing planned instruction or builds a new
 * one. The static response methods pass the raw inputs to extension handlers looked up by bean
 * name.
 */
package com.talbero.rail.external.rail;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.external.framework.AbstractExtensionCallback;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.inventory.extension.handlers.IWiDischargeApiHandler;
import com.talbero.inventory.extension.handlers.IWiLoadApiHandler;
import com.talbero.inventory.extension.handlers.IWiTbdLoadApiHandler;
import com.talbero.inventory.extension.handlers.WiApiExtensionResponse;
import com.talbero.inventory.extension.handlers.WiDischargeApiExtensionContext;
import com.talbero.inventory.extension.handlers.WiLoadApiExtensionContext;
import com.talbero.inventory.extension.handlers.WiTbdLoadApiExtensionContext;
import com.talbero.inventory.external.inventory.EWiApi;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.entity.Railcar;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.xpscache.XpsDbManagerId;
import com.talbero.xpscache.util.XpsPkeyGenerator;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class BaseWorkInstructionApi extends AbstractExtensionCallback implements EWiApi {

    /**
     * Creates (or updates) a planned rail load work instruction for the given container.
     */
    @Override
    public WorkInstruction createRailLoadPlan(final String inRailcarId,
                                              final String inPosOnCar,
                                              String inDoorDirection,
                                              final String inCtrId, final String inWqName) {

        // inCtrId is a String, so Java picks the String overload of validateIsNull. A null or
        // empty id therefore fails with EQUIPMENT_NOT_FOUND before any lookup runs.
        validateIsNull(inCtrId, ArgoPropertyKeys.EQUIPMENT_NOT_FOUND, null);
        Container ctr = Container.findContainer(inCtrId);
        // ctr is a Container, so the Object overload applies here: only null fails, and the id is
        // passed as the message parameter.
        validateIsNull(ctr, ArgoPropertyKeys.EQUIPMENT_NOT_FOUND, inCtrId);

        // The UnitFinder is looked up by bean name on every call, and the active unit for the
        // container is resolved within the thread's complex.
        UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
        Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        validateIsNull(unit, ArgoPropertyKeys.NO_ACTIVE_EQUIPMENT, inCtrId);

        // A missing door direction becomes the UNKNOWN name, so createRailcarPosition always
        // receives a value. A given name must map to a DoorDirectionEnum, or
        // INVALID_DOOR_DIRECTION is thrown.
        if (inDoorDirection == null) {
            inDoorDirection = DoorDirectionEnum.UNKNOWN.getName();
        } else {
            validateIsNull(DoorDirectionEnum.getEnum(inDoorDirection), ArgoPropertyKeys.INVALID_DOOR_DIRECTION, inDoorDirection);
        }
        WorkInstruction wi = null;

        // The railcar visit found here supplies the facility and the outbound train id that the
        // later checks compare against.
        Railcar rcar = Railcar.findRailcar(inRailcarId);
        validateIsNull(rcar, RailPropertyKeys.MISSING_RAILCAR_DETAILS, inRailcarId);

        RailcarVisit rvisit = RailcarVisit.findActiveRailCarVisit(rcar);
        validateIsNull(rvisit, RailPropertyKeys.NO_ACTIVE_RAILCAR_VISIT, inRailcarId);

        // A load moves the unit out of the yard, so the unit must be in the yard before any
        // railcar check is made.
        if (!unit.isUnitInYard()) {
            throw BizFailure.create(InventoryPropertyKeys.UNIT_NOT_IN_YARD, null, inCtrId);
        }
        // Only a live, active facility visit at the railcar visit's facility is accepted. Its yard
        // visit is the one the new instruction is attached to.
        UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(rvisit.getRcarvFacility());
        if (ufv == null || !ufv.isActive()) {
            throw BizFailure.create(InventoryPropertyKeys.UNITS_NOT_ACTIVE_IN_FACILITY, null, rvisit.getRcarvFacility().getId());
        }
        // A missing outbound visit, or one without a carrier visit detail, is rejected first. Only
        // then is the railcar visit required to be attached to an outbound or through train.
        CarrierVisit outboundCv = unit.getOutboundCv();
        if (outboundCv == null || outboundCv.getCvCvd() == null) {
            throw BizFailure.create(ArgoPropertyKeys.INVALID_OUTBOUND_TRAIN_VISIT, null);
        } else if (!rvisit.isAttachedToOutboundTrain() && !rvisit.isAttachedToThruTrain()) {
            throw BizFailure.create(RailPropertyKeys.LOAD_TO_RAIL_NOT_ALLOWED_OB_OR_THROUGH_TRAIN_NOPLAN, null);
        }
        // The railcar visit's outbound train id must equal the unit's outbound visit id. For
        // example, a unit routed to train T1 on a railcar of train T2 fails here. Only a match
        // goes on to the phase check.
        if (rvisit.getCarrierObVoyNbrOrTrainId() == null || !rvisit.getCarrierObVoyNbrOrTrainId().equals(outboundCv.getCvId())) {
            throw BizFailure.create(ArgoPropertyKeys.INVALID_OUTBOUND_TRAIN_VISIT, null);
        } else {
            validateCVisitPhase(outboundCv.getCvVisitPhase());
        }

        // A BizViolation raised anywhere in this block is rethrown wrapped as a BizFailure, so
        // callers see one failure type.
        try {
            WorkQueue wq = getWorkQueue(inWqName, rvisit, WiMoveKindEnum.RailLoad);
            // The yard visit is taken for the facility's active yard. createWorkInstruction reads
            // this yard visit's move chain to place the instruction.
            UnitYardVisit uyv = ufv.getUyvForYard(rvisit.getRcarvFacility().getActiveYard());
            LocPosition railcarPos = LocPosition.createRailcarPosition(rvisit, inPosOnCar, inDoorDirection);
            // The railcar slot is the target position of the load instruction.
            wi = createWorkInstruction(uyv, wq, WiMoveKindEnum.RailLoad, WiMoveStageEnum.PLANNED, railcarPos);
        } catch (BizViolation inBizViolation) {
            throw BizFailure.wrap(inBizViolation);
        }
        return wi;
    }

    /**
     * Creates (or updates) a planned rail discharge work instruction for the given container.
     *
     * @return WorkInstruction
     */
    public WorkInstruction createRailDischPlan(final String inRailcarId,
                                               String inYardSlot,
                                               String inDoorDirection,
                                               final String inCtrId, final String inWqName)
            throws BizFailure {

        WorkInstruction wi = null;

        try {
            // The String overload applies again: a null or empty container id fails before the
            // railcar is looked up. Unlike the load path, the railcar checks come before the
            // container checks here.
            validateIsNull(inCtrId, ArgoPropertyKeys.EQUIPMENT_NOT_FOUND, null);

            Railcar rcar = Railcar.findRailcar(inRailcarId);
            validateIsNull(rcar, RailPropertyKeys.MISSING_RAILCAR_DETAILS, inRailcarId);

            RailcarVisit rvisit = RailcarVisit.findActiveRailCarVisit(rcar);
            validateIsNull(rvisit, RailPropertyKeys.NO_ACTIVE_RAILCAR_VISIT, inRailcarId);


            UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
            Container ctr = Container.findContainer(inCtrId);
            validateIsNull(ctr, ArgoPropertyKeys.EQUIPMENT_NOT_FOUND, inCtrId);

            // When no active unit exists, this path reports FULL_ID_FOUND_NONE rather than the
            // NO_ACTIVE_EQUIPMENT used by the load path.
            Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);

            if (unit == null) {
                throw BizFailure.create(InventoryPropertyKeys.FULL_ID_FOUND_NONE, null, inCtrId);
            }

            UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(rvisit.getRcarvFacility());
            if (ufv == null || !ufv.isActive()) {
                throw BizFailure.create(InventoryPropertyKeys.UNITS_NOT_ACTIVE_IN_FACILITY, null, unit.getUnitId(), rvisit.getRcarvFacility());
            }
            // Only a unit still in the S20_INBOUND transit state can be discharged. Any other
            // state fails, with DISCHARGE as the message parameter.
            if (!UfvTransitStateEnum.S20_INBOUND.equals(ufv.getUfvTransitState())) {
                throw BizFailure.create(InventoryPropertyKeys.UNITS__WRONG_UNIT_STATE, null, unit.getUnitId(), DISCHARGE);
            }
            // The last known position must be both a carrier position and a rail position. A unit
            // last seen in the yard, or on another carrier mode, is rejected.
            if (!ufv.getUfvLastKnownPosition().isCarrierPosition() || !ufv.getUfvLastKnownPosition().isRailPosition()) {
                throw BizFailure.create(ArgoPropertyKeys.CARRIER_MODE_NOT_SUPPORTED, null, ufv.getInboundCarrierVisit().getCvCarrierMode());
            }

            // The unit must be among the units on board this particular railcar visit. A container
            // on a different railcar of the same train fails here.
            if (!rvisit.findAllUnitsOnBoard().contains(ufv.getUfvUnit())) {
                throw BizFailure.create(RailPropertyKeys.RAIL__DISCHARGE_UNIT_NOT_ON_TRAIN, null, ctr, ufv.getUfvLastKnownPosition());
            }

            // The inbound visit must exist and be in an accepted phase before a queue is made for
            // it.
            CarrierVisit cv = ufv.getInboundCarrierVisit();

            if (cv == null) {
                throw BizFailure.create(RailPropertyKeys.TRAIN_VISIT_NOT_FOUND, null);
            }
            validateCVisitPhase(cv.getCvVisitPhase());
            // The DISCH queue is tied to the railcar visit's inbound visit, not to the unit's own
            // inbound visit.
            WorkQueue wq = getWorkQueue(inWqName, rvisit, WiMoveKindEnum.RailDisch);

            UnitYardVisit uyv = ufv.getUyvForYard(rvisit.getRcarvFacility().getActiveYard());


            // Door direction follows the same rule as the load path, but an invalid name throws
            // directly rather than through validateIsNull.
            if (inDoorDirection == null) {
                inDoorDirection = DoorDirectionEnum.UNKNOWN.getName();
            } else {
                if (DoorDirectionEnum.getEnum(inDoorDirection) == null) {
                    throw BizFailure.create(ArgoPropertyKeys.INVALID_DOOR_DIRECTION, null, inDoorDirection);
                }
            }

            // A missing yard slot falls back to DEFAULT_LOGICAL_BLOCK, so a discharge can be
            // planned without a slot.
            if (inYardSlot == null) {
                inYardSlot = DEFAULT_LOGICAL_BLOCK;
            }

            // The yard target is built in the thread's yard from the slot, the door direction and
            // the unit's basic length.
            LocPosition yardPosition = LocPosition.createYardPosition(ContextHelper.getThreadYard(), inYardSlot, inDoorDirection, ufv.getBasicLength(), false);

            wi = createWorkInstruction(uyv, wq, WiMoveKindEnum.RailDisch, WiMoveStageEnum.PLANNED, yardPosition);
        } catch (BizViolation inBizViolation) {
            throw BizFailure.wrap(inBizViolation);
        }
        return wi;
    }

    /**
     * Creates a planned rail load work instruction for the unit with the given gkey.
     */
    public WorkInstruction createRailLoadPlan(String inRailcarId, String inPosOnCar, String inDoorDirection, Serializable inUnitGkey, final String inWqName) {

        // The unit is loaded by gkey only to get its id. The delegate then re-resolves the
        // container and its active unit from that id, so every check runs against the active unit
        // for the id.
        Unit unit = (Unit) Roastery.getHibernateApi().get(Unit.class, inUnitGkey);
        if (unit == null) {
            throw BizFailure.create(ArgoPropertyKeys.EQUIPMENT_NOT_FOUND, null, inUnitGkey);
        }
        String unitId = unit.getUnitId();

        return createRailLoadPlan(inRailcarId, inPosOnCar, inDoorDirection, unitId, inWqName);
    }

    /**
     * Creates a planned rail discharge work instruction for the unit with the given gkey.
     *
     * @return WorkInstruction
     */
    public WorkInstruction createRailDischPlan(final String inRailcarId,
                                               final String inYardSlot,
                                               final String inDoorDirection,
                                               final Serializable inUnitGkey, final String inWqName)
            throws BizFailure {

        Unit unit = (Unit) Roastery.getHibernateApi().get(Unit.class, inUnitGkey);
        if (unit == null) {
            throw BizFailure.create(ArgoPropertyKeys.EQUIPMENT_NOT_FOUND, null, inUnitGkey);
        }
        String unitId = unit.getUnitId();

        // Delegates to the String-id discharge method, which repeats every validation from the
        // unit id.
        return BaseWorkInstructionApi.this.createRailDischPlan(inRailcarId, inYardSlot, inDoorDirection, unitId, inWqName);
    }

    /**
     * Finds or creates a planned rail load work instruction for the TBD unit with the given gkey.
     *
     * @return WorkInstruction
     * @throws BizFailure
     */
    public WorkInstruction createRailLoadPlanForTbd(String inRailcarId,
                                                    String inPosOnCar,
                                                    String inDoorDirection,
                                                    Serializable inTbdGkey,
                                                    final String inWqName) throws BizFailure {

        // inTbdGkey is Serializable, so the Object overload applies and only null is rejected. The
        // railcar id is the message parameter.
        validateIsNull(inTbdGkey, InventoryPropertyKeys.TBD_GKEY_CANNOT_BE_NULL, inRailcarId);

        //Validate the unit
        TbdUnit tbdUnit = (TbdUnit) HibernateApi.getInstance().get(TbdUnit.class, inTbdGkey);
        validateIsNull(tbdUnit, InventoryPropertyKeys.BENTO_TBD_UNIT_NOT_FOUND, inTbdGkey);
        tbdUnit.getTbduVisitState();

        // The TBD unit's visit state is compared with ACTIVE by key. Any other state fails with
        // TBD_UNIT_NOT_ACTIVE.
        boolean validtbdState = tbdUnit.getTbduVisitState().getKey().equals(UnitVisitStateEnum.ACTIVE.getKey());
        if (!validtbdState) {
            throw BizFailure.create(InventoryPropertyKeys.TBD_UNIT_NOT_ACTIVE, null, inTbdGkey);
        }

        // The door direction is validated only when one is given. A null value is allowed and
        // later becomes UNKNOWN on the instruction.
        if (inDoorDirection != null) {
            DoorDirectionEnum doorDirectionEnum = DoorDirectionEnum.getEnum(inDoorDirection);
            validateIsNull(doorDirectionEnum, ArgoPropertyKeys.INVALID_DOOR_DIRECTION, inDoorDirection);
        }

        // The TBD unit's outbound visit must exist and have the TRAIN location type. The phase is
        // passed as the message parameter when the type is wrong.
        CarrierVisit tv = tbdUnit.getTbduObCv();
        validateIsNull(tv, RailPropertyKeys.TRAIN_VISIT_NOT_FOUND, null);
        CarrierVisitPhaseEnum cvPhase = tv.getCvVisitPhase();
        // validate the CV is of train type
        if (!LocTypeEnum.TRAIN.getKey().equals(tv.getLocType().getKey())) {
            throw BizFailure.create(InventoryPropertyKeys.TBD_OUTBOUND_TRAIN_VISIT_IS_REQUIRED, null, cvPhase);
        }
        validateCVisitPhase(cvPhase);

        Railcar rcar = Railcar.findRailcar(inRailcarId);
        validateIsNull(rcar, RailPropertyKeys.MISSING_RAILCAR_DETAILS, inRailcarId);

        RailcarVisit rvisit = RailcarVisit.findActiveRailCarVisit(rcar);
        validateIsNull(rvisit, RailPropertyKeys.NO_ACTIVE_RAILCAR_VISIT, inRailcarId);

        // The railcar slot is resolved against the railcar visit and must be a rail position, or
        // RAIL_RCAR_SLOT_INVALID is thrown.
        LocPosition railcarPos = LocPosition.createRailcarPosition(rvisit, inPosOnCar, inDoorDirection);
        if (!railcarPos.isRailPosition()) {
            throw BizFailure.create(RailPropertyKeys.RAIL_RCAR_SLOT_INVALID, null, railcarPos);
        }
        railcarPos.getPosLocId();

        //Verify the CV on the rail visit.
        if (rvisit.getCarrierObVoyNbrOrTrainId() == null || !rvisit.getCarrierObVoyNbrOrTrainId().equals(tv.getCvId())) {
            // Thrown when the railcar visit has no outbound train id, or when that id differs from
            // the TBD unit's outbound train visit id.
            throw BizFailure.create(ArgoPropertyKeys.INVALID_OUTBOUND_TRAIN_VISIT, null);
        }

        WorkQueue wq = getWorkQueue(inWqName, rvisit, WiMoveKindEnum.RailLoad);


        // An instruction already planned for this TBD gkey is reused. Otherwise a new, unsaved one
        // is built.
        WorkInstruction wi = findOrCreateWorkInstructionForTbd(inTbdGkey, rvisit, wq, railcarPos);

        //Update and save WI
        wi.updateWiPosition(railcarPos);
        // The position and door direction are written even on a reused instruction. Calling again
        // with a new slot therefore moves the existing plan instead of adding another.
        if (inDoorDirection != null) {
            wi.updateWiDoorDirection(DoorDirectionEnum.getEnum(inDoorDirection));
        } else {
            wi.updateWiDoorDirection(DoorDirectionEnum.UNKNOWN);
        }

        // This is the only place a TBD instruction is persisted. The flush writes the insert or
        // update to the database before returning.
        HibernateApi.getInstance().save(wi);
        HibernateApi.getInstance().flush();
        return wi;

    }

    /**
     * Accepts only the INBOUND, ARRIVED and WORKING phases. Any other phase, including null,
     * throws INVALID_TRAIN_VISIT_PHASE_WI_API with the phase as parameter.
     */
    private static void validateCVisitPhase(CarrierVisitPhaseEnum inCVPhase) {
        if (CarrierVisitPhaseEnum.INBOUND != inCVPhase &&
                CarrierVisitPhaseEnum.ARRIVED != inCVPhase &&
                CarrierVisitPhaseEnum.WORKING != inCVPhase) {
            throw BizFailure.create(RailPropertyKeys.INVALID_TRAIN_VISIT_PHASE_WI_API, null, inCVPhase);
        }
    }

    /**
     * Object overload: fails only on null and reports inParam with the given key.
     */
    private static void validateIsNull(@Nullable Object inValue, PropertyKey inKey, @Nullable Object inParam) {
        if (inValue == null) {
            throw BizFailure.create(inKey, null, inParam);
        }
    }

    /**
     * String overload, chosen for String-typed arguments: an empty string fails as well as null.
     */
    private static void validateIsNull(@Nullable String inValue, PropertyKey inKey, @Nullable Object inParam) {
        if (inValue == null || inValue.isEmpty()) {
            throw BizFailure.create(inKey, null, inParam);
        }
    }


    /**
     * The move kind decides both the queue type and which visit the queue belongs to: the inbound
     * visit for discharge, the outbound visit for load. Any other kind throws
     * WI_NOT_RELATED_TO_RAIL.
     */
    public WorkQueue getWorkQueue(String inQueueName, RailcarVisit inRailVisit, WiMoveKindEnum inWiMoveKindEnum) {
        CarrierVisit cv = null;
        WqTypeEnum wqType = null;
        if (inWiMoveKindEnum == WiMoveKindEnum.RailDisch) {
            wqType = WqTypeEnum.DISCH;
            cv = inRailVisit.getInboundCv();
        } else if (inWiMoveKindEnum == WiMoveKindEnum.RailLoad) {
            wqType = WqTypeEnum.LOAD;
            cv = inRailVisit.getOutboundCv();
        } else {
            throw BizFailure.create(InventoryPropertyKeys.WI_NOT_RELATED_TO_RAIL, null);
        }


        // With no name given, the queue name is the visit id, a dash and the queue type key. For
        // example, visit TRN01 for a load gives TRN01- followed by the LOAD key, so all default
        // loads for one train share a queue.
        if (inQueueName == null) {
            inQueueName = cv.getCvId() + "-" + wqType.getKey();
        }
        // The queue is found or created by name in the thread's yard. The updates below run on
        // every call, so an existing queue with that name is re-typed, pointed at this visit and
        // made active again.
        WorkQueue wq = WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYardKey(), inQueueName);

        wq.updateWqType(wqType);
        wq.updateWqPosLocType(LocTypeEnum.TRAIN);
        wq.updateWqPosLocType(cv.getCvCarrierMode());
        wq.updateWqPosLocId(cv.getCvId());
        wq.setActive(true);

        return wq;
    }

    /**
     * Gives a domain query which  finds wi for given tbdGkey with a limit of 1.
     */
    public DomainQuery findTbdPlanQuery(Serializable inTbdGkey) {
        // Matches instructions whose TBD unit field equals the gkey. With max results set to 1, at
        // most one comes back, which findOrCreateWorkInstructionForTbd takes as the existing plan.
        DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
                .addDqPredicate(PredicateFactory.eq(MovesField.WI_TBD_UNIT, inTbdGkey));
        dq.setMaxResults(1);
        return dq;
    }

    /**
     * Confirms if the given unit with inTbdGkey already has a work instruction. If found returns that or else creates a new wi.
     */
    @Nullable
    public WorkInstruction findOrCreateWorkInstructionForTbd(Serializable inTbdGkey, RailcarVisit inRcVisit, WorkQueue inWq, LocPosition inRcarPos) {
        // New TBD instructions always get move number 1, because no yard visit chain is consulted
        // here.
        double moveNumber = 1;
        // Confirm if the tbd unit already has a wi with domainquery
        DomainQuery dq = findTbdPlanQuery(inTbdGkey);
        // A null or empty result means no plan exists yet for this TBD unit, so a new one is
        // built.
        List<WorkInstruction> workInstructions = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        if (workInstructions != null && !workInstructions.isEmpty()) {
            return workInstructions.get(0);
        }
        // If doesn't exist then create a new wi.
        WorkInstruction wi = WorkInstruction.createWorkInstruction();
        // The primary key is generated for WorkInstruction within the given bounds, scoped to the
        // thread's facility key.
        Long newPkey = XpsPkeyGenerator.generate(0, 1073741823, 32,
                "WorkInstruction", MovesField.WI_PKEY, MovesField.WI_FACILITY, ContextHelper.getThreadFacilityKey());
        wi.setFieldValue(MovesField.WI_PKEY, newPkey);
        wi.setFieldValue(MovesField.WI_WQ_PKEY, inWq.getWqPkey());
        // The sequence number comes from the queue's next sequence number, so each new instruction
        // is ordered after those already in the queue.
        wi.updateWiSequence((long) inWq.getNextSequenceNbrForNewWi());
        wi.updateWiWorkQueue(inWq);
        wi.updateWiMoveNumber(moveNumber);
        // The carrier id comes from the railcar visit's outbound visit, while the location type
        // comes from the visit resolved from the railcar position.
        wi.updateWiCarrierLocId(inRcVisit.getOutboundCv().getCvId());
        wi.updateWiMoveStage(WiMoveStageEnum.PLANNED);
        wi.updateWiCarrierLocType(inRcarPos.resolveOutboundCarrierVisit().getLocType());
        wi.updateWiMoveKind(WiMoveKindEnum.RailLoad);
        wi.setFieldValue(MovesField.WI_TBD_UNIT, inTbdGkey);
        // The new instruction is returned unsaved. createRailLoadPlanForTbd updates its position
        // and then saves and flushes it.
        return wi;
    }

    private static WorkInstruction createWorkInstruction(
            UnitYardVisit inUyv,
            WorkQueue inWq,
            WiMoveKindEnum inMoveKind,
            WiMoveStageEnum inMoveStage,
            LocPosition inPosition
    ) {
        // A move number of 1.0 is used only when the unit has no instruction at all to place the
        // new one against.
        double moveNumber = 1.0;
        WorkInstruction wi = null;
        // For discharge, the unit's next instruction is checked; for load, its last one. These are
        // the neighbours the new move is chained against.
        if (WiMoveKindEnum.RailDisch == inMoveKind) {
            wi = inUyv.getNextWorkInstruction();
        } else if (WiMoveKindEnum.RailLoad == inMoveKind) {
            wi = inUyv.getLastWorkInstruction();
        }
        // An existing instruction is reused when it is PLANNED, has the same move kind, and
        // matches the carrier visit. For a load, its outbound visit must equal the unit's actual
        // outbound visit; for a discharge, the actual inbound visits must be equal. Because &&
        // binds tighter than ||, each visit test applies only to its own kind.
        if (wi != null) {
            // Check if there is an existing planned rail WI for the same carrier visit.
            if (wi.getWiMoveStage() == WiMoveStageEnum.PLANNED && inMoveKind == wi.getWiMoveKind() &&
                    (WiMoveKindEnum.RailLoad == wi.getWiMoveKind() &&
                    wi.getWiUfv().getUfvObCv().equals(inUyv.getUyvUfv().getUfvActualObCv()) ||
                    WiMoveKindEnum.RailDisch == wi.getWiMoveKind() &&
                            wi.getWiUfv().getUfvActualIbCv().equals(inUyv.getUyvUfv().getUfvActualIbCv()))) {
                // Update position on existing planned WI and return that.
                wi.updateWiPosition(inPosition);
                // On reuse, only the position and door direction change. The instruction is saved
                // and returned, and no new instruction is created.
                wi.setFieldValue(MovesField.WI_DOOR_DIRECTION, inPosition.getPosOrientation());
                HibernateApi.getInstance().saveOrUpdate(wi);
                return wi;
            } else {
                // update the move number for proper placement in the chain
                if (WiMoveKindEnum.RailDisch == inMoveKind &&
                        WiMoveKindEnum.RailDisch != wi.getWiMoveKind()) {
                    // A discharge ahead of a non-discharge move takes a number before it, and a
                    // load after a non-load move takes a number after it. A same-kind instruction
                    // that failed the reuse test leaves the number at 1.0.
                    moveNumber = wi.calculateNewWiMoveNumberPrev();
                } else if (WiMoveKindEnum.RailLoad == inMoveKind &&
                        WiMoveKindEnum.RailLoad != wi.getWiMoveKind()) {
                    moveNumber = wi.calculateNewWiMoveNumberNext();
                }
            }
        } else {
            // With no next or last instruction, the new move goes after the final entry of the
            // sorted move chain. An empty chain keeps 1.0.
            List<WorkInstruction> workInstructions = inUyv.getSortedMoveChain();
            if (!workInstructions.isEmpty()) {
                WorkInstruction workInstruction = workInstructions.get(workInstructions.size() - 1);
                moveNumber = workInstruction.calculateNewWiMoveNumberNext();
            }
        }
        // The new instruction is created at the target position with the computed move number and
        // queue.
        wi = WorkInstruction.createWorkInstructionToPosition(inUyv, moveNumber, inWq, inPosition);

        // default flags
        wi.setFieldValue(MovesField.WI_MOVE_KIND, inMoveKind);
        // The move kind, stage and door direction are set explicitly after creation, so the chosen
        // values are the ones saved.
        wi.setFieldValue(MovesField.WI_MOVE_STAGE, inMoveStage);
        wi.setFieldValue(MovesField.WI_DOOR_DIRECTION, inPosition.getPosOrientation());

        // Other default fields
        if (inPosition != null) {
            // A load takes its carrier id from the outbound visit resolved from the railcar
            // position. A discharge targets a yard slot, so it takes the id from the facility
            // visit's inbound visit instead.
            if (WiMoveKindEnum.RailLoad == inMoveKind) {
                wi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, inPosition.getPosLocType());
                wi.setFieldValue(MovesField.WI_CARRIER_LOC_ID, inPosition.resolveOutboundCarrierVisit().getCvId());
            } else if (WiMoveKindEnum.RailDisch == inMoveKind) {
                wi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, inPosition.getPosLocType());
                //Discharge should always have and inbound carrier visit, But rail load positions will have Loc position on the outbound carrier visit.
                wi.setFieldValue(MovesField.WI_CARRIER_LOC_ID, inUyv.getUyvUfv().getInboundCarrierVisit().getCvId());
            }
        }
        // The save and flush write the new instruction before it is returned. The reuse branch
        // above uses saveOrUpdate without a flush.
        HibernateApi.getInstance().save(wi);
        HibernateApi.getInstance().flush();

        return wi;
    }

    /**
     * Creates a WiApiExtensionResponse with all input fields populated for RAIL_LOAD.
     * These inputs are used to run the configured handler, if any.
     *
     * @param inRailcarId     Rail Car Id
     * @param inPosOnCar      position within the Rail Car.
     * @param inDoorDirection door on this unit faces either ahead or behind based on inDoorDirection
     * @param inCtrId         the container id
     * @param inWqName        the work queue name
     * @return WiApiExtensionResponse
     */
    public static WiApiExtensionResponse createRailLoadPlanResponse(String inRailcarId,
                                                                    final String inPosOnCar,
                                                                    final String inDoorDirection,
                                                                    final String inCtrId,
                                                                    final String inWqName) {

        // The raw inputs and the thread's user context are wrapped in a context. The
        // wiLoadApiHandler bean runs it, and its result is cast to WiApiExtensionResponse.
        WiLoadApiExtensionContext inContext = new WiLoadApiExtensionContext(ContextHelper.getThreadUserContext(), inRailcarId, inPosOnCar, inDoorDirection, inCtrId, inWqName);
        IWiLoadApiHandler wiLoadApiHandler = (IWiLoadApiHandler) PortalApplicationContext.getBean("wiLoadApiHandler");
        return (WiApiExtensionResponse) wiLoadApiHandler.invoke(inContext);
    }

    /**
     * Creates a WiApiExtensionResponse with all input fields populated for RAIL_DISCH.
     * These inputs are used to run the configured handler, if any.
     *
     * @param inRailcarId     Rail Car Id
     * @param inPosOnCar      position within the Rail Car.
     * @param inDoorDirection door on this unit faces either ahead or behind based on inDoorDirection
     * @param inCtrId         the container id
     * @param inWqName        the work queue name
     * @return WiApiExtensionResponse
     */
    public static WiApiExtensionResponse createRailDischPlanResponse(String inRailcarId,
                                                                     final String inPosOnCar,
                                                                     final String inDoorDirection,
                                                                     final String inCtrId,
                                                                     final String inWqName) {

        // Same pattern for discharge: the second argument reaches the handler in the position
        // slot, and wiDischargeApiHandler runs the context.
        WiDischargeApiExtensionContext inContext = new WiDischargeApiExtensionContext(ContextHelper.getThreadUserContext(), inRailcarId, inPosOnCar, inDoorDirection, inCtrId, inWqName);
        IWiDischargeApiHandler wiDischargeApiHandler = (IWiDischargeApiHandler) PortalApplicationContext.getBean("wiDischargeApiHandler");
        return (WiApiExtensionResponse) wiDischargeApiHandler.invoke(inContext);
    }

    /**
     * Creates a WiApiExtensionResponse with all input fields populated for RAIL_LOAD for TBD units.
     * These inputs are used to run the configured handler, if any.
     *
     * @param inRailcarId     Rail Car Id
     * @param inPosOnCar      position within the Rail Car.
     * @param inDoorDirection door on this unit faces either ahead or behind based on inDoorDirection
     * @param inTbdGkey       the TBD unit gkey
     * @param inWqName        the work queue name
     * @return WiApiExtensionResponse
     */
    public static WiApiExtensionResponse createRailLoadPlanForTbd(String inRailcarId,
                                                                  final String inPosOnCar,
                                                                  final String inDoorDirection,
                                                                  final String inTbdGkey,
                                                                  final String inWqName) {
        // The TBD gkey is passed as a String here, unlike the instance method that takes a
        // Serializable gkey.
        WiTbdLoadApiExtensionContext inContext = new WiTbdLoadApiExtensionContext(ContextHelper.getThreadUserContext(), inRailcarId, inPosOnCar, inDoorDirection, inTbdGkey, inWqName);
        IWiTbdLoadApiHandler wiTbdLoadApiHandler = (IWiTbdLoadApiHandler) PortalApplicationContext.getBean("wiTbdLoadApiHandler");
        return (WiApiExtensionResponse) wiTbdLoadApiHandler.invoke(inContext);
    }

    /**
     * The yard slot used for discharge plans when the caller gives none.
     */
    static final String DEFAULT_LOGICAL_BLOCK = "EC";
    /**
     * The message parameter for the wrong-unit-state failure in createRailDischPlan.
     */
    static final String DISCHARGE = "discharge";

    void setUnitFinder(UnitFinder inUf) {
        _unitFinder = inUf;
    }

    private static final Logger LOGGER = Logger.getLogger(BaseWorkInstructionApi.class);

    private UnitFinder _unitFinder;

    {
        /* Register the WorkInstruction gkey generators for WorkInstructions */
        XpsDbManagerId.registerEntity(WorkInstruction.class, 32);
        // This runs in an instance initializer, so every new instance repeats both registrations.
        // The first uses 32, the same value passed to XpsPkeyGenerator.generate, and the second
        // uses 1.
        XpsDbManagerId.registerEntity(WorkInstruction.class, 1);
    }
}
