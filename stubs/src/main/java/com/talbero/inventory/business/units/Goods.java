// Stand-in for the platform's goods of a unit as the business layer changes them.
package com.talbero.inventory.business.units;

import com.talbero.argo.business.reference.Commodity;

/**
 * A unit's goods, with the business setters.
 */
public class Goods extends GoodsBase {

    public void setDestination(String inDestination) {
        setGdsDestination(inDestination);
    }

    public void setCommodity(Commodity inCommodity) {
        setGdsCommodity(inCommodity);
    }
}
