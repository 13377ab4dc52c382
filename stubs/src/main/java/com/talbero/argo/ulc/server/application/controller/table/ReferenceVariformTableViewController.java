// Stand-in for the platform's reference data table controller: a variform table of reference entities.
package com.talbero.argo.ulc.server.application.controller.table;

/**
 * A table of reference entities.
 */
public class ReferenceVariformTableViewController extends ArgoDefaultVariformTableViewController {

    public ReferenceVariformTableViewController(String inTableVariformId, String inFormVariformId) {
        super(inTableVariformId, inFormVariformId);
    }
}
