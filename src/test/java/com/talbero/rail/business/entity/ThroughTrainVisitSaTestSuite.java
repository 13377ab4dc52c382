/*
 * Tests rail through-train handling: creating inbound containers against through and inbound train
 * visits, loading and departing a through train, refusing departure while a planned rail-load work
 * instruction exists, and changing a visit's direction. Each test either purges fixed ids or draws
 * new ones from getUniqueId. It builds data inside yard 1111 sessions bracketed by
 * startHibernateAtYard1111 and endHibernate, then drives behaviour through CrudDelegate requests
 * or phase transitions. Afterwards it reopens a session and reloads by gkey to assert. Gkeys
 * rather than entity objects carry state across session boundaries, and anonymous persistence
 * callbacks pass results out through one-element arrays.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.extension.business.ExtensionInjection;
import com.talbero.framework.ExtensionPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.web.context.StandAloneTestWebRequestContext;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailConfig;
import com.talbero.rail.RailField;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * JUnit 3 suite built on BaseFullRailTestCase, whose helpers supply the yard 1111 sessions,
 * facility, routing points and rail fixtures used throughout.
 */
public class ThroughTrainVisitSaTestSuite extends BaseFullRailTestCase {

	/**
	 * The name passed up is the test method JUnit 3 runs for this instance.
	 */
	public ThroughTrainVisitSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * No-argument form used when the class runs as a whole; the name is only a label.
	 */
	public ThroughTrainVisitSaTestSuite() {
		super("ThroughTrainVisit Test Suite");
	}

	/**
	 * JUnit 3 collects every public void method whose name starts with "test" into the suite by
	 * reflection.
	 */
	public static Test suite() {
		return new TestSuite(ThroughTrainVisitSaTestSuite.class);
	}

	/**
	 * Lets the suite run from the command line through the text runner.
	 */
	public static void main(String[] inArgs) {
		TestRunner.run(suite());
	}

	/**
	 * Base setup runs first so its fixtures exist before the request context is built. The
	 * anonymous subclass makes the admin context report the yard 1111 test user context instead of
	 * its own.
	 */
	@Override
	public void setUp() throws Exception {

		super.setUp();
		new StandAloneTestWebRequestContext("admin") {
			@Override
			public UserContext getUserContext() {
				return getTestUserContextAtYrd1111();
			}
		};
	}

	/**
	 * Sends one advanced inbound-container request against a through visit, then checks three
	 * things. The resulting railcar visit must sit on both the inbound and outbound side of that
	 * train. The unit must show the train as declared and actual inbound carrier, and the unit's
	 * outbound carriers must not be that same object.
	 */
	public void testAdvancedInboundRailInventoryThroughTrain() {
		//Declare and Initialize Field Values
		String rcarId = "TRIRC023";
		String inRcarTypeId = "TRIE713";
		String thTvId = "TRI0813";
		String ctrId = "TRICNN013";

		// Clean up function
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId("TRICNN013");
			}
		});
		purgeTrainVisit("TRI0813");

		// Only the gkey is kept; the railcar is reloaded after the request in a new session.
		final Long rcarThGkey = findOrCreateRailcar("TRIRC023");
		Unit unit = null;
		startHibernateAtYard1111();
		RailcarType railcarType = RailcarType.findOrCreateRailcarType("TRIE713");
		Long carTypeGkey = railcarType.getRcartypGkey();
		// THROUGH direction is what should put the new railcar visit on both sides of the train.
		TrainVisitDetails tvdtls = TrainVisitDetails.findOrCreateTestVisit("TRI0813", TrainDirectionEnum.THROUGH);
		Long tvdtlsGkey = tvdtls.getCvdGkey();
		Container ctr = null;
		try {
			// A BizViolation here fails the test instead of propagating, so ctr is non-null past
			// this block.
			ctr = findOrCreateTestContainer("TRICNN013", "2200");

		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		Long lineOperatorGKey = LineOperator.findOrCreateLineOperator("MAT").getBzuGkey();
		Long portOfLoadGkey = getRoutingPoint1().getPointGkey();
		Long portOfDischargeGkey = getRoutingPoint2().getPointGkey();
		// The session is closed before the request; the request is given only the gkeys and ids
		// captured above.
		endHibernate();

		// The request carries the train visit gkey and the railcar id as a string, plus the
		// railcar type gkey and the container's full id and type key. It also carries the operator
		// gkey, IMPORT and FCL, a 25000 kg gross weight, and load and discharge routing points.
		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(RailBizMetafield.UNIT_I_B_RAIL_VISIT, tvdtlsGkey);
		changes.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR, rcarId);
		changes.setFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE, carTypeGkey);
		assert (ctr != null);
		changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctr.getEqIdFull());
		changes.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, ctr.getEqEquipType().getPrimaryKey());
		changes.setFieldChange(InventoryField.UNIT_LINE_OPERATOR, lineOperatorGKey);
		changes.setFieldChange(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
		changes.setFieldChange(InventoryField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
		changes.setFieldChange(InventoryField.UNIT_GOODS_AND_CTR_WT_KG, 25000.0);
		changes.setFieldChange(InventoryCompoundField.UE_UNIT_RTG_POL, portOfLoadGkey);
		changes.setFieldChange(InventoryCompoundField.UE_UNIT_RTG_POD1, portOfDischargeGkey);

		BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
		// No key array is given, so the operation names the entity type with no existing record to
		// update.
		CrudOperation crud = new CrudOperation(null, 1, "TrainVisitDetails", changes, null);
		req.addCrudOperation(crud);

		// The named business action interprets the field changes; its success is the first gate
		// before any state is checked.
		BizResponse response = CrudDelegate.executeBizRequest(req, "ralAdvancedCreateInboundRailCtr");
		assertTrueResponseSuccess("testAdvancedInboundRailInventory Update failed!", response);
		startHibernateAtYard1111();

		// Reloads by the gkeys saved earlier, since the objects from the earlier session are
		// detached.
		Railcar rcar = (Railcar) _hibernateApi.load(Railcar.class, rcarThGkey);
		TrainVisitDetails tvTH = (TrainVisitDetails) _hibernateApi.load(TrainVisitDetails.class, tvdtlsGkey);
		RailManager rm = (RailManager) Roastery.getBean("railManager");
		// Looks up the railcar's currently active visit at facility 111 by railcar id.
		RailcarVisit rcv = rm.findActiveRailcarVisit(getFcy111(), rcar.getRcarId());

		// For a through train both the inbound and the outbound train visit must be the same
		// visit.
		assertEquals("TrainVisit and RailCarVisit's I/B are NOT same", tvTH, rcv.getRcarvTrainVisitInbound());
		assertEquals("TrainVisit and RailCarVisit's O/B are NOT same", tvTH, rcv.getRcarvTrainVisitOutbound());
		Collection<RailcarVisit> rcvCollection = RailcarVisit.findRailcarsOnTrain(tvTH);
		assertTrue(rcvCollection.contains(rcv));

		Set rcvInboundRailCars = tvTH.getRvdtlsInboundRailcarVisits();
		assertNotNull(rcvInboundRailCars);
		assertTrue("Train Visit's I/B Railcars doesnot have newly created Railcar", rcvInboundRailCars.contains(rcv));

		Set rcvOutboundRailCars = tvTH.getRvdtlsOutboundRailcarVisits();
		assertNotNull(rcvOutboundRailCars);
		assertTrue("Train Visit's O/B Railcars DoesNot have newly created Railcar", rcvOutboundRailCars.contains(rcv));

		// Every unit using the container is returned; the loop leaves unit as the last one, or
		// null if none came back, which the next assertion catches.
		Collection units = ((UnitFinder) Roastery.getBean("unitFinder")).findAllUnitsUsingEq(ContextHelper.getThreadComplex(), ctr);

		for (Object unitObj : units) {
			unit = (Unit) unitObj;
		}
		assertNotNull("Unit is null", unit);
		assertEquals("TrainVisit and Container's Declared I/B are NOT same", tvTH.getCvdCv(), unit.getUnitDeclaredIbCv());
		UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
		assertNotNull(ufv);
		assertEquals("TrainVisit and Container's Actual I/B are NOT same", tvTH.getCvdCv(), ufv.getUfvActualIbCv());
		// assertNotSame compares by reference, so this passes whenever the outbound carrier is not
		// this exact object, including when it is null.
		assertNotSame("TrainVisit and container's Intended O/B are same", tvTH.getCvdCv(), ufv.getUfvIntendedObCv());
		assertNotSame("TrainVisit and container's Actual O/B are same", tvTH.getCvdCv(), ufv.getUfvActualObCv());
		endHibernate();
	}

	/**
	 * Same request as the through-train test but on an INBOUND visit, so the railcar visit must
	 * have an inbound train and no outbound one.
	 */
	public void testAdvancedInboundRailInventoryInboundTrain() {
		//Declare and Initialize Field Values
		String rcarId = "TRIIBRC8";
		String rcarTypeId = "TRIIBRCT8";
		String tvId = "TRIIBTV8";
		String ctrId = "TRIIBCN8";

		// Clean up
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId("TRIIBCN8");
			}
		});
		purgeTrainVisit("TRIIBTV8");

		startHibernateAtYard1111();
		// findOrCreateTestCtr is called without a BizViolation handler, unlike
		// findOrCreateTestContainer above.
		Container ctr = findOrCreateTestCtr("TRIIBCN8", "2200");
		RailcarType railcarType = RailcarType.findOrCreateRailcarType("TRIIBRCT8");
		LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
		Long portOfLoadGkey = getRoutingPoint1().getPointGkey();
		Long portOfDischargeGkey = getRoutingPoint2().getPointGkey();
		endHibernate();
		// Train visit and railcar are created after the session closes; only their gkeys are used
		// afterwards.
		Long tvGkey = createInboundTrainVisit("TRIIBTV8");
		Long carGkey = findOrCreateRailcar("TRIIBRC8");
		Long carTypeGkey = railcarType.getRcartypGkey();

		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(RailBizMetafield.UNIT_I_B_RAIL_VISIT, tvGkey);
		changes.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR, rcarId);
		changes.setFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE, carTypeGkey);
		assert (ctr != null);
		changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctr.getEqIdFull());
		changes.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, ctr.getEqEquipType().getPrimaryKey());
		changes.setFieldChange(InventoryField.UNIT_LINE_OPERATOR, line.getBzuGkey());
		changes.setFieldChange(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
		changes.setFieldChange(InventoryField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
		changes.setFieldChange(InventoryField.UNIT_GOODS_AND_CTR_WT_KG, 25000.0);
		changes.setFieldChange(InventoryCompoundField.UE_UNIT_RTG_POL, portOfLoadGkey);
		changes.setFieldChange(InventoryCompoundField.UE_UNIT_RTG_POD1, portOfDischargeGkey);

		BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
		CrudOperation crud = new CrudOperation(null, 1, "TrainVisitDetails", changes, null);
		req.addCrudOperation(crud);

		BizResponse response = CrudDelegate.executeBizRequest(req, "ralAdvancedCreateInboundRailCtr");
		assertTrueResponseSuccess(response);
		startHibernateAtYard1111();

		Railcar rcar = (Railcar) _hibernateApi.load(Railcar.class, carGkey);
		TrainVisitDetails tv = (TrainVisitDetails) _hibernateApi.load(TrainVisitDetails.class, tvGkey);
		RailManager rm = (RailManager) Roastery.getBean("railManager");
		RailcarVisit rcv = rm.findActiveRailcarVisit(getFcy111(), rcar.getRcarId());

		assertEquals("TrainVisit and RailCarVisit's I/B are NOT same", tv, rcv.getRcarvTrainVisitInbound());
		// An inbound-only train leaves the outbound reference empty, in contrast to the through
		// case.
		assertNull("railCarVisit's O/B reference is Not Null", rcv.getRcarvTrainVisitOutbound());

		Set rcvInboundRailCars = tv.getRvdtlsInboundRailcarVisits();
		assertNotNull(rcvInboundRailCars);
		assertTrue("Train Visit's I/B Railcars doesnot have newly created Railcar", rcvInboundRailCars.contains(rcv));

		// Looks up the active unit for the container within the facility's complex.
		Unit unit = getFndr().findActiveUnit(getFcy111().getFcyComplex(), ctr);
		assertNotNull(unit);
		assertEquals("TrainVisit and Container's Declared I/B are NOT same", tv.getCvdCv(), unit.getUnitDeclaredIbCv());

		UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
		assertNotNull(ufv);
		assertEquals("TrainVisit and Container's Actual I/B are NOT same", tv.getCvdCv(), ufv.getUfvActualIbCv());
		assertNotSame("TrainVisit and container's Intended O/B are same", tv.getCvdCv(), ufv.getUfvIntendedObCv());
		assertNotSame("TrainVisit and container's Actual O/B are same", tv.getCvdCv(), ufv.getUfvActualObCv());
		endHibernate();
	}

    /**
     * Test for departure of through train with containers
     */
    public void testDepartingContrainersThroughTrain() {
        // Follows a container from truck to yard, onto a through train, through departure and then
        // closure. Three empty railcars are placed on the train and the container is routed out on
        // it. It is loaded onto the first railcar, then unit and railcar states are checked after
        // each of the departed and closed phases.
        String rcarId1 = "TDEPRC1";
        String rcarId2 = "TDEPRC2";
        String rcarId3 = "TDEPRC3";
        String thTvId = "TDEPTHTV";
        String ctrID = "TDEPCN";
        String truckId = "TDEPTRCK";

        // Clean up
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeUnitsByEqId("TDEPCN");
            }
        });
        purgeTrainVisit("TDEPTHTV");

        // Create railcars
        Long rcarGkey1 = findOrCreateRailcar("TDEPRC1");
        Long rcarGkey2 = findOrCreateRailcar("TDEPRC2");
        Long rcarGkey3 = findOrCreateRailcar("TDEPRC3");
		Serializable inUnitGkey = null;

        startHibernateAtYard1111();
        // The truck visit is arrived at the facility so the unit can be received from a truck
        // position below.
        CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(getFcy111(), "TDEPTRCK");
        arriveCarrierToFacility(truckVisit, null);
        TrainVisitDetails thrTvdtls = TrainVisitDetails.findOrCreateTestVisit("TDEPTHTV", TrainDirectionEnum.THROUGH);
        Railcar rcar1 = (Railcar) _hibernateApi.load(Railcar.class, rcarGkey1);
        Railcar rcar2 = (Railcar) _hibernateApi.load(Railcar.class, rcarGkey2);
        Railcar rcar3 = (Railcar) _hibernateApi.load(Railcar.class, rcarGkey3);
        endHibernate();

        // The railcars and train visit passed here were loaded in the session that just closed.
        addEmptyRailcarToTv(rcar1, thrTvdtls);
        addEmptyRailcarToTv(rcar2, thrTvdtls);
        addEmptyRailcarToTv(rcar3, thrTvdtls);

        startHibernateAtYard1111();
        // Reloads the train visit into this session, since the instance held so far came from the
        // previous one.
        thrTvdtls = (TrainVisitDetails) _hibernateApi.load(TrainVisitDetails.class, thrTvdtls.getCvdGkey());
        Container ctr = findOrCreateTestCtr("TDEPCN", "2200");
        try {
            // Create the unit and arrive it to truck visit
            UnitFacilityVisit ufv = getMngr().findOrCreateIncomingRoadUnit(ContextHelper.getThreadFacility(), truckVisit, ctr);
            Unit unit = ufv.getUfvUnit();

			// The unit gkey is kept so the unit can be hydrated directly after departure, when
			// lookups for an active unit no longer apply.
			inUnitGkey = unit.getUnitGkey();
            LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "1", null);
            // The unit enters the facility at truck slot "1" and is then moved to yard block "DB"
            // as a 20-foot unit.
            unit.receiveIntoFacility(ContextHelper.getThreadFacility(), truckPos);

            LocPosition yrdpos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "DB", null, EquipBasicLengthEnum.BASIC20, false);
            unit.move(yrdpos);
            //set the outbound visit to the through train
            Routing routing = new Routing();
            routing.setRtgDeclaredCv(thrTvdtls.getCvdCv());
            ufv.setUfvObCv(thrTvdtls.getCvdCv().getCvGkey());
            unit.setUnitRouting(routing);

            _hibernateApi.save(unit);
        }
        catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        endHibernate();
        // Arrive the train
        transitionTVPhase(thrTvdtls.getCvdGkey(), CarrierVisitPhaseEnum.ARRIVED);

        // Load the container
        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RailBizMetafield.UNIT_LOAD_RAIL, thrTvdtls.getCvdGkey());
        fields.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, ctrID);
        fields.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR_SEQ, 1L);
        fields.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR, rcarId1);
        fields.setFieldChange(InventoryBizMetafield.UNIT_STOW_POS, "11");

        BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
        CrudOperation crud = new CrudOperation(null, 1, "TrainVisitDetails", fields, null);
        req.addCrudOperation(crud);

        BizResponse response = CrudDelegate.executeBizRequest(req, "ralLoadToRail");
        assertTrueResponseSuccess(response);

        // Besides overall success, zero SEVERE messages are required; the full response goes into
        // the failure text.
        assertEquals("load To THROUGHTrainVisit failed \n " + response, 0, response.getMessageCount(MessageLevel.SEVERE));
        // get the UfvGkey from the response to hydrate the unit from the db
        ValueObject result = response.getValueObject(null);
        assert (result != null);

        Serializable ufvGkey = (Serializable) result.getFieldValue(InventoryField.UFV_GKEY);
        startHibernateAtYard1111();
        // hydrate Ufv
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
        // A successful load leaves the facility visit in S60_LOADED.
        assertEquals("Unit Transit State is NOT Loaded", UfvTransitStateEnum.S60_LOADED, ufv.getUfvTransitState());
        RailManager rm = (RailManager) Roastery.getBean("railManager");
        rcar1 = (Railcar) _hibernateApi.load(Railcar.class, rcar1.getRcarGkey());
        rcar2 = (Railcar) _hibernateApi.load(Railcar.class, rcar2.getRcarGkey());
        rcar3 = (Railcar) _hibernateApi.load(Railcar.class, rcar3.getRcarGkey());
        // All three railcar visits, loaded and empty, are still active before departure; the
        // checks after departure expect each to be inactive.
        RailcarVisit rcv1 = rm.findActiveRailcarVisit(ContextHelper.getThreadFacility(), rcar1.getRcarId());
        RailcarVisit rcv2 = rm.findActiveRailcarVisit(ContextHelper.getThreadFacility(), rcar2.getRcarId());
        RailcarVisit rcv3 = rm.findActiveRailcarVisit(ContextHelper.getThreadFacility(), rcar3.getRcarId());
        assertNotNull(rcv1);
        assertNotNull(rcv2);
        assertNotNull(rcv3);
        endHibernate();

        // Depart the train
        transitionTVPhase(thrTvdtls.getCvdGkey(), CarrierVisitPhaseEnum.DEPARTED);
        try {
            // Pauses two seconds before the post-departure state is read in a fresh session.
            Thread.sleep(2000);
        }
        catch (InterruptedException e) {
            failOnException("", e);
        }

        startHibernateAtYard1111();
        //check whether Unit is departed and related Objects
        Facility fcy = ContextHelper.getThreadFacility();
        assertNotNull(Container.findContainer(ctrID));
		 // Hydrated by the gkey captured at creation; the completed-only lookup below must then
		 // find this facility's departed visit.
		 Unit unit = Unit.hydrate(inUnitGkey);
		assertNotNull(unit);
		UnitFacilityVisit ufv1 = unit.getUfvForFacilityCompletedOnly(fcy);
		assertNotNull(ufv1);
		// Departure moves the facility visit to S70_DEPARTED.
		assertEquals("Unit Transit State is NOT departed", UfvTransitStateEnum.S70_DEPARTED, ufv1.getUfvTransitState());

        endHibernate();
        // A separate session is opened for the railcar checks.
        startHibernateAtYard1111();
        thrTvdtls = (TrainVisitDetails)_hibernateApi.load(TrainVisitDetails.class, thrTvdtls.getCvdGkey());
        Collection<RailcarVisit> rcvSet = RailcarVisit.findRailcarsOnTrain(thrTvdtls);
        for (Object rcvObj : rcvSet) {
            RailcarVisit rcv = (RailcarVisit) rcvObj;
            assertNotNull(rcv.getRcarvPosition());
            // Each railcar visit on the train must be at the unknown position and inactive. If the
            // collection is empty, the loop asserts nothing and passes.
            assertTrue(rcv.getRcarvPosition().equals(LocPosition.getUnknownPosition()));
            assertFalse("RailcarVisit" + rcv + "is Active", rcv.getRcarvIsActive());
        }
        endHibernate();

        // If it is THROUGH we close the Train Just to make sure containers doesn't show up on SPARCS
        transitionTVPhase(thrTvdtls.getCvdGkey(), CarrierVisitPhaseEnum.CLOSED);
        try {
            Thread.sleep(2000);
        }
        catch (InterruptedException e) {
            failOnException("", e);
        }
        // After closure the unit is found among departed units, and its newest visit for this
        // facility is checked.
        startHibernateAtYard1111();
        Facility fcy1 = ContextHelper.getThreadFacility();
        Unit unit1 = getFndr().findDepartedUnit(fcy1.getFcyComplex(), Container.findContainer(ctrID));
        UnitFacilityVisit ufv2 = unit1.getUfvForFacilityNewest(fcy1);
        assertNotNull(ufv2);
        // Closing the train must clear the visibility flag on the unit's newest facility visit.
        assertFalse("Unit is Visible to SPARCS", ufv2.getUfvVisibleInSparcs());
        rcvSet = RailcarVisit.findRailcarsOnTrain(thrTvdtls);
        for (Object rcvEntry : rcvSet) {
            RailcarVisit rcv = (RailcarVisit) rcvEntry;
            // Each railcar visit on the closed train must report itself not visible.
            assertFalse("Expected Visit for Railcar " + rcv.getRcarvRailcar().getRcarId() +
                    " to be Visible to SPARCS when TV Phase is CLOSED", rcv.isRcarvVisibleInSPARCS());
        }
        endHibernate();
    }

    /**
     * Departing a through train with a planned rail-load work instruction is rejected by the carrier visit validation extension.
     */
    public void testDepartingThroughTrainWithWorkInstruction() {
        // Ids come from getUniqueId, and no purge runs beforehand, unlike the fixed-id tests
        // above.
        String RCAR_ID = getUniqueId("DPRCAR", 2);
        String TRAIN_ID = getUniqueId("TRAIN", 4);
        String CTR_ID = getUniqueId("TWIU", 7);

        LogUtils.forceLogAtInfo(LOGGER, "Details..RCAR_ID: " + RCAR_ID + " TRAIN_ID: " + TRAIN_ID + " CTR_ID: " + CTR_ID);
        // One-element arrays let the anonymous callback in the finally block read values assigned
        // inside the try.
        final Serializable[] tvdtlsGkey = new Serializable[1];
        Long rcarGkey = findOrCreateRailcar(RCAR_ID);
		final Serializable[] extensionTriggerGkey = new Serializable[1];
		try {
            startHibernateAtYard1111();
            TrainVisitDetails thrTvdtls = TrainVisitDetails.findOrCreateTestVisit(TRAIN_ID, TrainDirectionEnum.THROUGH);
            tvdtlsGkey[0] = thrTvdtls.getCvdGkey();
            Railcar rcar = Railcar.hydrate(rcarGkey);
            endHibernate();

            addEmptyRailcarToTv(rcar, thrTvdtls);

			// Registers the carrier-visit validation extension for CarrierVisit; its gkey is kept
			// so the finally block can delete it.
			extensionTriggerGkey[0] = createExtensionTrigger("CarrierVisitChangeValidation.groovy", "CarrierVisitChangeValidation", "CarrierVisit");
			assertNotNull(extensionTriggerGkey[0]);

            // Creates an import unit in the yard already routed out on this train.
            Serializable ufvGkey = createImportYardUnitReroutedToThTrain(CTR_ID, tvdtlsGkey[0]);

            // Arrive the train
            transitionTVPhase(tvdtlsGkey[0], CarrierVisitPhaseEnum.ARRIVED);
            // The train goes from ARRIVED to WORKING before the work instruction is created.
            transitionTVPhase(tvdtlsGkey[0], CarrierVisitPhaseEnum.WORKING);

            final Serializable[] uyvGkey = new Serializable[1];
            startHibernateAtYard1111();

            // Builds the load target as slot "1" on the railcar's active visit.
            RailcarVisit rcv = getRailMngr().findActiveRailcarVisit(ContextHelper.getThreadFacility(), RCAR_ID);
            LocPosition rcvPos = LocPosition.createRailcarPosition(rcv, "1", null);

			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
			Yard yard = ContextHelper.getThreadYard();
			// The work instruction is created against the unit's yard visit, so its gkey is taken
			// here.
			UnitYardVisit uyv = ufv.getUyvForYard(yard);
			uyvGkey[0] = uyv.getUyvGkey();
			endHibernate();

			// A planned RailLoad instruction to the railcar is outstanding when departure is
			// attempted.
			createWorkInstruction(uyvGkey[0], WiMoveKindEnum.RailLoad, WiMoveStageEnum.PLANNED, rcvPos);

            // Depart the train
            BizResponse response = transitionTVPhase(tvdtlsGkey[0], CarrierVisitPhaseEnum.DEPARTED, null);
			assertResponseFailed(response, ExtensionPropertyKeys.ERROR_CODE_EXTENSION_GENERATED_VALIDATION_ENTITY_LC);
		}
		finally {
			//cleanup

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					// The trigger may never have been created if the try failed early, yet finally
					// still runs, so only a stored gkey is deleted.
					if (extensionTriggerGkey[0] != null) {
						ExtensionInjection trigger = (ExtensionInjection) _hibernateApi.load(ExtensionInjection.class, extensionTriggerGkey[0]);
						ArgoUtils.carefulDelete(trigger);
					}
				}
			});
		}
    }

	/**
	 * Repeats the blocked-departure check with the rail version set to LITE_RAIL. No railcar is
	 * added, and the work instruction targets a position on the train's carrier visit instead of a
	 * railcar.
	 */
	public void testDeptThTrainWithWiForLiteRail() {
		startHibernateAtYard1111();
		// The setting is written in its own session before any test data is built.
		setSetting(RailConfig.RAIL_VERSION, "LITE_RAIL");
		endHibernate();

		//Setup test Data
		String TRAIN_ID = getUniqueId("TRNV", 4);
		String CTR_ID = getUniqueId("DWIU", 7);

		final Serializable[] tvdtlsGkey = new Serializable[1];
		final String LOG_PACKAGE = "com.talbero.rail";
		final Serializable[] extensionTriggerGkey = new Serializable[1];

		// pushLogLevel returns the level in force before, which the finally block puts back.
		Level prevLevel = LogUtils.pushLogLevel(LOG_PACKAGE, Level.INFO);
		try {
			startHibernateAtYard1111();

			// Confirms the setting is read back as LITE_RAIL for the yard 1111 user before relying
			// on it.
			boolean isLiteVersion = RailConfig.RAIL_VERSION.isSetTo("LITE_RAIL", getTestUserContextAtYrd1111());
			assertTrue(isLiteVersion);

			TrainVisitDetails thrTvdtls = TrainVisitDetails.findOrCreateTestVisit(TRAIN_ID, TrainDirectionEnum.THROUGH);
			tvdtlsGkey[0] = thrTvdtls.getCvdGkey();
			endHibernate();

			extensionTriggerGkey[0] = createExtensionTrigger("CarrierVisitChangeValidation.groovy", "CarrierVisitChangeValidation", "CarrierVisit");
			assertNotNull(extensionTriggerGkey[0]);

			Serializable ufvGkey = createImportYardUnitReroutedToThTrain(CTR_ID, tvdtlsGkey[0]);

			// Arrive the train
			transitionTVPhase(tvdtlsGkey[0], CarrierVisitPhaseEnum.ARRIVED);
			transitionTVPhase(tvdtlsGkey[0], CarrierVisitPhaseEnum.WORKING);

			final Serializable[] uyvGkey = new Serializable[1];
			startHibernateAtYard1111();
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
			Yard yard = ContextHelper.getThreadYard();
			UnitYardVisit uyv = ufv.getUyvForYard(yard);
			uyvGkey[0] = uyv.getUyvGkey();

			TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvdtlsGkey[0]);
			// A train-level position built from the carrier visit with the labels shown, in place
			// of a railcar position.
			LocPosition pos = LocPosition.createTrainPosition(tvdtls.getCvdCv(), "CAR1", "F", "1");

			endHibernate();
			createWorkInstruction(uyvGkey[0], WiMoveKindEnum.RailLoad, WiMoveStageEnum.PLANNED, pos);

			// Depart the train
			BizResponse response = transitionTVPhase(tvdtlsGkey[0], CarrierVisitPhaseEnum.DEPARTED, null);
			assertResponseFailed(response, ExtensionPropertyKeys.ERROR_CODE_EXTENSION_GENERATED_VALIDATION_ENTITY_LC);
		} finally {
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					if (extensionTriggerGkey[0] != null) {
						ExtensionInjection trigger = (ExtensionInjection) _hibernateApi.load(ExtensionInjection.class, extensionTriggerGkey[0]);
						ArgoUtils.carefulDelete(trigger);
					}
				}
			});
			// The log level is restored after trigger cleanup, whether or not the test passed.
			LogUtils.setLogLevel(LOG_PACKAGE, prevLevel);
		}
	}

	/**
	 * Creates a yard-born unit in block "DB" for the container and routes it out on the given
	 * train visit. The new facility visit's gkey is returned through a one-element array, because
	 * the work runs inside an anonymous transaction callback.
	 */
	private Serializable createImportYardUnitReroutedToThTrain(final String inCtrId, final Serializable inTvdtlsGkey) {
		final Serializable[] ufvGkey = new Serializable[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(inTvdtlsGkey);
				Container ctr = findOrCreateTestCtr(inCtrId, "2200");
				try {
					UnitFacilityVisit ufv = getMngr().createYardBornUnit(getFcy111(), ctr, "DB", "");
					ufvGkey[0] = ufv.getUfvGkey();
					Unit unit = ufv.getUfvUnit();
					Routing routing = new Routing();
					routing.setRtgDeclaredCv(tvdtls.getCvdCv());
					// Both the routing's declared carrier and the outbound carrier on the facility
					// visit point at the train's carrier visit.
					ufv.setUfvObCv(tvdtls.getCvdCv().getCvGkey());
					unit.setUnitRouting(routing);
					// Category is set to IMPORT after routing.
					unit.updateCategory(UnitCategoryEnum.IMPORT);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		return ufvGkey[0];
	}


	/**
	 * Starts with a railcar on an INBOUND train, edits the train to THROUGH, and checks that the
	 * existing railcar visit also gains that train as its outbound visit.
	 */
	public void testEditTrainVisitDirection() {
		String RCAR_ID = getUniqueId("RCTHR", 4);
		String TRAIN_ID = getUniqueId("TRTHR", 4);
		String EVENT_ID = getUniqueId("EVENT", 4);
		LogUtils.forceLogAtInfo(LOGGER, "Details..RCAR_ID: " + RCAR_ID + " TRAIN_ID: " + TRAIN_ID +
				" EVENT_ID: " + EVENT_ID);

		Long rcarGkey = findOrCreateRailcar(RCAR_ID);
		startHibernateAtYard1111();
		TrainVisitDetails tvdtls = TrainVisitDetails.findOrCreateTestVisit(TRAIN_ID, TrainDirectionEnum.INBOUND);
		final Serializable tvdtlsGkey = tvdtls.getCvdGkey();
		Railcar rcar = Railcar.hydrate(rcarGkey);

		endHibernate();

		addEmptyRailcarToTv(rcar, tvdtls);

		// Verify the railcar is on the inbound side only
		startHibernateAtYard1111();
		tvdtls = TrainVisitDetails.hydrate(tvdtlsGkey);
		// next() would throw on an empty set, so the railcar must already be on the inbound side
		// when this runs.
		RailcarVisit ibRcv = (RailcarVisit) tvdtls.getRvdtlsInboundRailcarVisits().iterator().next();
		assertNotNull(ibRcv);
		assertEquals(tvdtls, ibRcv.getRcarvTrainVisitInbound());
		// Before the edit the outbound side must be null or empty.
		assertTrue(tvdtls.getRvdtlsOutboundRailcarVisits() == null || tvdtls.getRvdtlsOutboundRailcarVisits().isEmpty());
		endHibernate();

		// Change to Through direction
		FieldChanges fcs = new FieldChanges();
		// The change records the old INBOUND value alongside the new THROUGH value.
		fcs.setFieldChange(RailField.RVDTLSD_DIRECTION, TrainDirectionEnum.INBOUND, TrainDirectionEnum.THROUGH);
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		// Unlike the create requests, this operation carries the visit gkey in its key array, so
		// it updates that record.
		CrudOperation crud = new CrudOperation(null, 2, "TrainVisitDetails", fcs, new Serializable[]{tvdtlsGkey});
		request.addCrudOperation(crud);
		BizResponse response = CrudDelegate.executeBizRequest(request, "ralEditTrainVisitDetails");
		assertTrueResponseSuccess("Edit train failed!", response);

		// Verify Inbound visit
		startHibernateAtYard1111();
		// The railcar visit is rehydrated by gkey, because the instance from before the edit is
		// detached.
		ibRcv = (RailcarVisit) RailcarVisit.hydrate(ibRcv.getRcarvGkey());
		tvdtls = TrainVisitDetails.hydrate(tvdtlsGkey);
		assertEquals(TrainDirectionEnum.THROUGH, tvdtls.getRvdtlsdDirection());
		// After the edit the same railcar visit must also point at the train as its outbound
		// visit.
		assertEquals(tvdtls, ibRcv.getRcarvTrainVisitOutbound());
		endHibernate();
	}

	/**
	 * Used by the tests that log their generated ids at info level.
	 */
	private static final Logger LOGGER = Logger.getLogger(ThroughTrainVisitSaTestSuite.class);
}
