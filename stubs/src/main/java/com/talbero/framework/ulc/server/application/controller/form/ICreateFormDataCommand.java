// Stand-in for the platform's create data command: submits a create form.
package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.presentation.command.ICommand;

/**
 * Submits a create form.
 */
public interface ICreateFormDataCommand extends ICommand {
}
