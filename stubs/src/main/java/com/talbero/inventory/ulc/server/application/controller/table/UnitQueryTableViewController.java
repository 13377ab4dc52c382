// Stand-in for the platform's unit query table: a variform table of unit facility visits.
package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;

/**
 * A table of units.
 */
public class UnitQueryTableViewController extends ArgoDefaultVariformTableViewController {

    public UnitQueryTableViewController(String inTableVariformId) {
        super(inTableVariformId, null);
    }
}
