/*
 * Tests a Groovy plugin that writes railcar position details onto a unit's flex fields when train
 * and unit events occur. Each test purges leftover data, builds a train visit, railcar type,
 * railcar, railcar visit and slot position, puts a container on the railcar, then drives phase
 * changes, deramp or ramp. It fetches the event that this records and runs the plugin method
 * against that event. Work is split across separate Hibernate sessions opened by the start helpers
 * and closed by endHibernate. Most entities are carried between sessions as gkeys and reloaded,
 * and the results are read back in a fresh session and compared with a "sequence-slot-railcar"
 * value.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.commons.lang.StringUtils;

/**
 * JUnit 3 test case on top of BaseFullRailTestCase, whose helpers do the session handling, purges,
 * plugin registration, phase transitions and loading. Each test method starts by purging the ids
 * it is about to create.
 */
public class POTAGroovySaTestSuite extends BaseFullRailTestCase {

    public POTAGroovySaTestSuite() {
        super("RailRelaySaTestSuite");
    }

    /**
     * The given name is handed to the base class; in JUnit 3 a test case's name selects the test
     * method it runs.
     */
    public POTAGroovySaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Builds a suite from every public test method of this class by reflection, so a new scenario
     * needs only a new testXxx method.
     */
    public static Test suite() {
        return new TestSuite(POTAGroovySaTestSuite.class);
    }

    @Override
    public void setUp() throws Exception {
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();

    }

    //Scenario 1. Unit on inbound train.
    //Advance the train phase to arrived and check the railcar details copied to unit flex string 15.
    public void testPOTAGvyToUpdateRailcarDtlsToUnit() {
        // The script file name and plugin id are registered below, and the custom code looks the
        // plugin up by that same id, so the three strings must stay in step.
        String groovyClassName = "POTAGvyToUpdateRailcarDtlsToUnit.groovy";
        String groovyPluginId = "POTAGvyToUpdateRailcarDtlsToUnit";
        // The script refers to a variable named event, which is the event passed to executeGroovy
        // below; executeOnPhaseChange is the entry point this scenario exercises.
        String groovyCustomCode = "api.getGroovyClassInstance(\"POTAGvyToUpdateRailcarDtlsToUnit\").executeOnPhaseChange" +
                "(event)";
        // Ids are fixed so that the purge steps can find and remove the rows left by an earlier
        // run of this test.
        String ctrId = "POTAU2334590";
        String rcarTypeId = "PORCTYP1";
        String trailVisitId = "POTAIbTrain1";
        String cserviceId = "POTAService";

        Long ibSeq = 3L;
        String slot = "856";
        String railcarId = "POTACar";
        // Expected value: sequence padded to three digits, then slot, then railcar id, joined by
        // hyphens. With ibSeq 3, leftPad gives "003", so bestCase is "003-856-POTACar". The slot
        // and railcar literals repeat slot and railcarId, so changing one means changing both.
        String bestCase = String.format("%s-%s-%s",
                StringUtils.leftPad(ibSeq.toString(), 3, "0"),
                "856",
                "POTACar");

        //Delete unit, train visit
        startHibernateAtCpx11();
        // The unit with this equipment id and the train visit are purged in a complex-scoped
        // session, so the creation steps below start from nothing.
        purgeUnitsByEqId(ctrId);
        purgeTrainVisit(trailVisitId);
        endHibernate();

        startHibernateAtFcy111();
        // Railcar visits are removed in a facility-scoped session before the railcar and its type,
        // since each visit created below points at the railcar.
        purgeRailcarVisits("POTACar");
        endHibernate();

        //Delete railcar, railcar type
        purgeRailcar("POTACar");
        // The railcar is purged before its type because the railcar is created from the type.
        purgeRailcarType("PORCTYP1");

        //Create the groovy plugin
        createGroovyPlugin(groovyClassName, groovyPluginId);

        //Start at yard1111
        startHibernateAtYard1111();

        //Create CarrierItinerary
        CarrierItinerary itin = getCarrierItinerary(cserviceId);

        //Create CarrierService
        CarrierService service = CarrierService.findOrCreateCarrierService(cserviceId, cserviceId, LocTypeEnum.TRAIN, itin);

        //Create train visit
        TrainVisitDetails tvd = TrainVisitDetails.findOrCreateTrainVisit(
                getFcy111(), trailVisitId, getTestRailRoad(), service, itin, TrainDirectionEnum.INBOUND);
        // The gkey is kept because tvd belongs to this session; later sessions reload the train
        // visit by this key.
        Long tvdtlsGkey = tvd.getCvdGkey();

        //Create railcar type
        RailcarType rcarType = RailcarType.createFlatCarType(rcarTypeId, 2L, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);

        //Create railcar platform
        if (rcarType.getRcartypPlatforms() == null) {

            // The test attaches platform 1 only when the new flat car type has no platform set; a
            // non-null set, even an empty one, is left as it is.
            RailcarTypePlatform rcarTypePlatform = RailcarTypePlatform.findRailcarTypePlatform(1L, rcarType);
            Set<RailcarTypePlatform> rcTypePlatSet = new HashSet<RailcarTypePlatform>();
            rcTypePlatSet.add(rcarTypePlatform);

            // Add platforms to the railcar type
            rcarType.setRcartypPlatforms(rcTypePlatSet);
            // Saves the type so that the attached platform set is stored with it.
            _hibernateApi.saveOrUpdate(rcarType);
        }

        //Create railcar
        Railcar rCar = Railcar.findOrCreateRailcar(railcarId, rcarType, getTestRailRoad());

        //Create RailcarVisit.
        RailManager railMgr = (RailManager) Roastery.getBean("railManager");
        // The railcar visit joins the inbound train at routing point 2 with sequence ibSeq, the
        // same number that is padded into bestCase.
        RailcarVisit rcarVisit = railMgr.findOrCreateActiveRailcarVisit(tvd, null, rCar, getRoutingPoint2(), null, ibSeq, null);


        //Create LocPosition
        LocPosition pos = LocPosition.createRailcarPosition(rcarVisit, slot, null);
        // Places the railcar visit at slot "856", which becomes the middle part of bestCase.
        rcarVisit.updateRcarvPosition(pos);
        _hibernateApi.saveOrUpdate(rcarVisit);
        // Setup ends with this session; the unit is created in a fresh one after the train visit
        // is reloaded.
        endHibernate();

        startHibernateAtYard1111();

        //Reload all data from db
        tvd = TrainVisitDetails.loadByGkey(tvdtlsGkey);


        // ufv starts null so that, if creation throws, failOnException reports the violation and
        // assertNotNull still guards the code below.
        UnitFacilityVisit ufv = null;
        //Create unit.
        try {
            // Puts the container on the railcar visit at the same slot, inbound on tvd; a
            // BizViolation from creation becomes a test failure.
            ufv = createUfvOnRailcar(ctrId, "2200", tvd, rcarVisit, slot, null);
        } catch (BizViolation inBizViolation) {
            failOnException("testPOTAGvyToUpdateRailcarDtlsToUnit : ", inBizViolation);
        }

        assertNotNull(ufv);

        Unit unit = ufv.getUfvUnit();
        // Both gkeys are captured so that the unit and the visit can be hydrated again after this
        // session closes.
        Serializable ufvGkey = ufv.getUfvGkey();
        assertNotNull(unit);
        Serializable unitGkey = unit.getUnitGkey();
        // The train visit must be linked to a carrier visit before its phase is advanced and its
        // events are queried.
        assertNotNull(tvd.getCvdCv());


        // Closed before transitionTVPhase, which is called with no session open and takes only the
        // gkey.
        endHibernate();

        //Advance inbound train phase to arrived.
        transitionTVPhase(tvdtlsGkey, CarrierVisitPhaseEnum.ARRIVED);

        startHibernateAtYard1111();

        // Reloaded so that the visit reflects the phase change made outside this session.
        tvd = TrainVisitDetails.loadByGkey(tvdtlsGkey);
        EventManager eventMgr = (EventManager) Roastery.getBean("eventManager");
        // PHASE_RV is the event type looked up after moving to ARRIVED; the assertion fails if no
        // such event is found for this train visit.
        EventType eventType = EventType.resolveIEventType(EventEnum.PHASE_RV); // Phase Arrived Event for Inbound Train
        Event event = eventMgr.getMostRecentEventByType(eventType, tvd);
        assertNotNull("PHASE_RV event should have got recorded while advancing train phase : ", event);

        //Execute Groovy
        executeGroovy(groovyCustomCode, event, tvd);

        // The plugin's changes are made in this session and checked in the next one.
        endHibernate();

        startHibernateAtYard1111();

        // Unit and visit are hydrated anew from their gkeys, so the assertions read what the
        // plugin stored rather than objects from an earlier session.
        unit = Unit.hydrate(unitGkey);
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        // Flex string 15 must equal "003-856-POTACar"; on failure the message shows the actual
        // value.
        assertTrue(bestCase + " is not equal to "  + unit.getUnitFlexString15(), bestCase.equals(unit.getUnitFlexString15()));
        // The phase change run must also set flex date 01 on the facility visit.
        assertNotNull(ufv.getUfvFlexDate01());

        endHibernate();
    }


    //Scenario 2. Unit on inbound train.
    //Deramp the unit to yard and check unit flex string 14 and ufv flex date 02.
    public void testPOTAGvyToUpdateRailcarDtlsToUnitOnDeramp() {
        // Same plugin as scenario 1, but the custom code calls executeOnDeramp. The service and
        // railcar ids are shared with scenario 1, so each test's purges also clear the railcar
        // that the other test left.
        String groovyClassName = "POTAGvyToUpdateRailcarDtlsToUnit.groovy";
        String groovyPluginId = "POTAGvyToUpdateRailcarDtlsToUnit";
        String groovyCustomCode = "api.getGroovyClassInstance(\"POTAGvyToUpdateRailcarDtlsToUnit\").executeOnDeramp" +
                "(event)";
        String ctrId = "POTAU3459999";
        String rcarTypeId = "PORCTYP2";
        String trailVisitId = "POTAIbTrain2";
        String cserviceId = "POTAService";

        Long ibSeq = 3L;
        String slot = "856";
        String railcarId = "POTACar";
        // Built as in scenario 1, giving "003-856-POTACar".
        String bestCase = String.format("%s-%s-%s",
                StringUtils.leftPad(ibSeq.toString(), 3, "0"),
                "856",
                "POTACar");

        //Delete unit, train visit
        startHibernateAtCpx11();
        purgeUnitsByEqId(ctrId);
        purgeTrainVisit(trailVisitId);
        endHibernate();

        startHibernateAtFcy111();
        purgeRailcarVisits("POTACar");
        endHibernate();

        //Delete railcar, railcar type
        purgeRailcar("POTACar");
        purgeRailcarType("PORCTYP2");

        //Create the groovy plugin
        createGroovyPlugin(groovyClassName, groovyPluginId);

        //Start at yard1111
        startHibernateAtYard1111();

        //Create CarrierItinerary
        CarrierItinerary itin = getCarrierItinerary(cserviceId);

        //Create CarrierService
        CarrierService service = CarrierService.findOrCreateCarrierService(cserviceId, cserviceId, LocTypeEnum.TRAIN, itin);

        //Create train visit
        TrainVisitDetails tvd = TrainVisitDetails.findOrCreateTrainVisit(
                getFcy111(), trailVisitId, getTestRailRoad(), service, itin, TrainDirectionEnum.INBOUND);
        Long tvdtlsGkey = tvd.getCvdGkey();

        //Create railcar type
        RailcarType rcarType = RailcarType.createFlatCarType(rcarTypeId, 2L, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);

        //Create railcar platform
        if (rcarType.getRcartypPlatforms() == null) {

            RailcarTypePlatform rcarTypePlatform = RailcarTypePlatform.findRailcarTypePlatform(1L, rcarType);
            Set<RailcarTypePlatform> rcTypePlatSet = new HashSet<RailcarTypePlatform>();
            rcTypePlatSet.add(rcarTypePlatform);

            // Add platforms to the railcar type
            rcarType.setRcartypPlatforms(rcTypePlatSet);
            _hibernateApi.saveOrUpdate(rcarType);
        }

        //Create railcar
        Railcar rCar = Railcar.findOrCreateRailcar(railcarId, rcarType, getTestRailRoad());

        //Create RailcarVisit.
        RailManager railMgr = (RailManager) Roastery.getBean("railManager");
        // Same sequence and routing point as scenario 1, so the expected text matches too.
        RailcarVisit rcarVisit = railMgr.findOrCreateActiveRailcarVisit(tvd, null, rCar, getRoutingPoint2(), null, ibSeq, null);


        //Create LocPosition
        LocPosition pos = LocPosition.createRailcarPosition(rcarVisit, slot, null);
        // This scenario sets the position through setRcarvPosition and then saves the visit.
        rcarVisit.setRcarvPosition(pos);
        _hibernateApi.saveOrUpdate(rcarVisit);
        endHibernate();

        startHibernateAtYard1111();

        //Reload all data from db
        tvd = TrainVisitDetails.loadByGkey(tvdtlsGkey);


        UnitFacilityVisit ufv = null;
        //Create unit.
        try {
            ufv = createUfvOnRailcar(ctrId, "2200", tvd, rcarVisit, slot, null);
        } catch (BizViolation inBizViolation) {
            failOnException("testPOTAGvyToUpdateRailcarDtlsToUnit : ", inBizViolation);
        }

        assertNotNull(ufv);

        Unit unit = ufv.getUfvUnit();
        Serializable ufvGkey = ufv.getUfvGkey();
        assertNotNull(unit);
        Serializable unitGkey = unit.getUnitGkey();
        assertNotNull(tvd.getCvdCv());


        // Closed before the phase transitions and the discharge that follow, which take gkeys or
        // ids; the inbound train goes to ARRIVED, then WORKING, before the unit is discharged.
        endHibernate();

        //Advance inbound train phase to arrived.
        transitionTVPhase(tvdtlsGkey, CarrierVisitPhaseEnum.ARRIVED);

        //Advance Inbound train phase to Working.
        transitionTVPhase(tvdtlsGkey, CarrierVisitPhaseEnum.WORKING);


        //Derail the unit from inbound train.
        dischargeUnitFromRail(unit.getUnitId(), tvdtlsGkey);

        // The discharge used the unit id from the object read in the closed session; from here the
        // facility visit is re-read by gkey.
        startHibernateAtYard1111();

        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        assertNotNull(ufv);
        // The discharge must leave the facility visit in S40_YARD before the deramp event is
        // checked.
        assertTrue("Unit not discharged to yard.", UfvTransitStateEnum.S40_YARD.equals(ufv.getUfvTransitState()));

        //Get the UFV Derail event
        EventManager eventMgr = (EventManager) Roastery.getBean("eventManager");
        EventType eventType = EventType.resolveIEventType(EventEnum.UNIT_DERAMP); // UFV derail event
        // The UNIT_DERAMP event is looked up on the unit, not on the train visit, and the plugin
        // then runs with the unit as its entity.
        Event event = eventMgr.getMostRecentEventByType(eventType, ufv.getUfvUnit());
        assertNotNull("UNIT_DERAMP event should have got recorded while deramping a unit from train : ", event);

        //Execute Groovy
        executeGroovy(groovyCustomCode, event, ufv.getUfvUnit());

        endHibernate();

        startHibernateAtYard1111();

        unit = Unit.hydrate(unitGkey);
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        // Passes only when flex string 14 is not equal to "003-856-POTACar"; flex date 02 must be
        // set.
        assertTrue(bestCase + " is not equal to "  + unit.getUnitFlexString14(), !bestCase.equals(unit.getUnitFlexString14()));
        assertNotNull(ufv.getUfvFlexDate02());

        endHibernate();
    }




    //Scenario 3. Unit on inbound train.
    //I>Deramp/Discharge the unit to yard and check unit flex string 14.
    //II>Ramp the unit on the Outbound train and check the railcar details copied to unit flex string 12.
    public void testPOTAGvyToUpdateRailcarDtlsToUnitOnRamp() {
        // Two plugins take part. The inbound script is invoked through both executeOnPhaseChange
        // and executeOnDeramp, and the outbound script through executeOnRamp; each custom code
        // string must name the id registered for its script.
        String groovyClassNameIn = "POTAGvyToUpdateRailcarDtlsToUnit.groovy";
        String groovyPluginIdIn = "POTAGvyToUpdateRailcarDtlsToUnit";
        String groovyCustomCodeIn = "api.getGroovyClassInstance(\"POTAGvyToUpdateRailcarDtlsToUnit\").executeOnDeramp" +
                "(event)";
        String groovyCustomCodePhase = "api.getGroovyClassInstance(\"POTAGvyToUpdateRailcarDtlsToUnit\").executeOnPhaseChange" +
                "(event)";

        String groovyClassNameOut = "POTAGvyToUpdateRailcarDtlsToUnitOutbound.groovy";
        String groovyPluginIdOut = "POTAGvyToUpdateRailcarDtlsToUnitOutbound";
        String groovyCustomCodeOut = "api.getGroovyClassInstance(\"POTAGvyToUpdateRailcarDtlsToUnitOutbound\").executeOnRamp" +
                "(event)";

        // The ids here differ from those of scenarios 1 and 2, so this test neither purges nor
        // reuses their data.
        String ctrId = "POTAU438990";
        String rcarTypeId = "PORCTYPE7";
        String trailInVisitId = "POTAIbTrain7";
        String trailOutVisitId = "POTAObTrain7";
        String cserviceId = "POTAService7";

        Long seq = 1L;
        String slot = "01B";
        String railcarId = "POTACar7";
        // With seq 1, leftPad gives "001", so bestCaseIn is "001-01B-POTACar7"; bestCaseOut below
        // is built from the same parts and holds the same text.
        String bestCaseIn = String.format("%s-%s-%s",
                StringUtils.leftPad(seq.toString(), 3, "0"),
                "01B",
                "POTACar7");

        //Outbound
        String bestCaseOut = String.format("%s-%s-%s",
                StringUtils.leftPad(seq.toString(), 3, "0"),
                "01B",
                "POTACar7");


        //Delete unit, train visits
        startHibernateAtCpx11();
        purgeUnitsByEqId(ctrId);
        purgeTrainVisit(trailInVisitId);
        // Both the inbound and the outbound train visits are purged.
        purgeTrainVisit(trailOutVisitId);
        endHibernate();

        startHibernateAtFcy111();
        purgeRailcarVisits(railcarId);
        endHibernate();

        //Delete railcar, railcar type
        purgeRailcar(railcarId);
        purgeRailcarType(rcarTypeId);

        //Create the inbound and outbound groovy plugins
        createGroovyPlugin(groovyClassNameIn, groovyPluginIdIn);
        // Both plugins are registered before any session is opened.
        createGroovyPlugin(groovyClassNameOut, groovyPluginIdOut);

        //Start at yard1111
        startHibernateAtYard1111();

        //Create CarrierItinerary
        CarrierItinerary itin = getCarrierItinerary(cserviceId);

        //Create CarrierService
        CarrierService service = CarrierService.findOrCreateCarrierService(cserviceId, cserviceId, LocTypeEnum.TRAIN, itin);

        //Generic train visit
        CarrierVisit genTrain = CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());

        //Create train visit
        TrainVisitDetails tvdIn = TrainVisitDetails.findOrCreateTrainVisit(
                getFcy111(), trailInVisitId, getTestRailRoad(), service, itin, TrainDirectionEnum.INBOUND);
        Long tvdtlsInGkey = tvdIn.getCvdGkey();


        //Create Outbound train
        TrainVisitDetails tvdOut = TrainVisitDetails.findOrCreateTrainVisit(
                getFcy111(), trailOutVisitId, getTestRailRoad(), service, itin, TrainDirectionEnum.OUTBOUND);
        // The outbound visit shares the service and itinerary with the inbound one; its gkey
        // drives the later ARRIVED transition and the load.
        Long tvdtlsOutGkey = tvdOut.getCvdGkey();

        //Create railcar type
        RailcarType rcarType = RailcarType.createFlatCarType(rcarTypeId, 4L, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);

        //Create railcar platform
        if (rcarType.getRcartypPlatforms() == null) {

            // Same platform rule as in the other scenarios: platform 1 is added only when the set
            // is null.
            RailcarTypePlatform rcarTypePlatform = RailcarTypePlatform.findRailcarTypePlatform(1L, rcarType);
            Set<RailcarTypePlatform> rcTypePlatSet = new HashSet<RailcarTypePlatform>();
            rcTypePlatSet.add(rcarTypePlatform);

            // Add platforms to the railcar type
            rcarType.setRcartypPlatforms(rcTypePlatSet);
            _hibernateApi.saveOrUpdate(rcarType);
        }

        //Create railcar
        Railcar rCar = Railcar.findOrCreateRailcar(railcarId, rcarType, getTestRailRoad());

        //Create RailcarVisit.
        RailManager railMgr = (RailManager) Roastery.getBean("railManager");
        // The railcar visit joins the inbound train only; the outbound load below names the
        // railcar and slot again.
        RailcarVisit rcarVisit = railMgr.findOrCreateActiveRailcarVisit(tvdIn, null, rCar, getRoutingPoint2(), null, seq, null);


        //Create LocPosition
        LocPosition pos = LocPosition.createRailcarPosition(rcarVisit, slot, null);
        rcarVisit.setRcarvPosition(pos);
        _hibernateApi.saveOrUpdate(rcarVisit);
        endHibernate();

        startHibernateAtYard1111();

        //Reload all data from db
        tvdIn = TrainVisitDetails.loadByGkey(tvdtlsInGkey);


        UnitFacilityVisit ufv = null;
        //Create unit.
        try {
            ufv = createUfvOnRailcar(ctrId, "2200", tvdIn, rcarVisit, slot, null);
        } catch (BizViolation inBizViolation) {
            failOnException("testPOTAGvyToUpdateRailcarDtlsToUnit : ", inBizViolation);
        }

        assertNotNull(ufv);

        Unit unit = ufv.getUfvUnit();
        Serializable ufvGkey = ufv.getUfvGkey();
        assertNotNull(unit);
        Serializable unitGkey = unit.getUnitGkey();
        assertNotNull(tvdIn.getCvdCv());


        endHibernate();

        //Advance inbound train phase to arrived.
        transitionTVPhase(tvdtlsInGkey, CarrierVisitPhaseEnum.ARRIVED);



        startHibernateAtYard1111();

        tvdIn = TrainVisitDetails.loadByGkey(tvdtlsInGkey);
        EventManager eventMgr = (EventManager) Roastery.getBean("eventManager");
        EventType eventType = EventType.resolveIEventType(EventEnum.PHASE_RV); // Phase Arrived Event for Inbound Train
        Event event = eventMgr.getMostRecentEventByType(eventType, tvdIn);
        // The first stage repeats scenario 1 on the inbound train, with the railcar and slot of
        // this test.
        assertNotNull("PHASE_RV event should have got recorded while advancing train phase : ", event);


        //Execute Groovy
        executeGroovy(groovyCustomCodePhase, event, tvdIn);

        endHibernate();

        startHibernateAtYard1111();

        unit = Unit.hydrate(unitGkey);
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        // Flex string 15 must now equal "001-01B-POTACar7".
        assertTrue(bestCaseIn + " is not equal to "  + unit.getUnitFlexString15(), bestCaseIn.equals(unit.getUnitFlexString15()));
        assertNotNull(ufv.getUfvFlexDate01());

        // Closed before WORKING and the discharge, which run with no session open.
        endHibernate();

        //Advance Inbound train phase to Working.
        transitionTVPhase(tvdtlsInGkey, CarrierVisitPhaseEnum.WORKING);


        //Discharge the unit from inbound train.
        dischargeUnitFromRail(unit.getUnitId(), tvdtlsInGkey);

        startHibernateAtYard1111();

        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        assertNotNull(ufv);
        // As in scenario 2, the unit must be in S40_YARD before the deramp event is checked.
        assertTrue("Unit not discharged to yard.", UfvTransitStateEnum.S40_YARD.equals(ufv.getUfvTransitState()));

        //Get the UFV Derail event
        eventMgr = (EventManager) Roastery.getBean("eventManager");
        // The event variables from the phase-change stage are reused for the deramp event.
        eventType = EventType.resolveIEventType(EventEnum.UNIT_DERAMP); // UFV derail event
        event = eventMgr.getMostRecentEventByType(eventType, ufv.getUfvUnit());
        assertNotNull("UNIT_DERAMP event should have got recorded while deramping a unit from train : ", event);

        //Execute Groovy
        executeGroovy(groovyCustomCodeIn, event, ufv.getUfvUnit());

        endHibernate();

        startHibernateAtYard1111();

        unit = Unit.hydrate(unitGkey);
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        // As in scenario 2, flex string 14 must differ from bestCaseIn, and flex date 02 must be
        // set.
        assertTrue(bestCaseIn + " is not equal to "  + unit.getUnitFlexString14(), !bestCaseIn.equals(unit.getUnitFlexString14()));
        assertNotNull(ufv.getUfvFlexDate02());

        endHibernate();

        // The outbound train is moved to ARRIVED before the unit is routed and loaded onto it.
        transitionTVPhase(tvdtlsOutGkey, CarrierVisitPhaseEnum.ARRIVED);


        // The routing update runs in the test user context at yard 1111.
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        FieldChanges changes = new FieldChanges();
        // Sets the facility visit's intended outbound carrier to the gkey of the complex's generic
        // train visit, which was fetched during setup.
        changes.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, genTrain.getCvGkey());
        // The CRUD operation targets the UnitFacilityVisit entity with key ufvGkey and applies
        // these field changes.
        CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes, new Serializable[]{ufvGkey});
        request.addCrudOperation(crud);

        // Runs as the "invUpdateRouting" business request, and the response must be successful
        // before the load is attempted.
        BizResponse response1 = CrudDelegate.executeBizRequest(request, "invUpdateRouting");
        assertTrueResponseSuccess(response1);



        //Load unit to the outbound train visit
        response1 = loadUnitToTrainVisit(tvdtlsOutGkey, ctrId, railcarId, slot);

        // Loading onto the outbound visit with the same railcar id and slot must also succeed;
        // response1 is reused for it.
        assertTrueResponseSuccess(response1);


        startHibernateAtYard1111();

        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        assertNotNull(ufv);
        // After the load, the transit state must be S60_LOADED.
        assertTrue("Unit not loaded to vessel.", UfvTransitStateEnum.S60_LOADED.equals(ufv.getUfvTransitState()));

        //Get the UFV Ramp event
        eventMgr = (EventManager) Roastery.getBean("eventManager");
        eventType = EventType.resolveIEventType(EventEnum.UNIT_RAMP); // UFV ramp event
        // The UNIT_RAMP event is read from the unit, and the outbound plugin's executeOnRamp runs
        // against it.
        event = eventMgr.getMostRecentEventByType(eventType, ufv.getUfvUnit());
        assertNotNull("UNIT_RAMP event should have got recorded while ramping a unit to vessel : ", event);

        //Execute Groovy
        executeGroovy(groovyCustomCodeOut, event, ufv.getUfvUnit());

        endHibernate();

        startHibernateAtYard1111();

        unit = Unit.hydrate(unitGkey);
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        // Flex string 12 must equal bestCaseOut, "001-01B-POTACar7", and flex date 03 must be set.
        assertTrue(bestCaseOut + " is equal to "  + unit.getUnitFlexString12(), bestCaseOut.equals(unit.getUnitFlexString12()));
        assertNotNull(ufv.getUfvFlexDate03());

        endHibernate();
    }






    /**
     * Finds or creates the itinerary with the given id, passing null as the second argument, and
     * must be called inside an open session. It then adds calls at routing points 1 to 4 in order,
     * labelled "A", "B", "C" and "C". Routing point 2 is where the tests place their railcar
     * visits.
     */
    private CarrierItinerary getCarrierItinerary(String inId) {
        CarrierItinerary itin = CarrierItinerary.findOrCreateCarrierItinerary(inId, null);
        itin.addCarrierCall(getRoutingPoint1().getPointId(), "A");
        itin.addCarrierCall(getRoutingPoint2().getPointId(), "B");
        itin.addCarrierCall(getRoutingPoint3().getPointId(), "C");
        itin.addCarrierCall(getRoutingPoint4().getPointId(), "C");

        // The same itinerary object is passed to both the service and the train visit creation.
        return itin;
    }
}
