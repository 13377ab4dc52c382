package com.talbero.rail.rest.beans;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface in the com.talbero.rail.rest.beans package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: com.talbero.rail.rest.beans
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link DisplayMessageType }
	 */
	public DisplayMessageType createDisplayMessageType() {
		// Each factory method returns a new, empty instance. List properties stay null until their
		// getter first creates them.
		return new DisplayMessageType();
	}

	/**
	 * Create an instance of {@link RailCarType }
	 */
	public RailCarType createRailCarType() {
		return new RailCarType();
	}

	/**
	 * Create an instance of {@link Train }
	 */
	public Train createTrain() {
		// Train carries @XmlRootElement named train, so it can be marshalled as a whole document.
		// RailCarType, RailPlatformType and SpatialPointType appear only nested inside it.
		return new Train();
	}

	/**
	 * Create an instance of {@link SpatialPointType }
	 */
	public SpatialPointType createSpatialPointType() {
		return new SpatialPointType();
	}

	/**
	 * Create an instance of {@link RailPlatformType }
	 */
	public RailPlatformType createRailPlatformType() {
		return new RailPlatformType();
	}

}
