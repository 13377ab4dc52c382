// Stand-in for the platform's label widget: a field shown, not edited.
package com.talbero.framework.ulc.server.application.view.form.widget;

import com.talbero.framework.presentation.metafields.FieldUsageImp;

/**
 * A read-only field.
 */
public class LabelFormWidget extends AbstractFormWidget {

    public LabelFormWidget(FieldUsageImp inFieldUsage) {
        super(inFieldUsage);
        setEnabled(false);
    }
}
