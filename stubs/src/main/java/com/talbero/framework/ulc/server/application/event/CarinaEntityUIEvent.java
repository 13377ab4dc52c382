// Stand-in for the platform's entity UI event: entities of a name were created, updated or deleted by a screen.
package com.talbero.framework.ulc.server.application.event;

import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.util.UserAction;

import java.io.Serializable;

/**
 * Tells the open screens of an entity change.
 */
public class CarinaEntityUIEvent extends CarinaUIEvent {

    public CarinaEntityUIEvent(Object inSource, UserAction inUserAction, String inEntityName, Serializable[] inPrimaryKeys) {
        super(inSource);
        _userAction = inUserAction;
        _entityName = inEntityName;
        _primaryKeys = inPrimaryKeys;
    }

    public UserAction getUserAction() {
        return _userAction;
    }

    public String getEntityName() {
        return _entityName;
    }

    public Serializable[] getPrimaryKeys() {
        return _primaryKeys;
    }

    private final UserAction _userAction;
    private final String _entityName;
    private final Serializable[] _primaryKeys;
}
