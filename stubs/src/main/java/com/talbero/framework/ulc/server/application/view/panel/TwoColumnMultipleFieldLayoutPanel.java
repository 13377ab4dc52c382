// Stand-in for the platform's two-column panel: fields in a left and a right column, in the order placed.
package com.talbero.framework.ulc.server.application.view.panel;

import com.talbero.framework.metafields.MetafieldId;

import java.util.Map;

/**
 * Two columns of fields.
 */
public class TwoColumnMultipleFieldLayoutPanel extends AbstractLayoutPanel {

    public TwoColumnMultipleFieldLayoutPanel(Map inWidgets) {
        super(inWidgets);
    }

    public void addLeftFieldAndLabel(MetafieldId inFieldId) {
        placeField(inFieldId, true);
    }

    public void addRightFieldAndLabel(MetafieldId inFieldId) {
        placeField(inFieldId, true);
    }

    public void addSpanBothColumnsFieldAndLabel(MetafieldId inFieldId) {
        placeField(inFieldId, true);
    }
}
