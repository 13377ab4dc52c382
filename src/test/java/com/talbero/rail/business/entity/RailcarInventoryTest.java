/*
 * Exercises what sits on a railcar visit: wagon pin configuration, cone-status rules, cone-need
 * incompatibility, platform centroids along the track, mobile inventory updates, and bulk
 * cone-status updates by platform label or sequence. Units come from RailFixtures and reach
 * railcars through load(), which calls the rail manager's loadUnitToRailcar. inventory() reads the
 * current unit map twice, edits platform 1 in the second copy and submits both copies. map() turns
 * alternating slot/value strings into a sorted map for these calls.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.RailConeStatusEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.inventory.business.atoms.CarrierIncompatibilityReasonEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.atoms.RailcarPinModelEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.vividsolutions.jts.geom.Point;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.talbero.rail.business.entity.RailFixtures.car;
import static com.talbero.rail.business.entity.RailFixtures.railManager;
import static com.talbero.rail.business.entity.RailFixtures.train;
import static com.talbero.rail.business.entity.RailFixtures.type;
import static com.talbero.rail.business.entity.RailFixtures.unit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * What is on a railcar visit: wagon pins and cones, platform positions on the track, and the mobile inventory.
 */
public class RailcarInventoryTest extends BaseRailHostTest {

    @Test
    public void wagonPinsAndConesFollowTheUnitsOnBoard() throws BizViolation {
        // Two platforms, two tiers, and room for two twenties on each platform.
        RailcarType type = type(2, 2, 2);
        for (Object plf : type.getRcartypPlatforms()) {
            ((RailcarTypePlatform) plf).getRcartyplfRailcarPlatformDetails().setPlfdPinGeometry(RailcarPinModelEnum.ADJUSTABLE);
        }
        Railcar car = car(type);
        TrainVisitDetails out = train(TrainDirectionEnum.OUTBOUND);
        // Slot 1B1 is the first tier of platform 1 and 1T1 sits above it, as the cone-status
        // checks below bear out.
        UnitFacilityVisit low = load(out, car, EquipNominalLengthEnum.NOM20, "1B1");
        UnitFacilityVisit high = load(out, car, EquipNominalLengthEnum.NOM20, "1T1");
        load(out, car, EquipNominalLengthEnum.NOM40, "2B1");
        RailcarVisit visit = RailcarVisit.findActiveRailCarVisit(car);
        // Before generation, each platform's part of the config is unset, with the parts separated
        // by "|".
        assertEquals("--|--", visit.getRcarvWagonPinConfig());
        RailManagerPea.generateCurrentPinSettings(visit.getRcarvGkey(), false);
        // Generation rewrites the stored config: platform 1, holding twenties, shows "2-" and
        // platform 2, holding a forty, shows "40".
        assertEquals("2-|40", visit.getRcarvWagonPinConfig());

        // Although it is asked for the lower unit's position, the result also holds the unit
        // stacked above, keyed by visit gkey.
        Map<Object, Object> cones = new HashMap<>(visit.determineConeStatusForInboundCtr(low.getUfvLastKnownPosition(), low.getUfvGkey()));
        assertEquals(RailConeStatusEnum.LOCKED_CONES, cones.get(low.getUfvGkey()));
        assertEquals(RailConeStatusEnum.NO_CONES, cones.get(high.getUfvGkey()));
        assertConeStatusRefused(visit, high, RailConeStatusEnum.LOCKED_CONES, RailPropertyKeys.INVALID_CONE_STATUS_CTR_IS_NOT_ON_FIRST_TIER.getKey());
        assertConeStatusRefused(visit, low, RailConeStatusEnum.NO_CONES, RailPropertyKeys.INVALID_CONE_STATUS_CTR_IS_ON_SECOND_TIER.getKey());
        // The valid pairing, locked cones on the first-tier unit, passes without throwing.
        visit.validateConeStatusForCntr(low.getUfvLastKnownPosition(), RailConeStatusEnum.LOCKED_CONES, low.getUfvUnit().getUnitId());
    }

    @Test
    public void unitUnderAFortyFootPlannedAboveNeedsCones() throws BizViolation {
        RailcarType type = type(1, 2, 2);
        // Only platform 1 is marked as needing cones.
        RailcarTypePlatform.findRailcarTypePlatform(1L, type).getRcartyplfRailcarPlatformDetails().setPlfdConesReq(true);
        Railcar car = car(type);
        UnitFacilityVisit below = load(train(TrainDirectionEnum.OUTBOUND), car, EquipNominalLengthEnum.NOM20, "1B1");
        RailcarVisit visit = RailcarVisit.findActiveRailCarVisit(car);
        // The planned forty is a TbdUnit on a blue work queue, with a planned RailLoad to 1T2
        // directly above the loaded twenty.
        EquipType forty = new EquipType();
        forty.setEqtypNominalLength(EquipNominalLengthEnum.NOM40);
        TbdUnit planned = new TbdUnit();
        planned.setTbduEquipType(forty);
        WorkQueue queue = new WorkQueue();
        queue.setWqIsBlue(true);
        WorkInstruction wi = WorkInstruction.createWorkInstruction();
        wi.setWiTbdUnit(planned);
        wi.setWiWorkQueue(queue);
        wi.setWiMoveStage(WiMoveStageEnum.PLANNED);
        wi.setWiMoveKind(WiMoveKindEnum.RailLoad);
        wi.setWiPosition(LocPosition.createRailcarPosition(visit, "1T2", null));
        // The referenced entities are saved before the work instruction that points at them.
        for (Object entity : Arrays.asList(forty, planned, queue, wi)) {
            HibernateApi.getInstance().save(entity);
        }
        // The reason map is keyed by "UFV" plus the visit gkey, and the twenty below the planned
        // forty must report that cones are needed.
        Map<String, ?> reasons = visit.determineCarrierIncompatibleReason(below.getUfvLastKnownPosition(), below, null, null, false);
        assertEquals(CarrierIncompatibilityReasonEnum.RAIL_CONES_NEEDED, reasons.get("UFV" + below.getUfvGkey()));
    }

    @Test
    public void platformCentroidsAreSpacedAlongTheTrackFromTheSpottedPlatform() throws BizViolation {
        RailcarType type = type(3, 1, 2);
        // The length is set to 4060 cm, replacing the 2000 cm set by the fixture.
        type.getRcartypRailcarDetails().setRcdLengthCm(4060.0);
        RailcarVisit visit = train(TrainDirectionEnum.INBOUND).assignInboundRailcar(car(type), null, null);
        // The railcar is spotted on track T1 so that platform 1's centroid lands at 3000, as the
        // first assertion checks.
        visit.updateRcarvPosition(LocPosition.createYardRailTrackPosition(visit, "T1-A-1---3000", false));
        Map<Long, Point> centroids = railManager().getRailcarPlatformsCentroids(visit.getRcarvGkey());
        assertEquals(3000.0, centroids.get(1L).getX(), 0.5);
        // Centroids step 1320 along the track: 3000, 3000 + 1320 = 4320, and 4320 + 1320 = 5640.
        assertEquals(4320.0, centroids.get(2L).getX(), 0.5);
        assertEquals(5640.0, centroids.get(3L).getX(), 0.5);
        assertEquals(4320.0, visit.getRailcarCentroidOffset(1, 3000.0), 0.5);
        visit.updateRcarvIsDirFlipped(true);
        // With the direction flipped, the same offset runs the other way: 3000 - 1320 = 1680
        // instead of 3000 + 1320 = 4320.
        assertEquals(1680.0, visit.getRailcarCentroidOffset(1, 3000.0), 0.5);
    }

    @Test
    public void mobileInventoryPlacesMovesAndTakesOffUnits() throws BizViolation {
        TrainVisitDetails out = train(TrainDirectionEnum.OUTBOUND);
        Railcar car = car(type(1, 1, 2));
        RailcarVisit visit = out.assignOutboundRailcar(car, null, null);
        UnitFacilityVisit bound = unit(EquipNominalLengthEnum.NOM20);
        // Giving the unit this train as its actual outbound carrier is what lets the inventory
        // place it on the railcar.
        bound.setUfvActualObCv(out.getCvdCv());
        String boundId = bound.getUfvUnit().getUnitId();
        inventory(visit, "1", boundId);
        assertEquals("1", bound.getUfvLastKnownPosition().getPosSlot());
        // Clearing slot 1 and naming the unit at slot 2 moves it from slot 1 to slot 2.
        inventory(visit, "1", "", "2", boundId);
        assertEquals("2", bound.getUfvLastKnownPosition().getPosSlot());

        UnitFacilityVisit stranger = unit(EquipNominalLengthEnum.NOM20);
        String strangerId = stranger.getUfvUnit().getUnitId();
        // A yard unit not bound to this train is refused.
        assertInventoryRefused(visit, RailPropertyKeys.ATTEMPT_TO_LOAD_INYARD_UNIT_NOT_IN_YARD_OR_TRAIN.getKey(), "1", strangerId);

        railManager().loadUnitToRailcar(out, strangerId, car.getRcarId(), null, 1L, "2");
        // A unit loaded through the manager shows up in the unit map as "+2" at slot 2.
        assertEquals("+2", railManager().obtainUnitsOnRailCar(visit.getRcarvGkey()).get(1L).get("2"));
        // Sending that "+2" marker back as if it were a unit id is refused with the disambiguation
        // key.
        assertInventoryRefused(visit, RailPropertyKeys.DISAMBEGUATE_MULTIPLE_UNITS.getKey(), "2", "+2");
        // Putting the bound unit at slot 2 takes the other unit off that slot. It stays on the
        // railcar with an empty slot and an unverified position.
        inventory(visit, "2", boundId);
        assertEquals("2", bound.getUfvLastKnownPosition().getPosSlot());
        assertEquals(LocTypeEnum.RAILCAR, stranger.getUfvLastKnownPosition().getPosLocType());
        assertEquals("", stranger.getUfvLastKnownPosition().getPosSlot());
        assertEquals(Boolean.FALSE, stranger.getUfvVerifiedYardPosition());
    }

    @Test
    public void coneStatusIsSetByPlatformLabelOrSequenceOnTheFirstTier() throws BizViolation {
        Railcar car = car(type(2, 2, 2));
        TrainVisitDetails out = train(TrainDirectionEnum.OUTBOUND);
        UnitFacilityVisit first = load(out, car, EquipNominalLengthEnum.NOM20, "1B1");
        UnitFacilityVisit upper = load(out, car, EquipNominalLengthEnum.NOM20, "1T1");
        UnitFacilityVisit second = load(out, car, EquipNominalLengthEnum.NOM20, "2B2");
        Map<String, String> byLabel = new HashMap<>();
        byLabel.put("P1", "LOCKED_CONES");
        byLabel.put("P2", "SOFT_CONES");
        // Statuses are given both by platform label and by sequence; the sequence map also holds
        // the bad sequence "x".
        List<String> lines = new RailcarPlatformUfvUpdater(car.getRcarId(), byLabel, map("2", "UNLOCKED_CONES", "x", "NO_CONES"))
                .updateUfvRailConeStatus();
        assertEquals(RailConeStatusEnum.LOCKED_CONES, first.getUfvRailConeStatus());
        // Platform 2 is named in both maps and ends with the sequence map's status rather than
        // SOFT_CONES.
        assertEquals(RailConeStatusEnum.UNLOCKED_CONES, second.getUfvRailConeStatus());
        // The second-tier unit is left untouched, so its status stays null.
        assertEquals(null, upper.getUfvRailConeStatus());
        // Three lines come back, including an error line for sequence "x".
        assertEquals(3, lines.size());
        assertTrue(lines.contains("error railcar: " + car.getRcarId() + " sequence: null~Invalid platform sequence x"));
        // An unknown railcar yields one error line and nothing else.
        assertEquals(Arrays.asList("error railcar: NOCAR~ railcar not found"),
                new RailcarPlatformUfvUpdater("NOCAR", byLabel, byLabel).updateUfvRailConeStatus());
    }

    private static UnitFacilityVisit load(TrainVisitDetails inTrain, Railcar inCar, EquipNominalLengthEnum inLength,
                                          String inSlot) throws BizViolation {
        UnitFacilityVisit ufv = unit(inLength);
        railManager().loadUnitToRailcar(inTrain, ufv.getUfvUnit().getUnitId(), inCar.getRcarId(), null, 1L, inSlot);
        return ufv;
    }

    /**
     * Sends the mobile inventory of platform 1: the slots given (slot, unit id pairs) changed, the others as they are.
     */
    private static void inventory(RailcarVisit inVisit, String... inSlotUnitPairs) throws BizViolation {
        // The map is read twice, so that the edit below goes into the second result while the
        // first stands as the state before the change.
        Map<Long, Map<String, String>> existing = railManager().obtainUnitsOnRailCar(inVisit.getRcarvGkey());
        Map<Long, Map<String, String>> changed = railManager().obtainUnitsOnRailCar(inVisit.getRcarvGkey());
        // Only platform 1 is edited; an empty string as a value clears that slot.
        changed.get(1L).putAll(map(inSlotUnitPairs));
        railManager().updateRailCarUnitsPosition(inVisit.getRcarvGkey(), changed, existing, 1L, null);
    }

    private static void assertInventoryRefused(RailcarVisit inVisit, String inKey, String... inSlotUnitPairs) {
        try {
            inventory(inVisit, inSlotUnitPairs);
            // fail throws an AssertionError, which the BizViolation catch does not swallow, so an
            // accepted inventory fails the test.
            fail("inventory taken: " + Arrays.asList(inSlotUnitPairs));
        } catch (BizViolation bv) {
            assertEquals(inKey, bv.getMessageKey().getKey());
        }
    }

    private static void assertConeStatusRefused(RailcarVisit inVisit, UnitFacilityVisit inUfv, RailConeStatusEnum inStatus,
                                                String inKey) {
        try {
            inVisit.validateConeStatusForCntr(inUfv.getUfvLastKnownPosition(), inStatus, inUfv.getUfvUnit().getUnitId());
            fail("cone status taken: " + inStatus);
        } catch (BizViolation bv) {
            assertEquals(inKey, bv.getMessageKey().getKey());
        }
    }

    private static Map<String, String> map(String... inPairs) {
        Map<String, String> map = new TreeMap<>();
        // Pairs are read two at a time, so an odd number of arguments ends in an
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < inPairs.length; i += 2) {
            map.put(inPairs[i], inPairs[i + 1]);
        }
        return map;
    }
}
