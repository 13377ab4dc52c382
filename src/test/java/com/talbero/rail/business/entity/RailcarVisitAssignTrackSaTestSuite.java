/*
 * Tests that assigning a rail track to chosen railcar visits leaves them NOTSPOTTED and puts each
 * at a slot named after the track and its sequence, once for an inbound and once for an outbound
 * train. Each test recreates the track plan, builds a train of 20 empty railcars through the base
 * class, and marks every third sequence as disconnected. In one transaction it then gives each
 * visit a spotting status by its segment id and gathers the keys of segments 1, 3 and 6. It takes
 * the first track name the facade reports for the active yard, calls the rail facade's track
 * assignment with those keys, and reloads the train to check each chosen visit. Entity reads and
 * writes in the test bodies sit between a start-hibernate call and endHibernate or inside a
 * persistence callback, and each new session reloads the train by its key.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IArgoYardTestUtils;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.portal.IArgoBizFacade;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.rail.business.atoms.SpottingStatusEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * Takes its session helpers, the cached user context and the train-building helpers from
 * RailcarVisitBaseTestCase.
 */
public class RailcarVisitAssignTrackSaTestSuite extends RailcarVisitBaseTestCase {
    public RailcarVisitAssignTrackSaTestSuite(String inS) {
        super(inS);
    }

    public static Test suite()
    {
        // JUnit 3 collects each public no-argument method whose name starts with test, so both
        // tests below run in this suite.
        return new TestSuite(RailcarVisitAssignTrackSaTestSuite.class);
    }

    /**
     * - Create a new Train Visit with 20 railcars
     * - For every third railcar, set to be disconnected
     * - Railcars of segments 1, 3 and 6 are assigned to the first rail track of the yard
     */

    public void testAssignTrackForInboundRailcar() {
        // hydrate and purge the existing track plan.
        IArgoYardTestUtils yardTestUtils = (IArgoYardTestUtils) Roastery.getBean("argoYardTestUtils");
        // set up the track plan data
        startHibernateAtYard();
        // Purging first lets the test rerun on a yard that still holds the plan from an earlier
        // run. Both calls share one session opened with the cached user context.
        yardTestUtils.purgeExistingTrackPlan(ContextHelper.getThreadYard().getYrdBinModel(), TRACK_PLAN_NAME);
        yardTestUtils.createTrackPlan(TRACK_PLAN_NAME);
        endHibernate();

        String[] rcarIds = new String[20];
        // create unique ids for railcars
        for (int i = 0; i < 20; i++) {
            // Each prefix carries the loop index, so the 20 ids differ from one another before
            // getUniqueId is applied.
            rcarIds[i] = getUniqueId("ATIBRC" + i,4);
        }
        String trainID = getUniqueId("ATIBTRN", 4);
        LOGGER.error("\nTRAIN_ID " + trainID);
        // create InboundTrainVD and RailcarVDs
        createAndAddEmptyRailcarsForInboundTrain(trainID, rcarIds);

        startHibernateAtYard1111();
        // The train is looked up again only to capture its key. Later sessions reload it by this
        // key rather than reuse an object from a session that has ended.
        TrainVisitDetails tvdtls = TrainVisitDetails.findOrCreateTestVisit(trainID, TrainDirectionEnum.INBOUND);
        Serializable tvdtlsGkey = tvdtls.getCvdGkey();
        RailcarVisit rc = (RailcarVisit) tvdtls.getRvdtlsInboundRailcarVisits().iterator().next();
        endHibernate();

        startHibernateAtYard1111();
        tvdtls = TrainVisitDetails.hydrate(tvdtlsGkey);
        // Marks sequences 3, 6, 9, 12, 15 and 18 as disconnected. A null lookup means no visit
        // holds that sequence, and it is skipped.
        for (int i = 3; i < 20 ; i+=3) {
            RailcarVisit rcv = RailcarVisit.findInboundRailcarVisitBySequence(i, tvdtls);
            if (rcv != null) {
                rcv.setRcarvDisconnectedAtLow(true);
            }
        }
        endHibernate();

        final Set<Serializable> rcvGkeySet = new HashSet<>();
        // All status updates run in one callback transaction whose messages come back in mc, so a
        // failure anywhere in the loop shows up in the assertion that follows.
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvdtlsGkey);
                Set<RailcarVisit> rcvSet = tvd.getRvdtlsInboundRailcarVisits();
                for (RailcarVisit rcv : rcvSet) {
                    String setmentId = rcv.getRcarvSegmentId();
                    // Switching on a String throws NullPointerException if a visit has no segment
                    // id. Segments 1, 3 and 6 start as CALCULATED, MARK and GPS, so the later
                    // NOTSPOTTED check covers each kind. Segments 2, 4, 5 and 7 also get statuses
                    // but are left out of the assignment, and any other segment becomes
                    // NOTSPOTTED.
                    switch (setmentId) {
                        case "1":
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.CALCULATED);
                            rcvGkeySet.add(rcv.getRcarvGkey());
                            break;
                        case "2":
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.GPS);
                            break;
                        case "3":
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.MARK);
                            rcvGkeySet.add(rcv.getRcarvGkey());
                            break;
                        case "4":
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.CALCULATED);
                            break;
                        case "5":
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.MARK);
                            break;
                        case "6":
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.GPS);
                            rcvGkeySet.add(rcv.getRcarvGkey());
                            break;
                        case "7":
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.CALCULATED);
                            break;
                        default:
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.NOTSPOTTED);
                            break;
                    }
                }
            }
        });
        assertTrueResponseSuccess(mc);
        startHibernateAtYard1111();
        // A fresh collector for the facade calls keeps messages from the setup transaction out of
        // the later success check.
        mc = MessageCollectorFactory.createMessageCollector();
        endHibernate();

        IArgoBizFacade argoBizFacade = (IArgoBizFacade) PortalApplicationContext.getBean("argoBizFacade");
        // Get the list of tracks
        List<String> result = argoBizFacade.getRailTrackNamesInActiveYard(getTestUserContextAtYrd1111(), mc);
        assertNotNull("Rail Tracks list is null for Yard1111", result);
        assertTrue("No Rail Tracks found for Yard1111", !result.isEmpty());
        // Only the first track name is used. The two assertions above guarantee that the list
        // holds at least one name.
        String railTrackName = result.get(0);

        // assign track
        getRailBizFacade().railcarVisitAssignTrack(
                getTestUserContextAtYrd1111(), mc, rcvGkeySet.toArray(new Serializable[rcvGkeySet.size()]), railTrackName);
        // The same mc collected the track lookup and the assignment, so this fails if either call
        // reported an error.
        assertTrueResponseSuccess(mc);
        startHibernateAtYard1111();
        TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvdtlsGkey);
        Set<RailcarVisit> rcvSet = tvd.getRvdtlsInboundRailcarVisits();
        for (RailcarVisit rcv : rcvSet) {
            // Only visits from segments 1, 3 and 6 are checked. The rest keep the statuses set
            // above and are not asserted on.
            if (rcvGkeySet.contains(rcv.getRcarvGkey())) {
                assertEquals(SpottingStatusEnum.NOTSPOTTED, rcv.getRcarvSpottingStatus());
                // The expected slot joins the track name and the sequence with a hyphen: track T
                // with sequence 7 gives "T-7".
                String posSlot = railTrackName + "-" + rcv.getSeqNbr();
                LocPosition locPos = rcv.getRcarvPosition();
                assertNotNull("RailcarVisit LocPosition is null", locPos);
                // After assignment the position carries only the slot. There is no operational
                // position id, and the visit has no transfer points and no x coordinate on the
                // track.
                assertNull("Operation Pos Id is expected to be null but is not null", locPos.getPosOperationalPosId());
                assertEquals(posSlot, locPos.getPosSlot());
                assertNull(rcv.getRcarvPlatTransferPoints());
                assertNull(rcv.getRcarvRailTrackXCoord());
            }
        }
        endHibernate();
    }

    /**
     * - Create a new Train Visit with 20 railcars
     * - For every third railcar, set to be disconnected
     * - Railcars of segments 1, 3 and 6 are assigned to the first rail track of the yard
     */
    public void testAssignTrackForOutboundRailcar() {
        // set up the track plan data
        IArgoYardTestUtils yardTestUtils = (IArgoYardTestUtils) Roastery.getBean("argoYardTestUtils");
        // purge and recreate the track plan
        startHibernateAtYard();
        yardTestUtils.purgeExistingTrackPlan(ContextHelper.getThreadYard().getYrdBinModel(), TRACK_PLAN_NAME);
        yardTestUtils.createTrackPlan(TRACK_PLAN_NAME);
        endHibernate();
        UserContext uc = getTestUserContextAtYrd1111();
        // From here on, getUc, startHibernateAtYard and sessionForYard all use this context for
        // the rest of the test.
        setUc(uc);
        String[] rcarIds = new String[20];
        // create unique ids for railcars
        for (int i = 0; i < 20; i++) {
            rcarIds[i] = getUniqueId("ATOBRC" + i,4);
        }
        String trainId = getUniqueId("ATOBTRN", 4);
        LOGGER.error("\nTRAIN_ID " + trainId);
        // create outbound train visit with railcars
        createAndAddEmptyRailcarsForOutboundTrain(uc, trainId, rcarIds);
        startHibernateAtYard();
        TrainVisitDetails tvdtls = TrainVisitDetails.findOrCreateTestVisit(trainId, TrainDirectionEnum.OUTBOUND);
        Serializable tvdtlsGkey = tvdtls.getCvdGkey();
        RailcarVisit rc = (RailcarVisit) tvdtls.getRvdtlsOutboundRailcarVisits().iterator().next();
        endHibernate();

        startHibernateAtYard();
        tvdtls = TrainVisitDetails.hydrate(tvdtlsGkey);
        // Same disconnect marking as the inbound test, done through outbound sequence numbers.
        for (int i = 3; i < 20 ; i+=3) {
            RailcarVisit rcv = RailcarVisit.findOutboundRailcarVisitBySequence(i, tvdtls);
            if (rcv != null) {
                rcv.setRcarvDisconnectedAtLow(true);
            }
        }
        endHibernate();

        final Set<Serializable> rcvGkeySet = new HashSet<>();
        // The callback runs with the cached context set above, where the inbound test uses the
        // yard 1111 helper.
        MessageCollector mc = sessionForYard().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvdtlsGkey);
                Set<RailcarVisit> rcvSet = tvd.getRvdtlsOutboundRailcarVisits();
                for (RailcarVisit rcv : rcvSet) {
                    String setmentId = rcv.getRcarvSegmentId();
                    // Same status table as the inbound test, read from the outbound visits, so the
                    // same three segments are gathered.
                    switch (setmentId) {
                        case "1":
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.CALCULATED);
                            rcvGkeySet.add(rcv.getRcarvGkey());
                            break;
                        case "2":
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.GPS);
                            break;
                        case "3":
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.MARK);
                            rcvGkeySet.add(rcv.getRcarvGkey());
                            break;
                        case "4":
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.CALCULATED);
                            break;
                        case "5":
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.MARK);
                            break;
                        case "6":
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.GPS);
                            rcvGkeySet.add(rcv.getRcarvGkey());
                            break;
                        case "7":
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.CALCULATED);
                            break;
                        default:
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.NOTSPOTTED);
                            break;
                    }
                }
            }
        });
        assertTrueResponseSuccess(mc);

        startHibernateAtYard();
        // A fresh collector, as in the inbound test, so that setup messages are not counted.
        mc = MessageCollectorFactory.createMessageCollector();
        endHibernate();

        IArgoBizFacade argoBizFacade = (IArgoBizFacade) PortalApplicationContext.getBean("argoBizFacade");
        // Get the list of tracks
        List<String> result = argoBizFacade.getRailTrackNamesInActiveYard(getTestUserContextAtYrd1111(), mc);
        assertNotNull("Rail Tracks list is null for Yard1111", result);
        assertTrue("No Rail Tracks found for Yard1111", !result.isEmpty());
        String railTrackName = result.get(0);

        // assign track
        getRailBizFacade().railcarVisitAssignTrack(
                getTestUserContextAtYrd1111(), mc, rcvGkeySet.toArray(new Serializable[rcvGkeySet.size()]), railTrackName);
        assertTrueResponseSuccess(mc);
        startHibernateAtYard();
        TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvdtlsGkey);
        Set<RailcarVisit> rcvSet = tvd.getRvdtlsOutboundRailcarVisits();
        for (RailcarVisit rcv : rcvSet) {
            // Checks only the gathered outbound visits, with the same slot rule of track name,
            // hyphen and sequence.
            if (rcvGkeySet.contains(rcv.getRcarvGkey())) {
                assertEquals(SpottingStatusEnum.NOTSPOTTED, rcv.getRcarvSpottingStatus());
                String posSlot = railTrackName + "-" + rcv.getSeqNbr();
                LocPosition locPos = rcv.getRcarvPosition();
                assertNotNull("RailcarVisit LocPosition is null", locPos);
                assertNull("Operation Pos Id is expected to be null but is not null", locPos.getPosOperationalPosId());
                assertEquals(posSlot, locPos.getPosSlot());
                assertNull(rcv.getRcarvPlatTransferPoints());
                assertNull(rcv.getRcarvRailTrackXCoord());
            }
        }
        endHibernate();
    }

    private static final Logger LOGGER = Logger.getLogger(RailcarVisitAssignTrackSaTestSuite.class);
    /**
     * Track plan name shared by the purge and the create at the start of both tests.
     */
    private static final String TRACK_PLAN_NAME = "AT";
    private static final String RAIL_TRACK_NAME = "4";

}
