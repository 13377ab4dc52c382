// Stand-in for the platform's widget factory: makes the widget of a field, or leaves it to the next factory.
package com.talbero.framework.ulc.server.application.view.form.widget.factory;

import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;

/**
 * Makes widgets.
 */
public interface IFormWidgetFactory {

    /**
     * @return the field's widget; null to leave it to the next factory
     */
    IFormWidget createFormWidget(FieldUsage inFieldUsage);
}
