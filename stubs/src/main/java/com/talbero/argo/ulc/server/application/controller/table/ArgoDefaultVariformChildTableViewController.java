// Stand-in for the platform's core child table controller: a variform table of the entities referring to a parent.
package com.talbero.argo.ulc.server.application.controller.table;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.ulc.server.application.controller.form.widget.DefaultVariformChildTableViewController;

/**
 * A child variform table.
 */
public class ArgoDefaultVariformChildTableViewController extends DefaultVariformChildTableViewController {

    public ArgoDefaultVariformChildTableViewController(String inTableVariformId, String inFormVariformId,
                                                      MetafieldId inMasterRefFieldId) {
        super(inTableVariformId, inFormVariformId, inMasterRefFieldId);
    }
}
