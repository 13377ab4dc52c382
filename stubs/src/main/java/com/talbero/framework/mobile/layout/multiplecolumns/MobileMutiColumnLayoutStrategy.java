// Stand-in for the platform's multi-column mobile layout: grids of fields, each grid with its own number of columns.
package com.talbero.framework.mobile.layout.multiplecolumns;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.components.fieldgrid.UIFieldGrid;
import com.talbero.framework.mobile.layout.MobileNullSafeLayoutStrategy;
import com.talbero.framework.mobile.layout.MobilePanel;
import com.talbero.framework.web.MobileFieldValueObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Grids in the order they were added; a grid's shown fields fill rows of its number of columns. Fields in no grid are
 * not laid out.
 */
public class MobileMutiColumnLayoutStrategy extends MobileNullSafeLayoutStrategy {

    public void addLayoutStrategy(int inColumns, MetafieldId[] inFields) {
        _columns.add(inColumns);
        _grids.add(inFields);
    }

    @Override
    public MobilePanel layout(Map<MetafieldId, MobileFieldValueObject> inMetafieldMap, UIFieldGrid inUIFieldGrid) {
        MobilePanel panel = new MobilePanel();
        for (int i = 0; i < _grids.size(); i++) {
            List<MetafieldId> row = new ArrayList<>();
            for (MetafieldId field : _grids.get(i)) {
                if (inMetafieldMap.containsKey(field)) {
                    row.add(field);
                }
                if (row.size() == _columns.get(i)) {
                    panel.addRow(row);
                    row.clear();
                }
            }
            if (!row.isEmpty()) {
                panel.addRow(row);
            }
        }
        return panel;
    }

    private final List<Integer> _columns = new ArrayList<>();
    private final List<MetafieldId[]> _grids = new ArrayList<>();
}
