// Stand-in for the platform's API-name submitter: sends an update form's changes to an API name.
package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;

import java.io.Serializable;

/**
 * Sends one update operation (entity, key, changes) to the API name.
 */
public class ApiNameUpdateSubmitter implements UpdateFormDataCommand.IUpdateSubmitter {

    public ApiNameUpdateSubmitter(String inApiName) {
        _apiName = inApiName;
    }

    @Override
    public BizResponse submit(String inEntityName, Serializable inPrimaryKey, FieldChanges inChanges) {
        BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
        request.addCrudOperation(new CrudOperation(null, CrudOperation.UPDATE, inEntityName, inChanges,
                new Serializable[]{inPrimaryKey}));
        return CrudDelegate.executeBizRequest(request, _apiName);
    }

    private final String _apiName;
}
