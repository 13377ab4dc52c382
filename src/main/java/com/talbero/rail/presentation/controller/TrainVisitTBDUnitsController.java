/*
 * Fills the outbound visit field of a new to-be-determined unit record with the visit that owns
 * the inspected train visit details. All other widgets, and all edits, take the normal value.
 */
package com.talbero.rail.presentation.controller;

import com.talbero.argo.business.api.ArgoCompoundField;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.util.attributes.IAttributeHolder;
import com.talbero.inventory.InventoryField;

import java.io.Serializable;

public class TrainVisitTBDUnitsController extends FormController {

    @Override
    public void setWidgetValue(ICarinaWidget inWidget, Object inValue) {
        // Only on create. Otherwise the passed value is set through the base implementation.
        if (InventoryField.TBDU_OB_CV.equals(inWidget.getMetafieldId()) && FormAction.CREATE.equals(getFormAction())) {
            Object parent = getAttribute("parent");
            if (parent != null && parent instanceof IAttributeHolder) {
                // Climbs two levels, to this form's parent and then that holder's parent. It casts
                // the result to the command whose first source entry is the inspected visit
                // details gkey.
                parent = ((IAttributeHolder) parent).getAttribute("parent");
                Serializable inspectorGkey = (Serializable) ((VariformUiCommand) parent).getSource().get(0);
                Serializable cvGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("VisitDetails", inspectorGkey, ArgoCompoundField.CVD_CVGKEY);
                inWidget.setValue(cvGkey);
            }
        } else {
            super.setWidgetValue(inWidget, inValue);
        }

    }

}
