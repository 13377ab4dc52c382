/*
 * Lists the archived railcars that came in on one archived train visit. The constructor hands the
 * parent panel the train visit gkey together with a child table controller for table "RALA005",
 * tied to the archived railcar visit's inbound train visit field. getInspectorName returns the
 * translated tab title.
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
 * Rail Archive Train inbound railcars inspector panel
 */
public class ArchiveTrainInboundRailcarsInspectorPanel extends AbstractChildTableViewInspectorPanel {

    /**
     * Train visit related rail cars panel.
     *
     * @param inTrainVisitGkey - train visit gkey
     */
    public ArchiveTrainInboundRailcarsInspectorPanel(Serializable inTrainVisitGkey) {
        // The train visit gkey is the parent key, and the controller links rows to it through
        // AR_RCARV_TRAIN_VISIT_INBOUND_GKEY. The outbound panel differs only in this field, the
        // table id and its title.
        super(inTrainVisitGkey, null, new ArgoDefaultVariformChildTableViewController(
                "RALA005", null, RailArchiveField.AR_RCARV_TRAIN_VISIT_INBOUND_GKEY));
    }


    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public String getInspectorName() {
        return ViewHelper.getTranslation(RailPropertyKeys.TRAIN_INBOUND_RAILCARS);
    }
}
