/*
 * Builds the railcar-type form layout from a map of form widgets: a two-column grid of details on
 * top and a tabbed area below. safeLayout is the entry point; it asks getDetailsPane and getTab
 * for the two halves, and both read their widgets from the same map. Most detail fields use
 * compound ids that pair RCARTYP_RAILCAR_DETAILS with one detail field. The tabbed area holds one
 * tab whose only content is the platform child table.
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

public class RailcarTypeLayoutStrategy extends NullSafeLayoutStrategy
{
	/**
	 * Builds both halves from the same widget map and joins them, details on top and the tab area
	 * underneath. The caller gets the ULC component of the top/bottom panel, not the panel
	 * wrapper.
	 */
	protected ULCComponent safeLayout(Map inOrderedFormWidgets)
	{
		TopBottomLayoutPanel topPanel = new TopBottomLayoutPanel();
		topPanel.setTopPanel(getDetailsPane(inOrderedFormWidgets));
		topPanel.setBottomPanel(getTab(inOrderedFormWidgets));
		return topPanel.getComponent();
	}

	/**
	 * Static because it needs nothing but the widget map. Left and right calls alternate, ID/NAME
	 * first and then six detail fields, so the call order sets where each field lands in the two
	 * columns.
	 */
	private static AbstractLayoutPanel getDetailsPane(Map inWidgets)
	{
		TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(inWidgets);

		panel.addLeftFieldAndLabel(RailField.RCARTYP_ID);
		panel.addRightFieldAndLabel(RailField.RCARTYP_NAME);

		// Each compound id joins RCARTYP_RAILCAR_DETAILS with one detail field, so the field is
		// addressed through the details reference.
		panel.addLeftFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS,
						RailField.RCD_MAX_TIERS_PER_PLATFORM));
		panel.addRightFieldAndLabel(
						MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS, RailField.RCD_FLAT_CAR_TYPE));
		panel.addLeftFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS,
						RailField.RCD_MAX20S_PER_PLATFORM));
		panel.addRightFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS,
						RailField.RCD_FLOOR_HEIGHT_CM));
		panel.addLeftFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS,
						RailField.RCD_LENGTH_CM));
		panel.addRightFieldAndLabel(
						MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS, RailField.RCD_TARE_WEIGHT_KG));
		panel.addLeftFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS,
						RailField.RCD_SAFE_WEIGHT_KG));
		panel.addRightFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS,
						RailField.RCD_IS_HIGH_SIDE));

		return panel;
	}

	/**
	 * Wraps the platform child table in a single tab labelled by the PLATFORMS property key.
	 * Adding another tab means another TabPanel passed to addTab on the same TabLayoutPanel.
	 */
	private ILayoutPanel getTab(Map inWidgets)
	{
		SingleFieldLayoutPanel contentPanel = new SingleFieldLayoutPanel(inWidgets);
		// Placed without a label, so the table is the tab's whole content.
		contentPanel.setFieldWithoutLabel(RailBizMetafield.RCARTYP_PLATFORM_CHILD_TABLE_KEY);

		TabPanel tab = new TabPanel(RailPropertyKeys.PLATFORMS);
		tab.setContent(contentPanel.getComponent());

		TabLayoutPanel tabPanel = new TabLayoutPanel();
		tabPanel.addTab(tab);

		return tabPanel;
	}
}
