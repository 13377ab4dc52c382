/*
 * Sets which of four arrival and departure time widgets a train visit status form shows. configure
 * runs the parent setup and hides the four fields. It then shows a pair chosen from the visit's
 * direction and from whether arrival is recorded without a departure, reading both from the form's
 * _values. The show and hide helpers look widgets up through getFormWidget.
 */
package com.talbero.rail.presentation.controller;

import com.talbero.argo.ArgoField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.rail.RailField;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.atoms.TrainDirectionEnum;

/**
 *  A variform controller to handle the display and hiding of components on the form that have to do with train visit status.
 *
 */
public class TrainVisitStatusFormController extends TrainVisitHeaderFormController {

    /**
     * The four status time fields. configure hides every one of them before it shows the pair that
     * suits the train's state.
     */
    private static final MetafieldId[] SHOW_HIDE_STATUS_FIELDS = {
            ArgoField.CVD_E_T_A,
            ArgoField.CVD_E_T_D,
            RailCompoundField.RVDTLS_A_T_D,
            RailCompoundField.RVDTLS_A_T_A
    };

    @Override
    protected void configure() {
        // Runs first so that the show and hide calls below have the final say over these widgets.
        super.configure();
        hideWidgets(SHOW_HIDE_STATUS_FIELDS);
        // Inbound is tested first, so an inbound train keeps showing ETA and ETD even after its
        // actual arrival is recorded.
        if (isIncoming()) {
            // Display ETA/ETD fields for incoming trains
            showWidget(ArgoField.CVD_E_T_A);
            showWidget(ArgoField.CVD_E_T_D);
            hideWidget(RailCompoundField.RVDTLS_A_T_A);
            hideWidget(RailCompoundField.RVDTLS_A_T_D);
        } else if (isAtFacility()) {
            // Covers a train that has arrived but not departed. Example: an outbound train with
            // ATA set and ATD null lands here and shows ATA with ETD.
            showWidget(RailCompoundField.RVDTLS_A_T_A);
            showWidget(ArgoField.CVD_E_T_D);
            hideWidget(RailCompoundField.RVDTLS_A_T_D);
            hideWidget(ArgoField.CVD_E_T_A);
        } else {
            // Any other state lands here, such as a departed train or a non-inbound one with no
            // arrival. Both actual times show even when empty.
            showWidget(RailCompoundField.RVDTLS_A_T_A);
            showWidget(RailCompoundField.RVDTLS_A_T_D);
            hideWidget(ArgoField.CVD_E_T_A);
            hideWidget(ArgoField.CVD_E_T_D);
        }
    }

    private boolean isIncoming() {
        if (_values.getFieldValue(RailField.RVDTLSD_DIRECTION) != null &&
                _values.getFieldValue(RailField.RVDTLSD_DIRECTION).equals(TrainDirectionEnum.INBOUND)) {
            return true;
        }
        return false;
    }

    @SuppressWarnings("unused")
    private boolean isOutgoing() {
        if (_values.getFieldValue(RailField.RVDTLSD_DIRECTION) != null &&
                _values.getFieldValue(RailField.RVDTLSD_DIRECTION).equals(TrainDirectionEnum.OUTBOUND)) {
            return true;
        }
        return false;
    }

    private boolean isThrough() {
        if (_values.getFieldValue(RailField.RVDTLSD_DIRECTION) != null &&
                _values.getFieldValue(RailField.RVDTLSD_DIRECTION).equals(TrainDirectionEnum.THROUGH)) {
            return true;
        }
        return false;
    }

    /**
     * True only when arrival is recorded and departure is not, whatever the direction.
     */
    private boolean isAtFacility() {
        return _values.getFieldValue(RailCompoundField.RVDTLS_A_T_A) != null
                && _values.getFieldValue(RailCompoundField.RVDTLS_A_T_D) == null;
    }


    /**
     * Fields with no widget on this form are skipped, so a layout that leaves one out does not
     * fail. showWidget and hideWidget do the same.
     */
    private void hideWidgets(MetafieldId[] inFieldIds) {
        for (MetafieldId fieldId : inFieldIds) {
            ICarinaWidget widget = getFormWidget(fieldId);
            if (widget != null) {
                widget.setVisible(false);
            }
        }
    }

    private void showWidget(MetafieldId inFieldId) {
        ICarinaWidget widget = getFormWidget(inFieldId);
        if (widget != null) {
            widget.setVisible(true);
        }
    }

    private void hideWidget(MetafieldId inFieldId) {
        ICarinaWidget widget = getFormWidget(inFieldId);
        if (widget != null) {
            widget.setVisible(false);
        }
    }
}
