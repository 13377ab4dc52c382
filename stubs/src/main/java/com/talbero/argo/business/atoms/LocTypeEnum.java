// Stand-in for the platform's location types.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * The kind of place a position is in.
 */
public class LocTypeEnum extends AtomizedEnum {

    public static final LocTypeEnum YARD = new LocTypeEnum("YARD");
    public static final LocTypeEnum VESSEL = new LocTypeEnum("VESSEL");
    public static final LocTypeEnum TRAIN = new LocTypeEnum("TRAIN");
    public static final LocTypeEnum RAILCAR = new LocTypeEnum("RAILCAR");
    public static final LocTypeEnum TRUCK = new LocTypeEnum("TRUCK");
    public static final LocTypeEnum CONTAINER = new LocTypeEnum("CONTAINER");
    public static final LocTypeEnum UNKNOWN = new LocTypeEnum("UNKNOWN");

    public static LocTypeEnum getEnum(String inKey) {
        return (LocTypeEnum) getEnum(LocTypeEnum.class, inKey);
    }

    public static List getEnumList() {
        return getEnumList(LocTypeEnum.class);
    }

    @Override
    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeLocTypeEnum";
    }

    private LocTypeEnum(String inKey) {
        super(inKey, "atom.LocTypeEnum." + inKey + ".description", "atom.LocTypeEnum." + inKey + ".code", "", "", "");
    }
}
