/*
 * Exercises railcar spotting end to end against the test host. Each test builds cars of a train on
 * rail tracks, spots or moves them through host CRUD operations, the rail facade or the rail
 * manager, and then checks the spotting status, the operational position id, the anchor offset
 * along the track, messages and recorded events. Failures sent through Host.execute come back as
 * messages in the BizResponse, while direct manager and facade calls may throw BizViolation, which
 * assertViolation catches. The site geometry is set up before each test, and the global ECS
 * setting and custom spotting extension are cleared after each.
 */
package com.talbero.rail.business;

import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.extension.handler.business.AbstractExtensionHandler;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.host.Host;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailConfig;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.atoms.SpottingStatusEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.RailcarType;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrainVisitDetails;
import com.talbero.rail.external.rail.ECustomRailcarSpottingHandler;
import com.talbero.rail.portal.IRailBizFacade;
import com.talbero.services.business.event.Event;
import com.vividsolutions.jts.geom.LineString;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.talbero.rail.business.RailTestData.carType;
import static com.talbero.rail.business.RailTestData.railManager;
import static com.talbero.rail.business.RailTestData.railcar;
import static com.talbero.rail.business.RailTestData.siteGeometry;
import static com.talbero.rail.business.RailTestData.train;
import static com.talbero.rail.business.RailTestData.uid;
import static com.talbero.rail.business.RailTestData.yardUtils;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Spotting railcars on the yard's rail tracks (by transfer point, meter mark, GPS, ECS), resetting it, assigning
 * tracks and track slots. The cars are 30 m long with two platforms whose centres lie 7.0333 m before and after the
 * car's centre; track T1 runs along x from 0 to 1000 m, with transfer-zone slots TZnn beside it at nn * 10 m.
 */
public class SpottingTest extends BaseRailHostTest {

    @Before
    public void siteData() {
        // Runs before each test so every test spots against the same tracks and transfer-zone
        // slots, on which all the expected offsets below depend.
        siteGeometry();
    }

    @After
    public void restoreSettings() {
        // The ECS setting and the installed extension are global rather than per test, so both are
        // cleared here; otherwise a test that turns ECS spotting on or installs a custom handler
        // would change how every later test spots.
        Config.setValue(RailConfig.RAIL_ALLOW_ECS_RAILCAR_SPOTTING.getId(), null);
        AbstractExtensionHandler.installExtension(CUSTOM_SPOTTING, null);
    }

    // --- job 33: locate by transfer point

    @Test
    public void locateByTransferPointSpotsCarAndPlacesItsSegmentNeighbours() {
        List<RailcarVisit> cars = threeCarsOnT1(train(TrainDirectionEnum.INBOUND));
        RailcarVisit middle = cars.get(1);

        // Platform 1 of the middle car goes to TZ20, at 20000 cm. The anchor is the car's centre,
        // so it lands 703.33 cm further on, at 20703.33, and the two neighbours are placed one car
        // length (3000 cm) before and after it, at 17703.33 and 23703.33.
        BizResponse response = Host.execute("ralLocateByTransferPoint", null, locate(middle, "T1-2", 1,
                RailBizMetafield.RCARV_TRANSFER_POINT, "TZ20"));

        assertFalse(response.toString(), response.hasError());
        // TP marks a spot by transfer point; the position id joins track, slot, platform and
        // transfer point with dashes, leaving the meter-mark and GPS fields empty.
        assertEquals(SpottingStatusEnum.TP, middle.getRcarvSpottingStatus());
        assertEquals("T1-2-1-TZ20--", middle.getRcarvPosition().getPosOperationalPosId());
        assertEquals(20703.33, offsetOf(middle), 0.01);
        // Platform 2 sits at 20703.33 + 703.33 = 21406.66 cm, so the platforms are recorded
        // against TZ20 and TZ21, and the track x coordinate keeps the whole number 20703.
        assertEquals("TZ20,TZ21", middle.getRcarvPlatTransferPoints());
        assertEquals(Long.valueOf(20703), middle.getRcarvRailTrackXCoord());
        // The neighbours get CALCULATED rather than TP, because only the car that was actually
        // located counts as spotted by transfer point.
        assertEquals(SpottingStatusEnum.CALCULATED, cars.get(0).getRcarvSpottingStatus());
        assertEquals(17703.33, offsetOf(cars.get(0)), 0.01);
        assertEquals(SpottingStatusEnum.CALCULATED, cars.get(2).getRcarvSpottingStatus());
        assertEquals(23703.33, offsetOf(cars.get(2)), 0.01);
        assertTrue(eventIds(middle).contains(EventEnum.RAILCAR_SPOTTED.getId()));
    }

    @Test
    public void locateByUnknownTransferPointFailsSpottingWithWarningAndRetryTakesTrackOfVisit() {
        RailcarVisit rcv = railcar(train(TrainDirectionEnum.INBOUND), carType(2, 3000), 1, "T1-1");

        // An unknown transfer point does not turn the response into an error; it yields a single
        // warning and a spotting-failed event, and the car may still be spotted again afterwards.
        BizResponse failed = Host.execute("ralLocateByTransferPoint", null, locate(rcv, "T1-1", 2,
                RailBizMetafield.RCARV_TRANSFER_POINT, "NOSUCHTZ"));
        // No track is given here, so the track and slot come from the visit's current position
        // T1-1; platform 2 at TZ35 puts the anchor 703.33 cm before 35000.
        BizResponse retried = Host.execute("ralLocateByTransferPoint", null, locate(rcv, null, 2,
                RailBizMetafield.RCARV_TRANSFER_POINT, "TZ35"));

        assertFalse(failed.hasError());
        assertEquals(1, failed.getMessages(MessageLevel.WARNING).size());
        assertTrue(failed.containsMessage(RailPropertyKeys.INVALID_TP_FOR_RAIL_SPOTTING));
        assertTrue(eventIds(rcv).contains(EventEnum.RAILCAR_SPOTTING_FAILED.getId()));
        assertFalse(retried.toString(), retried.hasError());
        assertEquals(SpottingStatusEnum.TP, rcv.getRcarvSpottingStatus());
        assertEquals("T1-1-2-TZ35--", rcv.getRcarvPosition().getPosOperationalPosId());
        assertEquals(35000 - 703.33, offsetOf(rcv), 0.01);
    }

    @Test
    public void spottingRefusesMissingPlatformTrackLengthAndWrongStatusOrPhase() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        RailcarVisit rcv = railcar(tvd, carType(2, 3000), 1, "T1-1");
        RailcarVisit noLength = railcar(tvd, RailcarType.createRailcarType(uid("RT")), 2, "T1-2");

        // These call the rail manager directly, which throws BizViolation instead of reporting
        // messages; a null platform and a track string with nothing before its dash are each
        // refused.
        assertViolation(RailPropertyKeys.INVALID_PLATFORM_SEQUENCE, () -> railManager().locateByTransferPoint(rcv.getRcarvGkey(), "T1-1", null, "TZ20"));
        assertViolation(RailPropertyKeys.MISSING_INPUT_TRACK_NAME_FOR_SPOTTING, () -> railManager().locateByTransferPoint(rcv.getRcarvGkey(), "-1", 1, "TZ20"));
        // A type created with no length of its own cannot be spotted.
        assertViolation(RailPropertyKeys.INVALID_RAILCAR_LENGTH, () -> railManager().locateByMeterMark(noLength.getRcarvGkey(), "T1-2", 1, 100));
        // A departed train visit is refused; the phase is then set to ARRIVED so that the MARK
        // status is the only fault left for the next check.
        tvd.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.DEPARTED);
        assertViolation(RailPropertyKeys.INVALID_TRAIN_VISIT_PHASE, () -> railManager().locateByTransferPoint(rcv.getRcarvGkey(), "T1-1", 1, "TZ20"));
        tvd.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
        rcv.updateRcarvSpottingStatus(SpottingStatusEnum.MARK);
        assertViolation(RailPropertyKeys.INVALID_SPOTTING_STATUS, () -> railManager().locateByTransferPoint(rcv.getRcarvGkey(), "T1-1", 1, "TZ20"));
        // None of the refused calls may have moved the car from its original position.
        assertEquals("T1-1", rcv.getRcarvPosition().getPosOperationalPosId());
    }

    // --- job 34: locate by meter mark

    @Test
    public void locateByMeterMarkCountsFromTrackPlanOffsetAndFailsBeyondTrack() {
        RailcarVisit rcv = railcar(train(TrainDirectionEnum.INBOUND), carType(2, 3000), 1, "T1-1");
        RailcarVisit offTrack = railcar(train(TrainDirectionEnum.INBOUND), carType(2, 3000), 1, "T1-1");

        // Meter mark 200 is counted from the track plan's meter-mark offset, so platform 2 lands
        // at 21000 cm; the next test, which clears that offset, gets 20000 for the same mark.
        BizResponse response = Host.execute("ralLocateByMeterMark", null, locate(rcv, "T1-1", 2,
                RailBizMetafield.RCARV_METER_MARK, 200));
        // Meter mark 995 puts the car past the 1000 m end of T1, so this car ends FLD with an
        // invalid-meter-mark message.
        BizResponse beyond = Host.execute("ralLocateByMeterMark", null, locate(offTrack, "T1-1", 2,
                RailBizMetafield.RCARV_METER_MARK, 995));

        assertFalse(response.toString(), response.hasError());
        // The meter mark itself is stored on the visit, and the position id carries it in its
        // fifth field.
        assertEquals(SpottingStatusEnum.MARK, rcv.getRcarvSpottingStatus());
        assertEquals("T1-1-2--200-", rcv.getRcarvPosition().getPosOperationalPosId());
        assertEquals(21000 - 703.33, offsetOf(rcv), 0.01);
        assertEquals(Integer.valueOf(200), rcv.getRcarvMeterMark());
        assertEquals(SpottingStatusEnum.FLD, offTrack.getRcarvSpottingStatus());
        assertTrue(beyond.containsMessage(RailPropertyKeys.INVALID_MM_FOR_RAIL_SPOTTING));
    }

    @Test
    public void locateByMeterMarkReadsAMissingTrackPlanOffsetAsZero() {
        RailcarVisit rcv = railcar(train(TrainDirectionEnum.INBOUND), carType(2, 3000), 1, "T1-1");
        // Clearing the meter-mark offset on the track's parent bin makes mark 200 place platform 2
        // at exactly 20000 cm, so a null offset counts as zero.
        yardUtils().setTrackPlanMeterMarkOffset(yardUtils().findRailTrack("T1", Host.yard().getYrdBinModel().getAbnGkey())
                .getAbnParentBin().getAbnGkey(), null);

        BizResponse response = Host.execute("ralLocateByMeterMark", null, locate(rcv, "T1-1", 2,
                RailBizMetafield.RCARV_METER_MARK, 200));

        assertFalse(response.toString(), response.hasError());
        assertEquals(SpottingStatusEnum.MARK, rcv.getRcarvSpottingStatus());
        assertEquals(20000 - 703.33, offsetOf(rcv), 0.01);
    }

    @Test
    public void railcarThatDoesNotFitOnTrackFailsSpotting() {
        RailcarVisit rcv = railcar(train(TrainDirectionEnum.INBOUND), carType(2, 3000), 1, "T1-1");

        // Platform 2 at TZ01 (1000 cm) puts the centre at 296.67 cm, so the car would span
        // -1203.33 to 1796.67 cm and start before the track does; it is refused and keeps its
        // position T1-1.
        BizResponse response = Host.execute("ralLocateByTransferPoint", null, locate(rcv, "T1-1", 2,
                RailBizMetafield.RCARV_TRANSFER_POINT, "TZ01"));

        assertEquals(SpottingStatusEnum.FLD, rcv.getRcarvSpottingStatus());
        assertTrue(response.containsMessage(RailPropertyKeys.RAILCAR_DOES_NOT_FIT_ON_RAIL_TRACK));
        assertEquals("T1-1", rcv.getRcarvPosition().getPosOperationalPosId());
    }

    // --- job 35: locate from the mobile's attribute edit

    @Test
    public void locateFromMobileEditUsesTransferPointBeforeMeterMarkAndKeepsWarningsApart() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        RailcarVisit rcv = railcar(tvd, carType(2, 3000), 1, "T1-1");
        RailcarVisit badTp = railcar(tvd, carType(2, 3000), 2, "T2-2");
        MessageCollector mc = new MessageCollector();

        // All three calls share one collector, so its messages pile up: the first two must leave
        // it error-free, and the error checked at the end can only come from the third call. With
        // both a transfer point and a meter mark given, the transfer point TZ40 wins.
        facade().processLocateByTpOrMeterMark(Host.user(), mc, rcv.getRcarvGkey(), mobileEdit("T1", "4", 1, "TZ40", 300));
        // An unknown transfer point with no meter mark marks the car FLD with a warning, not an
        // error.
        facade().processLocateByTpOrMeterMark(Host.user(), mc, badTp.getRcarvGkey(), mobileEdit("T2", "2", 1, "NOSUCHTZ", null));
        assertFalse(mc.toString(), mc.hasError());
        // The car is already TP, so a second spotting by meter mark alone is refused with an
        // invalid-status error and its TP position stays.
        facade().processLocateByTpOrMeterMark(Host.user(), mc, rcv.getRcarvGkey(), mobileEdit("T1", "4", 1, null, 300));

        assertEquals(SpottingStatusEnum.TP, rcv.getRcarvSpottingStatus());
        assertEquals("T1-4-1-TZ40--", rcv.getRcarvPosition().getPosOperationalPosId());
        assertEquals(SpottingStatusEnum.FLD, badTp.getRcarvSpottingStatus());
        assertTrue(mc.containsMessage(RailPropertyKeys.INVALID_TP_FOR_RAIL_SPOTTING));
        assertTrue(mc.hasError());
        assertTrue(mc.containsMessage(RailPropertyKeys.INVALID_SPOTTING_STATUS));
    }

    // --- jobs 36, 38: GPS and whatever data is given

    @Test
    public void locateByGpsSpotsPlatformAtTheGpsPointAlongTrack() throws BizViolation {
        RailcarVisit rcv = railcar(train(TrainDirectionEnum.INBOUND), carType(2, 3000), 1, "T1-1");
        RailcarVisit noCoordinates = railcar(train(TrainDirectionEnum.INBOUND), carType(2, 3000), 1, "T1-1");

        // Arguments are railcar id, track, slot, platform and the GPS coordinates. The point maps
        // to 30000 cm along T1, recorded as the last field of the position id, and platform 1 is
        // placed there, so the anchor lies 703.33 cm beyond it.
        facade().locateByGps(Host.user(), new MessageCollector(), rcv.getRcarvRailcar().getRcarId(), "T1", 6, 1, 0.0, 0.003);
        // A missing coordinate does not throw; the car is marked FLD instead.
        facade().locateByGps(Host.user(), new MessageCollector(), noCoordinates.getRcarvRailcar().getRcarId(), "T1", 6, 1, null, 0.003);

        assertEquals(SpottingStatusEnum.GPS, rcv.getRcarvSpottingStatus());
        assertEquals("T1-6-1---30000", rcv.getRcarvPosition().getPosOperationalPosId());
        assertEquals(30703.33, offsetOf(rcv), 0.01);
        assertEquals(SpottingStatusEnum.FLD, noCoordinates.getRcarvSpottingStatus());
        // An id with no active visit throws, with any message key accepted.
        assertViolation(null, () -> facade().locateByGps(Host.user(), new MessageCollector(), uid("NORC"), "T1", 1, 1, 0.0, 0.003));
    }

    @Test
    public void spotRailcarPrefersGpsThenMeterMarkThenTransferPoint() throws BizViolation {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        RailcarVisit byGps = railcar(tvd, carType(2, 3000), 1, "T1-1");
        RailcarVisit byMark = railcar(tvd, carType(2, 3000), 2, "T2-2");
        RailcarVisit byTp = railcar(train(TrainDirectionEnum.INBOUND), carType(2, 3000), 1, "T1-1");

        // The last four arguments are the two GPS coordinates, a meter mark and a transfer point;
        // the first method in GPS, meter mark, transfer point order whose data is present decides
        // the status.
        facade().spotRailcar(Host.user(), new MessageCollector(), byGps.getRcarvRailcar().getRcarId(), "T1", 1, 1, 0.0, 0.005, 100.0, "TZ10");
        // Without coordinates the meter mark 100 is used, even though a transfer point is also
        // given.
        facade().spotRailcar(Host.user(), new MessageCollector(), byMark.getRcarvRailcar().getRcarId(), "T2", 2, 1, null, null, 100.0, "TZ10");
        facade().spotRailcar(Host.user(), new MessageCollector(), byTp.getRcarvRailcar().getRcarId(), "T1", 3, 1, null, null, null, "TZ45");

        assertEquals(SpottingStatusEnum.GPS, byGps.getRcarvSpottingStatus());
        assertEquals(SpottingStatusEnum.MARK, byMark.getRcarvSpottingStatus());
        assertEquals("T2-2-1--100-", byMark.getRcarvPosition().getPosOperationalPosId());
        assertEquals(SpottingStatusEnum.TP, byTp.getRcarvSpottingStatus());
        assertEquals("T1-3-1-TZ45--", byTp.getRcarvPosition().getPosOperationalPosId());
    }

    @Test
    public void spotRailcarWithoutActiveVisitIsRefusedWhateverTheData() {
        // Each row supplies data for just one spotting method (GPS, meter mark, transfer point);
        // the unknown railcar id must be refused whichever method the data selects.
        for (Object[] data : new Object[][]{{0.0, 0.005, null, null}, {null, null, 100.0, null}, {null, null, null, "TZ10"}}) {
            assertViolation(null, () -> facade().spotRailcar(Host.user(), new MessageCollector(), uid("NORC"), "T1", 1, 1,
                    (Double) data[0], (Double) data[1], (Double) data[2], (String) data[3]));
        }
    }

    // --- job 37: ECS

    @Test
    public void spotByEcsOnlyWhenSettingIsOnAndFromCartesianPointInOriginPlane() {
        RailcarVisit rcv = railcar(train(TrainDirectionEnum.INBOUND), carType(2, 3000), 1, "T1-5");
        // Starting from TP shows that ECS spotting can replace an earlier transfer-point spot.
        rcv.updateRcarvSpottingStatus(SpottingStatusEnum.TP);
        String carId = rcv.getRcarvRailcar().getRcarId();
        // Origin O1 sits at x = 10000 in the yard's bin model; the second call gives its point
        // relative to it.
        yardUtils().setOrigin(Host.yard().getYrdBinModel().getAbnGkey(), "O1", 10000, 0, 0);
        MessageCollector mc = new MessageCollector();

        // The ECS setting is still unset here, so this call leaves the car untouched, as the
        // status check below shows.
        facade().spotByECS(Host.user(), mc, carId, "2", "1", null, null, 40000.0, 50.0, null, Boolean.FALSE);
        assertEquals(SpottingStatusEnum.TP, rcv.getRcarvSpottingStatus());
        // The flag method reports FALSE while the setting is unset.
        assertTrue(facade().doECSRailcarVisitSpotting(Host.user()) == Boolean.FALSE);
        Config.setValue(RailConfig.RAIL_ALLOW_ECS_RAILCAR_SPOTTING.getId(), Boolean.TRUE);
        // With the setting on and the point given in O1's plane, platform 2 is placed at 40305 cm
        // along T1, recorded as the last field of the position id, and the anchor lies 703.33 cm
        // before it.
        facade().spotByECS(Host.user(), mc, carId, "2", "1", null, null, 30000.0, 50.0, "O1", Boolean.FALSE);

        assertFalse(mc.toString(), mc.hasError());
        assertEquals(SpottingStatusEnum.ECS, rcv.getRcarvSpottingStatus());
        assertEquals("T1-5-2---40305", rcv.getRcarvPosition().getPosOperationalPosId());
        assertEquals(40305 - 703.33, offsetOf(rcv), 0.01);
    }

    // --- job 39: reset spotting status and position

    @Test
    public void resettingSpottingStatusResetsItsSegmentAndPositionResetClearsTrack() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        List<RailcarVisit> cars = threeCarsOnT1(tvd);
        // Spotting the first car makes the other two CALCULATED as part of its segment; the
        // disconnect flag is set on the third car only afterwards, so it is still CALCULATED.
        Host.execute("ralLocateByTransferPoint", null, locate(cars.get(0), "T1-1", 1, RailBizMetafield.RCARV_TRANSFER_POINT, "TZ20"));
        cars.get(2).updateRcarvDisconnectedAtLow(Boolean.TRUE);
        Serializable[] last = {cars.get(2).getRcarvGkey()};

        // With the flag on the third car, the three cars form two segments, 1 and 2; resetting the
        // middle car then resets every car of its segment, the first two, and leaves the third.
        assertEquals(Arrays.asList("1", "2"), facade().extractSegmentIds(Host.user(), null, gkeys(cars)));
        facade().updateSpottingStatus(Host.user(), null, new Serializable[]{cars.get(1).getRcarvGkey()});

        assertEquals(SpottingStatusEnum.NOTSPOTTED, cars.get(0).getRcarvSpottingStatus());
        assertEquals(SpottingStatusEnum.NOTSPOTTED, cars.get(1).getRcarvSpottingStatus());
        assertEquals(SpottingStatusEnum.CALCULATED, cars.get(2).getRcarvSpottingStatus());
        // A position reset goes further than a status reset: it also clears the track and the bin,
        // while a status reset keeps the slot, as the first car's T1-1 shows.
        facade().resetRailcarPosition(Host.user(), null, last);
        assertEquals(SpottingStatusEnum.NOTSPOTTED, cars.get(2).getRcarvSpottingStatus());
        assertNull(cars.get(2).getRcarvTrack());
        assertNull(cars.get(2).getRcarvPosition().getPosBin());
        assertEquals("T1-1", cars.get(0).getRcarvPosition().getPosSlot());
        // A null array of keys yields an empty list, not null.
        assertEquals(Collections.emptyList(), facade().extractSegmentIds(Host.user(), null, null));
    }

    // --- jobs 40, 41: assign a track, move to a track slot

    @Test
    public void assignTrackPutsCarsAtTheirTrainSequenceAndClearsSpotting() {
        List<RailcarVisit> cars = threeCarsOnT1(train(TrainDirectionEnum.INBOUND));
        // Spotting the middle car first gives the assignment spotting data to clear on all three
        // cars.
        Host.execute("ralLocateByTransferPoint", null, locate(cars.get(1), "T1-2", 1, RailBizMetafield.RCARV_TRANSFER_POINT, "TZ20"));

        // Each car is placed on T2 at the slot given by its own in-bound train sequence, and its
        // spotting status, platform transfer points and track x coordinate are cleared.
        facade().railcarVisitAssignTrack(Host.user(), new MessageCollector(), gkeys(cars), "T2");

        for (RailcarVisit rcv : cars) {
            assertEquals("T2-" + rcv.getRcarvInSeq(), rcv.getRcarvPosition().getPosSlot());
            assertEquals("T2", rcv.getRcarvPosition().getPosBin().getAbnName());
            assertEquals(SpottingStatusEnum.NOTSPOTTED, rcv.getRcarvSpottingStatus());
            assertNull(rcv.getRcarvPlatTransferPoints());
            assertNull(rcv.getRcarvRailTrackXCoord());
        }
    }

    @Test
    public void updatePositionMovesCarToSlotAndShiftsFollowingCarsOfItsTrain() {
        List<RailcarVisit> inbound = threeCarsOnT1(train(TrainDirectionEnum.INBOUND));
        List<RailcarVisit> outbound = threeCarsOnT1(train(TrainDirectionEnum.OUTBOUND));

        // The last argument asks for the following cars of the same train to be shifted. Without
        // it only the moved car changes; with it, each later car of the train takes the next slot,
        // so moving car 2 to T2-5 puts car 3 at T2-6 while car 1 stays at T2-9. The outbound train
        // shows the same rule on T1: car 2 at T1-7 pushes car 3 to T1-8 and leaves car 1 at T1-1.
        BizResponse alone = updatePosition(inbound.get(0), "T2", "9", false);
        BizResponse shifted = updatePosition(inbound.get(1), "T2", "5", true);
        updatePosition(outbound.get(1), "T1", "7", true);

        assertFalse(alone.toString(), alone.hasError());
        assertFalse(shifted.toString(), shifted.hasError());
        assertEquals("T2-9", inbound.get(0).getRcarvPosition().getPosSlot());
        assertEquals("T2-5", inbound.get(1).getRcarvPosition().getPosSlot());
        assertEquals("T2-6", inbound.get(2).getRcarvPosition().getPosSlot());
        assertEquals("T1-1", outbound.get(0).getRcarvPosition().getPosSlot());
        assertEquals("T1-8", outbound.get(2).getRcarvPosition().getPosSlot());
    }

    @Test
    public void updatePositionRefusesSpottedCarAndMissingSlot() {
        RailcarVisit rcv = railcar(train(TrainDirectionEnum.INBOUND), carType(2, 3000), 1, "T1-1");

        // A blank slot and an empty track are both reported as an invalid track in the response
        // rather than thrown.
        assertTrue(updatePosition(rcv, "T2", " ", false).containsMessage(RailPropertyKeys.UPDATE_RAILCAR_TRACK_POSITION_FAILED_INVALID_TRACK));
        assertTrue(updatePosition(rcv, "", "2", false).containsMessage(RailPropertyKeys.UPDATE_RAILCAR_TRACK_POSITION_FAILED_INVALID_TRACK));
        // A car whose status is CALCULATED may not be moved by hand; the slot check below shows it
        // stayed at T1-1.
        rcv.updateRcarvSpottingStatus(SpottingStatusEnum.CALCULATED);
        assertTrue(updatePosition(rcv, "T1", "2", false).containsMessage(RailPropertyKeys.CANNOT_UPDATE_RAILCAR_POSITION_INVALID_SPOTTING_STATUS));
        assertEquals("T1-1", rcv.getRcarvPosition().getPosSlot());
    }

    // --- job 48: custom railcar spotting

    @Test
    public void installedCustomSpottingTakesOverFromBuiltInSpotting() {
        List<RailcarVisit> cars = threeCarsOnT1(train(TrainDirectionEnum.INBOUND));
        List<Object> received = new ArrayList<>();
        // The handler receives the visit's key, the visit, the track and slot split out of T1-2,
        // the spotting position and the status the built-in spotting would have set, MARK.
        AbstractExtensionHandler.installExtension(CUSTOM_SPOTTING, (ECustomRailcarSpottingHandler)
                (inGkey, inRcv, inTrack, inSpot, inPosition, inStatus) -> received.addAll(Arrays.asList(inGkey, inRcv, inTrack, inSpot, inPosition, inStatus)));
        RailcarVisit middle = cars.get(1);

        BizResponse response = Host.execute("ralLocateByMeterMark", null, locate(middle, "T1-2", 1, RailBizMetafield.RCARV_METER_MARK, 200));

        assertFalse(response.toString(), response.hasError());
        // The position id is still written, but the status, the neighbours' statuses and the
        // spotted event are left to the handler, which here only records its arguments.
        assertEquals(Arrays.asList(middle.getRcarvGkey(), middle, "T1", "2", middle.getRcarvPosition(), SpottingStatusEnum.MARK), received);
        assertEquals("T1-2-1--200-", middle.getRcarvPosition().getPosOperationalPosId());
        assertEquals(SpottingStatusEnum.NOTSPOTTED, middle.getRcarvSpottingStatus());
        assertEquals(SpottingStatusEnum.NOTSPOTTED, cars.get(0).getRcarvSpottingStatus());
        assertFalse(eventIds(middle).contains(EventEnum.RAILCAR_SPOTTED.getId()));
    }

    // --- helpers

    /**
     * @return three cars of the train at sequences 1, 2, 3 on T1 spots 1, 2, 3
     */
    private static List<RailcarVisit> threeCarsOnT1(TrainVisitDetails inTvd) {
        // One shared type, so all three cars have the same length and neighbours end up exactly
        // 3000 cm apart.
        RailcarType type = carType(2, 3000);
        return Arrays.asList(railcar(inTvd, type, 1, "T1-1"), railcar(inTvd, type, 2, "T1-2"), railcar(inTvd, type, 3, "T1-3"));
    }

    /**
     * Builds a single-record UPDATE on the RailcarVisit entity; the track string is track and slot
     * joined by a dash. A null track or platform is left out of the changes entirely rather than
     * sent as null, which is how the transfer-point retry makes the visit's own track apply.
     */
    private static CrudOperation locate(RailcarVisit inRcv, String inTrack, Integer inPlatform, MetafieldId inField, Object inValue) {
        FieldChanges changes = new FieldChanges();
        if (inTrack != null) {
            changes.setFieldChange(RailBizMetafield.RCARV_TRACK, inTrack);
        }
        if (inPlatform != null) {
            changes.setFieldChange(RailBizMetafield.RCARV_PLATFORM_ID, inPlatform);
        }
        changes.setFieldChange(inField, inValue);
        return new CrudOperation(null, CrudOperation.UPDATE, "RailcarVisit", changes, new Serializable[]{inRcv.getRcarvGkey()});
    }

    /**
     * Unlike locate, every field is set even when null, so a null transfer point or meter mark is
     * sent as an explicit change; the changes are wrapped in an immutable one-entry map.
     */
    private static Map<String, Object> mobileEdit(String inTrack, String inSlot, Integer inPlatform, String inTp,
                                                 Integer inMeterMark) {
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(RailBizMetafield.RCARV_TRACK, inTrack);
        changes.setFieldChange(RailBizMetafield.RCARV_TRACK_SLOT, inSlot);
        changes.setFieldChange(RailBizMetafield.RCARV_PLATFORM_ID, inPlatform);
        changes.setFieldChange(RailBizMetafield.RCARV_TRANSFER_POINT, inTp);
        changes.setFieldChange(RailBizMetafield.RCARV_METER_MARK, inMeterMark);
        return Collections.singletonMap("CHANGED_RAIL_CAR_ATTRIBUTES", changes);
    }

    /**
     * Gives the facade a fresh response to fill, so each call's messages can be checked on their
     * own.
     */
    private static BizResponse updatePosition(RailcarVisit inRcv, String inTrack, String inSlot, boolean inShift) {
        BizResponse response = new BizResponse();
        facade().railcarVisitUpdatePosition(Host.user(), response, inRcv.getRcarvGkey(), inTrack, inSlot, inShift);
        return response;
    }

    /**
     * @return the distance (cm) of the car's anchor along its track
     */
    private static double offsetOf(RailcarVisit inRcv) {
        // Measures only along x from the start of the bin's centreline, which equals the distance
        // along the track only for a straight track running along x, such as T1; it needs a bin
        // and a LineString centreline, so it fails after a position reset.
        LocPosition position = inRcv.getRcarvPosition();
        return position.getPosAnchor().getX() - ((LineString) position.getPosBin().getAbnCenterline()).getStartPoint().getX();
    }

    private static Serializable[] gkeys(List<RailcarVisit> inCars) {
        // Keys keep the list's order.
        Serializable[] gkeys = new Serializable[inCars.size()];
        for (int i = 0; i < gkeys.length; i++) {
            gkeys[i] = inCars.get(i).getRcarvGkey();
        }
        return gkeys;
    }

    private static List<String> eventIds(RailcarVisit inRcv) {
        List<String> ids = new ArrayList<>();
        // Each event's type id is added, duplicates included, so callers only test membership.
        for (Object event : ((ServicesManager) Host.bean("servicesManager")).getEventHistory(inRcv)) {
            ids.add(((Event) event).getEvntEventType().getEvnttypeId());
        }
        return ids;
    }

    private static IRailBizFacade facade() {
        // Looked up afresh on every call, so no facade is held between tests.
        return (IRailBizFacade) Host.bean("railBizFacade");
    }

    /**
     * Unlike Runnable, its method may throw the checked BizViolation, so lambdas wrapping manager
     * and facade calls compile.
     */
    private interface Call {
        void run() throws BizViolation;
    }

    /**
     * Asserts a violation of the key (any where null).
     */
    private static void assertViolation(Object inKey, Call inCall) {
        // fail throws an AssertionError, which the catch below does not take, so a call that
        // returns normally fails the test; other exceptions escape as well.
        try {
            inCall.run();
            fail("expected a violation " + inKey);
        } catch (BizViolation bv) {
            // A null key accepts any violation; otherwise the message key must match exactly.
            if (inKey != null) {
                assertEquals(inKey, bv.getMessageKey());
            }
        }
    }

    /**
     * Extension name under which the custom handler is installed in one test and removed after
     * every test.
     */
    private static final String CUSTOM_SPOTTING = "CustomRailcarSpottingHandler";
}
