// Stand-in for the platform's goods of a unit: what the unit carries and where it goes.
package com.talbero.inventory.business.units;

import com.talbero.argo.business.reference.Commodity;
import com.talbero.framework.persistence.HibernatingComponent;

import java.io.Serializable;

/**
 * A unit's goods: the commodity, its destination and its reefer requirements.
 */
public class GoodsBase extends HibernatingComponent implements Serializable {

    public String getGdsDestination() {
        return gdsDestination;
    }

    public void setGdsDestination(String inGdsDestination) {
        gdsDestination = inGdsDestination;
    }

    public Commodity getGdsCommodity() {
        return gdsCommodity;
    }

    public void setGdsCommodity(Commodity inGdsCommodity) {
        gdsCommodity = inGdsCommodity;
    }

    public ReeferRqmnts getGdsReeferRqmnts() {
        return gdsReeferRqmnts;
    }

    public void setGdsReeferRqmnts(ReeferRqmnts inGdsReeferRqmnts) {
        gdsReeferRqmnts = inGdsReeferRqmnts;
    }

    private String gdsDestination;
    private Commodity gdsCommodity;
    private ReeferRqmnts gdsReeferRqmnts;
}
