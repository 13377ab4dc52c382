// Stand-in for the platform's inventory helper: runs a customer's validation of inventory changes.
package com.talbero.inventory.util;

import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;

import org.apache.log4j.Logger;

/**
 * Inventory helpers.
 */
public class InventoryUtil {

    private InventoryUtil() {
    }

    /**
     * Runs the customer validation installed for the program on the changes to the unit. No customer validation is
     * installed in this host, so every change passes.
     *
     * @param inUnit    the unit changed, may be null
     * @param inProgram the name of the program the changes come from
     * @throws BizViolation where a customer validation refuses the changes
     */
    public static void doCustomValidation(Unit inUnit, FieldChanges inChanges, String inProgram) throws BizViolation {
        LOGGER.debug("no custom validation installed for " + inProgram + ": " + inChanges + " on "
                + (inUnit == null ? "no unit" : inUnit.getUnitId()) + " passes");
    }

    private static final Logger LOGGER = Logger.getLogger(InventoryUtil.class);
}
