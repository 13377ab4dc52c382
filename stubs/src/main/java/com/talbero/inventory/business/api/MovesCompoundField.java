// Stand-in for the platform's compound move field ids: dotted property paths from a work instruction.
package com.talbero.inventory.business.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Compound field ids of work instructions.
 */
public class MovesCompoundField {

    public static final MetafieldId WI_CARRIER_LOC_ID = MetafieldIdFactory.valueOf("wiCarrierLocId");
    public static final MetafieldId WI_NOMINATED_CHE_SHORT_NAME = MetafieldIdFactory.valueOf("wiNominatedChe.cheShortName");
    public static final MetafieldId WI_POS_LOC_GKEY = MetafieldIdFactory.valueOf("wiPosition.posLocGkey");
    public static final MetafieldId WI_POS_LOC_ID = MetafieldIdFactory.valueOf("wiPosition.posLocId");
    public static final MetafieldId WI_POS_LOC_TYPE = MetafieldIdFactory.valueOf("wiPosition.posLocType");
    public static final MetafieldId WI_POS_NAME = MetafieldIdFactory.valueOf("wiPosition.posName");
    public static final MetafieldId WI_POS_SLOT = MetafieldIdFactory.valueOf("wiPosition.posSlot");
    public static final MetafieldId WI_UYV_POS_LOC_ID = MetafieldIdFactory.valueOf("wiUyv.uyvUfv.ufvLastKnownPosition.posLocId");
    public static final MetafieldId WI_UYV_POS_SLOT = MetafieldIdFactory.valueOf("wiUyv.uyvUfv.ufvLastKnownPosition.posSlot");
    public static final MetafieldId WI_UYV_UFV = MetafieldIdFactory.valueOf("wiUyv.uyvUfv");
    public static final MetafieldId WI_UYV_UFV_GKEY = MetafieldIdFactory.valueOf("wiUyv.uyvUfv.ufvGkey");
    public static final MetafieldId WI_UYV_UFV_POS_NAME = MetafieldIdFactory.valueOf("wiUyv.uyvUfv.ufvLastKnownPosition.posName");
    public static final MetafieldId WI_UYV_UFV_UNIT_GKEY = MetafieldIdFactory.valueOf("wiUyv.uyvUfv.ufvUnit.unitGkey");
    public static final MetafieldId WI_UYV_UFV_UNIT_ID = MetafieldIdFactory.valueOf("wiUyv.uyvUfv.ufvUnit.unitId");
    public static final MetafieldId WI_WQ_IS_BLUE = MetafieldIdFactory.valueOf("wiWorkQueue.wqIsBlue");
    public static final MetafieldId WI_WQ_NAME = MetafieldIdFactory.valueOf("wiWorkQueue.wqName");
}
