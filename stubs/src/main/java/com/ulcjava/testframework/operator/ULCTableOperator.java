// Stand-in for the UI test framework's table operator: drives a table and reads its selection.
package com.ulcjava.testframework.operator;

import com.ulcjava.base.application.ULCTable;

/**
 * Operates a table.
 */
public class ULCTableOperator {

    public ULCTableOperator(ULCTable inTable) {
        _source = inTable;
    }

    public ULCTable getSource() {
        return _source;
    }

    /**
     * @return the indexes of the rows the table has selected
     */
    public int[] getSelectedRows() {
        return _source.getSelectedRows();
    }

    /**
     * @return the index of the first row selected; -1 where none is
     */
    public int getSelectedRow() {
        return _source.getSelectedRow();
    }

    private final ULCTable _source;
}
