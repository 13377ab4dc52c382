// Stand-in for the platform's compound inventory field ids: dotted property paths.
package com.talbero.inventory.business.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Compound field ids of the inventory entities.
 */
public class InventoryCompoundField {

    public static final MetafieldId UE_UNIT_RTG_POD1 = MetafieldIdFactory.valueOf("ueUnit.unitRouting.rtgPOD1");
    public static final MetafieldId UE_UNIT_RTG_POL = MetafieldIdFactory.valueOf("ueUnit.unitRouting.rtgPOL");
}
