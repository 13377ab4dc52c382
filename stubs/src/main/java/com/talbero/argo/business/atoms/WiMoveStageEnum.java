// Stand-in for the platform's work instruction move stages.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * How far the move of a work instruction has got.
 */
public class WiMoveStageEnum extends AtomizedEnum {

    public static final WiMoveStageEnum PLANNED = new WiMoveStageEnum("PLANNED");
    public static final WiMoveStageEnum COMPLETE = new WiMoveStageEnum("COMPLETE");

    public static WiMoveStageEnum getEnum(String inKey) {
        return (WiMoveStageEnum) getEnum(WiMoveStageEnum.class, inKey);
    }

    public static List getEnumList() {
        return getEnumList(WiMoveStageEnum.class);
    }

    @Override
    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeWiMoveStageEnum";
    }

    private WiMoveStageEnum(String inKey) {
        super(inKey, "atom.WiMoveStageEnum." + inKey + ".description", "atom.WiMoveStageEnum." + inKey + ".code", "", "", "");
    }
}
