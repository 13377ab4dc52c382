package com.talbero.rail.business.entity;

/**
 * Definition of Railcar Type XML element and attribute names, as SnxRailcarTypeImporter reads them
 * and SnxRailcarTypeExporter writes them. Platforms and tier restrictions use the names of
 * SnxRailCarBase.
 */
public interface SnxRailCarTypeBase {

    public static final String E_RAILCAR_TYPE = "railcar-type";

    public static final String A_RCARTYP_ID = "id";
    public static final String A_RCARTYP_NAME = "name";
    public static final String A_RCARTYP_FLAT_CAR_TYPE = "flat-car-type";
    public static final String A_RCARTYP_LENGTH_CM = "length-cm";
    public static final String A_RCARTYP_HEIGHT_CM = "height-cm";
    public static final String A_RCARTYP_IS_HIGH_SIDE = "is-high-side";
    public static final String A_RCARTYP_MAX20S_PER_PLATFORM = "max20s-per-platform";
    public static final String A_RCARTYP_MAX_TIERS_PER_PLATFORM = "max-tiers-per-platform";
    public static final String A_RCARTYP_SAFE_WEIGHT_KG = "safe-weight-kg";
    public static final String A_RCARTYP_TARE_WEIGHT_KG = "tare-weight-kg";
    public static final String A_RCARTYP_LIFE_CYCLE_STATE = "life-cycle-state";
}
