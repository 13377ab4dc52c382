// Stand-in for the platform's command without a screen of its own.
package com.talbero.framework.presentation.command;

/**
 * A command that opens no screen.
 */
public abstract class AbstractNoUiCommand extends AbstractBaseCommand {
}
