// Stand-in for the platform's reasons why a unit does not fit its place on a carrier.
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * Why a unit, as placed or planned, cannot travel on the carrier; NONE when it can.
 */
public class CarrierIncompatibilityReasonEnum extends AtomizedEnum {

    public static final CarrierIncompatibilityReasonEnum NONE = new CarrierIncompatibilityReasonEnum("NONE");
    public static final CarrierIncompatibilityReasonEnum PIN_MISMATCHED = new CarrierIncompatibilityReasonEnum("PIN_MISMATCHED");
    public static final CarrierIncompatibilityReasonEnum RAIL_CONES_NEEDED = new CarrierIncompatibilityReasonEnum("RAIL_CONES_NEEDED");
    public static final CarrierIncompatibilityReasonEnum RAIL_CONES_NEED_REMOVING = new CarrierIncompatibilityReasonEnum("RAIL_CONES_NEED_REMOVING");
    public static final CarrierIncompatibilityReasonEnum RAIL_CONES_NEED_LOCKING = new CarrierIncompatibilityReasonEnum("RAIL_CONES_NEED_LOCKING");
    public static final CarrierIncompatibilityReasonEnum RAIL_CONES_NEED_UNLOCKING = new CarrierIncompatibilityReasonEnum("RAIL_CONES_NEED_UNLOCKING");

    public static CarrierIncompatibilityReasonEnum getEnum(String inKey) {
        return (CarrierIncompatibilityReasonEnum) getEnum(CarrierIncompatibilityReasonEnum.class, inKey);
    }

    public static List getEnumList() {
        return getEnumList(CarrierIncompatibilityReasonEnum.class);
    }

    private CarrierIncompatibilityReasonEnum(String inKey) {
        super(inKey, "atom.CarrierIncompatibilityReasonEnum." + inKey + ".description", "atom.CarrierIncompatibilityReasonEnum." + inKey + ".code", "", "", "");
    }

    @Override
    public String getMappingClassName() {
        return CarrierIncompatibilityReasonEnum.class.getName();
    }
}
