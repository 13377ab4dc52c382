/*
 * Builds the form layout for one railcar-type platform from a map of form widgets. safeLayout puts
 * a two-column details grid on top, and below it a left/right pair of titled field lists for
 * lower-tier and upper-tier flags. Every field id here is compound:
 * RCARTYPLF_RAILCAR_PLATFORM_DETAILS joined with one PLFD field. Each helper builds its own panel
 * over the same widget map, and the nested panels are handed upward until safeLayout returns the
 * top component.
 */
package com.talbero.rail.ulc.server.application.controller.form;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.ILayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.LeftRightLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TwoColumnMultipleFieldLayoutPanel;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.ulcjava.base.application.ULCComponent;

import java.util.Map;

public class RailcarTypePlatformLayoutStrategy extends NullSafeLayoutStrategy
{
	/**
	 * The top half comes from getDetailsPane and the bottom half from getUpperAndLowerDetails,
	 * which nests two more panels. Only the outer panel's ULC component is returned.
	 */
	protected ULCComponent safeLayout(Map inOrderedFormWidgets)
	{
		TopBottomLayoutPanel topPanel = new TopBottomLayoutPanel();
		topPanel.setTopPanel(getDetailsPane(inOrderedFormWidgets));
		topPanel.setBottomPanel(getUpperAndLowerDetails(inOrderedFormWidgets));

		return topPanel.getComponent();
	}

	/**
	 * Twelve fields go in as six left/right pairs, so each left call is matched with the right
	 * call after it. The pairs are sequence/label, tare weight/floor height, max 20/max 40 weight,
	 * center limit 20/center limit 40, forward trailer door/cones, and aft trailer door/pin
	 * geometry. Adding one field on only one side breaks that pairing for every pair after it.
	 */
	private static AbstractLayoutPanel getDetailsPane(Map inWidgets)
	{
		TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(inWidgets);

		panel.addLeftFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYPLF_RAILCAR_PLATFORM_DETAILS,
						RailField.PLFD_SEQUENCE));
		panel.addRightFieldAndLabel(
						MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYPLF_RAILCAR_PLATFORM_DETAILS, RailField.PLFD_LABEL));
		panel.addLeftFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYPLF_RAILCAR_PLATFORM_DETAILS,
						RailField.PLFD_TARE_WEIGHT_KG));
		panel.addRightFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYPLF_RAILCAR_PLATFORM_DETAILS,
		                                                                      RailField.PLFD_FLOOR_HEIGHT_CM));
		// The 20 and 40 weight limits are placed as partners so each size sits beside its
		// counterpart, and the center limits below follow the same pattern.
		panel.addLeftFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYPLF_RAILCAR_PLATFORM_DETAILS,
		                                                                      RailField.PLFD_WEIGHT_MAX20_IN_KG));
		panel.addRightFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYPLF_RAILCAR_PLATFORM_DETAILS,
		                                                                      RailField.PLFD_WEIGHT_MAX40_IN_KG));
		panel.addLeftFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYPLF_RAILCAR_PLATFORM_DETAILS,
		                                                                      RailField.PLFD_CENTER_WEIGHT_LIMIT20_IN_KG));
		panel.addRightFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYPLF_RAILCAR_PLATFORM_DETAILS,
		                                                                      RailField.PLFD_CENTER_WEIGHT_LIMIT40_IN_KG));
		panel.addLeftFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYPLF_RAILCAR_PLATFORM_DETAILS,
		                                                                      RailField.PLFD_IS_FWD_TRAILER_DOOR_FWD));
		panel.addRightFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYPLF_RAILCAR_PLATFORM_DETAILS,
		                                                                      RailField.PLFD_CONES_REQ));
		panel.addLeftFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYPLF_RAILCAR_PLATFORM_DETAILS,
		                                                                      RailField.PLFD_IS_AFT_TRAILER_DOOR_FWD));
		panel.addRightFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYPLF_RAILCAR_PLATFORM_DETAILS,
		                                                                      RailField.PLFD_PIN_GEOMETRY));

		return panel;
	}

	/**
	 * The lower-tier list goes on the left and the upper-tier list on the right. Swapping the two
	 * set calls swaps the sides.
	 */
	private AbstractLayoutPanel getUpperAndLowerDetails(Map inWidgets)
	{
		LeftRightLayoutPanel panel = new LeftRightLayoutPanel();
		panel.setLeftPanel(getLowerDetails(inWidgets));
		panel.setRightPanel(getUpperDetails(inWidgets));

		return panel;
	}

	/**
	 * A titled list of six lower-tier flags, added in the order 20, 40, 45, 48, 53, reefer.
	 */
	private ILayoutPanel getLowerDetails(Map inWidgets)
	{
		MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inWidgets);

		// The title is a property key, not literal text, set before any field is added.
		panel.setTitle(RailPropertyKeys.PLATFORM_LOWER_TIER_DETAILS);
		panel.addFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYPLF_RAILCAR_PLATFORM_DETAILS,
						RailField.PLFD_IS_LOWER20));
		panel.addFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYPLF_RAILCAR_PLATFORM_DETAILS,
						RailField.PLFD_IS_LOWER40));
		panel.addFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYPLF_RAILCAR_PLATFORM_DETAILS,
						RailField.PLFD_IS_LOWER45));
		panel.addFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYPLF_RAILCAR_PLATFORM_DETAILS,
						RailField.PLFD_IS_LOWER48));
		panel.addFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYPLF_RAILCAR_PLATFORM_DETAILS,
						RailField.PLFD_IS_LOWER53));
		panel.addFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYPLF_RAILCAR_PLATFORM_DETAILS,
						RailField.PLFD_IS_LOWER_REEFER));

		return panel;
	}

	/**
	 * Mirrors getLowerDetails field for field, using the UPPER ids and the upper-tier title. When
	 * a size is added to one tier, the same change belongs in the other method so the two lists
	 * stay in step.
	 */
	private ILayoutPanel getUpperDetails(Map inWidgets)
	{
		MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inWidgets);

		panel.setTitle(RailPropertyKeys.PLATFORM_UPPER_TIER_DETAILS);
		panel.addFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYPLF_RAILCAR_PLATFORM_DETAILS,
						RailField.PLFD_IS_UPPER20));
		panel.addFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYPLF_RAILCAR_PLATFORM_DETAILS,
						RailField.PLFD_IS_UPPER40));
		panel.addFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYPLF_RAILCAR_PLATFORM_DETAILS,
						RailField.PLFD_IS_UPPER45));
		panel.addFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYPLF_RAILCAR_PLATFORM_DETAILS,
						RailField.PLFD_IS_UPPER48));
		panel.addFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYPLF_RAILCAR_PLATFORM_DETAILS,
						RailField.PLFD_IS_UPPER53));
		panel.addFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYPLF_RAILCAR_PLATFORM_DETAILS,
						RailField.PLFD_IS_UPPER_REEFER));

		return panel;
	}
}
