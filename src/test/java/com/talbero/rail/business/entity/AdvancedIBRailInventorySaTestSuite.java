/*
 * Tests the submit that stows a container on an inbound railcar through the advanced inbound rail
 * inventory, and checks what it produces: unit visit and transit states, itinerary checks on POL
 * and POD, booking and ERO links, reefer power rules, chassis attach and train departure. Each
 * test builds its data in short sessions opened by startHibernateAtYard1111 and closed by
 * endHibernate, and carries only gkeys and already loaded entities from one session to the next.
 * It then builds field changes with getAdvancedInboundRailCtrFcs, sends them through
 * submitAdvancedInboundRailCtr, and asserts either success or one specific property-key failure.
 * Most identifiers come from getUniqueId, but testDepartIbTrainUnitsOnBoard uses fixed ids and
 * purges them before it starts.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IArgoEquipmentOrderManager;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.web.ArgoGuiMetafield;
import com.talbero.extension.business.ExtensionInjection;
import com.talbero.framework.ExtensionPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.rail.business.atoms.TrainDirectionEnum;

import java.io.Serializable;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * JUnit 3 test case whose public no-argument test methods are run in declaration-independent
 * order, so every test creates the train visit, railcar, container and orders it needs and does
 * not rely on state left by another test.
 */
public class AdvancedIBRailInventorySaTestSuite extends BaseFullRailTestCase {

	/**
	 * Used only to log an interrupted one-second pause in
	 * testUnitTStateUsingAdvancedIBRailInventory.
	 */
	private static final Logger LOGGER = Logger.getLogger(AdvancedIBRailInventorySaTestSuite.class.getName());

	/** Constructs a test case with the given name. */
	public AdvancedIBRailInventorySaTestSuite(String inS) {
		// Lets the JUnit 3 runner create one instance per test method, passing the method name so
		// the matching test is run.
		super(inS);
	}

	public AdvancedIBRailInventorySaTestSuite() {
		// Gives the no-argument instance a descriptive name; it is not the name of a test method.
		super("Stowing Units using the Advanced I/B Rail Inventory");
	}

	public static Test suite() {
		// The JUnit 3 TestSuite built from the class collects every public void method whose name
		// starts with "test".
		return new TestSuite(AdvancedIBRailInventorySaTestSuite.class);
	}

	public static void main(String[] inArgs) {
		// Runs the suite with the JUnit text runner, so the class can be started directly without
		// a build tool.
		TestRunner.run(suite());
	}

	/**
	 * The unit's visit state follows the train visit phase at stow time: stowed while the visit is
	 * CREATED it is ADVISED with S10_ADVISED, and it becomes ACTIVE with S20_INBOUND once the
	 * visit reaches INBOUND. A second container stowed after that goes straight to ACTIVE and
	 * S20_INBOUND.
	 */
	public void testUnitTStateUsingAdvancedIBRailInventory() {

		// Construct Test Data identifiers
		final String rcar1Id = getUniqueId("CR91", 4);
		final String rcar2Id = getUniqueId("CR92", 4);
		final String tvId = getUniqueId("IN09", 4);
		final String ctr1Id = getUniqueId("NAVU", 7);
		final String ctr2Id = getUniqueId("NVAU", 7);
		// Assigned once from createInboundTrainVisit and then passed to every phase change and
		// stow below.
		final Long tvGkey;
		Long carGkey;
		// Create test data. Create the train visit.
		tvGkey = createInboundTrainVisit(tvId);
		// Only the first railcar is made here; its template type gkey is reused for both stows
		// below.
		carGkey = findOrCreateRailcar(rcar1Id);
		// Transit TV to Created state.
		try {
			// A failed transition ends the test through failOnException, so later state checks
			// never run against a visit in the wrong phase.
			transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.CREATED);
		} catch (Exception e) {
			failOnException("Failed to transition TV phase to Created", e);
		}
		// A separate session is opened just to walk from the railcar to its template type; only
		// the Long gkey is kept after endHibernate, so no lazy association is touched outside the
		// session.
		startHibernateAtYard1111();
		Railcar rcar = (Railcar) HibernateApi.getInstance().load(Railcar.class, carGkey);
		final Long carTypeGkey = rcar.getRcarRailcarTemplateType().getRcartypGkey();
		endHibernate();

		// Stow unit by loading to a Inbound Railcar and create its uyv.
		stowCtrOnInboundRailcar(ctr1Id, tvGkey, rcar1Id, carTypeGkey);

		// Expected result of stowing while the visit is only CREATED: the unit is advised but not
		// yet active.
		verifyUfvState(ctr1Id, UnitVisitStateEnum.ADVISED, UfvTransitStateEnum.S10_ADVISED);

		// Transit TV to Inbound state.
		try {
			// Moving the visit to INBOUND is what should promote the unit already on board from
			// ADVISED to ACTIVE.
			transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.INBOUND);
		} catch (Exception e) {
			failOnException("Failed to transition TV phase to Inbound", e);
		}
		
		try {
            // The state check below runs after a one-second pause; an interruption is only logged,
            // so the check still runs.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            LOGGER.error("Interrupted from Sleep. ", e);
        }

		// The same unit now reads ACTIVE and S20_INBOUND, showing the phase change carried the
		// stowed unit forward.
		verifyUfvState(ctr1Id, UnitVisitStateEnum.ACTIVE, UfvTransitStateEnum.S20_INBOUND);

		// Stow another unit in the train

		stowCtrOnInboundRailcar(ctr2Id, tvGkey, rcar2Id, carTypeGkey);

		// A unit stowed after the visit is already INBOUND needs no later transition to be active.
		verifyUfvState(ctr2Id, UnitVisitStateEnum.ACTIVE, UfvTransitStateEnum.S20_INBOUND);

	}

	/**
	 * A unit that is already active from a road pre-advise stays ACTIVE with S20_INBOUND when it
	 * is stowed on the train, even while the visit is only CREATED. This differs from the first
	 * test, where a fresh unit stowed at that phase is only ADVISED.
	 */
	public void testActivePreadvisedUnitStowedUsingAdvancedIBRailInventory() {

		// Construct Test Data identifiers
		final String rcar1Id = getUniqueId("CR91", 4);
		final String rcar2Id = getUniqueId("CR92", 4);
		final String tvId = getUniqueId("IN09", 4);
		final String ctr1Id = getUniqueId("NAVU", 7);
		final String ctr2Id = getUniqueId("NVAU", 7);
		final Long tvGkey;
		Long carGkey;

		// Store Export unit to the Yard
		preAdviseExportRoadContainer(ctr1Id, "2200");

		// Baseline taken before any rail activity: the pre-advise alone makes the unit ACTIVE with
		// S20_INBOUND.
		verifyUfvState(ctr1Id, UnitVisitStateEnum.ACTIVE, UfvTransitStateEnum.S20_INBOUND);

		// Create test data. Create the train visit.
		tvGkey = createInboundTrainVisit(tvId);
		carGkey = findOrCreateRailcar(rcar1Id);
		// The railcar template type gkey is read in its own session and only the Long is kept.
		startHibernateAtYard1111();
		Railcar rcar = (Railcar) HibernateApi.getInstance().load(Railcar.class, carGkey);
		final Long carTypeGkey = rcar.getRcarRailcarTemplateType().getRcartypGkey();
		endHibernate();

		// Transit TV to Created state.
		try {
			transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.CREATED);
		} catch (Exception e) {
			failOnException("Failed to transition TV phase to Created", e);
		}

		// Stow unit by loading to a Inbound Railcar and create its uyv.
		stowCtrOnInboundRailcar(ctr1Id, tvGkey, rcar1Id, carTypeGkey);

		// Unlike a fresh container stowed at the CREATED phase, the pre-advised unit keeps its
		// ACTIVE state and is not set back to ADVISED.
		verifyUfvState(ctr1Id, UnitVisitStateEnum.ACTIVE, UfvTransitStateEnum.S20_INBOUND);

		// The second container is pre-advised before the visit reaches INBOUND, so its later stow
		// starts from an already active unit.
		preAdviseExportRoadContainer(ctr2Id, "2200");

		verifyUfvState(ctr2Id, UnitVisitStateEnum.ACTIVE, UfvTransitStateEnum.S20_INBOUND);

		// Transit TV to Inbound state.
		try {
			// After this transition both the visit phase and the unit state are INBOUND-era, and
			// the second stow is checked against that combination.
			transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.INBOUND);
		} catch (Exception e) {
			failOnException("Failed to transition TV phase to Inbound", e);
		}

		// Stow another unit in the train
		stowCtrOnInboundRailcar(ctr2Id, tvGkey, rcar2Id, carTypeGkey);

		// The stow onto the second railcar id keeps the pre-advised unit ACTIVE with S20_INBOUND.
		verifyUfvState(ctr2Id, UnitVisitStateEnum.ACTIVE, UfvTransitStateEnum.S20_INBOUND);

	}

	/**
	 * Checks the submit against the train's itinerary. POL is routing point 2 and POD is routing
	 * point 6, and this is rejected with ROUTING__POINT_NOT_IN_ITINERARY. Changing POL to routing
	 * point 1 is accepted. Then POD routing point 3 is rejected, and going back to point 6 is
	 * accepted. The same FieldChanges object is edited between submits, so each later submit keeps
	 * every field the earlier one set.
	 */
	public void testAdvancedIBRailInventoryPOLAndPOD() {
		// Construct Test Data identifiers
		final String rcarId = getUniqueId("TSUI", 4);
		final String tvId = getUniqueId("RNTV", 4);
		final String ctrId = getUniqueId("TSIU", 7);
		final String rcarTypeId = getUniqueId("TAIR", 4);
		final String serviceId = getUniqueId("PSER", 4);

		startHibernateAtYard1111();

		// The itinerary is created, given two calls and saved. Then its session is closed, and it
		// is loaded again by gkey in a new session before the service uses it.
		CarrierItinerary itin = CarrierItinerary.findOrCreateCarrierItinerary(serviceId, null);
		// The gkey is kept so the itinerary can be hydrated in the next session; the entity object
		// itself is not reused across sessions.
		Serializable itinGkey = itin.getItinGkey();
		itin.addCarrierCall("OAK", "1", "O", new String[0]);
		itin.addCarrierCall("HKG", "2", "A", new String[0]);
		_hibernateApi.save(itin);

		endHibernate();
		startHibernateAtYard1111();

		final Container ctr = findOrCreateTestCtr(ctrId, "2200");

		RailcarType railcarType = RailcarType.createFlatCarType(rcarTypeId, 2L, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
		LineOperator line = LineOperator.findOrCreateLineOperator("MAT");

		// Starting POL and POD; the first submit is expected to be rejected with this pair.
		final Long portOfLoadGkey = getRoutingPoint2().getPointGkey();
		final Long portOfDischargeGkey = getRoutingPoint3().getPointGkey();

		// Replacement points: point 1 replaces the POL and point 6 is the POD kept on every
		// accepted submit.
		final Long newPOLGkey = getRoutingPoint1().getPointGkey();
		final Long newPODGkey = getRoutingPoint6().getPointGkey();

		Railroad railRoad = Railroad.findOrCreateRailroad("Test", "Test Train");

		// Reloads the itinerary saved in the previous session so the service and train visit link
		// to a persistent instance in this session.
		itin = CarrierItinerary.hydrate(itinGkey);
		CarrierService service = CarrierService.findOrCreateCarrierService(serviceId, serviceId, LocTypeEnum.TRAIN, itin);

		// The visit is created through the service and itinerary, so the itinerary's calls are
		// what the POL and POD check runs against.
		TrainVisitDetails tvdls = TrainVisitDetails.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), tvId, railRoad,
				service, itin, TrainDirectionEnum.INBOUND);
		final Long tvGkey = tvdls.getCvdGkey();

		// The same metafield ids are used to edit the FieldChanges between submits.
		final MetafieldId metafieldPol = UnitField.UNIT_RTG_POL;
		final MetafieldId metafieldPod = UnitField.UNIT_RTG_POD1;
		
		endHibernate();

		// Only the generated gkey is read from the railcar type, after the session that created it
		// has ended.
		final Long carTypeGkey = railcarType.getRcartypGkey();

		// Stow unit by loading to a Inbound Railcar and create its uyv.
		FieldChanges changes = getAdvancedInboundRailCtrFcs(getTestUserContextAtYrd1111(), tvGkey, rcarId, carTypeGkey, ctr, line,
				UnitCategoryEnum.IMPORT, portOfLoadGkey, newPODGkey);
		BizResponse response = submitAdvancedInboundRailCtr(changes);
		// The first pair uses POL routing point 2 with POD point 6 and must fail with the
		// itinerary error, not some other violation.
		assertResponseFailed(response, InventoryPropertyKeys.ROUTING__POINT_NOT_IN_ITINERARY);

		// Change POL and resubmit
		changes.setFieldChange(metafieldPol, newPOLGkey);
		// Only POL changes, to point 1; POD stays at point 6 from the first build.
		response = submitAdvancedInboundRailCtr(changes);
		assertTrueResponseSuccess(response);

		// POL is set to the same value again; the only real change in this step is POD moving to
		// point 3.
		changes.setFieldChange(metafieldPol, newPOLGkey);
		changes.setFieldChange(metafieldPod, portOfDischargeGkey);
		response = submitAdvancedInboundRailCtr(changes);
		// Point 3 as POD is rejected with the same itinerary error, while POL point 1 stays valid.
		assertResponseFailed(response, InventoryPropertyKeys.ROUTING__POINT_NOT_IN_ITINERARY);

		changes.setFieldChange(metafieldPol, newPOLGkey);
		changes.setFieldChange(metafieldPod, newPODGkey);
		// With POL point 1 and POD point 6 restored, the pair that passed before passes again.
		response = submitAdvancedInboundRailCtr(changes);
		assertTrueResponseSuccess(response);

	}

	/**
	 * Checks how the unit's requires-power flag follows the submitted temperature for a container
	 * of a temperature-controlled type. Without a temperature the flag is false, and powering the
	 * unit fails with UNITS__SET_POWER_ON_NON_REEFER. After the unit is purged and the same
	 * changes are resubmitted with 25.0 as the required temperature, the flag is true and powering
	 * succeeds.
	 */
	public void testStowedUnitIsReeferOrNot() {
		// Construct Test Data identifiers
		final String rcarId = getUniqueId("TSUI", 4);
		final String tvId = getUniqueId("RNTV", 4);
		final String ctrId = getUniqueId("TSIU", 7);
		final String serviceId = getUniqueId("NSER", 4);
		final Serializable polGkey;
		final Serializable podGkey;
		final String eqTypeId = "2230";
		Long carGkey;
		carGkey = findOrCreateRailcar(rcarId);

		startHibernateAtYard1111();

		LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
		EquipType eqType2230 = EquipType.findOrCreateEquipType(eqTypeId);
		// Marks type 2230 as temperature controlled before the container is created from it, so
		// the container is of a reefer type from the start.
		eqType2230.setFieldValue(ArgoGuiMetafield.EQTYP_IS_TEMPERATURE_CONTROLLED, Boolean.TRUE);

		final Container ctr = findOrCreateTestCtr(ctrId, eqTypeId);

		Railcar rcar = (Railcar) HibernateApi.getInstance().load(Railcar.class, carGkey);
		final Long carTypeGkey = rcar.getRcarRailcarTemplateType().getRcartypGkey();
		endHibernate();

		startHibernateAtYard1111();

		// Itinerary, service and train visit are built across three sessions. Each new session
		// hydrates by gkey whatever the earlier one created.
		CarrierItinerary itin = CarrierItinerary.findOrCreateCarrierItinerary(serviceId, null);
		Serializable itinGkey = itin.getItinGkey();
		itin.addCarrierCall("OAK", "O", new String[0]);
		itin.addCarrierCall("HKG", "A", new String[0]);
		_hibernateApi.save(itin);

		endHibernate();

		startHibernateAtYard1111();
		itin = CarrierItinerary.hydrate(itinGkey);
		CarrierService service = CarrierService.findOrCreateCarrierService(serviceId, serviceId, LocTypeEnum.TRAIN, itin);
		Serializable srvcGkey = service.getSrvcGkey();

		endHibernate();

		startHibernateAtYard1111();

		// Both the service and the itinerary are loaded again here so the train visit links to
		// instances from the current session.
		service = CarrierService.hydrate(srvcGkey);
		itin = CarrierItinerary.hydrate(itinGkey);
		// get CarrierVisitDetails
		Railroad railRoad = Railroad.findOrCreateRailroad("Test", "Test Train");
		TrainVisitDetails tvdls = TrainVisitDetails.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), tvId, railRoad,
				service, itin, TrainDirectionEnum.INBOUND);
		final Serializable tvGkey = tvdls.getPrimaryKey();
		polGkey = getRoutingPoint1().getPointGkey();
		podGkey = getRoutingPoint6().getPointGkey();
		endHibernate();

		FieldChanges advancedInboundRailCtrFcs = getAdvancedInboundRailCtrFcs(getTestUserContextAtYrd1111(), tvGkey, rcarId,
				carTypeGkey, ctr, line, UnitCategoryEnum.IMPORT, polGkey, podGkey);
		BizResponse response = submitAdvancedInboundRailCtr(advancedInboundRailCtrFcs);
		// First stow with no temperature field in the changes.
		assertTrueResponseSuccess(response);
		startHibernateAtYard1111();
		Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
		assertNotNull(unit);
		// Even though the equipment type is temperature controlled, the unit does not require
		// power without a required temperature.
		assertFalse("Requires power is true", unit.getUnitRequiresPower());
		Serializable unitGkey = unit.getPrimaryKey();
		// CrudOperation takes an array of gkeys; this one names only the unit just found.
		Serializable[] unitGkeyArr = { unitGkey };
		endHibernate();

		FieldChanges updateRfrChngs = new FieldChanges();
		updateRfrChngs.setFieldChange(InventoryField.UNIT_IS_POWERED, Boolean.TRUE);

		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		CrudOperation crud = new CrudOperation(null, 2, "Unit", updateRfrChngs, unitGkeyArr);
		request.addCrudOperation(crud);
		// Runs the power-status update by its named business action; the response carries any
		// violation instead of throwing it.
		response = CrudDelegate.executeBizRequest(request, "invUpdateOnPowerStatus");
		// Powering is refused because the unit does not require power, even though its equipment
		// type is temperature controlled.
		assertResponseFailed(response, InventoryPropertyKeys.UNITS__SET_POWER_ON_NON_REEFER);

		// The unit is purged inside its own transaction so that resubmitting the same container
		// creates a new unit from scratch.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
			}
		});

		// The only difference from the first submit is a required temperature of 25.0 degrees
		// Celsius.
		advancedInboundRailCtrFcs.setFieldChange(UnitField.UNIT_TEMP_REQUIRED_C, 25.0);
		response = submitAdvancedInboundRailCtr(advancedInboundRailCtrFcs);
		assertTrueResponseSuccess(response);
		startHibernateAtYard1111();
		unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
		assertNotNull(unit);
		// With a required temperature set, the new unit now requires power.
		assertTrue("Requires power is not true", unit.getUnitRequiresPower());
		unitGkey = unit.getPrimaryKey();
		// A fresh array is built because the old one holds the purged unit's gkey.
		unitGkeyArr = new Serializable[] { unitGkey };
		endHibernate();

		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(InventoryField.UNIT_IS_POWERED, Boolean.TRUE);

		request = new BizRequest(getTestUserContextAtYrd1111());
		crud = new CrudOperation(null, 2, "Unit", changes, unitGkeyArr);
		request.addCrudOperation(crud);
		response = CrudDelegate.executeBizRequest(request, "invUpdateOnPowerStatus");
		// The identical power-on request now succeeds, so the earlier refusal came from the unit's
		// power flag and not from the request.
		assertTrueResponseSuccess(response);

	}

	/**
	 * Checks that BKG_AND_ERO accepts both kinds of order for the same container. An EXPORT submit
	 * naming a booking leaves the unit assigned for booking. A later STORAGE submit naming an
	 * empty-freight ERO also succeeds.
	 */
	public void testAdvancedIBRailInventoryBkgAndEro() {
		// Construct Test Data identifiers
		final String rcarId = getUniqueId("TSUI", 4);
		final String tvId = getUniqueId("RNTV", 4);
		final String ctrId = getUniqueId("TAIU", 7);
		final String rcarTypeId = getUniqueId("TAIR", 4);
		final String ctrId1 = getUniqueId("TARU", 7);
		final String bkgId = getUniqueId("RBKG", 4);
		final String eroId = getUniqueId("RERO", 4);
		final String vesId = getUniqueId("VESB", 4);
		startHibernateAtYard1111();

		Container ctr = findOrCreateTestCtr(ctrId, "2200");
		assertNotNull(ctr);

		Container ctr1 = findOrCreateTestCtr(ctrId1, "2200");
		assertNotNull(ctr1);

		// Found or created by id only, unlike the flat car type built explicitly in the POL/POD
		// test.
		RailcarType railcarType = RailcarType.findOrCreateRailcarType(rcarTypeId);
		LineOperator line = LineOperator.findOrCreateLineOperator("MAT");

		final Long portOfLoadGkey = getRoutingPoint1().getPointGkey();
		final Long portOfDischargeGkey = getRoutingPoint2().getPointGkey();

		// The same line operator is owner of both the booking and the ERO.
		ScopedBizUnit lineBizUnit = findOrCreateTestScopedBizUnit("MAT", BizRoleEnum.LINEOP);

		CarrierVisit someVessel = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), vesId);

		IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager) Roastery
				.getBean("equipmentOrderManager");
		// The booking is for the vessel visit created just above, runs from routing point 1 to
		// routing point 2, and is FCL. The gkey it returns is passed to BKG_AND_ERO as a string.
		Serializable bkgGkey = equipOrdMgr.createBooking(lineBizUnit, bkgId, someVessel, FreightKindEnum.FCL, getRoutingPoint1(),
				getRoutingPoint2(), getRoutingPoint2());
		EquipType equiptype = EquipType.findOrCreateEquipType("2200");
		// Each order gets one item of two 2200 containers; the test container is also of type
		// 2200.
		equipOrdMgr.createEquipmentOrderItem(bkgGkey, equiptype, 2L);

		// The ERO is MTY, matching the STORAGE category it is later submitted with.
		Serializable eroGkey = equipOrdMgr.createEro(lineBizUnit, eroId, FreightKindEnum.MTY);
		equipOrdMgr.createEquipmentOrderItem(eroGkey, equiptype, 2L);

		endHibernate();

		// Train visit and railcar are created outside the session above, after the orders have
		// been committed.
		Long tvGkey = createInboundTrainVisit(tvId);
		findOrCreateRailcar(rcarId);

		// The gkey is read from the railcar type loaded in the session that has already ended.
		final Long carTypeGkey = railcarType.getRcartypGkey();

		FieldChanges changes = getAdvancedInboundRailCtrFcs(getTestUserContextAtYrd1111(), tvGkey, rcarId, carTypeGkey, ctr, line,
				UnitCategoryEnum.EXPORT, portOfLoadGkey, portOfDischargeGkey);
		changes.setFieldChange(InventoryBizMetafield.BKG_AND_ERO, String.valueOf(bkgGkey));
		BizResponse response = submitAdvancedInboundRailCtr(changes);
		assertTrueResponseSuccess(response);
		startHibernateAtYard1111();
		// The unit is looked up by container in the facility's complex to confirm the booking
		// assignment made by the submit.
		Unit unit = getFndr().findActiveUnit(getFcy111().getFcyComplex(), ctr);
		assertNotNull(unit);
		assertTrue(unit.isAssignedForBooking());
		endHibernate();

		// A new change set for the same container and train, now with STORAGE category and the ERO
		// instead of the booking.
		changes = getAdvancedInboundRailCtrFcs(getTestUserContextAtYrd1111(), tvGkey, rcarId, carTypeGkey, ctr, line,
				UnitCategoryEnum.STORAGE, portOfLoadGkey, portOfDischargeGkey);
		changes.setFieldChange(InventoryBizMetafield.BKG_AND_ERO, String.valueOf(eroGkey));

		response = submitAdvancedInboundRailCtr(changes);
		assertTrueResponseSuccess(response);

	}

	// Test for booking based preassign on a advanced inbound rail transaction
	public void testAdvancedIBRailInventoryBkgObVisits() {

		// The booking also drives routing. After an EXPORT submit naming the booking, the unit's
		// newest facility visit goes out on the booking's vessel visit, the routing's declared
		// visit is that vessel, and POL and POD are the booking's routing points 1 and 2.
		final String VSL_ID = getUniqueId("VESB", 4);
		final String RCAR_ID = getUniqueId("TSUI", 4);
		final String TV_ID = getUniqueId("RNTV", 4);
		final String RCAR_TYPE_ID = getUniqueId("TAIR", 4);
		final String CTR_ID = getUniqueId("TARU", 7);
		final String BKG_ID = getUniqueId("RBKG", 4);

		startHibernateAtYard1111();

		Container ctr = findOrCreateTestCtr(CTR_ID, "2200");
		assertNotNull(ctr);

		RailcarType railcarType = RailcarType.findOrCreateRailcarType(RCAR_TYPE_ID);

		LineOperator line = LineOperator.findOrCreateLineOperator("MAT");

		final Long portOfLoadGkey = getRoutingPoint1().getPointGkey();
		final Long portOfDischargeGkey = getRoutingPoint2().getPointGkey();

		ScopedBizUnit lineBizUnit = findOrCreateTestScopedBizUnit("MAT", BizRoleEnum.LINEOP);

		CarrierVisit someVessel = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), VSL_ID);

		IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager) Roastery
				.getBean("equipmentOrderManager");
		Serializable bkgGkey = equipOrdMgr.createBooking(lineBizUnit, BKG_ID, someVessel, FreightKindEnum.FCL, getRoutingPoint1(),
				getRoutingPoint2(), getRoutingPoint2());
		EquipType equiptype = EquipType.findOrCreateEquipType("2200");
		equipOrdMgr.createEquipmentOrderItem(bkgGkey, equiptype, 2L);

		endHibernate();

		Long tvGkey = createInboundTrainVisit(TV_ID);
		findOrCreateRailcar(RCAR_ID);

		final Long carTypeGkey = railcarType.getRcartypGkey();

		FieldChanges changes = getAdvancedInboundRailCtrFcs(getTestUserContextAtYrd1111(), tvGkey, RCAR_ID, carTypeGkey, ctr, line,
				UnitCategoryEnum.EXPORT, portOfLoadGkey, portOfDischargeGkey);
		// The booking gkey goes in as a string, as BKG_AND_ERO expects.
		changes.setFieldChange(InventoryBizMetafield.BKG_AND_ERO, String.valueOf(bkgGkey));

		BizResponse response = submitAdvancedInboundRailCtr(changes);
		assertTrueResponseSuccess(response);
		startHibernateAtYard1111();
		Unit unit = getFndr().findActiveUnit(getFcy111().getFcyComplex(), ctr);
		assertNotNull(unit);
		assertTrue(unit.isAssignedForBooking());

		Routing routing = unit.getUnitRouting();
		// The newest visit for the thread's facility is the one the submit just created or
		// updated.
		UnitFacilityVisit ufv = unit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());

		assertNotNull(ufv);
		// The outbound carrier visit comes from the booking's vessel and not from the train the
		// unit arrived on.
		assertEquals(ufv.getUfvObCv(), someVessel);
		assertEquals(routing.getRtgDeclaredCv(), someVessel);
		// The routing points match the points given when the booking was created.
		assertEquals(routing.getRtgPOL(), getRoutingPoint1());
		assertEquals(routing.getRtgPOD1(), getRoutingPoint2());

		// All assertions above run inside the open session, so the lazy routing and visit
		// associations can be read.
		endHibernate();
	}

	// Test for ero based preassign on a advanced inbound rail transaction
	// (There should NOT be an ob visit based preassign when using an ero)
	public void testAdvancedIBRailInventoryEROObVisits() {

		// Companion to the booking test. A STORAGE submit naming an ERO succeeds, and both the
		// outbound visit of the newest facility visit and the routing's declared visit are the
		// complex's generic carrier visit.
		final String rcarId = getUniqueId("TDUI", 4);
		final String tvId = getUniqueId("DRTV", 4);
		final String ctrId = getUniqueId("TDIU", 7);
		final String rcarTypeId = getUniqueId("TDIR", 4);
		final String eroId = getUniqueId("DERO", 4);

		startHibernateAtYard1111();

		EquipType equiptype = EquipType.findOrCreateEquipType("2200");
		assertNotNull(equiptype);

		// The container is created from the equipment type just found, so it matches the ERO
		// item's type.
		Container ctr = findOrCreateTestCtr(ctrId, equiptype.getEqtypId());
		assertNotNull(ctr);

		RailcarType railcarType = RailcarType.findOrCreateRailcarType(rcarTypeId);
		LineOperator line = LineOperator.findOrCreateLineOperator("MAT");

		final Long portOfLoadGkey = getRoutingPoint1().getPointGkey();
		final Long portOfDischargeGkey = getRoutingPoint2().getPointGkey();

		ScopedBizUnit lineBizUnit = findOrCreateTestScopedBizUnit("MAT", BizRoleEnum.LINEOP);

		IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager) Roastery
				.getBean("equipmentOrderManager");

		// An MTY ERO with one item of two containers of the same type; it has no vessel attached.
		Serializable eroGkey = equipOrdMgr.createEro(lineBizUnit, eroId, FreightKindEnum.MTY);
		equipOrdMgr.createEquipmentOrderItem(eroGkey, equiptype, 2L);

		endHibernate();
		Long tvGkey = createInboundTrainVisit(tvId);
		findOrCreateRailcar(rcarId);

		final Long carTypeGkey = railcarType.getRcartypGkey();

		FieldChanges changes = getAdvancedInboundRailCtrFcs(getTestUserContextAtYrd1111(), tvGkey, rcarId, carTypeGkey, ctr, line,
				UnitCategoryEnum.STORAGE, portOfLoadGkey, portOfDischargeGkey);
		// The ERO gkey goes in as a string through the same field as a booking would.
		changes.setFieldChange(InventoryBizMetafield.BKG_AND_ERO, String.valueOf(eroGkey));

		BizResponse response = submitAdvancedInboundRailCtr(changes);
		assertTrueResponseSuccess(response);

		startHibernateAtYard1111();
		Unit unit = getFndr().findActiveUnit(getFcy111().getFcyComplex(), ctr);
		assertNotNull(unit);

		Routing routing = unit.getUnitRouting();
		UnitFacilityVisit ufv = unit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
		assertNotNull(ufv);
		// Compared with the generic carrier visit of the thread's complex, not with any specific
		// vessel or train.
		assertEquals(ufv.getUfvObCv(), CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex()));
		assertEquals(routing.getRtgDeclaredCv(), CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex()));

		endHibernate();

	}

	/**
	 * Stows on a THROUGH train with a booking whose POL and POD are routing points 2 and 3, and
	 * submits those same points. The submit is expected to succeed, and only the unit's existence
	 * is checked afterwards.
	 */
	public void testAdvancedInventoryWithBkgSkipPODValidation() {

		final String rcarId = getUniqueId("TSUI", 4);
		final String tvId = getUniqueId("RNTV", 4);
		final String ctrId = getUniqueId("TAIU", 7);
		final String rcarTypeId = getUniqueId("TAIR", 4);
		final String bkgId = getUniqueId("RBKG", 4);
		final String vesId = getUniqueId("VESB", 4);
		final String serviceId = getUniqueId("NSER", 4);
		final Serializable polGkey;
		final Serializable podGkey;
		findOrCreateRailcar(rcarId);
		startHibernateAtYard1111();
		Railroad railRoad = Railroad.findOrCreateRailroad("Test", "Test Train");
		// This itinerary is given its calls in the same session as the service and train visit,
		// without a separate save and reload.
		CarrierItinerary itin = CarrierItinerary.findOrCreateCarrierItinerary(serviceId, null);
		itin.addCarrierCall("OAK", "O", new String[0]);
		itin.addCarrierCall("HKG", "A", new String[0]);

		CarrierService service = CarrierService.findOrCreateCarrierService(serviceId, serviceId, LocTypeEnum.TRAIN, itin);
		TrainVisitDetails tvdls = TrainVisitDetails.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), tvId, railRoad,
				service, itin, TrainDirectionEnum.THROUGH);
		final Long tvGkey = tvdls.getCvdGkey();

		RailcarType railcarType = RailcarType.findOrCreateRailcarType(rcarTypeId);
		final Long carTypeGkey = railcarType.getRcartypGkey();

		EquipType equiptype = EquipType.findOrCreateEquipType("2200");
		assertNotNull(equiptype);

		Container ctr = findOrCreateTestCtr(ctrId, equiptype.getEqtypId());
		assertNotNull(ctr);

		LineOperator line = LineOperator.findOrCreateLineOperator("MAT");

		ScopedBizUnit lineBizUnit = findOrCreateTestScopedBizUnit("MAT", BizRoleEnum.LINEOP);

		CarrierVisit someVessel = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), vesId);

		IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager) Roastery
				.getBean("equipmentOrderManager");
		// The booking's POL is routing point 2 and its POD is routing point 3; the submit below
		// sends the same pair.
		Serializable bkgGkey = equipOrdMgr.createBooking(lineBizUnit, bkgId, someVessel, FreightKindEnum.FCL, getRoutingPoint2(),
				getRoutingPoint3(), getRoutingPoint3());

		equipOrdMgr.createEquipmentOrderItem(bkgGkey, equiptype, 2L);

		// POL and POD gkeys are read before the session ends, since the routing point objects
		// belong to it.
		polGkey = getRoutingPoint2().getPointGkey();
		podGkey = getRoutingPoint3().getPointGkey();
		endHibernate();

		// The booking created above is named in the submit through BKG_AND_ERO.
		FieldChanges changes = getAdvancedInboundRailCtrFcs(getTestUserContextAtYrd1111(), tvGkey, rcarId, carTypeGkey, ctr, line,
				UnitCategoryEnum.EXPORT, polGkey, podGkey);
		changes.setFieldChange(InventoryBizMetafield.BKG_AND_ERO, String.valueOf(bkgGkey));

		BizResponse response = submitAdvancedInboundRailCtr(changes);
		// The submit succeeds with these points when a booking is named on a through train.
		assertTrueResponseSuccess(response);

		startHibernateAtYard1111();
		Unit unit = getFndr().findActiveUnit(getFcy111().getFcyComplex(), ctr);
		assertNotNull(unit);

		endHibernate();

	}

	/**
	 * A chassis is made a yard-born unit, a container is stowed as EXPORT on a railcar of an
	 * arrived train, and a PLANNED RailDisch work instruction is created for the container's yard
	 * visit. Attaching the chassis as carriage to that unit is then refused with
	 * CANNOT_ATTACH_POS_LOC_TYPE_INVALID.
	 */
	public void testAttachChsToUnitNotInYrdAllowRailDsch() {

		// Construct Test Data identifiers
		final String RCAR_ID = getUniqueId("RCRI", 5);
		final String RCAR_TYPE_ID = getUniqueId("RCRT", 5);
		final String TV_ID = getUniqueId("RTV", 4);
		final String CTR_ID = getUniqueId("AACU", 7);
		final String CHS_ID = getUniqueId("CHSU", 7);
		final String EQ_TYPE_ID = "2000";
		final Long tvGkey;

		// All setup runs in one transaction; a BizViolation from any step fails the test with that
		// violation.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					// The container only gets an equipment record here; its unit comes later from
					// the rail stow.
					findOrCreateTestContainer(CTR_ID, "2000");

					Chassis chs = findOrCreateTestChs(CHS_ID);
					/**
					 * This will make a unit in release yard.
					 */
					getMngr().createYardBornUnit(ContextHelper.getThreadFacility(), chs, "DB", "14138");
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		startHibernateAtYard1111();

		RailcarType railcarType = RailcarType.findOrCreateRailcarType(RCAR_TYPE_ID);

		LineOperator line = LineOperator.findOrCreateLineOperator("MAT");

		EquipType.findEquipType("2000");
	
		endHibernate();

		/**
		 * Create Train and make it arrive so that release equipment can be used
		 */
		tvGkey = createInboundTrainVisit(TV_ID);

		// The visit is moved straight to ARRIVED before the stow.
		transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);

		/**
		 * Create/Load Inbound Railcar and make an unit which is to be in Yard and onboard the train.
		 */
		findOrCreateRailcar(RCAR_ID);
		// Read from the railcar type found in the session that has already ended.
		final Long carTypeGkey = railcarType.getRcartypGkey();

		// Stow unit by loading to a Inbound Railcar and create its uyv.
		startHibernateAtYard1111();
		// The container is loaded again in a new session for use as the ctr argument of the field
		// changes.
		final Container ctr = Container.findContainer(CTR_ID);

		// Point gkeys are read inside the session and used after it ends.
		final Serializable polGkey = getRoutingPoint1().getPointGkey();
		final Serializable podGkey = getRoutingPoint2().getPointGkey();

		endHibernate();
		FieldChanges changes = getAdvancedInboundRailCtrFcs(getTestUserContextAtYrd1111(), tvGkey, RCAR_ID, carTypeGkey, ctr, line,
				UnitCategoryEnum.EXPORT, polGkey, podGkey);

		BizResponse response = submitAdvancedInboundRailCtr(changes);
		assertTrueResponseSuccess(response);

		/**
		 * Now the stowage is complete. Create a WI.
		 */
		final Serializable[] unitGkey = new Serializable[1];
		final Serializable[] uyvGkey = new Serializable[1];

		startHibernateAtYard1111();
		Unit ctrUnit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(CTR_ID));
		assertNotNull(ctrUnit);
		unitGkey[0] = ctrUnit.getUnitGkey();

		// The unit's active facility visit must exist, since its yard visit is the target of the
		// work instruction.
		UnitFacilityVisit ufv = ctrUnit.getUnitActiveUfvNowActive();
		assertNotNull(ufv);
		// Yard visit for yard 1111, whose gkey is the subject of the RailDisch work instruction.
		UnitYardVisit uyv = ufv.getUyvForYard(getYrd1111());
		uyvGkey[0] = uyv.getUyvGkey();
		endHibernate();

		// A PLANNED RailDisch work instruction exists for the stowed unit before the attach is
		// tried.
		createWorkInstruction(uyvGkey[0], WiMoveKindEnum.RailDisch, WiMoveStageEnum.PLANNED);
		// Attach the yard-born chassis to the stowed container's unit in the carriage role; the
		// response is checked for the specific location-type refusal.
		BizResponse resp = invokeAttachEquipment(CHS_ID, unitGkey[0], EqUnitRoleEnum.CARRIAGE);
		// Failed to attach.
		assertResponseFailed(resp, InventoryPropertyKeys.CANNOT_ATTACH_POS_LOC_TYPE_INVALID);
	}

	/*********************************************************************************************************************
	 * Departure of Inbound train with units in on-board.
	 ********************************************************************************************************************/
	public void testDepartIbTrainUnitsOnBoard() {

		// Construct Test Data identifiers
		final String CTR_ID = "KOTHAU123";
		// Fixed ids rather than generated ones, so the purges below first remove any unit, train
		// visit or railcar left under them.
		final String TRAIN_ID = "KOTHTRV";
		final String RCAR_ID = "KOTHRCAR";

		// Log level for this package is raised to INFO for the test body and put back in the
		// finally block.
		final String LOG_PACKAGE = "com.talbero.rail";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Units are purged inside a transaction; train visit and railcar purges follow as
				// separate calls.
				purgeUnitsByEqId(CTR_ID);
			}
		});
		purgeTrainVisit(TRAIN_ID);
		purgeRailcar(RCAR_ID);
		// Single-element arrays let the anonymous callback in the finally block read values set
		// inside the try.
		final Serializable[] tvdtlsGkey = new Long[1];
		final Serializable rcarGkey = findOrCreateRailcar(RCAR_ID);
		final Serializable[] extensionTriggerGkey = new Serializable[1];

		// pushLogLevel returns the previous level so it can be restored even if the test fails.
		final Level prevLevel = LogUtils.pushLogLevel(LOG_PACKAGE, Level.INFO);
		try {

			startHibernateAtYard1111();
			// Inbound test visit found or created by the fixed train id; only its gkey leaves the
			// session.
			TrainVisitDetails ibTv = TrainVisitDetails.findOrCreateTestVisit(TRAIN_ID, TrainDirectionEnum.INBOUND);
			tvdtlsGkey[0] = ibTv.getCvdGkey();

			Railcar rcar = Railcar.hydrate(rcarGkey);
			final Long carTypeGkey = rcar.getRcarRailcarTemplateType().getRcartypGkey();
			endHibernate();

			// Registers a CarrierVisitChangeValidation extension trigger for CarrierVisit; its
			// gkey is kept so the finally block can delete it.
			extensionTriggerGkey[0] = createExtensionTrigger("CarrierVisitChangeValidation.groovy",
					"CarrierVisitChangeValidation", "CarrierVisit");
			assertNotNull(extensionTriggerGkey);

			// Stow unit by loading to an Inbound Railcar and this is what creates its UYV.

			stowCtrOnInboundRailcar(CTR_ID, tvdtlsGkey[0], RCAR_ID, carTypeGkey);

			// After the stow the unit is ACTIVE and S20_INBOUND, so it counts as on board the
			// train.
			verifyUfvState(CTR_ID, UnitVisitStateEnum.ACTIVE, UfvTransitStateEnum.S20_INBOUND);

			startHibernateAtYard1111();
			TrainVisitDetails tvdtls = TrainVisitDetails.loadByGkey(tvdtlsGkey[0]);
			assertNotNull(tvdtls);

			// Builds the query from the manager's on-board junction for the visit's carrier visit
			// gkey, run against UnitFacilityVisit.
			Junction junction = getRailMngr().getUnitsOnBoardTvQueryJunction(tvdtls.getCvdCv().getCvGkey());
			DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").addDqPredicate(junction);
			List<UnitFacilityVisit> unitsOnBoard = _hibernateApi.findEntitiesByDomainQuery(dq);
			// Exactly one unit visit is on board: the container stowed above.
			assertEquals(1, unitsOnBoard.size());
			UnitFacilityVisit ufv = unitsOnBoard.get(0);
			// assertNotSame compares references, so this passes unless the unit's outbound visit
			// is the very same object as the train's carrier visit.
			assertNotSame(tvdtls.getCvdCv(), ufv.getUfvObCv());
			endHibernate();

			// Walk in arrived state
			transitionTVPhase(tvdtlsGkey[0], CarrierVisitPhaseEnum.ARRIVED);
			// Walk in complete state

			transitionTVPhase(tvdtlsGkey[0], CarrierVisitPhaseEnum.COMPLETE);

			// Departed validation is a part of extension and will be evaluated automatically
			BizResponse response1 = transitionTVPhase(tvdtlsGkey[0], CarrierVisitPhaseEnum.DEPARTED, null);
			// Departure with a unit still on board is refused by the extension's generated
			// validation, not by a built-in rule.
			assertResponseFailed(response1, ExtensionPropertyKeys.ERROR_CODE_EXTENSION_GENERATED_VALIDATION_ENTITY_LC);
		} finally {
			// Cleanup runs even when an assertion fails, so the trigger registered above does not
			// affect later tests.
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					// The gkey stays null if createExtensionTrigger failed or was never reached,
					// and then nothing is deleted.
					if (extensionTriggerGkey[0] != null) {
						ExtensionInjection trigger = (ExtensionInjection) _hibernateApi.load(ExtensionInjection.class,
								extensionTriggerGkey[0]);
						ArgoUtils.carefulDelete(trigger);
					}
				}
			});
			LogUtils.setLogLevel(LOG_PACKAGE, prevLevel);
		}
	}

	/**
	 * Same setup as testAttachChsToUnitNotInYrdAllowRailDsch, with its own ids and a different
	 * yard-born unit number. Here no work instruction is created, and the chassis is attached
	 * through hatchClerkAttachEquipment in the open session. Any BizViolation fails the test, so
	 * the attach is expected to succeed.
	 */
	public void testNoWiAttachChsToUnitNotInYrdAllowRailDsch() {

		// Construct Test Data identifiers
		final String RCAR_ID = getUniqueId("ERID", 5);
		final String RCAR_TYPE_ID = getUniqueId("ECTY", 5);
		final String TV_ID = getUniqueId("ETI", 4);
		final String CTR_ID = getUniqueId("EWWU", 7);
		final String CHS_ID = getUniqueId("ENNU", 7);
		final String EQ_TYPE_ID = "2000";
		final Long tvGkey;

		// Creates the container record and a yard-born chassis unit in one transaction; a
		// violation fails the test.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					findOrCreateTestContainer(CTR_ID, "2000");

					Chassis chs = findOrCreateTestChs(CHS_ID);
					/**
					 * This will make a unit in release yard.
					 */
					getMngr().createYardBornUnit(ContextHelper.getThreadFacility(), chs, "DB", "14139");
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		startHibernateAtYard1111();

		RailcarType railcarType = RailcarType.findOrCreateRailcarType(RCAR_TYPE_ID);

		LineOperator line = LineOperator.findOrCreateLineOperator("MAT");

		EquipType.findEquipType("2000");
		
		endHibernate();
		/**
		 * Create Train and make it arrive so that release equipment can be used
		 */
		tvGkey = createInboundTrainVisit(TV_ID);

		// Visit moved to ARRIVED before the stow, as in the companion test.
		transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);

		/**
		 * Create/Load Inbound Railcar and make an unit which is to be in Yard and onboard the train.
		 */
		findOrCreateRailcar(RCAR_ID);
		final Long carTypeGkey = railcarType.getRcartypGkey();

		// Stow unit by loading to a Inbound Railcar and create its uyv.
		startHibernateAtYard1111();
		// The container is loaded again in a new session for the field changes.
		final Container ctr = Container.findContainer(CTR_ID);

		final Serializable polGkey = getRoutingPoint1().getPointGkey();
		final Serializable podGkey = getRoutingPoint2().getPointGkey();

		endHibernate();
		FieldChanges changes = getAdvancedInboundRailCtrFcs(getTestUserContextAtYrd1111(), tvGkey, RCAR_ID, carTypeGkey, ctr, line,
				UnitCategoryEnum.EXPORT, polGkey, podGkey);

		BizResponse response = submitAdvancedInboundRailCtr(changes);
		assertTrueResponseSuccess(response);

		/**
		 * Now the stowage is complete. Attach the chassis without a WI.
		 */
		final Serializable[] unitGkey = new Serializable[1];
		final Serializable[] uyvGkey = new Serializable[1];

		startHibernateAtYard1111();
		// The container's active unit after the stow, looked up in the thread's complex.
		Unit ctrUnit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(CTR_ID));
		assertNotNull(ctrUnit);

		UnitFacilityVisit ufv = ctrUnit.getUnitActiveUfvNowActive();
		assertNotNull(ufv);

		try {
			// Calls the manager directly with the unit loaded in this session, and null as the
			// last argument, instead of going through a business request.
			getMngr().hatchClerkAttachEquipment(ctrUnit, CHS_ID, EqUnitRoleEnum.CARRIAGE, null);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// The session is closed only after the attach, so the unit stays attached to it throughout
		// the call.
		endHibernate();
	}
}
