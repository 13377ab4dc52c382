// Stand-in for the platform's freight kinds of a unit.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * Freight kinds of a unit.
 */
public class FreightKindEnum extends AtomizedEnum {

    public static final FreightKindEnum FCL = new FreightKindEnum("FCL");
    public static final FreightKindEnum MTY = new FreightKindEnum("MTY");

    public static FreightKindEnum getEnum(String inKey) {
        return (FreightKindEnum) getEnum(FreightKindEnum.class, inKey);
    }

    public static List getEnumList() {
        return getEnumList(FreightKindEnum.class);
    }

    @Override
    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeFreightKindEnum";
    }

    private FreightKindEnum(String inKey) {
        super(inKey, "atom.FreightKindEnum." + inKey + ".description", "atom.FreightKindEnum." + inKey + ".code", "", "", "");
    }
}
