// Stand-in for the platform's length unit: a unit of length with its size in millimetres.
package com.talbero.framework.util.unit;

/**
 * A unit of length.
 */
public enum LengthUnit {

    CENTIMETERS(10.0),
    METERS(1000.0);

    LengthUnit(double inMillimeters) {
        _millimeters = inMillimeters;
    }

    /**
     * @return the length of one of this unit in millimetres
     */
    public double getMillimeters() {
        return _millimeters;
    }

    private final double _millimeters;
}
