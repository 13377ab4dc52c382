package com.talbero.rail.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for spatialPointType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;complexType name="spatialPointType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="latDeg" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="longDeg" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="orientationDeg" type="{http://www.w3.org/2001/XMLSchema}double" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "spatialPointType")
public class SpatialPointType {

	/**
	 * All three attributes are nullable Doubles. A missing attribute stays null rather than 0.0,
	 * so callers must check before unboxing.
	 */
	@XmlAttribute
	protected Double latDeg;
	@XmlAttribute
	protected Double longDeg;
	/**
	 * No range is enforced. Any double, including NaN or values beyond 360 degrees, is accepted
	 * and written as given.
	 */
	@XmlAttribute
	protected Double orientationDeg;

	/**
	 * Gets the value of the latDeg property.
	 * 
	 * @return possible object is {@link Double }
	 * 
	 */
	public Double getLatDeg() {
		return latDeg;
	}

	/**
	 * Sets the value of the latDeg property.
	 * 
	 * @param value
	 *            allowed object is {@link Double }
	 * 
	 */
	public void setLatDeg(Double value) {
		this.latDeg = value;
	}

	/**
	 * Gets the value of the longDeg property.
	 * 
	 * @return possible object is {@link Double }
	 * 
	 */
	public Double getLongDeg() {
		return longDeg;
	}

	/**
	 * Sets the value of the longDeg property.
	 * 
	 * @param value
	 *            allowed object is {@link Double }
	 * 
	 */
	public void setLongDeg(Double value) {
		this.longDeg = value;
	}

	/**
	 * Gets the value of the orientationDeg property.
	 * 
	 * @return possible object is {@link Double }
	 * 
	 */
	public Double getOrientationDeg() {
		return orientationDeg;
	}

	/**
	 * Sets the value of the orientationDeg property.
	 * 
	 * @param value
	 *            allowed object is {@link Double }
	 * 
	 */
	public void setOrientationDeg(Double value) {
		this.orientationDeg = value;
	}

}
