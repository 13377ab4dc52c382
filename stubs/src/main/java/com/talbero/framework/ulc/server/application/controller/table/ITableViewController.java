// Stand-in for the platform's table view controller: a table of entities with the actions it offers.
package com.talbero.framework.ulc.server.application.controller.table;

import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.query.common.api.QueryResult;

import java.io.Serializable;
import java.util.List;

/**
 * A table: its rows, the actions at each place of it, and the entity it belongs to where it is a child table.
 */
public interface ITableViewController {

    /**
     * Sets the key of the entity whose rows the table lists.
     */
    void setParentKey(Serializable inParentKey);

    /**
     * @return the rows the table's query finds now
     */
    QueryResult getRows();

    /**
     * @return the keys of the rows
     */
    Serializable[] getRowKeys();

    /**
     * @return the actions offered at the place, in order
     */
    List<UserAction> getActions(TableLocation inLocation);

    /**
     * Runs the action's command on the selected rows, as a user does from the place.
     */
    void fireAction(UserAction inUserAction, TableLocation inLocation, Serializable[] inSelectedKeys);

    void refresh();
}
