// Stand-in for the platform's unit entity: a container (its primary equipment) and its visits to facilities.
package com.talbero.inventory.business.units;

import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.ILocation;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.GrossWeightSourceEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A unit: its id, its primary equipment, its routing, goods and other properties, and its facility visits. Its
 * "current" visit is the active one, else the newest advised one, else the newest. Events are recorded on it through
 * the services manager. A unit is also a location (a container that other equipment is in), known by its key and id.
 */
public class Unit extends HibernatingEntity implements Serviceable, ILocation {

    public Unit() {
        UnitEquipment primaryUe = new UnitEquipment();
        primaryUe.setUeUnit(this);
        setUnitPrimaryUe(primaryUe);
        setUnitEqRole(EqUnitRoleEnum.PRIMARY);
        setUnitRequiresPower(Boolean.FALSE);
        setUnitRouting(new Routing());
        setUnitGoods(new Goods());
        setUnitVisitState(UnitVisitStateEnum.ACTIVE);
        setUnitUfvSet(new HashSet());
        setUnitCreateTime(new Date());
    }

    /**
     * @return the unit with this key, or null
     */
    public static Unit hydrate(Serializable inUnitGkey) {
        return (Unit) HibernateApi.getInstance().get(Unit.class, inUnitGkey);
    }

    @Override
    public Serializable getPrimaryKey() {
        return getUnitGkey();
    }

    /**
     * Deletes the unit and its facility visits, as the unit manager's purge.
     */
    public void purge() {
        ((com.talbero.inventory.business.api.UnitManager) Roastery.getBean("unitManager")).purgeUnit(this);
    }

    /**
     * Mounts the unit on the carriage (a chassis).
     */
    public void attachCarriage(Equipment inCarriage) {
        unitCarriage = inCarriage;
    }

    /**
     * @return the unit's primary equipment
     */
    public Equipment getPrimaryEq() {
        return getUnitEquipment();
    }

    /**
     * @return the unit's active facility visit, or null where none is active
     */
    public UnitFacilityVisit getUnitActiveUfvNowActive() {
        for (Object o : getUnitUfvSet()) {
            UnitFacilityVisit ufv = (UnitFacilityVisit) o;
            if (UnitVisitStateEnum.ACTIVE.equals(ufv.getUfvVisitState())) {
                return ufv;
            }
        }
        return null;
    }

    /**
     * @return the kind of place the unit is at, from the position of its active visit; null where none is active
     */
    public LocTypeEnum getLocType() {
        UnitFacilityVisit ufv = getUnitActiveUfvNowActive();
        return ufv == null || ufv.getUfvLastKnownPosition() == null ? null : ufv.getUfvLastKnownPosition().getPosLocType();
    }

    /**
     * @return the unit's active visit, else its newest advised visit, else its newest visit; null without visits
     */
    public UnitFacilityVisit getUnitActiveUfv() {
        UnitFacilityVisit active = getUnitActiveUfvNowActive();
        if (active != null) {
            return active;
        }
        UnitFacilityVisit advised = newest(UnitVisitStateEnum.ADVISED, null);
        return advised != null ? advised : newest(null, null);
    }

    /**
     * @return the unit's visit to the facility that is active, else its newest advised one there; null where the
     * unit's visits there are over
     */
    public UnitFacilityVisit getUfvForFacilityLiveOnly(Facility inFacility) {
        UnitFacilityVisit active = newest(UnitVisitStateEnum.ACTIVE, inFacility);
        return active != null ? active : newest(UnitVisitStateEnum.ADVISED, inFacility);
    }

    /**
     * @return the unit's newest visit to the facility, in any state; null where it has none
     */
    public UnitFacilityVisit getUfvForFacilityNewest(Facility inFacility) {
        return newest(null, inFacility);
    }

    /**
     * @return the unit's newest visit to the facility that is over by its departure, or null
     */
    public UnitFacilityVisit getUfvForFacilityCompletedOnly(Facility inFacility) {
        return newest(UnitVisitStateEnum.DEPARTED, inFacility);
    }

    /**
     * Moves the unit to the position: it becomes the last known position of the unit's active visit.
     *
     * @throws BizViolation where the unit has no active visit
     */
    public void move(LocPosition inPosition) throws BizViolation {
        UnitFacilityVisit ufv = getUnitActiveUfvNowActive();
        if (ufv == null) {
            throw BizViolation.create(com.talbero.inventory.InventoryPropertyKeys.UNITS__WRONG_UNIT_STATE, null, getUnitId(),
                    getUnitVisitState());
        }
        ufv.moveOrCorrectPosition(inPosition, null);
    }

    /**
     * @return true where the unit's primary equipment leaves on an item of a booking (its departure order item)
     */
    public boolean isAssignedForBooking() {
        UnitEquipment ue = getUnitPrimaryUe();
        EqBaseOrderItem item = ue == null ? null : ue.getUeDepartureOrderItem();
        return item != null && item.getEqboiOrder() != null
                && EquipmentOrderSubTypeEnum.BOOK.equals(item.getEqboiOrder().getEqboSubType());
    }

    /**
     * @return the unit's newest visit that is over (departed or retired), or null
     */
    public UnitFacilityVisit findMostRecentHistoryUfv() {
        UnitFacilityVisit departed = newest(UnitVisitStateEnum.DEPARTED, null);
        UnitFacilityVisit retired = newest(UnitVisitStateEnum.RETIRED, null);
        if (departed == null || retired == null) {
            return departed != null ? departed : retired;
        }
        return keyOf(departed) >= keyOf(retired) ? departed : retired;
    }

    /**
     * Advises the unit to the facility: a new visit (advised, saved) that arrives at the position, on the inbound
     * carrier visit of the position's location, and leaves on the outbound carrier visit given.
     *
     * @return the new visit
     */
    public UnitFacilityVisit adviseToFacility(Facility inFacility, LocPosition inArrivePosition, CarrierVisit inObCv) throws BizViolation {
        UnitFacilityVisit ufv = new UnitFacilityVisit();
        ufv.setUfvUnit(this);
        ufv.setUfvFacility(inFacility);
        ufv.updatePositionForArrivingUnit(inArrivePosition);
        ILocation location = inArrivePosition == null ? null : inArrivePosition.resolveLocation();
        ufv.setUfvActualIbCv(location == null ? null : location.getInboundCv());
        ufv.setUfvActualObCv(inObCv);
        ufv.setNewlyCreated(true);
        HibernateApi.getInstance().save(ufv);
        return ufv;
    }

    /**
     * @return true where the unit's active visit has it at a yard position
     */
    public boolean isUnitInYard() {
        UnitFacilityVisit ufv = getUnitActiveUfvNowActive();
        return ufv != null && ufv.getUfvLastKnownPosition() != null && ufv.getUfvLastKnownPosition().isYardPosition();
    }

    /**
     * @return the carrier visit the unit is to leave on: the actual outbound carrier visit of its current visit
     */
    public CarrierVisit getOutboundCv() {
        UnitFacilityVisit ufv = getUnitActiveUfv();
        return ufv == null ? null : ufv.getUfvActualObCv();
    }

    /**
     * @return the carrier visit the unit came (or comes) on: the actual inbound carrier visit of its current visit
     */
    @Override
    public CarrierVisit getInboundCv() {
        UnitFacilityVisit ufv = getUnitActiveUfv();
        return ufv == null ? null : ufv.getUfvActualIbCv();
    }

    @Override
    public Serializable getLocGkey() {
        return getUnitGkey();
    }

    @Override
    public String getLocId() {
        return getUnitId();
    }

    /**
     * @return the facility of the unit's current visit, or null
     */
    @Override
    public Facility getLocFacility() {
        UnitFacilityVisit ufv = getUnitActiveUfv();
        return ufv == null ? null : ufv.getUfvFacility();
    }

    @Override
    public void verifyMoveFromAllowed(Entity inMovingEntity, String inSlot) {
    }

    @Override
    public void verifyMoveToAllowed(Entity inMovingEntity, String inSlot) {
    }

    /**
     * @return null: a unit is no carrier, so it has no carrier operator, vehicle or voyage
     */
    @Override
    public ScopedBizUnit getCarrierOperator() {
        return null;
    }

    @Override
    public String getCarrierVehicleId() {
        return null;
    }

    @Override
    public String getCarrierIbVoyNbrOrTrainId() {
        return null;
    }

    @Override
    public String getCarrierIbVisitCallNbr() {
        return null;
    }

    @Override
    public String getCarrierObVoyNbrOrTrainId() {
        return null;
    }

    @Override
    public String getCarrierObVisitCallNbr() {
        return null;
    }

    /**
     * @return the id of the railcar (visit) the unit's current visit has it on, or null where it is not on a railcar
     */
    public String getUnitRailCar() {
        UnitFacilityVisit ufv = getUnitActiveUfv();
        LocPosition pos = ufv == null ? null : ufv.getUfvLastKnownPosition();
        return pos != null && LocTypeEnum.RAILCAR.equals(pos.getPosLocType()) ? pos.getPosLocId() : null;
    }

    /**
     * @return the slot the unit's current visit arrived (or arrives) at, or null
     */
    public String getUnitArrivePositionSlot() {
        UnitFacilityVisit ufv = getUnitActiveUfv();
        LocPosition pos = ufv == null ? null : ufv.getUfvArrivePosition();
        return pos == null ? null : pos.getPosSlot();
    }

    /**
     * @return the unit's goods
     */
    public Goods getGoods() {
        if (!(getUnitGoods() instanceof Goods)) {
            Goods goods = new Goods();
            if (getUnitGoods() != null) {
                goods.setGdsDestination(getUnitGoods().getGdsDestination());
                goods.setGdsCommodity(getUnitGoods().getGdsCommodity());
                goods.setGdsReeferRqmnts(getUnitGoods().getGdsReeferRqmnts());
            }
            setUnitGoods(goods);
        }
        return (Goods) getUnitGoods();
    }

    public void updateLineOperator(ScopedBizUnit inLineOperator) {
        setUnitLineOperator(inLineOperator);
    }

    public void updateCategory(UnitCategoryEnum inCategory) {
        setUnitCategory(inCategory);
    }

    public void updateFreightKind(FreightKindEnum inFreightKind) {
        setUnitFreightKind(inFreightKind);
    }

    public void updateDeclaredIbCv(CarrierVisit inCv) {
        setUnitDeclaredIbCv(inCv);
    }

    public void updateGrossWeightSource(GrossWeightSourceEnum inSource) {
        setUnitGrossWeightSource(inSource);
    }

    public void updateGoodsAndCtrWtKg(Double inWeightKg) {
        setUnitGoodsAndCtrWtKg(inWeightKg);
    }

    /**
     * Takes the routing as the unit's routing.
     */
    public void updateUnitRouting(Routing inRouting) {
        setUnitRouting(inRouting);
    }

    public void updateDrayStatus(DrayStatusEnum inDrayStatus) {
        setUnitDrayStatus(inDrayStatus);
    }

    /**
     * Receives the unit into the facility at the position: its live visit there (one is advised to the facility where
     * it has none) is received there, and the unit becomes active.
     *
     * @throws BizViolation where the unit's visit at another facility is still active
     */
    public UnitFacilityVisit receiveIntoFacility(Facility inFacility, LocPosition inPosition) throws BizViolation {
        UnitFacilityVisit active = getUnitActiveUfvNowActive();
        if (active != null && !active.isForFacility(inFacility)) {
            throw BizViolation.create(com.talbero.inventory.InventoryPropertyKeys.UNITS__WRONG_UNIT_STATE, null, getUnitId(),
                    active.getUfvVisitState());
        }
        UnitFacilityVisit ufv = getUfvForFacilityLiveOnly(inFacility);
        if (ufv == null) {
            ufv = adviseToFacility(inFacility, inPosition, null);
        }
        ufv.receiveIntoFacility(inPosition);
        setUnitVisitState(UnitVisitStateEnum.ACTIVE);
        return ufv;
    }

    public void updateGoodsAndCtrWtKgAdvised(Double inWeightKg) {
        setUnitGoodsAndCtrWtKgAdvised(inWeightKg);
    }

    public void updateSpecialStow(SpecialStow inSpecialStow) {
        setUnitSpecialStow(inSpecialStow);
    }

    public void updateSpecialStow2(SpecialStow inSpecialStow) {
        setUnitSpecialStow2(inSpecialStow);
    }

    public void updateSpecialStow3(SpecialStow inSpecialStow) {
        setUnitSpecialStow3(inSpecialStow);
    }

    /**
     * Sets all four seal numbers; a null one clears that seal.
     */
    public void updateSeals(String inSeal1, String inSeal2, String inSeal3, String inSeal4) {
        setUnitSealNbr1(inSeal1);
        setUnitSealNbr2(inSeal2);
        setUnitSealNbr3(inSeal3);
        setUnitSealNbr4(inSeal4);
    }

    /**
     * Sets who verified the unit's gross mass.
     */
    public void updateVerifiedEntity(String inVgmEntity) {
        setUnitVgmEntity(inVgmEntity);
    }

    public void updateVerifiedGrossMassWtKg(Double inWeightKg) {
        setUnitGoodsAndCtrWtKgVerfiedGross(inWeightKg);
    }

    /**
     * Starts tracking changes: the values of the unit's tracked fields (category, freight kind, line operator, dray
     * status, declared inbound carrier, routing, destination, weights, seals, special stows, verified gross mass) are
     * remembered.
     */
    public void startTrackingFieldChanges() {
        FieldChanges start = new FieldChanges();
        for (MetafieldId field : TRACKED_FIELDS) {
            start.setFieldChange(field, getFieldValue(field));
        }
        _trackingStart = start;
    }

    /**
     * Ends tracking changes.
     *
     * @return each tracked field whose value differs from when tracking started, with its prior and new value; none
     * where tracking was not started
     */
    public FieldChanges endTrackingFieldChanges() {
        FieldChanges changes = new FieldChanges();
        if (_trackingStart != null) {
            for (MetafieldId field : TRACKED_FIELDS) {
                Object prior = _trackingStart.getFieldChange(field).getNewValue();
                Object now = getFieldValue(field);
                if (!Objects.equals(prior, now)) {
                    changes.setFieldChange(field, prior, now);
                }
            }
        }
        _trackingStart = null;
        return changes;
    }

    /**
     * Records an event of the type on the unit through the services manager.
     *
     * @param inChanges the field changes that caused the event, may be null
     */
    public void recordUnitEvent(IEventType inEventType, FieldChanges inChanges, String inNote) {
        ServicesManager servicesManager = (ServicesManager) Roastery.getBean("servicesManager");
        try {
            servicesManager.recordEvent(inEventType, inNote, null, null, this, inChanges);
        } catch (BizViolation bv) {
            throw BizFailure.wrap(bv);
        }
    }

    /**
     * @return the unit id
     */
    @Override
    public String getHumanReadableKey() {
        return getUnitId();
    }

    @Override
    public LogicalEntityEnum getLogicalEntityType() {
        return LogicalEntityEnum.UNIT;
    }

    @Override
    public String getLogEntityId() {
        return getUnitId();
    }

    /**
     * @return null: a unit has no parent entity
     */
    @Override
    public String getLogEntityParentId() {
        return null;
    }

    @Override
    public Complex getLogEntityComplex() {
        return getUnitComplex();
    }

    /**
     * Flags (holds and permissions) are not kept by the services stand-in: nothing to calculate.
     */
    @Override
    public void calculateFlags() {
    }

    @Override
    public BizViolation verifyApplyFlagToEntityAllowed() {
        return null;
    }

    @Override
    public List getGuardians() {
        return new ArrayList();
    }

    @Override
    public String getLovKeyNameForPathToGuardian(String inPathToGuardian) {
        return null;
    }

    @Override
    public String getLovKeyNameForLogicalEntityType(LogicalEntityEnum inLogicalEntityType) {
        return null;
    }

    @Override
    public Boolean skipEventRecording() {
        return Boolean.FALSE;
    }

    @Override
    public void postEventCreation(IEvent inEventCreated) {
    }

    /**
     * @return the newest of the unit's visits in the state (any state for null) to the facility (any for null)
     */
    private UnitFacilityVisit newest(UnitVisitStateEnum inState, Facility inFacility) {
        UnitFacilityVisit newest = null;
        for (Object o : getUnitUfvSet()) {
            UnitFacilityVisit ufv = (UnitFacilityVisit) o;
            if ((inState == null || inState.equals(ufv.getUfvVisitState()))
                    && (inFacility == null || ufv.isForFacility(inFacility))
                    && (newest == null || keyOf(ufv) > keyOf(newest))) {
                newest = ufv;
            }
        }
        return newest;
    }

    /**
     * @return the visit's key; an unsaved visit counts as the newest
     */
    private static long keyOf(UnitFacilityVisit inUfv) {
        return inUfv.getUfvGkey() == null ? Long.MAX_VALUE : inUfv.getUfvGkey();
    }

    /**
     * @return the unit's goods, made where it has none
     */
    public GoodsBase ensureGoods() {
        if (getUnitGoods() == null) {
            setUnitGoods(new Goods());
        }
        return getUnitGoods();
    }

    /**
     * @return the damages of the equipment where it is the unit's primary equipment, else null
     */
    public UnitEquipDamages getDamages(Equipment inEquipment) {
        UnitEquipment ue = getUnitPrimaryUe();
        return ue != null && inEquipment != null && inEquipment.equals(ue.getUeEquipment()) ? ue.getUeDamages() : null;
    }

    /**
     * @return true where routing updates of the unit are stopped: never here, the stand-in keeps no such stop
     */
    public boolean stopRoutingUpdate(Serializable inUnitGkey) {
        return false;
    }

    /**
     * @return true where the unit manager created the unit in the running transaction
     */
    public boolean isNewlyCreatedUnit() {
        return _newlyCreatedUnit;
    }

    /**
     * Marks the unit as created by the unit manager in the running transaction; not kept in the store.
     */
    public void setNewlyCreatedUnit(boolean inNewlyCreatedUnit) {
        _newlyCreatedUnit = inNewlyCreatedUnit;
    }

    /**
     * @return the ids of the equipment attached to (bundled with) the unit
     */
    public List<String> getUnitBundleIds() {
        return unitBundleIds;
    }

    /**
     * @return the unit's flex values by name (unitFlexString01 ...)
     */
    public Map<String, Object> getUnitFlexFields() {
        return unitFlexFields;
    }

    public String getUnitFlexString12() {
        return (String) unitFlexFields.get("unitFlexString12");
    }

    public String getUnitFlexString14() {
        return (String) unitFlexFields.get("unitFlexString14");
    }

    public String getUnitFlexString15() {
        return (String) unitFlexFields.get("unitFlexString15");
    }

    public CarrierVisit getUnitDeclaredObCv() {
        return unitDeclaredObCv;
    }

    public void setUnitDeclaredObCv(CarrierVisit inUnitDeclaredObCv) {
        unitDeclaredObCv = inUnitDeclaredObCv;
    }

    public Date getUnitCreateTime() {
        return unitCreateTime;
    }

    public void setUnitCreateTime(Date inUnitCreateTime) {
        unitCreateTime = inUnitCreateTime;
    }

    public String getUnitWayBillNbr() {
        return unitWayBillNbr;
    }

    public void setUnitWayBillNbr(String inUnitWayBillNbr) {
        unitWayBillNbr = inUnitWayBillNbr;
    }

    public Date getUnitWayBillDate() {
        return unitWayBillDate;
    }

    public void setUnitWayBillDate(Date inUnitWayBillDate) {
        unitWayBillDate = inUnitWayBillDate;
    }

    public String getUnitRemark() {
        return unitRemark;
    }

    public void setUnitRemark(String inUnitRemark) {
        unitRemark = inUnitRemark;
    }

    public Long getUnitOogFrontCm() {
        return unitOogFrontCm;
    }

    public void setUnitOogFrontCm(Long inUnitOogFrontCm) {
        unitOogFrontCm = inUnitOogFrontCm;
    }

    public Long getUnitOogBackCm() {
        return unitOogBackCm;
    }

    public void setUnitOogBackCm(Long inUnitOogBackCm) {
        unitOogBackCm = inUnitOogBackCm;
    }

    public Long getUnitOogLeftCm() {
        return unitOogLeftCm;
    }

    public void setUnitOogLeftCm(Long inUnitOogLeftCm) {
        unitOogLeftCm = inUnitOogLeftCm;
    }

    public Long getUnitOogRightCm() {
        return unitOogRightCm;
    }

    public void setUnitOogRightCm(Long inUnitOogRightCm) {
        unitOogRightCm = inUnitOogRightCm;
    }

    public Long getUnitOogTopCm() {
        return unitOogTopCm;
    }

    public void setUnitOogTopCm(Long inUnitOogTopCm) {
        unitOogTopCm = inUnitOogTopCm;
    }

    public Long getUnitGkey() {
        return unitGkey;
    }

    public void setUnitGkey(Long inUnitGkey) {
        unitGkey = inUnitGkey;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String inUnitId) {
        unitId = inUnitId;
    }

    public Boolean getUnitRequiresPower() {
        return unitRequiresPower;
    }

    public void setUnitRequiresPower(Boolean inUnitRequiresPower) {
        unitRequiresPower = inUnitRequiresPower;
    }

    public EqUnitRoleEnum getUnitEqRole() {
        return unitEqRole;
    }

    public void setUnitEqRole(EqUnitRoleEnum inUnitEqRole) {
        unitEqRole = inUnitEqRole;
    }

    public Equipment getUnitEquipment() {
        return unitEquipment;
    }

    /**
     * Sets the unit's primary equipment, also on its primary unit equipment.
     */
    public void setUnitEquipment(Equipment inUnitEquipment) {
        unitEquipment = inUnitEquipment;
        if (unitPrimaryUe != null) {
            unitPrimaryUe.setUeEquipment(inUnitEquipment);
        }
    }

    public Routing getUnitRouting() {
        return unitRouting;
    }

    public void setUnitRouting(Routing inUnitRouting) {
        unitRouting = inUnitRouting;
    }

    public Set getUnitUfvSet() {
        return unitUfvSet;
    }

    public void setUnitUfvSet(Set inUnitUfvSet) {
        unitUfvSet = inUnitUfvSet;
    }

    public UnitEquipment getUnitPrimaryUe() {
        return unitPrimaryUe;
    }

    public void setUnitPrimaryUe(UnitEquipment inUnitPrimaryUe) {
        unitPrimaryUe = inUnitPrimaryUe;
    }

    public UnitVisitStateEnum getUnitVisitState() {
        return unitVisitState;
    }

    public void setUnitVisitState(UnitVisitStateEnum inUnitVisitState) {
        unitVisitState = inUnitVisitState;
    }

    public Complex getUnitComplex() {
        return unitComplex;
    }

    public void setUnitComplex(Complex inUnitComplex) {
        unitComplex = inUnitComplex;
    }

    public UnitCategoryEnum getUnitCategory() {
        return unitCategory;
    }

    public void setUnitCategory(UnitCategoryEnum inUnitCategory) {
        unitCategory = inUnitCategory;
    }

    public FreightKindEnum getUnitFreightKind() {
        return unitFreightKind;
    }

    public void setUnitFreightKind(FreightKindEnum inUnitFreightKind) {
        unitFreightKind = inUnitFreightKind;
    }

    public DrayStatusEnum getUnitDrayStatus() {
        return unitDrayStatus;
    }

    public void setUnitDrayStatus(DrayStatusEnum inUnitDrayStatus) {
        unitDrayStatus = inUnitDrayStatus;
    }

    public ScopedBizUnit getUnitLineOperator() {
        return unitLineOperator;
    }

    public void setUnitLineOperator(ScopedBizUnit inUnitLineOperator) {
        unitLineOperator = inUnitLineOperator;
    }

    public CarrierVisit getUnitDeclaredIbCv() {
        return unitDeclaredIbCv;
    }

    public void setUnitDeclaredIbCv(CarrierVisit inUnitDeclaredIbCv) {
        unitDeclaredIbCv = inUnitDeclaredIbCv;
    }

    public GoodsBase getUnitGoods() {
        return unitGoods;
    }

    public void setUnitGoods(GoodsBase inUnitGoods) {
        unitGoods = inUnitGoods;
    }

    public Double getUnitGoodsAndCtrWtKg() {
        return unitGoodsAndCtrWtKg;
    }

    public void setUnitGoodsAndCtrWtKg(Double inUnitGoodsAndCtrWtKg) {
        unitGoodsAndCtrWtKg = inUnitGoodsAndCtrWtKg;
    }

    public Double getUnitGoodsAndCtrWtKgAdvised() {
        return unitGoodsAndCtrWtKgAdvised;
    }

    public void setUnitGoodsAndCtrWtKgAdvised(Double inUnitGoodsAndCtrWtKgAdvised) {
        unitGoodsAndCtrWtKgAdvised = inUnitGoodsAndCtrWtKgAdvised;
    }

    public GrossWeightSourceEnum getUnitGrossWeightSource() {
        return unitGrossWeightSource;
    }

    public void setUnitGrossWeightSource(GrossWeightSourceEnum inUnitGrossWeightSource) {
        unitGrossWeightSource = inUnitGrossWeightSource;
    }

    public Double getUnitGoodsAndCtrWtKgVerfiedGross() {
        return unitGoodsAndCtrWtKgVerfiedGross;
    }

    public void setUnitGoodsAndCtrWtKgVerfiedGross(Double inUnitGoodsAndCtrWtKgVerfiedGross) {
        unitGoodsAndCtrWtKgVerfiedGross = inUnitGoodsAndCtrWtKgVerfiedGross;
    }

    public String getUnitVgmEntity() {
        return unitVgmEntity;
    }

    public void setUnitVgmEntity(String inUnitVgmEntity) {
        unitVgmEntity = inUnitVgmEntity;
    }

    public SpecialStow getUnitSpecialStow() {
        return unitSpecialStow;
    }

    public void setUnitSpecialStow(SpecialStow inUnitSpecialStow) {
        unitSpecialStow = inUnitSpecialStow;
    }

    public SpecialStow getUnitSpecialStow2() {
        return unitSpecialStow2;
    }

    public void setUnitSpecialStow2(SpecialStow inUnitSpecialStow2) {
        unitSpecialStow2 = inUnitSpecialStow2;
    }

    public SpecialStow getUnitSpecialStow3() {
        return unitSpecialStow3;
    }

    public void setUnitSpecialStow3(SpecialStow inUnitSpecialStow3) {
        unitSpecialStow3 = inUnitSpecialStow3;
    }

    public String getUnitSealNbr1() {
        return unitSealNbr1;
    }

    public void setUnitSealNbr1(String inUnitSealNbr1) {
        unitSealNbr1 = inUnitSealNbr1;
    }

    public String getUnitSealNbr2() {
        return unitSealNbr2;
    }

    public void setUnitSealNbr2(String inUnitSealNbr2) {
        unitSealNbr2 = inUnitSealNbr2;
    }

    public String getUnitSealNbr3() {
        return unitSealNbr3;
    }

    public void setUnitSealNbr3(String inUnitSealNbr3) {
        unitSealNbr3 = inUnitSealNbr3;
    }

    public String getUnitSealNbr4() {
        return unitSealNbr4;
    }

    public void setUnitSealNbr4(String inUnitSealNbr4) {
        unitSealNbr4 = inUnitSealNbr4;
    }

    private Long unitGkey;
    private String unitId;
    private Boolean unitRequiresPower;
    private EqUnitRoleEnum unitEqRole;
    private Equipment unitEquipment;
    private Equipment unitCarriage;
    private Routing unitRouting;
    private Set unitUfvSet;
    private UnitEquipment unitPrimaryUe;
    private UnitVisitStateEnum unitVisitState;
    private Complex unitComplex;
    private UnitCategoryEnum unitCategory;
    private FreightKindEnum unitFreightKind;
    private DrayStatusEnum unitDrayStatus;
    private ScopedBizUnit unitLineOperator;
    private CarrierVisit unitDeclaredIbCv;
    private GoodsBase unitGoods;
    private Double unitGoodsAndCtrWtKg;
    private Double unitGoodsAndCtrWtKgAdvised;
    private GrossWeightSourceEnum unitGrossWeightSource;
    private Double unitGoodsAndCtrWtKgVerfiedGross;
    private String unitVgmEntity;
    private SpecialStow unitSpecialStow;
    private SpecialStow unitSpecialStow2;
    private SpecialStow unitSpecialStow3;
    private String unitSealNbr1;
    private String unitSealNbr2;
    private String unitSealNbr3;
    private String unitSealNbr4;
    private CarrierVisit unitDeclaredObCv;
    private Date unitCreateTime;
    private String unitWayBillNbr;
    private Date unitWayBillDate;
    private String unitRemark;
    private Long unitOogFrontCm;
    private Long unitOogBackCm;
    private Long unitOogLeftCm;
    private Long unitOogRightCm;
    private Long unitOogTopCm;
    private final List<String> unitBundleIds = new ArrayList<>();
    private final Map<String, Object> unitFlexFields = new HashMap<>();
    private transient boolean _newlyCreatedUnit;
    private transient FieldChanges _trackingStart;
    private static final List<MetafieldId> TRACKED_FIELDS = Arrays.asList(UnitField.UNIT_CATEGORY,
            UnitField.UNIT_FREIGHT_KIND, UnitField.UNIT_LINE_OPERATOR, InventoryField.UNIT_DRAY_STATUS,
            UnitField.UNIT_DECLARED_IB_CV, UnitField.UNIT_RTG_POL, UnitField.UNIT_RTG_OPL, UnitField.UNIT_RTG_POD1,
            UnitField.UNIT_RTG_POD2, UnitField.UNIT_DESTIN, UnitField.UNIT_GOODS_AND_CTR_WT_KG, UnitField.UNIT_SEAL_NBR1,
            UnitField.UNIT_SEAL_NBR2, UnitField.UNIT_SEAL_NBR3, UnitField.UNIT_SEAL_NBR4, UnitField.UNIT_SPECIAL_STOW,
            UnitField.UNIT_SPECIAL_STOW2, UnitField.UNIT_SPECIAL_STOW3, UnitField.UNIT_VGM_ENTITY,
            UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS);
}
