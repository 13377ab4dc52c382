/*
 * Integration tests that import SNX train-visit and railcar XML, then check what was stored. Each
 * test creates the railroad, itinerary and service the XML refers to in its own session, then ends
 * that session. It then runs the import and opens a fresh session to look up the train
 * CarrierVisit by facility, TRAIN type and id. From there it resolves the TrainVisitDetails and
 * asserts on phase, times, references or railcar visits. Export through SNX is used to log the
 * stored state, and in one test the exported XML is edited and imported again. Sessions are always
 * ended before an import and started again afterwards, so every check reads the result in a new
 * session.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.RailVisitPhaseCommentEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.schedule.MoveCount;

import java.io.Serializable;
import java.util.Set;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/*
 * Tests application specific snx stuff:
 */
public class SnxTrainVisitSaTestSuite extends RailcarVisitBaseTestCase {

    /**
     * JUnit 3 style constructor; the name passed in selects which test method the runner invokes.
     */
    public SnxTrainVisitSaTestSuite(final String inS) {
        super(inS);
    }

    /**
     * Builds the suite by reflection over this class, so every public void method whose name
     * starts with "test" is run.
     */
    public static Test suite() {
        return new TestSuite(SnxTrainVisitSaTestSuite.class);
    }

    /**
     * The framework log level is lowered to WARN only while a test runs; tearDown sets it to ERROR
     * afterwards.
     */
    @Override
    public void setUp() throws Exception {
        super.setUp();
        LogUtils.setFrameworkLogLevel(Level.WARN);
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
        LogUtils.setFrameworkLogLevel(Level.ERROR);
    }


    /**
     * Drives one train visit through several imports: creation in INBOUND, an update to ARRIVED
     * with times and counts, adding railcars, and finally an import under a complex-level user.
     */
    public void testSnxTrainVisitImport() {
        // The file is parsed here only to read the visit id from the train-visit element, so the
        // purge and the lookups use exactly the id the import will create.
        Document snxDocument = loadDocumentFromClasspath("snxTestTrainVisit01.xml");
        Element vvElement = snxDocument.getRootElement().getChild("train-visit");
        String cvId = vvElement.getAttributeValue("id", vvElement.getNamespace());

        String trainVistId = "T002";

        LOGGER.info("importing: " + cvId);

        // Clean-up phase: any visit left by an earlier run is removed so the INBOUND assertion
        // below sees a newly created visit and not an old, already advanced one.
        startHibernateAtFcy111();
        CarrierVisit cv = null;
        try {
            cv = CarrierVisit.findCarrierVisit(ContextHelper.getThreadFacility(), LocTypeEnum.TRAIN, cvId);
        } catch (BizViolation inBizViolation) {
            failOnException("Unable to train visit <" + cvId + ">", inBizViolation);
        }
        // in test instance cv might be undefined - nothing to purge then
        if (cv != null) {
            final TrainVisitDetails tvd = TrainVisitDetails.resolveTvdFromCv(cv);
            if (tvd != null) {
                // Railcar visits are purged before the carrier visit, through the inbound and
                // outbound sets held by the details.
                purgeRailcarVisitSet(tvd.getRvdtlsInboundRailcarVisits());
                purgeRailcarVisitSet(tvd.getRvdtlsOutboundRailcarVisits());
            }
        }
        // purge second train visit, just in case
        purgeCarrierVisit(cvId);
        // T002 is the visit that the complex-level import at the end is expected to create;
        // purging it here makes the final assertNotNull depend on that import and not on leftover
        // data.
        purgeCarrierVisit("T002");

        // The session is closed before the reference data is set up and the import runs, so each
        // of them works in its own session.
        endHibernate();

        // These two ids must match the service and railroad the XML refers to; they are created
        // just below and compared at the service and railroad assertions.
        String trainSrvcId = "RSRVC";
        String rrId = "RROP";
        startHibernateAtYard1111();
        // Railroad, itinerary and service are created with find-or-create, so running the test
        // again reuses existing rows instead of failing on duplicates.
        Railroad.findOrCreateRailroad("RROP", "RROP");
        CarrierItinerary i = CarrierItinerary.findOrCreateCarrierItinerary("R-STD", null);
        CarrierService.findOrCreateCarrierService("RSRVC", "RSRVC", LocTypeEnum.TRAIN, i);
        endHibernate();

        // The first import runs under a user context at facility 111, the same facility the
        // lookups use through the thread facility.
        importSnxFromFile("snxTestTrainVisit01.xml", getTestUserContextAtFcy111());

        startHibernateAtFcy111();
        cv = null;
        try {
            cv = CarrierVisit.findCarrierVisit(ContextHelper.getThreadFacility(), LocTypeEnum.TRAIN, cvId);
        } catch (BizViolation inBizViolation) {
            failOnException("Unable to train visit <" + cvId + ">", inBizViolation);
        }
        assertNotNull(cv);
        TrainVisitDetails tvd = TrainVisitDetails.resolveTvdFromCv(cv);
        // Exported only for the log; the returned string is not used.
        exportTvd(tvd);
        assertNotNull(tvd);
        assertNotNull(tvd.getCvdCv());
        // Right after creation the visit is expected to be INBOUND; the next file moves it on.
        assertEquals("wrong value of visit phase", CarrierVisitPhaseEnum.INBOUND, tvd.getCvdCv().getCvVisitPhase());

        assertEquals("wrong value of service", trainSrvcId, tvd.getCvdService().getSrvcId());
        assertEquals("wrong value of rail road", rrId, tvd.getRvdtlsRR().getBzuId());

        endHibernate();

        // this import should turn on train visit ARRIVED
        importSnxFromFile("snxTestTrainVisit02.xml", getTestUserContextAtFcy111());

        startHibernateAtFcy111();
        // The time zone of the thread's complex is fetched so the expected timestamps below are
        // read as local times of that complex.
        TimeZone tz = ContextHelper.getThreadComplex().getTimeZone();
        cv = null;
        try {
            cv = CarrierVisit.findCarrierVisit(ContextHelper.getThreadFacility(), LocTypeEnum.TRAIN, cvId);
        } catch (BizViolation inBizViolation) {
            failOnException("Unable to train visit <" + cvId + ">", inBizViolation);
        }
        assertNotNull(cv);
        tvd = TrainVisitDetails.resolveTvdFromCv(cv);
        exportTvd(tvd);
        assertNotNull(tvd);
        assertNotNull(tvd.getCvdCv());
        assertEquals("wrong value of visit phase", CarrierVisitPhaseEnum.ARRIVED, tvd.getCvdCv().getCvVisitPhase());

        // Each assertTimestamp takes year, month, day, hour, minute and second in the complex time
        // zone and compares them with the stored value.
        assertTimestamp("wrong value of ATA", 2006, 6, 7, 10, 30, 0, tz, tvd.getCvdCv().getCvATA());
        assertTimestamp("wrong value of ATD", 2006, 6, 9, 10, 30, 0, tz, tvd.getCvdCv().getCvATD());
        assertTimestamp("wrong value of ETA", 2007, 2, 4, 11, 30, 0, tz, tvd.getCvdETA());
        assertTimestamp("wrong value of ETD", 2007, 2, 5, 11, 30, 0, tz, tvd.getCvdETD());

        assertTimestamp("wrong value of start work", 2006, 6, 9, 10, 30, 0, tz, tvd.getRvdtlsTimeStartWork());
        assertTimestamp("wrong value of end work", 2006, 6, 9, 10, 30, 0, tz, tvd.getRvdtlsTimeEndWork());
        assertTimestamp("wrong value of begin receive", 2006, 6, 8, 10, 30, 0, tz, tvd.getRvdtlsTimeBeginReceive());

        // Call numbers are stored as strings, so they are compared with "1" and "2" and not with
        // numbers.
        assertEquals("wrong value of inbound call number", "1", tvd.getCvdInCallNumber());
        assertEquals("wrong value of outbound call number", "2", tvd.getCvdOutCallNumber());

        assertEquals("wrong value of visit phase comment", RailVisitPhaseCommentEnum.REQUEST_FOR_ARRIVAL, tvd.getRvdtlsVisitPhaseComment());
        assertEquals("wrong value of direction", TrainDirectionEnum.THROUGH, tvd.getRvdtlsdDirection());
        assertEquals("wrong value of notes", "TEST NOTES", tvd.getRvdtlsNotes());

        assertTrue("wrong value of isDrayOff", tvd.getRvdtlsIsDrayOff());

        Facility nextFcy = tvd.getCvdCv().getCvNextFacility();
        assertNotNull(nextFcy);
        assertEquals("wrong value of Next Facility", "FCY112", nextFcy.getFcyId());

        // The estimated move count is one object holding several counters; each counter is boxed,
        // so longValue unboxes it for the long comparison.
        MoveCount moveCount = tvd.getRvdtlsEstMoveCount();
        assertNotNull("Move count cannot be null", moveCount);
        assertEquals("wrong value of load", 3, moveCount.getMcLoad().longValue());
        assertEquals("wrong value of break-bulk discharge", 1, moveCount.getMcBbkDischarge().longValue());
        assertEquals("wrong value of break-bulk load", 2, moveCount.getMcBbkLoad().longValue());
        assertEquals("wrong value of discharge", 4, moveCount.getMcDischarge().longValue());

        endHibernate();

        // The third file adds railcars; they are checked by looking up active railcar visits by
        // railcar id in facility 111.
        importSnxFromFile("snxTestTrainVisit03.xml", getTestUserContextAtFcy111());

        startHibernateAtFcy111();

        // The rail manager is fetched by bean name and then used to find railcar visits.
        RailManager railManager = (RailManager) Roastery.getBean("railManager");

        RailcarVisit rcarVisit = railManager.findActiveRailcarVisit(ContextHelper.getThreadFacility(), "IR01");
        assertNotNull(rcarVisit);

        RailcarVisit rcarVisitIr02 = railManager.findActiveRailcarVisit(ContextHelper.getThreadFacility(), "IR02");
        assertNotNull(rcarVisitIr02);

        RailcarVisit rcarVisitOr01 = railManager.findActiveRailcarVisit(ContextHelper.getThreadFacility(), "OR01");
        assertNotNull(rcarVisitOr01);

        endHibernate();


        // import snxTestTrainVisit04.xml at complex level: should pass the import
        importSnxFromFile("snxTestTrainVisit04.xml", getTestUserContextAtCpx11());

        startHibernateAtFcy111();
        CarrierVisit cvAtComplex = null;
        try {
            cvAtComplex = CarrierVisit.findCarrierVisit(ContextHelper.getThreadFacility(), LocTypeEnum.TRAIN, "T002");
        } catch (BizViolation inBizViolation) {
            failOnException("Unable to train visit <T002>", inBizViolation);
        }
        assertNotNull("snx is not imported successfully at complex level", cvAtComplex);
        endHibernate();

    }


    /**
     * Checks that the is-damaged flag of an inbound railcar is written to the railcar state on
     * import and cleared again by a later import that says N.
     */
    public void testRcarDamage() {
        // Imports a damaged inbound railcar, then re-imports the train visit with the damage flag cleared.

        String serviceId = "TRDMG";
        // These ids are read inside the anonymous callbacks below, so they must stay effectively
        // final.
        String rrId = "TRDMG";
        String tvId = "TRDMG1";

        // Purging and creating reference data run as separate transactions, so the purge is
        // committed before the service and railroad are created.
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeCarrierVisit(tvId);
                    }
                });

        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        CarrierItinerary i = CarrierItinerary.findOrCreateCarrierItinerary(serviceId, null);
                        CarrierService.findOrCreateCarrierService(serviceId, serviceId, LocTypeEnum.TRAIN, i);
                        Railroad.findOrCreateRailroad(rrId, rrId);
                    }
                });


        importSnxFromFile("snxTestRcarDamage.xml", getTestUserContextAtFcy111());

        startHibernateAtYard1111();
        // Declared outside the try block because the same details object is exported later, after
        // this session has ended.
        TrainVisitDetails tvd = null;
        RailManager rm = (RailManager) Roastery.getBean("railManager");
        try {
            CarrierVisit cv = CarrierVisit.findCarrierVisit(ContextHelper.getThreadFacility(), LocTypeEnum.TRAIN, tvId);
            tvd = TrainVisitDetails.resolveTvdFromCv(cv);
            assertNotNull(tvd);
            RailcarVisit rcarv = rm.findActiveRailcarVisit(ContextHelper.getThreadFacility(), "DMG01");
            assertNotNull(rcarv);
            // The flag is read from the railcar state reached through the active railcar visit,
            // not from the visit itself.
            assertTrue(rcarv.getRcarvRailcarState().getRcarsttIsDamaged());
        } catch (BizViolation inBizViolation) {
            fail(inBizViolation.toString());
        }
        endHibernate();

        startHibernateAtYard1111();
        // Only the gkey of the earlier loaded details is passed to the export, so the object from
        // the closed session serves as a key.
        Element tvdEl = exportTvdAsElement(tvd);
        // Takes the first inbound-railcar child of the exported visit; the damage file is expected
        // to carry the damaged railcar DMG01 there.
        Element rcarvsEl = tvdEl.getChild("inbound-railcar");
        Attribute dmgAtr = rcarvsEl.getAttribute("is-damaged", rcarvsEl.getNamespace());
        assertNotNull(dmgAtr);
        assertEquals("Y", dmgAtr.getValue());
        // The exported XML is edited in memory and imported again as a TrainVisitDetails entity,
        // so the second import carries the same visit data with only the damage flag changed.
        dmgAtr.setValue("N");
        importEntityViaSnx("TrainVisitDetails", tvdEl);

        // Checked in the same session as the re-import, which is still open here.
        RailcarVisit rcarv = rm.findActiveRailcarVisit(ContextHelper.getThreadFacility(), "DMG01");
        assertNotNull(rcarv);
        assertFalse(rcarv.getRcarvRailcarState().getRcarsttIsDamaged());
        endHibernate();
    }


    /**
     * Imports a train visit whose XML has no connector status on its railcars and expects the
     * visit to be created with inbound railcar visits.
     */
    public void testImportTrainVisitWithNoConnectorStatus() {
        // Ids are generated at run time and put into the template file, so this test does not
        // purge earlier data.
        final String trainSrvcId = ArgoTestUtil.getUniqueId("IRNC", 5);
        final String railRoadId = ArgoTestUtil.getUniqueId("RROAD", 4);
        final String cvId = ArgoTestUtil.getUniqueId("IBNC", 5);
        final String snxFileToImport = "snxTestTrainVisitNoConnectorStatus.xml";
        final String railcarIdOne = ArgoTestUtil.getUniqueId("RONE", 5);
        final String railcarIdTwo = ArgoTestUtil.getUniqueId("RTWO", 5);
        final String railcarIdThree = ArgoTestUtil.getUniqueId("RTHREE", 5);
        final String railcarIdFour = ArgoTestUtil.getUniqueId("RFOUR", 5);
        final String railcarIdFive = ArgoTestUtil.getUniqueId("RFIVE", 5);
        final String railcarIdSix = ArgoTestUtil.getUniqueId("RSIX", 5);

        final String railItiinId = ArgoTestUtil.getUniqueId("ITN", 5);

        String trainSnxNoConnector = loadFileAsStringFromClasspath(snxFileToImport);
        // replaceAll treats the token as a regular expression; the tokens contain only capitals
        // and underscores, so they match literally.
        trainSnxNoConnector = trainSnxNoConnector.replaceAll("TRAIN_VISIT", cvId);
        trainSnxNoConnector = trainSnxNoConnector.replaceAll("TRAIN_SERVICE", trainSrvcId);
        trainSnxNoConnector = trainSnxNoConnector.replaceAll("TRAIN_OWNER", railRoadId);

        trainSnxNoConnector = trainSnxNoConnector.replaceAll("RAILCAR_ID_ONE", railcarIdOne);
        trainSnxNoConnector = trainSnxNoConnector.replaceAll("RAILCAR_ID_TWO", railcarIdTwo);
        trainSnxNoConnector = trainSnxNoConnector.replaceAll("RAILCAR_ID_THREE", railcarIdThree);
        trainSnxNoConnector = trainSnxNoConnector.replaceAll("RAILCAR_ID_FOUR", railcarIdFour);
        trainSnxNoConnector = trainSnxNoConnector.replaceAll("RAILCAR_ID_FIVE", railcarIdFive);
        trainSnxNoConnector = trainSnxNoConnector.replaceAll("RAILCAR_ID_SIX", railcarIdSix);

        // The XML after substitution is logged in full, which shows which ids a failing run used.
        LOGGER.error("\n" + trainSnxNoConnector);

        startHibernateAtYard1111();
        Railroad.findOrCreateRailroad(railRoadId, railRoadId);
        CarrierItinerary itinerary = CarrierItinerary.findOrCreateCarrierItinerary(railItiinId, null);
        CarrierService.findOrCreateCarrierService(trainSrvcId, trainSrvcId, LocTypeEnum.TRAIN, itinerary);
        endHibernate();


        // The import returns a message collector, and the test fails if that collector does not
        // report success.
        MessageCollector mc = importCompleteSnxAsString(trainSnxNoConnector);
        assertTrueResponseSuccess(mc);

        startHibernateAtFcy111();

        CarrierVisit cv = null;
        try {
            cv = CarrierVisit.findCarrierVisit(ContextHelper.getThreadFacility(), LocTypeEnum.TRAIN, cvId);
        } catch (BizViolation inBizViolation) {
            failOnException("Unable to train visit <" + cvId + ">", inBizViolation);
        }

        assertNotNull(cv);
        final TrainVisitDetails tvdtls = TrainVisitDetails.resolveTvdFromCv(cv);
        final Set<RailcarVisit> visits = tvdtls.getRvdtlsInboundRailcarVisits();
        // Passes only when the set exists and holds at least one railcar visit.
        assertTrue((visits != null && !visits.isEmpty()));

        endHibernate();
    }


    /**
     * Two-step import: the railcars are imported first from their own file, then the train visit
     * that carries connector status, and one railcar is expected to be marked disconnected.
     */
    public void testSuccessfulImportOfRailcarsWithConnectorStatus() {
        final String trainSrvcId = ArgoTestUtil.getUniqueId("IRNC", 5);
        final String railRoadId = ArgoTestUtil.getUniqueId("RROAD", 4);
        final String cvId = ArgoTestUtil.getUniqueId("IBNC", 5);
        final String railcarSnxFileToImport = "snxTestRailcar6.xml";
        final String trainSnxToImport = "snxTestTrainVisitConnectorStatus.xml";
        final String railcarIdOne = ArgoTestUtil.getUniqueId("RONE", 5);
        final String railcarIdTwo = ArgoTestUtil.getUniqueId("RTWO", 5);
        final String railcarIdThree = ArgoTestUtil.getUniqueId("RTHREE", 5);
        final String railcarIdFour = ArgoTestUtil.getUniqueId("RFOUR", 5);
        final String railcarIdFive = ArgoTestUtil.getUniqueId("RFIVE", 5);
        final String railcarIdSix = ArgoTestUtil.getUniqueId("RSIX", 5);
        // The template id is substituted into both files, so the railcar file and the train-visit
        // file refer to the same railcar template.
        final String railcarTemplate = ArgoTestUtil.getUniqueId("RTPT", 6);

        final String railItiinId = ArgoTestUtil.getUniqueId("ITN", 5);

        String railCarSnx = loadFileAsStringFromClasspath("snxTestRailcar6.xml");

        // The railcar file gets the same substitutions as the train file, so both imports use the
        // same visit, service, railroad and railcar ids.
        railCarSnx = railCarSnx.replaceAll("TRAIN_VISIT", cvId);
        railCarSnx = railCarSnx.replaceAll("TRAIN_SERVICE", trainSrvcId);
        railCarSnx = railCarSnx.replaceAll("TRAIN_OWNER", railRoadId);

        railCarSnx = railCarSnx.replaceAll("RAILCAR_ID_ONE", railcarIdOne);
        railCarSnx = railCarSnx.replaceAll("RAILCAR_ID_TWO", railcarIdTwo);
        railCarSnx = railCarSnx.replaceAll("RAILCAR_ID_THREE", railcarIdThree);
        railCarSnx = railCarSnx.replaceAll("RAILCAR_ID_FOUR", railcarIdFour);
        railCarSnx = railCarSnx.replaceAll("RAILCAR_ID_FIVE", railcarIdFive);
        railCarSnx = railCarSnx.replaceAll("RAILCAR_ID_SIX", railcarIdSix);

        railCarSnx = railCarSnx.replaceAll("RAILCAR_TEMPLATE", railcarTemplate);

        LOGGER.error("\n" + railCarSnx);


        startHibernateAtYard1111();
        Railroad.findOrCreateRailroad(railRoadId, railRoadId);
        CarrierItinerary itinerary = CarrierItinerary.findOrCreateCarrierItinerary(railItiinId, null);
        CarrierService.findOrCreateCarrierService(trainSrvcId, trainSrvcId, LocTypeEnum.TRAIN, itinerary);
        endHibernate();

        // The railcar import must succeed before the train visit is imported; the second import
        // refers to these railcars by id.
        MessageCollector mc = importCompleteSnxAsString(railCarSnx);
        assertTrueResponseSuccess(mc);


        String trainSnxNoConnector = loadFileAsStringFromClasspath("snxTestTrainVisitConnectorStatus.xml");
        trainSnxNoConnector = trainSnxNoConnector.replaceAll("TRAIN_VISIT", cvId);
        trainSnxNoConnector = trainSnxNoConnector.replaceAll("TRAIN_SERVICE", trainSrvcId);
        trainSnxNoConnector = trainSnxNoConnector.replaceAll("TRAIN_OWNER", railRoadId);

        trainSnxNoConnector = trainSnxNoConnector.replaceAll("RAILCAR_ID_ONE", railcarIdOne);
        trainSnxNoConnector = trainSnxNoConnector.replaceAll("RAILCAR_ID_TWO", railcarIdTwo);
        trainSnxNoConnector = trainSnxNoConnector.replaceAll("RAILCAR_ID_THREE", railcarIdThree);
        trainSnxNoConnector = trainSnxNoConnector.replaceAll("RAILCAR_ID_FOUR", railcarIdFour);
        trainSnxNoConnector = trainSnxNoConnector.replaceAll("RAILCAR_ID_FIVE", railcarIdFive);
        trainSnxNoConnector = trainSnxNoConnector.replaceAll("RAILCAR_ID_SIX", railcarIdSix);
        trainSnxNoConnector = trainSnxNoConnector.replaceAll("RAILCAR_TEMPLATE", railcarTemplate);


        LOGGER.error("\n" + trainSnxNoConnector);

        mc = importCompleteSnxAsString(trainSnxNoConnector);
        assertTrueResponseSuccess(mc);

        startHibernateAtYard1111();
        TrainVisitDetails tvd = null;
        RailManager rm = (RailManager) Roastery.getBean("railManager");
        try {
            // Looked up with the facility 111 object directly, even though the session was started
            // at yard 1111.
            CarrierVisit cv = CarrierVisit.findCarrierVisit(getFcy111(), LocTypeEnum.TRAIN, cvId);
            tvd = TrainVisitDetails.resolveTvdFromCv(cv);
            assertNotNull(tvd);


            RailcarVisit rcarv = rm.findActiveRailcarVisit(getFcy111(), railcarIdThree);
            assertNotNull(rcarv);
            // The third railcar is expected to be flagged disconnected-at-low after the train
            // import; the message includes the visit to help diagnosis.
            assertTrue("Railcar is not disconnected " + rcarv, rcarv.getRcarvDisconnectedAtLow());
        } catch (BizViolation inBizViolation) {
            fail(inBizViolation.toString());
        }
        endHibernate();
    }


    /**
     * Moves one train visit through the phases INBOUND, ARRIVED, WORKING and COMPLETE, one import
     * file per step, and checks the phase after each.
     */
    public void testSnxTrainVisitImportWithPhaseValidations() {
        Document snxDocument = loadDocumentFromClasspath("snxTestTrainVisitWithCreatedPhase.xml");
        Element tvElement = snxDocument.getRootElement().getChild("train-visit");
        // Id, service and railroad are read from the file itself, so the purge and the reference
        // data always match the XML being imported.
        String tvId = tvElement.getAttributeValue("id", tvElement.getNamespace());

        LOGGER.info("importing: " + tvId);

        startHibernateAtFcy111();
        CarrierVisit cv = null;
        try {
            cv = CarrierVisit.findCarrierVisit(ContextHelper.getThreadFacility(), LocTypeEnum.TRAIN, tvId);
        } catch (BizViolation inBizViolation) {
            failOnException("Unable to train visit <" + tvId + ">", inBizViolation);
        }
        // in test instance cv might be undefined - nothing to purge then
        if (cv != null) {
            final TrainVisitDetails tvd = TrainVisitDetails.resolveTvdFromCv(cv);
            if (tvd != null) {
                purgeRailcarVisitSet(tvd.getRvdtlsInboundRailcarVisits());
                purgeRailcarVisitSet(tvd.getRvdtlsOutboundRailcarVisits());
            }
        }
        // Unlike the first test, only this visit id is purged here.
        purgeCarrierVisit(tvId);

        endHibernate();

        String serviceId = tvElement.getAttributeValue("service-id", tvElement.getNamespace());
        String rrId = tvElement.getAttributeValue("rr-id", tvElement.getNamespace());
        startHibernateAtYard1111();
        Railroad.findOrCreateRailroad(rrId, rrId);
        // The itinerary id is fixed, while the service takes the id read from the file.
        CarrierItinerary i = CarrierItinerary.findOrCreateCarrierItinerary("R-STD", null);
        CarrierService.findOrCreateCarrierService(serviceId, serviceId, LocTypeEnum.TRAIN, i);
        endHibernate();

        importSnxFromFile("snxTestTrainVisitWithCreatedPhase.xml", getTestUserContextAtFcy111());

        startHibernateAtFcy111();
        cv = null;
        try {
            cv = CarrierVisit.findCarrierVisit(ContextHelper.getThreadFacility(), LocTypeEnum.TRAIN, tvId);
        } catch (BizViolation inBizViolation) {
            failOnException("Unable to train visit <" + tvId + ">", inBizViolation);
        }

        assertNotNull(cv);
        TrainVisitDetails tvd = TrainVisitDetails.resolveTvdFromCv(cv);
        exportTvd(tvd);
        assertNotNull(tvd);
        assertNotNull(tvd.getCvdCv());
        assertEquals("wrong value of visit phase", CarrierVisitPhaseEnum.INBOUND, tvd.getCvdCv().getCvVisitPhase());

        assertEquals("wrong value of service", serviceId, tvd.getCvdService().getSrvcId());
        assertEquals("wrong value of rail road", rrId, tvd.getRvdtlsRR().getBzuId());

        endHibernate();

        // this import should turn on train visit ARRIVED
        importSnxFromFile("snxTestTrainlVisitUpdatePhase01.xml", getTestUserContextAtFcy111());
        startHibernateAtFcy111();
        try {
            cv = CarrierVisit.findCarrierVisit(ContextHelper.getThreadFacility(), LocTypeEnum.TRAIN, tvId);
        } catch (BizViolation inBizViolation) {
            failOnException("Unable to train visit <" + tvId + ">", inBizViolation);
        }

        assertNotNull(cv);
        tvd = TrainVisitDetails.resolveTvdFromCv(cv);
        exportTvd(tvd);
        assertNotNull(tvd);
        assertNotNull(tvd.getCvdCv());
        assertEquals("wrong value of visit phase", CarrierVisitPhaseEnum.ARRIVED, tvd.getCvdCv().getCvVisitPhase());
        endHibernate();

        // this import should turn on train visit WORKING
        importSnxFromFile("snxTestTrainlVisitUpdatePhase02.xml", getTestUserContextAtFcy111());
        startHibernateAtFcy111();
        try {
            cv = CarrierVisit.findCarrierVisit(ContextHelper.getThreadFacility(), LocTypeEnum.TRAIN, tvId);
        } catch (BizViolation inBizViolation) {
            failOnException("Unable to train visit <" + tvId + ">", inBizViolation);
        }
        assertNotNull(cv);
        tvd = TrainVisitDetails.resolveTvdFromCv(cv);
        exportTvd(tvd);
        assertNotNull(tvd);
        assertNotNull(tvd.getCvdCv());
        assertEquals("wrong value of visit phase", CarrierVisitPhaseEnum.WORKING, tvd.getCvdCv().getCvVisitPhase());
        endHibernate();


        //Complete Train Visit
        importSnxFromFile("snxTestTrainlVisitUpdatePhase03.xml", getTestUserContextAtFcy111());

        startHibernateAtFcy111();
        try {
            cv = CarrierVisit.findCarrierVisit(ContextHelper.getThreadFacility(), LocTypeEnum.TRAIN, tvId);
        } catch (BizViolation inBizViolation) {
            failOnException("Unable to train visit <" + tvId + ">", inBizViolation);
        }
        assertNotNull(cv);
        tvd = TrainVisitDetails.resolveTvdFromCv(cv);
        exportTvd(tvd);
        assertNotNull(tvd);
        assertNotNull(tvd.getCvdCv());
        // The last file is expected to finish the visit, leaving it in COMPLETE.
        assertEquals("wrong value of visit phase", CarrierVisitPhaseEnum.COMPLETE, tvd.getCvdCv().getCvVisitPhase());
        endHibernate();


    }

    /**
     * Exports the details as an element, formats it as a string and logs it at error level; the
     * string is also returned.
     */
    private String exportTvd(TrainVisitDetails inTvd) {

        Element e = exportTvdAsElement(inTvd);
        String xmlStr = XmlUtil.toString(e, true);
        LOGGER.error(xmlStr);
        return xmlStr;
    }

    /**
     * Exports through SNX by primary key: the details' gkey is wrapped in a one-element
     * Serializable array and passed with the entity name TrainVisitDetails.
     */
    private Element exportTvdAsElement(TrainVisitDetails inTvd) {
        Element e = exportEntityViaSnx("TrainVisitDetails", new Serializable[]{inTvd.getCvdGkey()});
        return e;
    }

    /**
     * Class logger used for progress messages and for dumping imported and exported XML.
     */
    private static final Logger LOGGER = Logger.getLogger(SnxTrainVisitSaTestSuite.class);

}
