// Stand-in for the platform's inventory test base: a site test that works on containers and units.
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.io.Serializable;

/**
 * A test at the test site that works on containers and units, through the host's unit manager.
 */
public abstract class AbstractInventoryTestCase extends BaseArgoTestCase {

    protected AbstractInventoryTestCase() {
    }

    protected AbstractInventoryTestCase(String inName) {
        super(inName);
    }

    protected UnitManager getUnitManager() {
        return getMngr();
    }

    /**
     * @return the unit visit of the key, or null
     */
    protected UnitFacilityVisit reloadUfv(java.io.Serializable inUfvGkey) {
        return UnitFacilityVisit.hydrate(inUfvGkey);
    }

    protected UnitManager getMngr() {
        return (UnitManager) Roastery.getBean("unitManager");
    }

    protected UnitFinder getFndr() {
        return (UnitFinder) Roastery.getBean("unitFinder");
    }

    /**
     * @return the live visit of a storage unit of the container of the id (a 20 ft one, made where there is none) at the
     * thread's facility, put in the transit state given
     */
    protected UnitFacilityVisit makeUfv(String inCtrId, com.talbero.inventory.business.atoms.UfvTransitStateEnum inState)
            throws BizViolation {
        Container ctr = findOrCreateTestContainer(inCtrId, "2200");
        com.talbero.argo.business.model.Complex complex = ContextHelper.getThreadComplex();
        UnitFacilityVisit ufv = getMngr().findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), inCtrId,
                ctr.getEqEquipType(), UnitCategoryEnum.STORAGE, FreightKindEnum.FCL, getTestLineOp1(),
                CarrierVisit.getGenericCarrierVisit(complex), CarrierVisit.getGenericCarrierVisit(complex),
                DataSourceEnum.TESTING, null);
        com.talbero.inventory.business.api.RectifyParms parms = new com.talbero.inventory.business.api.RectifyParms();
        parms.setUfvTransitState(inState);
        getMngr().rectifyUfv(ufv, parms);
        return ufv;
    }

    protected Container findOrCreateTestCtr(String inCtrId, String inIsoCode) {
        return createContainer(inCtrId, inIsoCode);
    }

    /**
     * Updates the routing of each unit visit of the keys by the changes (outbound visit, POD ...), as the user at yard
     * 1111, in one unit of work.
     *
     * @return the messages of the update
     */
    protected com.talbero.framework.portal.BizResponse updateRouting(Long[] inUfvGkeys,
                                                                     com.talbero.framework.portal.FieldChanges inChanges) {
        return new com.talbero.framework.portal.BizResponse(sessionForYard1111().invoke(
                new com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback() {
                    @Override
                    protected void doInTransaction() {
                        for (Long ufvGkey : inUfvGkeys) {
                            ((UnitFacilityVisit) com.talbero.framework.persistence.HibernateApi.getInstance()
                                    .load(UnitFacilityVisit.class, ufvGkey)).applyFieldChanges(inChanges);
                        }
                    }
                }));
    }

    /**
     * @return the chassis of the id, created (saved) where there is none
     */
    protected com.talbero.argo.business.reference.Chassis findOrCreateTestChs(String inChsId) {
        Equipment eq = Equipment.findEquipment(inChsId);
        if (eq instanceof com.talbero.argo.business.reference.Chassis) {
            return (com.talbero.argo.business.reference.Chassis) eq;
        }
        com.talbero.argo.business.reference.Chassis chassis = new com.talbero.argo.business.reference.Chassis();
        chassis.setEqIdFull(inChsId);
        com.talbero.framework.persistence.HibernateApi.getInstance().save(chassis);
        return chassis;
    }

    /**
     * @return the container of the id with the ISO type, found or created, operated by the line of the id (created
     * where there is none)
     */
    protected Container findOrCreateTestCtr(String inCtrId, String inIsoCode, String inLineId) {
        Container ctr = createContainer(inCtrId, inIsoCode);
        EquipmentState.upgradeEqOperator(ctr, com.talbero.argo.business.reference.LineOperator.findOrCreateLineOperator(inLineId),
                DataSourceEnum.TESTING);
        return ctr;
    }

    /**
     * @return the visit of a storage unit of the equipment born in the thread's yard at the slot
     */
    protected UnitFacilityVisit createInYardUfv(Equipment inEquipment, String inSlot) {
        try {
            return getMngr().createYardBornUnit(inEquipment,
                    LocPosition.createYardPosition(ContextHelper.getThreadYard(), inSlot, null, null, false), null);
        } catch (BizViolation bv) {
            throw new IllegalStateException(bv);
        }
    }

    /**
     * @return the unit of the equipment preadvised to the thread's facility as an import (found or created), arriving
     * on the visit and leaving by road (the complex's generic truck visit), of the container's operator where it has
     * one, else of the test line
     */
    protected Unit findOrCreateIncomingRoadUnit(CarrierVisit inIbCv, Equipment inEquipment) throws BizViolation {
        com.talbero.argo.business.reference.ScopedBizUnit line = inEquipment instanceof Container
                && ((Container) inEquipment).getEquipmentOperator() != null
                ? ((Container) inEquipment).getEquipmentOperator() : getTestLineOp1();
        return getMngr().findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), inEquipment.getEqIdFull(),
                inEquipment.getEqEquipType(), UnitCategoryEnum.IMPORT, FreightKindEnum.FCL, line, inIbCv,
                CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), DataSourceEnum.TESTING, null)
                .getUfvUnit();
    }

    /**
     * @return the live visit of the container's unit arriving on the vessel visit at the stow slot, found or created as
     * the stowplan gives it, of the line operator
     */
    protected UnitFacilityVisit findOrCreateUfvIncomingByVessel(Container inCtr, CarrierVisit inVesselVisit, String inSlot,
                                                                ScopedBizUnit inLineOperator) {
        return getMngr().findOrCreateStowplanUnit(inCtr, inVesselVisit, inLineOperator,
                LocPosition.createVesselPosition(inVesselVisit, inSlot, null));
    }

    /**
     * Makes a work instruction of the kind and stage for the unit yard visit of the key, to the position (none where
     * null), in no work queue, as the user at yard 1111.
     *
     * @return the work instruction's key
     */
    protected Serializable createWorkInstruction(Serializable inUyvGkey, WiMoveKindEnum inMoveKind,
                                                 WiMoveStageEnum inMoveStage, LocPosition inPosition) {
        Serializable[] wiGkey = new Serializable[1];
        MessageCollector messages = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitYardVisit uyv = (UnitYardVisit) HibernateApi.getInstance().load(UnitYardVisit.class, inUyvGkey);
                wiGkey[0] = InventoryTestUtils.createWorkInstruction(uyv, null, inMoveKind, inMoveStage, inPosition)
                        .getPrimaryKey();
            }
        });
        assertFalse("work instruction not made: " + messages, messages.hasError());
        return wiGkey[0];
    }

    /**
     * @return as above, to no position
     */
    protected Serializable createWorkInstruction(Serializable inUyvGkey, WiMoveKindEnum inMoveKind,
                                                 WiMoveStageEnum inMoveStage) {
        return createWorkInstruction(inUyvGkey, inMoveKind, inMoveStage, null);
    }

    /**
     * Attaches the equipment of the id to the unit of the key in the role, as a yard user does, as the user at yard
     * 1111: the unit must be in the yard (CANNOT_ATTACH_POS_LOC_TYPE_INVALID where it is elsewhere).
     *
     * @return the messages of the work
     */
    protected BizResponse invokeAttachEquipment(String inEqId, Serializable inUnitGkey, EqUnitRoleEnum inRole) {
        return new BizResponse(sessionForYard1111().invokeRunnable(() -> {
            Unit unit = Unit.hydrate(inUnitGkey);
            if (!unit.isUnitInYard()) {
                throw BizViolation.create(InventoryPropertyKeys.CANNOT_ATTACH_POS_LOC_TYPE_INVALID, null, unit.getUnitId(),
                        unit.getLocType());
            }
            getMngr().hatchClerkAttachEquipment(unit, inEqId, inRole, null);
        }));
    }

    /**
     * @return the active unit, in the thread's complex, of the equipment of the id; null where none
     */
    protected Unit reloadUnitById(String inEqId) {
        return getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(inEqId));
    }

    /**
     * Preadvises a unit of the container of the id (a 20 ft one, made where there is none) to facility 111, of the test
     * line, arriving and leaving on the complex's generic visit, and puts its visit in the transit state; the visit and
     * the unit become advised at S10, departed at S70, retired at S99, else active.
     *
     * @return the key of the unit's visit
     */
    protected Serializable createUnit(String inCtrId, UnitCategoryEnum inCategory, FreightKindEnum inFreightKind,
                                      UfvTransitStateEnum inTransitState) {
        return (Serializable) sessionForYard1111().invokeCallable(() -> {
            Container ctr = findOrCreateTestContainer(inCtrId, "2200");
            CarrierVisit generic = CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex());
            UnitFacilityVisit ufv = getMngr().findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), inCtrId,
                    ctr.getEqEquipType(), inCategory, inFreightKind, getTestLineOp1(), generic, generic,
                    DataSourceEnum.TESTING, null);
            UnitVisitStateEnum visitState = UnitVisitStateEnum.ACTIVE;
            if (UfvTransitStateEnum.S10_ADVISED.equals(inTransitState)) {
                visitState = UnitVisitStateEnum.ADVISED;
            } else if (UfvTransitStateEnum.S70_DEPARTED.equals(inTransitState)) {
                visitState = UnitVisitStateEnum.DEPARTED;
            } else if (UfvTransitStateEnum.S99_RETIRED.equals(inTransitState)) {
                visitState = UnitVisitStateEnum.RETIRED;
            }
            com.talbero.inventory.business.api.RectifyParms parms = new com.talbero.inventory.business.api.RectifyParms();
            parms.setUfvTransitState(inTransitState);
            parms.setUnitVisitState(visitState);
            getMngr().rectifyUfv(ufv, parms);
            ufv.setUfvVisitState(visitState);
            return ufv.getUfvGkey();
        }).throwIfError().getResult();
    }

    /**
     * Fails unless the visit of the key has the transit state and its unit the visit state.
     */
    protected void assertUfvUnitState(Serializable inUfvGkey, UfvTransitStateEnum inTransitState,
                                      UnitVisitStateEnum inVisitState) {
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
            assertNotNull("no unit visit " + inUfvGkey, ufv);
            assertEquals(inTransitState, ufv.getUfvTransitState());
            assertEquals(inVisitState, ufv.getUfvUnit().getUnitVisitState());
        }).throwIfError();
    }

    /**
     * Fails unless the visit of the key arrives on a carrier visit of the mode.
     */
    protected void assertUnitIbCarrierMode(Serializable inUfvGkey, LocTypeEnum inCarrierMode) {
        sessionForYard1111().invokeRunnable(() -> {
            CarrierVisit ibCv = UnitFacilityVisit.hydrate(inUfvGkey).getUfvActualIbCv();
            assertNotNull("no inbound carrier visit", ibCv);
            assertEquals(inCarrierMode, ibCv.getCvCarrierMode());
        }).throwIfError();
    }

    /**
     * Fails unless the last known position of the visit of the key is of the type.
     */
    protected void assertUfvPosition(Serializable inUfvGkey, LocTypeEnum inPositionType) {
        sessionForYard1111().invokeRunnable(() -> {
            LocPosition pos = UnitFacilityVisit.hydrate(inUfvGkey).getUfvLastKnownPosition();
            assertNotNull("no position", pos);
            assertEquals(inPositionType, pos.getPosLocType());
        }).throwIfError();
    }

    /**
     * Fails unless the visits of the keys are visits of different units.
     */
    protected void assertUnitNotSame(Serializable inUfvGkey1, Serializable inUfvGkey2) {
        sessionForYard1111().invokeRunnable(() -> {
            Unit unit1 = UnitFacilityVisit.hydrate(inUfvGkey1).getUfvUnit();
            Unit unit2 = UnitFacilityVisit.hydrate(inUfvGkey2).getUfvUnit();
            assertFalse("same unit " + unit1.getUnitGkey(), unit1.getUnitGkey().equals(unit2.getUnitGkey()));
        }).throwIfError();
    }

    /**
     * Assigns the container of the id to the import delivery order of the key, at yard 1111: the container's active
     * import unit in the complex, else a new import unit preadvised to the facility for the order's line (the
     * container made of the equipment type of the key where there is none), joins the order's units, and a reserve
     * event is recorded on it.
     *
     * @param inIdoItemGkey an item of the order the container is assigned under, may be null; not kept
     * @return the response: an error where the order is not found
     */
    protected com.talbero.framework.portal.BizResponse assignImportDeliveryOrder(String inCtrId, Serializable inIdoGkey,
                                                                               Serializable inIdoItemGkey,
                                                                               Serializable inEqTypeGkey) {
        return new com.talbero.framework.portal.BizResponse(sessionForYard1111().invokeRunnable(() -> {
            ImportDeliveryOrder ido = ImportDeliveryOrder.hydrate(inIdoGkey);
            if (ido == null) {
                throw BizViolation.create(com.talbero.argo.ArgoPropertyKeys.EQUIPMENT_ORDER_NOT_FOUND, null, inIdoGkey);
            }
            com.talbero.argo.business.reference.EquipType eqType = inEqTypeGkey == null ? null
                    : (com.talbero.argo.business.reference.EquipType) HibernateApi.getInstance().load(
                    com.talbero.argo.business.reference.EquipType.class, inEqTypeGkey);
            Container ctr = Container.findContainer(inCtrId);
            Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr, UnitCategoryEnum.IMPORT);
            if (unit == null) {
                CarrierVisit generic = CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex());
                unit = getMngr().findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), inCtrId,
                        ctr != null && ctr.getEqEquipType() != null ? ctr.getEqEquipType() : eqType, UnitCategoryEnum.IMPORT,
                        FreightKindEnum.FCL, ido.getIdoLine(), generic, generic, DataSourceEnum.TESTING, null).getUfvUnit();
            }
            ido.getIdoUnits().add(unit);
            unit.recordUnitEvent(com.talbero.argo.business.atoms.EventEnum.UNIT_RESERVE, null, "IDO " + ido.getIdoId());
        }));
    }

    /**
     * @return the live visit, at the thread's facility, of the active unit of the equipment of the id; null where none
     */
    protected UnitFacilityVisit reloadUfvById(String inEqId) {
        Equipment eq = Equipment.findEquipment(inEqId);
        Unit unit = eq == null ? null : getFndr().findActiveUnit(ContextHelper.getThreadComplex(), eq);
        return unit == null ? null : unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
    }

    /**
     * @return the container of the id with the ISO type, found or created
     */
    protected Container createContainer(String inCtrId, String inIsoCode) {
        try {
            return findOrCreateTestContainer(inCtrId, inIsoCode);
        } catch (BizViolation bv) {
            throw new IllegalStateException(bv);
        }
    }

    /**
     * Purges every unit of the equipment of the id.
     */
    protected void purgeUnitsByEqId(String inEqId) {
        Equipment eq = Equipment.findEquipment(inEqId);
        if (eq != null) {
            purgeUnits(eq, null);
        }
    }

    /**
     * Purges every unit of the equipment (in the complex, where one is given).
     */
    protected void purgeUnits(Equipment inEquipment, com.talbero.argo.business.model.Complex inComplex) {
        for (Object found : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByDomainQuery(
                com.talbero.framework.portal.QueryUtils.createDomainQuery("Unit"))) {
            Unit unit = (Unit) found;
            if (unit.getUnitEquipment() == inEquipment && (inComplex == null || inComplex.equals(unit.getUnitComplex()))) {
                getMngr().purgeUnit(unit);
            }
        }
    }

    /**
     * @return the container of the id, created with the ISO type where there is none
     */
    protected Container findOrCreateTestContainer(String inCtrId, String inIsoCode) throws BizViolation {
        return Container.findOrCreateContainer(inCtrId, inIsoCode, DataSourceEnum.TESTING);
    }

    /**
     * @return a storage unit of the equipment in the yard at the slot, arriving on and leaving on the visits
     */
    protected Unit createYardUnit(Equipment inCtr, Yard inYard, String inSlot, CarrierVisit inIbCv, CarrierVisit inObCv)
            throws BizViolation {
        UnitFacilityVisit ufv = getMngr().findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), inCtr.getEqIdFull(),
                inCtr.getEqEquipType(), UnitCategoryEnum.STORAGE, FreightKindEnum.FCL, getTestLineOp1(), inIbCv, inObCv,
                DataSourceEnum.TESTING, null);
        ufv.receiveIntoFacility(LocPosition.createYardPosition(inYard, inSlot, null, null, false));
        return ufv.getUfvUnit();
    }
}
