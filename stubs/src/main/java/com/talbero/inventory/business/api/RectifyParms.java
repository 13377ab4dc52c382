// Stand-in for the platform's rectify parameters: what a unit visit is put right to, and the event the rectify records.
package com.talbero.inventory.business.api;

import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.util.Date;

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

    public LocPosition getPosition() {
        return _position;
    }

    /**
     * Sets the position the visit is put at (taken before a slot).
     */
    public void setPosition(LocPosition inPosition) {
        _position = inPosition;
    }

    public EventEnum getEventToRecord() {
        return _eventToRecord;
    }

    /**
     * Sets the event recorded on the unit by the rectify.
     */
    public void setEventToRecord(EventEnum inEventToRecord) {
        _eventToRecord = inEventToRecord;
    }

    public Date getTimeOfLoading() {
        return _timeOfLoading;
    }

    /**
     * Sets the time the unit was loaded out: its time out, where the rectify takes it to loaded or beyond.
     */
    public void setTimeOfLoading(Date inTimeOfLoading) {
        _timeOfLoading = inTimeOfLoading;
    }

    private UfvTransitStateEnum _ufvTransitState;
    private UnitVisitStateEnum _unitVisitState;
    private String _slot;
    private LocPosition _position;
    private EventEnum _eventToRecord;
    private Date _timeOfLoading;
}
