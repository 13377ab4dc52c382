package com.talbero.rail.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;

import java.io.Serializable;

/**
 * Trains Inbound rail cars Inspector panel
 */
public class TrainInboundRailcarsInspectorPanel extends AbstractChildTableViewInspectorPanel {

  /**
   * Train visit related inbound rail cars Inspector panel.
   *
   * @param inTrainVisitGkey - train visit gkey
   */
  public TrainInboundRailcarsInspectorPanel(Serializable inTrainVisitGkey) {
    // The train visit gkey is passed twice: to the panel as the parent key and to the controller.
    // The controller then selects railcar visits by their inbound train visit field.
    super(inTrainVisitGkey, null, new TrainRailcarsChildTableViewController(
        "RAL028", null, RailField.RCARV_TRAIN_VISIT_INBOUND, inTrainVisitGkey));
  }

  @Override
  public String getInspectorName() {
    return ViewHelper.getTranslation(RailPropertyKeys.TRAIN_INBOUND_RAILCARS);
  }
}
