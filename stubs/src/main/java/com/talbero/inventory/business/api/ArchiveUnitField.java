// Stand-in for the platform's archived unit field ids: property paths of the archive entities.
package com.talbero.inventory.business.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids of the archived unit facility visits.
 */
public class ArchiveUnitField {

    public static final MetafieldId AR_UFV_CURRENT_POSITION_TYPE = MetafieldIdFactory.valueOf("arUfvLastKnownPositionComp.arPosLocType");
}
