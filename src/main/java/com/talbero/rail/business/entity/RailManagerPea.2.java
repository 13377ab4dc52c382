package com.talbero.rail.business.entity;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.SearchResults;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.util.RailBizUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Session operations for rail: loading units to railcars, discharging them, assigning units to
 * inbound or outbound trains, and removing railcars from a train.
 */
public class RailManagerPea extends BaseSessionPea implements RailManager, ArgoRailManager
{

    private static final Logger    LOGGER      = Logger.getLogger(RailManagerPea.class);

    @Override
    public UnitFacilityVisit loadUnitToRailcar(TrainVisitDetails inTrainVisit,
                                               String inUnitDigits,
                                               String inRailcarId,
                                               String inRailcarTypeId,
                                               Long inRailcarSequence,
                                               String inRailcarPositionSlot)
            throws BizViolation {

        // railcarType stays null when no type id is given and is passed to findOrCreateRailcar as
        // null.
        RailcarType railcarType = null;
        if (inRailcarTypeId != null) {
            railcarType = RailcarType.findRailcarType(inRailcarTypeId);
        }

        Railcar rCar = Railcar.findOrCreateRailcar(inRailcarId, railcarType, inTrainVisit.getRvdtlsRR());
        RailcarVisit railCarVisit = findOrCreateActiveRailcarVisit(null, inTrainVisit, rCar, null, null, inRailcarSequence, null);
        // do not allow to load unit to the railcar if exists another active railcar visit with outbound set

        if (railCarVisit != null) {
            // Checked before the outbound train is set below, so a railcar committed to another
            // open train is refused.
            boolean isOBCvValid = validateOutboundCV(railCarVisit, inTrainVisit);
            if (!isOBCvValid) {
                // getOutboundCv() is non-null here, because validation fails only when an outbound
                // CV is set.
                throw BizViolation.create(RailPropertyKeys.RAIL__CAR_WITH_ANOTHER_OB_CV, null, inRailcarId, railCarVisit.getOutboundCv().getCvId());
            }
        }

        // Use the given train as outbound if not set
        if (railCarVisit != null && railCarVisit.getOutboundCv() == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("loadToRail: rCarVisit = " + railCarVisit);
            }
            railCarVisit.updateOutboundTrain(inTrainVisit, null, 1L);
        }

        UnitFacilityVisit ufv = findActiveUfvForUnitDigits(inUnitDigits);
        // Routing rule: an intended outbound CV with no carrier mode, or with mode TRAIN or
        // RAILCAR, allows the load. Any other intended mode needs an actual outbound CV of mode
        // TRAIN or RAILCAR, otherwise the unit must be rerouted first.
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

        // The slot is checked against the railcar only when one is given.
        if (inRailcarPositionSlot != null) {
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

        // Delegates with inInsistOnValidBin set to true.
        return dischargeUnitFromRailcar(inUnitDigits, inTrainVisitDet, inYardSlot, true);
    }

    @Override
    public UnitFacilityVisit dischargeUnitFromRailcar(String inUnitDigits, TrainVisitDetails inTrainVisitDet, String inYardSlot, boolean inInsistOnValidBin) throws BizViolation {

        UnitFacilityVisit ufv = findActiveUfvForUnitDigits(inUnitDigits);
        LocPosition position = ufv.getUfvLastKnownPosition();
        // A null last known position passes. Only a known position that is neither RAILCAR nor
        // TRAIN is rejected.
        if (position != null && !LocTypeEnum.RAILCAR.equals(position.getPosLocType())) {
            if (!LocTypeEnum.TRAIN.equals(position.getPosLocType())) {
                throw BizViolation.create(RailPropertyKeys.RAIL__DISCHARGE_UNIT_NOT_ON_TRAIN, null, inUnitDigits, position.getPosName());
            }
        }

        UnitManager unitManager = (UnitManager) Roastery.getBean("unitManager");
        unitManager.dischargeUnitFromInboundVisit(ufv, inTrainVisitDet, null, inYardSlot, null, inInsistOnValidBin);
        return ufv;
    }

    /**
     * Requires exactly one active visit for the digits. Null or empty digits skip the query and
     * count as zero matches.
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
        // queryResult is non-null here, because a non-zero count is set only after the query runs.
        Serializable ufvKey = (Serializable) queryResult.getValue(0, UnitField.UFV_GKEY);
        UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, ufvKey);
        // A matching row whose entity cannot be loaded is raised as a failure, not a user
        // violation.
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
        boolean haveDigits = inFields.getFieldChange(InventoryBizMetafield.UNIT_DIGITS) != null;
        if (!haveDigits) {
            // Missing digits are raised as a failure, not a violation, because callers must always
            // supply them.
            throw BizFailure.create("no digits in FieldChanges");
        }
        String digits = (String) inFields.getFieldChange(InventoryBizMetafield.UNIT_DIGITS).getNewValue();
        UnitFinder finder = (UnitFinder) Roastery.getBean("unitFinder");
        SearchResults results = finder.findUfvByDigits(digits, true, false);
        // Exactly one match is required. None and many raise different violations.
        if (results == null || results.getFoundCount() == 0) {
            throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NONE, null, digits);
        }
        if (results.getFoundCount() > 1) {
            throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_MANY, null, String.valueOf(results.getFoundCount()));
        } else {
            UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, results.getFoundPrimaryKey());
            if (ufv == null) throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NONE, null, digits);

            // Only a unit at the current facility that sits in the yard is refused, since a yard
            // position cannot be turned into a train arrival. Units at other facilities are not
            // checked.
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
            // The slot defaults to "" so position creation never gets null. In the generic-visit
            // branch it always stays "".
            String slotId = "";

            // Each field used here is removed from inFields, so the caller is left with only the
            // changes not handled here.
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

                // A railcar visit is looked up only when a railcar id is given. The sequence is
                // ignored without one.
                if (rCarId != null) {  // rCar & maybe slot specified
                    Railcar rCar = Railcar.findOrCreateRailcar(rCarId, null, rvdtls.getRvdtlsRR());
                    RailManager rm = (RailManager) Roastery.getBean("railManager");
                    rCarVisit = rm.findOrCreateActiveRailcarVisit(rvdtls, null, rCar, null, null, rCarSeq, null);

                }
                if (rCarVisit != null) {
                    pos = LocPosition.createRailcarPosition(rCarVisit, slotId, "");
                } else {
                    // Without a railcar visit the unit is placed on the train itself, with the
                    // railcar id, or "" if there is none, as the position name.
                    pos = LocPosition.createTrainPosition(rvdtls.getCvdCv(), (rCarId != null ? rCarId : ""), slotId, "");
                }
            } else { // load not specified, find or create gen'c IB visit to park the unit under
                // With no inbound visit given, the unit is parked under the generic inbound visit
                // "GEN_IB_VISIT". Railcar and slot fields are dropped unused, but the railcar
                // sequence field is left in inFields.
                rvdtls = TrainVisitDetails.findOrCreateTestVisit("GEN_IB_VISIT", TrainDirectionEnum.INBOUND);
                inFields.removeFieldChange(RailBizMetafield.UNIT_RAIL_CAR);
                inFields.removeFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT);
                pos = LocPosition.createTrainPosition(rvdtls.getCvdCv(), "", slotId, "");
            }
            // Violations from the correction are appended to the message chain and null is
            // returned. Lookup violations above still propagate.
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

        // A null train gkey or a null array makes this a no-op.
        if (inRvdtlsGkey != null && inRcarvGkeys != null) {
            TrainVisitDetails rvdtls = (TrainVisitDetails) Roastery.getHibernateApi().load(TrainVisitDetails.class, inRvdtlsGkey);
            for (Serializable rcarvGkey : inRcarvGkeys) {
                RailcarVisit rcarv = (RailcarVisit) Roastery.getHibernateApi().load(RailcarVisit.class, rcarvGkey);
                //Checking for the following
                //  Railcar visit should not be attached to different non-generic inbound and outbound train visits
                boolean railcarIsOn2Trains = rcarv.getInboundCv() != null && !rcarv.getInboundCv().equals(CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex())) && rcarv.getOutboundCv() != null && !rcarv.getOutboundCv().equals(CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex())) && !rcarv.getInboundCv().getCvGkey().equals(rcarv.getOutboundCv().getCvGkey());
                // This is only logged, not thrown. It sends the visit to the detach branch below
                // instead of deletion.
                if (railcarIsOn2Trains) {
                    LOGGER.info("Railcar Visit " + rcarv.getRcarvId() + "is attached to two train trains.It cannot be deleted");
                }

                // Units on board, units that arrived on this car and planned load work
                // instructions each throw. Any of them stops the loop, so railcars later in the
                // array are not processed.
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

                    // Both unit checks above throw, so only railcarIsOn2Trains can be true here.
                    // Such a visit is detached from this train only and keeps its link to the
                    // other train.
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
                        // A visit on one train, or only on the generic train visit, is deleted
                        // only when it is attached to this train. Otherwise it is left as it is.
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

        // DEPARTED is not in this list, so units can still be added to a departed train.
        CarrierVisitPhaseEnum phase = inRvdtls.getCvdCv().getCvVisitPhase();
        if (phase.equals(CarrierVisitPhaseEnum.CANCELED) ||
                phase.equals(CarrierVisitPhaseEnum.COMPLETE) ||
                phase.equals(CarrierVisitPhaseEnum.ARCHIVED) ||
                phase.equals(CarrierVisitPhaseEnum.CLOSED)) {
            throw BizViolation.create(RailPropertyKeys.UNIT_CANT_BE_ADDED, null, phase);
        }
        // An active visit at this facility keeps its identity and gets both arrive and current
        // position updated. Otherwise the unit is advised to this facility, and the new visit is
        // activated only if the unit has no active visit.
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

        // Train assignment runs after the positions are set.
        assignUnitToIBTrainVisit(inRvdtls, inUnit);
    }

    /**
     * Assign to OB train (the train visit itself is sufficient - no rail car gkey needed)
     *
     * @return primary key of the matched unit, or null if the equipment is not found
     * @throws BizViolation
     */
    @Override
    @Nullable
    public Long assignToOBTrain(FieldChanges inFields) throws BizViolation {

        String containerIdFull = (String) inFields.getFieldChange(RailCompoundField.UNIT_UE_EQ_ID).getNewValue();
        inFields.removeFieldChange(RailCompoundField.UNIT_UE_EQ_ID);

        Equipment eq = Equipment.findEquipment(containerIdFull);
        UnitFinder uFinder = (UnitFinder) Roastery.getBean("unitFinder");

        // An arrival slot has no meaning for an outbound assignment and is discarded.
        if (inFields.getFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT) != null) {
            inFields.removeFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT);
        }

        TrainVisitDetails rvdtls = null;
        // The outbound rail visit field takes precedence over CV_GKEY. In the CV_GKEY case the
        // CV's details are cast to TrainVisitDetails. With neither field present, rvdtls stays
        // null.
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
        // Removed whether or not it was used. CV_GKEY is not removed, so it remains among the
        // changes applied to the unit.
        inFields.removeFieldChange(RailBizMetafield.UNIT_O_B_RAIL_VISIT);
        // Missing equipment is reported as a severe message and null is returned. The field
        // removals above have already happened.
        if (eq == null) {
            RailBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.EQUIPMENT_NOT_FOUND, null, new String[] {containerIdFull});
            return null;
        }
        Unit unit = uFinder.findAttachedUnit(ContextHelper.getThreadComplex(), eq);
        assignUnitToOBTrainVisit(rvdtls, unit);
        //fieldsChanges set, if any, should then be applied against the unit
        unit.applyFieldChanges(inFields);
        HibernateApi.getInstance().update(unit);
        return (Long) unit.getPrimaryKey();
    }
}
