/*
 * Integration tests that run the purge job over rail data and check which train visits, railcar
 * visits, railcars and units it removes, and which it first copies into archive tables. Most tests
 * start by purging leftovers under their ids and switching archive settings on in a
 * sessionForCpx11 block. They then build visits and advance carrier visit phases in separate
 * sessionForYard1111 blocks, backdate the dates the purge reads to the cutoffs from
 * getValidDateForPurging, call invokePurgeBean and count live and archive rows. Values made inside
 * a lambda leave it through one-element arrays or lists, because Java lambdas can only capture
 * effectively final locals. Tests that touch settings reset them in a finally block, either to
 * null or to values read before the test changed them.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ArgoArchiveField;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.SearchResults;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.ArchiveUnitFacilityVisit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.RailArchiveField;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.api.RailManager;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.testng.annotations.BeforeMethod;

/**
 * The session factories, purge and create helpers, setSetting, getSetting and invokePurgeBean used
 * throughout are not declared here and no static imports supply them, so they come from
 * BaseFullRailTestCase or its ancestors.
 */
public class PurgeTrainVisitSaTestSuite extends BaseFullRailTestCase {

    private static final Logger LOGGER = Logger.getLogger(PurgeTrainVisitSaTestSuite.class);

    /**
     * Passes the test name string straight to the base class constructor.
     */
    public PurgeTrainVisitSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * TestNG runs this before each test method; it adds nothing to the base class setup, so all
     * per-test state comes from BaseFullRailTestCase.
     */
    @BeforeMethod
    @Override
    public void setUp() throws Exception {
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Departed train visits sharing one railcar are purged together with their railcar visits,
     * and both are archived.
     */
    public void testRailcarAssociatedToTwoTrainVisit() {
        // Applied before any data is built and cleared to null in the finally block; the thread
        // count is stored as a Long value, not an int.
        Map<Config, Object> mapSetting = new HashMap<Config, Object>();
        mapSetting.put(ArgoConfig.ARCHIVE_TRAIN_VISITS_PRIOR_TO_PURGE, true);
        mapSetting.put(ArgoConfig.ARCHIVE_RAILCAR_VISITS_PRIOR_TO_PURGE, true);
        mapSetting.put(ArgoConfig.PURGE_EXECUTION_THREADS, 4L);
        // Four train visits are created, each getting its own railcar visit for one shared
        // railcar, so both gkey lists must end with four entries.
        int tvCount = 4;
        String rcarType = "RCTVA";
        String rcarId = "RCRTVA01";
        String tvIdVal = "TVARC";
        // Filled by createDepartedOBTrainVisit with one train visit gkey and one railcar visit
        // gkey per call; plain lists work inside the lambdas because they are only added to, never
        // reassigned.
        ArrayList<Serializable> tvGkeys = new ArrayList<Serializable>();
        ArrayList<Serializable> rcvGkeys = new ArrayList<Serializable>();
        ArrayList<String> tvIds = new ArrayList<String>();
        // Builds the ids TVARC1, TVARC2, TVARC3 and TVARC4 from the prefix and a counter that
        // starts at 1 and stops at tvCount.
        for (int i = 1; i <= tvCount; i++) {
            tvIds.add(tvIdVal + i);
        }
        // Written in its own block before the try, so the finally block that clears the settings
        // only runs once they were applied; a failure here ends the test before any data is
        // touched.
        sessionForCpx11().invokeRunnable(() -> {
            for (Map.Entry<Config, Object> entry : mapSetting.entrySet()) {
                setSetting(entry.getKey(), entry.getValue());
            }
        }).throwIfError();
        try {
            // Removes whatever an earlier run left under these fixed ids in a set order: railcar
            // visits of the railcar first, then the railcar, then each train visit.
            sessionForYard1111().invokeRunnable(() ->{
                purgeRailcarVisits(rcarId);
            }).throwIfError();
            
            purgeRailcar(rcarId);

            for (String tvId : tvIds) {
                purgeTrainVisit(tvId);
            }
            
            // All four calls pass the same railcar id and type, so the four train visits share one
            // railcar but each gets a separate railcar visit.
            for (String tvId : tvIds) {
                createDepartedOBTrainVisit(tvId, rcarId, rcarType, tvGkeys, rcvGkeys);
            }
            
            // Confirms the helper added gkeys once per train visit id before anything is purged; a
            // shortfall means a helper block did not reach its final appends.
            assertEquals(tvCount, tvGkeys.size());
            assertEquals(tvCount, rcvGkeys.size());

            // Both queries are built once, outside any session, and reused for the counts before
            // and after the purge; the in-predicate matches any of the collected gkeys.
            DomainQuery tvDq = QueryUtils.createDomainQuery("TrainVisitDetails").addDqPredicate(
                    PredicateFactory.in(ArgoField.CVD_GKEY, tvGkeys.toArray(new Serializable[tvGkeys.size()])));
            
            // Same pattern for railcar visits, keyed on the railcar visit gkeys gathered by the
            // helper.
            DomainQuery rcDq = QueryUtils.createDomainQuery("RailcarVisit").addDqPredicate(
                    PredicateFactory.in(RailField.RCARV_GKEY, rcvGkeys.toArray(new Serializable[rcvGkeys.size()])));
            
            sessionForYard1111().invokeRunnable(() -> {
                // Requiring four of each before the purge means the zero counts afterwards cannot
                // come from gkeys that never matched a row.
                int tvCountByDomainQuery = HibernateApi.getInstance().findCountByDomainQuery(tvDq);
                assertTrue("TrainVisit count: " + tvCountByDomainQuery, tvCountByDomainQuery == tvCount);

                int rcvCountByDomainQuery = HibernateApi.getInstance().findCountByDomainQuery(rcDq);
                assertTrue("RailcarVisit count: " + rcvCountByDomainQuery, rcvCountByDomainQuery == tvCount);
            }).throwIfError();

            // Runs the purge over the backdated, departed train visits and their inactive railcar
            // visits.
            invokePurgeBean();

            sessionForYard1111().invokeRunnable(() -> {
                // Both counts must drop from four to zero; a partial purge leaves a nonzero count
                // shown in the message.
                int tvCountByDomainQuery = HibernateApi.getInstance().findCountByDomainQuery(tvDq);
                assertTrue("TrainVisit not purged: " + tvCountByDomainQuery, tvCountByDomainQuery == 0);

                int rcvCountByDomainQuery = HibernateApi.getInstance().findCountByDomainQuery(rcDq);
                assertTrue("RailcarVisit not purged: " + rcvCountByDomainQuery, rcvCountByDomainQuery == 0);
            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                // Archive rows are matched by the gkey the live row had, so the counts compare
                // directly with the gkeys collected before the purge: four train visits and four
                // railcar visits.
                DomainQuery arTvDq = QueryUtils.createDomainQuery("ArchiveTrainVisitDetails").addDqPredicate(
                        PredicateFactory.in(ArgoArchiveField.AR_CVD_ORIGINAL_GKEY,
                                tvGkeys.toArray(new Serializable[tvGkeys.size()])));
                
                DomainQuery arRcvDq = QueryUtils.createDomainQuery("ArchiveRailcarVisit").addDqPredicate(
                        PredicateFactory.in(RailArchiveField.AR_RCARV_ORIGINAL_GKEY,
                                rcvGkeys.toArray(new Serializable[rcvGkeys.size()])));

                int tvCountByDomainQuery = HibernateApi.getInstance().findCountByDomainQuery(arTvDq);
                assertTrue("TrainVisit not archived: " + tvCountByDomainQuery, tvCountByDomainQuery == tvCount);

                int rcvCountByDomainQuery = HibernateApi.getInstance().findCountByDomainQuery(arRcvDq);
                assertTrue("RailcarVisit not archived: " + rcvCountByDomainQuery, rcvCountByDomainQuery == tvCount);
            }).throwIfError();
        } finally {
            // Clears every setting in mapSetting by passing null, whether the test body passed or
            // failed.
            sessionForCpx11().invokeRunnable(() -> {
                for (Map.Entry<Config, Object> entry : mapSetting.entrySet()) {
                    setSetting(entry.getKey(), null);
                }
            }).throwIfError();
        }
    }


    /**
     * A railcar attached to a cancelled train visit cannot be deleted; once the train visit is
     * deleted, the railcar becomes obsolete and is purged.
     */

    public void testPurgedRailCarForCancelledTrainVisit() {

        // Configurations to start
        String rcarTypeValue = "RCTVA";
        // The same fixed railcar and train visit ids as testArchiveUnitForPurgedRailCarVisit, so
        // each of the two tests begins by purging what the other may have left.
        String rcarId = "RC173248";
        String tvId = "TV173248";

        // One-element arrays let the first lambda hand the railcar and railcar visit gkeys to
        // later blocks, since captured locals cannot be reassigned inside a lambda.
        Serializable[] rcvGkey = new Serializable[1];
        Serializable[] rcarGkey = new Serializable[1];

        Map<Config, Object> mapSetting = new HashMap<Config, Object>();
        mapSetting.put(ArgoConfig.ARCHIVE_UNITS_PRIOR_TO_PURGE, true);

        sessionForYard1111().invokeRunnable(() -> {
            // clean up previous runs
            purgeRailcarVisits(rcarId);
        }).throwIfError();

        // The railcar and train visit are purged outside any session block, after their railcar
        // visits are already gone.
        purgeRailcar(rcarId);
        purgeTrainVisit(tvId);
        // Both helpers return gkeys; every later block re-hydrates its entities from these gkeys,
        // and no entity object is carried from one invokeRunnable call to the next.
        final Serializable rcarTypeGkey = findOrCreate5Plf2TierRailcarType(rcarTypeValue);
        final Long tvGkey = createOutboundTrainVisit(tvId);

        sessionForYard1111().invokeRunnable(() -> {

            Facility fcy111 = getFcy111();

            TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);

            RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
            Railcar rcar = Railcar.findOrCreateRailcar(rcarId, rcarType, getTestRailRoad());
            rcarGkey[0] =rcar.getRcarGkey();

            RailManager rm = (RailManager) Roastery.getBean("railManager");
            // For an outbound visit the train visit goes in the second argument with the first
            // left null; the inbound tests pass it first instead. The last three arguments are
            // null in every call in this class.
            RailcarVisit rcarVisit = rm.findOrCreateActiveRailcarVisit(null, tvd, rcar, fcy111.getFcyRoutingPoint(), null, null, null);
            rcvGkey[0] = rcarVisit.getRcarvGkey();
            assertNotNull(rcvGkey[0]);

            CarrierVisit cv = tvd.getCvdCv();
            // Confirms the new visit starts in CREATED before the next block cancels it.
            assertEquals(cv.getCvVisitPhase(), CarrierVisitPhaseEnum.CREATED);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);
            CarrierVisit cv = tvd.getCvdCv();
            // Cancels the visit straight from CREATED and clears its actual time of arrival.
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.CANCELED);
            cv.setCvATA(null);

        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);
            CarrierVisit cv = tvd.getCvdCv();
            // Deleting a railcar attached to a train visit yields a violation

            Railcar rcar = Railcar.hydrate(rcarGkey[0]);
            // While the cancelled train visit still exists, validateDeletion must return a
            // violation carrying the attached-to-train-visit message key; a null violation or any
            // other key fails the assertion.
            BizViolation bv = rcar.validateDeletion();

            assertTrue("Should Fail: Unit cannot be deleted error",bv != null &&
                                                                   RailPropertyKeys.RAILCAR_CANNOT_BE_DELETED_ATTACHED_TO_TRAIN_VISIT.equals(bv.getMessageKey()));
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);
            CarrierVisit cv = tvd.getCvdCv();
            // Checks the cancel held before the train visit details are deleted through
            // _hibernateApi.
            assertEquals(cv.getCvVisitPhase(), CarrierVisitPhaseEnum.CANCELED);
            _hibernateApi.delete(tvd);

        }).throwIfError();


        sessionForYard1111().invokeRunnable(() -> {
            Railcar rcar = Railcar.hydrate(rcarGkey[0]);
            BizViolation bv = rcar.validateDeletion();
            // Delete the railcar
            _hibernateApi.delete(rcar);
        }).throwIfError();



        sessionForYard1111().invokeRunnable(() -> {

            // The railcar still hydrates after the delete, and the test expects it in the OBSOLETE
            // life cycle state rather than removed.
            Railcar rcar = Railcar.hydrate(rcarGkey[0]);
            assertEquals(rcar.getLifeCycleState(), LifeCycleStateEnum.OBSOLETE);

        }).throwIfError();


        // Only once obsolete is the railcar purged; findRailcar must then return null for its id.
        purgeRailcar(rcarId);
        sessionForYard1111().invokeRunnable(() -> {

            Railcar rc = Railcar.findRailcar(rcarId);
            assertNull("Rail not Purged ",rc);

        }).throwIfError();


    }



    

    /**
     * A unit loaded on a departed train visit is archived when it is purged.
     */

    public void testArchiveUnitForPurgedRailCarVisit() { 
        // Configurations to start
        String rcarTypeValue = "RCTVA";
        // The container id is fixed too, so its unit is purged by equipment id before the run.
        String rcarId = "RC173248";
        String tvId = "TV173248";
        String ctrId = "LULU00001";
        
        Serializable[] rcvGkey = new Serializable[1];
        Serializable[] ufvGkey = new Serializable[1];

        Map<Config, Object> mapSetting = new HashMap<Config, Object>();
        mapSetting.put(ArgoConfig.ARCHIVE_UNITS_PRIOR_TO_PURGE, true);

        // Removes the unit by equipment id and then the railcar visits, ahead of the railcar and
        // train visit purges that follow the block.
        sessionForYard1111().invokeRunnable(() -> {
            // Clean up previous Runs
            purgeUnitsByEqId(ctrId);
            purgeRailcarVisits(rcarId);
        }).throwIfError();

        purgeRailcar(rcarId);
        purgeTrainVisit(tvId);

        // Settings are applied inside the try, so the finally block clears them even if applying
        // them fails part way through the loop.
        try {
            sessionForCpx11().invokeRunnable(() ->{
                for (Map.Entry<Config, Object> entry : mapSetting.entrySet()) {
                    setSetting(entry.getKey(), entry.getValue());
                }
            }).throwIfError();

            final Serializable rcarTypeGkey = findOrCreate5Plf2TierRailcarType(rcarTypeValue);
            final Long tvGkey = createOutboundTrainVisit(tvId);

            sessionForYard1111().invokeRunnable(() -> {
                Facility fcy111 = getFcy111();
                TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);
                RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
                Railcar rcar = Railcar.findOrCreateRailcar(rcarId, rcarType, getTestRailRoad());
                RailManager rm = (RailManager) Roastery.getBean("railManager");
                // Outbound railcar visit: train visit in the second argument; its gkey is the one
                // backdated and purged later.
                RailcarVisit rcarVisit = rm.findOrCreateActiveRailcarVisit(null, tvd, rcar, fcy111.getFcyRoutingPoint(), null,null,null);
                rcvGkey[0] = rcarVisit.getRcarvGkey();
                assertNotNull(rcvGkey[0]);
                CarrierVisit cv = tvd.getCvdCv();
                // The visit must be ARRIVED before the unit is created, loaded and the visit taken
                // through to DEPARTED.
                cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                UnitFacilityVisit ufv = null;
                try {
                    TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);
                    // Creates a yard unit for the container with the given type code and BASIC20
                    // length, then sets its outbound carrier to this train visit; a BizViolation
                    // fails the test.
                    ufv = createYardUnit(ctrId, "2200", EquipBasicLengthEnum.BASIC20, false);
                    assertNotNull(ufv);
                    ufv.updateObCv(tvd.getCvdCv());

                    ufvGkey[0] = ufv.getUfvGkey();


                } catch (BizViolation inBizViolation) {
                    fail("Error on create unit on yard");
                }
            }).throwIfError();

            //create loaded units
            loadUnitToTrainVisit(tvGkey, ctrId, rcarId, "41");

            // Depart the train visit and rectify the unit to departed (S70)
            sessionForYard1111().invokeRunnable(() -> {

                // Steps the visit through WORKING and COMPLETE to DEPARTED, the order every
                // departure in this class uses, then rectifies the unit to the DEPARTED visit
                // state and S70 transit state with loading time now.
                TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);
                CarrierVisit cv = tvd.getCvdCv();
                cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
                cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.COMPLETE);
                cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.DEPARTED);

                try{
                    UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
                    RectifyParms parms = new RectifyParms();
                    parms.setEventToRecord(EventEnum.UNIT_RECTIFY);
                    parms.setUnitVisitState(UnitVisitStateEnum.DEPARTED);
                    parms.setUfvTransitState(UfvTransitStateEnum.S70_DEPARTED);
                    parms.setTimeOfLoading(ArgoUtils.timeNow());
                    ufv.rectify(parms);
                }
                catch(BizViolation inBizViolation){
                    fail("Error on Unit rectify");
                }


            }).throwIfError();

            // Cutoffs are read before the session opens and captured by the lambda; the train
            // visit's created date is set to its cutoff and the railcar visit is made inactive.
            Date cutoffForTrainVisit = getValidDateForPurging(ArgoConfig.PURGE_TRAIN_VISITS_DAYS_TO_RETAIN);
            Date cutoffForRailCarVisit = getValidDateForPurging(ArgoConfig.PURGE_RAIL_CAR_VISITS_DAYS_TO_RETAIN);
            sessionForYard1111().invokeRunnable(() -> {

                TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
                tvdtls.setFieldValue(RailField.RVDTLS_CREATED, cutoffForTrainVisit);

                RailcarVisit rcv = RailcarVisit.hydrate(rcvGkey[0]);
                rcv.setFieldValue(RailField.RCARV_IS_ACTIVE, Boolean.FALSE);

                // The outbound train's arrival and departure are set through compound fields of
                // the railcar visit; for a cutoff C the arrival is C and the departure C plus
                // 60,000 ms, one minute later, so departure follows arrival.
                rcv.setFieldValue(RailCompoundField.RCARV_TV_OUTBOUND_A_T_D, new Date(cutoffForRailCarVisit.getTime() + (1 * 60 * 1000)));
                rcv.setFieldValue(RailCompoundField.RCARV_TV_OUTBOUND_A_T_A, cutoffForRailCarVisit);

            }).throwIfError();

            // First purge run, made before the unit's own times are moved; nothing is asserted
            // after it, only the state after the second run.
            invokePurgeBean();

            // Departed unit (S70): move its time in and out before the purge cutoff
            sessionForYard1111().invokeRunnable(() -> {
                // Time out is set to the departed-import cutoff and time in one day earlier:
                // 24*60*60*1000 is 86,400,000 ms, well inside int range, so the int product does
                // not overflow before it is widened for the long subtraction.
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
                Date dateBeforeCutoff = getValidDateForPurging(ArgoConfig.PURGE_DEPARTED_IMPORTS_ACTUAL_DAYS_TO_RETAIN);
                Date ufvInTime = new Date(dateBeforeCutoff.getTime() - (24 * 60 * 60 *1000));
                ufv.setFieldValue(InventoryField.UFV_TIME_IN, ufvInTime);
                ufv.setFieldValue(InventoryField.UFV_TIME_OUT, dateBeforeCutoff);
            }).throwIfError();

            // Second purge run, now that the unit's time in and out both sit at or before its
            // cutoff.
            invokePurgeBean();

            sessionForYard1111().invokeRunnable(() -> {
                try {
                    // The unit must no longer be found by its container digits, and an archive
                    // unit visit must exist carrying its former gkey; a null result fails
                    // assertNotNull.
                    SearchResults results = getFndr().findUfvByDigits(ctrId, false,false);
                    assertEquals(0, results.getFoundCount());

                    DomainQuery dq = QueryUtils.createDomainQuery("ArchiveUnitFacilityVisit").addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UFV_ORIGINAL_GKEY, ufvGkey[0]));
                    ArchiveUnitFacilityVisit arUfv = (ArchiveUnitFacilityVisit) _hibernateApi.getUniqueEntityByDomainQuery(dq);
                    assertNotNull(arUfv);
                } catch (BizViolation inBizViolation) {
                    fail("Fail on unit assert");
                }
            }).throwIfError();
        }
        finally {
            // Clears the setting to null, whether or not the test body passed.
            sessionForCpx11().invokeRunnable(() -> {
                for (Map.Entry<Config, Object> entry : mapSetting.entrySet()) {
                    setSetting(entry.getKey(), null);
                }
            }).throwIfError();
        }

    }

    /**
     * A departed outbound train visit whose railcar still carries an advised unit is neither purged
     * nor archived.
     */
    public void testPurgeTrainVisitFailsOnRailcarsWithUfv() {

        // Configurations to start
        String rcarTypeValue = "RCTVA";
        // Ids are generated per run from a prefix and a number, so they do not repeat the fixed
        // ids of other tests; the cleanup below still runs before anything is created.
        String rcarId = ArgoTestUtil.getUniqueId("N",5);
        String tvId = ArgoTestUtil.getUniqueId("N",3);
        String tvOutId = ArgoTestUtil.getUniqueId("NOU", 3);
        String ctrId = ArgoTestUtil.getUniqueId("NINU",6);

        // tvGkey holds two gkeys: index 0 for the inbound train visit and index 1 for the outbound
        // one.
        Serializable[] rcvGkey = new Serializable[1];
        Serializable[] rcGkey = new Serializable[1];
        Serializable[] ufvGkey = new Serializable[1];
        Serializable[] tvGkey = new Serializable[2];

        Map<Config, Object> mapSetting = new HashMap<Config, Object>();

        // Reads the current values of the three archive settings before changing them, so the
        // finally block can restore them instead of clearing them.
        sessionForYard1111().invokeRunnable(() -> {
            // Save default system settings
            mapSetting.put(ArgoConfig.ARCHIVE_UNITS_PRIOR_TO_PURGE, getSetting(ArgoConfig.ARCHIVE_UNITS_PRIOR_TO_PURGE));
            mapSetting.put(ArgoConfig.ARCHIVE_TRAIN_VISITS_PRIOR_TO_PURGE, getSetting(ArgoConfig.ARCHIVE_TRAIN_VISITS_PRIOR_TO_PURGE));
            mapSetting.put(ArgoConfig.ARCHIVE_RAILCAR_VISITS_PRIOR_TO_PURGE, getSetting(ArgoConfig.ARCHIVE_RAILCAR_VISITS_PRIOR_TO_PURGE));

        }).throwIfError();


        sessionForYard1111().invokeRunnable(()->{
            //clean up previous runs
            purgeUnitsByEqId(ctrId);
            purgeRailcarVisits(rcarId);
        }).throwIfError();

        purgeRailcar(rcarId);
        purgeTrainVisit(tvId);

        try {
            // Turns all three archive settings on inside the try, so a failure here still leads to
            // the saved values being written back.
            sessionForCpx11().invokeRunnable(() -> {
                setSetting(ArgoConfig.ARCHIVE_UNITS_PRIOR_TO_PURGE, true);
                setSetting(ArgoConfig.ARCHIVE_TRAIN_VISITS_PRIOR_TO_PURGE, true);
                setSetting(ArgoConfig.ARCHIVE_RAILCAR_VISITS_PRIOR_TO_PURGE, true);
            }).throwIfError();

            final Serializable rcarTypeGkey = findOrCreate5Plf2TierRailcarType(rcarTypeValue);
            tvGkey[0] = createInboundTrainVisit(tvId);

            sessionForYard1111().invokeRunnable(() -> {
                Facility fcy111 = getFcy111();
                TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey[0]);
                RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
                Railcar rcar = Railcar.findOrCreateRailcar(rcarId, rcarType, getTestRailRoad());
                RailManager rm = (RailManager) Roastery.getBean("railManager");
                // Inbound railcar visit: the train visit goes in the first argument. This railcar
                // visit's gkey, in rcvGkey[0], is the one backdated and checked later in this
                // test.
                RailcarVisit rcarVisit = rm.findOrCreateActiveRailcarVisit(tvd, null, rcar, fcy111.getFcyRoutingPoint(), null,null,null);
                rcvGkey[0] = rcarVisit.getRcarvGkey();
                assertNotNull(rcvGkey[0]);
                CarrierVisit cv = tvd.getCvdCv();
                cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
            }).throwIfError();

            //create an advised import unit for the same railcar and train visit
            FieldChanges changes = getAdvancedInboundRailCtrFcs(getTestUserContextAtFcy111(), tvId, rcarId, ctrId, "MAT", UnitCategoryEnum.IMPORT);
            // The field changes carry the inbound train visit, railcar and container ids; the
            // response must report success before the unit is looked up.
            BizResponse response = submitAdvancedInboundRailCtr(getTestUserContextAtFcy111(), changes);
            assertTrueResponseSuccess(response);

            // Complete the inbound train visit and rectify the unit to advised (S10)
            sessionForYard1111().invokeRunnable(() -> {

                // Completes the inbound visit without departing it, finds the unit by its inbound
                // carrier and rectifies it to ADVISED and S10, leaving a unit advised on the
                // railcar; its gkey is kept in ufvGkey[0].
                TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey[0]);
                CarrierVisit cv = tvd.getCvdCv();
                cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
                cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.COMPLETE);

                try{
                    Container ctr = Container.findContainer(ctrId);
                    UnitFacilityVisit ufv = getFndr().findUfvByIbCarrier(getFcy111(), ctr, tvd.getCvdCv(), false);
                    ufvGkey[0] = ufv.getUfvGkey();

                    RectifyParms parms = new RectifyParms();
                    parms.setEventToRecord(EventEnum.UNIT_RECTIFY);
                    parms.setUnitVisitState(UnitVisitStateEnum.ADVISED);
                    parms.setUfvTransitState(UfvTransitStateEnum.S10_ADVISED);
                    parms.setTimeOfLoading(ArgoUtils.timeNow());
                    ufv.rectify(parms);
                }
                catch(BizViolation inBizViolation){
                    fail("Error on Unit rectify");
                }


            }).throwIfError();


            // A second, outbound train visit for the same railcar id, stored at index 1.
            tvGkey[1] = createOutboundTrainVisit(tvOutId);

            sessionForYard1111().invokeRunnable(() ->{
                Facility fcy111 = getFcy111();
                TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey[1]);
                RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
                Railcar rcar = Railcar.findOrCreateRailcar(rcarId, rcarType, getTestRailRoad());
                // The railcar gkey is kept for addEmptyRailcarToTv; the outbound railcar visit
                // created next is not kept, and the later checks use the inbound one in
                // rcvGkey[0].
                rcGkey[0] = rcar.getRcarGkey();

                RailManager rm = (RailManager) Roastery.getBean("railManager");
                rm.findOrCreateActiveRailcarVisit(null, tvd, rcar, fcy111.getFcyRoutingPoint(), null,null,null);
                CarrierVisit cv = tvd.getCvdCv();
                cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
            }).throwIfError();

            // The casts throw ClassCastException unless both gkeys are Long values;
            // createOutboundTrainVisit returns a Long.
            addEmptyRailcarToTv(rcarId, (Long) rcGkey[0], (Long) tvGkey[1]);


            //Depart the outbound train
            sessionForYard1111().invokeRunnable(() ->
            {
                TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey[1]);
                CarrierVisit cv = tvd.getCvdCv();
                cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
                cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.COMPLETE);
                cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.DEPARTED);

            }).throwIfError();

            // Backdates the outbound train visit's created date and the inbound railcar visit,
            // with the same one-minute gap between outbound arrival and departure as the other
            // tests.
            Date cutoffForTrainVisit = getValidDateForPurging(ArgoConfig.PURGE_TRAIN_VISITS_DAYS_TO_RETAIN);
            Date cutoffForRailCarVisit = getValidDateForPurging(ArgoConfig.PURGE_RAIL_CAR_VISITS_DAYS_TO_RETAIN);
            sessionForYard1111().invokeRunnable(() ->
            {

                TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey[1]);
                tvdtls.setFieldValue(RailField.RVDTLS_CREATED, cutoffForTrainVisit);

                RailcarVisit rcv = RailcarVisit.hydrate(rcvGkey[0]);
                rcv.setFieldValue(RailField.RCARV_IS_ACTIVE, Boolean.FALSE);

                rcv.setFieldValue(RailCompoundField.RCARV_TV_OUTBOUND_A_T_D, new Date(cutoffForRailCarVisit.getTime() + (1 * 60 * 1000)));
                rcv.setFieldValue(RailCompoundField.RCARV_TV_OUTBOUND_A_T_A, cutoffForRailCarVisit);

            }).throwIfError();

            // Single purge run; the advised unit's dates are left unchanged.
            invokePurgeBean();

            // Train visit and railcar visit are kept and nothing is archived
            sessionForYard1111().invokeRunnable(() ->{
                // HibernateApi.get returns null for a purged row; the outbound train visit and the
                // railcar visit must both still exist, and no archive train visit may carry the
                // outbound id.
                TrainVisitDetails tvdtls = (TrainVisitDetails) HibernateApi.getInstance().get(TrainVisitDetails.class,tvGkey[1]);
                assertNotNull(tvdtls);

                RailcarVisit rcVisit = (RailcarVisit) HibernateApi.getInstance().get(RailcarVisit.class,rcvGkey[0]);
                assertNotNull(rcVisit);

                DomainQuery dq = QueryUtils.createDomainQuery("ArchiveTrainVisitDetails").addDqPredicate(PredicateFactory.eq(RailArchiveField.AR_RVDTLS_ID, tvOutId));
                ArchiveTrainVisitDetails arTrainVisit = (ArchiveTrainVisitDetails) _hibernateApi.getUniqueEntityByDomainQuery(dq);
                assertNull(arTrainVisit);
            }).throwIfError();

        }
        finally
        {
            // Writes back the values read at the start, including any that were null.
            sessionForCpx11().invokeRunnable(() ->{
                // Set back system settings
                for (Map.Entry<Config, Object> entry : mapSetting.entrySet()) {
                    setSetting(entry.getKey(), entry.getValue());
                }
            }).throwIfError();
        }


    }

    /**
     * Once the advised unit on the railcar is purged, the departed outbound train visit and its
     * railcar visit are purged and the train visit is archived.
     */
    public void testPurgeTrainVisitPurgesRailcarsWithNoUfv(){
        // Configurations to start
        String rcarTypeValue = "RCTVA";
        // Same setup as testPurgeTrainVisitFailsOnRailcarsWithUfv up to the first purge; only the
        // later backdating of the advised unit differs.
        String rcarId = ArgoTestUtil.getUniqueId("N", 5);
        String tvId = ArgoTestUtil.getUniqueId("N", 3);
        String tvOutId = ArgoTestUtil.getUniqueId("NOU", 3);
        String ctrId = ArgoTestUtil.getUniqueId("NINU", 6);

        Serializable[] rcvGkey = new Serializable[1];
        Serializable[] rcGkey = new Serializable[1];
        Serializable[] ufvGkey = new Serializable[1];
        Serializable[] tvGkey = new Serializable[2];

        Map<Config, Object> mapSetting = new HashMap<Config, Object>();

        // Saves the three archive settings before changing them, for the finally block to restore.
        sessionForYard1111().invokeRunnable(() -> {
            // Save default system settings
            mapSetting.put(ArgoConfig.ARCHIVE_UNITS_PRIOR_TO_PURGE, getSetting(ArgoConfig.ARCHIVE_UNITS_PRIOR_TO_PURGE));
            mapSetting.put(ArgoConfig.ARCHIVE_TRAIN_VISITS_PRIOR_TO_PURGE, getSetting(ArgoConfig.ARCHIVE_TRAIN_VISITS_PRIOR_TO_PURGE));
            mapSetting.put(ArgoConfig.ARCHIVE_RAILCAR_VISITS_PRIOR_TO_PURGE, getSetting(ArgoConfig.ARCHIVE_RAILCAR_VISITS_PRIOR_TO_PURGE));

        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            //clean up previous runs
            purgeUnitsByEqId(ctrId);
            purgeRailcarVisits(rcarId);

        }).throwIfError();

        purgeRailcar(rcarId);
        purgeTrainVisit(tvId);

        try {
            // All three archive settings on for both purge runs.
            sessionForCpx11().invokeRunnable(() ->
            {
                setSetting(ArgoConfig.ARCHIVE_UNITS_PRIOR_TO_PURGE, true);
                setSetting(ArgoConfig.ARCHIVE_TRAIN_VISITS_PRIOR_TO_PURGE, true);
                setSetting(ArgoConfig.ARCHIVE_RAILCAR_VISITS_PRIOR_TO_PURGE, true);
            }).throwIfError();

            final Serializable rcarTypeGkey = findOrCreate5Plf2TierRailcarType(rcarTypeValue);
            tvGkey[0] = createInboundTrainVisit(tvId);

            sessionForYard1111().invokeRunnable(() ->
            {
                Facility fcy111 = getFcy111();
                TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey[0]);
                RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
                Railcar rcar = Railcar.findOrCreateRailcar(rcarId, rcarType, getTestRailRoad());
                RailManager rm = (RailManager) Roastery.getBean("railManager");
                // Inbound railcar visit: its gkey in rcvGkey[0] is the one checked after each
                // purge.
                RailcarVisit rcarVisit = rm.findOrCreateActiveRailcarVisit(tvd, null, rcar, fcy111.getFcyRoutingPoint(), null,null,null);
                rcvGkey[0] = rcarVisit.getRcarvGkey();
                assertNotNull(rcvGkey[0]);
                CarrierVisit cv = tvd.getCvdCv();
                cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
            }).throwIfError();


            //create an advised import unit on the railcar and inbound train visit
            FieldChanges changes = getAdvancedInboundRailCtrFcs(getTestUserContextAtFcy111(), tvId, rcarId, ctrId, "MAT", UnitCategoryEnum.IMPORT);
            BizResponse response = submitAdvancedInboundRailCtr(getTestUserContextAtFcy111(), changes);
            assertTrueResponseSuccess(response);

            // Complete the inbound train visit and rectify the unit to advised (S10)
            sessionForYard1111().invokeRunnable(() -> {
                // Completes the inbound visit without departing it and rectifies the advised unit
                // to ADVISED and S10, keeping its gkey for the later backdate.
                TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey[0]);
                CarrierVisit cv = tvd.getCvdCv();
                cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
                cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.COMPLETE);

                try{
                    Container ctr = Container.findContainer(ctrId);
                    UnitFacilityVisit ufv = getFndr().findUfvByIbCarrier(getFcy111(), ctr, tvd.getCvdCv(), false);
                    ufvGkey[0] = ufv.getUfvGkey();

                    RectifyParms parms = new RectifyParms();
                    parms.setEventToRecord(EventEnum.UNIT_RECTIFY);
                    parms.setUnitVisitState(UnitVisitStateEnum.ADVISED);
                    parms.setUfvTransitState(UfvTransitStateEnum.S10_ADVISED);
                    parms.setTimeOfLoading(ArgoUtils.timeNow());
                    ufv.rectify(parms);
                }
                catch(BizViolation inBizViolation){
                    fail("Error on Unit rectify");
                }
            }).throwIfError();

            tvGkey[1] = createOutboundTrainVisit(tvOutId);

            sessionForYard1111().invokeRunnable(() ->
            {
                Facility fcy111 = getFcy111();
                TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey[1]);
                RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
                Railcar rcar = Railcar.findOrCreateRailcar(rcarId, rcarType, getTestRailRoad());
                rcGkey[0] = rcar.getRcarGkey();

                RailManager rm = (RailManager) Roastery.getBean("railManager");
                // The outbound railcar visit's gkey is not kept; only the inbound one is checked.
                rm.findOrCreateActiveRailcarVisit(null, tvd, rcar, fcy111.getFcyRoutingPoint(), null,null,null);
                CarrierVisit cv = tvd.getCvdCv();
                cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
            }).throwIfError();

            // The railcar gkey and outbound train visit gkey are cast to Long for
            // addEmptyRailcarToTv.
            addEmptyRailcarToTv(rcarId, (Long) rcGkey[0], (Long) tvGkey[1]);

            sessionForYard1111().invokeRunnable(() ->
            {
                TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey[1]);
                CarrierVisit cv = tvd.getCvdCv();
                cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
                cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.COMPLETE);
                cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.DEPARTED);

            }).throwIfError();

            // Backdates the outbound train visit and the inbound railcar visit exactly as in the
            // previous test.
            Date cutoffForTrainVisit = getValidDateForPurging(ArgoConfig.PURGE_TRAIN_VISITS_DAYS_TO_RETAIN);
            Date cutoffForRailCarVisit = getValidDateForPurging(ArgoConfig.PURGE_RAIL_CAR_VISITS_DAYS_TO_RETAIN);
            sessionForYard1111().invokeRunnable(() ->
            {
                TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey[1]);
                tvdtls.setFieldValue(RailField.RVDTLS_CREATED, cutoffForTrainVisit);

                RailcarVisit rcv = RailcarVisit.hydrate(rcvGkey[0]);
                rcv.setFieldValue(RailField.RCARV_IS_ACTIVE, Boolean.FALSE);

                rcv.setFieldValue(RailCompoundField.RCARV_TV_OUTBOUND_A_T_D, new Date(cutoffForRailCarVisit.getTime() + (1 * 60 * 1000)));
                rcv.setFieldValue(RailCompoundField.RCARV_TV_OUTBOUND_A_T_A, cutoffForRailCarVisit);


            }).throwIfError();

            // First purge: the advised unit still has its own dates, and the checks that follow
            // expect nothing purged or archived.
            invokePurgeBean();

            // While the advised unit exists, the train visit and railcar visit are kept
            sessionForYard1111().invokeRunnable(() ->{
                TrainVisitDetails tvdtls = (TrainVisitDetails) HibernateApi.getInstance().get(TrainVisitDetails.class,tvGkey[1]);
                assertNotNull(tvdtls);

                RailcarVisit rcVisit = (RailcarVisit) HibernateApi.getInstance().get(RailcarVisit.class,rcvGkey[0]);
                assertNotNull(rcVisit);

                DomainQuery dq = QueryUtils.createDomainQuery("ArchiveTrainVisitDetails").addDqPredicate(PredicateFactory.eq(RailArchiveField.AR_RVDTLS_ID, tvOutId));
                ArchiveTrainVisitDetails arTrainVisit = (ArchiveTrainVisitDetails) _hibernateApi.getUniqueEntityByDomainQuery(dq);
                assertNull(arTrainVisit);
            }).throwIfError();

            // Move the advised unit's create time before the purge cutoff
            sessionForYard1111().invokeRunnable(() ->
            {
                // Only the unit's create time is moved, to one day (86,400,000 ms) before the
                // advised-import cutoff; its other dates are left as they were.
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
                Date dateBeforeCutoff = getValidDateForPurging(ArgoConfig.PURGE_ADVISED_IMPORTS_ACTUAL_DAYS_TO_RETAIN);
                Date ufvInTime = new Date(dateBeforeCutoff.getTime() - (24 * 60 * 60 * 1000));
                ufv.setFieldValue(InventoryField.UFV_CREATE_TIME, ufvInTime);

            }).throwIfError();


            // Second purge run, with the unit's create time now before its cutoff.
            invokePurgeBean();

            // Advised unit, train visit and railcar visit are purged; the train visit is archived
            sessionForYard1111().invokeRunnable(() ->{
                // All three live rows must now be gone by gkey, and an archive train visit must
                // exist under the outbound id.
                UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class,ufvGkey[0]);
                assertNull(ufv);

                TrainVisitDetails tvdtls = (TrainVisitDetails) HibernateApi.getInstance().get(TrainVisitDetails.class,tvGkey[1]);
                assertNull(tvdtls);

                RailcarVisit rcVisit = (RailcarVisit) HibernateApi.getInstance().get(RailcarVisit.class,rcvGkey[0]);
                assertNull(rcVisit);

                DomainQuery dq = QueryUtils.createDomainQuery("ArchiveTrainVisitDetails").addDqPredicate(PredicateFactory.eq(RailArchiveField.AR_RVDTLS_ID, tvOutId));
                ArchiveTrainVisitDetails arTrainVisit = (ArchiveTrainVisitDetails) _hibernateApi.getUniqueEntityByDomainQuery(dq);
                assertNotNull(arTrainVisit);

            }).throwIfError();
        }

        finally
        {
            // Restores the saved values, including any that were null.
            sessionForCpx11().invokeRunnable(() ->{
                // Set back system settings
                for (Map.Entry<Config, Object> entry : mapSetting.entrySet()) {
                    setSetting(entry.getKey(), entry.getValue());
                }


            }).throwIfError();
        }
    }

    /**
     * Builds one departed outbound train visit with a railcar visit for the given railcar,
     * backdates both, and appends one gkey to each caller list per call. Phases advance from
     * ARRIVED to DEPARTED in the first block; backdating and the appends happen in the second.
     */
    private void createDepartedOBTrainVisit(String inTrainVisitId,
                                            String inRailcarId,
                                            String inRailcarTypeId,
                                            ArrayList<Serializable> inOutTvGkeys,
                                            ArrayList<Serializable> inOutRcvGkeys) {
        
        // Both helpers run outside any session block; the gkeys they return are final so the
        // lambdas can capture them.
        final Serializable tvGkey = createOutboundTrainVisit(inTrainVisitId);
        final Serializable rcarTypeGkey = findOrCreate5Plf2TierRailcarType(inRailcarTypeId);
        final Serializable[] rcarvGkey = new Serializable[1];

        sessionForYard1111().invokeRunnable(() -> {
            TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);
            RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
            Railcar rcar = Railcar.findOrCreateRailcar(inRailcarId, rcarType, getTestRailRoad());
            RailManager rm = (RailManager) Roastery.getBean("railManager");
            RailcarVisit rcarVisit = rm.findOrCreateActiveRailcarVisit(null, tvd, rcar, getFcy111().getFcyRoutingPoint(), null,null,null);

            CarrierVisit cv = tvd.getCvdCv();
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.COMPLETE);
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.DEPARTED);

            // Read after the phase changes and passed to the next block through the array.
            rcarvGkey[0] = rcarVisit.getRcarvGkey();

        }).throwIfError();

        // Backdate the train visit and the inactive railcar visit to the purge cutoffs
        sessionForYard1111().invokeRunnable(() -> {
            // Unlike the test methods, which read the cutoffs before opening the block, this
            // helper reads them inside the session.
            Date cutoffForTrainVisit = getValidDateForPurging(ArgoConfig.PURGE_TRAIN_VISITS_DAYS_TO_RETAIN);
            Date cutoffForRailCarVisit = getValidDateForPurging(ArgoConfig.PURGE_RAIL_CAR_VISITS_DAYS_TO_RETAIN);
            TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
            tvdtls.setFieldValue(RailField.RVDTLS_CREATED, cutoffForTrainVisit);

            RailcarVisit rcv = RailcarVisit.hydrate(rcarvGkey[0]);
            rcv.setFieldValue(RailField.RCARV_IS_ACTIVE, Boolean.FALSE);
            // Outbound departure one minute (60,000 ms) after the outbound arrival, which is set
            // to the railcar visit cutoff.
            rcv.setFieldValue(
                RailCompoundField.RCARV_TV_OUTBOUND_A_T_D,
                new Date(cutoffForRailCarVisit.getTime() + (1 * 60 * 1000)));
            rcv.setFieldValue(RailCompoundField.RCARV_TV_OUTBOUND_A_T_A, cutoffForRailCarVisit);
            
            // Gkeys are appended only after the backdating steps in this block, so a list entry
            // means that visit was both created and backdated.
            inOutRcvGkeys.add(rcarvGkey[0]);
            inOutTvGkeys.add(tvGkey);
        }).throwIfError();
    }

    private void createOBTrainVisit(
            String inTrainVisitId,
            String inRailcarId,
            String inRailcarTypeId,
            ArrayList<Serializable> inOutTvGkeys,
            ArrayList<Serializable> inOutRcvGkeys) {
        
        final Serializable tvGkey = createOutboundTrainVisit(inTrainVisitId);
        final Serializable rcarTypeGkey = findOrCreate5Plf2TierRailcarType(inRailcarTypeId);

        final Serializable[] rcarvGkey = new Serializable[1];
        final Serializable[] rcarGkey = new Serializable[1];

        sessionForYard1111().invokeRunnable(() -> {
            TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);
            RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
            Railcar rcar = Railcar.findOrCreateRailcar(inRailcarId, rcarType, getTestRailRoad());
            RailManager rm = (RailManager) Roastery.getBean("railManager");
            RailcarVisit rcarVisit = rm.findOrCreateActiveRailcarVisit(null, tvd, rcar, getFcy111().getFcyRoutingPoint(), null,null,null);

            CarrierVisit cv = tvd.getCvdCv();
            assertEquals(cv.getCvVisitPhase(), CarrierVisitPhaseEnum.CREATED);
            rcarvGkey[0] = rcarVisit.getRcarvGkey();
        }).throwIfError();

        // Backdate the train visit; the railcar visit stays active
        sessionForYard1111().invokeRunnable(() -> {
            Date cutoffForTrainVisit = getValidDateForPurging(ArgoConfig.PURGE_TRAIN_VISITS_DAYS_TO_RETAIN);
            Date cutoffForRailCarVisit = getValidDateForPurging(ArgoConfig.PURGE_RAIL_CAR_VISITS_DAYS_TO_RETAIN);
            
            TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
            tvdtls.setFieldValue(RailField.RVDTLS_CREATED, cutoffForTrainVisit);

            RailcarVisit rcv = RailcarVisit.hydrate(rcarvGkey[0]);
            rcv.setFieldValue(RailField.RCARV_IS_ACTIVE, Boolean.TRUE);
            
            inOutRcvGkeys.add(rcarvGkey[0]);
            inOutTvGkeys.add(tvGkey);
        }).throwIfError();
    }

    
    /**
     * A train visit in the working phase is neither purged nor archived.
     */
    public void testArchiveTrainVisitForWorkingPhaseRailVisit() {
        // Fixed id, purged with purgeTrainVisit before the visit is created.
        String tvId = "SAITV290819";
        Date cvATA = getDate(0,11,30,0,0).getTime();
        Map<Config, Object> mapSetting = new HashMap<Config, Object>();
        mapSetting.put(ArgoConfig.ARCHIVE_TRAIN_VISITS_PRIOR_TO_PURGE, true);

        purgeTrainVisit(tvId);

        try {
            // Inbound visit moved to ARRIVED with an actual time of arrival set, then to WORKING
            // in a separate block.
            final Long tvGkey = createInboundTrainVisit(tvId);
            sessionForYard1111().invokeRunnable(() -> {
                Facility fcy111 = getFcy111();
                TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);
                RailManager rm = (RailManager) Roastery.getBean("railManager");
                CarrierVisit cv = tvd.getCvdCv();
                cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
                cv.setCvATA(cvATA);
            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);
                CarrierVisit cv = tvd.getCvdCv();
                cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
            }).throwIfError();

            // Only the train visit's created date is moved to its cutoff; no railcar visit is
            // created in this test.
            Date cutoffForTrainVisit = getValidDateForPurging(ArgoConfig.PURGE_TRAIN_VISITS_DAYS_TO_RETAIN);
            Date cutoffForRailCarVisit = getValidDateForPurging(ArgoConfig.PURGE_RAIL_CAR_VISITS_DAYS_TO_RETAIN);

            sessionForYard1111().invokeRunnable(() -> {
                TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
                tvdtls.setFieldValue(RailField.RVDTLS_CREATED, cutoffForTrainVisit);
            }).throwIfError();

            // Matches the single visit by gkey; the count must be 1 before the purge so that a
            // count of 1 afterwards shows the purge skipped it.
            DomainQuery tvDq = QueryUtils.createDomainQuery("TrainVisitDetails").addDqPredicate(
                    PredicateFactory.eq(ArgoField.CVD_GKEY, tvGkey));

            sessionForYard1111().invokeRunnable(() -> {
                int tvCountByDomainQuery = HibernateApi.getInstance().findCountByDomainQuery(tvDq);
                assertTrue("TrainVisit count before Purge Process: " + tvCountByDomainQuery, tvCountByDomainQuery == 1);
            }).throwIfError();

            invokePurgeBean();

            sessionForYard1111().invokeRunnable(()-> {
                int tvCountByDomainQuery = HibernateApi.getInstance().findCountByDomainQuery(tvDq);
                assertEquals("TrainVisit count after Purge Process: ", tvCountByDomainQuery, 1);
            }).throwIfError();

            // No archive row may carry this visit's gkey.
            sessionForYard1111().invokeRunnable(()-> {
                DomainQuery arTvDq = QueryUtils.createDomainQuery("ArchiveTrainVisitDetails").addDqPredicate(
                        PredicateFactory.eq(ArgoArchiveField.AR_CVD_ORIGINAL_GKEY, tvGkey));
                int tvCountByDomainQuery = HibernateApi.getInstance().findCountByDomainQuery(arTvDq);
                assertEquals("TrainVisit archived Count: ", tvCountByDomainQuery, 0);
            }).throwIfError();


        } finally {
            // Clears the setting in mapSetting to null.
            sessionForCpx11().invokeRunnable(() -> {
                for (Map.Entry<Config, Object> entry : mapSetting.entrySet()) {
                    setSetting(entry.getKey(), null);
                }
            }).throwIfError();
        }
    }


    /**
     * A train visit in the archived phase is purged and archived.
     */
    public void testPurgedRailCarForArchivedTrainVisit() {
        // Configurations to start
        String rcarTypeValue = ArgoTestUtil.getUniqueId("RT",1);
        // Ids are generated per run from a prefix and a number, and still purged before use.
        String rcarId = ArgoTestUtil.getUniqueId("RCAR", 3);
        String tvId = ArgoTestUtil.getUniqueId("TVST", 1);

        Serializable[] rcvGkey = new Serializable[1];
        Serializable[] rcarGkey = new Serializable[1];

        Map<Config, Object> mapSetting = new HashMap<Config, Object>();
        mapSetting.put(ArgoConfig.ARCHIVE_TRAIN_VISITS_PRIOR_TO_PURGE, true);

        try {

            sessionForYard1111().invokeRunnable(() -> {
                purgeRailcarVisits(rcarId);
            }).throwIfError();

            purgeRailcar(rcarId);
            purgeTrainVisit(tvId);

            // Writes true for each key in mapSetting, ignoring the map's values; the finally block
            // writes the map values back.
            sessionForCpx11().invokeRunnable(() -> {
                for (Map.Entry<Config, Object> entry : mapSetting.entrySet()) {
                    setSetting(entry.getKey(), true);
                }
            }).throwIfError();

            final Serializable rcarTypeGkey = findOrCreate5Plf2TierRailcarType(rcarTypeValue);
            final Long tvGkey = createOutboundTrainVisit(tvId);

            sessionForYard1111().invokeRunnable(() -> {
                Facility fcy111 = getFcy111();
                TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);
                RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
                Railcar rcar = Railcar.findOrCreateRailcar(rcarId, rcarType, getTestRailRoad());
                rcarGkey[0] = rcar.getRcarGkey();
                RailManager rm = (RailManager) Roastery.getBean("railManager");
                RailcarVisit rcarVisit = rm.findOrCreateActiveRailcarVisit(null, tvd, rcar, fcy111.getFcyRoutingPoint(), null,null,null);
                rcvGkey[0] = rcarVisit.getRcarvGkey();
                assertNotNull(rcvGkey[0]);
                CarrierVisit cv = tvd.getCvdCv();
                assertEquals(cv.getCvVisitPhase(), CarrierVisitPhaseEnum.CREATED);
            }).throwIfError();

            // The phase moves to ARRIVED, then WORKING, COMPLETE and DEPARTED together, then
            // CLOSED and ARCHIVED each in their own block.
            sessionForYard1111().invokeRunnable(() -> {
                TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);
                CarrierVisit cv = tvd.getCvdCv();
                cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);
                CarrierVisit cv = tvd.getCvdCv();
                cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
                cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.COMPLETE);
                cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.DEPARTED);
            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);
                CarrierVisit cv = tvd.getCvdCv();
                cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.CLOSED);
            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);
                CarrierVisit cv = tvd.getCvdCv();
                cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARCHIVED);
            }).throwIfError();

            Date cutoffForTrainVisit = getValidDateForPurging(ArgoConfig.PURGE_TRAIN_VISITS_DAYS_TO_RETAIN);
            Date cutoffForRailCarVisit = getValidDateForPurging(ArgoConfig.PURGE_RAIL_CAR_VISITS_DAYS_TO_RETAIN);
            sessionForYard1111().invokeRunnable(() -> {

                //get the train visit for the GKey
                TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
                // Confirms the ARCHIVED phase held before backdating the train visit and the
                // railcar visit.
                assertEquals("Phase is not archived", CarrierVisitPhaseEnum.ARCHIVED, tvdtls.getCvdCv().getCvVisitPhase());
                tvdtls.setFieldValue(RailField.RVDTLS_CREATED, cutoffForTrainVisit);

                RailcarVisit rcv = RailcarVisit.hydrate(rcvGkey[0]);
                rcv.setFieldValue(RailField.RCARV_IS_ACTIVE, Boolean.FALSE);

                rcv.setFieldValue(RailCompoundField.RCARV_TV_OUTBOUND_A_T_D, new Date(cutoffForRailCarVisit.getTime() + (1 * 60 * 1000)));
                rcv.setFieldValue(RailCompoundField.RCARV_TV_OUTBOUND_A_T_A, cutoffForRailCarVisit);

            }).throwIfError();

            // The count must be 1 before the purge, so the zero afterwards comes from the purge
            // itself.
            DomainQuery tvDq = QueryUtils.createDomainQuery("TrainVisitDetails").addDqPredicate(
                    PredicateFactory.eq(ArgoField.CVD_GKEY, tvGkey));
            sessionForYard1111().invokeRunnable(() -> {
                int tvCountByDomainQuery = HibernateApi.getInstance().findCountByDomainQuery(tvDq);
                assertTrue("TrainVisit count before Purge Process: " + tvCountByDomainQuery, tvCountByDomainQuery == 1);
            }).throwIfError();

            // After the purge the live count must be 0 and one archive row must carry the original
            // gkey.
            invokePurgeBean();
            sessionForYard1111().invokeRunnable(()-> {
                //after purge
                int tvCountByDomainQuery = HibernateApi.getInstance().findCountByDomainQuery(tvDq);
                assertEquals("TrainVisit count after Purge Process: ", tvCountByDomainQuery, 0);
            }).throwIfError();

            sessionForYard1111().invokeRunnable(()-> {
                //after purge
                DomainQuery arTvDq = QueryUtils.createDomainQuery("ArchiveTrainVisitDetails").addDqPredicate(
                        PredicateFactory.eq(ArgoArchiveField.AR_CVD_ORIGINAL_GKEY, tvGkey));
                int tvCountByDomainQuery = HibernateApi.getInstance().findCountByDomainQuery(arTvDq);
                assertEquals("TrainVisit archived Count: ", tvCountByDomainQuery, 1);
            }).throwIfError();


        } finally {
            sessionForCpx11().invokeRunnable(() -> {
            for (Map.Entry<Config, Object> entry : mapSetting.entrySet()) {
                setSetting(entry.getKey(), entry.getValue());
            }
            }).throwIfError();
        }
    }


    /**
     * A train visit in the complete phase is not purged.
     */
    public void testPurgeCompleteTrainVisit(){
        // Ids are generated per run from a prefix and a number, and purged before use.
        String rcarTypeValue = ArgoTestUtil.getUniqueId("RT", 1);
        String rcarId = ArgoTestUtil.getUniqueId("RCAR", 3);
        String tvId = ArgoTestUtil.getUniqueId("TVS", 2);
        Serializable[] rcvGkey = new Serializable[1];
        Serializable[] rcarGkey = new Serializable[1];
        Map<Config, Object> mapSetting = new HashMap<Config, Object>();
        mapSetting.put(ArgoConfig.ARCHIVE_TRAIN_VISITS_PRIOR_TO_PURGE, true);

        try {

            sessionForYard1111().invokeRunnable(() -> {
                purgeRailcarVisits(rcarId);
            }).throwIfError();

            purgeRailcar(rcarId);
            purgeTrainVisit(tvId);

            sessionForCpx11().invokeRunnable(() ->{
                for (Map.Entry<Config, Object> entry : mapSetting.entrySet()) {
                    setSetting(entry.getKey(), true);
                }
            }).throwIfError();

            final Serializable rcarTypeGkey = findOrCreate5Plf2TierRailcarType(rcarTypeValue);
            final Long tvGkey = createOutboundTrainVisit(tvId);

            sessionForYard1111().invokeRunnable(() ->  {
                Facility fcy111 = getFcy111();
                TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);
                RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
                Railcar rcar = Railcar.findOrCreateRailcar(rcarId, rcarType, getTestRailRoad());
                rcarGkey[0] = rcar.getRcarGkey();
                RailManager rm = (RailManager) Roastery.getBean("railManager");
                RailcarVisit rcarVisit = rm.findOrCreateActiveRailcarVisit(null, tvd, rcar, fcy111.getFcyRoutingPoint(), null,null,null);
                rcvGkey[0] = rcarVisit.getRcarvGkey();
                assertNotNull(rcvGkey[0]);
                CarrierVisit cv = tvd.getCvdCv();
                assertEquals(cv.getCvVisitPhase(), CarrierVisitPhaseEnum.CREATED);
            }).throwIfError();

            sessionForYard1111().invokeRunnable(() ->
            {
                TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);
                CarrierVisit cv = tvd.getCvdCv();
                cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
            }).throwIfError();

            // The visit stops at COMPLETE and is never departed.
            sessionForYard1111().invokeRunnable(() ->
            {
                TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);
                CarrierVisit cv = tvd.getCvdCv();
                cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
                cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.COMPLETE);
            }).throwIfError();

            // Backdates the train visit and makes the railcar visit inactive, the same way as the
            // archived-phase test.
            Date cutoffForTrainVisit = getValidDateForPurging(ArgoConfig.PURGE_TRAIN_VISITS_DAYS_TO_RETAIN);
            Date cutoffForRailCarVisit = getValidDateForPurging(ArgoConfig.PURGE_RAIL_CAR_VISITS_DAYS_TO_RETAIN);
            sessionForYard1111().invokeRunnable(() ->
            {
                //get the train visit for the GKey
                TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
                // Confirms the phase is COMPLETE before the dates are moved.
                assertEquals("Phase is not archived", CarrierVisitPhaseEnum.COMPLETE, tvdtls.getCvdCv().getCvVisitPhase());
                tvdtls.setFieldValue(RailField.RVDTLS_CREATED, cutoffForTrainVisit);

                RailcarVisit rcv = RailcarVisit.hydrate(rcvGkey[0]);
                rcv.setFieldValue(RailField.RCARV_IS_ACTIVE, Boolean.FALSE);

                rcv.setFieldValue(RailCompoundField.RCARV_TV_OUTBOUND_A_T_D, new Date(cutoffForRailCarVisit.getTime() + (1 * 60 * 1000)));
                rcv.setFieldValue(RailCompoundField.RCARV_TV_OUTBOUND_A_T_A, cutoffForRailCarVisit);

            }).throwIfError();


            DomainQuery tvDq = QueryUtils.createDomainQuery("TrainVisitDetails").addDqPredicate(
                    PredicateFactory.eq(ArgoField.CVD_GKEY, tvGkey));
            sessionForYard1111().invokeRunnable(() ->
            {
                int tvCountByDomainQuery = HibernateApi.getInstance().findCountByDomainQuery(tvDq);
                assertTrue("TrainVisit count before Purge Process: " + tvCountByDomainQuery, tvCountByDomainQuery == 1);
            }).throwIfError();

            // The train visit must still be present after the purge; no archive check follows.
            invokePurgeBean();
            sessionForYard1111().invokeRunnable(() ->
            {
                //after purge
                int tvCountByDomainQuery = HibernateApi.getInstance().findCountByDomainQuery(tvDq);
                assertEquals("TrainVisit count after Purge Process: ", tvCountByDomainQuery, 1);

            }).throwIfError();
            
        }
        finally {
            sessionForCpx11().invokeRunnable(() -> {
                for (Map.Entry<Config, Object> entry : mapSetting.entrySet()) {
                    setSetting(entry.getKey(), entry.getValue());
                }

            }).throwIfError();
        }
    }

    private static void setDataSource(DataSourceEnum inDataSource) {
        if (!TransactionParms.isBound()) {
            final TransactionParms parms = new TransactionParms();
            parms.bind();
        }
        ContextHelper.setThreadDataSource(inDataSource);
    }

}
