// Stand-in for the platform's tank rail types.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * Whether a tank container has rails.
 */
public class TankRailTypeEnum extends AtomizedEnum {

    public static final TankRailTypeEnum NONE = new TankRailTypeEnum("NONE");
    public static final TankRailTypeEnum HALF_HEIGHT = new TankRailTypeEnum("HALF_HEIGHT");
    public static final TankRailTypeEnum FULL_HEIGHT = new TankRailTypeEnum("FULL_HEIGHT");

    /**
     * @return the constant of this key; null for any other text
     */
    public static TankRailTypeEnum getEnum(String inKey) {
        return (TankRailTypeEnum) getEnum(TankRailTypeEnum.class, inKey);
    }

    public static List getEnumList() {
        return getEnumList(TankRailTypeEnum.class);
    }

    private TankRailTypeEnum(String inKey) {
        super(inKey, "atom.TankRailTypeEnum." + inKey + ".description", "atom.TankRailTypeEnum." + inKey + ".code", "", "", "");
    }

    @Override
    public String getMappingClassName() {
        return TankRailTypeEnum.class.getName();
    }
}
