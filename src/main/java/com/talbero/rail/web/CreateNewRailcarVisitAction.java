/*
 * Handles two button presses on the mobile rail inventory screens for adding a railcar. The
 * new-railcar button fills form MRIV004 with the railcar id typed on MRIV001, the track and slot
 * remembered in the user session, and the type of an existing railcar with that id. The create
 * button reads MRIV004, asks the rail facade to create the visit, stores track and next slot in
 * the session for the following entry, and then loads the new visit through the railcar visit
 * finder bean. Messages from both steps are gathered in one collector; any other button returns
 * null.
 */
package com.talbero.rail.web;

import com.talbero.argo.web.IMobileAction;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.mobile.configuration.N4Mobile;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.query.presentation.QueryUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.web.InventoryMobileUtil;
import com.talbero.rail.RailField;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.portal.IRailBizFacade;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class CreateNewRailcarVisitAction implements IMobileAction {

    /**
     * @param inContext       - the request context
     * @param inPageId        - the page id
     * @param inVariformList  - var-i-form list
     * @param inProgramData   - user-entered field changes
     * @param inSrcButtonId   - source button
     * @return - the action result
     */
    @Override
    public MessageCollector executeAction(WebRequestContext inContext, String inPageId, List inVariformList, Map<String, FieldChanges> inProgramData, String inSrcButtonId) {
        RailMobileInventory rmi = (RailMobileInventory) inContext.getBean("railMobileInventory");
        // The constant's id is the receiver, so a null button id does not throw and, like any
        // unknown id, falls through to return null.
        if(RailMobileGuiMetafield.MRIV_CREATE_NEW_RAILCAR.getFieldId().equals(inSrcButtonId)) {
            populateTrackAndSlot(inProgramData);
            processNewRailcarId(inContext, inProgramData);
        }
        else if(RailMobileGuiMetafield.MRIV_CREATE_RAILCAR.getFieldId().equals(inSrcButtonId)) {
            // Browsers whose user agent contains "tek_html" also get the MRIVNavigation form on
            // page "two"; others get only MRIV003 and MRIV0041.
            if(N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
                rmi.setVariformsOnPage("two","MRIV003,MRIV0041,MRIVNavigation");
            } else {
                rmi.setVariformsOnPage("two","MRIV003,MRIV0041");
            }

            // One collector is shared by creation and page population so that messages from both
            // reach the caller; it is returned even when it holds nothing.
            MessageCollector mc = new BizResponse();
            RailcarVisit rcarVisit = createRailcarVisit(inContext, inProgramData, mc);
            // A null visit skips loading the detail page, leaving only the messages creation put
            // into mc.
            if (rcarVisit != null) {
                populateNextPage(inContext, inProgramData, rcarVisit, mc);
            }
            return mc;
        }
        return null;
    }

    /**
     * Reads the MRIV004 fields, turns list selections into plain values, builds the track position
     * string and passes everything to the rail facade, which records problems in msg. It also
     * resets the displayed forms of page "two" in the user model with the same tek_html split as
     * executeAction.
     */
    private RailcarVisit createRailcarVisit(WebRequestContext inContext, Map<String, FieldChanges> inProgramData, MessageCollector msg) {
        if(N4MobileUtil.getBrowserUserAgent().contains("tek_html")){
            N4MobileUtil.getUserModel().getDisplayedVariforms().put("two", "MRIV003, MRIV0041,MRIVNavigation");
        }else{
            N4MobileUtil.getUserModel().getDisplayedVariforms().put("two", "MRIV003, MRIV0041");
        }
        String rcarId = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRIV004", RailMobileGuiMetafield.MRIV_NEW_RAILCAR_I_D);
        Object rcarType = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRIV004", RailMobileGuiMetafield.MRIV_NEW_RAILCAR_TYPE);
        // A list selection becomes its trimmed label, so the facade receives the railcar type as a
        // string.
        if(rcarType instanceof MobileLov){
            rcarType = ((MobileLov) rcarType).getTrimmedLabel();
        }
        Object trainVisitDetailsGkey = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRIV004", RailMobileGuiMetafield.MRIV_NEW_RAILCAR_I_B_TRAIN_VISIT);
        // A list selection gives its gkey; for tek_html browsers a raw entry is converted from a
        // list id to a gkey against the inbound train visit field; otherwise the value passes
        // unchanged.
        if(trainVisitDetailsGkey instanceof MobileLov){
            trainVisitDetailsGkey = ((MobileLov) trainVisitDetailsGkey).getGkey();
        } else if (N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
            trainVisitDetailsGkey = N4MobileUtil.convertLovIdToLovGkey(inContext, trainVisitDetailsGkey, RailField.RCARV_TRAIN_VISIT_INBOUND);
        }

        Object rcarTrack = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRIV004", RailMobileGuiMetafield.MRIV_NEW_RAILCAR_TRACK);
        String rCarTrackId = (String) rcarTrack;
        // Null track and slot become empty strings, so the later steps see an empty string rather
        // than null.
        if(rCarTrackId == null) {
            rCarTrackId = "";
        }
        Object rcarTrackPos = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRIV004", RailMobileGuiMetafield.MRIV_NEW_RAILCAR_TRACK_POS);
        String rCarTrackSlot = (String) rcarTrackPos;
        if(rCarTrackSlot == null) {
            rCarTrackSlot = "";
        }

        Boolean rcarIsFlip = (Boolean) N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRIV004", RailMobileGuiMetafield.MRIV_NEW_RAILCAR_IS_FLIP);

        // The position stays empty unless a track is given; track "T1" with slot "5" gives "T1-5",
        // and track "T1" with no slot gives "T1-".
        String posStr = "";
        if(rCarTrackId != null && !rCarTrackId.isEmpty()) {
            if(rCarTrackSlot != null && !rCarTrackSlot.isEmpty()) {
                //check if rail car slot is number
                boolean isSlotNumeric = InventoryMobileUtil.isInteger(rCarTrackSlot);
                // A numeric slot is stored incremented, so slot "5" is remembered as "6" and
                // offered as the next slot by populateTrackAndSlot; a non-numeric slot leaves any
                // earlier stored slot in place.
                if(isSlotNumeric){
                    Integer slotNum = Integer.parseInt(rCarTrackSlot);
                    slotNum = slotNum + 1;
                    N4MobileUtil.setLocalMapInUserSession("RAIL_CAR_TRACK_SLOT", slotNum.toString());
                }
                // The track is remembered only when a slot was also entered.
                N4MobileUtil.setLocalMapInUserSession("RAIL_CAR_TRACK_ID", rCarTrackId);
            }
            posStr = rCarTrackId + "-" + ((rCarTrackSlot != null)? rCarTrackSlot: "");
        }
        IRailBizFacade railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
        return railBizFacade.createRailcarVisit(inContext.getUserContext(), msg, rcarId, (String) rcarType, (Serializable) trainVisitDetailsGkey, posStr, rcarIsFlip);
    }

    /**
     * Loads the created visit through the bean registered as findRailcarVisitDetailsAction and
     * appends its messages, if any, to inMc so the caller sees them together with the creation
     * messages.
     */
    private void populateNextPage(WebRequestContext inContext, Map<String, FieldChanges> inProgramData, RailcarVisit inRailcarVisit, MessageCollector inMc) {
        RailCarVisitFinderAction rcarVisitFinder = (RailCarVisitFinderAction) inContext.getBean("findRailcarVisitDetailsAction");
        MessageCollector innerMc = rcarVisitFinder.processSingleRailcarVisit(inRailcarVisit.getRcarvGkey(), inProgramData, inContext);
        if (innerMc != null) {
            MessageCollectorUtils.appendMessages(inMc, innerMc);
        }
    }

    /**
     * Copies the entered railcar id to the new railcar form and, if a railcar with that id exists,
     * prefills its railcar type.
     *
     * @param inProgramData - user-entered field changes
     * @param inContext - context
     */
    private void processNewRailcarId(WebRequestContext inContext, Map<String, FieldChanges> inProgramData) {
        // Blank input becomes null here before it is used as the railcar id in the query.
        String digits = getRailCarDigits(inProgramData);
        QueryResult result = findRailcar(digits);

        // The count stays 0 when the query returns null, so no type is prefilled.
        int railcarCount = 0;
        if(result != null){
            railcarCount = result.getTotalResultCount();
        }

        // set the  new Rail Car ID to program data
        Object rcarId = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRIV001", RailMobileGuiMetafield.MRIV_RAILCAR_I_D);
        // The id is copied to MRIV004 as entered, whether or not a railcar matches it.
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIV004", RailMobileGuiMetafield.MRIV_NEW_RAILCAR_I_D, rcarId);

        if (railcarCount != 0){
            // Only the first result row is used; its railcar gkey fetches the type id and template
            // type gkey named in METAFIELDID_LIST.
            ValueHolder rcarValues = QueryUtils.retrieveValueObjectForEntity(inContext, "Railcar", (Serializable) result.getValue(0, RailField.RCAR_GKEY), METAFIELDID_LIST);

            Object rcarType = null;
            if(rcarValues != null) {
                rcarType = rcarValues.getFieldValue(RailCompoundField.RCARTYP_ID);
            }
            Long rcarTypeGkey = null;
            if(rcarValues != null) {
                rcarTypeGkey = (Long) rcarValues.getFieldValue(RailField.RCAR_RAILCAR_TEMPLATE_TYPE);
            }
            if(rcarType != null) {
                // Non-tek_html browsers get the type as a list gkey built from the template type
                // gkey; tek_html browsers, or a missing gkey, keep the plain type id.
                if(!N4MobileUtil.getBrowserUserAgent().contains("tek_html") && rcarTypeGkey != null) {
                    rcarType = new MobileLov(rcarTypeGkey.toString(), (String) rcarType).getGkey();
                }
                N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIV004", RailMobileGuiMetafield.MRIV_NEW_RAILCAR_TYPE, rcarType);
            }
        }
    }

    @Nullable
    private String getRailCarDigits(Map<String, FieldChanges> inProgramData) {
        String digits = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRIV001", RailMobileGuiMetafield.MRIV_RAILCAR_I_D);
        // Both null and empty input give null, so callers treat a blank id and a missing one the
        // same way.
        return  digits == null ? null : digits.isEmpty() ? null : digits;
    }

    @Nullable
    private QueryResult findRailcar(String inDigits) {
        // The fully qualified QueryUtils is needed because the imported QueryUtils is the
        // presentation one.
        DomainQuery dq = com.talbero.framework.portal.QueryUtils.createDomainQuery("Railcar").addDqPredicate(PredicateFactory.eq(RailField.RCAR_ID, inDigits));
        return N4Mobile.getInstance().processQuery(dq);
    }

    // set the current rail car track and slot to program data
    private void populateTrackAndSlot(Map<String, FieldChanges> inProgramData) {
        String rCarvTrack = "";
        // Each value is copied only when the session holds one, so before any railcar was created
        // MRIV004 keeps its own track and slot; the slot read here is the one createRailcarVisit
        // already advanced.
        if (N4MobileUtil.getLocalMapInUserSession("RAIL_CAR_TRACK_ID") != null){
            rCarvTrack = (String) N4MobileUtil.getLocalMapInUserSession("RAIL_CAR_TRACK_ID");
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIV004", RailMobileGuiMetafield.MRIV_NEW_RAILCAR_TRACK, rCarvTrack);
        }
        String rCarvSlot = "";
        if (N4MobileUtil.getLocalMapInUserSession("RAIL_CAR_TRACK_SLOT") != null) {
            rCarvSlot = (String) N4MobileUtil.getLocalMapInUserSession("RAIL_CAR_TRACK_SLOT");
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIV004", RailMobileGuiMetafield.MRIV_NEW_RAILCAR_TRACK_POS, rCarvSlot);
        }
    }

    /**
     * Fields fetched for an existing railcar in processNewRailcarId: the railcar type id and the
     * template type gkey used to build its list value.
     */
    private static final MetafieldIdList METAFIELDID_LIST;
    static {
        METAFIELDID_LIST = new MetafieldIdList();
        METAFIELDID_LIST.add(RailCompoundField.RCARTYP_ID);
        METAFIELDID_LIST.add(RailField.RCAR_RAILCAR_TEMPLATE_TYPE);
   }

}
