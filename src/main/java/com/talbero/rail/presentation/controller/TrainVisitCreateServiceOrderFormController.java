/*
 * Prefills the completion date of a create-service-order form with the train visit's estimated
 * departure time. The train visit details keys come from the "source" attribute of a
 * VariformUiCommand found two "parent" levels up. The first key is used to read the ETD field of
 * the TrainVisitDetails entity.
 */
package com.talbero.rail.presentation.controller;

import com.talbero.argo.ArgoField;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.util.attributes.IAttributeHolder;
import com.talbero.rail.RailBizMetafield;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class for CreateServiceOrder/TrainVisit
 * 
 */
 public class TrainVisitCreateServiceOrderFormController extends FormController {

    public static final String BASE_ENTITY_KEY = "baseEntityGkey";

     public TrainVisitCreateServiceOrderFormController() {
        super();
    }

     /**
     * {@inheritDoc}
     */
    @Override                                                                                             
    protected void configure() {
        super.configure();

        // default the work completion date to the train visit's ETD
        List<Serializable> tvdGkeys = new ArrayList();
        Object parent = getAttribute("parent");
        // If the chain is not an attribute holder whose own parent is a VariformUiCommand, nothing
        // is read and the completion date keeps its default.
        if (parent != null && parent instanceof IAttributeHolder) {
            Object parentParent = ((IAttributeHolder) parent).getAttribute("parent");
            if (parentParent instanceof VariformUiCommand) {
                VariformUiCommand eventsCommand = (VariformUiCommand) parentParent;
                tvdGkeys = (List) eventsCommand.getAttribute("source");
                Object vvEta = FrameworkPresentationUtils.getEntityFieldValue("TrainVisitDetails", tvdGkeys.get(0), ArgoField.CVD_E_T_D);
                ICarinaWidget completionWidget = getFormWidget(RailBizMetafield.CVSO_COMPLETION_DATE);
                // The value is read even if the form has no completion date widget; it is then
                // just not shown.
                if (completionWidget != null) {
                    completionWidget.setValue(vvEta);
                }
            }
        }
    }
}
