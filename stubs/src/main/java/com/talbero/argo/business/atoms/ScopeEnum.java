// Stand-in for the platform's scope levels.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * A level of the scope hierarchy, widest first.
 */
public class ScopeEnum extends AtomizedEnum {

    public static final ScopeEnum GLOBAL = new ScopeEnum("GLOBAL");
    public static final ScopeEnum OPERATOR = new ScopeEnum("OPERATOR");
    public static final ScopeEnum COMPLEX = new ScopeEnum("COMPLEX");
    public static final ScopeEnum FACILITY = new ScopeEnum("FACILITY");
    public static final ScopeEnum YARD = new ScopeEnum("YARD");

    public static ScopeEnum getEnum(String inKey) {
        return (ScopeEnum) getEnum(ScopeEnum.class, inKey);
    }

    public static List getEnumList() {
        return getEnumList(ScopeEnum.class);
    }

    @Override
    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeScopeEnum";
    }

    private ScopeEnum(String inKey) {
        super(inKey, "atom.ScopeEnum." + inKey + ".description", "atom.ScopeEnum." + inKey + ".code", "", "", "");
    }
}
