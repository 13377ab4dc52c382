// Stand-in for the UI toolkit's table: holds its rows, the rows selected and what a double-click on a row runs.
package com.ulcjava.base.application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A table of rows, each row an object (e.g. an entity's key).
 */
public class ULCTable extends ULCComponent {

    /**
     * @return the rows, in order
     */
    public List<Object> getRows() {
        return new ArrayList<>(_rows);
    }

    /**
     * Sets the rows; the selection is cleared.
     */
    public void setRows(List<?> inRows) {
        _rows = new ArrayList<>(inRows);
        _selectedRows = new int[0];
    }

    /**
     * @return the indexes of the rows selected, in order
     */
    public int[] getSelectedRows() {
        return _selectedRows.clone();
    }

    /**
     * @return the index of the first row selected; -1 where none is
     */
    public int getSelectedRow() {
        return _selectedRows.length == 0 ? -1 : _selectedRows[0];
    }

    /**
     * Selects the rows of the indexes; an index out of the table selects nothing.
     */
    public void setSelectedRows(int... inRows) {
        _selectedRows = Arrays.stream(inRows).filter(row -> row >= 0 && row < _rows.size()).sorted().distinct().toArray();
    }

    /**
     * Sets what a double-click on a row runs.
     */
    public void setAction(Runnable inAction) {
        _action = inAction;
    }

    /**
     * Double-clicks the row: selects it, then runs the action where the table is enabled.
     */
    public void doubleClick(int inRow) {
        setSelectedRows(inRow);
        if (isEnabled() && _action != null) {
            _action.run();
        }
    }

    private List<Object> _rows = new ArrayList<>();
    private int[] _selectedRows = new int[0];
    private Runnable _action;
}
