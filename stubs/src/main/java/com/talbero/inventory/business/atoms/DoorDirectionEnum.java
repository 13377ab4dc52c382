// Stand-in for the platform's door directions of a container on a carrier or in the yard.
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * Which way a container's doors face. The key is a one-letter code: U (not known), Y (any way will do).
 */
public class DoorDirectionEnum extends AtomizedEnum {

    public static final DoorDirectionEnum UNKNOWN = new DoorDirectionEnum("U");
    public static final DoorDirectionEnum ANY = new DoorDirectionEnum("Y");

    /**
     * @return the direction of this key, null for any other text
     */
    public static DoorDirectionEnum getEnum(String inKey) {
        return (DoorDirectionEnum) getEnum(DoorDirectionEnum.class, inKey);
    }

    public static List getEnumList() {
        return getEnumList(DoorDirectionEnum.class);
    }

    private DoorDirectionEnum(String inKey) {
        super(inKey, "atom.DoorDirectionEnum." + inKey + ".description", "atom.DoorDirectionEnum." + inKey + ".code", "", "", "");
    }

    @Override
    public String getMappingClassName() {
        return DoorDirectionEnum.class.getName();
    }
}
