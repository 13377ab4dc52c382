/*
 * Chooses a form layout for a mobile rail inventory screen from the variform id of the field grid
 * being drawn. getFormLayoutStrategy compares that id against fixed ids in a set order. For most
 * of them it fills a multi-column strategy with grids of metafield ids, then asks that strategy to
 * lay out the given field map and grid. Some branches also read the browser user agent or the
 * current user's inspection privilege, so the same form can come out with fewer grids. Ids handled
 * by no branch fall through to a two-column layout.
 */
package com.talbero.rail.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.components.fieldgrid.UIFieldGrid;
import com.talbero.framework.mobile.configuration.N4Mobile;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.mobile.layout.MobileNullSafeLayoutStrategy;
import com.talbero.framework.mobile.layout.MobilePanel;
import com.talbero.framework.mobile.layout.generic.MobileGenericLayoutStrategy;
import com.talbero.framework.mobile.layout.multiplecolumns.MobileMutiColumnLayoutStrategy;
import com.talbero.framework.mobile.layout.twocolumns.MobileTwoColumnLayoutStrategy;
import com.talbero.framework.web.IMobileLayoutBean;
import com.talbero.framework.web.MobileFieldValueObject;
import com.talbero.inventory.web.InventoryGuiMetafield;
import com.talbero.rail.security.RailMobilePrivs;

import java.util.List;
import java.util.Map;

/**
 * Holds no fields, so one instance can serve any number of calls.
 */
public class RailMobileInventoryLayoutBean implements IMobileLayoutBean {

    /**
     * Branches are tested top to bottom and the first match returns, so the exact-id checks run
     * before the contains test further down. The variform id must not be null, since every test
     * calls equals or contains on it. Every path returns the result of some strategy's layout call
     * with the same map and grid.
     */
    @Override
    public MobilePanel getFormLayoutStrategy(Map<MetafieldId, MobileFieldValueObject> inMetafieldMap, UIFieldGrid inUIFieldGrid) {
        // Created before the id is known, but only the MRIV003, MRIVNavigation, MRIV001 and
        // MRIVContInsp branches use it; the generic, inspection and fallback branches build their
        // own strategy.
        MobileMutiColumnLayoutStrategy multiColumnLayoutStrategy = new MobileMutiColumnLayoutStrategy();
        // MRIV003 gets ten grids. Three of them hold two fields each: type with edit button, track
        // with track position, and the orphan button with the segment-break button. The rest hold
        // one field each.
        if (inUIFieldGrid.getVariformId().equals("MRIV003")) {
            //Grid 1
            MetafieldId[] metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_RAILCAR_I_D_LABEL};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);
            //Grid 2
            metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_RAILCAR_TYPE, RailMobileGuiMetafield.MRIV_RAILCAR_EDIT_BUTTON};
            multiColumnLayoutStrategy.addLayoutStrategy(2, metafieldIds);
            //Grid 3
            metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_RAILCAR_IS_DAMAGED};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);
            //Grid 4
            metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_RAILCAR_IS_INSPECTED};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);
            //Grid 5
            metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_RAILCAR_TRACK, RailMobileGuiMetafield.MRIV_RAILCAR_TRACK_POS};
            multiColumnLayoutStrategy.addLayoutStrategy(2, metafieldIds);
            //Grid 6
            metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_RAILCAR_TRANSFER_POINT};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);
            //Grid 7
            metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_RAILCAR_METER_MARK};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);
            //Grid 8
            metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_RAILCAR_IS_FLIP};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);
            //Grid 9
            metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_RAILCAR_DISCONNECTED_AT_LOW};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);
            //Grid 10
            metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_CREATE_ORPHAN_BUTTON, RailMobileGuiMetafield.MRIV_EDIT_SEG_BREAK_BUTTON};
            multiColumnLayoutStrategy.addLayoutStrategy(2, metafieldIds);

            // Returns at once, so none of the later id tests run for MRIV003.
            return multiColumnLayoutStrategy.layout(inMetafieldMap, inUIFieldGrid);
        } else if (inUIFieldGrid.getVariformId().equals("MRIVNavigation")) {
            // Only user agents containing tek_html get the four navigation buttons in one grid of
            // four. For any other agent no grid is added, and layout runs on the strategy with
            // nothing added to it.
            if (N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
                MetafieldId[] metafieldIds;
                //Grid1
                metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_PREV_BUTTON,RailMobileGuiMetafield.MRIV_PREV_PLAT_BUTTON,
                        RailMobileGuiMetafield.MRIV_NEXT_PLAT_BUTTON,RailMobileGuiMetafield.MRIV_NEXT_BUTTON};
                multiColumnLayoutStrategy.addLayoutStrategy(4, metafieldIds);
            }
            // Reached for every user agent, so this variform always gets a layout result, even
            // when the tek_html check added no grid.
            return multiColumnLayoutStrategy.layout(inMetafieldMap, inUIFieldGrid);
        } else if (inUIFieldGrid.getVariformId().equals("MRIV001")) {
            MetafieldId[] metafieldIds;
            //Grid 1
            metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_RAILCAR_I_D, RailMobileGuiMetafield.MRIV_CREATE_NEW_RAILCAR};
            // Railcar id and the create-new button share this grid whatever the user agent.
            multiColumnLayoutStrategy.addLayoutStrategy(2, metafieldIds);
            // The navigation key grid is added only for tek_html user agents, so other browsers
            // see just the first grid.
            if (N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
                //Grid 2
                metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_NAVIGATION_KEYS,
                        RailMobileGuiMetafield.MRIV_PREV_NAV_LABEL, RailMobileGuiMetafield.MRIV_NEXT_NAV_LABEL};
                multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);
            }

            return multiColumnLayoutStrategy.layout(inMetafieldMap, inUIFieldGrid);
        }else if (inUIFieldGrid.getVariformId().equals("MRIV004")
                || inUIFieldGrid.getVariformId().equals("MRIV006")
                ||  inUIFieldGrid.getVariformId().equals("MRIV007")
                ||  inUIFieldGrid.getVariformId().equals("MRIV_EDIT_SEG_BREAK")) {
            // These four ids get no field grouping here; a fresh generic strategy lays out the map
            // and grid as given.
            return new MobileGenericLayoutStrategy().layout(inMetafieldMap, inUIFieldGrid);
        }
        else if(inUIFieldGrid.getVariformId().equals("MRIVContInsp")){
            // Builds one grid per field, from unit id down to the last flex date. It then adds the
            // inspection button only if the user's privilege allows it.
            MetafieldId[] metafieldIds;

            //Grid 9
            metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_UNIT_I_D};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

             //Grid 10
            metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_UNIT_L_O_C};
            multiColumnLayoutStrategy.addLayoutStrategy(2, metafieldIds);

             //Grid 11
            metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_LINE_OPERATOR};
            
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

             //Grid 12
            metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_UNIT_I_S_O};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

              //Grid 13
            metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_GROSS_WT};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

              //Grid 14
            metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_UNIT_PLAN};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

              //Grid 15
            metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_UNIT_DEP};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

            //Grid 16
            metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_UNIT_CLASS};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

            //Grid 17
            metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_UNIT_STATUS};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

            //Grid 18
            metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_UNIT_AGE};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

            //Grid 19
            metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_UNIT_HAZ};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

            //Grid 20
            metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_UNIT_PLAC};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);
            
            //Grid 21
            metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_UNIT_OBS_PLAC};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

            //Grid 22
            metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_O_O_G_FLAG};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

            //Grid 23
            metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_UNIT_TMP};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

            //Grid 24
            metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_UNIT_HOLDS};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

            //Grid 25
            metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_UNIT_GRADE};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

            //Grid 26
            metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_UNIT_STOPPED_RAIL};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

             //Grid 27
            metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_UNIT_STOPPED_ROAD};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

             //Grid 28
            metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.MRIV_UNIT_STOPPED_VESSEL};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

             //Grid 29
            metafieldIds = new MetafieldId[]{InventoryGuiMetafield.UFV_FLEX_STRING01};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

             //Grid 30
            metafieldIds = new MetafieldId[]{InventoryGuiMetafield.UFV_FLEX_STRING02};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

             //Grid 31
            metafieldIds = new MetafieldId[]{InventoryGuiMetafield.UFV_FLEX_STRING03};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

             //Grid 32
            metafieldIds = new MetafieldId[]{InventoryGuiMetafield.UFV_FLEX_STRING04};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

             //Grid 33
            metafieldIds = new MetafieldId[]{InventoryGuiMetafield.UFV_FLEX_STRING05};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

             //Grid 34
            metafieldIds = new MetafieldId[]{InventoryGuiMetafield.UFV_FLEX_STRING06};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

             //Grid 35
            metafieldIds = new MetafieldId[]{InventoryGuiMetafield.UFV_FLEX_STRING07};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

             //Grid 36
            metafieldIds = new MetafieldId[]{InventoryGuiMetafield.UFV_FLEX_STRING08};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

             //Grid 37
            metafieldIds = new MetafieldId[]{InventoryGuiMetafield.UFV_FLEX_STRING09};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

             //Grid 38
            metafieldIds = new MetafieldId[]{InventoryGuiMetafield.UFV_FLEX_STRING10};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

            //Grid 39
            metafieldIds = new MetafieldId[]{InventoryGuiMetafield.UFV_FLEX_DATE01};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

             //Grid 40
            metafieldIds = new MetafieldId[]{InventoryGuiMetafield.UFV_FLEX_DATE02};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

             //Grid 41
            metafieldIds = new MetafieldId[]{InventoryGuiMetafield.UFV_FLEX_DATE03};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

             //Grid 42
            metafieldIds = new MetafieldId[]{InventoryGuiMetafield.UFV_FLEX_DATE04};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

             //Grid 43
            metafieldIds = new MetafieldId[]{InventoryGuiMetafield.UFV_FLEX_DATE05};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

             //Grid 44
            metafieldIds = new MetafieldId[]{InventoryGuiMetafield.UFV_FLEX_DATE06};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

             //Grid 45
            metafieldIds = new MetafieldId[]{InventoryGuiMetafield.UFV_FLEX_DATE07};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

             //Grid 46
            metafieldIds = new MetafieldId[]{InventoryGuiMetafield.UFV_FLEX_DATE08};
            multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

            // The inspection button is added last, and only when MOBILE_RAIL_INSPECTION allows the
            // user context of the current mobile request taken from N4Mobile.getInstance().
            // Without that privilege the form ends at the last flex date, so two users can get
            // different layouts for the same form.
            if (RailMobilePrivs.MOBILE_RAIL_INSPECTION.isAllowed(N4Mobile.getInstance().getRequestContext().getUserContext())) {
                         metafieldIds = new MetafieldId[]{RailMobileGuiMetafield.RINV_UNIT_INSPECTION_BUTTON };
                         multiColumnLayoutStrategy.addLayoutStrategy(1, metafieldIds);

            }
            return multiColumnLayoutStrategy.layout(inMetafieldMap, inUIFieldGrid);
        }
            else if( inUIFieldGrid.getVariformId().contains("MRI0") || inUIFieldGrid.getVariformId().equals("MRInspButtons") ) {
               InspectionMobileHelper railMobileInventoryHelper = new InspectionMobileHelper();
               // The helper builds a null-safe strategy from the same map and grid, and that
               // strategy is then laid out with them again.
               MobileNullSafeLayoutStrategy mobileNullSafeLayoutStrategy = railMobileInventoryHelper.getFormLayoutStrategy(inMetafieldMap, inUIFieldGrid);
               return mobileNullSafeLayoutStrategy.layout(inMetafieldMap, inUIFieldGrid);
            }
            else {
            // Any variform id not matched by the tests above gets a fresh two-column layout.
            return new MobileTwoColumnLayoutStrategy().layout(inMetafieldMap, inUIFieldGrid);
        }
    }

    public List getPageLayoutStrategy(String inPageId, List inVariformNames) {
        return null;
    }
}
