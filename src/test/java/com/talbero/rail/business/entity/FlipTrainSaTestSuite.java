/*
 * Integration tests for getRailMngr().flipTrain against yard 1111, covering one successful flip of
 * an inbound train and five cases the flip must reject. Each test first purges any railcar and
 * train visits that carry its generated ids, then builds a train of three empty railcars, except
 * the no-railcar case. It then sets up one condition (a shared track, no track, outbound
 * direction, no cars, a non-NOTSPOTTED status, or cars on split positions), calls flipTrain and
 * checks either the new order or the BizViolation message key. Finally it purges again. Work on
 * persisted data runs inside sessionForYard1111().invokeRunnable followed by throwIfError, and
 * values read inside a session are passed out through final arrays.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IArgoYardTestUtils;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.portal.IArgoBizFacade;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.atoms.SpottingStatusEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public class FlipTrainSaTestSuite extends RailcarVisitBaseTestCase {
    public FlipTrainSaTestSuite(String inS) {
        super(inS);
    }

    @SuppressWarnings("unchecked")
    public static Test suite() {
        return new TestSuite(FlipTrainSaTestSuite.class);
    }

    public void testFlipTrain() {
        // Ids come from getUniqueId, so each run works with its own railcars and train instead of
        // ones left over from other runs.
        final String[] rcarIds = new String[]{getUniqueId("ROFCAR1", 4), getUniqueId("ROFCAR2", 4), getUniqueId("ROFCAR3", 4),};
        final String trainId = getUniqueId("FOTRAIN", 4);
        //ensure no blocking data exist
        sessionForYard1111().invokeRunnable(() -> {
            for (int i = 0; i < 3; i++) {
                purgeRailcarVisits(rcarIds[i]);
            }
        }).throwIfError();
        // The train visit is purged outside a session, and only after its railcar visits have been
        // purged.
        purgeTrainVisit(trainId);

        createAndAddEmptyRailcarsForInboundTrain(trainId, rcarIds);
        // Lambdas can only capture effectively final locals, so this final array carries the
        // railcar visit keys out of the session for the later track assignment.
        final Serializable[] rcvGkeys = new Serializable[3];
        sessionForYard1111().invokeRunnable(() -> {
            for (int i = 0; i < 3; i++) {
                RailcarVisit rcv = getRailMngr().findActiveRailcarVisit(ContextHelper.getThreadFacility(), rcarIds[i]);
                Serializable rcvGkey = rcv.getRcarvGkey();
                rcvGkeys[i] = rcvGkey;
            }
        }).throwIfError();

        final IArgoYardTestUtils yardTestUtils = (IArgoYardTestUtils) Roastery.getBean("argoYardTestUtils");
        sessionForYard1111().invokeRunnable(() -> {
            // The plan is purged before it is recreated, so the yard holds exactly one fresh plan
            // under this name before track names are read.
            yardTestUtils.purgeExistingTrackPlan(ContextHelper.getThreadYard().getYrdBinModel(), TRACK_PLAN_NAME);
            yardTestUtils.createTrackPlan(TRACK_PLAN_NAME);
        }).throwIfError();

        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // Verify rcv's spotting statuses prior to spotting
        sessionForYard1111().invokeRunnable(() -> {
            TrainVisitDetails tvd = TrainVisitDetails.findOrCreateTestVisit(trainId, TrainDirectionEnum.INBOUND);
            List<RailcarVisit> railcarVisitList = RailcarVisit.getRvdtlsInboundRailcarVisitsSortBySeq(tvd);
            // The expected sequence starts at 1 and goes up by one for each car in sort order, so
            // three cars must read 1, 2, 3.
            Long i = Long.valueOf("1");
            for (RailcarVisit rcv: railcarVisitList) {
                //Verify SpottingStatus of rcv to be NOTSPOTTED
                assertEquals(SpottingStatusEnum.NOTSPOTTED, rcv.getRcarvSpottingStatus());
                //Verify sequential RcarvInSeq
                assertEquals(i, rcv.getRcarvInSeq());
                i++;
            }
        }).throwIfError();

        IArgoBizFacade argoBizFacade = (IArgoBizFacade)PortalApplicationContext.getBean("argoBizFacade");
        // Called outside any session with the test user context at yard 1111; the first track name
        // returned is used for the assignment.
        List<String> result = argoBizFacade.getRailTrackNamesInActiveYard(getTestUserContextAtYrd1111(), mc);
        assertNotNull("Rail Tracks list is null for Yard1111", result);
        assertTrue("No Rail Tracks found for Yard1111", !result.isEmpty());
        String railTrackName = (String)result.get(0);

        // All three visits are put on the same track before the flip;
        // testFlipTrainCarsWithNoAssignedTrack expects a track-assignment violation when this step
        // is skipped.
        getRailBizFacade().railcarVisitAssignTrack(getTestUserContextAtYrd1111(), mc, rcvGkeys, railTrackName);
        assertTrueResponseSuccess(mc);

        sessionForYard1111().invokeRunnable(() -> {
            TrainVisitDetails tvd = TrainVisitDetails.findOrCreateTestVisit(trainId, TrainDirectionEnum.INBOUND);
            Serializable tvdGkey = tvd.getCvdGkey();
            // The order before the flip is captured in the same session, so it can be compared
            // with the order afterwards.
            List<RailcarVisit> rcvListBeforeFlip = RailcarVisit.getRvdtlsInboundRailcarVisitsSortBySeq(tvd);
            // Verify rcv's status is NOTSPOTTED
            for (RailcarVisit rcv: rcvListBeforeFlip) {
                assertEquals(SpottingStatusEnum.NOTSPOTTED, rcv.getRcarvSpottingStatus());
            }

            try {
                getRailMngr().flipTrain(tvdGkey);
            } catch (BizViolation bv) { assertFalse(true); }

            List<RailcarVisit> rcvListAfterFlip = RailcarVisit.getRvdtlsInboundRailcarVisitsSortBySeq(tvd);
            // This is a reference comparison: the first visit in sequence order must be a
            // different object after the flip, so an order A, B, C must no longer start with A.
            assertFalse(rcvListBeforeFlip.get(0) == rcvListAfterFlip.get(0));
        }).throwIfError();
        //cleanup after test case
        sessionForYard1111().invokeRunnable(() -> {
            for (int i = 0; i < 3; i++) {
                purgeRailcarVisits(rcarIds[i]);
            }
        }).throwIfError();
        // Cleanup follows the setup order: railcar visits are purged first, then the train visit.
        purgeTrainVisit(trainId);
    }

    public void testFlipTrainCarsWithNoAssignedTrack() {
        final String[] rcarIds = new String[]{getUniqueId("ROFCAR1", 4), getUniqueId("ROFCAR2", 4), getUniqueId("ROFCAR3", 4),};
        final String trainId = getUniqueId("FOTRAIN", 4);
        //ensure no blocking data exist
        sessionForYard1111().invokeRunnable(() -> {
            for (int i = 0; i < 3; i++) {
                purgeRailcarVisits(rcarIds[i]);
            }
        }).throwIfError();
        purgeTrainVisit(trainId);

        createAndAddEmptyRailcarsForInboundTrain(trainId, rcarIds);
        final Serializable[] rcvGkeys = new Serializable[3];
        sessionForYard1111().invokeRunnable(() -> {
            for (int i = 0; i < 3; i++) {
                RailcarVisit rcv = getRailMngr().findActiveRailcarVisit(ContextHelper.getThreadFacility(), rcarIds[i]);
                Serializable rcvGkey = rcv.getRcarvGkey();
                rcvGkeys[i] = rcvGkey;
            }
        }).throwIfError();


        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // Verify rcv's spotting statuses prior to spotting
        sessionForYard1111().invokeRunnable(() -> {
            TrainVisitDetails tvd = TrainVisitDetails.findOrCreateTestVisit(trainId, TrainDirectionEnum.INBOUND);
            List<RailcarVisit> railcarVisitList = RailcarVisit.getRvdtlsInboundRailcarVisitsSortBySeq(tvd);
            Long i = Long.valueOf("1");
            for (RailcarVisit rcv: railcarVisitList) {
                //Verify SpottingStatus of rcv to be NOTSPOTTED
                assertEquals(SpottingStatusEnum.NOTSPOTTED, rcv.getRcarvSpottingStatus());
                i++;
            }
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            TrainVisitDetails tvd = TrainVisitDetails.findOrCreateTestVisit(trainId, TrainDirectionEnum.INBOUND);
            Serializable tvdGkey = tvd.getCvdGkey();
            try {
                getRailMngr().flipTrain(tvdGkey);
            } catch (BizViolation bv) {
                // If flipTrain rejects the train, the violation must carry the
                // invalid-track-assignment key.
                assertTrue(bv.getMessageKey().equals(RailPropertyKeys.CANNOT_FLIP_TRAIN_INVALID_TRACK_ASSIGNMENT));
            }
        }).throwIfError();
        //cleanup after test case
        sessionForYard1111().invokeRunnable(() -> {
            for (int i = 0; i < 3; i++) {
                purgeRailcarVisits(rcarIds[i]);
            }
        }).throwIfError();
        purgeTrainVisit(trainId);
    }

    public void testFlipOutBoundTrain() {
        final String[] rcarIds = new String[]{getUniqueId("ROFCAR1", 4), getUniqueId("ROFCAR2", 4), getUniqueId("ROFCAR3", 4),};
        final String trainId = getUniqueId("FOTRAIN", 4);
        //ensure no blocking data exist
        sessionForYard1111().invokeRunnable(() -> {
            for (int i = 0; i < 3; i++) {
                purgeRailcarVisits(rcarIds[i]);
            }
        }).throwIfError();
        purgeTrainVisit(trainId);

        // The same three cars are created on an outbound train, so the flip below targets a visit
        // in the OUTBOUND direction.
        createAndAddEmptyRailcarsForOutboundTrain(trainId, rcarIds);
        final Serializable[] rcvGkeys = new Serializable[3];
        sessionForYard1111().invokeRunnable(() -> {
            for (int i = 0; i < 3; i++) {
                RailcarVisit rcv = getRailMngr().findActiveRailcarVisit(ContextHelper.getThreadFacility(), rcarIds[i]);
                Serializable rcvGkey = rcv.getRcarvGkey();
                rcvGkeys[i] = rcvGkey;
            }
        }).throwIfError();


        sessionForYard1111().invokeRunnable(() -> {
            // The OUTBOUND visit is looked up here; looking up INBOUND would find or create a
            // different visit for the same train id.
            TrainVisitDetails tvd = TrainVisitDetails.findOrCreateTestVisit(trainId, TrainDirectionEnum.OUTBOUND);
            Serializable tvdGkey = tvd.getCvdGkey();
            try {
                getRailMngr().flipTrain(tvdGkey);
            } catch (BizViolation bv) { assertTrue(bv.getMessageKey().equals(RailPropertyKeys.CANNOT_FLIP_OUTBOUND_TRAIN)); }
        }).throwIfError();
        //cleanup after test case
        sessionForYard1111().invokeRunnable(() -> {
            for (int i = 0; i < 3; i++) {
                purgeRailcarVisits(rcarIds[i]);
            }
        }).throwIfError();
        purgeTrainVisit(trainId);
    }

    public void testFlipTrainWithNoRailCars() {
        final String trainId = getUniqueId("FOTRAIN", 4);
        // Only the train visit is purged and recreated; no railcars are created for this case.
        purgeTrainVisit(trainId);

        sessionForYard1111().invokeRunnable(() -> {
            TrainVisitDetails tvd = TrainVisitDetails.findOrCreateTestVisit(trainId, TrainDirectionEnum.INBOUND);
            Serializable tvdGkey = tvd.getCvdGkey();
            // A null inbound railcar set is replaced by an empty HashSet, so the train reaches
            // flipTrain with an empty collection instead of null.
            if (tvd.getRvdtlsInboundRailcarVisits() == null) tvd.setRvdtlsInboundRailcarVisits(new HashSet());
            try {
                getRailMngr().flipTrain(tvdGkey);
            } catch (BizViolation bv) {
                assertTrue(bv.getMessageKey().equals(RailPropertyKeys.CANNOT_FLIP_TRAIN_NO_RAILCARS));
            }
        }).throwIfError();
        //cleanup after test case
        purgeTrainVisit(trainId);
    }

    public void testFlipSpottedInboundTrain() {
        final String[] rcarIds = new String[]{getUniqueId("ROFCAR1", 4), getUniqueId("ROFCAR2", 4), getUniqueId("ROFCAR3", 4),};
        final String trainId = getUniqueId("FOTRAIN", 4);
        //ensure no blocking data exist
        sessionForYard1111().invokeRunnable(() -> {
            for (int i = 0; i < 3; i++) {
                purgeRailcarVisits(rcarIds[i]);
            }
        }).throwIfError();
        purgeTrainVisit(trainId);

        createAndAddEmptyRailcarsForInboundTrain(trainId, rcarIds);
        final Serializable[] rcvGkeys = new Serializable[3];
        sessionForYard1111().invokeRunnable(() -> {
            for (int i = 0; i < 3; i++) {
                RailcarVisit rcv = getRailMngr().findActiveRailcarVisit(ContextHelper.getThreadFacility(), rcarIds[i]);
                Serializable rcvGkey = rcv.getRcarvGkey();
                // Each car is set to CALCULATED inside the session, unlike the NOTSPOTTED state
                // the other tests check, and the expected rejection is about spotting status.
                rcv.setRcarvSpottingStatus(SpottingStatusEnum.CALCULATED);
                rcvGkeys[i] = rcvGkey;
            }
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            TrainVisitDetails tvd = TrainVisitDetails.findOrCreateTestVisit(trainId, TrainDirectionEnum.INBOUND);
            Serializable tvdGkey = tvd.getCvdGkey();
            try {
                getRailMngr().flipTrain(tvdGkey);
            } catch (BizViolation bv) {
                assertTrue(bv.getMessageKey().equals(RailPropertyKeys.CANNOT_FLIP_TRAIN_INVALID_SPOTTING_STATUS));
            }
        }).throwIfError();
        //cleanup after test case
        sessionForYard1111().invokeRunnable(() -> {
            for (int i = 0; i < 3; i++) {
                purgeRailcarVisits(rcarIds[i]);
            }
        }).throwIfError();
        purgeTrainVisit(trainId);
    }

    public void testFlipTrainCarsOnDifferentTracks() {
        final String[] rcarIds = new String[]{getUniqueId("ROFCAR1", 4), getUniqueId("ROFCAR2", 4), getUniqueId("ROFCAR3", 4),};
        final String trainId = getUniqueId("FOTRAIN", 4);
        //ensure no blocking data exist
        sessionForYard1111().invokeRunnable(() -> {
            for (int i = 0; i < 3; i++) {
                purgeRailcarVisits(rcarIds[i]);
            }
        }).throwIfError();
        purgeTrainVisit(trainId);

        createAndAddEmptyRailcarsForInboundTrain(trainId, rcarIds);
        final Serializable[] rcvGkeys = new Serializable[3];
        sessionForYard1111().invokeRunnable(() -> {
            for (int i = 0; i < 3; i++){
                RailcarVisit rcv = getRailMngr().findActiveRailcarVisit(ContextHelper.getThreadFacility(), rcarIds[i]);
                Serializable rcvGkey = rcv.getRcarvGkey();
                rcvGkeys[i] = rcvGkey;
            }
        }).throwIfError();


        // The track plan is rebuilt exactly as in testFlipTrain, so track names can be read and
        // the cars can be assigned a track.
        final IArgoYardTestUtils yardTestUtils = (IArgoYardTestUtils) Roastery.getBean("argoYardTestUtils");
        sessionForYard1111().invokeRunnable(() -> {
            yardTestUtils.purgeExistingTrackPlan(ContextHelper.getThreadYard().getYrdBinModel(), TRACK_PLAN_NAME);
            yardTestUtils.createTrackPlan(TRACK_PLAN_NAME);
        }).throwIfError();

        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // Verify rcv's spotting statuses prior to spotting
        sessionForYard1111().invokeRunnable(() -> {
            TrainVisitDetails tvd = TrainVisitDetails.findOrCreateTestVisit(trainId, TrainDirectionEnum.INBOUND);
            List<RailcarVisit> railcarVisitList = RailcarVisit.getRvdtlsInboundRailcarVisitsSortBySeq(tvd);
            Long i = Long.valueOf("1");
            for (RailcarVisit rcv: railcarVisitList) {
                //Verify SpottingStatus of rcv to be NOTSPOTTED
                assertEquals(SpottingStatusEnum.NOTSPOTTED, rcv.getRcarvSpottingStatus());
                i++;
            }
        }).throwIfError();

         IArgoBizFacade argoBizFacade = (IArgoBizFacade)PortalApplicationContext.getBean("argoBizFacade");
         List<String> result = argoBizFacade.getRailTrackNamesInActiveYard(getTestUserContextAtYrd1111(), mc);
         assertNotNull("Rail Tracks list is null for Yard1111", result);
         assertTrue("No Rail Tracks found for Yard1111", !result.isEmpty());
         String railTrackName = (String)result.get(0);
         String railTrackName2 = (String)result.get(1);

         // First all three cars share one track, which is the same starting point as the
         // successful flip.
         getRailBizFacade().railcarVisitAssignTrack(getTestUserContextAtYrd1111(), mc, rcvGkeys, railTrackName);
         assertTrueResponseSuccess(mc);

        sessionForYard1111().invokeRunnable(() -> {
            TrainVisitDetails tvd = TrainVisitDetails.findOrCreateTestVisit(trainId, TrainDirectionEnum.INBOUND);
            Serializable tvdGkey = tvd.getCvdGkey();
            List<RailcarVisit> rcvListBeforeFlip = RailcarVisit.getRvdtlsInboundRailcarVisitsSortBySeq(tvd);
            for (int i=0; i < rcvListBeforeFlip.size(); i++) {
                RailcarVisit rcv = rcvListBeforeFlip.get(i);
                assertEquals(SpottingStatusEnum.NOTSPOTTED, rcv.getRcarvSpottingStatus());
                // Only the last car in sequence order gets a new yard rail-track position, built
                // from the slot "2-1". The other two keep the position given by the track
                // assignment.
                if (i == rcvListBeforeFlip.size() - 1) {
                    final String inPositionSlot = "2-1";
                    LocPosition trackSpotPosition = LocPosition.createYardRailTrackPosition(rcv, inPositionSlot, false);
                    rcv.updateRcarvPosition(trackSpotPosition);
                }
            }

            try {
                getRailMngr().flipTrain(tvdGkey);
            } catch (BizViolation bv) {
                // If flipTrain rejects the train, the violation must carry the different-tracks
                // key.
                assertTrue(bv.getMessageKey().equals(RailPropertyKeys.CANNOT_FLIP_TRAIN_RAILCARS_ON_DIFFERENT_TRACKS));
            }
        }).throwIfError();
        //cleanup after test case
        sessionForYard1111().invokeRunnable(() -> {
            for (int i = 0; i < 3; i++) {
                purgeRailcarVisits(rcarIds[i]);
            }
        }).throwIfError();
        purgeTrainVisit(trainId);
    }

    private static final Logger LOGGER = Logger.getLogger(FlipTrainSaTestSuite.class);
    /**
     * Used as the plan name when the track plan is purged and recreated in testFlipTrain and
     * testFlipTrainCarsOnDifferentTracks.
     */
    private static final String TRACK_PLAN_NAME = "AT";
    private static final String RAIL_TRACK_NAME = "4";
    private static final String RAIL_TRACK2_NAME = "5";


}
