// Stand-in for the platform's life-cycle states of reference entities.
package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

/**
 * Active or obsolete.
 */
public class LifeCycleStateEnum extends AtomizedEnum {

    public static final LifeCycleStateEnum ACTIVE = new LifeCycleStateEnum("ACT");
    public static final LifeCycleStateEnum OBSOLETE = new LifeCycleStateEnum("OBS");

    public static LifeCycleStateEnum getEnum(String inKey) {
        return (LifeCycleStateEnum) getEnum(LifeCycleStateEnum.class, inKey);
    }

    private LifeCycleStateEnum(String inKey) {
        super(inKey, "atom.LifeCycleStateEnum." + inKey + ".description", "atom.LifeCycleStateEnum." + inKey + ".code",
                "", "", "");
    }

    @Override
    public String getMappingClassName() {
        return LifeCycleStateEnum.class.getName();
    }
}
