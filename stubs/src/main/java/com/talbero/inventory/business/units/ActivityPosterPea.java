// Stand-in for the platform's activity EDI poster: posts each activity of an activity message through postOne.
package com.talbero.inventory.business.units;

import com.talbero.argo.ActivityTransactionDocument;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.EdiActivityContainer;
import com.talbero.argo.EdiOperator;
import com.talbero.argo.EdiVerifiedGrossMass;
import com.talbero.argo.EdiVesselVisit;
import com.talbero.argo.business.api.EdiPoster;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import org.apache.xmlbeans.XmlObject;

import java.util.Date;

/**
 * Posts an activity message: the activity of its document goes to postOne, which a poster of a kind of activity
 * implements, with the helpers here to resolve and post the activity's values.
 */
public abstract class ActivityPosterPea extends BaseUnitEdiPosterPea implements EdiPoster {

    @Override
    public HibernatingEntity postToDomainModel(EdiPostingContext inEdiPostingContext, XmlObject inXmlObject) throws BizViolation {
        if (!(inXmlObject instanceof ActivityTransactionDocument)) {
            throw BizFailure.create("expected ActivityTransactionDocument, but got " + inXmlObject);
        }
        return postOne(inEdiPostingContext, ((ActivityTransactionDocument) inXmlObject).getActivityTransaction());
    }

    /**
     * @return the unit the activity was posted to, or null
     */
    protected abstract Unit postOne(EdiPostingContext inEdiPostingContext, ActivityTransactionDocument.ActivityTransaction inActivity)
            throws BizViolation;

    protected String getEventTypeId(ActivityTransactionDocument.ActivityTransaction inActivity) {
        return inActivity.getEventTypeId() == null ? null : inActivity.getEventTypeId().trim();
    }

    /**
     * @return the facility the activity is posted at: the context's, else the thread's
     */
    protected Facility getEdiFacility(EdiPostingContext inEdiPostingContext) {
        return inEdiPostingContext.getFacility() != null ? inEdiPostingContext.getFacility() : ContextHelper.getThreadFacility();
    }

    /**
     * @return the container of the activity, created where new; null, with a violation, where it has no number
     */
    protected Container findOrCreateContainer(EdiPostingContext inEdiPostingContext, EdiActivityContainer inContainer) {
        if (isEmpty(inContainer.getContainerNbr())) {
            inEdiPostingContext.addViolation(BizViolation.createFieldViolation(ArgoPropertyKeys.CONTAINER_ID_REQUIRED, null, null));
            return null;
        }
        try {
            return Container.findOrCreateContainer(inContainer.getContainerNbr().trim().toUpperCase(), inContainer.getContainerISOcode(),
                    ContextHelper.getThreadDataSource());
        } catch (BizViolation bv) {
            inEdiPostingContext.addViolation(bv);
            return null;
        }
    }

    protected EquipType validateEqType(EdiPostingContext inEdiPostingContext, EdiActivityContainer inContainer) {
        return verifyIfIsoCodeExists(inEdiPostingContext, inContainer.getContainerISOcode());
    }

    protected FreightKindEnum validateEdiFreightKind(EdiPostingContext inEdiPostingContext, EdiActivityContainer inContainer) {
        FreightKindEnum freightKind = isEmpty(inContainer.getContainerStatus()) ? null : FreightKindEnum.getEnum(inContainer.getContainerStatus().trim());
        if (freightKind == null) {
            inEdiPostingContext.addViolation(BizViolation.create(UNKNOWN_FREIGHT_KIND, null, inContainer.getContainerStatus()));
        }
        return freightKind;
    }

    protected UnitCategoryEnum validateEdiCategory(EdiPostingContext inEdiPostingContext, EdiActivityContainer inContainer) {
        UnitCategoryEnum category = isEmpty(inContainer.getContainerCategory()) ? null : UnitCategoryEnum.getEnum(inContainer.getContainerCategory().trim());
        if (category == null) {
            inEdiPostingContext.addViolation(BizViolation.createFieldViolation(InventoryPropertyKeys.CONTAINER_CATEGORY_REQUIRED, null, null,
                    inContainer.getContainerCategory()));
        }
        return category;
    }

    protected ScopedBizUnit validateEdiLineOperator(EdiPostingContext inEdiPostingContext, EdiActivityContainer inContainer) {
        EdiOperator operator = inContainer.getContainerOperator();
        if (operator == null || isEmpty(operator.getOperator())) {
            inEdiPostingContext.addViolation(BizViolation.create(InventoryPropertyKeys.MISSING_LINE_OPERATOR, null));
            return null;
        }
        return resolveScopedBizUnitForLineOperator(inEdiPostingContext, operator.getOperator(), operator.getOperatorCodeAgency());
    }

    /**
     * @param inNotes notes of the advice, may be null
     * @return the unit's live visit to the facility, found or created by the unit manager; null where that failed, the
     * violation then added to the posting context
     */
    protected UnitFacilityVisit findOrCreatePreadvisedUnit(EdiPostingContext inEdiPostingContext, Facility inFacility, String inEqId,
                                                           EquipType inEqType, UnitCategoryEnum inCategory, FreightKindEnum inFreightKind,
                                                           ScopedBizUnit inLine, CarrierVisit inIbCv, CarrierVisit inObCv, String inNotes) {
        try {
            return getUnitMngr().findOrCreatePreadvisedUnit(inFacility, inEqId.trim().toUpperCase(), inEqType, inCategory,
                    inFreightKind, inLine, inIbCv, inObCv, ContextHelper.getThreadDataSource(), inNotes, null);
        } catch (BizViolation bv) {
            inEdiPostingContext.addViolation(bv);
            return null;
        }
    }

    /**
     * Adds a violation where the unit's live visit has it in the yard already.
     */
    protected void validateNotInYard(EdiPostingContext inEdiPostingContext, Unit inUnit) {
        UnitFacilityVisit ufv = inUnit.getUfvForFacilityLiveOnly(getEdiFacility(inEdiPostingContext));
        if (ufv != null && !ufv.isTransitStatePriorTo(UfvTransitStateEnum.S40_YARD)) {
            inEdiPostingContext.addViolation(BizViolation.create(UNIT_ALREADY_IN_YARD, null, inUnit.getUnitId()));
        }
    }

    protected void postLineOperator(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiOperator inOperator) {
        if (inOperator != null && isNotEmpty(inOperator.getOperator())) {
            postOnlyLineOperator(inEdiPostingContext, inUnit,
                    resolveScopedBizUnitForLineOperator(inEdiPostingContext, inOperator.getOperator(), inOperator.getOperatorCodeAgency()));
        }
    }

    /**
     * Sets the verified gross mass (kg) and the verifying entity the message gives.
     *
     * @param inIsEdiDataSource not used here
     */
    protected void postVerifiedGrossMass(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiActivityContainer inContainer,
                                         boolean inIsEdiDataSource) {
        EdiVerifiedGrossMass vgm = inContainer.getContainerVerifiedGrossMass();
        if (vgm != null && isNotEmpty(vgm.getVerifiedGrossWt())) {
            try {
                inUnit.updateVerifiedGrossMassWtKg(Double.valueOf(vgm.getVerifiedGrossWt().trim()));
                inUnit.updateVerifiedEntity(vgm.getVgmEntity());
            } catch (NumberFormatException e) {
                inEdiPostingContext.addViolation(BizViolation.create(INVALID_NUMBER, null, vgm.getVerifiedGrossWt()));
            }
        }
    }

    /**
     * Sets the ports of load and discharge the message gives and the outbound visit.
     */
    protected void postRouting(EdiPostingContext inEdiPostingContext, UnitFacilityVisit inUfv, EdiActivityContainer inContainer,
                               CarrierVisit inObCv) {
        Unit unit = inUfv.getUfvUnit();
        RoutingPoint pol = extractRoutingPoint(inEdiPostingContext, inContainer.getLoadPort(), MetafieldIdFactory.valueOf("unitRouting.rtgPOL"));
        RoutingPoint pod = extractRoutingPoint(inEdiPostingContext, inContainer.getDischargePort1(), MetafieldIdFactory.valueOf("unitRouting.rtgPOD1"));
        Routing routing = unit.getUnitRouting() == null ? new Routing() : unit.getUnitRouting().getDefensiveCopy();
        if (pol != null) {
            routing.setRtgPOL(pol);
        }
        if (pod != null) {
            routing.setRtgPOD1(pod);
        }
        if (canUpdateObCv(inObCv, routing.getRtgDeclaredCv())) {
            routing.setRtgDeclaredCv(inObCv);
        }
        unit.setUnitRouting(routing);
        if (canUpdateObCv(inObCv, inUfv.getUfvIntendedObCv())) {
            inUfv.setUfvIntendedObCv(inObCv);
        }
        if (canUpdateObCv(inObCv, inUfv.getUfvActualObCv())) {
            inUfv.updateObCv(inObCv);
        }
    }

    /**
     * Sets the slot the unit arrives at on the inbound visit, where one is given.
     */
    protected void updateContainerArrivalPositionSlot(EdiPostingContext inEdiPostingContext, UnitFacilityVisit inUfv, String inSlot,
                                                      CarrierVisit inIbCv) {
        if (isNotEmpty(inSlot) && inIbCv != null) {
            inUfv.updateArrivePosition(LocPosition.createLocPosition(inIbCv, inSlot.trim(), null));
        }
    }

    /**
     * @return the time of the activity, or null where the message gives none
     */
    protected Date getActivityDate(ActivityTransactionDocument.ActivityTransaction inActivity, EdiPostingContext inEdiPostingContext) {
        return inActivity.getActivityDate() == null ? null : inActivity.getActivityDate().getTime();
    }

    /**
     * @return the vessel visit of the message's vessel and voyage (outbound, else inbound) of the line, or null
     */
    protected CarrierVisit findVesselVisit(EdiPostingContext inEdiPostingContext, EdiVesselVisit inVesselVisit, LineOperator inLine) {
        String voyage = inVesselVisit.getOutVoyageNbr() != null ? inVesselVisit.getOutVoyageNbr() : inVesselVisit.getInVoyageNbr();
        try {
            return getVvFinder().findUniqueVesselVisitForEdi(ContextHelper.getThreadComplex(), getEdiFacility(inEdiPostingContext),
                    inVesselVisit.getVesselIdConvention(), inVesselVisit.getVesselId(), voyage, inLine, false, false);
        } catch (BizViolation bv) {
            return null;
        }
    }

    private static final PropertyKey UNKNOWN_FREIGHT_KIND = PropertyKeyFactory.valueOf("EDI_UNKNOWN_FREIGHT_KIND");
    private static final PropertyKey UNIT_ALREADY_IN_YARD = PropertyKeyFactory.valueOf("EDI_UNIT_ALREADY_IN_YARD");
    private static final PropertyKey INVALID_NUMBER = PropertyKeyFactory.valueOf("EDI_INVALID_NUMBER");
}
