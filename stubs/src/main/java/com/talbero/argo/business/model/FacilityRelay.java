// Stand-in for the platform's facility relay: how units go on from a facility to a relay point.
package com.talbero.argo.business.model;

import com.talbero.argo.business.atoms.LocTypeEnum;

/**
 * A relay from a facility to a routing point, with the carrier mode units take there by default.
 */
public class FacilityRelay {

    public LocTypeEnum getFcyrelayCarrierModeDefault() {
        return _fcyrelayCarrierModeDefault;
    }

    private LocTypeEnum _fcyrelayCarrierModeDefault;
}
