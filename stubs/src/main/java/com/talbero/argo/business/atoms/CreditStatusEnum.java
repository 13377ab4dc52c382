// Stand-in for the platform's credit statuses of a business unit.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

/**
 * Credit statuses of a business unit.
 */
public class CreditStatusEnum extends AtomizedEnum {

    public static final CreditStatusEnum CASH = new CreditStatusEnum("CASH");

    @Override
    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeCreditStatusEnum";
    }

    private CreditStatusEnum(String inKey) {
        super(inKey, "atom.CreditStatusEnum." + inKey + ".description", "atom.CreditStatusEnum." + inKey + ".code", "", "", "");
    }
}
