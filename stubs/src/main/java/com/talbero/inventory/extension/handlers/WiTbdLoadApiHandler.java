// Stand-in for the platform's handler of the request that plans a rail load of a TBD unit ("wiTbdLoadApiHandler").
package com.talbero.inventory.extension.handlers;

import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.external.inventory.EWiApi;

import java.io.Serializable;

/**
 * Plans a rail load of a TBD unit to a railcar slot. The TBD unit's key comes as text: digits are taken as the
 * numeric key, any other text is passed on as it is (and finds no TBD unit).
 */
public class WiTbdLoadApiHandler extends AbstractWiApiHandler<WiTbdLoadApiExtensionContext>
        implements IWiTbdLoadApiHandler {

    @Override
    protected WorkInstruction plan(EWiApi inApi, WiTbdLoadApiExtensionContext inContext) {
        String key = inContext.getUnitRef();
        Serializable tbdGkey = key != null && key.trim().matches("\\d+") ? (Serializable) Long.valueOf(key.trim()) : key;
        return inApi.createRailLoadPlanForTbd(inContext.getRailcarId(), inContext.getPosition(),
                inContext.getDoorDirection(), tbdGkey, inContext.getWqName());
    }
}
