/*
 * Decides which variforms the "optional" page shows after an inspection button press, and checks
 * damage entries before the form is accepted. executeAction first looks at the source button: the
 * damage button picks MRI016 or MRI003 and then carries on, while the genset and back buttons set
 * their variforms and return at once. A send from MRI016 or MRI024 validates that form only. Any
 * other path checks the MRI003 damage form and its "-1" copy, unless the browser user agent
 * contains "tek_html". setVariformsOnPage is the one place that writes to the user model's
 * displayed-variform map.
 */
package com.talbero.rail.web;

import com.talbero.argo.web.IMobileAction;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.web.InventoryMobileUtil;
import com.talbero.inventory.web.MobileYardAndRailInspectionHelper;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <p>
 *
 * 
 * Whenever refresh variform is triggered, this method will determine which varifom Id to display next.
 * It maps this value to the optional page, so that N4MobileActionProcessor will know
 * which varifom Id will be displaying.
 * </p>
 */
public class RailDamageValidatorAction implements IMobileAction {
	
    /**
	 * {@inheritDoc}
	 */
	@Override
	public MessageCollector executeAction(final WebRequestContext inContext, final String inPageId,
		final List inVariformList, final Map<String, FieldChanges> inProgramData,
		final String inSrcButtonId) {

        // The helper is looked up before the branches because both the genset send path and the
        // closing damage-set checks use it.
        final MobileYardAndRailInspectionHelper yardInspMngr = (MobileYardAndRailInspectionHelper) inContext
                .getBean("mobileYardAndRailInspectionHelper"); 
        // equalsIgnoreCase on the known field id returns false for a null button id. This branch
        // does not return, so a damage-button press also falls through to the MRI003 checks near
        // the end.
        if (RailMobileGuiMetafield.MR_D_M_G_BUTTON.getFieldId().equalsIgnoreCase(inSrcButtonId)) {
            // With damage codes configured the page shows MRI016; otherwise it shows MRI003.
            if (InventoryMobileUtil.damageCodesConfigured(inContext)) {
                setVariformsOnPage(
                    "optional", 
                    "MRI016");
            } else {
                setVariformsOnPage(
                    "optional", 
                    "MRI003");
            }
        } else if ( RailMobileGuiMetafield.MR_GENSET_DAMAGES_BUTTON.getFieldId()
            .equalsIgnoreCase(inSrcButtonId)) {
            // if user clicks on Genset button, then display the list of
            // genset damage codes
           
            setVariformsOnPage("optional", 
                "MRI024");
            // Returning an empty response here skips every damage check below.
            return new BizResponse();

        } else if (inSrcButtonId != null
                && inSrcButtonId.equals(FrameworkGuiMetafield.MOBILE_BUTTON_BACK
                .getFieldId())) {
            // Back restores three variforms, given as one comma-separated id string.
            setVariformsOnPage(
                "optional", 
                "MRI002,MRIUnitFlexFields,MRInspButtons");

            return new BizResponse();
        }

	    // MRI016 is checked against the five new-damage type fields, and the collector from that
	    // call is returned as it is.
	    if (inVariformList.contains("MRI016")
            && FrameworkGuiMetafield.MOBILE_BUTTON_SEND.getFieldId().equals(inSrcButtonId)) {
	        MessageCollector msgCollector = InventoryMobileUtil.validateNewDamageSet(inContext, 
	            inProgramData, 
	            "MRI016", 
	            _newDamageTLFields);
	        return msgCollector;
	    } else if (inVariformList.contains("MRI024") 
            &&  FrameworkGuiMetafield.MOBILE_BUTTON_SEND.getFieldId()
                .equals(inSrcButtonId)) {

            MessageCollector msgCollector = new BizResponse();
            // Errors on the genset form are collected into msgCollector and stop here, leaving the
            // page unchanged.
            yardInspMngr.validateDamageSet(inProgramData, 
                "MRI024",
                InspectionMobileHelper.GENSET_DAMAGE_FIELDS, msgCollector);
            if (msgCollector.hasError()) {
                return msgCollector;
            }
            // displays previous variforms if no more additional info is given
            setVariformsOnPage("optional", 
            "MRI004, MRI005");
            return new BizResponse(); 
        }
        final String userAgent = N4MobileUtil.getBrowserUserAgent();
        // Validate the damage sets unless the client is a tek_html browser.
        if (!userAgent.contains("tek_html")) {
            // A single collector gathers the results of both checks, so errors on "MRI003" and on
            // "MRI003-1" are reported together.
            MessageCollector msg = new BizResponse();
            yardInspMngr.validateDamageSet(inProgramData, 
                "MRI003", 
                DAMAGE_FIELDS, 
                msg);
            yardInspMngr.validateDamageSet(inProgramData, 
                "MRI003" + CONTAINER_COPY, 
                DAMAGE_FIELDS, 
                msg);
            if (msg.hasError()) {
                return msg;
            }
        }
	    // Null means nothing failed.
	    return null;
	}

    /**
     * A null id list is stored as "" and logged, so the map never holds null for that page.
     */
    public void setVariformsOnPage(final String inPageId, final String inVariformIds) {
        if (inVariformIds != null) {
            N4MobileUtil.getUserModel().getDisplayedVariforms().put(inPageId, inVariformIds);
        } else {
            N4MobileUtil.getUserModel().getDisplayedVariforms().put(inPageId, "");
            LOGGER.error("ERROR, set null value to display page with pageID=" + inPageId);
        }
    }
	// Damage triplet: Size, Type, Location
    private static final MetafieldId[][] DAMAGE_FIELDS =
                                         {{RailMobileGuiMetafield.MR_DAMAGE_S1
                                         , RailMobileGuiMetafield.MR_DAMAGE_T1
                                         , RailMobileGuiMetafield.MR_DAMAGE_L1}
												 , {RailMobileGuiMetafield.MR_DAMAGE_S2
                                         , RailMobileGuiMetafield.MR_DAMAGE_T2
                                         , RailMobileGuiMetafield.MR_DAMAGE_L2}
												 , {RailMobileGuiMetafield.MR_DAMAGE_S3
												 , RailMobileGuiMetafield.MR_DAMAGE_T3
                                         , RailMobileGuiMetafield.MR_DAMAGE_L3}
												 , {RailMobileGuiMetafield.MR_DAMAGE_S4
                                         , RailMobileGuiMetafield.MR_DAMAGE_T4
                                         , RailMobileGuiMetafield.MR_DAMAGE_L4}
												 , {RailMobileGuiMetafield.MR_DAMAGE_S5
                                         , RailMobileGuiMetafield.MR_DAMAGE_T5
                                         , RailMobileGuiMetafield.MR_DAMAGE_L5}};

	/**
	 * Unlike DAMAGE_FIELDS, each new damage row has only one field here, the type.
	 */
	private static final MetafieldId[] _newDamageTLFields = { RailMobileGuiMetafield.MR_NEW_DAMAGE_T1
            , RailMobileGuiMetafield.MR_NEW_DAMAGE_T2
            , RailMobileGuiMetafield.MR_NEW_DAMAGE_T3
            , RailMobileGuiMetafield.MR_NEW_DAMAGE_T4
            , RailMobileGuiMetafield.MR_NEW_DAMAGE_T5};

    /**
     * This suffix names the second copy of a variform: "MRI003" becomes "MRI003-1".
     */
    private static final String CONTAINER_COPY = "-1";
    private static final Logger LOGGER = Logger.getLogger(RailDamageValidatorAction.class);
    public static final String BEAN_ID = "railDamageValidatorAction";

}
