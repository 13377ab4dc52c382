/*
 * Runs a handheld rail inspection program. A user can look up containers, inspect them, load them
 * onto rail and discharge them from rail, either by typing unit digits or by picking work from a
 * paged job list. The framework calls initAction to set up forms and fetch two beans, and
 * customizeMenuBarAction to build each page's buttons. It calls executeAction and selectedEntry to
 * react to buttons and row picks, getQueryResult to fill tables, and commitAction to save, which
 * dispatches on the operation kept in the session. State between requests lives in the user
 * session's local map, so getQueryResult must fill the job list keys before a row pick or typed
 * sequence number reads them, and initAction must run before any commit uses its beans.
 */
package com.talbero.rail.web;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.util.ArgoGroovyUtils;
import com.talbero.argo.web.IMobileAction;
import com.talbero.argo.web.IMobleActionsWorkFlow;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.mobile.components.menubar.MenuBarValueObject;
import com.talbero.framework.mobile.configuration.N4Mobile;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.IErrorOverrides;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.web.AbstractMobileProgram;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.RailInspectionOperationsEnum;
import com.talbero.inventory.web.InventoryMobileUtil;
import com.talbero.inventory.web.MobileYardAndRailInspectionHelper;
import com.talbero.rail.portal.IRailBizFacade;
import com.talbero.rail.security.RailMobilePrivs;
import com.talbero.xpscache.ContainerArgoBizMetafield;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Apart from the two beans set by initAction, the instance fields hold fixed keys and field
 * tables. Anything that carries over between requests is kept in the session's local map.
 */
public class RailMobileInspection extends AbstractMobileProgram implements IRailInspection {

	@Override
	@Nullable
	public MessageCollector initAction(WebRequestContext inContext, String inPageId, Map<String, FieldChanges> inProgramData) {
		// Only a user agent containing "tek_html" gets these four unit and line operator fields
		// made read-only; other clients can still edit them.
		if (N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {

			N4MobileUtil.setReadOnly("MRI010", RailMobileGuiMetafield.MR_SAFE_WEIGHT_UNIT, true);
			N4MobileUtil.setReadOnly("MRI010", RailMobileGuiMetafield.MR_TARE_WEIGHT_UNIT, true);
			N4MobileUtil.setReadOnly("MRI006", RailMobileGuiMetafield.MR_OVER_SIZE_UNITS, true);
			N4MobileUtil.setReadOnly("MRI002", RailMobileGuiMetafield.MR_LINE_OPERATOR, true);
		}

		// The ISO code here and the gross weight unit below are read-only for every client.
		N4MobileUtil.setReadOnly("MRI018", RailMobileGuiMetafield.MR_I_S_O_CODE, true);

		//Default focus on placards.
		if (!RailMobilePrivs.MOBILE_RAIL_INSPECTION_PLACARDCHECK.isAllowed(inContext.getUserContext())) {
			// Focus goes to the first placard only for users who have the placards privilege but
			// lack the placard-check one; users with both privileges, or with neither, get no
			// placard focus here.
			if (RailMobilePrivs.MOBILE_RAIL_INSPECTION_PLACARDS.isAllowed(inContext.getUserContext())) {
				N4MobileUtil.setFocused("MRI007", RailMobileGuiMetafield.MR_HZ_PLACARD1, true, false);
			}
		}

		//Default focus on gross weight field.
		N4MobileUtil.setFocused("MRI018", RailMobileGuiMetafield.MR_GROSS_WEIGHT, true, false);

		N4MobileUtil.setReadOnly("MRI018", RailMobileGuiMetafield.MR_GROSS_WEIGHT_UNIT, true);

		// Only the labels of the bundle ID fields on MRI009 are hidden; the fields themselves stay
		// rendered.
		N4MobileUtil.setLabelHidden("MRI009", RailMobileGuiMetafield.MR_BUNDLE_I_D1, true);
		N4MobileUtil.setLabelHidden("MRI009", RailMobileGuiMetafield.MR_BUNDLE_I_D2, true);
		N4MobileUtil.setLabelHidden("MRI009", RailMobileGuiMetafield.MR_BUNDLE_I_D3, true);
		N4MobileUtil.setLabelHidden("MRI009", RailMobileGuiMetafield.MR_BUNDLE_I_D4, true);
		N4MobileUtil.setLabelHidden("MRI009", RailMobileGuiMetafield.MR_BUNDLE_I_D5, true);
		N4MobileUtil.setLabelHidden("MRI009", RailMobileGuiMetafield.MR_BUNDLE_I_D6, true);
		N4MobileUtil.setLabelHidden("MRI009", RailMobileGuiMetafield.MR_BUNDLE_I_D7, true);

		// The facade comes from the portal application context and the helper from the request
		// context. commitAction and commitContainerLoadDischInfo dereference these fields, so a
		// commit that runs before initAction would find them null.
		_railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
		_railHelper = (MobileYardAndRailInspectionHelper) inContext.getBean("mobileYardAndRailInspectionHelper");
		return null;
	}

	/**
	 * Builds two separate layouts. Pages other than "one" and "duplicates" get CLEAR, back and
	 * cancel handling. On "one" and "duplicates", SHORTCUT, SEND and MENU are stripped and rebuilt
	 * according to the forms shown. The title is passed back unchanged.
	 */
	@Override
	public String customizeMenuBarAction(WebRequestContext inContext, String inPageId, String inTitle, List inVariformIDs,
	                                     List<MenuBarValueObject> inOutTitleBarItems, List<MenuBarValueObject> inOutMenuBarItems) {
		// add the menu bar buttons the page needs
		if (!"one".equals(inPageId) && !"duplicates".equals(inPageId)) {
			// CLEAR goes first, and only on the "optional" page while the bundle form MRI009 is
			// shown.
			if ("optional".equals(inPageId) && inVariformIDs.contains("MRI009")) {
				// add the CLEAR button on bundle form
				inOutMenuBarItems.add(0, MenuBarValueObject.createMenuBarValueObject("CLEAR"));
			}

			// When MRI018 is shown, position 1 gets BACK while a job list operation is active
			// (MAIN_OPERATION in the session) and BACK_AND_NO_VALIDATE otherwise.
			if (inVariformIDs.contains("MRI018")) {
				if (N4MobileUtil.getLocalMapInUserSession("MAIN_OPERATION") != null) {
					inOutMenuBarItems.add(1, MenuBarValueObject.createMenuBarValueObject("BACK"));
				} else {
					inOutMenuBarItems.add(1, MenuBarValueObject.createMenuBarValueObject("BACK_AND_NO_VALIDATE"));
				}
			}
			// MENU is appended after everything added so far, so it sits at the end.
			inOutMenuBarItems.add(inOutMenuBarItems.size(), MenuBarValueObject.createMenuBarValueObject("MENU"));

			MenuBarValueObject cancel;
			// On "optional" and "two", an error button (SHOW_ERROR or CLEAR_ERROR) in the list
			// sets CANCEL_FLAG in the session. The flag then suppresses the CNL button on these
			// pages until a page outside "one", "duplicates", "optional" and "two" removes it in
			// the else branch below.
			if ("optional".equals(inPageId) || "two".equals(inPageId)) {
				for (MenuBarValueObject mbarv : inOutMenuBarItems) {
					if ("SHOW_ERROR".equals(mbarv.getId()) || "CLEAR_ERROR".equals(mbarv.getId())) {
						N4MobileUtil.setLocalMapInUserSession(CANCEL_FLAG, CANCEL_FLAG);
						break;
					}
				}
				if (N4MobileUtil.getLocalMapInUserSession(CANCEL_FLAG) == null) {
					String mobileConst = "BACK_AND_NO_VALIDATE";

					// The CNL button is added only when neither MRI018 nor MRI019 is shown. It is
					// BACK on page "two" and BACK_AND_NO_VALIDATE on "optional", relabelled "CNL".
					if (!inVariformIDs.contains("MRI018") && !inVariformIDs.contains("MRI019")) {
						if ("two".equals(inPageId)) {
							mobileConst = "BACK";
						}
						cancel = MenuBarValueObject.createMenuBarValueObject(mobileConst);
						if (cancel != null) {
							cancel.setLabel("CNL");
							inOutMenuBarItems.add(cancel);
						}
					}
				}

				// On the unit query result form MRIVContInsp, BACK_AND_NO_VALIDATE, SHORTCUT, SEND
				// and COMMIT are removed, which also drops a CNL button built from
				// BACK_AND_NO_VALIDATE. The loop walks a copy because removing from the list being
				// iterated would throw ConcurrentModificationException.
				if (inVariformIDs.contains("MRIVContInsp")) {
					List<MenuBarValueObject> modified = new ArrayList<MenuBarValueObject>(inOutMenuBarItems);
					for (MenuBarValueObject obj : modified) {
						if (obj.getId().equals("BACK_AND_NO_VALIDATE") || obj.getId().equals("SHORTCUT") || obj.getId().equals("SEND") || obj.getId().equals("COMMIT")) {
							inOutMenuBarItems.remove(obj);
						}
					}
				}
			} else {
				// Any page in this branch other than "optional" and "two" clears the cancel flag,
				// so the next visit to those pages starts without it.
				N4MobileUtil.removeLocalMapInUserSession(CANCEL_FLAG);
			}
		} else {

			// Iterating over a copy lets matching buttons be removed from the caller's list
			// without a ConcurrentModificationException.
			List<MenuBarValueObject> menuItemsCopy = new ArrayList<MenuBarValueObject>(inOutMenuBarItems);

			for (MenuBarValueObject obj : menuItemsCopy) {
				// SHORTCUT, MENU and SEND are removed first, so the code below can re-insert them
				// in known positions.
				if (obj.getId().equals("SHORTCUT") || obj.getId().equals("MENU") || obj.getId().equals("SEND")) {
					inOutMenuBarItems.remove(obj);
				}
			}

			// The checks run in order, so MRI017 or MRI019 wins over MRI001, and MRI001 wins over
			// MRJobList; the job list also gets RELOAD at position 1. If none of these forms is
			// shown, no leading button is added.
			if (inVariformIDs.contains("MRI017") || inVariformIDs.contains("MRI019")) {
				inOutMenuBarItems.add(0, MenuBarValueObject.createMenuBarValueObject("SHORTCUT"));
			} else if (inVariformIDs.contains("MRI001")) {
				inOutMenuBarItems.add(0, MenuBarValueObject.createMenuBarValueObject("SEND"));
			} else if (inVariformIDs.contains("MRJobList")) {
				inOutMenuBarItems.add(0, MenuBarValueObject.createMenuBarValueObject("SEND"));
				inOutMenuBarItems.add(1, MenuBarValueObject.createMenuBarValueObject("RELOAD"));
			}

			inOutMenuBarItems.add(inOutMenuBarItems.size(), MenuBarValueObject.createMenuBarValueObject("MENU"));

			// On MRI019 the back button goes to position 1, right after the leading SHORTCUT. It
			// is BACK only while MAIN_OPERATION is set.
			if (inVariformIDs.contains("MRI019")) {
				if (N4MobileUtil.getLocalMapInUserSession("MAIN_OPERATION") != null) {
					inOutMenuBarItems.add(1, MenuBarValueObject.createMenuBarValueObject("BACK"));
				} else {
					inOutMenuBarItems.add(1, MenuBarValueObject.createMenuBarValueObject("BACK_AND_NO_VALIDATE"));
				}
			}
		}
		return inTitle;
	}

	/**
	 * The workflow bean is asked for an action first, but a unit query typed on MRI001 is checked
	 * before that action runs and returns early. A workflow action, when present, then handles the
	 * request. Only without one does the built-in handling of back, job list paging and sequence
	 * entry run.
	 */
	@Override
	@Nullable
	public MessageCollector executeAction(WebRequestContext inContext, String inPageId, List inVariformList, Map<String, FieldChanges> inProgramData,
	                                      String inSrcButtonId) {

		IMobleActionsWorkFlow workFlow = (IMobleActionsWorkFlow) inContext.getBean("railMobileInspectionWorkFlow");

		IMobileAction mobileAction = workFlow.getAction(inContext, inPageId, inVariformList, inProgramData, inSrcButtonId);

		// This collector is the one filled by the built-in branches; the query branch may replace
		// it.
		MessageCollector msgCollector = new BizResponse();

		// A trailing '?' on the unit id asks for a query of the matching units.
		String unitId = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI001", RailMobileGuiMetafield.MR_CONTAINER_I_D);
		// The unit id is read from MRI001 even when that form is absent, but the query runs only
		// when MRI001 is among the posted forms. The last character is dropped, so "ABCU12?"
		// becomes "ABCU12".
		if (unitId != null && unitId.contains("?") && inVariformList.contains("MRI001")) {

			// The query result is always placed on page "two", whatever page the request came
			// from.
			String pageId = "two";
			// The result form's entry in the program data is set to null before the query may fill
			// the program data, and its inspection button is hidden.
			inProgramData.put("MRIVContInsp", null);

			N4MobileUtil.setRendered("MRIVContInsp",
					RailMobileGuiMetafield.RINV_UNIT_INSPECTION_BUTTON, false);

			String container = unitId.substring(0, unitId.length() - 1);
			msgCollector = validateContainerForQuery(inContext, inProgramData, container, pageId);

			// A null here means exactly one unit matched and its data was loaded. It is still
			// turned into a SEVERE VALIDATION__ERROR response, so a query always returns a
			// non-null collector.
			if (msgCollector == null) {
				msgCollector = new BizResponse();
				msgCollector.appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.VALIDATION__ERROR, null, null);
			}

			// Writing the stripped id back removes the "?" from the field, so the next send does
			// not repeat the query.
			N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRI001", RailMobileGuiMetafield.MR_CONTAINER_I_D, container);

			return msgCollector;
		}
		// A workflow action, when found, handles the request entirely; the built-in branches below
		// run only when getAction returns null.
		if (mobileAction != null) {
			return mobileAction.executeAction(inContext, inPageId, inVariformList, inProgramData, inSrcButtonId);
		} else {

			try {
				// back button returns to the job list when a job list operation is active
				if ((FrameworkGuiMetafield.MOBILE_BUTTON_BACK.getFieldId().equals(inSrcButtonId) && !"optional".equals(inPageId))
						|| (FrameworkGuiMetafield.MOBILE_BUTTON_BACK.getFieldId().equals(inSrcButtonId) && "duplicates".equals(inPageId) && inVariformList.contains("MRI019"))
				) {

					// Back acts only while a job list operation is active. It clears the forms,
					// drops the job list session keys, puts the job list forms back on
					// "duplicates" and keeps the stored page. Without MAIN_OPERATION it returns
					// null, with no messages.
					if (N4MobileUtil.getLocalMapInUserSession("MAIN_OPERATION") != null) {

						RailInspMobileUtil.clearFieldsInForms(inContext, inProgramData);
						inProgramData.put("MRJobList", null);

						N4MobileUtil.removeLocalMapInUserSession("MAIN_OPERATION");
						N4MobileUtil.removeLocalMapInUserSession("TBD_WI_MOVE_KIND");

						setVariformsOnPage("duplicates", "MRSelection,MRJobList,MRNavigation");

						// When no page was stored yet, page 1 is written, so later paging and
						// getQueryResult start from it.
						Integer pageNumber = (Integer) N4MobileUtil.getLocalMapInUserSession(JOB_LIST_PAGE);

						if (pageNumber == null) {
							pageNumber = 1;
						}

						N4MobileUtil.setLocalMapInUserSession(JOB_LIST_PAGE, pageNumber);

						// This class returns a SEVERE VALIDATION__DUPLICATE message each time it
						// swaps the displayed forms, here back to the job list. The same message
						// appears in paging, selection and commit.
						msgCollector.appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.VALIDATION__DUPLICATE, null, null);
						return msgCollector;
					} else {
						return null;
					}

				} else if (RailMobileGuiMetafield.MR_NEXT_LIST_BUTTON.getFieldId().equals(inSrcButtonId) || RailMobileGuiMetafield.MR_PREV_LIST_BUTTON.getFieldId().equals(inSrcButtonId)) {

					// The page moves by one with no bounds check here. The previous button is
					// hidden on page 1, and getQueryResult steps back a page that ran past the
					// end. For example, page 2 with Next stores 3.
					boolean nextButton = RailMobileGuiMetafield.MR_NEXT_LIST_BUTTON.getFieldId().equals(inSrcButtonId);
					Integer pageNumber = (Integer) N4MobileUtil.getLocalMapInUserSession(JOB_LIST_PAGE);

					if (pageNumber == null) {
						pageNumber = 1;
					}

					inProgramData.put("MRJobList", null);

					N4MobileUtil.setLocalMapInUserSession(JOB_LIST_PAGE, nextButton ? pageNumber + 1 : pageNumber - 1);

					msgCollector.appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.VALIDATION__DUPLICATE, null, null);
					return msgCollector;
				} else if (inPageId.equals("duplicates") && inVariformList.contains("MRSelection")) {
					// On "duplicates" with the selection form, any other button is treated as a
					// typed sequence number or container digits. The button id is passed on and
					// may end up as the move kind.
					return processSeqCtrDigits(inContext, inProgramData, inSrcButtonId);
				}
			} catch (Throwable t) {
				// Every Throwable, errors included, is reported as INV_SYSTEM_ERROR; the original
				// exception is not logged here.
				msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.INV_SYSTEM_ERROR, null, null));
				return msgCollector;
			}
		}
		return null;
	}

	/**
	 * A row pick is handled in one of two ways. When visit keys from several matching units are in
	 * the session, the picked key is loaded into the forms. Otherwise, on the job list, the picked
	 * work instruction starts a job list operation. Any other case returns null.
	 */
	@Override
	@Nullable
	public MessageCollector selectedEntry(int inSelectedRowIndex, List inSelectedEntryKey, List<String> inVariformList,
	                                      Map<String, FieldChanges> inProgramData) {

		final WebRequestContext context = N4Mobile.getInstance().getRequestContext();
		Set<Object> multipleKeys = (Set<Object>) N4MobileUtil.getLocalMapInUserSession(_multipleKeys);
		// The stored set takes precedence even when the job list form is shown. A row index maps
		// to a key through the set's iteration order, the same order getQueryResult used to build
		// the MRI013 rows, so the set must not change between the two calls.
		if (multipleKeys != null && !multipleKeys.isEmpty()) {

			// One of the key is selected from multiple matching records
			Serializable ufvGkey = (Serializable) multipleKeys.toArray()[inSelectedRowIndex];

			// remember the selected visit key in the session
			N4MobileUtil.setLocalMapInUserSession(UnitField.UFV_GKEY.getFieldId(), ufvGkey);

			IRailMobileInspectionFormPopulator mobileFormPopulator = (IRailMobileInspectionFormPopulator) context.getBean(
					"railMobileInspectionFormPopulator");

			mobileFormPopulator.populateProgramDataFromDB(context, ufvGkey, inProgramData);
		} else if (inVariformList.contains("MRJobList")) {

			MessageCollector msgCollector = new BizResponse();
			inProgramData.put("MRI019", null);

			// JOB_SELECTION_LIST holds only the rows of the current page, so the index is relative
			// to that page. Each row keeps the unit id at index 1, the to-position at index 3 and
			// the move kind as its last element.
			List keys = (List) N4MobileUtil.getLocalMapInUserSession(JOB_SELECTION_LIST);

			List selection = (List) keys.toArray()[inSelectedRowIndex];
			String unitId = (String) selection.get(1);
			String wiMoveKind = (String) selection.get(selection.size() - 1);

			// Any move kind other than RailDisch, compared ignoring case, is stored as RailLoad.
			if (!wiMoveKind.equalsIgnoreCase(WiMoveKindEnum.RailDisch.getKey())) {
				wiMoveKind = WiMoveKindEnum.RailLoad.getKey();
			}

			// These three keys mark a job list operation. MAIN_OPERATION later makes back and
			// commit return to the job list.
			N4MobileUtil.setLocalMapInUserSession("TBD_WI_MOVE_KIND", wiMoveKind);
			N4MobileUtil.setLocalMapInUserSession("MAIN_OPERATION", RailInspectionOperationsEnum.JOBLIST.getKey());
			N4MobileUtil.setLocalMapInUserSession("JOB_SELECTED_GKEY", unitId);

			// Ids containing "TBD_" are not looked up: their stow position is derived and MRI019
			// is shown on "duplicates". Other ids go to RailUnitsFinderAction with a null
			// operation argument, and MRI018 is shown on page "two".
			if (!unitId.contains("TBD_")) {

				RailUnitsFinderAction railUnitsFinderAction = (RailUnitsFinderAction) context.getBean("railUnitsFinderAction");

				msgCollector = railUnitsFinderAction.processDigitsBasedOnOperation(context, inProgramData, null);

				N4MobileUtil.getUserModel().getDisplayedVariforms().put("two", "MRI018");
			} else {

				String toPos = (String) selection.get(3);
				// For example, a to-position "R-AB12-3" is stored as "AB12.3"; see
				// getFinalStowPosition.
				toPos = getFinalStowPosition(toPos);

				N4MobileUtil.setLocalMapInUserSession("TBD_WI_TO_POS", toPos);
				N4MobileUtil.getUserModel().getDisplayedVariforms().put("duplicates", "MRI019");

				msgCollector = new BizResponse();
				msgCollector.appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.VALIDATION__DUPLICATE, null, null);
			}

			return msgCollector;
		}

		return null;
	}

	/**
	 * Supplies rows for two tables. MRI013 lists the unit ids of several matching visits, and
	 * MRJobList shows one page of the sorted work instruction list. Any other table gets an empty
	 * immutable list.
	 */
	@Override
	public List getQueryResult(WebRequestContext inContext, String inVariTableId, Set inQueryFields, Map<String, FieldChanges> inProgramData) {

		boolean jobListSelect = inVariTableId.equals("MRJobList");

		final WebRequestContext context = N4Mobile.getInstance().getRequestContext();
		MessageCollector msgCollector = new BizResponse();

		List<List> list = new ArrayList<List>();

		// Builds one single-column row per stored visit key, in the set's iteration order;
		// selectedEntry relies on that order to map a row index back to its key.
		if (inVariTableId.equals("MRI013")) {

			Set<Object> multipleKeys = (Set<Object>) N4MobileUtil.getLocalMapInUserSession(_multipleKeys);

			for (Object elm : multipleKeys) {

				Serializable ufvGkey = (Serializable) elm;

				MetafieldIdList qualifiedFields = new MetafieldIdList();
				// When the unit id cannot be qualified for UnitFacilityVisit, the field list stays
				// empty and getFieldValue returns null, giving a null cell.
				resolveAndAddField(qualifiedFields, InventoryField.UNIT_ID);

				ValueObject values = N4Mobile.getInstance().getEntityFieldValues("UnitFacilityVisit", ufvGkey, qualifiedFields, false);
				Object unitId = getFieldValue(values, InventoryField.UNIT_ID);

				List<Object> row = new ArrayList<Object>();

				row.add(unitId);

				list.add(row);
			}
			return list;
		} else if (jobListSelect) {

			// The full sorted list is stored as COMPLETE_JOB_LIST, which processSeqCtrDigits
			// searches by container digits. The current page's slice is stored as
			// JOB_SELECTION_LIST for row picks and sequence numbers.
			N4MobileUtil.removeLocalMapInUserSession(COMPLETE_JOB_LIST);

			RailInspMobileUtil railInspMobileUtil = (RailInspMobileUtil) context.getBean("railInspMobileUtil");

			String craneId = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI017", RailMobileGuiMetafield.MR_CRANE_I_D);
			list = railInspMobileUtil.getSortedWIList(context, msgCollector, inQueryFields, craneId);

			N4MobileUtil.setLocalMapInUserSession(COMPLETE_JOB_LIST, list);

			int size = list.size();

			// The page number is 1-based and defaults to 1.
			Integer pageNumber = (Integer) N4MobileUtil.getLocalMapInUserSession(JOB_LIST_PAGE);

			if (pageNumber == null) {
				pageNumber = 1;
			}

			// Items per page come from configuration for the user's context. processSeqCtrDigits
			// reads the same setting, so its row arithmetic matches these pages.
			int itemsPerPage = (int) ArgoConfig.JOB_LIST_ITEM_PER_PAGE.getValue(inContext.getUserContext());

			// If the list has shrunk past the stored page, this steps back one page. For example,
			// page 3 with 10 per page and 20 items becomes page 2. It keeps stepping back until the
			// page holds items or page 1 is reached.
			while ((pageNumber > 1) && ((pageNumber - 1) * itemsPerPage) >= size) {
				pageNumber = pageNumber - 1;
				N4MobileUtil.setLocalMapInUserSession(JOB_LIST_PAGE, pageNumber);
			}

			// Prev is shown on every page except 1, and Next only when items remain after this
			// page. Example: with 25 items at 10 per page, page 2 gives 25 - 20 = 5, so Next
			// shows; page 3 gives -5, so it hides.
			N4MobileUtil.setRendered("MRNavigation", RailMobileGuiMetafield.MR_PREV_LIST_BUTTON, pageNumber != 1);
			N4MobileUtil.setRendered("MRNavigation", RailMobileGuiMetafield.MR_NEXT_LIST_BUTTON, (size - (pageNumber * itemsPerPage)) > 0);

			// With no items, JOB_SELECTION_LIST keeps whatever value it held before.
			if (size == 0) {
				return new ArrayList<>();
			} else {

				// Example: 25 items, 10 per page, page 3 gives start 20 and rest 5, so items 20 to
				// 24 are taken. The slice is copied into a new list because subList is only a view
				// of the full list.
				int startIndex = (pageNumber - 1) * itemsPerPage;
				int rest = (size - startIndex);

				List pageList = new ArrayList(list.subList(startIndex, rest < itemsPerPage ? startIndex + rest : startIndex + itemsPerPage));

				N4MobileUtil.setLocalMapInUserSession(JOB_SELECTION_LIST, pageList);

				return pageList;
			}
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * Adds the field only when it resolves for UnitFacilityVisit; otherwise the list is left as it
	 * was.
	 */
	private static void resolveAndAddField(MetafieldIdList inQualifiedFields, MetafieldId inField) {
		MetafieldId qualifiedField = UnitField.getQualifiedField(inField, "UnitFacilityVisit");
		if (qualifiedField != null)
			inQualifiedFields.add(qualifiedField);
	}

	/**
	 * Returns null when the field does not resolve, otherwise the value held in the value object
	 * for the qualified field.
	 */
	@Nullable
	private static Object getFieldValue(ValueObject inValues, MetafieldId inField) {
		MetafieldId qualifiedField = UnitField.getQualifiedField(inField, "UnitFacilityVisit");
		if (qualifiedField == null) {
			return null;
		} else
			return inValues.getFieldValue(qualifiedField);
	}

	/**
	 * Dispatches on the session "operation". LOAD and DISCHLOC check required values, save
	 * container details and then call the business tier. DISCHARGE only moves on to the discharge
	 * location form, and INSPECTION saves the inspection and may discharge. Each step returns at
	 * the first collector with an error, and with no operation null is returned.
	 */
	@Override
	public MessageCollector commitAction(WebRequestContext inContext, String inPageId, String inButtonId,
	                                     Map<String, FieldChanges> inProgramData) {

		String currentOperation = (String) N4MobileUtil.getLocalMapInUserSession("operation");

		String mainOperation = (String) N4MobileUtil.getLocalMapInUserSession("MAIN_OPERATION");

		MessageCollector msg;

		if (currentOperation != null) {

			// The order matters. Required values are checked, then container details are saved,
			// then the load runs, so a failed load happens after the details were already sent.
			// Forms are cleared only when all three pass.
			if (RailInspectionOperationsEnum.LOAD.getKey().equals(currentOperation)) {

				msg = RailInspMobileUtil.checkForNullValue(inProgramData, currentOperation);
				if (msg != null && msg.hasError()) {
					return msg;
				}

				msg = commitContainerLoadDischInfo(inContext, inProgramData);
				if (msg != null && msg.hasError()) {
					return msg;
				}

				msg = loadToRail(inContext, inProgramData);
				if (msg != null && msg.hasError()) {
					return msg;
				}

				RailInspMobileUtil.clearFieldsInForms(inContext, inProgramData);
			} else if (RailInspectionOperationsEnum.DISCHARGE.getKey().equals(currentOperation)) {

				// switch to the discharge location step
				N4MobileUtil.getUserModel().getDisplayedVariforms().put("two", "MRI022");
				// Discharge takes two commits. This first one shows MRI022 on page "two" and sets
				// the operation to DISCHLOC, so the next commit takes the DISCHLOC branch, which
				// does the discharge.
				N4MobileUtil.setLocalMapInUserSession("operation", "DISCHLOC");

				String grossWt = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI018", RailMobileGuiMetafield.MR_GROSS_WEIGHT);

				// A missing gross weight is stored in the session as 0.0. Text that is not a
				// number makes parseDouble throw NumberFormatException, which is not caught here.
				if (grossWt == null || grossWt.isEmpty()) {
					grossWt = "0.0";
				}

				N4MobileUtil.setLocalMapInUserSession(InventoryBizMetafield.UNIT_GOODS_AND_CTR_WT_KG_LONG.getFieldId(), Double.parseDouble(grossWt));

				try {
					// Custom code validates the form under the DISCHARGE operation name. Its
					// result is not returned, so a BizViolation does not stop the move to the
					// discharge location form.
					Map args = new HashMap();
					args.put(InventoryBizMetafield.RDT_FORM_CHANGES, inProgramData);
					args.put(InventoryBizMetafield.MOBILE_OPERATION_NAME, RailInspectionOperationsEnum.DISCHARGE.getKey());
					args.put(InventoryBizMetafield.RDT_APPLICATION_NAME, "RailOrYardInspectionProgram");
					ArgoGroovyUtils.validateChangesUsingCustomCode(args);
				} catch (BizViolation inBizViolation) {
					// only BizViolation is logged here; other exceptions propagate
					LOGGER.error(inBizViolation);
				}

				// This branch returns before the job list wrap-up below, so MAIN_OPERATION stays
				// set until the DISCHLOC commit.
				return new BizResponse();
			} else if (RailInspectionOperationsEnum.INSPECTION.getKey().equals(currentOperation)) {

				// Saves the inspection. Then, only when a discharge location is filled on MRI002,
				// it discharges the container whose number is on MRI002 through the facade.
				msg = commitContainerInformation(inContext, inProgramData);
				if (msg != null && msg.hasError()) {
					return msg;
				}

				String eqID = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData,
						"MRI002", RailMobileGuiMetafield.MR_CONTAINER_NUMBER);

				String dischargeLoc = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData,
						"MRI002", RailMobileGuiMetafield.MR_DISCHARGE_LOC);

				if (dischargeLoc != null && !dischargeLoc.isEmpty()) {
					msg = _railBizFacade.dischargeUnitFromRail(inContext.getUserContext(), eqID, dischargeLoc);
					if (msg != null && msg.hasError()) {
						return msg;
					}
				}

				// After an inspection, RETURN_TO_OPERATION restores LOAD or DISCHARGE as the
				// current operation; any other value is only removed. Without it, all session
				// program data is cleared and the operation form shows the inspection operation
				// again.
				String returnOperation = (String) N4MobileUtil.getLocalMapInUserSession("RETURN_TO_OPERATION");

				if (returnOperation != null) {
					if (RailInspectionOperationsEnum.LOAD.getKey().equals(returnOperation)) {
						N4MobileUtil.setLocalMapInUserSession("operation", RailInspectionOperationsEnum.LOAD.getKey());
					} else if (RailInspectionOperationsEnum.DISCHARGE.getKey().equals(returnOperation)) {
						N4MobileUtil.setLocalMapInUserSession("operation", RailInspectionOperationsEnum.DISCHARGE.getKey());
					}
					N4MobileUtil.removeLocalMapInUserSession("RETURN_TO_OPERATION");
				} else {
					N4MobileUtil.clearAllProgramDataInUserSession();
					// put the current operation back on the operation form
					N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRI017", RailMobileGuiMetafield.MR_OPERATION,
							RailInspectionOperationsEnum.getEnum(currentOperation));

				}
			} else if ("DISCHLOC".equals(currentOperation)) {

				// Runs the same three steps as LOAD but ends in dischargeFromRail. That call reads
				// the container number that commitContainerLoadDischInfo copies into MRI019, so
				// the save must come first.
				msg = RailInspMobileUtil.checkForNullValue(inProgramData, currentOperation);
				if (msg != null && msg.hasError()) {
					return msg;
				}

				msg = commitContainerLoadDischInfo(inContext, inProgramData);
				if (msg != null && msg.hasError()) {
					return msg;
				}

				msg = dischargeFromRail(inContext, inProgramData);
				if (msg != null && msg.hasError()) {
					return msg;
				}

				RailInspMobileUtil.clearFieldsInForms(inContext, inProgramData);
			}

			// For a job list operation, a commit that reaches here ends the operation: job list
			// keys are dropped, COMMIT_OK is set and the job list forms return on "duplicates".
			// The first DISCHARGE step never gets here because it returned earlier. JOB_LIST_PAGE
			// is kept, so the list reopens on the same page.
			if (mainOperation != null) {

				msg = new BizResponse();

				N4MobileUtil.removeLocalMapInUserSession("MAIN_OPERATION");
				N4MobileUtil.removeLocalMapInUserSession("TBD_WI_MOVE_KIND");
				N4MobileUtil.removeLocalMapInUserSession(JOB_SELECTION_LIST);

				N4MobileUtil.setLocalMapInUserSession("COMMIT_OK", "OK");
				inProgramData.put("MRJobList", null);

				setVariformsOnPage("duplicates", "MRSelection,MRJobList,MRNavigation");
				msg.appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.VALIDATION__DUPLICATE, null, null);
				return msg;
			}
		}
		return null;
	}

	/**
	 * Clears a bundle only while UNBUNDLE_ALL is unset. The master value is kept in fresh field
	 * changes that replace the form's data, the ID fields in the old changes are reset, and the
	 * old changes are saved under OLD_BUNDLE. Later clears do nothing while the flag stays true.
	 */
	@Override
	public void clearAction(WebRequestContext inContext, String inPageId, List<String> inVariformList, Map<String, FieldChanges> inProgramData) {

		if (inVariformList.contains("MRI009")) {
			Boolean unBundleAllFlag = (Boolean) N4MobileUtil.getLocalMapInUserSession(UNBUNDLE_ALL);
			if (unBundleAllFlag == null || !unBundleAllFlag) {
				FieldChanges slaveFcs = inProgramData.get("MRI009");
				FieldChanges newFcs = null;

				// With no changes on MRI009, the form's data becomes null and null is saved as
				// OLD_BUNDLE, but the flag is still set.
				if (slaveFcs != null && slaveFcs.getFieldChangeCount() > 0) {
					newFcs = new FieldChanges();
					// When the form has any change, a change for the master field must exist,
					// since its new value is read without a null check. Each ID field then gets
					// its prior value, or an empty string when it has no change.
					newFcs.setFieldChange(RailMobileGuiMetafield.MR_BUNDLE_MASTER, slaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_MASTER).getNewValue());
					slaveFcs.setFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D1, slaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D1) != null ? slaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D1).getPriorValue() : "");
					slaveFcs.setFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D2, slaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D2) != null ? slaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D2).getPriorValue() : "");
					slaveFcs.setFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D3, slaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D3) != null ? slaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D3).getPriorValue() : "");
					slaveFcs.setFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D4, slaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D4) != null ? slaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D4).getPriorValue() : "");
					slaveFcs.setFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D5, slaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D5) != null ? slaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D5).getPriorValue() : "");
					slaveFcs.setFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D6, slaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D6) != null ? slaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D6).getPriorValue() : "");

					// the seventh bundle field is not always on the form
					if (slaveFcs.getFieldIds().contains(RailMobileGuiMetafield.MR_BUNDLE_I_D7)) {
						slaveFcs.setFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D7, slaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D7) != null ? slaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D7).getPriorValue() : "");
					}
				}

				N4MobileUtil.setLocalMapInUserSession(UNBUNDLE_ALL, Boolean.TRUE);
				N4MobileUtil.setLocalMapInUserSession(OLD_BUNDLE, slaveFcs);
				inProgramData.put("MRI009", newFcs);
			}
		}
	}

	/**
	 * Sends the container digits and stow position from MRI018 and the crane from MRI017 to
	 * "invRailLoadThruXPS" through the overrides-aware invoke. When the reply's error overrides
	 * contain GROOVY_OVERRIDABLE_FAILURE, that key is registered as an overridable error. A null
	 * collector is returned as is, and commitAction treats it as success.
	 */
	@Nullable
	private MessageCollector loadToRail(WebRequestContext inContext, Map<String, FieldChanges> inProgramData) {
		String ctrId = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI018", RailMobileGuiMetafield.MR_CONTAINER_NUMBER);
		String location = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI018", RailMobileGuiMetafield.MR_LOCATION);
		String craneId = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI017", RailMobileGuiMetafield.MR_CRANE_I_D);

		BizRequest request = new BizRequest(inContext.getUserContext());

		request.setParameter(InventoryBizMetafield.UNIT_DIGITS.getFieldId(), ctrId);
		request.setParameter(InventoryBizMetafield.UNIT_STOW_POS.getFieldId(), location);
		request.setParameter(InventoryBizMetafield.VESSEL_CRANE.getFieldId(), craneId);
		PropertyKey overridablePropKey = ArgoPropertyKeys.GROOVY_OVERRIDABLE_FAILURE;
		BizResponse response = InventoryMobileUtil.overridesAwareBizTierInvoke(request, "invRailLoadThruXPS");
		MessageCollector msgCollector = response.getMessageCollector();

		if (msgCollector != null) {

			IErrorOverrides errorOverrides = msgCollector.getErrorOverrides();
			if (InventoryMobileUtil.nullSafeKeyContainsCheck(overridablePropKey, errorOverrides)) {
				N4MobileUtil.addOverridableError(overridablePropKey);
			}
		}
		return msgCollector;
	}

	/**
	 * Discharges one container. Its digits and lane are sent as one-element arrays read from
	 * MRI019 and MRI022, together with crane, chassis, slot on carriage, door direction and gross
	 * weight. The call goes to "invRailDischargeThruXPS" directly through CrudDelegate, without
	 * the override handling used for loads.
	 */
	private MessageCollector dischargeFromRail(WebRequestContext inContext, Map<String, FieldChanges> inProgramData) {
		String ctrId = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI019", RailMobileGuiMetafield.MR_CNTR_I_D1);
		String[] ctrIds = {ctrId};

		String craneId = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI017", RailMobileGuiMetafield.MR_CRANE_I_D);

		List<String> laneList = new ArrayList<String>();
		String location = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI022", RailMobileGuiMetafield.MR_DISCH_TO);

		// A missing discharge location is sent as an empty string, so the lane array never holds
		// null.
		if (location == null) {
			location = "";
		}
		laneList.add(0, location);

		BizRequest request = new BizRequest(inContext.getUserContext());
		request.setParameter(InventoryBizMetafield.UNIT_DIGITS.getFieldId(), ctrIds);

		// With one element, toArray fills and returns the given one-slot array.
		String[] dischargeLanes = laneList.toArray(new String[1]);
		request.setParameter(InventoryBizMetafield.RDT_LANE.getFieldId(), dischargeLanes);
		request.setParameter(InventoryBizMetafield.VESSEL_CRANE.getFieldId(), craneId);

		// retrieve the chassis
		String chassisId = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MRI018", RailMobileGuiMetafield.MR_CHASSIS_NUMBER);

		request.setParameter(InventoryBizMetafield.CHS_DIGITS.getFieldId(), chassisId);

		//retrieve Slot on Carriage
		String slotOnCarriage = null;
		// The slot is sent as null when MRI018 has no such field.
		if (N4MobileUtil.hasFieldInVariform(inProgramData,
				"MRI018", RailMobileGuiMetafield.MR_SLOT_ON_CARRIAGE)) {

			slotOnCarriage = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData,
					"MRI018", RailMobileGuiMetafield.MR_SLOT_ON_CARRIAGE);
		}

		request.setParameter(InventoryBizMetafield.UNIT_SLOT_ON_CARRIAGE.getFieldId(), slotOnCarriage);

		//retrieve door diriection and make sure we set it as unknown if no one was selected
		DoorDirectionEnum doorDirection = DoorDirectionEnum.UNKNOWN;
		// Door direction starts as UNKNOWN and keeps that value when the field is absent or when
		// conversion throws a BizViolation, which is logged only at debug level. A list value is
		// first reduced to its gkey.
		if (N4MobileUtil.hasFieldInVariform(inProgramData, "MRI018", RailMobileGuiMetafield.MR_DOOR_DIRECTION)) {
			Object mrDoorDirection = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI018", RailMobileGuiMetafield.MR_DOOR_DIRECTION);
			if (mrDoorDirection instanceof MobileLov) {
				mrDoorDirection = ((MobileLov) mrDoorDirection).getGkey();
			}
			try {
				doorDirection = (DoorDirectionEnum) N4MobileUtil.convertEnumIdToEnum(inContext, DoorDirectionEnum.class, RailMobileGuiMetafield.MR_DOOR_DIRECTION, (String) mrDoorDirection);
			} catch (BizViolation inBizViolation) {
				LOGGER.debug(inBizViolation);
			}
			if (doorDirection != null) {
				request.setParameter(InventoryBizMetafield.UNIT_ORIENTATION.getFieldId(), doorDirection.getKey());
			}
		}

		request.setParameter(InventoryBizMetafield.UNIT_ORIENTATION.getFieldId(), doorDirection);

		// gross weight for the rail discharge
		String grossWt = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI018", RailMobileGuiMetafield.MR_GROSS_WEIGHT);
		// Gross weight is sent as the typed text, unparsed.
		request.setParameter(InventoryField.UNIT_GOODS_AND_CTR_WT_KG.getFieldId(), grossWt);

		BizResponse response = CrudDelegate.executeBizRequest(request, "invRailDischargeThruXPS");
		MessageCollector msgCollector = response.getMessageCollector();

		return msgCollector;
	}

	/**
	 * Each call uses a fresh InspectionMobileHelper.
	 */
	private MessageCollector commitContainerInformation(WebRequestContext inContext, Map<String, FieldChanges> inProgramData) {
		InspectionMobileHelper inspHelper = new InspectionMobileHelper();

		MessageCollector msgCollector = inspHelper.commitContainerInformation(inContext, inProgramData);

		return msgCollector;

	}

	/**
	 * Builds a "Container" value object from MRI018 with equipment id, gross weight, damages, the
	 * whole form data, door direction and both flex field forms, then saves it through the helper
	 * with "Rail". It also copies the container number into MRI019's first container field, which
	 * dischargeFromRail later reads.
	 */
	private MessageCollector commitContainerLoadDischInfo(WebRequestContext inContext, Map<String, FieldChanges> inProgramData) {
		ValueObject containerInfoVao = new ValueObject("Container");
		containerInfoVao.setFieldValue(InventoryBizMetafield.RDT_APPLICATION_NAME, "RailInspectionProgram");

		Object eqID = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI018", RailMobileGuiMetafield.MR_CONTAINER_NUMBER);
		N4MobileUtil.copyFormField(inProgramData, "MRI018", RailMobileGuiMetafield.MR_CONTAINER_NUMBER, "MRI019", RailMobileGuiMetafield.MR_CNTR_I_D1);

		containerInfoVao.setFieldValue(ContainerArgoBizMetafield.EQUIPMENT_ID, eqID);

		Object grossWt = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI018", RailMobileGuiMetafield.MR_GROSS_WEIGHT);
		containerInfoVao.setFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG, grossWt);

		MetafieldId unitDmgVao = InventoryBizMetafield.UNIT_DAMAGE_VAO;

		ValueHolder[] ctrdmgvh;
		// With damage codes configured, new damages come from MRI016 using NEW_DAMAGE_FIELDS;
		// otherwise the five-line damage grid on MRI003 is read using _damageFields.
		if (InventoryMobileUtil.damageCodesConfigured(inContext)) {
			ctrdmgvh = _railHelper.getNewContainerDamages(inContext, inProgramData, NEW_DAMAGE_FIELDS, "MRI016");
		} else {
			ctrdmgvh = _railHelper.getAllRailInspectionContainerDamages(inContext, inProgramData, _damageFields, "MRI003");
		}
		containerInfoVao.setFieldValue(unitDmgVao, ctrdmgvh);
		containerInfoVao.setFieldValue(InventoryBizMetafield.MOBILE_FORM_DATA, inProgramData);

		Object eqWt = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI018", RailMobileGuiMetafield.MR_GROSS_WEIGHT);
		N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI018", RailMobileGuiMetafield.MR_GROSS_WEIGHT_UNIT);
		containerInfoVao.setFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG, eqWt);

		Object ufvDDir = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI018", RailMobileGuiMetafield.MR_DOOR_DIRECTION);
		// As in dischargeFromRail, a list value is reduced to its gkey, and the value stays
		// UNKNOWN when conversion throws.
		Object doorDirectionValue = DoorDirectionEnum.UNKNOWN;

		if (ufvDDir instanceof MobileLov) {
			ufvDDir = ((MobileLov) ufvDDir).getGkey();
		}
		try {
			doorDirectionValue = N4MobileUtil.convertEnumIdToEnum(inContext, DoorDirectionEnum.class, RailMobileGuiMetafield.MR_DOOR_DIRECTION, (String) ufvDDir);
		} catch (BizViolation inBizViolation) {
			LOGGER.debug(inBizViolation);
		}
		containerInfoVao.setFieldValue(UnitField.UNIT_DOOR_DIRECTION, doorDirectionValue);

		// Flex fields are applied after the fixed fields: first the load/discharge visit flex
		// form, then the unit flex form. A value with the same metafield is therefore set last by
		// the unit flex form.
		FieldChanges flexFields = InventoryMobileUtil.prepareFormFieldsForSaving(inContext, "MRIUFVLoadDisFlexfileds", inProgramData);
		applyfieldChanges(containerInfoVao, flexFields);

		FieldChanges unitFlexFields = InventoryMobileUtil.prepareFormFieldsForSaving(inContext, "MRIUnitFlexFields", inProgramData);
		applyfieldChanges(containerInfoVao, unitFlexFields);

		MessageCollector msgCollector = _railHelper.commitContainerLoadDischInformation(inContext, containerInfoVao, "Rail");

		return msgCollector;
	}

	/**
	 * Copies only changes whose new value is non-null and not empty as text, so a flex field
	 * cannot be blanked through this path. The info log is written both for a null change and for
	 * a change with a null new value.
	 */
	private static void applyfieldChanges(ValueObject inContainerInfoVao, FieldChanges inFlexFields) {

		Iterator<FieldChange> iter = inFlexFields.getIterator();

		while (iter.hasNext()) {

			FieldChange change = iter.next();

			if (change != null && change.getNewValue() != null) {

				if (change.getNewValue().toString().length() != 0) {
					inContainerInfoVao.setFieldValue(change.getMetafieldId(), change.getNewValue());
				}
			} else {
				LOGGER.info("applyFieldChanges called with a null change object, ignoring");
			}
		}
	}

	/**
	 * Reads the MRSelection entry by its digit count after non-digits are removed. One to three
	 * digits is a sequence number on the current page, six or more is container digits searched
	 * across the whole job list, and four or five is rejected. With no job list, only six or more
	 * digits pass and the text is used as typed.
	 */
	@Nullable
	private MessageCollector processSeqCtrDigits(WebRequestContext inContext, Map<String, FieldChanges> inProgramData, String inSrcButtonId){

		final WebRequestContext context = N4Mobile.getInstance().getRequestContext();

		MessageCollector msgCollector = new BizResponse();

		String strSqCtrId = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRSelection", RailMobileGuiMetafield.MR_SEQ_CONT_ID);

		if (strSqCtrId == null || strSqCtrId.isEmpty()) {
			msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.INVALID_SEQ_CTR_NBR, null, null));
			return msgCollector;
		}

		// For example, "AB-12" gives "12", a sequence number, while "ABCU123456" gives "123456",
		// container digits. Text without digits gives "" and is rejected below.
		String sqCtrId = strSqCtrId.replaceAll("\\D", "");

		List<ArrayList> workInstructionList = (List<ArrayList>) N4MobileUtil.getLocalMapInUserSession(COMPLETE_JOB_LIST);

		String toPos = null;
		String unitId = strSqCtrId;

		if (!workInstructionList.isEmpty()) {
			// firstRow and lastRow are the first and last rows of the current page; index 0 of
			// each holds the sequence number.
			List keys = (List) N4MobileUtil.getLocalMapInUserSession(JOB_SELECTION_LIST);

			List firstRow = (List) keys.toArray()[0];
			List lastRow = (List) keys.toArray()[keys.size() - 1];

			if (sqCtrId.length() > 3) {

				if(sqCtrId.length() < 6) {

					msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.INVALID_SEQ_CTR_NBR, null, null));
					return msgCollector;
				}

				// The search compares the text as typed, not just its digits, against each unit id
				// and takes the first id containing it. When none matches, the unit id stays as
				// typed, no to-position is set and the button id goes on to the move kind check.
				for (List objArray : workInstructionList) {
					if (((String) objArray.get(1)).contains(strSqCtrId)) {
						unitId = (String) objArray.get(1);
						inSrcButtonId = (String) objArray.get(objArray.size() - 1);
						toPos = (String) objArray.get(3);
						toPos = getFinalStowPosition(toPos);

						break;
					}
				}
			} else {

				if (sqCtrId.isEmpty()) {
					msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.INVALID_SEQ_CTR_NBR, null, null));
					return msgCollector;
				}

				// The sequence number must fall within the current page. The row is picked by
				// remainder, which assumes sequence numbers run from 1 without gaps across pages.
				// With 10 per page, page 2 holds 11 to 20: 13 gives remainder 3 and the third row,
				// and 20 gives 0, which maps to the last row.
				Integer seqNbr = Integer.valueOf(sqCtrId);

				if (seqNbr < (Integer) firstRow.get(0) || seqNbr > (Integer) lastRow.get(0)) {

					msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.INVALID_SEQ_CTR_NBR, null, null));
					return msgCollector;
				}

				int itemsPerPage = (int) ArgoConfig.JOB_LIST_ITEM_PER_PAGE.getValue(inContext.getUserContext());

				int rowIndex = seqNbr % itemsPerPage;

				if (rowIndex == 0) {
					rowIndex = keys.size();
				}

				unitId = (String) ((List) keys.toArray()[rowIndex - 1]).get(1);
				inSrcButtonId = (String) ((List) keys.toArray()[rowIndex - 1]).get(((List) keys.toArray()[rowIndex - 1]).size() - 1);
				toPos = (String) ((List) keys.toArray()[rowIndex - 1]).get(3);
			}
		} else {
			if(sqCtrId.length() < 6) {

				msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.INVALID_SEQ_CTR_NBR, null, null));
				return msgCollector;
			}
		}

		// Default the move kind to rail load unless it is a rail discharge or the send button
		if (!inSrcButtonId.equalsIgnoreCase(WiMoveKindEnum.RailDisch.getKey()) && !inSrcButtonId.equals(FrameworkGuiMetafield.MOBILE_BUTTON_SEND.getFieldId())) {
			// The resulting value is stored as TBD_WI_MOVE_KIND and, for looked-up units, passed
			// to the unit finder below.
			inSrcButtonId = WiMoveKindEnum.RailLoad.getKey();
		}

		// Any stored operation is removed and the entry field is emptied before the job list
		// operation is marked, as in selectedEntry.
		N4MobileUtil.removeLocalMapInUserSession("operation");
		N4MobileUtil.setLocalMapInUserSession("TBD_WI_MOVE_KIND", inSrcButtonId);

		N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRSelection", RailMobileGuiMetafield.MR_SEQ_CONT_ID, "");
		N4MobileUtil.setLocalMapInUserSession("MAIN_OPERATION", RailInspectionOperationsEnum.JOBLIST.getKey());

		N4MobileUtil.setLocalMapInUserSession("JOB_SELECTED_GKEY", unitId);

		// Uses the same split as selectedEntry: "TBD_" ids store the to-position and show MRI019,
		// and other ids go through RailUnitsFinderAction, here with the move kind as the operation
		// argument.
		if (!unitId.contains("TBD_")) {

			RailUnitsFinderAction railUnitsFinderAction = (RailUnitsFinderAction) context.getBean("railUnitsFinderAction");

			msgCollector = railUnitsFinderAction.processDigitsBasedOnOperation(context, inProgramData, inSrcButtonId);

			N4MobileUtil.getUserModel().getDisplayedVariforms().put("two", "MRI018");

		} else {

			N4MobileUtil.setLocalMapInUserSession("TBD_WI_TO_POS", toPos);

			N4MobileUtil.getUserModel().getDisplayedVariforms().put("duplicates", "MRI019");

			msgCollector = new BizResponse();
			msgCollector.appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.VALIDATION__DUPLICATE, null, null);
		}

		return msgCollector;
	}

	/**
	 * Builds a position from the second and third "-"-separated parts, ignoring the first part and
	 * any beyond the third. Examples: "R-AB12-3" gives "AB12.3", "R-AB12" gives "AB12", "R--3"
	 * gives "", and text without "-" gives "". The input must not be null.
	 */
	private String getFinalStowPosition(String inLoadTbduPos) {
		String[] finalStowPos = inLoadTbduPos.split("-");
		String posSlot = "";
		String posLocId = "";

		if (finalStowPos.length > 2) {

			posLocId = finalStowPos[1];
			posSlot = finalStowPos[2];
		} else if (finalStowPos.length > 1) {

			posLocId = finalStowPos[1];
		}

		if (!StringUtils.isEmpty(posSlot) && !StringUtils.isEmpty(posLocId)) {

			return posLocId + "." + posSlot;
		} else {
			return posLocId;
		}
	}

	/**
	 * Checks a container entry for the query. A blank entry after trimming gives INVALID_UNIT_ID;
	 * otherwise the active units are queried, and an entry shorter than four characters gives
	 * UNIT_NOT_SAVED_OR_NULL. Zero matches give UNIT_NOT_IN_YARD, one match stores its visit key,
	 * loads it into the forms and returns null, and several give a count message.
	 */
	private MessageCollector validateContainerForQuery(WebRequestContext inContext,
	                                                   Map<String, FieldChanges> inProgramData,
	                                                   String inContainer,
	                                                   String inPageId) {
		MessageCollector msgCollector = null;

		if (inContainer != null) {
			inContainer = inContainer.trim();
			if (inContainer.isEmpty()) {
				msgCollector = new BizResponse();
				msgCollector.appendMessage(MessageLevel.SEVERE, InventoryPropertyKeys.INVALID_UNIT_ID, null, null);
				return msgCollector;
			}
		}

		QueryResult queryResult = InventoryMobileUtil.getActiveUnits(inContainer, false);
		RailInspMobileUtil railInspMobileUtil = (RailInspMobileUtil) inContext.getBean("railInspMobileUtil");
		int unitIdCount = queryResult.getTotalResultCount();

		if (inContainer != null && inContainer.length() >= 4) {
			msgCollector = new BizResponse();
			if (unitIdCount <= 0) {
				msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNIT_NOT_IN_YARD, null, inContainer == null ? "" : inContainer));
				return msgCollector;
			} else if (unitIdCount == 1) {
				Serializable gKey = queryResult.getValueHolder(0).getEntityPrimaryKey();
				N4MobileUtil.setLocalMapInUserSession(UnitField.UFV_GKEY.getFieldId(), gKey);
				railInspMobileUtil.populateProgramDataFromDB(inContext, gKey, inProgramData);

				msgCollector = null;
			} else if (unitIdCount > 1) {
				msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_MANY_OF_SPECIFIC_DIGITS, null, unitIdCount, inContainer));
			}

			// Only the one-match and many-match outcomes reach here and put MRIVContInsp on the
			// page.
			setVariformsOnPage(inPageId, "MRIVContInsp");
			return msgCollector;
		} else {
			msgCollector = new BizResponse();
			msgCollector.appendMessage(MessageLevel.SEVERE, InventoryPropertyKeys.UNIT_NOT_SAVED_OR_NULL, null, null);
			return msgCollector;
		}
	}

	/**
	 * Five damage lines for the MRI003 grid, each listing its nine fields in the same column
	 * order, passed to the helper when damage codes are not configured.
	 */
	private final Object[][] _damageFields = {

			{RailMobileGuiMetafield.MR_DAMAGE_S1, RailMobileGuiMetafield.MR_DAMAGE_T1, RailMobileGuiMetafield.MR_DAMAGE_L1, RailMobileGuiMetafield.MR_DAMAGE_Q1, RailMobileGuiMetafield.MR_DAMAGE_L_N1, RailMobileGuiMetafield.MR_DAMAGE_W1, RailMobileGuiMetafield.MR_DAMAGE_D1, RailMobileGuiMetafield.MR_DAMAGE_LOCATION1, RailMobileGuiMetafield.MR_DAMAGE_ITEM_GKEY1},

			{RailMobileGuiMetafield.MR_DAMAGE_S2, RailMobileGuiMetafield.MR_DAMAGE_T2, RailMobileGuiMetafield.MR_DAMAGE_L2, RailMobileGuiMetafield.MR_DAMAGE_Q2, RailMobileGuiMetafield.MR_DAMAGE_L_N2, RailMobileGuiMetafield.MR_DAMAGE_W2, RailMobileGuiMetafield.MR_DAMAGE_D2, RailMobileGuiMetafield.MR_DAMAGE_LOCATION2, RailMobileGuiMetafield.MR_DAMAGE_ITEM_GKEY2},

			{RailMobileGuiMetafield.MR_DAMAGE_S3, RailMobileGuiMetafield.MR_DAMAGE_T3, RailMobileGuiMetafield.MR_DAMAGE_L3, RailMobileGuiMetafield.MR_DAMAGE_Q3, RailMobileGuiMetafield.MR_DAMAGE_L_N3, RailMobileGuiMetafield.MR_DAMAGE_W3, RailMobileGuiMetafield.MR_DAMAGE_D3, RailMobileGuiMetafield.MR_DAMAGE_LOCATION3, RailMobileGuiMetafield.MR_DAMAGE_ITEM_GKEY3},

			{RailMobileGuiMetafield.MR_DAMAGE_S4, RailMobileGuiMetafield.MR_DAMAGE_T4, RailMobileGuiMetafield.MR_DAMAGE_L4, RailMobileGuiMetafield.MR_DAMAGE_Q4, RailMobileGuiMetafield.MR_DAMAGE_L_N4, RailMobileGuiMetafield.MR_DAMAGE_W4, RailMobileGuiMetafield.MR_DAMAGE_D4, RailMobileGuiMetafield.MR_DAMAGE_LOCATION4, RailMobileGuiMetafield.MR_DAMAGE_ITEM_GKEY4},

			{RailMobileGuiMetafield.MR_DAMAGE_S5, RailMobileGuiMetafield.MR_DAMAGE_T5, RailMobileGuiMetafield.MR_DAMAGE_L5, RailMobileGuiMetafield.MR_DAMAGE_Q5, RailMobileGuiMetafield.MR_DAMAGE_L_N5, RailMobileGuiMetafield.MR_DAMAGE_W5, RailMobileGuiMetafield.MR_DAMAGE_D5, RailMobileGuiMetafield.MR_DAMAGE_LOCATION5, RailMobileGuiMetafield.MR_DAMAGE_ITEM_GKEY5},
	};

	/**
	 * Five new-damage fields read from MRI016 when damage codes are configured.
	 */
	public static final MetafieldId[] NEW_DAMAGE_FIELDS = {

			RailMobileGuiMetafield.MR_NEW_DAMAGE_T1, RailMobileGuiMetafield.MR_NEW_DAMAGE_T2, RailMobileGuiMetafield.MR_NEW_DAMAGE_T3, RailMobileGuiMetafield.MR_NEW_DAMAGE_T4, RailMobileGuiMetafield.MR_NEW_DAMAGE_T5};

	/**
	 * Session key for the Set of visit keys that selectedEntry and the MRI013 table read; the
	 * string value is used as it stands.
	 */
	private String _multipleKeys = "mutiple_keys";

	/**
	 * Set in initAction; used by the inspection commit to discharge a unit.
	 */
	private IRailBizFacade _railBizFacade;

	/**
	 * Set in initAction; reads damages and saves load and discharge details.
	 */
	private MobileYardAndRailInspectionHelper _railHelper;

	/**
	 * Session key for a Boolean that clearAction sets, so that a bundle is cleared only once while
	 * it stays true.
	 */
	public static final String UNBUNDLE_ALL = "unBundleAll";

	/**
	 * Session key for the bundle field changes saved by clearAction before clearing.
	 */
	public static final String OLD_BUNDLE = "oldBundle";

	/**
	 * Session key for the 1-based job list page.
	 */
	private static final String JOB_LIST_PAGE = "JOB_LIST_PAGE";

	/**
	 * Session key for the rows of the current job list page.
	 */
	private static final String JOB_SELECTION_LIST = "JOB_SELECTION_LIST";

	/**
	 * Session key for the full sorted job list.
	 */
	private static final String COMPLETE_JOB_LIST = "COMPLETE_JOB_LIST";

	/**
	 * Session key for the cancel flag; customizeMenuBarAction stores the key itself as the value.
	 */
	public static final String CANCEL_FLAG = "cancel";

	private static final Logger LOGGER = Logger.getLogger(RailMobileInspection.class);
}
