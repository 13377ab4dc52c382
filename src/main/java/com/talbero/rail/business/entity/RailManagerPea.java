package com.talbero.rail.business.entity;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.rail.extension.handlers.ICustomRailcarSpottingHandler;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.EdiTvFlexFields;
import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.CarrierVisitPhaseRules;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.ILocation;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.xps.XpsTpcClient;
import com.talbero.argo.rest.beans.GeoCartPointType;
import com.talbero.argo.rest.beans.RailPlatformType;
import com.talbero.argo.rest.beans.RailSlotType;
import com.talbero.argo.rest.beans.RailcarJAXBType;
import com.talbero.argo.rest.beans.Railcars;
import com.talbero.argo.rest.beans.SlotPositionType;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.AggregateFunctionType;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.presentation.internationalization.IMessageTranslatorProvider;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.StringUtil;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.unit.LengthUnit;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.SearchResults;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.TransitStateQueryUtil;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailConfig;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.RailXpsMsgFactory;
import com.talbero.rail.business.RailXpsMsgParser;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.InspectionStatusEnum;
import com.talbero.rail.business.atoms.SpottingStatusEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.util.RailBizUtil;
import com.talbero.rail.web.RailGuiMetafield;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.util.GeoPoint;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.util.AffineTransformation;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Pattern;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;



public class RailManagerPea extends BaseSessionPea
    implements RailManager, ArgoRailManager {

  private static final Logger LOGGER = Logger.getLogger(RailManagerPea.class);

  /**
   * Keys of the map that getXYShiftAffineTransformation returns for a yard origin: the rotation
   * and translation of that origin and their inverses. getXYPointFromGPSPoint and
   * getRailcarPlatformSlotsGeometry read the same keys as string literals, so a change here has to
   * be made there too.
   */
  public static final String ROTATION_AFF_TRANS = "rotationAffTrans";
  public static final String ROTATION_AFF_TRANS_INVERSE = "rotationAffTransInverse";
  public static final String TRANSLATION_AFF_TRANS = "translationAffTrans";
  public static final String TRANSLATION_AFF_TRANS_INVERSE = "translationAffTransInverse";
  /**
   * Keys of the map from getMapReferencePointsXYAndLongLatPoints: two reference points, each given
   * as a map XY point and as a longitude/latitude point. Together they drive every conversion in
   * this class between latitude/longitude and yard XY centimetres.
   */
  public static final String REF_PT1_MAP_XY_PT = "refPoint1MapXYPoint";
  public static final String REF_PT1_LONG_LAT_PT = "refPoint1LongLatPoint";
  public static final String REF_PT2_MAP_XY_PT = "refPoint2MapXYPoint";
  public static final String REF_PT2_LONG_LAT_PT = "refPoint2LongLatPoint";

  /**
   * Separator between the parts of a rail position slot, such as track, spot and platform; the
   * parsing and building code below uses the same '-' literal directly.
   */
  public static final String HIPHEN = "-";

  @Override
  public TrainVisitDetails findOrCreateTrainVisitDetails(Facility inFacility, String inRvId, Railroad inRailroad,
                                                         CarrierService inCarrierService, CarrierItinerary inCarrierItinerary, TrainDirectionEnum inDirection) {
    return TrainVisitDetails.findOrCreateTrainVisit(inFacility, inRvId, inRailroad, inCarrierService, inCarrierItinerary, inDirection);
  }

  @Override
  public Railcar findOrCreateRailcar(String inRcarId, RailcarType inRcarType, Railroad inRcarOwner) {
    return Railcar.findOrCreateRailcar(inRcarId, inRcarType, inRcarOwner);
  }

  /**
   * Runs the lookup with scoping enabled, so only visits visible in the current user's scope are
   * found. Internal callers that must see every active visit in the facility use the
   * three-argument form with FALSE.
   */
  @Override
  @Nullable
  public RailcarVisit findActiveRailcarVisit(Facility inFacility, String inCarvId) {
    RailcarVisit rcv = findActiveRailcarVisit(inFacility, inCarvId, Boolean.valueOf(true));
    return rcv;
  }

  /**
   * Returns the facility's active visit for this railcar, creating one when none exists, and binds
   * the given trains to it. A THROUGH train fills both sides with the same point and sequence.
   * Example: an inbound THROUGH train T with load point P and sequence 5 sets inbound and outbound
   * to T, P and 5. An outbound train passed as well then overwrites the outbound side, because the
   * outbound train is applied second.
   */
  @Override
  @Nullable
  public RailcarVisit findOrCreateActiveRailcarVisit(TrainVisitDetails inInboundTrainVisit, TrainVisitDetails inOutboundTrainVisit, Railcar inRailcar,
                                                     RoutingPoint inLoadPoint, RoutingPoint inDischPoint, Long inInboundSeq, Long inOutboundSeq) {
    // At least one train is required, because the facility and the visit's bindings both come from
    // the trains.
    if ((inInboundTrainVisit == null) && (inOutboundTrainVisit == null)) {
      throw BizFailure.create("Either inbound or outbound train reference needs to be non-null!");
    }

    // The facility comes from the inbound train when one is given, else from the outbound train.
    Facility facility = inInboundTrainVisit != null ? inInboundTrainVisit.getCvdCv().getCvFacility() : inOutboundTrainVisit.getCvdCv().getCvFacility();
    // inRailcar must not be null: its id is the visit id that keys both the lookup and the new
    // visit.
    String inCarId = inRailcar.getRcarId();

    // Scoping is turned off, so any active visit of this car id in the facility is found and
    // reused instead of a second active visit being created.
    RailcarVisit rcv = findActiveRailcarVisit(facility, inCarId, Boolean.valueOf(false));

    if (rcv == null) {
      // A newly created visit gets its wagon pin settings generated as for an empty car before any
      // train is bound to it.
      rcv = createActiveRailcarVisit(inRailcar, facility);
      rcv.generateWagonCurrentPinSettings(true);
    }
    if (rcv != null) {
      if (inInboundTrainVisit != null) {
        rcv.updateInboundTrain(inInboundTrainVisit, inLoadPoint, inInboundSeq);

        // A THROUGH train carries the car both in and out, so the outbound side receives the same
        // train, load point and inbound sequence.
        if (TrainDirectionEnum.THROUGH.equals(inInboundTrainVisit.getRvdtlsdDirection())) {
          rcv.updateOutboundTrain(inInboundTrainVisit, inLoadPoint, inInboundSeq);
        }
      }

      if (inOutboundTrainVisit != null) {
        rcv.updateOutboundTrain(inOutboundTrainVisit, inDischPoint, inOutboundSeq);

        // Mirror of the inbound case: a THROUGH outbound train also becomes the inbound train,
        // with the discharge point and the outbound sequence.
        if (TrainDirectionEnum.THROUGH.equals(inOutboundTrainVisit.getRvdtlsdDirection())) {
          rcv.updateInboundTrain(inOutboundTrainVisit, inDischPoint, inOutboundSeq);
        }
      }
    }

    return rcv;
  }


  /**
   * Moves a train visit to inNewPhase and returns the name of any background job the carrier
   * manager starts, or null. In order, it reloads the visit, reads the relay visit for the next
   * facility, checks the transition, applies and flushes the field changes, requires the phase's
   * timestamps, and then runs one transition branch. A null inNewPhase always passes the check and
   * only applies the field changes; a supplied ATD then stamps the time-out of the units still on
   * board.
   */
  @Override
  public String advancePhase(TrainVisitDetails inTvd, CarrierVisitPhaseEnum inNewPhase, FieldChanges inPhaseTvFc) throws BizViolation {

    BizViolation violations = null;
    FieldChanges changes = inPhaseTvFc;
    Serializable primaryKey = inTvd.getPrimaryKey();
    // Reloads the visit through the session by primary key, so every later change acts on the
    // persistent instance and not on the caller's object.
    TrainVisitDetails rvdtls = (TrainVisitDetails) HibernateApi.getInstance().get(TrainVisitDetails.class, primaryKey);
    CarrierVisit carrierVisit = rvdtls.getCvdCv();

    // Phase before any change. The transition check, the activity comparison and the event
    // decision all compare against this value.
    CarrierVisitPhaseEnum currentPhase = rvdtls.getCvdCv().getCvVisitPhase();
    changes.getFieldChange(RailCompoundField.CVD_CV_PHASE);

    CarrierVisitPhaseEnum newPhase = inNewPhase;

    TrainVisitDetails nextFcyTrainVisit = null;

    // The relay visit for the next facility arrives as a GUI field change holding a train visit
    // gkey; a value that is not a Long reads as 0.
    if(changes.hasFieldChange(RailGuiMetafield.RVDTLS_NEXT_FCY_RAIL_VISIT)){

      FieldChange fieldChange = changes.getFieldChange(RailGuiMetafield.RVDTLS_NEXT_FCY_RAIL_VISIT);
      Object obj = fieldChange.getNewValue();
      Long nextFcyTvGkey = 0L;
      if(obj instanceof Long){
        nextFcyTvGkey = (Long) obj;
      }

      // A gkey of 0 throws straight away, before the phase is looked at, so any request that
      // carries this field must name a real train visit.
      if( nextFcyTvGkey == 0){
        throw BizViolation.create(RailPropertyKeys.TRAIN__VISIT__DETAILS_FOR_NEXT_FACILITY_NOT_CREATED, violations);
      }else{
        nextFcyTrainVisit = TrainVisitDetails.loadByGkey(nextFcyTvGkey);
      }

    }

    /** Checking if nextTVD is present or not if not then will throw BizViolation.**/
    if(CarrierVisitPhaseEnum.DEPARTED.equals(newPhase) && carrierVisit.getCvNextFacility() != null){

      // Only a DEPARTED request for a train with a next facility gets here. It needs a relay train
      // visit, and that visit must not be outbound-only, because further down the outbound
      // railcars are bound to it as inbound cars.
      if(nextFcyTrainVisit == null){
        // Train has a next facility but no next rail visit defined. Train
        // departure is not allowed in such condition.
        throw BizViolation.create(RailPropertyKeys.NO_NEXT_RAIL_VISIT, violations, carrierVisit.getCvId(), null);
      }else{
        // If the next visit train is outbound then throw a biz violation.
        if(TrainDirectionEnum.OUTBOUND.equals(nextFcyTrainVisit.getRvdtlsdDirection())){
          throw BizViolation.create(RailPropertyKeys.RAIL__RELAY_FACILITY_TRAIN_VISIT_CANNOT_BE_OUTBOUND_ONLY_TRAIN, violations, nextFcyTrainVisit.getCvdCv().getCvId());
        }
      }
    }

    // Flags for the timestamps the new phase demands. Each flag that is set is checked below, and
    // a missing value becomes a field violation.
    boolean requiresETA = false;
    boolean requiresETD = false;
    boolean requiresATA = false;
    boolean requiresATD = false;
    boolean requiresStartWork = false;
    boolean requiresEndWork = false;

    /**
     * determine if the user is allowed to recall a visit phase
     */
    CarrierVisitPhaseEnum[] allowed;
    // Users with the recall privilege may also step back to the previous phase; everyone else gets
    // only the forward transitions defined for the current phase.
    if (ArgoPrivs.ALLOW_VESSEL_TRAIN_RECALL.isAllowed(ContextHelper.getThreadUserContext())) {
      allowed = CarrierVisitPhaseRules.getValidPhaseTransitionsIncludingPrevPhase(currentPhase);
    } else {
      allowed = CarrierVisitPhaseRules.getValidPhaseTransitions(currentPhase);
    }
    // A null new phase counts as valid. Otherwise the loop stops at the first allowed phase equal
    // to the requested one, and no match leaves the flag false.
    boolean validTransition = (newPhase == null);

    for (int i = 0; !validTransition && (i < allowed.length); i++) {
      if (allowed[i].equals(newPhase)) {
        validTransition = true;
      }
    }

    if((changes!=null)){
      // The relay-visit field was read above; it is removed so that applyFieldChanges does not try
      // to set it on the train visit.
      if (changes.hasFieldChange(RailGuiMetafield.RVDTLS_NEXT_FCY_RAIL_VISIT)) {
        changes.removeFieldChange(RailGuiMetafield.RVDTLS_NEXT_FCY_RAIL_VISIT);
      }
    }
    // The changes are applied and flushed before the timestamp checks. An ETA, ATA, ATD or work
    // time entered in the same request therefore already counts when the required fields are
    // checked.
    rvdtls.applyFieldChanges(changes);

    Roastery.getHibernateApi().flush();

    // Puts back the phase read at the start, whatever the applied changes set, so the phase itself
    // only moves through the transition branches below.
    carrierVisit.setCvVisitPhase(currentPhase);

    // The legality check comes only after the changes were applied and flushed; an illegal request
    // still throws here, before any transition runs.
    if (!validTransition) {
      throw BizViolation.create(RailPropertyKeys.ADVANCE_ILLEGAL, violations, currentPhase, newPhase);
    }


    // Each phase requires the timestamps of the phases before it plus its own. CREATED and INBOUND
    // need an ETA, ARRIVED adds ATA, WORKING adds start of work, COMPLETE adds end of work,
    // DEPARTED adds ATD, and CLOSED adds ETD. CANCELED and a null phase require nothing here.
    if (CarrierVisitPhaseEnum.CREATED.equals(newPhase)
        || CarrierVisitPhaseEnum.INBOUND.equals(newPhase)) {
      requiresETA = true;
    } else if (CarrierVisitPhaseEnum.ARRIVED.equals(newPhase)) {
      requiresETA = true;
      requiresATA = true;
    } else if (CarrierVisitPhaseEnum.WORKING.equals(newPhase)) {
      requiresETA = true;
      requiresATA = true;
      requiresStartWork = true;
    } else if (CarrierVisitPhaseEnum.COMPLETE.equals(newPhase)) {
      requiresETA = true;
      requiresATA = true;
      requiresStartWork = true;
      requiresEndWork = true;
    } else if (CarrierVisitPhaseEnum.DEPARTED.equals(newPhase)) {
      requiresETA = true;
      requiresATA = true;
      requiresATD = true;
      requiresStartWork = true;
      requiresEndWork = true;
    } else if (CarrierVisitPhaseEnum.CLOSED.equals(newPhase)) {
      requiresETA = true;
      requiresETD = true;
      requiresATA = true;
      requiresATD = true;
      requiresStartWork = true;
      requiresEndWork = true;
    }

    // For Outbound/Through,
    //   an ETD is required at all states except Created and Canceled
    TrainDirectionEnum tvDirection = rvdtls.getRvdtlsdDirection();
    // Outbound and through trains also need an ETD in every phase except CREATED and CANCELED, and
    // that includes a request with no phase at all.
    boolean isOutboundOrThroughTrain = TrainDirectionEnum.OUTBOUND.equals(tvDirection) || TrainDirectionEnum.THROUGH.equals(tvDirection);

    if (isOutboundOrThroughTrain &&
        !(CarrierVisitPhaseEnum.CREATED.equals(newPhase)) &&
        !(CarrierVisitPhaseEnum.CANCELED.equals(newPhase))) {
      requiresETD = true;
    }

    // make sure the required times are provided
    if (requiresETA) {
      // Each check passes the running violation on as parent, so every missing timestamp ends up
      // in one violation. Example: an outbound train going to DEPARTED with no ATA and no ATD
      // yields one violation that lists both fields, plus ETD if that is missing too.
      violations = ensureTimestamp(rvdtls.getCvdETA(), ArgoField.CVD_E_T_A, violations);
    }
    if (requiresETD) {
      violations = ensureTimestamp(rvdtls.getCvdETD(), ArgoField.CVD_E_T_D, violations);
    }
    if (requiresATA) {
      violations = ensureTimestamp(carrierVisit.getCvATA(), ArgoField.CV_A_T_A, violations);
    }
    if (requiresATD) {
      violations = ensureTimestamp(carrierVisit.getCvATD(), ArgoField.CV_A_T_D, violations);
    }
    if (requiresStartWork) {
      violations = ensureTimestamp(rvdtls.getRvdtlsTimeStartWork(), RailField.RVDTLS_TIME_START_WORK, violations);
    }
    if (requiresEndWork) {
      violations = ensureTimestamp(rvdtls.getRvdtlsTimeEndWork(), RailField.RVDTLS_TIME_END_WORK, violations);
    }

    if (violations != null) {
      throw violations;
    }

    // The ATD that the request itself supplies, not the stored one; it is used only when no phase
    // change is requested.
    FieldChange fieldChange = changes.getFieldChange(RailCompoundField.RVDTLS_A_T_D);

    Date rvdtlsATD = fieldChange == null ? null : (Date) fieldChange.getNewValue();
    // With no phase change but a new ATD, every unit found on board gets that ATD as its time-out.
    if ((newPhase == null) && (rvdtlsATD != null)) {
      verifyUnitsOnBoard(carrierVisit, rvdtlsATD);
    }

    // Activity before and after decides the branch: moving from a non-active phase to an active
    // one activates the carrier visit and its units.
    boolean wasActive = areUnitsActive(currentPhase);
    boolean nowActive = areUnitsActive(newPhase);

    String backgroundJobName = null;
    CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");

    // Only the first matching branch runs. Example: an allowed move from CREATED straight to
    // DEPARTED goes through activation and skips the departure handling that follows.
    if (!wasActive && nowActive) {
      // activate the visit and the units onboard
      backgroundJobName = cm.transitionCarrierAndUnitsOnboard(newPhase, carrierVisit, carrierVisit.getCvATA(), false);
    } else if (CarrierVisitPhaseEnum.DEPARTED.equals(newPhase)) {
      // An inbound train must pass its own departure validation first; its violations are the only
      // ones that can stop the departure at this point.
      if (TrainDirectionEnum.INBOUND.equals(tvDirection)) {
        violations = rvdtls.validateInboundTrainAllowedToDepart(violations);
      }
      if (violations != null) {
        throw violations;
      }

      CarrierVisit nextCv = null;
      if(nextFcyTrainVisit != null) {
        nextCv = nextFcyTrainVisit.getCvdCv();
      }

      // If the next inbound visit is in place, change outbound visits to inbound visits for next train
      RailcarVisit rcv = null;
      // With a relay visit in place, each outbound railcar visit whose car still has an active
      // visit gets an active visit bound to the relay train as inbound. That visit uses the car's
      // discharge point and outbound sequence and belongs to the relay train's facility.
      if (nextCv != null) {
        Set rcarvisits = rvdtls.getRvdtlsOutboundRailcarVisits();
        for (Object rcarvisit : rcarvisits) {
          rcv = (RailcarVisit) rcarvisit;
          RailcarVisit railcarVisit = RailcarVisit.findActiveRailCarVisit(rcv.getRcarvRailcar());
          if (railcarVisit != null) {
            RailManager rm = (RailManager) Roastery.getBean("railManager");
            rm.findOrCreateActiveRailcarVisit(nextFcyTrainVisit, null, rcv.getRcarvRailcar(), rcv.getRcarvDischargePoint(), null, rcv.getRcarvOutSeq(), null);
          }
        }
      }
      // The departure transition uses the stored ATD and the relay carrier visit, which is null
      // when there is no next facility.
      backgroundJobName = cm.transitionCarrierAndUnitsOnboard(newPhase, carrierVisit, carrierVisit.getCvATD(), false, nextCv);

      // Train-level departure handling runs after the carrier and its units have transitioned.
      // Inbound trains then also check the units on board and run their inbound-specific departure
      // step.
      rvdtls.handleTrainDeparture();
      if (TrainDirectionEnum.INBOUND.equals(tvDirection)) {
        rvdtls.verifyUnitsOnBoard();
        rvdtls.handleInboundTrainDeparture();
      }
    } else if (CarrierVisitPhaseEnum.CLOSED.equals(newPhase) && isOutboundOrThroughTrain) {
      // Closing an outbound or through train transitions its units as well; closing an inbound
      // train falls through to the later branches.
      backgroundJobName = cm.transitionCarrierAndUnitsOnboard(newPhase, carrierVisit, null, false);
    } else if (carrierVisit.isNewPhaseRecallingVisit(newPhase)) {
      // A recall transitions the carrier and units first and then runs the train visit's own
      // recall handling.
      backgroundJobName = cm.transitionCarrierAndUnitsOnboard(newPhase, carrierVisit, null, false);
      rvdtls.handleTrainRecall();

    } else if (!wasActive && CarrierVisitPhaseEnum.CANCELED.equals(newPhase)) {
      // Cancelling a visit whose units were never active still goes through the carrier manager.
      // From an active phase, a cancel that is not a recall sets the phase directly in the last
      // branch.
      backgroundJobName = cm.transitionCarrierAndUnitsOnboard(newPhase, carrierVisit, null, false);

    } else if (newPhase != null) {
      // update direct with the new phase
      carrierVisit.setCvVisitPhase(newPhase);
    }

    // The visibility update runs after every outcome, including a request with no phase change; a
    // missing argoRailManager bean skips it.
    ArgoRailManager rm = (ArgoRailManager) Roastery.getBean("argoRailManager");
    if(rm != null){
      rm.updateRailcarVisibilityInSPARCSOnVisitPhaseChange(carrierVisit);
    }

    // The event is recorded only when the phase really changed, compared with the phase captured
    // before the field changes were applied.
    if (!currentPhase.equals(carrierVisit.getCvVisitPhase())) {
      ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
      srvcMgr.recordEvent(EventEnum.PHASE_RV, null, null, null, rvdtls, changes);
    }

    return backgroundJobName;
  }

  // Creating new visit for the Railcar in the Facility
  private static RailcarVisit createActiveRailcarVisit(@NotNull Railcar inRailcar, @NotNull Facility inFacility) {

    // Builds and saves a new active visit for the railcar at the facility. It gets the next visit
    // number, NOT_INSPECTED, NOTSPOTTED, not disconnected at the low end, the facility's routing
    // point as discharge point, and an initial yard position.
    String rcarId = inRailcar.getRcarId();
    LOGGER.info("Creating new visit for Railcar " + rcarId + " in Facility " + inFacility.getFcyId());

    // The railcar state is found or created per railcar and per operator of the facility's
    // complex, so visits of the same car under that operator share it.
    RailcarState railcarState = RailcarState.findOrCreateRailcarState(inRailcar, inFacility.getFcyComplex().getCpxOperator());
    RailcarVisit rcv = new RailcarVisit();
    // Visit numbers count all earlier visits of this car id at the facility, active or not.
    // Example: if visits 1, 2 and 3 exist, the new one is 4; with none it is 1.
    long newVisitNbr = getMaxVisitNbrForRailcar(inRailcar, inFacility) + 1;

    rcv.setRcarvId(rcarId);

    rcv.setRcarvIsActive(Boolean.TRUE);

    rcv.updateRcarvInspectionStatus(InspectionStatusEnum.NOT_INSPECTED);
    rcv.setRcarvFacility(inFacility);
    rcv.setRcarvVisitNbr(newVisitNbr);
    rcv.setRcarvRailcarState(railcarState);
    rcv.setRcarvRailcar(inRailcar);
    rcv.updateRcarvDischargePoint(inFacility.getFcyRoutingPoint());
    rcv.setRcarvDisconnectedAtLow(Boolean.FALSE);
    rcv.setRcarvSpottingStatus(SpottingStatusEnum.NOTSPOTTED);

    //  Set an initial pos for the new rcv
    Yard yard = ContextHelper.getThreadYard();
    // Without a thread yard the facility's active yard is used. A multiple-active-yards violation
    // is only logged; the yard then stays null and leads to the no-yard failure.
    if (yard == null) {
      try {
        yard = inFacility.getActiveYard();
      }
      catch (BizViolation inBizViolation) {
        LOGGER.error("RailManagerPea.createActiveRailcarVisit: Multiple active yards in facility");
      }
      if (yard == null) {
        throw BizFailure.create(RailPropertyKeys.RAIL_LOAD_NO_YARD_DEFINED, null);
      }
    }
    // The initial position names only the yard, with no bin or slot; updateRcarvPosition replaces
    // it when the car is placed on a track later.
    final LocPosition pos = LocPosition.createLocPosition(yard, null, null);
    rcv.updateRcarvPosition(pos);

    HibernateApi.getInstance().save(rcv);
    return rcv;
  }


  private static long getMaxVisitNbrForRailcar(@NotNull Railcar inRailcar, @NotNull Facility inFacility) {

    // MAX aggregate over the visit numbers of every visit with this car id in the facility; no row
    // or a null maximum yields 0.
    DomainQuery dq = QueryUtils.createDomainQuery("RailcarVisit").addDqAggregateField(AggregateFunctionType.MAX, RailField.RCARV_VISIT_NBR).addDqPredicate(
        PredicateFactory.eq(RailField.RCARV_FACILITY, inFacility.getFcyGkey())).addDqPredicate(PredicateFactory.eq(RailField.RCARV_ID, inRailcar.getRcarId()));
    QueryResult result = Roastery.getHibernateApi().findValuesByDomainQuery(dq);
    Long maxVisitNbr = null;
    if (result.getTotalResultCount() > 0) {
      maxVisitNbr = (Long) result.getValue(0, 0);
    }
    if (maxVisitNbr == null) {
      maxVisitNbr = 0L;
    }
    return maxVisitNbr;
  }

  /**
   * Returns the highest sequence among the train's active railcar visits in its facility, or 0
   * when there are none. For an inbound train it reads the inbound sequence, otherwise the
   * outbound sequence.
   */
  public static long getMaxRailcarSequenceWithinTrain(@NotNull TrainVisitDetails inTvd) {

    CarrierVisit cv = inTvd.getCvdCv();
    Facility fcy = cv.getCvFacility();

    // If train is inbound then get the max seq Inbound sequence from the train visit
    MetafieldId tvInQuery = RailField.RCARV_TRAIN_VISIT_INBOUND;
    MetafieldId seqInQuery = RailField.RCARV_IN_SEQ;
    // isInbound decides the side: any train for which it is false is measured on its outbound
    // bindings and outbound sequence.
    if (!inTvd.isInbound()) { // if train is outbound then calculate the outbound sequence
      tvInQuery = RailField.RCARV_TRAIN_VISIT_OUTBOUND;
      seqInQuery = RailField.RCARV_OUT_SEQ;
    }

    DomainQuery dq = QueryUtils.createDomainQuery("RailcarVisit").addDqAggregateField(AggregateFunctionType.MAX, seqInQuery).addDqPredicate(PredicateFactory.eq(RailField.RCARV_FACILITY, fcy
        .getFcyGkey())).addDqPredicate(PredicateFactory.eq(RailField.RCARV_IS_ACTIVE, Boolean.TRUE)).addDqPredicate(PredicateFactory.eq(tvInQuery, inTvd.getPrimaryKey()));

    QueryResult result = Roastery.getHibernateApi().findValuesByDomainQuery(dq);
    Long inSeq = null;
    if (result.getTotalResultCount() > 0) {
      inSeq = (Long) result.getValue(0, 0);
    }
    if (inSeq == null) {
      inSeq = 0L;
    }
    return inSeq;
  }
  /**
   * Regenerates a railcar visit's wagon pin settings in a separate persistence transaction under
   * the thread's user context, marked as a system internal update.
   */
  static public void generateCurrentPinSettings(@NotNull final Serializable inRailcarVisitGkey, final boolean  inIsEmptyCar) {

    UserContext uc = ContextHelper.getThreadUserContext();
    ArgoUtils.markSystemInternalUpdateInProgress();
    PersistenceTemplate pt = new PersistenceTemplate(uc);
    pt.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
     // The visit is hydrated inside the callback so that it belongs to the transaction's own
     // session.
     RailcarVisit rCarVisit = RailcarVisit.hydrate(inRailcarVisitGkey);
        rCarVisit.generateWagonCurrentPinSettings(inIsEmptyCar);
      }

    });
  }

  /**
   * Unlike the method above, this runs in the caller's transaction and session; the visit must
   * exist for the gkey.
   */
  static public void generateCurrentUfvConeStatus(@NotNull Serializable inRailcarVisitGkey) {
    RailcarVisit rCarVisit = RailcarVisit.hydrate(inRailcarVisitGkey);
    rCarVisit.reGenerateOnBoardUfvConeStatus();
  }



    /**
     * Loads a unit onto a railcar of an outbound train. The railcar is found or created with the
     * train's railroad as owner. An active visit of it that is bound to a different outbound train
     * that is still open is rejected. The visit is then found or created with the given sequence
     * as outbound sequence. Finally the unit's routing is checked, the slot is validated against
     * the railcar, and the unit manager performs the load onto the railcar visit.
     */
    @Override
    public UnitFacilityVisit loadUnitToRailcar(TrainVisitDetails inTrainVisit,
                                               String inUnitDigits,
                                               String inRailcarId,
                                               String inRailcarTypeId,
                                               Long inRailcarSequence,
                                               String inRailcarPositionSlot)
            throws BizViolation {

        RailcarType railcarType = null;
        // An unknown or null type id leaves the railcar type null for findOrCreateRailcar.
        if (inRailcarTypeId != null) {
            railcarType = RailcarType.findRailcarType(inRailcarTypeId);
        }

        Railcar rCar = Railcar.findOrCreateRailcar(inRailcarId, railcarType, inTrainVisit.getRvdtlsRR());
        // Scoping is off, so a visit outside the user's scope still blocks a conflicting load.
        RailcarVisit railCarVisit = findActiveRailcarVisit(inTrainVisit.getCvdCv().getCvFacility(), inRailcarId, Boolean.FALSE);
        // do not allow to load unit to the railcar if exists another active railcar visit with outbound set

        if (railCarVisit != null) {
            // An outbound train in CLOSED, DEPARTED, COMPLETE, CANCELED or ARCHIVED no longer
            // blocks the car; any other phase does if it is a different train.
            boolean isOBCvValid = validateOutboundCV(railCarVisit, inTrainVisit);
            if (!isOBCvValid) {
                throw BizViolation.create(RailPropertyKeys.RAIL__CAR_WITH_ANOTHER_OB_CV, null, inRailcarId, railCarVisit.getOutboundCv().getCvId());
            }
        }
        // The train goes in as the outbound train, with the sequence as outbound sequence and a
        // null discharge point; no inbound binding is made here.
        railCarVisit = findOrCreateActiveRailcarVisit(null, inTrainVisit, rCar, null, null, null, inRailcarSequence);

        // Use the given train as outbound if not set
        if (railCarVisit != null && railCarVisit.getOutboundCv() == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("loadToRail: rCarVisit = " + railCarVisit);
            }
            // A visit that still has no outbound carrier is bound to this train with sequence 1.
            railCarVisit.updateOutboundTrain(inTrainVisit, null, 1L);
        }

        // Throws unless exactly one active unit facility visit matches the digits.
        UnitFacilityVisit ufv = findActiveUfvForUnitDigits(inUnitDigits);
        // A unit whose intended outbound carrier is not a train or railcar must be rerouted first,
        // unless its actual outbound carrier is a train or railcar. An intended carrier with no
        // carrier mode is let through.
        if (ufv.getUfvIntendedObCv() != null) {
            CarrierVisit ufvIntendedObCv = ufv.getUfvIntendedObCv();
            LocTypeEnum intendedMode = ufvIntendedObCv.getCvCarrierMode();
            if (intendedMode != null) { // just load without setting intendedOutboundCV (same logic when booked the intendedOb purposely left blank)
                boolean assignedToIntendedTrain = LocTypeEnum.TRAIN.equals(intendedMode) || LocTypeEnum.RAILCAR.equals(intendedMode);
                if (!assignedToIntendedTrain) {
                    boolean assignedToActTran = false;
                    LocTypeEnum actualMode = ufv.getUfvActualObCv() != null ? ufv.getUfvActualObCv().getCvCarrierMode() : null;
                    if (ufv.getUfvActualObCv() != null && actualMode != null) { // ok if assigned to act OB CV
                        assignedToActTran = LocTypeEnum.TRAIN.equals(actualMode) || LocTypeEnum.RAILCAR.equals(actualMode);
                    }
                    if (!assignedToActTran) {
                        throw BizViolation.create(RailPropertyKeys.RAIL__CHANGE_ROUTING_INFO_FIRST, null, inUnitDigits, intendedMode);
                    }
                }
            }
        }

        if (inRailcarPositionSlot != null) {
            // The slot is validated against the railcar's layout and the unit before any move is
            // made.
            rCar.validateSlotPosition(inRailcarPositionSlot, ufv);
        }

        UnitManager unitManager = (UnitManager) Roastery.getBean("unitManager");
        unitManager.loadUnitToOutboundVisit(ufv,
                                            railCarVisit, // if null, it's just direct to train
                                            null, // no carrier
                                            inRailcarPositionSlot,
                                            null); // no predeclared move
        return ufv;
    }

    /**
     * Discharge a unit from a train.
     *
     * @throws com.talbero.framework.util.BizViolation
     */
    @Override
    public UnitFacilityVisit dischargeUnitFromRailcar(String inUnitDigits, TrainVisitDetails inTrainVisitDet, String inYardSlot) throws BizViolation {

        // Insists on a valid yard bin for the discharge slot.
        return dischargeUnitFromRailcar(inUnitDigits, inTrainVisitDet, inYardSlot, true);
    }

    @Override
    public UnitFacilityVisit dischargeUnitFromRailcar(String inUnitDigits, TrainVisitDetails inTrainVisitDet, String inYardSlot, boolean inInsistOnValidBin) throws BizViolation {

        // Throws unless exactly one active unit facility visit matches the digits.
        UnitFacilityVisit ufv = findActiveUfvForUnitDigits(inUnitDigits);
        LocPosition position = ufv.getUfvLastKnownPosition();
        // A unit with no known position, or positioned on a RAILCAR or a TRAIN, may be discharged;
        // any other location type throws with the position name.
        if (position != null && !LocTypeEnum.RAILCAR.equals(position.getPosLocType())) {
            if (!LocTypeEnum.TRAIN.equals(position.getPosLocType())) {
                throw BizViolation.create(RailPropertyKeys.RAIL__DISCHARGE_UNIT_NOT_ON_TRAIN, null, inUnitDigits, position.getPosName());
            }
        }

        UnitManager unitManager = (UnitManager) Roastery.getBean("unitManager");
        // The discharge itself runs through the unit manager, with the bin check as the caller
        // chose.
        unitManager.dischargeUnitFromInboundVisit(ufv, inTrainVisitDet, null, inYardSlot, null, inInsistOnValidBin);
        return ufv;
    }

    /**
     * Resolves the single active unit facility visit for some unit digits. Blank digits skip the
     * query and count as no result. The query's total count decides: 0 throws none-found, more
     * than 1 throws with the count, and exactly 1 loads the visit by the gkey in the first row. A
     * gkey that no longer loads is a failure rather than a violation.
     */
    UnitFacilityVisit findActiveUfvForUnitDigits(String inUnitDigits) throws BizViolation {
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        int totalResultCount = 0;
        QueryResult queryResult = null;
        if (!StringUtils.isEmpty(inUnitDigits)) {
            queryResult = unitFinder.doUfvQuery(inUnitDigits, 1, false);
            totalResultCount = queryResult.getTotalResultCount();
        }

        if (totalResultCount == 0) {
            throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NO_ACTIVE_UNITS, null, inUnitDigits);
        }
        if (totalResultCount > 1) {
            throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_MANY_OF_SPECIFIC_DIGITS, null, totalResultCount, inUnitDigits);
        }
        Serializable ufvKey = (Serializable) queryResult.getValue(0, UnitField.UFV_GKEY);
        UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, ufvKey);
        if (ufv == null) {
            throw BizFailure.create(FrameworkPropertyKeys.FAILURE__FIND_BY_PK, null, "UnitFacilityVisit", ufvKey);
        }
        return ufv;
    }

    /**
     * Method to find if the outbound carrier visit for the given Train  equals the outbound train
     * for the Railcar visit
     */
    private static boolean validateOutboundCV(RailcarVisit inRCarVisit, TrainVisitDetails inRvd) {
        // Returns false only when the railcar visit's outbound carrier is still open and is a
        // different carrier visit from the train's. Null arguments or no outbound carrier count as
        // valid. Example: if the car's outbound train is WORKING and differs, the load is refused;
        // if it is DEPARTED, the car may be loaded onto another train.
        boolean valid = true;
        if (inRCarVisit != null && inRvd != null) {
            if (inRCarVisit.getOutboundCv() != null) {
                if (!(CarrierVisitPhaseEnum.CLOSED.equals(inRCarVisit.getOutboundCv().getCvVisitPhase()) ||
                        CarrierVisitPhaseEnum.DEPARTED.equals(inRCarVisit.getOutboundCv().getCvVisitPhase()) ||
                        CarrierVisitPhaseEnum.COMPLETE.equals(inRCarVisit.getOutboundCv().getCvVisitPhase()) ||
                        CarrierVisitPhaseEnum.CANCELED.equals(inRCarVisit.getOutboundCv().getCvVisitPhase()) ||
                        CarrierVisitPhaseEnum.ARCHIVED.equals(inRCarVisit.getOutboundCv().getCvVisitPhase())

                )) {
                    if (!inRCarVisit.getOutboundCv().equals(inRvd.getCvdCv())) {
                        valid = false;
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Arrive the train
     *
     * @param inRvd  Train Visit
     * @param inATA  ATA
     * @throws BizViolation
     */
    @Override
    public void arriveTrainToFacility(TrainVisitDetails inRvd, java.sql.Date inATA)
            throws BizViolation {

        inRvd.arriveTrain(inATA);
    }

    /**
     * Depart the train
     *
     * @param inRvd  Train Visit
     * @param inATD  ATD
     * @throws BizViolation
     */
    @Override
    public void departTrainFromFacility(TrainVisitDetails inRvd, java.sql.Date inATD)
            throws BizViolation {

        inRvd.departTrain(inATD);
    }

    /**
     * Assigns the unit (by unitdigits) to an inbound rail visit and slot. Detects whether
     * rail visit gkey or rail car has been passed in. If so, use em, else use generic
     * current facility rail visit.  Uses arrive position field in FieldChanges.
     *
     * @param inFields FieldChanges - must contain a field for unit digits; may contain
     *                  inbound rail visit, rail car, rail car sequence and arrive slot
     * @return gkey of the matched unit, or null if the assignment failed
     * @throws BizViolation
     */

    @Override
    @Nullable
    public Serializable assignToIBTrain(FieldChanges inFields) throws BizViolation {
        // Missing unit digits is a programming failure rather than a user violation.
        boolean haveDigits = inFields.getFieldChange(InventoryBizMetafield.UNIT_DIGITS) != null;
        if (!haveDigits) {
            throw BizFailure.create("no digits in FieldChanges");
        }
        String digits = (String) inFields.getFieldChange(InventoryBizMetafield.UNIT_DIGITS).getNewValue();
        UnitFinder finder = (UnitFinder) Roastery.getBean("unitFinder");
        // Exactly one match is required; zero or several end in a violation naming the digits or
        // the count.
        SearchResults results = finder.findUfvByDigits(digits, true, false);
        if (results == null || results.getFoundCount() == 0) {
            throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NONE, null, digits);
        }
        if (results.getFoundCount() > 1) {
            throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_MANY, null, String.valueOf(results.getFoundCount()));
        } else {
            UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, results.getFoundPrimaryKey());
            // A unit facility visit or unit that cannot be loaded is reported as none found for
            // the digits.
            if (ufv == null) throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NONE, null, digits);

            // Within the thread facility, a unit already in the yard cannot be assigned to an
            // inbound train; units of other facilities skip this check.
            if (ContextHelper.getThreadFacility().equals(ufv.getUfvFacility())) {
                if (ufv.getUfvLastKnownPosition() != null && LocTypeEnum.YARD.equals(ufv.getUfvLastKnownPosition().getPosLocType())) {
                    throw BizViolation.create(InventoryPropertyKeys.MOVE__INVALID_MOVE_KIND, null, digits, LocTypeEnum.YARD, LocTypeEnum.TRAIN);
                }
            }
            Unit unit = ufv.getUfvUnit();

            if (unit == null) throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NONE, null, digits);

            RailcarVisit rCarVisit = null;
            TrainVisitDetails rvdtls;
            LocPosition pos;
            String rCarId = null;
            Long rCarSeq = null;
            String slotId = "";

            // With an explicit inbound train visit gkey, the railcar id, railcar sequence and
            // arrival slot are read when present, and each field consumed is removed from
            // inFields.
            if (inFields.getFieldChange(RailBizMetafield.UNIT_I_B_RAIL_VISIT) != null) {
                Long gkey = (Long) inFields.getFieldChange(RailBizMetafield.UNIT_I_B_RAIL_VISIT).getNewValue();
                rvdtls = TrainVisitDetails.hydrate(gkey);
                inFields.removeFieldChange(RailBizMetafield.UNIT_I_B_RAIL_VISIT);
                if (inFields.getFieldChange(RailBizMetafield.UNIT_RAIL_CAR) != null) {
                    rCarId = (String) inFields.getFieldChange(RailBizMetafield.UNIT_RAIL_CAR).getNewValue();
                    inFields.removeFieldChange(RailBizMetafield.UNIT_RAIL_CAR);
                }
                if (inFields.getFieldChange(RailBizMetafield.UNIT_RAIL_CAR_SEQ) != null) {
                    rCarSeq = (Long) inFields.getFieldChange(RailBizMetafield.UNIT_RAIL_CAR_SEQ).getNewValue();
                    inFields.removeFieldChange(RailBizMetafield.UNIT_RAIL_CAR_SEQ);
                }
                if (inFields.getFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT) != null) {
                    slotId = (String) inFields.getFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT).getNewValue();
                    inFields.removeFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT);
                }

                // A railcar id gives a railcar position on its active visit, which is found or
                // created with this train as inbound train and the sequence as inbound sequence.
                if (rCarId != null) {  // rCar & maybe slot specified
                    Railcar rCar = Railcar.findOrCreateRailcar(rCarId, null, rvdtls.getRvdtlsRR());
                    RailManager rm = (RailManager) Roastery.getBean("railManager");
                    rCarVisit = rm.findOrCreateActiveRailcarVisit(rvdtls, null, rCar, null, null, rCarSeq, null);

                }
                if (rCarVisit != null) {
                    pos = LocPosition.createRailcarPosition(rCarVisit, slotId, "");
                } else {
                    // Without a railcar visit the unit gets a plain train position, carrying the
                    // railcar id as text when one was given.
                    pos = LocPosition.createTrainPosition(rvdtls.getCvdCv(), (rCarId != null ? rCarId : ""), slotId, "");
                }
            } else { // load not specified, find or create gen'c IB visit to park the unit under
                // Without a train visit the unit is parked on the generic test inbound visit and
                // the railcar and slot fields are dropped; slotId is still empty here, so the
                // position has no slot.
                rvdtls = TrainVisitDetails.findOrCreateTestVisit("GEN_IB_VISIT", TrainDirectionEnum.INBOUND);
                inFields.removeFieldChange(RailBizMetafield.UNIT_RAIL_CAR);
                inFields.removeFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT);
                pos = LocPosition.createTrainPosition(rvdtls.getCvdCv(), "", slotId, "");
            }
            // A violation from the assignment is appended to the exception chain and turns into a
            // null result instead of propagating.
            try {
                correctIbTrainForUnit(rvdtls, unit, pos);
                return unit.getUnitGkey();
            }
            catch (BizViolation bizViolation) {
                RailBizUtil.appendExceptionChain(bizViolation);
                return null;
            }

        }

    }

    /* (non-Javadoc)
    * @see com.talbero.rail.business.api.RailManager#removeRailcarsFromTrain(java.lang.Long, java.io.Serializable[])
    */
    @Override
    public void removeRailcarsFromTrain(Long inRvdtlsGkey, Serializable[] inRcarvGkeys) throws BizViolation {

        // Both arguments must be non-null, otherwise nothing happens. Each railcar visit is
        // checked in turn, and the first violation stops the loop with the earlier cars already
        // handled. A car with units on board, units that arrived on it, or planned load work
        // instructions throws. Otherwise a car bound to two different non-generic trains is only
        // detached from this train, and any other car bound to this train in either direction is
        // deleted.
        if (inRvdtlsGkey != null && inRcarvGkeys != null) {
            TrainVisitDetails rvdtls = (TrainVisitDetails) Roastery.getHibernateApi().load(TrainVisitDetails.class, inRvdtlsGkey);
            for (Serializable rcarvGkey : inRcarvGkeys) {
                RailcarVisit rcarv = (RailcarVisit) Roastery.getHibernateApi().load(RailcarVisit.class, rcarvGkey);
                //Checking for the following
                //  Railcar visit should not be attached to different non-generic inbound and outbound train visits
                boolean railcarIsOn2Trains = rcarv.getInboundCv() != null && !rcarv.getInboundCv().equals(CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex())) && rcarv.getOutboundCv() != null && !rcarv.getOutboundCv().equals(CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex())) && !rcarv.getInboundCv().getCvGkey().equals(rcarv.getOutboundCv().getCvGkey());
                if (railcarIsOn2Trains) {
                    // Only logged here; the flag decides further down whether the visit is
                    // detached or deleted.
                    LOGGER.info("Railcar Visit " + rcarv.getRcarvId() + "is attached to two train trains.It cannot be deleted");
                }

                Boolean rcarHasUnitsOnBoard = !rcarv.findAllUfvOnBoard().isEmpty();
                if (rcarHasUnitsOnBoard) {
                  LOGGER.info("Railcar Visit " + rcarv.getRcarvId() + "is has units on board.It cannot be deleted");
                  throw BizViolation.create(RailPropertyKeys.RCVISIT_CANNOT_BE_DELETED_HAS_UNIT_ONBOARD,null,rcarv.getRcarvId());
                }

                Boolean rcarCarriedUnitsOnBoard = !rcarv.findAllUfvWithArrivalPos().isEmpty();
                    if (rcarCarriedUnitsOnBoard) {
                        LOGGER.info("Railcar Visit " + rcarv.getRcarvId() + "carried units on board.It cannot be deleted");
                        throw BizViolation.create(RailPropertyKeys.RCVISIT_CANNOT_BE_DELETED_HAS_CARRIED_UNIT_ONBOARD,null,rcarv.getRcarvId());
                    }

                List<HibernatingEntity> plannedLoads = Collections.emptyList();
                plannedLoads = rcarv.findPlannedWiToLoad();
                Boolean rcarHasActiveWi = plannedLoads != null && !plannedLoads.isEmpty();
                if (rcarHasActiveWi) {
                    LOGGER.info("Railcar Visit " + rcarv.getRcarvId() + "has uncompleted Load WI.");
                    throw BizViolation.create(RailPropertyKeys.RCVISIT_CANNOT_BE_DELETED_HAS_LOAD_WI,null,rcarv.getRcarvId());
                }

                    // Both unit flags threw above when true, so only the two-train case reaches
                    // this branch, and the car keeps its binding to the other train.
                    if (rcarHasUnitsOnBoard || railcarIsOn2Trains || rcarCarriedUnitsOnBoard)
                    {
                        if (rcarv.isInboundOnTrain(rvdtls)) {
                            LOGGER.info("Disassociating Railcar Visit " + rcarv.getRcarvId() + " from I/B TrainVisit " + rvdtls.getRvdtlsId());
                            rcarv.setRcarvTrainVisitInbound(null);
                        }
                        if (rcarv.isOutboundOnTrain(rvdtls)) {
                            LOGGER.info("Disassociating Railcar Visit " + rcarv.getRcarvId() + " from O/B TrainVisit " + rvdtls.getRvdtlsId());
                            rcarv.setRcarvTrainVisitOutbound(null);
                        }
                    } else {
                        // A visit not bound to this train in either direction is left untouched,
                        // even though its gkey was passed in.
                        if (rcarv.isInboundOnTrain(rvdtls) || rcarv.isOutboundOnTrain(rvdtls)) {
                            LOGGER.info("Deleting Railcar Visit " + rcarv.getRcarvId() + " since it is neither associated with an I/B train nor with an O/B train ");
                            Roastery.getHibernateApi().delete(rcarv);
                        }
                    }

                }
            }

    }

    /**
     * Assign Unit to inbound train by yardslot without going through the generic move framework.
     * The train visit must not be canceled, complete, archived or closed.
     *
     * @param inRvdtls The train visit for the unit
     * @param inUnit   The unit
     * @param inPos    The position on the train
     * @throws BizViolation
     */
    @Override
    public void correctIbTrainForUnit(TrainVisitDetails inRvdtls, Unit inUnit, LocPosition inPos) throws BizViolation {

        // Refused when the train visit is CANCELED, COMPLETE, ARCHIVED or CLOSED; the phase must
        // not be null.
        CarrierVisitPhaseEnum phase = inRvdtls.getCvdCv().getCvVisitPhase();
        if (phase.equals(CarrierVisitPhaseEnum.CANCELED) ||
                phase.equals(CarrierVisitPhaseEnum.COMPLETE) ||
                phase.equals(CarrierVisitPhaseEnum.ARCHIVED) ||
                phase.equals(CarrierVisitPhaseEnum.CLOSED)) {
            throw BizViolation.create(RailPropertyKeys.UNIT_CANT_BE_ADDED, null, phase);
        }
        // A unit with an active visit at the thread facility has its arrival position and current
        // position corrected. Otherwise it is advised to the facility at the position, and the new
        // visit is made active if the unit has no active visit at all.
        UnitFacilityVisit ufv = inUnit.getUnitActiveUfvNowActive();
        if (ufv != null && ufv.isForFacility(ContextHelper.getThreadFacility())) {
            ufv.updateArrivePosition(inPos);
            ufv.correctPosition(inPos, false);
        } else {
            ufv = inUnit.adviseToFacility(ContextHelper.getThreadFacility(), inPos, null);
            if (inUnit.getUnitActiveUfvNowActive() == null) {
                ufv.makeActive();
            }
        }

        // The inbound carrier is assigned only after the position is in place.
        assignUnitToIBTrainVisit(inRvdtls, inUnit);
    }

    /**
     * Assign to OB train (the train visit itself is sufficient - no rail car gkey needed)
     *
     * @return primary key of the matched unit, or null if the equipment or its attached unit is not found
     * @throws BizViolation
     */
    @Override
    @Nullable
    public Long assignToOBTrain(FieldChanges inFields) throws BizViolation {

        // The full equipment id is required in inFields and is consumed here, so the later
        // applyFieldChanges on the unit does not receive it.
        String containerIdFull = (String) inFields.getFieldChange(RailCompoundField.UNIT_UE_EQ_ID).getNewValue();
        inFields.removeFieldChange(RailCompoundField.UNIT_UE_EQ_ID);

        Equipment eq = Equipment.findEquipment(containerIdFull);
        UnitFinder uFinder = (UnitFinder) Roastery.getBean("unitFinder");

        // The arrival slot is dropped; the outbound assignment does not use it.
        if (inFields.getFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT) != null) {
            inFields.removeFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT);
        }

        TrainVisitDetails rvdtls = null;
        // The train visit comes from the outbound rail visit gkey when present, else from a
        // carrier visit gkey through its visit details. With neither, it stays null and the
        // generic train visit is used.
        if (inFields.getFieldChange(RailBizMetafield.UNIT_O_B_RAIL_VISIT) != null || inFields.getFieldChange(ArgoField.CV_GKEY) != null) {
            if (inFields.getFieldChange(RailBizMetafield.UNIT_O_B_RAIL_VISIT) != null) {
                Long gkey = (Long) inFields.getFieldChange(RailBizMetafield.UNIT_O_B_RAIL_VISIT).getNewValue();
                rvdtls = TrainVisitDetails.hydrate(gkey);
           } else {
                Long gkey = (Long) inFields.getFieldChange(ArgoField.CV_GKEY).getNewValue();
                CarrierVisit cv = (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, gkey);
                rvdtls = (TrainVisitDetails)cv.getCvCvd();

            }
        }
        // Removed whichever branch ran, so the field is not applied to the unit below.
        inFields.removeFieldChange(RailBizMetafield.UNIT_O_B_RAIL_VISIT);
        // Missing equipment or a missing attached unit is reported through the message collector
        // as SEVERE and returns null instead of throwing.
        if (eq == null) {
            RailBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.EQUIPMENT_NOT_FOUND, null, new String[] {containerIdFull});
            return null;
        }
        Unit unit = uFinder.findAttachedUnit(ContextHelper.getThreadComplex(), eq);
        if (unit == null) {
            RailBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NONE, null, new String[] {containerIdFull});
            return null;
        }
        // After the outbound carrier is assigned, the remaining field changes are applied to the
        // unit, the unit is updated and its primary key is returned.
        assignUnitToOBTrainVisit(rvdtls, unit);
        //fieldsChanges set, if any, should then be applied against the unit
        unit.applyFieldChanges(inFields);
        HibernateApi.getInstance().update(unit);
        return (Long) unit.getPrimaryKey();
    }

    /**
     * Assigns the given train visit (or the generic train visit) as the inbound visit of the unit.
     */
    void assignUnitToIBTrainVisit(TrainVisitDetails inRvdtls, @NotNull Unit inUnit) throws BizViolation {
        CarrierVisit cv;

        // A null train visit means the generic train visit of the thread complex.
        if (inRvdtls == null) {
            cv = CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());
        } else {
            cv = inRvdtls.getCvdCv();
        }

        Facility facility = ContextHelper.getThreadFacility();
        UnitFacilityVisit ufv = inUnit.getUnitActiveUfvNowActive();

        boolean activeElseWhere = false;

        // Picks the unit facility visit to change: the active one when it is at the thread
        // facility, else a future one there. When the active visit is at another facility, the
        // unit's declared inbound carrier is left as it is.
        if (ufv == null) // no active one, let's find a future one
        {
            ufv = getFutureUfvForFacility(inUnit, facility);
        } else if (!ufv.isForFacility(facility)) // active one is for another facility, get the future one
        {
            ufv = getFutureUfvForFacility(inUnit, facility);
            activeElseWhere = true;
        }

        // No usable visit at the facility means the unit's visit history is too old for this
        // change.
        if (ufv == null) // no ufv found at all
        {
            throw BizViolation.create(InventoryPropertyKeys.UNIT_UFV_TOO_OLD, null, inUnit.getUnitId());
        }

        // Export, import and storage units get the train as actual inbound carrier, and also as
        // declared inbound carrier unless the unit is active elsewhere. An import unit that has
        // already reached S40_YARD or a later transit state throws instead.
        if ((inUnit.getUnitCategory().equals(UnitCategoryEnum.EXPORT)) || (inUnit.getUnitCategory().equals(UnitCategoryEnum.IMPORT)) ||
                (inUnit.getUnitCategory().equals(UnitCategoryEnum.STORAGE))) {
            if ((inUnit.getUnitCategory().equals(UnitCategoryEnum.IMPORT)) && !ufv.isTransitStatePriorTo(UfvTransitStateEnum.S40_YARD)) {
                throw BizViolation.create(InventoryPropertyKeys.UNITS_ILLEGAL_LOCATION_CHANGE, null, cv.getCvId());
            }
            LOGGER.debug("Changing IB Visit of UFV " + ufv.getUfvUnit().getUnitId() + " to Inbound Train Visit " + cv.getCvId());

            if (!activeElseWhere) // keep the unit's declared IB visit when its active ufv is at another facility
            {
                inUnit.updateDeclaredIbCv(cv);
            }
            ufv.updateActualIbCv(cv);
        }

        // A transship unit must be marked DRAYIN, and only its facility visit gets the train, not
        // its declared inbound carrier. Units of any other category are left unchanged.
        if (inUnit.getUnitCategory().equals(UnitCategoryEnum.TRANSSHIP)) {
            if (!DrayStatusEnum.DRAYIN.equals(inUnit.getUnitDrayStatus())) {
                throw BizViolation.create(InventoryPropertyKeys.UNITS__NOT_DRAYIN, null, inUnit.getUnitId(), inUnit.getUnitCategory());
            }
            ufv.updateActualIbCv(cv);    //assign train visit to IB visit of Transship unit
        }
    }

    @Nullable
    private static UnitFacilityVisit getFutureUfvForFacility(Unit inUnit, Facility inFacility) {
        // Returns the first unit facility visit in the unit's set that is for the facility and
        // marked future, or null when none matches or the set is null.
        Set ufvSet = inUnit.getUnitUfvSet();

        if (ufvSet != null) {
            for (Object anUfvSet : ufvSet) {
                UnitFacilityVisit ufv = (UnitFacilityVisit) anUfvSet;
                if (ufv.isForFacility(inFacility) && ufv.isFuture()) {
                    return ufv;
                }
            }
        }

        return null;
    }

    /**
     * Assigns the given train visit (or the generic train visit) as the outbound visit of the unit.
     */
    private static void assignUnitToOBTrainVisit(TrainVisitDetails inRvdtls, Unit inUnit) throws BizViolation {
        // Outbound counterpart of the method above. The active visit is used whichever facility it
        // belongs to, else a future one at the thread facility; a null unit does nothing.
        UnitFacilityVisit ufv = inUnit == null ? null : inUnit.getUnitActiveUfvNowActive();
        CarrierVisit cv;

        if (inRvdtls == null) {
            cv = CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());
        } else {
            cv = inRvdtls.getCvdCv();
        }

        if ((inUnit != null) && ufv == null) {
            ufv = getFutureUfvForFacility(inUnit, ContextHelper.getThreadFacility());

            if (ufv == null) {
                throw BizViolation.create(InventoryPropertyKeys.UNIT_UFV_TOO_OLD, null, inUnit.getUnitId());
            }
        }

        if (inUnit != null) {
            // Import and storage units simply get the train as outbound carrier.
            if ((inUnit.getUnitCategory().equals(UnitCategoryEnum.IMPORT)) || (inUnit.getUnitCategory().equals(UnitCategoryEnum.STORAGE))) {
                ufv.updateObCv(cv);    // assign train visit to OB visit of the Import/Storage unit
            }

            // Export and transship units must have a FORWARD or RETURN dray status; a null or
            // other status throws before the carrier is set.
            if ((inUnit.getUnitCategory().equals(UnitCategoryEnum.EXPORT)) || (inUnit.getUnitCategory().equals(UnitCategoryEnum.TRANSSHIP))) {
                if ((inUnit.getUnitDrayStatus() == null) ||
                        (!inUnit.getUnitDrayStatus().equals(DrayStatusEnum.FORWARD) && !inUnit.getUnitDrayStatus().equals(DrayStatusEnum.RETURN))) {
                    throw BizViolation.create(InventoryPropertyKeys.UNITS__NOT_DRAYOFF, null, inUnit.getUnitId(), inUnit.getUnitCategory());
                }

                ufv.updateObCv(cv);    // assign train visit to OB visit of the Export/Transship unit
            }
        }
    }

    /**
     * Recalls a departed train visit if it departed within the configured number of recall days.
     *
     * @param inPrimaryKeys
     * @throws BizViolation
     */
    @Override
    public void recallTrain(Serializable[] inPrimaryKeys)
            throws BizViolation {
        // Only the first key is used; a null or empty array does nothing.
        if (inPrimaryKeys != null && inPrimaryKeys.length > 0) {
            TrainVisitDetails tv = TrainVisitDetails.hydrate(inPrimaryKeys[0]);

            CarrierVisit cvdCv = tv.getCvdCv();

            CarrierVisitPhaseEnum cvPreviousVisitPhase = cvdCv.getCvVisitPhase();
            FieldChanges fieldChanges = new FieldChanges();

            // Only a DEPARTED visit is recalled; any other non-null phase adds a SEVERE message
            // and returns without changes.
            if (cvdCv.getCvVisitPhase() != null && !cvdCv.getCvVisitPhase().equals(CarrierVisitPhaseEnum.DEPARTED)) {
                RailBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RailPropertyKeys.CANNOT_RECALL_TRAIN, null, new Object[]{tv.getRvdtlsId(), cvdCv.getCvVisitPhase()});
                return;
            } else if (cvdCv.getCvVisitPhase() != null && cvdCv.getCvVisitPhase().equals(CarrierVisitPhaseEnum.CANCELED)) {
                RailBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RailPropertyKeys.TRAIN_ALREADY_CANCELLED, null, new Object[]{tv.getRvdtlsId()});
                return;
            }

            // A departed visit with no ATD is left untouched, with no message.
            Date cvATD = cvdCv.getCvATD();
            if (cvATD != null) {
                // Elapsed time since the ATD in milliseconds, compared with the configured maximum
                // of days turned into milliseconds. Example: a maximum of 2 allows up to 2 × 24 ×
                // 60 × 60 × 1000 = 172,800,000 ms. A maximum of 0 always gives the days-exceeded
                // message.
                long noOfDays = (RailBizUtil.getDate().getTime() - cvdCv.getCvATD().getTime());

                if (RailConfig.RAIL_TRAIN_RECALL_DAYS.getMaxValue() != 0 && noOfDays <= RailConfig.RAIL_TRAIN_RECALL_DAYS.getMaxValue() * 24L * 60L * 60L * 1000L) {
                    // Clears the ATD and sets the phase back to COMPLETE before the event is
                    // built, so the event shows DEPARTED to COMPLETE and the old ATD to null.
                    assignNulltoATD(tv);
                    if (cvPreviousVisitPhase != null) {
                        fieldChanges.setFieldChange(RailCompoundField.CVD_CV_PHASE, cvPreviousVisitPhase, cvdCv.getCvVisitPhase());
                        fieldChanges.setFieldChange(ArgoField.CV_A_T_D, cvATD, cvdCv.getCvATD());
                        if (!cvPreviousVisitPhase.equals(cvdCv.getCvVisitPhase()))  {
                            ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
                            srvcMgr.recordEvent(EventEnum.PHASE_RV, null, null, null, tv, fieldChanges);
                        }
                    }
                    // Units that departed on the train are made active again after the visit
                    // itself is restored.
                    undoUnitVisitState(tv);
                } else {
                    RailBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RailPropertyKeys.NO_OF_DAYS_EXCEEDED, null, new Object[]{tv.getRvdtlsId(), String.valueOf(RailConfig.RAIL_TRAIN_RECALL_DAYS.getMaxValue())});
                }
            }
        }
    }

    /**
     * Clears the ATD, sets the phase back to COMPLETE and reactivates the outbound railcar visits.
     */
    private static void assignNulltoATD(TrainVisitDetails inTrainVisit) {
        if (inTrainVisit != null && inTrainVisit.getCvdCv() != null) {

            inTrainVisit.getCvdCv().setCvATD(null);
            inTrainVisit.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.COMPLETE);

            Set rCarVisits = inTrainVisit.getRvdtlsOutboundRailcarVisits();
            if (rCarVisits == null) {
                return;
            }
            Iterator iter = rCarVisits.iterator();
            while (iter.hasNext()) {
                RailcarVisit rv = (RailcarVisit) iter.next();
                // Reactivated visits are again found by the active railcar visit lookups by car
                // id.
                rv.setRcarvIsActive(Boolean.TRUE);
            }

        }
    }

    /**
     * When an ob train visit is recalled, any units that were on it will become ACTIVE in PW rather than DEPARTED.
     * @param inTv
     */
    private static void undoUnitVisitState(TrainVisitDetails inTv) {
        // Finds units in DEPARTED visit state whose actual or intended outbound carrier is this
        // train. Each unit becomes ACTIVE, and its most recent history facility visit becomes
        // ACTIVE with transit state S60_LOADED; both are saved.
        if (inTv == null) return;

        DomainQuery query = QueryUtils.createDomainQuery("Unit")
                .addDqPredicate(
                        PredicateFactoryBase.disjunction()
                        .add(PredicateFactory.eq(RailCompoundField.UNIT_ACTUAL_OB_CV, inTv.getCvdCv().getCvGkey()))
                        .add(PredicateFactory.eq(RailCompoundField.UNIT_INTENDED_OB_CV, inTv.getCvdCv().getCvGkey())))
                .addDqPredicate(PredicateFactory.in(InventoryField.UNIT_VISIT_STATE, new UnitVisitStateEnum[] {UnitVisitStateEnum.DEPARTED}));
        List results = HibernateApi.getInstance().findEntitiesByDomainQuery(query);
        if (results == null) return;

        for (Object result : results) {
            Unit unit = (Unit)result;
            unit.setFieldValue(InventoryField.UNIT_VISIT_STATE, UnitVisitStateEnum.ACTIVE);
            UnitFacilityVisit ufv = unit.findMostRecentHistoryUfv();
            if (ufv != null) {
                ufv.setFieldValue(InventoryField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE);
                ufv.setFieldValue(InventoryField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S60_LOADED);
                HibernateApi.getInstance().save(ufv);
            }
            HibernateApi.getInstance().save(unit);
        }
    }

    /**
     * This API is used to create train visit details and associate with carrier visit
     *
     * @param inFacility     The current Facility
     * @param inCarrierVisit The carrier visit for the train visit
     * @param inTrainETA     The ETA for the train
     * @return CarrierVisit  The given carrier visit
     */
    @Override
    public CarrierVisit createOrUpdateTrainVisitDetails(Facility inFacility, CarrierVisit inCarrierVisit, Date inTrainETA) {
        // Uses the generic railroad and no direction; the given carrier visit is returned
        // unchanged.
        Railroad railRoad = Railroad.findOrCreateGenericRailroad();
        return findorCreateTrainVisitDls(inFacility, railRoad, inCarrierVisit, inTrainETA, null);
    }

    /**
     * This util method will find or create train visit details based on the given parameters.
     */
    private CarrierVisit findorCreateTrainVisitDls(Facility inFacility, Railroad inRailroad, CarrierVisit inCarrierVisit, Date inTrainETA, String inTrainDirection) {
        // A direction string is turned into its enum when given; otherwise the train visit is
        // found or created without a direction.
        TrainDirectionEnum trainDirectionEnum = null;
        if (inTrainDirection != null) {
            trainDirectionEnum = TrainDirectionEnum.getEnum(inTrainDirection);
        }
        TrainVisitDetails trainVD = TrainVisitDetails.findOrCreateTrainVisit(inFacility, inCarrierVisit, inRailroad, null, null, trainDirectionEnum);
        // Only the ETA is written on the train visit that was found or created; its other
        // attributes stay as they are.
        if (trainVD != null) {
            trainVD.setCvdETA(inTrainETA);
            HibernateApi.getInstance().update(trainVD);
        }

        return inCarrierVisit;
    }

    /**
     * This API is used to create train visit details and associate with carrier visit
     *
     * @param inFacility     The current Facility
     * @param inRailRoadGkey Railroad GKey; the generic railroad is used if none is found
     * @param inCarrierVisit The carrier visit for the train visit
     * @param inTrainETA     The ETA for the train
     * @param inTrainDirection    The direction for the train
     * @return CarrierVisit  The given carrier visit
     */
    public CarrierVisit createOrUpdateTrainVisitDetails(Facility inFacility, Serializable inRailRoadGkey, CarrierVisit inCarrierVisit, Date inTrainETA, String inTrainDirection) {
        Railroad railRoad = null;
        // An unknown or null railroad gkey falls back to the generic railroad.
        if (inRailRoadGkey != null) {
            railRoad = Railroad.hydrate(inRailRoadGkey);
        }
        if (railRoad == null) {
            railRoad = Railroad.findOrCreateGenericRailroad();
        }
        return findorCreateTrainVisitDls(inFacility, railRoad, inCarrierVisit, inTrainETA, inTrainDirection);
    }

    /**
     * Api to update visibility in SPARCS based on Visit Phase Change.
     * @param inCarrierVisit
     */
    @Override
    public void updateRailcarVisibilityInSPARCSOnVisitPhaseChange(CarrierVisit inCarrierVisit) {
        UserContext userContext = ContextHelper.getThreadUserContext();
        // Does nothing unless the rail version setting is FULL_RAIL for the thread user.
        if (!RailConfig.RAIL_VERSION.isSetTo("FULL_RAIL", userContext)) {
            return;
        }

        TrainVisitDetails tvd = (TrainVisitDetails) inCarrierVisit.getCvCvd();
        // Each railcar visit on the train, inbound first and then outbound, decides its own
        // visibility from the train's phase.
        Set inboundCarVisits = tvd.getRvdtlsInboundRailcarVisits();
        updateVisibilityInSPARCSForRailcarVisits(tvd, inboundCarVisits);
        Set outboundCarVisits = tvd.getRvdtlsOutboundRailcarVisits();
        updateVisibilityInSPARCSForRailcarVisits(tvd, outboundCarVisits);
    }

    /**
     * Get the slot for the given railcar visit
     */
    @Nullable
    public String getRailcarVisitPosition(Serializable inRailcarVisitGkey) {
        // Returns the slot text of the railcar visit's position, or null for a null gkey, an
        // unknown visit or a visit without a position.
        if (inRailcarVisitGkey != null) {
            RailcarVisit railcarVisit = (RailcarVisit) HibernateApi.getInstance().get(RailcarVisit.class, inRailcarVisitGkey);
            LocPosition position = railcarVisit==null ? null : railcarVisit.getRcarvPosition();
            if (position != null) {
                return position.getPosSlot();
            }
        }

        return null;
    }


    /**
     * Method returns Location Position Bin of Railcar.
     */
    @Nullable
    public AbstractBin getRailcarVisitLocPositionBin(Serializable inRailcarVisitGkey) {
        // Unlike the method above, the visit and its position must exist; only a null gkey returns
        // null.
        if (inRailcarVisitGkey != null) {
            RailcarVisit railcarVisit = RailcarVisit.hydrate(inRailcarVisitGkey);
            LocPosition position = railcarVisit.getRcarvPosition();
            return position.getPosBin();
        }

        return null;
    }

    /*
     * Method to get Location based on Railcar
     */
    public ILocation getRailcarVisitILocation(Serializable inRailcarVisitGkey) {
        if (inRailcarVisitGkey != null) {
            // The railcar visit itself serves as the location.
            return RailcarVisit.hydrate(inRailcarVisitGkey);
        }

        return null;
    }

    /**
     * API to update SPARCS visibility of railcar
     * @param inTvd
     * @param inCarVisits
     */
    private static void updateVisibilityInSPARCSForRailcarVisits(TrainVisitDetails inTvd, Set inCarVisits) {
        // A null set or null entries in it are skipped.
        if(inCarVisits != null){
            Iterator iterator = inCarVisits.iterator();
            while (iterator.hasNext()) {
                RailcarVisit rcarVisit = (RailcarVisit) iterator.next();
                if (rcarVisit != null) {
                    rcarVisit.determineSPARCSVisibilityOnTVPhaseChange(inTvd);
                }
            }
        }
    }

    /**
     * API to update the positions of the units on board a railcar visit
     * @param inRailCarVisitGkey
     * @param inNewUnitsOnBoard
     * @param inExistingUnitsOnBoard
     * @param inPlatformNbr
     * @param inProgramData
     * @throws BizViolation
     */
    @Override
    public void updateRailCarUnitsPosition(Serializable inRailCarVisitGkey, Map<Long, Map<String, String>> inNewUnitsOnBoard, Map<Long, Map<String, String>> inExistingUnitsOnBoard, Long inPlatformNbr, Map<String, FieldChanges> inProgramData) throws BizViolation {
        // Delegates the whole update to a RailcarInventoryUpdater built with this manager and all
        // the arguments.
        RailcarInventoryUpdater riUpdater = new RailcarInventoryUpdater(this, inRailCarVisitGkey, inNewUnitsOnBoard, inExistingUnitsOnBoard, inPlatformNbr, inProgramData);
        riUpdater.updateInventory();
    }

    /**
     * API to update Railcar Attributes
     * @param inRailCarVisitGkey
     * @param inRailCarAttribs
     * @throws BizViolation
     */
    @Override
    public void updateRailCarAtttributes(Serializable inRailCarVisitGkey, Map<String, Object> inRailCarAttribs) throws BizViolation {
        // Changes arrive in the map under CHANGED_RAIL_CAR_ATTRIBUTES; with none, or an empty set,
        // the visit is not even loaded.
        FieldChanges inFieldDefs = (FieldChanges) (inRailCarAttribs.get("CHANGED_RAIL_CAR_ATTRIBUTES"));
        if (inFieldDefs == null || inFieldDefs.getFieldChangeCount() == 0) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("updateRailCarAtttributes: no changes,  returning without updates for rail car visit: " + inRailCarVisitGkey);
            }
            return;
        }
        RailcarVisit rCarVisit = RailcarVisit.hydrate(inRailCarVisitGkey);
        Railcar rcar = rCarVisit.getRcarvRailcar();
        // The railcar's template type changes only when the new type id resolves to an existing
        // type; an unknown id is ignored.
        if (inFieldDefs.hasFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE) && inFieldDefs.getFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE).getNewValue() != null) {
            RailcarType rcarType = RailcarType.findRailcarType((inFieldDefs.getFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE)).getNewValue().toString());
            if (rcarType != null) {
                rcar.updateRcarRailcarTemplateType(rcarType);
            }
        }

        // A track or slot change rebuilds the whole position from these two parts. Example: track
        // T1 and slot 5 give the position string T1-5----. A slot alone gives an empty string,
        // because the track is null.
        if (inFieldDefs.hasFieldChange(RailBizMetafield.RCARV_TRACK) || inFieldDefs.hasFieldChange(RailBizMetafield.RCARV_TRACK_SLOT)) {
            String track = null;
            String trackPos = null;

            if (inFieldDefs.hasFieldChange(RailBizMetafield.RCARV_TRACK)) {
                track = (inFieldDefs.getFieldChange(RailBizMetafield.RCARV_TRACK)).getNewValue().toString();
            }
            if (inFieldDefs.hasFieldChange(RailBizMetafield.RCARV_TRACK_SLOT)) {
                trackPos = (inFieldDefs.getFieldChange(RailBizMetafield.RCARV_TRACK_SLOT)).getNewValue().toString();
            }
            LocPosition rcarvPosition = deriveRailcarPosition(inRailCarVisitGkey, track, trackPos, null, null, null, null);
            rCarVisit.updateRcarvPosition(rcarvPosition);
        }

        // The flip flag, damage flag and inspection result are each applied only when they are
        // present in the changes.
        if (inFieldDefs.hasFieldChange(RailField.RCARV_IS_DIR_FLIPPED)) {
            rCarVisit.updateRcarvIsDirFlipped((Boolean) (inFieldDefs.getFieldChange(RailField.RCARV_IS_DIR_FLIPPED)).getNewValue());
        }

        if (inFieldDefs.hasFieldChange(RailCompoundField.RCARV_RAILCAR_IS_DAMAGED)) {
            // Damage is kept on the railcar state rather than on the visit.
            rCarVisit.getRcarvRailcarState().updateRcarsttIsDamaged((Boolean) (inFieldDefs.getFieldChange(RailCompoundField.RCARV_RAILCAR_IS_DAMAGED)).getNewValue());
        }

        if (inFieldDefs.hasFieldChange(RailBizMetafield.RCARV_HAS_BEEN_INSPECTED)) {
            Boolean inspected = (Boolean) inFieldDefs.getFieldChange(RailBizMetafield.RCARV_HAS_BEEN_INSPECTED).getNewValue();
            // true marks the inspection OK; false puts the visit back to NOT_INSPECTED.
            if (inspected) {
                rCarVisit.updateRcarvInspectionStatus(InspectionStatusEnum.OK);
            } else {
                rCarVisit.updateRcarvInspectionStatus(InspectionStatusEnum.NOT_INSPECTED);
            }
        }

    }



    /**
     * Applies the template type as updateRailCarAtttributes does, then spots the railcar when
     * enough location data is given. Spotting needs a non-blank track, a numeric slot and a
     * platform id above 0. A transfer point then wins over a meter mark, and with neither nothing
     * is spotted. Example: track T1, slot 3, platform 2 and meter mark 120 call locateByMeterMark
     * with T1-3, 2 and 120.
     */
    @Override
    public void processLocateByTpOrMeterMark(Serializable inRailCarVisitGkey,
                                             Map<String, Object> inRailCarAttribs)
            throws BizViolation {

        FieldChanges inFieldDefs = (FieldChanges) inRailCarAttribs.get("CHANGED_RAIL_CAR_ATTRIBUTES");
        if (inFieldDefs != null && inFieldDefs.getFieldChangeCount() != 0) {

            RailcarVisit rCarVisit = RailcarVisit.hydrate(inRailCarVisitGkey);
            Railcar rcar = rCarVisit.getRcarvRailcar();
            if (inFieldDefs.hasFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE) &&
                    inFieldDefs.getFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE).getNewValue() != null) {

                RailcarType rcarType = RailcarType.findRailcarType(inFieldDefs.getFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE).getNewValue().toString());
                if (rcarType !=  null) {
                    // update template type from railcar
                    rcar.updateRcarRailcarTemplateType(rcarType);
                }
            }

            if (inFieldDefs.hasFieldChange(RailBizMetafield.RCARV_TRACK) ||
                    inFieldDefs.hasFieldChange(RailBizMetafield.RCARV_TRACK_SLOT)) {
                String track = null;
                if (inFieldDefs.hasFieldChange(RailBizMetafield.RCARV_TRACK)) {
                    track = inFieldDefs.getFieldChange(RailBizMetafield.RCARV_TRACK).getNewValue().toString();
                }
                String trackPos = null;
                if (inFieldDefs.hasFieldChange(RailBizMetafield.RCARV_TRACK_SLOT)) {
                    trackPos = inFieldDefs.getFieldChange(RailBizMetafield.RCARV_TRACK_SLOT).getNewValue().toString();
                }
                Integer platformId = null;
                if (inFieldDefs.hasFieldChange(RailBizMetafield.RCARV_PLATFORM_ID)) {
                    platformId = (Integer)inFieldDefs.getFieldChange(RailBizMetafield.RCARV_PLATFORM_ID).getNewValue();
                }

                String transferPoint = null;
                if (inFieldDefs.hasFieldChange(RailBizMetafield.RCARV_TRANSFER_POINT)) {
                    transferPoint = (String)inFieldDefs.getFieldChange(RailBizMetafield.RCARV_TRANSFER_POINT).getNewValue();
                }
                Integer meterMark = null;
                if (inFieldDefs.hasFieldChange(RailBizMetafield.RCARV_METER_MARK)) {
                    meterMark = (Integer)inFieldDefs.getFieldChange(RailBizMetafield.RCARV_METER_MARK).getNewValue();
                }

                // has track position (make sure track and position are provided)
                if (!StringUtils.isBlank(track)
                        && !StringUtils.isBlank(trackPos) && StringUtils.isNumeric(trackPos)) {

                    // A null platform id, or one of 0 or below, skips spotting without any
                    // message.
                    if (platformId != null && platformId > 0){
                        String trackAndPos = track + "-" + trackPos;
                        if (!StringUtils.isBlank(transferPoint)) {
                            locateByTransferPoint(inRailCarVisitGkey, trackAndPos, platformId, transferPoint);
                        }
                        else if (meterMark != null) {
                            locateByMeterMark(inRailCarVisitGkey, trackAndPos, platformId, meterMark);
                        }
                    }
                }
            }
        }
        else {
              if (LOGGER.isDebugEnabled()) {
                  LOGGER.debug("processLocateByTpOrMeterMark: no changes,  returning without updates for rail car visit: " + inRailCarVisitGkey);
              }
        }
    }

    @Override
    public boolean isRailConfigured(UserContext inUserContext) {
        // Rail counts as configured for every rail version except NO_RAIL.
        return !(RailConfig.RAIL_VERSION.isSetTo("NO_RAIL", inUserContext));
    }

    public boolean includeNonOpFacilities(UserContext inUserContext) {
        return RailConfig.RAIL_INCLUDE_NON_OP_FACILITIES.isOn(inUserContext);
    }

    @Override
    public boolean validateRailTrackPosition(final UserContext inUserContext) {
        return RailConfig.RAIL_VALIDATE_TRACK_POSITION.isOn(inUserContext);
    }

    @Override
    public boolean doECSRailcarVisitSpotting(final UserContext inUserContext) {
        return RailConfig.RAIL_ALLOW_ECS_RAILCAR_SPOTTING.isOn(inUserContext);
    }

    public DomainQuery getIbOnlyTrains() {
        // Query over train visit details limited to trains whose direction is INBOUND; through
        // trains are not included.
        DomainQuery dq = QueryUtils.createDomainQuery("TrainVisitDetails")
                .addDqPredicate(
                        PredicateFactory.eq(RailField.RVDTLSD_DIRECTION, TrainDirectionEnum.INBOUND)
                );
        return dq;
    }

    @Nullable
    public Serviceable getServiceableTv(final CarrierVisit inCv) {
        return TrainVisitDetails.resolveTvdFromCv(inCv);
    }

    public DomainQuery getUnitsOnBoardRailcarPosition(final LocPosition inPosition) {
        // Active unit facility visits on the railcar in the given position and slot; when the
        // position resolves an outbound carrier visit, also filtered by its id.
        String rcSlot = inPosition.getPosSlot();

        // Filter down by railcar position slot
        final CarrierVisit obCv = inPosition.resolveOutboundCarrierVisit();
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
                .addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.RAILCAR))
                .addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_GKEY, inPosition.getPosLocGkey()))
                .addDqPredicate(PredicateFactory.eq(InventoryField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE))
                .addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_SLOT, rcSlot));

        if (obCv != null) {
            dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_ID, obCv.getCvId()));
        }
        return dq;
    }


    @Override
    public Map<Long, Map<String, String>> obtainUnitsOnRailCar(final Serializable inRailcarVisitGkey) throws BizViolation {
        // A sorted empty map for a null gkey or an unknown visit; otherwise the visit's own map of
        // slots and units.
        Map<Long, Map<String, String>> result =  new TreeMap<>();
        if (inRailcarVisitGkey == null) {
            return result;
        }
        RailcarVisit rCarVisit = RailcarVisit.hydrate(inRailcarVisitGkey);
        if (rCarVisit != null) {
            return rCarVisit.getSlotsAndUnitsOnBoard();
        }
        return result;
    }

    @Override
    public void validateTvIfUnitsOnBoard(final CarrierVisit inCarrierVisit) {
        if (inCarrierVisit == null) {
            return;
        }
        final Serializable cvGkey = inCarrierVisit.getCvGkey();

        // Throws a failure when any unit facility visit counts as on board the train by the
        // junction below.
        final Junction junction = getUnitsOnBoardTvQueryJunction(cvGkey);
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").addDqPredicate(junction);
        final List unitsOnBoard = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        if (!unitsOnBoard.isEmpty()) {
            throw BizFailure.create(RailPropertyKeys.VISIT_CANNOT_BE_DELETED_HAS_UNIT_ONBOARD, null, inCarrierVisit.getCvId());
        }
    }

    @Override
    public Junction getUnitsOnBoardTvQueryJunction(final Serializable inCvGkey) {
        // A unit counts as on board when it is advised, inbound or in S30_ECIN with this carrier
        // as actual inbound carrier, or when it is loaded or departed with this carrier as actual
        // outbound carrier.
        final Junction onTrainDisjunction = PredicateFactoryBase.disjunction()
                .add(
                        PredicateFactoryBase.conjunction()
                                .add(PredicateFactory.in(InventoryField.UFV_TRANSIT_STATE, new UfvTransitStateEnum[]{UfvTransitStateEnum.S10_ADVISED,
                                        UfvTransitStateEnum.S20_INBOUND, UfvTransitStateEnum.S30_ECIN}))
                                .add(PredicateFactory.eq(UnitField.UFV_ACTUAL_IB_CV, inCvGkey))
                )
                .add(
                        PredicateFactoryBase.conjunction()
                                .add(TransitStateQueryUtil.LOADED_OR_DEPARTED_UFV_PREDICATE)
                                .add(PredicateFactory.eq(UnitField.UFV_ACTUAL_OB_CV, inCvGkey))
        );
        return onTrainDisjunction;
    }

    @Override
    @Nullable
    public RailcarVisit createRailcarVisit(final String inRcarId, final String inRcarType, final Serializable inTvdGKey, final String inPosStr) throws BizViolation {
        // Same as the five-argument form, with no flip flag.
        return createRailcarVisit(inRcarId, inRcarType, inTvdGKey, inPosStr, null);
    }

    /*
    * Create railcar visit and spot it.
    */
    @Override
    @Nullable
    public RailcarVisit createRailcarVisit(final String inRcarId, final String inRcarType, final Serializable inTvdGKey, final String inPosStr, final Boolean inFlipFlag) throws BizViolation {
        // Creates or reuses the railcar and its active visit for a train and optionally places it
        // on a track. The train's railroad becomes the owner of a new railcar, and an existing
        // railcar with a different template type takes the given type. The train is bound as
        // inbound train, so a null train gkey makes findOrCreateActiveRailcarVisit throw. A
        // non-blank position string becomes a yard rail track position. The flip flag is applied
        // as given, and wagon pin settings are regenerated as for an empty car.
        TrainVisitDetails tvd = null;
        if (inTvdGKey != null) {
            tvd = TrainVisitDetails.hydrate(inTvdGKey);
        }

        Railroad rr = null;
        if (tvd != null) {
            rr = tvd.getRvdtlsRR();
        }

        RailcarType rcarType = RailcarType.findRailcarType(inRcarType);
        Railcar rcar = Railcar.findRailcar(inRcarId);
        if (rcar == null) {
            rcar = Railcar.createRailcar(inRcarId, rcarType, rr);
        }
        // if the railcar already exists with a different type, take the given type
        if (rcarType != null && rcar.getRcarRailcarTemplateType() != null &&
                !inRcarType.equals(rcar.getRcarRailcarTemplateType().getRcartypId())) {
            rcar.setRcarRailcarTemplateType(rcarType);
        }

        // Must have rail car visit before we spot it (handle a rail only train)
        RailcarVisit rcarVisit = findOrCreateActiveRailcarVisit(tvd, null, rcar, null, null, null, null);

        LocPosition rcarPos = null;
        if (!StringUtils.isBlank(inPosStr)) {
            rcarPos = LocPosition.createYardRailTrackPosition(rcarVisit, inPosStr, false);
        }

        if (rcarVisit != null) {
            if (rcarPos != null) {
                //spot railcar.
                rcarVisit.updateRcarvPosition(rcarPos);
            }

            // update flip direction indicator
            rcarVisit.updateRcarvIsDirFlipped(inFlipFlag);

            //generate wagon numbers
            rcarVisit.generateWagonCurrentPinSettings(true);
        }
        return rcarVisit;
    }

    /**
     * Returns the active railcar visit when a railcar id is given, else the train's carrier visit;
     * both ids null throws. An unknown railcar, or one without an active visit, throws; the latter
     * reports how many visits the railcar has.
     */
    public ILocation findRailcarVisit(String inTrainId, String inRcarId) throws BizViolation {
        ILocation carrierVisit = null;

        // Invalid argument
        if (inTrainId == null && inRcarId == null) {
            throw BizViolation.create(RailPropertyKeys.RAIL_VISIT_OR_RAILCAR_ID_IS_REQUIRED, null);
        }

        // Validate Rail Car Visit
        if (inRcarId != null) {
            Railcar rcar = Railcar.findRailcar(inRcarId);
            if (rcar == null) {
                throw BizViolation.create(RailPropertyKeys.FAILED_TO_FIND_RCAR, null, inRcarId);
            }

            carrierVisit = RailcarVisit.findActiveRailCarVisit(rcar);
            if (carrierVisit == null) {
                throw BizViolation.create(RailPropertyKeys.FAILED_TO_FIND_ACTIVE_RAILCARVISIT, null,
                        inRcarId, ContextHelper.getThreadFacility(), rcar.getRcarRailcarVisits().size());
            }
        }
        // Validate Train Visit
        else {
            CarrierVisit cv = CarrierVisit.findTrainVisit(ContextHelper.getThreadComplex(), ContextHelper.getThreadFacility(), inTrainId);
            if (cv == null) {
                throw BizViolation.create(RailPropertyKeys.TRAIN_VISIT_NOT_FOUND, null, inTrainId);
            }

            TrainVisitDetails tvdtls = TrainVisitDetails.resolveTvdFromCv(cv);
            if (tvdtls == null) {
                throw BizViolation.create(RailPropertyKeys.TRAIN_VISIT_NOT_FOUND, null, inTrainId);
            }
            carrierVisit = tvdtls.getCvdCv();
        }

        return carrierVisit;
    }

    public ILocation findOrCreateRailcarVisit(final String inInboundTrainId, final String inOutboundTrainId, final String inRcarId)
            throws BizViolation {
        Facility fcy = ContextHelper.getThreadFacility();
        TrainVisitDetails inTvdtls = null;
        TrainVisitDetails outTvdtls = null;
        DataSourceEnum dataSource = ContextHelper.getThreadDataSource();
        // With no thread facility, a data source whose key starts with EDI takes the facility from
        // the EDI posting context.
        if (fcy == null && dataSource != null && dataSource.getKey() != null && dataSource.getKey().startsWith("EDI") && ContextHelper.getThreadEdiPostingContext() != null) {
            fcy = ContextHelper.getThreadEdiPostingContext().getFacility();
        }
        // Validate Inbound Train Visit
        if (inInboundTrainId != null && !inInboundTrainId.isEmpty()) {
            // Each given train id must resolve to a train visit with details in the facility; a
            // null or empty id is skipped.
            CarrierVisit cv = CarrierVisit.findTrainVisit(ContextHelper.getThreadComplex(), fcy, inInboundTrainId);
            if (cv == null) {
                throw BizViolation.create(RailPropertyKeys.TRAIN_VISIT_NOT_FOUND, null, inInboundTrainId);
            }
            inTvdtls = TrainVisitDetails.resolveTvdFromCv(cv);
            if (inTvdtls == null) {
                throw BizViolation.create(RailPropertyKeys.TRAIN_VISIT_NOT_FOUND, null, inInboundTrainId);
            }
        }

        // Validate Outbound Train Visit
        if (inOutboundTrainId != null && !inOutboundTrainId.isEmpty()) {
            CarrierVisit cv = CarrierVisit.findTrainVisit(ContextHelper.getThreadComplex(), fcy, inOutboundTrainId);
            if (cv == null) {
                throw BizViolation.create(RailPropertyKeys.TRAIN_VISIT_NOT_FOUND, null, inOutboundTrainId);
            }
            outTvdtls = TrainVisitDetails.resolveTvdFromCv(cv);
            if (outTvdtls == null) {
                throw BizViolation.create(RailPropertyKeys.TRAIN_VISIT_NOT_FOUND, null, inOutboundTrainId);
            }
        }

        // The railcar must already exist; it is not created here.
        Railcar rcar = Railcar.findRailcar(inRcarId);
        if (rcar == null) {
            throw BizViolation.create(RailPropertyKeys.FAILED_TO_FIND_RCAR, null, inRcarId);
        }

        // Validate the rail cart and railcar visit
        RoutingPoint dischPoint = (fcy != null ) ? fcy.getFcyRoutingPoint() : null;

        // The facility's routing point becomes the discharge point for the outbound train.
        RailcarVisit rvisit = findOrCreateActiveRailcarVisit(inTvdtls, outTvdtls, rcar, null, dischPoint, null, null);
        return rvisit;
    }

    public BizViolation validateFacilityChange(final CarrierVisit inCv) {
        // Returns null when the carrier visit is not a train visit or has no railcars; otherwise
        // one violation chaining the inbound and/or outbound railcar objections.
        TrainVisitDetails tvd = TrainVisitDetails.resolveTvdFromCv(inCv);
        if (tvd == null) {
            return null;
        }

        BizViolation bv = null;
        Set ibRailcars = tvd.getRvdtlsInboundRailcarVisits();
        if (ibRailcars != null && !ibRailcars.isEmpty()) {
            bv = BizViolation.create(RailPropertyKeys.FCY_CHANGE_DISALLOWED_TRAIN_HAS_IB_RAILCARS, bv);
        }

        Set obRailcars = tvd.getRvdtlsOutboundRailcarVisits();
        if (obRailcars != null && !obRailcars.isEmpty()) {
            bv = BizViolation.create(RailPropertyKeys.FCY_CHANGE_DISALLOWED_TRAIN_HAS_OB_RAILCARS, bv);
        }

        return bv;
    }

    /**
     * Finds the active railcar visit with the given id in the given facility.
     */
    @Override
    @Nullable
    public RailcarVisit findActiveRailcarVisit(final Facility inFacility, final String inCarvId,
                                               final Boolean inScopeFlag) {

        // Expects at most one active visit per car id and facility, since a unique result is
        // requested.
        DomainQuery dq = QueryUtils.createDomainQuery("RailcarVisit")
                .addDqPredicate(PredicateFactory.eq(RailField.RCARV_FACILITY, inFacility.getFcyGkey()))
                .addDqPredicate(PredicateFactory.eq(RailField.RCARV_ID, inCarvId))
                .addDqPredicate(PredicateFactory.eq(RailField.RCARV_IS_ACTIVE, Boolean.TRUE));

        // TRUE limits the result to the current scope; FALSE lifts that limit and searches the
        // whole facility.
        dq.setScopingEnabled(inScopeFlag);
        RailcarVisit rcv = (RailcarVisit) Roastery.getHibernateApi()
                .getUniqueEntityByDomainQuery(dq);
        return rcv;
    }

    public void updateTrainVisitFlexFields(final VisitDetails inVisitDetails, final EdiTvFlexFields inEdiTvFlexFields) {
        // Only a train visit gets the flex fields; other visit details downcast to null and are
        // skipped.
        TrainVisitDetails tvd = (TrainVisitDetails) HibernateApi.getInstance().downcast(inVisitDetails, TrainVisitDetails.class);
        if (tvd != null) {
            postTvFlexFields(tvd, inEdiTvFlexFields);
        }
    }

    /**
     * True when both positions are railcar positions whose active visits both sit on the current
     * car's inbound train, or both on its outbound train when that differs from the inbound one.
     * Non-railcar positions, unknown railcars and cars without an active visit give false.
     */
    public boolean isSameTrainVisit(LocPosition inCurrentPos, LocPosition inNewPos) {
        boolean isThroughTrain = false;
        if (LocTypeEnum.RAILCAR.equals(inCurrentPos.getPosLocType()) && LocTypeEnum.RAILCAR.equals(inNewPos.getPosLocType())) {
            Railcar currentRailcar = Railcar.findRailcar(inCurrentPos.getPosLocId());
            Railcar newRailcar = Railcar.findRailcar(inNewPos.getPosLocId());
            if (currentRailcar != null && newRailcar != null) {
                RailcarVisit currentRailcarVisit = RailcarVisit.findActiveRailCarVisit(currentRailcar);
                RailcarVisit newRailcarVisit = RailcarVisit.findActiveRailCarVisit(newRailcar);
                if (currentRailcarVisit != null && newRailcarVisit != null) {
                    TrainVisitDetails currentIBTrainVisit = currentRailcarVisit.getRcarvTrainVisitInbound();
                    TrainVisitDetails currentOBTrainVisit = currentRailcarVisit.getRcarvTrainVisitOutbound();
                    Set inboundRcarVisits = null;
                    Set outBoundRcarVisits = null;
                    if (currentIBTrainVisit != null) {
                        inboundRcarVisits = currentIBTrainVisit.getRvdtlsInboundRailcarVisits();
                        if (inboundRcarVisits != null && inboundRcarVisits.contains(currentRailcarVisit)
                                && inboundRcarVisits.contains(newRailcarVisit)) {
                            return true;
                        }
                    }
                    if (currentOBTrainVisit != null && !currentOBTrainVisit.equals(currentIBTrainVisit)) {
                        outBoundRcarVisits = currentOBTrainVisit.getRvdtlsOutboundRailcarVisits();
                        if (outBoundRcarVisits != null && outBoundRcarVisits.contains(currentRailcarVisit)
                                && outBoundRcarVisits.contains(newRailcarVisit)) {
                            return true;
                        }
                    }

                }
            }
        }
        return isThroughTrain;
    }


    private void postTvFlexFields(TrainVisitDetails inTvd, EdiTvFlexFields inEdiTvFlexFields)
	{
		// A null flex value in the EDI data leaves the stored value as it is, so the data can only
		// set or overwrite a field, never clear it.
		if (inEdiTvFlexFields.getRvdtlsFlexString01() != null)
			inTvd.setRvdtlsFlexString01(inEdiTvFlexFields.getRvdtlsFlexString01());
		if (inEdiTvFlexFields.getRvdtlsFlexString02() != null)
			inTvd.setRvdtlsFlexString02(inEdiTvFlexFields.getRvdtlsFlexString02());
		if (inEdiTvFlexFields.getRvdtlsFlexString03() != null)
			inTvd.setRvdtlsFlexString03(inEdiTvFlexFields.getRvdtlsFlexString03());
		if (inEdiTvFlexFields.getRvdtlsFlexString04() != null)
			inTvd.setRvdtlsFlexString04(inEdiTvFlexFields.getRvdtlsFlexString04());
		if (inEdiTvFlexFields.getRvdtlsFlexString05() != null)
			inTvd.setRvdtlsFlexString05(inEdiTvFlexFields.getRvdtlsFlexString05());
		if (inEdiTvFlexFields.getRvdtlsFlexString06() != null)
			inTvd.setRvdtlsFlexString06(inEdiTvFlexFields.getRvdtlsFlexString06());
		if (inEdiTvFlexFields.getRvdtlsFlexString07() != null)
			inTvd.setRvdtlsFlexString07(inEdiTvFlexFields.getRvdtlsFlexString07());
		if (inEdiTvFlexFields.getRvdtlsFlexString08() != null)
			inTvd.setRvdtlsFlexString08(inEdiTvFlexFields.getRvdtlsFlexString08());
	}

    /**
     * Returns railcar anchored point
     */
    @Override
    public Point getRailcarCentroid(Serializable inRcVGkey) {
        // Returns the anchor of the visit's position, or null when the visit has no position.
        Point result = null;
        RailcarVisit rcarVisit = RailcarVisit.hydrate(inRcVGkey);
        LocPosition railcarVisitPosition = rcarVisit.getRcarvPosition();
        if (railcarVisitPosition != null) {
            result = railcarVisitPosition.getPosAnchor();
        }
        return result;
    }

    /**
     * Get list of yard rail pre-stage blocks
     */
    @Override
    public List<String> getRailPrestageBlocks(Serializable inRcVGkey) {
        // The track is the text before the first '-' of the position slot, e.g. T1 from T1-5----.
        // Its parent bin, the track plan, supplies the prestage blocks. A violation from the
        // active yard lookup is rethrown as a failure.
        Point result = null;
        RailcarVisit rcarVisit = RailcarVisit.hydrate(inRcVGkey);
        String slot = rcarVisit.getRcarvPosition() != null ? rcarVisit.getRcarvPosition().getPosSlot() : null;
        String[] railLocation = slot != null ? slot.split("\\-") :null;
        String track = railLocation != null &&  railLocation.length > 0? railLocation[0] : null;
        Facility facility = rcarVisit.getLocFacility();
        Yard yard = null;
        try {
            yard = facility.getActiveYard();
        } catch (BizViolation inBizViolation) {
            throw BizFailure.wrap(inBizViolation);
        }
        AbstractBin yardModel = yard.getYrdBinModel();
        AbstractBin trackBin = getYardUtils().findRailTrack(track, yardModel.getAbnGkey());
        return getYardUtils().getRailPrestageBlocks(trackBin.getAbnParentBin().getAbnGkey());
    }

    @Override
    @Nullable
    public Map<Long, Point> getRailcarPlatformsCentroids(Serializable inRcVGkey) {
        // A violation while computing centroids is logged and yields null.
        RailcarVisit rcarVisit = RailcarVisit.hydrate(inRcVGkey);
        try {
            return rcarVisit.getRailcarPlatformCentroid();
        } catch (BizViolation inBizViolation) {
            LOGGER.error("Exception occurred when computing railcar platform centroid: " + inBizViolation);
            return null;
        }
    }

    public double getRailcarCentroidOffset(Serializable inRcVGkey, int inPlatformSeqId, double inPlatformOffset) {
        RailcarVisit rcarVisit = RailcarVisit.hydrate(inRcVGkey);
        return rcarVisit.getRailcarCentroidOffset(inPlatformSeqId, inPlatformOffset);
    }


    @Override
    public void updateSpottingStatus(Serializable[] inRailcarGkeys) {
        // Resets each given visit's spotting status. The first time a segment id is seen, every
        // car in that segment on the same track is reset too. Example: three gkeys of cars on one
        // segment expand that segment only once.
        if (inRailcarGkeys != null && inRailcarGkeys.length > 0) {
            Set<String> parsedSegmentSet = new HashSet<String>(inRailcarGkeys.length);

            for (Serializable rcvGkey : inRailcarGkeys) {
                RailcarVisit rcv = RailcarVisit.hydrate(rcvGkey);
                rcv.resetSpottingStatus();

                String segmentId = rcv.getRcarvSegmentId();
                if (!parsedSegmentSet.contains(segmentId)){
                    List<RailcarVisit> rcvsInSameSegment = rcv.extractRailcarsInSameSegmentSameTrack();

                    for (RailcarVisit rc : rcvsInSameSegment) {
                        rc.resetSpottingStatus();
                    }
                }

                parsedSegmentSet.add(segmentId);
            }
        }
    }

    @Override
    public void resetRailcarPosition(Serializable[] inRailcarVisitGkeys) {

        if (inRailcarVisitGkeys != null && inRailcarVisitGkeys.length > 0) {
            for (Serializable rcvGkey : inRailcarVisitGkeys) {
                RailcarVisit rcv = RailcarVisit.hydrate(rcvGkey);
                rcv.resetRailcarPosition();
            }
        }
    }

    /**
     * Locate railcar by Transfer Point.
     *
     * @param inTrack      e.g. "001" or "001-2"
     * @param inPlatformId cartProfileSequence
     */
    @Override
    public void locateByTransferPoint(@NotNull Serializable inRcvGkey, String inTrack, Integer inPlatformId, String inTransferPoint) throws BizViolation {
        // Splits the track text at '-', keeping empty parts. Example: 001-2 gives track 001 and
        // sequence 2; 001 alone or 001-x gives no sequence.
        String[] trackWithSpot = inTrack == null ? null : StringUtils.splitPreserveAllTokens(inTrack, "-");
        String track = trackWithSpot == null ? null : trackWithSpot[0];
        String spot = trackWithSpot == null ? null : trackWithSpot.length > 1 ? trackWithSpot[1] : null;
        Integer rcSeqOnTrack = StringUtils.isNotBlank(spot) && StringUtils.isNumeric(spot) ? Integer.valueOf(spot) : null;
        // Spots with status TP and with neither meter mark nor GPS offset.
        locateRailcarBySpottingType(inRcvGkey, track, rcSeqOnTrack, inPlatformId, inTransferPoint, null, null, SpottingStatusEnum.TP);
    }

    private void processRailSpotting(Serializable inRcvGkey, RailcarVisit inRcv, String inTrack, String inSpot, LocPosition inRcarvPosition, SpottingStatusEnum inSpottingStatusEnum)
            throws BizViolation {
        // An invalid anchor means the position did not map onto the track, so spotting fails.
        Point rcvPosAnchor = inRcarvPosition != null ? inRcarvPosition.getPosAnchor() : null;

        if(!JTSUtils.isValidPoint(rcvPosAnchor)) {
            recordSpottingFailedServiceEvent(inRcv, RailPropertyKeys.RAILCAR_DOES_NOT_FIT_ON_RAIL_TRACK, new Object[] {inRcv.getRcarvId()});
            return;
        }

        // A numeric spot marks the car spotted and records the event, then derives the unspotted
        // neighbours: first the cars before it, then the cars after it.
        if (!StringUtils.isBlank(inSpot) && StringUtils.isNumeric(inSpot)) {
            SpottingStatusEnum oldSpottingStatus = inRcv.getRcarvSpottingStatus();
            inRcv.updateRcarvSpottingStatus(inSpottingStatusEnum);
            recordSpottingServiceEvent(inRcv, RailPropertyKeys.RAILCAR_HAS_BEEN_SPOTTED, new Object[] {inRcv.getRcarvId()}, oldSpottingStatus);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(String.format("Spotting RailcarVisit[%s] by spotting method[%s]", inRcv.getRcarvId(), inSpottingStatusEnum));
            }

            List<RailcarVisit> rcvsInSameSegment = inRcv.extractRailcarsInSameSegmentSameTrack();
            // The list starts with the preceding cars, so the later transfer point and X
            // coordinate updates run in the order before, this car, after.
            List<Serializable> updateRailcarsList =  updateRailcarsPosAnchorPoint(inRcv, rcvsInSameSegment, false); // Before
            updateRailcarsList.add(inRcvGkey);
            updateRailcarsList.addAll(updateRailcarsPosAnchorPoint(inRcv, rcvsInSameSegment, true)); // After.
            // Post Updates to DB
            HibernateApi.getInstance().flush();
            // Update TzPoint:
            for (Serializable rcvGkey : updateRailcarsList) {
                // Positions were flushed just before, so each hydrated visit sees its new anchor
                // when its transfer points and track X coordinate are recomputed.
                updateTzPointsAndTrackXCoord(rcvGkey, null); // Update/ Calculates TzPoint
            }
        } else {
            // A blank or non-numeric spot fails, with the track and spot in the message.
            recordSpottingFailedServiceEvent(inRcv, RailPropertyKeys.INVALID_SEQUENCE_ON_TRAIN, new Object[] {inRcv.getRcarvId(), inTrack, inSpot});
        }
    }

    /**
     * Translates the message into the user's locale and records a RAILCAR_SPOTTING_FAILED event; a
     * violation while recording is only logged. The visit is then always set to FLD and a warning
     * added to the thread message collector, so the caller carries on instead of throwing.
     */
    private void recordSpottingFailedServiceEvent(RailcarVisit inRcv, PropertyKey inPropertyKey, Object[] inPropertyParams) throws BizViolation{
        try {
            Locale locale = ContextHelper.getThreadUserContext().getUserLocale();
            IMessageTranslatorProvider translatorProvider = (IMessageTranslatorProvider) PortalApplicationContext.getBean("messageTranslatorProvider");
            MessageTranslator messageTranslator = translatorProvider.getMessageTranslator(locale);
            String message = messageTranslator.getMessage(inPropertyKey, inPropertyParams);
            getServicesManager().recordEvent(EventEnum.RAILCAR_SPOTTING_FAILED, message, null, null, inRcv);
        } catch (BizViolation inBizViolation) {
            //Do not throw here - records to server log
            LOGGER.error("Exception occured when recording RAILCAR_SPOTTING_FAILED event for " + inRcv.getRcarvId() + " : " + inBizViolation);
        }

        inRcv.updateRcarvSpottingStatus(SpottingStatusEnum.FLD);
        ContextHelper.getThreadMessageCollector().appendMessage(MessageLevel.WARNING, inPropertyKey, null, inPropertyParams);
    }

    /**
     * Records a RAILCAR_SPOTTED event with a field change from the old status to the current one;
     * a violation while recording is only logged.
     */
    private void recordSpottingServiceEvent(RailcarVisit inRcv, PropertyKey inPropertyKey, Object[] inPropertyParams, SpottingStatusEnum inOldValue) throws BizViolation {
        try {
            Locale locale = ContextHelper.getThreadUserContext().getUserLocale();
            IMessageTranslatorProvider translatorProvider = (IMessageTranslatorProvider) PortalApplicationContext.getBean("messageTranslatorProvider");
            MessageTranslator messageTranslator = translatorProvider.getMessageTranslator(locale);
            String message = messageTranslator.getMessage(inPropertyKey, inPropertyParams);
            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(RailField.RCARV_SPOTTING_STATUS, inOldValue, inRcv.getRcarvSpottingStatus());
            getServicesManager().recordEvent(EventEnum.RAILCAR_SPOTTED, message, null, null, inRcv, changes);
            LOGGER.info(message);
        } catch (BizViolation inBizViolation) {
            //Do not throw here - records to server log
            LOGGER.error("Exception occured when recording RAILCAR_SPOTTED event for " + inRcv.getRcarvId() + " : " + inBizViolation);
        }
    }

    @NotNull
    private static ServicesManager getServicesManager() {
        return (ServicesManager) Roastery.getBean("servicesManager");
    }

    /**
     * Marks the visit FLD, flushes, and returns the given violation downgraded to a warning.
     */
    private BizViolation raiseRailSpottingFailedWarning(RailcarVisit inRcv, BizViolation inOutBizViolation) {
        inRcv.updateRcarvSpottingStatus(SpottingStatusEnum.FLD);
        HibernateApi.getInstance().flush();
        inOutBizViolation.setSeverity(MessageLevel.WARNING);
        return inOutBizViolation;
    }

    /**
     * Process ECS spotting data.
     */
    public static void updateSpottingStatusByECS(@NotNull Serializable inRailcarVisitGkey, String inSlotPosition, Point inSlotPoint) {
        // Places a railcar again from ECS slot data, but only when it is already spotted by TP,
        // MARK or GPS. Other statuses, a missing visit or a null status do nothing.
        RailcarVisit rCarVisit = RailcarVisit.hydrate(inRailcarVisitGkey);
        // Cases in which we do nothing
        if(rCarVisit==null || rCarVisit.getRcarvSpottingStatus()==null || (!SpottingStatusEnum.TP.equals(rCarVisit.getRcarvSpottingStatus())
                && !SpottingStatusEnum.MARK.equals(rCarVisit.getRcarvSpottingStatus())
                && !SpottingStatusEnum.GPS.equals(rCarVisit.getRcarvSpottingStatus()))){
            return;
        }
        // No slot data to spot with
        if (inSlotPoint == null || inSlotPosition.isEmpty()) {
            return;
        }
        Yard yard;
        yard = ContextHelper.getThreadYard();
        AbstractBin yrdBinModel = yard.getYrdBinModel();
        // The slot point is in yard XY; it becomes a GeoPoint here, and locateByECS converts it
        // back to XY.
        GeoPoint geoPoint = yrdBinModel.getGeoPointFromXYPoint(inSlotPoint);

        if(geoPoint == null) {
            LOGGER.error("updateSpottingStatusByECS: Cannot obtain GeoPoint from XYPoint.");
            return;
        }

        try {
            // Get RailcarPlatform
            String cntNewCurrentSlot = inSlotPosition;
            Map<String, Object> parseResult = null;
            try {
                // The slot name resolves to its platform; a violation here is wrapped as a
                // failure, which the outer handler does not catch.
                parseResult = rCarVisit.getRcarvRailcar().resolveSlotToPlatform(cntNewCurrentSlot);
            } catch (BizViolation inBizViolation) {
                throw BizFailure.wrap(inBizViolation);
            }
            RailcarPlatform rcarPlatform = (RailcarPlatform) parseResult.get("PLATFORM");
            // Spotting needs the platform's sequence, not its label.
            Integer rCarPlatSeqNum = rcarPlatform.getRcarplfRailcarPlatformDetails().getPlfdSequence().intValue();

            // A new instance is needed because this method is static and locateByECS is an
            // instance method.
            RailManagerPea railmanagerPea = new RailManagerPea();
            railmanagerPea.locateByECS(rCarVisit.getRcarvId(),
                    rCarVisit.getRcarvTrack(),
                    rCarVisit.getSeqNbr().intValue(),
                    rCarPlatSeqNum,
                    geoPoint.getLatitude(),
                    geoPoint.getLongitude());
        } catch (BizViolation inBizViolation) {
            // Violations from the spotting are logged as warnings and not rethrown.
            LOGGER.warn(inBizViolation);
        }
    }

    /**
     * @see com.talbero.rail.business.entity.RailManagerPea#locateByTransferPoint(Serializable, String, Integer, String)
     */
    @Override
    public void locateByGps(String inRailcarId, String inTrackName, Integer inSeqOnTrack, Integer inPlatformSequence,
                            Double inLatDeg, Double inLongDeg) throws BizViolation {

        // An unknown railcar, or one without an active visit, throws.
        Railcar railcar = Railcar.findRailcar(inRailcarId);
        RailcarVisit rcv = RailcarVisit.findActiveRailCarVisit(railcar);
        if (rcv == null) {
            String message = String.format("Unable to find active railcar visit for railcar [%s].", inRailcarId);
            LOGGER.error(message);
            BizViolation bizViolation = BizViolation.create(BizFailure.create(message));
            throw bizViolation;
        }

        Yard yard;
        yard = ContextHelper.getThreadYard();
        // Without a thread yard or a yard model, spotting is skipped with only a log entry.
        if (yard == null) {
            LOGGER.error("Error in locateByGps: Yard is null.");
            return;
        }
        AbstractBin yardBinModel = yard.getYrdBinModel();
        if (yardBinModel == null) {
            LOGGER.error("Error in locateByGps: YardBinModel is null. No Active Yard found.");
            return;
        }
        Serializable yardBinModelGkey = yardBinModel.getAbnGkey();

        Point xyPoint = null;

        if(inLatDeg != null && inLongDeg != null) {
            // Latitude and longitude become yard XY centimetres through the two map reference
            // points.
            xyPoint = getXYPointFromGPSPoint(inLatDeg, inLongDeg, null, null, null, yardBinModelGkey);
        }

        if(xyPoint != null && !xyPoint.isEmpty()) {
            //Get Offset in cm for centroid from origin:
            int platformOffsetInCm = (int) Math.round(getYardUtils().getDistanceAlongRailTrack(inTrackName, xyPoint));
            // Locate Railcar by GPS
            locateRailcarBySpottingType(rcv.getRcarvGkey(), inTrackName, inSeqOnTrack, inPlatformSequence, "", null, platformOffsetInCm, SpottingStatusEnum.GPS);
        }
        else {
            // No usable point fails the spotting, naming longitude first and latitude second.
            recordSpottingFailedServiceEvent(rcv, RailPropertyKeys.INVALID_GPS_COORD_FOR_RAIL_SPOTTING,
                    new Object[] {String.valueOf(inLongDeg), String.valueOf(inLatDeg)});
        }
    }

    /**
     * Spot a railcar by ECS data.
     * @see com.talbero.rail.business.entity.RailManagerPea#locateByTransferPoint(Serializable, String, Integer, String)
     */
    @Override
    public void spotByECS(String inRailcarId, String inPlatformRow, String inSlotColumn, Double inPosLatInDeg,
                          Double inPosLongInDeg, Double inPosCartesianX, Double inPosCartesianY, String inOriginId, Boolean inIs40ftSlot) throws BizViolation {

        Railcar railcar = Railcar.findRailcar(inRailcarId);
        RailcarVisit rcv = RailcarVisit.findActiveRailCarVisit(railcar);
        if (rcv == null) {
            String message = String.format("Unable to find active railcar visit for railcar [%s].", inRailcarId);
            LOGGER.error(message);
            BizViolation bizViolation = BizViolation.create(BizFailure.create(message));
            throw bizViolation;
        }

        Yard yard;
        yard = ContextHelper.getThreadYard();
        if (yard == null) {
            LOGGER.error("Error in spotByECS: Yard is null.");
            return;
        }
        AbstractBin yardBinModel = yard.getYrdBinModel();
        if (yardBinModel == null) {
            LOGGER.error("Error in spotByECS: YardBinModel is null. No Active Yard found.");
            return;
        }
        Serializable yardBinModelGkey = yardBinModel.getAbnGkey();

        // Cartesian coordinates take precedence over latitude/longitude, as getXYPointFromGPSPoint
        // decides.
        Point xyPoint = getXYPointFromGPSPoint(inPosLatInDeg, inPosLongInDeg, inPosCartesianX, inPosCartesianY, inOriginId, yardBinModelGkey);

        if (rcv != null && JTSUtils.isValidPoint(xyPoint)) {

            // Track and sequence come from the visit's current position, not from the message, so
            // the car must already have a track slot.
            String trackName = rcv.getRcarvTrack();
            String rcarSeqOnTrain = rcv.getRcarvTrackSlot();
            Integer rcarSeqOnTrainInt = null;
            Integer slotIndex = null;
            // A non-numeric sequence or slot column leaves the value null, which skips spotting
            // below.
            if (StringUtils.isNotBlank(rcarSeqOnTrain) && StringUtils.isNumeric(rcarSeqOnTrain)) {
                rcarSeqOnTrainInt = Integer.parseInt(rcarSeqOnTrain);
            }
            if (StringUtils.isNotBlank(inSlotColumn) && StringUtils.isNumeric(inSlotColumn)) {
                slotIndex = Integer.parseInt(inSlotColumn);
            }

            // Get Platform
            Set rcarPlatforms = railcar.getRcarPlatforms();
            // A railcar with no platforms cannot be spotted; this is only logged.
            if(rcarPlatforms == null || rcarPlatforms.isEmpty()) {
                LOGGER.error("Railcar " + inRailcarId + " badly configured. It has no platforms defined.");
                return;
            }
            Object[] plfArray = rcarPlatforms.toArray();
            Integer platformSeq = null;

            // Get platform Sequence from platform row in Message
            for(Object obj: plfArray) {
                RailcarPlatform rcarPlf = (RailcarPlatform) obj;
                RailcarPlatformDetails rcarPlfDetails = rcarPlf.getRcarplfRailcarPlatformDetails();
                // The row matches a platform by its label or by its sequence as text. Example: row
                // 2 matches a platform labelled A that has sequence 2.
                if(inPlatformRow.equals(rcarPlfDetails.getPlfdLabel()) ||
                        inPlatformRow.equals(String.valueOf(rcarPlfDetails.getPlfdSequence()))) {
                    platformSeq = rcarPlfDetails.getPlfdSequence().intValue();
                    break;
                }
            }

            // All four values are required; otherwise nothing happens and nothing is logged.
            if (trackName != null && rcarSeqOnTrainInt != null && slotIndex != null && platformSeq != null) {
                //Get Offset that determines the centroid:
                int platformOffsetInCm = (int) getPlatformCentroidOffsetFromSlotCentroidOffsetInCm(slotIndex, rcv, yardBinModelGkey, xyPoint, inIs40ftSlot);
                // Spot by using ECS
                locateRailcarBySpottingType(rcv.getRcarvGkey(), trackName, rcarSeqOnTrainInt, platformSeq, "", null, platformOffsetInCm, SpottingStatusEnum.ECS);
            }
        }
    }



	/**
	 * Converts a position into yard XY centimetres; cartesian X and Y win over latitude/longitude.
	 * With an origin id the point is transformed back from that origin's frame, and the result
	 * stays null when the origin has no transformation map or neither inverse. Without an origin
	 * the cartesian values are used as they are. Latitude/longitude go through the two map
	 * reference points, and with nothing usable the result is null.
	 */
	Point getXYPointFromGPSPoint(Double inPosLatInDeg, Double inPosLongInDeg, Double inPosCartesianX, Double inPosCartesianY, String inOriginId, Serializable inYardBinModelGkey) {
		Point result = null;
		if (inPosCartesianX != null && inPosCartesianY != null) {
			if (StringUtils.isNotBlank(inOriginId)) {
				Map<String, AffineTransformation> transformationMap = getYardUtils().getXYShiftAffineTransformation(inYardBinModelGkey, inOriginId);
				if (transformationMap != null) {
					AffineTransformation originRotation = transformationMap.get("rotationAffTrans");
					AffineTransformation originRotationInverse = transformationMap.get("rotationAffTransInverse");
					AffineTransformation translation = transformationMap.get("translationAffTrans");
					AffineTransformation translationInverse = transformationMap.get("translationAffTransInverse");
					if (originRotationInverse != null || translationInverse != null) {
						// The point is created with x = X and y = Y and then transformed in place
						// by the inverse of the origin's rotation and translation.
						result = new GeometryFactory().createPoint(new Coordinate(inPosCartesianX, inPosCartesianY));
						JTSUtils.transformGeometryInverse(result, originRotation, translation);
					}
				}
			} else {
				result = new GeometryFactory().createPoint(new Coordinate(inPosCartesianX, inPosCartesianY));
			}
		} else if (inPosLatInDeg != null && inPosLongInDeg != null) {
			Map<String, Point> refPointsXYLatLongPointsMap = getYardUtils().getMapReferencePointsXYAndLongLatPoints(inYardBinModelGkey);
			Point mapXY1 = refPointsXYLatLongPointsMap.get("refPoint1MapXYPoint");
			Point longLat1 = refPointsXYLatLongPointsMap.get("refPoint1LongLatPoint");
			Point mapXY2 = refPointsXYLatLongPointsMap.get("refPoint2MapXYPoint");
			Point longLat2 = refPointsXYLatLongPointsMap.get("refPoint2LongLatPoint");
			// JTS coordinates take longitude as x and latitude as y.
			Point lonLatPt = new GeometryFactory().createPoint(new Coordinate(inPosLongInDeg, inPosLatInDeg));
			result = JTSUtils.convertLatLongToXYInCm(lonLatPt, mapXY1, mapXY2, longLat1, longLat2);
		}
		return result;
	}
	/**
	 * Returns the platform centroid offset in cm derived from the slot centroid offset of the given point.
	 *
	 * @param inSlotIndex          - slot index
	 * @param inRcv
	 * @param inYardBinModelGkey
	 * @param inXyPoint
	 * @param inIs40ftSlot
	 * @return double
	 */
	public static double getPlatformCentroidOffsetFromSlotCentroidOffsetInCm(final int inSlotIndex, final RailcarVisit inRcv, final Serializable inYardBinModelGkey, final Point inXyPoint, final Boolean inIs40ftSlot) {
		// Projects the point onto the track centerline and measures its distance from the start.
		// RailBizUtil then turns that slot offset into a platform offset, using the flip flag, the
		// 40-foot flag, the railcar's 20-foot slots per platform and the slot index. Returns 0.0
		// when the track, the point or the centerline is missing.
		double platformOffsetInCm = 0.0D;
		String trackName = inRcv.getRcarvTrack();
		AbstractBin bin = getYardUtils().findRailTrack(trackName, inYardBinModelGkey);
		if (bin != null && JTSUtils.isValidPoint(inXyPoint)) {
			LineString centerLine = (LineString) bin.getAbnCenterline();
			if (centerLine != null) {
				Point point = JTSUtils.getProjectionPoint(centerLine, inXyPoint);
				double slotOffset = JTSUtils.getDistanceAlongLineString(centerLine, point);
				Railcar railcar = inRcv.getRcarvRailcar();
				long max20sPerPlatform = railcar.getRcarRailcarDetails().getRcdMax20sPerPlatform();
				boolean isRcarvDirFlipped = Boolean.TRUE.equals(inRcv.getRcarvIsDirFlipped());
				platformOffsetInCm = RailBizUtil.getPlatformOffsetFromSlotOffsetInCm(isRcarvDirFlipped, inIs40ftSlot, (int) max20sPerPlatform, slotOffset, inSlotIndex);
			}
		}
		return platformOffsetInCm;
	}
	@Override
	public void locateByECS(String inRailcarId, String inTrackName, Integer inSeqOnTrack, Integer inPlatformSequence, Double inLatDeg, Double inLongDeg) throws BizViolation {
		Railcar railcar = Railcar.findRailcar(inRailcarId);
		RailcarVisit rcv = RailcarVisit.findActiveRailCarVisit(railcar);
		if (rcv == null) {
			String message = String.format("Unable to find active railcar visit for railcar [%s].", inRailcarId);
			LOGGER.error(message);
			BizViolation bizViolation = BizViolation.create(BizFailure.create(message));
			throw bizViolation;
		}
		Point xyPoint = null;
		if (inLatDeg != null && inLongDeg != null) {
			xyPoint = getYardUtils().getXYPointFromGeoPoint(inLatDeg, inLongDeg);
		}
		if (xyPoint != null && !xyPoint.isEmpty()) {
			// Distance along the track in whole centimetres, then truncated to whole meters.
			// Example: 12,345 cm becomes 123 m, which spotting multiplies back to 12,300 cm, so
			// ECS spotting here is accurate to the meter.
			int meterMarkInCm = (int) Math.round(getYardUtils().getDistanceAlongRailTrack(inTrackName, xyPoint));
			int meterMark = (int) UnitUtils.convertTo(meterMarkInCm, LengthUnit.CENTIMETERS, LengthUnit.METERS);
			// Spots by meter mark but records the status ECS; with no point nothing happens.
			locateRailcarBySpottingType(rcv.getRcarvGkey(), inTrackName, inSeqOnTrack, inPlatformSequence, "", meterMark, null, SpottingStatusEnum.ECS);
		}
	}

	@Override
	public void spotRailcar(String inRailcarId, String inTrackName, Integer inSeqOnTrack, Integer inPlatformSequence, Double inLatDeg, Double inLongDeg, Double inMeterMark, String inTransferPoint) throws BizViolation {
		Railcar railcar = Railcar.findRailcar(inRailcarId);
		RailcarVisit rcv = RailcarVisit.findActiveRailCarVisit(railcar);
		if (rcv == null) {
			throw BizViolation.create(BizFailure.create(String.format("Unable to find active railcar visit for railcar [%s].", inRailcarId)));
		}
		// Track and sequence are joined as in getTrackPos, e.g. T1-3, or T1- with no sequence.
		String trackPos = getTrackPos(inTrackName, inSeqOnTrack);
		// Precedence is GPS coordinates, then a meter mark (with its fractional part dropped),
		// then a transfer point; with none of them nothing is spotted.
		if (inLatDeg != null && inLongDeg != null) {
			locateByGps(inRailcarId, inTrackName, inSeqOnTrack, inPlatformSequence, inLatDeg, inLongDeg);
		} else if (inMeterMark != null) {
			locateByMeterMark(rcv.getRcarvGkey(), trackPos, inPlatformSequence, (inMeterMark.intValue()));
		} else if (inTransferPoint != null) {
			locateByTransferPoint(rcv.getRcarvGkey(), trackPos, inPlatformSequence, inTransferPoint);
		}
	}


	/**
	 * Returns the track name joined with the position on the track.
	 */
	private static String getTrackPos(String inTrackName, Integer inSeqOnTrack) {
		// A null sequence leaves an empty spot after the dash.
		return inTrackName + "-" + (inSeqOnTrack != null ? inSeqOnTrack : "");
	}

	/**
	 * Spots the railcar visit on the given track using a transfer point, a meter mark or a GPS/ECS offset.
	 *
	 * @param inRcvGkey
	 * @param inTrackName
	 * @param inSeqOnTrack
	 * @param inPlatformSequence
	 * @param inTransferPoint
	 * @param inMeterMark
	 * @param inGpsPointOffsetInCm
	 * @param inSpottingStatusEnum
	 */
	@Override
	public void locateRailcarBySpottingType(final Serializable inRcvGkey, final String inTrackName, final Integer inSeqOnTrack, final Integer inPlatformSequence, final String inTransferPoint, final Integer inMeterMark, final Integer inGpsPointOffsetInCm, SpottingStatusEnum inSpottingStatusEnum) throws BizViolation {
		// Common spotting path for every spotting method. ECS spotting needs its setting turned
		// on. A platform sequence, railcar details with a length, a track name, a train phase
		// valid for spotting and an active yard model are required; each missing one throws.
		// Except for ECS, the car's status must be NOTSPOTTED, CALCULATED or FLD, so a car already
		// spotted by TP, MARK or GPS must be reset first. The car must then fit on the track
		// before its new position is stored.
		RailcarVisit rcv = RailcarVisit.hydrate(inRcvGkey);
		String railcarId = rcv.getRcarvId();
		if (inSpottingStatusEnum.equals(SpottingStatusEnum.ECS)) {
			boolean isECSSpottingRequired = doECSRailcarVisitSpotting(ContextHelper.getThreadUserContext());
			if (!isECSSpottingRequired) {
				LOGGER.info("Railcar " + railcarId + " will not be spotted by ECS.  Setting RAIL_ALLOW_ECS_RAILCAR_SPOTTING must be turned on.");
				return;
			}
		}
		if (inPlatformSequence == null) {
			throw BizViolation.create(RailPropertyKeys.INVALID_PLATFORM_SEQUENCE, null, railcarId);
		}
		//Make sure the railcar details record exists, otherwise it cannot be spotted.
		RailcarDetails railcarDetails = rcv.getRcarvRailcar().getRcarRailcarDetails();
		if (railcarDetails == null) {
			throw BizViolation.create(RailPropertyKeys.MISSING_RAILCAR_DETAILS, null, railcarId);
		}
		Double railcarLength = railcarDetails.getRcdLengthCm();
		if (railcarLength == null) {
			throw BizViolation.create(RailPropertyKeys.INVALID_RAILCAR_LENGTH, null, railcarId);
		}
		if (StringUtils.isBlank(inTrackName)) {
			//throw an exception that the track name is required to spot the railcar.
			throw BizViolation.create(RailPropertyKeys.MISSING_INPUT_TRACK_NAME_FOR_SPOTTING, null, railcarId);
		}
		SpottingStatusEnum spottingStatus = rcv.getRcarvSpottingStatus();
		if (!rcv.isTrainVisitPhaseValidForSpotting()) {
			throw BizViolation.create(RailPropertyKeys.INVALID_TRAIN_VISIT_PHASE, null, rcv.getRcarTrainVisitPhase());
		}
		if (SpottingStatusEnum.ECS != inSpottingStatusEnum && SpottingStatusEnum.NOTSPOTTED != spottingStatus && SpottingStatusEnum.CALCULATED != spottingStatus && SpottingStatusEnum.FLD != spottingStatus) {
			throw BizViolation.create(RailPropertyKeys.INVALID_SPOTTING_STATUS, null, rcv.getRcarvId(), spottingStatus);
		}
		// A null sequence becomes the text null, which processRailSpotting later treats as a
		// non-numeric spot.
		String spot = String.valueOf(inSeqOnTrack);
		String transferPoint = (inTransferPoint != null ? inTransferPoint : "");
		boolean isRailcarWithInTrackRange = false;
		Point spottingPointProjectedOnTrack = null;
		Yard yard = ContextHelper.getThreadYard();
		Serializable yardModelGkey = null;
		if (yard != null) {
			AbstractBin yardBinModel = yard.getYrdBinModel();
			yardModelGkey = yardBinModel != null ? yardBinModel.getAbnGkey() : null;
		}
		if (yardModelGkey == null) {
			throw BizViolation.create(RailPropertyKeys.MISSING_ACTIVE_YARD_MODEL, null);
		}
		//first, check to see if a TP was entered.
		if (StringUtils.isNotBlank(transferPoint)) {
			// A transfer point wins over a meter mark; an invalid projection records a failed
			// spotting and returns.
			spottingPointProjectedOnTrack = getYardUtils().getProjectedPointOnRailTrackForRailTzSlot(inTrackName, transferPoint, yardModelGkey);
			if (!JTSUtils.isValidPoint(spottingPointProjectedOnTrack)) {
				recordSpottingFailedServiceEvent(rcv, RailPropertyKeys.INVALID_TP_FOR_RAIL_SPOTTING, new Object[]{transferPoint});
				return;
			}
		} else if (inMeterMark != null && inRcvGkey != null && inPlatformSequence != null) {
			// The meter mark is given in meters; convert it to cm.
			Integer meterMarkInCm = inMeterMark * 100;
			// Meter marks arrive in meters and are multiplied by 100 on the line above. Example:
			// 120 becomes 12,000 cm before projection.
			spottingPointProjectedOnTrack = getProjectedPointOnRailTrackForMeterMarkInCm(inRcvGkey, inPlatformSequence, inTrackName, meterMarkInCm, yardModelGkey);
			if (!JTSUtils.isValidPoint(spottingPointProjectedOnTrack)) {
				recordSpottingFailedServiceEvent(rcv, RailPropertyKeys.INVALID_MM_FOR_RAIL_SPOTTING, new Object[]{String.valueOf(inMeterMark)});
				return;
			}
		}
		// With neither a transfer point nor a meter mark, the projected point stays null and the
		// GPS or ECS offset is used for the range check.
		isRailcarWithInTrackRange = isRailcarWithInTrackRange(inRcvGkey, inTrackName, inPlatformSequence, railcarLength, yardModelGkey, spottingPointProjectedOnTrack, inGpsPointOffsetInCm, railcarId);
		if (!isRailcarWithInTrackRange) {
			recordSpottingFailedServiceEvent(rcv, RailPropertyKeys.RAILCAR_DOES_NOT_FIT_ON_RAIL_TRACK, new Object[]{railcarId});
			return;
		}
		// Example: track T1, spot 3, platform 2, no transfer point, meter mark 120 and no GPS
		// offset give T1-3-2--120-.
		LocPosition rcarvPosition = deriveRailcarPosition(inRcvGkey, inTrackName, spot, inPlatformSequence, transferPoint, inMeterMark, inGpsPointOffsetInCm);
		LOGGER.info("Attempting to spot Railcar " + railcarId + " Track: " + inTrackName + " Spot: " + spot + " Plat Seq Num: " + inPlatformSequence + " TP: " + transferPoint + " MM: " + inMeterMark + " GPS Pt Offset: " + inGpsPointOffsetInCm);
		// The position is stored before the extension runs, so a custom handler receives the visit
		// already placed.
		rcv.updateRcarvPosition(rcarvPosition);
		// A site's custom spotting extension, when installed, spots the railcar instead of the built-in processing.
		ArgoExtensionContext extensionContext = ArgoExtensionContext.createExtensionContext(
				ContextHelper.getThreadUserContext(), "CustomRailcarSpottingHandler", "processRailSpotting");
		extensionContext.setParameter("RAIL_CAR_VISIT_GKEY", inRcvGkey);
		extensionContext.setParameter("RAIL_CAR_VISIT", rcv);
		extensionContext.setParameter("RAIL_TRACK", inTrackName);
		extensionContext.setParameter("RAIL_SPOT", spot);
		extensionContext.setParameter("RAIL_CAR_VISIT_POSITION", rcarvPosition);
		extensionContext.setParameter("RAIL_SPOTTING_STATUS", inSpottingStatusEnum);
		ICustomRailcarSpottingHandler handler = (ICustomRailcarSpottingHandler) Roastery.getBean("customRailcarSpottingHandler");
		ExtensionResponseStatus status = handler.invoke(extensionContext).getStatus();
		// The built-in spotting runs only when no extension exists or it is disabled; any other
		// status means the extension has taken over.
		if (ExtensionResponseStatus.NO_EXTENSION.equals(status) || ExtensionResponseStatus.EXTENSION_DISABLED.equals(status)) {
			processRailSpotting(inRcvGkey, rcv, inTrackName, spot, rcarvPosition, inSpottingStatusEnum);
		}
	}

	/**
	 * Checks that the whole railcar lies on the track. The distance d comes from the projected
	 * point when there is one, else from the GPS or ECS offset; with neither, or with a missing
	 * platform, track or centerline, the answer is false. d must be above 0, and the centroid
	 * derived from the platform offset must leave half the car's length free at both ends.
	 * Example: track 50,000 cm and car 2,000 cm: centroid 1,500 fits (500 to 2,500); centroid 900
	 * fails, with its back at −100.
	 */
	@Override
	public boolean isRailcarWithInTrackRange(final Serializable inRcvGkey, final String inTrackName, final Integer inPlatformSequence, final Double inRailcarLength, final Serializable inYardModelGkey, final Point inProjectedPoint, final Integer inGpsOrECSOffsetInCm, final String inRailcarId) {
		if (inPlatformSequence == null) {
			LOGGER.error(String.format("Invalid platform sequence number. Please provide a valid platform sequence number for spotting the Railcar [%s].", inRailcarId));
			return false;
		}
		AbstractBin bin = null;
		if (StringUtils.isNotBlank(inTrackName)) {
			bin = getYardUtils().findRailTrack(inTrackName, inYardModelGkey);
		}
		if (bin == null) {
			LOGGER.error(String.format("Could not find track [%s] in the Yard Model", inTrackName));
			return false;
		}
		LineString trackCenterLine = (LineString) bin.getAbnCenterline();
		if (trackCenterLine == null) {
			LOGGER.error(String.format("Track[%s] centerline geometry is not defined", inTrackName));
			return false;
		}
		double d = 0;
		if (inProjectedPoint != null) {
			d = JTSUtils.getDistanceAlongLineString((LineString) bin.getAbnCenterline(), inProjectedPoint);
		} else {
			if (inGpsOrECSOffsetInCm == null) return false;
			else {
				d = inGpsOrECSOffsetInCm;
			}
		}
		// A distance of 0 or less means the platform point lies at or before the start of the
		// track.
		if (d <= 0) {
			LOGGER.error(String.format("In its current position, railcar [%s] extends beyond the start of the track plan. If the railcar is flipped, verify your spotting point with respect to platform sequence.", inRailcarId));
			return false;
		}
		//Get centroid
		double railcarCentroid = getRailcarCentroidOffset(inRcvGkey, inPlatformSequence, d);
		if (railcarCentroid <= 0 //Centroid before start of track
				|| railcarCentroid - (inRailcarLength / 2) < 0 //Back of railcar before start of track
				|| railcarCentroid + (inRailcarLength / 2) > trackCenterLine.getLength()) { //Front of railcar after end of track
			LOGGER.error(String.format("In its current position, railcar [%s] extends beyond the start or end of the track plan. If the railcar is flipped, verify your spotting point with respect to platform sequence.", inRailcarId));
			return false;
		}
		return true;
	}

	/**
	 * This will return a point on the yard model track that the railcar will be spotted on.
	 * <pre>
	 * 1. Get the rail track, and the track plan.
	 * 2. Get the MMused, which comes from the yard model on the track plan.
	 * 3. Get the track start offset from the rail track.
	 * 4. Take the MM, which is given in cm.
	 * 5. And offset the MM by the MMused in step 2. and also by the track start offset.
	 * 6. Look at the centerline and find a point along the line by looking at the distance along centerline
	 * to the start point and the calculated offset from above.
	 * </pre>
	 * Returns null if the offset lies beyond the end of the track.
	 *
	 * @param inRailcarVisitGkey
	 * @param inPlatformSeq
	 * @param inRailTrackName
	 * @param inMeterMarkInCm
	 * @param inYardModelGkey
	 * @return the projected point
	 */
	@Override
	public Point getProjectedPointOnRailTrackForMeterMarkInCm(@NotNull final Serializable inRailcarVisitGkey, @NotNull final Integer inPlatformSeq, @NotNull final String inRailTrackName, @NotNull final Integer inMeterMarkInCm, @NotNull final Serializable inYardModelGkey) {
		// Returns null when the track, its centerline or its track plan is missing.
		AbstractBin railTrackBin = null;
		Point result = null;
		if (StringUtils.isNotBlank(inRailTrackName)) {
			railTrackBin = getYardUtils().findRailTrack(inRailTrackName, inYardModelGkey);
		}
		if (railTrackBin != null) {
			LineString trackCenterLine = (LineString) railTrackBin.getAbnCenterline();
			// The track plan is the track's parent bin, and it carries the meter-mark offset.
			AbstractBin trackPlan = railTrackBin.getAbnParentBin(); // Need to get the Track Plan.
			if (trackCenterLine != null && trackPlan != null) {
				Double trackPlanMMOffset = getYardUtils().getTrackPlanMeterMarkOffset(trackPlan.getAbnGkey());
				// A missing track plan offset counts as zero; both offsets are stored in meters
				// and turned into centimetres here.
				double meterMarkStartInCm = (trackPlanMMOffset == null ? DEFAULT_ZERO : trackPlanMMOffset) * 100;
				double railTrackStartOffsetInCm = getYardUtils().getRailTrackStartOffset(railTrackBin.getAbnGkey()) * 100;
				// Example: meter mark 12,000 cm, track plan offset 10 m (1,000 cm) and track start
				// offset 5 m (500 cm) give |12,000 + 1,000| − 500 = 12,500 cm along the
				// centerline. A value beyond the centerline's length returns null.
				double meterMarkOffsetOnTrackInCm = Math.abs((inMeterMarkInCm + meterMarkStartInCm)) - railTrackStartOffsetInCm;
				if (meterMarkOffsetOnTrackInCm > trackCenterLine.getLength()) {
					return null;
				}
				// The platform-based offset is turned into the railcar centroid, and the point at
				// that distance from the centerline's start is returned.
				double railcarCentroid = getRailcarCentroidOffset(inRailcarVisitGkey, inPlatformSeq, meterMarkOffsetOnTrackInCm);
				result = JTSUtils.pointAlongLineString(trackCenterLine, trackCenterLine.getStartPoint(), railcarCentroid);
			}
		}
		return result;
	}


    /**
     * Starting from the given railcar, projects the anchor point of each adjacent railcar on the Rail Track Line String,
     * one after another, until a spotted railcar or the end of the list is reached.
     *
     * @param inRcv             - Railcar whose anchor point is used as the starting point
     * @param inRcvsInSameSegment  -List of Railcar Visits(Same Rail Segment) for which GPS/Track/Seq/Platform details are available
     * @param inUpdateNext      - true if the processing should be done for changed railcar and it followers. false if the processing should be done for changed railcar and it predecessors
     * @return -List of Railcar Visit gkeys for which the projected anchor points are mapped and updated on to Rail Track Line String.
     * @throws BizViolation - Biz Violation
     */
    private List<Serializable> updateRailcarsPosAnchorPoint(RailcarVisit inRcv, List<RailcarVisit> inRcvsInSameSegment, boolean inUpdateNext) throws BizViolation {

            // Walks from the given car to its neighbours in one direction, placing each unspotted
            // neighbour right against the car before it. It stops at the first spotted neighbour
            // or at the end of the segment list. Returns the gkeys of the cars given a new anchor,
            // in walk order.
            List<Serializable> updatedRailcarsList = new ArrayList<Serializable>();
            RailcarVisit currentRailcarVisit = inRcv;
            RailcarVisit adjacentRailcarVisit = null;

            if (inUpdateNext) {
                adjacentRailcarVisit = currentRailcarVisit.getNextRailcar(inRcvsInSameSegment);
            } else {
                adjacentRailcarVisit = currentRailcarVisit.getPreviousRailcar(inRcvsInSameSegment);
            }

            // The walk stops at a car spotted by TP, MARK, GPS or ECS, so a calculated position
            // never overrides a measured one.
            while (adjacentRailcarVisit != null && !isRailcarVisitSpotted(adjacentRailcarVisit)) {

                LocPosition currentRcPos = currentRailcarVisit.getRcarvPosition();
                final Point currentRcPosPosAnchor = currentRcPos.getPosAnchor();

                final LocPosition adjacentRailcarPos = adjacentRailcarVisit.getRcarvPosition();
                final AbstractBin adjacentRailcarPosPosBin = adjacentRailcarPos.getPosBin();
                final AbstractBin trackPlan = adjacentRailcarPos.getPosBin()  == null ? null : adjacentRailcarPos.getPosBin().getAbnParentBin();
                String rcarvId = adjacentRailcarVisit.getRcarvId();
                Railcar adjacentRcar = adjacentRailcarVisit.getRcarvRailcar();
                RailcarDetails ajacentRcarDetails = adjacentRcar == null ? null : adjacentRcar.getRcarRailcarDetails();
                double adjacentRailcarLength = ajacentRcarDetails != null && ajacentRcarDetails.getRcdLengthCm() != null ? ajacentRcarDetails.getRcdLengthCm() : 0.0D;

                // A neighbour or current car without a length stops the walk, with a failed
                // spotting recorded on that car.
                if (adjacentRailcarLength == 0.0D) {
                    recordSpottingFailedServiceEvent(adjacentRailcarVisit, RailPropertyKeys.INVALID_RAILCAR_LENGTH, new Object[]{rcarvId});
                    break;
                }

                rcarvId = currentRailcarVisit.getRcarvId();
                Railcar currentRcar = currentRailcarVisit.getRcarvRailcar();
                RailcarDetails currentRcarDetails = currentRcar == null ? null : currentRcar.getRcarRailcarDetails();
                double currentRailcarLength = currentRcarDetails != null && currentRcarDetails.getRcdLengthCm() != null ? currentRcarDetails.getRcdLengthCm() : 0.0D;

                if (currentRailcarLength == 0.0D) {
                    recordSpottingFailedServiceEvent(currentRailcarVisit, RailPropertyKeys.INVALID_RAILCAR_LENGTH, new Object[]{rcarvId});
                    break;
                }

                final String trackPosSlot = adjacentRailcarPos == null ? null : adjacentRailcarPos.getPosSlot();
                // A neighbour whose slot has no numeric spot, or no track plan, keeps its
                // position, but the walk still moves past it.
                if (trackPosSlot != null && trackPlan != null) {
                    String[] railLocation = trackPosSlot.split("\\-");
                    String trackName = railLocation.length > 0 ? railLocation[0] : null;
                    String spotIndex = railLocation.length > 1 ? railLocation[1] : null;
                    if (StringUtils.isNotBlank(spotIndex) && StringUtils.isNumeric(spotIndex)) {

                        LineString centerLine = (LineString) adjacentRailcarPosPosBin.getAbnCenterline();
                        if (centerLine != null) {
                            // The current anchor is measured on the neighbour's centerline,
                            // because the cars come from the same segment and track.
                            double d= JTSUtils.getDistanceAlongLineString(centerLine, currentRcPosPosAnchor);
                            double railcarCentroid = 0d;
                            // Centroids of two touching cars are half their summed lengths apart.
                            // Example: with the current anchor at 10,000 cm, a current car of
                            // 2,000 cm and a neighbour of 1,800 cm, the next car goes to 11,900 cm
                            // or the previous one to 8,100 cm.
                            if (inUpdateNext) {
                                railcarCentroid = d +(currentRailcarLength + adjacentRailcarLength) / 2.0;
                            } else {
                                railcarCentroid = d -(currentRailcarLength + adjacentRailcarLength) / 2.0;
                            }
                            final Point startPoint = centerLine.getStartPoint();
                            final double trackLength = centerLine.getLength();

                            // A neighbour whose front would pass the end of the track fails, and
                            // the walk returns the cars placed so far.
                            if (railcarCentroid + adjacentRailcarLength / 2.0 > trackLength) {
                                //Rail Track is too smaller to accommodate the Railcar
                                LOGGER.error(String.format("Railcar [%s] centroid i.e anchor point could not be projected on the Rail Track [%s]. Track Length [%s] is smaller to accommodate the Railcar at the trackXCoord [%s]",
                                        adjacentRailcarVisit.getRcarvId(), trackName,  trackLength, railcarCentroid));

                                recordSpottingFailedServiceEvent(adjacentRailcarVisit, RailPropertyKeys.RAILCAR_DOES_NOT_FIT_ON_RAIL_TRACK,
                                        new Object[]{adjacentRailcarVisit.getRcarvId()});
                                return updatedRailcarsList;
                            }

                            Point adjacentRcPosPosAnchor = JTSUtils.pointAlongLineString(centerLine, startPoint, railcarCentroid);

                            // A projection that JTSUtils rejects also fails the neighbour and ends
                            // the walk.
                            if (!JTSUtils.isValidPoint(adjacentRcPosPosAnchor)) {
                                //Rail Track is too smaller and does not accommodate the Railcar
                                recordSpottingFailedServiceEvent(adjacentRailcarVisit, RailPropertyKeys.RAILCAR_DOES_NOT_FIT_ON_RAIL_TRACK,
                                        new Object[]{adjacentRailcarVisit.getRcarvId()});
                                return updatedRailcarsList;
                            }
                            // The anchor is set on the position object in place, and the neighbour
                            // is marked CALCULATED.
                            adjacentRailcarPos.setPosAnchor(adjacentRcPosPosAnchor);

                            adjacentRailcarVisit.updateRcarvSpottingStatus(SpottingStatusEnum.CALCULATED);
                            updatedRailcarsList.add(adjacentRailcarVisit.getRcarvGkey());
                        }
                    }
                }

                // The neighbour becomes the current car, so each placement builds on the one
                // before it.
                if (inUpdateNext) {
                    currentRailcarVisit = adjacentRailcarVisit;
                    adjacentRailcarVisit = currentRailcarVisit.getNextRailcar(inRcvsInSameSegment);
                } else {
                    currentRailcarVisit = adjacentRailcarVisit;
                    adjacentRailcarVisit = currentRailcarVisit.getPreviousRailcar(inRcvsInSameSegment);
                }

            }

        return updatedRailcarsList;
    }

    private boolean isRailcarVisitSpotted(RailcarVisit inRailcarVisit) {
        // CALCULATED, FLD and NOTSPOTTED all count as not spotted.
        return SpottingStatusEnum.TP == inRailcarVisit.getRcarvSpottingStatus() || SpottingStatusEnum.MARK == inRailcarVisit.getRcarvSpottingStatus()||
                SpottingStatusEnum.GPS == inRailcarVisit.getRcarvSpottingStatus() ||SpottingStatusEnum.ECS== inRailcarVisit.getRcarvSpottingStatus();
    }

    /**
     * Updates the platform transfer points and the rail track X coord of the railcar visit.
     *
     * @param inRcvGkey    - Railcar Gkey
     * @param inBlockGkey  - TP key, may be null
     */
   private void updateTzPointsAndTrackXCoord(Serializable inRcvGkey, Serializable inBlockGkey) {
        // With a transfer point block only that block's slots are considered, otherwise every
        // prestage slot of the track plan; the transfer points and the track X coordinate are then
        // stored for the visit.
        String platformTransferPoints = null;
        if (inBlockGkey != null) {
            platformTransferPoints = findNearestTzSlotsForRailcarPlatforms(inRcvGkey, inBlockGkey);
        } else {
            platformTransferPoints = findNearestTzSlotsForRailcarPlatforms(inRcvGkey);
        }
        updateRcarvPlatTransferPoints(inRcvGkey, platformTransferPoints);

        long railTrackXCoord = calculateRcarvRailTrackXCoord(inRcvGkey);

        updateRcarvRailTrackXCoord(inRcvGkey, railTrackXCoord);
    }

    /**
     * Finds an existig railcar or creates a new one based on the inRcId and inRcType
     * @param inEdiPostingContext - The context
     * @param inRcId - The id of the railcar
     * @param inRcType - The railcar type
     * @param inRailCarOwner - railcar owner
     * @return the id of the railcar
     */
    @Nullable
    public String findOrCreateRailCar(final EdiPostingContext inEdiPostingContext, final String inRcId,
                                           final String inRcType, final ScopedBizUnit inRailCarOwner) throws BizViolation {
        //resolve and check railcar type
        RailcarType railcarType = RailcarType.findRailcarType(inRcType);
        // An unknown type falls back to the default railcar type when the EDI config allows it. If
        // it is still unresolved, a violation is added to the posting context and thrown from it.
        if (railcarType == null) {
            Boolean userDefaultCarTypeFlag = (Boolean) ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.RC_USE_DEFAULT_RAILCAR_TYPE);
            if (userDefaultCarTypeFlag) {
                railcarType = RailcarType.getDefaultRailcarType();
            }
        }

        if (railcarType == null) {
            inEdiPostingContext.addViolation(BizViolation.create(RailPropertyKeys.CAN_NOT_RESOLVE_CAR_TYPE,
                    null, inRcType == null ? "" : inRcType, inRcId == null ? "" : inRcId));
            inEdiPostingContext.throwIfAnyViolations();
        }

        Railcar rc = Railcar.findRailcar(inRcId);

        // Create railcar
        if (rc == null && inRailCarOwner != null) {
        	// A new railcar is created only when an owner is given; an existing railcar keeps its
        	// owner.
        	Railroad railCarOwner = Railroad.hydrate(inRailCarOwner.getPrimaryKey());
            rc = Railcar.findOrCreateRailcar(inRcId, railcarType, railCarOwner);
        }
        

        RailManager rManager = (RailManager) Roastery.getBean("railManager");
    	Boolean isUpdateRailcarType = (Boolean) ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.UPDATE_RAILCAR_TYPE);
        
        // With the update setting on, the template type is looked up again from the type id given,
        // not from a default substituted above, so an unknown id changes nothing.
        if (railcarType != null && isUpdateRailcarType){
		    rManager.updateRcarRailcarTemplateType(inRcId, inRcType);
		}
        
        // Returns null when the railcar was neither found nor created.
        return rc != null ? rc.getRcarId() : null;
    }

    @Override
    public void locateByMeterMark(final Serializable inRcvGkey, final String inTrack, final Integer inPlatformId, final Integer inMeterMark) throws BizViolation {
            /*
         * Input Track Name is in format Track-Spot. Parse and extract Track and Spot
         * Note: Spot is the Rail Car Sequence on Track.
         */

        String[] trackWithSpot = (inTrack == null) ? null : StringUtils.splitPreserveAllTokens(inTrack, "-");
        // Example: T1-3 gives track T1 and sequence 3; T1 or T1-x gives no sequence, which the
        // built-in spotting later rejects as a non-numeric spot.
        String track = (trackWithSpot == null) ? null : trackWithSpot[0];
        String spot = (trackWithSpot != null && trackWithSpot.length > 1) ? trackWithSpot[1] : null;
        Integer rcSeqOnTrack = (StringUtils.isNotBlank(spot) && StringUtils.isNumeric(spot)) ? Integer.valueOf(spot) : null;
        
        // Status MARK; the meter mark is still in meters at this point.
        locateRailcarBySpottingType(inRcvGkey, track, rcSeqOnTrack, inPlatformId ,"", inMeterMark, null, SpottingStatusEnum.MARK);
    }

    /**
     * This API finds the nearest rail prestage slot(RailTZ) for each platform on the railcar.
     * @param inRcvGkey - Railcar Gkey
     * @return comma separated nearest prestage slots, one per platform, or an empty string if they could not be found
     */
    @Override
    public String findNearestTzSlotsForRailcarPlatforms(@NotNull final Serializable inRcvGkey) {
        return findNearestTzSlotsForRailcarPlatforms(inRcvGkey,null);
    }

    /**
     * Returns the nearest prestage slot for each platform centroid, joined by commas in the
     * centroid map's order. A missing position, track or anchor is logged and gives an empty
     * string, as do no centroids, a centroid violation or no prestage slots. Example: a
     * two-platform car yields two slot names separated by one comma.
     */
    @Override
    public String findNearestTzSlotsForRailcarPlatforms(@NotNull final Serializable inRcvGkey, final Serializable inRailTzBlockGkey) {
        final StringBuilder sb = new StringBuilder();
        final RailcarVisit rcv = RailcarVisit.hydrate(inRcvGkey);
        final LocPosition position = rcv.getRcarvPosition();
        AbstractBin railTrackBin = null;
        Point railcarCentroid = null;
    	String railcarId = rcv.getRcarvRailcar().getRcarId();

        if (position == null) {
            LOGGER.error(String.format("RailcarVisit Railcar %s loc position is null. Railcar needs to be spotted!", railcarId));
        } else {
            railTrackBin = position.getPosBin();
            railcarCentroid = position.getPosAnchor();

            if (railTrackBin == null) {
                LOGGER.error(String.format("Invalid Rail Track for Railcar %s . Verify Railcar Position Slot(Track-Pos)=%s", railcarId, position.getPosSlot()));
            }
            if (railcarCentroid == null || railcarCentroid.isEmpty()) {
                LOGGER.error(String.format("Railcar %s location on the Rail Track is invalid. Railcar centroid was not mapped on to RailTrack. Railcar Position Slot(Track-Pos)=%s", railcarId, position.getPosSlot()));
            }
            if (railTrackBin != null && railcarCentroid != null) {
                Map<Long, Point> railcarPlatformCentroidsMap;
                try {
                    railcarPlatformCentroidsMap = rcv.getRailcarPlatformCentroid();
                    if (railcarPlatformCentroidsMap == null || railcarPlatformCentroidsMap.isEmpty()) {
                        LOGGER.error("RailcarPlatformCentriodsMap is null or empty. Check Prestage Location(Rail TZ) and Rail Track layout. Rail TZ slot entered might be off the Rail Track boundary.");
                        return "";
                    }
                } catch (BizViolation inBizViolation) {
                    LOGGER.error("Exception occurred when computing railcar platform centroid: " + inBizViolation);
                    return "";
                }
                List<Serializable> railPrestageSlots = null;
                //If TP is specified, only its slots are used, otherwise all Rail prestage slots of the track plan
                if (inRailTzBlockGkey != null) {
                    railPrestageSlots = getYardUtils().getStackBlockSlots(inRailTzBlockGkey);
                } else {
                    // The track plan is the parent bin of the track.
                    railPrestageSlots = getYardUtils().getAllRailPrestageSlots(railTrackBin.getAbnParentBin().getAbnGkey());
                }

                if (railPrestageSlots == null || railPrestageSlots.isEmpty()) {
                    LOGGER.error("There are no RailPrestageSlots. Check Prestage Locations(Rail TZ)");
                    return "";
                }
                int i=0;
                for (Map.Entry rPlatformCentroidEntry : railcarPlatformCentroidsMap.entrySet()) {
                    if (i>0)
                         sb.append(",");
                    // The slot list is copied into an array for each platform.
                    sb.append(getYardUtils().findNearestYardStack(railPrestageSlots.toArray(new Serializable[railPrestageSlots.size()]), (Point) rPlatformCentroidEntry.getValue()));
                    i++;
                }
            }
        }
        return sb.toString();
    }

    /**
     * This API calculates the offset/position on the rail track from the start of the track centerline to the railcar anchor/centroid point.
     * @param inRcvGkey - Railcar Gkey
     * @return the offset along the rail track, or 0 if the railcar position, centroid or length is undefined
     */
    @Override
    public long calculateRcarvRailTrackXCoord(@NotNull final Serializable inRcvGkey) {
        // Returns the distance along the track centerline from its start to the railcar's anchor,
        // truncated to a whole number. Example: 12,345.9 becomes 12,345. A missing position,
        // anchor or railcar length returns 0, and a missing track or centerline leaves the offset
        // at 0.
        long rcarvRailTrackXCoord = 0;
        double railcarCentroidOffset = 0d;
        final RailcarVisit rcv = RailcarVisit.hydrate(inRcvGkey);
        final LocPosition position = rcv.getRcarvPosition();
        AbstractBin railTrackBin = null;
        Point railcarCentroid = null;
    	String railcarId = rcv.getRcarvRailcar().getRcarId();
        if (position == null) {
            LOGGER.error(String.format("RailcarVisit Railcar %s loc position is null. Railcar needs to be spotted!", railcarId));
            return 0;
        } else if(position != null){
        	railTrackBin = position.getPosBin();
            railcarCentroid = position.getPosAnchor();
        }
        
	    if (railcarCentroid == null || railcarCentroid.isEmpty()) {
	    	LOGGER.error(String.format("Railcar %s location on the Rail Track is invalid. Railcar centroid was not mapped on to RailTrack. Railcar Position Slot(Track-Pos)=%s", railcarId, position.getPosSlot()));
	    	return 0;
	    }
	    
	    if (railTrackBin != null && railcarCentroid != null) {
	    	final Geometry g = railTrackBin != null ? railTrackBin.getAbnCenterline() : null;
	        if (g!=null && !g.isEmpty())
	        	railcarCentroidOffset = JTSUtils.getDistanceAlongLineString((LineString) g,railcarCentroid);
	    }
        double railcarLength = 0d;
        if (rcv.getRcarvRailcar().getRcarRailcarDetails() != null
                && rcv.getRcarvRailcar().getRcarRailcarDetails().getRcdLengthCm() != null)
        	railcarLength = rcv.getRcarvRailcar().getRcarRailcarDetails().getRcdLengthCm();
        
        // A zero length makes the railcar's geodetic data unusable, so 0 is returned even when an
        // offset was found.
        if (railcarLength == 0.0d) {
            LOGGER.error(
                    String.format("RailcarLength of the Railcar [%s] is undefined hence the getRailcarPlatformCentroid calculations are invalid and you can't use the Rail geodetic features",
                            rcv.getRcarvRailcar().getRcarId()));
            return 0;
        }
        rcarvRailTrackXCoord = (long) railcarCentroidOffset;

        return rcarvRailTrackXCoord;
    }

    /**
     * Updates disconnect at low for the railcar
     * @param inRailcarGkey - Railcar GKey
     * @param inDisconnectAtLow - disconnect at low
     */
    @Override
    public void updateDisconnectAtLow(Serializable inRailcarGkey, Boolean inDisconnectAtLow){
        RailcarVisit rcv = RailcarVisit.hydrate(inRailcarGkey);
        rcv.updateRcarvDisconnectedAtLow(inDisconnectAtLow);
    }

    /**
     * Updates transfer points
     * @param inRailcarGkey - Railcar GKey
     * @param inRcarvPlatTransferPoints - transfer points
     */
    @Override
    public void updateRcarvPlatTransferPoints(Serializable inRailcarGkey, String inRcarvPlatTransferPoints){
         RailcarVisit rcv = RailcarVisit.hydrate(inRailcarGkey);
         rcv.updateRcarvPlatTransferPoints(inRcarvPlatTransferPoints);
    }

    /**
     * Updates rail track position of the railcar
     * @param inRailcarGkey  Railcar GKey
     * @param inRcarvRailTrackXCoord rail track position of railcar
     */
    @Override
    public void updateRcarvRailTrackXCoord(Serializable inRailcarGkey, Long inRcarvRailTrackXCoord){
        RailcarVisit rcv = RailcarVisit.hydrate(inRailcarGkey);
        rcv.updateRcarvRailTrackXCoord(inRcarvRailTrackXCoord);
    }

    /**
     * <p> Generates LocPosition for the railcar
     *
     * @param inRcvGkey                Railcar Gkey for which LocPos needs to be generated
     * @param inTrack                  railcar track
     * @param inSpot                   railcar spot number on the track
     * @param inPlatformSeqNumber      railcar platform sequence
     * @param inTransferPoint          description for transfer tack name
     * @param inMeterMark              designation for railcar meter mark
     * @param inGpsPointOffsetInCm     used for gps spotting. Defines gps coordinate of the target container platform in Cm
     * @return - generated yard model position object
     */
    @Override
    public LocPosition deriveRailcarPosition(Serializable inRcvGkey, String inTrack, String inSpot,
                                             @Nullable Integer inPlatformSeqNumber,
                                             @Nullable String inTransferPoint,
                                             @Nullable Integer inMeterMark,
                                             Integer inGpsPointOffsetInCm) {

        // Builds the slot string track-spot-platform-transferPoint-meterMark-gpsOffset, keeping
        // empty parts between the dashes, and creates a yard rail track position from it. A null
        // track makes the whole string empty. Example: track T1 and spot 4 alone give T1-4----.
        RailcarVisit rcv = RailcarVisit.hydrate(inRcvGkey);
        StringBuilder sb = new StringBuilder();

        if (inTrack != null) {
            sb.append(inTrack).append("-");

            if (inSpot != null) {
                sb.append(inSpot);
            }
            sb.append("-");

            if (inPlatformSeqNumber != null) {
                sb.append(inPlatformSeqNumber);
            }
            sb.append("-");

            if (inTransferPoint != null) {
                sb.append(inTransferPoint);
            }
            sb.append("-");

            if (inMeterMark != null) {
                sb.append(inMeterMark);
            }
            sb.append("-");

            if (inGpsPointOffsetInCm != null) {
                sb.append(inGpsPointOffsetInCm);
            }
        }
        LocPosition rcarvTrackPosition = LocPosition.createYardRailTrackPosition(rcv, sb.toString(), false);
        return rcarvTrackPosition;
    }

    /**
     * This method fetches default track name and assigns rcarv track position
     *
     * @param inRailcarVisit - railcar visit entity for which track needs to be assigned
     */
    @Override
    public void assignTrackPosForRailcar(@NotNull RailcarVisit inRailcarVisit) throws BizViolation {

        // Uses the facility's active yard; a null yard leaves the visit unchanged.
        Yard yard = inRailcarVisit.getLocFacility().getActiveYard();

        if (yard != null) {
            Serializable yardBinGkey = yard.getYrdBinModel().getAbnGkey();
            // The yard model's default track is used; when there is none, the track named T is
            // taken after logging.
            String defaultTrack = yardBinGkey == null ? null : getYardUtils().getDefaultTrackName(yardBinGkey);

            if (defaultTrack == null){
                LOGGER.error("Default track is not available for yard " + yard.getYrdId() + " you can't use the Rail geodetic features");
                defaultTrack = "T";
            }
            // The spot is the visit's sequence number as text.
            LocPosition rcarvTrackPosition = deriveRailcarPosition(inRailcarVisit.getRcarvGkey(), defaultTrack,
                    String.valueOf(inRailcarVisit.getSeqNbr()), null, null, null, null);

            inRailcarVisit.updateRcarvPosition(rcarvTrackPosition);
         }
    }

    /**
     * Moves railcars to the selected track and resets their transfer points, rail track X coord and spotting status.
     *
     * @param inUserContext - current user context
     * @param inOutMessageCollector. Message collector to provide feedback to user
     * @param inRailcarGkeys -  selected railcar gkeys
     * @param inTrackName   -  Target track
     */
    @Override
    public void assignTrack(UserContext inUserContext, MessageCollector inOutMessageCollector, Serializable[] inRailcarGkeys, String inTrackName) {
         // Each railcar moves to the track at its own sequence number. Its transfer points and
         // track X coordinate are cleared and its status set to NOTSPOTTED, so the cars must be
         // spotted again.
         if (inRailcarGkeys == null || inRailcarGkeys.length == 0)
             return;

        for (Serializable rcvGkey : inRailcarGkeys) {
            RailcarVisit rcv = RailcarVisit.hydrate(rcvGkey);
            LocPosition rcarvTrackPosition = deriveRailcarPosition(rcv.getRcarvGkey(), inTrackName,
                    String.valueOf(rcv.getSeqNbr()), null, null, null, null);
            rcv.updateRcarvPosition(rcarvTrackPosition);
            rcv.updateRcarvPlatTransferPoints(null);
            rcv.updateRcarvRailTrackXCoord(null);
            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.NOTSPOTTED);
       }
   }

    @Override
    public void flipTrain(Serializable inTrainVisitGkey) throws BizViolation {
        // Reverses an inbound train in place. Every inbound car must be NOTSPOTTED, and all of
        // them must be on one non-blank track; an empty train, or a train with any other
        // direction, throws.
        TrainVisitDetails tvd = TrainVisitDetails.hydrate(inTrainVisitGkey);
        if (!TrainDirectionEnum.INBOUND.equals(tvd.getRvdtlsdDirection())) {
            throw BizViolation.create(RailPropertyKeys.CANNOT_FLIP_OUTBOUND_TRAIN, null, tvd.getRvdtlsId());
        }
        // Cars come sorted by inbound sequence, which the mirroring below relies on.
        List<RailcarVisit> railcars = RailcarVisit.getRvdtlsInboundRailcarVisitsSortBySeq(tvd);
        if (railcars.isEmpty()) {
            throw BizViolation.create(RailPropertyKeys.CANNOT_FLIP_TRAIN_NO_RAILCARS, null, tvd.getRvdtlsId());
        }
        String track = null;
        for (RailcarVisit rcv : railcars) {
            if (!SpottingStatusEnum.NOTSPOTTED.equals(rcv.getRcarvSpottingStatus())) {
                throw BizViolation.create(RailPropertyKeys.CANNOT_FLIP_TRAIN_INVALID_SPOTTING_STATUS, null, rcv.getRcarvId());
            }
            if (StringUtils.isBlank(rcv.getRcarvTrack())) {
                throw BizViolation.create(RailPropertyKeys.CANNOT_FLIP_TRAIN_INVALID_TRACK_ASSIGNMENT, null, rcv.getRcarvId());
            }
            if (track != null && !track.equals(rcv.getRcarvTrack())) {
                throw BizViolation.create(RailPropertyKeys.CANNOT_FLIP_TRAIN_RAILCARS_ON_DIFFERENT_TRACKS, null, tvd.getRvdtlsId());
            }
            track = rcv.getRcarvTrack();
        }
        // The last car becomes the first: each car takes the sequence and the track position of the car at the
        // mirrored place, and is turned around.
        List<Long> sequences = new ArrayList<Long>();
        List<LocPosition> positions = new ArrayList<LocPosition>();
        for (RailcarVisit rcv : railcars) {
            sequences.add(rcv.getRcarvInSeq());
            positions.add(rcv.getRcarvPosition());
        }
        // The car at place i from the end takes the sequence and position of the car at place i
        // from the front. Example: A, B, C with sequences 1, 2, 3 at p1, p2, p3 become C with 1 at
        // p1, B with 2 at p2 and A with 3 at p3, each with its flip flag inverted.
        for (int i = 0; i < railcars.size(); i++) {
            RailcarVisit rcv = railcars.get(railcars.size() - 1 - i);
            rcv.setRcarvInSeq(sequences.get(i));
            rcv.updateRcarvPosition(positions.get(i));
            // A null flip flag counts as not flipped, so it becomes true.
            rcv.updateRcarvIsDirFlipped(!Boolean.TRUE.equals(rcv.getRcarvIsDirFlipped()));
            HibernateApi.getInstance().update(rcv);
        }
    }

    @Override
    public void railcarVisitUpdateTrackPosition(Serializable inRcvGkey, String inTrack, String inSlot, boolean inShiftOthers)
            throws BizViolation {
        // Moves a NOTSPOTTED railcar to a track and a numbered slot; any other status, a blank
        // track or a non-numeric slot throws. The slot is trimmed before parsing.
        RailcarVisit rcv = RailcarVisit.hydrate(inRcvGkey);
        if (!SpottingStatusEnum.NOTSPOTTED.equals(rcv.getRcarvSpottingStatus())) {
            throw BizViolation.create(RailPropertyKeys.CANNOT_UPDATE_RAILCAR_POSITION_INVALID_SPOTTING_STATUS, null, rcv.getRcarvId());
        }
        if (StringUtils.isBlank(inTrack) || StringUtils.isBlank(inSlot) || !StringUtils.isNumeric(inSlot.trim())) {
            throw BizViolation.create(RailPropertyKeys.UPDATE_RAILCAR_TRACK_POSITION_FAILED_INVALID_TRACK, null, inTrack, inSlot);
        }
        // Parsing drops leading zeros, so slot 007 is stored as 7.
        long slot = Long.parseLong(inSlot.trim());
        rcv.updateRcarvPosition(deriveRailcarPosition(inRcvGkey, inTrack, String.valueOf(slot), null, null, null, null));
        if (inShiftOthers) {
            // The cars behind this one on its train follow it, one slot each. The lists come in track order, so they
            // are put in train (sequence) order first.
            List<RailcarVisit> train = rcv.isAttachedToOutboundTrain()
                    ? RailcarVisit.getRvdtlsOutboundRailcarVisitsSortBySeq(rcv.getRcarvTrainVisitOutbound())
                    : rcv.getRcarvTrainVisitInbound() == null ? Collections.<RailcarVisit>emptyList()
                    : RailcarVisit.getRvdtlsInboundRailcarVisitsSortBySeq(rcv.getRcarvTrainVisitInbound());
            // Cars without a sequence number go last.
            train.sort(Comparator.comparing(RailcarVisit::getSeqNbr, Comparator.nullsLast(Comparator.<Long>naturalOrder())));
            // Each car after this one gets the next slot. Example: a car moved to slot 4 with two
            // cars behind it sends them to slots 5 and 6. If the car is not in the list, indexOf
            // gives -1 and every car in the list is renumbered from slot + 1.
            for (RailcarVisit next : train.subList(train.indexOf(rcv) + 1, train.size())) {
                next.updateRcarvPosition(deriveRailcarPosition(next.getRcarvGkey(), inTrack, String.valueOf(++slot), null, null, null, null));
            }
        }
    }

    /**
     * Checks a rail auto-stow request and reports each problem to the message collector as SEVERE.
     * A missing or non-train carrier visit returns false at once; the later checks all run, and
     * their problems are reported together.
     */
    @Override
    public boolean isRasRequestValid(RailAutoStowTransactionHolder inRasTransactionHolder) {
        MessageCollector mc = RailBizUtil.getMessageCollector();
        CarrierVisit cv = inRasTransactionHolder.getTrainVisit();
        if (cv == null || !LocTypeEnum.TRAIN.equals(cv.getCvCarrierMode())) {
            mc.appendMessage(MessageLevel.SEVERE, RailPropertyKeys.RAIL_AUTOSTOW_INVALID_TRAINVISIT, null, new Object[]{cv == null ? null : cv.getCvId()});
            return false;
        }
        boolean valid = true;
        String startWorkTime = inRasTransactionHolder.getStartWorkTime();
        // The start work time must be exactly 14 digits in the year-month-day-hour-minute-second
        // pattern. Lenient parsing is off, so a 13th month or a 61st minute fails.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setLenient(false);
        try {
            if (startWorkTime == null || startWorkTime.length() != 14) {
                throw new ParseException(startWorkTime, 0);
            }
            format.parse(startWorkTime);
        } catch (ParseException e) {
            mc.appendMessage(MessageLevel.SEVERE, RailPropertyKeys.RAIL_AUTOSTOW_START_WORK_TIME_IS_INVALID, null, new Object[]{startWorkTime});
            valid = false;
        }
        // Ids are comma-separated; a null list counts as empty, and each id is trimmed before the
        // lookup.
        String[] railcarIds = StringUtils.split(StringUtils.defaultString(inRasTransactionHolder.getRailCarIds()), ',');
        String[] trackIds = StringUtils.split(StringUtils.defaultString(inRasTransactionHolder.getTrackIds()), ',');
        // Car mode needs at least one railcar id; track mode, which includes a null mode, needs at
        // least one track id.
        if (Boolean.TRUE.equals(inRasTransactionHolder.isCarMode()) && railcarIds.length == 0) {
            mc.appendMessage(MessageLevel.SEVERE, RailPropertyKeys.RAIL_AUTOSTOW_NO_RAILCAR_IDS, null, new Object[]{cv.getCvId()});
            valid = false;
        }
        if (!Boolean.TRUE.equals(inRasTransactionHolder.isCarMode()) && trackIds.length == 0) {
            mc.appendMessage(MessageLevel.SEVERE, RailPropertyKeys.RAIL_AUTOSTOW_NO_TRACK_IDS, null, new Object[]{cv.getCvId()});
            valid = false;
        }
        for (String railcarId : railcarIds) {
            if (Railcar.findRailcar(railcarId.trim()) == null) {
                mc.appendMessage(MessageLevel.SEVERE, RailPropertyKeys.RAIL_AUTOSTOW_NO_RAILCAR_FOR_ID, null, new Object[]{railcarId});
                valid = false;
            }
        }
        Yard yard = ContextHelper.getThreadYard();
        // With no yard or no yard model the gkey is null for the track lookups.
        Serializable yardModelGkey = yard == null || yard.getYrdBinModel() == null ? null : yard.getYrdBinModel().getAbnGkey();
        // Example: track id T1B is checked as track T1.
        for (String trackId : trackIds) {
            // A track id may carry the suffix B or T of the track's bottom or top side.
            String track = trackId.trim().replaceFirst("[BT]$", "");
            if (getYardUtils().findRailTrack(track, yardModelGkey) == null) {
                mc.appendMessage(MessageLevel.SEVERE, RailPropertyKeys.RAIL_AUTOSTOW_NO_TRACK_FOR_ID, null, new Object[]{trackId});
                valid = false;
            }
        }
        return valid;
    }

    /**
     * The request is composed, sent to the planning system and its reply's result read only when isRasRequestValid
     * passes.
     */
    @Override
    public boolean requestRailAutoStow(CarrierVisit inTrainVisit, String inStartWorkTime, Boolean inIsCarMode,
                                       String inRailCarIds, String inTrackIds) throws BizViolation {
        RailAutoStowTransactionHolder holder = new RailAutoStowTransactionHolder(inTrainVisit, inStartWorkTime, inIsCarMode);
        holder.setRailCarIds(inRailCarIds);
        holder.setTrackIds(inTrackIds);
        // An invalid request returns false without contacting the planning client.
        if (!isRasRequestValid(holder)) {
            return false;
        }
        XpsTpcClient xpsClient = (XpsTpcClient) Roastery.getBean("xpsTpcClient");
        try {
            // The request is built from the holder, sent through the xpsTpcClient bean and its
            // reply parsed; an IOException from sending becomes a violation.
            RailXpsMsgParser.parseRailAutoStowResponse(xpsClient.sendRequest(RailXpsMsgFactory.railAutoStowRequest(holder)));
        } catch (IOException e) {
            throw BizViolation.create(ArgoPropertyKeys.XPS_TPC_ERROR, null);
        }
        return true;
    }

   private static IArgoYardUtils getYardUtils() {
        // Looked up from Roastery on each call; no reference is kept.
        return (IArgoYardUtils) Roastery.getBean("argoYardUtils");
    }



    /**
     * inOutMessages is collected with messages for logging.
     */
    @Override
    public CarrierVisit getNextFacilityVisitAfterDepart(TrainVisitDetails inDepartedTVD, Facility inNextFacility, MessageCollector inOutMessages) {
        // Finds the carrier visit at the next facility on which the departed train's cars
        // continue. Cars of the train that are no longer active are queried, and the id of the
        // first one returned is looked up as an active visit at the next facility, with scoping
        // off. That visit's inbound carrier is returned. No car adds an INFO message, and a car
        // without such a visit adds a WARNING; both cases return null.
        CarrierVisit theNextFacilityVisit = null;
        String aRailcarID = null;
        // Find Railcars that departed.
        DomainQuery dq = QueryUtils.createDomainQuery("RailcarVisit")
                .addDqPredicate(PredicateFactory.eq(RailField.RCARV_IS_ACTIVE, Boolean.FALSE))
                .addDqPredicate(PredicateFactory.eq(RailField.RCARV_TRAIN_VISIT_OUTBOUND, inDepartedTVD));
        List obCars = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        if (obCars != null && !obCars.isEmpty()) {
            //We will use the first one to figure out the next one if it exists.
            RailcarVisit rcv = (RailcarVisit) obCars.get(0);
            aRailcarID = rcv.getRcarvId();
            // Get the next one if it exists
            RailcarVisit railcarVisit = findActiveRailcarVisit(inNextFacility, aRailcarID, Boolean.valueOf(false));
            if (railcarVisit != null) {
                theNextFacilityVisit = railcarVisit.getInboundCv();
            } else {
                inOutMessages.appendMessage(MessageLevel.WARNING, RailPropertyKeys.REROUTE_TOO_LATE_DEPARTED, null,
                        new Object[]{inDepartedTVD.getCvdCv().getCvId(), inNextFacility.getFcyId()});
            }

        } else { //No railcars on Train so no need to create next visit.
            inOutMessages.appendMessage(MessageLevel.INFO, RailPropertyKeys.REROUTE_NO_RAILCARS_ONBOARD, null,
                    new Object[]{inDepartedTVD.getCvdCv().getCvId(), inNextFacility.getFcyId()});
        }
        return theNextFacilityVisit;
    }

    @Override
    public Boolean rerouteRailcarsOnTrain(TrainVisitDetails inTrain, Facility inNewFacility) {
        // Moves every active railcar visit that is inbound on the train at the train's facility to
        // the new facility, with scoping off. Returns true only when at least one car was moved.
        Boolean success = false;
        //Reroute all the Railcars that arrived.
        // Find Railcars Onboard.
        DomainQuery dq = QueryUtils.createDomainQuery("RailcarVisit")
                .addDqPredicate(PredicateFactory.eq(RailField.RCARV_IS_ACTIVE, Boolean.TRUE))
                .addDqPredicate(PredicateFactory.eq(RailField.RCARV_TRAIN_VISIT_INBOUND, inTrain.getCvdGkey()))
                .addDqPredicate(PredicateFactory.eq(RailField.RCARV_FACILITY, inTrain.getCvdCv().getCvFacility().getFcyGkey()));
        dq.setScopingEnabled(false);
        List<RailcarVisit> ibCars = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        if (ibCars != null && !ibCars.isEmpty()) {
            for (RailcarVisit rc : ibCars) {
                rc.setRcarvFacility(inNewFacility);
                HibernateApi.getInstance().saveOrUpdate(rc);
            }
            success = true;
        }
        return success;
    }

    /**
     * Returns true, meaning incompatible, when the position is null or lacks an id or slot, or
     * when the car has no active visit; an unknown railcar id throws. Otherwise the active visit
     * decides for the slot and equipment length.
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
     * Finds the spotted railcar under a circle on a track and the platform slots the circle
     * touches. Returns them with centroids in cartesian and latitude/longitude form. Null is
     * returned when no car, platform, railcar details, centroid map or touched platform is found.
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
        // The first two coordinates of the intersection are taken as the points where the circle
        // meets the centerline; at least two are expected.
        Coordinate[] coordinates = interSectingLine.getCoordinates();
        Point intersectingPoint1 = new GeometryFactory().createPoint(coordinates[0]);
        Point intersectingPoint2 = new GeometryFactory().createPoint(coordinates[1]);

        double intersectingPoint1Offset1d = JTSUtils.getDistanceAlongLineString((LineString) inRailTrackCenterLine, intersectingPoint1);
        double intersectingPoint2Offset1d = JTSUtils.getDistanceAlongLineString((LineString) inRailTrackCenterLine, intersectingPoint2);
        // Orders the two distances so the first is the smaller, which the overlap tests below rely
        // on.
        if (intersectingPoint1Offset1d > intersectingPoint2Offset1d) {
            double temp = intersectingPoint1Offset1d;
            intersectingPoint1Offset1d = intersectingPoint2Offset1d;
            intersectingPoint2Offset1d = temp;
        }
        List<RailcarPlatform> intersectingRailcarPlfsList = new ArrayList<>();
        Map<Long, Point> platCentroidsMap = new HashMap<>();
        //Placeholders for RailCar & Railcar Platforms
        RailcarJAXBType railCarType = new RailcarJAXBType();
        // The first spotted car whose span covers either point is used.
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
        // The car centroid comes from its stored track X coordinate; without one, the car is
        // returned without a centroid.
        if (trackXCoodInCm != null) {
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
        long max20sPerPlatform = intersectingRcar.getRcarRailcarDetails().getRcdMax20sPerPlatform();
        // Each platform is taken as its 20-foot slot count times 610 cm. Example: 2 slots give
        // 1,220 cm.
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
        // Platforms are visited in order of sequence, reversed when the car is flipped.
        if (isRcarvDirFlipped) {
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

            // A platform is kept when either intersection point falls within its span, centroid ±
            // half its length.
            if (((intersectingPoint1Offset1d >= railcarPlatformStart1dOffset) && (intersectingPoint1Offset1d <= railcarPlatformEnd1dOffset))
                    || (intersectingPoint2Offset1d >= railcarPlatformStart1dOffset) && (intersectingPoint2Offset1d <= railcarPlatformEnd1dOffset)) {
                //We have an intersecting one.
                intersectingRailcarPlfsList.add(rcarPlatform);

            }
        }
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

            rcarPlatformCentroid1DOffset = JTSUtils.getDistanceAlongLineString((LineString) inRailTrackCenterLine, rcarPlatformCentroid);
            railcarPlatformStart1dOffset = rcarPlatformCentroid1DOffset - (platformLength / 2);
            railcarPlatformEnd1dOffset = rcarPlatformCentroid1DOffset + (platformLength / 2);
            Map<Long, Point> platformSlotAndCentroids = new HashMap<>();
            double calculatedPlatformLength = 610.0 * max20sPerPlatform;
            Point slotCentroidPoint = null;
            // Slots are 610 cm long and laid out from the start of the platform.
            double slotStart = railcarPlatformStart1dOffset;
            double avgSlotSize = 610.0;
            double slotEnd = slotStart + avgSlotSize;
            //Skip the platform if the intersection ends at or before its start
            if (!((intersectingPoint1Offset1d >= railcarPlatformStart1dOffset)
                    || (intersectingPoint1Offset1d < railcarPlatformStart1dOffset) && (intersectingPoint2Offset1d > railcarPlatformStart1dOffset))) {
                continue;
            }
            // Walks the platform's 20-foot slots. The 40-foot centroid lies half a slot (305 cm)
            // after the first slot's centre and half a slot before each later slot's centre, which
            // is a slot boundary. Example: platform start 0 with 2 slots: slot 1 spans 0–610 with
            // centre 305 and 40-foot centre 610; slot 2 spans 610–1,220 with centre 915 and
            // 40-foot centre 610.
            for (int i = 1; i <= max20sPerPlatform; i++) {
                if (i == 1) {
                    slotStart = railcarPlatformStart1dOffset;
                }
                double slot20ftCentroidOffset = slotStart + (avgSlotSize / 2);
                double slot40ftCentroid = 0;
                if (i == 1) {
                    slot40ftCentroid = slot20ftCentroidOffset + 305;
                } else {
                    slot40ftCentroid = slot20ftCentroidOffset - 305;

                }
                boolean isIntersectingOnly20ft = false;
                boolean isIntersectingOnly40ft = false;
                // For every slot but the last, the slot is hit as a 20-foot slot when both points
                // lie inside it or the points straddle its start. Otherwise it is hit as a 40-foot
                // slot when the points straddle its end and the second point lies within the next
                // slot.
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
                        // On a flipped car, slot numbers count from the other end. Example: with 4
                        // slots, slot 1 becomes 4.
                        intersectingSlotNumber = (int) max20sPerPlatform - intersectingSlotNumber + 1;
                    }
                    /*
                     *Identifies the Slot based on whether the Intersecting Slot is 20 or 40ft
                     */
                    if (isIntersectingOnly40ft) {
                        //Deduct intersecting slot by 1 in case slot is 40ft and direction is flipped
                        if (isRcarvDirFlipped) {
                            // A flipped 40-foot slot is numbered one lower, and a 40-foot slot
                            // numbered like the last 20-foot slot is not added.
                            intersectingSlotNumber--;
                        }
                         /*
                         * Skipping slot if it is the last one of the platform
                         */
                        if (intersectingSlotNumber != max20sPerPlatform) {
                            addSlotElement((LineString) inRailTrackCenterLine, railTrackStartingPoint, rcarId, railPlatformType, platformDisplayLabel, intersectingSlotNumber, slot40ftCentroid, EquipBasicLengthEnum.BASIC40.getName(), false, null, null, mapXY1, mapXY2, longLat1, longLat2);
                        }
                    } else {
                        // A 20-foot hit adds that slot and a 40-foot slot numbered from the
                        // previous slot, or from slot 1 when the hit is slot 1.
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
                    // Only the first slot hit on each platform is added.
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
     * Builds points along x for the slots of a platform from one known slot point, keyed by slot
     * number as a double. The slot index comes from the slot name: UPSP uses the third character's
     * digit and WAGON the first; otherwise an R as second character means slot 2 and anything else
     * slot 1. Slots are 610 cm apart with y = 0. Example: index 2 at x = 1,000 with 4 slots gives
     * slot 1 at 390, slot 2 the given point and slot 3 at 1,610.
     */
    public static Map<Double, Point> calculatePlatformSlotsAndCentroids(@Nullable Serializable inRcvGkey, String inSlotName, Point inSlotPoint) {
        Map<Double, Point> platformSlots = new HashMap<>();
        RailcarVisit railcarVisit = null;
        Railcar railcar = null;
        double max20sPerPlatform = 0;
        double avgSlotSize = 610.0;
        if (inRcvGkey != null) {
            // A missing visit, railcar or details is only logged, leaving 0 slots per platform, so
            // no later slots are built.
            try {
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
        // Character.getNumericValue returns -1 for a character with no numeric value and -2 for a
        // non-integer one; both give an empty map.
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
            offset = inSlotPoint.getX() + ((i - slotIndexNum) * avgSlotSize);
            Point anchorPoint = new GeometryFactory().createPoint(new Coordinate(offset, 0));
            platformSlots.put(i, anchorPoint);
        }
        return platformSlots;
    }


    /**
     * Returns the x,y centroid of each individual slot on the spotted railcars of the given track.
     */
    @Override
    public Map<String, GeoPoint> getRailcarPlatformSlotsAndCentroids(@Nullable String inRailTrackName) {
        // Returns names and geo points for every 20-foot slot on the spotted railcars, optionally
        // on one track. A slot name joins the visit id, the platform sequence, B and the slot
        // number, e.g. C1.2B1. Slots are 610 cm long from each platform's start. Cars whose track
        // is unknown are skipped, and a track without a centerline ends the whole loop with what
        // was collected so far.
        Map<String, GeoPoint> platformSlots = new HashMap<String, GeoPoint>();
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
            if (railTrackObj == null) {
                continue;
            }
            railTrackCenterLine = (LineString) railTrackObj.getAbnCenterline();
            if (railTrackCenterLine == null) {
                LOGGER.error(String.format("Rail Track %s CenterLine geomtry is undefined", railTrack));
                break;
            }
            startPoint = railTrackCenterLine.getStartPoint();
            Map<Long, Point> map = null;
            try {
                // A centroid violation is logged, and the car then adds no slots.
                map = railcarVisit.getRailcarPlatformCentroid();
            } catch (BizViolation inBizViolation) {
                LOGGER.error("Exception occurred when computing railcar platform centroid: " + inBizViolation);
            }
            //Now we have platform centroid

            Railcar railcar = railcarVisit.getRcarvRailcar();
            long max20sPerPlatform = railcar.getRcarRailcarDetails().getRcdMax20sPerPlatform();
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
                    for (int i = 1; i <= max20sPerPlatform; i++) {

                        // The centroid point is taken before the slot bounds move on, so slot i
                        // uses slot i's centre.
                        slotCentroidPoint = JTSUtils.pointAlongLineString(railTrackCenterLine, startPoint, slotCentroid);
                        slotStart = slotEnd;
                        slotEnd = slotStart + avgSlotSize;
                        slotCentroid = slotStart + avgSlotSize / 2;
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
        // Builds the railcar and platform slot geometry for a train, track or railcar visit id,
        // sorted by track position. Every car is listed with its attributes; only spotted cars get
        // centroids and meter marks, and only cars with platform transfer points get platforms and
        // slots. With a yard origin that has inverse transforms, cartesian values are given in
        // that origin's frame, while latitude/longitude always come from yard XY.
        Railcars railBinsList = new Railcars();
        Collection rcvCollection = RailcarVisit.findRailcars(inTrainVisitId, inRailTrackName, inRailcarVisitId);
        List<RailcarVisit> list =
                new ArrayList<RailcarVisit>(rcvCollection);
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

        Map<String, Point> refPointsXYLatLongPointsMap = getYardUtils().getMapReferencePointsXYAndLongLatPoints(yardBinModelGkey);
        Point mapXY1 = refPointsXYLatLongPointsMap.get("refPoint1MapXYPoint");
        Point longLat1 = refPointsXYLatLongPointsMap.get("refPoint1LongLatPoint");
        Point mapXY2 = refPointsXYLatLongPointsMap.get("refPoint2MapXYPoint");
        Point longLat2 = refPointsXYLatLongPointsMap.get("refPoint2LongLatPoint");


        // Track plan meter-mark offsets are cached per track plan gkey, because many cars share a
        // plan.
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
            if (StringUtils.isNotBlank(trackSlot) && StringUtil.isLong(trackSlot)) {
                railCarType.setSequence(Long.parseLong(trackSlot));
            }

            // Y/N flags for segment break at the low end, flipped and damaged; a missing railcar
            // state counts as not damaged.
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
            // A missing inspection status is reported as NOT_INSPECTED.
            String inspectionStatus = (inspectionStatusEnum != null) ? inspectionStatusEnum.getName() : InspectionStatusEnum.NOT_INSPECTED.getName();
            railCarType.setInspectionStatus(inspectionStatus);

            SpottingStatusEnum spottingStatusEnum = railcarVisit.getRcarvSpottingStatus();
            // The spotting status must be set, because its name is read here.
            railCarType.setSpottingStatus(spottingStatusEnum.getName());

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
                        // A track without a centerline ends the whole build and returns the cars
                        // collected so far, without this one.
                        return railBinsList;
                    }
                    if (transformCoord) {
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
                        // Example: a track X of 12,500 cm is 125 m; with a track start offset of 5
                        // m and a plan offset of 10 m, the meter mark is 125 + 5 − 10 = 120 m.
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
                                // The transformation is applied after latitude/longitude were
                                // derived, so only the cartesian values change frame; it modifies
                                // the point in place.
                                if (transformCoord) {
                                    JTSUtils.transformGeometry(railcarCentroidPoint, originRotationInverse, translationInverse);
                                }
                                railcarCentroidPointType.setCartesianX(ArgoUtils.roundDecimalDigits(railcarCentroidPoint.getX(), 2));
                                railcarCentroidPointType.setCartesianY(ArgoUtils.roundDecimalDigits(railcarCentroidPoint.getY(), 2));
                            }
                            railCarType.setCentroid(railcarCentroidPointType);
                        }
                    }

                    //Now we gonna generate the container slot... layout.
                    String platformTransferPoints = railcarVisit.getRcarvPlatTransferPoints();
                    if (StringUtils.isNotBlank(platformTransferPoints)) {
                        String[] transferPoints = platformTransferPoints.split("\\,");//Splitting on ","

                        railcar.getRcarPlatforms().size();

                        // The slot count per platform comes from the railcar details, which must
                        // exist for this car.
                        long max20sPerPlatform = railcar.getRcarRailcarDetails().getRcdMax20sPerPlatform();
                        double calculatedPlatformLength = 610.0 * max20sPerPlatform;
                        double avgSlotSize = 610.0;
                        Set rcarPlatforms = railcar.getRcarPlatforms();
                        Object[] plfArray = rcarPlatforms.toArray();

                        // Platforms are indexed by sequence, so each centroid entry finds its
                        // platform.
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
                                double railcarPlatformStart1dOffset = rcarPlatformCentroid1DOffset - (calculatedPlatformLength / 2);
                                double railcarPlatformEnd1dOffset = rcarPlatformCentroid1DOffset + (calculatedPlatformLength / 2);

                                RailPlatformType railPlatformType = new RailPlatformType();
                                String platformDisplayLabel = railcarPlatform.getRcarplfRailcarPlatformDetails().getPlfdLabel();
                                railPlatformType.setLabel(platformDisplayLabel);
                                railPlatformType.setSequence(platSeq);
                                int platSeqInt = platSeq.intValue();
                                int index = platSeqInt - 1;
                                // Transfer point n of the comma list belongs to platform sequence
                                // n, counting from 1. Example: with the list A,B, sequence 2 gives
                                // B and sequence 3 gets none.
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
                                    // The platform meter mark is computed like the railcar's, from
                                    // its distance along the track.
                                    double platformMeterMark = UnitUtils.convertTo(platformMeterMarkInCm, LengthUnit.CENTIMETERS, LengthUnit.METERS);
                                    platformMeterMark = getMeterMarkInMeters(platformMeterMark, railTrackStartOffset, trackPlanMMOffset);
                                    //set platform meter mark
                                    railPlatformType.setMeterMark(ArgoUtils.roundDecimalDigits(platformMeterMark, 2));

                                    if (transformCoord) {
                                        // The centroid point from the map is transformed in place,
                                        // after its meter mark and latitude/longitude were taken.
                                        JTSUtils.transformGeometry(platformCentroid, originRotationInverse, translationInverse);
                                    }
                                    platformCentroidPointType.setCartesianX(ArgoUtils.roundDecimalDigits(platformCentroid.getX(), 2));
                                    platformCentroidPointType.setCartesianY(ArgoUtils.roundDecimalDigits(platformCentroid.getY(), 2));

                                    railPlatformType.setCentroid(platformCentroidPointType);

                                }

                                int loopCount = 1;
                                // Each 20-foot slot is added at its centre, and a 40-foot slot at
                                // its end, the boundary it shares with the next slot.
                                for (double slotStart = railcarPlatformStart1dOffset;
                                     loopCount <= max20sPerPlatform; loopCount++) {
                                    double slotCentroidDistance = slotStart + avgSlotSize / 2;
                                    double slotEnd = slotStart + avgSlotSize;
                                    // reverse slot number for flipped
                                    int slot20ftNumber;
                                    int slot40ftNumber;
                                    // Flipped cars number slots from the far end, with their
                                    // 40-foot slots one lower. Example with 3 slots: unflipped
                                    // gives 20-foot slots 1, 2, 3 and 40-foot slots 1 at 610 and 2
                                    // at 1,220; flipped gives 20-foot slots 3, 2, 1 and 40-foot
                                    // slots 2 at 610 and 1 at 1,220.
                                    if (isRcarvDirFlipped) {
                                        slot20ftNumber = (int) max20sPerPlatform - loopCount + 1;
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

    public Boolean isRailPlatformLabelForSlotSettingOn(UserContext inUserContext) {
        return RailConfig.RAIL_PLATFORM_LABEL_FOR_SLOT.isOn(inUserContext);
    }

    /**
     * Calculate the railcar meter mark in meters, which includes rail track meter mark offset and distance along rail track
     */
    private double getMeterMarkInMeters(double inDistAlongRailTrackInMeters, double inRailTrackStartOffset, double inTrackPlanMMOffsetInMeters) {
        // Meter mark = distance along the track + track start offset − track plan meter-mark
        // offset, all in meters.
        return inDistAlongRailTrackInMeters + inRailTrackStartOffset - inTrackPlanMMOffsetInMeters;
    }

    /**
     * Adds a slot element, with its slot position and (if available) spatial position, to the given rail platform.
     */
    private static void addSlotElement(
            LineString inRailTrackCenterLine,
            Point inStartPoint,
            String inRcarId,
            RailPlatformType inRailPlatformType,
            String inPlatformDisplayLabel,
            int inSlotNumber,
            double inSlotCentroidDistance,
            String inEquipmentBasicLength,
            boolean inTransform,
            AffineTransformation inOriginRotation,
            AffineTransformation inTranslation,
            Point inMapXY1,
            Point inMapXY2,
            Point inLongLat1,
            Point inLongLat2
    ) {
        // Point at the slot's distance along the centerline from its start. The slot position is
        // filled even when the point is unusable; in that case only an error is logged.
        Point slotCentroidPoint = JTSUtils.pointAlongLineString(inRailTrackCenterLine, inStartPoint, inSlotCentroidDistance);
        RailSlotType railSlotType = new RailSlotType();

        SlotPositionType slotPositionType = new SlotPositionType();
        // Slot position fields: location type RAILCAR, block the railcar id, row the platform
        // label, column the slot number.
        slotPositionType.setLocType(LOC_TYPE);
        slotPositionType.setBlock(inRcarId);
        slotPositionType.setRow(inPlatformDisplayLabel);
        slotPositionType.setColumn(String.valueOf(inSlotNumber));
        //populate the Basic length of the Equipment on the Slot if it's available.
        slotPositionType.setBasicLength(inEquipmentBasicLength);
        railSlotType.setSlotPosition(slotPositionType);

        if (slotCentroidPoint != null && !slotCentroidPoint.isEmpty()) {

            GeoCartPointType slotGeoCartPoint = new GeoCartPointType();
            // Latitude/longitude are taken before the optional transform, so they always refer to
            // yard XY; the cartesian values are rounded to two decimals after it.
            Point longLatPoint = JTSUtils.convertXYInCmToLatLong(slotCentroidPoint, inMapXY1, inMapXY2, inLongLat1, inLongLat2);

            if (longLatPoint != null) {
                slotGeoCartPoint.setLatitude( longLatPoint.getY());
                slotGeoCartPoint.setLongitude(longLatPoint.getX());
            }

            if (inTransform) {
                JTSUtils.transformGeometry(slotCentroidPoint, inOriginRotation, inTranslation);
            }
            slotGeoCartPoint.setCartesianX(ArgoUtils.roundDecimalDigits(slotCentroidPoint.getX(),DECIMAL_DIGITS));
            slotGeoCartPoint.setCartesianY(ArgoUtils.roundDecimalDigits(slotCentroidPoint.getY(),DECIMAL_DIGITS));
            railSlotType.setSpatialPosition(slotGeoCartPoint);
        } else {
            LOGGER.error(String.format("Railcar [%s] Platform [%s] Slot [%s] Centroid pt is null or empty", inRcarId, inPlatformDisplayLabel, inSlotNumber));
        }
        inRailPlatformType.getPlatformSlot().add(railSlotType);
    }

    @Override
    public void updateRcarRailcarTemplateType(String inCarId, String inRcarType) {
        // Changes the template type only when both the railcar and the type id resolve; otherwise
        // nothing happens.
        Railcar railcar = Railcar.findRailcar(inCarId);
        RailcarType railcarType = RailcarType.findRailcarType(inRcarType);
        if (railcar != null && railcarType != null) {
            railcar.updateRcarRailcarTemplateType(railcarType);
        }
    }

    /**
     * Creates a Point calculating the centroid of a slot in the 1D length of the track and adds it to the Map
     */
    private void addSlotAndCentroidPointToMap(LineString inRailTrackCenterLine, Map<Integer, Point> inSlotCentroidMap, double inSlotStart,
                                              int inI, Point inRailTractStartingPoint) {
        // The centre of a 20-foot slot is half of 610 cm past its start. Example: a slot starting
        // at 1,220 cm has its centre at 1,525 cm.
        double slotCentroidOffset = inSlotStart + LENGTH_20_FEET_IN_CM / 2;
        Point slotCentroidPoint = JTSUtils.pointAlongLineString(inRailTrackCenterLine, inRailTractStartingPoint,
                slotCentroidOffset);
        inSlotCentroidMap.put(inI, slotCentroidPoint);
    }

    /**
     * Determines if a location on a rail track of length 1D (along track center line length) has a spotted railcarvisit. Returns it if one exists, otherwise null
     */
    private RailcarVisit getIntersectingRailcarVisit(String inRailTrackName, double inIntersectingPoint1Offset1d, double inIntersectingPoint2Offset1d) {
        // Returns the first spotted car on the track whose span, its track X coordinate ± half its
        // length, covers either offset. Example: X 10,000 cm and length 2,000 cm cover 9,000 to
        // 11,000. Cars without an X coordinate are logged and skipped.
        Collection rcvCollection = RailcarVisit.findSpottedRailcarsOnTrack(inRailTrackName);
        RailcarVisit intersectingRailcarVisit = null;

        for (Iterator iterator = rcvCollection.iterator(); iterator.hasNext(); ) {
            RailcarVisit railcarVisit = (RailcarVisit) iterator.next();
            Railcar rcar = railcarVisit.getRcarvRailcar();
            String rcarId = rcar.getRcarId();
            //This is a cartesian coordinate of a point on the track center line that marks the location of a railcar on the track
            Long trackX = railcarVisit.getRcarvRailTrackXCoord();
            if (trackX == null) {
                LOGGER.error(String.format("Railcar %s Track X Coordinate is null. RailcarVisit should be located first using TP or Meter Mark.", rcarId));
                continue;
            }
            double railcarLength = rcar.getRcarRailcarDetails().getRcdLengthCm();
            double railcarStart1dOffset = trackX - (railcarLength / 2);
            double railcarEnd1dOffset = trackX + (railcarLength / 2);
            if ((inIntersectingPoint1Offset1d >= railcarStart1dOffset && inIntersectingPoint1Offset1d <= railcarEnd1dOffset) ||
                    (inIntersectingPoint2Offset1d >= railcarStart1dOffset && inIntersectingPoint2Offset1d <= railcarEnd1dOffset)) {
                intersectingRailcarVisit = railcarVisit;
                break;
            }
        }
        if (intersectingRailcarVisit == null) {
            LOGGER.error("No intersecting RailcarVisit found!");
            return null;
        }

        return intersectingRailcarVisit;
    }

    @Override
    public AbstractBin getTzSlotAssociatedWithPlatform(RailcarVisit inRailcarVisit, Long inPlatformSequence, AbstractBin inBin) {
        // The visit, the bin and a platform sequence are all needed; any null returns null.
        if (!(inRailcarVisit != null && inBin != null && inPlatformSequence != null)) {
            //Cannot find without all args being available
            return null;
        }
        Pattern pattern = Pattern.compile(",");
        String platformTransferPoints = inRailcarVisit.getRcarvPlatTransferPoints();
        if (platformTransferPoints != null) {
            String[] tzSlot = pattern.split(platformTransferPoints);
            if (tzSlot == null) {
                return null;
            }
            // Platform sequences count from 1 into the comma list. Example: transfer points A,B,C
            // and sequence 2 give B; sequence 4 gives null.
            int index = inPlatformSequence.intValue() - 1;
            if (index >= tzSlot.length) {
                return null;
            }
            String slot = tzSlot[index];
            // The slot text is resolved as a descendant of the given bin in the STOWAGE_CONTAINERS
            // bin context.
            AbstractBin tzBin = inBin.findDescendantBinFromInternalSlotString(slot, BinContext.findBinContext("STOWAGE_CONTAINERS"));
            return tzBin;
        } else {
            return null;
        }
    }

    @Override
    public MessageCollector validateContainerOnLastSlotOfTier(UserContext inUserContext, Serializable inRcarVisitGkey, Map inUnits) {
        // Collects a SEVERE message for each 40-foot unit placed on the last slot of a platform's
        // tier; nothing is thrown, and the caller reads the collector.
        MessageCollector msgCollector = new BizResponse();
        RailcarVisit railcarVisit = RailcarVisit.hydrate(inRcarVisitGkey);
        Railcar railcar = railcarVisit.getRcarvRailcar();
        Long max20sPerPlatform = railcar.getRcarRailcarDetails().getRcdMax20sPerPlatform();

        Set platformSet = railcar.getRcarPlatforms();
        List lastSlotIds = new ArrayList();

        for (Iterator itr = platformSet.iterator(); itr.hasNext(); ) {
            RailcarPlatform railcarPlatform = (RailcarPlatform) itr.next();
            String platformLabel = railcarPlatform.getRcarplfRailcarPlatformDetails().getPlfdLabel();
            Long platformSeq = railcarPlatform.getRcarplfRailcarPlatformDetails().getPlfdSequence();

            // Last-slot ids depend on the naming convention. UPSP and WAGON use the platform, B or
            // T and the slot count, e.g. 1B2 and 1T2 for platform 1 with 2 slots; other
            // conventions use the platform followed by R, e.g. 1R. The platform part is its label
            // when the label setting is on, else its sequence.
            if (RailConfig.RAIL_RCAR_SLOT_NAMING_CONVENTION.isSetTo("UPSP", inUserContext) ||
                    RailConfig.RAIL_RCAR_SLOT_NAMING_CONVENTION.isSetTo("WAGON", inUserContext)) {
                if (RailConfig.RAIL_PLATFORM_LABEL_FOR_SLOT.isOn(inUserContext)) {
                    lastSlotIds.add(platformLabel + UPSP_BOTTOM_POSITION + max20sPerPlatform);
                    lastSlotIds.add(platformLabel + UPSP_TOP_POSITION + max20sPerPlatform);
                } else {
                    lastSlotIds.add(platformSeq + UPSP_BOTTOM_POSITION + max20sPerPlatform);
                    lastSlotIds.add(platformSeq + UPSP_TOP_POSITION + max20sPerPlatform);
                }
            } else {
                if (RailConfig.RAIL_PLATFORM_LABEL_FOR_SLOT.isOn(inUserContext)) {
                    lastSlotIds.add(platformLabel + TBFR_REAR_POSITION);
                } else {
                    lastSlotIds.add(platformSeq + TBFR_REAR_POSITION);
                }
            }
        }

        // inUnits maps slot ids to equipment ids; unknown equipment is ignored.
        for (Iterator iterator = inUnits.entrySet().iterator(); iterator.hasNext(); ) {

            Map.Entry<String, String> slotUnits = (Map.Entry) iterator.next();
            String bottomTierLastSlotUnitId = slotUnits.getValue();
            String slotId = slotUnits.getKey();
            if (lastSlotIds.contains(slotId)) {
                Equipment equipment = Equipment.findEquipment(bottomTierLastSlotUnitId);
                if (equipment != null) {
                    EquipBasicLengthEnum eqtypBasicLength = equipment.getEqEquipType().getEqtypBasicLength();
                    if (EquipBasicLengthEnum.BASIC40.equals(eqtypBasicLength)) {
                        msgCollector.appendMessage(MessageLevel.SEVERE,
                                RailPropertyKeys.CANNOT_INVENTORY_40FOOT_CONTAINER_ON_LAST_SLOT_OF_TIER, null,
                                new Object[]{bottomTierLastSlotUnitId, slotId});
                    }
                }
            }
        }
        return msgCollector;
    }


    /**
     * Checks to ensure that a given date value is not null.  If an inBvs exists, a child BV will be added to it
     * for the null inDatevalue.  If no inBvs exists, a new BV will be created.
     * @param inDateValue The date value to be checked.
     * @param inFieldId   The field of the date value for the BV to add.
     * @param inBvs       The BizViolation to attach the date value error to.
     * @return            BizViolation containing errors.
     */
    private BizViolation ensureTimestamp(Date inDateValue, MetafieldId inFieldId, BizViolation inBvs) {
        BizViolation bv = inBvs;
        if (inDateValue == null) {
            bv = BizViolation.createFieldViolation(RailPropertyKeys.ADVANCE_REQUIRES_FIELD_RAIL, inBvs, inFieldId);
        }
        return bv;
    }

    /**
     * For a train, the query takes units positioned on a RAILCAR or TRAIN that also match the
     * on-board junction for this carrier; for other carriers it takes units positioned at the
     * carrier visit itself. Each matching unit facility visit gets the ATD as its time-out.
     */
    @SuppressWarnings("unchecked")
    private void verifyUnitsOnBoard(CarrierVisit inCarrierVisit, Date inCvATD) {
        // Finds units on the carrier visit passed and sets their time out

        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
                .addDqField(UnitField.UFV_GKEY);

        LocTypeEnum carrierMode = inCarrierVisit.getCvCarrierMode();
        if (LocTypeEnum.TRAIN.equals(carrierMode)) {
            dq.addDqPredicate(PredicateFactoryBase.disjunction().add(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.RAILCAR)).
                    add(
                    PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.TRAIN)));

            ArgoRailManager argoRailManager = (ArgoRailManager)Roastery.getBean("argoRailManager");
            Junction junction = argoRailManager.getUnitsOnBoardTvQueryJunction(inCarrierVisit.getCvGkey());
            if (junction != null) {
                dq.addDqPredicate(junction);
            }
        } else {
            dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, carrierMode));
            dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_GKEY, inCarrierVisit.getCvGkey()));

        }

        Serializable[] unitFacilityVisits = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
        for (int row = 0; row < unitFacilityVisits.length; row++) {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(unitFacilityVisits[row]);
            ufv.setFieldValue(InventoryField.UFV_TIME_OUT, inCvATD);
        }
    }

    /**
     * A null phase is never active.
     */
    private boolean areUnitsActive(CarrierVisitPhaseEnum inPhase) {
        return (CarrierVisitPhaseEnum.INBOUND.equals(inPhase) ||
                CarrierVisitPhaseEnum.ARRIVED.equals(inPhase) ||
                CarrierVisitPhaseEnum.WORKING.equals(inPhase) ||
                CarrierVisitPhaseEnum.DEPARTED.equals(inPhase) ||
                CarrierVisitPhaseEnum.COMPLETE.equals(inPhase));
    }

    /**
     * Meter-mark offset used when a track plan has none.
     */
    public static final Double DEFAULT_ZERO = 0.0;
    public static final String MULTIPLE_CONTAINER_PER_SLOT_MARKER = "+2";
    private static final String SPLIT_PATTERN = "\\,";
    /**
     * Decimal places for cartesian values in slot elements.
     */
    private static final int DECIMAL_DIGITS = 2;
    /**
     * Location type written into every slot position.
     */
    private static final String LOC_TYPE = "RAILCAR";
    private static final String YES = "Y";
    private static final String NO = "N";
    private static final String TEST_IB_VISIT = "GEN_IB_VISIT";
    private static final String DEFAULT_TRACK = "T";
    /**
     * Same value as the 610.0 literal used as slot length in the geometry methods.
     */
    private static final double LENGTH_20_FEET_IN_CM = 610;
    private static final int CONVERSION_FACTOR_M_TO_CM = 100;
    

    /**
     * Suffix of the rear slot in last-slot ids under the other naming conventions.
     */
    private static final String TBFR_REAR_POSITION = "R";
    /**
     * Bottom and top tier markers in UPSP and WAGON last-slot ids.
     */
    private static final String UPSP_BOTTOM_POSITION = "B";
    private static final String UPSP_TOP_POSITION = "T";
    private static final String  EDI = "EDI";


}
