// Stand-in for the platform's bulk update form command: one form whose fields are sent with all selected keys to an API.
package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.ulcjava.base.application.ULCRootPane;

import java.io.Serializable;

/**
 * Opens the form empty for the selected entities; the EXECUTE button sends one update operation with all their keys
 * and the fields filled to the API name.
 */
public class ShowBulkBusinessUpdateFormCommand extends ShowUpdateFormCommand {

    public ShowBulkBusinessUpdateFormCommand(String inFormId, String inApiName) {
        super(inFormId);
        _apiName = inApiName;
    }

    @Override
    protected ValueHolder fetchValues(Form inForm) {
        return new ValueObject(getMostRecentEntityName());
    }

    @Override
    protected IUpdateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inView) {
        return new UpdateFormDataCommand(inView, inFormWindow) {
            @Override
            protected BizResponse submitAll(String inEntityName, Serializable[] inPrimaryKeys, FieldChanges inChanges) {
                BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
                request.addCrudOperation(new CrudOperation(null, CrudOperation.UPDATE, inEntityName, inChanges, inPrimaryKeys));
                return CrudDelegate.executeBizRequest(request, _apiName);
            }
        };
    }

    private final String _apiName;
}
