/*
 * Posts a single rail way bill EDI transaction onto the inventory model. It checks the XML
 * document and resolves the facility, way bill number and message function, then either cancels
 * the way bill on an existing unit or finds or creates the unit and posts its routing, carrier
 * visits, order, bill of lading and container details. Violations are gathered on the shared
 * EdiPostingContext and thrown together at fixed throwIfAnyViolations checkpoints, so later steps
 * can rely on earlier lookups. Direction comes from comparing the facility's routing point with
 * the commodity's origin and destination: a way bill ending here pairs an arriving train with a
 * departing vessel, and one starting here pairs an arriving vessel with a departing train. Train
 * visits are to-be-announced visits named from the railroad id, and vessel visits fall back to the
 * generic vessel visit when they cannot be resolved.
 */
package com.talbero.rail.business;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.Damage;
import com.talbero.argo.EdiCommodity;
import com.talbero.argo.EdiContainer;
import com.talbero.argo.EdiFacility;
import com.talbero.argo.EdiHazard;
import com.talbero.argo.EdiOperator;
import com.talbero.argo.EdiVesselVisit;
import com.talbero.argo.EdiWayBill;
import com.talbero.argo.Port;
import com.talbero.argo.RailRoad;
import com.talbero.argo.RailWayBillTransactionDocument;
import com.talbero.argo.RailWayBillTransactionsDocument;
import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.argo.business.api.EdiPoster;
import com.talbero.argo.business.api.IArgoEquipmentOrderManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.ICallBack;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.provider.IConfigValueProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.InventoryFacade;
import com.talbero.inventory.business.api.IBillOfLading;
import com.talbero.inventory.business.api.IBlGoodsBl;
import com.talbero.inventory.business.api.InventoryCargoManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.units.BaseUnitEdiPosterPea;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.entity.Railroad;
import com.talbero.rail.business.entity.TrainVisitDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlObject;
import org.jetbrains.annotations.Nullable;

/**
 * Poster for rail way bill messages. postToDomainModel is the entry point because it sets the
 * thread data source that the posting paths read back. The inherited _hibernateApi field is used
 * for direct queries, loads and deletes.
 */
public class RailWayBillPosterPea extends BaseUnitEdiPosterPea implements EdiPoster {

    @Override
    public Unit postToDomainModel(EdiPostingContext inEdiPostingContext, XmlObject inXmlObject) throws BizViolation {
        // Set before any posting so that the EDI_RLWAYBILL checks in the inbound and outbound
        // paths, and the data source handed to postEquipmentOperator, see this value.
        ContextHelper.setThreadDataSource(DataSourceEnum.EDI_RLWAYBILL);
        return postRailWayBill(inEdiPostingContext, inXmlObject);
    }

    /**
     * Checks the document shape before anything is posted. A null object, or any type other than
     * RailWayBillTransactionsDocument, fails at once. The document must also carry exactly one
     * transaction: an array of length 0 or 2 raises RAIL_EXPECTED_ONE_TRANSACTION with that count.
     * These are BizFailure throws rather than context violations.
     */
    public Unit postRailWayBill(EdiPostingContext inEdiPostingContext, XmlObject inXmlObject) throws BizViolation {

        // Raises this class's log level to INFO, which enables the LOGGER.isInfoEnabled() branches
        // in this poster.
        LogUtils.setLogLevel(this.getClass(), Level.INFO);
        if (inXmlObject == null) {
            throw BizFailure.create(RailPropertyKeys.NULL_XMLOBJECT, null);
        }
        if (!RailWayBillTransactionsDocument.class.isAssignableFrom(inXmlObject.getClass())) {
            throw BizFailure.create(RailPropertyKeys.INVALID_TRANSACTIONS_DOCUMENT, null, EXPECTED_TRANSACTION_DOCUMENT, inXmlObject.getClass().getName());
        }
        RailWayBillTransactionsDocument railWayBillDocument = (RailWayBillTransactionsDocument) inXmlObject;
        RailWayBillTransactionsDocument.RailWayBillTransactions railWayBillTrans = railWayBillDocument.getRailWayBillTransactions();

        RailWayBillTransactionDocument.RailWayBillTransaction[] railWayBillTransArray = railWayBillTrans.getRailWayBillTransactionArray();
        if (railWayBillTransArray.length != 1) {
            throw BizFailure.create(RailPropertyKeys.RAIL_EXPECTED_ONE_TRANSACTION, null, EXPECTED_TRANSACTION_DOCUMENT, railWayBillTransArray.length);
        }
        return postOne(inEdiPostingContext, railWayBillTransArray[0]);

    }

    /**
     * Drives one transaction through validation and posting. A missing thread complex, an
     * unresolved facility or a missing way bill number is only recorded at first, so all of them
     * are reported together by the throwIfAnyViolations that follows. The facility and its time
     * zone are stored on the context only after that check, and postWayBill later uses this time
     * zone to convert the way bill date.
     */
    private Unit postOne(EdiPostingContext inEdiPostingContext,
                         RailWayBillTransactionDocument.RailWayBillTransaction inRlWayBillTrans) throws
            BizViolation {

        Complex complex = ContextHelper.getThreadComplex();
        if (complex == null) {
            BizViolation bvComplex = BizViolation.create(InventoryPropertyKeys.NO_COMPLEX, null, null);
            inEdiPostingContext.addViolation(bvComplex);
        }

        Facility facility = resolveFacility(inEdiPostingContext, inRlWayBillTrans.getFacility());
        String wayBillNbr = validateWayBill(inEdiPostingContext, inRlWayBillTrans);

        //Way Bill date is not validated
        EdiWayBill ediWayBill = inRlWayBillTrans.getEdiWayBill();
        // Kept as a raw object. postWayBill stores it only when it is a Calendar, so a value of
        // any other type is not posted.
        Object wayBillDate = ediWayBill == null ? null : ediWayBill.getWayBillDate();
        inEdiPostingContext.throwIfAnyViolations();
        if (facility != null) {
            inEdiPostingContext.setFacility(facility);
            inEdiPostingContext.setTimeZone(facility.getTimeZone());
        }

        String msgFunction = getMsgFunction(inRlWayBillTrans);

        Unit unit;
        // DELETE in any letter case cancels the way bill. Every other value, including a null
        // message function, creates or updates the unit.
        if (MSG_FUNCTION_DELETE.equalsIgnoreCase(msgFunction)) {
            unit = cancelRailWayBill(inEdiPostingContext, inRlWayBillTrans, facility, wayBillNbr);
        } else {
            unit = postRailWayBillContainer(inEdiPostingContext, complex, facility, inRlWayBillTrans, wayBillNbr, wayBillDate);
        }

        // Warnings gathered by the inherited message collector during posting are copied onto the
        // context before the final check, next to the context's own warnings.
        inEdiPostingContext.getWarnings().addAll(this.getMessageCollector().getMessages(MessageLevel.WARNING));
        inEdiPostingContext.throwIfAnyViolations();
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Successfully Processed the RailwayBill message for unit : " + unit + " : mesage function :" + msgFunction);
        }
        return unit;
    }

    /**
     * Returns the way bill number and never null. The number is mandatory unless the
     * WAYBILL_VALIDATE_WAY_BILL_NUMBER config value equals the exact string "false"; because
     * equals compares against that string, "FALSE" leaves validation on. When the number is
     * mandatory, a missing bill or an empty number adds MISSING_WAYBILL_NUMBER and yields "". When
     * it is optional, whatever the bill carries is used, and null becomes "".
     */
    private String validateWayBill(EdiPostingContext inEdiPostingContext, RailWayBillTransactionDocument.RailWayBillTransaction inRlWayBillTrans) {
        EdiWayBill wayBill = inRlWayBillTrans.getEdiWayBill();
        String wayBillNbr = null;
        boolean validateWayBillNbr = true;
        IConfigValueProvider configValues = inEdiPostingContext.getConfigValues();
        Object isWayBillNbrConfig = configValues == null ? null : configValues.getConfigValue(ArgoConfig.WAYBILL_VALIDATE_WAY_BILL_NUMBER);
        if (isWayBillNbrConfig != null && isWayBillNbrConfig.equals("false")) {
            validateWayBillNbr = false;
        }

        if (validateWayBillNbr) {
            if (wayBill != null && !isEmpty(wayBill.getWayBillNbr())) {
                wayBillNbr = wayBill.getWayBillNbr();
            } else {
                inEdiPostingContext.addViolation(BizViolation.create(RailPropertyKeys.MISSING_WAYBILL_NUMBER, null));
            }
        } else {
            if (wayBill != null) {
                wayBillNbr = wayBill.getWayBillNbr();
            }
        }
        return wayBillNbr == null ? "" : wayBillNbr;
    }

    /**
     * Handles a DELETE message. The unit is located through findExistingUfvForWayBill by container
     * and way bill number. If none is found, ERR_UNIT_NOT_FOUND_FOR_WAYBILL is recorded, null is
     * returned, and postOne then throws. A unit still before the yard whose routing is only
     * placeholders is purged outright. Any other found unit keeps existing but loses its way bill,
     * and its outbound visits are reset to the complex's generic carrier visit.
     */
    @Nullable
    private Unit cancelRailWayBill(EdiPostingContext inEdiPostingContext,
                                   RailWayBillTransactionDocument.RailWayBillTransaction inRailWayBillTrans,
                                   Facility inFacility,
                                   String inWayBillNbr) throws BizViolation {

        // The container element is read without a null check, and its number is used only in the
        // not-found message.
        RailWayBillTransactionDocument.RailWayBillTransaction.EdiRailWayBillContainer rlWayBillCtr = inRailWayBillTrans.getEdiRailWayBillContainer();
        EdiContainer ediContainer = rlWayBillCtr.getEdiContainer();
        String containerId = ediContainer.getContainerNbr();

        Unit unit = null;
        UnitFacilityVisit ufv;
        CarrierVisit genericCv = null;
        boolean isGenericVisit;
        GoodsBase goods = null;
        ufv = findExistingUfvForWayBill(inEdiPostingContext, ediContainer, inFacility, inWayBillNbr);
        if (ufv != null) {
            unit = ufv.getUfvUnit();
            genericCv = CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex());
            isGenericVisit = isGenericRoutingInformation(ufv);
            goods = unit.getUnitGoods();

            // Only units that have not reached S40_YARD may be purged. From the yard onward the
            // unit is always kept and only reset.
            if (ufv.isTransitStatePriorTo(UfvTransitStateEnum.S40_YARD)) {
                if (isGenericVisit) {
                    getMngr().purgeUnit(unit);
                } else {
                    removeWayBill(inEdiPostingContext, unit);
                    // The intended and actual outbound visits both become the generic carrier
                    // visit before updateRouting runs, because updateRouting copies the intended
                    // visit into the routing's declared visit. The destination is set to a single
                    // space, not null.
                    inEdiPostingContext.updateField(ufv, InventoryField.UFV_ACTUAL_OB_CV, genericCv);
                    inEdiPostingContext.updateField(ufv, InventoryField.UFV_INTENDED_OB_CV, genericCv);

                    inEdiPostingContext.updateField(goods, UnitField.GDS_DESTINATION, " ");
                    updateRouting(ufv, inEdiPostingContext);
                }
            } else if (!ufv.isTransitStatePriorTo(UfvTransitStateEnum.S40_YARD)) {
                // Unit already in the yard: remove the way bill and reset the outbound carrier and destination
                removeWayBill(inEdiPostingContext, unit);
                inEdiPostingContext.updateField(ufv, InventoryField.UFV_ACTUAL_OB_CV, genericCv);
                inEdiPostingContext.updateField(ufv, InventoryField.UFV_INTENDED_OB_CV, genericCv);
                inEdiPostingContext.updateField(goods, UnitField.GDS_DESTINATION, " ");
                updateRouting(ufv, inEdiPostingContext);
            }
            finalizePosting(inEdiPostingContext, unit);
        } else {
            inEdiPostingContext.addViolation(BizViolation.create(RailPropertyKeys.ERR_UNIT_NOT_FOUND_FOR_WAYBILL,
                    null,
                    containerId,
                    inWayBillNbr));
        }
        return unit;
    }

    /**
     * Resolves the container operator to a business unit through the inherited line operator
     * lookup, passing the code agency along. A missing operator element or an empty code adds
     * MISSING_LINE_OPERATOR and returns null. postRailWayBillContainer then posts no unit, since
     * it needs both a container and an operator.
     */
    @Nullable
    private ScopedBizUnit validateLineOperator(EdiPostingContext inEdiPostingContext, EdiOperator inOperator) {
        ScopedBizUnit lineOp = null;
        if (inOperator != null && isNotEmpty(inOperator.getOperator())) {
            lineOp = resolveScopedBizUnitForLineOperator(inEdiPostingContext, inOperator.getOperator(), inOperator.getOperatorCodeAgency());
        } else {
            BizViolation bv = BizViolation.create(InventoryPropertyKeys.MISSING_LINE_OPERATOR, null);
            inEdiPostingContext.addViolation(bv);
        }
        return lineOp;
    }

    /**
     * Returns the number trimmed and upper-cased, so " abcu1234567 " becomes "ABCU1234567". An
     * empty number adds CONTAINER_ID_REQUIRED and is returned unchanged, so callers still see it
     * as empty.
     */
    private String validateContainerNbr(EdiPostingContext inEdiPostingContext, String inCtrNbr) {
        if (isEmpty(inCtrNbr)) {
            inEdiPostingContext.addViolation(BizViolation.createFieldViolation(ArgoPropertyKeys.CONTAINER_ID_REQUIRED,
                    null, null));
        } else {
            inCtrNbr = StringUtils.upperCase(inCtrNbr.trim());
        }
        return inCtrNbr;
    }

    /**
     * Only checks the ISO code through the inherited lookup. The caller discards the result and
     * takes the equipment type from the container record instead.
     */
    @Nullable
    private EquipType validateContainerIso(EdiPostingContext inEdiPostingContext, String inEqIso) {
        EquipType eqType = verifyIfIsoCodeExists(inEdiPostingContext, inEqIso);
        return eqType;
    }

    /**
     * Posts a create or update message. Container and operator problems are recorded rather than
     * thrown, so routing points and category can still be resolved and every error reported at
     * once. The facility's routing point is then compared with the origin and destination to
     * choose the inbound or outbound path. The unit that results is finalized, and the method ends
     * with a last violation check.
     */
    @Nullable
    private Unit postRailWayBillContainer(EdiPostingContext inEdiPostingContext,
                                          Complex inComplex, Facility inFacility,
                                          RailWayBillTransactionDocument.RailWayBillTransaction inRlWayBillTrans,
                                          String inWayBillNbr,
                                          Object inWayBillDate) throws BizViolation {

        RailWayBillTransactionDocument.RailWayBillTransaction.EdiRailWayBillContainer ediRlWbCtr = inRlWayBillTrans.getEdiRailWayBillContainer();
        EdiContainer ediContainer = ediRlWbCtr.getEdiContainer();
        EdiCommodity ediCommodity = ediRlWbCtr.getEdiCommodity();
        EdiOperator ctrOperator = ediContainer.getContainerOperator();
        String eqIso = ediContainer.getContainerISOcode();
        String rfrType = ediContainer.getContainerRfrType();
        Container container = null;
        EquipType equipType = null;

        ScopedBizUnit eqUserScopedBizUnit = validateLineOperator(inEdiPostingContext, ctrOperator);
        try {
            String eqId = validateContainerNbr(inEdiPostingContext, ediContainer.getContainerNbr());
            validateContainerIso(inEdiPostingContext, eqIso);
            // The container record is found or created only when both the number and the ISO code
            // are present. Otherwise container stays null and no unit is posted.
            if (isNotEmpty(eqId) && isNotEmpty(eqIso)) {
                container = Container.findOrCreateContainer(eqId, eqIso, DataSourceEnum.EDI_RLWAYBILL);
                equipType = container.getEqEquipType();
                // With no reefer type in the message, a known equipment type and a temperature,
                // the reefer type is copied from the equipment type. In every other case it is set
                // from the EDI code, which may itself be empty.
                if (isEmpty(rfrType) && equipType != null && ediContainer.getTemperature() != null) {
                    container.setFieldValue(ArgoRefField.EQ_RFR_TYPE, equipType.getEqtypRfrType());
                } else {
                    container.setReeferTypeFromEdiCode(rfrType);
                }

                if (eqUserScopedBizUnit != null) {
                    EquipmentState.upgradeEqOperator(container, eqUserScopedBizUnit, DataSourceEnum.EDI_RLWAYBILL);
                }
            }
        } catch (BizViolation bv) {
            inEdiPostingContext.addViolation(bv);
        }

        // POD1 comes from the container's first discharge port. Origin and destination come from
        // the commodity's ports, and resolveOriginRoutingPoint and resolveDestRoutingPoint record
        // a violation when a port is missing.
        RoutingPoint pod = extractRoutingPoint(inEdiPostingContext, ediContainer.getDischargePort1(), UnitField.UNIT_RTG_POD1);
        RoutingPoint fcyRtgPt = resolveFacilityRoutingPoint(inFacility);
        Port originPort = ediCommodity == null ? null : ediCommodity.getOriginPort();
        Port destinationPort = ediCommodity == null ? null : ediCommodity.getDestinationPort();
        RoutingPoint originRtgPt = resolveOriginRoutingPoint(inEdiPostingContext, originPort);
        RoutingPoint destRtgPt = resolveDestRoutingPoint(inEdiPostingContext, destinationPort);

        // Unless the message names the category directly, this call throws any violation recorded
        // so far, including those from the operator, container, origin and destination steps
        // above.
        UnitCategoryEnum category = resolveCategory(inEdiPostingContext, fcyRtgPt, originRtgPt, destRtgPt, inRlWayBillTrans);

        UnitFacilityVisit ufv = null;
        if (container != null && eqUserScopedBizUnit != null) {

            // The vessel visit is looked up at the vessel call facility named in the message, and
            // at the posting facility when none is resolved.
            Facility vesselCallFacility = ArgoEdiUtils.findFacility(inEdiPostingContext, inRlWayBillTrans.getVesselCallFacility());
            if (vesselCallFacility == null) {
                vesselCallFacility = inFacility;
            }

            // Inbound is tested first, so a commodity whose origin and destination are both this
            // facility takes the inbound path. When the facility matches neither,
            // MISS_MATCH_FCY_ROUTINGPT is recorded and the final check throws.
            if (isRailWayBillForInboundContainer(fcyRtgPt, destRtgPt)) {
                ufv = postRailWayBillForInboundContainer(inEdiPostingContext, inComplex, inFacility, vesselCallFacility, eqUserScopedBizUnit, container, equipType, pod, category, inRlWayBillTrans, originRtgPt, destRtgPt, inWayBillNbr, inWayBillDate);
            } else if (isRailWayBillForOutboundContainer(fcyRtgPt, originRtgPt)) {
                ufv = postRailWayBillForOutboundContainer(inEdiPostingContext, inComplex, inFacility, vesselCallFacility, eqUserScopedBizUnit, container, pod, category, inRlWayBillTrans, originRtgPt, destRtgPt, inWayBillNbr, inWayBillDate);
            } else {
                inEdiPostingContext.addViolation(BizViolation.create(RailPropertyKeys.MISS_MATCH_FCY_ROUTINGPT, null, container.getEqIdFull()));
            }
        }

        // A null UFV leaves unit null, and finalizePosting is skipped.
        Unit unit = null;
        if (ufv != null) {
            unit = ufv.getUfvUnit();
            finalizePosting(inEdiPostingContext, unit);
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("postToDomainModel: imported  EDI for RailwayBill Unit : " + unit);
        }
        inEdiPostingContext.throwIfAnyViolations();
        return unit;
    }

    /**
     * Posts a way bill whose rail destination is this facility. The container arrives on the
     * to-be-announced train and leaves on the resolved vessel visit, which is why the train is
     * passed as the inbound carrier and the vessel as the outbound one. Visits are resolved and
     * checked first, and the unit is found or created. Hazards, damages, routing, booking order
     * and bill of lading are then posted. Equipment, goods and flex details follow only if
     * isOkToPostPerGeneralRule allows them.
     */
    @Nullable
    private UnitFacilityVisit postRailWayBillForInboundContainer(EdiPostingContext inEdiPostingContext,
                                                                 Complex inComplex, Facility inFacility,
                                                                 Facility inVesselCallFacility,
                                                                 ScopedBizUnit inEqUserScopedBizUnit,
                                                                 Container inContainer, EquipType inEquipType, RoutingPoint inPod,
                                                                 UnitCategoryEnum inCategory,
                                                                 RailWayBillTransactionDocument.RailWayBillTransaction inRlWayBillTrans,
                                                                 RoutingPoint inOrigin, RoutingPoint inDestination, String inWayBillNbr,
                                                                 Object inWayBillDate) throws BizViolation {

        // True when the thread data source is still EDI_RLWAYBILL, as set by postToDomainModel.
        // The flag is passed to the gross weight and attached equipment posting.
        boolean isEdiDataSource = DataSourceEnum.EDI_RLWAYBILL.equals(ContextHelper.getThreadDataSource());

        RailWayBillTransactionDocument.RailWayBillTransaction.EdiRailWayBillContainer ediRlWbCtr = inRlWayBillTrans.getEdiRailWayBillContainer();
        EdiContainer ediContainer = ediRlWbCtr.getEdiContainer();

        //Resolve Vessel visit from WayBill for INBound
        CarrierVisit resolvedVv = resolveVesselVisitForInboundContainer(inEdiPostingContext, inComplex, inVesselCallFacility,
                inEqUserScopedBizUnit, inRlWayBillTrans);
        CarrierVisit resolvedTv = resolveTrainVisitForInboundContainer(inEdiPostingContext, inFacility, ediContainer, inRlWayBillTrans.getEdiRailRoad(), inWayBillNbr);
        // Stops here if resolving the train visit recorded a violation, such as a missing or
        // unknown railroad id, before any unit is found or created.
        inEdiPostingContext.throwIfAnyViolations();

        Container container = null;
        if (ediContainer != null) {
            container = Container.findContainer(ediContainer.getContainerNbr());
            // When the operator from the message is the unknown line operator, the container's
            // current equipment operator is used instead, both for finding the unit and for the
            // operator posting further down.
            if (container != null && LineOperator.isUnknownLineOperator(inEqUserScopedBizUnit)) {
                inEqUserScopedBizUnit = container.getEquipmentOperator();
            }
        }
        UnitFacilityVisit ufv = findOrCreateInboundWayBillUnit(inEdiPostingContext, inFacility, inContainer, inCategory, inEqUserScopedBizUnit, resolvedTv, resolvedVv, inPod);
        // A null UFV records UNIT_UFV_NOT_FOUND and the next check throws, so ufv is non-null from
        // the getUfvUnit call onward.
        if (ufv == null) {
            BizViolation violation = BizViolation.create(InventoryPropertyKeys.UNIT_UFV_NOT_FOUND, null, inContainer.getEqIdFull(), inFacility);
            inEdiPostingContext.addViolation(violation);
        }
        inEdiPostingContext.throwIfAnyViolations();
        Unit unit = ufv.getUfvUnit();

        String msgFunction = getMsgFunction(inRlWayBillTrans);
        updateHazardsAndDamages(inEdiPostingContext, msgFunction, ufv, ediRlWbCtr, ediContainer);

        // These values describe the unit as it was found or created. They are stored on the
        // context before any field is posted through it.
        inEdiPostingContext.setPostingToNewlyCreatedUnit(unit.isNewlyCreatedUnit());
        inEdiPostingContext.setPostingToNewlyCreatedUfv(ufv.isNewlyCreated());
        inEdiPostingContext.setUnitCategory(inCategory);
        inEdiPostingContext.setUnitVisitState(unit.getUnitVisitState());
        inEdiPostingContext.setUfvTransitState(ufv.getUfvTransitState());
        inEdiPostingContext.setUnitFreightKind(unit.getUnitFreightKind());
        inEdiPostingContext.setUnitGrossWeightSource(unit.getUnitGrossWeightSource());

        postRailWayBillRouting(inEdiPostingContext, ufv, ediContainer,
                inCategory, resolvedTv, resolvedVv, inRlWayBillTrans.getBookingNbr(), inEqUserScopedBizUnit);

        // Only the inbound path posts the booking as an order. Both paths post the bill of lading
        // against the resolved vessel visit.
        postOrder(inEdiPostingContext, unit, inEqUserScopedBizUnit, resolvedTv, inEquipType, inRlWayBillTrans.getBookingNbr());
        postBillOfLading(inEdiPostingContext, unit, inEqUserScopedBizUnit, inRlWayBillTrans.getBlNbr(), resolvedVv);

        // When the general posting rule rejects the unit, the routing, order and bill of lading
        // stay posted. The weights, equipment, goods, seals, reefer and flex details below are
        // skipped, and the UFV is still returned.
        if (!(inEdiPostingContext.isOkToPostPerGeneralRule(unit))) {
            return ufv;
        }
        if (inContainer.isTareWeightUpdateAllowed()) {
            postTareWeight(inEdiPostingContext, inContainer, ediContainer);
        }

        postSafeWeight(inEdiPostingContext, inContainer, ediContainer);
        postEqMaterial(inEdiPostingContext, inContainer, ediContainer);
        // Owner, operator and previous operator are posted only when the primary equipment has an
        // equipment state.
        EquipmentState eqs = unit.getUnitPrimaryUe().getUeEquipmentState();

        if (eqs != null) {
            postEqsOwner(inEdiPostingContext, eqs, ediContainer.getContainerOwner());
            if (inEqUserScopedBizUnit != null) {
                postEquipmentOperator(ContextHelper.getThreadDataSource(), inContainer, inEqUserScopedBizUnit);
            }
            postEqsPrevOperator(inEdiPostingContext, eqs, ediContainer.getContainerPreviousOperator());
        }
        postInbond(inEdiPostingContext, unit, ediContainer.getContainerInbondStatus());
        postWayBill(inEdiPostingContext, unit, inWayBillNbr, inWayBillDate);

        postOnlyLineOperator(inEdiPostingContext, unit, inEqUserScopedBizUnit);
        postFreightKind(inEdiPostingContext, unit, ediContainer);
        postGrossWeight(inEdiPostingContext, unit, ediContainer, isEdiDataSource);
        postSpecialStow(inEdiPostingContext, unit, ediContainer);
        // Special stow is posted twice: once from the container element and once from its list of
        // special stow instructions.
        postSpecialStow(inEdiPostingContext, unit, ediContainer.getSpecialStowInstructionsList());
        postSeals(inEdiPostingContext, unit, ediContainer);
        // This goods helper keeps an existing goods destination and always overwrites the origin.
        postGoodsBaseForOutboundContainer(inEdiPostingContext, unit, ediRlWbCtr.getEdiCommodity(), inOrigin, inDestination);
        postOog(inEdiPostingContext, unit, ediContainer.getDimension());

        postRemark(inEdiPostingContext, unit, ediContainer);
        postAttachedEquipment(inEdiPostingContext, unit, ediRlWbCtr.getEdiAttachedEquipmentArray(), isEdiDataSource);
        postReeferRequirements(inEdiPostingContext, unit, ediContainer.getTemperature(), ediRlWbCtr.getEdiCommodity());
        postRequiresPower(inEdiPostingContext, unit, ediContainer);
        postFlexFields(inEdiPostingContext, unit, inRlWayBillTrans.getEdiFlexFields());
        // The same flex fields from the transaction are applied to both the unit and its facility
        // visit.
        postFlexFields(inEdiPostingContext, ufv, inRlWayBillTrans.getEdiFlexFields());

        EdiVesselVisit ediVesselVisit = inRlWayBillTrans.getEdiVesselVisit();
        // Vessel visit flex fields are posted only when the message carries a vessel visit. DELETE
        // never reaches this method, because postOne sends it to cancelRailWayBill.
        if (!MSG_FUNCTION_DELETE.equalsIgnoreCase(getMsgFunction(inRlWayBillTrans)) && ediVesselVisit != null) {
            postVesselVisitFlexFields(inEdiPostingContext, resolvedVv, ediVesselVisit.getVesselVisitFlexFields());
        }

        return ufv;
    }

    /**
     * Counterpart of the inbound path for a way bill whose rail origin is this facility. The
     * container arrives on the resolved vessel visit and leaves on the to-be-announced train, so
     * the vessel is passed as the inbound carrier and the train as the outbound one. Unlike the
     * inbound path, it posts no booking order and does not store the unit visit state on the
     * context.
     */
    @Nullable
    private UnitFacilityVisit postRailWayBillForOutboundContainer(EdiPostingContext inEdiPostingContext,
                                                                  Complex inComplex, Facility inFacility,
                                                                  Facility inVesselCallFacility,
                                                                  ScopedBizUnit inEqUserScopedBizUnit, Container inContainer,
                                                                  RoutingPoint inPod, UnitCategoryEnum inCategory,
                                                                  RailWayBillTransactionDocument.RailWayBillTransaction inRlWayBillTrans,
                                                                  RoutingPoint inOrigin, RoutingPoint inDestination, String inWayBillNbr,
                                                                  Object inWayBillDate) throws BizViolation {

        boolean isEdiDataSource = DataSourceEnum.EDI_RLWAYBILL.equals(ContextHelper.getThreadDataSource());

        RailWayBillTransactionDocument.RailWayBillTransaction.EdiRailWayBillContainer ediRlWbCtr = inRlWayBillTrans.getEdiRailWayBillContainer();
        EdiContainer ediContainer = ediRlWbCtr.getEdiContainer();

        //Resolve Vessel visit from WayBill for OUTBound
        CarrierVisit resolvedVv = resolveVesselVisitForOutboundContainer(inEdiPostingContext, inComplex, inVesselCallFacility,
                inEqUserScopedBizUnit, inRlWayBillTrans);
        CarrierVisit resolvedTv = resolveTrainVisitForOutboundContainer(inEdiPostingContext, inFacility, inWayBillNbr, ediContainer, inRlWayBillTrans.getEdiRailRoad());
        inEdiPostingContext.throwIfAnyViolations();

        Container container = null;
        if (ediContainer != null) {
            container = Container.findContainer(ediContainer.getContainerNbr());
            if (container != null && LineOperator.isUnknownLineOperator(inEqUserScopedBizUnit)) {
                inEqUserScopedBizUnit = container.getEquipmentOperator();
            }
        }
        // The argument order, vessel visit then train, fills the inbound-carrier and
        // outbound-carrier parameters of findOrCreateOutboundWayBillUnit.
        UnitFacilityVisit ufv = findOrCreateOutboundWayBillUnit(inEdiPostingContext, inFacility, inContainer, inCategory, inEqUserScopedBizUnit, resolvedVv, resolvedTv, inPod);
        if (ufv == null) {
            BizViolation violation = BizViolation.create(InventoryPropertyKeys.UNIT_UFV_NOT_FOUND, null, inContainer.getEqIdFull(), inFacility);
            inEdiPostingContext.addViolation(violation);
        }
        inEdiPostingContext.throwIfAnyViolations();
        Unit unit = ufv.getUfvUnit();


        String msgFunction = getMsgFunction(inRlWayBillTrans);
        updateHazardsAndDamages(inEdiPostingContext, msgFunction, ufv, ediRlWbCtr, ediContainer);

        inEdiPostingContext.setPostingToNewlyCreatedUnit(unit.isNewlyCreatedUnit());
        inEdiPostingContext.setPostingToNewlyCreatedUfv(ufv.isNewlyCreated());
        inEdiPostingContext.setUnitCategory(inCategory);
        inEdiPostingContext.setUfvTransitState(ufv.getUfvTransitState());
        inEdiPostingContext.setUnitFreightKind(unit.getUnitFreightKind());
        inEdiPostingContext.setUnitGrossWeightSource(unit.getUnitGrossWeightSource());

        postRailWayBillRouting(inEdiPostingContext, ufv, ediContainer, inCategory, resolvedVv,
                resolvedTv, inRlWayBillTrans.getBookingNbr(), inEqUserScopedBizUnit);

        postBillOfLading(inEdiPostingContext, unit, inEqUserScopedBizUnit, inRlWayBillTrans.getBlNbr(), resolvedVv);

        if (!(inEdiPostingContext.isOkToPostPerGeneralRule(unit))) {
            return ufv;
        }
        if (inContainer.isTareWeightUpdateAllowed()) {
            postTareWeight(inEdiPostingContext, inContainer, ediContainer);
        }
        postSafeWeight(inEdiPostingContext, inContainer, ediContainer);
        postEqMaterial(inEdiPostingContext, inContainer, ediContainer);
        EquipmentState eqs = unit.getUnitPrimaryUe().getUeEquipmentState();

        if (eqs != null) {
            postEqsOwner(inEdiPostingContext, eqs, ediContainer.getContainerOwner());
            if (inEqUserScopedBizUnit != null) {
                postEquipmentOperator(ContextHelper.getThreadDataSource(), inContainer, inEqUserScopedBizUnit);
            }
            postEqsPrevOperator(inEdiPostingContext, eqs, ediContainer.getContainerPreviousOperator());
        }
        postInbond(inEdiPostingContext, unit, ediContainer.getContainerInbondStatus());
        postWayBill(inEdiPostingContext, unit, inWayBillNbr, inWayBillDate);

        postOnlyLineOperator(inEdiPostingContext, unit, inEqUserScopedBizUnit);
        postFreightKind(inEdiPostingContext, unit, ediContainer);
        postGrossWeight(inEdiPostingContext, unit, ediContainer, isEdiDataSource);
        postSpecialStow(inEdiPostingContext, unit, ediContainer);
        postSpecialStow(inEdiPostingContext, unit, ediContainer.getSpecialStowInstructionsList());
        postSeals(inEdiPostingContext, unit, ediContainer);
        // This goods helper keeps an existing goods origin and always overwrites the destination.
        postGoodsBaseForInboundContainer(inEdiPostingContext, unit, ediRlWbCtr.getEdiCommodity(), inOrigin, inDestination);
        postOog(inEdiPostingContext, unit, ediContainer.getDimension());

        postRemark(inEdiPostingContext, unit, ediContainer);
        postAttachedEquipment(inEdiPostingContext, unit, ediRlWbCtr.getEdiAttachedEquipmentArray(), isEdiDataSource);
        postReeferRequirements(inEdiPostingContext, unit, ediContainer.getTemperature(), ediRlWbCtr.getEdiCommodity());
        postRequiresPower(inEdiPostingContext, unit, ediContainer);
        postFlexFields(inEdiPostingContext, unit, inRlWayBillTrans.getEdiFlexFields());
        postFlexFields(inEdiPostingContext, ufv, inRlWayBillTrans.getEdiFlexFields());

        EdiVesselVisit ediVesselVisit = inRlWayBillTrans.getEdiVesselVisit();
        if (!MSG_FUNCTION_DELETE.equalsIgnoreCase(getMsgFunction(inRlWayBillTrans)) && ediVesselVisit != null) {
            postVesselVisitFlexFields(inEdiPostingContext, resolvedVv, ediVesselVisit.getVesselVisitFlexFields());
        }

        return ufv;
    }

    /**
     * For a REPLACE message, the hazards and damages in the message replace those on the unit. An
     * empty hazard list, or one that isEmptyHazard treats as empty, deletes the existing hazards
     * record and clears the hazardous flag. A damage list that is empty, or whose first entry has
     * no damage area, deletes the existing damages and sets severity to NONE. Any other message
     * function hands both lists to postHazards and postDamage as they are.
     */
    private void updateHazardsAndDamages(EdiPostingContext inEdiPostingContext, String inMsgFunction, UnitFacilityVisit inUfv,
                                         RailWayBillTransactionDocument.RailWayBillTransaction.EdiRailWayBillContainer inEdiRlWbCtr,
                                         EdiContainer inEdiContainer) throws BizViolation {
        if (inUfv == null) {
            return;
        }
        Unit unit = inUfv.getUfvUnit();
        if (MSG_FUNCTION_REPLACE.equalsIgnoreCase(inMsgFunction)) {
            /** If ediHazards do not exist then delete hazards from Unit */
            EdiHazard[] newHazards = inEdiRlWbCtr.getEdiHazardArray();
            if (newHazards.length == 0 || isEmptyHazard(newHazards)) {
                if (unit.getUnitGoods() != null) {
                    Hazards existingHazards = unit.getUnitGoods().getGdsHazards();
                    if (existingHazards != null) {
                        // The goods' reference is cleared before the hazards row is deleted, so
                        // the goods no longer point at the deleted record.
                        unit.getUnitGoods().setFieldValue(InventoryField.GDS_HAZARDS, null);
                        _hibernateApi.delete(existingHazards);
                        unit.getUnitGoods().setFieldValue(InventoryField.GDS_IS_HAZARDOUS, false);
                    }
                }
            } else {
                postHazards(inEdiPostingContext, unit, inEdiRlWbCtr.getEdiHazardArray());
            }
            /** If ediDamages do not exist then delete damages from Unit */
            Damage[] newDamages = inEdiContainer.getDamageArray();
            if (newDamages.length == 0 || isEmpty(newDamages[0].getDamageArea())) {
                UnitEquipDamages existingDamages = unit.getDamages(unit.getPrimaryEq());
                if (existingDamages != null) {
                    unit.getUnitPrimaryUe().setFieldValue(InventoryField.UE_DAMAGES, null);
                    unit.getUnitPrimaryUe().setFieldValue(InventoryField.UE_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
                    _hibernateApi.delete(existingDamages);
                }
            } else {
                postDamage(inEdiPostingContext, unit.getUnitPrimaryUe(), inEdiContainer.getDamageArray());
            }
        } else {
            postHazards(inEdiPostingContext, unit, inEdiRlWbCtr.getEdiHazardArray());
            postDamage(inEdiPostingContext, unit.getUnitPrimaryUe(), inEdiContainer.getDamageArray());
        }
    }


    /**
     * The train visit defaults to the TBA visit for the message's railroad. If a unit already
     * carries this container and way bill, its actual inbound visit (else getInboundCarrierVisit)
     * replaces the default when that visit has train visit details, so a real train assigned
     * earlier is kept.
     */
    @Nullable
    private CarrierVisit resolveTrainVisitForInboundContainer(EdiPostingContext inEdiPostingContext, Facility inFacility,
                                                              EdiContainer inEdiContainer, RailRoad inRailRoad,
                                                              String inWayBillNbr) throws BizViolation {

        CarrierVisit resolvedTv = findOrCreateToBeAnnouncedTrain(inEdiPostingContext, inRailRoad, inFacility);
        UnitFacilityVisit ufv = findExistingUfvForWayBill(inEdiPostingContext, inEdiContainer, inFacility, inWayBillNbr);

        if (ufv != null) {
            CarrierVisit existingUfvTv = ufv.getUfvActualIbCv() == null ? ufv.getInboundCarrierVisit() : ufv.getUfvActualIbCv();
            resolvedTv = resolveTrainVisit(existingUfvTv, resolvedTv);
        }

        return resolvedTv;
    }

    /**
     * Same rule as the inbound case, using the existing unit's actual outbound visit, else its
     * intended outbound visit.
     */
    @Nullable
    private CarrierVisit resolveTrainVisitForOutboundContainer(EdiPostingContext inEdiPostingContext, Facility inFacility,
                                                               String inWayBillNbr, EdiContainer inEdiContainer,
                                                               RailRoad inRailRoad) throws BizViolation {

        CarrierVisit resolvedTv = findOrCreateToBeAnnouncedTrain(inEdiPostingContext, inRailRoad, inFacility);
        UnitFacilityVisit existingUfv = findExistingUfvForWayBill(inEdiPostingContext, inEdiContainer, inFacility, inWayBillNbr);

        if (existingUfv != null) {
            CarrierVisit existingUfvTv = existingUfv.getUfvActualObCv() == null ? existingUfv.getUfvIntendedObCv() : existingUfv
                    .getUfvActualObCv();
            resolvedTv = resolveTrainVisit(existingUfvTv, resolvedTv);
        }

        return resolvedTv;
    }

    /**
     * The number is always written, even when empty. The date is written only when it is a
     * Calendar, converted from the context time zone (the facility's, set in postOne) to UTC.
     */
    private void postWayBill(EdiPostingContext inEdiPostingContext, Unit inUnit, String inWayBillNbr, Object inWayBillDate) {
        inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_WAY_BILL_NBR, inWayBillNbr);
        if (inWayBillDate instanceof Calendar) {
            Date convertedWayBlDt = ArgoEdiUtils.convertLocalToUtcDate(inWayBillDate, inEdiPostingContext.getTimeZone());
            inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_WAY_BILL_DATE, convertedWayBlDt);
        }
    }

    /**
     * Links the unit to a bill of lading found by number, line operator and vessel visit. With no
     * number, nothing is done. An unknown bill adds ERR_BL_NOT_FOUND as a warning, and a
     * BizViolation from the lookup is downgraded to a warning, so bill of lading problems do not
     * stop the posting.
     */
    private void postBillOfLading(EdiPostingContext inEdiPostingContext, Unit inUnit, ScopedBizUnit inLine, String inBlNbr, CarrierVisit inVesselVisit) {

        if(inBlNbr == null) return;

        InventoryCargoManager cargoManager = ((InventoryFacade)Roastery.getBean("inventoryFacade")).getInventoryCargoManager();
        try {
            IBillOfLading billOfLading = cargoManager.findBillOfLading(inBlNbr, inLine, inVesselVisit);
            if (billOfLading != null) {

                IBlGoodsBl goodsBl = cargoManager.findOrCreateBlGoodsBl(inUnit, billOfLading);
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Found the IBlGoodsBl for blNbr = " + goodsBl);
                }
            } else {
                inEdiPostingContext.addWarning(BizWarning.create(RailPropertyKeys.ERR_BL_NOT_FOUND, null, inBlNbr, inLine.getBzuId()));
            }
        } catch (BizViolation inBv) {
            inBv.setSeverity(MessageLevel.WARNING);
            inEdiPostingContext.addWarning(inBv);
        }

    }

    /**
     * Searches for the unit in a fixed order and stops at the first hit: the live visit at this
     * facility of the complex's active unit for this container and category; a visit by inbound
     * carrier; the live visit of a unit advised by land modes; a unit at a configured IFT facility
     * leaving by vessel, advised into this facility; and last, a new preadvised unit. Changing the
     * order changes which existing unit a way bill attaches to.
     */
    private UnitFacilityVisit findOrCreateInboundWayBillUnit(EdiPostingContext inEdiPostingContext,
                                                             Facility inFacility,
                                                             Container inContainer, UnitCategoryEnum inCategory,
                                                             ScopedBizUnit inOperator, CarrierVisit inIbCv,
                                                             CarrierVisit inObCv, RoutingPoint inPod) throws
            BizViolation {

        Complex complex = inFacility.getFcyComplex();
        Unit unit = getUnitFinder().findActiveUnit(complex, inContainer, inCategory);

        // Check for  Live UFV
        UnitFacilityVisit ufv = getLiveUfv(unit, inFacility);


        if (ufv == null) {
            ufv = getUnitFinder().findUfvByIbCarrier(inFacility, inContainer, inIbCv, false, inCategory);
        }
        if (ufv == null) {
            unit = getUnitFinder().findAdvisedUnitByLandModes(complex, inContainer);
            ufv = getLiveUfv(unit, inFacility);

        }

        // Check for IFT units
        if (ufv == null) {
            ufv = findAndAdviseIftUnitForInboundWayBill(inEdiPostingContext, complex, inContainer, inFacility, inIbCv, inObCv);
        }

        if (ufv == null) {
            ufv = createNewAdvisedUnit(inFacility, inContainer, inCategory, inOperator, inIbCv, inObCv, inPod);
        }
        return ufv;
    }

    /**
     * Same search shape as the inbound case with outbound criteria: the active unit's live visit;
     * a live visit by outbound carrier; a live visit at this facility departing by train or truck;
     * a unit at a configured IFT facility arriving by vessel; and last, a new preadvised unit.
     */
    private UnitFacilityVisit findOrCreateOutboundWayBillUnit(EdiPostingContext inEdiPostingContext,
                                                              Facility inFacility,
                                                              Container inContainer, UnitCategoryEnum inCategory,
                                                              ScopedBizUnit inOperator, CarrierVisit inIbCv,
                                                              CarrierVisit inObCv, RoutingPoint inPod) throws
            BizViolation {

        Complex complex = inFacility.getFcyComplex();
        Unit unit = getUnitFinder().findActiveUnit(complex, inContainer, inCategory);

        // Check for  Live UFV
        UnitFacilityVisit ufv = getLiveUfv(unit, inFacility);

        if (ufv == null) {
            ufv = getUnitFinder().findLiveUfvByObCarrier(inFacility, inContainer, inObCv);

        }
        if (ufv == null) {
            List<Facility> fcyList = new ArrayList<>();
            fcyList.add(inFacility);
            ufv = findLiveUfvByDepartureModes(complex, fcyList, inContainer, new LocTypeEnum[]{LocTypeEnum.TRAIN, LocTypeEnum.TRUCK});
        }

        // Check for IFT units
        if (ufv == null) {
            ufv = findAndAdviseIftUnitForOutboundWayBill(inEdiPostingContext, complex, inContainer, inFacility, inIbCv, inObCv);
        }

        if (ufv == null) {
            ufv = createNewAdvisedUnit(inFacility, inContainer, inCategory, inOperator, inIbCv, inObCv, inPod);
        }
        return ufv;
    }

    /**
     * Searches the facilities listed in the WAYBILL_USE_UNIT_IN_FACILITIES setting for a live
     * visit departing by vessel. When one is found, that unit is advised into the way bill
     * facility, positioned on the inbound carrier and with the outbound carrier as its next visit.
     * Returns null when nothing is found.
     */
    @Nullable
    private UnitFacilityVisit findAndAdviseIftUnitForInboundWayBill(EdiPostingContext inEdiPostingContext, Complex inCpx, Equipment inCtr, Facility inUfvFcy, CarrierVisit inIbCv, CarrierVisit inObCv) throws BizViolation {
        UnitFacilityVisit ufv = null;
        List<Facility> iftFcyList = getIftFacilitySetting(inEdiPostingContext, ArgoConfig.WAYBILL_USE_UNIT_IN_FACILITIES);
        UnitFacilityVisit adjacentFcyUfv = findLiveUfvByDepartureModes(inCpx, iftFcyList, inCtr, new LocTypeEnum[]{LocTypeEnum.VESSEL});
        if (adjacentFcyUfv != null) {
            Unit unit = adjacentFcyUfv.getUfvUnit();
            ufv = unit.adviseToFacility(inUfvFcy, LocPosition.createLocPosition(inIbCv, null, null), inObCv);
        }
        return ufv;
    }

    /**
     * Like the inbound IFT search, but the visit in the configured facilities must be arriving by
     * vessel.
     */
    @Nullable
    private UnitFacilityVisit findAndAdviseIftUnitForOutboundWayBill(EdiPostingContext inEdiPostingContext, Complex inCpx, Equipment inCtr, Facility inUfvFcy, CarrierVisit inIbCv, CarrierVisit inObCv) throws BizViolation {
        UnitFacilityVisit ufv = null;
        List<Facility> iftFcyList = getIftFacilitySetting(inEdiPostingContext, ArgoConfig.WAYBILL_USE_UNIT_IN_FACILITIES);
        UnitFacilityVisit adjacentFcyUfv = findLiveUfvByArrivalModes(inCpx, iftFcyList, inCtr, new LocTypeEnum[]{LocTypeEnum.VESSEL});
        if (adjacentFcyUfv != null) {
            Unit unit = adjacentFcyUfv.getUfvUnit();
            ufv = unit.adviseToFacility(inUfvFcy, LocPosition.createLocPosition(inIbCv, null, null), inObCv);
        }
        return ufv;
    }

    /**
     * Finds or creates a preadvised container unit through the unit manager, tagged with the
     * EDI_RLWAYBILL data source and the POD. The category, the operator and both carriers are
     * passed as the unit's values.
     */
    private UnitFacilityVisit createNewAdvisedUnit(Facility inFacility, Container inContainer,
                                                   UnitCategoryEnum inCategory, ScopedBizUnit inOperator, CarrierVisit inIbCv,
                                                   CarrierVisit inObCv, RoutingPoint inPod) throws BizViolation {

        UnitFacilityVisit ufv = getUnitMngr().findOrCreatePreadvisedUnitEdi(inFacility, inContainer.getEqIdFull(),
                inContainer.getEqEquipType(), inContainer, inCategory, inOperator, inIbCv, inObCv,
                DataSourceEnum.EDI_RLWAYBILL, null, inPod, EquipClassEnum.CONTAINER);
        return ufv;
    }

    /**
     * Builds the id of a to-be-announced train visit from the railroad id and finds or creates
     * that visit at the facility. Railroad validation is on unless WAYBILL_RAIL_OPERATOR holds a
     * value that getBooleanConfigValue reads as false. When validation is on, a missing id adds
     * MISSING_RAIL_ROAD_ID, and an id with no railroad record adds INVALID_RAIL_OPERATOR, though
     * the TBA visit is still built from that id. With no id at all, the complex's generic train
     * visit is returned.
     */
    @Nullable
    private CarrierVisit findOrCreateToBeAnnouncedTrain(EdiPostingContext inEdiPostingContext, RailRoad inEdiRailRoad,
                                                        Facility inFacility) {

        CarrierVisit trainVisit = null;
        String railRoadId = null;
        boolean validateRailRoad;
        String lineConfig = inEdiPostingContext.getConfigValue(ArgoConfig.WAYBILL_RAIL_OPERATOR);
        validateRailRoad = lineConfig == null || getBooleanConfigValue(lineConfig);

        if (validateRailRoad) {
            if (inEdiRailRoad != null && !isEmpty(inEdiRailRoad.getRailRoadId())) {
                railRoadId = inEdiRailRoad.getRailRoadId().trim();
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Rail Road Code: railRoadId = " + railRoadId);
                }
                Railroad railRoad = Railroad.findRailroadById(railRoadId);
                if (railRoad == null) {
                    inEdiPostingContext.addViolation(BizViolation.create(RailPropertyKeys.INVALID_RAIL_OPERATOR, null,railRoadId));
                }
            } else {
                inEdiPostingContext.addViolation(BizViolation.create(RailPropertyKeys.MISSING_RAIL_ROAD_ID, null));
            }
        } else {
            // Without validation the id is taken untrimmed and nothing is recorded when it is
            // missing.
            if (inEdiRailRoad != null) {
                railRoadId = inEdiRailRoad.getRailRoadId();
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Rail Road Code: railRoadId = " + railRoadId);
                }
            }
        }

        // Ids longer than six characters are cut to six, so "ABCDEFGH" gives the visit id
        // "TBA_ABCDEF_TRAIN". The TBA_ prefix and _TRAIN suffix are what isTbaTrain matches.
        if (railRoadId != null) {
          if (railRoadId.length() > 6) {
            railRoadId = railRoadId.substring(0, 6);
          }
          String trainVisitId = "TBA_" + railRoadId + "_TRAIN";
          trainVisit = CarrierVisit.findOrCreateTrainVisit(inFacility, trainVisitId);
        }

        if (trainVisit == null) {
          trainVisit = CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());
        }

        return trainVisit;
    }
    
                                                               
    /**
     * Resolves the departing vessel for a container arriving by rail. The booking number, if any,
     * is tried first through the equipment order manager. Failing that, the message's vessel visit
     * is looked up by convention, vessel id and outbound voyage, and may be created as a
     * preliminary visit when auto creation is allowed for the facility. Lookup failures are
     * swallowed at each step. If nothing resolves, RAIL_VVFINDER_CAN_NOT_RESOLVE_OB_VISIT is added
     * as a warning and the generic vessel visit is used.
     */
    private CarrierVisit resolveVesselVisitForInboundContainer(EdiPostingContext inEdiPostingContext, Complex inComplex,
                                                               Facility inFacility, ScopedBizUnit inEqUserScopedBizUnit,
                                                               RailWayBillTransactionDocument.RailWayBillTransaction inRlWayBillTrans) {

        CarrierVisit resolvedVesselVisit = null;

        IArgoEquipmentOrderManager argoOrderMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
        try {
            if (isNotEmpty(inRlWayBillTrans.getBookingNbr())) {
                Serializable eqoGkey = argoOrderMgr.getUniqueBookingGkey(inEqUserScopedBizUnit, inRlWayBillTrans.getBookingNbr(), null);
                if (eqoGkey != null) {
                    resolvedVesselVisit = argoOrderMgr.getBookingVesselVisit(eqoGkey);
                }
            }
        } catch (BizViolation violation) {
            // keep processing
        }

        EdiVesselVisit ediVesselVisit = inRlWayBillTrans.getEdiVesselVisit();
        String vvId = null;
        String vvConvention = null;
        String obVoyge = null;
        if (resolvedVesselVisit == null && ediVesselVisit != null) {
            vvConvention = ediVesselVisit.getVesselIdConvention();
            vvId = ediVesselVisit.getVesselId();
            obVoyge = ediVesselVisit.getOutVoyageNbr();
            String ibVoyge = ediVesselVisit.getInVoyageNbr();

            try {

                // A business unit that resolves to no line operator is looked up as the unknown
                // line operator.
                LineOperator lineOperator = LineOperator.resolveLineOprFromScopedBizUnit(inEqUserScopedBizUnit);
                if (lineOperator == null) {
                    lineOperator = LineOperator.getUnknownLineOperator();
                }

                resolvedVesselVisit = getVvFinder().findUniqueVesselVisitForEdi(inComplex, inFacility,
                        vvConvention, vvId, obVoyge, lineOperator, false, false);
            } catch (BizViolation violation) {
                // keep going
            }

            try {
                if (resolvedVesselVisit == null &&
                        ArgoEdiUtils.validateAutoCreationOfVesselVisit(inEdiPostingContext, inFacility)) {
                    resolvedVesselVisit = getVvFinder().createPreliminaryVesselVisitDetails(inFacility,
                                    vvConvention, vvId, ibVoyge, obVoyge);
                }
            } catch (BizViolation violation) {
                // keep going
            }
        }

        if (resolvedVesselVisit == null) {
            inEdiPostingContext.addWarning(BizWarning.create(RailPropertyKeys.RAIL_VVFINDER_CAN_NOT_RESOLVE_OB_VISIT,
                    null, vvConvention, vvId, obVoyge));
            resolvedVesselVisit = CarrierVisit.getGenericVesselVisit(inComplex);
        }

        return resolvedVesselVisit;
    }

    /**
     * Resolves the arriving vessel for a container leaving by rail, matched on the message's
     * inbound voyage. Unlike the inbound case, bookings are not consulted and no preliminary visit
     * is created. A failed lookup gives a VVFINDER_CAN_NOT_RESOLVE_IB_VISIT warning and the
     * generic vessel visit.
     */
    private CarrierVisit resolveVesselVisitForOutboundContainer(EdiPostingContext inEdiPostingContext, 
                                                                Complex inComplex, Facility inFacility,
                                                                ScopedBizUnit inEqUserScopedBizUnit, 
                                                                RailWayBillTransactionDocument.RailWayBillTransaction inRlWayBillTrans) {

        CarrierVisit vesselVisit = null;
        EdiVesselVisit ediVesselVisit = inRlWayBillTrans.getEdiVesselVisit();
        String vvId = null;
        String vvConvention = null;
        String ibVoyge = null;
        if (ediVesselVisit != null) {
            vvConvention = ediVesselVisit.getVesselIdConvention();
            vvId = ediVesselVisit.getVesselId();
            ibVoyge = ediVesselVisit.getInVoyageNbr();
            try {
                LineOperator lineOperator = LineOperator.resolveLineOprFromScopedBizUnit(inEqUserScopedBizUnit);
                if (lineOperator == null) {
                    lineOperator = LineOperator.getUnknownLineOperator();
                }

                vesselVisit = getVvFinder().findUniqueVesselVisitForEdi(inComplex, inFacility,
                        vvConvention, vvId, ibVoyge, lineOperator, true, false);
            } catch (BizViolation violation) {
                // keep going
            }
        }

        if (vesselVisit == null) {
            inEdiPostingContext.addWarning(BizWarning.create(RailPropertyKeys.VVFINDER_CAN_NOT_RESOLVE_IB_VISIT,
                    null, vvConvention, vvId, ibVoyge));
            vesselVisit = CarrierVisit.getGenericVesselVisit(inComplex);
        }

        return vesselVisit;
    }

    /**
     * True when the unit's routing holds only placeholders: GEN_VESSEL on one side and a TBA or
     * generic train on the other, in either direction. Actual visits are preferred over the other
     * inbound and outbound visits. cancelRailWayBill purges such units while they are still before
     * the yard.
     */
    private boolean isGenericRoutingInformation(UnitFacilityVisit inUfv) {
        CarrierVisit ibCv = inUfv.getUfvActualIbCv() == null ? inUfv.getInboundCarrierVisit() : inUfv.getUfvActualIbCv();
        CarrierVisit obCv = inUfv.getUfvActualObCv() == null ? inUfv.getUfvIntendedObCv() : inUfv.getUfvActualObCv();
        return ((obCv != null && "GEN_VESSEL".equals(obCv.getCvId()) && isTbaTrain(ibCv)) ||
                ((ibCv != null && "GEN_VESSEL".equals(ibCv.getCvId()) && isTbaTrain(obCv))));
    }

    /**
     * Clears the number and date directly on the unit rather than through updateField. It always
     * adds an ERR_REMOVE_WAYBILL warning naming the unit, and returns the same unit.
     */
    private Unit removeWayBill(EdiPostingContext inEdiPostingContext, Unit inUnit) {
        inUnit.setFieldValue(InventoryField.UNIT_WAY_BILL_NBR, null);
        inUnit.setFieldValue(InventoryField.UNIT_WAY_BILL_DATE, null);
        inEdiPostingContext.addWarning(BizWarning.create(RailPropertyKeys.ERR_REMOVE_WAYBILL, null , inUnit.getUnitId()));
        return inUnit;
    }

    /**
     * A category given in the container element takes precedence and skips every check below,
     * including the commodity check. Otherwise the facility routing point decides: equal to the
     * destination gives EXPORT, equal to the origin gives IMPORT, and differing from both gives
     * THROUGH. Only when there is no facility routing point does a secondary railroad code give
     * TRANSSHIP. Finding no commodity, or no result, adds a violation, and the method ends by
     * throwing any violation recorded so far.
     */
    @Nullable
    private UnitCategoryEnum resolveCategory(EdiPostingContext inEdiPostingContext, RoutingPoint inFcyRtgPt,
                                             RoutingPoint inOriginRtgPt, RoutingPoint inDestRtgPt,
                                             RailWayBillTransactionDocument.RailWayBillTransaction inRailWayBillTran)
            throws BizViolation {

        UnitCategoryEnum unitCategory = null;
        RailWayBillTransactionDocument.RailWayBillTransaction.EdiRailWayBillContainer ediRWBContainer =
                inRailWayBillTran.getEdiRailWayBillContainer();
        EdiCommodity ediCommodity = ediRWBContainer.getEdiCommodity();
        
        //Check if the category is coming in xml        
        UnitCategoryEnum categoryEnum = UnitCategoryEnum.getEnum(ediRWBContainer.getEdiContainer().getContainerCategory());
        if (categoryEnum != null) {
            return categoryEnum;
        }

        // Example: with the facility at point A, origin A and destination B, the category is
        // IMPORT, and postRailWayBillContainer later takes the outbound path because the facility
        // equals the origin.
        if (ediCommodity != null) {
            if (inFcyRtgPt != null && inFcyRtgPt.equals(inDestRtgPt)) {
                unitCategory = UnitCategoryEnum.EXPORT;
            } else if (inFcyRtgPt != null && inFcyRtgPt.equals(inOriginRtgPt)) {
                unitCategory = UnitCategoryEnum.IMPORT;
            } else if (inFcyRtgPt != null && !inFcyRtgPt.equals(inDestRtgPt) &&
                    !inFcyRtgPt.equals(inOriginRtgPt)) {
                unitCategory = UnitCategoryEnum.THROUGH;
            } else {
                RailRoad secRailRoad = inRailWayBillTran.getEdiSecondaryRailRoad();
                if (secRailRoad != null && isNotEmpty(secRailRoad.getRailRoadCode())) {
                    unitCategory = UnitCategoryEnum.TRANSSHIP;
                }
            }

        } else {
            inEdiPostingContext.addViolation(BizViolation.create(RailPropertyKeys.MISSING_COMMODITY_DETAILS, null));
        }
        if (unitCategory == null) {
            inEdiPostingContext.addViolation(BizViolation.create(RailPropertyKeys.UNABLE_TO_RESOLVE_CATEGORY, null));
        }
        inEdiPostingContext.throwIfAnyViolations();
        return unitCategory;
    }

    /**
     * A missing origin port adds MISSING_SPLC_ORIGIN and returns null. An empty or blank port id
     * adds MISSING_ORIGIN_PORT_ID, but extraction is still tried. A BizViolation thrown by
     * extraction is recorded, not rethrown.
     */
    @Nullable
    private RoutingPoint resolveOriginRoutingPoint(EdiPostingContext inEdiPostingContext, Port inPort) {
        RoutingPoint originRtgPt = null;
        if (inPort == null) {
            inEdiPostingContext.addViolation(BizViolation.create(RailPropertyKeys.MISSING_SPLC_ORIGIN, null));
        } else {
            try {
                /* validate and get the Origin UnLocCode*/
                if (StringUtils.isEmpty(StringUtils.trim(inPort.getPortId()))) {
                    inEdiPostingContext.addViolation(BizViolation.create(RailPropertyKeys.MISSING_ORIGIN_PORT_ID, null));
                }
                originRtgPt = ArgoEdiUtils.extractRoutingPoint(inEdiPostingContext, inPort, UnitField.UNIT_ORIGIN);

            } catch (BizViolation bv) {
                inEdiPostingContext.addViolation(bv);
            }
        }
        return originRtgPt;
    }

    /**
     * Same rules as the origin lookup, with MISSING_SPLC_DESTINATION and
     * MISSING_DESTINATION_PORT_ID, and the point is extracted against the unit destination field.
     */
    @Nullable
    private RoutingPoint resolveDestRoutingPoint(EdiPostingContext inEdiPostingContext, Port inPort) {
        RoutingPoint destRtgPt = null;
        if (inPort == null) {
            inEdiPostingContext.addViolation(BizViolation.create(RailPropertyKeys.MISSING_SPLC_DESTINATION, null));
        } else {
            try {
                /* validate and get the Destination UnLocCode*/
                if (StringUtils.isEmpty(StringUtils.trim(inPort.getPortId()))) {
                    inEdiPostingContext.addViolation(BizViolation.create(RailPropertyKeys.MISSING_DESTINATION_PORT_ID, null));
                }
                destRtgPt = ArgoEdiUtils.extractRoutingPoint(inEdiPostingContext, inPort, UnitField.UNIT_DESTIN);

            } catch (BizViolation bv) {
                inEdiPostingContext.addViolation(bv);
            }
        }
        return destRtgPt;
    }

    /**
     * Inbound means the rail movement ends here, because the facility's routing point equals the
     * destination. A null facility point never matches.
     */
    private boolean isRailWayBillForInboundContainer(RoutingPoint inFcyRtgPt, RoutingPoint inDestRtgPt) {
        return (inFcyRtgPt != null && inFcyRtgPt.equals(inDestRtgPt));
    }

    /**
     * Outbound means the rail movement starts here, because the facility's routing point equals
     * the origin.
     */
    private boolean isRailWayBillForOutboundContainer(RoutingPoint inFcyRtgPt, RoutingPoint inOriginRtgPt) {
        return (inFcyRtgPt != null && inFcyRtgPt.equals(inOriginRtgPt));

    }

    /**
     * Posts the commodity, consignee and shipper. The origin is set only if the goods have none
     * yet; otherwise ERR_ORIGIN_NOT_UPDATED is warned. The destination is always written. Resolved
     * routing point ids are preferred over the raw commodity text.
     */
    private void postGoodsBaseForInboundContainer(EdiPostingContext inEdiPostingContext,
                                                  Unit inUnit,
                                                  EdiCommodity inEdiCommodity,
                                                  RoutingPoint inOrigin, RoutingPoint inDestination) {
        if (inEdiCommodity == null) {
            return;
        }

        GoodsBase goods = inUnit.ensureGoods();
        postCommodity(inEdiPostingContext, goods, inEdiCommodity);

        String consignee = inEdiCommodity.getConsignee();
        String shipper = inEdiCommodity.getShipper();
        String origin = inEdiCommodity.getOrigin();
        String destination = inEdiCommodity.getDestination();

        inEdiPostingContext.updateField(goods, InventoryBizMetafield.GDS_CONSIGNEE_AS_STRING, consignee);
        inEdiPostingContext.updateField(goods, InventoryBizMetafield.GDS_SHIPPER_AS_STRING, shipper);
        GoodsBase goodsBase = inUnit.getUnitGoods();
        if (goodsBase != null && goodsBase.getGdsOrigin() != null) {
            inEdiPostingContext.addWarning(BizWarning.create(RailPropertyKeys.ERR_ORIGIN_NOT_UPDATED, null, origin));
        } else {
            if (inOrigin != null) {
                inEdiPostingContext.updateField(goodsBase, InventoryField.GDS_ORIGIN, inOrigin.getPointId());
            } else {
                inEdiPostingContext.updateField(goods, InventoryField.GDS_ORIGIN, origin);
            }
        }
        if (inDestination != null) {
            inEdiPostingContext.updateField(goodsBase, InventoryField.GDS_DESTINATION, inDestination.getPointId());
        } else {
            inEdiPostingContext.updateField(goods, InventoryField.GDS_DESTINATION, destination);
        }
    }

    /**
     * Mirror of the other goods helper. The destination is set only if the goods have none, with
     * ERR_DESTINATIN_NOT_UPDATED warned otherwise, and the origin is always written.
     */
    private void postGoodsBaseForOutboundContainer(EdiPostingContext inEdiPostingContext,
                                                   Unit inUnit,
                                                   EdiCommodity inEdiCommodity,
                                                   RoutingPoint inOrigin, RoutingPoint inDestination) {
        if (inEdiCommodity == null) {
            return;
        }

        GoodsBase goods = inUnit.ensureGoods();
        postCommodity(inEdiPostingContext, goods, inEdiCommodity);

        String consignee = inEdiCommodity.getConsignee();
        String shipper = inEdiCommodity.getShipper();
        String destination = inEdiCommodity.getDestination();
        String origin = inEdiCommodity.getOrigin();

        inEdiPostingContext.updateField(goods, InventoryBizMetafield.GDS_CONSIGNEE_AS_STRING, consignee);
        inEdiPostingContext.updateField(goods, InventoryBizMetafield.GDS_SHIPPER_AS_STRING, shipper);
        GoodsBase goodsBase = inUnit.getUnitGoods();
        if (goodsBase != null && goodsBase.getGdsDestination() != null) {
            inEdiPostingContext.addWarning(BizWarning.create(RailPropertyKeys.ERR_DESTINATIN_NOT_UPDATED,
                    null,
                    destination));
        } else {
            if (inDestination != null) {
                inEdiPostingContext.updateField(goodsBase, InventoryField.GDS_DESTINATION, inDestination.getPointId());
            } else {
                inEdiPostingContext.updateField(goods, InventoryField.GDS_DESTINATION, destination);
            }
        }
        if (inOrigin != null) {
            inEdiPostingContext.updateField(goodsBase, InventoryField.GDS_ORIGIN, inOrigin.getPointId());
        } else {
            inEdiPostingContext.updateField(goods, InventoryField.GDS_ORIGIN, origin);
        }
    }

    /**
     * Builds the unit's new routing and updates its carrier visits and category. Ports in the
     * message override the existing routing only where present. A missing POL or POD is taken from
     * the booking matched by operator, order number and outbound visit. The routing is edited on a
     * copy and applied, with the category, through the updateField callback.
     */
    protected void postRailWayBillRouting(EdiPostingContext inEdiPostingContext, UnitFacilityVisit inUfv,
                                          EdiContainer inEdiContainer, UnitCategoryEnum inCategory, CarrierVisit inIbCarrierVisit,
                                          CarrierVisit inObCarrierVisit, String inOrderNbr,
                                          ScopedBizUnit inScopedBizUnit)
            throws BizViolation {
        Unit unit = inUfv.getUfvUnit();

        // Round 1: get routing points for the container's routing fields; they're posted only if present.

        RoutingPoint pod = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getDischargePort1(), UnitField.UNIT_RTG_POD1);
        RoutingPoint opl = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getOriginalLoadPort(), UnitField.UNIT_RTG_OPL);
        RoutingPoint pol = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getLoadPort(), UnitField.UNIT_RTG_POL);
        RoutingPoint pod2 = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getDischargePort2(), UnitField.UNIT_RTG_POD2);
        RoutingPoint opt1 = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getOptionalPort1(), UnitField.UNIT_RTG_OPT1);
        RoutingPoint opt2 = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getOptionalPort2(), UnitField.UNIT_RTG_OPT2);
        RoutingPoint opt3 = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getOptionalPort3(), UnitField.UNIT_RTG_OPT3);
        Group group = extractGroupCode(inEdiContainer);

        // Round 2: Get missing POL & POD from the booking.
        if (pol == null || pod == null) {
            IArgoEquipmentOrderManager orderMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
            // The booking lookup runs only when POL or POD is still missing. A BizViolation from
            // it is not caught here and ends the posting.
            Serializable orderGKey = orderMgr.getUniqueBookingGkey(inScopedBizUnit, inOrderNbr, inObCarrierVisit);
            if (orderGKey != null) {
                ValueObject orderDetails = orderMgr.getOrderDetails(orderGKey.toString());
                if (orderDetails != null) {
                    if (pol == null) {
                        // The order details hold routing point keys, so the points are loaded by
                        // primary key.
                        Object orderPOL = orderDetails.getFieldValue(InventoryBizMetafield.EQO_POL_GKEY);
                        if (orderPOL != null) {
                            pol = (RoutingPoint) HibernateApi.getInstance()
                                    .load(RoutingPoint.class, (Serializable) orderPOL);
                        }
                    }
                    if (pod == null) {
                        Object orderPOD = orderDetails.getFieldValue(InventoryBizMetafield.EQO_POD1_GKEY);
                        if (orderPOD != null) {
                            pod = (RoutingPoint) HibernateApi.getInstance()
                                    .load(RoutingPoint.class, (Serializable) orderPOD);
                        }
                    }
                }
            }
        }

        // First get container's existing routing, if any.
        // Then override points only if valid not null point found from above using defensive copy.

        Routing unitRouting = inUfv.getUfvUnit().getUnitRouting();
        if (unitRouting == null) {
            unitRouting = new Routing();
        } else {
            unitRouting = unitRouting.getDefensiveCopy();
        }
        if (opl != null) {
            unitRouting.setRtgOPL(opl);
        }
        if (pol != null) {
            unitRouting.setRtgPOL(pol);
        }
        if (pod != null) {
            unitRouting.setRtgPOD1(pod);
        }
        if (pod2 != null) {
            unitRouting.setRtgPOD2(pod2);
        }
        if (opt1 != null) {
            unitRouting.setRtgOPT1(opt1);
        }
        if (opt2 != null) {
            unitRouting.setRtgOPT2(opt2);
        }
        if (opt3 != null) {
            unitRouting.setRtgOPT3(opt3);
        }
        if (group != null) {
            unitRouting.setRtgGroup(group);
        }

        // The carrier service is always replaced: taken from the outbound visit's details when it
        // has them, and cleared otherwise.
        if (inObCarrierVisit != null && inObCarrierVisit.getCvCvd() != null) {
            unitRouting.setRtgCarrierService(inObCarrierVisit.getCvCvd().getCvdService());
        } else {
            unitRouting.setRtgCarrierService(null);
        }

        // The anonymous callback needs an effectively final reference to the routing copy.
        final Routing finalRouting = unitRouting;

        // Each outbound target (the routing's declared visit, the intended visit and the actual
        // visit) is replaced only when canUpdateObCv allows it for that target's current value.
        if (inObCarrierVisit != null) {
            if (canUpdateObCv(inObCarrierVisit, unitRouting.getRtgDeclaredCv())) {
                unitRouting.setRtgDeclaredCv(inObCarrierVisit);
            }
            if (canUpdateObCv(inObCarrierVisit, inUfv.getUfvIntendedObCv())) {
                inEdiPostingContext.updateField(inUfv, InventoryField.UFV_INTENDED_OB_CV, inObCarrierVisit);
            }
            if (canUpdateObCv(inObCarrierVisit, inUfv.getUfvActualObCv())) {
                inEdiPostingContext.updateField(inUfv, InventoryField.UFV_ACTUAL_OB_CV, inObCarrierVisit);
            }
        }

        // A specific inbound visit always becomes the declared inbound visit. A generic one
        // replaces only a missing or generic declared visit, so a placeholder never overwrites a
        // real visit. The actual inbound visit and the arrival position are then set from it.
        if (canUpdateIbCvAndPosition(inUfv, inIbCarrierVisit)) {

            if (!inIbCarrierVisit.isGenericCv()) {
                unit.updateDeclaredIbCv(inIbCarrierVisit);
            } else if ((unit.getUnitDeclaredIbCv() == null) || unit.getUnitDeclaredIbCv().isGenericCv()) {
                unit.updateDeclaredIbCv(inIbCarrierVisit);
            }
            inEdiPostingContext.updateField(inUfv, InventoryField.UFV_ACTUAL_IB_CV, inIbCarrierVisit);

            LocPosition updatedPos = LocPosition.createLocPosition(inIbCarrierVisit, null, null);
            inUfv.updatePositionForArrivingUnit(updatedPos);
        }
        // The category is updated on the unit here and recorded again through updateField inside
        // the routing callback.
        unit.updateCategory(inCategory);

        // The callback applies the routing copy and records the category. It then checks the
        // intended outbound visit again, so updateObCv runs only if canUpdateObCv still allows the
        // change at that point.
        inEdiPostingContext.updateField(unit, InventoryField.UNIT_ROUTING, finalRouting, true, new ICallBack() {
            @Override
            public void execute() {

                unit.setUnitRouting(finalRouting);
                inEdiPostingContext.updateField(unit, InventoryField.UNIT_CATEGORY, inCategory, false, null);

                if (canUpdateObCv(inObCarrierVisit, inUfv.getUfvIntendedObCv())) {
                    inEdiPostingContext.updateField(inUfv, InventoryField.UFV_INTENDED_OB_CV, inObCarrierVisit, false, new ICallBack() {
                        @Override
                        public void execute() {
                            inUfv.updateObCv(inObCarrierVisit);
                        }
                    });
                }
            }
        });
    }

    /**
     * Keeps the existing visit only when it has train visit details, meaning a real train.
     * Otherwise, or when there is no existing visit, the new TBA visit is returned.
     */
    @Nullable
    private CarrierVisit resolveTrainVisit(CarrierVisit inExistingTv, CarrierVisit inNewTv) {
        CarrierVisit resolvedTrain = inNewTv; // default case - resolved TV is new TV to be announced.

        if (inExistingTv != null) {
            TrainVisitDetails trv = TrainVisitDetails.resolveTvdFromCv(inExistingTv);
            if (trv != null) { // means a real TV found
                return inExistingTv;
            } else {
                resolvedTrain = inNewTv;
            }
        }
        return resolvedTrain;
    }

    /**
     * True for the GEN_CARRIER visit or a generic train visit.
     */
    private boolean isGenericVisit(CarrierVisit inExistingTv) {
        return GEN_CARRIER.equals(inExistingTv.getCvId()) || isGenTrain(inExistingTv);
    }

    /**
     * Finds the facility visit of a unit in the thread complex that carries this container and way
     * bill number. An empty container number records a violation and returns null, while a number
     * with no equipment record throws ERR_CONTAINER_NOT_FOUND_FOR_WAYBILL. Candidate units are
     * ACTIVE or ADVISED, newest first.
     */
    @Nullable
    private UnitFacilityVisit findExistingUfvForWayBill(EdiPostingContext inEdiPostingContext, EdiContainer inEdiContainer,
                                                        Facility inFacility, String inWayBillNbr) throws BizViolation {
        UnitFacilityVisit ufv = null;
        String containerId = validateContainerNbr(inEdiPostingContext, inEdiContainer.getContainerNbr());

        if (isNotEmpty(containerId)) {
            containerId = StringUtils.upperCase(containerId.trim());
            Equipment equipment = Equipment.findEquipment(containerId);
            if (equipment != null) {
                UnitVisitStateEnum[] visitStates = new UnitVisitStateEnum[]{UnitVisitStateEnum.ACTIVE, UnitVisitStateEnum.ADVISED};
                DomainQuery dq = QueryUtils.createDomainQuery("Unit")
                        .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_COMPLEX, ContextHelper.getThreadComplex().getCpxGkey()))
                        .addDqPredicate(PredicateFactory.in(UnitField.UNIT_VISIT_STATE, visitStates))
                        .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_PRIMARY_EQ, equipment.getEqGkey()))
                        .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_WAY_BILL_NBR, inWayBillNbr))
                        .addDqOrdering(Ordering.desc(UnitField.UNIT_CREATE_TIME));
                Serializable[] unitGkeys = _hibernateApi.findPrimaryKeysByDomainQuery(dq);

                List<Unit> unitList = new ArrayList<>();
                // The first ACTIVE unit ends the scan with its live visit at this facility, and
                // ADVISED units seen before it are kept. If that yields no visit, the newest kept
                // ADVISED unit's live visit is used. Example: units [ADVISED a, ACTIVE b] with b
                // not live here give a's visit.
                for (Serializable unitGkey : unitGkeys) {
                    Unit unit = (Unit) _hibernateApi.load(Unit.class, unitGkey);
                    if (UnitVisitStateEnum.ACTIVE.equals(unit.getUnitVisitState())) {
                        ufv = unit.getUfvForFacilityLiveOnly(inFacility);
                        break;
                    } else {
                        unitList.add(unit);
                    }
                }
                if (ufv == null && !unitList.isEmpty()) {
                    ufv = unitList.get(0).getUfvForFacilityLiveOnly(inFacility);
                }
            } else {
                throw BizViolation.create(RailPropertyKeys.ERR_CONTAINER_NOT_FOUND_FOR_WAYBILL, null, containerId);
            }
        }
        return ufv;
    }

    /**
     * The WAYBILL_POST_FACILITY setting overrides the facility in the message, and an id naming no
     * facility in the thread complex adds INVALID_FACILITY_ID. Without the setting, the message's
     * facility id is looked up. With neither, CANNOT_RESOLVE_CATEGORY_FACILITY_REQUIRED is added
     * and null is returned.
     */
    private Facility resolveFacility(EdiPostingContext inEdiPostingContext, EdiFacility inEdiFacility) {
        Facility fcy = null;
        String fcySetting = inEdiPostingContext.getConfigValue(ArgoConfig.WAYBILL_POST_FACILITY);
        if (isNotEmpty(fcySetting)) {
            Complex cpx = ContextHelper.getThreadComplex();
            fcy = Facility.findFacility(fcySetting, cpx);
            if (fcy == null) {
                inEdiPostingContext.addViolation(BizViolation.create(ArgoPropertyKeys.INVALID_FACILITY_ID,
                        null, fcySetting, cpx.getCpxId()));
            }
        } else if (inEdiFacility != null && isNotEmpty(inEdiFacility.getFacilityId())) {
            fcy = ArgoEdiUtils.findFacility(inEdiPostingContext, inEdiFacility);
        } else {
            inEdiPostingContext.addViolation(BizViolation.create(RailPropertyKeys
                    .CANNOT_RESOLVE_CATEGORY_FACILITY_REQUIRED, null));
        }
        return fcy;
    }

    private String getMsgFunction(RailWayBillTransactionDocument.RailWayBillTransaction inRailWayBillTran) {
        return inRailWayBillTran.getMsgFunction();
    }

    /**
     * A to-be-announced train is the one findOrCreateToBeAnnouncedTrain makes (TBA_<railroad>_TRAIN), or the generic
     * train it falls back to.
     */
    private boolean isTbaTrain(@Nullable CarrierVisit inCv) {
        return inCv != null && (isGenTrain(inCv)
                || inCv.getCvId() != null && inCv.getCvId().startsWith(TBA_TRAIN_PREFIX) && inCv.getCvId().endsWith(TBA_TRAIN_SUFFIX));
    }

    /**
     * Only generic visits in train mode count, so a generic vessel or truck visit is not treated
     * as a train.
     */
    private boolean isGenTrain(@Nullable CarrierVisit inCv) {
        return inCv != null && inCv.isGenericCv() && LocTypeEnum.TRAIN.equals(inCv.getCvCarrierMode());
    }

    /**
     * After a cancel, the unit's routing declares the outbound visit the UFV was reset to, with no carrier service.
     */
    private void updateRouting(UnitFacilityVisit inUfv, EdiPostingContext inEdiPostingContext) {
        Unit unit = inUfv.getUfvUnit();
        // Edits a copy, so the unit's routing changes only through updateField.
        Routing routing = unit.getUnitRouting() == null ? new Routing() : unit.getUnitRouting().getDefensiveCopy();
        routing.setRtgDeclaredCv(inUfv.getUfvIntendedObCv());
        routing.setRtgCarrierService(null);
        inEdiPostingContext.updateField(unit, InventoryField.UNIT_ROUTING, routing);
    }

    /**
     * Unit manager bean, used by cancelRailWayBill to purge units.
     */
    private static UnitManager getMngr() {
        return (UnitManager) Roastery.getBean("unitManager");
    }

    private static final Logger LOGGER = Logger.getLogger(RailWayBillPosterPea.class);

    /**
     * Compared ignoring case with the transaction's message function.
     */
    private static final String MSG_FUNCTION_DELETE = "DELETE";
    /**
     * A REPLACE message switches updateHazardsAndDamages to replacing the unit's hazards and
     * damages.
     */
    private static final String MSG_FUNCTION_REPLACE = "REPLACE";
    /**
     * Named in the errors raised by postRailWayBill for a wrong document type or transaction
     * count.
     */
    private static final String EXPECTED_TRANSACTION_DOCUMENT = "RailWayBillTransactionsDocument";
    private static final String GEN_VESSEL = "GEN_VESSEL";
    private static final String GEN_CARRIER = "GEN_CARRIER";
    /**
     * Prefix and suffix of the ids built in findOrCreateToBeAnnouncedTrain; isTbaTrain requires
     * both.
     */
    private static final String TBA_TRAIN_PREFIX = "TBA_";
    private static final String TBA_TRAIN_SUFFIX = "_TRAIN";
}
