// Stand-in for the platform's equipment damage severities.
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * How bad a damage of an equipment is.
 */
public class EqDamageSeverityEnum extends AtomizedEnum {

    public static final EqDamageSeverityEnum NONE = new EqDamageSeverityEnum("NONE");
    public static final EqDamageSeverityEnum MINOR = new EqDamageSeverityEnum("MINOR");
    public static final EqDamageSeverityEnum MAJOR = new EqDamageSeverityEnum("MAJOR");
    public static final EqDamageSeverityEnum REPAIRED = new EqDamageSeverityEnum("REPAIRED");

    /**
     * @return the constant of this key; null for any other text
     */
    public static EqDamageSeverityEnum getEnum(String inKey) {
        return (EqDamageSeverityEnum) getEnum(EqDamageSeverityEnum.class, inKey);
    }

    public static List getEnumList() {
        return getEnumList(EqDamageSeverityEnum.class);
    }

    private EqDamageSeverityEnum(String inKey) {
        super(inKey, "atom.EqDamageSeverityEnum." + inKey + ".description", "atom.EqDamageSeverityEnum." + inKey + ".code", "", "", "");
    }

    @Override
    public String getMappingClassName() {
        return EqDamageSeverityEnum.class.getName();
    }
}
