// Stand-in for the platform's roles of an equipment in a unit.
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * The role an equipment plays in a unit: the primary one, or one that carries it.
 */
public class EqUnitRoleEnum extends AtomizedEnum {

    public static final EqUnitRoleEnum PRIMARY = new EqUnitRoleEnum("PRIMARY");
    public static final EqUnitRoleEnum CARRIAGE = new EqUnitRoleEnum("CARRIAGE");

    public static EqUnitRoleEnum getEnum(String inKey) {
        return (EqUnitRoleEnum) getEnum(EqUnitRoleEnum.class, inKey);
    }

    public static List getEnumList() {
        return getEnumList(EqUnitRoleEnum.class);
    }

    private EqUnitRoleEnum(String inKey) {
        super(inKey, "atom.EqUnitRoleEnum." + inKey + ".description", "atom.EqUnitRoleEnum." + inKey + ".code", "", "", "");
    }

    @Override
    public String getMappingClassName() {
        return EqUnitRoleEnum.class.getName();
    }
}
