// Stand-in for the platform's handler of the request that plans a rail discharge ("wiDischargeApiHandler").
package com.talbero.inventory.extension.handlers;

import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.external.inventory.EWiApi;

/**
 * Plans a rail discharge of a container from a railcar to a yard slot.
 */
public class WiDischargeApiHandler extends AbstractWiApiHandler<WiDischargeApiExtensionContext>
        implements IWiDischargeApiHandler {

    @Override
    protected WorkInstruction plan(EWiApi inApi, WiDischargeApiExtensionContext inContext) {
        return inApi.createRailDischPlan(inContext.getRailcarId(), inContext.getPosition(), inContext.getDoorDirection(),
                inContext.getUnitRef(), inContext.getWqName());
    }
}
