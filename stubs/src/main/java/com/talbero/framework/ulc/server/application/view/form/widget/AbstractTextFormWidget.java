// Stand-in for the platform's text widget: a field typed in.
package com.talbero.framework.ulc.server.application.view.form.widget;

import com.talbero.framework.presentation.metafields.FieldUsage;

/**
 * A text field.
 */
public abstract class AbstractTextFormWidget extends AbstractFormWidget {

    protected AbstractTextFormWidget(FieldUsage inFieldUsage) {
        super(inFieldUsage);
    }

    @Override
    public void accept(AbstractFormWidgetVisitor inVisitor) {
        inVisitor.visit(this);
    }
}
