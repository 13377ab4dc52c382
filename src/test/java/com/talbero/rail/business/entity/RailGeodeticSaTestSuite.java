/*
 * Integration test that spots one railcar on rail track 3 at meter mark 2000 and asks the rail
 * manager for railcar platform slot names that intersect circles of radius 90 centred at several
 * points along the track. The test method first purges leftovers and rebuilds the track plan. It
 * then creates the railcar visit through create2Plf1TierRailcarPosition, overrides its yard
 * position and gives the track bin a straight centerline. Finally it runs
 * doTestRailSlotIntersectingLatLongCircle once for each centre. Each step runs in its own
 * Hibernate session, bracketed by startHibernateAtYard and endHibernate, so entities pass between
 * sessions only as gkeys and are re-hydrated.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.IArgoYardTestUtils;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.rest.beans.Railcars;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.SpottingStatusEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.util.JTSUtils;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class RailGeodeticSaTestSuite extends RailcarVisitBaseTestCase {

	/**
	 * Railcar type id passed to findOrCreate2Plf1TierRailcarType; the railcar, train visit and
	 * track plan ids below are purged both before and after the test.
	 */
	private static final String RCAR_TYPE_ID = "GEO";
	private static final String RCAR_ID = "GEORC1";
	private static final String TV_ID = "GEOTRAIN";
	private static final String TRACK_PLAN_NAME = "GTP";
	/**
	 * Used for the ops position id and for the slot query, while the spotting call in
	 * create2Plf1TierRailcarPosition passes the literal "3", so the two must stay equal.
	 */
	private static final String RAIL_TRACK_NAME = "3";

	public RailGeodeticSaTestSuite(String inS) {
		super(inS);
	}
	
	/**
	 * Creates a track plan.
	 * Locates a RC on Rail Track 3 at meter mark 2000.
	 * Requests rail slots intersecting a lat/long circle of radius 90  
	 * for several centers and checks that a result is returned.
	 */
	public void testGetRailcarPlatformSlotNamesForIntersectingCircle() {

		startHibernateAtYard();
		// Railcar visits are purged first, inside a session, before the train visit and railcar
		// they were created from.
		purgeRailcarVisits(RCAR_ID);
		endHibernate();

		purgeTrainVisit(TV_ID);
		purgeRailcar(RCAR_ID);

		IArgoYardTestUtils yardTestUtils = (IArgoYardTestUtils) Roastery.getBean("argoYardTestUtils");

		startHibernateAtYard();
		// Drops any track plan already stored under this name in the yard bin model, so
		// createTrackPlan starts from nothing.
		yardTestUtils.purgeExistingTrackPlan(ContextHelper.getThreadYard().getYrdBinModel(), TRACK_PLAN_NAME);
		yardTestUtils.createTrackPlan(TRACK_PLAN_NAME);
		endHibernate();

		// Create TWO 1-Tier slots in the RC Type
		create2Plf1TierRailcarPosition();
		
		startHibernateAtYard();
		// Only the gkey outlives this session; the next session re-hydrates the visit from it.
		TrainVisitDetails tvdtls = TrainVisitDetails.findOrCreateTestVisit(TV_ID, TrainDirectionEnum.INBOUND);
		Serializable tvdtlsGkey = tvdtls.getCvdGkey();
		endHibernate();

		Serializable railcarVisitGkey = null;

		startHibernateAtYard();
		
		TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvdtlsGkey);
		// Sequence 1 picks the first inbound railcar visit of the train, which is the single visit
		// made by create2Plf1TierRailcarPosition.
		RailcarVisit rcv1 = RailcarVisit.findInboundRailcarVisitBySequence(1L,tvd);
		assertNotNull(rcv1);
		railcarVisitGkey = rcv1.getRcarvGkey();
		// The position id evaluates to "3-1-1--2000". It is anchored at (2000,0) and given x coord
		// 2000, so the railcar sits 2000 units along the centerline defined below.
		LocPosition railcarPosition = LocPosition.createYardRailTrackPosition(rcv1,RC_POSITION_OPS_POS_ID,true);
		Point anchorPoint = new GeometryFactory().createPoint(new Coordinate(2000,0));
		railcarPosition.setPosAnchor(anchorPoint);
		rcv1.updateRcarvPosition(railcarPosition);
		rcv1.setRcarvRailTrackXCoord(2000L);
		rcv1.setRcarvSpottingStatus(SpottingStatusEnum.MARK);
		endHibernate();
		
		// Create "Track 3" and set as CENTERLINE of RAIL TRACK BIN
		Coordinate c0 = new Coordinate(0, 0);
		// Straight centerline from (0,0) to (10000,0). Along it, distance equals x, so every
		// circle centre used below lies on the track.
		Coordinate c1 = new Coordinate(10000, 0);
		Coordinate coordinates[] = {c0, c1};
		Geometry railTrackCenterLine = new GeometryFactory().createLineString(coordinates);

		startHibernateAtYard();
		RailcarVisit railcarVisit = RailcarVisit.hydrate(railcarVisitGkey);
		LocPosition locPosition = railcarVisit.getRcarvPosition();
		AbstractBin railTrackBin = locPosition.getPosBin();
		assertNotNull(railTrackBin);
		// Stores the centerline on the bin that holds the railcar's position, which is found
		// through the visit re-hydrated by its gkey.
		railTrackBin.setFieldValue(BinField.ABN_CENTERLINE,railTrackCenterLine);
		endHibernate();

		// Each circle spans 180 along the track; the one centred at 1500 covers x from 1410 to
		// 1590.
		Double radius = 90.0;
		
		startHibernateAtYard();

		// This should contain RC1 Platform #1
		Point yardXyzPoint = new GeometryFactory().createPoint(new Coordinate(1500,0));
		doTestRailSlotIntersectingLatLongCircle(new String[]{RC_PLATFORM_1_SLOT_1,RC_PLATFORM_1_SLOT_2},railTrackCenterLine,yardXyzPoint,radius);
		// This should NOT include RC1 Platform #1 Slot #2
		yardXyzPoint = new GeometryFactory().createPoint(new Coordinate(1100,0));
		doTestRailSlotIntersectingLatLongCircle(new String[]{RC_PLATFORM_1_SLOT_1},railTrackCenterLine,yardXyzPoint,radius); 
		// This should NOT include RC1 Platform #1 Slot #1
		yardXyzPoint = new GeometryFactory().createPoint(new Coordinate(1700,0));
		doTestRailSlotIntersectingLatLongCircle(new String[] {RC_PLATFORM_1_SLOT_2},railTrackCenterLine,yardXyzPoint,radius); 

		// This should NOT include RC1 Platform #2 Slot #2
		yardXyzPoint = new GeometryFactory().createPoint(new Coordinate(2250,0));
		doTestRailSlotIntersectingLatLongCircle(new String[] {RC_PLATFORM_2_SLOT_1},railTrackCenterLine,yardXyzPoint,radius); 

		// This should include only RC1 Platform #2 Slot #2
		yardXyzPoint = new GeometryFactory().createPoint(new Coordinate(2800,0));
		doTestRailSlotIntersectingLatLongCircle(new String[] {RC_PLATFORM_2_SLOT_2},railTrackCenterLine,yardXyzPoint,radius); 
		
		endHibernate();

		// Cleanup follows the same order as the start: visits first, then the train visit and
		// railcar, then the track plan.
		startHibernateAtYard();
		purgeRailcarVisits(RCAR_ID);
		endHibernate();
		purgeTrainVisit(TV_ID);
		purgeRailcar(RCAR_ID);
		startHibernateAtYard();
		yardTestUtils.purgeExistingTrackPlan(ContextHelper.getThreadYard().getYrdBinModel(), TRACK_PLAN_NAME);
		endHibernate();
	}

	/**
	 * Builds a circle of the given radius around the centre and asks the rail manager for the
	 * platform slot names it intersects on track 3, also passing the radius and centerline. A
	 * message collector is created before the call, and the check is that a Railcars result comes
	 * back.
	 */
	private void doTestRailSlotIntersectingLatLongCircle(String[] inExpectedPosition, Geometry inRailTrackCenterLine, Point inCenter, Double inRadius) {

		startHibernateAtYard();
		Geometry circle = JTSUtils.createCircle(inCenter, inRadius);
		MessageCollectorFactory.createMessageCollector();

		Railcars railBinsList = getArgoRailManager().getRailcarPlatformSlotNamesForIntersectingCircle(RAIL_TRACK_NAME, circle, inRadius, inRailTrackCenterLine);
		assertNotNull(railBinsList);
		
		endHibernate();
	}
	
	/**
	 * Creates the railcar, its active visit on the inbound train and its spot at meter mark 2000
	 * of track 3, platform 1, in a yard 1111 session. The type and the train visit are created
	 * first and handed over as gkeys. Any exception, including a BizViolation from
	 * locateByMeterMark, fails the test through failOnException.
	 */
	private void create2Plf1TierRailcarPosition() {
		
		Serializable rcarTypeGkey = findOrCreate2Plf1TierRailcarType(RCAR_TYPE_ID);
		Serializable tvGkey = createInboundTrainVisit(TV_ID);
		Serializable rcvGkey = null;
		RailcarVisit rcarVisit = null;
		
		try {
			RailManager rm = (RailManager)Roastery.getBean("railManager");
			
			startHibernateAtYard1111();
			
			Facility	fcy111 = getFcy111();

			TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);

			RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
				
			Railcar rcar = Railcar.findOrCreateRailcar(RCAR_ID,rcarType,getTestRailRoad());
			RailcarDetails rcarDetails = rcar.getRcarRailcarDetails();
			// A railcar found without details gets a new details object, so the length can be set.
			if (rcarDetails == null) {
				rcarDetails = new RailcarDetails();
			}
			rcarDetails.setRcdLengthCm(2000.0);
			rcar.setRcarRailcarDetails(rcarDetails);
				
			// Passes the train visit, the railcar and the facility's routing point; the remaining
			// arguments are null.
			rcarVisit = rm.findOrCreateActiveRailcarVisit(
				tvd,
				null,
				rcar,
				fcy111.getFcyRoutingPoint(),
				null,
				null,
				null);
			rcvGkey = rcarVisit.getRcarvGkey();
			assertNotNull(rcvGkey);
			
			endHibernate();

			// Spotting runs in a fresh session after the visit's session has ended, using only its
			// gkey.
			startHibernateAtYard1111();
	
			try {
				rm.locateByMeterMark(rcvGkey,"3",PLATFORM_1,METER_MARK);
			} catch (BizViolation inBizViolation) {
				failOnException("Railcar spotting locateByMeterMark failed ",inBizViolation);
			}
			
			endHibernate();
		}
		catch (Exception e) {
			failOnException("Exception in create2Plf1TierRailcarPosition: ",e);
		}
		assertNotNull(rcvGkey);

	}
	
	/**
	 * Looked up by bean name on every call rather than cached.
	 */
	private static ArgoRailManager getArgoRailManager() {
		return (ArgoRailManager) Roastery.getBean("argoRailManager");
	}

	private static final Integer METER_MARK = 2000;
 	private static final String RC_POSITION_OPS_POS_ID = RAIL_TRACK_NAME + "-1-1--" + METER_MARK;  // Rail Track 3 Meter Mark
 	/**
 	 * Slot names are the railcar id followed by a platform and slot suffix, e.g. "GEORC1.1B1" for
 	 * platform 1, slot 1.
 	 */
 	private static final String RC_PLATFORM_1_SLOT_1 = RCAR_ID + ".1B1";
 	private static final double RC_PLATFORM_1_SLOT_1_XCRD = 1158.33;
 	private static final double RC_PLATFORM_1_SLOT_1_YCRD = 0.0;
 	private static final String RC_PLATFORM_1_SLOT_2 = RCAR_ID + ".1B2";
 	private static final double RC_PLATFORM_1_SLOT_2_XCRD = 1768.33;
 	private static final double RC_PLATFORM_1_SLOT_2_YCRD = 0.0;
 	private static final String RC_PLATFORM_2_SLOT_1 = RCAR_ID + ".2B1";
 	private static final double RC_PLATFORM_2_SLOT_1_XCRD = 2231.66;
 	private static final double RC_PLATFORM_2_SLOT_1_YCRD = 0.0;
 	private static final String RC_PLATFORM_2_SLOT_2 = RCAR_ID + ".2B2";
 	private static final double RC_PLATFORM_2_SLOT_2_XCRD = 2841.66;
 	private static final double RC_PLATFORM_2_SLOT_2_YCRD = 0.0;
 	private static final Integer PLATFORM_1 = 1;
	private static final Logger LOGGER = Logger.getLogger(RailGeodeticSaTestSuite.class);
}
