/*
 * Lists the archived railcars that left on one archived train visit. The constructor passes the
 * train visit gkey and a child table controller for table "RALA006" to the parent panel, tied to
 * the archived railcar visit's outbound train visit field. getInspectorName gives the translated
 * title.
 */
package com.talbero.rail.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformChildTableViewController;
import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.rail.RailArchiveField;
import com.talbero.rail.RailPropertyKeys;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Archive Train OutBound Railcars Inspector panel
 */
public class ArchiveTrainOutboundRailcarsInspectorPanel extends AbstractChildTableViewInspectorPanel {

    /**
     * Train visit related outbound railcars Inspector panel.
     *
     * @param inTrainVisitGkey - train visit gkey
     */
    public ArchiveTrainOutboundRailcarsInspectorPanel(Serializable inTrainVisitGkey) {
        // Mirrors the inbound panel, except that rows link through
        // AR_RCARV_TRAIN_VISIT_OUTBOUND_GKEY instead of the inbound field.
        super(inTrainVisitGkey, null, new ArgoDefaultVariformChildTableViewController(
                "RALA006", null, RailArchiveField.AR_RCARV_TRAIN_VISIT_OUTBOUND_GKEY));
    }


    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public String getInspectorName() {
        // The title key distinguishes this tab from the inbound railcars tab.
        return ViewHelper.getTranslation(RailPropertyKeys.TRAIN_OUTBOUND_RAILCARS);
    }
}
