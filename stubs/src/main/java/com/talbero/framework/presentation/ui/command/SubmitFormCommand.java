// Stand-in for the platform's form submit command: validates a form and sends its changes (to the API its definition
// names, else the generic create or update of its entity), then tells the listener or shows the errors.
package com.talbero.framework.presentation.ui.command;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.presentation.variforms.VariformDefinitions;
import com.talbero.framework.util.BizViolation;

import java.io.Serializable;
import java.util.Map;

/**
 * Submits a form: validate, doBeforeSubmit, submit, doAfterSubmit. A failed response goes to handleApplicationError;
 * a good one to the listener (createSuccessful or updateSuccessful).
 */
public class SubmitFormCommand implements ISubmitFormCommand {

    public SubmitFormCommand() {
    }

    public SubmitFormCommand(IFormController inFormController) {
        this(inFormController, null);
    }

    public SubmitFormCommand(IFormController inFormController, ISubmitFormListener inListener) {
        _formController = inFormController;
        _listener = inListener;
    }

    /**
     * Sets the form, where the form's definition names this command.
     */
    public void setFormController(IFormController inFormController) {
        _formController = inFormController;
    }

    public void setSubmitFormListener(ISubmitFormListener inListener) {
        _listener = inListener;
    }

    public IFormController getFormController() {
        return _formController;
    }

    public FormAction getFormAction() {
        return _formController.getFormAction();
    }

    public RequestContext getRequestContext() {
        return _formController.getRequestContext();
    }

    @Override
    public void execute(Map<String, Object> inAttributes) {
        FormController form = (FormController) _formController;
        try {
            form.validate();
        } catch (BizViolation bv) {
            BizResponse failed = new BizResponse();
            failed.appendMessage(bv);
            form.setLastResponse(failed);
            MessageDialog.showMessageDialog(bv, null, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
            return;
        }
        FieldChanges changes = form.getFieldChanges();
        String entityName = form.getEntityName();
        Serializable entityGkey = form.getEntityGkey();
        BizResponse before = doBeforeSubmit(entityName, entityGkey, changes);
        if (before != null && before.hasRequestFailed()) {
            form.setLastResponse(before);
            handleApplicationError(before);
            return;
        }
        BizResponse response = submit(entityName, entityGkey, changes);
        form.setLastResponse(response);
        doAfterSubmit(response, entityName, entityGkey, changes);
    }

    /**
     * @return a response whose failure stops the submit
     */
    public BizResponse doBeforeSubmit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        return new BizResponse();
    }

    /**
     * Sends the changes: to the API name of the form's definition as one create or update of the form's entity, else
     * as the generic create, or update of each of the form's keys.
     */
    public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        boolean create = FormAction.CREATE.equals(getFormAction());
        String api = _formController instanceof FormController
                ? VariformDefinitions.get().getProperty(((FormController) _formController).getFormId(), "api") : null;
        if (api != null) {
            BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
            request.addCrudOperation(new CrudOperation(null, create ? CrudOperation.CREATE : CrudOperation.UPDATE,
                    inEntityName, inOutFieldChanges, create ? null : new Serializable[]{inEntityGkey}));
            return CrudDelegate.executeBizRequest(request, api);
        }
        if (create) {
            return CrudDelegate.requestCreate(FrameworkPresentationUtils.getUserContext(), inEntityName, null,
                    inOutFieldChanges);
        }
        BizResponse response = null;
        Serializable[] keys = _formController instanceof FormController
                ? ((FormController) _formController).getPrimaryKeys() : new Serializable[]{inEntityGkey};
        for (Serializable key : keys) {
            response = CrudDelegate.requestUpdate(FrameworkPresentationUtils.getUserContext(), inEntityName, key,
                    inOutFieldChanges);
            if (response.hasRequestFailed()) {
                break;
            }
        }
        return response;
    }

    /**
     * Shows a failed response's errors, or tells the listener of the create or update.
     */
    public void doAfterSubmit(BizResponse inOutBizResponse, String inEntityName, Serializable inEntityGkey,
                              FieldChanges inOutFieldChanges) {
        if (inOutBizResponse.hasRequestFailed()) {
            handleApplicationError(inOutBizResponse);
        } else if (_listener != null) {
            if (FormAction.CREATE.equals(getFormAction())) {
                _listener.createSuccessful(_formController, inOutBizResponse);
            } else {
                _listener.updateSuccessful(_formController, inOutBizResponse);
            }
        }
    }

    protected void handleApplicationError(BizResponse inResponse) {
        MessageDialog.showMessageDialog(inResponse, null, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
    }

    private IFormController _formController;
    private ISubmitFormListener _listener;
}
