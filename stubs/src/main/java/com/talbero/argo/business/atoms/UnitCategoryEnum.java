// Stand-in for the platform's categories of a unit.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * Categories of a unit.
 */
public class UnitCategoryEnum extends AtomizedEnum {

    public static final UnitCategoryEnum IMPORT = new UnitCategoryEnum("IMPORT");
    public static final UnitCategoryEnum EXPORT = new UnitCategoryEnum("EXPORT");
    public static final UnitCategoryEnum THROUGH = new UnitCategoryEnum("THROUGH");
    public static final UnitCategoryEnum TRANSSHIP = new UnitCategoryEnum("TRANSSHIP");
    public static final UnitCategoryEnum STORAGE = new UnitCategoryEnum("STORAGE");
    public static final UnitCategoryEnum DOMESTIC = new UnitCategoryEnum("DOMESTIC");

    public static UnitCategoryEnum getEnum(String inKey) {
        return (UnitCategoryEnum) getEnum(UnitCategoryEnum.class, inKey);
    }

    public static List getEnumList() {
        return getEnumList(UnitCategoryEnum.class);
    }

    @Override
    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeUnitCategoryEnum";
    }

    private UnitCategoryEnum(String inKey) {
        super(inKey, "atom.UnitCategoryEnum." + inKey + ".description", "atom.UnitCategoryEnum." + inKey + ".code", "", "", "");
    }
}
