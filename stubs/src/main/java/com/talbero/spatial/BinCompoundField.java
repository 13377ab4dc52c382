// Stand-in for the platform's compound bin field ids: property paths from a bin to its parent.
package com.talbero.spatial;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Compound field ids of bins.
 */
public class BinCompoundField {

    private BinCompoundField() {
    }

    public static final MetafieldId ABN_PARENT_BIN_GKEY = MetafieldIdFactory.getCompoundMetafieldId(BinField.ABN_PARENT_BIN, BinField.ABN_GKEY);
    public static final MetafieldId ABN_PARENT_BIN_NAME = MetafieldIdFactory.getCompoundMetafieldId(BinField.ABN_PARENT_BIN, BinField.ABN_NAME);
}
