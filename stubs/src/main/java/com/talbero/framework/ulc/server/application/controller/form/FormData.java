// Stand-in for the platform's form data: the field values a form submits.
package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.widget.ChildTableFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.LabelFormWidget;
import com.talbero.framework.util.ValueHolder;

import java.util.Objects;

/**
 * Collects the values of a form's editable widgets (not labels, not tables).
 */
public final class FormData {

    private FormData() {
    }

    /**
     * @param inChangedOnly only the fields whose value differs from the one the form was filled with
     * @param inWithNulls   also the fields that hold no value
     */
    public static FieldChanges collect(IMetafieldForm inForm, boolean inChangedOnly, boolean inWithNulls, MetafieldIdList inIgnored) {
        FieldChanges changes = new FieldChanges();
        ValueHolder filled = inForm.getValues();
        for (IFormWidget widget : inForm.getFormWidgets()) {
            if (widget instanceof LabelFormWidget || widget instanceof ChildTableFormWidget
                    || inIgnored != null && inIgnored.contains(widget.getMetafieldId())) {
                continue;
            }
            Object prior = filled.getFieldValue(widget.getMetafieldId());
            if (inChangedOnly ? !Objects.equals(prior, widget.getValue()) : inWithNulls || widget.getValue() != null) {
                changes.setFieldChange(widget.getMetafieldId(), prior, widget.getValue());
            }
        }
        return changes;
    }
}
