/*
 * Gathers the MetafieldId constants of the rail forms in one holder that cannot be instantiated.
 * Some constants reuse the entity's id from RailBizMetafield or RailField, so a form value kept
 * under that id lines up with the entity field. The rest are built with MetafieldIdFactory.valueOf
 * from their own names and belong to the form only. Because the ids are shared, changing a reused
 * constant also changes which entity field the form writes.
 */
package com.talbero.rail.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailField;

/**
 * Field ids of the rail forms. A field that a form sends on to an entity has the entity's id; the others are form-only.
 */
public class RailGuiMetafield {

    /**
     * The private constructor blocks instances, since the class only carries static constants.
     */
    private RailGuiMetafield() {
    }

    /**
     * This is the same instance as the business metafield, not a copy, so comparisons against
     * either constant match.
     */
    public static final MetafieldId CVD_TRAIN_SERVICE = RailBizMetafield.CVD_TRAIN_SERVICE;
    public static final MetafieldId RCAR_RAILCAR_TEMPLATE_TYPE = RailField.RCAR_RAILCAR_TEMPLATE_TYPE;
    /**
     * Built from a bare name rather than taken from RailField, so this id lives only on the form.
     */
    public static final MetafieldId RCAR_RESEQUENCE = MetafieldIdFactory.valueOf("rcarResequence");
    public static final MetafieldId RTRACKPRTY_IS_HIGH_PRIORITY = MetafieldIdFactory.valueOf("rtrackprtyIsHighPriority");
    public static final MetafieldId RTRACKPRTY_PRIORITIZE_BY = MetafieldIdFactory.valueOf("rtrackprtyPrioritizeBy");
    public static final MetafieldId RTRACKPRTY_TARGET_COMPLETION_TIME = RailField.RTRACKPRTY_TARGET_COMPLETION_TIME;
    public static final MetafieldId RTRACKPRTY_TRACK = RailField.RTRACKPRTY_TRACK;
    public static final MetafieldId RTRACKPRTY_TRACK_ARRAY = MetafieldIdFactory.valueOf("rtrackprtyTrackArray");
    public static final MetafieldId RTRACKPRTY_TRACK_PLAN = RailField.RTRACKPRTY_TRACK_PLAN;
    public static final MetafieldId RTRACKPRTY_TRAIN_VISIT_ARRAY = MetafieldIdFactory.valueOf("rtrackprtyTrainVisitArray");
    /**
     * This total is a form-only field with no matching entity field, so the form has to fill it
     * itself.
     */
    public static final MetafieldId RVDTLS_EST_MOVE_COUNT_TOTAL = MetafieldIdFactory.valueOf("rvdtlsEstMoveCountTotal");
    public static final MetafieldId RVDTLS_NEXT_FCY_RAIL_VISIT = MetafieldIdFactory.valueOf("rvdtlsNextFcyRailVisit");
    public static final MetafieldId UNIT_I_B_RAIL_VISIT = RailBizMetafield.UNIT_I_B_RAIL_VISIT;
    /**
     * Reused from RailBizMetafield, so a unit form value under this id maps to the unit's railcar
     * field.
     */
    public static final MetafieldId UNIT_RAIL_CAR = RailBizMetafield.UNIT_RAIL_CAR;
}
