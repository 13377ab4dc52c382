/*
 * Shows the train visit header values, but the CVD_CV_ID widget gets that id followed by a
 * railroad label and the RVDTLS_RR_ID value. Both come from the values the parent class fetched.
 */
package com.talbero.rail.presentation.controller;

import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.rail.business.api.RailCompoundField;

public class TrainVisitIconFormController extends TrainVisitHeaderFormController {
    @Override
    public void setWidgetValue(ICarinaWidget inWidget, Object inValue) {
        if (RailCompoundField.CVD_CV_ID.equals(inWidget.getMetafieldId())) {
            StringBuilder railRoad = new StringBuilder();
            // inValue is ignored for this widget. For example, id T1 and railroad RR give "T1
            // railroad: RR".
            railRoad.append(_values.getFieldValue(RailCompoundField.CVD_CV_ID));
            railRoad.append("  railroad: ");
            railRoad.append(_values.getFieldValue(RailCompoundField.RVDTLS_RR_ID));
            inWidget.setValue(railRoad.toString());
        } else {
            super.setWidgetValue(inWidget, inValue);
        }
    }
}
