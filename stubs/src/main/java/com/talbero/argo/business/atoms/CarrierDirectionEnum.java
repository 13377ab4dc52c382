// Stand-in for the platform's carrier directions.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * The direction of a carrier call.
 */
public class CarrierDirectionEnum extends AtomizedEnum {

    public static CarrierDirectionEnum getEnum(String inKey) {
        return (CarrierDirectionEnum) getEnum(CarrierDirectionEnum.class, inKey);
    }

    public static List getEnumList() {
        return getEnumList(CarrierDirectionEnum.class);
    }

    @Override
    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeCarrierDirectionEnum";
    }

    private CarrierDirectionEnum(String inKey) {
        super(inKey, "atom.CarrierDirectionEnum." + inKey + ".description", "atom.CarrierDirectionEnum." + inKey + ".code", "", "", "");
    }
}
