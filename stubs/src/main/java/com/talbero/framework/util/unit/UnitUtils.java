// Stand-in for the platform's unit-of-measure helpers.
package com.talbero.framework.util.unit;

/**
 * Converts measures between units.
 */
public class UnitUtils {

    private UnitUtils() {
    }

    /**
     * @return the length in the target unit
     */
    public static double convertTo(double inValue, LengthUnit inFromUnit, LengthUnit inToUnit) {
        if (inFromUnit == inToUnit) {
            return inValue;
        }
        return inValue * inFromUnit.getMillimeters() / inToUnit.getMillimeters();
    }

    /**
     * A measure in a unit that is not known.
     */
    public static class UnknownUnitException extends Exception {

        public UnknownUnitException(String inUnit) {
            super("unknown unit " + inUnit);
        }
    }
}
