// Stand-in for the platform's inventory settings.
package com.talbero.inventory;

import com.talbero.framework.configuration.BooleanConfig;
import com.talbero.framework.configuration.StringConfig;

/**
 * Inventory settings the rail module reads.
 */
public class InventoryConfig {

    private InventoryConfig() {
    }

    /**
     * Chassis are tracked as units of their own.
     */
    public static final BooleanConfig CHASSIS_TRACKING = new BooleanConfig("CHASSIS_TRACKING", false);
    /**
     * Where a mobile inventory program goes after a save: STAY_ON_PAGE or RETURN_TO_PREVIOUS_PAGE.
     */
    public static final StringConfig INVENTORY_PAGE_FLOW = new StringConfig("INVENTORY_PAGE_FLOW", "STAY_ON_PAGE");
    /**
     * A unit's category is derived from its routing.
     */
    public static final BooleanConfig UNIT_CATEGORY_SYSTEM_DERIVED = new BooleanConfig("UNIT_CATEGORY_SYSTEM_DERIVED", false);
    /**
     * The inbound train form takes the gross weight from the booking item.
     */
    public static final BooleanConfig INBOUND_TRAIN_POPULATE_GROSS_WEIGHT_FROM_BKG_ITEM =
            new BooleanConfig("INBOUND_TRAIN_POPULATE_GROSS_WEIGHT_FROM_BKG_ITEM", false);
    /**
     * The inbound train form takes the equipment type from the booking item.
     */
    public static final BooleanConfig INBOUND_TRAIN_POPULATE_ISO_FROM_BKG_ITEM =
            new BooleanConfig("INBOUND_TRAIN_POPULATE_ISO_FROM_BKG_ITEM", false);
    /**
     * When a unit discharged from rail is delivered straight to the gate: ALWAYS or NEVER.
     */
    public static final StringConfig DIRECT_DELIVERY_RAIL = new StringConfig("DIRECT_DELIVERY_RAIL", "NEVER");
}
