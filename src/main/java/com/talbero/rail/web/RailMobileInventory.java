/*
 * Drives a rail car inventory screen on a mobile device: it sets up which inspection fields show,
 * sends button presses to a workflow bean, fills the platform table and the rail car pick list,
 * saves platform edits to the database and adjusts the menu bar for each page. The methods share
 * state through keys in the user's session map: CURRENT_PLATFORM, UNITS_ON_BOARD,
 * UPDATED_UNITS_ON_BOARD, RAIL_CAR_IS_FLIPPED, RAIL_CAR_GKEY, LIST_OF_UNITS and the multiple-keys
 * list. getQueryResult stores the rows it builds, and selectedEntry later reads them back.
 * commitAction passes through saveChanges and saveNewPlatform to the rail facade and then reloads
 * the form from the database. initAction must run before any commit, because it is the only place
 * that sets the rail facade field used by the save path.
 */
package com.talbero.rail.web;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;
import com.talbero.argo.portal.IArgoYardBizFacade;
import com.talbero.argo.web.IMobileAction;
import com.talbero.argo.web.IMobleActionsWorkFlow;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.mobile.components.menubar.MenuBarValueObject;
import com.talbero.framework.mobile.configuration.N4Mobile;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.IErrorOverrides;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.web.AbstractMobileProgram;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.security.InventoryMobilePrivs;
import com.talbero.inventory.web.InventoryGuiMetafield;
import com.talbero.inventory.web.InventoryMobileGuiMetafield;
import com.talbero.inventory.web.InventoryMobileUtil;
import com.talbero.inventory.web.MobileYardAndRailInspectionHelper;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.extension.handlers.IDisplayConfigFieldInMobileRailInvHandler;
import com.talbero.rail.portal.IRailBizFacade;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 *   This class handles the processing for the Rail Inventory mobile interface
 *
 */
public class RailMobileInventory extends AbstractMobileProgram {

	/**
	 * Set only in initAction and used by saveChanges and saveNewPlatform, so a commit before the
	 * program is initialised has no facade to call.
	 */
	private IRailBizFacade _railBizFacade;
	/**
	 * Holds the populator bean. Each method that needs it looks it up again from the context just
	 * before use, so the field only keeps the most recent lookup.
	 */
	private IRailMobileInventoryFormPopulator   _mobileFormPopulator;
	/**
	 * Session key for a list of ValueObjects whose primary keys are rail car visit gkeys.
	 * getQueryResult reads it to build the MRIV005 pick list, and selectedEntry reads it to load
	 * the chosen visit.
	 */
	private static final String MULTIPLE_KEYS = "mutiple_keys";
	/**
	 * Used as both the session key and its value. When present, it stops the CNL (back without
	 * validation) button from being added to the menu bar.
	 */
	public static final String CANCEL_FLAG = "cancel";
	/** The bean ID. */
	public static final String BEAN_ID = "railMobileInventory";


	/**
	 * Initialize program
	 */
	public MessageCollector initAction(WebRequestContext inContext, String inPageId, Map<String, FieldChanges> inProgramData) {
		// Looked up once per program start; the save methods rely on this assignment.
		_railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
		// The create-new-railcar button starts hidden and appears only when a later action renders
		// it.
		N4MobileUtil.setRendered("MRIV001",
				RailMobileGuiMetafield.MRIV_CREATE_NEW_RAILCAR, false);
		// Render first and then set read-only, so the inspection form's flex, stop, genset and
		// chassis fields are all configured before any page is drawn.
		renderUfvFlexFields(inContext);
		setFlexFieldsReadOnly();
		setStopFieldsReadOnly();
		renderGensetFields(inContext.getUserContext());
		renderChassisField(inContext.getUserContext());
		// Puts the cursor on the railcar id field of the first form.
		N4MobileUtil.setFocused("MRIV001",
				RailMobileGuiMetafield.MRIV_RAILCAR_I_D, true, false);
		// Starts each session with SCROLL_BY_RAILCAR off; customAction also turns it off after
		// every workflow action.
		N4MobileUtil.setLocalMapInUserSession("SCROLL_BY_RAILCAR", false);
		// Browsers whose user agent contains "tek_html" get the text column (Y/N) for the
		// position-verified flag, and all others get the checkbox column. getQueryResult fills
		// only the column that matches this choice.
		if(N4MobileUtil.getBrowserUserAgent().contains("tek_html")){
			N4MobileUtil.setRendered("MRIV0041",
					RailMobileGuiMetafield.MRIV_RAILCAR_CTR_POS_VERIFIED_TEXT, true);
			N4MobileUtil.setRendered("MRIV0041",
					RailMobileGuiMetafield.MRIV_RAILCAR_CTR_POS_VERIFIED, false);
		}else{
			N4MobileUtil.setRendered("MRIV0041",
					RailMobileGuiMetafield.MRIV_RAILCAR_CTR_POS_VERIFIED_TEXT, false);
			N4MobileUtil.setRendered("MRIV0041",
					RailMobileGuiMetafield.MRIV_RAILCAR_CTR_POS_VERIFIED, true);
		}
		// A null collector tells the framework there are no messages.
		return null;
	}

	/**
	 * Executes actions for individual buttons on the forms in the program.
	 */
	public MessageCollector executeAction(WebRequestContext inContext, String inPageId, List inVariformList, Map<String, FieldChanges> inProgramData, String inSrcButtonId) {

		//Delegate to the workflow action based on the variform or the source button
		if( inVariformList.contains("MRIV001")
				|| inVariformList.contains("MRIV006")
				|| inVariformList.contains("MRIV007")
				|| RailMobileGuiMetafield.MRIV_RAILCAR_EDIT_BUTTON.getFieldId().equals(inSrcButtonId)
				|| RailMobileGuiMetafield.MRIV_CREATE_RAILCAR.getFieldId().equals(inSrcButtonId)
				|| RailMobileGuiMetafield.MRIV_CREATE_NEW_RAILCAR.getFieldId().equals(inSrcButtonId)
				|| RailMobileGuiMetafield.MRIV_CREATE_ORPHAN_BUTTON.getFieldId().equals(inSrcButtonId)
				|| RailMobileGuiMetafield.MRIV_NEXT_BUTTON.getFieldId().equals(inSrcButtonId)
				|| RailMobileGuiMetafield.MRIV_PREV_BUTTON.getFieldId().equals(inSrcButtonId)
				|| RailMobileGuiMetafield.MRIV_NEXT_PLAT_BUTTON.getFieldId().equals(inSrcButtonId)
				|| RailMobileGuiMetafield.MRIV_PREV_PLAT_BUTTON.getFieldId().equals(inSrcButtonId)
				|| inVariformList.contains("MRI002")
				|| inVariformList.contains("MRI003")
				|| inVariformList.contains("MRI004")
				|| inVariformList.contains("MRI006")
				|| inVariformList.contains("MRI008")
				|| inVariformList.contains("MRI009")
				|| inVariformList.contains("MRI010")
				|| inVariformList.contains("MRI012")
				|| inVariformList.contains("MRI015")
				|| inVariformList.contains("MRI016")
				|| inVariformList.contains("MRI021")
				|| inVariformList.contains("MRI024")
				|| inVariformList.contains("MRI025")
				|| RailMobileGuiMetafield.MR_D_M_G_BUTTON.getFieldId().equals(inSrcButtonId)
				|| RailMobileGuiMetafield.MR_D_M_G_BUTTON1.getFieldId().equals(inSrcButtonId)
				|| RailMobileGuiMetafield.MR_D_M_G_BUTTON2.getFieldId().equals(inSrcButtonId)
				|| RailMobileGuiMetafield.MR_D_M_G_BUTTON3.getFieldId().equals(inSrcButtonId)
				|| RailMobileGuiMetafield.MR_D_M_G_BUTTON4.getFieldId().equals(inSrcButtonId)
				|| RailMobileGuiMetafield.MR_D_M_G_BUTTON5.getFieldId().equals(inSrcButtonId)
				|| RailMobileGuiMetafield.MR_D_M_G_BUTTON6.getFieldId().equals(inSrcButtonId)
				|| RailMobileGuiMetafield.MR_BUNDLE_DAMAGE_MORE.getFieldId().equals(inSrcButtonId)
				|| RailMobileGuiMetafield.MR_BNDL_DMG_CODE_MORE.getFieldId().equals(inSrcButtonId)
				|| RailMobileGuiMetafield.MR_NEW_CONTAINER_DAMAGE_MORE.getFieldId().equals(inSrcButtonId)
				|| RailMobileGuiMetafield.MR_GENSET_DAMAGE_MORE.getFieldId().equals(inSrcButtonId)
				|| RailMobileGuiMetafield.RINV_UNIT_INSPECTION_BUTTON.getFieldId().equals(inSrcButtonId)
				|| RailMobileGuiMetafield.MR_T_M_P_BUTTON.getFieldId().equals(inSrcButtonId)
				|| RailMobileGuiMetafield.MR_O_O_G_BUTTON.getFieldId().equals(inSrcButtonId)
				|| RailMobileGuiMetafield.MR_H_A_Z_BUTTON.getFieldId().equals(inSrcButtonId)
				|| RailMobileGuiMetafield.MR_S_E_L_BUTTON.getFieldId().equals(inSrcButtonId)
				|| RailMobileGuiMetafield.MR_B_D_L_BUTTON.getFieldId().equals(inSrcButtonId)
				|| RailMobileGuiMetafield.MR_W_T_BUTTON.getFieldId().equals(inSrcButtonId)
				|| RailMobileGuiMetafield.MR_A_D_D_BUTTON.getFieldId().equals(inSrcButtonId)
				|| inVariformList.contains("MRIV_EDIT_SEG_BREAK")
				|| RailMobileGuiMetafield.MRIV_EDIT_SEG_BREAK_BUTTON.getFieldId().equals(inSrcButtonId)
				){

			// For the listed forms and buttons, the workflow bean picks an action. When it returns
			// none, control falls through to the Back handling below rather than returning early.
			IMobleActionsWorkFlow workFlow = (IMobleActionsWorkFlow) inContext.getBean("railMobileInventoryWorkFlow");
			IMobileAction mobileAction = workFlow.getAction(inContext, inPageId, inVariformList, inProgramData, inSrcButtonId);
			if (mobileAction != null) {
				// The workflow result is returned as is, so the Back handling below does not run
				// for these requests.
				return mobileAction.executeAction(inContext, inPageId, inVariformList, inProgramData, inSrcButtonId);
			}
		}
		// Stays null unless the container-inspection Back branch reloads data, so the first Back
		// branch returns null.
		MessageCollector msgCollector = null;
		// The platform number is only used for the "x/y" label below. A missing value shows as 0,
		// for example "ID 0/3".
		Long currentPlatform = (Long)N4MobileUtil.getLocalMapInUserSession("CURRENT_PLATFORM");
		if (currentPlatform ==  null) {
			currentPlatform = 0L;
		}
		//Back pressed outside the inspection and segment break forms: clear the rail car session data.
		if (FrameworkGuiMetafield.MOBILE_BUTTON_BACK.getFieldId().equals(inSrcButtonId)
				&& !inVariformList.contains("MRIV007")
				&& !inVariformList.contains("MRIVContInsp")
				&& !inVariformList.contains("MRIV_EDIT_SEG_BREAK")) {
			// Back from any form other than inspection or segment break ends work on the current
			// rail car. All rail car session keys are cleared so the next car starts without stale
			// platforms, flip state or location values.
			N4MobileUtil.clearAllProgramDataInUserSession();
			N4MobileUtil.setLocalMapInUserSession("CURRENT_PLATFORM", null);
			N4MobileUtil.setLocalMapInUserSession("UNITS_ON_BOARD", null);
			N4MobileUtil.setLocalMapInUserSession("RAIL_CAR_IS_FLIPPED", null);
			N4MobileUtil.setLocalMapInUserSession("UPDATED_UNITS_ON_BOARD", null);
			N4MobileUtil.setLocalMapInUserSession("RAIL_CAR_GKEY", null);
			N4MobileUtil.setLocalMapInUserSession("RAIL_CAR_ID", null);
			N4MobileUtil.setLocalMapInUserSession("RAIL_CAR_TRANSFER_POINT", null);
			N4MobileUtil.setLocalMapInUserSession("RAIL_CAR_METER_MARK", null);
			N4MobileUtil.setLocalMapInUserSession("CHANGED_RAIL_CAR_ATTRIBUTES", null);

			// Restores the state set up in initAction, hiding the create-new-railcar button again.
			N4MobileUtil.setRendered("MRIV001", RailMobileGuiMetafield.MRIV_CREATE_NEW_RAILCAR, false);
			// Dropping MRIV004 from program data means its values are not carried into the next
			// rail car.
			inProgramData.remove("MRIV004");
			return msgCollector;
		}
		// Back from the container inspection form returns to the platform view of the same rail
		// car instead of leaving it.
		if (FrameworkGuiMetafield.MOBILE_BUTTON_BACK.getFieldId().equals(inSrcButtonId)
				&& inVariformList.contains("MRIVContInsp")) {

			if(N4MobileUtil.getBrowserUserAgent().contains("tek_html")){
				// Page "two" is set to the rail car form plus the platform table. The tek_html
				// variant also gets the navigation form, because those browsers do not get the
				// menu-bar navigation buttons.
				N4MobileUtil.getUserModel().getDisplayedVariforms().put("two", "MRIV003, MRIV0041,MRIVNavigation");
			}else{
				N4MobileUtil.getUserModel().getDisplayedVariforms().put("two", "MRIV003, MRIV0041");
			}

			Serializable rcarVisitGkey  = (Serializable) N4MobileUtil.getLocalMapInUserSession("RAIL_CAR_GKEY");
			_mobileFormPopulator = (IRailMobileInventoryFormPopulator) inContext.getBean("railMobileInventoryFormPopulator");
			// Reloads the rail car from the database by the visit gkey kept in session, so any
			// changes made during inspection are shown.
			msgCollector = _mobileFormPopulator.populateProgramDataFromDB(inContext,  rcarVisitGkey, inProgramData);

			// UNITS_ON_BOARD must be set here, because its size is used in the label below.
			Map<Long,Map>allRailcarPlatforms = (Map<Long,Map>)N4MobileUtil.getLocalMapInUserSession("UNITS_ON_BOARD");

			RailMobileUtil.clearPlatform(inContext, inProgramData);
			// Label format is rail car id, a space, then current/total platforms. For example,
			// platform 2 of a 5-platform car with id "RC1" gives "RC1 2/5".
			N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIV003",
					RailMobileGuiMetafield.MRIV_RAILCAR_I_D_LABEL, N4MobileUtil.getLocalMapInUserSession("RAIL_CAR_ID") + " " + currentPlatform + "/" + allRailcarPlatforms.size());

			// Only errors are returned; a collector holding just warnings is replaced with null,
			// so those warnings are not shown.
			if (msgCollector != null && msgCollector.hasError()) {
				return msgCollector;
			}
			msgCollector = null;
		}
		return msgCollector;
	}

	/**
	 * This method executes all custom actions associated with the program.
	 */
	@SuppressWarnings("unchecked")
	public MessageCollector customAction(WebRequestContext inContext, String inPageId, List<String> inVariformList, Map<String, FieldChanges> inProgramData,
	                                     String inSrcButtonId) {
		MessageCollector msgCollector = null;
		try {
			// Every custom action goes through the workflow; a null action leaves the collector
			// null.
			IMobleActionsWorkFlow workFlow = (IMobleActionsWorkFlow) inContext.getBean("railMobileInventoryWorkFlow");
			IMobileAction ma = workFlow.getAction(inContext, inPageId, inVariformList, inProgramData, inSrcButtonId);

			if (ma != null) {
				msgCollector = ma.executeAction(inContext, inPageId, inVariformList, inProgramData, inSrcButtonId);
				// Scroll-by-railcar is turned off after each custom action and also in the failure
				// path below, so it never stays on past one request.
				N4MobileUtil.setLocalMapInUserSession("SCROLL_BY_RAILCAR", false);
			}
		}

		//Catching any runtime exceptions
		catch (Exception riEx) {
			// Any exception from the workflow is logged and turned into an UNEXPECTED_MOBILE_ERROR
			// response, so the mobile page shows an error instead of the exception reaching the
			// framework.
			N4MobileUtil.setLocalMapInUserSession("SCROLL_BY_RAILCAR", false);
			LOGGER.error("Unknow runtime exception in Rail Inventory  "  + riEx.getMessage(),riEx);
			msgCollector = new BizResponse();
			msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNEXPECTED_MOBILE_ERROR , null));
		}
		return msgCollector;
	}

	/**
	 * Populate the table with content
	 */
	public List getQueryResult(WebRequestContext inContext, String inVariTableId, Set inQueryFields, Map<String, FieldChanges> inProgramData) {
		List<List> rows = null;
		// MRIV0041 is the platform table. It builds one row per position on the current platform,
		// using the updated units map if there is one, otherwise the units loaded for the rail
		// car.
		if (inVariTableId.equals("MRIV0041")) {
			N4MobileUtil.setFocused("MRIV0041", RailMobileGuiMetafield.MRIV_RAILCAR_CONTAINER, true, false);
			rows = new ArrayList<List>();
			// Maps platform number to a map of position to container id.
			Map<Long, Map> allRailcarPlatforms = (Map<Long, Map>) N4MobileUtil.getLocalMapInUserSession("UNITS_ON_BOARD");
			Long currentPlatform = (Long) N4MobileUtil.getLocalMapInUserSession("CURRENT_PLATFORM");
			String railcarFlip = (String) N4MobileUtil.getLocalMapInUserSession("RAIL_CAR_IS_FLIPPED");
			//First time getting to this form, so set the current platform to 1 or max platform
			if (currentPlatform == null) {
				if (IRailInventory.FALSE_STR.equals(railcarFlip)) {
					currentPlatform = 1L;
				} else {
					Number num = allRailcarPlatforms.size();
					currentPlatform = num.longValue();
				}
				// Stored so that later navigation and commitAction start from the same platform.
				N4MobileUtil.setLocalMapInUserSession("CURRENT_PLATFORM", currentPlatform);
			}

			Map<Long, Map> newUnits;
			Map<String, String> newPlatform = null;
			// Edits saved for the current platform in UPDATED_UNITS_ON_BOARD take priority over
			// the loaded units. saveNewPlatform clears this key, so after a save the table falls
			// back to UNITS_ON_BOARD.
			if ((newUnits = ((Map<Long, Map>) N4MobileUtil.getLocalMapInUserSession("UPDATED_UNITS_ON_BOARD"))) != null) {
				newPlatform = newUnits.get(currentPlatform);
			}
			Map<String, String> platform = newPlatform != null ? newPlatform : allRailcarPlatforms.get(currentPlatform);
			// A platform number with no entry gives an empty table rather than an error.
			if (platform == null) {
				return rows;
			}
			// Rows follow the iteration order of the platform map that was stored in session.
			for (Map.Entry container : platform.entrySet()) {
				List columns = new ArrayList();
				// MRIV_RailCar_Container
				String cntrNbr = (String) container.getValue();
				// Columns are added in the order the query fields are iterated, at most one per
				// recognised field. Fields this loop does not recognise add no column.
				for (Object inQueryField : inQueryFields) {
					if (inQueryField.equals(RailMobileGuiMetafield.MRIV_RAILCAR_POS.getFieldId())) {
						String pos = ((String) container.getKey()).trim();
						columns.add(pos);
					}
					if (inQueryField.equals(RailMobileGuiMetafield.MRIV_RAILCAR_CONTAINER.getFieldId())) {
						columns.add(cntrNbr);
					}
					if (inQueryField.equals(RailMobileGuiMetafield.MRIV_RAILCAR_CONTAINER_BUTTON.getFieldId())) {
						// The query-button column always holds the literal "Q".
						columns.add("Q");
					}
					// The config label needs the unit's gkey, so it is looked up only when exactly
					// one active unit matches the container id. Zero or many matches leave the
					// empty string. A null from getConfigValue is added as null.
					if (inQueryField.equals(RailMobileGuiMetafield.MRIV_RAILCAR_CONFIG_LABEL.getFieldId())) {
						String configField = "";
						if (cntrNbr != null && !StringUtils.isEmpty(cntrNbr)) {
							QueryResult queryResult = InventoryMobileUtil.getActiveUnits(cntrNbr, false);
							int count = queryResult.getTotalResultCount();
							if (count == 1) {
								Serializable gKey = (Serializable) queryResult.getValueHolder(0).getEntityPrimaryKey();
								configField = getConfigValue(gKey, RailMobileGuiMetafield.MRIV_RAILCAR_CONFIG_LABEL);
								if(configField!=null && !configField.isEmpty()) {
									configField = configField.trim();
								}
							}
						}
						columns.add(configField);
					}
					// Checkbox variant, used by non-tek_html browsers. parseBoolean yields false
					// for null, empty or any text other than "true" in any case, so missing or
					// ambiguous units show unchecked.
					if (inQueryField.equals(RailMobileGuiMetafield.MRIV_RAILCAR_CTR_POS_VERIFIED.getFieldId()) && !N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
						String configField = "";
						if (cntrNbr != null && !StringUtils.isEmpty(cntrNbr)) {
							QueryResult queryResult = InventoryMobileUtil.getActiveUnits(cntrNbr, false);
							int count = queryResult.getTotalResultCount();
							if (count == 1) {
								Serializable gKey = (Serializable) queryResult.getValueHolder(0).getEntityPrimaryKey();
								configField = getConfigValue(gKey, RailMobileGuiMetafield.MRIV_RAILCAR_CTR_POS_VERIFIED);
								if(configField!=null && !configField.isEmpty()) {
									configField = configField.trim();
								}
							}
						}
						columns.add(Boolean.parseBoolean(configField));
					}

					// Text variant, used by tek_html browsers. Y or N is added only when exactly
					// one active unit matches. With no container or zero or many matches, no cell
					// is added for this field.
					if(inQueryField.equals(RailMobileGuiMetafield.MRIV_RAILCAR_CTR_POS_VERIFIED_TEXT.getFieldId()) && N4MobileUtil.getBrowserUserAgent().contains("tek_html")){
						String configField = "";
						if (cntrNbr != null && !StringUtils.isEmpty(cntrNbr)) {
							QueryResult queryResult = InventoryMobileUtil.getActiveUnits(cntrNbr, false);
							int count = queryResult.getTotalResultCount();
							if (count == 1) {
								Serializable gKey = (Serializable) queryResult.getValueHolder(0).getEntityPrimaryKey();
								configField = getConfigValue(gKey, RailMobileGuiMetafield.MRIV_RAILCAR_CTR_POS_VERIFIED);
								if(configField!=null && !configField.isEmpty()) {
									configField = configField.trim();
								}
								if(Boolean.parseBoolean(configField)){
									columns.add("Y");
								}else{
									columns.add("N");
								}
							}
						}
					}
				}
				rows.add(columns);
			}
			// The rows are kept in session as LIST_OF_UNITS so selectedEntry can find the
			// container of the tapped row.
			N4MobileUtil.removeLocalMapInUserSession("LIST_OF_UNITS");
			N4MobileUtil.setLocalMapInUserSession("LIST_OF_UNITS", rows);
		} else if (inVariTableId.equals("MRIV005")) {
			N4MobileUtil.setFocused("MRIV005", RailMobileGuiMetafield.INV_EQ_ID_BUTTON, true, false);
			rows = new ArrayList<List>();
			List<ValueObject> multipleKeys = (List<ValueObject>) N4MobileUtil.getLocalMapInUserSession(MULTIPLE_KEYS);

			// The multiple-keys list must be in session when this table is shown.
			for (ValueObject vo : multipleKeys) {
				Serializable rcarVisitGkey = vo.getEntityPrimaryKey();
				//Need to collect RCARV_ID from the database
			    MetafieldIdList qualifiedFields = new MetafieldIdList();
	            qualifiedFields.add(RailField.RCARV_ID);
	           	// Reads only RCARV_ID for each visit, one lookup per listed visit.
	           	ValueObject values =  N4Mobile.getInstance().getEntityFieldValues("RailcarVisit", rcarVisitGkey, qualifiedFields ,false);
                Object rcarId = values.getFieldValue(RailField.RCARV_ID);
				List<Object> row = new ArrayList<Object>();
				row.add(rcarId);
				rows.add(row);
			}
		}
		return rows;
	}


	/**
	 * Get the config field value by calling extension  point DisplayConfigFieldInMobileRailInv
	 */
	private static String getConfigValue(Serializable inUfvGkey, MetafieldId inMetafieldId) {
		// Builds the extension context for DisplayConfigFieldInMobileRailInv. It passes the unit
		// gkey as UFV_GKEY and the requested metafield under the PRIMARY_KEY parameter name.
		WebRequestContext context = N4Mobile.getInstance().getRequestContext();
		ArgoExtensionContext extensionContext = ArgoExtensionContext.createExtensionContext(
				context.getUserContext(),
				"DisplayConfigFieldInMobileRailInv",
				null);
		extensionContext.setParameter("UFV_GKEY", inUfvGkey);
		extensionContext.setParameter(MetafieldId.PRIMARY_KEY,inMetafieldId);
		IDisplayConfigFieldInMobileRailInvHandler handler = (IDisplayConfigFieldInMobileRailInvHandler) PortalApplicationContext.getBean("displayConfigFieldInMobileRailInvHandler");
		ArgoExtensionResponse response = (ArgoExtensionResponse) handler.invoke(extensionContext);
		// The value is read from the handler itself after invoke, not from the response.
		String configValue = handler.getConfigValue();
		// The handler's value is returned only when the status is NO_EXTENSION or
		// EXTENSION_DISABLED; any other status makes this method return null.
		if (!shouldInvokeBuiltInValidations(response.getStatus())) {
			return configValue;
		}
		return null;
	}

	/**
	 * True only for the two statuses that mean no custom extension ran.
	 */
	static boolean shouldInvokeBuiltInValidations(ExtensionResponseStatus inResponseStatus) {
		return ExtensionResponseStatus.NO_EXTENSION.equals(inResponseStatus) || ExtensionResponseStatus.EXTENSION_DISABLED.equals(inResponseStatus);
	}

	/**
	 * User has selected a row
	 */
	@SuppressWarnings("unchecked")
	public MessageCollector selectedEntry(int inSelectedRowIndex, List inSelectedEntryKey, List<String> inVariformList,
	                                      Map<String, FieldChanges> inProgramData) {
		WebRequestContext context = N4Mobile.getInstance().getRequestContext();
		MessageCollector msgCollector = null;
		// Two modes. If the multiple-keys list holds entries, the tap picks a rail car visit to
		// load. Otherwise the tap picks a container from the platform table to inspect.
		List<ValueObject> valueObjects = (List<ValueObject>) N4MobileUtil.getLocalMapInUserSession(MULTIPLE_KEYS);
		if (valueObjects != null && !valueObjects.isEmpty()) {
			// The row index is used directly and must be within the list.
			ValueObject vo = valueObjects.get(inSelectedRowIndex);
			Serializable rcarVisitGkey = vo.getEntityPrimaryKey();
			_mobileFormPopulator = (IRailMobileInventoryFormPopulator) context.getBean("railMobileInventoryFormPopulator");
			msgCollector = _mobileFormPopulator.populateProgramDataFromDB(context, rcarVisitGkey, inProgramData);
			if (inVariformList.contains("MRIV005")) {
				// The list is removed only when the pick list form is on screen, so a selection
				// from another form keeps it for later.
				N4MobileUtil.removeLocalMapInUserSession(MULTIPLE_KEYS);
			}
			// The populator must return a collector. Errors are returned, and anything else
			// becomes null, dropping warnings.
			return msgCollector.hasError() ? msgCollector : null;
		}
		// The inspection form is shown on the "optional" page.
		String pageId = "optional";
		// Adds the inspection form to program data with a null entry before validation fills it.
		inProgramData.put("MRIVContInsp",null);
		RailInspMobileUtil railInspMobileUtil = (RailInspMobileUtil) context.getBean("railInspMobileUtil");

		List<List> multipleKeys = (List<List>) N4MobileUtil.getLocalMapInUserSession("LIST_OF_UNITS");
		// Reads column 1 of the selected LIST_OF_UNITS row as the container id. This assumes the
		// table's second column is the container.
		String container = (String)((List)multipleKeys.toArray()[inSelectedRowIndex]).get(1);
		return validateContainerForQuery(context, inProgramData, container, pageId);
	}

	/**
	 * Runs on commit.
	 */
	@SuppressWarnings("unchecked")
	public MessageCollector commitAction(WebRequestContext inContext, String inPageId, String inButtonId, Map<String, FieldChanges> inProgramData) {
		MessageCollector msgCollector = null;
		// Read before saving, because saveChanges needs the platform's units as they were loaded.
		Map<Long,Map>allRailcarPlatforms = (Map<Long,Map>)N4MobileUtil.getLocalMapInUserSession("UNITS_ON_BOARD");
		// Save the changes to the platform
		msgCollector = saveChanges(inContext, inProgramData, allRailcarPlatforms);
		if (msgCollector != null && msgCollector.hasError()) {
			return msgCollector;
		}
		//Get the current platform number from the session
		Long currentPlatform = (Long) N4MobileUtil.getLocalMapInUserSession("CURRENT_PLATFORM");
		String railcarFlip = (String) N4MobileUtil.getLocalMapInUserSession("RAIL_CAR_IS_FLIPPED");
		//First time getting to this form, so set the current platform to 1 or max platform
		if (currentPlatform == null) {
			// Same first-visit rule as getQueryResult, but here RAIL_CAR_IS_FLIPPED must be set,
			// because equals is called on it.
			if (railcarFlip.equals(IRailInventory.FALSE_STR)) {
				currentPlatform = 1L;
			} else {
				Number num = allRailcarPlatforms.size();
				currentPlatform = num.longValue();
			}
			N4MobileUtil.setLocalMapInUserSession("CURRENT_PLATFORM", currentPlatform);
		}

		// Read again after the save, so the label's platform count comes from the session value as
		// it stands now.
		allRailcarPlatforms = (Map<Long,Map>)N4MobileUtil.getLocalMapInUserSession("UNITS_ON_BOARD");
		RailMobileUtil.clearPlatform(inContext, inProgramData);
		N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIV003",
				RailMobileGuiMetafield.MRIV_RAILCAR_I_D_LABEL, N4MobileUtil.getLocalMapInUserSession("RAIL_CAR_ID") + " " + currentPlatform + "/" + allRailcarPlatforms.size());
		// With the page flow set to RETURN_TO_PREVIOUS_PAGE, the commit goes back to the first
		// form with empty program data and returns null.
		if (InventoryConfig.INVENTORY_PAGE_FLOW.isSetTo("RETURN_TO_PREVIOUS_PAGE" , inContext.getUserContext())){
			setDefaultFirstPageId("one");
			N4MobileUtil.getUserModel().getDisplayedVariforms().put("one", "MRIV001");
			inProgramData.clear();
			return null;
		}
		// Otherwise an empty BizResponse is returned instead of null.
		msgCollector = new BizResponse();
		return msgCollector;
	}

	/**
	 * User has Made changes to the platform.  Save it.
	 */
	@SuppressWarnings("unchecked")
	private MessageCollector saveChanges(WebRequestContext inContext, Map<String, FieldChanges> inProgramData, Map<Long,Map> inRailcarPlatforms) {
		MessageCollector msgCollector = null;
		Long currentPlatform = (Long) N4MobileUtil.getLocalMapInUserSession("CURRENT_PLATFORM");
		// Units of the current platform as loaded, keyed by position. They are used to resolve "?"
		// entries and are passed on as the old state.
		Map currentPlatformUnits = inRailcarPlatforms.get(currentPlatform);
		// Rows come from the first field of the MRIV0041 table. Column 0 is the position and
		// column 1 is the unit id typed or shown.
		List<List> rows = (List<List>) N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRIV0041", inProgramData.get("MRIV0041").getFieldIds().get(0));
		SortedMap units = new TreeMap();
		for (List row : rows) {
			String unitId = (String) row.get(1);
			// A "?" anywhere in a unit id asks to inspect that slot. The container used is the one
			// loaded for that position, not the typed text.
			if (unitId.contains("?")) {
				String pageId = "optional";
				inProgramData.put("MRIVContInsp",null);
				String container = (String) currentPlatformUnits.get(row.get(0));
				msgCollector = validateContainerForQuery(inContext, inProgramData, container, pageId);
				// When validation found a single unit and returned null, a SEVERE validation error
				// is still returned. This way the commit stops and nothing is saved while the
				// inspection form is open.
				if (msgCollector == null) {
					msgCollector = new BizResponse();
					msgCollector.appendMessage(MessageLevel.SEVERE,FrameworkPropertyKeys.VALIDATION__ERROR,null,null);
				}
				return msgCollector;
			}
			// Positions map to upper-cased ids in position order, so "ab12" is saved as "AB12".
			units.put(row.get(0), unitId.toUpperCase());
		}
		// Wraps the old units under the platform number, the shape the position update expects for
		// comparison.
		Map<Long, Map<String, String>> currentPlatformUnits1 = new HashMap<Long, Map<String, String>>();
		currentPlatformUnits1.put(currentPlatform, currentPlatformUnits);
		Serializable rcarVisitGkey = (Serializable) N4MobileUtil.getLocalMapInUserSession("RAIL_CAR_GKEY");
		/* validate the containers placed on the last slot of a tier */
		msgCollector = _railBizFacade.validateContainerOnLastSlotOfTier(inContext.getUserContext(), rcarVisitGkey, units);
		if (msgCollector != null && msgCollector.hasError()) {
			return msgCollector;
		}
		msgCollector =  saveNewPlatform(inContext, rcarVisitGkey, currentPlatform, units, currentPlatformUnits1,inProgramData);
		return msgCollector;
	}

	/**
	 * Save the updated platform to the DB
	 */
	@SuppressWarnings("unchecked")
	private MessageCollector saveNewPlatform(WebRequestContext inContext, Serializable inRcarVisitGkey, Long inPlatformNbr, Map inUnits, Map inCurrentPlatformUnits, Map<String, FieldChanges> inProgramData) {
		MessageCollector msgCollector = null;

		// If the previous response carried the overridable extension failure, this submit is
		// treated as the user accepting it. All errors are overridden and the stored keys are
		// cleared so the next request does not inherit the override.
		PropertyKey overridablePropKey = ArgoPropertyKeys.GROOVY_OVERRIDABLE_FAILURE;
		IErrorOverrides lastResponseErrors = N4MobileUtil.getOverridableErrorsFromPreviousRequest();
		boolean shouldOverrideAll = false;
		if (InventoryMobileUtil.nullSafeKeyContainsCheck(overridablePropKey, lastResponseErrors)) {
			shouldOverrideAll = true;
			lastResponseErrors.getOverrideableErrorKeys().clear();
		}
		IErrorOverrides overrides = MessageCollectorFactory.createErrorOverrides(shouldOverrideAll);
		// One collector gathers every violation from the checks and updates below.
		msgCollector = MessageCollectorFactory.createMessageCollector(overrides);
		SortedMap newUnits = new TreeMap();
		// update platform and Positions
		String rCarTrack = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRIV003",
				RailMobileGuiMetafield.MRIV_RAILCAR_TRACK);
		// An empty track is stored as "", and the session's remembered track id is cleared as
		// well.
		if (rCarTrack == null) {
			rCarTrack = "";
			N4MobileUtil.setLocalMapInUserSession("RAIL_CAR_TRACK_ID", rCarTrack);

		}
		String rCarSlot = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRIV003",
				RailMobileGuiMetafield.MRIV_RAILCAR_TRACK_POS);
		// Same for the slot: an empty slot resets the remembered slot in session.
		if (rCarSlot == null) {
			rCarSlot = "";
			N4MobileUtil.setLocalMapInUserSession("RAIL_CAR_TRACK_SLOT", rCarSlot);
		}

		FieldChanges fieldChanges = new FieldChanges();
		// A slot without a track registers TRACK_POSITION_NOT_FOUND with "-" plus the slot, for
		// example slot "12" gives "-12". The save still continues.
		if (!rCarSlot.isEmpty() && rCarTrack.isEmpty()) {
			msgCollector.registerExceptions(BizViolation.create(RailPropertyKeys.TRACK_POSITION_NOT_FOUND, null, "-"+ rCarSlot));
		}
		//Set the track and track position on field changes
		N4MobileUtil.applyField(fieldChanges, RailBizMetafield.RCARV_TRACK, rCarTrack, String.class);
		N4MobileUtil.applyField(fieldChanges, RailBizMetafield.RCARV_TRACK_SLOT, rCarSlot, String.class);

		// When both are given, the session remembers the track and the next slot for the next car.
		// A numeric slot "12" is stored as "13", and a non-numeric slot leaves the stored slot
		// unchanged.
		if (rCarTrack != null && !rCarTrack.isEmpty()
				&& rCarSlot != null && !rCarSlot.isEmpty()) {

			boolean isSlotNumeric = InventoryMobileUtil.isInteger(rCarSlot);
			if (isSlotNumeric) {
				Integer slotNum = Integer.parseInt(rCarSlot);
				slotNum += 1;
				N4MobileUtil.setLocalMapInUserSession("RAIL_CAR_TRACK_SLOT", slotNum.toString());
			}
			N4MobileUtil.setLocalMapInUserSession("RAIL_CAR_TRACK_ID", rCarTrack);
		}

		// New units for the one platform being saved, keyed by its number.
		newUnits.put(inPlatformNbr, inUnits);
		//Clearing up the updated rail car map before setting the Units on board.
		N4MobileUtil.setLocalMapInUserSession("UPDATED_UNITS_ON_BOARD", null);

		Long currentPlatform = (Long) N4MobileUtil.getLocalMapInUserSession("CURRENT_PLATFORM");
		// The platform id field is an Integer, so a missing platform applies null.
		Integer platformId = (currentPlatform == null) ? null : currentPlatform.intValue();
		//Set the current and new Transfer point to field changes
		String currentTransferPoint = (String) N4MobileUtil.getLocalMapInUserSession("RAIL_CAR_TRANSFER_POINT");
		String transferPoint = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRIV003",
				RailMobileGuiMetafield.MRIV_RAILCAR_TRANSFER_POINT);
		//Set the current and new meter mark  to field changes
		Integer currentMeterMark = (Integer) N4MobileUtil.getLocalMapInUserSession("RAIL_CAR_METER_MARK");
		// The stored meter mark is turned into text so it can be compared with the form's string
		// value.
		String currentMeterMarkStr = (currentMeterMark != null) ? String.valueOf(currentMeterMark) : null;
		String meterMarkStr = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRIV003",
				RailMobileGuiMetafield.MRIV_RAILCAR_METER_MARK);
		// isNumeric is true for an empty string, so emptiness is checked first
		Integer meterMark = StringUtils.isNotEmpty(meterMarkStr) && StringUtils.isNumeric(meterMarkStr) ? Integer.valueOf(Integer.parseInt(meterMarkStr)) : null;
		//Set the platform ID on field changes
		N4MobileUtil.applyField(fieldChanges, RailBizMetafield.RCARV_PLATFORM_ID, platformId, Integer.class);
		// Changing the transfer point or the meter mark from the stored value triggers the locate
		// step after the updates. An unchanged or null form value is neither applied nor triggers
		// it.
		boolean isLocateByTPOrMM = false;
		if (transferPoint != null && !transferPoint.equals(currentTransferPoint)){
			N4MobileUtil.applyField(fieldChanges, RailBizMetafield.RCARV_TRANSFER_POINT, transferPoint, String.class);
			isLocateByTPOrMM = true;
		}
		if ( meterMarkStr != null && !meterMarkStr.equals(currentMeterMarkStr)) {
			N4MobileUtil.applyField(fieldChanges, RailBizMetafield.RCARV_METER_MARK, meterMark, Integer.class);
			isLocateByTPOrMM = true;
		}
		// then set the field changes into map
		Map newAttribs = new HashMap();
		// newAttribs holds the same FieldChanges object, so the removals below change what
		// updateRailCarAtttributes writes.
		newAttribs.put("CHANGED_RAIL_CAR_ATTRIBUTES", fieldChanges);

		FieldChanges allFieldDefs = (FieldChanges) newAttribs.get("CHANGED_RAIL_CAR_ATTRIBUTES");
		// Track checks run only when the facade enables them and a track change is present.
		if (_railBizFacade.doTrackValidation(inContext.getUserContext()) &&
				allFieldDefs.hasFieldChange(RailBizMetafield.RCARV_TRACK)) {
			String trackSpot = "";
			String track = allFieldDefs.getFieldChange(RailBizMetafield.RCARV_TRACK).getNewValue().toString();
			if (allFieldDefs.hasFieldChange(RailBizMetafield.RCARV_TRACK_SLOT)) {
				trackSpot = allFieldDefs.getFieldChange(RailBizMetafield.RCARV_TRACK_SLOT).getNewValue().toString();
			}
			if (track != null && !track.isEmpty()) {
				IArgoYardBizFacade argoYardBizFacade = (IArgoYardBizFacade) PortalApplicationContext.getBean("argoYardBizFacade");
				//check the track id is exist in system
				boolean trackIDExist = argoYardBizFacade.isTrackExist(inContext.getUserContext(), msgCollector, track);
				// An unknown track removes both the track and slot changes, so the stored location
				// is not overwritten, and TRACK_NOT_FOUND is registered.
				if (!trackIDExist) {
					allFieldDefs.removeFieldChange(RailBizMetafield.RCARV_TRACK);
					allFieldDefs.removeFieldChange(RailBizMetafield.RCARV_TRACK_SLOT);
					msgCollector.registerExceptions(BizViolation.create(RailPropertyKeys.TRACK_NOT_FOUND, null, track));
				}
				// The slot is checked only for known, non-relative tracks and a non-empty slot. An
				// invalid pair drops both changes and reports "track-slot", for example "T1-12".
				if (trackIDExist && !trackSpot.isEmpty() &&
						!argoYardBizFacade.isTrackRelative(inContext.getUserContext(), msgCollector, track)) {
					//check the track position is valid for the track
					boolean trackPositionExists = argoYardBizFacade.isValidTrackPosition(inContext.getUserContext(), msgCollector, track, trackSpot);
					if (!trackPositionExists) {
						allFieldDefs.removeFieldChange(RailBizMetafield.RCARV_TRACK);
						allFieldDefs.removeFieldChange(RailBizMetafield.RCARV_TRACK_SLOT);
						msgCollector.registerExceptions(BizViolation.create(RailPropertyKeys.TRACK_POSITION_NOT_FOUND, null, track + "-" + trackSpot));
					}
				}
			}
		}

		//Updating the Rail Car Attributes in database
		_railBizFacade.updateRailCarAtttributes(inContext.getUserContext(), msgCollector, inRcarVisitGkey,newAttribs);
		//update Rail car units position in database
		_railBizFacade.updateRailCarUnitsPosition(inContext.getUserContext(), msgCollector, (Serializable) N4MobileUtil.getLocalMapInUserSession("RAIL_CAR_GKEY"), newUnits, inCurrentPlatformUnits, inPlatformNbr, inProgramData);

		// Warnings from locating by transfer point or meter mark are copied into the program
		// collector. This is needed because the refresh below replaces msgCollector and a
		// successful save returns null.
		if (isLocateByTPOrMM) {
			_railBizFacade.processLocateByTpOrMeterMark(inContext.getUserContext(), msgCollector, inRcarVisitGkey, newAttribs);
			//msgCollector may have warnings; set it into program msg collector
			if (msgCollector != null && msgCollector.containsMessageLevel(MessageLevel.WARNING)) {
				MessageCollector prgmMsgCollector = N4MobileUtil.getProgramMessageCollector();
				Iterator itr = msgCollector.getMessages().iterator();
				UserMessage um;
				while (itr.hasNext()) {
					um = (UserMessage) itr.next();
					prgmMsgCollector.appendMessage(um);
				}
			}
		}
		// Errors from any step stop here, before the refresh.
		if (msgCollector != null && msgCollector.hasError()) {
			return msgCollector;
		}
		// saved Ok.  now refresh the program data from the database
		_mobileFormPopulator = (IRailMobileInventoryFormPopulator) inContext.getBean("railMobileInventoryFormPopulator");
		// Reloads the form from the database so it shows what was saved. Success returns null.
		msgCollector = _mobileFormPopulator.populateProgramDataFromDB(inContext, inRcarVisitGkey, inProgramData);

		if (msgCollector != null && msgCollector.hasError()) {
			return msgCollector;
		}
		return null;
	}

	public String customizeMenuBarAction(WebRequestContext inContext, String inPageId, String inTitle, List inVariformIDs, List<MenuBarValueObject> inOutTitleBarItems, List<MenuBarValueObject> inOutMenuBarItems) {
		// On the platform pages, shortcut, commit, send and clear are removed. Iterating over a
		// copy avoids changing the list while looping over it.
		if ("duplicates".equals(inPageId) || "two".equals(inPageId)) {
			List<MenuBarValueObject> list = new ArrayList<>(inOutMenuBarItems);
			for (MenuBarValueObject obj : list) {
				if (obj.getId().equals("SHORTCUT") || obj.getId().equals("COMMIT")
						|| obj.getId().equals("SEND") || obj.getId().equals("CLEAR")) {
					inOutMenuBarItems.remove(obj);
				}
			}

			// Unless MRIV004 is shown, COMMIT and BACK are put first in that order.
			if (!inVariformIDs.contains("MRIV004")) {
				inOutMenuBarItems.add(0, MenuBarValueObject.createMenuBarValueObject("COMMIT"));
				inOutMenuBarItems.add(1, MenuBarValueObject.createMenuBarValueObject("BACK"));

				//add buttons for previous car, previous platform, next platform, next car
				if (inVariformIDs.contains("MRIV003") && !N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
					MenuBarValueObject prevButton, prevPlatButton, nextPlatButton, nextButton;
					prevButton = MenuBarValueObject.createCustomMenuBarValueObject(RailMobileGuiMetafield.MRIV_PREV_BUTTON, "9", true, "common/images/mobile/move_all_left.png");
					prevPlatButton = MenuBarValueObject.createCustomMenuBarValueObject(RailMobileGuiMetafield.MRIV_PREV_PLAT_BUTTON, "7", true, "common/images/mobile/move_left.png");
					nextPlatButton = MenuBarValueObject.createCustomMenuBarValueObject(RailMobileGuiMetafield.MRIV_NEXT_PLAT_BUTTON, "8", true, "common/images/mobile/move_right.png");
					nextButton = MenuBarValueObject.createCustomMenuBarValueObject(RailMobileGuiMetafield.MRIV_NEXT_BUTTON, "10", true, "common/images/mobile/move_all_right.png");
					inOutMenuBarItems.add(2, prevButton);
					inOutMenuBarItems.add(3, prevPlatButton);
					inOutMenuBarItems.add(4, nextPlatButton);
					inOutMenuBarItems.add(5, nextButton);
					inOutMenuBarItems.add(inOutMenuBarItems.size(), MenuBarValueObject.createMenuBarValueObject("MENU"));
				}
			}
		}
		// The "optional" page hosts the inspection and damage forms.
		if("optional".equals(inPageId)) {
			// If the error buttons are present, the cancel flag is set so no CNL button is added
			// while errors are shown.
			for (MenuBarValueObject mbarv : inOutMenuBarItems) {
				if ("SHOW_ERROR".equals(mbarv.getId()) || "CLEAR_ERROR".equals(mbarv.getId())) {
					N4MobileUtil.setLocalMapInUserSession(CANCEL_FLAG, CANCEL_FLAG);
					break;
				}
			}
			if(inVariformIDs.contains("MRI002")) {
				inOutMenuBarItems.add(0, MenuBarValueObject.createMenuBarValueObject("BACK"));
			}
			// CNL is back without validation, relabelled; it is added only when the flag is unset
			// and the item could be created.
			if(N4MobileUtil.getLocalMapInUserSession(CANCEL_FLAG) == null) {
				MenuBarValueObject cancel = MenuBarValueObject.createMenuBarValueObject("BACK_AND_NO_VALIDATE");
				if(cancel != null) {
					cancel.setLabel("CNL");
					inOutMenuBarItems.add(cancel);
				}
			}
			// On the inspection form, CNL, shortcut and send are removed, and BACK is put first if
			// it is missing. This way the user can always return to the platform view through
			// executeAction's Back branch.
			if(inVariformIDs.contains("MRIVContInsp")) {
				List<MenuBarValueObject> modified = new ArrayList<>(inOutMenuBarItems);
				for (MenuBarValueObject obj : modified) {
					if (obj.getId().equals("BACK_AND_NO_VALIDATE") || obj.getId().equals("SHORTCUT") || obj.getId().equals("SEND")) {
						inOutMenuBarItems.remove(obj);
					}
				}
				//If the inOutMenuBarItems doesn't have BACK, this forces the BACK button to display.
				List<MenuBarValueObject> menuBarValueObjects = new ArrayList<>(inOutMenuBarItems);
				boolean backButtonExists = false;
				for (MenuBarValueObject obj : menuBarValueObjects) {
					if ("BACK".equals(obj.getId())) {
						backButtonExists = true;
					}
				}
				if (!backButtonExists) {
					inOutMenuBarItems.add(0, MenuBarValueObject.createMenuBarValueObject("BACK"));
				}
			}
			// The listed forms lose only the shortcut item.
			if(inVariformIDs.contains("MRI004") || inVariformIDs.contains("MRI006") || inVariformIDs.contains("MRI015") || inVariformIDs.contains("MRI008") || inVariformIDs.contains("MRI009") || inVariformIDs.contains("MRI010") || inVariformIDs.contains("MRI012") ){
				List<MenuBarValueObject> modified = new ArrayList<>(inOutMenuBarItems);
				for (MenuBarValueObject obj : modified) {
					if (obj.getId().equals("SHORTCUT") ) {
						inOutMenuBarItems.remove(obj);
					}
				}
			}
			// The flag is removed at the end of this branch, so it lasts for one menu build only.
			N4MobileUtil.removeLocalMapInUserSession(CANCEL_FLAG);
		}
		// MRIV004 gets CNL whenever the cancel flag is absent from the session at this point.
		if(inVariformIDs.contains("MRIV004") && N4MobileUtil.getLocalMapInUserSession(CANCEL_FLAG) == null) {
			MenuBarValueObject cancel = MenuBarValueObject.createMenuBarValueObject("BACK_AND_NO_VALIDATE");
			if(cancel != null) {
				cancel.setLabel("CNL");
				inOutMenuBarItems.add(cancel);
			}
		}

		// The title is returned unchanged.
		return inTitle;
	}
	 
	/**
	 * Gives read only property to the ufv flex string and flex date fields in the container inspection form.
	 */
	private void setFlexFieldsReadOnly(){
		
		// The inspection form shows the unit's flex strings 1 to 10 without letting them be
		// edited.
		N4MobileUtil.setReadOnly("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING01, true);
		N4MobileUtil.setReadOnly("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING02, true);
		N4MobileUtil.setReadOnly("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING03, true);
		N4MobileUtil.setReadOnly("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING04, true);
		N4MobileUtil.setReadOnly("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING05, true);
		N4MobileUtil.setReadOnly("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING06, true);
		N4MobileUtil.setReadOnly("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING07, true);
		N4MobileUtil.setReadOnly("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING08, true);
		N4MobileUtil.setReadOnly("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING09, true);
		N4MobileUtil.setReadOnly("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING10, true);
		
		// Same for flex dates 1 to 8.
		N4MobileUtil.setReadOnly("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE01, true);
		N4MobileUtil.setReadOnly("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE02, true);
		N4MobileUtil.setReadOnly("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE03, true);
		N4MobileUtil.setReadOnly("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE04, true);
		N4MobileUtil.setReadOnly("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE05, true);
		N4MobileUtil.setReadOnly("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE06, true);
		N4MobileUtil.setReadOnly("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE07, true);
		N4MobileUtil.setReadOnly("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE08, true);
	}

	/**
	 * Give read only property to stop fields in the container inspection form.
	 */
	private void setStopFieldsReadOnly(){
		// The road, rail and vessel stop flags are display only on the inspection form.
		N4MobileUtil.setReadOnly("MRIVContInsp", InventoryGuiMetafield.UNIT_STOPPED_ROAD, true);
		N4MobileUtil.setReadOnly("MRIVContInsp", InventoryGuiMetafield.UNIT_STOPPED_RAIL, true);
		N4MobileUtil.setReadOnly("MRIVContInsp", InventoryGuiMetafield.UNIT_STOPPED_VESSEL, true);
	}


	/**
	 * Check whether flex string and flex date fields are defined or not by user and render them only if they are defined
	 * @param inContext : mobile page web context
	 */ 
	private void renderUfvFlexFields(WebRequestContext inContext) {
		
		// For each flex string 1 to 10 and date 1 to 8, the field is rendered on the inspection
		// form only when the helper reports it defined. Each field is set in both cases, so
		// nothing carries over from earlier settings.
		MobileYardAndRailInspectionHelper yardInspMngr = (MobileYardAndRailInspectionHelper) inContext.getBean("mobileYardAndRailInspectionHelper");
		// Rendering Ufv Flex string fields
		if(!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_STRING01.getFieldId()))
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING01, false);
		else	
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING01, true);
		
		if(!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_STRING02.getFieldId()))
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING02, false);
		else	
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING02, true);
		
		if(!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_STRING03.getFieldId()))
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING03, false);
		else	
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING03, true);
		
		if(!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_STRING04.getFieldId()))
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING04, false);
		else	
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING04, true);
		
		if(!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_STRING05.getFieldId()))
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING05, false);
		else	
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING05, true);
		
		if(!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_STRING06.getFieldId()))
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING06, false);
		else	
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING06, true);
		
		if(!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_STRING07.getFieldId()))
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING07, false);
		else	
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING07, true);
		
		if(!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_STRING08.getFieldId()))
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING08, false);
		else	
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING08, true);
		
		if(!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_STRING09.getFieldId()))
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING09, false);
		else	
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING09, true);
		
		if(!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_STRING10.getFieldId()))
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING10, false);
		else	
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING10, true);
		
		// Rendering Ufv Flex Date fields
		if(!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_DATE01.getFieldId()))
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE01, false);
		else	
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE01, true);
		
		if(!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_DATE02.getFieldId()))
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE02, false);
		else	
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE02, true);
		
		if(!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_DATE03.getFieldId()))
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE03, false);
		else	
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE03, true);
		
		if(!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_DATE04.getFieldId()))
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE04, false);
		else	
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE04, true);
		
		if(!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_DATE05.getFieldId()))
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE05, false);
		else	
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE05, true);
		
		if(!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_DATE06.getFieldId()))
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE06, false);
		else	
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE06, true);
		
		if(!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_DATE07.getFieldId()))
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE07, false);
		else	
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE07, true);
		
		if(!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_DATE08.getFieldId()))
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE08, false);
		else	
			N4MobileUtil.setRendered("MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE08, true);
	}

	/**
	 * Render Genset fields based on mobile yard inventory genset permission.
	 * @param inContext : User context
	 */ 
	private void renderGensetFields(UserContext inContext) {
		
		// Genset and genset type are shown or hidden together, depending on the yard inventory
		// genset privilege.
		if(InventoryMobilePrivs.MOBILE_YARD_INVENTORY_GENSET.isAllowed(inContext))
		{
			N4MobileUtil.setRendered("MRIVContInsp", InventoryMobileGuiMetafield.YINV_UNIT_GENSET, true);
			N4MobileUtil.setRendered("MRIVContInsp", InventoryMobileGuiMetafield.YINV_UNIT_GENSET_TYPE, true);
		}
		else
		{
			N4MobileUtil.setRendered("MRIVContInsp", InventoryMobileGuiMetafield.YINV_UNIT_GENSET, false);
			N4MobileUtil.setRendered("MRIVContInsp", InventoryMobileGuiMetafield.YINV_UNIT_GENSET_TYPE, false); 
		}
	}


	/**
	 *Render Chassis fields based on mobile yard inventory chassis permission.
	 * @param inContext
	 */
	private void renderChassisField(UserContext inContext) {
		// The chassis field follows the yard inventory chassis privilege.
		if (InventoryMobilePrivs.MOBILE_YARD_INVENTORY_CHASSIS.isAllowed(inContext)) {
			N4MobileUtil.setRendered("MRIVContInsp", InventoryMobileGuiMetafield.YINV_UNIT_C_H_S, true);
		} else {
			N4MobileUtil.setRendered("MRIVContInsp", InventoryMobileGuiMetafield.YINV_UNIT_C_H_S, false);
		}
	}

	/**
	 * Validate the container for query
	 */
	private MessageCollector validateContainerForQuery(WebRequestContext inContext, Map<String, FieldChanges> inProgramData, String inContainer, String inPageId) {
		MessageCollector msgCollector = null;
		// A null container skips the blank check and falls through to the short-id error below. A
		// value that is blank after trimming gets INVALID_UNIT_ID.
		if (inContainer != null) {
			inContainer = inContainer.trim();
			if (inContainer.isEmpty()) {
				msgCollector = new BizResponse();
				msgCollector.appendMessage(MessageLevel.SEVERE, InventoryPropertyKeys.INVALID_UNIT_ID, null, null);
				return msgCollector;
			}
		}
		// Queries active units by the trimmed id; the count decides the outcome below.
		QueryResult queryResult = InventoryMobileUtil.getActiveUnits(inContainer, false);
		RailInspMobileUtil railInspMobileUtil = (RailInspMobileUtil) inContext.getBean("railInspMobileUtil");
		int unitIdCount = queryResult.getTotalResultCount();
		// Ids of at least 4 characters are looked up. Shorter or null ids get
		// UNIT_NOT_SAVED_OR_NULL, for example "AB1".
		if (inContainer != null && inContainer.length() >= 4) {
			msgCollector = new BizResponse();
			// No matching unit reports UNIT_NOT_IN_YARD and returns without switching forms.
			if (unitIdCount <= 0) {
				msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNIT_NOT_IN_YARD, null, inContainer == null ? "" : inContainer));
				return msgCollector;
			} else if (unitIdCount == 1) {
				// A single match stores the unit's gkey in session under the UFV_GKEY field id,
				// loads the inspection data, and returns null.
				Serializable gKey = (Serializable) queryResult.getValueHolder(0).getEntityPrimaryKey();
				N4MobileUtil.setLocalMapInUserSession(UnitField.UFV_GKEY.getFieldId(), gKey);
				railInspMobileUtil.populateProgramDataFromDB(inContext, gKey, inProgramData);
				msgCollector = null;
			} else if (unitIdCount > 1) {
				// Several matches report the count and the id typed.
				msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_MANY_OF_SPECIFIC_DIGITS, null, unitIdCount, inContainer));
			}
			// The inspection form is placed on the page for both one and several matches.
			setVariformsOnPage(inPageId, "MRIVContInsp");
			return msgCollector;
		} else {
			msgCollector = new BizResponse();
			String errStr = "NULL";
			if (inContainer != null) {
				errStr = inContainer;
			}
			msgCollector.appendMessage(MessageLevel.SEVERE, InventoryPropertyKeys.UNIT_NOT_SAVED_OR_NULL, null, null);
			return msgCollector;
		}
	}


	/**
	 * Used by customAction to log failures from workflow actions.
	 */
	private static final Logger LOGGER = Logger.getLogger(RailMobileInventory.class);

}
