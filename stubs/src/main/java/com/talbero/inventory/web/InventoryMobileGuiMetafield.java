// Stand-in for the platform's inventory mobile form field ids.
package com.talbero.inventory.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Form field ids of the inventory mobile screens.
 */
public class InventoryMobileGuiMetafield {

    public static final MetafieldId YINV_UNIT_C_H_S = MetafieldIdFactory.valueOf("yinvUnitCHS");
    public static final MetafieldId YINV_UNIT_GENSET = MetafieldIdFactory.valueOf("yinvUnitGenset");
    public static final MetafieldId YINV_UNIT_GENSET_TYPE = MetafieldIdFactory.valueOf("yinvUnitGensetType");
}
