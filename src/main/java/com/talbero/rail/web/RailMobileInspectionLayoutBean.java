/*
 * Supplies the mobile layout for the inspection program's variforms. Form layout is handed to the
 * strategy that InspectionMobileHelper builds for the given fields and grid. No page-level layout
 * is supplied.
 */
package com.talbero.rail.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.components.fieldgrid.UIFieldGrid;
import com.talbero.framework.mobile.layout.MobileNullSafeLayoutStrategy;
import com.talbero.framework.mobile.layout.MobilePanel;
import com.talbero.framework.web.IMobileLayoutBean;
import com.talbero.framework.web.MobileFieldValueObject;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Bean that specifies the layout strategy for customizing the inspection program variforms
 */
public class RailMobileInspectionLayoutBean implements IMobileLayoutBean {

	public RailMobileInspectionLayoutBean() {
	}

	@Nullable
	public MobilePanel getFormLayoutStrategy(Map<MetafieldId, MobileFieldValueObject> inMetafieldMap, UIFieldGrid inUIFieldGrid) {
		// A new helper is made on each call, and the strategy it returns is applied at once to the
		// same metafield map and grid.
		InspectionMobileHelper inspHelper = new InspectionMobileHelper();
		MobileNullSafeLayoutStrategy strategy = inspHelper.getFormLayoutStrategy(inMetafieldMap, inUIFieldGrid);
		return strategy.layout(inMetafieldMap, inUIFieldGrid);
	}
	
	@Nullable
    public List getPageLayoutStrategy(String inPageId, List inVariformNames) {
        // Returns null for every page id and variform list.
        return null;
    }

}
