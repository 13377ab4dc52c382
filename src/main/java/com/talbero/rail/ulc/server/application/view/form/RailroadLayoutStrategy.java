package com.talbero.rail.ulc.server.application.view.form;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.api.ArgoCompoundField;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.SingleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabPanel;
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TwoColumnMultipleFieldLayoutPanel;
import com.talbero.rail.RailPropertyKeys;
import com.ulcjava.base.application.ULCComponent;

import java.util.Map;

/**
 * Lays out the railroad business unit form as a titled two-column field panel above a tab pane.
 * safeLayout is the entry point. It passes the same ordered widget map to the top-panel and
 * tab-panel builders, each of which places the widgets for its own fields, and then returns the
 * combined component. The tab pane holds one tab containing the agent table.
 */
public class RailroadLayoutStrategy extends NullSafeLayoutStrategy {

    protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
        TopBottomLayoutPanel panel = new TopBottomLayoutPanel();
        // Top and bottom builders both read from the same widget map, each taking only the fields
        // it names.
        panel.setTopPanel(createTopPanel(inOrderedFormWidgets));
        panel.setBottomPanel(createTabPanel(inOrderedFormWidgets));
        return panel.getComponent();
    }

    private AbstractLayoutPanel createTopPanel(Map inWidgets) {
        TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(inWidgets);
        panel.setTitle(RailPropertyKeys.RAILROAD_TITLE);
        // Calls alternate left and right, so the fields pair up side by side in the order they are
        // listed here.
        panel.addLeftFieldAndLabel(ArgoRefField.BZU_ID);
        panel.addRightFieldAndLabel(ArgoRefField.BZU_BIZU);
        panel.addLeftFieldAndLabel(ArgoRefField.BZU_NAME);
        panel.addRightFieldAndLabel(ArgoRefField.BZU_CREDIT_STATUS);
        panel.addLeftFieldAndLabel(ArgoRefField.BZU_SCAC);
        panel.addRightFieldAndLabel(ArgoRefField.BZU_BIC);
        panel.addLeftFieldAndLabel(ArgoRefField.BZU_IS_EQ_OPERATOR);
        panel.addRightFieldAndLabel(ArgoRefField.BZU_IS_EQ_OWNER);
        panel.addLeftFieldAndLabel(ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT);
        // From here on the fields come from ArgoCompoundField, for the business unit's contact
        // details, and they keep the same left-right alternation.
        panel.addRightFieldAndLabel(ArgoCompoundField.BZU_CT_EMAIL);
        panel.addLeftFieldAndLabel(ArgoCompoundField.BZU_CT_NAME);
        panel.addRightFieldAndLabel(ArgoCompoundField.BZU_CT_ADDR1);
        panel.addLeftFieldAndLabel(ArgoCompoundField.BZU_CT_ADDR2);
        panel.addRightFieldAndLabel(ArgoCompoundField.BZU_CT_ADDR3);
        panel.addLeftFieldAndLabel(ArgoCompoundField.BZU_CT_COUNTRY);
        panel.addRightFieldAndLabel(ArgoCompoundField.BZU_CT_STATE);
        panel.addLeftFieldAndLabel(ArgoCompoundField.BZU_CT_MAIL_CODE);
        panel.addRightFieldAndLabel(ArgoCompoundField.BZU_CT_CITY);
        panel.addLeftFieldAndLabel(ArgoCompoundField.BZU_CT_FAX);
        panel.addRightFieldAndLabel(ArgoCompoundField.BZU_CT_TEL);
        panel.addLeftFieldAndLabel(ArgoCompoundField.BZU_CT_WEBSITE);
        panel.addRightFieldAndLabel(ArgoCompoundField.BZU_CT_SMS);
        // Notes is added last and spans both columns, after all the paired fields.
        panel.addSpanBothColumnsFieldAndLabel(ArgoRefField.BZU_NOTES);
        return panel;
    }

    private AbstractLayoutPanel createTabPanel(Map inWidgets) {
        TabLayoutPanel tabPane = new TabLayoutPanel();
        // Only one tab is added, titled with the agent key and holding the line agent pane.
        tabPane.addTab(new TabPanel(ArgoPropertyKeys.AGENT_TITLE, createLineAgentPane(inWidgets)));
        return tabPane;
    }

    private AbstractLayoutPanel createLineAgentPane(Map inWidgets) {
        SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inWidgets);
        // The agent table key is placed without a label, so the tab shows just that table widget.
        panel.setFieldWithoutLabel(ArgoBizMetafield.REP_AGENT_TABLE_KEY);
        return panel;
    }
}
