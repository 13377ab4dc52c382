// Stand-in for the platform's sources of a unit's gross weight.
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * Where a unit's gross weight was taken from; USER: entered by a user.
 */
public class GrossWeightSourceEnum extends AtomizedEnum {

    public static final GrossWeightSourceEnum USER = new GrossWeightSourceEnum("USER");

    public static GrossWeightSourceEnum getEnum(String inKey) {
        return (GrossWeightSourceEnum) getEnum(GrossWeightSourceEnum.class, inKey);
    }

    public static List getEnumList() {
        return getEnumList(GrossWeightSourceEnum.class);
    }

    private GrossWeightSourceEnum(String inKey) {
        super(inKey, "atom.GrossWeightSourceEnum." + inKey + ".description", "atom.GrossWeightSourceEnum." + inKey + ".code", "", "", "");
    }

    @Override
    public String getMappingClassName() {
        return GrossWeightSourceEnum.class.getName();
    }
}
