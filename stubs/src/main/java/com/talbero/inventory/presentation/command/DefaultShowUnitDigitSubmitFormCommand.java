// Stand-in for the platform's unit-digits submit: sends the form's values as one create to an API name, then hands the
// response to the form.
package com.talbero.inventory.presentation.command;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.inventory.presentation.controller.DefaultShowUnitDigitsFormController;

import java.util.Map;

/**
 * Submits a unit-digits form: a request with one create of the form's entity (the fields with a value), augmented by
 * augmentRequest, to the API name; then handleResponse.
 */
public class DefaultShowUnitDigitSubmitFormCommand extends SubmitFormCommand {

    public DefaultShowUnitDigitSubmitFormCommand(IFormController inFormController, String inApiName) {
        super(inFormController);
        _apiName = inApiName;
    }

    @Override
    public void execute(Map<String, Object> inAttributes) {
        FormController form = (FormController) getFormController();
        BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
        request.addCrudOperation(new CrudOperation(null, CrudOperation.CREATE, form.getEntityName(), form.getFieldChanges(),
                null));
        augmentRequest(request);
        BizResponse response = CrudDelegate.executeBizRequest(request, _apiName);
        form.setLastResponse(response);
        handleResponse(response);
    }

    /**
     * Adds to the request before it is sent.
     */
    protected void augmentRequest(BizRequest inBizRequest) {
    }

    /**
     * Shows a failure's first error on the form, at its field.
     */
    protected void handleResponse(BizResponse inResponse) {
        if (inResponse.hasRequestFailed() && getFormController() instanceof DefaultShowUnitDigitsFormController) {
            ((DefaultShowUnitDigitsFormController) getFormController()).showError(inResponse);
        }
    }

    private final String _apiName;
}
