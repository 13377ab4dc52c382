// Stand-in for the platform's single-field panel: one field.
package com.talbero.framework.ulc.server.application.view.panel;

import com.talbero.framework.metafields.MetafieldId;

import java.util.Map;

/**
 * A panel of one field.
 */
public class SingleFieldLayoutPanel extends AbstractLayoutPanel {

    public SingleFieldLayoutPanel(Map inWidgets) {
        super(inWidgets);
    }

    public void setFieldAndLabel(MetafieldId inFieldId) {
        placeField(inFieldId, true);
    }

    public void setFieldWithoutLabel(MetafieldId inFieldId) {
        placeField(inFieldId, false);
    }
}
