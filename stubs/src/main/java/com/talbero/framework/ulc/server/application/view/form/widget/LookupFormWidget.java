// Stand-in for the platform's lookup widget: a list-of-values field typed in with a lookup.
package com.talbero.framework.ulc.server.application.view.form.widget;

import com.talbero.framework.presentation.metafields.FieldUsage;

/**
 * A field looked up in a list of values.
 */
public class LookupFormWidget extends AbstractLovFormWidget {

    public LookupFormWidget(FieldUsage inFieldUsage) {
        super(inFieldUsage);
    }
}
