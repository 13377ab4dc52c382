package com.talbero.rail.external.rail;

import com.talbero.inventory.business.moves.WorkInstruction;

import java.util.List;

/**
 * Extension callback that fills the optimal transfer-zone slot of the units to move by rail.
 */
public interface EOptimalTZSlotFinder {

    void populateOptimalTZSlots();

    List<WorkInstruction> getWorkInstructionList();
}
