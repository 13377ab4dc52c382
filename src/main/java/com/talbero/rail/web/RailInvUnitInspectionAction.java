package com.talbero.rail.web;

import com.talbero.argo.web.IMobileAction;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.AbstractMobileProgram;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.RailInspectionOperationsEnum;
import com.talbero.inventory.web.InventoryMobileUtil;
import com.talbero.inventory.web.MobileYardAndRailInspectionHelper;
import com.talbero.rail.portal.IRailBizFacade;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Action to commit inspections
 */
public class RailInvUnitInspectionAction extends AbstractMobileProgram implements IMobileAction {

	public static final String BEAN_ID = "railInvUnitInspectionAction";
	private IRailBizFacade      _railBizFacade;
	private MobileYardAndRailInspectionHelper _railHelper;

	/**
	 * Puts the variforms for the tapped button into the "optional" slot. It then marks the
	 * operation as INSPECTION, reloads program data from the DB and returns an empty BizResponse.
	 * It returns early only after a send with MRI002 shown, a failed commit, or failed damage validation. The
	 * Back branch for MRI002 is tested before the general Back branch, so that case never reaches
	 * the second one.
	 */
	@Override
	@Nullable
	public MessageCollector executeAction(WebRequestContext inContext, String inPageId, List inVariformList, Map<String, FieldChanges> inProgramData, String inSrcButtonId) {

		/*
		 * Rail Variforms start with MR*
		 */
		if (inSrcButtonId != null && inSrcButtonId.equals(FrameworkGuiMetafield.MOBILE_BUTTON_SEND.getFieldId())) {
			// The beans are looked up on every send and kept in fields, so the fields hold the
			// last references looked up.
			_railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
			_railHelper = (MobileYardAndRailInspectionHelper) inContext.getBean("mobileYardAndRailInspectionHelper");

			// Copy Seal 1 from Container information page to Header page on Commit.
			if (inVariformList.contains("MRI008")) {
				N4MobileUtil.copyFormField(inProgramData, "MRI008", RailMobileGuiMetafield.MR_SEAL1, "MRI002",
                        RailMobileGuiMetafield.MR_SEAL1);
			}
			
			// A commit error is returned at once. Otherwise the result is returned only in the MRI002
			// branch, and the method goes on to the reload and returns an empty BizResponse.
			MessageCollector msg = commitAction(inContext, inPageId, inSrcButtonId, inProgramData);
			if (msg != null && msg.hasError()) {
				return msg;
			}
            // Commit the container changes, then reset the screen to the inspection form.
			if (inVariformList.contains("MRI002")) {   
                // The inspected unit's stored values are reloaded into inProgramData after the
                // commit, so the inspection form shows what was saved.
                Serializable gKey = (Serializable)N4MobileUtil.getLocalMapInUserSession(UnitField.UFV_GKEY.getFieldId());// Inspection unit gkey
				RailInspMobileUtil railInspMobileUtil       = (RailInspMobileUtil) inContext.getBean("railInspMobileUtil");
				railInspMobileUtil.populateProgramDataFromDB(inContext, gKey, inProgramData);
				setVariformsOnPage(inPageId, "MRIVContInsp");
				return msg;
			} else {
				// Without MRI002 on the page, the optional slot is reset to the header, flex
				// fields and buttons, and execution continues to the reload below.
				setVariformsOnPage("optional",
								   "MRI002" + "," +
								   "MRIUnitFlexFields" + "," + 
								   "MRInspButtons");
				}
            // The mobile code that deals with Variform selection logic on the UI.
			} else if (inSrcButtonId != null && inSrcButtonId.equals(RailMobileGuiMetafield.MR_D_M_G_BUTTON.getFieldId())) { // Container Damage
				// The damage button opens MRI016 when damage codes are configured, otherwise
				// MRI003.
				if (InventoryMobileUtil.damageCodesConfigured(inContext)) {
                    N4MobileUtil.getUserModel().getDisplayedVariforms().put("optional", "MRI016");
				} else {
                    N4MobileUtil.getUserModel().getDisplayedVariforms().put("optional", "MRI003");
				}
				// The damage rows of MRI003 and its copy MRI003-1 are validated only when the user
				// agent lacks "tek_html". Any error returns at once, skipping the reload.
				if (!N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
                    MobileYardAndRailInspectionHelper yardInspMngr = (MobileYardAndRailInspectionHelper) inContext.getBean("mobileYardAndRailInspectionHelper");
					MessageCollector msg = new BizResponse();
                    yardInspMngr.validateDamageSet(inProgramData, "MRI003", DAMAGE_FIELDS, msg);
                    yardInspMngr.validateDamageSet(inProgramData, "MRI003-1", DAMAGE_FIELDS, msg);
					if (msg.hasError()) {
						return msg;
					}
				}
			} else if (inSrcButtonId != null && inSrcButtonId.equals(RailMobileGuiMetafield.MR_GENSET_DAMAGE_MORE.getFieldId())) {
				//Popup the additional gendamage fields
                N4MobileUtil.getUserModel().getDisplayedVariforms().put("optional", "MRI024");
			} else if (inSrcButtonId != null && inSrcButtonId.equals(RailMobileGuiMetafield.MR_T_M_P_BUTTON.getFieldId())) { // Temperature information
                N4MobileUtil.getUserModel().getDisplayedVariforms().put("optional", "MRI004,MRI005");
			} else if (inSrcButtonId != null && inSrcButtonId.equals(RailMobileGuiMetafield.MR_O_O_G_BUTTON.getFieldId())) { // OOG information
                N4MobileUtil.getUserModel().getDisplayedVariforms().put("optional", "MRI006");
			} else if (inSrcButtonId != null && inSrcButtonId.equals(RailMobileGuiMetafield.MR_H_A_Z_BUTTON.getFieldId())) { // Hazard Information
                N4MobileUtil.getUserModel().getDisplayedVariforms().put("optional", "MRI015,MRI007,MRI012");
			} else if (inSrcButtonId != null && inSrcButtonId.equals(RailMobileGuiMetafield.MR_S_E_L_BUTTON.getFieldId())) { // Seal Information
                N4MobileUtil.getUserModel().getDisplayedVariforms().put("optional", "MRI008");
			} else if (inSrcButtonId != null && inSrcButtonId.equals(RailMobileGuiMetafield.MR_B_D_L_BUTTON.getFieldId())) { // Bill Of Landing Information
                N4MobileUtil.getUserModel().getDisplayedVariforms().put("optional", "MRI009");
			} else if (inSrcButtonId != null && inSrcButtonId.equals(RailMobileGuiMetafield.MR_W_T_BUTTON.getFieldId())) { // WT Information
                N4MobileUtil.getUserModel().getDisplayedVariforms().put("optional", "MRI010" + "," 
                                                        + "MRI011" + "," + "MRI014");
			} else if (inSrcButtonId != null && inSrcButtonId.equals(RailMobileGuiMetafield.MR_A_D_D_BUTTON.getFieldId())) {
                N4MobileUtil.getUserModel().getDisplayedVariforms().put("optional", "MRI012");
            } else if (inSrcButtonId != null && inSrcButtonId.equals(FrameworkGuiMetafield.MOBILE_BUTTON_BACK.getFieldId()) && inVariformList.contains("MRI002")) {
				// When back button get tap, change the screen to Inspection Screen  
                N4MobileUtil.getUserModel().getDisplayedVariforms().put("optional", "MRIVContInsp");
            } else if (inSrcButtonId != null && (inSrcButtonId.equals(FrameworkGuiMetafield.MOBILE_BUTTON_BACK.getFieldId()) || inSrcButtonId.equals(RailMobileGuiMetafield.RINV_UNIT_INSPECTION_BUTTON.getFieldId()))
            		&& (inVariformList.contains("MRIVContInsp") || inVariformList.contains("MRI016") ||
            				inVariformList.contains("MRI003") || inVariformList.contains("MRI024") ||
            				inVariformList.contains("MRI004") || inVariformList.contains("MRI006") ||
            				inVariformList.contains("MRI015") || inVariformList.contains("MRI008") ||
            				inVariformList.contains("MRI009") || inVariformList.contains("MRI010") ||
            				inVariformList.contains("MRI012"))) {
				// When back button get tap, change the screen to Inspection Screen  
                N4MobileUtil.getUserModel().getDisplayedVariforms().put("optional", "MRI002" + "," + "MRIUnitFlexFields" + "," + "MRInspButtons");
            }
 
		// This is reached for every button except a send with MRI002 shown, a failed commit and a
		// failed damage validation. The unit gkey comes from the session map.
		Serializable gKey = (Serializable) N4MobileUtil.getLocalMapInUserSession(UnitField.UFV_GKEY.getFieldId());// Inspection unit gkey
 
		//Set a flag in the local session map saying it is an inspection. ("operation" - INSPECTION)
		N4MobileUtil.setLocalMapInUserSession("operation", RailInspectionOperationsEnum.INSPECTION.getKey());		
		IRailMobileInspectionFormPopulator mobileFormPopulator = (IRailMobileInspectionFormPopulator) inContext.getBean("railMobileInspectionFormPopulator");		
		mobileFormPopulator.populateProgramDataFromDB(inContext, gKey, inProgramData);
		
		
		return new BizResponse();
	}

	/**
	 * After Save is pressed then commit the container information.
	 */
	public MessageCollector commitAction(WebRequestContext inContext, String inPageId, String inButtonId, Map<String, FieldChanges> inProgramData) { 
		// An error result is returned at once, leaving session program data in place. A null
		// result counts as success.
		InspectionMobileHelper inspHelper = new InspectionMobileHelper();
		MessageCollector msg = inspHelper.commitContainerInformation(inContext, inProgramData);
		if (msg != null && msg.hasError()) {
			return msg;
		}

		String eqID = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI002",
                                                                   RailMobileGuiMetafield.MR_CONTAINER_NUMBER);

		// Session program data is cleared only after a commit without errors.
		N4MobileUtil.clearAllProgramDataInUserSession();
		msg = new BizResponse();
		return msg;
	}

	/**
	 * Five damage rows of three fields each (S, T, L with suffix 1 to 5), checked as a set per row
	 * on MRI003 and MRI003-1.
	 */
	private static final MetafieldId[][] DAMAGE_FIELDS = {
        {
            RailMobileGuiMetafield.MR_DAMAGE_S1,
            RailMobileGuiMetafield.MR_DAMAGE_T1,
            RailMobileGuiMetafield.MR_DAMAGE_L1
        },
        {
            RailMobileGuiMetafield.MR_DAMAGE_S2,
            RailMobileGuiMetafield.MR_DAMAGE_T2,
            RailMobileGuiMetafield.MR_DAMAGE_L2
        },
        {
            RailMobileGuiMetafield.MR_DAMAGE_S3,
            RailMobileGuiMetafield.MR_DAMAGE_T3,
            RailMobileGuiMetafield.MR_DAMAGE_L3
        },
        {
            RailMobileGuiMetafield.MR_DAMAGE_S4,
            RailMobileGuiMetafield.MR_DAMAGE_T4,
            RailMobileGuiMetafield.MR_DAMAGE_L4
        },
        {
            RailMobileGuiMetafield.MR_DAMAGE_S5,
            RailMobileGuiMetafield.MR_DAMAGE_T5,
            RailMobileGuiMetafield.MR_DAMAGE_L5
        }
        };

	private static final String CONTAINER_COPY = "-1";

}
