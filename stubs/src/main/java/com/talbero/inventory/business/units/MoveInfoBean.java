// Stand-in for the platform's move information: the kind of a unit move and when it is made.
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.WiMoveKindEnum;

import java.util.Date;

/**
 * The time of a unit move, handed to the unit manager's moves.
 */
public class MoveInfoBean {

    private MoveInfoBean(Date inTimePut) {
        _timePut = inTimePut;
    }

    /**
     * @param inMoveKind the kind of move; the unit manager stand-in tells its moves apart itself, so it is not kept
     * @return the information of a move of the kind, the unit put down at the time
     */
    public static MoveInfoBean createDefaultMoveInfoBean(WiMoveKindEnum inMoveKind, Date inTimePut) {
        return new MoveInfoBean(inTimePut);
    }

    public Date getTimePut() {
        return _timePut;
    }

    /**
     * Sets the yard the move is made in.
     */
    public void setYardGkey(Long inYardGkey) {
        _yardGkey = inYardGkey;
    }

    private final Date _timePut;
    private Long _yardGkey;
}
