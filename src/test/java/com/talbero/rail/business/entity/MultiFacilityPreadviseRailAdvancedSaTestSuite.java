package com.talbero.rail.business.entity;

import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.ImportDeliveryOrder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

/**
 * Test suite for rail advanced containers meeting pre-advised units, EROs and IDOs for the same container.
 */
public class MultiFacilityPreadviseRailAdvancedSaTestSuite extends BaseFullRailTestCase {


    public MultiFacilityPreadviseRailAdvancedSaTestSuite(final String inS) {
        super(inS);
    }

    /**
     * Add a railcar to an inbound train and rail advance a container onto it.
     * Then preadvise an empty road container with the same id.
     * EXPECT:  successful rail advance, and the preadvise creates a separate unit.
     */
    public void testInboundByRailcarVsPreadviseEmpty() {
        // Ids are unique per run, so rows left by earlier runs with the same ids are not matched.
        final String RCAR_ID = getUniqueId("DPRCAR", 2);
        final String TRAIN_ID = getUniqueId("TRAIN", 4);
        final String CTR_ID = getUniqueId("TWIU", 7);
        final String EQ_TYP_ID = "2200";

        final Long tvGkey = createInboundTrainVisit(TRAIN_ID);

        final Long rcarGkey = findOrCreateRailcar(RCAR_ID);
        // The railcar must be on the inbound train visit before a container can be rail advanced
        // onto it.
        addEmptyRailcarToTv(RCAR_ID, rcarGkey, tvGkey);

        // The container is advanced as an export, while the later preadvise asks for an empty, so
        // the two differ in category.
        FieldChanges changes = getAdvancedInboundRailCtrFcs(TRAIN_ID, RCAR_ID, CTR_ID, "MAT", UnitCategoryEnum.EXPORT);
        BizResponse response = submitAdvancedInboundRailCtr(changes);
        assertTrueResponseSuccess(response);
        final Serializable existingUfvGkey = extractUfvGkeyFromResponse(response);
        // The inbound carrier mode must be TRAIN and the position RAILCAR, so the unit really came
        // in by rail before the preadvise.
        assertUnitIbCarrierMode(existingUfvGkey, LocTypeEnum.TRAIN);
        assertUfvPosition(existingUfvGkey, LocTypeEnum.RAILCAR);

        // Make the detour over to preadvise
        final Serializable advisedUfvGkey = preAdviseEmptyRoadContainer(CTR_ID, EQ_TYP_ID);
        // Distinct ufv gkeys alone would still allow two visits of one unit, so the next assertion
        // also checks that the units differ.
        assertTrue(!existingUfvGkey.equals(advisedUfvGkey));
        assertUnitNotSame(existingUfvGkey, advisedUfvGkey);
    }

    /**
     * Add a railcar to an inbound train and rail advance a container.  Then preadvise the same container as an empty.
     * EXPECT: the preadvise creates a separate empty storage unit.
     */
    public void testRailAdvancedClobbersPreadviseEmpty() {
        final String RCAR_ID = getUniqueId("RCAR", 4);
        final String TRAIN_ID = getUniqueId("RACE", 4);
        final String CTR_ID = getUniqueId("RACU", 7);

        final String EQ_TYP_ID = "2200";

        final Long tvGkey = createInboundTrainVisit(TRAIN_ID);

        final Long rcarGkey = findOrCreateRailcar(RCAR_ID);
        addEmptyRailcarToTv(RCAR_ID, rcarGkey, tvGkey);

        FieldChanges changes = getAdvancedInboundRailCtrFcs(TRAIN_ID, RCAR_ID, CTR_ID, "MAT", UnitCategoryEnum.EXPORT);
        BizResponse response = submitAdvancedInboundRailCtr(changes);
        assertTrueResponseSuccess(response);
        final Serializable railAdvancedUfvGkey = extractUfvGkeyFromResponse(response);

        final Serializable advisedUfvGkey = preAdviseEmptyRoadContainer(CTR_ID, EQ_TYP_ID);
        // Hydrate needs an open session at yard 1111; it is closed before the next service call.
        startHibernateAtYard1111();
        UnitFacilityVisit advisedUfv = UnitFacilityVisit.hydrate(advisedUfvGkey);
        Unit advisedUnit = advisedUfv.getUfvUnit();
        // The preadvise must yield an empty storage unit whatever the rail advanced unit's
        // category.
        assertEquals(UnitCategoryEnum.STORAGE, advisedUnit.getUnitCategory());
        assertEquals(FreightKindEnum.MTY, advisedUnit.getUnitFreightKind());
        endHibernate();

        // Even after the empty preadvise, the rail advanced unit must stay separate from the new
        // storage unit.
        assertTrue(!railAdvancedUfvGkey.equals(advisedUfvGkey));
        assertUnitNotSame(railAdvancedUfvGkey, advisedUfvGkey);
    }

    /**
     * Preadvise an empty road container, then rail advance the same container.
     * EXPECT: successful rail advance onto a separate unit.
     */
    public void testPreadviseEmptyClobbersRailAdvanced() {
        final String RCAR_ID = getUniqueId("PMRR", 4);
        final String TRAIN_ID = getUniqueId("PMCE", 4);
        final String CTR_ID = getUniqueId("PMRU", 7);

        final Long tvGkey = createInboundTrainVisit(TRAIN_ID);

        final Long rcarGkey = findOrCreateRailcar(RCAR_ID);
        addEmptyRailcarToTv(RCAR_ID, rcarGkey, tvGkey);

        // The preadvise runs before the rail advance here, the reverse of the order in the test
        // above.
        final Serializable advisedUfvGkey = preAdviseEmptyRoadContainer(CTR_ID, "2200");
        startHibernateAtYard1111();
        UnitFacilityVisit advisedUfv = UnitFacilityVisit.hydrate(advisedUfvGkey);
        Unit advisedUnit = advisedUfv.getUfvUnit();
        assertEquals(UnitCategoryEnum.STORAGE, advisedUnit.getUnitCategory());
        assertEquals(FreightKindEnum.MTY, advisedUnit.getUnitFreightKind());
        endHibernate();

        FieldChanges changes = getAdvancedInboundRailCtrFcs(TRAIN_ID, RCAR_ID, CTR_ID, "MAT", UnitCategoryEnum.EXPORT);
        BizResponse response = submitAdvancedInboundRailCtr(changes);
        assertTrueResponseSuccess(response);
        final Serializable railAdvancedUfvGkey = extractUfvGkeyFromResponse(response);
        // The rail advance must not take over the preadvised empty storage unit.
        assertTrue(!railAdvancedUfvGkey.equals(advisedUfvGkey));
        assertUnitNotSame(railAdvancedUfvGkey, advisedUfvGkey);
    }

    /**
     * Preadvise an empty storage unit for an ERO.
     * Rail advance that container as a storage unit with the ERO.
     * EXPECT: the existing unit is reused.
     */
    public void testEroVsBargeStowNoOrderItem() {
        final String ERO_NBR = getUniqueId("20796", 4);

        final String RCAR_ID = getUniqueId("PMRR", 4);
        final String TRAIN_ID = getUniqueId("PMCE", 4);
        final String CTR_ID = getUniqueId("PMRU", 7);

        final Long tvGkey = createInboundTrainVisit(TRAIN_ID);

        final Long rcarGkey = findOrCreateRailcar(RCAR_ID);
        addEmptyRailcarToTv(RCAR_ID, rcarGkey, tvGkey);

        final Serializable[] eroEqoiGkeys = preadvisedStorageEmptyUnitForEro(CTR_ID, "MAT", ERO_NBR, "4200");

        startHibernateAtYard1111();
        // The unit is found by container id, since the ERO preadvise helper returns order gkeys
        // rather than a unit gkey.
        Unit unit = reloadUnitById(CTR_ID);
        assertNotNull(unit);
        // The gkey is kept so the preadvised unit can be rehydrated after the rail advance, in a
        // fresh session.
        final Serializable unitGkey = unit.getUnitGkey();
        endHibernate();

        FieldChanges changes = getAdvancedInboundRailCtrFcs(TRAIN_ID, RCAR_ID, CTR_ID, "MAT", UnitCategoryEnum.STORAGE);
        // Element 0 is the ERO gkey, sent as a String in BKG_AND_ERO; no order item is given, so
        // the match must rest on the ERO alone.
        changes.setFieldChange(InventoryBizMetafield.BKG_AND_ERO, String.valueOf(eroEqoiGkeys[0]));
        BizResponse response = submitAdvancedInboundRailCtr(changes);
        assertTrueResponseSuccess(response);
        final Serializable railAdvancedUfvGkey = extractUfvGkeyFromResponse(response);
        startHibernateAtYard1111();
        unit = Unit.hydrate(unitGkey);
        Unit railUnit = UnitFacilityVisit.hydrate(railAdvancedUfvGkey).getUfvUnit();
        // Equality of the units proves reuse; a new unit would mean the ERO preadvise was
        // bypassed.
        assertTrue("new unit created " + railUnit + " against existing " + unit, unit.equals(railUnit));
        endHibernate();
    }

    /**
     * Preadvise an empty storage unit for an ERO.
     * Rail advance that container as a storage unit with the ERO and its order item.
     * EXPECT: the existing unit is reused.
     */
    public void testEroVsBargeStowWithOrderItem() {
        final String ERO_NBR = getUniqueId("20796", 4);

        final String RCAR_ID = getUniqueId("PMRR", 4);
        final String TRAIN_ID = getUniqueId("PMCE", 4);
        final String CTR_ID = getUniqueId("PMRU", 7);

        final Long tvGkey = createInboundTrainVisit(TRAIN_ID);

        final Long rcarGkey = findOrCreateRailcar(RCAR_ID);
        addEmptyRailcarToTv(RCAR_ID, rcarGkey, tvGkey);

        final Serializable[] eroEqoiGkeys = preadvisedStorageEmptyUnitForEro(CTR_ID, "MAT", ERO_NBR, "4200");

        startHibernateAtYard1111();
        Unit unit = reloadUnitById(CTR_ID);
        assertNotNull(unit);
        final Serializable unitGkey = unit.getUnitGkey();
        endHibernate();

        FieldChanges changes = getAdvancedInboundRailCtrFcs(TRAIN_ID, RCAR_ID, CTR_ID, "MAT", UnitCategoryEnum.STORAGE);
        changes.setFieldChange(InventoryBizMetafield.BKG_AND_ERO, String.valueOf(eroEqoiGkeys[0]));
        // Here element 1, the order item gkey, is also passed, unlike the test above.
        changes.setFieldChange(InventoryBizMetafield.EQO_ITEM, eroEqoiGkeys[1]);
        BizResponse response = submitAdvancedInboundRailCtr(changes);
        assertTrueResponseSuccess(response);
        final Serializable railAdvancedUfvGkey = extractUfvGkeyFromResponse(response);
        startHibernateAtYard1111();
        unit = Unit.hydrate(unitGkey);
        Unit railUnit = UnitFacilityVisit.hydrate(railAdvancedUfvGkey).getUfvUnit();
        assertTrue("new unit created " + railUnit + " against existing " + unit, unit.equals(railUnit));
        endHibernate();
    }

    /**
     * Add a railcar to an inbound train.  Preadvise an import container by sea.  Rail advance the same one.
     * EXPECT: successful rail advance onto the existing ufv
     */
    public void testPreadviseImportClobbersRailAdvanced() {
        final String RCAR_ID = getUniqueId("PMRR", 4);
        final String TRAIN_ID = getUniqueId("PMCE", 4);
        final String CTR_ID = getUniqueId("PMRU", 7);

        final Long tvGkey = createInboundTrainVisit(TRAIN_ID);

        final Long rcarGkey = findOrCreateRailcar(RCAR_ID);
        addEmptyRailcarToTv(RCAR_ID, rcarGkey, tvGkey);

        // create an existing preadvised import by sea
        final Serializable existingUfvGkey = createUnit(CTR_ID, UnitCategoryEnum.IMPORT, FreightKindEnum.FCL, UfvTransitStateEnum.S10_ADVISED);
        // The unit must start in S10_ADVISED and the ADVISED visit state, because only an advised
        // unit is a candidate for reuse.
        assertUfvUnitState(existingUfvGkey, UfvTransitStateEnum.S10_ADVISED, UnitVisitStateEnum.ADVISED);
        // Put the advised unit into vessel mode
        updateUfvToVesselMode(existingUfvGkey);

        // Now advanced the container with the same ID
        FieldChanges changes = getAdvancedInboundRailCtrFcs(TRAIN_ID, RCAR_ID, CTR_ID, "MAT", UnitCategoryEnum.IMPORT);
        BizResponse response = submitAdvancedInboundRailCtr(changes);
        assertTrueResponseSuccess(response);
        final Serializable railAdvancedUfvGkey = extractUfvGkeyFromResponse(response);
        // The same ufv gkey must come back; a new ufv would mean the sea preadvise was not
        // matched.
        assertTrue(railAdvancedUfvGkey.equals(existingUfvGkey));
    }


    /**
     * Preadvise the import container to an ido at yard 1111
     * Now "rail advance" the same container.  EXPECT: It should reuse the pre-advised unit
     */
    public void testPreadviseIDOClobbersRailAdvanced() {
        final String CTR_ID = getUniqueId("SYIU", 7);
        final String IDO_ID = getUniqueId("IDO", 5);
        final String RCAR_ID = getUniqueId("PMRR", 4);
        final String TRAIN_ID = getUniqueId("PMCE", 4);

        final Long tvGkey = createInboundTrainVisit(TRAIN_ID);

        // add an empty railcar
        final Long rcarGkey = findOrCreateRailcar(RCAR_ID);
        addEmptyRailcarToTv(RCAR_ID, rcarGkey, tvGkey);

        // Create an ido and the matching import container
        startHibernateAtYard1111();
        ImportDeliveryOrder ido = ImportDeliveryOrder.findOrCreate(getTestLineOp1(), IDO_ID);
        final Serializable idoGkey = ido.getIdoGkey();
        final Serializable eqTypeGkey = EquipType.findOrCreateEquipType("4200").getEqtypGkey();
        try {
            Container.findOrCreateContainer(CTR_ID, "4200", DataSourceEnum.TESTING);
        } catch (BizViolation inBizViolation) {
            // A BizViolation while creating the container fails the test at once rather than
            // letting a later step fail with an unclear cause.
            failOnException(inBizViolation.getMessage(), inBizViolation);
        }
        endHibernate();

        // Assign the container to the ido.  This is the pre-advised import container.
        BizResponse response = assignImportDeliveryOrder(CTR_ID, idoGkey, null, eqTypeGkey);
        // The assignment creates the preadvised import unit, so it must succeed before the ufv is
        // looked up.
        assertTrueResponseSuccess(response);
        startHibernateAtYard1111();
        // Hydrate the ido and set the carriers of its unit's ufv to the generic vessel and truck visits
        ido = ImportDeliveryOrder.hydrate(ido.getIdoGkey());
        final Set<Unit> idoUnits = ido.getIdoUnits();
        assertTrue(idoUnits != null && !idoUnits.isEmpty());
        // One container was assigned, so the first unit in the set is the preadvised import.
        final Unit idoImpUnit = idoUnits.iterator().next();
        // Only a live visit at facility 111 counts; a null here means the assignment made no
        // usable ufv.
        UnitFacilityVisit ufv = idoImpUnit.getUfvForFacilityLiveOnly(getFcy111());
        assertNotNull(ufv);
        ufv.updateActualIbCv(CarrierVisit.getGenericVesselVisit(getCpx11()));
        ufv.updateObCv(CarrierVisit.getGenericTruckVisit(getCpx11()));
        final Serializable existingUfvGkey = ufv.getUfvGkey();
        endHibernate();

        FieldChanges changes = getAdvancedInboundRailCtrFcs(TRAIN_ID, RCAR_ID, CTR_ID, "MAT", UnitCategoryEnum.IMPORT);
        response = submitAdvancedInboundRailCtr(changes);
        assertTrueResponseSuccess(response);
        final Serializable railAdvancedUfvGkey = extractUfvGkeyFromResponse(response);
        // The ufv gkey must be the one taken from the ido unit, so the preadvise is reused and not
        // duplicated.
        assertTrue(railAdvancedUfvGkey.equals(existingUfvGkey));
    }

    /**
     * Preadvise an import by sea, and an empty storage unit for an ERO of the same container at another yard.
     * Rail advance the import container.  EXPECT: the existing import ufv is reused.
     */
    public void testPreadviseFclImportMtyEroClobbersRailAdvanced() {
        final String RCAR_ID = getUniqueId("PFMR", 4);
        final String TRAIN_ID = getUniqueId("PFME", 4);
        final String CTR_ID = getUniqueId("PFMU", 7);
        final String ERO_NBR = getUniqueId("30588", 4);

        final Long tvGkey = createInboundTrainVisit(TRAIN_ID);

        final Long rcarGkey = findOrCreateRailcar(RCAR_ID);
        addEmptyRailcarToTv(RCAR_ID, rcarGkey, tvGkey);

        // create an existing preadvised import by sea
        final Serializable existingUfvGkey = createUnit(CTR_ID, UnitCategoryEnum.IMPORT, FreightKindEnum.FCL, UfvTransitStateEnum.S10_ADVISED);
        // Put the advised unit into vessel mode
        updateUfvToVesselMode(existingUfvGkey);

        // Preadvised under the yard 1121 user context, so this empty storage unit belongs to
        // another yard than the sea import created above.
        preadvisedStorageEmptyUnitForEro(getTestUserContextAtYrd1121(), CTR_ID, "MAT", ERO_NBR, "4200");

        startHibernateAtYard1111();
        // The lookup is complex-wide, so it finds the 1121 storage unit; exactly one is expected,
        // and it must not be the import unit.
        Collection<Unit> units = getFndr().findAdvisedUnitsUsingEq(getCpx11(), Container.findContainer(CTR_ID), UnitCategoryEnum.STORAGE);
        // A size of exactly one also implies non-null and non-empty.
        assertTrue(units != null && !units.isEmpty() && units.size() == 1);
        Unit unit = units.iterator().next();
        Unit existingUnit = UnitFacilityVisit.hydrate(existingUfvGkey).getUfvUnit();
        assertTrue("New " + unit + " returned against existing " + existingUnit , !existingUnit.equals(unit));
        endHibernate();

        // Now rail advanced the import container
        FieldChanges changes = getAdvancedInboundRailCtrFcs(TRAIN_ID, RCAR_ID, CTR_ID, "MAT", UnitCategoryEnum.IMPORT);
        BizResponse response = submitAdvancedInboundRailCtr(changes);
        assertTrueResponseSuccess(response);
        final Serializable railAdvancedUfvGkey = extractUfvGkeyFromResponse(response);
        // Although a storage unit for the same container exists at another yard, the rail advance
        // must land on the import ufv.
        assertTrue("new ufv returned", railAdvancedUfvGkey.equals(existingUfvGkey));
    }

    //
    // A pre-advised storage unit for an ERO, then the same container rail advanced as an import and assigned to an ido.
    // The reserve event is expected on the rail advanced unit only.
    public void testIdoVsConfigGatePreadvise() {
        final String RCAR_ID = getUniqueId("PFMR", 4);
        final String TRAIN_ID = getUniqueId("PFME", 4);
        final String CTR_ID = getUniqueId("ICGU", 7);
        final String ERO_NBR = getUniqueId("31249", 4);
        final String IDO_ID = getUniqueId("IDO", 5);

        // The storage preadvise is made before the train exists, so the rail advance later meets a
        // unit that is already there.
        preadvisedStorageEmptyUnitForEro(CTR_ID, "MAT", ERO_NBR, "4200");
        startHibernateAtYard1111();
        Collection<Unit> units = getFndr().findAdvisedUnitsUsingEq(getCpx11(), Container.findContainer(CTR_ID), UnitCategoryEnum.STORAGE);
        assertTrue(units != null && !units.isEmpty() && units.size() == 1);
        final Unit existingUnit = units.iterator().next();
        // Only the gkey is kept, because the Unit object belongs to this session and is rehydrated
        // later in a new one.
        final Serializable existingEroUnitGkey = existingUnit.getUnitGkey();
        endHibernate();

        final Long tvGkey = createInboundTrainVisit(TRAIN_ID);

        final Long rcarGkey = findOrCreateRailcar(RCAR_ID);
        addEmptyRailcarToTv(RCAR_ID, rcarGkey, tvGkey);

        FieldChanges changes = getAdvancedInboundRailCtrFcs(TRAIN_ID, RCAR_ID, CTR_ID, "MAT", UnitCategoryEnum.IMPORT);
        BizResponse response = submitAdvancedInboundRailCtr(changes);
        assertTrueResponseSuccess(response);
        final Serializable railAdvancedUfvGkey = extractUfvGkeyFromResponse(response);

        startHibernateAtYard1111();
        // Create the ido
        ImportDeliveryOrder ido = ImportDeliveryOrder.findOrCreate(getMatLineOperator(), IDO_ID);
        final Serializable idoGkey = ido.getIdoGkey();
        final Serializable eqTypeGkey = EquipType.findOrCreateEquipType("4200").getEqtypGkey();
        endHibernate();
        // The equipment type gkey is for 4200, the same type given to the ERO preadvise.
        BizResponse response2 = assignImportDeliveryOrder(CTR_ID, idoGkey, null, eqTypeGkey);
        assertTrueResponseSuccess(response2);

        startHibernateAtYard1111();
        final Unit unit = Unit.hydrate(existingEroUnitGkey);
        ServicesManager sm = getServiceManager();
        final EventType unitReserve = getEvnttyp(EventEnum.UNIT_RESERVE);
        // The UNIT_RESERVE event from the ido assignment must not touch the earlier ERO storage
        // unit.
        assertFalse(sm.hasEventTypeBeenRecorded(unitReserve, unit));
        // The reserve event should have fired on the rail advanced container
        final Unit newUnit = UnitFacilityVisit.hydrate(railAdvancedUfvGkey).getUfvUnit();
        // The reserve event must be recorded only on the unit the rail advance returned, which
        // shows the assignment chose that unit.
        assertTrue(sm.hasEventTypeBeenRecorded(unitReserve, newUnit));
        endHibernate();
    }

    /**
     * The same "MAT" code is given to the rail advance and ERO calls, so the ido is opened under
     * that operator.
     */
    protected LineOperator getMatLineOperator() {
        return LineOperator.findOrCreateLineOperator("MAT");
    }
}
