// Stand-in for the platform's add-flag dialog: applies holds and permissions to selected entities.
package com.talbero.argo.ulc.server.application.controller.form;

import com.talbero.framework.presentation.Windows;

import java.io.Serializable;

/**
 * The dialog that applies a hold or permission to entities; the dialog is kept among the open windows.
 */
public abstract class AbstractAddFlagViewController {

    protected AbstractAddFlagViewController(Serializable[] inPrimaryKeys, String inEntityName) {
        _primaryKeys = inPrimaryKeys;
        _entityName = inEntityName;
    }

    public void showDialog() {
        Windows.open(this);
    }

    public Serializable[] getPrimaryKeys() {
        return _primaryKeys;
    }

    public String getEntityName() {
        return _entityName;
    }

    private final Serializable[] _primaryKeys;
    private final String _entityName;
}
