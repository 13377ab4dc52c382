/*
 * Tests of railcar types and their template platforms, driven both through the host's generic CRUD
 * and through the static creation methods of RailcarType and RailcarTypePlatform. They check id
 * trimming and duplicate ids, the defaults set by findOrCreate and createFlatCarType, the cap of
 * five platforms per type with unique labels and sequences, and that a platform can be deleted
 * only while no platform with a higher sequence exists.
 */
package com.talbero.rail.business.entity;

import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.portal.BizResponse;
import com.talbero.host.Host;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.atoms.FlatCarTypeEnum;
import org.junit.Test;

import java.io.Serializable;

import static com.talbero.rail.business.entity.RailFixtures.id;
import static com.talbero.rail.business.entity.RailFixtures.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Railcar types and their platforms: the generic CRUD of the type screens and the creation calls of the importers.
 */
public class RailcarTypeTest extends BaseRailHostTest {

    @Test
    public void typesAreMaintainedThroughCrudAndCreatedWithDefaults() {
        String typeId = id("T");
        // The trailing space is trimmed, so the bare id finds the type; a second create with that
        // id is refused as a duplicate natural key.
        BizResponse created = Host.create("RailcarType", "rcartypId", typeId + " ",
                "rcartypRailcarDetails.rcdMaxTiersPerPlatform", 2L);
        RailcarType type = RailcarType.findRailcarType(typeId);
        assertEquals(created.getCreatedPrimaryKey(), type.getRcartypGkey());
        assertEquals(2L, (long) type.getRcartypRailcarDetails().getRcdMaxTiersPerPlatform());
        assertTrue(Host.create("RailcarType", "rcartypId", typeId).containsMessage(FrameworkPropertyKeys.CRUD__DUPLICATE_NATURAL_KEY));

        // findOrCreate trims the leading space, returns the same type for the same id, and fills
        // in the name from the id, flat car type COFC and high side true.
        RailcarType made = RailcarType.findOrCreateRailcarType(" " + id("T"));
        assertSame(made, RailcarType.findOrCreateRailcarType(made.getRcartypId()));
        assertEquals(made.getRcartypId(), made.getRcartypName());
        assertSame(FlatCarTypeEnum.COFC, made.getRcartypRailcarDetails().getRcdFlatCarType());
        assertTrue(made.getRcartypRailcarDetails().getRcdIsHighSide());

        // A flat car type gets one platform labelled 1 and max tiers 1; the flags true, false,
        // true come out as lower 20, not lower 40, lower 45.
        RailcarType flat = RailcarType.createFlatCarType(id("F"), 2L, true, false, true);
        assertEquals(1L, (long) flat.getRcartypRailcarDetails().getRcdMaxTiersPerPlatform());
        RailcarPlatformDetails only = RailcarTypePlatform.findRailcarTypePlatform(1L, flat).getRcartyplfRailcarPlatformDetails();
        assertEquals("1", only.getPlfdLabel());
        assertTrue(only.getPlfdIsLower20() && !only.getPlfdIsLower40() && only.getPlfdIsLower45());
        // A second call with the same id returns the existing type, which still has a single
        // platform.
        assertSame(flat, RailcarType.createFlatCarType(flat.getRcartypId(), 4L, false, false, false));
        assertEquals(1, flat.getRcartypPlatforms().size());
    }

    @Test
    public void typePlatformsAreLimitedToFiveWithUniqueLabelsAndSequences() {
        // Type(0, 1, 2) starts with no platforms, so sequences 1 to 5 all succeed and the sixth is
        // refused at the limit, leaving five.
        RailcarType type = type(0, 1, 2);
        for (long seq = 1; seq <= 5; seq++) {
            assertFalse(createPlatform(type, "L" + seq, seq).hasError());
        }
        assertTrue(createPlatform(type, "L6", 6L).containsMessage(RailPropertyKeys.RAIL__CAR_TYPE_PLATFORM_LIMIT));
        assertEquals(5, type.getRcartypPlatforms().size());

        // Relabelling platform 2 as L3 collides with platform 3's label, while the unused X2 is
        // accepted.
        Serializable second = RailcarTypePlatform.findRailcarTypePlatform(2L, type).getRcartyplfGkey();
        assertTrue(Host.update("RailcarTypePlatform", second, "rcartyplfRailcarPlatformDetails.plfdLabel", "L3")
                .containsMessage(RailPropertyKeys.RAIL__CAR_TYPE_UNIQUE_PLATFORM_LABEL));
        assertFalse(Host.update("RailcarTypePlatform", second, "rcartyplfRailcarPlatformDetails.plfdLabel", "X2").hasError());

        // Type(1, 1, 2) already has sequence 1 as P1, so a CRUD create with sequence 1 is refused,
        // while findOrCreate with sequence 1 returns P1 and ignores the label other.
        RailcarType small = type(1, 1, 2);
        assertTrue(createPlatform(small, "P9", 1L).containsMessage(RailPropertyKeys.RAIL__CAR_TYPE_UNIQUE_SEQUENCE_NUMBER));
        RailcarTypePlatform made = RailcarTypePlatform.findOrCreateRailcarTypePlatform(small, "other", 1L);
        assertEquals("P1", made.getRcartyplfRailcarPlatformDetails().getPlfdLabel());
        // The type records the current user as its changer.
        assertEquals(Host.user().getUserId(), small.getRcartypChanger());
    }

    @Test
    public void onlyTheHighestTypePlatformCanBeDeleted() {
        RailcarType type = type(3, 1, 2);
        RailcarTypePlatform second = RailcarTypePlatform.findRailcarTypePlatform(2L, type);
        // While platform 3 exists, deleting platform 2 is refused and it stays on the type; after
        // 3 is deleted, 2 is the highest and its delete succeeds.
        BizResponse refused = Host.delete("RailcarTypePlatform", second.getRcartyplfGkey());
        assertTrue(refused.containsMessage(RailPropertyKeys.PLF_DELETE_FAILED_OTHER_PLF_EXISTS));
        assertTrue(type.getRcartypPlatforms().contains(second));

        RailcarTypePlatform third = RailcarTypePlatform.findRailcarTypePlatform(3L, type);
        assertFalse(Host.delete("RailcarTypePlatform", third.getRcartyplfGkey()).hasError());
        assertEquals(2, type.getRcartypPlatforms().size());
        assertFalse(Host.delete("RailcarTypePlatform", second.getRcartyplfGkey()).hasError());
    }

    /**
     * Creates a template platform through generic CRUD, setting label and sequence through the
     * embedded details path.
     */
    private static BizResponse createPlatform(RailcarType inType, String inLabel, long inSequence) {
        return Host.create("RailcarTypePlatform", "rcartyplfRailcarType", inType.getRcartypGkey(),
                "rcartyplfRailcarPlatformDetails.plfdLabel", inLabel, "rcartyplfRailcarPlatformDetails.plfdSequence", inSequence);
    }
}
