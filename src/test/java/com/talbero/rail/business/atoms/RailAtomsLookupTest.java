/*
 * Checks that rail atom enums resolve by their key string rather than by their constant name, that
 * an unknown key resolves to null, and that the ordered list and the key map agree with each
 * other.
 */
package com.talbero.rail.business.atoms;

import com.talbero.rail.BaseRailHostTest;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * Atoms are looked up by their key, which is not always the constant's name.
 */
public class RailAtomsLookupTest extends BaseRailHostTest {

    @Test
    public void lookupByKeyWhereKeyDiffersFromConstantName() {
        assertSame(SpottingStatusEnum.FLD, SpottingStatusEnum.getEnum("FAILED"));
        // The constant's own name is not a key, so looking it up by name finds nothing.
        assertNull(SpottingStatusEnum.getEnum("FLD"));
        assertSame(TrainDirectionEnum.INBOUND, TrainDirectionEnum.getEnum("IN"));
        assertSame(TrainDirectionEnum.OUTBOUND, TrainDirectionEnum.getEnum("OUT"));
        assertSame(TrainDirectionEnum.THROUGH, TrainDirectionEnum.getEnum("THRU"));
        assertNull(TrainDirectionEnum.getEnum("OUTBOUND"));
        // getKey returns the lookup key, which is "THRU" for THROUGH, not the constant's name.
        assertEquals("THRU", TrainDirectionEnum.THROUGH.getKey());
    }

    @Test
    public void unknownKeyFindsNothingAndListsKeepDeclarationOrder() {
        assertNull(RailVisitPhaseEnum.getEnum("NO_SUCH_PHASE"));
        assertSame(RailVisitPhaseEnum.CREATED, RailVisitPhaseEnum.getEnumList().get(0));
        // Every constant in the list must also be reachable through the map, so the two sizes
        // match.
        assertEquals(RailVisitPhaseEnum.getEnumList().size(), RailVisitPhaseEnum.getEnumMap().size());
    }
}
