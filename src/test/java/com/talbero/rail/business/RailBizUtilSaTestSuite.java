/*
 * Unit test for RailBizUtil.getPlatformOffsetFromSlotOffsetInCm. It checks the platform offset
 * returned for several combinations of slot offset, slot index, 20ft or 40ft slot, rail car
 * direction and 20s-per-platform limit.
 */
package com.talbero.rail.business;

import com.talbero.framework.test.BaseTestCase;
import com.talbero.rail.business.util.RailBizUtil;

public class RailBizUtilSaTestSuite extends BaseTestCase {

    //~ Constructors ---------------------------------------------------------------

    public RailBizUtilSaTestSuite(String inS) {
        super(inS);
    }

    @Override
    public void setUp() throws Exception
    {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Each case changes only some inputs, so the earlier values carry over. For example, with two
     * 20s per platform, no flip and 20ft slots, slot 1 at 305 cm and slot 2 at 915 cm both yield
     * 610 cm.
     */
    public void testGetPlatformOffsetFromSlotOffsetInCm(){
        // inboundXOfs()
        boolean isRcarvDirFlipped = false;
        boolean is40ftSlot = false;
        double platformOffsetInCm = 0;
        int max20sPerPlatform = 2;
        double slotOffsetInCm = 305;
        int inSlotIndex = 1;
        platformOffsetInCm = RailBizUtil.getPlatformOffsetFromSlotOffsetInCm(isRcarvDirFlipped, is40ftSlot, max20sPerPlatform, slotOffsetInCm, inSlotIndex);
        assertTrue(platformOffsetInCm == 610.0);

        // outboundXOfs()
        slotOffsetInCm = 915;
        inSlotIndex = 2;
        platformOffsetInCm = RailBizUtil.getPlatformOffsetFromSlotOffsetInCm(isRcarvDirFlipped, is40ftSlot, max20sPerPlatform, slotOffsetInCm, inSlotIndex);
        assertTrue(platformOffsetInCm == 610.0);

        // inboundXOfs() 40ft units
        slotOffsetInCm = 1220;
        // From this case on, the 40ft and flipped flags stay true for every later call, including
        // the three-per-platform cases.
        is40ftSlot = true;
        isRcarvDirFlipped = true;
        inSlotIndex = 1;
        platformOffsetInCm = RailBizUtil.getPlatformOffsetFromSlotOffsetInCm(isRcarvDirFlipped, is40ftSlot, max20sPerPlatform, slotOffsetInCm, inSlotIndex);
        assertTrue(platformOffsetInCm == 1220.0);

        // 3 20' unit per platform
        // inboundXofs()
        max20sPerPlatform = 3;
        slotOffsetInCm = 1220;
        inSlotIndex = 1;
        platformOffsetInCm = RailBizUtil.getPlatformOffsetFromSlotOffsetInCm(isRcarvDirFlipped, is40ftSlot, max20sPerPlatform, slotOffsetInCm, inSlotIndex);
        assertTrue(platformOffsetInCm == 915.0);
        //outbound offset
        slotOffsetInCm = 915;
        inSlotIndex = 2;
        platformOffsetInCm = RailBizUtil.getPlatformOffsetFromSlotOffsetInCm(isRcarvDirFlipped, is40ftSlot, max20sPerPlatform, slotOffsetInCm, inSlotIndex);
        assertTrue(platformOffsetInCm == 1220.0);

        // Flipped
        slotOffsetInCm = 1220;
        is40ftSlot = true;
        isRcarvDirFlipped = true;
        inSlotIndex = 1;
        platformOffsetInCm = RailBizUtil.getPlatformOffsetFromSlotOffsetInCm(isRcarvDirFlipped, is40ftSlot, max20sPerPlatform, slotOffsetInCm, inSlotIndex);
        assertTrue(platformOffsetInCm == 915.0);

        // Slot 2 at 1830 cm with the same flags is expected to give 2135 cm.
        slotOffsetInCm = 1830;
        is40ftSlot = true;
        isRcarvDirFlipped = true;
        inSlotIndex = 2;
        platformOffsetInCm = RailBizUtil.getPlatformOffsetFromSlotOffsetInCm(isRcarvDirFlipped, is40ftSlot, max20sPerPlatform, slotOffsetInCm, inSlotIndex);
        assertTrue(platformOffsetInCm == 2135.0);
    }
}
