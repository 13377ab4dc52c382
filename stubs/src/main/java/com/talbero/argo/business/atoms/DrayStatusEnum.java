// Stand-in for the platform's dray statuses of a unit (moved by truck to or from another place).
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * Dray statuses of a unit (moved by truck to or from another place).
 */
public class DrayStatusEnum extends AtomizedEnum {

    public static final DrayStatusEnum DRAYIN = new DrayStatusEnum("DRAYIN");
    public static final DrayStatusEnum FORWARD = new DrayStatusEnum("FORWARD");
    public static final DrayStatusEnum RETURN = new DrayStatusEnum("RETURN");
    public static final DrayStatusEnum TRANSFER = new DrayStatusEnum("TRANSFER");

    public static DrayStatusEnum getEnum(String inKey) {
        return (DrayStatusEnum) getEnum(DrayStatusEnum.class, inKey);
    }

    public static List getEnumList() {
        return getEnumList(DrayStatusEnum.class);
    }

    @Override
    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeDrayStatusEnum";
    }

    private DrayStatusEnum(String inKey) {
        super(inKey, "atom.DrayStatusEnum." + inKey + ".description", "atom.DrayStatusEnum." + inKey + ".code", "", "", "");
    }
}
