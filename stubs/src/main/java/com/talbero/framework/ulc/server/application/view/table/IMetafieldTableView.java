// Stand-in for the platform's table view: the table as shown.
package com.talbero.framework.ulc.server.application.view.table;

/**
 * A table as shown.
 */
public interface IMetafieldTableView {

    /**
     * @return the variform id of the table
     */
    String getTableVariformId();
}
