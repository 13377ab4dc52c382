/*
 * Checks how the railcar visits of a train are found by sequence, and how their segment ids change
 * when a car is flagged as disconnected at its low end, removed from its train, or added to
 * another train. Each test builds its train visit and railcars through base-class helpers or the
 * rail manager, and some give the cars track slots through the rail biz facade. Results are then
 * read back in later Hibernate sessions, each opened with startHibernateAtYard and closed with
 * endHibernate, so that changes made in one session are seen as persisted data in the next. Tests
 * with fixed train and railcar ids purge units, railcar visits and train visits before and after
 * they run, and removals go through the ralAdvancedRemoveRailcars biz request run by CrudDelegate.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.portal.IRailBizFacade;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * A JUnit 3 style suite. Setup and check helpers such as
 * createAndAddEmptyRailcarsForOutboundTrain, purgeRailcarVisits, createUfvOnRailcar and
 * assertInboundSegmentId come from RailcarVisitBaseTestCase.
 */
public class RailcarVisitSegmentBreakerSaTestSuite extends RailcarVisitBaseTestCase {

	/**
	 * The test method name is passed on to the base class, because TestSuite builds one instance
	 * per test method by calling this constructor.
	 */
	public RailcarVisitSegmentBreakerSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * TestSuite finds the tests of this class by reflection, and in JUnit 3 it picks the public
	 * no-argument void methods whose names start with "test".
	 */
	public static Test suite() {
		return new TestSuite(RailcarVisitSegmentBreakerSaTestSuite.class);
	}

	/**
	 * Builds a five-car outbound train with unique ids. For the visit at outbound sequence 5 it
	 * expects findLastOutboundRailcarVisitBySequence to return that same visit, and for the visit
	 * at sequence 4 it expects findPenultimateOutboundRailcarVisitBySequence to return it. Visits
	 * at any other sequence are skipped in the loop.
	 */
	public void testFindPenultimateOutboundRailcarVisit() {
		// Ids built by getUniqueId differ from run to run, so this test needs none of the purge
		// steps that the fixed-id tests below run first and last.
		String[] railcarIds = {getUniqueId("RPCAR1", 4), getUniqueId("RPCAR2", 4), getUniqueId("RPCAR3", 4), getUniqueId("RPCAR4", 4), getUniqueId("RPCAR5", 4)};
		String TRAIN_ID = getUniqueId("PTRAIN", 4);
		LOGGER.error("TRAIN_ID " + TRAIN_ID);
		createAndAddEmptyRailcarsForOutboundTrain(TRAIN_ID, railcarIds);
		// The first session only finds or creates the train visit so that its gkey can be read.
		// The railcar fetched from it is not used later.
		startHibernateAtYard();
		TrainVisitDetails tvdtls = TrainVisitDetails.findOrCreateTestVisit(TRAIN_ID, TrainDirectionEnum.OUTBOUND);
		RailcarVisit rc = (RailcarVisit) tvdtls.getRvdtlsOutboundRailcarVisits().iterator().next();		
		endHibernate();

		// A new session makes the finders below read the visits as persisted, not as objects
		// cached in the session that created them.
		startHibernateAtYard();
		// The train visit is loaded again by gkey so that it belongs to the current session. The
		// instance from the closed session is only used for its key.
		tvdtls = TrainVisitDetails.hydrate(tvdtls.getCvdGkey());
		LOGGER.error("Getting visits for " + tvdtls);
		Set<RailcarVisit> obRcvList = tvdtls.getRvdtlsOutboundRailcarVisits();

		for (RailcarVisit rcv : obRcvList) {
			// getRcarvOutSeq returns a Long, and equals(5L) boxes the literal to a Long, so the
			// check compares values. A plain int literal 5 would box to an Integer, and
			// Long.equals would then always return false.
			if (rcv.getRcarvOutSeq().equals(5L)) {
				RailcarVisit rcv5 = RailcarVisit.findLastOutboundRailcarVisitBySequence(tvdtls);
				assertEquals("Unexpected status for railcar with sequence "+ rcv.getRcarvOutSeq(), rcv, rcv5);
			} else if (rcv.getRcarvOutSeq().equals(4L)) {
				// In a five-car train the penultimate car by sequence is the one at sequence 4, so
				// the visit found here must be the loop's current visit.
				RailcarVisit rcv4 = RailcarVisit.findPenultimateOutboundRailcarVisitBySequence(tvdtls);
				assertEquals("Unexpected status for railcar with sequence "+ rcv.getRcarvOutSeq(), rcv, rcv4);
			}
		}
		
		
		endHibernate();
	}
	
	
	/**
	 * The inbound mirror of the test above: with five inbound cars, the visits at inbound sequence
	 * 5 and 4 must be the ones returned by the last and penultimate inbound finders.
	 */
	public void testFindPenultimateInboundRailcarVisit() {
		String[] railcarIds = {getUniqueId("PICAR1", 4), getUniqueId("PICAR2", 4), getUniqueId("PICAR3", 4), getUniqueId("PICAR4", 4), getUniqueId("PICAR5", 4)};
		String TRAIN_ID = getUniqueId("PIRAIN", 4);
		LOGGER.error("TRAIN_ID " + TRAIN_ID);
		
		createAndAddEmptyRailcarsForInboundTrain(TRAIN_ID, railcarIds);
		startHibernateAtYard();
		TrainVisitDetails tvdtls = TrainVisitDetails.findOrCreateTestVisit(TRAIN_ID, TrainDirectionEnum.INBOUND);
		RailcarVisit rc = (RailcarVisit) tvdtls.getRvdtlsInboundRailcarVisits().iterator().next();		
		endHibernate();

		startHibernateAtYard();
		tvdtls = TrainVisitDetails.hydrate(tvdtls.getCvdGkey());
		LOGGER.error("Getting visits for " + tvdtls);
		Set<RailcarVisit> rcvList = tvdtls.getRvdtlsInboundRailcarVisits();

		for (RailcarVisit rcv : rcvList) {
			// getRcarvInSeq is also compared against a Long literal, so equals matches by value.
			if (rcv.getRcarvInSeq().equals(5L)) {
				RailcarVisit rcv5 = RailcarVisit.findLastInboundRailcarVisitBySequence(tvdtls);
				assertEquals("Unexpected status for railcar with sequence "+ rcv.getRcarvInSeq(), rcv, rcv5);
			} else if (rcv.getRcarvInSeq().equals(4L)) {
				RailcarVisit rcv4 = RailcarVisit.findPenultimateInboundRailcarVisitBySequence(tvdtls);
				assertEquals("Unexpected status for railcar with sequence "+ rcv.getRcarvInSeq(), rcv, rcv4);
			}
		}
		
		
		endHibernate();
	}	

	/**
	 * Builds an inbound train of five railcars through the rail manager and gives them slots 1 to
	 * 5 on track TR2. In one transaction it flags the car at sequence 4 as disconnected at its low
	 * end. It then expects that flag to be stored, and expects the car at sequence 5 to carry the
	 * same segment id as car 4.
	 */
	public void testSegmentStatusOfLastInboundRailCar() {
		// The train id, container id and railcar ids are fixed, and the ten-car tests below use
		// the same values, so this test purges them first and again at the end.
		String FIRST_TRAIN_ID = "LOV_TR_IN_A8";

		String ibCtrId = "LOV0072808";
		String[] rcarIds = new String[5];
		for (int i = 0; i < 5; i++) {
			// The ids run from A8LCAR0 to A8LCAR4. The ten-car tests use the same prefix, so these
			// purges also clear the first five cars those tests may have left.
			rcarIds[i] = "A8LCAR" + i;
		}

		// Units and railcar visits are purged inside a session, while purgeTrainVisit is called
		// after the session has closed, both here and in the cleanup at the end.
		startHibernateAtYard();
		purgeUnitsByEqId(ibCtrId);
		for (int i = 0; i < 5; i++) {
			purgeRailcarVisits(rcarIds[i]);
		}
		endHibernate();

		purgeTrainVisit(FIRST_TRAIN_ID);

		// The returned Long gkey is the only handle on the train visit, and it is hydrated again
		// in each later session.
		Long tv1Gkey = createInboundTrainVisit(FIRST_TRAIN_ID);
		// Only the railcar type's key is kept, because the type entity is loaded again inside the
		// session below.
		Serializable rcarTypeGkey = findOrCreate2Plf1TierRailcarType("VOV");

		Serializable[] train1RcvGkeys = new Serializable[5];
		try {
			startHibernateAtYard();

			Facility fcy111 = getFcy111();
			TrainVisitDetails tvd1 = TrainVisitDetails.hydrate(tv1Gkey);
			RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);

			for (int i = 0; i < 5; i++) {
				// An existing railcar with this id is reused if one exists, and a new one is
				// created otherwise.
				Railcar rc = Railcar.findOrCreateRailcar(rcarIds[i], rcarType, getTestRailRoad());

				RailcarDetails rcarDetails1 = rc.getRcarRailcarDetails();
				// A railcar found or created here may have no details yet. In that case new
				// details are created, and every car ends up with a length of 2000 cm, which is 20
				// m.
				if (rcarDetails1 == null) {
					rcarDetails1 = new RailcarDetails();
				}
				rcarDetails1.setRcdLengthCm(2000D);
				rc.setRcarRailcarDetails(rcarDetails1);

				// The rail manager bean is fetched from Roastery, and the lookup is repeated on
				// each pass of the loop.
				RailManager rm = (RailManager) Roastery.getBean("railManager");
				// Each railcar gets an active visit on this train at the facility's routing point,
				// with nulls passed for the other arguments. The visit gkey is stored because the
				// facade calls below run after this session has closed.
				RailcarVisit rcarVisit1 = rm.findOrCreateActiveRailcarVisit(tvd1, null, rc, fcy111.getFcyRoutingPoint(), null, null, null);
				Serializable rcvGkey1 = rcarVisit1.getRcarvGkey();
				assertNotNull(rcvGkey1);
				train1RcvGkeys[i] = rcvGkey1;
			}

			endHibernate();

		} catch (Exception e) {
			// Any exception during setup fails the test through failOnException with this message,
			// so the steps below never run on partial data.
			failOnException("Exception in testSegmentStatusOfLastInboundRailCar: ", e);
		}

		// Let's assign all inbound railcars with an order
		for (int i = 0; i < 5; i++) {
			// Every car goes on track TR2, and slot i + 1 numbers them from 1. Car A8LCAR0 gets
			// slot "1" and A8LCAR4 gets slot "5". The lookups below then find the cars by inbound
			// sequence 1 to 5.
			String rcarTrack = "TR2";

			FieldChanges fieldChanges = new FieldChanges();
			// Both values are applied as String fields, so the slot number is turned into text
			// first.
			N4MobileUtil.applyField(fieldChanges, RailBizMetafield.RCARV_TRACK, rcarTrack, String.class);
			N4MobileUtil.applyField(fieldChanges, RailBizMetafield.RCARV_TRACK_SLOT, String.valueOf(i + 1), String.class);

			Map<String, FieldChanges> newAttribs = new HashMap<>();
			// The field changes are passed in a map under the key "CHANGED_RAIL_CAR_ATTRIBUTES",
			// together with the railcar visit's gkey.
			newAttribs.put("CHANGED_RAIL_CAR_ATTRIBUTES", fieldChanges);
			// A new message collector is made for each car, and the facade is fetched from the
			// portal application context.
			MessageCollector msgCollector = MessageCollectorFactory.createMessageCollector();
			IRailBizFacade _railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
			_railBizFacade.updateRailCarAtttributes(getTestUserContextAtYrd1111(), msgCollector, train1RcvGkeys[i], newAttribs);
		}

		// The callback runs in a transaction for yard 1111, and invoke returns a MessageCollector.
		// The flag set inside is persisted when that transaction commits.
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				TrainVisitDetails tvd = TrainVisitDetails.hydrate(tv1Gkey);
				// Car 1 is checked first as a precondition: it must exist and must not already be
				// flagged.
				RailcarVisit rcv1 = RailcarVisit.findInboundRailcarVisitBySequence(1L,tvd);
				Assert.assertNotNull(rcv1);
				Assert.assertFalse("Railcar is already disconnected at lower end.." + rcv1 , rcv1.getRcarvDisconnectedAtLow());
				
				RailcarVisit rcv4 = RailcarVisit.findInboundRailcarVisitBySequence(4L,tvd);
				Assert.assertNotNull(rcv4);
				// The flag is set through setFieldValue with the RailField key, not through the
				// typed setter used in the later tests.
				rcv4.setFieldValue(RailField.RCARV_DISCONNECTED_AT_LOW, Boolean.TRUE);
				
				// The visit at sequence 4 must also be the penultimate inbound visit of its own
				// train, as found from the visit's inbound train reference.
				Assert.assertEquals(rcv4, RailcarVisit.findPenultimateInboundRailcarVisitBySequence(rcv4.getRcarvTrainVisitInbound()));
			}
		});
		// The collector must report success, so any error recorded during the transaction fails
		// the test here.
		assertTrueResponseSuccess(mc);
		startHibernateAtYard();
		TrainVisitDetails tvd = TrainVisitDetails.hydrate(tv1Gkey);
		RailcarVisit rcv4 = RailcarVisit.findInboundRailcarVisitBySequence(4L,tvd);
		assertNotNull(rcv4);
		// This runs in a new session after the commit, so it reads the stored flag, not the
		// in-memory change.
		assertTrue("Railcar is not disconnected at lower end.." + rcv4 , rcv4.getRcarvDisconnectedAtLow());
		
		RailcarVisit rcv5 = RailcarVisit.findInboundRailcarVisitBySequence(5L,tvd);
		assertNotNull(rcv5);
		// Car 5 follows the break after car 4, and it must be in the same segment as car 4.
		assertEquals(rcv4.getRcarvSegmentId(), rcv5.getRcarvSegmentId());	
		endHibernate();
		
		// Cleanup purges the same fixed ids as the setup, so a later test starts from the same
		// state.
		startHibernateAtYard();
		purgeUnitsByEqId(ibCtrId);
		for (int i = 0; i < 5; i++) {
			purgeRailcarVisits(rcarIds[i]);
		}
		endHibernate();
		purgeTrainVisit(FIRST_TRAIN_ID);
	}
	
	
	
	/**
	 * The outbound form of the check above, using unique ids. It first expects all five cars to
	 * start in segment "1". It then flags the car at outbound sequence 4 in a transaction and
	 * expects car 5 to share car 4's segment id.
	 */
	public void donottestSegmentStatusOfLastOutboundRailCar() {
		String[] rcarIds = {getUniqueId("ROVCAR1", 4), getUniqueId("ROVCAR2", 4), getUniqueId("ROVCAR3", 4), getUniqueId("ROVCAR4", 4), getUniqueId("ROVCAR5", 4)};
		String TRAIN_ID = getUniqueId("VOTRAIN", 4);
		LOGGER.error("TRAIN_ID " + TRAIN_ID);
		createAndAddEmptyRailcarsForOutboundTrain(TRAIN_ID, rcarIds);
		startHibernateAtYard();
		for (String rcarId : rcarIds) {
			// Each car's active visit is found by facility and railcar id. getRcarvSegmentId
			// returns a String, and String.valueOf turns null into "null", so a missing id fails
			// the assertion and does not throw.
			RailcarVisit rcv = getRailMngr().findActiveRailcarVisit(ContextHelper.getThreadFacility(), rcarId);
			assertEquals("1", String.valueOf(rcv.getRcarvSegmentId()));
		}
		endHibernate();
		startHibernateAtYard();
		TrainVisitDetails tvdtls = TrainVisitDetails.findOrCreateTestVisit(TRAIN_ID, TrainDirectionEnum.OUTBOUND);
		// tvdGkey is never assigned again, so the anonymous callback below can capture it as an
		// effectively final local.
		Serializable tvdGkey = tvdtls.getCvdGkey();
		endHibernate();

		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				TrainVisitDetails cvd = TrainVisitDetails.hydrate(tvdGkey);
				RailcarVisit rcv1 = RailcarVisit.findOutboundRailcarVisitBySequence(1L,cvd);
				Assert.assertFalse("Railcar is already disconnected at lower end.." + rcv1 , rcv1.getRcarvDisconnectedAtLow());
				
				RailcarVisit rcv4 = RailcarVisit.findOutboundRailcarVisitBySequence(4L,cvd);
				Assert.assertNotNull(rcv4);
				// Here the penultimate check runs before the flag is set, while the inbound test
				// above sets the flag first.
				Assert.assertEquals(rcv4, RailcarVisit.findPenultimateOutboundRailcarVisitBySequence(rcv4.getRcarvTrainVisitOutbound()));
				rcv4.setFieldValue(RailField.RCARV_DISCONNECTED_AT_LOW, Boolean.TRUE);
			}
		});
		assertTrueResponseSuccess(mc);
		startHibernateAtYard();
		TrainVisitDetails cvd = TrainVisitDetails.hydrate(tvdGkey);
		RailcarVisit rcv4 = RailcarVisit.findOutboundRailcarVisitBySequence(4L,cvd);
		assertNotNull(rcv4);
		// This is read in a new session after the transaction committed, so the flag must have
		// been persisted.
		assertTrue("Railcarvisit is not disconnected " + rcv4, rcv4.getRcarvDisconnectedAtLow());
		
		RailcarVisit rcv5 = RailcarVisit.findOutboundRailcarVisitBySequence(5L,cvd);
		assertNotNull(rcv5);
		assertEquals(rcv4.getRcarvSegmentId(), rcv5.getRcarvSegmentId());
		endHibernate();
		
	}

	
	/**
	 * Five outbound cars, added by the base helper, must each start in segment "1" before any car
	 * is flagged.
	 */
	public void testInitialSegmentStatusOfOutboundRailCars() {
		String[] rcarIds = {getUniqueId("ROFCAR1", 4), getUniqueId("ROFCAR2", 4), getUniqueId("ROFCAR3", 4), getUniqueId("ROFCAR4", 4), getUniqueId("ROFCAR5", 4)};
		String TRAIN_ID = getUniqueId("FOTRAIN", 4);
		LOGGER.error("TRAIN_ID " + TRAIN_ID);
		createAndAddEmptyRailcarsForOutboundTrain(TRAIN_ID, rcarIds);	
		startHibernateAtYard();
		for (String rcarId : rcarIds) {
			RailcarVisit rcv = getRailMngr().findActiveRailcarVisit(ContextHelper.getThreadFacility(), rcarId);
			assertEquals("1", String.valueOf(rcv.getRcarvSegmentId()));
		}
		endHibernate();
	}
	
	/**
	 * Same check for an inbound train. It uses the same prefixes as the outbound test, and the
	 * unique ids keep the two tests' cars apart.
	 */
	public void testInitialSegmentStatusOfInboundRailCars() {
		String[] rcarIds = {getUniqueId("ROFCAR1", 4), getUniqueId("ROFCAR2", 4), getUniqueId("ROFCAR3", 4), getUniqueId("ROFCAR4", 4), getUniqueId("ROFCAR5", 4)};
		String TRAIN_ID = getUniqueId("FOTRAIN", 4);
		LOGGER.error("TRAIN_ID " + TRAIN_ID);
		createAndAddEmptyRailcarsForInboundTrain(TRAIN_ID, rcarIds);
				
		startHibernateAtYard();
		for (String rcarId : rcarIds) {
			RailcarVisit rcv = getRailMngr().findActiveRailcarVisit(ContextHelper.getThreadFacility(), rcarId);
			assertEquals("1", String.valueOf(rcv.getRcarvSegmentId()));
		}
		endHibernate();
	}
	
	
	/**
	 * Builds ten inbound cars with slots 1 to 10 and flags the car at sequence 5, so cars 5 and 6
	 * are expected in segment 2. It then removes car 5 through ralAdvancedRemoveRailcars. Car 5
	 * must then have no active visit, and car 6's segment id must differ from the one car 5 had.
	 */
	public void testRemoveRailcarAndVerifySegmentStatusOfNextCar() {
		String FIRST_TRAIN_ID = "LOV_TR_IN_A8";

		String ibCtrId = "LOV0072808";
		// The ten ids A8LCAR0 to A8LCAR9 include the five used by
		// testSegmentStatusOfLastInboundRailCar.
		String[] rcarIds = new String[10];
		for (int i = 0; i < 10; i++) {
			rcarIds[i] = "A8LCAR" + i;
		}

		startHibernateAtYard();
		purgeUnitsByEqId(ibCtrId);
		for (int i = 0; i < 10; i++) {
			purgeRailcarVisits(rcarIds[i]);
		}
		endHibernate();

		purgeTrainVisit(FIRST_TRAIN_ID);

		Long tv1Gkey = createInboundTrainVisit(FIRST_TRAIN_ID);
		Serializable rcarTypeGkey = findOrCreate2Plf1TierRailcarType("VOV");

		Serializable[] train1RcvGkeys = new Serializable[10];
		try {
			startHibernateAtYard();

			Facility fcy111 = getFcy111();
			TrainVisitDetails tvd1 = TrainVisitDetails.hydrate(tv1Gkey);
			RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);

			for (int i = 0; i < 10; i++) {
				Railcar rc = Railcar.findOrCreateRailcar(rcarIds[i], rcarType, getTestRailRoad());

				RailcarDetails rcarDetails1 = rc.getRcarRailcarDetails();
				if (rcarDetails1 == null) {
					rcarDetails1 = new RailcarDetails();
				}
				rcarDetails1.setRcdLengthCm(2000D);
				rc.setRcarRailcarDetails(rcarDetails1);

				RailManager rm = (RailManager) Roastery.getBean("railManager");
				RailcarVisit rcarVisit1 = rm.findOrCreateActiveRailcarVisit(tvd1, null, rc, fcy111.getFcyRoutingPoint(), null, null, null);
				Serializable rcvGkey1 = rcarVisit1.getRcarvGkey();
				assertNotNull(rcvGkey1);
				train1RcvGkeys[i] = rcvGkey1;
			}

			endHibernate();

		} catch (Exception e) {
			failOnException("Exception in testRemoveRailcarAndVerifySegmentStatusOfNextCar: ", e);
		}

		for (int i = 0; i < 10; i++) {
			String rcarTrack = "TR2";

			FieldChanges fieldChanges = new FieldChanges();
			N4MobileUtil.applyField(fieldChanges, RailBizMetafield.RCARV_TRACK, rcarTrack, String.class);
			N4MobileUtil.applyField(fieldChanges, RailBizMetafield.RCARV_TRACK_SLOT, String.valueOf(i + 1), String.class);

			Map<String, FieldChanges> newAttribs = new HashMap<>();
			newAttribs.put("CHANGED_RAIL_CAR_ATTRIBUTES", fieldChanges);
			MessageCollector msgCollector = MessageCollectorFactory.createMessageCollector();
			IRailBizFacade _railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
			_railBizFacade.updateRailCarAtttributes(getTestUserContextAtYrd1111(), msgCollector, train1RcvGkeys[i], newAttribs);
		}

		Serializable ufvGkey = null;
		
		startHibernateAtYard();
		TrainVisitDetails tvdtls1 = TrainVisitDetails.hydrate(tv1Gkey);
		Long tvdtls1Gkey = tvdtls1.getCvdGkey();
		// Once slots 1 to 10 are set, the inbound visit at sequence 5 is the fifth car given a
		// slot above.
		RailcarVisit rc5 = (RailcarVisit) RailcarVisit.findInboundRailcarVisitBySequence(5L, tvdtls1);
		String rcar5Id = rc5.getRcarvId();
		Serializable rcar5Gkey = rc5.getRcarvGkey();
		// The id, gkey and segment id are read while this session is open, because later steps
		// only use these saved values.
		String segmentIdFor5Railcar = rc5.getRcarvSegmentId();
		
		// The flag is set through the typed setter. It is committed at the endHibernate below.
		rc5.setRcarvDisconnectedAtLow(Boolean.TRUE);
		
		// This will create a new segment with segment Id "2". All following cars will head to that segment
		segmentIdFor5Railcar = rc5.getRcarvSegmentId();
		// The segment check for car 5 is made by visit gkey against a Long 2, while
		// getRcarvSegmentId returns a String.
		assertInboundSegmentId(Long.valueOf(2L), rcar5Gkey);
		
		endHibernate();
		 // The segmentIdFor5Railcar and segmentIdFor6Railcar should be equal
		
		startHibernateAtYard();
		// The train visit is loaded again by gkey, because the instance loaded earlier belongs to
		// the session that has closed.
		tvdtls1 = TrainVisitDetails.hydrate(tvdtls1Gkey);
		RailcarVisit rc6 = (RailcarVisit) RailcarVisit.findInboundRailcarVisitBySequence(6L, tvdtls1);
		Serializable rcar6Gkey = rc6.getRcarvGkey();
		String segmentIdFor6Railcar = rc6.getRcarvSegmentId();
		
		// Car 6 comes right after the break at car 5, so it is also expected in segment 2.
		assertInboundSegmentId(Long.valueOf(2L), rcar6Gkey);
		// segmentIdFor5Railcar was read after car 5 was flagged, so both values are expected to be
		// the new segment.
		assertEquals(segmentIdFor5Railcar, segmentIdFor6Railcar);
		endHibernate();
			
		// The request runs under the yard 1111 user context and outside any session opened by the
		// test.
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());

		Map<String, Serializable> parameters = new HashMap<>();
		parameters.put(ArgoField.CVD_GKEY.toString(), tvdtls1Gkey);
		// Railcar visit gkeys are passed as an array, so one request can name several visits. Here
		// it names only car 5.
		parameters.put(RailField.RCARV_GKEY.toString(), new Serializable[]{rcar5Gkey});

		request.addParameters(parameters);

		BizResponse response = CrudDelegate.executeBizRequest(request,
				"ralAdvancedRemoveRailcars");

		// The removal must succeed, because car 5 has no unit on it in this test.
		assertTrueResponseSuccess(response);
		
		startHibernateAtYard();			 
		RailManager railmgr = (RailManager)Roastery.getBean("railManager");
		// An active visit lookup that returns null shows that car 5 no longer belongs to a train
		// at this facility.
		assertNull(rcar5Id + " is expected to delete but seems it is associated with another train..", railmgr.findActiveRailcarVisit(getFcy111(), rcar5Id));
		segmentIdFor6Railcar = RailcarVisit.findInboundRailcarVisitBySequence(6L, TrainVisitDetails.hydrate(tvdtls1Gkey)).getRcarvSegmentId();
		// Objects.equals returns true when both values are null. So the test also fails if neither
		// car has a segment id, and it passes only when car 6 has left car 5's old segment.
		assertFalse(Objects.equals(segmentIdFor5Railcar, segmentIdFor6Railcar));
		endHibernate();
		
		
		startHibernateAtYard();
		purgeUnitsByEqId(ibCtrId);
		for (int i = 0; i < 10; i++) {
			purgeRailcarVisits(rcarIds[i]);
		}
		endHibernate();
		purgeTrainVisit(FIRST_TRAIN_ID);
	
	}
	
	/**
	 * Uses two trains of ten inbound cars. On train 1, car 5 is flagged and given a unit, and car
	 * 6 is flagged as well. Removing car 5 must fail while the unit is on it, and must still fail
	 * after the unit moves to train 2. Removing car 6 must succeed. After that, car 7 must carry
	 * the segment id that car 5 had.
	 */
	public void testRemoveOnBoardRailcarAndAssertSegmentStatus() {
		String FIRST_TRAIN_ID = "LOV_TR_IN_A8";
		String SECOND_TRAIN_ID = "LOV_TR_IN_B8";

		String ibCtrId = "LOV0072808";
		String[] rcarIds = new String[10];
		for (int i = 0; i < 10; i++) {
			rcarIds[i] = "A8LCAR" + i;
		}
		// Train 2 uses the ids B8LCAR0 to B8LCAR9, so its cars never share ids with train 1's A8
		// cars.
		String[] rcarIds2 = new String[10];
		for (int i = 0; i < 10; i++) {
			rcarIds2[i] = "B8LCAR" + i;
		}

		startHibernateAtYard();
		purgeUnitsByEqId(ibCtrId);
		for (int i = 0; i < 10; i++) {
			purgeRailcarVisits(rcarIds[i]);
		}
		for (int i = 0; i < 10; i++) {
			purgeRailcarVisits(rcarIds2[i]);
		}
		endHibernate();

		// Both fixed train visits are purged before setup, so a visit left by an earlier run
		// cannot collide with the new ones.
		purgeTrainVisit(FIRST_TRAIN_ID);
		purgeTrainVisit(SECOND_TRAIN_ID);

		Long tv1Gkey = createInboundTrainVisit(FIRST_TRAIN_ID);
		Serializable rcarTypeGkey = findOrCreate2Plf1TierRailcarType("VOV");

		Serializable[] train1RcvGkeys = new Serializable[10];
		try {
			startHibernateAtYard();

			Facility fcy111 = getFcy111();
			TrainVisitDetails tvd1 = TrainVisitDetails.hydrate(tv1Gkey);
			RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);

			for (int i = 0; i < 10; i++) {
				Railcar rc = Railcar.findOrCreateRailcar(rcarIds[i], rcarType, getTestRailRoad());

				RailcarDetails rcarDetails1 = rc.getRcarRailcarDetails();
				if (rcarDetails1 == null) {
					rcarDetails1 = new RailcarDetails();
				}
				rcarDetails1.setRcdLengthCm(2000D);
				rc.setRcarRailcarDetails(rcarDetails1);

				RailManager rm = (RailManager) Roastery.getBean("railManager");
				RailcarVisit rcarVisit1 = rm.findOrCreateActiveRailcarVisit(tvd1, null, rc, fcy111.getFcyRoutingPoint(), null, null, null);
				Serializable rcvGkey1 = rcarVisit1.getRcarvGkey();
				assertNotNull(rcvGkey1);
				train1RcvGkeys[i] = rcvGkey1;
			}

			endHibernate();

		} catch (Exception e) {
			failOnException("Exception in testRemoveOnBoardRailcarAndAssertSegmentStatus: ", e);
		}

		for (int i = 0; i < 10; i++) {
			String rcarTrack = "TR2";

			FieldChanges fieldChanges = new FieldChanges();
			N4MobileUtil.applyField(fieldChanges, RailBizMetafield.RCARV_TRACK, rcarTrack, String.class);
			N4MobileUtil.applyField(fieldChanges, RailBizMetafield.RCARV_TRACK_SLOT, String.valueOf(i + 1), String.class);

			Map<String, FieldChanges> newAttribs = new HashMap<>();
			newAttribs.put("CHANGED_RAIL_CAR_ATTRIBUTES", fieldChanges);
			MessageCollector msgCollector = MessageCollectorFactory.createMessageCollector();
			IRailBizFacade _railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
			_railBizFacade.updateRailCarAtttributes(getTestUserContextAtYrd1111(), msgCollector, train1RcvGkeys[i], newAttribs);
		}

		Serializable ufvGkey = null;
		
		startHibernateAtYard();
		TrainVisitDetails tvdtls1 = TrainVisitDetails.hydrate(tv1Gkey);
		Long tvdtls1Gkey = tvdtls1.getCvdGkey();
		RailcarVisit rc5 = (RailcarVisit) RailcarVisit.findInboundRailcarVisitBySequence(5L, tvdtls1);
		
		String rcar5Id = rc5.getRcarvId();		
		Serializable rcar5Gkey = rc5.getRcarvGkey();
		String segmentIdFor5Railcar = rc5.getRcarvSegmentId();
		
		// CV Clerk record disconnection
		rc5.setRcarvDisconnectedAtLow(Boolean.TRUE);
		
		// This will create a new segment with segment Id "2". All following cars will head to that segment
		segmentIdFor5Railcar = rc5.getRcarvSegmentId();
		// After car 5 is flagged, it must be in segment 2.
		assertInboundSegmentId(Long.valueOf(2L), rcar5Gkey);
		
		// Next it has a ufv on it
		try {			
			// A unit visit for ibCtrId is placed on car 5 of train 1. Its last known position must
			// be set, and its gkey is kept so the unit can be loaded again in a later session.
			UnitFacilityVisit ufv = createUfvOnRailcar(ibCtrId, "2200", tvdtls1, rc5, "BB2", null, "testRemoveOnBoardRailcarAndAssertSegmentStatus");
			LocPosition rcarSlotPos = ufv.getUfvLastKnownPosition();
			assertNotNull(rcarSlotPos);
			ufvGkey = ufv.getUfvGkey(); 
		}
		catch(Exception e) {
			failOnException("Exception in testRemoveOnBoardRailcarAndAssertSegmentStatus: ", e);
		}
		
		// Closing the session here commits both car 5's flag and the unit placed on it.
		endHibernate();
		
		startHibernateAtYard();
		// Make 6th car as disconnected
		tvdtls1 = TrainVisitDetails.hydrate(tvdtls1Gkey);
		RailcarVisit rc6 = (RailcarVisit) RailcarVisit.findInboundRailcarVisitBySequence(6L, tvdtls1);
		// Flagging car 6 makes a second break right after the first one, so car 6 is expected one
		// segment higher, in segment 3 while car 5 stays in segment 2.
		rc6.setRcarvDisconnectedAtLow(Boolean.TRUE);
		Serializable rcar6Gkey = rc6.getRcarvGkey();
		String segmentIdFor6Railcar = rc6.getRcarvSegmentId(); 
		assertInboundSegmentId(Long.valueOf(3L), rcar6Gkey);
		endHibernate();
		
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());

		Map<String, Serializable> parameters = new HashMap<>();
		parameters.put(ArgoField.CVD_GKEY.toString(), tvdtls1Gkey);
		parameters.put(RailField.RCARV_GKEY.toString(), new Serializable[]{rcar5Gkey});

		request.addParameters(parameters);

		BizResponse response = CrudDelegate.executeBizRequest(request,
				"ralAdvancedRemoveRailcars");

		// The removal must fail, and the response is matched against the specific key for a unit
		// on board, not just any failure.
		assertResponseFailed(response, RailPropertyKeys.RCVISIT_CANNOT_BE_DELETED_HAS_UNIT_ONBOARD);
		
		// 2nd Train
		Long tv2Gkey = createInboundTrainVisit(SECOND_TRAIN_ID);
		
		// Train 2 is set up the same way as train 1: ten cars of the same type, each 2000 cm long,
		// with slots 1 to 10 on track TR2.
		Serializable[] train2RcvGkeys = new Serializable[10];
		try {
			startHibernateAtYard();
			Facility fcy111 = getFcy111();
			TrainVisitDetails tvd2 = TrainVisitDetails.hydrate(tv2Gkey);
			RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
			for (int i = 0; i < 10; i++) {
				Railcar rc2 = Railcar.findOrCreateRailcar(rcarIds2[i], rcarType, getTestRailRoad());

				RailcarDetails rcarDetails2 = rc2.getRcarRailcarDetails();
				if (rcarDetails2 == null) {
					rcarDetails2 = new RailcarDetails();
				}
				rcarDetails2.setRcdLengthCm(2000D);
				rc2.setRcarRailcarDetails(rcarDetails2);

				RailManager rm = (RailManager) Roastery.getBean("railManager");
				RailcarVisit rcarVisit2 = rm.findOrCreateActiveRailcarVisit(tvd2, null, rc2, fcy111.getFcyRoutingPoint(), null, null, null);
				Serializable rcvGkey2 = rcarVisit2.getRcarvGkey();
				train2RcvGkeys[i] = rcvGkey2;
				assertNotNull(rcvGkey2);
			}
			endHibernate();
		} catch (Exception e) {
			failOnException("Exception in testRemoveOnBoardRailcarAndAssertSegmentStatus: ", e);
		}

		for (int i = 0; i < 10; i++) {
			String rcarTrack = "TR2";

			FieldChanges fieldChanges = new FieldChanges();
			N4MobileUtil.applyField(fieldChanges, RailBizMetafield.RCARV_TRACK, rcarTrack, String.class);
			N4MobileUtil.applyField(fieldChanges, RailBizMetafield.RCARV_TRACK_SLOT, String.valueOf(i + 1), String.class);

			Map<String, FieldChanges> newAttribs = new HashMap<>();
			newAttribs.put("CHANGED_RAIL_CAR_ATTRIBUTES", fieldChanges);
			MessageCollector msgCollector = MessageCollectorFactory.createMessageCollector();
			IRailBizFacade _railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
			_railBizFacade.updateRailCarAtttributes(getTestUserContextAtYrd1111(), msgCollector, train2RcvGkeys[i], newAttribs);
		}
		
		try {
			// This block opens its session with startHibernateAtYard1111 and closes it with
			// endHibernate.
			startHibernateAtYard1111();
			Facility fcy111 = getFcy111();
			TrainVisitDetails tvdtls2 = TrainVisitDetails.hydrate(tv2Gkey);

			RailcarVisit rc3 = (RailcarVisit) RailcarVisit.findInboundRailcarVisitBySequence(3L, tvdtls2);
			// The unit is loaded again from the gkey saved when it was created on car 5 of train
			// 1.
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
			// The target is a TRAIN-type position on train 2, named by the railcar id of train 2's
			// sequence-3 car followed by ".AB2", and sized with the unit's basic length.
			LocPosition rcarSlotPos = LocPosition.resolvePosition(fcy111, LocTypeEnum.TRAIN, SECOND_TRAIN_ID, rc3.getRcarvId() + ".AB2", null, ufv.getBasicLength());
			ufv.getUfvLastKnownPosition();
			// Any exception from this move fails the test in the catch below.
			ufv.moveOrCorrectPosition(rcarSlotPos, null);
			ufv.getUfvLastKnownPosition();
			
			endHibernate();
		}
		catch(Exception e) {
			failOnException("Exception in testRemoveOnBoardRailcarAndAssertSegmentStatus: ", e);
		}
		
		// Let's try to remove the 5th railcar--it should still fail since we moved the unit to another train and it is still onboard
		request = new BizRequest(getTestUserContextAtYrd1111());

		// The same train 1 and car 5 gkeys are sent again with a new request and parameter map.
		parameters = new HashMap<>();
		parameters.put(ArgoField.CVD_GKEY.toString(), tvdtls1Gkey);
		parameters.put(RailField.RCARV_GKEY.toString(), new Serializable[]{rcar5Gkey});

		request.addParameters(parameters);

		response = CrudDelegate.executeBizRequest(request,
				"ralAdvancedRemoveRailcars");
		// The expected key now differs from the first attempt. Even after its unit has moved to
		// train 2, car 5 is still refused under the carried-unit key.
		assertResponseFailed(response, RailPropertyKeys.RCVISIT_CANNOT_BE_DELETED_HAS_CARRIED_UNIT_ONBOARD);
		
		// let's try to remove the 6th railcar since it has no units on board
		request = new BizRequest(getTestUserContextAtYrd1111());

		// Car 6 never had a unit placed on it, so this request names only car 6.
		parameters = new HashMap<>();
		parameters.put(ArgoField.CVD_GKEY.toString(), tvdtls1Gkey);
		parameters.put(RailField.RCARV_GKEY.toString(), new Serializable[]{rcar6Gkey});

		request.addParameters(parameters);

		response = CrudDelegate.executeBizRequest(request,
				"ralAdvancedRemoveRailcars");
		assertTrueResponseSuccess(response);
		
		startHibernateAtYard();			 
		RailManager railmgr = (RailManager)Roastery.getBean("railManager");
		// rc6 was loaded in an earlier session, and only its railcar id is read here for the
		// lookup and the message.
		assertNull(rc6.getRcarvId() + " is expected to delete now since it has No on-board units", railmgr.findActiveRailcarVisit(getFcy111(), rc6.getRcarvId()));
		endHibernate();
		
		
		startHibernateAtYard();
		RailcarVisit rc7 = RailcarVisit.findInboundRailcarVisitBySequence(7L, tvdtls1);
		String newSegmentIdFor7Railcar = rc7.getRcarvSegmentId(); 
		// Car 5 opened segment 2 and car 6 opened segment 3. Once car 6 is removed, car 7 is
		// expected to be back in car 5's segment, so its id should equal segmentIdFor5Railcar.
		assertEquals(newSegmentIdFor7Railcar, segmentIdFor5Railcar);
		
		endHibernate();
		
		
		// Cleanup covers the units and both sets of ten railcars, and the train visits are purged
		// after the session closes.
		startHibernateAtYard();
		purgeUnitsByEqId(ibCtrId);
		for (int i = 0; i < 10; i++) {
			purgeRailcarVisits(rcarIds[i]);
		}
		for (int i = 0; i < 10; i++) {
			purgeRailcarVisits(rcarIds2[i]);
		}
		endHibernate();
		purgeTrainVisit(FIRST_TRAIN_ID);
		purgeTrainVisit(SECOND_TRAIN_ID);
		
	}

	/**
	 * On train 1, the car at sequence 5 is flagged, so car 6 shares its new segment. That railcar
	 * is then added to train 2 through addRailcarToTv. Afterwards train 1 must have no inbound
	 * visit at sequence 5, and car 6's segment id must have changed.
	 */
	public void testRemoveAssociatedRailcarAndAssertSegmentStatus() {
		String FIRST_TRAIN_ID = "LOV_TR_IN_A8";
		String SECOND_TRAIN_ID = "LOV_TR_IN_B8";

		String ibCtrId = "LOV0072808";
		String[] rcarIds = new String[10];
		for (int i = 0; i < 10; i++) {
			rcarIds[i] = "A8LCAR" + i;
		}
		String[] rcarIds2 = new String[10];
		for (int i = 0; i < 10; i++) {
			rcarIds2[i] = "B8LCAR" + i;
		}

		startHibernateAtYard();
		purgeUnitsByEqId(ibCtrId);
		for (int i = 0; i < 10; i++) {
			purgeRailcarVisits(rcarIds[i]);
		}
		for (int i = 0; i < 10; i++) {
			purgeRailcarVisits(rcarIds2[i]);
		}
		endHibernate();

		purgeTrainVisit(FIRST_TRAIN_ID);
		purgeTrainVisit(SECOND_TRAIN_ID);

		Long tv1Gkey = createInboundTrainVisit(FIRST_TRAIN_ID);
		Serializable rcarTypeGkey = findOrCreate2Plf1TierRailcarType("VOV");

		Serializable[] train1RcvGkeys = new Serializable[10];
		try {
			startHibernateAtYard();

			Facility fcy111 = getFcy111();
			TrainVisitDetails tvd1 = TrainVisitDetails.hydrate(tv1Gkey);
			RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);

			for (int i = 0; i < 10; i++) {
				Railcar rc = Railcar.findOrCreateRailcar(rcarIds[i], rcarType, getTestRailRoad());

				RailcarDetails rcarDetails1 = rc.getRcarRailcarDetails();
				if (rcarDetails1 == null) {
					rcarDetails1 = new RailcarDetails();
				}
				rcarDetails1.setRcdLengthCm(2000D);
				rc.setRcarRailcarDetails(rcarDetails1);

				RailManager rm = (RailManager) Roastery.getBean("railManager");
				RailcarVisit rcarVisit1 = rm.findOrCreateActiveRailcarVisit(tvd1, null, rc, fcy111.getFcyRoutingPoint(), null, null, null);
				Serializable rcvGkey1 = rcarVisit1.getRcarvGkey();
				assertNotNull(rcvGkey1);
				train1RcvGkeys[i] = rcvGkey1;
			}

			endHibernate();

		} catch (Exception e) {
			failOnException("Exception in testRemoveAssociatedRailcarAndAssertSegmentStatus: ", e);
		}

		for (int i = 0; i < 10; i++) {
			String rcarTrack = "TR2";

			FieldChanges fieldChanges = new FieldChanges();
			N4MobileUtil.applyField(fieldChanges, RailBizMetafield.RCARV_TRACK, rcarTrack, String.class);
			N4MobileUtil.applyField(fieldChanges, RailBizMetafield.RCARV_TRACK_SLOT, String.valueOf(i + 1), String.class);

			Map<String, FieldChanges> newAttribs = new HashMap<>();
			newAttribs.put("CHANGED_RAIL_CAR_ATTRIBUTES", fieldChanges);
			MessageCollector msgCollector = MessageCollectorFactory.createMessageCollector();
			IRailBizFacade _railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
			_railBizFacade.updateRailCarAtttributes(getTestUserContextAtYrd1111(), msgCollector, train1RcvGkeys[i], newAttribs);
		}

		Serializable ufvGkey = null;
		
		startHibernateAtYard();
		TrainVisitDetails tvdtls1 = TrainVisitDetails.hydrate(tv1Gkey);
		Long tvdtls1Gkey = tvdtls1.getCvdGkey();
		RailcarVisit rc5 = (RailcarVisit) RailcarVisit.findInboundRailcarVisitBySequence(5L, tvdtls1);
		
		String rcar5Id = rc5.getRcarvId();		
		// Unlike the other tests, this keeps the railcar's own gkey, not the visit gkey, because
		// addRailcarToTv is given the railcar.
		Long rcar5Gkey = rc5.getRcarvRailcar().getRcarGkey();
		String segmentIdFor5Railcar = rc5.getRcarvSegmentId();
		// The flag is set on the entity in this session and committed at the endHibernate below.
		rc5.setRcarvDisconnectedAtLow(Boolean.TRUE);
		
		// This will create a new segment with segment Id "2". All following cars will head to that segment
		segmentIdFor5Railcar = rc5.getRcarvSegmentId();
		
		endHibernate();
		
		startHibernateAtYard();
		tvdtls1 = TrainVisitDetails.hydrate(tvdtls1Gkey);
		RailcarVisit rc6 = (RailcarVisit) RailcarVisit.findInboundRailcarVisitBySequence(6L, tvdtls1);
		Serializable rcar6Gkey = rc6.getRcarvGkey();
		String segmentIdFor6Railcar = rc6.getRcarvSegmentId();
		// This is read in a new session, so it compares persisted segment ids: car 6 must be in
		// the segment car 5 opened.
		assertEquals(segmentIdFor5Railcar, segmentIdFor6Railcar);
		endHibernate();
		
		// 2nd Train
		Long tv2Gkey = createInboundTrainVisit(SECOND_TRAIN_ID);
		
		// Train 2's ten cars and their slots are set up the same way as train 1's.
		Serializable[] train2RcvGkeys = new Serializable[10];
		try {
			startHibernateAtYard();
			Facility fcy111 = getFcy111();
			TrainVisitDetails tvd2 = TrainVisitDetails.hydrate(tv2Gkey);
			RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
			for (int i = 0; i < 10; i++) {
				Railcar rc2 = Railcar.findOrCreateRailcar(rcarIds2[i], rcarType, getTestRailRoad());

				RailcarDetails rcarDetails2 = rc2.getRcarRailcarDetails();
				if (rcarDetails2 == null) {
					rcarDetails2 = new RailcarDetails();
				}
				rcarDetails2.setRcdLengthCm(2000D);
				rc2.setRcarRailcarDetails(rcarDetails2);

				RailManager rm = (RailManager) Roastery.getBean("railManager");
				RailcarVisit rcarVisit2 = rm.findOrCreateActiveRailcarVisit(tvd2, null, rc2, fcy111.getFcyRoutingPoint(), null, null, null);
				Serializable rcvGkey2 = rcarVisit2.getRcarvGkey();
				train2RcvGkeys[i] = rcvGkey2;
				assertNotNull(rcvGkey2);
			}
			endHibernate();
		} catch (Exception e) {
			failOnException("Exception in testRemoveAssociatedRailcarAndAssertSegmentStatus: ", e);
		}

		for (int i = 0; i < 10; i++) {
			String rcarTrack = "TR2";

			FieldChanges fieldChanges = new FieldChanges();
			N4MobileUtil.applyField(fieldChanges, RailBizMetafield.RCARV_TRACK, rcarTrack, String.class);
			N4MobileUtil.applyField(fieldChanges, RailBizMetafield.RCARV_TRACK_SLOT, String.valueOf(i + 1), String.class);

			Map<String, FieldChanges> newAttribs = new HashMap<>();
			newAttribs.put("CHANGED_RAIL_CAR_ATTRIBUTES", fieldChanges);
			MessageCollector msgCollector = MessageCollectorFactory.createMessageCollector();
			IRailBizFacade _railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
			_railBizFacade.updateRailCarAtttributes(getTestUserContextAtYrd1111(), msgCollector, train2RcvGkeys[i], newAttribs);
		}
		
		// Let's associate previously disconnected railcar with the new train 2
		addRailcarToTv(tv2Gkey, rcar5Gkey);
		
		// This session reads the state after addRailcarToTv and checks it from train 1's side.
		startHibernateAtYard();
		// Railcar 5 should not be found as inbound railcar visit of train 1
		rc5 = (RailcarVisit) RailcarVisit.findInboundRailcarVisitBySequence(5L, tvdtls1);
		// Once the railcar has been added to train 2, train 1 must return no inbound visit at
		// sequence 5.
		assertNull("Visit found unexpectedly", rc5);
		
		// Car 6 is found again in this session, so its segment id reflects the move of car 5.
		rc6 = (RailcarVisit) RailcarVisit.findInboundRailcarVisitBySequence(6L, tvdtls1);
		
		// Segment id of 6th will change
		String newSegmentIdFor6Railcar = rc6.getRcarvSegmentId();
		// segmentIdFor6Railcar was saved before the move, so any change to car 6's segment id
		// makes this pass, and so does a change to or from null.
		assertFalse(Objects.equals(newSegmentIdFor6Railcar, segmentIdFor6Railcar));
		
		
		endHibernate();
		
		// Cleanup purges both trains' railcars and units, then the two fixed train visits.
		startHibernateAtYard();
		purgeUnitsByEqId(ibCtrId);
		for (int i = 0; i < 10; i++) {
			purgeRailcarVisits(rcarIds[i]);
		}
		for (int i = 0; i < 10; i++) {
			purgeRailcarVisits(rcarIds2[i]);
		}
		endHibernate();
		purgeTrainVisit(FIRST_TRAIN_ID);
		purgeTrainVisit(SECOND_TRAIN_ID);
		
	}

	/**
	 * Shared logger for the suite, used to write each generated train id at error level.
	 */
	private static final Logger LOGGER = Logger.getLogger(RailcarVisitSegmentBreakerSaTestSuite.class);
}
