// Stand-in for the platform's compound bin field ids: dotted property paths up the bin tree.
package com.talbero.spatial.business.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Compound field ids of the bins.
 */
public class BinCompoundField {

    public static final MetafieldId ABN_GRANDPARENT_BIN = MetafieldIdFactory.valueOf("abnParentBin.abnParentBin");
    public static final MetafieldId ABN_GREAT_GRANDPARENT_BIN = MetafieldIdFactory.valueOf("abnParentBin.abnParentBin.abnParentBin");
    public static final MetafieldId ABN_PARENT_BIN_GKEY = com.talbero.spatial.BinCompoundField.ABN_PARENT_BIN_GKEY;
    public static final MetafieldId ABN_PARENT_BIN_NAME = com.talbero.spatial.BinCompoundField.ABN_PARENT_BIN_NAME;
}
