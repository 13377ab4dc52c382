// Stand-in for the platform's response of a work-instruction API request: the status and the planned work instruction.
package com.talbero.inventory.extension.handlers;

import com.talbero.extension.handler.ExtensionResponse;
import com.talbero.inventory.business.moves.WorkInstruction;

/**
 * The outcome of a rail plan request: OK with the work instruction planned, or FAILED without one.
 */
public class WiApiExtensionResponse extends ExtensionResponse {

    /**
     * @return the work instruction planned; null where the plan failed
     */
    public WorkInstruction getWi() {
        return _wi;
    }

    public void setWi(WorkInstruction inWi) {
        _wi = inWi;
    }

    private WorkInstruction _wi;
}
