// Stand-in for the platform's metafield form: the widgets of a form's fields and the values it was filled with.
package com.talbero.framework.ulc.server.application.view.form;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.factory.IFormWidgetFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;

/**
 * The widgets of a form.
 */
public interface IMetafieldForm {

    /**
     * @return the field's widget; null where the form has no such field
     */
    IFormWidget getFormWidget(MetafieldId inFieldId);

    IFormWidget[] getFormWidgets();

    /**
     * @return the values the form was filled with
     */
    ValueHolder getValues();

    /**
     * Fills the widgets of the fields held with their values.
     */
    void setValues(ValueObject inValues);

    /**
     * Adds a factory asked for a field's widget before the default one.
     */
    void addFormWidgetFactory(IFormWidgetFactory inFactory);
}
