/*
 * Posts rail activity EDI transactions against inventory units, with ramp events accepted but not
 * posted and deramp events posted as rail discharges. The posting path resolves the facility,
 * container, equipment type, freight kind, category, line, inbound train visit and outbound visit,
 * and records problems as violations on the shared EdiPostingContext. At several checkpoints it
 * calls throwIfAnyViolations, so later steps only run once earlier ones have produced no errors.
 * After finding or creating the preadvised unit facility visit, it posts equipment, goods, weight,
 * seal, hazard, flex-field and routing details. It then discharges the unit from the train visit
 * when that visit is a real, non-generic one.
 */
package com.talbero.rail.business;

import com.talbero.argo.ActivityTransactionDocument;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.EdiActivityContainer;
import com.talbero.argo.EdiCarrierVisit;
import com.talbero.argo.EdiTrainVisit;
import com.talbero.argo.EdiVesselVisit;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.ActivityPosterPea;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.MoveInfoBean;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.entity.TrainVisitDetails;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;

/**
 * EDI poster for the rail activity posting
 *
 */
public class RailActivityPoster extends ActivityPosterPea {

    /**
     * Returns null for ramp events and for unsupported events, and the discharged unit for deramp
     * events; an unsupported event adds a violation to the context instead of throwing.
     */
    @Nullable
    protected Unit postOne(EdiPostingContext inEdiPostingContext, ActivityTransactionDocument.ActivityTransaction inEdiActivity) throws BizViolation {

        String eventTypeId = getEventTypeId(inEdiActivity);
        Unit unit = null;
        if (EventEnum.UNIT_RAMP.getKey().equals(eventTypeId)) {
            // Ramp activities are accepted but not posted

        } else if (EventEnum.UNIT_DERAMP.getKey().equals(eventTypeId)) {
            unit = postRailDischarge(inEdiPostingContext, inEdiActivity);
        } else {
            // The violation is only collected here, so the caller gets a null unit and must
            // inspect the context to see the failure.
            inEdiPostingContext.addViolation(BizViolation.create(InventoryPropertyKeys.EDI__ACTIVITY_NOT_SUPPORTED, null, eventTypeId));
        }
        return unit;
    }

    /**
     * Returns null when no unit facility visit is found or created and no violation was recorded.
     * It returns the unit without discharging it when the general posting rule rejects it.
     * Otherwise it returns the unit after the discharge and a Hibernate update.
     */
    private Unit postRailDischarge(EdiPostingContext inEdiPostingContext, ActivityTransactionDocument.ActivityTransaction inEdiActivity) throws BizViolation {

        // The facility must be set on the context first, because validateEdiInboundTrainVisit
        // reads it from there to look up the train visit.
        Facility facility = getEdiFacility(inEdiPostingContext);
        if (facility != null) {
            inEdiPostingContext.setFacility(facility);
            inEdiPostingContext.setTimeZone(facility.getTimeZone());
        }
        inEdiPostingContext.throwIfAnyViolations();

        EdiActivityContainer ediContainer = inEdiActivity.getEdiContainer();
        String eqId = ediContainer.getContainerNbr();
        Container ctr = findOrCreateContainer(inEdiPostingContext, ediContainer);
        EquipType equipType = validateEqType(inEdiPostingContext, ediContainer);
        FreightKindEnum freightKindEnum = validateEdiFreightKind(inEdiPostingContext, ediContainer);
        UnitCategoryEnum categoryEnum = validateEdiCategory(inEdiPostingContext, ediContainer);
        ScopedBizUnit line = validateEdiLineOperator(inEdiPostingContext, ediContainer);
        LineOperator.resolveLineOprFromScopedBizUnit(line);
        EdiCarrierVisit ediInboundVisit = inEdiActivity.getEdiInboundVisit();
        EdiCarrierVisit ediOutboundVisit = inEdiActivity.getEdiOutboundVisit();
        CarrierVisit inboundTrainVisit = null;
        // A failure to resolve the train visit is stored rather than thrown, so outbound
        // validation still runs and both problems are reported together at the next checkpoint.
        try {
            inboundTrainVisit = validateEdiInboundTrainVisit(inEdiPostingContext, line, ediInboundVisit.getEdiTrainVisit());
        } catch (BizViolation inBizViolation) {
            inEdiPostingContext.addViolation(inBizViolation);
        }

        CarrierVisit outboundVisit = validateEdiOutboundVesselVisit(inEdiPostingContext, line, ediOutboundVisit);
        inEdiPostingContext.throwIfAnyViolations();

        // Tare weight is only posted when the container allows a tare update; safe weight and
        // material are posted in every case.
        if (ctr.isTareWeightUpdateAllowed()) {
            postTareWeight(inEdiPostingContext, ctr, ediContainer);
        }
        postSafeWeight(inEdiPostingContext, ctr, ediContainer);
        postEqMaterial(inEdiPostingContext, ctr, ediContainer);
        //UFV
        UnitFacilityVisit ufv = findOrCreatePreadvisedUnit(inEdiPostingContext, facility, eqId, equipType, categoryEnum, freightKindEnum, line, inboundTrainVisit, outboundVisit, null);

        // With no visit to post to, any recorded violation is thrown; otherwise the activity ends
        // quietly with nothing posted.
        if (ufv == null) {
            inEdiPostingContext.throwIfAnyViolations();
            return null;
        }

        Unit unit = ufv.getUfvUnit();
        validateNotInYard(inEdiPostingContext, unit);
        // These values are copied onto the context before any post call below changes the unit, so
        // they reflect the unit as it was found.
        inEdiPostingContext.setPostingToNewlyCreatedUnit(unit.isNewlyCreatedUnit());
        inEdiPostingContext.setPostingToNewlyCreatedUfv(ufv.isNewlyCreated());
        inEdiPostingContext.setUfvTransitState(ufv.getUfvTransitState());
        inEdiPostingContext.setUnitVisitState(unit.getUnitVisitState());
        inEdiPostingContext.setUnitCategory(unit.getUnitCategory());
        inEdiPostingContext.setUnitFreightKind(unit.getUnitFreightKind());
        inEdiPostingContext.setUnitGrossWeightSource(unit.getUnitGrossWeightSource());
        EquipmentState eqs = unit.getUnitPrimaryUe().getUeEquipmentState();
        postEqsOwner(inEdiPostingContext, eqs, ediContainer.getContainerOwner());
        postEquipmentOperator(ContextHelper.getThreadDataSource(), eqs.getEqsEquipment(), line);
        postEqsPrevOperator(inEdiPostingContext, eqs, ediContainer.getContainerPreviousOperator());

        postGoodsBase(inEdiPostingContext, unit, inEdiActivity.getEdiCommodity());

        postReeferRequirements(inEdiPostingContext, unit, ediContainer.getTemperature(), inEdiActivity.getEdiCommodity());

        postLineOperator(inEdiPostingContext, unit, ediContainer.getContainerOperator());
        postGrossWeight(inEdiPostingContext, unit, ediContainer, true);
        postVerifiedGrossMass(inEdiPostingContext, unit, ediContainer, true);
        postSeals(inEdiPostingContext, unit, ediContainer);
        postOog(inEdiPostingContext, unit, ediContainer.getDimension());
        postDamage(inEdiPostingContext, unit.getUnitPrimaryUe(), ediContainer.getDamageArray());
        postHazards(inEdiPostingContext, unit, inEdiActivity.getEdiHazardArray());
        postFlexFields(inEdiPostingContext, unit, inEdiActivity.getEdiFlexFields());

        // The same EDI flex fields go to both the unit and its facility visit.
        postFlexFields(inEdiPostingContext, ufv, inEdiActivity.getEdiFlexFields());
        // Both the declared inbound visit on the unit and the actual inbound visit on the facility
        // visit are set to the resolved train visit.
        inEdiPostingContext.updateField(unit, UnitField.UNIT_DECLARED_IB_CV, inboundTrainVisit);
        inEdiPostingContext.updateField(ufv, InventoryField.UFV_ACTUAL_IB_CV, inboundTrainVisit);

        postRouting(inEdiPostingContext, ufv, ediContainer, outboundVisit);

        inEdiPostingContext.throwIfAnyViolations();

        // When the general rule forbids posting, the unit is returned with the fields above
        // already posted, but without arrival slot, discharge or vessel flex-field updates.
        if (!inEdiPostingContext.isOkToPostPerGeneralRule(unit)) {
            return unit;
        }

        String toYardSlot = ediContainer.getToYardPosition();
        String arrivedPosSlot = ediContainer.getContainerArrivedPositionSlot();
        // The arrival slot is re-read from the visit after the update. The EDI value is kept only
        // when the visit has no arrive position.
        updateContainerArrivalPositionSlot(inEdiPostingContext, ufv, arrivedPosSlot, inboundTrainVisit);
        arrivedPosSlot = ufv.getUfvArrivePosition() != null ? ufv.getUfvArrivePosition().getPosSlot() : arrivedPosSlot;

        Date activityDate = getActivityDate(inEdiActivity, inEdiPostingContext);

        // The move is stamped with the current time; the activity date from the EDI is applied
        // separately to the visit's time-in.
        MoveInfoBean info = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.RailDisch, ArgoUtils.timeNow());

        inEdiPostingContext.throwIfAnyViolations();
        // Discharge only happens for a real train visit. A generic inbound visit only gets the
        // informational warning below.
        if (inboundTrainVisit != null && !inboundTrainVisit.isGenericCv()) {
            try {


                // The to-yard slot is passed only when it is non-empty; otherwise null is passed
                // and the remaining arguments are identical.
                if (StringUtils.isNotEmpty(toYardSlot)) {
                    getUnitMngr().dischargeUnitFromInboundVisit(ufv, inboundTrainVisit.getCvCvd(), info, toYardSlot, null, true, arrivedPosSlot, true);
                } else {
                    getUnitMngr().dischargeUnitFromInboundVisit(ufv, inboundTrainVisit.getCvCvd(), info, null, null, true, arrivedPosSlot, true);
                }

            } catch (BizViolation inBv) {
                // A discharge violation is collected, so the time-in update below still runs
                // before the checkpoint throws.
                inEdiPostingContext.addViolation(inBv);
            }
            if (activityDate != null) {
                ufv.updateUfvTimeIn(activityDate);
            }

        }

        if (inboundTrainVisit != null && inboundTrainVisit.isGenericCv()) {
            inEdiPostingContext.addWarning(BizWarning.create(ArgoPropertyKeys.INFO, null, "Inbound visit is generic visit: " + inboundTrainVisit));
        }
        inEdiPostingContext.throwIfAnyViolations();
        // Vessel visit flex fields are posted only when the outbound EDI visit carries a vessel
        // visit. The target may be the generic vessel visit if no matching visit was found.
        if (ediOutboundVisit != null) {
            EdiVesselVisit vesselVisit = ediOutboundVisit.getEdiVesselVisit();
            if (vesselVisit != null) {
                postVesselVisitFlexFields(inEdiPostingContext, outboundVisit, vesselVisit.getVesselVisitFlexFields());
            }

        }
        HibernateApi.getInstance().update(unit);

        return unit;
    }


    /**
     * Resolves the inbound train visit and checks that its phase allows a deramp.
     */
    protected CarrierVisit validateEdiInboundTrainVisit(EdiPostingContext inEdiPostingContext, ScopedBizUnit inLine, EdiTrainVisit inEdiTrainVisit) throws BizViolation {
        // A missing train id becomes the empty string before the lookup by complex, facility and
        // id. An unresolved visit throws CAN_NOT_RESOLVE_TV_VISIT with that id.
        Facility facility = inEdiPostingContext.getFacility();
        Complex complex = ContextHelper.getThreadComplex();
        String trainID = "";
        if (inEdiTrainVisit.getTrainId() != null) {
            trainID = inEdiTrainVisit.getTrainId();
        }
        CarrierVisit cv = CarrierVisit.findTrainVisit(complex, facility, trainID);
        if (cv == null) {
            throw BizViolation.create(RailPropertyKeys.CAN_NOT_RESOLVE_TV_VISIT, null, trainID);
        }
        VisitDetails cvd = cv.getCvCvd();
        TrainVisitDetails tvd = (TrainVisitDetails) HibernateApi.getInstance().downcast(cvd, TrainVisitDetails.class);
        CarrierVisitPhaseEnum phase = cv.getCvVisitPhase();
        // A deramp is allowed only when the visit phase is outside these seven phases; any listed
        // phase throws INVALID_TRAIN_VISIT_PHASE_FOR_DERAMP.
        final CarrierVisitPhaseEnum[] disallowedPhases = new CarrierVisitPhaseEnum[]{CarrierVisitPhaseEnum.CANCELED, CarrierVisitPhaseEnum.DEPARTED,
                CarrierVisitPhaseEnum.CLOSED, CarrierVisitPhaseEnum.ARCHIVED, CarrierVisitPhaseEnum.INBOUND,
                CarrierVisitPhaseEnum.CREATED, CarrierVisitPhaseEnum.COMPLETE};
        if (ArgoUtils.isInSet(phase, disallowedPhases)) {
            throw BizViolation.create(RailPropertyKeys.INVALID_TRAIN_VISIT_PHASE_FOR_DERAMP, null, trainID);
        }

        return cv;
    }

    /**
     * Resolves the outbound visit, falling back to the generic truck or vessel visit.
     */
    @Nullable
    protected CarrierVisit validateEdiOutboundVesselVisit(EdiPostingContext inEdiPostingContext, ScopedBizUnit inLine, EdiCarrierVisit inEdiVesselVisit) {
        // With no outbound EDI visit, or one without a vessel part, the generic truck visit is
        // used. A vessel part that matches no visit falls back to the generic vessel visit.
        CarrierVisit vesselVisit;
        if (inEdiVesselVisit == null) {
            vesselVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
        } else {
            EdiVesselVisit ediVesselVisit = inEdiVesselVisit.getEdiVesselVisit();
            if (ediVesselVisit != null) {
                LineOperator line = LineOperator.resolveLineOprFromScopedBizUnit(inLine);
                vesselVisit = findVesselVisit(inEdiPostingContext, ediVesselVisit, line);
                if (vesselVisit == null) {
                    vesselVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
                }
            } else {
                vesselVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            }
        }
        return vesselVisit;
    }


}
