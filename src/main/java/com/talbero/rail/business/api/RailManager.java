/*
 * Declares the rail service contract: finding or creating train visit details, railcars and
 * railcar visits; loading units onto railcars and discharging them; arriving, departing, recalling
 * and advancing trains; and placing railcars on tracks by transfer point, meter mark, GPS or ECS
 * data. The find-or-create methods return TrainVisitDetails and RailcarVisit entities, which
 * several other methods take as input, while many others take only a Serializable gkey. Failures
 * come back as BizViolation on the methods that declare it. Others, such as the boolean checks,
 * declare none, and some take a MessageCollector or UserContext from the caller.
 */
package com.talbero.rail.business.api;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.business.atoms.SpottingStatusEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.Railcar;
import com.talbero.rail.business.entity.RailcarType;
import com.talbero.rail.business.entity.RailAutoStowTransactionHolder;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.Railroad;
import com.talbero.rail.business.entity.TrainVisitDetails;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.util.GeoPoint;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.sql.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RailManager {
  /**
   * Fixed string "railManager", named as the bean id of this service, for callers that look the
   * service up by name.
   */
  public static final String BEAN_ID = "railManager";

  /**
   * Takes the train's facility, id, railroad, service, itinerary and direction; the returned
   * details are the kind of trainVisitDetailsIb or trainVisitDetailsOb argument that the
   * railcar-visit, load, discharge, arrival and departure methods below take.
   */
  public TrainVisitDetails findOrCreateTrainVisitDetails(Facility facility, String trainId, Railroad railroad,
                                                         CarrierService carrierService, CarrierItinerary itinerary,
                                                         TrainDirectionEnum trainDirection);

  public Railcar findOrCreateRailcar(String railcarId, RailcarType railcarType, Railroad railroad);

  /**
   * Two-argument form; the overload further down adds a Boolean preserveCarrier flag.
   */
  public RailcarVisit findActiveRailcarVisit(Facility facility, String railcarId);

  /**
   * Takes inbound and outbound TrainVisitDetails side by side, plus load and discharge routing
   * points; the exchange facility and exchange railcar visit come in as Long gkeys rather than
   * entities.
   */
  public RailcarVisit findOrCreateActiveRailcarVisit(TrainVisitDetails trainVisitDetailsIb, TrainVisitDetails trainVisitDetailsOb,
                                                     Railcar railcar, RoutingPoint loadRoutingPoint,
                                                     RoutingPoint dischRoutingPoint, Long exchangeFacilityGkey, Long exchangeRailcarVisitGkey);

  /**
   * Takes the outbound train's details and names the unit, destination and bundle by string id,
   * with the bundle sequence as a Long; the result is the unit's UnitFacilityVisit.
   */
  public UnitFacilityVisit loadUnitToRailcar(TrainVisitDetails trainVisitDetailsOb, String unitId, String destinationId,
                                             String bundleId, Long bunldeSequence, String customsBondNum) throws BizViolation;

  /**
   * Three-argument form, without the destinationRequired flag that the next overload takes.
   */
  public UnitFacilityVisit dischargeUnitFromRailcar(String railcarId, TrainVisitDetails trainVisitDetailsIb, String destinationId) throws BizViolation;

  public UnitFacilityVisit dischargeUnitFromRailcar(String railcarId, TrainVisitDetails trainVisitDetailsIb, String destinationId, boolean destinationRequired) throws BizViolation;

  /**
   * The arrival and departure times are java.sql.Date, so a caller holding a plain java.util.Date
   * must convert it first; both methods take the inbound train details.
   */
  public void arriveTrainToFacility(TrainVisitDetails trainVisitDetailsIb, Date ata) throws BizViolation;

  public void departTrainFromFacility(TrainVisitDetails trainVisitDetailsIb, Date atd) throws BizViolation;

  /**
   * Both assignment methods take the edited fields as FieldChanges; the inbound one returns a
   * Serializable, the outbound one a Long.
   */
  public Serializable assignToIBTrain(FieldChanges fieldChanges) throws BizViolation;

  public Long assignToOBTrain(FieldChanges fieldChanges) throws BizViolation;

  /**
   * Removal names the train by gkey and the railcars by an array of gkeys; recallTrain below takes
   * only the railcar gkeys.
   */
  public void removeRailcarsFromTrain(Long trainGkey, Serializable[] railcarGkeys) throws BizViolation;

  public void recallTrain(Serializable[] railcarGkeys) throws BizViolation;

  public void correctIbTrainForUnit(TrainVisitDetails trainVisitDetailsIb, Unit unit, LocPosition destinationLocPosition) throws BizViolation;

  /**
   * unitFcList carries FieldChanges keyed by String, beside two maps of per-unit String-to-String
   * maps keyed by Long.
   */
  public void updateRailCarUnitsPosition(Serializable cvdGkey, Map<Long, Map<String, String>> unitPositionInfo, Map<Long, Map<String, String>> unitsOnPreviousTrains, Long tzTrackGkey, Map<String, FieldChanges> unitFcList) throws BizViolation;

  public void updateRailCarAtttributes(Serializable railcarVisitGkey, Map<String, Object> attributeValueMap) throws BizViolation;

  public boolean validateRailTrackPosition(UserContext userContext);

  public boolean doECSRailcarVisitSpotting(UserContext userContext);

  /**
   * Its result has the same Long-keyed shape that updateRailCarUnitsPosition takes for
   * unitPositionInfo.
   */
  public Map<Long, Map<String, String>> obtainUnitsOnRailCar(Serializable railcarVisitGkey) throws BizViolation;

  public boolean isRailConfigured(UserContext userContext);

  /**
   * Takes the train as a CarrierVisit, while getUnitsOnBoardTvQueryJunction below takes only its
   * gkey and returns a query Junction.
   */
  public void validateTvIfUnitsOnBoard(CarrierVisit trainVisit);

  public Junction getUnitsOnBoardTvQueryJunction(Serializable trainVisitGkey);

  /**
   * Overload without the trailing Boolean flag that the next form takes; both take a transfer
   * point, a track gkey and a slot id.
   */
  public RailcarVisit createRailcarVisit(String railcarId, String transferPoint, Serializable trackGkey, String tzSlotId) throws BizViolation;

  public RailcarVisit createRailcarVisit(String railcarId, String transferPoint, Serializable trackGkey, String tzSlotId, Boolean logCreateInTd3KieGmosDb) throws BizViolation;

  public RailcarVisit findActiveRailcarVisit(Facility facility, String railcarId, Boolean preserveCarrier);

  /**
   * Centroid queries return JTS Point values: one for the whole railcar visit, or a map from Long
   * key to Point for its platforms.
   */
  public Point getRailcarCentroid(Serializable railcarVisitGkey);

  public Map<Long, Point> getRailcarPlatformsCentroids(Serializable railcarVisitGkey);

  public List<String> getRailPrestageBlocks(Serializable trainVisitGkey);

  public void updateSpottingStatus(Serializable[] railcarVisitGkeys);

  public void resetRailcarPosition(Serializable[] railcarVisitGkeys);

  /**
   * The locate methods differ in how the track is given: by track id alongside a railcar visit
   * gkey, by track gkey with a meter mark, or by track id with meter mark, latitude and longitude
   * in the GPS and ECS forms; each takes an Integer offset.
   */
  public void locateByTransferPoint(Serializable railcarVisitGkey, String railcarId, Integer offset, String trackId) throws BizViolation;

  public void locateByMeterMark(Serializable trackGkey, String railcarId, Integer offset, Integer meterMark) throws BizViolation;

  public void locateByGps(String trackId, String railcarId, Integer offset, Integer meterMark, Double latitude, Double longitude) throws BizViolation;

  public void locateByECS(String trackId, String railcarId, Integer offset, Integer meterMark, Double latitude, Double longitude) throws BizViolation;

  /**
   * Unlike the locate methods, offset and meter mark here are Double, and x and y stand where
   * latitude and longitude stand there.
   */
  public void spotByECS(String trackId, String platNum, String railcarId, Double offset, Double meterMark, Double x, Double y, String platform, Boolean usePlatformPosition) throws BizViolation;

  public void spotRailcar(@NotNull String railcarId, @NotNull String trackId, Integer offset,
                          Integer meterMark, Double latitude, Double longitude, Double height, String platformId) throws BizViolation;

  public void locateRailcarBySpottingType(Serializable platformGkey, String tzTrackId, Integer offset, Integer meterMark, String units, Integer casks, Integer currentAssetNumInTrain, SpottingStatusEnum spottingStatusEnum) throws BizViolation;

  public boolean isRailcarWithInTrackRange(Serializable trackGkey, String tzTrackId, Integer offset, Double totalSpace, Serializable railcarVisitGkey, Point antPt, Integer meterMark, String closeTo);

  public Point getProjectedPointOnRailTrackForMeterMarkInCm(@NotNull Serializable platformGkey, @NotNull Integer casks, @NotNull String rtnTrackIdPlat, @NotNull Integer offset, @NotNull Serializable trackGkey);

  public void updateDisconnectAtLow(Serializable railcarVisitGkey, Boolean disconnectAtLowEnd);

  public LocPosition deriveRailcarPosition(Serializable railcarVisitGkey, String closeTo, String tzTrackId, Integer offset, String units, Integer casks, Integer currentAssetNumInTrain);

  public CarrierVisit getNextFacilityVisitAfterDepart(TrainVisitDetails trainDetails, Facility currentFacility, MessageCollector msgs);

  public Boolean rerouteRailcarsOnTrain(TrainVisitDetails trainVisitDetails, Facility rampFacility);

  /**
   * Two overloads: this one by track gkey, the next by railcar visit gkey plus a sequence; both
   * return a String.
   */
  public String findNearestTzSlotsForRailcarPlatforms(@NotNull Serializable trackGkey);

  public String findNearestTzSlotsForRailcarPlatforms(@NotNull Serializable railcarVisitGkey, Serializable sequence);

  public void updateRcarvPlatTransferPoints(Serializable rcarVisitGkey, String transferPoints);

  /**
   * Stores a track x coordinate given as a Long, whereas calculateRcarvRailTrackXCoord below
   * returns a primitive long.
   */
  public void updateRcarvRailTrackXCoord(Serializable rcarVisitGkey, Long trackXCoord);

  public long calculateRcarvRailTrackXCoord(@NotNull Serializable rcarVisitGkey);

  public void assignTrackPosForRailcar(@NotNull RailcarVisit rcarv) throws BizViolation;

  public void processLocateByTpOrMeterMark(Serializable gkeys, Map<String, Object> criteria) throws BizViolation;

  public void assignTrack(UserContext userContext, MessageCollector mc, @Nullable Serializable[] gkeys, String trackId);

  public void updateRcarRailcarTemplateType(String railcarIds, String railcarTemplateType);

  Map<String, GeoPoint> getRailcarPlatformSlotsAndCentroids(@Nullable String trainId);

  MessageCollector validateContainerOnLastSlotOfTier(UserContext userContext, Serializable unitGkey, Map params);

  AbstractBin getTzSlotAssociatedWithPlatform(RailcarVisit railcarVisit, Long platformNumber, AbstractBin platformSlot);

  /**
   * The phase is a CarrierVisitPhaseEnum, not RailVisitPhaseEnum from the rail atoms package, and
   * the result is a String.
   */
  String advancePhase(TrainVisitDetails visitDetails, CarrierVisitPhaseEnum phase, FieldChanges fieldChanges) throws BizViolation;

  /**
   * Reverses the order of the railcars of an inbound train that stands, not spotted, on one track.
   */
  void flipTrain(Serializable trainVisitGkey) throws BizViolation;

  /**
   * Moves a railcar visit that is not spotted to a slot of a track; with shifting, the cars behind it on its train
   * take the slots after it.
   */
  void railcarVisitUpdateTrackPosition(Serializable railcarVisitGkey, String track, String slot, boolean shiftOthers) throws BizViolation;

  /**
   * Checks a rail auto-stow request; each fault goes to the thread's message collector.
   */
  boolean isRasRequestValid(RailAutoStowTransactionHolder rasTransactionHolder);

  /**
   * Sends a rail auto-stow request for the train visit to the planning system once it is valid.
   *
   * @return false where the request is not valid (the faults are in the thread's message collector)
   * @throws BizViolation where the planning system cannot be reached or does not accept the request
   */
  boolean requestRailAutoStow(CarrierVisit trainVisit, String startWorkTime, Boolean isCarMode, String railCarIds, String trackIds)
          throws BizViolation;
}
