// Stand-in for the platform's short inventory field ids.
package com.talbero.inventory;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids of inventory entities.
 */
public class InvField {

    public static final MetafieldId TBDU_GKEY = MetafieldIdFactory.valueOf("tbduGkey");
}
