/*
 * Inspector panel that shows cargo lot rows for a railcar visit in a child table. The child table
 * controller is looked up by bean id, with a default id used by the two-argument constructor.
 * getInspectorName returns the translated cargo-on-board title.
 */
package com.talbero.rail.ulc.server.application.view.component;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;

import java.io.Serializable;

/**
 * Panel that accepts an entity instance gkey and displays its value for cargo from the corresponding railcar visit.
 */
public class RailcarVisitCargoLotInspectorPanel extends AbstractChildTableViewInspectorPanel {

    /**
     * Delegates with the default bean id, so the default controller must be registered under that
     * name.
     */
    public RailcarVisitCargoLotInspectorPanel(final Serializable inPrimaryKey, final String inEntityName) {
        this(inPrimaryKey, inEntityName, "railcarVisitCargoLotChildTableViewController");
    }

    /**
     * Lets a caller swap in a different child table controller registered under another bean id.
     */
    public RailcarVisitCargoLotInspectorPanel(final Serializable inPrimaryKey, final String inEntityName, final String inBeanId) {
        super(inPrimaryKey, inEntityName, lookupChildTableViewController(inBeanId));
    }

    @Override
    public String getInspectorName() {
        // Shares the generic cargo-on-board title key from the Argo properties.
        return ViewHelper.getTranslation(ArgoPropertyKeys.CARGO_ON_BOARD);
    }

}
