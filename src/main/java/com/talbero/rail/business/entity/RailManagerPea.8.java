package com.talbero.rail.business.entity;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.rest.beans.GeoCartPointType;
import com.talbero.argo.rest.beans.RailPlatformType;
import com.talbero.argo.rest.beans.RailcarJAXBType;
import com.talbero.argo.rest.beans.Railcars;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.rail.RailConfig;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailManager;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RailManagerPea extends BaseSessionPea implements RailManager, ArgoRailManager {

    private static final Logger LOGGER = Logger.getLogger(RailManagerPea.class);

    /**
     * inOutMessages is collected with messages for logging.
     */
    @Override
    public CarrierVisit getNextFacilityVisitAfterDepart(TrainVisitDetails inDepartedTVD, Facility inNextFacility, MessageCollector inOutMessages) {
        CarrierVisit theNextFacilityVisit = null;
        String aRailarID = null;
        // Find Railcars that departed.
        DomainQuery dq = QueryUtils.createDomainQuery("RailcarVisit")
                .addDqPredicate(PredicateFactory.eq(RailField.RCARV_IS_ACTIVE, Boolean.FALSE))
                .addDqPredicate(PredicateFactory.eq(RailField.RCARV_TRAIN_VISIT_OUTBOUND, inDepartedTVD));
        // Inactive railcar visits whose outbound train is the departed train.
        List obCars = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        if (obCars != null && !obCars.isEmpty()) {
            //We will use the first one to figure out the next one if it exists.
            RailcarVisit rcv = (RailcarVisit) obCars.get(0);
            aRailarID = rcv.getRcarvId();
            // Get the next one if it exists
            RailcarVisit railcarVisit = findActiveRailcarVisit(inNextFacility, aRailarID, Boolean.valueOf(false));
            if (railcarVisit != null) {
                theNextFacilityVisit = railcarVisit.getInboundCv();
            } else {
                inOutMessages.appendMessage(MessageLevel.WARNING, RailPropertyKeys.REROUTE_TOO_LATE_DEPARTED, null,
                        new Object[]{inDepartedTVD.getCvdCv().getCvId(), inNextFacility.getFcyId()});
            }

        } else { //No railcars on Train so no need to create next visit.
            // When no railcars left on the train, the result is null with an info message. When a
            // car has no active visit at the next facility, the result is null with a warning.
            inOutMessages.appendMessage(MessageLevel.INFO, RailPropertyKeys.REROUTE_NO_RAILCARS_ONBOARD, null,
                    new Object[]{inDepartedTVD.getCvdCv().getCvId(), inNextFacility.getFcyId()});
        }
        return theNextFacilityVisit;
    }

    @Override
    public Boolean rerouteRailcarsOnTrain(TrainVisitDetails inTrain, Facility inNewFacility) {
        Boolean success = false;
        //Reroute all the Railcars that arrived.
        // Find Railcars Onboard.
        DomainQuery dq = QueryUtils.createDomainQuery("RailcarVisit")
                .addDqPredicate(PredicateFactory.eq(RailField.RCARV_IS_ACTIVE, Boolean.TRUE))
                .addDqPredicate(PredicateFactory.eq(RailField.RCARV_TRAIN_VISIT_INBOUND, inTrain.getCvdGkey()))
                .addDqPredicate(PredicateFactory.eq(RailField.RCARV_FACILITY, inTrain.getCvdCv().getCvFacility().getFcyGkey()));
        // Scoping is turned off so the session scope does not narrow the query. The facility is
        // filtered explicitly above.
        dq.setScopingEnabled(false);
        List<RailcarVisit> ibCars = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        if (ibCars != null && !ibCars.isEmpty()) {
            // Each arrived car is moved to the new facility and saved one at a time.
            for (RailcarVisit rc : ibCars) {
                rc.setRcarvFacility(inNewFacility);
                HibernateApi.getInstance().saveOrUpdate(rc);
            }
        }
        return success;
    }

    /**
     * Returns true, meaning incompatible, whenever the position, its railcar id or slot, or an
     * active visit is missing. It throws only when the railcar id names no railcar.
     */
    public boolean isCarrierIncompatibleForLoad(LocPosition inRailcarLocPosition, EquipNominalLengthEnum inEquipNominalLengthEnum) throws BizViolation {
        if (inRailcarLocPosition != null) {
            String railcarID = inRailcarLocPosition.getPosLocId();
            String railcarSlot = inRailcarLocPosition.getPosSlot();
            if (railcarID != null && railcarSlot != null) {
                Railcar rcar = Railcar.findRailcar(railcarID);
                if (rcar == null) {
                    throw BizViolation.create(RailPropertyKeys.FAILED_TO_FIND_RCAR, null, railcarID);
                }
                RailcarVisit railcarVisit = RailcarVisit.findActiveRailCarVisit(rcar);
                if (railcarVisit != null) {
                    return railcarVisit.isCarrierIncompatibleForLoad(railcarSlot, inEquipNominalLengthEnum);
                }
            }
        }
        return true;
    }

    /**
     * Builds one railcar entry for the railcar visit under the circle on the named track. It lists
     * only the platforms the circle reaches, each with its intersecting 20ft and 40ft slots. It
     * returns null when no visit, platforms, details, centroids or intersecting platform can be
     * found.
     */
    @Override
    public Railcars getRailcarPlatformSlotNamesForIntersectingCircle(@NotNull String inRailTrackName, @NotNull Geometry inCircle, @NotNull Double inRadius, @NotNull Geometry inRailTrackCenterLine) {
        Railcars railBinsList = new Railcars();
        Yard yard = ContextHelper.getThreadYard();
        IArgoYardUtils argoYardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");
        AbstractBin yardBinModel = yard.getYrdBinModel();
        Map<String, Point> refPointsXYLatLongPointsMap = argoYardUtils.getMapReferencePointsXYAndLongLatPoints(yardBinModel.getAbnGkey());
        Point mapXY1 = refPointsXYLatLongPointsMap.get("refPoint1MapXYPoint");
        Point longLat1 = refPointsXYLatLongPointsMap.get("refPoint1LongLatPoint");
        Point mapXY2 = refPointsXYLatLongPointsMap.get("refPoint2MapXYPoint");
        Point longLat2 = refPointsXYLatLongPointsMap.get("refPoint2LongLatPoint");

        /*
         * Calculate the intersecting line on XY Co_ordinates
         */
        Geometry interSectingLine = inCircle.intersection(inRailTrackCenterLine);
        Coordinate[] coordinates = interSectingLine.getCoordinates();
        // Both endpoints of the circle-and-centre-line intersection are needed, so the circle must
        // cross the centre line in a segment with at least two coordinates, or this indexing
        // throws. The centre line must also be a LineString, because it is cast to one throughout.
        Point intersectingPoint1 = new GeometryFactory().createPoint(coordinates[0]);
        Point intersectingPoint2 = new GeometryFactory().createPoint(coordinates[1]);

        double intersectingPoint1Offset1d = JTSUtils.getDistanceAlongLineString((LineString) inRailTrackCenterLine, intersectingPoint1);
        double intersectingPoint2Offset1d = JTSUtils.getDistanceAlongLineString((LineString) inRailTrackCenterLine, intersectingPoint2);
        // Swap the offsets so that point 1 is always nearer the track start. Every platform and
        // slot test below relies on point 1 being at or before point 2.
        if (intersectingPoint1Offset1d > intersectingPoint2Offset1d) {
            double temp = intersectingPoint1Offset1d;
            intersectingPoint1Offset1d = intersectingPoint2Offset1d;
            intersectingPoint2Offset1d = temp;
        }
        List<RailcarPlatform> intersectingRailcarPlfsList = new ArrayList<>();
        Map<Long, Point> platCentroidsMap = new HashMap<>();
        //Placeholders for RailCar & Railcar Platforms
        RailcarJAXBType railCarType = new RailcarJAXBType();
        RailcarVisit intersectingRailcarVisit = getIntersectingRailcarVisit(inRailTrackName, intersectingPoint1Offset1d, intersectingPoint2Offset1d);
        if (intersectingRailcarVisit == null) {
            LOGGER.error("IntersectingRailcarVisit is null");
            return null;
        }
        Railcar intersectingRcar = intersectingRailcarVisit.getRcarvRailcar();
        String rcarId = intersectingRcar.getRcarId();
        //Set Railcar Id
        railCarType.setId(intersectingRcar.getRcarId());
        //Get Railcar Centroid
        Long trackXCoodInCm = intersectingRailcarVisit.getRcarvRailTrackXCoord();
        Point railTrackStartingPoint = ((LineString) inRailTrackCenterLine).getStartPoint();
        if (trackXCoodInCm != null) {
            // Place the railcar centroid along the centre line using the visit's track X
            // coordinate, measured from the line's start point. When that coordinate is null, no
            // centroid is set on the railcar.
            Point railcarCentroidPoint = JTSUtils.pointAlongLineString((LineString) inRailTrackCenterLine, railTrackStartingPoint, (double) trackXCoodInCm);
            if (!(railcarCentroidPoint == null || railcarCentroidPoint.isEmpty())) {
                GeoCartPointType railcarCentroidPointType = new GeoCartPointType();
                Point railcarCentroidLongLatPoint = JTSUtils.convertXYInCmToLatLong(railcarCentroidPoint, mapXY1, mapXY2, longLat1, longLat2);
                if (railcarCentroidLongLatPoint != null) {
                    railcarCentroidPointType.setLatitude(railcarCentroidLongLatPoint.getY());
                    railcarCentroidPointType.setLongitude(railcarCentroidLongLatPoint.getX());
                    railcarCentroidPointType.setCartesianX(ArgoUtils.roundDecimalDigits(railcarCentroidPoint.getX(), 2));
                    railcarCentroidPointType.setCartesianY(ArgoUtils.roundDecimalDigits(railcarCentroidPoint.getY(), 2));
                }
                //Set Centroid
                railCarType.setCentroid(railcarCentroidPointType);
            }
        }

        //Add Railcar Type to Rails Bin List
        railBinsList.getRailcar().add(railCarType);

        //Add Platforms for intersecting Railcar
        if (intersectingRcar == null) {
            LOGGER.error(String.format("IntersectingRcar is null. IntersectingRailcarVisit id=%s", intersectingRailcarVisit.getRcarvId()));
            return null;
        }
        Set rcarPlatforms = intersectingRcar.getRcarPlatforms();
        if (rcarPlatforms == null || rcarPlatforms.isEmpty()) {
            LOGGER.error(String.format("Railcar %s does not have any platforms defined!", intersectingRcar.getRcarId()));
            return null;
        }
        RailcarDetails railcarDetails = intersectingRcar.getRcarRailcarDetails();
        if (railcarDetails == null) {
            LOGGER.error(String.format("Railcar %s does not have RailcarDetails defined!", intersectingRcar.getRcarId()));
            return null;
        }
        // Each 20ft slot spans 610 track units, and the platform length is that times the slot
        // count. With 2 slots the platform is 1220 long. A centroid at 5000 then spans 3780 to
        // 6220? No: it spans 4390 to 5610.
        long max20sPerPlatform = intersectingRcar.getRcarRailcarDetails().getRcdMax20sPerPlatform();
        double platformLength = max20sPerPlatform * 610.0;
        //Railcar Platform Centroids
        platCentroidsMap = getRailcarPlatformsCentroids(intersectingRailcarVisit.getRcarvGkey());
        if (platCentroidsMap == null) {
            LOGGER.error(String.format("Railcar %s Platform Centroid Map could not be calculated.", intersectingRcar.getRcarId()));
            return null;
        }

        double rcarPlatformCentroid1DOffset = 0;
        double railcarPlatformStart1dOffset = 0;
        double railcarPlatformEnd1dOffset = 0;
        //Iterate over Sorted RcarPlatformsMap and Calculate the Intersecting Ones.
        final Object[] plfArray = rcarPlatforms.toArray();
        SortedMap<Long, RailcarPlatform> sortedRailcarPlatformMap = RailcarVisit.getLongRailcarPlatformSortedMap(plfArray);
        Set keys = null;
        boolean isRcarvDirFlipped = Boolean.TRUE.equals(intersectingRailcarVisit.getRcarvIsDirFlipped());
        if (isRcarvDirFlipped) {
            // This cast requires the sorted map to be a TreeMap. A flipped railcar walks its
            // platforms from the opposite end.
            keys = ((TreeMap) sortedRailcarPlatformMap).descendingKeySet();
        } else {
            keys = sortedRailcarPlatformMap.keySet();
        }
        for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
            Long key = (Long) iterator.next();
            RailcarPlatform rcarPlatform = sortedRailcarPlatformMap.get(key);
            RailcarPlatformDetails plfDetails = rcarPlatform.getRcarplfRailcarPlatformDetails();
            Long plfSequence = plfDetails.getPlfdSequence();
            Point rcarPlatformCentroid = platCentroidsMap.get(plfSequence);

            rcarPlatformCentroid1DOffset = JTSUtils.getDistanceAlongLineString((LineString) inRailTrackCenterLine, rcarPlatformCentroid);
            railcarPlatformStart1dOffset = rcarPlatformCentroid1DOffset - (platformLength / 2);
            railcarPlatformEnd1dOffset = rcarPlatformCentroid1DOffset + (platformLength / 2);

            // A platform counts as intersecting when either intersection endpoint falls inside its
            // span, with both ends of the span included.
            if (((intersectingPoint1Offset1d >= railcarPlatformStart1dOffset) && (intersectingPoint1Offset1d <= railcarPlatformEnd1dOffset))
                    || (intersectingPoint2Offset1d >= railcarPlatformStart1dOffset) && (intersectingPoint2Offset1d <= railcarPlatformEnd1dOffset)) {
                //We have an intersecting one.
                intersectingRailcarPlfsList.add(rcarPlatform);

            }
        }
        // When no platform intersects, the result is null, not an empty list. Callers see the same
        // null as for every other lookup failure in this method.
        if (intersectingRailcarPlfsList.isEmpty()) {
            LOGGER.error("No intersecting RailcarPlatform found!");
            return null;
        }
        //Create Slots for the Intersecting RailcarPlatforms
        for (RailcarPlatform intersectingRailcarPlf : intersectingRailcarPlfsList) {
            //Get Platform Centroid
            RailcarPlatformDetails plfDetails = intersectingRailcarPlf.getRcarplfRailcarPlatformDetails();
            Long plfSequence = plfDetails.getPlfdSequence();
            Point rcarPlatformCentroid = platCentroidsMap.get(plfSequence);


            //Set Platform Sequence & Name
            RailPlatformType railPlatformType = new RailPlatformType();
            String platformDisplayLabel = plfDetails.getPlfdLabel();
            railPlatformType.setLabel(platformDisplayLabel);
            railPlatformType.setSequence(plfSequence);
            GeoCartPointType platformCentroidPointType = new GeoCartPointType();
            Point platformCentroidLonLatSlotPoint = JTSUtils.convertXYInCmToLatLong(rcarPlatformCentroid, mapXY1, mapXY2, longLat1, longLat2);
            if (platformCentroidLonLatSlotPoint != null) {
                platformCentroidPointType.setLatitude(platformCentroidLonLatSlotPoint.getY());
                platformCentroidPointType.setLongitude(platformCentroidLonLatSlotPoint.getX());
            }

            if (rcarPlatformCentroid != null) {
                platformCentroidPointType.setCartesianX(ArgoUtils.roundDecimalDigits(rcarPlatformCentroid.getX(), 2));
                platformCentroidPointType.setCartesianY(ArgoUtils.roundDecimalDigits(rcarPlatformCentroid.getY(), 2));
            }
            //Platform Centroid
            railPlatformType.setCentroid(platformCentroidPointType);
            //Railcar Platform
            railCarType.getPlatform().add(railPlatformType);

            // Recompute the span for this platform. The variables still hold values from the last
            // platform tested in the selection loop.
            rcarPlatformCentroid1DOffset = JTSUtils.getDistanceAlongLineString((LineString) inRailTrackCenterLine, rcarPlatformCentroid);
            railcarPlatformStart1dOffset = rcarPlatformCentroid1DOffset - (platformLength / 2);
            railcarPlatformEnd1dOffset = rcarPlatformCentroid1DOffset + (platformLength / 2);
            Map<Long, Point> platformSlotAndCentroids = new HashMap<>();
            double calculatedPlatformLength = 610.0 * max20sPerPlatform;
            Point slotCentroidPoint = null;
            double slotStart = railcarPlatformStart1dOffset;
            double avgSlotSize = 610.0;
            double slotEnd = slotStart + avgSlotSize;
            //Skip the platform if the intersection ends at or before its start
            if (!((intersectingPoint1Offset1d >= railcarPlatformStart1dOffset)
                    || (intersectingPoint1Offset1d < railcarPlatformStart1dOffset) && (intersectingPoint2Offset1d > railcarPlatformStart1dOffset))) {
                continue;
            }
            // Slots are numbered from 1 at the platform start end along the track. Each loop step
            // advances by one 610-unit slot.
            for (int i = 1; i <= max20sPerPlatform; i++) {
                if (i == 1) {
                    slotStart = railcarPlatformStart1dOffset;
                }
                double slot20ftCentroidOffset = slotStart + (avgSlotSize / 2);
                double slot40ftCentroid = 0;
                if (i == 1) {
                    // The 40ft centroid lies on a boundary between two 20ft slots. Slot 1 pairs
                    // with the slot after it, so it moves forward half a slot. Later slots pair
                    // with the slot before them, so they move back. For example, with slotStart
                    // 4390 the 20ft centroid is 4695 and the 40ft centroid is 5000.
                    slot40ftCentroid = slot20ftCentroidOffset + 305;
                } else {
                    slot40ftCentroid = slot20ftCentroidOffset - 305;

                }
                boolean isIntersectingOnly20ft = false;
                boolean isIntersectingOnly40ft = false;
                // For any slot except the last, the result is 20ft when the intersection lies
                // wholly inside this slot or straddles its start. It is 40ft when the intersection
                // starts inside this slot and ends no later than the end of the next one.
                if (i != max20sPerPlatform) {
                    //Check if the intersection falls on this slot
                    if (((intersectingPoint1Offset1d >= slotStart) && (intersectingPoint2Offset1d <= slotEnd))
                            || (intersectingPoint1Offset1d <= slotStart) && (intersectingPoint2Offset1d >= slotStart)) {
                        isIntersectingOnly20ft = true;
                    } else if (((intersectingPoint1Offset1d < slotEnd) && (intersectingPoint2Offset1d > slotEnd))
                            && (intersectingPoint2Offset1d <= (slotEnd + avgSlotSize))) {
                        isIntersectingOnly40ft = true;
                    }
                } else {
                    //At the end of Loop, if slot number is equal to max20sPerPlatform
                    //then check again for any intersection.
                    if (i == max20sPerPlatform && intersectingPoint1Offset1d > slotStart) {
                        isIntersectingOnly20ft = true;
                    }
                }
                /*
                 * Get Intersecting Slot number
                 */
                if (isIntersectingOnly20ft || isIntersectingOnly40ft) {
                    int intersectingSlotNumber = i;
                    /*
                     * Mirror the slot number in case direction is flipped
                     */
                    if (isRcarvDirFlipped) {
                        // Slots are counted from the track start, so a flipped railcar numbers
                        // them from its own far end. With 4 slots per platform, slot 1 becomes 4
                        // and slot 2 becomes 3.
                        intersectingSlotNumber = (int) max20sPerPlatform - intersectingSlotNumber + 1;
                    }
                    /*
                     *Identifies the Slot based on whether the Intersecting Slot is 20 or 40ft
                     */
                    if (isIntersectingOnly40ft) {
                        //Deduct intersecting slot by 1 in case slot is 40ft and direction is flipped
                        if (isRcarvDirFlipped) {
                            // After mirroring, a 40ft slot keeps the lower number of its two 20ft
                            // slots. With 4 slots, loop slot 2 becomes 3, then 2.
                            intersectingSlotNumber--;
                        }
                         /*
                         * Skipping slot if it is the last one of the platform
                         */
                        if (intersectingSlotNumber != max20sPerPlatform) {
                            addSlotElement((LineString) inRailTrackCenterLine, railTrackStartingPoint, rcarId, railPlatformType, platformDisplayLabel, intersectingSlotNumber, slot40ftCentroid, EquipBasicLengthEnum.BASIC40.getName(), false, null, null, mapXY1, mapXY2, longLat1, longLat2);
                        }
                    } else {
                        addSlotElement((LineString) inRailTrackCenterLine, railTrackStartingPoint, rcarId, railPlatformType, platformDisplayLabel, intersectingSlotNumber, slot20ftCentroidOffset, EquipBasicLengthEnum.BASIC20.getName(), false, null, null, mapXY1, mapXY2, longLat1, longLat2);
                        // Also add the 40ft slot, which can start at this slot or at the previous one
                        int column;
                        /*
                         * Subtracting 1 from slot if slot number is greater than 1
                         */
                        if (intersectingSlotNumber == 1) {
                            column = intersectingSlotNumber;
                        } else {
                            column = intersectingSlotNumber - 1;
                        }
                         /*
                         * Skipping slot if it is the last one of the platform
                         */
                        if (column != max20sPerPlatform) {
                            addSlotElement((LineString) inRailTrackCenterLine, railTrackStartingPoint, rcarId, railPlatformType, platformDisplayLabel, column, slot40ftCentroid, EquipBasicLengthEnum.BASIC40.getName(), false, null, null, mapXY1, mapXY2, longLat1, longLat2);
                        }
                    }
                    // Only the first matching slot of each platform produces slot elements.
                    break;
                } else {
                    //Default functionality - prepare for next slot.
                    slotStart = slotEnd;
                    slotEnd = slotStart + avgSlotSize;
                }
            }

        }

        return railBinsList;
    }

    /**
     * Maps slot numbers to points along X, with Y fixed at 0. The named slot sits at inSlotPoint,
     * preceding slots use keys 1.0 up to slotIndexNum minus 1, and succeeding keys stop below
     * max20sPerPlatform.
     */
    public static Map<Double, Point> calculatePlatformSlotsAndCentroids(@Nullable Serializable inRcvGkey, String inSlotName, Point inSlotPoint) {
        Map<Double, Point> platformSlots = new HashMap<>();
        RailcarVisit railcarVisit = null;
        Railcar railcar = null;
        double max20sPerPlatform = 0;
        double avgSlotSize = 610.0;
        if (inRcvGkey != null) {
            try {
                // A null key or any failure to load the visit, railcar or details leaves
                // max20sPerPlatform at 0, so no succeeding slots are added.
                railcarVisit = (RailcarVisit) HibernateApi.getInstance().get(RailcarVisit.class, inRcvGkey);
                railcar = railcarVisit.getRcarvRailcar();
                max20sPerPlatform = railcar.getRcarRailcarDetails().getRcdMax20sPerPlatform().longValue();
            } catch (Exception ignored) {
                LOGGER.warn(ignored);
            }
        }
        UserContext uc = ContextHelper.getThreadUserContext();
        char slotChar = ' ';
        int slotIndexNum = -1;
        // Under UPSP the slot number is the third character of the name, and under WAGON it is the
        // first. Otherwise the second character decides, where 'R' means slot 2 and anything else
        // slot 1. The name must be long enough for the character read, or charAt throws.
        if (RailConfig.RAIL_RCAR_SLOT_NAMING_CONVENTION.isSetTo("UPSP", uc)) {
            slotChar = inSlotName.charAt(2);
            slotIndexNum = Character.getNumericValue(slotChar);
        } else if (RailConfig.RAIL_RCAR_SLOT_NAMING_CONVENTION.isSetTo("WAGON", uc)) {
            slotChar = inSlotName.charAt(0);
            slotIndexNum = Character.getNumericValue(slotChar);
        } else {
            slotChar = inSlotName.charAt(1);
            switch (slotChar) {
                case 'R':
                    slotIndexNum = 2;
                    break;
                default:
                    slotIndexNum = 1;
                    break;
            }
        }
        // Character.getNumericValue returns -1 for a character with no numeric value and -2 for
        // one that is not a non-negative integer. Both yield an empty map.
        if (slotIndexNum == -1 || slotIndexNum == -2) {
            return platformSlots;
        }

        //Calculate Preceding Slots points
        double offset = 0.0;
        for (double i = 1.0; i < slotIndexNum; i++) {
            offset = inSlotPoint.getX() - (i * avgSlotSize);
            Point anchorPoint = new GeometryFactory().createPoint(new Coordinate(offset, 0));
            platformSlots.put(i, anchorPoint);
        }
        //Add inSlotPoint
        platformSlots.put((double) slotIndexNum, inSlotPoint);

        //Calculate Succeeding Slot Points
        for (double i = slotIndexNum + 1; i < max20sPerPlatform; i++) {
            offset = inSlotPoint.getX() + (i * avgSlotSize);
            Point anchorPoint = new GeometryFactory().createPoint(new Coordinate(offset, 0));
            platformSlots.put(i, anchorPoint);
        }
        return platformSlots;
    }
}
