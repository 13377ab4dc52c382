// Stand-in for the platform's REST bean registry: lets a JAXB context be built from this package's name.
package com.talbero.argo.rest.beans;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Makes the REST beans; JAXB finds the package's beans through it.
 */
@XmlRegistry
public class ObjectFactory {

    public Railcars createRailcars() {
        return new Railcars();
    }

    public Train createTrain() {
        return new Train();
    }

    public ServiceMessage createServiceMessage() {
        return new ServiceMessage();
    }

    public RailcarJAXBType createRailcarJAXBType() {
        return new RailcarJAXBType();
    }

    public RailPlatformType createRailPlatformType() {
        return new RailPlatformType();
    }

    public RailSlotType createRailSlotType() {
        return new RailSlotType();
    }

    public SlotPositionType createSlotPositionType() {
        return new SlotPositionType();
    }

    public GeoCartPointType createGeoCartPointType() {
        return new GeoCartPointType();
    }

    public DisplayMessageType createDisplayMessageType() {
        return new DisplayMessageType();
    }
}
