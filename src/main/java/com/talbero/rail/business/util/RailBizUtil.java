package com.talbero.rail.business.util;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class RailBizUtil {

    public static MessageCollector getMessageCollector() {

        TransactionParms theParms = TransactionParms.getBoundParms();
        return theParms.getMessageCollector();
    }

    /**
     *		Append the messages of an exception chain to the bound message collector by iterating through an existing BizViolation
     *		Also works with non-chained exceptions (single BizViolations)
     *
     * 		@params inBizViolation	BizViolation(Exception) to process
     *
     *		@returns void
     */
    public static void appendExceptionChain(BizViolation inBizViolation) {
        MessageCollector collector = RailBizUtil.getMessageCollector();  // One collector, applied to all messages
        for (Iterator it = inBizViolation.iterator(); it.hasNext();) {   // Iterate through the BizViolation
            BizViolation e = (BizViolation) it.next();            // Each element is a BizViolation
            collector.appendMessage(e.getSeverity(),e.getMessageKey(), null, // Message key
                    e.getParms());										 // Message parameters
        }
    }


    private final static double LENGTH_20_FEET_IN_CM = 610.0;

    /* Returns the distance in cm from the start of the platform to the slot
     * 
     * Dimensions in cm:
     * 
     * 20ft: 610
     * 
     * Slot offset is distance from start of slot to the start of containers in the slot
     * Platform offset is the distance from the start of the platform to the start of containers in the slot
     * 
     * RCarv order
     * 		The slot order as arranged on the rail car. Relative. Could be backwards based on the rcar lane config.
     * 
     * RCar lane config
     * 		Defines the order of RCarv in the RCar slot
     * 
     * This method will return the value from the front of the platform
     * 	If the RCar lane config is reversed then the order of the slots will be flipped
     * 
     */
    public static double getPlatformOffsetFromSlotOffsetInCm(boolean inIsRcarvDirFlipped, boolean inIs40ftSlot, int inMax20sPerPlatform, double inSlotOffsetInCm, int inSlotIndex) {
        // The double cast keeps odd counts exact, so 5 gives 2.5, not 2.
        double midPoint = (double) inMax20sPerPlatform / 2.0;

        double platformOffsetInCm = 0;

        // Keep the caller's index so the debug line logs it rather than the flipped value.
        int inputSlotIndex = inSlotIndex;

        // If our RCarv is flipped then first one starts at the end
        if (inIsRcarvDirFlipped) {
            if (inIs40ftSlot) {
                // take the inverse of 40ft slots only when there are more than 2
                if (inMax20sPerPlatform > 2) {
                    // With 4 per platform, index 1 becomes 3. With 2 or fewer, the index is left
                    // unchanged.
                    inSlotIndex = (inMax20sPerPlatform - 1) - inSlotIndex + 1;
                }
            } else {
                // Mirrors a 1-based index, so with 4 per platform, 1 becomes 4 and 4 becomes 1.
                inSlotIndex = inMax20sPerPlatform - inSlotIndex + 1;
            }
        }

        if (inIs40ftSlot) {
            // A 40ft slot uses the index directly. With 4 per platform, index 1 adds 610 cm and
            // index 3 adds -610 cm.
            platformOffsetInCm = inSlotOffsetInCm + ((midPoint - inSlotIndex) * LENGTH_20_FEET_IN_CM);
        } else {
            // A 20ft slot is shifted by half a slot. With 4 per platform, slot 1 adds (2 - 0.5) *
            // 610 = 915 cm and slot 4 adds -915 cm.
            platformOffsetInCm = inSlotOffsetInCm + ((midPoint - (inSlotIndex - 0.5)) * LENGTH_20_FEET_IN_CM);
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(String.format("is40ftSlot[%s] isFlipped[%s] max20s[%s] slot[%s] slotOffset[%s] platformOffsetInCm[%s]", inIs40ftSlot, inIsRcarvDirFlipped, inMax20sPerPlatform, inputSlotIndex, inSlotOffsetInCm, platformOffsetInCm));
        }

        return platformOffsetInCm;
    }

    public static Date getDate() {
        Calendar cal = Calendar.getInstance();
        return cal.getTime();
    }

    private static final Logger LOGGER = Logger.getLogger(RailBizUtil.class);
}
