/*
 * Integration tests that drive railcars through the host's generic create, update, delete and load
 * calls, the rail manager and the rail biz facade, then check stored state and response message
 * keys. Fixtures build types, cars, trains and units; the first argument of type matches the
 * number of P-labelled platforms the assertions expect. Several tests switch RAIL_VERSION to
 * LITE_RAIL to show that slot, restriction and geometry checks apply only in FULL_RAIL, and the
 * @After hook resets it. Small helpers turn platform collections and responses into sorted label
 * sets, key sets and ordered message-key lists, so assertions compare contents rather than
 * collection order.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.host.Host;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.portal.IRailBizFacade;
import org.junit.After;
import org.junit.Test;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static com.talbero.rail.business.entity.RailFixtures.car;
import static com.talbero.rail.business.entity.RailFixtures.id;
import static com.talbero.rail.business.entity.RailFixtures.keys;
import static com.talbero.rail.business.entity.RailFixtures.railManager;
import static com.talbero.rail.business.entity.RailFixtures.railroad;
import static com.talbero.rail.business.entity.RailFixtures.train;
import static com.talbero.rail.business.entity.RailFixtures.type;
import static com.talbero.rail.business.entity.RailFixtures.unit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Railcars: maintenance through the generic CRUD, creation from a template type, slots and the geometry check.
 */
public class RailcarTest extends BaseRailHostTest {

    @After
    public void restoreRailVersion() {
        // Tests that switch to LITE_RAIL leave the setting changed, so resetting after every test
        // keeps later tests in full rail.
        Config.setValue("RAIL_VERSION", "FULL_RAIL");
    }

    @Test
    public void railcarIsMaintainedThroughCrudAndKeptWhileOnATrain() {
        String carId = id("C");
        // The id is padded with spaces; the assertion below shows it is stored trimmed.
        BizResponse created = Host.create("Railcar", "rcarId", " " + carId + " ");
        Railcar car = (Railcar) Host.load("Railcar", created.getCreatedPrimaryKey());
        assertEquals(carId, car.getRcarId());

        // A dash in the id is refused with RAILCAR_BAD_RAILCAR_ID, and nothing can be found under
        // that id afterwards.
        BizResponse dashed = Host.create("Railcar", "rcarId", "A-" + carId);
        assertTrue(dashed.containsMessage(RailPropertyKeys.RAILCAR_BAD_RAILCAR_ID));
        assertNull(Railcar.findRailcar("A-" + carId));

        // Putting the car on an inbound train visit is what makes the delete below fail, leaving
        // the car ACTIVE.
        train(TrainDirectionEnum.INBOUND).assignInboundRailcar(car, null, null);
        BizResponse refused = Host.delete("Railcar", car.getRcarGkey());
        assertTrue(refused.containsMessage(RailPropertyKeys.RAILCAR_CANNOT_BE_DELETED_ATTACHED_TO_TRAIN_VISIT));
        assertEquals(LifeCycleStateEnum.ACTIVE, car.getLifeCycleState());

        // A car on no train can be deleted, and the delete marks it OBSOLETE.
        Railcar free = car(type(1, 1, 2));
        assertFalse(Host.delete("Railcar", free.getRcarGkey()).hasError());
        assertEquals(LifeCycleStateEnum.OBSOLETE, free.getLifeCycleState());
    }

    @Test
    public void railcarIsCreatedFromItsTemplateAndRebuiltWhenTheTemplateChanges() {
        RailcarType type = type(2, 2, 2);
        String carId = id("C");
        // findOrCreate trims the id and gives the car its own details object, not the type's, with
        // the type's max tiers of 2 and platforms P1 and P2.
        Railcar car = Railcar.findOrCreateRailcar(" " + carId + " ", type, railroad());
        assertEquals(carId, car.getRcarId());
        assertEquals(2L, (long) car.getRcarRailcarDetails().getRcdMaxTiersPerPlatform());
        assertNotSame(type.getRcartypRailcarDetails(), car.getRcarRailcarDetails());
        assertEquals(set("P1", "P2"), labels(car));
        // A second call with the same id returns the existing car; the other type and the null
        // railroad are ignored, so its platforms stay P1 and P2.
        assertSame(car, Railcar.findOrCreateRailcar(carId, type(1, 1, 1), null));
        assertEquals(set("P1", "P2"), labels(car));

        RailcarType flat = RailcarType.createFlatCarType(id("F"), 4L, true, true, false);
        // Changing the template through the rail manager rebuilds the car from the flat type: one
        // platform labelled 1, one platform row stored for the car, and the 4 passed above as max
        // 20s per platform.
        railManager().updateRcarRailcarTemplateType(carId, flat.getRcartypId());
        assertSame(flat, car.getRcarRailcarTemplateType());
        assertEquals(set("1"), labels(car));
        assertEquals(1, RailcarPlatform.findPlatformsForRailcar(car.getRcarGkey()).size());
        assertEquals(4L, (long) car.getRcarRailcarDetails().getRcdMax20sPerPlatform());

        // With a null type the car gets the default railcar type.
        Railcar untyped = Railcar.createRailcar(id("C"), null, null);
        assertSame(RailcarType.getDefaultRailcarType(), untyped.getRcarRailcarTemplateType());
    }

    @Test
    public void platformsAreReclonedFromATypeThroughTheBizFacade() {
        Railcar car = car(type(2, 1, 2));
        RailcarType other = type(3, 1, 2);
        IRailBizFacade facade = (IRailBizFacade) Host.bean("railBizFacade");
        // Cloning a three-platform type onto a two-platform car returns keys that equal the car's
        // platform keys afterwards, so the returned keys are exactly its new platforms P1 to P3.
        Serializable[] cloned = facade.cloneRailcarTypePlatformsToRailcar(Host.user(), new BizResponse(),
                car.getRcarGkey(), other.getRcartypGkey());
        assertEquals(new HashSet<Object>(Arrays.asList(cloned)), platformKeys(car));
        assertEquals(set("P1", "P2", "P3"), labels(car));
        assertEquals(3, RailcarPlatform.findPlatformsForRailcar(car.getRcarGkey()).size());
    }

    @Test
    public void slotNamesResolveToPlatformTierAndPosition() throws BizViolation {
        Railcar car = car(type(2, 2, 2));
        // Each call checks the platform label, tier and 20-foot position a slot name resolves to;
        // 1B2 and P1R both give P1, tier 1, position 2, 2F gives position 1, and P2T1 and 2T both
        // reach tier 2 of P2.
        assertSlot(car, "1B2", "P1", 1, 2);
        assertSlot(car, "P1R", "P1", 1, 2);
        assertSlot(car, "2F", "P2", 1, 1);
        assertSlot(car, "P2T1", "P2", 2, 1);
        assertSlot(car, "2T", "P2", 2, 1);
        // A slot naming no platform resolves to an empty map instead of throwing.
        assertTrue(car.resolveSlotToPlatform("9Z").isEmpty());
        assertTrue(car.isDoubleStacked());
    }

    @Test
    public void loadingChecksTheSlotAndThePlatformRestrictionOnlyInFullRail() throws BizViolation {
        RailcarType type = type(2, 1, 2);
        // The type's platform 1 is flagged lower-20 only before the car is built, so the car's
        // platform 1 carries the restriction and the 40-foot unit is refused at P1B1.
        RailcarPlatformDetails lower20Only = RailcarTypePlatform.findRailcarTypePlatform(1L, type)
                .getRcartyplfRailcarPlatformDetails();
        lower20Only.setPlfdIsLower20(true);
        Railcar car = car(type);
        TrainVisitDetails train = train(TrainDirectionEnum.OUTBOUND);
        UnitFacilityVisit unit = unit(EquipNominalLengthEnum.NOM40);
        String unitId = unit.getUfvUnit().getUnitId();
        // Both refusals must come as a BizViolation with the given key; assertLoadRefused fails
        // the test if the load goes through.
        assertLoadRefused(train, unitId, car, "P1B1", RailPropertyKeys.RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED.getKey());
        assertLoadRefused(train, unitId, car, "9Z", RailPropertyKeys.RAIL_RCAR_SLOT_INVALID.getKey());

        // Platform 2 has no restriction, so 2B1 is accepted; the units map is keyed first by 2L
        // and then by the slot name, where the unit appears under 2F.
        railManager().loadUnitToRailcar(train, unitId, car.getRcarId(), null, 1L, "2B1");
        RailcarVisit visit = RailcarVisit.findActiveRailCarVisit(car);
        assertEquals(unitId, railManager().obtainUnitsOnRailCar(visit.getRcarvGkey()).get(2L).get("2F"));

        // In LITE_RAIL the invalid slot 9Z is accepted and kept as the unit's slot exactly as
        // given.
        Config.setValue("RAIL_VERSION", "LITE_RAIL");
        railManager().loadUnitToRailcar(train, unitId, car.getRcarId(), null, 1L, "9Z");
        assertEquals("9Z", unit.getUfvLastKnownPosition().getPosSlot());
    }

    @Test
    public void deletingARailcarPlatformTakesItsUnitsOffTheirSlots() throws BizViolation {
        Railcar car = car(type(2, 1, 2));
        // Generic CRUD reaches the embedded platform details through dotted paths; the created key
        // loads the same object that the label lookup for P3 finds.
        BizResponse added = Host.create("RailcarPlatform", "rcarplfRailcar", car.getRcarGkey(),
                "rcarplfRailcarPlatformDetails.plfdLabel", "P3", "rcarplfRailcarPlatformDetails.plfdSequence", 3L);
        assertSame(Host.load("RailcarPlatform", added.getCreatedPrimaryKey()), RailcarPlatform.findRailcarPlatform("P3", car));
        assertEquals(set("P1", "P2", "P3"), labels(car));

        UnitFacilityVisit unit = unit(EquipNominalLengthEnum.NOM20);
        // The 20-foot unit is loaded onto platform 1 so that deleting that platform has a unit on
        // it.
        railManager().loadUnitToRailcar(train(TrainDirectionEnum.OUTBOUND), unit.getUfvUnit().getUnitId(), car.getRcarId(),
                null, 1L, "P1B1");
        assertEquals("P1B1", unit.getUfvLastKnownPosition().getPosSlot());
        RailcarPlatform first = RailcarPlatform.findRailcarPlatform(1L, car);
        // After platform 1 is deleted, the unit is still located on a railcar but its slot is an
        // empty string.
        assertFalse(Host.delete("RailcarPlatform", first.getRcarplfGkey()).hasError());
        assertEquals(set("P2", "P3"), labels(car));
        assertEquals(LocTypeEnum.RAILCAR, unit.getUfvLastKnownPosition().getPosLocType());
        assertEquals("", unit.getUfvLastKnownPosition().getPosSlot());
    }

    @Test
    public void geometryIsCheckedWhenAVisitGetsItsRailcarInFullRailOnly() {
        // Type(0, 3, 5) gives the car no platforms, so adding sequences 1 and 3 leaves a gap at 2.
        Railcar car = car(type(0, 3, 5));
        RailcarPlatform.createRailcarPlatform(car, 1L, "A");
        RailcarPlatform.createRailcarPlatform(car, 3L, "C");
        // Creating the visit fails with three geometry keys, checked in order: tiers high over the
        // maximum, 20s per platform over the maximum, then the bad platform sequence.
        BizResponse refused = Host.create("RailcarVisit", "rcarvRailcar", car.getRcarGkey(), "rcarvId", car.getRcarId());
        assertEquals(Arrays.asList("RAILCAR_BADLY_DEFINED_TIERS_HIGH_EXCEEDS_MAX", "RAILCAR_BADLY_DEFINED_20s_PER_PLF_EXCEEDS_MAX",
                "RAILCAR_PLATFORM_BAD_SEQUENCE"), messageKeys(refused));
        // A car from type(0, 0, 0) fails the direct check with different keys: tiers and 20s badly
        // defined rather than over the maximum, and no platform details.
        assertEquals(Arrays.asList("RAILCAR_BADLY_DEFINED_TIERS_HIGH", "RAILCAR_BADLY_DEFINED_20s_PER_PLF",
                "RAILCAR_LACKS_PLATFORM_DETAILS"), keys(Railcar.createRailcar(id("C"), type(0, 0, 0), null)
                .isRailCarGeometryValidForVisitCreation()));

        // In LITE_RAIL the same badly defined car gets its visit without error.
        Config.setValue("RAIL_VERSION", "LITE_RAIL");
        assertFalse(Host.create("RailcarVisit", "rcarvRailcar", car.getRcarGkey(), "rcarvId", car.getRcarId()).hasError());
    }

    @Test
    public void binModelHoldsASectionPerRailcarAndAStackPerSlot() {
        Railcar car = car(type(2, 1, 2));
        // Repeated lookups return the same bin model and block, and the inbound train uses that
        // model as its carrier bin model.
        RailcarBinModel model = RailcarBinModel.findOrCreateRailcarBinModel();
        assertSame(model, RailcarBinModel.findOrCreateRailcarBinModel());
        assertSame(model, train(TrainDirectionEnum.INBOUND).getCarrierBinModel());
        RailcarBlock block = RailcarBlock.findOrCreateRailcarBlock(model);
        assertSame(block, RailcarBlock.findOrCreateRailcarBlock(model));
        assertEquals(Arrays.asList("RM", "RB"), Arrays.asList(model.getAbnName(), block.getAbnName()));

        // Once the car is linked to the section, the lookup returns that section again and the
        // section reports the car.
        RailcarSection section = RailcarSection.findOrCreateRailcarSection(block, car);
        car.setRailcarSection(section);
        assertSame(section, RailcarSection.findOrCreateRailcarSection(block, car));
        assertSame(car, section.getRailcarSectionRailcar());
        // The same arguments return the same stack; for 3, 1, 2 its name is the car id plus .21
        // and its parent bin is the section.
        RailcarStack stack = RailcarStack.updateOrCreateRailcarStack(section, 3L, 1L, 2L);
        assertSame(stack, RailcarStack.updateOrCreateRailcarStack(section, 3L, 1L, 2L));
        assertEquals(car.getRcarId() + ".21", stack.getAbnName());
        assertSame(section, stack.getAbnParentBin());
    }

    /**
     * Resolves a slot and checks label, tier and 20-foot position under the Railcar map keys;
     * inSlot is the failure message, so a failing case names its slot.
     */
    private static void assertSlot(Railcar inCar, String inSlot, String inLabel, long inTier, long inPosition)
            throws BizViolation {
        Map<String, Object> resolved = inCar.resolveSlotToPlatform(inSlot);
        assertEquals(inSlot, inLabel, ((RailcarPlatform) resolved.get(Railcar.RCAR_PLATFORM))
                .getRcarplfRailcarPlatformDetails().getPlfdLabel());
        // The map holds Long values, unboxed here so they compare with the long expectations.
        assertEquals(inSlot, inTier, (long) (Long) resolved.get(Railcar.RCAR_TIER));
        assertEquals(inSlot, inPosition, (long) (Long) resolved.get(Railcar.RCAR_20_SLOT));
    }

    /**
     * Expects the load to throw a BizViolation carrying inKey; a load that succeeds fails the
     * test, naming the slot.
     */
    private static void assertLoadRefused(TrainVisitDetails inTrain, String inUnitId, Railcar inCar, String inSlot,
                                          String inKey) {
        try {
            railManager().loadUnitToRailcar(inTrain, inUnitId, inCar.getRcarId(), null, 1L, inSlot);
            fail("loaded to " + inSlot);
        } catch (BizViolation bv) {
            assertEquals(inKey, bv.getMessageKey().getKey());
        }
    }

    /**
     * Keeps message keys in the order the response lists them, so the geometry test checks order
     * as well as content.
     */
    private static List<String> messageKeys(BizResponse inResponse) {
        List<String> keys = new ArrayList<>();
        for (UserMessage message : inResponse.getMessages()) {
            keys.add(message.getMessageKey().getKey());
        }
        return keys;
    }

    /**
     * A TreeSet makes the comparison independent of the order of the car's platform collection.
     */
    private static Set<String> labels(Railcar inCar) {
        Set<String> labels = new TreeSet<>();
        for (Object plf : inCar.getRcarPlatforms()) {
            labels.add(((RailcarPlatform) plf).getRcarplfRailcarPlatformDetails().getPlfdLabel());
        }
        return labels;
    }

    /**
     * Collects the gkeys of the car's current platforms for comparison with the keys the facade
     * returns.
     */
    private static Set<Object> platformKeys(Railcar inCar) {
        Set<Object> keys = new HashSet<>();
        for (Object plf : inCar.getRcarPlatforms()) {
            keys.add(((RailcarPlatform) plf).getRcarplfGkey());
        }
        return keys;
    }

    /**
     * Builds a sorted set, matching the TreeSet that labels returns.
     */
    private static Set<String> set(String... inValues) {
        return new TreeSet<>(Arrays.asList(inValues));
    }
}
