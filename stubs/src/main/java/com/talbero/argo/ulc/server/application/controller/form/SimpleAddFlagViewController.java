// Stand-in for the platform's add-flag dialog for entities of one name.
package com.talbero.argo.ulc.server.application.controller.form;

import java.io.Serializable;

/**
 * The add-flag dialog for entities of a name.
 *
 * @see AbstractAddFlagViewController
 */
public class SimpleAddFlagViewController extends AbstractAddFlagViewController {

    public SimpleAddFlagViewController(Serializable[] inPrimaryKeys, String inEntityName, Object inFlagType) {
        super(inPrimaryKeys, inEntityName);
    }
}
