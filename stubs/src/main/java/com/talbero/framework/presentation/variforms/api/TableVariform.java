// Stand-in for the platform's table variform: a variform that defines a table (its entity and columns).
package com.talbero.framework.presentation.variforms.api;

import com.talbero.framework.presentation.variforms.Form;

/**
 * A table definition of the variforms: the form of its id.
 */
public class TableVariform {

    public TableVariform(Form inForm) {
        _form = inForm;
    }

    public Form getForm() {
        return _form;
    }

    /**
     * @return the entity the table lists; null where the form names none
     */
    public String getEntityName() {
        return _form.getEntityId() == null ? null : _form.getEntityId().getEntityName();
    }

    private final Form _form;
}
