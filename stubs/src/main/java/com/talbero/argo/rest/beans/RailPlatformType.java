// Stand-in for the platform's REST rail platform bean: a platform of a railcar, where it is and its slots.
package com.talbero.argo.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/**
 * A railcar platform: label, sequence, transfer point and meter mark; its centre point, the transfer zone slots
 * nearest to it and its slots. The lists are live: add to them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "railPlatformType", propOrder = {"centroid", "nearestTZSlot", "platformSlot"})
public class RailPlatformType {

    public String getLabel() {
        return label;
    }

    public void setLabel(String inLabel) {
        label = inLabel;
    }

    public Long getSequence() {
        return sequence;
    }

    public void setSequence(Long inSequence) {
        sequence = inSequence;
    }

    public String getTransferPoint() {
        return transferPoint;
    }

    public void setTransferPoint(String inTransferPoint) {
        transferPoint = inTransferPoint;
    }

    public Double getMeterMark() {
        return meterMark;
    }

    public void setMeterMark(Double inMeterMark) {
        meterMark = inMeterMark;
    }

    public GeoCartPointType getCentroid() {
        return centroid;
    }

    public void setCentroid(GeoCartPointType inCentroid) {
        centroid = inCentroid;
    }

    public List<String> getNearestTZSlot() {
        if (nearestTZSlot == null) {
            nearestTZSlot = new ArrayList<>();
        }
        return nearestTZSlot;
    }

    public List<RailSlotType> getPlatformSlot() {
        if (platformSlot == null) {
            platformSlot = new ArrayList<>();
        }
        return platformSlot;
    }

    @XmlAttribute
    private String label;
    @XmlAttribute
    private Long sequence;
    @XmlAttribute
    private String transferPoint;
    @XmlAttribute
    private Double meterMark;
    private GeoCartPointType centroid;
    private List<String> nearestTZSlot;
    private List<RailSlotType> platformSlot;
}
