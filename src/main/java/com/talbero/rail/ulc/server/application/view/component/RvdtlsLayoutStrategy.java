/*
 * Builds the rail visit details form from a map of field widgets. The top section holds required
 * fields on the left and schedule fields on the right. Below it sits a tab set: timing, details,
 * holds and permissions, event history, and limits. Each private helper places chosen field ids
 * into a layout panel that draws widgets from the same map, and safeLayout stacks the two sections
 * and returns the root component.
 */
package com.talbero.rail.ulc.server.application.view.component;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.CarrierField;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.LeftRightLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.SingleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabPanel;
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.web.RailGuiMetafield;
import com.ulcjava.base.application.ULCComponent;

import java.util.Map;

/**
 * Creates visit details UI layout.
 */
@SuppressWarnings("unused")
public class RvdtlsLayoutStrategy extends NullSafeLayoutStrategy {

    /**
     * {@inheritDoc}
     */
    @Override
    protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
        // The top panel is built before the tab panel, and both read from the same widget map.
        TopBottomLayoutPanel panel = new TopBottomLayoutPanel();
        panel.setTopPanel(createUpperPane(inOrderedFormWidgets));
        panel.setBottomPanel(createTabPane(inOrderedFormWidgets));
        return panel.getComponent();
    }

    /**
     * Splits the header into two titled field groups side by side.
     */
    private AbstractLayoutPanel createUpperPane(Map inWidgets) {
        LeftRightLayoutPanel panel = new LeftRightLayoutPanel();
        panel.setLeftPanel(createLeftTopPane(inWidgets));
        panel.setRightPanel(createRightTopPane(inWidgets));
        return panel;
    }

    /**
     * Fields in this group appear in the order added, each with its label.
     */
    private AbstractLayoutPanel createLeftTopPane(Map inWidgets) {
        MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inWidgets);
        panel.addFieldAndLabel(RailField.RVDTLS_ID);
        panel.addFieldAndLabel(RailCompoundField.RVDTLS_R_R);
        panel.addFieldAndLabel(RailField.RVDTLSD_DIRECTION);
        panel.addFieldAndLabel(ArgoField.CVD_SERVICE);
        panel.setTitle(RailPropertyKeys.RVDTLS_REQUIRED);
        return panel;
    }

    /**
     * This group's title uses the same schedule key as the timing tab's pane.
     */
    private AbstractLayoutPanel createRightTopPane(Map inWidgets) {
        MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inWidgets);
        panel.addFieldAndLabel(ArgoField.CVD_E_T_A);
        panel.addFieldAndLabel(ArgoField.CVD_E_T_D);
        panel.addFieldAndLabel(RailCompoundField.RVDTLS_TIME_BEGIN_RECEIVE);
        panel.addFieldAndLabel(RailCompoundField.RVDTLS_FACILITY);
        panel.addFieldAndLabel(RailCompoundField.RVDTLS_NEXT_FACILITY);
        panel.setTitle(RailPropertyKeys.RVDTLS_SCHEDULE);
        return panel;
    }

    /**
     * Tabs appear in the order they are added.
     */
    private AbstractLayoutPanel createTabPane(Map inWidgets) {
        TabLayoutPanel tabPane = new TabLayoutPanel();
        tabPane.addTab(new TabPanel(ArgoPropertyKeys.TIMING, createSchedulePane(inWidgets)));
        tabPane.addTab(new TabPanel(ArgoPropertyKeys.DETAILS, createDetailsPane(inWidgets)));
        tabPane.addTab(new TabPanel(ArgoPropertyKeys.HOLDS_AND_PERMISSIONS, createFlagPane(inWidgets)));
        tabPane.addTab(new TabPanel(ArgoPropertyKeys.EVENT_HISTORY, createHistoryPane(inWidgets)));
        tabPane.addTab(new TabPanel(RailPropertyKeys.RVDTLS_LIMITS, createLimitsPane(inWidgets)));


        return tabPane;
    }

    private AbstractLayoutPanel createRotationPane(Map inWidgets) {
        MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inWidgets);
        panel.addFieldAndLabel(RailBizMetafield.RVDTLS_HAS_DEVIANT_ITINERARY);
        panel.addFieldWithoutLabel(CarrierField.CVD_ITIN_VAO);
        return panel;
    }

    /**
     * Holds a single field with no label, so the flags table fills the tab.
     */
    private AbstractLayoutPanel createFlagPane(Map inWidgets) {
        SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inWidgets);
        panel.setFieldWithoutLabel(RailBizMetafield.RVDTLS_FLAGS_TABLE_KEY);
        return panel;
    }

    /**
     * Same single-field pattern as the flag pane, holding the history table.
     */
    private AbstractLayoutPanel createHistoryPane(Map inWidgets) {
        SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inWidgets);
        panel.setFieldWithoutLabel(RailBizMetafield.RVDTLS_HISTORY_TABLE_KEY);
        return panel;
    }

    /**
     * Right half of the details tab, with the notes field under its own title.
     */
    private AbstractLayoutPanel createNotesPane(Map inWidgets) {
        SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inWidgets);
        panel.setTitle(RailPropertyKeys.RVDTLS_NOTES);
        panel.setFieldWithoutLabel(RailField.RVDTLS_NOTES);
        return panel;
    }

    /**
     * This tab's pane carries the same title as its tab.
     */
    private AbstractLayoutPanel createLimitsPane(Map inWidgets) {
        MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inWidgets);
        panel.setTitle(RailPropertyKeys.RVDTLS_LIMITS);
        panel.addFieldAndLabel(RailField.RVDTLS_MAX_WEIGHT_KG);
        panel.addFieldAndLabel(RailField.RVDTLS_MAX_LENGTH_CM);


        return panel;
    }

    /**
     * Places move estimates on the left and notes on the right within the details tab.
     */
    private AbstractLayoutPanel createDetailsPane(Map inWidgets) {
        LeftRightLayoutPanel panel = new LeftRightLayoutPanel();
        panel.setLeftPanel(createMoveCountPane(inWidgets));
        panel.setRightPanel(createNotesPane(inWidgets));
        return panel;
    }

    /**
     * Timing tab fields, listed in the order added and titled with the schedule key.
     */
    private AbstractLayoutPanel createSchedulePane(Map inWidgets) {
        MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inWidgets);

        panel.addFieldAndLabel(RailCompoundField.RVDTLS_A_T_A);
        panel.addFieldAndLabel(RailCompoundField.RVDTLS_A_T_D);
        panel.addFieldAndLabel(RailField.RVDTLS_IS_DRAY_OFF);
        panel.addFieldAndLabel(RailField.RVDTLS_TRACK);
        panel.addFieldAndLabel(RailField.RVDTLS_TIME_BEGIN_RECEIVE);
        panel.addFieldAndLabel(RailField.RVDTLS_TIME_START_WORK);
        panel.addFieldAndLabel(RailField.RVDTLS_TIME_END_WORK);
        panel.setTitle(RailPropertyKeys.RVDTLS_SCHEDULE);


        return panel;
    }

    /**
     * Four estimated move counts, followed by a GUI metafield for their total.
     */
    private AbstractLayoutPanel createMoveCountPane(Map inWidgets) {
        MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inWidgets);
        panel.addFieldAndLabel(RailCompoundField.RVDTLS_ESTMC_LOAD);
        panel.addFieldAndLabel(RailCompoundField.RVDTLS_ESTMC_DISCHARGE);
        panel.addFieldAndLabel(RailCompoundField.RVDTLS_ESTMC_BBKLOAD);
        panel.addFieldAndLabel(RailCompoundField.RVDTLS_ESTMC_BBKDISCH);
        panel.addFieldAndLabel(RailGuiMetafield.RVDTLS_EST_MOVE_COUNT_TOTAL);
        panel.setTitle(RailPropertyKeys.RVDTLS_ESTIMATES);
        return panel;
    }

}
