// Stand-in for the platform's default create submitter: the generic create of an entity.
package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;

/**
 * Creates the entity through the generic CRUD.
 */
public class DefaultCreateSubmitter implements CreateFormDataCommand.ICreateSubmitter {

    @Override
    public BizResponse submit(String inEntityName, FieldChanges inChanges) {
        return CrudDelegate.requestCreate(FrameworkPresentationUtils.getUserContext(), inEntityName, null, inChanges);
    }
}
