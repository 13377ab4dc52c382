// Stand-in for the platform's entity UI event: tells the open screens that entities changed by a user action.
package com.talbero.framework.ulc.server.application.event;

import com.talbero.framework.presentation.util.UserAction;

import java.io.Serializable;
import java.util.EventObject;

/**
 * Entities of a name changed by a user action.
 */
public class EntityUiEvent extends EventObject {

    public EntityUiEvent(Object inSource, UserAction inUserAction, String inEntityName, Serializable[] inPrimaryKeys) {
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
