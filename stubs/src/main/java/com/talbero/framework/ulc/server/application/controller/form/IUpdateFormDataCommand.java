// Stand-in for the platform's update data command: submits an update form.
package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.presentation.command.ICommand;

/**
 * Submits an update form.
 */
public interface IUpdateFormDataCommand extends ICommand {
}
