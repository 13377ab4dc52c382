// Stand-in for the platform's handler of the request that plans a rail load of a container ("wiLoadApiHandler").
package com.talbero.inventory.extension.handlers;

import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.external.inventory.EWiApi;

/**
 * Plans a rail load of a container to a railcar slot.
 */
public class WiLoadApiHandler extends AbstractWiApiHandler<WiLoadApiExtensionContext> implements IWiLoadApiHandler {

    @Override
    protected WorkInstruction plan(EWiApi inApi, WiLoadApiExtensionContext inContext) {
        return inApi.createRailLoadPlan(inContext.getRailcarId(), inContext.getPosition(), inContext.getDoorDirection(),
                inContext.getUnitRef(), inContext.getWqName());
    }
}
