// Stand-in for the platform's UI entity command: a command on selected entities started from a screen.
package com.talbero.framework.ulc.server.application.controller;

import com.talbero.framework.presentation.command.IEntityCommand;

/**
 * A command that a user action starts on the selected entities.
 */
public interface IUiEntityCommand extends IEntityCommand {
}
