/*
 * Exercises the rail geometry reads of the business facade and the platform rail manager against
 * the site data built by RailTestData.siteGeometry, plus the rail configuration switches and the
 * RGC manual rebalance cache. Each geometry test spots a fresh car at a transfer-zone slot with
 * locateByTransferPoint and checks positions in the track plan's units, where slot TZnn sits at nn
 * * 1000. Settings a test changes are put back in the @After method, so the next test starts from
 * the same values.
 */
package com.talbero.rail.business;

import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.rest.beans.RailPlatformType;
import com.talbero.argo.rest.beans.RailSlotType;
import com.talbero.argo.rest.beans.RailcarJAXBType;
import com.talbero.argo.rest.beans.Railcars;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.host.Host;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.RailConfig;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.RailcarType;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrainVisitDetails;
import com.talbero.rail.business.util.RgcRebalanceStatusCache;
import com.talbero.rail.portal.IRailBizFacade;
import com.talbero.spatial.BinField;
import com.talbero.spatial.util.GeoPoint;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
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
import static org.junit.Assert.assertTrue;

/**
 * Rail track and railcar geometry as the UI, the REST resource and the platform read it, the rail settings, and the
 * RGC rebalance flag. The car spotted here stands at 850 m on track T1, where no other test puts one.
 */
public class RailTrackDataTest extends BaseRailHostTest {

    /**
     * siteGeometry builds the transfer zone only once per JVM but reapplies the meter mark offset
     * and the map reference points on every call, so each test sees them whatever ran before.
     */
    @Before
    public void siteData() {
        siteGeometry();
    }

    /**
     * Runs after every test, passing or failing, so a changed setting cannot leak into later
     * tests.
     */
    @After
    public void restoreSettings() {
        // Rail version goes back to FULL_RAIL and track validation is unset, the state
        // railSettings expects at its start.
        Config.setValue(RailConfig.RAIL_VERSION.getId(), "FULL_RAIL");
        Config.setValue(RailConfig.RAIL_VALIDATE_TRACK_POSITION.getId(), null);
    }

    // --- job 42: railcar geometry reads

    @Test
    public void geometryReadsOfASpottedCarGivePlatformsSlotsAndPrestageBlocks() throws BizViolation {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        // Both cars use the same two-platform layout of length 3000; only the first gets a track
        // spot.
        RailcarVisit rcv = railcar(tvd, carType(2, 3000), 1, "T1-1");
        RailcarVisit notSpotted = railcar(tvd, carType(2, 3000), 2, null);
        // Spotting at TZ85 puts platform 1 at 85000; platform 2 comes out 1406.67 further on, at
        // 86406.67.
        railManager().locateByTransferPoint(rcv.getRcarvGkey(), "T1-1", 1, "TZ85");

        // The expected car centroid, 85703.33, is the midpoint of the two platform centroids:
        // (85000 + 86406.67) / 2.
        assertEquals(85703.33, facade().getRailcarCentroid(Host.user(), null, rcv.getRcarvGkey()).getX(), 0.01);
        Map<Long, Point> platforms = facade().getRailcarPlatformsCentroids(Host.user(), null, rcv.getRcarvGkey());
        assertEquals(85000, platforms.get(1L).getX(), 0.01);
        assertEquals(86406.67, platforms.get(2L).getX(), 0.01);
        assertTrue(facade().getRailPrestageBlocks(Host.user(), null, rcv.getRcarvGkey()).contains("TZ"));
        // Once located the car is no longer spottable, while the car on the same train with no
        // position still is.
        assertFalse(facade().isRailcarVisitSpottable(Host.user(), null, rcv.getRcarvGkey()));
        assertTrue(facade().isRailcarVisitSpottable(Host.user(), null, notSpotted.getRcarvGkey()));
        // Slot keys join the railcar visit id and the platform slot name with a dot; 2B2 is slot 2
        // of platform 2.
        GeoPoint slot = facade().getRailcarPlatformSlotsAndCentroids(Host.user(), null, "T1").get(rcv.getRcarvId() + ".2B2");
        // The reference points send x = 100000 to longitude 0.01, so longitude is x / 1e7; slot
        // 2B2 is expected 305 past platform 2's centroid.
        assertEquals((86406.67 + 305) / 1e7, slot.getLongitude(), 1e-9);
        Railcars onTrain = facade().getRailcarPlatformSlotsGeometry(Host.user(), null, tvd.getRvdtlsId(), null, null, null);
        // Cars come back in train sequence, and the car with no position is still listed, but with
        // no platforms.
        assertEquals(Arrays.asList(rcv.getRcarvId(), notSpotted.getRcarvId()), ids(onTrain));
        assertEquals(2, onTrain.getRailcar().get(0).getPlatform().size());
        assertTrue(onTrain.getRailcar().get(1).getPlatform().isEmpty());
    }

    @Test
    public void circleOnTrackFindsThePlatformAndSlotsOfTheCarUnderIt() throws BizViolation {
        RailcarVisit rcv = railcar(train(TrainDirectionEnum.INBOUND), carType(2, 3000), 1, "T1-1");
        railManager().locateByTransferPoint(rcv.getRcarvGkey(), "T1-1", 1, "TZ88");
        // Under TZ88 platform 2 is at 89406.67; slot 2B1 is expected 305 before it, mirroring 2B2
        // at 305 after it.
        Point slot2B1 = point(89406.67 - 305, 0);

        // A circle of radius 100 round slot 2B1 reaches neither platform 1 at 88000 nor slot 2B2,
        // so one platform with one slot should come back.
        Railcars found = ((ArgoRailManager) Host.bean("argoRailManager")).getRailcarPlatformSlotNamesForIntersectingCircle(
                "T1", slot2B1.buffer(100), 100.0, t1Centerline());

        RailcarJAXBType railcar = found.getRailcar().get(0);
        assertEquals(rcv.getRcarvId(), railcar.getId());
        assertEquals(1, railcar.getPlatform().size());
        RailPlatformType platform = railcar.getPlatform().get(0);
        assertEquals(Long.valueOf(2), platform.getSequence());
        assertEquals(89406.67, platform.getCentroid().getCartesianX(), 0.01);
        RailSlotType slot = platform.getPlatformSlot().get(0);
        // The slot position names the railcar visit as block, the platform sequence as row, the
        // slot number as column, and its basic length.
        assertEquals(Arrays.asList(rcv.getRcarvId(), "2", "1", "BASIC20"), Arrays.asList(slot.getSlotPosition().getBlock(),
                slot.getSlotPosition().getRow(), slot.getSlotPosition().getColumn(), slot.getSlotPosition().getBasicLength()));
        assertEquals(slot2B1.getX(), slot.getSpatialPosition().getCartesianX(), 0.01);
    }

    // --- job 43: rail data lists

    @Test
    public void railDataListsTracksMeterMarksCarsInTrackOrderAndPlatformOffsets() throws BizViolation {
        List<ValueHolder> tracks = facade().getActiveTrackPlanRailTracks(Host.user(), new MessageCollector());
        // T1 and T2 are expected as the first two rows, in that order.
        assertEquals(Arrays.asList("T1", "T2"), Arrays.asList(tracks.get(0).getFieldValue(BinField.ABN_NAME), tracks.get(1).getFieldValue(BinField.ABN_NAME)));
        assertEquals(t1Centerline(), tracks.get(0).getFieldValue(BinField.ABN_CENTERLINE));
        // For 3L the meter marks 0 through 3 are expected.
        assertEquals(Arrays.asList(0, 1, 2, 3), facade().getMeterMarksforTrack(Host.user(), new MessageCollector(), 3L));
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        RailcarType type = carType(2, 3000);
        RailcarVisit noPosition = railcar(tvd, type, 1, null);
        RailcarVisit onT2 = railcar(tvd, type, 2, "T2-1");
        RailcarVisit tenth = railcar(tvd, type, 3, "T1-10");
        RailcarVisit ninth = railcar(tvd, type, 4, "T1-9");

        // T1-9 before T1-10 shows slots ordered by number, since as text "10" sorts before "9"; T2
        // follows T1, and the car with no position comes last.
        assertEquals(Arrays.asList(ninth.getRcarvGkey(), tenth.getRcarvGkey(), onT2.getRcarvGkey(), noPosition.getRcarvGkey()),
                facade().getRailcarsSortedByPosSlot(Host.user(), new MessageCollector(), tvd.getCvdGkey()));
        railManager().locateByTransferPoint(ninth.getRcarvGkey(), "T1-9", 1, "TZ91");
        // Under TZ91 platform 2 stands at 91000 + 1406.67 = 92406.67, and the expected offset
        // 92406 is that value with the fraction dropped.
        assertEquals(92406, facade().getRailcarPlatformTrackOffset(Host.user(), new MessageCollector(), ninth.getRcarvRailcar().getRcarId(), "2B1"));
        // -1 stands for no offset, both for a car with no position and, in the next assertion, for
        // a car id that is not known.
        assertEquals(-1, facade().getRailcarPlatformTrackOffset(Host.user(), new MessageCollector(), noPosition.getRcarvRailcar().getRcarId(), "2B1"));
        assertEquals(-1, facade().getRailcarPlatformTrackOffset(Host.user(), new MessageCollector(), uid("NORC"), "2B1"));
    }

    // --- job 44: rail settings

    @Test
    public void railSettingsTellWhetherRailIsConfiguredAndTrackPositionsValidated() {
        assertTrue(railManager().isRailConfigured(Host.user()));
        assertFalse(facade().doTrackValidation(Host.user()));
        Config.setValue(RailConfig.RAIL_VERSION.getId(), "NO_RAIL");
        Config.setValue(RailConfig.RAIL_VALIDATE_TRACK_POSITION.getId(), Boolean.TRUE);

        assertFalse(railManager().isRailConfigured(Host.user()));
        assertTrue(facade().doTrackValidation(Host.user()));
    }

    // --- job 50: RGC rebalance flag

    @Test
    public void rgcManualRebalanceFlagKeepsUserUntilCleared() {
        // The hash of a fresh id gives a track key the cache has not seen before in this JVM,
        // barring hash collisions, so the first check starts from no entry.
        Long track = (long) uid("").hashCode();

        assertFalse(RgcRebalanceStatusCache.isRgcManualRebalanceEnabled(track));
        RgcRebalanceStatusCache.enableRgcManualRebalance(track, "alice");
        assertTrue(RgcRebalanceStatusCache.isRgcManualRebalanceEnabled(track));
        assertEquals("alice", RgcRebalanceStatusCache.getRgcManualRebalanceUserName(track));
        RgcRebalanceStatusCache.clearRgcManualRebalance(track);
        assertFalse(RgcRebalanceStatusCache.isRgcManualRebalanceEnabled(track));
        // After clearing, the user name reads as an empty string, not null.
        assertEquals("", RgcRebalanceStatusCache.getRgcManualRebalanceUserName(track));
        // A null track key is answered with false rather than an exception.
        assertFalse(RgcRebalanceStatusCache.isRgcManualRebalanceEnabled(null));
    }

    // --- helpers

    private static List<String> ids(Railcars inRailcars) {
        // Keeps the railcars' order, so comparing with a list also checks the order.
        List<String> ids = new ArrayList<>();
        for (RailcarJAXBType railcar : inRailcars.getRailcar()) {
            ids.add(railcar.getId());
        }
        return ids;
    }

    private static LineString t1Centerline() {
        // T1's centerline from the yard model's track plan, the geometry the circle search runs
        // along and the track list must return.
        return (LineString) yardUtils().findRailTrack("T1", Host.yard().getYrdBinModel().getAbnGkey()).getAbnCenterline();
    }

    private static Point point(double inX, double inY) {
        return GEOMETRY.createPoint(new Coordinate(inX, inY));
    }

    /**
     * Looked up on each call, so it always returns the bean the running host holds.
     */
    private static IRailBizFacade facade() {
        return (IRailBizFacade) Host.bean("railBizFacade");
    }

    private static final GeometryFactory GEOMETRY = new GeometryFactory();
}
