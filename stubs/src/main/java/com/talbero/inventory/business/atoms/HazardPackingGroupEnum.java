// Stand-in for the platform's hazard packing groups.
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

/**
 * The packing group of a dangerous good: I (great danger), II (medium) or III (minor).
 */
public class HazardPackingGroupEnum extends AtomizedEnum {

    public static final HazardPackingGroupEnum I = new HazardPackingGroupEnum("I");
    public static final HazardPackingGroupEnum II = new HazardPackingGroupEnum("II");
    public static final HazardPackingGroupEnum III = new HazardPackingGroupEnum("III");

    public static HazardPackingGroupEnum getEnum(String inKey) {
        return (HazardPackingGroupEnum) getEnum(HazardPackingGroupEnum.class, inKey);
    }

    @Override
    public String getMappingClassName() {
        return "com.talbero.inventory.persistence.atoms.UserTypeHazardPackingGroupEnum";
    }

    private HazardPackingGroupEnum(String inKey) {
        super(inKey, "atom.HazardPackingGroupEnum." + inKey + ".description", "atom.HazardPackingGroupEnum." + inKey + ".code", "", "", "");
    }
}
