/*
 * JUnit 3 tests that build an XprCar from a RailcarVisit and check what its getters return. Each
 * test purges any data left under its fixed IDs before creating them, then creates a train visit,
 * a railcar and a railcar visit through base-class helpers. It then hydrates the visit in a yard
 * session and asserts the accessor values. Changes made to entities in one session are read back
 * in a later one. The tests cover railcar fields, railcar visit fields set through update methods,
 * and values taken from a railcar type and its details.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.xps.model.XpeCarPlatformInfo;
import com.talbero.framework.util.BizViolation;
import com.talbero.rail.business.atoms.FlatCarTypeEnum;
import com.talbero.rail.business.atoms.InspectionStatusEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.schedule.XprCar;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.Collection;

import junit.framework.Test;
import junit.framework.TestSuite;

public class XprCarSaTestSuite extends BaseFullRailTestCase {
    public XprCarSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * TestSuite(Class) collects every public void test method of this class by reflection.
     */
    public static Test suite() {
        return new TestSuite(XprCarSaTestSuite.class);
    }

    public void testRcarAttributes() {
        final String RCAR_ID = "CR07231001";
        final String TV_ID = "IB07231001";
        final String RCAR_NOTES = "NOTED";

        // Only purgeRailcarVisits runs inside a yard session; the other purge and create helpers
        // are called with no session open.
        startHibernateAtYard1111();
        purgeRailcarVisits(RCAR_ID);
        endHibernate();
        purgeRailcar(RCAR_ID);
        purgeTrainVisit(TV_ID);
        Long tvGkey = createInboundTrainVisit(TV_ID);
        assertNotNull(tvGkey);
        Long rcarGkey = findOrCreateRailcar(RCAR_ID);
        assertNotNull(rcarGkey);
        Long rcarVGkey = addRailcarToTv(tvGkey, rcarGkey);
        assertNotNull(rcarVGkey);
        startHibernateAtYard1111();
        Railcar rcar = Railcar.hydrate(rcarGkey);
        // The notes are set in their own session. The visit is then hydrated in a new session, so
        // the accessor sees what that later session loads.
        rcar.setRcarNotes(RCAR_NOTES);
        endHibernate();
        startHibernateAtYard1111();
        RailcarVisit rcv = RailcarVisit.hydrate(rcarVGkey);
        Railcar rcar1 = rcv.getRcarvRailcar();
        XprCar carAccessor = new XprCar(rcv);
        assertEquals(rcarVGkey, carAccessor.getCarGkey());
        // Compares as primitives, so getCarPkey must not return null here.
        assertTrue(0L == carAccessor.getCarPkey());
        assertEquals(RCAR_ID, carAccessor.getCarId());
        String owner = carAccessor.getCarOwner();
        assertNotNull(owner);
        // Compared in upper case, so the owner matches TestRR regardless of case.
        assertEquals("TestRR".toUpperCase(), owner.toUpperCase());
        assertEquals(RCAR_NOTES, carAccessor.getCarTrainNotes());
        // Expects 2 for a railcar created without a type key.
        assertEquals(new Long(2L), carAccessor.getCarFlatCarType());
        RailcarType rcarType = rcar1.getRcarRailcarTemplateType();
        assertNotNull(rcarType);
        assertEquals(rcarType.getRcartypId(), carAccessor.getCarType());
        assertNull(carAccessor.getCarPlannedWeight());
        assertNull(carAccessor.getCarGrossWeight());
        assertNull(carAccessor.getCarTagStatus());
        assertNull(carAccessor.getCarMajorField());
        assertNull(carAccessor.getCarConfirmedToHost());
        assertFalse(carAccessor.getCarUpperCarLocked());
        assertFalse(carAccessor.getCarLowerCarLocked());
        assertFalse(carAccessor.getCarIdNeedsResolving());
        assertNull(carAccessor.getCarValidColumns());
        // Checks getCarValidColumns a second time.
        assertNull(carAccessor.getCarValidColumns());
        // The slot array must be an empty collection, not null.
        Collection slotArray = carAccessor.getCarSlotArray();
        assertNotNull(slotArray);
        assertTrue(slotArray.isEmpty());
        assertNull(carAccessor.getCarCreated());
        assertNull(carAccessor.getCarLastDelivered());
        assertNull(carAccessor.getCarTimesDelivered());
        assertNull(carAccessor.getCarOrderOnTrack());
        assertNull(carAccessor.getCarLoadPattern());
        endHibernate();
    }

    public void testRailcarVisitAttributes() {
        final String RCAR_ID = "CR07231002";
        final String TV_ID = "IB07231002";
        final String TRACK = "1N";
        final String SPOT = "2";
        final String TRACK_AND_SPOT = "1N-2";
        final String DEST = "New York";
        final String ORIGIN = "San Francisco";
        final Long LONG1 = 1L;

        startHibernateAtYard1111();
        purgeRailcarVisits(RCAR_ID);
        endHibernate();
        purgeRailcar(RCAR_ID);
        purgeTrainVisit(TV_ID);
        startHibernateAtYard1111();
        // Uses a THROUGH visit, so the same train is expected as both in train and out train
        // below.
        TrainVisitDetails tvdtls = TrainVisitDetails.findOrCreateTestVisit(TV_ID, TrainDirectionEnum.THROUGH);
        Long tvGkey = tvdtls.getCvdGkey();
        endHibernate();
        assertNotNull(tvGkey);
        Long rcarGkey = findOrCreateRailcar(RCAR_ID);
        assertNotNull(rcarGkey);
        Long rcarVGkey = addRailcarToTv(tvGkey, rcarGkey);
        assertNotNull(rcarVGkey);
        startHibernateAtYard1111();
        RailcarVisit rcv = RailcarVisit.hydrate(rcarVGkey);
        try {
            // The yard position is built from "1N-2". The accessor is expected to report it split
            // into track 1N and slot 2.
            LocPosition rcarvPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), TRACK_AND_SPOT, null, EquipBasicLengthEnum.BASIC20, false);
            rcv.updateRcarvPosition(rcarvPos);
            rcv.updateRcarvDestination(DEST);
            rcv.updateRcarvOrigin(ORIGIN);
            rcv.updateRcarvDischargePoint(getRoutingPoint4());
            rcv.setRcarvInSeq(LONG1);
            rcv.setRcarvOutSeq(LONG1);
            rcv.updateRcarvInspectionStatus(InspectionStatusEnum.OK);
            rcv.updateRcarvIsDirFlipped(Boolean.TRUE);
            rcv.updateRcarvRailTrackXCoord(LONG1);
            rcv.updateRcarvFlexString01("FLEX01");
            rcv.updateRcarvFlexString02("FLEX02");
            rcv.updateRcarvFlexString03("FLEX03");
            rcv.updateRcarvFlexString04("FLEX04");
            rcv.updateRcarvFlexString05("FLEX05");
            rcv.updateRcarvFlexString06("FLEX06");
            rcv.updateRcarvFlexString07("FLEX07");
            rcv.setRcarvFlexString08("FLEX08");
            // endHibernate sits inside the try, so it runs only when no BizViolation is thrown.
            endHibernate();
        } catch (BizViolation bv) {
            failOnException("Failed to create railcar visit position", bv);
        }
        startHibernateAtYard1111();
        rcv = RailcarVisit.hydrate(rcarVGkey);
        XprCar carAccessor = new XprCar(rcv);
        // Both in train and out train equal TV_ID because the visit was created THROUGH.
        assertEquals(TV_ID, carAccessor.getCarInTrain());
        assertEquals(TV_ID, carAccessor.getCarOutTrain());
        assertEquals(TRACK, carAccessor.getCarTrack());
        assertEquals(SPOT, carAccessor.getCarSlot());
        assertEquals(ORIGIN, carAccessor.getCarOrigin());
        assertEquals(DEST, carAccessor.getCarDestination());
        assertEquals(getRoutingPoint4().getPointId(), carAccessor.getCarDischarge());
        assertFalse(carAccessor.getCarDelivered());
        assertEquals(LONG1, carAccessor.getCarOrderInBound());
        assertEquals(LONG1, carAccessor.getCarOrderOutBound());
        assertEquals(LONG1, carAccessor.getCarTrackXCoord());
        // Setting inspection status OK earlier is expected to make this true.
        assertTrue(carAccessor.getCarIsInspected());
        assertTrue(carAccessor.getCarDirectionFlipped());
        assertTrue("FLEX01".equals(carAccessor.getCarUser1()));
        assertTrue("FLEX02".equals(carAccessor.getCarUser2()));
        assertTrue("FLEX03".equals(carAccessor.getCarUser3()));
        assertTrue("FLEX04".equals(carAccessor.getCarInTrainCusName1()));
        assertTrue("FLEX05".equals(carAccessor.getCarInTrainCusName2()));
        assertTrue("FLEX06".equals(carAccessor.getCarOutTrainCusName1()));
        assertTrue("FLEX07".equals(carAccessor.getCarOutTrainCusName2()));
        endHibernate();
    }

    public void testRcarDetailsAttributes() {
        final String RCAR_ID = "CR08101001";
        final String TV_ID = "IB08101001";
        final String RCAR_TYPE_ID = "RT081003";
        final Double RCAR_TYPE_LEN = 256.0;
        final Double RCAR_TYPE_FLOOR_HEIGHT = 20.0;
        final Long RCAR_TYPE_TIERS = 1L;
        final Double RCAR_TYPE_TARE = 2000.0;
        final Long RCAR_TYPE_20s_PER_PLF = 2L;

        startHibernateAtYard1111();
        purgeRailcarVisits(RCAR_ID);
        // The platform checks at the end expect allow-lower values of true, true and false, the
        // same order as the three flags passed here.
        RailcarType rcarType = RailcarType.createFlatCarType(RCAR_TYPE_ID, RCAR_TYPE_20s_PER_PLF, Boolean.TRUE, Boolean.TRUE, Boolean.FALSE);
        RailcarDetails rcarDetails = rcarType.getRcartypRailcarDetails();
        rcarDetails.setRcdLengthCm(RCAR_TYPE_LEN);
        rcarDetails.setRcdMaxTiersPerPlatform(RCAR_TYPE_TIERS);
        rcarDetails.setRcdIsHighSide(Boolean.TRUE);
        rcarDetails.setRcdFloorHeightCm(RCAR_TYPE_FLOOR_HEIGHT);
        rcarDetails.setRcdTareWeightKg(RCAR_TYPE_TARE);
        // The type key is read before endHibernate and later passed to findOrCreateRailcar, so the
        // new railcar gets this type.
        Serializable rcarTypeGkey = rcarType.getRcartypGkey();
        endHibernate();
        purgeRailcar(RCAR_ID);
        purgeTrainVisit(TV_ID);
        Long tvGkey = createInboundTrainVisit(TV_ID);
        assertNotNull(tvGkey);
        // Builds the railcar on the type just created, so the details set above feed the accessor.
        Long rcarGkey = findOrCreateRailcar(RCAR_ID, rcarTypeGkey);
        assertNotNull(rcarGkey);
        Long rcarVGkey = addRailcarToTv(tvGkey, rcarGkey);
        assertNotNull(rcarVGkey);
        startHibernateAtYard1111();
        RailcarVisit rcv = RailcarVisit.hydrate(rcarVGkey);
        XprCar carAccessor = new XprCar(rcv);
        Long carLength = carAccessor.getCarFullLength();
        assertNotNull(carLength);
        // The accessor returns a Long. 256.0 has no fractional part, so converting it back to
        // Double compares equal.
        assertEquals(RCAR_TYPE_LEN, Double.valueOf(carLength));
        Long tiers = carAccessor.getCarTiersHigh();
        assertNotNull(tiers);
        assertEquals(RCAR_TYPE_TIERS, tiers);
        // The expected code comes from XprCar's own COFC mapping, not a literal number.
        int expectedFlatCarType = XprCar.getSPARCSFlatCarType(FlatCarTypeEnum.COFC);
        Long actualFlatCarType = carAccessor.getCarFlatCarType();
        assertNotNull(actualFlatCarType);
        // Compared as int values, since the helper returns int and the accessor returns Long.
        assertTrue(expectedFlatCarType == actualFlatCarType.intValue());
        assertTrue(carAccessor.getCarIsHighSided());
        Long floorHeight = carAccessor.getCarFloorHeight();
        assertNotNull(floorHeight);
        assertEquals(RCAR_TYPE_FLOOR_HEIGHT.longValue(), floorHeight.longValue());
        Long tare = carAccessor.getCarTareWeight();
        assertNotNull(tare);
        assertEquals(RCAR_TYPE_TARE.longValue(), tare.longValue());
        Long numPlfs = carAccessor.getCarNumPlatforms();
        assertNotNull(numPlfs);
        // Expects one platform for this type.
        assertEquals(1L, numPlfs.longValue());
        Long plf20s = carAccessor.getCarNum20sPerPlatform();
        assertNotNull(plf20s);
        assertEquals(RCAR_TYPE_20s_PER_PLF, plf20s);
        endHibernate();
        // Runs after endHibernate, outside the session the other reads used.
        Collection<XpeCarPlatformInfo> platformInfoCollection = carAccessor.getCarPlatformInfo();
        assertNotNull(platformInfoCollection);
        assertEquals(1, platformInfoCollection.size());
        for (XpeCarPlatformInfo plfInfo : platformInfoCollection) {
            // The only platform is expected to carry the character label '1'.
            assertTrue('1' == plfInfo.getCarplatforminfoPlatformLabel());
            assertTrue(plfInfo.getCarplatforminfoAllowLower20());
            assertTrue(plfInfo.getCarplatforminfoAllowLower40());
            assertFalse(plfInfo.getCarplatforminfoAllowLower45());
        }
    }
}
