// Stand-in for the platform's work queue types.
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * What a work queue's moves do: yard moves, loads onto a carrier or discharges from one.
 */
public class WqTypeEnum extends AtomizedEnum {

    public static final WqTypeEnum YARD = new WqTypeEnum("YARD");
    public static final WqTypeEnum LOAD = new WqTypeEnum("LOAD");
    public static final WqTypeEnum DISCH = new WqTypeEnum("DISCH");

    public static WqTypeEnum getEnum(String inKey) {
        return (WqTypeEnum) getEnum(WqTypeEnum.class, inKey);
    }

    public static List getEnumList() {
        return getEnumList(WqTypeEnum.class);
    }

    private WqTypeEnum(String inKey) {
        super(inKey, "atom.WqTypeEnum." + inKey + ".description", "atom.WqTypeEnum." + inKey + ".code", "", "", "");
    }

    @Override
    public String getMappingClassName() {
        return WqTypeEnum.class.getName();
    }
}
