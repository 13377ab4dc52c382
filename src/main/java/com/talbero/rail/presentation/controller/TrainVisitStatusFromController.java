/*
 * Builds the widgets for four arrival and departure fields on a train visit status form, making
 * each view-only or hidden. The visit's state decides which. createFormWidget handles those four
 * fields and hands every other field to the base controller. isIncoming reads a direction cached
 * when the controller is created. isAtFacility looks up the visit's actual times again on each
 * call.
 */
package com.talbero.rail.presentation.controller;

import com.talbero.argo.ArgoField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.ICarinaWidgetFactory;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.presentation.variforms.api.FormFieldItem;
import com.talbero.rail.RailField;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.atoms.TrainDirectionEnum;

/**
 *  A variform controller to handle the display and hiding of components on the form that have to do with train visit status.
 *
 */
public class TrainVisitStatusFromController extends FormController {
    /**
     * Read once at construction from this form's TrainVisitDetails entity. Later changes to the
     * direction are not seen by isIncoming.
     */
    Object _trainDirection = FrameworkPresentationUtils.getEntityFieldValue("TrainVisitDetails", getEntityGkey(), RailField.RVDTLSD_DIRECTION);

    @Override
    protected ICarinaWidget createFormWidget(FieldUsage inFieldUsage) {
        // The default item is view-only. Each branch below rebuilds it as view-only for the
        // matched field or switches it to hidden, so none of these fields is ever editable.
        FormFieldItem ffi = new FormFieldItem(inFieldUsage.getMetafieldId(), Roastery.getMetafieldDictionary(), DisplayMode.VIEW_ONLY);

        RequestContext requestContext = PresentationContextUtils.getRequestContext();
        // Widgets for the four status fields come from this factory bean. A hidden field still
        // gets a widget, built in HIDDEN mode.
        ICarinaWidgetFactory carinaWidgetFactory = (ICarinaWidgetFactory) requestContext.getBean("carinaWidgetFactory");
        if (ArgoField.CV_A_T_A.equals(inFieldUsage.getMetafieldId())) {
            if (isIncoming()) {
                ffi = new FormFieldItem(ArgoField.CV_A_T_A, Roastery.getMetafieldDictionary(), DisplayMode.VIEW_ONLY);
            } else {
                ffi.setDisplayMode(DisplayMode.HIDDEN);
            }

            return carinaWidgetFactory.createCarinaWidget(ffi);
        } else if (ArgoField.CV_A_T_D.equals(inFieldUsage.getMetafieldId())) {
            // Example: an outbound train with arrival set and departure null is at the facility,
            // so this field shows, while CV_A_T_A above stays hidden for it.
            if (isIncoming() || isAtFacility()) {
                ffi = new FormFieldItem(ArgoField.CV_A_T_D, Roastery.getMetafieldDictionary(), DisplayMode.VIEW_ONLY);
            } else {
                ffi.setDisplayMode(DisplayMode.HIDDEN);
            }

            return carinaWidgetFactory.createCarinaWidget(ffi);
        } else if (RailCompoundField.RVDTLS_A_T_A.equals(inFieldUsage.getMetafieldId())) {
            if (isAtFacility() || !isIncoming()) {
                ffi = new FormFieldItem(RailCompoundField.RVDTLS_A_T_A, Roastery.getMetafieldDictionary(), DisplayMode.VIEW_ONLY);
            } else {
                ffi.setDisplayMode(DisplayMode.HIDDEN);
            }

            return carinaWidgetFactory.createCarinaWidget(ffi);
        } else if (RailCompoundField.RVDTLS_A_T_D.equals(inFieldUsage.getMetafieldId())) {
            // Shown only when the train is neither inbound nor at the facility. An example is an
            // outbound train that has departed or has not arrived.
            if (!isIncoming() && !isAtFacility()) {
                ffi = new FormFieldItem(RailCompoundField.RVDTLS_A_T_D, Roastery.getMetafieldDictionary(), DisplayMode.VIEW_ONLY);
            } else {
                ffi.setDisplayMode(DisplayMode.HIDDEN);
            }

            return carinaWidgetFactory.createCarinaWidget(ffi);
        }

        return super.createFormWidget(inFieldUsage);
    }

    private boolean isIncoming() {
        if (_trainDirection != null && _trainDirection.equals(TrainDirectionEnum.INBOUND)) {
            return true;
        }
        return false;
    }

    /**
     * Makes two separate lookups on the same entity. An arrival with no departure means the train
     * is on site.
     */
    private boolean isAtFacility() {
        return FrameworkPresentationUtils.getEntityFieldValue("TrainVisitDetails", getEntityGkey(), RailCompoundField.RVDTLS_A_T_A) != null
                && FrameworkPresentationUtils.getEntityFieldValue("TrainVisitDetails", getEntityGkey(), RailCompoundField.RVDTLS_A_T_D) == null;
    }
}
