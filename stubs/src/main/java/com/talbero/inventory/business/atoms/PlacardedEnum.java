// Stand-in for the platform's placarded states of a unit.
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * Whether a unit carries its placards: Y, N or U (not known).
 */
public class PlacardedEnum extends AtomizedEnum {

    public static final PlacardedEnum YES = new PlacardedEnum("Y");
    public static final PlacardedEnum NO = new PlacardedEnum("N");
    public static final PlacardedEnum UNKNOWN = new PlacardedEnum("U");

    /**
     * @return the constant of this key; null for any other text
     */
    public static PlacardedEnum getEnum(String inKey) {
        return (PlacardedEnum) getEnum(PlacardedEnum.class, inKey);
    }

    public static List getEnumList() {
        return getEnumList(PlacardedEnum.class);
    }

    private PlacardedEnum(String inKey) {
        super(inKey, "atom.PlacardedEnum." + inKey + ".description", "atom.PlacardedEnum." + inKey + ".code", "", "", "");
    }

    @Override
    public String getMappingClassName() {
        return PlacardedEnum.class.getName();
    }
}
