// Stand-in for the platform's kinds of equipment order.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * Kinds of equipment order.
 */
public class EquipmentOrderSubTypeEnum extends AtomizedEnum {

    public static final EquipmentOrderSubTypeEnum BOOK = new EquipmentOrderSubTypeEnum("BOOK");
    public static final EquipmentOrderSubTypeEnum ERO = new EquipmentOrderSubTypeEnum("ERO");

    public static EquipmentOrderSubTypeEnum getEnum(String inKey) {
        return (EquipmentOrderSubTypeEnum) getEnum(EquipmentOrderSubTypeEnum.class, inKey);
    }

    public static List getEnumList() {
        return getEnumList(EquipmentOrderSubTypeEnum.class);
    }

    @Override
    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeEquipmentOrderSubTypeEnum";
    }

    private EquipmentOrderSubTypeEnum(String inKey) {
        super(inKey, "atom.EquipmentOrderSubTypeEnum." + inKey + ".description", "atom.EquipmentOrderSubTypeEnum." + inKey + ".code", "", "", "");
    }
}
