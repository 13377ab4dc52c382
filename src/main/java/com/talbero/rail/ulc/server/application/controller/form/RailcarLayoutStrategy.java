/*
 * Lays out the railcar form as two stacked regions. The top region is a two-column grid of railcar
 * and railcar-detail fields. The bottom region is a tab panel with one tab, holding the platform
 * child table. Each panel is given the same ordered widget map and picks its widgets from it by
 * metafield id.
 */
package com.talbero.rail.ulc.server.application.controller.form;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.ILayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.SingleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabPanel;
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TwoColumnMultipleFieldLayoutPanel;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.ulcjava.base.application.ULCComponent;

import java.util.Map;

public class RailcarLayoutStrategy extends NullSafeLayoutStrategy {

    protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
        TopBottomLayoutPanel topPanel = new TopBottomLayoutPanel();

        // The details grid goes on top and the platforms tab below it; swapping these two calls
        // swaps the regions.
        topPanel.setTopPanel(getDetailsPane(inOrderedFormWidgets));
        topPanel.setBottomPanel(getTab(inOrderedFormWidgets));

        return topPanel.getComponent();
    }

    private static AbstractLayoutPanel getDetailsPane(Map inWidgets) {
        // Placement follows call order. Id and owner share the first row, and notes spans both
        // columns beneath them.
        TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(inWidgets);

        panel.addLeftFieldAndLabel(RailField.RCAR_ID);
        panel.addRightFieldAndLabel(RailField.RCAR_OWNER);

        panel.addSpanBothColumnsFieldAndLabel(RailField.RCAR_NOTES);

        // Two left-side adds come one after another here (template type, then max tiers), with no
        // right-side field between them. After that, the detail fields alternate left and right.
        panel.addLeftFieldAndLabel(RailField.RCAR_RAILCAR_TEMPLATE_TYPE);
        // Compound ids point to fields nested under RCAR_RAILCAR_DETAILS, not to fields directly
        // on the railcar.
        panel.addLeftFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCAR_RAILCAR_DETAILS, RailField.RCD_MAX_TIERS_PER_PLATFORM));
        panel.addRightFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCAR_RAILCAR_DETAILS, RailField.RCD_FLAT_CAR_TYPE));
        panel.addLeftFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCAR_RAILCAR_DETAILS, RailField.RCD_MAX20S_PER_PLATFORM));
        panel.addRightFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCAR_RAILCAR_DETAILS, RailField.RCD_FLOOR_HEIGHT_CM));
        panel.addLeftFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCAR_RAILCAR_DETAILS, RailField.RCD_LENGTH_CM));
        panel.addRightFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCAR_RAILCAR_DETAILS, RailField.RCD_TARE_WEIGHT_KG));
        panel.addLeftFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCAR_RAILCAR_DETAILS, RailField.RCD_SAFE_WEIGHT_KG));
        panel.addRightFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCAR_RAILCAR_DETAILS, RailField.RCD_IS_HIGH_SIDE));

        return panel;
    }
    private ILayoutPanel getTab(Map inWidgets) {
        SingleFieldLayoutPanel contentPanel = new SingleFieldLayoutPanel(inWidgets);
        // The platform child table is added without a label, so the tab title is the only caption
        // on it.
        contentPanel.setFieldWithoutLabel(RailBizMetafield.RCAR_PLATFORM_CHILD_TABLE_KEY);

        // The PLATFORMS property key is the tab's title, and this tab is the only one in the
        // bottom region.
        TabPanel tab = new TabPanel(RailPropertyKeys.PLATFORMS);
        tab.setContent(contentPanel.getComponent());

        TabLayoutPanel tabPanel = new TabLayoutPanel();
        tabPanel.addTab(tab);

        return tabPanel;
    }
}
