/*
 * Rail extension callback that hands optimal TZ slot population to an OptimalTZSlotFinder and
 * supplies the work instructions chosen for rail load dispatch.
 */
package com.talbero.rail.external.rail;

import com.talbero.external.framework.AbstractExtensionCallback;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.rail.business.api.OptimalTZSlotFinder;

import java.util.List;

public class AbstractOptimalTZSlotFinder extends AbstractExtensionCallback implements EOptimalTZSlotFinder {

  /**
   * Optimal TZ slot populate
   */
  @Override
  public void populateOptimalTZSlots() {
    getValidator().populateOptimalTZSlots();
  }

  /**
   * get Work Instructions for Rail load dispatch
   */
  @Override
  public List<WorkInstruction> getWorkInstructionList() {
    return WorkInstruction.findWiForRailLoadDispatch();
  }

  /**
   * Get OptimalTZSlotFinder
   */
  private OptimalTZSlotFinder getValidator() {
    // Builds a new finder on every call, and none is kept on this callback.
    return new OptimalTZSlotFinder();
  }
}
