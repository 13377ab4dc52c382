package com.talbero.rail.business.entity;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.EdiTvFlexFields;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.ILocation;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.util.TransitStateQueryUtil;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailConfig;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.TrainDirectionEnum;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class RailManagerPea extends BaseSessionPea implements RailManager, ArgoRailManager {

    private static final Logger LOGGER = Logger.getLogger(RailManagerPea.class);

    @Override
    public void processLocateByTpOrMeterMark(Serializable inRailCarVisitGkey,
                                             Map<String, Object> inRailCarAttribs)
            throws BizViolation {

        // With no change set, or an empty one, the railcar visit is not hydrated and nothing is
        // updated.
        FieldChanges inFieldDefs = (FieldChanges) inRailCarAttribs.get("CHANGED_RAIL_CAR_ATTRIBUTES");
        if (inFieldDefs != null && inFieldDefs.getFieldChangeCount() != 0) {

            RailcarVisit rCarVisit = RailcarVisit.hydrate(inRailCarVisitGkey);
            Railcar rcar = rCarVisit.getRcarvRailcar();
            if (inFieldDefs.hasFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE) &&
                    inFieldDefs.getFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE).getNewValue() != null) {

                // An unknown template type id is ignored, and the railcar keeps its current type.
                RailcarType rcarType = RailcarType.findRailcarType(inFieldDefs.getFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE).getNewValue().toString());
                if (rcarType !=  null) {
                    // update template type from railcar
                    rcar.updateRcarRailcarTemplateType(rcarType);
                }
            }

            // Locating runs only when the track or slot changed in this change set, and both must
            // be among the changes. A slot left out of the changes is null here and is treated as
            // blank.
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
                    // The platform id and meter mark changes must hold Integer values; any other
                    // type fails this cast with ClassCastException.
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

                    // Only a positive platform id locates. A transfer point wins over a meter
                    // mark, and with neither nothing happens. For example, track "T1" and slot
                    // "12" give "T1-12".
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
        // Any rail version other than "NO_RAIL" counts as configured.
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
        // Only inbound train visit details match. Trains in other directions are excluded.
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

    /**
     * Matches active units in this slot of this railcar. When an outbound visit resolves from the
     * position, only units whose location id equals that visit's id are kept.
     */
    public DomainQuery getUnitsOnBoardRailcarPosition(final LocPosition inPosition) {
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
        // An empty sorted map is returned for a null gkey or a visit that does not hydrate.
        // Otherwise the visit's own map is returned.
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
        // A null visit passes validation.
        if (inCarrierVisit == null) {
            return;
        }
        final Serializable cvGkey = inCarrierVisit.getCvGkey();

        final Junction junction = getUnitsOnBoardTvQueryJunction(cvGkey);
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").addDqPredicate(junction);
        final List unitsOnBoard = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        if (!unitsOnBoard.isEmpty()) {
            // BizFailure is thrown without a throws clause, so it is unchecked and callers need
            // not declare it.
            throw BizFailure.create(RailPropertyKeys.VISIT_CANNOT_BE_DELETED_HAS_UNIT_ONBOARD, null, inCarrierVisit.getCvId());
        }
    }

    @Override
    public Junction getUnitsOnBoardTvQueryJunction(final Serializable inCvGkey) {
        // A unit counts as on this train if it is still on the inbound side (advised, inbound or
        // EC-in) with this actual inbound visit. It also counts if it is loaded or departed with
        // this actual outbound visit. A unit already in the yard from this train does not count.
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
        // Same as the five-argument form with a null flip flag.
        return createRailcarVisit(inRcarId, inRcarType, inTvdGKey, inPosStr, null);
    }

    /*
    * Create railcar visit and spot it.
    */
    @Override
    @Nullable
    public RailcarVisit createRailcarVisit(final String inRcarId, final String inRcarType, final Serializable inTvdGKey, final String inPosStr, final Boolean inFlipFlag) throws BizViolation {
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

        // If no visit was found or created, null is returned and the position and flip flag are
        // ignored.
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
     * When both ids are given, the railcar id wins and the train id is ignored. The railcar error
     * message carries the count of all the railcar's visits.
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
        // Without a thread facility, EDI postings fall back to the posting context's facility. If
        // none is found, train lookups run with a null facility.
        if (fcy == null && dataSource != null && dataSource.getKey() != null && dataSource.getKey().startsWith("EDI") && ContextHelper.getThreadEdiPostingContext() != null) {
            fcy = ContextHelper.getThreadEdiPostingContext().getFacility();
        }
        // Validate Inbound Train Visit
        if (inInboundTrainId != null && !inInboundTrainId.isEmpty()) {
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

        Railcar rcar = Railcar.findRailcar(inRcarId);
        if (rcar == null) {
            throw BizViolation.create(RailPropertyKeys.FAILED_TO_FIND_RCAR, null, inRcarId);
        }

        // Validate the rail cart and railcar visit
        RoutingPoint dischPoint = (fcy != null ) ? fcy.getFcyRoutingPoint() : null;

        RailcarVisit rvisit = findOrCreateActiveRailcarVisit(inTvdtls, outTvdtls, rcar, null, dischPoint, null, null);
        return rvisit;
    }

    /**
     * Returns null when the change is allowed. When the train has both inbound and outbound
     * railcars, the outbound violation is chained onto the inbound one, so callers get both.
     */
    public BizViolation validateFacilityChange(final CarrierVisit inCv) {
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

        // inFacility is dereferenced, so it must not be null. At most one active visit with this
        // id is expected per facility.
        DomainQuery dq = QueryUtils.createDomainQuery("RailcarVisit")
                .addDqPredicate(PredicateFactory.eq(RailField.RCARV_FACILITY, inFacility.getFcyGkey()))
                .addDqPredicate(PredicateFactory.eq(RailField.RCARV_ID, inCarvId))
                .addDqPredicate(PredicateFactory.eq(RailField.RCARV_IS_ACTIVE, Boolean.TRUE));

        // The caller decides whether the query is scoped.
        dq.setScopingEnabled(inScopeFlag);
        RailcarVisit rcv = (RailcarVisit) Roastery.getHibernateApi()
                .getUniqueEntityByDomainQuery(dq);
        return rcv;
    }

    public void updateTrainVisitFlexFields(final VisitDetails inVisitDetails, final EdiTvFlexFields inEdiTvFlexFields) {
        // Flex fields are posted only when the downcast yields a train visit.
        TrainVisitDetails tvd = (TrainVisitDetails) HibernateApi.getInstance().downcast(inVisitDetails, TrainVisitDetails.class);
        if (tvd != null) {
            postTvFlexFields(tvd, inEdiTvFlexFields);
        }
    }

    /**
     * Both positions must be railcar positions whose railcars each have an active visit. They are
     * on the same train when both visits belong to the current visit's inbound train set, or to
     * its outbound train set. Any other case returns false.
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
                    // The outbound set is checked only when the outbound train differs from the
                    // inbound train.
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

}
