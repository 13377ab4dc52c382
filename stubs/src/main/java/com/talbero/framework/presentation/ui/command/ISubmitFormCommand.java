// Stand-in for the platform's form submit command interface: what the EXECUTE button of a form runs.
package com.talbero.framework.presentation.ui.command;

import java.util.Map;

/**
 * Submits a form.
 */
public interface ISubmitFormCommand {

    void execute(Map<String, Object> inAttributes);
}
