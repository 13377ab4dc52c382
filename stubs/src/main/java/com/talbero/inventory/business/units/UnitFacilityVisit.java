// Stand-in for the platform's unit facility visit entity: one unit's visit to one facility.
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.RailConeStatusEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.ILocation;
import com.talbero.argo.business.model.IRailcarVisitLocation;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.inventory.business.atoms.CarrierIncompatibilityReasonEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A unit's visit to a facility: where it is (last known position), where it arrived, on which carriers it came and
 * goes, its transit and visit state, and the rail-cone and carrier-compatibility state of its place on a railcar.
 */
public class UnitFacilityVisit extends HibernatingEntity {

    public UnitFacilityVisit() {
        setUfvVisitState(UnitVisitStateEnum.ADVISED);
        setUfvTransitState(UfvTransitStateEnum.S10_ADVISED);
    }

    /**
     * @return the visit with this key, or null where there is none
     */
    public static UnitFacilityVisit hydrate(Serializable inUfvGkey) {
        return (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, inUfvGkey);
    }

    /**
     * Applies each visit's changes (by visit key) and saves the visit; keys of visits that no longer exist are skipped.
     */
    public static void updateCarrierIncompatibilityFlag(Map<Long, FieldChanges> inUfvChanges) {
        for (Map.Entry<Long, FieldChanges> entry : inUfvChanges.entrySet()) {
            UnitFacilityVisit ufv = hydrate(entry.getKey());
            if (ufv != null && entry.getValue() != null) {
                ufv.applyFieldChanges(entry.getValue());
                HibernateApi.getInstance().update(ufv);
            }
        }
    }

    @Override
    public Serializable getPrimaryKey() {
        return getUfvGkey();
    }

    /**
     * @return the basic length of the unit's primary equipment: up to 30 ft nominal is BASIC20, longer is BASIC40;
     * null where the length is unknown
     */
    public EquipBasicLengthEnum getBasicLength() {
        Equipment eq = getUfvUnit() == null ? null : getUfvUnit().getPrimaryEq();
        EquipType eqType = eq == null ? null : eq.getEqEquipType();
        EquipNominalLengthEnum length = eqType == null ? null : eqType.getEqtypNominalLength();
        if (length == null) {
            return null;
        }
        String digits = length.getKey().replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return null;
        }
        return Integer.parseInt(digits) <= MAX_BASIC20_FEET ? EquipBasicLengthEnum.BASIC20 : EquipBasicLengthEnum.BASIC40;
    }

    /**
     * @return the id of the unit's primary equipment, which is the unit id
     */
    public String getPrimaryEqId() {
        return getUfvUnit() == null ? null : getUfvUnit().getUnitId();
    }

    /**
     * @return true for a visit still to come (advised)
     */
    public boolean isFuture() {
        return UnitVisitStateEnum.ADVISED.equals(getUfvVisitState());
    }

    /**
     * Makes this the unit's active visit.
     */
    public void makeActive() throws BizViolation {
        setUfvVisitState(UnitVisitStateEnum.ACTIVE);
    }

    /**
     * @return true where this visit's transit state comes before the given one
     */
    public boolean isTransitStatePriorTo(UfvTransitStateEnum inTransitState) {
        return getUfvTransitState() != null && getUfvTransitState().getKey().compareTo(inTransitState.getKey()) < 0;
    }

    public void updateActualIbCv(CarrierVisit inCv) {
        setUfvActualIbCv(inCv);
    }

    public void updateRailConeStatus(RailConeStatusEnum inRailConeStatus) throws BizViolation {
        setUfvRailConeStatus(inRailConeStatus);
    }

    /**
     * @return true while a move of the unit is under way (a work instruction past PLANNED and not COMPLETE)
     */
    public boolean isCurrentlyHandledByChe() {
        for (WorkInstruction wi : WorkInstruction.findWorkInstructionsForUfv(this)) {
            if (wi.getWiMoveStage() != null && !WiMoveStageEnum.PLANNED.equals(wi.getWiMoveStage())
                    && !WiMoveStageEnum.COMPLETE.equals(wi.getWiMoveStage())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true where the unit has a planned work instruction of one of these move kinds
     */
    public boolean hasPlannedWi(WiMoveKindEnum[] inMoveKinds) {
        List<WiMoveKindEnum> kinds = Arrays.asList(inMoveKinds);
        for (WorkInstruction wi : WorkInstruction.findWorkInstructionsForUfv(this)) {
            if (WiMoveStageEnum.PLANNED.equals(wi.getWiMoveStage()) && kinds.contains(wi.getWiMoveKind())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the first work instruction of the unit that is not complete, or null
     */
    public WorkInstruction getNextWorkInstruction() {
        for (WorkInstruction wi : WorkInstruction.findWorkInstructionsForUfv(this)) {
            if (!WiMoveStageEnum.COMPLETE.equals(wi.getWiMoveStage())) {
                return wi;
            }
        }
        return null;
    }

    /**
     * @return the position the last unfinished work instruction of the unit takes it to, or null where none is planned
     */
    public LocPosition getFinalPlannedPosition() {
        LocPosition position = null;
        for (WorkInstruction wi : WorkInstruction.findWorkInstructionsForUfv(this)) {
            if (!WiMoveStageEnum.COMPLETE.equals(wi.getWiMoveStage()) && wi.getWiPosition() != null) {
                position = wi.getWiPosition();
            }
        }
        return position;
    }

    /**
     * @return true while the visit is under way (visit state ACTIVE)
     */
    public boolean isActive() {
        return UnitVisitStateEnum.ACTIVE.equals(getUfvVisitState());
    }

    /**
     * @return true where this is a visit to the facility
     */
    public boolean isForFacility(Facility inFacility) {
        return inFacility != null && ufvFacility != null
                && (inFacility == ufvFacility || inFacility.getPrimaryKey() != null
                && inFacility.getPrimaryKey().equals(ufvFacility.getPrimaryKey()));
    }

    /**
     * @return true where the unit manager created this visit in the running transaction
     */
    public boolean isNewlyCreated() {
        return _newlyCreated;
    }

    /**
     * Marks the visit as created by the unit manager in the running transaction; not kept in the store.
     */
    public void setNewlyCreated(boolean inNewlyCreated) {
        _newlyCreated = inNewlyCreated;
    }

    /**
     * @return the carrier visit the unit arrives (or arrived) on: the actual inbound carrier visit
     */
    public CarrierVisit getInboundCarrierVisit() {
        return getUfvActualIbCv();
    }

    /**
     * @return the carrier visit the unit is to leave on: the actual outbound carrier visit
     */
    public CarrierVisit getUfvObCv() {
        return getUfvActualObCv();
    }

    /**
     * Sets the carrier visit of this key as the one the unit is to leave on (the actual outbound carrier visit).
     */
    public void setUfvObCv(Long inCvGkey) {
        setUfvActualObCv(inCvGkey == null ? null : (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, inCvGkey));
    }

    /**
     * Assigns the carrier visit the unit is to leave on.
     */
    public void updateObCv(CarrierVisit inCv) {
        setUfvActualObCv(inCv);
    }

    public void updateArrivePosition(LocPosition inPos) {
        setUfvArrivePosition(inPos);
    }

    /**
     * Puts the unit at the position without a move: only the last known position changes, not the transit state.
     *
     * @param inFlag a setting of the platform's correction that this stand-in does not use
     */
    public void correctPosition(LocPosition inPos, boolean inFlag) throws BizViolation {
        setUfvLastKnownPosition(inPos);
    }

    /**
     * Puts the unit at the position, as a correction: only the last known position changes, not the transit state.
     * Loads and discharges go through the unit manager.
     *
     * @param inMoveInfo how the platform records the move; not used by this stand-in, may be null
     */
    public void moveOrCorrectPosition(LocPosition inPos, MoveInfoBean inMoveInfo) {
        setUfvLastKnownPosition(inPos);
    }

    /**
     * Puts the visit right as the parameters say, through the host's unit manager.
     */
    public void rectify(com.talbero.inventory.business.api.RectifyParms inParms) throws BizViolation {
        ((com.talbero.inventory.business.api.UnitManager) com.talbero.framework.business.Roastery.getBean("unitManager"))
                .rectifyUfv(this, inParms);
    }

    /**
     * Takes an inbound visit back to advised: the visit and its unit become advised.
     */
    public void revertInboundToAdvised() throws BizViolation {
        setUfvTransitState(com.talbero.inventory.business.atoms.UfvTransitStateEnum.S10_ADVISED);
        if (getUfvUnit() != null) {
            getUfvUnit().setUnitVisitState(com.talbero.inventory.business.atoms.UnitVisitStateEnum.ADVISED);
        }
    }

    /**
     * @return true where the planning system is to see the visit
     */
    public Boolean getUfvVisibleInSparcs() {
        return ufvVisibleInSparcs;
    }

    public void setUfvVisibleInSparcs(Boolean inUfvVisibleInSparcs) {
        ufvVisibleInSparcs = inUfvVisibleInSparcs;
    }

    /**
     * Sets where a unit still to arrive arrives: both its arrive position and its last known position.
     */
    public void updatePositionForArrivingUnit(LocPosition inPos) {
        setUfvArrivePosition(inPos);
        setUfvLastKnownPosition(inPos);
    }

    /**
     * Receives the unit into the facility at the position: the visit becomes active, inbound (S20) on a carrier
     * position or in the yard (S40) at a yard position; a visit without an arrive position arrives there.
     */
    public void receiveIntoFacility(LocPosition inPos) {
        setUfvVisitState(UnitVisitStateEnum.ACTIVE);
        setUfvLastKnownPosition(inPos);
        if (getUfvArrivePosition() == null) {
            setUfvArrivePosition(inPos);
        }
        setUfvTransitState(inPos != null && inPos.isYardPosition() ? UfvTransitStateEnum.S40_YARD
                : UfvTransitStateEnum.S20_INBOUND);
        HibernateApi.getInstance().update(this);
    }

    /**
     * @return the unit's stay in the yard; made (and saved) on first use, as work instructions need one
     */
    public UnitYardVisit getUyvForYard(Yard inYard) {
        DomainQuery dq = QueryUtils.createDomainQuery("UnitYardVisit")
                .addDqPredicate(PredicateFactory.eq(UYV_UFV, getUfvGkey()))
                .addDqPredicate(PredicateFactory.eq(UYV_YARD, inYard == null ? null : inYard.getPrimaryKey()));
        List found = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        if (!found.isEmpty()) {
            return (UnitYardVisit) found.get(0);
        }
        UnitYardVisit uyv = new UnitYardVisit();
        uyv.setUyvUfv(this);
        uyv.setUyvYard(inYard);
        HibernateApi.getInstance().save(uyv);
        return uyv;
    }

    /**
     * Sets the carrier incompatibility reason of this visit, and of the visits it affects, at the position: on a
     * railcar the railcar visit decides them (keys "UFV" and the visit key); elsewhere nothing changes.
     *
     * @param inTopCtrChangesRequired passed on to the railcar visit
     */
    public void determineIncompatibilityReasonForAllDependentEntities(LocPosition inPos, boolean inTopCtrChangesRequired) {
        ILocation location = inPos == null ? null : inPos.resolveLocation();
        if (!(location instanceof IRailcarVisitLocation)) {
            return;
        }
        Map<String, AtomizedEnum> reasons = ((IRailcarVisitLocation) location).determineCarrierIncompatibleReason(inPos, this,
                null, getUfvRailConeStatus(), inTopCtrChangesRequired);
        for (Map.Entry<String, AtomizedEnum> reason : reasons.entrySet()) {
            if (reason.getKey().startsWith(UFV_KEY_PREFIX)) {
                UnitFacilityVisit ufv = hydrate(Long.valueOf(reason.getKey().substring(UFV_KEY_PREFIX.length())));
                if (ufv != null) {
                    ufv.setUfvCarrierIncompatibleReason((CarrierIncompatibilityReasonEnum) reason.getValue());
                }
            }
        }
    }

    /**
     * @return the unit's stays in the yards of the facility
     */
    public List getUfvUyvList() {
        return HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("UnitYardVisit")
                .addDqPredicate(PredicateFactory.eq(UYV_UFV, getUfvGkey())));
    }

    public void updateUfvTimeIn(Date inTimeIn) {
        setUfvTimeIn(inTimeIn);
    }

    public Date getUfvTimeIn() {
        return ufvTimeIn;
    }

    public void setUfvTimeIn(Date inUfvTimeIn) {
        ufvTimeIn = inUfvTimeIn;
    }

    /**
     * @return the visit's flex values by name (ufvFlexString01 ..., ufvFlexDate1 ...)
     */
    public Map<String, Object> getUfvFlexFields() {
        return ufvFlexFields;
    }

    public java.util.Date getUfvFlexDate01() {
        return (java.util.Date) ufvFlexFields.get("ufvFlexDate1");
    }

    public java.util.Date getUfvFlexDate02() {
        return (java.util.Date) ufvFlexFields.get("ufvFlexDate2");
    }

    public java.util.Date getUfvFlexDate03() {
        return (java.util.Date) ufvFlexFields.get("ufvFlexDate3");
    }

    public Long getUfvGkey() {
        return ufvGkey;
    }

    public void setUfvGkey(Long inUfvGkey) {
        ufvGkey = inUfvGkey;
    }

    public Unit getUfvUnit() {
        return ufvUnit;
    }

    /**
     * Sets the unit and adds this visit to the unit's visits.
     */
    public void setUfvUnit(Unit inUfvUnit) {
        ufvUnit = inUfvUnit;
        if (inUfvUnit != null && inUfvUnit.getUnitUfvSet() != null) {
            inUfvUnit.getUnitUfvSet().add(this);
        }
    }

    public Facility getUfvFacility() {
        return ufvFacility;
    }

    public void setUfvFacility(Facility inUfvFacility) {
        ufvFacility = inUfvFacility;
    }

    public LocPosition getUfvLastKnownPosition() {
        return ufvLastKnownPosition;
    }

    public void setUfvLastKnownPosition(LocPosition inUfvLastKnownPosition) {
        ufvLastKnownPosition = inUfvLastKnownPosition;
    }

    public LocPosition getUfvArrivePosition() {
        return ufvArrivePosition;
    }

    public void setUfvArrivePosition(LocPosition inUfvArrivePosition) {
        ufvArrivePosition = inUfvArrivePosition;
    }

    public CarrierVisit getUfvActualIbCv() {
        return ufvActualIbCv;
    }

    public void setUfvActualIbCv(CarrierVisit inUfvActualIbCv) {
        ufvActualIbCv = inUfvActualIbCv;
    }

    public CarrierVisit getUfvActualObCv() {
        return ufvActualObCv;
    }

    public void setUfvActualObCv(CarrierVisit inUfvActualObCv) {
        ufvActualObCv = inUfvActualObCv;
    }

    public UfvTransitStateEnum getUfvTransitState() {
        return ufvTransitState;
    }

    public void setUfvTransitState(UfvTransitStateEnum inUfvTransitState) {
        ufvTransitState = inUfvTransitState;
    }

    public UnitVisitStateEnum getUfvVisitState() {
        return ufvVisitState;
    }

    public void setUfvVisitState(UnitVisitStateEnum inUfvVisitState) {
        ufvVisitState = inUfvVisitState;
    }

    public RailConeStatusEnum getUfvRailConeStatus() {
        return ufvRailConeStatus;
    }

    public void setUfvRailConeStatus(RailConeStatusEnum inUfvRailConeStatus) {
        ufvRailConeStatus = inUfvRailConeStatus;
    }

    /**
     * @return the name of the position the unit's last unfinished move (in any yard) takes it to; null where none
     */
    public String getUfvPositionPlannedFinal() {
        LocPosition position = plannedFinalPosition();
        return position == null ? null : position.getPosName();
    }

    /**
     * @return the slot of the position the unit's last unfinished move takes it to; null where none
     */
    public String getUfvPositionPlannedFinalPosSlot() {
        LocPosition position = plannedFinalPosition();
        return position == null ? null : position.getPosSlot();
    }

    private LocPosition plannedFinalPosition() {
        for (Object uyv : getUfvUyvList()) {
            WorkInstruction last = ((UnitYardVisit) uyv).getLastWorkInstruction();
            if (last != null) {
                return last.getWiPosition();
            }
        }
        return null;
    }

    public CarrierIncompatibilityReasonEnum getUfvCarrierIncompatibleReason() {
        return ufvCarrierIncompatibleReason;
    }

    public void setUfvCarrierIncompatibleReason(CarrierIncompatibilityReasonEnum inUfvCarrierIncompatibleReason) {
        ufvCarrierIncompatibleReason = inUfvCarrierIncompatibleReason;
    }

    public Date getUfvTimeOut() {
        return ufvTimeOut;
    }

    public void setUfvTimeOut(Date inUfvTimeOut) {
        ufvTimeOut = inUfvTimeOut;
    }

    public CarrierVisit getUfvIntendedObCv() {
        return ufvIntendedObCv;
    }

    public void setUfvIntendedObCv(CarrierVisit inUfvIntendedObCv) {
        ufvIntendedObCv = inUfvIntendedObCv;
    }

    public String getUfvOptimalRailTZSlot() {
        return ufvOptimalRailTZSlot;
    }

    public void setUfvOptimalRailTZSlot(String inUfvOptimalRailTZSlot) {
        ufvOptimalRailTZSlot = inUfvOptimalRailTZSlot;
    }

    public Boolean getUfvVerifiedYardPosition() {
        return ufvVerifiedYardPosition;
    }

    public void setUfvVerifiedYardPosition(Boolean inUfvVerifiedYardPosition) {
        ufvVerifiedYardPosition = inUfvVerifiedYardPosition;
    }

    private Long ufvGkey;
    private Unit ufvUnit;
    private Facility ufvFacility;
    private LocPosition ufvLastKnownPosition;
    private LocPosition ufvArrivePosition;
    private CarrierVisit ufvActualIbCv;
    private CarrierVisit ufvActualObCv;
    private UfvTransitStateEnum ufvTransitState;
    private UnitVisitStateEnum ufvVisitState;
    private RailConeStatusEnum ufvRailConeStatus;
    private CarrierIncompatibilityReasonEnum ufvCarrierIncompatibleReason;
    private Date ufvTimeOut;
    private CarrierVisit ufvIntendedObCv;
    private String ufvOptimalRailTZSlot;
    private Boolean ufvVisibleInSparcs = Boolean.TRUE;
    private Boolean ufvVerifiedYardPosition;
    private Date ufvTimeIn;
    private final Map<String, Object> ufvFlexFields = new HashMap<>();
    private transient boolean _newlyCreated;
    private static final MetafieldId UYV_UFV = MetafieldIdFactory.valueOf("uyvUfv");
    private static final String UFV_KEY_PREFIX = "UFV";
    private static final MetafieldId UYV_YARD = MetafieldIdFactory.valueOf("uyvYard");
    private static final int MAX_BASIC20_FEET = 30;
}
