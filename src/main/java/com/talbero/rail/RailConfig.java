package com.talbero.rail;

import com.talbero.framework.configuration.BooleanConfig;
import com.talbero.framework.configuration.LongConfig;
import com.talbero.framework.configuration.StringConfig;

/**
 * Rail configuration settings. Their values are set per site; these are the defaults.
 */
public class RailConfig {

    private RailConfig() {
    }

    /** NO_RAIL, LITE_RAIL or FULL_RAIL: how much of the rail module a site uses. */
    public static final StringConfig RAIL_VERSION = new StringConfig("RAIL_VERSION", "NO_RAIL");
    /** TBFR, UPSP or WAGON: how railcar slots are named. */
    public static final StringConfig RAIL_RCAR_SLOT_NAMING_CONVENTION = new StringConfig("RAIL_RCAR_SLOT_NAMING_CONVENTION", "TBFR");
    public static final BooleanConfig RAIL_PLATFORM_LABEL_FOR_SLOT = new BooleanConfig("RAIL_PLATFORM_LABEL_FOR_SLOT", false);
    public static final BooleanConfig RAIL_ALLOW_ECS_RAILCAR_SPOTTING = new BooleanConfig("RAIL_ALLOW_ECS_RAILCAR_SPOTTING", false);
    public static final BooleanConfig RAIL_ALLOW_INV_ON_OB_RAILCAR = new BooleanConfig("RAIL_ALLOW_INV_ON_OB_RAILCAR", false);
    public static final BooleanConfig RAIL_INCLUDE_NON_OP_FACILITIES = new BooleanConfig("RAIL_INCLUDE_NON_OP_FACILITIES", false);
    public static final BooleanConfig RAIL_POPULATE_DEFAULT_TRACK_POSITION_AND_SLOT = new BooleanConfig("RAIL_POPULATE_DEFAULT_TRACK_POSITION_AND_SLOT", false);
    public static final BooleanConfig RAIL_VALIDATE_TRACK_POSITION = new BooleanConfig("RAIL_VALIDATE_TRACK_POSITION", false);
    public static final BooleanConfig RVFM_AUTO_CALCULATE_VISIT_REFERENCE = new BooleanConfig("RVFM_AUTO_CALCULATE_VISIT_REFERENCE", false);
    /** Days after departure within which a train may be recalled. */
    public static final LongConfig RAIL_TRAIN_RECALL_DAYS = new LongConfig("RAIL_TRAIN_RECALL_DAYS", 3, 3);
}
