// Stand-in for the platform's kinds of bin name.
package com.talbero.spatial.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * Which name of a bin: the standard one or the alternate one.
 */
public class BinNameTypeEnum extends AtomizedEnum {

    public static final BinNameTypeEnum STANDARD = new BinNameTypeEnum("STANDARD");
    public static final BinNameTypeEnum ALTERNATE = new BinNameTypeEnum("ALTERNATE");

    public static BinNameTypeEnum getEnum(String inKey) {
        return (BinNameTypeEnum) getEnum(BinNameTypeEnum.class, inKey);
    }

    public static List getEnumList() {
        return getEnumList(BinNameTypeEnum.class);
    }

    private BinNameTypeEnum(String inKey) {
        super(inKey, "atom.BinNameTypeEnum." + inKey + ".description", "atom.BinNameTypeEnum." + inKey + ".code", "", "", "");
    }

    @Override
    public String getMappingClassName() {
        return BinNameTypeEnum.class.getName();
    }
}
