// Stand-in for the platform's mobile panel: the laid-out rows of a form.
package com.talbero.framework.mobile.layout;

import com.talbero.framework.metafields.MetafieldId;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of fields, each row's fields side by side.
 */
public class MobilePanel {

    public void addRow(List<MetafieldId> inRow) {
        _rows.add(new ArrayList<>(inRow));
    }

    public List<List<MetafieldId>> getRows() {
        return _rows;
    }

    @Override
    public String toString() {
        return _rows.toString();
    }

    private final List<List<MetafieldId>> _rows = new ArrayList<>();
}
