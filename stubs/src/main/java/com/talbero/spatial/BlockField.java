// Stand-in for the platform's block field ids: property names of the block bins.
package com.talbero.spatial;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids of the block bins.
 */
public class BlockField {

    public static final MetafieldId AST_COL_INDEX = MetafieldIdFactory.valueOf("astColIndex");
}
