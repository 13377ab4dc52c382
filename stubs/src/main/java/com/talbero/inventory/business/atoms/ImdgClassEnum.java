// Stand-in for the platform's IMDG classes of dangerous goods.
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

/**
 * A class (or division) of the IMDG code, known by its number, e.g. "3" or "2.1".
 */
public class ImdgClassEnum extends AtomizedEnum {

    public static final ImdgClassEnum CLASS_1_1 = new ImdgClassEnum("1.1");
    public static final ImdgClassEnum CLASS_1_2 = new ImdgClassEnum("1.2");
    public static final ImdgClassEnum CLASS_1_3 = new ImdgClassEnum("1.3");
    public static final ImdgClassEnum CLASS_1_4 = new ImdgClassEnum("1.4");
    public static final ImdgClassEnum CLASS_1_5 = new ImdgClassEnum("1.5");
    public static final ImdgClassEnum CLASS_1_6 = new ImdgClassEnum("1.6");
    public static final ImdgClassEnum CLASS_2_1 = new ImdgClassEnum("2.1");
    public static final ImdgClassEnum CLASS_2_2 = new ImdgClassEnum("2.2");
    public static final ImdgClassEnum CLASS_2_3 = new ImdgClassEnum("2.3");
    public static final ImdgClassEnum CLASS_3 = new ImdgClassEnum("3");
    public static final ImdgClassEnum CLASS_4_1 = new ImdgClassEnum("4.1");
    public static final ImdgClassEnum CLASS_4_2 = new ImdgClassEnum("4.2");
    public static final ImdgClassEnum CLASS_4_3 = new ImdgClassEnum("4.3");
    public static final ImdgClassEnum CLASS_5_1 = new ImdgClassEnum("5.1");
    public static final ImdgClassEnum CLASS_5_2 = new ImdgClassEnum("5.2");
    public static final ImdgClassEnum CLASS_6_1 = new ImdgClassEnum("6.1");
    public static final ImdgClassEnum CLASS_6_2 = new ImdgClassEnum("6.2");
    public static final ImdgClassEnum CLASS_7 = new ImdgClassEnum("7");
    public static final ImdgClassEnum CLASS_8 = new ImdgClassEnum("8");
    public static final ImdgClassEnum CLASS_9 = new ImdgClassEnum("9");

    public static ImdgClassEnum getEnum(String inKey) {
        return (ImdgClassEnum) getEnum(ImdgClassEnum.class, inKey);
    }

    @Override
    public String getMappingClassName() {
        return "com.talbero.inventory.persistence.atoms.UserTypeImdgClassEnum";
    }

    private ImdgClassEnum(String inKey) {
        super(inKey, "atom.ImdgClassEnum." + inKey + ".description", "atom.ImdgClassEnum." + inKey + ".code", "", "", "");
    }
}
