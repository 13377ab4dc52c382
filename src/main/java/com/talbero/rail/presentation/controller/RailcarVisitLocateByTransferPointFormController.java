/*
 * After values are assigned, fills the transfer-point locate form's track widget. The value is the
 * visit's position slot, read from the RailcarVisit entity for the form's gkey.
 */
package com.talbero.rail.presentation.controller;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.presentation.controller.inspector.BaseRailcarSpottingFormController;

public class RailcarVisitLocateByTransferPointFormController extends BaseRailcarSpottingFormController {

	@Override
	protected void afterValuesAssigned() {

		ICarinaWidget trackWidget = getFormWidget(RailBizMetafield.RCARV_TRACK);
		// A form without a track widget is left untouched and no entity lookup is made.
		if (trackWidget != null) {
			String posSlot = (String) FrameworkPresentationUtils.getEntityFieldValue("RailcarVisit", getEntityGkey(),
																					RailCompoundField.RCARV_POS_SLOT);
			trackWidget.setValue(posSlot);
		}
	}

}
