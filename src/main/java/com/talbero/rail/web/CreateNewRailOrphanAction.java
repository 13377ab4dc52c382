package com.talbero.rail.web;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.web.IMobileAction;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.mobile.configuration.N4Mobile;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.portal.IRailBizFacade;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * This file contains the the action routines to create a rail orphan container.  It consists of a main action routine,
 * executeAction, and several support routines.
 */
public class CreateNewRailOrphanAction implements IMobileAction {

    /**
     * @param inContext       - the request context
     * @param inPageId        - the page id
     * @param inVariformList  - var-i-form list
     * @param inProgramData   - user-entered field changes
     * @param inSrcButtonId   - source button
     * @return Message collector containing error messages (if any)
     */
    @Override
    public MessageCollector executeAction(WebRequestContext inContext, String inPageId, List inVariformList, Map<String, FieldChanges> inProgramData, String inSrcButtonId) {

        MessageCollector msgCollector = null;

        // The railcar visit is looked up on every call, but rcv is only read in the create-orphan
        // button branch.
        Serializable railcarVisitGkey = (Serializable) N4MobileUtil.getLocalMapInUserSession("RAIL_CAR_GKEY");
        IRailBizFacade railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
        RailcarVisit rcv = railBizFacade.findRailCarVisitByGKey(inContext.getUserContext(), railcarVisitGkey);

        // This button only resets the MRIV007 form and creates nothing: it shows the railcar id,
        // blanks the container id and location, and sets the ISO field to "----".
        if(inSrcButtonId != null && inSrcButtonId.equals(RailMobileGuiMetafield.MRIV_CREATE_ORPHAN_BUTTON.getFieldId())) {
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIV007", RailMobileGuiMetafield.MRIV_RAILCAR_I_D_LABEL, rcv.getRcarvId());
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIV007", RailMobileGuiMetafield.MRIV_ORPHAN_CONTAINER_I_D, "");
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIV007", RailMobileGuiMetafield.MRIV_ORPHAN_I_S_O, "----");
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIV007", RailMobileGuiMetafield.MRIV_ORPHAN_LOCATION, "");
        }
        else if((inSrcButtonId != null) && (inSrcButtonId.equals(RailMobileGuiMetafield.MRIV_CREATE_ORPHAN.getFieldId()) || inSrcButtonId.equals(FrameworkGuiMetafield.MOBILE_BUTTON_SEND.getFieldId()))) {
            // The platform and the units-on-board list below are refreshed even when this returns
            // errors.
            msgCollector = processNewRailOrphan(inContext, inProgramData);

            // Defaults to platform 1 when none is stored, then writes it back so the session holds
            // a value afterwards.
            Long currentPlatform = (Long) N4MobileUtil.getLocalMapInUserSession("CURRENT_PLATFORM");
            if(currentPlatform == null) {
                currentPlatform = 1L;
            }

            N4MobileUtil.setLocalMapInUserSession("CURRENT_PLATFORM", currentPlatform);
            inProgramData.put("MRIV0041", null);

            //update the rail orphan list with the new orphan i.e. the rail orphan just added
            Map unitsOnBoard = railBizFacade.obtainUnitsOnRailCar(inContext.getUserContext(), new BizResponse(), railcarVisitGkey);
            N4MobileUtil.setLocalMapInUserSession("UNITS_ON_BOARD", unitsOnBoard);
        }
        // Null for any other button and for the form reset.
        return msgCollector;
    }

    /**
     * Validates the entered orphan container id and, if it is acceptable, creates the rail orphan.
     *
     * @param inContext context
     * @param inProgramData user-entered field changes
     * @return returns the message collector with errors if any
     */
    @Nullable
    MessageCollector processNewRailOrphan(final WebRequestContext inContext, final Map<String, FieldChanges> inProgramData) {
        MessageCollector msgCollector = null;

        String containerId = (String)N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRIV007", RailMobileGuiMetafield.MRIV_ORPHAN_CONTAINER_I_D);
        // Only a null id reports a missing container; an empty string goes on to the length check
        // (0 < 4) and is reported as an invalid length.
        if (containerId == null) {
            msgCollector = new BizResponse();
            msgCollector.registerExceptions(BizViolation.create(RailPropertyKeys.MISSING_CONTAINER_ID, null));
            return msgCollector;
        }

        // Ids shorter than 4 characters are rejected before any query runs, e.g. "AB1".
        if(containerId.length() < 4) {
            msgCollector = new BizResponse();
            msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.CONTAINER_ID_INVALID_LENGTH, null, containerId));
            return msgCollector;
        }

        // The duplicate check must run before creation; a non-null result means matching active
        // equipment is already at a facility.
        msgCollector =  findEquipments(containerId);
        if (msgCollector != null) {
            return msgCollector;
        }

        Object isoCode = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRIV007", RailMobileGuiMetafield.MRIV_ORPHAN_I_S_O);

        // A selected list value carries the ISO code as its label
        if(isoCode instanceof MobileLov) {
            isoCode = ((MobileLov) isoCode).getLabel();
        }
        String stowPos = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRIV007", RailMobileGuiMetafield.MRIV_ORPHAN_LOCATION);
        // Any value that is not a MobileLov must already be a String here, or the cast throws
        // ClassCastException.
        return createRailOrphan(inContext, containerId, stowPos, (String)isoCode);
    }

    /**
     * Create a rail orphan container of a given ISO Type and Stow Position
     * @param inContext context
     * @param inContainerId the container id
     * @param inStowPos the slot position on the railcar
     * @param inIsoCode the equipment ISO type
     * @return returns the message collector with errors if any
     */
    @Nullable
    MessageCollector createRailOrphan(WebRequestContext inContext, String inContainerId, String inStowPos, String inIsoCode) {
        Serializable railcarVisitGkey = (Serializable) N4MobileUtil.getLocalMapInUserSession("RAIL_CAR_GKEY");
        FinderQuery query = new FinderQuery();
        // This finder does the creation; only its messages are used, never its rows.
        query.setFinderApiName("ralfindOrCreateRailUnit");
        query.setQueryParameter(InventoryBizMetafield.UNIT_DIGITS.getFieldId(), inContainerId);
        query.setQueryParameter(RailField.RCARV_GKEY.getFieldId(), railcarVisitGkey);
        query.setQueryParameter(InventoryBizMetafield.UNIT_SLOT.getFieldId(), inStowPos);
        query.setQueryParameter(ArgoRefField.EQ_EQUIP_TYPE.getFieldId(), inIsoCode);

        BizResponse response = CrudDelegate.doFinderQuery(inContext.getUserContext(), query);
        MessageCollector msgCollector = response.getMessageCollector();
        // Only errors are passed back; a collector holding just warnings or info gives null.
        if (msgCollector != null && msgCollector.hasError()) {
            return msgCollector;
        }
        return null;
    }

    /**
     * Checks that no active equipment matching the digits already has a visit at a facility in an
     * inbound, yard, outbound or loaded state.
     *
     * @param inDigits: The container digits.
     * @return an error message collector with the error message if the entity was found or null no entity was found.
     */
    @Nullable
    private MessageCollector findEquipments(String inDigits) {
        DomainQuery dq = QueryUtils.createDomainQuery("Equipment")
                .addDqField(ArgoRefField.EQ_ID_FULL)
                .addDqPredicate(PredicateFactory.eq(ArgoRefField.EQ_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
                .addDqPredicate(PredicateFactory.eq(ArgoRefField.EQ_ID_FULL, inDigits));

        QueryResult qt = N4Mobile.getInstance().processQuery(dq);
        List<ValueObject> multipleKeys = qt.getRetrievedResults();

        // Returns on the first match found at a facility; the remaining matches are not checked.
        for (ValueObject vo : multipleKeys) {
            String equipId = (String) vo.getFieldValue(ArgoRefField.EQ_ID_FULL);
            String fcyId = getFcyIdForEquipment(equipId);
            if (fcyId != null) {
                MessageCollector msgCollector = new BizResponse();
                msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.EQ_ALREADY_IN_FACILITY, null, equipId, fcyId));
                return msgCollector;
            }
        }
        return null;
    }

    /**
     * Given an equipment id, find the current facility of the ufv.
     *
     * @param inEquipId: The equipment id (Container Number plus Check Digit).
     * @return the facility id or null.
     */
    @Nullable
    private String getFcyIdForEquipment(String inEquipId) {

        // Visits in these states count as being at a facility; equipment whose visits are all in
        // other states does not block a new orphan.
        Object[] incomingStates = new Object[]{
                UfvTransitStateEnum.S30_ECIN,
                UfvTransitStateEnum.S40_YARD,
                UfvTransitStateEnum.S50_ECOUT,
                UfvTransitStateEnum.S20_INBOUND,
                UfvTransitStateEnum.S60_LOADED};

        MetafieldId yardId = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_FACILITY, ArgoField.FCY_ID);
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
                .addDqField(yardId)
                .addDqPredicate(PredicateFactory.eq(UnitField.UFV_UNIT_ID, inEquipId))
                .addDqPredicate(PredicateFactory.in(UnitField.UFV_TRANSIT_STATE, incomingStates));

        ValueObject values = N4Mobile.getInstance().getEntityFieldValues("UnitFacilityVisit", dq);
        // A field count of zero means no visit matched, so the equipment is not at a facility.
        if (values.getFieldCount() > 0) {
            return (String) values.getFieldValue(yardId);
        }

        return null;
    }
}
