package com.talbero.rail.business.entity;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.util.BizViolation;
import com.talbero.rail.business.atoms.InspectionStatusEnum;
import com.talbero.rail.business.schedule.XpwCar;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 *
 *
 * Test suite for rail car related standalone tests.
 *
 *
 */


public class XpwCarSaTestSuite extends BaseFullRailTestCase {


	public XpwCarSaTestSuite(String inS) {
		super(inS);
	}
	
	
	public static Test suite() {
		return new TestSuite(XpwCarSaTestSuite.class);
	}
	
	/**
	 * Test XPS change to railcar visit track/slot - are reflected on the railcar visit audit.
	 * for this test we don't care much about the "correctness" of the location (beyond the initial assignment of the
	 * yard). This is a stand alone test (not for multiple yards or subloc)
	 */
	public void testRcarVisitPositionUpdateFromXps() {
		// Each test uses its own railcar and train visit ids, so the tests don't share rows and
		// can run in any order.
		final String RCAR_ID = "CR08101011";
		final String TV_ID = "IB08101011";
		final String TRACK = "1N";
		final String SPOT = "1";
        final String TRACK_AND_SPOT = "1N-1";

		// Purge existing traces of our entities
		startHibernateAtYard1111();
		// The railcar visits are purged inside a session and before the railcar and train visit
		// they belong to; the other purges run outside any session.
		purgeRailcarVisits(RCAR_ID);
		endHibernate();

		purgeRailcar(RCAR_ID);
		purgeTrainVisit(TV_ID);
		

		// Everything is rebuilt after the purge, so each run starts with a fresh inbound visit
		// that holds one railcar visit.
		Long tvGkey = createInboundTrainVisit(TV_ID);
		
		assertNotNull(tvGkey);
		Long rcarGkey = findOrCreateRailcar(RCAR_ID);
		assertNotNull(rcarGkey);
		Long rcarVGkey = addRailcarToTv(tvGkey, rcarGkey);
		assertNotNull(rcarVGkey);


		// Now apply the update via Xps mechanism - using the XpwCar mediator to use its operational context
		startHibernateAtYard1111();
		// The visit is loaded again by gkey in a new session, because the entity from the setup
		// session is not used across sessions.
		RailcarVisit rcarVisit = RailcarVisit.hydrate(rcarVGkey);

		XpwCar carWriter = new XpwCar(getYrd1111(), rcarVisit);
		carWriter.setCarTrack(TRACK);
		carWriter.setCarSlot(SPOT);

		// finishUpdate is called before endHibernate, so the XPS values are applied inside this
		// session. The check below reads them back in a separate session.
		carWriter.finishUpdate();
		endHibernate();
		
		// Verify the update on the railcar-visit audit using hibernate calls
		try {
			startHibernateAtYard1111();
			RailcarVisit rcarVisit1 = RailcarVisit.hydrate(rcarVGkey);
		    // The expected position joins TRACK and SPOT with a hyphen: track "1N" and slot "1"
		    // are expected to come back as yard position "1N-1".
		    LocPosition pos = LocPosition.createYardPosition(
		        getYrd1111(), TRACK_AND_SPOT, null, EquipBasicLengthEnum.BASIC20, Boolean.FALSE);

			// isSamePosition compares positions, not object identity, because pos is built fresh
			// here.
			assertTrue(pos.isSamePosition(rcarVisit1.getRcarvPosition()));

			
			endHibernate();
		}catch (BizViolation bv) {
			failOnException("Exception while verifying a RailcarVisit LocPosition Update...", bv);
		} 
	}

	/**
	 * Test XPS non amu validated field updates (origin, destination, ins status, damage, dir flip).
	 * for this test we don't care much about the "correctness" of the location (beyond the initial assignment of the
	 * yard). This is a stand alone test (not for multiple yards or subloc)
	 */
	public void testRcarVisitNonValidatedFieldUpdateFromXps() {
		final String RCAR_ID = "CR08101013";
		final String TV_ID = "IB08101013";
		final String ORIGIN = "NYC";
		final String DEST = "SFO";

		// Purge existing traces of our entities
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

		// Verify base values
		startHibernateAtYard1111();
		RailcarVisit rcarVisit = RailcarVisit.hydrate(rcarVGkey);
		assertNull(rcarVisit.getRcarvOrigin());
		assertNull(rcarVisit.getRcarvDestination());
		// Baseline values are asserted first, so the later asserts show that the XPS update
		// changed them.
		assertFalse(InspectionStatusEnum.OK.equals(rcarVisit.getRcarvInspectionStatus()));
		RailcarState state = rcarVisit.getRcarvRailcarState();
		assertNotNull(state);
		assertFalse(state.getRcarsttIsDamaged());
		// The direction flag starts as null, not false, and after the update it is expected to be
		// true.
		assertNull(rcarVisit.getRcarvIsDirFlipped());

		endHibernate();



		// Apply the non validated set of updates via Xps mechanism - using the XpwCar mediator to use its operational context
		startHibernateAtYard1111();
		RailcarVisit rcarVisit1 = RailcarVisit.hydrate(rcarVGkey);

		XpwCar carWriter = new XpwCar(getYrd1111(), rcarVisit1);
		carWriter.setCarOrigin(ORIGIN);
		carWriter.setCarDestination(DEST);
		// An inspected value of TRUE is expected to show up as InspectionStatusEnum.OK on the
		// visit.
		carWriter.setCarIsInspected(Boolean.TRUE);
		carWriter.setCarIsDamaged(Boolean.TRUE);
		carWriter.setCarDirectionFlipped(Boolean.TRUE);



		carWriter.finishUpdate();
		endHibernate();

		// Verify updated values
		startHibernateAtYard1111();
		RailcarVisit rcarVisit2 = RailcarVisit.hydrate(rcarVGkey);
		assertEquals(ORIGIN, rcarVisit2.getRcarvOrigin());
		assertEquals(DEST, rcarVisit2.getRcarvDestination());
		assertTrue(InspectionStatusEnum.OK.equals(rcarVisit2.getRcarvInspectionStatus()));
		RailcarState state1 = rcarVisit2.getRcarvRailcarState();
		assertNotNull(state1);
		assertTrue(state1.getRcarsttIsDamaged());
		assertTrue(rcarVisit2.getRcarvIsDirFlipped());
		endHibernate();
	}

	/**
	 * Test updates of the outbound train on an outbound railcar (using xps)
	 * for this test we don't care much about the "correctness" of the location (beyond the initial assignment of the
	 * yard). This is a stand alone test (not for multiple yards or subloc)
	 */
	public void testRcarVisitObTrainUpdateFromXps() {
		final String RCAR_ID = "CR08111011";
		final String TV_ID = "IB08111011";
		final Long OB_ORDER = 1L;
		// No train visit is created with this id. An update naming it must leave both the outbound
		// train and the sequence unset, even though the order value is valid.
		final String UNKNOWN = "UNKNOWN1011";
		final String OB_TV_ID = "OB08111011";


		// Purge existing traces of our entities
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

		createOutboundTrainVisit(OB_TV_ID);

		// Check that no outbound info is currently registered on the railcar-visit
		startHibernateAtYard1111();
		RailcarVisit rcarVisit = RailcarVisit.hydrate(rcarVGkey);
		assertNull(rcarVisit.getRcarvOutSeq());
		assertNull(rcarVisit.getRcarvTrainVisitOutbound());
		endHibernate();



		// Apply xps outbound train info, with an unknown ob train (using order) thru the XpwCar mediator to use its operational context
		startHibernateAtYard1111();
		RailcarVisit rcarVisit1 = RailcarVisit.hydrate(rcarVGkey);
		XpwCar carWriter = new XpwCar(getYrd1111(), rcarVisit1);
		carWriter.setCarOrderOutBound(OB_ORDER);
		carWriter.setCarOutTrain(UNKNOWN);

		carWriter.finishUpdate();
		endHibernate();

		// Verify that no outbound info was set
		startHibernateAtYard1111();
		RailcarVisit rcarVisit2 = RailcarVisit.hydrate(rcarVGkey);
		assertNull(rcarVisit2.getRcarvTrainVisitOutbound());
		assertNull(rcarVisit2.getRcarvOutSeq());
		endHibernate();




		// Apply xps outbound train info, with a known ob train (using order) thru the XpwCar mediator to use its operational context
		startHibernateAtYard1111();
		// This repeats the update with the same order but a train that exists, so only the train
		// id differs from the rejected attempt.
		RailcarVisit rcarVisit3 = RailcarVisit.hydrate(rcarVGkey);
		XpwCar carWriter1 = new XpwCar(getYrd1111(), rcarVisit3);
		carWriter1.setCarOrderOutBound(OB_ORDER);
		carWriter1.setCarOutTrain(OB_TV_ID);

		carWriter1.finishUpdate();
		endHibernate();

		// Verify outbound info
		startHibernateAtYard1111();
		RailcarVisit rcarVisit4 = RailcarVisit.hydrate(rcarVGkey);
		TrainVisitDetails obTv = rcarVisit4.getRcarvTrainVisitOutbound();
		assertNotNull(obTv);
		assertEquals(OB_TV_ID, obTv.getRvdtlsId());
		Long obSeq = rcarVisit4.getRcarvOutSeq();
		assertNotNull(obSeq);
		// The values are compared with longValue because == on two Long objects compares
		// references.
		assertTrue(OB_ORDER.longValue() == obSeq.longValue());
		endHibernate();

	}


	
	/**
	 * Test updates of the unloading hub of the railcar 
	 * for this test we don't care much about the "correctness" of the location (beyond the initial assignment of the
	 * yard). This is a stand alone test (not for multiple yards or subloc)
	 */
	public void testRailcarVisitDischargeHubUpdate() {
		final String RCAR_ID           = "CR08111015";
		final String TV_ID             = "IB08111015";
		final String UNKNOWN           = "UNKNOWN1015";
		final String OB_TV_ID          = "OUT08111015";

		// Purge existing traces of our entities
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

		createOutboundTrainVisit(OB_TV_ID);

		// Check that the discharge hub is not yet routing point 4 and remember the current one
		startHibernateAtYard1111();
		RailcarVisit rcarVisit = RailcarVisit.hydrate(rcarVGkey);

		// The discharge point must differ from routing point 4 at the start, or the last assert
		// would pass without any update.
		assertFalse(getRoutingPoint4().equals(rcarVisit.getRcarvDischargePoint()));

		// Only the gkey is kept across sessions, and the later check compares it with the point
		// reloaded in a new session.
		Serializable rpGkey = rcarVisit.getRcarvDischargePoint().getPointGkey();
		endHibernate();
		
		// Apply xps unloading hub info, with an unknown routpoint thru the XpwCar mediator to use its operational context
		startHibernateAtYard1111();
		RailcarVisit rcarVisit1 = RailcarVisit.hydrate(rcarVGkey);

		XpwCar carWriter = new XpwCar(getYrd1111(), rcarVisit1);
		// The outbound train and order are sent together with the discharge value, in both the
		// unknown and the known case.
		carWriter.setCarOutTrain(OB_TV_ID);
		carWriter.setCarOrderOutBound(1L);
		carWriter.setCarDischarge(UNKNOWN);

		carWriter.finishUpdate();
		endHibernate();

		// Verify that discharge hub was not set
		startHibernateAtYard1111();
		RailcarVisit rcarVisit2 = RailcarVisit.hydrate(rcarVGkey);

		RoutingPoint rp = rcarVisit2.getRcarvDischargePoint();
		assertNotNull(rp);
		// An unknown discharge id must leave the point that was recorded before the update.
		assertEquals(rpGkey, rp.getPointGkey());
		endHibernate();

		// Apply xps unloading hub info, with a routpoint from master database
		startHibernateAtYard1111();
		RailcarVisit rcarVisit3 = RailcarVisit.hydrate(rcarVGkey);

		XpwCar carWriter1 = new XpwCar(getYrd1111(), rcarVisit3);
		carWriter1.setCarOutTrain(OB_TV_ID);
		carWriter1.setCarOrderOutBound(1L);
		// The discharge is sent by the point's id, not its gkey, and the point is expected back as
		// routing point 4.
		carWriter1.setCarDischarge(getRoutingPoint4().getPointId());

		carWriter1.finishUpdate();
		endHibernate();

		// Verify that discharge hub was set
		startHibernateAtYard1111();
		RailcarVisit rcarVisit4 = RailcarVisit.hydrate(rcarVGkey);

		RoutingPoint rp1 = rcarVisit4.getRcarvDischargePoint();
		assertNotNull(rp1);
		assertEquals(rp1, getRoutingPoint4());
		endHibernate();

	}
	
}
