// Stand-in for the platform's rail cone statuses.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * The state of the cones under a unit on a railcar.
 */
public class RailConeStatusEnum extends AtomizedEnum {

    public static final RailConeStatusEnum UNKNOWN = new RailConeStatusEnum("UNKNOWN");
    public static final RailConeStatusEnum NO_CONES = new RailConeStatusEnum("NO_CONES");
    public static final RailConeStatusEnum LOCKED_CONES = new RailConeStatusEnum("LOCKED_CONES");
    public static final RailConeStatusEnum UNLOCKED_CONES = new RailConeStatusEnum("UNLOCKED_CONES");

    public static RailConeStatusEnum getEnum(String inKey) {
        return (RailConeStatusEnum) getEnum(RailConeStatusEnum.class, inKey);
    }

    public static List getEnumList() {
        return getEnumList(RailConeStatusEnum.class);
    }

    @Override
    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeRailConeStatusEnum";
    }

    private RailConeStatusEnum(String inKey) {
        super(inKey, "atom.RailConeStatusEnum." + inKey + ".description", "atom.RailConeStatusEnum." + inKey + ".code", "", "", "");
    }
}
