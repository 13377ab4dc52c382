// Stand-in for the platform's move field ids: property paths of work instructions and work queues.
package com.talbero.inventory;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids of work instructions, work queues and positions.
 */
public class MovesField {

    public static final MetafieldId POS_LOC_GKEY = MetafieldIdFactory.valueOf("posLocGkey");
    public static final MetafieldId POS_LOC_ID = MetafieldIdFactory.valueOf("posLocId");
    public static final MetafieldId POS_LOC_TYPE = MetafieldIdFactory.valueOf("posLocType");
    public static final MetafieldId POS_SLOT = MetafieldIdFactory.valueOf("posSlot");
    public static final MetafieldId WI_CARRIER_LOC_ID = MetafieldIdFactory.valueOf("wiCarrierLocId");
    public static final MetafieldId WI_CARRIER_LOC_TYPE = MetafieldIdFactory.valueOf("wiCarrierLocType");
    public static final MetafieldId WI_DOOR_DIRECTION = MetafieldIdFactory.valueOf("wiDoorDirection");
    public static final MetafieldId WI_ESTIMATED_MOVE_TIME = MetafieldIdFactory.valueOf("wiEstimatedMoveTime");
    public static final MetafieldId WI_FACILITY = MetafieldIdFactory.valueOf("wiFacility");
    public static final MetafieldId WI_GKEY = MetafieldIdFactory.valueOf("wiGkey");
    public static final MetafieldId WI_MOVE_KIND = MetafieldIdFactory.valueOf("wiMoveKind");
    public static final MetafieldId WI_MOVE_STAGE = MetafieldIdFactory.valueOf("wiMoveStage");
    public static final MetafieldId WI_NOMINATED_CHE = MetafieldIdFactory.valueOf("wiNominatedChe");
    public static final MetafieldId WI_PAIR_WITH = MetafieldIdFactory.valueOf("wiPairWith");
    public static final MetafieldId WI_PKEY = MetafieldIdFactory.valueOf("wiPkey");
    public static final MetafieldId WI_POSITION = MetafieldIdFactory.valueOf("wiPosition");
    public static final MetafieldId WI_SEQUENCE = MetafieldIdFactory.valueOf("wiSequence");
    public static final MetafieldId WI_TBD_UNIT = MetafieldIdFactory.valueOf("wiTbdUnit");
    public static final MetafieldId WI_TIME_CREATED = MetafieldIdFactory.valueOf("wiTimeCreated");
    public static final MetafieldId WI_WQ_PKEY = MetafieldIdFactory.valueOf("wiWorkQueue.wqPkey");
    public static final MetafieldId WQ_IS_BLUE = MetafieldIdFactory.valueOf("wqIsBlue");
    public static final MetafieldId WQ_POS_LOC_ID = MetafieldIdFactory.valueOf("wqPosition.posLocId");
    public static final MetafieldId WQ_POS_LOC_TYPE = MetafieldIdFactory.valueOf("wqPosition.posLocType");
}
