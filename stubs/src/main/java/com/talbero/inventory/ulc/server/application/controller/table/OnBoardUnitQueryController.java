// Stand-in for the platform's on-board unit query: the units table of a carrier, shown for that carrier's entity.
package com.talbero.inventory.ulc.server.application.controller.table;

import java.io.Serializable;

/**
 * The units of a carrier: a unit table opened for the carrier's entity (getEntityGkey); a subclass narrows the query
 * to that carrier.
 */
public class OnBoardUnitQueryController extends UnitQueryTableViewController {

    public OnBoardUnitQueryController(String inTableVariformId) {
        super(inTableVariformId);
    }

    /**
     * @return the key of the entity the table is opened for
     */
    protected Serializable getEntityGkey() {
        return getParentKey();
    }

    /** The carrier visit the units are on. */
    protected Serializable _cvGkey;
}
