// Stand-in for the platform's mobile field grid: the fields of one form as a page lays them out.
package com.talbero.framework.mobile.components.fieldgrid;

/**
 * The grid of one form on a mobile page.
 */
public class UIFieldGrid {

    public UIFieldGrid(String inVariformId) {
        _variformId = inVariformId;
    }

    public String getVariformId() {
        return _variformId;
    }

    private final String _variformId;
}
