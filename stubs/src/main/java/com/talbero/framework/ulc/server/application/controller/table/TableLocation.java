// Stand-in for the platform's table location: where on a table an action is offered.
package com.talbero.framework.ulc.server.application.controller.table;

import java.util.ArrayList;

/**
 * A place of a table's actions.
 */
public final class TableLocation {

    private TableLocation(String inName) {
        _name = inName;
    }

    @Override
    public String toString() {
        return _name;
    }

    public static final TableLocation CONTEXT_MENU = new TableLocation("CONTEXT_MENU");
    public static final TableLocation DOUBLE_CLICK = new TableLocation("DOUBLE_CLICK");
    public static final TableLocation DROP_DOWN_BUTTON_PANE = new TableLocation("DROP_DOWN_BUTTON_PANE");

    /**
     * Places of a table.
     */
    public static class TableLocationList extends ArrayList<TableLocation> {
    }

    private final String _name;
}
