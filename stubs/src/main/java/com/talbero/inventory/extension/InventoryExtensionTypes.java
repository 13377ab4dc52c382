// Stand-in for the platform's inventory extension types.
package com.talbero.inventory.extension;

import com.talbero.extension.type.ExtensionTypeIdFactory;
import com.talbero.extension.type.IExtensionTypeId;

/**
 * The kinds of customer extension of the inventory; each id is the constant's own name.
 */
public class InventoryExtensionTypes {

    private InventoryExtensionTypes() {
    }

    /** Validates an inventory correction (run by customInventoryCorrectionValidatorHandler). */
    public static final IExtensionTypeId INV_CUSTOM_INVENTORY_CORRECTION_VALIDATOR =
            ExtensionTypeIdFactory.valueOf("INV_CUSTOM_INVENTORY_CORRECTION_VALIDATOR");
}
