// Stand-in for the platform's table helper: refreshes the table a command was fired from.
package com.talbero.framework.presentation.ui.table;

import com.talbero.framework.presentation.command.IBaseCommand;

/**
 * Helpers of tables.
 */
public class TableControllerHelper {

    private TableControllerHelper() {
    }

    /**
     * Refreshes the table of the command's "controller" attribute, where it has one.
     */
    public static void refreshTableFromCommand(IBaseCommand inCommand) {
        Object controller = inCommand.getAttribute("controller");
        if (controller instanceof ITableController) {
            ((ITableController) controller).refresh();
        }
    }
}
