// Stand-in for the platform's mobile layout bean: a program's own arrangement of the fields of its forms.
package com.talbero.framework.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.components.fieldgrid.UIFieldGrid;
import com.talbero.framework.mobile.layout.MobilePanel;

import java.util.List;
import java.util.Map;

/**
 * Lays out the forms of a mobile program.
 */
public interface IMobileLayoutBean {

    /**
     * @param inMetafieldMap the shown fields of the form, in form order
     * @return the rows of the form; null for the default layout
     */
    MobilePanel getFormLayoutStrategy(Map<MetafieldId, MobileFieldValueObject> inMetafieldMap, UIFieldGrid inUIFieldGrid);

    /**
     * @return the order of the forms on the page; null for the page's own order
     */
    List getPageLayoutStrategy(String inPageId, List inVariformNames);
}
