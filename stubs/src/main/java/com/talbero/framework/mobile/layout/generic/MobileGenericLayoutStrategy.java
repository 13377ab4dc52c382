// Stand-in for the platform's generic mobile layout: one field a row, in form order.
package com.talbero.framework.mobile.layout.generic;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.components.fieldgrid.UIFieldGrid;
import com.talbero.framework.mobile.layout.MobileNullSafeLayoutStrategy;
import com.talbero.framework.mobile.layout.MobilePanel;
import com.talbero.framework.web.MobileFieldValueObject;

import java.util.Map;

/**
 * One shown field a row.
 */
public class MobileGenericLayoutStrategy extends MobileNullSafeLayoutStrategy {

    @Override
    public MobilePanel layout(Map<MetafieldId, MobileFieldValueObject> inMetafieldMap, UIFieldGrid inUIFieldGrid) {
        return inColumns(inMetafieldMap, 1);
    }
}
