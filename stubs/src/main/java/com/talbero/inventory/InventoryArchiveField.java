// Stand-in for the platform's inventory archive field ids: property names of the archive entities.
package com.talbero.inventory;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids of the inventory archive entities.
 */
public class InventoryArchiveField {

    public static final MetafieldId AR_POS_LOC_GKEY = MetafieldIdFactory.valueOf("arPosLocGkey");
    public static final MetafieldId AR_UFV_ACTUAL_IB_CV_GKEY = MetafieldIdFactory.valueOf("arUfvActualIbCvGkey");
    public static final MetafieldId AR_UFV_ACTUAL_OB_CV_GKEY = MetafieldIdFactory.valueOf("arUfvActualObCvGkey");
    public static final MetafieldId AR_UFV_LAST_KNOWN_POSITION_COMP = MetafieldIdFactory.valueOf("arUfvLastKnownPositionComp");
    public static final MetafieldId AR_UFV_ORIGINAL_GKEY = MetafieldIdFactory.valueOf("arUfvOriginalGkey");
}
