// Stand-in for the platform's rectify parameters: the states and slot a unit visit is put right to.
package com.talbero.inventory.business.api;

import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

/**
 * What a rectify sets; null leaves a value as it is.
 */
public class RectifyParms {

    public UfvTransitStateEnum getUfvTransitState() {
        return _ufvTransitState;
    }

    public void setUfvTransitState(UfvTransitStateEnum inUfvTransitState) {
        _ufvTransitState = inUfvTransitState;
    }

    public UnitVisitStateEnum getUnitVisitState() {
        return _unitVisitState;
    }

    public void setUnitVisitState(UnitVisitStateEnum inUnitVisitState) {
        _unitVisitState = inUnitVisitState;
    }

    public String getSlot() {
        return _slot;
    }

    public void setSlot(String inSlot) {
        _slot = inSlot;
    }

    private UfvTransitStateEnum _ufvTransitState;
    private UnitVisitStateEnum _unitVisitState;
    private String _slot;
}
