/*
 * Fills the inventory form "MRIV003" for one railcar visit and keeps helper values in the user
 * session for later mobile steps. populateProgramDataFromDB reads the visit's fields by gkey and
 * asks the "railBizFacade" bean for the units on board. It writes display values into the program
 * data and stores ID, flip flag, meter mark, transfer point, gkey, units and current platform in
 * the session. Boolean fields become TRUE_STR or FALSE_STR, with null treated as false.
 * getMetafieldId maps a mobile GUI field to its entity field through a static map built at class
 * load.
 */
package com.talbero.rail.web;

import com.talbero.argo.web.AbstractMobileFormPopulator;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.query.presentation.QueryUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailField;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.portal.IRailBizFacade;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RailMobileInventoryFormPopulator extends AbstractMobileFormPopulator implements IRailMobileInventoryFormPopulator {

    @Override
    public MessageCollector populateProgramDataFromDB(WebRequestContext inContext, Serializable inRailcarVisitGkey,
                                                      Map<String, FieldChanges> inOutProgramData) {
        // The same collector goes to the facade call, so any messages it records are returned to
        // the caller.
        final MessageCollector mc = new BizResponse();

        // Only the fields in METAFIELDID_LIST are requested, and every field read below appears in
        // that list.
        ValueHolder rcarVisitValues = QueryUtils.retrieveValueObjectForEntity(inContext, "RailcarVisit", inRailcarVisitGkey, METAFIELDID_LIST);

        IRailBizFacade railBizFacade = (IRailBizFacade)PortalApplicationContext.getBean("railBizFacade");
        // The map's size is used below as the platform count with no null check, so the facade
        // must return a map.
        final Map unitsOnBoard = railBizFacade.obtainUnitsOnRailCar(inContext.getUserContext(), mc, inRailcarVisitGkey);

        N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MRIV003",
                RailMobileGuiMetafield.MRIV_RAILCAR_TYPE, rcarVisitValues.getFieldValue(RailCompoundField.RCARV_RAILCAR_TYPE));

        // Track precedence is the visit's own value, then the session value "RAIL_CAR_TRACK_ID",
        // then an empty string.
        String rCarvTrack = "";
        if(rcarVisitValues.getFieldValue(RailBizMetafield.RCARV_TRACK) != null){
            rCarvTrack = (String)rcarVisitValues.getFieldValue(RailBizMetafield.RCARV_TRACK);
        }else if(N4MobileUtil.getLocalMapInUserSession("RAIL_CAR_TRACK_ID")!= null){
            rCarvTrack = (String)N4MobileUtil.getLocalMapInUserSession("RAIL_CAR_TRACK_ID");
        }

        N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MRIV003",
        RailMobileGuiMetafield.MRIV_RAILCAR_TRACK, rCarvTrack);

        // The slot uses the same precedence as the track, with "RAIL_CAR_TRACK_SLOT" as the
        // session fallback.
        String rCarvSlot = "";
        if(rcarVisitValues.getFieldValue(RailBizMetafield.RCARV_TRACK_SLOT) != null){
            rCarvSlot = (String)rcarVisitValues.getFieldValue(RailBizMetafield.RCARV_TRACK_SLOT);
        }else if(N4MobileUtil.getLocalMapInUserSession("RAIL_CAR_TRACK_SLOT")!= null){
            rCarvSlot = (String)N4MobileUtil.getLocalMapInUserSession("RAIL_CAR_TRACK_SLOT");
        }

        N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MRIV003",
        RailMobileGuiMetafield.MRIV_RAILCAR_TRACK_POS, rCarvSlot);

        Object flip= rcarVisitValues.getFieldValue(RailField.RCARV_IS_DIR_FLIPPED);
        String isFlip= IRailInventory.FALSE_STR;
        if (flip != null) {
            // A stored value that is not a Boolean throws ClassCastException here; the same holds
            // for the disconnected, damaged and inspected flags.
            isFlip = ((Boolean) flip).booleanValue() ? IRailInventory.TRUE_STR : IRailInventory.FALSE_STR;
        }
        N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MRIV003",
        RailMobileGuiMetafield.MRIV_RAILCAR_IS_FLIP, isFlip);

        Object disconnectedAtLow= rcarVisitValues.getFieldValue(RailField.RCARV_DISCONNECTED_AT_LOW);
        String isDisconnectedAtLow = IRailInventory.FALSE_STR;
        if (disconnectedAtLow != null) {
            isDisconnectedAtLow = ((Boolean) disconnectedAtLow).booleanValue() ? IRailInventory.TRUE_STR : IRailInventory.FALSE_STR;
        }
        N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MRIV003",
        RailMobileGuiMetafield.MRIV_RAILCAR_DISCONNECTED_AT_LOW, isDisconnectedAtLow);

        // Auxiliary information for mobile processing logic, kept in the user session
        // Current platform (from 1)
        Long currentPlatform = (Long)N4MobileUtil.getLocalMapInUserSession("CURRENT_PLATFORM");
        // A platform already in the session from an earlier call is kept. Otherwise it is 1 when
        // not flipped, or the unit count when flipped: 4 units gives 4, and 0 units gives 0.
        if (currentPlatform == null) {
            // Set current platform: 1 when not flipped, otherwise the last one
            if (isFlip.equals( IRailInventory.FALSE_STR)) {
                currentPlatform = 1L;
            } else {
                // Number of units on board gives the last platform
                final Number num = unitsOnBoard.size();
                currentPlatform = num.longValue();
            }
        }

        // Is damaged
        Object isDamaged= rcarVisitValues.getFieldValue(RailCompoundField.RCARV_RAILCAR_IS_DAMAGED);
        String isDamagedStr= IRailInventory.FALSE_STR;
        if (isDamaged != null) {
            isDamagedStr = ((Boolean) isDamaged).booleanValue() ? IRailInventory.TRUE_STR : IRailInventory.FALSE_STR;
        }
        N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MRIV003",
        RailMobileGuiMetafield.MRIV_RAILCAR_IS_DAMAGED, isDamagedStr);

        // Is inspected
        Object inspected= rcarVisitValues.getFieldValue(RailBizMetafield.RCARV_HAS_BEEN_INSPECTED);
        String inspectedStr= IRailInventory.FALSE_STR;
        if (inspected != null) {
            inspectedStr = ((Boolean) inspected).booleanValue() ? IRailInventory.TRUE_STR : IRailInventory.FALSE_STR;
        }
        N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MRIV003",
        RailMobileGuiMetafield.MRIV_RAILCAR_IS_INSPECTED, inspectedStr);

        // Label is "<id> <platform>/<units>": ID "ABC1", platform 2 and 5 units give "ABC1 2/5"; a
        // null ID prints as "null".
        N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MRIV003",
        RailMobileGuiMetafield.MRIV_RAILCAR_I_D_LABEL, rcarVisitValues.getFieldValue(RailField.RCARV_ID)
                + " " + currentPlatform.toString() + "/" + unitsOnBoard.size());


        // Auxiliary information
        N4MobileUtil.setLocalMapInUserSession("UNITS_ON_BOARD", unitsOnBoard);
        // Later mobile steps read these session keys, so renaming a key here breaks those readers.
        N4MobileUtil.setLocalMapInUserSession("RAIL_CAR_ID", rcarVisitValues.getFieldValue(RailField.RCARV_ID));
        N4MobileUtil.setLocalMapInUserSession("RAIL_CAR_IS_FLIPPED", isFlip);

        Integer meterMark = null;
        // A meter mark that is not an Integer is dropped by the empty catch, and null is then
        // written to both the form and the session.
        try {
            meterMark = (Integer)rcarVisitValues.getFieldValue(RailBizMetafield.RCARV_METER_MARK);
        }catch (ClassCastException e){
            // Do nothing here
        }


        N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MRIV003",
        RailMobileGuiMetafield.MRIV_RAILCAR_METER_MARK, meterMark);
        N4MobileUtil.setLocalMapInUserSession("RAIL_CAR_METER_MARK", meterMark);

        // Unlike the meter mark, a non-String transfer point is not caught and throws
        // ClassCastException.
        String transferZone = (String)rcarVisitValues.getFieldValue(RailBizMetafield.RCARV_TRANSFER_POINT);
        N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MRIV003",
        RailMobileGuiMetafield.MRIV_RAILCAR_TRANSFER_POINT, transferZone);
        N4MobileUtil.setLocalMapInUserSession("RAIL_CAR_TRANSFER_POINT", transferZone);

        N4MobileUtil.setLocalMapInUserSession("RAIL_CAR_GKEY", inRailcarVisitGkey);
        // Writing the platform back means the branch at the start of the platform logic is skipped
        // on every later call for as long as the session keeps this value.
        N4MobileUtil.setLocalMapInUserSession("CURRENT_PLATFORM", currentPlatform);
        return mc;
    }

    /**
     * Returns null for any mobile field that has no entry in MOBILE_FIELDS_MAP.
     */
    protected MetafieldId getMetafieldId(MetafieldId inMobileFieldId) {
        return MOBILE_FIELDS_MAP.get(inMobileFieldId);
    }

    /**
     * Keys are GUI field ids on the MRIV003 form and values are the railcar visit fields that feed
     * them.
     */
    private static final Map<MetafieldId, MetafieldId> MOBILE_FIELDS_MAP;

    /**
     * Shared, fixed list of visit fields that the retrieve query fetches, including RCARTYP_NAME,
     * which no code here reads.
     */
    private static final MetafieldIdList METAFIELDID_LIST = new MetafieldIdList();

    static {
        // Runs once at class load, so both collections are filled before any instance method can
        // use them.
        METAFIELDID_LIST.add(RailField.RCARV_ID);
        METAFIELDID_LIST.add(RailCompoundField.RCARV_RAILCAR_TYPE);
        METAFIELDID_LIST.add(RailCompoundField.RCARV_RAILCAR_IS_DAMAGED);
        METAFIELDID_LIST.add(RailBizMetafield.RCARV_HAS_BEEN_INSPECTED);
        METAFIELDID_LIST.add(RailCompoundField.RCARTYP_NAME);
        METAFIELDID_LIST.add(RailBizMetafield.RCARV_TRACK);
        METAFIELDID_LIST.add(RailBizMetafield.RCARV_TRACK_SLOT);
        METAFIELDID_LIST.add(RailField.RCARV_IS_DIR_FLIPPED);
        METAFIELDID_LIST.add(RailField.RCARV_DISCONNECTED_AT_LOW);
        METAFIELDID_LIST.add(RailBizMetafield.RCARV_TRANSFER_POINT);
        METAFIELDID_LIST.add(RailBizMetafield.RCARV_METER_MARK);
        MOBILE_FIELDS_MAP = new HashMap<MetafieldId, MetafieldId>();
        MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MRIV_RAILCAR_I_D_LABEL, RailField.RCARV_ID);
        MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MRIV_RAILCAR_TYPE, RailCompoundField.RCARV_RAILCAR_TYPE);
        MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MRIV_RAILCAR_TRACK, RailBizMetafield.RCARV_TRACK);
        MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MRIV_RAILCAR_TRACK_POS, RailBizMetafield.RCARV_TRACK_SLOT);
        MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MRIV_RAILCAR_IS_FLIP, RailField.RCARV_IS_DIR_FLIPPED);
        MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MRIV_RAILCAR_IS_DAMAGED, RailCompoundField.RCARV_RAILCAR_IS_DAMAGED);
        MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MRIV_RAILCAR_IS_INSPECTED, RailBizMetafield.RCARV_HAS_BEEN_INSPECTED);
        MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MRIV_RAILCAR_DISCONNECTED_AT_LOW, RailField.RCARV_DISCONNECTED_AT_LOW);
        MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MRIV_RAILCAR_TRANSFER_POINT, RailBizMetafield.RCARV_TRANSFER_POINT);
        MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MRIV_RAILCAR_METER_MARK, RailBizMetafield.RCARV_METER_MARK);
    }
}
