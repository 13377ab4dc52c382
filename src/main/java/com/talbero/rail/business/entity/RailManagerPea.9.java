package com.talbero.rail.business.entity;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.rest.beans.GeoCartPointType;
import com.talbero.argo.rest.beans.RailPlatformType;
import com.talbero.argo.rest.beans.RailcarJAXBType;
import com.talbero.argo.rest.beans.Railcars;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.StringUtil;
import com.talbero.framework.util.unit.LengthUnit;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.rail.RailConfig;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.InspectionStatusEnum;
import com.talbero.rail.business.atoms.SpottingStatusEnum;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.util.GeoPoint;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.util.AffineTransformation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Session-level rail service that builds railcar platform and slot geometry along rail track
 * centerlines. Distances along a centerline are in centimeters; meter marks are reported in
 * meters.
 */
public class RailManagerPea extends BaseSessionPea implements RailManager, ArgoRailManager {

	/**
	 * Track plan meter-mark offset used when the track plan has none, so meter marks are then just
	 * distance plus track start offset.
	 */
	public static final Double DEFAULT_ZERO = 0.0D;
	private static final Logger LOGGER = Logger.getLogger(RailManagerPea.class);

    /**
     * Returns the x,y centroid of each individual slot on the spotted railcars of the given track.
     */
    @Override
    public Map<String, GeoPoint> getRailcarPlatformSlotsAndCentroids(@Nullable String inRailTrackName) {
        Map<String, GeoPoint> platformSlots = new HashMap<String, GeoPoint>();
        // Only spotted railcars are read, so unspotted cars never contribute slots here.
        Collection rcvCollection = RailcarVisit.findSpottedRailcars(inRailTrackName);
        Yard yard = ContextHelper.getThreadYard();
        IArgoYardUtils argoYardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");
        AbstractBin yardBinModel = yard.getYrdBinModel();
        AbstractBin railTrackObj = null;
        LineString railTrackCenterLine = null;
        Point startPoint = null;
        for (Iterator iterator = rcvCollection.iterator(); iterator.hasNext(); ) {
            RailcarVisit railcarVisit =
                    (RailcarVisit) iterator.next();
            String rcarvId = railcarVisit.getRcarvId();
            String railTrack = railcarVisit.getRcarvTrack();
            railTrackObj = argoYardUtils.findRailTrack(railTrack, yard.getYrdBinModel().getAbnGkey());
            // A railcar whose track is not found in this yard's bin model is skipped, and the
            // remaining cars are still processed.
            if (railTrackObj == null) {
                continue;
            }
            railTrackCenterLine = (LineString) railTrackObj.getAbnCenterline();
            if (railTrackCenterLine == null) {
                LOGGER.error(String.format("Rail Track %s CenterLine geomtry is undefined", railTrack));
                // A missing centerline stops the whole loop, so the map returned holds only slots
                // from railcars handled before this one.
                break;
            }
            startPoint = railTrackCenterLine.getStartPoint();
            Map<Long, Point> map = null;
            try {
                map = railcarVisit.getRailcarPlatformCentroid();
            } catch (BizViolation inBizViolation) {
                // On failure the map stays null and this railcar adds no slots, but processing
                // continues.
                LOGGER.error("Exception occurred when computing railcar platform centroid: " + inBizViolation);
            }
            //Now we have platform centroid

            Railcar railcar = railcarVisit.getRcarvRailcar();
            long max20sPerPlatform = railcar.getRcarRailcarDetails().getRcdMax20sPerPlatform();
            // Each 20 slot is 610 centerline units long. With 2 twenties per platform the platform
            // spans 1220, from centroid - 610 to centroid + 610.
            double calculatedPlatformLength = 610.0 * max20sPerPlatform;
            double avgSlotSize = 610.0;

            if (map != null && !map.isEmpty()) {
                for (Iterator entryIterator = map.entrySet().iterator(); entryIterator.hasNext(); ) {
                    java.util.Map.Entry rcPlatformCentroidEntry =
                            (java.util.Map.Entry) entryIterator.next();
                    Long platSeq = (Long) rcPlatformCentroidEntry.getKey();
                    Point platformCentroid = (Point) rcPlatformCentroidEntry.getValue();

                    double rcarPlatformCentroid1DOffset = JTSUtils.getDistanceAlongLineString(railTrackCenterLine, platformCentroid);
                    double railcarPlatformStart1dOffset = rcarPlatformCentroid1DOffset - (calculatedPlatformLength / 2);
                    Point slotCentroidPoint = null;
                    double slotStart = railcarPlatformStart1dOffset;
                    double slotCentroid = slotStart + avgSlotSize / 2;
                    double slotEnd = slotStart + avgSlotSize;
                    // The centroid is placed before the bounds advance. With start S, slot 1 sits
                    // at S+305, slot 2 at S+915, and so on.
                    for (int i = 1; i <= max20sPerPlatform; i++) {

                        slotCentroidPoint = JTSUtils.pointAlongLineString(railTrackCenterLine, startPoint, slotCentroid);
                        slotStart = slotEnd;
                        slotEnd = slotStart + avgSlotSize;
                        slotCentroid = slotStart + avgSlotSize / 2;
                        // The key is the railcar visit id, the platform sequence, "B", then the
                        // slot number, e.g. "RC1.2B3". Equal keys from different visits overwrite
                        // earlier entries.
                        String slotName = rcarvId + "." + platSeq + "B" + i;
                        GeoPoint geoSlotPoint = yardBinModel.getGeoPointFromXYPoint(slotCentroidPoint);
                        platformSlots.put(slotName, geoSlotPoint);
                    }
                }
            }
        }
        return platformSlots;
    }

    /**
     * Return all slots geometry.
     */
    @Override
    public Railcars getRailcarPlatformSlotsGeometry(@Nullable String inTrainVisitId,
                                                    @Nullable String inRailTrackName,
                                                    String inRailcarVisitId,
                                                    @Nullable String inYardOriginId) {
        Railcars railBinsList = new Railcars();
        Collection rcvCollection = RailcarVisit.findRailcars(inTrainVisitId, inRailTrackName, inRailcarVisitId);
        List<RailcarVisit> list =
                new ArrayList<RailcarVisit>(rcvCollection);
        // The output lists railcars in track position order, not in query order.
        Collections.sort(list, RailcarVisit.SORT_BY_TRACKPOS);
        Yard yard = ContextHelper.getThreadYard();
        AbstractBin yardBinModel = yard.getYrdBinModel();
        Serializable yardBinModelGkey = yardBinModel.getAbnGkey();
        AbstractBin railTrackObj = null;
        LineString railTrackCenterLine = null;
        Point startPoint = null;

        //initialize the transformation shifting values
        AffineTransformation originRotationInverse = null;
        AffineTransformation translationInverse = null;
        Map<String, AffineTransformation> originAffTransMap = null;
        boolean transformCoord = false;
        // The origin shift applies only when an origin id is given and at least one inverse
        // transform is found. Either inverse may still be null when it is applied.
        if (inYardOriginId != null && yardBinModel != null) {
            originAffTransMap = getYardUtils().getXYShiftAffineTransformation(yardBinModelGkey, inYardOriginId);
            if (originAffTransMap != null) {
                originRotationInverse = originAffTransMap.get("rotationAffTransInverse");
                translationInverse = originAffTransMap.get("translationAffTransInverse");
            }
            if (originRotationInverse != null || translationInverse != null) {
                transformCoord = true;
            }
        }

        // These two reference point pairs drive every cm-to-lat/long conversion below.
        Map<String, Point> refPointsXYLatLongPointsMap = getYardUtils().getMapReferencePointsXYAndLongLatPoints(yardBinModelGkey);
        Point mapXY1 = refPointsXYLatLongPointsMap.get("refPoint1MapXYPoint");
        Point longLat1 = refPointsXYLatLongPointsMap.get("refPoint1LongLatPoint");
        Point mapXY2 = refPointsXYLatLongPointsMap.get("refPoint2MapXYPoint");
        Point longLat2 = refPointsXYLatLongPointsMap.get("refPoint2LongLatPoint");


        // Caches the meter-mark offset per track plan gkey so each plan is queried once. A missing
        // offset is cached as zero so it is not looked up again.
        Map<Serializable, Double> trackPlanMMOffsetMap = new HashMap<Serializable, Double>();
        for (RailcarVisit railcarVisit : list) {
            Railcar railcar = railcarVisit.getRcarvRailcar();
            String rcarId = railcar.getRcarId();
            String railTrack = railcarVisit.getRcarvTrack();

            RailcarJAXBType railCarType = new RailcarJAXBType();
            String inboundTrainVisitId = railcarVisit.getCarrierIbVoyNbrOrTrainId();
            railCarType.setInboundTrainVisitId(inboundTrainVisitId);
            String outboundTrainVisitId = railcarVisit.getCarrierObVoyNbrOrTrainId();
            railCarType.setOutboundTrainVisitId(outboundTrainVisitId);

            railCarType.setId(rcarId);
            railCarType.setTrack(railTrack);
            String trackSlot = railcarVisit.getRcarvTrackSlot();
            // A blank or non-numeric track slot leaves the sequence unset rather than failing.
            if (StringUtils.isNotBlank(trackSlot) && StringUtil.isLong(trackSlot)) {
                railCarType.setSequence(Long.parseLong(trackSlot));
            }

            // Null flags are reported as "N".
            String isSegmentBreak = Boolean.TRUE.equals(railcarVisit.getRcarvDisconnectedAtLow()) ? "Y" : "N";
            railCarType.setSegmentBreakAtLowEnd(isSegmentBreak);

            boolean isRcarvDirFlipped = Boolean.TRUE.equals(railcarVisit.getRcarvIsDirFlipped());
            String isFlipped = isRcarvDirFlipped ? "Y" : "N";
            railCarType.setFlipped(isFlipped);

            RailcarState railcarState = railcarVisit.getRcarvRailcarState();
            Boolean isDamaged = railcarState != null ? railcarState.getRcarsttIsDamaged() : Boolean.FALSE;
            String damaged = Boolean.TRUE.equals(isDamaged) ? "Y" : "N";
            railCarType.setIsDamaged(damaged);

            InspectionStatusEnum inspectionStatusEnum =	railcarVisit.getRcarvInspectionStatus();
            // A visit with no inspection status is reported as NOT_INSPECTED.
            String inspectionStatus = (inspectionStatusEnum != null) ? inspectionStatusEnum.getName() : InspectionStatusEnum.NOT_INSPECTED.getName();
            railCarType.setInspectionStatus(inspectionStatus);

            SpottingStatusEnum spottingStatusEnum = railcarVisit.getRcarvSpottingStatus();
            railCarType.setSpottingStatus(spottingStatusEnum.getName());

            // Unspotted railcars are still returned, with attributes only and no centroid, meter
            // mark or platforms.
            if (SpottingStatusEnum.NOTSPOTTED != spottingStatusEnum) {
                railTrackObj = getYardUtils().findRailTrack(railTrack, yard.getYrdBinModel().getAbnGkey());
                if (railTrackObj != null) {
                    Serializable trackPlanGkey = railTrackObj.getAbnParentBin().getAbnGkey();
                    double railTrackStartOffset = getYardUtils().getRailTrackStartOffset(railTrackObj.getAbnGkey());

                    Double trackPlanMMOffset = trackPlanMMOffsetMap.get(trackPlanGkey);
                    if (trackPlanMMOffset == null) {
                        trackPlanMMOffset = getYardUtils().getTrackPlanMeterMarkOffset(railTrackObj.getAbnParentBin().getAbnGkey());
                        if (trackPlanMMOffset == null) {
                            trackPlanMMOffset = DEFAULT_ZERO;
                        }
                        trackPlanMMOffsetMap.put(trackPlanGkey, trackPlanMMOffset);
                    }
                    railTrackCenterLine = (LineString) railTrackObj.getAbnCenterline();
                    if (railTrackCenterLine == null) {
                        LOGGER.error(String.format("Rail Track %s CenterLine geometry is undefined", railTrack));
                        // Returns immediately: the current railcar and all later ones are left out
                        // of the result.
                        return railBinsList;
                    }
                    if (transformCoord) {
                        // The origin id is echoed only when coordinates are actually shifted, so
                        // callers can tell shifted output from raw output.
                        railCarType.setYardOriginId(inYardOriginId);
                    }
                    startPoint = railTrackCenterLine.getStartPoint();
                    Map<Long, Point> map = null;
                    try {
                        map = railcarVisit.getRailcarPlatformCentroid();
                    } catch (BizViolation inBizViolation) {
                        LOGGER.error("Exception occurred when computing railcar platform centroid: " + inBizViolation);
                    }
                    //Now we have platform centroid

                    Long trackXCoordInCm = railcarVisit.getRcarvRailTrackXCoord();

                    if (trackXCoordInCm != null) {
                        railCarType.setTrackXCoord(trackXCoordInCm.longValue());

                        //calculate railcar meter mark
                        double trackXCoordInMeters = trackXCoordInCm.doubleValue() / 100; //convert to meters
                        // Example: 12345 cm gives 123.45 m. With a track start offset of 10 and a
                        // plan offset of 5, the meter mark is 123.45 + 10 - 5 = 128.45.
                        double railcarMeterMark = getMeterMarkInMeters(trackXCoordInMeters, railTrackStartOffset, trackPlanMMOffset);
                        //set railcar meter mark
                        railCarType.setMeterMark(ArgoUtils.roundDecimalDigits(railcarMeterMark, 2));

                        Point railcarCentroidPoint = JTSUtils.pointAlongLineString(railTrackCenterLine, startPoint, trackXCoordInCm.doubleValue());
                        if (railcarCentroidPoint == null || railcarCentroidPoint.isEmpty()) {
                            LOGGER.error(String.format("Railcar [%s] Centroid Point is null or empty", rcarId));
                        } else {
                            GeoCartPointType railcarCentroidPointType = new GeoCartPointType();
                            Point railcarCentroidLongLatPoint = JTSUtils.convertXYInCmToLatLong(railcarCentroidPoint, mapXY1, mapXY2, longLat1, longLat2);
                            if (railcarCentroidLongLatPoint != null) {
                                railcarCentroidPointType.setLatitude(railcarCentroidLongLatPoint.getY());
                                railcarCentroidPointType.setLongitude(railcarCentroidLongLatPoint.getX());
                                if (transformCoord) {
                                    // Lat/long above is taken from the unshifted yard XY. Only the
                                    // cartesian values are meant to be relative to the requested
                                    // origin.
                                    JTSUtils.transformGeometry(railcarCentroidPoint, originRotationInverse, translationInverse);
                                }
                                // Cartesian X/Y are set only when the lat/long conversion
                                // succeeded.
                                railcarCentroidPointType.setCartesianX(ArgoUtils.roundDecimalDigits(railcarCentroidPoint.getX(), 2));
                                railcarCentroidPointType.setCartesianY(ArgoUtils.roundDecimalDigits(railcarCentroidPoint.getY(), 2));
                            }
                            railCarType.setCentroid(railcarCentroidPointType);
                        }
                    }

                    //Now we gonna generate the container slot... layout.
                    String platformTransferPoints = railcarVisit.getRcarvPlatTransferPoints();
                    if (StringUtils.isNotBlank(platformTransferPoints)) {
                        // Transfer points are positional. Platform sequence n takes element n-1,
                        // so for "A,B" platform 2 gets "B".
                        String[] transferPoints = platformTransferPoints.split("\\,");//Splitting on ","

                        railcar.getRcarPlatforms().size();

                        long max20sPerPlatform = railcar.getRcarRailcarDetails().getRcdMax20sPerPlatform();
                        double calculatedPlatformLength = 610.0 * max20sPerPlatform;
                        double avgSlotSize = 610.0;
                        Set rcarPlatforms = railcar.getRcarPlatforms();
                        Object[] plfArray = rcarPlatforms.toArray();

                        // Platforms are keyed by sequence to match the centroid map keys. A
                        // duplicate sequence keeps the last platform seen.
                        Map<Long, RailcarPlatform> railcarPlatformMap = new HashMap<Long, RailcarPlatform>();
                        for (Object obj : plfArray) {
                            RailcarPlatform rcarPlf = (RailcarPlatform) obj;
                            RailcarPlatformDetails plfDetails = rcarPlf.getRcarplfRailcarPlatformDetails();
                            Long plfSequence = plfDetails.getPlfdSequence();
                            railcarPlatformMap.put(plfSequence, rcarPlf);
                        }

                        if (map != null && !map.isEmpty()) {
                            for (Iterator entryIterator = map.entrySet().iterator(); entryIterator.hasNext(); ) {
                                java.util.Map.Entry rcPlatformCentroidEntry =
                                        (java.util.Map.Entry) entryIterator.next();
                                Long platSeq = (Long) rcPlatformCentroidEntry.getKey();
                                RailcarPlatform railcarPlatform = railcarPlatformMap.get(platSeq);
                                Point platformCentroid = (Point) rcPlatformCentroidEntry.getValue();

                                double rcarPlatformCentroid1DOffset = JTSUtils.getDistanceAlongLineString(railTrackCenterLine, platformCentroid);
                                // The platform is assumed centered on its centroid and as long as
                                // max20sPerPlatform slots.
                                double railcarPlatformStart1dOffset = rcarPlatformCentroid1DOffset - (calculatedPlatformLength / 2);
                                double railcarPlatformEnd1dOffset = rcarPlatformCentroid1DOffset + (calculatedPlatformLength / 2);

                                RailPlatformType railPlatformType = new RailPlatformType();
                                String platformDisplayLabel = railcarPlatform.getRcarplfRailcarPlatformDetails().getPlfdLabel();
                                railPlatformType.setLabel(platformDisplayLabel);
                                railPlatformType.setSequence(platSeq);
                                int platSeqInt = platSeq.intValue();
                                int index = platSeqInt - 1;
                                // A sequence with no matching element, for example more platforms
                                // than transfer points, leaves the transfer point unset.
                                if (transferPoints != null && index >= 0 && index < transferPoints.length) {//set transfer point
                                    railPlatformType.setTransferPoint(transferPoints[index]);
                                }
                                if (platformCentroid == null || platformCentroid.isEmpty()) {
                                    LOGGER.error(String.format("Railcar [%s] Platform [%s] Centroid Point is null or empty", rcarId, platformDisplayLabel));
                                } else {
                                    GeoCartPointType platformCentroidPointType = new GeoCartPointType();
                                    Point platformCentroidLongLatPoint = JTSUtils.convertXYInCmToLatLong(platformCentroid, mapXY1, mapXY2, longLat1, longLat2);
                                    if (platformCentroidLongLatPoint != null) {
                                        platformCentroidPointType.setLatitude(platformCentroidLongLatPoint.getY());
                                        platformCentroidPointType.setLongitude(platformCentroidLongLatPoint.getX());
                                    }

                                    //calculate plat form meter mark
                                    double platformMeterMarkInCm = JTSUtils.getDistanceAlongLineString(railTrackCenterLine, platformCentroid);
                                    // The centerline distance is in centimeters and is converted
                                    // to meters before the offsets, which are in meters, are
                                    // applied.
                                    double platformMeterMark = UnitUtils.convertTo(platformMeterMarkInCm, LengthUnit.CENTIMETERS, LengthUnit.METERS);
                                    platformMeterMark = getMeterMarkInMeters(platformMeterMark, railTrackStartOffset, trackPlanMMOffset);
                                    //set platform meter mark
                                    railPlatformType.setMeterMark(ArgoUtils.roundDecimalDigits(platformMeterMark, 2));

                                    if (transformCoord) {
                                        // The origin shift comes after the lat/long and meter-mark
                                        // calculations, which both need the unshifted point.
                                        JTSUtils.transformGeometry(platformCentroid, originRotationInverse, translationInverse);
                                    }
                                    platformCentroidPointType.setCartesianX(ArgoUtils.roundDecimalDigits(platformCentroid.getX(), 2));
                                    platformCentroidPointType.setCartesianY(ArgoUtils.roundDecimalDigits(platformCentroid.getY(), 2));

                                    railPlatformType.setCentroid(platformCentroidPointType);

                                }

                                // Example with 3 twenties, not flipped: 20s numbered 1, 2, 3 at
                                // start+305, +915, +1525, and 40s numbered 1, 2 at start+610,
                                // +1220. Flipped: 20s are 3, 2, 1 and 40s 2, 1, 0 at the same
                                // positions.
                                int loopCount = 1;
                                for (double slotStart = railcarPlatformStart1dOffset;
                                     loopCount <= max20sPerPlatform; loopCount++) {
                                    double slotCentroidDistance = slotStart + avgSlotSize / 2;
                                    double slotEnd = slotStart + avgSlotSize;
                                    // reverse slot number for flipped
                                    int slot20ftNumber;
                                    int slot40ftNumber;
                                    if (isRcarvDirFlipped) {
                                        // Flipping reverses numbering only. Positions still run
                                        // from the platform start along the centerline.
                                        slot20ftNumber = (int) max20sPerPlatform - loopCount + 1;
                                        // When flipped, a 40 takes the number of the lower of its
                                        // two 20s. That is one less than the 20 just before it, so
                                        // the last step yields 0.
                                        slot40ftNumber = slot20ftNumber - 1;
                                    } else {
                                        slot20ftNumber = loopCount;
                                        slot40ftNumber = slot20ftNumber;
                                    }
                                    addSlotElement(railTrackCenterLine, startPoint, rcarId, railPlatformType, platformDisplayLabel,
                                            slot20ftNumber, slotCentroidDistance, EquipBasicLengthEnum.BASIC20.getName(),
                                            transformCoord, originRotationInverse, translationInverse, mapXY1, mapXY2, longLat1, longLat2);
                                    // a 40 slot sits between two 20 slots, so skip the 40 for the last slot
                                    if (slot40ftNumber > 0 && slot40ftNumber < max20sPerPlatform) {
                                        // A 40 is centered at the boundary between two 20s, which
                                        // is slotEnd rather than the 20's centroid.
                                        addSlotElement(railTrackCenterLine, startPoint, rcarId, railPlatformType, platformDisplayLabel,
                                                slot40ftNumber, slotEnd, EquipBasicLengthEnum.BASIC40.getName(),
                                                transformCoord, originRotationInverse, translationInverse, mapXY1, mapXY2, longLat1, longLat2);
                                    }
                                    slotStart = slotEnd;
                                }
                                railCarType.getPlatform().add(railPlatformType);
                            }
                        }
                    } else {
                        LOGGER.error(String.format("Railcar [%s] PlatformTransferPoints is null or empty", rcarId));
                    }
                }
            }
            railBinsList.getRailcar().add(railCarType);
        }
        return railBinsList;
    }

    /**
     * Reads the RAIL_PLATFORM_LABEL_FOR_SLOT setting for the given user context.
     */
    public Boolean isRailPlatformLabelForSlotSettingOn(UserContext inUserContext) {
        return RailConfig.RAIL_PLATFORM_LABEL_FOR_SLOT.isOn(inUserContext);
    }

    /**
     * Calculate the railcar meter mark in meters, which includes rail track meter mark offset and distance along rail track
     */
    private double getMeterMarkInMeters(double inDistAlongRailTrackInMeters, double inRailTrackStartOffset, double inTrackPlanMMOffsetInMeters) {
        // Meter mark = distance along track + track start offset - track plan offset, all in
        // meters. For example, 50 + 20 - 5 = 65.
        return inDistAlongRailTrackInMeters + inRailTrackStartOffset - inTrackPlanMMOffsetInMeters;
    }
}
