// Stand-in for the platform's visit states of a unit facility visit.
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * Whether a unit's visit to a facility is to come, under way, over or retired.
 */
public class UnitVisitStateEnum extends AtomizedEnum {

    public static final UnitVisitStateEnum ADVISED = new UnitVisitStateEnum("ADVISED");
    public static final UnitVisitStateEnum ACTIVE = new UnitVisitStateEnum("ACTIVE");
    public static final UnitVisitStateEnum DEPARTED = new UnitVisitStateEnum("DEPARTED");
    public static final UnitVisitStateEnum RETIRED = new UnitVisitStateEnum("RETIRED");

    public static UnitVisitStateEnum getEnum(String inKey) {
        return (UnitVisitStateEnum) getEnum(UnitVisitStateEnum.class, inKey);
    }

    public static List getEnumList() {
        return getEnumList(UnitVisitStateEnum.class);
    }

    private UnitVisitStateEnum(String inKey) {
        super(inKey, "atom.UnitVisitStateEnum." + inKey + ".description", "atom.UnitVisitStateEnum." + inKey + ".code", "", "", "");
    }

    @Override
    public String getMappingClassName() {
        return UnitVisitStateEnum.class.getName();
    }
}
