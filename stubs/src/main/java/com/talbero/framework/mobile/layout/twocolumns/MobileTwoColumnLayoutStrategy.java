// Stand-in for the platform's two-column mobile layout: two fields a row, in form order.
package com.talbero.framework.mobile.layout.twocolumns;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.components.fieldgrid.UIFieldGrid;
import com.talbero.framework.mobile.layout.MobileNullSafeLayoutStrategy;
import com.talbero.framework.mobile.layout.MobilePanel;
import com.talbero.framework.web.MobileFieldValueObject;

import java.util.Map;

/**
 * Two shown fields a row.
 */
public class MobileTwoColumnLayoutStrategy extends MobileNullSafeLayoutStrategy {

    @Override
    public MobilePanel layout(Map<MetafieldId, MobileFieldValueObject> inMetafieldMap, UIFieldGrid inUIFieldGrid) {
        return inColumns(inMetafieldMap, 2);
    }
}
