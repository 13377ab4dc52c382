// Stand-in for the platform's command: something a user starts.
package com.talbero.framework.presentation.command;

/**
 * A command with no target.
 */
public interface ICommand {

    void execute();
}
