// Stand-in for the platform's basic lengths of equipment.
package com.talbero.xpscache.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * The basic length class of an equipment: 20 or 40 foot.
 */
public class EquipBasicLengthEnum extends AtomizedEnum {

    public static final EquipBasicLengthEnum BASIC20 = new EquipBasicLengthEnum("BASIC20");
    public static final EquipBasicLengthEnum BASIC40 = new EquipBasicLengthEnum("BASIC40");

    public static EquipBasicLengthEnum getEnum(String inKey) {
        return (EquipBasicLengthEnum) getEnum(EquipBasicLengthEnum.class, inKey);
    }

    public static List getEnumList() {
        return getEnumList(EquipBasicLengthEnum.class);
    }

    private EquipBasicLengthEnum(String inKey) {
        super(inKey, "atom.EquipBasicLengthEnum." + inKey + ".description", "atom.EquipBasicLengthEnum." + inKey + ".code", "", "", "");
    }

    @Override
    public String getMappingClassName() {
        return EquipBasicLengthEnum.class.getName();
    }
}
