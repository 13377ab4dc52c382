/*
 * Integration tests for rail inventory handling, run against the yard 1111 context. They cover
 * ramping a unit onto a train or railcar slot, refusing to delete a train visit that has a unit on
 * board, correcting a unit's position between train and railcar visits, reusing railcar visits
 * when positions come from the XPS data source, and treating a rail discharge as a gate delivery.
 * setUp sets RAIL_VERSION to LITE_RAIL and creates a railroad, two railcar types, two railcars and
 * three train visits, keeping only their gkeys in fields. Each test opens its own Hibernate
 * session and reloads entities by gkey. tearDown restores the changed settings and deletes the
 * shared data.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.MoveInfoBean;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailConfig;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.sql.Date;
import java.util.Collection;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Logger;

/**
 * Extends the full rail test base, which supplies the session helpers, setting accessors, purge
 * helpers and assertion helpers used throughout.
 */
public class RailSaTestSuite extends BaseFullRailTestCase
{

	/**
	 * Passes the test name to the JUnit 3 base so the runner can pick the test method by name.
	 */
	public RailSaTestSuite(String inS)
			{
		super(inS);
	}

	/**
	 * Uses the suite's own name as the test name when no name is supplied.
	 */
	public RailSaTestSuite() {
		super("RailSaTestSuite");
	}
	/**
	 * JUnit 3 builds the suite by reflection from every public void method whose name starts with
	 * "test".
	 */
	public static Test suite() {
		return new TestSuite(RailSaTestSuite.class);
	}
	/**
	 * Runs before each test. The base setUp must run first because the session helpers depend on
	 * it. The fixture data is created in one session, which is ended at the end so each test
	 * starts with no session open.
	 */
	@Override
	public void setUp() throws Exception {
		// Must come before any session or setting access below.
		super.setUp();

		//
		// Goto the correct Facility for Setup for Rail tests
		//
		_testUser = this.getTestUserContextAtYrd1111();
		// Keeps the same user context in _testUser so the tests and tearDown's deleteTestData
		// calls act as this user.
		startHibernateWithUser(_testUser);

	 
		 // Read before the setting is overwritten so tearDown can write the original value back.
		 // It is stored as a string because setSetting takes the string form.
		 _railVersionAtTestStart = this.getSetting(RailConfig.RAIL_VERSION).toString();
		 // All tests in this suite run with rail in LITE_RAIL mode until tearDown restores the
		 // saved value.
		 this.setSetting(RailConfig.RAIL_VERSION, "LITE_RAIL");
        //Create a Railroad, make it Active and save its gkey
		 Railroad rRoad = Railroad.findOrCreateRailroad(RR_ID, RR_NAME);
		 // The railroad is set Active before railcars and train visits are attached to it.
		 rRoad.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
		 // Only the gkey is kept because the entity is tied to this session. Tests and tearDown
		 // use the key to reach the row again in later sessions.
		 _rrGkey = rRoad.getBzuGkey();
		 //
		 // Create Two Railcar Types for testing
		 //
		 RailcarType rCarType1 = RailcarType.createFlatCarType(S2X20, 2L, true, false, false);
		 // Checks that the flat car type was created. Its gkey is kept for the railcars below and
		 // for tearDown's deletion.
		 assertNotNull("Expected a non-null Railcar Type: " + S2X20, rCarType1);
		 // Kept for tearDown, which deletes the railcar types after the railcars that use them.
		 _rCarType1Gkey = rCarType1.getRcartypGkey();
		 //
		 // Create another Railcar Type ..
		 //
		 RailcarType rCarType2 = RailcarType.createFlatCarType(S1X40, 2L, false, true, false);
		 // The second flat car type uses a different layout id and a different set of flags.
		 assertNotNull("Expected a non-null Railcar Type: " + S1X40, rCarType2);
		 // Kept for tearDown, like the first type's gkey.
		 _rCarType2Gkey = rCarType2.getRcartypGkey();
		 
		 //
		 // Create a test railroad and a some Railcar units on it ..
		 //
		 Railcar rCar1 = Railcar.findOrCreateRailcar(RCAR1_ID, rCarType1, rRoad);
		 // Railcar one uses the 2X20 type and railcar two the 1X40 type, both owned by the test
		 // railroad.
		 assertNotNull("Expected Railcar.findOrCreateRailcar to return a non-null Railcar: " + RCAR1_ID, rCar1);
		 // Tests reload this railcar with Railcar.hydrate and use its id as the first part of a
		 // train slot string.
		 _rCar1Gkey = rCar1.getRcarGkey();
				 
		 Railcar rCar2 = Railcar.findOrCreateRailcar(RCAR2_ID, rCarType2, rRoad);
		 assertNotNull("Expected Railcar.findOrCreateRailcar to return a non-null Railcar: " + RCAR2_ID, rCar2);
		 // Kept so tearDown can delete railcar two.
		 _rCar2Gkey = rCar2.getRcarGkey();

		 //
		 // Create three TrainVisitDetails to test
		 //
		 _tvd1Gkey = (TrainVisitDetails.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), TV1_ID, rRoad,
                 null, null, TrainDirectionEnum.THROUGH)).getCvdGkey();
		 // TV1 and TV3 are THROUGH visits and TV2 is OUTBOUND, all at the thread facility with the
		 // test railroad. TV1 is the unit's train in the load tests, and TV3 is the other train in
		 // testUnitLoadToDiffOBCarrier.
		 _tvd2Gkey = (TrainVisitDetails.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), TV2_ID, rRoad,
                 null, null, TrainDirectionEnum.OUTBOUND)).getCvdGkey();	
		 // The third visit exists so a unit created against TV1 can be ramped onto a different
		 // train.
		 _tvd3Gkey = (TrainVisitDetails.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), TV3_ID, rRoad,
                 null, null, TrainDirectionEnum.THROUGH)).getCvdGkey();
		 // Ending the session here means each test must open its own and reload the fixture by
		 // gkey.
		 endHibernate();
	}

	/**
	 * To delete created data when testing not successfull due to any reason
	 */
	@Override
	public void tearDown() throws Exception {
	    // A session is needed to write settings. This one runs before the base tearDown so the
	    // settings are restored while the test context is still in place.
	    startHibernateAtYard1111();
	    //MUST REVERT THE Rail_Version on tearDown.
	    this.setSetting(RailConfig.RAIL_VERSION, _railVersionAtTestStart);
	    // Only testIsDeliveryMove captures the direct-delivery-from-rail setting. It is restored
	    // only when that value was recorded, so other tests leave the setting as it is.
	    if (_directDeliveryRailAtTestStart != null) {
	        this.setSetting(InventoryConfig.DIRECT_DELIVERY_RAIL, _directDeliveryRailAtTestStart);
	    }
	    // The settings session is closed before the base tearDown runs and before deleteTestData
	    // is called.
	    endHibernate();
	    // Runs before the deletions below, which go through deleteTestData with the saved user
	    // context.
	    super.tearDown();
	    // The whole cleanup block depends on the first railcar visit key having been recorded.
	    // When it is null, none of the fixture rows are deleted here.
	    if (_rCarVisit1Gkey != null) {
	        // The duplicate key is deleted only when it differs from the first visit's key. When
	        // both hold the same row, deleting it twice would fail, as the field comment explains.
	        if (!_rCarVisit1Gkey.equals(_rCarv1DuplicateGkey)) {
	            deleteTestData(_testUser, "RailcarVisit", _rCarv1DuplicateGkey);
	        }
	        // Deletions run from the most dependent rows to the least: railcar visits, railcars,
	        // railcar types and then the railroad. This follows the reverse of the order in which
	        // setUp created them.
	        deleteTestData(_testUser, "RailcarVisit", _rCarVisit1Gkey);
	        deleteTestData(_testUser, "RailcarVisit", _rCarVisit2Gkey);
	        // Railcars are removed after their visits and before the railcar types they reference.
	        deleteTestData(_testUser, "Railcar", _rCar1Gkey);
	        deleteTestData(_testUser, "Railcar", _rCar2Gkey);
	        // The railcar types can go only once no railcar refers to them.
	        deleteTestData(_testUser, "RailcarType", _rCarType1Gkey);
	        deleteTestData(_testUser, "RailcarType", _rCarType2Gkey);
	        // The units for the shared container and the first train visit are purged inside their
	        // own yard session.
	        startHibernateAtYard1111();
            // Units go before the train visit that carries them.
            this.purgeUnitsByEqId(CTR_ID);
            // TV1 is purged in this session and TV2 in the next one, so the two purges are not
            // grouped into one session.
            purgeCarrierVisit(TV1_ID);
            endHibernate();
            // TV2 gets a separate yard session.
            startHibernateAtYard1111();
			purgeCarrierVisit(TV2_ID);
            endHibernate();
	        // The railroad is deleted last because the railcars and train visits created in setUp
	        // referenced it.
	        deleteTestData(_testUser, "Railroad", _rrGkey);
	    }
	}
	/**
	 * Lets the suite run from the command line with JUnit's text runner.
	 */
	public static void main(final String[] args) {
		TestRunner.run(suite());
	}
	 /**
	  * For intransit UFV with ramp move event into a unit position, there should not be any RailCarVisit requirement.
	  */
	 public void testUnitLoadToRailcarNoSlot() {
	     // Opens a session as the setUp user so the thread yard and facility below match the
	     // fixture's context.
	     startHibernateWithUser(_testUser);
	     
	     // The yard, facility and complex come from the thread context set when the session
	     // started.
	     Yard yard = ContextHelper.getThreadYard();
	     Facility facility = yard.getYrdFacility();
	     Complex complex = facility.getFcyComplex();
	     
	     // A BizViolation from any step fails the test. The finally block ends the session even
	     // when an assertion fails.
	     try {
	         // Leftover units for the shared container id, for example from an earlier run, are
	         // purged from the complex first so that createYardUnit starts clean.
	         Equipment eq = Equipment.findEquipment(CTR_ID);
	         if (eq != null) {
	             purgeUnits(eq, complex);
	         }
	         // The equipment type id "2200" is also the id passed to
	         // EquipType.findOrCreateEquipType in testDeleteTvWithUnitsOnBoard.
	         Equipment ctr = findOrCreateTestContainer(CTR_ID, "2200");
	         // Reloads TV1 by the gkey kept in setUp, because setUp's entity belonged to a session
	         // that has ended.
	         TrainVisitDetails trainVisit =  TrainVisitDetails.loadByGkey(_tvd1Gkey);
	         
	         // An active truck visit is created at the facility to serve as one of the unit's two
	         // carriers.
	         CarrierVisit truckVisit = CarrierVisit.createActiveTruckVisit(facility, TRUCK_ID);
	         // Creates the unit in the yard at position "abc12.11", with the truck visit and TV1's
	         // carrier visit as its carriers.
	         Unit unit = createYardUnit(ctr, yard, "abc12.11", truckVisit, trainVisit.getCvdCv());
             // The unit must have an active facility visit. Its basic length is used to resolve
             // the position, and its transit state is checked after the move.
             UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
            assertNotNull("Expected a non-null Active Ufv", ufv);

            // Puts TV1 in the ARRIVED phase before a position on it is resolved and the unit is
            // ramped onto it.
            trainVisit.getCvdCv().skipToPhase(CarrierVisitPhaseEnum.ARRIVED);

            // Only the railcar id is needed. It is used alone as the slot, with no position within
            // the car.
            Railcar rCar1 = Railcar.hydrate(_rCar1Gkey );	         
            // Resolves a TRAIN position on TV1 whose slot is only the car id, for example
            // "RCAR1234". The unit's basic length is passed so a fitting place can be resolved.
            LocPosition railcarPos = LocPosition.resolvePosition(
	                facility,
	                LocTypeEnum.TRAIN,
	                trainVisit.getCvdCv().toString(),
	                rCar1.getRcarId(),
	                null,
	                ufv.getBasicLength());
           // Logs the resolved position for diagnosis before the assertions run.
           LOGGER.info("Position resolved for a unit to move when slot has only Car id(lacks position within car) " + railcarPos);
	        // A slot with no position inside the car is still expected to resolve.
	        assertNotNull("Expected to resolve to a valid position when locSlot is given with only Car ID and no Slot mentioned ", railcarPos);

	        // The move kind comes from the UNIT_RAMP event and the move time is the current time.
	        // The yard gkey is set on the move info before the move.
	        MoveInfoBean moveInfo = MoveInfoBean.createDefaultMoveInfoBean(MoveEvent.eventEnum2MoveKind(EventEnum.UNIT_RAMP), ArgoUtils.timeNow());
	        // Ties the move to the thread's yard.
	        moveInfo.setYardGkey(yard.getYrdGkey());

	        // Ramping to the train position is expected to move the unit to S60_LOADED, without
	        // any railcar visit being set up first.
	        ufv.moveOrCorrectPosition(railcarPos, moveInfo);
	        // Confirms the transit state after the ramp.
	        assertEquals("Expected the unit to move to Loaded State ", UfvTransitStateEnum.S60_LOADED, ufv.getUfvTransitState());

	     } catch (BizViolation bv) {
	         // An empty message is passed, so the failure text comes from the BizViolation.
	         failOnException("", bv);
	     } finally {
	         // Always closes the session opened at the start of the test.
	         endHibernate();
	     }
	     
	 }
	 
	 /**
	  * An ufv is being moved to a slot just like any other block
	  */
	 public void testUnitLoadToSPARCSLogicalBlock() {
	     // The slot is a block name, not a railcar id, so it resolves as a logical block on the
	     // train.
	     String carSlot2 = "O/B Rail";
	     startHibernateWithUser(_testUser);
	     
	     Yard yard = ContextHelper.getThreadYard();
	     Facility facility = yard.getYrdFacility();
	     Complex complex = facility.getFcyComplex();
	     
	     try {
	         Equipment eq = Equipment.findEquipment(CTR_ID);
	         if (eq != null) {
	             purgeUnits(eq, complex);
	         }
	         Equipment ctr = findOrCreateTestContainer(CTR_ID, "2200");
	         TrainVisitDetails trainVisit =  TrainVisitDetails.loadByGkey(_tvd1Gkey);
	         
	         CarrierVisit truckVisit = CarrierVisit.createActiveTruckVisit(facility, TRUCK_ID);
	         Unit unit = createYardUnit(ctr, yard, "abc12.11", truckVisit, trainVisit.getCvdCv());
	        UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
            assertNotNull("Expected a valid Active Ufv", ufv);

	         trainVisit.getCvdCv().skipToPhase(CarrierVisitPhaseEnum.ARRIVED);

	         // Same setup as the car-id-only case, but the slot string is the block name "O/B
	         // Rail".
	         LocPosition railcarPos = LocPosition.resolvePosition(
	                 facility,
	                 LocTypeEnum.TRAIN,
	                 trainVisit.getCvdCv().toString(),
	                 carSlot2,
	                 null,
	                 ufv.getBasicLength());
	         LOGGER.info("Position resolved for a unit to move when slot is just a normal logical block " + railcarPos);
	         // A position must still resolve when the slot names a logical block.
	         assertNotNull("Expected to resolve position for a logical entity ", railcarPos);
	         MoveInfoBean moveInfo = MoveInfoBean.createDefaultMoveInfoBean(MoveEvent.eventEnum2MoveKind(EventEnum.UNIT_RAMP), ArgoUtils.timeNow());
	         moveInfo.setYardGkey(yard.getYrdGkey());
	         // A ramp to a logical block on the train must still leave the unit in S60_LOADED.
	         ufv.moveOrCorrectPosition(railcarPos, moveInfo);
	         assertEquals("Expected the unit to move to Loaded State ", UfvTransitStateEnum.S60_LOADED, ufv.getUfvTransitState());

	         
	     } catch (BizViolation bv) {
	         failOnException("", bv);
	     } finally {
	         endHibernate();
	     }
	     
	 }

	 /**
	  * Moves a unit to a rail car slot given as car id plus the position within the car.
	  */
	 public void testUnitLoadToRailCarWithSlot() {
	     // Holds the in-car part of the slot. The resolve call below builds its slot string from
	     // the same literal.
	     String slot = ".2C2";
	     startHibernateWithUser(_testUser);
         
         Yard yard = ContextHelper.getThreadYard();
         Facility facility = yard.getYrdFacility();
         Complex complex = facility.getFcyComplex();

	     
	     try {
	         Equipment eq = Equipment.findEquipment(CTR_ID);
             if (eq != null) {
                 purgeUnits(eq, complex);
             }
	         Equipment ctr = findOrCreateTestContainer(CTR_ID, "2200");
	         TrainVisitDetails trainVisit =  TrainVisitDetails.loadByGkey(_tvd1Gkey);
	         CarrierVisit truckVisit = CarrierVisit.createActiveTruckVisit(facility, TRUCK_ID);
	         Unit unit = createYardUnit(ctr, yard, "abc12.11", truckVisit, trainVisit.getCvdCv());
	         UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
	         assertNotNull("Expected a non-null Active Ufv", ufv);
	         
	         trainVisit.getCvdCv().skipToPhase(CarrierVisitPhaseEnum.ARRIVED);

	         Railcar rCar1 = Railcar.hydrate(_rCar1Gkey  );
	         // The slot is the car id followed by the in-car position, for example "RCAR1234" plus
	         // ".2C2" gives "RCAR1234.2C2".
	         LocPosition railcarPos = LocPosition.resolvePosition(
	                 facility,
	                 LocTypeEnum.TRAIN,
	                 trainVisit.getCvdCv().toString(),
	                 rCar1.getRcarId()+".2C2",
	                 null,
	                 ufv.getBasicLength());
	          LOGGER.info("Position resolved for a unit to move when slot has both Car id + position " + railcarPos);
	          // A car id plus a position inside the car must resolve to a position.
	          assertNotNull("Expected to resolve position with proper rail car and slot", railcarPos);

	         
             MoveInfoBean moveInfo = MoveInfoBean.createDefaultMoveInfoBean(MoveEvent.eventEnum2MoveKind(EventEnum.UNIT_RAMP), ArgoUtils.timeNow());
             moveInfo.setYardGkey(yard.getYrdGkey());
             ufv.moveOrCorrectPosition(railcarPos, moveInfo);
             assertEquals("Expected the unit to move to Loaded State", UfvTransitStateEnum.S60_LOADED, ufv.getUfvTransitState());
         
	     } catch (BizViolation bv) {
	         failOnException("", bv);
	     } finally {
	         endHibernate();
	     }
	     
	 }
	 /**
	  * Trying to move a unit into different train visit rather than one where it is moving currently
	  */
	 public void testUnitLoadToDiffOBCarrier() {
	     // The unit is created with TV1 as its train carrier, but it is ramped onto a slot on TV3.
	     startHibernateWithUser(_testUser);
	     
         Yard yard = ContextHelper.getThreadYard();
         Facility facility = yard.getYrdFacility();
         Complex complex = facility.getFcyComplex();
	     
	     try {
	         Equipment eq = Equipment.findEquipment(CTR_ID);
	         if (eq != null) {
	             purgeUnits(eq, complex);
	         }
	         Equipment ctr = findOrCreateTestContainer(CTR_ID, "2200");
	         TrainVisitDetails trainVisit =  TrainVisitDetails.loadByGkey(_tvd1Gkey);
	         // TV3 is the other THROUGH visit created in setUp.
	         TrainVisitDetails trainVisit1 =  TrainVisitDetails.loadByGkey(_tvd3Gkey);
	         CarrierVisit truckVisit = CarrierVisit.createActiveTruckVisit(facility, TRUCK_ID);
	         Unit unit = createYardUnit(ctr, yard, "abc12.11", truckVisit, trainVisit.getCvdCv());
	         UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
             assertNotNull("Expected a non-null Active Ufv", ufv);
	     
             // Both train visits are put in ARRIVED before a position on TV3 is resolved.
             trainVisit.getCvdCv().skipToPhase(CarrierVisitPhaseEnum.ARRIVED);
	         // TV3 must also be ARRIVED, because the position is resolved on this train.
	         trainVisit1.getCvdCv().skipToPhase(CarrierVisitPhaseEnum.ARRIVED);
	         Railcar rCar1 = Railcar.hydrate(_rCar1Gkey );
	         assertNotNull("Expected to resolve a non-null Railcar: " + _rCar1Gkey, rCar1);
	         // Resolves slot "RCAR1234.3C3" on TV3, although the unit's train carrier is TV1.
	         LocPosition railcarPos = LocPosition.resolvePosition(
	                 facility,
	                 LocTypeEnum.TRAIN,
	                 trainVisit1.getCvdCv().toString(),
	                 rCar1.getRcarId()+".3C3",
	                 null,
	                 ufv.getBasicLength());
	        
	         LOGGER.info("Position resolved for a unit to move when slot is on another trainvisit rather than the actual O/B " + railcarPos);
	         assertNotNull("Expected to resolve position for a different train visit", railcarPos);
	         
	         MoveInfoBean moveInfo = MoveInfoBean.createDefaultMoveInfoBean(MoveEvent.eventEnum2MoveKind(EventEnum.UNIT_RAMP), ArgoUtils.timeNow());
	         moveInfo.setYardGkey(yard.getYrdGkey());

           // Even on a train other than the one the unit was created with, the ramp must leave the
           // unit in S60_LOADED.
           ufv.moveOrCorrectPosition(railcarPos, moveInfo);
           assertEquals("Expected the unit to move to Loaded State on a different train visit ", UfvTransitStateEnum.S60_LOADED, ufv.getUfvTransitState());
	         
	     } catch (BizViolation bv) {
	         failOnException("", bv);
	     } finally {
	         endHibernate();
	     }
	     
	 }
	 
	 /**
	  * A TrainVisit with Units onboard should not be possible to be deleted.
	  * The test introduces a rail car and a unit on it, and checks that deleting its train visit fails.
	  */
	 @SuppressWarnings({"PMD.AvoidDuplicateLiterals"})
	 public void testDeleteTvWithUnitsOnBoard()
	 {
		 // These ids are used only by this test, so its purges at the start do not touch the
		 // shared fixture.
		 final String tvDeleteCtrId = "TDTVWUCTR";
		 final String tvId1 = "TDTVWUTV1";
		 final String tvId2 = "TDTVWUTV2";
		 final String rCarId = "TDTVWURC";
		 final String rCarTypeId = "TABSPRCT";
		 
		 //
		 // Begin with a clean slate.
		 // If the data exists, clean it up
		 // 
		 sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			 // The unit purge runs inside a yard 1111 transaction. The train visit purges below
			 // are called with no session open.
			 protected void doInTransaction() {
				 purgeUnitsByEqId(tvDeleteCtrId);
	  		 }
		 });
		 // Removes both train visits left from an earlier run before they are created again.
		 purgeTrainVisit(tvId1);
		 purgeTrainVisit(tvId2);
		 //
		 // Create a rail car and two train visits
		 //
         findOrCreateRailcar(rCarId);

		 // Creates the first train visit and moves it to CREATED within this session.
		 startHibernateAtYard1111();
         // Returns the new visit's gkey. The anonymous callbacks below use it, which is allowed
         // because the local variable is effectively final.
         Long tvGkey1 = createInboundTrainVisit(tvId1);
		 // The delete check later needs the visit to still be in CREATED.
		 transitionTVPhase(tvGkey1, CarrierVisitPhaseEnum.CREATED);
		 //
		 // Verify the train visit has reached Created.
		 //
		 sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			 protected void doInTransaction() {
				 // Loads the visit again in a separate transaction to check that the CREATED phase
				 // was stored.
				 TrainVisitDetails tvdtls1 = (TrainVisitDetails) _hibernateApi.load(TrainVisitDetails.class, tvGkey1);
				 Assert.assertNotNull(tvdtls1);
				 Assert.assertEquals(CarrierVisitPhaseEnum.CREATED, tvdtls1.getCvdCv().getCvVisitPhase());
			 }
		 });

         // The second train visit never gets a unit, so deleting it at the end is expected to
         // succeed.
         Long tvGkey2 = createInboundTrainVisit(tvId2);
		 transitionTVPhase(tvGkey2, CarrierVisitPhaseEnum.CREATED);
		 //
		 // Verify the train visit has reached Created.
		 //
		 sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			 protected void doInTransaction() {
				 TrainVisitDetails tvdtls2 = (TrainVisitDetails) _hibernateApi.load(TrainVisitDetails.class, tvGkey2);
				 Assert.assertNotNull(tvdtls2);
				 Assert.assertEquals(CarrierVisitPhaseEnum.CREATED, tvdtls2.getCvdCv().getCvVisitPhase());
			 }
		 });
		 // Ends the session before the railcar type and container are set up in a new one.
		 endHibernate();

		 startHibernateAtYard1111();
		 // The railcar type's gkey is passed as the railcar template type of the unit created
		 // below.
		 RailcarType railcarType = RailcarType.findOrCreateRailcarType(rCarTypeId);
		 Long carTypeGkey = railcarType.getRcartypGkey();
		 // The container is created with equipment type "2200".
		 EquipType equiptype = EquipType.findOrCreateEquipType("2200");
		 assertNotNull(equiptype);

		 // The container's full id and equipment type key become fields of the unit creation
		 // request.
		 Container ctr = findOrCreateTestCtr(tvDeleteCtrId, equiptype.getEqtypId());
		 assertNotNull(ctr);
		 
		 //
		 // Create the unit to be on the train 
		 //
		 LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
		 // The routing points supply the POL and POD gkeys. Only plain keys are read, so the field
		 // changes stay valid after the session ends.
		 Long polGkey = getRoutingPoint2().getPointGkey();
		 Long podGkey = getRoutingPoint3().getPointGkey();
		 // Closes the session before the request runs through CrudDelegate.
		 endHibernate();

		 // Describes an EXPORT, FCL unit of 25234 kg on railcar "TDTVWURC" of the first train
		 // visit, with its line operator, POL and POD. Together these fields are the request's
		 // input.
		 FieldChanges changes = new FieldChanges();
		 // This field ties the new unit to train visit one, the visit whose deletion must then
		 // fail.
		 changes.setFieldChange(RailBizMetafield.UNIT_I_B_RAIL_VISIT, tvGkey1);
		 changes.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR, rCarId);
         changes.setFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE, carTypeGkey);
         changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctr.getEqIdFull());
         changes.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE,ctr.getEqEquipType().getPrimaryKey());
         changes.setFieldChange(InventoryField.UNIT_LINE_OPERATOR, line.getBzuGkey());
         changes.setFieldChange(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.EXPORT);
         changes.setFieldChange(InventoryField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
         // Goods plus container weight in kilograms.
         changes.setFieldChange(InventoryField.UNIT_GOODS_AND_CTR_WT_KG, 25234.000);
         changes.setFieldChange(InventoryCompoundField.UE_UNIT_RTG_POL, polGkey);
         changes.setFieldChange(InventoryCompoundField.UE_UNIT_RTG_POD1, podGkey);

		 // The request runs as the yard 1111 test user.
		 BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
		 // A create operation on the TrainVisitDetails entity built from the field changes. The
		 // first argument is null and the second is 1.
		 CrudOperation crud = new CrudOperation(null, 1, "TrainVisitDetails", changes,null );
		 req.addCrudOperation(crud);
		 // The named business operation creates the inbound rail container from these fields. The
		 // response must report success.
		 BizResponse response = CrudDelegate.executeBizRequest(req, "ralAdvancedCreateInboundRailCtr");
		 assertTrueResponseSuccess(response);

		// invoke returns the messages collected while the callback ran. The delete is done inside
		// the callback, so its refusal shows up in the collector.
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				TrainVisitDetails tvdtls1 = (TrainVisitDetails) _hibernateApi.load(TrainVisitDetails.class, tvGkey1);
				Assert.assertEquals(CarrierVisitPhaseEnum.CREATED, tvdtls1.getCvdCv().getCvVisitPhase());

				//
				// Try deleting the train visit now. The test expects an error.
				//
				_hibernateApi.delete(tvdtls1);
			}
		});
		// Deleting a train visit with a unit on board must fail with the
		// VISIT_CANNOT_BE_DELETED_HAS_UNIT_ONBOARD message.
		assertResponseFailed(mc,RailPropertyKeys.VISIT_CANNOT_BE_DELETED_HAS_UNIT_ONBOARD);
		//
		// Since the trainvisit is still in CREAATED, and contains a unit so
		// delete will fail. User is required to explicitly delete the unit first.
		//
		startHibernateAtYard1111();
		// The second visit is still in CREATED and has no unit, so it can be deleted directly in
		// this session.
		TrainVisitDetails tvdtls2 = (TrainVisitDetails) _hibernateApi.load(TrainVisitDetails.class, tvGkey2);
		assertEquals(CarrierVisitPhaseEnum.CREATED, tvdtls2.getCvdCv().getCvVisitPhase());
		// No failure is expected here. An exception would fail the test.
		_hibernateApi.delete(tvdtls2);
		endHibernate();
	}
	/**
	 * Moves a unit's position back and forth between train visits and railcar visits
	 * and checks the resulting location id after each move.
	 */
	public void testChangePositionFromRailcar2RcarTrain() {

		// These ids are used only by this test. All three railcars are removed and created again
		// at the start.
		final String cntrId = "UNITHAIF122";
		final String tvId1 = "TVHAIF1";
		final String tvId2 = "TVHAIF2";
		final String rCarId1 = "RCHAIF1";
		final String rCarId2 = "RCHAIF2";
		final String rCarId3 = "RCHAIF3";
		//
		// Begin with a clean slate.
		// If the data exists, clean it up
		// 
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			// Units are purged before railcar visits, and railcar visits before the railcars they
			// belong to.
			protected void doInTransaction() {
				purgeUnitsByEqId(cntrId);
				// Railcar visits must be gone before purgeRailcar can remove the railcars.
				purgeRailcarVisits(rCarId1);
				purgeRailcarVisits(rCarId2);
				purgeRailcarVisits(rCarId3);
			}
		});
		// Only the first train visit is purged up front.
		purgeTrainVisit(tvId1);
		purgeRailcar(rCarId1);
		purgeRailcar(rCarId2);
		purgeRailcar(rCarId3);
        // Creates two inbound train visits and three railcars and keeps their gkeys for the
        // callback below.
        Long tvGkey1 = createInboundTrainVisit(tvId1);
        Long tvGkey2 = createInboundTrainVisit(tvId2);
        Long rCarGkey1 = findOrCreateRailcar(rCarId1);
        Long rCarGkey2 = findOrCreateRailcar(rCarId2);
        Long rCarGkey3 = findOrCreateRailcar(rCarId3);

        // Railcar one goes on train one, and railcars two and three go on train two.
        addRailcarToTv(tvGkey1, rCarGkey1);
        addRailcarToTv(tvGkey2, rCarGkey2);
        addRailcarToTv(tvGkey2, rCarGkey3);

		//Now create Undeclared Unit
		startHibernateAtYard1111();
		// A one-element array lets the gkey be set inside the try block and read inside the
		// anonymous callback, which can capture only effectively final locals.
		final Long[] ufvGkey = new Long[1];
		try {
			// Starts with an undeclared unit in S20_INBOUND. The inbound rail container call below
			// then ties it to train one.
			UnitFacilityVisit  ufv = makeUfv(cntrId,UfvTransitStateEnum.S20_INBOUND);
			ufvGkey[0] = (ufv.getUfvGkey());

		} catch (BizViolation bv) {
			failOnException("", bv);
		}
		
		endHibernate();

		//Now create Unit IN
		createInboundRailCtr(cntrId, tvGkey1);
		// Moves the unit through a fixed path: train one, railcar one, train one, train two,
		// railcar one, railcar two, railcar three and then train one. After each move it checks
		// the last known location id.
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try{
					Railcar rcar1 = Railcar.hydrate(rCarGkey1);
					Railcar rcar2 = Railcar.hydrate(rCarGkey2);
					Railcar rcar3 = Railcar.hydrate(rCarGkey3);
					// The positions are built from each railcar's active railcar visit, not from
					// the railcar itself.
					RailcarVisit rcarVisit1 = RailcarVisit.findActiveRailCarVisit(rcar1);
					RailcarVisit rcarVisit2 = RailcarVisit.findActiveRailCarVisit(rcar2);
					RailcarVisit rcarVisit3 = RailcarVisit.findActiveRailCarVisit(rcar3);
					// A railcar position with no slot and no further detail.
					LocPosition pos = LocPosition.createRailcarPosition(rcarVisit1,null,null);
					UnitFacilityVisit ufv = reloadUfv(ufvGkey[0]);
					Assert.assertNotNull(ufv);
					// After the inbound rail container is created, the unit's last known location
					// id is the train visit id.
					Assert.assertEquals(tvId1, ufv.getUfvLastKnownPosition().getPosLocId());
					// Each correction is made with the second argument true. Its result is checked
					// only through the location id that follows.
					ufv.correctPosition(pos,true);
					Assert.assertEquals(rCarId1, ufv.getUfvLastKnownPosition().getPosLocId());
					TrainVisitDetails tvdtls1 = TrainVisitDetails.hydrate(tvGkey1);
					// A train position reports the train visit id as the location id, for example
					// "TVHAIF1".
					pos = LocPosition.createTrainPosition(tvdtls1.getCvdCv(),null,null,null);
					ufv.correctPosition(pos,true);
					Assert.assertEquals(tvId1, ufv.getUfvLastKnownPosition().getPosLocId());
					TrainVisitDetails tvdtls2 = TrainVisitDetails.hydrate(tvGkey2);
					pos = LocPosition.createTrainPosition(tvdtls2.getCvdCv(),null,null,null);
					ufv.correctPosition(pos,true);
					// Moving to the other train visit changes the location id to that train's id.
					Assert.assertEquals(tvId2, ufv.getUfvLastKnownPosition().getPosLocId());
					pos = LocPosition.createRailcarPosition(rcarVisit1,null,null);
					ufv.correctPosition(pos,true);
					// A railcar position reports the railcar id as the location id, even on the
					// second train.
					Assert.assertEquals(rCarId1, ufv.getUfvLastKnownPosition().getPosLocId());
					pos = LocPosition.createRailcarPosition(rcarVisit2,null,null);
					ufv.correctPosition(pos,true);
					Assert.assertEquals(rCarId2, ufv.getUfvLastKnownPosition().getPosLocId());
					pos = LocPosition.createRailcarPosition(rcarVisit3,null,null);
					ufv.correctPosition(pos,true);
					// Moving between railcars on the same train changes the location id to the new
					// railcar.
					Assert.assertEquals(rCarId3, ufv.getUfvLastKnownPosition().getPosLocId());
					pos = LocPosition.createTrainPosition(tvdtls1.getCvdCv(),null,null,null);
					ufv.correctPosition(pos,true);
					// Ends back on train one, where the unit started.
					Assert.assertEquals(tvId1, ufv.getUfvLastKnownPosition().getPosLocId());
					
				} catch (BizViolation bv) {
					failOnException("", bv);
				}
			}
		});
		// The collector must show success for the whole sequence of moves in the callback.
		assertTrueResponseSuccess(mc);
	}
      /*
	   * This scenario is that rovers cant create rail car visit.
	   */
	public void testRailCarVisitNotCreatedThroughXPS(){
		  // These ids are used only by this test. The finally block purges all of them again.
		  final String ctrId = "MYNU12312346";
		  final String ibCvId = "IV11122";
		  final String obCvId = "OV22211";
		  final String outCvNew = "OB33344";
		  final String inbCvNew = "IB44455";
             final String rcarId = "RCR3334";
             final String rroadId = "KYM";
             final String rroadName = "Mecan Rail Route";
             final String trkId = "TR234";
             // Record the primary keys of the railcar visits found on the new outbound and inbound
             // trains, so the two can be compared at the end.
             Serializable rcVtOutGkey = null;
             Serializable rcVtInbGkey = null;
		
		  // Units and railcar visits are purged before the train visits and the railcar.
		  sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			  protected void doInTransaction() {
				  purgeUnitsByEqId(ctrId);
				  purgeRailcarVisits(rcarId);  
			  }
		  });
		  // All four train visits this test may create are removed first.
		  purgeTrainVisit(ibCvId);
		  purgeTrainVisit(obCvId); 
		  purgeTrainVisit(outCvNew);
		  purgeTrainVisit(inbCvNew);  
		  purgeRailcar(rcarId);
		  
		  try {
			  // Everything up to the first endHibernate runs in one session.
			  startHibernateAtYard1111();
			  Yard yard = ContextHelper.getThreadYard();
			  Facility facility = ContextHelper.getThreadFacility();
			  //Create incoming and outgoing carrier visits.	
			  Railroad rRoad = Railroad.findOrCreateRailroad(rroadId, rroadName);
			  rRoad.setLifeCycleState(LifeCycleStateEnum.ACTIVE);		   		   
			
				// A flat car type with layout id "2X20" is created here for the railcar.
				RailcarType rCarType = RailcarType.createFlatCarType("2X20", 2L, true, false, false);
				Railcar rCar = Railcar.findOrCreateRailcar(rcarId, rCarType, rRoad);
			   
			   //Create inbound Train Visit with a railcar gkey		    
			  TrainVisitDetails tvdInb = (TrainVisitDetails.findOrCreateTrainVisit(facility, ibCvId, rRoad,
	                     null, null, TrainDirectionEnum.INBOUND));
			  // The inbound train is put in the INBOUND phase before the railcar is assigned to it
			  // at sequence RCAR_SEQ.
			  tvdInb.getCvdCv().skipToPhase(CarrierVisitPhaseEnum.INBOUND);
			  // This railcar visit's gkey is compared with the outbound assignment below.
			  RailcarVisit rCVisit = tvdInb.assignInboundRailcar(rCar, null, RCAR_SEQ);
			   //Create outbound Train Visit with a railcar gkey	  
			  TrainVisitDetails tvdOut = (TrainVisitDetails.findOrCreateTrainVisit(facility, obCvId, rRoad,
	                    null, null, TrainDirectionEnum.OUTBOUND));
			  // The gkey is kept so the train can be reloaded and moved through phases in later
			  // sessions.
			  Long tvdOutGkey = tvdOut.getCvdGkey();
			  // The outbound train is put in ARRIVED and its next facility is cleared before the
			  // unit is loaded.
			  tvdOut.getCvdCv().skipToPhase(CarrierVisitPhaseEnum.ARRIVED);
			  // Sets the outbound carrier visit's next facility to null.
			  tvdOut.getCvdCv().setCvNextFacility(null);   
			
			  //Create a new unit ...
			  com.talbero.argo.business.reference.Container ctr = findOrCreateTestContainer(ctrId, "2200");
				   
				 // Create truck visit.            
			  CarrierVisit truckVisit = CarrierVisit.createActiveTruckVisit(facility, trkId);      
	
			  // Make the unit active with position gtd.
			  Unit unit = createYardUnit(ctr, yard, "abc24.34", truckVisit, tvdOut.getCvdCv());
			  // The unit is created at yard position "abc24.34", with the truck visit and the
			  // outbound train as its carriers.
			  UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
			  assertNotNull(ufv);
			  // Kept so the unit's facility visit can be reloaded after later session changes.
			  Serializable ufvGkey = ufv.getUfvGkey();		   
			  
			  // Assigns the same railcar to the outbound train at the same sequence.
			  RailcarVisit rCVisit2 = tvdOut.assignOutboundRailcar(rCar, null, RCAR_SEQ);
			  Serializable rCVisit2Gkey = rCVisit2.getPrimaryKey();  
			   //Check rcar visit gkey and rcarvisit whether it is same
			  assertEquals(rCVisit.getRcarvGkey(), rCVisit2.getRcarvGkey()); 
			  // Ends the session and starts a new one, which then reloads the outbound train by
			  // its gkey.
			  endHibernate();		   
			  startHibernateAtYard1111();
			  // Reloaded by gkey because the earlier train visit entity belonged to the ended
			  // session.
			  TrainVisitDetails tvdOut1 = (TrainVisitDetails) _hibernateApi.load(TrainVisitDetails.class, tvdOutGkey);
			  // Resolves slot ".1" on the railcar of the outbound train, for example "RCR3334.1",
			  // using the unit's basic length.
			  LocPosition railcarPos = LocPosition.resolvePosition(
			            facility,
			            LocTypeEnum.TRAIN,
			            obCvId,
			            rcarId+".1",
			            null,
			            ufv.getBasicLength());
	
	
			  // The load request below runs through CrudDelegate with no session open here.
			  endHibernate();
			  //load into outgoing trainvisit
				loadToOBTrainVisit(tvdOut1,ctrId, RCAR_SEQ,"1",rcarId);
				
			  // Reloads the unit's facility visit in a new session to check the load result.
			  startHibernateAtYard1111();
			  UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey);
			  // Loading onto the outbound train must leave the unit in S60_LOADED.
			  assertEquals(UfvTransitStateEnum.S60_LOADED, ufv1.getUfvTransitState());
			   
			  endHibernate();
		   
			  // The outbound train goes to COMPLETE first and then to DEPARTED. The short sleep
			  // follows the depart step.
			  transitionTVPhase(tvdOutGkey, CarrierVisitPhaseEnum.COMPLETE);
		        transitionTVPhase(tvdOutGkey, CarrierVisitPhaseEnum.DEPARTED);
		        // Pauses briefly after the depart transition, before the results are checked.
		        sleep(1);
		        startHibernateAtYard1111();
		        //Check train visit is in Depart state
		        TrainVisitDetails tvdOut2 = (TrainVisitDetails) TrainVisitDetails.loadByGkey((Long) (tvdOut1.getCvdGkey()));
		        assertEquals(CarrierVisitPhaseEnum.DEPARTED, tvdOut2.getCvdCv().getCvVisitPhase());
		        
		        //Check wheter the unit is in DEPARTED STATE
		        UnitFacilityVisit ufvOfFcy =  UnitFacilityVisit.hydrate(ufvGkey);
		        // After departure the unit stays on this facility, with transit state
		        // S70_DEPARTED.
		        assertEquals(facility, ufvOfFcy.getUfvFacility());
		        assertEquals(UfvTransitStateEnum.S70_DEPARTED, ufvOfFcy.getUfvTransitState());
		        
		        //Check whether RCV is deactivated when train is departed.
		        Collection<RailcarVisit> rcvSet = RailcarVisit.findRailcarsOnTrain(tvdOut2);
		        for (RailcarVisit rCV : rcvSet) {
		            assertFalse("RailcarVisit should be deactived when train is departed", rCV.getRcarvIsActive());
		        }
		        
		        endHibernate();
		         
		        startHibernateAtYard1111();
		        // Marks the thread as acting for the XPS data source with external user "admin",
		        // so the resolve below runs as a request from that source.
		        ContextHelper.setThreadDataSource(DataSourceEnum.XPS);
		        ContextHelper.setThreadExternalUser("admin");
		        try{ 
		            // Resolving slot ".1B2" on the departed train's railcar may either return a
		            // position or fail with NO_ACTIVE_RAILCAR_VISIT. Both outcomes pass.
		            LocPosition railcarPos2 = LocPosition.resolvePosition(
				                facility,
				                LocTypeEnum.TRAIN,
				                obCvId,
				                rcarId+".1B2",
				                null,
				                ufv.getBasicLength());
				    // A null result passes with no checks. A returned position must carry the
				    // train id and the full slot string, for example "RCR3334.1B2".
				    if(railcarPos2!=null){
				    	assertEquals(railcarPos2.getPosLocId(), obCvId);
				    	assertEquals(railcarPos2.getPosSlot(), rcarId+".1B2"); 
				    }
		        }catch(Exception bizviolation ){
		            // Any exception in the block must carry the NO_ACTIVE_RAILCAR_VISIT message
		            // key.
		            assertException(bizviolation,RailPropertyKeys.NO_ACTIVE_RAILCAR_VISIT);
		        } finally {
		            endHibernate();
		        }

		        // A new session for the two new trains. The same railcar is placed on each of
		        // them.
		        startHibernateAtYard1111();
				    	//Create another outbound Train Visit
		            TrainVisitDetails tvdOutGoing = (TrainVisitDetails.findOrCreateTrainVisit(facility, outCvNew, rRoad,
		                    null, null, TrainDirectionEnum.OUTBOUND));
		            // The new outbound train is put in ARRIVED before a slot on it is resolved.
		            tvdOutGoing.getCvdCv().skipToPhase(CarrierVisitPhaseEnum.ARRIVED);
				    
		            // The resolve result is not used. The test then checks which railcar visits
		            // the new outbound train lists.
		            LocPosition railcarPosB5 = LocPosition.resolvePosition(
				                facility,
				                LocTypeEnum.TRAIN,
				                outCvNew,
				                rcarId+".5",
				                null,
				                ufv.getBasicLength());
				    
				    //Check for this scenario rcar visit created or not
		            Collection<RailcarVisit> outRcvSet = RailcarVisit.findRailcarsOnTrain(tvdOutGoing);
				    // Each listed railcar visit must be active, and the key of the last one is
				    // kept for the comparison below.
				    for (RailcarVisit rCV : outRcvSet) {
				    	assertTrue("RailcarVisit should be exist when position is moved", rCV.getRcarvIsActive());
				    	rcVtOutGkey = rCV.getPrimaryKey();	    	
				    	} 
				    
				  //moving position into another incoming trainvisit after the outbound train departed
	                TrainVisitDetails tvdInbComing = (TrainVisitDetails.findOrCreateTrainVisit(facility, inbCvNew, rRoad,
	                        null, null, TrainDirectionEnum.INBOUND));
	                // The new inbound train is also put in ARRIVED before a slot on it is
	                // resolved.
	                tvdInbComing.getCvdCv().skipToPhase(CarrierVisitPhaseEnum.ARRIVED);
	                // Resolves slot ".6" for the same railcar on the new inbound train.
	                LocPosition railcarSlotB6 = LocPosition.resolvePosition(
				                facility,
				                LocTypeEnum.TRAIN,
				                inbCvNew,
				                rcarId+".6",
				                null,
				                ufv.getBasicLength());
				    // Each railcar visit listed on the inbound train must name the new inbound
				    // train and the new outbound train as its trains.
				    Collection<RailcarVisit> inRcvSet = RailcarVisit.findRailcarsOnTrain(tvdInbComing);
				    for (RailcarVisit rCV : inRcvSet) {
				    	
				    	// Keeps the last visit's key to compare with the key taken from the
				    	// outbound train.
				    	rcVtInbGkey = rCV.getPrimaryKey();	    	
				    	// The visit's inbound id must be the new inbound train and its outbound id
				    	// the new outbound train.
				    	assertEquals(inbCvNew, rCV.getCarrierIbVoyNbrOrTrainId());	
				    	assertEquals(outCvNew, rCV.getCarrierObVoyNbrOrTrainId());
				    	
				    	} 
				    // The two trains must share one railcar visit. If neither train lists a visit,
				    // both keys stay null and this check still passes.
				    assertEquals(rcVtOutGkey,rcVtInbGkey);

				  endHibernate();
		       
		    } catch(Exception e) {
   			// Any exception in the scenario fails the test with its message.
   			failOnException("Failed on Exception: ", e);
   		} finally {
   			// Cleanup runs whether the test passes or fails: units and railcar visits first, then
   			// the four train visits and the railcar.
   			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
   				protected void doInTransaction() {
   					purgeUnitsByEqId(ctrId);
   					purgeRailcarVisits(rcarId);  
   				}
   			});
   			// The train visits are purged after their railcar visits are gone.
   			purgeTrainVisit(ibCvId);
   			purgeTrainVisit(obCvId); 
   			purgeTrainVisit(outCvNew);
   			purgeTrainVisit(inbCvNew);
   			purgeRailcar(rcarId);   
   		}
	}
	   /**
	    * Checks that a rail discharge WI to a yard position is a gate delivery
	    * when direct delivery from rail is set to ALWAYS.
	    */
	   public void testIsDeliveryMove(){
		   // Local ids for this test. The units actually purged and stowed are the ones for the
		   // shared CTR_ID.
		   String rCarTypeId = "TEU5";
		   String rcarId = "4TeuWagon3";
		   String tvId = "IN071002";
		   String ctrId = "NAVU0910060";

		   // Gets or creates the 4-TEU wagon railcar type and keeps its gkey for reloading in the
		   // session below.
		   Serializable rcarTypeGkey = findOrCreate4TeuWagonRailcarType(rCarTypeId);
		   //Delete any Rvd with with carriage Id available.Then only only we can delete rcv and rc
		   startHibernateAtYard1111();
		   // Units and railcar visits are purged in a session before the train visit and railcar
		   // purges below.
		   this.purgeUnitsByEqId(CTR_ID);
		   this.purgeRailcarVisits(rcarId);
		   endHibernate();
		   // The train visit and railcar can be purged only after their railcar visits are gone.
		   purgeTrainVisit(tvId);
		   purgeRailcar(rcarId);
           // The new inbound train visit goes through ARRIVED and then WORKING before any railcar
           // is placed on it.
           Serializable tvGkey = createInboundTrainVisit(tvId);
		   // Each phase change is made by its own helper call.
		   transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);
		   transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.WORKING);
		   try{
			   startHibernateAtYard1111();
			   Facility fcy111 = this.getFcy111();
			   TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);
			   RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
			   Railcar rcar = Railcar.findOrCreateRailcar(rcarId, rcarType, getTestRailRoad());
			   // The rail manager is taken from the bean registry by the name "railManager".
			   RailManager rm = (RailManager)Roastery.getBean("railManager");
			   // Finds or creates the active railcar visit for this railcar on the train, routed
			   // to the facility's routing point.
			   RailcarVisit rcarVisit = rm.findOrCreateActiveRailcarVisit(tvd,null,rcar,fcy111.getFcyRoutingPoint(),null, null, null);
			   Serializable rcvGkey = rcarVisit.getRcarvGkey();
			   // A separate flat car type "STD" supplies the template type for stowing the
			   // container.
			   RailcarType rcaRailcarType = RailcarType.createFlatCarType("STD", 2L, true, false, false);
			   // Stows CTR_ID on the inbound railcar of this train, which makes it a preadvised
			   // unit for the finder below.
			   stowCtrOnInboundRailcar(CTR_ID, tvGkey, rcarId, rcaRailcarType.getRcartypGkey());
			   endHibernate();
			   startHibernateAtYard1111();
			   com.talbero.argo.business.reference.Container ctr = com.talbero.argo.business.reference.Container.findContainer(CTR_ID);
			   // Finds the preadvised facility visit for the container at the thread facility.
			   UnitFacilityVisit ufv = getFndr().findPreadvisedUnit(ContextHelper.getThreadFacility(), (Container)ctr);
			   assertNotNull(ufv);
			   // The unit is made DOMESTIC and marked as a direct inbound-to-outbound move before
			   // the work instruction is created.
			   ufv.setFieldValue(UnitField.UFV_CATEGORY, UnitCategoryEnum.DOMESTIC);
			   // Sets the facility visit's direct inbound-to-outbound move flag to TRUE.
			   ufv.setFieldValue(UnitField.UFV_IS_DIRECT_IB_TO_OB_MOVE, Boolean.TRUE);
			   assertNotNull(rcvGkey);	  
			   //Create a rail discharge WI to a yard position
			   Yard yard = ContextHelper.getThreadYard();
			   assertNotNull(yard);
			   UnitYardVisit uyv = ufv.getUyvForYard(yard);
			   Long qty = -3456L;
			   WorkQueue wq = WorkQueue.findOrCreateWorkQueue(yard.getYrdGkey(), qty);
			   // Creates a work instruction for the unit's yard visit in the work queue, then
			   // points it at yard position "EC" for a 20-foot unit and sets the move kind to
			   // RailDisch.
			   WorkInstruction wi = WorkInstruction.createWorkInstruction(uyv,1.0,wq,1 );  
			   // A yard position in block "EC" sized for BASIC20. The last argument is false.
			   LocPosition yardPos = LocPosition.createYardPosition(yard, "EC", null,EquipBasicLengthEnum.BASIC20, false);
			   wi.updateWiPosition(yardPos);
			   // RailDisch is the move kind that the later check expects to be kept.
			   wi.updateWiMoveKind(WiMoveKindEnum.RailDisch);
			   // Flushes the pending changes so the work instruction is written before its key is
			   // read and the session ends.
			   HibernateApi.getInstance().flush();
			   Serializable wiGkey = wi.getWiGkey(); 
			   assertNotNull(wiGkey);
			   endHibernate();
			   startHibernateAtYard1111();
			   //Make enable directdelievery as Always
			   _directDeliveryRailAtTestStart = getSetting(InventoryConfig.DIRECT_DELIVERY_RAIL).toString();
			   setSetting(InventoryConfig.DIRECT_DELIVERY_RAIL, "ALWAYS");
			   endHibernate();
			   startHibernateAtYard1111();
			   // The work instruction is reloaded in a session opened after the setting change, so
			   // the gate delivery check sees ALWAYS.
			   WorkInstruction dischWI = (WorkInstruction) HibernateApi.getInstance().load(WorkInstruction.class, wiGkey);
			   assertNotNull(dischWI);
			   // The stored move kind must still be RailDisch after the reload.
			   boolean isWiIsDirectdelivery = WiMoveKindEnum.RailDisch.equals(dischWI.getWiMoveKind());
			   assertTrue(isWiIsDirectdelivery);
			   // With direct delivery from rail set to ALWAYS, this rail discharge to a yard
			   // position is expected to be a gate delivery.
			   boolean isGateDelivery = dischWI.isGateDelivery();
			   assertTrue(isGateDelivery);

			   endHibernate();
		   }catch(Exception e){
			   // Any exception fails the test with its own message.
			   failOnException("", e);
		   }
	   }

	  /**
	   * Loads a unit onto the given train through the "ralLoadToRail" business operation. The
	   * railcar id, sequence and stow position go in as fields, and the container id is passed as
	   * the unit digits. Any SEVERE message fails the test, and the full response is added to the
	   * failure text.
	   */
	  private void loadToOBTrainVisit(TrainVisitDetails inTv,String inDigits, Long inSeq, String inStowPos, String inRailCarId)
	   {
		   // The fields act as the operation's input. It is not tied to an existing entity,
		   // because the operation key is null.
		   FieldChanges fields = new FieldChanges();
		   
		   // The train is identified by its gkey, so the caller may pass a train visit loaded in a
		   // session that has already ended.
		   fields.setFieldChange(RailBizMetafield.UNIT_LOAD_RAIL, inTv.getCvdGkey());
		   fields.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, inDigits);
		   fields.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR_SEQ, inSeq);
		   fields.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR, inRailCarId);
		   fields.setFieldChange(InventoryBizMetafield.UNIT_STOW_POS, inStowPos);

		   // Runs as the facility 111 test user, not the yard user used elsewhere.
		   UserContext userContext = getTestUserContextAtFcy111();
		   BizRequest req = new BizRequest(userContext);
		   CrudOperation crud = new CrudOperation(null, 1, "TrainVisitDetails", fields,null );
		   req.addCrudOperation(crud);
		   // Runs the create operation through the named business operation and returns its
		   // messages in the response.
		   BizResponse response = CrudDelegate.executeBizRequest(req, "ralLoadToRail");
		   // Only SEVERE messages count. Warnings or info messages do not fail the load.
		   assertEquals("loadToOBTrainVisit failed \n " + response, 0, response.getMessageCount(MessageLevel.SEVERE));
	   
	   }

  
	  /**
	   * Arrives the train at the current time. A BizViolation is swallowed and is logged as a
	   * warning only when the train is not OUTBOUND.
	   */
	  private void arriveTrain(TrainVisitDetails inRv) {
		   // The time is wrapped in a java.sql.Date built from the current milliseconds.
		   try{
			   inRv.arriveTrain(new Date(TimeUtils.getCurrentTimeMillis()));
		   }catch (BizViolation bizViolation) {
			   // For an OUTBOUND train the violation is ignored without logging.
			   if(!TrainDirectionEnum.OUTBOUND.equals(inRv.getRvdtlsdDirection())){
				   LOGGER.warn(bizViolation.getMessage());
			   }
		   }
	   }
	   /**
	    * Departs the train at the current time. A BizViolation is swallowed and is logged as a
	    * warning only when the train is not INBOUND.
	    */
	   private void departTrain(TrainVisitDetails inRv) {
		   try{
			   inRv.departTrain(new Date(TimeUtils.getCurrentTimeMillis()));
		   }catch (BizViolation bizViolation) {
			   // For an INBOUND train the violation is ignored without logging.
			   if(!TrainDirectionEnum.INBOUND.equals(inRv.getRvdtlsdDirection())){
				   LOGGER.warn(bizViolation.getMessage());
			   }
		   }
	   }
	/**
	 * The railcar sequence used for both railcar assignments and for the load request in the XPS
	 * test.
	 */
	private static final Long RCAR_SEQ = 1L;
	private static final String RR_ID = "NYC";
	private static final String RR_NAME = "New York Centrol";
	private static final String S2X20 = "2X20";
	private static final String S1X40 = "1X40";
	/**
	 * The container id shared by the load tests and testIsDeliveryMove. Each of these tests purges
	 * its units before creating them again.
	 */
	private static final String CTR_ID = "PRAU9911881";
	private static final String TRUCK_ID = "IN001";
	/**
	 * Ids of the three train visits created in setUp. tearDown purges TV1 and TV2 by these ids.
	 */
	private static final String TV1_ID = "RV11251605";
	private static final String TV2_ID = "RV11301238";
	private static final String TV3_ID = "RV11401349";
	private static final String RCAR1_ID = "RCAR1234";
	private static final String RCAR2_ID = "RCAR6789";

	/**
	 * Gkeys are kept in place of entities because setUp, each test and tearDown use separate
	 * sessions.
	 */
	private Serializable _rrGkey;
	private Serializable _rCarType1Gkey;
	private Serializable _rCarType2Gkey;
	 
	 /**
	  * Railcar gkeys from setUp. Tests reload the railcars with Railcar.hydrate.
	  */
	 private Serializable _rCar1Gkey;
	 private Serializable _rCar2Gkey;
	 /**
	  * tearDown's deletions run only when this key is set.
	  */
	 private Serializable _rCarVisit1Gkey;
	 //The car one is visited twice in some tests which
	 //creates a unique key error when trying to delete twice
	 private Serializable _rCarv1DuplicateGkey;
	 /**
	  * Deleted in tearDown together with the first railcar visit.
	  */
	 private Serializable _rCarVisit2Gkey;
	 
	 /**
	  * Train visit gkeys from setUp, loaded again with TrainVisitDetails.loadByGkey in each load
	  * test.
	  */
	 private Long _tvd1Gkey;
	 private Long _tvd2Gkey;
	 private Long _tvd3Gkey;
	 
	 /**
	  * The RAIL_VERSION value read in setUp, written back in tearDown.
	  */
	 private String _railVersionAtTestStart;
	 /**
	  * Set only by testIsDeliveryMove. While it is null, tearDown leaves the
	  * direct-delivery-from-rail setting unchanged.
	  */
	 private String _directDeliveryRailAtTestStart;
	 /**
	  * The yard 1111 user from setUp, used to open test sessions and by tearDown's deleteTestData
	  * calls.
	  */
	 private UserContext _testUser;

    /**
     * Used to log resolved positions and the warnings swallowed by the train arrive and depart
     * helpers.
     */
    private static final Logger LOGGER = Logger.getLogger(RailSaTestSuite.class);
}
