// Stand-in for the platform's multiple-field panel: fields one under the other.
package com.talbero.framework.ulc.server.application.view.panel;

import com.talbero.framework.metafields.MetafieldId;

import java.util.Map;

/**
 * A column of fields.
 */
public class MultipleFieldLayoutPanel extends AbstractLayoutPanel {

    public MultipleFieldLayoutPanel(Map inWidgets) {
        super(inWidgets);
    }

    public void addFieldAndLabel(MetafieldId inFieldId) {
        placeField(inFieldId, true);
    }

    public void addFieldWithoutLabel(MetafieldId inFieldId) {
        placeField(inFieldId, false);
    }
}
