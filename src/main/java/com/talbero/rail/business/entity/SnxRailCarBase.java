/*
 * Gives the fixed element and attribute names of the railcar XML as string constants, so the
 * importer and exporter that use them agree on spelling. The names fall into railcar, platform and
 * tier-restriction groups. Several values repeat across groups or in SnxRailCarTypeBase, so a
 * reader can tell them apart only by the element an attribute sits on.
 */
package com.talbero.rail.business.entity;

/**
 * Definition of Railcar XML element and attribute names, as SnxRailcarImporter reads them and
 * SnxRailcarExporter writes them. Names starting with E_ are element names, names starting with A_
 * attribute names.
 */
public interface SnxRailCarBase {

    /**
     * The plural platforms and the singular platform are separate names; mixing them up still
     * compiles but reads or writes the wrong element.
     */
    public static final String E_RAILCAR = "railcar";
    public static final String E_PLATFORMS = "platforms";
    public static final String E_PLATFORM = "platform";
    public static final String E_RESTRICTIONS = "restrictions";
    public static final String E_LOWER_TIER = "lower-tier";
    public static final String E_UPPER_TIER = "upper-tier";

    /*
      Railcar attributes
     */
    public static final String A_RCAR_ID = "id";
    /**
     * Apart from owner, template-type and description, each railcar attribute value here is
     * spelled the same as its SnxRailCarTypeBase counterpart, such as flat-car-type and length-cm.
     */
    public static final String A_RCAR_OWNER = "owner";
    public static final String A_RCAR_TEMPLATE_TYPE = "template-type";
    public static final String A_RCAR_FLAT_CAR_TYPE = "flat-car-type";
    public static final String A_RCAR_DESCRIPTION = "description";
    public static final String A_RCAR_LIFE_CYCLE_STATE = "life-cycle-state";
    public static final String A_RCAR_MAX_TIERS_PER_PLATFORM = "max-tiers-per-platform";
    /**
     * max20s-per-platform has no hyphen between max and 20, unlike the weight-max-20-kg platform
     * attribute.
     */
    public static final String A_RCAR_MAX20S_PER_PLATFORM = "max20s-per-platform";
    public static final String A_RCAR_HEIGHT_CM = "height-cm";
    public static final String A_RCAR_LENGTH_CM = "length-cm";
    public static final String A_RCAR_TARE_WEIGHT_KG = "tare-weight-kg";
    public static final String A_RCAR_SAFE_WEIGHT_KG = "safe-weight-kg";
    public static final String A_RCAR_IS_HIGH_SIDE = "is-high-side";
    /**
     * "replace" on the platforms element drops the platforms it does not list.
     */
    public static final String A_UPDATE_MODE = "update-mode";

    /*
      Platform attributes
     */
    public static final String A_PLF_SEQUENCE = "sequence";
    public static final String A_PLF_LABEL = "label";
    /**
     * Same string as the railcar's tare-weight-kg; the two are kept apart only by whether they sit
     * on the railcar or on a platform element.
     */
    public static final String A_PLF_TARE_WEIGHT_KG = "tare-weight-kg";
    public static final String A_PLF_FLOOR_HEIGHT_CM = "floor-height-cm";
    public static final String A_PLF_WEIGHT_MAX_20_KG = "weight-max-20-kg";
    public static final String A_PLF_WEIGHT_MAX_40_KG = "weight-max-40-kg";
    public static final String A_PLF_CENTER_WEIGHT_LIMIT_20_KG = "center-weight-limit-20-kg";
    public static final String A_PLF_CENTER_WEIGHT_LIMIT_40_KG = "center-weight-limit-40-kg";
    public static final String A_PLF_IS_FWD_TRAILER_DOOR_FWD = "is-fwd-trailer-door-fwd";
    public static final String A_PLF_IS_AFT_TRAILER_DOOR_FWD = "is-aft-trailer-door-fwd";
    public static final String A_PLF_PIN_GEOMETRY = "pin-geometry";
    public static final String A_PLF_IS_CONES_REQUIRED = "is-cones-required";

    /*
      Tier restriction attributes
     */
    public static final String A_IS_LOWER_20 = "is-lower-20";
    /**
     * Each restriction name pairs lower or upper with 20, 40, 45, 48, 53 or reefer, giving six
     * names for each tier.
     */
    public static final String A_IS_LOWER_40 = "is-lower-40";
    public static final String A_IS_LOWER_45 = "is-lower-45";
    public static final String A_IS_LOWER_48 = "is-lower-48";
    public static final String A_IS_LOWER_53 = "is-lower-53";
    public static final String A_IS_LOWER_REEFER = "is-lower-reefer";
    public static final String A_IS_UPPER_20 = "is-upper-20";
    public static final String A_IS_UPPER_40 = "is-upper-40";
    public static final String A_IS_UPPER_45 = "is-upper-45";
    public static final String A_IS_UPPER_48 = "is-upper-48";
    public static final String A_IS_UPPER_53 = "is-upper-53";
    public static final String A_IS_UPPER_REEFER = "is-upper-reefer";
}
