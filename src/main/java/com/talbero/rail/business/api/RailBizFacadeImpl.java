/*
 * Exposes rail yard operations to the portal layer. Most methods fetch the "railManager",
 * "equipmentOrderManager" or "argoRailManager" bean on each call and pass their arguments straight
 * through. Several of them catch BizViolation and report it on the caller's MessageCollector or
 * BizResponse; the rest let it propagate. A few methods carry their own logic.
 * createRailPriorities builds track priorities from field changes. dischargeUnitFromRail finds one
 * facility visit and checks it is on its inbound train before discharging.
 * getActiveTrackPlanRailTracks lists active rail tracks under the thread yard's bin model.
 * getRailcarsSortedByPosSlot orders a train's railcar visits by track and spot.
 * getRailcarPlatformTrackOffset computes a platform's distance along a track centerline. The class
 * keeps no instance state, only a separator constant and a shared comparator, and most methods
 * ignore the UserContext argument.
 */
package com.talbero.rail.business.api;

import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.IArgoEquipmentOrderManager;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.rest.beans.Railcars;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.rail.business.entity.RailcarPlatform;
import com.talbero.spatial.BinCompoundField;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.util.JTSUtils;
import com.vividsolutions.jts.geom.LineString;
import org.apache.commons.lang.StringUtils;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.SearchResults;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.TransitStateQueryUtil;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.atoms.SpottingStatusEnum;
import com.talbero.rail.business.entity.Railcar;
import com.talbero.rail.business.entity.RailcarType;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrackPriority;
import com.talbero.rail.business.atoms.RailPriorityEnum;
import com.talbero.rail.web.RailGuiMetafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.rail.business.entity.TrainVisitDetails;
import com.talbero.rail.extension.handlers.IOptimalTZSlotFinderHandler;
import com.talbero.rail.portal.IRailBizFacade;
import com.talbero.spatial.util.GeoPoint;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stateless facade whose beans are looked up per call rather than cached, so each call uses
 * whatever the application context returns at that moment.
 */
public class RailBizFacadeImpl implements IRailBizFacade {

    /**
     * Separator used by locateByTransferPoint to join a visit's track and track slot into one
     * track string, e.g. track "T1" and slot "05" give "T1-05".
     */
    private static final String HIPHEN = "-";

    /**
     * Loads the railcar and the railcar type by key through Hibernate, then returns whatever the
     * railcar's own clone method returns for that type; the user context and collector are not
     * used.
     */
    @Override
    public Serializable[] cloneRailcarTypePlatformsToRailcar(UserContext inUserContext, MessageCollector inMessageCollector,
                                                             Serializable inRailcarGkey, Serializable inRailcarTypeGkey) {
        HibernateApi hibernateApi = Roastery.getHibernateApi();
        Railcar railcar = (Railcar) hibernateApi.load(Railcar.class, inRailcarGkey);
        RailcarType railcarType = (RailcarType) hibernateApi.load(RailcarType.class, inRailcarTypeGkey);

        return railcar.cloneRailcarTypePlatformsToRailcar(railcarType);
    }


    /**
     * The configuration is the way of prioritizing (track plan or train visit) and the kind (high priority or target
     * completion time): a track plan keeps one configuration, and train visit priorities exclude track plan ones.
     */
    @Override
    @NotNull
    public List<TrackPriority> createRailPriorities(UserContext inUserContext, MessageCollector inMc, FieldChanges inChanges) {
        // Boolean.TRUE.equals makes an absent or null flag count as false, so a request without
        // the flag is a target-completion-time request and must carry a date.
        boolean isHighPriority = Boolean.TRUE.equals(newValue(inChanges, RailGuiMetafield.RTRACKPRTY_IS_HIGH_PRIORITY));
        Date tctDate = (Date) newValue(inChanges, RailGuiMetafield.RTRACKPRTY_TARGET_COMPLETION_TIME);
        // A target-completion-time priority with no date is refused with a SEVERE message and an
        // empty list, before any lookup or write happens.
        if (!isHighPriority && tctDate == null) {
            inMc.appendMessage(MessageLevel.SEVERE, RailPropertyKeys.NULL_TARGET_COMPLETION_TIME, null, null);
            return new ArrayList<TrackPriority>();
        }
        HibernateApi hibernateApi = Roastery.getHibernateApi();
        // The thread's yard is read once and handed to every one of the four create helpers below.
        Yard yard = ContextHelper.getThreadYard();
        // Only the TRAIN_VISIT value takes this branch; any other value, including an absent
        // prioritize-by field, falls through to the track-plan path.
        if (RailPriorityEnum.TRAIN_VISIT.equals(newValue(inChanges, RailGuiMetafield.RTRACKPRTY_PRIORITIZE_BY))) {
            // Train-visit priorities are refused when any track-plan priority exists, or when
            // existing train-visit priorities are of the other kind; e.g. stored high-priority
            // entries plus a new target-time request is refused, while the same kind passes so the
            // update-or-create helper can refresh them.
            if (!TrackPriority.findTrackPrioritiesForTrackPlans().isEmpty()
                    || hasOtherKind(TrackPriority.findTrackPrioritiesForTrainVisits(), isHighPriority)) {
                inMc.appendMessage(MessageLevel.SEVERE, RailPropertyKeys.RAIL_PRIORITY_ALREADY_EXISTS, null, null);
                return new ArrayList<TrackPriority>();
            }
            List<TrainVisitDetails> trainVisits = new ArrayList<TrainVisitDetails>();
            // The train-visit array must be present in the changes, since the loop iterates the
            // cast value directly; each key is hydrated into its TrainVisitDetails.
            for (Serializable tvGkey : (Serializable[]) newValue(inChanges, RailGuiMetafield.RTRACKPRTY_TRAIN_VISIT_ARRAY)) {
                trainVisits.add(TrainVisitDetails.hydrate(tvGkey));
            }
            // The kind picks the helper; only the target-time helper needs the date, which the
            // guard above has already checked.
            return isHighPriority ? TrackPriority.updateOrCreateHighPriorityForTrainVisits(yard, trainVisits)
                    : TrackPriority.updateOrCreateTctPriorityForTrainVisits(yard, trainVisits, tctDate);
        }
        // Track-plan path: the plan key is read first because both the per-plan check and the load
        // below need it.
        Serializable trackPlanGkey = (Serializable) newValue(inChanges, RailGuiMetafield.RTRACKPRTY_TRACK_PLAN);
        // Mirror of the train-visit rule: while any train-visit priority exists, no track-plan
        // priority may be created.
        if (!TrackPriority.findTrackPrioritiesForTrainVisits().isEmpty()) {
            inMc.appendMessage(MessageLevel.SEVERE, RailPropertyKeys.RAIL_PRIORITY_ALREADY_EXISTS, null, null);
            return new ArrayList<TrackPriority>();
        }
        // The plan key must be a Long for this cast. Only this plan's priorities are compared, so
        // two plans may hold different kinds.
        if (hasOtherKind(TrackPriority.findTrackPrioritiesForTrackPlan((Long) trackPlanGkey), isHighPriority)) {
            inMc.appendMessage(MessageLevel.SEVERE, RailPropertyKeys.RAIL_PRIORITY_ALREADY_EXISTS_FOR_TRACKPLAN, null, null);
            return new ArrayList<TrackPriority>();
        }
        // The track plan and each chosen track are all loaded as AbstractBin; the track array must
        // be present for the loop below.
        AbstractBin trackPlan = (AbstractBin) hibernateApi.load(AbstractBin.class, trackPlanGkey);
        List<AbstractBin> tracks = new ArrayList<AbstractBin>();
        for (Serializable trackGkey : (Serializable[]) newValue(inChanges, RailGuiMetafield.RTRACKPRTY_TRACK_ARRAY)) {
            tracks.add((AbstractBin) hibernateApi.load(AbstractBin.class, trackGkey));
        }
        return isHighPriority ? TrackPriority.updateOrCreateHighPriorityForTracks(trackPlan, yard, tracks)
                : TrackPriority.updateOrCreateTctPriorityForTracks(trackPlan, yard, tracks, tctDate);
    }

    /**
     * Returns true on the first entry whose high-priority flag differs from the requested one. An
     * empty list gives false, so the first priority of either kind is always allowed.
     */
    private static boolean hasOtherKind(@NotNull List<TrackPriority> inPriorities, boolean inIsHighPriority) {
        for (TrackPriority tp : inPriorities) {
            if (tp.getRtrackprtyIsHighPriority() != inIsHighPriority) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives null both when the field has no recorded change and when its new value is null;
     * callers cannot tell these two cases apart.
     */
    @Nullable
    private static Object newValue(@NotNull FieldChanges inChanges, @NotNull MetafieldId inFieldId) {
        return inChanges.hasFieldChange(inFieldId) ? inChanges.getFieldChange(inFieldId).getNewValue() : null;
    }

    /**
     * Matches only active visits, so an inactive visit with this key yields null; if several rows
     * came back, the first one is returned.
     */
    @Override
    @Nullable
    public RailcarVisit findRailCarVisitByGKey(UserContext inUserContext, Serializable inRailCarVisitGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("RailcarVisit")
                .addDqPredicate(PredicateFactory.eq(RailField.RCARV_IS_ACTIVE, Boolean.TRUE))
                .addDqPredicate(PredicateFactory.eq(RailField.RCARV_GKEY, inRailCarVisitGkey));
        List railCarVisits = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
        if (railCarVisits != null && !railCarVisits.isEmpty()) {
            return (RailcarVisit) railCarVisits.get(0);
        }
        return null;
    }

    public void updateRailCarUnitsPosition(UserContext inUserContext,
                                           MessageCollector inOutMsgCollector,
                                           Serializable inRailCarVisitGKey,
                                           Map inNewUnitsOnBoard,
                                           Map inExistingUnitsOnBoard,
                                           Long inPlatformNbr,
                                           Map<String, FieldChanges> inProgramData) {

        // A BizViolation from the manager is registered on the collector; with a null collector
        // the violation is dropped and the method returns normally.
        RailManager rm = (RailManager) Roastery.getBean("railManager");
        try {
            rm.updateRailCarUnitsPosition(inRailCarVisitGKey, inNewUnitsOnBoard, inExistingUnitsOnBoard, inPlatformNbr,
                    inProgramData);
        } catch (BizViolation e) {
            if (inOutMsgCollector != null) {
                inOutMsgCollector.registerExceptions(e);
            }
        }
    }

    public void updateRailCarAtttributes(UserContext inUserContext,
                                         MessageCollector inOutMsgCollector,
                                         Serializable inRailCarVisitGkey,
                                         Map inRailCarAttribs) {

        // Same error handling as updateRailCarUnitsPosition: violations are registered only when a
        // collector is given.
        RailManager rm = (RailManager) Roastery.getBean("railManager");
        try {
            rm.updateRailCarAtttributes(inRailCarVisitGkey, inRailCarAttribs);
        } catch (BizViolation e) {
            if (inOutMsgCollector != null) {
                inOutMsgCollector.registerExceptions(e);
            }
        }
    }

    public void processLocateByTpOrMeterMark(UserContext inUserContext,
                                             MessageCollector inOutMsgCollector,
                                             Serializable inRailCarVisitGkey,
                                             Map inRailCarAttribs) {

        // Locates by transfer point or meter mark, depending on the attribute map the manager
        // receives.
        RailManager rm = (RailManager) Roastery.getBean("railManager");
        try {
            rm.processLocateByTpOrMeterMark(inRailCarVisitGkey, inRailCarAttribs);
        } catch (BizViolation e) {
            if (inOutMsgCollector != null) {
                // Warning-level violations go through appendMessage, and all other severities
                // through registerExceptions, so the caller's collector can keep them apart.
                if (MessageLevel.WARNING.equals(e.getSeverity())) {
                    inOutMsgCollector.appendMessage(e);
                } else {
                    inOutMsgCollector.registerExceptions(e);
                }
            }
        }
    }

    public Map obtainUnitsOnRailCar(UserContext inUserContext,
                                    MessageCollector inMessageCollector,
                                    Serializable inRailcarVisitGkey) {

        // No null check here: when the manager throws, the collector must be non-null, and the
        // caller then gets an empty map rather than null.
        RailManager rm = (RailManager) Roastery.getBean("railManager");
        try {
            return rm.obtainUnitsOnRailCar(inRailcarVisitGkey);
        } catch (BizViolation inBizViolation) {
            inMessageCollector.registerExceptions(inBizViolation);
            return new HashMap();
        }

    }

    @Override
    public MessageCollector dischargeUnitFromRail(UserContext inUserContext,
                                                  String inUnitDigits,
                                                  String inYardSlot) {
        // A fresh BizResponse gathers every outcome. The caller gets it back on each path and must
        // inspect it for errors, because no exception escapes.
        MessageCollector msgCollector = new BizResponse();
        RailManager railManager = (RailManager) Roastery.getBean("railManager");
        UnitFinder unitFinder  = (UnitFinder) Roastery.getBean("unitFinder");
        SearchResults sr = null;
        try {
            // The rail search runs first; the yard-and-train search runs only when the first
            // returns null or finds nothing.
            sr = unitFinder.findUfvOnRailByDigits(inUnitDigits, true);
            if (sr == null || sr.getFoundCount() == 0) {
                sr = unitFinder.findUfvInYardAndOnTrainByDigits(inUnitDigits, true);
            }
        } catch (BizViolation inBizViolation) {
            msgCollector.registerExceptions(inBizViolation);
        }
        // A violation from either search stops the method before the found-count checks below.
        if (msgCollector.hasError()) {
            return msgCollector;
        }
        // Zero results give FOUND_NONE with the digits, more than one gives FOUND_MANY with the
        // count, and only an exact single match goes on.
        if (sr == null || sr.getFoundCount() == 0) {
            msgCollector.registerExceptions(
                    BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NONE, null, inUnitDigits));
            return msgCollector;
        }
        if ( sr.getFoundCount() > 1 ) {
            msgCollector.registerExceptions(
                    BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_MANY, null, sr.getFoundCount()));
            return msgCollector;
        }
        // The single match's primary key is loaded as a UnitFacilityVisit; a null result is
        // reported as not found too.
        UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, sr.getFoundPrimaryKey());
        if (ufv == null) {
            msgCollector.registerExceptions(
                    BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NONE, null, inUnitDigits ) );
            return msgCollector;
        }
        // The unit must have an inbound carrier visit with visit details. These are then downcast
        // to TrainVisitDetails for the discharge call.
        CarrierVisit cv = ufv.getInboundCarrierVisit();

        if (cv == null) {
            msgCollector.registerExceptions(
                    BizViolation.create(RailPropertyKeys.TRAIN_VISIT_NOT_FOUND, null));
            return msgCollector;
        }
        VisitDetails cvd = cv.getCvCvd();
        if (cvd == null) {
            msgCollector.registerExceptions(
                    BizViolation.create(RailPropertyKeys.TRAIN_VISIT_DETAILS_NOT_FOUND, null, cv.getCvId()));
            return msgCollector;
        }
        TrainVisitDetails tvd = (TrainVisitDetails) HibernateApi.getInstance().downcast(cvd, TrainVisitDetails.class);
        // Lists the units on the inbound visit through findUfvsOnTrain and compares unit ids
        // ignoring case, so digits "abc1" match unit "ABC1". The loop sets the flag without
        // stopping early.
        List<UnitFacilityVisit> ufvList = findUfvsOnTrain(inUserContext, ufv.getInboundCarrierVisit().getCvGkey());
        boolean unitOnRail = false;
        for (UnitFacilityVisit onBoardUfv : ufvList) {
            String unitId = onBoardUfv.getUfvUnit().getUnitId();
            if (inUnitDigits.equalsIgnoreCase(unitId)) {
                unitOnRail = true;
            }
        }
        if (!unitOnRail) {
            msgCollector.registerExceptions(
                    BizViolation.create(RailPropertyKeys.RAIL__UNIT_NOT_ON_TRAIN, null, inUnitDigits));
            return msgCollector;
        }
        // The discharge runs only after the unit is confirmed on its train; a violation from it is
        // registered, and the collector is returned either way.
        try {
           railManager.dischargeUnitFromRailcar(inUnitDigits, tvd, inYardSlot );
        } catch (BizViolation inBizViolation) {
            msgCollector.registerExceptions(inBizViolation);
        }
        return msgCollector;
    }

    @Override
    public List<UnitFacilityVisit> findUfvsOnTrain(UserContext inUserContext,
                                         Serializable inCarrierVisitGkey) {
        // Matches units in the ADVISE_OR_INBOUND_UFV_PREDICATE state whose actual inbound carrier
        // visit is this one, or in the LOADED_OR_DEPARTED_UFV_PREDICATE state whose actual
        // outbound visit is this one. Units arriving on the visit and units leaving on it both
        // come back.
        Junction onTrainDisjunction = PredicateFactoryBase.disjunction()
                                                          .add(PredicateFactoryBase.conjunction()
                                                                                   .add(TransitStateQueryUtil.ADVISE_OR_INBOUND_UFV_PREDICATE)
                                                                                   .add(PredicateFactory.eq(UnitField.UFV_ACTUAL_IB_CV, inCarrierVisitGkey)))
                                                          .add(PredicateFactoryBase.conjunction()
                                                                                   .add(TransitStateQueryUtil.LOADED_OR_DEPARTED_UFV_PREDICATE)
                                                                                   .add(PredicateFactory.eq(UnitField.UFV_ACTUAL_OB_CV, inCarrierVisitGkey)));
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
                                   .addDqPredicate(onTrainDisjunction);
        // The unchecked cast relies on the query being built over "UnitFacilityVisit", so every
        // returned entity is of that type.
        List<UnitFacilityVisit> ufvList = (List<UnitFacilityVisit>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        return ufvList;
    }

    @Nullable
    public List<UnitFacilityVisit> findUfvsOnRailCarVisit(UserContext inUserContext,
                                                     Serializable inRailcarGkey) {
        // Returns null rather than an empty list when no active visit matches the key, so callers
        // must check for null.
        List<UnitFacilityVisit> unitsOnBoardThisRcarVisit = null;
        // The key is matched against RCARV_GKEY with the same active-only filter as
        // findRailCarVisitByGKey, and the first match supplies the units on board.
        DomainQuery dq = QueryUtils.createDomainQuery("RailcarVisit")
                                   .addDqPredicate(PredicateFactory.eq(RailField.RCARV_IS_ACTIVE, Boolean.TRUE))
                                   .addDqPredicate(PredicateFactory.eq(RailField.RCARV_GKEY, inRailcarGkey));
        List railCarVisits = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
        if (railCarVisits != null && !railCarVisits.isEmpty()) {
            RailcarVisit aRCV = (RailcarVisit) railCarVisits.get(0);
            unitsOnBoardThisRcarVisit = aRCV.findAllUfvOnBoard();
        }
        return unitsOnBoardThisRcarVisit;
    }

    public ValueObject getOrderDetails(UserContext inUserContext, Serializable inOrderGkey) {
        // Looks up the order bean and returns its value object unchanged; the user context is not
        // passed on.
        IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
        ValueObject eqoVao = equipOrdMgr.getOrderDetails(inOrderGkey);
        return eqoVao;
    }

    public ValueObject getOrderItemDetails(UserContext inUserContext, Serializable inOrderItemGkey) {
        IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
        ValueObject eqoVao = equipOrdMgr.getOrderItemDetails(inOrderItemGkey);
        return eqoVao;
    }

    @SuppressWarnings("unchecked")
    public DomainQuery getEqOrderItemsDqByEqType(UserContext inUserContext, Long inEqTypeGkey, Long inEqoGkey, List<Serializable> inEqoigkeys) {
        IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
        // The key list must be non-null, since it is converted with toArray before the bean call.
        DomainQuery eqoivao = equipOrdMgr.getOrderItemsDqByEqType(inEqTypeGkey, inEqoGkey, inEqoigkeys.toArray());
        return eqoivao;
    }

    @SuppressWarnings("unchecked")
    public DomainQuery getOrderItemDq(UserContext inUserContext, ValueHolder inCurrentValues, Serializable inEqoGkey) {
        // Passes the current screen values and the order key through, so the order bean decides
        // the query's predicates.
        IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
        DomainQuery dq = equipOrdMgr.getOrderItemDq(inCurrentValues, inEqoGkey);
        return dq;
    }

    @SuppressWarnings("unchecked")
	public Junction getUnitsOnBoardTvQueryJunction(UserContext inUserContext, Serializable inCvGkey) {
		// Builds no predicate here; the junction comes entirely from the rail manager for the
		// given carrier visit key.
		RailManager railManagerPea = (RailManager)Roastery.getBean("railManager");
		Junction junction = railManagerPea.getUnitsOnBoardTvQueryJunction(inCvGkey);
		return junction;
	}

    @Nullable
    public RailcarVisit createRailcarVisit(UserContext inUserContext,
                                           MessageCollector inOutMsgCollector,
                                           String inRcarId,
                                           String inRcarType,
                                           Serializable inTrainVisitDetailsGKey,
                                           String inPosStr) {
        // On a BizViolation the visit stays null, so a null return means either the manager
        // returned null or the violation was reported on the collector.
        RailManager rm = (RailManager) Roastery.getBean("railManager");
        RailcarVisit rcarVisit = null;
        try {
            rcarVisit = rm.createRailcarVisit(inRcarId, inRcarType, inTrainVisitDetailsGKey, inPosStr);
        } catch (BizViolation e) {
            if (inOutMsgCollector != null) {
                inOutMsgCollector.registerExceptions(e);
            }
        }
        return rcarVisit;
    }

    @Nullable
    public RailcarVisit createRailcarVisit(UserContext inUserContext,
                                           MessageCollector inOutMsgCollector,
                                           String inRcarId,
                                           String inRcarType,
                                           Serializable inTrainVisitDetailsGKey,
                                           String inPosStr,
                                           Boolean inFlipFlag) {
        // Same as the overload above, but passes the flip flag on to the manager.
        RailManager rm = (RailManager) Roastery.getBean("railManager");
        RailcarVisit rcarVisit = null;
        try {
            rcarVisit = rm.createRailcarVisit(inRcarId, inRcarType, inTrainVisitDetailsGKey, inPosStr, inFlipFlag);
        } catch (BizViolation e) {
            if (inOutMsgCollector != null) {
                inOutMsgCollector.registerExceptions(e);
            }
        }
        return rcarVisit;
    }

    public Point getRailcarCentroid(UserContext inUserContext,
                                    MessageCollector inOutMsgCollector,
                                    Serializable inRcVGkey) {
        // No exception handling and no use of the collector; whatever the manager returns,
        // possibly null, is passed back.
        Point p = null;
        RailManager rm = (RailManager) Roastery.getBean("railManager");
        p = rm.getRailcarCentroid(inRcVGkey);
        return p;
    }


    @Override
    public Map<Long, Point> getRailcarPlatformsCentroids(UserContext inUserContext,
                                                         MessageCollector inOutMsgCollector,
                                                         Serializable inRcVGkey) {
        // Keys and points are produced by the manager; the map is returned without being copied or
        // checked.
        RailManager rm = (RailManager) Roastery.getBean("railManager");
        Map<Long, Point> map = rm.getRailcarPlatformsCentroids(inRcVGkey);
        return map;
    }

    public List<String> getRailPrestageBlocks(UserContext inUserContext,
                                              MessageCollector inOutMsgCollector,
                                              Serializable inRcVGkey) {
        RailManager rm = (RailManager) Roastery.getBean("railManager");
        List<String> result = rm.getRailPrestageBlocks(inRcVGkey);
        return result;
    }

    @Override
    public void updateSpottingStatus(UserContext inUserContext,
                                     MessageCollector inOutMsgCollector,
                                     Serializable[] inRailcarGkeys) {
        // Passes the railcar keys straight through and reports nothing on the collector.
        RailManager rm = (RailManager) Roastery.getBean("railManager");
        rm.updateSpottingStatus(inRailcarGkeys);
    }

    @Override
    public void resetRailcarPosition(UserContext inUserContext,
                                     MessageCollector inOutMsgCollector,
                                     Serializable[] inRailcarVisitGkeys) {
        // Passes the railcar visit keys straight through and reports nothing on the collector.
        RailManager rm = (RailManager) Roastery.getBean("railManager");
        rm.resetRailcarPosition(inRailcarVisitGkeys);
    }

    @Override
    public List<String> extractSegmentIds(UserContext inUserContext,
                                          MessageCollector inMc,
                                          Serializable[] inRailcarvisitGkeys) {
        // A null or empty key array yields the immutable empty list, so callers must not add to
        // the result.
        if (inRailcarvisitGkeys == null || inRailcarvisitGkeys.length == 0) {
            return Collections.emptyList();
        }

        // Collecting ids in a set drops duplicates when several railcar visits share a segment,
        // and the sort afterwards fixes the order the set lost.
        Set<String> segmentIdSet = new HashSet<>();
        for (Serializable rcarGkey : inRailcarvisitGkeys) {
            RailcarVisit rcv = RailcarVisit.hydrate(rcarGkey);
            segmentIdSet.add(rcv.getRcarvSegmentId());
        }

        List<String> segmentIdList = new ArrayList<>(segmentIdSet);
        Collections.sort(segmentIdList, SORT_BY_SEGMENT_ID);

        return segmentIdList;
    }

    /**
     * Orders strings ignoring case, then breaks ties case-sensitively, so the order is total. E.g.
     * {"b", "A", "a"} sorts to "A", "a", "b", because "A" and "a" tie ignoring case and 'A' comes
     * before 'a'.
     */
    private static class SegmentComparator implements Comparator<String> {
        @Override
        public int compare(String inRcarv1, String inRcarv2) {
            int result = inRcarv1.compareToIgnoreCase(inRcarv2);
            return result != 0 ? result : inRcarv1.compareTo(inRcarv2);
        }
    }

    /**
     * One stateless comparator instance is shared by every call of extractSegmentIds.
     */
    private static final SegmentComparator SORT_BY_SEGMENT_ID = new SegmentComparator();

    @Override
    public void locateByTransferPoint(@NotNull UserContext inUserContext, @NotNull MessageCollector inOutMsgCollector,
                                      @NotNull Serializable inRcvGkey, String inTrack, Integer inPlatformId, String inTransferPoint) throws BizViolation {

        // When no track is given, the visit's current track and slot are joined with the
        // separator, so the manager always gets a track string.
        if (inTrack == null) {
            RailcarVisit rcv = RailcarVisit.hydrate(inRcvGkey);
            inTrack = rcv.getRcarvTrack()+HIPHEN+rcv.getRcarvTrackSlot();
        }
        RailManager rm  = (RailManager) Roastery.getBean("railManager");
        rm.locateByTransferPoint(inRcvGkey, inTrack, inPlatformId, inTransferPoint);
    }

    @Override
    public Boolean doTrackValidation(UserContext inUserContext){
        // Passes the user context to the manager and returns its Boolean result unchanged.
        RailManager rm  = (RailManager) Roastery.getBean("railManager");
        return rm.validateRailTrackPosition(inUserContext);
    }

    @Override
    public Boolean doECSRailcarVisitSpotting(UserContext inUserContext){
        // Passes the user context to the manager and returns its Boolean result unchanged.
        RailManager rm  = (RailManager) Roastery.getBean("railManager");
        return rm.doECSRailcarVisitSpotting(inUserContext);
    }

    public void updateDisconnectedAtLow(UserContext inUserContext, MessageCollector inOutMsgCollector,
                                        Serializable inRailcarGkey, Boolean inDisconnectedAtLow) {
        // Forwards to the manager's updateDisconnectAtLow; the collector is not used.
        RailManager rm  = (RailManager) Roastery.getBean("railManager");
        rm.updateDisconnectAtLow(inRailcarGkey, inDisconnectedAtLow);
    }


    @Override
    public void locateByMeterMark(UserContext inUserContext, MessageCollector inOutMsgCollector,
                                  Serializable inRcvGkey, String inTrack, Integer inPlatformId,
                                  Integer inMeterMark) throws BizViolation {

        // Any BizViolation propagates to the caller instead of being put on the collector.
        RailManager rm  = (RailManager) Roastery.getBean("railManager");
        rm.locateByMeterMark(inRcvGkey, inTrack, inPlatformId, inMeterMark);
    }

    @Override
    public void locateByGps(UserContext inUserContext, MessageCollector inOutMsgCollector, String inRailcarId,
                            String inTrackName, Integer inSeqOnTrack, Integer inPlatformSequence, Double inLatDeg,
                            Double inLongDeg) throws BizViolation {

        // The railcar is identified by id, not visit key. The track, sequences and coordinates go
        // through unchanged, and violations propagate.
        RailManager rm  = (RailManager) Roastery.getBean("railManager");
        rm.locateByGps(inRailcarId, inTrackName, inSeqOnTrack, inPlatformSequence, inLatDeg, inLongDeg);
    }

    @Override
    public void spotByECS(UserContext inUserContext, MessageCollector inOutMsgCollector, String inRailcarId,
                          String inPlatformRow, String inSlotColumn, Double inPosLatInDeg, Double inPosLongInDeg,
                          Double inPosCartesianX, Double inPosCartesianY, String inOriginId, Boolean inIs40ftSlot) {

        // Unlike the locate methods, violations here are caught and registered, so the collector
        // must be non-null whenever the manager throws.
        RailManager rm  = (RailManager) Roastery.getBean("railManager");
        try {
            rm.spotByECS(inRailcarId, inPlatformRow, inSlotColumn, inPosLatInDeg, inPosLongInDeg, inPosCartesianX,
                    inPosCartesianY, inOriginId, inIs40ftSlot);
        } catch (BizViolation inBizViolation) {
            inOutMsgCollector.registerExceptions(inBizViolation);
        }
    }

    @Override
    public void spotRailcar(UserContext inUserContext, MessageCollector inOutMsgCollector, @NotNull String inRailcarId,
                                  @NotNull String inTrackName, Integer inSeqOnTrack, Integer inPlatformSequence,
                                  Double inLatDeg, Double inLongDeg, Double inMeterMark,
                                  String inTransferPoint) throws BizViolation {
        // Any BizViolation from spotting propagates to the caller.
        RailManager rm = (RailManager) Roastery.getBean("railManager");
        rm.spotRailcar(inRailcarId, inTrackName, inSeqOnTrack, inPlatformSequence, inLatDeg, inLongDeg, inMeterMark, inTransferPoint);
    }

    @Override
    public void railcarVisitAssignTrack(UserContext inUserContext, MessageCollector inMc,
                                                  Serializable[] inRailcarVisitGkeys, String inTrackName){
        // Passes the user context and collector to the manager, which reports on the collector
        // itself.
        RailManager rm  = (RailManager) Roastery.getBean("railManager");
        rm.assignTrack(inUserContext, inMc, inRailcarVisitGkeys, inTrackName);
    }

    /**
     * Runs the "populateOptimalTZSlots" entry of the "OptimalTZSlotFinder" extension through the
     * handler bean; where no extension is available, the built-in finder runs.
     */
    @Override
    public void calculateOptimalTZSlots(@NotNull UserContext inUserContext, @NotNull MessageCollector inMessageCollector) {
        ArgoExtensionContext extensionContext =
                ArgoExtensionContext.createExtensionContext(inUserContext, "OptimalTZSlotFinder", "populateOptimalTZSlots");
        IOptimalTZSlotFinderHandler handler = (IOptimalTZSlotFinderHandler) PortalApplicationContext.getBean("optimalTZSlotFinderHandler");
        // Any status other than NO_EXTENSION or EXTENSION_DISABLED counts as the extension having
        // handled the call, so the built-in finder is skipped.
        if (noExtensionAvailable(handler.invoke(extensionContext).getStatus())) {
            new OptimalTZSlotFinder().populateOptimalTZSlots();
        }
    }

    @Override
    public Boolean isRailcarVisitSpottable(UserContext inUserContext, MessageCollector inOutMsgCollector, Serializable inRcVGkey) {
        // Only NOTSPOTTED and CALCULATED count as spottable; any other status, or a null status,
        // gives false.
        RailcarVisit rcv = RailcarVisit.hydrate(inRcVGkey);
        return SpottingStatusEnum.NOTSPOTTED.equals(rcv.getRcarvSpottingStatus()) ||
                SpottingStatusEnum.CALCULATED.equals(rcv.getRcarvSpottingStatus());
    }


    @Override
    public Map<String, GeoPoint> getRailcarPlatformSlotsAndCentroids(UserContext inUserContext, MessageCollector inMc, @Nullable String inRailTrackName) {
        RailManager rm = (RailManager) Roastery.getBean("railManager");
        return rm.getRailcarPlatformSlotsAndCentroids(inRailTrackName);
    }

    @Override
    public Railcars getRailcarPlatformSlotsGeometry(UserContext inUserContext, MessageCollector inMc, String inTrainVisitId,
                                                    @Nullable String inRailTrackName, String inRailcarVisitId, String inYardOriginId) {
        // Uses the argoRailManager bean rather than railManager; the four identifiers are passed
        // through as given.
        ArgoRailManager argoRailManager = (ArgoRailManager) Roastery.getBean("argoRailManager");
        return argoRailManager.getRailcarPlatformSlotsGeometry(inTrainVisitId, inRailTrackName, inRailcarVisitId, inYardOriginId);
    }

    @Override
    public void railcarVisitUpdatePosition(UserContext inUserContext, BizResponse inOutResponse, Serializable inRailcarVisitGkey,
                                           String inTrack, String inTrackSlot, Boolean inReSequenceOtherCars) {
        RailManager rm = (RailManager) Roastery.getBean("railManager");
        try {
            // A null resequence flag is treated as false, and a violation becomes a message on the
            // response instead of propagating.
            rm.railcarVisitUpdateTrackPosition(inRailcarVisitGkey, inTrack, inTrackSlot, Boolean.TRUE.equals(inReSequenceOtherCars));
        } catch (BizViolation bv) {
            inOutResponse.appendMessage(bv);
        }
    }

    @Override
    public List<ValueHolder> getActiveTrackPlanRailTracks(UserContext inUserContext, MessageCollector inMc) {
        List<ValueHolder> tracks = new ArrayList<ValueHolder>();
        // With no thread yard, yardModel is null, so no parent chain can reach it and the method
        // returns an empty list.
        Yard yard = ContextHelper.getThreadYard();
        AbstractBin yardModel = yard == null ? null : yard.getYrdBinModel();
        // Queries active bins whose bin type id is "RAIL_TRACK", sorted by name, so the result
        // keeps name order.
        DomainQuery dq = QueryUtils.createDomainQuery("AbstractBin")
                .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("abnBinType.btpId"), "RAIL_TRACK"))
                .addDqOrdering(Ordering.asc(BinField.ABN_NAME))
                .setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        for (Object found : HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
            AbstractBin track = (AbstractBin) found;
            AbstractBin ancestor = track.getAbnParentBin();
            // Walks up from the track's parent until it meets the yard model or runs out of
            // parents; a non-null ancestor means the track lies under this yard.
            while (ancestor != null && !ancestor.equals(yardModel)) {
                ancestor = ancestor.getAbnParentBin();
            }
            // When the walk found the yard, the track's direct parent is non-null, so reading the
            // parent's key and name below cannot fail on a null parent.
            if (ancestor != null) {
                ValueObject vo = new ValueObject("AbstractBin", track.getAbnGkey());
                vo.setFieldValue(BinField.ABN_GKEY, track.getAbnGkey());
                vo.setFieldValue(BinField.ABN_NAME, track.getAbnName());
                vo.setFieldValue(BinField.ABN_CENTERLINE, track.getAbnCenterline());
                vo.setFieldValue(BinCompoundField.ABN_PARENT_BIN_GKEY, track.getAbnParentBin().getAbnGkey());
                vo.setFieldValue(BinCompoundField.ABN_PARENT_BIN_NAME, track.getAbnParentBin().getAbnName());
                tracks.add(vo);
            }
        }
        return tracks;
    }

    @Override
    public List<Integer> getMeterMarksforTrack(UserContext inUserContext, MessageCollector inMc, Long inTrackLength) {
        List<Integer> meterMarks = new ArrayList<Integer>();
        // Lists every whole meter from 0 to the length inclusive, e.g. a length of 3 gives [0, 1,
        // 2, 3]; a null or negative length gives an empty list.
        for (int meterMark = 0; inTrackLength != null && meterMark <= inTrackLength; meterMark++) {
            meterMarks.add(meterMark);
        }
        return meterMarks;
    }

    @Override
    public List<Long> getRailcarsSortedByPosSlot(UserContext inUserContext, MessageCollector inMc, Serializable inTrainVisitGkey) {
        TrainVisitDetails tvd = TrainVisitDetails.hydrate(inTrainVisitGkey);
        // Merging inbound and outbound visits into a set counts a visit in both lists once; the
        // sort below sets the final order, since the set has none.
        Set<RailcarVisit> railcars = new HashSet<RailcarVisit>(tvd.getRvdtlsInboundRailcarVisits());
        railcars.addAll(tvd.getRvdtlsOutboundRailcarVisits());
        List<RailcarVisit> sorted = new ArrayList<RailcarVisit>(railcars);
        // By track, then by the spot number on it; cars without a position come last, in train order.
        Collections.sort(sorted, Comparator.comparing((RailcarVisit rcv) -> rcv.getRcarvTrack(), Comparator.nullsLast(Comparator.<String>naturalOrder()))
                .thenComparing(rcv -> spotOf(rcv), Comparator.nullsLast(Comparator.<Long>naturalOrder()))
                .thenComparing(RailcarVisit::getSeqNbr, Comparator.nullsLast(Comparator.<Long>naturalOrder())));
        // Only the visit keys are returned, in sorted order.
        List<Long> gkeys = new ArrayList<Long>();
        for (RailcarVisit rcv : sorted) {
            gkeys.add(rcv.getRcarvGkey());
        }
        return gkeys;
    }

    @Nullable
    private static Long spotOf(RailcarVisit inRailcarVisit) {
        // Takes the text before the first "-" and trims it. E.g. "12-A" gives 12 and " 7" gives 7,
        // while "A-3" and a null slot both give null.
        String spot = StringUtils.substringBefore(StringUtils.defaultString(inRailcarVisit.getRcarvTrackSlot()), "-").trim();
        // The empty check is needed because commons-lang isNumeric treats an empty string as
        // numeric, and Long.valueOf("") would throw.
        return StringUtils.isNumeric(spot) && !spot.isEmpty() ? Long.valueOf(spot) : null;
    }

    @Override
    public int getRailcarPlatformTrackOffset(UserContext inUserContext, MessageCollector inMc, String inRailcarId, String inRailcarSlot) {
        RailManager rm = (RailManager) Roastery.getBean("railManager");
        // The visit is found by railcar id within the thread's facility; no active visit leads to
        // the -1 result below.
        RailcarVisit rcv = rm.findActiveRailcarVisit(ContextHelper.getThreadFacility(), inRailcarId);
        LocPosition position = rcv == null ? null : rcv.getRcarvPosition();
        // -1 is returned when there is no visit, position, anchor or bin, or when the bin's
        // centerline is not a LineString that the distance can be measured along.
        if (position == null || position.getPosAnchor() == null || position.getPosBin() == null
                || !(position.getPosBin().getAbnCenterline() instanceof LineString)) {
            return -1;
        }
        try {
            // The slot is resolved to a map on the railcar, and the platform is read under the
            // RCAR_PLATFORM key; an unresolved platform also gives -1.
            RailcarPlatform platform = (RailcarPlatform) rcv.getRcarvRailcar().resolveSlotToPlatform(inRailcarSlot).get(Railcar.RCAR_PLATFORM);
            if (platform == null) {
                return -1;
            }
            // Distance of the position's anchor along the track centerline, measured from the
            // line's start.
            double railcarOffset = JTSUtils.getDistanceAlongLineString((LineString) position.getPosBin().getAbnCenterline(), position.getPosAnchor());
            // The platform's sequence picks which platform the centroid offset is computed for.
            int platformSeq = platform.getRcarplfRailcarPlatformDetails().getPlfdSequence().intValue();
            // getRailcarCentroidOffset gives the car's centroid from a platform's; from offset 0 it is minus the
            // platform's distance from the car's centroid.
            return (int) (railcarOffset - rcv.getRailcarCentroidOffset(platformSeq, 0));
        } catch (BizViolation bv) {
            inMc.appendMessage(bv);
            return -1;
        }
    }

    /**
     * Groups the two statuses that mean no extension code ran, for calculateOptimalTZSlots.
     */
    private static boolean noExtensionAvailable(ExtensionResponseStatus inResponseStatus) {
        return ExtensionResponseStatus.NO_EXTENSION.equals(inResponseStatus) ||
                ExtensionResponseStatus.EXTENSION_DISABLED.equals(inResponseStatus);
    }

    public MessageCollector validateContainerOnLastSlotOfTier(UserContext inUserContext, Serializable inRcarVisitGkey,
                                                              Map inUnits) {
        // Passes the user context through and returns the manager's collector as is, so a fresh
        // collector is not created here.
        RailManager rm = (RailManager) Roastery.getBean("railManager");
        return  rm.validateContainerOnLastSlotOfTier(inUserContext, inRcarVisitGkey, inUnits);
    }
}
