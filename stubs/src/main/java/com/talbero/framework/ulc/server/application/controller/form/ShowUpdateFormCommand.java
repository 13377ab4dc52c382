// Stand-in for the platform's update form command: opens a variform's form filled with an entity's values.
package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.ICommand;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.ulcjava.base.application.ULCRootPane;

import java.io.Serializable;

/**
 * Opens the form on the first key's entity, its fields filled from the entity (a field the entity lacks stays empty);
 * the EXECUTE button submits the changed fields for each key.
 */
public class ShowUpdateFormCommand extends AbstractShowFormCommand {

    public ShowUpdateFormCommand(String inFormId) {
        super(inFormId, FormAction.UPDATE, true);
    }

    @Override
    protected ValueHolder fetchValues(Form inForm) {
        Serializable[] keys = getMostRecentPrimaryKeys();
        Serializable key = keys == null || keys.length == 0 ? null : keys[0];
        ValueObject values = new ValueObject(getMostRecentEntityName(), key);
        if (key != null) {
            for (MetafieldId field : getMetafieldsToFetch(inForm)) {
                try {
                    values.setFieldValue(field, FrameworkPresentationUtils.getEntityFieldValue(getMostRecentEntityName(), key, field));
                } catch (BizFailure e) {
                    // a field of the form only, not of the entity
                }
            }
        }
        return values;
    }

    @Override
    protected ICommand createDataCommand(ULCRootPane inFormWindow, IMetafieldFormView inView) {
        return createCommand(inFormWindow, inView);
    }

    protected IUpdateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inView) {
        return new UpdateFormDataCommand(inView, inFormWindow);
    }
}
