/*
 * Handles a tap on one of the pagination buttons of the rail inventory visits page. It reads the
 * rail car visit gkey kept in the user session and passes it to a RailMobileUtil navigation call
 * chosen by the tapped button's id. The two platform buttons swap direction when the session flag
 * "RAIL_CAR_IS_FLIPPED" equals IRailInventory.TRUE_STR. The result of that call is returned, or
 * null if the button matches none of the four.
 */
package com.talbero.rail.web;

import com.talbero.argo.web.IMobileAction;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.context.WebRequestContext;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * RailInvPaginationAction provides the action to be implemented when the user taps on one
 * of the Pagination Buttons on the Rail Inventory Visits Page.
 */
public class RailInvPaginationAction implements IMobileAction {

	/**
	 * Session map key that holds the gkey of the rail car visit currently shown; it is read on
	 * every tap.
	 */
	private static final String RAIL_CAR_GKEY = "RAIL_CAR_GKEY";

	/**
	 * Button ids are compared without regard to case against the field ids of the four pagination
	 * metafields, and at most one navigation call runs per tap.
	 */
	@Nullable
	@Override
	public MessageCollector executeAction(WebRequestContext inContext, String inPageId, List inVariformList, Map<String, FieldChanges> inProgramData, String inSrcButtonId) {
		// Stays null when inSrcButtonId matches no pagination button, which is why the method is
		// marked @Nullable.
		MessageCollector msgCollector = null;

		// get the rail car visit gkey from Session
		Serializable rcarVisitGkey = (Serializable) N4MobileUtil.getLocalMapInUserSession(RAIL_CAR_GKEY);

		// equalsIgnoreCase is called on the constant's id, so a null inSrcButtonId fails each test
		// and falls through to a null result instead of throwing.
		if (RailMobileGuiMetafield.MRIV_NEXT_BUTTON.getFieldId().equalsIgnoreCase(inSrcButtonId)) {
			msgCollector = RailMobileUtil.gotoNextRailcar(inContext, inProgramData, rcarVisitGkey);
		} else if (RailMobileGuiMetafield.MRIV_PREV_BUTTON.getFieldId().equalsIgnoreCase(inSrcButtonId))  {
			msgCollector = RailMobileUtil.gotoPreviousRailcar(inContext, inProgramData, rcarVisitGkey);
        } else if (RailMobileGuiMetafield.MRIV_NEXT_PLAT_BUTTON.getFieldId().equalsIgnoreCase(inSrcButtonId))  {
            // If the flipped flag equals TRUE_STR, next-platform moves to the previous platform;
            // an absent flag or any other value keeps the normal direction, and the null check
            // keeps equals from being called on null.
            if (N4MobileUtil.getLocalMapInUserSession("RAIL_CAR_IS_FLIPPED") != null && N4MobileUtil.getLocalMapInUserSession("RAIL_CAR_IS_FLIPPED").equals(IRailInventory.TRUE_STR)) {
                msgCollector = RailMobileUtil.gotoPreviousPlatform(inContext, inProgramData, rcarVisitGkey);
            } else {
                msgCollector = RailMobileUtil.gotoNextPlatform(inContext, inProgramData, rcarVisitGkey);
            }
        } else if (RailMobileGuiMetafield.MRIV_PREV_PLAT_BUTTON.getFieldId().equalsIgnoreCase(inSrcButtonId))  {
            // Mirror of the next-platform case: a flipped car sends previous-platform to the next
            // platform.
            if (N4MobileUtil.getLocalMapInUserSession("RAIL_CAR_IS_FLIPPED") != null && N4MobileUtil.getLocalMapInUserSession("RAIL_CAR_IS_FLIPPED").equals(IRailInventory.TRUE_STR)) {
                msgCollector = RailMobileUtil.gotoNextPlatform(inContext, inProgramData, rcarVisitGkey);
            } else {
                msgCollector = RailMobileUtil.gotoPreviousPlatform(inContext, inProgramData, rcarVisitGkey);
            }
        }

		return msgCollector;
	}

}
