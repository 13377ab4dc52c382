// Stand-in for the platform's nominal equipment lengths.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * A nominal length; the key is "NOM" followed by the length in feet.
 */
public class EquipNominalLengthEnum extends AtomizedEnum {

    public static final EquipNominalLengthEnum NOM20 = new EquipNominalLengthEnum("NOM20");
    public static final EquipNominalLengthEnum NOM22 = new EquipNominalLengthEnum("NOM22");
    public static final EquipNominalLengthEnum NOM40 = new EquipNominalLengthEnum("NOM40");

    public static EquipNominalLengthEnum getEnum(String inKey) {
        return (EquipNominalLengthEnum) getEnum(EquipNominalLengthEnum.class, inKey);
    }

    public static List getEnumList() {
        return getEnumList(EquipNominalLengthEnum.class);
    }

    @Override
    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeEquipNominalLengthEnum";
    }

    private EquipNominalLengthEnum(String inKey) {
        super(inKey, "atom.EquipNominalLengthEnum." + inKey + ".description", "atom.EquipNominalLengthEnum." + inKey + ".code", "", "", "");
    }
}
