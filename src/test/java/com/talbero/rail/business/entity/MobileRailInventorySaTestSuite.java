/*
 * Integration tests for the mobile railcar inventory workflow. The inventory is read as a map from
 * platform number to slot label to unit id, and an edited copy is written back to move, bump,
 * swap, add or clear units. Each test purges its fixed ids and builds a train visit, railcar type,
 * railcar and railcar visit inside short Hibernate sessions, carrying only gkeys across sessions
 * and rehydrating entities to check final positions. Writes go through the portal facade, which
 * reports into a MessageCollector, or through the rail manager inside an open session, which can
 * throw BizViolation.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IArgoYardTestUtils;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailConfig;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.FlatCarTypeEnum;
import com.talbero.rail.portal.IRailBizFacade;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Runs as a JUnit 3 case against a live persistence layer. The session helpers
 * startHibernateAtYard1111, startHibernateAtFcy111 and endHibernate, and fixture builders such as
 * createInboundTrainVisit, createUfvOnRailcar and purgeRailcar, are inherited. Entities belong to
 * the session that loaded them, so the tests keep gkeys, open a new session and hydrate again.
 * Facade calls in this class are made between sessions and are given a user context instead.
 */
public class MobileRailInventorySaTestSuite extends BaseFullRailTestCase {

    /**
     * Track plan name handed to the yard test utilities in the meter-mark test. Any existing plan
     * of this name is purged from the yard's bin model and then created again, so each run spots
     * the railcar on a freshly built plan.
     */
    private static final String TRACK_PLAN_NAME = "GTP";
    /**
     * Track name that starts the yard rail-track position string used to spot the railcar in the
     * meter-mark test. The full string is this value followed by the literal suffix "-1-1--20".
     * The track field later sent to the facade uses the same value, "3", as a literal.
     */
    private static final String RAIL_TRACK_NAME = "3";

    /**
     * Passes the given name to the base class. In JUnit 3 a test case's name identifies the test
     * method that run() invokes.
     */
    public MobileRailInventorySaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Default Constructor
     */
    public MobileRailInventorySaTestSuite() {
        // The no-argument form uses the class's simple name as the test name.
        super("MobileRailInventorySaTestSuite");
    }

    /**
     * Builds the suite reflectively from this class. Each public, no-argument method whose name
     * starts with "test" becomes one test, and the private helpers at the end of the class are not
     * picked up.
     */
    public static Test suite() {
        return new TestSuite(MobileRailInventorySaTestSuite.class);
    }


    /**
     * Null-key case with no setup data: the facade must still return a map rather than null, and
     * that map must have no entry for platform 1. The plain test user context is used, not the
     * yard one the other facade tests use.
     */
    public void testMobileRailcarInventoryApiReturnOnNull() {
        UserContext testUserContext = getTestUserContext();
        MessageCollector msgCollector = MessageCollectorFactory.createMessageCollector();
        // The null third argument takes the place of a railcar visit gkey.
        Map<Long, Map<String, String>> unitsOnBoard = _railBizFacade.obtainUnitsOnRailCar(testUserContext, msgCollector, null);
        assertNotNull(unitsOnBoard);
        // A missing platform key comes back from get as null, which is exactly what the assertion
        // below requires.
        Map<String, String> unitsOnFirstPlatform = unitsOnBoard.get(1L);
        assertTrue("There should not be any unit on the rail car :" + unitsOnFirstPlatform, unitsOnFirstPlatform == null);
    }

    /**
     * Read path: a two-platform, one-tier railcar on an inbound train receives one preadvised unit
     * of equipment type 4200 at slot A1 via correctIbTrainForUnit. The facade read of that railcar
     * visit must then contain at least one platform entry.
     */
    public void testMobileRailcarInventoryReadLogic() throws BizViolation {
        String rCarTypeId = "TYP003";
        String rCarId = "rmtestcar3";
        String ibTrainVisitId = "IbTv071603";
        String ctrId = "RMKU000001";


        // Cleanup runs in one yard session and removes the unit, the railcar visits and the
        // railcar in that order: setup in reverse. The train visit purge follows after the session
        // closes.
        startHibernateAtYard1111();
        purgeUnitsByEqId(ctrId);
        purgeRailcarVisits(rCarId);
        purgeRailcar(rCarId);
        endHibernate();

        purgeTrainVisit(ibTrainVisitId);

        // The fixture creators run with no session open and return gkeys only, so the entities
        // they made are hydrated again inside the next session.
        Serializable rcarTypeGkey = findOrCreate2Plf1TierRailcarType(rCarTypeId);
        Serializable tvGkey = createInboundTrainVisit(ibTrainVisitId);
        startHibernateAtYard1111();

        Facility fcy111 = ContextHelper.getThreadFacility();
        assertNotNull(fcy111);

        // The train visit details and railcar type are rehydrated into this session from the gkeys
        // returned by the fixture helpers.
        TrainVisitDetails rvdIn = TrainVisitDetails.hydrate(tvGkey);
        RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
        Railcar rcar = Railcar.findOrCreateRailcar(rCarId, rcarType, getTestRailRoad());
        flushHibernate();

        // The unit is preadvised with the train's carrier visit as its inbound carrier and the
        // generic truck visit as its outbound carrier, category STORAGE and freight kind MTY. The
        // final string is the test's own name.
        UnitFacilityVisit ufv = getUnitManager().findOrCreatePreadvisedUnit(fcy111, ctrId, EquipType.findOrCreateEquipType("4200"),
                UnitCategoryEnum.STORAGE, FreightKindEnum.MTY, LineOperator.findOrCreateLineOperator("MSC"), rvdIn.getCvdCv(),
                CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), DataSourceEnum.TESTING, "RailcarSaTestSuite.testMobileRailcarInventoryReadLogic");

        // The inbound train details go in the first argument and null in the second; the outbound
        // tests swap the two to put a railcar visit on an outbound train. The routing point comes
        // from the thread's facility.
        RailcarVisit rcarVisit = getRailManager().findOrCreateActiveRailcarVisit(rvdIn, null, rcar, fcy111.getFcyRoutingPoint(), null, null, null);

        // Slot label A1 on the railcar visit is the position correctIbTrainForUnit then assigns
        // the unit to under the inbound train.
        LocPosition car1Pos = LocPosition.createRailcarPosition(rcarVisit, "A1", null);
        getRailManager().correctIbTrainForUnit(rvdIn, ufv.getUfvUnit(), car1Pos);
        endHibernate();

        UserContext uc = getTestUserContext();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // Only the gkey is taken from the railcar visit after its session has ended; no
        // association of the entity is touched here.
        Map<Long, Map<String, String>> unitsOnBoard = _railBizFacade.obtainUnitsOnRailCar(uc, mc, rcarVisit.getRcarvGkey());
        assertNotNull(unitsOnBoard);
        assertTrue("There should be at least one unit on the rail car", !unitsOnBoard.isEmpty());
    }


    /**
     * Removal through the facade: one unit sits in slot "1" of a four-TEU wagon. A prior snapshot
     * and an edited copy are read, slot 1 of the copy is set to the empty string and the update is
     * sent. Afterwards the facade must report slot 1 empty, and the persisted position must still
     * name the railcar with no slot.
     */
    public void testMobileRailInventoryUnitRemoveLogic() throws BizViolation {

        String rCarTypeId = "TYP002";
        String rCarId = "rmtestcar";
        String ibCtrId = "RMKU000046";
        String ibTrainVisitId = "IbTv071601";
        String pos1 = "1";

        startHibernateAtYard1111();
        purgeUnitsByEqId(ibCtrId);
        purgeRailcarVisits(rCarId);
        purgeRailcar(rCarId);
        endHibernate();

        purgeTrainVisit(ibTrainVisitId);

        // The railcar type is found or created by id rather than purged, so a type left by an
        // earlier run is reused.
        Serializable rcarTypeGkey = findOrCreate4TeuWagonRailcarType(rCarTypeId);
        Serializable tvGkey = createInboundTrainVisit(ibTrainVisitId);
        startHibernateAtYard1111();

        Facility fcy111 = ContextHelper.getThreadFacility();
        assertNotNull(fcy111);

        TrainVisitDetails rvdIn = TrainVisitDetails.hydrate(tvGkey);
        // This test finds or creates its own railroad by id and name instead of the shared test
        // railroad the other tests take from getTestRailRoad.
        Railroad rr = Railroad.findOrCreateRailroad("RNKR", "Supernet2");

        RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
        Railcar rcar = Railcar.findOrCreateRailcar(rCarId, rcarType, rr);

        UnitFacilityVisit ufv = getUnitManager().findOrCreatePreadvisedUnit(fcy111, ibCtrId, EquipType.findOrCreateEquipType("4200"),
            UnitCategoryEnum.STORAGE, FreightKindEnum.MTY, LineOperator.findOrCreateLineOperator("MSC"), rvdIn.getCvdCv(),
            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), DataSourceEnum.TESTING, "RailcarSaTestSuite.testMobileRailInventoryUnitRemoveLogic");


        RailcarVisit rcarVisit = getRailManager().findOrCreateActiveRailcarVisit(rvdIn, null, rcar, fcy111.getFcyRoutingPoint(), null, null, null);
        Serializable rcarvGkey = rcarVisit.getRcarvGkey();
        LocPosition car1Pos = LocPosition.createRailcarPosition(rcarVisit, pos1, null);
        getRailManager().correctIbTrainForUnit(rvdIn, ufv.getUfvUnit(), car1Pos);
        // Pending changes are flushed before the on-board query. The count of exactly one confirms
        // the setup placed the single unit before any facade call.
        flushHibernate();
        assertEquals("Units on rcar", 1, rcarVisit.findAllUfvOnBoard().size());
        // Only gkeys leave this session; the final check hydrates the unit visit again from
        // ufvGkey.
        Serializable ufvGkey = ufv.getUfvGkey();
        endHibernate();

        // The yard-scoped user context is used for every facade call that follows.
        UserContext testUserContext = getTestUserContextAtYrd1111();
        // One collector is shared by all facade calls in this test, so each later hasError check
        // also fails on errors raised by any earlier call.
        MessageCollector msgCollector = MessageCollectorFactory.createMessageCollector();

        // obtain the units currently on the rail car
        Map<Long, Map<String, String>> unitsOnBoard = _railBizFacade.obtainUnitsOnRailCar(testUserContext, msgCollector, rcarvGkey);
        assertFalse(msgCollector.hasError());
        // assert that the unit that was loaded on the train is in the inventory
        assertNotNull(unitsOnBoard);
        assertTrue("There should be at least one unit on the rail car", !unitsOnBoard.isEmpty());

        // emulate a scenario where one of the unit was removed
        Map<Long, Map<String, String>> newUnitsOnRailCar = _railBizFacade.obtainUnitsOnRailCar(testUserContext, msgCollector, rcarvGkey);
        // The inventory is read a second time and this second result is the one edited. The first
        // result, unitsOnBoard, is passed to the update unchanged as the previous inventory.
        Map<String, String> newUnitsOnBoard = newUnitsOnRailCar.get(1L);
        assertNotNull(newUnitsOnBoard);
        // Mapping a slot to the empty string is how a removal is expressed: the slot key stays in
        // the map while the unit id leaves it.
        newUnitsOnBoard.put(pos1, "");
        // Arguments in order: user context, collector, railcar visit gkey, edited inventory,
        // previous inventory, the platform number being written (1) and null.
        _railBizFacade.updateRailCarUnitsPosition(testUserContext, msgCollector, rcarvGkey, newUnitsOnRailCar, unitsOnBoard, 1L, null);
        assertFalse(msgCollector.hasError());

        Map<Long, Map<String, String>> updatedUnitsOnBoard = _railBizFacade.obtainUnitsOnRailCar(testUserContext, msgCollector, rcarvGkey);
        assertFalse(msgCollector.hasError());
        // assert that the unit that was loaded on the train is NOT in the inventory
        Map<String, String> updatedUnitsOnPlatform = updatedUnitsOnBoard.get(1L);
        // The slot is checked with StringUtils.isEmpty, so both null and the empty string count as
        // removed.
        String removedUnit = updatedUnitsOnPlatform.get(pos1);
        assertTrue("Unit should have been removed from the rail car", StringUtils.isEmpty(removedUnit));

        startHibernateAtYard1111();
        // the unit stays on the rail car but no longer has a slot
        UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey);
        LocPosition ufvPosition = ufv1.getUfvLastKnownPosition();
        assertNotNull(ufvPosition);
        assertEquals("rmtestcar", ufvPosition.getPosLocId());
        assertTrue(StringUtils.isEmpty(ufvPosition.getPosSlot()));
        endHibernate();
    }

    /**
     * Bump case: four units are all created in slot "1" of one wagon. The facade read must show
     * one platform whose slot 1 holds the literal "+2", not a unit id. An update that sets only
     * slot 1 to the first unit must leave that unit in slot 1 and take the slot away from the
     * other three, which stay on the railcar.
     */
    public void testMobileRailInventoryBump(){
        String rCarTypeId = "TYP021";
        String rCarId = "CR071721";
        // Four ids with one gkey each; ufvGkeys[i] is filled in the same order, so index i ties a
        // container id to its visit.
        String[] ibCtrIdS = {"SUMU0717010", "SUMU0717020", "SUMU0717030", "SUMU0717040"};
        Serializable[] ufvGkeys = new Serializable[4];
        String ibTrainVisitId = "TV071701";

        startHibernateAtYard1111();
        for (String ctrId : ibCtrIdS) {
            purgeUnitsByEqId(ctrId);
        }
        purgeRailcarVisits(rCarId);
        purgeRailcar(rCarId);
        endHibernate();

        purgeTrainVisit(ibTrainVisitId);

        Serializable rcarTypeGkey = findOrCreate4TeuWagonRailcarType(rCarTypeId);
        Serializable tvGkey = createInboundTrainVisit(ibTrainVisitId);
        startHibernateAtYard1111();

        Facility fcy111 = ContextHelper.getThreadFacility();
        assertNotNull(fcy111);

        TrainVisitDetails rvdIn = TrainVisitDetails.hydrate(tvGkey);
        RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
        Railcar rcar = Railcar.findOrCreateRailcar(rCarId, rcarType, getTestRailRoad());

        RailcarVisit rcarVisit = getRailManager().findOrCreateActiveRailcarVisit(rvdIn, null, rcar, fcy111.getFcyRoutingPoint(), null, null, null);
        Serializable rcarvGkey = rcarVisit.getRcarvGkey();

        // The method declares no checked exceptions, so a BizViolation from unit creation is
        // turned into a test failure through failOnException.
        try {
            int ii = 0;
            for(String ctrId : ibCtrIdS){
                // Every unit is created in slot "1". MY_ID, the suite's name, is passed as the
                // last argument.
                UnitFacilityVisit ufv = createUfvOnRailcar(ctrId, "4200", rvdIn, rcarVisit, "1", MY_ID);
                ufvGkeys[ii++] = ufv.getUfvGkey();
            }
        }
        catch(BizViolation bv){
            failOnException("Exception in testMobileRailInventoryBump:  ", bv);
        }
        endHibernate();

        UserContext testUc = getTestUserContextAtYrd1111();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        Map<Long, Map<String, String>> unitsOnBoard = _railBizFacade.obtainUnitsOnRailCar(testUc, mc, rcarvGkey);
        assertFalse(mc.hasError());
        // assert that the units we loaded on are in the inventory
        assertNotNull(unitsOnBoard);
        // One platform is expected for this wagon type, even with four units on it.
        assertTrue("There should be one platform on the rail car", 1 == unitsOnBoard.size());
        Map<String, String> unitsOnPlatform = unitsOnBoard.get(1L);
        assertNotNull(unitsOnPlatform);

        String unitOnSlotOne = unitsOnPlatform.get("1");
        // With four units stacked into one slot, the expected value for slot 1 is the literal
        // "+2", not any of the four container ids.
        assertEquals("+2", unitOnSlotOne);

        // change unit on spot 1 with unit 1
        Map<Long, Map<String, String>> newUnitsOnBoard = new TreeMap<Long, Map<String, String>>();
        Map<String, String> newUnitsOnPlatform = new TreeMap<String, String>();
        newUnitsOnPlatform.put("1", ibCtrIdS[0]);
        newUnitsOnBoard.put(1L, newUnitsOnPlatform);
        _railBizFacade.updateRailCarUnitsPosition(testUc, mc, rcarvGkey, newUnitsOnBoard, unitsOnBoard, 1L, null);

        // assert that position got updated
        startHibernateAtYard1111();
        // Unit 0 must sit in slot "1"; units 1 to 3 are checked with an empty slot, which
        // verifyPosition also matches when the stored slot is null.
        verifyPosition(ufvGkeys[0], "CR071721", "1");
        for(int ii = 1; ii < ufvGkeys.length; ii++){
            verifyPosition(ufvGkeys[ii], "CR071721", "");
        }
        endHibernate();
    }


    /**
     * Swap case: units 0 to 3 are created in slots 1 to 4 and moved in one facade update to the
     * reverse order.
     */
    public void testMobileRailInventorySwap(){
        String rCarTypeId = "TYP025";
        String rCarId = "CR071751";
        String[] ibCtrIdS = {"SUMU0717050", "SUMU0717060", "SUMU0717070", "SUMU0717080"};
        Serializable[] ufvGkeys = new Serializable[4];
        // origSlots[i] is where unit i is created and swappedSlots[i] is where the update must
        // move it: unit 0 goes from 1 to 4, unit 3 from 4 to 1.
        String[] origSlots = {"1", "2", "3", "4"};
        String[] swappedSlots = {"4", "3", "2", "1"};
        String ibTrainVisitId = "TV071705";

        startHibernateAtYard1111();
        for (String ctrId : ibCtrIdS) {
            purgeUnitsByEqId(ctrId);
        }
        purgeRailcarVisits(rCarId);
        purgeRailcar(rCarId);
        endHibernate();

        purgeTrainVisit(ibTrainVisitId);

        Serializable rcarTypeGkey = findOrCreate4TeuWagonRailcarType(rCarTypeId);
        Serializable tvGkey = createInboundTrainVisit(ibTrainVisitId);
        startHibernateAtYard1111();

        Facility fcy111 = ContextHelper.getThreadFacility();
        assertNotNull(fcy111);

        TrainVisitDetails rvdIn = TrainVisitDetails.hydrate(tvGkey);
        RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
        Railcar rcar = Railcar.findOrCreateRailcar(rCarId, rcarType, getTestRailRoad());

        RailcarVisit rcarVisit = getRailManager().findOrCreateActiveRailcarVisit(rvdIn, null, rcar, fcy111.getFcyRoutingPoint(), null, null, null);
        Serializable rcarvGkey = rcarVisit.getRcarvGkey();

        try {
            int ii = 0;
            for(String ctrId : ibCtrIdS){
                // Unit i is created in origSlots[i], so slot "1" holds ibCtrIdS[0] and slot "4"
                // holds ibCtrIdS[3].
                UnitFacilityVisit ufv = createUfvOnRailcar(ctrId, "4200", rvdIn, rcarVisit, origSlots[ii], MY_ID);
                ufvGkeys[ii++] = ufv.getUfvGkey();
            }
        }
        catch(BizViolation bv){
            failOnException("Exception in testMobileRailInventoryBump:  ", bv);
        }
        endHibernate();

        UserContext uc = getTestUserContextAtYrd1111();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        Map<Long, Map<String, String>> unitsOnBoard = _railBizFacade.obtainUnitsOnRailCar(uc, mc, rcarvGkey);
        assertFalse(mc.hasError());
        // assert that the units we loaded on are in the inventory
        assertNotNull(unitsOnBoard);
        // A single platform entry is expected for this type.
        assertTrue("There should be platform on the rail car", 1 == unitsOnBoard.size());
        Map<String, String> unitsOnPlatform = unitsOnBoard.get(1L);
        assertNotNull(unitsOnPlatform);
        // Each creation slot must read back as the unit created there, so the baseline map is
        // known exactly before the swap.
        for(int slotSeq = 0; slotSeq < origSlots.length; slotSeq++){
            String slotSeqStr = origSlots[slotSeq];
            String unitInSlot = unitsOnPlatform.get(slotSeqStr);
            assertEquals(ibCtrIdS[slotSeq], unitInSlot);
        }

        // swap slots order
        Map<Long, Map<String, String>> newUnitsOnBoard = new TreeMap<Long, Map<String, String>>();
        Map<String, String> newUnitsOnPlatform = new TreeMap<String, String>();
        // Index 0 puts slot "4" to the first container. After the loop the TreeMap maps slot 1 to
        // unit 3, 2 to unit 2, 3 to unit 1 and 4 to unit 0, so every slot of the platform changes
        // owner except the middle pair's crossover.
        for(int slotSeq = 0; slotSeq < swappedSlots.length; slotSeq++){
            String slotSeqStr = swappedSlots[slotSeq];
            newUnitsOnPlatform.put(slotSeqStr, ibCtrIdS[slotSeq]);
        }
        newUnitsOnBoard.put(1L, newUnitsOnPlatform);
        // The baseline read above is the previous inventory, so the update sees all four slots
        // with new ids.
        _railBizFacade.updateRailCarUnitsPosition(uc, mc, rcarvGkey, newUnitsOnBoard, unitsOnBoard, 1L, null);
        assertFalse(mc.hasError());

        // assert ufvs have been updated to swapped slots
        startHibernateAtYard1111();
        for (int ii = 0; ii <ufvGkeys.length; ii++){
            // The expected slot for unit i is swappedSlots[i], the same index used when the new
            // map was built.
            verifyPosition(ufvGkeys[ii], "CR071751", swappedSlots[ii]);
        }
        endHibernate();
    }


    /**
     * Hydrates the unit visit, so a session must be open when it is called, and asserts that its
     * last known position is not null and names inLocId and inLocSlot. The location id is compared
     * with StringUtils.equals, which also treats two nulls as equal. A null slot is turned into
     * the empty string first, so an expected "" matches a cleared slot whether it is stored as
     * null or empty. Failure messages print the raw slot and the primary equipment id.
     */
    private void verifyPosition(@NotNull Serializable inUfvGkey, @NotNull String inLocId, @NotNull String inLocSlot){
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
        String ctrId = ufv.getPrimaryEqId();
        LocPosition pos = ufv.getUfvLastKnownPosition();
        assertNotNull(pos);
        assertTrue("Expected Loc. Id of " + ctrId + " to be (" + inLocId + ") but instead was (" + pos.getPosLocId() + ")", StringUtils.equals(inLocId, pos.getPosLocId()));
        String temp = pos.getPosSlot();
        if(null == temp){
            temp = "";
        }
        assertTrue("Expected Loc. Slot of " + ctrId + " to be (" + inLocSlot + ") but instead was (" + pos.getPosSlot() + ")", StringUtils.equals(inLocSlot, temp));
    }

    /**
     * Outbound case: four units are created in slots 1 to 4 of a wagon on an outbound train at
     * WORKING. A yard-born container given that train as outbound carrier is then written into
     * slot 3 through the manager. The unit that held slot 3 must stay on the railcar with no slot,
     * the other three keep their slots, the yard unit takes slot 3, and a UNIT_RAMP event must
     * exist for it.
     */
    public void testPlaceInYardUnitWithNoPlan(){
        String rCarTypeId = "TYP029";
        String rCarId = "CR072001";
        // Index 2 of this array is the container created in slot "3", the one displaced by the
        // yard unit.
        String[] obCtrIds = {"SUMU0720010", "SUMU0720020", "SUMU0207030", "SUMU0720040"};
        String yardUnitId = "SUMU0720090";
        Serializable[] ufvGkeys = new Serializable[4];
        // Stays null unless the yard unit is created inside the try below; the assertion before
        // the checks relies on that.
        Serializable yardUnitGkey = null;
        String[] origSlots = {"1", "2", "3", "4"};
        String obTvId = "TV072001";

        startHibernateAtYard1111();
        purgeUnitsByEqId(yardUnitId);
        for(String ctrId : obCtrIds){
            purgeUnitsByEqId(ctrId);
        }
        purgeRailcarVisits(rCarId);
        purgeRailcar(rCarId);
        endHibernate();

        purgeTrainVisit(obTvId);

        Serializable rcarTypeGkey = findOrCreate4TeuWagonRailcarType(rCarTypeId);
        Serializable tvGkey = createOutboundTrainVisit(obTvId);
        // The train visit moves through INBOUND, ARRIVED and WORKING one phase per call, the same
        // sequence advanceTrainVisitPhaseToWorking wraps.
        transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.INBOUND);
        transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);
        transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.WORKING);
        startHibernateAtYard1111();

        Facility fcy111 = ContextHelper.getThreadFacility();
        assertNotNull(fcy111);

        TrainVisitDetails rvdOut = TrainVisitDetails.hydrate(tvGkey);
        RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
        Railcar rcar = Railcar.findOrCreateRailcar(rCarId, rcarType, getTestRailRoad());

        // Null for the inbound train and the details as the outbound one put this railcar visit on
        // the outbound side.
        RailcarVisit rcarVisit = getRailManager().findOrCreateActiveRailcarVisit(null, rvdOut, rcar, fcy111.getFcyRoutingPoint(), null, null, null);
        Serializable rcarvGkey = rcarVisit.getRcarvGkey();

        try {
            int ii = 0;
            for(String ctrId : obCtrIds){
                UnitFacilityVisit ufv = createUfvOnRailcar(ctrId, "4200", rvdOut, rcarVisit, origSlots[ii], MY_ID);
                ufvGkeys[ii++] = ufv.getUfvGkey();
            }

            // Inside the open session the manager's own read is used; it takes only the gkey, with
            // no user context or collector.
            Map<Long, Map<String, String>> unitsOnBoard = getRailManager().obtainUnitsOnRailCar(rcarvGkey);
            assertNotNull(unitsOnBoard);
            assertTrue("There should be at least one platform on the rail car", 1 == unitsOnBoard.size());

            Map<String, String> unitsOnPlatform = unitsOnBoard.get(1L);
            assertNotNull(unitsOnPlatform);
            for (int slotSeq = 0; slotSeq < origSlots.length; slotSeq++) {
                String slotSeqStr = origSlots[slotSeq];
                String unitInSlot = unitsOnPlatform.get(slotSeqStr);
                assertEquals(obCtrIds[slotSeq], unitInSlot);
            }

            // The container is type 2200, created as a yard-born unit at position 10105.1, and
            // only afterwards given the outbound train as its outbound carrier.
            Container ctr = findOrCreateTestContainer(yardUnitId, "2200");
            UnitFacilityVisit ufv = getUnitManager().createYardBornUnit(fcy111, ctr, "10105.1", "RailMobileInventory");
            yardUnitGkey = ufv.getUfvGkey();
            CarrierVisit obTrainVisit = rvdOut.getCvdCv();
            ufv.updateObCv(obTrainVisit);


            // let's insert the yard unit into position 3
            Map<Long, Map<String, String>> newUnitsOnBoard = new TreeMap<Long, Map<String, String>>();
            Map<String, String> newUnitsOnPlatform = new TreeMap<String, String>();
            // The new map first copies the original layout and then overwrites slot "3", so the
            // only slot that differs from the previous inventory is 3, going from the third
            // outbound container to the yard unit.
            for (int slotSeq = 0; slotSeq < origSlots.length; slotSeq++) {
                String slotSeqStr = origSlots[slotSeq];
                newUnitsOnPlatform.put(slotSeqStr, obCtrIds[slotSeq]);
            }
            newUnitsOnPlatform.put("3", yardUnitId);

            newUnitsOnBoard.put(1L, newUnitsOnPlatform);
            // The manager call takes the same arguments as the facade call minus the user context
            // and collector; here the previous inventory is the read taken in this session.
            getRailManager().updateRailCarUnitsPosition(rcarvGkey, newUnitsOnBoard, unitsOnBoard, 1L, null);
            endHibernate();
        }
        catch(BizViolation bv){
            failOnException("Exception in testPlaceInYardUnitWithNoPlan: ", bv);
        }

        assertNotNull(yardUnitGkey);
        startHibernateAtYard1111();
        // assert ufvs have been updated to the new slots
        for (int ii = 0; ii < ufvGkeys.length; ii++) {
            // Index 2 is the unit created in slot "3": it must keep the railcar id with an empty
            // slot, and the yard unit must be in origSlots[2], which is "3".
            if(ii == 2){
                verifyPosition(ufvGkeys[ii], "CR072001", "");
                verifyPosition(yardUnitGkey, "CR072001", origSlots[ii]);
            }
            else {
                verifyPosition(ufvGkeys[ii], "CR072001", origSlots[ii]);
            }

        }
        UnitFacilityVisit inYardUfv = UnitFacilityVisit.hydrate(yardUnitGkey);
        Unit inYardUnit = inYardUfv.getUfvUnit();
        // The services manager bean is looked up by name and asked about the yard unit's Unit, not
        // its facility visit.
        ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
        assertTrue("Expected a Unit Ramp to be recorded for " + yardUnitId, srvcMgr.hasEventTypeBeenRecorded(EventEnum.UNIT_RAMP, inYardUnit));

        endHibernate();
    }

    /**
     * Rejection case: the yard unit is created with the generic truck visit and the generic vessel
     * visit, neither of them the train. Writing it into slot 1 of a railcar on a freshly created
     * outbound train must leave an error carrying ATTEMPT_TO_LOAD_INYARD_UNIT_NOT_IN_YARD_OR_TRAIN
     * in the collector.
     */
    public void testUnitCarrierNotTrain(){

        String rCarTypeId = "TYP035";
        String rCarId = "CR072051";
        String yardUnitId = "SUMU0720210";
        String obTvId = "TV072021";

        startHibernateAtYard1111();
        purgeUnitsByEqId(yardUnitId);
        purgeRailcarVisits(rCarId);
        endHibernate();

        // Here the railcar purge runs after the session closes, next to the train visit purge.
        purgeRailcar(rCarId);
        purgeTrainVisit(obTvId);

        Serializable rcarTypeGkey = findOrCreate4TeuWagonRailcarType(rCarTypeId);
        Serializable tvGkey = createOutboundTrainVisit(obTvId);

        Serializable rcarvGkey = null;
        try{
            startHibernateAtYard1111();
            Facility fcy111 = ContextHelper.getThreadFacility();
            assertNotNull(fcy111);
            Complex cpx = ContextHelper.getThreadComplex();

            Container ctr = findOrCreateTestContainer(yardUnitId, "2200");
            // The yard unit is placed in yard 1111 at Y54.1 with the generic truck and vessel
            // visits of the thread complex.
            createYardUnit(ctr, getYrd1111(), "Y54.1", CarrierVisit.getGenericTruckVisit(cpx), CarrierVisit.getGenericVesselVisit(cpx));
            TrainVisitDetails rvdOut = TrainVisitDetails.hydrate(tvGkey);
            RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
            Railcar rcar = Railcar.findOrCreateRailcar(rCarId, rcarType, getTestRailRoad());

            RailcarVisit rcarVisit = getRailManager().findOrCreateActiveRailcarVisit(null, rvdOut, rcar, fcy111.getFcyRoutingPoint(), null, null, null);
            rcarvGkey = rcarVisit.getRcarvGkey();
            endHibernate();
        }
        catch(BizViolation bv){
            failOnException("Error while setting up test data.", bv);
        }

        // rcarvGkey stays null if setup failed, and this assertion then stops the test before the
        // facade is called.
        assertNotNull(rcarvGkey);

        // load the unit onto the train
        UserContext testUc = getTestUserContextAtYrd1111();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // The prior inventory is read through the facade, giving the update the real state of the
        // empty wagon.
        Map<Long, Map<String, String>> existingUnitsOnBoard = _railBizFacade.obtainUnitsOnRailCar(testUc, mc, rcarvGkey);

        Map<Long, Map<String, String>> newUnitsOnBoard = new TreeMap<Long, Map<String, String>>();
        Map<String, String> newUnitsOnPlatform = new TreeMap<String, String>();
        newUnitsOnPlatform.put("1", yardUnitId);
        newUnitsOnBoard.put(1L, newUnitsOnPlatform);
        _railBizFacade.updateRailCarUnitsPosition(testUc, mc, rcarvGkey, newUnitsOnBoard, existingUnitsOnBoard, 1L, null);
        // Both the error flag and the specific message key are checked, so a rejection for any
        // other reason fails the test.
        assertTrue(mc.hasError());
        assertTrue(mc.containsMessage(RailPropertyKeys.ATTEMPT_TO_LOAD_INYARD_UNIT_NOT_IN_YARD_OR_TRAIN));

    }

    /**
     * Slot 1 is given the unit already on the wagon and slot 2 an id with no unit behind it. The
     * update must report UNIT_INSPECTOR_FOUND_NONE through the collector; the test has no catch
     * around the facade call, so it must return rather than throw.
     */
    public void testNonExistingUfvInSlot(){

        String rCarTypeId = "TYP031";
        String rCarId = "CR072006";
        String ibCtrId = "SUMU0720080";
        String unknownCtrId = "UNKNOWN080";
        String ibTrainVisitId = "TV072006";

        Serializable rcarvGkey = null;

        startHibernateAtYard1111();
        purgeUnitsByEqId(ibCtrId);
        purgeRailcarVisits(rCarId);
        purgeRailcar(rCarId);
        endHibernate();

        purgeTrainVisit(ibTrainVisitId);

        Serializable rcarTypeGkey = findOrCreate4TeuWagonRailcarType(rCarTypeId);
        Serializable tvGkey = createInboundTrainVisit(ibTrainVisitId);

        try{
        startHibernateAtYard1111();

        Facility fcy111 = ContextHelper.getThreadFacility();
        assertNotNull(fcy111);

        TrainVisitDetails rvdIn = TrainVisitDetails.hydrate(tvGkey);
        RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
        Railcar rcar = Railcar.findOrCreateRailcar(rCarId, rcarType, getTestRailRoad());

        RailcarVisit rcarVisit = getRailManager().findOrCreateActiveRailcarVisit(rvdIn, null, rcar, fcy111.getFcyRoutingPoint(), null, null, null);
        rcarvGkey = rcarVisit.getRcarvGkey();

        {
            createUfvOnRailcar("SUMU0720080", "4200", rvdIn, rcarVisit, "1", MY_ID);
        }
        endHibernate();
        }
        catch(BizViolation bv){
            failOnException("Error while creating test data.", bv);
        }

        assertNotNull(rcarvGkey);
        UserContext uc = getTestUserContextAtYrd1111();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        Map<Long, Map<String, String>> currentUnitsOnBoard = _railBizFacade.obtainUnitsOnRailCar(uc, mc, rcarvGkey);
        Map<Long, Map<String, String>> newUnitsOnBoard = new TreeMap<Long, Map<String, String>>();
        Map<String, String> newUnitsOnPlatform = new TreeMap<String, String>();

        // add unit already on the train and unit is not known to the yard
        newUnitsOnPlatform.put("1", "SUMU0720080");
        // unknownCtrId is never created or purged in this test, so no unit exists for it.
        newUnitsOnPlatform.put("2", unknownCtrId);
        newUnitsOnBoard.put(1L, newUnitsOnPlatform);
        _railBizFacade.updateRailCarUnitsPosition(uc, mc, rcarvGkey, newUnitsOnBoard, currentUnitsOnBoard, 1L, null);
        assertTrue(mc.hasError());
        assertTrue(mc.containsMessage(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NONE));
    }

    /**
     * Moves one unit between two railcars on the same inbound train with two facade updates: slot
     * 1 of the first railcar is set to empty, then slot 1 of the second railcar is set to the
     * unit. Each update is given its own railcar's freshly read inventory as the previous state.
     */
    public void testUfvChangesFromOneRailcarToAnother(){

        String rCarTypeId = "TYP035";
        String rCar1Id = "CR072014";
        String rCar2Id = "CR072015";
        String ibCtrId = "SUMU0720180";
        String ibTrainVisitId = "TV072009";

        Serializable ufvGkey = null;

        startHibernateAtYard1111();
        purgeUnitsByEqId(ibCtrId);
        // Both railcars' visits are purged inside the session, while the railcars themselves are
        // purged after it with the train visit.
        purgeRailcarVisits(rCar1Id);
        purgeRailcarVisits(rCar2Id);
        endHibernate();

        purgeTrainVisit(ibTrainVisitId);
        purgeRailcar(rCar1Id);
        purgeRailcar(rCar2Id);

        Serializable rcarTypeGkey = findOrCreate4TeuWagonRailcarType(rCarTypeId);
        Serializable tvGkey = createInboundTrainVisit(ibTrainVisitId);

        startHibernateAtYard1111();

        Facility fcy111 = ContextHelper.getThreadFacility();
        assertNotNull(fcy111);

        TrainVisitDetails rvdIn = TrainVisitDetails.hydrate(tvGkey);
        RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);

        // create 2 rail cars
        Railcar rcar1 = Railcar.findOrCreateRailcar(rCar1Id, rcarType, getTestRailRoad());
        // Both railcar visits are created on the same inbound train details and routing point.
        RailcarVisit rcarVisit1 = getRailManager().findOrCreateActiveRailcarVisit(rvdIn, null, rcar1, fcy111.getFcyRoutingPoint(), null, null, null);
        Serializable rcarV1Gkey = rcarVisit1.getRcarvGkey();

        Railcar rcar2 = Railcar.findOrCreateRailcar(rCar2Id, rcarType, getTestRailRoad());
        RailcarVisit rcarVisit2 = getRailManager().findOrCreateActiveRailcarVisit(rvdIn, null, rcar2, fcy111.getFcyRoutingPoint(), null, null, null);
        Serializable rcarV2Gkey = rcarVisit2.getRcarvGkey();

        try {
            // load unit onto railcar #1
            UnitFacilityVisit ufv = createUfvOnRailcar(ibCtrId, "4200", rvdIn, rcarVisit1, "1", MY_ID);
            ufvGkey = ufv.getUfvGkey();
        }
        catch (BizViolation bv) {
            failOnException("", bv);
        }
        endHibernate();

        // unload from railcar #1
        UserContext uc = getTestUserContextAtYrd1111();
        // The shared collector means the hasError checks after the second railcar's update also
        // cover the removal from the first.
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        Map<Long, Map<String, String>> currentUnitsOnBoard = _railBizFacade.obtainUnitsOnRailCar(uc, mc, rcarV1Gkey);
        assertFalse(mc.hasError());
        // remove the unit from the inventory

        Map<Long, Map<String, String>> newUnitsOnBoard = new TreeMap<Long, Map<String, String>>();
        Map<String, String> newUnitsOnPlf = new TreeMap<String, String>();
        // Slot 1 of platform 1 set to the empty string is the removal; no other slot is sent.
        newUnitsOnPlf.put("1", "");
        newUnitsOnBoard.put(1L, newUnitsOnPlf);
        _railBizFacade.updateRailCarUnitsPosition(uc, mc, rcarV1Gkey, newUnitsOnBoard, currentUnitsOnBoard, 1L, null);

        assertFalse(mc.hasError());
        // assert that the unit is no longer in the slot of railcar #1
        currentUnitsOnBoard = _railBizFacade.obtainUnitsOnRailCar(uc, mc, rcarV1Gkey);
        assertFalse(mc.hasError());
        Map<String, String> unitsOnPlf = currentUnitsOnBoard.get(1L);
        assertTrue(StringUtils.isEmpty(unitsOnPlf.get("1")));

        // load the unit to railcar #2
        newUnitsOnBoard = new TreeMap<Long, Map<String, String>>();
        Map<String, String> newUnitsOnBoardPlf = new TreeMap<String, String>();
        newUnitsOnBoardPlf.put("1", ibCtrId);
        newUnitsOnBoard.put(1L, newUnitsOnBoardPlf);
        // currentUnitsOnBoard is read again for the second railcar right before its update, so the
        // previous inventory belongs to the same railcar visit as rcarV2Gkey.
        currentUnitsOnBoard = _railBizFacade.obtainUnitsOnRailCar(uc, mc, rcarV2Gkey);
        assertFalse(mc.hasError());
        _railBizFacade.updateRailCarUnitsPosition(uc, mc, rcarV2Gkey, newUnitsOnBoard, currentUnitsOnBoard, 1L, null);
        assertFalse(mc.hasError());

        // assert that the unit is on railcar #2
        currentUnitsOnBoard = _railBizFacade.obtainUnitsOnRailCar(uc, mc, rcarV2Gkey);
        assertFalse(mc.hasError());
        unitsOnPlf = currentUnitsOnBoard.get(1L);
        assertFalse(unitsOnPlf.isEmpty());
        String ctrId = unitsOnPlf.get("1");
        // The facade must now report the container id in slot 1 of the second railcar.
        assertTrue(StringUtils.equals(ibCtrId, ctrId));

        // assert the location of the unit
        startHibernateAtYard1111();
        assertNotNull(ufvGkey);
        // The persisted last known position must name the second railcar, CR072015, in slot "1".
        verifyPosition(ufvGkey, "CR072015", "1");

        endHibernate();

    }



    /**
     * Four 2200 containers are created on a two-platform, one-tier wagon with an empty slot label;
     * one manager update with platform 1 then assigns labels A1, A2, B1 and B2. As built, all four
     * labels go into the platform 1 map and the platform 2 map is empty. Unit i is expected at
     * updatedSlots[i].
     */
    public void test2PlatformAddUnits() {

        String rCarTypeId = "TYP040";
        String rCarId = "CR072105";
        String tvId = "IN072105";

        String[] ctrIdS = {"NAVU0921510",
                           "NAVU0921520",
                           "NAVU0921530",
                           "NAVU0921540"};
        Serializable[] ufvGkeys = new Serializable[4];
        // updatedSlots[i] is the label unit i should end in, matching the order the labels are put
        // into the map.
        String[] updatedSlots = {"A1", "A2", "B1", "B2"};

        // The railcar type is found or created before anything is purged and with no session open;
        // only the per-run entities are purged.
        Serializable rcarTypeGkey = findOrCreate2Plf1TierRailcarType(rCarTypeId);

        startHibernateAtYard1111();
        for (String ctrId: ctrIdS){
            purgeUnitsByEqId(ctrId);
            purgeRailcarVisits(rCarId);
       }
        endHibernate();

        purgeRailcar(rCarId);
        purgeTrainVisit(tvId);

        Serializable tvGkey = createInboundTrainVisit(tvId);
        Serializable rcvGkey = null;
        try {

            startHibernateAtYard1111();

            Facility fcy111 = getFcy111();

            TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);
            RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
            Railcar rcar = Railcar.findOrCreateRailcar(rCarId, rcarType, getTestRailRoad());
            RailcarVisit rcarVisit = getRailManager().findOrCreateActiveRailcarVisit(tvd, null, rcar, fcy111.getFcyRoutingPoint(), null, null, null);
            rcvGkey = rcarVisit.getRcarvGkey();
            assertNotNull(rcvGkey);

            for(int ii = 0; ii < 4; ii++){
                UnitFacilityVisit ufv = createUfvOnRailcar(
                                            ctrIdS[ii],
                                            "2200",
                                            tvd,
                                            rcarVisit,
                                            "",
                                            MY_ID);
                ufvGkeys[ii] = ufv.getUfvGkey();
            }
            endHibernate();
        }
        catch(Exception e){
            failOnException("Exception in test2PlatformAddUnits: ", e);
        }

        try {
            startHibernateAtYard1111();

            // The manager read in this session supplies the previous inventory for the update.
            Map<Long, Map<String, String>> origRcarInventory = getRailManager().obtainUnitsOnRailCar(rcvGkey);
            Map<Long, Map<String, String>> newRcarInventory = new TreeMap<Long, Map<String, String>>();
            Map<String, String> newPlf1Inventory = new TreeMap<String, String>();
            newPlf1Inventory.put("A1", ctrIdS[0]);
            newPlf1Inventory.put("A2", ctrIdS[1]);
            newRcarInventory.put(1L, newPlf1Inventory);
            Map<String, String> newPlf2Inventory = new TreeMap<String, String>();
            newPlf1Inventory.put("B1", ctrIdS[2]);
            newPlf1Inventory.put("B2", ctrIdS[3]);
            newRcarInventory.put(2L, newPlf2Inventory);

            getRailManager().updateRailCarUnitsPosition(rcvGkey, newRcarInventory, origRcarInventory, 1L, null);

            endHibernate();
        }
        catch(BizViolation bv){
            failOnException("Exception in test2PlatformAddUnits: ", bv);
        }



        assertNotNull(rcvGkey);
        startHibernateAtYard1111();
        for (int ii = 0; ii < ufvGkeys.length; ii++) {
            // Every unit is checked against rCarId and the label it was given in the new map.
            verifyPosition(ufvGkeys[ii], rCarId, updatedSlots[ii]);
        }
        endHibernate();
    }

    /**
     * Bump on a two-platform car: all four units are created in AB1, the platform-label setting is
     * switched on, and one update sets AB1 and AB2 to the first two units and BB1 and BB2 to
     * empty. The first two units must end in AB1 and AB2, and the last two stay on the railcar
     * with no slot.
     */
    public void test2PlatformBumpUnits(){
        String rCarTypeId = "TYP042";
        String rCarId = "CR072107";
        String tvId = "IN072106";

        String[] ctrIdS = {"NAVU0921550",
                           "NAVU0921560",
                           "NAVU0921570",
                           "NAVU0921580"};
        Serializable[] ufvGkeys = new Serializable[4];
        // Expected labels by unit index; the two empty strings are units that lose their slot.
        String[] updatedSlots = {"AB1", "AB2", "", ""};

        Serializable rcarTypeGkey = findOrCreate2Plf1TierRailcarType(rCarTypeId);

        startHibernateAtYard1111();
        for (String ctrId: ctrIdS){
            purgeUnitsByEqId(ctrId);
            purgeRailcarVisits(rCarId);
       }
        endHibernate();

        purgeRailcar(rCarId);
        purgeTrainVisit(tvId);

        Serializable tvGkey = createInboundTrainVisit(tvId);
        Serializable rcvGkey = null;
        try{
            startHibernateAtYard1111();
            Facility fcy111 = getFcy111();
            TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);
            RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
            Railcar rcar = Railcar.findOrCreateRailcar(rCarId, rcarType, getTestRailRoad());
            RailcarVisit rcarVisit = getRailManager().findOrCreateActiveRailcarVisit(tvd, null, rcar, fcy111.getFcyRoutingPoint(), null, null, null);
            rcvGkey = rcarVisit.getRcarvGkey();

            assertNotNull(rcvGkey);

            for(int ii = 0; ii < 4; ii++){
                UnitFacilityVisit ufv = createUfvOnRailcar(ctrIdS[ii],
                                        "2200",
                                        tvd,
                                        rcarVisit,
                                        "AB1",
                                        MY_ID);
                ufvGkeys[ii] = ufv.getUfvGkey();
            }
            endHibernate();
        }
        catch(Exception e){
            failOnException("Exception in test2PlatformSwapUnits: ", e);
        }

        try {
            startHibernateAtYard1111();

            // RAIL_PLATFORM_LABEL_FOR_SLOT is switched on in this session before the read. The
            // two-platform read tests show its effect: without it, units created as AB1 read back
            // as 1B1; with it, units created as 1B1 read back as AB1.
            setSetting(RailConfig.RAIL_PLATFORM_LABEL_FOR_SLOT, Boolean.TRUE);


            Map<Long, Map<String, String>> origRcarInventory = getRailManager().obtainUnitsOnRailCar(rcvGkey);
            Map<Long, Map<String, String>> newRcarInventory = new TreeMap<Long, Map<String, String>>();
            Map<String, String> newPlf1Inventory = new TreeMap<String, String>();
            newPlf1Inventory.put("AB1", ctrIdS[0]);
            newPlf1Inventory.put("AB2", ctrIdS[1]);
            newRcarInventory.put(1L, newPlf1Inventory);
            Map<String, String> newPlf2Inventory = new TreeMap<String, String>();
            // BB1 and BB2 are put into the platform 1 map with empty ids, and the platform 2 map
            // stays empty.
            newPlf1Inventory.put("BB1", "");
            newPlf1Inventory.put("BB2", "");
            newRcarInventory.put(2L, newPlf2Inventory);

            // One update with platform 1 carries all four labels.
            getRailManager().updateRailCarUnitsPosition(rcvGkey, newRcarInventory, origRcarInventory, 1L, null);

            endHibernate();
        }
        catch(BizViolation bv){
            failOnException("Exception in test2PlatformSwapUnits: ", bv);
        }



        assertNotNull(rcvGkey);
        startHibernateAtYard1111();
        for (int ii = 0; ii < ufvGkeys.length; ii++) {
            verifyPosition(ufvGkeys[ii], rCarId, updatedSlots[ii]);
        }
        endHibernate();
    }




    /**
     * Five-platform, two-tier car: the four containers in ctrIdsFor20s (type 2200) and the two in
     * ctrIdsFor40s (type 4200) are created with no slot and placed by two manager updates, one for
     * platform 2 and one for platform 5. Each label's first character matches its platform key,
     * and the 4200 units take the T labels while the 2200 units take the B labels.
     */
    public void testUpspAddUnits() {

        String rCarTypeId = "5PLF2T01";
        String rCarId = "CR072218";
        String tvId = "TV072218";

        String[] ctrIdsFor20s = {"NAVU0722400",
                                 "NAVU0722410",
                                 "NAVU0722420",
                                 "NAVU0722430"};
        // ctr20sSlots[i] is the expected label for ctrIdsFor20s[i]: two on platform 2 and two on
        // platform 5.
        String[] ctr20sSlots = {"2B1", "2B2", "5B1", "5B2"};
        Serializable[] ufv20Gkeys = new Serializable[4];

        String[] ctrIdsFor40s = {"NAVU0722450",
                                 "NAVU0722460"};
        Serializable[] ufv40Gkeys = new Serializable[2];
        // ctr40sSlots[i] is the expected label for ctrIdsFor40s[i], one T label per platform.
        String[] ctr40sSlots = {"2T1", "5T1"};


        startHibernateAtYard1111();
        for (String ctrId: ctrIdsFor20s){
            purgeUnitsByEqId(ctrId);
        }
        for(String ctrId: ctrIdsFor40s){
            purgeUnitsByEqId(ctrId);
        }
        purgeRailcarVisits(rCarId);
        endHibernate();

        purgeRailcar(rCarId);
        purgeTrainVisit(tvId);

        Serializable rcarTypeGkey = findOrCreate5Plf2TierRailcarType(rCarTypeId);
        Serializable tvGkey = createInboundTrainVisit(tvId);
        Serializable rcvGkey = null;
        try {

            startHibernateAtYard1111();

            Facility fcy111 = getFcy111();

            TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);
            RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
            Railcar rcar = Railcar.findOrCreateRailcar(rCarId, rcarType, getTestRailRoad());
            RailcarVisit rcarVisit = getRailManager().findOrCreateActiveRailcarVisit(tvd, null, rcar, fcy111.getFcyRoutingPoint(), null, null, null);
            rcvGkey = rcarVisit.getRcarvGkey();
            assertNotNull(rcvGkey);

            int ii = 0;
            for (String ctrId : ctrIdsFor20s) {
                UnitFacilityVisit ufv = createUfvOnRailcar(
                                        ctrId,
                                        "2200",
                                        tvd,
                                        rcarVisit,
                                        "",
                                        MY_ID);
                ufv20Gkeys[ii++] = ufv.getUfvGkey();
            }

            // The index is reset so ufv40Gkeys lines up with ctrIdsFor40s from position 0.
            ii = 0;
            for(String ctrId: ctrIdsFor40s){
                UnitFacilityVisit ufv = createUfvOnRailcar(
                                      ctrId,
                                      "4200",
                                      tvd,
                                      rcarVisit,
                                      "",
                                      MY_ID);
                ufv40Gkeys[ii++] = ufv.getUfvGkey();
            }
            endHibernate();
        }
        catch(Exception e){
            failOnException("Exception in testUpspAddUnits: ", e);
        }

        assertNotNull(rcvGkey);

        try {

            startHibernateAtYard1111();

            Map<Long, Map<String, String>> origRcarInventory = getRailManager().obtainUnitsOnRailCar(rcvGkey);
            // The inventory is read twice. origRcarInventory stays untouched as the previous
            // state, and newRcarInventory is edited in place per platform.
            Map<Long, Map<String, String>> newRcarInventory = getRailManager().obtainUnitsOnRailCar(rcvGkey);

            // A freshly read five-platform car must already have a map under key 2, or the put
            // below would throw; the edited map is then stored back under the same key.
            Map<String, String> plf2Inventory = newRcarInventory.get(2L);
            plf2Inventory.put("2B1", ctrIdsFor20s[0]);
            plf2Inventory.put("2B2", ctrIdsFor20s[1]);
            plf2Inventory.put("2T1", ctrIdsFor40s[0]);
            newRcarInventory.put(2L, plf2Inventory);
            // The first update passes platform 2 with only that platform's slots changed from the
            // baseline.
            getRailManager().updateRailCarUnitsPosition(rcvGkey, newRcarInventory, origRcarInventory, 2L, null);


            // newRcarInventory still holds the platform 2 edits when platform 5 is written, while
            // origRcarInventory is still the state from before both updates; the platform argument
            // is now 5.
            Map<String, String> plf5Inventory = newRcarInventory.get(5L);
            plf5Inventory.put("5B1", ctrIdsFor20s[2]);
            plf5Inventory.put("5B2", ctrIdsFor20s[3]);
            plf5Inventory.put("5T1", ctrIdsFor40s[1]);
            newRcarInventory.put(5L, plf5Inventory);

            getRailManager().updateRailCarUnitsPosition(rcvGkey, newRcarInventory, origRcarInventory, 5L, null);

            endHibernate();
        }
        catch(Exception e){
            failOnException("Exception in testUpspAddUnits: ", e);
        }

        startHibernateAtYard1111();
        for(int ii = 0; ii < ufv20Gkeys.length; ii++){
            // ufv20Gkeys[i] must be in ctr20sSlots[i] and, below, ufv40Gkeys[i] in ctr40sSlots[i].
            verifyPosition(ufv20Gkeys[ii], rCarId, ctr20sSlots[ii]);
        }

        for(int ii = 0; ii < ufv40Gkeys.length; ii++){
            verifyPosition(ufv40Gkeys[ii], rCarId, ctr40sSlots[ii]);
        }
        endHibernate();
    }

    /**
     * Bump on a five-platform, two-tier car: all six units are created in AB1, the platform-label
     * setting is switched on, and slot AB1 of platform 1 in a freshly read copy is set to the
     * first 2200 unit. Only that unit keeps a slot; the other three 2200 units and both 4200 units
     * must stay on the railcar with an empty slot.
     */
    public void testUpspBump(){
        String rCarTypeId = "5PLF2T02";
        String rCarId = "CR072219";
        String tvId = "TV072219";

        String[] ctrIdsFor20s = {"NAVU0722600",
                                 "NAVU0722610",
                                 "NAVU0722620",
                                 "NAVU0722630"};
        Serializable[] ufv20Gkeys = new Serializable[4];

        String[] ctrIdsFor40s = {"NAVU0722650",
                                 "NAVU0722660"};
        Serializable[] ufv40Gkeys = new Serializable[2];


        startHibernateAtYard1111();
        for(String ctrId: ctrIdsFor20s){
            purgeUnitsByEqId(ctrId);
        }
        for(String ctrId : ctrIdsFor40s){
            purgeUnitsByEqId(ctrId);
        }
        purgeRailcarVisits(rCarId);
        endHibernate();

        purgeRailcar(rCarId);
        purgeTrainVisit(tvId);

        Serializable rcarTypeGkey = findOrCreate5Plf2TierRailcarType(rCarTypeId);
        Serializable tvGkey = createInboundTrainVisit(tvId);

        Serializable rcvGkey = null;
        try {

            startHibernateAtYard1111();

            Facility fcy111 = getFcy111();

            TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);
            RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
            Railcar rcar = Railcar.findOrCreateRailcar(rCarId, rcarType, getTestRailRoad());
            RailcarVisit rcarVisit = getRailManager().findOrCreateActiveRailcarVisit(tvd, null, rcar, fcy111.getFcyRoutingPoint(), null, null, null);
            rcvGkey = rcarVisit.getRcarvGkey();
            assertNotNull(rcvGkey);


            int ii = 0;
            for(String ctrId: ctrIdsFor20s){
                UnitFacilityVisit ufv = createUfvOnRailcar(
                                                ctrId,
                                                "2200",
                                                tvd,
                                                rcarVisit,
                                                "AB1",
                                                MY_ID);
                ufv20Gkeys[ii++] = ufv.getUfvGkey();
            }

            ii = 0;
            for(String ctrId : ctrIdsFor40s){
                UnitFacilityVisit ufv = createUfvOnRailcar(
                                        ctrId,
                                        "4200",
                                        tvd,
                                        rcarVisit,
                                        "AB1",
                                        MY_ID);
                ufv40Gkeys[ii++] = ufv.getUfvGkey();
            }
            endHibernate();
        }
        catch(Exception e){
            failOnException("Exception in testUpspAddUnits: ", e);
        }

        assertNotNull(rcvGkey);


        try {

            startHibernateAtYard1111();
            setSetting(RailConfig.RAIL_PLATFORM_LABEL_FOR_SLOT, Boolean.TRUE);

            Map<Long, Map<String, String>> origRcarInventory = getRailManager().obtainUnitsOnRailCar(rcvGkey);
            LOGGER.error("original map: " + origRcarInventory);
            Map<Long, Map<String, String>> newRcarInventory = getRailManager().obtainUnitsOnRailCar(rcvGkey);

            // The platform 1 map of the copy is edited and stored back under key 1, leaving every
            // other platform as read.
            Map<String, String> plf1Inventory = newRcarInventory.get(1L);
            plf1Inventory.put("AB1", ctrIdsFor20s[0]);
            newRcarInventory.put(1L, plf1Inventory);

            LOGGER.error("new map: " + newRcarInventory);
            getRailManager().updateRailCarUnitsPosition(rcvGkey, newRcarInventory, origRcarInventory, 1L, null);

            endHibernate();
        }
        catch(Exception e){
            failOnException("Exception in testUpspAddUnits: ", e);
        }

        startHibernateAtYard1111();

        // The first 2200 unit must hold AB1; every other unit, both sizes, is checked with an
        // empty slot.
        verifyPosition(ufv20Gkeys[0], rCarId, "AB1");
        for(int ii = 1; ii < ufv20Gkeys.length; ii++){
            verifyPosition(ufv20Gkeys[ii], rCarId, "");
        }

        for(Serializable ufv40Gkey: ufv40Gkeys){
            verifyPosition(ufv40Gkey, rCarId, "");
        }
        endHibernate();

    }

    /**
     * Outbound loading path: a yard-born unit is given the outbound train as its outbound carrier,
     * the train is advanced to WORKING and loadUnitToTrainVisit is called with no slot. The
     * railcar inventory must then show slot 1 empty; writing the unit id into slot 1 through the
     * manager must make it appear there. The train is finally taken through COMPLETE, DEPARTED and
     * CLOSED, each step failing the test if it throws.
     */
    public void testMobileRailInventoryUnitAddLogicOnOutBoundRailCar() {
        String obTvId = "OB08091402";
        String rcarId = "RM08091403";
        String cntrID = "RMKU080814010";

        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();

        // Units are purged through the equipment and complex only when the equipment already
        // exists, instead of through purgeUnitsByEqId as elsewhere.
        Equipment eq = Equipment.findEquipment("RMKU080814010");

        if (eq != null) {
            purgeUnits(eq, complex);
        }

        purgeTrainVisit(obTvId);
        endHibernate();

        // The railcar is created before the outbound train and then attached with addRailcarToTv,
        // which returns the railcar visit gkey used for every later read.
        Long carGkey = findOrCreateRailcar(rcarId);

        // build Out-bound train and add the railcar to it

        Long obTvGkey = createOutboundTrainVisit(obTvId);
        Long rcvGkey = addRailcarToTv(obTvGkey, carGkey);

        // create yard equipment and units
        LOGGER.info("Find or create the equipment");

        Long ufvGkey = null;
        try {
          startHibernateAtYard1111();
          Yard yard1 = ContextHelper.getThreadYard();
          Facility facility1 = yard1.getYrdFacility();

          Equipment ctr = findOrCreateTestContainer(cntrID, "2200");

          // The unit is born in the yard at 10105.1 with no train involved until updateObCv
          // assigns the outbound train.
          UnitFacilityVisit ufv = getUnitManager().createYardBornUnit(facility1, ctr, "10105.1", "RailMobileInventory");
          ufvGkey = ufv.getUfvGkey();

              // assign the outbound train to the unit in the yard
          TrainVisitDetails tvd = TrainVisitDetails.hydrate(obTvGkey);
          CarrierVisit obTrainVisit = tvd.getCvdCv();
          ufv.updateObCv(obTrainVisit);
          // The unit is saved explicitly after its outbound carrier changes; finally closes the
          // session whether or not creation throws.
          HibernateApi.getInstance().save(ufv);
      } catch (BizViolation bv) {
          failOnException("Exception while creating unit in yard departing by outbound train", bv);
      }
        finally {
          endHibernate();
      }

        // now transition the Train Visit Phase to Working
        try {
          // The phases are advanced only after the unit has the train as its outbound carrier, and
          // before the load call below.
          transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.INBOUND);
          transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.ARRIVED);
          transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.WORKING);

        }
        catch (Exception e) {
          failOnException("Exception while transitioning O/B Train Visit Phase", e);
        }

        // Now that the container is on the Outbound train let's see if it shows up on the railcar
        assertNotNull("Expected a non-null UFV Gkey", ufvGkey);

        // The load call passes the train visit gkey, the container id, the railcar id and a null
        // slot. The read that follows requires slot 1 to be empty, so loading without a slot must
        // not fill a slot.
        loadUnitToTrainVisit(obTvGkey, "RMKU080814010", "RM08091403", null);
        try {
        startHibernateAtYard1111();
        // The railcar visit is loaded into this session by the gkey addRailcarToTv returned.
        RailcarVisit rcarv1 = (RailcarVisit) HibernateApi.getInstance().load(RailcarVisit.class, rcvGkey);
        Map<Long, Map<String, String>> updatedUnitsOnBoard = getRailManager().obtainUnitsOnRailCar(rcarv1.getRcarvGkey());
        // assert that the unit that was loaded on the train is NOT in the inventory
        Map<String, String> updatedUnitsOnPlatform = updatedUnitsOnBoard.get(1L);
        String addedUnit = updatedUnitsOnPlatform.get("1");
        assertTrue("Got unexpected unit:" + addedUnit + " while expecting null ", StringUtils.isEmpty(addedUnit));
        // now we emulate the scanning of the unit that was loaded on the train
        Map<Long, Map<String, String>> unitsOnBoard = getRailManager().obtainUnitsOnRailCar(rcarv1.getRcarvGkey());
        assertNotNull(unitsOnBoard);
        Serializable rCarVisitGkey = rcarv1.getRcarvGkey();
        String pos1 = "1";
        // A third read supplies the map that is edited; unitsOnBoard from the second read is the
        // previous state passed to the update.
        Map<Long, Map<String, String>> newUnitsOnRailCar = getRailManager().obtainUnitsOnRailCar(rCarVisitGkey);
        Map<String, String> newUnitsOnBoard = newUnitsOnRailCar.get(1L);
        assertNotNull(newUnitsOnBoard);
        // Writing the container id into slot 1 emulates a scan of the unit on the railcar; the
        // edited platform map is put back under key 1.
        newUnitsOnBoard.put(pos1, "RMKU080814010");
        newUnitsOnRailCar.put(1L, newUnitsOnBoard);
        //business tier call
        getRailManager().updateRailCarUnitsPosition(rcarv1.getRcarvGkey(), newUnitsOnRailCar, unitsOnBoard, 1L, null);
        endHibernate();
        // The verification read runs in a session opened with the yard user context rather than
        // the plain yard session.
        startHibernateWithUser(getTestUserContextAtYrd1111());
        updatedUnitsOnBoard = getRailManager().obtainUnitsOnRailCar(rcarv1.getRcarvGkey());
        // assert that the unit that was loaded on the train is now in the inventory
        updatedUnitsOnPlatform = updatedUnitsOnBoard.get(1L);
        addedUnit = updatedUnitsOnPlatform.get(pos1);
        assertTrue("Got unexpected unit:" + addedUnit + " while expecting " + "RMKU080814010", "RMKU080814010".equals(addedUnit));
    } catch (Exception e) {
          failOnException("Exception while verifying unit got loaded onto the train", e);
      }
      finally {
          endHibernate();
      }
        // Now let's transition the train to Closed
        try {
        // COMPLETE and DEPARTED are taken in one try, so either failure reports the same message.
        transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.COMPLETE);
        transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.DEPARTED);
      }
      catch (Exception e) {
          failOnException("Exception when transitioning visit phase of outbound carrier to Departed", e);
      }

        // CLOSED gets its own try so a failure there reports a message distinct from the COMPLETE
        // and DEPARTED steps.
        try {
          transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.CLOSED);
        }
        catch (Exception e) {
            failOnException("Exception when transitioning visit phase of outbound carrier to Closed", e);
        }
    }

    /**
     * Changes a railcar's template type from one flat-car type to another through the facade,
     * together with track and track slot. The railcar's own details must then equal those of the
     * new type field by field, and the track slot must be stored as sent, "2a".
     */
    public void testUpdateRailCarAtttributes() {
        String rcTypeId1 = "RCTYP1";
        String rcTypeId2 = "RCTYP2";
        String rcId = "RCID19180";
        String tvId = "TVID19180";

        purgeTrainVisit(tvId);
        startHibernateAtFcy111();
        purgeRailcarVisits(rcId);
        endHibernate();
        purgeRailcar(rcId);

        // Both railcar types are purged by id in one facility session before being created again
        // below.
        String[] railCarTypeIds = new String[] {rcTypeId1, rcTypeId2};

        startHibernateAtFcy111();
        for (String railCarTypeId : railCarTypeIds) {
          purgeRailcarType(railCarTypeId);
        }
        endHibernate();

        //Create out-bound Train visit
        Long tvGkey = createOutboundTrainVisit(tvId);

        startHibernateAtYard1111();

        // With the count 2 the reloaded type reports getRcdMax20sPerPlatform of 2 and
        // getRcdMaxTiersPerPlatform of 1; the three booleans are passed as true, false, false.
        RailcarType rCarType1 = RailcarType.createFlatCarType(rcTypeId1, Long.valueOf(2), true, false, false);
        Long rCarTypeGkey1 = rCarType1.getRcartypGkey();
        assertNotNull(rCarType1);
        endHibernate();

        startHibernateAtYard1111();
        // Loading in a new session checks that the type, its details and at least one platform
        // were persisted, not just held by the first session.
        rCarType1 =(RailcarType)
        _hibernateApi.load(RailcarType.class, rCarTypeGkey1);

        assertEquals(Long.valueOf(2),rCarType1.getRcartypRailcarDetails().getRcdMax20sPerPlatform());
        assertEquals(Long.valueOf(1),rCarType1.getRcartypRailcarDetails().getRcdMaxTiersPerPlatform());
        Set rcarTypPlfsOne = rCarType1.getRcartypPlatforms();
        assertNotNull(rcarTypPlfsOne.iterator().next());
        endHibernate();

        startHibernateAtYard1111();
        RailcarType rCarType2 = RailcarType.createFlatCarType(rcTypeId2, Long.valueOf(4), true, false, false);
        // Type 2 has its details replaced by an explicit RailcarDetails: 4 per platform, 2 tiers,
        // safe weight 100 kg, tare weight 200 kg, COFC. These are the values the railcar is later
        // compared against.
        RailcarDetails rcarDetails = new RailcarDetails();
        // Default bean attribute on railcar
        rcarDetails.setRcdMax20sPerPlatform(4L);
        rcarDetails.setRcdMaxTiersPerPlatform(2L);
        rcarDetails.setRcdSafeWeightKg(100.0);
        rcarDetails.setRcdTareWeightKg(200.0);
        rcarDetails.setRcdFlatCarType(FlatCarTypeEnum.COFC);
        rCarType2.setRcartypRailcarDetails(rcarDetails);
        Long rCarTypeGkey2 = rCarType2.getRcartypGkey();
        assertNotNull(rCarType2);
        endHibernate();

        startHibernateAtYard1111();
        rCarType2 =(RailcarType)
        _hibernateApi.load(RailcarType.class, rCarTypeGkey2);
        assertEquals(Long.valueOf(4),rCarType2.getRcartypRailcarDetails().getRcdMax20sPerPlatform());
        assertEquals(Long.valueOf(2),rCarType2.getRcartypRailcarDetails().getRcdMaxTiersPerPlatform());
        Set rcarTypPlfsTwo = rCarType2.getRcartypPlatforms();
        assertNotNull(rcarTypPlfsTwo.iterator().next());
        endHibernate();

        startHibernateAtYard1111();
        // The railcar is created on type 1; the facade call below is what moves it to type 2.
        Railcar rCar = Railcar.findOrCreateRailcar(rcId, rCarType1, getTestRailRoad());
        assertNotNull(rCar);
        TrainVisitDetails tvdtls = (TrainVisitDetails)_hibernateApi.load(TrainVisitDetails.class, tvGkey);
        assertNotNull(tvdtls);
        Railcar railCar = (Railcar)_hibernateApi.load(Railcar.class, rCar.getRcarGkey());

        // The train visit details are loaded again by their own primary key before the railcar
        // visit is created on the inbound side.
        tvdtls = (TrainVisitDetails)_hibernateApi.load(TrainVisitDetails.class, tvdtls.getPrimaryKey());
        RailcarVisit rcv = getRailManager().findOrCreateActiveRailcarVisit(tvdtls, null, railCar, getFcy111().getFcyRoutingPoint(), null, null, null);
        assertNotNull(rcv);
        endHibernate();

        String rcarTrack = "TR2";
        String rcarTrackPos = "2a";

        FieldChanges fieldChanges = new FieldChanges();
        // Changes are recorded per field id: the template type as the type id string, and the
        // track and track slot as strings, all wrapped under the map key
        // CHANGED_RAIL_CAR_ATTRIBUTES that the facade receives.
        N4MobileUtil.applyField(fieldChanges, RailField.RCAR_RAILCAR_TEMPLATE_TYPE, rCarType2.getRcartypId(), String.class);
        N4MobileUtil.applyField(fieldChanges, RailBizMetafield.RCARV_TRACK, rcarTrack, String.class);
        N4MobileUtil.applyField(fieldChanges, RailBizMetafield.RCARV_TRACK_SLOT, rcarTrackPos, String.class);

        Map<String, FieldChanges> newAttribs= new HashMap<String, FieldChanges>();
        newAttribs.put("CHANGED_RAIL_CAR_ATTRIBUTES",fieldChanges);

        MessageCollector msgCollector = MessageCollectorFactory.createMessageCollector();
        // The facade is given rcv's gkey from the earlier session, and the collector is then
        // asserted successful.
        _railBizFacade.updateRailCarAtttributes(getTestUserContextAtYrd1111(), msgCollector, rcv.getRcarvGkey(), newAttribs);
        assertTrueResponseSuccess(msgCollector);

        startHibernateAtYard1111();

        rCarType2 = RailcarType.hydrate(rCarTypeGkey2);
        railCar = (Railcar) _hibernateApi.load(Railcar.class, rCar.getRcarGkey());

        // Type id, both per-platform limits and both weights are compared between type 2 and the
        // railcar, so the whole details block must have come from the new type.
        assertEquals(rCarType2.getRcartypId(), railCar.getRcarRailcarTemplateType().getRcartypId() );
        assertEquals(rCarType2.getRcartypRailcarDetails().getRcdMax20sPerPlatform(), railCar.getRcarRailcarDetails().getRcdMax20sPerPlatform());
        assertEquals(rCarType2.getRcartypRailcarDetails().getRcdMaxTiersPerPlatform(), railCar.getRcarRailcarDetails().getRcdMaxTiersPerPlatform() );
        assertEquals(rCarType2.getRcartypRailcarDetails().getRcdSafeWeightKg(), railCar.getRcarRailcarDetails().getRcdSafeWeightKg());
        assertEquals(rCarType2.getRcartypRailcarDetails().getRcdTareWeightKg(), railCar.getRcarRailcarDetails().getRcdTareWeightKg());

        rcv = RailcarVisit.hydrate(rcv.getRcarvGkey());
        // Track and slot are expected exactly as sent, unlike the meter-mark test, where
        // processLocateByTpOrMeterMark stores "05" as "5".
        assertEquals(rcarTrack, rcv.getRcarvTrack());
        assertEquals(rcarTrackPos, rcv.getRcarvTrackSlot() );

        endHibernate();
    }

    /**
     * Creates a railcar visit through the facade from a railcar id that has just been purged, a
     * railcar type id, an outbound train visit gkey and a position string, then checks the
     * returned visit's id and its railcar's template type id.
     */
    public void testcreateRailcarVisit() throws BizViolation{

        String rcType = "RCTYP19755";
        String rcId = "RCID19755";
        String tvId = "TVID19755";

        purgeTrainVisit("TVID19755");
        purgeRailcar("RCID19755");
        purgeRailcarType("RCTYP19755");

        startHibernateAtFcy111();
        purgeRailcarVisits(rcId);
        endHibernate();

        // The gkey is held in a final one-element array so the anonymous callback below can read
        // it even though the value is assigned after declaration.
        final Long[] tvdtlsGkey = new Long[1];
        tvdtlsGkey[0] = createOutboundTrainVisit(tvId);

        Serializable rcarTypeGkey[] = new Serializable[1];
        rcarTypeGkey[0] = findOrCreate2Plf1TierRailcarType(rcType);

        final String posStr = "TRR-POS-99";

        // invoke runs doInTransaction inside a yard session; here it only confirms the train visit
        // loads before the facade call.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TrainVisitDetails tvdtls = (TrainVisitDetails) _hibernateApi.load(TrainVisitDetails.class,tvdtlsGkey[0]);

                Assert.assertNotNull(tvdtls);
            }
        });

        startHibernateAtYard1111();
        RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey[0]);
        assertNotNull(rcarType);

        String rcarTypeId = rcarType.getRcartypId();
        endHibernate();

        MessageCollector msgCollector = MessageCollectorFactory.createMessageCollector();
        // The facade returns the visit itself; its id must equal the railcar id and its railcar
        // must carry the requested template type.
        RailcarVisit rcarVisit = _railBizFacade.createRailcarVisit(getTestUserContextAtYrd1111(), msgCollector, rcId, rcarTypeId, tvdtlsGkey[0], posStr);

        assertNotNull(rcarVisit);
        assertEquals("RCID19755", rcarVisit.getRcarvId());
        assertEquals("RCTYP19755", rcarVisit.getRcarvRailcar().getRcarRailcarTemplateType().getRcartypId());
    }

    /**
     * Unlike the previous test, the railcar is created beforehand with createRailcar, so the
     * facade has to attach a visit to an existing railcar. The result is found afterwards through
     * findActiveRailCarVisit.
     */
    public void testCreateRailcarVisitWithExistingRailcar (){
        String rcTypeId = "RCTYP1";
        String rcId = "RCID1";
        String tvId = "TVID1";

        purgeTrainVisit(tvId);
        try {
            // Obsoletable delete is switched off in its own session before the railcar purge and
            // switched back on in finally, so the flag is restored even if the purge throws.
            startHibernateAtCpx11();
            _hibernateApi.setObsoletableDeleteEnabled(false);
            endHibernate();
            purgeRailcar(rcId);
        } finally{
            startHibernateAtCpx11();
            _hibernateApi.setObsoletableDeleteEnabled(true);
            endHibernate();
        }
        purgeRailcarType(rcTypeId);

        // The railcar visit purge runs in a callback transaction at facility 111; rcId is read
        // from the enclosing method.
        sessionForFacility111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeRailcarVisits(rcId);
            }
        });


        final Long[] tvdtlsGkey = new Long[1];
        tvdtlsGkey[0] = createInboundTrainVisit(tvId);

        final Serializable rcarTypeGkey[] = new Serializable[1];
        rcarTypeGkey[0] = findOrCreate2Plf1TierRailcarType(rcTypeId);

        final RailcarType rcarType[] = new RailcarType[1];
        final Railcar rcar[] = new Railcar[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                rcarType[0] = RailcarType.hydrate(rcarTypeGkey[0]);
                // createRailcar is used rather than findOrCreateRailcar, after the purge above has
                // removed any earlier railcar with this id.
                rcar[0] = Railcar.createRailcar(rcId, rcarType[0], getTestRailRoad());
                Assert.assertNotNull(rcar[0]);
            }
        });

        final String posStr = "TRR-POS-99";

        MessageCollector msgCollector = MessageCollectorFactory.createMessageCollector();
        _railBizFacade.createRailcarVisit(getTestUserContextAtYrd1111(), msgCollector, rcId, rcTypeId, tvdtlsGkey[0], posStr);
        assertTrueResponseSuccess(msgCollector);

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Railcar railCar = Railcar.findRailcar(rcId );
                // The active visit is looked up from the railcar, not taken from the facade's
                // return value.
                RailcarVisit rcarVisit = RailcarVisit.findActiveRailCarVisit(railCar);
                Assert.assertNotNull(rcarVisit);
                Assert.assertEquals(rcId, rcarVisit.getRcarvId());
                Assert.assertEquals(rcTypeId, rcarVisit.getRcarvRailcar().getRcarRailcarTemplateType().getRcartypId());
            }
        });
    }

    /**
     * Without the platform-label setting, units created with letter labels read back with digit
     * labels: AB1 as 1B1, AB2 as 1B2, BB1 as 2B1 and BB2 as 2B2, two per platform.
     */
    public void test2Plf1TierWithoutSetting(){

        String rCarTypeId = "T2P1TRCT";
        String rCarId = "T2P1TRC";
        String tvId = "T2P1TTV";

        String[] ctrIdS = {"T2P1TCTR1",
                           "T2P1TCTR2",
                           "T2P1TCTR3",
                           "T2P1TCTR4"};
        // originalSlots[i] is where unit i is created and actualSlots[i] is the label expected for
        // it in the read.
        String[] originalSlots = {"AB1", "AB2", "BB1", "BB2"};
        String[] actualSlots = {"1B1", "1B2", "2B1", "2B2"};

        Serializable rcarTypeGkey = findOrCreate2Plf1TierRailcarType(rCarTypeId);

        startHibernateAtYard1111();
        for (String ctrId: ctrIdS){
            purgeUnitsByEqId(ctrId);
            purgeRailcarVisits(rCarId);
       }
        endHibernate();

        purgeRailcar(rCarId);
        purgeTrainVisit(tvId);

        Serializable tvGkey = createInboundTrainVisit(tvId);
        Serializable rcvGkey = null;
        try {

            startHibernateAtYard1111();

            Facility fcy111 = getFcy111();

            TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);
            RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
            Railcar rcar = Railcar.findOrCreateRailcar(rCarId, rcarType, getTestRailRoad());
            RailcarVisit rcarVisit = getRailManager().findOrCreateActiveRailcarVisit(tvd, null, rcar, fcy111.getFcyRoutingPoint(), null, null, null);
            rcvGkey = rcarVisit.getRcarvGkey();
            assertNotNull(rcvGkey);

            for(int i = 0; i < 4; i++){
                createUfvOnRailcar(
                        ctrIdS[i],
                        "2200",
                        tvd,
                        rcarVisit,
                        originalSlots[i],
                        MY_ID);
            }
            endHibernate();
        }
        catch(Exception e){
            failOnException("Exception in test2Plf1TierWithoutSetting: ", e);
        }

        try {
            startHibernateAtYard1111();

            Map<Long, Map<String, String>> rcarInventory = getRailManager().obtainUnitsOnRailCar(rcvGkey);

            Map<String, String> firstPlfMap = rcarInventory.get(1L);
            Map<String, String> secondPlfMap = rcarInventory.get(2L);

            // With two entries per platform, this loop checks indices 0 and 1 on platform 1, and
            // the next loop starts at index 2 and checks 2 and 3 on platform 2.
            for(int ii = 0; ii < firstPlfMap.size(); ii++){
                assertEquals(firstPlfMap.get(actualSlots[ii]), ctrIdS[ii]);
            }

            for(int jj = secondPlfMap.size(); jj < actualSlots.length; jj++){
                assertEquals(secondPlfMap.get(actualSlots[jj]), ctrIdS[jj]);
            }

            endHibernate();
        }
        catch(BizViolation bv){
            failOnException("Exception in test2Plf1TierWithoutSetting: ", bv);
        }
    }

    /**
     * With the platform-label setting on, the mapping runs the other way: units created as 1B1,
     * 1B2, 2B1 and 2B2 must read back as AB1, AB2, BB1 and BB2.
     */
    public void test2Plf1TierWithSetting(){
        String rCarTypeId = "T2P1TWRCT";
        String rCarId = "T2P1TWRC";
        String tvId = "T2P1TWTV";

        String[] ctrIdS = {"T2P1TWCTR1",
                           "T2P1TWCTR2",
                           "T2P1TWCTR3",
                           "T2P1TWCTR4"};
        String[] originalSlots = {"1B1", "1B2", "2B1", "2B2"};
        String[] actualSlots = {"AB1", "AB2", "BB1", "BB2"};

        Serializable rcarTypeGkey = findOrCreate2Plf1TierRailcarType(rCarTypeId);


        startHibernateAtYard1111();
        for (String ctrId: ctrIdS){
            purgeUnitsByEqId(ctrId);
            purgeRailcarVisits(rCarId);
       }
        endHibernate();

        purgeRailcar(rCarId);
        purgeTrainVisit(tvId);

        Serializable tvGkey = createInboundTrainVisit(tvId);
        Serializable rcvGkey = null;
        try {

            startHibernateAtYard1111();

            Facility fcy111 = getFcy111();

            TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);
            RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
            Railcar rcar = Railcar.findOrCreateRailcar(rCarId, rcarType, getTestRailRoad());
            RailcarVisit rcarVisit = getRailManager().findOrCreateActiveRailcarVisit(tvd, null, rcar, fcy111.getFcyRoutingPoint(), null, null, null);
            rcvGkey = rcarVisit.getRcarvGkey();
            assertNotNull(rcvGkey);

            for(int i = 0; i < 4; i++){
                createUfvOnRailcar(
                        ctrIdS[i],
                        "2200",
                        tvd,
                        rcarVisit,
                        originalSlots[i],
                        MY_ID);
            }
            endHibernate();
        }
        catch(Exception e){
            failOnException("Exception in test2Plf1TierWithSetting: ", e);
        }

        try {
            startHibernateAtYard1111();
            // The setting is applied in the same session as the read, before obtainUnitsOnRailCar
            // runs.
            setSetting(RailConfig.RAIL_PLATFORM_LABEL_FOR_SLOT, Boolean.TRUE);

            Map<Long, Map<String, String>> rcarInventory = getRailManager().obtainUnitsOnRailCar(rcvGkey);
            Map<String, String> firstPlfMap = rcarInventory.get(1L);
            Map<String, String> secondPlfMap = rcarInventory.get(2L);

            // As in the test without the setting, the loop bounds come from the platform map
            // sizes, so with two entries each the indices checked are 0 to 1 and then 2 to 3.
            for(int ii = 0;ii < firstPlfMap.size(); ii++){
                assertEquals(firstPlfMap.get(actualSlots[ii]), ctrIdS[ii]);
            }

            for(int jj = secondPlfMap.size(); jj < actualSlots.length; jj++){
                assertEquals(secondPlfMap.get(actualSlots[jj]), ctrIdS[jj]);
            }
            endHibernate();
        }
        catch(BizViolation bv){
            failOnException("Exception in test2Plf1TierWithSetting: ", bv);
        }
    }

    /**
     * Five-platform, two-tier car without the setting: the pairs by index are AB1 to 1B1, BB2 to
     * 5B2, AT1 to 1T1, CT2 to 2T2, EB2 to 3B2 and DT2 to 4T2. Each expected label is looked up in
     * the platform map named by its first digit.
     */
    public void test5Plf2TierWithoutSetting(){

        String rCarTypeId = "T5P2TRCT";
        String rCarId = "T5P2TRC";
        String tvId = "T5P2TTV";

        String[] ctrIdS = {"T5P2TCTR1",
                           "T5P2TCTR2",
                           "T5P2TCTR3",
                           "T5P2TCTR4",
                           "T5P2TCTR5",
                           "T5P2TCTR6"};
        // originalSlots[i] is the creation label for unit i and actualSlots[i] its expected read
        // label.
        String[] originalSlots = {"AB1", "BB2", "AT1", "CT2", "EB2", "DT2"};
        String[] actualSlots = {"1B1", "5B2", "1T1", "2T2", "3B2", "4T2"};

        Serializable rcarTypeGkey = findOrCreate5Plf2TierRailcarType(rCarTypeId);

        startHibernateAtYard1111();
        for (String ctrId: ctrIdS){
            purgeUnitsByEqId(ctrId);
            purgeRailcarVisits(rCarId);
       }
        endHibernate();

        purgeRailcar(rCarId);
        purgeTrainVisit(tvId);

        Serializable tvGkey = createInboundTrainVisit(tvId);


        Serializable rcvGkey = null;
        try {
            startHibernateAtYard1111();

            Facility fcy111 = getFcy111();

            TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);
            RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
            Railcar rcar = Railcar.findOrCreateRailcar(rCarId, rcarType, getTestRailRoad());
            RailcarVisit rcarVisit = getRailManager().findOrCreateActiveRailcarVisit(tvd, null, rcar, fcy111.getFcyRoutingPoint(), null, null, null);
            rcvGkey = rcarVisit.getRcarvGkey();
            assertNotNull(rcvGkey);

            for(int i = 0; i < 6; i++){
                createUfvOnRailcar(
                        ctrIdS[i],
                        "2200",
                        tvd,
                        rcarVisit,
                        originalSlots[i],
                        MY_ID);
            }
            endHibernate();
        }
        catch(Exception e){
            failOnException("Exception in test5Plf2TierWithoutSetting: ", e);
        }

        try {
            startHibernateAtYard1111();

            Map<Long, Map<String, String>> rcarInventory = getRailManager().obtainUnitsOnRailCar(rcvGkey);

            Map<String, String> firstPlfMap = rcarInventory.get(1L);
            Map<String, String> secondPlfMap = rcarInventory.get(2L);
            Map<String, String> thirdPlfMap = rcarInventory.get(3L);
            Map<String, String> fourthPlfMap = rcarInventory.get(4L);
            Map<String, String> fifthPlfMap = rcarInventory.get(5L);

            //CTR1 on Platform1, CTR2 on Platform5, CTR3 on Platform1, CTR4 on Platform 2
            //CTR5 on Platform3, CTR6 on Platform4
            assertEquals(firstPlfMap.get(actualSlots[0]), ctrIdS[0]);
            assertEquals(firstPlfMap.get(actualSlots[2]), ctrIdS[2]);

            assertEquals(secondPlfMap.get(actualSlots[3]), ctrIdS[3]);

            assertEquals(thirdPlfMap.get(actualSlots[4]), ctrIdS[4]);

            assertEquals(fourthPlfMap.get(actualSlots[5]), ctrIdS[5]);

            assertEquals(fifthPlfMap.get(actualSlots[1]), ctrIdS[1]);

            endHibernate();
        }
        catch(BizViolation bv){
            failOnException("Exception in test5Plf2TierWithoutSetting: ", bv);
        }
    }

    /**
     * Same car layout with the setting on: units created with the digit labels must read back with
     * the letter labels, the reverse of the previous test's pairs.
     */
    public void test5Plf2TierWithSetting(){

        String rCarTypeId = "T5P2TWRCT";
        String rCarId = "T5P2TWRC";
        String tvId = "T5P2TWTV";

        String[] ctrIdS = {"T5P2TWCTR1",
                           "T5P2TWCTR2",
                           "T5P2TWCTR3",
                           "T5P2TWCTR4",
                           "T5P2TWCTR5",
                           "T5P2TWCTR6"};
        // Each entry here is the actualSlots entry of the previous test at the same index, and the
        // reverse holds for the expected labels.
        String[] originalSlots = {"1B1", "5B2", "1T1", "2T2", "3B2", "4T2"};
        String[] actualSlots = {"AB1", "BB2", "AT1", "CT2", "EB2", "DT2"};

        Serializable rcarTypeGkey = findOrCreate5Plf2TierRailcarType(rCarTypeId);

        startHibernateAtYard1111();
        for (String ctrId: ctrIdS){
            purgeUnitsByEqId(ctrId);
            purgeRailcarVisits(rCarId);
       }
        endHibernate();

        purgeRailcar(rCarId);
        purgeTrainVisit(tvId);

        Serializable tvGkey = createInboundTrainVisit(tvId);


        Serializable rcvGkey = null;
        try {
            startHibernateAtYard1111();

            Facility fcy111 = getFcy111();

            TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);
            RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
            Railcar rcar = Railcar.findOrCreateRailcar(rCarId, rcarType, getTestRailRoad());
            RailcarVisit rcarVisit = getRailManager().findOrCreateActiveRailcarVisit(tvd, null, rcar, fcy111.getFcyRoutingPoint(), null, null, null);
            rcvGkey = rcarVisit.getRcarvGkey();
            assertNotNull(rcvGkey);

            for(int i = 0; i < 6; i++){
                createUfvOnRailcar(
                        ctrIdS[i],
                        "2200",
                        tvd,
                        rcarVisit,
                        originalSlots[i],
                        MY_ID);
            }
            endHibernate();
        }
        catch(Exception e){
            failOnException("Exception in test5Plf2TierWithoutSetting: ", e);
        }

        try {
            startHibernateAtYard1111();
            // The setting is switched on before the read so labels come back in the letter form.
            setSetting(RailConfig.RAIL_PLATFORM_LABEL_FOR_SLOT, Boolean.TRUE);
            Map<Long, Map<String, String>> rcarInventory = getRailManager().obtainUnitsOnRailCar(rcvGkey);

            Map<String, String> firstPlfMap = rcarInventory.get(1L);
            Map<String, String> secondPlfMap = rcarInventory.get(2L);
            Map<String, String> thirdPlfMap = rcarInventory.get(3L);
            Map<String, String> fourthPlfMap = rcarInventory.get(4L);
            Map<String, String> fifthPlfMap = rcarInventory.get(5L);

            //CTR1 on Platform1, CTR2 on Platform5, CTR3 on Platform1, CTR4 on Platform 2
            //CTR5 on Platform3, CTR6 on Platform4
            assertEquals(firstPlfMap.get(actualSlots[0]), ctrIdS[0]);
            assertEquals(firstPlfMap.get(actualSlots[2]), ctrIdS[2]);

            assertEquals(secondPlfMap.get(actualSlots[3]), ctrIdS[3]);

            assertEquals(thirdPlfMap.get(actualSlots[4]), ctrIdS[4]);

            assertEquals(fourthPlfMap.get(actualSlots[5]), ctrIdS[5]);

            assertEquals(fifthPlfMap.get(actualSlots[1]), ctrIdS[1]);

            endHibernate();
        }
        catch(BizViolation bv){
            failOnException("Exception in test5Plf2TierWithoutSetting: ", bv);
        }

    }

    /**
     * Test to assign an advised Unit to inbound train and verify the state of IN RCAR
     */
    public void testAssignAdvisedUnitToIbTrain() {

        // Before the update the advised unit sits on the generic train visit, ADVISED and
        // S10_ADVISED. After it is written into slot 1 of the railcar on the real inbound train,
        // the same ufv instance must show the railcar as location, the train visit as actual
        // inbound carrier, ACTIVE and S20_INBOUND.
        String ibCtrId = "VIJU0000112";
        String rCarId = "CR072006";
        String ibTrainVisitId = "TV001122";
        startHibernateAtYard1111();
        purgeUnitsByEqId(ibCtrId);
        purgeRailcarVisits(rCarId);
        purgeRailcar(rCarId);
        endHibernate();

        purgeTrainVisit(ibTrainVisitId);

        Long tvGkey = createInboundTrainVisit(ibTrainVisitId);
        Long rCarGkey = findOrCreateRailcar(rCarId);

        // addRailcarToTv returns the railcar visit gkey used by both the read and the update.
        Long rCarVisitGkey = addRailcarToTv(tvGkey, rCarGkey);

        UnitFacilityVisit ufv = null;
        Long ufvGkey = 0l;
        try {
            startHibernateAtYard1111();
            //Create an advised unit
            ufv = getUnitManager().findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), ibCtrId,
                    EquipType.findOrCreateEquipType("2200"),
                    UnitCategoryEnum.EXPORT,
                    FreightKindEnum.FCL,
                    LineOperator.findOrCreateLineOperator("MSC"),
                    CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex()),
                    CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                    DataSourceEnum.TESTING,
                    MY_ID + ".testAssignAdvisedUnitToIbTrain");

            ufvGkey = ufv.getUfvGkey();
        } catch (BizViolation bz) {
            failOnException("Failed to create preadvisedUnit", bz);
        }finally {

          endHibernate();
        }

        //Assign the unit to Rcar
        try {

            CarrierVisit genTrain;
            startHibernateAtYard1111();
            //reload the ufv and check that its visitstate is advised and TS is S10_ADVISED
            ufv = reloadUfv(ufvGkey);
            assertNotNull(ufv);
            genTrain = CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());
            // The starting location id equals the generic train visit's location id, and its
            // actual inbound carrier is that generic visit.
            assertEquals(genTrain.getLocId(), ufv.getUfvLastKnownPosition().getPosLocId());
            assertEquals(genTrain, ufv.getUfvActualIbCv());
            assertTrue(UnitVisitStateEnum.ADVISED.equals(ufv.getUfvVisitState()));

            assertTrue(UfvTransitStateEnum.S10_ADVISED.equals(ufv.getUfvTransitState()));


            // The read result is passed as the previous inventory; the new map sets only slot 1 of
            // platform 1.
            Map<Long, Map<String, String>> currentUnitsOnBoard = getRailManager().obtainUnitsOnRailCar(rCarVisitGkey);
            Map<Long, Map<String, String>> newUnitsOnBoard = new TreeMap<Long, Map<String, String>>();
            Map<String, String> newUnitsOnPlatform = new TreeMap<String, String>();
            newUnitsOnPlatform.put("1", ibCtrId);
            newUnitsOnBoard.put(1L, newUnitsOnPlatform);
            getRailManager().updateRailCarUnitsPosition(rCarVisitGkey, newUnitsOnBoard, currentUnitsOnBoard, 1L, null);


            // No reload happens between the update and these checks, so they read the ufv instance
            // held by this session.
            assertEquals(rCarId, ufv.getUfvLastKnownPosition().getPosLocId());
            assertEquals(ibTrainVisitId, ufv.getUfvActualIbCv().getCvId());
            assertTrue(UnitVisitStateEnum.ACTIVE.equals(ufv.getUfvVisitState()));
            assertTrue(UfvTransitStateEnum.S20_INBOUND.equals(ufv.getUfvTransitState()));
        } catch (BizViolation bz) {
            failOnException("Failed on update", bz);
        }finally {
          endHibernate();
        }
    }


    /**
     * The export unit is preadvised twice, first with the generic truck visit and then with the
     * first train visit, after which a query finds it on board that train with a TRAIN location.
     * Writing it into slot 1 of a railcar on the second train must move both its actual and its
     * declared inbound carrier to the second train, and the query for the first train must then
     * come back empty.
     */
    public void testKeepPadvExpCtrOnActualIbTrainViaMobile() {
        String unitId = "HAIU0011223";
        String ibTrainVisitId1 = "IBTV1";
        String ibTrainVisitId2 = "IBTV2";

        String rCarId = "RC1";
        String rCarTypeId = "RCT1";

        startHibernateAtYard1111();
        purgeUnitsByEqId(unitId);
        purgeRailcarVisits(rCarId);
        endHibernate();

        purgeRailcar(rCarId);
        purgeTrainVisit(ibTrainVisitId1);
        purgeTrainVisit(ibTrainVisitId2);
        purgeRailcarType(rCarTypeId);

        Serializable tvGkey1 = createInboundTrainVisit(ibTrainVisitId1);
        Serializable tvGkey2 = createInboundTrainVisit(ibTrainVisitId2);

        Serializable rctGkey = findOrCreate4TeuWagonRailcarType(rCarTypeId);

        try {
            startHibernateAtYard1111();
            Complex cpx = ContextHelper.getThreadComplex();
            Facility fcy = ContextHelper.getThreadFacility();
            assertNotNull(fcy);
            TrainVisitDetails tvdtls1 = TrainVisitDetails.hydrate(tvGkey1);
            TrainVisitDetails tvdtls2 = TrainVisitDetails.hydrate(tvGkey2);



            Equipment ctr = findOrCreateTestContainer(unitId, "2200");
            CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(cpx);
            CarrierVisit vesselVisit = CarrierVisit.getGenericVesselVisit(cpx);
            getMngr().findOrCreatePreadvisedUnit(fcy, unitId, ctr.getEqEquipType(), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, getTestLineOp1(), truckVisit, vesselVisit, DataSourceEnum.TESTING, null);
            getMngr().findOrCreatePreadvisedUnit(fcy, unitId, ctr.getEqEquipType(), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, getTestLineOp1(), tvdtls1.getCvdCv(), vesselVisit, DataSourceEnum.TESTING, null);

            // getOnBoardUnits takes the carrier visit gkey of the first train; get(0) requires at
            // least one result.
            List<UnitFacilityVisit> unitList = getOnBoardUnits((Serializable)tvdtls1.getCvdCv().getCvGkey());
            UnitFacilityVisit ufv = unitList.get(0);

            assertNotNull(ufv);
            assertEquals(unitId, ufv.getUfvUnit().getUnitId());
            assertEquals(LocTypeEnum.TRAIN, ufv.getUfvLastKnownPosition().getPosLocType());
            assertEquals(tvdtls1.getCvdCv(), ufv.getUfvActualIbCv());

            RailcarType rcType = RailcarType.hydrate(rctGkey);
            Railcar rcar = Railcar.findOrCreateRailcar(rCarId, rcType, getTestRailRoad());
            RailcarVisit rcarVisit = getRailManager().findOrCreateActiveRailcarVisit(tvdtls2, null, rcar, fcy.getFcyRoutingPoint(), null, null, null);
            Serializable rcarvGkey = rcarVisit.getRcarvGkey();

            Map<Long, Map<String, String>> newUnitsOnBoard = new TreeMap<Long, Map<String, String>>();
            Map<String, String> newUnitsOnPlatform = new TreeMap<String, String>();
            newUnitsOnPlatform.put("1", unitId);
            newUnitsOnBoard.put(1L, newUnitsOnPlatform);


            // The previous inventory is built by hand with slot 1 empty rather than read, matching
            // a new railcar visit with no units.
            Map<Long, Map<String, String>> existingUnitsOnBoard = new TreeMap<Long, Map<String, String>>();
            Map<String, String> existingUnitsOnPlatform = new TreeMap<String, String>();
            existingUnitsOnPlatform.put("1", "");
            existingUnitsOnBoard.put(1L, existingUnitsOnPlatform);

            getRailManager().updateRailCarUnitsPosition(rcarvGkey, newUnitsOnBoard, existingUnitsOnBoard, 1L, null);
            // The second train's on-board query must now return the unit with a RAILCAR location.
            unitList = getOnBoardUnits((Serializable)tvdtls2.getCvdCv().getCvGkey());
            ufv = unitList.get(0);
            assertNotNull(ufv);
            assertEquals(unitId, ufv.getUfvUnit().getUnitId());
            assertEquals(LocTypeEnum.RAILCAR, ufv.getUfvLastKnownPosition().getPosLocType());
            assertEquals(tvdtls2.getCvdCv(), ufv.getUfvActualIbCv());
            assertEquals(tvdtls2.getCvdCv(), ufv.getUfvUnit().getUnitDeclaredIbCv());

            // The first train's on-board query is checked last and must be empty.
            unitList = getOnBoardUnits((Serializable)tvdtls1.getCvdCv().getCvGkey());
            assertTrue(unitList.isEmpty());

        } catch (BizViolation bz) {
            failOnException("Failed on update", bz);
        } finally {
            endHibernate();
        }
    }

    /**
     * The railcar visit here has no inbound train: null goes first and the outbound train second.
     * After the unit, preadvised on the inbound train, is written into slot 1, its location type
     * must be RAILCAR while its actual inbound carrier stays the inbound train.
     */
    public void testDonotOverwriteUnitsIbVisitIfRcavIbTrainvisitNull() {
        String unitId = "HAIU0022336";
        String ibTrainVisitId = "IBTV07";
        String obTvId = "OBTV07";
        String rCarId = "RC07";
        String rCarTypeId = "RCT07";

        startHibernateAtYard1111();
        purgeUnitsByEqId(unitId);
        purgeRailcarVisits(rCarId);
        endHibernate();

        purgeRailcar(rCarId);
        purgeTrainVisit(ibTrainVisitId);
        purgeTrainVisit(obTvId);
        purgeRailcarType(rCarTypeId);

        Serializable ibTvGkey = createInboundTrainVisit(ibTrainVisitId);
        Serializable obTvGkey = createOutboundTrainVisit(obTvId);
        Serializable rctGkey = findOrCreate4TeuWagonRailcarType(rCarTypeId);

        try {
            startHibernateAtYard1111();
            Complex cpx = ContextHelper.getThreadComplex();
            Facility fcy = ContextHelper.getThreadFacility();
            assertNotNull(fcy);
            TrainVisitDetails ibTv = TrainVisitDetails.hydrate(ibTvGkey);
            TrainVisitDetails obTv = TrainVisitDetails.hydrate(obTvGkey);


            Equipment ctr = findOrCreateTestContainer(unitId, "2200");
            CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(cpx);
            CarrierVisit vesselVisit = CarrierVisit.getGenericVesselVisit(cpx);
            getMngr().findOrCreatePreadvisedUnit(fcy, unitId, ctr.getEqEquipType(), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, getTestLineOp1(), truckVisit, vesselVisit, DataSourceEnum.TESTING, null);
            // The second preadvise gives the same unit the inbound train's carrier visit, which
            // the query below then finds it on.
            getMngr().findOrCreatePreadvisedUnit(fcy, unitId, ctr.getEqEquipType(), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, getTestLineOp1(), ibTv.getCvdCv(), vesselVisit, DataSourceEnum.TESTING, null);

            List<UnitFacilityVisit> unitList = getOnBoardUnits((Serializable)ibTv.getCvdCv().getCvGkey());
            UnitFacilityVisit ufv = unitList.get(0);

            assertNotNull(ufv);
            assertEquals(unitId, ufv.getUfvUnit().getUnitId());
            assertEquals(LocTypeEnum.TRAIN, ufv.getUfvLastKnownPosition().getPosLocType());
            assertEquals(ibTv.getCvdCv(), ufv.getUfvActualIbCv());

            RailcarType rcType = RailcarType.hydrate(rctGkey);
            Railcar rcar = Railcar.findOrCreateRailcar(rCarId, rcType, getTestRailRoad());
            RailcarVisit rcarVisit = getRailManager().findOrCreateActiveRailcarVisit(null, obTv, rcar, fcy.getFcyRoutingPoint(), null, null, null);
            Serializable rcarvGkey = rcarVisit.getRcarvGkey();

            Map<Long, Map<String, String>> newUnitsOnBoard = new TreeMap<Long, Map<String, String>>();
            Map<String, String> newUnitsOnPlatform = new TreeMap<String, String>();
            newUnitsOnPlatform.put("1", unitId);
            newUnitsOnBoard.put(1L, newUnitsOnPlatform);


            Map<Long, Map<String, String>> existingUnitsOnBoard = new TreeMap<Long, Map<String, String>>();
            Map<String, String> existingUnitsOnPlatform = new TreeMap<String, String>();
            existingUnitsOnPlatform.put("1", "");
            existingUnitsOnBoard.put(1L, existingUnitsOnPlatform);

            // The previous inventory is again built by hand with slot 1 empty.
            getRailManager().updateRailCarUnitsPosition(rcarvGkey, newUnitsOnBoard, existingUnitsOnBoard, 1L, null);

            //Assert that the unit stays in rcar even though at OB RCAV,actual IB RCAV is not found because it is null

            assertEquals(LocTypeEnum.RAILCAR, ufv.getUfvLastKnownPosition().getPosLocType());
            assertEquals(ibTv.getCvdCv(), ufv.getUfvActualIbCv());
            assertEquals(ibTv.getCvdCv(), ufv.getUfvActualIbCv());
        } catch (BizViolation bz) {
            failOnException("Failed on update", bz);
        } finally {
            endHibernate();
        }
    }

    /**
     * Unique ids come from ArgoTestUtil, so nothing is purged first. A yard unit with the outbound
     * train as actual outbound carrier and the generic vessel visit as actual inbound carrier is
     * loaded onto slot 1B1 with loadUnitToTrainVisit. Two manager updates then change slots 1 and
     * 2, and the unit's actual inbound carrier must still be the generic vessel visit.
     */
    public void testUnitsIbVisit() {
        String unitId = ArgoTestUtil.getUniqueId("HAIU");
        String obTvId = ArgoTestUtil.getUniqueId("OBT", 5);
        String rCarId = ArgoTestUtil.getUniqueId("RC07", 4);
        String rCarTypeId = ArgoTestUtil.getUniqueId("RCT07", 3);
        Serializable ufv1Gkey = null;
        UnitFacilityVisit ufv1 = null;

        Serializable rcarTypeGkey = findOrCreate5Plf2TierRailcarType(rCarTypeId);
        Serializable tvGkey = createOutboundTrainVisit(obTvId);

        Serializable rcvGkey = null;
        try {

            startHibernateAtYard1111();

            // The yard unit is created as type 2200 with basic length BASIC20; the final false is
            // passed as given.
            ufv1 = createYardUnit(unitId, "2200", EquipBasicLengthEnum.BASIC20, false);

            ufv1Gkey = ufv1.getUfvGkey();

            Facility fcy111 = getFcy111();

            TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);

            // safelyUpdateVisitPhase advances the train's carrier visit one phase per call in this
            // session, reaching WORKING before the unit's carrier fields are set.
            tvd.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
            tvd.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
            tvd.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);

            // Both carrier fields are written with setFieldValue and InventoryField ids, setting
            // the outbound train and the generic vessel visit as inbound.
            ufv1.setFieldValue(InventoryField.UFV_ACTUAL_OB_CV, tvd.getCvdCv());
            ufv1.setFieldValue(InventoryField.UFV_ACTUAL_IB_CV, CarrierVisit.getGenericVesselVisit(getCpx11()));



            RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
            Railcar rcar = Railcar.findOrCreateRailcar(rCarId, rcarType, getTestRailRoad());
            // The railcar visit puts the train details on the inbound side, although the train was
            // created as outbound.
            RailcarVisit rcarVisit = getRailManager().findOrCreateActiveRailcarVisit(tvd, null, rcar, fcy111.getFcyRoutingPoint(), null, null, null);
            rcvGkey = rcarVisit.getRcarvGkey();
            assertNotNull(rcvGkey);


            endHibernate();
        }
        catch(Exception e){
            failOnException("Exception in testUpspAddUnits: ", e);
        }

        // loadUnitToTrainVisit returns a BizResponse here, and it must report success before any
        // update runs.
        BizResponse bizResponse = loadUnitToTrainVisit((Long) tvGkey, unitId, rCarId, "1B1");
        assertTrueResponseSuccess("Error loading Unit to Train visit", bizResponse);

        startHibernateAtYard1111();

        Map<Long, Map<String, String>> newUnitsOnBoard = new TreeMap<Long, Map<String, String>>();
        Map<String, String> newUnitsOnPlatform = new TreeMap<String, String>();
        newUnitsOnPlatform.put("1", "");
        newUnitsOnBoard.put(1L, newUnitsOnPlatform);


        // First update: the previous state has the unit in slot 1 and the new state has slot 1
        // empty.
        Map<Long, Map<String, String>> existingUnitsOnBoard = new TreeMap<Long, Map<String, String>>();
        Map<String, String> existingUnitsOnPlatform = new TreeMap<String, String>();
        existingUnitsOnPlatform.put("1", unitId);
        existingUnitsOnBoard.put(1L, existingUnitsOnPlatform);

        try {
            getRailManager().updateRailCarUnitsPosition(rcvGkey, newUnitsOnBoard, existingUnitsOnBoard, 1L, null);
        }
        catch(Exception e){
            failOnException("Exception in testUpspAddUnits: ", e);
        }

        newUnitsOnBoard = new TreeMap<Long, Map<String, String>>();
        newUnitsOnPlatform = new TreeMap<String, String>();
        newUnitsOnPlatform.put("1", "");
        newUnitsOnPlatform.put("2", unitId);
        newUnitsOnBoard.put(1L, newUnitsOnPlatform);


        // Second update: the previous state again puts the unit in slot 1 with slot 2 empty, and
        // the new state moves it to slot 2.
        existingUnitsOnBoard = new TreeMap<Long, Map<String, String>>();
        existingUnitsOnPlatform = new TreeMap<String, String>();
        existingUnitsOnPlatform.put("1", unitId);
        existingUnitsOnPlatform.put("2", "");
        existingUnitsOnBoard.put(1L, existingUnitsOnPlatform);


        try {
            getRailManager().updateRailCarUnitsPosition(rcvGkey, newUnitsOnBoard, existingUnitsOnBoard, 1L, null);
        } catch (BizViolation bz) {
            failOnException("Failed to update Railcar position", bz);
        }

        endHibernate();

        startHibernateAtYard1111();
        UnitFacilityVisit trainUfv = UnitFacilityVisit.hydrate(ufv1Gkey);

        CarrierVisit genCv = CarrierVisit.getGenericVesselVisit(getCpx11());
        // The unit visit is hydrated in a fresh session, so the check reads what was persisted.
        assertEquals("IB CV of CTR loaded on train has changed. IB CV should be GEN_VESSEL", genCv, trainUfv.getUfvActualIbCv());

        endHibernate();
    }

    /**
     * Rejection case: a yard unit is created with the generic train visit and a vessel visit found
     * or created under id MB32770. Writing it into slot 1 of a railcar on an outbound train must
     * put LOAD_TO_RAIL_NOT_ALLOWED_OB_VESSEL_OR_TRUCK in the collector.
     */
    public void testRailInventoryNotAllowedIfUnitObCvVesselorTruck() {

        String rCarTypeId = "TYP045";
        String rCarId = "CR072052";
        String yardUnitId = "MNBU0032770";
        String obTvId = "TV072022";

        startHibernateAtYard1111();
        purgeUnitsByEqId(yardUnitId);
        purgeRailcarVisits(rCarId);
        endHibernate();

        purgeRailcar(rCarId);
        purgeTrainVisit(obTvId);

        Serializable rcarTypeGkey = findOrCreate4TeuWagonRailcarType(rCarTypeId);
        Serializable tvGkey = createOutboundTrainVisit(obTvId);

        Serializable rcarvGkey = null;
        try{
            startHibernateAtYard1111();
            Facility fcy111 = ContextHelper.getThreadFacility();
            assertNotNull(fcy111);
            Complex cpx = ContextHelper.getThreadComplex();

            Container ctr = findOrCreateTestContainer(yardUnitId, "2200");
            CarrierVisit obCv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "MB32770");
            createYardUnit(ctr, getYrd1111(), "Y54.1", CarrierVisit.getGenericTrainVisit(cpx), obCv);
            TrainVisitDetails rvdOut = TrainVisitDetails.hydrate(tvGkey);
            RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
            Railcar rcar = Railcar.findOrCreateRailcar(rCarId, rcarType, getTestRailRoad());

            // The railcar visit is on the outbound side of the train, which stays in the phase it
            // was created in.
            RailcarVisit rcarVisit = getRailManager().findOrCreateActiveRailcarVisit(null, rvdOut, rcar, fcy111.getFcyRoutingPoint(), null, null, null);
            rcarvGkey = rcarVisit.getRcarvGkey();
            endHibernate();
        }
        catch(BizViolation bv){
            failOnException("Error while setting up test data.", bv);
        }

        assertNotNull(rcarvGkey);

        // load the unit onto the train
        UserContext testUc = getTestUserContextAtYrd1111();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        Map<Long, Map<String, String>> existingUnitsOnBoard = _railBizFacade.obtainUnitsOnRailCar(testUc, mc, rcarvGkey);

        Map<Long, Map<String, String>> newUnitsOnBoard = new TreeMap<Long, Map<String, String>>();
        Map<String, String> newUnitsOnPlatform = new TreeMap<String, String>();
        newUnitsOnPlatform.put("1", yardUnitId);
        newUnitsOnBoard.put(1L, newUnitsOnPlatform);
        _railBizFacade.updateRailCarUnitsPosition(testUc, mc, rcarvGkey, newUnitsOnBoard, existingUnitsOnBoard, 1L, null);
        assertTrue(mc.hasError());
        // The specific key is checked besides the error flag, so a different rejection fails the
        // test.
        assertTrue(mc.containsMessage(RailPropertyKeys.LOAD_TO_RAIL_NOT_ALLOWED_OB_VESSEL_OR_TRUCK));

    }

    /**
     * Spots a flat-car railcar on a yard rail track of a freshly built track plan and gives the
     * track bin a straight center line. It then sends template type, track, track slot, platform
     * id and meter mark to processLocateByTpOrMeterMark. The visit must store platform 1, meter
     * mark 20, track "3" and slot "5", and its most recent RAILCAR_SPOTTED event must carry that
     * event id.
     */
    public void testTransferZoneMeterMarkInUpdateRailCarAtttributes() {
        String rcTypeId1 = "RCTO1234";
        String rcTypeId2 = "RCTO1235";
        String rcId = "RCID_1234";
        String tvId = "TVID_1234";

        startHibernateAtYard1111();
        purgeRailcarVisits(rcId);
        endHibernate();
        purgeRailcar(rcId);
        purgeTrainVisit(tvId);

        // The yard test utilities bean is looked up by name and builds the track plan in the
        // yard's bin model.
        IArgoYardTestUtils yardTestUtils = (IArgoYardTestUtils) Roastery.getBean("argoYardTestUtils");

        startHibernateAtYard1111();
        yardTestUtils.purgeExistingTrackPlan(ContextHelper.getThreadYard().getYrdBinModel(), TRACK_PLAN_NAME);
        yardTestUtils.createTrackPlan(TRACK_PLAN_NAME);
        AbstractBin model = ContextHelper.getThreadYard().getYrdBinModel();

        // Set values for those attributes
        model.setFieldValue(BinField.ABN_GEODETIC_ANCHOR_LATITUDE, 0.0);
        model.setFieldValue(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE,0.0);
        model.setFieldValue(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION,45.0);
        HibernateApi.getInstance().save(model);
        endHibernate();

        Long tvGkey = createOutboundTrainVisit(tvId);

        // The outbound train reaches WORKING before any railcar is attached to it.
        advanceTrainVisitPhaseToWorking(tvGkey);
        startHibernateAtYard1111();
        RailcarType rCarType1 = RailcarType.createFlatCarType(rcTypeId1, Long.valueOf(2), true, false, false);

        RailcarDetails rcarDetails1 = new RailcarDetails();
        rcarDetails1.setRcdMax20sPerPlatform(2L);
        rcarDetails1.setRcdMaxTiersPerPlatform(1L);
        rcarDetails1.setRcdSafeWeightKg(100.0);
        rcarDetails1.setRcdTareWeightKg(200.0);
        // Both types in this test are given a length of 2000 cm, which the attribute-update test
        // leaves unset.
        rcarDetails1.setRcdLengthCm(2000.0);
        rcarDetails1.setRcdFlatCarType(FlatCarTypeEnum.COFC);
        rCarType1.setRcartypRailcarDetails(rcarDetails1);

        Long rCarTypeGkey1 = rCarType1.getRcartypGkey();
        assertNotNull(rCarType1);
        endHibernate();

        startHibernateAtYard1111();
        rCarType1 =(RailcarType)
        _hibernateApi.load(RailcarType.class, rCarTypeGkey1);

        assertEquals(Long.valueOf(2),rCarType1.getRcartypRailcarDetails().getRcdMax20sPerPlatform());
        assertEquals(Long.valueOf(1),rCarType1.getRcartypRailcarDetails().getRcdMaxTiersPerPlatform());
        Set rcarTypPlfsOne = rCarType1.getRcartypPlatforms();
        assertNotNull(rcarTypPlfsOne.iterator().next());
        endHibernate();

        startHibernateAtYard1111();

        RailcarType rCarType2 = RailcarType.createFlatCarType(rcTypeId2, Long.valueOf(4), true, false, false);
        RailcarDetails rcarDetails = new RailcarDetails();
        // Default bean attribute on railcar
        rcarDetails.setRcdMax20sPerPlatform(4L);
        rcarDetails.setRcdMaxTiersPerPlatform(2L);
        rcarDetails.setRcdSafeWeightKg(100.0);
        rcarDetails.setRcdTareWeightKg(200.0);
        rcarDetails.setRcdLengthCm(2000.0);
        rcarDetails.setRcdFlatCarType(FlatCarTypeEnum.COFC);
        rCarType2.setRcartypRailcarDetails(rcarDetails);
        Long rCarTypeGkey2 = rCarType2.getRcartypGkey();
        assertNotNull(rCarType2);
        endHibernate();

        startHibernateAtYard1111();
        rCarType2 =(RailcarType)
        _hibernateApi.load(RailcarType.class, rCarTypeGkey2);
        assertEquals(Long.valueOf(4),rCarType2.getRcartypRailcarDetails().getRcdMax20sPerPlatform());
        assertEquals(Long.valueOf(2),rCarType2.getRcartypRailcarDetails().getRcdMaxTiersPerPlatform());
        Set rcarTypPlfsTwo = rCarType2.getRcartypPlatforms();
        assertNotNull(rcarTypPlfsTwo.iterator().next());
        endHibernate();

        Serializable rcvGkey1 = null;
        startHibernateAtYard1111();
        Railcar rCar = Railcar.findOrCreateRailcar(rcId, rCarType1, getTestRailRoad());
        assertNotNull(rCar);
        TrainVisitDetails tvdtls = (TrainVisitDetails)_hibernateApi.load(TrainVisitDetails.class, tvGkey);
        assertNotNull(tvdtls);
        Railcar railCar = (Railcar)_hibernateApi.load(Railcar.class, rCar.getRcarGkey());

        tvdtls = (TrainVisitDetails)_hibernateApi.load(TrainVisitDetails.class, tvdtls.getPrimaryKey());
        // The railcar goes on the outbound side of a railcar visit; rcvGkey1 carries it into the
        // spotting session.
        RailcarVisit rcv = getRailManager().findOrCreateActiveRailcarVisit(null, tvdtls, railCar, getFcy111().getFcyRoutingPoint(), null, null, null);
        assertNotNull(rcv);
        rcvGkey1 = rcv.getRcarvGkey();

        endHibernate();

        try {
            startHibernateAtYard1111();

            RailcarVisit rcv1 = RailcarVisit.hydrate(rcvGkey1);
            // The yard rail-track position is built from the track name and its suffix with the
            // flag true, and given an anchor point at x 2000, y 0 before updateRcarvPosition
            // applies it.
            LocPosition railcarPosition = LocPosition.createYardRailTrackPosition(rcv1, RAIL_TRACK_NAME + "-1-1--20", true);
            Point anchorPoint = new GeometryFactory().createPoint(new Coordinate(2000.0, 0.0));
            railcarPosition.setPosAnchor(anchorPoint);
            rcv1.updateRcarvPosition(railcarPosition);
            endHibernate();

        }
        catch (Exception e) {
          failOnException("Exception while spotting railcar: ", e);
        }

        // Look up, verify and assign point rail track in order to find the meter mark
        Coordinate c0 = new Coordinate(0.0, 0.0);
        // The center line runs from (0, 0) to (10000, 0) along the x axis, so the anchor at x 2000
        // lies on it.
        Coordinate c1 = new Coordinate(10000.0, 0.0);
        Coordinate[] coordinates = {c0, c1};

        Geometry railTrackCenterLine =
        new GeometryFactory().createLineString(coordinates);
        startHibernateAtYard1111();
        RailcarVisit railcarVisit = RailcarVisit.hydrate(rcvGkey1);
        LocPosition locPosition = railcarVisit.getRcarvPosition();
        AbstractBin railTrackBin = locPosition.getPosBin();
        assertNotNull(railTrackBin);
        // The center line is set on the bin reached through the visit's spotted position; that bin
        // must exist and the position must keep its anchor.
        railTrackBin.setFieldValue(BinField.ABN_CENTERLINE , railTrackCenterLine);
        assertNotNull(locPosition.getPosAnchor());
        endHibernate();

        String rcarTrack = "3";
        String rcarTrackPos = "05";
        FieldChanges fieldChanges = new FieldChanges();
        N4MobileUtil.applyField(fieldChanges, RailField.RCAR_RAILCAR_TEMPLATE_TYPE, rCarType2.getRcartypId(), String.class);
        N4MobileUtil.applyField(fieldChanges, RailBizMetafield.RCARV_TRACK, rcarTrack, String.class);
        N4MobileUtil.applyField(fieldChanges, RailBizMetafield.RCARV_TRACK_SLOT, rcarTrackPos, String.class);

        Integer platformId = 1;
        Integer metermark = 20;
        // Platform id 1 and meter mark 20 are recorded next to template type, track and track slot
        // in the same FieldChanges.
        N4MobileUtil.applyField(fieldChanges, RailBizMetafield.RCARV_PLATFORM_ID, platformId, Integer.class);
        N4MobileUtil.applyField(fieldChanges, RailBizMetafield.RCARV_METER_MARK, metermark, String.class);

        Map<String, FieldChanges> newAttribs= new HashMap<String, FieldChanges>();
        newAttribs.put("CHANGED_RAIL_CAR_ATTRIBUTES",fieldChanges);

        MessageCollector msgCollector = MessageCollectorFactory.createMessageCollector();
        // The facade receives the same CHANGED_RAIL_CAR_ATTRIBUTES key that
        // updateRailCarAtttributes takes, with rcv's gkey from the earlier session.
        _railBizFacade.processLocateByTpOrMeterMark(getTestUserContextAtYrd1111(), msgCollector, rcv.getRcarvGkey(), newAttribs);
        assertTrueResponseSuccess(msgCollector);

        startHibernateAtYard1111();

        rcv = RailcarVisit.hydrate(rcv.getRcarvGkey());
        assertEquals(platformId,rcv.getRcarvPlatformId());
        assertEquals(metermark, rcv.getRcarvMeterMark());
        assertEquals(rcarTrack, rcv.getRcarvTrack());
        // The expected slot drops the first character when the value is longer than one: "05"
        // becomes "5". A one-character or null value would be expected as null.
        String spot = rcarTrackPos!=null && rcarTrackPos.length()>1 ? rcarTrackPos.substring(1) : null;
        assertEquals(spot, rcv.getRcarvTrackSlot());

        //Check rail car spotted event
        EventManager em = (EventManager) Roastery.getBean("eventManager");
        // The event type is resolved from the RAILCAR_SPOTTED enum, and the visit's most recent
        // event of that type must have the same id.
        EventType resolvedEventType = EventType.resolveIEventType(EventEnum.RAILCAR_SPOTTED);
        Event event = em.getMostRecentEventByType(resolvedEventType, rcv);
        assertTrue(event.getEventTypeId().equals(EventEnum.RAILCAR_SPOTTED.getId()));
        endHibernate();
    }

    /**
     * Checks the facade's last-slot rule on a two-tier type with one platform added by hand. A
     * 4200 unit in the second slot of platform 1 beside a 2200 unit in the first must produce
     * CANNOT_INVENTORY_40FOOT_CONTAINER_ON_LAST_SLOT_OF_TIER. The 2200 unit alone in the second
     * slot, with the first empty, must not.
     */
    public void testValidateContainerOnLastSlotOfTier() {
        String tvId = ArgoTestUtil.getUniqueId("TVID", 4);
        String rcTypeId1 = ArgoTestUtil.getUniqueId("RCTO", 4);
        String rcId = ArgoTestUtil.getUniqueId("RCID", 4);
        String ctrId20Ft = "CNTU270297";
        String ctrId40Ft = "CNTU470297";
        String tbfrRearPosition = "R";
        String upspBottomPosition = "B";
        String upspTopPosition = "T";


        startHibernateAtYard1111();
        purgeUnitsByEqId(ctrId20Ft);
        purgeUnitsByEqId(ctrId40Ft);
        purgeRailcarVisits(rcId);
        endHibernate();

        purgeRailcar(rcId);
        purgeTrainVisit(tvId);

        Long tvGkey = createInboundTrainVisit(tvId);


        startHibernateAtYard1111();
        // The type is found or created by a unique id and then given explicit details of 2 per
        // platform and 2 tiers.
        RailcarType rCarType = RailcarType.findOrCreateRailcarType(rcTypeId1);

        // Default bean attribute on railcar
        RailcarDetails rcarDetails = new RailcarDetails();
        rcarDetails.setRcdMax20sPerPlatform(2L);
        rcarDetails.setRcdMaxTiersPerPlatform(2L);
        rcarDetails.setRcdSafeWeightKg(100.0);
        rcarDetails.setRcdTareWeightKg(200.0);
        rcarDetails.setRcdFlatCarType(FlatCarTypeEnum.COFC);
        rCarType.setRcartypRailcarDetails(rcarDetails);

        Long rCarTypeGkey = rCarType.getRcartypGkey();
        assertNotNull(rCarType);
        endHibernate();

        startHibernateAtYard1111();
        RailcarType railcarType = (RailcarType) _hibernateApi.load(RailcarType.class, rCarTypeGkey);
        // A platform numbered 1 with three true flags is created for the type, added to its
        // platform set, and the type is saved with saveOrUpdate.
        RailcarTypePlatform railcarTypePlatform = RailcarTypePlatform.createRailcarTypePlatform(
            railcarType, Long.valueOf(1), Boolean.valueOf(true), Boolean.valueOf(true), Boolean.valueOf(true));

        railcarType.getRcartypPlatforms().add(railcarTypePlatform);
        HibernateApi.getInstance().saveOrUpdate(railcarType);
        endHibernate();

        // Sorted maps keyed by slot label, the form validateContainerOnLastSlotOfTier takes, one
        // per case.
        SortedMap<String, String> units = new TreeMap<String, String>();
        SortedMap<String, String> unitsForPositiveCase = new TreeMap<String, String>();
        startHibernateAtYard1111();
        Railcar railcar = Railcar.findOrCreateRailcar(rcId, railcarType, getTestRailRoad());
        assertNotNull(railcar);
        TrainVisitDetails tvdtls = (TrainVisitDetails) _hibernateApi.load(TrainVisitDetails.class, tvGkey);
        assertNotNull(tvdtls);
        RailcarVisit rcv = getRailManager().findOrCreateActiveRailcarVisit(
            tvdtls, null, railcar, getFcy111().getFcyRoutingPoint(), null, null, null);
        assertNotNull(rcv);
        endHibernate();

        startHibernateAtYard1111();
        UnitFacilityVisit ufv1 = null;
        UnitFacilityVisit ufv2 = null;

        try {
          // Both units are yard units, 2200 with BASIC20 and 4200 with BASIC40; creation errors
          // become a test failure.
          ufv1 = createYardUnit(ctrId20Ft, "2200", EquipBasicLengthEnum.BASIC20, false);
          ufv2 = createYardUnit(ctrId40Ft, "4200", EquipBasicLengthEnum.BASIC40, false);
        } catch (BizViolation bv) {
          failOnException("Error creating Yard units", bv);
        }

        // Labels depend on RAIL_RCAR_SLOT_NAMING_CONVENTION as seen by the yard user context: UPSP
        // or WAGON use 1B1 and 1B2, any other value uses 1F and 1R. The second key of each pair is
        // the slot the 4200 unit is put in.
        if(RailConfig.RAIL_RCAR_SLOT_NAMING_CONVENTION.isSetTo("UPSP", getTestUserContextAtYrd1111()) || RailConfig.RAIL_RCAR_SLOT_NAMING_CONVENTION.isSetTo("WAGON", getTestUserContextAtYrd1111())) {
            units.put("1B1", ufv1.getUfvUnit().getUnitId());
            units.put("1B2", ufv2.getUfvUnit().getUnitId());
        }
        else {
            units.put("1F", ufv1.getUfvUnit().getUnitId());
            units.put("1R", ufv2.getUfvUnit().getUnitId());
        }

        // The positive case leaves the first key empty and puts the 2200 unit in the second.
        if(RailConfig.RAIL_RCAR_SLOT_NAMING_CONVENTION.isSetTo("UPSP", getTestUserContextAtYrd1111()) || RailConfig.RAIL_RCAR_SLOT_NAMING_CONVENTION.isSetTo("WAGON", getTestUserContextAtYrd1111())) {
            unitsForPositiveCase.put("1B1", "");
            unitsForPositiveCase.put("1B2", ufv1.getUfvUnit().getUnitId());
        }
        else {
            unitsForPositiveCase.put("1F", "");
            unitsForPositiveCase.put("1R", ufv1.getUfvUnit().getUnitId());
        }
        endHibernate();
        // The validation returns its own collector instead of filling one passed in, and is called
        // with no session open.
        MessageCollector msgCollector = _railBizFacade.validateContainerOnLastSlotOfTier(
            getTestUserContextAtYrd1111(), rcv.getRcarvGkey(), units);
        assertTrue("40 foot container validated successfully on the last slot of a tier",
        msgCollector.containsMessage(RailPropertyKeys.CANNOT_INVENTORY_40FOOT_CONTAINER_ON_LAST_SLOT_OF_TIER));

        msgCollector = _railBizFacade.validateContainerOnLastSlotOfTier(
                getTestUserContextAtYrd1111(), rcv.getRcarvGkey(), unitsForPositiveCase);

        assertFalse("20 foot container should not be restricted to place on the last slot of a tier",
        msgCollector.containsMessage(RailPropertyKeys.CANNOT_INVENTORY_40FOOT_CONTAINER_ON_LAST_SLOT_OF_TIER));
    }

    /**
     * A unit created in AB1 on the first railcar is written into slot 1 of a second railcar on the
     * same inbound train, with the first railcar's inventory passed as the previous state. The
     * unit's arrive position must then print as "R-SEN_SECOND-1", which contains the second
     * railcar's id and slot 1.
     */
    public void testRailArrivalPositionOfUfv(){

        String rCarTypeId = "SEN101";
        String rCarId1 = "SEN_FIRST";
        String rCarId2 = "SEN_SECOND";


        String tvId = "SEN_TRAIN";

        String ctrIdS = "SENT1112223";
        Serializable ufvGkey = null ;
        String [] updatedSlots = {"AB1", "AB2", "", ""};

        Serializable rcarTypeGkey = findOrCreate2Plf1TierRailcarType(rCarTypeId);

        startHibernateAtYard1111();
        purgeUnitsByEqId(ctrIdS);
        // Only the first railcar's visits and railcar are purged; the second railcar is found or
        // created by id.
        purgeRailcarVisits(rCarId1);
        endHibernate();

        purgeRailcar(rCarId1);
        purgeTrainVisit(tvId);

        Serializable tvGkey = null;
        Serializable rcvGkey = null;
        Serializable rcvGkey2 = null;
        Map<Long, Map<String, String>> currentUnitsOnBoard = null;
        Map<Long, Map<String, String>> newUnitsOnBoard = null;
        UnitFacilityVisit ufv = null;

        tvGkey = createInboundTrainVisit(tvId);

        rcvGkey = null;
        try {

            startHibernateAtYard1111();

            Facility fcy111 = getFcy111();

            TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);
            RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
            Railcar rcar = Railcar.findOrCreateRailcar(rCarId1, rcarType, getTestRailRoad());
            RailcarVisit rcarVisit = getRailManager().findOrCreateActiveRailcarVisit(tvd, null, rcar, fcy111.getFcyRoutingPoint(), null, null, null);
            rcvGkey = rcarVisit.getRcarvGkey();

            assertNotNull(rcvGkey);

            ufv = createUfvOnRailcar(ctrIdS,
                                    "2200",
                                    tvd,
                                    rcarVisit,
                                    "AB1",
                                    MY_ID);

            ufvGkey = ufv.getUfvGkey();

            //Second railcar
            Railcar rcar2 = Railcar.findOrCreateRailcar( rCarId2, rcarType, getTestRailRoad());

            RailcarVisit rcarVisit2 = getRailManager().findOrCreateActiveRailcarVisit(tvd, null, rcar2, fcy111.getFcyRoutingPoint(), null, null, null);
            rcvGkey2 = rcarVisit2.getRcarvGkey();

            endHibernate();
        }
        catch(Exception e){
            failOnException("Exception in test2PlatformSwapUnits: ", e);
        }

        UserContext uc = getTestUserContextAtYrd1111();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // The previous inventory passed below comes from the first railcar, while the gkey passed
        // is the second railcar's.
        currentUnitsOnBoard = _railBizFacade.obtainUnitsOnRailCar(uc, mc, rcvGkey);
        assertFalse(mc.hasError());
         // move the unit to the second railcar
        newUnitsOnBoard = new TreeMap<Long, Map<String, String>>();
        Map<String, String> newUnitsOnBoardPlf = new TreeMap<String, String>();
        newUnitsOnBoardPlf.put("1", ctrIdS);
        newUnitsOnBoard.put(1L, newUnitsOnBoardPlf);

        _railBizFacade.updateRailCarUnitsPosition(uc, mc, rcvGkey2, newUnitsOnBoard, currentUnitsOnBoard, 1L, null);

        startHibernate();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        LocPosition arrivePosition = ufv.getUfvArrivePosition();
        LOGGER.info("Arrive LocPosition is .." + arrivePosition);
        // The arrive position is compared through its toString form.
        assertEquals("Arrive LocPosition is ..", "R-SEN_SECOND-1", arrivePosition.toString());


    }

    // Transitions the train visit phase through Inbound and Arrived to Working
    private void advanceTrainVisitPhaseToWorking(Serializable inTrainVisitGkey){
        transitionTVPhase(inTrainVisitGkey, CarrierVisitPhaseEnum.INBOUND);
        transitionTVPhase(inTrainVisitGkey, CarrierVisitPhaseEnum.ARRIVED);
        transitionTVPhase(inTrainVisitGkey, CarrierVisitPhaseEnum.WORKING);
    }

    private List<UnitFacilityVisit> getOnBoardUnits(Serializable inCvGkey) {
        // Builds a UnitFacilityVisit domain query filtered by the rail manager's on-board junction
        // for the given carrier visit gkey and runs it in the current session. The list can be
        // empty, which one test asserts; callers that use get(0) rely on at least one match.
        Junction junction = getRailManager().getUnitsOnBoardTvQueryJunction(inCvGkey);
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").addDqPredicate(junction);
        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

    private RailManager getRailManager() {
        // The bean is looked up by name on every call rather than cached.
        return (RailManager) Roastery.getBean("railManager");
    }

    /**
     * Fetched from the portal application context when each test instance is constructed; all
     * facade calls in the class go through it.
     */
    private final IRailBizFacade _railBizFacade =  (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");

    /**
     * The suite's name, passed to unit creation calls and used in a preadvise note.
     */
    private static final String MY_ID = "MobileRailInventorySaTestSuite";
    /**
     * Logs the inventory maps in the bump test and the arrive position in the arrival-position
     * test.
     */
    private static final Logger LOGGER = Logger.getLogger(MobileRailInventorySaTestSuite.class);
}
