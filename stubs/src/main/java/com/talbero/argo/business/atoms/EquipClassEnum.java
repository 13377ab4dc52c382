// Stand-in for the platform's equipment classes.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * The class of an equipment.
 */
public class EquipClassEnum extends AtomizedEnum {

    public static final EquipClassEnum CONTAINER = new EquipClassEnum("CTR");
    public static final EquipClassEnum CHASSIS = new EquipClassEnum("CHS");
    public static final EquipClassEnum ACCESSORY = new EquipClassEnum("ACC");

    /**
     * @return the constant of this key; null for any other text
     */
    public static EquipClassEnum getEnum(String inKey) {
        return (EquipClassEnum) getEnum(EquipClassEnum.class, inKey);
    }

    public static List getEnumList() {
        return getEnumList(EquipClassEnum.class);
    }

    private EquipClassEnum(String inKey) {
        super(inKey, "atom.EquipClassEnum." + inKey + ".description", "atom.EquipClassEnum." + inKey + ".code", "", "", "");
    }

    @Override
    public String getMappingClassName() {
        return EquipClassEnum.class.getName();
    }
}
