package com.talbero.rail.portal;

import com.talbero.argo.rest.beans.Railcars;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrackPriority;
import com.talbero.spatial.util.GeoPoint;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IRailBizFacade {

    /**
     * RailModelHelper fetches the facade with PortalApplicationContext.getBean(BEAN_ID) and casts
     * the result. The bean under this name must therefore implement this interface.
     */
    String BEAN_ID = "railBizFacade";

    /**
     * Takes a railcar visit gkey and a railcar type gkey, and returns an array of Serializable
     * keys.
     */
    Serializable[] cloneRailcarTypePlatformsToRailcar(UserContext inUserContext, MessageCollector mc, Serializable inRailcarVisitGkey,
                                                      Serializable inRailcarTypeGkey);

    RailcarVisit findRailCarVisitByGKey(UserContext inUserContext, Serializable inRailcarVisitGkey);

    /**
     * Prioritizes the work of the user's yard (RailGuiMetafield.RTRACKPRTY_*): by track, one priority a track of the
     * track array in the track plan; by train visit, one a visit of the train visit array. High priority, or not with a
     * target completion time. A priority of another configuration already there is reported on inMc and nothing is made.
     */
    List<TrackPriority> createRailPriorities(UserContext inUserContext, MessageCollector inMc, FieldChanges inChanges);

    /**
     * inParameters and outParameters are raw Maps with no declared key or value types. The keys in
     * use are fixed only by the implementation.
     */
    void updateRailCarUnitsPosition(UserContext inUserContext, MessageCollector mc, Serializable inRailcarVisitGkey,
                                    Map inParameters, Map outParameters, Long originalPlatform,
                                    Map<String, FieldChanges> inOutFCs);

    void updateRailCarAtttributes(UserContext inUserContext, MessageCollector mc, Serializable inRailcarVisitGkey, Map inParameters);

    void processLocateByTpOrMeterMark(UserContext inUserContext, MessageCollector mc, Serializable inRailcarVisitGkey,
                                      Map inParameters);

    Map obtainUnitsOnRailCar(UserContext inUserContext, MessageCollector mc, Serializable inRailcarVisitGkey);

    /**
     * Unlike most methods here, this one takes a unit id and a railcar id rather than gkeys. It
     * also returns its own MessageCollector instead of taking one.
     */
    MessageCollector dischargeUnitFromRail(UserContext userContext, String unitId, String railcar_id);

    List<UnitFacilityVisit> findUfvsOnTrain(UserContext inUserContext, Serializable trainVisitGkey);
    List<UnitFacilityVisit> findUfvsOnRailCarVisit(UserContext inUserContext, Serializable railcarVisitGkey);

    ValueObject getOrderDetails(UserContext inUserContext, Serializable orderGkey);

    ValueObject getOrderItemDetails(UserContext inUserContext, Serializable orderItemGkey);

    /**
     * The equipment type and train visit are given as Long keys, while the visits are a list of
     * Serializable gkeys. It returns a query to run, not its results.
     */
    public DomainQuery getEqOrderItemsDqByEqType(UserContext uc, Long eqTypePk, Long trainVisitPk, List<Serializable> ufvGkeys);

    public DomainQuery getOrderItemDq(UserContext inUserContext, ValueHolder inFilter, Serializable orderGkey);

    Junction getUnitsOnBoardTvQueryJunction(UserContext inUserContext, Serializable trainVisitGkey);

    /**
     * Two overloads exist; the second adds doSpotting. As a boxed Boolean, doSpotting can also be
     * passed as null.
     */
    RailcarVisit createRailcarVisit(UserContext inUserContext, MessageCollector inMc, String inRailcarId, String inTrackId,
                                    Serializable inTrainVisitGkey, String inRailcarType);
    RailcarVisit createRailcarVisit(UserContext inUserContext, MessageCollector inMc, String inRailcarId, String inTrackId,
                                    Serializable inTrainVisitGkey, String inRailcarType, Boolean doSpotting);

    Point getRailcarCentroid(UserContext inUserContext, MessageCollector inMc, Serializable inRailcarGKey);

    Map<Long, Point> getRailcarPlatformsCentroids(UserContext inUserContext, MessageCollector inMc, Serializable inRailcarGKey);

    List<String> getRailPrestageBlocks(UserContext userContext, MessageCollector mc, Serializable inRailcarVisitGkey);

    /**
     * This method and the two after it work on arrays of railcar visit gkeys, so one call covers
     * several visits.
     */
    void updateSpottingStatus(UserContext inUserContext, MessageCollector mc, Serializable[] inRailcarVisitGkeys);

    /**
     * This method resets railcar position.
     *
     * @param inUserContext
     * @param mc
     * @param inRailcarVisitGkeys
     */
    void resetRailcarPosition(UserContext inUserContext, MessageCollector mc, Serializable[] inRailcarVisitGkeys);

    /**
     * Extract ids of all segments of railcars
     * @param inUserContext
     * @param inRailcarVisitGkeys
     * @return
     */
    List<String> extractSegmentIds(UserContext inUserContext, MessageCollector mc, Serializable[] inRailcarVisitGkeys);

    void locateByTransferPoint(@NotNull UserContext userContext, @NotNull MessageCollector mc, @NotNull Serializable inRailcarVisitGkey, String inTpId, Integer inCardinality, String inSegmentId) throws BizViolation;

    /**
     * Check if Track Validation is enabled in Argo Preferences
     * @return
     */
    Boolean doTrackValidation(UserContext inUserContext);

    /**
     * Check if ECS Railcar Visit Spotting Validation is enabled in Argo Preferences
     * @return
     */
    Boolean doECSRailcarVisitSpotting(UserContext inUserContext);

    /**
     * inAtLow is a boxed Boolean, so null is a possible argument.
     */
    void updateDisconnectedAtLow(UserContext inUserContext, MessageCollector inMc, Serializable inRailcarVisitGKey, Boolean inAtLow);

    /**
     * This method locates the Railcar Visit at the Meter mark received from edi
     *
     * @param inUserContext
     * @param inMc
     * @param inRailcarVisitGKey
     * @param inTrackId
     * @param inMeterMark
     * @param inCardinality
     * @throws BizViolation
     */
    void locateByMeterMark(UserContext inUserContext, MessageCollector inMc, Serializable inRailcarVisitGKey, String inTrackId, Integer inMeterMark, Integer inCardinality) throws BizViolation;


    /**
     * This method locates the Railcar Visit by GPS
     *
     * @param inUserContext
     * @param inMc
     * @param inRailcarVisitId
     * @param inTrackId
     * @param inCardinality
     * @param inSegmentOrdinal
     * @param inLat
     * @param inLon
     * @throws BizViolation
     */
    void locateByGps(UserContext inUserContext, MessageCollector inMc, String inRailcarVisitId, String inTrackId, Integer inCardinality, Integer inSegmentOrdinal, Double inLat, Double inLon) throws BizViolation;

    /**
     * This method spots the railcar visit to the position computed by ECS
     *
     * @param inUserContext
     * @param inMc
     * @param inRailcarVisitId
     * @param inTrackId
     * @param inSegmentId
     * @param inAnchorPt
     * @param inHeading
     * @param inSpeed
     * @param inDistance
     * @param inEcsId
     * @param inForce
     */
    void spotByECS(UserContext inUserContext, MessageCollector inMc, String inRailcarVisitId, String inTrackId, String inSegmentId, Double inAnchorPt, Double inHeading, Double inSpeed, Double inDistance, String inEcsId, Boolean inForce);

    /**
     * Spotter Exposure EBS: If a session TagLexicalMap with the API parameters is available for the given user and the SpotterTokenHandler EC has been defined, the system will first  validate 
     * if the user posting the message is authorized. 
     * If yes, it will check if the "eligible" flag is on. If yes, it will continue to update position. (anchorPoint, heading, ECSID etc)
     * Any failure in validation is to result in a warning message logged and the call to ignored.
     * 
     *  
     * @param inUserContext
     * @param inMc
     * @param inRailcarVisitId
     * @param inTrackId
     * @param inCardinality
     * @param inSegmentId
     * @param inAnchorPt
     * @param inHeading
     * @param inSpeed
     * @param inEcsId 
     */
	void spotRailcar(UserContext inUserContext, MessageCollector inMc, @NotNull String inRailcarVisitId, @NotNull String inTrackId, Integer inCardinality, Integer inSegmentId, Double inAnchorPt, Double inHeading, Double inSpeed, String inEcsId) throws BizViolation;
	
	/**
	 * Takes no railcar, train or gkey, only the user context and the collector.
	 */
	void calculateOptimalTZSlots(UserContext inUserContext, MessageCollector inMc);

    Boolean isRailcarVisitSpottable(UserContext userContext, MessageCollector messageCollector, Serializable inRailcarVisitGKey);

    /**
     * RailBroker updates railcar's track details as per information received from Edi.
     *
     * @param inUserContext
     * @param inMc
     * @param inRailcarVisitGKeys
     * @param inTrackId
     */
    void railcarVisitAssignTrack(UserContext inUserContext, MessageCollector inMc, Serializable[] inRailcarVisitGKeys, String inTrackId);

    /**
     * The railcar id may be null. The result maps String keys to GeoPoint values.
     */
    Map<String, GeoPoint> getRailcarPlatformSlotsAndCentroids(UserContext inUserContext, MessageCollector inMc, @Nullable String inRailcarId);
    Railcars getRailcarPlatformSlotsGeometry(UserContext inUserContext, MessageCollector inMc, @Nullable String inRailcarId, @Nullable String inPlatformName, String inRailTrackId, @Nullable String inTrainVisitId);

    /**
     * Calls the validation method in Rail spotter util to check if the slots for container to spot on rail is last available one. If yes, throws warning.
     * @param inUserContext
     * @param unitGkey
     * @param inProperties
     * @return
     */
    MessageCollector validateContainerOnLastSlotOfTier(UserContext inUserContext, Serializable unitGkey, Map inProperties);

    /**
     * Moves a railcar visit to a slot of a track, shifting the cars behind it when asked; faults go to the response.
     */
    void railcarVisitUpdatePosition(UserContext inUserContext, BizResponse inOutResponse, Serializable inRailcarVisitGkey,
                                    String inTrack, String inTrackSlot, Boolean inReSequenceOtherCars);

    /**
     * @return a value holder for each rail track of the yard's track plan: gkey, name, centerline and track plan
     */
    List<ValueHolder> getActiveTrackPlanRailTracks(UserContext inUserContext, MessageCollector inMc);

    /**
     * @return the meter marks of a track of this length in meters, one each meter from 0
     */
    List<Integer> getMeterMarksforTrack(UserContext inUserContext, MessageCollector inMc, Long inTrackLength);

    /**
     * @return the gkeys of the railcar visits of a train visit in the order of their track positions
     */
    List<Long> getRailcarsSortedByPosSlot(UserContext inUserContext, MessageCollector inMc, Serializable inTrainVisitGkey);

    /**
     * @return the distance in cm along its track of the platform that a railcar's slot lies on, -1 where unknown
     */
    int getRailcarPlatformTrackOffset(UserContext inUserContext, MessageCollector inMc, String inRailcarId, String inRailcarSlot);
}
