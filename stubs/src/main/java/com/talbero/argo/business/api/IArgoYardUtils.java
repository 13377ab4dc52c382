// Stand-in for the platform's yard helper contract (bean "argoYardUtils"): rail tracks and transfer zones of a yard model.
package com.talbero.argo.business.api;

import com.talbero.spatial.business.model.AbstractBin;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.util.AffineTransformation;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Reads the layout of a yard's bin model: track plans, their rail tracks (centerlines in cm) and rail transfer zone
 * (prestage) blocks with their slots; the map reference points that tie the yard's plane to latitude and longitude; and
 * the origins that yard coordinates may be given relative to.
 */
public interface IArgoYardUtils {

    /**
     * @return the active rail track of the name in the bin model of the key; null where there is none
     */
    AbstractBin findRailTrack(String inTrackName, Serializable inYardBinModelGkey);

    /**
     * @return the names of the rail transfer zone blocks of the track plan of the key
     */
    List<String> getRailPrestageBlocks(Serializable inTrackPlanGkey);

    /**
     * @return the keys of the slots of the rail transfer zone blocks of the track plan of the key
     */
    List<Serializable> getAllRailPrestageSlots(Serializable inTrackPlanGkey);

    /**
     * @return the keys of the slots of the block of the key
     */
    List<Serializable> getStackBlockSlots(Serializable inBlockGkey);

    /**
     * @return the name of the slot, among those of the keys, nearest the point
     */
    String findNearestYardStack(Serializable[] inStackGkeys, Point inPoint);

    /**
     * @return the distance (cm) along the named rail track of the thread's yard from its start to the point of the track
     * nearest the point
     */
    double getDistanceAlongRailTrack(String inTrackName, Point inPoint);

    /**
     * @return the point of the named rail track nearest the centre of the transfer zone slot of the name
     */
    Point getProjectedPointOnRailTrackForRailTzSlot(String inTrackName, String inTzSlotName,
                                                    Serializable inYardBinModelGkey);

    /**
     * @return the meter mark (m) at which the track plan of the key starts; null where it has none
     */
    Double getTrackPlanMeterMarkOffset(Serializable inTrackPlanGkey);

    /**
     * @return the offset (m) of the start of the rail track of the key within its track plan
     */
    double getRailTrackStartOffset(Serializable inRailTrackGkey);

    /**
     * @return the name of the rail track that railcars are put on where none is given; null where none
     */
    String getDefaultTrackName(Serializable inYardBinModelGkey);

    /**
     * @return the two map reference points of the bin model, by the names refPoint1MapXYPoint, refPoint1LongLatPoint,
     * refPoint2MapXYPoint, refPoint2LongLatPoint; empty where the model has none
     */
    Map<String, Point> getMapReferencePointsXYAndLongLatPoints(Serializable inYardBinModelGkey);

    /**
     * @return the transformations between the plane of the origin of the id and the yard's plane, by the names
     * rotationAffTrans, rotationAffTransInverse, translationAffTrans, translationAffTransInverse; null where the bin
     * model has no such origin
     */
    Map<String, AffineTransformation> getXYShiftAffineTransformation(Serializable inYardBinModelGkey, String inOriginId);

    /**
     * @return the point (cm) of the thread's yard at the latitude and longitude; null where the yard has no map
     * reference points
     */
    Point getXYPointFromGeoPoint(Double inLatitude, Double inLongitude);
}
