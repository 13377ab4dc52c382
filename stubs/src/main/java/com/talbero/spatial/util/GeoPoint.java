// Stand-in for the platform's geographic point: a latitude and a longitude in degrees.
package com.talbero.spatial.util;

import java.io.Serializable;

/**
 * A point on the earth, in degrees.
 */
public class GeoPoint implements Serializable {

    public GeoPoint(double inLatitude, double inLongitude) {
        _latitude = inLatitude;
        _longitude = inLongitude;
    }

    public double getLatitude() {
        return _latitude;
    }

    public double getLongitude() {
        return _longitude;
    }

    @Override
    public String toString() {
        return "(" + _latitude + ", " + _longitude + ")";
    }

    private final double _latitude;
    private final double _longitude;
}
