// Stand-in for the platform's table controller interface: a shown table.
package com.talbero.framework.presentation.ui.table;

/**
 * A shown table.
 */
public interface ITableController {

    /**
     * Reads the table's rows again.
     */
    void refresh();
}
