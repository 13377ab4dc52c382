/*
 * Inspector tab that lists the railcars whose outbound train visit is the given train visit,
 * reusing the shared railcar child table controller with table variform RAL029.
 */
package com.talbero.rail.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;

import java.io.Serializable;

public class TrainOutboundRailcarsInspectorPanel extends AbstractChildTableViewInspectorPanel {

    public TrainOutboundRailcarsInspectorPanel(Serializable inTrainVisitGkey, boolean inIsInboundDirection) {
        // The entity name and the form variform are both passed as null; the outbound master
        // reference field picks which railcars belong to the visit.
        super(inTrainVisitGkey, null, new TrainRailcarsChildTableViewController("RAL029", null, RailField.RCARV_TRAIN_VISIT_OUTBOUND, inTrainVisitGkey));
    }

    @Override
    public String getInspectorName() {
        return ViewHelper.getTranslation(RailPropertyKeys.TRAIN_OUTBOUND_RAILCARS);
    }
}
