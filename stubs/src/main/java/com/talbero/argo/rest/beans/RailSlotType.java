// Stand-in for the platform's REST rail slot bean: a slot of a railcar platform and where it is.
package com.talbero.argo.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A slot of a railcar platform: its name and the point of its centre.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "railSlotType", propOrder = {"slotPosition", "spatialPosition"})
public class RailSlotType {

    public SlotPositionType getSlotPosition() {
        return slotPosition;
    }

    public void setSlotPosition(SlotPositionType inSlotPosition) {
        slotPosition = inSlotPosition;
    }

    public GeoCartPointType getSpatialPosition() {
        return spatialPosition;
    }

    public void setSpatialPosition(GeoCartPointType inSpatialPosition) {
        spatialPosition = inSpatialPosition;
    }

    private SlotPositionType slotPosition;
    private GeoCartPointType spatialPosition;
}
