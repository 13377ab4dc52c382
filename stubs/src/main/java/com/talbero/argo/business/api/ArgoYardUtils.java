// Stand-in for the platform's yard helper bean ("argoYardUtils"): reads a yard's bin model kept in the entity store.
package com.talbero.argo.business.api;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.util.JTSUtils;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.util.AffineTransformation;
import org.apache.log4j.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The rail layout of a yard, read from its bin model (AbstractBin entities): below the model, track plans; below a
 * track plan, bins of type RAIL_TRACK (rail tracks, with a LineString centerline in cm) and of type RAIL_TZ (rail
 * transfer zone blocks, the prestage blocks), whose child bins are the transfer zone slots (placed by their polygon or
 * centerline). A bin's type is its BinType's id. Obsolete bins are left out.
 * <p>
 * What the bins do not hold is set on this bean by the host's site data: the map reference points of a model, the
 * origins of a model, the meter mark offset of a track plan, the start offset of a rail track and the default track
 * of a model. An origin places a plane in the yard's: a point (x, y) of the origin's plane is, in the yard's plane, the
 * point rotated by the origin's rotation about (0, 0) and then moved by the origin's position.
 */
public class ArgoYardUtils implements IArgoYardUtils {

    @Override
    public AbstractBin findRailTrack(String inTrackName, Serializable inYardBinModelGkey) {
        AbstractBin model = findBin(inYardBinModelGkey);
        if (inTrackName == null || model == null) {
            return null;
        }
        for (AbstractBin bin : findActiveBins()) {
            if (isOfType(bin, RAIL_TRACK) && inTrackName.equals(bin.getAbnName()) && isBelow(bin, model)) {
                return bin;
            }
        }
        return null;
    }

    /**
     * @return the names of the active rail tracks of the bin model, by name
     */
    public List<String> getRailTrackNames(Serializable inYardBinModelGkey) {
        AbstractBin model = findBin(inYardBinModelGkey);
        List<String> names = new ArrayList<>();
        for (AbstractBin bin : findActiveBins()) {
            if (model != null && isOfType(bin, RAIL_TRACK) && isBelow(bin, model)) {
                names.add(bin.getAbnName());
            }
        }
        java.util.Collections.sort(names);
        return names;
    }

    /**
     * @return the names of the transfer zone blocks of the track plan, by name
     */
    @Override
    public List<String> getRailPrestageBlocks(Serializable inTrackPlanGkey) {
        List<String> names = new ArrayList<>();
        for (AbstractBin block : findChildren(findBin(inTrackPlanGkey), RAIL_TZ)) {
            names.add(block.getAbnName());
        }
        return names;
    }

    /**
     * @return the keys of the slots of the transfer zone blocks of the track plan, block by block, each by name
     */
    @Override
    public List<Serializable> getAllRailPrestageSlots(Serializable inTrackPlanGkey) {
        List<Serializable> slots = new ArrayList<>();
        for (AbstractBin block : findChildren(findBin(inTrackPlanGkey), RAIL_TZ)) {
            slots.addAll(getStackBlockSlots(block.getAbnGkey()));
        }
        return slots;
    }

    /**
     * @return the keys of the child bins of the block, by name
     */
    @Override
    public List<Serializable> getStackBlockSlots(Serializable inBlockGkey) {
        List<Serializable> slots = new ArrayList<>();
        for (AbstractBin slot : findChildren(findBin(inBlockGkey), null)) {
            slots.add(slot.getAbnGkey());
        }
        return slots;
    }

    /**
     * @return the name of the slot whose centre is nearest the point; "" where no slot of the keys has a place
     */
    @Override
    public String findNearestYardStack(Serializable[] inStackGkeys, Point inPoint) {
        String nearest = "";
        double nearestDistance = Double.MAX_VALUE;
        for (Serializable gkey : inStackGkeys) {
            AbstractBin stack = findBin(gkey);
            Point centre = stack == null ? null : centreOf(stack);
            if (centre != null && inPoint != null && centre.distance(inPoint) < nearestDistance) {
                nearestDistance = centre.distance(inPoint);
                nearest = stack.getAbnName();
            }
        }
        return nearest;
    }

    /**
     * @return the distance along the track to the point of it nearest the given point; 0 where the thread's yard has no
     * such track with a centerline or no point is given
     */
    @Override
    public double getDistanceAlongRailTrack(String inTrackName, Point inPoint) {
        Yard yard = ContextHelper.getThreadYard();
        AbstractBin model = yard == null ? null : yard.getYrdBinModel();
        LineString centerline = centerlineOf(model == null ? null : findRailTrack(inTrackName, model.getAbnGkey()));
        if (centerline == null || inPoint == null || inPoint.isEmpty()) {
            LOGGER.error("no rail track " + inTrackName + " with a centerline in the thread's yard, or no point");
            return 0.0;
        }
        return JTSUtils.getDistanceAlongLineString(centerline, inPoint);
    }

    /**
     * @return the point of the track's centerline nearest the centre of the transfer zone slot (a child bin of a
     * transfer zone block of the model); null where the track or slot is not found or has no place
     */
    @Override
    public Point getProjectedPointOnRailTrackForRailTzSlot(String inTrackName, String inTzSlotName,
                                                           Serializable inYardBinModelGkey) {
        LineString centerline = centerlineOf(findRailTrack(inTrackName, inYardBinModelGkey));
        AbstractBin model = findBin(inYardBinModelGkey);
        if (centerline == null || model == null || inTzSlotName == null) {
            return null;
        }
        for (AbstractBin slot : findActiveBins()) {
            if (inTzSlotName.equals(slot.getAbnName()) && isOfType(slot.getAbnParentBin(), RAIL_TZ)
                    && isBelow(slot, model)) {
                Point centre = centreOf(slot);
                if (centre == null) {
                    return null;
                }
                return JTSUtils.getProjectionPoint(centerline, centre);
            }
        }
        return null;
    }

    @Override
    public Double getTrackPlanMeterMarkOffset(Serializable inTrackPlanGkey) {
        return inTrackPlanGkey == null ? null : _trackPlanMeterMarkOffsets.get(toKey(inTrackPlanGkey));
    }

    /**
     * @return the start offset set for the track; 0 where none was set
     */
    @Override
    public double getRailTrackStartOffset(Serializable inRailTrackGkey) {
        Double offset = inRailTrackGkey == null ? null : _railTrackStartOffsets.get(toKey(inRailTrackGkey));
        return offset == null ? 0.0 : offset;
    }

    @Override
    public String getDefaultTrackName(Serializable inYardBinModelGkey) {
        return inYardBinModelGkey == null ? null : _defaultTrackNames.get(toKey(inYardBinModelGkey));
    }

    @Override
    public Map<String, Point> getMapReferencePointsXYAndLongLatPoints(Serializable inYardBinModelGkey) {
        Map<String, Point> points = inYardBinModelGkey == null ? null : _mapReferencePoints.get(toKey(inYardBinModelGkey));
        return points == null ? new HashMap<>() : new HashMap<>(points);
    }

    @Override
    public Map<String, AffineTransformation> getXYShiftAffineTransformation(Serializable inYardBinModelGkey,
                                                                           String inOriginId) {
        double[] origin = inYardBinModelGkey == null || inOriginId == null ? null
                : _origins.get(toKey(inYardBinModelGkey) + ORIGIN_KEY_SEPARATOR + inOriginId);
        if (origin == null) {
            return null;
        }
        double theta = Math.toRadians(origin[2]);
        Map<String, AffineTransformation> transformations = new HashMap<>();
        transformations.put(ROTATION_AFF_TRANS, AffineTransformation.rotationInstance(theta));
        transformations.put(ROTATION_AFF_TRANS_INVERSE, AffineTransformation.rotationInstance(-theta));
        transformations.put(TRANSLATION_AFF_TRANS, AffineTransformation.translationInstance(origin[0], origin[1]));
        transformations.put(TRANSLATION_AFF_TRANS_INVERSE,
                AffineTransformation.translationInstance(-origin[0], -origin[1]));
        return transformations;
    }

    @Override
    public Point getXYPointFromGeoPoint(Double inLatitude, Double inLongitude) {
        Yard yard = ContextHelper.getThreadYard();
        AbstractBin model = yard == null ? null : yard.getYrdBinModel();
        Map<String, Point> points = model == null ? null : _mapReferencePoints.get(toKey(model.getAbnGkey()));
        if (points == null || inLatitude == null || inLongitude == null) {
            return null;
        }
        Point longLat = points.get(REF_POINT1_MAP_XY).getFactory().createPoint(
                new Coordinate(inLongitude, inLatitude));
        return JTSUtils.convertLatLongToXYInCm(longLat, points.get(REF_POINT1_MAP_XY), points.get(REF_POINT2_MAP_XY),
                points.get(REF_POINT1_LONG_LAT), points.get(REF_POINT2_LONG_LAT));
    }

    /**
     * Site data: the two map reference points of the bin model, each a point of the yard's plane (cm) and the same
     * point as (longitude, latitude).
     */
    public void setMapReferencePoints(Serializable inYardBinModelGkey, Point inMapXY1, Point inLongLat1,
                                      Point inMapXY2, Point inLongLat2) {
        Map<String, Point> points = new HashMap<>();
        points.put(REF_POINT1_MAP_XY, inMapXY1);
        points.put(REF_POINT1_LONG_LAT, inLongLat1);
        points.put(REF_POINT2_MAP_XY, inMapXY2);
        points.put(REF_POINT2_LONG_LAT, inLongLat2);
        _mapReferencePoints.put(toKey(inYardBinModelGkey), points);
    }

    /**
     * Site data: an origin of the bin model, at (x, y) of the yard's plane and rotated by the degrees given.
     */
    public void setOrigin(Serializable inYardBinModelGkey, String inOriginId, double inX, double inY,
                          double inRotationDegrees) {
        _origins.put(toKey(inYardBinModelGkey) + ORIGIN_KEY_SEPARATOR + inOriginId,
                new double[]{inX, inY, inRotationDegrees});
    }

    /**
     * Site data: the meter mark (m) at which the track plan starts (null: none).
     */
    public void setTrackPlanMeterMarkOffset(Serializable inTrackPlanGkey, Double inMeterMarkOffset) {
        if (inMeterMarkOffset == null) {
            _trackPlanMeterMarkOffsets.remove(toKey(inTrackPlanGkey));
        } else {
            _trackPlanMeterMarkOffsets.put(toKey(inTrackPlanGkey), inMeterMarkOffset);
        }
    }

    /**
     * Site data: the offset (m) of the start of the rail track within its track plan.
     */
    public void setRailTrackStartOffset(Serializable inRailTrackGkey, double inStartOffset) {
        _railTrackStartOffsets.put(toKey(inRailTrackGkey), inStartOffset);
    }

    /**
     * Site data: the rail track that railcars of the bin model are put on where none is given (null: none).
     */
    public void setDefaultTrackName(Serializable inYardBinModelGkey, String inTrackName) {
        if (inTrackName == null) {
            _defaultTrackNames.remove(toKey(inYardBinModelGkey));
        } else {
            _defaultTrackNames.put(toKey(inYardBinModelGkey), inTrackName);
        }
    }

    private static AbstractBin findBin(Serializable inGkey) {
        Object bin = inGkey == null ? null : HibernateApi.getInstance().get(AbstractBin.class, inGkey);
        return bin instanceof AbstractBin ? (AbstractBin) bin : null;
    }

    /**
     * @return the active child bins of the bin, of the type where one is given, by name
     */
    private static List<AbstractBin> findChildren(AbstractBin inParent, String inBinTypeId) {
        List<AbstractBin> children = new ArrayList<>();
        if (inParent == null) {
            return children;
        }
        for (AbstractBin bin : findActiveBins()) {
            if (bin.getAbnParentBin() == inParent && (inBinTypeId == null || isOfType(bin, inBinTypeId))) {
                children.add(bin);
            }
        }
        children.sort(Comparator.comparing(AbstractBin::getAbnName, Comparator.nullsLast(Comparator.naturalOrder())));
        return children;
    }

    /**
     * @return the bins of the entity store that are not obsolete
     */
    public static List<AbstractBin> findActiveBins() {
        List<AbstractBin> active = new ArrayList<>();
        for (Object found : HibernateApi.getInstance().findEntitiesByDomainQuery(
                QueryUtils.createDomainQuery("AbstractBin"))) {
            AbstractBin bin = (AbstractBin) found;
            if (!LifeCycleStateEnum.OBSOLETE.equals(bin.getAbnLifeCycleState())) {
                active.add(bin);
            }
        }
        return active;
    }

    public static boolean isOfType(AbstractBin inBin, String inBinTypeId) {
        return inBin != null && inBin.getAbnBinType() != null && inBinTypeId.equals(inBin.getAbnBinType().getBtpId());
    }

    /**
     * @return whether the ancestor is among the bin's parents
     */
    public static boolean isBelow(AbstractBin inBin, AbstractBin inAncestor) {
        for (AbstractBin bin = inBin.getAbnParentBin(); bin != null; bin = bin.getAbnParentBin()) {
            if (bin == inAncestor) {
                return true;
            }
        }
        return false;
    }

    private static LineString centerlineOf(AbstractBin inBin) {
        Geometry centerline = inBin == null ? null : inBin.getAbnCenterline();
        return centerline instanceof LineString ? (LineString) centerline : null;
    }

    /**
     * @return the centre of the bin's polygon, else of its centerline; null where it has neither
     */
    public static Point centreOf(AbstractBin inBin) {
        Geometry geometry = inBin.getAbnPolygon() != null ? inBin.getAbnPolygon() : inBin.getAbnCenterline();
        return geometry == null || geometry.isEmpty() ? null : geometry.getCentroid();
    }

    private static Long toKey(Serializable inGkey) {
        return inGkey instanceof Number ? ((Number) inGkey).longValue() : Long.valueOf(String.valueOf(inGkey));
    }

    private final Map<Long, Map<String, Point>> _mapReferencePoints = new ConcurrentHashMap<>();
    private final Map<String, double[]> _origins = new ConcurrentHashMap<>();
    private final Map<Long, Double> _trackPlanMeterMarkOffsets = new ConcurrentHashMap<>();
    private final Map<Long, Double> _railTrackStartOffsets = new ConcurrentHashMap<>();
    private final Map<Long, String> _defaultTrackNames = new ConcurrentHashMap<>();

    /** The bin type id of a rail track. */
    public static final String RAIL_TRACK = "RAIL_TRACK";
    /** The bin type id of a rail transfer zone (prestage) block. */
    public static final String RAIL_TZ = "RAIL_TZ";
    private static final String REF_POINT1_MAP_XY = "refPoint1MapXYPoint";
    private static final String REF_POINT1_LONG_LAT = "refPoint1LongLatPoint";
    private static final String REF_POINT2_MAP_XY = "refPoint2MapXYPoint";
    private static final String REF_POINT2_LONG_LAT = "refPoint2LongLatPoint";
    private static final String ROTATION_AFF_TRANS = "rotationAffTrans";
    private static final String ROTATION_AFF_TRANS_INVERSE = "rotationAffTransInverse";
    private static final String TRANSLATION_AFF_TRANS = "translationAffTrans";
    private static final String TRANSLATION_AFF_TRANS_INVERSE = "translationAffTransInverse";
    private static final String ORIGIN_KEY_SEPARATOR = "/";
    private static final Logger LOGGER = Logger.getLogger(ArgoYardUtils.class);
}
