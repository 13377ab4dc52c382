// Stand-in for the platform's temperature units.
package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * A unit of temperature: C (Celsius) or F (Fahrenheit).
 */
public class TemperatureUnitEnum extends AtomizedEnum {

    public static final TemperatureUnitEnum C = new TemperatureUnitEnum("C");
    public static final TemperatureUnitEnum F = new TemperatureUnitEnum("F");

    /**
     * @return the constant of this key; null for any other text
     */
    public static TemperatureUnitEnum getEnum(String inKey) {
        return (TemperatureUnitEnum) getEnum(TemperatureUnitEnum.class, inKey);
    }

    public static List getEnumList() {
        return getEnumList(TemperatureUnitEnum.class);
    }

    private TemperatureUnitEnum(String inKey) {
        super(inKey, "atom.TemperatureUnitEnum." + inKey + ".description", "atom.TemperatureUnitEnum." + inKey + ".code", "", "", "");
    }

    @Override
    public String getMappingClassName() {
        return TemperatureUnitEnum.class.getName();
    }
}
