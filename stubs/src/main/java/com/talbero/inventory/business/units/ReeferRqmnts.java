// Stand-in for the platform's reefer requirements of a unit's goods.
package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.HibernatingComponent;

import java.io.Serializable;

/**
 * The temperature the goods must be kept at, in degrees Celsius.
 */
public class ReeferRqmnts extends HibernatingComponent implements Serializable {

    public Double getRfreqTempRequiredC() {
        return rfreqTempRequiredC;
    }

    public void setRfreqTempRequiredC(Double inRfreqTempRequiredC) {
        rfreqTempRequiredC = inRfreqTempRequiredC;
    }

    private Double rfreqTempRequiredC;
}
