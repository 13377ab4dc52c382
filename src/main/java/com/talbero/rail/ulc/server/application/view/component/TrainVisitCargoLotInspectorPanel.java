/*
 * Inspector tab for the cargo lots on a train visit, whose child table controller is looked up by
 * bean id.
 */
package com.talbero.rail.ulc.server.application.view.component;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;

import java.io.Serializable;

public class TrainVisitCargoLotInspectorPanel extends AbstractChildTableViewInspectorPanel {

    public TrainVisitCargoLotInspectorPanel(Serializable inPrimaryKey, String inEntityName) {
        // The default bean id is used when the caller gives none; the three-argument constructor
        // lets a different controller bean be plugged in.
        this(inPrimaryKey, inEntityName, "trainVisitCargoLotChildTableViewController");
    }

    public TrainVisitCargoLotInspectorPanel(Serializable inPrimaryKey, String inEntityName, String inBeanId) {
        super(inPrimaryKey, inEntityName, lookupChildTableViewController(inBeanId));
    }

    /**
     * @return inspector name
     */
    @Override
    public String getInspectorName() {
        return ViewHelper.getTranslation(ArgoPropertyKeys.CARGO_ON_BOARD);
    }
}
