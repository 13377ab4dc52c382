/*
 * Abstract base for rail REST requests: it routes a resource name and HTTP method to one of two
 * read operations and returns the results as a JSON payload list. For "tracks" it reads the active
 * track plan's rail tracks and builds a RailTrackPayload for each one, holding a shortened id, a
 * whole-number length and its meter marks. For "tracks/railcarvisits" it reads the required track
 * id and queries the active railcar visits on that track at the user's facility. For each visit it
 * nests the outbound train visit details and the railcar's platforms, and each platform holds the
 * containers that the subclass's getRailcarPlatformUfvs returns. Enum values become translated
 * descriptions for the user through convertEnumToDesc. Every query goes through the rail facade
 * and query provider beans fetched when the instance is built, and errors are added to the
 * caller's shared MessageCollector.
 */
package com.talbero.rail.rest;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.external.framework.request.AbstractN4RestApiRequest;
import com.talbero.external.framework.request.JsonList;
import com.talbero.framework.data.exchange.json.IN4ApiPayload;
import com.talbero.framework.data.exchange.json.N4ApiPayload;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailConfig;
import com.talbero.rail.RailField;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.portal.IRailBizFacade;
import com.talbero.rail.portal.IRailQueryProvider;
import com.talbero.spatial.BinField;
import com.vividsolutions.jts.geom.LineString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 *   A base class for N4Rail REST APIs. This class provides the utility
 *   methods used by a rail request.
 */

public abstract class AbstractN4RailRestApiRequest extends AbstractN4RestApiRequest {

  /**
   * Get all the UFVs of the railcar visit for the given platform.
   * @param inUserContext UserContext object.
   * @param inOutMessageCollector MessageCollector object.
   * @param inRcarvGkey RCARV gkey.
   * @param inPlfId Platform ID.
   * @return List of ValueHolder objects.
   */
  @NotNull
  protected abstract List<ValueHolder> getRailcarPlatformUfvs(@NotNull UserContext inUserContext,
                                                              @NotNull MessageCollector inOutMessageCollector,
                                                              @NotNull Long inRcarvGkey, @NotNull String inPlfId);

  /**
   * Main method which handles the request.
   * @param inUserContext - UserContext implementation.
   * @param inOutMessageCollector - MessageCollector implementation for adding the error messages.
   * @param inParameters - Map containing all the request parameters.
   * @return IN4ApiPayload implementation object.
   */
  @Override
  public IN4ApiPayload handleRestApiRequest(UserContext inUserContext, MessageCollector inOutMessageCollector, Map inParameters) {
    // result stays null unless a branch assigns it, so when a branch throws BizViolation the
    // method returns null, not EMPTY_PAYLOAD, and the violation is left in the collector.
    IN4ApiPayload result = null;

    // Both entries are cast to String, so a non-String value under either key throws
    // ClassCastException, which this method does not catch. A missing key gives null, and
    // equalsIgnoreCase on a constant returns false for null, so such a request falls to the
    // invalid-request branch.
    String apiName = (String) inParameters.get("resource");
    String httpMethod = (String) inParameters.get("http_method");
    try {
      // Case is ignored in both the resource and the method, so "TRACKS" with "get" routes here.
      // This method matches only GET; the PUT_* and GET_CONFIGURATION constants declared below are
      // not matched here.
      if (GET_TRACKS.equalsIgnoreCase(apiName) && "GET".equalsIgnoreCase(httpMethod)) {
        result = getAllRailTracks(inUserContext,inOutMessageCollector);
      } else if (GET_RAILCARVISITS.equalsIgnoreCase(apiName) && "GET".equalsIgnoreCase(httpMethod)) {
        // Can throw BizViolation when the user context has no facility; that exception is handled
        // by the catch below.
        result = getActiveRailcarVisitsOnTrack(inUserContext, inOutMessageCollector, inParameters);
      } else {
        // Any other pair, including a PUT on a path this class names, gets a severe
        // invalid-request message and the shared empty payload.
        inOutMessageCollector.appendMessage(MessageLevel.SEVERE, INVALID_REQUEST_MSG_KEY, null, null);
        result = N4ApiPayload.EMPTY_PAYLOAD;
      }
    } catch (BizViolation inBizViolation) {
      // Only BizViolation is caught, and it is handed to the collector unchanged. Runtime
      // exceptions, such as the NullPointerException from the requireNonNull checks in the
      // builders below, propagate to the caller.
      inOutMessageCollector.appendMessage(inBizViolation);
    }
    return result;
  }

  /**
   * Inner class to build the track payload.
   */
  protected static class RailTrackPayload {
    /**
     * Holds the display id built in getAllRailTracks: the bin name itself, or its last
     * IO_CHARS_RAIL_TRACK_NAME characters when the name is longer.
     */
    @SerializedName("trackId")
    private String _trackId;
    /**
     * Key of the track bin, read from BinField.ABN_GKEY with no null check.
     */
    @SerializedName("trackGkey")
    private Long _trackGkey;
    /**
     * Serialized under the key exactly as written in the annotation, and clients read it by that
     * key. The value is the truncated centerline length divided by 100, or 0 when the track has no
     * centerline.
     */
    @SerializedName("tracKLength")
    private Long _trackLength;
    /**
     * One entry for each integer the facade returns for this track's length, kept in the facade's
     * order.
     */
    @SerializedName("meterMarks")
    private List<MeterMarkPayload> _meterMarks;

    List<MeterMarkPayload> getMeterMarks() {
      return _meterMarks;
    }

    void setMeterMarks(List<MeterMarkPayload> inMeterMarks) {
      _meterMarks = inMeterMarks;
    }
    String getTrackId() {
      return _trackId;
    }

    void setTrackId(String inTrackId) {
      _trackId = inTrackId;
    }

    Long getTrackGkey() {
      return _trackGkey;
    }

    void setTrackGkey(Long inTrackGkey) {
      _trackGkey = inTrackGkey;
    }

    Long getTrackLength() {
      return _trackLength;
    }

    void setTrackLength(Long inTrackLength) {
      _trackLength = inTrackLength;
    }
  }

  /**
   * inner class to build the meter mark object for each railtrack.
   */
  protected static class MeterMarkPayload {
    /**
     * A single Long is wrapped so that each mark serializes as an object with a meterMark member
     * instead of a bare number.
     */
    @SerializedName("meterMark")
    private Long _meterMark;

    /**
     * getAllRailTracks calls this once for each Integer mark, after widening it to Long.
     */
    MeterMarkPayload(Long inMeterMark) {
      _meterMark = inMeterMark;
    }

    Long getMeterMark() {
      return _meterMark;
    }

    void setMeterMark(Long inMeterMark) {
      _meterMark = inMeterMark;
    }
  }

  /**
   * inner class to build the platform object for each railcar visit.
   */
  protected static class PlatformsPayload {
    /**
     * Read from RailField.RCARPLF_GKEY; the other platform attributes come from RailCompoundField
     * entries of the same query row.
     */
    @SerializedName("plfGkey")
    private Long _plfGkey;

    /**
     * When the platform-label-for-slot setting is off, the decimal string of this value is the
     * platform id used to fetch the containers, so it must not be null in that mode.
     */
    @SerializedName("plfSeq")
    private Long _plfSeq;

    /**
     * When the platform-label-for-slot setting is on, this label is the platform id used to fetch
     * the containers, so it must not be null in that mode.
     */
    @SerializedName("plfLabel")
    private String _plfLabel;

    /**
     * The two trailer-door flags are copied from the row unchanged and stay null when the row
     * holds null.
     */
    @SerializedName("plfIsFwdTrailerDoorFwd")
    private Boolean _plfIsFwdTrailerDoorFwd;

    @SerializedName("plfIsAftTrailerDoorFwd")
    private Boolean _plfIsAftTrailerDoorFwd;

    /**
     * Floor height and the weight figures below are copied from the row as Doubles with no
     * conversion or rounding.
     */
    @SerializedName("plfFloorHtCm")
    private Double _plfFloorHtCm;

    /**
     * The JSON key is plfTareWeightKg while the Java field is _plfTareWtKg; serialization uses the
     * annotation string, not the field name.
     */
    @SerializedName("plfTareWeightKg")
    private Double _plfTareWtKg;

    @SerializedName("plfWeightMax20Kg")
    private Double _plfWtMax20Kg;

    @SerializedName("plfWeightMax40Kg")
    private Double _plfWtMax40Kg;

    @SerializedName("plfCenterWeightLimit20Kg")
    private Double _plfCenterWtLimit20Kg;

    /**
     * Serialized under plfCenterWtLimit40Kg exactly as the annotation gives it, and clients read
     * it by that key.
     */
    @SerializedName("plfCenterWtLimit40Kg")
    private Double _plfCenterWtLimit40Kg;

    /**
     * The ten size flags and the two reefer flags are each copied from the matching RCAR_PLF_IS_*
     * field with no defaulting, so null passes through as null.
     */
    @SerializedName("plfIsLower20")
    private Boolean _plfIsLower20;

    @SerializedName("plfIsLower40")
    private Boolean _plfIsLower40;

    @SerializedName("plfIsLower45")
    private Boolean _plfIsLower45;

    @SerializedName("plfIsLower48")
    private Boolean _plfIsLower48;

    @SerializedName("plfIsLower53")
    private Boolean _plfIsLower53;

    @SerializedName("plfIsUpper20")
    private Boolean _plfIsUpper20;

    @SerializedName("plfIsUpper40")
    private Boolean _plfIsUpper40;

    @SerializedName("plfIsUpper45")
    private Boolean _plfIsUpper45;

    @SerializedName("plfIsUpper48")
    private Boolean _plfIsUpper48;

    @SerializedName("plfIsUpper53")
    private Boolean _plfIsUpper53;

    @SerializedName("plfIsLowerReefer")
    private Boolean _plfIsLowerReefer;

    @SerializedName("plfIsUpperReefer")
    private Boolean _plfIsUpperReefer;

    /**
     * Holds the translated description of the pin geometry enum, not its key, or null when the row
     * has no pin geometry.
     */
    @SerializedName("plfPinGeometry")
    private String _plfPinGeometry;

    /**
     * Copied from RailCompoundField.RCAR_PLF_CONES_REQ unchanged.
     */
    @SerializedName("plfConesRequired")
    private Boolean _plfConesRequired;

    /**
     * Set for every platform that is built; the list is empty when the subclass finds no UFVs for
     * that platform.
     */
    @SerializedName("containers")
    private List<ContainerPayload> _containers;

    Long getPlfGkey() {
      return _plfGkey;
    }

    void setPlfGkey(Long inPlfGkey) {
      _plfGkey = inPlfGkey;
    }

    Long getPlfSeq() {
      return _plfSeq;
    }

    void setPlfSeq(Long inPlfSeq) {
      _plfSeq = inPlfSeq;
    }

    String getPlfLabel() {
      return _plfLabel;
    }

    void setPlfLabel(String inPlfLabel) {
      _plfLabel = inPlfLabel;
    }

    Boolean getPlfIsFwdTrailerDoorFwd() {
      return _plfIsFwdTrailerDoorFwd;
    }

    void setPlfIsFwdTrailerDoorFwd(Boolean inPlfIsFwdTrailerDoorFwd) {
      _plfIsFwdTrailerDoorFwd = inPlfIsFwdTrailerDoorFwd;
    }

    Boolean getPlfIsAftTrailerDoorFwd() {
      return _plfIsAftTrailerDoorFwd;
    }

    void setPlfIsAftTrailerDoorFwd(Boolean inPlfIsAftTrailerDoorFwd) {
      _plfIsAftTrailerDoorFwd = inPlfIsAftTrailerDoorFwd;
    }

    Double getPlfFloorHtCm() {
      return _plfFloorHtCm;
    }

    void setPlfFloorHtCm(Double inPlfFloorHtCm) {
      _plfFloorHtCm = inPlfFloorHtCm;
    }

    Double getPlfTareWtKg() {
      return _plfTareWtKg;
    }

    void setPlfTareWtKg(Double inPlfTareWtKg) {
      _plfTareWtKg = inPlfTareWtKg;
    }

    Double getPlfWtMax20Kg() {
      return _plfWtMax20Kg;
    }

    void setPlfWtMax20Kg(Double inPlfWtMax20Kg) {
      _plfWtMax20Kg = inPlfWtMax20Kg;
    }

    Double getPlfWtMax40Kg() {
      return _plfWtMax40Kg;
    }

    void setPlfWtMax40Kg(Double inPlfWtMax40Kg) {
      _plfWtMax40Kg = inPlfWtMax40Kg;
    }

    Double getPlfCenterWtLimit20Kg() {
      return _plfCenterWtLimit20Kg;
    }

    void setPlfCenterWtLimit20Kg(Double inPlfCenterWtLimit20Kg) {
      _plfCenterWtLimit20Kg = inPlfCenterWtLimit20Kg;
    }

    Double getPlfCenterWtLimit40Kg() {
      return _plfCenterWtLimit40Kg;
    }

    void setPlfCenterWtLimit40Kg(Double inPlfCenterWtLimit40Kg) {
      _plfCenterWtLimit40Kg = inPlfCenterWtLimit40Kg;
    }

    Boolean getPlfIsLower20() {
      return _plfIsLower20;
    }

    void setPlfIsLower20(Boolean inPlfIsLower20) {
      _plfIsLower20 = inPlfIsLower20;
    }

    Boolean getPlfIsLower40() {
      return _plfIsLower40;
    }

    void setPlfIsLower40(Boolean inPlfIsLower40) {
      _plfIsLower40 = inPlfIsLower40;
    }

    Boolean getPlfIsLower45() {
      return _plfIsLower45;
    }

    void setPlfIsLower45(Boolean inPlfIsLower45) {
      _plfIsLower45 = inPlfIsLower45;
    }

    Boolean getPlfIsLower48() {
      return _plfIsLower48;
    }

    void setPlfIsLower48(Boolean inPlfIsLower48) {
      _plfIsLower48 = inPlfIsLower48;
    }

    Boolean getPlfIsLower53() {
      return _plfIsLower53;
    }

    void setPlfIsLower53(Boolean inPlfIsLower53) {
      _plfIsLower53 = inPlfIsLower53;
    }

    Boolean getPlfIsUpper20() {
      return _plfIsUpper20;
    }

    void setPlfIsUpper20(Boolean inPlfIsUpper20) {
      _plfIsUpper20 = inPlfIsUpper20;
    }

    Boolean getPlfIsUpper40() {
      return _plfIsUpper40;
    }

    void setPlfIsUpper40(Boolean inPlfIsUpper40) {
      _plfIsUpper40 = inPlfIsUpper40;
    }

    Boolean getPlfIsUpper45() {
      return _plfIsUpper45;
    }

    void setPlfIsUpper45(Boolean inPlfIsUpper45) {
      _plfIsUpper45 = inPlfIsUpper45;
    }

    Boolean getPlfIsUpper48() {
      return _plfIsUpper48;
    }

    void setPlfIsUpper48(Boolean inPlfIsUpper48) {
      _plfIsUpper48 = inPlfIsUpper48;
    }

    Boolean getPlfIsUpper53() {
      return _plfIsUpper53;
    }

    void setPlfIsUpper53(Boolean inPlfIsUpper53) {
      _plfIsUpper53 = inPlfIsUpper53;
    }

    Boolean getPlfIsLowerReefer() {
      return _plfIsLowerReefer;
    }

    void setPlfIsLowerReefer(Boolean inPlfIsLowerReefer) {
      _plfIsLowerReefer = inPlfIsLowerReefer;
    }

    Boolean getPlfIsUpperReefer() {
      return _plfIsUpperReefer;
    }

    void setPlfIsUpperReefer(Boolean inPlfIsUpperReefer) {
      _plfIsUpperReefer = inPlfIsUpperReefer;
    }

    String getPlfPinGeometry() {
      return _plfPinGeometry;
    }

    void setPlfPinGeometry(String inPlfPinGeometry) {
      _plfPinGeometry = inPlfPinGeometry;
    }

    Boolean getPlfConesRequired() {
      return _plfConesRequired;
    }

    void setPlfConesRequired(Boolean inPlfConesRequired) {
      _plfConesRequired = inPlfConesRequired;
    }

    List<ContainerPayload> getContainers() {
      return _containers;
    }

    void setContainers(List<ContainerPayload> inContainerPayload) {
      _containers = inContainerPayload;
    }
  }

  /**
   * Inner class used to build the JSON object for the railcar visits.
   */
  protected static class RailcarVisitPayload {
    /**
     * Also passed to getRailcarPlatformUfvs for every platform, where it must not be null or
     * requireNonNull throws.
     */
    @SerializedName("rcarvGkey")
    private Long _rcarvGkey;
    @SerializedName("rcarvId")
    private String _rcarvId;
    @SerializedName("rcarvVisitNbr")
    private Long _rcarvVisitNbr;
    @SerializedName("rcarvActive")
    private Boolean _rcarvActive;
    /**
     * Inbound train key and id are only copied; no train visit details are fetched for the inbound
     * train.
     */
    @SerializedName("rcarvInboundTrainGkey")
    private Long _rcarvInboundTrainGkey;
    @SerializedName("rcarvInboundTrainId")
    private String _rcarvInboundTrainId;
    /**
     * When not null, this key drives the train visit detail query that fills trainVisit.
     */
    @SerializedName("rcarvOutboundTrainGkey")
    private Long _rcarvOutboundTrainGkey;
    @SerializedName("rcarvOutboundTrainId")
    private String _rcarvOutboundTrainId;
    /**
     * In and out sequence numbers are copied from the visit row unchanged.
     */
    @SerializedName("rcarvInSeq")
    private Long _rcarvInSeq;
    @SerializedName("rcarvOutSeq")
    private Long _rcarvOutSeq;
    @SerializedName("rcarvOrigin")
    private String _rcarvOrigin;
    @SerializedName("rcarvDestination")
    private String _rcarvDestination;
    /**
     * Holds the translated description of the inspection status enum, or null when none is set.
     */
    @SerializedName("rcarvInspectionStatus")
    private String _rcarvInspectionStatus;
    /**
     * Serialized under racrvDirFlipped as written in the annotation.
     */
    @SerializedName("racrvDirFlipped")
    private Boolean _rcarvDirFlipped;
    /**
     * Copied from RailField.RCARV_RAIL_TRACK_X_COORD, the visit's position along the track.
     */
    @SerializedName("rcarvTrackxCoord")
    private Long _rcarvTrackxCoord;
    /**
     * Key of the railcar itself, not the visit. It selects the platforms and must not be null or
     * the whole response fails.
     */
    @SerializedName("rcarGkey")
    private Long _rcarGkey;
    @SerializedName("rcarvDamaged")
    private Boolean _rcarvDamaged;
    @SerializedName("rcarvSlot")
    private String _rcarvSlot;
    /**
     * Serialized under rcavSpottingStatus as written, and holds the translated spotting status
     * description.
     */
    @SerializedName("rcavSpottingStatus")
    private String _rcarvSpottingStatus;

    /**
     * Copied from the railcar's compound field for maximum tiers per platform.
     */
    @SerializedName("rcarvRcarRcdMaxTiersPerPlatform")
    private Long _rcarvRcarRcdMaxTiersPerPlatform;

    @SerializedName("rcarvWagonPinConfig")
    private String _rcarvWagonPinConfig;

    @SerializedName("rcarvWagonFuturePinConfig")
    private String _rcarvWagonFuturePinConfig;

    /**
     * Read from RailBizMetafield.RCARV_ARE_PINS_MATCHED, a business metafield, not a plain
     * RailField.
     */
    @SerializedName("rcarvArePinsMatched")
    private Boolean _rcarvArePinsMatched;

    /**
     * Serialized under the singular key trainVisit. It holds only the outbound train's details and
     * is an empty list when the visit has no outbound train.
     */
    @SerializedName("trainVisit")
    private List<TrainVisitPayload> _trainVisits;

    /**
     * Stays null when the platform query returns null; otherwise holds one entry per platform row,
     * in query order.
     */
    @SerializedName("platforms")
    private List<PlatformsPayload> _platforms;

    List<TrainVisitPayload> getTrainVisits() {
      return _trainVisits;
    }

    void setTrainVisits(List<TrainVisitPayload> inTrainVisits) {
      _trainVisits = inTrainVisits;
    }

    List<PlatformsPayload> getPlatforms() {
      return _platforms;
    }

    void setPlatforms(List<PlatformsPayload> inPlatforms) {
      _platforms = inPlatforms;
    }

    Long getRcarvRcarRcdMaxTiersPerPlatform() {
      return _rcarvRcarRcdMaxTiersPerPlatform;
    }

    void setRcarvRcarRcdMaxTiersPerPlatform(Long inRcarvRcdMaxTiersPerPlatform) {
      _rcarvRcarRcdMaxTiersPerPlatform = inRcarvRcdMaxTiersPerPlatform;
    }

    Long getRcarvGkey() {
      return _rcarvGkey;
    }

    void setRcarvGkey(Long inRcarvGkey) {
      _rcarvGkey = inRcarvGkey;
    }

    String getRcarvId() {
      return _rcarvId;
    }

    void setRcarvId(String inRcarvId) {
      _rcarvId = inRcarvId;
    }

    Long getRcarvVisitNbr() {
      return _rcarvVisitNbr;
    }

    void setRcarvVisitNbr(Long inRcarvVisitNbr) {
      _rcarvVisitNbr = inRcarvVisitNbr;
    }

    Boolean getRcarvActive() {
      return _rcarvActive;
    }

    void setRcarvActive(Boolean inRcarvActive) {
      _rcarvActive = inRcarvActive;
    }

    Long getRcarvInboundTrainGkey() {
      return _rcarvInboundTrainGkey;
    }

    void setRcarvInboundTrainGkey(Long inRcarvInboundTrainGkey) {
      _rcarvInboundTrainGkey = inRcarvInboundTrainGkey;
    }

    String getRcarvInboundTrainId() {
      return _rcarvInboundTrainId;
    }

    void setRcarvInboundTrainId(String inRcarvInboundTrainId) {
      _rcarvInboundTrainId = inRcarvInboundTrainId;
    }

    Long getRcarvOutboundTrainGkey() {
      return _rcarvOutboundTrainGkey;
    }

    void setRcarvOutboundTrainGkey(Long inRcarvOutboundTrainGkey) {
      _rcarvOutboundTrainGkey = inRcarvOutboundTrainGkey;
    }

    String getRcarvOutboundTrainId() {
      return _rcarvOutboundTrainId;
    }

    void setRcarvOutboundTrainId(String inRcarvOutboundTrainId) {
      _rcarvOutboundTrainId = inRcarvOutboundTrainId;
    }

    Long getRcarvInSeq() {
      return _rcarvInSeq;
    }

    void setRcarvInSeq(Long inRcarvInSeq) {
      _rcarvInSeq = inRcarvInSeq;
    }

    Long getRcarvOutSeq() {
      return _rcarvOutSeq;
    }

    void setRcarvOutSeq(Long inRcarvOutSeq) {
      _rcarvOutSeq = inRcarvOutSeq;
    }

    String getRcarvOrigin() {
      return _rcarvOrigin;
    }

    void setRcarvOrigin(String inRcarvOrigin) {
      _rcarvOrigin = inRcarvOrigin;
    }

    String getRcarvDestination() {
      return _rcarvDestination;
    }

    void setRcarvDestination(String inRcarvDestination) {
      _rcarvDestination = inRcarvDestination;
    }

    String getRcarvInspectionStatus() {
      return _rcarvInspectionStatus;
    }

    void setRcarvInspectionStatus(String inRcarvInspectionStatus) {
      _rcarvInspectionStatus = inRcarvInspectionStatus;
    }

    Boolean getRcarvDirFlipped() {
      return _rcarvDirFlipped;
    }

    void setRcarvDirFlipped(Boolean inRcarvDirFlipped) {
      _rcarvDirFlipped = inRcarvDirFlipped;
    }

    Long getRcarvTrackxCoord() {
      return _rcarvTrackxCoord;
    }

    void setRcarvTrackxCoord(Long inRcarvTrackxCoord) {
      _rcarvTrackxCoord = inRcarvTrackxCoord;
    }

    Long getRcarGkey() {
      return _rcarGkey;
    }

    void setRcarGkey(Long inRcarGkey) {
      _rcarGkey = inRcarGkey;
    }

    Boolean getRcarvDamaged() {
      return _rcarvDamaged;
    }

    void setRcarvDamaged(Boolean inRcarvDamaged) {
      _rcarvDamaged = inRcarvDamaged;
    }

    String getRcarvSlot() {
      return _rcarvSlot;
    }

    void setRcarvSlot(String inRcarvSlot) {
      _rcarvSlot = inRcarvSlot;
    }

    String getRcarvSpottingStatus() {
      return _rcarvSpottingStatus;
    }

    /**
     * Callers must use this exact setter name; it fills the value that getRcarvSpottingStatus
     * returns.
     */
    void setRcarvSposttingStatus(String inRcarvSpottingStatus) {
      _rcarvSpottingStatus = inRcarvSpottingStatus;
    }


    String getRcarvWagonPinConfig() {
      return _rcarvWagonPinConfig;
    }

    void setRcarvWagonPinConfig(String inRcarvWagonPinConfig) {
      _rcarvWagonPinConfig = inRcarvWagonPinConfig;
    }

    String getRcarvWagonFuturePinConfig() {
      return _rcarvWagonFuturePinConfig;
    }

    void setRcarvWagonFuturePinConfig(String inRcarvWagonFuturePinConfig) {
      _rcarvWagonFuturePinConfig = inRcarvWagonFuturePinConfig;
    }

    Boolean getRcarvArePinsMatched() {
      return _rcarvArePinsMatched;
    }

    void setRcarvArePinsMatched(Boolean inRcarvArePinsMatched) {
      _rcarvArePinsMatched = inRcarvArePinsMatched;
    }
  }

  /**
   * Inner class to build the JSON object for train visit details of a railcar visit.
   */
  protected static class TrainVisitPayload {
    /**
     * Filled from RailCompoundField.RVDTLS_GKEY of a train visit detail row.
     */
    @SerializedName("tvdGkey")
    private Long _tvdGkey;
    /**
     * Filled from RailCompoundField.CVD_CV_ID, so it holds that id, not a separate name field.
     */
    @SerializedName("tvdName")
    private String _tvdName;
    /**
     * Holds the translated description of the direction enum, or null.
     */
    @SerializedName("tvdDirection")
    private String _tvdDirection;
    /**
     * ETA and ETD are copied as Date objects from the row without conversion.
     */
    @SerializedName("tvdETA")
    private Date _tvdETA;
    @SerializedName("tvdETD")
    private Date _tvdETD;
    /**
     * Sets all five fields at once; getActiveRailcarVisitsOnTrack builds each instance only
     * through this constructor.
     */
    TrainVisitPayload(Long inTvdGkey,String inTvdName,String inTvdDirection,Date inTvdETA,Date inTvdETD) {
      _tvdGkey = inTvdGkey;
      _tvdName = inTvdName;
      _tvdDirection = inTvdDirection;
      _tvdETA = inTvdETA;
      _tvdETD = inTvdETD;
    }

    Long getTvdGkey() {
      return _tvdGkey;
    }

    void setTvdGkey(Long inTvdGkey) {
      _tvdGkey = inTvdGkey;
    }

    String getTvdName() {
      return _tvdName;
    }

    void setTvdName(String inTvdName) {
      _tvdName = inTvdName;
    }

    String getTvdDirection() {
      return _tvdDirection;
    }

    void setTvdDirection(String inTvdDirection) {
      _tvdDirection = inTvdDirection;
    }

    Date getTvdETA() {
      return _tvdETA;
    }

    void setTvdETA(Date inTvdETA) {
      _tvdETA = inTvdETA;
    }

    Date getTvdETD() {
      return _tvdETD;
    }

    void setTvdETD(Date inTvdETD) {
      _tvdETD = inTvdETD;
    }
  }
  /**
   * Inner class to build the JSON object for the containers on a platform.
   */
  protected static class ContainerPayload {
    /**
     * Filled from UnitField.UFV_UNIT_ID.
     */
    @SerializedName("id")
    private String _id;
    @SerializedName("ufvGkey")
    private Long _ufvgkey;
    @SerializedName("isoType")
    private String _isoType;
    /**
     * Holds the translated description of the nominal length enum, which is why it is a String and
     * not a number.
     */
    @SerializedName("ufvNominalLength")
    private String _nominalLength;
    @SerializedName("ufvRailConeStatus")
    private String _ufvRailConeStatus;
    @SerializedName("ufvCarrierIncompatibleReason")
    private String _ufvCarrierIncompatibleReason;
    /**
     * Holds the translated description of the UFV transit state, or null.
     */
    @SerializedName("ufvTransitState")
    private String _ufvTransitState;
    @SerializedName("ufvCategory")
    private String _ufvCategory;
    /**
     * Filled from UnitField.UFV_POS_NAME, the position name.
     */
    @SerializedName("ufvLastKnownPosition")
    private String _ufvLastKnownPosition;
    @SerializedName("ufvPosSlot")
    private String _ufvPosSlot;
    /**
     * Not set by the constructor; getActiveRailcarVisitsOnTrack sets it afterwards from
     * InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL.
     */
    @SerializedName("ufvPlannedPosSlot")
    private String _ufvPlannedPosSlot;

    /**
     * Takes ten values in a fixed order, most of them Strings, so swapping two arguments still
     * compiles but puts values under the wrong JSON keys.
     */
    ContainerPayload(String inId, Long inUfvgkey, String inIsoType, String inNominalLength, String inUfvRailConeStatus
            ,String inUfvCarrierIncompatibleReason,String inUfvTransitTsate,String inUfvCategory,String inUfvLastKnownPosition,String inUfvPosSlot) {
      _id = inId;
      _ufvgkey = inUfvgkey;
      _isoType = inIsoType;
      _nominalLength = inNominalLength;
      _ufvRailConeStatus = inUfvRailConeStatus;
      _ufvCarrierIncompatibleReason = inUfvCarrierIncompatibleReason;
      _ufvTransitState = inUfvTransitTsate;
      _ufvCategory = inUfvCategory;
      _ufvLastKnownPosition = inUfvLastKnownPosition;
      _ufvPosSlot = inUfvPosSlot;
    }

    String getId() {
      return _id;
    }

    void setId(String inId) {
      _id = inId;
    }

    Long getUfvgkey() {
      return _ufvgkey;
    }

    void setUfvgkey(Long inUfvgkey) {
      _ufvgkey = inUfvgkey;
    }

    String getIsoType() {
      return _isoType;
    }

    void setIsoType(String inIsoType) {
      _isoType = inIsoType;
    }

    String getNominalLength() {
      return _nominalLength;
    }

    void setNominalLength(String inNominalLength) {
      _nominalLength = inNominalLength;
    }

    /**
     * The getter and setter names for cone status are used as they stand; they read and write
     * _ufvRailConeStatus.
     */
    String getUfvRailConeCtatus() {
      return _ufvRailConeStatus;
    }

    void setUfvRailConeCtatus(String inUfvRailConeCtatus) {
      _ufvRailConeStatus = inUfvRailConeCtatus;
    }

    String getUfvCarrierIncompatibleReason() {
      return _ufvCarrierIncompatibleReason;
    }

    void setUfvCarrierIncompatibleReason(String inUfvCarrierIncompatibleReason) {
      _ufvCarrierIncompatibleReason = inUfvCarrierIncompatibleReason;
    }

    /**
     * Returns _ufvTransitState; its setter below is named setUfvTransitState.
     */
    String getUfvTransitSate() {
      return _ufvTransitState;
    }

    void setUfvTransitState(String inUfvTransitState) {
      _ufvTransitState = inUfvTransitState;
    }
    String getUfvCategory() {
      return _ufvCategory;
    }

    void setUfvCategory(String inUfvCategory) {
      _ufvCategory = inUfvCategory;
    }

    String getUfvPosSlot() {
      return _ufvPosSlot;
    }
    void setUfvPosSlot(String inUfvPosSlot) {
      _ufvPosSlot = inUfvPosSlot;
    }

    String getUfvPlannedPosSlot() {
      return _ufvPlannedPosSlot;
    }

    void setUfvPlannedPosSlot(String inUfvPlannedPosSlot) {
      _ufvPlannedPosSlot = inUfvPlannedPosSlot;
    }

    String getUfvLastKnownPosition() {
      return _ufvLastKnownPosition;
    }

    void setUfvLastKnownPosition(String inUfvLastKnownPosition) {
      _ufvLastKnownPosition = inUfvLastKnownPosition;
    }
  }

  /**
   * Method to get the rail tracks of a yard.
   * @param inUserContext UserContext object.
   * @param inOutMessageCollector MessageCollector object.
   * @return A payload object wrapping the all rail track information.
   */
  @NotNull
  private IN4ApiPayload getAllRailTracks(@NotNull UserContext inUserContext, @NotNull MessageCollector inOutMessageCollector) {
    // The list comes through getRailTracks, so a null list from the facade, or one holding null,
    // throws NullPointerException from ImmutableList.copyOf.
    ImmutableList<ValueHolder> railTrackValueHolders = getRailTracks(inUserContext, inOutMessageCollector);
    JsonList list = new JsonList();
    for (int i = 0; i < railTrackValueHolders.size(); i++) {
      ValueHolder valueHolder = railTrackValueHolders.get(i);
      // Defaults to 0, so a track with no centerline still gets an entry, with length 0 and the
      // meter marks the facade gives for 0.
      Long trackLengthInMeters = 0L;
      // A null gkey is passed on as null; only the name is checked below.
      Long trackGkey = (Long)valueHolder.getFieldValue(BinField.ABN_GKEY);
      String trackId = (String) valueHolder.getFieldValue(BinField.ABN_NAME);
      String trackName = trackId;
      // A track without a name makes requireNonNull throw a NullPointerException, which ends the
      // whole request, not just this track. Longer names keep only their last
      // IO_CHARS_RAIL_TRACK_NAME characters, so "YARD-T12" becomes "T12"; shorter ones are sent whole.
      if(Objects.requireNonNull(trackId).length() > IO_CHARS_RAIL_TRACK_NAME)
      {
         // substring keeps the tail: with a limit of 3, "YARD7" (length 5) starts at index 2 and
         // gives "RD7".
         trackName = trackId.substring(trackId.length() - IO_CHARS_RAIL_TRACK_NAME);
      }
      // The centerline must be a LineString; any other geometry type throws ClassCastException and
      // ends the request.
      LineString trackLenLs = (LineString) valueHolder.getFieldValue(BinField.ABN_CENTERLINE);
      if (trackLenLs != null) {
        // getLength gives a double, longValue truncates it toward zero, and the integer division
        // by 100 drops the remainder: 12345.9 becomes 12345 and then 123.
        trackLengthInMeters = new Double(trackLenLs.getLength()).longValue() / 100L;
      }
      RailTrackPayload railTrackPayload = new RailTrackPayload();
      railTrackPayload.setTrackGkey(trackGkey);
      railTrackPayload.setTrackId(trackName);
      railTrackPayload.setTrackLength(trackLengthInMeters);
      List<MeterMarkPayload> meterMarkPayload = new ArrayList<>();
      // Meter marks come from the facade for the derived whole length, so tracks of the same
      // length get the same marks.
      List<Integer> meterMarkList = getMeterMarksforTrack(inUserContext, inOutMessageCollector, trackLengthInMeters);
      for (Integer meterMark : meterMarkList) {
        // Each Integer is widened to Long so it fits the Long field of MeterMarkPayload.
        meterMarkPayload.add(new MeterMarkPayload(new Long((meterMark))));
      }
      railTrackPayload.setMeterMarks(meterMarkPayload);
      list.add(railTrackPayload);
    }
    // With no tracks the payload wraps an empty list, not EMPTY_PAYLOAD.
    return new N4ApiPayload(inUserContext, inOutMessageCollector, list);
  }

  /**
   * Gets the active railcar visits on the given track.
   * @param inUserContext - UserContext implementation.
   * @param inOutMessageCollector - MessageCollector implementation for adding the error messages.
   * @param inReqParams - Map containing all the request parameters.
   * @return IN4ApiPayload implementation object.
   */
  private IN4ApiPayload getActiveRailcarVisitsOnTrack(@NotNull UserContext inUserContext, @NotNull MessageCollector inOutMessageCollector, @NotNull Map inReqParams) throws BizViolation {
    // trackid is read as a required String through the inherited getRequestParam; the hasError
    // check after it is what stops the query when that read records an error.
    String trackId = (String) this.getRequestParam(inOutMessageCollector, inReqParams, INPARAM_TRACK_ID, String.class, true);
    // hasError covers the whole collector, so an error added earlier by the same caller also skips
    // the query and produces the empty payload.
    if (!inOutMessageCollector.hasError()) {
      ImmutableList<ValueHolder> railcarVisits = getRailcarVisits(inUserContext, inOutMessageCollector, trackId);
      JsonList list = new JsonList();
      Long trainVisitDetailGkey = 0L;
      // Read once per request, so every platform in one response uses the same id scheme, label or
      // sequence.
      boolean isSlotUsesPlatformLabel = RailConfig.RAIL_PLATFORM_LABEL_FOR_SLOT.isOn(inUserContext);
      for (int i = 0; i < railcarVisits.size(); i++) {
        ValueHolder valueHolder = railcarVisits.get(i);
        RailcarVisitPayload railcarVisitPayload = new RailcarVisitPayload();
        // These three keys drive the later lookups: the railcar key selects platforms, the visit
        // key selects containers, and the outbound train key selects train details.
        Long rcarGkey = (Long)valueHolder.getFieldValue(RailCompoundField.RCARV_RAILCAR_GKEY);
        Long rcarvGkey = (Long)valueHolder.getFieldValue(RailField.RCARV_GKEY);
        Long obTvdGkey = (Long)valueHolder.getFieldValue(RailCompoundField.RCARV_TRAIN_VISIT_OUTBOUND);
        railcarVisitPayload.setRcarvGkey(rcarvGkey);
        String railcarId = (String)valueHolder.getFieldValue(RailField.RCARV_ID);
        railcarVisitPayload.setRcarvId(railcarId);
        railcarVisitPayload.setRcarvActive((Boolean)valueHolder.getFieldValue(RailField.RCARV_IS_ACTIVE));
        railcarVisitPayload.setRcarvVisitNbr((Long)valueHolder.getFieldValue(RailField.RCARV_VISIT_NBR));
        railcarVisitPayload.setRcarvInboundTrainGkey((Long)valueHolder.getFieldValue(RailCompoundField.RCARV_TRAIN_VISIT_INBOUND));
        railcarVisitPayload.setRcarvInboundTrainId((String )valueHolder.getFieldValue(RailCompoundField.RCARV_TV_IB_ID));
        railcarVisitPayload.setRcarvOutboundTrainGkey(obTvdGkey);
        railcarVisitPayload.setRcarvOutboundTrainId((String )valueHolder.getFieldValue(RailCompoundField.RCARV_TV_OB_ID));
        railcarVisitPayload.setRcarvInSeq((Long)valueHolder.getFieldValue(RailField.RCARV_IN_SEQ));
        railcarVisitPayload.setRcarvOutSeq((Long)valueHolder.getFieldValue(RailField.RCARV_OUT_SEQ));
        railcarVisitPayload.setRcarvOrigin((String)valueHolder.getFieldValue(RailField.RCARV_ORIGIN));
        railcarVisitPayload.setRcarvDestination((String)valueHolder.getFieldValue(RailField.RCARV_DESTINATION));
        railcarVisitPayload.setRcarvSlot((String)valueHolder.getFieldValue(RailCompoundField.RCARV_POS_SLOT));
        // Enum fields are cast to AtomizedEnum and translated; a null enum becomes null in the
        // payload.
        AtomizedEnum inspectionStatusEnum = (AtomizedEnum)valueHolder.getFieldValue(RailField.RCARV_INSPECTION_STATUS);
        railcarVisitPayload.setRcarvInspectionStatus(convertEnumToDesc(inUserContext, inspectionStatusEnum));
        railcarVisitPayload.setRcarvDirFlipped((Boolean)valueHolder.getFieldValue(RailField.RCARV_IS_DIR_FLIPPED));
        railcarVisitPayload.setRcarvTrackxCoord((Long)valueHolder.getFieldValue(RailField.RCARV_RAIL_TRACK_X_COORD));
        railcarVisitPayload.setRcarvRcarRcdMaxTiersPerPlatform((Long) valueHolder.getFieldValue(RailCompoundField.RCARV_RCAR_RCD_MAX_TIERS_PER_PLATFORM));
        railcarVisitPayload.setRcarGkey(rcarGkey);
        railcarVisitPayload.setRcarvDamaged((Boolean) valueHolder.getFieldValue(RailCompoundField.RCARV_RAILCAR_IS_DAMAGED));
        AtomizedEnum spottingStatusEnum = (AtomizedEnum)valueHolder.getFieldValue(RailField.RCARV_SPOTTING_STATUS);
        railcarVisitPayload.setRcarvSposttingStatus(convertEnumToDesc(inUserContext, spottingStatusEnum));
        railcarVisitPayload.setRcarvWagonPinConfig((String) valueHolder.getFieldValue(RailField.RCARV_WAGON_PIN_CONFIG));
        railcarVisitPayload.setRcarvWagonFuturePinConfig((String) valueHolder.getFieldValue(RailField.RCARV_WAGON_FUTURE_PIN_CONFIG));
        railcarVisitPayload.setRcarvArePinsMatched((Boolean) valueHolder.getFieldValue(RailBizMetafield.RCARV_ARE_PINS_MATCHED));

        List<TrainVisitPayload> trainVisitPayload = new ArrayList<>();
        // Only the outbound train is expanded. For N visits the method runs up to N train queries
        // and N platform queries, plus one UFV query per platform.
        if (obTvdGkey != null) {
          List<ValueHolder> tvValHolder = getTrainVisitDetails(inUserContext, inOutMessageCollector, obTvdGkey);
          // getTrainVisitDetails returns ImmutableList.copyOf of the query result, so a null
          // result throws NullPointerException before this check runs.
          if (tvValHolder != null) {
            for (ValueHolder tvd : tvValHolder) {
              AtomizedEnum trainDirectionEnum = (AtomizedEnum) tvd.getFieldValue(RailField.RVDTLSD_DIRECTION);
              trainVisitPayload.add(new TrainVisitPayload((Long) tvd.getFieldValue(RailCompoundField.RVDTLS_GKEY),
                      (String) tvd.getFieldValue(RailCompoundField.CVD_CV_ID),
                      convertEnumToDesc(inUserContext,trainDirectionEnum),
                      (Date) tvd.getFieldValue(RailCompoundField.RVDTLS_E_T_A),
                      (Date) tvd.getFieldValue(RailCompoundField.RVDTLS_E_T_D)));
            }
          }
        } else {
          // The debug guard skips building the message string when debug logging is off.
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("No outbound train for the railcar visit:" + railcarId);
          }
        }
        railcarVisitPayload.setTrainVisits(trainVisitPayload);
        List<PlatformsPayload> platformsPayloadList = new ArrayList<>();
        // A visit row without a railcar key throws NullPointerException here, which aborts the
        // whole response and not just this visit.
        List<ValueHolder> platformsValHolder = getRailcarPlatforms(inUserContext, inOutMessageCollector, Objects.requireNonNull(rcarGkey));
        if (platformsValHolder != null) {
          for (ValueHolder plf : platformsValHolder) {
            PlatformsPayload platformsPayload = new PlatformsPayload();
            Long plfSeq = (Long)plf.getFieldValue(RailCompoundField.RCAR_PLF_SEQUENCE);
            String plfLabel = (String)plf.getFieldValue(RailCompoundField.RCAR_PLF_LABEL);
            platformsPayload.setPlfGkey((Long) plf.getFieldValue(RailField.RCARPLF_GKEY));
            platformsPayload.setPlfSeq(plfSeq);
            platformsPayload.setPlfLabel(plfLabel);
            platformsPayload.setPlfIsFwdTrailerDoorFwd((Boolean) plf.getFieldValue(RailCompoundField.RCAR_PLF_IS_FWD_TRAILER_DOOR_FWD));
            platformsPayload.setPlfIsAftTrailerDoorFwd((Boolean) plf.getFieldValue(RailCompoundField.RCAR_PLF_IS_AFT_TRAILER_DOOR_FWD));
            platformsPayload.setPlfTareWtKg((Double) plf.getFieldValue(RailCompoundField.RCAR_PLF_TARE_WEIGHT));
            platformsPayload.setPlfFloorHtCm((Double)plf.getFieldValue(RailCompoundField.RCAR_PLF_FLOOR_HEIGHT));
            platformsPayload.setPlfWtMax20Kg((Double) plf.getFieldValue(RailCompoundField.RCAR_PLF_WEIGHT_MAX20));
            platformsPayload.setPlfWtMax40Kg((Double) plf.getFieldValue(RailCompoundField.RCAR_PLF_WEIGHT_MAX40));
            platformsPayload.setPlfCenterWtLimit20Kg((Double)plf.getFieldValue(RailCompoundField.RCAR_PLF_CENTER_WEIGHT_LIMIT20));
            platformsPayload.setPlfCenterWtLimit40Kg((Double)plf.getFieldValue(RailCompoundField.RCAR_PLF_CENTER_WEIGHT_LIMIT40));
            platformsPayload.setPlfIsLower20((Boolean)plf.getFieldValue(RailCompoundField.RCAR_PLF_IS_LOWER20));
            platformsPayload.setPlfIsLower40((Boolean)plf.getFieldValue(RailCompoundField.RCAR_PLF_IS_LOWER40));
            platformsPayload.setPlfIsLower45((Boolean)plf.getFieldValue(RailCompoundField.RCAR_PLF_IS_LOWER45));
            platformsPayload.setPlfIsLower48((Boolean) plf.getFieldValue(RailCompoundField.RCAR_PLF_IS_LOWER48));
            platformsPayload.setPlfIsLower53((Boolean)plf.getFieldValue(RailCompoundField.RCAR_PLF_IS_LOWER53));
            platformsPayload.setPlfIsLowerReefer((Boolean)plf.getFieldValue(RailCompoundField.RCAR_PLF_IS_LOWER_REEFER));
            platformsPayload.setPlfIsUpper20((Boolean)plf.getFieldValue(RailCompoundField.RCAR_PLF_IS_UPPER20));
            platformsPayload.setPlfIsUpper40((Boolean)plf.getFieldValue(RailCompoundField.RCAR_PLF_IS_UPPER40));
            platformsPayload.setPlfIsUpper45((Boolean)plf.getFieldValue(RailCompoundField.RCAR_PLF_IS_UPPER45));
            platformsPayload.setPlfIsUpper48((Boolean)plf.getFieldValue(RailCompoundField.RCAR_PLF_IS_UPPER48));
            platformsPayload.setPlfIsUpper53((Boolean)plf.getFieldValue(RailCompoundField.RCAR_PLF_IS_UPPER53));
            platformsPayload.setPlfIsUpperReefer((Boolean)plf.getFieldValue(RailCompoundField.RCAR_PLF_IS_UPPER_REEFER));
            AtomizedEnum pinGeometryEnum = (AtomizedEnum) plf.getFieldValue(RailCompoundField.RCAR_PLF_PIN_GEOMETRY);
            platformsPayload.setPlfPinGeometry(convertEnumToDesc(inUserContext, pinGeometryEnum));
            platformsPayload.setPlfConesRequired((Boolean)plf.getFieldValue(RailCompoundField.RCAR_PLF_CONES_REQ));

            // With the setting on and label "A", the id is "A"; with it off and sequence 3, the id
            // is "3". A null label or sequence in the chosen mode throws NullPointerException.
            String plfId = isSlotUsesPlatformLabel ? Objects.requireNonNull(plfLabel) : Objects.requireNonNull(plfSeq).toString();
            List<ContainerPayload> containerPayloadList = new ArrayList<>();
            // This is the subclass hook. Its result is iterated directly, so it must return a list
            // and never null, as its @NotNull contract states.
            List<ValueHolder> containersValHolder = getRailcarPlatformUfvs(inUserContext, inOutMessageCollector, Objects.requireNonNull(rcarvGkey), plfId);
            for (ValueHolder ufvHolder : containersValHolder) {
              Long ufvGkey = (Long)ufvHolder.getFieldValue(UnitField.UFV_GKEY);
              // The transit state is cast to UfvTransitStateEnum and then passed to
              // convertEnumToDesc, which takes AtomizedEnum, so that enum type must be an
              // AtomizedEnum.
              UfvTransitStateEnum ufvTransitStateEnum = (UfvTransitStateEnum)ufvHolder.getFieldValue(UnitField.UFV_TRANSIT_STATE);
              AtomizedEnum nominalLengthEnum = (AtomizedEnum)ufvHolder.getFieldValue(UnitField.UFV_PRIMARY_EQ_NOMINAL_LENGTH);
              AtomizedEnum coneStatusEnum = (AtomizedEnum)ufvHolder.getFieldValue(UnitField.UFV_RAIL_CONE_STATUS);
              AtomizedEnum inCompatibleEnum = (AtomizedEnum)ufvHolder.getFieldValue(UnitField.UFV_CARRIER_INCOMPATIBLE_REASON);
              AtomizedEnum unitCategoryEnum = (AtomizedEnum)ufvHolder.getFieldValue(UnitField.UFV_CATEGORY);
              // The arguments follow the constructor's order: unit id, gkey, ISO code, five
              // translated enums, then position name and slot.
              ContainerPayload containerPayload = new ContainerPayload
                      ((String)ufvHolder.getFieldValue(UnitField.UFV_UNIT_ID),
                      ufvGkey,
                      (String)ufvHolder.getFieldValue(UnitField.UFV_UNIT_EQ_ISO_CODE),
                      convertEnumToDesc(inUserContext, nominalLengthEnum),
                      convertEnumToDesc(inUserContext, coneStatusEnum),
                      convertEnumToDesc(inUserContext, inCompatibleEnum),
                      convertEnumToDesc(inUserContext, ufvTransitStateEnum),
                      convertEnumToDesc(inUserContext, unitCategoryEnum),
                      (String)ufvHolder.getFieldValue(UnitField.UFV_POS_NAME),
                      (String)ufvHolder.getFieldValue(UnitField.UFV_POS_SLOT));
              // Set after construction because the constructor has no planned-slot parameter.
              containerPayload.setUfvPlannedPosSlot((String) ufvHolder.getFieldValue(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL));
              containerPayloadList.add(containerPayload);
            }
            platformsPayload.setContainers(containerPayloadList);
            platformsPayloadList.add(platformsPayload);
          }
          // Runs only when the platform query returned a list, so with a null result the platforms
          // field stays null, not an empty list.
          railcarVisitPayload.setPlatforms(platformsPayloadList);
        }
        list.add(railcarVisitPayload);
      }
      // Returns all visits found; an empty track gives a payload over an empty list.
      return new N4ApiPayload(inUserContext, inOutMessageCollector, list);
    } else {
      // The error is logged with the track id, which may be null when the parameter was missing.
      LOGGER.error("Error in the message collector for the track:" + trackId);
    }
    // Reached only when the collector already held an error; the caller gets the shared empty
    // payload.
    return N4ApiPayload.EMPTY_PAYLOAD;
  }

  /**
   * Return the DomainQuery for getting the UFVs for a given RCARV and platform.
   * @param inRcarvGkey RCARV gkey.
   * @param inPlfId Platform id.
   * @return DomainQuery object.
   */
  protected DomainQuery getUfvsOnRcvPlatformQuery(@NotNull Long inRcarvGkey, @NotNull String inPlfId) {
    // Delegates to the query provider and is exposed so that subclass versions of
    // getRailcarPlatformUfvs can build their UFV query.
    return _railQueryProvider.getUfvsOnRcvPlatformQuery(inRcarvGkey, inPlfId);
  }

  /**
   * creates domain query for fetching outbound UFV's on a platform.
   * @param inRcarvGkey RCARV gkey.
   * @param inPlfId Platform id.
   * @param inFcyGkey Facility gkey.
   * @return DomainQuery object.
   */
  protected DomainQuery getOutboundUfvsForRcvPlatform(@NotNull final Long inRcarvGkey, @NotNull final String inPlfId, @NotNull final Serializable inFcyGkey) {
    // Same idea as the query above, but this one also takes the facility key and is passed on to
    // the provider's outbound variant.
    return _railQueryProvider.getOutboundUfvsForRcvPlatform(inRcarvGkey, inPlfId, inFcyGkey);
  }

  /**
   * Gets the rail tracks of the active track plan.
   * @param inUserContext UserContext object.
   * @param inOutMessageCollector MessageCollector object.
   * @return ImmutableList object.
   */
  private ImmutableList<ValueHolder> getRailTracks(@NotNull UserContext inUserContext, @NotNull MessageCollector inOutMessageCollector) {
    // Copying into an ImmutableList throws NullPointerException if the facade returns null or a
    // list holding null.
    List<ValueHolder> railTracks = _railBizFacade.getActiveTrackPlanRailTracks(inUserContext, inOutMessageCollector);
    return ImmutableList.copyOf(railTracks);
  }

  /**
   * gets the meter marks for the track.
   * @param inUserContext UserContext object.
   * @param inMessageCollector MessageCollector object.
   * @param inTrackLength Track length in meters.
   * @return List of meter marks.
   */
  private ImmutableList<Integer> getMeterMarksforTrack(@NotNull UserContext inUserContext,
                                      @NotNull MessageCollector inMessageCollector,
                                      @NotNull Long inTrackLength) {
    // The facade computes the marks from the length; the copy rejects a null list or null entries.
    List<Integer> meterMarksList = _railBizFacade.getMeterMarksforTrack(inUserContext, inMessageCollector, inTrackLength);
    return ImmutableList.copyOf(meterMarksList);
  }

  /**
   * Gets the train visit record.
   * @param inUserContext UserContext object.
   * @param inOutMessageCollector MessageCollector object.
   * @param inTvdGkey Train visit gkey.
   * @return List of ValueHolder objects.
   */
  private ImmutableList<ValueHolder> getTrainVisitDetails(@NotNull UserContext inUserContext,
                                                          @NotNull MessageCollector inOutMessageCollector,
                                                          @NotNull Long inTvdGkey) {
    // Builds the detail query for one train visit key and runs it through the inherited
    // doScalarQuery.
    DomainQuery dq = _railQueryProvider.getTrainVisitDetailsQuery(inTvdGkey);
    List<ValueHolder> tvdData = doScalarQuery(inUserContext, inOutMessageCollector, dq);
    return ImmutableList.copyOf(tvdData);
  }

  /**
   * gets all the active railcar visits on the track.
   * @param inUserContext UserContext object.
   * @param inOutMessageCollector MessageCollector object.
   * @param inTrackId Track id.
   * @return List of ValueHolder objects.
   * @throws BizViolation if the facility is not set.
   */
  private ImmutableList<ValueHolder> getRailcarVisits(@NotNull UserContext inUserContext, @NotNull MessageCollector inOutMessageCollector, @NotNull String inTrackId) throws BizViolation {
    // The facility comes from the user context, and railcar visits are queried only within it.
    Serializable fcyGkey = ContextHelper.getFacilityKey(inUserContext);
    if (fcyGkey == null) {
      // A missing facility raises a required-field violation for FacilityId, which
      // handleRestApiRequest adds to the collector before returning null.
      throw BizViolation.create(ArgoPropertyKeys.VALIDATION_REQUIRED_FIELD, null, "FacilityId");
    }
    // The provider's query takes both the track id and the facility, and it selects the active
    // railcar visits.
    DomainQuery dq = _railQueryProvider.getActiveRcvQuery(inTrackId, fcyGkey);
    List<ValueHolder> rcarvData = doScalarQuery(inUserContext, inOutMessageCollector, dq);
    return ImmutableList.copyOf(rcarvData);
  }

  /**
   * Return the platforms of the given railcar.
   * @param inUserContext UserContext object.
   * @param inOutMessageCollector MessageCollector object.
   * @param inRcarGkey Railcar gkey.
   * @return List of ValueHolder objects.
   */
  private List<ValueHolder> getRailcarPlatforms(@NotNull UserContext inUserContext, @NotNull MessageCollector inOutMessageCollector, @NotNull Long inRcarGkey) {
    // Unlike the other helpers, this returns the doScalarQuery result directly without copying it.
    DomainQuery dq = _railQueryProvider.getRailcarPlatformQuery(inRcarGkey);
    ImmutableList<ValueHolder> plfVhs = doScalarQuery(inUserContext, inOutMessageCollector, dq);
    return plfVhs;
  }

  /**
   * Turns an enum into the user's translated description, and returns null for a null enum so that
   * optional fields stay null.
   */
  private static String convertEnumToDesc(@NotNull UserContext inUserContext, AtomizedEnum inAtomizedEnum) {
    if (inAtomizedEnum == null) {
      return null;
    }
    // The description property key is resolved through the translation context of the given user,
    // so the text depends on that user's locale.
    return TranslationUtils.getTranslationContext(inUserContext).getMessageTranslator().getMessage(inAtomizedEnum.getDescriptionPropertyKey());
  }

  private static final Logger              LOGGER                        = Logger.getLogger(AbstractN4RailRestApiRequest.class);
  /**
   * The number of trailing characters kept from a longer track name in getAllRailTracks.
   */
  private static final int                 IO_CHARS_RAIL_TRACK_NAME      = 3;
  private static final String              GET_TRACKS                    = "tracks";
  private static final String              INPARAM_TRACK_ID              = "trackid";
  /**
   * The same path string as PUT_RAILCARVISITS; handleRestApiRequest serves it only with GET.
   */
  private static final String              GET_RAILCARVISITS             = "tracks/railcarvisits";
  /**
   * Protected constants for subclasses; handleRestApiRequest does not match them.
   */
  protected static final String            PUT_CONTAINER                 = "tracks/railcarvisits/container";
  protected static final String            PUT_RAILCARVISITS             = "tracks/railcarvisits";
  protected static final String            GET_CONFIGURATION             = "configuration";

  /**
   * Looked up by bean name each time an instance is built; the cast fails if the bean is not an
   * IRailBizFacade. Track lists and meter marks come from it.
   */
  protected final IRailBizFacade           _railBizFacade                = (IRailBizFacade) PortalApplicationContext
                                                                                 .getBean("railBizFacade");

  /**
   * Supplies every DomainQuery used here and in the protected query helpers; it is looked up by
   * bean name when the instance is built.
   */
  protected final IRailQueryProvider       _railQueryProvider            = (IRailQueryProvider) PortalApplicationContext
                                                                                 .getBean("railQueryProvider");

}
