package com.talbero.rail.business.entity;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.api.RailManager;

import java.io.Serializable;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Logger;

/**
 * Tests for rerouting a train visit to a different next facility.
 *
 */

public class RerouteTrainVisitSaTestSuite extends BaseFullRailTestCase {

	public RerouteTrainVisitSaTestSuite(final String inS) {
		super(inS);
	}

	public RerouteTrainVisitSaTestSuite() {
		super("testing reroute train visit");
	}


	/**
	 * Builds the suite from every public test* method of this class, so a new scenario needs only
	 * a new test* method.
	 */
	public static Test suite() {
		return new TestSuite(RerouteTrainVisitSaTestSuite.class);
	}

	public static void main(final String[] inArgs) {
		TestRunner.run(suite());
	}

	/**
	 * Attempt to reroute a departed outbound train while logged in at a facility other than the one the train left.
	 * Expectation: an error.
	 */
	public void testCorrectLoginFacility() {
		// Our TV Ids
		final String tv1 = "TV_1";
		// Start by cleaning up from any previous runs. Delete all the TV's before importing a new one.
		this.startHibernateAtYard1111();
		// Clears TV_1 left over from an earlier run so creating it again does not collide with an
		// existing visit id.
		this.purgeTrainVisit(tv1);
		this.endHibernate();
		//Get the Gkeys for each facility
		this.startHibernateAtYard1111();
		// Only the gkeys leave the session; the facility entities are not used after endHibernate,
		// while the Long values stay valid.
		Long fac112Gkey = this.getFcy112().getFcyGkey();
		Long fac113Gkey = this.getFcy113().getFcyGkey();
		this.endHibernate();
		Long outboundTrainVisitGKey1 = createOutboundTrainVisit(tv1);
		try { // transition the first tv phase
			this.startHibernateAtYard1111();
			TrainVisitDetails tvd1 = TrainVisitDetails.hydrate(outboundTrainVisitGKey1);
			// Phases are stepped one at a time in order up to DEPARTED, and next facility is set
			// to 112 before departure so 112 is the stored old value that the reroute names.
			tvd1.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
			tvd1.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
			tvd1.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
			tvd1.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.COMPLETE);
			tvd1.getCvdCv().setCvNextFacility(this.getFcy112());
			tvd1.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.DEPARTED);
		} catch (Exception e) {
			this.failOnException("Failed to transition TV phase.", e);
		} finally {
			this.endHibernate();
		}
		// Rerouting while logged in at yard 1121.
		BizResponse bizResponse1 = this.rerouteTrain(outboundTrainVisitGKey1, fac112Gkey, fac113Gkey,
			this.getTestUserContextAtYrd1121());
		// The train was worked and departed in a session at yard 1111, so a request from a user at
		// yard 1121 must be refused.
		assertResponseFailed(bizResponse1, RailPropertyKeys.REROUTE_TRAIN_INCORRECT_LOGIN_FACILITY);
	}

	/**
	 * Attempt to reroute an outbound train that has not departed yet.
	 * Expectation: an error.
	 */
	public void testCorrectPhase() {
		// Our TV Ids
		final String tv1 = "TV_1";
		// Start by cleaning up from any previous runs. Delete all the TV's before importing a new one.
		this.startHibernateAtYard1111();
		this.purgeTrainVisit(tv1);
		this.endHibernate();
		//Get the gkeys in each facility
		this.startHibernateAtYard1111();
		Long fac112Gkey = this.getFcy112().getFcyGkey();
		Long fac113Gkey = this.getFcy113().getFcyGkey();
		this.endHibernate();
		Long outboundTrainVisitGKey1 = createOutboundTrainVisit(tv1);
		try { // transition the first tv phase
			this.startHibernateAtYard1111();
			TrainVisitDetails tvd1 = TrainVisitDetails.hydrate(outboundTrainVisitGKey1);
			tvd1.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
			tvd1.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
			tvd1.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
			tvd1.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.COMPLETE);
			// Unlike the other tests this stops at COMPLETE without DEPARTED, which is the only
			// thing that makes the reroute fail on phase.
			tvd1.getCvdCv().setCvNextFacility(this.getFcy112());
		} catch (Exception e) {
			this.failOnException("Failed to transition TV phase.", e);
		} finally {
			this.endHibernate();
		}
		// Rerouting while the train is still in the complete phase.
		BizResponse bizResponse1 = this.rerouteTrain(outboundTrainVisitGKey1, fac112Gkey, fac113Gkey, this.getTestUserContextAtYrd1111());
		assertResponseFailed(bizResponse1, RailPropertyKeys.REROUTE_TRAIN_INCORRECT_PHASE);
	}

	/**
	 * Attempt to reroute the train, but old facility is not set.
	 * Expectation: an error
	 */

	public void testNextFacilitySet() {

		// Our TV Ids
		final String tv1 = "TV_1";
		// TV_1B is the inbound visit at facility 112 that the departing TV_1 is linked to.
		final String tv2 = "TV_1B";
		// Our Equipment Ids
		final String rcarId1 = "RCV_080508_1";
		final String cntrID = "LULU080814010";
		// Start by cleaning up from any previous runs. Delete all the TV's before importing a new one.
		this.startHibernateAtYard1111();
		// The unit is purged before the train visits it was loaded on.
		this.purgeUnitsByEqId("LULU080814010");
		this.purgeTrainVisit(tv1);
		this.purgeTrainVisit(tv2);
		this.endHibernate();

		// Get Gkey for facility 113
		this.startHibernateAtYard1111();
		Long fac113Gkey = this.getFcy113().getFcyGkey();

		this.endHibernate();

		// Find or create the equipment
		Long carGkey1 = findOrCreateRailcar(rcarId1);

		// Create the outbound TV and add the railcar to it
		Long outboundTrainVisitGKey = createOutboundTrainVisit(tv1);
		this.addRailcarToTv(outboundTrainVisitGKey, carGkey1);
		// Create inbound TV
		Long inboundTrainVisitGkey = this.createIbTrainVisitForFcy112(tv2);
		try { // transition tvs phase
			this.startHibernateAtYard1111();
			TrainVisitDetails tvd1 = TrainVisitDetails.hydrate(outboundTrainVisitGKey);
			tvd1.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
			tvd1.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
			tvd1.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
			// Phases stop at WORKING here so the unit can be loaded before the visit is completed.
			tvd1.getCvdCv().setCvNextFacility(this.getFcy112());
		} catch (Exception e) {
			this.failOnException("Failed to transition TV phase.", e);
		} finally {
			this.endHibernate();
		}
		this.loadUnitToTrainVisit(outboundTrainVisitGKey, cntrID, rcarId1, "1B1");
		try {
			this.transitionTVPhase(outboundTrainVisitGKey, CarrierVisitPhaseEnum.COMPLETE);
			// Passing the inbound gkey ties this departure to TV_1B at facility 112.
			this.transitionTVPhase(outboundTrainVisitGKey, CarrierVisitPhaseEnum.DEPARTED, inboundTrainVisitGkey);
		} catch (Exception e) {
			this.failOnException("Exception when transitioning visit phase of outbound carrier to Departed", e);
		}
		// Setting old next facility as null (not set).
		BizResponse bizResponse1 = this
			.rerouteTrain(outboundTrainVisitGKey, null, fac113Gkey, this.getTestUserContextAtYrd1111());
		assertResponseFailed(bizResponse1, RailPropertyKeys.REROUTE_TRAIN_NEXT_FACILTY_NOT_DEFINED);
	}

	/**
	 * Attempt to reroute a departed train after its inbound visit has already arrived at the next facility.
	 * Expectation: an error
	 */

	public void testTrainAlreadyArrived() {

		// Our TV Ids
		final String tv1 = "TV_1";
		final String tv2 = "TV_1B";
		// Our Equipment Ids
		final String rcarId1 = "RCV_080508_1";
		final String cntrID = "LULU080814010";
		// Start by cleaning up from any previous runs. Delete all the TV's before importing a new one.
		this.startHibernateAtYard1111();
		this.purgeUnitsByEqId("LULU080814010");
		this.purgeTrainVisit(tv1);
		this.purgeTrainVisit(tv2);
		this.endHibernate();

		// Get Gkeys for facilities 112 and 113
		this.startHibernateAtYard1111();
		Long fac112Gkey = this.getFcy112().getFcyGkey();
		Long fac113Gkey = this.getFcy113().getFcyGkey();

		this.endHibernate();

		// Find or create the equipment
		Long carGkey1 = findOrCreateRailcar(rcarId1);

		// Create the outbound TV and add the railcar to it
		Long outboundTrainVisitGKey = createOutboundTrainVisit(tv1);
		this.addRailcarToTv(outboundTrainVisitGKey, carGkey1);
		// Create inbound TV
		Long inboundTrainVisitGkey = this.createIbTrainVisitForFcy112(tv2);
		try { // transition tvs phase
			this.startHibernateAtYard1111();
			TrainVisitDetails tvd1 = TrainVisitDetails.hydrate(outboundTrainVisitGKey);
			tvd1.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
			tvd1.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
			tvd1.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
			tvd1.getCvdCv().setCvNextFacility(this.getFcy112());
		} catch (Exception e) {
			this.failOnException("Failed to transition TV phase.", e);
		} finally {
			this.endHibernate();
		}
		this.loadUnitToTrainVisit(outboundTrainVisitGKey, cntrID, rcarId1, "1B1");
		try {
			this.transitionTVPhase(outboundTrainVisitGKey, CarrierVisitPhaseEnum.COMPLETE);
			this.transitionTVPhase(outboundTrainVisitGKey, CarrierVisitPhaseEnum.DEPARTED, inboundTrainVisitGkey);
		} catch (Exception e) {
			this.failOnException("Exception when transitioning visit phase of outbound carrier to Departed", e);
		}
		// Arrive the inbound train visit at the next facility
		try {
			// Once the inbound visit has ARRIVED at 112, rerouting it elsewhere must be refused as
			// too late.
			this.transitionTVPhase(inboundTrainVisitGkey, CarrierVisitPhaseEnum.ARRIVED);
		} catch (Exception e) {
			this.failOnException("Exception when transitioning visit phase of outbound carrier to Departed", e);
		}
		// Trying to reroute to another facility (after the train has arrived at the old set facility).
		BizResponse bizResponse1 = this
			.rerouteTrain(outboundTrainVisitGKey, fac112Gkey, fac113Gkey, this.getTestUserContextAtYrd1111());
		assertResponseFailed(bizResponse1, RailPropertyKeys.REROUTE_TOO_LATE_ARRIVED);
	}

	/**
	 * Reroute a departed train to a different facility. Expectation: successful
	 */

	public void testRerouteTrain() {

		// Our TV Ids
		final String tv1 = "TV_1";
		final String tv2 = "TV_1B";
		// Our Equipment Ids
		final String rcarId1 = "RCV_080508_1";
		final String cntrID = "LULU080814010";
		// Start by cleaning up from any previous runs. Delete all the TV's before importing a new one.
		this.startHibernateAtYard1111();
		this.purgeUnitsByEqId("LULU080814010");
		this.purgeTrainVisit(tv1);
		this.purgeTrainVisit(tv2);
		this.endHibernate();

		// Get Gkeys for facilities 112 and 113
		this.startHibernateAtYard1111();
		Long fac112Gkey = this.getFcy112().getFcyGkey();
		Long fac113Gkey = this.getFcy113().getFcyGkey();

		this.endHibernate();

		// Find or create the equipment
		Long carGkey1 = findOrCreateRailcar(rcarId1);

		// Create the outbound TV and add the railcar to it
		Long outboundTrainVisitGKey = createOutboundTrainVisit(tv1);
		this.addRailcarToTv(outboundTrainVisitGKey, carGkey1);
		// Create inbound TV
		Long inboundTrainVisitGkey = this.createIbTrainVisitForFcy112(tv2);
		try { // transition tvs phase
			this.startHibernateAtYard1111();
			TrainVisitDetails tvd1 = TrainVisitDetails.hydrate(outboundTrainVisitGKey);
			tvd1.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
			tvd1.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
			tvd1.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
			tvd1.getCvdCv().setCvNextFacility(this.getFcy112());
		} catch (Exception e) {
			this.failOnException("Failed to transition TV phase.", e);
		} finally {
			this.endHibernate();
		}
		this.loadUnitToTrainVisit(outboundTrainVisitGKey, cntrID, rcarId1, "1B1");
		try {
			this.transitionTVPhase(outboundTrainVisitGKey, CarrierVisitPhaseEnum.COMPLETE);
			this.transitionTVPhase(outboundTrainVisitGKey, CarrierVisitPhaseEnum.DEPARTED, inboundTrainVisitGkey);
		} catch (Exception e) {
			this.failOnException("Exception when transitioning visit phase of outbound carrier to Departed", e);
		}

		// Rerouting the Train visit
		this.rerouteTrain(outboundTrainVisitGKey, fac112Gkey, fac113Gkey, this.getTestUserContextAtYrd1111());
		// Ensure that the train visits are on the correct facility

		try {
			this.startHibernateAtYard1111();
			TrainVisitDetails tvd1 = TrainVisitDetails.hydrate(outboundTrainVisitGKey);
			TrainVisitDetails tvd2 = TrainVisitDetails.hydrate(inboundTrainVisitGkey);
			// A reroute moves both the outbound next facility and the linked inbound visit's own
			// facility to 113.
			assertEquals("Outbound Train Visit TV_1 Next Facility has been updated", fac113Gkey, tvd1.getCvdCv().getCvNextFacility()
				.getFcyGkey());

			assertEquals("Inbound Train Visit TV_1B has been successfully rerouted to a different facility.",
				fac113Gkey,
				tvd2.getCvdCv().getCvFacility().getFcyGkey());

		} catch (Exception e) {
			this.failOnException("Exception while verifying Train Visit Facility.", e);
		} finally {
			this.endHibernate();
		}

		// Testing that the rail car visit is non active at facility 112
		try {
			// The session is opened at yard 1121 to query facility 112, and at yard 1131 below to
			// query 113.
			this.startHibernateAtYard1121();

			RailManager rm = (RailManager) Roastery.getBean("railManager");
			// Null means no active visit for the railcar remains at 112 after the move.
			RailcarVisit rcv = rm.findActiveRailcarVisit(this.getFcy112(), rcarId1);

			assertNull(rcv);
		} catch (Exception e) {
			this.failOnException("Exception while verifying Railcar Non-Active State ", e);
		} finally {
			this.endHibernate();
		}

		// Testing that the rail car visit is active at facility 113
		try {
			this.startHibernateAtYard1131();

			RailManager rm = (RailManager) Roastery.getBean("railManager");
			RailcarVisit rcv = rm.findActiveRailcarVisit(this.getFcy113(), rcarId1);

			assertNotNull(rcv);
			assertEquals("Excpected Railcar Visit " + rcarId1 + " to be routed to different facility.", fac113Gkey, rcv
				.getRcarvFacility().getFcyGkey());

		} catch (Exception e) {
			this.failOnException("Exception while verifying Railcar & Units Active state", e);
			return;
		} finally {
			this.endHibernate();
		}
	}

	/**
	 * Sends one CRUD update on TrainVisitDetails for the given visit gkey through the
	 * ralRerouteTrainVisit request. The next-facility change carries both old and new gkeys, so
	 * the old value, possibly null, reaches the server with the request.
	 */
	protected BizResponse rerouteTrain(Long inTvGkey, Long inOldNextFacilityGkey, Long inNewNextFacilityGkey,
										   UserContext inUserContext) {

		FieldChanges changes = new FieldChanges();
		changes
			.setFieldChange(RailCompoundField.RVDTLS_NEXT_FACILITY, inOldNextFacilityGkey, inNewNextFacilityGkey);
		BizRequest req = new BizRequest(inUserContext);
		CrudOperation crud = new CrudOperation(null, 1, "TrainVisitDetails", changes, null);
		Serializable[] primaryKeys = {inTvGkey};
		crud.setPrimaryKeys(primaryKeys);
		req.addCrudOperation(crud);

		return CrudDelegate.executeBizRequest(req, "ralRerouteTrainVisit");
	}

	private static final Logger LOGGER = Logger.getLogger(RerouteTrainVisitSaTestSuite.class);
}
