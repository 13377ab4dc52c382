// Stand-in for the platform's archived unit table: a variform table of archived unit visits.
package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;

/**
 * A table of archived units.
 */
public class ArchiveUnitTableViewController extends ArgoDefaultVariformTableViewController {

    public ArchiveUnitTableViewController(String inTableVariformId) {
        super(inTableVariformId, null);
    }
}
