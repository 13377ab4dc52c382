// Stand-in for the platform's move event entity: the event recorded when a unit is moved.
package com.talbero.inventory.business.moves;

import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.services.business.event.Event;

import java.util.Date;

/**
 * An event of a unit move: the carrier visit the move was to or from and when the unit was put down.
 */
public class MoveEvent extends Event {

    /**
     * @return the kind of move a move event records (a ramp is a rail load, a deramp a rail discharge); null for an
     * event that is no move
     */
    public static WiMoveKindEnum eventEnum2MoveKind(EventEnum inEventEnum) {
        if (EventEnum.UNIT_RAMP.equals(inEventEnum)) {
            return WiMoveKindEnum.RailLoad;
        }
        if (EventEnum.UNIT_DERAMP.equals(inEventEnum)) {
            return WiMoveKindEnum.RailDisch;
        }
        return null;
    }

    public CarrierVisit getMveCarrier() {
        return mveCarrier;
    }

    public void setMveCarrier(CarrierVisit inMveCarrier) {
        mveCarrier = inMveCarrier;
    }

    public Date getMveTimePut() {
        return mveTimePut;
    }

    public void setMveTimePut(Date inMveTimePut) {
        mveTimePut = inMveTimePut;
    }

    private CarrierVisit mveCarrier;
    private Date mveTimePut;
}
