// Stand-in for the platform's UI entity command registry: the command factory of each user action.
package com.talbero.framework.ulc.server.application.controller;

import com.talbero.framework.presentation.util.UserAction;

/**
 * Maps user actions to command factories.
 */
public interface IUiEntityCommandRegistry {

    void put(UserAction inUserAction, AbstractUiEntityCommandFactory inFactory);
}
