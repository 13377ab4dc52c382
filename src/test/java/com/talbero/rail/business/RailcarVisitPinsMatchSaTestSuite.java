/*
 * Checks that a railcar visit's pins-matched flag follows the units planned onto it, for a railcar
 * whose platform has the adjustable pin model. Each test builds an outbound train visit with one
 * railcar, sets the visit's current pin configuration, and creates two 20' units and one 40' unit
 * in the yard. It then plans load work instructions onto the car and reads the flag back after
 * each step. Every helper runs in its own yard session, so each check loads the visit in a fresh
 * transaction after the planning step has run. Test data is purged at the start and end of each
 * test and again in tearDown, using the fixed ids below.
 */
package com.talbero.rail.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IArgoYardTestUtils;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.bento.AbstractEcMessageHandler;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.RailField;
import com.talbero.rail.business.atoms.RailcarPinModelEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.BaseFullRailTestCase;
import com.talbero.rail.business.entity.Railcar;
import com.talbero.rail.business.entity.RailcarPlatform;
import com.talbero.rail.business.entity.RailcarPlatformDetails;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrainVisitDetails;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import junit.framework.TestCase;

import org.jetbrains.annotations.NotNull;

public class RailcarVisitPinsMatchSaTestSuite extends BaseFullRailTestCase {

    private static final String OB_TRAIN_ID = "OBTV255275";
    private static final String CAR_ID = "RC255275";

    private static final String CTR_ID1 = "RPMU22205275";
    private static final String CTR_ID2 = "RPMU22205276";
    private static final String CTR_ID3 = "RPMU42205275";
    private static final String RAIL_SLOT1 = "1B1";
    private static final String RAIL_SLOT2 = "1B2";

    /**
     * Shared by all purge helpers; holds every container id the tests create, so one purge call
     * clears all three units.
     */
    private static final List<String> UNIT_IDS_LIST = new ArrayList<>();

    static {
        UNIT_IDS_LIST.add(CTR_ID1);
        UNIT_IDS_LIST.add(CTR_ID2);
        UNIT_IDS_LIST.add(CTR_ID3);
    }

    public RailcarVisitPinsMatchSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Runs before each test; the track plan is built inside a yard session, and a failure there
     * aborts the test before it starts.
     */
    @Override
    public void setUp() throws Exception {
        super.setUp();
        IArgoYardTestUtils yardTestUtils = (IArgoYardTestUtils) Roastery.getBean("argoYardTestUtils");
        sessionForYard1111().invokeRunnable(() -> yardTestUtils.createTrackPlan("TP2")).throwIfError();
    }

    /**
     * Purges the fixed ids even when a test failed partway, so the next test starts from an empty
     * state.
     */
    @Override
    public void tearDown() throws Exception {
        purgeTestData(UNIT_IDS_LIST, CAR_ID, OB_TRAIN_ID);
        super.tearDown();
    }

    /**
     * Case: PinModel is ADJUSTABLE, pin config is '22'.
     * Carrying units: two 20' units and one 40' unit.
     * Expected result: pins match while only 20' units are planned, and do not match for the 40' unit.
     */
    public void testPinsMatchWhen20sOnRcv() {
        // Purges first as well, so leftover rows from an earlier aborted run cannot collide with
        // the fixed ids.
        purgeTestData(UNIT_IDS_LIST, CAR_ID, OB_TRAIN_ID);

        // Create Outbound train visit and assign a railcar to be loaded
        createOutboundTrainVisit(OB_TRAIN_ID);
        Long rcvGkey = createAndAssignRailcarToTv(OB_TRAIN_ID, CAR_ID, 1L, 1);

        // Update pin model & pin configuration of a railcar
        updateRailcarPinModel(CAR_ID, RailcarPinModelEnum.ADJUSTABLE);
        // With a current pin config of "22", the expected flag is true while only 20' units are
        // planned and false once the 40' unit is planned.
        updateCurrentPinSettings(rcvGkey, "22");

        // Create 20' units
        Serializable ufvGkey1 = createYardUnit(CTR_ID1, "2200");
        Serializable ufvGkey2 = createYardUnit(CTR_ID2, "2200");
        // Create 40' unit
        Serializable ufvGkey3 = createYardUnit(CTR_ID3, "4200");

        // Assign first 20' unit to the car
        createPlannedLoadWi(ufvGkey1, rcvGkey, RAIL_SLOT1);
        // Pins should match
        verifyRcvPinsMatched(rcvGkey, true);

        // Assign second 20' unit to the car
        createPlannedLoadWi(ufvGkey2, rcvGkey, RAIL_SLOT2);
        // Still pins should match
        verifyRcvPinsMatched(rcvGkey, true);

        // Deletes the two planned 20' WIs so the car holds only the 40' unit, which takes slot 1B1
        // that the first 20' unit had used.
        purgeWisByUnitIds(UNIT_IDS_LIST);
        // Assign 40' unit to the car
        createPlannedLoadWi(ufvGkey3, rcvGkey, RAIL_SLOT1);
        // Pins should not match now
        verifyRcvPinsMatched(rcvGkey, false);

        // Second purge in the same test; tearDown purges again, and purging ids that no longer
        // exist is expected to succeed.
        purgeTestData(UNIT_IDS_LIST, CAR_ID, OB_TRAIN_ID);
    }

    /**
     * Case: PinModel is ADJUSTABLE, pin config is '40'.
     * Carrying units: two 20' units and one 40' unit.
     * Expected result: pins do not match while only 20' units are planned, and match for the 40' unit.
     */
    public void testPinsMatchWhen40OnRcv() {
        purgeTestData(UNIT_IDS_LIST, CAR_ID, OB_TRAIN_ID);

        // Create Outbound train visit and assign a railcar to be loaded
        createOutboundTrainVisit(OB_TRAIN_ID);
        Long rcvGkey = createAndAssignRailcarToTv(OB_TRAIN_ID, CAR_ID, 1L, 1);

        // Update pin model & pin configuration of a railcar
        updateRailcarPinModel(CAR_ID, RailcarPinModelEnum.ADJUSTABLE);
        // Mirror of the previous test: with current pins "40" the flag is false for 20' units only
        // and true once just the 40' unit is planned.
        updateCurrentPinSettings(rcvGkey, "40");

        // Create 20' units
        Serializable ufvGkey1 = createYardUnit(CTR_ID1, "2200");
        Serializable ufvGkey2 = createYardUnit(CTR_ID2, "2200");
        // Create 40' unit
        Serializable ufvGkey3 = createYardUnit(CTR_ID3, "4200");

        // Assign first 20' unit to the car
        createPlannedLoadWi(ufvGkey1, rcvGkey, RAIL_SLOT1);
        // Pins should not match
        verifyRcvPinsMatched(rcvGkey, false);

        // Assign second 20' unit to the car
        createPlannedLoadWi(ufvGkey2, rcvGkey, RAIL_SLOT2);
        // Still pins should not match
        verifyRcvPinsMatched(rcvGkey, false);

        // Removes the 20' plans so the final check sees the 40' unit alone.
        purgeWisByUnitIds(UNIT_IDS_LIST);
        // Assign 40' unit to the car
        createPlannedLoadWi(ufvGkey3, rcvGkey, RAIL_SLOT1);
        // Pins should match now
        verifyRcvPinsMatched(rcvGkey, true);

        purgeTestData(UNIT_IDS_LIST, CAR_ID, OB_TRAIN_ID);
    }

    /**
     * Loads the visit in a new transaction and compares its pins-matched flag with the expected
     * value; the collector must also report no error.
     */
    private void verifyRcvPinsMatched(@NotNull final Long inRcvGkey, final boolean inExpectedResult) {
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                RailcarVisit railcarVisit = (RailcarVisit) HibernateApi.getInstance().load(RailcarVisit.class, inRcvGkey);
                TestCase.assertNotNull("Expected railcar visit", railcarVisit);
                TestCase.assertEquals("Current and future pins are not same", inExpectedResult, railcarVisit.getRcarvArePinsMatched());
            }
        });
        assertFalse(mc.hasError());
    }

    /**
     * Runs in this order: work instructions and units, then railcar visits of the car inside a
     * transaction, then the train visit, then the railcar.
     */
    private void purgeTestData(@NotNull final List inCtrIds, @NotNull final String inRcarId, @NotNull final String inOutTVId) {
        purgeUnitsByCtrIds(inCtrIds);
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeRailcarVisits(inRcarId);
            }
        });
        purgeTrainVisit(inOutTVId);
        purgeRailcar(inRcarId);
    }

    /**
     * Writes the visit's wagon pin config field as a string such as "22" or "40"; the Java assert
     * is only checked when assertions are enabled.
     */
    private void updateCurrentPinSettings(@NotNull final Long inRcvGkey, @NotNull final String inCurrentPins) {
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                RailcarVisit rcv = RailcarVisit.hydrate(inRcvGkey);
                assert rcv != null;
                rcv.setFieldValue(RailField.RCARV_WAGON_PIN_CONFIG, inCurrentPins);
            }
        });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Finds the outbound train visit by id, which reuses the one the test just created, then
     * creates a railcar with the given tier and platform limits. It adds the car to the visit and
     * returns the new railcar visit gkey. throwIfError fails the test before getResult if the
     * callable failed.
     */
    private Long createAndAssignRailcarToTv(@NotNull final String inTvId, @NotNull final String inRcarId,
                                            @NotNull final Long inMaxTier, final int inMaxPlf) {
        return (Long) sessionForYard1111().invokeCallable(() -> {
            TrainVisitDetails tvdtls = TrainVisitDetails.findOrCreateTestVisit(inTvId, TrainDirectionEnum.OUTBOUND);
            Railcar rcar1 = createTestRailCar(inRcarId, inMaxTier, inMaxPlf);
            return addTestRailcarToTv(tvdtls.getCvdGkey(), rcar1.getRcarGkey(), "1", 1L);
        }).throwIfError().getResult();
    }

    /**
     * Sets the pin geometry on platform "1" of the railcar's platform details. The tests create
     * the car with one platform (max platforms 1), so this is the car's only platform.
     */
    private void updateRailcarPinModel(@NotNull final String inRailcarId, @NotNull final RailcarPinModelEnum inRailcarPinModelEnum) {
        MessageCollector mc = sessionForYard1111().invokeRunnable(() -> {
            Railcar rc = Railcar.findRailcar(inRailcarId);
            assert rc != null;
            RailcarPlatform pltf = RailcarPlatform.findRailcarPlatform("1", rc);
            assert pltf != null;
            RailcarPlatformDetails platformDetails = pltf.getRcarplfRailcarPlatformDetails();
            platformDetails.setPlfdPinGeometry(inRailcarPinModelEnum);
        }).getMessageCollector();
        assertTrueResponseSuccess(mc);
    }

    /**
     * Work instructions are purged before the units they belong to, and then every unit is deleted
     * by equipment id in one transaction.
     */
    private void purgeUnitsByCtrIds(final List<String> inUnitsIds) {

        purgeWisByUnitIds(inUnitsIds);

        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                for (String ctrId : inUnitsIds) {
                    purgeUnitsByEqId(ctrId);
                }
            }
        });
        assertTrueResponseSuccess(mc);

    }

    /**
     * Deletes, for each unit using the equipment, only the next work instruction of its active
     * facility visit. An id with no equipment record is skipped, so this is harmless before any
     * data exists. Each unit here has at most one planned WI, so one pass clears them.
     */
    private void purgeWisByUnitIds(@NotNull final List<String> inUnitIds) {
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Complex complex = ContextHelper.getThreadComplex();
                for (String unitId : inUnitIds) {
                    Equipment eq = Equipment.findEquipment(unitId);
                    if(eq != null) {
                        Collection<Unit> units = AbstractEcMessageHandler.getUnitFinder().findAllUnitsUsingEq(complex, eq);
                        for (Unit unit : units) {
                            UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
                            if (ufv != null) {
                                WorkInstruction wi = ufv.getNextWorkInstruction();
                                if (wi != null) {
                                    ArgoUtils.carefulDelete(wi);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Wraps the base-class unit creation in a yard session and returns the new unit facility visit
     * gkey, which the tests pass to createPlannedLoadWi.
     */
    private Serializable createYardUnit(final String inCtrId, final String inEqType) {
        return (Serializable) sessionForYard1111().invokeCallable(() -> {
            UnitFacilityVisit ufv = createYardUnit(inCtrId, inEqType, EquipBasicLengthEnum.BASIC20, false);
            return ufv.getUfvGkey();
        }).throwIfError().getResult();
    }

}
