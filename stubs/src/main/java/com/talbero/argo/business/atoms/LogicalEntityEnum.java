// Stand-in for the platform's logical entity types.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * The kind of entity that events are recorded on.
 */
public class LogicalEntityEnum extends AtomizedEnum {

    public static final LogicalEntityEnum RCARV = new LogicalEntityEnum("RCARV");
    public static final LogicalEntityEnum RV = new LogicalEntityEnum("RV");
    public static final LogicalEntityEnum UNIT = new LogicalEntityEnum("UNIT");

    public static LogicalEntityEnum getEnum(String inKey) {
        return (LogicalEntityEnum) getEnum(LogicalEntityEnum.class, inKey);
    }

    public static List getEnumList() {
        return getEnumList(LogicalEntityEnum.class);
    }

    @Override
    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeLogicalEntityEnum";
    }

    private LogicalEntityEnum(String inKey) {
        super(inKey, "atom.LogicalEntityEnum." + inKey + ".description", "atom.LogicalEntityEnum." + inKey + ".code", "", "", "");
    }
}
