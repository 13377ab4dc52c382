// Stand-in for the platform's REST point bean: a point as latitude/longitude and as yard cartesian coordinates.
package com.talbero.argo.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A point: latitude and longitude in degrees, cartesian x and y in the yard's plane (cm). Each may be absent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "geoCartPointType")
public class GeoCartPointType {

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double inLatitude) {
        latitude = inLatitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double inLongitude) {
        longitude = inLongitude;
    }

    public Double getCartesianX() {
        return cartesianX;
    }

    public void setCartesianX(Double inCartesianX) {
        cartesianX = inCartesianX;
    }

    public Double getCartesianY() {
        return cartesianY;
    }

    public void setCartesianY(Double inCartesianY) {
        cartesianY = inCartesianY;
    }

    @XmlAttribute
    private Double latitude;
    @XmlAttribute
    private Double longitude;
    @XmlAttribute
    private Double cartesianX;
    @XmlAttribute
    private Double cartesianY;
}
