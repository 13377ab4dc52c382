// Stand-in for the planning cache's derived container field ids.
package com.talbero.xpscache;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Derived container field ids.
 */
public class ContainerArgoBizMetafield {

    public static final MetafieldId EQUIPMENT_ID = MetafieldIdFactory.valueOf("equipmentId");
}
