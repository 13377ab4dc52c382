// Stand-in for the platform's equipment-control alarm priorities.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * How urgent an equipment-control alarm is.
 */
public class EcAlarmPriorityEnum extends AtomizedEnum {

    public static final EcAlarmPriorityEnum HIGH = new EcAlarmPriorityEnum("HIGH");
    public static final EcAlarmPriorityEnum MEDIUM = new EcAlarmPriorityEnum("MEDIUM");
    public static final EcAlarmPriorityEnum LOW = new EcAlarmPriorityEnum("LOW");

    public static EcAlarmPriorityEnum getEnum(String inKey) {
        return (EcAlarmPriorityEnum) getEnum(EcAlarmPriorityEnum.class, inKey);
    }

    public static List getEnumList() {
        return getEnumList(EcAlarmPriorityEnum.class);
    }

    @Override
    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeEcAlarmPriorityEnum";
    }

    private EcAlarmPriorityEnum(String inKey) {
        super(inKey, "atom.EcAlarmPriorityEnum." + inKey + ".description", "atom.EcAlarmPriorityEnum." + inKey + ".code", "", "", "");
    }
}
