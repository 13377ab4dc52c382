package com.talbero.rail.business.entity;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.CarrierVisitPhaseRules;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.AggregateFunctionType;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.InspectionStatusEnum;
import com.talbero.rail.business.atoms.SpottingStatusEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.web.RailGuiMetafield;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RailManagerPea extends BaseSessionPea
    implements RailManager, ArgoRailManager {

  private static final Logger LOGGER = Logger.getLogger(RailManagerPea.class);

  public static final String ROTATION_AFF_TRANS = "rotationAffTrans";
  public static final String ROTATION_AFF_TRANS_INVERSE = "rotationAffTransInverse";
  public static final String TRANSLATION_AFF_TRANS = "translationAffTrans";
  public static final String TRANSLATION_AFF_TRANS_INVERSE = "translationAffTransInverse";
  public static final String REF_PT1_MAP_XY_PT = "refPoint1MapXYPoint";
  public static final String REF_PT1_LONG_LAT_PT = "refPoint1LongLatPoint";
  public static final String REF_PT2_MAP_XY_PT = "refPoint2MapXYPoint";
  public static final String REF_PT2_LONG_LAT_PT = "refPoint2LongLatPoint";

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

  @Override
  @Nullable
  public RailcarVisit findActiveRailcarVisit(Facility inFacility, String inCarvId) {
    RailcarVisit rcv = findActiveRailcarVisit(inFacility, inCarvId, Boolean.valueOf(true));
    return rcv;
  }

  @Override
  @Nullable
  public RailcarVisit findOrCreateActiveRailcarVisit(TrainVisitDetails inInboundTrainVisit, TrainVisitDetails inOutboundTrainVisit, Railcar inRailcar,
                                                     RoutingPoint inLoadPoint, RoutingPoint inDischPoint, Long inInboundSeq, Long inOutboundSeq) {
    // At least one train visit is required; the facility is taken from the inbound visit when
    // present, else from the outbound one.
    if ((inInboundTrainVisit == null) && (inOutboundTrainVisit == null)) {
      throw BizFailure.create("Either inbound or outbound train reference needs to be non-null!");
    }

    Facility facility = inInboundTrainVisit != null ? inInboundTrainVisit.getCvdCv().getCvFacility() : inOutboundTrainVisit.getCvdCv().getCvFacility();
    String inCarId = inRailcar.getRcarId();

    RailcarVisit rcv = findActiveRailcarVisit(facility, inCarId, Boolean.valueOf(false));

    // Only a newly created visit gets its pin settings generated here; an existing visit keeps its
    // own.
    if (rcv == null) {
      rcv = createActiveRailcarVisit(inRailcar, facility);
      rcv.generateWagonCurrentPinSettings(true);
    }
    if (rcv != null) {
      if (inInboundTrainVisit != null) {
        // The inbound side uses the load point, the outbound side the discharge point.
        rcv.updateInboundTrain(inInboundTrainVisit, inLoadPoint, inInboundSeq);

        // A through train serves as both inbound and outbound train, so the same train, point and
        // sequence are recorded on both sides.
        if (TrainDirectionEnum.THROUGH.equals(inInboundTrainVisit.getRvdtlsdDirection())) {
          rcv.updateOutboundTrain(inInboundTrainVisit, inLoadPoint, inInboundSeq);
        }
      }

      if (inOutboundTrainVisit != null) {
        rcv.updateOutboundTrain(inOutboundTrainVisit, inDischPoint, inOutboundSeq);

        if (TrainDirectionEnum.THROUGH.equals(inOutboundTrainVisit.getRvdtlsdDirection())) {
          rcv.updateInboundTrain(inOutboundTrainVisit, inDischPoint, inOutboundSeq);
        }
      }
    }

    return rcv;
  }


  @Override
  public String advancePhase(TrainVisitDetails inTvd, CarrierVisitPhaseEnum inNewPhase, FieldChanges inPhaseTvFc) throws BizViolation {

    BizViolation violations = null;
    FieldChanges changes = inPhaseTvFc;
    Serializable primaryKey = inTvd.getPrimaryKey();
    // Changes are applied to the instance loaded in this session by inTvd's key, not to inTvd
    // itself.
    TrainVisitDetails rvdtls = (TrainVisitDetails) HibernateApi.getInstance().get(TrainVisitDetails.class, primaryKey);
    CarrierVisit carrierVisit = rvdtls.getCvdCv();

    CarrierVisitPhaseEnum currentPhase = rvdtls.getCvdCv().getCvVisitPhase();
    changes.getFieldChange(RailCompoundField.CVD_CV_PHASE);

    CarrierVisitPhaseEnum newPhase = inNewPhase;

    TrainVisitDetails nextFcyTrainVisit = null;

    // The next-facility visit gkey is honoured only when its new value is a Long; any other type
    // stays at 0 and is rejected below, the same as a gkey of 0.
    if(changes.hasFieldChange(RailGuiMetafield.RVDTLS_NEXT_FCY_RAIL_VISIT)){

      FieldChange fieldChange = changes.getFieldChange(RailGuiMetafield.RVDTLS_NEXT_FCY_RAIL_VISIT);
      Object obj = fieldChange.getNewValue();
      Long nextFcyTvGkey = 0L;
      if(obj instanceof Long){
        nextFcyTvGkey = (Long) obj;
      }

      if( nextFcyTvGkey == 0){
        throw BizViolation.create(RailPropertyKeys.TRAIN__VISIT__DETAILS_FOR_NEXT_FACILITY_NOT_CREATED, violations);
      }else{
        nextFcyTrainVisit = TrainVisitDetails.loadByGkey(nextFcyTvGkey);
      }

    }

    /** Checking if nextTVD is present or not if not then will throw BizViolation.**/
    if(CarrierVisitPhaseEnum.DEPARTED.equals(newPhase) && carrierVisit.getCvNextFacility() != null){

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
    // With the recall privilege, the previous phase is also an allowed target.
    if (ArgoPrivs.ALLOW_VESSEL_TRAIN_RECALL.isAllowed(ContextHelper.getThreadUserContext())) {
      allowed = CarrierVisitPhaseRules.getValidPhaseTransitionsIncludingPrevPhase(currentPhase);
    } else {
      allowed = CarrierVisitPhaseRules.getValidPhaseTransitions(currentPhase);
    }
    // A null phase means no phase change: it always counts as valid and only the field changes and
    // ATD check apply.
    boolean validTransition = (newPhase == null);

    for (int i = 0; !validTransition && (i < allowed.length); i++) {
      if (allowed[i].equals(newPhase)) {
        validTransition = true;
      }
    }

    // The next-facility gkey was consumed above, so it is removed before the remaining changes are
    // applied to the visit.
    if((changes!=null)){
      if (changes.hasFieldChange(RailGuiMetafield.RVDTLS_NEXT_FCY_RAIL_VISIT)) {
        changes.removeFieldChange(RailGuiMetafield.RVDTLS_NEXT_FCY_RAIL_VISIT);
      }
    }
    // Field changes are applied and flushed before the transition is validated, so they are
    // written even when the transition is rejected just below.
    rvdtls.applyFieldChanges(changes);

    Roastery.getHibernateApi().flush();

    // Any phase carried in the changes is undone here, so the phase moves only through the
    // transition branches that follow.
    carrierVisit.setCvVisitPhase(currentPhase);

    if (!validTransition) {
      throw BizViolation.create(RailPropertyKeys.ADVANCE_ILLEGAL, violations, currentPhase, newPhase);
    }


    // Required timestamps grow with each phase, e.g. WORKING needs ETA, ATA and start-work.
    // CANCELED and a null phase require none.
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
    boolean isOutboundOrThroughTrain = TrainDirectionEnum.OUTBOUND.equals(tvDirection) || TrainDirectionEnum.THROUGH.equals(tvDirection);

    // Outbound and through trains need an ETD in every phase except CREATED and CANCELED, so this
    // can add ETD to any set above.
    if (isOutboundOrThroughTrain &&
        !(CarrierVisitPhaseEnum.CREATED.equals(newPhase)) &&
        !(CarrierVisitPhaseEnum.CANCELED.equals(newPhase))) {
      requiresETD = true;
    }

    // make sure the required times are provided
    if (requiresETA) {
      // Missing timestamps are chained into one violation, so every missing time is reported
      // together rather than only the first.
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

    FieldChange fieldChange = changes.getFieldChange(RailCompoundField.RVDTLS_A_T_D);

    Date rvdtlsATD = fieldChange == null ? null : (Date) fieldChange.getNewValue();
    // Units on board are checked against a newly supplied ATD only when the phase is not changing.
    if ((newPhase == null) && (rvdtlsATD != null)) {
      verifyUnitsOnBoard(carrierVisit, rvdtlsATD);
    }

    boolean wasActive = areUnitsActive(currentPhase);
    boolean nowActive = areUnitsActive(newPhase);

    String backgroundJobName = null;
    CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");

    // Branches are exclusive and checked in order. Activation, using the ATA, wins over every
    // other case.
    if (!wasActive && nowActive) {
      // activate the visit and the units onboard
      backgroundJobName = cm.transitionCarrierAndUnitsOnboard(newPhase, carrierVisit, carrierVisit.getCvATA(), false);
    } else if (CarrierVisitPhaseEnum.DEPARTED.equals(newPhase)) {
      // Only inbound trains are validated before departure. Through and outbound trains skip this
      // check.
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
      // Relay: each outbound railcar of the departing train that still has an active visit is
      // attached as inbound to the next facility's train. Its discharge point becomes the load
      // point and its outbound sequence the inbound sequence.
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
      // Railcars are re-attached before the carrier and its units are transitioned with the ATD
      // and the next carrier visit.
      backgroundJobName = cm.transitionCarrierAndUnitsOnboard(newPhase, carrierVisit, carrierVisit.getCvATD(), false, nextCv);

      rvdtls.handleTrainDeparture();
      if (TrainDirectionEnum.INBOUND.equals(tvDirection)) {
        rvdtls.verifyUnitsOnBoard();
        rvdtls.handleInboundTrainDeparture();
      }
    } else if (CarrierVisitPhaseEnum.CLOSED.equals(newPhase) && isOutboundOrThroughTrain) {
      backgroundJobName = cm.transitionCarrierAndUnitsOnboard(newPhase, carrierVisit, null, false);
    } else if (carrierVisit.isNewPhaseRecallingVisit(newPhase)) {
      backgroundJobName = cm.transitionCarrierAndUnitsOnboard(newPhase, carrierVisit, null, false);
      rvdtls.handleTrainRecall();

    } else if (!wasActive && CarrierVisitPhaseEnum.CANCELED.equals(newPhase)) {
      backgroundJobName = cm.transitionCarrierAndUnitsOnboard(newPhase, carrierVisit, null, false);

    } else if (newPhase != null) {
      // update direct with the new phase
      carrierVisit.setCvVisitPhase(newPhase);
    }

    ArgoRailManager rm = (ArgoRailManager) Roastery.getBean("argoRailManager");
    if(rm != null){
      rm.updateRailcarVisibilityInSPARCSOnVisitPhaseChange(carrierVisit);
    }

    // The phase was reset to currentPhase earlier, so this records an event only when a branch
    // above actually changed it.
    if (!currentPhase.equals(carrierVisit.getCvVisitPhase())) {
      ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
      srvcMgr.recordEvent(EventEnum.PHASE_RV, null, null, null, rvdtls, changes);
    }

    // Null when no branch started a carrier-manager transition.
    return backgroundJobName;
  }

  // Creating new visit for the Railcar in the Facility
  private static RailcarVisit createActiveRailcarVisit(@NotNull Railcar inRailcar, @NotNull Facility inFacility) {

    String rcarId = inRailcar.getRcarId();
    LOGGER.info("Creating new visit for Railcar " + rcarId + " in Facility " + inFacility.getFcyId());

    RailcarState railcarState = RailcarState.findOrCreateRailcarState(inRailcar, inFacility.getFcyComplex().getCpxOperator());
    RailcarVisit rcv = new RailcarVisit();
    // The next visit number counts every visit of this railcar id in the facility, active or not.
    // Visits 1, 2 and 3 give 4, and the first visit gets 1.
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
    // The new visit starts in the yard with no slot or carrier.
    final LocPosition pos = LocPosition.createLocPosition(yard, null, null);
    rcv.updateRcarvPosition(pos);

    HibernateApi.getInstance().save(rcv);
    return rcv;
  }


  private static long getMaxVisitNbrForRailcar(@NotNull Railcar inRailcar, @NotNull Facility inFacility) {

    DomainQuery dq = QueryUtils.createDomainQuery("RailcarVisit").addDqAggregateField(AggregateFunctionType.MAX, RailField.RCARV_VISIT_NBR).addDqPredicate(
        PredicateFactory.eq(RailField.RCARV_FACILITY, inFacility.getFcyGkey())).addDqPredicate(PredicateFactory.eq(RailField.RCARV_ID, inRailcar.getRcarId()));
    QueryResult result = Roastery.getHibernateApi().findValuesByDomainQuery(dq);
    Long maxVisitNbr = null;
    // MAX over no rows can yield a null value, which is treated as 0.
    if (result.getTotalResultCount() > 0) {
      maxVisitNbr = (Long) result.getValue(0, 0);
    }
    if (maxVisitNbr == null) {
      maxVisitNbr = 0L;
    }
    return maxVisitNbr;
  }

  /**
   * Returns the highest sequence among active railcar visits in the train's facility on that
   * train. It uses the inbound sequence for inbound trains and the outbound one otherwise, and 0
   * when no car is on it. Cars at 1 to 5 give 5.
   */
  public static long getMaxRailcarSequenceWithinTrain(@NotNull TrainVisitDetails inTvd) {

    CarrierVisit cv = inTvd.getCvdCv();
    Facility fcy = cv.getCvFacility();

    // If train is inbound then get the max seq Inbound sequence from the train visit
    MetafieldId tvInQuery = RailField.RCARV_TRAIN_VISIT_INBOUND;
    MetafieldId seqInQuery = RailField.RCARV_IN_SEQ;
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
   * Runs in its own persistence transaction under the thread's user context, flagged as a
   * system-internal update. The visit is loaded by gkey inside that transaction.
   */
  static public void generateCurrentPinSettings(@NotNull final Serializable inRailcarVisitGkey, final boolean  inIsEmptyCar) {

    UserContext uc = ContextHelper.getThreadUserContext();
    ArgoUtils.markSystemInternalUpdateInProgress();
    PersistenceTemplate pt = new PersistenceTemplate(uc);
    pt.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
     RailcarVisit rCarVisit = RailcarVisit.hydrate(inRailcarVisitGkey);
        rCarVisit.generateWagonCurrentPinSettings(inIsEmptyCar);
      }

    });
  }

  /**
   * Unlike generateCurrentPinSettings, this runs in the caller's transaction.
   */
  static public void generateCurrentUfvConeStatus(@NotNull Serializable inRailcarVisitGkey) {
    RailcarVisit rCarVisit = RailcarVisit.hydrate(inRailcarVisitGkey);
    rCarVisit.reGenerateOnBoardUfvConeStatus();
  }

}
