/*
 * Lays out the railcar platform form. A two-column grid of platform details sits on top. Below it,
 * two titled columns stand side by side, with lower-tier fields on the left and upper-tier fields
 * on the right. Every field id is a compound id nested under RCARPLF_RAILCAR_PLATFORM_DETAILS, and
 * each panel picks its widgets by id from the ordered widget map it receives. The layout reads no
 * other state, so the same map gives the same arrangement each time.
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

public class RailcarPlatformLayoutStrategy extends NullSafeLayoutStrategy
{

	@Override
	protected ULCComponent safeLayout(Map inOrderedFormWidgets)
	{
		TopBottomLayoutPanel topPanel = new TopBottomLayoutPanel();
		// Putting the details grid above the tier columns keeps the identifying fields (sequence
		// and label) at the top of the form.
		topPanel.setTopPanel(getDetailsPane(inOrderedFormWidgets));
		topPanel.setBottomPanel(getUpperAndLowerDetails(inOrderedFormWidgets));
		return topPanel.getComponent();
	}

    private static AbstractLayoutPanel getDetailsPane(Map inWidgets) {
        // Left and right adds strictly alternate, so each pair of calls fills one row. For
        // example, the 20 and 40 weight maximums share a row, and so do the 20 and 40 center
        // weight limits.
        TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(inWidgets);

        // Sequence and label go first, on the same row, ahead of the weight and height fields.
        panel.addLeftFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARPLF_RAILCAR_PLATFORM_DETAILS, RailField.PLFD_SEQUENCE));
        panel.addRightFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARPLF_RAILCAR_PLATFORM_DETAILS, RailField.PLFD_LABEL));
	    panel.addLeftFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARPLF_RAILCAR_PLATFORM_DETAILS, RailField.PLFD_TARE_WEIGHT_KG));
	    panel.addRightFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARPLF_RAILCAR_PLATFORM_DETAILS, RailField.PLFD_FLOOR_HEIGHT_CM));
	    panel.addLeftFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARPLF_RAILCAR_PLATFORM_DETAILS, RailField.PLFD_WEIGHT_MAX20_IN_KG));
	    panel.addRightFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARPLF_RAILCAR_PLATFORM_DETAILS, RailField.PLFD_WEIGHT_MAX40_IN_KG));
	    panel.addLeftFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARPLF_RAILCAR_PLATFORM_DETAILS, RailField.PLFD_CENTER_WEIGHT_LIMIT20_IN_KG));
	    panel.addRightFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARPLF_RAILCAR_PLATFORM_DETAILS, RailField.PLFD_CENTER_WEIGHT_LIMIT40_IN_KG));
	    // The forward and aft trailer-door fields are both on the left side. They sit on
	    // consecutive rows, paired with cones required and pin geometry on the right.
	    panel.addLeftFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARPLF_RAILCAR_PLATFORM_DETAILS, RailField.PLFD_IS_FWD_TRAILER_DOOR_FWD));
	    panel.addRightFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARPLF_RAILCAR_PLATFORM_DETAILS, RailField.PLFD_CONES_REQ));
	    panel.addLeftFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARPLF_RAILCAR_PLATFORM_DETAILS, RailField.PLFD_IS_AFT_TRAILER_DOOR_FWD));
	    panel.addRightFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARPLF_RAILCAR_PLATFORM_DETAILS, RailField.PLFD_PIN_GEOMETRY));

        return panel;
    }

	private AbstractLayoutPanel getUpperAndLowerDetails(Map inWidgets) {

		// The lower tier is set as the left panel and the upper tier as the right one; swapping
		// these calls swaps which tier appears on which side.
		LeftRightLayoutPanel panel = new LeftRightLayoutPanel();

		panel.setLeftPanel(getLowerDetails(inWidgets));
		panel.setRightPanel(getUpperDetails(inWidgets));

		return panel;

	}


	private ILayoutPanel getLowerDetails(Map inWidgets) {
		// Builds a single titled column that lists the lower-tier fields in order of size (20, 40,
		// 45, 48 and 53), followed by reefer.
		MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inWidgets);

		// The title comes from a property key, so the caption shown above the column is looked up
		// by key.
		panel.setTitle(RailPropertyKeys.PLATFORM_LOWER_TIER_DETAILS);

		panel.addFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARPLF_RAILCAR_PLATFORM_DETAILS, RailField.PLFD_IS_LOWER20));
		panel.addFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARPLF_RAILCAR_PLATFORM_DETAILS, RailField.PLFD_IS_LOWER40));
		panel.addFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARPLF_RAILCAR_PLATFORM_DETAILS, RailField.PLFD_IS_LOWER45));
		panel.addFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARPLF_RAILCAR_PLATFORM_DETAILS, RailField.PLFD_IS_LOWER48));
		panel.addFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARPLF_RAILCAR_PLATFORM_DETAILS, RailField.PLFD_IS_LOWER53));
		panel.addFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARPLF_RAILCAR_PLATFORM_DETAILS, RailField.PLFD_IS_LOWER_REEFER));

		return panel;
	}

	private ILayoutPanel getUpperDetails(Map inWidgets) {
		// Lists the upper-tier fields in the same order as getLowerDetails, so matching sizes
		// appear in the same position in both columns.
		MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inWidgets);

		panel.setTitle(RailPropertyKeys.PLATFORM_UPPER_TIER_DETAILS);

		panel.addFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARPLF_RAILCAR_PLATFORM_DETAILS, RailField.PLFD_IS_UPPER20));
		panel.addFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARPLF_RAILCAR_PLATFORM_DETAILS, RailField.PLFD_IS_UPPER40));
		panel.addFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARPLF_RAILCAR_PLATFORM_DETAILS, RailField.PLFD_IS_UPPER45));
		panel.addFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARPLF_RAILCAR_PLATFORM_DETAILS, RailField.PLFD_IS_UPPER48));
		panel.addFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARPLF_RAILCAR_PLATFORM_DETAILS, RailField.PLFD_IS_UPPER53));
		// Reefer comes last in both tier columns, after all the size fields.
		panel.addFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARPLF_RAILCAR_PLATFORM_DETAILS, RailField.PLFD_IS_UPPER_REEFER));

		return panel;
	}
}
