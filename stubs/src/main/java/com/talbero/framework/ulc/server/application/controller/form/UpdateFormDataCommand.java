// Stand-in for the platform's update data command: submits the changed fields of an update form for each key.
package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.MetafieldFormView;
import com.talbero.framework.ulc.server.application.view.message.MessageDialog;
import com.ulcjava.base.application.ULCRootPane;

import java.io.Serializable;

/**
 * Submits the fields changed since the form was filled: the submitter (the generic update unless one is set) runs for
 * each key of the view. A failure shows the response's messages and keeps the form open; success closes it.
 */
public class UpdateFormDataCommand implements IUpdateFormDataCommand {

    public UpdateFormDataCommand(IMetafieldFormView inView, ULCRootPane inFormWindow) {
        _view = (MetafieldFormView) inView;
    }

    @Override
    public void execute() {
        FieldChanges changes = FormData.collect(_view.getForm(), true, true, _fieldsToIgnore);
        BizResponse response = submitAll(_view.getEntityName(), _view.getPrimaryKeys(), changes);
        _view.setLastResponse(response);
        if (response != null && response.hasRequestFailed()) {
            MessageDialog.showMessageDialog(response, null, null);
        } else {
            _view.close();
        }
    }

    public void setSubmitter(IUpdateSubmitter inSubmitter) {
        _submitter = inSubmitter;
    }

    public void setFieldsToIgnore(MetafieldIdList inFieldIds) {
        _fieldsToIgnore = inFieldIds;
    }

    /**
     * @return the response of the last key submitted, or of the first that failed
     */
    protected BizResponse submitAll(String inEntityName, Serializable[] inPrimaryKeys, FieldChanges inChanges) {
        BizResponse response = null;
        for (Serializable key : inPrimaryKeys) {
            response = submitChanges(inEntityName, key, new FieldChanges(inChanges));
            if (response.hasRequestFailed()) {
                break;
            }
        }
        return response;
    }

    protected BizResponse submitChanges(String inEntityName, Serializable inPrimaryKey, FieldChanges inChanges) {
        return _submitter.submit(inEntityName, inPrimaryKey, inChanges);
    }

    /**
     * Sends the changes of one entity.
     */
    public interface IUpdateSubmitter {
        BizResponse submit(String inEntityName, Serializable inPrimaryKey, FieldChanges inChanges);
    }

    private final MetafieldFormView _view;
    private MetafieldIdList _fieldsToIgnore;
    private IUpdateSubmitter _submitter = (inEntityName, inPrimaryKey, inChanges) ->
            CrudDelegate.requestUpdate(FrameworkPresentationUtils.getUserContext(), inEntityName, inPrimaryKey, inChanges);
}
