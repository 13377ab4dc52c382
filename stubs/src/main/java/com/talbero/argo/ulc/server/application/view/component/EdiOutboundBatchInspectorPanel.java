// Stand-in for the platform's EDI outbound batch tab: the EDI batches of the inspected visit, from a child table bean.
package com.talbero.argo.ulc.server.application.view.component;

import java.io.Serializable;

/**
 * The outbound EDI batches of a visit, listed by the child table controller bean named.
 */
public class EdiOutboundBatchInspectorPanel extends AbstractChildTableViewInspectorPanel {

    public EdiOutboundBatchInspectorPanel(Serializable inPrimaryKey, String inEntityName, String inBeanId) {
        super(inPrimaryKey, inEntityName, lookupChildTableViewController(inBeanId));
    }

    @Override
    public String getInspectorName() {
        return "EDI outbound";
    }
}
