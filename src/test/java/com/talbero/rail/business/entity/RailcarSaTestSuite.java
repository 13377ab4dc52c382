/*
 * Integration tests for railcars, railcar visits and train visits, run as a JUnit 3 suite against
 * persisted test facilities through the session, fixture and assertion helpers inherited from
 * BaseFullRailTestCase. Most tests follow one pattern: open a Hibernate session at a facility,
 * create or reload entities, end the session, then call the code under test, either directly
 * through beans fetched from Roastery or through named CrudDelegate business requests. A final
 * session is then opened to assert what was stored. State crosses sessions mostly as gkeys that
 * are reloaded with hydrate or load, so most assertions run on entities loaded in the session that
 * checks them. Tests with fixed ids first purge matching units, railcar visits, railcars and train
 * visits. The other tests build their ids with ArgoTestUtil.getUniqueId.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.FacilityRelay;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailConfig;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.schedule.XpwCar;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.rules.EventType;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Logger;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Holds test methods and a few private helpers. Its single field is a logger; sessions, facility
 * contexts, fixtures and response assertions come from the inherited base class.
 */
public class RailcarSaTestSuite extends BaseFullRailTestCase {
	/**
	 * JUnit 3 takes this string as the name of the test method to run when a single case is built
	 * by name.
	 */
	public RailcarSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * Uses the class name as the case name when the class is instantiated without choosing a
	 * method.
	 */
	public RailcarSaTestSuite() {
		super("RailcarSaTestSuite");
	}

	/**
	 * TestSuite(Class) reflects over the class and adds one case for each public no-argument
	 * method whose name starts with test.
	 */
	public static Test suite() {
		return new TestSuite(RailcarSaTestSuite.class);
	}

	/**
	 * Runs the whole suite in the console text runner, for use outside an IDE or build tool.
	 */
	public static void main(String[] inArgs) {
		TestRunner.run(suite());
	}

	/**
	 * Tests a variety of scenarios related to removing railcars from train visits.
	 * @throws BizViolation
	 */
	public void testRemoveRailcars() throws BizViolation {
		// Railcars are created by the literal ids car1 to car8, and trains by T-IN, T-OUT and
		// T-THRU. A rerun can therefore find records from an earlier run under the same ids; the
		// deletes on the outbound and through trains further down deal with part of that.
		String RCAR1_ID = "car1";
		String RCAR2_ID = "car2";
		String RCAR3_ID = "car3";
		String RCAR4_ID = "car4";
		String RCAR5_ID = "car5";
		String RCAR6_ID = "car6";
		String RCAR7_ID = "car7";
		String RCAR8_ID = "car8";

		// Start off by creating some train visits.

		startHibernateAtYard1111();

		// The facility bound to the thread by startHibernateAtYard1111. All three train visits
		// below are created in this facility.
		Facility fcy = ContextHelper.getThreadFacility();

		// Create some entities for our test.
		Railroad rr = Railroad.findOrCreateRailroad("SPN", "Spoornet");

		// Flat car type shared by all eight railcars. This session creates it, and the next
		// session reloads it by gkey.
		RailcarType rcartype = RailcarType.createFlatCarType("STD", 2L, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);

		// Only the gkey is kept, so the second session can hydrate this same type instead of
		// creating another one.
		Serializable rcartypeGkey = rcartype.getRcartypGkey();

		// Routing points for the itinerary calls. DUR and HAR are looked up again in the second
		// session and passed as the two points of every railcar visit.
		RoutingPoint dur = RoutingPoint.findOrCreateRoutingPoint("DUR", "ZADUR");
		RoutingPoint har = RoutingPoint.findOrCreateRoutingPoint("HAR", "ZIHAR");
		RoutingPoint gab = RoutingPoint.findOrCreateRoutingPoint("GAB", "BTGAB");

		// Flushed before the itinerary is built from these points' ids.
		flushHibernate();

		// Itinerary SA1 calls DUR, HAR and GAB in that order, and the third argument of each call
		// counts 0, 1, 2. It is saved and flushed before the carrier service that refers to it is
		// created.
		CarrierItinerary itinerary = CarrierItinerary.findOrCreateCarrierItinerary("SA1", null);
		itinerary.addCarrierCall(dur.getPointId(), "1", "0");
		itinerary.addCarrierCall(har.getPointId(), "1", "1");
		itinerary.addCarrierCall(gab.getPointId(), "1", "2");
		_hibernateApi.saveOrUpdate(itinerary);
		flushHibernate();

		// One TRAIN carrier service on this itinerary, shared by all three train visits.
		CarrierService service = CarrierService.findOrCreateCarrierService("SA1", "Southern Africa 1", LocTypeEnum.TRAIN, itinerary);

		// T-IN is the inbound train. Its gkey, like those of the other two trains, is kept for the
		// later sessions and for the removal requests.
		TrainVisitDetails rvdIn = TrainVisitDetails.findOrCreateTrainVisit(fcy, "T-IN", rr, service, itinerary, TrainDirectionEnum.INBOUND);
		Serializable rvdInGkey = rvdIn.getCvdGkey();

		TrainVisitDetails rvdOut = TrainVisitDetails.findOrCreateTrainVisit(fcy, "T-OUT", rr, service, itinerary, TrainDirectionEnum.OUTBOUND);
		Serializable rvdOutGkey = rvdOut.getCvdGkey();

		// T-THRU is created with OUTBOUND direction, like T-OUT. It acts as a through train only
		// because car3 and car7 are later placed on it as both the inbound and the outbound train.
		TrainVisitDetails rvdThrough = TrainVisitDetails.findOrCreateTrainVisit(fcy, "T-THRU", rr, service, itinerary, TrainDirectionEnum.OUTBOUND);
		Serializable rvdThroughGkey = rvdThrough.getCvdGkey();

		// Deletes every railcar visit currently found on T-OUT and T-THRU. Their start counts of 4
		// and 2, asserted below, then count only the visits this test adds. T-IN gets no such
		// delete.
		for (RailcarVisit rcarv : RailcarVisit.findRailcarsOnTrain(rvdOut)) {
			Roastery.getHibernateApi().delete(rcarv);
		}
		for (RailcarVisit rcarv : RailcarVisit.findRailcarsOnTrain(rvdThrough)) {
			Roastery.getHibernateApi().delete(rcarv);
		}

		flushHibernate();
		// The first session ends here. Only gkeys are carried into the next session, where each
		// train visit and the car type are reloaded.
		endHibernate();

		startHibernateAtYard1111();

		Facility fcy1 = ContextHelper.getThreadFacility();

		// Train visits are reloaded by the gkeys saved above, so the railcar visits below attach
		// to the same persisted trains.
		TrainVisitDetails rvdIn1 = TrainVisitDetails.hydrate(rvdInGkey);
		TrainVisitDetails rvdOut1 = TrainVisitDetails.hydrate(rvdOutGkey);
		TrainVisitDetails rvdThrough1 = TrainVisitDetails.hydrate(rvdThroughGkey);

		// Create some entities for our test.
		Railroad rr1 = Railroad.findOrCreateRailroad("SPN", "Spoornet");

		// Reloaded through the gkey saved in the first session, so all eight cars share the type
		// created there.
		RailcarType rcartype1 = RailcarType.hydrate(rcartypeGkey);

		// Eight railcars, one for each railcar visit below, all with the same type and the SPN
		// railroad.
		Railcar car1 = Railcar.findOrCreateRailcar("car1", rcartype1, rr1);
		Railcar car2 = Railcar.findOrCreateRailcar("car2", rcartype1, rr1);
		Railcar car3 = Railcar.findOrCreateRailcar("car3", rcartype1, rr1);
		Railcar car4 = Railcar.findOrCreateRailcar("car4", rcartype1, rr1);
		Railcar car5 = Railcar.findOrCreateRailcar("car5", rcartype1, rr1);
		Railcar car6 = Railcar.findOrCreateRailcar("car6", rcartype1, rr1);
		Railcar car7 = Railcar.findOrCreateRailcar("car7", rcartype1, rr1);
		Railcar car8 = Railcar.findOrCreateRailcar("car8", rcartype1, rr1);
		flushHibernate();

		// Beans are fetched by name from Roastery. unitManager preadvises the container, and
		// unitFinder looks for an active unit already on it.
		UnitManager unitmgr = (UnitManager) Roastery.getBean("unitManager");
		UnitFinder unitfinder = (UnitFinder) Roastery.getBean("unitFinder");
		String ibCtrId = "CARU000001";
		Equipment ctr = Container.findOrCreateContainer("CARU000001", DataSourceEnum.TESTING);
		// An active unit left on CARU000001 is purged, so the preadvise that follows starts from
		// no unit. The new unit gets STORAGE category and MTY freight kind, arrives on T-IN and
		// leaves on the generic truck visit.
		Unit existingUnit = unitfinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
		if (existingUnit != null) {
			existingUnit.purge();
		}

		// Create some ufvs
		UnitFacilityVisit ufv = unitmgr.findOrCreatePreadvisedUnit(
				fcy1,
				"CARU000001",
				EquipType.findOrCreateEquipType("4200"),
				UnitCategoryEnum.STORAGE,
				FreightKindEnum.MTY,
				LineOperator.findOrCreateLineOperator("MSC"),
				rvdIn1.getCvdCv(),
				CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
				DataSourceEnum.TESTING,
				"RailcarSaTestSuite.testRemoveRailcars");

		RoutingPoint dur1 = RoutingPoint.findOrCreateRoutingPoint("DUR", "ZADUR");
		RoutingPoint har1 = RoutingPoint.findOrCreateRoutingPoint("HAR", "ZIHAR");


		// The calls below pass their arguments in this order: inbound train, outbound train,
		// railcar, two routing points, inbound sequence, outbound sequence. A null train and its
		// null sequence leave that direction unset.
		RailManager railmgr = (RailManager) Roastery.getBean("railManager");

		// Resulting layout: T-IN holds car1 (seq 1), car4 (2), car5 (3) and car8 (4). T-OUT holds
		// car2 (1), car4 (2), car6 (3) and car8 (4). T-THRU holds car3 (seq 1) and car7 (seq 3) in
		// both directions. car4 and car8 each sit on two trains.
		RailcarVisit rcarv1 = railmgr.findOrCreateActiveRailcarVisit(rvdIn1, null, car1, dur1, har1, 1L, null);
		Serializable rcarv1Gkey = rcarv1.getRcarvGkey();

		RailcarVisit rcarv5 = railmgr.findOrCreateActiveRailcarVisit(rvdIn1, null, car5, dur1, har1, 3L, null);
		Serializable rcarv5Gkey = rcarv5.getRcarvGkey();

		// Builds a railcar position on car1's visit, using that visit's id and an empty slot
		// string. It then puts the preadvised unit on T-IN at that position, which is why car1 is
		// expected to carry one unit.
		LocPosition car1Pos = LocPosition.createRailcarPosition(rcarv1, rcarv1.getRcarvId(), "");
		railmgr.correctIbTrainForUnit(rvdIn1, ufv.getUfvUnit(), car1Pos);

		RailcarVisit rcarv2 = railmgr.findOrCreateActiveRailcarVisit(null, rvdOut1, car2, dur1, har1, null, 1L);
		Serializable rcarv2Gkey = rcarv2.getRcarvGkey();

		RailcarVisit rcarv6 = railmgr.findOrCreateActiveRailcarVisit(null, rvdOut1, car6, dur1, har1, null, 3L);
		Serializable rcarv6Gkey = rcarv6.getRcarvGkey();

		RailcarVisit rcarv3 = railmgr.findOrCreateActiveRailcarVisit(rvdThrough1, rvdThrough1, car3, dur1, har1, 1L, 1L);
		RailcarVisit rcarv7 = railmgr.findOrCreateActiveRailcarVisit(rvdThrough1, rvdThrough1, car7, dur1, har1, 3L, 3L);
		Serializable rcarv7Gkey = rcarv7.getRcarvGkey();

		RailcarVisit rcarv4 = railmgr.findOrCreateActiveRailcarVisit(rvdIn1, rvdOut1, car4, dur1, har1, 2L, 2L);
		Serializable rcarv4Gkey = rcarv4.getRcarvGkey();
		RailcarVisit rcarv8 = railmgr.findOrCreateActiveRailcarVisit(rvdIn1, rvdOut1, car8, dur1, har1, 4L, 4L);
		Serializable rcarv8Gkey = rcarv8.getRcarvGkey();

		// Assert that there's a unit on rcarv1.
		assertEquals("Units on car1", 1, rcarv1.findAllUfvOnBoard().size());
		// All other cars are expected to be empty. Among these railcars, only car1 can block a
		// removal because of a unit on board.
		assertEquals("Units on car2", 0, rcarv2.findAllUfvOnBoard().size());
		assertEquals("Units on car3", 0, rcarv3.findAllUfvOnBoard().size());
		assertEquals("Units on car4", 0, rcarv4.findAllUfvOnBoard().size());
		assertEquals("Units on car5", 0, rcarv5.findAllUfvOnBoard().size());
		assertEquals("Units on car6", 0, rcarv6.findAllUfvOnBoard().size());
		assertEquals("Units on car7", 0, rcarv7.findAllUfvOnBoard().size());
		assertEquals("Units on car8", 0, rcarv8.findAllUfvOnBoard().size());

		// Assert that the trainvisits start out with the right number of railcars.
		assertEquals("Cars on T-IN at start", 4, RailcarVisit.findRailcarsOnTrain(rvdIn1).size());
		// The counts match the layout: T-IN has 4 (car1, car4, car5, car8), T-OUT has 4 (car2,
		// car4, car6, car8) and T-THRU has 2 (car3, car7).
		assertEquals("Cars on T-OUT at start", 4, RailcarVisit.findRailcarsOnTrain(rvdOut1).size());
		assertEquals("Cars on T-THRU at start", 2, RailcarVisit.findRailcarsOnTrain(rvdThrough1).size());

		// The setup session ends before the removal requests, which carry only gkeys and the test
		// user context.
		endHibernate();

		// Remove the railcars of the inbound train.
		sendRailcarVisitRemoveRequestAndAssertSuccess(rvdInGkey, new Serializable[] { rcarv1Gkey, rcarv5Gkey, rcarv4Gkey, rcarv8Gkey});
		// Remove one railcar from the outbound train.
		sendRailcarVisitRemoveRequestAndAssertSuccess(rvdOutGkey, new Serializable[] {rcarv6Gkey});
		// Remove the same railcar again without a train visit.
		sendRailcarVisitRemoveRequestAndAssertSuccess(null, new Serializable[] {rcarv6Gkey});
		// Pass no railcars for the outbound train.
		sendRailcarVisitRemoveRequestAndAssertSuccess(rvdOutGkey, null);
		// Remove one railcar from the through train.
		sendRailcarVisitRemoveRequestAndAssertSuccess(rvdThroughGkey, new Serializable[] {rcarv7Gkey});
		// Try to remove a car that's not on the through train.
		sendRailcarVisitRemoveRequestAndAssertSuccess(rvdThroughGkey, new Serializable[] {rcarv2Gkey});

		// Check that all the right cars were removed
		startHibernateAtYard1111();

		Facility fcy2 = ContextHelper.getThreadFacility();

		// Expected effect of the six requests. T-IN keeps all 4, because its batch includes car1
		// with its unit, and car1, car4 and car8 stay active. T-OUT drops from 4 to 3 when car6
		// goes. The repeated car6 request and the empty T-OUT request leave that count at 3.
		// T-THRU drops from 2 to 1 when car7 goes. Naming car2 against T-THRU, which does not
		// carry it, leaves car2 active.
		TrainVisitDetails rvdIn2 = TrainVisitDetails.hydrate(rvdInGkey);
		TrainVisitDetails rvdOut2 = TrainVisitDetails.hydrate(rvdOutGkey);
		TrainVisitDetails rvdThrough2 = TrainVisitDetails.hydrate(rvdThroughGkey);

		// Assert the number of railcars left on each train.
		assertEquals("Cars on T-IN", 4, RailcarVisit.findRailcarsOnTrain(rvdIn2).size());
		// T-OUT, worked: 4 at start, minus car6, gives 3.
		assertEquals("Cars on T-OUT", 3, RailcarVisit.findRailcarsOnTrain(rvdOut2).size());
		assertEquals("Cars on T-THRU", 1, RailcarVisit.findRailcarsOnTrain(rvdThrough2).size());

		// New bean lookup in the new session. findActiveRailcarVisit, given a facility and a car
		// id, is the check that a visit still exists.
		RailManager railmgr1 = (RailManager) Roastery.getBean("railManager");
		assertNotNull("car1", railmgr1.findActiveRailcarVisit(fcy2, "car1"));
		assertNotNull("car2", railmgr1.findActiveRailcarVisit(fcy2, "car2"));
		assertNotNull("car3", railmgr1.findActiveRailcarVisit(fcy2, "car3"));
		assertNotNull("car4", railmgr1.findActiveRailcarVisit(fcy2, "car4"));
		// car6 and car7 were each removed from their one train. The assertions expect this to
		// leave them with no active visit at all, not just to take them off the train. car5 is not
		// checked.
		assertNull("car6", railmgr1.findActiveRailcarVisit(fcy2, "car6"));
		assertNull("car7", railmgr1.findActiveRailcarVisit(fcy2, "car7"));
		assertNotNull("car8", railmgr1.findActiveRailcarVisit(fcy2, "car8"));

		endHibernate();
	}

	/**
	 * Checks two id rules of Railcar.findOrCreateRailcar, each in its own session that is ended in
	 * a finally block: leading and trailing spaces are trimmed, and a dash is rejected.
	 */
	public void testRailCarId() {
		String rrID = "SPN";
		String rrName = "Spoornet";
		String carIdWithSpace = " laCarSpace ";
		String carIdWithDashes = "laCar-Dash";

		startHibernateAtYard1111();

		// Create some entities for our test.
		Railroad rr = Railroad.findOrCreateRailroad("SPN", "Spoornet");

		RailcarType rcartype = RailcarType.createFlatCarType("SPN", 2L, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);

		try {
			// Create Railcar with Space in Beginning
			Railcar car1 = Railcar.findOrCreateRailcar(carIdWithSpace, rcartype, rr);
			// Given " laCarSpace ", the stored railcar id must equal "laCarSpace".
			assertTrue(carIdWithSpace.trim().equals(car1.getRcarId()));
		} catch (Exception e) {
			// Any exception thrown while creating the spaced id counts as a failure of the trim
			// rule, and its text is added to the failure message.
			fail("Expected leading/trailing space characters to be trimmed in railcarID " + e);
		} finally {
			endHibernate();
		}

		// Now check that '-' is rejected in RailCar Id

		startHibernateAtYard1111();

		// Create some entities for our test.
		Railroad rr1 = Railroad.findOrCreateRailroad("SPN", "Spoornet");
		// The rejection case gets a new railroad lookup and flat type in the second session,
		// because entities from the first session are not reused.
		RailcarType rcartype1 = RailcarType.createFlatCarType("SPN", 2L, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);

		try {
			// Create Railcar with '-'
			Railcar.findOrCreateRailcar(carIdWithDashes, rcartype1, rr1);
			// fail throws AssertionFailedError, which is an Error and not an Exception. The catch
			// below therefore does not swallow it, and a railcar that does get created fails the
			// test.
			fail("Expected railcar to not be created.");

		} catch (Exception e) {
			// The rejection must carry the RAILCAR_BAD_RAILCAR_ID message key; any other exception
			// fails here.
			assertException(e, RailPropertyKeys.RAILCAR_BAD_RAILCAR_ID);
		} finally {
			endHibernate();
		}

	}


	/**
	 * Moves a unit after it has been removed from a train visit
	 *
	 * @throws BizViolation
	 */
	public void testMoveUnitAfterRemoveFromTrain() throws BizViolation {

		// Car 1 stays empty and car 2 receives the container. The test shows that an empty car can
		// leave the train, that a car which carried a unit cannot, and that the unit can still be
		// moved in the yard afterwards.
		String RCAR_ID1 = ArgoTestUtil.getUniqueId("ZRPC", 4);
		String CTR_ID = ArgoTestUtil.getUniqueId("ZOPU");
		String TV_ID = ArgoTestUtil.getUniqueId("VZTV", 4);

		String RCAR_ID2 = ArgoTestUtil.getUniqueId("ZMUR", 4);


		// Returns the new inbound train visit's gkey. It is asserted non-null because every later
		// step hydrates the train from it.
		Long tvGkey = createInboundTrainVisit(TV_ID);
		assertNotNull(tvGkey);

		// Railcar gkeys from the base helper. Each session that uses a car reloads it from this
		// gkey.
		Long car1Gkey = findOrCreateRailcar(RCAR_ID1);
		Long car2Gkey = findOrCreateRailcar(RCAR_ID2);

		startHibernateAtYard1111();
		Railcar railCar1 = Railcar.hydrate(car1Gkey);
		TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
		Railcar railCar2 = Railcar.hydrate(car2Gkey);
		// railCar1 and tvdtls, hydrated in the session that just ended, are passed to
		// addEmptyRailcarToTv and then reloaded again right after.
		endHibernate();

		addEmptyRailcarToTv(railCar1, tvdtls); // For an inbound train!  Not outbound and not through.

		startHibernateAtYard1111();
		tvdtls = TrainVisitDetails.hydrate(tvGkey);
		railCar1 = Railcar.hydrate(car1Gkey);
		// Places car1 on the train as inbound at the facility's routing point, with 1 as the last
		// argument.
		tvdtls.assignInboundRailcar(railCar1, getFcy111().getFcyRoutingPoint(), 1L);

		// Use a 2200 container and an MSC line op.
		EquipType eqType = EquipType.findOrCreateEquipType("2200");
		// Gkeys, ids and the tare weight are read here, inside the session, because the
		// FieldChanges request below is built after the session ends.
		Long eqTypeGkey = eqType.getEqtypGkey();
		LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
		Long lineGkey = line.getBzuGkey();
		Long portOfLoadGkey = getRoutingPoint1().getPointGkey();
		Long portOfDischargeGkey = getRoutingPoint2().getPointGkey();
		railCar2 = Railcar.hydrate(car2Gkey);
		// Car 2's template type gkey feeds the train slot computation named in the request below.
		Long carType2Gkey = railCar2.getRcarRailcarTemplateType().getRcartypGkey();

		endHibernate();

		// Build a "Create an inbound rail ctr" request.
		FieldChanges changes = new FieldChanges();
		// The container is advised onto car2, given by id, of this inbound train. car1 gets
		// nothing and stays empty.
		changes.setFieldChange(RailBizMetafield.UNIT_I_B_RAIL_VISIT, tvGkey);
		changes.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR, RCAR_ID2);
		// Fill in stuff used to compute train slot
		changes.setFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE, carType2Gkey);
		changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, CTR_ID);
		changes.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, eqTypeGkey);
		changes.setFieldChange(InventoryField.UNIT_LINE_OPERATOR, lineGkey);
		changes.setFieldChange(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.STORAGE);
		changes.setFieldChange(InventoryField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
		changes.setFieldChange(InventoryField.UNIT_GOODS_AND_CTR_WT_KG, eqType.getEqtypTareWeightKg());
		changes.setFieldChange(InventoryCompoundField.UE_UNIT_RTG_POL, portOfLoadGkey);
		changes.setFieldChange(InventoryCompoundField.UE_UNIT_RTG_POD1, portOfDischargeGkey);

		// The request runs under the yard 1111 test user context and carries one CrudOperation on
		// TrainVisitDetails with the field changes above.
		BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
		CrudOperation crud = new CrudOperation(null,
				1,
				"TrainVisitDetails",
				changes,
				null);
		req.addCrudOperation(crud);

		// Runs as the named business operation ralAdvancedCreateInboundRailCtr. The response must
		// report success before the train is moved to ARRIVED.
		BizResponse response = CrudDelegate.executeBizRequest(req, "ralAdvancedCreateInboundRailCtr");
		assertTrueResponseSuccess(response);

		// Move the train from expected to arrived
		transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);

		startHibernateAtYard1111();
		tvdtls = TrainVisitDetails.hydrate(tvGkey);
		RailManager railManager = (RailManager) Roastery.getBean("railManager");
		// Discharges the container from its railcar on this train to G11A, with false as the last
		// argument. Afterwards car2 is empty but has carried a unit.
		railManager.dischargeUnitFromRailcar(CTR_ID, tvdtls, "G11A", false);

		railCar1 = Railcar.hydrate(car1Gkey);
		RailcarVisit rCarVisit1 = RailcarVisit.findActiveRailCarVisit(railCar1);
		assert (rCarVisit1 != null);
		// car1 never held a unit, so its visit is removed, and no active visit for car1 is found
		// afterwards.
		railManager.removeRailcarsFromTrain(tvGkey, new Serializable[]{rCarVisit1.getRcarvGkey()});

		rCarVisit1 = RailcarVisit.findActiveRailCarVisit(railCar1);
		assertNull("Railcarvisit found with id "+RCAR_ID1, rCarVisit1);

		railCar2 = Railcar.hydrate(car2Gkey);
		RailcarVisit rCarVisit2 = RailcarVisit.findActiveRailCarVisit(railCar2);
		assert(rCarVisit2 != null);
		try {
			// car2 is now empty, yet removal must fail with
			// RCVISIT_CANNOT_BE_DELETED_HAS_CARRIED_UNIT_ONBOARD. This key differs from the
			// HAS_UNIT_ONBOARD text accepted by sendRailcarVisitRemoveRequestAndAssertSuccess.
			// Both the key and the message text are checked.
			railManager.removeRailcarsFromTrain(tvGkey, new Serializable[]{rCarVisit2.getRcarvGkey()});
			fail("Should fail with error Railcar Visit " + RCAR_ID2 + " carried units on board." +
					"It cannot be deleted");
		} catch (Exception e) {
			assertException(e, RailPropertyKeys.RCVISIT_CANNOT_BE_DELETED_HAS_CARRIED_UNIT_ONBOARD);
			assertTrue(e.getMessage().contains("RCVISIT_CANNOT_BE_DELETED_HAS_CARRIED_UNIT_ONBOARD"));
		}

		rCarVisit2 = RailcarVisit.findActiveRailCarVisit(railCar2);
		// After the failed removal, car2's visit is still active and still names its inbound
		// train.
		assertNotNull(rCarVisit2);
		assertNotNull(rCarVisit2.getRcarvTrainVisitInbound());

		// Get the unit
		Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(CTR_ID));
		assertNotNull(unit);
		assertNotNull(unit.getUnitActiveUfvNowActive());
		// Two yard moves in a row on the active facility visit. A BizViolation from either call
		// propagates out of the test method and fails it.
		getMngr().recordUnitYardMove(unit.getUnitActiveUfvNowActive(), "H17A", null);
		getMngr().recordUnitYardMove(unit.getUnitActiveUfvNowActive(), "H29B", null);


		endHibernate();

	}

	// load unit belonging to outbound train visit to rcar without slot details and without platforms
	// on lite rail profile should be successful.
	public void testUnitLoad2RcWithoutSlotNoPlfLiteRail() throws BizViolation {
		// Compared with testUnitLoad2RcWithoutPlfFullRail, this test sets LITE_RAIL and passes no
		// slot. The load must succeed even though the car has no platforms.
		String RC_ID = ArgoTestUtil.getUniqueId("VRPC", 4);
		String CTR_ID1 = ArgoTestUtil.getUniqueId("VOPU");
		String TV_ID = ArgoTestUtil.getUniqueId("VPTV", 4);

		// The outbound train visit is created in its own step before this session opens, and only
		// its gkey is kept.
		Long tvGkey = createOutboundTrainVisit(TV_ID);
		startHibernateAtYard1111();
		// createRailcar, defined below, saves a car with only an id and an owner. It has no type,
		// so its platforms are null, as asserted.
		Railcar rCar = createRailcar(RC_ID, getTestRailRoad());
		assertNull(rCar.getRcarPlatforms());
		assertNotNull(rCar);
		UnitFacilityVisit ufv1 = createYardUnit(CTR_ID1, "20FC", EquipBasicLengthEnum.BASIC20, false);
		TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
		assertNotNull(tvdtls);
		// Sets the train's carrier visit as the unit's outbound visit. Every load test in this
		// class does this before sending its load request.
		ufv1.updateObCv(tvdtls.getCvdCv());
		// RAIL_VERSION is set to LITE_RAIL inside the session before it ends, and the load request
		// then runs with that setting in place.
		setSetting(RailConfig.RAIL_VERSION, "LITE_RAIL");
		endHibernate();
		// The train is moved to ARRIVED before any load request in these tests.
		transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);
		// Arguments are train gkey, container id, railcar id and slot; here the slot is null.
		BizResponse response = loadUnitToTrainVisit(tvGkey, CTR_ID1, RC_ID, null);
		assertTrueResponseSuccess(response);
	}

	// load unit belonging to outbound train visit to rcar without platforms
	// should be failed with "RAILCAR_LACKS_PLATFORM_DETAILS".
	public void testUnitLoad2RcWithoutPlfFullRail() throws BizViolation {
		String RC_ID = ArgoTestUtil.getUniqueId("VRPC", 4);
		String CTR_ID1 = ArgoTestUtil.getUniqueId("VOPU");
		String TV_ID = ArgoTestUtil.getUniqueId("VPTV", 4);

		Long tvGkey = createOutboundTrainVisit(TV_ID);
		startHibernateAtYard1111();
		Railcar rCar = createRailcar(RC_ID, getTestRailRoad());
		assertNull(rCar.getRcarPlatforms());
		assertNotNull(rCar);
		UnitFacilityVisit ufv1 = createYardUnit(CTR_ID1, "20FC", EquipBasicLengthEnum.BASIC20, false);
		TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
		assertNotNull(tvdtls);
		ufv1.updateObCv(tvdtls.getCvdCv());
		endHibernate();
		transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);
		// Same platformless car, but without LITE_RAIL and with slot "1". The load is refused with
		// RAILCAR_LACKS_PLATFORM_DETAILS. testUnitLoad2RcWithSlotWithoutPlfLiteRail differs only
		// by the LITE_RAIL setting, and it succeeds.
		BizResponse response = loadUnitToTrainVisit(tvGkey, CTR_ID1, RC_ID, "1");
		assertResponseFailed(response, RailPropertyKeys.RAILCAR_LACKS_PLATFORM_DETAILS);
	}

	// load unit belonging to outbound train visit to rcar without slot details but plf present
	// should be successful.
	public void testUnitLoad2RcWithoutSlotWithPlfFullRail() throws BizViolation {
		String RC_ID = ArgoTestUtil.getUniqueId("VRPC", 4);
		String CTR_ID1 = ArgoTestUtil.getUniqueId("VOPU");
		String TV_ID = ArgoTestUtil.getUniqueId("VPTV", 4);

		Long tvGkey = createOutboundTrainVisit(TV_ID);
		// This car comes from the base helper findOrCreateRailcar instead of createRailcar. The
		// load below passes a null slot and leaves the rail version at its default.
		Long rcarGkey = findOrCreateRailcar(RC_ID);
		startHibernateAtYard1111();
		Railcar rCar = Railcar.hydrate(rcarGkey);
		assertNotNull(rCar);
		UnitFacilityVisit ufv1 = createYardUnit(CTR_ID1, "20FC", EquipBasicLengthEnum.BASIC20, false);
		TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
		assertNotNull(tvdtls);
		ufv1.updateObCv(tvdtls.getCvdCv());
		endHibernate();
		transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);
		BizResponse response = loadUnitToTrainVisit(tvGkey, CTR_ID1, RC_ID, null);
		assertTrueResponseSuccess(response);
	}

	// load unit belonging to outbound train visit to rcar with slot details but without platforms
	// on lite rail profile should be successful.
	public void testUnitLoad2RcWithSlotWithoutPlfLiteRail() throws BizViolation {
		String RC_TYPE_ID = ArgoTestUtil.getUniqueId("VAP2", 4);
		String RC_ID = ArgoTestUtil.getUniqueId("VRPC", 4);
		String CTR_ID1 = ArgoTestUtil.getUniqueId("VOPU");
		String TV_ID = ArgoTestUtil.getUniqueId("VPTV", 4);

		Long tvGkey = createOutboundTrainVisit(TV_ID);
		startHibernateAtYard1111();
		Railcar rCar = createRailcar(RC_ID, getTestRailRoad());
		assertNotNull(rCar);
		UnitFacilityVisit ufv1 = createYardUnit(CTR_ID1, "20FC", EquipBasicLengthEnum.BASIC20, false);
		TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
		assertNotNull(tvdtls);
		ufv1.updateObCv(tvdtls.getCvdCv());
		setSetting(RailConfig.RAIL_VERSION, "LITE_RAIL");
		endHibernate();
		transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);
		// Slot "1" on a car with no platforms succeeds here because LITE_RAIL is set in this
		// session.
		BizResponse response = loadUnitToTrainVisit(tvGkey, CTR_ID1, RC_ID, "1");
		assertTrueResponseSuccess(response);
	}
	
	// load several units belonging to outbound train visit to rcar with slot details, sharing slots.
	// all loads are expected to succeed
	public void doNottestRailcarSlotAlreadyOccupied() throws BizViolation {
		String RC_TYPE_ID = ArgoTestUtil.getUniqueId("VAP2", 4); 
		String RC_ID = ArgoTestUtil.getUniqueId("VRPC", 4); 
		String CTR_ID1 = ArgoTestUtil.getUniqueId("VOPU"); 
		String CTR_ID2 = ArgoTestUtil.getUniqueId("VTPU"); 
		String CTR_ID3 = ArgoTestUtil.getUniqueId("VTPU"); 
		String CTR_ID4 = ArgoTestUtil.getUniqueId("VFPU");
		String TV_ID = ArgoTestUtil.getUniqueId("VPTV", 4); 

		
		Long tvGkey = createOutboundTrainVisit(TV_ID);
		startHibernateAtYard1111();
		// The type is created in one session and reloaded by gkey in the next before its details
		// are read.
		RailcarType rCarType = RailcarType.createFlatCarType(RC_TYPE_ID, 2L, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
		assertNotNull(rCarType);
		Long rCarTypeGkey = rCarType.getRcartypGkey();
		endHibernate();
		
		startHibernateAtYard1111();
		rCarType = RailcarType.hydrate(rCarTypeGkey);
		// The type's details must show two 20s per platform and one tier, and both the type and
		// the car must have at least one platform.
		assertEquals(Long.valueOf(2), rCarType.getRcartypRailcarDetails().getRcdMax20sPerPlatform());
		assertEquals(Long.valueOf(1), rCarType.getRcartypRailcarDetails().getRcdMaxTiersPerPlatform());
		Set rcarTypPlfs = rCarType.getRcartypPlatforms();
		assertNotNull(rcarTypPlfs.iterator().next());
		Railcar rCar = Railcar.findOrCreateRailcar(RC_ID, rCarType, getTestRailRoad());
		assertNotNull(rCar);
		Set rcarPlfs = rCar.getRcarPlatforms();
		assertNotNull(rcarPlfs.iterator().next());
		UnitFacilityVisit ufv1 = createYardUnit(CTR_ID1, "20FC", EquipBasicLengthEnum.BASIC20, false);
		UnitFacilityVisit ufv2 = createYardUnit(CTR_ID2, "20FC", EquipBasicLengthEnum.BASIC20, false);
		UnitFacilityVisit ufv3 = createYardUnit(CTR_ID3, "20FC", EquipBasicLengthEnum.BASIC20, false);
		UnitFacilityVisit ufv4 = createYardUnit(CTR_ID4, "20FC", EquipBasicLengthEnum.BASIC20, false);
		TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
		assertNotNull(tvdtls);
		ufv1.updateObCv(tvdtls.getCvdCv());
		ufv2.updateObCv(tvdtls.getCvdCv());
		ufv3.updateObCv(tvdtls.getCvdCv());
		ufv4.updateObCv(tvdtls.getCvdCv());
		endHibernate();
		transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);
		BizResponse response = loadUnitToTrainVisit(tvGkey, CTR_ID1, "1", RC_ID);
		assertTrueResponseSuccess(response);
		response = loadUnitToTrainVisit(tvGkey, CTR_ID2, "2", RC_ID);
		assertTrueResponseSuccess(response);
		response = loadUnitToTrainVisit(tvGkey, CTR_ID3, "2", RC_ID);
		assertTrueResponseSuccess(response);
		response = loadUnitToTrainVisit(tvGkey, CTR_ID4, null, RC_ID);
		assertTrueResponseSuccess(response);
	}		
	
	// Should be loaded successfully
	// Current Scenario - Unit To LIE on same slot
	public void doNottestValidate20Into20SameSlot() throws BizViolation {
		String RC_TYPE_ID = ArgoTestUtil.getUniqueId("VAP2", 4);
		String RC_ID = ArgoTestUtil.getUniqueId("VRPC", 4);
		String CTR_ID1 = ArgoTestUtil.getUniqueId("VOPU");
		String CTR_ID2 = ArgoTestUtil.getUniqueId("VTPU");
		String TV_ID = ArgoTestUtil.getUniqueId("VPTV", 4);


		Long tvGkey = createOutboundTrainVisit(TV_ID);
		startHibernateAtYard1111();
		RailcarType rCarType = RailcarType.createFlatCarType(RC_TYPE_ID, 2L, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
		assertNotNull(rCarType);
		Long rCarTypeGkey = rCarType.getRcartypGkey();
		endHibernate();
		
		startHibernateAtYard1111();
		rCarType = RailcarType.hydrate(rCarTypeGkey);
		assertEquals(Long.valueOf(2), rCarType.getRcartypRailcarDetails().getRcdMax20sPerPlatform());
		assertEquals(Long.valueOf(1), rCarType.getRcartypRailcarDetails().getRcdMaxTiersPerPlatform());
		Set rcarTypPlfs = rCarType.getRcartypPlatforms();
		assertNotNull(rcarTypPlfs.iterator().next());
		Railcar rCar = Railcar.findOrCreateRailcar(RC_ID, rCarType, getTestRailRoad());
		assertNotNull(rCar);
		Set rcarPlfs = rCar.getRcarPlatforms();
		assertNotNull(rcarPlfs.iterator().next());
		Set platforms = rCar.getRcarPlatforms();
		RailcarPlatform platform = (RailcarPlatform)platforms.iterator().next();
		// Marks the car's first platform as not lower-20 before the units are created.
		platform.getRcarplfRailcarPlatformDetails().setPlfdIsLower20(Boolean.FALSE);
		
		// Both units use the 20FC type code together with BASIC40 length.
		UnitFacilityVisit ufv1 = createYardUnit(CTR_ID1, "20FC", EquipBasicLengthEnum.BASIC40, false);
		UnitFacilityVisit ufv2 = createYardUnit(CTR_ID2, "20FC", EquipBasicLengthEnum.BASIC40, false);
		TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
		assertNotNull(tvdtls);
		ufv1.updateObCv(tvdtls.getCvdCv());
		ufv2.updateObCv(tvdtls.getCvdCv());
		endHibernate();
		transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);
		BizResponse response = loadUnitToTrainVisit(tvGkey, CTR_ID1, "1", RC_ID);
		assertTrueResponseSuccess(response);
		response = loadUnitToTrainVisit(tvGkey, CTR_ID2, "1", RC_ID);
		assertTrueResponseSuccess(response);
	}		
	// Should fail with RAIL_RCAR_SLOT_INVALID.
	// Current Scenario - second unit goes to a slot the railcar does not have.
	public void testValSlotWithUncertainPosition() throws BizViolation {
		String RC_TYPE_ID = ArgoTestUtil.getUniqueId("VAP2", 4);
		String RC_ID = ArgoTestUtil.getUniqueId("VRPC", 4);
		String CTR_ID1 = ArgoTestUtil.getUniqueId("VOPU");
		String CTR_ID2 = ArgoTestUtil.getUniqueId("VTPU");
		String TV_ID = ArgoTestUtil.getUniqueId("VPTV", 4);


		Long tvGkey = createOutboundTrainVisit(TV_ID);
		startHibernateAtYard1111();
		// The assertions after the reload show what this flat type provides: at most two 20s per
		// platform, one tier per platform, and a first platform whose lower-20 flag is true.
		RailcarType rCarType = RailcarType.createFlatCarType(RC_TYPE_ID, 2L, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
		assertNotNull(rCarType);
		Long rCarTypeGkey = rCarType.getRcartypGkey();
		endHibernate();
		
		startHibernateAtYard1111();
		rCarType = RailcarType.hydrate(rCarTypeGkey);
		assertEquals(Long.valueOf(2), rCarType.getRcartypRailcarDetails().getRcdMax20sPerPlatform());
		assertEquals(Long.valueOf(1), rCarType.getRcartypRailcarDetails().getRcdMaxTiersPerPlatform());
		Set rcarTypPlfs = rCarType.getRcartypPlatforms();
		assertNotNull(rcarTypPlfs.iterator().next());
		Railcar rCar = Railcar.findOrCreateRailcar(RC_ID, rCarType, getTestRailRoad());
		assertNotNull(rCar);
		Set rcarPlfs = rCar.getRcarPlatforms();
		RailcarPlatform rcarPlf = (RailcarPlatform)rcarPlfs.iterator().next();
		assertNotNull(rcarPlf);
		// getPlfdIsLower20 returns a Boolean that assertTrue unboxes. A null flag would throw
		// NullPointerException instead of failing the assertion.
		assertTrue(rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdIsLower20());

		UnitFacilityVisit ufv1 = createYardUnit(CTR_ID1, "20FC", EquipBasicLengthEnum.BASIC20, false);
		UnitFacilityVisit ufv2 = createYardUnit(CTR_ID2, "20FC", EquipBasicLengthEnum.BASIC20, false);
		TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
		assertNotNull(tvdtls);
		ufv1.updateObCv(tvdtls.getCvdCv());
		ufv2.updateObCv(tvdtls.getCvdCv());
		endHibernate();
		transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);
		// Slot "1" is accepted for the first 20. Slot "3" for the second 20 is refused with
		// RAIL_RCAR_SLOT_INVALID.
		BizResponse response = loadUnitToTrainVisit(tvGkey, CTR_ID1, RC_ID, "1");
		assertTrueResponseSuccess(response);
		response = loadUnitToTrainVisit(tvGkey, CTR_ID2, RC_ID, "3");
		assertResponseFailed(response, RailPropertyKeys.RAIL_RCAR_SLOT_INVALID);
	}	
	// Should fail with RAIL_RCAR_SLOT_INVALID.
	// Current Scenario - second unit goes to a slot position that is invalid
	public void testValSlotWithInvalidSlotPosition() throws BizViolation {
		String RC_TYPE_ID = ArgoTestUtil.getUniqueId("VAP2", 4); 
		String RC_ID = ArgoTestUtil.getUniqueId("VRPC", 4); 
		String CTR_ID1 = ArgoTestUtil.getUniqueId("VOPU"); 
		String CTR_ID2 = ArgoTestUtil.getUniqueId("VTPU"); 
		String TV_ID = ArgoTestUtil.getUniqueId("VPTV", 4); 


		Long tvGkey = createOutboundTrainVisit(TV_ID);
		startHibernateAtYard1111();
		RailcarType rCarType = RailcarType.createFlatCarType(RC_TYPE_ID, 2L, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
		assertNotNull(rCarType);
		Long rCarTypeGkey = rCarType.getRcartypGkey();
		endHibernate();
		
		startHibernateAtYard1111();
		rCarType = RailcarType.hydrate(rCarTypeGkey);
		assertEquals(Long.valueOf(2), rCarType.getRcartypRailcarDetails().getRcdMax20sPerPlatform());
		assertEquals(Long.valueOf(1), rCarType.getRcartypRailcarDetails().getRcdMaxTiersPerPlatform());
		Set rcarTypPlfs = rCarType.getRcartypPlatforms();
		assertNotNull(rcarTypPlfs.iterator().next());
		Railcar rCar = Railcar.findOrCreateRailcar(RC_ID, rCarType, getTestRailRoad());
		assertNotNull(rCar);
		Set rcarPlfs = rCar.getRcarPlatforms();
		RailcarPlatform rcarPlf = (RailcarPlatform)rcarPlfs.iterator().next();
		assertNotNull(rcarPlf);
		assertTrue(rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdIsLower20());

		UnitFacilityVisit ufv1 = createYardUnit(CTR_ID1, "20FC", EquipBasicLengthEnum.BASIC20, false);
		UnitFacilityVisit ufv2 = createYardUnit(CTR_ID2, "20FC", EquipBasicLengthEnum.BASIC20, false);
		TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
		assertNotNull(tvdtls);
		ufv1.updateObCv(tvdtls.getCvdCv());
		ufv2.updateObCv(tvdtls.getCvdCv());
		endHibernate();
		transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);
		// On the same type, slot "2" is accepted and the non-numeric "A" is refused with
		// RAIL_RCAR_SLOT_INVALID.
		BizResponse response = loadUnitToTrainVisit(tvGkey, CTR_ID1, RC_ID, "2");
		assertTrueResponseSuccess(response);
		response = loadUnitToTrainVisit(tvGkey, CTR_ID2, RC_ID, "A");
		assertResponseFailed(response, RailPropertyKeys.RAIL_RCAR_SLOT_INVALID);
	}	
	// Both 40 ft units should load.
	// Current Scenario - 40 ft units on a platform not restricted to lower 20s.
	public void testValidateUnitWhen40LoadToRC() throws BizViolation {
		String RC_TYPE_ID = ArgoTestUtil.getUniqueId("VAP2", 4); 
		String RC_ID = ArgoTestUtil.getUniqueId("VRPC", 4); 
		String CTR_ID1 = ArgoTestUtil.getUniqueId("VOPU"); 
		String CTR_ID2 = ArgoTestUtil.getUniqueId("VTPU"); 
		String TV_ID = ArgoTestUtil.getUniqueId("VPTV", 4); 

		Long tvGkey = createOutboundTrainVisit(TV_ID);
		startHibernateAtYard1111();
		RailcarType rCarType = RailcarType.createFlatCarType(RC_TYPE_ID, 2L, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
		assertNotNull(rCarType);
		Long rCarTypeGkey = rCarType.getRcartypGkey();
		endHibernate();
		
		startHibernateAtYard1111();
		rCarType = RailcarType.hydrate(rCarTypeGkey);
		assertEquals(Long.valueOf(2), rCarType.getRcartypRailcarDetails().getRcdMax20sPerPlatform());
		assertEquals(Long.valueOf(1), rCarType.getRcartypRailcarDetails().getRcdMaxTiersPerPlatform());
		Set rcarTypPlfs = rCarType.getRcartypPlatforms();
		assertNotNull(rcarTypPlfs.iterator().next());
		Railcar rCar = Railcar.findOrCreateRailcar(RC_ID, rCarType, getTestRailRoad());
		assertNotNull(rCar);
		Set rcarPlfs = rCar.getRcarPlatforms();
		assertNotNull(rcarPlfs.iterator().next());
		RailcarPlatform rcarPlf = (RailcarPlatform)rcarPlfs.iterator().next();
		// Turns off lower-20 on the first platform; the lower-40 flag is not touched.
		rcarPlf.getRcarplfRailcarPlatformDetails().setPlfdIsLower20(Boolean.FALSE);
		
		UnitFacilityVisit ufv1 = createYardUnit(CTR_ID1, "40FC", EquipBasicLengthEnum.BASIC40, false);
		UnitFacilityVisit ufv2 = createYardUnit(CTR_ID2, "40FC", EquipBasicLengthEnum.BASIC40, false);
		TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
		assertNotNull(tvdtls);
		ufv1.updateObCv(tvdtls.getCvdCv());
		ufv2.updateObCv(tvdtls.getCvdCv());
		endHibernate();
		transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);
		// Both 40s load, one into slot "1" and one into slot "2".
		BizResponse response = loadUnitToTrainVisit(tvGkey, CTR_ID1, RC_ID, "1");
		assertTrueResponseSuccess(response);
		response = loadUnitToTrainVisit(tvGkey, CTR_ID2, RC_ID, "2");
		assertTrueResponseSuccess(response);
	}	
	/**
	 * Units: CTR1 40FC, CTR2 40FR, CTR3 20FC, CTR4 20FR
	 * Plf: lower 20s allowed
	 * Should fail with the BizViolation, "RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED" for the 40s
	 * @throws BizViolation
	 */
	public void testValidateUnitPlfAllowsOnlyDry20s() throws BizViolation {
		String RC_TYPE_ID = ArgoTestUtil.getUniqueId("CAP2", 4); 
		String RC_ID = ArgoTestUtil.getUniqueId("CRPC", 4); 
		String CTR_ID1 = ArgoTestUtil.getUniqueId("COPU"); 
		String CTR_ID2 = ArgoTestUtil.getUniqueId("CTPU"); 
		String CTR_ID3 = ArgoTestUtil.getUniqueId("CTTU"); 
		String CTR_ID4 = ArgoTestUtil.getUniqueId("CFPU"); 
		String TV_ID = ArgoTestUtil.getUniqueId("CPTV", 4); 
		
		Long tvGkey = createOutboundTrainVisit(TV_ID);
		startHibernateAtYard1111();
		RailcarType rCarType = RailcarType.createFlatCarType(RC_TYPE_ID, 2L, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
		assertNotNull(rCarType);
		Long rCarTypeGkey = rCarType.getRcartypGkey();
		endHibernate();
		
		startHibernateAtYard1111();
		rCarType = RailcarType.hydrate(rCarTypeGkey);
		assertEquals(Long.valueOf(2), rCarType.getRcartypRailcarDetails().getRcdMax20sPerPlatform());
		assertEquals(Long.valueOf(1), rCarType.getRcartypRailcarDetails().getRcdMaxTiersPerPlatform());
		Set rcarTypPlfs = rCarType.getRcartypPlatforms();
		assertNotNull(rcarTypPlfs.iterator().next());
		Railcar rCar = Railcar.findOrCreateRailcar(RC_ID, rCarType, getTestRailRoad());
		assertNotNull(rCar);
		Set rcarPlfs = rCar.getRcarPlatforms();
		RailcarPlatform rcarPlf = (RailcarPlatform)rcarPlfs.iterator().next();
		assertNotNull(rcarPlf);
		// The platform keeps the flags it was created with, lower-20 true, for this case.
		assertTrue(rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdIsLower20());

		UnitFacilityVisit ufv1 = createYardUnit(CTR_ID1, "40FC", EquipBasicLengthEnum.BASIC40, false);
		// In these platform tests, the last createYardUnit argument is true for the FR type codes
		// and false for FC.
		UnitFacilityVisit ufv2 = createYardUnit(CTR_ID2, "40FR", EquipBasicLengthEnum.BASIC40, true);
		UnitFacilityVisit ufv3 = createYardUnit(CTR_ID3, "20FC", EquipBasicLengthEnum.BASIC20, false);
		UnitFacilityVisit ufv4 = createYardUnit(CTR_ID4, "20FR", EquipBasicLengthEnum.BASIC20, true);
		TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
		assertNotNull(tvdtls);
		ufv1.updateObCv(tvdtls.getCvdCv());
		ufv2.updateObCv(tvdtls.getCvdCv());
		ufv3.updateObCv(tvdtls.getCvdCv());
		ufv4.updateObCv(tvdtls.getCvdCv());
		endHibernate();
		transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);
		// The outcome follows length only. Both 40s, FC and FR, fail with
		// RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED, and both 20s load into the same slot "1".
		BizResponse response = loadUnitToTrainVisit(tvGkey, CTR_ID1, RC_ID, "1");
		assertResponseFailed(response, RailPropertyKeys.RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED);
		response = loadUnitToTrainVisit(tvGkey, CTR_ID2, RC_ID, "1");
		assertResponseFailed(response, RailPropertyKeys.RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED);
		response = loadUnitToTrainVisit(tvGkey, CTR_ID3, RC_ID, "1");
		assertTrueResponseSuccess(response);
		response = loadUnitToTrainVisit(tvGkey, CTR_ID4, RC_ID, "1");
		assertTrueResponseSuccess(response);
	}	
	/**
	 * Units: CTR1 20FC, CTR2 20FR, CTR3 40FC, CTR4 40FR
	 * Plf: lower 40s allowed, lower 20s not allowed
	 * Should fail with the BizViolation, "RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED" for the 20s
	 * @throws BizViolation
	 */
	public void testValidateUnitPlfAllowsOnlyDry40s() throws BizViolation {
		String RC_TYPE_ID = ArgoTestUtil.getUniqueId("DAP2", 4); 
		String RC_ID = ArgoTestUtil.getUniqueId("DRPC", 4); 
		String CTR_ID1 = ArgoTestUtil.getUniqueId("DOPU"); 
		String CTR_ID2 = ArgoTestUtil.getUniqueId("DTPU"); 
		String CTR_ID3 = ArgoTestUtil.getUniqueId("DTTU"); 
		String CTR_ID4 = ArgoTestUtil.getUniqueId("DFPU"); 
		String TV_ID = ArgoTestUtil.getUniqueId("DPTV", 4); 
		
		Long tvGkey = createOutboundTrainVisit(TV_ID);
		startHibernateAtYard1111();
		RailcarType rCarType = RailcarType.createFlatCarType(RC_TYPE_ID, 2L, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
		assertNotNull(rCarType);
		Long rCarTypeGkey = rCarType.getRcartypGkey();
		endHibernate();
		
		startHibernateAtYard1111();
		rCarType = RailcarType.hydrate(rCarTypeGkey);
		assertEquals(Long.valueOf(2), rCarType.getRcartypRailcarDetails().getRcdMax20sPerPlatform());
		assertEquals(Long.valueOf(1), rCarType.getRcartypRailcarDetails().getRcdMaxTiersPerPlatform());
		Set rcarTypPlfs = rCarType.getRcartypPlatforms();
		assertNotNull(rcarTypPlfs.iterator().next());
		Railcar rCar = Railcar.findOrCreateRailcar(RC_ID, rCarType, getTestRailRoad());
		assertNotNull(rCar);
		Set rcarPlfs = rCar.getRcarPlatforms();
		RailcarPlatform rcarPlf = (RailcarPlatform)rcarPlfs.iterator().next();
		assertNotNull(rcarPlf);
		// Switches the platform from lower-20 to lower-40, the reverse of the previous test.
		rcarPlf.getRcarplfRailcarPlatformDetails().setPlfdIsLower20(Boolean.FALSE);
		rcarPlf.getRcarplfRailcarPlatformDetails().setPlfdIsLower40(Boolean.TRUE);
		assertTrue(rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdIsLower40());

		UnitFacilityVisit ufv1 = createYardUnit(CTR_ID1, "20FC", EquipBasicLengthEnum.BASIC20, false);
		UnitFacilityVisit ufv2 = createYardUnit(CTR_ID2, "20FR", EquipBasicLengthEnum.BASIC20, true);
		UnitFacilityVisit ufv3 = createYardUnit(CTR_ID3, "40FC", EquipBasicLengthEnum.BASIC40, false);
		UnitFacilityVisit ufv4 = createYardUnit(CTR_ID4, "40FR", EquipBasicLengthEnum.BASIC40, true);
		TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
		assertNotNull(tvdtls);
		ufv1.updateObCv(tvdtls.getCvdCv());
		ufv2.updateObCv(tvdtls.getCvdCv());
		ufv3.updateObCv(tvdtls.getCvdCv());
		ufv4.updateObCv(tvdtls.getCvdCv());
		endHibernate();
		transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);
		// Outcomes mirror testValidateUnitPlfAllowsOnlyDry20s: both 20s fail and both 40s load.
		BizResponse response = loadUnitToTrainVisit(tvGkey, CTR_ID1, RC_ID, "1");
		assertResponseFailed(response, RailPropertyKeys.RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED);
		response = loadUnitToTrainVisit(tvGkey, CTR_ID2, RC_ID, "1");
		assertResponseFailed(response, RailPropertyKeys.RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED);
		response = loadUnitToTrainVisit(tvGkey, CTR_ID3, RC_ID, "1");
		assertTrueResponseSuccess(response);
		response = loadUnitToTrainVisit(tvGkey, CTR_ID4, RC_ID, "1");
		assertTrueResponseSuccess(response);
	}
	
	
	
	// Plf: Only 20 Reefers Allowed
	// Units: CTR1 20FC, CTR2 40FC, CTR3 40FR, CTR4 20FR
	// Should FAIL for units CTR2 40FC, CTR3 40FR 
	public void testValidateUnitPlfAllowsOnly20Reefers() throws BizViolation {
		String RC_TYPE_ID = ArgoTestUtil.getUniqueId("VAP2", 4); 
		String RC_ID = ArgoTestUtil.getUniqueId("VRPC", 4); 
		String CTR_ID1 = ArgoTestUtil.getUniqueId("POPU"); 
		String CTR_ID2 = ArgoTestUtil.getUniqueId("PTPU"); 
		String CTR_ID3 = ArgoTestUtil.getUniqueId("PTHU"); 
		String CTR_ID4 = ArgoTestUtil.getUniqueId("PFPU"); 
		String TV_ID = ArgoTestUtil.getUniqueId("PPTV", 4); 
		
		Long tvGkey = createOutboundTrainVisit(TV_ID);
		startHibernateAtYard1111();
		RailcarType rCarType = RailcarType.createFlatCarType(RC_TYPE_ID, 2L, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
		assertNotNull(rCarType);
		Long rCarTypeGkey = rCarType.getRcartypGkey();
		endHibernate();
		
		startHibernateAtYard1111();
		rCarType = RailcarType.hydrate(rCarTypeGkey);
		assertEquals(Long.valueOf(2), rCarType.getRcartypRailcarDetails().getRcdMax20sPerPlatform());
		assertEquals(Long.valueOf(1), rCarType.getRcartypRailcarDetails().getRcdMaxTiersPerPlatform());
		Set rcarTypPlfs = rCarType.getRcartypPlatforms();
		assertNotNull(rcarTypPlfs.iterator().next());
		Railcar rCar = Railcar.findOrCreateRailcar(RC_ID, rCarType, getTestRailRoad());
		assertNotNull(rCar);
		
		Set rcarPlfs = rCar.getRcarPlatforms();
		RailcarPlatform rcarPlf = (RailcarPlatform)rcarPlfs.iterator().next();
		assertNotNull(rcarPlf);
		// Adds lower-reefer on top of the lower-20 flag the platform was created with.
		rcarPlf.getRcarplfRailcarPlatformDetails().setPlfdIsLowerReefer(Boolean.TRUE);
		assertTrue(rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdIsLowerReefer());

		UnitFacilityVisit ufv1 = createYardUnit(CTR_ID1, "20FC", EquipBasicLengthEnum.BASIC20, false); // Case: Should PASS
		UnitFacilityVisit ufv2 = createYardUnit(CTR_ID2, "40FC", EquipBasicLengthEnum.BASIC40, false); // Case: Should FAIL
		UnitFacilityVisit ufv3 = createYardUnit(CTR_ID3, "40FR", EquipBasicLengthEnum.BASIC40, true); // Case: Should FAIL
		UnitFacilityVisit ufv4 = createYardUnit(CTR_ID4, "20FR", EquipBasicLengthEnum.BASIC20, true); // Case: Should PASS
		TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
		assertNotNull(tvdtls);
		ufv1.updateObCv(tvdtls.getCvdCv());
		ufv2.updateObCv(tvdtls.getCvdCv());
		ufv3.updateObCv(tvdtls.getCvdCv());
		ufv4.updateObCv(tvdtls.getCvdCv());
		endHibernate();
		transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);
		// Results match lower-20 alone: 20FC and 20FR load, and 40FC and 40FR fail. The FR flag
		// does not change any outcome here; only length does.
		BizResponse response = loadUnitToTrainVisit(tvGkey, CTR_ID1, RC_ID, "1");
		assertTrueResponseSuccess(response);
		response = loadUnitToTrainVisit(tvGkey, CTR_ID2, RC_ID, "1");
		assertResponseFailed(response, RailPropertyKeys.RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED);
		response = loadUnitToTrainVisit(tvGkey, CTR_ID3, RC_ID, "1");
		assertResponseFailed(response, RailPropertyKeys.RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED);
		response = loadUnitToTrainVisit(tvGkey, CTR_ID4, RC_ID, "1");
		assertTrueResponseSuccess(response);
	}	
	
	// Plf: Only 40 Reefers Allowed
	// Units: CTR1 20FC, CTR2 40FC, CTR3 40FR, CTR4 20FR
	// Should FAIL for units CTR1 20FC, CTR4 20FR 
	public void testValidateUnitPlfAllowsOnly40Reefers() throws BizViolation {
		String RC_TYPE_ID = ArgoTestUtil.getUniqueId("BAP2", 4);
		String RC_ID = ArgoTestUtil.getUniqueId("BRPC", 4);
		String CTR_ID1 = ArgoTestUtil.getUniqueId("BOPU");
		String CTR_ID2 = ArgoTestUtil.getUniqueId("BTPU");
		String CTR_ID3 = ArgoTestUtil.getUniqueId("BTHU");
		String CTR_ID4 = ArgoTestUtil.getUniqueId("BFPU");
		String TV_ID = ArgoTestUtil.getUniqueId("BPTV", 4);
		
		Long tvGkey = createOutboundTrainVisit(TV_ID);
		startHibernateAtYard1111();
		RailcarType rCarType = RailcarType.createFlatCarType(RC_TYPE_ID, 2L, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
		assertNotNull(rCarType);
		Long rCarTypeGkey = rCarType.getRcartypGkey();
		endHibernate();
		
		startHibernateAtYard1111();
		rCarType = RailcarType.hydrate(rCarTypeGkey);
		assertEquals(Long.valueOf(2), rCarType.getRcartypRailcarDetails().getRcdMax20sPerPlatform());
		assertEquals(Long.valueOf(1), rCarType.getRcartypRailcarDetails().getRcdMaxTiersPerPlatform());
		Set rcarTypPlfs = rCarType.getRcartypPlatforms();
		assertNotNull(rcarTypPlfs.iterator().next());
		Railcar rCar = Railcar.findOrCreateRailcar(RC_ID, rCarType, getTestRailRoad());
		assertNotNull(rCar);
		Set rcarPlfs = rCar.getRcarPlatforms();
		RailcarPlatform rcarPlf = (RailcarPlatform)rcarPlfs.iterator().next();
		assertNotNull(rcarPlf);
		rcarPlf.getRcarplfRailcarPlatformDetails().setPlfdIsLower20(Boolean.FALSE);
		rcarPlf.getRcarplfRailcarPlatformDetails().setPlfdIsLower40(Boolean.TRUE);  
		// Ends with lower-40 and lower-reefer on and lower-20 off.
		rcarPlf.getRcarplfRailcarPlatformDetails().setPlfdIsLowerReefer(Boolean.TRUE);
		assertTrue(rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdIsLowerReefer());

		UnitFacilityVisit ufv1 = createYardUnit(CTR_ID1, "20FC", EquipBasicLengthEnum.BASIC20, false); // Case: Should FAIL
		UnitFacilityVisit ufv2 = createYardUnit(CTR_ID2, "40FC", EquipBasicLengthEnum.BASIC40, false); // Case: Should PASS
		UnitFacilityVisit ufv3 = createYardUnit(CTR_ID3, "40FR", EquipBasicLengthEnum.BASIC40, true); // Case: Should PASS
		UnitFacilityVisit ufv4 = createYardUnit(CTR_ID4, "20FR", EquipBasicLengthEnum.BASIC20, true); // Case: Should Fail
		TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
		assertNotNull(tvdtls);
		ufv1.updateObCv(tvdtls.getCvdCv());
		ufv2.updateObCv(tvdtls.getCvdCv());
		ufv3.updateObCv(tvdtls.getCvdCv());
		ufv4.updateObCv(tvdtls.getCvdCv());
		endHibernate();
		transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);
		// Length decides again: 20FC and 20FR fail, and 40FC and 40FR load, the same as the
		// lower-40-only test.
		BizResponse response = loadUnitToTrainVisit(tvGkey, CTR_ID1, RC_ID, "1");
		assertResponseFailed(response, RailPropertyKeys.RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED);
		response = loadUnitToTrainVisit(tvGkey, CTR_ID2, RC_ID, "1");
		assertTrueResponseSuccess(response);
		response = loadUnitToTrainVisit(tvGkey, CTR_ID3, RC_ID, "1");
		assertTrueResponseSuccess(response);
		response = loadUnitToTrainVisit(tvGkey, CTR_ID4, RC_ID, "1");
		assertResponseFailed(response, RailPropertyKeys.RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED);
	}	
	// Plf: 20s, 40s and Reefers Allowed
	// Units: CTR1 20FC, CTR2 40FC, CTR3 40FR, CTR4 20FR
	// Should PASS for units CTR1 20FC, CTR2 40FC, CTR3 40FR, CTR4 20FR 
	public void testValidateUnitPlfAllowsOnly20ReefersOr40Reefers() throws BizViolation {
		String RC_TYPE_ID = ArgoTestUtil.getUniqueId("AAP2", 4);
		String RC_ID = ArgoTestUtil.getUniqueId("ARPC", 4);
		String CTR_ID1 = ArgoTestUtil.getUniqueId("AOPU");
		String CTR_ID2 = ArgoTestUtil.getUniqueId("ATPU");
		String CTR_ID3 = ArgoTestUtil.getUniqueId("ATTU");
		String CTR_ID4 = ArgoTestUtil.getUniqueId("AFPU");
		String TV_ID = ArgoTestUtil.getUniqueId("APTV", 4);
		
		Long tvGkey = createOutboundTrainVisit(TV_ID);
		startHibernateAtYard1111();
		RailcarType rCarType = RailcarType.createFlatCarType(RC_TYPE_ID, 2L, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
		assertNotNull(rCarType);
		Long rCarTypeGkey = rCarType.getRcartypGkey();
		endHibernate();
		
		startHibernateAtYard1111();
		rCarType = RailcarType.hydrate(rCarTypeGkey);
		assertEquals(Long.valueOf(2), rCarType.getRcartypRailcarDetails().getRcdMax20sPerPlatform());
		assertEquals(Long.valueOf(1), rCarType.getRcartypRailcarDetails().getRcdMaxTiersPerPlatform());
		Set rcarTypPlfs = rCarType.getRcartypPlatforms();
		assertNotNull(rcarTypPlfs.iterator().next());
		Railcar rCar = Railcar.findOrCreateRailcar(RC_ID, rCarType, getTestRailRoad());
		assertNotNull(rCar);
		Set rcarPlfs = rCar.getRcarPlatforms();
		RailcarPlatform rcarPlf = (RailcarPlatform)rcarPlfs.iterator().next();
		assertNotNull(rcarPlf);
		// All three flags end up true: lower-20 from creation, and lower-40 and lower-reefer set
		// just below.
		assertTrue(rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdIsLower20());
		rcarPlf.getRcarplfRailcarPlatformDetails().setPlfdIsLower40(Boolean.TRUE);
		assertTrue(rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdIsLower40());
		rcarPlf.getRcarplfRailcarPlatformDetails().setPlfdIsLowerReefer(Boolean.TRUE);
		assertTrue(rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdIsLowerReefer());

		UnitFacilityVisit ufv1 = createYardUnit(CTR_ID1, "20FC", EquipBasicLengthEnum.BASIC20, false); // Case: Should PASS
		UnitFacilityVisit ufv2 = createYardUnit(CTR_ID2, "40FC", EquipBasicLengthEnum.BASIC40, false); // Case: Should PASS
		UnitFacilityVisit ufv3 = createYardUnit(CTR_ID3, "40FR", EquipBasicLengthEnum.BASIC40, true); // Case: Should PASS
		UnitFacilityVisit ufv4 = createYardUnit(CTR_ID4, "20FR", EquipBasicLengthEnum.BASIC20, true); // Case: Should PASS
		TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
		assertNotNull(tvdtls);
		ufv1.updateObCv(tvdtls.getCvdCv());
		ufv2.updateObCv(tvdtls.getCvdCv());
		ufv3.updateObCv(tvdtls.getCvdCv());
		ufv4.updateObCv(tvdtls.getCvdCv());
		endHibernate();
		transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);
		// With both lengths allowed, all four units load one after another into slot "1" of the
		// same car.
		BizResponse response = loadUnitToTrainVisit(tvGkey, CTR_ID1, RC_ID, "1");
		assertTrueResponseSuccess(response);
		response = loadUnitToTrainVisit(tvGkey, CTR_ID2, RC_ID, "1");
		assertTrueResponseSuccess(response);
		response = loadUnitToTrainVisit(tvGkey, CTR_ID3, RC_ID, "1");
		assertTrueResponseSuccess(response);
		response = loadUnitToTrainVisit(tvGkey, CTR_ID4, RC_ID, "1");
		assertTrueResponseSuccess(response);
	}	
	
	// Plf: 20s and 40s Allowed
	// Units: CTR1 20FC, CTR2 40FC, CTR3 40FR, CTR4 20FR
	// Should PASS for all units
	public void testValidateUnitPlfAllowsOnly20Or40() throws BizViolation {
		String RC_TYPE_ID = ArgoTestUtil.getUniqueId("VPA2", 4); 
		String RC_ID = ArgoTestUtil.getUniqueId("VPRC", 4); 
		String CTR_ID1 = ArgoTestUtil.getUniqueId("VPOU"); 
		String CTR_ID2 = ArgoTestUtil.getUniqueId("VPTU"); 
		String CTR_ID3 = ArgoTestUtil.getUniqueId("VTTU"); 
		String CTR_ID4 = ArgoTestUtil.getUniqueId("VPFU"); 
		String TV_ID = ArgoTestUtil.getUniqueId("VPTV", 4); 


		Long tvGkey = createOutboundTrainVisit(TV_ID);
		startHibernateAtYard1111();
		RailcarType rCarType = RailcarType.createFlatCarType(RC_TYPE_ID, 2L, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
		assertNotNull(rCarType);
		Long rCarTypeGkey = rCarType.getRcartypGkey();
		endHibernate();
		
		startHibernateAtYard1111();
		rCarType = RailcarType.hydrate(rCarTypeGkey);
		assertEquals(Long.valueOf(2), rCarType.getRcartypRailcarDetails().getRcdMax20sPerPlatform());
		assertEquals(Long.valueOf(1), rCarType.getRcartypRailcarDetails().getRcdMaxTiersPerPlatform());
		Set rcarTypPlfs = rCarType.getRcartypPlatforms();
		assertNotNull(rcarTypPlfs.iterator().next());
		Railcar rCar = Railcar.findOrCreateRailcar(RC_ID, rCarType, getTestRailRoad());
		assertNotNull(rCar);
		Set rcarPlfs = rCar.getRcarPlatforms();
		RailcarPlatform rcarPlf = (RailcarPlatform)rcarPlfs.iterator().next();
		assertNotNull(rcarPlf);
		// Lower-20 from creation plus lower-40. Lower-reefer is not set in this test.
		assertTrue(rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdIsLower20());
		rcarPlf.getRcarplfRailcarPlatformDetails().setPlfdIsLower40(Boolean.TRUE);
		assertTrue(rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdIsLower40());

		UnitFacilityVisit ufv1 = createYardUnit(CTR_ID1, "20FC", EquipBasicLengthEnum.BASIC20, false); // Case: Should PASS
		UnitFacilityVisit ufv2 = createYardUnit(CTR_ID2, "40FC", EquipBasicLengthEnum.BASIC40, false); // Case: Should PASS
		UnitFacilityVisit ufv3 = createYardUnit(CTR_ID3, "40FR", EquipBasicLengthEnum.BASIC40, true); // Case: Should PASS
		UnitFacilityVisit ufv4 = createYardUnit(CTR_ID4, "20FR", EquipBasicLengthEnum.BASIC20, true); // Case: Should PASS
		TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
		assertNotNull(tvdtls);
		ufv1.updateObCv(tvdtls.getCvdCv());
		ufv2.updateObCv(tvdtls.getCvdCv());
		ufv3.updateObCv(tvdtls.getCvdCv());
		ufv4.updateObCv(tvdtls.getCvdCv());
		endHibernate();
		transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);
		// The same four units give the same results as in the previous test. With both lengths
		// allowed, lower-reefer makes no difference to these loads.
		BizResponse response = loadUnitToTrainVisit(tvGkey, CTR_ID1, RC_ID, "1");
		assertTrueResponseSuccess(response);
		response = loadUnitToTrainVisit(tvGkey, CTR_ID2, RC_ID, "1");
		assertTrueResponseSuccess(response);
		response = loadUnitToTrainVisit(tvGkey, CTR_ID3, RC_ID, "1");
		assertTrueResponseSuccess(response);
		response = loadUnitToTrainVisit(tvGkey, CTR_ID4, RC_ID, "1");
		assertTrueResponseSuccess(response);
	}
	
	/**
	 * Builds and saves a railcar directly instead of through Railcar.findOrCreateRailcar. The id
	 * is trimmed, and a null id stays null. Only id and owner are set and no type is attached, so
	 * callers get a car whose platforms are null. Must be called inside an open session, because
	 * it saves through HibernateApi.
	 */
	private static Railcar createRailcar(String inRcarId,
	                                     Railroad inRcarOwner) {
		inRcarId = (inRcarId != null) ? inRcarId.trim() : null;
		Railcar rcar = new Railcar();
		rcar.setRcarId(inRcarId);
		rcar.setRcarOwner(inRcarOwner);
		HibernateApi.getInstance().save(rcar);
		return rcar;

	}

	/**
	 * Checks isDoubleStacked and isNonDoubleStacked against the railcar's max tiers per platform,
	 * including missing and zero values.
	 */
	public void testDoubleStackedRailCar() {
		String RC_ID = "T2VRCDRC";
		String RC_TYPE_ID = "T2VRCDRCT";

		startHibernateAtYard1111();

		RailcarType rcarType = RailcarType.findOrCreateRailcarType(RC_TYPE_ID);
		Railcar rcar = Railcar.findOrCreateRailcar(RC_ID, rcarType, getTestRailRoad());
		// With no details object, both methods must throw a BizViolation keyed
		// RAILCAR_BADLY_DEFINED_TIERS_HIGH instead of returning an answer.
		rcar.setRcarRailcarDetails(null);
		try {
			rcar.isDoubleStacked();
			fail("tiers not defined! should have failed here");
		} catch (BizViolation inBizViolation) {
			assertTrue(RailPropertyKeys.RAILCAR_BADLY_DEFINED_TIERS_HIGH.equals(inBizViolation.getMessageKey()));

		}

		try {
			rcar.isNonDoubleStacked();
			fail("tiers not defined! should have failed here");
		} catch (BizViolation inBizViolation) {
			assertTrue(RailPropertyKeys.RAILCAR_BADLY_DEFINED_TIERS_HIGH.equals(inBizViolation.getMessageKey()));
		}

		RailcarDetails rcarDetails = new RailcarDetails();
		// A details object with 0 tiers is treated like missing details: both calls throw the same
		// key.
		rcarDetails.setRcdMaxTiersPerPlatform(0l);
		rcar.setRcarRailcarDetails(rcarDetails);
		try {
			rcar.isDoubleStacked();
			fail("tiers not defined! should have failed here");
		} catch (BizViolation inBizViolation) {
			assertTrue(RailPropertyKeys.RAILCAR_BADLY_DEFINED_TIERS_HIGH.equals(inBizViolation.getMessageKey()));

		}

		try {
			rcar.isNonDoubleStacked();
			fail("tiers not defined! should have failed here");
		} catch (BizViolation inBizViolation) {
			assertTrue(RailPropertyKeys.RAILCAR_BADLY_DEFINED_TIERS_HIGH.equals(inBizViolation.getMessageKey()));
		}

		try {

			// Tier values are changed on rcarDetails, the object set on the car above, and the
			// asserts expect the car to reflect each change. 1 tier gives non-double. 2 gives
			// double. 3 gives not double but non-double, so only exactly 2 counts as
			// double-stacked.
			rcarDetails.setRcdMaxTiersPerPlatform(1l);
			assertFalse(rcar.isDoubleStacked());
			assertTrue(rcar.isNonDoubleStacked());

			rcarDetails.setRcdMaxTiersPerPlatform(2l);
			assertTrue(rcar.isDoubleStacked());
			assertFalse(rcar.isNonDoubleStacked());

			rcarDetails.setRcdMaxTiersPerPlatform(3l);
			assertFalse(rcar.isDoubleStacked());
			assertTrue(rcar.isNonDoubleStacked());

		} catch (BizViolation inBizViolation) {
			// No BizViolation is expected once tiers are 1, 2 or 3; one here fails the test.
			failOnException("", inBizViolation);
		}

		endHibernate();
	}

	/**
	 * Tiers per car: TNDCAR1 1, TNDCAR2 1, TNDCAR3 2, TNDCAR4 1, TNDCAR5 2, TNDCAR6 2. Only 2-tier
	 * cars are double-stacked, so cars 1, 2, 3, 4 give 3 non-double of 4, which is 75 percent.
	 * Cars 1, 2, 3, 5 give 2 of 4 (50 percent), and cars 1, 3, 5, 6 give 1 of 4 (25 percent).
	 */
	public void testNonDoubleStackRcarCount() {
		startHibernateAtYard1111();
		// Each car is returned from a session that has ended. Only its gkey is read afterwards, to
		// add it to the trains.
		Railcar ibRcar1 = createRailCarWithMaxTier("TNDCAR1", 1l);
		Railcar ibRcar2 = createRailCarWithMaxTier("TNDCAR2", 1l);
		Railcar ibRcar3 = createRailCarWithMaxTier("TNDCAR3", 2l);
		Railcar ibRcar4 = createRailCarWithMaxTier("TNDCAR4", 1l);
		Railcar ibRcar5 = createRailCarWithMaxTier("TNDCAR5", 2l);
		Railcar ibRcar6 = createRailCarWithMaxTier("TNDCAR6", 2l);
		endHibernate();

		// The three train visits use INBOUND, OUTBOUND and THROUGH direction in turn, and the same
		// railcars are added to more than one of them.
		Long tvGkey = createTrainVisit("TNDTV1", TrainDirectionEnum.INBOUND);
		addRailcarToTv(tvGkey, ibRcar1.getRcarGkey());
		addRailcarToTv(tvGkey, ibRcar2.getRcarGkey());
		addRailcarToTv(tvGkey, ibRcar3.getRcarGkey());
		addRailcarToTv(tvGkey, ibRcar4.getRcarGkey());
		startHibernateAtYard1111();
		TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
		assertEquals(3l, tvdtls.getNonDoubleStackRcarCount());
		// The percent is compared as a double, so 3 of 4 must come out as exactly 75.0.
		assertEquals(75d, tvdtls.getNonDoubleStackPercent());
		endHibernate();

		tvGkey = createTrainVisit("TNDTV2", TrainDirectionEnum.OUTBOUND);
		addRailcarToTv(tvGkey, ibRcar1.getRcarGkey());
		addRailcarToTv(tvGkey, ibRcar2.getRcarGkey());
		addRailcarToTv(tvGkey, ibRcar3.getRcarGkey());
		addRailcarToTv(tvGkey, ibRcar5.getRcarGkey());
		startHibernateAtYard1111();
		tvdtls = TrainVisitDetails.hydrate(tvGkey);
		assertEquals(2l, tvdtls.getNonDoubleStackRcarCount());
		assertEquals(50d, tvdtls.getNonDoubleStackPercent());
		endHibernate();

		tvGkey = createTrainVisit("TNDTV3", TrainDirectionEnum.THROUGH);
		addRailcarToTv(tvGkey, ibRcar1.getRcarGkey());
		addRailcarToTv(tvGkey, ibRcar3.getRcarGkey());
		addRailcarToTv(tvGkey, ibRcar5.getRcarGkey());
		addRailcarToTv(tvGkey, ibRcar6.getRcarGkey());
		startHibernateAtYard1111();
		tvdtls = TrainVisitDetails.hydrate(tvGkey);
		assertEquals(1l, tvdtls.getNonDoubleStackRcarCount());
		assertEquals(25d, tvdtls.getNonDoubleStackPercent());
		endHibernate();


	}

	/**
	 * Two containers are stowed on two railcars of an inbound train and then discharged one at a
	 * time. The train counts as completely unloaded only after the second discharge.
	 */
	public void testIsRailCompletelyUnloaded_UnloadFromRcar() {
		String RCAR_ID1 = "TCUCAR3";
		String RCAR_ID2 = "TCUCAR4";
		String CTR_ID1 = ArgoTestUtil.getUniqueId("TCOU");
		String CTR_ID2 = ArgoTestUtil.getUniqueId("TCTU");
		String TV_ID = ArgoTestUtil.getUniqueId("TCV", 5);

		Long tvGkey = createTrainVisit(TV_ID, TrainDirectionEnum.INBOUND);

		findOrCreateRailcar("TCUCAR3");
		findOrCreateRailcar("TCUCAR4");

		startHibernateAtYard1111();
		// The type comes from getTestRcartype in its own session. Only its gkey is read
		// afterwards, to stow the containers.
		RailcarType rcaRailcarType = getTestRcartype();
		endHibernate();

		stowCtrOnInboundRailcar(CTR_ID1, tvGkey, "TCUCAR3", rcaRailcarType.getRcartypGkey());

		stowCtrOnInboundRailcar(CTR_ID2, tvGkey, "TCUCAR4", rcaRailcarType.getRcartypGkey());

		startHibernateAtYard1111();
		TrainVisitDetails tv = TrainVisitDetails.hydrate(tvGkey);
		// Before arrival, with both units aboard, the train is not completely unloaded.
		assertFalse(tv.isRailCompletelyUnloaded());
		endHibernate();

		transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);

		startHibernateAtYard1111();
		TrainVisitDetails tv1 = TrainVisitDetails.hydrate(tvGkey);
		try {
			// Both discharges use the same tv1 within one session, so each check reflects the
			// discharges made so far.
			getRailManager().dischargeUnitFromRailcar(CTR_ID1, tv1, "DC90", false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertFalse(tv1.isRailCompletelyUnloaded());
		try {
			getRailManager().dischargeUnitFromRailcar(CTR_ID2, tv1, "DC91", false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// Becomes true once both stowed units are off their railcars.
		assertTrue(tv1.isRailCompletelyUnloaded());
		endHibernate();


	}

	/**
	 * Same check, but the units are advised to the train itself. They are preadvised, then created
	 * as inbound rail containers, then discharged through dischargeUnitFromRail, and each check
	 * runs in a new session.
	 */
	public void testIsRailCompletelyUnloaded_UnloadFromTrain() {

		String CTR_ID1 = ArgoTestUtil.getUniqueId("TCOU");
		String CTR_ID2 = ArgoTestUtil.getUniqueId("TCTU");
		String TV_ID = ArgoTestUtil.getUniqueId("TCV", 5);

		Long tvGkey = createTrainVisit(TV_ID, TrainDirectionEnum.INBOUND);

		startHibernateAtYard1111();
		Container ctr = createContainer(CTR_ID1, "2200");
		TrainVisitDetails tv = TrainVisitDetails.hydrate(tvGkey);
		try {
			// A preadvise on the train's carrier visit is enough for the train to count as not
			// completely unloaded.
			createPreadvisedTrainUnit(tv.getCvdCv(), ctr);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertFalse(tv.isRailCompletelyUnloaded());
		endHibernate();

		startHibernateAtYard1111();
		Container ctr1 = createContainer(CTR_ID2, "2200");
		TrainVisitDetails tv1 = TrainVisitDetails.hydrate(tvGkey);
		try {
			createPreadvisedTrainUnit(tv1.getCvdCv(), ctr1);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertFalse(tv1.isRailCompletelyUnloaded());
		endHibernate();

		// The two preadvised containers are made inbound rail containers on the train, and the
		// train is still not unloaded afterwards.
		createInboundRailCtr(CTR_ID1, tvGkey);
		createInboundRailCtr(CTR_ID2, tvGkey);

		startHibernateAtYard1111();
		TrainVisitDetails tv2 = TrainVisitDetails.hydrate(tvGkey);
		assertFalse(tv2.isRailCompletelyUnloaded());
		endHibernate();

		transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);

		dischargeUnitFromRail(CTR_ID1, tvGkey);

		startHibernateAtYard1111();
		TrainVisitDetails tv3 = TrainVisitDetails.hydrate(tvGkey);
		assertFalse(tv3.isRailCompletelyUnloaded());
		endHibernate();

		dischargeUnitFromRail(CTR_ID2, tvGkey);

		startHibernateAtYard1111();
		TrainVisitDetails tv4 = TrainVisitDetails.hydrate(tvGkey);
		// After both discharges, the completely-unloaded flag becomes true.
		assertTrue(tv4.isRailCompletelyUnloaded());
		endHibernate();


	}

	/**
	 * A THROUGH train both discharges and loads. Two units arrive on it, two yard units leave on
	 * it, and the loaded and unloaded flags are checked separately.
	 */
	public void testIsRailCompletelyLoadedUnloaded_UsingThroughTrain() {
		String CTR_ID1 = "TCUU001211";
		String CTR_ID2 = "TCUU001321";
		String CTR_ID3 = "TCLU001211";
		String CTR_ID4 = "TCLU001321";
		String RCAR_ID1 = "TCUCAR8";
		String RCAR_ID2 = "TCUCAR9";
		String TV_ID = "TCUTV8";

		// The ids are fixed, so units on the four containers are purged inside a yard 1111
		// transaction, and the train visit is purged after it, before anything is built.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				purgeUnitsByEqId("TCUU001211");
				purgeUnitsByEqId("TCUU001321");
				purgeUnitsByEqId("TCLU001211");
				purgeUnitsByEqId("TCLU001321");
			}

		});
		purgeTrainVisit("TCUTV8");

		Long tvGkey = createTrainVisit("TCUTV8", TrainDirectionEnum.THROUGH);
		// The train reaches ARRIVED before any unit is advised to it.
		transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);

		startHibernateAtYard1111();
		Container ctr = createContainer("TCUU001211", "2200");
		TrainVisitDetails tv = TrainVisitDetails.hydrate(tvGkey);
		try {
			// The inbound units are preadvised on the train's carrier visit from getCvdCv.
			createPreadvisedTrainUnit(tv.getCvdCv(), ctr);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertFalse(tv.isRailCompletelyUnloaded());
		endHibernate();

		startHibernateAtYard1111();
		Container ctr1 = createContainer("TCUU001321", "2200");
		TrainVisitDetails tv1 = TrainVisitDetails.hydrate(tvGkey);
		try {
			createPreadvisedTrainUnit(tv1.getCvdCv(), ctr1);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertFalse(tv1.isRailCompletelyUnloaded());
		endHibernate();

		startHibernateAtYard1111();
		findOrCreateRailcar("TCUCAR8");
		findOrCreateRailcar("TCUCAR9");
		endHibernate();

		startHibernateAtYard1111();
		TrainVisitDetails tv2 = TrainVisitDetails.hydrate(tvGkey);
		try {
			Yard yard = ContextHelper.getThreadYard();
			Equipment eq = createContainer("TCLU001211", "2200");
			CarrierVisit ibCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			// Each outbound unit sits at DC94 in the yard, with the generic vessel visit as
			// inbound and the train's getOutboundCv visit as outbound.
			createYardUnit(eq, yard, "DC94", ibCv, tv2.getOutboundCv());

			eq = createContainer("TCLU001321", "2200");
			createYardUnit(eq, yard, "DC94", ibCv, tv2.getOutboundCv());
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertFalse(tv2.isRailCompletelyLoaded());
		endHibernate();

		// Loads into slot "1" of TCUCAR8 here and slot "2" of TCUCAR9 below. The train is
		// completely loaded only after the second load.
		BizResponse response = loadUnitToTrainVisit(tvGkey, "TCLU001211", "TCUCAR8", "1");
		assertTrueResponseSuccess(response);
		startHibernateAtYard1111();
		TrainVisitDetails tv3 = TrainVisitDetails.hydrate(tvGkey);
		assertFalse(tv3.isRailCompletelyLoaded());
		endHibernate();

		BizResponse response1 = loadUnitToTrainVisit(tvGkey, "TCLU001321", "TCUCAR9", "2");
		assertTrueResponseSuccess(response1);
		startHibernateAtYard1111();
		TrainVisitDetails tv4 = TrainVisitDetails.hydrate(tvGkey);
		assertTrue(tv4.isRailCompletelyLoaded());
		endHibernate();

		startHibernateAtYard1111();
		TrainVisitDetails tv5 = TrainVisitDetails.hydrate(tvGkey);
		try {
			// Discharging the two inbound units afterwards makes the unloaded flag true only after
			// the second discharge, independent of the loaded state.
			getRailManager().dischargeUnitFromRailcar("TCUU001211", tv5, "DC90", false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertFalse(tv5.isRailCompletelyUnloaded());
		try {
			getRailManager().dischargeUnitFromRailcar("TCUU001321", tv5, "DC91", false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertTrue(tv5.isRailCompletelyUnloaded());
		endHibernate();


	}

	/**
	 * Outbound-only version of the loaded check. The fixed ids are purged first.
	 */
	public void testIsRailCompletelyLoaded() {
		String CTR_ID1 = "TCLU000211";
		String CTR_ID2 = "TCLU000321";
		String RCAR_ID1 = "tclucar3";
		String RCAR_ID2 = "tclucar4";
		String TV_ID = "tcltv2";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				purgeUnitsByEqId("TCLU000211");
				purgeUnitsByEqId("TCLU000321");
			}

		});
		purgeTrainVisit("tcltv2");

		Long tvGkey = createTrainVisit("tcltv2", TrainDirectionEnum.OUTBOUND);

		findOrCreateRailcar("tclucar3");
		findOrCreateRailcar("tclucar4");

		startHibernateAtYard1111();
		TrainVisitDetails tv = TrainVisitDetails.hydrate(tvGkey);
		try {
			Yard yard = ContextHelper.getThreadYard();
			Equipment eq = createContainer("TCLU000211", "2200");
			CarrierVisit ibCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			// Both units sit at DC93, inbound on the generic vessel visit and outbound on this
			// train.
			createYardUnit(eq, yard, "DC93", ibCv, tv.getOutboundCv());

			eq = createContainer("TCLU000321", "2200");
			createYardUnit(eq, yard, "DC93", ibCv, tv.getOutboundCv());
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// False while no unit is on a railcar yet.
		assertFalse(tv.isRailCompletelyLoaded());
		endHibernate();

		transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);

		BizResponse response = loadUnitToTrainVisit(tvGkey, "TCLU000211", "tclucar3", "1");
		assertTrueResponseSuccess(response);
		startHibernateAtYard1111();
		TrainVisitDetails tv1 = TrainVisitDetails.hydrate(tvGkey);
		assertFalse(tv1.isRailCompletelyLoaded());
		endHibernate();

		BizResponse response1 = loadUnitToTrainVisit(tvGkey, "TCLU000321", "tclucar4", "2");
		assertTrueResponseSuccess(response1);
		startHibernateAtYard1111();
		TrainVisitDetails tv2 = TrainVisitDetails.hydrate(tvGkey);
		// Completely loaded once both yard units bound to the train are on railcars.
		assertTrue(tv2.isRailCompletelyLoaded());
		endHibernate();


	}

	/**
	 * Loading a unit that sits on a chassis must record exactly one UNIT_DISMOUNT event on that
	 * unit.
	 */
	public void testIsChassisDismountEventRecordedAfterRailLoaded() {
		String CTR_ID1 = "TCLU000212";
		String RCAR_ID1 = "tclucar7";
		String TV_ID = "tcltv3";
		String chassisId = "MCZ754841";
		// Declared outside the callback and try block so the gkey is still available in the later
		// session that reads the event history.
		Serializable unitGkey = null;
		Unit unit = null;
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				purgeUnitsByEqId("TCLU000212");
			}

		});
		purgeTrainVisit("tcltv3");
		Long tvGkey = createTrainVisit("tcltv3", TrainDirectionEnum.OUTBOUND);
		findOrCreateRailcar("tclucar7");

		startHibernateAtYard1111();
		TrainVisitDetails tv = TrainVisitDetails.hydrate(tvGkey);
		try {
			Yard yard = ContextHelper.getThreadYard();
			Equipment eq = createContainer("TCLU000212", "2200");
			CarrierVisit ibCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			unit = createYardUnit(eq, yard, "DC94", ibCv, tv.getOutboundCv());
			unitGkey = unit.getUnitGkey();
			Chassis chassis=findOrCreateTestChs(chassisId);
			// The chassis is attached as the unit's carriage before the load.
			unit.attachCarriage(chassis);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();

		transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);

		BizResponse response = loadUnitToTrainVisit(tvGkey, "TCLU000212", "tclucar7", "1");
		assertTrueResponseSuccess(response);
		startHibernateAtYard1111();
		unit=Unit.hydrate(unitGkey);
		EventManager eventManager=(EventManager) Roastery.getBean("eventManager");
		// Event history for the unit, filtered to UNIT_DISMOUNT. A null list or any count other
		// than one fails the test.
		List eventList=eventManager.getEventHistory(EventType.resolveIEventType(EventEnum.UNIT_DISMOUNT),unit);
		assertTrue("UNIT_DISMOUNT event is not recorded after loading the unit to rail.",eventList!=null && eventList.size()==1);
		endHibernate();


	}

	/**
	 * Pass one, test a train with units only
	 */
	public void testRailUnloadTime() {

		// The last unload time of a train is set from SNX imports and checked against the thread's
		// user time zone.
		UserContext uc = getTestUserContextAtYrd1111();

		// The zone read here is restored in the finally block, whether or not the steps in between
		// pass.
		TimeZone previousTimeZone = uc.getTimeZone();
		try {
			// override the User Timezone to guarantee that twas really looking up local time
			uc.setTimeZone(TimeZone.getTimeZone("CST6CDT"));

			String CTR_ID1 = "RTUU000511";
			String CTR_ID2 = "RTUU000611";
			String TV_ID = "RTUTV6";
			String rcar1ID = "RC812";
			String rcar2ID = "RC813";

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {

				protected void doInTransaction() {
					purgeUnitsByEqId("RTUU000511");
					purgeUnitsByEqId("RTUU000611");
				}

			});
			purgeTrainVisit("RTUTV6");

			Long tvGkey = createTrainVisit("RTUTV6", TrainDirectionEnum.INBOUND);
			findOrCreateRailcar("RC812");
			findOrCreateRailcar("RC813");

			// Imports the inbound train units from an SNX file under the yard 1111 test user
			// context. Railcars RC812 and RC813 are created just before the import.
			importSnxFromFile("testInboundTrainUnit01.xml", getTestUserContextAtYrd1111());

			startHibernateAtYard1111();
			TrainVisitDetails tv = TrainVisitDetails.hydrate(tvGkey);
			// No unload time is set before the train arrives and the unload file is imported.
			assertNull(tv.getRailLastUnloadTime());
			endHibernate();
			transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);

			importSnxFromFile("testRailUnload01.xml", getTestUserContextAtYrd1111());

			startHibernateAtYard1111();
			TrainVisitDetails tv1 = TrainVisitDetails.hydrate(tvGkey);
			// assertTimestamp compares the expected fields in the zone from
			// ContextHelper.getThreadUserTimezone, which is asserted non-null first.
			TimeZone tz = ContextHelper.getThreadUserTimezone();
			assertNotNull(tz);
			assertTimestamp("Invalid unloaded date " + tz.getID() + "  " + tv1.getRailLastUnloadTime() + toString(),
			                2009, 06, 22, 11, 23, 24, tz, tv1.getRailLastUnloadTime());
			endHibernate();
		} finally {
			// Restores the user context's original time zone.
			uc.setTimeZone(previousTimeZone);
		}

	}

	/**
	 * Checks that a slot must exist on a single-tier railcar. The ids are fixed, so units, railcar
	 * visits, the railcar and the train visit from an earlier run are purged first.
	 */
	public void testValSlotSinglePlfSingleTier() throws BizViolation {
		String RC_TYPE_ID = "SSPSTRCT";
		String RC_ID = "SSPSTRC";
		String CTR_ID1 = "SSPSTCTR1";
		String CTR_ID2 = "SSPSTCTR2";
		String CTR_ID3 = "SSPSTCTR3";
		String TV_ID = "SSPSTTV";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				// The anonymous callback reads the effectively final id locals declared above.
				purgeUnitsByEqId(CTR_ID1);
				purgeUnitsByEqId(CTR_ID2);
				purgeUnitsByEqId(CTR_ID3);
				purgeRailcarVisits(RC_ID);
			}

		});
		purgeRailcar(RC_ID);
		purgeTrainVisit(TV_ID);

		Long tvGkey = createOutboundTrainVisit(TV_ID);
		startHibernateAtYard1111();
		// Unlike the other flat types in this class, the first flag here is FALSE. The reload
		// asserts one tier per platform.
		RailcarType rCarType = RailcarType.createFlatCarType(RC_TYPE_ID, 2L, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
		assertNotNull(rCarType);
		Long rCarTypeGkey = rCarType.getRcartypGkey();
		endHibernate();

		startHibernateAtYard1111();
		rCarType = RailcarType.hydrate(rCarTypeGkey);
		assertEquals(Long.valueOf(1), rCarType.getRcartypRailcarDetails().getRcdMaxTiersPerPlatform());
		Set rcarTypPlfs = rCarType.getRcartypPlatforms();
		assertNotNull(rcarTypPlfs.iterator().next());
		Railcar rCar = Railcar.findOrCreateRailcar(RC_ID, rCarType, getTestRailRoad());
		assertNotNull(rCar);
		Set rcarPlfs = rCar.getRcarPlatforms();
		RailcarPlatform rcarPlf = (RailcarPlatform)rcarPlfs.iterator().next();
		assertNotNull(rcarPlf);

		UnitFacilityVisit ufv1 = createYardUnit(CTR_ID1, "20FC", EquipBasicLengthEnum.BASIC20, false);
		UnitFacilityVisit ufv2 = createYardUnit(CTR_ID2, "20FC", EquipBasicLengthEnum.BASIC20, false);
		UnitFacilityVisit ufv3 = createYardUnit(CTR_ID3, "20FC", EquipBasicLengthEnum.BASIC20, false);
		TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
		assertNotNull(tvdtls);
		ufv1.updateObCv(tvdtls.getCvdCv());
		ufv2.updateObCv(tvdtls.getCvdCv());
		ufv3.updateObCv(tvdtls.getCvdCv());
		endHibernate();
		transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);
		// "1B1" is accepted. The two refusals below both use RAIL_RCAR_SLOT_INVALID.
		BizResponse response = loadUnitToTrainVisit(tvGkey, CTR_ID1, RC_ID, "1B1");
		assertTrueResponseSuccess(response);
		// Single tier railcar has no top slot
		response = loadUnitToTrainVisit(tvGkey, CTR_ID2, RC_ID, "1T1");
		assertResponseFailed(response, RailPropertyKeys.RAIL_RCAR_SLOT_INVALID);
		// Single platform railcar has no second platform
		response = loadUnitToTrainVisit(tvGkey, CTR_ID3, RC_ID, "2B1");
		assertResponseFailed(response, RailPropertyKeys.RAIL_RCAR_SLOT_INVALID);
	}

	/**
	 * An outbound railcar visit must lose its outbound train when an XpwCar built on it finishes
	 * its update.
	 */
	public void testRemoveRailcarFromObTrainFromXPS() {
		String trainId = "MAHOBTRAIN";
		String railCarId = "MAHCAR";
		String carTypeId = "MAHCARTYPE";
		String railRoadId = "MAHOP";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				purgeRailcarVisits(railCarId);
			}

		});
		purgeRailcar(railCarId);
		purgeTrainVisit(trainId);

		startHibernateAtYard1111();
		Railroad railRoad = Railroad.findOrCreateRailroad(railRoadId, "MAHROAD");
		TrainVisitDetails trainVisit = TrainVisitDetails.findOrCreateTrainVisit(ContextHelper.getThreadFacility(),
				trainId, railRoad, null, null, TrainDirectionEnum.OUTBOUND);
		assertNotNull(trainVisit);
		// The phase is set directly to WORKING on the carrier visit, without going through
		// transitionTVPhase.
		trainVisit.getCvdCv().setFieldValue(ArgoField.CV_VISIT_PHASE, CarrierVisitPhaseEnum.WORKING);

		RailcarType carType = RailcarType.createFlatCarType(carTypeId, 2L, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
		// If the new type has no platforms, platform 1 of the type is looked up, attached as a
		// one-element set, and the type is saved.
		if (carType.getRcartypPlatforms() == null) {
			RailcarTypePlatform rcarTypePlatform = RailcarTypePlatform.findRailcarTypePlatform(1L, carType);
			Set<RailcarTypePlatform> rcTypePlatSet = new HashSet<>();
			rcTypePlatSet.add(rcarTypePlatform);
			carType.setRcartypPlatforms(rcTypePlatSet);
			_hibernateApi.saveOrUpdate(carType);
		}

		Railcar railCar = Railcar.findOrCreateRailcar(railCarId, carType, railRoad);
		assertNotNull(railCar);
		// Assigned outbound with null for the other two arguments. The visit's outbound carrier
		// visit id must equal the train id.
		RailcarVisit railCarVisit = trainVisit.assignOutboundRailcar(railCar, null, null);
		assertNotNull(railCarVisit);
		assertNotNull(railCarVisit.getOutboundCv());
		assertEquals(trainId, railCarVisit.getOutboundCv().getCvId());
		Serializable rcvGkey = railCarVisit.getRcarvGkey();
		endHibernate();

		// Finishing the XPS update of the railcar should take it off the outbound train
		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		// A separate transaction under the yard 1111 user context loads the visit by gkey. The
		// entity from the ended session is not used.
		pt.invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
				XpwCar xpwCar = new XpwCar(ContextHelper.getThreadYard(), rcv);
				// finishUpdate is the call under test. The assert runs inside the same
				// transaction, on the same visit object.
				xpwCar.finishUpdate();
				Assert.assertTrue("Railcar not removed from outbound train", rcv.getRcarvTrainVisitOutbound() == null);
			}

		});
	}

	/**
	 * Looks up the railManager bean by name on each call.
	 */
	private static RailManager getRailManager() {
		return (RailManager) Roastery.getBean("railManager");
	}

	/**
	 * Gets or creates the car through the base helper. In its own session it then sets max tiers
	 * to the given value and max 20s per platform to 2. The returned entity belongs to the ended
	 * session, and callers read only its gkey. Assumes the car has a details object; a null one
	 * throws NullPointerException.
	 */
	private Railcar createRailCarWithMaxTier(String inRcarId, long inMaxTier) {
		Long carGkey = findOrCreateRailcar(inRcarId);

		startHibernateAtYard1111();
		Railcar rcar = Railcar.hydrate(carGkey);
		RailcarDetails rcarDetails = rcar.getRcarRailcarDetails();
		rcarDetails.setRcdMaxTiersPerPlatform(inMaxTier);
		rcarDetails.setRcdMax20sPerPlatform(2L);
		endHibernate();
		return rcar;
	}

	/**
	 * Same STD flat type arguments that testRemoveRailcars uses.
	 */
	private static RailcarType getTestRcartype() {
		return RailcarType.createFlatCarType("STD", 2L, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
	}

	/**
	 * Preadvises an EXPORT FCL unit for the given equipment in the train's facility, with test
	 * line operator 1. The unit arrives on the train and leaves on the complex's generic carrier
	 * visit. Must be called in an open session.
	 */
	private Unit createPreadvisedTrainUnit(CarrierVisit inTrainVisit, Equipment inPrimaryEq) throws
	                                                                                         BizViolation {
		Complex complex = inTrainVisit.getCvComplex();
		CarrierVisit obCv = CarrierVisit.getGenericCarrierVisit(complex);
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = um.findOrCreatePreadvisedUnit(inTrainVisit.getCvFacility(),
		                                                      inPrimaryEq.getEqIdFull(),
		                                                      inPrimaryEq.getEqEquipType(),
		                                                      UnitCategoryEnum.EXPORT,
		                                                      FreightKindEnum.FCL,
		                                                      getTestLineOp1(),
		                                                      inTrainVisit,
		                                                      obCv,
		                                                      DataSourceEnum.TESTING,
		                                                      null);
		return ufv.getUfvUnit();
	}

	/**
	 * Sends ralAdvancedRemoveRailcars with the train visit gkey under CVD_GKEY and the railcar
	 * visit gkeys under RCARV_GKEY; either may be null. It passes if no exception is thrown, or if
	 * the exception message contains RCVISIT_CANNOT_BE_DELETED_HAS_UNIT_ONBOARD. Any other
	 * exception fails the assertion, and one with a null message throws NullPointerException.
	 */
	private void sendRailcarVisitRemoveRequestAndAssertSuccess(Serializable inTvGkey,
	                                                           Serializable[] inRcarvGkeys) {
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		Map<String, Serializable> parameters = new HashMap<String, Serializable>();
		parameters.put(ArgoField.CVD_GKEY.toString(), inTvGkey);
		parameters.put(RailField.RCARV_GKEY.toString(), inRcarvGkeys);
		request.addParameters(parameters);
		try {
			CrudDelegate.executeBizRequest(request, "ralAdvancedRemoveRailcars");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("RCVISIT_CANNOT_BE_DELETED_HAS_UNIT_ONBOARD"));
		}
	}

	/**
	 * Untyped bean lookup cast to UnitFinder.
	 */
	private UnitFinder getUnitFndr() {
		Object bean = Roastery.getBean("unitFinder");
		return (UnitFinder) bean;
	}

	/**
	 * Named after the runtime class, so a subclass logs under its own name.
	 */
	protected final Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Five cars added in order to a new inbound train get inbound sequences 1 to 5 in the order
	 * they were added.
	 */
	public void testDefaultIbSequenceAssignmentForIbTrains() {
		String IB_TV_ID = "IB12060101";
		String[] CAR_IDS = {
				"ICAR120601", "ICAR120602", "ICAR120603", "ICAR120604", "ICAR120605"};

		startHibernateAtYard1111();
		// Earlier visits of the five fixed cars are purged first, so the sequence assertions count
		// only this run's visits.
		for (int ii = 0; ii < 5; ++ii) {
			purgeRailcarVisits(CAR_IDS[ii]);
		}
		endHibernate();
		purgeTrainVisit("IB12060101");

		Long tv1Gkey = createInboundTrainVisit("IB12060101");

		Long[] carGkeys = new Long[5];
		Long[] carVisitGkeys = new Long[5];

		for (int ii = 0; ii < 5; ++ii) {
			carGkeys[ii] = findOrCreateRailcar(CAR_IDS[ii]);
		}

		for (int ii = 0; ii < 5; ++ii) {
			carVisitGkeys[ii] = addRailcarToTv(tv1Gkey, carGkeys[ii]);
		}

		startHibernateAtYard1111();
		for (int ii = 0; ii < 5; ++ii) {
			RailcarVisit rcarv = RailcarVisit.hydrate(carVisitGkeys[ii]);
			assertNotNull(rcarv);
			assertNotNull(rcarv.getRcarvInSeq());
			// The car at index i must have inbound sequence i + 1: index 0 gets 1 and index 4 gets
			// 5.
			assertTrue(rcarv.getRcarvInSeq().equals(new Long(ii + 1)));
		}

		endHibernate();


	}


	/**
	 * Outbound version: five cars added to a new outbound train get outbound sequences 1 to 5 in
	 * the order they were added.
	 */
	public void testDefaultObSequenceAssignmentForObTrains() {
		String OB_TV_ID = "OUT12060101";
		String[] CAR_IDS = {
				"OCAR120601", "OCAR120602", "OCAR120603", "OCAR120604", "OCAR120605"};

		startHibernateAtYard1111();
		for (int ii = 0; ii < 5; ++ii) {
			purgeRailcarVisits(CAR_IDS[ii]);
		}
		endHibernate();
		purgeTrainVisit("OUT12060101");

		Long tv1Gkey = createOutboundTrainVisit("OUT12060101");

		Long[] carGkeys = new Long[5];
		Long[] carVisitGkeys = new Long[5];

		for (int ii = 0; ii < 5; ++ii) {
			carGkeys[ii] = findOrCreateRailcar(CAR_IDS[ii]);
		}

		for (int ii = 0; ii < 5; ++ii) {
			carVisitGkeys[ii] = addRailcarToTv(tv1Gkey, carGkeys[ii]);
		}

		startHibernateAtYard1111();
		for (int ii = 0; ii < 5; ++ii) {
			RailcarVisit rcarv = RailcarVisit.hydrate(carVisitGkeys[ii]);
			assertNotNull(rcarv);
			assertNotNull(rcarv.getRcarvOutSeq());
			// The car at index i must have outbound sequence i + 1.
			assertTrue(rcarv.getRcarvOutSeq().equals(new Long(ii + 1)));
		}

		endHibernate();


	}


	/**
	 * The inbound sequence assigned when the visit is created must survive updateInboundTrain to
	 * the same train.
	 */
	public void testDefaultIbSequenceNotWiped() {
		String IB_TV_ID = "IB12070101";
		String CAR_ID = "ICAR120701";

		startHibernateAtYard1111();
		purgeRailcarVisits("ICAR120701");
		endHibernate();
		purgeTrainVisit("IB12070101");

		Long tv1Gkey = createInboundTrainVisit("IB12070101");

		// Type from the base helper; only its gkey crosses into the next session.
		Serializable rcarTypeGkey = findOrCreate2Plf1TierRailcarType("RTL");

		startHibernateAtYard1111();

		RailManager rm = getRailMngr();

		TrainVisitDetails tvd = TrainVisitDetails.hydrate(tv1Gkey);
		RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);


		Railcar rcar = Railcar.findOrCreateRailcar("ICAR120701", rcarType, getTestRailRoad());

		RailcarDetails rcarDetails1 = rcar.getRcarRailcarDetails();

		if (rcarDetails1 == null) {
			rcarDetails1 = new RailcarDetails();
		}
		// Makes sure the car has details with a length of 2000.0 cm. A missing details object is
		// replaced with a new one.
		rcarDetails1.setRcdLengthCm(2000.0);
		rcar.setRcarRailcarDetails(rcarDetails1);


		// Only the inbound train is given and both sequences are null, so the inbound sequence of
		// 1 comes from the default assignment.
		RailcarVisit rcv = rm.findOrCreateActiveRailcarVisit(tvd, null, rcar, null, null, null, null);

		Long ibSeq = rcv.getRcarvInSeq();
		assertNotNull(ibSeq);
		assertEquals(ibSeq, new Long(1l));

		// Setting the same inbound train again with nulls must leave sequence 1 in place.
		rcv.updateInboundTrain(tvd, null, null);

		ibSeq = rcv.getRcarvInSeq();
		assertNotNull(ibSeq);
		assertEquals(ibSeq, new Long(1l));

		endHibernate();

		// Purges at the end as well as at the start, so the fixed ids are free for the next run.
		startHibernateAtYard1111();
		purgeRailcarVisits("ICAR120701");
		endHibernate();
		purgeTrainVisit("IB12070101");

	}

	/**
	 * Moving two cars from one inbound train to another renumbers them on the new train and leaves
	 * the other cars' sequences as they were.
	 */
	public void testSequenceChangeIfRailcarChangesIbTrains() {
		String IB_TV1_ID = "IB12070114";
		String IB_TV2_ID = "IB12070115";
		String[] CAR_IDS = {
				"2CAR120706", "2CAR120707", "2CAR120708", "2CAR120709", "2CAR120710"};

		startHibernateAtYard1111();
		for (int ii = 0; ii < 5; ++ii) {
			purgeRailcarVisits(CAR_IDS[ii]);
		}
		endHibernate();
		purgeTrainVisit("IB12070114");
		purgeTrainVisit("IB12070115");

		Long tv1Gkey = createInboundTrainVisit("IB12070114");
		Long tv2Gkey = createInboundTrainVisit("IB12070115");


		Long[] carGkeys = new Long[5];
		Long[] carVisitGkeys = new Long[5];

		for (int ii = 0; ii < 5; ++ii) {
			carGkeys[ii] = findOrCreateRailcar(CAR_IDS[ii]);
		}

		for (int ii = 0; ii < 5; ++ii) {
			carVisitGkeys[ii] = addRailcarToTv(tv1Gkey, carGkeys[ii]);
		}

		startHibernateAtYard1111();
		for (int ii = 0; ii < 5; ++ii) {
			RailcarVisit rcarv = RailcarVisit.hydrate(carVisitGkeys[ii]);
			assertNotNull(rcarv);
			assertNotNull(rcarv.getRcarvInSeq());
			assertTrue(rcarv.getRcarvInSeq().equals(new Long(ii + 1)));
		}

		endHibernate();

		// Cars at index 1 and 2 are added to the second train. Their existing visits move rather
		// than new ones being created, since the same visit gkeys are checked below.
		addRailcarToTv(tv2Gkey, carGkeys[1]);
		addRailcarToTv(tv2Gkey, carGkeys[2]);


		startHibernateAtYard1111();

		TrainVisitDetails tvd1 = TrainVisitDetails.hydrate(tv1Gkey);
		TrainVisitDetails tvd2 = TrainVisitDetails.hydrate(tv2Gkey);

		assertNotNull(tvd1);
		assertNotNull(tvd2);

		for (int ii = 0; ii < 5; ++ii) {
			RailcarVisit rcarv = RailcarVisit.hydrate(carVisitGkeys[ii]);
			assertNotNull(rcarv);

			Long ibSeq = rcarv.getRcarvInSeq();
			assertNotNull(ibSeq);

			TrainVisitDetails ibTvd = rcarv.getRcarvTrainVisitInbound();
			assertNotNull(ibTvd);
			// Index 1 and 2 are now on train 2 with sequences 1 and 2 (ii). Index 0, 3 and 4 stay
			// on train 1 with 1, 4 and 5 (ii + 1), so the gap left on train 1 is not closed.
			if (ii == 1 || ii == 2) {
				assertTrue(tvd2.equals(ibTvd));
				assertTrue(ibSeq.equals(new Long(ii)));
			} else {
				assertTrue(tvd1.equals(ibTvd));
				assertTrue(ibSeq.equals(new Long(ii + 1)));
			}


		}


		endHibernate();

	}


	/**
	 * Outbound version: the default outbound sequence of 1 must survive updateOutboundTrain to the
	 * same train.
	 */
	public void testDefaultObSequenceNotWiped() {
		String IB_TV_ID = "OB12070101";
		String CAR_ID = "ICAR120751";

		startHibernateAtYard1111();
		purgeRailcarVisits("ICAR120751");
		endHibernate();
		purgeTrainVisit("OB12070101");
		Long tv1Gkey = createOutboundTrainVisit("OB12070101");

		Serializable rcarTypeGkey = findOrCreate2Plf1TierRailcarType("RTL");

		startHibernateAtYard1111();
		RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
		Railcar rcar = Railcar.findOrCreateRailcar("ICAR120751", rcarType, getTestRailRoad());
		RailcarDetails rcarDetails1 = rcar.getRcarRailcarDetails();

		if (rcarDetails1 == null) {
			rcarDetails1 = new RailcarDetails();
		}
		rcarDetails1.setRcdLengthCm(2000.0);
		rcar.setRcarRailcarDetails(rcarDetails1);


		// rcar from this ended session is the entity passed to findOrCreateActiveRailcarVisit in
		// the next session.
		endHibernate();

		startHibernateAtYard1111();
		RailManager rm = getRailMngr();
		TrainVisitDetails tvd = TrainVisitDetails.hydrate(tv1Gkey);

		// Only the outbound train is given, so the outbound sequence of 1 comes from the default
		// assignment.
		RailcarVisit rcv = rm.findOrCreateActiveRailcarVisit(null, tvd, rcar, null, null, null, null);

		Long obSeq = rcv.getRcarvOutSeq();
		assertNotNull(obSeq);
		assertEquals(obSeq, new Long(1l));

		// Setting the same outbound train again with nulls must leave sequence 1 in place.
		rcv.updateOutboundTrain(tvd, null, null);

		obSeq = rcv.getRcarvOutSeq();
		assertNotNull(obSeq);
		assertEquals(obSeq, new Long(1l));

		endHibernate();

		startHibernateAtYard1111();
		purgeRailcarVisits("ICAR120751");
		endHibernate();
		purgeTrainVisit("OB12070101");

	}

	/**
	 * A railcar visit created at yard 1111 must be found by car id from a session started at
	 * facility 112. The lookup uses the train's own facility and false as its third argument.
	 */
	public void testCheckingScopeforRailcarVisit() {
		String TRAIN1 = "ITRAIN002";
		String RCAR1 = "LCAR1";

		startHibernateAtYard1111();
		purgeRailcarVisits(RCAR1);
		endHibernate();
		purgeTrainVisit(TRAIN1);
		purgeRailcar(RCAR1);

		Long dummyTV = createInboundTrainVisit(TRAIN1);

		Serializable rcarTypeGkey = findOrCreate2Plf1TierRailcarType("RTL");

		startHibernateAtYard1111();
		RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
		Railcar rcar = Railcar.findOrCreateRailcar(RCAR1, rcarType, getTestRailRoad());
		RailcarDetails rcarDetails1 = rcar.getRcarRailcarDetails();

		if (rcarDetails1 == null) {
			rcarDetails1 = new RailcarDetails();
		}
		rcarDetails1.setRcdLengthCm(2000.0);
		rcar.setRcarRailcarDetails(rcarDetails1);
		rcar.getRcarGkey();


		endHibernate();

		startHibernateAtYard1111();
		getFcy111();

		TrainVisitDetails tvdls1 = TrainVisitDetails.hydrate(dummyTV);

		RailManager rm = (RailManager) Roastery.getBean("railManager");
		rm.findOrCreateActiveRailcarVisit(tvdls1, null, rcar, null, null, 1L, null);
		assertTrue(!(RailcarVisit.findRailcarsOnTrain(tvdls1).isEmpty()));

		endHibernate();

		startHibernateAtFcy112();
		// tvdls1, rcar and rm come from earlier sessions. Here only the train's facility and the
		// car id are read from them.
		RailcarVisit railcarVisit = rm.findActiveRailcarVisit(tvdls1.getCvdCv().getCvFacility(), rcar.getRcarId(), false);
		assertNotNull("Railcar Visit is not able to find in Facility112", railcarVisit);

		endHibernate();

		startHibernateAtYard1111();
		purgeRailcarVisits(RCAR1);
		endHibernate();
		purgeTrainVisit(TRAIN1);
		purgeRailcar(RCAR1);

	}


 /**
  * Departing an outbound train across a facility relay must give the inbound train at the other
  * facility the same number of railcar visits, and give the unit an active visit there.
  */
 public void testDuplicateRcvCreatedInFacilityRelay() {

       String outTV = "OTRAIN001";
       String inTV=  "ITRAIN002";
       String rcarId="LCAR1";
       String ctrId1 = "LULU080814010";
       String ctrId2 = "LULU080814020";



        //1. purge units, railcar visits and trains
        startHibernateAtYard1111();
       	purgeUnitsByEqId(ctrId1);
		purgeUnitsByEqId(ctrId2);
        purgeRailcarVisits(rcarId);
        endHibernate();
        purgeTrainVisit(outTV);
        purgeTrainVisit(inTV);
        purgeRailcar(rcarId);

        //2. create facility relay
        startHibernateAtCpx11();
        // A TRAIN relay from facility 111 to facility 112, created in a complex-scoped session.
        FacilityRelay.findOrCreateFacilityRelay(getFcy111(), getFcy112(), LocTypeEnum.TRAIN, null, null);
        endHibernate();
        //3. create outbound train and move it to Working phase
        Long trainAtFcy1Gkey = createOutboundTrainVisit(outTV);
  		// The train is moved through the phases one at a time: INBOUND, ARRIVED, WORKING.
  		transitionTVPhase(trainAtFcy1Gkey, CarrierVisitPhaseEnum.INBOUND);
        transitionTVPhase(trainAtFcy1Gkey, CarrierVisitPhaseEnum.ARRIVED);
     	transitionTVPhase(trainAtFcy1Gkey, CarrierVisitPhaseEnum.WORKING);


        Serializable rcarTypeGkey = findOrCreate2Plf1TierRailcarType("RTL");
        startHibernateAtYard1111();
        RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
        Railcar rcar1 = Railcar.findOrCreateRailcar("LCAR1", rcarType, getTestRailRoad());
		RailcarDetails rcarDetails1 = rcar1.getRcarRailcarDetails();
		if (rcarDetails1 == null) {
			rcarDetails1 = new RailcarDetails();
		}
		rcarDetails1.setRcdLengthCm(2000.0);
		rcar1.setRcarRailcarDetails(rcarDetails1);
	    rcar1.getRcarGkey();
        endHibernate();

		//4. add railcar to this train
        startHibernateAtYard1111();
        Facility fcy111 = getFcy111();
		TrainVisitDetails outboundTv = TrainVisitDetails.hydrate(trainAtFcy1Gkey);
        RailManager rm = (RailManager) Roastery.getBean("railManager");
	    // The railcar visit is created on the outbound train with facility 111's routing point as
	    // its first point.
	    rm.findOrCreateActiveRailcarVisit(outboundTv,null,rcar1,fcy111.getFcyRoutingPoint(),null,null,null);
        endHibernate();

		//5. create unit in fcy1
		try{
         startHibernateAtYard1111();

  	     Equipment ctr1= Container.findOrCreateContainer(ctrId1, DataSourceEnum.TESTING);
	     ctr1.upgradeEqType("2200", DataSourceEnum.TESTING);

         Equipment ctr2=Container.findOrCreateContainer(ctrId2, DataSourceEnum.TESTING);
         ctr2.upgradeEqType("2200", DataSourceEnum.TESTING);

	     //association with OB Cv
	     outboundTv = TrainVisitDetails.hydrate(trainAtFcy1Gkey);
	     CarrierVisit cv = outboundTv.getCvdCv();
		 cv.setCvNextFacility(Facility.findFacility("FCY112")); //to enable facility relay changes
         Unit unit = createYardUnit(ctr1, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv);
         Unit unit1 = createYardUnit(ctr2, ContextHelper.getThreadYard(), "Y55.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv);


		 UnitFacilityVisit ufv = reloadUfvById(ctrId1);

		 // Creating the yard unit against this carrier visit must make it the unit's actual
		 // outbound visit.
		 assertEquals(cv, ufv.getUfvActualObCv());

		 assertTrue(unit.getUnitRouting().getRtgDeclaredCv().isGenericCv()); //should be generic check at minimum

		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		} finally {
			endHibernate();
		}

		//6. load the unit to the rail
	    BizResponse loadResp = loadUnitToTrainVisit(trainAtFcy1Gkey, ctrId1, rcarId, "1B1");
	    assertTrueResponseSuccess(loadResp);
        // The second container goes to slot "1B2" of the same car LCAR1, next to "1B1" above.
        BizResponse loadResp1 = loadUnitToTrainVisit(trainAtFcy1Gkey, ctrId2, rcarId, "1B2");
	    assertTrueResponseSuccess(loadResp1);

        //7. create the train in Fcy2
        Long trainAtFcy2Gkey = createIbTrainVisitForFcy112(inTV);

        //8. Complete and depart the train - Facility relay changes happen
        BizResponse response1 = transitionTVPhase(trainAtFcy1Gkey, CarrierVisitPhaseEnum.COMPLETE, null);
        assertTrueResponseSuccess(response1);

		// The departure passes the facility 112 train's gkey as its third argument, and this is
		// the transition at which the relay changes run.
		BizResponse response2 = transitionTVPhase(trainAtFcy1Gkey, CarrierVisitPhaseEnum.DEPARTED, trainAtFcy2Gkey);
		assertTrueResponseSuccess("Failed test case while departing Train Visit",response2);

	    //9. check the railcar visits counts on departed train and on inbound train in facility2
	    startHibernateAtYard1111();
        TrainVisitDetails outBoundTv = TrainVisitDetails.loadByGkey(trainAtFcy1Gkey);
        // The railcar visit counts on the departed train and on the receiving train must be equal;
        // a duplicate visit on the receiving side would make the second count larger.
        int outboundTvSize=RailcarVisit.findRailcarsOnTrain(outBoundTv).size();
        endHibernate();

        startHibernateAtYard1121();
        TrainVisitDetails inboundTv=TrainVisitDetails.loadByGkey(trainAtFcy2Gkey);
	    int inboundTvSize=RailcarVisit.findRailcarsOnTrain(inboundTv).size();
	    assertEquals("Mismatch in Railcar Visits count",outboundTvSize,inboundTvSize);
        endHibernate();

		//10. check that an active ufv is created in Fcy2
		startHibernateAtYard1121();
		Container ctrzz = Container.findContainer(ctrId1);
        Unit unit2 = getUnitFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctrzz);
        // getUfvForFacilityLiveOnly for facility 112 must find the unit's live visit there.
        UnitFacilityVisit ufv2 = unit2.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
	    assertNotNull("Active Ufv is not created in Fcy2", ufv2);

                //assert that a generic outbound cv has been assigned
                assertTrue("wrong outbound CV", CarrierVisit.isGenericId(ufv2.getUfvActualObCv().getCvId()));

	   endHibernate() ;

	   //11. purge units, railcar visits and trains
       startHibernateAtYard1111();
	   // Purges the fixed ids again at the end so the next run starts without them.
	   purgeUnitsByEqId(ctrId1);
	   purgeUnitsByEqId(ctrId2);
       purgeRailcarVisits(rcarId);
       endHibernate();

       purgeTrainVisit(outTV);
       purgeTrainVisit(inTV);
       purgeRailcar(rcarId);

     }
	 /**
	  * Covers departure, rollback and a second departure across the relay. The unit's visit at
	  * facility 112 is retired and the train goes back to COMPLETE. The facility 111 visit must
	  * then return to S60_LOADED, and a second departure to a new inbound train must create a new
	  * active visit at 112.
	  */
	 public void testReDepartTrainInFacilityRelay() {

       
       String outTV = ArgoTestUtil.getUniqueId("OUT",5);
       String inTV=  ArgoTestUtil.getUniqueId("INT",5);
       String inTV1=  ArgoTestUtil.getUniqueId("INE",5);
       String rcarId=ArgoTestUtil.getUniqueId("RCV", 4);
       String ctrId1 = ArgoTestUtil.getUniqueId("FTRU");



	   //2. create facility relay
        startHibernateAtCpx11();
        FacilityRelay.findOrCreateFacilityRelay(getFcy111(), getFcy112(), LocTypeEnum.TRAIN, null, null);
        endHibernate();


        //3. create outbound train and move it to Working phase
        Long trainAtFcy1Gkey = createOutboundTrainVisit(outTV);
        transitionTVPhase(trainAtFcy1Gkey, CarrierVisitPhaseEnum.INBOUND);
        transitionTVPhase(trainAtFcy1Gkey, CarrierVisitPhaseEnum.ARRIVED);
	    transitionTVPhase(trainAtFcy1Gkey, CarrierVisitPhaseEnum.WORKING);


	    //4 create a railcar
	    startHibernateAtYard1111();
        // A railcar with one tier and two 20s per platform.
        Railcar railCar = createRailCarWithMaxTier(rcarId, 1l);
        Long railCarGkey = railCar.getRcarGkey();
		endHibernate();

	    //5.add railcar to this train
	    addRailcarToTv(trainAtFcy1Gkey, railCarGkey);

	    Equipment ctr1=null;
		CarrierVisit cv =null;

		//6. create unit in fcy1
		try{
         startHibernateAtYard1111();

  	     ctr1= Container.findOrCreateContainer(ctrId1, DataSourceEnum.TESTING);
	     ctr1.upgradeEqType("2200", DataSourceEnum.TESTING);

	     //association with OB Cv
	     TrainVisitDetails outboundTv = TrainVisitDetails.hydrate(trainAtFcy1Gkey);
	     cv = outboundTv.getCvdCv();
		 cv.setCvNextFacility(Facility.findFacility("FCY112")); //to enable facility relay changes
         Unit unit = createYardUnit(ctr1, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv);

		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		} finally {
			endHibernate();
		}
       
	    //8. load the unit to the rail
	    BizResponse loadResp = loadUnitToTrainVisit(trainAtFcy1Gkey, ctrId1, rcarId, "1B1");
	    assertTrueResponseSuccess(loadResp);




        //7. create the train in Fcy2
        Long trainAtFcy2Gkey = createIbTrainVisitForFcy112(inTV);

        //8. Complete and depart the train - Facility relay changes happen
        BizResponse response1 = transitionTVPhase(trainAtFcy1Gkey, CarrierVisitPhaseEnum.COMPLETE, null);
        assertTrueResponseSuccess(response1);

		// Five-second pauses separate each phase change from the next step.
		try {Thread.sleep(5000); } 
        catch(Exception e) { } 
     
		BizResponse response2 = transitionTVPhase(trainAtFcy1Gkey, CarrierVisitPhaseEnum.DEPARTED, trainAtFcy2Gkey);
		assertTrueResponseSuccess("Failed test case while departing Train Visit",response2);
		
		try {Thread.sleep(5000); } 
        catch(Exception e) { } 

		//10. check that an active ufv is created in Fcy2
		startHibernateAtYard1121();
        Container ctrz = Container.findContainer(ctrId1);
        Unit unit1 = getUnitFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctrz);
        UnitFacilityVisit ufv = unit1.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
	    assertNotNull("Active Ufv is not created in Fcy2", ufv);
		// Right after departure, the facility 112 visit is ACTIVE with S20_INBOUND.
		assertEquals("wrong transit state", UfvTransitStateEnum.S20_INBOUND, ufv.getUfvTransitState());
		assertEquals(UnitVisitStateEnum.ACTIVE, ufv.getUfvVisitState());

	 //10. retire the active ufv in Fcy2
	    ufv.setFieldValue(UnitField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S99_RETIRED);
	    // Together with the transit state set just above, this retires the facility 112 visit by
	    // field values directly, without a business request.
	    ufv.setFieldValue(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.RETIRED);
		endHibernate();

		try {Thread.sleep(5000); } 
        catch(Exception e) { } 
    
		//11. train goes to Completed phase and rollback on Fcy1 ufv
	     BizResponse response3 = transitionTVPhase(trainAtFcy1Gkey, CarrierVisitPhaseEnum.COMPLETE, null);

	     // Going back to COMPLETE must succeed even though the facility 112 visit is retired.
	     assertTrueResponseSuccess(response3);
		
		try {Thread.sleep(5000); } 
        catch(Exception e) { } 



		//12. check for active ufv on Fcy1. It should be in load state
	    startHibernateAtYard1111();
        Container ctr = Container.findContainer(ctrId1);
        Unit unit = getUnitFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        UnitFacilityVisit ufv1 = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());

	    assertNotNull("Ufv is not rolled back to active state in Fcy1", ufv1);
		// The facility 111 visit is live again, ACTIVE and S60_LOADED, as it was before departure.
		assertEquals("wrong transit state", UfvTransitStateEnum.S60_LOADED, ufv1.getUfvTransitState());
		assertEquals(UnitVisitStateEnum.ACTIVE, ufv1.getUfvVisitState());
	    endHibernate() ;

		try {Thread.sleep(5000); } 
        catch(Exception e) { } 

		//13. re create train in Fcy2 and the depart the train

	    Long trainAtFcy3Gkey = createIbTrainVisitForFcy112(inTV1);
		
		// The second departure targets the newly created inbound train at 112, not the first one.
		BizResponse response4 = transitionTVPhase(trainAtFcy1Gkey, CarrierVisitPhaseEnum.DEPARTED, trainAtFcy3Gkey);
		assertTrueResponseSuccess("Failed test case while departing Train Visit",response4);
         
		try {Thread.sleep(5000); } 
        catch(Exception e) { } 

		//10. check ufv status. an active created in Fcy2 and status is not in retired state
		startHibernateAtYard1121();
        Container ctrzz = Container.findContainer(ctrId1);
        Unit unit2 = getUnitFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctrzz);
        UnitFacilityVisit ufv2 = unit2.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
	    assertNotNull("Active Ufv is not created in Fcy2", ufv2);
		// A live visit that is ACTIVE and S20_INBOUND exists again at 112.
		assertEquals("wrong transit state", UfvTransitStateEnum.S20_INBOUND, ufv2.getUfvTransitState());
		assertEquals(UnitVisitStateEnum.ACTIVE, ufv2.getUfvVisitState());
	    endHibernate();

       
      }

	

	/**
	 * Recalling a departed train back to COMPLETE must record a PHASE_RV event with exactly two
	 * field changes: the phase and the actual departure time.
	 */
	public void testRecordHistoryEventForRecallTrainFromDepartedTocompleteState() {
		String tvId = ArgoTestUtil.getUniqueId("TRAIN", 3);
		Long inboundTrainVisitGkey;
		TrainVisitDetails inboundTv = null;
		Date cvATD = null;
		// 1. Creates inbound train
		inboundTrainVisitGkey = createInboundTrainVisit(tvId);

		// 2. Transition inbound train to ARRIVED phase
		transitionTVPhase(inboundTrainVisitGkey, CarrierVisitPhaseEnum.ARRIVED);
		// The base class helper sleep(2) runs between phase changes.
		sleep(2);

		// 3. Transition inbound train to WORKING phase
		transitionTVPhase(inboundTrainVisitGkey, CarrierVisitPhaseEnum.WORKING);
		sleep(2);


		// 4. Transition inbound train to COMPLETE phase
		transitionTVPhase(inboundTrainVisitGkey, CarrierVisitPhaseEnum.COMPLETE);
		sleep(2);

		// 5. Transition inbound train to DEPARTED phase
		transitionTVPhase(inboundTrainVisitGkey, CarrierVisitPhaseEnum.DEPARTED);
		startHibernateAtYard1111();
		inboundTv = (TrainVisitDetails) _hibernateApi.load(TrainVisitDetails.class, inboundTrainVisitGkey);
		assertTrue("Train visit phase is not update", inboundTv.getCvdCv().getCvVisitPhase().equals(CarrierVisitPhaseEnum.DEPARTED));
		// The departure time is captured here so it can be compared later with the event's
		// recorded previous value.
		cvATD = inboundTv.getCvdCv().getCvATD();
		endHibernate();

		startHibernateAtYard1111();
		// 6. Recall the Inbound train to COMPLETE phase
		RailManager railManager = (RailManager) Roastery.getBean("railManager");
		try {
			// recallTrain takes an array of train visit gkeys; only one is passed here.
			railManager.recallTrain(new Serializable[] {inboundTv.getCvdGkey()});
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		inboundTv = (TrainVisitDetails) _hibernateApi.load(TrainVisitDetails.class, inboundTrainVisitGkey);
		assertTrue("Train visit phase is not update", inboundTv.getCvdCv().getCvVisitPhase().equals(CarrierVisitPhaseEnum.COMPLETE));
		ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
		// 7. Assert for PHASE_RV event recorded in train visit event history
		assertTrue("PHASE_RV event is not recorded", sm.hasEventTypeBeenRecorded(EventEnum.PHASE_RV, inboundTv));
		IEvent recentEvent = sm.getMostRecentEvent(EventEnum.PHASE_RV, inboundTv);
		List<ValueObject> eventFieldChanges = recentEvent.getEventFieldChanges();

		assertTrue(!eventFieldChanges.isEmpty());
		//Two field changes expected in case of recall train
		assertTrue(eventFieldChanges.size() == 2);
		MetafieldId metafieldId;
		Object prevValue;
		Object newValue;
		// No order is assumed for the field changes. The phase change is recognised by its
		// metafield id, and any other change is taken as the departure time change, whose previous
		// value is cast to Date.
		for(ValueObject vaoFieldChange : eventFieldChanges){
			metafieldId = (MetafieldId) vaoFieldChange.getFieldValue(ArgoBizMetafield.EVENT_FIELD_CHANGE_METAFIELD_ID);
			String strcvVisitPhase = "cvVisitPhase";
			assert metafieldId != null;
			if(metafieldId.equals(ArgoField.CV_VISIT_PHASE)){
				prevValue = vaoFieldChange.getFieldValue(ArgoBizMetafield.EVENT_FIELD_CHANGE_PREV_VALUE);
				newValue = vaoFieldChange.getFieldValue(ArgoBizMetafield.EVENT_FIELD_CHANGE_NEW_VALUE);
				// The phase moved from DEPARTED to COMPLETE.
				assertTrue(CarrierVisitPhaseEnum.DEPARTED.equals(prevValue));
				assertTrue(CarrierVisitPhaseEnum.COMPLETE.equals(newValue));
			} else {
				prevValue = vaoFieldChange.getFieldValue(ArgoBizMetafield.EVENT_FIELD_CHANGE_PREV_VALUE);
				assertNotNull(prevValue);
				newValue = vaoFieldChange.getFieldValue(ArgoBizMetafield.EVENT_FIELD_CHANGE_NEW_VALUE);
				// Both dates go through ArgoUtils.convertDateToLocalTime before they are compared.
				// The new value must be null, so the recall clears the departure time.
				assertTrue(ArgoUtils.convertDateToLocalTime(cvATD).equals(ArgoUtils.convertDateToLocalTime((Date)prevValue)));
				assertNull(newValue);
			}
		}
		endHibernate();
	}

	/**
	 * Follows the same steps as testReDepartTrainInFacilityRelay, with its own ids: depart, retire
	 * at 112, back to COMPLETE, then depart to a new inbound train.
	 */
	public void testOutboundVisitInFacilityRelay() {

       
       String outTV = ArgoTestUtil.getUniqueId("OUT",5);
       String inTV=  ArgoTestUtil.getUniqueId("INT",5);
       String inTV1=  ArgoTestUtil.getUniqueId("INE",5);
       String rcarId=ArgoTestUtil.getUniqueId("RCV", 4);
       String ctrId1 = ArgoTestUtil.getUniqueId("FTRU");



	   //2. create facility relay
        startHibernateAtCpx11();
        // A TRAIN relay from facility 111 to facility 112, created in a complex-scoped session.
        FacilityRelay.findOrCreateFacilityRelay(getFcy111(), getFcy112(), LocTypeEnum.TRAIN, null, null);
        endHibernate();


        //3. create outbound train and move it to Working phase
        Long trainAtFcy1Gkey = createOutboundTrainVisit(outTV);
        transitionTVPhase(trainAtFcy1Gkey, CarrierVisitPhaseEnum.INBOUND);
        transitionTVPhase(trainAtFcy1Gkey, CarrierVisitPhaseEnum.ARRIVED);
	    transitionTVPhase(trainAtFcy1Gkey, CarrierVisitPhaseEnum.WORKING);


	    //4 create a railcar
	    startHibernateAtYard1111();
        // A railcar with one tier and two 20s per platform; only its gkey is used afterwards.
        Railcar railCar = createRailCarWithMaxTier(rcarId, 1l);
        Long railCarGkey = railCar.getRcarGkey();
		endHibernate();

	    //5.add railcar to this train
	    addRailcarToTv(trainAtFcy1Gkey, railCarGkey);

	    Equipment ctr1=null;
		CarrierVisit cv =null;

		//6. create unit in fcy1
		try{
         startHibernateAtYard1111();

  	     ctr1= Container.findOrCreateContainer(ctrId1, DataSourceEnum.TESTING);
	     ctr1.upgradeEqType("2200", DataSourceEnum.TESTING);

	     //association with OB Cv
	     TrainVisitDetails outboundTv = TrainVisitDetails.hydrate(trainAtFcy1Gkey);
	     cv = outboundTv.getCvdCv();
		 cv.setCvNextFacility(Facility.findFacility("FCY112")); //to enable facility relay changes
         Unit unit = createYardUnit(ctr1, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv);

		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		} finally {
			endHibernate();
		}
       
	    //8. load the unit to the rail
	    BizResponse loadResp = loadUnitToTrainVisit(trainAtFcy1Gkey, ctrId1, rcarId, "1B1");
	    assertTrueResponseSuccess(loadResp);




        //7. create the train in Fcy2
        Long trainAtFcy2Gkey = createIbTrainVisitForFcy112(inTV);

        //8. Complete and depart the train - Facility relay changes happen
        BizResponse response1 = transitionTVPhase(trainAtFcy1Gkey, CarrierVisitPhaseEnum.COMPLETE, null);
        assertTrueResponseSuccess(response1);

		try {Thread.sleep(5000); } 
        catch(Exception e) { } 
     
		BizResponse response2 = transitionTVPhase(trainAtFcy1Gkey, CarrierVisitPhaseEnum.DEPARTED, trainAtFcy2Gkey);
		assertTrueResponseSuccess("Failed test case while departing Train Visit",response2);
		
		try {Thread.sleep(5000); } 
        catch(Exception e) { } 

		//10. check that an active ufv is created in Fcy2
		startHibernateAtYard1121();
        Container ctrz = Container.findContainer(ctrId1);
        Unit unit1 = getUnitFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctrz);
        UnitFacilityVisit ufv = unit1.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
	    assertNotNull("Active Ufv is not created in Fcy2", ufv);
		assertEquals("wrong transit state", UfvTransitStateEnum.S20_INBOUND, ufv.getUfvTransitState());
		assertEquals(UnitVisitStateEnum.ACTIVE, ufv.getUfvVisitState());

	 //10. retire the active ufv in Fcy2
	    ufv.setFieldValue(UnitField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S99_RETIRED);
	    // Together with the transit state set just above, this retires the facility 112 visit by
	    // field values directly.
	    ufv.setFieldValue(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.RETIRED);
		endHibernate();

		try {Thread.sleep(5000); } 
        catch(Exception e) { } 
    
		//11. train goes to Completed phase and rollback on Fcy1 ufv
	     BizResponse response3 = transitionTVPhase(trainAtFcy1Gkey, CarrierVisitPhaseEnum.COMPLETE, null);

	     assertTrueResponseSuccess(response3);
		
		try {Thread.sleep(5000); } 
        catch(Exception e) { } 



		//12. check for active ufv on Fcy1. It should be in load state
	    startHibernateAtYard1111();
        Container ctr = Container.findContainer(ctrId1);
        Unit unit = getUnitFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        UnitFacilityVisit ufv1 = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());

	    assertNotNull("Ufv is not rolled back to active state in Fcy1", ufv1);
		assertEquals("wrong transit state", UfvTransitStateEnum.S60_LOADED, ufv1.getUfvTransitState());
		assertEquals(UnitVisitStateEnum.ACTIVE, ufv1.getUfvVisitState());
	    endHibernate() ;

		try {Thread.sleep(5000); } 
        catch(Exception e) { } 

		//13. re create train in Fcy2 and the depart the train

	    Long trainAtFcy3Gkey = createIbTrainVisitForFcy112(inTV1);
		
		// The second departure targets the newly created inbound train at 112.
		BizResponse response4 = transitionTVPhase(trainAtFcy1Gkey, CarrierVisitPhaseEnum.DEPARTED, trainAtFcy3Gkey);
		assertTrueResponseSuccess("Failed test case while departing Train Visit",response4);
         
		try {Thread.sleep(5000); } 
        catch(Exception e) { } 

		//10. check ufv status. an active created in Fcy2 and status is not in retired state
		startHibernateAtYard1121();
        Container ctrzz = Container.findContainer(ctrId1);
        Unit unit2 = getUnitFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctrzz);
        UnitFacilityVisit ufv2 = unit2.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
	    assertNotNull("Active Ufv is not created in Fcy2", ufv2);
		// After the second departure, the visit at 112 is S20_INBOUND again and not retired.
		assertEquals("wrong transit state", UfvTransitStateEnum.S20_INBOUND, ufv2.getUfvTransitState());
		assertEquals(UnitVisitStateEnum.ACTIVE, ufv2.getUfvVisitState());
	    endHibernate();

       
      }	
}
