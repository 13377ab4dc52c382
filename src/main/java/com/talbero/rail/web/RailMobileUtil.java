/*
 * Moves a mobile rail inventory screen between railcar visits and between the platforms of the
 * current railcar, reloading the form data and session entries the screen reads. The railcar
 * methods run a finder for the given visit key, sort the visits by track slot, find the current
 * visit in that order and step one place forward or back, wrapping at either end. They then refill
 * the program data from the database for the chosen visit and reset the platform view. The
 * platform methods read the platform map and the current platform number from the user session,
 * which must already be set, and write the new number back. Every successful move ends with
 * clearPlatform, which chooses the variforms for page two and empties the MRIV0041 form data.
 */
package com.talbero.rail.web;

import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.rail.RailField;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.portal.IRailBizFacade;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public final class RailMobileUtil {

    private RailMobileUtil() {
    }

    @Nullable
    public static MessageCollector gotoNextRailcar(final WebRequestContext inContext, final Map<String, FieldChanges> inProgramData, final Serializable inRailcarVisitGkey) {
        MessageCollector msgCollector = null;

        // The finder result is sorted in place below, so the query must return a modifiable list.
        List rcarVisitList = findAllRailcarVisits(inContext, inRailcarVisitGkey);
        if (!rcarVisitList.isEmpty()) {
            sortRailcarList(rcarVisitList);
            IRailBizFacade railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
            RailcarVisit currentRailCarVisit = railBizFacade.findRailCarVisitByGKey(inContext.getUserContext(), inRailcarVisitGkey);
            // The match depends on RailcarVisit equality. If the current visit is not in the list,
            // indexOf gives -1, so the next index becomes 0 and navigation starts at the first
            // railcar.
            int curIndexNum = rcarVisitList.indexOf(currentRailCarVisit);
            int nextIndexNum = curIndexNum + 1;
            // Wraps past the end: with 5 visits and the current one at index 4, the next index is
            // 5, which equals the size, so it becomes 0.
            if (nextIndexNum == rcarVisitList.size()) {
                nextIndexNum = 0;
            }

            RailcarVisit nextRailCarVisit = (RailcarVisit) rcarVisitList.get(nextIndexNum);
            // clear the "CURRENT_PLATFORM" from session
            N4MobileUtil.setLocalMapInUserSession("CURRENT_PLATFORM", null);
            IRailMobileInventoryFormPopulator mobileFormPopulator = (IRailMobileInventoryFormPopulator) inContext.getBean("railMobileInventoryFormPopulator");
            // The program data is filled for the chosen visit before clearPlatform runs. This
            // order lets clearPlatform's null for MRIV0041 replace whatever the populator wrote
            // there.
            mobileFormPopulator.populateProgramDataFromDB(inContext, nextRailCarVisit.getRcarvGkey(), inProgramData);
            clearPlatform(inContext, inProgramData);
            N4MobileUtil.setLocalMapInUserSession("UPDATED_UNITS_ON_BOARD", null);
            msgCollector = new BizResponse();
        }
        // The result is null only when the finder returned no visits, and callers must handle that
        // case. Otherwise it is an empty BizResponse.
        return msgCollector;
    }

    /**
     * Mirrors gotoNextRailcar but steps backward through the same slot-sorted list.
     */
    public static MessageCollector gotoPreviousRailcar(final WebRequestContext inContext, final Map<String, FieldChanges> inProgramData, final Serializable inRailcarVisitGkey) {
        MessageCollector msgCollector = null;

        List rcarVisitList = findAllRailcarVisits(inContext, inRailcarVisitGkey);

        if (!rcarVisitList.isEmpty()) {
            sortRailcarList(rcarVisitList);
            IRailBizFacade railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
            RailcarVisit currentRailCarVisit = railBizFacade.findRailCarVisitByGKey(inContext.getUserContext(), inRailcarVisitGkey);
            int curIndexNum = rcarVisitList.indexOf(currentRailCarVisit);
            int prevIndexNum = curIndexNum - 1;
            // Wraps before the start: the current visit at index 0 gives -1, which becomes size -
            // 1. A visit that is not found gives -2, which also wraps to the last railcar.
            if (prevIndexNum < 0) {
                prevIndexNum = rcarVisitList.size() - 1;
            }

            RailcarVisit prevRailCarVisit = (RailcarVisit) rcarVisitList.get(prevIndexNum);
            // clear the "CURRENT_PLATFORM" from session
            N4MobileUtil.setLocalMapInUserSession("CURRENT_PLATFORM", null);
            IRailMobileInventoryFormPopulator mobileFormPopulator = (IRailMobileInventoryFormPopulator) inContext.getBean("railMobileInventoryFormPopulator");
            mobileFormPopulator.populateProgramDataFromDB(inContext, prevRailCarVisit.getRcarvGkey(), inProgramData);
            clearPlatform(inContext, inProgramData);
            N4MobileUtil.setLocalMapInUserSession("UPDATED_UNITS_ON_BOARD", null);
            msgCollector = new BizResponse();
        }
        return msgCollector;
    }

    @Nullable
    public static MessageCollector gotoNextPlatform(final WebRequestContext inContext, final Map<String, FieldChanges> inProgramData, final Serializable inRailcarVisitGkey) {
        MessageCollector msgCollector = null;

        RailMobileInventory rmi = (RailMobileInventory) inContext.getBean("railMobileInventory");
        // UNITS_ON_BOARD maps platform numbers to unit maps, and CURRENT_PLATFORM holds the number
        // on show. Both must be in the session, because they are dereferenced below.
        Map<Long, Map> allRailcarPlatforms = (Map<Long, Map>) N4MobileUtil.getLocalMapInUserSession("UNITS_ON_BOARD");
        Long currentPlatform = (Long) N4MobileUtil.getLocalMapInUserSession("CURRENT_PLATFORM");
        Serializable rcarVisitGkey = (Serializable) N4MobileUtil.getLocalMapInUserSession("RAIL_CAR_GKEY");

        Map currentPlatformUnits = allRailcarPlatforms.get(currentPlatform);

        // Platforms are numbered 1 to the map size, and the number only moves while it is below
        // that size. With 3 platforms, 2 becomes 3, while 3 stays 3 and only a response is
        // returned.
        if (currentPlatform.intValue() < allRailcarPlatforms.size()) {
            // The prefix increment also updates the local value, so the label below shows the new
            // number, for example "<railcar id> 3/3".
            N4MobileUtil.setLocalMapInUserSession("CURRENT_PLATFORM", ++currentPlatform);
            clearPlatform(inContext, inProgramData);
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIV003", RailMobileGuiMetafield.MRIV_RAILCAR_I_D_LABEL, N4MobileUtil.getLocalMapInUserSession("RAIL_CAR_ID")
                    + " " + currentPlatform + "/" + allRailcarPlatforms.size());
        }
        // A new BizResponse is returned whether or not the platform changed.
        msgCollector = new BizResponse();
        return msgCollector;
    }

    public static MessageCollector gotoPreviousPlatform(final WebRequestContext inContext, final Map<String, FieldChanges> inProgramData, final Serializable inRailcarVisitGkey) {
        MessageCollector msgCollector = null;

        RailMobileInventory rmi = (RailMobileInventory) inContext.getBean("railMobileInventory");
        Long currentPlatform = (Long) N4MobileUtil.getLocalMapInUserSession("CURRENT_PLATFORM");

        Map<Long, Map> allRailcarPlatforms = (Map<Long, Map>) N4MobileUtil.getLocalMapInUserSession("UNITS_ON_BOARD");

        Serializable rcarVisitGkey = (Serializable) N4MobileUtil.getLocalMapInUserSession("RAIL_CAR_GKEY");
        Boolean scrollByRailcar = (Boolean) N4MobileUtil.getLocalMapInUserSession("SCROLL_BY_RAILCAR");

        // The decrement changes the local value before the test. At platform 1 it becomes 0, the
        // test fails, and the session keeps 1.
        if (--currentPlatform >= 1) {
            N4MobileUtil.setLocalMapInUserSession("CURRENT_PLATFORM", currentPlatform);
            clearPlatform(inContext, inProgramData);
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIV003", RailMobileGuiMetafield.MRIV_RAILCAR_I_D_LABEL, N4MobileUtil.getLocalMapInUserSession("RAIL_CAR_ID")
                    + " " + currentPlatform + "/" + allRailcarPlatforms.size());
        }
        msgCollector = new BizResponse();
        return msgCollector;
    }

    /**
     * Runs the named finder with the railcar visit key as its only parameter. It returns the raw
     * retrieved list, whose elements callers cast to RailcarVisit.
     */
    public static List findAllRailcarVisits(final WebRequestContext inContext, final Serializable inRailcarVisitGkey) {
        FinderQuery query = new FinderQuery();
        query.setFinderApiName("subsequentRailcarVisists");
        query.setQueryParameter(RailField.RCARV_GKEY.getFieldId(), inRailcarVisitGkey);
        QueryResult result = N4MobileUtil.getQueryResult(inContext, query);
        return result.getRetrievedResults();
    }

    private static void sortRailcarList(List inRailcarList) {
        // Orders by track slot, with an empty slot read as "0". When both slots parse as integers
        // they compare by number, so "9" comes before "10". Otherwise they compare as strings, so
        // "9" against "A1" is ordered by characters.
        Collections.sort(inRailcarList, new Comparator<RailcarVisit>() {
            @Override
            public int compare(RailcarVisit inObject1, RailcarVisit inObject2) {
                Integer carSlot1 = 0;
                Integer carSlot2 = 0;
                String slot1 = inObject1.getRcarvTrackSlot().isEmpty() ? "0" : inObject1.getRcarvTrackSlot();
                String slot2 = inObject2.getRcarvTrackSlot().isEmpty() ? "0" : inObject2.getRcarvTrackSlot();

                boolean isSlot1Numeric = isInteger(slot1);
                boolean isSlot2Numeric = isInteger(slot2);

                if (isSlot1Numeric && isSlot2Numeric) {
                    try {
                        carSlot1 = Integer.parseInt(slot1);
                        carSlot2 = Integer.parseInt(slot2);
                    }catch (NumberFormatException e) {
                        LOGGER.warn(e);
                        LOGGER.warn("Railcar Slot conversion to Integer failed while sorting railcars on same track.");
                    }
                    return carSlot1.compareTo(carSlot2);
                }
                return slot1.compareTo(slot2);
            }

            // True exactly when Integer.parseInt accepts the text, so "-3" counts as numeric,
            // while values outside the int range count as non-numeric.
            public boolean isInteger(String inInput) {
                try {
                    Integer.parseInt(inInput);
                    return true;
                } catch(NumberFormatException e) {
                    return false;
                }
            }
        });
    }

    /**
     * Resets the platform display shared by both kinds of navigation. It sets the variform list
     * for page "two" and blanks the MRIV0041 form data.
     */
    public static void clearPlatform(final WebRequestContext inContext, final Map<String, FieldChanges> inProgramData) {
        RailMobileInventory rmi = (RailMobileInventory) inContext.getBean("railMobileInventory");

        // Tek browsers also get the navigation form on the page
        if(N4MobileUtil.getBrowserUserAgent().contains("tek_html")){
          rmi.setVariformsOnPage("two", "MRIV003,MRIV0041,MRIVNavigation");
        }
        else {
          rmi.setVariformsOnPage("two", "MRIV003,MRIV0041");
        }

        // A null value is stored rather than the key removed, so MRIV0041 stays in the map with no
        // field changes.
        inProgramData.put("MRIV0041", null);
    }

    private static final Logger LOGGER = Logger.getLogger(RailMobileUtil.class);
}
