// Stand-in for the platform's work-instruction API extension interface: plans rail loads and discharges.
package com.talbero.inventory.external.inventory;

import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;

/**
 * The work-instruction API that the platform's WI API handlers run: an installed extension, or else the built-in
 * implementation the handler was given.
 */
public interface EWiApi {

    /**
     * @return the planned rail load of the container to the slot of the railcar
     */
    WorkInstruction createRailLoadPlan(String inRailcarId, String inPosOnCar, String inDoorDirection, String inCtrId,
                                       String inWqName);

    /**
     * @return the planned rail discharge of the container from the railcar to the yard slot
     */
    WorkInstruction createRailDischPlan(String inRailcarId, String inYardSlot, String inDoorDirection, String inCtrId,
                                        String inWqName);

    /**
     * @return the planned rail load of the TBD unit of this key to the slot of the railcar
     */
    WorkInstruction createRailLoadPlanForTbd(String inRailcarId, String inPosOnCar, String inDoorDirection,
                                             Serializable inTbdGkey, String inWqName);
}
