// Stand-in for the platform's business-unit roles.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * A role a business unit plays.
 */
public class BizRoleEnum extends AtomizedEnum {

    public static final BizRoleEnum RAILROAD = new BizRoleEnum("RAILROAD");
    public static final BizRoleEnum LINEOP = new BizRoleEnum("LINEOP");
    public static final BizRoleEnum AGENT = new BizRoleEnum("AGENT");

    public static BizRoleEnum getEnum(String inKey) {
        return (BizRoleEnum) getEnum(BizRoleEnum.class, inKey);
    }

    public static List getEnumList() {
        return getEnumList(BizRoleEnum.class);
    }

    @Override
    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeBizRoleEnum";
    }

    private BizRoleEnum(String inKey) {
        super(inKey, "atom.BizRoleEnum." + inKey + ".description", "atom.BizRoleEnum." + inKey + ".code", "", "", "");
    }
}
