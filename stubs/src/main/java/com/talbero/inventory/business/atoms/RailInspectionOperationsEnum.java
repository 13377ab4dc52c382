// Stand-in for the platform's rail inspection operations of the mobile rail inspection program.
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * An operation of the mobile rail inspection program.
 */
public class RailInspectionOperationsEnum extends AtomizedEnum {

    public static final RailInspectionOperationsEnum LOAD = new RailInspectionOperationsEnum("LOAD");
    public static final RailInspectionOperationsEnum DISCHARGE = new RailInspectionOperationsEnum("DISCHARGE");
    public static final RailInspectionOperationsEnum INSPECTION = new RailInspectionOperationsEnum("INSPECTION");
    public static final RailInspectionOperationsEnum JOBLIST = new RailInspectionOperationsEnum("JOBLIST");

    /**
     * @return the constant of this key; null for any other text
     */
    public static RailInspectionOperationsEnum getEnum(String inKey) {
        return (RailInspectionOperationsEnum) getEnum(RailInspectionOperationsEnum.class, inKey);
    }

    public static List getEnumList() {
        return getEnumList(RailInspectionOperationsEnum.class);
    }

    private RailInspectionOperationsEnum(String inKey) {
        super(inKey, "atom.RailInspectionOperationsEnum." + inKey + ".description", "atom.RailInspectionOperationsEnum." + inKey + ".code", "", "", "");
    }

    @Override
    public String getMappingClassName() {
        return RailInspectionOperationsEnum.class.getName();
    }
}
