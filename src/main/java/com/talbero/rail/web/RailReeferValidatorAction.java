/*
 * Checks genset damage entries when the Send button is pressed on a page that includes variform
 * MRI004. It collects the genset damage values from MRI024 through the inspection helper and the
 * genset id from MRI005, then returns the validation messages; for any other button or page it
 * returns null.
 */
package com.talbero.rail.web;

import com.talbero.argo.web.IMobileAction;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.web.InventoryMobileUtil;
import com.talbero.inventory.web.MobileYardAndRailInspectionHelper;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class RailReeferValidatorAction implements IMobileAction {

    @Override
    @Nullable
    public MessageCollector executeAction(WebRequestContext inContext, String inPageId, List inVariformList, Map<String, FieldChanges> inProgramData, String inSrcButtonId) {
        MobileYardAndRailInspectionHelper yardInspMngr = (MobileYardAndRailInspectionHelper)inContext.getBean("mobileYardAndRailInspectionHelper");

        // equalsIgnoreCase returns false for a null button id, so a null id takes the null branch.
        if(FrameworkGuiMetafield.MOBILE_BUTTON_SEND.getFieldId().equalsIgnoreCase(inSrcButtonId) && inVariformList.contains("MRI004")) {
            // Damage rows are read using the genset damage field list, not the container one, from
            // the genset damage variform.
            ValueHolder[] gensetdmgvh = yardInspMngr.getAllContainerDamages(inContext, inProgramData, InspectionMobileHelper.GENSET_DAMAGE_FIELDS, "MRI024");
            String gensetId = (String)N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI005", RailMobileGuiMetafield.MR_GENSET_ID);
            return InventoryMobileUtil.validateGensetDamages(gensetdmgvh, gensetId);
        }else {
            return null;
        }
    }

    public static final String BEAN_ID = "railReeferValidatorAction";
}
