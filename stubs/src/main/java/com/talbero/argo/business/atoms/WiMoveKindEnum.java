// Stand-in for the platform's work instruction move kinds.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * The kind of move a work instruction plans.
 */
public class WiMoveKindEnum extends AtomizedEnum {

    public static final WiMoveKindEnum RailLoad = new WiMoveKindEnum("RailLoad");
    public static final WiMoveKindEnum RailDisch = new WiMoveKindEnum("RailDisch");
    public static final WiMoveKindEnum VeslDisch = new WiMoveKindEnum("VeslDisch");
    public static final WiMoveKindEnum YardMove = new WiMoveKindEnum("YardMove");

    public static WiMoveKindEnum getEnum(String inKey) {
        return (WiMoveKindEnum) getEnum(WiMoveKindEnum.class, inKey);
    }

    public static List getEnumList() {
        return getEnumList(WiMoveKindEnum.class);
    }

    @Override
    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeWiMoveKindEnum";
    }

    private WiMoveKindEnum(String inKey) {
        super(inKey, "atom.WiMoveKindEnum." + inKey + ".description", "atom.WiMoveKindEnum." + inKey + ".code", "", "", "");
    }
}
