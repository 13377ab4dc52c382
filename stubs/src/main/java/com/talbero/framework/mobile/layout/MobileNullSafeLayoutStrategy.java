// Stand-in for the platform's mobile layout strategy: arranges the shown fields of a form into rows.
package com.talbero.framework.mobile.layout;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.components.fieldgrid.UIFieldGrid;
import com.talbero.framework.web.MobileFieldValueObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A layout of a form's fields; fields that are not shown are left out.
 */
public abstract class MobileNullSafeLayoutStrategy {

    public abstract MobilePanel layout(Map<MetafieldId, MobileFieldValueObject> inMetafieldMap, UIFieldGrid inUIFieldGrid);

    /**
     * @return a panel of the shown fields, so many side by side in a row
     */
    protected static MobilePanel inColumns(Map<MetafieldId, MobileFieldValueObject> inMetafieldMap, int inColumns) {
        MobilePanel panel = new MobilePanel();
        List<MetafieldId> row = new ArrayList<>();
        for (MetafieldId field : inMetafieldMap.keySet()) {
            row.add(field);
            if (row.size() == inColumns) {
                panel.addRow(row);
                row.clear();
            }
        }
        if (!row.isEmpty()) {
            panel.addRow(row);
        }
        return panel;
    }
}
