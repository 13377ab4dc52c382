// Stand-in for the platform's bulk update form: one form whose changes update every entity of its source.
package com.talbero.framework.presentation.ui;

import com.talbero.framework.presentation.variforms.FormAction;

import java.util.Map;

/**
 * A bulk update form: an update of each key of its source; its entity key is the first of them.
 */
public class BulkUpdateFormController extends FormController {

    @Override
    public boolean open(String inFormId, Map<String, Object> inAttributes) {
        setAttribute("formAction", FormAction.UPDATE);
        return super.open(inFormId, inAttributes);
    }
}
