// Stand-in for the platform's REST railcar bean: a railcar visit on a track, where it is and its platforms.
package com.talbero.argo.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/**
 * A railcar: id, trains, track, sequence and place on it (x coordinate in cm, meter mark), flags ("Y"/"N"), inspection
 * and spotting status, the yard origin its cartesian coordinates are relative to; its centre point and its platforms.
 * The platform list is live: add to it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "railcarType", propOrder = {"centroid", "platform"})
public class RailcarJAXBType {

    public String getId() {
        return id;
    }

    public void setId(String inId) {
        id = inId;
    }

    public String getInboundTrainVisitId() {
        return inboundTrainVisitId;
    }

    public void setInboundTrainVisitId(String inInboundTrainVisitId) {
        inboundTrainVisitId = inInboundTrainVisitId;
    }

    public String getOutboundTrainVisitId() {
        return outboundTrainVisitId;
    }

    public void setOutboundTrainVisitId(String inOutboundTrainVisitId) {
        outboundTrainVisitId = inOutboundTrainVisitId;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String inTrack) {
        track = inTrack;
    }

    public Long getSequence() {
        return sequence;
    }

    public void setSequence(Long inSequence) {
        sequence = inSequence;
    }

    public String getSegmentBreakAtLowEnd() {
        return segmentBreakAtLowEnd;
    }

    public void setSegmentBreakAtLowEnd(String inSegmentBreakAtLowEnd) {
        segmentBreakAtLowEnd = inSegmentBreakAtLowEnd;
    }

    public String getFlipped() {
        return flipped;
    }

    public void setFlipped(String inFlipped) {
        flipped = inFlipped;
    }

    public String getIsDamaged() {
        return isDamaged;
    }

    public void setIsDamaged(String inIsDamaged) {
        isDamaged = inIsDamaged;
    }

    public String getInspectionStatus() {
        return inspectionStatus;
    }

    public void setInspectionStatus(String inInspectionStatus) {
        inspectionStatus = inInspectionStatus;
    }

    public String getSpottingStatus() {
        return spottingStatus;
    }

    public void setSpottingStatus(String inSpottingStatus) {
        spottingStatus = inSpottingStatus;
    }

    public String getYardOriginId() {
        return yardOriginId;
    }

    public void setYardOriginId(String inYardOriginId) {
        yardOriginId = inYardOriginId;
    }

    public Long getTrackXCoord() {
        return trackXCoord;
    }

    public void setTrackXCoord(Long inTrackXCoord) {
        trackXCoord = inTrackXCoord;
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

    public List<RailPlatformType> getPlatform() {
        if (platform == null) {
            platform = new ArrayList<>();
        }
        return platform;
    }

    @XmlAttribute
    private String id;
    @XmlAttribute
    private String inboundTrainVisitId;
    @XmlAttribute
    private String outboundTrainVisitId;
    @XmlAttribute
    private String track;
    @XmlAttribute
    private Long sequence;
    @XmlAttribute
    private String segmentBreakAtLowEnd;
    @XmlAttribute
    private String flipped;
    @XmlAttribute
    private String isDamaged;
    @XmlAttribute
    private String inspectionStatus;
    @XmlAttribute
    private String spottingStatus;
    @XmlAttribute
    private String yardOriginId;
    @XmlAttribute
    private Long trackXCoord;
    @XmlAttribute
    private Double meterMark;
    private GeoCartPointType centroid;
    private List<RailPlatformType> platform;
}
