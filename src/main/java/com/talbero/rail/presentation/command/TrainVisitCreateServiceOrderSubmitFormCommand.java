/*
 * Creates a carrier visit service order for a train visit from a form. execute checks the visit's
 * phase first. If the visit has departed, been canceled or been closed, it shows a dialog and
 * returns without calling the superclass, so no submission starts. submit takes the visit key from
 * the first entry of the form controller's "source" list and passes it as "rVGkey". It adds a
 * CarrierVisitServiceOrder crud operation carrying the form's field changes and runs it through
 * the "railCreateServiceOrderThroughRv" request.
 */
package com.talbero.rail.presentation.command;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.util.BizViolation;
import com.talbero.rail.business.api.RailCompoundField;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class TrainVisitCreateServiceOrderSubmitFormCommand extends SubmitFormCommand {

    @Override
    public void execute(Map<String, Object> inAttributes) {
        try {
            // Must run before super.execute, because only that call starts the form flow that
            // leads to submit.
            validateVvPhase();
        } catch (BizViolation inBizViolation) {
            // The thrown violation itself is shown, and its key is used both as the dialog title
            // and as the heading.
            MessageDialog.showMessageDialog(inBizViolation, ArgoPropertyKeys.TITLE_CANNOT_CREATE_SERVICE_ORDER,
                    ArgoPropertyKeys.TITLE_CANNOT_CREATE_SERVICE_ORDER);
            return;
        }
        super.execute(inAttributes);
    }

    private void validateVvPhase() throws BizViolation {
        // The entity name comes from the parent command's "entityname" attribute, not from the
        // form being submitted.
        VariformUiCommand parent = (VariformUiCommand)getFormController().getAttribute("parent");
        String entityName = (String)parent.getAttribute("entityname");
        List<Serializable> gkeys = (List<Serializable>) getFormController().getAttribute("source");
        // Only the first source key is checked; its phase is read through the compound
        // CVD_CV_PHASE field.
        CarrierVisitPhaseEnum visitPhase = (CarrierVisitPhaseEnum) FrameworkPresentationUtils.getEntityFieldValue(entityName, gkeys.get(0), RailCompoundField.CVD_CV_PHASE);
        if (visitPhase.equals(CarrierVisitPhaseEnum.DEPARTED) || visitPhase.equals(CarrierVisitPhaseEnum.CANCELED) || visitPhase.equals(CarrierVisitPhaseEnum.CLOSED)) {
            // The offending phase is passed as the message parameter, so the dialog shows which
            // phase blocked the order.
            throw BizViolation.create(ArgoPropertyKeys.ERRKEY_CANNOT_CREATE_CVSO_CARRIER_VISIT_DEPARTED, null, visitPhase);
        }

    }

    @Override
    @NotNull
    public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        // The same first source key checked in validateVvPhase becomes the visit the order is
        // created for.
        List<Serializable> gkeys = (List<Serializable>) getFormController().getAttribute("source");
        BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());

        request.setParameter("rVGkey",gkeys.get(0));
        CrudOperation crud = new CrudOperation(null, 1, "CarrierVisitServiceOrder", inOutFieldChanges, null);
        crud.setFieldChanges(inOutFieldChanges);
        request.addCrudOperation(crud);
        // The visit key parameter and the crud operation travel together in one request to the
        // named server action.
        return CrudDelegate.executeBizRequest(request, "railCreateServiceOrderThroughRv");
    }
}
