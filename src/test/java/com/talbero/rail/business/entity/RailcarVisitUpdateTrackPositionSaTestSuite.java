/*
 * Tests the rail manager's railcarVisitUpdateTrackPosition on railcar visits attached to generated
 * test trains. Each test purges any visits for its generated railcar and train ids, creates empty
 * railcars on an inbound or outbound train, and sets starting positions in one session. It then
 * calls the update in a later session, checks the stored positions in another, and purges again.
 * The cases are a single move without shifting, a move with shifting on inbound and outbound
 * trains, and two rejected calls: a blank slot and a railcar with the wrong spotting status.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.util.BizViolation;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.atoms.SpottingStatusEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;

import java.io.Serializable;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * Tests for updating the track position of railcar visits.
 */
@SuppressWarnings("unchecked")
public class RailcarVisitUpdateTrackPositionSaTestSuite extends RailcarVisitBaseTestCase {
	private static final Logger LOGGER = Logger.getLogger(RailcarVisitUpdateTrackPositionSaTestSuite.class);

	/**
	 * The JUnit 3 style constructor hands the test method name to the base test case.
	 */
	public RailcarVisitUpdateTrackPositionSaTestSuite(String inTestName) {
		super(inTestName);
	}

	/**
	 * JUnit 3 builds the suite by reflection from every public test method in this class.
	 */
	public static Test suite() {
		return new TestSuite(RailcarVisitUpdateTrackPositionSaTestSuite.class);
	}

	/**
	 * Places one railcar at track 1 slot 1, moves it to slot 2 on the same track without shifting,
	 * and compares the whole LocPosition with one built the same way for "1-2".
	 */
	public void testUpdateTrackPositionOnSingleRailcar() {
		final String rcarId = getUniqueId("ROFCAR1", 4);
		final String trainId = getUniqueId("FOTRAIN", 4);
		// Clears visits left under this railcar id before the train and its railcar are created.
		sessionForYard1111().invokeRunnable(() -> {
			//Remove railcarVisit with same carrId
			for (int i = 0; i < 3; i++) {
				purgeRailcarVisits(rcarId);
			}
		}).throwIfError();
		purgeTrainVisit(trainId);
		createAndAddEmptyRailcarsForInboundTrain(trainId, rcarId);

		final Serializable[] rcvGkeys = new Serializable[3];
		sessionForYard1111().invokeRunnable(() -> {
            RailcarVisit rcv = getRailMngr().findActiveRailcarVisit(ContextHelper.getThreadFacility(), rcarId);
            Serializable rcvGkey = rcv.getRcarvGkey();
            // The railcar is marked NOTSPOTTED before positioning. The spotted-railcar test sets
            // CALCULATED instead and expects the update to be refused.
            rcv.setRcarvSpottingStatus(SpottingStatusEnum.NOTSPOTTED);
            // The slot string has the form track-slot, so "1-1" is track 1, slot 1. The update
            // call below takes the same two parts as separate arguments.
            LocPosition trackSpotPosition = LocPosition.createYardRailTrackPosition(rcv, "1-1", false);
            rcv.updateRcarvPosition(trackSpotPosition);
        }).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {

            try {
                RailcarVisit rcv = getRailMngr().findActiveRailcarVisit(ContextHelper.getThreadFacility(), rcarId);
                Serializable rcvGkey = rcv.getRcarvGkey();
                // The arguments are the visit key, the target track "1", the target slot "2" and a
                // false flag, so no other railcar is shifted.
                getRailMngr().railcarVisitUpdateTrackPosition(rcvGkey, "1", "2", false);
                LocPosition trackSpotPosition = LocPosition.createYardRailTrackPosition(rcv, "1-2", false);
                assertEquals(trackSpotPosition, rcv.getRcarvPosition());
            } catch (BizViolation bv) {
                assertNull(bv);
            }
        }).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			//remove railcar visit
			purgeRailcarVisits(rcarId);
		}).throwIfError();
		purgeTrainVisit(trainId);
	}

	/**
	 * Three inbound railcars start at slots 1, 2 and 3 in inbound sequence order. The second is
	 * moved to slot 5 with shifting, and the test expects the third to land on slot 6.
	 */
	public void testUpdateTrackPositionOnMultipleRailcarsForInboundTrain() {
		final String[] rcarIds = {getUniqueId("ROFCAR1", 4), getUniqueId("ROFCAR2", 4), getUniqueId("ROFCAR3", 4)};
		final String trainId = getUniqueId("FOTRAIN", 4);
		sessionForYard1111().invokeRunnable(() -> {
			//Remove railcarVisit with same carrId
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

                Long outSeq = rcv.getRcarvInSeq();
                // The inbound sequence sets the slot, so sequences 1, 2 and 3 give "1-1", "1-2"
                // and "1-3".
                String inPositionSlot = "1-" + String.valueOf(outSeq);
                LocPosition trackSpotPosition = LocPosition.createYardRailTrackPosition(rcv, inPositionSlot, false);
                rcv.updateRcarvPosition(trackSpotPosition);

            }
        }).throwIfError();

		// Checks that the sorted inbound list has sequences exactly 1, 2, 3 in order and that
		// every car is still NOTSPOTTED after positioning.
		sessionForYard1111().invokeRunnable(() -> {
            TrainVisitDetails tvd = TrainVisitDetails.findOrCreateTestVisit(trainId, TrainDirectionEnum.INBOUND);
            List<RailcarVisit> railcarVisitList = RailcarVisit.getRvdtlsInboundRailcarVisitsSortBySeq(tvd);
            // The 1l literal boxes to Long, so assertEquals compares Long with Long. An int
            // literal would box to Integer and never equal the Long sequence.
            Long i = 1l;
            for (Object o : railcarVisitList) {
                RailcarVisit rcv = (RailcarVisit) o;
                assertEquals(SpottingStatusEnum.NOTSPOTTED, rcv.getRcarvSpottingStatus());
                assertEquals(i++, rcv.getRcarvInSeq());
            }
        }).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
            try {
                final TrainVisitDetails tvd = TrainVisitDetails.findOrCreateTestVisit(trainId, TrainDirectionEnum.INBOUND);
                final List<RailcarVisit> railcarVisitList = RailcarVisit.getRvdtlsInboundRailcarVisitsSortBySeq(tvd);
                Serializable rcvGkey = null;
                for (Object o : railcarVisitList) {
                    RailcarVisit rcv = (RailcarVisit) o;
                    String track = rcv.getRcarvTrack();
                    // getRcarvInSeq returns a Long, and comparing it with the int 2 through ==
                    // unboxes it, so this is a numeric match on the second railcar.
                    if(rcv.getRcarvInSeq() == 2) {
                        rcvGkey = rcv.getRcarvGkey();
                        // The car's own current track is passed back, so only the slot changes, to
                        // 5, and the true flag turns shifting on.
                        getRailMngr().railcarVisitUpdateTrackPosition(rcvGkey, rcv.getRcarvTrack(), "5", true);// the second item update track position to 5 with shifting on
                    }
                }
            } catch (BizViolation bv) {
                assertNull(bv);
            }
        }).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
            final TrainVisitDetails tvd = TrainVisitDetails.findOrCreateTestVisit(trainId, TrainDirectionEnum.INBOUND);
            List<RailcarVisit> railcarVisitList = RailcarVisit.getRvdtlsInboundRailcarVisitsSortBySeq(tvd);
            // Because the list is sorted by sequence, index 1 is the moved car (sequence 2) and
            // index 2 is the car behind it. That car started at slot 3 and is expected at slot 6,
            // one past the moved car's new slot.
            RailcarVisit rcv = railcarVisitList.get(1);
            // Concatenating 5L appends "5", so a car on track 1 gives "1-5".
            String posSlot = rcv.getRcarvTrack() + "-" + 5L;
            RailcarVisit rcv2 = railcarVisitList.get(2);
            LocPosition locPos = rcv.getRcarvPosition();
            assertEquals(posSlot, locPos.getPosSlot());
            String posSlot2 = rcv2.getRcarvTrack() + "-" + 6L;
            LocPosition locPos2 = rcv2.getRcarvPosition();
            assertEquals(posSlot2, locPos2.getPosSlot());
        }).throwIfError();


		sessionForYard1111().invokeRunnable(() -> {
			//remove railcar visit
			for (int i = 0; i < 3; i++) {
				purgeRailcarVisits(rcarIds[i]);
			}
		}).throwIfError();
		purgeTrainVisit(trainId);

	}



	/**
	 * Mirrors the inbound case for an outbound train, using outbound sequences and the outbound
	 * sort, and passes track "1" as a literal.
	 */
	public void testUpdateTrackPositionOnMultipleRailcarsForOutboundTrain() {
		final String[] rcarIds = {getUniqueId("ROFCAR1", 4), getUniqueId("ROFCAR2", 4), getUniqueId("ROFCAR3", 4)};
		final String trainId = getUniqueId("FOTRAIN", 4);
		sessionForYard1111().invokeRunnable(() -> {
			//Remove railcarVisit with same carrId
			for (int i = 0; i < 3; i++) {
				purgeRailcarVisits(rcarIds[i]);
			}
		}).throwIfError();
		purgeTrainVisit(trainId);
		createAndAddEmptyRailcarsForOutboundTrain(trainId, rcarIds);

		final Serializable[] rcvGkeys = new Serializable[3];
		sessionForYard1111().invokeRunnable(() -> {
            for (int i = 0; i < 3; i++) {
                RailcarVisit rcv = getRailMngr().findActiveRailcarVisit(ContextHelper.getThreadFacility(), rcarIds[i]);
                Serializable rcvGkey = rcv.getRcarvGkey();
                rcvGkeys[i] = rcvGkey;
                Long outSeq = rcv.getRcarvOutSeq();
                // Outbound sequences 1, 2 and 3 give the starting slots "1-1", "1-2" and "1-3".
                String inPositionSlot = "1-" + String.valueOf(outSeq);
                LocPosition trackSpotPosition = LocPosition.createYardRailTrackPosition(rcv, inPositionSlot, false);
                rcv.updateRcarvPosition(trackSpotPosition);
            }
        }).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
            TrainVisitDetails tvd = TrainVisitDetails.findOrCreateTestVisit(trainId, TrainDirectionEnum.OUTBOUND);
            List<RailcarVisit> railcarVisitList = RailcarVisit.getRvdtlsOutboundRailcarVisitsSortBySeq(tvd);
            // The Long literal is used for the same boxing reason as in the inbound test, here
            // checking outbound sequences 1 to 3.
            Long i = 1l;
            for (Object o : railcarVisitList) {
                RailcarVisit rcv = (RailcarVisit) o;
                assertEquals(SpottingStatusEnum.NOTSPOTTED, rcv.getRcarvSpottingStatus());
                assertEquals(i++, rcv.getRcarvOutSeq());
            }
        }).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
            // this will shift track position
            try {
                TrainVisitDetails tvd = TrainVisitDetails.findOrCreateTestVisit(trainId, TrainDirectionEnum.OUTBOUND);
                List<RailcarVisit> railcarVisitList = RailcarVisit.getRvdtlsOutboundRailcarVisitsSortBySeq(tvd);
                Serializable rcvGkey = null;
                for (Object o : railcarVisitList) {
                    RailcarVisit rcv = (RailcarVisit) o;

                    // The Long sequence unboxes for the comparison with 2, so only the second
                    // outbound car is moved.
                    if(rcv.getRcarvOutSeq() == 2) {

                        rcvGkey = rcv.getRcarvGkey();
                        getRailMngr().railcarVisitUpdateTrackPosition(rcvGkey, "1", "5", true);
                    }
                }
            } catch (BizViolation bv) {
                assertNull(bv);
            }
        }).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
            // assert track position

            TrainVisitDetails tvd = TrainVisitDetails.findOrCreateTestVisit(trainId, TrainDirectionEnum.OUTBOUND);
            List<RailcarVisit> railcarVisitList = RailcarVisit.getRvdtlsOutboundRailcarVisitsSortBySeq(tvd);
            // The expected slots can be literals here because the update was given track "1"
            // directly rather than the car's stored track.
            String posSlot = "1-5";

            RailcarVisit rcv = railcarVisitList.get(1);
            RailcarVisit rcv2 = railcarVisitList.get(2);
            LocPosition locPos = rcv.getRcarvPosition();
            assertEquals(posSlot, locPos.getPosSlot());
            String posSlot2 = "1-6";
            LocPosition locPos2 = rcv2.getRcarvPosition();
            assertEquals(posSlot2, locPos2.getPosSlot());
        }).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			//remove railcar visit
			for (int i = 0; i < 3; i++) {
				purgeRailcarVisits(rcarIds[i]);
			}
		}).throwIfError();
		purgeTrainVisit(trainId);

	}



	/**
	 * Passes track "2" with a blank slot " " and expects a BizViolation carrying the invalid-track
	 * message key.
	 */
	public void testUpdateTrackPositionWithoutTrackSlot() {
		final String rcarId = getUniqueId("ROFCAR1", 4);
		final String trainId = getUniqueId("FOTRAIN", 4);
		sessionForYard1111().invokeRunnable(() -> {
			//Remove railcarVisit with same carrId
			for (int i = 0; i < 3; i++) {
				purgeRailcarVisits(rcarId);
			}
		}).throwIfError();
		purgeTrainVisit(trainId);
		createAndAddEmptyRailcarsForInboundTrain(trainId, rcarId);

		final Serializable[] rcvGkeys = new Serializable[3];
		sessionForYard1111().invokeRunnable(() -> {
            RailcarVisit rcv = getRailMngr().findActiveRailcarVisit(ContextHelper.getThreadFacility(), rcarId);
            Serializable rcvGkey = rcv.getRcarvGkey();
            // No spotting status is set here, so the railcar keeps whatever status it received
            // when it was created.
            LocPosition trackSpotPosition = LocPosition.createYardRailTrackPosition(rcv, "1-1", false);
            rcv.updateRcarvPosition(trackSpotPosition);
        }).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
            try {
                RailcarVisit rcv = getRailMngr().findActiveRailcarVisit(ContextHelper.getThreadFacility(), rcarId);
                Serializable rcvGkey = rcv.getRcarvGkey();
                getRailMngr().railcarVisitUpdateTrackPosition(rcvGkey, "2", " ", false);
                // fail() throws an AssertionFailedError, which the BizViolation catch below does
                // not catch, so an update that succeeds fails the test.
                fail();

            } catch (BizViolation bv) {
                // The rejection must come with this specific message key. A BizViolation raised
                // for any other reason fails the assertion.
                assertTrue(bv.getMessageKey().equals(RailPropertyKeys.UPDATE_RAILCAR_TRACK_POSITION_FAILED_INVALID_TRACK));
            }
        }).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			for (int i = 0; i < 3; i++) {
				purgeRailcarVisits(rcarId);
			}
		}).throwIfError();
		purgeTrainVisit(trainId);
	}

	/**
	 * Gives the railcar the CALCULATED spotting status and expects an otherwise valid move, to
	 * track 1 slot 2, to be refused.
	 */
	public void testUpdateTrackPositionOnSpottedRailcar() {
		final String rcarId = getUniqueId("ROFCAR1", 4);
		final String trainId = getUniqueId("FOTRAIN", 4);
		sessionForYard1111().invokeRunnable(() -> {
			//Remove railcarVisit with same carrId
			for (int i = 0; i < 3; i++) {
				purgeRailcarVisits(rcarId);
			}
		}).throwIfError();
		purgeTrainVisit(trainId);
		createAndAddEmptyRailcarsForInboundTrain(trainId, rcarId);

		final Serializable[] rcvGkeys = new Serializable[3];
		sessionForYard1111().invokeRunnable(() -> {
            RailcarVisit rcv = getRailMngr().findActiveRailcarVisit(ContextHelper.getThreadFacility(), rcarId);
            Serializable rcvGkey = rcv.getRcarvGkey();
            // This status is the only setup difference from the single-railcar test, where the
            // same move succeeds.
            rcv.setRcarvSpottingStatus(SpottingStatusEnum.CALCULATED);
            LocPosition trackSpotPosition = LocPosition.createYardRailTrackPosition(rcv, "1-1", false);
            rcv.updateRcarvPosition(trackSpotPosition);
        }).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {

            try {
                RailcarVisit rcv = getRailMngr().findActiveRailcarVisit(ContextHelper.getThreadFacility(), rcarId);
                Serializable rcvGkey = rcv.getRcarvGkey();
                getRailMngr().railcarVisitUpdateTrackPosition(rcvGkey, "1", "2", false);
                // Reaching this line means the update was accepted despite the CALCULATED status,
                // which fails the test.
                fail();

            } catch (BizViolation bv) {
                // The refusal must carry the invalid-spotting-status key, which tells it apart
                // from the invalid-track rejection.
                assertTrue(bv.getMessageKey().equals(RailPropertyKeys.CANNOT_UPDATE_RAILCAR_POSITION_INVALID_SPOTTING_STATUS));
            }
        }).throwIfError();

		// Removes the railcar visit created for this test before its train visit is purged.
		sessionForYard1111().invokeRunnable(() -> {
			//remove railcar visit
			for (int i = 0; i < 3; i++) {
				purgeRailcarVisits(rcarId);
			}
		}).throwIfError();
		purgeTrainVisit(trainId);
	}
}
