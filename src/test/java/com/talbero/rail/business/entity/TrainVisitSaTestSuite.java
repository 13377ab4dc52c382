/*
 * Exercises train visit behavior in the rail module against a live test database: purging, phase
 * and time advancement, outbound-carrier LOV filtering, creating a service order through a rail
 * visit, facility changes, routing to a relay facility, and purge refusal while units are on
 * board. Most tests alternate between a Hibernate session scoped to yard 1111
 * (startHibernateAtYard1111 … endHibernate), used to set up or inspect entities, and requests sent
 * through CrudDelegate or a PersistenceTemplate, where business validation runs in its own
 * transaction. Entities cross these boundaries as gkeys and are hydrated or loaded again in the
 * next session. Helpers such as createInboundTrainVisit, purgeTrainVisit and transitionTVPhase are
 * inherited from BaseFullRailTestCase.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IArgoServiceOrderManager;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.FacilityRelay;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.security.ArgoSecRole;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovFactory;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.web.context.StandAloneTestWebRequestContext;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.SearchResults;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * This JUnit Test Suite is extended from BaseFullRailTestCase
 *
 */
public class TrainVisitSaTestSuite extends BaseFullRailTestCase {

    private final static Logger LOGGER = Logger.getLogger(TrainVisitSaTestSuite.class);


    /**
     * Request context rebuilt in setUp for every test; getLovCollection and the LOV label lookup
     * read LOVs through it.
     */
    private WebRequestContext _rc;

    public TrainVisitSaTestSuite(String inS) {
        super(inS);
    }

    public TrainVisitSaTestSuite() {
        super("TrainVisitSaTestSuite Test Suite");
    }

    /**
     * JUnit 3 builds the suite by reflection from the public void methods whose names start with
     * "test".
     */
    public static Test suite() {
        return new TestSuite(TrainVisitSaTestSuite.class);
    }

    public static void main(String[] inArgs) {
        TestRunner.run(suite());
    }

    @Override
    public void setUp() throws Exception {
        super.setUp();
        // The anonymous subclass replaces the user context with the yard 1111 test context. LOVs
        // fetched through _rc are therefore evaluated in that scope rather than the one the
        // "admin" constructor argument would give.
        _rc = new StandAloneTestWebRequestContext("admin") {

            @Override

            public UserContext getUserContext() {

                return getTestUserContextAtYrd1111();

            }

        };
    }

    /**
     * TestSuite does not collect this method because its name does not start with "test", so it
     * runs only when called directly. The flow purges and creates two trains, stows four
     * containers on an inbound railcar, and moves the inbound train to ARRIVED. It then discharges
     * the containers, reads the deramp event of one, reroutes two containers to the outbound train
     * and loads them, then scans for ramp events.
     */
    public void donottestTrainVisitFinalizedDate() {

        final String RCAR_ID1 = "TFDRC1";
        final String RCAR_ID2 = "TFDRC2";
        final String TV_IN_ID = "TFDTVIN";
        final String TV_OUT_ID = "TFDTVOUT";
        final String CTR_ID1 = "TFDCN1";
        final String CTR_ID2 = "TFDCN2";
        final String CTR_ID3 = "TFDCN3";
        final String CTR_ID4 = "TFDCN4";

        // Leftover containers from earlier runs are purged together in one yard 1111 transaction.
        // The two train visits are purged after it, outside that transaction.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                purgeUnitsByEqId(CTR_ID1);
                purgeUnitsByEqId(CTR_ID2);
                purgeUnitsByEqId(CTR_ID3);
                purgeUnitsByEqId(CTR_ID4);
            }
        });

        purgeTrainVisit(TV_IN_ID);
        purgeTrainVisit(TV_OUT_ID);


        // create inbound and outbound trains
        Long tvInGkey = createInboundTrainVisit(TV_IN_ID);
        Long tvOutGkey = createOutboundTrainVisit(TV_OUT_ID);

        // create + stow 4 containers on inbound train
        Long car1Gkey = findOrCreateRailcar(RCAR_ID1);
        Long car2Gkey = findOrCreateRailcar(RCAR_ID2);

        // Only the railcar type gkeys are carried out of this short session, because
        // stowCtrOnInboundRailcar takes keys rather than entities.
        Long car1TypeGkey = null;
        Long car2TypeGkey = null;

        startHibernateAtYard1111();

        Railcar rcar1 = (Railcar) HibernateApi.getInstance().load(Railcar.class, car1Gkey);
        car1TypeGkey = rcar1.getRcarRailcarTemplateType().getRcartypGkey();

        Railcar rcar2 = (Railcar) HibernateApi.getInstance().load(Railcar.class, car1Gkey);
        car2TypeGkey = rcar2.getRcarRailcarTemplateType().getRcartypGkey();


        endHibernate();

        // All four containers go onto RCAR_ID1 with car1's type gkey, so RCAR_ID2 stays empty
        // until the outbound loads below.
        stowCtrOnInboundRailcar(CTR_ID1, tvInGkey, RCAR_ID1, car1TypeGkey);
        stowCtrOnInboundRailcar(CTR_ID2, tvInGkey, RCAR_ID1, car1TypeGkey);
        stowCtrOnInboundRailcar(CTR_ID3, tvInGkey, RCAR_ID1, car1TypeGkey);
        stowCtrOnInboundRailcar(CTR_ID4, tvInGkey, RCAR_ID1, car1TypeGkey);

        // A one-second pause comes before the phase change. An interruption is only logged, and
        // the test carries on.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            LOGGER.error("Interrupted from Sleep. ", e);
        }
        // advance to arrived
        try {
            // The inbound visit is moved to ARRIVED before the four discharges below. Any
            // exception from the transition fails the test through failOnException.
            transitionTVPhase(tvInGkey, CarrierVisitPhaseEnum.ARRIVED);
        } catch (Exception e) {
            failOnException("Failed to transition TV phase to Created", e);
        }

        dischargeUnitFromRail(CTR_ID1, tvInGkey);
        dischargeUnitFromRail(CTR_ID2, tvInGkey);
        dischargeUnitFromRail(CTR_ID3, tvInGkey);
        dischargeUnitFromRail(CTR_ID4, tvInGkey);


        startHibernateAtYard1111();
        Unit unit = null;
        Date unitDerampDate = null;
        Date unitRampDate = null;
        Serializable unitGkey = null;
        try {
            // get ufv
            SearchResults searchResults = getFndr().findUfvByDigits(CTR_ID4, false, false);
            Serializable ufvGkey = searchResults.getFoundPrimaryKey();
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
            unit = ufv.getUfvUnit();
            unitGkey = unit.getUnitGkey();
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        // The unit is fetched again as a Serviceable by entity name, because the services manager
        // reads event history from that type. If several UNIT_DERAMP events exist, the loop keeps
        // the created date of the last one in list order.
        Serviceable serviceable = (Serviceable) _hibernateApi.get(HiberCache.entityName2EntityClass("Unit"), unitGkey);
        ServicesManager servicesMgr = (ServicesManager) Roastery.getBean("servicesManager");
        List events = servicesMgr.getEventHistory(serviceable);
        for (Object o : events) {
            Event event = (Event) o;

            if ("UNIT_DERAMP".equals(event.getEventTypeId())){
                unitDerampDate = event.getEventCreated();
            }
        }

        // load outbound trains
        TrainVisitDetails inboundTv = (TrainVisitDetails) _hibernateApi.load(TrainVisitDetails.class, tvInGkey);
        TrainVisitDetails outboundTv = (TrainVisitDetails) _hibernateApi.load(TrainVisitDetails.class, tvOutGkey);

        try {
            SearchResults searchResults = getFndr().findUfvByDigits(CTR_ID2, false, false);
            Serializable ufvGkey = searchResults.getFoundPrimaryKey();
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
            unit = ufv.getUfvUnit();
            unitGkey = unit.getUnitGkey();

            // Only CTR_ID2 and CTR_ID3 are pointed at the outbound train, on both the facility
            // visit and the routing's declared carrier; CTR_ID1 and CTR_ID4 keep their routing.
            // After this block, unit and unitGkey refer to CTR_ID3.
            ufv.setUfvObCv(tvOutGkey);
            Routing routing = unit.getUnitRouting();
            routing.setRtgDeclaredCv(outboundTv.getCvdCv());

            searchResults = getFndr().findUfvByDigits(CTR_ID3, false, false);
            ufvGkey = searchResults.getFoundPrimaryKey();
            ufv = UnitFacilityVisit.hydrate(ufvGkey);
            unit = ufv.getUfvUnit();
            unitGkey = unit.getUnitGkey();

            ufv.setUfvObCv(tvOutGkey);
            routing = unit.getUnitRouting();
            routing.setRtgDeclaredCv(outboundTv.getCvdCv());
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();
        // advance to arrived
        try {
            transitionTVPhase(tvOutGkey, CarrierVisitPhaseEnum.ARRIVED);
        } catch (Exception e) {
            failOnException("Failed to transition TV phase to Created", e);
        }
        // Both rerouted containers are loaded onto RCAR_ID2 of the outbound train, which was moved
        // to ARRIVED just above.
        loadUnitToTrainVisit(tvOutGkey, CTR_ID2, RCAR_ID2, "1");
        loadUnitToTrainVisit(tvOutGkey, CTR_ID3, RCAR_ID2, "1");

        startHibernateAtYard1111();
        // unitGkey still holds CTR_ID3's unit, so the event history read below belongs to that
        // container. A UNIT_RAMP event is only logged, not asserted.
        assert unit != null;
        serviceable = (Serviceable) _hibernateApi.get(HiberCache.entityName2EntityClass("Unit"), unitGkey);

        servicesMgr = (ServicesManager) Roastery.getBean("servicesManager");
        events = servicesMgr.getEventHistory(serviceable);
        for (Object o : events) {
            Event event = (Event) o;

            if ("UNIT_RAMP".equals(event.getEventTypeId())){
                LOGGER.info("event is UNIT_RAMP");
            }
        }

        endHibernate();

    }




    /**
     * A leftover visit with this id is first set to CANCELED, one of the two phases that the
     * assertion message below names as deletable, and is then purged. The visit is recreated in
     * INBOUND, and a delete through CrudDelegate must come back with CVD_BAD_PHASE_FOR_DELETION in
     * the response rather than throw.
     */
    public void testPurgeTrainVisit() {

        String tvId = "TPTTV";

        startHibernateAtYard1111();

        Facility testFacility1 = getFcy111();
        Complex complex = testFacility1.getFcyComplex();
        CarrierVisit carrierVisit = CarrierVisit.findTrainVisit(complex, testFacility1, tvId);

        if (carrierVisit != null) {
            carrierVisit.setCvVisitPhase(CarrierVisitPhaseEnum.CANCELED);
        }
        endHibernate();

        purgeTrainVisit(tvId);

        startHibernateAtYard1111();

        // findOrCreateTestVisit is called with THROUGH direction. Setting INBOUND here places the
        // visit outside the created and canceled phases the delete check is exercised against.
        TrainVisitDetails tvdtls = TrainVisitDetails.findOrCreateTestVisit(tvId, TrainDirectionEnum.THROUGH);
        tvdtls.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);

        endHibernate();
        // Only the primary key of the visit loaded in the closed session is used. The delete runs
        // as the yard 1111 test user in its own request.
        BizResponse br = CrudDelegate.getBizDelegate()
                .requestDelete(getTestUserContextAtYrd1111(), "CarrierVisit",
                        tvdtls.getCvdCv().getPrimaryKey());
        assertTrue(
                "Exception expected during train visit deletion with visit phase other than created and canceled",
                br.containsMessage(ArgoPropertyKeys.CVD_BAD_PHASE_FOR_DELETION));

    }

    public void testAdvanceTrainVisit() {

        // create a test inbound train
        String tvId = ArgoTestUtil.getUniqueId("TAV", 5);

        Long tvGkey = createInboundTrainVisit(tvId);

        // The visit goes through CREATED and then INBOUND, with a short sleep between the two
        // transitions. The INBOUND phase is asserted before the times are advanced.
        transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.CREATED);

        sleep(2);
        transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.INBOUND);

        startHibernateAtYard1111();

        TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);

        assertEquals("TV phase is INBOUND", CarrierVisitPhaseEnum.INBOUND, tvdtls.getCvdCv().getCvVisitPhase());

        // The old ETD is kept for comparison. The new ETD is "now" in the test user's time zone
        // plus five hours, so at 10:00 the expected ETD is 15:00.
        Date earlierETD = tvdtls.getCvdETD();
        Calendar cal = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        cal.add(Calendar.HOUR_OF_DAY, 5);
        endHibernate();

        Date expectedEtd = cal.getTime();
        // Passing a null phase makes advanceTrainVisit send only the time fields, so this call
        // changes the visit's dates without touching its phase.
        advanceTrainVisit(tvGkey, null, expectedEtd);

        startHibernateAtYard1111();

        tvdtls = TrainVisitDetails.hydrate(tvGkey);
        Date actualEtd = tvdtls.getCvdETD();
        // assertTimestamp checks the stored ETD against the value sent. assertNotSame compares
        // object identity only, not the two dates' values.
        assertTimestamp("ETD's are not equal", expectedEtd, actualEtd);
        assertNotSame("Earlier ETD's are not equal", earlierETD, actualEtd);

        endHibernate();
    }

    /**
     * Creates two outbound visits and one inbound visit, then reads the intended outbound carrier
     * LOV. Only the absence of the inbound visit is asserted; the outbound gkeys are not checked
     * for presence.
     */
    public void testUnitUpdateRoutingObLov() {

        String outTvId1 = "TUUROTV1";
        String outTvId2 = "TUUROTV2";
        String inTvId = "TUURITV";

        Long obTvGkey1 = createOutboundTrainVisit(outTvId1);
        Long obTvGkey2 = createOutboundTrainVisit(outTvId2);

        Long inTvGkey = createInboundTrainVisit(inTvId);

        Collection obCarriers = getLovCollection("argoLov.intendedOutboundCarrierVisit");

        for (Object obCarrier : obCarriers) {
            LovValue lovValue = (LovValue) obCarrier;
            LOGGER.info("argoLOV lable: " + lovValue.getLabel(_rc) + " value: " + lovValue.getValue());
            // Both sides are compared as strings because the LOV value's type is not fixed here.
            // String.valueOf turns a null value into "null", which never equals a numeric gkey.
            assertFalse("Inbound train, but shows up in list!", inTvGkey.toString().equals(String.valueOf(lovValue.getValue())));

        }

    }


    public void testCreateServiceOrderThroughRv(){

        String cvsoNbr = getUniqueId("RV-CVSO-", 9);
        String cvsoBillParty = "MAT";
        String trainVisit = getUniqueId("RV-", 4);

        startHibernateAtYard1111();
        Facility fcy = ContextHelper.getThreadFacility();

        // Two RV-scoped event types are found or created. Their gkeys form the event type array on
        // the new service order.
        EventType rvElectricals = EventType.findOrCreateEventType("RV_ELECTRICALS", "Rail electrical maintance", LogicalEntityEnum.RV, null);
        EventType rvPluming = EventType.findOrCreateEventType("RV_PLUMING", "Rail pluming works", LogicalEntityEnum.RV, null);
        endHibernate();

        startHibernateAtYard1111();
        // The same business unit is used as both line and billing party. The created entities are
        // used after endHibernate only for their gkeys.
        ScopedBizUnit bp = LineOperator.findOrCreateLineOperator(cvsoBillParty);
        CarrierVisit cv = CarrierVisit.findOrCreateTrainVisit(fcy, trainVisit);
        Railroad rr = Railroad.findOrCreateGenericRailroad();
        String inServiceId = "TEST-SERVICE";
        String inServiceName = "TEST-SERVICE";
        LocTypeEnum locType = LocTypeEnum.TRAIN;
        CarrierItinerary ci = CarrierItinerary.findOrCreateCarrierItinerary("SAMPLE_ITE", null);
        CarrierService cs = CarrierService.findOrCreateCarrierService(inServiceId, inServiceName, locType, ci);
        TrainVisitDetails tvd = TrainVisitDetails.findOrCreateTrainVisit(fcy, cv, rr, cs, ci, TrainDirectionEnum.INBOUND);
        endHibernate();

        // build fieldChanges

        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(RailBizMetafield.CVSO_NBR, cvsoNbr);
        changes.setFieldChange(RailBizMetafield.CVSO_LINE, bp.getBzuGkey());
        changes.setFieldChange(RailBizMetafield.CVSO_BILLING_PARTY, bp.getBzuGkey());
        changes.setFieldChange(RailBizMetafield.CVSO_COMPLETION_DATE, null);
        changes.setFieldChange(RailBizMetafield.CVSO_NOTES, "Through test case");
        changes.setFieldChange(RailBizMetafield.CVSO_EVNT_TYPE_ARRAY, new Serializable[]{rvElectricals.getEvnttypeGkey(), rvPluming.getEvnttypeGkey()});

        // The visit details gkey is passed twice: as the operation's primary key and as the
        // "rVGkey" request parameter read by the "railCreateServiceOrderThroughRv" request. A
        // completion date of null is sent on purpose, as part of the field changes.
        CrudOperation crud = new CrudOperation(null, 1, "CarrierVisitServiceOrder", changes, new Serializable[]{tvd.getCvdGkey()});
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        request.setParameter("rVGkey", tvd.getCvdGkey());
        request.addCrudOperation(crud);

        BizResponse response =  CrudDelegate.executeBizRequest(request, "railCreateServiceOrderThroughRv");
        assertTrueResponseSuccess("Carrier Visit Service Order create failed!", response );

        startHibernateAtYard1111();
        IArgoServiceOrderManager manager = (IArgoServiceOrderManager) Roastery.getBean("serviceOrderManager");

        // The order is looked up by its number and the plain CarrierVisit, not the
        // TrainVisitDetails that was passed in the request.
        Object cvso = manager.findServiceOrderForRv(cvsoNbr, cv);
        assertNotNull(cvso);

        endHibernate();
    }


    /**
     * Fetches the LOV through _rc's factory and returns its full collection, passing null as the
     * second argument. The assert on the LOV only takes effect when the JVM runs with assertions
     * enabled.
     */
    private Collection getLovCollection(String inLovKey) {
        LovFactory lovFactory = _rc.getLovFactory();
        Lov lov = lovFactory.fetchLov(LovKeyFactory.valueOf(inLovKey), _rc);
        assert(lov != null);
        Collection collection = lov.getCollection(_rc, null);
        return collection;
    }

    /**
     * Builds one update for the visit details and runs it as the "ralAdvanceRailVisit" request.
     * The phase field is added only when inNewPhase is non-null and differs from the current
     * phase. Times are taken from the local clock: ETA and ATA are now, work start is now plus 2h,
     * and work end is now plus 4h (09:00 gives 11:00 and 13:00). Both ETD and ATD are set to
     * expectedEtd. The call succeeds when the response has zero SEVERE messages; warnings and info
     * messages are allowed.
     */
    private void advanceTrainVisit(Long inTvGkey, CarrierVisitPhaseEnum inNewPhase, Date expectedEtd) {
        FieldChanges fields = new FieldChanges();

        startHibernateAtYard1111();

        TrainVisitDetails tvdtls = (TrainVisitDetails) _hibernateApi.load(TrainVisitDetails.class, inTvGkey);
        if (inNewPhase != null && !tvdtls.getCvdCv().getCvVisitPhase().equals(inNewPhase)) {
            fields.setFieldChange(RailCompoundField.CVD_CV_PHASE, inNewPhase);
        }

        endHibernate();

        Calendar cal = Calendar.getInstance();
        Date eta = cal.getTime();
        Date ata = eta;
        cal.add(Calendar.HOUR_OF_DAY, 2);
        Date startWork = cal.getTime();
        cal.add(Calendar.HOUR_OF_DAY, 2);
        Date stopWork = cal.getTime();
        Date atd = expectedEtd;

        fields.setFieldChange(RailCompoundField.RVDTLS_E_T_A, eta);
        fields.setFieldChange(RailCompoundField.RVDTLS_A_T_A, ata);
        fields.setFieldChange(RailCompoundField.RVDTLS_E_T_D, expectedEtd);
        fields.setFieldChange(RailCompoundField.RVDTLS_A_T_D, atd);
        fields.setFieldChange(RailCompoundField.RVDTLS_TIME_START_WORK, startWork);
        fields.setFieldChange(RailCompoundField.RVDTLS_TIME_END_WORK, stopWork);

        UserContext testUser = getTestUserContextAtYrd1111();

        BizRequest req = new BizRequest(testUser);

        CrudOperation crud = new CrudOperation(null, 2, "TrainVisitDetails", fields, null);
        Object[] primaryKeys = new Serializable[]{inTvGkey};
        crud.setPrimaryKeys(primaryKeys);

        req.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(req, "ralAdvanceRailVisit");

        assertEquals("Advancing Train Visit failed \n " + response, 0, response.getMessageCount(MessageLevel.SEVERE));
    }

    // ******************* FACILITY CHANGE ON TRAIN VISIT *******************
    public void testChangeFcyOfIbTrainVisit() {
        // Fixed ids are used, so changeFcyOfTrainVisit purges any earlier railcar visits and train
        // visit before creating new ones.
        final String TV_ID = "IB1207061";
        final String CAR_ID = "CAR12070601";
        changeFcyOfTrainVisit(TV_ID, CAR_ID, TrainDirectionEnum.INBOUND, RailPropertyKeys.FCY_CHANGE_DISALLOWED_TRAIN_HAS_IB_RAILCARS);
    }

    public void testChangeFcyOfObTrainVisit() {
        final String TV_ID = "OB1207061";
        final String CAR_ID = "CAR12070602";
        changeFcyOfTrainVisit(TV_ID, CAR_ID, TrainDirectionEnum.OUTBOUND, RailPropertyKeys.FCY_CHANGE_DISALLOWED_TRAIN_HAS_OB_RAILCARS);
    }

    /**
     * Tests update of subject's {@link CarrierVisit#_cvFacility}.
     * Works only for {@link TrainVisitDetails} with no railcars (and by extension, no units) attached to it. For any train that
     * has either incoming or outgoing railcars attached to it, the update must be disallowed.
     * @param inTvId identifier of the train visit
     * @param inDirectionEnum direction of the visit
     *
     */
    private void changeFcyOfTrainVisit(@NotNull String inTvId, @NotNull String inCarId,
                                       @NotNull TrainDirectionEnum inDirectionEnum,
                                       @NotNull PropertyKey inPropKey) {

        // clean-up
        startHibernateAtFcy111();
        purgeRailcarVisits(inCarId);
        endHibernate();
        purgeTrainVisit(inTvId);
        Long tvGkey = null;
        // Only INBOUND and OUTBOUND create a visit. Any other direction leaves tvGkey null, and
        // the assertNotNull fails.
        if (TrainDirectionEnum.INBOUND.equals(inDirectionEnum)) {
            tvGkey = createInboundTrainVisit(inTvId);
        } else if (TrainDirectionEnum.OUTBOUND.equals(inDirectionEnum)) {
            tvGkey = createOutboundTrainVisit(inTvId);
        }
        assertNotNull(tvGkey);

        startHibernateAtYard1111();
        TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
        CarrierVisit cv = tvdtls.getCvdCv();

        // With no railcars attached yet, the facility is switched from 111 to 112 directly in the
        // test session. The next session checks that the change persisted.
        assertEquals(getFcy111(), cv.getCvFacility());
        cv.setFieldValue(ArgoField.CV_FACILITY, getFcy112().getFcyGkey());
        endHibernate();

        // let's make sure that the change was persisted
        startHibernateAtYard1111();
        tvdtls = TrainVisitDetails.hydrate(tvGkey);
        CarrierVisit cv2 = tvdtls.getCvdCv();
        assertEquals(getFcy112(), cv2.getCvFacility());
        endHibernate();

        // Attaching a railcar now makes the visit one whose facility change must be refused.
        Long carGkey = findOrCreateRailcar(inCarId);
        addRailcarToTv(tvGkey, carGkey);

        // create user and role
        startHibernateAtYard1111();
        // Recreates the "railTest" user and a role holding the train privileges from
        // createRailRole. The later update then runs as that authenticated user at the yard scope.
        purgeUserAndRole("railTest", "TrainRerouteRole");
        Serializable userGkey = createUser("railTest");
        Serializable roleGkey = createRailRole("TrainRerouteRole");
        assignUserToRole(userGkey, roleGkey);

        startHibernateAtYard1111();
        ArgoUser user = (ArgoUser) _hibernateApi.load(ArgoUser.class, userGkey);
        final ArgoUserContext userContext = (ArgoUserContext) getAuthenticatedUserContext("railTest", "railTest", getTestUserContextAtYrd1111().getScopeCoordinate());
        assertNotNull(userContext);
        endHibernate();

        final Long finalTvGkey = tvGkey;
        // The attempt to move the facility back to 111 runs through a PersistenceTemplate bound to
        // that user. Validation problems come back in the returned MessageCollector, which is
        // checked after the facility is read again.
        PersistenceTemplate pt = new PersistenceTemplate(userContext);
        MessageCollector msgCollector = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(finalTvGkey);
                    CarrierVisit cv = tvdtls.getCvdCv();
                    Assert.assertEquals(getFcy112(), cv.getCvFacility());
                    cv.setFieldValue(ArgoField.CV_FACILITY, getFcy111().getFcyGkey());
                } catch (Exception ex) {
                    failOnException("Failed to update the facility of the train visit", ex);
                }
            }
        });

        // let's make sure that the change was persisted
        startHibernateAtYard1111();
        // The facility still being 112 shows that the update back to 111 was rejected. The
        // collector must then contain the direction-specific key that was passed in.
        tvdtls = TrainVisitDetails.hydrate(tvGkey);
        CarrierVisit cv4 = tvdtls.getCvdCv();
        assertEquals(getFcy112(), cv4.getCvFacility());
        endHibernate();

        assertTrue("Need to have validation errors", msgCollector.hasError());
        assertTrue("Error with key " + inPropKey + "  is not present", msgCollector.containsMessage(inPropKey));
    }

    private Serializable createRailRole(final String inRoleId) {
        // A one-element array carries the gkey out of the anonymous callback, which can only
        // capture final locals. findOrCreateSecRole reuses an existing role with the same id, and
        // the four train privileges are added to it either way.
        final Serializable[] roleGkey = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                ArgoSecRole role = ArgoSecRole.findOrCreateSecRole(inRoleId);
                role.setRoleSecName(inRoleId);
                role.setRoleDescription(inRoleId);
                role.setRoleCreator("admin");
                role.setArgroleOperator(ContextHelper.getThreadOperator());

                role.addPrivilege(ArgoPrivs.TRAIN_SCHEDULE_VIEW);
                role.addPrivilege(ArgoPrivs.TRAIN_SCHEDULE_EDIT);
                role.addPrivilege(ArgoPrivs.TRAIN_EDIT);
                role.addPrivilege(ArgoPrivs.INSPECT_TRAIN);

                roleGkey[0] = role.getRoleGkey();
            }
        });
        return roleGkey[0];
    }

    /**
     * Builds a relay facility reachable by train from facility 111 and a vessel that sails from
     * the relay to a discharge port. It places an export container in the yard bound for that
     * vessel, then expects a routing update to the outbound train heading to the relay to succeed.
     */
    public void testUpdateRoutingRelayFacility() {

        final String CTR_ID = "PODU1001001";
        final String TRAIN_CV_ID = "TRNRELAY1";
        final String VESSEL_CV_ID = "VVRELAY1";

        // create RELAY
        final String rlyFcyId = "RLY";

        // The relay facility and its FacilityRelay from facility 111 are created at complex scope,
        // because a facility belongs to the thread's complex.
        startHibernateAtCpx11();
        RoutingPoint rlyPod = RoutingPoint.findOrCreateRoutingPoint("RLY", "USRLY");
        Facility fcyRly = Facility.findOrCreateFacility(
                rlyFcyId,
                "Relay Facility",
                ContextHelper.getThreadComplex(),
                rlyPod);
        FacilityRelay.findOrCreateFacilityRelay(getFcy111(), fcyRly, LocTypeEnum.TRAIN, 8L, 1L);
        String rlyPodId = rlyPod.getPointId();

        endHibernate();

        startHibernateAtYard1111();

        RoutingPoint podMauritius = RoutingPoint.findOrCreateRoutingPoint("PLU", "MUPLU");
        LineOperator line = LineOperator.findOrCreateLineOperator("LINE");

        endHibernate();

        // Leftover unit and carrier visits from earlier runs are purged together in one
        // transaction before being recreated.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(CTR_ID);

                purgeCarrierVisit(TRAIN_CV_ID);
                purgeCarrierVisit(VESSEL_CV_ID);
            }
        });

        startHibernateAtYard1111();

        CarrierVisit vv = createTestVesselVisit(VESSEL_CV_ID, "LINE");

        // The vessel itinerary calls at the relay point first and then at the discharge port. The
        // assertion confirms that port is part of the itinerary set on the vessel.
        CarrierItinerary vslItin = CarrierItinerary.findOrCreateCarrierItinerary("RLY-" + podMauritius.getPointId(), null);
        vslItin.addCarrierCall(rlyPodId, "B");
        vslItin.addCarrierCall(podMauritius.getPointId(), "M");
        vv.getCvCvd().setFieldValue(ArgoField.CVD_ITINERARY, vslItin);
        assertTrue("POD not set in vsl itinerary", vv.getCvCvd().getCvdItinerary().isPointInItinerary(podMauritius));

        UnitFacilityVisit ufv;
        Long ufvGkey = null;
        try {
            // The container is made a yard-state export unit of "LINE", with both its outbound
            // carrier and its routing's declared carrier set to the vessel.
            ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
            ufvGkey = ufv.getUfvGkey();
            Unit unit = ufv.getUfvUnit();
            unit.updateLineOperator(LineOperator.findOrCreateLineOperator("LINE"));
            unit.updateCategory(UnitCategoryEnum.EXPORT);
            ufv.updateObCv(vv);
            unit.getUnitRouting().setRtgDeclaredCv(vv);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        endHibernate();

        startHibernateAtYard1111();
        String fcyId = ContextHelper.getThreadFacility().getFcyId();
        // The train's carrier service and itinerary share the id "<facility id>-RLY". The
        // itinerary calls at this facility's routing point and then at the relay point.
        CarrierService cs = CarrierService.findCarrierService(fcyId + "-" + rlyFcyId);
        List<RoutingPoint> callList = new ArrayList<RoutingPoint>();
        CarrierItinerary trainItin = CarrierItinerary.findOrCreateCarrierItinerary(fcyId + "-" + rlyFcyId, callList);
        trainItin.addCarrierCall(ContextHelper.getThreadFacility().getFcyRoutingPoint().getPointId(), "A");
        trainItin.addCarrierCall(rlyPodId, "B");

        Railroad rr = Railroad.findOrCreateGenericRailroad();

        // The flush writes the pending itinerary and its calls to the database before the train
        // visit that references them is found or created.
        Roastery.getHibernateApi().flush();

        TrainVisitDetails rvdtls = TrainVisitDetails.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), TRAIN_CV_ID, rr, cs, trainItin, TrainDirectionEnum.OUTBOUND);
        // Marking the relay as the train's next facility is what links this train to the relay
        // facility.
        rvdtls.getCvdCv().setCvNextFacility(fcyRly);
        rvdtls.getCvdGkey();
        Long cvGkey = (rvdtls.getCvdCv()).getCvGkey();
        endHibernate();

        FieldChanges changes = new FieldChanges();
        // The routing update asks for the train as intended outbound carrier while keeping the
        // vessel's discharge port as POD, and the response must report success.
        changes.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, cvGkey);
        changes.setFieldChange(UnitField.UFV_POD, podMauritius);

        BizResponse response = updateRouting(new Long[]{ufvGkey}, changes);
        assertTrueResponseSuccess(response);
    }

    /**
     * Tests that a train visit with units on board its railcar cannot be purged.
     */
    public void testArchiveRailCarVisitWithActiveUnits() throws BizViolation {

        final String RCAR_TYPE_ID = "5PLF2T01";
        final String RCAR_ID = getUniqueId("CRL", 5);
        final String TV_ID = getUniqueId("TVL", 5);
        final String[] CTR_IDS_FOR_20s = {"LULU00001", "LULU00002", "LULU00003", "LULU00004"};
        final Serializable[] ufv20Gkeys = new Serializable[4];
        final String MY_ID = "ArchiveTrainVisitSaTestSuite";

        // A railcar type is found or created, and an outbound train visit is created to carry one
        // railcar with four units on it.
        Serializable rcarTypeGkey = findOrCreate5Plf2TierRailcarType(RCAR_TYPE_ID);
        
        Serializable tvGkey = createOutboundTrainVisit(TV_ID);
        
        Serializable rcvGkey = null;
        TrainVisitDetails tvd = null;
        RailcarVisit rcarVisit = null;

        try {
            startHibernateAtYard1111();

            Facility fcy111 = getFcy111();

            tvd = TrainVisitDetails.hydrate(tvGkey);
            RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
            Railcar rcar = Railcar.findOrCreateRailcar(RCAR_ID, rcarType, getTestRailRoad());
            RailManager rm = (RailManager)Roastery.getBean("railManager");
            // The active railcar visit is created through the rail manager, with only the train,
            // car and facility 111 routing point supplied.
            rcarVisit = rm.findOrCreateActiveRailcarVisit(null, tvd, rcar, fcy111.getFcyRoutingPoint(), null, null, null);
            rcvGkey = rcarVisit.getRcarvGkey();
            assertNotNull(rcvGkey);
            int ii = 0;
            // Each container becomes a facility visit on the railcar visit, and its gkey is stored
            // in order into the four-slot array.
            for (String ctrId : CTR_IDS_FOR_20s) {
                final UnitFacilityVisit ufv = createUfvOnRailcar(ctrId, "2200", tvd, rcarVisit, "", MY_ID);
                ufv20Gkeys[ii++] = ufv.getUfvGkey();
            }

            endHibernate();
        } catch (Exception e) {
            failOnException("Exception in testUpspAddUnits: ", e);
        }

        assertNotNull(rcvGkey);
        try {

            startHibernateAtYard1111();

            TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
            // purge must throw with VISIT_CANNOT_BE_DELETED_HAS_UNIT_ONBOARD. fail() raises an
            // AssertionFailedError, which is not an Exception, so it escapes the catch below and
            // fails the test if purge returns normally.
            tvdtls.purge();
            fail();

        } catch (Exception inBizViolation) {
            assertException(inBizViolation, RailPropertyKeys.VISIT_CANNOT_BE_DELETED_HAS_UNIT_ONBOARD);
        } finally {
            // The session is closed in finally whether purge threw or not.
            endHibernate();
        }

        startHibernateAtYard1111();
        // After the refused purge, the railcar visit still holds all four units and the train
        // still has exactly one railcar.
        assertEquals("Units on CRLULU01", ufv20Gkeys.length, rcarVisit.findAllUfvOnBoard().size());
        assertEquals("Cars on TVLULU01", 1, RailcarVisit.findRailcarsOnTrain(tvd).size());
        endHibernate();
    }
}
