// Stand-in for the platform's inventory form field ids.
package com.talbero.inventory.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Form field ids of the inventory screens.
 */
public class InventoryGuiMetafield {

    public static final MetafieldId INSPECT_UNIT_IMAGE = MetafieldIdFactory.valueOf("inspectUnitImage");
    public static final MetafieldId UFV_FLEX_DATE01 = MetafieldIdFactory.valueOf("ufvFlexDate01");
    public static final MetafieldId UFV_FLEX_DATE02 = MetafieldIdFactory.valueOf("ufvFlexDate02");
    public static final MetafieldId UFV_FLEX_DATE03 = MetafieldIdFactory.valueOf("ufvFlexDate03");
    public static final MetafieldId UFV_FLEX_DATE04 = MetafieldIdFactory.valueOf("ufvFlexDate04");
    public static final MetafieldId UFV_FLEX_DATE05 = MetafieldIdFactory.valueOf("ufvFlexDate05");
    public static final MetafieldId UFV_FLEX_DATE06 = MetafieldIdFactory.valueOf("ufvFlexDate06");
    public static final MetafieldId UFV_FLEX_DATE07 = MetafieldIdFactory.valueOf("ufvFlexDate07");
    public static final MetafieldId UFV_FLEX_DATE08 = MetafieldIdFactory.valueOf("ufvFlexDate08");
    public static final MetafieldId UFV_FLEX_STRING01 = MetafieldIdFactory.valueOf("ufvFlexString01");
    public static final MetafieldId UFV_FLEX_STRING02 = MetafieldIdFactory.valueOf("ufvFlexString02");
    public static final MetafieldId UFV_FLEX_STRING03 = MetafieldIdFactory.valueOf("ufvFlexString03");
    public static final MetafieldId UFV_FLEX_STRING04 = MetafieldIdFactory.valueOf("ufvFlexString04");
    public static final MetafieldId UFV_FLEX_STRING05 = MetafieldIdFactory.valueOf("ufvFlexString05");
    public static final MetafieldId UFV_FLEX_STRING06 = MetafieldIdFactory.valueOf("ufvFlexString06");
    public static final MetafieldId UFV_FLEX_STRING07 = MetafieldIdFactory.valueOf("ufvFlexString07");
    public static final MetafieldId UFV_FLEX_STRING08 = MetafieldIdFactory.valueOf("ufvFlexString08");
    public static final MetafieldId UFV_FLEX_STRING09 = MetafieldIdFactory.valueOf("ufvFlexString09");
    public static final MetafieldId UFV_FLEX_STRING10 = MetafieldIdFactory.valueOf("ufvFlexString10");
    public static final MetafieldId UNIT_STOPPED_RAIL = MetafieldIdFactory.valueOf("unitStoppedRail");
    public static final MetafieldId UNIT_STOPPED_ROAD = MetafieldIdFactory.valueOf("unitStoppedRoad");
    public static final MetafieldId UNIT_STOPPED_VESSEL = MetafieldIdFactory.valueOf("unitStoppedVessel");
}
