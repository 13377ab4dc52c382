package com.talbero.rail.business.entity;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.FacilityRelay;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.TrainDirectionEnum;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * RailRelaySaTestSuite
 */
public class RailRelaySaTestSuite extends BaseFullRailTestCase {

    /**
     * Used as the test name by the no-argument constructor.
     */
    private static final String MY_ID = "RailRelaySaTestSuite";


    /**
     * Instantiates a new Rail relay sa test suite.
     *
     * @param inS
     */
    public RailRelaySaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Instantiates a new Rail relay sa test suite.
     */
    public RailRelaySaTestSuite() {
        super(MY_ID);
    }


    /**
        * Set all the tests
     *
     * @return test
     */
    public static Test suite() {
        // JUnit collects each public test method of this class into the suite.
        return new TestSuite(RailRelaySaTestSuite.class);
    }

    @Override
    public void setUp() throws Exception {
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Rail relay scenario - Happy path.
     */
    public void testRailRelay()  {

        final String ctrId1 = "RRVU1234590";
        final String ctrId2 = "RRVU1239898";

        final String railvisitId11 = "RVisitId11";
        final String railvisitId12 = "RVisitId12";
        final String railvisitId21 = "RVisitId21";
        final String railvisitId22 = "RVisitId22";

        final String railcarId1 = "RCarId1";
        final String railcarId2 = "RCarId2";
        final String rcarTypeId = "RCARTYPE";
        final String railroad = "RAILOP1";


        //purge all to start with so we don't get stale references
        startHibernateAtCpx11();

        // Units and train visits are purged first, at complex scope, so later purges do not meet
        // stale references to them.
        purgeUnitsByEqId(ctrId1);

        purgeUnitsByEqId(ctrId2);

        purgeTrainVisit(railvisitId11);
        purgeTrainVisit(railvisitId12);
        purgeTrainVisit(railvisitId21);
        purgeTrainVisit(railvisitId22);

        endHibernate();

        startHibernateAtFcy111();

        // Railcar visits are purged in the scope of each facility, railcarId1 at FCY111 and
        // railcarId2 at FCY112.
        purgeRailcarVisits(railcarId1);

        endHibernate();

        startHibernateAtFcy112();

        purgeRailcarVisits(railcarId2);

        endHibernate();

        // Railcars are purged only after their visits, and outside the sessions opened by this
        // test.
        purgeRailcar(railcarId1);
        purgeRailcar(railcarId2);

        startHibernateAtCpx11();
        // The railcar type and railroad are deleted so createFlatCarType and findOrCreateRailroad
        // below start from nothing on every run.
        RailcarType rcarType = RailcarType.findRailcarType(rcarTypeId);
        if (rcarType != null) {
            _hibernateApi.delete(rcarType, true);
        }

        Railroad rRoad = Railroad.findRailroadById(railroad);
        if(rRoad != null) {
            _hibernateApi.delete(rRoad, true);
        }

        endHibernate();

        startHibernateAtCpx11();

        // Add a carrier itinerary and add its gkey to the train
        CarrierItinerary carrierItinerary = CarrierItinerary.findOrCreateCarrierItinerary("CItinerary", null);
        Serializable carrierItineraryGkey = carrierItinerary.getItinGkey();
        CarrierService carrierServices = CarrierService.findOrCreateCarrierService("CS01", "CarrierService", LocTypeEnum.TRAIN, carrierItinerary);
        Serializable carrierServiceGkey = carrierServices.getSrvcGkey();

        endHibernate();

        startHibernateAtFcy111();

        Railroad rRoad1 = Railroad.findOrCreateRailroad(railroad, "RAIL01");
        // The railroad is forced to ACTIVE in case a prior state was kept by findOrCreate.
        rRoad1.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
        // Each startHibernate/endHibernate pair is a separate session, so service and itinerary
        // are reloaded by gkey instead of reusing objects from the ended session.
        carrierServices = (CarrierService) _hibernateApi.load(CarrierService.class, carrierServiceGkey);
        carrierItinerary = (CarrierItinerary) _hibernateApi.load(CarrierItinerary.class, carrierItineraryGkey);

        RailcarType rcarType1 = RailcarType.createFlatCarType(rcarTypeId, new Long(2), Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
        // When the new flat car type has no platform set, platform 1 of that type is attached and
        // the type saved. Railcars created below then always have a platform.
        if(rcarType1.getRcartypPlatforms() == null) {
            RailcarTypePlatform rcarTypePlatform = RailcarTypePlatform.findRailcarTypePlatform(new Long(1), rcarType1);
            Set<RailcarTypePlatform> rcTypePlatSet = new HashSet<RailcarTypePlatform>();
            rcTypePlatSet.add(rcarTypePlatform);
            rcarType1.setRcartypPlatforms(rcTypePlatSet);
            _hibernateApi.saveOrUpdate(rcarType1);
        }

        // create a new Railcar
        Railcar.findOrCreateRailcar(railcarId1, rcarType1, rRoad1);
        TrainVisitDetails tvd1  = TrainVisitDetails.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), railvisitId11, rRoad1, carrierServices, carrierItinerary, TrainDirectionEnum.OUTBOUND);
        // Service and itinerary are also set on the visit by gkey. The assert below requires that
        // the visit's service equals the one loaded in this session.
        tvd1.setFieldValue(ArgoField.CVD_SERVICE, carrierServiceGkey);
        tvd1.setFieldValue(ArgoField.CVD_ITINERARY, carrierItineraryGkey);

        // Only gkeys cross into later sessions. Each train visit is reloaded from its gkey
        // whenever it is needed again.
        Long tvdtls11Gkey = tvd1.getCvdGkey();

        assertNotNull(tvdtls11Gkey);
        assertTrue(carrierServices.equals(tvd1.getCvdService()));

        Railcar.findOrCreateRailcar(railcarId2, rcarType1, rRoad1);
        TrainVisitDetails tvd12  = TrainVisitDetails.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), railvisitId12, rRoad1, carrierServices, carrierItinerary, TrainDirectionEnum.OUTBOUND);
        tvd12.setFieldValue(ArgoField.CVD_SERVICE, carrierServiceGkey);
        tvd12.setFieldValue(ArgoField.CVD_ITINERARY, carrierItineraryGkey);
        Long tvdtls12Gkey = tvd12.getCvdGkey();

        assertNotNull(tvdtls12Gkey);
        assertTrue(carrierServices.equals(tvd12.getCvdService()));

        endHibernate();

        startHibernateAtFcy112();

        // The railroad created in the FCY111 session is looked up again here, because FCY112 runs
        // in its own session.
        Railroad railRoad = Railroad.findRailroadById(railroad);

        carrierServices = (CarrierService) _hibernateApi.load(CarrierService.class, carrierServiceGkey);
        carrierItinerary =  (CarrierItinerary) _hibernateApi.load(CarrierItinerary.class, carrierItineraryGkey);

        // create the inbound trains at FCY2
        TrainVisitDetails tvd21  = TrainVisitDetails.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), railvisitId21, railRoad, carrierServices, carrierItinerary, TrainDirectionEnum.INBOUND);

        tvd21.setFieldValue(ArgoField.CVD_SERVICE, carrierServiceGkey);
        tvd21.setFieldValue(ArgoField.CVD_ITINERARY, carrierItineraryGkey);
        Long tvdtls21Gkey = tvd21.getCvdGkey();

        assertNotNull(tvdtls21Gkey);
        assertTrue(carrierServices.equals(tvd21.getCvdService()));

        TrainVisitDetails tvd22  = TrainVisitDetails.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), railvisitId22, railRoad, carrierServices, carrierItinerary, TrainDirectionEnum.INBOUND);
        tvd22.setFieldValue(ArgoField.CVD_SERVICE, carrierServiceGkey);
        tvd22.setFieldValue(ArgoField.CVD_ITINERARY, carrierItineraryGkey);
        Long tvdtls22Gkey = tvd22.getCvdGkey();

        assertNotNull(tvdtls22Gkey);
        assertTrue(carrierServices.equals(tvd22.getCvdService()));

        endHibernate();

        startHibernateAtCpx11();
        // Take the two facilities from the setup and make them relay each other.

        Facility fcy1 = getFcy111();
        Facility fcy2 = getFcy112();


        // The relay is created at complex scope, since it spans both facilities of cpx11.
        validateFcyAndCreateFcyRelay(fcy1, fcy2) ;

        endHibernate();

        // Start the chain - mark the inbound trains at FCY2 as INBOUND, then set the outbound train's
        // next-fcy as FCY2 and its phase as WORKING, and after that load the units onto the outbound train.
        startHibernateAtFcy112();
        TrainVisitDetails tvd211 = TrainVisitDetails.loadByGkey(tvdtls21Gkey);
        CarrierVisit train21 = tvd211.getCvdCv();
        assertNotNull(train21);
        // Mark the train-phase to be Inbound at FCY2
        train21.setFieldValue(ArgoField.CV_VISIT_PHASE, CarrierVisitPhaseEnum.INBOUND);

        TrainVisitDetails tvd221 = TrainVisitDetails.loadByGkey(tvdtls22Gkey);
        CarrierVisit train22 = tvd221.getCvdCv();
        assertNotNull(train22);
        // Mark the train-phase to be Inbound at FCY2
        train22.setFieldValue(ArgoField.CV_VISIT_PHASE, CarrierVisitPhaseEnum.INBOUND);


        endHibernate();

        startHibernateAtFcy111();

        TrainVisitDetails tvd11 = TrainVisitDetails.loadByGkey(tvdtls11Gkey);
        CarrierVisit train11 = tvd11.getCvdCv();
        assertNotNull(train11);
        // Mark the train's next-fcy to be FCY2
        train11.setFieldValue(ArgoField.CV_NEXT_FACILITY, fcy2.getFcyGkey());
        // Mark the train-phase to be Working
        train11.setFieldValue(ArgoField.CV_VISIT_PHASE, CarrierVisitPhaseEnum.WORKING);

        endHibernate();

        // Create a unit in the yard, routed to the outbound train

         MessageCollector msgs = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                Equipment ctr1 = findOrCreateTestCtr(ctrId1, "2200");

                // yard visit at position A12.4
                UnitFacilityVisit ufv = createInYardUfv(ctr1, "A12.4");

                Assert.assertNotNull(ufv);

                Unit unit = ufv.getUfvUnit();
                Routing routing = unit.getUnitRouting();

                TrainVisitDetails tvd = TrainVisitDetails.loadByGkey(tvdtls11Gkey);
                CarrierVisit train = tvd.getCvdCv();
                // assign the container to train.
                routing.setRtgDeclaredCv(train);
                unit.updateUnitRouting(routing);
                unit.updateCategory(UnitCategoryEnum.EXPORT);
                // The unit is declared for the train in its routing and as the visit's outbound
                // carrier, so the load request below accepts it for this train.
                ufv.updateObCv(train);
            }
        });

        // Any error from the yard transaction fails the test, with the collected messages as the
        // failure text.
        assertFalse(msgs.toString(), msgs.hasError());

        // Load the units to the Outbound train.

        // Assign "RCarId1" for ctr1, and "RCarId2" for ctr2
        loadToOBTrainVisit(tvd11, ctrId1, new Long(1), "16", railcarId1);

        // OB_Train needs to be in Working phase for the above loading not to fail

        startHibernateAtYard1111();
        //Restart session and reload the units before matching for link updates as they are mostly lazy or the session could have closed.
        UnitFacilityVisit ufv = reloadUfvById(ctrId1);
        assertNotNull(ufv);

        Serializable ufv1Gkey = ufv.getUfvGkey();

        // Before departure, the unit must be loaded and still at FCY1; the relay has not yet
        // touched it.
        assertEquals(UfvTransitStateEnum.S60_LOADED, ufv.getUfvTransitState());
        assertEquals(fcy1, ufv.getUfvFacility());

        endHibernate();

        // Now mark the train as DEPARTED.
        // ---- > --TRANSITION THE PHASE FROM WORKING TO DEPARTED ! ------ > -- >
        try {
            transitionTVPhase(tvdtls11Gkey, CarrierVisitPhaseEnum.DEPARTED, tvdtls21Gkey); // inTvdetails, inTargetPhase, fcy2train
        }
        catch (Exception e) {
            failOnException("Exception transitioning the visit phase of the outbound train to departed.", e);

        }

        // Give the relay processing some time before everything comes back in sync.
        sleep(2);

        startHibernateAtYard1111();

        tvd11 = TrainVisitDetails.loadByGkey(tvdtls11Gkey);
        train11 = tvd11.getCvdCv();

        assertNotNull(train11);

        assertEquals(CarrierVisitPhaseEnum.DEPARTED, train11.getCvVisitPhase());

        // The FCY1 visit is read again by its gkey in a fresh session. It must remain at FCY1 and
        // only move to S70_DEPARTED; the relay creates a separate visit at FCY2.
        UnitFacilityVisit ufvOfFcy1 = UnitFacilityVisit.hydrate(ufv1Gkey);
        assertEquals(fcy1, ufvOfFcy1.getUfvFacility());
        assertEquals(UfvTransitStateEnum.S70_DEPARTED, ufvOfFcy1.getUfvTransitState());

        endHibernate();

        startHibernateAtFcy112();

        // The unit is searched for at complex level because after the relay its active visit
        // belongs to FCY2, not the facility where it was loaded.
        final Complex complex = getFcy112().getFcyComplex();

        final UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        Equipment ctr1 = Equipment.findEquipment(ctrId1);
        Unit unit = unitFinder.findActiveUnit(complex, ctr1);

        assertNotNull(unit);
        // After the relay, the unit's active visit is expected to be the new one at FCY2 in
        // S20_INBOUND, while the FCY1 visit stays DEPARTED.
        UnitFacilityVisit ufvOfFcy2 = unit.getUnitActiveUfvNowActive();
        assertNotNull(ufvOfFcy2);
        assertEquals(fcy2, ufvOfFcy2.getUfvFacility());
        assertEquals(UfvTransitStateEnum.S20_INBOUND, ufvOfFcy2.getUfvTransitState());

        final TrainVisitDetails tvd2 = TrainVisitDetails.loadByGkey(tvdtls21Gkey);
        RailManager rm = (RailManager) Roastery.getBean("railManager");
        //find the inbound railcar visit for this unit.
        RailcarVisit rcv = rm.findActiveRailcarVisit(getFcy112(), railcarId1);
        // The relayed railcar visit must be attached to inbound train 21 at FCY2, not only exist
        // as an active visit for the railcar there.
        Collection rcvCollection = RailcarVisit.findRailcarsOnTrain(tvd2);
        assertTrue(rcvCollection.contains(rcv));



        endHibernate();

        // Done, this is the happy path.
        // Now relay a second outbound train into the same inbound train at FCY2,
        // which already has the needed phase.




        funnelAnotherOutboundTrainToNextFcyInboundTrain(tvdtls12Gkey, ctrId2, railcarId2,tvdtls21Gkey) ;




    }

    /**
     * An inbound unit on a railcar is marked TRANSFER, the train is set to ARRIVED, and the unit
     * is discharged from the railcar. Afterwards the active unit is expected to have no dray
     * status.
     */
    public void testDrayStatusForRailRelay() {
        final String tvId = "PAVTRN";
        final String rrId = "PAVRR";
        final String cServiceId = "PAVSERVICE";

        final String eqId = "PAVU7736552";
        final String railCarId = "PRAILCAR";
        final String railCarType = "RCTYPE01";

        Long tvGkey = null;
        Unit unit = null;

        startHibernateAtYard1111();
        purgeUnitsByEqId(eqId);
        purgeTrainVisit(tvId);
        purgeRailcarType(railCarType);
        purgeRailcar(railCarId);

        endHibernate();

        startHibernateAtYard1111();

        // The equipment type and line operator must exist before findOrCreateTestCtr refers to
        // them.
        EquipType.findOrCreateEquipType("2200");
        LineOperator.findOrCreateLineOperator("APL");

        Equipment eq = findOrCreateTestCtr(eqId, "2200", "APL");

        // create a train
        Railroad rr = Railroad.findOrCreateRailroad(rrId, "PAVRR");

        //create an itinerary
        //Routing points and linkage using model API
        CarrierItinerary itin = CarrierItinerary.findOrCreateCarrierItinerary(cServiceId, null);
        // The itinerary gets its calls before the service is created on it, so the service's
        // itinerary already has routing points.
        itin.addCarrierCall(getRoutingPoint1().getPointId(), "A", new String[0]);
        itin.addCarrierCall(getRoutingPoint2().getPointId(), "B", new String[0]);
        itin.addCarrierCall(getRoutingPoint3().getPointId(), "C", new String[0]);
        itin.addCarrierCall(getRoutingPoint4().getPointId(), "C", new String[0]);
        CarrierService service = CarrierService.findOrCreateCarrierService(cServiceId, cServiceId, LocTypeEnum.TRAIN, itin);

        TrainVisitDetails tvd  = TrainVisitDetails.findOrCreateTrainVisit(getFcy111(), tvId, rr, service, itin, TrainDirectionEnum.INBOUND);
        tvGkey = tvd.getCvdGkey();



        RailcarType rcarType = RailcarType.createFlatCarType(railCarType, new Long(2), Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
        if(rcarType.getRcartypPlatforms() == null) {
            RailcarTypePlatform rcarTypePlatform = RailcarTypePlatform.findRailcarTypePlatform(new Long(1), rcarType);
            Set<RailcarTypePlatform> rcTypePlatSet = new HashSet<RailcarTypePlatform>();
            rcTypePlatSet.add(rcarTypePlatform);
            rcarType.setRcartypPlatforms(rcTypePlatSet);
            _hibernateApi.saveOrUpdate(rcarType);
        }

        Railcar rCar = Railcar.findOrCreateRailcar(railCarId, rcarType, rr);
        RailManager railMgr = (RailManager) Roastery.getBean("railManager");
        // The railcar visit is placed at routing point 1, the first call of the itinerary above.
        RailcarVisit rcarVisit = railMgr.findOrCreateActiveRailcarVisit(tvd, null, rCar, getRoutingPoint1(), null, null, null);
        endHibernate();

        //create an inbound unit on the railcar.
        // Now mark the train as Arrived.
        // ---- > --TRANSITION THE PHASE FROM NOWORK TO ARRIVED ! ------ > -- >
        try {
            startHibernateAtYard1111();
            TrainVisitDetails tvd1 = TrainVisitDetails.loadByGkey(tvGkey);
            CarrierVisit train = tvd1.getCvdCv();
            assertNotNull(train);

            UnitFacilityVisit ufv = createUfvOnRailcar(eqId, "2200", tvd, rcarVisit, "1", "RailRelaySaTestSuite");
            unit = ufv.getUfvUnit();
            if(unit != null) {
                unit.updateDrayStatus(DrayStatusEnum.TRANSFER);
            }

            // Mark the train-phase to be Arrived
            train.setFieldValue(ArgoField.CV_VISIT_PHASE, CarrierVisitPhaseEnum.ARRIVED);

            endHibernate();
        }
        catch (Exception e) {
            failOnException("Exception transitioning the visit phase of the Inbound Train to arrived.", e);

        }

        startHibernateAtYard1111();
        //discharge the  unit from the inbound train. we can use inventoryRK
        // for this but discharging it from TrainVisitDetails
        try {
            TrainVisitDetails tv = TrainVisitDetails.hydrate(tvGkey);
            RailManager rMgr = (RailManager) Roastery.getBean("railManager");
            // The unit is discharged by its id from the reloaded train visit, in a session
            // separate from the one that created it.
            rMgr.dischargeUnitFromRailcar(unit.getUnitId(), tv, null) ;
        } catch (Exception e) {
            failOnException("Exception while discharging the unit from the train", e);
        }
        endHibernate();

        //check if the unit draystatus is blank
        startHibernateAtYard1111();
        //Restart session and reload the units before matching for link updates as they are mostly lazy or the session could have closed.
        final UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        // The unit is found fresh in a new session; the earlier instance belongs to a closed
        // session.
        unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
        assertNotNull(unit);
        // After discharge, the TRANSFER status set before arrival is expected to have been
        // cleared.
        assertNull(unit.getUnitDrayStatus());
        endHibernate();

    }

    // ## --  PRIVATE FUNCTIONS

    private void funnelAnotherOutboundTrainToNextFcyInboundTrain(final Long inTvd12Gkey,
                                                                  String inCtrId2,
                                                                  String inRailcarId2,
                                                                  Long inTvd21Gkey) {

        startHibernateAtFcy111();

        TrainVisitDetails tvd12 = TrainVisitDetails.loadByGkey(inTvd12Gkey);
        CarrierVisit train12 = tvd12.getCvdCv();
        assertNotNull(train12);
        // Mark the train's next-fcy to be FCY2
        train12.setFieldValue(ArgoField.CV_NEXT_FACILITY, getFcy112().getFcyGkey());
        // Mark the train-phase to be Working
        train12.setFieldValue(ArgoField.CV_VISIT_PHASE, CarrierVisitPhaseEnum.WORKING);

        endHibernate();

        // Create a unit in the yard, routed to the outbound train

        MessageCollector msgs = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                Equipment ctr2 = findOrCreateTestCtr(inCtrId2, "2200");
                // yard visit at position A12.5
                UnitFacilityVisit ufv = createInYardUfv(ctr2, "A12.5");

                Assert.assertNotNull(ufv);

                Unit unit = ufv.getUfvUnit();
                Routing routing = unit.getUnitRouting();

                TrainVisitDetails tvd = TrainVisitDetails.loadByGkey(inTvd12Gkey);
                CarrierVisit train = tvd.getCvdCv();
                // assign the container to train.
                routing.setRtgDeclaredCv(train);
                unit.updateUnitRouting(routing);
                unit.updateCategory(UnitCategoryEnum.EXPORT);
                ufv.updateObCv(train);
            }
        });

        assertFalse(msgs.toString(), msgs.hasError());

        // Load the units to the Outbound train.

        // Assign "RCarId2" for ctr2
        loadToOBTrainVisit(tvd12, inCtrId2, new Long(1), "16", inRailcarId2);

        // OB_Train needs to be in Working phase for the above loading not to fail

        startHibernateAtYard1111();
        //Restart session and reload the units before matching for link updates as they are mostly lazy or the session could have closed.
        UnitFacilityVisit ufv = reloadUfvById(inCtrId2);
        assertNotNull(ufv);

        Serializable ufv2Gkey = ufv.getUfvGkey();

        assertEquals(UfvTransitStateEnum.S60_LOADED, ufv.getUfvTransitState());
        assertEquals(getFcy111(), ufv.getUfvFacility());

        endHibernate();

        // Now mark the train as DEPARTED.
        // ---- > --TRANSITION THE PHASE FROM WORKING TO DEPARTED ! ------ > -- >
        try {
            transitionTVPhase(inTvd12Gkey, CarrierVisitPhaseEnum.DEPARTED, inTvd21Gkey); // inTvdetails, inTargetPhase, fcy2train
        }
        catch (Exception e) {
            failOnException("Exception transitioning the visit phase of the outbound train to departed.", e);

        }

        // Give the relay processing some time before everything comes back in sync.
        sleep(2);

        startHibernateAtYard1111();

        tvd12 = TrainVisitDetails.loadByGkey(inTvd12Gkey);
        train12 = tvd12.getCvdCv();

        assertNotNull(train12);

        assertEquals(CarrierVisitPhaseEnum.DEPARTED, train12.getCvVisitPhase());

        UnitFacilityVisit ufvOfFcy1 = UnitFacilityVisit.hydrate(ufv2Gkey);
        assertEquals(getFcy111(), ufvOfFcy1.getUfvFacility());
        assertEquals(UfvTransitStateEnum.S70_DEPARTED, ufvOfFcy1.getUfvTransitState());

        endHibernate();

        startHibernateAtFcy112();

        final Complex complex = getFcy112().getFcyComplex();

        Equipment ctr2 = Equipment.findEquipment(inCtrId2);
        final UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");

        Unit unit = unitFinder.findActiveUnit(complex, ctr2);

        assertNotNull(unit);
        UnitFacilityVisit ufvOfFcy2 = unit.getUnitActiveUfvNowActive();
        assertNotNull(ufvOfFcy2);
        assertEquals(getFcy112(), ufvOfFcy2.getUfvFacility());
        assertEquals(UfvTransitStateEnum.S20_INBOUND, ufvOfFcy2.getUfvTransitState());

        final TrainVisitDetails tvd2 = TrainVisitDetails.loadByGkey(inTvd21Gkey);
        RailManager rm = (RailManager) Roastery.getBean("railManager");
        //find the inbound railcar visit for this unit.
        RailcarVisit rcv = rm.findActiveRailcarVisit(getFcy112(), inRailcarId2);
        Collection rcvCollection = RailcarVisit.findRailcarsOnTrain(tvd2);
        assertTrue(rcvCollection.contains(rcv));

        endHibernate();

    }

    /**
     * Instead of loading the unit onto a rail car, the unit is rectified onto the outbound train
     * with the position slot "RAILOUT", and then relayed to the next facility.
     */


    public void testRailRelayWithPosSlotForCtrAsRAILOUT() {

        final String ctrId = "MAHU1434590";

        final String obTrainVisit = "ObTrain111";
        final String ibTrainVisit = "IbTrain112";
        final String slotFromSPARCS = "RAILOUT";


        //purge all to start with so we don't get stale references
        startHibernateAtCpx11();
        purgeUnitsByEqId(ctrId);
        purgeTrainVisit(obTrainVisit);
        purgeTrainVisit(ibTrainVisit);
        endHibernate();

        final Long obTrainGkey = createOutboundTrainVisit(obTrainVisit);

        assertNotNull(obTrainGkey);

        final Long ibTrainGkey = createIbTrainVisitForFcy112(ibTrainVisit);

        assertNotNull(ibTrainGkey);


        startHibernateAtCpx11();

        Facility fcy1 = getFcy111();
        Facility fcy2 = getFcy112();


        validateFcyAndCreateFcyRelay(fcy1, fcy2) ;

        endHibernate();

        // Start the chain - mark the inbound train at FCY2 as INBOUND, then set the outbound train's
        // next-fcy as FCY2 and its phase as WORKING.
        startHibernateAtFcy112();
        TrainVisitDetails ibTrain = TrainVisitDetails.loadByGkey(ibTrainGkey);
        CarrierVisit train2 = ibTrain.getCvdCv();
        assertNotNull(train2);
        // Mark the train-phase to be Inbound at FCY2
        train2.setFieldValue(ArgoField.CV_VISIT_PHASE, CarrierVisitPhaseEnum.INBOUND);
        endHibernate();

        startHibernateAtFcy111();

        TrainVisitDetails obTrain = TrainVisitDetails.loadByGkey(obTrainGkey);
        CarrierVisit train11 = obTrain.getCvdCv();
        assertNotNull(train11);
        // Mark the train's next-fcy to be FCY2
        train11.setFieldValue(ArgoField.CV_NEXT_FACILITY, fcy2.getFcyGkey());
        // Mark the train-phase to be Working
        train11.setFieldValue(ArgoField.CV_VISIT_PHASE, CarrierVisitPhaseEnum.WORKING);

        endHibernate();

        // Create a unit in the yard, routed to the outbound train
        MessageCollector msgs = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                Equipment ctr = findOrCreateTestCtr(ctrId, "2200");

                // yard visit at position B12.4
                UnitFacilityVisit ufv = createInYardUfv(ctr, "B12.4");

                Assert.assertNotNull(ufv);

                Unit unit = ufv.getUfvUnit();
                Routing routing = unit.getUnitRouting();

                TrainVisitDetails tvd = TrainVisitDetails.loadByGkey(obTrainGkey);
                CarrierVisit train = tvd.getCvdCv();
                // assign the container to train.
                routing.setRtgDeclaredCv(train);
                unit.updateUnitRouting(routing);
                unit.updateCategory(UnitCategoryEnum.EXPORT);
                ufv.updateObCv(train);
            }
        });

        assertFalse(msgs.toString(), msgs.hasError());

        // Load the unit using "rectify" with POS SLOT assigned as "RAILOUT"


        startHibernateAtYard1111();
        //Restart session and reload the units before matching for link updates as they are mostly lazy or the session could have closed.
        UnitFacilityVisit ufv = reloadUfvById(ctrId);
        assertNotNull(ufv);

        Serializable ufvGkey = ufv.getUfvGkey();


        TrainVisitDetails obTrain1 = TrainVisitDetails.loadByGkey(obTrainGkey);
        CarrierVisit obCv = obTrain1.getCvdCv();
        // Rectify sets the transit state and a position on the outbound train in one step, in
        // place of the load request used by the other tests.
        RectifyParms parms = new RectifyParms();

        parms.setUfvTransitState(UfvTransitStateEnum.S60_LOADED);
        LocPosition pos = LocPosition.createLocPosition(obCv, slotFromSPARCS, null);
        parms.setPosition(pos);
        try {
            ufv.rectify(parms);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();

        startHibernateAtYard1111();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);

        // After rectify, the unit must read as loaded and still at FCY1 in a new session before
        // the train departs.
        assertEquals(UfvTransitStateEnum.S60_LOADED, ufv.getUfvTransitState());
        assertEquals(fcy1, ufv.getUfvFacility());

        endHibernate();

        // Now mark the train as DEPARTED.
        // ---- > --TRANSITION THE PHASE FROM WORKING TO DEPARTED ! ------ > -- >
        try {
            transitionTVPhase(obTrainGkey, CarrierVisitPhaseEnum.DEPARTED, ibTrainGkey); // inTvdetails, inTargetPhase, fcy2train
        }
        catch (Exception e) {
            failOnException("Exception transitioning the visit phase of the outbound train to departed.", e);

        }

        // Give the relay processing some time before everything comes back in sync.
        sleep(2);

        startHibernateAtYard1111();

        obTrain1 = TrainVisitDetails.loadByGkey(obTrainGkey);
        obCv = obTrain1.getCvdCv();

        assertNotNull(obCv);

        assertEquals(CarrierVisitPhaseEnum.DEPARTED, obCv.getCvVisitPhase());

        UnitFacilityVisit ufvOfFcy1 = UnitFacilityVisit.hydrate(ufvGkey);
        assertEquals(fcy1, ufvOfFcy1.getUfvFacility());
        assertEquals(UfvTransitStateEnum.S70_DEPARTED, ufvOfFcy1.getUfvTransitState());

        endHibernate();

        startHibernateAtFcy112();

        final Complex complex = getFcy112().getFcyComplex();

        final UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        Equipment ctr = Equipment.findEquipment(ctrId);
        Unit unit = unitFinder.findActiveUnit(complex, ctr);

        assertNotNull(unit);
        UnitFacilityVisit ufvOfFcy2 = unit.getUnitActiveUfvNowActive();
        assertNotNull(ufvOfFcy2);
        assertEquals(fcy2, ufvOfFcy2.getUfvFacility());
        assertEquals(UfvTransitStateEnum.S20_INBOUND, ufvOfFcy2.getUfvTransitState());

        endHibernate();
    }
    /**
     * The Corrective Loop Trigger
     *
     */

    public void testIBCarrierAndPostionUpdateForTransferToRelayFacility() {

        final String ctrId = "SPLU1234590";
        final String obRailvisitIdFcy1 = "ObTrainVisitFcy1";
        final String ibRailvisitIdFcy1 = "IbTrainVisitFcy1";
        final String ibRailvisitIdFcy2 = "IbTrainVisitFcy2";
        final String obVesselVisitIdFcy2 = "VVisitFcy2";
        final String lineId = "SPL";
        // The CrudOperation calls take target gkeys as an array, so this one-element array holds
        // the unit visit's gkey. It is filled only after the rectify into the yard, and is then
        // reused for both routing updates and both reloads.
        final Serializable ufvGkey[] = new Serializable[1];

        startHibernateAtCpx11();
        purgeUnitsByEqId(ctrId);
        endHibernate();

        startHibernateAtCpx11();

        // Add a carrier itinerary and add its gkey to the train
        CarrierItinerary carrierItinerary = CarrierItinerary.findOrCreateCarrierItinerary("CItinerary", null);
        Serializable carrierItineraryGkey = carrierItinerary.getItinGkey();
        CarrierService carrierServices = CarrierService.findOrCreateCarrierService("CS01", "CarrierService", LocTypeEnum.TRAIN, carrierItinerary);
        Serializable carrierServiceGkey = carrierServices.getSrvcGkey();

        endHibernate();

        ArgoRailManager argoRailManager  = (ArgoRailManager) Roastery.getBean("argoRailManager");

        startHibernateAtFcy111();
        // create an outbound train visit for FCY1111 with nextfacility as FCY1112
        CarrierVisit obTrainVisit = CarrierVisit.findOrCreateTrainVisit(getFcy111(), obRailvisitIdFcy1);
        CarrierVisit outTrain =argoRailManager.createOrUpdateTrainVisitDetails(getFcy111(), obTrainVisit, ArgoUtils.timeNow());
        assertNotNull(outTrain);

        // The outbound train needs FCY2 as its next facility and must be WORKING, the same setup
        // the relay tests use before loading.
        outTrain.setCvNextFacility(getFcy112());
        outTrain.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
        _hibernateApi.saveOrUpdate(outTrain);

        // Add the carrier service details
        outTrain.getCvCvd().setFieldValue(ArgoField.CVD_SERVICE, carrierServiceGkey);
        outTrain.getCvCvd().setFieldValue(ArgoField.CVD_ITINERARY, carrierItineraryGkey);

        // Both trains get the same calls, so their itineraries cover the same routing points.
        outTrain.getCvCvd().getCvdItinerary().addCarrierCall("OAK", "1", "M", new String[] {"LYT"});
        outTrain.getCvCvd().getCvdItinerary().addCarrierCall("LYT", "2", "N", new String[] {"OAK"});

        final Long obTvFcy1Gkey = outTrain.getCvGkey();
        endHibernate();

        startHibernateAtFcy112();
        // create an inbound train visit for FCY1112
        CarrierVisit ibTrainVisit = CarrierVisit.findOrCreateTrainVisit(getFcy112(), ibRailvisitIdFcy2);
        CarrierVisit inTrain =argoRailManager.createOrUpdateTrainVisitDetails(getFcy112(), ibTrainVisit, ArgoUtils.timeNow());
        assertNotNull(inTrain);

        inTrain.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        _hibernateApi.saveOrUpdate(inTrain);

        // Add the carrier service details
        inTrain.getCvCvd().setFieldValue(ArgoField.CVD_SERVICE, carrierServiceGkey);
        inTrain.getCvCvd().setFieldValue(ArgoField.CVD_ITINERARY, carrierItineraryGkey);

        inTrain.getCvCvd().getCvdItinerary().addCarrierCall("OAK", "1", "M", new String[] {"LYT"});
        inTrain.getCvCvd().getCvdItinerary().addCarrierCall("LYT", "2", "N", new String[] {"OAK"});

        final Long ibTvFcy2Gkey = inTrain.getCvGkey();
        endHibernate();

        startHibernateAtFcy112();

        getFcy112().getFcyRoutingPoint();

        // Update Lookups
        final CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(getFcy112(), obVesselVisitIdFcy2);
        final Long obVvFcy2Gkey = vesselVisit.getCvGkey();

        LineOperator.findOrCreateLineOperator(lineId);
        getFcy112().getFcyRoutingPoint();

        final RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LAX", "USLAX");
        EquipType.findOrCreateEquipType("2000");


        endHibernate();

        startHibernateAtFcy111();
        Unit ctrUnit = null;
        Equipment ctr = findOrCreateTestCtr(ctrId, "2000", lineId);

        // create an inbound train visit for the unit
        final CarrierVisit someTrain = CarrierVisit.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), "TRAIN007");

        try {
            ctrUnit = findOrCreateIncomingRoadUnit(someTrain, ctr);

            assertNotNull(ctrUnit);
            final LocPosition trainPosition = LocPosition.createTrainPosition(someTrain, "1", null, null);

            // The arrival train is set to ARRIVED before the unit is received from a train
            // position on it.
            someTrain.setCvVisitPhase(CarrierVisitPhaseEnum.ARRIVED);

            ctrUnit.receiveIntoFacility(ContextHelper.getThreadFacility(), trainPosition);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        assertNotNull(ctrUnit);
        // Mark the unit as an export.
        ctrUnit.setFieldValue(UnitField.UNIT_CATEGORY, UnitCategoryEnum.EXPORT);
        UnitFacilityVisit ufv = ctrUnit.getUnitActiveUfvNowActive();
        assertNotNull(ufv);
        try {
            // Rectify the ufv into the yard
            RectifyParms parms = new RectifyParms();
            // The visit is rectified into the yard so that its routing can be updated as a yard
            // unit below.
            parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
            assertNotNull(ufv);

            ufv.rectify(parms);

        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        assertEquals(UfvTransitStateEnum.S40_YARD, ufv.getUfvTransitState());

        ufvGkey[0] = ufv.getUfvGkey();

        endHibernate();

        // Route the unit to the vessel visit at FCY2 as transfer
        BizRequest rtgUpdateRequest = new BizRequest(getTestUserContextAtFcy111());
        FieldChanges rtgChanges = new FieldChanges();
        // Intended and declared outbound carriers are set to the FCY2 vessel visit, with TRANSFER
        // dray status and TRAIN007 as the actual inbound carrier.
        rtgChanges.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, obVvFcy2Gkey);
        rtgChanges.setFieldChange(UnitField.UFV_DECLARED_OB_CV, obVvFcy2Gkey);
        rtgChanges.setFieldChange(UnitField.UFV_ACTUAL_IB_CV, someTrain.getCvGkey());
        rtgChanges.setFieldChange(UnitField.UFV_POD, pod);
        rtgChanges.setFieldChange(UnitField.UFV_DRAY_STATUS, DrayStatusEnum.TRANSFER);

        CrudOperation crudOpr = new CrudOperation(null, 2, UnitFacilityVisit.class.getSimpleName(),
                rtgChanges, ufvGkey);
        rtgUpdateRequest.addCrudOperation(crudOpr);
        BizResponse rtgResponse = CrudDelegate.executeBizRequest(rtgUpdateRequest, "invUpdateRouting");
        assertTrueResponseSuccess(rtgResponse);

        // Check that the vessel visit is set as the actual outbound carrier
        startHibernateAtFcy111();
        ufv = reloadUfv(ufvGkey[0]);
        assertNotNull(ufv);
        // Only intended and declared outbound carriers were sent, yet the actual outbound carrier
        // is expected to follow them to the vessel visit.
        assertEquals("", vesselVisit, ufv.getUfvActualObCv());
        endHibernate();

        // Reset the outbound carrier to the outbound train at FCY1
        BizRequest rtgUpdateRequest1 = new BizRequest(getTestUserContextAtFcy111());

        rtgChanges = new FieldChanges();
        // Only the intended outbound carrier is changed this time, and the actual outbound carrier
        // is expected to follow it to the FCY1 outbound train.
        rtgChanges.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, obTvFcy1Gkey);

        crudOpr = new CrudOperation(null, 2, UnitFacilityVisit.class.getSimpleName(),
                rtgChanges, ufvGkey);
        rtgUpdateRequest1.addCrudOperation(crudOpr);
        rtgResponse = CrudDelegate.executeBizRequest(rtgUpdateRequest1, "invUpdateRouting");
        assertTrueResponseSuccess(rtgResponse);

        startHibernateAtFcy111();
        UnitFacilityVisit activeUfv = reloadUfv(ufvGkey[0]);
        assertNotNull(activeUfv);

        assertEquals("", outTrain, activeUfv.getUfvActualObCv());

        // Advise the unit to FCY2 on the inbound train
        LocPosition pos = LocPosition.createTrainPosition(ibTrainVisit, null, null, null);

        Unit unit = activeUfv.getUfvUnit();

        try {
            unit.adviseToFacility(getFcy112(), pos, vesselVisit);
        } catch (BizViolation bv) {
            failOnException("failed to Created advised UFV", bv);
        }

        assertNotNull(unit);
        assertEquals("", vesselVisit, unit.getUnitRouting().getRtgDeclaredCv());

        endHibernate();

        startHibernateAtFcy112();

        CarrierVisit ibTrain = (CarrierVisit)_hibernateApi.load(CarrierVisit.class, ibTvFcy2Gkey);

        try {
            RailManager railManager = (RailManager)Roastery.getBean("railManager");
            // Despite its name, this holds the detail gkey of the FCY2 inbound train.
            Long obVisitGkey = ibTrain.getCvCvd().getCvdGkey();
            TrainVisitDetails visitDetails = (TrainVisitDetails) _hibernateApi.load(TrainVisitDetails.class, obVisitGkey);

            railManager.correctIbTrainForUnit(visitDetails, unit, pos);
        } catch (BizViolation bv) {
            failOnException("failed to assign position", bv);
        }

        endHibernate();

        startHibernateAtCpx11();
        final Set<UnitFacilityVisit> ufvSet =  unit.getUnitUfvSet();

        // Only ACTIVE and ADVISED visits are checked; a visit in any other state passes through
        // the loop unchecked.
        for (UnitFacilityVisit unitUfv : ufvSet) {
            if (UnitVisitStateEnum.ACTIVE.equals(unitUfv.getUfvVisitState())) {
                assertEquals("UFV at first facility having the same inbound visit", someTrain , unitUfv.getUfvActualIbCv() );
                final LocPosition position = unitUfv.getUfvLastKnownPosition();
                assertTrue("Active UFV's location type should be YARD", LocTypeEnum.YARD.equals(position.getPosLocType()));
            } else if (UnitVisitStateEnum.ADVISED.equals(unitUfv.getUfvVisitState())) {
                assertEquals("UFV at first facility having the same inbound visit", ibTrain , unitUfv.getUfvActualIbCv() );
                final LocPosition position = unitUfv.getUfvLastKnownPosition();
                assertTrue("Advised UFV's location type should be TRAIN", LocTypeEnum.TRAIN.equals(position.getPosLocType()));
            }
        }

        endHibernate();
    }

    /**
     * loads a container onto rail-UNIT API. This method is a simple BizRequest with CRUD.
     *
     * @param inTv
     * @param inDigits
     * @param inSeq
     * @param inStowPos
     * @param inRailCarId
     */

    private void loadToOBTrainVisit(TrainVisitDetails inTv,
                                    String inDigits,
                                    Long inSeq,
                                    String inStowPos,
                                    String inRailCarId) {


        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RailBizMetafield.UNIT_LOAD_RAIL, inTv.getCvdGkey());
        // The container id is passed as the unit digits. The load request identifies the unit only
        // by these digits and the train visit gkey.
        fields.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, inDigits);
        fields.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR_SEQ, inSeq );
        fields.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR, inRailCarId);
        fields.setFieldChange(InventoryBizMetafield.UNIT_STOW_POS, inStowPos);

        UserContext userContext = getTestUserContextAtFcy111();
        BizRequest req = new BizRequest(userContext);
        // No entity gkey is given, so the request is keyed only by the field changes above.
        CrudOperation crud = new CrudOperation(null, 1, TrainVisitDetails.class.getSimpleName(), fields, null);
        req.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(req, "ralLoadToRail");
        // Only SEVERE messages fail the load. Warnings and info messages in the response are
        // tolerated, and the whole response is printed in the failure text.
        assertEquals("loadToOBTrainVisit failed \n " + response, 0, response.getMessageCount(MessageLevel.SEVERE));
    }

    /**
     * The relay pair is created in both directions with findOrCreate, so repeated runs reuse the
     * existing relays instead of adding duplicates. Both facilities must belong to complex cpx11,
     * or the test stops here.
     */
    private void validateFcyAndCreateFcyRelay(Facility inFcy1, Facility inFcy2){

        // Validate and check if the FCY is in same complex
        assertEquals(inFcy1.getFcyComplex().getCpxGkey(), getCpx11().getCpxGkey());
        assertEquals(inFcy2.getFcyComplex().getCpxGkey(), getCpx11().getCpxGkey());

        // Both facilities are made ACTIVE before the relays are looked up or created, so a
        // facility left in another life-cycle state by earlier setup does not carry into the
        // relay.
        inFcy1.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
        inFcy2.setLifeCycleState(LifeCycleStateEnum.ACTIVE);

        // Create the train relays in both directions between FCY1 and FCY2

        FacilityRelay fcyRelayFcy1ToFcy2 = FacilityRelay.findOrCreateFacilityRelay(inFcy1, inFcy2, LocTypeEnum.TRAIN, 1l, 24l);
        assertNotNull(fcyRelayFcy1ToFcy2);

        FacilityRelay fcyRelayFcy2ToFcy1 = FacilityRelay.findOrCreateFacilityRelay(inFcy2, inFcy1, LocTypeEnum.TRAIN, 1l, 24l);
        assertNotNull(fcyRelayFcy2ToFcy1);

    }

}
