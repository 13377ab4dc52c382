// Stand-in for the platform's inventory test base: a site test that works on containers and units.
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;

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
        return findOrCreateTestContainer(inCtrId, inIsoCode);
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
        return findOrCreateTestContainer(inCtrId, inIsoCode);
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
    protected Container findOrCreateTestContainer(String inCtrId, String inIsoCode) {
        try {
            return Container.findOrCreateContainer(inCtrId, inIsoCode, DataSourceEnum.TESTING);
        } catch (BizViolation bv) {
            throw new IllegalStateException(bv);
        }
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
