/*
 * Tests the add-empty-railcars action against a live persistence layer. Each test builds a
 * BizRequest with the train visit key in parameter "TrainVisitDetailsGKey" and the railcar id and
 * railcar type gkey as field changes, runs the action, then opens a fresh Hibernate session to
 * inspect the resulting railcar visit. The setup and purge helpers each open and close their own
 * session through startHibernateAtFcy111/endHibernate, so they must be called with no session
 * open. Purging removes a railcar's state before the railcar itself, and every delete goes through
 * notSoCarefulDelete. Visits in phase CREATED, INBOUND or ARRIVED accept empty railcars; WORKING,
 * COMPLETE, DEPARTED, CLOSED, CANCELED and ARCHIVED must be refused with a wrong-phase property
 * key.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Operator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.model.RailFacade;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Relies on inherited helpers (session control, _hibernateApi, getFcy111, findOrCreateRailcar,
 * createInboundTrainVisit, failOnException) that are not declared here.
 */
public class AddEmptyRailcarsSaTestSuite extends BaseFullRailTestCase {

	public AddEmptyRailcarsSaTestSuite() {
		super("testing adding empty railcars");
	}

	/**
	 * Happy day. Must set the train visit details field
	 */
	public void testMissingVisit() {
		UserContext user = getTestUserContextAtYrd1111();
		BizRequest request = new BizRequest(user);
		CrudOperation crudOperation = new CrudOperation();
		request.addCrudOperation(crudOperation);

		FieldChanges fieldChanges = new FieldChanges();
		crudOperation.setFieldChanges(fieldChanges);
		BizResponse response = new BizResponse();

		// A null key is set explicitly instead of leaving the parameter out; the action must
		// reject this with RAIL_ADD_EMPTY_RAILCARS_MISSING_VISIT.
		Long tvdGkey = null;
		request.setParameter("TrainVisitDetailsGKey", tvdGkey);

		RailFacade railFacade = (RailFacade) Roastery.getBean("railFacade");

		try {
			// The session is opened inside the try so the finally block closes it whether the
			// action throws or returns.
			startHibernateAtFcy111();
			railFacade.addEmptyRailcars(request, response);
			// In JUnit 3 fail throws AssertionFailedError, which is an Error, so it passes over
			// the catch (Exception) below and is not mistaken for the expected rejection.
			fail("Expected an exception when the train visit key is missing");
		} catch (Exception e) {
			// The exception the action throws must carry the missing-visit key; the return runs
			// only after finally has ended the session.
			assertException(e, RailPropertyKeys.RAIL_ADD_EMPTY_RAILCARS_MISSING_VISIT);
			return;
		} finally {
			endHibernate();
		}
	}

	/**
	 * Boy Scout day. Be paranoid and test all possibilities here.
	 * Create empty railcars only if the train visit phase is CREATED, INBOUND or ARRIVED
	 */
	public void testTrainVisitPhase() {
		UserContext user = getTestUserContextAtYrd1111();
		BizRequest request = new BizRequest(user);
		CrudOperation crudOperation = new CrudOperation();
		request.addCrudOperation(crudOperation);

		// One FieldChanges object is shared by all eight blocks; each block sets both field
		// changes again before its call, so values from the previous block are always replaced.
		FieldChanges fieldChanges = new FieldChanges();
		crudOperation.setFieldChanges(fieldChanges);

		// Ensure database does not have test IDs
		String TEST_TV = "TEST_TV";
		// These ids match the constants at the bottom of the class; purging them first clears rows
		// an earlier aborted run may have left behind.
		String TEST_RC = "TEST_RC";
		String TEST_CT = "TEST_CT";		// CT - car type

		purgeTrainVisit(TEST_TV);
		purgeRailcar(TEST_RC);
		purgeRailcarType(TEST_CT);

		RailFacade railFacade = (RailFacade) Roastery.getBean("railFacade");
		// A new BizResponse is assigned in every block so no messages carry over between phases.
		BizResponse response;

		// created. Should not have thrown an exception

		try {
			// Both create helpers open and end their own session, so they run before
			// startHibernateAtFcy111. If creation fails they return null, and the dereference on
			// the next line then throws into the catch below.
			RailcarType railcarType = createRailcarType(TEST_CT);
			Railcar railcar = createRailcar(TEST_RC, railcarType);
			fieldChanges.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR, railcar.getRcarId());
			fieldChanges.setFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE, railcarType.getRcartypGkey());
			// Each block creates the visit as inbound and then overwrites its carrier visit phase,
			// so the phase is the only thing that differs between blocks.
			Long trainVisitGKey = createInboundTrainVisit(TEST_TV);
			request.setParameter("TrainVisitDetailsGKey", trainVisitGKey);
			// The phase change is saved in its own session, which ends before the action's session
			// opens below.
			setCarrierVisitPhase(trainVisitGKey, CarrierVisitPhaseEnum.CREATED);

			startHibernateAtFcy111();
			response = new BizResponse();
			// With phase CREATED the call must return normally; any exception becomes a test
			// failure that names the phase.
			railFacade.addEmptyRailcars(request, response);
		} catch (Exception e) {
			failOnException("Failed to add empty railcar to a train visit with the phase of CREATED", e);
		} finally {
			// Cleanup runs on success and failure alike so the next block can recreate the same
			// three ids. The railcar is created with a reference to the type, so the railcar is
			// purged before the type.
			endHibernate();
			purgeTrainVisit(TEST_TV);
			purgeRailcar(TEST_RC);
			purgeRailcarType(TEST_CT);
		}

		// inbound. Should not have thrown an exception
		try {
			RailcarType railcarType = createRailcarType(TEST_CT);
			Railcar railcar = createRailcar(TEST_RC, railcarType);
			fieldChanges.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR, railcar.getRcarId());
			fieldChanges.setFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE, railcarType.getRcartypGkey());
			Long trainVisitGKey = createInboundTrainVisit(TEST_TV);
			request.setParameter("TrainVisitDetailsGKey", trainVisitGKey);
			// INBOUND is the second accepted phase.
			setCarrierVisitPhase(trainVisitGKey, CarrierVisitPhaseEnum.INBOUND);

			startHibernateAtFcy111();
			response = new BizResponse();
			railFacade.addEmptyRailcars(request, response);
		} catch (Exception e) {
			failOnException("Failed to add empty railcar to a train visit with the phase of INBOUND", e);
		} finally {
			endHibernate();
			purgeTrainVisit(TEST_TV);
			purgeRailcar(TEST_RC);
			purgeRailcarType(TEST_CT);
		}

		// arrived. Should not have thrown an exception
		try {
			RailcarType railcarType = createRailcarType(TEST_CT);
			Railcar railcar = createRailcar(TEST_RC, railcarType);
			fieldChanges.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR, railcar.getRcarId());
			fieldChanges.setFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE, railcarType.getRcartypGkey());
			Long trainVisitGKey = createInboundTrainVisit(TEST_TV);
			request.setParameter("TrainVisitDetailsGKey", trainVisitGKey);
			// ARRIVED is the last accepted phase.
			setCarrierVisitPhase(trainVisitGKey, CarrierVisitPhaseEnum.ARRIVED);

			startHibernateAtFcy111();
			response = new BizResponse();
			railFacade.addEmptyRailcars(request, response);
		} catch (Exception e) {
			failOnException("Failed to add empty railcar to a train visit with the phase of ARRIVED", e);
		} finally {
			endHibernate();
			purgeTrainVisit(TEST_TV);
			purgeRailcar(TEST_RC);
			purgeRailcarType(TEST_CT);
		}

		// else. verify that an exception is thrown
		try {
			RailcarType railcarType = createRailcarType(TEST_CT);
			Railcar railcar = createRailcar(TEST_RC, railcarType);
			fieldChanges.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR, railcar.getRcarId());
			fieldChanges.setFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE, railcarType.getRcartypGkey());
			Long trainVisitGKey = createInboundTrainVisit(TEST_TV);
			request.setParameter("TrainVisitDetailsGKey", trainVisitGKey);
			// WORKING is the first refused phase. fail is reached only if the action returns
			// normally, and as an Error it escapes the catch.
			setCarrierVisitPhase(trainVisitGKey, CarrierVisitPhaseEnum.WORKING);

			startHibernateAtFcy111();
			response = new BizResponse();
			railFacade.addEmptyRailcars(request, response);
			fail("Expected an exception adding an empty railcar to a train visit with the phase of WORKING");
		} catch (Exception e) {
			// The refusal must be the specific wrong-phase key, not some other failure such as a
			// missing railcar.
			assertException(e, RailPropertyKeys.RAIL_ADD_EMPTY_RAILCARS_TO_WRONG_VISIT_PHASE);
		} finally {
			endHibernate();
			purgeTrainVisit(TEST_TV);
			purgeRailcar(TEST_RC);
			purgeRailcarType(TEST_CT);
		}

		try {
			RailcarType railcarType = createRailcarType(TEST_CT);
			Railcar railcar = createRailcar(TEST_RC, railcarType);
			fieldChanges.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR, railcar.getRcarId());
			fieldChanges.setFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE, railcarType.getRcartypGkey());
			Long trainVisitGKey = createInboundTrainVisit(TEST_TV);
			request.setParameter("TrainVisitDetailsGKey", trainVisitGKey);
			// COMPLETE must be refused in the same way as WORKING.
			setCarrierVisitPhase(trainVisitGKey, CarrierVisitPhaseEnum.COMPLETE);

			startHibernateAtFcy111();
			response = new BizResponse();
			railFacade.addEmptyRailcars(request, response);
			fail("Expected an exception adding an empty railcar to a train visit with the phase of COMPLETE");
		} catch (Exception e) {
			assertException(e, RailPropertyKeys.RAIL_ADD_EMPTY_RAILCARS_TO_WRONG_VISIT_PHASE);
		} finally {
			endHibernate();
			purgeTrainVisit(TEST_TV);
			purgeRailcar(TEST_RC);
			purgeRailcarType(TEST_CT);
		}

		try {
			RailcarType railcarType = createRailcarType(TEST_CT);
			Railcar railcar = createRailcar(TEST_RC, railcarType);
			fieldChanges.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR, railcar.getRcarId());
			fieldChanges.setFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE, railcarType.getRcartypGkey());
			Long trainVisitGKey = createInboundTrainVisit(TEST_TV);
			request.setParameter("TrainVisitDetailsGKey", trainVisitGKey);
			// DEPARTED is refused too.
			setCarrierVisitPhase(trainVisitGKey, CarrierVisitPhaseEnum.DEPARTED);

			startHibernateAtFcy111();
			response = new BizResponse();
			railFacade.addEmptyRailcars(request, response);
			fail("Expected an exception adding an empty railcar to a train visit with the phase of DEPARTED");
		} catch (Exception e) {
			assertException(e, RailPropertyKeys.RAIL_ADD_EMPTY_RAILCARS_TO_WRONG_VISIT_PHASE);
		} finally {
			endHibernate();
			purgeTrainVisit(TEST_TV);
			purgeRailcar(TEST_RC);
			purgeRailcarType(TEST_CT);
		}

		try {
			RailcarType railcarType = createRailcarType(TEST_CT);
			Railcar railcar = createRailcar(TEST_RC, railcarType);
			fieldChanges.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR, railcar.getRcarId());
			fieldChanges.setFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE, railcarType.getRcartypGkey());
			Long trainVisitGKey = createInboundTrainVisit(TEST_TV);
			request.setParameter("TrainVisitDetailsGKey", trainVisitGKey);
			// CLOSED is refused.
			setCarrierVisitPhase(trainVisitGKey, CarrierVisitPhaseEnum.CLOSED);

			startHibernateAtFcy111();
			response = new BizResponse();
			railFacade.addEmptyRailcars(request, response);
			fail("Expected an exception adding an empty railcar to a train visit with the phase of CLOSED");
		} catch (Exception e) {
			assertException(e, RailPropertyKeys.RAIL_ADD_EMPTY_RAILCARS_TO_WRONG_VISIT_PHASE);
		} finally {
			endHibernate();
			purgeTrainVisit(TEST_TV);
			purgeRailcar(TEST_RC);
			purgeRailcarType(TEST_CT);
		}

		try {
			RailcarType railcarType = createRailcarType(TEST_CT);
			Railcar railcar = createRailcar(TEST_RC, railcarType);
			fieldChanges.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR, railcar.getRcarId());
			fieldChanges.setFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE, railcarType.getRcartypGkey());
			Long trainVisitGKey = createInboundTrainVisit(TEST_TV);
			request.setParameter("TrainVisitDetailsGKey", trainVisitGKey);
			// CANCELED is refused.
			setCarrierVisitPhase(trainVisitGKey, CarrierVisitPhaseEnum.CANCELED);

			startHibernateAtFcy111();
			response = new BizResponse();
			railFacade.addEmptyRailcars(request, response);
			fail("Expected an exception adding an empty railcar to a train visit with the phase of CANCELED");
		} catch (Exception e) {
			assertException(e, RailPropertyKeys.RAIL_ADD_EMPTY_RAILCARS_TO_WRONG_VISIT_PHASE);
		} finally {
			endHibernate();
			purgeTrainVisit(TEST_TV);
			purgeRailcar(TEST_RC);
			purgeRailcarType(TEST_CT);
		}

		try {
			RailcarType railcarType = createRailcarType(TEST_CT);
			Railcar railcar = createRailcar(TEST_RC, railcarType);
			fieldChanges.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR, railcar.getRcarId());
			fieldChanges.setFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE, railcarType.getRcartypGkey());
			Long trainVisitGKey = createInboundTrainVisit(TEST_TV);
			request.setParameter("TrainVisitDetailsGKey", trainVisitGKey);
			// ARCHIVED is the last refused phase checked.
			setCarrierVisitPhase(trainVisitGKey, CarrierVisitPhaseEnum.ARCHIVED);

			startHibernateAtFcy111();
			response = new BizResponse();
			railFacade.addEmptyRailcars(request, response);
			fail("Expected an exception adding an empty railcar to a train visit with the phase of ARCHIVED");
		} catch (Exception e) {
			assertException(e, RailPropertyKeys.RAIL_ADD_EMPTY_RAILCARS_TO_WRONG_VISIT_PHASE);
			// finally still runs the session close and all three purges before the method exits.
			return;
		} finally {
			endHibernate();
			purgeTrainVisit(TEST_TV);
			purgeRailcar(TEST_RC);
			purgeRailcarType(TEST_CT);
		}
	}

	/**
	 * Test for "Add Empty Railcars to Train..Action. "
	 * Scenario : the empty railcar is attached to a THROUGH train visit.
	 *
	 */
	public void testAttachRailCarsToThroughTrain() {
		// These ids are unique to this test so they cannot collide with the TEST_ fixtures of the
		// phase test.
		String rcarId = "TARCRC_4";
		String rCarTypeID = "TARCRCT_5";
		String thTvId = "TARCTVTH_6";
		// The visit and railcar are purged before they are recreated so the test starts from a
		// known state.
		purgeTrainVisit(thTvId);

		// railcar must exist or we will be attempting to create a WI
		purgeRailcar(rcarId);
		purgeRailcarType(rCarTypeID);

		// Created with no session open, because createRailcarType manages its own session.
		RailcarType railcarType = createRailcarType(rCarTypeID);
		// create the railcar
		Long carThGkey = findOrCreateRailcar(rcarId);

		try {
			// The through visit is created in a short session. Its gkey is read before the session
			// ends, so later steps only need the plain Long.
			startHibernateAtYard1111();
			//create the TH Train
			TrainVisitDetails tvdtls = TrainVisitDetails.findOrCreateTestVisit(thTvId, TrainDirectionEnum.THROUGH);
			// Capture entity id :
			Long tvdtlsGkey = tvdtls.getCvdGkey();
			endHibernate();
			//Call Add Empty Railcars
			assert railcarType != null;
			// A Java assert is checked only when assertions are enabled. Without -ea a null type
			// fails at getRcartypGkey instead, and the catch turns that into a test failure.
			addEmptyRailcarsToTv(rcarId, railcarType.getRcartypGkey(), tvdtlsGkey);
			// verify the creation of RailCarVisit with TV Inbound and OutBound
			startHibernateAtYard1111();
			// The railcar and the train visit are reloaded by gkey in the new session rather than
			// taken from the session that has already ended.
			Railcar rcar = (Railcar) _hibernateApi.load(Railcar.class, carThGkey);
			TrainVisitDetails tvTH = (TrainVisitDetails) _hibernateApi.load(TrainVisitDetails.class, tvdtlsGkey);
			RailManager rm = (RailManager)Roastery.getBean("railManager");
			// For a THROUGH visit, the active railcar visit found for this railcar at the facility
			// must point to the same train visit on both the inbound and outbound side.
			RailcarVisit rcv = rm.findActiveRailcarVisit(getFcy111(),rcar.getRcarId());
			assertEquals("TrainVisit and RailCarVisit's I/B are NOT same",tvTH,rcv.getRcarvTrainVisitInbound());
			assertEquals("TrainVisit and RailCarVisit's O/B are NOT same",tvTH,rcv.getRcarvTrainVisitOutbound());
			// Cross-check from the train side: the railcars-on-train query and both of the train's
			// railcar visit sets must contain the new visit.
			Collection rcvCollection = RailcarVisit.findRailcarsOnTrain(tvTH);
			assertTrue(rcvCollection.contains(rcv));

			// TODO Check Sequences and Rail Car Pairs.
			Set <RailcarVisit> rcvInboundRailCars = tvTH.getRvdtlsInboundRailcarVisits();
			assertNotNull(rcvInboundRailCars);
			assertTrue("Train Visit's I/B Railcars doesnot have newly created Railcar", rcvInboundRailCars.contains(rcv));

			Set <RailcarVisit> rcvOutboundRailCars = tvTH.getRvdtlsOutboundRailcarVisits();
			assertNotNull(rcvOutboundRailCars);
			assertTrue("Train Visit's O/B Railcars DoesNot have newly created Railcar",rcvOutboundRailCars.contains(rcv));

		}catch (Exception e){
			// Any exception, including a null railcar visit from the lookup, is reported as a
			// failure to attach to a through train.
			failOnException("Failed to attach Empty Railcar to ThroughTrain",e);
		}finally {
			// Ends whichever session is open at the time; the first session was already ended
			// before the action ran.
			endHibernate();
		}
	}

	/**
	 * Test for Testing Add Empty Railcars to Train action for inbound Trains.
	 */
	public void testAttachRailCarsToInBoundTrain() {
				String rcarId = "TARCRC1";
				String rcarTypeId = "TARCRCT2";
                String ibTvId = "TARCTVIB3";
                // Only the visit is purged here. The railcar is reused through
                // findOrCreateRailcar, and the type through findOrCreateRailcarType.
                purgeTrainVisit(ibTvId);


				// The inbound visit is created with no session open, and only its gkey is kept.
				Long ibTvGkey = createInboundTrainVisit(ibTvId);
				// railcar must exist or we will be attempting to create a WI
				Long carIbGkey = findOrCreateRailcar(rcarId);
				startHibernateAtYard1111();
				// The type is looked up or created in a short session, and its gkey is used after
				// that session has ended.
				RailcarType railcarType = RailcarType.findOrCreateRailcarType(rcarTypeId);
				endHibernate();
				try{
					// The action runs with no session open; addEmptyRailcarsToTv asserts that the
					// response reports success.
					addEmptyRailcarsToTv(rcarId, railcarType.getRcartypGkey(), ibTvGkey);
					startHibernateAtYard1111();
					Railcar rcar = (Railcar) _hibernateApi.load(Railcar.class, carIbGkey);
					TrainVisitDetails tvdtls = (TrainVisitDetails) _hibernateApi.load(TrainVisitDetails.class, ibTvGkey);
					RailManager rm = (RailManager) Roastery.getBean("railManager");
					// Fetches this railcar's visit for the train. The assertions then require the
					// visit to name the train as inbound and to have no outbound train.
					RailcarVisit rcv = rm.findOrCreateActiveRailcarVisit(tvdtls, null, rcar, getFcy111().getFcyRoutingPoint(), null, null, null);
					assertEquals("TrainVisit and RailCarVisit's I/B are NOT same", tvdtls, rcv.getRcarvTrainVisitInbound());
					assertNull("Railcar Visit O/B Train reference is NOT null",rcv.getRcarvTrainVisitOutbound());
				}
				catch(Exception e){
					failOnException("Failed to attach Empty Rail car to InBoundTrain",e);
				}finally {
					endHibernate();
				}
	}

	/**
	 *  Adding an empty railcar to an inbound train must not assign a track position.
 	 */
	public void testAddEmptyRailcarToTrainAssignsNoTrackPos() {
		String rcarId = "EMPTRC1";
		String rcarTypeId = "EMPTRCTYPE";
		String ibTvId = "EMPTRTRAININB";


		// Same setup as the inbound test, but with its own ids so the two tests do not share a
		// visit.
		purgeTrainVisit(ibTvId);
		Long ibTvGkey = createInboundTrainVisit(ibTvId);
		// railcar must exist or we will be attempting to create a WI
		Long carIbGkey = findOrCreateRailcar(rcarId);
		startHibernateAtYard1111();
		RailcarType railcarType = RailcarType.findOrCreateRailcarType(rcarTypeId);
		endHibernate();
		try{
			// The empty railcar is added with only a railcar id and type; no position field change
			// is sent.
			addEmptyRailcarsToTv(rcarId, railcarType.getRcartypGkey(), ibTvGkey);
			startHibernateAtYard1111();
			Railcar rcar = (Railcar) _hibernateApi.load(Railcar.class, carIbGkey);
			TrainVisitDetails tvdtls = (TrainVisitDetails) _hibernateApi.load(TrainVisitDetails.class, ibTvGkey);
			RailManager rm = (RailManager) Roastery.getBean("railManager");
			// Gets the railcar visit for this railcar and train at the facility's routing point.
			RailcarVisit rcv = rm.findOrCreateActiveRailcarVisit(tvdtls, null, rcar, getFcy111().getFcyRoutingPoint(), null, null, null);
			assertEquals("TrainVisit and RailCarVisit's I/B are NOT same", tvdtls, rcv.getRcarvTrainVisitInbound());
			assertNull("Railcar Visit O/B Train reference is NOT null",rcv.getRcarvTrainVisitOutbound());

			// A null position would throw on the next line and be reported through the catch as a
			// failure.
			LocPosition rcarvPosition = rcv.getRcarvPosition();
			String posSlot = rcarvPosition.getPosSlot();

			// A new railcar visit on an inbound train must have no slot (track position) set.
			assertNull("RailcarVisit LocPosition posSlot(Track-Pos) is not null. Newly created RailcarVisit should not have Track_Pos defined.",posSlot);

		}
		catch(Exception e){
			failOnException("Failed to attach Empty Rail car to InBoundTrain",e);
		}finally {
			endHibernate();
		}
	}

	/**
	 * Test numbering of empty railcars when attached to a train visit. Test the following scenario.
	 * We attach 5 empty rail cars like this:
	 * RC1 comes in train TV1
	 * RC2 comes in train TV1
	 * RC3 comes in train TV1
	 * RC4 comes in train TV2
	 * RC5 comes in train TV2
	 *
	 * So the position we expect them to be in is;
	 * TV1:
	 * rc1 - 1
	 * rc2 - 2
	 * rc3 - 3
	 * TV2:
	 * rc4 - 1
	 * rc5 - 2
	 */
	public void testRailcarVisitIbSequence() {
		String tv1 = "TRIBSTV1";
		String tv2 = "TRIBSTV2";
		String rcarId1 = "TRIBSRC01";
		String rcarId2 = "TRIBSRC02";
		String rcarId3 = "TRIBSRC03";
		String rcarId4 = "TRIBSRC04";
		String rcarId5 = "TRIBSRC05";
		String rcarTypeId = "TRIBSRCT";

		// first lets get rid of any trains previous tests have left handing out. But ignore if the database doesn't hold the entity
		purgeTrainVisit(tv1);
		purgeTrainVisit(tv2);

		// Two separate inbound visits let the test show that sequence numbering is kept per train
		// visit.
		Long tv1Gkey = createInboundTrainVisit(tv1);
		Long tv2Gkey = createInboundTrainVisit(tv2);

		startHibernateAtYard1111();
		// The type gkey is captured inside the session and reused as a plain Long for all five
		// adds.
		Long railcarTypeGkey = RailcarType.findOrCreateRailcarType(rcarTypeId).getRcartypGkey();
		endHibernate();

		// don't really need railcars beyond this point except for naming so we won't keep the generated railcars
		findOrCreateRailcar(rcarId1);
		findOrCreateRailcar(rcarId2);
		findOrCreateRailcar(rcarId3);
		findOrCreateRailcar(rcarId4);
		findOrCreateRailcar(rcarId5);

		// attach and verify railcar 1
		addEmptyRailcarsToTv(rcarId1, railcarTypeGkey, tv1Gkey);

		// Each check opens a fresh session after the add has finished and finds the active visit
		// by railcar id at the thread's facility.
		startHibernateAtYard1111();
		RailManager rm = (RailManager) Roastery.getBean("railManager");
		RailcarVisit rcv = rm.findActiveRailcarVisit(ContextHelper.getThreadFacility(), rcarId1);

		// First car on TV1: inbound sequence 1.
		assertEquals(new Long(1), rcv.getRcarvInSeq());
		endHibernate();

		// attach and verify railcar 2
		addEmptyRailcarsToTv(rcarId2, railcarTypeGkey, tv1Gkey);

		startHibernateAtYard1111();
		RailManager rm1 = (RailManager) Roastery.getBean("railManager");
		RailcarVisit rcv1 = rm1.findActiveRailcarVisit(ContextHelper.getThreadFacility(), rcarId2);

		// Second car on TV1: the count continues, giving 2.
		assertEquals(new Long(2), rcv1.getRcarvInSeq());
		endHibernate();

		// attach and verify railcar 3
		addEmptyRailcarsToTv(rcarId3, railcarTypeGkey, tv1Gkey);

		startHibernateAtYard1111();
		RailManager rm2 = (RailManager) Roastery.getBean("railManager");
		RailcarVisit rcv2 = rm2.findActiveRailcarVisit(ContextHelper.getThreadFacility(), rcarId3);

		// Third car on TV1 gets 3.
		assertEquals(new Long(3), rcv2.getRcarvInSeq());
		endHibernate();

		// attach and verify railcar 4
		addEmptyRailcarsToTv(rcarId4, railcarTypeGkey, tv2Gkey);

		startHibernateAtYard1111();
		RailManager rm3 = (RailManager) Roastery.getBean("railManager");
		RailcarVisit rcv3 = rm3.findActiveRailcarVisit(ContextHelper.getThreadFacility(), rcarId4);

		// First car on TV2 starts again at 1, so the sequence counts cars per train visit, not
		// across all visits.
		assertEquals(new Long(1), rcv3.getRcarvInSeq());
		endHibernate();

		// attach and verify railcar 5
		addEmptyRailcarsToTv(rcarId5, railcarTypeGkey, tv2Gkey);

		startHibernateAtYard1111();
		RailManager rm4 = (RailManager) Roastery.getBean("railManager");
		RailcarVisit rcv4 = rm4.findActiveRailcarVisit(ContextHelper.getThreadFacility(), rcarId5);

		// Second car on TV2 gets 2, independent of the three cars on TV1.
		assertEquals(new Long(2), rcv4.getRcarvInSeq());
		endHibernate();
	}

	/**
	 * Set carrier visit phase of the visit identified by param, handling
	 * a CarrierVisit from TrainVisitDetails
	 * Make sure to call this outside of hibernate.
	 */
	protected void setCarrierVisitPhase(Long inTrainVisitGKey, CarrierVisitPhaseEnum inPhase) {
		// The phase is held on the CarrierVisit reached through getCvdCv, while the save is issued
		// on the TrainVisitDetails. An exception is only logged, so a failed change shows up only
		// as an unexpected outcome in the caller's next step.
		try {
			startHibernateAtFcy111();
			TrainVisitDetails trainVisitDetails = TrainVisitDetails.loadByGkey(inTrainVisitGKey);

			CarrierVisit carrierVisit = trainVisitDetails.getCvdCv();
			carrierVisit.setCvVisitPhase(inPhase);
			_hibernateApi.save(trainVisitDetails);
		} catch (Exception e) {
			LOGGER.warn("Exception in setCarrierVisitPhase() = " + e);
		} finally {
			endHibernate();
		}
	}

	/**
	 * Creates Railcar, persists this change.
	 *
	 *         Make sure not to be called within a hibernate transaction
	 *
	 * @param inRailcarId     rail car id
	 * @param inRailcarType   RailcarType the resulting railcar should reference
	 */
	@Nullable
	protected Railcar createRailcar(final String inRailcarId, final RailcarType inRailcarType) {
		// Stays null if creation throws, because the exception is logged and not rethrown; this is
		// what the @Nullable marks.
		Railcar railcar = null;

		try {
			startHibernateAtFcy111();
			// The new railcar references the passed type and the inherited test railroad.
			railcar = Railcar.createRailcar(inRailcarId, inRailcarType, getTestRailRoad());

		} catch (Exception e) {
			LOGGER.warn("Exception in createRailcar() = " + e);
		} finally {
			endHibernate();
		}

		return railcar;
	}
	/**
	 * Create the rail car type with a single platform and persist this new change.
	 *
 	 *
	 * Make sure not to be called within a hibernate transaction
	 *
	 * @param inRailcarTypeId id of the rail car type to create
	 */
	@Nullable
	protected RailcarType createRailcarType(final String inRailcarTypeId) {
		// Returned as null if any step throws, because exceptions are only logged.
		RailcarType railcarType = null;

		try {
			startHibernateAtFcy111();
			railcarType = RailcarType.createRailcarType(inRailcarTypeId);

			RailcarDetails rcarTypeDetails = railcarType.getRcartypRailcarDetails();
			// The type allows one tier and two 20s per platform, and is given exactly one
			// platform, labelled "A" with sequence 1.
			rcarTypeDetails.setRcdMaxTiersPerPlatform(Long.valueOf(1L));
			rcarTypeDetails.setRcdMax20sPerPlatform(Long.valueOf(2L));
			// The type is saved first so that the platform created next references a type that has
			// already been saved.
			_hibernateApi.save(railcarType);

			RailcarTypePlatform platform = new RailcarTypePlatform();
			RailcarPlatformDetails platformDetails = new RailcarPlatformDetails();
			platformDetails.setPlfdSequence(Long.valueOf(1L));
			platformDetails.setPlfdLabel("A");
			platform.updateRcartyplfRailcarPlatformDetails(platformDetails);
			platform.setRcartyplfRailcarType(railcarType);
			// The platform points to the type through setRcartyplfRailcarType; the type is then
			// given a set containing the platform and saved again, so both sides of the link are
			// filled in.
			_hibernateApi.save(platform);

			Set<RailcarTypePlatform> platforms = new HashSet<RailcarTypePlatform>();
			platforms.add(platform);
			railcarType.setRcartypPlatforms(platforms);
			_hibernateApi.save(railcarType);

		} catch (Exception e) {
			LOGGER.warn("Exception in createRailcarType() = " + e);
		} finally {
			endHibernate();
		}

		return railcarType;
	}

	/**
	 * Remove the passed in Railcar
	 */
	@Override
	protected void purgeRailcar(String inRailcarId) {
		// Finding the railcar, finding its state and each delete run in separate sessions, because
		// notSoCarefulDelete opens its own session.
		Railcar railcar = null;

		// get the railcar
		try {
			startHibernateAtFcy111();
			railcar = Railcar.findRailcar(inRailcarId);
		} catch (Exception e) {
			LOGGER.warn("Exception in purgeRailcar() trying to find Railcar = " + e);

		} finally {
			endHibernate();
		}

		// A railcar that is not found leaves nothing to delete and is not an error.
		if (railcar != null) {
			RailcarState railcarState = null;
			// if not null, get the railcar state
			try {
				startHibernateAtFcy111();
				// The state is looked up for this railcar and the operator of the complex that
				// facility 111 belongs to.
				Operator operator = getFcy111().getFcyComplex().getCpxOperator();
				railcarState = RailcarState.findRailcarState(railcar, operator);

			} catch (Exception e) {
				LOGGER.warn("Exception in purgeRailcar() trying to find RailcarState = " + e);

			} finally {
				endHibernate();
			}

			// The state is deleted before the railcar. A failure here is only logged, so the
			// railcar delete is still attempted.
			if (railcarState != null) {
				// if not null, delete the state
				try {
					notSoCarefulDelete(railcarState);

				} catch (Exception e) {
					LOGGER.warn("Exception in purgeRailcar() trying to delete RailcarState = " + e);
				}
			}

			// Unlike a failed state delete, a failed railcar delete fails the test.
			try {
				// delete the Railcar
				notSoCarefulDelete(railcar);
			} catch (Exception e) {
				failOnException("Failed to delete Railcar in purgeRailcar()", e);
			}
		}
	}

	/**
	 * Remove the passed in Railcar Type
	 */
	@Override
	protected void  purgeRailcarType(String inRailcarTypeId) {
		// Mirrors purgeRailcar: the type is found in one session and deleted in another, and a
		// type that is not found is skipped.
		RailcarType railcarType = null;

		// get the cart type
		startHibernateAtFcy111();
		try {
			railcarType = RailcarType.findRailcarType(inRailcarTypeId);

		} catch (Exception e) {
			LOGGER.warn("Exception in purgeRailcarType() trying to find RailcarType = " + e);

		} finally {
			endHibernate();
		}

		// Any railcar using this type should already be purged, which is why callers purge the
		// railcar first; a delete failure fails the test.
		if (railcarType != null) {
			try {
				// delete the cart type
				notSoCarefulDelete(railcarType);
			} catch (Exception e) {
				failOnException("Failed to delete RailcarType in purgeRailcarType()", e);
			}
		}
	}

	/**
	 * Railcar makes references to TrainVisitDetails, and it makes references to WorkInstructions. The normal delete tries to be careful and will
	 * catch the reference to references. This method just blurts out DELETE.
	 */
	private void notSoCarefulDelete(HibernatingEntity inEntity) {
		// if there's nothing here, don't even bother
		if (inEntity != null) {
			// Opens its own session, so callers must not hold one when they call this method.
			startHibernateAtFcy111();
			// try to get stuff out without using hibernate again
			String entityName = inEntity.getEntityName();
			String humanKey = inEntity.getHumanReadableKey();
			Serializable primaryKey = inEntity.getPrimaryKey();

			try {
				HibernateApi hibernateApi = HibernateApi.getInstance();
				hibernateApi.delete(inEntity, true);
				// Flushing inside the try makes database errors from the delete occur here, where
				// they are logged with the entity's identity.
				hibernateApi.flush();
				LOGGER.warn("notSoCarefulDelete: successfully deleted [" + entityName + '/' + humanKey + '/' + primaryKey + ']');

			} catch (RuntimeException e) {
				// The root cause is unwrapped so the log shows the underlying database message,
				// not only the outer wrapper.
				Throwable rootCause = CarinaUtils.unwrap(e);
				String msg = "\n\nnotSoCarefulDelete: Delete failed for entity of class <" + entityName + "> + with id [" + humanKey + '/' + primaryKey + "]\n"
						+ rootCause.getMessage();
				LOGGER.error(msg);
				// The exception is rethrown so each caller decides the outcome: purgeRailcar only
				// logs a failed state delete but fails the test on a failed railcar delete.
				throw e;
			} finally {
				endHibernate();
			}
		}
	}

	/**
	 * Sends the same request shape as the facade tests, but through CrudDelegate under the action
	 * name "ralAdvancedAddEmptyRailcars", and fails the test unless the response reports success.
	 * It opens no session itself, so it must be called with none open.
	 */
	private void addEmptyRailcarsToTv(String rcarId, Long railcarTypeGkey, Long tvGkey) {
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		FieldChanges changes = new FieldChanges();	
		changes.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR, rcarId);
		changes.setFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE, railcarTypeGkey);
	
		CrudOperation crud = new CrudOperation();
		crud.setFieldChanges(changes);
        // The parameter is set before the CRUD operation is added, but the request is not sent
        // until executeBizRequest, so the order of these two calls has no effect on what is sent.
        request.setParameter("TrainVisitDetailsGKey", tvGkey);
        request.addCrudOperation(crud);

		BizResponse response = CrudDelegate.executeBizRequest(request, "ralAdvancedAddEmptyRailcars");
		assertTrueResponseSuccess("Adding Empty Railcars failed", response);	
	}

    /////////////////////////////////////////////////////////////////////////////////////////
    //
    //    Test Suite
    //
    /////////////////////////////////////////////////////////////////////////////////////////

	public static Test suite() {
		// The JUnit 3 suite collects every public test method of this class.
		return new TestSuite(AddEmptyRailcarsSaTestSuite.class);
	}
	
    /////////////////////////////////////////////////////////////////////////////////////////
    //
    //    Member variables
    //
    /////////////////////////////////////////////////////////////////////////////////////////

    private static final String _tvId = "TEST_TV";
    private static final String _rcId = "TEST_RC";
    private static final String _rctId = "TEST_CT";		// CT - car type

    /**
     * Used by the helpers for warnings on swallowed exceptions, for the delete trace and for
     * delete errors.
     */
    private static final Logger LOGGER = Logger.getLogger(AddEmptyRailcarsSaTestSuite.class);

}
