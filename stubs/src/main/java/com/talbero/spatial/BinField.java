// Stand-in for the platform's bin field ids: property names of the bins.
package com.talbero.spatial;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids of the bins.
 */
public class BinField {

    public static final MetafieldId ABN_CENTERLINE = MetafieldIdFactory.valueOf("abnCenterline");
    public static final MetafieldId ABN_GEODETIC_ANCHOR_LATITUDE = MetafieldIdFactory.valueOf("abnGeodeticAnchorLatitude");
    public static final MetafieldId ABN_GEODETIC_ANCHOR_LONGITUDE = MetafieldIdFactory.valueOf("abnGeodeticAnchorLongitude");
    public static final MetafieldId ABN_GEODETIC_ANCHOR_ORIENTATION = MetafieldIdFactory.valueOf("abnGeodeticAnchorOrientation");
    public static final MetafieldId ABN_GKEY = MetafieldIdFactory.valueOf("abnGkey");
    public static final MetafieldId ABN_NAME = MetafieldIdFactory.valueOf("abnName");
    public static final MetafieldId ABN_PARENT_BIN = MetafieldIdFactory.valueOf("abnParentBin");
}
