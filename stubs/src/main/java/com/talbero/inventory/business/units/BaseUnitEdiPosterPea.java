// Stand-in for the platform's base of the unit EDI posters: the helpers a poster uses to post message values to units.
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.Damage;
import com.talbero.argo.Dimension;
import com.talbero.argo.EdiAttachedEquipment;
import com.talbero.argo.EdiCommodity;
import com.talbero.argo.EdiContainer;
import com.talbero.argo.EdiFlexFields;
import com.talbero.argo.EdiHazard;
import com.talbero.argo.EdiOperator;
import com.talbero.argo.EdiOwner;
import com.talbero.argo.EdiTvFlexFields;
import com.talbero.argo.EdiVesselVisit;
import com.talbero.argo.Port;
import com.talbero.argo.Temperature;
import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.IArgoEquipmentOrderManager;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.HazardPackingGroupEnum;
import com.talbero.inventory.business.atoms.ImdgClassEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers of the unit EDI posters. Each post helper writes the values the message gives onto the unit, its goods or
 * equipment; a value the message does not give leaves the field as it is. Problems are added to the posting context
 * as violations (warnings where the posting may go on).
 */
public abstract class BaseUnitEdiPosterPea extends BaseSessionPea {

    protected boolean getBooleanConfigValue(String inConfigValue) {
        return inConfigValue != null && Boolean.parseBoolean(inConfigValue.trim());
    }

    /**
     * @return true for null, empty or blank text
     */
    protected boolean isEmpty(String inText) {
        return inText == null || inText.trim().isEmpty();
    }

    protected boolean isNotEmpty(String inText) {
        return !isEmpty(inText);
    }

    /**
     * @return the equipment type of the ISO code; null, with a violation, where there is none
     */
    protected EquipType verifyIfIsoCodeExists(EdiPostingContext inEdiPostingContext, String inIsoCode) {
        EquipType eqType = isEmpty(inIsoCode) ? null : EquipType.findEquipType(inIsoCode.trim());
        if (eqType == null) {
            inEdiPostingContext.addViolation(BizViolation.create(UNKNOWN_ISO_CODE, null, inIsoCode));
        }
        return eqType;
    }

    /**
     * @return the line operator of the code (of the agency: SCAC, BIC, else its id); null, with a violation, where
     * there is none
     */
    protected ScopedBizUnit resolveScopedBizUnitForLineOperator(EdiPostingContext inEdiPostingContext, String inLineId,
                                                                String inAgency) {
        ScopedBizUnit line = ScopedBizUnit.resolveScopedBizUnit(inLineId, inAgency, BizRoleEnum.LINEOP);
        if (line == null) {
            inEdiPostingContext.addViolation(BizViolation.create(UNKNOWN_LINE_OPERATOR, null, inLineId, inAgency));
        }
        return line;
    }

    /**
     * @return the routing point of the port (null for no port); null, with a violation for the field, where unknown
     */
    protected RoutingPoint extractRoutingPoint(EdiPostingContext inEdiPostingContext, Port inPort, MetafieldId inField) {
        try {
            return ArgoEdiUtils.extractRoutingPoint(inEdiPostingContext, inPort, inField);
        } catch (BizViolation bv) {
            inEdiPostingContext.addViolation(bv);
            return null;
        }
    }

    protected Group extractGroupCode(EdiContainer inEdiContainer) {
        return Group.findGroup(inEdiContainer.getContainerGroupCode());
    }

    /**
     * Ties the unit to the booking of the number (of the line, for the outbound visit): to its first item. An unknown
     * booking gives a warning.
     */
    protected void postOrder(EdiPostingContext inEdiPostingContext, Unit inUnit, ScopedBizUnit inLine, CarrierVisit inObCv,
                             EquipType inEqType, String inOrderNbr) {
        if (isEmpty(inOrderNbr)) {
            return;
        }
        IArgoEquipmentOrderManager orderManager = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
        try {
            Serializable bookingGkey = orderManager.getUniqueBookingGkey(inLine, inOrderNbr, inObCv);
            if (bookingGkey == null) {
                inEdiPostingContext.addWarning(BizWarning.create(ORDER_NOT_FOUND, null, inOrderNbr));
                return;
            }
            List items = _hibernateApi.findEntitiesByDomainQuery(QueryUtils.createDomainQuery("EqBaseOrderItem")
                    .addDqPredicate(PredicateFactory.eq(EQBOI_ORDER, bookingGkey)));
            orderManager.preadviseEquipment(bookingGkey, inUnit.getUnitActiveUfv(),
                    items.isEmpty() ? null : ((EqBaseOrderItem) items.get(0)).getEqboiGkey());
        } catch (BizViolation bv) {
            inEdiPostingContext.addViolation(bv);
        }
    }

    protected void postTareWeight(EdiPostingContext inEdiPostingContext, Container inContainer, EdiContainer inEdiContainer) {
        Double kg = toKg(inEdiPostingContext, inEdiContainer.getContainerTareWt(), inEdiContainer.getContainerTareWtUnit());
        if (kg != null) {
            inContainer.setEqTareWeightKg(kg);
        }
    }

    protected void postSafeWeight(EdiPostingContext inEdiPostingContext, Container inContainer, EdiContainer inEdiContainer) {
        Double kg = toKg(inEdiPostingContext, inEdiContainer.getContainerSafeWt(), inEdiContainer.getContainerSafeWtUnit());
        if (kg != null) {
            inContainer.setEqSafeWeightKg(kg);
        }
    }

    protected void postEqMaterial(EdiPostingContext inEdiPostingContext, Container inContainer, EdiContainer inEdiContainer) {
        if (isNotEmpty(inEdiContainer.getContainerMaterial())) {
            inContainer.setEqMaterial(inEdiContainer.getContainerMaterial().trim());
        }
    }

    protected void postEqsOwner(EdiPostingContext inEdiPostingContext, EquipmentState inEqs, EdiOwner inOwner) {
        if (inOwner != null && isNotEmpty(inOwner.getOwner())) {
            ScopedBizUnit owner = ScopedBizUnit.resolveScopedBizUnit(inOwner.getOwner(), inOwner.getOwnerCodeAgency(), BizRoleEnum.LINEOP);
            if (owner == null) {
                inEdiPostingContext.addViolation(BizViolation.create(UNKNOWN_LINE_OPERATOR, null, inOwner.getOwner(), inOwner.getOwnerCodeAgency()));
            } else {
                inEqs.setEqsEqOwner(owner);
            }
        }
    }

    /**
     * Makes the operator the equipment's operator.
     */
    protected void postEquipmentOperator(DataSourceEnum inDataSource, Equipment inEquipment, ScopedBizUnit inOperator) {
        EquipmentState state = EquipmentState.findOrCreateEquipmentState(inEquipment);
        if (state != null && inOperator != null) {
            state.setEqsEqOperator(inOperator);
        }
    }

    protected void postEqsPrevOperator(EdiPostingContext inEdiPostingContext, EquipmentState inEqs, EdiOperator inOperator) {
        if (inOperator != null && isNotEmpty(inOperator.getOperator())) {
            ScopedBizUnit operator = resolveScopedBizUnitForLineOperator(inEdiPostingContext, inOperator.getOperator(),
                    inOperator.getOperatorCodeAgency());
            if (operator != null) {
                inEqs.setEqsPrevOperator(operator);
            }
        }
    }

    protected void postOnlyLineOperator(EdiPostingContext inEdiPostingContext, Unit inUnit, ScopedBizUnit inLine) {
        inEdiPostingContext.updateField(inUnit, UNIT_LINE_OPERATOR, inLine);
    }

    protected void postFreightKind(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiContainer inEdiContainer) {
        String status = inEdiContainer.getContainerStatus();
        if (isNotEmpty(status)) {
            FreightKindEnum freightKind = FreightKindEnum.getEnum(status.trim());
            if (freightKind == null) {
                inEdiPostingContext.addViolation(BizViolation.create(UNKNOWN_FREIGHT_KIND, null, status));
            } else {
                inUnit.updateFreightKind(freightKind);
            }
        }
    }

    /**
     * A reefer temperature in the message means the unit needs power.
     */
    protected void postRequiresPower(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiContainer inEdiContainer) {
        Temperature temperature = inEdiContainer.getTemperature();
        if (temperature != null && isNotEmpty(temperature.getPreferredTemperature())) {
            inUnit.setUnitRequiresPower(Boolean.TRUE);
        }
    }

    /**
     * Sets the seals the message gives; the others stay.
     */
    protected void postSeals(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiContainer inEdiContainer) {
        inUnit.updateSeals(orElse(inEdiContainer.getContainerSealNumber1(), inUnit.getUnitSealNbr1()),
                orElse(inEdiContainer.getContainerSealNumber2(), inUnit.getUnitSealNbr2()),
                orElse(inEdiContainer.getContainerSealNumber3(), inUnit.getUnitSealNbr3()),
                orElse(inEdiContainer.getContainerSealNumber4(), inUnit.getUnitSealNbr4()));
    }

    protected void postSpecialStow(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiContainer inEdiContainer) {
        SpecialStow stow = findSpecialStow(inEdiPostingContext, inEdiContainer.getContainerSpecialStow());
        if (stow != null) {
            inUnit.updateSpecialStow(stow);
        }
    }

    /**
     * The first two special stow instructions become the unit's second and third special stows.
     */
    protected void postSpecialStow(EdiPostingContext inEdiPostingContext, Unit inUnit, List<String> inInstructions) {
        if (inInstructions == null) {
            return;
        }
        if (inInstructions.size() > 0) {
            SpecialStow stow = findSpecialStow(inEdiPostingContext, inInstructions.get(0));
            if (stow != null) {
                inUnit.updateSpecialStow2(stow);
            }
        }
        if (inInstructions.size() > 1) {
            SpecialStow stow = findSpecialStow(inEdiPostingContext, inInstructions.get(1));
            if (stow != null) {
                inUnit.updateSpecialStow3(stow);
            }
        }
    }

    protected void postRemark(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiContainer inEdiContainer) {
        inEdiPostingContext.updateField(inUnit, UNIT_REMARK, inEdiContainer.getContainerRemark());
    }

    /**
     * @param inIsEdiDataSource true where the posting is the EDI data source the weight counts from
     */
    protected void postGrossWeight(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiContainer inEdiContainer,
                                   boolean inIsEdiDataSource) {
        Double kg = toKg(inEdiPostingContext, inEdiContainer.getContainerGrossWt(), inEdiContainer.getContainerGrossWtUnit());
        if (kg != null) {
            inUnit.updateGoodsAndCtrWtKg(kg);
            if (!inIsEdiDataSource) {
                inUnit.updateGoodsAndCtrWtKgAdvised(kg);
            }
        }
    }

    protected void postGoodsBase(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiCommodity inEdiCommodity) {
        if (inEdiCommodity == null) {
            return;
        }
        GoodsBase goods = inUnit.ensureGoods();
        postCommodity(inEdiPostingContext, goods, inEdiCommodity);
        inEdiPostingContext.updateField(goods, GDS_CONSIGNEE, inEdiCommodity.getConsignee());
        inEdiPostingContext.updateField(goods, GDS_SHIPPER, inEdiCommodity.getShipper());
        inEdiPostingContext.updateField(goods, GDS_ORIGIN, inEdiCommodity.getOrigin());
        inEdiPostingContext.updateField(goods, GDS_DESTINATION, inEdiCommodity.getDestination());
    }

    /**
     * Sets the commodity of the code (created where new) with the message's description.
     */
    protected void postCommodity(EdiPostingContext inEdiPostingContext, GoodsBase inGoods, EdiCommodity inEdiCommodity) {
        if (inEdiCommodity == null || isEmpty(inEdiCommodity.getCommodityCode())) {
            return;
        }
        Commodity commodity = Commodity.findOrCreateCommodity(inEdiCommodity.getCommodityCode().trim());
        if (isNotEmpty(inEdiCommodity.getCommodityDescription())) {
            commodity.setCmdyDescription(inEdiCommodity.getCommodityDescription());
        }
        inGoods.setGdsCommodity(commodity);
    }

    /**
     * Sets the out-of-gauge extents (cm) the message gives.
     */
    protected void postOog(EdiPostingContext inEdiPostingContext, Unit inUnit, Dimension inDimension) {
        if (inDimension == null) {
            return;
        }
        inEdiPostingContext.updateField(inUnit, UNIT_OOG_FRONT_CM, toLong(inEdiPostingContext, inDimension.getFront()));
        inEdiPostingContext.updateField(inUnit, UNIT_OOG_BACK_CM, toLong(inEdiPostingContext, inDimension.getBack()));
        inEdiPostingContext.updateField(inUnit, UNIT_OOG_LEFT_CM, toLong(inEdiPostingContext, inDimension.getLeft()));
        inEdiPostingContext.updateField(inUnit, UNIT_OOG_RIGHT_CM, toLong(inEdiPostingContext, inDimension.getRight()));
        inEdiPostingContext.updateField(inUnit, UNIT_OOG_TOP_CM, toLong(inEdiPostingContext, inDimension.getTop()));
    }

    /**
     * Records the damages the message gives (with an area) on the equipment; its severity becomes the worst of them.
     */
    protected void postDamage(EdiPostingContext inEdiPostingContext, UnitEquipment inUe, Damage[] inDamages) {
        if (inDamages == null || inDamages.length == 0) {
            return;
        }
        UnitEquipDamages damages = inUe.getUeDamages();
        if (damages == null) {
            damages = new UnitEquipDamages();
            _hibernateApi.save(damages);
            inUe.setUeDamages(damages);
        }
        EqDamageSeverityEnum severity = inUe.getUeDamageSeverity();
        for (Damage damage : inDamages) {
            if (isEmpty(damage.getDamageArea())) {
                continue;
            }
            damages.addDamage(damage.getDamageType(), damage.getDamageArea(), damage.getDamageSeverity());
            EqDamageSeverityEnum given = damage.getDamageSeverity() == null ? null : EqDamageSeverityEnum.getEnum(damage.getDamageSeverity());
            if (EqDamageSeverityEnum.MAJOR.equals(given) || severity == null || EqDamageSeverityEnum.NONE.equals(severity)) {
                severity = given == null ? EqDamageSeverityEnum.MINOR : given;
            }
        }
        inUe.setUeDamageSeverity(severity);
    }

    /**
     * Records the ids of the equipment attached to the unit (bundled with it).
     *
     * @param inIsEdiDataSource not used here
     */
    protected void postAttachedEquipment(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiAttachedEquipment[] inAttached,
                                         boolean inIsEdiDataSource) {
        if (inAttached == null) {
            return;
        }
        for (EdiAttachedEquipment attached : inAttached) {
            if (isNotEmpty(attached.getAttachedEquipmentNbr()) && !inUnit.getUnitBundleIds().contains(attached.getAttachedEquipmentNbr())) {
                inUnit.getUnitBundleIds().add(attached.getAttachedEquipmentNbr());
            }
        }
    }

    /**
     * Replaces the hazards of the unit's goods with the message's (where it gives any that are not empty).
     */
    protected void postHazards(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiHazard[] inHazards) {
        if (inHazards == null || inHazards.length == 0 || isEmptyHazard(inHazards)) {
            return;
        }
        GoodsBase goods = inUnit.ensureGoods();
        Hazards hazards = goods.getGdsHazards();
        if (hazards == null) {
            hazards = new Hazards();
            _hibernateApi.save(hazards);
            goods.setGdsHazards(hazards);
        }
        hazards.getHzrdItems().clear();
        for (EdiHazard ediHazard : inHazards) {
            HazardItem item = new HazardItem();
            if (isNotEmpty(ediHazard.getImdgClass())) {
                item.setHzrdiImdgClass(ImdgClassEnum.getEnum(ediHazard.getImdgClass().trim()));
                if (item.getHzrdiImdgClass() == null) {
                    inEdiPostingContext.addViolation(BizViolation.create(UNKNOWN_IMDG_CLASS, null, ediHazard.getImdgClass()));
                }
            }
            item.setHzrdiUNnum(ediHazard.getUnNbr());
            item.setHzrdiLtdQty(ediHazard.getLimitedQty());
            item.setHzrdiPackingGroup(isEmpty(ediHazard.getPackingGroup()) ? null : HazardPackingGroupEnum.getEnum(ediHazard.getPackingGroup().trim()));
            item.setHzrdiMarinePollutants(ediHazard.getMarinePollutants());
            item.setHzrdiProperName(ediHazard.getHazardProperName());
            item.setHzrdiTechName(ediHazard.getHazardTechnicalName());
            item.setHzrdiQuantity(toLong(inEdiPostingContext, ediHazard.getHazardQuantity()));
            item.setHzrdiPackageType(ediHazard.getPackingInstruction());
            item.setHzrdiWeight(toDouble(inEdiPostingContext, ediHazard.getHazardWt()));
            item.setHzrdiFlashPoint(toDouble(inEdiPostingContext, ediHazard.getFlashPoint()));
            item.setHzrdiExplosiveClass(ediHazard.getExplosiveClass());
            item.setHzrdiMFAG(ediHazard.getMedicalFirstAidGuideNbr());
            item.setHzrdiEMSNumber(ediHazard.getEmergencyScheduleNbr());
            item.setHzrdiPageNumber(ediHazard.getImdgPageNbr());
            for (String label : Arrays.asList(ediHazard.getHazardLabel1(), ediHazard.getHazardLabel2(), ediHazard.getHazardLabel3())) {
                if (isNotEmpty(label)) {
                    item.getHzrdiPlacards().add(label);
                }
            }
            hazards.getHzrdItems().add(item);
        }
        goods.setGdsIsHazardous(Boolean.TRUE);
    }

    /**
     * Sets the required temperature (C) the message gives on the goods.
     *
     * @param inEdiCommodity not used here
     */
    protected void postReeferRequirements(EdiPostingContext inEdiPostingContext, Unit inUnit, Temperature inTemperature,
                                          EdiCommodity inEdiCommodity) {
        if (inTemperature == null || isEmpty(inTemperature.getPreferredTemperature())) {
            return;
        }
        Double degrees = toDouble(inEdiPostingContext, inTemperature.getPreferredTemperature());
        if (degrees == null) {
            return;
        }
        if ("F".equalsIgnoreCase(inTemperature.getPreferredTemperatureUnit())) {
            degrees = (degrees - FAHRENHEIT_OFFSET) * CELSIUS_PER_FAHRENHEIT;
        }
        GoodsBase goods = inUnit.ensureGoods();
        ReeferRqmnts reefer = goods.getGdsReeferRqmnts() == null ? new ReeferRqmnts() : goods.getGdsReeferRqmnts();
        reefer.setRfreqTempRequiredC(degrees);
        goods.setGdsReeferRqmnts(reefer);
    }

    /**
     * The stand-in unit keeps no inbond status: the status is only checked to be known (Y or N).
     */
    protected void postInbond(EdiPostingContext inEdiPostingContext, Unit inUnit, String inInbondStatus) {
        if (isNotEmpty(inInbondStatus) && !INBOND_STATUSES.contains(inInbondStatus.trim().toUpperCase())) {
            inEdiPostingContext.addViolation(BizViolation.create(UNKNOWN_INBOND_STATUS, null, inInbondStatus));
        }
    }

    protected void postFlexFields(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiFlexFields inFlexFields) {
        if (inFlexFields == null) {
            return;
        }
        String[] values = {inFlexFields.getUnitFlexString01(), inFlexFields.getUnitFlexString02(), inFlexFields.getUnitFlexString03(),
                inFlexFields.getUnitFlexString04(), inFlexFields.getUnitFlexString05(), inFlexFields.getUnitFlexString06(),
                inFlexFields.getUnitFlexString07(), inFlexFields.getUnitFlexString08(), inFlexFields.getUnitFlexString09(),
                inFlexFields.getUnitFlexString10(), inFlexFields.getUnitFlexString11(), inFlexFields.getUnitFlexString12(),
                inFlexFields.getUnitFlexString13(), inFlexFields.getUnitFlexString14(), inFlexFields.getUnitFlexString15()};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                inUnit.getUnitFlexFields().put(String.format("unitFlexString%02d", i + 1), values[i]);
            }
        }
    }

    protected void postFlexFields(EdiPostingContext inEdiPostingContext, UnitFacilityVisit inUfv, EdiFlexFields inFlexFields) {
        if (inFlexFields == null) {
            return;
        }
        String[] values = {inFlexFields.getUfvFlexString01(), inFlexFields.getUfvFlexString02(), inFlexFields.getUfvFlexString03(),
                inFlexFields.getUfvFlexString04(), inFlexFields.getUfvFlexString05(), inFlexFields.getUfvFlexString06(),
                inFlexFields.getUfvFlexString07(), inFlexFields.getUfvFlexString08(), inFlexFields.getUfvFlexString09(),
                inFlexFields.getUfvFlexString10()};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                inUfv.getUfvFlexFields().put(String.format("ufvFlexString%02d", i + 1), values[i]);
            }
        }
        java.util.Calendar[] dates = {inFlexFields.getUfvFlexDate01(), inFlexFields.getUfvFlexDate02(), inFlexFields.getUfvFlexDate03(),
                inFlexFields.getUfvFlexDate04(), inFlexFields.getUfvFlexDate05(), inFlexFields.getUfvFlexDate06(),
                inFlexFields.getUfvFlexDate07(), inFlexFields.getUfvFlexDate08()};
        for (int i = 0; i < dates.length; i++) {
            if (dates[i] != null) {
                inUfv.getUfvFlexFields().put("ufvFlexDate" + (i + 1), dates[i].getTime());
            }
        }
    }

    /**
     * Hands the flex values to the rail module, which keeps them on the train visit's details.
     */
    protected void postTrainVisitFlexFields(CarrierVisit inTrainVisit, EdiTvFlexFields inFlexFields) {
        if (inTrainVisit != null && inTrainVisit.getCvCvd() != null && inFlexFields != null) {
            ((ArgoRailManager) Roastery.getBean("argoRailManager")).updateTrainVisitFlexFields(inTrainVisit.getCvCvd(), inFlexFields);
        }
    }

    /**
     * The stand-in keeps no vessel visit details, so the flex values are not kept.
     */
    protected void postVesselVisitFlexFields(EdiPostingContext inEdiPostingContext, CarrierVisit inVesselVisit,
                                             EdiVesselVisit.VesselVisitFlexFields inFlexFields) {
    }

    /**
     * Ends the posting to the unit: the entity store takes up the changes (the unit itself was saved when made).
     */
    protected void finalizePosting(EdiPostingContext inEdiPostingContext, Unit inUnit) {
        _hibernateApi.flush();
    }

    protected UnitManager getUnitMngr() {
        return (UnitManager) Roastery.getBean("unitManager");
    }

    protected UnitFinder getUnitFinder() {
        return (UnitFinder) Roastery.getBean("unitFinder");
    }

    protected VesselVisitFinder getVvFinder() {
        return new VesselVisitFinder();
    }

    /**
     * @return the facilities of the setting's value, a comma-separated list of facility ids (unknown ids skipped)
     */
    protected List<Facility> getIftFacilitySetting(EdiPostingContext inEdiPostingContext, Config inConfig) {
        List<Facility> facilities = new ArrayList<>();
        String ids = inEdiPostingContext.getConfigValue(inConfig);
        if (ids != null) {
            for (String id : ids.split(",")) {
                Facility facility = isEmpty(id) ? null : Facility.findFacility(id.trim(), ContextHelper.getThreadComplex());
                if (facility != null) {
                    facilities.add(facility);
                }
            }
        }
        return facilities;
    }

    /**
     * @return the live visit, at one of the facilities, of the equipment's active unit that leaves by one of the modes
     */
    protected UnitFacilityVisit findLiveUfvByDepartureModes(Complex inComplex, List<Facility> inFacilities, Equipment inEquipment,
                                                           LocTypeEnum[] inModes) {
        return findLiveUfvByModes(inComplex, inFacilities, inEquipment, inModes, false);
    }

    /**
     * @return the live visit, at one of the facilities, of the equipment's active unit that arrives by one of the modes
     */
    protected UnitFacilityVisit findLiveUfvByArrivalModes(Complex inComplex, List<Facility> inFacilities, Equipment inEquipment,
                                                         LocTypeEnum[] inModes) {
        return findLiveUfvByModes(inComplex, inFacilities, inEquipment, inModes, true);
    }

    protected UnitFacilityVisit getLiveUfv(Unit inUnit, Facility inFacility) {
        return inUnit == null ? null : inUnit.getUfvForFacilityLiveOnly(inFacility);
    }

    /**
     * @return true where the new outbound visit may replace the current one: a real visit always, a generic one only in
     * place of none or of another generic one
     */
    protected boolean canUpdateObCv(CarrierVisit inNewCv, CarrierVisit inCurrentCv) {
        return inNewCv != null && (!inNewCv.isGenericCv() || inCurrentCv == null || inCurrentCv.isGenericCv());
    }

    /**
     * @return true where the inbound visit and arrival position of the unit may still change: a visit is given and the
     * unit has not come into the yard yet
     */
    protected boolean canUpdateIbCvAndPosition(UnitFacilityVisit inUfv, CarrierVisit inIbCv) {
        return inIbCv != null && inUfv.isTransitStatePriorTo(com.talbero.inventory.business.atoms.UfvTransitStateEnum.S40_YARD);
    }

    protected RoutingPoint resolveFacilityRoutingPoint(Facility inFacility) {
        return inFacility == null ? null : inFacility.getFcyRoutingPoint();
    }

    protected void throwViolationIfNull(Object inValue, PropertyKey inKey) throws BizViolation {
        if (inValue == null) {
            throw BizViolation.create(inKey, null);
        }
    }

    /**
     * @return the message collector of the running transaction (a new one where none is bound)
     */
    protected MessageCollector getMessageCollector() {
        MessageCollector collector = ContextHelper.getThreadMessageCollector();
        return collector == null ? new MessageCollector() : collector;
    }

    /**
     * @return true where no hazard has an IMDG class or a UN number
     */
    protected boolean isEmptyHazard(EdiHazard[] inHazards) {
        for (EdiHazard hazard : inHazards) {
            if (isNotEmpty(hazard.getImdgClass()) || isNotEmpty(hazard.getUnNbr())) {
                return false;
            }
        }
        return true;
    }

    private UnitFacilityVisit findLiveUfvByModes(Complex inComplex, List<Facility> inFacilities, Equipment inEquipment,
                                                 LocTypeEnum[] inModes, boolean inArrival) {
        Unit unit = getUnitFinder().findActiveUnit(inComplex, inEquipment);
        if (unit == null || inFacilities == null) {
            return null;
        }
        List<LocTypeEnum> modes = Arrays.asList(inModes);
        for (Facility facility : inFacilities) {
            UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(facility);
            CarrierVisit cv = ufv == null ? null : inArrival ? ufv.getUfvActualIbCv()
                    : ufv.getUfvActualObCv() != null ? ufv.getUfvActualObCv() : ufv.getUfvIntendedObCv();
            if (cv != null && modes.contains(cv.getCvCarrierMode())
                    && !UnitVisitStateEnum.DEPARTED.equals(ufv.getUfvVisitState())) {
                return ufv;
            }
        }
        return null;
    }

    private SpecialStow findSpecialStow(EdiPostingContext inEdiPostingContext, String inStowId) {
        if (isEmpty(inStowId)) {
            return null;
        }
        SpecialStow stow = SpecialStow.findSpecialStow(inStowId.trim());
        if (stow == null) {
            inEdiPostingContext.addViolation(BizViolation.create(UNKNOWN_SPECIAL_STOW, null, inStowId));
        }
        return stow;
    }

    /**
     * @return the weight in kg (a weight in LB converted); null, with a violation where it is no number
     */
    private Double toKg(EdiPostingContext inEdiPostingContext, String inWeight, String inUnit) {
        Double weight = toDouble(inEdiPostingContext, inWeight);
        return weight == null ? null : "LB".equalsIgnoreCase(inUnit) ? weight * KG_PER_LB : weight;
    }

    private Double toDouble(EdiPostingContext inEdiPostingContext, String inNumber) {
        if (isEmpty(inNumber)) {
            return null;
        }
        try {
            return Double.valueOf(inNumber.trim());
        } catch (NumberFormatException e) {
            inEdiPostingContext.addViolation(BizViolation.create(INVALID_NUMBER, null, inNumber));
            return null;
        }
    }

    private Long toLong(EdiPostingContext inEdiPostingContext, String inNumber) {
        Double number = toDouble(inEdiPostingContext, inNumber);
        return number == null ? null : number.longValue();
    }

    private static String orElse(String inGiven, String inCurrent) {
        return inGiven == null ? inCurrent : inGiven;
    }

    private static final double KG_PER_LB = 0.45359237;
    private static final double FAHRENHEIT_OFFSET = 32.0;
    private static final double CELSIUS_PER_FAHRENHEIT = 5.0 / 9.0;
    private static final List<String> INBOND_STATUSES = Arrays.asList("Y", "N", "INBOND", "CANCEL");
    private static final MetafieldId EQBOI_ORDER = MetafieldIdFactory.valueOf("eqboiOrder");
    private static final MetafieldId UNIT_LINE_OPERATOR = MetafieldIdFactory.valueOf("unitLineOperator");
    private static final MetafieldId UNIT_REMARK = MetafieldIdFactory.valueOf("unitRemark");
    private static final MetafieldId UNIT_OOG_FRONT_CM = MetafieldIdFactory.valueOf("unitOogFrontCm");
    private static final MetafieldId UNIT_OOG_BACK_CM = MetafieldIdFactory.valueOf("unitOogBackCm");
    private static final MetafieldId UNIT_OOG_LEFT_CM = MetafieldIdFactory.valueOf("unitOogLeftCm");
    private static final MetafieldId UNIT_OOG_RIGHT_CM = MetafieldIdFactory.valueOf("unitOogRightCm");
    private static final MetafieldId UNIT_OOG_TOP_CM = MetafieldIdFactory.valueOf("unitOogTopCm");
    private static final MetafieldId GDS_CONSIGNEE = MetafieldIdFactory.valueOf("gdsConsigneeAsString");
    private static final MetafieldId GDS_SHIPPER = MetafieldIdFactory.valueOf("gdsShipperAsString");
    private static final MetafieldId GDS_ORIGIN = MetafieldIdFactory.valueOf("gdsOrigin");
    private static final MetafieldId GDS_DESTINATION = MetafieldIdFactory.valueOf("gdsDestination");
    private static final PropertyKey UNKNOWN_ISO_CODE = PropertyKeyFactory.valueOf("EDI_UNKNOWN_ISO_CODE");
    private static final PropertyKey UNKNOWN_LINE_OPERATOR = PropertyKeyFactory.valueOf("EDI_UNKNOWN_LINE_OPERATOR");
    private static final PropertyKey UNKNOWN_FREIGHT_KIND = PropertyKeyFactory.valueOf("EDI_UNKNOWN_FREIGHT_KIND");
    private static final PropertyKey UNKNOWN_SPECIAL_STOW = PropertyKeyFactory.valueOf("EDI_UNKNOWN_SPECIAL_STOW");
    private static final PropertyKey UNKNOWN_IMDG_CLASS = PropertyKeyFactory.valueOf("EDI_UNKNOWN_IMDG_CLASS");
    private static final PropertyKey UNKNOWN_INBOND_STATUS = PropertyKeyFactory.valueOf("EDI_UNKNOWN_INBOND_STATUS");
    private static final PropertyKey INVALID_NUMBER = PropertyKeyFactory.valueOf("EDI_INVALID_NUMBER");
    private static final PropertyKey ORDER_NOT_FOUND = PropertyKeyFactory.valueOf("EDI_ORDER_NOT_FOUND");
}
