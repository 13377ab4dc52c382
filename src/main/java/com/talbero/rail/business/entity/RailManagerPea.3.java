package com.talbero.rail.business.entity;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.ILocation;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailConfig;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.InspectionStatusEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.util.RailBizUtil;
import com.talbero.spatial.business.model.AbstractBin;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RailManagerPea extends BaseSessionPea implements RailManager, ArgoRailManager {
    private static final Logger LOGGER = Logger.getLogger(RailManagerPea.class);

    /**
     * Assigns the given train visit (or the generic train visit) as the inbound visit of the unit.
     */
    void assignUnitToIBTrainVisit(TrainVisitDetails inRvdtls, @NotNull Unit inUnit) throws BizViolation {
        CarrierVisit cv;

        // Null details fall back to the generic train visit of the thread's complex.
        if (inRvdtls == null) {
            cv = CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());
        } else {
            cv = inRvdtls.getCvdCv();
        }

        Facility facility = ContextHelper.getThreadFacility();
        UnitFacilityVisit ufv = inUnit.getUnitActiveUfvNowActive();

        boolean activeElseWhere = false;

        // With no active ufv, or an active one at another facility, the future ufv for this
        // facility is used instead.
        if (ufv == null) // no active one, let's find a future one
        {
            ufv = getFutureUfvForFacility(inUnit, facility);
        } else if (!ufv.isForFacility(facility)) // active one is for another facility, get the future one
        {
            ufv = getFutureUfvForFacility(inUnit, facility);
            // This flag stops the unit's declared IB visit from being overwritten while its active
            // visit is at another facility.
            activeElseWhere = true;
        }

        // Reached both when nothing is active and when the unit is active elsewhere, whenever no
        // future ufv exists here.
        if (ufv == null) // no ufv found at all
        {
            throw BizViolation.create(InventoryPropertyKeys.UNIT_UFV_TOO_OLD, null, inUnit.getUnitId());
        }

        // Only export, import, storage and transship units are changed. Any other category returns
        // without error and without change.
        if ((inUnit.getUnitCategory().equals(UnitCategoryEnum.EXPORT)) || (inUnit.getUnitCategory().equals(UnitCategoryEnum.IMPORT)) ||
                (inUnit.getUnitCategory().equals(UnitCategoryEnum.STORAGE))) {
            // Import units can only be moved while they are still before S40_YARD. From S40_YARD
            // on, the change is rejected with the train visit id.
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

        // Transship units must be DRAYIN. Only the ufv's actual IB visit changes; the declared one
        // is never changed here.
        if (inUnit.getUnitCategory().equals(UnitCategoryEnum.TRANSSHIP)) {
            if (!DrayStatusEnum.DRAYIN.equals(inUnit.getUnitDrayStatus())) {
                throw BizViolation.create(InventoryPropertyKeys.UNITS__NOT_DRAYIN, null, inUnit.getUnitId(), inUnit.getUnitCategory());
            }
            ufv.updateActualIbCv(cv);    //assign train visit to IB visit of Transship unit
        }
    }

    @Nullable
    private static UnitFacilityVisit getFutureUfvForFacility(Unit inUnit, Facility inFacility) {
        // Returns the first future ufv at the facility in set iteration order. Returns null when
        // the set is null or nothing matches.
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
        // A null unit is accepted and nothing is assigned. Unlike the inbound path, the active ufv
        // is used whatever its facility. A future ufv is looked up only when none is active.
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
            // Import and storage units get the OB visit with no further checks.
            if ((inUnit.getUnitCategory().equals(UnitCategoryEnum.IMPORT)) || (inUnit.getUnitCategory().equals(UnitCategoryEnum.STORAGE))) {
                ufv.updateObCv(cv);    // assign train visit to OB visit of the Import/Storage unit
            }

            if ((inUnit.getUnitCategory().equals(UnitCategoryEnum.EXPORT)) || (inUnit.getUnitCategory().equals(UnitCategoryEnum.TRANSSHIP))) {
                // Export and transship units need dray status FORWARD or RETURN. A null dray
                // status is rejected.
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
        if (inPrimaryKeys != null && inPrimaryKeys.length > 0) {
            // Only the first key is used and any further keys are ignored. A null or empty array
            // does nothing.
            TrainVisitDetails tv = TrainVisitDetails.hydrate(inPrimaryKeys[0]);

            CarrierVisit cvdCv = tv.getCvdCv();

            // Captured before assignNulltoATD resets the phase, so the PHASE_RV event can carry
            // both the old and the new value.
            CarrierVisitPhaseEnum cvPreviousVisitPhase = cvdCv.getCvVisitPhase();
            FieldChanges fieldChanges = new FieldChanges();

            // Any phase other than DEPARTED is refused with a message. A null phase goes on to the
            // ATD check.
            if (cvdCv.getCvVisitPhase() != null && !cvdCv.getCvVisitPhase().equals(CarrierVisitPhaseEnum.DEPARTED)) {
                RailBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RailPropertyKeys.CANNOT_RECALL_TRAIN, null, new Object[]{tv.getRvdtlsId(), cvdCv.getCvVisitPhase()});
                return;
            } else if (cvdCv.getCvVisitPhase() != null && cvdCv.getCvVisitPhase().equals(CarrierVisitPhaseEnum.CANCELED)) {
                RailBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RailPropertyKeys.TRAIN_ALREADY_CANCELLED, null, new Object[]{tv.getRvdtlsId()});
                return;
            }

            // The ATD is kept for the same reason. When ATD is null, nothing is changed and no
            // message is given.
            Date cvATD = cvdCv.getCvATD();
            if (cvATD != null) {
                long noOfDays = (RailBizUtil.getDate().getTime() - cvdCv.getCvATD().getTime());

                // RAIL_TRAIN_RECALL_DAYS holds days and is scaled to milliseconds to compare with
                // the time elapsed since ATD. For example, 3 days gives a limit of 3 * 86,400,000
                // = 259,200,000 ms. A max value of 0 makes every departed train get the
                // NO_OF_DAYS_EXCEEDED message.
                if (RailConfig.RAIL_TRAIN_RECALL_DAYS.getMaxValue() != 0 && noOfDays <= RailConfig.RAIL_TRAIN_RECALL_DAYS.getMaxValue() * 24L * 60L * 60L * 1000L) {
                    assignNulltoATD(tv);
                    if (cvPreviousVisitPhase != null) {
                        fieldChanges.setFieldChange(RailCompoundField.CVD_CV_PHASE, cvPreviousVisitPhase, cvdCv.getCvVisitPhase());
                        fieldChanges.setFieldChange(ArgoField.CV_A_T_D, cvATD, cvdCv.getCvATD());
                        // The event is recorded only when the phase really differs. A visit whose
                        // previous phase was null records no event.
                        if (!cvPreviousVisitPhase.equals(cvdCv.getCvVisitPhase()))  {
                            ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
                            srvcMgr.recordEvent(EventEnum.PHASE_RV, null, null, null, tv, fieldChanges);
                        }
                    }
                    // Runs after the visit is reset, and returns the units that departed on this
                    // visit to ACTIVE.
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

            // Only outbound railcar visits are reactivated. The ATD and phase are cleared first,
            // even when there are no railcar visits.
            Set rCarVisits = inTrainVisit.getRvdtlsOutboundRailcarVisits();
            if (rCarVisits == null) {
                return;
            }
            Iterator iter = rCarVisits.iterator();
            while (iter.hasNext()) {
                RailcarVisit rv = (RailcarVisit) iter.next();
                rv.setRcarvIsActive(Boolean.TRUE);
            }

        }
    }

    /**
     * When an ob train visit is recalled, any units that were on it will become ACTIVE in PW rather than DEPARTED.
     * @param inTv
     */
    private static void undoUnitVisitState(TrainVisitDetails inTv) {
        if (inTv == null) return;

        // Matches units whose actual or intended OB visit is this train visit and whose visit
        // state is still DEPARTED. Units that were already reactivated are not touched again.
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
            // The most recent history ufv is set back to ACTIVE with transit state S60_LOADED. If
            // there is none, only the unit's own visit state changes.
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
        Railroad railRoad = Railroad.findOrCreateGenericRailroad();
        return findorCreateTrainVisitDls(inFacility, railRoad, inCarrierVisit, inTrainETA, null);
    }

    /**
     * This util method will find or create train visit details based on the given parameters.
     */
    private CarrierVisit findorCreateTrainVisitDls(Facility inFacility, Railroad inRailroad, CarrierVisit inCarrierVisit, Date inTrainETA, String inTrainDirection) {
        TrainDirectionEnum trainDirectionEnum = null;
        // A null direction is passed on as a null enum to findOrCreateTrainVisit.
        if (inTrainDirection != null) {
            trainDirectionEnum = TrainDirectionEnum.getEnum(inTrainDirection);
        }
        TrainVisitDetails trainVD = TrainVisitDetails.findOrCreateTrainVisit(inFacility, inCarrierVisit, inRailroad, null, null, trainDirectionEnum);
        if (trainVD != null) {
            // The given ETA is written whether the visit was found or created. A null ETA sets it
            // to null.
            trainVD.setCvdETA(inTrainETA);
            HibernateApi.getInstance().update(trainVD);
        }

        // The caller's carrier visit is returned unchanged, whatever happened to the details.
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
        if (inRailRoadGkey != null) {
            railRoad = Railroad.hydrate(inRailRoadGkey);
        }
        // A gkey that is null or does not hydrate falls back to the generic railroad.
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
        // Does nothing unless RAIL_VERSION is FULL_RAIL for the thread's user context.
        if (!RailConfig.RAIL_VERSION.isSetTo("FULL_RAIL", userContext)) {
            return;
        }

        TrainVisitDetails tvd = (TrainVisitDetails) inCarrierVisit.getCvCvd();
        // Inbound railcar visits are handled first, then outbound ones. Null sets and null entries
        // are skipped.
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
        if (inRailcarVisitGkey != null) {
            // An unknown gkey, or a visit without a position, gives null rather than an exception.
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
        // All unit placement work is handed to RailcarInventoryUpdater, which receives this
        // manager.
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
        // Changes arrive under the "CHANGED_RAIL_CAR_ATTRIBUTES" key. When they are missing or
        // empty, the visit is not even loaded.
        FieldChanges inFieldDefs = (FieldChanges) (inRailCarAttribs.get("CHANGED_RAIL_CAR_ATTRIBUTES"));
        if (inFieldDefs == null || inFieldDefs.getFieldChangeCount() == 0) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("updateRailCarAtttributes: no changes,  returning without updates for rail car visit: " + inRailCarVisitGkey);
            }
            return;
        }
        RailcarVisit rCarVisit = RailcarVisit.hydrate(inRailCarVisitGkey);
        Railcar rcar = rCarVisit.getRcarvRailcar();
        // The template type is applied only when the new value is non-null and names a known
        // RailcarType. Otherwise it is silently ignored.
        if (inFieldDefs.hasFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE) && inFieldDefs.getFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE).getNewValue() != null) {
            RailcarType rcarType = RailcarType.findRailcarType((inFieldDefs.getFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE)).getNewValue().toString());
            if (rcarType != null) {
                rcar.updateRcarRailcarTemplateType(rcarType);
            }
        }

        // Track and slot are turned into a single position. When only one of them changed, the
        // other is passed as null.
        if (inFieldDefs.hasFieldChange(RailBizMetafield.RCARV_TRACK) || inFieldDefs.hasFieldChange(RailBizMetafield.RCARV_TRACK_SLOT)) {
            String track = null;
            String trackPos = null;

            if (inFieldDefs.hasFieldChange(RailBizMetafield.RCARV_TRACK)) {
                track = (String) (inFieldDefs.getFieldChange(RailBizMetafield.RCARV_TRACK)).getNewValue().toString();
            }
            if (inFieldDefs.hasFieldChange(RailBizMetafield.RCARV_TRACK_SLOT)) {
                trackPos = (String) (inFieldDefs.getFieldChange(RailBizMetafield.RCARV_TRACK_SLOT)).getNewValue().toString();
            }
            LocPosition rcarvPosition = deriveRailcarPosition(inRailCarVisitGkey, track, trackPos, null, null, null, null);
            rCarVisit.updateRcarvPosition(rcarvPosition);
        }

        if (inFieldDefs.hasFieldChange(RailField.RCARV_IS_DIR_FLIPPED)) {
            rCarVisit.updateRcarvIsDirFlipped((Boolean) (inFieldDefs.getFieldChange(RailField.RCARV_IS_DIR_FLIPPED)).getNewValue());
        }

        if (inFieldDefs.hasFieldChange(RailCompoundField.RCARV_RAILCAR_IS_DAMAGED)) {
            rCarVisit.getRcarvRailcarState().updateRcarsttIsDamaged((Boolean) (inFieldDefs.getFieldChange(RailCompoundField.RCARV_RAILCAR_IS_DAMAGED)).getNewValue());
        }

        if (inFieldDefs.hasFieldChange(RailBizMetafield.RCARV_HAS_BEEN_INSPECTED)) {
            Boolean inspected = (Boolean) inFieldDefs.getFieldChange(RailBizMetafield.RCARV_HAS_BEEN_INSPECTED).getNewValue();
            if (inspected) {
                rCarVisit.updateRcarvInspectionStatus(InspectionStatusEnum.OK);
            } else {
                rCarVisit.updateRcarvInspectionStatus(InspectionStatusEnum.NOT_INSPECTED);
            }
        }

    }

}
