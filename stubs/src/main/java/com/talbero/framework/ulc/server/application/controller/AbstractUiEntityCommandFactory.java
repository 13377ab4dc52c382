// Stand-in for the platform's UI entity command factory: makes a new command each time a user action is started.
package com.talbero.framework.ulc.server.application.controller;

/**
 * Makes the command of a user action.
 */
public abstract class AbstractUiEntityCommandFactory {

    public abstract IUiEntityCommand create();
}
