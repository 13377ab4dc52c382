// Stand-in for the platform's create data command: creates an entity from the filled fields of a create form.
package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.MetafieldFormView;
import com.talbero.framework.ulc.server.application.view.message.MessageDialog;
import com.ulcjava.base.application.ULCRootPane;

/**
 * Submits the filled fields through the submitter (the generic create unless one is set). A failure shows the
 * response's messages; success tells the create listener.
 */
public class CreateFormDataCommand implements ICreateFormDataCommand {

    public CreateFormDataCommand(IMetafieldFormView inView, ULCRootPane inFormWindow) {
        _view = (MetafieldFormView) inView;
    }

    @Override
    public void execute() {
        BizResponse response = _submitter.submit(_view.getEntityName(), collectChanges());
        _view.setLastResponse(response);
        if (response.hasRequestFailed()) {
            MessageDialog.showMessageDialog(response, null, null);
        } else if (_listener != null) {
            _listener.createSuccessful(this, response);
        }
    }

    public void setSubmitter(ICreateSubmitter inSubmitter) {
        _submitter = inSubmitter;
    }

    public void setCreateListener(ICreateListener inListener) {
        _listener = inListener;
    }

    protected IMetafieldFormView getView() {
        return _view;
    }

    /**
     * @return the fields holding a value
     */
    protected FieldChanges collectChanges() {
        return FormData.collect(_view.getForm(), false, false, null);
    }

    /**
     * Creates the entity.
     */
    public interface ICreateSubmitter {
        BizResponse submit(String inEntityName, FieldChanges inChanges);
    }

    /**
     * Told of a successful create.
     */
    public interface ICreateListener {
        void createSuccessful(CreateFormDataCommand inSource, BizResponse inResponse);
    }

    private final MetafieldFormView _view;
    private ICreateSubmitter _submitter = new DefaultCreateSubmitter();
    private ICreateListener _listener;
}
