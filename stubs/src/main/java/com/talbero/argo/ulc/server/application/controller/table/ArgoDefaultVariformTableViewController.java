// Stand-in for the platform's core table controller: a variform table of the core or a module.
package com.talbero.argo.ulc.server.application.controller.table;

import com.talbero.framework.ulc.server.application.controller.table.DefaultVariformTableViewController;

/**
 * A variform table.
 */
public class ArgoDefaultVariformTableViewController extends DefaultVariformTableViewController {

    public ArgoDefaultVariformTableViewController(String inTableVariformId, String inFormVariformId) {
        super(inTableVariformId, inFormVariformId);
    }
}
